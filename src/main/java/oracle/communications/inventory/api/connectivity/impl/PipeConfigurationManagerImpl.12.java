package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.List;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {
    /**
     * log variable.
     */
    private static final Log log;

    /**
     * Body of createConfigurationVersion for a pipe:
     * <ul>
     * <li>creates the new version through the superclass</li>
     * <li>switches bi/uni on the new version</li>
     * <li>deletes copied unassigned items and maps the termination points of the last completed version</li>
     * </ul>
     *
     * @param manager            the manager instance.
     * @param configurableEntity Pipe.
     * @param configuration      PipeConfigurationVersion
     * @param joinPoint          the join point.
     * @return PipeConfigurationVersion
     * @throws ValidationException see {@link ValidationException}.
     */
    private static final InventoryConfigurationVersion createConfigurationVersion_aroundBody12(PipeConfigurationManagerImpl manager,
                                                                         Configurable configurableEntity,
                                                                         InventoryConfigurationVersion configuration, JoinPoint joinPoint) throws ValidationException {
        // Re-attach the entity before reading its admin state or passing it on. The cast to Pipe
        // assumes every configurable reaching this body is a pipe.
        configurableEntity = (Configurable) manager.connect(configurableEntity);
		/*
		 * Log an error when the entity is at end of life.
		 */
		if (configurableEntity != null) {
			
			InventoryState inventoryState = ((Pipe) configurableEntity).getAdminState();
			// An end-of-life pipe is only logged. Version creation still goes ahead below.
			if (inventoryState != null && inventoryState.equals(InventoryState.END_OF_LIFE)) {
				// The message argument is the entity class name with any "DAO" text removed.
				log.error("configuration.createError.EndOfLifeEntity",
						new Object[] { configurableEntity.getEntityClass().replace("DAO", "") });
			}
		}


        // Static bodies cannot use super, so the superclass version is created through the private
        // accessor.
        PipeConfigurationVersion pcv = (PipeConfigurationVersion) manager.super$createConfigurationVersion(configurableEntity, configuration);
       //set bi/uni
        manager.switchBI(pcv);
        //last completed version of the entity
        InventoryConfigurationVersion previousConfiguration = manager.getLastCompletedVersion(configurableEntity);
        // pcvNew starts as the freshly created version and is replaced by each helper's return
        // value below.
        PipeConfigurationVersion pcvNew = pcv;
        PipeConfigurationVersion pcvPrevious = (PipeConfigurationVersion) previousConfiguration;
        //remove unassigned items copied into the new version
        pcvNew = manager.deleteCopiedUnassignedConfigItems(pcvNew);

        // The last completed version is re-attached before its termination point relations are
        // walked.
        pcvPrevious = (PipeConfigurationVersion) manager.connect(pcvPrevious);
        List otps = pcvPrevious.getOriginatingTPs();
        List ttps = pcvPrevious.getTerminatingTPs();
        // Fresh lists hold the child termination points, so the previous version's relation lists
        // are only read.
        List originatingTPs = new ArrayList<>();
        List terminatingTPs = new ArrayList<>();
        // A null or empty relation list leaves the matching list empty. The mapping call below
        // still runs with it.
        if (!Utils.isEmpty(otps)) {
            for (PipeTPPipeTPRel tpRel : (List<PipeTPPipeTPRel>) otps) {
                originatingTPs.add(tpRel.getChildPipeTerminationPoint());
            }
        }
        if (!Utils.isEmpty(ttps)) {
            for (PipeTPPipeTPRel tpRel : (List<PipeTPPipeTPRel>) ttps) {
                terminatingTPs.add(tpRel.getChildPipeTerminationPoint());
            }
        }
        // Mapping runs after the copied unassigned items are deleted, so it works on the pruned
        // item set. The new version gets the termination points of the last completed version.
        pcvNew = manager.mapPipeTerminationPoints(pcvNew, (Pipe) configurableEntity, originatingTPs, terminatingTPs, null, true);
        return pcvNew;
    }
	
	
	

    /**
     * Extension wrapper for unassignEnablementConfigItems. If the mediator cannot be set up or is
     * not valid, the body runs directly. Otherwise BEFORE, INSTEAD and AFTER rules run in that
     * order around it.
     */
    private static final Object unassignEnablementConfigItems_aroundBody11$advice(PipeConfigurationManagerImpl manager,
            PipeConfigurationVersion pcv, PipeConfigurationItem transportItem,
            List pipeItems, JoinPoint thisJoinPoint,
            SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure,
            JoinPoint joinPoint, JoinPoint.StaticPart joinPointStaticPart) {

      Object result = null;
      boolean needToProceed = true;
      ExtensionRuleMediator mediator = null;
      try  {
        // log init joinpoint
        LogUtil.logBefore(joinPoint, aspectInstance);
        // A failure while building the mediator is logged as a warning and does not stop the call.
        mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance, joinPoint, joinPointStaticPart);
      } catch (Exception ex) {
        SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
        result = unassignEnablementConfigItems_aroundBody10(manager, pcv, transportItem, pipeItems, thisJoinPoint);
        LogUtil.logAfter(joinPoint);
        return result;
      }
      // The mediator is non-null here, because the catch block above always returns.
      if(!mediator.isValid())  {
        result = unassignEnablementConfigItems_aroundBody10(manager, pcv, transportItem, pipeItems, thisJoinPoint);
        LogUtil.logAfter(joinPoint);
        return result;
      }
      if (mediator.hasBeforeExtensionPointRuleSet()) {
        mediator.runRule(ExtensionPointRuleSetType.BEFORE);
        // For a method-execution join point the body is called directly. Any other kind proceeds
        // through the rule context.
        if ("method-execution".equals(joinPoint.getKind())){
          result = unassignEnablementConfigItems_aroundBody10(manager, pcv, transportItem, pipeItems, thisJoinPoint);
        } else {
          result = mediator.getContext().doProceed();
        }
        // Once a BEFORE rule has run the body, the AFTER block must not run it a second time.
        needToProceed = false;
      }
      if (mediator.hasInsteadExtensionPointRuleSet())  {
        mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
        // An INSTEAD rule's return value replaces any result produced so far, including one from
        // the BEFORE path.
        result = mediator.getContext().getReturnValue();
      }
      if (mediator.hasAfterExtensionPointRuleSet()) {
        // The body runs here only when no BEFORE rule ran. With only INSTEAD rules and no AFTER
        // rules, the body never runs at all.
        if (needToProceed) {
          result = unassignEnablementConfigItems_aroundBody10(manager, pcv, transportItem, pipeItems, thisJoinPoint);
        }
        // The current result is handed to the AFTER rule, which may replace it.
        mediator.getContext().setReturnValue(result);
        mediator.runRule(ExtensionPointRuleSetType.AFTER);
        result = mediator.getContext().getReturnValue();
      }
      LogUtil.logAfter(joinPoint);
      return result;
    }
    


    /**
     * Same BEFORE, INSTEAD and AFTER sequence as the unassign wrapper, applied to
     * createConfigurationVersion.
     */
    private static final Object createConfigurationVersion_aroundBody13$advice(PipeConfigurationManagerImpl manager, Configurable configurableEntity, InventoryConfigurationVersion configuration,
                               JoinPoint thisJoinPoint, SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint, JoinPoint.StaticPart joinPointStaticPart) throws ValidationException {

      Object result = null;
      boolean needToProceed = true;
      ExtensionRuleMediator mediator = null;
      try  {
        // log init joinpoint
        LogUtil.logBefore(joinPoint, aspectInstance);
        mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance, joinPoint, joinPointStaticPart);
      } catch (Exception ex) {
        SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
        result = createConfigurationVersion_aroundBody12(manager, configurableEntity, configuration, thisJoinPoint);
        LogUtil.logAfter(joinPoint);
        return result;
      }
      if(!mediator.isValid())  {
        result = createConfigurationVersion_aroundBody12(manager, configurableEntity, configuration, thisJoinPoint);
        LogUtil.logAfter(joinPoint);
        return result;
      }
      if (mediator.hasBeforeExtensionPointRuleSet()) {
        mediator.runRule(ExtensionPointRuleSetType.BEFORE);
        if ("method-execution".equals(joinPoint.getKind())){
          result = createConfigurationVersion_aroundBody12(manager, configurableEntity, configuration, thisJoinPoint);
        } else {
          result = mediator.getContext().doProceed();
        }
        needToProceed = false;
      }
      if (mediator.hasInsteadExtensionPointRuleSet())  {
        mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
        result = mediator.getContext().getReturnValue();
      }
      if (mediator.hasAfterExtensionPointRuleSet()) {
        // Without this flag the body would create a second version when both BEFORE and AFTER
        // rules exist.
        if (needToProceed) {
          result = createConfigurationVersion_aroundBody12(manager, configurableEntity, configuration, thisJoinPoint);
        }
        mediator.getContext().setReturnValue(result);
        mediator.runRule(ExtensionPointRuleSetType.AFTER);
        result = mediator.getContext().getReturnValue();
      }
      LogUtil.logAfter(joinPoint);
      return result;
    }
    
    
    /**
     * Body of cancelConfigurationVersion for a pipe:
     * <ul>
     * <li>for a Connectivity, cancels the version and then the design version</li>
     * <li>otherwise cancels enablement when the version is not issued, cancels the version and
     * transitions the affected gaps and interconnections</li>
     * </ul>
     *
     * @param manager   the manager instance.
     * @param version   PipeConfigurationVersion
     * @param joinPoint the join point.
     * @return boolean
     * @throws ValidationException see {@link ValidationException}.
     */
    
    private static final boolean cancelConfigurationVersion_aroundBody14(PipeConfigurationManagerImpl manager,
            InventoryConfigurationVersion version, JoinPoint joinPoint) throws ValidationException {
      // Any exception other than ValidationException is logged and swallowed. The method then
      // returns whatever success held at that point: false if the superclass cancel had not
      // finished, or its result if a later step failed.
      boolean success = false;
      try {
          PipeConfigurationVersion pcv = (PipeConfigurationVersion)version;
          // For a Connectivity, the design version is cancelled only after the configuration
          // version cancel succeeds. The returned value is the design cancel's result.
          if (version.getConfigurable() instanceof Connectivity) {
            success = manager.super$cancelConfigurationVersion(version);
              if (success) {
                  ConnectivityManager connMgr = PersistenceHelper.makeConnectivityManager();
                  success = connMgr.cancelDesignVersion((Connectivity) version.getConfigurable());
              }
          } else {
              // Enablement is cancelled only for versions that are not ISSUED.
              if (!ConfigurationStatus.ISSUED.equals(pcv.getConfigState())) {
                  manager.cancelEnablement(pcv);
              }

              // The pending-assign gaps and interconnections are gathered before the superclass
              // cancel, so the list reflects the version as it stood before cancelling.
              List gapsAndInterconnectsToBeTransitioned = DesignVersionHelper.getGapsAndInterConnectionsToBeTransitioned(pcv, AssignmentState.PENDING_ASSIGN);

              // The transition that follows runs whether this cancel returns true or false.
              success = manager.super$cancelConfigurationVersion(pcv);

              //transition Gaps and Interconnections after the cancel
              DesignVersionHelper.transitionGapsAndInterconnectsAfterCancel(gapsAndInterconnectsToBeTransitioned);
          }
      } catch (ValidationException ve) {
        // Validation failures reach the caller unchanged, while other exceptions are only logged.
        throw ve;
      } catch (Exception e) {
          log.error("", e, new Object[0]);
      }
      return success;
  }

  /**
     * Runs cancelConfigurationVersion through the Dynamic Extension Point rules when they exist,
     * otherwise runs the body directly.
     *
     * @param manager       the manager instance.
     * @param configVersion PipeConfigurationVersion
     * @return Boolean result
     * @throws ValidationException see {@link ValidationException}.
     */
    private static final Object cancelConfigurationVersion_aroundBody15$advice(PipeConfigurationManagerImpl manager, InventoryConfigurationVersion configVersion, JoinPoint thisJoinPoint,
                               SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint, JoinPoint.StaticPart joinPointStaticPart) throws ValidationException {

      // Same rule sequence as the other wrappers. The boolean body result is boxed so that rules
      // can read and replace it through the context.
      Object result = null;
      boolean needToProceed = true;
      ExtensionRuleMediator mediator = null;
      try  {
        // log init joinpoint
        LogUtil.logBefore(joinPoint, aspectInstance);
        mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance, joinPoint, joinPointStaticPart);
      } catch (Exception ex) {
        SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
        // Conversions.booleanObject boxes the primitive result, so all paths return an Object.
        result = Conversions.booleanObject(cancelConfigurationVersion_aroundBody14(manager, configVersion, thisJoinPoint));
        LogUtil.logAfter(joinPoint);
        return result;
      }
      if(!mediator.isValid())  {
        result = Conversions.booleanObject(cancelConfigurationVersion_aroundBody14(manager, configVersion, thisJoinPoint));
        LogUtil.logAfter(joinPoint);
        return result;
      }
      if (mediator.hasBeforeExtensionPointRuleSet()) {
        mediator.runRule(ExtensionPointRuleSetType.BEFORE);
        if ("method-execution".equals(joinPoint.getKind())){
          result = Conversions.booleanObject(cancelConfigurationVersion_aroundBody14(manager, configVersion, thisJoinPoint));
        } else {
          result = mediator.getContext().doProceed();
        }
        needToProceed = false;
      }
      if (mediator.hasInsteadExtensionPointRuleSet())  {
        mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
        result = mediator.getContext().getReturnValue();
      }
      if (mediator.hasAfterExtensionPointRuleSet()) {
        // Prevents a second cancel when both BEFORE and AFTER rules exist.
        if (needToProceed) {
          result = Conversions.booleanObject(cancelConfigurationVersion_aroundBody14(manager, configVersion, thisJoinPoint));
        }
        mediator.getContext().setReturnValue(result);
        mediator.runRule(ExtensionPointRuleSetType.AFTER);
        result = mediator.getContext().getReturnValue();
      }
      LogUtil.logAfter(joinPoint);
      return result;
    }

    // AspectJ join point static parts
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;

     /**
      * Builds the static join point descriptors the wrappers receive. It must run before any
      * advised method is entered, or the ajc$tjp fields are still null.
      */
     private static void ajc$preClinit() {
        Factory factory = new Factory("PipeConfigurationManagerImpl.java", PipeConfigurationManagerImpl.class);
        // In each signature string the leading 1 is the java.lang.reflect.Modifier value for
        // public. The segments list, in order, the method name, declaring type, parameter types,
        // parameter names, declared exceptions and return type.
        ajc$tjp_0 =  factory.makeSJP("method-execution", factory.makeMethodSig("1-addTrailPipeSegments-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.Pipe:oracle.communications.inventory.api.topology.PathResultSet:oracle.communications.inventory.api.entity.PipeConfigurationItem:-pcv:trail:pathResultSet:transportItem:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationVersion-"), 289);
        ajc$tjp_1 =  factory.makeSJP("method-execution", factory.makeMethodSig("1-updatePipeConfiguration-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.Pipe:java.util.List:java.util.List:oracle.communications.inventory.api.entity.PipeTerminationPoint:oracle.communications.inventory.api.entity.PipeTerminationPoint:oracle.communications.inventory.api.entity.PipeConfigurationItem:-pcv:trail:pipes:channelList:originatingTP:terminatingTP:transportItem:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationVersion-"), 614);
        ajc$tjp_2 =  factory.makeSJP("method-execution", factory.makeMethodSig("1-addTransportItems-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.Pipe:java.util.List:java.lang.String:java.lang.String:oracle.communications.inventory.api.entity.PipeConfigurationItem:-pcv:trail:pipeList:reservedFor:reservedForType:transportItem:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationVersion-"), 1336);
        ajc$tjp_3 =  factory.makeSJP("method-execution", factory.makeMethodSig("1-deleteEnablementConfigItems-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:java.util.List:oracle.communications.inventory.api.entity.PipeConfigurationItem:-pcv:items:transportItem:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 1435);
        ajc$tjp_4 =  factory.makeSJP("method-execution", factory.makeMethodSig("1-reassignEnablementConfigItems-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.PipeConfigurationItem:java.util.List:-pcv:transportGroup:items:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationItem-"), 1945);
        ajc$tjp_5 =  factory.makeSJP("method-execution", factory.makeMethodSig("1-unassignEnablementConfigItems-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:oracle.communications.inventory.api.entity.PipeConfigurationItem:java.util.List:-pcv:transportGroup:items:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PipeConfigurationItem-"), 2032);
        ajc$tjp_6 =  factory.makeSJP("method-execution", factory.makeMethodSig("1-createConfigurationVersion-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.Configurable:oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-configurableEntity:configuration:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion-"), 4229);
        ajc$tjp_7 =  factory.makeSJP("method-execution", factory.makeMethodSig("1-cancelConfigurationVersion-oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-version:-oracle.communications.inventory.api.exception.ValidationException:-boolean-"), 4370);
    }

    /**
     * Private accessor that lets the static bodies reach the superclass createConfigurationVersion
     * without going back through this class's advised override.
     */
    private InventoryConfigurationVersion super$createConfigurationVersion(Configurable configurableEntity,
            InventoryConfigurationVersion configuration) throws ValidationException {
        return super.createConfigurationVersion(configurableEntity, configuration);
    }

    /**
     * Private accessor for the superclass cancelConfigurationVersion, used by the static cancel
     * body for the same reason.
     */
    private boolean super$cancelConfigurationVersion(InventoryConfigurationVersion version) throws ValidationException {
        return super.cancelConfigurationVersion(version);
    }
 }
