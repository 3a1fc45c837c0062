package com.aldaza.tech.midi.smart.common.bean;

/**
 * The version file of the app on the update server, read with Gson, e.g.
 * {"vercode":2,"appnew":"...","downloadpath":"http://.../app.apk","apkname":"app.apk"}.
 */
public class AppVersionBean {
	/** versionCode of the newest app */
	private int vercode;
	/** what is new in it */
	private String appnew;
	/** where to download its apk */
	private String downloadpath;
	/** the file name to save the apk as */
	private String apkname;

	public int getVercode() {
		return vercode;
	}

	public String getAppnew() {
		return appnew;
	}

	public String getDownloadpath() {
		return downloadpath;
	}

	public String getApkname() {
		return apkname;
	}
}
