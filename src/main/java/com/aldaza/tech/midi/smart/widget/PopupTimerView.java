/*
 * Shows a timer popup built from an hour wheel (0–23) and a minute wheel (0–59). It is constructed
 * with a starting hour and minute and a listener, and initView fills both value arrays, attaches a
 * NumberAdapter to each wheel and scrolls to the starting values. The sure button calls onSure,
 * and the cancel button or back key calls onCancel. getHour and getMinute return what the wheels
 * currently show, so the caller reads them when handling onSure.
 */
package com.aldaza.tech.midi.smart.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.sci.timewheelview.TosGallery;
import com.sci.timewheelview.WheelView;

@SuppressLint("ViewConstructor")
public class PopupTimerView extends LinearLayout {

    /**
     * Filled with 0..23 and 0..59 in initView, so a wheel's selected position doubles as its
     * value.
     */
    int[] mHourData = new int[24];
    int[] mMinuteData = new int[60];

    private WheelView mHourView;
    private WheelView mMinuteView;

    private IDialogSimpleInterface mListener;
    private Activity mParent;
    private int hour;
    private int minute;
    private Button mSureBtn;
    private Button mCancelBtn;

    public PopupTimerView(Activity parent, int hour, int minute, IDialogSimpleInterface listener) {
        super(parent);
        mParent = parent;
        this.hour = hour;
        this.minute = minute;
        mListener = listener;

        LayoutInflater.from(mParent).inflate(R.layout.popup_time_select, this);
        initView();
    }

    public int getHour() {
        // Reads the wheel on each call and stores the result in the field. Since the data is
        // 0..23, position 9 means hour 9.
        hour = mHourView.getSelectedItemPosition();
        return hour;
    }

    /**
     * Updates only the field, not the wheel. getHour replaces it with the wheel's position on its
     * next call.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        // Reads the minute wheel's position, which equals the minute because mMinuteData[i] is i.
        minute = mMinuteView.getSelectedItemPosition();
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    private void initView() {
        for (int i = 0; i < mHourData.length; i++) {
            mHourData[i] = i;
        }

        for (int i = 0; i < mMinuteData.length; i++) {
            mMinuteData[i] = i;
        }

        mHourView =  (WheelView)findViewById(R.id.time_wheel_hour);
        mHourView.setAdapter(new NumberAdapter(mHourData));
        mHourView.setScrollCycle(true);
        // Called after setAdapter so the position exists. A starting hour of 18 selects the row
        // showing "18".
        mHourView.setSelection(hour);

        mMinuteView =  (WheelView)findViewById(R.id.time_wheel_mins);
        mMinuteView.setAdapter(new NumberAdapter(mMinuteData));
        mMinuteView.setScrollCycle(true);
        mMinuteView.setSelection(minute);

        mSureBtn = (Button)findViewById(R.id.time_wheel_sure);
        mCancelBtn = (Button)findViewById(R.id.time_wheel_cancel);
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 震动
                VibrateUtil.vSimple(mParent, 60);
                mListener.onSure();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 震动
                VibrateUtil.vSimple(mParent, 60);
                mListener.onCancel();
            }
        });

        // Makes the view focusable, including in touch mode, so the back key reaches the
        // OnKeyListener.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-up, giving one onCancel per back press. The false return leaves
                // the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // 震动
                    VibrateUtil.vSimple(mParent, 60);
                    mListener.onCancel();
                }
                return false;
            }
        });
    }

    /**
     * Turns each int in mData into a centred, black, two-digit TextView row for a wheel.
     */
    private class NumberAdapter extends BaseAdapter {
        int mHeight = 50;
        int[] mData;

        public NumberAdapter(int[] data) {
            // The base height of 50 is converted with Utils.pixelToDp against the activity and cut
            // to an int. It sets every row's height.
            mHeight = (int) Utils.pixelToDp(mParent, mHeight);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData != null ? mData.length : 0;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns no item objects and id 0. Display uses only the position, through mData.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtView = null;
            // Styling happens only for a newly created row. A reused convertView already has it
            // and just gets its text replaced.
            if (convertView == null) {
                convertView = new TextView(mParent);
                convertView.setLayoutParams(new TosGallery.LayoutParams(-1, mHeight));
                txtView = (TextView) convertView;
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txtView.setTextColor(Color.BLACK);
                txtView.setGravity(Gravity.CENTER);
            }
            // Pads single digits with a leading zero, e.g. minute 4 shows as "04".
            String text = String.format("%02d", mData[position]);
            if (txtView == null)
                txtView = (TextView) convertView;
            txtView.setText(text);
            return convertView;
        }
    }
}
