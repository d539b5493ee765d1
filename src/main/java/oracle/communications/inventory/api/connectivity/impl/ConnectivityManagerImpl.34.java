package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Cross-connect creation, connectivity deletion and custom-identifier lookup live in static bodies
 * that take the manager as an argument. Each body with an advice is reached through it, so the
 * extension rules wrap it.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
    extends BaseInvManager
    implements ConnectivityManager<E, P, N> {

  /**
   * The log is keyed to the ConnectivityManager interface, not this class, so its output appears
   * under that category.
   */
  private final Log log = LogFactory.getLog(ConnectivityManager.class);
  /**
   * Read once when the manager is built; changing the log level later does not change whether
   * deleteConnectivityBody writes its debug line.
   */
  private final boolean isDebugEnabled = log.isDebugEnabled();

  // Runs the global before/instead/after extension rules around the cross-connect creation.
  private static final Object createCrossConnectsAdvice(
    final ConnectivityManagerImpl manager,
    final List deviceInterfaceFromList,
    final List deviceInterfaceToList,
    final InterConnectionLifeCycleBinding lifeCycleBound,
    JoinPoint joinPoint,
    final GlobalRuleExtension aspectInstance,
    final AroundClosure aroundClosure,
    final JoinPoint methodJoinPoint,
    final JoinPoint.StaticPart enclosingStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;
    try {
      LogUtil.logBefore(methodJoinPoint, aspectInstance);
      // If the mediator cannot be configured, the warning is logged and the body runs directly
      // with no rules, so creation still happens.
      mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectInstance,methodJoinPoint, enclosingStaticPart);
    } catch (Exception e) {
      GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null);
      result = createCrossConnectsBody(manager,deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound,joinPoint);
      LogUtil.logAfter(methodJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      result = createCrossConnectsBody(manager,deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound,joinPoint);
      LogUtil.logAfter(methodJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      // For an execution join point the body is called directly; otherwise the call proceeds
      // through the mediator context.
      if ("method-execution".equals(methodJoinPoint.getKind())) {
        result = createCrossConnectsBody(manager,deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound,joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      // Stops the after-rule branch from running the body a second time.
      needToProceed = false;
    }

    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      // The instead rule supplies the result through the context; this step does not run the body.
      result = mediator.getContext().getReturnValue();
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        result = createCrossConnectsBody(manager,deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound,joinPoint);
      }
      // The current result is seeded into the context so the after rule can read or replace it
      // before it is returned.
      mediator.getContext().setReturnValue(result);
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }

    LogUtil.logAfter(methodJoinPoint);
    return result;
  }

  // Lists of equal size are cross-connected pairwise; otherwise the single interface on one side
  // is cross-connected to every interface on the other side.
  private static final List createCrossConnectsBody(
    ConnectivityManagerImpl manager,
    List deviceInterfaceFromList,
    List deviceInterfaceToList,
    InterConnectionLifeCycleBinding lifeCycleBound,
    JoinPoint joinPoint)
  {
    if (Utils.isEmpty(deviceInterfaceFromList) || Utils.isEmpty(deviceInterfaceToList)) {
        manager.log.validationException("connectivity.createCrossConnect.deviceInterfaceListIsNull", new IllegalArgumentException());
    }
    // Unequal sizes are allowed only when one side has exactly one interface. For example, sizes 1
    // and 4 fan out, while 2 and 3 are rejected.
    if (deviceInterfaceFromList.size() != deviceInterfaceToList.size() &&
            deviceInterfaceFromList.size() > 1 && deviceInterfaceToList.size() > 1) {
          manager.log.validationException("connectivity.createCrossConnect.listSizesNotEqual", new IllegalArgumentException());
    }
    if (lifeCycleBound == null) {
        manager.log.validationException("connectivity.createCrossConnect.lifeCycleBoundIsNull", new IllegalArgumentException());
    }
    try {
        // Equal sizes, including one and one, pair the interfaces by position: the first
        // from-interface with the first to-interface, and so on.
        if (deviceInterfaceFromList.size() == deviceInterfaceToList.size()) {
          Iterator diToIterator = deviceInterfaceToList.iterator();
          List crossConnects = new ArrayList();
          for (Iterator i = deviceInterfaceFromList.iterator(); i.hasNext();) {
            DeviceInterface fromDi = (DeviceInterface) i.next();
            DeviceInterface toDi = (DeviceInterface) diToIterator.next();
            // Both ends pass through manager.connect before the equality and parent-device checks,
            // so those checks see the returned instances.
            fromDi = (DeviceInterface)manager.connect(fromDi);
            toDi = (DeviceInterface)manager.connect(toDi);

            if (fromDi.equals(toDi)) {
                manager.log.validationException("connectivity.createCrossConnect.sameDeviceInterfaceError", new IllegalArgumentException() ,fromDi.getId());
            }
            LogicalDevice fromLd = fromDi.getParentLogicalDevice();
            LogicalDevice toLd = toDi.getParentLogicalDevice();
            manager.validateCreateCrossConnect(fromDi, toDi, fromLd, toLd);

            manager.validateInterConnectionRateCode(fromDi, toDi, "crossconnect");

            // A pair that already has an interconnection is reported rather than created again.
            if (manager.findInterConnection(fromDi, toDi) != null) {
              manager.log.validationException("connectivity.createCrossConnect.crossConnectAlreadyExists", new IllegalArgumentException() ,fromDi.getId(),toDi.getId());
            }

            String connIdent = null;
            connIdent = manager.buildConnectivityIdentifier(fromLd, toLd, fromDi, toDi);

            CrossConnect cc = null;
            cc = manager.processCreateCrossConnect(fromDi, toDi, connIdent, lifeCycleBound);
            // Only non-null results are collected, so the returned list can be shorter than the
            // input lists.
            if (cc != null) {
              crossConnects.add(cc);
            }
          }
          return crossConnects;
        } else {
          RateCode rateCode = null;
          List list = new ArrayList();
          DeviceInterface fromDi = null;
          // The single interface is always used as the from end, even when it came in the to list,
          // so identifiers are built from it outward.
          if (deviceInterfaceFromList.size() == 1) {
             fromDi = (DeviceInterface)deviceInterfaceFromList.get(0);
             rateCode = fromDi.getRateCode();
             list.addAll(deviceInterfaceToList);
          } else {
             fromDi = (DeviceInterface)deviceInterfaceToList.get(0);
             rateCode = fromDi.getRateCode();
             list.addAll(deviceInterfaceFromList);
          }
          if (rateCode == null) {
                manager.log.validationException("connectivity.rateCodeNotDefined", new IllegalArgumentException());
          }
          if (Utils.isEmpty(list)) {
                manager.log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
          }
          boolean checked = false;
          // In a fan-out, rate compatibility is checked once for the whole group instead of per
          // pair. The single interface's rate code must list an entry whose rate code equals the
          // other side's and whose quantity equals that side's size exactly. For example, an entry
          // of quantity 4 requires exactly four interfaces.
          List rateCodeAndQuantityList = ConnectivityUtils.getRateCodeSupportedBy(rateCode);
          // Only the first interface's rate code is compared with the supported entries.
          RateCode rateCodeFromList = ((DeviceInterface)list.get(0)).getRateCode();

          for (Iterator i = rateCodeAndQuantityList.iterator(); i.hasNext();) {
            RateCodeAndQuantity rateCodeAndQuantity = (RateCodeAndQuantity) i.next();
            RateCode supportedRateCode = rateCodeAndQuantity.getRateCode();
            int quantity = rateCodeAndQuantity.getQuantity();
            if (supportedRateCode != null && supportedRateCode.equals(rateCodeFromList) && quantity == list.size()) {
               checked = true;
               break;
            }
          } 
          if (!checked) {
             manager.log.validationException("connectivity.rateCodeSupportedByNotDefined", new IllegalArgumentException());
          }

          List crossConnects = new ArrayList();
          Iterator diIterator = list.iterator();
          LogicalDevice fromLd = fromDi.getParentLogicalDevice();
          while (diIterator.hasNext()) {
            DeviceInterface toDi = (DeviceInterface) diIterator.next();
            if (fromDi.equals(toDi)) {
                manager.log.validationException("connectivity.createCrossConnect.sameDeviceInterfaceError", new IllegalArgumentException() ,fromDi.getId());
            }

            LogicalDevice toLd = toDi.getParentLogicalDevice();
            manager.validateCreateCrossConnect(fromDi, toDi, fromLd, toLd);

            if (manager.findInterConnection(fromDi, toDi) != null) {
              manager.log.validationException("connectivity.createCrossConnect.crossConnectAlreadyExists", new IllegalArgumentException() ,fromDi.getId(),toDi.getId());
            }

            String connIdent = null;
            connIdent = manager.buildConnectivityIdentifier(fromLd, toLd, fromDi, toDi);

            CrossConnect cc = null;
            cc = manager.processCreateCrossConnect(fromDi, toDi, connIdent, lifeCycleBound);
            if (cc != null) {
              crossConnects.add(cc);
            }
          }
          return crossConnects;
        }
    } finally {
        // Runs on every exit, including when a validation exception leaves the loop part-way.
        RequestPolicyHelper.checkPolicy();
    }
  }

  // Connectivities kept in history are disconnected; the rest are deleted.
  private static final void deleteConnectivityBody(ConnectivityManagerImpl manager, Collection connectivities, JoinPoint joinPoint) {
      
    if (manager.isDebugEnabled) {
        manager.log.debug("", new Object[]{"In TDMConnectivityManager.deleteConnectivity()"});
    }

    PersistenceHelper.makeBusinessInteractionManager();
    // The business interaction is captured before any work so the finally block can switch back to
    // it.
    BusinessInteraction currentBi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
    
    try {
      manager.validateDeleteConnectivity(connectivities);
      // Errors gathered by validateDeleteConnectivity end the call here, before anything is
      // disconnected or deleted. The finally block still restores the context.
      if(FeedbackProviderImpl.hasErrors()){
          return;
      }
      List toDisconnectConn = new ArrayList();
      for (Iterator it = connectivities.iterator(); it.hasNext();) {
          Connectivity connectivity = (Connectivity) it.next();
          if (connectivity instanceof ServiceConnectivity) {
            if (manager.isServiceConnectivityOnServiceConsumerHistory(connectivity)) {
                toDisconnectConn.add(connectivity);
            }
          }
          if (connectivity instanceof Connectivity) {
              if (ConnectivityUtils.isPipeHasEnabledHistory(connectivity)) {
                  toDisconnectConn.add(connectivity);
              }
          } 
      }
      // This mutates the caller's collection, so it must be modifiable. Afterwards it holds only
      // the connectivities that will be deleted.
      connectivities.removeAll(toDisconnectConn);
      if(!Utils.isEmpty(toDisconnectConn)){
          for(Iterator it = toDisconnectConn.iterator(); it.hasNext(); ){
              Connectivity connectivity = (Connectivity) it.next();
              // Connectivities with history are disconnected rather than deleted, so their record
              // remains.
              manager.processDisconnectPipe(connectivity);
          }
      }
      
      // The delete call is skipped when every connectivity was moved to the disconnect list.
      if(!Utils.isEmpty(connectivities)){
          manager.processDeleteConnectivity(connectivities);
      }
    } catch (ValidationException ve) {
         // Validation failures reach the caller unchanged.
         throw ve;
    } catch (Exception e) {
        // Any other failure is logged and not rethrown, so the caller gets a normal return.
        manager.log.error("connectivity.deleteErrorGeneric");
        manager.log.error("", e, new Object[0]);
    } finally {        
        ConnectivityUtils.switchContext(currentBi);
        RequestPolicyHelper.checkPolicy();
    }
  }
  
  /**
   * There is no identifier logic here: it reports a validation error and returns null. A value
   * comes only from an instead or after rule.
   */
  private static final String generateCustomConnectivityIdentifierBody(ConnectivityManagerImpl manager, Connectivity connectivity, JoinPoint joinPoint) {
        manager.log.validationError("connectivity.customIdentifierNotImplemented", true);
        return null;
  }
 
  // Runs the spec-based before/instead/after extension rules around the custom identifier generation.
  private static final Object generateCustomConnectivityIdentifierAdvice(
    final ConnectivityManagerImpl manager,
    final Connectivity connectivity,
    JoinPoint joinPoint,
    final SpecBasedArgumentExtension aspectInstance,
    final AroundClosure aroundClosure,
    final JoinPoint methodJoinPoint,
    final JoinPoint.StaticPart enclosingStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;
    try {
      LogUtil.logBefore(methodJoinPoint, aspectInstance);
      // A configuration failure falls back to the body alone, which yields null after its
      // validation error.
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,methodJoinPoint, enclosingStaticPart);
    } catch (Exception e) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);
      result = generateCustomConnectivityIdentifierBody(manager,connectivity, joinPoint);
      LogUtil.logAfter(methodJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
       result = generateCustomConnectivityIdentifierBody(manager, connectivity, joinPoint);
       LogUtil.logAfter(methodJoinPoint);
       return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      // For an execution join point the body is called directly; otherwise the call proceeds
      // through the mediator context.
      if ("method-execution".equals(methodJoinPoint.getKind())) {
        result = generateCustomConnectivityIdentifierBody(manager,connectivity, joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      // Keeps the after branch from calling the body again.
      needToProceed = false;
    }

    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
          result = generateCustomConnectivityIdentifierBody(manager, connectivity, joinPoint);
      }
      // The after rule receives the current result and may replace it.
      mediator.getContext().setReturnValue(result);
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }

    LogUtil.logAfter(methodJoinPoint);
    return result;
  }

  /**
   * This has no context of its own; it reports a validation exception and returns null. A usable
   * value must come from an instead or after rule.
   */
  private static final String getCustomConnectivityIdentifierContextBody(ConnectivityManagerImpl manager, Connectivity connectivity, JoinPoint joinPoint) {
         manager.log.validationException("connectivity.customContextNotImplemented", new IllegalStateException());
         return null;
  }

  // Runs the spec-based before/instead/after extension rules around the custom identifier context lookup.
  private static final Object getCustomConnectivityIdentifierContextAdvice(
      final ConnectivityManagerImpl manager,
      final Connectivity connectivity,
      JoinPoint joinPoint,
      final SpecBasedArgumentExtension aspectInstance,
      final AroundClosure aroundClosure,
      final JoinPoint methodJoinPoint,
      final JoinPoint.StaticPart enclosingStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;
    try {
      LogUtil.logBefore(methodJoinPoint, aspectInstance);
      // A configuration failure falls back to the body alone, without rules.
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,methodJoinPoint, enclosingStaticPart);
    } catch (Exception e) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);
      result = getCustomConnectivityIdentifierContextBody(manager, connectivity, joinPoint);
      LogUtil.logAfter(methodJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      result = getCustomConnectivityIdentifierContextBody(manager,connectivity, joinPoint);
      LogUtil.logAfter(methodJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(methodJoinPoint.getKind())) {
        result = getCustomConnectivityIdentifierContextBody(manager, connectivity, joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      // Keeps the after branch from calling the body again.
      needToProceed = false;
    }

    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        result = getCustomConnectivityIdentifierContextBody(manager,connectivity, joinPoint);
      }
      // The after rule receives the current result and may replace it.
      mediator.getContext().setReturnValue(result);
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }

    LogUtil.logAfter(methodJoinPoint);
    return result;
  }

}
