/*
 * Tests the jobs of the service connectivity manager by building fixtures through JobTestSupport
 * helpers and private builders, then calling the manager and checking its results and recorded
 * feedback. Each test creates entities, calls commitAndBegin so the manager reads stored data, and
 * then calls the job. The builders feed one another: template gives the connectivity and its two
 * locations, configSpec and serviceOf give configured services, and uni gives access
 * connectivities for the auto-design case. Tests that expect errors reset the feedback provider
 * afterwards, which clears the errors those calls recorded.
 */
package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.ServiceAssignmentToService;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.NetworkOrientedServiceType;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the service connectivity manager, run as a caller runs them. */
class ServiceConnectivityManagerJobsTest extends JobTestSupport {

    /**
     * makeConnectivityManager is asked for the ServiceConnectivity class and its result is cast to
     * the typed manager; the cast cannot be checked at run time, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private final ServiceConnectivityManager<ServiceConnectivity, ?, ServiceConnectivity> manager =
            (ServiceConnectivityManager<ServiceConnectivity, ?, ServiceConnectivity>) PersistenceHelper.makeConnectivityManager(ServiceConnectivity.class);

    /**
     * Used by the rules test and by configSpec to create configuration specifications.
     */
    private final ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();

    private static UnitOfMeasure mbps() throws Exception {
        // The unit is looked up by its id; iterator().next() throws NoSuchElementException if no
        // such unit is stored, so the tests need it present.
        return (UnitOfMeasure) PersistenceHelper.makeFinder().find(UnitOfMeasure.class, "o.id = :pId",
                new String[] {"pId"}, new Object[] {"Mbps"}).iterator().next();
    }

    /** A standalone Ethernet service connectivity between two new network locations, of a committed and a maximum rate. */
    private static ServiceConnectivity template(String name, String committed, String max) throws Exception {
        // The technology and locations come from helpers of
        // MultiplexedConnectivityManagerJobsTest; only the specification, function and locations
        // are stored here, and the returned connectivity is a new entity not yet created.
        Technology ethernet = MultiplexedConnectivityManagerJobsTest.technology(name + " Ethernet");
        ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        function.setName(name + " EVC");
        // createEntity returns the stored instance, which replaces the local one before it is set
        // on the connectivity.
        function = PersistenceHelper.makePersistenceManager().createEntity(function);
        PipeSpecification spec = createSpecification(PipeSpecification.class, name + " spec");
        spec.setConnectivityClassification(ConnectivityClassificationType.SERVICE);
        // The locations are named name+"A" and name+"Z", so callers pass, for example, "SCJCA" and
        // "SCJCZ" as the A and Z codes.
        MultiplexedConnectivityManagerJobsTest.createNetworkLocation(name + "A");
        MultiplexedConnectivityManagerJobsTest.createNetworkLocation(name + "Z");
        ServiceConnectivity connectivity = PersistenceHelper.makeEntity(ServiceConnectivity.class);
        connectivity.setSpecification(spec);
        connectivity.setTechnology(ethernet);
        connectivity.setConnectivityFunction(function);
        connectivity.setIdentifierFormat(ConnectivityIdentifierFormat.LOCATION_BASED);
        // Rates are parsed from strings, so "10" and "20" become exact decimals in Mbps.
        connectivity.setCommittedInformationRate(new BigDecimal(committed));
        connectivity.setCommittedInformationRateUoM(mbps());
        connectivity.setMaxInformationRate(new BigDecimal(max));
        connectivity.setMaxInformationRateUoM(mbps());
        return connectivity;
    }

    @Test
    void createsServiceConnectivitiesOfTheirRates() throws Exception {
        ServiceConnectivity template = template("SCJC", "10", "20");
        // The specification, function and locations must be committed before the manager resolves
        // the A and Z codes against them.
        commitAndBegin();
        // Asks for two connectivities from the same template, between the locations the template
        // created.
        List<ServiceConnectivity> created = manager.createServiceConnectivity(template, "SCJCA", "SCJCZ", 2, true);
        assertNoErrors();
        assertEquals(2, created.size());
        for (ServiceConnectivity connectivity : created) {
            // compareTo is used because BigDecimal.equals also compares scale, so 20 and 20.00
            // would not be equal.
            assertEquals(0, new BigDecimal("20").compareTo(connectivity.getMaxInformationRate()));
            assertEquals("SCJCA", connectivity.getANetworkLocationEntityCode());
        }
        // The maximum rate may not be below the committed rate.
        assertNull(manager.createServiceConnectivity(template("SCJV", "20", "10"), "SCJVA", "SCJVZ", 1, true));
        // The rejected call recorded errors; clearing them keeps them out of later checks.
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void keepsAnEarlierErrorWhenTheAEndIsOnlyAServiceLocation() throws Exception {
        ServiceConnectivity template = template("SCJE", "10", "10");
        // Finds the A-end site that template created under the name "SCJEA".
        PropertyLocation site = (PropertyLocation) PersistenceHelper.makeFinder().find(PropertyLocation.class, "o.name = :pName",
                new String[] {"pName"}, new Object[] {"SCJEA"}).iterator().next();
        // With its network location code cleared and the service location flag set, "SCJEA" can be
        // found only as a service location.
        site.setNetworkLocationCode(null);
        site.setIsServiceLocation(true);
        commitAndBegin();
        // An id given by the caller is an error, which finding the A end as a service location keeps.
        template.setId("SCJE-1");
        // The call returns null rather than a list.
        assertNull(manager.createServiceConnectivity(template, "SCJEA", "SCJEZ", 1, true));
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void fillsConnectivityCharacteristicsFromAServiceConfigurationByTheProjectsRules() throws Exception {
        ServiceConnectivity connectivity = template("SCJD", "10", "10");
        // A configuration specification of the CONFIG type, whose rule gives the characteristic
        // values.
        InventoryConfigurationSpec configSpec = configurations.makeInventoryConfigurationSpec();
        configSpec.setName("SCJD config");
        configSpec.setConfigType(ConfigurationType.CONFIG);
        // The start date is a minute in the past so the specification is already in effect when
        // the job runs.
        configSpec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        configSpec = configurations.createInventoryConfigurationSpec(List.of(configSpec)).get(0);
        // Both class names go into the method signatures that key the two rules.
        String connectivityClass = Connectivity.class.getName();
        String versionClass = ServiceConfigurationVersion.class.getName();
        // The first rule is attached to the pipe specification; its script sets the connectivity's
        // description from the version's name and ends with ruleParameters[0], the value handed
        // back.
        registerRule("SCJD defaults", "public abstract interface " + connectivityClass + " " + ServiceConnectivityManager.class.getName()
                + ".setDefaultCharsForConnectivity(" + connectivityClass + ", " + versionClass + ")", connectivity.getSpecification(),
                "ruleParameters[0].setDescription('EVC of ' + ruleParameters[1].getName())\nruleParameters[0]");
        // The second rule is attached to the configuration specification and returns a one-entry
        // map from "customer" to the version's name.
        registerRule("SCJD values", "public abstract interface java.util.Map " + ServiceConnectivityManager.class.getName()
                + ".getServiceConnectivityCharValueMap(" + versionClass + ")", configSpec, "['customer': ruleParameters[0].getName()]");
        // Rules and specification are stored before the manager looks them up.
        commitAndBegin();
        ServiceConfigurationVersion version = PersistenceHelper.makeEntity(ServiceConfigurationVersion.class);
        version.setName("ACME EVC 1");
        // The committed specifications are connected again after commitAndBegin before they are
        // set on the version and the connectivity.
        version.setConfigSpec((InventoryConfigurationSpec) configSpec.connect());
        connectivity.setSpecification((PipeSpecification) connectivity.getSpecification().connect());
        // The version is named "ACME EVC 1", so the rule yields "EVC of " + "ACME EVC 1".
        assertEquals("EVC of ACME EVC 1", manager.setDefaultCharsForConnectivity(connectivity, version).getDescription());
        assertEquals(Map.of("customer", "ACME EVC 1"), manager.getServiceConnectivityCharValueMap(version));
        // Without a rule of its specification a configuration gives no values.
        version.setConfigSpec(null);
        // The result is an empty map, not null.
        assertEquals(Map.of(), manager.getServiceConnectivityCharValueMap(version));
    }

    /** A configuration version of a new service of a specification of the network orientation. */
    private static ServiceConfigurationVersion configurationOf(String name, NetworkOrientedServiceType type) throws Exception {
        // Only the specification is stored; the service and version are new entities, enough for
        // the manager to read the network orientation.
        ServiceSpecification spec = createSpecification(ServiceSpecification.class, name);
        spec.setNetworkOrientedServiceType(type);
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setSpecification(spec);
        ServiceConfigurationVersion version = PersistenceHelper.makeEntity(ServiceConfigurationVersion.class);
        version.setService(service);
        return version;
    }

    @Test
    void getsTheServiceNetworkSetForTheConfigurationsOfAManager() throws Exception {
        ServiceConfigurationVersion standalone = configurationOf("SCJN standalone", null);
        // A standalone configuration has no service network while none is set on the manager.
        assertNull(manager.getServiceNetwork(standalone));
        ServiceNetwork network = PersistenceHelper.makeEntity(ServiceNetwork.class);
        // A network set on the manager is returned for a standalone configuration.
        manager.setServiceNetwork(network);
        assertEquals(network, manager.getServiceNetwork(standalone));
        // Cleared so the member cases below depend on the configuration alone.
        manager.setServiceNetwork(null);
        // A member service must be assigned to a network service that has a configuration.
        ServiceConfigurationVersion member = configurationOf("SCJN member", NetworkOrientedServiceType.MEMBER);
        // The member service here is assigned to no network service, so the lookup throws.
        assertThrows(ValidationException.class, () -> manager.getServiceNetwork(member));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Else a member service has the service network assigned in the configuration of the network service it is assigned to.
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        NetworkSpecification networkSpec = createSpecification(NetworkSpecification.class, "SCJN network spec");
        ServiceNetwork assigned = PersistenceHelper.makeEntity(ServiceNetwork.class);
        assigned.setId("SCJN-SN");
        assigned.setName("SCJN-SN");
        assigned.setSpecification(networkSpec);
        assigned.setObjectState(ObjectState.ACTIVE);
        assigned.setAdminState(InventoryState.INSTALLED);
        // The service network is stored ACTIVE and INSTALLED before being assigned to a
        // configuration item.
        assigned = store.createEntity(assigned);
        // The root specification describes versions and has no parent, so no relation or option is
        // made for it.
        InventoryConfigurationSpec root = configSpec("SCJN config", ConfigurationType.CONFIG, ServiceConfigurationVersion.class, null, 0, null);
        // An item under root, required at least once, that allows the network specification;
        // configSpec sets REFERENCE, which is replaced here by ASSIGNMENT.
        configSpec("SCJN network", ConfigurationType.ITEM, ServiceConfigurationItem.class, root, 1, networkSpec)
                .setItemOptionType(ConfigItemOptionType.ASSIGNMENT);
        // Only the network service is configured by root; the member service has no configuration
        // specification.
        Service networkService = serviceOf("SCJN whole", root, NetworkOrientedServiceType.NETWORK);
        Service memberService = serviceOf("SCJN part", null, NetworkOrientedServiceType.MEMBER);
        commitAndBegin();
        ServiceConfigurationManager serviceConfigurations = PersistenceHelper.makeServiceConfigurationManager();
        // Creating the version makes its items from root's children, so one item carries the name
        // "SCJN network".
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) serviceConfigurations
                .createConfigurationVersion(store.connect(networkService), null, store.connect(root));
        for (ServiceConfigurationItem item : version.getConfigItems()) {
            if ("SCJN network".equals(item.getName())) {
                serviceConfigurations.assignResource(item, store.connect(assigned), null, null);
            }
        }
        // Assigns the member service to the network service, the link the manager follows from a
        // member to its network.
        PersistenceHelper.makeAssignmentManager().assignResource(store.connect(networkService), store.connect(memberService), null, null,
                ServiceAssignmentToService.class);
        assertNoErrors();
        commitAndBegin();
        // A new, unstored version that only carries the member service.
        ServiceConfigurationVersion memberVersion = PersistenceHelper.makeEntity(ServiceConfigurationVersion.class);
        memberVersion.setService(store.connect(memberService));
        // The lookup goes from the member service through its network service's configuration to
        // the assigned network.
        assertEquals(store.connect(assigned), manager.getServiceNetwork(memberVersion));
    }

    /** A configuration specification of the type for versions or items of ServiceConfiguration classes, nested in parent. */
    private InventoryConfigurationSpec configSpec(String name, ConfigurationType type, Class<?> instanceClass,
            InventoryConfigurationSpec parent, int min, Specification allowed) throws Exception {
        InventoryConfigurationSpec spec = configurations.makeInventoryConfigurationSpec();
        spec.setName(name);
        spec.setConfigType(type);
        // Top-level specifications get no option type; children default to REFERENCE.
        spec.setItemOptionType(parent == null ? null : ConfigItemOptionType.REFERENCE);
        // The instance type is the key "instanceType." followed by the name the type registry
        // gives for the class.
        spec.setInstanceType("instanceType." + PersistenceHelper.getTypeRegistry().classFor(instanceClass).getName());
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        spec = configurations.createInventoryConfigurationSpec(List.of(spec)).get(0);
        // Only a child is linked, through a CONFIG_SPEC_TO_CONFIG_SPEC relation allowing from min
        // to 8 items, and an option naming the specification its items may hold.
        if (parent != null) {
            SpecManager specs = PersistenceHelper.makeSpecManager();
            SpecificationRel rel = specs.makeSpecificationRel();
            rel.setName("CONFIG_SPEC_TO_CONFIG_SPEC");
            rel.setParent(parent);
            rel.setChild(spec);
            rel.setParentsToChildMin(min);
            rel.setParentsToChildMax(8);
            specs.createSpecificationRel(rel);
            SpecInventoryConfigSpecOption option = configurations.makeInventoryConfigSpecOption(SpecInventoryConfigSpecOption.class);
            option.setConfigSpec(spec);
            option.setSpecification(allowed);
            configurations.createInventoryConfigSpecOption(List.of(option));
        }
        return spec;
    }

    /** A UNI from the network location code to a new network-side location. */
    private PacketNetworkAccessConnectivity uni(String name, String aCode) throws Exception {
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        Technology ethernet = MultiplexedConnectivityManagerJobsTest.technology(name + " Ethernet");
        // The GigE rate code of "1000" is shared by the function, the TTP specification and the
        // connectivity.
        RateCode rateCode = MultiplexedConnectivityManagerJobsTest.rateCode(name + " GigE", ethernet, "1000");
        ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        function.setName(name + " UNI");
        function.setRateCode(rateCode);
        function = store.createEntity(function);
        SignalTerminationPointSpecification ttp = createSpecification(SignalTerminationPointSpecification.class, name + " TTP");
        ttp.setRateCode(rateCode);
        // The TTP specification is marked valid for facility and given the same rate code.
        ttp.setIsValidForFacility(true);
        PipeSpecification spec = createSpecification(PipeSpecification.class, name + " spec");
        // PACKET classification, unlike the SERVICE classification of template.
        spec.setConnectivityClassification(ConnectivityClassificationType.PACKET);
        // The network side location is named name+"N", for example "SCJUaN".
        MultiplexedConnectivityManagerJobsTest.createNetworkLocation(name + "N");
        // Everything made so far is committed before the packet manager resolves the location
        // codes.
        commitAndBegin();
        PacketNetworkAccessConnectivity connectivity = PersistenceHelper.makeEntity(PacketNetworkAccessConnectivity.class);
        connectivity.setSpecification(spec);
        connectivity.setTechnology(ethernet);
        connectivity.setRateCode(rateCode);
        connectivity.setConnectivityFunction(function);
        connectivity.setIdentifierFormat(ConnectivityIdentifierFormat.LOCATION_BASED);
        connectivity.setANetworkLocationEntityCode(aCode);
        connectivity.setZNetworkLocationEntityCode(name + "N");
        PacketConnectivityManager packets = (PacketConnectivityManager) PersistenceHelper.makeConnectivityManager(PacketNetworkConnectivity.class);
        // Asks for one access connectivity and returns the first one created.
        List<?> created = packets.createPacketNetworkAccessConnectivity(connectivity, "UNI-", null, 1, true, 1);
        assertNoErrors();
        return (PacketNetworkAccessConnectivity) created.get(0);
    }

    /** A new service of a new specification of the network orientation, configured by root when one is given. */
    private static Service serviceOf(String name, InventoryConfigurationSpec root, NetworkOrientedServiceType type) throws Exception {
        ServiceSpecification serviceSpec = createSpecification(ServiceSpecification.class, name + " service");
        serviceSpec.setNetworkOrientedServiceType(type);
        SpecManager specs = PersistenceHelper.makeSpecManager();
        // The first instance type key listed for service specifications is used.
        serviceSpec.setInstanceType(specs.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        // When root is given it becomes a child of the service specification, allowed from 0 to 8
        // times, in effect from a minute ago.
        if (root != null) {
            SpecificationRel rel = specs.makeSpecificationRel();
            rel.setParent(serviceSpec);
            rel.setChild(root);
            rel.setParentsToChildMin(0);
            rel.setParentsToChildMax(8);
            rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
            specs.createSpecificationRel(rel);
        }
        ServiceManager services = PersistenceHelper.makeServiceManager();
        Service service = services.makeService(Service.class);
        // The given name serves as both id and name of the service.
        service.setId(name);
        service.setName(name);
        service.setSpecification(serviceSpec);
        service.getValidFor().setStartDate(new Date());
        // createService takes and returns a list; the single created service is returned.
        return services.createService(List.of(service)).get(0);
    }

    @Test
    void autoDesignsAServiceConnectivityOverTheUnisOfItsConfiguration() throws Exception {
        ServiceConnectivity template = template("SCJU", "10", "10");
        // In LIKE, "_" matches one character, so "SCJU_" matches the template's sites "SCJUA" and
        // "SCJUZ" but not "SCJUaN" or "SCJUzN".
        for (Object site : PersistenceHelper.makeFinder().find(PropertyLocation.class, "o.name LIKE :pName", new String[] {"pName"},
                new Object[] {"SCJU_"})) {
            ((PropertyLocation) site).setIsServiceLocation(true);
        }
        commitAndBegin();
        // Each UNI runs from one of those service locations to its own new network side location.
        PacketNetworkAccessConnectivity uniA = uni("SCJUa", "SCJUA");
        PacketNetworkAccessConnectivity uniZ = uni("SCJUz", "SCJUZ");
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        NetworkSpecification networkSpec = createSpecification(NetworkSpecification.class, "SCJU network spec");
        PacketVirtualNetwork network = PersistenceHelper.makeEntity(PacketVirtualNetwork.class);
        network.setId("SCJU-PVN");
        network.setName("SCJU-PVN");
        network.setSpecification(networkSpec);
        network.setObjectState(ObjectState.ACTIVE);
        // The packet virtual network is stored ACTIVE so it can be referenced by the
        // configuration.
        network = store.createEntity(network);
        // The root has three required items: one for each UNI specification and one for the
        // network specification.
        InventoryConfigurationSpec root = configSpec("SCJU config", ConfigurationType.CONFIG, ServiceConfigurationVersion.class, null, 0, null);
        configSpec("SCJU uniA", ConfigurationType.ITEM, ServiceConfigurationItem.class, root, 1, uniA.getSpecification());
        configSpec("SCJU uniZ", ConfigurationType.ITEM, ServiceConfigurationItem.class, root, 1, uniZ.getSpecification());
        configSpec("SCJU network", ConfigurationType.ITEM, ServiceConfigurationItem.class, root, 1, networkSpec);
        // The service has no network orientation, so it is standalone.
        Service service = serviceOf("SCJU", root, null);
        commitAndBegin();
        ServiceConfigurationManager serviceConfigurations = PersistenceHelper.makeServiceConfigurationManager();
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) serviceConfigurations
                .createConfigurationVersion(store.connect(service), null, store.connect(root));
        // Maps item names to the entities each item should reference.
        Map<String, ConfigurationReferenceEnabled> referenced = Map.of("SCJU uniA", store.connect(uniA), "SCJU uniZ", store.connect(uniZ),
                "SCJU network", store.connect(network));
        for (ServiceConfigurationItem item : version.getConfigItems()) {
            // Items without a name are skipped before the map lookup.
            if (item.getName() != null && referenced.containsKey(item.getName())) {
                serviceConfigurations.referenceEntity(item, referenced.get(item.getName()));
            }
        }
        assertNoErrors();
        commitAndBegin();

        // This overload takes the configuration version first and designs over the UNIs it
        // references.
        List<ServiceConnectivity> created = manager.createServiceConnectivity((ServiceConfigurationVersion) version.connect(),
                template, "SCJUA", "SCJUZ", 1, true);
        assertNoErrors();
        commitAndBegin();
        // The design is read from the in-progress design version of the first created
        // connectivity.
        PipeConfigurationVersion design = ConnectivityUtils.getInProgressDesignVersion(created.get(0));
        List<Pipe> designed = new java.util.ArrayList<Pipe>();
        // The children of the first transport item each carry a design segment pipe, collected in
        // order.
        for (PipeConfigurationItem item : PipeHelper.getAllTransportItems(design).get(0).getChildConfigItems()) {
            designed.add(item.getDesignSegmentPipe());
        }
        // The design should run over the A-end UNI first and then the Z-end UNI.
        assertEquals(List.of(store.connect(uniA), store.connect(uniZ)), designed);
    }
}
