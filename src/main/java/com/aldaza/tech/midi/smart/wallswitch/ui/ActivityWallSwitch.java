/*
 * Shows and controls up to three channels of one smart wall switch. The device object is picked
 * from a static list by the "type" and "pos" intent extras, and its on/off and task state are
 * fetched through SystemCenter. Each visible channel gets an on/off image, a task badge and task
 * text, and taps send open/close commands or open the edit and function screens. Three runnables
 * on static handlers repost themselves to drive periodic work: a 60 s refresh, a 2 s program-task
 * check and a 1 s countdown tick. They post messages to mMessageHandler, which runs refreshDevice
 * or updateUIInfo; onResume starts them, and onPause and myexit stop them.
 */
package com.aldaza.tech.midi.smart.wallswitch.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class ActivityWallSwitch extends Activity implements View.OnClickListener {
	/**
	 * mDeviceState is never assigned in this class, so it stays null and neither the ON guard in
	 * openPlug nor the OFF guard in closePlug blocks a command.
	 */
	public enum Device_State {
		ON, OFF, AUTO
	};

	/**
	 * Period of the program-task check in milliseconds; mDingshiQueryRunnable reposts itself with
	 * this delay.
	 */
	private static final int DINGSHI_QUERY_TIME = 2000;
	/**
	 * Period of the countdown runnable; each run lowers every running countdown by one unit, so
	 * one unit passes per period.
	 */
	private static final int CUTDOWN_QUERY_TIME = 1000;
	/**
	 * Delay between background full task refreshes; a program task that is due restarts this wait
	 * from zero.
	 */
	private final int REFRESH_LONG_TIME = 60000;

	/**
	 * Message codes understood by mMessageHandler: 1 asks for a full task query, 2 only redraws
	 * from cached state.
	 */
	private static final int CTRL_REFRESH_BG_MSG = 1;
	private static final int UPDATE_CUTDOWN_TIME_MSG = 2;

	/**
	 * The handlers and device fields are static because the static runnables read them; each
	 * onCreate replaces them through initData.
	 */
	private static Handler mDingshiQueryHandler;
	private static Handler mCutDownQueryHandler;
	private Device_State mDeviceState;
	private boolean mFirstFlag;
	private static Handler mRefreshHandler;
	private static Handler mRefreshMsgHandler;
	private static int mRefreshTime;
	private TitleView mTitle;
	private Button mAllopen;
	private Button mAllclose;
	private ImageView[] mOpenBtn;
	private Button[] mStatusBtn;
	private TextView[] mPlugTextView;
	private TextView[] mNameView;
	private boolean mEntryEditFlag;
	private static SystemCenter mSystemCenter;
	/**
	 * Holds the same object taken from the source list, so the parsed state and tick changes made
	 * here are seen by that list's other users.
	 */
	private static SmartWallSwitch mWallSwitch;
	private LoadingDialog mWaittingDialog;
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CTRL_REFRESH_BG_MSG:
				refreshDevice(true);

				break;
			case UPDATE_CUTDOWN_TIME_MSG:
				updateUIInfo();
				break;
			default:
				break;
			}

		};
	};
	// 后台查询等
	private static Runnable mRefreshRunnable = new Runnable() {
		// Sends one refresh request and reposts itself, so it repeats every mRefreshTime until
		// removeCallbacks drops the pending post.
		public void run() {
			MyRecord.RecordDebug("Background refresh thread", this);
			// 发送消息开始refresh view
			Message message = Message.obtain();
			message.what = CTRL_REFRESH_BG_MSG;
			mRefreshMsgHandler.sendMessage(message);

			// 延时相应的毫米后启动下次后台刷新的线程
			mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
		}
	};

	private static Runnable mDingshiQueryRunnable = new Runnable() {
		public void run() {

			// Checks every channel whose task is a program task; if several channels have a task
			// doing, each sends a refresh message in the same pass.
			for (int i = 0; i < mWallSwitch.getmNum(); i++) {
				if (mWallSwitch.getmTaskType(i) == SmartWallSwitch.TaskType.PROGRAM_TASK) {
					if (mWallSwitch.getmWallSwitchProgramTask(i)
							.haveTaskDoing()) {
						// 发送消息开始refresh view
						Message message = Message.obtain();
						message.what = CTRL_REFRESH_BG_MSG;
						mRefreshMsgHandler.sendMessage(message);

						// 延时相应的毫米后启动下次后台刷新的线程
						mRefreshHandler.removeCallbacks(mRefreshRunnable);
						mRefreshHandler.postDelayed(mRefreshRunnable,
								mRefreshTime);
						MyRecord.RecordError(
								"Program task is on time, do it.", this);

					}
				}

			}
			// 延时一定时间后启动查询定时任务
			mDingshiQueryHandler.postDelayed(mDingshiQueryRunnable,
					DINGSHI_QUERY_TIME);
		};
	};

	private static Runnable mCutDownQueryRunnable = new Runnable() {
		public void run() {
			// For each countdown channel, a remaining time above zero is ticked and redrawn; at
			// zero a full query is asked for instead. Example: with retime 3, three runs tick it
			// to 0, and from the fourth run on a refresh is sent every second.
			for (int i = 0; i < mWallSwitch.getmNum(); i++) {
				if (mWallSwitch.getmTaskType(i) == SmartWallSwitch.TaskType.CUTDOWN_TASK) {
					if (mWallSwitch.getmWallSwitchCutdownTask(i).getRetime() > 0) {
						// 倒计时开始递减
						mWallSwitch.getmWallSwitchCutdownTask(i).tickTime(1);

						// 发消息开始更新时间
						Message message = Message.obtain();
						message.what = UPDATE_CUTDOWN_TIME_MSG;
						mRefreshMsgHandler.sendMessage(message);

					} else {
						Message message = Message.obtain();
						message.what = CTRL_REFRESH_BG_MSG;
						mRefreshMsgHandler.sendMessage(message);

					}

				}

			}
			// 延时一定时间后启动查询倒计时任务
			mCutDownQueryHandler.postDelayed(mCutDownQueryRunnable,
					CUTDOWN_QUERY_TIME);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first because initData writes the title through mTitle, and run needs
		// mWallSwitch that initData sets.
		setContentView(R.layout.activity_wallswitch_ctrl);
		initView();
		initData();
		run();

	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.wallswitch_ctrl_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				myexit();
			}});

		// The arrays hold exactly three entries, so openNum and any channel index used with them
		// must stay between 0 and 2.
		mOpenBtn = new ImageView[3];
		mStatusBtn = new Button[3];
		mPlugTextView = new TextView[3];
		mNameView = new TextView[3];
		mOpenBtn[0] = (ImageView) findViewById(R.id.wallswitch_plug1);
		mOpenBtn[1] = (ImageView) findViewById(R.id.wallswitch_plug2);
		mOpenBtn[2] = (ImageView) findViewById(R.id.wallswitch_plug3);
		mStatusBtn[0] = (Button) findViewById(R.id.wallswitch_plug1_status);
		mStatusBtn[1] = (Button) findViewById(R.id.wallswitch_plug2_status);
		mStatusBtn[2] = (Button) findViewById(R.id.wallswitch_plug3_status);
		mPlugTextView[0] = (TextView) findViewById(R.id.wallswitch_plug1_textview);
		mPlugTextView[1] = (TextView) findViewById(R.id.wallswitch_plug2_textview);
		mPlugTextView[2] = (TextView) findViewById(R.id.wallswitch_plug3_textview);
		mNameView[0] = (TextView) findViewById(R.id.wallswitch_plug1_nameview);
		mNameView[1] = (TextView) findViewById(R.id.wallswitch_plug2_nameview);
		mNameView[2] = (TextView) findViewById(R.id.wallswitch_plug3_nameview);

		mAllopen = (Button) findViewById(R.id.wallswitch_allon);
		mAllclose = (Button) findViewById(R.id.wallswitch_alloff);
		for (int i = 0; i < 3; i++) {
			mOpenBtn[i].setOnClickListener(this);
			mStatusBtn[i].setOnClickListener(this);
			mPlugTextView[i].setOnClickListener(this);
			mNameView[i].setOnClickListener(this);
			// All channel views start hidden; updateUIInfo reveals only the first openNum
			// channels.
			mNameView[i].setVisibility(View.INVISIBLE);
			mOpenBtn[i].setVisibility(View.INVISIBLE);
			mStatusBtn[i].setVisibility(View.INVISIBLE);
			mPlugTextView[i].setVisibility(View.INVISIBLE);
		}
		mAllopen.setOnClickListener(this);
		mAllclose.setOnClickListener(this);
	}

	private void initData() {

		mSystemCenter = SystemCenter.getInstance();
		// type 0 takes WallSwitchActivity.wallSwitch, 1 the scene list, 2 the motion list, and any
		// other value the node list. The lists are indexed by "pos", which defaults to 0; for
		// example type 2 with pos 4 takes MotionControlFragment.list.get(4).
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			mWallSwitch = WallSwitchActivity.wallSwitch;
		} else if (type == 1) {
			mWallSwitch = SceneControlFragment.list.get(getIntent()
					.getIntExtra("pos", 0));
		} else if (type == 2) {
			mWallSwitch = MotionControlFragment.list.get(getIntent()
					.getIntExtra("pos", 0));
		} else {
			mWallSwitch = NodeFragment.list.get(getIntent()
					.getIntExtra("pos", 0));
		}
		// Both onResume branches schedule the same runnables; the flag only decides whether
		// mEntryEditFlag is cleared.
		mFirstFlag = true;
		mDingshiQueryHandler = new Handler();
		mCutDownQueryHandler = new Handler();
		mRefreshTime = REFRESH_LONG_TIME;
		mRefreshHandler = new Handler();
		// Runnable messages go to this instance's handler, so CTRL_REFRESH_BG_MSG and
		// UPDATE_CUTDOWN_TIME_MSG lead to work; other what values fall to default.
		mRefreshMsgHandler = mMessageHandler;
		mTitle.showTitleName(mWallSwitch.getSmartdevice_name());

		mWaittingDialog = new LoadingDialog(this );
	}

	/**
	 * Queries the on/off state (channel count, channel bits) and the tasks.
	 */
	private void run() {
		// Both queries are sent back to back and each success calls updateUIInfo, so the screen
		// may be drawn twice in either order.
		queryOnOff();
		queryAllTask();
	}

	private void setPlugTime() {
		// Sends the device time; every outcome is ignored. No method in this class calls it.
		mSystemCenter.setWallSwitchTime(mWallSwitch, new NetCallBack() {

			@Override
			public void onTimeout() {

			}

			@Override
			public void onOk(byte[] data) {

			}

			@Override
			public void onNetError() {

			}

			@Override
			public void onAckError(byte ack) {

			}
		});
	}

	private void queryAllTask() {
		// Passes WallSwitchActivity.wallSwitch together with this device's MAC; only success
		// changes state, parsing the task bytes into mWallSwitch before redrawing.
		mSystemCenter.queryWallSwitchAllTask(
				WallSwitchActivity.wallSwitch, mWallSwitch
						.getSmartdevice_mac(), new NetCallBack() {

					@Override
					public void onTimeout() {

					}

					@Override
					public void onOk(byte[] data) {
						mWallSwitch.setAllTask(data);
						updateUIInfo();

					}

					@Override
					public void onNetError() {
					}

					@Override
					public void onAckError(byte ack) {
					}
				});

	}

	private void queryOnOff() {
		// Timeout and network error only close the dialog and leave the cached state. An ack error
		// leaves the dialog as it is.
		mSystemCenter.queryWallSwitchOnOff(mWallSwitch, new NetCallBack() {
			@Override
			public void onTimeout() {
				closeWaitting();

			}

			@Override
			public void onOk(byte[] data) {
				mWallSwitch.setmPowerState(data);

				updateUIInfo();
				closeWaitting();

			}

			@Override
			public void onNetError() {
				closeWaitting();

			}

			@Override
			public void onAckError(byte ack) {

			}
		});
	}

	private void updateUIInfo() {
		// Draws the first openNum channels from cached state and sends no network requests.
		boolean[] plugstatus = mWallSwitch.getPlugStatus();
		int num = mWallSwitch.openNum;
		String[] name = new String[3];
		String ip = mWallSwitch.getSmartdevice_ip();
		Log.e("devtag", ip);
		int i;
		for (i = 0; i < 3; i++)
			name[i] = "未命名";
		// 插座名称以":"分隔保存在ip字段里
		if (ip.length() > 3)
			name = ip.split(":");

		for (i = 0; i < num; i++) {
			if (i < name.length && name[i] != null) {
				mNameView[i].setText(name[i]);
			}

			if (mOpenBtn[i].getVisibility() != View.VISIBLE) {
				mOpenBtn[i].setVisibility(View.VISIBLE);
			}

			// Gray and the default label are set only when the button first becomes visible; later
			// calls keep whatever the task switch set.
			if (mStatusBtn[i].getVisibility() != View.VISIBLE) {
				mStatusBtn[i].setVisibility(View.VISIBLE);
				mStatusBtn[i].setBackgroundColor(Color.GRAY);
				mStatusBtn[i].setText("任务");
			}

			if (mPlugTextView[i].getVisibility() != View.VISIBLE) {
				mPlugTextView[i].setVisibility(View.VISIBLE);

			}

			if (mNameView[i].getVisibility() != View.VISIBLE) {
				mNameView[i].setVisibility(View.VISIBLE);
			}

			// plugstatus must have at least openNum entries, since it is read with the same index.
			if (plugstatus[i]) {
				mOpenBtn[i].setImageResource(R.drawable.wallswitch_ctrl_open_btn);
			} else {
				mOpenBtn[i].setImageResource(R.drawable.wallswitch_ctrl_close_btn);
			}

			// For a disabled task the badge turns gray and the text shows a large placeholder; an
			// enabled one turns green with smaller task text. NONE and any other type fall to
			// default and keep the badge's previous color and text.
			switch (mWallSwitch.getmTaskType(i)) {
			case PROGRAM_TASK:
				if (!mWallSwitch.getmWallSwitchProgramTask(i).ismEnabled()) {
					mStatusBtn[i].setBackgroundColor(Color.GRAY);
					mPlugTextView[i].setTextSize(60);
					mPlugTextView[i].setText("--:--");

				} else {
					mStatusBtn[i].setBackgroundColor(Color.GREEN);
					mStatusBtn[i].setText("定时");
					mPlugTextView[i].setTextSize(20);
					mPlugTextView[i].setText(mWallSwitch.getDingshiTaskInfo(i));

				}
				break;
			case CUTDOWN_TASK:
				if (!mWallSwitch.getmWallSwitchCutdownTask(i).ismEnable()) {
					mStatusBtn[i].setBackgroundColor(Color.GRAY);
					mPlugTextView[i].setTextSize(60);
					mPlugTextView[i].setText("--:--");

				} else {
					mStatusBtn[i].setBackgroundColor(Color.GREEN);
					if (mWallSwitch.getmWallSwitchCutdownTask(i).ismOpen()) {
						mStatusBtn[i].setText("预约开");
					} else {
						mStatusBtn[i].setText("预约关");
					}
					mPlugTextView[i].setTextSize(20);
					mPlugTextView[i]
							.setText(mWallSwitch.getDaojishiTaskTime(i));

				}
				break;
			case INTERVALL_TASK:
				if (!mWallSwitch.getmWallSwitchIntervalTask(i).ismEnabled()) {
					mStatusBtn[i].setBackgroundColor(Color.GRAY);
					mPlugTextView[i].setTextSize(60);
					mPlugTextView[i].setText("--:--");
				} else {
					mStatusBtn[i].setBackgroundColor(Color.GREEN);
					mStatusBtn[i].setText("循环");
					mPlugTextView[i].setTextSize(20);
					mPlugTextView[i].setText(mWallSwitch.getCycleTaskInfo(i));

				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The open/close choice uses the cached plug status, so a tap on a channel shown as on
		// sends close even if the device changed since the last query.
		boolean[] plugstatus = mWallSwitch.getPlugStatus();
		VibrateUtil.vSimple(this, 60);

		switch (v.getId()) {
		case R.id.wallswitch_plug1:
			if (plugstatus[0])
				closePlug(0);
			else
				openPlug(0);
			break;
		case R.id.wallswitch_plug1_nameview:
			switchToEditUI();
			break;
		case R.id.wallswitch_plug1_status:
			switchToFunUI(0);
			break;
		case R.id.wallswitch_plug1_textview:
			switchToFunUI(0);
			break;
		case R.id.wallswitch_plug2:
			if (plugstatus[1])
				closePlug(1);
			else
				openPlug(1);
			break;
		case R.id.wallswitch_plug2_nameview:
			switchToEditUI();
			break;
		case R.id.wallswitch_plug2_status:
			switchToFunUI(1);
			break;
		case R.id.wallswitch_plug2_textview:
			switchToFunUI(1);
			break;
		case R.id.wallswitch_plug3:
			if (plugstatus[2])
				closePlug(2);
			else
				openPlug(2);
			break;
		case R.id.wallswitch_plug3_nameview:
			switchToEditUI();
			break;
		case R.id.wallswitch_plug3_status:
			switchToFunUI(2);
			break;
		case R.id.wallswitch_plug3_textview:
			switchToFunUI(2);
			break;
		case R.id.wallswitch_allon:
			// Channel number 8 is passed for the all-on and all-off buttons, while single channels
			// use 0 to 2.
			openPlug(8);
			break;
		case R.id.wallswitch_alloff:
			closePlug(8);
			break;
		default:
			break;
		}

	}

	private void openPlug(int num) {
		if (mDeviceState != Device_State.ON) {
			// Task types are cleared locally before the command is sent, so the redraw after the
			// reply skips the task switch for every channel.
			showWaitting();
			enableNoneTask();
			mSystemCenter.openWallSwitch(mWallSwitch, num, new NetCallBack() {

				@Override
				public void onTimeout() {
					closeWaitting();
					networkUnreachable();

				}

				@Override
				public void onOk(byte[] data) {

					// The reply bytes replace the cached plug state before the redraw, so the
					// image reflects the device's answer.
					mWallSwitch.setmPlugState(data);
					updateUIInfo();
					closeWaitting();
				}

				@Override
				public void onNetError() {
					closeWaitting();
					networkError();

				}

				@Override
				public void onAckError(byte ack) {
					closeWaitting();
				}

			});

		}
	}

	private void closePlug(int num) {
		if (mDeviceState != Device_State.OFF) {
			// Same flow as openPlug; clearing tasks before or after showing the dialog makes no
			// difference to the result.
			enableNoneTask();
			showWaitting();
			mSystemCenter.closeWallSwitch(mWallSwitch, num, new NetCallBack() {

				@Override
				public void onTimeout() {
					closeWaitting();
					networkUnreachable();

				}

				@Override
				public void onOk(byte[] data) {
					mWallSwitch.setmPlugState(data);
					updateUIInfo();
					closeWaitting();
				}

				@Override
				public void onNetError() {
					closeWaitting();
					networkError();

				}

				@Override
				public void onAckError(byte ack) {
					closeWaitting();
				}
			});

		}
	}

	private void enableNoneTask() {
		// Only the local copy changes; the next queryAllTask replaces these types with the
		// device's.
		for (int i = 0; i < 3; i++)
			mWallSwitch.setmTaskType(SmartWallSwitch.TaskType.NONE, i);

	}

	/**
	 * Switches to the edit of the UI.
	 */
	private void switchToEditUI() {

		// 置标志为true，表示进入编辑界面
		mEntryEditFlag = true;

		// mEntryEditFlag is only written in this class: set here and cleared on a later resume.
		Intent mainIntent = new Intent(ActivityWallSwitch.this,
				WallSwitchEditNameActivity.class);

		// 把编辑名称的按键的pos传到下一个intent里
		Bundle bundle = new Bundle();
		// pos and type are passed on unchanged so the edit screen can pick the same device from
		// the same list; wallswitchnum carries the channel count.
		bundle.putInt("pos", getIntent().getIntExtra("pos", 0));
		bundle.putInt("type", getIntent().getIntExtra("type", 0));
		bundle.putInt("wallswitchnum", mWallSwitch.getmNum());
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);

	}

	/**
	 * Switches to the fun of the UI.
	 */
	private void switchToFunUI(int choose) {

		// 置标志为true，表示进入编辑界面
		mEntryEditFlag = true;

		Intent mainIntent = new Intent(ActivityWallSwitch.this,
				ActivityWallSwitchFun.class);

		// 把下标传到下一个intent里
		Bundle bundle = new Bundle();
		// Passes the device lookup keys, the chosen channel index and its cached on/off state for
		// that channel.
		bundle.putInt("pos", getIntent().getIntExtra("pos", 0));
		bundle.putInt("type", getIntent().getIntExtra("type", 0));
		bundle.putInt("wallswitchchoose", choose);
		bundle.putBoolean("currentstatus",
				mWallSwitch.getPlugStatus()[choose]);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);

	}

	/**
	 * Refresh the device.
	 * 
	 * @param bg
	 *            background flag
	 */
	private void refreshDevice(boolean bg) {

		// Only task data is queried here, not on/off state; every caller in this class passes
		// true, so no dialog is shown.
		queryAllTask();

		if (!bg) {
			showWaitting();
		}
	}

	/**
	 * Query the countdown time.
	 * 
	 * @param plugIndex
	 *            插座下标
	 */
	private void queryDaojishi(final int plugIndex) {
		final int choose = plugIndex;
		// Asks for one channel's countdown and parses the reply into that channel's countdown
		// task, then redraws; failures are ignored. No method in this class calls it.
		mSystemCenter.queryWallSwitchDaojishi(mWallSwitch, choose,
				new NetCallBack() {

					@Override
					public void onTimeout() {

					}

					@Override
					public void onOk(byte[] data) {
						
						mWallSwitch.getmWallSwitchCutdownTask(choose)
								.setCutdown_Ver2(data);

						updateUIInfo();

					}

					@Override
					public void onNetError() {

					}

					@Override
					public void onAckError(byte ack) {

					}
				});

	}

	/**
	 * Network error.
	 */
	private void networkError() {
		// Callers have already closed the dialog, and closeWaitting does nothing then. The redraw
		// puts the views back to the last cached plug state after the failed command.
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this,
				R.string.net_not_connect));
		updateUIInfo();

	}

	private void networkUnreachable() {
		// Used for timeouts; shows a slow-network notice but does not redraw, unlike networkError.
		MyRecord.RecordError("Recv net error ack msg.", this);

		closeWaitting();

		ShowNotice.showShortNotice(
				ActivityWallSwitch.this,
				MyTools.getString(
						ActivityWallSwitch.this,
						R.string.net_very_slow));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// BACK stops the timers and finishes, the same as the title's back button.
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this, 60);
			myexit();

			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes BACK; other keys go to the default handling.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh waits a full 60 s, while the task check and countdown start at once. onPause
		// removes all three, so each resume starts exactly one chain of each.
		if (mFirstFlag) {
			mFirstFlag = false;
			mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
			mDingshiQueryHandler.post(mDingshiQueryRunnable);
			mCutDownQueryHandler.post(mCutDownQueryRunnable);
		} else {
			mEntryEditFlag = false;
			// 启动后台线程
			mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
			mDingshiQueryHandler.post(mDingshiQueryRunnable);
			mCutDownQueryHandler.post(mCutDownQueryRunnable);
		}
		for (int i = 0; i < mWallSwitch.getmNum(); i++) {
			if (mWallSwitch.getmTaskType(i) != SmartWallSwitch.TaskType.NONE) {
				if (mWallSwitch.getmTaskType(i) == SmartWallSwitch.TaskType.INTERVALL_TASK) {
				}
				if (mWallSwitch.getmTaskType(i) == SmartWallSwitch.TaskType.CUTDOWN_TASK) {
				}
			}
		}

		// Redraws from the shared device object so changes made by the edit or function screens
		// show up on return.
		updateUIInfo();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 去掉任务
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
		mDingshiQueryHandler.removeCallbacks(mDingshiQueryRunnable);
		mCutDownQueryHandler.removeCallbacks(mCutDownQueryRunnable);
	}

	private void myexit(){
		// 去掉任务
				mRefreshHandler.removeCallbacks(mRefreshRunnable);
				mDingshiQueryHandler.removeCallbacks(mDingshiQueryRunnable);
				mCutDownQueryHandler.removeCallbacks(mCutDownQueryRunnable);
				finish();
	}
	/**
	 * Show Waitting.
	 */
	private void showWaitting() {
		// Checking isShowing makes repeated show or close calls harmless, for example
		// closeWaitting followed by networkUnreachable's own closeWaitting.
		if (mWaittingDialog != null && !mWaittingDialog.isShowing()) {
			mWaittingDialog.show();
		}
	}

	/**
	 * Close Waitting.
	 */
	private void closeWaitting() {
		if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
			mWaittingDialog.dismiss();
		}
	}
}
