package oracle.communications.inventory.api.topology.container;

import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.topology.BusinessObjectType;

/**
 * Business object data structure. This is a holder class which holds the 
 * object type, and the corresponding object instance.
 */
public class BusinessObjectData {
	/**
	 * The two fields are set independently and nothing checks that objectType describes
	 * businessObject. Either may be null until set, so a reader can see one without the other.
	 */
	private BusinessObjectType objectType;
	private TopologyObject businessObject;

	/**
	 * Returns the type of the business object instance.
	 * @return {@link BusinessObjectType}
	 */
	public BusinessObjectType getObjectType() {
		return objectType;
	}

	/**
	 * Sets the type of the business object instance.
	 * @param type, business object type
	 */
	public void setObjectType(BusinessObjectType type) {
		objectType = type;
	}
	
	/**
	 * Returns the corresponding business object instance.
	 * @return {@link TopologyObject}
	 */
	public TopologyObject getBusinessObject() {
		return businessObject;
	}
	
	/**
	 * Sets the corresponding business object instance.
	 * @param businessObject, {@link TopologyObject}
	 */
	public void setBusinessObject(TopologyObject businessObject) {
		this.businessObject = businessObject;
	}
}
