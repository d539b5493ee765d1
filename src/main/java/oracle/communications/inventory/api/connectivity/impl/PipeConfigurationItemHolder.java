package oracle.communications.inventory.api.connectivity.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;

/**
 * Carries the inputs for one pipe configuration item that PipeConfigurationItemWorker creates.
 * Child holders form a tree that the worker processes depth first.
 */
public class PipeConfigurationItemHolder implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean reference;
	private boolean assignment;
	private PipeConfigurationItem parentItem;
	/**
	 * -1 means no explicit position. The item is then attached with setParentConfigItem rather
	 * than inserted at an index in the parent's child list.
	 */
	private int position =-1;
	private Pipe pipe = null;
	private BusinessInteractionItemAction action = null;
	List<PipeConfigurationItemHolder> childConfigItems = null;
	
	/**
	 * @param parentItem
	 * @param pipe
	 */
	public PipeConfigurationItemHolder(PipeConfigurationItem parentItem, Pipe pipe) {

		this.parentItem = parentItem;
		this.pipe = pipe;
	}
	
	/**
	 * The worker reads parentItem and configuration from every holder, so set both before passing
	 * a holder built this way.
	 */
	public PipeConfigurationItemHolder() {
	}
	
	/**
	 * @param reference the reference to set
	 */
	public void setReference(boolean reference) {
		this.reference = reference;
	}
	/**
	 * @return the reference
	 */
	public boolean isReference() {
		return reference;
	}
	/**
	 * @param assignment the assignment to set
	 */
	public void setAssignment(boolean assignment) {
		this.assignment = assignment;
	}
	/**
	 * @return the assignment
	 */
	public boolean isAssignment() {
		return assignment;
	}

	/**
	 * @param parentItem the parentItem to set
	 */
	public void setParentItem(PipeConfigurationItem parentItem) {
		this.parentItem = parentItem;
	}

	/**
	 * @return the parentItem
	 */
	public PipeConfigurationItem getParentItem() {
		return parentItem;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param pipe the pipe to set
	 */
	public void setPipe(Pipe pipe) {
		this.pipe = pipe;
	}

	/**
	 * @return the pipe
	 */
	public Pipe getPipe() {
		return pipe;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(BusinessInteractionItemAction action) {
		this.action = action;
	}

	/**
	 * @return the action
	 */
	public BusinessInteractionItemAction getAction() {
		return action;
	}

	/**
	 * @param childConfigItems the childConfigItems to set
	 */
	public void setChildConfigItems(List<PipeConfigurationItemHolder> childConfigItems) {
		this.childConfigItems = childConfigItems;
	}

	/**
	 * @return the childConfigItems
	 */
	public List<PipeConfigurationItemHolder> getChildConfigItems() {
		// Creates the list on first read so callers can add children without a null check.
		// setChildConfigItems(null) clears it, and the next read starts an empty list.
		if(childConfigItems ==null){
			childConfigItems = new ArrayList<PipeConfigurationItemHolder>();
		}
		return childConfigItems;
	}

	/**
	 * @param configuration the configuration to set
	 */
	public void setConfiguration(PipeConfigurationVersion configuration) {
		this.configuration = configuration;
	}

	/**
	 * @return the configuration
	 */
	public PipeConfigurationVersion getConfiguration() {
		return configuration;
	}
	private PipeConfigurationVersion configuration = null;

	/**
	 * Every created item gets this name unless setName is called.
	 */
	private String name = "Transport";
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


}
