/*
 * Base for settings stored in two SharedPreferences files. The constructor opens the shared global
 * file, and a subclass picks its own module file through setNamespace. Boolean reads and writes go
 * to the module file, while the global methods use the shared one. Writes use apply, so they
 * return before the data reaches disk.
 */
package cn.l15.smart_home_library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项基类：Global值所有模块共用，其余的值存在各模块自己的命名空间里
 */
public abstract class BasePrefs {
	protected static final Object LOCK_OBJ = new Object();
	private static final String GLOBAL_NAME = "GlobalPrefs";

	private Context mContext;
	private SharedPreferences mPrefs;
	private SharedPreferences mGlobalPrefs;

	protected BasePrefs(Context context) {
		// The application context is kept so that a long-lived prefs object never holds a screen.
		mContext = context.getApplicationContext();
		mGlobalPrefs = mContext.getSharedPreferences(GLOBAL_NAME, Context.MODE_PRIVATE);
	}

	protected abstract String getModuleName();

	/**
	 * Must run before getBoolean or putBoolean, because mPrefs stays null until it does.
	 */
	protected void setNamespace(String namespace) {
		mPrefs = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		return mPrefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public String getGlobalString(String key) {
		// An unset key gives an empty string, never null.
		return mGlobalPrefs.getString(key, "");
	}

	public void putGlobalString(String key, String value) {
		mGlobalPrefs.edit().putString(key, value).apply();
	}

	public void putGlobalBoolean(String key, boolean value) {
		mGlobalPrefs.edit().putBoolean(key, value).apply();
	}
}
