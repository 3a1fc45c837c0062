/*
 * Popup with a wheel of the values 1 to 8 and sure/cancel buttons. The starting hour selects wheel
 * position hour − 1. Sure reads the wheel back as position + 1 and calls onSure only if that
 * differs from the starting hour; otherwise it shows a notice. Cancel and the back key call
 * onCancel, and the caller reads the choice through getHour.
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
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.sci.timewheelview.TosGallery;
import com.sci.timewheelview.WheelView;

@SuppressLint("ViewConstructor")
public class PopupAirTimerView extends LinearLayout {

    private Activity mParent;
    private IDialogSimpleInterface mListener;
    private WheelView mHourView;
    private Button mSureBtn;
    private Button mCancelBtn;
    private int mOldHour;
    private int mNewHour;
    /**
     * Wheel values, filled with 1 to 8 in initView, so index i shows i+1.
     */
    int[] mHourData = new int[8];

    public PopupAirTimerView(Activity parent, int hour, IDialogSimpleInterface listener) {
        super(parent);
        mParent = parent;
        mOldHour = hour;
        mNewHour = hour;
        mListener = listener;
        LayoutInflater.from(mParent).inflate(R.layout.popup_air_timer_view, this);
        initView();
    }

    private void initView() {
        for (int i = 0 ; i< mHourData.length; i++) {
            mHourData[i] = i+1;
        }
        mHourView = (WheelView)findViewById(R.id.popup_air_timer_hour_wv);
        mHourView.setAdapter(new NumberAdapter(mHourData));
        mHourView.setScrollCycle(true);
        // Example: hour 3 selects position 2, which shows 03.
        mHourView.setSelection((mNewHour-1));
        mSureBtn = (Button)findViewById(R.id.popup_air_timer_sure_btn);
        mCancelBtn = (Button)findViewById(R.id.popup_air_timer_cancel_btn);
        mSureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mParent, 60);
                // Re-reads the wheel at click time, so any scrolling since the popup opened
                // counts; for example, position 4 gives 5.
                mNewHour = mHourView.getSelectedItemPosition() + 1;
                if (mOldHour != mNewHour) {
                    mListener.onSure();
                } else {
                    ShowNotice.showShortNotice(getContext(), "尚未修改");
                }
            }
        });
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mParent, 60);
                mListener.onCancel();
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
        // On release, the back key calls onCancel; returning false leaves the event unconsumed.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VibrateUtil.vSimple(mParent, 60);
                    mListener.onCancel();
                }
                return false;
            }
        });
    }

    /**
     * Always re-reads the wheel, which overwrites any value stored by setHour.
     */
    public int getHour() {
        mNewHour = mHourView.getSelectedItemPosition()+1;
        return mNewHour;
    }
    /**
     * Stores the value only and does not move the wheel; the next getHour or sure click replaces
     * it.
     */
    public void setHour(int hour) {
        mNewHour = hour;
    }

    private class NumberAdapter extends BaseAdapter {

        int[] mData;
        /**
         * Row height starts at 50 and is passed through Utils.pixelToDp in the constructor.
         */
        int mHeight = 50;

        public NumberAdapter(int[] data) {
            mHeight = (int)Utils.pixelToDp(mParent, mHeight);
            mData = data;
        }

        @Override
        public int getCount() {
            // An adapter built with null data reports no rows.
            return mData != null ? mData.length : 0;
        }

        /**
         * getItem and getItemId carry no data; rows are drawn from mData by position alone.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("DefaultLocale") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtView = null;
            // New rows are created and styled once; a recycled convertView keeps its styling and
            // only gets new text.
            if (convertView == null) {
                convertView = new TextView(mParent);
                convertView.setLayoutParams(new TosGallery.LayoutParams(
                        TosGallery.LayoutParams.MATCH_PARENT, mHeight));
                txtView = (TextView)convertView;
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txtView.setTextColor(Color.BLACK);
                txtView.setGravity(Gravity.CENTER);
            }
            // Pads to two digits: 5 becomes 05 and 8 becomes 08.
            String text = String.format("%02d", mData[position]);
            (txtView == null ? ((TextView) convertView) : txtView).setText(text);
            return convertView;
        }
    }
}
