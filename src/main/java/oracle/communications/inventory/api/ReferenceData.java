package oracle.communications.inventory.api;

/**
 * Type registry data of one entity type that configurations can reference (keyed by its
 * interface in the reference map): the configuration reference entity class and its attribute
 * that holds the referenced entity.
 */
public class ReferenceData {

    private Class referenceClass;
    private String referencedAttribute;

    public Class getReferenceClass() {
        return referenceClass;
    }

    public String getReferencedAttribute() {
        return referencedAttribute;
    }

    public void setReferenceClass(Class referenceClass) {
        this.referenceClass = referenceClass;
    }

    public void setReferencedAttribute(String referencedAttribute) {
        this.referencedAttribute = referencedAttribute;
    }
}
