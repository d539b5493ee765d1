/*
 * Checks the logical device manager's completion steps after two devices are stored with
 * createLogicalDevice. A new unsaved device passes completeCreate, and the stored devices pass
 * completeUpdate and completeDelete without errors. Calling completeCreate on a device that is
 * already stored records an error that names its id.
 */
package oracle.communications.inventory.api.logicaldevice;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The checks that finish a pending create, update or delete of a logical device. */
class LogicalDeviceCompletionJobsTest extends JobTestSupport {

    private final LogicalDeviceManager manager = PersistenceHelper.makeLogicalDeviceManager();

    /**
     * Returns an unsaved device whose name equals its id. No other fields are set.
     */
    private LogicalDevice makeDevice(String id, LogicalDeviceSpecification spec) {
        LogicalDevice device = manager.makeLogicalDevice();
        device.setId(id);
        device.setName(id);
        device.setSpecification(spec);
        return device;
    }

    @Test
    void checksAPendingCreateUpdateAndDeleteOnCompletion() throws Exception {
        LogicalDeviceSpecification spec = createSpecification(LogicalDeviceSpecification.class, "LDC spec");
        List<LogicalDevice> stored = manager.createLogicalDevice(List.of(makeDevice("LDC-1", spec), makeDevice("LDC-2", spec)));
        assertNoErrors();
        commitAndBegin();
        LogicalDevice first = stored.get(0);
        manager.completeCreate(makeDevice("LDC-3", spec));
        // After the commit, the devices read earlier are passed through connect(), and the result
        // is cast back to LogicalDevice before each completion call.
        manager.completeUpdate((LogicalDevice) first.connect());
        manager.completeDelete((LogicalDevice) stored.get(1).connect());
        assertNoErrors();
        // A device whose id is stored already is not created again.
        manager.completeCreate((LogicalDevice) first.connect());
        // The check looks for the device id in the text of the errors rather than for a particular
        // message.
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("LDC-1"));
    }
}
