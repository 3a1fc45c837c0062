/*
 * Home tab showing a grid of nine device types, each with its count of stored devices read through
 * DBSmartDeviceUtils. initData rebuilds the list and adapter from scratch. It runs when the
 * activity is created, each time the fragment becomes visible after its views exist, and when the
 * handler gets message 8. Other code reaches that handler through mStaticHandler, and
 * mStaticStatus becomes true once it is set. Tapping a type opens ActivityDeviceType with the
 * tapped position, and the title's right button opens ActivityAddDevice.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.adapter.HomeGridViewAdapter;
import com.aldaza.tech.midi.smart.utils.Tool;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class FragmentHome extends Fragment {
	
	private TitleView mTitle;
	private GridView mDeviceTypeGv;
	private HomeGridViewAdapter mAdapter;
	private List<HomeGridViewAdapter.HomeProductType> mData;
	/**
	 * Static, so it holds the handler of the most recently created instance. Nothing here clears
	 * it.
	 */
	public static Handler mStaticHandler;
	/**
	 * Set to true in onActivityCreated and never reset in this class.
	 */
	public static boolean mStaticStatus = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_home, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound before initData, which calls setAdapter on mDeviceTypeGv.
		initView(getView());
		mStaticHandler = mMessageHandler;
		mStaticStatus = true;
		initData();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can be called before onCreateView, for example by a ViewPager. The
		// null check skips reloading until initView has bound the grid.
		if(isVisibleToUser && mDeviceTypeGv != null){
			initData();
		}
	}

	private void initView(View parent) {
		mTitle = (TitleView) parent.findViewById(R.id.fragment_home_title);
		mTitle.hiddenLeftButton();
		mTitle.setRightButton(R.drawable.title_btn_add);
		mTitle.setRightButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				Intent mainIntent = new Intent(getActivity(), ActivityAddDevice.class);
				startActivity(mainIntent);
			}
		});
		mTitle.showTitleName(Tool.translate(getResources(), "智能生活", "Homechat"));
		
		mDeviceTypeGv = (GridView) parent.findViewById(R.id.fragment_home_gv);
		mDeviceTypeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivityDeviceType.class);
				// The position, 0 to 8, follows the add order in initData: 0 PLUG86, 1 DETECTOR, 2
				// O2, 3 AIR, 4 CLEANBODY, 5 WARM, 6 WALLSWITCH, 7 CLEANWATER, 8 ANTIGAME.
				intent.putExtra("choose", position);
				startActivity(intent);
			}
		});
	}

	public void initData() {
		// Each call builds a new list and a new adapter, so every device count is queried from the
		// database again.
		mData = new ArrayList<HomeGridViewAdapter.HomeProductType>();
		mAdapter = new HomeGridViewAdapter(getActivity(), mData);
		mDeviceTypeGv.setAdapter(mAdapter);
		DBSmartDeviceUtils mDBSmartDeviceUtils = new DBSmartDeviceUtils(getActivity());
		mData.add(new HomeGridViewAdapter.HomeProductType("插座", R.drawable.device_type_plug2,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.PLUG86), true,-1));
		mData.add(new HomeGridViewAdapter.HomeProductType("检测仪", R.drawable.device_type_detector2,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.DETECTOR), true,-1));
		mData.add(new HomeGridViewAdapter.HomeProductType("制氧机", R.drawable.device_type_others2,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.O2), true,-1));
		mData.add(new HomeGridViewAdapter.HomeProductType("空气净化器", R.drawable.device_type_clean2,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.AIR), true,-1));
		// Only this CLEANBODY entry passes false as the fourth argument; every other entry passes
		// true. All entries pass -1 last.
		mData.add(new HomeGridViewAdapter.HomeProductType("洁身器", R.drawable.device_type_cleanbody2,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.CLEANBODY), false,-1));
		mData.add(new HomeGridViewAdapter.HomeProductType("取暖器", R.drawable.device_type_warm2,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.WARM), true,-1));
		mData.add(new HomeGridViewAdapter.HomeProductType("墙壁开关", R.drawable.device_type_switch2,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.WALLSWITCH), true,-1));
		mData.add(new HomeGridViewAdapter.HomeProductType("净水器", R.drawable.device_type_water2,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.CLEANWATER), true,-1));
		mData.add(new HomeGridViewAdapter.HomeProductType("防沉迷", R.drawable.device_type_antigame,
				mDBSmartDeviceUtils.getAllSmartTypeSize(SmartDeviceBean.SmartDeviceType.ANTIGAME), true,-1));
		
		mAdapter.notifyDataSetChanged();
	}
	
	private Handler mMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Message 8 reloads the grid counts; any other what value is ignored.
			case 8:
				// 重新加载主页数据
				initData();
				break;
			}
		};
	};
	
	
}
