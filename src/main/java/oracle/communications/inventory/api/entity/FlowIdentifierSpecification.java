package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of flow identifiers (such as VLAN ids): the range of their values (a maximum
 * of 0 sets no upper bound), whether they may be untagged, whether the provider manages them in
 * resource pools, and the stacking level that orders the identifiers stacked on one flow.
 */
@Entity
public class FlowIdentifierSpecification extends Specification {

    private int minIdentifierValue;

    private int maxIdentifierValue;

    private boolean isUntagged;

    private boolean isProviderManaged;

    private int stackingLevel;

    public int getMinIdentifierValue() {
        return minIdentifierValue;
    }

    public void setMinIdentifierValue(int minIdentifierValue) {
        this.minIdentifierValue = minIdentifierValue;
    }

    public int getMaxIdentifierValue() {
        return maxIdentifierValue;
    }

    public void setMaxIdentifierValue(int maxIdentifierValue) {
        this.maxIdentifierValue = maxIdentifierValue;
    }

    public boolean getIsUntagged() {
        return isUntagged;
    }

    public void setIsUntagged(boolean isUntagged) {
        this.isUntagged = isUntagged;
    }

    public boolean getIsProviderManaged() {
        return isProviderManaged;
    }

    public void setIsProviderManaged(boolean isProviderManaged) {
        this.isProviderManaged = isProviderManaged;
    }

    public int getStackingLevel() {
        return stackingLevel;
    }

    public void setStackingLevel(int stackingLevel) {
        this.stackingLevel = stackingLevel;
    }
}
