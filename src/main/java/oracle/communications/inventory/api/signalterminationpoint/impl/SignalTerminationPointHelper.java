package oracle.communications.inventory.api.signalterminationpoint.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.entity.CapacityProvidedSpecification;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Utility class for SignalTerminationPoint compatibility checks.
 */
public class SignalTerminationPointHelper {

    private TechnologyHelper techHelper = new TechnologyHelper();
    
    /**
     * Determines if presented capacity amount and unit are compatible with the given
     * specification (including related supporting/supported specs).
     * 
     * @param stpSpec The reference specification.
     * @param requiredCapacityUnitAmount the capacity unit value
     * @param requiredUOM the unit of measure
     * @return true if any supported spec has an equal capacity amount
     */
    public static boolean isCompatibleMatchAvailable(SignalTerminationPointSpecification stpSpec, 
                        BigDecimal requiredCapacityUnitAmount, UnitOfMeasure requiredUOM) throws ValidationException{

        SignalTerminationPointManager sgnlTerPtMgr = PersistenceHelper.makeSignalTerminationPointManager();        
        List<SignalTerminationPointSpecification> allSupportedSignals = sgnlTerPtMgr.getAllSupportedSTPSpecs(stpSpec); 

        // The loop stops at the first compatible spec, and an empty list gives false. Only each
        // supported spec's own capacity is compared, not that of stpSpec.
        for (SignalTerminationPointSpecification spec : allSupportedSignals) {
            if (isThisRelatedSpecCompatible(stpSpec, spec, requiredCapacityUnitAmount, requiredUOM))
                return true;
        }

        return false;       
    }
    
    /**
     * Checks whether the capacity amount of the related spec equals the required amount.
     * 
     * @param stpSpec
     * @param relatedSpec
     * @param requiredAmount
     * @param requiredUOM
     * @return true if the amounts compare as equal
     * @throws ValidationException
     */
    private static boolean isThisRelatedSpecCompatible(SignalTerminationPointSpecification stpSpec, SignalTerminationPointSpecification relatedSpec, BigDecimal requiredAmount, UnitOfMeasure requiredUOM) throws ValidationException{        
        
        CapacityManager capManager = PersistenceHelper.makeCapacityManager();
        UnitOfMeasure relUOM = getUOMForCapacityAmount(relatedSpec);
        BigDecimal relCapUnitAmt = getCapacityAmount(relatedSpec);
        // Both amounts and both units are handed to the capacity manager, and only a result of
        // exactly 0 counts as a match.
        if (capManager.compareUnitAmounts(relCapUnitAmt, relUOM, requiredAmount, requiredUOM) == 0)
            return true;
        else
            return false;

    }

    /**
     * This method returns the required capacity amount for the STP spec
     * @param stpSpec
     * @return capacity amount
     */
    public static BigDecimal getCapacityAmount(SignalTerminationPointSpecification stpSpec) {
        // A related capacity-provided spec takes precedence over the spec's own capacity fields,
        // and the spec's own amount is used only when none is related.
        CapacityProvidedSpecification capProSpec = getAllCapacityProvidedSpecification(stpSpec);
        if (capProSpec != null) {
            return capProSpec.getTotalAmountProvided();
        }
        else {
            return stpSpec.getCapacityUnitAmount();
        }
    }

    /**
     * 
     * This method returns the unit of measure for the capacity amount
     * @param stpSpec
     * @return unit of measure
     */
    public static UnitOfMeasure getUOMForCapacityAmount(SignalTerminationPointSpecification stpSpec) {
        // This must choose its source the same way as getCapacityAmount. Otherwise an amount from
        // one source would be paired with a unit from the other.
        CapacityProvidedSpecification capProSpec = getAllCapacityProvidedSpecification(stpSpec);
        if (capProSpec != null) {
            return capProSpec.getUnitOfMeasure();
        }
        else {
            return stpSpec.getCapacityUnitOfMeasure();
        }
    }

    /**
     * 
     * Returns the first CapacityProvidedSpecification related by a COMPOSITE relationship to a SignalTerminationPointSpecification
     * 
     * @param stpSpec
     * @return the CapacityProvidedSpecification, or null if none is related
     */
    public static CapacityProvidedSpecification getAllCapacityProvidedSpecification(final SignalTerminationPointSpecification stpSpec) {
        //get only one
        List<Specification> capProSpecList = getRelatedSpecs(stpSpec, SpecRelationshipType.COMPOSITE, CapacityProvidedSpecification.class, true);
        // If several COMPOSITE children qualify, the one returned depends on the iteration order
        // of the spec's related-spec Set.
        if (capProSpecList != null && !capProSpecList.isEmpty()) {
            return (CapacityProvidedSpecification) capProSpecList.iterator().next();
        }
        return null;        
    }
    
    /**
     * Retrieves relationships of the given type to specs of the given type, from a given spec.
     * 
     * @param spec the Specification to get related Specs for
     * @param relType The type of relationship to find related specs for.
     * @param specClass The Class used to filter the returned specs, e.g. only ProductSpecifications. 
     * @param activeSpecsOnly not used
     * @return the related specs found
     */
    private static <E extends Specification> List<Specification> getRelatedSpecs(Specification spec, SpecRelationshipType relType, Class<E> specClass, boolean activeSpecsOnly) {

        // Only relationships in which spec is the parent are seen, because each related spec is
        // read with getChild.
        Set<SpecificationRel> specrels = spec.getRelatedSpecs();
        List<Specification> returnSpecs = new ArrayList<Specification>();

        if (!(specrels == null || specrels.isEmpty())) {

            for (SpecificationRel specRel : specrels) {

                Specification relatedSpec = specRel.getChild();

                // Matching is by runtime class, so subclasses of specClass qualify. A null relType
                // matches only untyped relationships, not every relationship.
                if (specClass.isAssignableFrom(relatedSpec.getClass()) &&
                        // find the relationship...
                        (((relType != null && relType.equals(specRel.getRelationshipType())) ||
                        // ...or match relationships without a type when no type is given
                        (relType == null  && specRel.getRelationshipType() == null ))))
                    returnSpecs.add(relatedSpec);
            }
        }
        // This is never null and is empty when nothing matches.
        return returnSpecs;
    }
    
    /**
     * Finds specs by rate code. If the lookup throws, the error is printed and null is returned,
     * so callers must handle null as well as an empty collection.
     */
    public static Collection<SignalTerminationPointSpecification> getSignalTerminationPointSpecification(RateCode rateCode, String nameContains, boolean systemGenerated) {
        Collection<SignalTerminationPointSpecification> foundSpecs = null;
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            finder.setResultClass(SignalTerminationPointSpecification.class);

            StringBuilder filter = new StringBuilder("");
            // With no rate code the rate code clause is omitted. The rate code is bound as a named
            // parameter rather than written into the JPQL text.
            if (!Utils.checkNull(rateCode)) {
                filter.append(" o.rateCode = :rateCodeParam ");
                params.add("rateCodeParam");
                values.add(rateCode);
            }
            if (!Utils.checkNull(nameContains)) {
                if (filter.length() > 0) filter.append(" AND ");
                filter.append(" o.name LIKE :nameParam ");
                params.add("nameParam");
                values.add("%" + nameContains + "%");
            }
            finder.setJPQLFilter(filter.toString());
            // Names and values are built in two lists in the same order, because the two arrays
            // are paired by position.
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));                

            foundSpecs = finder.findMatches();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            // The finder is closed in finally so it is released whether the query succeeds or
            // throws. The null check covers makeFinder itself failing.
            if (finder != null) finder.close();
        }
        return foundSpecs;
    }


    
}
