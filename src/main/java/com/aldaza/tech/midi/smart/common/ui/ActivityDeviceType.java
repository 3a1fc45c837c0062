/*
 * Shows the saved smart devices of one type, picked by the integer "choose" extra, and lets the
 * user poll them, switch them and open their control screens. onCreate builds the views, wires the
 * adapter and registers a context handler with the SystemCenter singleton, then loads matching
 * rows from the local database into the static mSmartDeviceList. Background polls (after start,
 * after touch-scrolling, on pull and on resume) send per-type SystemCenter queries for the visible
 * rows; their callbacks update the beans in place and call notifyDataSetChanged. Taps pass a
 * password check, then an online check, and then start a per-type screen with the row index,
 * guarded by enterstatus so one visit launches at most one guarded screen.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.WallSwitchNodeBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.air.entity.SmartAir;
import com.aldaza.tech.midi.smart.air.ui.ActivityAir;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyModel;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyModelImpl;
import com.aldaza.tech.midi.smart.cleanbody.view.CleanBodyActivity;
import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.cleanwater.ui.CleanwaterActivity;
import com.aldaza.tech.midi.smart.cleanwater.ui.CleanwaterActivityTemp;
import com.aldaza.tech.midi.smart.common.adapter.DeviceListViewAdapter;
import com.aldaza.tech.midi.smart.detector.entity.SmartDetector;
import com.aldaza.tech.midi.smart.detector.ui.ActivityDetector;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2;
import com.aldaza.tech.midi.smart.o2.ui.ActivityO2Control;
import com.aldaza.tech.midi.smart.o2.ui.ActivityO2History;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug;
import com.aldaza.tech.midi.smart.plug.ui.ActivityPlug;
import com.aldaza.tech.midi.smart.plug86.entity.SmartPlug86;
import com.aldaza.tech.midi.smart.plug86.ui.ActivityPlug86;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity;
import com.aldaza.tech.midi.smart.warm.entity.SmartWarm;
import com.aldaza.tech.midi.smart.warm.ui.Activity_warm;
import com.aldaza.tech.midi.smart.widget.DialogModifyPwd;
import com.aldaza.tech.midi.smart.widget.TitleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * All device state lives in the beans of mSmartDeviceList, and every network callback writes back
 * into them, so the adapter only ever redraws from that list.
 */
public class ActivityDeviceType extends Activity {
	/**
	 * Milliseconds after a pull starts before STOP_REFRESH is posted, so the pull header closes
	 * even when no device callback calls onRefreshComplete, for example when every query times out
	 * silently.
	 */
	private static final int LISTVIEW_DELAY_TIME = 5000;
	/**
	 * Message code for closing the pull header; it sits apart from the codes 1, 2, 3 and 9 that
	 * mMessageHandler also dispatches.
	 */
	private static final int STOP_REFRESH = 110;

	/**
	 * Together with runnable this debounces background polling: each touch-scroll removes the
	 * pending poll and posts a new one, so a burst of scrolling leads to one poll one second after
	 * the last scroll.
	 */
	private Handler scroll_handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Passing true keeps the poll quiet: failed queries mark devices offline but show no
			// network toast.
			refreshAllData(true);
		}
	};
	/**
	 * Given to the SystemCenter singleton in initData; a message with what 10 reloads the list
	 * from the database and redraws it.
	 */
	private Handler mContextHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 10:
				refreshData();
				break;
			default:
				break;
			}
		}
	};

	private SystemCenter mSystemCenter;
	private TitleView mTitle;
	private ListView mDeviceListView;
	private DeviceListViewAdapter mDeviceListAdapter;
	private DialogModifyPwd mModifyPwdDialog;
	/**
	 * Launch guard for the guarded switchTo methods: set to true when one of them starts a screen,
	 * and reset to false in onCreate and onResume, so repeated taps or late callbacks in one visit
	 * start only one screen.
	 */
	private boolean enterstatus;
	private DBSmartDeviceUtils mDBSmartDeviceUtils;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Public and static, so one list is shared by every instance of this screen and reachable by
	 * class name; control screens are handed only an index into it, which is meaningful only while
	 * its order is unchanged. refreshListData clears and rebuilds it.
	 */
	public static ArrayList<SmartDeviceBean> mSmartDeviceList = new ArrayList<SmartDeviceBean>();
	/**
	 * Set once in initView from the "choose" extra and used by refreshListData as the database
	 * filter; it stays null when "choose" is outside 0 to 8.
	 */
	private SmartDeviceBean.SmartDeviceType smartType;
	
	/**
	 * Handed to the list adapter and to each password dialog. In every case arg1 is a row index
	 * into mSmartDeviceList; obj carries the extra value, a Boolean on/off request for 1 and a
	 * password String for 2.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The Boolean cast assumes the sender put a Boolean in obj; enableDevice then
				// checks permission before sending any command.
				enableDevice(msg.arg1, (Boolean) msg.obj);
				break;
			case 2:
				changeDevicePwd(msg.arg1, (String) msg.obj);
				break;
			case 3:
				switchToO2History(msg.arg1);
				break;
			case 9:
				// Returns the adapter to plain SHOW mode and reloads rows from the database, so a
				// finished edit shows the saved data.
				switchToListShow();
				refreshListData();
				break;
			case STOP_REFRESH:
				// Posted LISTVIEW_DELAY_TIME after a pull starts; calling onRefreshComplete again
				// when the header is already closed is harmless to the flow here.
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				// Any other code is only logged, so a sender using a new code needs a case added
				// here.
				MyRecord.RecordError("Unknown msg.", this);
				break;
			}
		}
	};

	/**
	 * Created on first use by initCleanModel and then shared by every body-cleaner row of this
	 * screen.
	 */
	private CleanBodyModelImpl cleanBodyModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_device_type);
		
		// A missing extra gives 0, which initView maps to the PLUG86 type.
		int choose =getIntent().getIntExtra("choose", 0);
		// Order matters: initView assigns mDeviceListView, which initData then gives its adapter,
		// and initData creates the database helper that refreshData reads through refreshListData.
		initView(choose);
		initData();
		refreshData();
		enterstatus=false;
		// The first background poll of the visible rows runs one second after creation.
		scroll_handler.postDelayed(runnable, 1000);
	}
	
	/**
	 * The adapter wraps mSmartDeviceList itself rather than a copy of it, so any change to the
	 * list shows up after notifyDataSetChanged.
	 */
	private void initData() {
		mDBSmartDeviceUtils = new DBSmartDeviceUtils(this);
		mDeviceListAdapter = new DeviceListViewAdapter(this,
				mSmartDeviceList, mMessageHandler, DeviceListViewAdapter.DeviceListStatue.SHOW);
		mDeviceListView.setAdapter(mDeviceListAdapter);
		
		mSystemCenter = SystemCenter.getInstance();
		mSystemCenter.setContextHandler(mContextHandler);
	}

	/**
	 * Sets the title by device type, then wires pull-to-refresh, tap, long-tap and scroll on the
	 * inner list view.
	 */
	private void initView(int choose) {
		mTitle = (TitleView) findViewById(R.id.about_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
			public void onClick(View v) {
				super.onClick(v);
				close();
			}
		});
		mTitle.hiddenRightButton();
		// Fallback title kept when "choose" matches no case below.
		String string_name = "设备";

		// Each case sets both the title and the filter type; for example choose 3 shows the air
		// title and loads only AIR rows.
		switch (choose) {
		case 0:
			string_name = MyTools.getString(this, R.string.device_plug_title);
			smartType = SmartDeviceBean.SmartDeviceType.PLUG86;
			break;
		case 1:
			string_name = MyTools.getString(this, R.string.device_detector_title);
			smartType = SmartDeviceBean.SmartDeviceType.DETECTOR;
			break;
		case 2:
			string_name = MyTools.getString(this, R.string.device_oxygen_title);
			smartType = SmartDeviceBean.SmartDeviceType.O2;
			break;
		case 3:
			string_name = MyTools.getString(this, R.string.device_air_title);
			smartType = SmartDeviceBean.SmartDeviceType.AIR;
			break;
		case 4:
			string_name = MyTools.getString(this, R.string.device_bodyclean_title);
			smartType = SmartDeviceBean.SmartDeviceType.CLEANBODY;
			break;
		case 5:
			string_name = MyTools.getString(this, R.string.device_heat_title);
			smartType = SmartDeviceBean.SmartDeviceType.WARM;
			break;
		case 6:
			string_name = MyTools.getString(this, R.string.device_wallswitch_title);
			smartType = SmartDeviceBean.SmartDeviceType.WALLSWITCH;
			break;
		case 7:
			string_name = MyTools.getString(this, R.string.device_water_title);
			smartType = SmartDeviceBean.SmartDeviceType.CLEANWATER;
			break;
		case 8:
			string_name = MyTools.getString(this, R.string.device_antigame_title);
			smartType = SmartDeviceBean.SmartDeviceType.ANTIGAME;
			break;
		default:
			break;
		}
		// The right title button stays hidden here; switchToListShow later gives it the edit icon.
		mTitle.showTitleName(string_name);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.device_type_list_listview);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the time this refresh began.
						CharSequence date = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(date);
						refreshView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_refresh));
						// Polls only the rows on screen, quietly; results arrive later through the
						// per-type callbacks.
						refreshAllData(true);
						// Fallback that closes the header after the fixed delay whatever the
						// queries do.
						mPullRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								Message msg = Message.obtain();
								msg.what = STOP_REFRESH;
								mMessageHandler.sendMessage(msg);
							}
						}, LISTVIEW_DELAY_TIME);
					}
				});
		mDeviceListView = mPullRefreshListView.getRefreshableView();
		mDeviceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the pull-to-refresh header takes list position 0
						switchToDeviceCtr(position - 1);
					}
				});
		// Only the start of a finger scroll restarts the poll timer; fling and idle changes do
		// nothing.
		mDeviceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					Log.e("sunke", "scroll");
					// Removing first keeps at most one pending poll no matter how many scroll
					// events fire.
					scroll_handler.removeCallbacks(runnable);
					scroll_handler.postDelayed(runnable, 1000);
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_IDLE:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		// A long tap opens the information screen for that device, except in edit mode.
		mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				boolean handled = false;
				// Returning false in edit mode leaves the event unconsumed, so the adapter's own
				// edit handling still gets it.
				if (mDeviceListAdapter.isEditStatue()) {
					handled = false;
				} else {
					// Same one-row header offset as the tap handler.
					switchToDeviceInfo(position - 1);
					handled = true;
				}
				return handled;
			}
		});
	}
	
	
	
	private void close() {
		finish();
	}

	/**
	 * Dispatches one quiet or loud query per visible device by its type; each helper writes its
	 * reply into the bean and redraws, so this method itself changes nothing directly.
	 */
	private void refreshAllData(boolean background) {
		// the pull-to-refresh header takes list position 0, so device indices are one lower
		int start_position = Math.max(mDeviceListView.getFirstVisiblePosition() - 1, 0);
		// For example with the header first visible and position 5 last visible, start is 0 and
		// stop is 5, so devices 0 to 4 are queried; if the first visible position is 3, start
		// becomes 2.
		int stop_postion = mDeviceListView.getLastVisiblePosition();
		// Only rows in the visible window are queried, so each pass sends one request per
		// on-screen row, not one per saved device. With the one-row header offset, the strict bound
		// ends at the device in the last visible position. The size check ends the walk when
		// visible positions run past the list.
		for (int i = start_position; i < stop_postion; i++) 
		{
			// For example with 3 saved devices and last visible position 5, the loop stops at i
			// equal to 3 instead of reading past the list.
			if (i >= mSmartDeviceList.size())
			{
				break;
			}
			final SmartDeviceBean sdb = mSmartDeviceList.get(i);

			// ANTIGAME rows are built as SmartPlug86 by refreshListData, which is why
			// refreshPlug86Data can serve them.
			switch (sdb.getSmartType()) 
			{
			case PLUG:
				refreshPlug86Data(sdb,background);
				break;
			case PLUG86:
				refreshPlug86Data(sdb, background);
				break;
			case DETECTOR:
				refreshDetectorData(sdb, background);
				break;
			case AIR:
				refreshAirData(sdb, background);
				break;
			case O2:
				refreshO2Data(sdb, background);
				break;
			case WARM:
				refreshWarmData(sdb,background);
				break;
			case WALLSWITCH:
				refreshWallSwitchData(sdb,background);
				break;
			case CLEANBODY:
				// Makes sure the shared model exists before queryState, which is given the row's
				// bean; only success redraws here, and the background flag is not used for this
				// type.
				initCleanModel(sdb);
				cleanBodyModel.queryState(new CleanBodyBean.RecvCB() {
					@Override
					public void onOk() {
						mDeviceListAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onTimeout() {

					}

					@Override
					public void onNetError() {

					}

					@Override
					public void onAckError() {

					}
				},(CleanBodyBean) sdb);
				break;
			case CLEANWATER:
				refreshCleanWaterData(sdb, background);
				break;
			case ANTIGAME:
				refreshPlug86Data(sdb, background);
			default:
				break;
			}

		}

	}

	/**
	 * Quiet when background is true: failures still mark the unit offline and redraw, but the
	 * toast is skipped. Each outcome closes the pull header.
	 */
	private void refreshO2Data(final SmartDeviceBean sdb, final boolean background) {
		mSystemCenter.queryO2Online(sdb, new NetCallBack() {

			@Override
			public void onTimeout() {
				if (!background) {
					networkUnreachable();
				}
				((SmartO2) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartO2) sdb).setOnlineSate(data);
				if (((SmartO2) sdb).ismOnline()) {
					queryO2Params((SmartO2) sdb);
				}
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError() {
				if (!background) {
					networkError();
				}
				((SmartO2) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			// Ack errors are ignored during polling; only the tap paths act on them.
			@Override
			public void onAckError(byte code) {
			}
		});
	}

	/**
	 * Same failure rule as refreshO2Data: mark offline, redraw, toast only when not in background.
	 */
	private void refreshAirData(final SmartDeviceBean sdb, final boolean background) {
		mSystemCenter.queryAirOnline(sdb, new NetCallBack() {
			@Override
			public void onTimeout() {
				if (!background) {
					networkUnreachable();
				}
				((SmartAir) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartAir) sdb).setOnlineSate(data);
				// The list redraws before the parameter query starts, and queryAirOnOff does not
				// redraw, so the fetched parameters show at the next redraw.
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				if (((SmartAir) sdb).ismOnline()) {
					queryAirOnOff((SmartAir) sdb);
				}
			}

			@Override
			public void onNetError() {
				if (!background) {
					networkError();
				}
				((SmartAir) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * The detector's level query is sent after every successful online reply, whatever online
	 * state was parsed from it.
	 */
	private void refreshDetectorData(final SmartDeviceBean sdb, final boolean background) {
		mSystemCenter.queryDetecorOnline(sdb, new NetCallBack() {

			@Override
			public void onTimeout() {
				if (!background) {
					networkUnreachable();
				}
				((SmartDetector) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartDetector) sdb).setOnlineSate(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				queryDectectorLevel(sdb);
			}

			@Override
			public void onNetError() {
				if (!background) {
					networkError();
				}
				((SmartDetector) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte code) {

			}

		});

	}

	/**
	 * Plug online state is an enum, so a failed query sets NOTCONNECTSERVER instead of a false
	 * flag; the power query follows only when the parsed state is online.
	 */
	private void refreshPlugData(final SmartDeviceBean sdb, final boolean background) {
		mSystemCenter.queryPlugOnline(sdb, new NetCallBack() {
			@Override
			public void onTimeout() {
				if (!background) {
					networkUnreachable();
				}
				((SmartPlug) sdb).setmOnline(SmartPlug.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartPlug) sdb).setOnlineSate(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				if (((SmartPlug) sdb).isOnline()) {
					queryPlugOnOff(sdb);
				}
			}

			@Override
			public void onNetError() {
				if (!background) {
					networkError();
				}
				((SmartPlug) sdb).setmOnline(SmartPlug.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * Same flow as the plain plug, on the SmartPlug86 bean and its own enum.
	 */
	private void refreshPlug86Data(final SmartDeviceBean sdb, final boolean background) {
		mSystemCenter.queryPlug86Online(sdb, new NetCallBack() {
			@Override
			public void onTimeout() {
				if (!background) {
					networkUnreachable();
				}
				((SmartPlug86) sdb).setmOnline(SmartPlug86.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartPlug86) sdb).setOnlineSate(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				if (((SmartPlug86) sdb).isOnline()) {
					queryPlug86OnOff(sdb);
				}
			}

			@Override
			public void onNetError() {
				if (!background) {
					networkError();
				}
				((SmartPlug86) sdb).setmOnline(SmartPlug86.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * Reads the water unit's element data through the singleton directly; failures change nothing,
	 * so the bean keeps its last parsed state, and the background flag is not used.
	 */
	private void refreshCleanWaterData(final SmartDeviceBean sdb, final boolean background) {
		SystemCenter.getInstance().quaryCleanwaterElement(sdb, new NetCallBack() {
			@Override public void onTimeout() {}

			@Override public void onOk(byte[] data) {
				((SmartCleanwater) sdb).parseCleanWaterState(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override public void onNetError() {}

			@Override public void onAckError(byte code) {}
		});
	}

	/**
	 * Wall switches get only the online query here; no power query follows.
	 */
	private void refreshWallSwitchData(final SmartDeviceBean sdb, final boolean background) {
		mSystemCenter.queryWallSwitchOnline(sdb, new NetCallBack() {
			@Override
			public void onTimeout() {
				if (!background) {
					networkUnreachable();
				}
				((SmartWallSwitch) sdb).setmOnline(SmartWallSwitch.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartWallSwitch) sdb).setOnlineSate(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError() {
				if (!background) {
					networkError();
				}
				((SmartWallSwitch) sdb).setmOnline(SmartWallSwitch.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * Uses a boolean online flag like O2 and air; on success only the online state is parsed.
	 */
	private void refreshWarmData(final SmartDeviceBean sdb, final boolean background) {
		mSystemCenter.queryWarmOnline(sdb, new NetCallBack() {
			@Override
			public void onTimeout() {
				if (!background) {
					networkUnreachable();
				}
				((SmartWarm) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartWarm) sdb).setOnlineSate(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError() {
				if (!background) {
					networkError();
				}
				((SmartWarm) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte code) {

			}
		});

	}
	/**
	 * Starts the detector screen with "currentact" set to 1 and the row index stored under the
	 * target class name; this path does not check enterstatus.
	 */
	private void switchToDetectorUI(int i) {
		Intent mainIntent = new Intent(this,
				ActivityDetector.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 1);
		bundle.putInt(ActivityDetector.class.getName(),
				i);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}

	/**
	 * Follow-up power query for an online plug; only success changes the bean.
	 */
	private void queryPlugOnOff(final SmartDeviceBean sdb) {
		mSystemCenter.queryPlugOnOff(sdb, new NetCallBack() {
			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] data) {
				((SmartPlug) sdb).setmPowerState(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError() {

			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}
	/**
	 * Reloads rows from the database and redraws; refreshListData already redraws, so the extra
	 * notify only repeats that.
	 */
	private void refreshData() {
		refreshListData();
		mDeviceListAdapter.notifyDataSetChanged();
	}
	/**
	 * Follow-up power query for an online 86 plug or ANTIGAME row; failures leave the old power
	 * state.
	 */
	private void queryPlug86OnOff(final SmartDeviceBean sdb) {
		mSystemCenter.queryPlug86OnOff(sdb, new NetCallBack() {
			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] data) {
				((SmartPlug86) sdb).setmPowerState(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError() {

			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * Fetches the full parameter set of an online air unit and stores it in the bean; nothing here
	 * redraws or closes the pull header.
	 */
	private void queryAirOnOff(final SmartAir mAir) {
		mSystemCenter.queryAirAllParams(mAir, new NetCallBack() {
			@Override
			public void onTimeout() {

			}

			@Override
			public void onOk(byte[] data) {
				mAir.setParams(data);
			}

			@Override
			public void onNetError() {

			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * Stores the detector's full parameter reply in the bean and redraws, but leaves the pull
	 * header to the other callbacks.
	 */
	private void queryDectectorLevel(final SmartDeviceBean sdb) {
		mSystemCenter.queryDetectorAllParams(sdb, new NetCallBack() {
			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] data) {
				((SmartDetector) sdb).setmDetectorParams(data);
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError() {

			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * Stores the O2 parameter reply, redraws and closes the pull header.
	 */
	private void queryO2Params(final SmartO2 so) {
		mSystemCenter.queryO2AllParams(so, new NetCallBack() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onOk(byte[] data) {
				so.setParams(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError() {
			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * Opens the plug screen for this row index; this path does not check or set enterstatus.
	 */
	private void switchToPlugUI(int i) {
		Intent mainIntent = new Intent(this, ActivityPlug.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 1);
		bundle.putInt(ActivityPlug.class.getName(), i);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}

	private void switchToPlug86UI(int i) {
		// The flag is set before startActivity, so a second tap or a late online callback in the
		// same visit starts nothing until onResume clears it.
		if(enterstatus!=true)
		{
			enterstatus=true;
			Intent mainIntent = new Intent(this, ActivityPlug86.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentact", 1);
			bundle.putInt(ActivityPlug86.class.getName(), i);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}

	}
	private void switchToCleanbody(int i) {
		if(enterstatus!=true)
		{
			enterstatus=true;
			Intent mainIntent = new Intent(this, CleanBodyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentact", 1);
			bundle.putInt(CleanBodyActivity.class.getName(), i);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}

	}
	/**
	 * Opens the water screen only when the cached online state is true; an offline row does
	 * nothing and shows no message, since no query is sent first.
	 */
	private void switchToCleanwater(int i) {
		if(enterstatus!=true && ((SmartCleanwater)mSmartDeviceList.get(i)).isOnline())
		{
			enterstatus=true;
			Intent mainIntent = new Intent(this, CleanwaterActivityTemp.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentact", 1);
			// The index is stored under CleanwaterActivity's class name while
			// CleanwaterActivityTemp is started, so the started screen has to read it by that key.
			bundle.putInt(CleanwaterActivity.class.getName(), i);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}

	}

	private void switchToWallSwitchUI(int i) {
		if(enterstatus!=true)
		{
			enterstatus=true;
			Intent mainIntent = new Intent(this, WallSwitchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentact", 1);
			bundle.putInt(WallSwitchActivity.class.getName(), i);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}

	}
	private void switchToWarmUI(int i) {
		if(enterstatus!=true)
		{
			enterstatus=true;
			Intent mainIntent = new Intent(this, Activity_warm.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentact", 1);
			bundle.putInt(Activity_warm.class.getName(), i);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}
	}

	private void switchToAirUI(int i) {
		if(enterstatus!=true)
		{
			enterstatus=true;
			Intent mainIntent = new Intent(this, ActivityAir.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentact", 1);
			bundle.putInt(ActivityAir.class.getName(), i);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}

	}

	private void switchToO2UI(int i) {
		if(enterstatus!=true)
		{
			enterstatus=true;
			Intent mainIntent = new Intent(this, ActivityO2Control.class);
			Bundle bundle = new Bundle();
			bundle.putInt("currentact", 1);
			bundle.putInt(ActivityO2Control.class.getName(), i);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}

	}

	/**
	 * Picks the entry route by device type: cached-state types (warm, wall switch, 86 plug, body
	 * cleaner) skip the network when already online, detector, air, O2 and plug always query
	 * first, and water enters from cached state only.
	 */
	private void readyEntryDeviceCtrlUI(int pos) {
		switch (mSmartDeviceList.get(pos).getSmartType()) {
		case PLUG:
			readyEntryPlug(pos);
			break;
		case PLUG86:
			readyEntryPlug86(pos);
			break;
		case DETECTOR:
			readyEntryDetector(pos);
			break;
		case AIR:
			readyEntryAir(pos);
			break;
		case O2:
			readyEntryO2(pos);
			break;
		case WARM:
			readyEntryWarm(pos);
			break;
		case WALLSWITCH:
			readyEntryWallSwitch(pos);
			break;
		case CLEANBODY:
			readyEntryCleanbody(pos);
			break;
		case CLEANWATER:
			switchToCleanwater(pos);
			break;
		case ANTIGAME:
			readyEntryPlug86(pos);
		default:
			break;
		}
	}

	/**
	 * Lets the anonymous callbacks reach this activity, where this would mean the callback object.
	 */
	public final Activity getActivity() {
		return this;
	}

	/**
	 * Always asks the device before entering, and enters only when the fresh reply parses as
	 * online.
	 */
	private void readyEntryDetector(final int pos) {
		mSystemCenter.queryDetecorOnline(mSmartDeviceList.get(pos),
				new NetCallBack() {
					@Override
					public void onTimeout() {
						networkUnreachable();
						ShowNotice.showShortNotice(getActivity(), MyTools
								.getString(getActivity(), R.string.net_very_slow));
					}

					@Override
					public void onOk(byte[] data) {
						((SmartDetector) mSmartDeviceList.get(pos))
								.setOnlineSate(data);
						if (((SmartDetector) mSmartDeviceList.get(pos))
								.ismOnline()) {
							switchToDetectorUI(pos);
						} else {
							ShowNotice.showShortNotice(getActivity(), MyTools
									.getString(getActivity(), R.string.device_outline));
						}
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartDetector) mSmartDeviceList.get(pos)).setmOnline(false);
						mPullRefreshListView.onRefreshComplete();
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onAckError(byte code) {
						// Code 25 re-prompts for the password through pwdError, which looks the
						// row up again by MAC.
						if (code == 25) {
							pwdError(mSmartDeviceList.get(pos));
						}
					}
				});
	}

	/**
	 * Reloads from the database, so changes made in other screens show, polls the visible rows
	 * quietly, and clears the launch guard so taps work again after coming back. On first start
	 * this runs after onCreate, so the list is loaded twice then.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
		refreshAllData(true);
		enterstatus=false;
	}
	

	/**
	 * Enters at once when the cached flag says online; otherwise one query decides, and a failure
	 * leaves the flag false so the next tap queries again.
	 */
	private void readyEntryWarm(final int pos) {
		if (((SmartWarm) mSmartDeviceList.get(pos)).isOnline()) {
			switchToWarmUI(pos);
		} else {
			mSystemCenter.queryWarmOnline(mSmartDeviceList.get(pos), new NetCallBack() {
				@Override public void onTimeout() {
					networkUnreachable();
					((SmartWarm) mSmartDeviceList.get(pos)).setmOnline(false);
					ShowNotice.showShortNotice(getActivity(), MyTools
							.getString(getActivity(), R.string.net_very_slow));
				}

				@Override public void onOk(byte[] data) {
					((SmartWarm) mSmartDeviceList.get(pos)).setOnlineSate(data);
					if (((SmartWarm) mSmartDeviceList.get(pos)).isOnline()) {
						switchToWarmUI(pos);
					} else {
						ShowNotice.showShortNotice(getActivity(), MyTools
								.getString(getActivity(), R.string.device_outline));
					}
				}

				@Override public void onNetError() {
					networkError();
					((SmartWarm) mSmartDeviceList.get(pos)).setmOnline(false);
					mPullRefreshListView.onRefreshComplete();
					mDeviceListAdapter.notifyDataSetChanged();
				}

				@Override public void onAckError(byte code) {}
			});
		}
	}

	/**
	 * Enters at once when cached online; otherwise queries, and its onOk enters after storing the
	 * reply without checking the parsed state.
	 */
	private void readyEntryWallSwitch(final int pos) {
		if (((SmartWallSwitch) mSmartDeviceList.get(pos)).isOnline()) {
			switchToWallSwitchUI(pos);
		}else {
			mSystemCenter.queryWallSwitchOnline(mSmartDeviceList.get(pos),
					new NetCallBack() {
						@Override
						public void onTimeout() {
							networkUnreachable();
							((SmartWallSwitch) mSmartDeviceList.get(pos)).setmOnline(SmartWallSwitch.SSOnlineState.NOTCONNECTSERVER);
							ShowNotice.showShortNotice(getActivity(), MyTools
									.getString(getActivity(), R.string.net_very_slow));
						}

						@Override
						public void onOk(byte[] data) {
							((SmartWallSwitch) mSmartDeviceList.get(pos))
									.setOnlineSate(data);
								switchToWallSwitchUI(pos);

						}

						@Override
						public void onNetError() {
							networkError();
							((SmartWallSwitch) mSmartDeviceList.get(pos)).setmOnline(SmartWallSwitch.SSOnlineState.NOTCONNECTSERVER);
							mPullRefreshListView.onRefreshComplete();
							mDeviceListAdapter.notifyDataSetChanged();
						}

						@Override
						public void onAckError(byte code) {
							if (code == 25) {
								pwdError(mSmartDeviceList.get(pos));
							} else if (code == 27) {
								// Code 27 only shows the device-in-use notice and redraws; no
								// dialog opens.
								deviceHasUsed();
							}
						}
					});
		}
	}


	/**
	 * The bean's state byte is compared with the ordinal of DISCONNECT, so any other state value
	 * counts as reachable and enters directly.
	 */
	private void readyEntryCleanbody(final int pos) {
		SmartDeviceBean sdb = mSmartDeviceList.get(pos);
		if (((CleanBodyBean) sdb).state != CleanBodyBean.STATE_TYPE.DISCONNECT
				.ordinal()) {
			switchToCleanbody(pos);
		} else {
			initCleanModel(sdb);
			cleanBodyModel.queryState(new CleanBodyBean.RecvCB() {
				@Override
				public void onOk() {
					if (((CleanBodyBean) mSmartDeviceList.get(pos)).state == CleanBodyBean.STATE_TYPE.DISCONNECT
							.ordinal()) {
						ShowNotice.showShortNotice(getActivity(), MyTools
								.getString(getActivity(), R.string.device_outline));
					} else {
						switchToCleanbody(pos);
					}
				}

				@Override
				public void onTimeout() {
					networkUnreachable();
					((CleanBodyBean) mSmartDeviceList.get(pos)).state = (byte) CleanBodyBean.STATE_TYPE.DISCONNECT
							.ordinal();
					ShowNotice.showShortNotice(getActivity(), MyTools
							.getString(getActivity(), R.string.net_very_slow));
				}

				@Override
				public void onNetError() {
					networkError();
					((CleanBodyBean) mSmartDeviceList.get(pos)).state = (byte) CleanBodyBean.STATE_TYPE.DISCONNECT
							.ordinal();
					mPullRefreshListView.onRefreshComplete();
					mDeviceListAdapter.notifyDataSetChanged();
				}

				@Override
				public void onAckError() {

				}
			}, (CleanBodyBean) sdb);
		}
	}

	/**
	 * Same route as the wall switch, except that onOk enters only when the parsed state is online.
	 */
	private void readyEntryPlug86(final int pos) {
		if (((SmartPlug86) mSmartDeviceList.get(pos))
				.isOnline()) {
			switchToPlug86UI(pos);
		} else {
			mSystemCenter.queryPlug86Online(mSmartDeviceList.get(pos),
					new NetCallBack() {
						@Override
						public void onTimeout() {
							networkUnreachable();
							((SmartPlug86) mSmartDeviceList.get(pos))
									.setmOnline(SmartPlug86.SSOnlineState.NOTCONNECTSERVER);
							ShowNotice.showShortNotice(getActivity(), MyTools
									.getString(getActivity(), R.string.net_very_slow));
						}

						@Override
						public void onOk(byte[] data) {
							((SmartPlug86) mSmartDeviceList.get(pos))
									.setOnlineSate(data);
							if (((SmartPlug86) mSmartDeviceList.get(pos))
									.isOnline()) {
								switchToPlug86UI(pos);
							} else {
								ShowNotice.showShortNotice(getActivity(), MyTools
										.getString(getActivity(), R.string.device_outline));
							}
						}

						@Override
						public void onNetError() {
							networkError();
							((SmartPlug86) mSmartDeviceList.get(pos))
									.setmOnline(SmartPlug86.SSOnlineState.NOTCONNECTSERVER);
							mPullRefreshListView.onRefreshComplete();
							mDeviceListAdapter.notifyDataSetChanged();
						}

						@Override
						public void onAckError(byte code) {
							if (code == 25) {
								pwdError(mSmartDeviceList.get(pos));
							} else if (code == 27) {
								deviceHasUsed();
							}
						}
					});
		}
	}

	/**
	 * Plain plugs are always queried before entry, even when cached online.
	 */
	private void readyEntryPlug(final int pos) {
		mSystemCenter.queryPlugOnline(mSmartDeviceList.get(pos),
				new NetCallBack() {
					@Override
					public void onTimeout() {
						networkUnreachable();
						((SmartPlug) mSmartDeviceList.get(pos))
								.setmOnline(SmartPlug.SSOnlineState.NOTCONNECTSERVER);
						ShowNotice.showShortNotice(getActivity(), MyTools
								.getString(getActivity(), R.string.net_very_slow));
					}

					@Override
					public void onOk(byte[] data) {
						((SmartPlug) mSmartDeviceList.get(pos))
								.setOnlineSate(data);
						if (((SmartPlug) mSmartDeviceList.get(pos))
								.isOnline()) {
							switchToPlugUI(pos);
						} else {
							ShowNotice.showShortNotice(getActivity(), MyTools
									.getString(getActivity(), R.string.device_outline));
						}
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartPlug) mSmartDeviceList.get(pos))
								.setmOnline(SmartPlug.SSOnlineState.NOTCONNECTSERVER);
						mPullRefreshListView.onRefreshComplete();
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onAckError(byte code) {
						if (code == 25) {
							pwdError(mSmartDeviceList.get(pos));
						} else if (code == 27) {
							deviceHasUsed();
						}
					}
				});
	}

	/**
	 * On timeout the air bean keeps its old online flag; only a network error clears it.
	 */
	private void readyEntryAir(final int pos) {
		mSystemCenter.queryAirOnline(mSmartDeviceList.get(pos),
				new NetCallBack() {
					@Override
					public void onTimeout() {
						networkUnreachable();
						ShowNotice.showShortNotice(getActivity(), MyTools
								.getString(getActivity(), R.string.net_very_slow));
					}

					@Override
					public void onOk(byte[] data) {
						((SmartAir) mSmartDeviceList.get(pos))
								.setOnlineSate(data);
						if (((SmartAir) mSmartDeviceList.get(pos))
								.ismOnline()) {
							switchToAirUI(pos);
						} else {
							ShowNotice.showShortNotice(getActivity(), MyTools
									.getString(getActivity(), R.string.device_outline));
						}
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartAir) mSmartDeviceList.get(pos)).setmOnline(false);
						mPullRefreshListView.onRefreshComplete();
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onAckError(byte code) {
						// Ack code 25 is the password failure, as for the other types.
						if (code == 25) {
							pwdError(mSmartDeviceList.get(pos));
						}
					}
				});
	}

	/**
	 * Same as the air route; only a network error clears the cached flag.
	 */
	private void readyEntryO2(final int pos) {
		mSystemCenter.queryO2Online(mSmartDeviceList.get(pos),
				new NetCallBack() {
					@Override
					public void onTimeout() {
						networkUnreachable();
						ShowNotice.showShortNotice(getActivity(), MyTools
								.getString(getActivity(), R.string.net_very_slow));
					}

					@Override
					public void onOk(byte[] data) {
						((SmartO2) mSmartDeviceList.get(pos))
								.setOnlineSate(data);
						if (((SmartO2) mSmartDeviceList.get(pos))
								.ismOnline()) {
							switchToO2UI(pos);
						} else {
							ShowNotice.showShortNotice(getActivity(), MyTools
									.getString(getActivity(), R.string.device_outline));
						}
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartO2) mSmartDeviceList.get(pos)).setmOnline(false);
						mPullRefreshListView.onRefreshComplete();
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onAckError(byte code) {
						if (code == 25) {
							pwdError(mSmartDeviceList.get(pos));
						}
					}
				});
	}

	/**
	 * canOperateDevice is asked first; when it refuses, the dialog is shown with the stored
	 * password and the row index, and no network request is sent.
	 */
	private void switchToDeviceCtr(int i) {
		if (ActivityDevicceInformation
				.canOperateDevice(mSmartDeviceList.get(i))) {
			readyEntryDeviceCtrlUI(i);
		} else {
			showInputPwdDialog(
					mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
		}
	}

	/**
	 * Passes the bean itself as a Parcelable instead of an index, unlike the control screens.
	 */
	private void switchToDeviceInfo(int i) {
		Intent mainIntent = new Intent(this, ActivityDevicceInformation.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(ActivityDevicceInformation.class.getName(),mSmartDeviceList.get(i));
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}

	/**
	 * Restores normal mode: pull enabled, edit icon on the right title button, adapter in SHOW
	 * state.
	 */
	public void switchToListShow()
	{
		mPullRefreshListView.setPullToRefreshEnabled(true);
		mTitle.setRightButton(R.drawable.title_btn_edit);
		mDeviceListAdapter.setmListStatue(DeviceListViewAdapter.DeviceListStatue.SHOW);
	}

	/**
	 * An index of -1, as getDevicePostion returns for an unknown MAC, shows no dialog; the dialog
	 * reports back through mMessageHandler with the index.
	 */
	private void showInputPwdDialog(String pwd, int id) {
		if (id != -1) {
			mModifyPwdDialog = new DialogModifyPwd(this, R.style.MyDialog,
					R.layout.popup_modify_pwd, mMessageHandler, pwd, id);
			mModifyPwdDialog.show();
		}
	}

	/**
	 * Every handled type checks permission again before sending, falling back to the password
	 * dialog. DETECTOR, O2, CLEANBODY and CLEANWATER have no case here, so on/off requests for
	 * them are dropped.
	 */
	private void enableDevice(final int i, final boolean open) {
		switch (mSmartDeviceList.get(i).getSmartType()) {
			case PLUG:
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList
						.get(i))) {
					openClosePlug(i, open);
				} else {
						showInputPwdDialog(mSmartDeviceList.get(i)
								.getSmartdevice_pwd(), i);
				}
				break;
			case PLUG86:
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList
						.get(i))) {
					openClosePlug86(i, open);
				} else {
					showInputPwdDialog(mSmartDeviceList.get(i)
							.getSmartdevice_pwd(), i);
				}
				break;
			case AIR:
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList
						.get(i))) {
					// Air takes the bean directly; openCloseAir picks the direction itself.
					openCloseAir((SmartAir) mSmartDeviceList
							.get(i), open);
				} else {
						showInputPwdDialog(mSmartDeviceList.get(i)
								.getSmartdevice_pwd(), i);
				}
				break;
			case WALLSWITCH:
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList
						.get(i))) {
					openCloseWallSwitch(i, open);
				} else {
						showInputPwdDialog(mSmartDeviceList.get(i)
								.getSmartdevice_pwd(), i);
				}
				break;
			case WARM:
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i))) {
					openCloseWarm(i,open);
				} else {
					showInputPwdDialog(mSmartDeviceList.get(i)
							.getSmartdevice_pwd(), i);
				}
				break;
			case ANTIGAME:
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList
						.get(i))) {
					// ANTIGAME rows are SmartPlug86 beans and reuse the 86 plug commands.
					openClosePlug86(i,open);
				} else {
					showInputPwdDialog(mSmartDeviceList.get(i)
							.getSmartdevice_pwd(), i);
				}
			default:
				break;
		}
	}

	private void openClosePlug86(int i, boolean open) {
		if (open) {
			openPlug86(i);
		} else {
			closePlug86(i);
		}
	}
	private void openCloseWallSwitch(int i, boolean open) {
		if (open) {
			openWallSwitch(i);
		} else {
			closeWallSwitch(i);
		}
	}
	
	/**
	 * On success the reply is parsed into the power state; failures only toast and leave the bean
	 * unchanged.
	 */
	private void openWarm(final int i) {
		mSystemCenter.openWarm(mSmartDeviceList.get(i),new NetCallBack() {
			@Override
			public void onTimeout() {
				networkUnreachable();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartWarm) mSmartDeviceList.get(i)).setmPowerState(data);
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError() {
				networkError();
			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	/**
	 * Mirror of openWarm with the close command.
	 */
	private void closeWarm(final int i) {
		mSystemCenter.closeWarm(mSmartDeviceList.get(i),new NetCallBack() {
			@Override
			public void onTimeout() {
				networkUnreachable();
			}

			@Override
			public void onOk(byte[] data) {
				((SmartWarm) mSmartDeviceList.get(i)).setmPowerState(data);
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError() {
				networkError();
			}

			@Override
			public void onAckError(byte code) {

			}
		});
	}

	private void openCloseWarm(int i, boolean openflag) {
		if (openflag) {
			openWarm(i);
		} else {
			closeWarm(i);
		}
	}

	/**
	 * Runs when the password dialog reports success (what=2). The typed password and the cleared
	 * find field are saved to the database so the change persists.
	 */
	private void changeDevicePwd(int i, String pwd) {
		mSmartDeviceList.get(i).setSmartdevice_pwd(pwd);
		mSmartDeviceList.get(i).setSmartdevice_find(0);
		mDBSmartDeviceUtils.updateSmartDevice(mSmartDeviceList.get(i));
		ShowNotice.showShortNotice(this, "密码正确");
	}

	/**
	 * Opens the O2 history screen for the row index; no launch guard applies.
	 */
	private void switchToO2History(int i) {
		Intent mainIntent = new Intent(this, ActivityO2History.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 1);
		bundle.putInt(ActivityO2History.class.getName(), i);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}

	/**
	 * On success the reply sets the power state. On failure the operate state becomes CLOSE, the
	 * opposite of the request, so an open that times out shows the plug closed.
	 */
	private void openPlug86(final int i) {
		mSystemCenter.openPlug86(mSmartDeviceList.get(i),
				new NetCallBack() {
					@Override
					public void onTimeout() {
						networkUnreachable();
						((SmartPlug86) mSmartDeviceList.get(i))
								.setmOperateState(SmartPlug86.SSOperateState.CLOSE);
					}

					@Override
					public void onOk(byte[] data) {
						((SmartPlug86) mSmartDeviceList.get(i))
								.setmPowerState(data);
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartPlug86) mSmartDeviceList.get(i))
								.setmOperateState(SmartPlug86.SSOperateState.CLOSE);
					}

					@Override
					public void onAckError(byte code) {

					}
				});
	}
	/**
	 * Mirror of openPlug86: a failed close leaves the operate state OPEN.
	 */
	private void closePlug86(final int i) {
		mSystemCenter.closePlug86(mSmartDeviceList.get(i),
				new NetCallBack() {

					@Override
					public void onTimeout() {
						networkUnreachable();
						((SmartPlug86) mSmartDeviceList.get(i))
								.setmOperateState(SmartPlug86.SSOperateState.OPEN);
					}

					@Override
					public void onOk(byte[] data) {
						((SmartPlug86) mSmartDeviceList.get(i))
								.setmPowerState(data);
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartPlug86) mSmartDeviceList.get(i))
								.setmOperateState(SmartPlug86.SSOperateState.OPEN);
					}

					@Override
					public void onAckError(byte code) {

					}

				});
	}

	/**
	 * The reply is parsed with setmPlugState; a failed open sets the operate state to CLOSE.
	 */
	private void openWallSwitch(final int i) {
		mSystemCenter.openWallSwitch(mSmartDeviceList.get(i),8,
				new NetCallBack() {
					@Override
					public void onTimeout() {
						networkUnreachable();
						((SmartWallSwitch) mSmartDeviceList.get(i))
								.setmOperateState(SmartWallSwitch.SSOperateState.CLOSE);
					}

					@Override
					public void onOk(byte[] data) {
						((SmartWallSwitch) mSmartDeviceList.get(i))
								.setmPlugState(data);
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartWallSwitch) mSmartDeviceList.get(i))
								.setmOperateState(SmartWallSwitch.SSOperateState.CLOSE);
					}
					@Override
					public void onAckError(byte code) {

					}
				});
	}
	/**
	 * A failed close sets the operate state to OPEN.
	 */
	private void closeWallSwitch(final int i) {
		mSystemCenter.closeWallSwitch(mSmartDeviceList.get(i),8,
				new NetCallBack() {

					@Override
					public void onTimeout() {
						networkUnreachable();
						((SmartWallSwitch) mSmartDeviceList.get(i))
								.setmOperateState(SmartWallSwitch.SSOperateState.OPEN);
					}

					@Override
					public void onOk(byte[] data) {
						((SmartWallSwitch) mSmartDeviceList.get(i))
								.setmPlugState(data);
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartWallSwitch) mSmartDeviceList.get(i))
								.setmOperateState(SmartWallSwitch.SSOperateState.OPEN);
					}

					@Override
					public void onAckError(byte code) {
					}
				});
	}

	private void openClosePlug(int i, boolean open) {
		if (open) {
			openPlug(i);
		} else {
			closePlug(i);
		}
	}

	/**
	 * Same failure rule as the 86 plug: a failed open reverts to CLOSE.
	 */
	private void openPlug(final int i) {
		mSystemCenter.openPlug(mSmartDeviceList.get(i),
				new NetCallBack() {
					@Override
					public void onTimeout() {
						networkUnreachable();
						((SmartPlug) mSmartDeviceList.get(i))
								.setmOperateState(SmartPlug.SSOperateState.CLOSE);
					}

					@Override
					public void onOk(byte[] data) {
						((SmartPlug) mSmartDeviceList.get(i))
								.setmPowerState(data);
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartPlug) mSmartDeviceList.get(i))
								.setmOperateState(SmartPlug.SSOperateState.CLOSE);
					}

					@Override
					public void onAckError(byte code) {

					}
				});
	}

	/**
	 * A failed close reverts to OPEN.
	 */
	private void closePlug(final int i) {
		mSystemCenter.closePlug(mSmartDeviceList.get(i),
				new NetCallBack() {

					@Override
					public void onTimeout() {
						networkUnreachable();
						((SmartPlug) mSmartDeviceList.get(i))
								.setmOperateState(SmartPlug.SSOperateState.OPEN);
					}

					@Override
					public void onOk(byte[] data) {
						((SmartPlug) mSmartDeviceList.get(i))
								.setmPowerState(data);
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNetError() {
						networkError();
						((SmartPlug) mSmartDeviceList.get(i))
								.setmOperateState(SmartPlug.SSOperateState.OPEN);
					}

					@Override
					public void onAckError(byte code) {

					}

				});

	}

	/**
	 * The direction comes from the cached power flag, not from openflag: a powered unit gets the
	 * close command and an unpowered one the open command. Success flips the flag without a
	 * redraw.
	 */
	private void openCloseAir(final SmartAir mAir, boolean openflag) {
		if (mAir.ismPower()) {
			mSystemCenter.closeAirPower(mAir,
					new NetCallBack() {
						@Override
						public void onTimeout() {
							networkUnreachable();
						}

						@Override
						public void onOk(byte[] data) {
							mAir.setmPower(false);
						}

						@Override
						public void onNetError() {
							networkError();
						}

						@Override
						public void onAckError(byte code) {

						}
					});
		} else {
			mSystemCenter.openAirPower(mAir,new NetCallBack() {
				@Override
				public void onTimeout() {
					networkUnreachable();
				}

				@Override
				public void onOk(byte[] data) {
					mAir.setmPower(true);
				}

				@Override
				public void onNetError() {
					networkError();
				}

				@Override
				public void onAckError(byte code) {

				}
			});
		}
	}

	/**
	 * Linear search by MAC ignoring case; returns the first match. For example with 3 rows and no
	 * match the loop ends at 3, which becomes -1.
	 */
	private int getDevicePostion(SmartDeviceBean sdb) {
		int i;
		for (i = 0; i < mSmartDeviceList.size(); i++) {
			if (sdb.getSmartdevice_mac().equalsIgnoreCase(
					mSmartDeviceList.get(i).getSmartdevice_mac())) {
				break;
			}
		}
		if (i >= mSmartDeviceList.size()) {
			i = -1;
		}
		return i;
	}

	/**
	 * Passes a null password, so the dialog is opened without the stored one.
	 */
	private void pwdError(SmartDeviceBean sp) {
		ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.device_pwd_error));
		showInputPwdDialog(null, getDevicePostion(sp));
	}

	/**
	 * Only informs and redraws; the bean is left unchanged.
	 */
	private void deviceHasUsed() {
		ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.device_be_used));
		mDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * Both helpers redraw before showing their notice, so a state change just written by the
	 * caller appears first; they differ only in the message string.
	 */
	private void networkError() {
		mDeviceListAdapter.notifyDataSetChanged();
		ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.net_not_connect));
	}
	
	private void networkUnreachable() {
		mDeviceListAdapter.notifyDataSetChanged();
		ShowNotice.showShortNotice(this,
				MyTools.getString(this, R.string.net_very_slow));
	}

	/**
	 * Rebuilds the list from the database rows of smartType, copying each row into its typed bean
	 * class so the callbacks can cast it. Live state such as online flags is lost and comes back
	 * with the next poll.
	 */
	private void refreshListData() {
		// Clearing first means the duplicate check below only sees beans added earlier in this
		// same pass.
		if (!mSmartDeviceList.isEmpty()) {
			mSmartDeviceList.clear();
		}
		List<SmartDeviceBean> tmpDeviceList = mDBSmartDeviceUtils
				.queryAllSmartType(smartType);
		if (tmpDeviceList != null) {
			for (SmartDeviceBean sdb : tmpDeviceList) {
				boolean find = false;
				// Duplicate MAC rows: if name, icon and password all match an earlier bean, the
				// new row is skipped; otherwise the earlier bean is removed and the new row is
				// added at the end. For example two rows with the same MAC and different names
				// leave only the second.
				for (SmartDeviceBean sp : mSmartDeviceList) {
					if (sp.getSmartdevice_mac().equalsIgnoreCase(
							sdb.getSmartdevice_mac())) {
						if ((!sp.getSmartdevice_name().equals(
								sdb.getSmartdevice_name()))
								|| (!sp.getSmartdevice_icon().equals(
										sdb.getSmartdevice_icon()))
								|| (!sp.getSmartdevice_pwd().equals(
										sdb.getSmartdevice_pwd()))) {
							find = false;
							mSmartDeviceList.remove(sp);
						} else {
							find = true;
						}
						// The break right after remove stops the for-each before its iterator
						// moves again.
						break;
					}
				}
				if (find == false) {
					// Types without a case, including the null smartType result if any, add
					// nothing.
					switch (sdb.getSmartType()) {
					case DETECTOR:
						SmartDetector sd = new SmartDetector();
						sd.setMacStr(sdb.getSmartdevice_mac());
						sd.setSmartdevice_name(sdb.getSmartdevice_name());
						sd.setSmartdevice_icon(sdb.getSmartdevice_icon());
						sd.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						sd.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						sd.setSmartdevice_find(sdb.getSmartdevice_find());
						sd.setSmartdevice_type(sdb.getSmartdevice_type());
						mSmartDeviceList.add(sd);
						break;
					case PLUG86:
					// Both types share the SmartPlug86 bean, matching the casts in the refresh and
					// entry paths.
					case ANTIGAME:
						SmartPlug86 sp86 = new SmartPlug86();
						sp86.setMacStr(sdb.getSmartdevice_mac());
						sp86.setSmartdevice_name(sdb.getSmartdevice_name());
						sp86.setSmartdevice_icon(sdb.getSmartdevice_icon());
						sp86.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						sp86.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						sp86.setSmartdevice_find(sdb.getSmartdevice_find());
						sp86.setSmartdevice_type(sdb.getSmartdevice_type());
						mSmartDeviceList.add(sp86);
						break;
					case WARM:
						SmartWarm sw = new SmartWarm();
						sw.setMacStr(sdb.getSmartdevice_mac());
						sw.setSmartdevice_name(sdb.getSmartdevice_name());
						sw.setSmartdevice_icon(sdb.getSmartdevice_icon());
						sw.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						sw.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						sw.setSmartdevice_find(sdb.getSmartdevice_find());
						sw.setSmartdevice_type(sdb.getSmartdevice_type());
						mSmartDeviceList.add(sw);
						break;
					case PLUG:
						SmartPlug sp = new SmartPlug();
						sp.setMacStr(sdb.getSmartdevice_mac());
						sp.setSmartdevice_name(sdb.getSmartdevice_name());
						sp.setSmartdevice_icon(sdb.getSmartdevice_icon());
						sp.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						sp.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						sp.setSmartdevice_find(sdb.getSmartdevice_find());
						sp.setSmartdevice_type(sdb.getSmartdevice_type());
						mSmartDeviceList.add(sp);
						break;
					case AIR:
						SmartAir sa = new SmartAir();
						sa.setMacStr(sdb.getSmartdevice_mac());
						sa.setSmartdevice_name(sdb.getSmartdevice_name());
						sa.setSmartdevice_icon(sdb.getSmartdevice_icon());
						sa.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						sa.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						sa.setSmartdevice_find(sdb.getSmartdevice_find());
						sa.setSmartdevice_type(sdb.getSmartdevice_type());
						mSmartDeviceList.add(sa);
						break;
					case O2:
						SmartO2 so = new SmartO2();
						so.setMacStr(sdb.getSmartdevice_mac());
						so.setSmartdevice_name(sdb.getSmartdevice_name());
						so.setSmartdevice_icon(sdb.getSmartdevice_icon());
						so.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						so.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						so.setSmartdevice_find(sdb.getSmartdevice_find());
						so.setSmartdevice_type(sdb.getSmartdevice_type());
						mSmartDeviceList.add(so);
						break;
					// The gateway bean gets type 0 and its own MAC as gateway_mac; each stored
					// node then becomes its own SmartWallSwitch inside nodeList, not a separate
					// list row.
					case WALLSWITCH:
						SmartWallSwitch sws = new SmartWallSwitch();
						sws.set24MacStr(sdb.getSmartdevice_mac());
						sws.setSmartdevice_name(sdb.getSmartdevice_name());
						sws.setSmartdevice_icon(sdb.getSmartdevice_icon());
						sws.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						sws.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						sws.setSmartdevice_find(sdb.getSmartdevice_find());
						sws.setSmartdevice_type(sdb.getSmartdevice_type());
						sws.setSmartdevice_ip(sdb.getSmartdevice_ip());
						sws.type = 0;
						sws.gateway_mac = sdb.getSmartdevice_mac();
						List<WallSwitchNodeBean> list = mDBSmartDeviceUtils.queryAllNode(sdb);
						for (int i = 0; i < list.size(); i++) {
							SmartWallSwitch aSwitch = new SmartWallSwitch();
							aSwitch.openNum = list.get(i).node_num;
							aSwitch.type = list.get(i).node_type;
							aSwitch.set24MacStr(list.get(i).node_mac);
							aSwitch.smartdevice_name = list.get(i).node_name;
							aSwitch.gateway_mac = list.get(i).gateway_mac;
							// The node's switchName is kept in the smartdevice_ip field.
							aSwitch.smartdevice_ip = list.get(i).switchName;
							aSwitch.smartdevice_icon = list.get(i).node_icon;
							aSwitch.smartdevice_type =
									SmartDeviceBean.SmartDeviceType.WALLSWITCH.ordinal();
							sws.nodeList.add(aSwitch);
						}
						mSmartDeviceList.add(sws);
						break;
					case CLEANWATER:
						SmartCleanwater cw = new SmartCleanwater();
						cw.setMacStr(sdb.getSmartdevice_mac());
						cw.setSmartdevice_name(sdb.getSmartdevice_name());
						cw.setSmartdevice_icon(sdb.getSmartdevice_icon());
						cw.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						cw.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						cw.setSmartdevice_find(sdb.getSmartdevice_find());
						cw.setSmartdevice_type(sdb.getSmartdevice_type());
						cw.setSmartdevice_ip(sdb.getSmartdevice_ip());
						mSmartDeviceList.add(cw);
						break;
					case CLEANBODY:
						CleanBodyBean cb = new CleanBodyBean();
						// The body cleaner keeps its MAC both as bytes, converted by MyTools, and
						// as the string.
						cb.mac = MyTools.strMacToByte(sdb.getSmartdevice_mac());
						cb.setSmartdevice_mac(sdb.getSmartdevice_mac());
						cb.setSmartdevice_name(sdb.getSmartdevice_name());
						cb.setSmartdevice_icon(sdb.getSmartdevice_icon());
						cb.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						cb.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						cb.setSmartdevice_find(sdb.getSmartdevice_find());
						cb.setSmartdevice_type(sdb.getSmartdevice_type());
						cb.setSmartdevice_ip(sdb.getSmartdevice_ip());
						mSmartDeviceList.add(cb);
						break;
					default:
						break;
					}
				}
			}
		}
		// Redraws and closes the pull header, also when the database returned null and the list
		// stayed empty.
		mDeviceListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}
	/**
	 * Only the first call builds the model, with the bean passed then and a listener that redraws
	 * on each result; later calls reuse it, and queryState receives its bean per call.
	 */
	void initCleanModel(SmartDeviceBean sdb){
		if (cleanBodyModel == null) {
			cleanBodyModel = new CleanBodyModelImpl(new CleanBodyModel.Listener() {

				@Override
				public void result(CleanBodyBean bean) {
					mDeviceListAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}, (CleanBodyBean) sdb);
		}
	}
}
