/*
 * Shows the stored smart devices in a pull-to-refresh list and lets the user open, switch, edit
 * and delete them. Rows are read from the local database into the static mSmartDeviceList as typed
 * device objects; the adapter draws that same list, and most control screens are handed a position
 * in it. Only the rows on screen are polled through the SystemCenter singleton: at start, on
 * resume, when the fragment becomes visible, on pull, one second after a touch scroll and when the
 * context handler gets message 10. Each reply updates its device object and redraws the list. Row
 * buttons and dialogs report back through mMessageHandler by message code, and that handler is
 * also published as mStaticHandler.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.cleanbody.view.CleanBodyActivity;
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
import com.aldaza.tech.midi.smart.utils.Tool;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity;
import com.aldaza.tech.midi.smart.warm.entity.SmartWarm;
import com.aldaza.tech.midi.smart.warm.ui.Activity_warm;
import com.aldaza.tech.midi.smart.widget.DialogModifyPwd;
import com.aldaza.tech.midi.smart.widget.DialogSimpleSense;
import com.aldaza.tech.midi.smart.widget.DialogSimpleTip;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表 Fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class FragmentDeviceList extends Fragment
{
	/**
	 * Milliseconds a pull-to-refresh may run before a STOP_REFRESH message ends it, whether or not
	 * any device reply has arrived.
	 */
	private static final int LISTVIEW_DELAY_TIME=5000;
	/** 设备列表视图 */
	private ListView mDeviceListView;

	/** 更新的设备列表 */
	public static ArrayList<SmartDeviceBean> mSmartDeviceList = new ArrayList<SmartDeviceBean>();

	/** 存储的设备列表 */
	public static ArrayList<SmartDeviceBean> mSmartDeviceListTmp = new ArrayList<SmartDeviceBean>();

	/** 设备列表 Adapter */
	private DeviceListViewAdapter mDeviceListAdapter;

	/** PullToRefreshListView 列表视图 */
	private PullToRefreshListView mPullRefreshListView;

	// 数据库工具
	private DBSmartDeviceUtils mDBSmartDeviceUtils;

	/** 初始化标识符 */
	private static boolean mFirstEntry = true;

	/** 增加新设备 LinearLayout */
	private LinearLayout mFootFl;

	/** 增加新设备按钮 */
	private FrameLayout mAddNewDeviceTv;

	/** 标题栏 */
	private TitleView mTitle;

	/** 停止下拉刷新 */
	private static final int STOP_REFRESH = 110;

	/** 正在加载对话框 */
	private LoadingDialog mLoadingDialog;

	/** 系统控制中心 */
	private SystemCenter mSystemCenter;

	/** 是否在编辑状态 */
	public static boolean mEditState;

	/** 删除设备确认对话框 */
	private DialogSimpleTip mDeleteDialog;

	/** 设备密码对话框 */
	private DialogModifyPwd mModifyPwdDialog;

	private DialogSimpleSense mDialoNotice;

	/** 清洗身体模型 */
	private CleanBodyModelImpl cleanBodyModel = null;

	/**
	 * Assigned mMessageHandler in initData, so code outside the fragment can post the message
	 * codes that handler understands. Because the field is static, it holds the handler of
	 * whichever instance ran initData last.
	 */
	public static Handler mStaticHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated with no parent, so nothing is attached here; the returned view is
		// attached by the fragment machinery.
		return inflater.inflate(R.layout.fragment_device_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The order matters: initView creates mDeviceListView, which initData then gives its
		// adapter, and run() needs the database helper and adapter that initData creates.
		this.initView(getView());
		this.initData();
		// Loads the list only the first time any instance starts in this process, because
		// mFirstEntry is static.
		this.run();
		// Polls the visible rows once the list has had a second to lay out, since refreshAllData
		// takes its range from the list's first and last visible positions.
		scroll_handler.postDelayed(runnable, 1000L);
	}

	/**
	 * 初始化 View
	 */
	private void initView(View view)
	{
		this.mTitle = (TitleView) view.findViewById(R.id.fragment_device_list_title);

		this.mTitle.hiddenLeftButton();

		this.mTitle.showTitleName(Tool.translate(getResources(), "设备列表", "Device"));

		this.mTitle.setRightButton(R.drawable.title_btn_edit);

		// The right title button toggles between list mode and edit mode; which branch runs
		// depends on the adapter's current status, not on mEditState.
		this.mTitle.setRightButtonOnClickListener(new ViewClickVibrate()
		{
			@Override
			public void onClick(View v)
			{
				super.onClick(v);
				// In edit mode a tap finishes editing: the add-device footer, removed when editing
				// began, is put back and the pending deletions are confirmed.
				if (mDeviceListAdapter.isEditStatue())
				{
					mDeviceListView.addFooterView(mFootFl);
					// 删除设备
					showDeleteDialog();
				}
				else
				{
					// Entering edit mode hides the add-device footer; if the list turns out to be
					// empty, switchToListEdit adds it back.
					mDeviceListView.removeFooterView(mFootFl);
					// 编辑设备
					switchToListEdit();
				}
			}
		});

		this.mTitle.setLeftButton(R.drawable.title_btn_add_sense);
		// The listener adds nothing to the base class's onClick.
		this.mTitle.setLeftButton("", new ViewClickVibrate()
		{
			@Override
			public void onClick(View v)
			{
				super.onClick(v);
			}
		});

		this.mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_device_list_listview);

		this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The "HH" pattern gives a 24-hour hour.
				CharSequence date = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
				// The label shows the time at which this pull started, formatted as a 24-hour date
				// and time.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(date);
				refreshView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_refresh));
				// Polls only the rows on screen, in background mode, so no loading dialog is shown
				// for a pull.
				refreshAllData(true);
				// Ends the refresh spinner after LISTVIEW_DELAY_TIME, so the pull stops even when
				// no reply calls onRefreshComplete, for example when the visible range holds no
				// device or only types whose callbacks never complete it.
				mPullRefreshListView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Message msg = Message.obtain();
						msg.what = STOP_REFRESH;
						mMessageHandler.sendMessage(msg);
					}
				}, LISTVIEW_DELAY_TIME);
			}
		});

		// Row listeners and footers go on the inner ListView, while refresh listening and
		// completion stay on the pull-to-refresh wrapper.
		this.mDeviceListView = this.mPullRefreshListView.getRefreshableView();
		this.mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Taps do nothing in edit mode, where rows are being picked for deletion.
				if (!mDeviceListAdapter.isEditStatue())
				{
					// List positions run one ahead of device indices, so row position 1 opens
					// device 0.
					switchToDeviceCtr(position-1);
				}
			}
		});

		this.mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id)
			{
				// In edit mode the long press is not consumed and returns false; otherwise it
				// opens the device information screen for position minus one and consumes the
				// event.
				if (mDeviceListAdapter.isEditStatue())
				{

				}
				else
				{
					// 编辑设备
					switchToDeviceInfo(position-1);
					return true;
				}
				return false;
			}
		});
		
		this.mDeviceListView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触摸滚动的时候
					Log.e("sunke", "scroll");
					// Debounces polling: each new touch scroll cancels the pending refresh and
					// schedules another, so polling runs only once scrolling has stopped for a
					// second.
					scroll_handler.removeCallbacks(runnable);
					scroll_handler.postDelayed(runnable, 1000);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		this.mAddNewDeviceTv = (FrameLayout) view.findViewById(R.id.fragment_device_list_add_tv);
		this.mAddNewDeviceTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchToAddDevice();
			}
		});

		// A footer row that opens the add-device screen; the title button removes it in edit mode
		// and puts it back afterwards.
		this.mFootFl = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_device_list_foot_fl,
				null);
		// Added before initData calls setAdapter; older platform versions accepted list footers
		// only before an adapter was set.
		this.mDeviceListView.addFooterView(this.mFootFl);

		this.mFootFl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchToAddDevice();
			}
		});
	}

	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the fragment; the delayed polling runnable runs there.
	 */
	private Handler scroll_handler = new Handler();
	// 延迟刷新可见设备的数据
	private Runnable runnable = new Runnable() 
	{  
		@Override  
		public void run() 
		{  
			Log.e("sunke", "runnable");
			// Polls only what is on screen, so scrolling to new rows is what triggers their status
			// queries.
			refreshAllData(true);

		}  
	};

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		this.mDBSmartDeviceUtils = new DBSmartDeviceUtils(getActivity());

		this.mLoadingDialog = new LoadingDialog(getActivity());

		// mEditState is static, so this also resets the flag for any other code that reads
		// FragmentDeviceList.mEditState.
		this.mEditState = false;

		// The adapter gets the static list itself, so each add, remove or clear on
		// mSmartDeviceList shows after notifyDataSetChanged, and the adapter is also given
		// mMessageHandler to report row actions.
		this.mDeviceListAdapter = new DeviceListViewAdapter(getActivity(), mSmartDeviceList, mMessageHandler,
				DeviceListViewAdapter.DeviceListStatue.SHOW);
		this.mDeviceListView.setAdapter(this.mDeviceListAdapter);

		mSystemCenter = SystemCenter.getInstance();

		// SystemCenter is a singleton, so this replaces any handler set by an earlier instance; it
		// posts message 10 here to ask for a full reload.
		mSystemCenter.setContextHandler(mContextHandler);

		mStaticHandler = mMessageHandler;
	}

	/**
	 * Opens CleanwaterActivityTemp with the device's list position, keyed by CleanwaterActivity's
	 * class name rather than by the class being started, plus the same "currentact" value 2 that
	 * every screen launched here receives.
	 */
	public void SwitchToCleanWater(int i)
	{

		Intent mainIntent = new Intent(getActivity(), CleanwaterActivityTemp.class);
		mainIntent.putExtra("currentact", 2);
		mainIntent.putExtra(CleanwaterActivity.class.getName(), i);
		this.startActivity(mainIntent);

	}

	/**
	 * 运行
	 */
	private void run()
	{
		if (mFirstEntry)
		{
			mFirstEntry = false;

			// Fills the shared list from the database first; without rows there is nothing to
			// poll, so refreshAllData is skipped when the list is still empty.
			refreshListData();

			if (mSmartDeviceList.size() > 0)
			{
				this.refreshAllData(true);
			}
		}
	}

	/**
	 * Stores a device row whose name is also its MAC and whose type code is 8, and returns it. The
	 * row is only written to the database; it reaches mSmartDeviceList on the next
	 * refreshListData.
	 */
	public SmartDeviceBean AddSense(String name)
	{
		SmartDeviceBean Sense = new SmartDeviceBean();
		Sense.setSmartdevice_name(name);
		Sense.setSmartdevice_mac(name);
		Sense.setSmartdevice_type(8);
		mDBSmartDeviceUtils.insertSmartDevice(Sense);

		return Sense;
	}

	/**
	 * 更新列表数据
	 */
	private void refreshListData()
	{
		//遍历数据库
		List<SmartDeviceBean> tmpDeviceList = this.mDBSmartDeviceUtils.queryAllSmartDevice();
		// With a null result the shared list is left as it is and only redrawn.
		if (tmpDeviceList == null) {
			//数据库中没有数据
		}
		else 
		{
			//数据库中有数据
			for (SmartDeviceBean sdb : tmpDeviceList)
			{
				//在listview中找相同Mac的
				boolean find = false;
				// Matches a database row to a list entry by MAC, ignoring case. A match whose
				// name, icon and password are all equal is kept as it is, together with its live
				// online and power state.
				for (SmartDeviceBean sp : mSmartDeviceList)
				{
					//相同就找到了
					if (sp.getSmartdevice_mac().equalsIgnoreCase(sdb.getSmartdevice_mac()))
					{
						if(sp.getSmartdevice_name().equals(sdb.getSmartdevice_name()) &&
								sp.getSmartdevice_icon().equals(sdb.getSmartdevice_icon())&&
								sp.getSmartdevice_pwd().equals(sdb.getSmartdevice_pwd()))
						{
							find = true;
						}
						else
						{
							find = false;
							// A changed entry is dropped and rebuilt below, so it moves to the end
							// of the list. Example: list entry "aa:bb" named "Lamp" against
							// database row "AA:BB" named "Lamp2" is removed, and a new object
							// named "Lamp2" is appended.
							mSmartDeviceList.remove(sp);
						}
						// Leaving the loop right after remove keeps the for-each iterator from
						// being advanced over the changed list.
						break;
					}
				}

				//没有找到
				if (!find)
				{
					// Builds the typed object for the stored type; list entries that match no
					// database row are never removed by this method.
					switch (sdb.getSmartType())
					{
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
						
					// ANTIGAME rows share the SmartPlug86 type and, later, its query and switching
					// calls.
					case PLUG86:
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
					case CLEANWATER:
						
						SmartCleanwater scw = new SmartCleanwater();
						scw.setMacStr(sdb.getSmartdevice_mac());
						scw.setSmartdevice_name(sdb.getSmartdevice_name());
						scw.setSmartdevice_icon(sdb.getSmartdevice_icon());
						scw.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						scw.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						scw.setSmartdevice_find(sdb.getSmartdevice_find());
						scw.setSmartdevice_type(sdb.getSmartdevice_type());
						mSmartDeviceList.add(scw);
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
						
					case CLEANBODY:
						// Uses setSmartdevice_mac where the other types use setMacStr.
						CleanBodyBean cleanBodyBean = new CleanBodyBean();
						cleanBodyBean.setSmartdevice_mac(sdb.getSmartdevice_mac());
						cleanBodyBean.setSmartdevice_name(sdb.getSmartdevice_name());
						cleanBodyBean.setSmartdevice_icon(sdb.getSmartdevice_icon());
						cleanBodyBean.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						cleanBodyBean.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						cleanBodyBean.setSmartdevice_find(sdb.getSmartdevice_find());
						cleanBodyBean.setSmartdevice_type(sdb.getSmartdevice_type());
						mSmartDeviceList.add(cleanBodyBean);
						break;
					case WALLSWITCH:
						SmartWallSwitch sws = new SmartWallSwitch();
						// The gateway row is stored under set24MacStr, and its gateway_mac points
						// to its own MAC.
						sws.set24MacStr(sdb.getSmartdevice_mac());
						sws.setSmartdevice_name(sdb.getSmartdevice_name());
						sws.setSmartdevice_icon(sdb.getSmartdevice_icon());
						sws.setSmartdevice_ssid(sdb.getSmartdevice_ssid());
						sws.setSmartdevice_pwd(sdb.getSmartdevice_pwd());
						sws.setSmartdevice_find(sdb.getSmartdevice_find());
						sws.setSmartdevice_type(sdb.getSmartdevice_type());
						sws.setSmartdevice_ip(sdb.getSmartdevice_ip());
						sws.type = 0;//type表示是网关还是控制器，0是网关，1是控制器
						sws.gateway_mac = sdb.getSmartdevice_mac();//控制器对应的网关
						ArrayList<WallSwitchNodeBean> list = 
								(ArrayList<WallSwitchNodeBean>) mDBSmartDeviceUtils.queryAllNode(sdb);
						// Each stored node of this gateway becomes a child SmartWallSwitch in
						// nodeList, with its channel count in openNum, its node type in type and
						// its WALLSWITCH ordinal as device type.
						for (int i = 0;i < list.size();i++){
							SmartWallSwitch aSwitch = new SmartWallSwitch();
							aSwitch.openNum = list.get(i).node_num;
							aSwitch.type = list.get(i).node_type;
							aSwitch.set24MacStr(list.get(i).node_mac);
							aSwitch.smartdevice_name = list.get(i).node_name;
							aSwitch.gateway_mac = list.get(i).gateway_mac;
							// The node's switchName is kept in the smartdevice_ip field.
							aSwitch.smartdevice_ip = list.get(i).switchName;
							aSwitch.smartdevice_icon = list.get(i).node_icon;
							aSwitch.smartdevice_type = SmartDeviceBean.SmartDeviceType.WALLSWITCH.ordinal();
							sws.nodeList.add(aSwitch);
						}
						mSmartDeviceList.add(sws);
						break;
					case SENSE:
					{
						// A scene is stored as the plain bean.
						mSmartDeviceList.add(sdb);
						break;
					}
					// Types without a case are never added, so they do not appear in the list.
					default:
						break;
					}
				}
			}
		}
		// Redraws even when nothing changed or the database returned null.
		this.mDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取设备在列表中的位置
	 * 
	 * @param sdb
	 *            通用设备类
	 * @return 返回位置 -1:不存在
	 */
	private int getDevicePostion(SmartDeviceBean sdb)
	{
		// Returns the first index whose MAC equals the bean's MAC, ignoring case, or -1; pwdError
		// passes -1 on to showInputPwdDialog, which then shows nothing.
		for (int i = 0; i < mSmartDeviceList.size(); i++)
		{
			if (sdb.getSmartdevice_mac().equalsIgnoreCase(mSmartDeviceList.get(i).getSmartdevice_mac()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * 跳转到设备信息 Activity
	 */
	private void switchToDeviceInfo(int i)
	{
		// 跳入设备信息
		Intent mainIntent = new Intent(getActivity(), ActivityDevicceInformation.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		// Unlike the control screens, which get a position, the information screen gets the device
		// object itself as a Parcelable.
		bundle.putParcelable(ActivityDevicceInformation.class.getName(), mSmartDeviceList.get(i));

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}

	/**
	 * 移动到添加设备 Activity
	 */
	private void switchToAddDevice()
	{
		Intent mainIntent = new Intent(getActivity(), ActivityAddDevice.class);
		this.startActivity(mainIntent);
	}

	
	/**
	 * Asks whether a wall-switch gateway is online; timeouts and network errors mark it
	 * NOTCONNECTSERVER, and notices are shown only when background is false.
	 */
	private void refreshWallSwitchData(final SmartDeviceBean sdb, boolean background)
	{
		mSystemCenter.queryWallSwitchOnline(sdb, new NetCallBack()
		{

			@Override
			public void onTimeout()
			{
				if (!background)
				{
					closeWaitting();
					networkUnreachable();
				}
				((SmartWallSwitch) sdb).setmOnline(SmartWallSwitch.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onOk(byte[] data)
			{
				Log.d("sunke", "refreshWallSwitchData "+data.length);
				((SmartWallSwitch) sdb).setOnlineSate(data);
				if (!background)
				{
					closeWaitting();
				}
				
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError()
			{
				if (!background)
				{
					closeWaitting();
					networkError();
				}
				((SmartWallSwitch) sdb).setmOnline(SmartWallSwitch.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}
	
	/**
	 * 跳入 墙壁开关控制界面
	 * 
	 * @param i
	 */
	private void switchToWallSwitchUI(int i)
	{
		Intent mainIntent = new Intent(getActivity(), WallSwitchActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		bundle.putInt(WallSwitchActivity.class.getName(), i);

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}
	
	
	/**
	 * Switches on every wall-switch channel that a scene names. The scene row reuses fields: pwd
	 * holds the member count in hex, ip the colon-separated indices into the database's WALLSWITCH
	 * rows, and ssid the colon-separated 1-based channel numbers.
	 */
	private void openAllPlug(int sense_id)
	{
		SmartDeviceBean msdb = mSmartDeviceList.get(sense_id);
		
		int msense_num;
		int[] msense_choose = new int[32];
		int[] msense_plugchoose = new int[32];
		
		String ipName = msdb.getSmartdevice_ip();
		String ssidName = msdb.getSmartdevice_ssid();
		String pwdNmae = msdb.getSmartdevice_pwd();
		Log.e("sunke", "ipname"+ipName+"plugname"+ssidName);
		// An empty count means the scene has no members and nothing is sent.
		if (pwdNmae.length() == 0)
		{
			msense_num = 0;
		}
		else
		{
			// Example: pwd "2", ip "0:3", ssid "1:2" gives two members, wall switch 0 channel 1
			// and wall switch 3 channel 2. At most 32 members fit the arrays, and ip and ssid must
			// each hold at least the count's number of entries.
			msense_num = Integer.parseInt(pwdNmae, 16);
		}
		if (msense_num != 0)
		{
			String[] name = ipName.split(":");
			String[] plugname = ssidName.split(":");
			
			List<SmartDeviceBean> mSenseDeviceList = new ArrayList<SmartDeviceBean>();
			if (!mSenseDeviceList.isEmpty())
			{
				mSenseDeviceList.clear();
			}
			// The indices stored in ip are positions in this query's result, so they depend on the
			// order the database returns the WALLSWITCH rows.
			List<SmartDeviceBean> tmpDeviceList = mDBSmartDeviceUtils.queryAllSmartType(SmartDeviceBean.SmartDeviceType.WALLSWITCH);
			if (tmpDeviceList != null)
			{
				for (int i = 0; i < msense_num; i++)
				{
					int name_num = Integer.parseInt(name[i]);
					msense_plugchoose[i] = Integer.parseInt(plugname[i]);
					msense_choose[i] = name_num;
					// A member whose index is beyond the stored wall switches is skipped here and
					// again in the sending loop.
					if (name_num >= tmpDeviceList.size())
					{

					} else
					{
						SmartDeviceBean bean = tmpDeviceList.get(name_num);
						boolean find = false;
						// Builds at most one SmartWallSwitch per MAC, so two members on the same
						// switch share one object.
						for (SmartDeviceBean sp : mSenseDeviceList)
						{
							if (sp.getSmartdevice_mac().equalsIgnoreCase(bean.getSmartdevice_mac()))
							{

								if (sp.getSmartdevice_name().equals(bean.getSmartdevice_name()) && sp.getSmartdevice_icon().equals(bean.getSmartdevice_icon())
										&& sp.getSmartdevice_pwd().equals(bean.getSmartdevice_pwd()))
								{
									find = true;
								} else
								{
									find = false;
									mSenseDeviceList.remove(sp);
								}

								break;
							}

						}

						if (!find)
						{

							switch (bean.getSmartType())
							{
								case WALLSWITCH:
									SmartWallSwitch sws = new SmartWallSwitch();
									sws.set24MacStr(bean.getSmartdevice_mac());
									sws.setSmartdevice_name(bean.getSmartdevice_name());
									sws.setSmartdevice_icon(bean.getSmartdevice_icon());
									sws.setSmartdevice_ssid(bean.getSmartdevice_ssid());
									sws.setSmartdevice_pwd(bean.getSmartdevice_pwd());
									sws.setSmartdevice_find(bean.getSmartdevice_find());
									sws.setSmartdevice_type(bean.getSmartdevice_type());
									sws.setSmartdevice_ip(bean.getSmartdevice_ip());
									mSenseDeviceList.add(sws);
									break;
								default:
									break;
							}
						}
					}
					
				}
			}
			// Sends one request per member, with the 1-based channel turned into a 0-based one.
			// The objects are the temporary ones built above, so plug-state replies update them
			// and not the entries in mSmartDeviceList.
			for (int i = 0; tmpDeviceList != null && i < msense_num; i++)
			{
				if (msense_choose[i] >= tmpDeviceList.size())
				{
					continue;
				}
				for (SmartDeviceBean sp : mSenseDeviceList)
				{
					if (sp.getSmartdevice_mac().equalsIgnoreCase(tmpDeviceList.get(msense_choose[i]).getSmartdevice_mac()))
					{
						SmartWallSwitch msws = ((SmartWallSwitch) sp);
						openWallSwitchPlug(msws, msense_plugchoose[i]-1);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Does what openAllPlug does, reading the same scene fields, but sends close requests.
	 */
	private void closeAllPlug(int sense_id)
	{
		SmartDeviceBean msdb = mSmartDeviceList.get(sense_id);
		
		int msense_num;
		int[] msense_choose = new int[32];
		int[] msense_plugchoose = new int[32];
		
		String ipName = msdb.getSmartdevice_ip();
		String ssidName = msdb.getSmartdevice_ssid();
		String pwdNmae = msdb.getSmartdevice_pwd();
		Log.e("sunke", "ipname"+ipName+"plugname"+ssidName);
		if (pwdNmae.length() == 0)
		{
			msense_num = 0;
		}
		else
		{
			msense_num = Integer.parseInt(pwdNmae, 16);
		}
		if (msense_num != 0)
		{
			String[] name = ipName.split(":");
			String[] plugname = ssidName.split(":");
			
			List<SmartDeviceBean> mSenseDeviceList = new ArrayList<SmartDeviceBean>();
			if (!mSenseDeviceList.isEmpty())
			{
				mSenseDeviceList.clear();
			}
			List<SmartDeviceBean> tmpDeviceList = mDBSmartDeviceUtils.queryAllSmartType(SmartDeviceBean.SmartDeviceType.WALLSWITCH);
			if (tmpDeviceList != null)
			{
				for (int i = 0; i < msense_num; i++)
				{
					int name_num = Integer.parseInt(name[i]);
					msense_plugchoose[i] = Integer.parseInt(plugname[i]);
					msense_choose[i] = name_num;
					if (name_num >= tmpDeviceList.size())
					{

					} else
					{
						SmartDeviceBean bean = tmpDeviceList.get(name_num);
						boolean find = false;
						for (SmartDeviceBean sp : mSenseDeviceList)
						{
							if (sp.getSmartdevice_mac().equalsIgnoreCase(bean.getSmartdevice_mac()))
							{

								if (sp.getSmartdevice_name().equals(bean.getSmartdevice_name()) && sp.getSmartdevice_icon().equals(bean.getSmartdevice_icon())
										&& sp.getSmartdevice_pwd().equals(bean.getSmartdevice_pwd()))
								{
									find = true;
								} else
								{
									find = false;
									mSenseDeviceList.remove(sp);
								}

								break;
							}

						}

						if (!find)
						{

							switch (bean.getSmartType())
							{
								case WALLSWITCH:
									SmartWallSwitch sws = new SmartWallSwitch();
									sws.set24MacStr(bean.getSmartdevice_mac());
									sws.setSmartdevice_name(bean.getSmartdevice_name());
									sws.setSmartdevice_icon(bean.getSmartdevice_icon());
									sws.setSmartdevice_ssid(bean.getSmartdevice_ssid());
									sws.setSmartdevice_pwd(bean.getSmartdevice_pwd());
									sws.setSmartdevice_find(bean.getSmartdevice_find());
									sws.setSmartdevice_type(bean.getSmartdevice_type());
									sws.setSmartdevice_ip(bean.getSmartdevice_ip());
									mSenseDeviceList.add(sws);
									break;
								default:
									break;
							}
						}
					}
					
				}
			}
			for (int i = 0; tmpDeviceList != null && i < msense_num; i++)
			{
				if (msense_choose[i] >= tmpDeviceList.size())
				{
					continue;
				}
				for (SmartDeviceBean sp : mSenseDeviceList)
				{
					if (sp.getSmartdevice_mac().equalsIgnoreCase(tmpDeviceList.get(msense_choose[i]).getSmartdevice_mac()))
					{
						SmartWallSwitch msws = ((SmartWallSwitch) sp);
						closeWallSwitchPlug(msws, msense_plugchoose[i]-1);
						break;
					}
				}
			}
		}
	}
	
	private void closeWallSwitchPlug(final SmartWallSwitch mWallSwitch, int num)
	{
		// Each member request shows the shared dialog, and the first reply for any member closes
		// it.
		showWaitting();
		mSystemCenter.closeWallSwitch(mWallSwitch, num, new NetCallBack()
		{

			@Override
			public void onTimeout()
			{
				
				closeWaitting();
				networkUnreachable();
			}

			@Override
			public void onOk(byte[] data)
			{
				// The reply bytes become the switch's plug state, parsed by SmartWallSwitch.
				mWallSwitch.setmPlugState(data);
				closeWaitting();
			}

			@Override
			public void onNetError()
			{
				closeWaitting();
				networkError();
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}
	
	/**
	 * 打开墙壁开关的某一路
	 * 
	 * @param mWallSwitch
	 * @param num
	 */
	private void openWallSwitchPlug(final SmartWallSwitch mWallSwitch, int num)
	{
		showWaitting();
		mSystemCenter.openWallSwitch(mWallSwitch, num, new NetCallBack()
		{

			@Override
			public void onTimeout()
			{
				closeWaitting();
				networkUnreachable();
			}

			@Override
			public void onOk(byte[] data)
			{
				mWallSwitch.setmPlugState(data);
				closeWaitting();
			}

			@Override
			public void onNetError()
			{
				closeWaitting();
				networkError();
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}
	
	/**
	 * The dialog is shown only by the per-member calls, so it stays up only while a member request
	 * is pending.
	 */
	private void openCloseSense(int i, boolean open)
	{
		if (open)
		{
			openAllPlug(i);
		}
		else
		{
			closeAllPlug(i);
		}
	}
	
	private void openCloseWallSwitch(int i, boolean open)
	{
		// The dialog is closed by the success or error callbacks of the request sent next.
		showWaitting();
		if (open)
		{
			openWallSwitch(i);
		}
		else
		{
			closeWallSwitch(i);
		}
	}

	/**
	 * 打开墙壁开关
	 * 
	 * @param i
	 */
	private void openWallSwitch(int i)
	{
		// Sends the request for the whole switch with the fixed channel argument 8, unlike scene
		// members, which pass one channel each.
		mSystemCenter.openWallSwitch(mSmartDeviceList.get(i), 8, 
		 new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartWallSwitch) mSmartDeviceList.get(i)).setmPlugState(data);
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError()
			{
				// networkError closes the dialog and redraws; the operate state is then set to
				// CLOSE after a failed open.
				networkError();
				((SmartWallSwitch) mSmartDeviceList.get(i)).setmOperateState(SmartWallSwitch.SSOperateState.CLOSE);
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartWallSwitch) mSmartDeviceList.get(i)).setmOperateState(SmartWallSwitch.SSOperateState.CLOSE);
			}

			@Override
			public void onAckError(byte ack)
			{
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();
				
				
			}
		});
	}
	
	private void closeWallSwitch(int i)
	{
		mSystemCenter.closeWallSwitch(mSmartDeviceList.get(i), 8, 
		new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartWallSwitch) mSmartDeviceList.get(i)).setmPlugState(data);
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError()
			{
				// After a failed close the operate state is set to OPEN.
				networkError();
				((SmartWallSwitch) mSmartDeviceList.get(i)).setmOperateState(SmartWallSwitch.SSOperateState.OPEN);
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartWallSwitch) mSmartDeviceList.get(i)).setmOperateState(SmartWallSwitch.SSOperateState.OPEN);
			}

			@Override
			public void onAckError(byte ack)
			{
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();
				
			}
		});
	}
	

	/**
	 * 非情景设备时切换主界面标签页
	 */
	private void switchToDeviceCtr(int i)
	{
		// Devices that may be operated go straight to their screen; otherwise the user is asked
		// for the password stored for that row.
		if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i)))
		{
			readyEntryDeviceCtrlUI(i);
		}
		else
		{
			showInputPwdDialog(mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
		}
	}

	/**
	 * 显示输入密码对话框
	 * 
	 * @param pwd
	 */
	private void showInputPwdDialog(String pwd, int id)
	{
		// An index of -1 means the device was not found, so no dialog is built or shown.
		if (id != -1)
		{
			// A new dialog is built for each request and given mMessageHandler with the list
			// index; the handler's case 2 takes such an index with a String password.
			mModifyPwdDialog = new DialogModifyPwd(getActivity(), R.style.MyDialog, R.layout.popup_modify_pwd,
					mMessageHandler, pwd, id);
		}
		else
		{
			return;
		}
		mModifyPwdDialog.show();
	}
	
	/**
	 * 准备进入设备控制界面
	 * 
	 * @param pos
	 */
	private void readyEntryDeviceCtrlUI(int pos)
	{

		// Shown before the type switch; the types that open their screen directly close it again
		// at once.
		showWaitting();

		// Start to query online state.

		switch (mSmartDeviceList.get(pos).getSmartType())
		{
			case DETECTOR:
				// Entry Smart Bundle control UI
				readyEntryDetector(pos);
				break;
			case PLUG:
				// Entry Smart Plug control UI
				readyEntryPlug(pos);
				break;
			case PLUG86:
				// Entry Smart Plug86 control UI
				Log.i("sunke", "sunkeready");
				readyEntryPlug86(pos);
				break;
			case WARM:
				Log.i("sunke", "sunkeWarm");
				readyEntryWarm(pos);
				break;
			case AIR:
				readyEntryAir(pos);
				break;
			case O2:
				readyEntryO2(pos);
				break;
			// Wall switches, clean-water and clean-body devices open their screens without an
			// online check.
			case WALLSWITCH:
				closeWaitting();
				switchToWallSwitchUI(pos);
				break;
			case CLEANWATER:
				closeWaitting();
				SwitchToCleanWater(pos);
				break;
			case CLEANBODY:
				closeWaitting();
				// Opens the clean-body screen with the position keyed by CleanBodyActivity's class
				// name.
				startActivity(new Intent(getActivity(), CleanBodyActivity.class).putExtra("currentact", 2)
						.putExtra(CleanBodyActivity.class.getName(), pos));
				break;
			default:
				break;
		}
	}
	
	/**
	 * 准备进入监护仪控制界面
	 * 
	 * @param pos
	 */
	private void readyEntryDetector(final int pos)
	{
		// Opens the detector screen only after the online reply says it is online; the reply also
		// updates the shared device object.
		mSystemCenter.queryDetecorOnline(mSmartDeviceList.get(pos), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartDetector) mSmartDeviceList.get(pos)).setOnlineSate(data);

				closeWaitting();

				if (((SmartDetector) mSmartDeviceList.get(pos)).ismOnline())
				{
					switchToDetectorUI(pos);
				}
				else
				{
					ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
							R.string.device_outline));
				}
			}

			@Override
			public void onTimeout()
			{
				// networkUnreachable already shows the net_very_slow notice, so this notice
				// appears a second time; the detector's online flag is not changed on a timeout.
				networkUnreachable();
				ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
						R.string.net_very_slow));
			}

			@Override
			public void onNetError()
			{
				networkError();
				((SmartDetector) mSmartDeviceList.get(pos)).setmOnline(false);
				mPullRefreshListView.onRefreshComplete();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAckError(byte ack)
			{
				// Ack 25 is handled as a wrong password and opens the password dialog; other acks
				// only close the loading dialog.
				if (ack == 25)
				{
					pwdError(mSmartDeviceList.get(pos));
				}
				else
				{
					closeWaitting();
				}
			}
		});
	}
	
	/**
	 * 准备进入暖风机控制界面
	 * 
	 * @param pos
	 */
	private void readyEntryWarm(final int pos)
	{
		// Same flow as readyEntryDetector for a warm device, but a timeout also marks it offline,
		// and ack 27 goes to deviceHasUsed.
		mSystemCenter.queryWarmOnline(mSmartDeviceList.get(pos), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartWarm) mSmartDeviceList.get(pos)).setOnlineSate(data);

				closeWaitting();

				if (!((SmartWarm) mSmartDeviceList.get(pos)).isOnline())
				{
					ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
							R.string.device_outline));
				}
				else
				{
					// Entry UI
					Log.i("sunke", "sunkeswitch");
					switchToWarmUI(pos);
				}
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartWarm) mSmartDeviceList.get(pos)).setmOnline(false);
				ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(), 
						R.string.net_very_slow));
			}

			@Override
			public void onNetError()
			{
				networkError();
				((SmartWarm) mSmartDeviceList.get(pos)).setmOnline(false);
				mPullRefreshListView.onRefreshComplete();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAckError(byte ack)
			{
				// Acks other than 25 and 27 leave the loading dialog shown.
				if (ack == 25)
				{
					pwdError(mSmartDeviceList.get(pos));
				} else if (ack == 27)
				{
					deviceHasUsed();
				}
			}
		});

	}
	
	/**
	 * 准备进入插座控制界面
	 * 
	 * @param pos
	 */
	private void readyEntryPlug86(final int pos)
	{
		// Same flow for PLUG86 rows; failures set the state to NOTCONNECTSERVER instead of a
		// boolean.
		mSystemCenter.queryPlug86Online(mSmartDeviceList.get(pos), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug86) mSmartDeviceList.get(pos)).setOnlineSate(data);

				closeWaitting();

				if (!((SmartPlug86) mSmartDeviceList.get(pos)).isOnline())
				{
					ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
							R.string.device_outline));
				}
				else
				{
					// Entry UI
					Log.i("sunke", "sunkeswitch");
					switchToPlug86UI(pos);
				}
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartPlug86) mSmartDeviceList.get(pos)).setmOnline(SmartPlug86.SSOnlineState.NOTCONNECTSERVER);
				ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(), 
						R.string.net_very_slow));
			}

			@Override
			public void onNetError()
			{
				networkError();
				((SmartPlug86) mSmartDeviceList.get(pos)).setmOnline(SmartPlug86.SSOnlineState.NOTCONNECTSERVER);
				mPullRefreshListView.onRefreshComplete();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAckError(byte ack)
			{
				if (ack == 25)
				{
					pwdError(mSmartDeviceList.get(pos));
				} else if (ack == 27)
				{
					deviceHasUsed();
				}
			}
		});

	}
	
	/**
	 * 准备进入插座控制界面
	 * 
	 * @param pos
	 */
	private void readyEntryPlug(final int pos)
	{
		// Same flow for PLUG rows, with the NOTCONNECTSERVER state on timeout and network error.
		mSystemCenter.queryPlugOnline(mSmartDeviceList.get(pos), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug) mSmartDeviceList.get(pos)).setOnlineSate(data);

				closeWaitting();

				if (!((SmartPlug) mSmartDeviceList.get(pos)).isOnline())
				{
					ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
							R.string.device_outline));
				}
				else
				{
					// Entry UI
					switchToPlugUI(pos);
				}
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartPlug) mSmartDeviceList.get(pos)).setmOnline(SmartPlug.SSOnlineState.NOTCONNECTSERVER);
				ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
						R.string.net_very_slow));

			}

			@Override
			public void onNetError()
			{
				networkError();
				((SmartPlug) mSmartDeviceList.get(pos)).setmOnline(SmartPlug.SSOnlineState.NOTCONNECTSERVER);
				mPullRefreshListView.onRefreshComplete();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAckError(byte ack)
			{
				if (ack == 25)
				{
					pwdError(mSmartDeviceList.get(pos));
				} else if (ack == 27)
				{
					deviceHasUsed();
				}
			}
		});

	}
	
	/**
	 * 准备进入空调控制界面
	 * 
	 * @param pos
	 */
	private void readyEntryAir(final int pos)
	{
		// Air devices follow the detector flow: a timeout shows notices but leaves the online flag
		// unchanged.
		mSystemCenter.queryAirOnline(mSmartDeviceList.get(pos), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartAir) mSmartDeviceList.get(pos)).setOnlineSate(data);

				closeWaitting();

				if (((SmartAir) mSmartDeviceList.get(pos)).ismOnline())
				{
					switchToAirUI(pos);
				}
				else
				{
					ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
							R.string.device_outline));
				}
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
						R.string.net_very_slow));
			}

			@Override
			public void onNetError()
			{
				networkError();
				((SmartAir) mSmartDeviceList.get(pos)).setmOnline(false);
				mPullRefreshListView.onRefreshComplete();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAckError(byte ack)
			{
				// Ack code 25 is the password error, as for the other types.
				if (ack == 25)
				{
					pwdError(mSmartDeviceList.get(pos));
				}
				else
				{
					closeWaitting();
				}
			}
		});
	}

	private void readyEntryO2(final int pos)
	{
		 // O2 devices follow the same flow.
		 mSystemCenter.queryO2Online(mSmartDeviceList.get(pos), new NetCallBack()
		 {
			 @Override
			 public void onOk(byte[] data)
			 {
				 ((SmartO2) mSmartDeviceList.get(pos)).setOnlineSate(data);
				 closeWaitting();
				 if (((SmartO2) mSmartDeviceList.get(pos)).ismOnline())
				 {
					 switchToO2UI(pos);
				 }
				 else
				 {
					 ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
							 R.string.device_outline));
				 }
			 }
	
			 @Override
			 public void onTimeout()
			 {
				 networkUnreachable();
				 ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
						 R.string.net_very_slow));
			 }
	
			 @Override
			 public void onNetError()
			 {
				 networkError();
				 ((SmartO2) mSmartDeviceList.get(pos)).setmOnline(false);
				 mPullRefreshListView.onRefreshComplete();
				 mDeviceListAdapter.notifyDataSetChanged();
			 }
	
			 @Override
			 public void onAckError(byte ack)
			 {
				 // Only ack 25 is handled; other acks leave the loading dialog shown.
				 if (ack == 25)
				 {
					 pwdError(mSmartDeviceList.get(pos));
				 }
			 }
		 });
	}


	/**
	 * 切换到显示界面
	 */
	public void switchToListShow()
	{
		// Returns to normal list mode: pulling is enabled again, the edit icon comes back and the
		// adapter draws rows in SHOW mode.
		this.mEditState = false;

		this.mPullRefreshListView.setPullToRefreshEnabled(true);

		this.mTitle.setRightButton(R.drawable.title_btn_edit);

		this.mDeviceListAdapter.setmListStatue(DeviceListViewAdapter.DeviceListStatue.SHOW);
	}

	/**
	 * 切换到编辑界面
	 */
	private void switchToListEdit()
	{
		// Editing an empty list is refused. The footer is put back because the title button
		// removed it just before this call.
		if (mSmartDeviceList.size() <= 0)
		{
			ShowNotice.showShortNotice(getActivity(),
					MyTools.getString(getActivity(), R.string.no_device));

			this.mDeviceListView.addFooterView(mFootFl);
		}
		else
		{
			// Keeps a copy of the current list so a cancelled delete can restore it; the copy
			// holds the same objects, not clones.
			mSmartDeviceListTmp.clear();
			mSmartDeviceListTmp.addAll(mSmartDeviceList);

			// Pulling is turned off during editing, so polling cannot start while rows are being
			// picked.
			this.mPullRefreshListView.setPullToRefreshEnabled(false);

			this.mEditState = true;

			this.mTitle.setRightButton(R.drawable.title_btn_edit_ok);

			this.mDeviceListAdapter.setmListStatue(DeviceListViewAdapter.DeviceListStatue.EDIT);

			this.mDeviceListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 密码错误
	 * 
	 * @param sp
	 */
	private void pwdError(SmartDeviceBean sp)
	{
		// Closes the dialog, shows the password-error notice and asks for the password again, with
		// no stored password offered.
		closeWaitting();

		ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
				R.string.device_pwd_error));

		// The row is found again by MAC because the list may have changed since the request began;
		// -1 means no dialog.
		showInputPwdDialog(null, getDevicePostion(sp));
	}

	/**
	 * 设备重复绑定
	 */
	private void deviceHasUsed()
	{
		// Shows the device_be_used notice, then closes the dialog and redraws the list.
		ShowNotice.showShortNotice(getActivity(), MyTools.getString(getActivity(),
				R.string.device_be_used));

		closeWaitting();

		this.mDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * 处理网络出错
	 */
	private void networkError()
	{
		// Closes the dialog and redraws before showing the notice, so rows whose state the
		// callback changed are drawn again.
		closeWaitting();

		this.mDeviceListAdapter.notifyDataSetChanged();

		ShowNotice.showShortNotice(getActivity(),
				MyTools.getString(getActivity(), R.string.net_not_connect));
	}

	/**
	 * 处理网络不可到达
	 */
	private void networkUnreachable()
	{
		// Logs the failure through MyRecord before the dialog is closed and the net_very_slow
		// notice is shown.
		MyRecord.RecordError("Recv net error ack msg.", getActivity());

		closeWaitting();

		this.mDeviceListAdapter.notifyDataSetChanged();

		ShowNotice.showShortNotice(getActivity(),
				MyTools.getString(getActivity(), R.string.net_very_slow));
	}
	
	/**
	 * 跳入 监护仪控制界面
	 * 
	 * @param i
	 */
	private void switchToDetectorUI(int i)
	{
		// Each control screen gets "currentact" 2 and the list position under its own class name,
		// so the position must still point at the same device when that screen reads it.
		Intent mainIntent = new Intent(getActivity(), ActivityDetector.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		bundle.putInt(ActivityDetector.class.getName(), i);

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}
	
	/**
	 * 跳入 插座控制界面界面
	 * 
	 * @param i
	 */
	private void switchToPlugUI(int i)
	{
		Intent mainIntent = new Intent(getActivity(), ActivityPlug.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		bundle.putInt(ActivityPlug.class.getName(), i);

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}
	
	private void switchToWarmUI(int i)
	{
		Intent mainIntent = new Intent(getActivity(), Activity_warm.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		bundle.putInt(Activity_warm.class.getName(), i);

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}
	
	/**
	 * 跳入 插座控制界面
	 * 
	 * @param i
	 */
	private void switchToPlug86UI(int i)
	{
		Intent mainIntent = new Intent(getActivity(), ActivityPlug86.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		bundle.putInt(ActivityPlug86.class.getName(), i);

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}
	
	/**
	 * 跳入 空调控制界面
	 * 
	 * @param i
	 */
	private void switchToAirUI(int i)
	{
		Intent mainIntent = new Intent(getActivity(), ActivityAir.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		bundle.putInt(ActivityAir.class.getName(), i);

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}

	private void switchToO2UI(int i)
	{
		Intent mainIntent = new Intent(getActivity(), ActivityO2Control.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		bundle.putInt(ActivityO2Control.class.getName(), i);

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}

	/**
	 * Reached through handler message 3 with the position in arg1.
	 */
	private void switchToO2History(int i)
	{
		Intent mainIntent = new Intent(getActivity(), ActivityO2History.class);

		Bundle bundle = new Bundle();
		bundle.putInt("currentact", 2);
		bundle.putInt(ActivityO2History.class.getName(), i);

		mainIntent.putExtras(bundle);

		this.startActivity(mainIntent);
	}
	
	/**
	 * 打开暖风机
	 * 
	 * @param i
	 */
	private void openWarm(int i)
	{
		// The reply bytes become the warm device's power state; on network failure the power state
		// is left unchanged.
		mSystemCenter.openWarm(mSmartDeviceList.get(i),
				new NetCallBack()
				{
					@Override
					public void onOk(byte[] data)
					{
						((SmartWarm) mSmartDeviceList.get(i)).setmPowerState(data);
						closeWaitting();
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNetError()
					{
						networkError();
					}

					@Override
					public void onTimeout()
					{
						networkUnreachable();
					}

					@Override
					public void onAckError(byte ack)
					{
						closeWaitting();
						mDeviceListAdapter.notifyDataSetChanged();

					}
				});
	}
	
	/**
	 * 关闭暖风机
	 * 
	 * @param i
	 */
	private void closeWarm(int i)
	{
		mSystemCenter.closeWarm(mSmartDeviceList.get(i),
				new NetCallBack()
				{
					@Override
					public void onOk(byte[] data)
					{
						((SmartWarm) mSmartDeviceList.get(i)).setmPowerState(data);
						closeWaitting();
						mDeviceListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNetError()
					{
						networkError();
					}

					@Override
					public void onTimeout()
					{
						networkUnreachable();
					}

					@Override
					public void onAckError(byte ack)
					{
						closeWaitting();
						mDeviceListAdapter.notifyDataSetChanged();

					}
				});

	}

	
	/**
	 * 打开或者关闭暖风机
	 * 
	 * @param i
	 * @param open
	 */
	private void openCloseWarm(int i, boolean open)
	{
		// Shows the dialog once here; the open or close callbacks close it.
		showWaitting();
		if (open)
		{
			openWarm(i);
		}
		else
		{
			closeWarm(i);
		}
	}
	
	/**
	 * 启用 或关闭设备电源
	 * 
	 * @param i
	 *            列表中的位置
	 * @param open
	 *            是否打开
	 */
	private void enableDevice(int i, boolean open)
	{
		// Every type except SENSE checks that the device may be operated and otherwise asks for
		// its password. Scenes switch their member wall switches with no password check.
		switch (mSmartDeviceList.get(i).getSmartType())
		{
			case PLUG:
				// Check is can operate.
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i)))
				{
					openClosePlug(i, open);
				}
				else
				{
					showInputPwdDialog(mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
				}
				break;
			case PLUG86:
			case ANTIGAME:
				// Check is can operate.
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i)))
				{
					openClosePlug86(i, open);
				}
				else
				{
					showInputPwdDialog(mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
				}
				break;
			case CLEANWATER:
				// Check is can operate.
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i)))
				{
					// Clean-water and clean-body rows only log when operable; no request is sent
					// for them.
					Log.e("sunke", "wallswitch");
				}
				else
				{
					showInputPwdDialog(mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
				}
				break;
			case WARM:
				// Check is can operate.
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i)))
				{
					openCloseWarm(i, open);
				}
				else
				{
					showInputPwdDialog(mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
				}
				break;
			case AIR:
				// Check is can operate.
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i)))
				{
					// The air call uses the device's current power flag to choose between open and
					// close, so the open argument has no effect.
					openCloseAir((SmartAir) mSmartDeviceList.get(i), open);
				}
				else
				{
					showInputPwdDialog(mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
				}
				break;
			case CLEANBODY:
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i)))
				{
					Log.e("sunke", "wallswitch");
				}
				else
				{
					showInputPwdDialog(mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
				}
				break;
			case WALLSWITCH:
				// Check is can operate.
				if (ActivityDevicceInformation.canOperateDevice(mSmartDeviceList.get(i)))
				{
					openCloseWallSwitch(i, open);
					Log.e("sunke", "wallswitch");
				}
				else
				{
					showInputPwdDialog(mSmartDeviceList.get(i).getSmartdevice_pwd(), i);
				}
				break;
			case SENSE:
				openCloseSense(i, open);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 打开或者关闭插座
	 * 
	 * @param i
	 * @param open
	 */
	private void openClosePlug86(int i, boolean open)
	{
		 // Shared by PLUG86 and ANTIGAME rows.
		 showWaitting();
		if (open)
		{
			openPlug86(i);
		}
		else
		{
			closePlug86(i);
		}
	}

	/**
	 * 打开插座
	 * 
	 * @param i
	 */
	private void openPlug86(int i)
	{
		mSystemCenter.openPlug86(mSmartDeviceList.get(i), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug86) mSmartDeviceList.get(i)).setmPowerState(data);
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError()
			{
				// After a failed open the operate state is set to CLOSE, and after a failed close
				// to OPEN, so the row shows the state it had before the request.
				networkError();
				((SmartPlug86) mSmartDeviceList.get(i)).setmOperateState(SmartPlug86.SSOperateState.CLOSE);
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartPlug86) mSmartDeviceList.get(i)).setmOperateState(SmartPlug86.SSOperateState.CLOSE);
			}

			@Override
			public void onAckError(byte ack)
			{
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * 关闭插座
	 * 
	 * @param i
	 */
	private void closePlug86(int i)
	{
		mSystemCenter.closePlug86(mSmartDeviceList.get(i), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug86) mSmartDeviceList.get(i)).setmPowerState(data);
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError()
			{
				networkError();
				((SmartPlug86) mSmartDeviceList.get(i)).setmOperateState(SmartPlug86.SSOperateState.OPEN);
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartPlug86) mSmartDeviceList.get(i)).setmOperateState(SmartPlug86.SSOperateState.OPEN);
			}

			@Override
			public void onAckError(byte ack)
			{
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * 打开或者关闭插座
	 * 
	 * @param i
	 * @param open
	 */
	private void openClosePlug(int i, boolean open)
	{
		showWaitting();
		if (open)
		{
			openPlug(i);
		}
		else
		{
			closePlug(i);
		}
	}

	/**
	 * 打开插座
	 * 
	 * @param i
	 */
	private void openPlug(int i)
	{
		mSystemCenter.openPlug(mSmartDeviceList.get(i), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug) mSmartDeviceList.get(i)).setmPowerState(data);
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError()
			{
				networkError();
				((SmartPlug) mSmartDeviceList.get(i)).setmOperateState(SmartPlug.SSOperateState.CLOSE);
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartPlug) mSmartDeviceList.get(i)).setmOperateState(SmartPlug.SSOperateState.CLOSE);
			}

			@Override
			public void onAckError(byte ack)
			{
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * 关闭插座
	 * 
	 * @param i
	 */
	private void closePlug(int i)
	{
		mSystemCenter.closePlug(mSmartDeviceList.get(i), new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug) mSmartDeviceList.get(i)).setmPowerState(data);
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError()
			{
				networkError();
				((SmartPlug) mSmartDeviceList.get(i)).setmOperateState(SmartPlug.SSOperateState.OPEN);
			}

			@Override
			public void onTimeout()
			{
				networkUnreachable();
				((SmartPlug) mSmartDeviceList.get(i)).setmOperateState(SmartPlug.SSOperateState.OPEN);
			}

			@Override
			public void onAckError(byte ack)
			{
				closeWaitting();
				mDeviceListAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * 设置空调电源
	 * 
	 * @param mAir
	 * @param open
	 */
	private void openCloseAir(final SmartAir mAir, boolean open)
	{
		showWaitting();
		// Toggles: a device recorded as powered gets a close request, any other an open request.
		if (mAir.ismPower())
		{
			mSystemCenter.closeAirPower(mAir, new NetCallBack()
			{
				@Override
				public void onTimeout()
				{
					networkUnreachable();
					closeWaitting();
				}

				@Override
				public void onOk(byte[] data)
				{
					// The power flag is set locally from the request made, not from the reply
					// bytes, and the list is not redrawn here.
					mAir.setmPower(false);
					closeWaitting();
				}

				@Override
				public void onNetError()
				{
					networkError();
					closeWaitting();
				}

				@Override
				public void onAckError(byte ack)
				{

				}
			});
		}
		else
		{
			mSystemCenter.openAirPower(mAir, new NetCallBack()
			{
				@Override
				public void onTimeout()
				{
					networkUnreachable();
					closeWaitting();
				}

				@Override
				public void onOk(byte[] data)
				{
					mAir.setmPower(true);
					closeWaitting();
				}

				@Override
				public void onNetError()
				{
					networkError();
					closeWaitting();
				}

				@Override
				public void onAckError(byte ack)
				{

				}
			});
		}
	}

	/**
	 * Sends one network request for a PLUG86 row being deleted; the reply is only logged, and the
	 * dialog is closed only when background is false.
	 */
	private void deletePlug86Data(SmartDeviceBean sdb, boolean background)
	{
		mSystemCenter.queryPlug86UnRid(sdb, new NetCallBack()
		{
			@Override
			public void onOk(byte[] data)
			{
				Log.d("sunke", "onok");
				if (!background)
				{
					closeWaitting();

				}
			}

			@Override
			public void onTimeout()
			{
				Log.d("sunke", "timeout");
				if (!background)
				{
					closeWaitting();
				}
			}

			@Override
			public void onNetError()
			{
				Log.d("sunke", "onerror");
				if (!background)
				{
					closeWaitting();
				}
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}
	
	/**
	 * 显示删除设备确认对话框
	 */
	private void showDeleteDialog()
	{
		// With nothing picked for deletion the fragment just leaves edit mode and reloads from the
		// database.
		if (this.mDeviceListAdapter.getDeleteData().size() <= 0)
		{
			switchToListShow();

			refreshListData();
		}
		else
		{
			this.mDeleteDialog = new DialogSimpleTip(getActivity(), this.getResources().getString(R.string.tip), "",
					true, new IDialogSimpleInterface()
			{
				@Override
				public void onSure()
				{
					mDeleteDialog.dismiss();

					switchToListShow();

					for (SmartDeviceBean i : mDeviceListAdapter.getDeleteData())
					{
						// The stored type number is read as an enum ordinal, so it must be a valid
						// index into SmartDeviceType.values().
						SmartDeviceBean.SmartDeviceType sdt = SmartDeviceBean.SmartDeviceType.values()[i.getSmartdevice_type()];
						if (sdt == SmartDeviceBean.SmartDeviceType.PLUG86)
						{
							// Only PLUG86 rows, not ANTIGAME rows, get the network call; it is
							// sent before the database row is deleted.
							deletePlug86Data(i, true);
						}
						mDBSmartDeviceUtils.deleteSmartDevice(i);
					}

					// refreshListData does not remove list entries whose rows were deleted, so the
					// rows the adapter dropped during editing stay out of the list.
					refreshListData();
				}

				@Override
				public void onCancel()
				{
					mDeleteDialog.dismiss();

					// Cancel rebuilds the shared list from the snapshot taken in switchToListEdit,
					// undoing any change made to it while editing.
					mSmartDeviceList.clear();
					mSmartDeviceList.addAll(mSmartDeviceListTmp);

					switchToListShow();

					refreshListData();
				}
			});
			this.mDeleteDialog.show();
		}
	}

	/**
	 * 改变修改设备密码
	 * 
	 * @param id
	 */
	private void changeDevicePwd(int id, String pwd)
	{
		// Keeps the typed password, clears the find flag of the device at this list index and
		// writes it back to the database.
		mSmartDeviceList.get(id).setSmartdevice_pwd(pwd);
		mSmartDeviceList.get(id).setSmartdevice_find(0);
		this.mDBSmartDeviceUtils.updateSmartDevice(mSmartDeviceList.get(id));

		// The notice text is a fixed string rather than a string resource.
		ShowNotice.showShortNotice(getActivity(), "密码正确");
	}

	/**
	 * 刷新所有设备 
	 * @param background
	 *            是否后台运行
	 */
	private void refreshAllData(boolean background)
	{
		// Every caller in this class passes true, so this method itself never shows the loading
		// dialog.
		if (!background)
		{
			showWaitting();
		}
		// Device indices run one behind list positions, so the range starts at the first visible
		// position minus one, clamped at 0, and stops before the last visible position.
		int start_position = Math.max(mDeviceListView.getFirstVisiblePosition() - 1, 0);
		int stop_postion = mDeviceListView.getLastVisiblePosition();
		// Example: first visible position 0 and last visible 5 poll devices 0 to 4; the size check
		// keeps the footer row from indexing past the end of the list.
		for (int i = start_position; i < stop_postion && i < mSmartDeviceList.size(); i++) {
			SmartDeviceBean sdb = mSmartDeviceList.get(i);
			switch (sdb.getSmartType()) {
			case DETECTOR:
				this.refreshDetectorData(sdb, background);
				break;
			case PLUG:
				this.refreshPlugData(sdb, background);
				break;
			case PLUG86:
			case ANTIGAME:
				this.refreshPlug86Data(sdb, background);
				break;
			case CLEANWATER:
				this.refreshCleanWaterData(sdb, background);
				break;
			case WARM:
				this.refreshWarmData(sdb, background);
				break;
			case AIR:
				this.refreshAirData(sdb, background);
				break;
			case O2:
				this.refreshO2Data(sdb, background);
				break;
			case CLEANBODY:
				// Clean-body rows take no background flag; their model callbacks only redraw.
				this.refreshCleanData(sdb);
				break;
			case WALLSWITCH:
				this.refreshWallSwitchData(sdb, background);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Polls a warm device's online state; failures mark it offline, and notices appear only when
	 * background is false.
	 */
	private void refreshWarmData(final SmartDeviceBean sdb, boolean background)
	{
		mSystemCenter.queryWarmOnline(sdb, new NetCallBack()
		{

			@Override
			public void onOk(byte[] data)
			{
				Log.i("sunke", "sunkeonline on ok ");
				((SmartWarm) sdb).setOnlineSate(data);
				if (!background)
				{
					closeWaitting();
				}
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onTimeout()
			{
				Log.i("sunke", "sunkeonline on timeout ");
				if (!background)
				{
					closeWaitting();

					networkUnreachable();
				}
				((SmartWarm) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError()
			{
				Log.i("sunke", "sunkeonline on net error ");
				if (!background)
				{
					closeWaitting();

					networkError();
				}
				((SmartWarm) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte ack)
			{
				Log.i("sunke", "sunkeonline on error ");
			}
		});
	}

	private void refreshO2Data(final SmartDeviceBean sdb, boolean background)
	{
		mSystemCenter.queryO2Online(sdb, new NetCallBack()
		{

			@Override
			public void onOk(byte[] data)
			{
				((SmartO2) sdb).setOnlineSate(data);
				if (!background)
				{
					closeWaitting();
				}
				// Parameters are queried only while the device is online.
				if (((SmartO2) sdb).ismOnline())
				{
					queryO2Params((SmartO2) sdb);
				}
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onTimeout()
			{
				if (!background)
				{
					closeWaitting();

					networkUnreachable();
				}
				((SmartO2) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError()
			{
				if (!background)
				{
					closeWaitting();

					networkError();
				}
				((SmartO2) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte ack)
			{

			}
		});
	}

	/**
	 * Polls an air device's online state and, once it is online, its full parameter set.
	 */
	private void refreshAirData(final SmartDeviceBean sdb, boolean background)
	{
		mSystemCenter.queryAirOnline(sdb, new NetCallBack()
		{

			@Override
			public void onOk(byte[] data)
			{
				((SmartAir) sdb).setOnlineSate(data);
				if (!background)
				{
					closeWaitting();
				}
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// The redraw above happens before the parameter query, and that query's reply is
				// stored without a redraw.
				if (((SmartAir) sdb).ismOnline())
				{
					queryAirOnOff((SmartAir) sdb);
				}
			}

			@Override
			public void onTimeout()
			{
				if (!background)
				{
					closeWaitting();

					networkUnreachable();
				}
				((SmartAir) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError()
			{
				if (!background)
				{
					closeWaitting();

					networkError();
				}
				((SmartAir) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}
	
	/**
	 * 检测客户端是否在线和查询监护仪档位
	 * @param sdb
	 * @param background 
	 */
	private void refreshDetectorData(final SmartDeviceBean sdb, boolean background)
	{
		// Polls a detector's online state; the level query that follows the reply is sent even
		// when the detector is offline.
		mSystemCenter.queryDetecorOnline(sdb, new NetCallBack()
		{

			@Override
			public void onOk(byte[] data)
			{
				((SmartDetector) sdb).setOnlineSate(data);
				if (!background)
				{
					closeWaitting();
				}
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				queryDectectorLevel(sdb);
			}
			
			@Override
			public void onTimeout()
			{
				if (!background)
				{
					closeWaitting();
					
					networkUnreachable();
				}
				((SmartDetector) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onNetError()
			{
				if (!background)
				{
					closeWaitting();
					
					networkError();
				}
				((SmartDetector) sdb).setmOnline(false);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}

	
	/**
	 * 检测客户端是否在线和查询插座信息
	 * @param sdb
	 * @param background
	 */
	private void refreshPlugData(final SmartDeviceBean sdb,boolean background)
	{
		// Polls a plug's online state and then, only if it is online, its power state.
		mSystemCenter.queryPlugOnline(sdb, new NetCallBack()
		{

			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug) sdb).setOnlineSate(data);
				if (!background)
				{
					closeWaitting();
				}
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// The power query runs after the redraw, and its own reply triggers a second
				// redraw.
				if (((SmartPlug) sdb).isOnline())
				{
					queryPlugOnOff(sdb);
				}
			}
			
			@Override
			public void onTimeout()
			{
				if (!background)
				{
					closeWaitting();
					
					networkUnreachable();
				}
				((SmartPlug) sdb).setmOnline(SmartPlug.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onNetError()
			{
				if (!background)
				{
					closeWaitting();
					
					networkError();
				}
				((SmartPlug) sdb).setmOnline(SmartPlug.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}
	
	private void refreshPlug86Data(final SmartDeviceBean sdb,boolean background)
	{
		mSystemCenter.queryPlug86Online(sdb, new NetCallBack()
		{

			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug86) sdb).setOnlineSate(data);
				if (!background)
				{
					closeWaitting();
				}
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				if (((SmartPlug86) sdb).isOnline())
				{
					queryPlug86OnOff(sdb);
				}
			}
			
			@Override
			public void onTimeout()
			{
				if (!background)
				{
					closeWaitting();
					
					networkUnreachable();
				}
				((SmartPlug86) sdb).setmOnline(SmartPlug86.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onNetError()
			{
				if (!background)
				{
					closeWaitting();
					
					networkError();
				}
				((SmartPlug86) sdb).setmOnline(SmartPlug86.SSOnlineState.NOTCONNECTSERVER);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}

	/**
	 * 查询插座开关
	 * @param sdb
	 */
	private void queryPlugOnOff(SmartDeviceBean sdb)
	{
		// Timeouts and network errors are ignored, so the plug keeps the power state it had.
		mSystemCenter.queryPlugOnOff(sdb, new NetCallBack()
		{
			@Override
			public void onTimeout()
			{
			}

			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug)sdb).setmPowerState(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetError()
			{
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}
	
	
	private void queryPlug86OnOff(SmartDeviceBean sdb)
	{
		mSystemCenter.queryPlug86OnOff(sdb, new NetCallBack()
		{
			@Override
			public void onTimeout()
			{
			}
			
			@Override
			public void onOk(byte[] data)
			{
				((SmartPlug86)sdb).setmPowerState(data);
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onNetError()
			{
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}
	
	/**
	 * 查询空调开关
	 * 
	 * @param mAir
	 */
	private void queryAirOnOff(final SmartAir mAir)
	{
		// Despite the method name, this requests all air parameters and stores the reply bytes
		// through setParams, without a redraw.
		mSystemCenter.queryAirAllParams(mAir, new NetCallBack()
		{
			@Override
			public void onTimeout()
			{
			}

			@Override
			public void onOk(byte[] data)
			{
				mAir.setParams(data);
			}

			@Override
			public void onNetError()
			{
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}

	/**
	 * Get Detector level
	 * @param sdb
	 */
	private void queryDectectorLevel(SmartDeviceBean sdb)
	{
		// The reply bytes become the detector's parameters and the list is redrawn; failures are
		// ignored.
		mSystemCenter.queryDetectorAllParams(sdb, new NetCallBack()
		{
			@Override
			public void onTimeout()
			{
			}

			@Override
			public void onOk(byte[] data)
			{
				((SmartDetector) sdb).setmDetectorParams(data);

				mDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError()
			{
			}

			@Override
			public void onAckError(byte ack)
			{
				
			}
		});
	}

	/**
	 * The reply bytes become the O2 device's parameters; failures are ignored.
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
			public void onAckError(byte ack) {
				
			}
        });
    }

	/**
	 * The reply is parsed into the clean-water state; failures are ignored, and the background
	 * flag is not used.
	 */
	private void refreshCleanWaterData(SmartDeviceBean sdb,boolean background)
	{
		SystemCenter.getInstance().quaryCleanwaterElement(sdb,new NetCallBack() {
			
			@Override
			public void onTimeout() {
				
			}
			
			@Override
			public void onOk(byte[] data) {
				((SmartCleanwater)sdb).parseCleanWaterState(data);
				
				mDeviceListAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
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
	 * Creates the shared clean-body model on first use and asks it for this device's state; only a
	 * successful reply redraws.
	 */
	private void refreshCleanData(SmartDeviceBean sdb){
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
	}
	/**
	 * 设备列表消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message codes come from the adapter, the password dialog and any code holding
			// mStaticHandler; arg1 always carries a list position.
			switch (msg.what)
			{
				// obj must be a Boolean, read as the requested on or off state.
				case 1:
					// Start enable device.
					enableDevice(msg.arg1, (Boolean) msg.obj);
					break;
					
				// obj must be the typed password String.
				case 2:
					changeDevicePwd(msg.arg1, (String) msg.obj);
					break;
				case 3:
					switchToO2History(msg.arg1);
					break;
				// Used to leave edit mode: the footer is put back, list mode restored and the list
				// reloaded from the database.
				case 9:
					mDeviceListView.addFooterView(mFootFl);
					
					switchToListShow();
					
					refreshListData();
					break;
				// Ends the pull spinner once the delay posted in onRefresh has passed.
				case STOP_REFRESH:
					mPullRefreshListView.onRefreshComplete();
					break;
				// Unknown codes are recorded as errors and otherwise ignored.
				default:
					MyRecord.RecordError("Unknown msg.", getActivity());
					break;
			}
		}
	};

	/**
	 * Given to SystemCenter in initData, so SystemCenter can ask this fragment for a full reload
	 * with message 10.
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
			}
		}
	};

	/**
	 * 刷新数据
	 */
	private void refreshData()
	{
		// Reloads rows from the database, polls the visible ones in background mode and redraws.
		refreshListData();
		refreshAllData(true);
		mDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示正在等待对话框
	 */
	private void showWaitting()
	{
		// Showing only when not already shown lets several requests call this in turn; before
		// initData the null check makes it do nothing.
		if (this.mLoadingDialog != null && !this.mLoadingDialog.isShowing())
		{
			this.mLoadingDialog.show();
		}
	}

	/**
	 * 关闭正在等待对话框
	 */
	private void closeWaitting()
	{
		// Dismissing only a showing dialog lets several callbacks call this for the same request
		// without error.
		if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing())
		{
			this.mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to the fragment reloads the list and polls the visible rows.
		refreshData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible, for example as a page in a pager, reloads and polls as well.
		if (isVisibleToUser)
		{
			refreshData();
		} 
	}

	/**
	 * The model is built once with the first clean-body device and its listener only redraws;
	 * later devices reach it only through queryState.
	 */
	void initCleanModel(SmartDeviceBean sdb){
		if(cleanBodyModel==null){
			cleanBodyModel = new CleanBodyModelImpl(new CleanBodyModel.Listener() {
				@Override
				public void result(CleanBodyBean bean) {
					mDeviceListAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			},(CleanBodyBean)sdb);
		}
	}
}
