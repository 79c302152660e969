/*
 * Creates threads from the default factory as daemons with priority 9 and appends the source label
 * to their name, e.g. "pool-1-thread-1-<source>". An uncaught throwable is logged with the thread
 * name and message instead of reaching the default handler.
 */
package vn.weldalia.sdk.analytic.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import vn.weldalia.sdk.Logger;

public class AutoHandleExceptionThreadFactory implements ThreadFactory {
    private final String mSource;

    public AutoHandleExceptionThreadFactory(String source) {
        this.mSource = source;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = Executors.defaultThreadFactory().newThread(r);
        thread.setPriority(9);
        thread.setName(thread.getName() + "-" + mSource);
        // Daemon threads do not keep the JVM alive once other threads end.
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Logger.e("Thread [%s] with error [%s]", t.getName(), e.getMessage());
            }
        });
        return thread;
    }
}
