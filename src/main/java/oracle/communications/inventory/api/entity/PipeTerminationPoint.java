package oracle.communications.inventory.api.entity;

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
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A pipe termination point: an end of one or more pipes, at a network entity code and a
 * property location, possibly mapped to a signal termination point.
 */
@Entity
public class PipeTerminationPoint extends PersistentImpl implements RootEntity, EntityConsumer, LifeCycleManaged,
        CharacteristicExtensible<PipeTerminationPointCharacteristic> {

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    private boolean noSpec;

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
    private PipeTerminationPointSpecification specification;

    @ManyToOne
    @JoinColumn(name = "NETWORKENTITYCODE")
    private NetworkEntityCode networkEntityCode;

    @ManyToOne
    @JoinColumn(name = "PROPERTYLOCATION")
    private PropertyLocation propertyLocation;

    @ManyToOne
    @JoinColumn(name = "SIGNALTERMINATIONPOINT")
    private SignalTerminationPoint signalTerminationPoint;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<PipeTerminationPointCharacteristic> characteristics = new InvHashSet<PipeTerminationPointCharacteristic>();

    @OneToMany(mappedBy = "pipeTerminationPoint")
    private Set<PipePipeTPRel> pipes = new InvHashSet<PipePipeTPRel>();

    @OneToMany(mappedBy = "childPipeTerminationPoint")
    private Set<PipeTPPipeTPRel> parentPipeTerminationPoints = new InvHashSet<PipeTPPipeTPRel>();

    @OneToMany(mappedBy = "pipeTerminationPoint")
    private Set<PlacePipeTerminationPointRel> place = new InvHashSet<PlacePipeTerminationPointRel>();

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

    public PipeTerminationPointSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(PipeTerminationPointSpecification specification) {
        this.specification = specification;
    }

    public NetworkEntityCode getNetworkEntityCode() {
        return networkEntityCode;
    }

    public void setNetworkEntityCode(NetworkEntityCode networkEntityCode) {
        this.networkEntityCode = networkEntityCode;
    }

    public PropertyLocation getPropertyLocation() {
        return propertyLocation;
    }

    public void setPropertyLocation(PropertyLocation propertyLocation) {
        this.propertyLocation = propertyLocation;
    }

    public SignalTerminationPoint getSignalTerminationPoint() {
        return signalTerminationPoint;
    }

    public void setSignalTerminationPoint(SignalTerminationPoint signalTerminationPoint) {
        this.signalTerminationPoint = signalTerminationPoint;
    }

    public Set<PipeTerminationPointCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<PipeTerminationPointCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public PipeTerminationPointCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(PipeTerminationPointCharacteristic.class);
    }

    /**
     * Returns the relations of the termination point to the pipes it terminates.
     */
    public Set<PipePipeTPRel> getPipes() {
        return pipes;
    }

    /**
     * Returns the relations to the termination points this one is mapped to or enabled by.
     */
    public Set<PipeTPPipeTPRel> getParentPipeTerminationPoints() {
        return parentPipeTerminationPoints;
    }

    /**
     * Returns the relations of the termination point to places.
     */
    public Set<PlacePipeTerminationPointRel> getPlace() {
        return place;
    }

    /**
     * A termination point may consume resources that other consumers consume as well.
     */
    public boolean doesConsumerAllowSharedConsumption() {
        return true;
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    /**
     * Reads the termination point again from the database into the current persistence context
     * and returns that instance.
     */
    public PipeTerminationPoint refresh() {
        PipeTerminationPoint current = (PipeTerminationPoint) connect();
        javax.persistence.EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
        if (em.contains(current)) {
            em.refresh(current);
        }
        return current;
    }
}
