/*
 * Vibrates for the given milliseconds only while the stored vibrate setting, which defaults to
 * DEF_VIBRATE, is on.
 */
package com.aldaza.tech.midi.smart.utils;

import android.content.Context;
import android.os.Vibrator;

import com.aldaza.tech.midi.smart.app.SystemPrefs;

/**
 * 点击震动，设置里关闭"Vibrate"后不再震动
 */
public class VibrateUtil {

	public static void vSimple(Context context, int millisecond) {
		if (SystemPrefs.getPrefs(context).getBoolean(SystemPrefs.VIBRATE, SystemPrefs.DEF_VIBRATE)) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millisecond);
		}
	}
}
