/*
 * Shows and controls one smart device picked from a device list: its temperature, power, auto
 * mode, LED, a three-step level and a countdown choice from 0 to 5. onCreate builds the views and
 * then loads the device, so init_view must run before init_data. Each control sends a command
 * through SystemCenter with a NetCallBack; on success the reply updates mWarm and refresh_data
 * repaints the screen from it. A static runnable re-posts itself every mRefreshTime seconds and
 * sends a message to this instance's handler, which queries the online state and the timer again.
 * The static mWarm, mSystemCenter and handler fields are overwritten by each new instance.
 */
package com.aldaza.tech.midi.smart.warm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.warm.entity.SmartWarm;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class Activity_warm extends Activity implements OnClickListener{

	
	/**
	 * Message code shared by mRefreshRunnable, which sends it, and mMessageHandler, which handles
	 * it.
	 */
	private static final int CTRL_REFRESH_BG_MSG = 1;
	/**
	 * Refresh period in seconds; it is multiplied by 1000 when posted, so 30 gives a delay of
	 * 30000 ms.
	 */
	private static int mRefreshTime = 30;
	/**
	 * These handlers are static so the static runnable can reach them. init_data reassigns both,
	 * so the runnable always uses the latest instance.
	 */
	private static Handler mRefreshHandler;
	private static Handler mRefreshMsgHandler;
	private ImageView  auto_view;
	private ImageView  led_view;
	private ImageView  warm_setup_time_view;
	
	private ImageView  warm_setup_view;
	private TextView  warm_setup_time_text_view;
	private TextView  warm_setup_text_view;
	
	private ImageView  openclose_view;
	private LinearLayout myLayout;
	
	private SeekBar mSeekBar;
	
	/**
	 * Only slots 0 to 5 are assigned in init_view and read by the loops below; the other three
	 * stay null.
	 */
	private TextView mDaojishi_view[] = new TextView[9]; 
	private TextView  temp_view;
	private TitleView mTitle;
	
	public static SystemCenter mSystemCenter;
	/**
	 * Set in init_data and cleared on the first onResume, so the refresh loop is posted once per
	 * instance and not on every resume.
	 */
	private boolean mFirstFlag;
	public static SmartWarm mWarm;
	private int mId;
	/**
	 * Level from 1 to 3, chosen when the seek bar is released and sent by modify.
	 */
	private int mNewLevel = 0;
	/**
	 * Index from 0 to 5 of the countdown view tapped last, or the device value copied in
	 * refresh_data while the device is on.
	 */
	private int mDaojishi = 0;
	
	private LoadingDialog mWaittingDialog;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_warm);       
        init_view();
        init_data();
        temp_view.setText(mWarm.getmTemp()+"℃");
        
    }
	
	public void init_data(){
		mSystemCenter=SystemCenter.getInstance();
		// getExtras() must be non-null. getInt returns 0 for an absent key, which would select the
		// first list entry.
		Bundle bb = getIntent().getExtras();
		// mId is the device's index in the list of the opening screen ("currentact" 1:
		// ActivityDeviceType, else FragmentDeviceList). The setup and program screens use mWarm.
		mId = getIntent().getExtras().getInt(Activity_warm.class.getName());
		// The entry at that index must be a SmartWarm, or the cast throws ClassCastException.
		mWarm=(SmartWarm) (bb.getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
				: FragmentDeviceList.mSmartDeviceList).get(bb.getInt(Activity_warm.class.getName()));
		mTitle.showTitleName(mWarm.getSmartdevice_name());
		// The no-argument Handler binds to the current thread's looper, so the posted runnable
		// runs on the UI thread here.
		mRefreshHandler = new Handler();
	    mRefreshMsgHandler = mMessageHandler;
	    mFirstFlag = true;
	    
	    // With bg set to true, no waiting dialog is shown for the initial query.
	    refreshDevice(true);

		// Paints the cached device state straight away; each successful reply repaints it again.
		refresh_data();
	}
	/**
	 * Both helpers check null and the showing state, so calling them repeatedly, or before the
	 * dialog exists, does nothing.
	 */
	private void showWaitting() {
		if (mWaittingDialog != null && !mWaittingDialog.isShowing())
			mWaittingDialog.show();
	}
    private void closeWaitting() {
		if (mWaittingDialog != null && mWaittingDialog.isShowing())
			mWaittingDialog.dismiss();
	}
	
	   @Override
	    protected void onResume() {
	        super.onResume();
	        if (mFirstFlag) {
	            mFirstFlag = false;
	            mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime * 1000);
	        }
	    }
	   @Override
	    protected void onDestroy() {
	        // The runnable re-posts itself, so without this removal it would keep firing after the
	        // screen is gone.
	        mRefreshHandler.removeCallbacks(mRefreshRunnable);
	        super.onDestroy();
	    }
	   /**
	    * Both callers in this class pass true, so this path never shows the dialog.
	    */
	   private void refreshDevice(boolean bg) {
	        queryOnOff();
	        queryDingshi();
	        if (!bg)
	            showWaitting();
	    }
	   /**
	    * On success the raw reply bytes go to the program task and the screen is not repainted.
	    * All failures are ignored.
	    */
	   private void queryDingshi(){
			mSystemCenter.queryWarmDingshi(mWarm, new NetCallBack()
	        {
	            @Override
	            public void onOk(byte[] data)
	            {
	            	
	            	mWarm.getmWarmProgramTask().setWarmProgramTask(data);
	            }
	            @Override
	            public void onTimeout() {}
	            @Override
	            public void onNetError() {}
	            @Override
	            public void onAckError(byte errorCode) {}
	        });
		}
	   private void networkUnreachable() {
			closeWaitting();
			ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
		}

		private void networkError() {
			closeWaitting();
			ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_not_connect));
		}
	   
	   /**
	    * A successful reply updates the online state and repaints. A timeout or network error
	    * shows a notice and marks the device offline without repainting. An ack error only logs.
	    */
	   private void queryOnOff() {

			mSystemCenter.queryWarmOnline(mWarm, new NetCallBack() {
				@Override
				public void onOk(byte[] data) {
					Log.i("warmdbg", "warmdbgonline on ok ");  
					mWarm.setOnlineSate(data);
					refresh_data();
					closeWaitting();
				}

				@Override
				public void onTimeout() {
					Log.i("warmdbg", "warmdbgonline on timeout ");
					 networkUnreachable();
					closeWaitting();
					mWarm.setmOnline(false);
				}

				@Override
				public void onNetError() {
					Log.i("warmdbg", "warmdbgonline on net error ");
					closeWaitting();
					networkError();
					mWarm.setmOnline(false);
				}

				@Override
				public void onAckError(byte errorCode) {
					Log.i("warmdbg", "warmdbgonline on error ");
				}
				});
		}
	   
	// Periodically asks the UI handler to refresh the device state
	private static Runnable mRefreshRunnable = new Runnable() {
        // Each run sends one message and then schedules itself again, so the gap between runs is
        // mRefreshTime seconds.
        public void run() {
            MyRecord.RecordDebug("Background refresh thread", this);
            Message msg = Message.obtain();
            msg.what = CTRL_REFRESH_BG_MSG;
            mRefreshMsgHandler.sendMessage(msg);
            mRefreshHandler.postDelayed(mRefreshRunnable, mRefreshTime * 1000);
        }
    };
	@SuppressLint("HandlerLeak")
	private Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CTRL_REFRESH_BG_MSG:
                    refreshDevice(true);
                    break;
            }
        }
    };

	 /**
	  * When the device is on, the background is blue and the icons, seek bar and countdown follow
	  * mWarm. When it is off, the background is orange, all countdown views turn orange, and the
	  * power and auto icons show closed; the LED icon and seek bar are left as they were.
	  */
	 public void refresh_data(){
		 temp_view.setText(mWarm.getmTemp()+"℃");
		 if(mWarm.isOn()){
			 myLayout.setBackgroundColor(0xff76c5ef);
			 mTitle.setbackgroundColor(0xff76c5ef);
			 
				if (mWarm.getmAuto())
					auto_view.setImageResource(R.drawable.warm_auto_open);
				else 
					auto_view.setImageResource(R.drawable.warm_auto_close);
				
				if (mWarm.getmLedOpen())
					led_view.setImageResource(R.drawable.warm_led_on);
				else 
					led_view.setImageResource(R.drawable.warm_led_off);
				
				 
				// Inside this branch isOn() is already true, so the power icon shown is the open
				// one.
				if (mWarm.isOn())
					openclose_view.setImageResource(R.drawable.warm_power_open);
				else 
					openclose_view.setImageResource(R.drawable.warm_power_close);
				// Maps step 1, 2, 3 to progress 0, 50, 100; for example, step 3 gives (3-1)*50 =
				// 100. A step of 0 or less leaves the bar as it is.
				if(mWarm.getmStep()>0)
					mSeekBar.setProgress((mWarm.getmStep()-1)*50);
				mDaojishi =mWarm.getmDaojishi();
				Log.d("warmdbg","daojishi"+mWarm.getmDaojishi());
				show_daojishi(mDaojishi,false);
		 }
		 else{
			 myLayout.setBackgroundColor(0xffe77816);
			 mTitle.setbackgroundColor(0xffe77816);
			 // Passes the field as it stands, but with noshow true the index is not used.
			 show_daojishi(mDaojishi,true);
			 openclose_view.setImageResource(R.drawable.warm_power_close);
			 auto_view.setImageResource(R.drawable.warm_auto_close);
		 }
	 }
	
	/**
	 * Must run before init_data, because init_data and refresh_data use mTitle and the other views
	 * found here.
	 */
	public void init_view(){
		mTitle = (TitleView) findViewById(R.id.warm_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setbackgroundColor(0xff76c5ef);
	    mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
				public void onClick(View v) 
				{	
					super.onClick(v);
					myexit();
				}
	    	});
		myLayout=(LinearLayout) findViewById(R.id.activity_warm_main_ll);
		
		temp_view=(TextView) findViewById(R.id.warm_all_tv);
		auto_view=(ImageView) findViewById(R.id.warm_auto_iv);
		led_view=(ImageView) findViewById(R.id.warm_ledshow_iv);
		led_view.setOnClickListener(this);
		auto_view.setOnClickListener(this);
		
		openclose_view=(ImageView) findViewById(R.id.warm_open_close_iv);
		openclose_view.setOnClickListener(this);
		
		warm_setup_time_view=(ImageView) findViewById(R.id.warm_setup_time_iv);
		warm_setup_time_view.setOnClickListener(this);
		
		warm_setup_view=(ImageView) findViewById(R.id.warm_setup_iv);
		warm_setup_view.setOnClickListener(this);
		
		warm_setup_time_text_view=(TextView) findViewById(R.id.warm_setup_time_tv);
		warm_setup_time_text_view.setOnClickListener(this);
		
		warm_setup_text_view=(TextView) findViewById(R.id.warm_setup_tv);
		warm_setup_text_view.setOnClickListener(this);
		
		
		mDaojishi_view[0]=(TextView) findViewById(R.id.dao_zero_id);
		mDaojishi_view[1]=(TextView) findViewById(R.id.dao_first_id);
		mDaojishi_view[2]=(TextView) findViewById(R.id.dao_second_id);
		mDaojishi_view[3]=(TextView) findViewById(R.id.dao_third_id);
		mDaojishi_view[4]=(TextView) findViewById(R.id.dao_fourth_id);
		mDaojishi_view[5]=(TextView) findViewById(R.id.dao_fifth_id);
		// Only the six countdown views that were assigned get a listener.
		for(int i=0;i<6;i++){
			mDaojishi_view[i].setOnClickListener(this);
		}
		mSeekBar=(SeekBar)findViewById(R.id.warm_seek_pb);
		// The range 0 to 100 holds three snap points: 0, 50 and 100. It starts at 50, the middle
		// level.
		mSeekBar.setMax(100);
		mSeekBar.setProgress(50);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Snap the bar to one of three levels and send the new level
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing at 0 to 24 gives level 1, at 25 to 75 level 2, and at 76 to 100 level
				// 3. The ranges do not overlap, so exactly one modify call is sent; for example,
				// 80 gives level 3 and snaps to 100.
				int curPos = seekBar.getProgress();
				if (curPos < 25 & curPos>=0){
					mNewLevel=1;
					seekBar.setProgress(0);
					modify();
				}
				if (curPos <= 75 & curPos>=25){
					mNewLevel=2;
					seekBar.setProgress(50);
					modify();
				}
				if (curPos <= 100 & curPos>75){
					mNewLevel=3;
					seekBar.setProgress(100);
					modify();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		// Created last. showWaitting and closeWaitting do nothing until this line has run.
		mWaittingDialog = new LoadingDialog(this);
	}
	/**
	 * The dialog is shown before sending. On any failure it is only closed, and the device state
	 * stays unchanged.
	 */
	private void process_dingshi(final int num) {
		showWaitting();
			
		mSystemCenter.setWarmDingshi(mWarm,num,new NetCallBack() {
			@Override
			public void onOk(byte[] data) {
				// This stores num, not the field mDaojishi. The field holds the index of the most
				// recently tapped countdown view.
				mWarm.setmDaojishi(num);
				closeWaitting();
				refresh_data();
			}

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onNetError() {
				closeWaitting();
			}

			@Override
			public void onAckError(byte errorCode) {
				closeWaitting();
			}
		});
	}
	/**
	 * Sends the level stored by the seek-bar listener. It follows the same dialog and failure
	 * handling as process_dingshi.
	 */
	private void modify() {
		showWaitting();
			
		mSystemCenter.setWarmStep(mWarm,mNewLevel,new NetCallBack() {
			@Override
			public void onOk(byte[] data) {
				// Unlike the countdown reply, this stores the field mNewLevel, which holds the level
				// from the latest release of the bar.
				mWarm.setmStep(mNewLevel);
				closeWaitting();
				refresh_data();
			}

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onNetError() {
				closeWaitting();
			}

			@Override
			public void onAckError(byte errorCode) {
				closeWaitting();
			}
		});
	}
	/**
	 * With noshow false and an index from 0 to 5, all six views turn blue with white text, then
	 * the chosen one is inverted; for example, index 2 gets a white background and blue text. An
	 * index outside 0 to 5 changes nothing.
	 */
	private void show_daojishi(int i_daojishi,boolean noshow){
		int i=0;
		if(noshow){
			for(i=0;i<6;i++){
				mDaojishi_view[i].setTextColor(0xffffffff);
				mDaojishi_view[i].setBackgroundColor(0xffe77816);
			}
		}
		
		else if(i_daojishi<=5&&i_daojishi>=0){
			for(i=0;i<6;i++){
				mDaojishi_view[i].setTextColor(0xffffffff);
				mDaojishi_view[i].setBackgroundColor(0xff76c5ef);
			}
			mDaojishi_view[i_daojishi].setTextColor(0xff76c5ef);
			mDaojishi_view[i_daojishi].setBackgroundColor(0xffffffff);
		}
	}
	
	/**
	 * No dialog is shown here; openCloseWarm shows it after the request is issued. A network error
	 * also shows a notice, while a timeout or ack error only closes the dialog.
	 */
	private void openWarm(){
		mSystemCenter.openWarm(mWarm,new NetCallBack() {
			@Override
			public void onOk(byte[] data) {
				mWarm.setOpenClose(true);
				refresh_data();
				closeWaitting();
				
			}

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onNetError() {
				networkError();
			}

			@Override
			public void onAckError(byte errorCode) {
				closeWaitting();
			}
			
		});
	}
	/**
	 * This mirrors openWarm but stores false for the power state on success.
	 */
	private void closeWarm(){

		mSystemCenter.closeWarm(mWarm,new NetCallBack() {
			@Override
			public void onOk(byte[] data) {
				mWarm.setOpenClose(false);
				refresh_data();
				closeWaitting();
			}

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onNetError() {
				networkError();
			}

			@Override
			public void onAckError(byte errorCode) {
				closeWaitting();
			}
			
		});
	}
	
	/**
	 * The new auto state is parsed from the reply bytes. A network or ack error repaints from the
	 * cached state, so the icon returns to its last known value.
	 */
	private void openWarmAuto(){
		mSystemCenter.openWarmAuto(mWarm,new NetCallBack() {
			@Override
			public void onOk(byte[] data) {
				mWarm.setmAuto(data);
				
				refresh_data();
				closeWaitting();
			}

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onNetError() {
				closeWaitting();
				refresh_data();
			}

			@Override
			public void onAckError(byte errorCode) {
				closeWaitting();
				refresh_data();
			}
		});
	}
	/**
	 * Unlike openWarmAuto, a timeout here also repaints.
	 */
	private void closeWarmAuto(){

		mSystemCenter.closeWarmAuto(mWarm,new NetCallBack() {
			@Override
			public void onOk(byte[] data) {
				mWarm.setmAuto(data);
				refresh_data();
				closeWaitting();
			}

			@Override
			public void onTimeout() {
				closeWaitting();
				refresh_data();
			}

			@Override
			public void onNetError() {
				closeWaitting();
				refresh_data();
			}

			@Override
			public void onAckError(byte errorCode) {
				closeWaitting();
				refresh_data();
			}
			
		});
	}
	  /**
	   * The open argument is the current auto state, so true sends close and false sends open; the
	   * call toggles. The dialog is shown only after the request is issued.
	   */
	  private void openCloseWarmAuto(boolean open, boolean bg) {
		  if (open)
			  closeWarmAuto();
		  else 
			  openWarmAuto();
		  if (!bg)
			  showWaitting();
	    }
	  
	
	/**
	 * The LED state is taken from the reply bytes. Failures only close the dialog and do not
	 * repaint.
	 */
	private void openWarmLed(){
		mSystemCenter.openWarmLed(mWarm,new NetCallBack() {
			@Override
			public void onOk(byte[] data) {
				mWarm.setmLed(data);
				
				closeWaitting();
				refresh_data();
			}

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onNetError() {
				closeWaitting();
			}

			@Override
			public void onAckError(byte errorCode) {
				closeWaitting();
			}
		});
	}
	private void closeWarmLed(){

		mSystemCenter.closeWarmLed(mWarm,new NetCallBack() {
			@Override
			public void onOk(byte[] data) {
				mWarm.setmLed(data);
				closeWaitting();
				refresh_data();
			}

			@Override
			public void onTimeout() {
				closeWaitting();
			}

			@Override
			public void onNetError() {
				closeWaitting();
			}

			@Override
			public void onAckError(byte errorCode) {
				closeWaitting();
			}
			
		});
	}
	  /**
	   * This toggles the LED the same way: the current state selects the opposite command.
	   */
	  private void openCloseWarmLed(boolean open, boolean bg) {
		  if (open)
			  closeWarmLed();
		  else 
			  openWarmLed();
		  if (!bg)
			  showWaitting();
	    }
	  
	/**
	 * This toggles the power. It is the only control that onClick calls without checking isOn(),
	 * so it stays usable while the device is off.
	 */
	private void openCloseWarm(boolean open, boolean bg) {
		  if (open)
			  closeWarm();
		  else 
			  openWarm();
		  if (!bg)
			  showWaitting();
	    }
	/**
	 * Passes mId under the same key this screen read it from.
	 */
	public void openWarmSetup(){

		Intent mainIntent = new Intent(this,ActivityWarmSetup.class);
		Bundle bundle=new Bundle();     
		bundle.putInt(Activity_warm.class.getName(), mId);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent); 
	}
	/**
	 * Same extras as openWarmSetup, for the program screen.
	 */
	public void openWarmProgram(){
		Intent mainIntent = new Intent(this,ActivityWarmProgramTask.class);
		Bundle bundle=new Bundle();     
		bundle.putInt(Activity_warm.class.getName(), mId);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent); 
	}
	/**
	 * The device vibrates on every tap, even for controls that then do nothing because the device
	 * is off.
	 */
	@Override
	public void onClick(View v) {
		VibrateUtil.vSimple(this, 60);
		switch(v.getId()){
		case R.id.warm_auto_iv:
				if(mWarm.isOn())
					openCloseWarmAuto(mWarm.getmAuto(), false);
				Log.d("warmdbg","warmauto");
				break;
		case R.id.warm_ledshow_iv:
			if(mWarm.isOn())
				openCloseWarmLed(mWarm.getmLedOpen(), false);
			Log.d("warmdbg","ledshow");
				break;
		case R.id.dao_zero_id:
			if(mWarm.isOn()){
				// mDaojishi is set before the request is sent, so it keeps the tapped index even
				// if the request fails.
				mDaojishi =0;
				process_dingshi(mDaojishi);
			}	
			break;
		case R.id.dao_first_id:
			if(mWarm.isOn()){
				mDaojishi =1;
				process_dingshi(mDaojishi);
			}	
			break;
		case R.id.dao_second_id:
			if(mWarm.isOn()){
				mDaojishi = 2;
				process_dingshi(mDaojishi);
			}	
			break;
		case R.id.dao_third_id:
			if(mWarm.isOn()){
				mDaojishi =3;
				process_dingshi(mDaojishi);
			}	
			break;
		case R.id.dao_fourth_id:
			if(mWarm.isOn()){
				mDaojishi =4;
				process_dingshi(mDaojishi);
			}	
			break;
		case R.id.dao_fifth_id:
			if(mWarm.isOn()){
				mDaojishi =5;
				process_dingshi(mDaojishi);
			}	
			break;
		case R.id.warm_setup_iv:
		case R.id.warm_setup_tv:
			if(mWarm.isOn())
				openWarmSetup();
			Log.d("warmdbg","warm_setup");
				break;
		case R.id.warm_open_close_iv:
				openCloseWarm(mWarm.isOn(), false);
			Log.d("warmdbg","warmopen");
				break;
		case R.id.warm_setup_time_iv:
		case R.id.warm_setup_time_tv:
			if(mWarm.isOn())
				openWarmProgram();
			Log.d("warmdbg","warm_setup_time");
				break;
		}
	}
	/**
	 * The loop is removed before finishing. The second removal in onDestroy finds nothing pending
	 * and has no effect.
	 */
	private void myexit() {
		
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
		finish();
	}
	
}
