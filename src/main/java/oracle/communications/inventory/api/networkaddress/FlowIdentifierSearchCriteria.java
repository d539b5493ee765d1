package oracle.communications.inventory.api.networkaddress;

import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This Interface defines Search criteria for Flow Identifier
 *
 */
public interface FlowIdentifierSearchCriteria extends InventorySearchCriteria {

  /**
   * @return the id
   */
  public CriteriaItem getId();

  /**
   * @param id
   *          the id to set
   */
  public void setId(final CriteriaItem id);

  /**
   * @return the name
   */
  public CriteriaItem getName();

  /**
   * @param name
   *          the name to set
   */
  public void setName(final CriteriaItem name);

  /**
   * @return the identifier
   */
  public CriteriaItem getIdentifier();

  /**
   * @param identifier
   *          the identifier to set
   */
  public void setIdentifier(final CriteriaItem identifier);

  /**
   * @return the description
   */
  public CriteriaItem getDescription();

  /**
   * @param description
   *          the description to set
   */
  public void setDescription(final CriteriaItem description);

  /**
   * @return the flowIdentifierSpec
   */
  public FlowIdentifierSpecification getFlowIdentifierSpecification();

  /**
   * @param flowIdentifierSpec
   *          the flowIdentifierSpec to set
   */
  public void setFlowIdentifierSpecification(
      final FlowIdentifierSpecification flowIdentifierSpec);

  /**
   * @return the adminState
   */
  public InventoryState getAdminState();

  /**
   * @param adminState
   *          the adminState to set
   */
  public void setAdminState(final InventoryState adminState);

  /**
   * @return the assignmentState
   */
  public AssignmentState getAssignmentState();

  /**
   * @param assignmentState
   *          the assignmentState to set
   */
  public void setAssignmentState(final AssignmentState assignmentState);

  /**
   * @param networkAddressDomain the networkAddressDomain to set
   */
  public void setNetworkAddressDomain(
      final NetworkAddressDomain networkAddressDomain);

  /**
   * @return the networkAddressDomain
   */
  public NetworkAddressDomain getNetworkAddressDomain();
  
  /**
   * @param inventoryGroup the inventoryGroup to set
   */
  public void setInventoryGroup(List<InventoryGroup> inventoryGroup);
  
  /**
   * @return the inventoryGroup
   */
  public List<InventoryGroup> getInventoryGroup();
  
  /**
   * Getter for Reservations
   * @return list of Reservation objects
   */
  public List<Reservation> getReservations();
  
  /**
   * Setter for Reservations
   * @param reservations
   */
  public void setReservations(final List<Reservation> reservations);
}
