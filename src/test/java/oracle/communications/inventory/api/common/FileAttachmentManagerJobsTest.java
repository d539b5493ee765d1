/*
 * Creates, finds, updates and deletes files attached to custom objects through the manager
 * registered for CustomObjectFileAttachment. createObject persists a custom object with its own
 * new specification. attach builds an attachment whose id is the object id, "/" and the file name,
 * stores its text as UTF-8 bytes, creates it and commits. find searches by owning object and
 * optional MIME type. Each test commits after its change and reads the result back through find or
 * a name search.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectFileAttachment;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of FileAttachmentManager, run as a caller runs them: files attached to custom objects. */
class FileAttachmentManagerJobsTest extends JobTestSupport {

    /** PersistenceHelper has no makeFileAttachmentManager(): the manager registered for file attachments. */
    private final FileAttachmentManager manager = manager();

    /**
     * Instantiates the registered manager class through its no-argument constructor and rethrows
     * reflective failures unchecked, because the field initializer cannot throw checked
     * exceptions.
     */
    private static FileAttachmentManager manager() {
        try {
            return (FileAttachmentManager) PersistenceHelper.getManagerType(CustomObjectFileAttachment.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private CustomObject createObject(String id) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        // The specification name includes the object id, so each object gets a distinct
        // specification.
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "FAJ-spec-" + id));
        // The returned list is ignored; the local object is returned and later serves as the
        // attachment's owner and search key.
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    private CustomObjectFileAttachment attach(CustomObject object, String name, String mimeType, String text) throws Exception {
        CustomObjectFileAttachment file = manager.makeFileAttachment(CustomObjectFileAttachment.class);
        // For example, object "FAJ-F1" and name "a.txt" give id "FAJ-F1/a.txt", which a later test
        // checks.
        file.setId(object.getId() + "/" + name);
        file.setName(name);
        file.setMimeType(mimeType);
        // Content is stored as UTF-8 bytes, and the tests compare bytes encoded the same way.
        file.setContent(text.getBytes(StandardCharsets.UTF_8));
        file.setEntity(object);
        List<CustomObjectFileAttachment> created = manager.createFileAttachment(Arrays.asList(file));
        assertNoErrors();
        // Commits so later searches run after the attachment is stored.
        commitAndBegin();
        return created.get(0);
    }

    private List<CustomObjectFileAttachment> find(CustomObject object, String mimeType) throws Exception {
        FileAttachmentSearchCriteria criteria = manager.makeFileAttachmentSearchCriteria();
        criteria.setEntity(object);
        // Tests pass null to search by owner alone; attachesAFileToAnObject gets its single file
        // back with a null type.
        criteria.setMIMEType(mimeType);
        List<CustomObjectFileAttachment> found = manager.findFileAttachment(criteria);
        assertNoErrors();
        return found;
    }

    @Test
    void attachesAFileToAnObject() throws Exception {
        CustomObject object = createObject("FAJ-C1");
        attach(object, "plan.txt", "text/plain", "floor plan");
        List<CustomObjectFileAttachment> found = find(object, null);
        assertEquals(1, found.size());
        assertArrayEquals("floor plan".getBytes(StandardCharsets.UTF_8), found.get(0).getContent());
        assertEquals(object, found.get(0).getEntity());
    }

    @Test
    void findsTheFilesOfOneObjectByTypeAndName() throws Exception {
        CustomObject object = createObject("FAJ-F1");
        attach(object, "a.txt", "text/plain", "a");
        attach(object, "b.csv", "text/csv", "b");
        // The same file name on a second object tests that both searches stay limited to the given
        // object.
        attach(createObject("FAJ-F2"), "a.txt", "text/plain", "other");
        // Only one of the object's files is text/csv, so the first result must be b.csv.
        assertEquals("b.csv", find(object, "text/csv").get(0).getName());
        FileAttachmentSearchCriteria byName = manager.makeFileAttachmentSearchCriteria();
        byName.setEntity(object);
        CriteriaItem name = byName.makeCriteriaItem();
        name.setValue("a.txt");
        name.setOperator(CriteriaOperator.EQUALS);
        byName.setName(name);
        List<CustomObjectFileAttachment> found = manager.findFileAttachment(byName);
        assertEquals(1, found.size());
        // The id shows the match is the first object's a.txt, not the other object's file with the
        // same name.
        assertEquals("FAJ-F1/a.txt", found.get(0).getId());
    }

    @Test
    void updatesAFile() throws Exception {
        CustomObject object = createObject("FAJ-U1");
        // The attachment returned by attach is changed in place and passed to update.
        CustomObjectFileAttachment file = attach(object, "notes.txt", "text/plain", "v1");
        file.setDescription("second version");
        file.setContent("v2".getBytes(StandardCharsets.UTF_8));
        manager.updateFileAttachment(Arrays.asList(file));
        assertNoErrors();
        commitAndBegin();
        CustomObjectFileAttachment found = find(object, null).get(0);
        assertEquals("second version", found.getDescription());
        assertArrayEquals("v2".getBytes(StandardCharsets.UTF_8), found.getContent());
    }

    @Test
    void deletesAFile() throws Exception {
        CustomObject object = createObject("FAJ-D1");
        CustomObjectFileAttachment file = attach(object, "old.txt", "text/plain", "old");
        manager.deleteFileAttachment(Arrays.asList(file));
        assertNoErrors();
        commitAndBegin();
        // After the delete and commit, the object has no attachments left.
        assertTrue(find(object, null).isEmpty());
    }
}
