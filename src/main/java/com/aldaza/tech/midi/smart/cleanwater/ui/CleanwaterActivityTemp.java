/*
 * A device screen that shows live readings for one water device and switches between three
 * fragment pages. init_view picks the device from the list of the opening screen and stores it in
 * the static bean. It then posts a Runnable that calls init_data once per second. Each successful
 * reply is parsed into bean, the text views are refreshed, and an EventBus message is posted.
 * onDestroy stops the polling. Two tab images drive changeState, which moves the pager between the
 * default page and the use-water and filter pages.
 */
package com.aldaza.tech.midi.smart.cleanwater.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.EventMessage;
import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.Tool;
import com.aldaza.tech.midi.smart.warm.ui.Activity_warm;
import com.aldaza.tech.midi.smart.widget.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;

public class CleanwaterActivityTemp extends FragmentActivity {

	
	@InjectView(R.id.iv_return)
	ImageView ivReturn;
	@InjectView(R.id.tv_title)
	TextView tvTitle;
	@InjectView(R.id.tv_outletTemp)
	TextView tvOutletTemp;
	@InjectView(R.id.tv_water_tds)
	TextView tvWaterTds;
	@InjectView(R.id.tv_port_water_tds)
	TextView tvPortWaterTds;
	@InjectView(R.id.tv_temp)
	TextView tvTemp;
	@InjectView(R.id.tv_inletSpeed)
	TextView tvInletSpeed;
	@InjectView(R.id.tv_outletSpeed)
	TextView tvOutletSpeed;
	@InjectView(R.id.iv_user_water)
	ImageView ivUserWater;
	@InjectView(R.id.tv_use_water)
	TextView tvUseWater;
	@InjectView(R.id.iv_filter)
	ImageView ivFilter;
	@InjectView(R.id.tv_filter)
	TextView tvFilter;
	@InjectView(R.id.viewPage)
	NoScrollViewPager viewPage;
	
	private ImageView[] imageViews;
	private TextView[] textViews;
	private int selectPos;
	
	private int [] normalImage;
	private int [] selectedImage;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Static, so other code can reach the current device as CleanwaterActivityTemp.bean; each
	 * init_view replaces it.
	 */
	public static SmartCleanwater bean;
	/**
	 * Pager pages in order: index 0 is the default page, and changeState shows tab t at index t+1.
	 */
	private Fragment[] fragments={new FragmentWaterSet(), new FragmentUseWater(), new FragmentWaterFilter()};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cleanwater_temp);
		// Must run before init_view, which uses viewPage and tvTitle.
		ButterKnife.inject(this);
		init_view();
	}
	void init_view(){
		viewPage.setAdapter(new CleanWaterFragmentAdapter(getSupportFragmentManager()));
		viewPage.setNoScroll(true); 
		// Stores the SystemCenter singleton in Activity_warm's static field.
		Activity_warm.mSystemCenter = SystemCenter.getInstance();
		Bundle b = getIntent().getExtras();
        // The extra keyed by CleanwaterActivity's class name is an index into the list of the
        // opening screen ("currentact" 1: ActivityDeviceType, else FragmentDeviceList). That entry
        // must be a SmartCleanwater, or the cast throws.
        bean=(SmartCleanwater) (b.getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList).get(b.getInt(CleanwaterActivity.class.getName()));
		tvTitle.setText(bean.getSmartdevice_name());
		imageViews=new ImageView[]{ivUserWater,ivFilter};
		textViews=new TextView[]{tvUseWater,tvFilter};
		normalImage=new int[]{R.drawable.used_normal,R.drawable.filter_normal};
		selectedImage=new int[]{R.drawable.used_selected,R.drawable.filter_selected};
		// -1 means no tab is highlighted and the pager shows page 0.
		selectPos=-1;
		handler = new Handler();
		// Posts itself again 1000 ms after each run, so queries repeat until onDestroy removes it;
		// the first run is posted at once.
		runnable=new Runnable() {
			
			@Override
			public void run() {
				init_data();
				handler.postDelayed(this, 1000);
			}
		};
		handler.post(runnable);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending runnable; otherwise the chain would keep querying after the screen
		// is gone.
		handler.removeCallbacks(runnable);
	}
	void init_data(){
		SystemCenter.getInstance().quaryCleanwaterElement(bean, new NetCallBack() {
			// Timeouts, network errors and ack errors are ignored, so the views keep their last
			// text and the next poll retries one second later.
			@Override
			public void onTimeout() {
			}
			@Override
			public void onOk(byte[] data) {
				// An offline frame only clears isOnline, so the views below are refreshed with the
				// last stored readings.
				bean.parseCleanWaterState(data);
				// Tool.translate receives a Chinese and an English form. Example: 30 filter days
				// gives "剩余30天" or "30 days".
				tvFilter.setText(Tool.translate(getResources(),"剩余"+bean.getAllFilterTime()+"天",bean.getAllFilterTime()+" days"));
				if(CleanwaterActivityTemp.bean.getCleanWaterType()!=1){
					tvUseWater.setText(Tool.translate(getResources(),
							"使用"+CleanwaterActivityTemp.bean.getAllUseWater()+"L", CleanwaterActivityTemp.bean.getAllUseWater()+"L"));
				}else{
					// No branch sets this back to visible, so once type 1 is seen the use-water
					// text stays hidden.
					tvUseWater.setVisibility(View.GONE);
				}
				tvTemp.setText("进水温度:" + CleanwaterActivityTemp.bean.getInletTemp() + "°C");
				tvWaterTds.setText(CleanwaterActivityTemp.bean.getPureWaterTDS() + "");
				tvPortWaterTds.setText(CleanwaterActivityTemp.bean.getRawWaterTDS() + "TDS");
				tvOutletSpeed.setText("出水流速:" + CleanwaterActivityTemp.bean.getOutletSpeed() + "脉冲/秒");
				tvInletSpeed.setText("进水流速:" + CleanwaterActivityTemp.bean.getInletSpeed() + "脉冲/秒");
				tvOutletTemp.setText("出水温度:"+CleanwaterActivityTemp.bean.getOutletTemp() + "°C" );
				// Lets EventBus subscribers refresh after each successful reading.
				EventBus.getDefault().post(new EventMessage("refreshTemp"));
			}

			@Override
			public void onNetError() {
			}

			@Override
			public void onAckError(byte error_code) {
			}
		});
	}
	@OnClick({R.id.iv_return, R.id.iv_user_water, R.id.iv_filter})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.iv_user_water:
			changeState(0);
			break;
		case R.id.iv_filter:
			changeState(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tapping the highlighted tab resets its look, clears selectPos and shows page 0. Tapping
	 * another tab shows page t+1, resets the previous tab and highlights t. Example: with
	 * selectPos -1, tapping the filter tab (t=1) shows page 2 and sets selectPos to 1; tapping it
	 * again returns to page 0.
	 */
	private void changeState(int t) {
		if (t==selectPos) {
			imageViews[t].setImageResource(normalImage[t]);
			textViews[t].setTextColor(getResources().getColor(R.color.fresh_4));
			selectPos=-1;
			viewPage.setCurrentItem(0);
		} else {
			viewPage.setCurrentItem(t + 1);
			if (selectPos != -1) {
				imageViews[selectPos].setImageResource(normalImage[selectPos]);
				textViews[selectPos].setTextColor(getResources().getColor(R.color.fresh_4));
			}
			imageViews[t].setImageResource(selectedImage[t]);
			textViews[t].setTextColor(getResources().getColor(R.color.white));
			selectPos = t;
		}
	}
	/**
	 * Returns the same three fragment instances from fragments, so getCount is always 3.
	 */
	class CleanWaterFragmentAdapter extends FragmentPagerAdapter {

		public CleanWaterFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments[arg0];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

	}
	
}
