/*
 * Activates and deactivates a batch of flow interfaces through the logical-device base class. Each
 * public method attaches the input, validates it, and checks the shared FeedbackProviderImpl error
 * state before processing. Processing runs only when that check finds no errors. Validation checks
 * for an empty list, duplicate ids and existence, then runs the base activation or deactivation
 * checks.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;

public class FlowInterfaceActivatorDeactivator extends LogicalDeviceBase {
	
 /**
  * The list passed on is null when the input is empty, and validation reports that case.
  */
 public List<FlowInterface> activateFlowInterfaces(Collection<FlowInterface> flowInterfaces) throws ValidationException {
        List<FlowInterface> flowInterfaceList = null;
                
        if (!Utils.isEmpty(flowInterfaces)) {
            // attach is applied to the input before validation and processing, and its result is
            // copied into a new list.
            flowInterfaceList = new ArrayList<>(attach(flowInterfaces));
        }

        // Processing is skipped whenever validation recorded errors, and the validated list is
        // returned unchanged.
        flowInterfaceList = validateActivateFlowInterfaces(flowInterfaceList);
        if (FeedbackProviderImpl.hasErrors()) {
            return flowInterfaceList;
        }

        processActivateFlowInterfaces(flowInterfaceList);

        
        return flowInterfaceList;
    }

private List<FlowInterface> validateActivateFlowInterfaces(List<FlowInterface> flowInterfaceList) throws ValidationException {


        // Base activation checks run only after the list, duplicate and existence checks pass.
        boolean valid = validateFlowInterfaces(flowInterfaceList);
        if (!valid) {
            return flowInterfaceList;
        }
 		//Validate Activation base
        super.validateActivate(flowInterfaceList); 
        
        if (FeedbackProviderImpl.hasErrors()) {
        	return flowInterfaceList;
        }

        // Each interface with a parent device whose activation check fails gets its own validation
        // error naming both the interface and the parent.
        for (FlowInterface flowInterface: flowInterfaceList) {
            LogicalDevice parentLogicalDevice = flowInterface.getParentLogicalDevice();
            if (parentLogicalDevice != null) {
                //determine if parent is activated
               if (!super.isActivated(parentLogicalDevice))
                  log.validationError("equipment.activateProhibited", new Object[]{flowInterface.getDisplayInfo(), parentLogicalDevice.getDisplayInfo()});
            }
        }
        return flowInterfaceList;
    }

    private void processActivateFlowInterfaces(List<FlowInterface> flowInterfaceList) throws ValidationException {            	
		
        // The base processActivate receives a new list holding the same interfaces.
        List<FlowInterface> allFlowInterfaceList = new ArrayList<>();
        //add all given flowInterface objects
        for (FlowInterface flowInterface: flowInterfaceList) {
            allFlowInterfaceList.add(flowInterface);
        }
        super.processActivate(allFlowInterfaceList);
              
    }

	private boolean validateFlowInterfaces(List<FlowInterface> flowInterfaceList) throws ValidationException {
		// An empty or null list is reported under the logical-device list key, and false is
		// returned.
		if (Utils.isEmpty(flowInterfaceList)) {
			log.validationError("logicalDevice.logicalDeviceListIsNull", new Object[]{});
			return false;
		}
		validateDuplicateIds(flowInterfaceList,"equipment.idDuplicated","physical device");

		for (FlowInterface flowInterface: flowInterfaceList) {
			validateFlowInterfaceExists(flowInterface);
		}

		// The result reflects all feedback errors recorded so far, including ones from duplicate
		// and existence checks.
		if (FeedbackProviderImpl.hasErrors()) {
			return false;
		}
		return true;
	}

    
    public List<FlowInterface> deactivateFlowInterfaces(Collection<FlowInterface> flowInterfaces) throws ValidationException {

		  List<FlowInterface> flowInterfaceList = null;
		  if (!Utils.isEmpty(flowInterfaces))
          {
			  flowInterfaceList = new ArrayList<>(attach(flowInterfaces));
          }

		  // Deactivation follows the same order as activation: validate, check the feedback
		  // errors, then process.
		  flowInterfaceList = this.validateDeactivateFlowInterfaces(flowInterfaceList);
		  if (FeedbackProviderImpl.hasErrors())
			  return flowInterfaceList;

		  super.processDeactivate(flowInterfaceList);

		  return flowInterfaceList;
    
    }
		
	private List<FlowInterface> validateDeactivateFlowInterfaces(List<FlowInterface> flowInterfaceList) throws ValidationException {

		  boolean valid = validateFlowInterfaces(flowInterfaceList);
		  if (!valid) {
			 return flowInterfaceList;
		  }
		  
		  // The base deactivation checks are passed false as their second argument.
		  super.validateDeactivate(flowInterfaceList,false);
		  
		  if (FeedbackProviderImpl.hasErrors())
             return flowInterfaceList;
		  
		  // On success, a new list with the same interfaces is returned and then processed.
		  List<FlowInterface> allFlowInterfaceList = new ArrayList<>();
          //add all given FlowInterface objects
          for (FlowInterface ld : flowInterfaceList)
          {
              allFlowInterfaceList.add(ld);
          }		  
		  	  
		  return allFlowInterfaceList;
    }
}
