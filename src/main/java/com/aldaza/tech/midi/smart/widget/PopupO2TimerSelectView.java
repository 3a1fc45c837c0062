/*
 * Shows a popup of ten tappable options for a timer setting, stored as an index from 0 to 9 rather
 * than as hours. Index 0 is the _0_ view, 1 is the _half_ view, and 2 to 9 are the _1_ to _8_
 * views. The constructor keeps the starting index and highlights it. A tap records the new index,
 * moves the highlight and calls modify, which half a second later calls onSure if the index
 * differs from the start, or shows a short notice if it does not. The back key calls onCancel, and
 * getHour hands the chosen index to the caller.
 */
package com.aldaza.tech.midi.smart.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;

/**
 * The class is the shared click listener for all ten option views, so onClick tells them apart by
 * view id.
 */
@SuppressLint("ViewConstructor")
public class PopupO2TimerSelectView extends LinearLayout implements View.OnClickListener {
    private IDialogSimpleInterface mListener;
    private TextView m0Hour;
    private TextView mHalfHour;
    private TextView m1Hour;
    private TextView m2Hour;
    private TextView m3Hour;
    private TextView m4Hour;
    private TextView m5Hour;
    private TextView m6Hour;
    private TextView m7Hour;
    private TextView m8Hour;

    private Activity mParent;
    private int mOldHour;
    /**
     * Never set by the constructor, so it stays 0 until the first tap. getHour therefore returns 0
     * before any tap, whatever the starting index was.
     */
    private int mNewHour;

    public PopupO2TimerSelectView(Activity parent, int hour, IDialogSimpleInterface listener) {
        super(parent);

        mParent = parent;
        mOldHour = hour;
        mListener = listener;

        LayoutInflater.from(mParent).inflate(R.layout.popup_o2_timer_select_view, this);
        initView();
    }

    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up half of a back press cancels, so one press gives one onCancel.
                // Returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VibrateUtil.vSimple(mParent, 60);
                    mListener.onCancel();
                }
                return false;
            }
        });

        m0Hour = (TextView)findViewById(R.id.popup_air_timer_select_0_tv);
        m0Hour.setOnClickListener(this);
        mHalfHour = (TextView)findViewById(R.id.popup_air_timer_select_half_tv);
        mHalfHour.setOnClickListener(this);
        m1Hour = (TextView)findViewById(R.id.popup_air_timer_select_1_tv);
        m1Hour.setOnClickListener(this);
        m2Hour = (TextView)findViewById(R.id.popup_air_timer_select_2_tv);
        m2Hour.setOnClickListener(this);
        m3Hour = (TextView)findViewById(R.id.popup_air_timer_select_3_tv);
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

        // Highlights the starting index. An index outside 0..9 leaves every option transparent.
        setSelect(mOldHour);
    }

    @Override
    public void onClick(View v) {
        // Maps each option id to its index. From the _1_ view on, the index is one above the digit
        // in the id: e.g. the _3_ view gives 4. Any other id leaves mNewHour as it was, though
        // only these ten views get this listener.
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
                mNewHour = 5;
                break;
            case R.id.popup_air_timer_select_5_tv:
                mNewHour = 6;
                break;
            case R.id.popup_air_timer_select_6_tv:
                mNewHour = 7;
                break;
            case R.id.popup_air_timer_select_7_tv:
                mNewHour = 8;
                break;
            case R.id.popup_air_timer_select_8_tv:
                mNewHour = 9;
                break;
            case R.id.popup_air_timer_select_3_tv:
                mNewHour = 4;
                break;
        }
        // The highlight follows the tap at once, while the change check waits inside modify.
        setSelect(mNewHour);
        modify();
    }

    /**
     * Clears all ten backgrounds first, so exactly one option or none ends up highlighted. The int
     * index widens to float, and whole numbers from 0 to 9 compare exactly.
     */
    private void setSelect(float hour) {
        m0Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mHalfHour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m1Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m2Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m3Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m4Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m5Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m6Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m7Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        m8Hour.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (hour == 0) {
            m0Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 1) {
            mHalfHour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 2) {
            m1Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 3) {
            m2Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 4) {
            m3Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 5) {
            m4Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 6) {
            m5Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 7) {
            m6Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 8) {
            m7Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        } else if (hour == 9) {
            m8Hour.setBackgroundColor(getResources().getColor(R.color.pm25_level2));
        }
    }

    private void modify() {
        // Each tap posts its own check, and each check reads mNewHour when it runs. Two quick taps
        // therefore lead to two checks of the latest index. Tapping away and back to the starting
        // index within 500 ms shows the notice twice.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mOldHour != mNewHour) {
                    mListener.onSure();
                } else {
                    ShowNotice.showShortNotice(getContext(), "尚未修改");
                }
            }
        }, 500);
    }

    /**
     * Returns the index from 0 to 9, not a count of hours. For example, the _half_ view gives 1.
     */
    public int getHour() {
        return mNewHour;
    }
}
