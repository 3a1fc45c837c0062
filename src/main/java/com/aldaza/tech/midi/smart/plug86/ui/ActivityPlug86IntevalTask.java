/*
 * Lets the user set a repeating on/off interval on a plug86 and send it to the device. After the
 * views are wired, initData uses the extras to pick an entry of one of two shared device lists,
 * builds a working SmartPlug86 from it and shows its open and close times. One click handler
 * serves both time views and the save button. A time tap records in mTimeType which time is being
 * edited and opens a picker seeded with that time; the picker's confirm writes the chosen hour and
 * minute back through setTime. Save sends the plug through SystemCenter, and only a successful
 * reply writes the interval task and task type into the list entry and closes the screen.
 */
package com.aldaza.tech.midi.smart.plug86.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug86.entity.SmartPlug86;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.PopupTimeWheelView;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ActivityPlug86IntevalTask extends Activity implements
        View.OnClickListener {

    /**
     * Plug86 Interval task controller.
     */

    private TitleView        mTitle;
    private SystemCenter    mSystemCenter;
    /**
     * Busy dialog; it is created first in initData, and the null checks in showWaitting and
     * closeWaitting cover any earlier call.
     */
    private LoadingDialog    mWaittingDialog;

    /**
     * Working plug holding the edited interval times; the list entry is written only on a
     * successful save.
     */
    private SmartPlug86 mPlug;
    /**
     * Index into mDeviceList, read from extras under ActivityPlug86's class name. It is 0 when the
     * key is absent.
     */
    private int       mId;
    /** The list that mId indexes: the device class screen's ("currentact" 1) or the devices tab's. */
    private List<SmartDeviceBean> mDeviceList;

    private TextView      mOnTime;
    private TextView      mOffTime;
    private Button        mSaveBtn;

    private int             mTimeType;      // Select time type: 0 off time, 1 on time.

    /**
     * The most recent picker, rebuilt by each showTimeWindow and read by the confirm callback.
     */
    private PopupTimeWheelView mTimeView;
    private PopupWindow        mSelectTimeWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_jiange);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initView must come first, since initData fills the two time views that it finds.
        initView();
        initData();
    }

    /**
     * Initialization view.
     */
    private void initView() {
        mTitle = (TitleView) findViewById(R.id.plug_jiange_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                checkUnSave();
                close();
            }
        });
        mTitle.hiddenRightButton();
        mTitle.showTitleName(getResources().getString(
                R.string.title_interval_set));
        // Open time.
        mOnTime = (TextView) findViewById(R.id.plug_jiange_on_time);
        // Both time views and the save button share this activity's onClick, which tells them
        // apart by view id.
        mOnTime.setOnClickListener(this);
        mOffTime = (TextView) findViewById(R.id.plug_jiange_off_time);
        mOffTime.setOnClickListener(this);
        mSaveBtn = (Button) findViewById(R.id.plug_jiange_save_btn);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * initialization data;
     */
    private void initData() {
        mWaittingDialog = new LoadingDialog(this);
        mId = getIntent().getExtras().getInt(ActivityPlug86.class.getName());
        // Flag 1 picks the ActivityDeviceType list; any other value, including 0 when the key is
        // absent, picks the FragmentDeviceList list.
        mDeviceList = getIntent().getExtras().getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList;
        MyRecord.RecordDebug("Current control plug id:" + mId, this);
        mSystemCenter = SystemCenter.getInstance();
        // 初始化任务
        mPlug = new SmartPlug86((SmartPlug86) mDeviceList.get(mId));

        // Times are shown through the task's display-string getters; checkUnSave compares these
        // same strings.
        mOnTime.setText(mPlug.getmPlug86IntervalTask().getOpenShowTime());
        mOffTime.setText(mPlug.getmPlug86IntervalTask().getCloseShowTime());

    }

    /**
     * 设置时间
     *
     */
    private void setTime(int hour, int min) {
        // mTimeType, set in onClick before the picker opened, decides which hour and minute pair
        // receives the values; any other value changes nothing.
        switch (mTimeType) {
            case 0: // Off time.
                mPlug.getmPlug86IntervalTask().setmCloseHour((byte) hour);
                mPlug.getmPlug86IntervalTask().setmCloseMinu((byte) min);
                mOffTime.setText(mPlug.getmPlug86IntervalTask().getCloseShowTime());
                break;
            case 1: // On time.
                mPlug.getmPlug86IntervalTask().setmOpenHour((byte) hour);
                mPlug.getmPlug86IntervalTask().setmOpenMinu((byte) min);
                mOnTime.setText(mPlug.getmPlug86IntervalTask().getOpenShowTime());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        VibrateUtil.vSimple(this, 60);
        switch (v.getId()) {
            case R.id.plug_jiange_on_time:
                // Set before showTimeWindow, which seeds the picker from it, and read again by
                // setTime on confirm: tapping the on time seeds the picker with the open hour and
                // minute and writes the result back to them.
                mTimeType = 1;
                showTimeWindow();
                break;
            case R.id.plug_jiange_off_time:
                mTimeType = 0;
                showTimeWindow();
                break;
            case R.id.plug_jiange_save_btn:
                saveTime();
                break;
        }
    }

    /**
     * 保存定时时间
     */
    private void saveTime() {
        if (mPlug.getmPlug86IntervalTask().isTimeLegal()) {
            // Marked available before the plug is sent.
            mPlug.getmPlug86IntervalTask().setmAvaliable(true);
            // Start execute first task.
            mPlug.getmPlug86IntervalTask().setmFirstDo((byte) 1);
            showWaitting();
            // Every callback closes the busy dialog: onOk directly, the others both directly and
            // again in their helper, where the isShowing check makes the repeat harmless.
            mSystemCenter.setPlug86Cycle(mPlug, new NetCallBack() {

                @Override
                public void onTimeout() {
                    closeWaitting();
                    networkUnreachable();
                }

                // Only success copies the working interval task into the list entry and marks the
                // entry as running an interval task, so a later checkUnSave finds no difference.
                @Override
                public void onOk(byte[] data) {
                    // Override the current task.
                    ((SmartPlug86) mDeviceList.get(mId))
                            .setmPlug86IntervalTask(mPlug.getmPlug86IntervalTask());
                    // Set current task type.
                    ((SmartPlug86) mDeviceList.get(mId))
                            .setmTaskType(SmartPlug86.TaskType.INTERVALL_TASK);
                    ShowNotice
                            .showShortNotice(ActivityPlug86IntevalTask.this,
                                    MyTools.getString(
                                            ActivityPlug86IntevalTask.this,
                                            R.string.set_ok));
                    closeWaitting();
                    close();
                }

                @Override
                public void onNetError() {
                    closeWaitting();
                    networkError();
                }

                // Net errors and error acks both show the not-connected notice; timeouts show the
                // slow-network one.
                @Override
                public void onAckError(byte ack) {
                    closeWaitting();
                    networkError();
                }
            });
        } else {
            // An illegal time sends nothing and leaves the screen open.
            ShowNotice.showShortNotice(this,
                    MyTools.getString(this, R.string.time_cannot_zero));
        }
    }

    /**
     * 显示网络错误信息
     */
    private void networkError() {
        closeWaitting();
        String temp = MyTools.getString(this, R.string.net_not_connect);
        ShowNotice.showShortNotice(ActivityPlug86IntevalTask.this, temp);
    }

    /**
     * 显示网络超时的提示
     */
    private void networkUnreachable() {
        closeWaitting();
        String temp = MyTools.getString(this, R.string.net_very_slow);
        ShowNotice.showShortNotice(ActivityPlug86IntevalTask.this, temp);
    }

    /**
     * Confirm dismisses the popup first and then reads the hour and minute from mTimeView, which
     * still holds the picker just closed.
     */
    private final IDialogSimpleInterface clickRightSimpleListener = new IDialogSimpleInterface() {

        @Override
        public void onSure() {
            // Update the new time.
            mSelectTimeWindow.dismiss();
            setTime(mTimeView.getHour(), mTimeView.getMinute());
        }

        @Override
        public void onCancel() {
            // Just close the window.
            mSelectTimeWindow.dismiss();
        }
    };

    private void showTimeWindow() {
        int hour;
        int minu;
        // mTimeType 1 seeds the picker with the open time; any other value, including the field's
        // initial 0, seeds it with the close time.
        if (mTimeType == 1) {
            hour = mPlug.getmPlug86IntervalTask().getmOpenHour();
            minu = mPlug.getmPlug86IntervalTask().getmOpenMinu();
        } else {
            hour = mPlug.getmPlug86IntervalTask().getmCloseHour();
            minu = mPlug.getmPlug86IntervalTask().getmCloseMinu();
        }
        mTimeView = new PopupTimeWheelView(this, hour, minu,
                clickRightSimpleListener);
        // A new full-screen, focusable popup is built on each call and shown at the bottom centre
        // of the main layout.
        mSelectTimeWindow = new PopupWindow(mTimeView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
        mSelectTimeWindow.setFocusable(true);
        mSelectTimeWindow.setOutsideTouchable(true);
        mSelectTimeWindow.setTouchable(true);
        mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);
        mSelectTimeWindow.showAtLocation(
                (View) findViewById(R.id.plug_jiange_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back warns about unsaved edits and then closes; the notice does not stop the
                // close.
                VibrateUtil.vSimple(this, 60);
                checkUnSave(); // check unsaved.
                close();
                break;
        }
        // Only back is consumed; it finishes only through close().
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Check unsaved.
     */
    private void checkUnSave() {
        // Builds the display strings of both times for the working task and the list entry's task;
        // a change to either time shows the notice, e.g. an open time edited but not saved.
        String oldOffTime = mPlug.getmPlug86IntervalTask().getCloseShowTime();
        String oldOnTime = mPlug.getmPlug86IntervalTask().getOpenShowTime();
        String newOffTime = ((SmartPlug86) mDeviceList.get(mId))
                .getmPlug86IntervalTask().getCloseShowTime();
        String newOnTime = ((SmartPlug86) mDeviceList.get(mId))
                .getmPlug86IntervalTask().getOpenShowTime();
        if (!oldOffTime.equals(newOffTime) || !oldOnTime.equals(newOnTime)) {
            ShowNotice.showLongNotice(this,
                    getResources().getString(R.string.tip_unsave));
        }
    }

    /**
     * 关闭Activity
     */
    private void close() {
        // Reached from the back key, the title's back button and a successful save.
        finish();
    }

    private void showWaitting() {
        // Avoids calling show on a dialog that is already showing.
        if ((mWaittingDialog != null) && (!mWaittingDialog.isShowing())) {
            mWaittingDialog.show();
        }
    }

    private void closeWaitting() {
        // Several callbacks call this twice per request; the isShowing check makes the repeat
        // harmless.
        if ((mWaittingDialog != null) && (mWaittingDialog.isShowing())) {
            mWaittingDialog.dismiss();
        }
    }
}
