package oracle.communications.inventory.api;

/**
 * Type registry data of one entity type that configurations can reference (keyed by its
 * interface in the reference map): the configuration reference entity class and its attribute
 * that holds the referenced entity.
 */
public class ReferenceData {

    private final Class referenceClass;
    private final String referencedAttribute;

    public ReferenceData(Class referenceClass, String referencedAttribute) {
        this.referenceClass = referenceClass;
        this.referencedAttribute = referencedAttribute;
    }

    public Class getReferenceClass() {
        return referenceClass;
    }

    public String getReferencedAttribute() {
        return referencedAttribute;
    }
}
