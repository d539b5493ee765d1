/*
 * Manages logical device accounts: finding them through a JPQL filter built from search criteria,
 * creating them one at a time, by numeric ID range or by starting ID and quantity, updating and
 * deleting them, associating them with or detaching them from a logical device, and driving their
 * lifecycle transitions. Most write paths validate every input first. Problems are recorded
 * through the logger, and FeedbackProviderImpl.hasErrors() is checked before anything is
 * persisted. The business interaction taken from UserEnvironmentFactory decides whether a device
 * association may change, and deletion and completion switch that context temporarily. Most public
 * entry points end with RequestPolicyHelper.checkPolicy() in a finally block, so the policy check
 * runs on failure too.
 */
package oracle.communications.inventory.api.logicaldevice.account.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LDAccountCharacteristic;
import oracle.communications.inventory.api.entity.LDAccountConfigurationItem;
import oracle.communications.inventory.api.entity.LDAccountConfigurationVersion;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.DuplicateEntityException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountManager;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.impl.LogicalBaseUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Persistence and lifecycle work goes to inherited helpers such as createEntity, updateEntity,
 * deleteEntity, activate, deactivate, transition and flushTransaction; this class wraps them in
 * account-specific validation and context handling.
 */
public class LogicalDeviceAccountManagerImpl extends BaseConfigurationManagerImpl implements LogicalDeviceAccountManager {

    protected static Log log = LogFactory.getLog(LogicalDeviceAccountManager.class);
    /**
     * Read once when the manager is constructed, so a later change to the log level does not
     * change whether this instance builds its debug messages.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Copies every criteria field into locals, appends one condition per populated field to a
     * shared JPQL filter, and runs the finder sorted by id. A null criteria is replaced by an
     * empty one, which adds no conditions of its own. The finder is closed and the policy checked
     * even when the query throws.
     */
    @Override
    public List<LogicalDeviceAccount> findLogicalDeviceAccounts(
            LogicalDeviceAccountSearchCriteria criteria) throws ValidationException {
        List<LogicalDeviceAccount> result = new ArrayList<>();
        CriteriaItem id = null;
        CriteriaItem name = null;
        LogicalDevice ld = null;
        Boolean associatedToLD = null;
        CriteriaItem adminState = null;
        LogicalDeviceAccountSpecification spec = null;
        String globalSearchExpression = null;
        LogicalDeviceAccountSpecification[] ldSpecs = null;
        AssignmentState assignState = null;
        List<CriteriaItem> charData = null;
        CriteriaItem startRange = null;
        CriteriaItem endRange = null;
        String startingEntityID = null;
        String endingEntityID = null;
        long[] range = null;
        int quantity = 0;
        int incrementValue = 0;
        if (criteria == null) {
            criteria = makeLogicalDeviceAccountSearchCriteria();
        }
        if (criteria != null) {
            id = criteria.getId();
            name = criteria.getName();
            ld = criteria.getLogicalDevice();
            range = criteria.getRange();
            associatedToLD = criteria.isAssociatedToLogicalDevice();
            adminState = criteria.getAdminState();
            spec = criteria.getSpecification();
            ldSpecs = criteria.getLogicalDeviceAccountSpecs();
            globalSearchExpression = criteria.getGlobalSearchCriteria();
            assignState = criteria.getAssignmentState();
            charData = criteria.getCharacteristicData();
            startRange = criteria.getStartRange();
            endRange = criteria.getEndRange();
            // The ID range is used only when both bounds carry values. Numeric bounds become a
            // count of IDs to match, and non-numeric bounds fall back to a string BETWEEN
            // comparison further down.
            if (startRange != null && endRange != null && (null != startRange.getValue() && null != endRange.getValue())) {
                startingEntityID = (String) startRange.getValue();
                endingEntityID = (String) endRange.getValue();
                try {
                    long startRangeLong = Long.valueOf((String) startRange.getValue());
                    long endRangeLong = Long.valueOf((String) endRange.getValue());
                    incrementValue = criteria.getIncrementValue();
                    if (incrementValue > 0) {
                        // Integer division gives the number of steps between the bounds. Example:
                        // start 100, end 120, increment 5 gives (20 / 5) + 1 = 5 IDs: 100, 105,
                        // 110, 115 and 120.
                        quantity = (int) (((endRangeLong - startRangeLong) / incrementValue) + 1);
                    } else {
                        // Without a positive increment, only equal bounds produce a count (one
                        // ID). Otherwise quantity stays zero, and the later branch compares the
                        // bounds as strings.
                        if (startRangeLong == endRangeLong) {
                            quantity = 1;
                        }
                    }    
                } catch (NumberFormatException nume){
                    // Non-numeric bounds leave quantity at zero, which routes the range to the
                    // inline BETWEEN filter below.
                    startingEntityID = (String) startRange.getValue();
                    endingEntityID = (String) endRange.getValue();
                }
            }
        }
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(LogicalDeviceAccount.class);
            // filterStr, params and values grow in step: each helper appends a condition plus its
            // parameter names and values in the same order, and the two lists are later handed to
            // the finder as parallel arrays.
            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<>();
            ArrayList<Object> values = new ArrayList<>();
            List<String> variableNames = new ArrayList<>();
            List<Class> variableClasses = new ArrayList<>();

            // "Name" criteria item
            QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);

            // "ID" criteria item
            QueryHelper.buildCriteriaItemFilter(id, filterStr, params, values);

            // "Admin state" criteria item
            if (adminState != null && adminState.isValueSet()) {
                // An admin-state string that maps to no InventoryState is reported through the
                // logger instead of being added as a filter.
                InventoryState adminStateValue = InventoryState.getEnum((String) adminState.getValue());
                if (adminStateValue == null) {
                    log.validationException("equipment.invalidAdminState", new IllegalArgumentException(), adminState.getValue());
                } else {
                    QueryHelper.buildAdminStateFilter(adminStateValue, filterStr, params, values);
                }
            }
            QueryHelper.buildSpecsFilter(ldSpecs, filterStr, params, values);
            QueryHelper.buildSpecificationFilter(spec, filterStr, params, values);

            // Logical Device
            if (ld != null) {
                // A specific logical device takes precedence, so the associated/not-associated
                // flag is consulted only when no device is given.
                QueryHelper.buildNonCriteriaItemFilter(
                        filterStr, ld, CriteriaOperator.EQUALS, "ld", params, values, "o.logicalDevice");
            } else {
                if (associatedToLD != null) {
                    if (associatedToLD) {
                        // The AND prefix is added only when earlier conditions exist, so the
                        // filter never begins with a dangling operator.
                        filterStr.append((filterStr.length() > 0) ? " AND o.logicalDevice IS NOT null " : "  o.logicalDevice IS NOT null");
                    } else {
                        filterStr.append((filterStr.length() > 0) ? " AND o.logicalDevice IS null " : "  o.logicalDevice IS null");
                    }
                }
            }

            // The assignment-state and characteristic filters may declare query variables, which
            // is why they also receive the variable name and class lists and, for characteristics,
            // the finder itself.
            QueryHelper.buildAssignmentStateFilter(assignState, params, values, variableNames, variableClasses, filterStr, LogicalDeviceAccount.class);
            CharacteristicsQueryHelper charQueryHelper = new CharacteristicsQueryHelper();
            charQueryHelper.buildExtendedCharacteristicFilter(charData, filterStr, params, values, variableNames, finder);
            // Reservation filtering applies only to a non-null, non-empty reservation list.
            if(criteria.getReservations() != null) {
                List<Reservation> reservations = criteria.getReservations();
                if(!Utils.isEmpty(reservations)) {
                    QueryHelper.buildReservationFilter(reservations, filterStr, LogicalDeviceAccount.class, params, values);
                }
            }
            if (criteria != null) {
                // The criteria's range setting is applied to the finder directly rather than
                // through the filter string.
                QueryHelper.buildRange(criteria,finder);
            }
            if (quantity != 0 || (startingEntityID != null && endingEntityID != null)) {
                if (quantity != 0){
                    // Numeric path: the helper receives the start value, the computed count and
                    // the increment, and builds the ID condition on the finder.
                    QueryHelper.buildIdRangeFilter((String) startRange.getValue(),quantity,incrementValue,filterStr,criteria,params,values,(InventoryFinder) finder);
                } else {
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    // These bounds are written into the query text rather than bound as
                    // parameters, so each one passes through escapeQueryLiteral first. The
                    // comparison is on the id column as strings.
                    filterStr.append("o.id BETWEEN '" + escapeQueryLiteral(startingEntityID) + "' AND '"
                            + escapeQueryLiteral(endingEntityID) + "'");
                }
            }
            // Extra filters carried by the criteria are appended last, after every field-specific
            // condition.
            QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
            QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);
            // Results always come back sorted by id, ascending.
            finder.addAscendingOrdering(new String[]{"id"});

            finder.setJPQLFilter(filterStr.toString());
            // Parameters are set only when at least one condition registered a parameter.
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            Collection ldAccounts = null;
            ldAccounts = findMatches((InventoryFinder) finder, criteria);
            result.addAll(ldAccounts);

        } finally {
            // The policy check runs before the finder is closed, on success and on failure alike.
            RequestPolicyHelper.checkPolicy();
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    // Doubles single quotes so a value cannot end the JPQL string literal.
    private static String escapeQueryLiteral(String value) {
        // Example: the value A'1 becomes A''1, which the query reads back as the single literal
        // A'1.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public LogicalDeviceAccountSearchCriteria makeLogicalDeviceAccountSearchCriteria() {
        // Each call returns a new, empty criteria object, so callers never share criteria state.
        return new LogicalDeviceAccountSearchCriteriaImpl();
    }

    /**
     * Works in two passes: every account is validated first, and deletion starts only if no errors
     * were recorded, so one invalid account blocks the whole batch. For each account, custom
     * involvements and inventory group references are removed before its configuration is unwound
     * and the entity is deleted.
     */
    @Override
    public void deleteLogicalDeviceAccounts(Collection<LogicalDeviceAccount> ldaList) throws ValidationException {
        try {
            // A null or empty collection returns immediately, but the policy check in finally
            // still runs.
            if (Utils.isEmpty(ldaList)) {
                return;
            }
            for (LogicalDeviceAccount lda : ldaList) {
                validateDeleteLogicalDeviceAccounts(lda);
            }
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            for (LogicalDeviceAccount lda : ldaList) {
                // References to the account are removed before the account itself is deleted.
                deleteCustomInvolvements(lda);
                PersistenceHelper.makeInventoryGroupManager().deleteInvGroupRefsForResource(lda);
                processDeleteLogicalDeviceAccount(lda);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Only the first configuration version is processed; validation has already reported an error
     * for an account with more than one. Assigned non-CONFIG items are unallocated, and the
     * business interaction context is switched to the version so its interaction items can be
     * found and detached. The context then moves to the installing interaction or back to the
     * caller's. An account without configurations goes straight to deleteEntity.
     */
    private void processDeleteLogicalDeviceAccount(LogicalDeviceAccount lda) throws ValidationException {
        // Captured before any context switch so the caller's interaction can be restored at the
        // end.
        BusinessInteraction currentSetBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        List<LDAccountConfigurationVersion> ldacList = new ArrayList<>(lda.getConfigurations());
        if (!Utils.isEmpty(ldacList)) {
            LDAccountConfigurationVersion ldacv = ldacList.get(0);

            // The version is replaced by the result of connect before its items are read.
            ldacv = (LDAccountConfigurationVersion) ldacv.connect();

            List<LDAccountConfigurationItem> ldaConfigurationItemList = ldacv.getConfigItems();

            Collection<InventoryConfigurationItem> configItems = new ArrayList<>();
            for (LDAccountConfigurationItem ldaconfigitem : ldaConfigurationItemList) {
                // CONFIG-type items are skipped; only items of other types that hold an assignment
                // are unallocated.
                if (ldaconfigitem.getConfigType() != ConfigurationType.CONFIG && ldaconfigitem.getAssignment() != null) {
                    configItems.add(ldaconfigitem);
                }
            }

            // The configuration manager is chosen by the runtime class of the version.
            BaseConfigurationManager confMgr = PersistenceHelper.makeConfigurationManager(ldacv.getClass());

            if (configItems != null && configItems.size() > 0) {
                confMgr.unallocateInventoryConfigurationItems(configItems);
            }

            BusinessInteractionManager biMgr =
                    PersistenceHelper.makeBusinessInteractionManager();
            // The search below matches interaction items on this configuration version, with the
            // context switched to the version while it runs.
            biMgr.switchContext(ldacv, null);

            BusinessInteractionItemSearchCriteria criteria =
                    biMgr.makeBusinessInteractionItemSearchCriteria();
            CriteriaItem cItem = criteria.makeCriteriaItem();
            cItem.setValue(ldacv);
            cItem.setOperator(CriteriaOperator.EQUALS);
            criteria.setBusinessInteraction(cItem);
            Collection<BusinessInteractionItem> items =
                    biMgr.findBusinessInteractionItem(criteria);
            for (BusinessInteractionItem item : items) {
                // Only items that point at a target entity are detached from the interaction.
                if (item.getToEntity() != null) {
                    biMgr.disassociateBusinessInteractionFromItems(item);
                }
            }

            BusinessInteraction associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(ldacv);
            BusinessInteraction currentBI = null;
            // States are compared by localized value. A pending-install account with an associated
            // interaction switches to that interaction. Otherwise the context returns to the one
            // current on entry, and it becomes null when there was none.
            if ((associatedBI != null) &&
                (lda.getAdminState().getLocalizedValue().
                 equals(InventoryState.PENDING_INSTALL.getLocalizedValue()))) {
                currentBI = associatedBI;
            } else if (currentBI == null && currentSetBI != null) {
                currentBI = currentSetBI;
            }
            biMgr.switchContext(currentBI, null);
        }
        // Runs whether or not the account had configurations.
        deleteEntity(lda);
    }

    /**
     * Reports, without deleting anything, the conditions that block deletion. These are active
     * consumers, a single configuration outside IN_PROGRESS or DESIGNED, more than one
     * configuration, and active configuration references found by the inherited DELETE check.
     * completeDelete reuses it.
     */
    private void validateDeleteLogicalDeviceAccounts(LogicalDeviceAccount lda) throws ValidationException {
        if (ConsumerUtils.hasActiveConsumers(lda)) {
            // Active consumers are reported through validationException, while the
            // configuration-state problems below go through log.error.
            log.validationException("logicalDeviceAccount.cannotDeleteActiveConsumers", new IllegalArgumentException(), lda.getId());
        }
        List<LDAccountConfigurationVersion> ldacList = new ArrayList<>(lda.getConfigurations());
        if (!Utils.isEmpty(ldacList)) {
            if (ldacList.size() == 1) {
                LDAccountConfigurationVersion ldacv = ldacList.get(0);
                ConfigurationStatus configState = ldacv.getConfigState();
                // Only an in-progress or designed configuration may be deleted with the account.
                if (configState != ConfigurationStatus.IN_PROGRESS && configState != ConfigurationStatus.DESIGNED) {
                    log.error("logicalDeviceAccount.LDAccountConfigInState", lda.getId(), configState);
                }
            } else if (lda.getConfigurations().size() > 1) {
                log.error("logicalDeviceAccount.moreLDAccountConfigs", lda.getId());
            }
        }
        // The inherited reference check takes a collection, so the account is wrapped in a
        // one-element list.
        Collection<ConfigurationReferenceEnabled> list = new ArrayList<>(1);
        list.add(lda);
        validateActiveConfigurationReferences(ActionType.DELETE, list);
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
    }

    /**
     * IDs in the input are checked for uniqueness before the empty check. Every account is then
     * validated before any is saved. If any error was recorded, an empty list is returned and
     * nothing is updated.
     */
    @Override
    public List<LogicalDeviceAccount> updateLogicalDeviceAccounts(Collection<LogicalDeviceAccount> ldaList) throws ValidationException {
        try {
            // Validate that whatever was passed is unique.
            validateUniqueAttribute(ldaList, "id");
            List updateLdaList = new ArrayList();
            if (Utils.isEmpty(ldaList)) {
                return updateLdaList;
            }

            for (LogicalDeviceAccount lda : ldaList) {
                validateUpdate(lda);
            }

            if (FeedbackProviderImpl.hasErrors()) {
                return updateLdaList;
            }

            for (LogicalDeviceAccount lda : ldaList) {
                // The result list holds what updateEntity returns, in input order.
                updateLdaList.add(updateEntity(lda));
            }
            return updateLdaList;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    
    /**
     * Does nothing while a business interaction is active. Otherwise it runs the validation method
     * below, which itself sets and saves the device on each account when it finds no errors, and
     * then sets and saves the device once more here.
     */
    @Override
    public void associateToLogicalDevice(Collection<LogicalDeviceAccount> ldAccounts, LogicalDevice ld) throws ValidationException {
        try {
            if (inBiContext()) {
                // We cannot manually modify a Logical Device Account's Logical Device association 
                // while a Business Interaction is active.
                return;
            }
            
            validateAssociateToLogicalDevice(ldAccounts, ld);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            
            for(LogicalDeviceAccount lda : ldAccounts) {
                lda.setLogicalDevice(ld);
                updateEntity(lda);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Stops early when the device fails the existence check. Otherwise it runs the per-account
     * checks, and only when none recorded an error does it set the device on each account and save
     * it.
     */
    public void validateAssociateToLogicalDevice(Collection<LogicalDeviceAccount> ldAccounts, LogicalDevice ld) 
            throws ValidationException {
        try {            
            if( !LogicalBaseUtils.validateLogicalDeviceExists(ld) ) {
                return;
            }
            
            int tldaCount = getSizeOfLDAsForLD(ld);
            int numLDAccounts = ldAccounts.size();
            
            for(LogicalDeviceAccount lda : ldAccounts) {
                validateAssociateToLogicalDevice(lda, ld);
            }
            
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
                
            for(LogicalDeviceAccount lda : ldAccounts) {
                lda.setLogicalDevice(ld);
                updateEntity(lda);
            }
            
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    
    /**
     * Reports an error when the account already belongs to a device. The
     * specification-relationship and pending-state checks run only when both the account and the
     * device have a specification.
     */
    private void validateAssociateToLogicalDevice(LogicalDeviceAccount ldAccount, LogicalDevice ld)
            throws ValidationException {
        try {
            if (ldAccount.getLogicalDevice() != null) {
                log.validationError("logicalDeviceAccount.logicalDeviceAlreadyAssociatedError", ldAccount.getDisplayInfo(),
                        ldAccount.getLogicalDevice().getDisplayInfo());
            }
            if (ldAccount.getSpecification() == null || ld.getSpecification() == null) {
                return;
            }
            LogicalBaseUtils.validateAddChildtoLDRelatedSpec(ld, ldAccount);
            validateLDAssociationToLDA(ld);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    /**
     * Reports an error when the account's specification has relationships to other specifications
     * but none of its parent relationships leads to this device's specification; a specification
     * with no relationships at all is accepted. Example: one parent relationship to a different
     * device specification sets relatedSpecsExist but not matchFound, so the error is logged.
     */
    @SuppressWarnings({"unchecked"})
    private void getSpecRelsForInputEntities(LogicalDeviceAccount ldAccount, LogicalDevice ld) 
        throws ValidationException {
        try {
            if( !LogicalBaseUtils.validateLogicalDeviceExists(ld) ) {
                return;
            }
            if (ldAccount.getLogicalDevice() != null) {
                log.validationError("logicalDeviceAccount.logicalDeviceAlreadyAssociatedError",ldAccount.getDisplayInfo(),
                        ldAccount.getLogicalDevice().getDisplayInfo());
            }
            boolean relatedSpecsExist = false;
            boolean matchFound = false;
            if(ldAccount.getSpecification() != null) {
                // check if Logical Device Account Specification referred to by this Logical Device Account 
                // is related to this Logical Device's Specification.
                Collection<SpecificationRel> relsFrom = connect(ldAccount.getSpecification().getFromSpecs());
                for(SpecificationRel rel : relsFrom) {
                    relatedSpecsExist = true;
                    if(rel.getParent() instanceof LogicalDeviceSpecification &&
                       ld.getSpecification().getEntityId() == rel.getParent().getEntityId()) {
                        matchFound = true;
                    }
                }
                // Any related specification also counts as a relationship, although only the
                // parent list is searched for the matching device specification.
                Collection<SpecificationRel> relsRelated = connect(ldAccount.getSpecification().getRelatedSpecs());
                if(relsRelated.size() > 0) {
                    relatedSpecsExist = true;
                }
            }
            if(relatedSpecsExist && !matchFound) {                
                log.validationError("logicalDeviceAccount.logicalDeviceSpecNotRelatedError",
                    ldAccount.getDisplayInfo(),ldAccount.getSpecification().getName(),
                    ld.getSpecification().getName(),
                    ld.getDisplayInfo());
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }    

    /**
     * Like association, this does nothing while a business interaction is active. The error check
     * runs before each account, so once an error is recorded the loop stops, and accounts handled
     * earlier stay detached and saved.
     */
    @Override
    public void disassociateFromLogicalDevice(Collection<LogicalDeviceAccount> ldAccounts) throws ValidationException {
        try {
            if (inBiContext()) {
                // We cannot manually modify a Logical Device Account's Logical Device association 
                // while a Business Interaction is active.
                return;
            }
            for(LogicalDeviceAccount lda : ldAccounts) {
                LogicalDevice ld = lda.getLogicalDevice();
                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
                lda.setLogicalDevice(null);
                updateEntity(lda);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * A failed lookup yields null, which is reported here as zero accounts.
     */
    protected int getSizeOfLDAsForLD(LogicalDevice ld) {
        List<LogicalDeviceAccount> list = getLDAsForLD(ld);
        if (list == null) {
            return 0;
        }
        return list.size();
        
    }

    /**
     * Searches through the manager obtained from PersistenceHelper, not through this instance, for
     * accounts tied to the given device. Any exception is logged and leaves the result null.
     */
    protected List<LogicalDeviceAccount> getLDAsForLD(LogicalDevice ld) {
        LogicalDeviceAccountManager ldaMgr = PersistenceHelper.makeLogicalDeviceAccountManager();
        LogicalDeviceAccountSearchCriteria criteria = ldaMgr.makeLogicalDeviceAccountSearchCriteria();
        List<LogicalDeviceAccount> ldaList = null;
        try {
            criteria.setAssociatedToLogicalDevice(Boolean.TRUE);
            criteria.setLogicalDevice(ld);
            ldaList = ldaMgr.findLogicalDeviceAccounts(criteria);
        } catch (Exception e) {
            log.error("", e);
        }
        return ldaList;
    }

    
    /**
     * Shared single-account create path. Bulk mode skips the create validation and the connect of
     * specification and device, and calls createEntity with ResourceAction.DUMMY_ACTION; the ID
     * check runs in both modes. It returns null whenever errors have been recorded, so callers
     * treat null as not created.
     */
    private LogicalDeviceAccount createLogicalDeviceAccount(LogicalDeviceAccount ldAccount, boolean logErrors, boolean bulkMode)
            throws ValidationException {
        if (!bulkMode) {
            validateCreateLogicalDeviceAccount(ldAccount, logErrors);
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // An ID is generated only when none was supplied and the specification does not require
        // manual entry. A manual-entry specification with no ID reaches the ID check below with a
        // null ID and is reported there.
        if (Utils.isEmpty(ldAccount.getId()) && !ldAccount.getSpecification().getEnterIdManually()) {
            EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
            ldAccount.setId(idGenerator.getId(ldAccount));
        }

        validateLogicalDeviceAccountId(ldAccount, logErrors);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        if(!bulkMode) {
            // The specification and any logical device are replaced by their connected instances
            // before the account is created.
            LogicalDeviceAccountSpecification spec = connect(ldAccount.getSpecification());
            ldAccount.setSpecification(spec);
            if (ldAccount.getLogicalDevice() != null) {
                LogicalDevice ld = connect(ldAccount.getLogicalDevice());
                ldAccount.setLogicalDevice(ld);
            }
            return createEntity(ldAccount);
        }
        ldAccount.setSpecification(ldAccount.getSpecification());
        ldAccount.setLogicalDevice(ldAccount.getLogicalDevice());
        return createEntity(ldAccount, false, ResourceAction.DUMMY_ACTION, null);
    }

    /**
     * Requires a specification and forbids a logical device on a new account while a business
     * interaction is active. It then checks the device's pending state and its specification
     * relationship to the account.
     */
    private void validateCreateLogicalDeviceAccount(LogicalDeviceAccount ldAccount, boolean logErrors) throws ValidationException {
        if (ldAccount == null) {
            log.validationException("logicalDevice.isNull", new IllegalArgumentException(), "LogicalDeviceAccount ldAccount");
        }
        if (ldAccount.getSpecification() == null) {
            log.validationError("equipment.specificationRequired");
            return;
        }
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        // Logical Device Accounts may not be added directly to a Logical Device while a 
        // Business Interaction is active.
        if(bi != null && ldAccount.getLogicalDevice() != null) {
            log.validationError("logicalDeviceAccount.associateToLDNotAllowedBI");
        }
        // Called even when the account has no device; the helper ignores a null device.
        this.validateLDAssociationToLDA(ldAccount.getLogicalDevice());
        if (ldAccount.getLogicalDevice() != null) {
            LogicalDevice parentLd = ldAccount.getLogicalDevice();
            LogicalBaseUtils.validateAddChildtoLDRelatedSpec(parentLd, ldAccount);
        }
    }

    /**
     * Looks the ID up with a fresh finder, which is always closed. An existing account with the
     * same ID is a validation error when logErrors is true, and only a debug message otherwise. A
     * null ID is reported, but the lookup still runs.
     */
    private void validateLogicalDeviceAccountId(LogicalDeviceAccount ldAccount, boolean logErrors) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            if (ldAccount.getId() == null) {
                log.validationError("logicalDevice.idRequired", "Logical Device Account");
            }

            Collection users = finder.findById(LogicalDeviceAccount.class, ldAccount.getId());
            if (users.size() > 0) {
                if (logErrors) {
                    log.validationError("logicalDeviceAccount.already.exists", ldAccount.getId());
                } else {
                    if (debugEnabled) {
                        log.debug("logicalDeviceAccount.already.exists", ldAccount.getId());
                    }
                }
            }
        } finally {
            if (finder != null) {
                finder.close();
                finder = null;
            }
        }
    }

    /**
     * Accounts are created one at a time through the non-bulk path, and null results are left out,
     * so the returned list can be shorter than the input. Because the create path checks all
     * recorded errors, not just this account's, an error on one account also makes every later one
     * return null.
     */
    @Override
    public List<LogicalDeviceAccount> createLogicalDeviceAccounts(Collection<LogicalDeviceAccount> ldAccounts)
            throws DuplicateEntityException, ValidationException {
        // Validate that whatever was passed is unique based on id
        validateUniqueAttribute(ldAccounts, "id");
        try {
            List ldaList = new ArrayList();
            if (Utils.isEmpty(ldAccounts)) {
                return ldaList;
            }
            for (LogicalDeviceAccount lda : ldAccounts) {
                LogicalDeviceAccount newLda = createLogicalDeviceAccount(lda, true, false);
                if (newLda != null) {
                    ldaList.add(newLda);
                }
            }
            return ldaList;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * New accounts start INSTALLED; the range and quantity creators build each account through
     * this method.
     */
    @Override
    public LogicalDeviceAccount makeLogicalDeviceAccount() {
        LogicalDeviceAccount logicalDeviceAccount = makeEntity(LogicalDeviceAccount.class);
        logicalDeviceAccount.setAdminState(InventoryState.INSTALLED);
        return logicalDeviceAccount;
    }

    /**
     * Returns every account specification, sorted by name, with no filtering; the finder is closed
     * in finally.
     */
    @Override
    public List<LogicalDeviceAccountSpecification> getAllLogicalDeviceAccountSpecifications() {
        List<LogicalDeviceAccountSpecification> result = new ArrayList<>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(LogicalDeviceAccountSpecification.class);
            finder.addAscendingOrdering(new String[]{"name"});
            Collection<LogicalDeviceAccountSpecification> specs = finder.findMatches();
            result.addAll(specs);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * Adapts a single account to the inherited collection-based involvement deletion.
     */
    private void deleteCustomInvolvements(Persistent ldAccount) throws ValidationException {
        List<Persistent> perList = new ArrayList<Persistent>(1);
        perList.add(ldAccount);
        deleteCustomInvolvements(perList);
    }

    /**
     * Creates one account per number from lowerId to upperId inclusive, keeping lowerId's leading
     * zeros, copying specification, device and characteristics from the template, and optionally
     * joining each account to a group. An ID that fails has its errors cleared so the loop
     * continues. At the end these IDs are an error if nothing was created, otherwise warnings.
     * Non-numeric bounds return null.
     */
    @Override
    public List<LogicalDeviceAccount> createLogicalDeviceAccountsByRange(String lowerId, String upperId, 
            LogicalDeviceAccount account, InventoryGroup group)throws ValidationException {
       // The flags record which bound had parsed when a NumberFormatException occurs, so the error
       // message names the bound that failed.
       boolean lowerFlag = false;
       boolean upperFlag = false;
        try {
            try {
                String leadingZeroes = "";
                // Counts the leading zeros of lowerId, excluding the last character so an all-zero
                // ID keeps one digit for the number. Example: 0042 gives two zeros, and 000 gives
                // two zeros plus the number 0.
                for (int i = 0; i < lowerId.length() - 1; i++) {
                    if (lowerId.charAt(i) == '0') {
                        leadingZeroes = leadingZeroes + "0";
                    } else {
                        break;
                    }
                }
                long lower =  Long.valueOf(lowerId);
                lowerFlag = true;
                long upper = Long.valueOf(upperId);
                upperFlag = true;        
                ArrayList<LogicalDeviceAccount> neas = new ArrayList<>();
                ArrayList<LogicalDeviceAccount> existingNeas = new ArrayList<>();
                LogicalDeviceAccount nea = null;
                int done = 0;
                final int max = 10000;
                // Example: 1 to 10000 spans exactly 10000 IDs and passes, while 1 to 10001 exceeds
                // the maximum.
                if (upper - lower + 1 > max) {
                    log.validationException("rangeCreate.maxExceeded", new IllegalArgumentException(), max);
                }
                if (lower > upper) {
                    log.validationException("equipment.IdFromLessThanIdTo", new IllegalArgumentException());
                }
                Set<LDAccountCharacteristic> chars = account.getCharacteristics();
                for (long i = lower; i <= upper; i++) {
                    nea = makeLogicalDeviceAccount();
                    // When the number gains a digit, one leading zero is dropped so the ID width
                    // stays the same. Example: lowerId 0098 yields 0098 and 0099, then 100 is
                    // longer than 99, so the prefix shrinks to one zero and the ID becomes 0100.
                    if (i > lower && Long.valueOf(i).toString().length() > Long.valueOf(i - 1).toString().length() &&
                        leadingZeroes.length() > 0) {
                        leadingZeroes = leadingZeroes.substring(1);
                    }
                    nea.setId(leadingZeroes + Long.valueOf(i).toString());
                    nea.setSpecification(account.getSpecification());
                    LogicalDevice ld = account.getLogicalDevice();
                    if (ld != null) {
                        nea.setLogicalDevice((LogicalDevice) ld.connect());
                    }
                    // Each new account gets its own characteristic entities carrying the
                    // template's specification, name, label and value, instead of sharing the
                    // template's objects.
                    if(chars != null && chars.size() > 0) {
                        Set<LDAccountCharacteristic> neaCharNew = new HashSet<>();
                        for(LDAccountCharacteristic neaChar: chars) {
                          LDAccountCharacteristic neaNew= 
                              makeEntity(LDAccountCharacteristic.class);
                          neaNew.setCharacteristicSpecification(neaChar.getCharacteristicSpecification());
                          neaNew.setName(neaChar.getName());
                          neaNew.setLabel(neaChar.getLabel());
                          neaNew.setValue(neaChar.getValue());
                          neaCharNew.add(neaNew);
                        }
                        nea.setCharacteristics(neaCharNew); 
                    }
                    // Uses the non-bulk path, so every ID is fully validated and an ID that
                    // already exists comes back as null.
                    LogicalDeviceAccount newNea = createLogicalDeviceAccount(nea, true, false);
                    // Both a null result and a result without an oid count as not created.
                    if (newNea != null && newNea.getOid() != null) {
                        neas.add(nea);
                        if (group != null) {
                            PersistenceHelper.makeInventoryGroupManager().
                                    associatePersistentToInventoryGroup(group, newNea);
                        }
                        done++;
                    } else {
                        // The feedback is cleared because the create path returns null while any
                        // error is recorded; without the reset, one existing ID would block every
                        // later ID in the range.
                        FeedbackProviderImpl.getFeedbackProvider().reset();
                        existingNeas.add(nea);
                    }
                    // After every 500 successful creations the transaction is flushed and the
                    // group is reloaded by its oid with a new finder, which is then closed.
                    if (done > 0 && done % 500 == 0) {
                        flushTransaction();
                        done = 0;
                        Finder finder = null;
                        finder = PersistenceHelper.makeFinder();
                        try {
                            if (group != null) {
                                group = finder.get(InventoryGroup.class, group.getOid());
                            }
                        } finally {
                            if (finder != null) {
                                finder.close();
                            }
                        }
                    }
                }
                // Example: if every ID already exists, one error is logged for the range, or for
                // the single ID when the range holds one. If some accounts were created, each
                // existing ID is logged as a warning instead.
                if (existingNeas.size() > 0) {
                    if (neas.size() == 0) {
                        if (existingNeas.size() > 1) {
                            log.validationError("logicaldeviceaccount.rangeExists", lowerId, upperId);
                        } else {
                            log.validationError("logicalDeviceAccount.already.exists", lowerId);
                        }
                    } else {
                        for (LogicalDeviceAccount existingNea : existingNeas) {
                            log.warn("logicalDeviceAccount.already.exists", existingNea.getId());
                        }
                    }
                }
                return neas;
            } catch (NumberFormatException nfe) {
                // Only the bound that failed to parse is reported; the method then returns null.
                if (!lowerFlag) {
                    log.validationError("logicalDeviceAccount.invalid.parameter", lowerId);
                } else {
                    if (!upperFlag) {
                        log.validationError("logicalDeviceAccount.invalid.parameter", upperId);
                    }
                }
            }
            return null;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }


    /**
     * Inside a business interaction, compares the stored account's device with the new one and
     * reports any change, whether the device is added, removed or replaced by one with a different
     * id. The pending-state and specification-relationship checks run in every case.
     */
    private void validateUpdate(LogicalDeviceAccount lda) throws ValidationException {
        LogicalDevice newLD = lda.getLogicalDevice();
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        // Logical Device Accounts may not be added directly to a Logical Device while a 
        // Business Interaction is active.
        if(bi != null) {
            LogicalDeviceAccount oldLDA = findNonManagedEntity(lda);
            LogicalDevice oldLD = oldLDA.getLogicalDevice();
            if( (oldLD == null && newLD != null) || 
                (oldLD != null && newLD == null) || 
                (oldLD != null && newLD != null && !oldLD.getId().equals(newLD.getId())) ) {
                log.validationError("logicalDeviceAccount.associateToLDNotAllowedBI");
            }
        }
        this.validateLDAssociationToLDA(newLD);
        LogicalBaseUtils.validateAddChildtoLDRelatedSpec(newLD, lda);
    }

    /**
     * Runs only the delete validation; nothing is deleted here.
     */
    @Override
    public void completeDelete(LogicalDeviceAccount lda)
            throws BusinessInteractionCompleteException, ValidationException {
        if (debugEnabled) {
            log.debug("", "Validate complete delete LogicalDeviceAccount: " + lda.getId());
        }
        validateDeleteLogicalDeviceAccounts(lda);
    }

    /**
     * Validates with no business interaction in context, so the rule against a device on a new
     * account during an interaction does not fire. The previous interaction is restored in
     * finally, even if validation throws.
     */
    @Override
    public void completeCreate(LogicalDeviceAccount lda)
            throws BusinessInteractionCompleteException, ValidationException {
        if (debugEnabled) {
            log.debug("", "Validate complete create LogicalDeviceAccount: " + lda.getId());
        }
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        // set current BI to null while validating the LDA
        getBusinessInteractionManager().switchContext((String) null, null);
        try {
            validateCreateLogicalDeviceAccount(lda, true);
        } finally {
            // restore the previous BI
            getBusinessInteractionManager().switchContext(bi, null);
        }
    }

    @Override
    public void completeUpdate(LogicalDeviceAccount lda)
            throws BusinessInteractionCompleteException, ValidationException {
        if (debugEnabled) {
            log.debug("", "Validate complete update LogicalDeviceAccount: " + lda.getId());
        }
        // The check depends on the account's activity: ACTIVATE and DEACTIVATE use the inherited
        // lifecycle validations on a one-element list, and any other activity uses the update
        // validation.
        if (lda.getActivity() == Activity.ACTIVATE) {
            Collection<LogicalDeviceAccount> ldaList = new ArrayList<LogicalDeviceAccount>(1);
            ldaList.add(lda);
            super.validateActivate(ldaList);
        } else if (lda.getActivity() == Activity.DEACTIVATE) {
            Collection<LogicalDeviceAccount> ldaList = new ArrayList<LogicalDeviceAccount>(1);
            ldaList.add(lda);
            super.validateDeactivate(ldaList, true);
        } else {
            validateUpdate(lda);
        }
    }

    /**
     * Delegates to the inherited activate and adds only the policy check.
     */
    @Override
    public List<LogicalDeviceAccount> activateLogicalDeviceAccounts(Collection<LogicalDeviceAccount> ldaList)
            throws ValidationException {
        try {
            return super.activate(ldaList);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * Delegates to the inherited deactivate with true and adds only the policy check.
     */
    @Override
    public List<LogicalDeviceAccount> deactivateLogicalDeviceAccounts(
            Collection<LogicalDeviceAccount> ldaList) throws ValidationException {
        try {
            return super.deactivate(ldaList, true);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Rejects a null entity, a null action, and any class other than an account or its
     * configuration version. ACTIVATE and DEACTIVATE on an account go through this manager's own
     * methods, and any recorded error makes the result false. Every other case attaches the entity
     * and uses the inherited transition. ValidationException is rethrown wrapped in
     * LifeCycleConstraintViolationException.
     */
    @Override
    public boolean transition(LifeCycleManaged entity, Object businessAction) 
            throws LifeCycleConstraintViolationException {
        boolean transitioned = true;
        try {
            if (entity == null) {
                log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
            }
            if (businessAction == null) {
                log.validationException("lifeCycle.businessActionRequired", new IllegalArgumentException());
            }
            if (!(entity instanceof LogicalDeviceAccount)
                    && !(entity instanceof LDAccountConfigurationVersion)) {
                log.validationException("logicalDeviceAccount.invalidClass",
                        new IllegalArgumentException(), entity.getClass());
            }
            if (entity instanceof LogicalDeviceAccount
                  && businessAction instanceof ResourceAction
                  && ((ResourceAction) businessAction == ResourceAction.ACTIVATE
                  || (ResourceAction) businessAction == ResourceAction.DEACTIVATE)) {
                Collection ldaList = new ArrayList();
                ldaList.add((LogicalDeviceAccount) entity);
                if ((ResourceAction) businessAction == ResourceAction.ACTIVATE) {
                    activateLogicalDeviceAccounts(ldaList);
                } else {
                    deactivateLogicalDeviceAccounts(ldaList);
                }
                if (FeedbackProviderImpl.hasErrors()) {
                    transitioned = false;
                }
            } else {
                entity = (LifeCycleManaged) attach((Persistent) entity);
                transitioned = super.transition(entity, businessAction);
            }
            return transitioned;
        } catch (ValidationException ve) {
            throw new LifeCycleConstraintViolationException(ve);
        }
    }

    /**
     * Transitions the entities in order and returns false at the first one that fails, leaving the
     * entities before it already processed. An empty array is rejected through
     * validationException.
     */
    @Override
    public boolean transition(Object businessAction, LifeCycleManaged... entities)
            throws LifeCycleConstraintViolationException {
        boolean transitioned = true;
        try {
            if (Utils.isEmpty(entities)) {
                log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
            }
            for (LifeCycleManaged entity : entities) {
                transitioned = transition(entity, businessAction);
                if (!transitioned) {   //if we could not transition, return
                    return transitioned;
                }
            }
            return transitioned;
        } catch (ValidationException ve) {
            throw new LifeCycleConstraintViolationException(ve);
        }
    }

    /**
     * For an account, detaching it from its business interaction means deleting it through the
     * full delete path. Any other entity type is left untouched and false is returned.
     */
    @Override
    public boolean disassociateEntityFromBusinessInteraction(Persistent master) throws ValidationException {
        if (master instanceof LogicalDeviceAccount) {
            List<LogicalDeviceAccount> ldas = new ArrayList<>(1);
            ldas.add((LogicalDeviceAccount) master);
            deleteLogicalDeviceAccounts(ldas);
            return true;
        }
        return false;
    }
   
    /**
     * Creates quantity accounts copied from LDAModel. With a manual-ID specification, startingId
     * must be numeric and non-negative, and IDs count up from it keeping its leading zeros.
     * Otherwise no ID is set, and the create path generates one. Only the first account is fully
     * validated. Batches go to the group and postCreateLogicalDeviceAccounts, then get flushed.
     */
    @Override
    public void createLogicalDeviceAccounts(String startingId, int quantity, 
            LogicalDeviceAccount LDAModel, InventoryGroup group) throws ValidationException {
        long startId = 0L;
        String leadingZeroes = "";
        Collection<Persistent> logicalDeviceAccounts = new ArrayList<>();
        if (LDAModel.getSpecification().getEnterIdManually()) {
            if (Utils.isEmpty(startingId)) {
                log.validationException("startID.null", new ValidationException());
                return;
            }
            try {
                startId = Long.valueOf(startingId);
            } catch (NumberFormatException nfe) {
                log.validationException("startID.noNumeric", new ValidationException());
                return;
            }
            if (startId < 0) {
                log.validationException("startID.noPositive", new ValidationException());
            }
            // Same leading-zero count as the range method: the last character is excluded so an
            // all-zero start keeps one digit.
            for (int i = 0; i < startingId.length() - 1; i++) {
                if (startingId.charAt(i) == '0') {
                    leadingZeroes = leadingZeroes + "0";
                } else {
                    break;
                }
            }
        }
        // Quantity is checked after the manual-ID checks, so a bad starting ID is reported first.
        if (quantity > ENTITY_MAX_CREATE_RANGE) {
            log.validationException("quantity.maxExceeded", new ValidationException(),
                    ENTITY_MAX_CREATE_RANGE);
            return;
        }
        if (quantity <= 0) {
            log.validationException("quantity.noPositive", new ValidationException());
            return;
        }
        LogicalDeviceAccount lda = null;
        for (long i = 0; i < quantity; i++) {
            lda = makeLogicalDeviceAccount();
            // Drops one leading zero each time the number gains a digit. Example: start 0098 gives
            // 0098, 0099, then 0100.
            if (i > 0 && Long.valueOf(i + startId).toString().length() > Long.valueOf(i + startId - 1).toString().length() &&
                leadingZeroes.length() > 0) {
                leadingZeroes = leadingZeroes.substring(1);
            } 
            long id = i + startId;
            // Without manual entry the computed id is unused, and the create path generates the ID
            // instead.
            if (LDAModel.getSpecification().getEnterIdManually()) {
                lda.setId(leadingZeroes + Long.valueOf(id).toString());
            }
            lda.setSpecification(LDAModel.getSpecification());
            lda.setName(LDAModel.getName());
            lda.setDescription(LDAModel.getDescription());
            LogicalDevice ld = LDAModel.getLogicalDevice();
            if (ld != null) {
                lda.setLogicalDevice((LogicalDevice) ld.connect());
            }

            // Characteristics are copied from the model onto each new account.
            CharacteristicHelper.copyCharacteristics((CharacteristicExtensible) LDAModel, (CharacteristicExtensible) lda);
            LogicalDeviceAccount newLDA;
            try {
                // The first account goes through full validation and the connect of specification
                // and device. The rest take the bulk path, which skips both but still checks each
                // ID.
                if (i == 0) {
                    newLDA = createLogicalDeviceAccount(lda, true, false);
                } else {
                    newLDA = createLogicalDeviceAccount(lda, true, true);
                }
                if (newLDA != null) {
                    logicalDeviceAccounts.add(newLDA);
                }
            } catch (ValidationException ve) {
                // Any ValidationException during creation is reported as a duplicate of the
                // current id and ends the whole run; earlier batches have already been flushed.
                log.validationException("logicalDeviceAccount.already.exists", new ValidationException(), id);
                return;
            }
            // Example: if the buffer size were 100 and quantity 250, batches would be handled at i
            // = 100, 200 and 249, the first holding the 101 accounts from i = 0 to 100.
            if ((i > 0 && (i % FLUSH_TRIGGER_BUFFER_SIZE == 0)) || i == quantity - 1) {
                if (group != null) {
                    PersistenceHelper.makeInventoryGroupManager().
                        associatePersistentToInventoryGroup(group, logicalDeviceAccounts);
                }
                Collection ldas = logicalDeviceAccounts;
                postCreateLogicalDeviceAccounts(ldas);
                flushTransaction(true);
                // A new list starts the next batch, so each account is associated and
                // post-processed only once.
                logicalDeviceAccounts = new ArrayList<>();
            }
        }
    }

    /**
     * Empty hook, called with each flushed batch from the quantity-based create; a subclass can
     * override it to act on newly created accounts.
     */
    @Override
    public void postCreateLogicalDeviceAccounts(Collection<LogicalDeviceAccount> logicalDeviceAccounts) {

    }

    /**
     * Applies only to a device whose admin state text begins with PENDING. If the device is tied
     * to a business interaction other than the current one, an error names the device, that
     * interaction, its localized state and its effective date. A null device, another state, or no
     * associated interaction passes.
     */
    private void validateLDAssociationToLDA(LogicalDevice ld)
            throws ValidationException {
        
        if (ld != null && ld.getAdminState().toString().startsWith("PENDING")) {
            BusinessInteraction installingBI = BusinessInteractionUtils.getAssociatedBusinessInteraction(ld);
            BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            if (installingBI != null && !installingBI.equals(currentBI)) {
                // The message key is built from the interaction's admin state value, giving a
                // localized state name for the error text.
                String biState = MessageResource.getMessage("status." + ((LifeCycleManaged)installingBI).getAdminState().getValueAsString());
                log.validationError("businessInteraction.validateUpdateEntity",
                        EntityUtils.getEntityDisplayInfo(ld),
                        EntityUtils.getEntityDisplayInfo(installingBI),
                        biState, Utils.getFormatDate(installingBI.getEffDate()));
            }
        }
    }
}
