/*
 * Stores one design version of a pipe: its status, action, spec, items, previous version, version
 * number and id, cancellable flag, A and Z end codes and property locations, connectivity
 * identifier, and the termination point relations that point back at it. The version is linked to
 * its pipe in two directions. setConfigurable and a pre-persist callback each add the version to
 * the pipe's configurations list if it is not already there. getConfigItemTypeConfig scans the
 * items for the CONFIG one. refresh reloads the managed instance from the database.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;

import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * A configuration (design) version of a pipe: its items, state, originating and terminating
 * termination points, and the end codes and identifier of the connectivity as the version has
 * them. The pipe is the configurable entity of the version (field "pipe").
 */
@Entity
public class PipeConfigurationVersion extends InventoryConfigurationVersion {

    /**
     * setPipe only sets this field, unlike setConfigurable; the pipe's list is still updated by
     * joinPipe when the version is persisted.
     */
    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    @Enumerated(EnumType.STRING)
    private ConfigurationStatus configState;

    @Enumerated(EnumType.STRING)
    private ConfigurationAction action;

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    /**
     * Owned by each item's configuration field. CascadeType.ALL makes persist, merge, remove and
     * refresh of this version apply to its items too, and items load in ascending entityId order.
     */
    @OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
    @OrderBy("entityId")
    private List<PipeConfigurationItem> configItems = new InvArrayList<PipeConfigurationItem>();

    /**
     * setPreviousConfiguration accepts the wider InventoryConfigurationVersion type and casts it,
     * so only a PipeConfigurationVersion or null may be given.
     */
    @ManyToOne
    @JoinColumn(name = "PREVIOUSCONFIGURATION")
    private PipeConfigurationVersion previousConfiguration;

    private int versionNumber;

    private String versionId;

    /**
     * Primitive boolean, so a version is not cancellable until setIsCancellable(true) is called.
     */
    private boolean isCancellable;

    @ManyToOne
    @JoinColumn(name = "ANETWORKENTITYCODE")
    private NetworkEntityCode aNetworkEntityCode;

    @ManyToOne
    @JoinColumn(name = "ZNETWORKENTITYCODE")
    private NetworkEntityCode zNetworkEntityCode;

    private String connectivityIdentifier;

    @ManyToOne
    @JoinColumn(name = "APROPERTYLOCATION")
    private PropertyLocation aPropertyLocation;

    @ManyToOne
    @JoinColumn(name = "ZPROPERTYLOCATION")
    private PropertyLocation zPropertyLocation;

    /**
     * Mapped by PipeTPPipeTPRel.originating and not cascaded. Adding a relation to this list alone
     * stores nothing; the relation's setOriginating must name this version, and the relation must
     * be persisted itself.
     */
    @OneToMany(mappedBy = "originating")
    @OrderBy("entityId")
    private List<PipeTPPipeTPRel> originatingTPs = new InvArrayList<PipeTPPipeTPRel>();

    /**
     * Same as originatingTPs, but through PipeTPPipeTPRel.terminating and setTerminating.
     */
    @OneToMany(mappedBy = "terminating")
    @OrderBy("entityId")
    private List<PipeTPPipeTPRel> terminatingTPs = new InvArrayList<PipeTPPipeTPRel>();

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public Pipe getConfigurable() {
        return pipe;
    }

    /** Also adds the version to the configurations of the pipe, which show it before it is read back. */
    public void setConfigurable(Configurable configurable) {
        pipe = (Pipe) configurable;
        // Calling joinPipe here makes the version appear in pipe.getConfigurations() at once,
        // before any flush or re-read.
        joinPipe();
    }

    /** A stored version is in its pipe's list of versions, as it is read in the same transaction. */
    @PrePersist
    void joinPipe() {
        // The contains check keeps the version from being added twice when setConfigurable already
        // added it; a null pipe is skipped.
        if (pipe != null && !pipe.getConfigurations().contains(this)) {
            pipe.getConfigurations().add(this);
        }
    }

    public ConfigurationStatus getConfigState() {
        return configState;
    }

    public void setConfigState(ConfigurationStatus configState) {
        this.configState = configState;
    }

    public ConfigurationAction getAction() {
        return action;
    }

    public void setAction(ConfigurationAction action) {
        this.action = action;
    }

    public InventoryConfigurationSpec getConfigSpec() {
        return configSpec;
    }

    public void setConfigSpec(InventoryConfigurationSpec configSpec) {
        this.configSpec = configSpec;
    }

    public List<PipeConfigurationItem> getConfigItems() {
        return configItems;
    }

    /**
     * Returns the item of configuration type CONFIG, or null.
     */
    public PipeConfigurationItem getConfigItemTypeConfig() {
        // Returns the first match in list order, so if several items have the CONFIG type, the
        // later ones are never returned.
        for (PipeConfigurationItem item : configItems) {
            if (item.getConfigType() == ConfigurationType.CONFIG) {
                return item;
            }
        }
        return null;
    }

    public PipeConfigurationVersion getPreviousConfiguration() {
        return previousConfiguration;
    }

    public void setPreviousConfiguration(InventoryConfigurationVersion previousConfiguration) {
        this.previousConfiguration = (PipeConfigurationVersion) previousConfiguration;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public boolean getIsCancellable() {
        return isCancellable;
    }

    public void setIsCancellable(boolean isCancellable) {
        this.isCancellable = isCancellable;
    }

    public NetworkEntityCode getANetworkEntityCode() {
        return aNetworkEntityCode;
    }

    public void setANetworkEntityCode(NetworkEntityCode aNetworkEntityCode) {
        this.aNetworkEntityCode = aNetworkEntityCode;
    }

    public NetworkEntityCode getZNetworkEntityCode() {
        return zNetworkEntityCode;
    }

    public void setZNetworkEntityCode(NetworkEntityCode zNetworkEntityCode) {
        this.zNetworkEntityCode = zNetworkEntityCode;
    }

    public String getConnectivityIdentifier() {
        return connectivityIdentifier;
    }

    public void setConnectivityIdentifier(String connectivityIdentifier) {
        this.connectivityIdentifier = connectivityIdentifier;
    }

    public PropertyLocation getAPropertyLocation() {
        return aPropertyLocation;
    }

    public void setAPropertyLocation(PropertyLocation aPropertyLocation) {
        this.aPropertyLocation = aPropertyLocation;
    }

    public PropertyLocation getZPropertyLocation() {
        return zPropertyLocation;
    }

    public void setZPropertyLocation(PropertyLocation zPropertyLocation) {
        this.zPropertyLocation = zPropertyLocation;
    }

    /**
     * Returns the relations that name the originating termination points of this version.
     */
    public List<PipeTPPipeTPRel> getOriginatingTPs() {
        return originatingTPs;
    }

    /**
     * Returns the relations that name the terminating termination points of this version.
     */
    public List<PipeTPPipeTPRel> getTerminatingTPs() {
        return terminatingTPs;
    }

    /**
     * Reads the version again from the database into the current persistence context and returns
     * that instance.
     */
    public Persistent refresh() {
        // The refresh works on the instance that connect() returns, and that instance, not
        // necessarily this object, is the result.
        Persistent current = connect();
        javax.persistence.EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
        // EntityManager.refresh throws IllegalArgumentException for an entity that is not managed,
        // so an unmanaged instance is returned without being reloaded.
        if (em.contains(current)) {
            em.refresh(current);
        }
        return current;
    }
}
