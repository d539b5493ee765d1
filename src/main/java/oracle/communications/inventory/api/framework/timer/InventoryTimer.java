package oracle.communications.inventory.api.framework.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

/**
 * A named timer that calls its listener after a delay, once or at a fixed period. All timers share
 * one daemon scheduler thread, so a listener that runs long delays the others.
 */
public class InventoryTimer {

    private static final Log log = LogFactory.getLog(InventoryTimer.class);

    private static final ScheduledExecutorService scheduler =
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "InventoryTimer");
            thread.setDaemon(true);
            return thread;
        });

    private final String name;
    private final TimerListener listener;
    private ScheduledFuture<?> future;

    public InventoryTimer(String name, TimerListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /**
     * Starts the timer, or restarts it if it runs already. It first expires after delay
     * milliseconds, then every period milliseconds; a period of zero or less expires once only.
     */
    public synchronized void schedule(long delay, long period) {
        cancel();
        Runnable expiry = this::expire;
        future = period > 0
            ? scheduler.scheduleAtFixedRate(expiry, delay, period, TimeUnit.MILLISECONDS)
            : scheduler.schedule(expiry, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the timer. A listener call in progress runs to its end.
     */
    public synchronized void cancel() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    private void expire() {
        // An exception would stop a periodic timer for good, so it is logged here instead.
        try {
            listener.timerExpired(this);
        } catch (RuntimeException e) {
            log.error("", e);
        }
    }
}
