/*
 * A persistent connectivity that extends Pipe with identification text, A and Z location codes,
 * references to rate code, connectivity function and technology, native EMS text, and three
 * collections keyed on pipe. All state is held in plain fields behind accessors, and no method
 * derives or checks a value. Six EntityField constants name fields by their attribute names. The
 * three collections are the inverse side of a pipe field in InvGroupRef, PlacePipeRel and
 * PipeDirectionality, so entries are stored by setting that field, not by adding to these sets.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * A connectivity: a pipe between two network locations, named by its connectivity identifier,
 * with its technology, rate code, function and serial. Connectivities are stored in table PIPE
 * with every other pipe (the Pipe hierarchy keeps one table), as the native SQL reads
 * ANETWORKLOCATIONENTITYCODE, RATECODE, CONNECTIVITYFUNCTION, IDENTIFIERFORMAT, SERIAL and SEGMENT
 * from PIPE rows of several connectivity classes.
 */
@Entity
@Table(name = "PIPE")
public class Connectivity extends Pipe implements GroupEnabled {

    /**
     * Each string must equal its field's name exactly, including the lower-case a and z prefixes.
     * A mismatch makes references through the constant miss the field.
     */
    public static final EntityField _aNetworkLocationEntityCode = new EntityField("aNetworkLocationEntityCode");
    public static final EntityField _zNetworkLocationEntityCode = new EntityField("zNetworkLocationEntityCode");
    public static final EntityField _rateCode = new EntityField("rateCode");
    public static final EntityField _connectivityFunction = new EntityField("connectivityFunction");
    public static final EntityField _serial = new EntityField("serial");
    public static final EntityField _technology = new EntityField("technology");

    private String connectivityIdentifier;

    /**
     * The A and Z ends are held as plain code text, not as references to location entities.
     */
    private String aNetworkLocationEntityCode;

    private String zNetworkLocationEntityCode;

    /**
     * The foreign key sits in column RATECODE. A null value means no rate code.
     */
    @ManyToOne
    @JoinColumn(name = "RATECODE")
    private RateCode rateCode;

    /**
     * The foreign key sits in column CONNECTIVITYFUNCTION.
     */
    @ManyToOne
    @JoinColumn(name = "CONNECTIVITYFUNCTION")
    private ConnectivityFunction connectivityFunction;

    /**
     * The foreign key sits in column TECHNOLOGY.
     */
    @ManyToOne
    @JoinColumn(name = "TECHNOLOGY")
    private Technology technology;

    /**
     * Stored as the constant's name, so reordering the constants of ConnectivityIdentifierFormat
     * is harmless. Renaming one leaves rows that hold the old name without a match.
     */
    @Enumerated(EnumType.STRING)
    private ConnectivityIdentifierFormat identifierFormat;

    /**
     * A primitive int that defaults to 0, so an unset serial and serial 0 look the same.
     */
    private int serial;

    private String segment;

    /**
     * Defaults to false until set.
     */
    private boolean isCapacityUnit;

    /**
     * The three native EMS fields are free text, stored and returned unchanged.
     */
    private String nativeEMSName;

    private String nativeEMSServiceState;

    private String nativeEMSAdminServiceState;

    private String physicalLocation;

    /**
     * Starts empty. An InvGroupRef joins this set in storage only through its pipe field.
     */
    @OneToMany(mappedBy = "pipe")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /**
     * Holds many PlacePipeRel entries despite its singular name, linked through their pipe field.
     */
    @OneToMany(mappedBy = "pipe")
    private Set<PlacePipeRel> place = new InvHashSet<PlacePipeRel>();

    /**
     * Starts empty and is filled in storage through PipeDirectionality.pipe.
     */
    @OneToMany(mappedBy = "pipe")
    private Set<PipeDirectionality> pipeDirectionalities = new InvHashSet<PipeDirectionality>();

    public String getConnectivityIdentifier() {
        return connectivityIdentifier;
    }

    public void setConnectivityIdentifier(String connectivityIdentifier) {
        this.connectivityIdentifier = connectivityIdentifier;
    }

    public String getANetworkLocationEntityCode() {
        return aNetworkLocationEntityCode;
    }

    public void setANetworkLocationEntityCode(String aNetworkLocationEntityCode) {
        this.aNetworkLocationEntityCode = aNetworkLocationEntityCode;
    }

    public String getZNetworkLocationEntityCode() {
        return zNetworkLocationEntityCode;
    }

    public void setZNetworkLocationEntityCode(String zNetworkLocationEntityCode) {
        this.zNetworkLocationEntityCode = zNetworkLocationEntityCode;
    }

    public RateCode getRateCode() {
        return rateCode;
    }

    public void setRateCode(RateCode rateCode) {
        this.rateCode = rateCode;
    }

    public ConnectivityFunction getConnectivityFunction() {
        return connectivityFunction;
    }

    public void setConnectivityFunction(ConnectivityFunction connectivityFunction) {
        this.connectivityFunction = connectivityFunction;
    }

    public Technology getTechnology() {
        return technology;
    }

    public void setTechnology(Technology technology) {
        this.technology = technology;
    }

    public ConnectivityIdentifierFormat getIdentifierFormat() {
        return identifierFormat;
    }

    public void setIdentifierFormat(ConnectivityIdentifierFormat identifierFormat) {
        this.identifierFormat = identifierFormat;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    /**
     * Tells whether the connectivity is a capacity unit: a channel made inside a multiplexed
     * facility rather than a connectivity of its own.
     */
    public boolean getIsCapacityUnit() {
        return isCapacityUnit;
    }

    public void setIsCapacityUnit(boolean isCapacityUnit) {
        this.isCapacityUnit = isCapacityUnit;
    }

    public String getNativeEMSName() {
        return nativeEMSName;
    }

    public void setNativeEMSName(String nativeEMSName) {
        this.nativeEMSName = nativeEMSName;
    }

    public String getNativeEMSServiceState() {
        return nativeEMSServiceState;
    }

    public void setNativeEMSServiceState(String nativeEMSServiceState) {
        this.nativeEMSServiceState = nativeEMSServiceState;
    }

    public String getNativeEMSAdminServiceState() {
        return nativeEMSAdminServiceState;
    }

    public void setNativeEMSAdminServiceState(String nativeEMSAdminServiceState) {
        this.nativeEMSAdminServiceState = nativeEMSAdminServiceState;
    }

    public String getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(String physicalLocation) {
        this.physicalLocation = physicalLocation;
    }

    /**
     * Returns the references of the inventory groups the connectivity belongs to.
     */
    public Set<InvGroupRef> getGroups() {
        // Returns the held set itself, so a caller's edits change the entity's set. The class has
        // no setter for it.
        return groups;
    }

    /**
     * Returns the relationships of places with the connectivity.
     */
    public Set<PlacePipeRel> getPlace() {
        // Also returns the live set with no setter. Adding here without setting the entry's pipe
        // stores nothing.
        return place;
    }

    public Set<PipeDirectionality> getPipeDirectionalities() {
        // Returns the live set, and like the other two collections it has no setter.
        return pipeDirectionalities;
    }
}
