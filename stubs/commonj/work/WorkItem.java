/* Stand-in for commonj.work.WorkItem of the CommonJ work manager API, which the application server provides. */
package commonj.work;

import java.util.concurrent.Future;

/**
 * The handle of one scheduled piece of work, which {@link WorkManager#waitForAll} waits on.
 */
public final class WorkItem {

    final Future<?> future;

    WorkItem(Future<?> future) {
        this.future = future;
    }
}
