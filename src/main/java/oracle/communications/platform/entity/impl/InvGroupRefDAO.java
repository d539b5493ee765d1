/*
 * Maps one membership of an entity in an inventory group as a JPA mapped superclass: a many-to-one
 * link to the group, twelve nullable many-to-one member columns with one per member type, and five
 * plain string columns. setEntity writes the member into each field whose type it matches and
 * nulls the others, and getEntity finds it again by scanning those fields in a fixed order. The
 * generic from/to accessors wrap these, so the member reads as the from entity and the group as
 * the to entity without the caller knowing the member's type.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of InvGroupRef: the group, the member (one field per group-enabled type,
 * named as the type registry's groupEnabledName gives it), the member's id, name and
 * specification name copied for filtering and sorting, and the role keys of the involvement.
 */
@MappedSuperclass
public abstract class InvGroupRefDAO extends PersistentImpl {

    /**
     * Column INVGROUP; read and written both through get/setInvGroup and through the to-entity
     * accessors, which share this field.
     */
    @ManyToOne
    @JoinColumn(name = "INVGROUP")
    private InventoryGroup invGroup;

    @ManyToOne
    @JoinColumn(name = "PARTY")
    private Party party;

    @ManyToOne
    @JoinColumn(name = "TELEPHONENUMBER")
    private TelephoneNumber telephoneNumber;

    @ManyToOne
    @JoinColumn(name = "IPADDRESS")
    private IPAddress iPAddress;

    @ManyToOne
    @JoinColumn(name = "IPSUBNET")
    private IPSubnet iPSubnet;

    @ManyToOne
    @JoinColumn(name = "CUSTOMNETWORKADDRESS")
    private CustomNetworkAddress customNetworkAddress;

    @ManyToOne
    @JoinColumn(name = "CUSTOMOBJECT")
    private CustomObject customObject;

    @ManyToOne
    @JoinColumn(name = "FLOWIDENTIFIER")
    private FlowIdentifier flowIdentifier;

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICEACCOUNT")
    private LogicalDeviceAccount logicalDeviceAccount;

    @ManyToOne
    @JoinColumn(name = "PHYSICALDEVICE")
    private PhysicalDevice physicalDevice;

    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    @ManyToOne
    @JoinColumn(name = "SERVICESPECIFICATION")
    private ServiceSpecification serviceSpecification;

    /**
     * Set only through its own setter: nothing here fills the id, name or spec name from the
     * member, so a caller that changes the member must update these too.
     */
    private String participatingEntityId;

    private String participatingEntityName;

    private String participatingEntitySpecName;

    /**
     * Role keys are plain strings, stored as given and not checked against the member or group.
     */
    private String fromEntityRoleKey;

    private String toEntityRoleKey;

    public InventoryGroup getInvGroup() {
        return invGroup;
    }

    public void setInvGroup(InventoryGroup invGroup) {
        this.invGroup = invGroup;
    }

    /**
     * Returns the member of the group, whichever group-enabled type it is.
     */
    public GroupEnabled getEntity() {
        // The array order decides the result, because the first non-null field wins. For a member
        // that is a Pipe, setEntity leaves the other eleven fields null, so the loop passes ten
        // nulls and returns the eleventh element.
        for (Object entity : new Object[] { party, telephoneNumber, iPAddress, iPSubnet, customNetworkAddress,
                customObject, flowIdentifier, logicalDevice, logicalDeviceAccount, physicalDevice, pipe,
                serviceSpecification }) {
            if (entity != null) {
                // The cast assumes each member type is GroupEnabled; a stored value that is not
                // would raise ClassCastException.
                return (GroupEnabled) entity;
            }
        }
        // Null when no member is set, as on a new record or after setEntity(null).
        return null;
    }

    /**
     * Sets the member of the group in the field of its type; the other member fields are cleared.
     */
    public void setEntity(GroupEnabled entity) {
        // Each line tests the entity against one type and clears the field otherwise, so a
        // previous member of another type is dropped; with null every instanceof is false and all
        // twelve fields are cleared.
        party = entity instanceof Party ? (Party) entity : null;
        telephoneNumber = entity instanceof TelephoneNumber ? (TelephoneNumber) entity : null;
        iPAddress = entity instanceof IPAddress ? (IPAddress) entity : null;
        iPSubnet = entity instanceof IPSubnet ? (IPSubnet) entity : null;
        customNetworkAddress = entity instanceof CustomNetworkAddress ? (CustomNetworkAddress) entity : null;
        customObject = entity instanceof CustomObject ? (CustomObject) entity : null;
        flowIdentifier = entity instanceof FlowIdentifier ? (FlowIdentifier) entity : null;
        logicalDevice = entity instanceof LogicalDevice ? (LogicalDevice) entity : null;
        logicalDeviceAccount = entity instanceof LogicalDeviceAccount ? (LogicalDeviceAccount) entity : null;
        physicalDevice = entity instanceof PhysicalDevice ? (PhysicalDevice) entity : null;
        pipe = entity instanceof Pipe ? (Pipe) entity : null;
        serviceSpecification = entity instanceof ServiceSpecification ? (ServiceSpecification) entity : null;
    }

    /**
     * The only member type with a typed getter here; it returns null whenever the member is of
     * another type.
     */
    public Party getParty() {
        return party;
    }

    /**
     * The member: the involvement goes from the member to its group.
     */
    public Persistent getFromEntity() {
        return getEntity();
    }

    public void setFromEntity(Persistent fromEntity) {
        // The cast throws ClassCastException for a Persistent that is not GroupEnabled; null
        // passes it and clears every member field.
        setEntity((GroupEnabled) fromEntity);
    }

    public Persistent getToEntity() {
        return invGroup;
    }

    public void setToEntity(Persistent toEntity) {
        // Any Persistent other than an InventoryGroup raises ClassCastException; null unlinks the
        // group.
        invGroup = (InventoryGroup) toEntity;
    }

    public String getParticipatingEntityId() {
        return participatingEntityId;
    }

    public void setParticipatingEntityId(String participatingEntityId) {
        this.participatingEntityId = participatingEntityId;
    }

    public String getParticipatingEntityName() {
        return participatingEntityName;
    }

    public void setParticipatingEntityName(String participatingEntityName) {
        this.participatingEntityName = participatingEntityName;
    }

    public String getParticipatingEntitySpecName() {
        return participatingEntitySpecName;
    }

    public void setParticipatingEntitySpecName(String participatingEntitySpecName) {
        this.participatingEntitySpecName = participatingEntitySpecName;
    }

    public String getFromEntityRoleKey() {
        return fromEntityRoleKey;
    }

    public void setFromEntityRoleKey(String fromEntityRoleKey) {
        this.fromEntityRoleKey = fromEntityRoleKey;
    }

    public String getToEntityRoleKey() {
        return toEntityRoleKey;
    }

    public void setToEntityRoleKey(String toEntityRoleKey) {
        this.toEntityRoleKey = toEntityRoleKey;
    }
}
