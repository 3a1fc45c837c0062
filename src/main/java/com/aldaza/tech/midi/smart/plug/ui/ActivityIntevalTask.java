/*
 * Lets the user edit one plug's interval task, its open time and close time, and send it through
 * setPlugCycle. Edits go to a SmartPlug built from the shared FragmentDeviceList entry. mTimeType
 * records which time label opened the wheel popup: 1 for the open time, 0 for the close time. On
 * confirm, setTime writes the chosen hour and minute into the matching fields and label. Saving
 * validates the times, marks the task, sends it, and copies it into the shared entry only on
 * success. Back navigation compares formatted times to warn about unsaved changes.
 */
package com.aldaza.tech.midi.smart.plug.ui;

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
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug.TaskType;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.PopupTimeWheelView;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * Implements OnClickListener so one onClick can dispatch the two time labels and the save button
 * by view id.
 */
@SuppressLint("ViewConstructor")
public class ActivityIntevalTask extends Activity implements OnClickListener {
	/* 标题 */
	private TitleView mTitle;
	/* 打开时间显示 */
	private TextView mOnTime;
	/* 关闭时间显示 */
	private TextView mOffTime;
	/* 按键对象 */
	private Button mSaveBtn;
	/* 等待对话框 */
	private LoadingDialog mWaittingDialog;
	/* 系统对象 */
	private SystemCenter mSystemCenter;
	/* 设备ID */
	private int mId;
	/* 时间类型 */
	private int mTimeType;
	/* 时间选择 */
	private PopupTimeWheelView mTimeView;
	/* 时间选择 */
	private PopupWindow mSelectTimeWindow;
	/* 设备对象 */
	private SmartPlug mPlug;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_jiange);
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}

	private void initView() {
		this.mTitle = (TitleView) findViewById(R.id.plug_jiange_title);
		this.mTitle.setLeftButton(R.drawable.title_btn_back);
		this.mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				checkUnSave();
				close();
			}

		});
		this.mTitle.hiddenRightButton();
		this.mTitle.showTitleName(getResources().getString(
			R.string.title_interval_set));

		this.mOnTime = (TextView) findViewById(R.id.plug_jiange_on_time);
		this.mOnTime.setOnClickListener(this);

		this.mOffTime = (TextView) findViewById(R.id.plug_jiange_off_time);
		this.mOffTime.setOnClickListener(this);

		this.mSaveBtn = (Button) findViewById(R.id.plug_jiange_save_btn);
		this.mSaveBtn.setOnClickListener(this);
	}

	private void initData() {
		// The dialog is created here, after initView, and only the save path uses it.
		this.mWaittingDialog = new LoadingDialog(this);
		this.mId = getIntent().getExtras().getInt(ActivityPlug.class.getName());
		MyRecord
			.RecordDebug("Current control plug id:" + this.mId, this);
		this.mSystemCenter = SystemCenter.getInstance();
		// This working copy receives every edit, while the shared entry at mId keeps the last
		// confirmed values for checkUnSave.
		this.mPlug =
			new SmartPlug(
				(SmartPlug) FragmentDeviceList.mSmartDeviceList
					.get(this.mId));
		this.mOnTime.setText(this.mPlug.getmIntervalTask()
			.getOpenShowTime());
		this.mOffTime.setText(this.mPlug.getmIntervalTask()
			.getCloseShowTime());
	}

	/**
	 * mTimeType 0 writes the close fields and 1 writes the open fields; any other value changes
	 * nothing. Values are narrowed to byte, the type the task setters take.
	 */
	private void setTime(int hour, int minu) {
		switch (this.mTimeType) {
		case 0:
			this.mPlug.getmIntervalTask().setmCloseHour((byte) hour);
			this.mPlug.getmIntervalTask().setmCloseMinu((byte) minu);
			mOffTime.setText(this.mPlug.getmIntervalTask()
				.getCloseShowTime());
			break;
		case 1:
			this.mPlug.getmIntervalTask().setmOpenHour((byte) hour);
			this.mPlug.getmIntervalTask().setmOpenMinu((byte) minu);
			mOnTime.setText(this.mPlug.getmIntervalTask().getOpenShowTime());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click vibrates, the save button included.
		VibrateUtil.vSimple(this, 60);
		switch (v.getId()) {
		case R.id.plug_jiange_on_time:
			// mTimeType must be set before showTimeWindow, which reads it to preselect the wheel;
			// setTime reads it again on confirm.
			this.mTimeType = 1;
			showTimeWindow();
			break;
		case R.id.plug_jiange_off_time:
			this.mTimeType = 0;
			showTimeWindow();
			break;
		case R.id.plug_jiange_save_btn:
			saveTime();
			break;
		}
	}

	private void saveTime() {
		// When the times fail this check, the time_cannot_zero notice is shown and nothing is
		// sent.
		if (this.mPlug.getmIntervalTask().isTimeLegal()) {
			this.mPlug.getmIntervalTask().setmAvaliable(true);
			// The task is marked available and its first-do flag is set to 1 before being sent.
			this.mPlug.getmIntervalTask().setmFirstDo((byte) 1);
			showWaitting();
			this.mSystemCenter.setPlugCycle(this.mPlug,
				new NetCallBack() {

					// The edited task and the INTERVALL_TASK type reach the shared entry only on
					// success, so a failed send leaves the confirmed values intact.
					@Override
					public void onOk(byte[] data) {
						((SmartPlug) (SmartPlug) FragmentDeviceList.mSmartDeviceList
							.get(mId))
								.setmIntervalTask(mPlug
									.getmIntervalTask());
						((SmartPlug)
								(SmartPlug) FragmentDeviceList.mSmartDeviceList
							.get(mId))
								.setmTaskType(TaskType.INTERVALL_TASK);
						ShowNotice.showShortNotice(
							ActivityIntevalTask.this,
							MyTools.getString(
								ActivityIntevalTask.this,
								R.string.set_ok));
						closeWaitting();
						close();
					}

					@Override
					public void onNetError() {
						closeWaitting();
						networkError();
					}

					// An ack error is reported like a network error with net_not_connect, while a
					// timeout shows net_very_slow.
					@Override
					public void onAckError(byte ackStatus) {
						closeWaitting();
						networkError();
					}

					@Override
					public void onTimeout() {
						closeWaitting();
						networkUnreachable();
					}

				});
		} else {
			ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.time_cannot_zero));
		}
	}

	private void networkError() {
		closeWaitting();
		ShowNotice.showShortNotice(this,
			MyTools.getString(this, R.string.net_not_connect));
	}

	private void networkUnreachable() {
		closeWaitting();
		ShowNotice.showShortNotice(this,
			MyTools.getString(this, R.string.net_very_slow));
	}

	private void showTimeWindow() {
		// The zero defaults are always replaced, by the open time when mTimeType is 1 and by the
		// close time otherwise.
		int hour = 0, minute = 0;
		if (this.mTimeType == 1) {
			hour = this.mPlug.getmIntervalTask().getmOpenHour();
			minute = this.mPlug.getmIntervalTask().getmOpenMinu();
		} else {
			hour = this.mPlug.getmIntervalTask().getmCloseHour();
			minute = this.mPlug.getmIntervalTask().getmCloseMinu();
		}
		this.mTimeView =
			new PopupTimeWheelView(this, hour, minute,
				new IDialogSimpleInterface() {

					@Override
					public void onSure() {
						// setTime updates both the working task and the matching label from the
						// wheel's final position.
						mSelectTimeWindow.dismiss();
						setTime(mTimeView.getHour(),
							mTimeView.getMinute());
					}

					@Override
					public void onCancel() {
						mSelectTimeWindow.dismiss();
					}

				});
		// A new full-screen, focusable popup is built on each open and anchored at the bottom of
		// the main layout.
		this.mSelectTimeWindow =
			new PopupWindow(mTimeView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		this.mSelectTimeWindow.setFocusable(true);
		this.mSelectTimeWindow.setOutsideTouchable(true);
		this.mSelectTimeWindow.setTouchable(true);
		this.mSelectTimeWindow.setAnimationStyle(R.style.popupAnimation);
		this.mSelectTimeWindow.showAtLocation(
			(View) findViewById(R.id.plug_jiange_main),
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this, 60);
			checkUnSave();
			close();
			break;
		}

		// Consumes the back key after closing; other keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void checkUnSave() {
		// The old values come from the edited copy and the new values from the shared entry. A
		// difference in either formatted time shows the notice, and the caller still closes the
		// screen.
		String oldOffTime =
			this.mPlug.getmIntervalTask().getCloseShowTime();
		String oldOnTime = this.mPlug.getmIntervalTask().getOpenShowTime();
		String newOffTime =
			((SmartPlug) FragmentDeviceList.mSmartDeviceList
				.get(mId)).getmIntervalTask().getCloseShowTime();
		String newOnTime =
			((SmartPlug) FragmentDeviceList.mSmartDeviceList
				.get(mId)).getmIntervalTask().getOpenShowTime();
		if (!oldOffTime.equals(newOffTime) || !oldOnTime.equals(newOnTime)) {
			ShowNotice.showLongNotice(this, getResources().getString(
				R.string.tip_unsave));
		}
	}

	private void close() {
		this.finish();
	}

	private void showWaitting() {
		// The isShowing guards make repeated show and close calls harmless.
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
