/*
 * Manages telephone numbers in inventory. It creates single numbers or whole numeric ranges,
 * searches by many criteria, keeps group and condition links up to date, deletes numbers, and
 * drives lifecycle transitions, including the aging of disconnected assignments and the snapback
 * of ported ones. Range creation runs through the private createTelephoneNumbers with a failEarly
 * flag: it validates, reads existing ids through getExistingTelephoneNumbers and buildRangeFilter,
 * then creates entities in batches and attaches groups and conditions to each batch before
 * flushing. Searches build a JPQL filter string together with parallel lists of parameter names
 * and values, which must stay index-aligned until they reach the Finder. Validation errors collect
 * in the FeedbackProvider, which several methods check to stop early, and many public methods end
 * with RequestPolicyHelper.checkPolicy() in a finally block.
 */
package oracle.communications.inventory.api.number.impl;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.characteristic.container.CharacteristicData;
import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.consumer.ConditionManager;
import oracle.communications.inventory.api.consumer.ConditionSearchCriteria;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.PartyServiceRel;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.TNAssignment;
import oracle.communications.inventory.api.entity.TNCharacteristic;
import oracle.communications.inventory.api.entity.TNCondition;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.exception.AttributeRequiredException;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.InvalidBusinessInteractionException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.NotFoundException;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.FeedbackProvider;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.DuplicateEntityException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.number.TelephoneNumberManager;
import oracle.communications.inventory.api.number.TelephoneNumberSearchCriteria;
import oracle.communications.inventory.api.number.container.TelephoneNumberData;
import oracle.communications.inventory.api.number.container.TelephoneNumberResult;
import oracle.communications.inventory.api.service.PartyRoleServiceSearchCriteria;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;

/**
 * Domain handler for TelephoneNumber and TNCondition objects.
 **/
public class TelephoneNumberManagerImpl extends BaseInvManager implements TelephoneNumberManager {

    /**
     * Logger shared by every instance of the manager. Each instance samples its debug level once,
     * into debugEnabled.
     */
    private static final Log log = LogFactory.getLog(TelephoneNumberManagerImpl.class);
    /**
     * Sampled when the instance is built, so a later change to the log level does not alter debug
     * output of an existing manager; recallDisconnectedTelephoneNumber and getInventoryGroups ask
     * the logger directly instead.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    /**
     * Property used for ascending ordering in searches and range lookups, so results come back
     * sorted by the formatted number.
     */
    private static final String DEFAULT_TN_ORDER_BY = "name";
    /**
     * Native SQL with two positional parameters, both bound to the same entityId in
     * validateDeleteTelephoneNumbers. Each half of the union yields the literal 1 when a
     * tnconsumer row for the number shares its entityid with a tnassignment row (first half) or a
     * tnreservation row (second half). Any returned row therefore means the number has assignment
     * or reservation history.
     */
    private static final String TN_HISTORY_CONSUMERS_SQL = "select 1 from tnconsumer t0, tnassignment t1, telephonenumber t2 where (t0.entityid = t1.entityid and t0.telephonenumber = ?) union select 1 from tnconsumer t0, tnreservation t1, telephonenumber t2 where (t0.entityid = t1.entityid and t0.telephonenumber = ?)";

    /**
     * The constructor for TelephoneNumberManagerImpl.
     */
    public TelephoneNumberManagerImpl() {
        //empty
    }

    /**
     * Creates and returns a new TelephoneNumberSearchCriteria object. The required parameters for searching the database
     * should be set before using it to query the database.
     *
     * @return the new TelephoneNumberSearchCriteria
     */
    @Override
    public TelephoneNumberSearchCriteria makeTelephoneNumberSearchCriteria() {
        // Returns a new criteria object on each call; callers fill in its criteria items and then
        // pass it to findTelephoneNumbers.
        return new TelephoneNumberSearchCriteriaImpl();
    }

    /*
    * (non-Javadoc)
    * @see oracle.communications.inventory.api.number.TelephoneNumberManager#makeTelephoneNumberData()
    */
    @Override
    public TelephoneNumberData makeTelephoneNumberData() {
        return new TelephoneNumberData();
    }

    /**
     * Creates and returns a new instance of a TNCondition entity.
     * <p/>
     * This method can only create instances that are not persistent, i.e. not known
     * to the persistence layer.
     * Instances created using this method must be made persistent using the
     * persistence layer methods available by clients.
     *
     * @return a new unpopulated TNCondition entity
     */
    @Override
    public TNCondition makeTNCondition() {
        // Built through the base manager's makeEntity; the condition stays non-persistent until a
        // create call such as createEntity runs on it.
        return makeEntity(TNCondition.class);
    }

    /**
     * Creates and returns a new instance of a TelephoneNumber entity.
     *
     * @return a new unpopulated TelephoneNumber entity
     */
    @Override
    public TelephoneNumber makeTelephoneNumber() {
        return makeEntity(TelephoneNumber.class);
    }

    /**
     * Creates and returns a TelephoneNumber entity from the specified TelephoneNumber.
     * <br>
     * <br>If the TelephoneNumber is null then an IllegalArgumentException is
     * thrown.
     *
     * @param telephoneNumber the TelephoneNumber to create an entity for
     * @return the created TelephoneNumber entity
     * @throws oracle.communications.inventory.api.framework.persistence.DuplicateEntityException if the specified phone number exists already
     * @throws oracle.communications.inventory.api.exception.ValidationException               if a business rule is violated
     */
    @Override
    public TelephoneNumber createTelephoneNumber(TelephoneNumber telephoneNumber) throws DuplicateEntityException, ValidationException {
        if (debugEnabled) {
            log.debug("", "Entered TelephoneNumberManager.createTelephoneNumber ");
        }
        // A null argument is reported through log.exception with an IllegalArgumentException.
        if (telephoneNumber == null) {
            log.exception("number.telephoneNumbersIsNull", new IllegalArgumentException());
        }
        // An entity that is already persistent is not created again; the caller gets null, not the
        // existing instance.
        if (isPersistent(telephoneNumber)) {
            return null;
        }
        // Runs the duplicate and specification checks before validateTN, which on create adds an
        // error for PortedOut numbers; all of these record errors rather than stopping at once.
        validateCreateTelephoneNumber(telephoneNumber);

        validateTN(telephoneNumber, CREATE_OPER);
        // Any error in the feedback provider stops creation and yields null, whether it came from
        // the checks above or from earlier work in the same request.
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        try {
            // The single number is treated as a one-element range, with from and to both set to
            // its id. It therefore reuses the range path, including the edit-mask, numeric and
            // 19-character checks.
            String fromRange =  telephoneNumber.getId();
            String toRange = fromRange;

            // Null groups and conditions mean no InvGroupRef or TNCondition copies are made. This
            // is the public five-argument overload, so tn.optimisticCreationDisabled decides
            // whether the optimistic path is tried first.
            List<TelephoneNumber> createdList = createTelephoneNumbers(fromRange, toRange,
                    telephoneNumber, null, null);
            // The range path returns entities re-read from the database, so the object returned
            // here is a newly created instance, not the argument passed in.
            telephoneNumber = createdList.iterator().next();
        } catch (ValidationException ve) {
            // Validation failures propagate to the caller. Any other failure is only logged, and
            // the method then returns its argument.
            throw ve;
        } catch (Throwable t) {
            log.error("", t);
        } finally {
            // The policy check runs both when creation succeeds and when it throws.
            RequestPolicyHelper.checkPolicy();
        }
        return telephoneNumber;
    }

    /**
     * Updates the state of the given TelephoneNumber entity.
     *
     * @param telephoneNumber the TelephoneNumber to update
     * @throws ValidationException
     */
    @Override
    public void updateTelephoneNumber(TelephoneNumber telephoneNumber) throws ValidationException {
        try {
            if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.updateTelephoneNumber ");
            // updateTN wraps the base updateEntity and runs its own policy check as well, so the
            // check happens on both levels.
            updateTN(telephoneNumber);
            if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.updateTelephoneNumber ");
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Return a list of TelephoneNumber meeting the criteria specified in a
     * TelephoneNumberSearchCriteria object.
     *
     * @param criteria the TelephoneNumberSearchCriteria to use
     * @return TelephoneNumber entities that match the criteria
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    @Override
    public List<TelephoneNumber> findTelephoneNumbers(TelephoneNumberSearchCriteria criteria) throws ValidationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.findTelephoneNumbers ");
        // Raw list so the untyped findMatches result can be assigned directly; it stays empty on
        // every early exit below.
        List result = new ArrayList();
        if (criteria == null) {
            log.exception("number.telephoneNumberQueryCriteriaIsNull", new IllegalArgumentException());
        }
        // Party, role and service criteria take a separate query path. When any are present, every
        // other criterion on this object is ignored.
        if (!Utils.isEmpty(criteria.getPartyRoleServiceSearchCriterias())) {
            RequestPolicyHelper.checkPolicy();
            return getTNsByPartyRoleService(criteria.getPartyRoleServiceSearchCriterias());
        }
        Finder finder = PersistenceHelper.makeFinder();
        CriteriaItem rangeFrom = criteria.getRangeFrom();
        CriteriaItem rangeTo = criteria.getRangeTo();
        CriteriaItem name = criteria.getName();
        CriteriaItem id = criteria.getId();
        TelephoneNumberSpecification[] tnSpecs = criteria.getTelephoneNumberSpecs();

        // params and values grow in lockstep: each named parameter written into the filter adds
        // its name and its value at the same index, which setParameters relies on. vars and
        // varTypes collect extra JPQL variables that the helper builders declare.
        List<String> params = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        List<Class> varTypes = new ArrayList<>();
        List<String> vars = new ArrayList<>();

        CriteriaItem citem = null;
        String rangeFilter = "";
        //validate start and end range
        if (rangeFrom != null || rangeTo != null) {
            Collection<TelephoneNumber> tnCandidates = new ArrayList<TelephoneNumber>();
            long tnFrom = 0;
            long tnTo = 0;
            //validate the query strings
            if (rangeFrom != null && rangeFrom.getValue() != null) {
                // Long.valueOf throws NumberFormatException for non-numeric text, and it is not
                // caught in this method.
                tnFrom = Long.valueOf(rangeFrom.getValue().toString());
            }
            if (rangeTo != null && rangeTo.getValue() != null) {
                tnTo = Long.valueOf(rangeTo.getValue().toString());
            }

            //compare if rangeFrom and RangeTo are in proper order
            if (rangeTo != null && tnTo < tnFrom) {
                log.exception("number.numberInvalid", new IllegalArgumentException());
            }
            // The range clause is built now into the shared params and values, so its parameters
            // come first; the clause text is added to the filter once that builder exists.
            rangeFilter = buildRangeFilter(tnFrom, tnTo, params, values);

            //Store the existing collection from the same DB
            Finder existingTNFinder = PersistenceHelper.makeFinder();
            // A probe limited to one row decides whether anything exists in the range at all. If
            // nothing does, the full query is skipped and an empty list is returned. Only the
            // emptiness of this result matters.
            tnCandidates.addAll(getExistingTelephoneNumbers(existingTNFinder, tnFrom, tnTo, 1));
            existingTNFinder.close();
            if (Utils.isEmpty(tnCandidates)) {
                finder.close();
                return result;
            }
        }
        //find out the inv group mapped to the given service specification
        Collection<InventoryGroup> groups = new ArrayList<>();
        // A service specification name narrows the search to the inventory groups attached to that
        // specification. An unknown name, or a specification with no groups, ends the search with
        // an empty list.
        if (criteria.getServiceSpecName() != null) {
            groups = findInventoryGroupsByServiceSpec((String) criteria.getServiceSpecName().getValue());
            if (Utils.isEmpty(groups)) {
                finder.close();
                RequestPolicyHelper.checkPolicy();
                return result;
            }
        }
        // When both service-spec groups and explicit groups are given, only their intersection, by
        // equals, is kept. For example, spec groups {A,B} and criteria groups {B,C} leave {B},
        // while disjoint sets end the search with no results. Without a service spec, the explicit
        // groups are used as given.
        if (!Utils.isEmpty(criteria.getInventoryGroups())) {
              if (!Utils.isEmpty(groups)) {
                  // for combination service specification & invtGp, if the inv grp is different for service spec defn than the invtGp associated with TN spec
                  boolean commonGrpFound = false;
                  List<InventoryGroup> commonGroups = new ArrayList<>();
                  List<InventoryGroup> criteriaGroups = criteria.getInventoryGroups();
                  for (InventoryGroup serSpecGroup : groups) {
                      for (InventoryGroup criteriaGroup : criteriaGroups) {
                          if (criteriaGroup.equals(serSpecGroup)) {
                              commonGrpFound = true;
                              commonGroups.add(criteriaGroup);
                          }
                      }
                  }
                  if (!commonGrpFound) {
                      finder.close();

                        RequestPolicyHelper.checkPolicy();
                      return result;
                  } else {
                      // groups is the list obtained from the group manager, not the criteria's
                      // list, so replacing its contents here leaves the criteria unchanged.
                      groups.clear();
                      groups.addAll(commonGroups);
                  }
              } else {

                  groups = criteria.getInventoryGroups();
              }
        }
        // Counting errors before the filter is built lets the check below tell new errors caused
        // by invalid criteria apart from errors left by earlier work in the request.
        int currentErrors = 0;
        //get the number of current errors positioned in the feedback provider
        FeedbackProvider fp = FeedbackProviderImpl.getFeedbackProvider();
        if (fp != null) {
            currentErrors = fp.getErrors().size();
        }
        StringBuilder filter = new StringBuilder("");

        try {
            // Each clause gets an " AND " prefix only when something already precedes it in
            // filter. The same guard repeats before every clause below, so any subset of criteria
            // joins correctly.
            if (!Utils.isBlank(rangeFilter)) {
                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }
                filter.append(rangeFilter);
            }

            finder.setResultClass(TelephoneNumber.class);
            if (name != null) {
                // Case-insensitive operators on name and id are mapped to their case-sensitive
                // counterparts. For example, BEGINS_WITH_IGNORE_CASE '555' is run as BEGINS_WITH
                // '555'.
                name.setOperator(getStandardOperator(name.getOperator()));
                QueryHelper.buildCriteriaItemFilter(name, filter, params, values);
            }
            if (id != null) {
                id.setOperator(getStandardOperator(id.getOperator()));
                QueryHelper.buildCriteriaItemFilter(id, filter, params, values);
            }
            QueryHelper.buildSpecsFilter(tnSpecs, filter, params, values);
            QueryHelper.applyAdditionalFilter(criteria, filter, params, values);

            QueryHelper.applyAdditionalAdminStateFilter(criteria, filter, params, values);
            citem = criteria.getAdminState();
            // The admin state arrives as a string and is converted to InventoryState before it is
            // bound.
            if (citem != null && citem.getValue() != null) {
                QueryHelper.buildAdminStateFilter((InventoryState.getEnum((String) citem.getValue())), filter, params, values);
            }
            boolean vReservationDefined = false;
            citem = criteria.getReservedForType();

            // A reservation type restricts the results to numbers that have a TNReservation of
            // that type, through a subquery on the reservation's telephone number.
            if (citem != null) {
                ReservedForType reservedForType = ReservedForType.getEnum((String) citem.getValue());

                vReservationDefined = true;
                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }

                filter.append(" o.entityId IN (select vReservation.telephoneNumber.entityId from TNReservation vReservation where ");
                filter.append("  vReservation.reservedForType = :pReservedForType )");
                params.add("pReservedForType");
                values.add(reservedForType);
            }
            citem = criteria.getReservedFor();
            // This subquery uses its own alias, vReservation1, and stands as a separate IN clause.
            // When both type and reservedFor are given, the two conditions may be satisfied by
            // different reservations of the same number.
            if (citem != null) {
                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }
                filter.append(" o.entityId IN (select vReservation1.telephoneNumber.entityId from TNReservation vReservation1 where ");
                filter.append("  (vReservation1.reservedFor = :pReservedFor))");
                params.add("pReservedFor");
                values.add(citem.getValue());
            }
            CriteriaItem conditionItem = criteria.getConditionType();
            CriteriaItem assignmentItem = criteria.getAssignmentType();
            ConditionType conditionType = null;
            AssignmentState assignmentState = null;
            // An unrecognized condition type or assignment state string is reported as a
            // validation error. The enum stays null, so the related filter is skipped, and the
            // error-count check further down then raises an exception.
            if (conditionItem != null && conditionItem.isValueSet()) {
                conditionType = ConditionType.getEnum((String) conditionItem.getValue());
                if (conditionType == null) {
                    log.validationError("number.invalidConditionType", (String) conditionItem.getValue());
                }
            }
            if (assignmentItem != null && assignmentItem.isValueSet()) {
                assignmentState = AssignmentState.getEnum(assignmentItem.getValue().toString());
                if (assignmentState == null) {
                    log.validationError("number.invalidAssignmentState", assignmentItem.getValue().toString());
                }
            }

            //Build Reservations Filter to Filter These object query by reservation for.
            if (criteria.getReservations() != null) {
                List reservations = criteria.getReservations();
                if (!Utils.isEmpty(reservations)) {
                    QueryHelper.buildReservationFilter(reservations, filter, TelephoneNumber.class, params, values);
                }
            }

            //Exclude reservations (TNReservationDAO entity references) if requested
            if (criteria.getExcludeReservations()) {
                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }
                filter.append(" o.entityId NOT IN (SELECT vConsumer.telephoneNumber.entityId FROM TNConsumer vConsumer");
                filter.append(" WHERE vConsumer.entityClass = 'TNReservationDAO' AND vConsumer.telephoneNumber IS NOT NULL)");
            }
            // With excludeConditions set, any conditionType criterion is not applied; only the
            // assignment state below is still filtered.
            if (criteria.getExcludeConditions()) {
                //Exclude telephone numbers having non-expired conditions
                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }
                filter.append(" o.entityId NOT IN ( SELECT vConsumer.telephoneNumber.entityId FROM TNConsumer vConsumer");
                // Only conditions whose end date is after the current date exclude a number; a
                // condition with an earlier end date does not.
                filter.append(" WHERE vConsumer.entityClass = 'TNConditionDAO' AND vConsumer.endDate > :pCurrentDate_ ) ");
                params.add("pCurrentDate_");
                values.add(Utils.getCurrentDate());

                if (assignmentState != null) {
                     // UNASSIGNED is matched by the isAvailable flag being 1, not by assignment
                     // records. activateTelephoneNumbers and recall processing are the places in
                     // this class that set that flag to 1.
                     if (assignmentState == AssignmentState.UNASSIGNED) {
                         if (!Utils.checkBlank(filter.toString().trim())) {
                             filter.append(" AND ");
                         }
                         filter.append(" o.isAvailable = :pIsAvailable");
                         params.add("pIsAvailable");
                         values.add(1);
                     } else {
                         StringBuilder filterStr = new StringBuilder();
                         QueryHelper.buildAssignmentStateFilter(assignmentState, params, values, vars, varTypes, filterStr, TelephoneNumber.class);
                         if (filterStr.length() > 0) {
                             if (!Utils.checkBlank(filter.toString().trim())) {
                                 filter.append(" AND ");
                             }
                             filter.append(filterStr.toString());
                         }
                     }
                }
            } else if ((conditionType != null) && (assignmentState != null)) {
                //both condition and assignment present
                StringBuilder filterStr = new StringBuilder();
                QueryHelper.buildAssignmentStateFilterWithConditions(assignmentState, conditionType, params, values, vars, varTypes, filterStr, TelephoneNumber.class);
                if (filterStr.length() > 0) {
                    if (!Utils.checkBlank(filter.toString().trim())) {
                        filter.append(" AND ");
                    }
                    filter.append(filterStr.toString());
                }
            } else if (conditionType != null) {
                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }
                filter.append(" o.entityId  IN ( SELECT vConsumer.telephoneNumber.entityId FROM TNConsumer vConsumer, TNCondition vCondition");
                filter.append(" WHERE (vCondition.entityId = vConsumer.entityId AND vCondition.type = :pConditionType");
                filter.append(" AND (vCondition.endDate IS NULL OR vCondition.endDate > :pEndDate) ) )");

                params.add("pConditionType");
                values.add(conditionType);

                Date date = new Date();
                params.add("pEndDate");
                values.add(date);
            } else if (assignmentState != null) {
                if (assignmentState == AssignmentState.UNASSIGNED) {
                    if (!Utils.checkBlank(filter.toString().trim())) {
                        filter.append(" AND ");
                    }
                    filter.append(" o.isAvailable = :pIsAvailable");
                    params.add("pIsAvailable");
                    values.add(1);
                } else {
                    StringBuilder filterStr = new StringBuilder();
                    QueryHelper.buildAssignmentStateFilter(assignmentState, params, values, vars, varTypes, filterStr, TelephoneNumber.class);
                    if (filterStr.length() > 0) {
                        if (!Utils.checkBlank(filter.toString().trim())) {
                            filter.append(" AND ");
                        }
                        filter.append(filterStr.toString());
                    }
                }
            }
            //Build Specification Filters
            QueryHelper.buildSpecificationFilter(criteria.getTelephoneNumberSpecification(), filter, params, values);
            QueryHelper.buildSpecificationFilter(criteria.getTelephoneNumberSpecName(), filter, params, values);

            //Build Inventory Group Filters
            if (!Utils.isEmpty(groups)) {
                finder.addJPQLJoin("groups vInvGroupRef");

                StringBuilder grpFilter = new StringBuilder("");
                // Entity ids are extracted so the IN clause binds plain Long values rather than
                // group entities.
                Object[] entityArray = groups.toArray(new InventoryGroup[groups.size()]);
                Long[] entityIdArray = new Long[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    entityIdArray[i] = ((InventoryGroup) entityArray[i]).getEntityId();
                }
                QueryHelper.buildFilterForINClause(grpFilter, entityIdArray, params, values, "entityId", "vInvGroupRef.invGroup.");
                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }
                filter.append(grpFilter.toString());
            }

            String expression = null;
            //get the globalSearchCriteria from the criteria
            expression = criteria.getGlobalSearchCriteria();
            // An exception is raised only when errors were added after currentErrors was captured.
            // For example, 2 errors before and 3 now means an invalid criterion was found while
            // the filter was being built.
            if (FeedbackProviderImpl.hasErrors() && fp != null) {
                if (currentErrors < fp.getErrors().size()) {
                    log.exception("number.invalidTNQueryCriteria", new IllegalArgumentException());
                }
            }
            if (!Utils.isEmpty(criteria.getTelephoneNumberOIDs())) {
                // OIDs are converted in place to numeric entity ids, so the array holds Strings
                // before the loop and the ids from Utils.getEntityId after it.
                Object[] ids = criteria.getTelephoneNumberOIDs().toArray(new Object[criteria.getTelephoneNumberOIDs().size()]);
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = Utils.getEntityId((String) ids[i]);
                }

                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }
                QueryHelper.buildFilterForINClause(filter, ids, params, values, "entityId");
            }

            // Drops numbers that appear on either side of an Attachment whose class on that side
            // is TelephoneNumberDAO. A single parameter serves both subqueries.
            if (criteria.getExcludeInvolvedTN()) {
                String itemNameParam;
                if (!Utils.checkBlank(filter.toString().trim())) {
                    filter.append(" AND ");
                }

                itemNameParam = QueryHelper.createParam(params, "excludeInvolvedTN");
                filter.append(" NOT EXISTS (SELECT vAttachment.fromEntityId FROM Attachment vAttachment WHERE vAttachment.fromEntityRef = o.entityId AND vAttachment.fromEntityClass = :" + itemNameParam + " ) " +
                        "AND NOT EXISTS (SELECT vAttachmentto.toEntityId FROM Attachment vAttachmentto WHERE vAttachmentto.toEntityRef = o.entityId AND vAttachmentto.toEntityClass = :" + itemNameParam + " )");

                params.add(itemNameParam);
                values.add("TelephoneNumberDAO");

            }
            //Build Extensible Queries
            new CharacteristicsQueryHelper()
                    .buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filter, params, values, vars, finder);
            //Query the database for the data
            finder.setJPQLFilter(filter.toString());
            // Parameters are set only after every clause, including characteristic filters, has
            // appended to params and values, so the two arrays line up.
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            // Applies the criteria's paging range to the finder.
            QueryHelper.buildRange(criteria, finder);
            // Ordering by name can be switched off through the criteria.
            if (criteria.getDisableOrdering() == false) {
                finder.addAscendingOrdering(DEFAULT_TN_ORDER_BY);
            }
            // The base manager's findMatches runs the query with the criteria, which it receives
            // as well.
            result = (List) findMatches((InventoryFinder) finder, criteria);
        } finally {
            // The finder is closed and the policy check runs on every exit from the try, including
            // when building the filter throws.
            if (finder != null) {
                finder.close();
            }
            if (debugEnabled) {
                log.debug("", "Leaving TelephoneNumberManager.findTelephoneNumbers ");
            }
            RequestPolicyHelper.checkPolicy();
        }

        return result;
    }

    /**
     * This method will translate the operator to standard Operator type.
     *
     * @param criteriaOperator CriteriaOperator
     * @return the case sensitive counterpart of the operator
     */
    private CriteriaOperator getStandardOperator(CriteriaOperator criteriaOperator) {
        // Operators that have no IGNORE_CASE form are returned unchanged.
        if (criteriaOperator.equals(CriteriaOperator.ENDS_WITH_IGNORE_CASE)) {
            criteriaOperator = CriteriaOperator.ENDS_WITH;
        } else if (criteriaOperator.equals(CriteriaOperator.CONTAINS_IGNORE_CASE)) {
            criteriaOperator = CriteriaOperator.CONTAINS;
        } else if (criteriaOperator.equals(CriteriaOperator.BEGINS_WITH_IGNORE_CASE)) {
            criteriaOperator = CriteriaOperator.BEGINS_WITH;
        } else if (criteriaOperator.equals(CriteriaOperator.EQUALS_IGNORE_CASE)) {
            criteriaOperator = CriteriaOperator.EQUALS;
        }
        return criteriaOperator;
    }

    /**
     * This method will return the List of Inventory Groups from the DB by search criteria as Service Specification name
     *
     * @param serviceSpecName ServiceSpecification name
     * @return List of Inventory Groups
     */
    private List<InventoryGroup> findInventoryGroupsByServiceSpec(String serviceSpecName) {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.findInventoryGroupsByServiceSpec ");
        // A null name returns null, while an unknown name returns an empty list; the caller in
        // findTelephoneNumbers tests either case with Utils.isEmpty.
        if (serviceSpecName == null) {
            return null;
        }
        Finder finder = null;
        ServiceSpecification serviceSpec = null;
        List<InventoryGroup> groups = new ArrayList<>();
        try {
            finder = PersistenceHelper.makeFinder();
            Collection<ServiceSpecification> serviceSpecs = finder.findByName(ServiceSpecification.class, serviceSpecName);
            if (serviceSpecs == null || serviceSpecs.size() <= 0) {
                log.error("number.cantFindServiceSpecByName", serviceSpecName);
                return groups;
            } else {
                // When several specifications share the name, only the first one returned is used.
                serviceSpec = serviceSpecs.iterator().next();
                groups = PersistenceHelper.makeInventoryGroupManager().getInventoryGroupsForResource(serviceSpec);
                // Normalizes a null from the group manager to an empty list, so callers need no
                // null check after a successful lookup.
                if (groups == null) {
                    groups = new ArrayList<>();
                }
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.findInventoryGroupsByServiceSpec ");
        return groups;
    }

    /**
     * This method will return the inventory group using the name given.
     *
     * @param inventoryGroupName InventoryGroup name
     * @return InventoryGroup
     * @throws oracle.communications.inventory.api.exception.ValidationException validation exception
     */
    private InventoryGroup findInventoryGroupByName(String inventoryGroupName) throws ValidationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.findInventoryGroupByName ");
        if (inventoryGroupName == null) {
            return null;
        }
        Finder finder = null;
        InventoryGroup inventoryGroup;
        try {
            finder = PersistenceHelper.makeFinder();
            Collection<InventoryGroup> invGroups = finder.findByName(InventoryGroup.class, inventoryGroupName);
            // An unknown name records a validation error and returns null. When names repeat, the
            // first group found is used.
            if (invGroups == null || invGroups.size() <= 0) {
                log.validationError("inventoryGroup.validateNameError", inventoryGroupName);
                return null;
            } else {
                inventoryGroup = invGroups.iterator().next();
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.findInventoryGroupByName ");
        return inventoryGroup;
    }

    /**
     * Method to find the TNs by party, based on the criterias specified.
     *
     * @param criterias party, role and service search criterias
     * @return the matching telephone numbers, or null if no criterias are given
     */
    private List<TelephoneNumber> getTNsByPartyRoleService(List<PartyRoleServiceSearchCriteria> criterias) {
        if (Utils.isEmpty(criterias)) {
            return null;
        }
        Finder finder = null;
        try {
            List<String> params = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            List<TelephoneNumber> result = new ArrayList<>();
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(TelephoneNumber.class);
            //Create General filter for criteria
            StringBuilder filterStr = new StringBuilder("");
            // Ties each number to a TNAssignment and that assignment to a Service's
            // telephoneNumberAssignments. vTNAssignment and vService are declared on the finder
            // further down.
            filterStr.append(" o = vTNAssignment.telephoneNumber ");
            filterStr.append(" AND vTNAssignment MEMBER OF vService.telephoneNumberAssignments ");
            // The parameter is the persistence layer's maximum date, so only assignments with a
            // null end date or an end date at that maximum match.
            filterStr.append(" AND (vTNAssignment.endDate IS NULL OR vTNAssignment.endDate >= :pEndDate) ");
            params.add("pEndDate");
            values.add(PersistenceHelper.getMaxDate());

            // index suffixes the variable and parameter names of each criterion, for example
            // vPartyServiceRel0 and pPartyId0, then vPartyServiceRel1 and pPartyId1. It advances
            // only for criteria that set a party field.
            int index = 0;
            for (PartyRoleServiceSearchCriteria crit : criterias) {
                // A criterion with none of party id, party name or role specification set adds
                // nothing and uses no index. All criteria that do set one are ANDed, each through
                // its own relation variable on the same service.
                if ((crit.getPartyId() != null && crit.getPartyId().isValueSet()) || (crit.getPartyName() != null && crit.getPartyName().isValueSet()) || (crit.getPartyRoleSpecificationName() != null && crit.getPartyRoleSpecificationName().isValueSet())) {
                    filterStr.append(" AND ");
                    String varName = "vPartyServiceRel" + index;
                    filterStr.append(varName + " MEMBER OF vService.party ");
                    if (crit.getPartyId() != null && crit.getPartyId().isValueSet()) {
                        String parmName = "pPartyId" + index;
                        // translateStringMatch renders the comparison for the given operator and
                        // appends its parameter name and value to params and values.
                        String partyIdStr = " AND " + QueryHelper.translateStringMatch(varName + ".party.id", parmName, crit.getPartyId().getOperator(), false, crit.getPartyId().getValue(), params, values);
                        filterStr.append(partyIdStr);

                    }
                    if (crit.getPartyName() != null && crit.getPartyName().isValueSet()) {
                        String parmName = "pPartyName" + index;
                        String partyNameStr = " AND " + QueryHelper.translateStringMatch(varName + ".party.name", parmName, crit.getPartyName().getOperator(), false, crit.getPartyName().getValue(), params, values);
                        filterStr.append(partyNameStr);
                    }
                    if (crit.getPartyRoleSpecificationName() != null && crit.getPartyRoleSpecificationName().isValueSet()) {
                        String paramName = "pPartyRoleSpecName" + index;
                        StringBuilder partyRoleSpecFilter = new StringBuilder("");
                        // The role specification name is matched through the inventory role whose
                        // entityId, prefixed with '-', appears inside the relation's
                        // fromEntityRoleKey, as tested with LOCATE.
                        partyRoleSpecFilter.append(" AND vInventoryRole.specification = vSpec ");
                        partyRoleSpecFilter.append(" AND vService.entityId = " + varName + ".service.entityId ");
                        partyRoleSpecFilter.append(" AND ");
                        partyRoleSpecFilter.append(QueryHelper.translateStringMatch("vSpec.name", paramName, crit.getPartyRoleSpecificationName().getOperator(), false, crit.getPartyRoleSpecificationName().getValue(), params, values));
                        partyRoleSpecFilter.append(" AND LOCATE(CONCAT('-', vInventoryRole.entityId), " + varName + ".fromEntityRoleKey)>0  ");
                        filterStr.append(partyRoleSpecFilter.toString());
                        // These two variables use fixed names, not names suffixed with index.
                        finder.addVariable(InventoryRole.class, "vInventoryRole");
                        finder.addVariable(Specification.class, "vSpec");
                    }
                    index++;
                    ;
                    // Add additional variable forcing joins
                    finder.addVariable(PartyServiceRel.class, varName);
                }
            }
            finder.setJPQLFilter(filterStr.toString());
            if (params.size() > 0) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }
            String[] varNames = {"vTNAssignment", "vService"};
            Class[] varTypes = {TNAssignment.class, Service.class};
            // Declares the assignment and service variables the base filter refers to.
            finder.declareVariables(varTypes, varNames);

            finder.addAscendingOrdering((new String[]{DEFAULT_TN_ORDER_BY}));

            // Results are copied into a new list before the finder is closed in the finally block.
            result.addAll((List<TelephoneNumber>) finder.findMatches());

            return result;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Returns the conditions of the given telephone number.
     * Errors are logged and null is returned in that case.
     *
     * @param telephoneNumber TelephoneNumber object
     * @return Collection of Condition
     * @throws ValidationException
     */
    @Override
    public List<TNCondition> getTNConditions(TelephoneNumber telephoneNumber) throws ValidationException {
        List<TNCondition> conditionList = null;
        try {
            if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.getTNConditions ");
            // Conditions are found through the generic condition manager, with the number as the
            // resource criterion, and the result is cast to TNCondition.
            ConditionManager condMgr = PersistenceHelper.makeConditionManager();
            ConditionSearchCriteria conditionSearchCriteria = condMgr.makeConditionSearchCriteria();
            CriteriaItem cItem = conditionSearchCriteria.makeCriteriaItem();
            cItem.setValue(telephoneNumber);
            conditionSearchCriteria.setResource(cItem);
            conditionList = (List<TNCondition>) condMgr.findConditions(conditionSearchCriteria);

        } catch (Exception e) {
            // Any failure is logged and conditionList stays null.
            log.error("", e, "Error finding conditions for telephone number");
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.getTNConditions ");
        return conditionList;
    }

    /**
     * Private method to build a range filter to support create/find/assignment use cases.
     * <p/>
     * Note: if rangeFrom and rangeTo differ and neither is positive, a filter exclusion clause
     * is returned ("o.id = 0")
     *
     * @param rangeFrom long start range for filter
     * @param rangeTo   long end range for filter
     * @param params    Collection for collection of jpl parameter names
     * @param values    Collection for collection of jpl parameter values
     * @return String
     */
    private String buildRangeFilter(long rangeFrom, long rangeTo, Collection<String> params, Collection<Object> values) {
        Utils.checkNull(params, "", "params == null");
        Utils.checkNull(values, "", "values == null");
        if (debugEnabled) {
            log.debug("", "Entered buildRangeFilter with rangeFrom and rangeTo -" + rangeFrom + ", " + rangeTo);
        }
        //add the where clause based on the start and end range
        if (rangeFrom == rangeTo) {
            if (debugEnabled) log.debug("", "Finding single TN");
            params.add("pId");
            values.add("" + rangeFrom);
            return " FUNC ('to_number', o.id)  = :pId";
        } else {
            StringBuilder filterStr = new StringBuilder();
            // A non-positive bound leaves that side open. For example, from 100 and to 0 yields
            // only the >= clause with pRangeFrom.
            if (rangeFrom > 0) {
                filterStr.append(" FUNC ('to_number', o.id) >= :pRangeFrom");
                params.add("pRangeFrom");
                values.add(rangeFrom);
            }
            if (rangeTo > 0) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(" FUNC ('to_number', o.id) <= :pRangeTo");
                params.add("pRangeTo");
                values.add(rangeTo);
            }

            // For example, from -5 and to -1 adds neither comparison, so the whole filter is just
            // "o.id = 0".
            if (rangeFrom <= 0 && rangeTo <= 0) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                //match nothing
                filterStr.append("o.id = 0");
            }
            return filterStr.toString();
        }
    }

    /**
     * private method i.e., Helper method to retrieve the tn from the DB.
     *
     * @param finder  Finder to perform the search
     * @param rangeFrom long start range
     * @param rangeTo   long end range
     * @param maxTns  int maximum number of TelephoneNumbers to be retrieved from the database,
     *                limited to 10000.
     * @return Collection of TelephoneNumber
     */
    private Collection<TelephoneNumber> getExistingTelephoneNumbers(Finder finder, long rangeFrom, long rangeTo, int maxTns) {
        if (debugEnabled) {
            log.debug("", "Entered getExestingTNs with rangeFrom, rangeTo, maxTNs - " + rangeFrom + ", " + rangeTo + ", " + maxTns);
        }
        //limit the maxTNs to 10000, a value of 0 also means 10000
        if (maxTns > 10000 || maxTns == 0) {
            maxTns = 10000;
        }

        Utils.checkNull(finder, "", "finder cannot be null");

        Collection<TelephoneNumber> collection = null;
        try {
            finder.setResultClass(TelephoneNumber.class);
            StringBuilder filterStr = new StringBuilder();

            Collection<String> params = new ArrayList<String>();
            Collection<Object> values = new ArrayList<Object>();

            // Fresh params and values are used, so this query does not share parameters with any
            // caller's filter.
            String filter = buildRangeFilter(rangeFrom, rangeTo, params, values);
            if (!Utils.isBlank(filter)) {
                filterStr.append(filter);
            }

            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }
            // A negative maxTns skips setRange, leaving the query without a row limit.
            if (maxTns > 0) {
                finder.setRange(0, maxTns);
            }
            finder.addAscendingOrdering(DEFAULT_TN_ORDER_BY);
            // A null result and any exception both end with an empty list being returned.
            collection = finder.findMatches();
            if (collection != null) {
                if (debugEnabled)
                    log.debug("", "Leaving getExestingTNs. No. of TNs found - " + collection.size());
                return (collection);
            }
        } catch (Exception e) {
            log.error("", e);
        }
        return new ArrayList<TelephoneNumber>();
    }

    /**
     * This method will return the TNAssignments for the Telephone numbers specified in the parameter
     * Only current assignments will be retrieved.
     *
     * @param telephoneNumbers Collection of TelephoneNumber object
     * @return Collection of TNAssignment
     * @throws ValidationException
     */
    @Override
    public Collection<TNAssignment> findTNAssignments(Collection<TelephoneNumber> telephoneNumbers) throws ValidationException {
        Finder finder = null;
        List<TNAssignment> assignmentList = null;
        try {
            if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.findTNAssignments ");
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(TNAssignment.class);
            List<String> params = new ArrayList<>();
            List<Object> values = new ArrayList<>();

            //prepare the string array for the telephoneNumbers
            String[] tnArray = new String[telephoneNumbers.size()];
            int i = 0;
            for (TelephoneNumber tn : telephoneNumbers) {
                // Matching is by id, the unformatted number, not by the formatted name.
                tnArray[i] = tn.getId();
                i++;
            }
            StringBuilder filterStr = new StringBuilder("");
            QueryHelper.buildFilterForINClause(filterStr, tnArray, params, values, "telephoneNumber.id");
            // Current means an active object state, an end date after now, and an admin state of
            // ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN.
            filterStr.append(" AND o.objectState = :pObjectState AND o.endDate > :pDate AND (o.adminState = :pAssign OR o." +
                    "adminState = :pPendingAssign OR o.adminState = :pPendingUnAssign)");
            params.add("pObjectState");
            values.add(ObjectState.ACTIVE);
            Date date = new Date();
            //only assignments ending after the current date are returned
            params.add("pDate");
            values.add(date);
            params.add("pAssign");
            values.add(AssignmentState.ASSIGNED);
            params.add("pPendingAssign");
            values.add(AssignmentState.PENDING_ASSIGN);
            params.add("pPendingUnAssign");
            values.add(AssignmentState.PENDING_UNASSIGN);
            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            if (debugEnabled) log.debug("Leaving TelephoneNumberManager.findTNAssignments ");
            assignmentList = (List<TNAssignment>) finder.findMatches();
        } catch (Exception e) {
            // A failure is logged and the method returns null.
            log.error("", e);
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        return assignmentList;
    }

    /**
     * method to find a list of TN's based on the name passed
     */
    @Override
    public List<TelephoneNumber> findTelephoneNumbers(String[] phoneNumbers, boolean eagerFetchConsumers) throws ValidationException {
        Finder finder = null;
        try {
            if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.findTelephoneNumbers ");
            finder = PersistenceHelper.makeFinder();
            StringBuilder filterStr = new StringBuilder("");
            List<String> params = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            // Matches on name, the formatted form produced by formatName, so callers must pass the
            // formatted numbers.
            QueryHelper.buildFilterForINClause(filterStr, phoneNumbers, params, values, "name");
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

            finder.setJPQLFilter(filterStr.toString());
            finder.setResultClass(TelephoneNumber.class);
            Collection<TelephoneNumber> result = finder.findMatches();
            if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.findTelephoneNumbers ");
            // Copies the finder's result into a new list before the finder is closed.
            return new ArrayList<>(result);
        } catch (Exception e) {
            // A failure is logged, and the method falls through to return null.
            log.error("", e);
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        return null;
    }

    /**
     * Creates the telephone numbers of a range. If failEarly is true, a single telephone number
     * is created without validating it first.
     *
     * @param rangeFrom           String
     * @param rangeTo             String
     * @param telephoneNumber     TelephoneNumber
     * @param inventoryGroups     Set of Inventory Groups
     * @param conditionList       List of Conditions
     * @param failEarly           boolean
     * @return the created telephone numbers
     * @throws AttributeRequiredException
     * @throws DuplicateEntityException
     * @throws ValidationException
     */
    private List<TelephoneNumber> createTelephoneNumbers(String rangeFrom, String rangeTo, TelephoneNumber telephoneNumber,
                                                         Set<InventoryGroup> inventoryGroups, List<TNCondition> conditionList, boolean failEarly) throws AttributeRequiredException, DuplicateEntityException, ValidationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.createTelephoneNumbers ");
        if (telephoneNumber == null) {
            log.exception("number.telephoneNumbersIsNull", new IllegalArgumentException());
        }
        // On create, validateTN only records an error for PortedOut numbers. Those errors are
        // checked before any entity is made.
        validateTN(telephoneNumber, CREATE_OPER);
        // The edit mask is checked against rangeFrom and, further down, against rangeTo. An id
        // with more characters than the mask's '#' positions fails; for example, mask ###-####
        // allows 7 characters.
        validateEditMask(telephoneNumber.getSpecification(), rangeFrom);
        // An empty or non-numeric start of range is rejected. An empty rangeTo is allowed and
        // means a single number.
        if (Utils.isEmpty(rangeFrom) || !Utils.isNumber(rangeFrom)) {
            log.exception("number.rangeValueMustBeNumeric", new IllegalArgumentException(), rangeFrom);
        }
        if ((!Utils.isEmpty(rangeTo)) && (!Utils.isNumber(rangeTo))) {
            log.exception("number.rangeValueMustBeNumeric", new IllegalArgumentException(), rangeTo);
        }

        if (debugEnabled) log.debug("", "Before TelephoneNumberManager. validateEditMask step ");
        validateEditMask(telephoneNumber.getSpecification(), rangeTo);
        if (debugEnabled) log.debug("", "After TelephoneNumberManager. validateEditMask step ");

        //validate the tn length, it must not be more than 19 digits
        if ((rangeFrom != null && rangeFrom.length() > 19) || (rangeTo != null && rangeTo.length() > 19)) {
            log.exception("number.tnLengthInvalid", new IllegalArgumentException());
        }
        //parse the range bounds
        long tnFrom = Long.valueOf(rangeFrom);
        // Without rangeTo, the range is the single number rangeFrom.
        long tnTo = tnFrom;
        if (!Utils.isEmpty(rangeTo)) {
            tnTo = Long.valueOf(rangeTo);
        }
        //compare if rangeFrom and RangeTo are in proper order
        if ((!Utils.isEmpty(rangeFrom) && !Utils.isEmpty(rangeTo) && tnFrom > tnTo) ||
                tnFrom < 0 || (tnTo != tnFrom && tnFrom < 0)) {
            log.exception("number.numberInvalid", new IllegalArgumentException());
        }

        List<TelephoneNumber> telephoneNumberList = new ArrayList<TelephoneNumber>();

        // Used as a set: each id that already exists in the range maps to null.
        HashMap existingTns = new HashMap<String, String>();
        Finder existingTNFinder = PersistenceHelper.makeFinder();

        // avoid looking for the TN if we are dealing with single TN creation
        if (tnFrom == tnTo) {
            if (!failEarly) {
                // validateCreateTelephoneNumber reads the id from the entity, so the caller's
                // template object gets rangeFrom as its id here.
                telephoneNumber.setId(rangeFrom);
                if (debugEnabled)
                    log.debug("", "Before TelephoneNumberManager.validateCreateTelephoneNumber. Validatiing for single TN creation ");
                validateCreateTelephoneNumber(telephoneNumber);
            }
        } else {
            // For example, 1000..11000 is 10001 numbers, which exceeds the default limit of 10000.
            // The error is recorded and acted on at the hasErrors check below.
            if (tnTo - tnFrom + 1 > ENTITY_MAX_CREATE_RANGE) {
                log.validationError("rangeCreate.maxExceeded", ENTITY_MAX_CREATE_RANGE);
            }

            // maxTns 0 means this lookup is capped at 10000 rows.
            Collection<TelephoneNumber> result = getExistingTelephoneNumbers(existingTNFinder, tnFrom, tnTo, 0);

            if (result.size() > 0) {
                // If every number already exists, for example 5 found for 100..104, an error is
                // recorded and an empty list is returned without creating anything.
                if (result.size() == (tnTo - tnFrom + 1)) {
                    if (tnTo - tnFrom > 0) {
                        log.validationError("number.telephoneNumberRangeAlreadyExists", rangeFrom, rangeTo);
                    } else {
                        log.validationError("number.telephoneNumberAlreadyExists", rangeFrom);
                    }

                    // The finder is reset and closed here because this branch returns early.
                    existingTNFinder.reset();
                    existingTNFinder.close();
                    RequestPolicyHelper.checkPolicy();
                    return telephoneNumberList;
                } else {
                    // put the existign phone numbers in the hash map
                    for (TelephoneNumber tn : result) {
                        // Existing ids are remembered so the loop skips them and so they can be
                        // removed from the re-read result at the end.
                        existingTns.put(tn.getId(), null);
                    }
                }

                existingTNFinder.reset();
            } else {
                log.debug("", "After TelephoneNumberManager. getExistingTelNums : NO TNs have been found in the range");
            }
            // Resetting lets the same finder run the final re-query after the loop.
            existingTNFinder.reset();
        }

        // Errors from any check above stop creation with an empty list, including errors left by
        // earlier work in the request.
        if (FeedbackProviderImpl.hasErrors()) {
            existingTNFinder.close();
            return telephoneNumberList;
        }

        // Get the value for createTN.flushSize from the system configuration. If it's not set, the initial value is 500.
        int createTNFlushSize = SystemConfig.getInstance().getIntProperty("createTN.flushSize", 500);

        // Detached groups are reconnected so the references made for each batch point at connected
        // instances; the HashSet drops duplicate groups.
        Set<InventoryGroup> groups = new HashSet<InventoryGroup>();
        if (inventoryGroups != null) {
            for (InventoryGroup group : inventoryGroups) {
                if (isDetached(group)) {
                    group = (InventoryGroup) group.connect();
                }
                groups.add(group);
            }
        }

        try {
            TelephoneNumberSpecification tnSpec = null;
            tnSpec = telephoneNumber.getSpecification();
            // The specification is connected before the loop, and reconnected on each pass inside
            // it.
            if (isDetached(tnSpec)) {
                tnSpec = connect(tnSpec);
            }

            String tnDesc = telephoneNumber.getDescription();
            int loopCount = 0;

            // The template's characteristics are copied into new TNCharacteristic entities for
            // every number, not shared between them.
            Set<TNCharacteristic> tncs = telephoneNumber.getCharacteristics();
            // flush automatically if more than a thousand TNs are created.
            if (tnTo - tnFrom > 1000) {
                setLargeTransaction(true);
            }
            List<TelephoneNumber> createdTns = new ArrayList<TelephoneNumber>();

            Date start = new Date();
            // One '0' per character of rangeFrom gives a DecimalFormat pattern that pads every
            // number to the width of rangeFrom. For example, rangeFrom '0045' gives pattern
            // '0000', so 46 becomes '0046'.
            String leadingZeroes = "";
            String editMask = PersistenceHelper.makeSpecManager().getEditMask(telephoneNumber.getSpecification());
            for (int i = 0; i < rangeFrom.length(); i++) {
                leadingZeroes += "0";
            }

            // Runs through both ends inclusively; for example, 100..104 runs five times.
            for (long currentNumber = tnFrom; currentNumber <= tnTo; currentNumber++) {
                tnSpec = (TelephoneNumberSpecification) tnSpec.connect();
                String id = String.valueOf(currentNumber);

                // Two existence checks guard the loop: this one uses the unpadded text and the one
                // below uses the padded id. For example, with rangeFrom '0045', an existing '0046'
                // is caught only by the second check.
                if (existingTns.containsKey(id)) {
                    log.warn("number.telephoneNumberAlreadyExists", id);
                    continue;
                }

                // A new entity is made for each number; the caller's object serves only as a
                // template for specification, description and characteristics.
                telephoneNumber = makeEntity(TelephoneNumber.class);
                // add characteristics to telephoneNumber
                Set<TNCharacteristic> tncsNew = new HashSet<TNCharacteristic>();
                if ((tncs != null) && (tncs.size() > 0)) {
                    for (TNCharacteristic tnc : tncs) {
                        TNCharacteristic tncNew = makeEntity(TNCharacteristic.class);
                        CharacteristicSpecification charSpec = tnc.getCharacteristicSpecification();
                        if ((charSpec != null) && (charSpec.isDetached())) {
                            charSpec = (CharacteristicSpecification) charSpec.connect();
                            tnc.setCharacteristicSpecification(charSpec);
                        }
                        tncNew.setCharacteristicSpecification(charSpec);
                        tncNew.setName(tnc.getName());
                        // For entity-reference characteristics, the referenced entity's OID is
                        // stored as the value instead of the plain value.
                        if (charSpec.getIsEntityReference()) {
                            tncNew.setValue(tnc.getReferencedEntityOID());
                        } else {
                            tncNew.setValue(tnc.getValue());
                        }

                        tncNew.setLabel(tnc.getLabel());
                        tncsNew.add(tncNew);
                    }
                    telephoneNumber.setCharacteristics(tncsNew);
                }

                // Applies the zero-padding pattern built above to the current number.
                NumberFormat formatter = new DecimalFormat(leadingZeroes);
                String numberWithLeadingZeroes = formatter.format(currentNumber);
                telephoneNumber.setId(numberWithLeadingZeroes);

                // The name is the padded id passed through the edit mask; for example, id 5551234
                // with mask ###-#### gives 555-1234.
                telephoneNumber.setName(formatName(numberWithLeadingZeroes, editMask));
                telephoneNumber.setSpecification(tnSpec);

                telephoneNumber.setDescription(tnDesc);
                // Counts numbers that passed the first existence check, including any the padded
                // check below then skips. This count triggers the batch flushes.
                loopCount++;

                if (existingTns.containsKey(telephoneNumber.getId())) {
                    log.warn("number.telephoneNumberAlreadyExists", telephoneNumber.getId());
                    continue;
                }
                // The number joins the current batch, which feeds group and condition creation at
                // the next flush.
                createdTns.add(telephoneNumber);
                createEntity(telephoneNumber);
                // Every createTNFlushSize numbers (default 500), the batch gets its group
                // references and conditions, the list is cleared and the transaction is flushed.
                // For example, 1200 numbers flush at 500 and 1000, and the remaining 200 are
                // handled after the loop.
                if (loopCount % createTNFlushSize == 0) {
                    if (debugEnabled)
                        log.debug("", "Done create TNs: " + loopCount + "     " + (new Date().getTime() - start.getTime()) + " ms");
                    associateTNsToGroups(createdTns, groups);
                    createTNConditions(createdTns, conditionList);
                    createdTns.clear();
                    start = new Date();
                    flushTransaction();
                    if (debugEnabled)
                        log.debug("", "Flush A create TNs: " + loopCount + "  " + (new Date().getTime() - start.getTime()) + " ms");
                    start = new Date();
                }
            }
            // The last partial batch gets its groups, conditions and flush here.
            if (!Utils.isEmpty(createdTns)) {
                if (debugEnabled)
                    log.debug("", "Done create TNs: " + loopCount + "     " + (new Date().getTime() - start.getTime()) + " ms");
                associateTNsToGroups(createdTns, groups);
                createTNConditions(createdTns, conditionList);
                createdTns.clear();
                start = new Date();
                flushTransaction();
                if (debugEnabled)
                    log.debug("", "Flush B create TNs: " + loopCount + " " + (new Date().getTime() - start.getTime()) + " ms");
            }

            start = new Date();
            // refresh and return the queried collection.
            telephoneNumberList.addAll(getExistingTelephoneNumbers(existingTNFinder, tnFrom, tnTo, 0));
            existingTNFinder.close();
            Iterator<TelephoneNumber> itr = telephoneNumberList.iterator();
            while (itr.hasNext()) {
                TelephoneNumber tn = itr.next();
                if (existingTns.containsKey(tn.getId())) {
                    itr.remove();
                }
            }
            if (debugEnabled)
                log.debug("", "Done query created TNs " + (new Date().getTime() - start.getTime()) + " ms");
        } catch (Exception e) {
            // Failures are logged with !failEarly as the flag argument. If the failure happens
            // before the final re-query, the returned list is empty.
            log.error("failedToCreateTNs", !failEarly, e);
        } finally {
            if (existingTNFinder != null) {
                existingTNFinder.close();
            }
        }
        if (debugEnabled)
            log.debug("", "Final: TelephoneNumberManager.createTelephoneNumbers : Returning with size: ", telephoneNumberList.size());
        return telephoneNumberList;
    }

    /**
     * Creates a series of TelephoneNumberInstances based on a specified range and Specification.
     * The TelephoneNumber objects are associated to a Specification and a set of Inventory Groups.
     * With an optional Condition List the created TelephoneNumbers are associated with copies of
     * those Conditions.
     * <br>
     * <br>Telephone numbers of the range that already exist are skipped.
     * <br>If the TelephoneNumber is null then an
     * IllegalArgumentException is thrown.
     * <br>If rangeFrom is empty or not numeric then an
     * IllegalArgumentException is thrown.
     *
     * @param rangeFrom           String
     * @param rangeTo             String
     * @param telephoneNumber     TelephoneNumber
     * @param inventoryGroups     Collection of InventoryGroup objects to add TelephoneNumber objects
     * @param conditionList       Collection of TNCondition
     * @return List of TelephoneNumber objects created
     * @throws AttributeRequiredException
     * @throws oracle.communications.inventory.api.framework.persistence.DuplicateEntityException
     * @throws ValidationException
     */
    @Override
   public List<TelephoneNumber> createTelephoneNumbers(String rangeFrom, String rangeTo, TelephoneNumber telephoneNumber,
                                                        Set<InventoryGroup> inventoryGroups, List<TNCondition> conditionList)
                                                                throws AttributeRequiredException, DuplicateEntityException, ValidationException {
        List<TelephoneNumber> telephoneNumberList = null;
        // The default is true, so the validating path is used unless tn.optimisticCreationDisabled
        // is set to false.
        boolean optimisticCreationDisabled = SystemConfig.getInstance().getBooleanProperty("tn.optimisticCreationDisabled", true);
        if (optimisticCreationDisabled) {
            return createTelephoneNumbers(rangeFrom, rangeTo, telephoneNumber, inventoryGroups,
                    conditionList, false);
        }
        boolean createSuccessful = false;
        try {
            // Optimistic attempt: creates without the single-number duplicate query and flushes at
            // once, so persistence errors surface inside this try.
            telephoneNumberList = createTelephoneNumbers(rangeFrom, rangeTo, telephoneNumber, inventoryGroups,
                    conditionList, true);
            flushTransaction();
            createSuccessful = true;
        } catch (Throwable t) {
            log.debug("", "Creation of TNs failed. Retrying with validations before creation");
            log.debug("", t);
        }
        if (!createSuccessful) {
            telephoneNumberList = createTelephoneNumbers(rangeFrom, rangeTo, telephoneNumber, inventoryGroups,
                    conditionList, false);
        }
        return telephoneNumberList;
    }

    /**
     * Creates an InvGroupRef linking each number to each group it does not already belong to. The
     * groups collection is replaced in place with connected instances, so the caller's set holds
     * them for later batches.
     */
    private void associateTNsToGroups(Collection<TelephoneNumber> tns, Collection<InventoryGroup> groups) throws InstantiationException, IllegalAccessException {
        if (Utils.isEmpty(tns) || Utils.isEmpty(groups)) {
            return;
        }
        Date start = new Date();
        Collection<InventoryGroup> connectedGroups = new HashSet<InventoryGroup>();
        for (InventoryGroup g : groups) {
            g = (InventoryGroup) g.connect();
            connectedGroups.add(g);
        }
        groups.clear();
        groups.addAll(connectedGroups);
        for (TelephoneNumber tn : tns) {
            // The number is reconnected so its existing group references can be read.
            tn = (TelephoneNumber) tn.connect();
            // currentGroups grows as references are made, so each group is linked to a number at
            // most once.
            Set<InventoryGroup> currentGroups = new HashSet<InventoryGroup>();
            if (!Utils.isEmpty(tn.getGroups())) {
                for (InvGroupRef ref : tn.getGroups()) {
                    currentGroups.add(ref.getInvGroup());
                }
            }
            for (InventoryGroup group : groups) {
                if (currentGroups.contains(group)) {
                    String[] ss = {tn.getEntityType().getSimpleName(), tn.getId()};
                    continue;
                }
                InvGroupRef invGroupRef = makeEntity(InvGroupRef.class);
                invGroupRef.setInvGroup(group);
                invGroupRef.setEntity(tn);
                createEntity(invGroupRef);
                currentGroups.add(group);
            }
        }
        Date end = new Date();
        if (debugEnabled) log.debug("", "Done associateTNsToGroups " + (end.getTime() - start.getTime()) + " ms");
    }

    /**
     * For each number, creates one new TNCondition per template, copying type, reason, description
     * and end date, and setting the current user's default partition and user name. The template
     * objects are only read.
     */
    private void createTNConditions(Collection<TelephoneNumber> tns, List<TNCondition> conditions)
            throws InstantiationException, IllegalAccessException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.createTNConditions ");
        if (Utils.isEmpty(tns) || Utils.isEmpty(conditions)) {
            return;
        }
        Date start = new Date();
        TNCondition tnCondition = null;
        UserEnvironment userEnvironment = UserEnvironmentFactory.getUserEnvironment();
        // Numbers are reconnected before the conditions are attached to them.
        for (TelephoneNumber tn : tns) {
            tn = (TelephoneNumber) tn.connect();
            for (int index = 0; index < conditions.size(); index++) {
                TNCondition sourceCondition = conditions.get(index);
                tnCondition = makeEntity(TNCondition.class);
                tnCondition.setType(sourceCondition.getType());
                tnCondition.setReason(sourceCondition.getReason());
                tnCondition.setDescription(sourceCondition.getDescription());
                tnCondition.setPartition(userEnvironment.getDefaultPartition());
                tnCondition.setOwner(userEnvironment.getUserName());
                tnCondition.getValidFor().setEndDate(sourceCondition.getValidFor().getEndDate());
                tnCondition.setTelephoneNumber(tn);
                createEntity(tnCondition);
            }
        }
        if (debugEnabled)
            log.debug("", "Done createTNConditions   " + (new Date().getTime() - start.getTime()) + " ms");
    }

    /**
     * Helper method to format the phone number.
     * Each '#' in the Edit Mask is replaced by the next character of the unformatted
     * data; every other character of the Edit Mask is copied as is.
     * EX: EditMask: ###-####  Label: none
     * UnformattingName: 1234567
     * FormattingName: 123-4567
     * <p/>
     * This method also takes into consideration the leading zeroes associated with the telephoneNumber.
     * That is, if the specification states that the format of the name is defined by ###-###, and unformattedData is
     * 000000000, the formattedName should be 000-000.
     *
     * @param id       String
     * @param editMask String
     * @return the formatted name
     */
    private String formatName(String id, String editMask) {
        // Extra id characters beyond the mask's '#' count are dropped, and unused '#' positions
        // are left out. For example, id 12345 with ###-#### gives 123-45, and 123456789 gives
        // 123-4567.
        StringBuffer tnName = new StringBuffer();
        int j = 0;
        for (int i = 0; i < editMask.length(); i++) {
            if (editMask.charAt(i) == '#') {
                if (j < id.length()) {
                    tnName = tnName.append(id.charAt(j));
                    j++;
                }
            } else {
                tnName.append(editMask.charAt(i));
            }
        }
        return tnName.toString();
    }

    /**
     * This method will create Or update the inventory Groups set into Each telephonenumber.
     *
     * @param telephoneNumberListGet telephoneNumberList
     * @param inventoryGroups        set of inventoryGroups
     * @param conditionList          List of TNCondition
     * @throws ValidationException validation Exception
     */
    @Override
    public void updateTelephoneNumbers(List<TelephoneNumber> telephoneNumberListGet, Set<InventoryGroup> inventoryGroups, List<TNCondition> conditionList)
            throws ValidationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.updateTelephoneNumbers ");
        // Detached groups are reconnected before any references are created.
        Set<InventoryGroup> groups = new HashSet<InventoryGroup>();
        if (inventoryGroups != null) {
            for (InventoryGroup group : inventoryGroups) {
                if (isDetached(group)) {
                    group = (InventoryGroup) group.connect();
                }
                groups.add(group);
            }
        }
        InvGroupRef reference = null;
        //Iterate each telephoneNumber from the collection
        List<TelephoneNumber> telephoneNumberList = new ArrayList<TelephoneNumber>();
        if (telephoneNumberListGet != null) {
            for (TelephoneNumber telephoneNumber : telephoneNumberListGet) {
                // Detached numbers are attached so the condition and group changes apply to
                // managed entities.
                if (isDetached(telephoneNumber)) {
                    telephoneNumber = attach(telephoneNumber);
                }
                telephoneNumberList.add(telephoneNumber);
            }
        }
        try {
            for (TelephoneNumber telephoneNumber : telephoneNumberList) {
                //Iterate the conditionList
                if (conditionList != null && conditionList.size() > 0) {
                    TNCondition tnCondition = null;
                    for (int index = 0; index < conditionList.size(); index++) {
                        tnCondition = conditionList.get(index);
                        TNCondition tnConditionNew = makeEntity(TNCondition.class);
                        tnConditionNew.setType(tnCondition.getType());
                        tnConditionNew.setReason(tnCondition.getReason());
                        tnConditionNew.setDescription(tnCondition.getDescription());
                        tnConditionNew.setTelephoneNumber(telephoneNumber);
                        createEntity(tnConditionNew);
                    }
                }
                List<InventoryGroup> existingGroups = new ArrayList<InventoryGroup>();
                //find if the telephoneNumber object has groups already
                existingGroups = PersistenceHelper.makeInventoryGroupManager().getInventoryGroupsForResource(telephoneNumber);
                if (existingGroups == null || existingGroups.size() == 0) {
                    // If inventoryGroups is null or empty, groups is empty; numbers without groups
                    // then get nothing, and numbers with groups lose every existing reference.
                    for (InventoryGroup group : groups) {
                        reference = makeEntity(InvGroupRef.class);
                        reference.setInvGroup(group);
                        reference.setEntity(telephoneNumber);
                        createEntity(reference);
                    }
                } else {
                    //for adding InvGroups for a tn
                    boolean alreadyExist = false;
                    for (InventoryGroup groupGet : groups) {
                        alreadyExist = false;
                        for (InventoryGroup group : existingGroups) {
                            // Groups are compared by reference identity, so a group counts as
                            // already present only when both collections hold the same instance.
                            if (group == groupGet) {
                                alreadyExist = true;
                                break;
                            }
                        }

                        if (!alreadyExist) {
                            //Create the new referencer
                            reference = makeEntity(InvGroupRef.class);
                            reference.setInvGroup(groupGet);
                            reference.setEntity(telephoneNumber);
                            createEntity(reference);
                        }
                    }
                    //remove existing groups
                    for (InventoryGroup group : existingGroups) {
                        alreadyExist = false;
                        for (InventoryGroup groupGet : groups) {
                            if (group == groupGet) {
                                alreadyExist = true;
                                break;
                            }
                        }

                        if (!alreadyExist) {
                            // The reference linking this number to the unrequested group is looked
                            // up and deleted, if it exists.
                            reference = PersistenceHelper.makeInventoryGroupManager().getInvGroupRef(telephoneNumber, group);
                            if (reference != null) {
                                deleteEntity(reference);
                            }
                        }
                    }
                }
                //update all the referred tn's
                updateTelephoneNumber(telephoneNumber);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.updateTelephoneNumbers ");
    }

    /**
     * This method will delete a specific telephone number from the DB
     *
     * @param telephoneNumbers all the TelephoneNumber objects
     * @throws RelationshipConstraintViolationException
     *
     * @throws ValidationException
     */
    @Override
    public void deleteTelephoneNumbers(TelephoneNumber... telephoneNumbers) throws RelationshipConstraintViolationException, ValidationException {
        try {
            if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.deleteTelephoneNumbers ");
            if (telephoneNumbers != null) {
                for (TelephoneNumber telephoneNumber : telephoneNumbers) {
                    // Detached numbers are reconnected before validation and deletion.
                    if (isDetached(telephoneNumber)) {
                        telephoneNumber = (TelephoneNumber) telephoneNumber.connect();
                    }
                    validateDeleteTelephoneNumbers(telephoneNumber);
                    // Validation errors end the whole call; numbers earlier in the array have
                    // already been through deleteEntity by then.
                    if (FeedbackProviderImpl.hasErrors()) {
                        return;
                    }
                    // Group references and custom involvements are removed before the number
                    // itself is deleted.
                    disassociateTN(telephoneNumber);

                    Collection<TelephoneNumber> tns = new ArrayList<TelephoneNumber>();
                    tns.add(telephoneNumber);
                    deleteCustomInvolvements(tns);
                    deleteEntity(telephoneNumber);
                    if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.deleteTelephoneNumbers ");
                }
            }
        } catch (InvalidBusinessInteractionException invalidBIExcpetion) {
            // This exception type is rethrown as it is; any other exception goes through
            // log.validationException.
            throw invalidBIExcpetion;
        } catch (Exception e) {
            log.validationException("system.validate.fail", e);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This method will validate the Telephone number as to whether to delete or not
     *
     * @param telephoneNumbers TelephoneNumber objects
     */
    private void validateDeleteTelephoneNumbers(TelephoneNumber... telephoneNumbers) {
        // For each number, the checks run in turn: active consumers on any of the given numbers,
        // then consumer history when tn.enableTNDeletion is false, then active configuration
        // references for the whole array.
        for (TelephoneNumber telephoneNumber : telephoneNumbers) {
            // An active consumer stops validation at once with an error.
            if (ConsumerUtils.hasActiveConsumers(telephoneNumbers)) {
                log.error("number.tnHasActiveConsumers", telephoneNumber.getName());
                return;
            }
            boolean enabletnDeletion = false;
            try {
                // Defaults to true. An exception while reading the property is treated as false,
                // which turns on the history check.
                enabletnDeletion = Boolean.parseBoolean(SystemConfig.getInstance().getProperty("tn.enableTNDeletion", "true"));
            } catch (Exception e) {
                enabletnDeletion = false;
            }
            if (!enabletnDeletion) {
                Finder finder = null;
                try {
                    if (telephoneNumber != null) {
                        finder = PersistenceHelper.makeFinder();
                        // Both positional parameters take the same entityId, one for each half of
                        // the union.
                        finder.addParameter(1, telephoneNumber.getEntityId());
                        finder.addParameter(2, telephoneNumber.getEntityId());
                        Collection<BigDecimal> results = finder.findByNativeSQL(TN_HISTORY_CONSUMERS_SQL);
                        if (results != null && results.size() > 0) {
                            for (BigDecimal arr : results) {
                                // Each row holds the literal 1, so any returned row records an
                                // error.
                                if (arr.longValue() > 0) {
                                    log.error("number.DelNotAllowed", telephoneNumber.getName());
                                }
                            }
                        }
                    }
                } catch (Throwable ve) {
                    // A failing history query logs its message and ends validation before the
                    // configuration check.
                    log.error(ve.getMessage());
                    return;
                } finally {
                    if (finder != null) {
                        finder.close();
                    }
                }
            }
            //Disallow deletes if telephone number is on active configurations
            validateActiveConfigurationReferences(ActionType.DELETE, Arrays.asList(telephoneNumbers));
        }
    }

    /**
     * This method will return true if a given TelephoneNumber has active consumers.
     *
     * @param telephoneNumbers TelephoneNumber objects
     * @return true if it has active consumers
     */
    @Override
    public boolean hasActiveConsumers(TelephoneNumber... telephoneNumbers) {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.hasActiveConsumers ");
        // Delegates to ConsumerUtils with the same numbers.
        return ConsumerUtils.hasActiveConsumers(telephoneNumbers);
    }

    /**
     * This method will return the telephoneNumber for an existing given id
     *
     * @param id String
     * @return TelephoneNumber  existing TN, or null if none is found
     */
    @Override
    public TelephoneNumber getExistingTelephoneNumbers(String id) {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.getExistingTelephoneNumbers ");
        Finder finder = PersistenceHelper.makeFinder();
        TelephoneNumber telephoneNumber = null;
        try {
            // Looks up by id, the unformatted number; when several are found, the first one is
            // returned.
            Collection<TelephoneNumber> tn = finder.findById(TelephoneNumber.class, id);
            if (tn == null || tn.size() <= 0) {
                return null;
            } else {
                telephoneNumber = tn.iterator().next();
            }
        } finally {
            if (finder != null) {
                finder.close();
                finder = null;
            }
        }
        if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.getExistingTelephoneNumbers ");
        return telephoneNumber;
    }

    /**
     * This method will disassociate the TN from all Invgroup
     *
     * @param telephoneNumber telephoneNumber
     * @throws RelationshipConstraintViolationException
     *
     */
    @Override
    public void disassociateTN(TelephoneNumber telephoneNumber) throws RelationshipConstraintViolationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.disassociateTN ");
        if (telephoneNumber != null) {
            // Removes every inventory group reference held by the number; null input is ignored.
            PersistenceHelper.makeInventoryGroupManager().deleteInvGroupRefsForResource(telephoneNumber);
        }
        if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.disassociateTN ");
    }

    @Override
    public TelephoneNumberResult createTelephoneNumbers(TelephoneNumberData data) throws NotFoundException, ValidationException {

        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.createTelephoneNumbers ");
        if (data == null) {
            log.exception("number.telephoneNumbersIsNull", new IllegalArgumentException());
        }
        if (data.getTelephoneNumberSpecName() == null) {
            log.exception("number.specificationRequired", new IllegalArgumentException());
        }
        TelephoneNumber telephoneNumber = makeTelephoneNumber();
        // Characteristics are mapped from the request data before the specification is resolved.
        HashSet<TNCharacteristic> tnCharacteristics = mapToTNCharacteristic(data.getCharacteristicData());
        telephoneNumber.setCharacteristics(tnCharacteristics);
        Finder finder = null;
        finder = PersistenceHelper.makeFinder();
        // When several specifications share the name, the loop leaves the last one on the number.
        if (data.getTelephoneNumberSpecName() != null && !"".equals(data.getTelephoneNumberSpecName())) {
            Collection<TelephoneNumberSpecification> tnSpec = finder.findByName(TelephoneNumberSpecification.class, data.getTelephoneNumberSpecName());
            if (tnSpec.size() > 0) {
                for (TelephoneNumberSpecification spec : tnSpec) {
                    telephoneNumber.setSpecification(spec);
                }
            } else {
                // An unknown specification name records an error and is then reported through
                // log.validationException with number.tnCreateFailed.
                log.validationError("number.cantFindTNSpecByName", data.getTelephoneNumberSpecName());
                finder.close();
                finder = null;
                log.validationException("number.tnCreateFailed", new ValidationException());
            }
        }
        if (finder != null) {
            finder.close();
            finder = null;
        }

        // Goes through the public five-argument method, so the optimistic-creation setting
        // applies; no groups or conditions are attached.
        List<TelephoneNumber> result =
                createTelephoneNumbers(data.getRangeFrom(), data.getRangeTo(), telephoneNumber, null, null);
        RequestPolicyHelper.checkPolicy();
        if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.createTelephoneNumbers ");

        // The created entities are converted into the result container.
        return mapData(result);
    }

    /**
     * Resolves each name to the first InventoryGroup with that name. One unknown name logs an
     * error and returns null instead of a partial set, and a null or empty array returns an empty
     * set.
     */
    private Set<InventoryGroup> GetGroupsByNames(String[] groupIds) {
        Collection<InventoryGroup> group =null;
        Finder finder = null;
        finder = PersistenceHelper.makeFinder();
        Set<InventoryGroup> groups = new HashSet<InventoryGroup>();
        if (groupIds != null && groupIds.length > 0) {
            for (String groupId : groupIds) {
                group = finder.findByName(InventoryGroup.class, groupId);
                if (group.size() == 0) {
                    // error log that serving area not found
                    log.error("number.cantFindServingAreaByName", groupId);
                    return null;
                } else {
                    groups.add(group.iterator().next());
                }
            }
        } else {
            if (finder != null) {
                finder.close();
                finder = null;
            }
            return groups;
        }
        return groups;
    }

    /**
     * Method to map the individual response fields
     *
     * @param result List<TelephoneNumber>
     * @return the result container holding the mapped telephone numbers
     */
    private TelephoneNumberResult mapData(List<TelephoneNumber> result) {
        // A null list is rejected outright with an IllegalArgumentException.
        if (result == null) {
            throw new IllegalArgumentException("List<TelephoneNumber> is not specified.");
        }
        TelephoneNumberResult tnResult = new TelephoneNumberResult();
        tnResult.setNumberOfCreatedTelephoneNumbers(result.size());
        // The container class shares its simple name with the entity interface, so it is written
        // fully qualified.
        oracle.communications.inventory.api.number.container.TelephoneNumber[] tns =
                new oracle.communications.inventory.api.number.container.TelephoneNumber[result.size()];
        for (int i = 0; i < result.size(); i++) {
            oracle.communications.inventory.api.number.container.TelephoneNumber telephoneNumber =
        new oracle.communications.inventory.api.number.container.TelephoneNumber();
                    tns[i] = telephoneNumber;
            TelephoneNumber selectedTN = result.get(i);
            telephoneNumber.setAdminState(selectedTN.getAdminState().getValueAsString());
            // The formatted number comes from the entity's name and the unformatted number from
            // its id.
            telephoneNumber.setFormattedPhoneNumber(selectedTN.getName());
            telephoneNumber.setUnformattedPhoneNumber(selectedTN.getId());
            telephoneNumber.setTelephoneNumberSpecName(selectedTN.getSpecification().getName());
            //For each TN map the characteristics
            Set<TNCharacteristic> tnCharacteristics = selectedTN.getCharacteristics();
            CharacteristicData[] characteristicData = new CharacteristicData[tnCharacteristics.size()];
            int index = 0;
            for (TNCharacteristic tnCharacteristic : tnCharacteristics) {
                characteristicData[index] = new CharacteristicData();
                characteristicData[index].setName(tnCharacteristic.getName());
                // Each characteristic maps to a one-element value array.
                String[] values = new String[1];
                values[0] = tnCharacteristic.getValue();
                characteristicData[index].setValue(values);
                index++;
            }
            telephoneNumber.setCharacteristicData(characteristicData);
        }
        tnResult.setTelephoneNumbers(tns);
        return tnResult;
    }

    /**
     * This method, given the OID of a telephoneNumber returns it.
     *
     * @param oid oid
     * @return telephoneNumber
     * @throws ValidationException
     */
    @Override
    public TelephoneNumber getTelephoneNumber(String oid) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            if(debugEnabled) log.debug("","Entered TelephoneNumberManager.getTelephoneNumber ");
            // The OID string is converted to the numeric entity id used as the lookup key. Any
            // failure, such as a malformed OID, goes through log.validationException, and null is
            // returned.
            Long entityId = Utils.getEntityId(oid);
            if(debugEnabled) log.debug("","Leaving TelephoneNumberManager.getTelephoneNumber ");
            return finder.get(TelephoneNumber.class, entityId.toString());
        } catch (Exception e) {
            log.validationException("system.validate.fail", e);
            return null;
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Method to map the Charactristicdata to TNCharacteristic
     *
     * @param characteristicData CharacteristicData
     * @return the mapped characteristics
     * @throws ValidationException
     */
    private HashSet<TNCharacteristic> mapToTNCharacteristic(CharacteristicData[] characteristicData) throws ValidationException {
        HashSet<TNCharacteristic> tnCharacteristics = new HashSet<TNCharacteristic>();
        if (characteristicData != null && characteristicData.length > 0) {
            for (CharacteristicData characteristicDatum : characteristicData) {
                // The characteristic specification is looked up by name through the characteristic
                // manager. Unknown names are skipped with a warning rather than failing the
                // request.
                CharacteristicSpecification specCharacteristic = PersistenceHelper.makeCharacteristicManager()
                        .getCharacteristicSpecification(characteristicDatum.getName());
                if (specCharacteristic == null) {
                    log.warn("", "The SpecCharacteristic " + characteristicDatum.getName() + " does not exist on the spec. It was not saved as an TNCharacteristic.");
                } else {
                    TNCharacteristic tnCharacteristic = makeEntity(TNCharacteristic.class);
                    tnCharacteristic.setCharacteristicSpecification(specCharacteristic);
                    tnCharacteristic.setName(specCharacteristic.getName());
                    // Only the first value of the request data is used.
                    tnCharacteristic.setValue(characteristicDatum.getValue()[0]);
                    // The display label is used when it is not blank; otherwise the specification
                    // name serves as the label.
                    if (specCharacteristic.getDisplayLabel() != null && !specCharacteristic.getDisplayLabel().trim().equals("")) {
                        tnCharacteristic.setLabel(specCharacteristic.getDisplayLabel());
                    } else {
                        tnCharacteristic.setLabel(specCharacteristic.getName());
                    }
                    tnCharacteristics.add(tnCharacteristic);
                }
            }
        }
        RequestPolicyHelper.checkPolicy();
        return tnCharacteristics;
    }

    /**
     * Operation tags that validateTN compares to choose its create or delete checks.
     */
    private static String CREATE_OPER = "Create";
    private static String DELETE_OPER = "Delete";
    /**
     * Name of the characteristic that holds the TN type, compared with TNType names. It defaults
     * to tnType and is read once, when the class loads.
     */
    private static String TN_PORTABILITY_CHARACTERISTIC = SystemConfig.getInstance().getProperty("tn.portabilityCharacteristicName", "tnType");
    /**
     * Name of the characteristic that recall processing resets from "true" to "false".
     */
    private static String TN_WINBACK_CHARACTERISTIC = SystemConfig.getInstance().getProperty("tn.winbackCharacteristicName", "winback");
    /**
     * Defaults to "false", in which case validateCreateTelephoneNumber compares ids numerically,
     * so '0555' and '555' count as the same number. Any other value compares the raw id text.
     */
    private static String TN_VALIDATION_LEADINGZEROS = SystemConfig.getInstance().getProperty("uim.telephonenumber.validation.leadingzeros.included", "false");
    /**
     * Upper limit on the number of ids in one range creation; the default is 10000.
     */
    private static int ENTITY_MAX_CREATE_RANGE = SystemConfig.getInstance().getIntProperty("uim.entity.maxCreateRange", 10000);

    /**
     * This method will activate TelephoneNumbers.
     *
     * @param ldaList Collection of TelephoneNumber
     * @return list of TelephoneNumber
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    public List<TelephoneNumber> activateTelephoneNumbers(Collection<TelephoneNumber> ldaList) throws ValidationException {
        try {
            if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.activateTelephoneNumbers ");
            for (TelephoneNumber tn : ldaList) {
                // isAvailable is set to 1 before the base activate runs; the UNASSIGNED search
                // filter in findTelephoneNumbers reads this flag.
                tn.setIsAvailable(1);
            }
            return super.activate(ldaList);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This method will deactivate TelephoneNumbers.
     *
     * @param ldaList Collection of TelephoneNumber
     * @return list of TelephoneNumber
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    public List<TelephoneNumber> deactivateTelephoneNumbers(Collection<TelephoneNumber> ldaList) throws ValidationException {
        try {
            if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.deactivateTelephoneNumbers ");
            for (TelephoneNumber tn : ldaList) {
                // isAvailable is cleared before the base deactivate runs, so deactivated numbers
                // no longer match the UNASSIGNED filter.
                tn.setIsAvailable(0);
            }
            return super.deactivate(ldaList, true);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Transition the lifeCycleManaged entity indicated by the businessAction.
     *
     * @param entity
     * @param businessAction the action that is to move the instance from one
     *                       state to another
     * @return true if the action was successful, false otherwise
     * @throws oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException if an error occurs executing the action
     */
    @Override
    public boolean transition(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException {

        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.transition ");
        boolean transitioned = true;
        try {
            if (entity == null) {
                log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
            }
            if (businessAction == null) {
                log.validationException("lifeCycle.businessActionRequired", new IllegalArgumentException());
            }
            // ACTIVATE and DEACTIVATE go through the activate and deactivate methods, which also
            // set isAvailable. The outcome is read from the feedback provider rather than from a
            // transition result.
            if (businessAction instanceof ResourceAction && ((ResourceAction) businessAction == ResourceAction.ACTIVATE || (ResourceAction) businessAction == ResourceAction.DEACTIVATE)) {
                Collection ldaList = new ArrayList<>();

                ldaList.add((TelephoneNumber) entity);
                if ((ResourceAction) businessAction == ResourceAction.ACTIVATE)
                    activateTelephoneNumbers(ldaList);
                else
                    deactivateTelephoneNumbers(ldaList);
                // Any error in the feedback provider, including errors left by earlier work in the
                // request, makes the result false.
                if (FeedbackProviderImpl.hasErrors()) {
                    transitioned = false;
                }
            } else if (businessAction instanceof ResourceAction && (ResourceAction) businessAction == ResourceAction.SNAPBACK) {
                // SNAPBACK: the number is reattached. If it carries the portability
                // characteristic, its ported assignments are snapped back, and on success that
                // characteristic is set to OWNED with the matching label. The base transition then
                // applies SNAPBACK to the number itself.
                entity = (LifeCycleManaged) attach((Persistent) entity);
                if (entity instanceof TelephoneNumber) {
                    TelephoneNumber telephoneNumber = (TelephoneNumber) entity;
                    Set<TNCharacteristic> tnCharacteristic = telephoneNumber.getCharacteristics();
                    TNCharacteristic charTnType = null;
                    boolean snapBackTransitionStatus = false;
                    // Only the first characteristic with the portability name is considered.
                    for (TNCharacteristic tnChar : tnCharacteristic) {
                        String name = tnChar.getName();
                        if (TN_PORTABILITY_CHARACTERISTIC.equals(name)) {
                            charTnType = tnChar;
                            snapBackTransitionStatus = transitionOnSnapBack(telephoneNumber, businessAction);
                            break;
                        }
                    }
                    if (snapBackTransitionStatus && charTnType != null) {
                        String label = CharacteristicHelper.getLabel(TNType.OWNED.name(), charTnType);
                        charTnType.setLabel(label);
                        charTnType.setValue(TNType.OWNED.name());
                        telephoneNumber.setCharacteristics(tnCharacteristic);
                    }
                    transitioned = super.transition(telephoneNumber, businessAction);
                }
            } else {
                // Any other action is applied by the base transition after the entity is
                // reattached.
                entity = (LifeCycleManaged) attach((Persistent) entity);
                transitioned = super.transition(entity, businessAction);
            }
        } catch (ValidationException ve) {

            // Validation failures are wrapped so callers see only the lifecycle exception type.
            throw new LifeCycleConstraintViolationException(ve);
        }
        return transitioned;
    }

    /**
     * Transitions a collection of entities indicated by the specified business action.
     *
     * @param entities varargs of entities to transition with businessAction
     * @return boolean
     * @throws oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException
     *          LifeCycleConstraintViolationException
     */
    @Override
    public boolean transition(Object businessAction, LifeCycleManaged... entities) throws LifeCycleConstraintViolationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.transition ");
        boolean transitioned = true;
        try {
            if (Utils.isEmpty(entities)) {
                log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
            }
            // Processing stops at the first entity whose transition returns false; the entities
            // after it are left untouched and false is returned.
            for (LifeCycleManaged entity : entities) {
                transitioned = transition(entity, businessAction);
                if (!transitioned) {
                    break;
                }
            }
        } catch (ValidationException ve) {
            throw new LifeCycleConstraintViolationException(ve);
        }
        if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.transition ");
        return transitioned;
    }

    /**
     * Expires the disconnected and transitional TN assignments whose state expiry has passed,
     * moving the telephone numbers on according to their TN type.
     */
    @Override
    public void recallDisconnectedTelephoneNumber() {
        if (log.isDebugEnabled()) {
            log.debug("", "Entered TelephoneNumberManager.recallDisconnectedTelephoneNumbers");
        }

        InventoryFinder finder = null;
        TNAssignment tnAssignment = null;
        PersistenceManager persistenceManagerInstance = null;
        UserTransaction userTransactionInstance = null;
        UserEnvironment userEnvironment = null;
        try {
            // Runs under its own user environment and in a transaction that this method begins,
            // commits or rolls back itself.
            userEnvironment = Utils.startUserEnvironment();
            persistenceManagerInstance = PersistenceHelper.makePersistenceManager();
            // The new expiry is computed once, by shifting the current calendar by
            // tn.defaultTransitionalStateExpiry (default 30). It is given to assignments moved out
            // of DISCONNECTED.
            GregorianCalendar stateExpiry = new GregorianCalendar();
            int durationInDays = SystemConfig.getInstance().getIntProperty("tn.defaultTransitionalStateExpiry", 30);
            // At most tn.recallTNSearchResultsLimit assignments (default 500) are handled per
            // call; the rest stay for a later call.
            int queryLimit = SystemConfig.getInstance().getIntProperty("tn.recallTNSearchResultsLimit", 500);
            stateExpiry.add(5, durationInDays);
            userTransactionInstance = persistenceManagerInstance.getTransaction();
            userTransactionInstance.begin();
            finder = (InventoryFinder) PersistenceHelper.makeFinder();
            // The security filter is turned off for this query, so the finder applies no security
            // filtering to the assignments selected.
            finder.setSecurityFilterDisabled(true);
            // Selects active TNAssignments in DISCONNECTED or TRANSITIONAL state whose stateExpiry
            // has passed.
            String filter = "o.stateExpiry < :pCurrentDate AND (o.adminState = :pDisconnectedState OR o.adminState"
                                    + " = :pTransitionalState) AND o.objectState = :pObjectState";
            finder.setResultClass(TNAssignment.class);
            finder.setJPQLFilter(filter);
            finder.setParameters(new String[]{"pCurrentDate", "pDisconnectedState", "pTransitionalState", "pObjectState"},
                    new Object[]{new Date(), AssignmentState.DISCONNECTED, AssignmentState.TRANSITIONAL, ObjectState.ACTIVE});
            finder.setRange(0, queryLimit);
            AssignmentState currentState;
            Collection candidates = finder.findMatches();

            if (candidates.isEmpty()) {
                userTransactionInstance.commit();
            } else {
                Iterator itr = candidates.iterator();
                while (itr.hasNext()) {
                    tnAssignment = (TNAssignment) itr.next();
                    // Null assignments, and assignments without a number, are skipped.
                    if (tnAssignment == null) continue;
                    currentState = tnAssignment.getAdminState();
                    TelephoneNumber telephoneNumber = tnAssignment.getTelephoneNumber();
                    if (telephoneNumber == null) continue;
                    TNCharacteristic tnTypeChar = null;
                    TNCharacteristic winbackChar = null;
                    Map tnCharMap = telephoneNumber.getCharacteristicMap();
                    if (tnCharMap != null) {
                        // A number that carries the TN type characteristic is handled according to
                        // its type by transitionsOnTnType.
                        tnTypeChar = (TNCharacteristic) tnCharMap.get(TN_PORTABILITY_CHARACTERISTIC);
                        if (tnTypeChar != null) {
                            String value = tnTypeChar.getValue();
                            transitionsOnTnType(telephoneNumber, tnAssignment, value, stateExpiry);
                        }
                        winbackChar = (TNCharacteristic) tnCharMap.get(TN_WINBACK_CHARACTERISTIC);
                        // A winback flag set to "true" is cleared to "false" when the assignment
                        // is processed.
                        if (winbackChar != null && winbackChar.getValue().equals("true")) {
                            winbackChar.setValue("false");
                        }
                    }
                    // Without a TN type characteristic, the assignment is expired. Based on the
                    // state read before that transition, a DISCONNECTED assignment gets the new
                    // expiry, while a TRANSITIONAL one loses its expiry and the number becomes
                    // available again.
                    if (tnTypeChar == null) {
                        TransitionManager tm = PersistenceHelper.makeTransitionManager(tnAssignment);
                        // On this path the consumable resource's current assignment is changed
                        // before the transition is applied.
                        changeCurrentAssignmentOnConsumableResource(tnAssignment, AssignmentAction.EXPIRE);
                        tm.transition(tnAssignment, AssignmentAction.EXPIRE);
                        if (currentState.getValueAsString().equals(AssignmentState.DISCONNECTED.getValueAsString())) {
                            tnAssignment.setStateExpiry(stateExpiry.getTime());
                        } else if (currentState.getValueAsString().equals(AssignmentState.TRANSITIONAL.getValueAsString())) {
                            tnAssignment.setStateExpiry(null);
                            telephoneNumber.setIsAvailable(1);
                        }
                    }
                }
                userTransactionInstance.commit();
            }
        } catch (Throwable t) {
            // Any failure rolls back the whole batch, so one failing assignment undoes the changes
            // to every assignment in this call. The error message names the last assignment read.
            if (userTransactionInstance != null) {
                try {
                    userTransactionInstance.rollback();
                } catch (Exception e) {
                }
            }
            if (tnAssignment != null) {
                log.error("consumer.failedToExpiredDisconnectedTN", tnAssignment.getTelephoneNumber().getName(), t.getLocalizedMessage());
            } else {
                log.error("consumer.failedToFindTNAssignment", t.getLocalizedMessage());
            }
        } finally {
            try {
                // The user environment is ended before the persistence manager and the finder are
                // closed; a failure while ending it is logged and does not prevent the closes.
                Utils.endUserEnvironment(userEnvironment);
            } catch (Exception e) {
                log.error("", Boolean.FALSE, e);
            }
            if (persistenceManagerInstance != null) {
                persistenceManagerInstance.close();
            }
            if (finder != null) {
                finder.close();
            }
        }

        if (debugEnabled) log.debug("", "Leaving TelephoneNumberHelper.recallDisconnectedTelephoneNumbers");
    }

    /**
     * For lifeCycleManaged telephone number entity, it transtions from disconnected to the correspondence
     * state onto the basis of tn.type characteristic.
     *
     * @param telephoneNumberToChange TelephoneNumber
     * @param tnAssignment            TNAssignment
     * @param tnTypeCharValue         String
     * @param stateExpiry             GregorianCalendar
     * @throws ValidationException
     */
    private void transitionsOnTnType(TelephoneNumber telephoneNumberToChange, TNAssignment tnAssignment,
                                     String tnTypeCharValue, GregorianCalendar stateExpiry) throws ValidationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumber transitionsOnTnType");
        AssignmentState currentState = tnAssignment.getAdminState();
        // DISCONNECTED: OWNED or an empty type is expired and given the new expiry. PORTEDIN or
        // TOLLFREE is expired twice, with changeCurrentAssignment between the two, loses its
        // expiry, and the number is deactivated. PORTEDOUT gets EXPIRE_PORTED_TN and a deactivated
        // number.
        if (AssignmentState.DISCONNECTED.getValueAsString().equals(currentState.getValueAsString())) {
            TransitionManager tm = PersistenceHelper.makeTransitionManager(tnAssignment);
            // An empty type value is handled like OWNED; any other unknown value leaves the
            // assignment unchanged.
            if (TNType.OWNED.name().equals(tnTypeCharValue) || "".equals(tnTypeCharValue)) {
                changeCurrentAssignmentOnConsumableResource(tnAssignment, AssignmentAction.EXPIRE);
                tm.transition(tnAssignment, AssignmentAction.EXPIRE);
                tnAssignment.setStateExpiry(stateExpiry.getTime());
                if (debugEnabled) log.debug("", "TN Aging Occured for OWNED TN.Change " +
                        "DISCONNECTED to TRANSITIONAL state...successful....");
            } else if (TNType.PORTEDIN.name().equals(tnTypeCharValue) || TNType.TOLLFREE.name().equals(tnTypeCharValue)) {
                tm.transition(tnAssignment, AssignmentAction.EXPIRE);
                changeCurrentAssignmentOnConsumableResource(tnAssignment, AssignmentAction.EXPIRE);
                tm.transition(tnAssignment, AssignmentAction.EXPIRE);
                tnAssignment.setStateExpiry(null);
                tm.transition(telephoneNumberToChange, ResourceAction.DEACTIVATE);
                if (debugEnabled) log.debug("", "TN Aging Occured for PORTEDIN or TOLLFREE TN." +
                        "Change DISCONNECTED to UNASSIGNED state...successful....");
            } else if (TNType.PORTEDOUT.name().equals(tnTypeCharValue)) {
                tm.transition(tnAssignment, AssignmentAction.EXPIRE_PORTED_TN);
                tnAssignment.setStateExpiry(null);
                tm.transition(telephoneNumberToChange, ResourceAction.DEACTIVATE);
                if (debugEnabled) log.debug("",
                        "TN Aging Occured for PORTEDOUT TN.Change DISCONNECTED to PORTED state...successful....");
            }
        }
        // currentState was read on entry, so an assignment that started as DISCONNECTED is not
        // handled again by this block in the same call.
        if (AssignmentState.TRANSITIONAL.getValueAsString().equals(currentState.getValueAsString())) {
            TransitionManager tm = PersistenceHelper.makeTransitionManager(tnAssignment);
            // OWNED or empty in TRANSITIONAL: expired, its expiry cleared, and the number made
            // available again.
            if (TNType.OWNED.name().equals(tnTypeCharValue) || "".equals(tnTypeCharValue)) {
                changeCurrentAssignmentOnConsumableResource(tnAssignment, AssignmentAction.EXPIRE);
                tm.transition(tnAssignment, AssignmentAction.EXPIRE);
                tnAssignment.setStateExpiry(null);
                telephoneNumberToChange.setIsAvailable(1);
                if (debugEnabled) log.debug("", "TN Aging Occured for OWNED TN." +
                        "Change TRANSITIONAL to UNASSIGNED state...successful....");
            } else if (TNType.PORTEDIN.name().equals(tnTypeCharValue) || TNType.TOLLFREE.name().equals(tnTypeCharValue)) {
                if (debugEnabled)
                    log.debug("", "This piece of code should not have been reached for PORTEDIN or TOLLFREE TN....");
            } else if (TNType.PORTEDOUT.name().equals(tnTypeCharValue)) {
                if (debugEnabled)
                    log.debug("", "This piece of code should not have been reached for PORTEDOUT...");
            }
            if (debugEnabled) log.debug("", "Exiting TelephoneNumber transitionsOnTnType");
        }

    }

    /**
     * Snaps back the PORTED assignments of a telephone number and activates the telephone number.
     * @param entity TelephoneNumber
     * @param businessAction Object
     * @return true if at least one assignment was snapped back
     * @throws LifeCycleConstraintViolationException
     */
    @Override
    public boolean transitionOnSnapBack(TelephoneNumber entity, Object businessAction) throws LifeCycleConstraintViolationException {

        boolean snapBackStatus = false;
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.actionSnapBackTransition");
        try {

            // Actions that are not a ResourceAction return false without running any checks.
            if (businessAction instanceof ResourceAction) {
                if (entity == null) {
                    log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
                }
                if (businessAction == null) {
                    log.validationException("lifeCycle.businessActionRequired", new IllegalArgumentException());
                }
                if (!(entity instanceof TelephoneNumber)) {
                    log.validationError("number.invalidEntityType");
                }
                String actionText = ((ResourceAction) businessAction).getValueAsString();
                // The action's string value must equal that of AssignmentAction.SNAPBACK.
                if (!AssignmentAction.SNAPBACK.getValueAsString().equals(actionText)) {
                    log.validationError("number.businessActionInvalidType");
                }
                GregorianCalendar stateExpiry = new GregorianCalendar();
                // The default of 0 leaves the snapback expiry at the current time, unless
                // tn.defaultTransitionalStateExpiryForSnapback is set.
                int durationInDays = SystemConfig.getInstance().getIntProperty("tn.defaultTransitionalStateExpiryForSnapback", 0);
                stateExpiry.add(5, durationInDays);
                TelephoneNumber tn = entity;
                AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
                AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
                assignmentSearchCritieria.setResource(tn);
                assignmentSearchCritieria.setAssignmentState(AssignmentState.PORTED);
                // Only assignments of this number in PORTED state are snapped back.
                Collection<Assignment> tnConsumerList = aMgr.findAssignment(assignmentSearchCritieria);
                TransitionManager transitionManager = PersistenceHelper.makeTransitionManager();
                // Having no ported assignments is recorded as an error.
                if (tnConsumerList == null || tnConsumerList.isEmpty()) {
                    log.validationError("number.tnAssignmentInvalidStatus");
                }
                // Each ported assignment is snapped back and given the new expiry, and the number
                // is sent ACTIVATE once for each assignment.
                for (Assignment tnConsumer : tnConsumerList) {
                    changeCurrentAssignmentOnConsumableResource(tnConsumer, AssignmentAction.SNAPBACK);
                    transitionManager.transition(tnConsumer, AssignmentAction.SNAPBACK);
                    transitionManager.transition(tn, ResourceAction.ACTIVATE);

                    tnConsumer.setStateExpiry(stateExpiry.getTime());
                    snapBackStatus = true;
                }
                if (!snapBackStatus) {
                    log.validationError("number.tnAssignmentInvalidStatus");
                }


                // Any error present, including errors left by earlier work in the request, adds a
                // snapback-failed error.
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationError("number.tnAssignmentSnapBackFailed");
                }
            }
        } catch (ValidationException ve) {
            throw new LifeCycleConstraintViolationException(ve);
        }

        if (debugEnabled) log.debug("", "Exiting TelephoneNumberManager.actionSnapBackTransition");
        return snapBackStatus;
    }

    /**
     * This method will accept a collection of telephone numbers and create them in the database.
     *
     * @param tnList Collection of telephone numbers to create in the database
     * @return list of telephone numbers created in the database
     * @throws ValidationException
     */
    @Override
   public List<TelephoneNumber> createTelephoneNumbers(Collection<TelephoneNumber> tnList) throws ValidationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.createTelephoneNumbers ");
        List<TelephoneNumber> createdList = null;
        try {
            if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.createTelephoneNumbers");
            if (tnList == null) {
                return null;
            }
            // hasDuplicateIds also returns true for an empty collection, so an empty collection,
            // or one with repeated ids, returns null without creating anything.
            if (!hasDuplicateIds(tnList)) {
                createdList = new ArrayList<TelephoneNumber>();
                for (TelephoneNumber tn : tnList) {
                    // Each number goes through the single-number path. A null returned from it,
                    // for an already persistent number or after validation errors, is still added
                    // to the list.
                    tn = createTelephoneNumber(tn);
                    createdList.add(tn);
                }
            }
            if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.createTelephoneNumbers");
        } catch (Exception e) {
            // Exceptions are logged rather than thrown, and whatever the list holds so far is
            // returned.
            log.error("", e);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return createdList;
    }

    /**
     * This method will update the collection of telephone numbers.
     *
     * @param tnList Collection of telephone numbers to update in the database
     * @return list of collection of telephone numbers updated in the database
     * @throws ValidationException
     */
    @Override
    public List<TelephoneNumber> updateTelephoneNumbers(Collection<TelephoneNumber> tnList) throws ValidationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.updateTelephoneNumbers ");
        List updatedList = null;
        try {
            if (tnList == null) {
                return null;
            }
            // An empty collection also returns null, because updatedList is never assigned in that
            // case.
            if (!Utils.isEmpty(tnList)) {
                if (!hasDuplicateIds(tnList)) {
                    updatedList = new ArrayList<TelephoneNumber>();
                    // All numbers are validated before any of them is updated.
                    validateUpdateTN(tnList);
                    for (TelephoneNumber tn : tnList) {
                        tn = updateTN(tn);
                        updatedList.add(tn);
                    }
                }
            }
            if (debugEnabled) log.debug("", "Leaving TelephoneNumberManager.updateTelephoneNumbers");
        } catch (Exception e) {
            // Any exception is reported through log.validationException with its message.
            log.validationException("", e, e.getMessage());
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return updatedList;
    }

    /**
     * Checks in order and reports only the first failing rule per number: id present,
     * specification present, specification unchanged, a changed id not already taken, and
     * otherwise that the stored entity exists.
     */
    private void validateUpdateTN(Collection<TelephoneNumber> newTNlist) throws ValidationException {
        Finder f = PersistenceHelper.makeFinder();
        try {
            for (TelephoneNumber newTN : newTNlist) {
                if (Utils.isEmpty(newTN.getId())) {
                    log.validationError("number.numberCannotbeNull", newTN.getDisplayInfo());
                } else if (newTN.getSpecification() == null) {
                    log.validationError("number.numberSpecCannotbeNull", newTN.getDisplayInfo());
                } else if (isDirty(newTN, TelephoneNumber._specification.getFieldName())) {
                    log.validationError("number.specImmutable", newTN.getDisplayInfo());
                } else if (isDirty(newTN, TelephoneNumber._id.getFieldName())) {
                    Collection<TelephoneNumber> results = f.findById(TelephoneNumber.class, newTN.getId());
                    // Resetting lets the same finder serve the next number's lookup.
                    f.reset();
                    if (!Utils.isEmpty(results)) {
                        log.validationError("number.numberAlreadyExists", newTN.getDisplayInfo());
                    }
                } else {
                    // Looks up the stored entity through the base manager's findNonManagedEntity;
                    // a missing one means the id was not found.
                    TelephoneNumber oldTN = findNonManagedEntity(newTN);
                    if (oldTN == null) {
                        log.validationError("number.notFoundById", newTN.getId());
                    }
                }
            }
        } finally {
            f.close();
        }
    }

    /**
     * This method is to delete the collection of telephone numbers from database.
     *
     * @param tnList Collection of telephone numbers to be deleted
     * @throws ValidationException
     */
    @Override
    public void deleteTelephoneNumbers(Collection<TelephoneNumber> tnList) throws ValidationException {
        if (debugEnabled) log.debug("", "Entered TelephoneNumberManager.deleteTelephoneNumbers");
        if (tnList == null) {
            return;
        }
        try {
            for (TelephoneNumber tn : tnList) {
                // Each number goes separately through the varargs delete method.
                deleteTelephoneNumbers(tn);
            }
        } catch (InvalidBusinessInteractionException invalidBIExcpetion) {
            // This exception type is rethrown; any other exception is only logged.
            throw invalidBIExcpetion;
        } catch (Exception e) {
            log.error("", e);
        }
        if (debugEnabled) log.debug("Leaving TelephoneNumberManager.deleteTelephoneNumbers");
    }

    /**
     * This method call the Update method from the object manager.
     *
     * @param telephoneNumber telephone number to be updated
     * @return updated telephone number
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    private TelephoneNumber updateTN(TelephoneNumber telephoneNumber) throws ValidationException {
        try {
            // Returns the instance given back by the base updateEntity, which callers should use
            // from then on.
            telephoneNumber = updateEntity(telephoneNumber);
            return telephoneNumber;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This method will validate the collection of telephone numbers to check for any duplication.
     *
     * @param tnList Collection of telephone numbers list to be validated
     * @return true if duplicate exists or the list is empty
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    private boolean hasDuplicateIds(Collection<TelephoneNumber> tnList) throws ValidationException {
        // Null entries and blank ids are ignored, and every repeated id is reported. For example,
        // ids 1, 2, 1, 1 record two errors.
        boolean hasDuplicates = false;
        if (Utils.isEmpty(tnList)) {
            return true;
        }
        HashSet<String> idSet = new HashSet<String>();
        for (TelephoneNumber res : tnList) {
            if (res != null && !Utils.isEmpty(res.getId())) {
                if (!idSet.add(res.getId())) {
                    log.validationError("number.idDuplicated", res.getId());
                    hasDuplicates = true;
                }
            }
        }
        return hasDuplicates;
    }

    @Override
    public List<TelephoneNumber> createTelephoneNumbers(String rangeFrom, String rangeTo, TelephoneNumber telephoneNumber)
                                                                    throws ValidationException {
        // Same as the five-argument form, with no groups or conditions.
        return createTelephoneNumbers(rangeFrom, rangeTo, telephoneNumber, null,
                null);
    }

    /**
     * Completes creation of TelephoneNumber
     */

    public void completeCreate(TelephoneNumber entity) throws ValidationException {
        //Do nothing
    }

    /**
     * Complete the delete of a TelephoneNumber
     */

    public void completeDelete(TelephoneNumber entity) throws BusinessInteractionCompleteException {

        // The current business interaction is saved, the context is switched to none for
        // validation, and the saved interaction is restored in the finally block even when
        // validation throws.
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteractionManager biMgr = null;
        try {

            biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((String) null, null);
            if (debugEnabled) log.debug("", "Validate complete delete TelephoneNumber: " + entity);
            validateDeleteTelephoneNumbers(entity);

        } finally {
            biMgr.switchContext(bi, null);
        }
    }

    /*
    *   Completes the update of a TelephoneNumber: outside of the business interaction context,
    *   a pending deactivation or activation of the TelephoneNumber is validated.
    */

    public void completeUpdate(TelephoneNumber entity) throws BusinessInteractionCompleteException {
        // The current business interaction is saved and restored in the finally block, and
        // validation runs with the context switched to none.
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteractionManager biMgr = null;
        try {
            biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((String) null, null);
            if (debugEnabled) log.debug("", "Validate complete update TelephoneNumber: " + entity);
            List<TelephoneNumber> tnList = new ArrayList<TelephoneNumber>(1);
            // Only a pending DEACTIVATE or ACTIVATE activity is validated; any other activity
            // passes without checks.
            if (entity.getActivity() == Activity.DEACTIVATE)
            {
                tnList.add(entity);
                super.validateDeactivate(tnList, true);

            }else if (entity.getActivity() == Activity.ACTIVATE)
           {
                tnList.add(entity);
                super.validateActivate(tnList);

            }

        } finally {
            biMgr.switchContext(bi, null);
        }
    }


    /**
     * This method is used to prune actions that do not apply to coordinate lifecycle transition
     * @param entity        the entity with a lifecycle to transition
     * @param actions       the legal actions to be pruned according to entity state.
     * @return the actions that apply to the entity
     */
    @Override
    protected Collection<Object> pruneActions(LifeCycleManaged entity, Collection<Object> actions){

        ArrayList<Object> actionList = new ArrayList<Object>();
        // Keeps ACTIVATE only for UNAVAILABLE numbers, DEACTIVATE only for INSTALLED ones, and
        // SNAPBACK only when the current assignment state is PORTED; all other actions pass
        // through. Null or empty input gives an empty list.
        if(Utils.isEmpty(actions))return actionList;
        for (Object action: actions){
            AdminStateEnum adminState = entity.getAdminState();
            if(ResourceAction.ACTIVATE.equals(action)) {
                if (adminState.equals(InventoryState.UNAVAILABLE)){
                    actionList.add(action);
                }
                continue;
            }
            if(ResourceAction.DEACTIVATE.equals(action)) {
                if (adminState.equals(InventoryState.INSTALLED)){
                    actionList.add(action);
                }
                continue;
            }
            if(ResourceAction.SNAPBACK.equals(action)) {
                AssignmentState asmt = ConsumerUtils.getAssignmentState((ConsumableResource) entity);
                if( AssignmentState.PORTED.equals(asmt)){
                    actionList.add(action);
                }
                continue;
            }
            actionList.add(action);

        }
        return actionList;
    }

    /**
     * Validates if the same number is already created or not.
     *
     * @param telephoneNumber Telephone number to be created
     * @throws ValidationException
     */
    public void validateCreateTelephoneNumber(TelephoneNumber telephoneNumber) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        Long id = 0L;
        try {
            try {
                // A non-numeric id logs an error and ends validation early; the caller sees it
                // only through the feedback provider.
                id = Long.valueOf(telephoneNumber.getId());
                //if leading zeroes are not included in the uim utility config properties
                String leadingZerosProperty = TN_VALIDATION_LEADINGZEROS;
                finder.setResultClass(TelephoneNumber.class);
                // The "false" setting compares numerically, so '0555' and '555' are duplicates;
                // any other setting matches the exact id text.
                if (leadingZerosProperty.equalsIgnoreCase("false")) {
                    finder.setJPQLFilter( " FUNC ('to_number', o.id) = :pId");
                    finder.addParameter("pId", id);
                } else {
                    finder.setJPQLFilter("o.id = :pId");
                    finder.addParameter("pId", telephoneNumber.getId());
                }
            } catch (NumberFormatException nfe) {
                log.error("number.rangeValueMustBeNumeric", telephoneNumber.getId());
                return;
            }
            // The filter is set on the finder only to obtain its where clause, which is then run
            // as an explicit JPQL query.
            String whereClause = finder.getWhereClause();
            Collection<TelephoneNumber> tns = finder.findByJPQL(" select o from TelephoneNumber o " + whereClause);
            if (!tns.isEmpty()) {
                log.validationError("number.telephoneNumberAlreadyExists", telephoneNumber.getId());
            }
            // The specification requirement is checked after the duplicate check, so both errors
            // can be reported for one number.
            if (telephoneNumber.getSpecification() == null) {
                log.validationError("number.specificationRequired");
                RequestPolicyHelper.checkPolicy();
                return;
            }
        } finally {
            if (finder != null) {
                finder.close();
                finder = null;
            }
            RequestPolicyHelper.checkPolicy();
        }
    }

    //Blocks the creation of PortedOut telephone numbers, and the deletion of telephone numbers that still have consumers.
    //The TN type is read from a configurable characteristic.
    private void validateTN(TelephoneNumber number, String operation) throws ValidationException {
        // The characteristic value is compared with TNType names; for example, "PORTEDOUT" on
        // create records number.portedOutCreateNotAllowed.
        CharValue tnTypeChar = CharacteristicHelper.getCharacteristic((CharacteristicExtensible) number, TN_PORTABILITY_CHARACTERISTIC);
        String tnTypeCharValue = tnTypeChar != null ? tnTypeChar.getValue() : null;
        if (tnTypeCharValue != null && tnTypeCharValue.equals(TNType.PORTEDOUT.name())) {
            if (operation.equals(CREATE_OPER)) {
                log.validationError("number.portedOutCreateNotAllowed", (number.getId() == null) ? "" : number.getId());
            }
            // A PortedOut number cannot be deleted while it has any consumer at all.
            if (operation.equals(DELETE_OPER)) {
                boolean consumerExist = false;
                if (number != null) {
                    ConsumerManager consumerManager = PersistenceHelper.makeConsumerManager();
                    Collection<Consumer> consumers = consumerManager.getConsumers(number);
                    if (consumers != null && (!consumers.isEmpty())) {
                        consumerExist = true;
                    }
                }
                if (consumerExist) {
                    log.validationError("number.portedOutDelNotAllowed", number.getName());
                }
            }
        } else if (operation.equals(DELETE_OPER)) {
            boolean consumerExist = false;
            if (number != null) {
                ConsumerManager consumerManager = PersistenceHelper.makeConsumerManager();
                Collection<Consumer> consumers = consumerManager.getConsumers(number);
                if (consumers != null && !consumers.isEmpty()) {
                    // only the first assignment among the consumers is checked
                    for (Consumer consumer : consumers) {
                        if (consumer instanceof TNAssignment) {
                            TNAssignment tnAssignment = (TNAssignment) consumer;
                            ObjectState status = tnAssignment.getObjectState();
                            if (status == ObjectState.ACTIVE || status == ObjectState.QUEUED) {
                                consumerExist = true;
                            }
                            break;
                        }
                    }
                }
            }
            if (consumerExist) {
                log.validationError("number.tnHasActiveConsumers", number.getName());
            }
        }
    }

    private void validateEditMask(TelephoneNumberSpecification spec, String id) {
        //validate that the length does not exceed the number of digits of the edit mask
        SpecManager specManager = getSpecManager();
        // When the specification has no edit mask, the number.defaultEditMask message is used, and
        // if that is empty too, ten '#' characters.
        String editMask = specManager.getEditMask(spec);

        if (Utils.isEmpty(editMask)) {
            editMask = MessageResource.getMessage("number.defaultEditMask", null, Boolean.FALSE);
            if (Utils.isEmpty(editMask)) {
                editMask = "##########";
            }
        }

        if (debugEnabled) log.debug("", "Edit Mask is: " + editMask);
        int lTokenCount = 0;
        // Counts the '#' positions, which is the number of id characters the mask can hold.
        for (int i = 0; i < editMask.length(); i++)
            if (editMask.charAt(i) == '#') {
                lTokenCount = lTokenCount + 1;
            }

        // For example, mask ###-#### has 7 positions, so the 8-character id '55512345' fails;
        // leading zeros count as characters.
        if (!Utils.isEmpty(id) && id.length() > lTokenCount) {
            log.exception("number.numberOfDigitsExceeded", new IllegalArgumentException(), id, lTokenCount, editMask);
        }
    }

    @Override
    public boolean disassociateEntityFromBusinessInteraction(Persistent master) throws ValidationException {

        // Only TelephoneNumbers are handled, by deleting them; true tells the caller this manager
        // dealt with the entity.
        if (master instanceof TelephoneNumber) {
            List<TelephoneNumber> lds = new ArrayList<>(1);
            lds.add((TelephoneNumber) master);
            deleteTelephoneNumbers(lds);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the inventory groups by name, if inventory group search is enabled.
     *
     * @return  TreeMap list of InventoryGroups
     */
    @Override
    public TreeMap<String, Object> getInventoryGroups() {

        if (log.isDebugEnabled()) {
            log.debug("", "Entered getInventoryGroups()");
        }

        Finder finder = null;
        Collection<InventoryGroup> inventoryGroups;
        TreeMap<String, Object> invGroupsMap = new TreeMap<String, Object>();

        try {
            // When uim.telephonenumber.search.invGroup.enable is false, an empty map is returned.
            // Otherwise all groups are keyed and sorted by name, and a later group with the same
            // name replaces an earlier one.
            if (SystemConfig.getInstance().getBooleanProperty("uim.telephonenumber.search.invGroup.enable")) {

                finder = PersistenceHelper.makeFinder();
                finder.setResultClass(InventoryGroup.class);
                inventoryGroups = finder.findMatches();
                InventoryGroup group = null;
                if ((inventoryGroups != null) && (inventoryGroups.size() > 0)) {
                    for (Iterator iterator = inventoryGroups.iterator(); iterator.hasNext();) {
                        group = (InventoryGroup) iterator.next();
                        invGroupsMap.put(group.getName(), group);
                    }
                }
            }
        } catch (Exception e) {
            // A failure is logged and whatever the map holds so far is returned.
            log.error("", e);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return invGroupsMap;
    }
    /**
     * Values of the portability characteristic, compared through name(); OWNED is also what a
     * successful snapback writes back.
     */
    public enum TNType {OWNED, PORTEDIN, TOLLFREE, PORTEDOUT}
}
