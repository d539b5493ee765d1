package oracle.communications.inventory.api.framework.event.notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

/**
 * Hands events to the listeners registered in this process, in the caller's thread.
 */
public class NotificationService {

    private static final Log log = LogFactory.getLog(NotificationService.class);

    private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<Consumer<Object>>();

    /**
     * Registers a listener that receives every event notified from now on.
     */
    public void addListener(Consumer<Object> listener) {
        listeners.add(listener);
    }

    /**
     * Gives the event to each registered listener in turn.
     */
    public void notifyEvent(Object event) {
        if (log.isDebugEnabled()) {
            log.debug("", "Notify " + event);
        }
        for (Consumer<Object> listener : listeners) {
            listener.accept(event);
        }
    }
}
