/*
 * Checks that every create, update and delete of a network address domain calls the listener that
 * the type registry maps to the domain's address type, and that a flow identifier domain still
 * holding a flow identifier survives a delete request. The first test puts RecordingListener into
 * the registry's map for IP addresses and restores the previous entry in a finally block. It then
 * drives create, update and delete through the manager and compares the hook log, in order. The
 * second test gives a new domain one flow identifier, asks for deletion, expects an error in the
 * feedback and finds the domain still stored. Both tests get their domain from create, which has
 * committed it.
 */
package oracle.communications.inventory.api.networkaddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.networkaddress.impl.NetworkAddressDomainEventAdapter;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The hooks around network address domain changes: the listener that the type registry names for
 * the domain's address type is called before and after each create, update and delete.
 */
class NetworkAddressDomainEventAdapterJobsTest extends JobTestSupport {

    /** A customisation of the adapter, as a project registers one: it notes each hook it gets. */
    public static class RecordingListener extends NetworkAddressDomainEventAdapter {
        /**
         * Static because the registry holds only the class name, so the test never holds the
         * instance whose hooks are called; a static list is how it reads the log. Entries remain
         * between tests, so the test clears the list before use.
         */
        static final List<String> calls = new ArrayList<String>();

        /**
         * Each hook records its kind and the domain's name at the moment of the call, so the log
         * also shows whether the rename was already applied when the update and delete hooks ran.
         */
        public void preCreateNetworkAddressDomain(NetworkAddressDomain domain) {
            calls.add("preCreate " + domain.getName());
        }

        public void postCreateNetworkAddressDomain(NetworkAddressDomain domain) {
            calls.add("postCreate " + domain.getName());
        }

        public void preUpdateNetworkAddressDomain(NetworkAddressDomain domain) {
            calls.add("preUpdate " + domain.getName());
        }

        public void postUpdateNetworkAddressDomain(NetworkAddressDomain domain) {
            calls.add("postUpdate " + domain.getName());
        }

        public void preDeleteNetworkAddressDomain(NetworkAddressDomain domain) {
            calls.add("preDelete " + domain.getName());
        }

        public void postDeleteNetworkAddressDomain(NetworkAddressDomain domain) {
            calls.add("postDelete " + domain.getName());
        }
    }

    private final NetworkAddressDomainManager manager = manager();

    private static NetworkAddressDomainManager manager() {
        try {
            // Instantiates the manager type that PersistenceHelper registers for
            // NetworkAddressDomain, through its no-argument constructor.
            return (NetworkAddressDomainManager) PersistenceHelper.getManagerType(NetworkAddressDomain.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Runs from a field initializer, so a reflective failure stops construction of the
            // test instance and every test in the class fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a new specification named after the domain with the given address type, creates the
     * domain through the manager as a one-element list and takes the first element returned.
     */
    private NetworkAddressDomain create(String name, NetworkAddressType type) throws Exception {
        NetworkAddressDomainSpec spec = createSpecification(NetworkAddressDomainSpec.class, name + " spec");
        spec.setNetworkAddressType(type);
        NetworkAddressDomain domain = manager.makeNetworkAddressDomain();
        domain.setName(name);
        domain.setSpecification(spec);
        NetworkAddressDomain created = manager.createNetworkAddressDomains(Collections.singletonList(domain)).iterator().next();
        // The commit makes the domain stored before the caller continues, so the caller's later
        // steps run in a fresh transaction.
        assertNoErrors();
        commitAndBegin();
        return created;
    }

    @Test
    void theListenerRegisteredForTheAddressTypeGetsEachHook() throws Exception {
        // Map from an address type's string form to the name of the listener class used for
        // domains of that type.
        Map<String, String> listeners = PersistenceHelper.getTypeRegistry().getNetworkAddressDomainEventListenerMap();
        // put returns the entry it replaces, which the finally block writes back so later tests
        // see the earlier mapping.
        String registered = listeners.put(NetworkAddressType.IP_ADDRESS.toString(), RecordingListener.class.getName());
        try {
            RecordingListener.calls.clear();
            NetworkAddressDomain domain = create("NADE hooks", NetworkAddressType.IP_ADDRESS);
            // Renaming before the update means the update and delete hooks receive the new name,
            // which the expected log checks.
            domain.setName("NADE hooks renamed");
            Collection<NetworkAddressDomain> updated = manager.updateNetworkAddressDomains(Collections.singletonList(domain));
            // The update is committed before the delete, so the two operations run in separate
            // transactions.
            commitAndBegin();
            manager.deleteNetworkAddressDomains(updated);
            assertNoErrors();
            // For each operation, pre comes before post, and the operations run as create, update,
            // delete; the create entries still carry the first name.
            assertEquals(List.of("preCreate NADE hooks", "postCreate NADE hooks", "preUpdate NADE hooks renamed",
                    "postUpdate NADE hooks renamed", "preDelete NADE hooks renamed", "postDelete NADE hooks renamed"),
                    RecordingListener.calls);
        } finally {
            listeners.put(NetworkAddressType.IP_ADDRESS.toString(), registered);
        }
    }

    @Test
    void aFlowIdentifierDomainInUseIsNotDeleted() throws Exception {
        // FLOW_IDENTIFIER is the address type whose domains hold flow identifiers, which this test
        // needs for the in-use case.
        NetworkAddressDomain domain = create("NADE in use", NetworkAddressType.FLOW_IDENTIFIER);
        FlowIdentifierManager flowIdentifiers = PersistenceHelper.makeFlowIdentifierManager();
        FlowIdentifierSpecification spec = createSpecification(FlowIdentifierSpecification.class, "NADE in use fi spec");
        // The specification allows identifiers 1 to 4094; the range 10 to 10 lies inside it and so
        // yields exactly one identifier, as the size check expects.
        spec.setMinIdentifierValue(1);
        spec.setMaxIdentifierValue(4094);
        FlowIdentifier template = flowIdentifiers.makeFlowIdentifier();
        template.setSpecification(spec);
        // Setting the domain on the template makes the created identifier belong to this domain,
        // which is what keeps it in use.
        template.setDomain(domain);
        FlowIdentifierRange range = new FlowIdentifierRange();
        range.setRangeFrom(10);
        range.setRangeTo(10);
        assertEquals(1, flowIdentifiers.createFlowIdentifier(template, range, null).size());
        assertNoErrors();
        commitAndBegin();
        // The test expects no exception here; the refusal shows up only as an error in the
        // feedback provider.
        manager.deleteNetworkAddressDomains(Collections.singletonList(domain));
        assertTrue(FeedbackProviderImpl.hasErrors());
        // Clears the expected error so it does not remain for checks that run later.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // The search by exact name runs in the same transaction as the refused delete; exactly one
        // match means the domain is still stored.
        NetworkAddressDomainSearchCriteria criteria = manager.makeNetworkAddressDomainSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("NADE in use");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        assertEquals(1, manager.findNetworkAddressDomains(criteria).size());
    }
}
