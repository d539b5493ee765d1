/*
 * Stands in for the platform's record of the changes made under a business interaction.
 */
package oracle.communications.platform.persistence.impl;

import java.lang.reflect.Field;
import java.util.ArrayList;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemStatus;
import oracle.communications.inventory.api.entity.BusinessInteractionItemVisibility;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.platform.entity.impl.VersionDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * While the current context is a business interaction (not a configuration version) that may
 * version the entity, a business interaction enabled entity created, changed or deleted through
 * the persistence manager gets:
 * <ul>
 * <li>the item that ties it to the business interaction, with the action (ADD, CHANGE or DELETE;
 * an entity added by the business interaction stays ADD until it is deleted);</li>
 * <li>when its class declares the field "biVersion" of a version class, its version in the
 * business interaction: the current one, with the entity's values, refreshed on every change;
 * and, at the first change of an entity stored before, its previous one, with the values last
 * committed, object state DELETED and open until the business interaction completes.</li>
 * </ul>
 * Nothing is recorded while a business interaction is completing or cancelling.
 */
final class BusinessInteractionChanges {

    private BusinessInteractionChanges() {
    }

    static void record(PersistenceManagerBean manager, Persistent entity, BusinessInteractionItemAction action) {
        if (!(entity instanceof BusinessInteractionEnabled) || !(entity instanceof LifeCycleManaged)
                || entity instanceof Version) {
            return;
        }
        Object context = UserEnvironmentFactory.getBusinessInteraction();
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        if (!(context instanceof BusinessInteraction)
                || !BusinessInteractionUtils.cascadeToConfigurationVersions((BusinessInteraction) context)
                || env.isBusinessInteractionCompleting() || env.isBusinessInteractionCancelling()) {
            return;
        }
        BusinessInteraction bi = manager.connect((BusinessInteraction) context);
        if (!BusinessInteractionUtils.isBIValidForVersioning(bi, (LifeCycleManaged) entity)) {
            return;
        }
        Versioned master = (Versioned) entity;
        boolean ignoreVersion = master.isIgnoreVersion();
        master.setIgnoreVersion(false);
        try {
            recordItem(manager, bi, master, action);
            recordVersion(manager, bi, master, action);
        } finally {
            master.setIgnoreVersion(ignoreVersion);
        }
    }

    private static void recordItem(PersistenceManagerBean manager, BusinessInteraction bi, Versioned master,
            BusinessInteractionItemAction action) {
        BusinessInteractionItem item = BusinessInteractionUtils.getBusinessInteractionItem(bi, master);
        if (item != null) {
            if (action == BusinessInteractionItemAction.DELETE) {
                item.setAction(action);
            }
            return;
        }
        item = manager.makeEntity(BusinessInteractionItem.class);
        item.setBusinessInteraction(bi);
        item.setAction(action);
        item.setToEntity((Persistent) master);
        item.setStatus(BusinessInteractionItemStatus.IN_PROGRESS);
        item.setVisibilityLevel(BusinessInteractionItemVisibility.SHOW);
        if (master instanceof RootEntity) {
            RootEntity root = (RootEntity) master;
            item.setParticipatingEntityId(root.getId());
            item.setParticipatingEntityName(root.getName());
            item.setParticipatingEntitySpecName(root.getSpecification() == null ? null : root.getSpecification().getName());
        }
        manager.getPersistenceManager().persist(item);
    }

    @SuppressWarnings("unchecked")
    private static void recordVersion(PersistenceManagerBean manager, BusinessInteraction bi, Versioned master,
            BusinessInteractionItemAction action) {
        Class<?> versionClass = versionClass(master);
        if (versionClass == null) {
            return;
        }
        VersionDAO current = (VersionDAO) master.getVersionObject();
        if (current == null) {
            Persistent stored = action == BusinessInteractionItemAction.ADD ? null
                    : PersistenceManagerBean.findStored(master.getClass(), ((Persistent) master).getEntityId());
            if (stored != null) {
                VersionDAO previous = newVersion(manager, versionClass, bi);
                previous.copyFromMaster((Versioned) stored);
                previous.setMasterVersion(master);
                previous.setObjectState(ObjectState.DELETED);
                previous.getValidFor().setEndDate(PersistenceHelper.getMaxDate());
                manager.getPersistenceManager().persist(previous);
                master.getVersions().add(previous);
            }
            current = newVersion(manager, versionClass, bi);
            master.copyToVersionObject(current);
            manager.getPersistenceManager().persist(current);
            master.getVersions().add(current);
            master.setVersionObject(current);
        } else {
            master.copyToVersionObject(current);
        }
        if (action == BusinessInteractionItemAction.DELETE) {
            current.setActivity(Activity.DELETE);
        }
    }

    /**
     * Before the current version of a business interaction is deleted, deletes the previous one
     * that the business interaction keeps for the same master.
     */
    static void deletingVersion(PersistenceManagerBean manager, Persistent entity) {
        if (!(entity instanceof VersionDAO) || ((VersionDAO) entity).getObjectState() == ObjectState.DELETED) {
            return;
        }
        VersionDAO current = (VersionDAO) entity;
        Versioned master = current.getMasterVersion();
        if (master == null) {
            return;
        }
        for (Object version : new ArrayList<Object>(master.getVersions())) {
            VersionDAO other = (VersionDAO) version;
            if (other.getObjectState() == ObjectState.DELETED && other.getBusinessInteraction() != null
                    && other.getBusinessInteraction().equals(current.getBusinessInteraction())) {
                master.getVersions().remove(other);
                manager.getPersistenceManager().remove(manager.connect(other));
            }
        }
    }

    /**
     * When the current version of a business interaction is moved to another one, moves the
     * previous version that the first keeps for the same master with it.
     */
    static void updatingVersion(PersistenceManagerBean manager, Persistent entity) {
        if (!(entity instanceof VersionDAO) || ((VersionDAO) entity).getObjectState() == ObjectState.DELETED) {
            return;
        }
        VersionDAO current = (VersionDAO) entity;
        VersionDAO stored = (VersionDAO) PersistenceManagerBean.findStored(current.getClass(), current.getEntityId());
        if (stored == null || stored.getBusinessInteraction() == null
                || stored.getBusinessInteraction().equals(current.getBusinessInteraction())) {
            return;
        }
        for (Object version : current.getMasterVersion().getVersions()) {
            VersionDAO other = (VersionDAO) version;
            if (other.getObjectState() == ObjectState.DELETED && stored.getBusinessInteraction().equals(other.getBusinessInteraction())) {
                other.setBusinessInteraction(current.getBusinessInteraction());
            }
        }
    }

    private static VersionDAO newVersion(PersistenceManagerBean manager, Class<?> versionClass, BusinessInteraction bi) {
        VersionDAO version = (VersionDAO) manager.makeEntity(versionClass);
        version.setBusinessInteraction(bi);
        return version;
    }

    /**
     * The version class of an entity: the type of the field "biVersion" its class declares, as
     * the business interaction manager finds it.
     */
    private static Class<?> versionClass(Versioned master) {
        try {
            Field field = master.getClass().getDeclaredField("biVersion");
            return VersionDAO.class.isAssignableFrom(field.getType()) ? field.getType() : null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
