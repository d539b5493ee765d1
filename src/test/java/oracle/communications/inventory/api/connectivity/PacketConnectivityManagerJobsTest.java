/*
 * Checks that the packet connectivity manager refuses a connectivity that names a demarcation
 * point at another provider but names no provider. The template helper stores, in order, a
 * technology, a rate code carrying it, a connectivity function on that rate code, a termination
 * point specification, a pipe specification and two network locations, and commits them. It then
 * fills an unstored connectivity with them. The test hands that connectivity to the manager, reads
 * the errors off the feedback provider and clears them.
 */
package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import org.junit.jupiter.api.Test;

/** The jobs of the packet connectivity manager, run as a caller runs them. */
class PacketConnectivityManagerJobsTest extends JobTestSupport {

    /**
     * The factory is keyed on the entity class, and its result is cast to the packet manager type
     * so the test can call the packet create method.
     */
    private final PacketConnectivityManager manager =
            (PacketConnectivityManager) PersistenceHelper.makeConnectivityManager(PacketNetworkConnectivity.class);

    /** A network location with the code, of the "Property Location" specification. */
    private static void createNetworkLocation(String code) throws Exception {
        LocationManager locations = PersistenceHelper.makeLocationManager();
        // The place specification is created only when the location manager has none to give.
        if (locations.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
        PropertyLocation location = locations.makePropertyLocation();
        // Id, name and network location code all take the same code, and the connectivity later
        // names its A and Z ends by that code.
        location.setId(code);
        location.setName(code);
        location.setNetworkLocationCode(code);
        PersistenceHelper.makePersistenceManager().createEntity(location);
    }

    /**
     * A packet network connectivity between two new network locations, of a gigabit Ethernet rate
     * code valid for facilities, as a template of the connectivities to create.
     */
    private PacketNetworkConnectivity template(String name) throws Exception {
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        Technology ethernet = PersistenceHelper.makeEntity(Technology.class);
        ethernet.setName(name + " Ethernet");
        // Each created entity is replaced by the instance createEntity returns, and the next
        // entity refers to that returned instance.
        ethernet = store.createEntity(ethernet);
        RateCode rateCode = PersistenceHelper.makeEntity(RateCode.class);
        rateCode.setName(name + " GigE");
        rateCode.getTechnologies().add(ethernet);
        rateCode = store.createEntity(rateCode);
        ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        function.setName(name + " NNI");
        function.setRateCode(rateCode);
        function = store.createEntity(function);
        // The termination point specification gets the same rate code as the connectivity and is
        // marked valid for facilities.
        SignalTerminationPointSpecification ttp = createSpecification(SignalTerminationPointSpecification.class, name + " TTP");
        ttp.setRateCode(rateCode);
        ttp.setIsValidForFacility(true);
        PipeSpecification spec = createSpecification(PipeSpecification.class, name + " spec");
        spec.setConnectivityClassification(ConnectivityClassificationType.PACKET);
        createNetworkLocation(name + "A");
        createNetworkLocation(name + "Z");
        // Commits the referenced entities and locations before the connectivity is built. The
        // connectivity itself is returned unstored, for the manager to create.
        commitAndBegin();
        PacketNetworkConnectivity connectivity = PersistenceHelper.makeEntity(PacketNetworkConnectivity.class);
        connectivity.setSpecification(spec);
        connectivity.setTechnology(ethernet);
        connectivity.setRateCode(rateCode);
        connectivity.setConnectivityFunction(function);
        connectivity.setIdentifierFormat(ConnectivityIdentifierFormat.LOCATION_BASED);
        connectivity.setANetworkLocationEntityCode(name + "A");
        connectivity.setZNetworkLocationEntityCode(name + "Z");
        return connectivity;
    }

    @Test
    void refusesAnotherProvidersDemarcationPointWithoutTheProvider() throws Exception {
        PacketNetworkConnectivity connectivity = template("PCJV");
        // Only the demarcation point is set and no other provider is set, which is the case the
        // manager must refuse.
        connectivity.setOtherProviderDemarcationPoint("cabinet 4");
        // The arguments after the template are passed as the manager takes them, and the result is
        // null rather than a connectivity.
        assertNull(manager.createPacketNetworkConnectivity(connectivity, "NNI-", null, 2, true, 1));
        List<String> errors = new ArrayList<String>();
        for (FeedbackMessage error : FeedbackProviderImpl.getFeedbackProvider().getErrors()) {
            errors.add(error.getMessage());
        }
        // Comparing whole lists also proves that this is the only error recorded.
        assertEquals(List.of("Packet connectivity: service provider validation"), errors);
        // Clears the errors once they are checked, so they are not left on the feedback provider.
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }
}
