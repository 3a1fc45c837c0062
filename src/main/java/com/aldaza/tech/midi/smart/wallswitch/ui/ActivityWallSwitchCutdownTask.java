/*
 * Builds the countdown editor in onCreate: initView wires the back, time and save clicks, then
 * initData picks the wall switch to edit from one of four static sources by the "type" extra. The
 * minutes are edited on the cutdown task that mPlug returns for mChoose, first through the wheel
 * popup, then checked and sent by saveTime through SystemCenter. A success reply records the task
 * and task type on mPlug and closes the screen, while each failure reply hides the loading dialog
 * and shows a notice. Leaving by the title back button or the back key runs checkUnSave first,
 * which puts back the minutes read at open.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.MotionControlFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.NodeFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.SceneControlFragment;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.PopupTimeWheelView;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * Screen that sets the countdown, in whole minutes, for switch mChoose of one wall switch. It is
 * saved through SystemCenter, and on success it is copied into mPlug, the switch being shown.
 */
public class ActivityWallSwitchCutdownTask extends Activity {

    /**
     * Shown between the send in saveTime and its reply; it is only created at the end of initData,
     * so the show and close helpers check it for null.
     */
    private LoadingDialog mWaittingDialog;
    private TitleView mTitle;
    private int mId; //current control plug id
    private int mChoose; //selected switch index

    private SystemCenter mSystemCenter;
    private TextView mTimeTextView; // set time btn
    private Button mSaveBtn; // save btn

    private TextView mOperateView; // close or open device

    private PopupWindow mSelectTimeWindow;
    private PopupTimeWheelView mTimeView;
    /**
     * Copied from the "currentstatus" extra: true shows the off label and makes saveTime store an
     * open flag of false, and false does the reverse.
     */
    private boolean mOperate;
    /**
     * Taken in initData from WallSwitchActivity.wallSwitch or one of three fragment lists; every
     * read and write of the countdown goes through its task at index mChoose.
     */
    private SmartWallSwitch mPlug;
    private int mMinute; // the countdown's minutes when the screen opened


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallswitch_daojishi);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initView must run first, because initData writes into mTimeTextView and mOperateView,
        // which are only looked up there.
        initView();
        initData();
    }


    /**
     * find ui
     */
    private void initView() {

        mTitle = (TitleView) findViewById(R.id.wallswitch_daojishi_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Puts back unsaved minutes before finishing, the same as the back key path in
                // onKeyDown.
                checkUnSave();
                close();
            }
        });
        mTitle.hiddenRightButton();
        mTitle.showTitleName(getResources().getString(R.string.title_cutdown_set));

        mTimeTextView = (TextView) findViewById(R.id.wallswitch_daojishi_time);
        mTimeTextView.setOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The popup is rebuilt on every tap and seeded from the task's current minutes.
                showTimeWindow();
            }
        });

        mSaveBtn = (Button) findViewById(R.id.wallswitch_daojishi_save_btn);
        mSaveBtn.setOnClickListener(new ViewClickVibrate() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                saveTime();
            }
        });

        mOperateView = (TextView) findViewById(R.id.wallswitch_daojishi_on_off);

    }

    /**
     * init plug info
     */
    private void initData() {

        mId = this.getIntent().getExtras().getInt(ActivityWallSwitch.class.getName());
        mChoose = this.getIntent().getExtras().getInt("wallswitchchoose");

        MyRecord.RecordDebug("Current control plug id:" + mId, this);
        mSystemCenter = SystemCenter.getInstance();
        // A missing "type" reads as 0; values 1 and 2 take the switch from the scene and motion
        // lists at "pos" (0 when missing), and any other value falls to NodeFragment's list.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            mPlug = WallSwitchActivity.wallSwitch;

        } else if (type == 1) {
            mPlug = SceneControlFragment.list.get(getIntent().getIntExtra("pos", 0));
        } else if (type == 2) {
            mPlug = MotionControlFragment.list.get(getIntent().getIntExtra("pos", 0));
        } else {
            mPlug = NodeFragment.list.get(getIntent().getIntExtra("pos", 0));
        }
        // clearPart runs before the minutes are read, so both mMinute and the shown text reflect
        // the task as clearPart leaves it.
        mPlug.getmWallSwitchCutdownTask(mChoose).clearPart();
        // Snapshot that checkUnSave compares against to detect and undo edits that were never
        // saved.
        mMinute = mPlug.getmWallSwitchCutdownTask(mChoose).getmMinute();
        mTimeTextView.setText(Integer.toString(mPlug.getmWallSwitchCutdownTask(mChoose).getmMinute()));

        mPlug.getPlugStatus();

        // getBoolean gives false when the key is absent, which shows the on label.
        mOperate = this.getIntent().getExtras().getBoolean("currentstatus");

        if (mOperate == true) {
            mOperateView.setText(this.getResources().getString(R.string.book_off));
        } else {
            mOperateView.setText(this.getResources().getString(R.string.book_on));
        }

        mWaittingDialog = new LoadingDialog(this);
    }

    /**
     * set time
     */
    private void showTimeWindow() {


        // The wheel takes hours and minutes, so the stored total is split: 135 minutes gives hour
        // 2 and minute 15.
        int hour = mPlug.getmWallSwitchCutdownTask(mChoose).getmMinute()
                / 60;

        int minute = mPlug.getmWallSwitchCutdownTask(mChoose).getmMinute()%60;

        mTimeView = new PopupTimeWheelView(this, hour,minute, new IDialogSimpleInterface() {

            @Override
            public void onSure() {
                // Joins the wheel back into total minutes, e.g. hour 1 and minute 30 store 90; the
                // task changes here, before any save, which is why checkUnSave must revert it on
                // exit.
                mPlug.getmWallSwitchCutdownTask(mChoose).setTime(mTimeView.getHour() *60+mTimeView.getMinute());
                mSelectTimeWindow.dismiss();
                mTimeTextView.setText(Integer.toString(mPlug.getmWallSwitchCutdownTask(mChoose).getmMinute()));
            }

            @Override
            public void onCancel() {
                mSelectTimeWindow.dismiss();
            }
        });

        // Full-screen and focusable so the wheel receives the touches; it is anchored at the
        // bottom centre of the main layout.
        mSelectTimeWindow = new PopupWindow(mTimeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mSelectTimeWindow.setFocusable(true);
        mSelectTimeWindow.setOutsideTouchable(true);
        mSelectTimeWindow.setTouchable(true);
        mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);
        mSelectTimeWindow.showAtLocation((View) findViewById(R.id.wallswitch_daojishi_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * save cutdown to the plug
     */
    private void saveTime() {

        // When isTimeLegal fails, the zero-time notice is shown and nothing is sent or changed.
        if (!mPlug.getmWallSwitchCutdownTask(mChoose).isTimeLegal()) {
            ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_cannot_zero));
            return;
        }

        // The countdown stores the opposite of the current status, so a switch reported as on gets
        // an open flag of false.
        mPlug.getmWallSwitchCutdownTask(mChoose).setmOpen(!mOperate);
        mPlug.getmWallSwitchCutdownTask(mChoose).setmAvaliable(true);

        // The dialog stays up until one of the callbacks below closes it.
        showWaitting();
        mSystemCenter.setWallSwitchCutdown(mPlug, mChoose, new NetCallBack() {

            @Override
            public void onTimeout() {
                networkUnreachable();
                closeWaitting();
            }

            @Override
            public void onOk(byte[] data) {
                // Only after the device accepts is the task stored back into mPlug and this
                // switch's task type set to the countdown.
                mPlug.setmWallSwitchCutdownTask(mPlug.getmWallSwitchCutdownTask(mChoose), mChoose);
                mPlug.setmTaskType(SmartWallSwitch.TaskType.CUTDOWN_TASK, mChoose);

                ShowNotice.showShortNotice(ActivityWallSwitchCutdownTask.this, MyTools.getString(ActivityWallSwitchCutdownTask.this, R.string.set_ok));
                closeWaitting();
                // Finishes without checkUnSave, so the saved minutes are kept.
                close();
            }

            @Override
            public void onNetError() {
                networkError();
                closeWaitting();
            }

            @Override
            public void onAckError(byte errorCode) {
                // networkError closes the dialog itself, so this path needs no separate
                // closeWaitting call.
                networkError();
            }
        });
    }

    private void networkError() {
        closeWaitting();
        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
    }

    private void networkUnreachable() {
        MyRecord.RecordError("Recv net error ack msg.", this);
        closeWaitting();
        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Vibrates like the click listeners do, since the back key does not go through
                // ViewClickVibrate.
                VibrateUtil.vSimple(ActivityWallSwitchCutdownTask.this, 60);
                checkUnSave();
                close();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back key, so close() is the only thing that finishes the
        // activity.
        return true;
    }

    private void close() {
        finish();
    }

    private void checkUnSave() {
        // Compares the edited minutes with those the screen opened with. A difference shows a
        // warning and puts the opened minutes back, and the caller still closes the screen.
        if (mPlug.getmWallSwitchCutdownTask(mChoose).getmMinute() != mMinute) {
            ShowNotice.showLongNotice(this, this.getResources().getString(R.string.tip_unsave));
            mPlug.getmWallSwitchCutdownTask(mChoose).setTime(mMinute);
        }
    }

    //show loading dialog
    private void showWaitting() {
        // Shows only when not already showing, so repeated calls do not stack dialogs.
        if (mWaittingDialog != null) {
            if (!mWaittingDialog.isShowing()) {
                mWaittingDialog.show();
            }
        }

    }

    //close loading dialog
    private void closeWaitting() {
        // Dismisses only when showing, so the timeout path, which reaches this twice, does nothing
        // the second time.
        if (mWaittingDialog != null) {
            if (mWaittingDialog.isShowing()) {
                mWaittingDialog.dismiss();
            }
        }
    }
}
