/*
 * A title bar with left and right image buttons and a title text, inflated from a layout into this
 * frame. The setters change the buttons' visibility, icons and stored click handlers. onClick is
 * registered for both buttons and routes each click by view id to the stored handler, doing
 * nothing when no handler is set. The remove methods hide a button with GONE and drop its handler,
 * while the hidden methods use INVISIBLE and keep both the layout space and the handler.
 */
package com.aldaza.tech.midi.smart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;

public class TitleView extends FrameLayout implements View.OnClickListener {
    private FrameLayout mTitleLL;
    private TextView mTitleName;

    private ImageView mLeftBtn;
    private ImageView mRightBtn;

    private ViewClickVibrate mOnLeftBtnClickListener;
    private ViewClickVibrate mOnRightBtnClickListener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this frame, so it has to run before the findViewById
        // lookups below can find the children.
        inflater.inflate(R.layout.title_view, this, true);

        mTitleLL = (FrameLayout) findViewById(R.id.title_ll);

        mLeftBtn = (ImageView) findViewById(R.id.title_left_btn);
        // This view is the listener for both buttons, and onClick below decides which stored
        // handler runs.
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (ImageView) findViewById(R.id.title_right_btn);
        mRightBtn.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
    }

    /**
     * Shows the left button and stores the handler that onClick will call for it.
     */
    public void setLeftButton(String text, ViewClickVibrate handler) {
        mLeftBtn.setVisibility(VISIBLE);
        this.mOnLeftBtnClickListener = handler;
    }

    public void setLeftButtonOnClickListener(ViewClickVibrate handler) {
        mLeftBtn.setVisibility(VISIBLE);
        this.mOnLeftBtnClickListener = handler;
    }

    /**
     * Changes only the icon and visibility and leaves any stored handler in place, so it can be
     * combined with setLeftButtonOnClickListener.
     */
    public void setLeftButton(int iconId) {
        mLeftBtn.setVisibility(VISIBLE);
        mLeftBtn.setImageResource(iconId);
    }

    /**
     * GONE frees the button's layout space, and clearing the handler turns later clicks into
     * no-ops until a new handler is set.
     */
    public void removeLeftButton() {
        mLeftBtn.setVisibility(View.GONE);
        mOnLeftBtnClickListener = null;
    }

    /**
     * INVISIBLE keeps the space and the handler, and showLeftButton makes the button visible
     * again.
     */
    public void hiddenLeftButton() {
        mLeftBtn.setVisibility(INVISIBLE);
    }

    public void showLeftButton() {
        mLeftBtn.setVisibility(VISIBLE);
    }

    public void setRightButton(String text, ViewClickVibrate handler) {
        mRightBtn.setVisibility(VISIBLE);
        this.mOnRightBtnClickListener = handler;
    }

    /**
     * Unlike the left-side version, this does not change visibility, so the button also needs
     * setRightButton or showRightButton to appear.
     */
    public void setRightButtonOnClickListener(ViewClickVibrate handler) {
        this.mOnRightBtnClickListener = handler;
    }

    public void setRightButton(int iconId) {
        mRightBtn.setVisibility(VISIBLE);
        mRightBtn.setImageResource(iconId);
    }

    public void removeRightButton() {
        mRightBtn.setVisibility(View.GONE);
        mOnRightBtnClickListener = null;
    }

    public void hiddenRightButton() {
        mRightBtn.setVisibility(INVISIBLE);
    }

    public void showRightButton() {
        mRightBtn.setVisibility(VISIBLE);
    }

    public void showTitleName(String title) {
        mTitleName.setVisibility(VISIBLE);
        mTitleName.setText(title);
    }

    @Override
    public void onClick(View v) {
        // A click that arrives before a handler is stored passes the null checks and does nothing.
        switch (v.getId()) {
            case R.id.title_left_btn:
                if (mOnLeftBtnClickListener != null) {
                    mOnLeftBtnClickListener.onClick(v);
                }
                break;
            case R.id.title_right_btn:
                if (mOnRightBtnClickListener != null) {
                    mOnRightBtnClickListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Colors the inner title_ll container rather than this frame itself.
     */
    public void setbackgroundColor(int color) {
        mTitleLL.setBackgroundColor(color);
    }
}
