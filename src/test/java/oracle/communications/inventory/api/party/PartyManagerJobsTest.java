/*
 * Tests the party manager's jobs against stored data: creating, searching, updating and deleting
 * parties, and finding the parties involved with another entity. Each test makes its own parties
 * through createParty and reads them back through findById, so every test works on distinct ids.
 * commitAndBegin from JobTestSupport ends one transaction and opens the next, so later reads see
 * what was stored. Errors the manager reports are checked through assertNoErrors or
 * FeedbackProviderImpl.hasErrors rather than through exceptions.
 */
package oracle.communications.inventory.api.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyCustomObjectRel;
import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the party manager, run as a caller runs them.
 */
class PartyManagerJobsTest extends JobTestSupport {

    /**
     * JUnit Jupiter builds a new instance for each test by default, so each test gets its own
     * manager from PersistenceHelper.
     */
    private final PartyManager manager = PersistenceHelper.makePartyManager();

    /**
     * Makes a party spec named after the id, so each party has its own spec. The party goes
     * through createParties in a one-element list, and no errors may be reported. The stored
     * entity is returned from the created list, not the argument. Nothing is committed here;
     * callers commit when they need to.
     */
    private Party createParty(String id) throws Exception {
        PartySpecification spec = createSpecification(PartySpecification.class, "PartySpec-" + id);
        Party party = manager.makeParty();
        party.setId(id);
        party.setName("Party " + id);
        party.setSpecification(spec);
        List<Party> created = manager.createParties(Arrays.asList(party));
        assertNoErrors();
        return created.get(0);
    }

    /**
     * Searches with one EQUALS criterion on the id and returns the manager's list as it is.
     * deletesParties expects an empty list when nothing matches, so callers that take get(0)
     * assume the party exists.
     */
    private List<Party> findById(String id) throws Exception {
        PartySearchCriteria criteria = manager.makePartySearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(id);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setId(item);
        return manager.findParty(criteria);
    }

    @Test
    void createsParties() throws Exception {
        createParty("PTY-C1");
        // Ends the creating transaction so the search that follows checks the stored row.
        commitAndBegin();
        assertEquals("Party PTY-C1", findById("PTY-C1").get(0).getName());
    }

    @Test
    void findsPartiesByName() throws Exception {
        // No commit comes between create and search, so the test expects findParty to see a party
        // created in the same open transaction.
        createParty("PTY-F1");
        PartySearchCriteria criteria = manager.makePartySearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue("Party PTY-F1");
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        List<Party> found = manager.findParty(criteria);
        assertEquals(1, found.size());
        assertEquals("PTY-F1", found.get(0).getId());
    }

    @Test
    void updatesParties() throws Exception {
        createParty("PTY-U1");
        commitAndBegin();
        Party party = findById("PTY-U1").get(0);
        party.setName("Renamed party");
        manager.updateParties(Arrays.asList(party));
        assertNoErrors();
        commitAndBegin();
        assertEquals("Renamed party", findById("PTY-U1").get(0).getName());
    }

    @Test
    void storesNoUpdateThatFailsValidation() throws Exception {
        Party party = createParty("PTY-U2");
        commitAndBegin();
        // A blank name set on the party held from before the commit. The update is expected to
        // fail validation by reporting an error through FeedbackProviderImpl, not by throwing.
        party.setName(" ");
        manager.updateParties(Arrays.asList(party));
        assertTrue(FeedbackProviderImpl.hasErrors());
        commitAndBegin();
        // After the next commit the stored name is still the one from createParty, so the failed
        // update wrote nothing.
        assertEquals("Party PTY-U2", findById("PTY-U2").get(0).getName());
    }

    @Test
    void deletesParties() throws Exception {
        createParty("PTY-D1");
        // A second party that is not deleted, to show that deleteParty removes only the parties in
        // the list it is given.
        createParty("PTY-D2");
        commitAndBegin();
        manager.deleteParty(findById("PTY-D1"));
        assertNoErrors();
        commitAndBegin();
        assertTrue(findById("PTY-D1").isEmpty());
        assertEquals(1, findById("PTY-D2").size());
    }

    @Test
    void findsPartyInvolvementsOfAnEntity() throws Exception {
        Party party = createParty("PTY-I1");
        // Builds a custom object with its own spec and links it to the party through a
        // PartyCustomObjectRel. The link is created directly through the persistence manager
        // rather than through the party manager.
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId("PTY-I1-CO");
        object.setName("Involved object");
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "PartyInvolvedSpec"));
        object = PersistenceHelper.makeCustomObjectManager().createCustomObjects(Arrays.asList(object)).get(0);
        PartyCustomObjectRel rel = PersistenceHelper.makeEntity(PartyCustomObjectRel.class);
        rel.setParty(party);
        rel.setCustomObject(object);
        PersistenceHelper.makePersistenceManager().createEntity(rel);
        commitAndBegin();
        PartyInvolvementSearchCriteria criteria = manager.makePartyInvolvementSearchCriteria();
        // The criteria are keyed by the involved custom object, not the party. The single result
        // is cast back to PartyCustomObjectRel to reach the party on the other side.
        criteria.setPartyEnabledEntity(object);
        List<Involvement> found = manager.findPartyInvolvements(criteria);
        assertNoErrors();
        assertEquals(1, found.size());
        assertEquals("PTY-I1", ((PartyCustomObjectRel) found.get(0)).getParty().getId());
    }
}
