/*
 * Captures the crashing thread's name and id together with the throwable, then posts a task to the
 * given handler that rethrows them wrapped together.
 */
package unnamed;

import android.os.Handler;

/**
 * The default uncaught exception handler: hands the exception of any thread to the main looper
 * (through the handler made there) as a ThreadCrashException, which CrashApplication logs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    final Handler handler;

    public CrashHandler(Handler h) {
        handler = h;
    }

    public void uncaughtException(final Thread thread, final Throwable e) {
        handler.post(new Runnable() {
            public void run() {
                // The throw happens inside the posted run, so it surfaces on the handler's thread
                // rather than on the thread that failed.
                throw new ThreadCrashException(thread.getName(), thread.getId(), e);
            }
        });
    }
}
