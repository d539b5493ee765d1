package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.impl.PomsArrayList;

/**
 * The list type of the persistent collections of the entity model.
 */
public class InvArrayList<E> extends PomsArrayList<E> {

    /**
     * True while the list is viewed with the elements queued for delete.
     */
    private boolean viewQueueDelete;

    /**
     * Sets whether the list is viewed with the elements queued for delete.
     */
    public void setViewQueueDelete(boolean viewQueueDelete) {
        this.viewQueueDelete = viewQueueDelete;
    }

    /**
     * Brings the view of the list up to date with its view setting. The list holds its elements
     * itself, those queued for delete included, so its view is always up to date.
     */
    public void resetView() {
    }
}
