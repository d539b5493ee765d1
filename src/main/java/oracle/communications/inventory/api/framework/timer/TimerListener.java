package oracle.communications.inventory.api.framework.timer;

/**
 * Work run each time an InventoryTimer expires.
 */
public interface TimerListener {

    /**
     * Called on the timer's thread, outside any user environment or transaction, each time the
     * timer expires.
     */
    void timerExpired(InventoryTimer timer);
}
