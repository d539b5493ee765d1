/*
 * Declares the criteria a physical port search accepts, on top of EquipmentBaseSearchCriteria, as
 * paired getters and setters. Most filters are CriteriaItem values for the port itself (number,
 * vendor and customer names), its equipment, its physical device, its role and its condition type.
 * The equipment, port and device specification filters take specification entities instead.
 */
package oracle.communications.inventory.api.equipment;

import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.platform.persistence.CriteriaItem;

public interface PhysicalPortSearchCriteria extends EquipmentBaseSearchCriteria {

    CriteriaItem getPortNumber();

    void setPortNumber(CriteriaItem portNumber);

    CriteriaItem getVendorPortName();

    void setVendorPortName(CriteriaItem vendorPortName);

    CriteriaItem getCustomerPortName();

    void setCustomerPortName(CriteriaItem customerPortName);

    CriteriaItem getEquipmentId();

    void setEquipmentId(CriteriaItem equipmnetId);

    CriteriaItem getEquipmentName();

    void setEquipmentName(CriteriaItem equipmentName);

    /**
     * Unlike the CriteriaItem filters around it, this filter and the other two specification
     * filters take the entity object itself, so a caller passes a specification rather than a
     * CriteriaItem.
     */
    EquipmentSpecification getEquipmentSpecification();

    void setEquipmentSpecification(EquipmentSpecification equipentSpecification);

    PhysicalPortSpecification getPhysicalPortSpecification();

    void setPhysicalPortSpecification(PhysicalPortSpecification physicalPortSpecification);

    CriteriaItem getPhysicalDeviceId();

    void setPhysicalDeviceId(CriteriaItem physicalDeviceId);

    CriteriaItem getPhysicalDeviceName();

    void setPhysicalDeviceName(CriteriaItem physicalDeviceName);

    PhysicalDeviceSpecification getPhysicalDeviceSpecification();

    void setPhysicalDeviceSpecification(PhysicalDeviceSpecification physicalDeviceSpecification);

    CriteriaItem getRoleSpec();

    void setRoleSpec(CriteriaItem roleSpec);
    
    CriteriaItem getConditionType();

    void setConditionType(CriteriaItem conditionType);
}
