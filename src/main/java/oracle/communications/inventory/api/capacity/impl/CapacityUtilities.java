package oracle.communications.inventory.api.capacity.impl;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * A Subclass of CapacityMaintainer.  This Subclass has some specific Capacity Utility methods that are useful 
 * but don't conform to standard patterns.
 * 
 *
 */
public class CapacityUtilities extends CapacityMaintainer {

    private static final int MAX_CONSUMABLE_PERCENT = 100;

    /**
     * Return the converted units of a CapacityRequired or Provided to a new Unit of Measure.
     * For example; 100 units can be converted to MB.  Validations are also performed on the Unit of Measure to ensure there
     * is potential for conversion.
     * 
     * @param fromUnitAmount Original Unit Amount
     * @param fromUnitOfMeasure Original Units of Measure
     * @param toNewUnitOfMeasure New Units of Measure to convert to
     * @return BigDecimal (converted Units) 
     * @throws ValidationException Thrown when the UOM passed in or that are associated with the TypeOfMeasurement are incorrect
     */
    public BigDecimal convertUnitAmountToNewUOM(BigDecimal fromUnitAmount,
            UnitOfMeasure fromUnitOfMeasure, UnitOfMeasure toNewUnitOfMeasure) throws ValidationException {

        //Validate the Unit of Measures passed for being too generic or null
        fromUnitOfMeasure = validateUnitOfMeasure(fromUnitOfMeasure);
        toNewUnitOfMeasure = validateUnitOfMeasure(toNewUnitOfMeasure);

        // Errors from the validations above are read from the feedback log, not from a return
        // value. A zero result therefore also means "not converted", so callers must check the
        // feedback log to tell it from a real zero.
        if (FeedbackProviderImpl.hasErrors()) {
            return new BigDecimal(0);
        }
        return (convertUnitAmountToNewUOMNoUOMValidation(fromUnitAmount,
                fromUnitOfMeasure, toNewUnitOfMeasure));
    }

    /**
     * Return the converted units of a CapacityRequired or Provided to a new Unit of Measure.
     * For example; 100 units can be converted to MB.  Validations are also performed on the Unit of Measure to ensure there
     * is potential for conversion.
     * @param fromUnitAmount Original Unit Amount
     * @param fromUnitOfMeasure Original Units of Measure
     * @param desiredResultUnitOfMeasure New Units of Measure to convert to
     * @return BigDecimal (converted Units) 
     * @throws ValidationException Thrown when the UOM passed in or that are associated with the TypeOfMeasurement are incorrect
     */
    public BigDecimal convertUnitAmountToNewUOMNoUOMValidation(BigDecimal fromUnitAmount,
            UnitOfMeasure fromUnitOfMeasure, UnitOfMeasure desiredResultUnitOfMeasure) throws ValidationException {

        // A missing unit on either side yields zero without logging anything.
        if (fromUnitOfMeasure == null || desiredResultUnitOfMeasure == null) {
            return new BigDecimal(0);
        }
        //Nothing to convert if the UOM are equal
        if (fromUnitOfMeasure.getEntityId() == desiredResultUnitOfMeasure.getEntityId()) {
            return fromUnitAmount;
        }

        //Throws a validation error if the fromUnitOfMeasure TypeOfMeasurement does not match the desiredResultUnitOfMeasure.
        validateTypeOfMeasurementMatches(fromUnitOfMeasure,
                desiredResultUnitOfMeasure);

        // Any error recorded in the feedback log at this point, not only the one from the type
        // check above, stops the conversion with a zero result.
        if (FeedbackProviderImpl.hasErrors()) {
            return new BigDecimal(0);
        }
        if (fromUnitOfMeasure.getTypeOfMeasurement() == null) {
            log.validationError("capacity.typeOfMeasurementMustExist", new Object[]{fromUnitOfMeasure.getId()});
            return new BigDecimal(0);
        }
        HashSet<UnitOfMeasure> uomSet = getUnitOfMeasuresForType(
                fromUnitOfMeasure.getTypeOfMeasurement());
        // A conversion needs the source unit and at least one other unit under the same type of
        // measurement.
        if (Utils.isEmpty(uomSet) || uomSet.size() <= 1) {
            log.validationError("capacity.atLeastTwoUomMustExist", new Object[]{fromUnitOfMeasure.getTypeOfMeasurement().getId()});
            return new BigDecimal(0);
        }
        // Every unit of the type is checked, not only the two in use. A null or zero factor
        // anywhere in the type blocks all conversions for that type.
        for (UnitOfMeasure uom : uomSet) {
            //Protection from Divide by Zero in the formula below.
            if (uom.getConversionFactor() == null || (uom.getConversionFactor().floatValue() == 0)) {
                log.validationError("capacity.conversionFactorOfZeroExists", new Object[]{fromUnitOfMeasure.getTypeOfMeasurement().getId()});
                return new BigDecimal(0);
            }
        }
        // The amount goes through the base unit: amount times source factor, divided by target
        // factor. For example, 3 units with factor 1000 into a unit with factor 10 gives 3 * 1000
        // / 10 = 300.
        BigDecimal baseUnitAmount = fromUnitOfMeasure.getConversionFactor().multiply(fromUnitAmount);
        return baseUnitAmount.divide(desiredResultUnitOfMeasure.getConversionFactor(), MathContext.DECIMAL128);
    }

    /**
     * Convenience Method to return the UOM for Mbps.
     * 
     * @return UnitOfMeasure
     * @throws ValidationException Thrown if a UOM object does not exist for Mbps
     */
    public UnitOfMeasure getBandwidthMbpsUOM() throws ValidationException {
        Finder f = null;
        try {
            f = PersistenceHelper.makeFinder();
            // Only the first match is used. Null is returned, after a validation error is logged,
            // when no unit with this id exists.
            Collection<UnitOfMeasure> list = f.findById(UnitOfMeasure.class, "Mbps");
            if (!Utils.isEmpty(list)) {
                return list.iterator().next();
            } else {
                log.validationError("capacity.bandwidthUomMustExist", new Object[]{"Mbps"});
                return null;
            }
        } finally {
            // The finder is closed on every path, including the early returns above.
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Convenience Method to return the UOM for bps.
     * 
     * @return UnitOfMeasure
     * @throws ValidationException Thrown if a UOM object does not exist for bps
     */
    public UnitOfMeasure getBandwidthBpsUOM() throws ValidationException {
        Finder f = null;
        try {
            f = PersistenceHelper.makeFinder();
            // Only the first match is used. Null is returned, after a validation error is logged,
            // when no unit with this id exists.
            Collection<UnitOfMeasure> list = f.findById(UnitOfMeasure.class, "bps");
            if (!Utils.isEmpty(list)) {
                return list.iterator().next();
            } else {
                log.validationError("capacity.bandwidthUomMustExist", new Object[]{"bps"});
                return null;
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Determines if the base capacity amount is greater than or equal to the comparative
     * capacity amount.
     * 
     * @param firstCapAmount The base capacity amount to compare
     * @param secondCapAmount The comparative capacity amount against the base 
     * @return boolean True if the unit amount of the base capacity amount is greater than or equal to the comparative
     * capacity amount, false otherwise.
     * @throws ValidationException Thrown if a UOM object does not exist
     */
    public boolean isFirstCapAmountGreaterOrEqual(
            CapacityAmount firstCapAmount, CapacityAmount secondCapAmount) throws ValidationException {
        // A null amount, or an amount with a null unit, ranks below any non-null one. Two nulls
        // count as equal, so the result is true.
        if (firstCapAmount == null && secondCapAmount == null) {
            return true;
        }
        if (firstCapAmount == null && secondCapAmount != null) {
            return false;
        }
        if (firstCapAmount != null && secondCapAmount == null) {
            return true;
        }
        if (firstCapAmount.getUom() == null && secondCapAmount.getUom() == null) {
            return true;
        }
        if (firstCapAmount.getUom() == null && secondCapAmount.getUom() != null) {
            return false;
        }
        if (firstCapAmount.getUom() != null && secondCapAmount.getUom() == null) {
            return true;
        }
        // With the same unit the values are compared directly. A null value counts as zero.
        if (firstCapAmount.getUom().getEntityId() == secondCapAmount.getUom().getEntityId()) {
            if (compareAmounts(firstCapAmount.getValue(),
                    secondCapAmount.getValue()) >= 0) {
                return true;
            }
        }
        // The first value is converted into the second one's unit before comparing. A failed
        // conversion returns zero, so the first then compares as zero.
        if (firstCapAmount.getUom().getEntityId() != secondCapAmount.getUom().getEntityId()) {
            BigDecimal convertedUnitAmount =
                    convertUnitAmountToNewUOMNoUOMValidation(firstCapAmount.getValue(),
                    firstCapAmount.getUom(), secondCapAmount.getUom());
            if (compareAmounts(convertedUnitAmount, secondCapAmount.getValue()) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the comparative capacity amount is equal to the base
     * capacity amount.
     * 
     * @param firstCapAmount The base capacity amount to compare
     * @param secondCapAmount The comparative capacity amount against the base 
     * @return boolean True if the unit amount of the comparative capacity amount is equal to the base
     * capacity amount, false otherwise.
     * @throws ValidationException Thrown if a UOM object does not exist
     */
    public boolean isCapacityAmountsEqual(
            CapacityAmount firstCapAmount, CapacityAmount secondCapAmount) throws ValidationException {
        if (firstCapAmount == null && secondCapAmount == null) {
            return true;
        }
        if (firstCapAmount == null && secondCapAmount != null) {
            return false;
        }
        if (firstCapAmount != null && secondCapAmount == null) {
            return false;
        }
        if (firstCapAmount.getUom() == null && secondCapAmount.getUom() == null) {
            return true;
        }
        if (firstCapAmount.getUom() == null && secondCapAmount.getUom() != null) {
            return false;
        }
        if (firstCapAmount.getUom() != null && secondCapAmount.getUom() == null) {
            return false;
        }
        if (firstCapAmount.getUom().getEntityId() == secondCapAmount.getUom().getEntityId()) {
            if (compareAmounts(firstCapAmount.getValue(),
                    secondCapAmount.getValue()) == 0) {
                return true;
            }
        }
        // The first value is converted into the second one's unit. A failed conversion returns
        // zero, and that zero is what gets compared.
        if (firstCapAmount.getUom().getEntityId() != secondCapAmount.getUom().getEntityId()) {
            BigDecimal convertedUnitAmount =
                    convertUnitAmountToNewUOMNoUOMValidation(firstCapAmount.getValue(),
                    firstCapAmount.getUom(), secondCapAmount.getUom());
            if (compareAmounts(convertedUnitAmount, secondCapAmount.getValue()) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the base capacity amount is greater than the comparative
     * capacity amount.
     * 
     * @param firstCapAmount The base capacity amount to compare
     * @param secondCapAmount The comparative capacity amount against the base 
     * @return boolean True if the unit amount of the base capacity amount is greater than the comparative
     * capacity amount, false otherwise.
     * @throws ValidationException Thrown if a UOM object does not exist
     */
    public boolean isFirstCapAmountGreater(CapacityAmount firstCapAmount,
            CapacityAmount secondCapAmount) throws ValidationException {
        if (firstCapAmount == null && secondCapAmount == null) {
            return false;
        }
        if (firstCapAmount == null && secondCapAmount != null) {
            return false;
        }
        if (firstCapAmount != null && secondCapAmount == null) {
            return true;
        }
        if (firstCapAmount.getUom() == null && secondCapAmount.getUom() == null) {
            return false;
        }
        if (firstCapAmount.getUom() == null && secondCapAmount.getUom() != null) {
            return false;
        }
        if (firstCapAmount.getUom() != null && secondCapAmount.getUom() == null) {
            return true;
        }
        // Strictly greater is needed here. Equal values in the same unit fall through to false.
        if (firstCapAmount.getUom().getEntityId() == secondCapAmount.getUom().getEntityId()) {
            if (compareAmounts(firstCapAmount.getValue(),
                    secondCapAmount.getValue()) > 0) {
                return true;
            }
        }
        // The first value is converted into the second one's unit. A failed conversion returns
        // zero, which is greater than no positive second value.
        if (firstCapAmount.getUom().getEntityId() != secondCapAmount.getUom().getEntityId()) {
            BigDecimal convertedUnitAmount =
                    convertUnitAmountToNewUOMNoUOMValidation(firstCapAmount.getValue(),
                    firstCapAmount.getUom(), secondCapAmount.getUom());
            if (compareAmounts(convertedUnitAmount, secondCapAmount.getValue()) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the base capacity provided is greater or equal to the comparative 
     * capacity provided.  If the base capacity provided has a TotalConsumablePercent that
     * is 0 or Less, the CapacityProvided is deemed not adequate. 
     * 
     * @param firstCapProv The base capacity provided to compare
     * @param secondCapProv The comparative capacity provided 
     * @return boolean True if the unit amount of the base capacity provided is greater or equal to the comparative
     * capacity provided, false otherwise.
     * @throws ValidationException Thrown if a UOM object does not exist
     */
    public boolean isFirstProvidedGreaterOrEqual(CapacityProvided firstCapProv,
            CapacityProvided secondCapProv) throws ValidationException {
        // A null provided capacity, or one with a null unit, ranks below any non-null one. Two
        // nulls count as equal.
        if (firstCapProv == null && secondCapProv == null) {
            return true;
        }
        if (firstCapProv == null && secondCapProv != null) {
            return false;
        }
        if (firstCapProv != null && secondCapProv == null) {
            return true;
        }
        if (firstCapProv.getUnitOfMeasure() == null
                && secondCapProv.getUnitOfMeasure() == null) {
            return true;
        }
        if (firstCapProv.getUnitOfMeasure() == null
                && secondCapProv.getUnitOfMeasure() != null) {
            return false;
        }
        if (firstCapProv.getUnitOfMeasure() != null
                && secondCapProv.getUnitOfMeasure() == null) {
            return true;
        }
        BigDecimal firstUnitAmount = firstCapProv.getTotalAmountProvided();
        BigDecimal secondUnitAmount = secondCapProv.getTotalAmountProvided();
        // Only the first total is converted, into the second one's unit, so both amounts end up in
        // the second one's unit.
        if (firstCapProv.getUnitOfMeasure().getEntityId() != secondCapProv.getUnitOfMeasure().getEntityId()) {
            firstUnitAmount = convertUnitAmountToNewUOMNoUOMValidation(firstCapProv.getTotalAmountProvided(),
                    firstCapProv.getUnitOfMeasure(), secondCapProv.getUnitOfMeasure());
        }
        // Any error in the feedback log, whether from the conversion or recorded earlier, makes
        // the first not adequate.
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }

        //If the TotalConsumablePercent is 0 but the quantity exists, the capacity has been allocated.  A 
        //capacity provided with a TotalConsumablePercent of less than 0 will never be adequate.
        if (firstCapProv.getTotalConsumablePercent() <= 0) {
            return false;
        }
        // This check runs only after the first percent is known to be positive. A second with no
        // consumable share is then always exceeded, whatever the amounts are.
        if (secondCapProv.getTotalConsumablePercent() <= 0) {
            return true;
        }

        //Adjust the Unit Provided amount based on the Total Consumable Percent
        BigDecimal firstAdjustment = new BigDecimal(firstCapProv.getTotalConsumablePercent()).divide(new BigDecimal(MAX_CONSUMABLE_PERCENT));
        BigDecimal secondAdjustment = new BigDecimal(secondCapProv.getTotalConsumablePercent()).divide(new BigDecimal(MAX_CONSUMABLE_PERCENT));
        firstUnitAmount = firstUnitAmount.multiply(firstAdjustment);
        secondUnitAmount = secondUnitAmount.multiply(secondAdjustment);

        if (compareAmounts(firstUnitAmount, secondUnitAmount) >= 0) {
            return true;
        }
        return false;
    }

    /** 
     * Determine the comparison of base amount to the Second 
     * @param amt1
     * @param amt2
     * @return 1, if amt1 is greater than amt2; 0 if equal; -1 if amt1 is less than amt2
     */
    public static int compareAmounts(BigDecimal amt1, BigDecimal amt2) {
        // Null counts as zero, so a null and 0 compare equal. BigDecimal.compareTo ignores scale,
        // so 2.0 and 2.00 also return 0.
        if (amt1 == null && amt2 == null)
        {
            return 0;
        }
        if (amt1 == null)
        {
            amt1 = new BigDecimal(0);
        }
        if (amt2 == null)
        {
            amt2 = new BigDecimal(0);
        }
        return (amt1.compareTo(amt2));
    }

    /**
     * Create the provided connectivity of the provider entity by the specified rate code.  This
     * allows creation of the bandwidth associated with the CapacityProvider by the information
     * in RateCode.
     * @param <E> The entity extending CapacityProvider
     * @param provider
     * @param rateCode
     * @param consumablePercent
     * @see CapacityProvider
     * @see RateCode
     */
    public <E extends CapacityProvider> void createCapacityProvided(E provider,
            RateCode rateCode, int consumablePercent) {
        // Null input is ignored without logging, and nothing is created.
        if (provider == null || rateCode == null) {
            return;
        }
        // Detached entities are reconnected first, so that the new capacity is linked to connected
        // instances.
        if (provider.isDetached()) {
            provider = connect(provider);
        }
        if (rateCode.isDetached()) {
            rateCode = connect(rateCode);
        }


        UnitOfMeasure uom = rateCode.getNominalBitRateUoM();

        BigDecimal rate = rateCode.getNominalBitRate();

        CapacityCreator creator = new CapacityCreator();

        // The Pipe capacity class is always used, whatever the provider's own type is.
        Class capacityProvidedClass = creator.getCapacityProvidedClass(
                Pipe.class);
        CapacityProvided capacityProvided = creator.makeCapacityProvided(
                capacityProvidedClass);
        // The instance returned by createEntity is the one that gets populated. The value set up
        // above is replaced by it.
        capacityProvided = createEntity(capacityProvided);


        CapacityAmount amount = new CapacityAmount(rate, uom);
        capacityProvided.setCapacityAmountProvided(amount);
        capacityProvided.setCapacityProvider(provider);
        capacityProvided.setCapacityType(getBandwidthCapacityType());
        // The percent is stored as given, without a range check.
        capacityProvided.setTotalConsumablePercent(consumablePercent);
    }

    public <E extends CapacityProvider> void createCapacityProvided(E provider, RateCode rateCode) {
        // The default lets the whole amount be consumed.
        createCapacityProvided(provider, rateCode, MAX_CONSUMABLE_PERCENT);
    }

    /**
     * Create the required connectivity of the consumer entity by the specified rate code.  This
     * allows creation of the bandwidth associated with the CapacityConsumer by the information
     * in RateCode.
     * @param <E> The entity extending CapacityConsumer
     * @param consumer
     * @param rateCode
     * @see CapacityConsumer
     * @see RateCode
     */
    public <E extends CapacityConsumer> void createCapacityRequired(E consumer, RateCode rateCode) {
        // Null input is ignored without logging, and nothing is created.
        if (consumer == null || rateCode == null) {
            return;
        }
        if (consumer.isDetached()) {
            consumer = connect(consumer);
        }
        if (rateCode.isDetached()) {
            rateCode = connect(rateCode);
        }
        UnitOfMeasure uom = rateCode.getNominalBitRateUoM();

        BigDecimal rate = rateCode.getNominalBitRate();

        CapacityCreator creator = new CapacityCreator();

        // The Pipe capacity class is always used, whatever the consumer's own type is.
        Class capacityRequiredClass = creator.getCapacityRequiredClass(Pipe.class);
        CapacityRequired capacityRequired = creator.makeCapacityRequired(capacityRequiredClass);

        capacityRequired = createEntity(capacityRequired);

        CapacityAmount amount = new CapacityAmount(rate, uom);
        capacityRequired.setCapacityAmountRequired(amount);
        // The rate is stored twice: once in the amount with its unit, and once as a bare number
        // without a unit.
        capacityRequired.setAmountRequired(rate);
        capacityRequired.setCapacityConsumer(consumer);
        capacityRequired.setCapacityType(getBandwidthCapacityType());
    }

    /**
     * Create the required connectivity of the ServiceConnectivity entity by the committed information rate within
     * ServiceConnectivity.  This allows creation of the bandwidth associated with the CapacityConsumer by the information
     * populated in ServiceConnectivity.
     * @param serviceConnectivity
     * @see CapacityConsumer
     */
    public void createCapacityRequired(ServiceConnectivity serviceConnectivity) {

        // Unlike the other overload, a null argument is not checked, so it fails here with a
        // NullPointerException.
        if (serviceConnectivity.isDetached()) {
            serviceConnectivity = connect(serviceConnectivity);
        }
        UnitOfMeasure uom = serviceConnectivity.getCommittedInformationRateUoM();

        BigDecimal rate = serviceConnectivity.getCommittedInformationRate();
        // A missing rate or unit is only logged. The capacity is still created, with those null
        // values.
        if (uom == null || rate == null) {
            log.error("", new Object[0]);
        }

        CapacityCreator creator = new CapacityCreator();

        Class capacityRequiredClass = creator.getCapacityRequiredClass(Pipe.class);
        CapacityRequired capacityRequired = creator.makeCapacityRequired(capacityRequiredClass);

        capacityRequired = createEntity(capacityRequired);

        CapacityAmount amount = new CapacityAmount(rate, uom);
        capacityRequired.setCapacityAmountRequired(amount);
        capacityRequired.setAmountRequired(rate);
        capacityRequired.setCapacityConsumer(serviceConnectivity);
        capacityRequired.setCapacityType(getBandwidthCapacityType());
    }

    /**
     * Finds the capacity type named "Bandwidth". Each call opens and closes its own finder.
     */
    private static CapacityType getBandwidthCapacityType() {
        InventoryFinder f = null;
        CapacityType ct = null;
        try {
            f = (InventoryFinder) PersistenceHelper.makeFinder();
            ct = f.get(CapacityType._name, "Bandwidth", CapacityType.class);
        } finally {
            if (f != null) {
                f.close();
            }
        }

        return ct;
    }
}
