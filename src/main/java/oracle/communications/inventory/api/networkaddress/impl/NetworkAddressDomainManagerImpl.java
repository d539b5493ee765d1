package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainManager;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This is a facade. Every call builds a new retriever, creator, updater or deleter and delegates
 * the work to it.
 */
public class NetworkAddressDomainManagerImpl extends BaseInvManager implements NetworkAddressDomainManager {
    /*
     *	Private Attributes
     */

    private static Log log = LogFactory.getLog(NetworkAddressDomainManager.class);
    /**
     * The debug flag is read once, when the instance is built. Later changes to the log level are
     * not seen by this instance.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    public NetworkAddressDomainManagerImpl() {
        super();
    }

    /**
     * Calls the NetworkAddressDomainRetriever to retrieve the NetworkAddressDomains that match the input criteria.
     *
     * @param searchCriteria The {@link NetworkAddressDomainSearchCriteria} used to search for NetworkAddressDomains.
     * @return The Collection of NetworkAddressDomains that match the search criteria.
     */
    public Collection<NetworkAddressDomain> findNetworkAddressDomains(NetworkAddressDomainSearchCriteria searchCriteria) throws ValidationException {
        if (debugEnabled)
            log.debug("", new Object[]{"IN Network Address Domain Manager findNetworkAddressDomains"});
        // The retriever runs its own RequestPolicyHelper.checkPolicy in a finally block, so this
        // method does not call it again.
        NetworkAddressDomainRetriever retriever = new NetworkAddressDomainRetriever();

        if (debugEnabled)
            log.debug("", new Object[]{"Calling retriever.findNetworkAddressDomains(searchCriteria)"});
        return retriever.findNetworkAddressDomains(searchCriteria);
    }

    /**
     * Calls creator to perform the creates of the specified network address domains list.  @see
     * {@link NetworkAddressDomainCreator} for details of the processing.
     *
     * @param domains The Collection of NetworkAddressDomains to create.
     * @return The Collection of newly created NetworkAddressDomains.
     */
    public Collection<NetworkAddressDomain> createNetworkAddressDomains(Collection<NetworkAddressDomain> domains) throws ValidationException {
        if (debugEnabled)
            log.debug("", new Object[]{"IN Network Address Domain Manager createNetworkAddressDomains"});

        try {
            NetworkAddressDomainCreator creator = new NetworkAddressDomainCreator();

            if (debugEnabled)
                log.debug("", new Object[]{"Calling creator.createNetworkAddressDomains(domains)"});
            return creator.createNetworkAddressDomains(domains);
        } finally {
            // The policy check runs in finally, after a successful create and after a failed one.
            // If checkPolicy itself throws, that exception replaces the one from the creator.
            RequestPolicyHelper.checkPolicy();
        }
    }


    /**
     * Updates the specified NetworkAddressDomains. See {@link NetworkAddressDomainUpdater} for details of the processing.
     *
     * @return The updated NetworkAddressDomains
     * @throws ValidationException
     */
    @Override
    public Collection<NetworkAddressDomain> updateNetworkAddressDomains(Collection<NetworkAddressDomain> domains) throws ValidationException {
        if (debugEnabled)
            log.debug("", new Object[]{"IN Network Address Domain Manager updateNetworkAddressDomains"});

        try {
            NetworkAddressDomainUpdater updater = new NetworkAddressDomainUpdater();

            if (debugEnabled)
                log.debug("", new Object[]{"Calling updater.updateNetworkAddressDomains(domains)"});
            return updater.updateNetworkAddressDomains(domains);
        } finally {
            // Same pattern as create: the policy check always follows the update attempt.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Calls NetworkAddressDomainDeleter to perform the deletes to the specified NetworkAddressDomains.
     * See {@link NetworkAddressDomainDeleter} for details of the processing.
     *
     * @throws ValidationException exception thrown while deleting the network address domains list
     */
    public void deleteNetworkAddressDomains(Collection<NetworkAddressDomain> domains) throws ValidationException {
        if (debugEnabled)
            log.debug("", new Object[]{"IN Network Address Domain Manager deleteNetworkAddressDomains"});

        try {
            NetworkAddressDomainDeleter deleter = new NetworkAddressDomainDeleter();

            if (debugEnabled)
                log.debug("", new Object[]{"Calling deleter.deleteNetworkAddressDomains(domains)"});
            deleter.deleteNetworkAddressDomains(domains);
        } finally {
            // Same pattern as create: the policy check always follows the delete attempt.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Creates an unsaved instance of NetworkAddressDomain
     *
     * @return Newly instantiated NetworkAddressDomain
     */
    public NetworkAddressDomain makeNetworkAddressDomain() throws ValidationException {
        if (debugEnabled)
            log.debug("", new Object[]{"IN Network Address Domain Manager makeNetworkAddressDomain"});
        // The entity is only instantiated here. It is not persisted until it is passed to
        // createNetworkAddressDomains.
        return makeEntity(NetworkAddressDomain.class);
    }

    /**
     * Creates a new instance of NetworkAddressDomainSearchCriteria
     *
     * @return a new instance of NetworkAddressDomainSearchCriteria
     */
    public NetworkAddressDomainSearchCriteria makeNetworkAddressDomainSearchCriteria() {
        if (debugEnabled)
            log.debug("", new Object[]{"IN Network Address Domain Manager makeNetworkAddressDomainSearchCriteria"});
        // Each call returns a new criteria object, so callers do not share filter state.
        return new NetworkAddressDomainSearchCriteriaImpl();
    }

    /**
     * The manager method to find a set of {@link NetworkAddressDomainSpec}. If the input networkAddressType
     * is present, only Specs that satisfy that NT will be returned
     *
     * @param networkAddressType the NetworkAddressType to filter by
     * @return Collection<NetworkAddressDomainSpec>
     * @throws ValidationException If any validation fails.
     */
    @Override
    public Collection<NetworkAddressDomainSpec> findNetworkAddressDomainSpecs(NetworkAddressType networkAddressType) throws ValidationException {
        if (debugEnabled)
            log.debug("", new Object[]{"IN Network Address Domain Manager findNetworkAddressDomainSpecs"});
        Collection<NetworkAddressDomainSpec> matchList = null;

        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();

            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();

            StringBuilder filterStr = new StringBuilder();
            // With a null type, the filter stays empty and every NetworkAddressDomainSpec is
            // returned. Otherwise, the type's toString() text is matched ignoring case.
            if (!Utils.checkNull(networkAddressType)) {
                String str = QueryHelper.translateStringMatch("o.networkAddressType",
                        "pNetworkAddressType", CriteriaOperator.EQUALS_IGNORE_CASE, false, networkAddressType.toString(), params, values);
                // The filter is empty at this point, so str is used without a leading AND. The
                // ternary keeps the pattern correct if more filters are added before it.
                filterStr.append((filterStr.length() == 0 ? str : " AND " + str));
            }

            finder.setJPQLFilter(filterStr.toString());
            finder.setResultClass(NetworkAddressDomainSpec.class);
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }

            if (debugEnabled)
                log.debug("", new Object[]{"Calling finder.findMatches()"});
            // Unlike create, update and delete, this lookup runs no request policy check.
            matchList = finder.findMatches();
        } finally {
            if (finder != null) {
                finder.close();
            }
        }

        return matchList;
    }
}
