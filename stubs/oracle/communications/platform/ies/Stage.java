/* Stand-in for oracle.communications.platform.ies.Stage of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entities of an export or import in their neutral form, one stage object per entity, in the
 * order they were added.
 */
public class Stage {

    private final Map<String, StageObject> stageObjects = new LinkedHashMap<String, StageObject>();

    public Collection<StageObject> getStageObjects() {
        return stageObjects.values();
    }

    /**
     * Adds the stage object unless one with its key is staged already.
     */
    public void addStageObject(StageObject stageObject) {
        stageObjects.putIfAbsent(stageObject.getKey(), stageObject);
    }

    /**
     * The stage object with the key (see {@link StageObject#getKey()}), or null.
     */
    public StageObject getStageObject(String key) {
        return stageObjects.get(key);
    }
}
