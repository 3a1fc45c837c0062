/*
 * Keeps the app-wide persistent preferences as one lazily created BasePrefs instance under the
 * "SystemPrefs" namespace. It also defines the preference key names and their default values, and
 * the WorkMode choices.
 */
package com.aldaza.tech.midi.smart.app;

import android.content.Context;

import cn.l15.smart_home_library.prefs.BasePrefs;

/**
 * Class which hold persistent system wide prefs
 */
public class SystemPrefs extends BasePrefs {
    public static String SystemPrefsName = "SystemPrefs";
    private static SystemPrefs singleton =null;
    /*
	 * 定义该首选项开始运行标识名称
	 * 定义该首选项该机所配置的设备ssid
	 * 定义该首选项该机所配置的设备ssid密码
	 * 定义该首选项是否震动
	 * 定义该首选项是否自动检查更新
	 */
    public final static String FIRST_RUN = "FirstRun";
    public static final boolean DEF_FIRSTRUN = true;
    
    public final static String DEF_SSID = "SCI_UART_AP";
    public final static String DEVICE_SSID = "DeviceSsid";
    
    public final static String DEF_PHONEMAC = "01:02:03:04:05:06";
    public final static String PHONE_MAC = "PhoneMac";
    
    public final static String PRE_SSID = "pre_ssid";
    public final static String PRE_SSIDPWD = "pre_ssid_pwd";
    public final static String CUR_MODE = "CurMode";
    
    public final static String VIBRATE = "Vibrate";
    public static final boolean DEF_VIBRATE = true;
    
    public final static String UPDATE = "Update";
    public static final boolean DEF_UPDATE = true;
    
    public final static String DEVICE_SSID_PWD = "DevicePwd";
    public final static String DEF_EMPTY = "";
    
    public final static int DEF_MODE = 0;

    @Override
    protected String getModuleName(){
        return SystemPrefsName;
    }
    /**
     * The constructor is protected so that instances come from getPrefs. Setting the namespace
     * here puts every key into the "SystemPrefs" store.
     */
    protected SystemPrefs(Context pContext){
        super(pContext);
        setNamespace(SystemPrefsName);
    }

    /**
     * Locks on LOCK_OBJ inherited from BasePrefs so that concurrent first calls build only one
     * instance. The Context from the first call is kept, and the contexts passed in later calls
     * are ignored.
     */
    public static SystemPrefs getPrefs(Context pContext){
    	synchronized (LOCK_OBJ) {
		    if ( null == singleton ){
		            singleton = new SystemPrefs(pContext);
		    }
		}
    	
        return singleton;
    }
    
    /**
     * DEF_MODE (0) matches the ordinal of MODE_NETWORK.
     */
    public enum WorkMode{
		/**网络模式*/MODE_NETWORK,
		/**直连模式*/MODE_DIRECT;
	}
}
