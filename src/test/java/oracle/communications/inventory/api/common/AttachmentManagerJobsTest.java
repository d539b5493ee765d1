package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of AttachmentManager, run as a caller runs them: custom objects involved with each other. */
class AttachmentManagerJobsTest extends JobTestSupport {

    private final AttachmentManager manager = PersistenceHelper.makeAttachmentManager();

    private CustomObject createObject(String id) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "AMJ-spec-" + id));
        object.setAdminState(InventoryState.INSTALLED);
        object.setObjectState(ObjectState.ACTIVE);
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    @Test
    void createsACustomInvolvementOfTwoResources() throws Exception {
        CustomInvolvementSpecification spec = createSpecification(CustomInvolvementSpecification.class, "AMJ feeds");
        assertTrue(manager.getAllCustomInvolvementSpecifications().contains(spec));
        CustomInvolvement involvement = manager.makeCustomInvolvement();
        involvement.setFromEntity(createObject("AMJ-C1"));
        involvement.setToEntity(createObject("AMJ-C2"));
        ((Attachment) involvement).setCustomInvolvementSpecification(spec);
        List<CustomInvolvement> created = manager.createCustomInvolvement(Arrays.asList(involvement));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, created.size());
        assertEquals("AMJ-C2", ((CustomObject) created.get(0).getToEntity()).getId());
    }
}
