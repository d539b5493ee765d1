/*
 * Stands in for the platform's TypeRegistry.
 */
package oracle.communications.platform.persistence;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the persistence layer knows about the types of the program: the implementation class of
 * each interface, the entity classes of the persistence unit, and the registry data that says
 * which entity types consume, configure, reference or relate to which others. The data maps hold
 * the value types of the program (ConsumerData, ConfigurationData, ReferenceData, CapacityData),
 * keyed by entity interface.
 */
public interface TypeRegistry {

    /**
     * Returns the implementation class of an interface; a class that is not registered is its own
     * implementation.
     */
    Class classFor(Class type);

    /**
     * Returns the interface that a class (or its nearest registered superclass) implements for
     * the registry; an unregistered class is returned as it is.
     */
    Class interfaceFor(Class type);

    /**
     * Returns the entity class whose stored entity class name is the given one ("PipeDAO").
     */
    Class classForDiscriminator(String discriminator);

    /**
     * Returns the entity types of the persistence unit that are the given type or extend it, an
     * implementation class given as its registered interface.
     */
    Collection<Class> subtypesOf(Class type);

    /**
     * Returns the class, among the given one and its superclasses, that has configuration data.
     */
    Class getConfigurableEntityClass(Class type);

    /** Consumable resource interface to its ConsumerData. */
    Map getConsumerMap();

    /** Referenceable entity interface to its ReferenceData. */
    Map getReferenceMap();

    /** Configurable entity interface to its ConfigurationData. */
    Map getConfigurationMap();

    /** Capacity provider interface to its CapacityData. */
    Map getCapacityMap();

    /** Consumer interface to the list of resource interfaces it may consume. */
    Map getConsumerConsumableResourceMap();

    /** Entity interface to its specification interface. */
    Map<Class, Class> getEntitySpecRelationshipMap();

    /** Entity interface to the interface of its place relationship. */
    Map<Class, Class> getPlaceRelationshipMap();

    /** Entity interface to the interface of its party relationship. */
    Map<Class, Class> getPartyRelationshipMap();

    /** Role-enabled entity interface to its role interface. */
    Map<Class, Class> getRoleEnabledMap();

    /** Entity interface to the name of the method that lists its involvements. */
    Map<Class, String> getMethodInvolvementMap();

    /** Entity class simple name to the table of its row locks. */
    Map<String, String> getRowLockEnabledMap();

    /** Network address type to the class name of its domain event listener. */
    Map<String, String> getNetworkAddressDomainEventListenerMap();

    /** Business object type name to its topology type id. */
    Map<String, Long> getBusinessObjectTypeMap();

    /** Topology-enabled entity name to its interface. */
    Map<String, Class> getTopologyEnabledMap();

    /** Topology relationship name to its interface. */
    Map<String, Class> getTopologyEnabledRelsMap();

    /** Entity interface to its relationships by attribute name. */
    Map<Class, HashMap<String, RelationshipData>> getRelationshipMap();

    /**
     * Returns the relationships of the entity class (looked up by its interface), or null.
     */
    Map<String, RelationshipData> getRelationshipData(Class type);

    /** Resource interfaces whose children cannot be consumed. */
    List<Class> getChildNotConsumableList();

    /** Entity interfaces whose children cannot be referenced. */
    List<Class> getChildNotReferenceableList();

    /** Entity interfaces whose specification is optional. */
    List<Class> getSpecOptionalEntityList();

    /**
     * Returns the name under which inventory groups refer to the group-enabled type.
     */
    String getGroupEnabledName(Class type);

    /**
     * Returns the file attachment class of the given file-attachment-enabled type.
     */
    Class getFileAttachmentClass(Class type);
}
