/*
 * Logs any uncaught exception with its thread name and stack trace through L.e, then passes it to
 * the handler that was installed before. Nothing is logged until init installs this single
 * instance as the default handler.
 */
package com.ralrelia.crash;

import android.content.Context;
import android.util.Log;

import com.talvelio.api.lling.utils.L;

/**
 * 崩溃日志：记录未捕获的异常，再交给之前的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Without this check a second init would store this instance as its own previous handler,
		// and uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		L.e("crash in " + thread.getName() + ":\n" + Log.getStackTraceString(ex));
		// With no earlier handler the exception stops here, after logging.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
