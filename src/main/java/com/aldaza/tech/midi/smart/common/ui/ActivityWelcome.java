/*
 * Shows a splash layout for 1.5 seconds, then opens ActivityMain and finishes itself, so pressing
 * back on the main screen does not return here. The delay is a Runnable posted on mHandler.
 * Pressing back first clears that handler and finishes, so the main screen is not opened.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import cn.jpush.android.api.InstrumentedActivity;

import com.aldaza.tech.midi.smart.R;

public class ActivityWelcome extends InstrumentedActivity{

	/**
	 * Delay in milliseconds before switchToNext runs.
	 */
	private final int SPLASH_DISPLAY_TIME = 1500;
	private final Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		run();
	}

	private void run() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switchToNext();
			}
		}, SPLASH_DISPLAY_TIME);
	}
	
	private void switchToNext(){
		switchToMain();
	}
	
	private void switchToMain(){
		Intent mainIntent = new Intent(this, ActivityMain.class);
		startActivity(mainIntent);
		finish();
	}
	
	/* 
	 * keyDown事件监听
	 * onKeyDown(这里描述一下事件处理 参数一：KeyCode是键盘码，它是用来识别按下那个键的；
	 * 参数二：KeyEvent对象，它描述了事件的详细信息，
	 * 一般用它来查询事件相关属性，例如判断当Alt和Shift键按下时，是否伴随另外一个键被按下等。) 
	 * return值分为两种,Ture和False， 如果返回True，表示我们 已经消费掉了处理的事件。
	 * 比如，如果我们已经处理了BACK事件，退出了Activity，但是却返回一个False，那么事件继续传递，
	 * 其它的Android会认为你没有处理，会继续向下传递，传递到任何一个 注册了OnKeyDown的View里面。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//点击返回键，直接关闭程序
			appClose();
			break;
		}
		// Only back is consumed; it closes only through appClose.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 关闭软件
	 */
	public void appClose(){
		// Passing null removes every pending callback and message on this handler, including the
		// delayed switch, which would otherwise still start ActivityMain after the splash closed.
		mHandler.removeCallbacksAndMessages(null);
		this.finish();
	}
}
