/* Stand-in for commonj.work.WorkManager of the CommonJ work manager API, which the application server provides. */
package commonj.work;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs work on a pool of daemon threads and lets callers wait for it. Daemon work (see
 * {@link Work#isDaemon()}) gets a thread of its own.
 */
public class WorkManager {

    private final ExecutorService pool;

    /**
     * @param maxThreads the number of pool threads
     */
    public WorkManager(int maxThreads) {
        pool = Executors.newFixedThreadPool(maxThreads, WorkManager::daemonThread);
    }

    /**
     * Starts the work.
     *
     * @throws IllegalArgumentException when work is null
     * @throws WorkException when the pool takes no more work
     */
    public WorkItem schedule(Work work) throws WorkException {
        if (work == null) {
            throw new IllegalArgumentException("No work to schedule");
        }
        try {
            if (work.isDaemon()) {
                FutureTask<Object> task = new FutureTask<Object>(work, null);
                daemonThread(task).start();
                return new WorkItem(task);
            }
            return new WorkItem(pool.submit(work));
        } catch (RejectedExecutionException e) {
            throw new WorkException("The work manager takes no more work", e);
        }
    }

    /**
     * Waits until every item has ended or the time is up. A work that threw counts as ended.
     *
     * @param timeout the longest wait in milliseconds
     * @return true when every item has ended
     */
    public boolean waitForAll(Collection<WorkItem> workItems, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        for (WorkItem item : workItems) {
            try {
                item.future.get(Math.max(0L, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                // the work ended by throwing; it keeps or reports its own failure
            } catch (TimeoutException e) {
                return false;
            }
        }
        return true;
    }

    private static Thread daemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }
}
