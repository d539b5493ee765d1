package oracle.communications.inventory.api.entity.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.ReferenceData;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.platform.entity.impl.BusinessInteractionItemDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Lookups over configuration versions: the business interaction a version is associated with,
 * the versions of an entity, and the assignments and references around them.
 */
public class ConfigurationUtils {

    /**
     * Returns the resource of the item's assignment with the state of that assignment (empty
     * when the item has no assignment).
     */
    public static Map<ConsumableResource, AssignmentState> getAssignmentsMap(InventoryConfigurationItem item) {
        Map<ConsumableResource, AssignmentState> map = new HashMap<ConsumableResource, AssignmentState>();
        if (item.getAssignment() instanceof Assignment) {
            Assignment assignment = (Assignment) item.getAssignment();
            map.put(assignment.getResource(), assignment.getAdminState());
        }
        return map;
    }

    /**
     * Returns the business interaction the configuration version is associated with (through an
     * ASSOC_TO_CONFIG item), the first one when several are; null when there is none.
     */
    public static BusinessInteraction getAssociatedBusinessInteraction(InventoryConfigurationVersion version) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(BusinessInteractionItem.class);
            finder.setJPQLFilter("o.action = :pAction AND o.toEntityClass = :pClass AND o.toEntityRef = :pRef");
            finder.setParameters(new String[] { "pAction", "pClass", "pRef" },
                    new Object[] { BusinessInteractionItemAction.ASSOC_TO_CONFIG,
                            BusinessInteractionItemDAO.toEntityClassName(version), version.getEntityId() });
            finder.addAscendingOrdering("entityId");
            Collection items = finder.findMatches();
            return items.isEmpty() ? null : ((BusinessInteractionItem) items.iterator().next()).getBusinessInteraction();
        } finally {
            finder.close();
        }
    }

    /**
     * Returns the configuration version of the same entity that follows the given one (the next
     * version number) and is not cancelled; null when there is none.
     */
    public static InventoryConfigurationVersion getNextActiveConfigurationVersion(InventoryConfigurationVersion version) {
        InventoryConfigurationVersion next = null;
        for (InventoryConfigurationVersion other : version.getConfigurable().getConfigurations()) {
            if (other.getVersionNumber() > version.getVersionNumber()
                    && other.getConfigState() != ConfigurationStatus.CANCELLED
                    && (next == null || other.getVersionNumber() < next.getVersionNumber())) {
                next = other;
            }
        }
        return next;
    }

    /**
     * Returns the configuration versions of the entity in the given state, the latest (highest
     * version number) first.
     */
    public static List<InventoryConfigurationVersion> getEntityConfigurationVersions(Configurable entity,
            BusinessInteractionState state) {
        List<InventoryConfigurationVersion> versions = new ArrayList<InventoryConfigurationVersion>();
        for (InventoryConfigurationVersion version : entity.getConfigurations()) {
            if (version.getAdminState() == state) {
                versions.add(version);
            }
        }
        versions.sort(Comparator.comparingInt(InventoryConfigurationVersion::getVersionNumber).reversed());
        return versions;
    }

    /**
     * Checks whether a configuration references the entity in any state but UNREFERENCED.
     */
    public static boolean hasActiveConfigurationReferences(ConfigurationReferenceEnabled entity) {
        ReferenceData rd = (ReferenceData) PersistenceHelper.getTypeRegistry().getReferenceMap()
                .get(PersistenceHelper.getTypeRegistry().interfaceFor(entity.getClass()));
        if (rd == null) {
            return false;
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(rd.getReferenceClass());
            finder.setJPQLFilter("o." + rd.getReferencedAttribute() + " = :pEntity AND o.adminState <> :pState");
            finder.setParameters(new String[] { "pEntity", "pState" },
                    new Object[] { entity, ConfigurationReferenceState.UNREFERENCED });
            finder.setRange(0, 0);
            return !finder.findMatches().isEmpty();
        } finally {
            finder.close();
        }
    }
}
