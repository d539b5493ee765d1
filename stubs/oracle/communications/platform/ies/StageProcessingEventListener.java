/* Stand-in for oracle.communications.platform.ies.StageProcessingEventListener of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import java.util.EventObject;

/**
 * A stage processing listener that is also told of events, such as an imported entity that is
 * ignored because it is already stored.
 */
public interface StageProcessingEventListener extends StageProcessingListener {

    void eventOccured(EventObject event);
}
