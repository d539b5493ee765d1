/*
 * Exercises the role manager against real persistence, with roles on custom objects. Most tests
 * start from createObjectWithRole, which makes a role specification, a custom object and one role
 * that ties them, then commit and read the object's roles back through rolesOf, a search by
 * role-enabled entity. Create, batch refusal, search by specification, update and delete are each
 * checked after a further commit, so they read stored state; the last test checks the
 * specification lookups.
 */
package oracle.communications.inventory.api.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the role manager, run as a caller runs them, with roles on custom objects.
 */
class RoleManagerJobsTest extends JobTestSupport {

    /**
     * Makes role specifications, roles and search criteria, and runs the role jobs under test.
     */
    private final RoleManager manager = PersistenceHelper.makeRoleManager();

    private InvRoleSpecification createRoleSpec(String name) throws Exception {
        InvRoleSpecification spec = manager.makeRoleSpecification();
        spec.setName(name);
        // Marked as a custom object role; the lookup test expects such a spec among the role specs
        // for CustomObject.
        spec.setIsCustomObjectRole(true);
        spec.setInstanceType("instanceType.oracle.communications.platform.entity.impl.InventoryRoleDAO");
        // A start date a minute back makes the specification valid at once.
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        PersistenceHelper.makeSpecManager().createSpecification(spec);
        assertNoErrors();
        return spec;
    }

    private CustomObject createCustomObject(String id) throws Exception {
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId(id);
        object.setName("Object " + id);
        // Each object gets its own specification, named from its id.
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "RoleObjectSpec-" + id));
        return PersistenceHelper.makeCustomObjectManager().createCustomObjects(Arrays.asList(object)).get(0);
    }

    private List<InventoryRole> rolesOf(CustomObject object) throws Exception {
        InventoryRoleSearchCriteria criteria = manager.makeInventoryRoleSearchCriteria();
        // Searches for the roles whose role-enabled entity is the given object.
        criteria.setRoleEnabled(object);
        return manager.findInventoryRoles(criteria);
    }

    private CustomObject createObjectWithRole(String id, String roleName) throws Exception {
        InvRoleSpecification spec = createRoleSpec(roleName);
        CustomObject object = createCustomObject(id);
        // The role is made for the object and created through the form that takes the object with
        // the list of roles.
        InventoryRole role = manager.makeInventoryRole(object);
        role.setSpecification(spec);
        manager.createInventoryRole(object, Arrays.asList(role));
        assertNoErrors();
        return object;
    }

    @Test
    void createsARoleOnAnEntity() throws Exception {
        CustomObject object = createObjectWithRole("ROLE-C1", "RoleJobCreate");
        commitAndBegin();
        List<InventoryRole> roles = rolesOf(object);
        assertEquals(1, roles.size());
        assertEquals("RoleJobCreate", roles.get(0).getSpecification().getName());
    }

    @Test
    void createsNoRoleThatABatchRejects() throws Exception {
        CustomObject object = createObjectWithRole("ROLE-B1", "RoleJobBatch");
        commitAndBegin();
        // A second role with the same specification on the same object, sent through the batch
        // form that takes only the list.
        InventoryRole again = manager.makeInventoryRole(object);
        again.setSpecification(rolesOf(object).get(0).getSpecification());
        again.setRoleEnabled(object);
        // The batch rejects it: the returned list is empty and errors stay in the feedback.
        assertTrue(manager.createInventoryRole(Arrays.asList(again)).isEmpty());
        assertTrue(FeedbackProviderImpl.hasErrors());
        commitAndBegin();
        // After the commit the object still has exactly its first role.
        assertEquals(1, rolesOf(object).size());
    }

    @Test
    void findsRolesBySpecification() throws Exception {
        CustomObject object = createObjectWithRole("ROLE-F1", "RoleJobFind");
        commitAndBegin();
        InventoryRoleSearchCriteria criteria = manager.makeInventoryRoleSearchCriteria();
        // Search by specification instead of by entity; the spec name belongs to this test only,
        // so one role is found.
        criteria.setRoleSpecification(rolesOf(object).get(0).getSpecification());
        List<InventoryRole> roles = manager.findInventoryRoles(criteria);
        assertEquals(1, roles.size());
        assertEquals("ROLE-F1", roles.get(0).getRoleEnabled().getId());
    }

    @Test
    void updatesRoles() throws Exception {
        CustomObject object = createObjectWithRole("ROLE-U1", "RoleJobUpdate");
        commitAndBegin();
        InvRoleSpecification other = createRoleSpec("RoleJobUpdateOther");
        InventoryRole role = rolesOf(object).get(0);
        // The role moves to the second specification, and after the commit the stored name is the
        // new one.
        role.setSpecification(other);
        manager.updateInventoryRole(Arrays.asList(role));
        assertNoErrors();
        commitAndBegin();
        assertEquals("RoleJobUpdateOther", rolesOf(object).get(0).getSpecification().getName());
    }

    @Test
    void deletesRoles() throws Exception {
        CustomObject object = createObjectWithRole("ROLE-D1", "RoleJobDelete");
        commitAndBegin();
        // Deletes every role the search found, the object's only role.
        manager.deleteInventoryRoles(rolesOf(object));
        assertNoErrors();
        commitAndBegin();
        assertTrue(rolesOf(object).isEmpty());
    }

    @Test
    void looksUpRoleSpecificationsForAnEntityType() throws Exception {
        createRoleSpec("RoleJobLookup");
        commitAndBegin();
        // anyMatch is used because specifications from other tests may also be listed.
        assertTrue(manager.getAllRoleSpecs().stream().anyMatch(s -> s.getName().equals("RoleJobLookup")));
        assertTrue(manager.getRoleSpecsForRoleEnabled(CustomObject.class).stream()
                .anyMatch(s -> s.getName().equals("RoleJobLookup")));
    }
}
