package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainEventListener;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Parent class for Network Address Domain transient CRUD managers
 */
public class NetworkAddressDomainMaintainer extends BaseInvManager {
    /**
     * This logger is static and protected, so subclasses such as the retriever log through it
     * under this class's name.
     */
    protected static Log log = LogFactory.getLog(NetworkAddressDomainMaintainer.class);

    /**
     * The phase selects whether the pre or the post hook runs. getLocalizedValue returns the fixed
     * lowercase text, not a translated one.
     */
    protected enum OperationPhase {
        PRE("pre"),
        POST("post");

        private final String value;

        OperationPhase(String value) {
            this.value = value;
        }

        public String getLocalizedValue() {
            return value;
        }

        public String toString() {
            return this.getLocalizedValue();
        }
    }

    /**
     * Together with OperationPhase, this picks exactly one of the six listener methods.
     */
    protected enum OperationType {
        CREATE("create"),
        UPDATE("update"),
        DELETE("delete");

        private final String value;

        OperationType(String value) {
            this.value = value;
        }

        public String getLocalizedValue() {
            return value;
        }

        public String toString() {
            return this.getLocalizedValue();
        }

    }

    /**
     * Verify the input Network Address Domain is valid.  A flag allows skipping the duplicate name validation,
     * which queries the database.
     * <p>
     * Having a duplicate name for different network address types is a valid configuration; the name must
     * only be unique within a given network address type.
     *
     * @param domains The Collection of NetworkAddressDomains to validate
     * @param skipDuplicateNameValidation Whether to skip checking the database for duplicate name entities
     * @throws ValidationException If any validation fails.
     */

    protected void validateNetworkAddressDomains(Collection<NetworkAddressDomain> domains, boolean skipDuplicateNameValidation) throws ValidationException {
        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Manager validateNetworkAddressDomains"});

        // A null or empty collection is reported as "networkAddressDomain.listIsNull" before any
        // element is looked at.
        if (Utils.isEmpty(domains)) {

            log.validationException("networkAddressDomain.listIsNull", new ValidationException(), null);
        }
        //--- Now iterate over the list to process each NetworkAddressDomain in the list.
        Iterator<NetworkAddressDomain> iter = domains.iterator();
        while (iter.hasNext()) {

            NetworkAddressDomain domain = iter.next();

            // Each domain is checked in this order: not null, non-blank name, specification,
            // address type, duplicate name, then the owner/manager rule.
            if (domain == null) {

                log.validationException("networkAddressDomain.isNull", new ValidationException(), null);
            }

            // check for name
            String domainName = domain.getName();
            // Blank means null or whitespace only. For example, a name of "   " is rejected like
            // an empty one.
            if (Utils.checkNull(domainName) || "".equals(domainName.trim())) {
                log.validationException("networkAddressDomain.nameEmpty", new ValidationException(), null);
            }

            NetworkAddressDomainSpec addressDomainSpec = domain.getSpecification();
            if (Utils.checkNull(addressDomainSpec)) {
                log.validationException("networkAddressDomain.specNull", new ValidationException(), null);
            }

            // The duplicate name query filters on this address type, so it is checked for null
            // before that query runs.
            NetworkAddressType addressType = addressDomainSpec.getNetworkAddressType();
            if (Utils.checkNull(addressType)) {
                log.validationException("networkAddressDomain.networkAddressTypeNull", new ValidationException(), null);
            }

            // Names must be unique only within one network address type. The same name under a
            // different type is allowed. The query compares the name with "=", so case handling
            // depends on the database.
            if (!skipDuplicateNameValidation) {
                Finder finder = null;
                // The finder is closed in finally, whether the query succeeds or an error is
                // raised inside it.
                try {
                    finder = PersistenceHelper.makeFinder();
                    finder.setResultClass(NetworkAddressDomain.class);

                    List<String> params = new ArrayList<String>();
                    List<Object> values = new ArrayList<Object>();

                    StringBuilder filterStr = new StringBuilder();
                    filterStr.append(" o.name = :pNetworkAddressDomainName ");
                    params.add("pNetworkAddressDomainName");
                    values.add(domainName);

                    filterStr.append(" AND ");
                    filterStr.append(" o.specification.networkAddressType = :pNetworkAddressType ");
                    params.add("pNetworkAddressType");
                    values.add(addressType);


                    finder.setJPQLFilter(filterStr.toString());

                    if (!params.isEmpty()) {
                        finder.setParameters(params.toArray(new String[params.size()]),
                                values.toArray(new Object[values.size()]));
                    }

                    Collection<NetworkAddressDomain> domainsList = finder.findMatches();
                    if (!Utils.isEmpty(domainsList)) {
                        // Both the name and the address type are passed as message arguments, so
                        // the message can show which pair clashed.
                        log.validationException("networkAddressDomain.duplicateName", new IllegalArgumentException(), new Object[]{domainName, addressType});
                    }
                } finally {
                    if (finder != null) {
                        finder.close();
                    }
                }
            }

            Party ownedBy = domain.getNetworkAddressDomainOwnedBy();
            Party managedBy = domain.getNetworkAddressDomainManagedBy();

            // A manager requires an owner. Owner only, both, or neither is accepted; a manager
            // without an owner is reported.
            if (Utils.checkNull(ownedBy) && !Utils.checkNull(managedBy)) {
                log.validationException("networkAddressDomain.ownedBymanadatoryForManagedBy", new IllegalArgumentException(), new Object[]{domainName});
            }
        }
    }

    /**
     * Processes the list of specified Network Address Domain for the event type and phase.
     *
     * @param domains       NetworkAddressDomains retrieved from persistence
     * @param operationPhase The {@link OperationPhase} specifying whether
     *                       this call is before or after the operation
     *                       for the specified network address domains.
     * @param operationType  The {@link OperationType} specifying whether
     *                       this call is for create, update or delete of the network address domains.
     */

    protected void processForReferencedEntities(Collection<NetworkAddressDomain> domains, OperationPhase operationPhase, OperationType operationType) {
        // Listener classes come from the type registry, keyed by the address type's toString()
        // text. A domain with no spec, no type or no registry entry is skipped without any
        // message.
        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Manager processForReferencedEntities"});

        // The catch is outside the loop, so the first failure stops dispatch for every remaining
        // domain in the collection.
        try {
            TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
            Map<String, String> nadEventListenersMap = typeRegistry.getNetworkAddressDomainEventListenerMap();

            NetworkAddressDomainSpec spec = null;

            for (NetworkAddressDomain networkAddressDomain : domains) {
                spec = networkAddressDomain.getSpecification();

                if (Utils.checkNull(spec)) {
                    continue;
                }
                NetworkAddressType addressType = spec.getNetworkAddressType();

                //The NT can have null value.
                if (Utils.checkNull(addressType)) {
                    continue;
                }

                String eventListenerClass = nadEventListenersMap.get(addressType.toString());

                //There is no entry for the address type in the type registry, so skip this domain
                if (Utils.checkNull(eventListenerClass)) {
                    continue;
                }

                // A fresh listener is created for every domain, so listeners keep no state between
                // domains. The class needs an accessible no-argument constructor.
                Class cls = Class.forName(eventListenerClass);
                Object obj = cls.newInstance();

                // Ignore if null or not an instance of the proper instance type
                if (obj instanceof NetworkAddressDomainEventListener) {
                    // Get a handle to the instance and call the correct event method
                    NetworkAddressDomainEventListener eventListener =
                            (NetworkAddressDomainEventListener) obj;

                    // If the phase or the type is null, the listener is still instantiated, but no
                    // method is called.
                    if (!Utils.checkNull(operationPhase) && !Utils.checkNull(operationType)) {
                        if (OperationType.CREATE.equals(operationType)) {
                            if (operationPhase.equals(OperationPhase.PRE)) {
                                eventListener.preCreateNetworkAddressDomain(networkAddressDomain);
                            } else if (operationPhase.equals(OperationPhase.POST)) {
                                eventListener.postCreateNetworkAddressDomain(networkAddressDomain);
                            }
                        } else if (OperationType.UPDATE.equals(operationType)) {
                            if (operationPhase.equals(OperationPhase.PRE)) {
                                eventListener.preUpdateNetworkAddressDomain(networkAddressDomain);
                            } else if (operationPhase.equals(OperationPhase.POST)) {
                                eventListener.postUpdateNetworkAddressDomain(networkAddressDomain);
                            }
                        } else if (OperationType.DELETE.equals(operationType)) {
                            if (operationPhase.equals(OperationPhase.PRE)) {
                                eventListener.preDeleteNetworkAddressDomain(networkAddressDomain);
                            } else if (operationPhase.equals(OperationPhase.POST)) {
                                eventListener.postDeleteNetworkAddressDomain(networkAddressDomain);
                            }
                        }
                    }
                }

            }

        } catch (Throwable t) {
            // Every Throwable is logged and swallowed, including ClassNotFoundException,
            // instantiation errors and ValidationException from a hook. The caller never sees it.
            log.error("", t, new Object[0]);
        }
    }
}
