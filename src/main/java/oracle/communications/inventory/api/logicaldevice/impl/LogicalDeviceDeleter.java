/*
 * Deletes logical devices together with their descendant devices, deletes device interfaces with
 * their sub-interfaces, and deletes flow interfaces. Each public entry point works in two phases:
 * validation methods record problems through log, then processing runs only when
 * FeedbackProviderImpl.hasErrors() reports nothing. That error feedback is the state the phases
 * share, so errors logged earlier in the same request also stop later steps. Processing removes
 * assignments, consumers, configuration references, interconnections and business interaction
 * links before the entities themselves. Throughout, the business interaction context is switched
 * with BusinessInteractionManager and then set back. The softDeleteFlowInterfaces flag chooses
 * whether flow interfaces are removed or only marked deleted.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceConfigurationItem;
import oracle.communications.inventory.api.entity.LogicalDeviceConfigurationVersion;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.mediaresource.impl.MediaResourceRetriever;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Builds on LogicalDeviceBase helpers such as connect, deleteAssignments, deleteEntity,
 * deleteConsumers and the inBiContext overloads, adding the validate-then-process sequences for
 * devices, interfaces and flow interfaces.
 */
public class LogicalDeviceDeleter extends LogicalDeviceBase {

	/**
	 * When true, processDeleteFlowInterfaces keeps the flow interfaces and sets them to
	 * END_OF_LIFE and ObjectState.DELETED instead of passing them to deleteEntity; it starts as
	 * false and is changed only through the setter.
	 */
	private boolean softDeleteFlowInterfaces = false;

	/**
	 * Deletes a logical device and any subordinate entities composed
	 * beneath it in the topological hierarchy.
	 * 
	 * @param logicalDevices the device to drop, including all components of the
	 *                       assembly.
	 * @throws ValidationException
	 */
	public void deleteLogicalDevice(Collection<LogicalDevice> logicalDevices)
			throws ValidationException {
        // connect is skipped for a null or empty collection, which then reaches
        // validateDeleteLogicalDevices unchanged and is reported there as logicalDeviceListIsNull.
        if (!Utils.isEmpty(logicalDevices)) {
            logicalDevices = connect(logicalDevices);
        }

		// The returned set is null for an empty list or duplicate ids; processDeleteLogicalDevices
		// runs only when the shared feedback holds no errors after validation.
		Set<LogicalDevice> ldSet = validateDeleteLogicalDevices(logicalDevices);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		processDeleteLogicalDevices(ldSet);
	}

	/**
	 * Checks one device and returns false at the first blocking check: existence, mapped physical
	 * devices while a business interaction is open, interconnections at a network location, and
	 * owning accounts. Later checks on consumers, references, network nodes and media resource
	 * relationships only log, so every one of them runs and the final answer comes from hasErrors.
	 */
	private boolean validateDeleteLogicalDevice(LogicalDevice logicalDevice)
			throws ValidationException {

		if (!LogicalBaseUtils.validateLogicalDeviceExists(logicalDevice)) {
			return false;
		} else {
			// A device mapped to physical devices is refused while a business interaction is open;
			// inBiContext logs removePdAssociation and returns true in that case.
			if (!Utils.isEmpty(logicalDevice.getMappedPhysicalDevices())) {
				if (inBiContext(logicalDevice)) {
					return false;
				}
			}

			// check if there are interconnections - if so,
			// logical device should not be deleted.
			if (!Utils.checkNull(logicalDevice.getPropertyLocation())
	                && !Utils.isBlank(logicalDevice.getPropertyLocation().getNetworkLocationCode())
	                && (hasInterconnections(logicalDevice))) {
	            log.validationError(
	                     "logicaldevice.logicalDeviceDeleteProhibitedInterconnections",
		                  new Object[] { logicalDevice.getDisplayInfo() });
	             return false;
	        }

			// Looks up LogicalDeviceAccount rows whose logicalDevice is this device; any match
			// means an account still owns it, and the method returns at once.
			Collection accounts = null;
			Finder finder = PersistenceHelper.makeFinder();
			try {
				finder.setResultClass(LogicalDeviceAccount.class);
				finder.setJPQLFilter("o.logicalDevice = :neParam");
				finder.setParameters(new String[] { "neParam" },
						new Object[] { logicalDevice });
				accounts = finder.findMatches();
				if (!accounts.isEmpty()) {
					log.validationError("logicalDevice.hasAccounts",
							new Object[] { logicalDevice.getId() });
						return false;
				}
				// Copies the configuration versions into a list so the single version can be read
				// by index.
				List<LogicalDeviceConfigurationVersion> ldcList = 
						new ArrayList<>(logicalDevice.getConfigurations());
				if (!Utils.isEmpty(ldcList)) {
					// With exactly one version, any state other than IN_PROGRESS or DESIGNED is
					// logged, e.g. a COMPLETED version logs logicaldeviceConfigInState with the
					// device id and that state; with two or more versions,
					// morelogicaldeviceConfigs is logged. Both go through log.error rather than
					// log.validationError.
					if (ldcList.size() == 1) {
						LogicalDeviceConfigurationVersion ldcv = ldcList.get(0);

						ConfigurationStatus configState = ldcv.getConfigState();

						if ((configState != ConfigurationStatus.IN_PROGRESS) &&
								(configState != ConfigurationStatus.DESIGNED)) {
							log.error("logicalDevice.logicaldeviceConfigInState", 
									new Object[] {logicalDevice.getId(),
											configState});
						}
					} else if (logicalDevice.getConfigurations().size() > 1) {
						log.error("logicalDevice.morelogicaldeviceConfigs", 
								new Object[] {logicalDevice.getId()});
					}

				}
			} finally {
				// The finder is closed in finally, so it is released on the early account return
				// and when a query throws.
				if (finder != null) {
					finder.close();
					finder = null;
				}
			}

			// These four checks do not return on failure; each adds its own errors to the feedback
			// so one run reports every reason the device cannot be deleted.
			validateHasActiveConsumers(logicalDevice, true);
			validateHasActiveReference(logicalDevice, true);

			// Validate the network nodes
			validateLogicalDeviceRelatedNetworkNodes(logicalDevice);

			validateMRLDRelsDoNotExist(logicalDevice);

			// hasErrors reflects every error in the request so far, so an error logged for an
			// earlier device also makes this device return false.
			if (FeedbackProviderImpl.hasErrors()) {
					return false;
			}
			return true;

		}

	}

	private Set<LogicalDevice> validateDeleteLogicalDevices(
			Collection<LogicalDevice> ldList)
			throws ValidationException {
		// A null or empty input logs logicalDeviceListIsNull and returns null; no device is
		// examined.
		if (Utils.isEmpty(ldList)) {
			log.validationError("logicalDevice.logicalDeviceListIsNull",
					new Object[] { });
			return null;
		}
        // Duplicate ids stop validation before any device is checked, using the same message key
        // as the interface path.
        if (!validateDuplicateIds(ldList, "logicaldevice.idDuplicated", "Logical device")) {
            return null;
        }
        
	    // A HashSet keeps each device once, even when it is both listed and found below another
	    // listed device, or found below two of them.
	    Set<LogicalDevice> ldSet = new HashSet<LogicalDevice>();
	    
        for (LogicalDevice ld : ldList) {
            if (!validateDeleteLogicalDevice(ld)) {
                continue;
            }
			// Descendants are fetched only for devices that passed their own check, and the device
			// itself is added before them.
			List<LogicalDevice> ldDownList = getLogicalDeviceManager()
					.getLogicalDevicesDown(ld);
			ldSet.add(ld);
			if (Utils.isEmpty(ldDownList)) {
				continue;
			} else {
				// Each descendant is validated so its errors land in the shared feedback; the
				// whole descendant list is then added to the set, and those errors are what stop
				// deleteLogicalDevice before processing.
				for (LogicalDevice ldDown : ldDownList) {
					if (!validateDeleteLogicalDevice(ldDown)) {
						continue;
					}
				}
				ldSet.addAll(ldDownList);
			}

		}
		return ldSet;
    }

	private void processDeleteLogicalDevices(Set<LogicalDevice> ldSet) 
					throws ValidationException {
		// Topology entries for every device in the set are removed in one call before any
		// per-device cleanup starts.
		List<TopologyObject> topObjects = 
				new ArrayList<TopologyObject>(ldSet);
		TopologyMsgHandler.deleteTopology(topObjects);
		// Mapped interfaces from all devices are collected here and unmapped in a single call once
		// every device has been processed.
		Set<DeviceInterface> diSet = new HashSet<DeviceInterface>();
				
		for (LogicalDevice ld : ldSet) {
			// Devices already marked deleted are skipped so their interfaces and references are
			// not processed again.
			if (isDeleted(ld)) {
				continue;
			}
            Set<DeviceInterface> diList = ld.getAllDeviceInterfaces();
            if (!Utils.isEmpty(diList)) {
                for (DeviceInterface di : diList) {
                    // Assignments are removed from every interface of the device, mapped or not,
                    // before the mapping check.
                    deleteAssignments(di);

                    if (isMapped(di)) {
                    	// Mapped interfaces cannot be unmapped here while a business
                    	// interaction is open, so an error is reported.
                    	if (inBiContext(ld.getDisplayInfo())) {
                    		// After the business interaction error is logged, the rest of this
                    		// device's interfaces are not scanned, and the hasErrors check below
                    		// keeps the device from being deleted.
                    		break;
                    	}
                    	diSet.add(di);
                    }
                }
            }
			// Once any error exists, later devices are no longer passed to
			// processDeleteLogicalDevice, although the loop still removes assignments from their
			// interfaces.
			if (!FeedbackProviderImpl.hasErrors()) {
				processDeleteLogicalDevice(ld);
			}
		}
		// Unmapping is done only when the whole set went through without errors, and only when at
		// least one mapped interface was found.
		if (FeedbackProviderImpl.hasErrors()) {
		    return;
		}
		if (!Utils.isEmpty(diSet)) {
			processUnmapDeviceInterfaces(diSet);
		}
	}

	/**
	 * Clears what refers to the device before deleting it: assignments, inventory group
	 * references, custom involvements of the device and its interfaces, interface consumers and
	 * configuration references, physical device mappings, and configuration items with their
	 * business interaction links; the device entity is deleted last.
	 */
	private void processDeleteLogicalDevice(LogicalDevice logicalDevice) 
			throws ValidationException {
		deleteAssignments(logicalDevice);
		deleteInventoryGroup(logicalDevice);
		deleteCustomInvolvement(logicalDevice);
		deleteCustomInvolvements(logicalDevice.getAllDeviceInterfaces());
		deleteConsumers(logicalDevice.getAllDeviceInterfaces());
		deleteAllConfigurationReferences(logicalDevice.getAllDeviceInterfaces());
		if (logicalDevice.getParentLogicalDevice() != null) {
			deleteEntity(logicalDevice.getParentLogicalDevice());
		}
		// Iterates a copy of the mapped physical devices and clears each one's link back to this
		// device.
		List<PhysicalDevice> pdList =
				new ArrayList<PhysicalDevice>(logicalDevice.getMappedPhysicalDevices());
		if (!Utils.isEmpty(pdList)) {
			for (PhysicalDevice pd : pdList) {//NOSONAR
				pd.setMappedLogicalDevice(null);
			}
		}

		// The secondary business interaction is read before the context is switched below, because
		// it is needed later to find the ASSOC_TO_CONFIG item and to pick the context to leave
		// behind.
		BusinessInteraction triggeringBI = (BusinessInteraction)
				UserEnvironmentFactory.getSecondaryBusinessInteraction();
		List<LogicalDeviceConfigurationVersion> ldcList = 
				new ArrayList<>(logicalDevice.getConfigurations());
		if (!Utils.isEmpty(ldcList)) {
			// Only the first configuration version is handled; it is connected so its items can be
			// read and changed.
			LogicalDeviceConfigurationVersion ldcv = ldcList.get(0);
			ldcv = (LogicalDeviceConfigurationVersion) ldcv.connect();
			List<LogicalDeviceConfigurationItem> ldConfigurationItemList = 
					ldcv.getConfigItems();
			Collection<InventoryConfigurationItem> configItems = new ArrayList<>();
			// Items of any type other than CONFIG that still carry an assignment are gathered so
			// their allocations can be released together.
			for (LogicalDeviceConfigurationItem ldconfigitem : ldConfigurationItemList) {
				if (ldconfigitem.getConfigType() != ConfigurationType.CONFIG) {
					if(ldconfigitem.getAssignment() != null) {
						configItems.add(ldconfigitem);
					}
				}
			}

			/* configuration manager for the logical device configuration */
			BaseConfigurationManager confMgr = PersistenceHelper.makeConfigurationManager(ldcv.getClass());

			/* unallocate the assigned configuration items */
			if (configItems != null && configItems.size() > 0) {
				// The configuration manager is created for the version's class and frees all
				// gathered items in one call; nothing is sent when none were gathered.
				confMgr.unallocateInventoryConfigurationItems(configItems);
			}

			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			// Switching the context to the configuration version lets the search below find
			// business interaction items tied to it through an EQUALS criterion.
			biMgr.switchContext(ldcv, null);

			BusinessInteractionItemSearchCriteria criteria 
					= biMgr.makeBusinessInteractionItemSearchCriteria();
			CriteriaItem cItem = criteria.makeCriteriaItem();
			cItem.setValue(ldcv);
			cItem.setOperator(CriteriaOperator.EQUALS);
			criteria.setBusinessInteraction(cItem);
			Collection<BusinessInteractionItem> items
					= biMgr.findBusinessInteractionItem(criteria);

			// Each found item that points to a target entity is detached from its business
			// interaction; items without a target are left alone.
			for (BusinessInteractionItem item : items) {
				if (item.getToEntity() != null) {
					biMgr.disassociateBusinessInteractionFromItems(item);
				}
			}

			// The item linking this configuration to the triggering business interaction is
			// deleted only when its action is ASSOC_TO_CONFIG.
			BusinessInteractionItem assocItem = 
					biMgr.getBusinessInteractionItem(ldcv, triggeringBI);
			if ((!Utils.checkNull(assocItem)) && (assocItem.getAction()
						.equals(BusinessInteractionItemAction.ASSOC_TO_CONFIG))) {
				deleteEntity(assocItem);
			}
			// The context is left on the triggering interaction only for a device in
			// PENDING_INSTALL, compared by localized value; e.g. with a triggering interaction and
			// any other admin state, the context is set to null.
			BusinessInteraction currentBI = null;
			if (triggeringBI != null && logicalDevice.getAdminState().
					getLocalizedValue().equals(InventoryState.PENDING_INSTALL.
							getLocalizedValue())) {
				currentBI = triggeringBI;
			}
			biMgr.switchContext(currentBI, null);
		}
		// The device entity goes last, after all references to it have been cleared.
		deleteEntity(logicalDevice);
	}

	/**
	 * The map filled during validation holds each input interface's sub-interfaces keyed by oid
	 * and is reused by processing, so both calls must receive the same instance.
	 */
	public void deleteDeviceInterface(
			Collection<DeviceInterface> deviceInterfaces)
			throws ValidationException {
		deviceInterfaces = connect(deviceInterfaces);
		HashMap<String, Collection<DeviceInterface>> allSubInterfaces =
				new HashMap<>();
		validateDeleteDeviceInterfaces(deviceInterfaces, allSubInterfaces);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		processDeleteDeviceInterfaces(deviceInterfaces, allSubInterfaces);
	}

	private void validateDeleteDeviceInterfaces(
			Collection<DeviceInterface> deviceInterfaces,
			HashMap<String, Collection<DeviceInterface>> allSubInterfaces) 
					throws ValidationException {
		// A null or empty input logs deviceInterfaceListIsNull and stops before any other check.
		if (Utils.isEmpty(deviceInterfaces)) {
			log.validationError("logicalDevice.deviceInterfaceListIsNull",
					new Object[] { });
			return;
		}
        if (!validateDuplicateIds(deviceInterfaces, "logicaldevice.idDuplicated", "Device interface")) {
            return;
        }

        for (DeviceInterface di : deviceInterfaces) {
            // Interfaces that do not exist are skipped; the existence check reports them itself.
            if (!validateDeviceInterfaceExists(di)) { 
                continue;
            }
            // A mapped interface is refused while a business interaction is open, and its
            // remaining checks are skipped.
            if (isMapped(di)) {
            	// Mapped interfaces cannot be unmapped here while a business
            	// interaction is open, so an error is reported.
            	if (inBiContext(di.getDisplayInfo())) {
            		continue;
            	}
            }
            
			// Validate the network nodes
			validateDeviceInterfaceRelatedNetworkNodes(di);

            // check Admin State
            if (di.getAdminState().equals(InventoryState.PENDING_UNAVAILABLE)) {
                // Interfaces in PENDING_UNAVAILABLE or PENDING_REMOVE cannot be deleted; each
                // state has its own message key.
                log.validationError(
                        "logicalDevice.cannotDeletePendingUnavailableDI",
                        new Object[] { EntityUtils.getEntityDisplayInfo(di) });
            } else if (di.getAdminState().
            		equals(InventoryState.PENDING_REMOVE)) {
                log.validationError(
                        "logicalDevice.cannotDeletePendingRemoveDI",
                        new Object[] { EntityUtils.getEntityDisplayInfo(di) });
            }
        }
		// The spec minimum, consumer, reference and interconnection checks run only when no errors
		// have been recorded so far.
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}

		// check Min values.
		validateMinOnSpec(deviceInterfaces);
		// validateActiveConsumers fills allSubInterfaces, so it must run before
		// validateDeleteOfInterConnections, which reads the sub-interface lists from that map.
		validateActiveConsumers(deviceInterfaces, allSubInterfaces);
		validateHasActiveReference(deviceInterfaces, allSubInterfaces);
		validateDeleteOfInterConnections(deviceInterfaces, allSubInterfaces);
		
	}

	/**
	 * validation for any DI deletes - the MIN check dependent upon
	 * whether the DI is hanging directly below the LD or is a subordinate
	 * interface.
	 * @param deviceInterfaces
	 * @throws ValidationException
	 */
	private void validateMinOnSpec(Collection<DeviceInterface> deviceInterfaces)
            throws ValidationException {
		// Input interfaces are grouped by their parent device, or by their parent interface when
		// they have no device, so each parent's minimum is checked against everything being
		// removed from it; interfaces with neither parent are not checked.
		HashMap<LogicalDevice, Collection<DeviceInterface>> toDeleteDI =
				new HashMap<>();
		HashMap<DeviceInterface, Collection<DeviceInterface>> toDeleteSI =
				new HashMap<DeviceInterface, Collection<DeviceInterface>>();
        for (DeviceInterface di : deviceInterfaces) {
            // first get connected versions of DIs
        	di = connect(di);
            if (di.getLogicalDevice() != null) {
            	if (toDeleteDI.containsKey(di.getLogicalDevice())) {
            		toDeleteDI.get(di.getLogicalDevice()).add(di);
            	} else {
            		Collection<DeviceInterface> dis = new ArrayList<>();
            		dis.add(di);
            		toDeleteDI.put(di.getLogicalDevice(), dis);
            	}
            } else if (di.getParentInterface() != null) {
            	if (toDeleteSI.containsKey(di.getParentInterface())) {
            		toDeleteSI.get(di.getParentInterface()).add(di);
            	} else {
            		Collection<DeviceInterface> dis = new ArrayList<>();
            		dis.add(di);
            		toDeleteSI.put(di.getParentInterface(), dis);
            	}
            }
        }
		// One minimum check per parent device, then one per parent interface.
		for (LogicalDevice logicalDevice : toDeleteDI.keySet()) {
			validateMin(logicalDevice, toDeleteDI.get(logicalDevice));
		}
		for (DeviceInterface deviceInterface : toDeleteSI.keySet()) {
			validateMin(deviceInterface, toDeleteSI.get(deviceInterface));
		}
	}
	
	
	/**
	 * Compares, for each specification key among the interfaces being deleted, what will remain
	 * under the parent with that key's minimum; e.g. minimum 2, existing 3, deleting 2 leaves 1,
	 * which is below 2, so minViolated is logged.
	 */
	private void validateMin(DeviceInterface deviceInterface,
						   Collection<DeviceInterface> deviceInterfaces)
			throws ValidationException {
		HashMap<String, Integer> inputCounts = getInputCounts(deviceInterfaces);		
		
		HashMap<String, Integer> existingCounts = getExistingCounts(deviceInterface);
		
		HashMap<String, Integer> minCounts = getMinCounts(deviceInterface);
		
		Set<String> keys = inputCounts.keySet();
        for (String spec : keys) {
        	if (spec.contains("FlowInterface")) {
        		// Flow interfaces are not checked
        		continue;
        	}
        	
        	// A key with no minimum entry means the specification is not a related child of the
        	// parent interface's specification, so specNotRelated is logged and no count is
        	// compared.
        	if (minCounts.get(spec) == null) {
        		log.validationError("logicaldevice.specNotRelated",
		    		 				new Object[] {spec, 
		    		 							  deviceInterface.getSpecification().getName()});
        		continue;
        	}


        	
            // A key with no existing count is treated as zero children under the parent.
            int existingCount = (existingCounts.get(spec) == null)? 0:existingCounts.get(spec);
            if (existingCount - inputCounts.get(spec) < minCounts.get(spec)) {
            	log.validationError("logicaldevice.minViolated",
            			            new Object[] {minCounts.get(spec),
            			            			  deviceInterface.getSpecification().getName(),
            			                          MessageResource.getMessage(deviceInterface.getSpecification().getInstanceType(), new Object[0]),
            			            			  getSpecName(spec),
            			            			  MessageResource.getMessage(deviceInterface.getSpecification().getInstanceType(), new Object[0])});
            }
        }
		
	}
	
	/**
	 * Same rule as the parent-interface overload, using the logical device's counts and
	 * specification relations; the message names the device interface instance type as the kind of
	 * child.
	 */
	private void validateMin(LogicalDevice logicalDevice,
							 Collection<DeviceInterface> deviceInterfaces) 
					throws ValidationException {
		HashMap<String, Integer> inputCounts = getInputCounts(deviceInterfaces);		
		
		HashMap<String, Integer> existingCounts = getExistingCounts(logicalDevice);
		
		HashMap<String, Integer> minCounts = getMinCounts(logicalDevice);
		
		Set<String> keys = inputCounts.keySet();
        for (String spec : keys) {
        	if (spec.contains("FlowInterface")) {
        		// Flow interfaces are not checked
        		continue;
        	}
        	
        	if (minCounts.get(spec) == null) {
        		log.validationError("logicaldevice.specNotRelated",
		    		 				new Object[] {spec, 
		    		 							  logicalDevice.getSpecification().getName()});
        		continue;
        	}


        	
            int existingCount = (existingCounts.get(spec) == null)? 0:existingCounts.get(spec);
            if (existingCount - inputCounts.get(spec) < minCounts.get(spec)) {
            	log.validationError("logicaldevice.minViolated",
            			            new Object[] {minCounts.get(spec),
            			            			  logicalDevice.getSpecification().getName(),
            			                          MessageResource.getMessage(logicalDevice.getSpecification().getInstanceType(), new Object[0]),
            			            			  getSpecName(spec),
            			            			  MessageResource.getMessage("instanceType.oracle.communications.platform.entity.impl.DeviceInterfaceDAO", new Object[0])});
            }
        }
      }
	
	/**
	 * Returns at once if errors already exist; the map is filled only for interfaces without
	 * active consumers of their own, so only those interfaces get sub-interface lists.
	 */
	private void validateActiveConsumers(
					Collection<DeviceInterface> deviceInterfaces,
					HashMap<String, 
					Collection<DeviceInterface>> allSubInterfaces) 
					throws ValidationException {
		
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		
		for (DeviceInterface deviceInterface : deviceInterfaces) {           

			// An interface with its own active consumers is reported and skipped, so its
			// sub-interfaces are neither collected nor checked.
			if (ConsumerUtils.hasActiveConsumers(deviceInterface)) {
				log.validationError("logicaldevice.deviceInterfaceDeleteProhibitedActiveConsumers", 
						  new Object[] { deviceInterface.getDisplayInfo() });
				continue;
			}
			ArrayList<DeviceInterface> list = new ArrayList<DeviceInterface>();
			// populateAllInterfaces gathers the interface's sub-interfaces into the list, which is
			// stored under the interface oid and then checked for active consumers as a single
			// array.
			populateAllInterfaces(deviceInterface, list);
			allSubInterfaces.put(deviceInterface.getOid(),list);
			if (ConsumerUtils.hasActiveConsumers(list.toArray(
					new ConsumableResource[list.size()]))) {
				log.validationError("logicaldevice.deviceInterfaceDeleteProhibitedDIActiveConsumers", 
													new Object[] { deviceInterface.getDisplayInfo() });

			}
		}
		
	}

	/**
	 * Maps each child specification oid related to the parent interface's specification to its
	 * parentsToChildMin value; if two relations share a child oid, the later one is kept.
	 */
	private HashMap<String, Integer> getMinCounts(DeviceInterface deviceInterface) {

		Collection<SpecificationRel> relatedSpecs = findRelatedDeviceInterfaceSpecs(deviceInterface.getSpecification());
		HashMap<String, Integer> minCounts = new HashMap<String, Integer>();
		
		for (SpecificationRel specRel: relatedSpecs) {
			minCounts.put(specRel.getChild().getOid(), specRel.getParentsToChildMin());
		}
		return minCounts;
	}	
	
	/**
	 * Same mapping built from the logical device's specification relations.
	 */
	private HashMap<String, Integer> getMinCounts(LogicalDevice logicalDevice) {

		Collection<SpecificationRel> relatedSpecs = findRelatedDeviceInterfaceSpecs(logicalDevice.getSpecification());
		HashMap<String, Integer> minCounts = new HashMap<String, Integer>();
		
		for (SpecificationRel specRel: relatedSpecs) {
			minCounts.put(specRel.getChild().getOid(), specRel.getParentsToChildMin());
		}
		return minCounts;
	}
	
	/**
	 * Cleans up each interface and its sub-interfaces from allSubInterfaces, marks the parent
	 * device dirty, removes interface mappings, and finally deletes all input interfaces in one
	 * call.
	 */
	private void processDeleteDeviceInterfaces(
								  Collection<DeviceInterface> deviceInterfaces,
								  HashMap<String, Collection<DeviceInterface>> allSubInterfaces) throws ValidationException {
		List<DeviceInterface> newList = new ArrayList<DeviceInterface>();
		int i =0;
		for (DeviceInterface deviceInterface : deviceInterfaces) {
			// Interfaces already marked deleted are skipped, and they are not counted toward the
			// flush interval.
			if (isDeleted(deviceInterface)) {
				continue;
			}
			deleteAssignments(deviceInterface);
			deleteCustomInvolvement(deviceInterface);
			deleteCustomInvolvements(allSubInterfaces.get(deviceInterface.getOid()));
			deleteConsumers(allSubInterfaces.get(deviceInterface.getOid()));
			deleteAllConfigurationReferences(
					allSubInterfaces.get(deviceInterface.getOid()));
			deleteInterconnections(deviceInterface);
			// Pipe configuration items still naming this interface or one of its sub-interfaces
			// have that end cleared before the interface is deleted.
			clearUnAssignedPCI(deviceInterface, allSubInterfaces.get(deviceInterface.getOid()));
			PersistenceHelper.makePersistenceManager().
					makeDirty(deviceInterface.getParentLogicalDevice());
			// The transaction is flushed after every 300 processed interfaces, e.g. after the
			// 300th and the 600th, which keeps the pending work bounded.
			i++;
			if (i%300 == 0) {
				log.debug("", new Object[] { "Flushing transaction: " + i });
				flushTransaction();
			}
		}
		
		// Mappings are looked up for all input interfaces at once, after the loop, and unmapped
		// before the entity delete.
		LogicalDeviceManager manager = PersistenceHelper.
										makeLogicalDeviceManager();
		List<DeviceInterfaceMappable> dimList = manager.getDIMappings(
				deviceInterfaces);
		if (!Utils.isEmpty(dimList)) {
			processUnmapDeviceInterfaceMappables(dimList);
		}
		deleteEntity(new ArrayList<DeviceInterface>(deviceInterfaces));
	}

	/**
	 * Removes every inventory group reference to the resource through the inventory group manager.
	 */
	private void deleteInventoryGroup(Resource object) throws ValidationException {
		InventoryGroupManager invGroupMgr = PersistenceHelper.makeInventoryGroupManager();
		invGroupMgr.deleteInvGroupRefsForResource(object);
	}

	/**
	 * Wraps one entity in a list so the collection form of deleteCustomInvolvements can be reused.
	 */
	private void deleteCustomInvolvement(Persistent persistent)
			throws ValidationException {
		ArrayList<Persistent> list = new ArrayList<Persistent>();
		list.add(persistent);
		deleteCustomInvolvements(list);
	}

	/**
	 * Copies the interface's interconnections into a list and passes them to ConnectivityManager
	 * for deletion; nothing is called when the interface has none.
	 */
	private void deleteInterconnections(DeviceInterface di) 
			throws ValidationException {
		Set<InterConnection> connections = di.getInterConnections();
		List<InterConnection> interConnections = new ArrayList<>();
		interConnections.addAll(connections);
		if (connections == null || connections.isEmpty()) return;
		ConnectivityManager connManager = 
				PersistenceHelper.makeConnectivityManager();
		connManager.deleteInterConnections(interConnections);
	}

	/**
	 * For use in the context of batch server deletes.
	 * If the parent device is being deleted, nothing is done here;
	 * the delete is completed together with the parent device.
	 * Otherwise, we perform the delete, as the
	 * parent is considered to be in an open non-batch environment.
	 * @param ld
	 * @throws ValidationException
	 */
	public void completeDelete(LogicalDevice ld)
				throws ValidationException {
		// Does nothing when the parent device is itself being deleted, leaving the work to the
		// parent's delete. Otherwise it saves the current business interaction, clears the
		// context, validates, checks interconnections on the stored device, removes assignments,
		// and restores the saved context.
		LogicalDevice parentLd = null;
		if (getParent(ld) != null) {
			parentLd = getParent(ld);
			if (isBeingDeleted(parentLd)) {
				return;
			}
		}
		BusinessInteraction bi = (BusinessInteraction)
				UserEnvironmentFactory.getBusinessInteraction();
		getBusinessInteractionManager().switchContext((String)null, null);
		Collection<LogicalDevice> ldList = new ArrayList<LogicalDevice>(1);
		ldList.add(ld);

		// The returned set is not used; this call matters only for the errors it records.
		validateDeleteLogicalDevices(ldList);

		// Check the interconnections of the devices that have a
		// property location.
		Finder finder = PersistenceHelper.makeFinder();
		try {
			// A missing id logs idRequired, but the lookup below still runs.
			if (ld.getId() == null) {
				log.validationError("logicalDevice.idRequired",
						new Object[] { "Logical Device" });
			}
			// Stored instances are looked up by id so the interconnection check uses persisted
			// data rather than the passed object.
			Collection<LogicalDevice> ldLives = finder.findById(
					LogicalDevice.class, ld.getId());
			for (LogicalDevice ldLive : ldLives) {
				if (!Utils.checkNull(ldLive.getPropertyLocation())
						&& !Utils.isBlank(ldLive.getPropertyLocation()
								.getNetworkLocationCode())
						&& hasInterconnections(ldLive)) {
					log.validationError(
							"logicaldevice.logicalDeviceDeleteProhibitedInterconnections",
							new Object[] { ldLive.getDisplayInfo() });
					// The saved business interaction is restored before the early return, as it is
					// on the normal path.
					getBusinessInteractionManager().switchContext(bi, null);
					return;
				}
			}

			deleteAssignments(ld);
		} finally {
			if (finder != null) {
				finder.close();
				finder = null;
			}
		}
		
		getBusinessInteractionManager().switchContext(bi, null);
	}

	/**
	 * For use in the context of batch server deletes.
	 * If the parent device or interface is being deleted, nothing is done
	 * here; the delete is completed together with the parent.
	 * Otherwise, we perform the delete, as the
	 * parent is considered to be in an open non-batch environment.
	 * @param di
	 * @throws ValidationException
	 */
	public void completeDelete(DeviceInterface di)
				throws ValidationException {
		// Returns early when either the parent device or the parent interface is being deleted.
		// Otherwise it validates the single interface with the context cleared, removes its
		// assignments, and restores the saved business interaction.
		DeviceInterface parentDi = null;
		LogicalDevice parentLd = null;
		if (di.getParentLogicalDevice() != null) {
			parentLd = di.getParentLogicalDevice();
			if (isBeingDeleted(parentLd)) {
				return;
			}
		}
		if (di.getParentInterface() != null) {
			parentDi = di.getParentInterface();
			if (isBeingDeleted(parentDi)) {
				return; // wait for complete batch delete to proceed.
			}
		}
		BusinessInteraction bi = (BusinessInteraction)
				UserEnvironmentFactory.getBusinessInteraction();
		getBusinessInteractionManager().switchContext((String)null, null);
		Collection<DeviceInterface> diList = new ArrayList<DeviceInterface>(1);
		diList.add(di);
		HashMap<String, Collection<DeviceInterface>> allSubInterfaces =
				new HashMap<>();

		validateDeleteDeviceInterfaces(diList, allSubInterfaces);
		deleteAssignments(di);
		
		getBusinessInteractionManager().switchContext(bi, null);
	}

	/**
	 * Reports a device with mapped physical devices while a primary business interaction is open;
	 * returns true after logging removePdAssociation, false when no interaction is open.
	 */
	private boolean inBiContext(LogicalDevice ld) throws ValidationException {
		BusinessInteraction bi = (BusinessInteraction)
				UserEnvironmentFactory.getBusinessInteraction();
		if (bi != null) {
			log.validationError("logicalDevice.removePdAssociation",
				new Object[] { ld.getDisplayInfo() });
			return true;
		}
		return false;
	}

	/**
	 * Validates that no media resource relationships exist for the device.
	 * @param ld the device to be deleted
	 * @throws ValidationException
	 */
	protected void validateMRLDRelsDoNotExist
								(LogicalDevice ld) 
									throws ValidationException {

			// Wraps the single device in a list because the retriever searches by a list of
			// devices; any relationship found logs deleteProhibitedMSRelsExist.
			ArrayList<LogicalDevice> listLD = new ArrayList<LogicalDevice>(1);
			listLD.add(ld);

			MediaResourceRetriever mrr = new MediaResourceRetriever();

			List listRels = mrr.findMediaResourceLogicalDeviceRel(listLD);

			if (!listRels.isEmpty()) {
				log.validationError(
						"mediaResourceLogicalDeviceRel.deleteProhibitedMSRelsExist",
				 			   new Object[]{ld.getDisplayInfo()});
			}
	}

	/**
	 * Returns at once when errors already exist or there is nothing to check, and stops at the
	 * first interface after which errors appear. Interconnections are checked on each listed
	 * interface and then on every sub-interface stored for it in allSubInterfaces.
	 */
	private void validateDeleteOfInterConnections(
				Collection<DeviceInterface> deviceInterfaces,
				HashMap<String, Collection<DeviceInterface>> allSubInterfaces)
						throws ValidationException {
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		if (deviceInterfaces == null || deviceInterfaces.size() == 0) {
			return;
		}
		for (DeviceInterface deviceInterface : deviceInterfaces) {
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
			// validate only the interconnects directly associated to parameter di list
			for (InterConnection ic: deviceInterface.getInterConnections()) {
				validateDeleteInterConnection(ic);
			}
			// validate the interconnects of di's sub-interfaces
			Collection<DeviceInterface> diList = null;
			if(allSubInterfaces != null && allSubInterfaces.size() > 0) {
				diList = allSubInterfaces.get(deviceInterface.getOid());
				if(diList != null && diList.size() != 0) {
					for (DeviceInterface subDi: diList) {
						// throw error depending on interconnects lifecycle binding and 
						// existence of current assignments on interconnects.
						for (InterConnection ic: subDi.getInterConnections()) {
							validateDeleteInterConnection(ic);
						}
					}
				}
			}
		}
	}

	/**
	 * Trail-bound interconnections are refused because they are removed with their trail.
	 * Interface-bound ones are accepted at once inside a business interaction. All other cases are
	 * refused when the interconnection has a current pipe assignment.
	 */
	private void validateDeleteInterConnection(InterConnection ic)
			throws ValidationException {
		
		
		
		if (ic == null) {
			log.validationException(
				"connectivity.interConnectionIsNull",
				new IllegalArgumentException(), new Object[] {});			
		}

		// For Trail bound interconnects, interconnects have to be
		// deleted at trail level only. So, if user tries to 
		// delete logical device only, it should fail. 
		if (ic.getLifeCycleBinding().
					equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
				log.validationException(
				"connectivity.delete.cannotDeleteTrailBoundInterConnection",
				new IllegalArgumentException(), new Object[] { ic.getId() });
		}
		
		// If its interface bound, cleansing is allowed when its being 
		// deleted in bi context.
		if (ic.getLifeCycleBinding().
				equals(InterConnectionLifeCycleBinding.INTERFACE_BOUND) && inBiContext()) {
			return;
		}
		try {
			// See if there are any assignments on connections
			PipeAssignment pa = ic.getCurrentAssignment();
			if (pa != null) {
				log.validationException(
						"connectivity.delete.interConnectionHasCurrentAssignment",
						new IllegalArgumentException(), 
						new Object[] { ic.getConnectivityIdentifier() });
			}
		} finally {
			// checkPolicy runs in finally, so the request policy is checked whether or not the
			// assignment lookup throws.
			RequestPolicyHelper.checkPolicy();
		}
		
	}
	
	/**
	 * Finds pipe configuration items whose A or Z logical device is the interface's parent device.
	 * For each, it clears the end that names the interface, or else the end naming the first
	 * matching sub-interface. Any exception ends the method without rethrowing, and finally closes
	 * the finder and flushes the transaction.
	 */
	private void clearUnAssignedPCI(DeviceInterface di, 
									Collection<DeviceInterface> allSubInterfaces) {
		
		
		Finder finder = null;
		ArrayList<String> params = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder filterStr = new StringBuilder();
		
		try {
		finder  = PersistenceHelper.makeFinder();

		finder.setResultClass(PipeConfigurationItem.class);
		filterStr.append("o.aLogicalDevice = :aLD or o.zLogicalDevice = :zLD");
		params.add("aLD");
		values.add(di.getParentLogicalDevice());
		
		params.add("zLD");
		values.add(di.getParentLogicalDevice());
		
		finder.setJPQLFilter(filterStr.toString());
		finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
		Collection<PipeConfigurationItem> pcis = finder.findMatches();
		if(pcis != null && pcis.size()>0) {
			for(PipeConfigurationItem pci : pcis) {
				if(!checkAndUpdatePCIAssginedDISame(pci, di)) {
					for(DeviceInterface subdi : allSubInterfaces) {
						if(checkAndUpdatePCIAssginedDISame(pci, subdi)) {
							break;
						}
					}
				}
				}
				}				
			}
			catch (Exception e) {
				return;
			}
			finally {
				if (finder != null) {
					finder.close();
				}
				flushTransaction();
			}
		
	}

	/**
	 * Clears the A end when it names the interface, otherwise the Z end; it never clears both.
	 * E.g. with both ends naming entity 10 and an interface of entity 10, only the A end and A
	 * logical device are cleared. Returns whether an end matched, and false when either argument
	 * is null.
	 */
	private boolean checkAndUpdatePCIAssginedDISame(PipeConfigurationItem pci,
			DeviceInterface di) {
		boolean matched = false;
		if(pci!= null && di!=null) {
			if(pci.getADeviceInterface()!=null &&
					di.getEntityId() == pci.getADeviceInterface().getEntityId()) {
				matched = true;
				pci.setADeviceInterface(null);
				pci.setALogicalDevice(null);
				
			}
			else if(pci.getZDeviceInterface() != null &&
					di.getEntityId() == pci.getZDeviceInterface().getEntityId()) {
				matched = true;
				pci.setZDeviceInterface(null);
				pci.setZLogicalDevice(null);
			}
		} 
		return matched;
	}
	
	/**
	 * Each flow interface is checked for existence, then only the first interconnection its set
	 * yields is examined: a cross-connect whose current assignment is pipe-to-pipe blocks the
	 * delete and names the consuming pipe. Consumer and reference checks follow for the whole
	 * collection.
	 */
	private void validateDeleteFlowInterfaces(Collection<FlowInterface> flowInterfaces) throws ValidationException {
		if (Utils.isEmpty(flowInterfaces)) {
			log.validationException("logicalDevice.flowInterfaceListIsNull", 
    				new IllegalArgumentException(), new Object[] {});
		}
		for (FlowInterface flowInterface : flowInterfaces) {
			 validateFlowInterfaceExists(flowInterface);

			 Set<InterConnection> interConns = flowInterface.getInterConnections();
			 if (Utils.isEmpty(interConns)) {
				 continue;
			 } else {
				 InterConnection ic = interConns.iterator().next();
				 if (ic instanceof CrossConnect) {
					 PipeAssignment assignment = ic.getCurrentAssignment();
					 if (assignment != null && assignment instanceof PipeAssignmentToPipe) {
						 PipeAssignmentToPipe pipeAssignment = (PipeAssignmentToPipe) assignment;
						 Pipe pipe = pipeAssignment.getConsumer();
						 log.validationException("logicalDevice.flowInterfaceDeleteNotAllowed",
								            new IllegalStateException(),
								            new Object[] {pipe.getDisplayInfo()});
					 }
				 }
			 }

		}
		validateActiveFlowInterfaceConsumers(flowInterfaces);
		validateFlowInterfaceActiveReference(flowInterfaces);


	}

	/**
	 * Connects the inputs, validates them, and runs processing only when the shared feedback holds
	 * no errors.
	 */
	public void deleteFlowInterface(Collection<FlowInterface> flowInterfaces) throws ValidationException {
		flowInterfaces = connect(flowInterfaces);
		HashMap<String, Collection<FlowInterface>> allSubFlowInterfaces =
				new HashMap<>();
		validateDeleteFlowInterfaces(flowInterfaces);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		processDeleteFlowInterfaces(flowInterfaces);
	}

	/**
	 * Checks active consumers on each flow interface and on each of its sub-interfaces, with a
	 * separate message key for each case.
	 */
	private void validateActiveFlowInterfaceConsumers(Collection<FlowInterface> flowInterfaces) 
	throws ValidationException {
		for (FlowInterface flowInterface : flowInterfaces) {
			if (ConsumerUtils.hasActiveConsumers(flowInterface)) {
				log.validationException("logicaldevice.flowInterfaceDeleteProhibitedActiveConsumers", 
						  new IllegalStateException(), new Object[] { flowInterface.getDisplayInfo() });
			}
			List<DeviceInterface> subInterfaces = flowInterface.getSubInterfaces();
			for (DeviceInterface deviceInterface : subInterfaces) {
				if (ConsumerUtils.hasActiveConsumers(deviceInterface)) {
					log.validationException("logicaldevice.flowInterfaceDeleteProhibitedDIActiveConsumers", 
							new IllegalStateException(), new Object[] {flowInterface.getDisplayInfo() });
				}
			}           
		}

	}

	/**
	 * Checks the flow interfaces as a group first, then each one's sub-interfaces, and stops as
	 * soon as any error is recorded.
	 */
	protected void validateFlowInterfaceActiveReference(Collection<FlowInterface> flowInterfaces)
	throws ValidationException {
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}

		validateActiveConfigurationReferences(ActionType.DELETE, (Collection) flowInterfaces);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		for (FlowInterface flowInterface : flowInterfaces) {
			validateActiveConfigurationReferences(ActionType.DELETE, flowInterface.getSubInterfaces());
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}        	 
		}
	}

	/**
	 * Consumers of the flow interfaces are deleted up front only when no business interaction is
	 * open. Each remaining interface then has its assignments removed with the context cleared and
	 * restored, its sub-interfaces cleaned, and its configuration items and versions removed.
	 * Last, the interfaces are either deleted or only marked deleted, depending on
	 * softDeleteFlowInterfaces.
	 */
	private void processDeleteFlowInterfaces(Collection<FlowInterface> flowInterfaces)
	throws ValidationException {
		BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

		if (bi == null) {
			deleteConsumers(flowInterfaces);
		}
		deleteAllConfigurationReferences((Collection) flowInterfaces);
		for (FlowInterface flowInterface : flowInterfaces) {
			if (isDeleted(flowInterface)) {
				continue;
			}
			// The finally block restores the saved business interaction even if deleting
			// assignments throws.
			try {
				biManager.switchContext((String) null, null);
				deleteAssignments(flowInterface);
			} finally {
				biManager.switchContext(bi, null);
			}

			deleteConsumers(flowInterface.getSubInterfaces());
			deleteAllConfigurationReferences(flowInterface.getSubInterfaces());
			deleteConfigurationItems(bi, flowInterface);
			// An error from configuration item cleanup stops the method before this interface's
			// configuration versions are deleted and before any flow interface is deleted.
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
			deleteEntity(new ArrayList<DeviceInterfaceConfigurationVersion>(flowInterface.getConfigurations()));
		}
		if (!isSoftDeleteFlowInterfaces()) {
			deleteEntity(new ArrayList<FlowInterface>(flowInterfaces));
		} else {
			// Soft delete keeps the rows and marks each non-null interface END_OF_LIFE with
			// ObjectState.DELETED.
			for (FlowInterface intf : flowInterfaces) {
				if (intf != null) {
					intf.setAdminState(InventoryState.END_OF_LIFE);
					intf.setObjectState(ObjectState.DELETED);
				}
			}
		}
	}

	/**
	 * Handles only the first configuration version, and only when it is neither CANCELLED nor
	 * COMPLETED. It frees assigned non-CONFIG items, detaches business interaction items from the
	 * version, deletes the ASSOC_TO_CONFIG item for bi, and sets a context. The finally block
	 * always restores the primary business interaction that was current on entry.
	 */
	private void deleteConfigurationItems(BusinessInteraction bi, FlowInterface flowInterface) throws ValidationException {
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteraction primaryBi =(BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			List<DeviceInterfaceConfigurationVersion> configurations = 
					new ArrayList<DeviceInterfaceConfigurationVersion>(flowInterface.getConfigurations());
			if (Utils.isEmpty(configurations)) {
				return;
			}
			DeviceInterfaceConfigurationVersion configuration  = configurations.get(0);
			configuration = (DeviceInterfaceConfigurationVersion) configuration.connect();
			if (!configuration.getConfigState().equals(ConfigurationStatus.CANCELLED) &&
					!configuration.getConfigState().equals(ConfigurationStatus.COMPLETED)) {
				List<DeviceInterfaceConfigurationItem> deviceInterfaceConfigurationItemList =
						configuration.getConfigItems();
				Collection<InventoryConfigurationItem> configItems = new ArrayList<InventoryConfigurationItem>();
				for (DeviceInterfaceConfigurationItem flowInterfaceConfigItem : deviceInterfaceConfigurationItemList) {
					if (flowInterfaceConfigItem.getConfigType() != ConfigurationType.CONFIG ) {
						if(flowInterfaceConfigItem.getAssignment() != null) {
							configItems.add(flowInterfaceConfigItem);
						}

					}
				}
				// configuration manager for the device interface configuration
				BaseConfigurationManager confMgr = PersistenceHelper.makeConfigurationManager(DeviceInterface.class);
				// unallocate the assigned configuration items
				if (configItems != null && configItems.size() > 0) {
					confMgr.unallocateInventoryConfigurationItems(configItems);
				}
				biMgr.switchContext(configuration,null);
				BusinessInteractionItemSearchCriteria criteria = biMgr.makeBusinessInteractionItemSearchCriteria();
				CriteriaItem cItem = criteria.makeCriteriaItem();
				cItem.setValue(configuration);
				cItem.setOperator(CriteriaOperator.EQUALS);
				criteria.setBusinessInteraction(cItem);
				Collection<BusinessInteractionItem> items = biMgr.findBusinessInteractionItem(criteria);
				for (BusinessInteractionItem item : items) {
					if (item.getToEntity() != null) {
						biMgr.disassociateBusinessInteractionFromItems(item);
					}
				}
				BusinessInteractionItem assocItem = biMgr.getBusinessInteractionItem(configuration, bi);
				if ((!Utils.checkNull(assocItem)) && (assocItem.getAction().equals(BusinessInteractionItemAction.ASSOC_TO_CONFIG))) {
					deleteEntity(assocItem);
				}
				BusinessInteraction currentBI = null;
				// The context stays on bi only for a flow interface in PENDING_INSTALL; otherwise
				// it is set to null until the finally block restores the primary interaction.
				if (bi != null && flowInterface.getAdminState().getLocalizedValue().equals(InventoryState.PENDING_INSTALL.getLocalizedValue())) {
					currentBI = bi;
				}
				biMgr.switchContext(currentBI,null);		
			}
		} finally {
			biMgr.switchContext(primaryBi,null);
		}

	}

	/**
	 * Deletes every configuration version of each given flow interface, passing a copied list for
	 * each one.
	 */
	private void deleteConfigurations(Collection<FlowInterface> flowInterfaces) {
		for (FlowInterface flowinterface : flowInterfaces) {			
			deleteEntity(new ArrayList<DeviceInterfaceConfigurationVersion>(flowinterface.getConfigurations()));
		}

	}

	/**
	 * Sets whether processDeleteFlowInterfaces marks flow interfaces deleted instead of deleting
	 * them; it must be set before deleteFlowInterface is called.
	 */
	public void setSoftDeleteFlowInterfaces(boolean softDelete) {
		this.softDeleteFlowInterfaces = softDelete;
	}

	public boolean isSoftDeleteFlowInterfaces() {
		return softDeleteFlowInterfaces;
	}

}
