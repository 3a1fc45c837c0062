/*
 * Lets the user pick a heater temperature from 1 to 50 on a wheel and send it through
 * Activity_warm.mSystemCenter for the device in Activity_warm.mWarm. The label shows the device's
 * current temperature, read once at start. OK reads the wheel, shows a loading dialog and sends
 * the value. The callback hides the dialog and either closes the screen on success or shows a
 * notice on timeout, network error or a rejected acknowledgement. Exit, the title back button and
 * the back key close without sending.
 */
package com.aldaza.tech.midi.smart.warm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.Utils;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;
import com.sci.timewheelview.TosGallery;
import com.sci.timewheelview.WheelView;

public class ActivityWarmSetup extends Activity{
    private TitleView mTitle;
    private Button  mButton_ok,mButton_exit;
    private TextView  mShowtv;
    private int mTemp;
    private WheelView mWheelView;
    /**
     * Wheel values, filled by initData so that position p holds p+1, giving 1 to 50.
     */
    int[] mTempData = new int[50]; 
    private ArrayAdapter<Integer> adapter;
    private LoadingDialog mWaittingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warm_setup);
        initView();
        initData();
    }
    
    private void initView(){
        mTitle = (TitleView)findViewById(R.id.warm_setup_title);
        mShowtv = (TextView) findViewById(R.id.warm_setup_all_tv);
        mWheelView = (WheelView) findViewById(R.id.temp_wheel);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
	        public void onClick(View view) {
	        	super.onClick(view);
	        	close();
	        }
        });
	    mTitle.hiddenRightButton();
	    mTitle.showTitleName("取暖器设置");
	    mTitle.setbackgroundColor(-8993297);
        mWaittingDialog = new LoadingDialog(this);
	    mButton_ok = (Button) findViewById(R.id.warm_setup_ok);
	    mButton_exit = (Button) findViewById(R.id.warm_setup_exit);
        mButton_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	close();
            }
        });
        mButton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Sends the value currently under the wheel's selection; nothing is sent until OK
            	// is pressed.
            	set_warm_temp(get_warm_temp()); 
            }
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
     * The loading dialog is shown before the request, and every callback path hides it. Only onOk
     * closes the screen, so after a failure the user can try again.
     */
    private void set_warm_temp(int temp){
        showWaitting();
        Activity_warm.mSystemCenter.setmWarmTemp(Activity_warm.mWarm,temp, new NetCallBack() {
            @Override
            public void onTimeout() {
                networkUnreachable();
            }
            @Override
            public void onOk(byte[] data) {
                closeWaitting();
                close();
            }
            @Override
            public void onNetError() {
                // networkError already hides the dialog, so this second call does nothing because
                // closeWaitting checks isShowing.
                networkError();
                closeWaitting();
            }
            @Override
            public void onAckError(byte code) {
                closeWaitting();
                // The device's error code is appended to the fixed text.
                ShowNotice.showShortNotice(ActivityWarmSetup.this, "设置温度失败(" + code + ")");
            }
        });
    }
    public int get_warm_temp() {
    	// Maps the wheel position to a value through mTempData, e.g. position 25 gives 26; the
    	// result is also kept in mTemp.
    	mTemp = mTempData[mWheelView.getSelectedItemPosition()];
        return mTemp;
    }
    private void refreshData(){
    	// Shows the stored temperature of the shared device object followed by the Celsius sign;
    	// initData is the only caller.
    	mShowtv.setText(Activity_warm.mWarm.getmTemp()+"℃");
    }
    private void initData(){
		for(int i=0;i<mTempData.length;i++){
			mTempData[i] = i+1;
		}
		mWheelView.setAdapter(new NumberAdapter(mTempData));
		mWheelView.setScrollCycle(true);
		mWheelView.setBackgroundColor(-8993297);
		// Starting position 25 maps to 26 through mTempData.
		mWheelView.setSelection(25);
		refreshData();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:{
				close();
				break;
			}
		}
		// Only back is consumed; it closes without sending anything.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    private void close(){
        finish();
    }

    /**
     * Supplies one centred TextView row per value. getItem and getItemId return placeholders, so
     * values are read from mTempData, not through the adapter.
     */
    private class NumberAdapter extends BaseAdapter{
		int mHeight = 50;
		int [] mData;
		
		public NumberAdapter(int[] data) {
			// Converts the 50 dp row height to pixels for the current display density.
			mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHeight,
					mWheelView.getContext().getResources().getDisplayMetrics());
			mData = data;
		}

		@Override
		public int getCount() {
			return (mData != null) ? mData.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = null;
			// A row is built only when none is passed in for reuse; after that only its text is
			// set.
			if (convertView == null) {
				convertView = new TextView(mWheelView.getContext());
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mHeight));
				txtView = (TextView) convertView;
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
			}
			// Pads to two digits, e.g. 5 shows as 05 and 26 as 26.
			String displayText = String.format("%02d", mData[position]);
			if(txtView == null){
				txtView = (TextView) convertView;
			}
			txtView.setText(displayText);
			return convertView;
		}
	}
    
    /**
     * Both helpers check isShowing, so repeated calls, as on the network error path, have no
     * further effect.
     */
    private void showWaitting() {
        if (mWaittingDialog != null && !mWaittingDialog.isShowing()) {
            mWaittingDialog.show();
        }
    }
    private void closeWaitting(){
        if(mWaittingDialog != null && mWaittingDialog.isShowing()){
            mWaittingDialog.dismiss();
        }
    }
}
