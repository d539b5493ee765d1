package oracle.communications.inventory.api.entity.common.capacity;

import java.math.BigDecimal;
import java.util.Set;

import oracle.communications.inventory.api.entity.CapacityProvidedSpecification;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.platform.persistence.Persistent;

/**
 * A capacity that a provider provides, of one capacity type.
 */
public interface CapacityProvided extends Persistent {

    /**
     * Returns the provider.
     */
    CapacityProvider getCapacityProvider();

    /**
     * Sets the provider.
     */
    void setCapacityProvider(CapacityProvider capacityProvider);

    /**
     * Returns the specification of the capacity.
     */
    CapacityProvidedSpecification getSpecification();

    /**
     * Returns the capacity type.
     */
    CapacityType getCapacityType();

    /**
     * Returns the consumptions of the capacity.
     */
    Set<CapacityConsumption> getCapacityConsumptions();

    /**
     * Returns the total amount provided.
     */
    BigDecimal getTotalAmountProvided();

    /**
     * Sets the amount provided, value and unit of measure.
     */
    void setCapacityAmountProvided(CapacityAmount capacityAmount);

    /**
     * Returns the unit of measure of the amount provided.
     */
    UnitOfMeasure getUnitOfMeasure();

    /**
     * Returns the percentage of the amount provided that can be consumed.
     */
    int getTotalConsumablePercent();

    /**
     * Sets the percentage of the amount provided that can be consumed.
     */
    void setTotalConsumablePercent(int totalConsumablePercent);

    /**
     * Sets the specification of the capacity.
     */
    void setSpecification(CapacityProvidedSpecification specification);

    /**
     * Sets the capacity type.
     */
    void setCapacityType(CapacityType capacityType);
}
