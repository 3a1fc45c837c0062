/*
 * Writes log messages formatted as the text, ".@", then the class of the passed object, or nothing
 * when it is null. RecordShow alone follows the adjustable level, picking System.out or an
 * android.util.Log priority. The other methods always write at their fixed priority.
 */
package com.aldaza.tech.midi.smart.utils;

import android.util.Log;

public class MyRecord {
	// 打印信息等级
	// 0表示不打印
	// 1表示用System.out.println()打印信息
	// 2表示用Log.i()打印信息
	// 3表示用Log.w(), 
	// 4表示用Log.e()
	public enum DebugLevel {
		NONE,
		SYSTEM_OUT,
		LOG_INFO,
		LOG_WARNING,
		LOG_ERROR,
	}
	
	/**
	 * Starts at LOG_INFO and affects only RecordShow; NONE matches no case there, so nothing is
	 * written.
	 */
	private static DebugLevel mDebugLevel = DebugLevel.LOG_INFO;
	
	public static DebugLevel getDebugLevel() {
		return mDebugLevel;
	}

	public static void setDebugLevel(DebugLevel debugLevel) {
		mDebugLevel = debugLevel;
	}
	
	public static void RecordShow(String str, Object cl) {
		switch (mDebugLevel) {
		case SYSTEM_OUT:
			System.out.println("--> " + str + ".@" +
					(cl==null?"":cl.getClass().toString()) );
			break;
		case LOG_INFO:
			Log.i("--> ", str + ".@" +
					(cl==null?"":cl.getClass().toString()) );
			break;
		case LOG_WARNING:
			Log.w("--> ", str + ".@" +
					(cl==null?"":cl.getClass().toString()) );
			break;
		case LOG_ERROR:
			Log.e("--> ", str + ".@" +
					(cl==null?"":cl.getClass().toString()) );
			break;
		}
	}
	
	public static void RecordPrint(String str, Object cl) {
		System.out.println("--> " + str + ".@" +
				(cl==null?"":cl.getClass().toString()) );
	}
	
	public static void RecordInfo(String str, Object cl) {
		Log.i("--> ", str + ".@" +
				(cl==null?"":cl.getClass().toString()) );
	}
	
	public static void RecordDebug(String str, Object cl) {
		Log.d("--> ", str + ".@" +
				(cl==null?"":cl.getClass().toString()) );
	}

	public static void RecordWarning(String str, Object cl) {
		
	}
	
	public static void RecordError(String str, Object cl) {
		Log.e("--> ", str + ".@" +
				(cl==null?"":cl.getClass().toString()) );
	}
	
}
