package oracle.communications.inventory.api;

import java.util.HashMap;

/**
 * Type registry data of one consumable resource type (keyed by its interface in the consumer
 * map): the attribute that names the resource on its consumers, and the consumer, reservation,
 * condition and assignment entity classes, with the assignment class per consumer type.
 */
public class ConsumerData {

    private Class consumerClass;
    private String attribute;
    private Class reservationClass;
    private Class conditionClass;
    private Class assignmentClass;
    private HashMap<Class, Class> assignmentClassMap;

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

    public void setConsumerClass(Class consumerClass) {
        this.consumerClass = consumerClass;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setReservationClass(Class reservationClass) {
        this.reservationClass = reservationClass;
    }

    public void setConditionClass(Class conditionClass) {
        this.conditionClass = conditionClass;
    }

    public void setAssignmentClass(Class assignmentClass) {
        this.assignmentClass = assignmentClass;
    }

    public void setAssignmentClassMap(HashMap<Class, Class> assignmentClassMap) {
        this.assignmentClassMap = assignmentClassMap;
    }
}
