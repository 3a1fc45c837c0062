/*
 * Hosts three fragments in a FragmentTabHost and starts app-wide services: push registration, an
 * update check, a location request and the SystemCenter connection. Location results reach
 * mMessagegHandler as a city name, which triggers a background weather query; its result is posted
 * back to the same handler and stored in AppContext. The Back key either hands control to the
 * device list while it is in edit mode or runs a double-press exit with a two-second window.
 * mTabHost, isExit and RegisterId are static, so static callers and the worker and timer threads
 * share them.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.AppContext;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.external.city.weather.CityFind;
import com.external.city.weather.WeatherForm;
import com.external.city.weather.WeatherQueryManage;
import com.external.city.weather.WeatherQueryManageImpl;
import com.external.locate.CustomLocationListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMain extends FragmentActivity {
	/**
	 * Static so that setCurrentTab can switch tabs without an instance; it is only usable after
	 * initView has run.
	 */
	private static FragmentTabHost mTabHost;

	private List<TabItemView> mTabItemsView;
	private String mTabTitles[];

	/**
	 * Set by the first Back press and cleared by the timer thread 2000 ms later.
	 */
	private static Boolean isExit = false; // 判断是否退出
	/**
	 * Its single background thread runs the tasks that clear isExit.
	 */
	private Timer timer = new Timer();

	public LocationClient mLocClient = null;
	public BDLocationListener mBDLocationListener;

	public static final int REFRESH_MSG = 8;
	public static final int BACK_SHOE_MSG = 9;
	/**
	 * Message code for a finished weather query, whose obj carries the WeatherForm.
	 */
	private final int GET_WETHER_MSG = 7777;

	@SuppressLint("HandlerLeak")
	public Handler mMessagegHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 8888 携带城市名
			if (msg.what == 8888) {
				queryWeather((String) msg.obj);
			} else if (msg.what == GET_WETHER_MSG) {
				saveWeather((WeatherForm) msg.obj);
			}
		}
	};

	/**
	 * getRegisterId sets it to an empty string so that its polling loop runs at least once.
	 */
	public static String RegisterId = null;

	public String getRid() {
		RegisterId = JPushInterface.getRegistrationID(this);

		return RegisterId;
	}

	/**
	 * A background thread polls the push library once a second until the id is non-empty. For
	 * example, if the id first comes back on the third poll, the loop ends after about three
	 * seconds.
	 */
	public void getRegisterId() {
		RegisterId = new String();

		new Thread(new Runnable() {// 获取注册id
			@Override
			public void run() {
				while (RegisterId.isEmpty()) {
					getRid();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					Log.d("appdebug", "jpush " + RegisterId);
				}

			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_layout);
		mTabTitles = getResources().getStringArray(R.array.main_tabs);
		initView();
		initData();

		// The push library is initialised before getRegisterId starts polling it.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		getRegisterId();

		// Passing false allows the update check on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 任意网络环境下都进行更新自动提示
		UmengUpdateAgent.update(getApplicationContext());

	}

	/**
	 * Each constant's ordinal is a tab index: F_ABOUT is 0 (FragmentHome), F_DEVICE is 1
	 * (FragmentDeviceList) and F_SETTING is 2 (FragmentSetting).
	 */
	enum FragmentType {
		F_ABOUT, F_DEVICE, F_SETTING
	}

	private final FragmentType DEFAULT_TAB = FragmentType.F_ABOUT;

	/**
	 * Indexed by tab position, so these arrays must stay aligned with fragmentArray and the
	 * main_tabs strings.
	 */
	private static int[] mTabIconsUnselected = { R.drawable.menu_home_unselected,
			R.drawable.menu_device_unselected, R.drawable.menu_setting_unselected };

	private static int[] mTabIconsSelected = { R.drawable.menu_home_selected,
			R.drawable.menu_device_selected, R.drawable.menu_setting_selected };

	private Class fragmentArray[] = { FragmentHome.class,
			FragmentDeviceList.class, FragmentSetting.class };

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// The count comes from fragmentArray, so mTabTitles and both icon arrays need at least
		// that many entries.
		int count = fragmentArray.length;

		mTabItemsView = new ArrayList<TabItemView>();
		for (int i = 0; i < count; i++) {
			// Each tab's title also serves as its tag.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabTitles[i]);
			TabItemView tabItemsView = new TabItemView(this, i);
			mTabItemsView.add(tabItemsView);
			tabSpec.setIndicator(tabItemsView);
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

		// On every tab change, only the current tab's indicator is marked selected and all others
		// are cleared.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				int pos = mTabHost.getCurrentTab();
				for (int i = 0; i < mTabItemsView.size(); i++) {
					if (i == pos) {
						mTabItemsView.get(i).setSelected(true);
					} else {
						mTabItemsView.get(i).setSelected(false);
					}
				}
			}
		});
		mTabHost.setCurrentTab(DEFAULT_TAB.ordinal());
	}

	static void setCurrentTab() {
		mTabHost.setCurrentTab(FragmentType.F_ABOUT.ordinal());
	}

	@Override
	public void onResume() {
		Log.d("appdebug", "main resume");

		// The refresh is sent only while the home fragment's static status flag is true.
		if (FragmentHome.mStaticStatus) {
			FragmentHome.mStaticHandler.sendEmptyMessage(REFRESH_MSG);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered and the client stopped, so no location callbacks arrive
		// after destruction.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(mBDLocationListener);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	private void initData() {

		// The listener gets the handler, so location results arrive as messages, including the
		// 8888 city-name message.
		mBDLocationListener = new CustomLocationListener(mMessagegHandler);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(mBDLocationListener);
		location();

		// init must run before work on the shared SystemCenter instance.
		SystemCenter.getInstance().init(this); // 开启系统中心网络连接，解析，数据处理中心
		SystemCenter.getInstance().work();
	}

	public void location() {

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);

		mLocClient.setLocOption(option);
		mLocClient.start();

		// If the client is running after start, an explicit location request is made; otherwise an
		// error is logged.
		if (mLocClient != null && mLocClient.isStarted()) {
			MyRecord.RecordDebug("请求定位", this);
			mLocClient.requestLocation();
			mLocClient.start();

		} else
			MyRecord.RecordError("locClient is null or not started", this);
	}

	private void queryWeather(String cityName) {

		// The city is stored before the query, so it is set even if no weather comes back.
		AppContext.mCity = cityName;

		MyRecord.RecordDebug("城市" + cityName, this);

		// The city code is looked up on the calling thread; only the weather request runs on the
		// new thread.
		final String cityCode = CityFind.findId(cityName, this);

		new Thread(new Runnable() {

			@Override
			public void run() {
				WeatherQueryManage wq = new WeatherQueryManageImpl();
				WeatherForm wf = wq.weatherqueryCurDay(cityCode);
				// A null result posts nothing, so AppContext.mWeather keeps its previous value.
				if (wf != null) {
					MyRecord.RecordDebug(wf.toString(), this);
					Message msg = Message.obtain();
					msg.what = GET_WETHER_MSG;
					msg.obj = wf;
					mMessagegHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void saveWeather(WeatherForm wf) {
		AppContext.mWeather = wf.getWeather();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this, 60);

			// While the device list is in edit mode, Back goes to it as BACK_SHOE_MSG and no exit
			// starts.
			if (FragmentDeviceList.mEditState) {
				FragmentDeviceList.mStaticHandler.sendEmptyMessage(BACK_SHOE_MSG);
			} else
				exitApp();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is always consumed here; other keys returned through the default branch above.
		return true;
	}

	public void exitApp() {
		// For example, a first press at 0 ms shows the notice and schedules a reset at 2000 ms; a
		// second press at 1500 ms finds isExit true and closes the app, while one at 2500 ms just
		// shows the notice again.
		if (isExit == false) {
			isExit = true;
			ShowNotice.showShortNotice(this, "再按一次返回键退出应用");

			TimerTask task = null;
			task = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			timer.schedule(task, 2000);

		} else {
			appClose();
		}

	}

	/**
	 * 关闭应用程序，释放服务和销毁进程
	 */
	public void appClose() {
		// SystemCenter is closed before the activity finishes, and the process is then killed,
		// which also ends the polling and timer threads.
		SystemCenter.getInstance().close();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * A tab indicator made of an icon and a title, whose look follows its selected state through
	 * mId.
	 */
	class TabItemView extends LinearLayout {

		private int mId;
		private Context mContext;
		private ImageView mImageView;
		private TextView mTextView;

		public TabItemView(Context context, int index) {
			super(context);
			mContext = context;
			mId = index;

			View view = (LayoutInflater.from(mContext)).inflate(
					R.layout.tab_item_view, this);

			mImageView = (ImageView) view.findViewById(R.id.imageview);
			// Each indicator starts unselected; highlighting is done only through setSelected.
			mImageView.setImageResource(mTabIconsUnselected[index]);
			mTextView = (TextView) view.findViewById(R.id.textview);
			mTextView.setText(mTabTitles[index]);
			mTextView.setTextColor(mContext.getResources().getColor(
					R.color.menu_item_unselected));
		}

		/**
		 * Overrides View.setSelected to swap the icon and the text colour for this tab's index;
		 * invalidate then redraws the indicator.
		 */
		@Override
		public void setSelected(boolean selected) {
			if (selected) {
				mImageView.setImageResource(mTabIconsSelected[mId]);
				mTextView.setTextColor(mContext.getResources().getColor(
						R.color.menu_item_selected));
			} else {
				mImageView.setImageResource(mTabIconsUnselected[mId]);
				mTextView.setTextColor(mContext.getResources().getColor(
						R.color.menu_item_unselected));
			}
			invalidate();
		}
	}
}
