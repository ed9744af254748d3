/*
 * Keeps the failing thread's name and id beside the original throwable, which becomes the cause,
 * so whoever catches it can report which thread failed.
 */
package unnamed;

/**
 * An uncaught exception of another thread, rethrown on the main looper so that
 * CrashApplication's loop catches and logs it.
 */
public class ThreadCrashException extends RuntimeException {
    public final String threadName;
    public final long threadId;

    public ThreadCrashException(String threadName, long threadId, Throwable cause) {
        super(cause);
        this.threadName = threadName;
        this.threadId = threadId;
    }
}
