/*
 * Shows a 30-day history chart for one SmartO2 device, picked from a shared device list by the
 * position and source passed in the launching intent. onCreate wires the views, resolves the
 * device and draws whatever history the device already holds. run() then asks SystemCenter for
 * fresh XueYangXinlv and Leiji history, and redraws when the Leiji reply arrives. mResultType is
 * the shared state: tab clicks set it, and getChartData, getDateIndex, changeSelectedTitle and the
 * detail launch all read it to choose a series. Tapping a nonzero chart point opens
 * ActivityO2DetailData for that day.
 */
package com.aldaza.tech.midi.smart.o2.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2.LeijiTime;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2.XueYangXinlvTime;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.svenkapudija.fancychart.FancyChart;
import com.svenkapudija.fancychart.FancyChartPointListener;
import com.svenkapudija.fancychart.FancyChartStyle;
import com.svenkapudija.fancychart.data.ChartData;
import com.svenkapudija.fancychart.data.Point;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityO2History extends Activity implements View.OnClickListener{

	/**
	 * Index of the device in its source list. It is forwarded to the detail and control screens so
	 * they resolve the same device.
	 */
	private int position;
	private FancyChart chart; 
	private SystemCenter mSystemCenter;
	private SmartO2 mO2;
	private ArrayList<Record> mRecordDataList;
	private LoadingDialog mWaittingDialog;
	
	private TextView mSwitchAllTv, mSwitchXueyangTv, mSwitchXinlvTv;
	private FrameLayout mSwitchAllFl, mSwitchXueyangFl, mSwitchXinlvFl;
	public enum ResultType{ALL, XUEYANG, XINLV};
	/**
	 * Selects which series the chart shows. It is read by getChartData, getDateIndex and
	 * changeSelectedTitle, and sent to the detail screen as its ordinal.
	 */
	private ResultType mResultType;
	private ImageView mTitleBackIv, mTitleSwitchIv;
	private TextView mTitleNameTv;
	
	/**
	 * Length of the chart window in days. The window ends today and also sets the offset math in
	 * switchToO2Detail.
	 */
	private static final int MIN_DATA_NUMBER = 30;
	private int neeAddNumber;
	
	/**
	 * One chart slot: a date label and a value. A value of 0 marks a day with no reading, which
	 * fillChartData leaves undrawn and switchToO2Detail refuses.
	 */
	public static class Record{
		public String mDate;
		public float mValue;
		public Record(String s, float f){
			mDate = s;
			mValue = f;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o2);
		// initView must run first because initData writes into the title view that initView looks
		// up.
		initView();
		initData();
		//fill chart data
		switchToAll();
		// The chart is first drawn from data already held on the device object; run() redraws it
		// once the Leiji query answers.
		run();
	}
	
	
	private void initView(){
		chart = (FancyChart) findViewById(R.id.o2_history_chart);
		// Wait for the click on the point
		chart.setOnPointClickListener(new FancyChartPointListener() {
		    @Override
		    public void onClick(Point point, int index) {
		    	// index is the chart x position, which getChartData made equal to the day's offset
		    	// within the 30-day window.
		    	switchToO2Detail(point.y, index);
		    }
		});
		
		FancyChartStyle style = new FancyChartStyle();
		style.setDrawBackgroundBelowLine(false);
		style.setDrawDataLine(true);
		style.setDrawHorizontalGrid(true);
		style.setDrawVerticalGrid(false);
		style.setHorizontalGridColor(Color.parseColor("#3b86c4"));
		style.setxAxisLegendColor(Color.WHITE);
		style.setyAxisLegendColor(Color.WHITE);
		
		chart.setStyle(style);
		
		mTitleBackIv = (ImageView) findViewById(R.id.o2_title_back_iv);
		mTitleBackIv.setOnClickListener(this);
		
		mTitleSwitchIv = (ImageView) findViewById(R.id.o2_title_switch_iv);
		mTitleSwitchIv.setOnClickListener(this);

		mTitleNameTv = (TextView) findViewById(R.id.o2_title_name_tv);
		mTitleNameTv.setOnClickListener(this);
		
		//switch
		mSwitchAllTv = (TextView) findViewById(R.id.o2_switch_all_tv);
		mSwitchAllFl = (FrameLayout) findViewById(R.id.o2_switch_all_fl);
		mSwitchAllFl.setOnClickListener(this);

		mSwitchXueyangTv = (TextView) findViewById(R.id.o2_switch_xueyang_tv);
		mSwitchXueyangFl = (FrameLayout) findViewById(R.id.o2_switch_xueyang_fl);
		mSwitchXueyangFl.setOnClickListener(this);
		
		mSwitchXinlvTv = (TextView) findViewById(R.id.o2_switch_xinlv_tv);
		mSwitchXinlvFl = (FrameLayout) findViewById(R.id.o2_switch_xinlv_fl);
		mSwitchXinlvFl.setOnClickListener(this);
	}

	private void initData(){
		mSystemCenter = SystemCenter.getInstance();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() must be non-null here, so every launcher has to supply extras. The position
		// is stored under this class's name as the key.
		int i = bundle.getInt(ActivityO2History.class.getName());
		position = i;
		
		int p = bundle.getInt("currentact");
		// currentact 1 picks the list from ActivityDeviceType. Any other value, including a
		// missing key (which reads as 0), picks the list from FragmentDeviceList. The cast assumes
		// the entry is a SmartO2.
		if(p == 1){//发自设备管理界面
			mO2 = (SmartO2) ActivityDeviceType.mSmartDeviceList.get(i);
		}else{//发自我的设备界面
			mO2 = (SmartO2) FragmentDeviceList.mSmartDeviceList.get(i);
		}
		
		mTitleNameTv.setText(mO2.getSmartdevice_name());
		mRecordDataList = new ArrayList<ActivityO2History.Record>();
		mWaittingDialog = new LoadingDialog(this);
		
		mResultType = ResultType.ALL;
		// Draws from the history mO2 already holds, before any query has run.
		refreshData();
	}

	private void test(){
		mRecordDataList.add(new Record("10-1", 80));
		mRecordDataList.add(new Record("10-2", 60));
		mRecordDataList.add(new Record("10-3", 70));
		mRecordDataList.add(new Record("10-4", 0));
	}
	
	
	
	
	/**
	 * showResultType rebuilds mRecordDataList for the current mode, so it has to run before
	 * fillChartData reads the list.
	 */
	private void refreshData(){
		showResultType();
		if(mRecordDataList.size() != 0){
			fillChartData();
		}
	}
	
	
	/**
	 * Sends two queries for the same page and date. The begin and end time arrays are zero-filled,
	 * since new Java arrays start at zero. Only the first query closes the waiting dialog on
	 * success, and only the second redraws the chart.
	 */
	private void run() {
		showWaitting();
		byte queryType = 0x00;
		byte page = mO2.mHistoryXueYangXinlv.groupId;
		byte[] date = Utils.getDateByte4();
		byte[] beginTime = new byte[3];
		byte[] endTime = new byte[3];

		mSystemCenter.queryO2HistoryXinlvXueyang(mO2,new NetCallBack() {

			@Override
			public void onTimeout() {
				networkUnreachable();
			}

			@Override
			public void onOk(byte[] data) {
				// Stores the reply on the device object, where getChartData and getDateIndex read
				// it on the next tab switch.
				mO2.setHistoryXueyangXinlvParams(data);
				closeWaitting();
			}

			@Override
			public void onNetError() {
				networkError();
			}

			@Override
			public void onAckError(byte ack) {
				
				closeWaitting();
				ShowNotice.showShortNotice(ActivityO2History.this, "查询失败");
			}
		},queryType,page,date,beginTime,endTime);
		
		
		mSystemCenter.queryO2HistoryLeiji(mO2, new NetCallBack() {
			
			@Override
			public void onTimeout() {
				networkUnreachable();
			}
			
			@Override
			public void onOk(byte[] data) {
				mO2.setHistoryLeijiParams(data);
				
				// Forcing ALL here means a reply arriving after the user picked another tab
				// switches both the data and the tab highlight back to the Leiji series.
				mResultType = ResultType.ALL;
				refreshData();
			}
			
			@Override
			public void onNetError() {
				networkError();
			}
			
			@Override
			public void onAckError(byte ack) {
				
			}
		}, queryType,page,date);
	}

	private void switchToO2Detail(float value, int index) {
		// A value of exactly 0 is a padded empty day, so no detail screen is opened for it.
		if(Float.compare(value, 0) == 0){
			ShowNotice.showShortNotice(this, "数据无效");
		}else{
			Intent intent = new Intent(this, ActivityO2DetailData.class);
			Bundle bundle = new Bundle();
			bundle.putInt(ActivityO2DetailData.class.getName(), position);
			// index is the chart's day (0 the oldest of the 30); the detail screen wants that day's
			// place in the history data.
			Calendar c = Calendar.getInstance();
			// With MIN_DATA_NUMBER 30, index 29 gives offset 0 (today) and index 0 gives -29, the
			// first day getChartData placed in the window.
			c.add(Calendar.DATE, index - MIN_DATA_NUMBER + 1);
			// getDateIndex searches by mResultType, so day_position points into the list for the
			// series being shown.
			bundle.putInt("day_position", getDateIndex(c));
			bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
			bundle.putInt("value_type", mResultType.ordinal());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}


	/**
	 * Points are added only for positive values, so empty days show as gaps. X labels go on even
	 * indices only, so 30 slots get 15 labels (0, 2, ..., 28).
	 */
	private void fillChartData(){
		ChartData data = new ChartData("#ffffff");
		for(int i = 0; i < mRecordDataList.size(); i++){
			if(Float.compare(mRecordDataList.get(i).mValue, 0)>0){
				data.addPoint(i, mRecordDataList.get(i).mValue);
			}
			if(i%2 == 0){
				data.addXValue(i, mRecordDataList.get(i).mDate);
			}
		}
		chart.clearValues();
		chart.addData(data);
		chart.invalidate();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.o2_title_back_iv:
			close();
			break;
		case R.id.o2_title_switch_iv:
			switchToDetail();
			break;
		//条件切换
		case R.id.o2_switch_all_fl:
		case R.id.o2_switch_all_tv:
			// Each tab checks the length of the history it would draw. When that length is zero,
			// it shows a notice and returns, leaving the mode and chart unchanged.
			if(mO2.mHistoryLeiji.allDataLen == 0){
				ShowNotice.showShortNotice(this, "暂无累计数据");
				return;
			}
			switchToAll();
			break;
		case R.id.o2_switch_xueyang_fl:
		case R.id.o2_switch_xueyang_tv:
			if(mO2.mHistoryXueYangXinlv.allDataLen == 0){
				ShowNotice.showShortNotice(this, "暂无血氧数据");
				return;
			}
			switchToXueyang();
			break;
		case R.id.o2_switch_xinlv_fl:
		case R.id.o2_switch_xinlv_tv:
			if(mO2.mHistoryXueYangXinlv.allDataLen == 0){
				ShowNotice.showShortNotice(this, "暂无心率数据");
				return;
			}
			switchToXinlv();
			break;
		default:
			break;
		}
		
	}
	
	private void switchToDetail() {
		// Opens ActivityO2Control for the same device, passing on the same position and currentact
		// source so it reads the same list.
		Intent intent = new Intent(ActivityO2History.this, ActivityO2Control.class);
		Bundle bundle = new Bundle();
		bundle.putInt(ActivityO2Control.class.getName(), position);
		bundle.putInt("currentact", getIntent().getExtras().getInt("currentact"));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void switchToAll() {
		// This text replaces the device name set in initData, adding the unit for the series.
		mTitleNameTv.setText("制氧机\t\t\t单位：小时");
		mResultType = ResultType.ALL;
		refreshData();
	}


	private void switchToXueyang() {
		mTitleNameTv.setText("制氧机\t\t\t单位:%");
		mResultType = ResultType.XUEYANG;
		refreshData();
	}


	private void switchToXinlv() {
		mTitleNameTv.setText("制氧机\t\t单位:次/分钟");
		mResultType = ResultType.XINLV;
		refreshData();
	}
	
	
	
	/**
	 * All three modes rebuild the list and highlight the tab the same way; they differ only in the
	 * y-axis name.
	 */
	private void showResultType() {
		switch (mResultType) {
		case ALL:
			changeSelectedTitle();
			getChartData();
			chart.setAxisName("日期", "累计");
			break;
		case XUEYANG:
			changeSelectedTitle();
			getChartData();
			chart.setAxisName("日期", "血氧");
			break;
		case XINLV:
			changeSelectedTitle();
			getChartData();
			chart.setAxisName("日期", "心率");
			break;
		default:
			break;
		}
	}

	private void addMoreData(int year,int month, int day) {
		if(mRecordDataList.size() < MIN_DATA_NUMBER){
			neeAddNumber = MIN_DATA_NUMBER - mRecordDataList.size();
			Calendar c = null;
			if(year == 0 && month == 0 && year == 0){
				c = Calendar.getInstance();
			}else{
				c = Calendar.getInstance();
				c.set(year, month - 1, day);
			}
			
			ArrayList<Record> tmp = new ArrayList<ActivityO2History.Record>();
			tmp.addAll(mRecordDataList);
			mRecordDataList.clear();
			
			c.add(Calendar.DATE, neeAddNumber * (-1));
			
			for(int i = 0; i < neeAddNumber; i++){
				XueYangXinlvTime time = new XueYangXinlvTime();
				time.year = c.get(Calendar.YEAR);
				time.month = c.get(Calendar.MONTH) + 1;
				time.day = c.get(Calendar.DATE);
				mRecordDataList.add(
						new Record(
								time.getTimeDay(),0));
				c.add(Calendar.DATE, 1);
				
			}
			mRecordDataList.addAll(tmp);
		}
	}

	
	
	/**
	 * Walks day by day from today minus 29 up to today, adding one Record per day so the list
	 * always holds 30 slots. A day with no history entry gets a zero Record labelled with a
	 * zero-padded month-day string.
	 */
	private void getChartData(){
		mRecordDataList.clear();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -MIN_DATA_NUMBER + 1);
		for(int i = 0; i < MIN_DATA_NUMBER; i++){
			int x = getDateIndex(c);
			if(x == -1){
				mRecordDataList.add(
						new Record(String.format("%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)),0));
			}else{
				switch (mResultType) {
				case ALL:
					// x came from getDateIndex under the same mResultType, so it indexes the same
					// list read here.
					LeijiTime time = mO2.mHistoryLeiji.datas.get(x);
					mRecordDataList.add(new Record(time.getTimeDay(), time.getValueHour()));
					break;
				case XUEYANG:
					XueYangXinlvTime xueyangtime =  mO2.mHistoryXueYangXinlv.datas.get(x);
					mRecordDataList.add(new Record(xueyangtime.getTimeDay(), xueyangtime.getValueXueyang()));
					break;
				case XINLV:
					XueYangXinlvTime xinlvtime = mO2.mHistoryXueYangXinlv.datas.get(x);
					mRecordDataList.add(new Record(xinlvtime.getTimeDay(), xinlvtime.getValueXinlv()));
					break;
				default:
					break;
				}
			}
			c.add(Calendar.DATE, 1);
		}
	}
	
	/**
	 * Converts Calendar's zero-based month to 1-based before comparing with stored entries. It
	 * returns the position of the first entry matching year, month and day, or -1 when none match.
	 * XUEYANG and XINLV share one list.
	 */
	private int getDateIndex(Calendar c){
		int result = -1;
		int year = c.get(Calendar.YEAR);
		int month = 1 + c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		
		switch (mResultType) {
		case ALL:
			for(LeijiTime t : mO2.mHistoryLeiji.datas){
				if(t.year == year && t.month == month && t.day == day){
					result = mO2.mHistoryLeiji.datas.indexOf(t);
					break;
				}
			}
			break;
		case XUEYANG:
		case XINLV:
			for(XueYangXinlvTime t : mO2.mHistoryXueYangXinlv.datas){
				if(t.year == year && t.month == month && t.day == day){
					result = mO2.mHistoryXueYangXinlv.datas.indexOf(t);
					break;
				}
			}
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * The selected tab gets its selected drawable and soft blue text, and the other two get
	 * unselected drawables and white text. The up, middle and down shapes stay fixed per tab.
	 */
	private void changeSelectedTitle(){
		switch (mResultType) {
		case ALL:
			mSwitchAllFl.setBackgroundResource(R.drawable.icon_menu_selected_up);
			mSwitchXueyangFl.setBackgroundResource(R.drawable.icon_menu_unselect_middle);
			mSwitchXinlvFl.setBackgroundResource(R.drawable.icon_menu_unselect_down);
			mSwitchAllTv.setTextColor(getResources().getColor(R.color.soft_blue_color));
			mSwitchXueyangTv.setTextColor(getResources().getColor(R.color.white));
			mSwitchXinlvTv.setTextColor(getResources().getColor(R.color.white));
			break;
		case XUEYANG:
			mSwitchAllFl.setBackgroundResource(R.drawable.icon_menu_unselect_up);
			mSwitchXueyangFl.setBackgroundResource(R.drawable.icon_menu_selected_middle);
			mSwitchXinlvFl.setBackgroundResource(R.drawable.icon_menu_unselect_down);
			mSwitchAllTv.setTextColor(getResources().getColor(R.color.white));
			mSwitchXueyangTv.setTextColor(getResources().getColor(R.color.soft_blue_color));
			mSwitchXinlvTv.setTextColor(getResources().getColor(R.color.white));
			break;
		case XINLV:
			mSwitchAllFl.setBackgroundResource(R.drawable.icon_menu_unselect_up);
			mSwitchXueyangFl.setBackgroundResource(R.drawable.icon_menu_unselect_middle);
			mSwitchXinlvFl.setBackgroundResource(R.drawable.icon_menu_selected_down);
			mSwitchAllTv.setTextColor(getResources().getColor(R.color.white));
			mSwitchXueyangTv.setTextColor(getResources().getColor(R.color.white));
			mSwitchXinlvTv.setTextColor(getResources().getColor(R.color.soft_blue_color));
			break;
		default:
			break;
		}
	}
	
	private void close() {
		this.finish();
	}


	/**
	 * The checks keep repeated calls from showing the dialog twice, and skip it while it is null.
	 */
	private void showWaitting(){
		if(mWaittingDialog != null){
			if(!mWaittingDialog.isShowing()){
				mWaittingDialog.show();
			}
		}
	}
	
	/**
	 * Dismisses the dialog only if it is showing, so the success and failure paths can call this
	 * freely.
	 */
	private void closeWaitting(){
		if(mWaittingDialog != null){
			if(mWaittingDialog.isShowing()){
				mWaittingDialog.dismiss();
			}
		}
	}

	/**
	 * Used for query timeouts. It closes the dialog so it does not stay up after the request has
	 * ended.
	 */
	private void networkUnreachable(){
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
	}
	
	/**
	 * Used for network errors, with the same dialog cleanup as a timeout but a different notice
	 * string.
	 */
	private void networkError(){
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_not_connect));
	}
}
