/*
 * Shows a plain screen from the activity_warm_program layout with only a back button in the title
 * bar and the about-us string as the title. The title back button and the hardware back key both
 * finish the activity.
 */
package com.aldaza.tech.midi.smart.warm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.TitleView;

public class ActivityWarmProgram extends Activity {
	private TitleView mTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_warm_program);
		initView();
		initData();
	}
	private void initView(){
		mTitle = (TitleView)findViewById(R.id.warm_program_list_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate(){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				close();
			}
		});
		mTitle.hiddenRightButton();
		mTitle.showTitleName(this.getResources().getString(R.string.setting_about_us));
		mTitle.setbackgroundColor(-8993297);
	}
	private void initData(){
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		default:
			break;
		}
		// Returning true for back consumes the key, so the default handling does not also act on
		// it after close has already called finish.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private void close(){
		finish();
	}
}
