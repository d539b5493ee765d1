package oracle.communications.inventory.api.configuration.impl;
import java.util.Collection;

import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Abstract base for configuration managers. Each _aroundBody method holds an operation's own
 * steps, and the $advice method that follows wraps it with the BEFORE, INSTEAD and AFTER extension
 * rule sets that apply to the call.
 */
public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl 
implements BaseConfigurationManager, TaggableEntityHandler {

  /**
   *   See {@link BaseConfigurationManager#createConfigurationVersion(Configurable, InventoryConfigurationVersion, InventoryConfigurationSpec)}.
   */
  private static final InventoryConfigurationVersion createConfigurationVersion_aroundBody0(BaseConfigurationManagerImpl instance,
                                                                                            Configurable configurableEntity,
                                                                                            InventoryConfigurationVersion configuration,
                                                                                            InventoryConfigurationSpec configSpec,
                                                                                            JoinPoint point) {
    // Captured before any work so the finally block can restore the business interaction and
    // activity on every exit, including the early null return and exceptions.
    BusinessInteraction originalBusinessInteraction = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    oracle.communications.inventory.api.entity.Activity originalActivity = (oracle.communications.inventory.api.entity.Activity) UserEnvironmentFactory.getUserEnvironment()
                                                                                                                                     .getActivity();
    try {
      // Both arguments are replaced by their connected forms, so validation and processing see
      // only those.
      configSpec = (InventoryConfigurationSpec) instance.connect(configSpec);
      configurableEntity = (Configurable) instance.connect(configurableEntity);
      instance.validateCreateConfigurationVersion(configurableEntity, configuration, configSpec);
      // Validation reports problems through the feedback provider instead of throwing, so any
      // recorded error stops creation and null is returned.
      if (FeedbackProviderImpl.hasErrors()) {
        return null;
      }
      InventoryConfigurationVersion invConfigVersion = instance.processCreateConfigurationVersion(configurableEntity,
                                                                                                  configuration,
                                                                                                  configSpec);
      // Links the new version to the business interaction captured on entry.
      instance.associateConfigVersionToBi(originalBusinessInteraction, invConfigVersion);
      return invConfigVersion;
    } finally {
      // This block runs on every exit. A failed validation or an exception still causes a flush, a
      // switch back to the entry business interaction and a policy check.
      instance.flushTransaction();
      PersistenceHelper.makeBusinessInteractionManager().switchContext(originalBusinessInteraction, null);
      RequestPolicyHelper.checkPolicy();
      // An activity is put back only when one was set on entry. Otherwise the activity left by the
      // body stays in place.
      if (originalActivity != null) {
        UserEnvironmentFactory.getUserEnvironment().setActivity(originalActivity);
      }
    }
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object createConfigurationVersion_aroundBody1$advice(BaseConfigurationManagerImpl instance,
                                                                            Configurable configurableEntity,
                                                                            InventoryConfigurationVersion configuration,
                                                                            InventoryConfigurationSpec configSpec,
                                                                            JoinPoint thisJoinPoint,
                                                                            SpecBasedArgumentExtension aspectInstance,
                                                                            AroundClosure aroundClosure,
                                                                            JoinPoint adviceJoinPoint,
                                                                            JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspectInstance);
      // If building the mediator throws, the exception is only logged as a warning, and the body
      // runs once with no rules applied.
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
                                            adviceJoinPoint, thisEnclosingJoinPointStaticPart);
    } catch (Exception ex) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
      AroundClosure closure = aroundClosure;
      result = createConfigurationVersion_aroundBody0(instance, configurableEntity,
                                                      configuration, configSpec, thisJoinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    // When the mediator is not valid, the body runs once and its result is returned unchanged.
    if (!mediator.isValid()) {
      AroundClosure closure = aroundClosure;
      result = createConfigurationVersion_aroundBody0(instance, configurableEntity,
                                                      configuration, configSpec, thisJoinPoint);
      LogUtil.logAfter(adviceJoinPoint); 
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      // For a method-execution join point the body is called directly with the current arguments.
      // For any other kind the call resumes through the rule context, which hands back the result.
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        AroundClosure closure = aroundClosure;
        result = createConfigurationVersion_aroundBody0(instance, configurableEntity,
                                                        configuration, configSpec, thisJoinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      // Records that the body has already run, so the AFTER block does not run it a second time.
      needToProceed = false;
    }
    // An INSTEAD rule's return value replaces any result the body produced in the BEFORE step.
    // With no BEFORE rule set, the body has not run at this point.
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        AroundClosure closure = aroundClosure;
        result = createConfigurationVersion_aroundBody0(instance, configurableEntity,
                                                        configuration, configSpec, thisJoinPoint);
      }
      // The result goes into the context first so the AFTER rule can read it and replace it.
      // Whatever the context holds afterwards is what the caller gets.
      mediator.getContext().setReturnValue(result);       
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  /**
   * Variant without a configuration spec. A null configurable entity is not connected and is
   * passed to validation as it is.
   */
  private static final InventoryConfigurationVersion createConfigurationVersion_aroundBody2(BaseConfigurationManagerImpl instance,
                                                                                            Configurable configurableEntity,
                                                                                            InventoryConfigurationVersion configuration,
                                                                                            JoinPoint point) {
    InventoryConfigurationVersion invConfigVersion = null;
    // The primary and secondary business interactions are both saved, so the finally block can
    // restore each one, even to null.
    BusinessInteraction secondaryBusinessInteraction = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
    BusinessInteraction originalBusinessInteraction = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    try {
      if (configurableEntity != null) {
        if ((configurableEntity instanceof Service) && (ServiceStatus.PENDING_DISCONNECT.equals(((Service) configurableEntity).getAdminState()))) {
          configurableEntity = (Configurable) instance.connect(configurableEntity);
        } else {
          configurableEntity = (Configurable) instance.connect(configurableEntity);
        }
      }
      instance.validateCreateConfigurationVersion(configurableEntity, configuration);
      // Returning here skips the flush, but the finally block still restores both business
      // interactions and checks policy.
      if (FeedbackProviderImpl.hasErrors()) {
        return null;
      }
      invConfigVersion = instance.processCreateConfigurationVersion(configurableEntity, configuration);
      // Flushes only when a version came back or no errors were recorded. The association below
      // runs either way, so it can receive a null version.
      if (invConfigVersion != null || !FeedbackProviderImpl.hasErrors()) {
        instance.flushTransaction();
      }
      instance.associateConfigVersionToBi(originalBusinessInteraction, invConfigVersion);
      return invConfigVersion;
    } finally {
      // Both interactions are reset unconditionally, so a null on entry is restored as null.
      UserEnvironmentFactory.setBusinessInteraction(originalBusinessInteraction);
      UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBusinessInteraction);
      // The context switches back to the entry business interaction, or to the secondary one when
      // none was current on entry.
      if (originalBusinessInteraction != null) {
        PersistenceHelper.makeBusinessInteractionManager().switchContext(originalBusinessInteraction,
                                                                         null);
      } else {
        PersistenceHelper.makeBusinessInteractionManager().switchContext(secondaryBusinessInteraction,
                                                                         null);
      }
      // The policy check runs on every exit from this method, including the early null return.
      RequestPolicyHelper.checkPolicy();
    }
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object createConfigurationVersion_aroundBody3$advice(BaseConfigurationManagerImpl instance,
                                                                            Configurable configurableEntity,
                                                                            InventoryConfigurationVersion configuration,
                                                                            JoinPoint thisJoinPoint,
                                                                            SpecBasedArgumentExtension aspectInstance,
                                                                            AroundClosure aroundClosure,
                                                                            JoinPoint adviceJoinPoint,
                                                                            JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspectInstance);
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
                                            adviceJoinPoint, thisEnclosingJoinPointStaticPart);
    } catch (Exception ex) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
      AroundClosure closure = aroundClosure;
      result = createConfigurationVersion_aroundBody2(instance, configurableEntity, configuration, thisJoinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      AroundClosure closure = aroundClosure;
      result = createConfigurationVersion_aroundBody2(instance, configurableEntity, configuration, thisJoinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    // A BEFORE rule set makes this the only place the body runs. The INSTEAD and AFTER steps then
    // work on its result.
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        AroundClosure closure = aroundClosure;
        result = createConfigurationVersion_aroundBody2(instance, configurableEntity, configuration, thisJoinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        AroundClosure closure = aroundClosure;
        // Reached only when no BEFORE rule set ran the body.
        result = createConfigurationVersion_aroundBody2(instance, configurableEntity, configuration, thisJoinPoint);
      }
      mediator.getContext().setReturnValue(result);       
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  /**
   * The body only runs the request policy check and returns nothing.
   */
  private static final void autoAssignResource_aroundBody4(BaseConfigurationManagerImpl instance,
                                                           InventoryConfigurationVersion entityConfigurationVersion,
                                                           Collection entityConfigurationItems,
                                                           JoinPoint point) {
    RequestPolicyHelper.checkPolicy();
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object autoAssignResource_aroundBody5$advice(BaseConfigurationManagerImpl instance,
                                                                    InventoryConfigurationVersion entityConfigurationVersion,
                                                                    Collection entityConfigurationItems,
                                                                    JoinPoint thisJoinPoint,
                                                                    SpecBasedArgumentExtension aspectInstance,
                                                                    AroundClosure aroundClosure,
                                                                    JoinPoint adviceJoinPoint,
                                                                    JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspectInstance);
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
                                            adviceJoinPoint, thisEnclosingJoinPointStaticPart);
    } catch (Exception ex) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
      AroundClosure closure = aroundClosure;
      autoAssignResource_aroundBody4(instance, entityConfigurationVersion, entityConfigurationItems, thisJoinPoint);
      // The body is void, so the advice reports null on every direct call.
      result = null;
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      AroundClosure closure = aroundClosure;
      autoAssignResource_aroundBody4(instance, entityConfigurationVersion, entityConfigurationItems, thisJoinPoint);
      result = null;
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        AroundClosure closure = aroundClosure;
        autoAssignResource_aroundBody4(instance, entityConfigurationVersion, entityConfigurationItems, thisJoinPoint);
        result = null;
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        AroundClosure closure = aroundClosure;
        autoAssignResource_aroundBody4(instance, entityConfigurationVersion, entityConfigurationItems, thisJoinPoint);
        // An AFTER rule always starts from a null return value and may set one of its own.
        result = null;
      }
      mediator.getContext().setReturnValue(result);       
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  /**
   * With no extension rules the result is always false. The policy check sits in finally, so it
   * runs before that value is handed back.
   */
  private static final Boolean autoAllocate_aroundBody6(BaseConfigurationManagerImpl instance,
                                                        InventoryConfigurationVersion configVer,
                                                        InventoryConfigurationItem configItem,
                                                        JoinPoint point) {
    try {
      return false;
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object autoAllocate_aroundBody7$advice(BaseConfigurationManagerImpl instance,
                                                              InventoryConfigurationVersion configVer,
                                                              InventoryConfigurationItem configItem,
                                                              JoinPoint thisJoinPoint,
                                                              SpecBasedArgumentExtension aspectInstance,
                                                              AroundClosure aroundClosure,
                                                              JoinPoint adviceJoinPoint,
                                                              JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspectInstance);
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
                                            adviceJoinPoint, thisEnclosingJoinPointStaticPart);
    } catch (Exception ex) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
      AroundClosure closure = aroundClosure;
      result = autoAllocate_aroundBody6(instance, configVer, configItem, thisJoinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      AroundClosure closure = aroundClosure;
      result = autoAllocate_aroundBody6(instance, configVer, configItem, thisJoinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        AroundClosure closure = aroundClosure;
        // The result is the boxed Boolean from the body, which an INSTEAD or AFTER rule may still
        // replace.
        result = autoAllocate_aroundBody6(instance, configVer, configItem, thisJoinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        AroundClosure closure = aroundClosure;
        result = autoAllocate_aroundBody6(instance, configVer, configItem, thisJoinPoint);
      }
      mediator.getContext().setReturnValue(result);     
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  /**
   *   See {@link BaseConfigurationManager#assignResource(InventoryConfigurationItem , ConsumableResource , String , String )}.
   */
  private static final Assignment assignResource_aroundBody8(BaseConfigurationManagerImpl instance,
                                                             InventoryConfigurationItem item,
                                                             ConsumableResource resource,
                                                             String reservedFor,
                                                             String reservedForType,
                                                             JoinPoint point) {
    // This method has no finally block. Unlike the create operations, it does not flush, switch
    // context or check policy.
    Assignment assignments = null;
        
    // Item and resource are connected before validation, so the checks and the processing both
    // work on the connected instances.
    item = (InventoryConfigurationItem) instance.connect(item);
    resource = (ConsumableResource) instance.connect(resource);
    instance.validateAssignResource(item, resource);
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }
            
    assignments = instance.processAssignResource(item, resource, reservedFor, reservedForType);
    // An error recorded during processing discards any assignment that was produced, and null is
    // returned instead.
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }
    return assignments;
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object assignResource_aroundBody9$advice(BaseConfigurationManagerImpl instance,
                                                                InventoryConfigurationItem item,
                                                                ConsumableResource resource,
                                                                String reservedFor,
                                                                String reservedForType,
                                                                JoinPoint thisJoinPoint,
                                                                GlobalRuleExtension aspectInstance,
                                                                AroundClosure aroundClosure,
                                                                JoinPoint adviceJoinPoint,
                                                                JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspectInstance);
      // This operation is mediated by the global rule extension rather than the spec-based one.
      // The order of rule sets and the fallbacks are otherwise the same as for the create
      // operations.
      mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectInstance,
                                            adviceJoinPoint, thisEnclosingJoinPointStaticPart);
    } catch (Exception ex) {
      // As with the other operations, a failure to build the mediator is only logged, and the
      // assignment runs without rules.
      GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
      AroundClosure closure = aroundClosure;
      result = assignResource_aroundBody8(instance, item, resource, reservedFor, reservedForType, thisJoinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      AroundClosure closure = aroundClosure;
      result = assignResource_aroundBody8(instance, item, resource, reservedFor, reservedForType, thisJoinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        AroundClosure closure = aroundClosure;
        result = assignResource_aroundBody8(instance, item, resource, reservedFor, reservedForType, thisJoinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      // Without a BEFORE rule set, the assignment runs here so the AFTER rule has a result to
      // inspect.
      if (needToProceed) {
        AroundClosure closure = aroundClosure;
        result = assignResource_aroundBody8(instance, item, resource, reservedFor, reservedForType, thisJoinPoint);
      }
      mediator.getContext().setReturnValue(result);       
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }
}
