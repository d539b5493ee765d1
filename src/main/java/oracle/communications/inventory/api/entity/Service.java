/*
 * JPA entity for a service in table SERVICE, holding its identity, states, validity period and
 * external-system fields, plus links to its specification, current assignment, characteristics,
 * configuration versions, parties and places. Most members are plain accessors. The members with
 * logic build display text, where getDisplayInfo feeds getEntityDescription, and read flags from
 * the state, external arrangement or specification. They also keep validFor and the configuration
 * list in the shapes callers use. Setters typed by interface cast to the concrete class, so they
 * need a ServiceStatus or ServiceAssignment.
 */
package oracle.communications.inventory.api.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.Inventory;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A service: what is delivered to a party, designed through its configuration versions, which
 * assign and reference the resources it uses. A service may itself be assigned to another
 * service (ServiceAssignmentToService).
 */
@Entity
@Table(name = "SERVICE")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class Service extends PersistentImpl implements Inventory, LogicalResource, ConsumableResource, Configurable,
        ConfigurationReferenceEnabled, ExternalEnabled, LifeCycleManaged, CharacteristicExtensible<ServiceCharacteristic> {

    /**
     * Query field handles whose text matches the place and specification fields below; renaming
     * either field means changing its handle too.
     */
    public static final EntityField _place = new EntityField("place");
    public static final EntityField _specification = new EntityField("specification");

    private String id;

    private String name;

    /**
     * The description column allows up to 4000 characters.
     */
    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private ServiceSpecification specification;

    /**
     * Stored by constant name, so renaming a ServiceStatus constant leaves existing rows unmapped;
     * getSuspended compares against this field.
     */
    @Enumerated(EnumType.STRING)
    private ServiceStatus adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Starts as an empty period, but it can still become null after setValidFor(null), which is
     * why getValidFor checks again.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @Enumerated(EnumType.STRING)
    private ExternalArrangementType externalArrangement;

    private String externalManagementDomain;

    private String externalName;

    private String externalObjectId;

    /**
     * A single ServiceAssignment row reached through column CURRENTASSIGNMENT, filled by
     * setCurrentAssignment.
     */
    @ManyToOne
    @JoinColumn(name = "CURRENTASSIGNMENT")
    private ServiceAssignment currentAssignment;

    /**
     * The service owns its characteristics: with cascade ALL and orphanRemoval, storing or
     * removing the service does the same to them, and a value dropped from this set is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<ServiceCharacteristic> characteristics = new InvHashSet<ServiceCharacteristic>();

    /**
     * Versions are read in ascending versionNumber order. Only removal cascades here, so deleting
     * the service deletes its versions, but a new version must be stored on its own.
     */
    @OneToMany(mappedBy = "service", cascade = CascadeType.REMOVE)
    @OrderBy("versionNumber")
    private List<ServiceConfigurationVersion> configurations = new InvArrayList<ServiceConfigurationVersion>();

    @OneToMany(mappedBy = "service")
    private Set<PartyServiceRel> party = new InvHashSet<PartyServiceRel>();

    @OneToMany(mappedBy = "service")
    private Set<PlaceServiceRel> place = new InvHashSet<PlaceServiceRel>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the id followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        // With id "S1" and name "Fiber" this gives "S1 Fiber". With only one of them set it gives
        // that one alone, and with neither it gives null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public ServiceSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(ServiceSpecification specification) {
        this.specification = specification;
    }

    public ServiceStatus getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // The cast throws ClassCastException for any AdminStateEnum that is not a ServiceStatus;
        // null passes through.
        this.adminState = (ServiceStatus) adminState;
    }

    /**
     * Whether the service is suspended: its state is SUSPENDED.
     */
    public boolean getSuspended() {
        // A null adminState counts as not suspended.
        return adminState == ServiceStatus.SUSPENDED;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TimePeriod getValidFor() {
        // Replaces a null period with an empty one, so callers can set dates on the result without
        // a null check.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public ExternalArrangementType getExternalArrangement() {
        return externalArrangement;
    }

    public void setExternalArrangement(ExternalArrangementType externalArrangement) {
        this.externalArrangement = externalArrangement;
    }

    public String getExternalManagementDomain() {
        return externalManagementDomain;
    }

    public void setExternalManagementDomain(String externalManagementDomain) {
        this.externalManagementDomain = externalManagementDomain;
    }

    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public String getExternalObjectId() {
        return externalObjectId;
    }

    public void setExternalObjectId(String externalObjectId) {
        this.externalObjectId = externalObjectId;
    }

    public boolean isFederated() {
        // A null externalArrangement counts as not federated.
        return externalArrangement == ExternalArrangementType.FEDERATED;
    }

    /**
     * Nothing to clear: entity ids are given only when an entity is stored, so a service never
     * holds a temporary one.
     */
    public void unsetTemporaryEntityId() {
    }

    public ServiceAssignment getCurrentAssignment() {
        return currentAssignment;
    }

    public void setCurrentAssignment(Assignment assignment) {
        // The cast requires a ServiceAssignment; null clears the current assignment.
        currentAssignment = (ServiceAssignment) assignment;
    }

    /**
     * The service may be consumed by several services at once when its specification allows its
     * consumable to be shared.
     */
    public boolean isConsumableEntitySharable() {
        // Gives false when the service has no specification, so only a specification can make the
        // service shareable.
        return specification != null && specification.getConsumableMayBeShared();
    }

    public String getEntityDescription() {
        // For id "S1" and name "Fiber" this gives "Service S1 Fiber". With neither set it gives
        // "Service null".
        return "Service " + getDisplayInfo();
    }

    /**
     * A service may consume resources that other consumers consume as well.
     */
    public boolean doesConsumerAllowSharedConsumption() {
        return true;
    }

    public Set<ServiceCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<ServiceCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public ServiceCharacteristic makeCharacteristicInstance() {
        // The new characteristic is made through the persistence helper and is not added to the
        // characteristics set; the caller must add it.
        return PersistenceHelper.makeEntity(ServiceCharacteristic.class);
    }

    /**
     * Returns the configuration versions of the service, by version number, as an ArrayList
     * (the list type its readers cast to, also once read from the store).
     */
    public List<ServiceConfigurationVersion> getConfigurations() {
        // When the held list is not an ArrayList, a copy replaces it. After that, changes made
        // through the returned list go to the copy the field now holds.
        if (!(configurations instanceof ArrayList)) {
            configurations = new ArrayList<ServiceConfigurationVersion>(configurations);
        }
        return configurations;
    }

    public void setConfigurations(List<ServiceConfigurationVersion> configurations) {
        this.configurations = configurations;
    }

    public void sortConfigurations() {
        // Sorts the held list in place by highest version number first, which is the reverse of
        // the ascending order the mapping reads it in.
        Collections.sort(configurations, Comparator.comparingInt(ServiceConfigurationVersion::getVersionNumber).reversed());
    }

    /**
     * Returns the relations of the service to the parties it involves.
     */
    public Set<PartyServiceRel> getParty() {
        return party;
    }

    /**
     * Returns the relations of the service to its places.
     */
    public Set<PlaceServiceRel> getPlace() {
        return place;
    }

    public void setPlace(Set<PlaceServiceRel> place) {
        // Replaces the whole set. The service field of each PlaceServiceRel is left unchanged.
        this.place = place;
    }

}
