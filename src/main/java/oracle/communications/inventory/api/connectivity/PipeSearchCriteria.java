/*
 * Declares search criteria for pipes as getter and setter pairs, one pair per filter, extending
 * InventorySearchCriteria. PipeManager.makePipeSearchCriteria returns an instance and
 * PipeManager.findPipes takes one. Identifier and text fields such as inventory group name, id,
 * name, role spec and the external fields are held as CriteriaItem. Specification, state, medium,
 * signal, direction, arrangement and parent fields take the entity or enum value directly.
 */
package oracle.communications.inventory.api.connectivity;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.DirectionalityType;
import oracle.communications.inventory.api.entity.ExternalArrangementType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Medium;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeDirection;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TransmissionSignalType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public interface PipeSearchCriteria extends InventorySearchCriteria {
	public CriteriaItem getInventoryGroupName();
	public void setInventoryGroupName(CriteriaItem item);	
	public CriteriaItem getId();
	public void setId(CriteriaItem item);
	public CriteriaItem getName();
	public void setName(CriteriaItem item);
	/**
	 * The single PipeSpecification and the PipeSpecification array below are separate properties
	 * with separate setters.
	 */
	public PipeSpecification getPipeSpecification();
	public void setPipeSpecification(PipeSpecification spec);
	public InventoryState getAdminState();
	public void setAdminState(InventoryState adminState);
	public AssignmentState getAssignmentState();
	public void setAssignmentState(AssignmentState item);
	public PipeSpecification[] getPipeSpecifications();
	public void setPipeSpecifications(PipeSpecification[] pipeSpecs);
	/**
	 * Primitive boolean, so the property has no unset state; it always reads true or false.
	 */
	public boolean getIncludeGapPipes();
	public void setIncludeGapPipes(boolean includeGap);
	public Medium getMedium();
	public void setMedium(Medium medium);
	public TransmissionSignalType getTransmissionSignalType();
	public void setTransmissionSignalType(TransmissionSignalType type);
	public DirectionalityType getDirectionalityType();
	public void setDirectionalityType(DirectionalityType type);
	public PipeDirection getPipeDirection();
	public void setPipeDirection(PipeDirection pipeDirection);
	public CriteriaItem getRoleSpec();
	public void setRoleSpec(CriteriaItem roleSpec);
	public CriteriaItem getExternalObjectId();
	public void setExternalObjectId(CriteriaItem externalObjectId);
	public CriteriaItem getExternalName();
	public void setExternalName(CriteriaItem externalName);
	public CriteriaItem getExternalManagementDomain();
	public void setExternalManagementDomain(CriteriaItem externalManagementDomain);
	public ExternalArrangementType getExternalArrangement();
	public void setExternalArrangement(ExternalArrangementType externalArrangementType);
	/**
	 * Takes a Pipe entity rather than a CriteriaItem, so filtering by parent needs the entity
	 * object itself.
	 */
	public Pipe getParentPipe();
	public void setParentPipe(Pipe parentPipe);
	/**
	 * Also a primitive boolean, so it cannot be left unset.
	 */
	public boolean getIncludeNetworkConnectivities();
	public void setIncludeNetworkConnectivities(boolean includeNetworkConnectivities);
}
