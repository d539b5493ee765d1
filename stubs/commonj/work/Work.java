/* Stand-in for commonj.work.Work of the CommonJ work manager API, which the application server provides. */
package commonj.work;

/**
 * A unit of work that a {@link WorkManager} runs on another thread.
 */
public interface Work extends Runnable {

    /**
     * True for work that may run for a long time: the work manager gives it a thread of its own
     * instead of a pool thread.
     */
    boolean isDaemon();
}
