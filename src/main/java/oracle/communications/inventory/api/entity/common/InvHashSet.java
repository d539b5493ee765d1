package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.impl.PomsHashSet;

/**
 * The set type of the persistent collections of the entity model.
 */
public class InvHashSet<E> extends PomsHashSet<E> {

    /**
     * True while the set is viewed with the elements queued for delete.
     */
    private boolean viewQueueDelete;

    /**
     * Sets whether the set is viewed with the elements queued for delete.
     */
    public void setViewQueueDelete(boolean viewQueueDelete) {
        this.viewQueueDelete = viewQueueDelete;
    }

    /**
     * Brings the view of the set up to date with its view setting. The set holds its elements
     * itself, those queued for delete included, so its view is always up to date.
     */
    public void resetView() {
    }
}
