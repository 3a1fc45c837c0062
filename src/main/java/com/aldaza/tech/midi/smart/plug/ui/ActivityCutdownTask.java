/*
 * Lets the user edit one plug's countdown task and send it to the device through SystemCenter.
 * onCreate builds the views, then initData makes a working SmartPlug from the shared
 * FragmentDeviceList entry at the index given in the intent extras. The time popup writes a total
 * minute count into that working copy. Saving checks the time, sets the task to switch the plug to
 * the opposite of its current state, and sends it. Only on a successful reply is the task written
 * back into the shared entry. Both back paths compare the copy with the shared entry to warn about
 * unsaved edits before finishing.
 */
package com.aldaza.tech.midi.smart.plug.ui;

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
 * Screen state lives in the fields below; mPlug holds the edits, while the shared list entry at
 * mId keeps the last confirmed task.
 */
public class ActivityCutdownTask extends Activity {
	/* 标题 */
	private TitleView mTitle;
	/* 操作显示 */
	private TextView mOperateView;
	/* 倒计时显示 */
	private TextView mTimeTextView;
	/* 按键对象 */
	private Button mSaveBtn;
	/* 等待对话框 */
	private LoadingDialog mWaittingDialog;
	/* 设备ID */
	private int mId;
	/* 系统对象 */
	private SystemCenter mSystemCenter;
	/* 设备插座对象 */
	private SmartPlug mPlug;
	/* 时间选择 */
	private PopupTimeWheelView mTimeView;
	/* 时间选择弹出窗口 */
	private PopupWindow mSelectTimeWindow;
	/* 插座开关状态 */
	private boolean mOperate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_daojishi);
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must run first, because initData writes text into the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		this.mTitle = (TitleView) findViewById(R.id.plug_daojishi_title);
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
			R.string.title_cutdown_set));

		this.mTimeTextView = (TextView) findViewById(R.id.plug_daojishi_time);
		this.mTimeTextView.setOnClickListener(new ViewClickVibrate() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				showTimeWindow();
			}

		});

		this.mSaveBtn = (Button) findViewById(R.id.plug_daojishi_save_btn);
		this.mSaveBtn.setOnClickListener(new ViewClickVibrate() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				saveTime();
			}

		});

		this.mOperateView = (TextView) findViewById(R.id.plug_daojishi_on_off);

	}

	private void initData() {
		// mId is the key into FragmentDeviceList.mSmartDeviceList, stored under ActivityPlug's
		// class name; the launching intent must carry extras or getExtras() returns null.
		this.mId = getIntent().getExtras().getInt(ActivityPlug.class.getName());
		MyRecord
			.RecordDebug("Current control plug id:" + this.mId, this);
		this.mSystemCenter = SystemCenter.getInstance();
		// Edits go to this new object rather than the shared entry, so checkUnSave can tell edited
		// and confirmed values apart.
		this.mPlug =
			new SmartPlug(
				(SmartPlug) FragmentDeviceList.mSmartDeviceList
					.get(this.mId));
		this.mPlug.getmCutdownTask().clearPart();
		this.mTimeTextView.setText(Integer
			.toString(this.mPlug.getmCutdownTask().getmMinute()));
		// The label names the action the countdown will perform, the opposite of the current
		// state, matching setmOpen(!mOperate) in saveTime.
		this.mOperate = this.mPlug.isOn();
		if (this.mOperate) {
			this.mOperateView.setText(getResources().getString(
				R.string.book_off));
		} else {
			this.mOperateView.setText(getResources().getString(R.string.book_on));
		}
		this.mWaittingDialog = new LoadingDialog(this);
	}

	private void showTimeWindow() {
		// The task stores total minutes; for example, 135 gives the wheel hour 2 and minute 15.
		int hour = this.mPlug.getmCutdownTask().getmMinute() / 60;
		int minute = this.mPlug.getmCutdownTask().getmMinute() % 60;
		this.mTimeView =
			new PopupTimeWheelView(this, hour, minute,
				new IDialogSimpleInterface() {

					@Override
					public void onSure() {
						// The wheel's hour and minute are folded back into total minutes, so 2 and
						// 15 become 135.
						mPlug.getmCutdownTask().setTime(
							mTimeView.getHour() * 60
								+ mTimeView.getMinute());
						mSelectTimeWindow.dismiss();
						mTimeTextView.setText(Integer.toString(mPlug
							.getmCutdownTask().getmMinute()));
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
			(View) findViewById(R.id.plug_daojishi_main),
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void saveTime() {
		// If the time is not legal, the request is not sent and the time_cannot_zero notice is
		// shown instead.
		if (this.mPlug.getmCutdownTask().isTimeLegal()) {
			mPlug.getmCutdownTask().setmOpen(!this.mOperate);
			this.mPlug.getmCutdownTask().setmAvaliable(true);
			showWaitting();
			this.mSystemCenter.setPlugCutdown(this.mPlug,
				new NetCallBack() {

					// Only after the device confirms does the shared entry take the edited task
					// and switch its task type to CUTDOWN_TASK.
					@Override
					public void onOk(byte[] data) {
						((SmartPlug) (SmartPlug) FragmentDeviceList.mSmartDeviceList
							.get(mId))
								.setmCutdownTask(mPlug
									.getmCutdownTask());
						((SmartPlug)
								(SmartPlug) FragmentDeviceList.mSmartDeviceList
							.get(mId))
								.setmTaskType(TaskType.CUTDOWN_TASK);
						ShowNotice.showShortNotice(
							ActivityCutdownTask.this,
							MyTools.getString(
								ActivityCutdownTask.this,
								R.string.set_ok));
						closeWaitting();
						close();
					}

					@Override
					public void onNetError() {
						networkError();
						closeWaitting();
					}

					@Override
					public void onAckError(byte ackStatus) {
						// networkUnreachable also closes the waiting dialog.
						networkUnreachable();

					}

					@Override
					public void onTimeout() {
						networkUnreachable();
						closeWaitting();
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
			MyTools.getString(this, R.string.net_very_slow));
	}

	private void networkUnreachable() {
		MyRecord.RecordError("Recv net error ack msg.", this);
		closeWaitting();
		ShowNotice.showShortNotice(this,
			MyTools.getString(this, R.string.net_very_slow));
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
		// Returning true consumes the back key so only close() ends the screen; other keys go to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void close() {
		this.finish();
	}

	private void checkUnSave() {
		// Only the minute totals are compared. The notice is informational, and the caller closes
		// the screen regardless.
		if (mPlug.getmCutdownTask().getmMinute() != ((SmartPlug)
			FragmentDeviceList.mSmartDeviceList.get(mId)).getmCutdownTask()
				.getmMinute()) {
			ShowNotice.showLongNotice(this, getResources().getString(
				R.string.tip_unsave));
		}
	}

	private void showWaitting() {
		// The isShowing checks make repeated show and close calls harmless.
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
