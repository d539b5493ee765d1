/*
 * Validates and applies updates to logical devices, device interfaces and flow interfaces, and
 * links or unlinks logical devices as parent and child. Each public entry point reloads or
 * attaches its inputs, runs a validate step that records problems through log.validationError,
 * checks FeedbackProviderImpl.hasErrors, and only then runs the process step. A device's location
 * travels as a property location (PL) and an optional network entity code (NEC); their
 * denormalized code is written into the device's network location entity code (NLNEC), into its
 * device identifier, down its descendants and onto mapped physical devices by the
 * validateAndPropagate helpers. The completeUpdate, completeCreate and completeDelete hooks switch
 * to the live context with switchContext(null, null) to compare against live data, then restore
 * the saved business interaction.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.equipment.impl.EquipmentUpdater;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.LogicalDeviceDAO;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Declares no fields of its own; every method works through helpers inherited from
 * LogicalDeviceBase (attach, refresh, updateEntity, deleteEntity, log, the manager getters,
 * buildDeviceIdentifier and the processCopy methods). Errors are recorded rather than thrown, so
 * callers and later steps test FeedbackProviderImpl.hasErrors to decide whether to go on.
 */
public class LogicalDeviceUpdater extends LogicalDeviceBase {


  /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   * updateLogicalDevice
   * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   */
  public List<LogicalDevice> updateLogicalDevice(Collection<LogicalDevice> logicalDevices) throws ValidationException {

    // The attached entities returned by attach replace the caller's collection, so validation and
    // updateEntity both work on the same managed instances.
    logicalDevices = attach(logicalDevices);
    validateUpdateLogicalDevices(logicalDevices);
    // Validation records errors instead of throwing, so this check is the only gate: with any
    // error recorded the caller gets null and no device in the batch is updated, not a partial
    // list.
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }
    return processUpdateLogicalDevices(logicalDevices);

  }

  /**
   * Compares each device with its stored copy and rejects forbidden changes (specification,
   * parent, location on a non-root device). It then classifies the PL/NEC transition from old to
   * new, adjusts the device identifier, NLNEC and suffix number, unlinks an old NEC, and pushes
   * the new location to descendants and mapped physical devices. Several branches return early,
   * which ends the checks for every remaining device in the batch, not just the current one.
   */
  private void validateUpdateLogicalDevices(Collection<LogicalDevice> logicalDevices) throws ValidationException {
    Finder finder = PersistenceHelper.makeFinder();

    try {
      // A null or empty batch yields one error and no further checks.
      if (Utils.isEmpty(logicalDevices)) {
        log.validationError("logicalDevice.logicalDeviceListIsNull", new Object[0]);
        return;
      }

      // When validateDuplicateIds returns false, no per-device comparison runs at all.
      if (!validateDuplicateIds(logicalDevices, "logicalDevice.idDuplicated", "logicalDevice")) {
        return;
      }

      for (LogicalDevice ld : logicalDevices) {
        // The non-managed copy from the finder is the stored state; every old/new comparison below
        // reads from it, while changes are written to ld.
        LogicalDevice oldLd = finder.findNonManagedEntity(ld);

        // For a root device the NLNEC is cleared first and restored only when neither PL nor NEC
        // object changed; when they did change it stays null, and the branches below set it to the
        // new code. Example: PL unchanged and NEC unchanged gives back the same NLNEC.
        if (ld.getIsRootElement()) {
          String denNec = ((LogicalDeviceDAO) ld).getNetworkLocationEntityCode();
          ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(null);
          if (!isNLNECmodifiedOnLogicalDevice(oldLd, ld, true)) {
            ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(denNec);
          }

        }

        // A specification can only be kept or supplied from or to null; replacing one non-null
        // specification with a different one is rejected.
        if (oldLd.getSpecification() != null && ld.getSpecification() != null
            && !oldLd.getSpecification().equals(ld.getSpecification())) {
          log.validationError("logicalDevice.specUpdateProhibited", new Object[] { oldLd.getSpecification().getName(),
            ld.getSpecification().getName(), ld.getDisplayInfo() });
        }

        /*
         * Parent cannot be changed
         */
        validateHeldBy(oldLd, ld);

        /*
         * Validate CHARs
         */
        getCharacteristicManager().validate(ld);

        // if logicalDevice is not a root element , then NLNEC modification is not allowed
        if (!ld.getIsRootElement() && isNLNECmodifiedOnLogicalDevice(oldLd, ld, true)) {

          // Returning here stops validation of the whole batch, so later devices in the collection
          // are not checked.
          log.validationError("logicaldevice.cannotModifyPropertyLocationonChildLD", new Object[0]);
          return;
        }

        // The old identifier and the trimmed new one are kept aside for the final identifier check
        // after the location branches, because those branches may overwrite ld's identifier.
        String oldDeviceIdentifier = null;
        String newDeviceIdentifier = null;
        if (!Utils.checkNull(oldLd.getDeviceIdentifier())) {
          oldDeviceIdentifier = oldLd.getDeviceIdentifier();
        }

        if (!Utils.checkNull(ld.getDeviceIdentifier())) {
          newDeviceIdentifier = ld.getDeviceIdentifier().trim();
          // The trimmed value is also written back, so surrounding spaces never reach the
          // identifier comparisons or storage.
          ld.setDeviceIdentifier(ld.getDeviceIdentifier().trim());
        }

        // The location logic below runs only when either the stored or the incoming device has a
        // PL.
        if (Utils.checkNull(oldLd.getPropertyLocation()) && Utils.checkNull(ld.getPropertyLocation())) {
          // No PL on both old and new LD, so skip validation of NL and
          // SL. Not returning here allows duplication check to be
          // performed below.
        } else { // Enter NL/SL validation

          // Each local holds a value only when its source is non-null and non-blank, otherwise
          // null; the branch tests below rely on isBlank treating null and blank alike.
          String oldPropertyLoc = null;
          String oldNetLocEntityCode = null;
          String oldNetEntityCodeName = null;
          String newPropertyLoc = null;
          String newNetLocEntityCode = null;
          String newNetEntityCodeName = null;
          String oldServiceLocName = null;
          String newServiceLocName = null;

          // Pull re-used values out into local string vars to be
          // consulted later
          if (!Utils.checkNull(oldLd.getPropertyLocation())
              && !Utils.isBlank(oldLd.getPropertyLocation().getNetworkLocationCode())) {
            oldPropertyLoc = oldLd.getPropertyLocation().getNetworkLocationCode();
          }

          if (!Utils.checkNull(oldLd.getNetworkEntityCode()) && !Utils.isBlank(oldLd.getNetworkEntityCode().getNetworkLocationEntityCode())) {
            oldNetLocEntityCode = oldLd.getNetworkEntityCode().getNetworkLocationEntityCode();
          }

          if (!Utils.checkNull(oldLd.getNetworkEntityCode()) && !Utils.isBlank(oldLd.getNetworkEntityCode().getName())) {
            oldNetEntityCodeName = oldLd.getNetworkEntityCode().getName();
          }

          if (!Utils.checkNull(ld.getPropertyLocation()) && !Utils.isBlank(ld.getPropertyLocation().getNetworkLocationCode())) {
            newPropertyLoc = ld.getPropertyLocation().getNetworkLocationCode();
          }

          if (!Utils.checkNull(ld.getNetworkEntityCode()) && !Utils.isBlank(ld.getNetworkEntityCode().getNetworkLocationEntityCode())) {
            newNetLocEntityCode = ld.getNetworkEntityCode().getNetworkLocationEntityCode();
          }

          if (!Utils.checkNull(ld.getNetworkEntityCode()) && !Utils.isBlank(ld.getNetworkEntityCode().getName())) {
            newNetEntityCodeName = ld.getNetworkEntityCode().getName();
          }

          // A PL counts as a service location here only when it is flagged as one and carries
          // neither an NEC nor a network location code. Example: PL named "X" with
          // isServiceLocation true and network code "ABC" leaves oldServiceLocName null and
          // oldPropertyLoc "ABC", so it follows the network location branches.
          if (!Utils.checkNull(oldLd.getPropertyLocation())
              && !Utils.isBlank(oldLd.getPropertyLocation().getName())
              && oldLd.getPropertyLocation().getIsServiceLocation()
              && Utils.isBlank(oldNetLocEntityCode) && Utils.isBlank(oldLd.getPropertyLocation().getNetworkLocationCode())) {
            oldServiceLocName = oldLd.getPropertyLocation().getName();
          }

          if (!Utils.checkNull(ld.getPropertyLocation())
              && !Utils.isBlank(ld.getPropertyLocation().getName())
              && ld.getPropertyLocation().getIsServiceLocation()
              && Utils.isBlank(newNetLocEntityCode) && Utils.isBlank(ld.getPropertyLocation().getNetworkLocationCode())) {
            newServiceLocName = ld.getPropertyLocation().getName();
          }

          if (!Utils.checkNull(oldLd.getPropertyLocation())
              && !Utils.isBlank(oldLd.getPropertyLocation().getName())
              && oldLd.getPropertyLocation().getIsServiceLocation()
              && Utils.isBlank(oldNetLocEntityCode)) {
          }

          if (!Utils.checkNull(ld.getPropertyLocation())
              && !Utils.isBlank(ld.getPropertyLocation().getName())
              && ld.getPropertyLocation().getIsServiceLocation()
              && Utils.isBlank(newNetLocEntityCode) && Utils.isBlank(ld.getPropertyLocation().getNetworkLocationCode())) {
          }

          // Old PL had a network location code and the new PL is not a plain service location; the
          // nested branches split on whether the old device had an NEC and whether the network
          // code changed.
          if (!Utils.isBlank(oldPropertyLoc) && Utils.isBlank(newServiceLocName)) {

            // new network location removed

            if (Utils.isBlank(newPropertyLoc)) {

              // An NEC cannot stay on a device whose network location is removed.
              if (!Utils.isBlank(newNetLocEntityCode)) { // NEC cannot be provided
                // when the PL association is removed

                log.validationError("logicaldevice.locationNullButNotNEC", new Object[] {
                  ld.getDisplayInfo() });
                return;

              }
              // hasActiveConsumersOrInterconnections records its own error, so a true result just
              // ends validation here.
              if (hasActiveConsumersOrInterconnections(oldLd)) { // chk if
                // consumer
                // are
                // hooked
                // and
                // also
                // cheks
                // if
                // interconnect
                // exists
                return;
              }
              if (Utils.isBlank(newServiceLocName)) {
                // With the location gone, the identifier is cleared and, below, the NLNEC and
                // suffix number are reset to null and 0.
                ld.setDeviceIdentifier(null); // deviceIdentifier set to null.
              }

              ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(null);
              ld.setDeviceIdentifierSuffixNbr(0);

              // The old NEC's link to this device is removed first; passing null to
              // validateAndPropagateNEC then clears NLNEC, PL, identifier and suffix on every
              // descendant of a root device.
              if (!Utils.isBlank(oldNetLocEntityCode)) {
                removeLDfkFromNetworkEntityCode(oldLd.getNetworkEntityCode().getEntityId());
                validateAndPropagateNEC(ld, null);
              }

            }
            // The old device had an NEC; the new PL may keep the same network code or change it.
            if (!Utils.isBlank(oldNetLocEntityCode)) {
              // newNotNull
              if (!Utils.isBlank(newPropertyLoc)) {
                if (oldPropertyLoc.equals(newPropertyLoc)) {
                  if (Utils.isBlank(newNetLocEntityCode)) { // PL is not
                    // changed but NEC
                    // has been removed ,
                    // so derived NEC
                    // also get removed
                    // (kid case)

                    if (hasActiveConsumersOrInterconnections(oldLd)) {
                      return;
                    }

                    // An identifier entered by hand (non-blank and not the old NEC) is kept and
                    // only the PL is copied, and only when it differs from the stored identifier.
                    // Otherwise both PL and identifier are regenerated from the PL.
                    if (!Utils.isBlank(ld.getDeviceIdentifier()) && !ld.getDeviceIdentifier().equals(oldNetLocEntityCode)) {
                      // deviceIdentifier is being set explicitly ,
                      // and devIDentifier is being set(not same as oldNEC)
                      if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier())) {
                        processCopyPropertyLocation(ld, ld.getPropertyLocation());
                      }
                    } else { // deviceIdentifier is not set nor sameAsold
                      processCopyPropertyLocationAndDeviceIdentifier(ld, ld.getPropertyLocation()); // oldNL
                    }

                    ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newPropertyLoc); // oldNL
                    removeLDfkFromNetworkEntityCode(oldLd.getNetworkEntityCode().getEntityId());

                    validateAndPropagateNL(ld, ld.getPropertyLocation());

                  }

                  // newNotNull
                  else {

                    // PL is not changed, NEC got changed

                    if (!oldNetEntityCodeName.equals(newNetEntityCodeName)) {
                      if (hasActiveConsumersOrInterconnections(oldLd)) {
                        return;
                      }

                      // A hand-entered identifier that differs from the stored one is validated;
                      // an identifier that is blank or equals the old NEC code is replaced by the
                      // new NEC code below.
                      if (!Utils.isBlank(ld.getDeviceIdentifier()) && !ld.getDeviceIdentifier().equals(oldNetLocEntityCode)) {
                        // deviceIdentifer is populated and not eql oldNEC

                        if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier()) || Utils.isBlank(ld.getDeviceIdentifier())) {
                          // if oldDeviceIdentifer is not equal to newDeviceIdentifer
                          validateLogicalDeviceIdentifier(ld);
                        }
                      } else { // deviceIDentifier is not populated or same as oldNEC
                        ld.setDeviceIdentifier(newNetLocEntityCode);
                      }

                      ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newNetLocEntityCode);
                      // The old NEC is unlinked before the new NEC is pointed at this device, then
                      // the new NEC is propagated to descendants and mapped physical devices.
                      NetworkEntityCode newNec = ld.getNetworkEntityCode();

                      removeLDfkFromNetworkEntityCode(oldLd.getNetworkEntityCode().getEntityId());
                      newNec.setLogicalDevice(ld);

                      validateAndPropagateNEC(ld, ld.getNetworkEntityCode());

                    } else { // NEC = new NEC

                      // NEC unchanged: a changed non-blank identifier is validated, an empty one
                      // defaults to the NEC code, and any other case is validated as well.
                      if (oldLd.getDeviceIdentifier() != null
                          && !oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier())

                          && !Utils.isBlank(ld.getDeviceIdentifier())) {
                        validateLogicalDeviceIdentifier(ld);

                      } else if (Utils.isEmpty(ld.getDeviceIdentifier())) {
                        ld.setDeviceIdentifier(newNetLocEntityCode);
                      } else {
                        validateLogicalDeviceIdentifier(ld);
                      }
                    }

                  }

                } // else Unequal PL
                else {
                  // A different network location code with an old NEC is a relocation, so
                  // consumers and interconnections are checked before anything changes.
                  if (hasActiveConsumersOrInterconnections(oldLd)) { // chk if
                    // consumer
                    // are
                    // hooked

                    return;

                  }

                  // New PL without an NEC: same handling as the unchanged-PL case above, with the
                  // identifier kept if entered by hand and otherwise rebuilt from the new PL.
                  if (Utils.isBlank(newNetLocEntityCode)) { // NEC has been
                    // removed , so
                    // derived NEC
                    // also get
                    // removed (kid
                    // case)

                    if (!Utils.isBlank(ld.getDeviceIdentifier()) && !ld.getDeviceIdentifier().equals(oldNetLocEntityCode)) {
                      // deviceIdentifier is being set explicitly , and devIDentifier is being
                      // set(not same as oldNEC)
                      if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier())) {
                        processCopyPropertyLocation(ld, ld.getPropertyLocation());
                      }
                    }

                    else { // deviceIdentifier is not set nor sameAsold

                      processCopyPropertyLocationAndDeviceIdentifier(ld, ld.getPropertyLocation());

                    }

                    ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newPropertyLoc);

                    removeLDfkFromNetworkEntityCode(oldLd.getNetworkEntityCode().getEntityId());

                    validateAndPropagateNL(ld, ld.getPropertyLocation());
                  }

                  // newNotNull
                  else {

                    // New NEC supplied: a hand-entered identifier that differs from the stored one
                    // is validated; otherwise the identifier becomes the new NEC code.
                    if (!Utils.isBlank(ld.getDeviceIdentifier()) && !ld.getDeviceIdentifier().equals(oldNetLocEntityCode)) {
                      // deviceIdentifer is populated and not eql oldNEC

                      if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier())) {
                        // if oldDeviceIdentifer is not equal to newDeviceIdentifer
                        validateLogicalDeviceIdentifier(ld);

                      }

                    }

                    else { // deviceIDentifier is not populated or same as oldNEC
                      ld.setDeviceIdentifier(newNetLocEntityCode);
                    }

                    ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newNetLocEntityCode);

                    removeLDfkFromNetworkEntityCode(oldLd.getNetworkEntityCode().getEntityId());

                    validateAndPropagateNEC(ld, ld.getNetworkEntityCode());

                  }

                }
              }

            } else { // no old network entity code

              // No old NEC. A null newPropertyLoc compares unequal, so a removed network code also
              // lands in the unequal branch below.
              if (oldPropertyLoc.equals(newPropertyLoc)) {

                if (!Utils.isBlank(newNetLocEntityCode)) {

                  // The identifier follows the new NEC when either identifier is blank, or when
                  // the stored one equals buildDeviceIdentifier of the old network code and
                  // suffix, which marks it as generated from the location. An identifier entered
                  // by hand that matches neither the stored value nor the NEC code is validated.
                  if (Utils.isBlank(oldLd.getDeviceIdentifier()) || Utils.isBlank(ld.getDeviceIdentifier())) {
                    // new NEC is given, so it is used as device identifier
                    ld.setDeviceIdentifier(newNetLocEntityCode);
                  }

                  else if (oldLd.getDeviceIdentifier().equals(
                      buildDeviceIdentifier(oldPropertyLoc, oldLd.getDeviceIdentifierSuffixNbr()))) { // old dev id
                    // was derived from the old location
                    ld.setDeviceIdentifier(newNetLocEntityCode);
                  }

                  else if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier())
                      && !ld.getDeviceIdentifier().equals(newNetLocEntityCode)) { // dev id
                    // comes from input
                    validateLogicalDeviceIdentifier(ld);
                  }

                  ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newNetLocEntityCode);
                  validateAndPropagateNEC(ld, ld.getNetworkEntityCode());

                }

                else { // if new NEC is not given, we need to validate
                  // device identifier
                  if (Utils.isEmpty(ld.getDeviceIdentifier())) {
                    // Empty identifier and no NEC code given: the identifier is regenerated from
                    // the PL, using the current NLNEC as the base when an NEC entity is still
                    // attached.
                    String prnec = ld.getNetworkLocationEntityCode();
                    if (ld.getNetworkEntityCode() != null) {

                      processCopyPropertyLocationAndDeviceIdentifier(ld, ld.getPropertyLocation(), prnec);
                    } else {
                      processCopyPropertyLocationAndDeviceIdentifier(ld, ld.getPropertyLocation());
                    }
                  } else if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier())) {
                    validateLogicalDeviceIdentifier(ld);
                  }
                }

              }

              /*
               * Unequal Old and New property Location
               */
              else {
                // The network location code changed, so consumers and interconnections are checked
                // first.
                if (hasActiveConsumersOrInterconnections(oldLd)) {
                  return;
                }

                // new net loc entity is not set by user in new LD,
                if (Utils.isBlank(newNetLocEntityCode) && !Utils.isBlank(newPropertyLoc)) {
                  // The identifier is regenerated from the new PL when it is blank or was
                  // generated from the old PL; an identifier entered by hand is kept and only the
                  // PL is copied.
                  if (Utils.isBlank(ld.getDeviceIdentifier())) { // dev identifier is missing,
                    // so copy everything
                    processCopyPropertyLocationAndDeviceIdentifier(ld, ld.getPropertyLocation());
                  }
                  else if (oldLd.getDeviceIdentifier().equals(
                      buildDeviceIdentifier(oldPropertyLoc, oldLd.getDeviceIdentifierSuffixNbr()))) { // old dev id
                    // was derived from the old location,
                    // so copy everything
                    processCopyPropertyLocationAndDeviceIdentifier(ld, ld.getPropertyLocation());
                  }

                  else if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier()) && Utils.isBlank(newServiceLocName)) { // dev id
                    // comes from input

                    processCopyPropertyLocation(ld, ld.getPropertyLocation());

                  }
                  ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newPropertyLoc);

                  // The NLNEC now holds the new network code and the new PL goes to descendants
                  // and mapped physical devices.
                  validateAndPropagateNL(ld, ld.getPropertyLocation());
                } else { // new NEC given

                  // New NEC given: a generated or blank identifier becomes the NEC code, and a
                  // changed identifier entered by hand is validated.
                  if (oldLd.getDeviceIdentifier().equals(
                      buildDeviceIdentifier(oldPropertyLoc, oldLd.getDeviceIdentifierSuffixNbr()))) { // old dev id
                    // was derived from the old location
                    ld.setDeviceIdentifier(newNetLocEntityCode);

                  }

                  else if (Utils.isBlank(ld.getDeviceIdentifier())) {
                    ld.setDeviceIdentifier(newNetLocEntityCode);
                  } else if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier())) { // dev id
                    // comes from input
                    validateLogicalDeviceIdentifier(ld);

                  }

                  ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newNetLocEntityCode);

                  validateAndPropagateNEC(ld, ld.getNetworkEntityCode());

                }

              }
            }
          } else if (!Utils.isBlank(newPropertyLoc)) { // network location newly given

            // Reached only when the old PL had no network location code and the new one has.
            // Without an NEC, a blank identifier is generated from the PL and a given one is kept
            // with just the PL copied.
            if (Utils.isBlank(newNetLocEntityCode)) {
              if (Utils.isBlank(ld.getDeviceIdentifier())) {
                processCopyPropertyLocationAndDeviceIdentifier(ld, ld.getPropertyLocation());
              } else {
                processCopyPropertyLocation(ld, ld.getPropertyLocation());
              }

              ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newPropertyLoc);

              validateAndPropagateNL(ld, ld.getPropertyLocation());
            } else {
              // With an NEC, a blank identifier takes the NEC code and a given one is validated.
              if (Utils.isBlank(ld.getDeviceIdentifier())) {
                ld.setDeviceIdentifier(newNetLocEntityCode);
              } else {
                validateLogicalDeviceIdentifier(ld);
              }

              ((LogicalDeviceDAO) ld).setNetworkLocationEntityCode(newNetLocEntityCode);

              validateAndPropagateNEC(ld, ld.getNetworkEntityCode());
            }
          }

          // no old location, new service location
          if (Utils.isBlank(oldPropertyLoc) && Utils.isBlank(oldServiceLocName) && !Utils.isBlank(newServiceLocName)) {
            /*
             * If old and new device identifier differ, or the new one is blank, the device identifier
             * is validated.
             */

            if (oldLd.getDeviceIdentifier() == null) {
              // Null identifiers become empty strings so the equals test below cannot fail on
              // null; oldLd is only the non-managed copy.
              oldLd.setDeviceIdentifier("");
            }

            if (ld.getDeviceIdentifier() == null) {
              ld.setDeviceIdentifier("");
            }

            // Validation and propagation run when the identifier changed or is blank; an
            // unchanged, non-blank identifier leaves the device and its descendants untouched.
            if (!oldLd.getDeviceIdentifier().equals(ld.getDeviceIdentifier()) || Utils.isBlank(ld.getDeviceIdentifier())) {
              validateLogicalDeviceIdentifier(ld);

              if (Utils.isBlank(newNetLocEntityCode)) {
                validateAndPropagateNL(ld, ld.getPropertyLocation());
              } else {
                validateAndPropagateNEC(ld, ld.getNetworkEntityCode());
              }

            }
          }

          // old network location, new service location

          if (!Utils.isBlank(oldPropertyLoc) && !Utils.isBlank(newServiceLocName)) {

            // An identifier that still contains the old network code as a substring is rejected
            // when the code changes. Example: old code "ABC", identifier "ABC01" gives the error.
            if (ld.getDeviceIdentifier() != null && ld.getDeviceIdentifier().contains(oldPropertyLoc)
                && !Utils.equals(oldPropertyLoc, newPropertyLoc)) {
              log.validationError("logicalDevice.deviceIdentifierContainsOldNetworkLoc", new Object[] { ld.getDeviceIdentifier() });

            }

            if (hasActiveConsumersOrInterconnections(oldLd)) { // chk if
              // consumer
              // are
              // hooked
              return;
            }

            // remove entity id from nebl table
            if (!Utils.isBlank(oldNetLocEntityCode)) {

              // Moving from a network location to a service location drops the old NEC link and
              // clears NEC-derived data on descendants.
              removeLDfkFromNetworkEntityCode(oldLd.getNetworkEntityCode().getEntityId());
              validateAndPropagateNEC(ld, null);
            }

            validateLogicalDeviceIdentifier(ld);
          }

          // old service location, no new location
          if (!Utils.isBlank(oldServiceLocName) && Utils.isBlank(newPropertyLoc) && Utils.isBlank(newServiceLocName)) {

            if (hasActiveConsumersOrInterconnections(oldLd)) { // chk if
              // consumer
              // are
              // hooked
              return;
            }

            // Removing a service location without a replacement goes through
            // validateLogicalDeviceIdentifierProhibited, then descendants lose their location
            // through NL or NEC propagation with null.
            validateLogicalDeviceIdentifierProhibited(ld);

            if (Utils.isBlank(oldNetLocEntityCode)) {
              validateAndPropagateNL(ld, null);
            } else {
              validateAndPropagateNEC(ld, null);
            }

          }

          // oldSL
          // newSL

          if (!Utils.isBlank(oldServiceLocName) && !Utils.isBlank(newServiceLocName)) {
            // Only a change of service location name is checked and propagated; the same name
            // leaves everything as is.
            if (!oldServiceLocName.equals(newServiceLocName)) {
              // service location changed

              if (hasActiveConsumersOrInterconnections(oldLd)) { // chk if
                // consumer
                // are
                // hooked
                return;
              }

              validateLogicalDeviceIdentifier(ld);

              if (Utils.isBlank(newNetLocEntityCode)) {

                validateAndPropagateNL(ld, ld.getPropertyLocation());
              } else {
                validateAndPropagateNEC(ld, ld.getNetworkEntityCode());
              }

            }

          }

        }

        // device identifier changed on a located LD
        if (!FeedbackProviderImpl.hasErrors() && ld.getPropertyLocation() != null) {
          // Final identifier check for a located device with no errors so far: it runs only when
          // the stored identifier was non-blank and the trimmed new one differs. Example: "X1" to
          // "X2" or to null is validated; blank to "X2" is not checked here.
          if (Utils.isBlank(oldDeviceIdentifier) || oldDeviceIdentifier.equals(newDeviceIdentifier)) {
          }

          else {
            validateLogicalDeviceIdentifier(ld);
          }
        }
      } // end logicalDevices loop

    } catch (Exception e) {
      // Any exception, including ValidationException, is logged and not rethrown;
      // updateLogicalDevice then decides only from what FeedbackProviderImpl.hasErrors reports.
      log.error("", e, new Object[0]);
      e.printStackTrace();
    } finally {
      // The finder is closed on every path, including early returns from inside the loop.
      if (finder != null) {
        finder.close();
        finder = null;
      }
    }

  }

  /**
   * Checks each interface against its stored copy: specification change, changes to the rate-code
   * fields and nominal speed, and characteristics. Every interface is checked; no early exit.
   */
  private void validateUpdateDeviceInterfaces(Collection<DeviceInterface> deviceInterfaces) throws ValidationException {
    Finder finder = PersistenceHelper.makeFinder();

    try {
      for (DeviceInterface di : deviceInterfaces) {
        DeviceInterface oldDi = finder.findNonManagedEntity(di);
        if (oldDi.getSpecification() != null && di.getSpecification() != null
            && !oldDi.getSpecification().equals(di.getSpecification())) {
          log.validationError("logicalDevice.specUpdateProhibited", new Object[] { oldDi.getSpecification().getName(),
            di.getSpecification().getName(), di.getDisplayInfo() });
        }

        /*
         * nominal speed is not updatable, nor are any of the rate code heriarchy fields
         */
        if (isDirty(di, DeviceInterface._nominalSpeed.getFieldName())) {
          log.validationError("logicalDevice.updateDenormalizedFieldProhibited", new Object[] { "nominalSpeed",
            di.getDisplayInfo() });
        }

        if (isDirty(di, DeviceInterface._rateCode.getFieldName())) {
          log.validationError("logicalDevice.updateDenormalizedFieldProhibited", new Object[] { "rateCode",
            di.getDisplayInfo() });
        }
        if (isDirty(di, DeviceInterface._rateCodeNominalBitRate.getFieldName())) {
          log.validationError("logicalDevice.updateDenormalizedFieldProhibited", new Object[] { "rateCodeNominalBitRate",
            di.getDisplayInfo() });
        }
        if (isDirty(di, DeviceInterface._rateCodeNominalBitRateUoM.getFieldName())) {
          log.validationError("logicaldevice.updateDenormalizedFieldProhibited", new Object[] { "rateCodeNominalBitRateUoM",
            di.getDisplayInfo() });
        }

        /*
         * Validate CHARs
         */
        getCharacteristicManager().validate(di);
      }
    } finally {
      if (finder != null) {
        finder.close();
        finder = null;
      }
    }
  }

  /**
   * Updates devices one at a time in the collection's order; the returned list holds
   * updateEntity's results in that same order.
   */
  private List<LogicalDevice> processUpdateLogicalDevices(Collection<LogicalDevice> logicalDevices) {
    List<LogicalDevice> updatedList = new ArrayList<LogicalDevice>();
    for (LogicalDevice ne : logicalDevices) {
      updatedList.add(updateEntity(ne));
    }
    return updatedList;
  }

  /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   * updateDeviceInterface
   * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   */
  public List<DeviceInterface> updateDeviceInterface(Collection<DeviceInterface> deviceInterfaces) throws ValidationException {

    // Same attach, validate, gate sequence as updateLogicalDevice; null on any error.
    deviceInterfaces = attach(deviceInterfaces);

    validateUpdateDeviceInterfaces(deviceInterfaces);
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }

    List<DeviceInterface> updatedList = new ArrayList<DeviceInterface>();
    for (DeviceInterface di : deviceInterfaces) {
      updatedList.add(updateEntity(di));
      // Besides updateEntity, each interface is also flagged dirty with the persistence manager.
      PersistenceHelper.makePersistenceManager().makeDirty(di);
    }

    return updatedList;

  }

  /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   * addLogicalDevicesToLogicalDevice
   * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   */
  public LogicalDevice addLogicalDevicesToLogicalDevice(LogicalDevice parentLd, List<LogicalDevice> childLds) throws ValidationException {

    // The parent is reloaded by OID and the children refreshed into a new ArrayList, so validation
    // and processing never work on the caller's instances or list.
    if (parentLd != null) {
      parentLd = (LogicalDevice) this.getObjectById(parentLd.getOid());
    }

    if (!Utils.isEmpty(childLds)) {
      childLds = new ArrayList<LogicalDevice>(this.refresh(childLds));
    }

    validateAddLogicalDevicesToLogicalDevice(parentLd, childLds);
    if (FeedbackProviderImpl.hasErrors()) {
      // On error the reloaded parent is returned unchanged rather than null.
      return parentLd;
    }

    processAddLogicalDevicesToLogicalDevice(parentLd, childLds);

    return parentLd;
  }

  /**
   * The parent is reconnected with connect() instead of reloaded by OID; the children are
   * refreshed as in the add case.
   */
  public LogicalDevice removeLogicalDevicesFromLogicalDevice(LogicalDevice parentLd, Collection<LogicalDevice> childLds)
      throws ValidationException {

    if (parentLd != null) {
      parentLd = (LogicalDevice) parentLd.connect();
    }
    if (!Utils.isEmpty(childLds)) {
      childLds = this.refresh(childLds);
    }

    validateRemoveLogicalDevicesFromLogicalDevice(parentLd, childLds);
    if (FeedbackProviderImpl.hasErrors()) {
      return parentLd;
    }

    processRemoveLogicalDevicesFromLogicalDevice(parentLd, childLds);

    return parentLd;
  }

  /**
   * A removal is valid when the parent exists, the list is non-empty, and each existing child has
   * a parent relationship pointing at this parent. A child with a PL must also have no active
   * consumers or interconnections, since losing the parent changes its location data.
   */
  private void validateRemoveLogicalDevicesFromLogicalDevice(LogicalDevice parentLd, Collection<LogicalDevice> childLds)
      throws ValidationException {
    if (!LogicalBaseUtils.validateLogicalDeviceExists(parentLd)) {
      return;
    }
    if (Utils.isEmpty(childLds)) {
      log.validationError("logicalDevice.logicalDeviceListIsNull", new Object[0]);
      return;
    }
    int sizeOfCurrentChildren = 0;
    if (parentLd.getChildLogicalDevices() != null) {
      sizeOfCurrentChildren = parentLd.getChildLogicalDevices().size();
    }
    int newChildSize = childLds.size();
    for (LogicalDevice childLd : childLds) {
      if (!LogicalBaseUtils.validateLogicalDeviceExists(childLd)) {
        continue;
      }
      // The child's parent relationship is attached before it is read, so the parent comparison
      // below uses the managed relationship.
      childLd.setParentLogicalDevice(attach(childLd.getParentLogicalDevice()));
      if (childLd.getParentLogicalDevice() == null) {
        log.validationError("logicalDevice.notParented", new Object[] { childLd.getDisplayInfo(), parentLd.getDisplayInfo() });
        continue;
      }
      LogicalDeviceLogicalDeviceRel rel = childLd.getParentLogicalDevice();
      if (!rel.getParentLogicalDevice().equals(parentLd)) {
        log.validationError("logicalDevice.notParented", new Object[] { childLd.getDisplayInfo(), parentLd.getDisplayInfo() });
      }

      if (childLd.getPropertyLocation() != null) {
        if (hasActiveConsumersOrInterconnections(childLd)) {
          continue;
        }
      }

    }
  }

  /**
   * First pass: each child becomes a root; a child that had an NEC falls back to its own PL and
   * pushes it to its descendants. It also notes whether any child has its own mapped physical
   * devices. Second pass: deletes each parent relationship, removes the topology containment edge
   * and collects device interface mappings to remove. Unmapping and dirtying the parent happen
   * only if no error was recorded.
   */
  private void processRemoveLogicalDevicesFromLogicalDevice(LogicalDevice parentLd, Collection<LogicalDevice> childLds)
      throws ValidationException {
    boolean retainMappings = false;
    boolean parentMappingsExist = false;
    // check if any child LDs have any associated mapped physical devices
    for (LogicalDevice childLd : childLds) {
      childLd.setIsRootElement(true);
      // a child that had a network entity code falls back to its property location
      String previousNL = ((LogicalDeviceDAO) childLd).getNetworkLocationEntityCode();
      if (childLd.getNetworkEntityCode() != null) {
        // An identifier equal to buildDeviceIdentifier of the old NLNEC and suffix was generated,
        // so it is rebuilt from the PL; otherwise the identifier is kept, the NLNEC becomes the
        // PL's code and the suffix resets to 0.
        if (buildDeviceIdentifier(previousNL, childLd.getDeviceIdentifierSuffixNbr()).equals(childLd.getDeviceIdentifier())) {
          processCopyPropertyLocationAndDeviceIdentifier(childLd, childLd.getPropertyLocation());
        } else {
          ((LogicalDeviceDAO) childLd).setNetworkLocationEntityCode(childLd.getPropertyLocation().getNetworkLocationCode());

          childLd.setDeviceIdentifierSuffixNbr(0);
        }

        // The child is now a root, so validateAndPropagateNL walks its whole subtree.
        validateAndPropagateNL(childLd, childLd.getPropertyLocation());
      }

      // Any child with its own mapped physical devices means the mappings are kept.
      if (!Utils.isEmpty(childLd.getMappedPhysicalDevices())) {
        retainMappings = true;
      }
    }
    if (!retainMappings) {
      // Parent mappings are looked up only when no removed child has its own physical mappings;
      // with any such child, no interfaces are unmapped.
      parentMappingsExist = doMappingsExist(parentLd);
    }
    Set<DeviceInterface> diSet = new LinkedHashSet<DeviceInterface>();
    for (LogicalDevice childLd : childLds) {
      if (!retainMappings && parentMappingsExist) {
        List<LogicalDevice> ldList = new ArrayList<LogicalDevice>();
        ldList.add(childLd);
        // Mappings are fetched one child at a time so a child that must be skipped adds nothing to
        // diSet.
        List<DeviceInterface> diList = getLogicalDeviceManager().getLogicalDeviceMappings(ldList);
        if (!Utils.isEmpty(diList) && inBiContext(childLd.getDisplayInfo())) {
          // disallow removal of the LD if there are mappings and the LD belongs to a new BI.
          continue;
        }
        diSet.addAll(diList);
      }
      if (!FeedbackProviderImpl.hasErrors()) {
        // Once any error is recorded, later children keep their relationship.
        deleteEntity(childLd.getParentLogicalDevice());
        // once the re is deleted the collections are gone
        // the connect is lost without this propagation of the dirty flag.
        PersistenceHelper.makePersistenceManager().makeDirty(childLd);
      }
      try {
        if (!FeedbackProviderImpl.hasErrors()) {
          // A failing topology update is logged and does not stop the loop.
          TopologyMsgHandler.removeContainmentEdge(parentLd, childLd);
        }
      } catch (ValidationException ve) {
        log.error("", ve.getMessage());
      }
    }
    // if some message has been registered against feedback provider, we should not continue with
    // further
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }
    if (!Utils.isEmpty(diSet)) {
      // The LinkedHashSet holds an interface only once even if reached through several children,
      // in the order it was first found.
      processUnmapDeviceInterfaces(diSet);
    }
    PersistenceHelper.makePersistenceManager().makeDirty(parentLd);
  }

  /**
   * A parent change is refused: the check runs only when the parent field was populated in the
   * update, null on both sides passes, null on one side fails, and otherwise both relationships
   * must name the same parent device.
   */
  private void validateHeldBy(LogicalDevice oldLDevice, LogicalDevice newLDevice) throws ValidationException {
    if (!newLDevice.isPopulated(LogicalDevice._parentLogicalDevice.getFieldName())) {
      return;
    }
    if (oldLDevice.getParentLogicalDevice() == null && newLDevice.getParentLogicalDevice() == null) {
      return;
    }

    if ((oldLDevice.getParentLogicalDevice() == null && newLDevice.getParentLogicalDevice() != null)
        || (oldLDevice.getParentLogicalDevice() != null && newLDevice.getParentLogicalDevice() == null)) {
      log.validationError("logicalDevice.parentChangeProhibited", new Object[] { newLDevice.getDisplayInfo() });
      return;
    }

    if (!oldLDevice.getParentLogicalDevice().getParentLogicalDevice()
        .equals(newLDevice.getParentLogicalDevice().getParentLogicalDevice())) {
      log.validationError("logicalDevice.parentChangeProhibited", new Object[] { newLDevice.getDisplayInfo() });
    }
  }

  /**
   * Checks each child for existence, self-parenting, an existing parent, activation state, a cycle
   * through the parent's getLogicalDevicesUp list, physical mapping conflicts, PL/NEC
   * compatibility and consumers on a moved subtree, then runs the spec-related check. Several
   * location mismatches return at once, which skips the remaining children and the final
   * propagation.
   */
  private void validateAddLogicalDevicesToLogicalDevice(LogicalDevice parentLd, Collection<LogicalDevice> childLds)
      throws ValidationException {
    if (!LogicalBaseUtils.validateLogicalDeviceExists(parentLd)) {
      return;
    }

    if (Utils.isEmpty(childLds)) {
      log.validationError("logicalDevice.logicalDeviceListIsNull", new Object[0]);
      return;
    }

    List<LogicalDevice> ldUpList = getLogicalDeviceManager().getLogicalDevicesUp(parentLd);
    Collection<LogicalDevice> validChildLds = new ArrayList<LogicalDevice>();
    // True when the parent or any device in ldUpList has mapped physical devices; a child that is
    // mapped too is a conflict.
    boolean mapped = isMappedToPhysicalDevice(parentLd, ldUpList);

    int sizeOfCurrentChildren = 0;
    if (parentLd.getChildLogicalDevices() != null) {
      sizeOfCurrentChildren = parentLd.getChildLogicalDevices().size();
    }
    int newChildSize = childLds.size();

    for (LogicalDevice childLd : childLds) {
      if (!LogicalBaseUtils.validateLogicalDeviceExists(childLd)) {
        continue;
      }

      // Every existing child is collected here, before the checks below, and this collection is
      // what validateAndPropagateNLAndNEC receives at the end.
      validChildLds.add(childLd);
      if (parentLd.getId().equals(childLd.getId())) {
        log.validationError("logicalDevice.cannotHoldItself", new Object[] { parentLd.getDisplayInfo() });
        continue;
      }
      if (childLd.getParentLogicalDevice() != null) {
        log.validationError("logicalDevice.logicalDeviceParentExists", new Object[] { childLd.getDisplayInfo() });
        continue;
      }

      // An active parent accepts active and inactive children; an inactive parent accepts only
      // inactive ones.
      if (super.isActivated(parentLd)) {
        if (!super.isActivated(childLd)) {
          // this is allowed
        }
      }
      else {
        // prohibit adding of active kid objects to inactive parent
        // allow inactive child to be added or reparented to an inactive parent
        if (super.isActivated(childLd)) {
          log.validationError("logicalDevice.inactiveParent", new Object[] { childLd.getDisplayInfo(), parentLd.getDisplayInfo() });
          continue;
        }
      }

      // A child found in the parent's ldUpList would close a loop, so it is rejected.
      if (!Utils.isEmpty(ldUpList) && ldUpList.contains(childLd)) {
        log.validationError("logicalDevice.childParentCircularRelation", new Object[] { childLd.getDisplayInfo(),
          parentLd.getDisplayInfo() });
        continue;
      }

      // This conflict is recorded but checks for this child go on.
      if (mapped && (isMappedToPhysicalDevice(childLd))) {
        log.validationError("logicalDevice.physicalDeviceMappingConflict", new Object[] { parentLd.getDisplayInfo(),
          childLd.getDisplayInfo() });
      }

      // Check the PL and NL/SL of both P and C,

      // if both P and C do have PL specified, if both point to same PL, they must point to same NL or both SL

      if (parentLd.getPropertyLocation() == null && childLd.getPropertyLocation() != null) {
        // A parent without a PL cannot take a child that has one.
        log.validationError("logicaldevice.cannotAssociateNonNLPopulatedLDasParenttoNLassociatedLDasthechidLD", new Object[0]);
        return;

      }
      if (parentLd.getPropertyLocation() != null && childLd.getPropertyLocation() != null) {

        /*
         * Now we know both parent and child are related to a PL
         */
        if (parentLd.getPropertyLocation().getId().equals(childLd.getPropertyLocation().getId())) {

          // Same PL: a child NEC needs a parent NEC with the same network location entity code.
          if (parentLd.getNetworkEntityCode() == null && childLd.getNetworkEntityCode() != null) {
            log.validationError("logicaldevice.cannotAssociateasParentDoesntHasNECbutChildHas", new Object[0]);
            return;
          }
          if (parentLd.getNetworkEntityCode() != null && childLd.getNetworkEntityCode() != null
              && !parentLd.getNetworkEntityCode().getNetworkLocationEntityCode()
                  .equals(childLd.getNetworkEntityCode().getNetworkLocationEntityCode())) {
            log.validationError("logicaldevice.cannotAssociateasParentandChildNECareDifferent", new Object[0]);
            return;
          }

        }

        else { // different PLs
          // parent without NEC and child with NEC fails
          if (parentLd.getNetworkEntityCode() == null && childLd.getNetworkEntityCode() != null) {
            log.validationError("logicaldevice.cannotAssociateasPLareDifferntandParentDoesntHasNECButChildHas", new Object[0]);
            return;
          }

          if (parentLd.getNetworkEntityCode() != null && childLd.getNetworkEntityCode() != null) {
            log.validationError("logicaldevice.cannotAssociateasParentandChildNLNECareDifferent", new Object[0]);
            return;

          }

          boolean isParentLDLocatedAtSL =
              parentLd.getPropertyLocation().getIsServiceLocation() && (!parentLd.getPropertyLocation().isNetworkLocation());
          boolean isChildLDLocatedAtSL =
              childLd.getPropertyLocation().getIsServiceLocation() && (!childLd.getPropertyLocation().isNetworkLocation());
          if (isParentLDLocatedAtSL && !isChildLDLocatedAtSL) {
            log.validationError("logicalDevice.parentLdAtSLandChildAtNL", new Object[] { parentLd.getDisplayInfo(),
              parentLd.getPropertyLocation().getDisplayInfo(), childLd.getDisplayInfo(),
              childLd.getPropertyLocation().getDisplayInfo() });
            return;
          }
          if (!isParentLDLocatedAtSL && isChildLDLocatedAtSL) {
            log.validationError("logicalDevice.parentLdAtNLandChildAtSL", new Object[] { parentLd.getDisplayInfo(),
              parentLd.getPropertyLocation().getDisplayInfo(), childLd.getDisplayInfo(),
              childLd.getPropertyLocation().getDisplayInfo() });
            return;
          }

        }
      }

      PropertyLocation oldPl = childLd.getPropertyLocation();
      boolean isCheckForActiveConsumers = false;
      // Consumers matter only when adding the child will move it, that is when its PL or NEC
      // differs from the parent's; the call records its own errors and its return value is not
      // used.
      if ((oldPl != null && !oldPl.equals(parentLd.getPropertyLocation()))
          || (childLd.getNetworkEntityCode() != null && !childLd.getNetworkEntityCode().equals(parentLd.getNetworkEntityCode()))) {
        isCheckForActiveConsumers = true;
      }
      if (isCheckForActiveConsumers) {
        hasActiveConsumersOrInterconnections(childLd);
      }

      /*
       * Check for the circuit consumers also for the children of this logicaldevice.
       */
      if (childLd.getChildLogicalDevices() != null) {
        // Breadth-first walk over all descendants of the child; when the child moves, the first
        // descendant with consumers or interconnections records an extra error and ends
        // validation.
        Queue<LogicalDeviceLogicalDeviceRel> eqQueue = new java.util.concurrent.LinkedBlockingQueue<LogicalDeviceLogicalDeviceRel>();
        eqQueue.addAll(childLd.getChildLogicalDevices());

        while (!eqQueue.isEmpty()) {
          LogicalDeviceLogicalDeviceRel ldrel = eqQueue.remove();
          if (isCheckForActiveConsumers && hasActiveConsumersOrInterconnections(ldrel.getChildLogicalDevice())) {
            log.validationError("logicaldevice.chilslogicaldevicehasconsumers", new Object[] { "" });
            return;
          }
          eqQueue.addAll(ldrel.getChildLogicalDevice().getChildLogicalDevices());
        }
      }
      
      LogicalBaseUtils.validateAddChildtoLDRelatedSpec(parentLd, childLd);

    }

    StringBuffer displayInfo = new StringBuffer("");
    // Runs after the loop even if errors were recorded inside it, unless an early return was
    // taken.
    validateAndPropagateNLAndNEC(parentLd, validChildLds, displayInfo);
  }

  /**
   * True when ld itself has mapped physical devices or, failing that, any device in ldList does;
   * the search stops at the first hit.
   */
  private boolean isMappedToPhysicalDevice(LogicalDevice ld, List<LogicalDevice> ldList) {
    boolean mapped = false;
    if (!Utils.isEmpty(ld.getMappedPhysicalDevices())) {
      mapped = true;
    } else if (!Utils.isEmpty(ldList)) {
      for (LogicalDevice logdev : ldList) {
        if (!Utils.isEmpty(logdev.getMappedPhysicalDevices())) {
          mapped = true;
          break;
        }
      }
    }
    return mapped;
  }

  /**
   * Collects the display info of every child with a PL into displayInfo, separated by ", ".
   * Example: children A (PL), B (none), C (PL) append "A, C" and return true; no child with a PL
   * appends nothing and returns false.
   */
  private boolean isAssociatedToPropertyLocation(LogicalDevice parentLd, Collection<LogicalDevice> childLdList, StringBuffer displayInfo) {
    List<String> displayInfoList = new ArrayList<String>();
    boolean associatedToPL = false;
    if (!Utils.isEmpty(childLdList)) {
      for (LogicalDevice logDev : childLdList) {
        if (logDev.getPropertyLocation() != null) {
          associatedToPL = true;
          displayInfoList.add(logDev.getDisplayInfo());
        }
      }
    }
    if (associatedToPL) {
      boolean first = true;
      for (String info : displayInfoList) {
        if (first) {
          displayInfo.append(info);
        } else {
          displayInfo.append(", ").append(info);
        }
        first = false;
      }
    }
    return associatedToPL;
  }

  /**
   * Same test as the two-argument form, but the fallback list comes from getLogicalDevicesDown(ld)
   * instead of being passed in.
   */
  private boolean isMappedToPhysicalDevice(LogicalDevice ld) throws ValidationException {
    boolean mapped = false;
    if (!Utils.isEmpty(ld.getMappedPhysicalDevices())) {
      mapped = true;
    } else {
      List<LogicalDevice> ldList = getLogicalDeviceManager().getLogicalDevicesDown(ld);

      if (!Utils.isEmpty(ldList)) {
        for (LogicalDevice logdev : ldList) {
          if (!Utils.isEmpty(logdev.getMappedPhysicalDevices())) {
            mapped = true;
            break;
          }
        }
      }
    }

    return mapped;
  }

  /**
   * Each child turns non-root and gets a new parent relationship; the child and parent are set on
   * the entity returned by createEntity. Topology is then updated for that child only while no
   * error is recorded, and a topology failure is logged without stopping the loop.
   */
  private void processAddLogicalDevicesToLogicalDevice(LogicalDevice parentLd, Collection<LogicalDevice> childLds) {
    for (LogicalDevice childLd : childLds) {
      childLd.setIsRootElement(false);
      LogicalDeviceLogicalDeviceRel ldRel = makeEntity(LogicalDeviceLogicalDeviceRel.class);
      ldRel = createEntity(ldRel);
      ldRel.setChildLogicalDevice(childLd);
      ldRel.setParentLogicalDevice(parentLd);

      try {
        if (!FeedbackProviderImpl.hasErrors()) {
          List<TopologyObject> childLD = new ArrayList<TopologyObject>();
          childLD.add(childLd);
          TopologyMsgHandler.updateTopology(childLD);
        }
      } catch (ValidationException ve) {
        log.error("", ve.getMessage());
      }

    }
  }

  /**
   * Walks up the parent chain until it finds a device with mapped physical devices, then returns
   * whether any of those has mapped device interfaces. Example: a child with none and a parent
   * whose physical device has interfaces gives true. A root without mapped devices gives false.
   */
  private boolean doMappingsExist(LogicalDevice ld) {
    boolean mappingsExist = false;
    if (!Utils.isEmpty(ld.getMappedPhysicalDevices())) {
      List<PhysicalDevice> pdList = ld.getMappedPhysicalDevices();
      for (PhysicalDevice pd : pdList) {
        if (!Utils.isEmpty(pd.getMappedDeviceInterfaces())) {
          mappingsExist = true;
          break;
        }
      }
    } else {
      LogicalDeviceLogicalDeviceRel ldRel = ld.getParentLogicalDevice();
      if (ldRel != null) {
        LogicalDevice ldUp = ldRel.getParentLogicalDevice();
        if (ldUp != null) {
          mappingsExist = doMappingsExist(ldUp);
        }
      }
    }
    return mappingsExist;
  }

  /**
   * True only for a non-null device that has a parent relationship.
   */
  private boolean isChildInLogicalDeviceInHierarchy(LogicalDevice ld) {
    if (ld == null) {
      return false;
    }

    if (ld.getParentLogicalDevice() != null) {
      return true;
    }

    return false;
  }

  /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   * completeUpdate {LogicalDevice}
   * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   *
   * @param ld
   * @throws ValidationException
   */
  public void completeUpdate(LogicalDevice ld) throws ValidationException {

    // nothing to validate if the LD does not exist
    if (!LogicalBaseUtils.validateLogicalDeviceExists(ld)) {
      return;
    }

    // Validate the characteristics of the LD
    getCharacteristicManager().validate(ld);

    // Validate the admin state against the master.
    validateCompleteUpdate(ld);

    // The working copy's id, network code and identifier are read before the switch to the live
    // context.
    String ldId = ld.getId();
    String networkLocatioCode = null;
    if (!Utils.checkNull(ld.getPropertyLocation())) {
      networkLocatioCode = ld.getPropertyLocation().getNetworkLocationCode();
    }
    String deviceIdentifier = ld.getDeviceIdentifier();
    // Properties of the LD are available in working copy. So we temporarily switch back to LIVE to validate them.
    BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    // Null context means live; the saved interaction is restored after the finder is closed.
    getBusinessInteractionManager().switchContext((String) null, null);

    Finder finder = PersistenceHelper.makeFinder();
    try {
      if (ldId == null) {
        log.validationError("logicalDevice.idRequired", new Object[] { "Logical Device" });
      }

      Collection<LogicalDevice> ldLives = finder.findById(LogicalDevice.class, ldId);
      for (LogicalDevice ldLive : ldLives) {

        if (!Utils.checkNull(ldLive.getPropertyLocation()) && !Utils.isBlank(ldLive.getPropertyLocation().getNetworkLocationCode())
            && (((!Utils.isBlank(networkLocatioCode) && !networkLocatioCode.equals(ldLive.getPropertyLocation().getNetworkLocationCode())))
                || Utils.isBlank(networkLocatioCode))) {
          // There are two scenarios where the Active Consumers in LIVE context are validated.
          // Scenario 1: When the netWorkLocationCode on both LiveLD and the LD being updated is NOT blank but they are not equal.
          // Scenario 2: When netWorkLocatioCode on LiveLD is NOT blank and has a value ; but on the LD being update it is blank;
          // this is because on the LD being updated , the NetworkLocationCode has been removed and will appear as blank in workingCopy.
          if (hasActiveConsumersOrInterconnections(ldLive)) {
            // After the first live copy with consumers or interconnections no more live copies are
            // checked.
            break;
          }
        }

        // The identifier is validated when it differs from the live one or is newly set on a live
        // device that had none; a blank working identifier is never validated here.
        if ((!Utils.isBlank(ldLive.getDeviceIdentifier()) && !Utils.isBlank(deviceIdentifier)
            && !deviceIdentifier.equals(ldLive.getDeviceIdentifier()))
            || (Utils.isBlank(ldLive.getDeviceIdentifier()) && !Utils.isBlank(deviceIdentifier))) {
          validateLogicalDeviceIdentifier(deviceIdentifier);
        }
      }
    } finally {
      if (finder != null) {
        finder.close();
        finder = null;
      }
    }

    // switch back to the BI context.
    getBusinessInteractionManager().switchContext(bi, null);
  }

  /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   * completeUpdate {DeviceInterface}
   * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   *
   * @param di
   * @throws ValidationException
   */
  public void completeUpdate(DeviceInterface di) throws ValidationException {

    // nothing to validate if the DI does not exist
    if (!this.validateDeviceInterfaceExists(di)) {
      return;
    }

    // Validate the characteristics of the DI
    getCharacteristicManager().validate(di);

  }

  /**
   * Only an inactive master forces the working copy's admin state to match; for any other master
   * state the admin state is not checked.
   */
  private void validateCompleteUpdate(LogicalDevice ld) throws ValidationException {
    // Retrieve the master's status.
    ld.setIgnoreVersion(true);
    // With version ignored the getters return the master's values; the second read below runs
    // after version is restored, so it returns the working copy's value.
    AdminStateEnum masterAs = ld.getAdminState();
    ObjectState masterOs = ld.getObjectState();
    ld.setIgnoreVersion(false);

    // If the master is inactive, the admin state must not differ from the master's.
    if (masterOs.equals(ObjectState.INACTIVE)) {
      LifeCycleManaged biLcm = ld;
      if (!biLcm.getAdminState().equals(masterAs)) {
        log.validationError("logicalDevice.deactivatedInLive", new Object[] { ld.getDisplayInfo() });
      }
    }
  }

  /**
   * Chooses how much to check for a new parent-child relationship: none when both devices are new;
   * existence checks or full add validation in the live context when both are being updated;
   * otherwise full add validation plus the existing-parent check. oidMap carries per-OID
   * activities, with DELETE entries written by completeDelete.
   */
  public void completeCreate(LogicalDeviceLogicalDeviceRel ldldRel, Map<String, Object> oidMap) throws ValidationException {
    // When the parent & child LDs are both being created there is no validation
    if (isBeingCreated(ldldRel.getParentLogicalDevice()) && isBeingCreated(ldldRel.getChildLogicalDevice())) {
      return;
    }

    // When both parent and child LDs are being updated ; LDLDRel will be created implicitly

    // This scenario is valid for composite requests.
    // Validate that the child LD is not marked for deletion in the overall composite request ; otherwise they will
    // remain in live context -- like a vapour state.
    else if (isBeingUpdated(ldldRel.getParentLogicalDevice()) && isBeingUpdated(ldldRel.getChildLogicalDevice())) {
      Activity act = (Activity) oidMap.get(ldldRel.getChildLogicalDevice().getOid());

      // to do all the pre-requisite validations.
      BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
      getBusinessInteractionManager().switchContext((String) null, null);

      // A child marked for deletion in the same request needs only both devices to exist, not the
      // add rules.
      if (act != null && act == Activity.DELETE) {
        LogicalBaseUtils.validateLogicalDeviceExists(ldldRel.getChildLogicalDevice());
        LogicalBaseUtils.validateLogicalDeviceExists(ldldRel.getParentLogicalDevice());
      }

      else {
        List<LogicalDevice> ldList = new ArrayList<LogicalDevice>(1);
        ldList.add(ldldRel.getChildLogicalDevice());
        validateAddLogicalDevicesToLogicalDevice(ldldRel.getParentLogicalDevice(), ldList);
      }

      getBusinessInteractionManager().switchContext(bi, null);
    }

    else {
      // Otherwise the LDLDRel is created by the user. So we need to do the entire list of validations

      List<LogicalDevice> ldList = new ArrayList<LogicalDevice>(1);
      ldList.add(ldldRel.getChildLogicalDevice());
      validateAddLogicalDevicesToLogicalDevice(ldldRel.getParentLogicalDevice(), ldList);

      if (!FeedbackProviderImpl.hasErrors()) {
        Activity act = (Activity) oidMap.get(ldldRel.getChildLogicalDevice().getOid());

        // When the child LD is marked for deletion in the composite request, we do not do any special validation.
        if (act == null || (act != null && act != Activity.DELETE)) {
          validateCreateLogicalDeviceLogicalDeviceRel(ldldRel);
        }

      }
    }
  }

  /**
   * Nothing is checked for a relationship missing either end. Otherwise the child is marked DELETE
   * for completeCreate and the removal rules run in the live context.
   */
  public void completeDelete(LogicalDeviceLogicalDeviceRel ldldRel, Map<String, Object> oidMap) throws ValidationException {

    if (ldldRel.getChildLogicalDevice() == null || ldldRel.getParentLogicalDevice() == null) {
      return;
    }

    // Mark the child LogicalDevice as deleted in the Oid map; completeCreate of the ldldRel consults it.
    oidMap.put(ldldRel.getChildLogicalDevice().getOid(), Activity.DELETE);

    BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    getBusinessInteractionManager().switchContext((String) null, null);

    Collection<LogicalDevice> ldList = new ArrayList<LogicalDevice>(1);
    ldList.add(ldldRel.getChildLogicalDevice());
    validateRemoveLogicalDevicesFromLogicalDevice(ldldRel.getParentLogicalDevice(), ldList);
    getBusinessInteractionManager().switchContext(bi, null);

  }

  /**
   * For an existing child being updated, the live context is consulted: a child already parented
   * there is rejected.
   */
  private void validateCreateLogicalDeviceLogicalDeviceRel(LogicalDeviceLogicalDeviceRel ldldRel) throws ValidationException {
    LogicalDevice childLd = ldldRel.getChildLogicalDevice();
    if (isBeingUpdated(childLd)) {
      BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
      getBusinessInteractionManager().switchContext((String) null, null);
      if (childLd.getParentLogicalDevice() != null) {
        log.validationError("logicalDevice.physicalDeviceParentExists", new Object[] { childLd.getDisplayInfo() });
      }
      getBusinessInteractionManager().switchContext(bi, null);
    }
  }

  /**
   * Returns true when any error is recorded after validateHasActiveConsumers, because hasErrors
   * covers every error recorded so far, not only the ones it just added. Otherwise an
   * interconnection records its own error and returns true.
   */
  private boolean hasActiveConsumersOrInterconnections(LogicalDevice ld) throws ValidationException {
    validateHasActiveConsumers(ld);

    if (FeedbackProviderImpl.hasErrors()) {
      return true;
    }

    if (hasInterconnections(ld)) {
      log.validationError("logicalDevice.locationRemovalProhibitedInterconnections", new Object[] { ld.getDisplayInfo() });
      return true;
    }
    return false;
  }

  /**
   * Pushes a PL, or null, to mapped physical devices and, for a root device only, to every
   * descendant breadth-first. A descendant's identifier is regenerated when it was generated from
   * its previous location, otherwise only its location code changes. Service location PLs update
   * no physical devices.
   */
  private void validateAndPropagateNL(LogicalDevice logicalDevice, PropertyLocation propertyLocation) {
    Finder finder = null;

    try {
      // Null, non-service or network-flagged PLs count as network locations; only a PL that is a
      // service location and not a network location is treated as one.
      boolean isNonSL = (propertyLocation == null) ? true : ((!propertyLocation.getIsServiceLocation()) || propertyLocation
          .isNetworkLocation());
      List<LogicalDeviceLogicalDeviceRel> childLDRel = logicalDevice.getChildLogicalDevices();

      if (isNonSL) {
        propagateNLOnMappedPhysicaDevices(logicalDevice, propertyLocation);
      }
      if (logicalDevice.getIsRootElement()) {
        if (childLDRel != null && childLDRel.size() > 0) {

          Queue<LogicalDeviceLogicalDeviceRel> logicalDevicesQueue = new java.util.concurrent.LinkedBlockingQueue<LogicalDeviceLogicalDeviceRel>();
          logicalDevicesQueue.addAll(childLDRel);
          LogicalDeviceLogicalDeviceRel logicaldeviceRel = null;
          LogicalDevice childLD = null;

          finder = PersistenceHelper.makeFinder();
          LogicalDevice oldLD = finder.findNonManagedEntity(logicalDevice);
          PropertyLocation oldPl = oldLD.getPropertyLocation();
          boolean isCheckForActiveConsumers = false;
          // Descendants are checked for consumers only when the root's PL or NEC differs from its
          // stored copy; the first hit ends propagation.
          if ((oldPl != null && !oldPl.equals(logicalDevice.getPropertyLocation()))
              || (oldLD.getNetworkEntityCode() != null && !oldLD.getNetworkEntityCode().equals(logicalDevice.getNetworkEntityCode()))) {
            isCheckForActiveConsumers = true;
          }

          while (!logicalDevicesQueue.isEmpty()) {
            logicaldeviceRel = logicalDevicesQueue.remove();

            if (logicaldeviceRel != null) {
              childLD = logicaldeviceRel.getChildLogicalDevice();
              if (isCheckForActiveConsumers && hasActiveConsumersOrInterconnections(childLD)) {
                return;
              }
              // A null PL clears NLNEC, identifier and suffix on each descendant.
              if (propertyLocation == null) {
                ((LogicalDeviceDAO) childLD).setNetworkLocationEntityCode(null);
                childLD.setDeviceIdentifier(null);
                childLD.setDeviceIdentifierSuffixNbr(0);
              } else if (isNonSL) {

                String previousNL = ((LogicalDeviceDAO) childLD).getNetworkLocationEntityCode();
                if (previousNL == null
                    || buildDeviceIdentifier(previousNL, childLD.getDeviceIdentifierSuffixNbr()).equals(childLD.getDeviceIdentifier())) {
                  processCopyPropertyLocationAndDeviceIdentifier(childLD, propertyLocation);
                } else {
                  ((LogicalDeviceDAO) childLD).setNetworkLocationEntityCode(propertyLocation.getNetworkLocationCode());
                }
              }

              else {
                // For service locations the child's own identifier is the base: a null identifier,
                // or one equal to buildDeviceIdentifier of itself with its suffix, is regenerated
                // from the service location.
                String perviousDeviceIdentifier = ((LogicalDeviceDAO) childLD).getDeviceIdentifier();
                if (perviousDeviceIdentifier == null
                    || buildDeviceIdentifier(perviousDeviceIdentifier, childLD.getDeviceIdentifierSuffixNbr()).equals(
                        childLD.getDeviceIdentifier())) {
                  processCopyServiceLocationAndDeviceIdentifier(childLD, propertyLocation);

                }
              }

              childLD.setPropertyLocation(propertyLocation);
              if (isNonSL) {
                propagateNLOnMappedPhysicaDevices(childLD, propertyLocation);
              }

              logicalDevicesQueue.addAll(childLD.getChildLogicalDevices());
            }
          }
        }

      }

    } catch (ValidationException ve) {
      log.error("", ve.getMessage());
    } finally {
      if (finder != null) {
        finder.close();
        finder = null;
      }
    }

  }

  /**
   * Like validateAndPropagateNL but driven by an NEC: the device's own mapped physical devices
   * always get the NEC's PL. For a root, each descendant either loses NLNEC, PL, identifier and
   * suffix when the NEC is null, or gets the NEC code and the NEC's PL.
   */
  private void validateAndPropagateNEC(LogicalDevice logicalDevice, NetworkEntityCode networkEntityCode) {
    Finder finder = null;

    try {
      List<LogicalDeviceLogicalDeviceRel> childLDRel = logicalDevice.getChildLogicalDevices();
      propagateNLOnMappedPhysicaDevices(logicalDevice, networkEntityCode != null ? networkEntityCode.getPropertyLocation() : null);
      if (logicalDevice.getIsRootElement()) {

        if (childLDRel != null && childLDRel.size() > 0) {

          Queue<LogicalDeviceLogicalDeviceRel> logicalDevicesQueue = new java.util.concurrent.LinkedBlockingQueue<LogicalDeviceLogicalDeviceRel>();
          logicalDevicesQueue.addAll(childLDRel);
          LogicalDeviceLogicalDeviceRel logicaldeviceRel = null;
          LogicalDevice childLD = null;

          finder = PersistenceHelper.makeFinder();
          LogicalDevice oldLD = finder.findNonManagedEntity(logicalDevice);
          PropertyLocation oldPl = oldLD.getPropertyLocation();
          boolean isCheckForActiveConsumers = false;
          if ((oldPl != null && !oldPl.equals(logicalDevice.getPropertyLocation()))
              || (oldLD.getNetworkEntityCode() != null && !oldLD.getNetworkEntityCode().equals(logicalDevice.getNetworkEntityCode()))) {
            isCheckForActiveConsumers = true;
          }
          while (!logicalDevicesQueue.isEmpty()) {
            logicaldeviceRel = logicalDevicesQueue.remove();

            if (logicaldeviceRel != null) {
              childLD = logicaldeviceRel.getChildLogicalDevice();
              if (isCheckForActiveConsumers && hasActiveConsumersOrInterconnections(childLD)) {
                return;
              }
              if (networkEntityCode == null) {
                ((LogicalDeviceDAO) childLD).setNetworkLocationEntityCode(null);
                childLD.setPropertyLocation(null);
                childLD.setDeviceIdentifier(null);
                childLD.setDeviceIdentifierSuffixNbr(0);
              } else {
                String previousNEC = ((LogicalDeviceDAO) childLD).getNetworkLocationEntityCode();
                // An identifier that matches buildDeviceIdentifier of the previous NLNEC and
                // suffix, or a missing NLNEC, is regenerated from the root's PL with the NEC code
                // as base; otherwise only the NLNEC changes.
                if (previousNEC == null
                    || buildDeviceIdentifier(previousNEC, childLD.getDeviceIdentifierSuffixNbr()).equals(childLD.getDeviceIdentifier())) {
                  processCopyPropertyLocationAndDeviceIdentifier(childLD, logicalDevice.getPropertyLocation(), networkEntityCode
                      .getNetworkLocationEntityCode());
                } else {
                  ((LogicalDeviceDAO) childLD).setNetworkLocationEntityCode(networkEntityCode.getNetworkLocationEntityCode());
                }
                childLD.setPropertyLocation(networkEntityCode.getPropertyLocation());
              }

              propagateNLOnMappedPhysicaDevices(childLD, networkEntityCode != null ? networkEntityCode.getPropertyLocation() : null);

              logicalDevicesQueue.addAll(childLD.getChildLogicalDevices());
            }
          }
        }

      }

    } catch (ValidationException ve) {
      log.error("", ve.getMessage());
    } finally {
      if (finder != null) {
        finder.close();
        finder = null;
      }
    }

  }

  /**
   * Runs after children are added: each child, and each descendant of a changed child, becomes
   * non-root and takes the parent's location. isNLNECmodifiedOnLogicalDevice with whileUpdate
   * false compares PL and NLNEC strings. Returns false only when consumers stop the walk; other
   * failures are logged and it returns true.
   */
  private boolean validateAndPropagateNLAndNEC(LogicalDevice parentLd, Collection<LogicalDevice> validChildLds, StringBuffer displayInfo) {
    Finder finder = null;
    boolean isNonSL = false;

    try {
      Queue<LogicalDevice> logicalDevicesQueue = new java.util.concurrent.LinkedBlockingQueue<LogicalDevice>();
      logicalDevicesQueue.addAll(validChildLds);
      LogicalDevice childLD = null;
      List<PhysicalDevice> mappedPhysicalDevices = null;
      EquipmentUpdater equipmentUpdater = new EquipmentUpdater();
      finder = PersistenceHelper.makeFinder();
      String oldNLorNEC = parentLd.getNetworkLocationEntityCode();
      LogicalDevice oldLD = finder.findNonManagedEntity(parentLd);
      PropertyLocation oldPl = oldLD.getPropertyLocation();
      PropertyLocation currentPl = parentLd.getPropertyLocation();
      boolean isCheckForActiveConsumers = false;
      if ((oldPl != null && !oldPl.equals(currentPl))
          || (oldLD.getNetworkEntityCode() != null && !oldLD.getNetworkEntityCode().equals(parentLd.getNetworkEntityCode()))) {
        isCheckForActiveConsumers = true;
      }
      if (parentLd.getNetworkEntityCode() == null) {
        // isNonSL is computed only when the parent has no NEC; with an NEC it stays false, so
        // mapped physical devices are not updated in the loop below.
        isNonSL = (currentPl == null) ? true : ((!currentPl.getIsServiceLocation()) || currentPl.isNetworkLocation());
      }
      while (!logicalDevicesQueue.isEmpty()) {
        childLD = logicalDevicesQueue.remove();

        if (isCheckForActiveConsumers && hasActiveConsumersOrInterconnections(childLD)) {
          return false;
        }
        childLD.setIsRootElement(false);
        // A child whose PL and NLNEC already match the parent is left as is, and its descendants
        // are not queued.
        if (isNLNECmodifiedOnLogicalDevice(parentLd, childLD, false)) {

          if (parentLd.getNetworkEntityCode() != null) {
            // a device identifier derived from the child's location is rebuilt from the parent's NEC

            if (childLD.getDeviceIdentifier() == null
                || buildDeviceIdentifier(childLD.getNetworkLocationEntityCode(), childLD.getDeviceIdentifierSuffixNbr()).equals(
                    childLD.getDeviceIdentifier())) {
              processCopyPropertyLocationAndDeviceIdentifier(childLD, currentPl, ((LogicalDeviceDAO) parentLd)
                  .getNetworkLocationEntityCode());
            } else {
              childLD.setPropertyLocation(currentPl);
            }
          } else {
            if (isNonSL) {
              String previousNL = ((LogicalDeviceDAO) childLD).getNetworkLocationEntityCode();
              if (previousNL == null
                  || buildDeviceIdentifier(previousNL, childLD.getDeviceIdentifierSuffixNbr()).equals(childLD.getDeviceIdentifier())) {
                processCopyPropertyLocationAndDeviceIdentifier(childLD, currentPl);
              } else {
                ((LogicalDeviceDAO) childLD).setNetworkLocationEntityCode(currentPl.getNetworkLocationCode());
              }
            }

            else {
              String perviousDeviceIdentifier = ((LogicalDeviceDAO) childLD).getDeviceIdentifier();
              if (perviousDeviceIdentifier == null
                  || buildDeviceIdentifier(perviousDeviceIdentifier, childLD.getDeviceIdentifierSuffixNbr()).equals(
                      childLD.getDeviceIdentifier())) {
                processCopyServiceLocationAndDeviceIdentifier(childLD, currentPl);
              } else {
                childLD.setPropertyLocation(currentPl);
              }
            }
          }
          ((LogicalDeviceDAO) childLD).setNetworkLocationEntityCode(((LogicalDeviceDAO) parentLd).getNetworkLocationEntityCode());

          mappedPhysicalDevices = ((LogicalDeviceDAO) childLD).getMappedPhysicalDevices();
          if (isNonSL && mappedPhysicalDevices != null && mappedPhysicalDevices.size() > 0) {

            for (PhysicalDevice physicalDevice : mappedPhysicalDevices) {
              PhysicalDevice oldPd = finder.findNonManagedEntity(physicalDevice);
              physicalDevice.setPropertyLocation(currentPl);
              List<TopologyObject> topObjects = equipmentUpdater.updatePropertyLocationForPhysicalDevice(oldPd, physicalDevice, true);
              if (!FeedbackProviderImpl.hasErrors() && topObjects != null && topObjects.size() > 0) {
                TopologyMsgHandler.updateTopology(topObjects);
              }
            }
          }
          for (LogicalDeviceLogicalDeviceRel ldRel : childLD.getChildLogicalDevices()) {
            logicalDevicesQueue.add(ldRel.getChildLogicalDevice());
          }
        }
      }

    } catch (ValidationException ve) {
      log.error("", ve.getMessage());
    } finally {
      if (finder != null) {
        finder.close();
        finder = null;
      }
    }
    return true;
  }

  /**
   * Reports whether the PL or location code differs; with no PL on either side it returns false
   * without looking at NEC. whileUpdate compares NEC entities; otherwise the NLNEC strings.
   * Example: same PL, NLNEC "A" versus null gives true.
   */
  private boolean isNLNECmodifiedOnLogicalDevice(LogicalDevice oldLd, LogicalDevice newLd, boolean whileUpdate) {
    if ((oldLd.getPropertyLocation() != null || newLd.getPropertyLocation() != null)) {
      if (oldLd.getPropertyLocation() == null || newLd.getPropertyLocation() == null) {
        return true;
      }
      if (!oldLd.getPropertyLocation().equals(newLd.getPropertyLocation())) {
        return true;
      }

      if (whileUpdate) {
        if (oldLd.getNetworkEntityCode() != null || newLd.getNetworkEntityCode() != null) {
          if (oldLd.getNetworkEntityCode() == null || newLd.getNetworkEntityCode() == null) {
            return true;
          }
          if (!oldLd.getNetworkEntityCode().equals(newLd.getNetworkEntityCode())) {
            return true;
          }
        }

      } else {
        if (oldLd.getNetworkLocationEntityCode() != null || newLd.getNetworkLocationEntityCode() != null) {
          if (oldLd.getNetworkLocationEntityCode() == null || newLd.getNetworkLocationEntityCode() == null) {
            return true;
          }
          if (!oldLd.getNetworkLocationEntityCode().equals(newLd.getNetworkLocationEntityCode())) {
            return true;
          }
        }
      }

    }

    return false;
  }

  /**
   * For each mapped physical device, the stored copy is loaded, the new PL set and
   * EquipmentUpdater asked for the changed topology objects, which are sent only while no error is
   * recorded. On removal (null PL) devices rejected by isNLRemoveValidOnPhysicalDevice are left
   * unchanged.
   */
  public void propagateNLOnMappedPhysicaDevices(LogicalDevice logicaldevice, PropertyLocation propertyLocation) {
    Finder finder = null;
    try {
      if (logicaldevice != null) {

        List<PhysicalDevice> mappedPhysicalDevices = ((LogicalDeviceDAO) logicaldevice).getMappedPhysicalDevices();
        EquipmentUpdater equipmentUpdater = new EquipmentUpdater();
        finder = PersistenceHelper.makeFinder();
        if (mappedPhysicalDevices != null && mappedPhysicalDevices.size() > 0) {
          for (PhysicalDevice physicalDevice : mappedPhysicalDevices) {
            if ((propertyLocation == null) && (!equipmentUpdater.isNLRemoveValidOnPhysicalDevice(physicalDevice, logicaldevice))) {
              continue;
            }
            PhysicalDevice oldPd = finder.findNonManagedEntity(physicalDevice);
            physicalDevice.setPropertyLocation(propertyLocation);
            List<TopologyObject> topObjects = equipmentUpdater.updatePropertyLocationForPhysicalDevice(oldPd, physicalDevice, true);
            if (!FeedbackProviderImpl.hasErrors() && topObjects != null && topObjects.size() > 0) {
              TopologyMsgHandler.updateTopology(topObjects);
            }
          }
        }

      }
    } catch (ValidationException ve) {
      log.error("", ve.getMessage());

    } finally {
      if (finder != null) {
        finder.close();
        finder = null;
      }
    }
  }

  /**
   * Returns false whenever any error is recorded, including errors recorded before this call.
   */
  public boolean isValidToRelate(LogicalDevice parentLd, LogicalDeviceAccount lda) throws ValidationException {
    LogicalBaseUtils.validateAddChildtoLDRelatedSpec(parentLd, lda);
    if (FeedbackProviderImpl.hasErrors()) {
      return false;
    }
    return true;
  }

  /**
   * Same attach, validate, gate sequence as the other updates; null on any error, otherwise the
   * updated interfaces in input order.
   */
  public List<FlowInterface> updateFlowInterface(Collection<FlowInterface> flowInterfaces) throws ValidationException {

    flowInterfaces = attach(flowInterfaces);

    validateUpdateFlowInterfaces(flowInterfaces);
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }

    List<FlowInterface> updatedList = new ArrayList<FlowInterface>();
    for (FlowInterface flowInterface : flowInterfaces) {
      updatedList.add(updateEntity(flowInterface));
    }

    return updatedList;

  }

  /**
   * Each interface needs an unchanged specification, a bit rate of zero or more and a unit of
   * measure before its parent interface and characteristics are checked. Example: rate -1 or null
   * is rejected, 0 passes.
   */
  private void validateUpdateFlowInterfaces(Collection<FlowInterface> flowInterfaces) throws ValidationException {
    Finder finder = PersistenceHelper.makeFinder();
    PersistenceHelper.makeCapacityManager();

    try {
      for (FlowInterface flowInterface : flowInterfaces) {
        FlowInterface oldFlowInterface = finder.findNonManagedEntity(flowInterface);
        if (oldFlowInterface.getSpecification() != null && flowInterface.getSpecification() != null
            && !oldFlowInterface.getSpecification().equals(flowInterface.getSpecification())) {
          log.validationError("logicalDevice.specUpdateProhibited", new Object[] { oldFlowInterface.getSpecification().getName(),
            flowInterface.getSpecification().getName(), flowInterface.getDisplayInfo() });
        }
        BigDecimal newBitRate = flowInterface.getFlowInterfaceBitRate();
        flowInterface.getFlowInterfaceBitRateUoM();
        if ((newBitRate == null) || ((newBitRate != null) && (newBitRate.compareTo(BigDecimal.ZERO) < 0))) {
          log
              .validationError("logicalDevice.flowInterfaceBitRateIsRequired", new Object[] { flowInterface.getDisplayInfo() });
          continue;
        } else {
          if (flowInterface.getFlowInterfaceBitRateUoM() == null) {
            log.validationError("logicalDevice.flowInterfaceBitRateUomIsRequired", new Object[] { flowInterface.getDisplayInfo() });
            continue;
          }
          validateFlowInterfaceParentInterface(flowInterface.getParentInterface(), false, new BigDecimal(0), null);
        }
        // hasErrors also covers errors from earlier interfaces, so the first interface to reach
        // this point after any error ends validation without its characteristics being checked.
        if (FeedbackProviderImpl.hasErrors()) {
          return;
        }

        getCharacteristicManager().validate(flowInterface);

      }
    } finally {
      if (finder != null) {
        finder.close();
        finder = null;
      }
    }

  }

  /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   * END
   * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   */

}
