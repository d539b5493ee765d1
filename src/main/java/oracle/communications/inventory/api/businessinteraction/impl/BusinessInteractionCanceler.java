package oracle.communications.inventory.api.businessinteraction.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.ConfigurationReferenceSearchCriteria;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemStatus;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Cancels business interactions in two phases. Every selected BI, and with cascade its children,
 * is validated first. Only when no errors were recorded are items, assignments, configuration
 * versions and the BI itself transitioned to cancelled.
 */
public class BusinessInteractionCanceler extends BusinessInteractionBase {

  /**
   * Method that allows a user to cascade a cancelWithChildren.
   *
   * @param biList - the business interactions to cancel
   * @param cascade - cascade the cancel to child business interactions
   * @throws ValidationException - exception encountered
   */
  public void cancelBusinessInteractions(Collection<BusinessInteraction> biList,
                                         boolean cascade) throws ValidationException {
    UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
    // Captured before validation and processing switch the context to each BI in turn, so the
    // original context can be restored if any error is recorded.
    BusinessInteraction initialBi = (BusinessInteraction)env.getBusinessInteraction();
    //Validations are run on selected BI and dependent BIs and if errors found feedback is returned at that point.
    //It is ok to return here without setting UE. There's no persistence change at this point.
    biList = validateCancelBusinessInteractions(biList, cascade);
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }
    env.addUserData("BI_CANCELLING_INPROGRESS", Boolean.TRUE);

    try {
      for (BusinessInteraction bi : biList) {
        // Validation returns every selected BI, inactive ones included, so the object state is
        // checked again here.
        if (ObjectState.ACTIVE.equals(bi.getObjectState())) {
          processCancelBusinessInteraction(bi);
        }
      }
    } finally {
      // The context here is whatever the last validated or processed BI set, not the initial one.
      // The in-progress flags stay set when that context is a configuration version.
      BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();      
      if (currentBI != null && !(currentBI instanceof InventoryConfigurationVersion)) { //user data is not reset while a configuration version is the current context
        env.deleteUserData("BI_CANCELLING_INPROGRESS");
        env.deleteUserData("BI_COMPLETION_INPROGRESS");
      }
      // On errors the initial context is restored and nothing is flushed. Only an error-free run
      // switches to the live context and flushes.
      if (FeedbackProviderImpl.hasErrors()) {
        switchContext(initialBi, null);
      }else {
        switchToLiveContext();
        flushTransaction();
      }
    }
  }  //End of Cancel Method

  /**
   * Validates the business interaction, parents and all child business interactions and their configuration versions.
   *
   * @param biList - business interaction entities
   * @param cascade- if true cascade cancel to all children
   * @return - the business interactions to process (empty if validation errors were found)
   * @throws ValidationException - error occured in utility method usage
   */
  private Set<BusinessInteraction> validateCancelBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade)
      throws ValidationException {

    Set<BusinessInteraction> processBiList = new HashSet<BusinessInteraction>();
    biList = validateCompleteCancelCommon(biList);

    //return now if errors found in common validation
    if (FeedbackProviderImpl.hasErrors()) {
      return processBiList;
    }

    //Get system configuration flags used in cancelwithChildren validation logic
    boolean allowWithCompletedChild =
        SystemConfig.getInstance().getBooleanProperty("businessInteraction.allowCancelWithCompletedChild");
    boolean allowWithCompletedConfig =
        SystemConfig.getInstance().getBooleanProperty("businessInteraction.allowCancelWithCompletedConfiguration");

    Set<BusinessInteraction> childBiList = new HashSet<BusinessInteraction>();
    //child business interactions of all parents, collected for cascading
    Set<BusinessInteraction> allChildBiList = new HashSet<BusinessInteraction>();
    // Parents go in before the child loop, so a child that was also selected directly is skipped
    // by the contains check below and not validated as a child.
    processBiList.addAll(biList); //at least process all parents of each document

    //loop thru each parent business interaction and any appropriate children
    for (BusinessInteraction bi : biList) {
      //cancels not permitted if bi is not active
      if (!isBusinessInteractionActive(bi)) {
        continue;
      }

      //set parent business interaction context
      UserEnvironmentFactory.setBusinessInteraction(bi);

      //first validation: process any active child business interactions (if any exist)
      if (cascade) {
        // With cascade the children are also collected so they can be cancelled later. Without
        // cascade only the entity's own children are checked, and none are added for processing.
        childBiList = getChildBusinessInteractions(bi);
        allChildBiList.addAll(childBiList);
      } else {
        childBiList = bi.getChildBusinessInteractions();
      }

      for (BusinessInteraction childBi : childBiList) {
        if (!processBiList.contains(childBi)) {
          // The boolean result is ignored; failures are detected afterwards through the recorded
          // feedback errors.
          validateCancelChildBusinessInteraction(bi, childBi, allowWithCompletedChild, cascade);
        }
      }
    }

    //return now if errors found in first validation
    if (FeedbackProviderImpl.hasErrors()) {
      // An empty result makes the caller's loop do nothing, so one invalid document stops every
      // document in the request from being cancelled.
      processBiList.clear(); //prevents any processing of selected documents
      return processBiList;
    }

    //If cascading, add all active child business interactions to the process list after
    //pre-validating all documents to be processed (prevents cancellation of documents when an error
    //is returned for one or more documents in the chain)
    if (cascade) {
      // Added only after all child validation passed; parents and children are then validated
      // together for their configuration versions.
      processBiList.addAll(allChildBiList);
    }

    //second validation: process any configuration versions associated to the parent business interactions
    //and their child business interactions
    for (BusinessInteraction bi : processBiList) {
      List<InventoryConfigurationVersion> configList = getAssociatedConfigurationVersions(bi);
      for (InventoryConfigurationVersion icv : configList) {
        validateCancelConfigurationVersion(icv, allowWithCompletedConfig);
      }
    }

    return processBiList;
  } //end of validate BI method

  /**
   * Validates a child business interaction for cancel processing. Assumes that
   * the active child BI collection for the parent BI has previously been queried.
   *
   * @param parentBi parent business interaction entity
   * @param childBi child business interaction entity
   * @param allowWithCompleted system configuration flag to allow processing (continue) when
   *                           child business interaction has been completed
   * @param cascade - cascade cancel with dependencies
   * @return true if child business interaction can be processed
   * @throws ValidationException validation processing
   */
  private boolean validateCancelChildBusinessInteraction(BusinessInteraction parentBi, BusinessInteraction childBi,
                                                         boolean allowWithCompleted, boolean cascade) throws ValidationException {

	//If the cancel is not cascaded, also check for active child bi before processing further
    if(!cascade) {
      //Parent bi can not proceed if it has active child bi's.
      if (ObjectState.ACTIVE.equals(childBi.getObjectState())) {
        // Without cascade, any active child blocks cancelling its parent, because the child would
        // otherwise be left active.
        log.validationError("businessInteraction.activeChildBI", new Object[] {parentBi.getDisplayInfo()});
        return false;
      }
    }
    // A completed child is an error unless the system flag is set; with the flag it is only
    // reported as information.
    if (childBi.getAdminState() == BusinessInteractionState.COMPLETED) {
      if (!allowWithCompleted) {
        log.validationError("businessInteraction.childBiCompleted", new Object[] {childBi.getDisplayInfo()});
        return false;
      } else {
        //system configuration property flag allows child business interaction processing even though already completed (message is informational)
        log.info("businessInteraction.childBiCompleted", new Object[] {childBi.getDisplayInfo()});
      }
    }

    return true;
  } //end of validate child business interaction method


  /**
   * Validates a configuration version for cancel processing.
   *
   * @param configVersion configuration version entity
   * @param allowWithCompleted system configuration flag to allow processing (continue) when
   *                           the configuration version has been completed
   * @return true if the configuration version can be processed
   * @throws ValidationException validation processing
   */
  private boolean validateCancelConfigurationVersion(InventoryConfigurationVersion configVersion, boolean allowWithCompleted)
      throws ValidationException {
    // Same rule as for child BIs: a completed configuration version blocks the cancel unless the
    // system flag allows it.
    if (configVersion.getConfigState() == ConfigurationStatus.COMPLETED) {
      if (!allowWithCompleted) {
        log.validationError("businessInteraction.associatedConfigCompleted",
            new Object[] {configVersion.getDisplayInfo()});
        return false;
      } else {
        //system configuration property flag allows processing even though the configuration is already completed (message is informational)
        log.info("businessInteraction.associatedConfigCompleted", new Object[] {configVersion.getDisplayInfo()});
      }
    }

    return true;
  } //end of validate configuration version method


  /**
   * Method to process individual business interactions and related configuration versions
   *
   * @param bi - BI to be cancelled
   */
  private void processCancelBusinessInteraction(BusinessInteraction bi) throws
      ValidationException {
    // Any failure is logged as a validation error with the BI id, so remaining BIs are still
    // attempted. The recorded error then makes the caller restore the context without flushing.
    try {
      //set business interaction context on User Environment
      UserEnvironmentFactory.setBusinessInteraction(bi);

      Collection<BusinessInteractionItem> items = new ArrayList<BusinessInteractionItem>();
      BusinessInteractionManager biMgr = getBusinessInteractionManager();
      BusinessInteractionItemSearchCriteria criteria = biMgr.makeBusinessInteractionItemSearchCriteria();
      CriteriaItem cItem = criteria.makeCriteriaItem();
      cItem.setValue(bi);
      cItem.setOperator(CriteriaOperator.EQUALS);
      criteria.setBusinessInteraction(cItem);
      
      //fetch the items page by page (50 per page)
      int i = 0;
      // Pages are requested as ranges 0-50, 50-100, 100-150 and so on. Nothing is processed until
      // a page comes back empty; only then are all collected items handled.
      long startRange = 0;
      long endRange = startRange + PAGE_SIZE;
      while (true) {
        criteria.setRange(startRange, endRange);
        // Reset on every page because the pipe branch below switches it to true.
        criteria.setFetchBIItemsOnly(false);
        Collection<BusinessInteractionItem> tempItems = biMgr.findBusinessInteractionItem(criteria);
        // For a pipe configuration version each page is queried a second time with BI items only.
        // Those results are collected even on the final empty page.
        if(bi instanceof PipeConfigurationVersion) {
            criteria.setFetchBIItemsOnly(true);
            //Fetch pipeConfVersion BI and all proxy configuration version BIs.
            items.addAll(biMgr.findBusinessInteractionItem(criteria));
        }
        if (Utils.isEmpty(tempItems)) {
          List<BusinessInteractionItem> configItems = new ArrayList<BusinessInteractionItem>();

          // Runs once, after all pages were collected.
          for (BusinessInteractionItem item : items) {
            //check for null toEntity and continue if so...
            if (item.getToEntity() == null) {
              continue;
            }
            //versioned entities
            if (item.getToEntity() instanceof Versioned) {
              // Versioned items fall through after this call, to be marked cancelled and have any
              // assignment cancelled below.
              processCancelVersioned(item);
            } else //configuration managed entities
            if (item.getToEntity() instanceof InventoryConfigurationVersion) { 
              //if cascading to ICV, process the ConfigurationVersion and set the status on the item to CANCELLED
              // Skip the proxy ICV unless it is for a Pipe in PENDING_DISCONNECT state.
              if (BusinessInteractionUtils.cascadeToConfigurationVersions(bi)) {
                configItems.add(item);
                item.setStatus(BusinessInteractionItemStatus.CANCELLED);
              } else {
                if(((InventoryConfigurationVersion)item.getToEntity()).getConfigurable() instanceof Pipe) {
                  if(((Pipe)((InventoryConfigurationVersion)item.getToEntity()).getConfigurable()).getAdminState().equals(InventoryState.PENDING_DISCONNECT)) {
                    configItems.add(item);
                    item.setStatus(BusinessInteractionItemStatus.CANCELLED);
                  }
               }
              }
              // Configuration version items skip the generic status and assignment handling below.
              continue;
            }
            //versioned and all other item entities
            item.setStatus(BusinessInteractionItemStatus.CANCELLED);

            //grab the master entity and cancel any master assignment
            Versioned master = (Versioned)item.getToEntity();
            if (master != null) {
              LifeCycleManaged lcmMaster = (LifeCycleManaged)master;
              // Assignments are cancelled on the consumable resource and transitioned only when
              // the BI is not itself a configuration version.
              if (lcmMaster instanceof Assignment && !(bi instanceof InventoryConfigurationVersion)) {
                changeCurrentAssignmentOnConsumableResource((Assignment)lcmMaster, AssignmentAction.CANCEL);
                //Must transition regardless of activity type
                transition(lcmMaster, AssignmentAction.CANCEL);
              }
            }
          } //end of item iteration

          //Process the config versions related to all BIs
          for (BusinessInteractionItem item : configItems) {
            // Configuration versions are cancelled after all items and before the BI's own
            // transition.
            processCancelConfigurationVersion(item);
          }

          //Cancel BI
          transition(bi, BusinessInteractionAction.CANCEL);
          // The end date is set to now after the cancel transition, then persisted by
          // updateEntity.
          TimePeriod tp = bi.getValidFor();
          tp.setEndDate(new Date());

          //persist any non-versioned attribute changes of the BI
          updateEntity(bi);
          // The only exit from the paging loop, reached after processing.
          break;
        } else {
          items.addAll(tempItems);
          startRange +=  PAGE_SIZE;
          endRange  =  startRange + PAGE_SIZE;
        }
      }
    } catch (Exception e) {
      log.validationError("businessInteraction.cancelError", e, new Object[] {bi.getId()});
    }
  } //end of process BI method


  /**
   * Method to process individual versioned business interaction items and adds a history event
   *
   * @param item business interaction item of a versioned entity
   */
  private void processCancelVersioned(BusinessInteractionItem item) {
    //processing non-configuration versions
    Versioned master = (Versioned)item.getToEntity();  
    if (master == null) {
      return;
    }
    try {
      //Get the specific entity manager to cancel the entity
      Class mgrType = PersistenceHelper.getManagerType(master.getClass());
      //If manager found, call processCancel
      if (mgrType != null) {
        // The manager is created through its no-argument constructor. processCancel is looked up
        // by the entity's registered interface, not its concrete class. If either is not found, no
        // manager-specific cancel runs.
        Object mgr = mgrType.newInstance();
        Method method = null;
        //look up processCancel by the registered interface of the entity
        method = ReflectionUtil.getMethod(mgrType, "processCancel", new Class[] {typeRegistry.interfaceFor(master.getClass())});
        if (method != null) {
          method.invoke(mgr, master);
        }
      }

      //Assignment Checks: checking for reservations and also checking to see if resource is assigned to another inventory entity
      if (master instanceof ConsumableResource) {
        ConsumableResource resource = (ConsumableResource)master;
        //check for Assignment - do not allowed if assigned to something else
        LifeCycleManaged lcmMaster = (LifeCycleManaged)master;
        // The assignment check applies only to resources still pending install or pending
        // available that have a current assignment.
        if ((lcmMaster.getAdminState().equals(InventoryState.PENDING_INSTALL) ||
             lcmMaster.getAdminState().equals(InventoryState.PENDING_AVAILABLE)) && resource.getCurrentAssignment() != null) {
          Assignment assignment = resource.getCurrentAssignment();
          //a general check, get any associated business interaction
          BusinessInteraction assignmentBI = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned) assignment);
          // Returning here leaves the method entirely, so the reservation and reference checks,
          // the transitions and processHistory are all skipped for this item.
          if (assignmentBI != null && (assignmentBI.equals(item.getBusinessInteraction()))) {
            //stop here because the assignment was created by this BI
            return;
          }
          if ((assignment.getConsumer() != null) && (assignmentBI != null) && assignment.getConsumer() instanceof RootEntity) {
            BusinessInteraction resourceBI;
            // When the assignment came from a configuration version, the resource's own BI is
            // compared with that configuration's BI. A Pipe being changed is exempt from the
            // report.
            if (assignmentBI instanceof InventoryConfigurationVersion) {
              BusinessInteraction configBI =
                ConfigurationUtils.getAssociatedBusinessInteraction((InventoryConfigurationVersion)assignmentBI);
              resourceBI = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned) lcmMaster);
              //report unless the resource BI is the configuration BI or a pipe is being changed
              if (!resourceBI.equals(configBI) && !((item.getToEntity() instanceof Pipe) && item.getAction().equals(BusinessInteractionItemAction.CHANGE))) {
                String state =
                  MessageResource.getMessage("status." + resource.getCurrentAssignment().getAdminState().getValueAsString(),
                                             new Object[] {});
                log.error("businessInteraction.resourceAlreadyAssigned", new Object[] { EntityUtils.getEntityDisplayInfo(resource),

                                                                                       state, EntityUtils.getEntityDisplayInfo(assignment.getConsumer()),
                                                                                       BusinessInteractionUtils.getDueDate((Versioned) assignment) });
              }
            } else {
              String state =
                MessageResource.getMessage("status." + resource.getCurrentAssignment().getAdminState().getValueAsString(),
                                           new Object[] {});
              log.error("businessInteraction.resourceAlreadyAssigned", new Object[] { EntityUtils.getEntityDisplayInfo(resource),

                                                                                     state, EntityUtils.getEntityDisplayInfo(assignment.getConsumer()),
                                                                                     BusinessInteractionUtils.getDueDate((Versioned) assignment) });
            }
          }
        }
        //check for active reservations - do not allowed if reserved
        ReservationManager resMgr = PersistenceHelper.makeReservationManager();
        ReservationSearchCriteria criteria = resMgr.makeReservationSearchCriteria();
        CriteriaItem cItem = criteria.makeCriteriaItem();
        cItem.setValue(resource);
        cItem.setOperator(CriteriaOperator.EQUALS);
        criteria.setResource(cItem);
        Collection list = resMgr.findReservations(criteria);
        if (!Utils.isEmpty(list)) {
          // Only the first reservation found is reported.
          Reservation resv = (Reservation)list.iterator().next();
          if (resv != null) {
            log.error("",
                      new Object[] { EntityUtils.getEntityDisplayInfo(resource) + " with id " +
                                     resource.getId() + " " + "has been reserved as part of Reservation with " +
                                     "ID " + resv.getReservationNumber() });
          }
        }

        //If there was an error at this point, return
        if (FeedbackProviderImpl.hasErrors()) {
          return;
        }
        
        //check for Active Configuration References - do not allow if referenced
        if (master instanceof ConfigurationReferenceEnabled) {
          ConfigurationReferenceEnabled cre = (ConfigurationReferenceEnabled)master;
          //does the entity have active configuration references
          if (ConfigurationUtils.hasActiveConfigurationReferences(cre)) {
            BaseConfigurationManager bMgr =
              PersistenceHelper.makeConfigurationManager(ServiceConfigurationVersion.class);
            Collection<ConfigurationReference> configRefs = null;
            ConfigurationReferenceSearchCriteria configRefCriteria = null;
            try {
              //search criteria for the references of the entity
              configRefCriteria = bMgr.makeConfigurationReferenceSearchCriteria();
              configRefCriteria.setEntity(cre);
              Collection<ConfigurationReferenceState> configrefStates =
                new ArrayList<ConfigurationReferenceState>(3);
              configrefStates.add(ConfigurationReferenceState.PENDING_REFERENCE);
              configrefStates.add(ConfigurationReferenceState.REFERENCED);
              //since we do cancelWithChildren is prior to any configuration updates associated to configRef
              //the configrefSTate may be pending_unreference
              configrefStates.add(ConfigurationReferenceState.PENDING_UNREFERENCE);

              configRefCriteria.setConfigurationReferenceStates(configrefStates);
              configRefs = bMgr.findConfigurationReferences(configRefCriteria);
            } catch (ValidationException e) {
              log.error("", e, new Object[] {});
            }

            ConfigurationReference ref = null;
            //get first configuration reference
            if (!Utils.isEmpty(configRefs)) {
              ref = configRefs.iterator().next();
            }
            Configurable consumer = (ref != null) ? ref.getReferencedBy() : null;
            log.error("businessInteraction.cannotCancelHasActiveConfigRef",
                      new Object[] { EntityUtils.getEntityDisplayInfo(cre),
                                     EntityUtils.getEntityDisplayInfo(consumer) });
            // An active reference leaves the entity and its version untransitioned.
            return;
          }
        }
      }
      LifeCycleManaged lcmMaster = (LifeCycleManaged)master;
      //Transition the first version history
      master.setIgnoreVersion(true);
      if(BusinessInteractionItemAction.ADD.equals(item.getAction())) {
          transition(lcmMaster, BusinessInteractionAction.CANCEL, lcmMaster.getActivity());
      }
      master.setIgnoreVersion(false);
      //transition the master version history
      LifeCycleManaged lcmVersion = (LifeCycleManaged)master.getNonTransientVersionObject();
      if (lcmVersion != null) {
        // The master admin state is rolled back first, because it is derived from the version's
        // pending admin state, which the cancel transition then changes.
        cancelMasterAdminStateTransition((LifeCycleManaged)master, lcmVersion);
        transition(lcmVersion, BusinessInteractionAction.CANCEL, null);
      }

      //Infrastructure cancel call processHistory method
      processHistory(item);

    } catch (Throwable t) {
      // Any failure is logged and swallowed. The caller still marks the item cancelled.
      log.error("", t, new Object[] {});
    }
  } //end of process versioned method


  /**
   * Method to process individual configuration version
   *
   * @param item configuration version entity
   */
  private void processCancelConfigurationVersion(BusinessInteractionItem item) {
    //special processing for pending cancel and issued configurationVersions 
    InventoryConfigurationVersion config = (InventoryConfigurationVersion)item.getToEntity();
    //If config state has already completed or cancelled it is left as is.
    if (config.getConfigState() == ConfigurationStatus.CANCELLED || config.getConfigState() == ConfigurationStatus.COMPLETED) {
      // Completed and cancelled versions are final and are left as they are.
      return;
    } else {
      TransitionManager tranMgr = PersistenceHelper.makeTransitionManager(config);
      if (config.getConfigState() == ConfigurationStatus.IN_PROGRESS || 
          config.getConfigState() == ConfigurationStatus.DESIGNED) {
        // IN_PROGRESS and DESIGNED need only the cancel transition.
        tranMgr.transition(config, ConfigAction.CANCEL);
      } else if (config.getConfigState() == ConfigurationStatus.ISSUED) {
        //transition the first version history
        tranMgr.transition(config, ConfigAction.CANCEL);
        //set BI_COMPLETION_INPROGRESS user data before completing the cancelled configuration
        UserEnvironmentFactory.getUserEnvironment().addUserData("BI_COMPLETION_INPROGRESS", Boolean.TRUE);
        // An issued version is cancelled and then completed. The completion flag set above is
        // removed in cancelBusinessInteractions only when the context is not a configuration
        // version.
        tranMgr.transition(config, ConfigAction.COMPLETE);
        
      } else if (config.getConfigState() == ConfigurationStatus.PENDING_CANCEL) {
        // A version already pending cancel only needs completing. Any other state is left
        // untouched.
        tranMgr.transition(config, ConfigAction.COMPLETE);
      }
    }
  } //end of process ICV method


  /** Public method to allow other framework utilities and diagnostics (such as reconciliation)
   * to transition versioned master entities within our framework.
   *
   * This method transitions the master (i.e., non-version object) only. Any assignments or configurations
   * associated to the original BI are not directly handled by this Canceller class.
   * 
   * @param master - versioned master entity (non-transient)
   */
  public void transitionVersionedCancel(Versioned master) throws Exception {
    //Transition the master version history only
    if (master == null) {
      return;
    }

    // Reset as in processCancelVersioned before the version object is read.
    master.setIgnoreVersion(false);
    LifeCycleManaged lcmVersion = (LifeCycleManaged)master.getNonTransientVersionObject();
    if (lcmVersion != null) {
      cancelMasterAdminStateTransition((LifeCycleManaged)master, lcmVersion);
      transition(lcmVersion, BusinessInteractionAction.CANCEL, null);
    }

  } //end of transitionVersionedCancel method


  /**
   * Rolls the master admin state back from the pending admin state of its version.
   *
   * @param master the master object.
   * @param lcmVersion the versioned object.
   * @throws Exception if there is an error.
   */
  private void cancelMasterAdminStateTransition(LifeCycleManaged master, LifeCycleManaged lcmVersion)
    throws Exception {
    if ((master == null) || (lcmVersion == null)) {
      return;
    }

    // Assignments and configuration references are left unchanged here; their admin state comes
    // from their own transitions.
    if(( master instanceof Assignment) || (master instanceof ConfigurationReference)){ //dont handle assignment and ConfigurationReference here
        return;
    }

    // The target state is read from the version before it is cancelled. PENDING_AVAILABLE rolls
    // back to UNAVAILABLE, and PENDING_REMOVE, PENDING_UNAVAILABLE and PENDING_DISCONNECT roll
    // back to INSTALLED. Any other state, for example PENDING_INSTALL, leaves the master
    // unchanged.
    InventoryState adminState = (InventoryState)lcmVersion.getAdminState();
    switch (adminState) {
      case PENDING_AVAILABLE:
        master.setAdminState(InventoryState.UNAVAILABLE);
        break;
      case PENDING_REMOVE:
        master.setAdminState(InventoryState.INSTALLED);
        break;
      case PENDING_UNAVAILABLE:
        master.setAdminState(InventoryState.INSTALLED);
        break;
      case PENDING_DISCONNECT:
        master.setAdminState(InventoryState.INSTALLED);
        break;
      default:
        break;
    }
  } //end of cancel master admin state transition method


    /** Public method to allow other framework utilities and diagnostics (such as reconciliation)
    * to undo versioned master entities within our framework.
    *
    * This method transitions the master (i.e., non-version object) only. Any assignments or configurations
    * associated to the original BI are not directly handled by this Canceller class.
    *
    * @param master - versioned master entity (non-transient)
    */
    public void transitionVersionedUndo(Versioned master) throws Exception {
      //Transition the master version history only
      if (master == null) {
        return;
      }

      master.setIgnoreVersion(false);
      LifeCycleManaged lcmVersion = (LifeCycleManaged)master.getNonTransientVersionObject();
      if (lcmVersion != null) {
        cancelMasterAdminStateTransition((LifeCycleManaged)master, lcmVersion);
        // Same as transitionVersionedCancel except the version transition is given Activity.UPDATE
        // instead of null.
        transition(lcmVersion, BusinessInteractionAction.CANCEL, Activity.UPDATE);
      }

    } //end of transitionVersionedUndo method

} //end of class definition
