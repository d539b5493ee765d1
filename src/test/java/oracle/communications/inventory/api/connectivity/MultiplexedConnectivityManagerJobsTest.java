package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalRelType;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TerminationPointSignalType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import org.junit.jupiter.api.Test;

/** The jobs of the multiplexed connectivity manager, run as a caller runs them. */
class MultiplexedConnectivityManagerJobsTest extends JobTestSupport {

    private final MultiplexedConnectivityManager manager =
            (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(TDMFacility.class);

    /** The stored technology of the name, or a new one. */
    static Technology technology(String name) throws Exception {
        Collection<?> found = PersistenceHelper.makeFinder().find(Technology.class, "o.name = :pName",
                new String[] {"pName"}, new Object[] {name});
        if (!found.isEmpty()) {
            return (Technology) found.iterator().next();
        }
        Technology technology = PersistenceHelper.makeEntity(Technology.class);
        technology.setName(name);
        return PersistenceHelper.makePersistenceManager().createEntity(technology);
    }

    static RateCode rateCode(String name, Technology technology, String mbps) throws Exception {
        UnitOfMeasure mbpsUnit = (UnitOfMeasure) PersistenceHelper.makeFinder().find(UnitOfMeasure.class, "o.id = :pId",
                new String[] {"pId"}, new Object[] {"Mbps"}).iterator().next();
        RateCode rateCode = PersistenceHelper.makeEntity(RateCode.class);
        rateCode.setName(name);
        rateCode.setNominalBitRate(new BigDecimal(mbps));
        rateCode.setNominalBitRateUoM(mbpsUnit);
        rateCode.getTechnologies().add(technology);
        return PersistenceHelper.makePersistenceManager().createEntity(rateCode);
    }

    static SignalTerminationPointSpecification signalSpec(String name, RateCode rateCode, TerminationPointSignalType type,
            boolean forFacility) throws Exception {
        SignalTerminationPointSpecification spec = createSpecification(SignalTerminationPointSpecification.class, name);
        spec.setRateCode(rateCode);
        spec.setTerminationPointSignalType(type);
        spec.setIsValidForFacility(forFacility);
        return spec;
    }

    static void createNetworkLocation(String code) throws Exception {
        LocationManager locations = PersistenceHelper.makeLocationManager();
        if (locations.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
        PropertyLocation location = locations.makePropertyLocation();
        location.setId(code);
        location.setName(code);
        location.setNetworkLocationCode(code);
        PersistenceHelper.makePersistenceManager().createEntity(location);
    }

    /**
     * A T-Carrier DS3 facility between two new network locations, whose trail termination point
     * multiplexes channels DS1s, as a template of the facilities to create.
     */
    static TDMFacility template(String name, int channels) throws Exception {
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        Technology tCarrier = technology("T-Carrier");
        RateCode ds3 = rateCode(name + " DS3", tCarrier, "44.736");
        RateCode ds1 = rateCode(name + " DS1", tCarrier, "1.544");
        ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        function.setName(name + " IOF");
        function.setRateCode(ds3);
        function = store.createEntity(function);
        SignalTerminationPointSpecification ttp = signalSpec(name + " DS3 (Oracle Generated)", ds3, TerminationPointSignalType.PDH_SIGNAL, true);
        SignalTerminationPointSpecification ctp = signalSpec(name + " DS1 (Oracle Generated)", ds1, TerminationPointSignalType.PDH_SIGNAL, false);
        SpecManager specs = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specs.makeSpecificationRel();
        rel.setParent(ttp);
        rel.setChild(ctp);
        rel.setSignalSpecRelType(SignalRelType.MULTIPLEXES);
        rel.setParentsToChildMax(channels);
        specs.createSpecificationRel(rel);
        PipeSpecification spec = createSpecification(PipeSpecification.class, name + " spec");
        spec.setConnectivityClassification(ConnectivityClassificationType.MULTIPLEXED);
        createNetworkLocation(name + "A");
        createNetworkLocation(name + "Z");
        TDMFacility facility = PersistenceHelper.makeEntity(TDMFacility.class);
        facility.setSpecification(spec);
        facility.setTechnology(tCarrier);
        facility.setRateCode(ds3);
        facility.setConnectivityFunction(function);
        facility.setIdentifierFormat(ConnectivityIdentifierFormat.LOCATION_BASED);
        return facility;
    }

    @Test
    void createsTheChannelsOfAFacility() throws Exception {
        TDMFacility template = template("MCJC", 3);
        commitAndBegin();
        List<TDMFacility> created;
        try { created = PersistenceHelper.makeConnectivityManager(TDMFacility.class)
                .createConnectivity(template, "MCJCA", "MCJCZ", 2, true);
        } catch (RuntimeException e) { System.out.println("DBG " + oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl.getFeedbackProvider().getErrors()); throw e; }
        assertNoErrors();
        assertEquals(2, created.size());
        for (oracle.communications.inventory.api.entity.PipePipeTPRel r : created.get(0).getPipeTerminationPoints()) {
            oracle.communications.inventory.api.entity.SignalTerminationPoint stp = r.getPipeTerminationPoint().getSignalTerminationPoint();
            System.out.println("DBG ptp " + r.getPipeTerminationPoint().getId() + "/" + System.identityHashCode(r.getPipeTerminationPoint()) + " stp " + stp + (stp instanceof oracle.communications.inventory.api.entity.TrailTerminationPoint ? ((oracle.communications.inventory.api.entity.TrailTerminationPoint) stp).getConnectionTPs() : ""));
        }
        List<MultiplexedChannel> channels = manager.getMultiplexedChannels(created.get(0));
        assertEquals(3, channels.size());
    }
}
