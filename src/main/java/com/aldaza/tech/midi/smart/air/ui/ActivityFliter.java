/*
 * Shows the remaining filter hours of one SmartAir picked from a shared device list and lets the
 * user restart the filter timer. onCreate must run initView before initData, which sets the title
 * through mTitle. initData must in turn run before run, which reads mAir. Confirming the dialog
 * calls clearTime, which shows the loading dialog and sends clearAirFliter through SystemCenter.
 * Each callback then closes that dialog and shows a notice.
 */
package com.aldaza.tech.midi.smart.air.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.air.entity.SmartAir;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class ActivityFliter extends Activity implements View.OnClickListener {

	private TitleView mTitle;

	/**
	 * Static, so every instance of this activity shares this device and it outlives the activity;
	 * each onCreate replaces it.
	 */
	private static SmartAir mAir;
	private TextView mFliterTimeTv;
	private Button mClearBtn;

	private SystemCenter mSystemCenter;
	private LoadingDialog mWaittingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_filter);						
		initView();
		initData();
		run();		
	}
	
	private void initView() {
		mTitle = (TitleView) findViewById(R.id.air_fliter_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						myexit();
					}
				});
		mTitle.removeRightButton();
		mTitle.hiddenRightButton();

		mFliterTimeTv = (TextView) findViewById(R.id.air_fliter_timer_tv);
		mClearBtn = (Button) findViewById(R.id.air_fliter_clear_btn);
		mClearBtn.setOnClickListener(this);
		
	}
	
	private void initData() {
		mSystemCenter = SystemCenter.getInstance();
		// The list position comes from an extra keyed by this class name and defaults to 0, in the
		// list that "currentact" names as ActivityAir does. The entry at that position must be a
		// SmartAir or the cast fails.
		int position = getIntent().getIntExtra(ActivityFliter.class.getName(),0);
		mAir = (SmartAir) (getIntent().getIntExtra("currentact", 0) == 1 ? ActivityDeviceType.mSmartDeviceList
				: FragmentDeviceList.mSmartDeviceList).get(position);
		mTitle.showTitleName(mAir.getSmartdevice_name());
		
		mWaittingDialog = new LoadingDialog(this); 
	}
	
	private void run() {
		// The stored value is shown as is, labelled as hours, with no conversion.
		mFliterTimeTv.setText("剩余时间："+mAir.getmFliterTime()+"小时");
	}
	
	private void clearTime() {
		showWaitting();
		// onNetError leads to the net_very_slow text, while timeouts and ack errors lead to
		// net_not_connect; onOk does not re-read or redisplay the filter time.
		mSystemCenter.clearAirFliter(mAir, new NetCallBack() {
			@Override
			public void onTimeout() {
				networkError();
			}

			@Override
			public void onOk(byte[] data) {
				closeWaitting();
				ShowNotice.showShortNotice(ActivityFliter.this, "清除成功");
			}

			@Override
			public void onNetError() {
				networkUnreachable();
			}

			@Override
			public void onAckError(byte errCode) {
				networkError();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the clear button is handled; it asks for confirmation before any request is sent.
		switch (v.getId()) {
		case R.id.air_fliter_clear_btn:
			showClearDialog();
			break;

		default:
			break;
		}
	}
	
	private void showClearDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close it, and only the positive one sends the
		// request.
		builder.setMessage("重新开始计时")
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					clearTime();
				}
			})
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });
		builder.show();
	}
	
	private void networkUnreachable() {
		// 如果加载框正在显示
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
	}

	private void networkError() {
		// 如果加载框正在显示
		closeWaitting();
		ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_not_connect));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this, 60);
			myexit();
			break;
		}
		// Only back is consumed; it vibrates for 60 ms before finishing.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private void myexit() {
		finish();
	}
	/**
	 * The checks let showWaitting and closeWaitting be called from any path, repeatedly, without
	 * showing or dismissing the dialog twice.
	 */
	private void showWaitting(){
		if (mWaittingDialog != null) {
			if (!mWaittingDialog.isShowing()) {
				mWaittingDialog.show();
			}
		}
	}

	private void closeWaitting(){
		if (mWaittingDialog != null) {
			if (mWaittingDialog.isShowing()) {
				mWaittingDialog.dismiss();
			}
		}
	}
	
}
