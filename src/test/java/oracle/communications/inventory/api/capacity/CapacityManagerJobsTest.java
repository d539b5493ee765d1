/*
 * Exercises a CapacityManager against the persistence layer, building state through chained
 * helpers. defineUnits creates a measurement, kbps and Mbps units with factors 1000 and 1000000,
 * and a capacity type, all named after a per-test prefix. createPipes adds a provided spec of 10
 * Mbps and a required spec of 1.544 Mbps, relates both to one pipe specification, and creates a
 * facility pipe that provides and a trail pipe that requires. consume links the trail to the
 * facility through a pipe assignment and records the consumption. Most helpers end with
 * commitAndBegin and then reconnect the pipe fields, so later calls work on entities from the new
 * transaction.
 */
package oracle.communications.inventory.api.capacity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.CapacityProvidedSpecification;
import oracle.communications.inventory.api.entity.CapacityRequiredSpecification;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TypeOfMeasurement;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the capacity manager, run as a caller runs them: pipes whose specification provides
 * 10 Mbps and requires a DS1 (1.544 Mbps) of one capacity type; the facility provides, the trail
 * consumes.
 */
class CapacityManagerJobsTest extends JobTestSupport {

    /**
     * JUnit Jupiter creates a new instance for each test by default, so each test gets its own
     * managers and its own copies of the fields below.
     */
    private final CapacityManager manager = PersistenceHelper.makeCapacityManager();
    private final SpecManager specManager = PersistenceHelper.makeSpecManager();

    /**
     * Set by defineUnits and createPipes and read by later helpers and assertions. unit reads
     * measurement, so the measurement must be created before any unit is made.
     */
    private TypeOfMeasurement measurement;
    private UnitOfMeasure kbps;
    private UnitOfMeasure mbps;
    private CapacityType type;
    private Pipe facility;
    private Pipe trail;

    private static BigDecimal amount(String value) {
        return new BigDecimal(value);
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // Compares by value, so 10 and 10.000 are equal. The message supplier runs only when the
        // assertion fails.
        assertEquals(0, amount(expected).compareTo(actual), () -> expected + " expected, not " + actual);
    }

    /** Defines the units, the measurement and the capacity type, named after the prefix. */
    private void defineUnits(String prefix) throws Exception {
        measurement = manager.makeTypeOfMeasurement();
        measurement.setId(prefix + " bandwidth");
        measurement.setName(prefix + " bandwidth");
        // The entity returned by the create call replaces the one that was made, and the units
        // below refer to that returned measurement.
        measurement = manager.createTypeOfMeasurements(Arrays.asList(measurement)).get(0);
        // The factors 1000 and 1000000 put one Mbps at 1000 kbps. Every conversion the tests check
        // relies on this ratio.
        kbps = unit(prefix + " kbps", "1000");
        mbps = unit(prefix + " Mbps", "1000000");
        // The returned list is not kept, so kbps and mbps stay the objects passed in, and the
        // assertions compare against those objects.
        manager.createUnitOfMeasures(Arrays.asList(kbps, mbps));
        type = manager.makeCapacityType();
        type.setId(prefix + " type");
        type.setName(prefix + " type");
        type = manager.createCapacityTypes(Arrays.asList(type)).get(0);
        assertNoErrors();
    }

    private UnitOfMeasure unit(String name, String factor) {
        UnitOfMeasure unit = manager.makeUnitOfMeasure();
        unit.setId(name);
        unit.setName(name);
        unit.setUnit(name);
        unit.setConversionFactor(amount(factor));
        unit.setTypeOfMeasurement(measurement);
        return unit;
    }

    private void relate(Specification parent, Specification child) throws Exception {
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(parent);
        rel.setChild(child);
        specManager.createSpecificationRel(rel);
    }

    /** Defines the units and specifications, and creates the facility and the trail with their capacity. */
    private void createPipes(String prefix) throws Exception {
        defineUnits(prefix);
        CapacityProvidedSpecification provided = manager.makeCapacityProvidedSpecification();
        provided.setName(prefix + " provided");
        // The start date is one minute (60000 ms) in the past, so the spec is already valid when
        // the pipes use it.
        provided.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        provided.setCapacityType(type);
        provided.setUnitOfMeasure(mbps);
        provided.setTotalAmountProvided(amount("10"));
        // With 100 percent consumable, the whole 10 Mbps counts as available.
        // checksAndComputesAvailableAndConsumedCapacity expects this, as 10000 kbps.
        provided.setTotalConsumablePercent(100);
        specManager.createSpecification(provided);
        CapacityRequiredSpecification required = manager.makeCapacityRequiredSpecification();
        required.setName(prefix + " required");
        required.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        required.setCapacityType(type);
        required.setUnitOfMeasure(mbps);
        required.setAmountRequired(amount("1.544"));
        specManager.createSpecification(required);
        PipeSpecification pipeSpec = createSpecification(PipeSpecification.class, prefix + " pipe");
        relate(pipeSpec, provided);
        relate(pipeSpec, required);
        // The commit comes before the pipe spec is looked up again, and both pipes get that reread
        // copy rather than the one created above.
        commitAndBegin();
        pipeSpec = specManager.findSpecification(PipeSpecification.class, prefix + " pipe");
        PipeManager pipes = PersistenceHelper.makePipeManager();
        Pipe first = pipes.makePipe();
        first.setId(prefix + " facility");
        first.setName(prefix + " facility");
        first.setSpecification(pipeSpec);
        Pipe second = pipes.makePipe();
        second.setId(prefix + " trail");
        second.setName(prefix + " trail");
        second.setSpecification(pipeSpec);
        // Both pipes are created in one call, and the returned list keeps their order: the
        // facility first, then the trail.
        List<Pipe> created = pipes.createPipes(Arrays.asList(first, second));
        // The facility gets the provided capacity and the trail gets the required capacity, each
        // taken from the same pipe spec. The returned pipes replace the fields.
        facility = manager.createCapacityProvided(created.get(0), pipeSpec);
        trail = manager.createCapacityRequired(created.get(1), pipeSpec);
        assertNoErrors();
        commitAndBegin();
        facility = facility.connect();
        trail = trail.connect();
    }

    /** The trail consumes its DS1 of the facility through a pipe assignment, as the unit if one is given. */
    private PipeAssignmentToPipe consume(CapacityUnit unit) throws Exception {
        // The assignment is persisted first because createCapacityConsumption takes it as the link
        // between consumer and resource.
        PipeAssignmentToPipe assignment = PersistenceHelper.makeEntity(PipeAssignmentToPipe.class);
        assignment.setPipeConsumer(trail);
        assignment.setResource(facility);
        assignment = PersistenceHelper.makePersistenceManager().createEntity(assignment);
        // The recorded consumption requires the trail's 1.544 Mbps. unit may be null, which is how
        // most tests call this helper.
        assertAmount("1.544", manager.createCapacityConsumption(facility, trail, type, assignment, unit).getCapacityRequired().getAmountRequired());
        assertNoErrors();
        commitAndBegin();
        facility = facility.connect();
        trail = trail.connect();
        // Returns the reconnected assignment, so callers can delete its consumption or read it
        // after the commit.
        return (PipeAssignmentToPipe) assignment.connect();
    }

    private BigDecimal availableMbps() throws Exception {
        // Reports the available amount in Mbps, the unit the expected values in the tests are
        // written in.
        return manager.getCapacityAvailable(facility, type, mbps).getValue();
    }

    @Test
    void definesUnitsMeasurementsAndCapacityTypes() throws Exception {
        defineUnits("CAP define");
        commitAndBegin();
        // kbps and mbps were created with this measurement, so both appear among its units.
        assertTrue(manager.getUnitOfMeasures(measurement).containsAll(Arrays.asList(kbps, mbps)));
        // An id already taken is not defined again.
        assertNull(manager.createCapacityTypes(Arrays.asList(type)));
        // The duplicate is reported through FeedbackProviderImpl rather than by an exception, so
        // the test checks both the null result and the error flag.
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void listsAndMakesCapacitySpecificationsAndUnits() throws Exception {
        createPipes("CAP list");
        assertTrue(manager.getAllUnitOfMeasure().contains(kbps));
        assertTrue(manager.getAllCapacityProvidedSpecs().stream().anyMatch(s -> s.getName().equals("CAP list provided")));
        assertTrue(manager.getAllCapacityRequiredSpecs().stream().anyMatch(s -> s.getName().equals("CAP list required")));
        // makeCapacityProvided returns an instance of exactly the class it is given.
        assertEquals(PipeCapacityProvided.class, manager.makeCapacityProvided(PipeCapacityProvided.class).getClass());
    }

    @Test
    void recordsTheCapacityPipesProvideAndRequire() throws Exception {
        createPipes("CAP record");
        PipeCapacityProvided provided = facility.getCapacityProvided().iterator().next();
        assertAmount("10", provided.getTotalAmountProvided());
        assertEquals(mbps, provided.getUnitOfMeasure());
        assertAmount("1.544", trail.getCapacityRequired().iterator().next().getAmountRequired());
    }

    @Test
    void raisesProvidedCapacityButDoesNotLowerItBelowWhatIsConsumed() throws Exception {
        createPipes("CAP update");
        consume(null);
        PipeCapacityProvided provided = facility.getCapacityProvided().iterator().next();
        // 1 Mbps is less than the 1.544 Mbps already consumed, so this update is expected to be
        // refused.
        provided.setCapacityAmountProvided(new oracle.communications.inventory.api.entity.common.capacity.CapacityAmount(amount("1"), mbps));
        // A refused update returns null and leaves an error in the feedback provider.
        assertNull(manager.updateCapacityProvided(Arrays.asList(provided)));
        // The reset clears that expected error, so the assertNoErrors below checks only the later
        // updates.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        provided.setCapacityAmountProvided(new oracle.communications.inventory.api.entity.common.capacity.CapacityAmount(amount("20"), mbps));
        manager.updateCapacityProvided(Arrays.asList(provided));
        PipeCapacityRequired required = trail.getCapacityRequired().iterator().next();
        required.setAmountRequired(amount("2.048"));
        manager.updateCapacityRequired(Arrays.asList(required));
        assertNoErrors();
        commitAndBegin();
        facility = facility.connect();
        // 20 - 1.544 = 18.456. The available amount still subtracts the 1.544 recorded when the
        // trail consumed, not the 2.048 the trail now requires.
        assertAmount("18.456", availableMbps());
        assertAmount("2.048", trail.connect().getCapacityRequired().iterator().next().getAmountRequired());
    }

    @Test
    void removesProvidedAndRequiredCapacity() throws Exception {
        createPipes("CAP remove");
        // Each delete takes a list of pipes and removes that pipe's provided or required capacity.
        manager.deleteCapacityProvided(Arrays.asList(facility));
        manager.deleteCapacityRequired(Arrays.asList(trail));
        assertNoErrors();
        commitAndBegin();
        assertTrue(facility.connect().getCapacityProvided().isEmpty());
        assertTrue(trail.connect().getCapacityRequired().isEmpty());
    }

    @Test
    void recordsAndRemovesACapacityConsumption() throws Exception {
        createPipes("CAP consume");
        PipeAssignmentToPipe assignment = consume(null);
        // The 1.544 Mbps consumption leaves 10 - 1.544 = 8.456 Mbps available.
        assertAmount("8.456", availableMbps());
        manager.deleteCapacityConsumption(assignment);
        assertNoErrors();
        commitAndBegin();
        facility = facility.connect();
        // Deleting the consumption restores the full 10 Mbps.
        assertAmount("10", availableMbps());
        // The assignment itself remains, but it no longer holds a consumption.
        assertNull(((PipeAssignmentToPipe) assignment.connect()).getCapacityConsumption());
    }

    /** What a trail riding in a facility consumes is not available on the facility. */
    @Test
    void countsTheConsumptionOfAFacilityThatCarriesATrail() throws Exception {
        createPipes("CAP carry");
        PipeRel rel = PersistenceHelper.makeEntity(PipeRel.class);
        rel.setParentPipe(facility);
        rel.setChildPipe(trail);
        // The persisted PipeRel becomes the trail's parent, so the trail rides in the facility
        // before it consumes.
        trail.setParentPipe(PersistenceHelper.makePersistenceManager().createEntity(rel));
        consume(null);
        // The result is the same 8.456 as without the relationship.
        assertAmount("8.456", availableMbps());
    }

    @Test
    void checksAndComputesAvailableAndConsumedCapacity() throws Exception {
        createPipes("CAP check");
        assertTrue(manager.isCapacityAvailable(facility, trail, type));
        // 10 Mbps times 1000000 divided by 1000 gives 10000 kbps.
        assertAmount("10000", manager.getCapacityAvailable(facility, type, kbps).getValue());
        // Gives the trail a unit amount of its own, so the trail can be passed to consume as the
        // CapacityUnit.
        trail.setCapacityUnitAmount(amount("1.544"));
        trail.setCapacityUnitOfMeasure(mbps);
        consume(trail);
        // Of the trail and the facility, only the trail counts as consumed from the facility.
        assertEquals(1, manager.countConsumed(facility, Arrays.<CapacityUnit>asList(trail, facility)));
        // The trail requires no capacity from itself.
        assertNull(manager.isCapacityAvailable(trail, trail, type));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void convertsAndComparesAmountsAcrossUnits() throws Exception {
        defineUnits("CAP convert");
        // 1.544 times 1000000 divided by 1000 gives 1544.
        assertAmount("1544", manager.convertUnitAmountToNewUOM(amount("1.544"), mbps, kbps));
        // The float overload is used here. 2.5 times 1000 is exactly 2500 in float, so plain
        // equality is safe to check.
        assertEquals(2500f, manager.convertUnitAmountToNewUOM(2.5f, mbps, kbps));
        // 1 Mbps is 1000 kbps, which is more than 999 kbps, so the result is positive.
        assertTrue(manager.compareUnitAmounts(amount("1"), mbps, amount("999"), kbps) > 0);
        // 1.5 Mbps is exactly 1500 kbps, so the comparison returns 0.
        assertEquals(0, manager.compareUnitAmounts(1.5f, mbps, 1500f, kbps));
    }

    @Test
    void findsRateCodesWithTheirExactBitRates() throws Exception {
        defineUnits("CAP rates");
        // Both names begin with "CAP DS", and both bit rates are given in Mbps.
        for (String[] rate : new String[][] { { "CAP DS1", "1.544" }, { "CAP DS3", "44.736" } }) {
            RateCode rateCode = PersistenceHelper.makeEntity(RateCode.class);
            rateCode.setName(rate[0]);
            rateCode.setNominalBitRate(amount(rate[1]));
            rateCode.setNominalBitRateUoM(mbps);
            PersistenceHelper.makePersistenceManager().createEntity(rateCode);
        }
        // The commit comes before the search, so findRateCode sees both rate codes.
        commitAndBegin();
        RateCodeSearchCriteria criteria = manager.makeRateCodeSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("CAP DS");
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setName(name);
        List<RateCode> found = manager.findRateCode(criteria);
        // BEGINS_WITH on "CAP DS" matches both rate codes.
        assertEquals(2, found.size());
        // The bit rate is compared by value, so the stored scale does not matter.
        assertTrue(found.stream().anyMatch(r -> r.getName().equals("CAP DS1") && r.getNominalBitRate().compareTo(amount("1.544")) == 0));
        criteria.setNominalBitRateUOM(kbps);
        // With kbps added to the same criteria, neither rate code stored in Mbps matches.
        assertTrue(manager.findRateCode(criteria).isEmpty());
    }
}
