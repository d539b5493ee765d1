/*
 * Tests the TDM connectivity manager against a live persistence layer, using the facilities the
 * shared multiplexed-connectivity helper builds. One test checks that the manager's entity
 * specification is the pipe specification named TDMFacility and that new facilities carry it.
 * Another searches facilities by free channel capacity, and a third walks from a facility to its
 * channels and back.
 */
package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the TDM connectivity manager, each run as a caller runs it.
 */
class TDMConnectivityManagerJobsTest extends JobTestSupport {

    /**
     * The factory returns a general connectivity manager, so the cast relies on it giving the TDM
     * kind for TDMFacility.
     */
    private final TDMConnectivityManager manager = (TDMConnectivityManager) PersistenceHelper.makeConnectivityManager(TDMFacility.class);

    @Test
    void makesATDMFacilityOfTheTDMSpecification() throws Exception {
        // Creates the specification the manager is expected to report, so both equality checks
        // compare against this one instance.
        PipeSpecification spec = createSpecification(PipeSpecification.class, "TDMFacility");
        assertEquals(spec, manager.getEntitySpecification());
        assertEquals(spec, manager.makeTDMFacility(manager.getEntitySpecification()).getSpecification());
    }

    private List<TDMFacility> create(String name, int quantity) throws Exception {
        // Passes commitAndBegin as the callback, so the shared builder can commit at the points it
        // needs while keeping this test's transaction handling.
        return MultiplexedConnectivityManagerJobsTest.create(name, quantity, this::commitAndBegin);
    }

    @Test
    void findsTDMFacilitiesByTheirFreeChannels() throws Exception {
        // Makes two facilities; the checks below expect each to have three unassigned channels
        // whose rate code is the given name followed by DS1.
        List<TDMFacility> facilities = create("TDJF", 2);
        TDMConnectivitySearchCriteria criteria = manager.makeTDMConnectivitySearchCriteria();
        ChannelCapacityCriteria channels = manager.makeChannelCapacityCriteria();
        // The count is given as text and compared with EQUALS, so 3 matches facilities with
        // exactly three free channels of the rate code below.
        channels.setChannelCount(item("3", CriteriaOperator.EQUALS, criteria));
        channels.setRateCode(item("TDJF DS1", CriteriaOperator.EQUALS, criteria));
        channels.setChannelAssignmentState(AssignmentState.UNASSIGNED);
        criteria.setChannelCapacityCriteria(channels);
        // Compared as sets, so the order of the results and any repeats do not affect the check.
        assertEquals(Set.copyOf(facilities), Set.copyOf(manager.findTDMConnectivities(criteria)));
        // Reuses the same criteria and swaps only the count item; no facility has four free
        // channels, so the search comes back empty rather than null.
        channels.setChannelCount(item("4", CriteriaOperator.EQUALS, criteria));
        assertTrue(manager.findTDMConnectivities(criteria).isEmpty());
        // A channel count that is no number is refused.
        channels.setChannelCount(item("three", CriteriaOperator.EQUALS, criteria));
        // Unlike an empty match, the refused count yields null instead of a collection.
        assertNull(manager.findTDMConnectivities(criteria));
        // Resets the feedback provider after the refused search, so what that search recorded does
        // not carry over.
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    /**
     * The criteria only supplies the item factory; the caller still attaches the item to the field
     * it belongs to.
     */
    private static CriteriaItem item(String value, CriteriaOperator operator, TDMConnectivitySearchCriteria criteria) {
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(value);
        item.setOperator(operator);
        return item;
    }

    @Test
    void navigatesBetweenATDMFacilityAndItsChannels() throws Exception {
        TDMFacility facility = create("TDJN", 1).get(0);
        Collection<TDMChannel> channels = manager.getTDMChannels(facility);
        // Three channels, the same count the capacity search above matches on.
        assertEquals(3, channels.size());
        for (TDMChannel channel : channels) {
            assertEquals(facility, manager.getTDMFacility(channel));
        }
    }
}
