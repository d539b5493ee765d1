/*
 * Runs inventory-manager jobs through the IPv4 address manager. One test shows that
 * flushTransaction writes a pending store to the database before any commit. The other drives the
 * pre/post assign and unassign hooks and tracks the free-host count of the subnet. The stored
 * helper queries the IPADDRESS table directly over JDBC rather than through the entity layer.
 * Because of that, it sees only rows that have been written, not objects that are merely pending.
 */
package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs that every inventory manager has, run through the IPv4 address manager, whose
 * assignment hooks check an address before it is assigned and keep its subnet's count of free
 * hosts as it is assigned and unassigned.
 */
class InventoryManagerJobsTest extends JobTestSupport {

    private final IPAddressManager<IPv4Address> manager = PersistenceHelper.makeIPv4AddressManager();

    /**
     * Returns true when at least one IPADDRESS row has the given id. The query selects a constant,
     * so only the presence of a row matters.
     */
    private static boolean stored(String id) throws Exception {
        Connection connection = Utils.getConnection(true, false);
        // The try-with-resources blocks close the statement and the result set when the method
        // returns.
        try (PreparedStatement query = connection.prepareStatement("SELECT 1 FROM IPADDRESS WHERE ID = ?")) {
            query.setString(1, id);
            try (ResultSet rows = query.executeQuery()) {
                return rows.next();
            }
        }
    }

    @Test
    void flushesThePendingChangesOfTheTransaction() throws Exception {
        IPv4Address address = IPAddressManagerJobsTest.store("INV flush", "192.0.2.201");
        // Before the flush, the new address exists only in the session, so the direct SQL query
        // finds no row.
        assertFalse(stored(address.getId()));
        manager.flushTransaction();
        assertTrue(stored(address.getId()));
    }

    @Test
    void checksAndCountsAddressesAsTheyAreAssignedAndUnassigned() throws Exception {
        IPSubnet network = IPAddressManagerJobsTest.createNetwork("INV hooks", "198.51.100.0");
        // Takes the first child subnet of the network. The free address is placed under it so that
        // assignment changes that subnet's count.
        IPSubnet subnet = PersistenceHelper.makeIPNetworkManager().getChildSubnets(network).iterator().next();
        IPv4Address free = IPAddressManagerJobsTest.store("INV hooks", "198.51.100.5");
        free.setParentBlock(subnet);
        IPv4Address blocked = IPAddressManagerJobsTest.store("INV hooks", "198.51.100.6");
        // The second address is marked UNAVAILABLE. preAssignResource must then report an error
        // for it instead of letting it be assigned.
        blocked.setAdminState(InventoryState.UNAVAILABLE);
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setId("INV hooks service");
        service.setName("INV hooks service");
        service.setSpecification(createSpecification(ServiceSpecification.class, "INV hooks service spec"));
        PersistenceHelper.makePersistenceManager().createEntity(service);
        // Records the count before assignment. With n free hosts, assigning must leave n - 1 and
        // unassigning must bring it back to n.
        BigInteger hosts = subnet.getAvailableHostCount();
        // The pre hook runs first and must raise no errors; only then does the post hook run and
        // take one host off the count.
        manager.preAssignResource(service, free);
        assertNoErrors();
        manager.postAssignResource(service, free);
        assertEquals(hosts.subtract(BigInteger.ONE), subnet.getAvailableHostCount());
        manager.preUnAssignResource(service, free);
        manager.postUnAssignResource(service, free);
        assertEquals(hosts, subnet.getAvailableHostCount());
        // An address of a deactivated parent is not assigned.
        manager.preAssignResource(service, blocked);
        // The refusal shows up as an error in the feedback provider, not as an exception.
        assertTrue(FeedbackProviderImpl.hasErrors());
    }
}
