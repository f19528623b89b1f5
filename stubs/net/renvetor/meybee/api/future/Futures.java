/*
 * Stand-in for the maker's platform API (net.renvetor.meybee), which no registry serves:
 * only the member that this library calls.
 */
package net.renvetor.meybee.api.future;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A shared scheduler whose threads are daemon threads, so that it never keeps a program running.
 */
public final class Futures {

    private static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "futures-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    private Futures() {
    }

    public static ScheduledExecutorService scheduledExecutor() {
        return SCHEDULED_EXECUTOR;
    }
}
