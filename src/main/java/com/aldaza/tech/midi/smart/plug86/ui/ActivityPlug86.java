/*
 * Shows and controls one 86 plug: it takes the plug from a shared device list chosen by intent
 * extras, sends on/off commands through SystemCenter, and shows the power state and any cutdown,
 * program or interval task. onCreate builds the views, fills the static fields in initData and
 * then sends the time-set, task and on/off requests. Each NetCallBack success stores the reply
 * bytes on the SmartPlug86 and redraws through updateUIInfo. Three static runnables, posted from
 * onResume, poll on the main looper: every 60 s for a refresh, every 2 s for a due program task
 * and every 1 s for the countdown. All of them route refresh requests into mMessageHandler, and
 * mEntryEditFlag ties their stopping and restarting to trips into the task editor screens.
 */
package com.aldaza.tech.midi.smart.plug86.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug86.entity.SmartPlug86;
import com.aldaza.tech.midi.smart.plug86.entity.SmartPlug86.TaskType;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * Screen for one 86 plug. The pollers and handlers are static, so they stay scheduled until
 * removed in onPause, onDestroy or myexit.
 */
public class ActivityPlug86 extends Activity implements View.OnClickListener {
	/**
	 * Set in updateUIInfo: AUTO whenever any task type is set, otherwise ON or OFF from isOn.
	 * openPlug and closePlug read it to skip a command that would not change anything.
	 */
	public enum Device_State {
		ON, OFF, AUTO
	};

	private static final int CTRL_REFRESH_BG_MSG = 1;
	private static final int UPDATE_CUTDOWN_TIME_MSG = 2;
	private static final int DINGSHI_QUERY_TIME = 2000;
	private static final int CUTDOWN_QUERY_TIME = 1000;
	/**
	 * 60 * 1000 = 60000 ms between background refreshes. initData copies it into mRefreshTime,
	 * which is the value the runnables read.
	 */
	private final int REFRESH_LONG_TIME = 60 * 1000; // 60s to refresh
	/**
	 * Static because the static runnables read it; initData is the only place it is assigned.
	 */
	private static int mRefreshTime;

	private TitleView mTitle;
	private int mId;
	private LoadingDialog mWaittingDialog;
	private boolean mEntryEditFlag = false;

	/**
	 * initData creates these with the default constructor, so they bind to the looper of the
	 * thread running onCreate. The static runnables dereference them and mPlug, so initData must
	 * run before any runnable is posted.
	 */
	private static Handler mDingshiQueryHandler;
	private static Handler mCutDownQueryHandler;
	private static Handler mRefreshHandler;
	private static Handler mRefreshMsgHandler;
	/**
	 * Receives what the static runnables send through mRefreshMsgHandler. CTRL_REFRESH_BG_MSG
	 * starts a query round with no wait dialog, while UPDATE_CUTDOWN_TIME_MSG only rewrites the
	 * countdown text from the local task state.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CTRL_REFRESH_BG_MSG: {
				refreshDevice(true);
				break;
			}
			case UPDATE_CUTDOWN_TIME_MSG: {
				mTaskInfoText.setText(mPlug.getDaojishiTaskTime());
				break;
			}
			default:
				break;
			}
		}
	};
	private Device_State mDeviceState;

	private ImageView mOpenBtn;
	private ImageView mLightView;
	private ImageView mTaskBtn;
	private ImageView mCloseBtn;
	private ImageView mIntervalBtn;
	private ImageView mCutdownBtn;
	private ImageView mProgramBtn;

	private TextView mTaskInfoText;

	/**
	 * Static because the static runnables read it. The list returns the same object it holds, so
	 * replies stored on it are seen by any screen that reads that list entry.
	 */
	private static SmartPlug86 mPlug;
	private boolean mFirstFlag;

	private CheckBox mShareDeviceCheck;

	private static SystemCenter mSystemCenter;

	/**
	 * Sends a background refresh and then reposts itself after mRefreshTime (60000 ms), so it
	 * keeps running until removeCallbacks is called.
	 */
	private static Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			MyRecord.RecordDebug("Background refresh thread", this);

			Message message = Message.obtain();
			message.what = CTRL_REFRESH_BG_MSG;
			mRefreshMsgHandler.sendMessage(message);

			mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
		}
	};

	// Polls for a program task that has become due and triggers a refresh
	private static Runnable mDingshiQueryRunnable = new Runnable() {

		@Override
		public void run() {
			if (mPlug.getmTaskType() == TaskType.PROGRAM_TASK) {
				if (mPlug.getmPlug86ProgramTask().haveTaskDoing()) {
					Message message = Message.obtain();
					message.what = CTRL_REFRESH_BG_MSG;
					mRefreshMsgHandler.sendMessage(message);

					// Removing before reposting restarts the 60 s timer from now. The periodic
					// refresh then does not follow soon after the one just sent, and no second
					// copy of the runnable stays queued.
					mRefreshHandler.removeCallbacks(mRefreshRunnable);
					mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);

					MyRecord.RecordError(
							"Program task is on time, do it.", this);
				}
			}

			// Reposts every time, so the 2000 ms poll continues even when no program task is set.
			mDingshiQueryHandler.postDelayed(mDingshiQueryRunnable,
					DINGSHI_QUERY_TIME);
		}
	};

	// Counts the cutdown task down each second; refreshes once it reaches zero
	private static Runnable mCutDownQueryRunnable = new Runnable() {

		@Override
		public void run() {
			if (mPlug.getmTaskType() == TaskType.CUTDOWN_TASK) {
				// While time remains, the local task gets tickTime(1) once per 1000 ms run and
				// only the text is redrawn, with no network call. Once getRetime() is zero, a full
				// refresh is requested on every run until the task type changes.
				if (mPlug.getmPlug86CutdownTask().getRetime() > 0) {
					mPlug.getmPlug86CutdownTask().tickTime(1);

					Message message = Message.obtain();
					message.what = UPDATE_CUTDOWN_TIME_MSG;
					mRefreshMsgHandler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = CTRL_REFRESH_BG_MSG;
					mRefreshMsgHandler.sendMessage(message);
				}
			}

			mCutDownQueryHandler.postDelayed(mCutDownQueryRunnable,
					CUTDOWN_QUERY_TIME);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_ctrl);
		initView();
		initData();
		run();
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.plug_ctrl_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				myexit();
			}
		});

		mLightView = (ImageView) findViewById(R.id.plug_ctrl_light);
		mTaskInfoText = (TextView) findViewById(R.id.plug_ctrl_time_text);
		mOpenBtn = (ImageView) findViewById(R.id.plug_ctrl_open_btn);
		mOpenBtn.setOnClickListener(this);
		mCloseBtn = (ImageView) findViewById(R.id.plug_ctrl_close_btn);
		mCloseBtn.setOnClickListener(this);
		mTaskBtn = (ImageView) findViewById(R.id.plug_ctrl_auto_btn);
		mTaskBtn.setOnClickListener(this);

		mIntervalBtn = (ImageView) findViewById(R.id.plug_ctrl_jiange_btn);
		mIntervalBtn.setOnClickListener(this);
		mCutdownBtn = (ImageView) findViewById(R.id.plug_ctrl_daojishi_btn);
		mCutdownBtn.setOnClickListener(this);
		mProgramBtn = (ImageView) findViewById(R.id.plug_ctrl_program_btn);
		mProgramBtn.setOnClickListener(this);
	}

	private void initData() {
		mSystemCenter = SystemCenter.getInstance();

		Bundle bundle = getIntent().getExtras();
		// mId is the index into ActivityDeviceType.mSmartDeviceList when "currentact" is 1, else
		// into FragmentDeviceList.mSmartDeviceList. Both are passed on under the same keys to the
		// task editors.
		mId = getIntent().getExtras().getInt(ActivityPlug86.class.getName());
		// The cast expects a SmartPlug86 at that index. Bundle.getInt returns 0 for an absent key,
		// so a missing "currentact" selects FragmentDeviceList and a missing index selects entry
		// 0.
		mPlug = (SmartPlug86) (bundle.getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
				: FragmentDeviceList.mSmartDeviceList).get(bundle.getInt(ActivityPlug86.class.getName()));
		// Makes the first onResume post the three pollers.
		mFirstFlag = true;

		mDingshiQueryHandler = new Handler();
		mCutDownQueryHandler = new Handler();

		mRefreshTime = REFRESH_LONG_TIME;
		mRefreshHandler = new Handler();
		// The static runnables reach the current activity's handler instance through this alias.
		mRefreshMsgHandler = mMessageHandler;

		mTitle.showTitleName(mPlug.getSmartdevice_name());

		mWaittingDialog = new LoadingDialog(this);
	}

	/**
	 * Sends the time-set, then the all-task and on/off queries, draws from what mPlug already
	 * holds, and then shows the wait dialog. The dialog is closed by the task or on/off callbacks.
	 */
	private void run() {
		setPlugTime();
		queryAllTask();
		queryOnOff();
		updateUIInfo();
		showWaitting();
	}

	private void setPlugTime() {
		// Every callback is empty, so the outcome of setting the time never shows on screen.
		mSystemCenter.setPlug86Time(mPlug, new NetCallBack() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] val) {
			}

			@Override
			public void onNetError() {
			}

			@Override
			public void onAckError(byte val) {
			}

		});
	}

	/**
	 * Only a successful reply has an effect: it stores the shared flags and redraws. Timeouts and
	 * errors do nothing.
	 */
	private void queryPlugShared() {
		mSystemCenter.queryPlug86Shared(mPlug, new NetCallBack() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] val) {
				mPlug.setmShared(val);
				updateUIInfo();
			}

			@Override
			public void onNetError() {
			}

			@Override
			public void onAckError(byte val) {
			}

		});
	}

	/**
	 * On success the reply sets the plug's task data and so getmTaskType. That decides which
	 * poller branch applies, which task text is shown, and which detail query refreshDevice makes.
	 */
	private void queryAllTask() {
		mSystemCenter.queryPlug86AllTask(mPlug, new NetCallBack() {

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onOk(byte[] val) {
				mPlug.setAllTask(val);
				updateUIInfo();
				closeWaitting();
			}

			@Override
			public void onNetError() {
				closeWaitting();
			}

			@Override
			public void onAckError(byte val) {
			}

		});
	}

	/**
	 * Used at startup, on every refresh round and on resume with an interval task. The reply sets
	 * the power state that drives the light and the ON/OFF choice in updateUIInfo.
	 */
	private void queryOnOff() {
		mSystemCenter.queryPlug86OnOff(mPlug, new NetCallBack() {

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onOk(byte[] val) {
				mPlug.setmPowerState(val);
				updateUIInfo();
				closeWaitting();
			}

			@Override
			public void onNetError() {
				closeWaitting();
			}

			@Override
			public void onAckError(byte val) {
			}

		});
	}

	private void showSharedState() {
	}

	/**
	 * Redraws everything from mPlug alone, so any callback can call it with no arguments. Example:
	 * power on with a cutdown task lights the lamp and sets AUTO. Open and close get their off
	 * images and the task button its on image, and the countdown text is shown with only the
	 * cutdown icon on.
	 */
	private void updateUIInfo() {
		if (mPlug.isOn()) {
			mLightView.setBackgroundResource(R.drawable.light_bg_on);
		} else
			mLightView.setBackgroundColor(Color.TRANSPARENT);

		if (mPlug.getmTaskType() != TaskType.NONE) {
			mDeviceState = Device_State.AUTO;
			mOpenBtn.setImageResource(R.drawable.circle_btn_open_off);
			mCloseBtn.setImageResource(R.drawable.circle_btn_close_off);
			mTaskBtn.setImageResource(R.drawable.circle_btn_task_on);
		} else {
			mTaskBtn.setImageResource(R.drawable.circle_btn_task_off);
			if (mPlug.isOn()) {
				mDeviceState = Device_State.ON;
				mOpenBtn.setImageResource(R.drawable.circle_btn_open_on);
				mCloseBtn.setImageResource(R.drawable.circle_btn_close_off);
			} else {
				mDeviceState = Device_State.OFF;
				mOpenBtn.setImageResource(R.drawable.circle_btn_open_off);
				mCloseBtn.setImageResource(R.drawable.circle_btn_close_on);
			}
		}

		switch (mPlug.getmTaskType()) {
		case CUTDOWN_TASK: {
			showAutoTask(true);
			mTaskInfoText.setText(mPlug.getDaojishiTaskTime());
			mCutdownBtn.setImageResource(R.drawable.task_cutdown_on);
			mIntervalBtn.setImageResource(R.drawable.task_interval_off);
			mProgramBtn.setImageResource(R.drawable.task_program_off);
			break;
		}
		case PROGRAM_TASK: {
			showAutoTask(true);
			mTaskInfoText.setText(mPlug.getDingshiTaskInfo());
			mCutdownBtn.setImageResource(R.drawable.task_cutdown_off);
			mIntervalBtn.setImageResource(R.drawable.task_interval_off);
			mProgramBtn.setImageResource(R.drawable.task_program_on);
			break;
		}
		case INTERVALL_TASK: {
			showAutoTask(true);
			mTaskInfoText.setText(mPlug.getCycleTaskInfo());
			mCutdownBtn.setImageResource(R.drawable.task_cutdown_off);
			mIntervalBtn.setImageResource(R.drawable.task_interval_on);
			mProgramBtn.setImageResource(R.drawable.task_program_off);
			break;
		}
		// With no task the three task buttons are hidden with INVISIBLE, not GONE, so they keep
		// their layout space.
		case NONE:
			mTaskInfoText.setText("");
			showAutoTask(false);
			mCutdownBtn.setImageResource(R.drawable.task_cutdown_off);
			mIntervalBtn.setImageResource(R.drawable.task_interval_off);
			mProgramBtn.setImageResource(R.drawable.task_program_off);
			break;
		default:
			break;
		}

		showSharedState();
	}

	private void showAutoTask(boolean res) {
		if (res) {
			mCutdownBtn.setVisibility(View.VISIBLE);
			mIntervalBtn.setVisibility(View.VISIBLE);
			mProgramBtn.setVisibility(View.VISIBLE);
		} else {
			mCutdownBtn.setVisibility(View.INVISIBLE);
			mIntervalBtn.setVisibility(View.INVISIBLE);
			mProgramBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		VibrateUtil.vSimple(this, 60);
		switch (v.getId()) {
		case R.id.plug_ctrl_open_btn: {
			openPlug();
			break;
		}
		// Only reveals the three task buttons and sends no command. The next updateUIInfo with no
		// task hides them again.
		case R.id.plug_ctrl_auto_btn: {
			showAutoTask(true);
			break;
		}
		case R.id.plug_ctrl_close_btn: {
			closePlug();
			break;
		}
		case R.id.plug_ctrl_jiange_btn:
			switchToIntervalUI();
			break;
		case R.id.plug_ctrl_daojishi_btn:
			switchToCutdownUI();
			break;
		case R.id.plug_ctrl_program_btn:
			switchToProgramUI();
			break;

		default:
			break;
		}
	}

	private void setShared() {
	}

	private void openPlug() {
		// The command is sent in OFF and in AUTO and skipped only when already ON. The reply bytes
		// become the new power state, so the UI shows what the plug reports.
		if (mDeviceState != Device_State.ON) {
			showWaitting();
			mSystemCenter.openPlug86(mPlug, new NetCallBack() {

				@Override
				public void onTimeout() {
					// closeWaitting checks isShowing, so networkUnreachable closing the dialog a
					// second time has no effect.
					closeWaitting();
					networkUnreachable();
				}

				@Override
				public void onOk(byte[] val) {
					mPlug.setmPowerState(val);
					updateUIInfo();
					closeWaitting();
				}

				@Override
				public void onNetError() {
					closeWaitting();
					networkError();
				}

				@Override
				public void onAckError(byte val) {
					// networkError also closes the dialog and redraws, so the buttons go back to
					// the last known state.
					networkError();
				}

			});
		}
	}

	private void closePlug() {
		// Works like openPlug with the opposite check: the command is skipped only when already
		// OFF.
		if (mDeviceState != Device_State.OFF) {
			showWaitting();
			mSystemCenter.closePlug86(mPlug, new NetCallBack() {

				@Override
				public void onTimeout() {
					closeWaitting();
					networkUnreachable();
				}

				@Override
				public void onOk(byte[] val) {
					mPlug.setmPowerState(val);
					updateUIInfo();
					closeWaitting();
				}

				@Override
				public void onNetError() {
					closeWaitting();
					networkError();
				}

				@Override
				public void onAckError(byte val) {
					networkError();
				}

			});
		}
	}

	private void enableNoneTask() {
		mPlug.setmTaskType(TaskType.NONE);
	}

	private void switchToCutdownUI() {
		// Marks the trip to an editor so that onPause stops the pollers and the next onResume
		// posts them again.
		mEntryEditFlag = true;

		Intent mainIntent = new Intent(ActivityPlug86.this,
				ActivityPlug86CutdownTask.class);
		Bundle bundle = new Bundle();
		// The editor gets the same index and list selector, so it resolves the same SmartPlug86
		// instance from the same list.
		bundle.putInt(ActivityPlug86.class.getName(), mId);
		bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}

	private void switchToProgramUI() {
		mEntryEditFlag = true;

		Intent mainIntent = new Intent(ActivityPlug86.this,
				ActivityPlug86ProgramTask.class);
		Bundle bundle = new Bundle();
		bundle.putInt(ActivityPlug86.class.getName(), mId);
		bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}

	private void switchToIntervalUI() {
		mEntryEditFlag = true;

		Intent mainIntent = new Intent(ActivityPlug86.this,
				ActivityPlug86IntevalTask.class);
		Bundle bundle = new Bundle();
		bundle.putInt(ActivityPlug86.class.getName(), mId);
		bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}

	/**
	 * Queries the shared flags and the power state, plus the one detail query for the task kind
	 * set now. With bg true no dialog is shown; with bg false it is shown after the requests go
	 * out.
	 */
	private void refreshDevice(boolean bg) {
		queryPlugShared();
		queryOnOff();
		switch (mPlug.getmTaskType()) {
		case CUTDOWN_TASK: {
			queryDaojishi();
			break;
		}
		case PROGRAM_TASK: {
			queryDingshi();
			break;
		}
		case INTERVALL_TASK: {
			queryCycle();
			break;
		}
		default:
			break;
		}
		
		if(!bg){
			showWaitting();
		}
	}

	private void queryDaojishi() {
		mSystemCenter.queryPlug86Daojishi(mPlug, new NetCallBack() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] val) {
				// Replaces the local countdown that mCutDownQueryRunnable ticks between reads from
				// the plug.
				mPlug.getmPlug86CutdownTask().setCutdown_Ver2(val);
				updateUIInfo();
			}

			@Override
			public void onNetError() {
			}

			@Override
			public void onAckError(byte val) {
			}

		});
	}

	private void queryDingshi() {
		mSystemCenter.queryPlug86Dingshi(mPlug, new NetCallBack() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] val) {
				// Stores the program task data that mDingshiQueryRunnable checks through
				// haveTaskDoing every 2000 ms.
				mPlug.getmPlug86ProgramTask().setPlug86ProgramTask(val);
				updateUIInfo();
			}

			@Override
			public void onNetError() {
			}

			@Override
			public void onAckError(byte val) {
			}

		});
	}

	private void queryCycle() {
		mSystemCenter.queryPlug86Cycle(mPlug, new NetCallBack() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] val) {
				mPlug.getmPlug86IntervalTask().setCycle(val);
				updateUIInfo();
			}

			@Override
			public void onNetError() {
			}

			@Override
			public void onAckError(byte val) {
			}

		});
	}

	private void setSharedAck() {
	}

	/**
	 * Closes the dialog, shows the not-connected notice and redraws from the plug's last stored
	 * state.
	 */
	private void networkError() {
		closeWaitting();
		ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.net_not_connect));
		updateUIInfo();
	}

	/**
	 * Unlike networkError, this logs the error and does not redraw the UI.
	 */
	private void networkUnreachable() {
		MyRecord.RecordError("Recv net error ack msg.", this);
		closeWaitting();
		ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.net_very_slow));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 实体返回键
			VibrateUtil.vSimple(this, 60);
			myexit();
			break;
		default:
			break;
		}
		// Only back is consumed here; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pollers are posted only on the first resume and on a return from an editor. After an
		// ordinary pause they were never removed, and posting again would queue a second copy of
		// each self-reposting runnable and double its rate.
		if (mFirstFlag) {
			mFirstFlag = false;
			mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
			mDingshiQueryHandler.post(mDingshiQueryRunnable);
			mCutDownQueryHandler.post(mCutDownQueryRunnable);
		} else {
			if (mEntryEditFlag) {
				mEntryEditFlag = false;
				mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
				mDingshiQueryHandler.post(mDingshiQueryRunnable);
				mCutDownQueryHandler.post(mCutDownQueryRunnable);
			}
		}
		
		// An interval task triggers an on/off read under the wait dialog, and a cutdown task
		// triggers a remaining-time read. A program task triggers neither here and relies on its 2
		// s poller.
		if(mPlug.getmTaskType()!=TaskType.NONE){	
			if(mPlug.getmTaskType() == TaskType.INTERVALL_TASK){
				showWaitting();
				queryOnOff();
			}
			
			if(mPlug.getmTaskType() == TaskType.CUTDOWN_TASK){
				queryDaojishi();
			}
		}

		updateUIInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pollers are stopped here only when leaving for an editor. Other pauses leave them
		// running until onDestroy or myexit removes them.
		if (mEntryEditFlag) {
			mRefreshHandler.removeCallbacks(mRefreshRunnable);
			mDingshiQueryHandler.removeCallbacks(mDingshiQueryRunnable);
			mCutDownQueryHandler.removeCallbacks(mCutDownQueryRunnable);
		}
	}

	@Override
	protected void onDestroy() {
		// Needed because the static runnables repost themselves. Without removal they keep running
		// and keep sending through mRefreshMsgHandler to this destroyed activity's handler.
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
		mDingshiQueryHandler.removeCallbacks(mDingshiQueryRunnable);
		mCutDownQueryHandler.removeCallbacks(mCutDownQueryRunnable);
		super.onDestroy();
	}

	/**
	 * Used by both the title back button and the hardware back key. It stops all three pollers
	 * before finish.
	 */
	private void myexit() {
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
		mDingshiQueryHandler.removeCallbacks(mDingshiQueryRunnable);
		mCutDownQueryHandler.removeCallbacks(mCutDownQueryRunnable);
		finish();
	}

	/**
	 * The isShowing check means several requests calling this show the dialog only once.
	 */
	private void showWaitting() {
		if (mWaittingDialog != null) {
			if (!mWaittingDialog.isShowing())
				mWaittingDialog.show();
		}
	}

	private void closeWaitting() {
		if (mWaittingDialog != null) {
			if (mWaittingDialog.isShowing())
				mWaittingDialog.dismiss();
		}
	}
}
