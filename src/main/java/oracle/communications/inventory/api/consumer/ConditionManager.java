package oracle.communications.inventory.api.consumer;

import java.util.Collection;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * A condition is made either from a condition class or from a resource. Making one from a class
 * declares InstantiationException and IllegalAccessException, while the other methods declare
 * ValidationException. createConditions and updateConditions return collections of the same
 * element type as their input. deleteConditions returns nothing. findConditions takes criteria
 * from makeConditionSearchCriteria.
 */
public interface ConditionManager extends InventoryManager {

    /**
     * Make the condition of the given class
     *
     * @param conditionClass
     * @param <E>
     * @return
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     */
    public <E extends Condition>
      E makeCondition(Class<E> conditionClass)
      throws InstantiationException, IllegalAccessException;

    /**
     * Make the corresponding condition for the given resource
     *
     * @param resource
     * @param <E>
     * @return
     * @throws ValidationException
     */
    public <E extends Condition>
      E makeCondition(ConsumableResource resource) throws ValidationException;

    /**
     * Get the condition class for the given resource
     *
     * @param resource
     * @param <E>
     * @return
     * @throws ValidationException
     */
    public <E extends Condition>
      Class<E> getConditionClass(ConsumableResource resource) throws ValidationException;

    /**
     * Make search criteria for conditions
     *
     * @return
     */
    ConditionSearchCriteria makeConditionSearchCriteria();

    /**
     * Create the given conditions
     *
     * @param conditions
     * @param <E>
     * @return
     * @throws ValidationException
     */
    public <E extends Condition>
      Collection<E> createConditions(Collection<E> conditions) throws ValidationException;

    /**
     * Delete the given conditions
     *
     * @param conditions
     * @throws ValidationException
     */
    public void deleteConditions(Collection<? extends Condition> conditions) throws ValidationException;

    /**
     * Update the given conditions
     *
     * @param conditions
     * @param <E>
     * @return
     * @throws ValidationException
     */
    public <E extends Condition>
      Collection<E> updateConditions(Collection<E> conditions) throws ValidationException;

    /**
     * Find conditions matching the given search criteria
     *
     * @param criteria
     * @return
     * @throws ValidationException
     */
    Collection<? extends Condition> findConditions(ConditionSearchCriteria criteria) throws ValidationException;

}
