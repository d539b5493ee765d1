package oracle.communications.inventory.api.entity.utils;

import java.util.Collection;

import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.BusinessInteractionItemDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Rules of business interactions over the entities they change: which business interaction an
 * entity's pending version belongs to, whether the one in context may version an entity, and the
 * checks of effective dates and of the context before a change.
 */
public class BusinessInteractionUtils {

    private static final Log log = LogFactory.getLog(BusinessInteractionUtils.class);

    /** Setting: the entity types (simple interface names, comma list) whose versions are kept. */
    private static final String KEEP_HISTORY = "businessInteraction.keepHistory";

    /**
     * Returns the name of the user of the current user environment, or null without one.
     */
    public static String getUserName() {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        return env == null ? null : env.getUserName();
    }

    /**
     * Checks whether a business interaction is neither completed nor cancelled.
     */
    private static boolean isOpen(BusinessInteraction bi) {
        return bi.getAdminState() != BusinessInteractionState.COMPLETED
                && bi.getAdminState() != BusinessInteractionState.CANCELLED;
    }

    /**
     * Checks whether completing or cancelling a business interaction does the same to its
     * configuration versions: true for a business interaction proper, false for a configuration
     * version acting as one (the versions associated with it are only proxies) or none.
     */
    public static boolean cascadeToConfigurationVersions(BusinessInteraction bi) {
        return bi != null && !(bi instanceof InventoryConfigurationVersion);
    }

    /**
     * Returns the open (neither completed nor cancelled) business interaction that holds a
     * version of the entity, whatever business interaction is in context; null when there is none.
     */
    public static BusinessInteraction getAssociatedBusinessInteraction(Versioned versioned) {
        if (versioned == null || versioned.getVersions() == null) {
            return null;
        }
        for (Object version : versioned.getVersions()) {
            BusinessInteraction bi = ((Version) version).getBusinessInteraction();
            if (bi != null && isOpen(bi)) {
                return bi;
            }
        }
        return null;
    }

    /**
     * Returns the item of the business interaction that is about the entity, or null.
     */
    public static BusinessInteractionItem getBusinessInteractionItem(BusinessInteraction bi, Versioned versioned) {
        Persistent entity = (Persistent) versioned;
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(BusinessInteractionItem.class);
            finder.setJPQLFilter("o.businessInteraction = :pBi AND o.toEntityClass = :pClass AND o.toEntityRef = :pRef");
            finder.setParameters(new String[] { "pBi", "pClass", "pRef" },
                    new Object[] { bi, BusinessInteractionItemDAO.toEntityClassName(entity), entity.getEntityId() });
            Collection items = finder.findMatches();
            return items.isEmpty() ? null : (BusinessInteractionItem) items.iterator().next();
        } finally {
            finder.close();
        }
    }

    /**
     * Returns the effective date, as text, of the business interaction that holds a version of
     * the entity; null when there is none.
     */
    public static String getDueDate(Versioned versioned) {
        BusinessInteraction bi = getAssociatedBusinessInteraction(versioned);
        return bi == null ? null : Utils.getFormatDate(bi.getEffDate());
    }

    /**
     * Returns the display info of a root entity, else its type and entity id.
     */
    public static String getEntityDisplayInfo(Persistent entity) {
        if (entity instanceof RootEntity) {
            return ((RootEntity) entity).getDisplayInfo();
        }
        return entity == null ? null : PersistenceHelper.getTypeRegistry().interfaceFor(entity.getClass()).getSimpleName() + " "
                + entity.getEntityId();
    }

    /**
     * Checks whether an open business interaction holds a version of the entity, so that it
     * decides the entity's life cycle.
     */
    public static boolean isBIControllingLifeCycleOfEntity(Object entity) {
        return entity instanceof Versioned && getAssociatedBusinessInteraction((Versioned) entity) != null;
    }

    /**
     * Checks whether changes to the entity go to its version of the business interaction: the
     * business interaction is set, not deleted and open, and the entity is business interaction
     * enabled.
     */
    public static boolean isBIValidForVersioning(BusinessInteraction bi, LifeCycleManaged entity) {
        return bi != null && !bi.isDeleted() && isOpen(bi) && entity instanceof BusinessInteractionEnabled;
    }

    /**
     * Checks whether the versions of an entity class are kept after its business interaction
     * completes (setting businessInteraction.keepHistory lists the entity types).
     */
    public static boolean isKeepHistory(Class<?> entityClass) {
        return SystemConfig.getInstance().getListProperty(KEEP_HISTORY)
                .contains(PersistenceHelper.getTypeRegistry().interfaceFor(entityClass).getSimpleName());
    }

    /**
     * Stores now the version of the business interaction in context when it is still new, as
     * would be done when the entity is stored.
     */
    public static void preStoreVersioned(Versioned versioned) {
        Version version = versioned.getVersionObject();
        if (version != null && ((Persistent) version).isTransient()) {
            PersistenceHelper.makePersistenceManager().getPersistenceManager().persist(version);
        }
    }

    /**
     * Marks an entity whose item moves to a business interaction of another specification. The
     * mark has no reader in this program: the move itself is done by the caller.
     */
    public static void setIsForTransferToTrue(Versioned versioned) {
    }

    /**
     * Checks the business interaction in context before an entity is changed or deleted
     * (isDeleteEvent): it must be open unless it is being completed or cancelled. The business
     * interactions themselves are not checked.
     */
    public static void validateBusinessInteractionForEntity(Persistent entity, boolean isDeleteEvent) {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (bi == null || entity instanceof BusinessInteraction || env.isBusinessInteractionCompleting()
                || env.isBusinessInteractionCancelling()) {
            return;
        }
        if (bi.isDeleted() || !isOpen(bi)) {
            log.error("businessInteraction.inactiveBI", bi.getId());
        }
    }

    /**
     * Checks that a business interaction does not take effect before the one it depends on
     * (the one installing a resource it uses). Nothing is checked when either is missing.
     *
     * @throws ValidationException if the first takes effect before the second
     */
    public static void validateEffectiveDate(BusinessInteraction bi, BusinessInteraction installingBI)
            throws ValidationException {
        if (bi != null && installingBI != null && !bi.equals(installingBI)
                && Utils.earlierThan(bi.getEffDate(), installingBI.getEffDate())) {
            log.validationException("businessInteraction.effDateBeforeInstallingBI", new IllegalArgumentException(),
                    bi.getDisplayInfo(), Utils.getFormatDate(bi.getEffDate()), installingBI.getDisplayInfo(),
                    Utils.getFormatDate(installingBI.getEffDate()));
        }
    }

    /**
     * Checks the business interaction in context against the one installing the resource.
     */
    public static void validateEffectiveDate(ConsumableResource resource) throws ValidationException {
        validateEffectiveDate((Persistent) null, resource);
    }

    /**
     * Checks the business interaction of a consumer against the one installing the resource it
     * uses. A consumer that is a business interaction (a configuration version) is its own;
     * any other works in the business interaction in context.
     */
    public static void validateEffectiveDate(Persistent consumer, ConsumableResource resource)
            throws ValidationException {
        BusinessInteraction bi = consumer instanceof BusinessInteraction ? (BusinessInteraction) consumer
                : (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (resource instanceof Versioned) {
            validateEffectiveDate(bi, getAssociatedBusinessInteraction((Versioned) resource));
        }
    }
}
