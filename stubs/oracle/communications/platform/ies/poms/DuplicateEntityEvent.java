/* Stand-in for oracle.communications.platform.ies.poms.DuplicateEntityEvent of the platform's import/export stage framework. */
package oracle.communications.platform.ies.poms;

import java.util.EventObject;

import oracle.communications.platform.persistence.Persistent;

/**
 * Tells that an imported entity is ignored because it is stored already.
 */
public class DuplicateEntityEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Persistent entity;

    public DuplicateEntityEvent(Object source, Persistent entity) {
        super(source);
        this.entity = entity;
    }

    /**
     * The imported entity that is ignored.
     */
    public Persistent getEntity() {
        return entity;
    }
}
