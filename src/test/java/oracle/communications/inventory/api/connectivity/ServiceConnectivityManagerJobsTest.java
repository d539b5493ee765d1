package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.NetworkOrientedServiceType;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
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

    @SuppressWarnings("unchecked")
    private final ServiceConnectivityManager<ServiceConnectivity, ?, ServiceConnectivity> manager =
            (ServiceConnectivityManager<ServiceConnectivity, ?, ServiceConnectivity>) PersistenceHelper.makeConnectivityManager(ServiceConnectivity.class);

    private final ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();

    private static UnitOfMeasure mbps() throws Exception {
        return (UnitOfMeasure) PersistenceHelper.makeFinder().find(UnitOfMeasure.class, "o.id = :pId",
                new String[] {"pId"}, new Object[] {"Mbps"}).iterator().next();
    }

    /** A standalone Ethernet service connectivity between two new network locations, of a committed and a maximum rate. */
    private static ServiceConnectivity template(String name, String committed, String max) throws Exception {
        Technology ethernet = MultiplexedConnectivityManagerJobsTest.technology(name + " Ethernet");
        ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        function.setName(name + " EVC");
        function = PersistenceHelper.makePersistenceManager().createEntity(function);
        PipeSpecification spec = createSpecification(PipeSpecification.class, name + " spec");
        spec.setConnectivityClassification(ConnectivityClassificationType.SERVICE);
        MultiplexedConnectivityManagerJobsTest.createNetworkLocation(name + "A");
        MultiplexedConnectivityManagerJobsTest.createNetworkLocation(name + "Z");
        ServiceConnectivity connectivity = PersistenceHelper.makeEntity(ServiceConnectivity.class);
        connectivity.setSpecification(spec);
        connectivity.setTechnology(ethernet);
        connectivity.setConnectivityFunction(function);
        connectivity.setIdentifierFormat(ConnectivityIdentifierFormat.LOCATION_BASED);
        connectivity.setCommittedInformationRate(new BigDecimal(committed));
        connectivity.setCommittedInformationRateUoM(mbps());
        connectivity.setMaxInformationRate(new BigDecimal(max));
        connectivity.setMaxInformationRateUoM(mbps());
        return connectivity;
    }

    @Test
    void createsServiceConnectivitiesOfTheirRates() throws Exception {
        ServiceConnectivity template = template("SCJC", "10", "20");
        commitAndBegin();
        List<ServiceConnectivity> created = manager.createServiceConnectivity(template, "SCJCA", "SCJCZ", 2, true);
        assertNoErrors();
        assertEquals(2, created.size());
        for (ServiceConnectivity connectivity : created) {
            assertEquals(0, new BigDecimal("20").compareTo(connectivity.getMaxInformationRate()));
            assertEquals("SCJCA", connectivity.getANetworkLocationEntityCode());
        }
        // The maximum rate may not be below the committed rate.
        assertNull(manager.createServiceConnectivity(template("SCJV", "20", "10"), "SCJVA", "SCJVZ", 1, true));
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void fillsConnectivityCharacteristicsFromAServiceConfigurationByTheProjectsRules() throws Exception {
        ServiceConnectivity connectivity = template("SCJD", "10", "10");
        InventoryConfigurationSpec configSpec = configurations.makeInventoryConfigurationSpec();
        configSpec.setName("SCJD config");
        configSpec.setConfigType(ConfigurationType.CONFIG);
        configSpec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        configSpec = configurations.createInventoryConfigurationSpec(List.of(configSpec)).get(0);
        String connectivityClass = Connectivity.class.getName();
        String versionClass = ServiceConfigurationVersion.class.getName();
        registerRule("SCJD defaults", "public abstract interface " + connectivityClass + " " + ServiceConnectivityManager.class.getName()
                + ".setDefaultCharsForConnectivity(" + connectivityClass + ", " + versionClass + ")", connectivity.getSpecification(),
                "ruleParameters[0].setDescription('EVC of ' + ruleParameters[1].getName())\nruleParameters[0]");
        registerRule("SCJD values", "public abstract interface java.util.Map " + ServiceConnectivityManager.class.getName()
                + ".getServiceConnectivityCharValueMap(" + versionClass + ")", configSpec, "['customer': ruleParameters[0].getName()]");
        commitAndBegin();
        ServiceConfigurationVersion version = PersistenceHelper.makeEntity(ServiceConfigurationVersion.class);
        version.setName("ACME EVC 1");
        version.setConfigSpec((InventoryConfigurationSpec) configSpec.connect());
        connectivity.setSpecification((PipeSpecification) connectivity.getSpecification().connect());
        assertEquals("EVC of ACME EVC 1", manager.setDefaultCharsForConnectivity(connectivity, version).getDescription());
        assertEquals(Map.of("customer", "ACME EVC 1"), manager.getServiceConnectivityCharValueMap(version));
        // Without a rule of its specification a configuration gives no values.
        version.setConfigSpec(null);
        assertEquals(Map.of(), manager.getServiceConnectivityCharValueMap(version));
    }

    /** A configuration version of a new service of a specification of the network orientation. */
    private static ServiceConfigurationVersion configurationOf(String name, NetworkOrientedServiceType type) throws Exception {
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
        assertNull(manager.getServiceNetwork(standalone));
        ServiceNetwork network = PersistenceHelper.makeEntity(ServiceNetwork.class);
        manager.setServiceNetwork(network);
        assertEquals(network, manager.getServiceNetwork(standalone));
        manager.setServiceNetwork(null);
        // A member service must be assigned to a network service that has a configuration.
        ServiceConfigurationVersion member = configurationOf("SCJN member", NetworkOrientedServiceType.MEMBER);
        assertThrows(ValidationException.class, () -> manager.getServiceNetwork(member));
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }
}
