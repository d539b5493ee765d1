package oracle.communications.inventory.api;

import java.util.HashMap;

/**
 * Type registry data of one consumable resource type (keyed by its interface in the consumer
 * map): the attribute that names the resource on its consumers, and the consumer, reservation,
 * condition and assignment entity classes, with the assignment class per consumer type.
 */
public class ConsumerData {

    private final Class consumerClass;
    private final String attribute;
    private final Class reservationClass;
    private final Class conditionClass;
    private final Class assignmentClass;
    private final HashMap<Class, Class> assignmentClassMap;

    /**
     * Instantiates the data of one resource type.
     *
     * @param consumerClass the consumer entity class that references the resource
     * @param attribute the consumer's attribute holding the resource, e.g. "pipe"
     * @param reservationClass the reservation entity class of the resource
     * @param conditionClass the condition entity class of the resource
     * @param assignmentClass the default assignment entity class of the resource
     * @param assignmentClassMap the assignment entity class by consumer (configuration) type
     */
    public ConsumerData(Class consumerClass, String attribute, Class reservationClass, Class conditionClass,
            Class assignmentClass, HashMap<Class, Class> assignmentClassMap) {
        this.consumerClass = consumerClass;
        this.attribute = attribute;
        this.reservationClass = reservationClass;
        this.conditionClass = conditionClass;
        this.assignmentClass = assignmentClass;
        this.assignmentClassMap = assignmentClassMap;
    }

    public Class getConsumerClass() {
        return consumerClass;
    }

    public String getAttribute() {
        return attribute;
    }

    public Class getReservationClass() {
        return reservationClass;
    }

    public Class getConditionClass() {
        return conditionClass;
    }

    public Class getAssignmentClass() {
        return assignmentClass;
    }

    public HashMap<Class, Class> getAssignmentClassMap() {
        return assignmentClassMap;
    }
}
