/*
 * Shows the app's about screen. onCreate inflates the layout, then initView sets up the title bar
 * and initData fills the version text, which needs the view that initView looked up. The title's
 * back button and the hardware back key both finish the activity.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * 关于界面
 */
public class ActivityAbout extends Activity{
	private TitleView mTitle;
	private TextView mVerText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initData();
	}

	private void initView(){
		mTitle = (TitleView) findViewById(R.id.about_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		// Calling super.onClick first lets ViewClickVibrate do its own handling before the
		// activity closes.
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				close();
			}
		});
		mTitle.hiddenRightButton();
		mTitle.showTitleName(getResources().getString(R.string.setting_about_us));
		mVerText = (TextView) findViewById(R.id.system_cfg_about_ver);
	}

	private void initData(){
		// The version name comes from MyPhone, given this activity as the context.
		mVerText.setText(MyPhone.getAppVersionName(this));
	}

	//返回键：震动后关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				VibrateUtil.vSimple(this,60);
				close();
				return true;
		}
		// Only back is consumed here: it vibrates and closes. Other keys get their default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	private void close(){
		this.finish();
	}

}
