/*
 * Shows and switches the functions of one SmartO2 device picked from a shared device list, by
 * index and list source passed in the launching intent. onCreate builds the views, resolves the
 * device and shows a waiting dialog until the first parameter query answers; from then on a
 * repeating runnable asks the mMessageHandler for a quiet background query once a second while the
 * screen is resumed. Each button click sends one command through SystemCenter; on success the
 * device's cached flag is updated and showParams redraws every view from the cached SmartO2 state.
 * The next query then overwrites the cache with the device's reported parameters.
 */
package com.aldaza.tech.midi.smart.o2.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.PopupO2TimerSelectView;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.text.DecimalFormat;

/**
 * 负氧离子控制界面
 * 
 */
public class ActivityO2Control extends Activity implements View.OnClickListener {

	/**
	 * The only message code handled by mMessageHandler; it marks a background refresh tick.
	 */
	private static final int BG_REFRESH_MSG = 1;

	/** 各个参数 */
	private TextView mAllValueTv;
	private TextView mXueyangValueTv;
	private TextView mXinlvValueTv;
	private ImageView mWuhuaIv;
	private ImageView mFuliziIv;
	private ImageView mMakeO2Iv;
	private ImageView mOpenCloseIv;
	private TextView mTimerTimeTv;

	/** 定时器 */
	private PopupWindow mSetTimerWindow;
	private PopupO2TimerSelectView mTimerView;

	private SystemCenter mSystemCenter;
	private SmartO2 mO2;

	private TitleView mTitle;
	private LoadingDialog mWaittingDialog;
	private LinearLayout mHistoryLl;
	private LinearLayout mTimerLl;

	/** 后台刷新 */
	private static int mRefreshTime = 1000;
	/**
	 * Static, so the static runnable can reach it; it is created anew in each initData, so the
	 * latest instance's handler wins.
	 */
	private static Handler mRefreshHandler;
	/**
	 * Points at this instance's mMessageHandler once initData runs; the runnable sends its tick
	 * here rather than querying directly.
	 */
	private static Handler mRefreshMsgHandler;

	/**
	 * Turns each refresh tick into a background query, so network timeouts and errors during
	 * polling show no notice.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BG_REFRESH_MSG:
				requestData(true);
				break;
			}
		}
	};

	/**
	 * Sends one tick and then reposts itself after mRefreshTime ms, so polling goes on until
	 * removeCallbacks in onPause or myexit stops it; it uses whichever handlers initData last set.
	 */
	private static Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			Message message = Message.obtain();
			message.what = BG_REFRESH_MSG;
			mRefreshMsgHandler.sendMessage(message);
			mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
		}
	};

	/**
	 * Index of the device in the shared list; reused when opening the history screen.
	 */
	private int mPos;

	/**
	 * Order matters: initData needs mTitle from initView, and run needs mO2 and the dialog from
	 * initData.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o2_control);
		initView();
		initData();
		run();
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.o2_title);
		mTitle.setbackgroundColor(this.getResources().getColor(
				R.color.pm25_level2));
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				myexit();
			}
		});
		mTitle.hiddenRightButton();

		mAllValueTv = (TextView) findViewById(R.id.o2_all_tv);
		mXueyangValueTv = (TextView) findViewById(R.id.o2_xueyang_tv);
		mXinlvValueTv = (TextView) findViewById(R.id.o2_xinlv_tv);

		mMakeO2Iv = (ImageView) findViewById(R.id.o2_make_o2_tv);
		mMakeO2Iv.setOnClickListener(this);

		mWuhuaIv = (ImageView) findViewById(R.id.o2_wuhua_tv);
		mWuhuaIv.setOnClickListener(this);

		mFuliziIv = (ImageView) findViewById(R.id.o2_fulizi_tv);
		mFuliziIv.setOnClickListener(this);

		mHistoryLl = (LinearLayout) findViewById(R.id.o2_history_ll);
		mHistoryLl.setOnClickListener(this);

		mTimerLl = (LinearLayout) findViewById(R.id.o2_timer_ll);
		mTimerLl.setOnClickListener(this);

		mOpenCloseIv = (ImageView) findViewById(R.id.o2_open_close_iv);
		mOpenCloseIv.setOnClickListener(this);

		mTimerTimeTv = (TextView) findViewById(R.id.o2_timer_time_tv);
	}

	private void initData() {
		mSystemCenter = SystemCenter.getInstance();
		// The list index arrives under this class's name as key, in the list that "currentact" names
		// (1 the device class screen, else the devices tab). The entry there must be a SmartO2, or
		// the cast fails.
		mPos = getIntent().getExtras().getInt(
				ActivityO2Control.class.getName());
		mO2 = (SmartO2) (getIntent().getExtras().getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
				: FragmentDeviceList.mSmartDeviceList).get(mPos);
		mTitle.showTitleName(mO2.getSmartdevice_name());

		mWaittingDialog = new LoadingDialog(this);

		// Must be set before onResume posts the runnable, which onCreate's ordering guarantees.
		mRefreshHandler = new Handler();
		mRefreshMsgHandler = mMessageHandler;
	}

	/**
	 * The first query is a foreground one, so failures show a notice and close the dialog.
	 */
	private void run() {
		showWaitting();
		requestData(false);
	}

	/**
	 * 发送请求，得到所有信息,并显示
	 * 
	 * @param bg
	 *            :是否是后台
	 */
	private void requestData(boolean bg) {

		// With bg true, timeout and net error are silent; onOk always stores the raw reply into
		// the device and redraws.
		mSystemCenter.queryO2AllParams(mO2, new NetCallBack() {

			@Override
			public void onTimeout() {
				if (!bg) {
					networkUnreachable();
				}
			}

			@Override
			public void onOk(byte[] data) {
				mO2.setParams(data);
				closeWaitting();
				showParams();
			}

			@Override
			public void onNetError() {
				if (!bg) {
					networkError();
				}
			}

			@Override
			public void onAckError(byte errorCode) {
			}
		});

	}

	/**
	 * 显示各个参数
	 */
	private void showParams() {
		// Also closes the dialog when the redraw follows a toggle or background success.
		closeWaitting();
		/** 累计 */
		{
			String pattern = "000";
			DecimalFormat df = new DecimalFormat(pattern);
			// Integer division then three-digit padding: mAll 3725 gives 62, shown as "062";
			// values of 1000 or more keep all digits.
			int allTime = mO2.mO2Params.mAll / 60;
			mAllValueTv.setText("累计\n" + df.format(allTime));
			if (mO2.ismMakeO2() || mO2.ismWuhua()) {// 正在工作
				mAllValueTv.setBackgroundResource(R.drawable.circle_open);
			} else {
				mAllValueTv.setBackgroundResource(R.drawable.circle_close);
			}
		}
		/** 血氧 */
		if (mO2.mO2Params.mXueyang <= 0) {
			// Zero or negative readings show a dash; readings of 100 or more are capped at "99"
			// below.
			mXueyangValueTv.setText("——");
		} else if (mO2.mO2Params.mXueyang >= 100) {
			mXueyangValueTv.setText("99");
		} else {
			mXueyangValueTv.setText("" + mO2.mO2Params.mXueyang);
		}
		/** 心率 */
		if (mO2.mO2Params.mXinlv <= 0 || mO2.mO2Params.mXinlv >= 127) {
			// Readings outside 1..126 show a dash instead of a number.
			mXinlvValueTv.setText("——");
		} else {
			mXinlvValueTv.setText("" + mO2.mO2Params.mXinlv);
		}
		/** 定时时间 */
		if (!mO2.ismFulizi() && !mO2.ismMakeO2() && !mO2.ismWuhua()) {
			// With every function off the cached countdown is cleared, so the timer label falls
			// back to "定时".
			mO2.mO2Params.mTimerLongTime = 0;
		}
		// The countdown text shows only while some function is on and the remaining time is
		// positive.
		if (mO2.mO2Params.mTimerLongTime > 0
				&& (mO2.ismFulizi() || mO2.ismMakeO2() || mO2.ismWuhua())) {
			mTimerTimeTv.setText(MyTools
					.getCutDownTime(mO2.mO2Params.mTimerLongTime));
		} else {
			mTimerTimeTv.setText("定时");
		}

		/** 负离子状态 */
		if (mO2.ismFulizi()) {
			mFuliziIv.setImageResource(R.drawable.o2_fulizi_open);
		} else {
			mFuliziIv.setImageResource(R.drawable.o2_fulizi_close);
		}
		/** 雾化器状态 */
		if (mO2.ismWuhua()) {
			mWuhuaIv.setImageResource(R.drawable.o2_wuhua_open);
		} else {
			mWuhuaIv.setImageResource(R.drawable.o2_wuhua_close);
		}
		/** 制氧机状态 */
		if (mO2.ismMakeO2()) {
			mMakeO2Iv.setImageResource(R.drawable.o2_make_o2_open);
		} else {
			mMakeO2Iv.setImageResource(R.drawable.o2_make_o2_close);
		}
		/** 共享负离子状态 */
		if (mO2.ismShare()) {
			mOpenCloseIv.setImageResource(R.drawable.o2_share_open);
		} else {
			mOpenCloseIv.setImageResource(R.drawable.o2_share_close);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case sends one command; the outcome arrives later through a NetCallBack.
		switch (v.getId()) {
		case R.id.o2_make_o2_tv:
			// 制氧器状态
			makeO2();
			break;
		case R.id.o2_wuhua_tv:
			// 雾化器状态
			wuhua();
			break;
		case R.id.o2_fulizi_tv:
			// 负离子控制
			fulizi();
			break;
		case R.id.o2_history_ll:
			switchToHistory();
			break;
		case R.id.o2_open_close_iv:
			// 共享开启/关闭
			openCloseO2Share();
			break;
		case R.id.o2_timer_ll:
			// 设置时间
			showSetTimerWindow();
			break;
		default:
		}
	}

	/**
	 * 开启/关闭负离子
	 */
	private void fulizi() {
		// The command chosen is the opposite of the cached flag; the flag changes only when the
		// device answers OK, so a failed request leaves the display as it was.
		showWaitting();
		if (mO2.ismFulizi()) {// 关闭
			mSystemCenter.closeO2Fulizi(mO2, new NetCallBack() {

				@Override
				public void onTimeout() {
					networkUnreachable();
					closeWaitting();
				}

				@Override
				public void onOk(byte[] data) {
					// Updates the cache at once so the icon flips without waiting for the next
					// poll.
					mO2.setmFulizi(false);
					closeWaitting();
					showParams();
				}

				@Override
				public void onNetError() {
					networkError();
					closeWaitting();
				}

				@Override
				public void onAckError(byte errorCode) {
					closeWaitting();
					ShowNotice.showShortNotice(ActivityO2Control.this, "操作失败");
				}
			});
		} else {
			mSystemCenter.openO2Fulizi(mO2, new NetCallBack() {

				@Override
				public void onTimeout() {
					networkUnreachable();
					closeWaitting();
				}

				@Override
				public void onOk(byte[] data) {
					mO2.setmFulizi(true);
					closeWaitting();
					showParams();
				}

				@Override
				public void onNetError() {
					networkError();
					closeWaitting();
				}

				@Override
				public void onAckError(byte errorCode) {
				}
			});
		}
	}

	/**
	 * 开启/关闭制氧机
	 */
	private void makeO2() {
		// Same open/close pattern as fulizi, for the oxygen maker flag.
		showWaitting();
		if (mO2.ismMakeO2()) {// 关闭
			mSystemCenter.closeO2MakeO2(mO2, new NetCallBack() {

				@Override
				public void onTimeout() {
					networkUnreachable();
					closeWaitting();
				}

				@Override
				public void onOk(byte[] data) {
					mO2.setmMakeO2(false);
					closeWaitting();
					showParams();
				}

				@Override
				public void onNetError() {
					networkError();
					closeWaitting();
				}

				@Override
				public void onAckError(byte errorCode) {
				}
			});
		} else {
			mSystemCenter.openO2MakeO2(mO2, new NetCallBack() {

				@Override
				public void onTimeout() {
					networkUnreachable();
					closeWaitting();
				}

				@Override
				public void onOk(byte[] data) {
					mO2.setmMakeO2(true);
					closeWaitting();
					showParams();
				}

				@Override
				public void onNetError() {
					networkError();
					closeWaitting();
				}

				@Override
				public void onAckError(byte errorCode) {
				}
			});
		}
	}

	/**
	 * 开启关闭雾化器
	 */
	private void wuhua() {
		// Same open/close pattern; the close branch runs when the cached flag says the atomizer is
		// on.
		showWaitting();
		if (mO2.ismWuhua()) {// 雾化器开启
			mSystemCenter.closeO2Wuhua(mO2, new NetCallBack() {

				@Override
				public void onTimeout() {
					networkUnreachable();
					closeWaitting();
				}

				@Override
				public void onOk(byte[] data) {
					mO2.setmWuhua(false);
					closeWaitting();
					showParams();
				}

				@Override
				public void onNetError() {
					networkError();
					closeWaitting();
				}

				@Override
				public void onAckError(byte errorCode) {
				}
			});
		} else {// 雾化器关闭
			mSystemCenter.openO2Wuhua(mO2, new NetCallBack() {

				@Override
				public void onTimeout() {
					networkUnreachable();
					closeWaitting();
				}

				@Override
				public void onOk(byte[] data) {
					mO2.setmWuhua(true);
					closeWaitting();
					showParams();
				}

				@Override
				public void onNetError() {
					networkError();
					closeWaitting();
				}

				@Override
				public void onAckError(byte errorCode) {
				}
			});
		}
	}

	/**
	 * 转向历史界面
	 */
	private void switchToHistory() {
		// The index is passed under the history class's name and the list source is forwarded, so
		// the history screen resolves the same device; this screen then finishes, and its onPause
		// stops the polling.
		Intent mainIntent = new Intent(ActivityO2Control.this,
				ActivityO2History.class);
		Bundle bundle = new Bundle();
		bundle.putInt(ActivityO2History.class.getName(), mPos);
		bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
		ActivityO2Control.this.finish();
	}

	/**
	 * 设置定时器弹窗
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(11)
	private void showSetTimerWindow() {
		// A timer is refused unless at least one of the three functions is on.
		if (!mO2.ismFulizi() && !mO2.ismWuhua() && !mO2.ismMakeO2()) {
			ShowNotice.showShortNotice(this, "无功能开启");
			return;
		}
		// The picker starts at the device's current timer value; its chosen hour is read again in
		// onSure and onOk.
		mTimerView = new PopupO2TimerSelectView(this, mO2.getmTimerTime(),
				new IDialogSimpleInterface() {

					@Override
					public void onSure() {
						mSetTimerWindow.dismiss();
						showWaitting();

						// The hour is sent as a single byte after the cast at the end of this
						// call.
						mSystemCenter.setO2Timer(mO2, new NetCallBack() {

							@Override
							public void onTimeout() {
								networkUnreachable();
								closeWaitting();
							}

							@Override
							public void onOk(byte[] data) {
								// No redraw here; the countdown label changes on the next
								// background poll.
								mO2.setmTimer(mTimerView.getHour());
								closeWaitting();
							}

							@Override
							public void onNetError() {
								networkError();
								closeWaitting();
							}

							@Override
							public void onAckError(byte errorCode) {
								closeWaitting();
								ShowNotice.showShortNotice(ActivityO2Control.this, "设置失败");
							}
						}, (byte) mTimerView.getHour());
					}

					@Override
					public void onCancel() {
						mSetTimerWindow.dismiss();
					}
				});

		// Focusable with outside touches, so tapping outside dismisses it; it is anchored to the
		// bottom centre of the root layout.
		mSetTimerWindow = new PopupWindow(mTimerView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mSetTimerWindow.setFocusable(true);
		mSetTimerWindow.setOutsideTouchable(true);
		mSetTimerWindow.setTouchable(true);
		mSetTimerWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_task_input));
		mSetTimerWindow.setAnimationStyle(R.style.popupAnimation);
		mSetTimerWindow.showAtLocation(
				(View) findViewById(R.id.activity_o2_main_ll), Gravity.CENTER
						| Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Holds the share state being requested, the negation of the cached one, read back in onOk.
	 */
	boolean value;

	/**
	 * 开启/关闭共享负氧离子
	 */
	private void openCloseO2Share() {
		showWaitting();
		// value is set before the call because it is both sent and stored on success.
		if (mO2.ismShare()) {
			value = false;
		} else {
			value = true;
		}
		mSystemCenter.setO2Share(mO2, new NetCallBack() {

			@Override
			public void onTimeout() {
				networkUnreachable();
				closeWaitting();
			}

			@Override
			public void onOk(byte[] data) {
				mO2.setmShare(value);
				closeWaitting();
				showParams();
			}

			@Override
			public void onNetError() {
				networkError();
				closeWaitting();
			}

			@Override
			public void onAckError(byte errorCode) {
			}
		}, value);
	}

	/**
	 * 网络不通
	 */
	private void networkUnreachable() {
		// Closes the dialog itself, so the callers' extra closeWaitting does nothing further.
		closeWaitting();
		ShowNotice.showShortNotice(ActivityO2Control.this,
				MyTools.getString(this, R.string.net_very_slow));
	}

	/**
	 * 网络出错
	 */
	private void networkError() {
		closeWaitting();
		ShowNotice.showShortNotice(ActivityO2Control.this,
				MyTools.getString(this, R.string.net_not_connect));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open timer popup; only a second Back vibrates and leaves.
			if (mSetTimerWindow != null && mSetTimerWindow.isShowing()) {
				mSetTimerWindow.dismiss();
			} else {
				VibrateUtil.vSimple(this, 60);
				myexit();
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back returns true, so it never reaches the default handling. Back never calls the
		// default finish; myexit does the finishing.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts polling one interval after the screen returns to the foreground.
		mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is hidden, so no queries run in the background.
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
	}

	/**
	 * 退出
	 */
	private void myexit() {
		// Removes pending ticks before finishing; onPause would remove them too.
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
		this.finish();
	}

	private void showWaitting() {
		// Both guards keep repeated calls harmless: show only when hidden, dismiss only when
		// showing.
		if (mWaittingDialog != null && !mWaittingDialog.isShowing())
			mWaittingDialog.show();
	}

	private void closeWaitting() {
		if (mWaittingDialog != null && mWaittingDialog.isShowing())
			mWaittingDialog.dismiss();
	}
}
