/*
 * Lets the user pick on and off times for one channel's interval task on a wall switch, then sends
 * that task to the device. initData picks the switch object from one of four static sources
 * according to the "type" extra, and the channel according to "wallswitchchoose". Tapping either
 * time field opens a wheel popup; confirming it writes the hour and minute into that channel's
 * task through setTime. mTimeType, set in onClick before the popup opens, decides which of the two
 * times the popup reads and writes. Saving checks isTimeLegal, flags the task and calls
 * SystemCenter.setWallSwitchCycle, whose callback either stores the task and closes the page or
 * shows a network notice.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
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
 * @描述：墙壁开关间隔任务设置界面
 */
@SuppressLint("ViewConstructor")
public class ActivityWallSwitchIntevalTask extends Activity implements
		OnClickListener {
	private TitleView mTitle;
	private TextView mOnTime, mOffTime;
	private Button mSaveBtn;
	private PopupWindow mSelectTimeWindow;
	private PopupTimeWheelView mTimeView;
	private SystemCenter mSystemCenter;
	private LoadingDialog mWaittingDialog;
	/**
	 * Switch being edited, taken as a reference from the static field or list chosen in initData;
	 * every read and write of the interval task goes through it.
	 */
	private SmartWallSwitch mPlug;
	/**
	 * Key for looking up the same switch in FragmentDeviceList.mSmartDeviceList; only checkUnSave
	 * reads it.
	 */
	private int mId;
	/**
	 * Channel index passed to every getmWallSwitchIntervalTask, setmTaskType and
	 * setWallSwitchCycle call.
	 */
	private int mChoose;
	/**
	 * 1 while the on time is being edited and 0 for the off time; onClick sets it before
	 * showTimeWindow and setTime read it.
	 */
	private int mTimeType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallswitch_jiange);
		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must run first, because initData writes the stored times into mOnTime and
		// mOffTime, which initView looks up.
		initView();
		initData();
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.wallswitch_jiange_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
			@Override
			public void onClick(View arg0) {
				super.onClick(arg0);
				close();
			}
		});
		mTitle.hiddenRightButton();
		mTitle.showTitleName(getResources().getString(
				R.string.title_interval_set));

		mOnTime = (TextView) findViewById(R.id.wallswitch_jiange_on_time);
		mOnTime.setOnClickListener(this);

		mOffTime = (TextView) findViewById(R.id.wallswitch_jiange_off_time);
		mOffTime.setOnClickListener(this);

		mSaveBtn = (Button) findViewById(R.id.wallswitch_jiange_save_btn);
		mSaveBtn.setOnClickListener(this);
	}

	private void initData() {
		mWaittingDialog = new LoadingDialog(this);
		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply the device id and the channel index.
		mId = getIntent().getExtras().getInt(ActivityWallSwitch.class.getName());
		mChoose = this.getIntent().getExtras().getInt("wallswitchchoose");
		MyRecord.RecordDebug("Current control plug id:" + mId, this);
		mSystemCenter = SystemCenter.getInstance();
		// Type 0 uses the switch held by WallSwitchActivity, while 1, 2 and any other value index
		// the scene, motion or node fragment list with the "pos" extra, which defaults to 0; for
		// example, type 2 with pos 3 takes MotionControlFragment.list.get(3).
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			mPlug = WallSwitchActivity.wallSwitch;
		} else if (type == 1) {
			mPlug = SceneControlFragment.list.get(getIntent().getIntExtra(
					"pos", 0));
		} else if (type == 2) {
			mPlug = MotionControlFragment.list.get(getIntent().getIntExtra(
					"pos", 0));
		} else {
			mPlug = NodeFragment.list.get(getIntent().getIntExtra("pos", 0));
		}
		// Both fields start with the formatted times already stored for this channel.
		mOnTime.setText(mPlug.getmWallSwitchIntervalTask(mChoose)
				.getOpenShowTime());
		mOffTime.setText(mPlug.getmWallSwitchIntervalTask(mChoose)
				.getCloseShowTime());
	}

	/**
	 * 设置间隔任务的开启或关闭时间
	 * 
	 * @param hour
	 * @param minute
	 */
	private void setTime(int hour, int minute) {
		// Case 0 comes from the off field, so it writes the close hour and minute; case 1 writes
		// the open ones. The byte cast keeps wheel values such as 23 and 59 unchanged.
		switch (mTimeType) {
		case 0:
			mPlug.getmWallSwitchIntervalTask(mChoose).setmCloseHour((byte) hour);
			mPlug.getmWallSwitchIntervalTask(mChoose).setmCloseMinu((byte) minute);
			mOffTime.setText(mPlug.getmWallSwitchIntervalTask(mChoose)
					.getCloseShowTime());
			break;

		case 1:
			mPlug.getmWallSwitchIntervalTask(mChoose).setmOpenHour((byte) hour);
			mPlug.getmWallSwitchIntervalTask(mChoose).setmOpenMinu((byte) minute);
			mOnTime.setText(mPlug.getmWallSwitchIntervalTask(mChoose)
					.getOpenShowTime());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every tap on the three registered views vibrates first, then dispatches by view id.
		VibrateUtil.vSimple(this, 60);
		switch (v.getId()) {
		case R.id.wallswitch_jiange_on_time:
			mTimeType = 1;
			showTimeWindow();
			break;

		case R.id.wallswitch_jiange_off_time:
			mTimeType = 0;
			showTimeWindow();
			break;

		case R.id.wallswitch_jiange_save_btn:
			saveTime();
			break;

		}
	}

	/**
	 * 将间隔任务发送到设备，成功后更新设备列表中的任务
	 */
	private void saveTime() {
		// When isTimeLegal fails, only the "time cannot be zero" notice is shown and nothing is
		// sent.
		if (mPlug.getmWallSwitchIntervalTask(mChoose).isTimeLegal()) {
			// Both flags are set on the switch object before mPlug is handed to
			// setWallSwitchCycle.
			mPlug.getmWallSwitchIntervalTask(mChoose).setmAvaliable(true);
			mPlug.getmWallSwitchIntervalTask(mChoose).setmFirstDo((byte)1);

			// The loading dialog stays up until one of the four callbacks closes it.
			showWaitting();
			mSystemCenter.setWallSwitchCycle(mPlug,mChoose, new NetCallBack() {

				@Override
				public void onTimeout() {
					closeWaitting();
					networkUnreachable();
				}

				@Override
				public void onOk(byte[] data) {
					// On acknowledgement the task is written back to its own channel and the
					// channel's task type becomes INTERVALL_TASK; then a success notice shows and
					// the page finishes.
					mPlug.setmWallSwitchIntervalTask(
									mPlug.getmWallSwitchIntervalTask(mChoose),mChoose);
					mPlug.setmTaskType(SmartWallSwitch.TaskType.INTERVALL_TASK,mChoose);
					ShowNotice.showShortNotice(ActivityWallSwitchIntevalTask.this,
							MyTools.getString(ActivityWallSwitchIntevalTask.this,
									R.string.set_ok));
					closeWaitting();
					close();
				}

				@Override
				public void onNetError() {
					closeWaitting();
					networkError();
				}

				@Override
				public void onAckError(byte errorCode) {
					closeWaitting();
					networkError();
				}
			});
		} else {
			ShowNotice.showShortNotice(this,
					MyTools.getString(this, R.string.time_cannot_zero));
		}
	}

	private void networkError() {
		// closeWaitting checks isShowing, so calling it again after a callback has already closed
		// the dialog does nothing.
		closeWaitting();
		// 网络不通请稍后重试
		ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.net_not_connect));
	}

	private void networkUnreachable() {
		closeWaitting();
		// 对不起网络不给力
		ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.net_very_slow));
	}


	/**
	 * 功能：创建时间选择弹框
	 */
	private void showTimeWindow() {
		// The wheel starts at the stored open or close time matching mTimeType, so re-editing
		// shows the last chosen value rather than zero.
		int hour = 0, minu = 0;
		if (mTimeType == 1) {
			hour = mPlug.getmWallSwitchIntervalTask(mChoose).getmOpenHour();
			minu = mPlug.getmWallSwitchIntervalTask(mChoose).getmOpenMinu();
		} else {
			hour = mPlug.getmWallSwitchIntervalTask(mChoose).getmCloseHour();
			minu = mPlug.getmWallSwitchIntervalTask(mChoose).getmCloseMinu();
		}
		// A new wheel and popup are built on each tap. onSure dismisses and then reads the wheel's
		// hour and minute, while onCancel leaves the task unchanged.
		mTimeView = new PopupTimeWheelView(this, hour, minu,
				new IDialogSimpleInterface() {
					@Override
					public void onSure() {
						mSelectTimeWindow.dismiss();
						setTime(mTimeView.getHour(), mTimeView.getMinute());
					}

					@Override
					public void onCancel() {
						mSelectTimeWindow.dismiss();
					}
				});
		mSelectTimeWindow = new PopupWindow(mTimeView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mSelectTimeWindow.setFocusable(true);
		mSelectTimeWindow.setOutsideTouchable(true);
		mSelectTimeWindow.setTouchable(true);
		mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);

		// The popup is anchored to the page's root layout at bottom centre with no offset.
		mSelectTimeWindow.showAtLocation(
				(View) findViewById(R.id.wallswitch_jiange_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this, 60);
			close();
			return true;
		}
		// Only Back is consumed; other keys get the default handling. Back closes the page without saving.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Compares this switch's formatted times with those of the entry that
	 * FragmentDeviceList.mSmartDeviceList.get(mId) returns, cast to SmartWallSwitch, and shows the
	 * unsaved-changes tip if either string differs.
	 */
	private void checkUnSave() {
		String oldOffTime = mPlug.getmWallSwitchIntervalTask(mChoose)
				.getCloseShowTime();
		String oldOnTime = mPlug.getmWallSwitchIntervalTask(mChoose)
				.getOpenShowTime();

		String newOffTime = ((SmartWallSwitch) FragmentDeviceList.mSmartDeviceList.get(mId))
				.getmWallSwitchIntervalTask(mChoose).getCloseShowTime();
		String newOnTime = ((SmartWallSwitch) FragmentDeviceList.mSmartDeviceList.get(mId))
				.getmWallSwitchIntervalTask(mChoose).getOpenShowTime();

		if (!oldOffTime.equals(newOffTime) || !oldOnTime.equals(newOnTime)) {
			// 您已修改，请保存后退出
			ShowNotice.showLongNotice(this,
					getResources().getString(R.string.tip_unsave));
		}
	}

	/**
	 * 功能：关闭当前页面
	 */
	private void close() {
		finish();
	}

	private void showWaitting() {
		// The null and isShowing guards mean a repeated call does not show the dialog a second
		// time.
		if (mWaittingDialog != null && !mWaittingDialog.isShowing()) {
			mWaittingDialog.show();
		}
	}

	private void closeWaitting() {
		if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
			mWaittingDialog.dismiss();
		}
	}

}
