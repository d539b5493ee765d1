package oracle.communications.inventory.api.common;

import java.util.Collection;
import java.util.Date;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * The UtilizationCalculator gets and sets the consumer used to compute the
 * assignment status of a resource.
 * <p>
 * This API supports the following two modes of operation:
 * <ul>
 * <li><i>use-by-design</i>: lookups use the <code>ServiceConfigurationItem</code>
 * entities that in turn hold a reference to this resource. This is the default mode.</li>
 * <li><i>use-by-consumer</i>: lookups are performed against the entities of the given
 * <i>consumerType</i> whose <i>resourceRef</i> attribute refers to this resource</li>
 * </ul>
 */
public class UtilizationCalculator {

    /**
     * Every status key has this prefix. computeAssignmentStatus also builds keys by adding an
     * admin state value to it, so those keys share the same namespace.
     */
    public final static String STATUS_KEY_PREFIX = "status.";

    public final static String STATUS_KEY_PRECONFIGURED = STATUS_KEY_PREFIX + "PRECONFIGURED";

    public final static String STATUS_KEY_UNASSIGNED = STATUS_KEY_PREFIX + "UNASSIGNED";

    public final static String STATUS_KEY_PENDING_ASSIGN = STATUS_KEY_PREFIX + "PENDING_ASSIGN";

    public final static String STATUS_KEY_ASSIGNED = STATUS_KEY_PREFIX + "ASSIGNED";

    public final static String STATUS_KEY_PENDING_UNASSIGN = STATUS_KEY_PREFIX + "PENDING_UNASSIGN";

    public enum UtilizationMethod {
        USE_BY_CONSUMER, USE_BY_DESIGN
    }

    private Persistent resource;

    /**
     * startDate defaults to the construction time and endDate to Utils.getMaxDate(). Neither date
     * is read by the lookups in this class.
     */
    private Date startDate = new Date();

    private Date endDate = Utils.getMaxDate();

    private UtilizationMethod utilizationMethod;

    private Class consumerType;

    private String resourceRef;

    /**
     * resetConsumer puts a new calculator in use-by-design mode, with ServiceConfigurationItem and
     * "assignment".
     */
    public UtilizationCalculator(final Persistent resource) {
        this.resource = resource;
        resetConsumer();
    }

    public Persistent getResource() {
        return resource;
    }

    /**
     * Changing the resource keeps the current consumer mode.
     */
    public void setResource(final Persistent resource) {
        this.resource = resource;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(final Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }

    public UtilizationMethod getUtilizationMethod() {
        return utilizationMethod;
    }

    public Class getConsumerType() {
        return consumerType;
    }

    public String getResourceRef() {
        return resourceRef;
    }

    /**
     * Sets the <i>use-by-consumer</i> mode of operation for subsequent
     * consumer lookups. Setting the use-by-consumer
     * mode overrides any previous use by <i>design</i>.
     *
     * @param consumerType the entity type of the consumers
     * @param resourceRef the consumer attribute that refers to the resource
     */
    public void setConsumer(final Class consumerType, final String resourceRef) {
        // The lookup path is chosen by consumerType, not by utilizationMethod. A
        // ServiceConfigurationItem subtype passed here takes the design path, and resourceRef is
        // then ignored.
        this.consumerType = consumerType;
        this.resourceRef = resourceRef;
        utilizationMethod = UtilizationMethod.USE_BY_CONSUMER;
    }

    /**
     * Resets the calculator to the default <i>use-by-design</i> mode of operation.
     */
    public void resetConsumer() {
        this.consumerType = ServiceConfigurationItem.class;
        // On the design path resourceRef is never read; findConsumers matches on toEntityRef
        // instead.
        this.resourceRef = "assignment";
        utilizationMethod = UtilizationMethod.USE_BY_DESIGN;
    }

    /**
     * Finds a maximum of maxResults. Set maxResults to Integer.MAX_VALUE if all
     * results are desired be careful - too many results might cause the system
     * to slow and negatively impact other users.
     *
     */
    protected Collection findConsumers(final int maxResults) {
        Finder finder = PersistenceHelper.makeFinder();
        finder.setResultClass(consumerType);
        StringBuffer filter = new StringBuffer();
        if (ServiceConfigurationItem.class.isAssignableFrom(consumerType)) {
            // design
            finder.setParameters(new String[] { "pResource" }, new Object[] { resource.getOid() });
            
            // The design path binds the resource OID, while the generic path below binds the
            // resource entity itself.
            filter.append("toEntityRef == pResource");
            // Designs with a CANCELLED admin state are excluded. Ordering by design.startDate puts
            // the earliest design first when maxResults is 1.
            filter.append(" && design.adminState != \"");
            filter.append(ConfigurationStatus.CANCELLED);
            filter.append("\"");

            finder.addAscendingOrdering(new String[] { "design.startDate" });
        } else if (LifeCycleManaged.class.isAssignableFrom(consumerType)) {
            // generic
            finder.setParameters(new String[] { "pResource" }, new Object[] { resource });

            // resourceRef goes into the JPQL text as it stands, so it must be an attribute name on
            // consumerType.
            filter.append(resourceRef).append(" == pResource");

            finder.addAscendingOrdering(new String[] { "startDate" });

        }
        finder.setJPQLFilter(filter.toString());
        // computeAssignmentStatus passes 1, so only the first match in the ordering counts.
        finder.setRange(0, maxResults);
        return finder.findMatches();
    }

    /**
     * Finds a maximum of maxResults. Set maxResults to Integer.MAX_VALUE if all
     * results are desired be careful - too many results might cause the system
     * to slow and negatively impact other users.
     *
     */
    protected Collection findPreconfigs(final int maxResults) {
        Finder finder = PersistenceHelper.makeFinder();
        StringBuffer filter = new StringBuffer();
        // Matches a PRECONFIGURED attachment at either end, from or to the resource.
        filter.append("attachmentType == \"").append(AttachmentType.PRECONFIGURED).append("\"");
        filter.append(" && (fromEntityRef == pResource").append(" || toEntityRef == pResource)");
        
        String resourceOid = resource.getOid();
        finder.setRange(0, maxResults);
        
        return finder.find(Attachment.class, filter.toString(), new String[] { "pResource" }, new Object[] { resourceOid });

    }

    /**
     * Compute the assignment status of the resource based on the consumers of
     * that resource.
     *
     * The status is a key starting with 'status.', such as 'status.UNASSIGNED',
     * 'status.ASSIGNED', 'status.PRECONFIGURED', 'status.PENDING_ASSIGN' or
     * 'status.PENDING_UNASSIGN', or the admin state of a life-cycle managed consumer.
     *
     * @return the status of the resource
     */
    public String computeAssignmentStatus() {
        // Consumers take precedence: preconfigured attachments are checked only when no consumer
        // is found.
        Collection consumers = findConsumers(1);
        if (consumers.isEmpty()) {
            Collection preconfigs = findPreconfigs(1);
            if (!preconfigs.isEmpty()) {
                return STATUS_KEY_PRECONFIGURED;
            }
        } else {
            Persistent consumer = ((Persistent) consumers.iterator().next());

            // extensible entities will use this
            if (consumer instanceof LifeCycleManaged) {
                LifeCycleManaged lcm = (LifeCycleManaged) consumer;
                AdminStateEnum adminState = lcm.getAdminState();
                // For example, an admin state whose string value is V gives the key "status.V".
                return STATUS_KEY_PREFIX + adminState.getValueAsString();
            }

            // design utilization uses this
            if (consumer instanceof ServiceConfigurationItem) {
                ServiceConfigurationItem configItem = (ServiceConfigurationItem) consumer;
                ServiceConfigurationVersion configuration = configItem.getConfiguration();
                if (configuration != null) {
                    Service service = configuration.getService();
                    ServiceStatus ss = service.getAdminState();
                    // Any other service status falls through to STATUS_KEY_UNASSIGNED below.
                    switch (ss) {
                        case PENDING:
                            return STATUS_KEY_PENDING_ASSIGN;
                        case IN_SERVICE:
                            return STATUS_KEY_ASSIGNED;
                        case PENDING_DISCONNECT:
                            return STATUS_KEY_PENDING_UNASSIGN;
                    }
                } else {
                    throw new IllegalStateException("unrecognized type of design: " + ServiceConfigurationVersion.class.getName());
                }

            } else {
                // A consumer must be LifeCycleManaged or a ServiceConfigurationItem; any other
                // type is rejected.
                throw new IllegalStateException("consumer is not life-cycle managed: " + consumer.getClass().getName());
            }
        }

        // Reached when there is neither a consumer nor a preconfiguration, or when a design
        // consumer's service status is not matched by the switch.
        return STATUS_KEY_UNASSIGNED;
    }

    /**
     * Returns whether the resource is considered available; currently always true.
     */
    public boolean isAvailable() {
        return true;
    }

}
