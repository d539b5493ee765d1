package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation class for FlowIdentifierSearchCriteria
 *
 */
public class FlowIdentifierSearchCriteriaImpl extends InventorySearchCriteriaImpl implements FlowIdentifierSearchCriteria {
  /**
   * {@code identifier}
   */
  private static final String IDENTIFIER = "identifier";
  /**
   * {@code description}
   */
  private static final String DESCRIPTION = "description";
  /**
   * {@code id}
   */
  private static final String ID = "id";
  /**
   * {@code name}
   */
  private static final String NAME = "name";

  /**
   * Entity-valued filters are kept in plain fields, while description, identifier, id and name go
   * through criteria items stored under the name constants above.
   */
  private InventoryState adminState;
  private AssignmentState assignmentState;
  private FlowIdentifierSpecification flowIdentifierSpecification;
  private NetworkAddressDomain domain;
  /**
   * Starts as an empty list, so the getter returns a list rather than null unless a caller sets
   * null.
   */
  private List<InventoryGroup> inventoryGroups = new ArrayList<InventoryGroup>();
  /**
   * Starts as an empty list for the same reason as inventoryGroups.
   */
  private List<Reservation> reservations = new ArrayList<Reservation>();

  /**
   * The constructor for FlowIdentifierSearchCriteriaImpl class
   */
  public FlowIdentifierSearchCriteriaImpl() {
    super();
  }

  /**
   * Retrieves the admin state of the FlowIdentifier.
   * 
   * @return an InventoryState that describes the allowable values for the admin state of a FlowIdentifier.
   */
  public InventoryState getAdminState() {
    return adminState;
  }

  /**
   * Retrieves the assignment state of the FlowIdentifier.
   * 
   * @return an AssignmentState that describes the allowable values for the assignment state of a FlowIdentifier.
   */
  public AssignmentState getAssignmentState() {
    return assignmentState;
  }

  /**
   * Retrieves a specification that describes a FlowIdentifier.
   * 
   * @return a specification that describes the a FlowIdentifier.
   */
  public FlowIdentifierSpecification getFlowIdentifierSpecification() {
    return flowIdentifierSpecification;
  }

  /**
   * Retrieves the description of the FlowIdentifier.
   * 
   * @return the criteria item for the description of a FlowIdentifier.
   */
  public CriteriaItem getDescription() {
    // The lookup key is the same constant that setDescription writes onto the item, so the getter
    // and setter must keep using one key.
    return getCriteriaItem(DESCRIPTION);
  }

  /**
   * Retrieves a general purpose string used to identify the FlowIdentifier.
   * 
   * @return the criteria item for the identifier of a FlowIdentifier.
   */
  public CriteriaItem getIdentifier() {
    return getCriteriaItem(IDENTIFIER);
  }

  /**
   * Retrieves the unique inventory managed identifier of a FlowIdentifier.
   * 
   * @return the criteria item for the id of a FlowIdentifier.
   */
  public CriteriaItem getId() {
    return getCriteriaItem(ID);
  }

  /**
   * Retrieves the name of the FlowIdentifier.
   * 
   * @return the criteria item for the name of a FlowIdentifier.
   */
  public CriteriaItem getName() {
    return getCriteriaItem(NAME);
  }

  /**
   * Sets the admin state of a FlowIdentifier.
   * 
   * @param state an InventoryState object.
   */
  public void setAdminState(InventoryState state) {
    adminState = state;
  }

  /**
   * Sets the assignment state of a FlowIdentifier.
   * 
   * @param state an AssignmentState object.
   */
  public void setAssignmentState(AssignmentState state) {
    assignmentState = state;
  }

  /**
   * Sets the specification that describes a FlowIdentifier.
   * 
   * @param spec a FlowIdentifierSpecification object.
   */
  public void setFlowIdentifierSpecification(FlowIdentifierSpecification spec) {
    flowIdentifierSpecification = spec;
  }

  /**
   * 
   * Sets the description of the FlowIdentifier.
   * 
   * @param description a CriteriaItem that contains the description of a FlowIdentifier.
   */
  public void setDescription(CriteriaItem description) {
    // Null is rejected before the item is renamed. The exception carries no message.
    if (description == null) {
      throw new IllegalArgumentException();
    }
    // The caller's own CriteriaItem is changed: whatever name it had is overwritten with the field
    // key. One instance passed to two setters ends up carrying the name from the last call.
    description.setName(DESCRIPTION);
    setCriteriaItem(description);
  }

  /**
   * 
   * Sets the identifier of the FlowIdentifier.
   * 
   * @param identifier a CriteriaItem that contains the identifier of a FlowIdentifier.
   */
  public void setIdentifier(CriteriaItem identifier) {
    // Same rule as setDescription: null is rejected, and the passed item is renamed to the
    // identifier key.
    if (identifier == null) {
      throw new IllegalArgumentException();
    }
    identifier.setName(IDENTIFIER);
    setCriteriaItem(identifier);
  }

  /**
   * 
   * Sets the id of the FlowIdentifier.
   * 
   * @param id a CriteriaItem that contains the id of a FlowIdentifier.
   */
  public void setId(CriteriaItem id) {
    // Same rule as setDescription: null is rejected, and the passed item is renamed to the id key.
    if (id == null) {
      throw new IllegalArgumentException();
    }
    id.setName(ID);
    setCriteriaItem(id);
  }

  /**
   * 
   * Sets the name of the FlowIdentifier.
   * 
   * @param name a CriteriaItem that contains the name of a FlowIdentifier.
   */
  public void setName(CriteriaItem name) {
    // Same rule as setDescription: null is rejected, and the passed item is renamed to the name
    // key.
    if (name == null) {
      throw new IllegalArgumentException();
    }
    name.setName(NAME);
    setCriteriaItem(name);
  }
  
  /** 
   * Retrieves the network address domain of the FlowIdentifiers.
   * 
   * @return a network address domain.
   */
  public NetworkAddressDomain getNetworkAddressDomain() {
    return domain;
  }
  
  /**
   * Sets the network address domain of the FlowIdentifiers.
   * 
   * @param domain network address domain.
   */
  public void setNetworkAddressDomain(NetworkAddressDomain domain) {
    this.domain = domain;
  }

  /**
   * Sets the InventoryGroup to which the FlowIdentifier belongs.
   * 
   * @param inventoryGroup an InventoryGroup object.
   */
  public void setInventoryGroup(List<InventoryGroup> inventoryGroup) {
    // Stores the caller's list by reference, so later changes to that list show in this criteria.
    // Null is accepted and returned as-is by the getter.
    inventoryGroups = inventoryGroup;
  }

  /**
   * Retrieves the InventoryGroup to which the FlowIdentifier belongs.
   * 
   * @return the InventoryGroup to which the FlowIdentifier belongs.
   */
  public List<InventoryGroup> getInventoryGroup() {
    return inventoryGroups;
  }

  /**
   * Retrieves the reservations to which the FlowIdentifier has been assigned to.
   * 
   * @return a List of reservations
   */
  public List<Reservation> getReservations() {
    return reservations;
  }

  /**
   * Sets the List of reservations to which the FlowIdentifier will be assigned to.
   * 
   * @param reservations a List of reservations
   */
  public void setReservations(List<Reservation> reservations) {
    // Stores the caller's list by reference, and accepts null, just like setInventoryGroup.
    this.reservations = reservations;
  }
}
