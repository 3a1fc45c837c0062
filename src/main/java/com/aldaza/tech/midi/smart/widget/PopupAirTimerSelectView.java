/*
 * Popup offering nine timer options as text views, one of them highlighted. The caller passes the
 * current option code, and initView wires the views and highlights that code. A click records the
 * option's code in mNewHour and moves the highlight. Half a second later it calls onSure if the
 * code differs from the starting one, or shows a notice otherwise, and the caller then reads
 * getHour. Cancel and the back key call onCancel.
 */
package com.aldaza.tech.midi.smart.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;

@SuppressLint("ViewConstructor")
public class PopupAirTimerSelectView extends LinearLayout implements View.OnClickListener {

    private Activity mParent;
    private IDialogSimpleInterface mListener;
    private Button mCancelBtn;
    /**
     * Option code the popup opened with; the delayed check compares against it.
     */
    private int mOldHour;
    /**
     * Code of the last clicked option. It stays 0 until a click, so getHour returns 0 before any
     * choice.
     */
    private int mNewHour;
    private TextView m0Hour;
    private TextView m1Hour;
    private TextView m2Hour;
    private TextView m3Hour;
    private TextView m4Hour;
    private TextView m5Hour;
    private TextView m6Hour;
    private TextView m7Hour;
    private TextView m8Hour;

    public PopupAirTimerSelectView(Activity parent, int hour, IDialogSimpleInterface listener) {
        super(parent);
        mParent = parent;
        mOldHour = hour;
        mListener = listener;
        LayoutInflater.from(mParent).inflate(R.layout.popup_air_timer_select_view, this);
        initView();
    }

    private void initView() {
        mCancelBtn = (Button)findViewById(R.id.popup_air_timer_select_cancel_btn);
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel produces no result; mNewHour keeps whatever was last clicked.
                VibrateUtil.vSimple(mParent, 60);
                mListener.onCancel();
            }
        });
        // Focus lets the key listener below receive the back key while the popup is shown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts on release only, so one press gives one onCancel. Returning false leaves
                // the event unconsumed for other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VibrateUtil.vSimple(mParent, 60);
                    mListener.onCancel();
                }
                return false;
            }
        });

        // The digits in the field names are position codes, not the numbers in the view ids:
        // m1Hour is the half view, m2Hour the 1 view and m4Hour the 4 view, and no id named 3 is
        // looked up.
        m0Hour = (TextView)findViewById(R.id.popup_air_timer_select_0_tv);
        m0Hour.setOnClickListener(this);
        m1Hour = (TextView)findViewById(R.id.popup_air_timer_select_half_tv);
        m1Hour.setOnClickListener(this);
        m2Hour = (TextView)findViewById(R.id.popup_air_timer_select_1_tv);
        m2Hour.setOnClickListener(this);
        m3Hour = (TextView)findViewById(R.id.popup_air_timer_select_2_tv);
        m3Hour.setOnClickListener(this);
        m4Hour = (TextView)findViewById(R.id.popup_air_timer_select_4_tv);
        m4Hour.setOnClickListener(this);
        m5Hour = (TextView)findViewById(R.id.popup_air_timer_select_5_tv);
        m5Hour.setOnClickListener(this);
        m6Hour = (TextView)findViewById(R.id.popup_air_timer_select_6_tv);
        m6Hour.setOnClickListener(this);
        m7Hour = (TextView)findViewById(R.id.popup_air_timer_select_7_tv);
        m7Hour.setOnClickListener(this);
        m8Hour = (TextView)findViewById(R.id.popup_air_timer_select_8_tv);
        m8Hour.setOnClickListener(this);
        setSelect(mOldHour);
    }

    @Override
    public void onClick(View v) {
        // Maps each view to its position code from 0 to 8. For example, _half_tv gives 1, _2_tv
        // gives 3, and _4_tv to _8_tv give 4 to 8. An unknown id keeps the previous code.
        switch (v.getId()) {
            case R.id.popup_air_timer_select_0_tv:
                mNewHour = 0;
                break;
            case R.id.popup_air_timer_select_half_tv:
                mNewHour = 1;
                break;
            case R.id.popup_air_timer_select_1_tv:
                mNewHour = 2;
                break;
            case R.id.popup_air_timer_select_2_tv:
                mNewHour = 3;
                break;
            case R.id.popup_air_timer_select_4_tv:
                mNewHour = 4;
                break;
            case R.id.popup_air_timer_select_5_tv:
                mNewHour = 5;
                break;
            case R.id.popup_air_timer_select_6_tv:
                mNewHour = 6;
                break;
            case R.id.popup_air_timer_select_7_tv:
                mNewHour = 7;
                break;
            case R.id.popup_air_timer_select_8_tv:
                mNewHour = 8;
                break;
            default:
                break;
        }
        setSelect(mNewHour);
        modify();
    }

    /**
     * Clears all nine backgrounds first so that only one option is highlighted; a code outside 0
     * to 8 leaves none highlighted.
     */
    private void setSelect(int hour) {
        m0Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m1Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m2Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m3Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m4Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m5Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m6Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m7Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m8Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        switch (hour) {
            case 0:
                m0Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            case 1:
                m1Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            case 2:
                m2Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            case 3:
                m3Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            case 4:
                m4Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            case 5:
                m5Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            case 6:
                m6Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            case 7:
                m7Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            case 8:
                m8Hour.setBackgroundColor(getResources().getColor(R.color.soft_blue_color));
                break;
            default:
                break;
        }
    }

    /**
     * Delays the check by 500 ms on this view's handler. Each click posts its own check, and each
     * check reads mNewHour when it runs. Example: with old code 2, clicking 4 and then 2 within
     * half a second gives two unchanged notices.
     */
    private void modify() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOldHour != mNewHour) {
                    mListener.onSure();
                } else {
                    ShowNotice.showShortNotice(getContext(), "尚未修改");
                }
            }
        }, 500);
    }

    /**
     * Returns the position code from onClick, for example 1 for the _half_tv view.
     */
    public int getHour() {
        return mNewHour;
    }
}
