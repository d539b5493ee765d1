package oracle.communications.inventory.api;

/**
 * Type registry data of one capacity provider or consumer type (keyed by class in the capacity
 * map): its capacity provided, capacity required and capacity consumption entity classes.
 */
public class CapacityData {

    private final Class providedClass;
    private final Class requiredClass;
    private final Class consumptionClass;

    public CapacityData(Class providedClass, Class requiredClass, Class consumptionClass) {
        this.providedClass = providedClass;
        this.requiredClass = requiredClass;
        this.consumptionClass = consumptionClass;
    }

    public Class getProvidedClass() {
        return providedClass;
    }

    public Class getRequiredClass() {
        return requiredClass;
    }

    public Class getConsumptionClass() {
        return consumptionClass;
    }
}
