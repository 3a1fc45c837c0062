/*
 * Shows a three-step slider popup for picking a level from 1 to 3. The constructor stores the
 * starting level, inflates the layout and wires the controls in initView. When a drag ends, the
 * slider snaps to the nearest of three positions and records the level. modify then schedules a
 * check half a second later that calls onSure if the level differs from the start, or shows a
 * short notice if it does not. The sure button makes the same comparison at once, and the cancel
 * button and the back key call onCancel.
 */
package com.aldaza.tech.midi.smart.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;

@SuppressLint("ViewConstructor")
public class PopupFengView extends LinearLayout {
    /**
     * Slider range. With DIS at half of it, the three levels sit at progress 0, 50 and 100.
     */
    private final int MAX = 100;
    private final int DIS = (MAX / 2);
    private IDialogSimpleInterface mListener;
    private SeekBar mLevelPb;
    private Button mSureBtn;
    private Button mCancelBtn;

    private Activity mParent;
    private int mOldLevel;  // 改正前档位
    private int mNewLevel;  // 改正后档位

    public PopupFengView(Activity parent, int level, IDialogSimpleInterface listener) {
        super(parent);
        mParent = parent;

        mOldLevel = level;
        // The new level starts equal to the old one, so confirming without moving the slider
        // reports no change.
        mNewLevel = mOldLevel;

        mListener = listener;

        LayoutInflater.from(mParent).inflate(R.layout.popup_feng_select, this);
        initView();
    }

    private void initView() {
        mSureBtn = (Button)findViewById(R.id.air_feng_set_sure_btn);
        mCancelBtn = (Button)findViewById(R.id.air_feng_set_cancel_btn);
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mParent, 60);
                // Compares against the level given at construction, so dragging back to the
                // starting step counts as unchanged.
                if (mOldLevel != mNewLevel) {
                    mListener.onSure();
                } else {
                    ShowNotice.showShortNotice(getContext(), "尚未修改");
                }
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateUtil.vSimple(mParent, 60);
                mListener.onCancel();
            }
        });

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up half of a back press cancels, so one press gives one onCancel.
                // Returning false leaves the event unconsumed for other handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VibrateUtil.vSimple(mParent, 60);
                    mListener.onCancel();
                }
                return false;
            }
        });

        mLevelPb = (SeekBar)findViewById(R.id.air_feng_pb);
        mLevelPb.setMax(MAX);
        // Maps level to progress: level 1 gives 0, 2 gives 50 and 3 gives 100. A level outside
        // 1..3 lands off these steps, e.g. 4 gives 150.
        mLevelPb.setProgress(( mNewLevel - 1) * DIS);
        mLevelPb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps only on release, to whichever third the thumb is in: 0–24 is level 1,
                // 25–75 is level 2, 76–100 is level 3. For example, releasing at 60 sets level 2
                // and moves the thumb to 50. The ranges don't overlap, so at most one of the
                // separate ifs runs.
                int curPos = seekBar.getProgress();
                if (curPos < DIS/2 && curPos >= 0) {
                    mNewLevel = 1;
                    seekBar.setProgress(0);
                    modify();
                } if(curPos <= (DIS + DIS/2) && curPos >= (DIS - DIS/2)) {
                    mNewLevel = 2;
                    seekBar.setProgress(DIS);
                    modify();
                } if(curPos <= (DIS + DIS) && curPos > (DIS + DIS - DIS/2)) {
                    mNewLevel = 3;
                    seekBar.setProgress(DIS + DIS);
                    modify();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * Returns the level last picked on the slider, or the constructor's level if no drag has ended
     * yet.
     */
    public int getmNewLevel() {
        return mNewLevel;
    }

    /**
     * Changes only the stored level. The slider position and mOldLevel stay as they are.
     */
    public void setmNewLevel(int mNewLevel) {
        this.mNewLevel = mNewLevel;
    }

    private void modify() {
        // Runs on the view's UI thread after 500 ms and reads mNewLevel at that moment, so a later
        // drag inside that window is what gets compared. Each drag posts its own check.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mOldLevel != mNewLevel) {
                    mListener.onSure();
                } else {
                    ShowNotice.showShortNotice(getContext(), "尚未修改");
                }
            }
        }, 500);
    }
}
