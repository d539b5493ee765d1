package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.impl.ConfigurationInputManagerImpl;
import oracle.communications.inventory.api.entity.ConfigurationInput;
import org.junit.jupiter.api.Test;

/**
 * The jobs of ConfigurationInputManager, run as a caller runs them. PersistenceHelper has no
 * factory method for this manager, so the test makes the implementation itself.
 */
class ConfigurationInputManagerJobsTest extends JobTestSupport {

    private final ConfigurationInputManager manager = new ConfigurationInputManagerImpl();

    private ConfigurationInput create() throws Exception {
        ConfigurationInput input = manager.makeConfigurationInput();
        ConfigurationInput[] created = manager.createConfigurationInput(input);
        assertNoErrors();
        assertEquals(1, created.length);
        return created[0];
    }

    @Test
    void createsConfigurationInputs() throws Exception {
        assertTrue(create().isPersistent());
    }

    @Test
    void updatesConfigurationInputs() throws Exception {
        ConfigurationInput input = create();
        ConfigurationInput[] updated = manager.updateConfigurationInput(input);
        assertNoErrors();
        assertTrue(updated[0].isPersistent());
    }

    @Test
    void deletesConfigurationInputs() throws Exception {
        ConfigurationInput input = create();
        manager.deleteConfigurationInput(input);
        assertNoErrors();
        assertFalse(input.isPersistent());
    }
}
