package oracle.communications.inventory.api.signalterminationpoint;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This entity defines methods for setting attributes and retrieving attributes
 * for a Signal Termination Point  entity.
 */
public interface SignalTerminationPointSearchCriteria extends InventorySearchCriteria  {

  
  /**
   * Call in order to get the criteria item object for the "inventoryGroupName" attribute
   *   for this Signal Termination Point.
   * @return the criteria item object for the "inventoryGroupName" attribute for this Signal Termination Point
   */
  public CriteriaItem getInventoryGroupName();
  /**
   * Call in order to set the criteria item object for "inventoryGroupName" attribute
   *   for this Signal Termination Point.
   * @param inventoryGroupName the criteria item object for the "inventoryGroupName" attribute for this Signal Termination Point
   */
  public void setInventoryGroupName(CriteriaItem inventoryGroupName);
  
  /**
   * Call in order to get the criteria item object for the "id"
   *   attribute for this Signal Termination Point.
   * @return the criteria item object for the "id" attribute
   */
  public CriteriaItem getId();

  /**
   * Call in order to set the criteria item object for this criteria's "id"
   *   attribute.
   * @param id the criteria item object for the "id" attribute
   */
  public void setId(CriteriaItem id);

  /**
   * Call in order to get the criteria item object for the "name"
   * attribute for this Signal Termination Point.
   * 
   * @return the criteria item object for the "name" attribute
   */
  public CriteriaItem getName();
  
  /**
   * Call in order to set the criteria item object for the "name"
   * attribute for this Signal Termination Point.
   * 
   * @param name the criteria item object for the "name" attribute for this Signal Termination Point
   */
  public void setName(CriteriaItem name);
  
  /**
   * Call in order to get the criteria item object for the "description"
   * attribute for this Signal Termination Point.
   * 
   * @return the criteria item object for the "description" attribute
   */
  public CriteriaItem getDescription();
  
  /**
   * Call in order to set the criteria item object for the "description"
   * attribute for this Signal Termination Point.
   * 
   * @param description the criteria item object for the "description" attribute for this Signal Termination Point
   */
  public void setDescription(CriteriaItem description);
  
  /**
   * Call in order to get the specification used as the "type"
   * for this Signal Termination Point search.
   * 
   * @return the specification used as the "type"
   */
  public SignalTerminationPointSpecification getSignalTerminationPointSpecification();
  
  /**
   * Call in order to set the specification used as the "type"
   * for this Signal Termination Point search.
   * 
   * @param signalTerminationPointSpecification the specification used as the "type" for this Signal Termination Point
   */
  public void setSignalTerminationPointSpecification(SignalTerminationPointSpecification signalTerminationPointSpecification);
  
  /**
   * Call in order to get the "adminState"
   *   for this SignalTerminationPoint search.
   * 
   * @return the "adminState" for this SignalTerminationPoint search
   */
  public InventoryState getAdminState();

  /**
   * Call in order to set the "adminState"
   *   for this SignalTerminationPoint search.
   * 
   * @param state the "adminState" for this SignalTerminationPoint search
   */
  public void setAdminState(InventoryState state);

  /**
   * Call in order to get the "assignmentState"
   *   for this SignalTerminationPoint search.
   * 
   * @return the "assignmentState" for this SignalTerminationPoint search
   */
  public AssignmentState getAssignmentState();

  /**
   * Call in order to set the "assignmentState"
   *   for this SignalTerminationPoint search.
   * 
   * @param state the "assignmentState" for this SignalTerminationPoint search
   */
  public void setAssignmentState(AssignmentState state);


  /**
   * Call in order to get the specifications used as the "type"
   * for this Signal Termination Point search.
   * 
   * @return the specifications used as the "type"
   */
  public SignalTerminationPointSpecification[] getSignalTerminationPointSpecifications();
  
  /**
   * Call in order to set the specifications used as the "type"
   * for this Signal Termination Point search.
   * 
   * @param signalTerminationPointSpecification the specifications used as the "type" for this Signal Termination Point
   */
  public void setSignalTerminationPointSpecifications(SignalTerminationPointSpecification[] signalTerminationPointSpecification);

  /**
   * Call in order to get the "mappingMode"
   * for this Signal Termination Point search.
   * 
   * @return the "mappingMode" for this Signal Termination Point search
   */
  public MappingMode getMappingMode();
  
  /**
   * Call in order to set the "mappingMode"
   * for this Signal Termination Point search.
   * 
   * @param mappingMode the "mappingMode" for this Signal Termination Point search
   */
  public void setMappingMode(MappingMode mappingMode);
}
