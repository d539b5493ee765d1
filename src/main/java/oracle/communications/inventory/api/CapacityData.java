package oracle.communications.inventory.api;

/**
 * Type registry data of one capacity provider or consumer type (keyed by class in the capacity
 * map): its capacity provided, capacity required and capacity consumption entity classes.
 */
public class CapacityData {

    private Class providedClass;
    private Class requiredClass;
    private Class consumptionClass;

    public Class getProvidedClass() {
        return providedClass;
    }

    public Class getRequiredClass() {
        return requiredClass;
    }

    public Class getConsumptionClass() {
        return consumptionClass;
    }

    public void setProvidedClass(Class providedClass) {
        this.providedClass = providedClass;
    }

    public void setRequiredClass(Class requiredClass) {
        this.requiredClass = requiredClass;
    }

    public void setConsumptionClass(Class consumptionClass) {
        this.consumptionClass = consumptionClass;
    }
}
