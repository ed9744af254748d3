/*
 * Replaces the default uncaught-exception handler with a CrashHandler bound to the main thread. It
 * then runs the main looper itself in an endless loop, so a crash that surfaces there is logged
 * and message handling resumes.
 */
package net.weldabex;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

import unnamed.CrashHandler;
import unnamed.ThreadCrashException;

public class CrashApplication extends Application {
	private static final String LOG_TAG="Lily Messenger";
	@Override
	public void onCreate() {
		super.onCreate();
		runLooperWithCrashHandler();
	}
	
	private void runLooperWithCrashHandler() {
		// store the original exception handler before looping
		UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

		// Created in onCreate on the main thread, so it posts to the main looper.
		Handler handler = new Handler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(handler));

		while (true) {
			try {
				Looper.loop();
				// once the looper returns, re-set the original handler
				Thread.setDefaultUncaughtExceptionHandler(systemHandler);
			} catch (ThreadCrashException e) {
				Log.e(LOG_TAG, "exception " + e.threadName + ", TID: " + e.threadId, e.getCause());
			} catch (Throwable e) {
				Log.e(LOG_TAG, "exception ", e);
			}
		}
	}
	
}
