package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A pipe: a path that carries a signal between termination points, with its external identity
 * (a connectivity may be federated from another system). It is the root of the connectivities,
 * channels and interconnections (single table inheritance): all of them are rows of the one table
 * PIPE, as the native SQL reads columns of several of its classes from it.
 */
@Entity
@Table(name = "PIPE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(length = 64)
public class Pipe extends PersistentImpl implements LogicalResource, ConsumableResource, Configurable,
        ConfigurationReferenceEnabled, RoleEnabled, CharacteristicExtensible<PipeCharacteristic>, CapacityProvider,
        CapacityConsumer, CapacityUnit, ExternalEnabled, TopologyObject, LifeCycleManaged,
        BusinessInteractionEnabled {

    public static final EntityField _id = new EntityField("id");
    public static final EntityField _name = new EntityField("name");
    public static final EntityField _networkEdges = new EntityField("networkEdges");

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    private boolean noSpec;

    private String partition;

    private String owner;

    private String permissions;

    @Enumerated(EnumType.STRING)
    private Medium medium;

    @Enumerated(EnumType.STRING)
    private TransmissionSignalType transmissionSignalType;

    private boolean gapPipe;

    private boolean versioned;

    private int minTrailPaths;

    private int maxTrailPaths;

    @Enumerated(EnumType.STRING)
    private ExternalArrangementType externalArrangement;

    private String externalManagementDomain;

    private String externalName;

    private String externalObjectId;

    @Column(precision = 38, scale = 10)
    private BigDecimal capacityUnitAmount;

    @ManyToOne
    @JoinColumn(name = "CAPACITYUNITOFMEASURE")
    private UnitOfMeasure capacityUnitOfMeasure;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private PipeSpecification specification;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<PipeCharacteristic> characteristics = new InvHashSet<PipeCharacteristic>();

    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<PipeRole> invRoles = new InvHashSet<PipeRole>();

    @OneToMany(mappedBy = "pipe", cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    @OrderBy("versionNumber")
    private List<PipeConfigurationVersion> configurations = new InvArrayList<PipeConfigurationVersion>();

    @OneToMany(mappedBy = "capacityProvider", cascade = CascadeType.ALL)
    private Set<PipeCapacityProvided> capacityProvided = new InvHashSet<PipeCapacityProvided>();

    @OneToMany(mappedBy = "capacityConsumer", cascade = CascadeType.ALL)
    private Set<PipeCapacityRequired> capacityRequired = new InvHashSet<PipeCapacityRequired>();

    @OneToMany(mappedBy = "pipe")
    private Set<PipeConsumer> consumers = new InvHashSet<PipeConsumer>();

    /** The assignments that the pipe consumes (a connectivity's gaps) go with the pipe. */
    @OneToMany(mappedBy = "pipeConsumer", cascade = CascadeType.REMOVE)
    private Set<PipeAssignmentToPipe> consumedAssignments = new InvHashSet<PipeAssignmentToPipe>();

    /** The current assignment (column CURRENTASSIGNMENT, which native SQL updates). */
    @ManyToOne
    @JoinColumn(name = "CURRENTASSIGNMENT")
    private PipeAssignment currentAssignment;

    @OneToMany(mappedBy = "pipe", cascade = CascadeType.ALL)
    @OrderBy("entityId")
    private List<PipePipeTPRel> pipeTerminationPoints = new InvArrayList<PipePipeTPRel>();

    @OneToOne(mappedBy = "childPipe")
    private PipeRel parentPipe;

    @OneToMany(mappedBy = "pipe")
    private Set<NetEdgePipeRel> networkEdges = new InvHashSet<NetEdgePipeRel>();

    @OneToMany(mappedBy = "trail")
    @OrderBy("entityId")
    private List<TrailPath> trailPaths = new InvArrayList<TrailPath>();

    @OneToMany(mappedBy = "trail")
    @OrderBy("entityId")
    private List<TrailPipeRel> pipes = new InvArrayList<TrailPipeRel>();

    @OneToMany(mappedBy = "pipe")
    private List<TrailPipeRel> trails = new InvArrayList<TrailPipeRel>();

    @OneToMany(mappedBy = "childPipe")
    private Set<TrailPipeRelPipeRel> trailPipeRels = new InvHashSet<TrailPipeRelPipeRel>();

    @Transient
    private transient boolean ignoreVersion;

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

    public String getEntityDescription() {
        return description;
    }

    /**
     * Returns the id followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public boolean getNoSpec() {
        return noSpec;
    }

    public void setNoSpec(boolean noSpec) {
        this.noSpec = noSpec;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public TransmissionSignalType getTransmissionSignalType() {
        return transmissionSignalType;
    }

    public void setTransmissionSignalType(TransmissionSignalType transmissionSignalType) {
        this.transmissionSignalType = transmissionSignalType;
    }

    /**
     * True for a pipe that stands for a gap in a path.
     */
    public boolean getGapPipe() {
        return gapPipe;
    }

    public void setGapPipe(boolean gapPipe) {
        this.gapPipe = gapPipe;
    }

    /**
     * True for a pipe whose design is kept in configuration versions.
     */
    public boolean getVersioned() {
        return versioned;
    }

    public void setVersioned(boolean versioned) {
        this.versioned = versioned;
    }

    public int getMinTrailPaths() {
        return minTrailPaths;
    }

    public void setMinTrailPaths(int minTrailPaths) {
        this.minTrailPaths = minTrailPaths;
    }

    public int getMaxTrailPaths() {
        return maxTrailPaths;
    }

    public void setMaxTrailPaths(int maxTrailPaths) {
        this.maxTrailPaths = maxTrailPaths;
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
        return externalArrangement == ExternalArrangementType.FEDERATED;
    }

    /**
     * Nothing to clear: entity ids are given only when an entity is stored, so a pipe never holds
     * a temporary one.
     */
    public void unsetTemporaryEntityId() {
    }

    public BigDecimal getCapacityUnitAmount() {
        return capacityUnitAmount;
    }

    public void setCapacityUnitAmount(BigDecimal capacityUnitAmount) {
        this.capacityUnitAmount = capacityUnitAmount;
    }

    public UnitOfMeasure getCapacityUnitOfMeasure() {
        return capacityUnitOfMeasure;
    }

    public void setCapacityUnitOfMeasure(UnitOfMeasure capacityUnitOfMeasure) {
        this.capacityUnitOfMeasure = capacityUnitOfMeasure;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        this.adminState = (InventoryState) adminState;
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
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public PipeSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(PipeSpecification specification) {
        this.specification = specification;
    }

    public Set<PipeCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<PipeCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public PipeCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(PipeCharacteristic.class);
    }

    /**
     * Returns the roles of the pipe: a set of PipeRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        this.invRoles = (Set) invRoles;
    }

    public PipeRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(PipeRole.class);
    }

    /**
     * Returns the configuration versions of the pipe, by version number, as an ArrayList
     * (the list type its readers cast to, also once read from the store).
     */
    public List<PipeConfigurationVersion> getConfigurations() {
        if (!(configurations instanceof ArrayList)) {
            configurations = new ArrayList<PipeConfigurationVersion>(configurations);
        }
        return configurations;
    }

    public void sortConfigurations() {
        Collections.sort(configurations, Comparator.comparingInt(PipeConfigurationVersion::getVersionNumber).reversed());
    }

    /**
     * A pipe may be consumed by several consumers.
     */
    public boolean doesConsumerAllowSharedConsumption() {
        return true;
    }

    /**
     * A pipe (a facility) carries several riders, so it may be assigned more than once.
     */
    public boolean isConsumableEntitySharable() {
        return true;
    }

    /**
     * Returns the capacity the pipe provides: a set of PipeCapacityProvided.
     */
    public Set<PipeCapacityProvided> getCapacityProvided() {
        return capacityProvided;
    }

    /**
     * Returns the capacity the pipe requires: a set of PipeCapacityRequired.
     */
    public Set<PipeCapacityRequired> getCapacityRequired() {
        return capacityRequired;
    }

    /**
     * Returns the consumers (assignments) of this pipe.
     */
    public Set<PipeConsumer> getConsumers() {
        return consumers;
    }

    /**
     * Returns the assignment set by the last setCurrentAssignment, else the first assignment of
     * the pipe that is not unassigned.
     */
    public PipeAssignment getCurrentAssignment() {
        if (currentAssignment == null) {
            for (PipeConsumer consumer : consumers) {
                if (consumer instanceof PipeAssignment && consumer.getAdminState() != AssignmentState.UNASSIGNED) {
                    return (PipeAssignment) consumer;
                }
            }
        }
        return currentAssignment;
    }

    public void setCurrentAssignment(Assignment currentAssignment) {
        this.currentAssignment = (PipeAssignment) currentAssignment;
    }

    /**
     * Returns the relations of the pipe to its termination points.
     */
    public List<PipePipeTPRel> getPipeTerminationPoints() {
        return pipeTerminationPoints;
    }

    public void setPipeTerminationPoints(List<PipePipeTPRel> pipeTerminationPoints) {
        this.pipeTerminationPoints = pipeTerminationPoints;
    }

    /**
     * Returns the relation to the parent pipe (for a channel, its facility), or null.
     */
    public PipeRel getParentPipe() {
        return parentPipe;
    }

    public void setParentPipe(PipeRel parentPipe) {
        this.parentPipe = parentPipe;
    }

    public Set<NetEdgePipeRel> getNetworkEdges() {
        return networkEdges;
    }

    public List<TrailPath> getTrailPaths() {
        return trailPaths;
    }

    /**
     * Returns the relations of this pipe, as a trail, to the pipes that make it up.
     */
    public List<TrailPipeRel> getPipes() {
        return pipes;
    }

    /**
     * Returns the relations of this pipe to the trails it is part of.
     */
    public List<TrailPipeRel> getTrails() {
        return trails;
    }

    /**
     * Returns the relations that place this pipe (a channel) in trails, as a channel a pipe of the
     * trail rides on.
     */
    public Set<TrailPipeRelPipeRel> getTrailPipeRels() {
        return trailPipeRels;
    }

    /**
     * Returns the capacity of the pipe as a capacity unit: its unit amount and unit of measure.
     */
    public CapacityAmount getCapacityAmount() {
        return new CapacityAmount(capacityUnitAmount, capacityUnitOfMeasure);
    }

    /**
     * A pipe keeps its values itself: it has no version objects.
     */
    public Version getVersionObject() {
        return null;
    }

    public void setVersionObject(Version version) {
    }

    public Version getCurrentVersionObject() {
        return null;
    }

    public Version getNonTransientVersionObject() {
        return null;
    }

    @SuppressWarnings("rawtypes")
    public Set getVersions() {
        return Collections.emptySet();
    }

    public void setVersionRemoved(boolean versionRemoved) {
    }

    public void copyToVersionObject(Version version) {
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    /**
     * Returns the managed instance of the pipe in the current transaction.
     */
    public Pipe connect() {
        return (Pipe) super.connect();
    }

    /**
     * Reads the pipe again from the database into the current persistence context and returns
     * that instance.
     */
    public Pipe refresh() {
        Pipe current = connect();
        javax.persistence.EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
        if (em.contains(current)) {
            em.refresh(current);
        }
        return current;
    }
}
