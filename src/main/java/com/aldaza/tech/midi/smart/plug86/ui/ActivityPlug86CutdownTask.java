/*
 * Lets the user set a countdown on a plug86 and send it to the device. onCreate builds the views
 * and then reads the extras, an index and a "currentact" flag, which together pick an entry of one
 * of two shared device lists. A working SmartPlug86 is built from that entry. The time text and
 * the picker popup read and write the countdown's minute count on that working plug, and the save
 * button sends it through SystemCenter. Only a successful reply writes the task and task type back
 * into the shared list entry and closes the screen. Back, from the title or the key, warns when
 * the minutes differ from the list entry and then closes.
 */
package com.aldaza.tech.midi.smart.plug86.ui;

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

/**
 * The plug86's cutdown controller.
 */
public class ActivityPlug86CutdownTask extends Activity {
    private TitleView        mTitle;
    private SystemCenter  mSystemCenter;
    /**
     * Busy dialog shown while a request is outstanding; it is created at the end of initData, so
     * the null checks in showWaitting and closeWaitting cover any call before then.
     */
    private LoadingDialog mWaittingDialog;

    /**
     * Working plug edited by this screen; the shared list entry at mId is written only in the
     * success callback of saveTime.
     */
    private SmartPlug86 mPlug;
    private int           mId;    // 插排Id
    /** The list that mId indexes: the device class screen's ("currentact" 1) or the devices tab's. */
    private List<SmartDeviceBean> mDeviceList;

    private TextView      mTimeTextView;
    private TextView      mOperateView;
    private Button        mSaveBtn;

    private PopupTimeWheelView mTimeView;
    private PopupWindow        mSelectTimeWindow;

    /**
     * The plug's on state when the screen opened; the saved task targets the opposite state, so
     * for a plug that is on the label reads book_off and the task is set with open false.
     */
    private boolean mOperate;     // Current operate.

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_daojishi);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initView must run first, because initData writes to the text views that initView looks
        // up.
        initView();
        initData();
    }

    /**
     * Intiialization view.
     */
    private void initView() {
        mTitle = (TitleView) findViewById(R.id.plug_daojishi_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Only warns about unsaved minutes; the close that follows happens either way.
                checkUnSave();
                close();
            }
        });
        mTitle.hiddenRightButton();
        mTitle.showTitleName(getResources().getString(R.string.title_cutdown_set));
        mTimeTextView = (TextView) findViewById(R.id.plug_daojishi_time);
        mTimeTextView.setOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                showTimeWindow();
            }
        });
        mSaveBtn = (Button) findViewById(R.id.plug_daojishi_save_btn);
        mSaveBtn.setOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                saveTime();
            }
        });
        mOperateView = (TextView) findViewById(R.id.plug_daojishi_on_off);
    }

    /**
     * initialization data
     */
    private void initData() {
        // The caller must pass extras. Bundle.getInt yields 0 when the key is absent, so a missing
        // id selects entry 0 of mDeviceList.
        mId = getIntent().getExtras().getInt(ActivityPlug86.class.getName());
        // Extras value 1 selects the list of ActivityDeviceType; any other value, including a
        // missing key read as 0, selects the list of FragmentDeviceList.
        mDeviceList = getIntent().getExtras().getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList;
        MyRecord.RecordDebug("Current control plug id:" + mId, this);
        mSystemCenter = SystemCenter.getInstance();
        // Init task.
        mPlug = new SmartPlug86((SmartPlug86) mDeviceList.get(mId));
        mPlug.getmPlug86CutdownTask().clearPart();
        // Set show.
        mTimeTextView.setText(Integer.toString(mPlug.getmPlug86CutdownTask().getmMinute()));
        mOperate = mPlug.isOn();
        if (mOperate) {
            mOperateView.setText(getResources().getString(R.string.book_off));
        } else {
            mOperateView.setText(getResources().getString(R.string.book_on));
        }
        mWaittingDialog = new LoadingDialog(this);
    }

    /**
     * Callback of the time select window, stores the selected time in minutes.
     */
    private final IDialogSimpleInterface clickRightSimpleListener = new IDialogSimpleInterface() {

        @Override
        public void onSure() {
            // The wheel gives hours and minutes, which are stored as total minutes, e.g. 1 h 30
            // min becomes 1*60+30 = 90.
            mPlug.getmPlug86CutdownTask().setTime(mTimeView.getHour() * 60 + mTimeView.getMinute());
            mSelectTimeWindow.dismiss();
            mTimeTextView.setText(Integer.toString(mPlug.getmPlug86CutdownTask().getmMinute()));
        }

        @Override
        public void onCancel() {
            // Just close the window.
            mSelectTimeWindow.dismiss();
        }
    };

    /**
     * Display the time select window.
     */
    private void showTimeWindow() {
        // Splits the stored minutes back into wheel values, e.g. 90 gives hour 90/60 = 1 and
        // minute 90%60 = 30.
        int timeToUse = mPlug.getmPlug86CutdownTask().getmMinute();
        int hour = timeToUse / 60;
        int min = timeToUse % 60;
        // A new picker and popup are built on each call, and the confirm listener reads mTimeView,
        // so it reads the picker that is currently open.
        mTimeView = new PopupTimeWheelView(this, hour, min, clickRightSimpleListener);
        mSelectTimeWindow = new PopupWindow(mTimeView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
        mSelectTimeWindow.setFocusable(true);
        mSelectTimeWindow.setOutsideTouchable(true);
        mSelectTimeWindow.setTouchable(true);
        mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);
        mSelectTimeWindow.showAtLocation((View) findViewById(R.id.plug_daojishi_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Save the plug86 cutdown controller time.
     */
    private void saveTime() {
        // Check time legal.
        if (mPlug.getmPlug86CutdownTask().isTimeLegal()) {
            // Enable clock.
            mPlug.getmPlug86CutdownTask().setmOpen(!mOperate);
            // Marked available together with the target state set just above, before the plug is
            // sent.
            mPlug.getmPlug86CutdownTask().setmAvaliable(true);
            showWaitting();
            // The request carries the whole working plug; each callback closes the busy dialog,
            // directly or through a helper.
            mSystemCenter.setPlug86Cutdown(mPlug, new NetCallBack() {

                // Only here is the shared list entry updated: it takes the working plug's
                // countdown task and is marked as running a countdown task, so a later checkUnSave
                // sees no difference.
                @Override
                public void onOk(byte[] data) {
                    // Set the task.
                    ((SmartPlug86) mDeviceList.get(mId))
                            .setmPlug86CutdownTask(mPlug.getmPlug86CutdownTask());
                    // Set current task type.
                    ((SmartPlug86) mDeviceList.get(mId))
                            .setmTaskType(SmartPlug86.TaskType.CUTDOWN_TASK);
                    ShowNotice.showShortNotice(ActivityPlug86CutdownTask.this, MyTools.getString(
                            ActivityPlug86CutdownTask.this, R.string.set_ok));
                    closeWaitting();
                    close();
                }

                @Override
                public void onNetError() {
                    // networkError already closes the dialog; the second close does nothing
                    // because closeWaitting checks isShowing.
                    networkError();
                    closeWaitting();
                }

                @Override
                public void onTimeout() {
                    networkUnreachable();
                    closeWaitting();
                }

                @Override
                public void onAckError(byte ack) {
                    // An error ack is handled like a timeout: it is logged, the dialog is closed
                    // and the same slow-network notice is shown.
                    networkUnreachable();
                }
            });
        } else {
            // Nothing is sent and the screen stays open.
            ShowNotice.showShortNotice(this,
                    MyTools.getString(this, R.string.time_cannot_zero));
        }
    }

    /**
     * Show that network is error.
     */
    private void networkError() {
        closeWaitting();
        String temp = MyTools.getString(this, R.string.net_very_slow);
        ShowNotice.showShortNotice(ActivityPlug86CutdownTask.this, temp);
    }

    /**
     * Display the network unreachable.
     */
    private void networkUnreachable() {
        MyRecord.RecordError("Recv net error ack msg.", this);
        // need to stop wait dialog.
        closeWaitting();
        String temp = MyTools.getString(this, R.string.net_very_slow);
        ShowNotice.showShortNotice(ActivityPlug86CutdownTask.this, temp);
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
                VibrateUtil.vSimple(this, 60);
                checkUnSave(); // check unsaved.
                close();
                // Returning true consumes the key, so the default back handling does not also run.
                return true;
        }
        // Other keys reach the default Activity handling. Back finishes only through close().
        return super.onKeyDown(keyCode, event);
    }

    /**
     * close the activity.
     */
    private void close() {
        // Back key, title back and a successful save all leave the screen here.
        finish();
    }

    /**
     * Check unsaved
     */
    private void checkUnSave() {
        // Compares only the minute counts of the working task and the list entry's task, e.g. 30
        // in the list and 45 picked shows the notice; it warns and does not block.
        if (mPlug.getmPlug86CutdownTask().getmMinute() != ((SmartPlug86) mDeviceList.get(mId))
                .getmPlug86CutdownTask().getmMinute()) {
            ShowNotice.showLongNotice(this,
                    getResources().getString(R.string.tip_unsave));
        }
    }

    private void showWaitting() {
        // Avoids calling show on a dialog that is already showing, e.g. when save is tapped again
        // during a request.
        if ((mWaittingDialog != null) && (!mWaittingDialog.isShowing())) {
            mWaittingDialog.show();
        }
    }

    private void closeWaitting() {
        // Callbacks may call this more than once per request; the isShowing check makes the
        // repeats harmless.
        if ((mWaittingDialog != null) && (mWaittingDialog.isShowing())) {
            mWaittingDialog.dismiss();
        }
    }
}
