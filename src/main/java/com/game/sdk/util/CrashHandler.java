/*
 * Singleton uncaught-exception handler. init picks the log directory, sets crash.log there and
 * installs the handler, keeping the previous default handler. On a crash it appends a timestamped
 * stack trace to the file, then passes the exception on to that previous handler.
 */
package com.game.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 未捕获异常写入日志文件后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private File logFile;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * @param path 日志目录，为空时用应用的文件目录
	 */
	public void init(Context context, String path) {
		File dir = path == null || path.length() == 0 ? context.getFilesDir() : new File(path);
		dir.mkdirs();
		logFile = new File(dir, "crash.log");
		// Guards against a repeated init, which would otherwise save this handler as its own
		// fallback and recurse on every crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
			writer.println(new Date() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Without a previous handler, the exception ends here after being logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
