package app.core;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Cancels a tracked job that is still running when the timeout runs out. */
public class JobMonitor {
    public interface Cancellable {
        void cancel();
    }

    private final long timeoutMillis;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("timeout"));

    public JobMonitor(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void track(final Future future, final Cancellable job) {
        timer.schedule(() -> {
            if (!future.isDone()) {
                job.cancel();
                future.cancel(true);
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
