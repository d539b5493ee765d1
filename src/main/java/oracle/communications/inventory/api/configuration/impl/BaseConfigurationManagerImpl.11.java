package oracle.communications.inventory.api.configuration.impl;
import java.util.Collection;
import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ReadOnlyEntityException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Base manager for configuration versions. Each lifecycle call runs inside its extension-rule
 * advice, where BEFORE, INSTEAD and AFTER rule sets can wrap or replace the body.
 */
public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl implements BaseConfigurationManager, TaggableEntityHandler {

    private static Log log;
    /**
     * The type registry is used only to resolve version entity classes and attribute names for
     * child configuration lookups.
     */
    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

    // Runs the before/instead/after extension rule sets around issueConfigurationVersion.
    private static final Object issueConfigurationVersion_aroundBody21$advice(BaseConfigurationManagerImpl ajc$this,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint thisJoinPoint,
            SpecBasedArgumentExtension ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1,
            JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(thisJoinPoint1, ajc$aspectInstance);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(ajc$aspectInstance,
                    thisJoinPoint1, thisEnclosingJoinPointStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.booleanObject(issueConfigurationVersion_aroundBody20(ajc$this,
                    inventoryConfigurationVersion, thisJoinPoint));
            LogUtil.logAfter(thisJoinPoint1);
            return result;
        }
        // An invalid mediator also falls back to the plain body, skipping every rule set.
        if (!mediator.isValid()) {
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.booleanObject(issueConfigurationVersion_aroundBody20(ajc$this,
                    inventoryConfigurationVersion, thisJoinPoint));
            LogUtil.logAfter(thisJoinPoint1);
            return result;
        }
        // A BEFORE rule set makes the real body run right after it. needToProceed is cleared so
        // that the AFTER branch does not run the body a second time.
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            // For method execution the body is called directly. Any other join point kind proceeds
            // through the mediator's context.
            if ("method-execution".equals(thisJoinPoint1.getKind())) {
                AroundClosure closure = ajc$aroundClosure;
                result = Conversions.booleanObject(issueConfigurationVersion_aroundBody20(ajc$this,
                        inventoryConfigurationVersion, thisJoinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // The INSTEAD rule's return value replaces any result obtained so far, including one
            // produced after a BEFORE rule. With only an INSTEAD rule set, the body is not run
            // here.
            result = mediator.getContext().getReturnValue();
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                AroundClosure closure = ajc$aroundClosure;
                result = Conversions.booleanObject(issueConfigurationVersion_aroundBody20(ajc$this,
                        inventoryConfigurationVersion, thisJoinPoint));
            }
            // The result is handed to the context so the AFTER rule can read it and replace it.
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(thisJoinPoint1);
        return result;
    }

    /**
     * Completes a configuration version. It checks BI context and Pipe state first and then
     * delegates to the inherited completion.
     */
    private static final boolean completeConfigurationVersion_aroundBody22(BaseConfigurationManagerImpl ajc$this,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint point) throws ValidationException {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        boolean isBusinessInteractionCompleting = env.isBusinessInteractionCompleting();
        BusinessInteraction associatedBI = null;
        // Outside BI completion the BI context is validated. During BI completion the associated
        // BI is taken as is.
        if (!isBusinessInteractionCompleting) {
            Configurable configurableEntity = inventoryConfigurationVersion.getConfigurable();
            associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(inventoryConfigurationVersion);
            if (configurableEntity instanceof LifeCycleManaged
                    && ((LifeCycleManaged) configurableEntity).getAdminState() == InventoryState.PENDING_INSTALL) {
                // associatedBI here comes from ConfigurationUtils and only supplies the id for
                // this message. It is overwritten by validateBIContext just below.
                log.exception("businessInteraction.configupdateOnReadOnly", new ReadOnlyEntityException(),
                        new Object[]{inventoryConfigurationVersion.getId(), associatedBI != null ? associatedBI.getId() : null});
            }
            associatedBI = ajc$this.validateBIContext(inventoryConfigurationVersion);
        } else {
            associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(inventoryConfigurationVersion);
        }
        boolean biControllingLifecycle = BusinessInteractionUtils.isBIControllingLifeCycleOfEntity(inventoryConfigurationVersion.getConfigurable());
        // A Pipe in PENDING_DISCONNECT or DISCONNECTED cannot be completed on its own. This holds
        // unless a BI controls its lifecycle or a BI completion is in progress. With no associated
        // BI, the message argument is an empty string.
        if (!biControllingLifecycle && !isBusinessInteractionCompleting
                && inventoryConfigurationVersion.getConfigurable() instanceof Pipe
                && (((Pipe) inventoryConfigurationVersion.getConfigurable()).getAdminState()
                .equals(InventoryState.PENDING_DISCONNECT) || ((Pipe) inventoryConfigurationVersion.getConfigurable())
                .getAdminState().equals(InventoryState.DISCONNECTED))) {
            log.error("configuration.cannotBeCompleted",
                    new Object[]{associatedBI != null ? associatedBI.getDisplayInfo() : ""});
        }
        return ajc$this.super$completeConfigurationVersion(inventoryConfigurationVersion);
    }

    // Runs the before/instead/after extension rule sets around completeConfigurationVersion.
    private static final Object completeConfigurationVersion_aroundBody23$advice(BaseConfigurationManagerImpl ajc$this,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint thisJoinPoint,
            SpecBasedArgumentExtension ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1,
            JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) throws ValidationException {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(thisJoinPoint1, ajc$aspectInstance);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(ajc$aspectInstance,
                    thisJoinPoint1, thisEnclosingJoinPointStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.booleanObject(completeConfigurationVersion_aroundBody22(ajc$this,
                    inventoryConfigurationVersion, thisJoinPoint));
            LogUtil.logAfter(thisJoinPoint1);
            return result;
        }
        if (!mediator.isValid()) {
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.booleanObject(completeConfigurationVersion_aroundBody22(ajc$this,
                    inventoryConfigurationVersion, thisJoinPoint));
            LogUtil.logAfter(thisJoinPoint1);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(thisJoinPoint1.getKind())) {
                AroundClosure closure = ajc$aroundClosure;
                result = Conversions.booleanObject(completeConfigurationVersion_aroundBody22(ajc$this,
                        inventoryConfigurationVersion, thisJoinPoint));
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
                AroundClosure closure = ajc$aroundClosure;
                result = Conversions.booleanObject(completeConfigurationVersion_aroundBody22(ajc$this,
                        inventoryConfigurationVersion, thisJoinPoint));
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(thisJoinPoint1);
        return result;
    }

    /**
     * Cancels a configuration version after checking BI context. The BI context is validated only
     * when no BI cancellation is in progress.
     */
    private static final boolean cancelConfigurationVersion_aroundBody24(BaseConfigurationManagerImpl ajc$this,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint point) throws ValidationException {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        boolean isBusinessInteractionCancelling = env.isBusinessInteractionCancelling();
        BusinessInteraction associatedBI = null;
        if (!isBusinessInteractionCancelling) {
            associatedBI = ajc$this.validateBIContext(inventoryConfigurationVersion);
        } else {
            associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(inventoryConfigurationVersion);
        }
        // An error is logged unless the BI cascades to configuration versions, or the configurable
        // is a Pipe in PENDING_DISCONNECT or DISCONNECTED. This check runs whether or not a BI
        // cancellation is in progress.
        if (!BusinessInteractionUtils.cascadeToConfigurationVersions(associatedBI)
                && (!(inventoryConfigurationVersion.getConfigurable() instanceof Pipe)
                || !((Pipe) inventoryConfigurationVersion.getConfigurable()).getAdminState()
                .equals(InventoryState.PENDING_DISCONNECT) && !((Pipe) inventoryConfigurationVersion.getConfigurable())
                .getAdminState().equals(InventoryState.DISCONNECTED))) {
            log.error("configuration.cannotBeCancelled",
                    new Object[]{associatedBI != null ? associatedBI.getDisplayInfo() : ""});
        }
        return ajc$this.super$cancelConfigurationVersion(inventoryConfigurationVersion);
    }

    // Runs the before/instead/after extension rule sets around cancelConfigurationVersion.
    private static final Object cancelConfigurationVersion_aroundBody25$advice(BaseConfigurationManagerImpl ajc$this,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint thisJoinPoint,
            SpecBasedArgumentExtension ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1,
            JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) throws ValidationException {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(thisJoinPoint1, ajc$aspectInstance);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(ajc$aspectInstance,
                    thisJoinPoint1, thisEnclosingJoinPointStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.booleanObject(cancelConfigurationVersion_aroundBody24(ajc$this,
                    inventoryConfigurationVersion, thisJoinPoint));
            LogUtil.logAfter(thisJoinPoint1);
            return result;
        }
        if (!mediator.isValid()) {
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.booleanObject(cancelConfigurationVersion_aroundBody24(ajc$this,
                    inventoryConfigurationVersion, thisJoinPoint));
            LogUtil.logAfter(thisJoinPoint1);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(thisJoinPoint1.getKind())) {
                AroundClosure closure = ajc$aroundClosure;
                result = Conversions.booleanObject(cancelConfigurationVersion_aroundBody24(ajc$this,
                        inventoryConfigurationVersion, thisJoinPoint));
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
                AroundClosure closure = ajc$aroundClosure;
                result = Conversions.booleanObject(cancelConfigurationVersion_aroundBody24(ajc$this,
                        inventoryConfigurationVersion, thisJoinPoint));
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(thisJoinPoint1);
        return result;
    }

    /**
     * Resolves which configuration version of assignedResource applies under parentConfiguration,
     * in up to three queries. Returns null when the type registry has no ConfigurationData for the
     * resource's interface, or when no query matches. Example: the parent is effective at 10 and
     * the next active parent at 20; the child has versions at 5 (completed), 12 (cancelled) and 15
     * (in progress). A completed parent gets 5. Any other parent gets 15. Without the version at
     * 15 it falls back to 5.
     */
    private static final InventoryConfigurationVersion getEffectiveChildConfiguration_aroundBody26(BaseConfigurationManagerImpl ajc$this,
            InventoryConfigurationVersion parentConfiguration, Configurable assignedResource, JoinPoint point) {
        InventoryConfigurationVersion effectiveChildConfiguration = null;
        Finder finder = null;
        Collection icvs = null;
        try {
            finder = PersistenceHelper.makeFinder();
            InventoryConfigurationVersion nextActiveParentConfiguration = ConfigurationUtils.getNextActiveConfigurationVersion(parentConfiguration);
            // The registry maps the concrete resource class to its configurable entity class, then
            // to that class's interface. The configuration map is looked up by the interface.
            Class actualConfigurableEntity = ajc$this.typeRegistry.getConfigurableEntityClass(assignedResource.getClass());
            Class configurableEntityClass = ajc$this.typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) ajc$this.typeRegistry.getConfigurationMap().get(configurableEntityClass);
            if (cd == null) {
                return effectiveChildConfiguration;
            }
            Class entityVersionClass = cd.getVersionClass();
            String configurableClassName = cd.getAttribute();
            // Only a COMPLETED parent looks first for the newest COMPLETED child strictly before
            // its own effective date. If one exists it is returned at once, and the window queries
            // below are skipped.
            if (parentConfiguration.getConfigState().equals(ConfigurationStatus.COMPLETED)) {
                StringBuilder jpqlForFetchingChildConfigBeforeParentConfig = new StringBuilder();
                finder.addParameter("parentConfigEffectiveDate", parentConfiguration.getEffDate());
                finder.addParameter("pConfigurable", assignedResource);
                // Only the entity's simple name and its configurable attribute name go into the
                // JPQL text. All values are bound as parameters.
                jpqlForFetchingChildConfigBeforeParentConfig.append("select o from ").append(entityVersionClass.getSimpleName()).append(" o where o." + configurableClassName + " = :pConfigurable AND o.effDate < :parentConfigEffectiveDate");
                finder.addParameter("completedConfigState", ConfigurationStatus.COMPLETED);
                jpqlForFetchingChildConfigBeforeParentConfig.append(" and o.configState = :completedConfigState order by o.effDate desc");
                icvs = finder.findByJPQL(jpqlForFetchingChildConfigBeforeParentConfig.toString());
                if (!Utils.isEmpty(icvs)) {
                    // Descending order makes the first row the latest match.
                    effectiveChildConfiguration = (InventoryConfigurationVersion) icvs.iterator().next();
                    return effectiveChildConfiguration;
                }
            }
            // The same finder is reused, so it is reset before the next query's parameters are
            // bound again under the same names.
            finder.reset();
            StringBuilder jpqlForFetchingChildConfigAfterParentConfig = new StringBuilder();
            finder.addParameter("parentConfigEffectiveDate", parentConfiguration.getEffDate());
            finder.addParameter("pConfigurable", assignedResource);
            // The second query uses a half-open window. It starts at the parent's effective date
            // and is bounded above only when a next active parent exists. Without that parent the
            // window has no end.
            jpqlForFetchingChildConfigAfterParentConfig.append("select o from ").append(entityVersionClass.getSimpleName()).append(" o where o." + configurableClassName + "=:pConfigurable AND o.effDate >= :parentConfigEffectiveDate");
            if (!Utils.checkNull(nextActiveParentConfiguration)) {
                finder.addParameter("nextparentConfigEffectiveDate", nextActiveParentConfiguration.getEffDate());
                jpqlForFetchingChildConfigAfterParentConfig.append(" and o.effDate < :nextparentConfigEffectiveDate");
            }
            finder.addParameter("cancelledConfigState", ConfigurationStatus.CANCELLED);
            // Ascending order makes the first row the earliest non-cancelled child in the window.
            jpqlForFetchingChildConfigAfterParentConfig.append(" and o.configState <> :cancelledConfigState order by o.effDate asc");
            icvs = finder.findByJPQL(jpqlForFetchingChildConfigAfterParentConfig.toString());
            if (!Utils.isEmpty(icvs)) {
                effectiveChildConfiguration = (InventoryConfigurationVersion) icvs.iterator().next();
            }
            // This is the last resort. The newest non-cancelled child before the parent's date is
            // used, in any state but CANCELLED, so it is looser than the first query.
            if (Utils.checkNull(effectiveChildConfiguration)) {
                finder.reset();
                StringBuilder jpqlForFetchingChildConfigBeforeParentConfig2 = new StringBuilder();
                finder.addParameter("parentConfigEffectiveDate", parentConfiguration.getEffDate());
                finder.addParameter("pConfigurable", assignedResource);
                jpqlForFetchingChildConfigBeforeParentConfig2.append("select o from ").append(entityVersionClass.getSimpleName()).append(" o where o." + configurableClassName + " = :pConfigurable AND o.effDate < :parentConfigEffectiveDate");
                finder.addParameter("cancelledConfigState", ConfigurationStatus.CANCELLED);
                jpqlForFetchingChildConfigBeforeParentConfig2.append(" and o.configState <> :cancelledConfigState order by o.effDate desc");
                icvs = finder.findByJPQL(jpqlForFetchingChildConfigBeforeParentConfig2.toString());
                if (!Utils.isEmpty(icvs)) {
                    effectiveChildConfiguration = (InventoryConfigurationVersion) icvs.iterator().next();
                }
            }
        }
        finally {
            // The finally block closes the finder on every path, including the early return when
            // cd is null and the early return from the first query.
            if (finder != null) {
                finder.close();
            }
        }
        return effectiveChildConfiguration;
    }

}
