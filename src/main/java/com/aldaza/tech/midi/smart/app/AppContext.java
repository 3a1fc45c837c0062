/*
 * Runs once at process start: it sets the frame head and end bytes used by SciConfigCmd, keeps
 * this Application in a static field for getAppContext, and then installs the crash handler.
 */
package com.aldaza.tech.midi.smart.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.l15.smart_home_library.sci.cfg.SciConfigCmd;

public class AppContext extends Application {
	

	private static Context context;
	
	public static String mCity = null;
	public static String mWeather = null;

	public static Context getAppContext(){
		return context;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		SciConfigCmd.HEAD = 0x24;
		SciConfigCmd.END = 0x23;
		context = this;
		initException();
	}

	/**
	 * CrashHandler's static TAG and FILE_DIR are assigned before getInstance and init, so the
	 * handler is configured before it is set up.
	 */
	private void initException() {
		CrashHandler.TAG = "LogTAG";
		CrashHandler.FILE_DIR = Environment.getExternalStorageDirectory() + "/jia/log";  //log文件保存路径
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}
}
