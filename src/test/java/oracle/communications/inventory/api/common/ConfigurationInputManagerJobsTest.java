/*
 * Checks that a configuration input can be created for a service configuration version, moved to
 * another version, and deleted, all through the manager. createConfiguration builds a service
 * specification tied to a CONFIG configuration spec, commits, then creates a service and its first
 * configuration version. create attaches a new input to a version, persists it and commits. Each
 * test then calls commitAndBegin and reads the version's design input oid through the service
 * configuration manager, so each check runs in a new transaction after the change.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.ConfigurationInput;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of ConfigurationInputManager, run as a caller runs them: the design inputs captured for
 * service configuration versions. The manager is the one registered for configuration inputs.
 */
class ConfigurationInputManagerJobsTest extends JobTestSupport {

    /**
     * Built once per test instance by the reflective lookup below, so every test works through the
     * manager class registered for ConfigurationInput.
     */
    private final ConfigurationInputManager manager = manager();
    private final ServiceConfigurationManager configurations = PersistenceHelper.makeServiceConfigurationManager();

    /**
     * Looks up the manager class registered for ConfigurationInput and instantiates it through its
     * no-argument constructor. Any reflective failure, such as a missing constructor or an
     * abstract class, is rethrown unchecked because a field initializer cannot throw checked
     * exceptions.
     */
    private static ConfigurationInputManager manager() {
        try {
            return (ConfigurationInputManager) PersistenceHelper.getManagerType(ConfigurationInput.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new service with a first configuration version. */
    private ServiceConfigurationVersion createConfiguration(String name) throws Exception {
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        ServiceSpecification spec = createSpecification(ServiceSpecification.class, name + " spec");
        // Takes the first instance type key, so get(0) throws if none is registered for service
        // specifications.
        spec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec configSpec = configurationManager.makeInventoryConfigurationSpec();
        configSpec.setName(name + " config");
        configSpec.setConfigType(ConfigurationType.CONFIG);
        // Backdated by 60000 ms, one minute, so the config spec's validity has already begun when
        // the version is created a moment later.
        configSpec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        // The create call returns the persisted specs, and the first one replaces the local,
        // unsaved object.
        configSpec = configurationManager.createInventoryConfigurationSpec(Arrays.asList(configSpec)).get(0);
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(spec);
        rel.setChild(configSpec);
        specManager.createSpecificationRel(rel);
        // Commits the specification and its relation before the specification is read back by
        // name.
        commitAndBegin();
        // Re-reading the spec after the commit is what lets getConfigSpecTypeConfig at the version
        // step see the config spec related above.
        spec = specManager.findSpecification(ServiceSpecification.class, name + " spec");
        ServiceManager services = PersistenceHelper.makeServiceManager();
        Service service = services.makeService(Service.class);
        service.setId(name);
        service.setName(name);
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        service = services.createService(Arrays.asList(service)).get(0);
        // Sets the configuration context to this service before a version is made for it.
        configurations.setConfigurationContext(service);
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) configurations.makeConfigurationVersion(service);
        version.setEffDate(new Date());
        // Uses the first CONFIG-type config spec of the service spec, the one related just above.
        version = (ServiceConfigurationVersion) configurations.createConfigurationVersion(service, version, spec.getConfigSpecTypeConfig().get(0));
        assertNoErrors();
        return version;
    }

    private ConfigurationInput create(ServiceConfigurationVersion configuration) throws Exception {
        ConfigurationInput input = manager.makeConfigurationInput();
        input.setConfiguration(configuration);
        // The second argument is null; exactly one input must come back for this single input.
        ConfigurationInput[] created = manager.createConfigurationInput(input, null);
        assertNoErrors();
        assertEquals(1, created.length);
        commitAndBegin();
        return created[0];
    }

    @Test
    void createsConfigurationInputs() throws Exception {
        ServiceConfigurationVersion configuration = createConfiguration("CFI create");
        ConfigurationInput input = create(configuration);
        // The version's design input is the new input's oid.
        assertEquals(input.getOid(), configurations.getDesigninput(configuration));
    }

    @Test
    void updatesConfigurationInputs() throws Exception {
        ServiceConfigurationVersion first = createConfiguration("CFI update 1");
        ServiceConfigurationVersion second = createConfiguration("CFI update 2");
        // create has committed, so the input and the second version are connected again before the
        // input is moved.
        ConfigurationInput input = (ConfigurationInput) create(first).connect();
        input.setConfiguration((ServiceConfigurationVersion) second.connect());
        manager.updateConfigurationInput(input);
        assertNoErrors();
        commitAndBegin();
        // After the move, the first version no longer reports a design input and the second
        // reports this one.
        assertNull(configurations.getDesigninput(first));
        assertEquals(input.getOid(), configurations.getDesigninput(second));
    }

    @Test
    void deletesConfigurationInputs() throws Exception {
        ServiceConfigurationVersion configuration = createConfiguration("CFI delete");
        // The input created and committed by create is connected again before it is deleted.
        manager.deleteConfigurationInput((ConfigurationInput) create(configuration).connect());
        assertNoErrors();
        commitAndBegin();
        assertNull(configurations.getDesigninput(configuration));
    }
}
