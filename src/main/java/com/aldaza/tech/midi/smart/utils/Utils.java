/*
 * Android helpers for showing and hiding the soft keyboard, density scaling, naming cached files
 * by a URL hash, checking that an intent resolves, formatting the current date and time, packing
 * dates into four bytes, reading the Wi-Fi SSID and loading an icon bitmap. The date-byte methods
 * use MyTools.getByte2 to put the year low byte first, and each getter reads a fresh Calendar.
 */
package com.aldaza.tech.midi.smart.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Utils {
	
    public static boolean hideInputMethod(Context context, View view) {
        // Returns false for a null context or view, or when there is no input method service;
        // otherwise returns whether the keyboard was hidden for the view's window.
        if (context == null || view == null) {
            return false;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        return false;
    }
    
    public static boolean showInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return false;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.showSoftInput(view, 0);
        }

        return false;
    }
    
    public static float pixelToDp(Context context, float val) {
    	final float sca = context.getResources().getDisplayMetrics().density;
    	// Multiplies by display density, so 10 at density 2.0 gives 20.0.
    	return val * sca;
    }
    
	public static String getHashedFileName(String url) {
		String filename = null;
		// Returns null for a null URL, a URL ending in '/', a failed digest, or when getSuffix
		// yields null; otherwise the MD5 hex plus "." and the suffix.
		if ( url != null && !url.endsWith("/") ) {
			String suffix = getSuffix(url);
			StringBuilder sb = null;

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] dstbytes = md.digest(url.getBytes("UTF-8"));
				sb = new StringBuilder();
				for (int i = 0; i < dstbytes.length; ++i) {
					sb.append(Integer.toHexString(dstbytes[i] & 0xff));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (sb != null && suffix != null) {
				filename = sb.toString() + "." + suffix;
			}
		}
		return filename;
	}

	private static String getSuffix(String fileName) {
		String result = null;
		// Returns "" when the last dot comes before the last slash ("a.b/c" or "a/c"), the text
		// after the last dot otherwise, and null when there is neither a dot nor a slash.
		int dot_point = fileName.lastIndexOf(".");
		int sl_point = fileName.lastIndexOf("/");
		
		if (dot_point < sl_point) {
			result = "";
		}
		else if (dot_point != -1) {
			result = fileName.substring(dot_point+1);
		}
		return result;
	}
	
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
	public static String getWeek() {
		String week="";
		Calendar c = Calendar.getInstance();
		int w = c.get(Calendar.DAY_OF_WEEK);
		// Maps today's DAY_OF_WEEK to its Chinese weekday name; the empty initial value is
		// returned only if no case matches.
		switch (w) {
		    case Calendar.MONDAY:
		        week="星期一";
		        break;
		    case Calendar.TUESDAY:
		        week="星期二";
		        break;
		    case Calendar.WEDNESDAY:
		        week="星期三";
		        break;
		    case Calendar.THURSDAY:
		        week="星期四";
		        break;
		    case Calendar.FRIDAY:
		        week="星期五";
		        break;
		    case Calendar.SATURDAY:
		        week="星期六";
		        break;
		    case Calendar.SUNDAY:
		        week="星期日";
		        break;
		}
		return week;
	}

	public static String getDate() {
		StringBuffer sb = new StringBuffer();
		Calendar c = Calendar.getInstance();
		int d = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, hence the +1; neither number is padded, so month 3 and day 9
		// give 3/9.
		int m = c.get(Calendar.MONTH) + 1;
		sb.append(m);
		sb.append("/");
		sb.append(d);
		return sb.toString();
	}
	
	public static String getTime() {
		Calendar c = Calendar.getInstance();
		StringBuffer time = new StringBuffer();
		// Hour in 24-hour form and minute, each padded to two digits, so 7 and 5 give 07:05.
		time.append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY)));
		time.append(":");
		time.append(String.format("%02d", c.get(Calendar.MINUTE)));
		return time.toString();
	}
	
	public static String getCurTime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(Calendar.getInstance().getTime());
	}
	
	public static byte[] getDateByte4WithParams(int year, int month, int day) {
		byte[] result = new byte[4];
		
		// Year goes in as two bytes, low byte first, then month and day as single bytes, stored as
		// passed; year 513 (0x0201), month 4 and day 9 give {0x01, 0x02, 4, 9}.
		byte[] yearB = MyTools.getByte2(year);
		result[0] = yearB[0];
		result[1] = yearB[1];
		result[2] = (byte) (month);
		result[3] = (byte) (day);
		
		return result;
	}
	
	/**
	 * 获取日期，4byte，前两个byte是年份，第3个是月份，第4个是天
	 * @return
	 */
	public static byte[] getDateByte4() {
		byte[] result = new byte[4];
		byte[] year = getYear();
		byte month = getMonth();
		byte day = getDay();
		result[0] = year[0];
		result[1] = year[1];
		result[2] = month;
		result[3] = day;
		return result;
	}
	
	/**
	 * 两个byte的年份
	 * @return
	 */
	public static byte[] getYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return MyTools.getByte2(year);
	}
	
	public static byte getMonth() {
		// Adding 1 turns the zero-based Calendar month into 1 to 12.
		return  (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1);
	}
	
	public static byte getDay() {
		return (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

    /**
     * 取得当前连接的wifi的SSID
     * @param context
     * @return
     */
    public static String getSSid(Context context) {
    	WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	if (wm != null) {
    		WifiInfo wi = wm.getConnectionInfo();
    		if (wi != null) {
    			// A value of just two quote characters fails the length check, skips stripping,
    			// and is returned as it is.
    			String ssid = wi.getSSID();
    			// Strip surrounding quotes; unknown or placeholder SSIDs become empty
    			if (ssid != null && ssid.length() > 2 && ssid.charAt(0) == '"'
    					&& ssid.charAt(ssid.length() - 1) == '"') {
    				return ssid.substring(1, ssid.length() - 1);
    			} else {
    				if (ssid == null)
    					ssid = "";
    				if (ssid.contains("unknown"))
    					ssid = "";
    				if (ssid.contains("0x"))
    					ssid = "";
    				if (ssid.equalsIgnoreCase("wifi"))
    					ssid = "";
    				return ssid;
    			}
    		}
    	}
    	return "";
    }
    
	public static Bitmap getmIcon(Resources r, String mIcon){
		Bitmap bmp=null;
		// An empty name gives null; any other name is loaded through the FileUtil singleton.
		if (!mIcon.equals("")) {
			bmp = FileUtil.getInstance().getBitmap(mIcon);
		}
		
		return bmp;
	}

}
