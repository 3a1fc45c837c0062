/*
 * Process-wide singleton handler for uncaught exceptions. init makes it the default handler and
 * keeps the previous one. On a crash it logs the throwable, writes the stack trace to its own file
 * under FILE_DIR, and then hands the crash to the kept handler. FILE_DIR must be set before any
 * crash happens.
 */
package com.aldaza.tech.midi.smart.app;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：把异常写入FILE_DIR下的log文件，再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static String TAG = "CrashHandler";
	public static String FILE_DIR;

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// A second init (a new Application in the same process) keeps the handler found first.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// Kept so the system's usual crash handling still runs once the log is written.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception", ex);
		File dir = new File(FILE_DIR);
		dir.mkdirs();
		// Each crash gets a new file named by the current time in milliseconds.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")))) {
			ex.printStackTrace(out);
		} catch (Exception e) {
			Log.e(TAG, "log file not written", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
