/*
 * Applies updates to existing connectivities after checking that no identifying field changed and
 * that no provided capacity is oversubscribed. updateConnectivity validates the whole collection
 * first and returns null if any validation error was recorded in the shared feedback. Only after
 * that is each entity attached and updated, and the updated list is passed to the topology
 * handler. Validation reports problems through log.validationError rather than by throwing, and
 * the feedback's error state is what decides whether the update runs.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCapacityConsumption;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;

public class ConnectivityUpdater<E extends Connectivity> extends BaseInvManager {

  private final Log log = LogFactory.getLog(ConnectivityUpdater.class);

  /**
   * Returns null for a null input or when validation leaves errors. Otherwise it returns the
   * updated entities in input order. An empty input yields an empty list and no topology update.
   */
  public List<E> updateConnectivity(Collection<E> connectivities) throws ValidationException {
    if (connectivities == null) return null;

    List<E>  updatedConnectivities = new ArrayList<E>(connectivities.size());
    validateUpdateConnectivity(connectivities);
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }
    for (E nc : connectivities) {
      // The loop variable is replaced by the instance attach returns, so the update and the
      // returned list use that instance rather than the caller's object.
      nc = attach(nc);
      nc = updateEntity(nc);
      updatedConnectivities.add(nc);
    }

    if (updatedConnectivities != null && updatedConnectivities.size() > 0) {
      // Topology is updated once for the whole batch, and only when at least one connectivity was
      // updated.
      List<TopologyObject> topObjects = new ArrayList<TopologyObject>(updatedConnectivities);
      TopologyMsgHandler.updateTopology(topObjects);
    }

    return updatedConnectivities;
  }

  /**
   * Every connectivity is checked before any is changed, so one bad entry blocks the whole batch.
   */
  private void validateUpdateConnectivity(Collection<E> connectivities) throws ValidationException {
    for (Connectivity connectivity : connectivities) {
      validateUpdateConnectivity(connectivity);
    }
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }
  }

  /**
   * Each failed check records an error and checking goes on, so one call can report several
   * unchangeable fields. Errors already in the feedback, for example from an earlier connectivity
   * in the same batch, make this method skip the field and capacity checks.
   */
  private void validateUpdateConnectivity(Connectivity connectivity) throws ValidationException {
      isValidContext(connectivity);

      if (connectivity == null) {
          log.validationError("connectivity.connDoesNotExist", (Object) null);
      }
      if (FeedbackProviderImpl.hasErrors()) {
        return;
      }
      // Identifier, id, name, technology, rate code, function, serial, unit and both location
      // codes may not change on update. Each changed field adds its own error, keyed with the
      // connectivity identifier.
      if (isDirty(connectivity, "connectivityIdentifier")) {
        log.validationError("connectivity.cidNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, Pipe._id.getFieldName())) {
        log.validationError("connectivity.idNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, Pipe._name.getFieldName())) {
        log.validationError("connectivity.nameNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, (NetworkConnectivity._technology.getFieldName()))) {
        log.validationError("connectivity.techNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, (NetworkConnectivity._rateCode.getFieldName()))) {
        log.validationError("connectivity.rcNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, (NetworkConnectivity._connectivityFunction.getFieldName()))) {
        log.validationError("connectivity.functionNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, (NetworkConnectivity._serial.getFieldName()))) {
        log.validationError("connectivity.serialNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, (NetworkConnectivity._unit.getFieldName()))) {
        log.validationError("connectivity.unitNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, (NetworkConnectivity._aNetworkLocationEntityCode.getFieldName()))) {
        log.validationError("connectivity.aLocNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      if (isDirty(connectivity, (NetworkConnectivity._zNetworkLocationEntityCode.getFieldName()))) {
        log.validationError("connectivity.zLocNotUpdatable", connectivity.getConnectivityIdentifier());
      }
      // Checks for a valid consumption amount and validates riders consumption.
      validateOversubscriptionRangeAndRidersConsumption(connectivity);
    }
    
    /** 
    * Validate oversubscription range and riders consumption.
    *
    * @param connectivity   The connectivity.
    * @throws ValidationException
    */
    public void validateOversubscriptionRangeAndRidersConsumption(Connectivity connectivity) throws ValidationException {
        Set<PipeCapacityProvided> capProvSet = connectivity.getCapacityProvided();
        CapacityType capType = null;
        UnitOfMeasure uom = null;
        BigDecimal totalAmount = null;
        // The 100 default is overwritten for each entry below; the percent scales the total
        // provided into the most that riders may consume.
        int percentConsumable = 100;
        PipeCapacityProvided capProvided = null;
        BigDecimal totalConsumedAmount = new BigDecimal(0);
    
        if (!Utils.isEmpty(capProvSet)) {
          // Each entry's type, unit, amount and percent are used for its own comparison below.
          for (PipeCapacityProvided capProv : capProvSet) {
            int intValue = capProv.getTotalConsumablePercent();
            totalConsumedAmount = new BigDecimal(0);
            capType = capProv.getCapacityType();
            uom = capProv.getUnitOfMeasure();
            totalAmount = capProv.getTotalAmountProvided();
            percentConsumable = intValue;
            capProvided = capProv;
            // The accepted percent range is 0 to 2000 inclusive. An out-of-range value is
            // reported, but the sum check for that entry still runs.
            if (intValue < 0 || intValue > 2000) {
              log.validationError("packetConnectivity.invalidoversubscription");
            }
          /* Sum up all consumed amounts and compare them with the max consumable amount
           * derived from the total amount provided. */
          try {
            CapacityUtilities capUtils = new CapacityUtilities();
            Set<PipeCapacityConsumption> listOfConsumptions = capProvided.getCapacityConsumptions();
            for (PipeCapacityConsumption consumption : listOfConsumptions) {
              BigDecimal amount = consumption.getAmountConsumed();
              UnitOfMeasure conUOM = consumption.getUnitOfMeasure();
              // Each consumption is converted into the provided entry's unit before it is added,
              // so riders in different units are summed on one scale.
              BigDecimal convertedAmount = capUtils.convertUnitAmountToNewUOMNoUOMValidation(amount, conUOM, uom);
              totalConsumedAmount = totalConsumedAmount.add(convertedAmount);
            }
          } catch (Exception ex) {
            // Any failure while reading or converting consumptions is reported as an invalid
            // rider; the partial sum is still compared below.
            log.validationError("packetConnectivity.invalidoversubscriptionRider");
          }
          
          // For example, 100 provided at 150 percent allows 150. Riders consuming 120 and 40 total
          // 160, which exceeds 150 and records an error; the comparison is done in double.
          double totalAmountProvidedBycapProv = ((totalAmount.doubleValue() * (double)percentConsumable)/100);
        
          if (totalAmountProvidedBycapProv < totalConsumedAmount.doubleValue()) {
            log.validationError("packetConnectivity.invalidoversubscriptionRider");
          }     
          }
        }
    }
  }
