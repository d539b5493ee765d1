package oracle.communications.inventory.api.inventory;

import java.util.Collection;
import java.util.HashMap;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Manager for configuration items. It updates items, counts a parent's child items per
 * configuration specification, and checks those counts against the minimum and maximum quantities
 * set on the relationships between the parent's specification and each child specification. The
 * max check throws when the quantity would exceed the limit, and the min check when it would fall
 * below. isChildConfigItemMaxExceeded instead returns the result for one prospective child.
 */
public interface InventoryBaseManager extends InventoryManager {

    /**
     * Processes a configuration item update.
     * @param aConfigurationItems The configuration items to update.
     * @throws ValidationException if input parameter is not valid.
     */
    public void updateConfigurationItem(Collection<InventoryConfigurationItem> aConfigurationItems) throws ValidationException;

    /**
     * Finds and returns a HashMap of the current counts of the components for a specified parent configuration item.
     * @param aConfigurationItem The parent configuration item (either service, logical device or component) whose current counts of child components are being searched.
     * @return HashMap The current counts of the components for the specified parent configuration item.
     * @throws ValidationException if input parameter is not valid.
     */
    public HashMap<String,Long> getChildConfigItemCurrentCounts(InventoryConfigurationItem aConfigurationItem) throws ValidationException;

    /**
     * Checks each of the input child configuration items against the maximum quantity of components constraint for the specified parent configuration element.
     * @param aParentConfigurationItem The parent configuration item to check specifications against.
     * @param aChildConfigurationItems The child configuration items (components) to check specifications for.
     * @throws ValidationException If the quantity of a child configuration item will exceed the maximum quantity of components constraint for the
     * specified parent configuration element.
     *
     */
    public void validateChildConfigItemMax(InventoryConfigurationItem aParentConfigurationItem, Collection<InventoryConfigurationItem> aChildConfigurationItems) throws ValidationException;

    /**
     * Checks each of the input child configuration items against the minimum quantity of components constraint for the specified parent configuration element.
     * @param aParentConfigurationItem The parent configuration item to check specifications against.
     * @param aChildConfigurationItems The child configuration items (components) to check specifications for.
     * @throws ValidationException If the quantity of a child configuration item will fall below the minimum quantity of components constraint for the
     * specified parent configuration element.
     */
    public void validateChildConfigItemMin(InventoryConfigurationItem aParentConfigurationItem, Collection<InventoryConfigurationItem> aChildConfigurationItems) throws ValidationException;

    /**
     * Finds and returns a HashMap of the counts of the input components for a specified parent configuration item.
     * @param aConfigurationItem The input configuration items (either service, logical device or component) whose input counts of a child components are being searched.
     * @return HashMap The input counts of the components for the specified parent configuration item.
     * @throws ValidationException if input parameter is not valid.
     */
    public HashMap<String, Integer> getChildConfigItemInputCounts(Collection<InventoryConfigurationItem> aConfigurationItem) throws ValidationException;

    /**
     * Checks whether adding one more child configuration item of a specific configuration specification would exceed the maximum quantity constraint for the specified parent configuration element.
     * @param aParentConfigurationItem The parent configuration item to check specifications against.
     * @param aInventoryConfigurationSpec  The child configuration spec/specification type to check for.
     * @return boolean the max exceeded status (true means is exceeded, false means no).
     * @throws ValidationException if input parameter is not valid.
     *
     */
    public boolean isChildConfigItemMaxExceeded(InventoryConfigurationItem aParentConfigurationItem, InventoryConfigurationSpec aInventoryConfigurationSpec) throws ValidationException;

}
