/*
 * Checks a set of objects being imported. If at least one of them is a device interface
 * specification, the whole set is passed to the logical device manager for deploy validation and
 * that answer is returned. Otherwise the set passes with true.
 */
package oracle.communications.inventory.api.common;

import java.util.Set;

import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.platform.ies.ImportValidator;
import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * CartridgeDeployValidator.
 */
public class CartridgeDeployValidator implements ImportValidator {

    /**
     * Constructor.
     */
    public CartridgeDeployValidator() {
        
    }
    
    /**
     * Validate
     * @param persistentObjects Set<Persistent>
     * @return boolean
     * @throws IESException IESException
     */
    public boolean validate(Set<Persistent> persistentObjects) throws IESException {
        
        boolean returnValue = true;
        boolean deviceInterfaceSpecsExist = false;
       
        // The flag only records presence, so one match is enough; an empty set leaves it false and
        // the method returns true.
        for(Persistent persistentItem : persistentObjects) {                            
          
            if (persistentItem instanceof DeviceInterfaceSpecification) {
                deviceInterfaceSpecsExist = true;
                
            }
        }
       
        try {
            if(deviceInterfaceSpecsExist) {
                LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
                // Passes the full set, not just the matching specifications.
                returnValue = ldMgr.validateCartridgeDeployForDevices(persistentObjects);
            }
        } catch (ValidationException e) {

            // A validation failure becomes an import exception that keeps the original as its
            // cause.
            throw new IESException(e.toString(), e);
        }
        
        return returnValue;
    }

}
