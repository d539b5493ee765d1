/*
 * Assigns consumable resources to consumers and removes those assignments again, keeping
 * reservations, current-assignment links and availability flags in step. Consumers can be generic
 * entity consumers, configuration items handled through the place and service configuration
 * managers, or pipe termination points. The assign paths share one order: validate, attach
 * federation data, redeem matching reservations, check availability and sharing, then create the
 * assignment entity and move it through DESIGN, plus COMPLETE when no business interaction is
 * active. Unassignment either deletes assignments at once or, inside a business interaction or
 * configuration version, moves them to DESIGN and marks configuration items, following custom
 * involvements and mapped resources to collect dependent assignments. unassignAssignments and the
 * four-argument assignResourceToTerminationPoint run through static advice methods that let global
 * extension rules act before, instead of or after the real body.
 */
package oracle.communications.inventory.api.consumer.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.CustomInvolvementSearchCriteria;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.configuration.container.ConfigurationItemAllocationData;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import oracle.communications.inventory.api.place.PlaceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.container.ServiceConfigurationItemAllocationData;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Description :- AssignmentManagerImpl implements the AssignmentManager interface. It is used to assign/unassign the 
 *                resources to business entities such as place and service
 *@see         oracle.communications.inventory.api.consumer.AssignmentManager 
 *
 */
public class AssignmentManagerImpl extends ConsumerManagerImpl
                                   implements AssignmentManager {

   // logger used to do loggging
    static protected Log log = LogFactory.getLog(AssignmentManager.class);

    /**
     * Read once when the manager is built, so a log level changed later does not affect this
     * instance; the static unassign body reads it through the manager argument.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    
    // Pre and PostAssign callback methods
    private static final String PRE_ASSIGN = "preAssignResource";
    /**
     * The four callback names are looked up by reflection on the manager type registered for the
     * resource's class, with parameters (EntityConsumer, ConsumableResource); a manager without
     * such a method is simply skipped, so the callbacks are optional.
     */
    private static final String POST_ASSIGN = "postAssignResource";

    // Pre and PostUnAssign callback methods
    private static final String PRE_UNASSIGN = "preUnAssignResource";
    private static final String POST_UNASSIGN = "postUnAssignResource";

    // Join points of the methods routed through the global rule extension
    private static JoinPoint.StaticPart unassignAssignmentsJoinPoint;
    /**
     * Both static parts are filled by initJoinPoints from the static initializer before any
     * instance exists, and each routed call passes its own part to the advice method as the
     * enclosing static part, so the rule extension can tell the two operations apart.
     */
    private static JoinPoint.StaticPart assignResourceToTerminationPointJoinPoint;

    /**
     * Assigns one resource to one consumer and returns the new assignment, or null as soon as the
     * feedback provider holds errors at any of the checkpoints below. Klass is the consumer type
     * handed to the availability check and named in the sharing error; reservedFor and
     * reservedType identify the reservation this assignment may redeem.
     */
    public <E extends Assignment> E assignResource( EntityConsumer consumer,
                                                    ConsumableResource resource,
                                                    String reservedFor,
                                                    String reservedType,                   
                                                    Class Klass )
            throws ValidationException {
        // The one-element list is what federation and the availability check receive, since both
        // work on collections.
        List<ConsumableResource> resources = new ArrayList<ConsumableResource>();
        // A resource type that is not consumable under this consumer type only records a
        // validation error here; processing goes on, and the error stops the method at the first
        // hasErrors check after federation.
        if (!ConsumerUtils.isConsumableUnderConsumer(resource.getClass(), consumer.getClass())){
            log.validationError("consumer.resourceCannotBeAssigned", new Object[]{resource.getDisplayInfo(), consumer.getClass().getSimpleName()});
        }
        
        //Figure out the connected object for processing
        resource = connect(resource);
        resources.add(resource);

        //Check whether an entity can be consumed
        validateAssignResource(consumer, resource);

        // The pre-assign callback runs after validation but before any error check, so it is
        // called even when validation already recorded errors, and it sees the resource while its
        // reservation still exists.
        callAssignmentCallbackMethod(consumer, resource, PRE_ASSIGN);

        //Assign federation data
        FederationManager fm = PersistenceHelper.makeFederationManager();
        // assignFederationData returns the list to work with from here on: a non-empty result
        // supplies the resource for the rest of the method, while an empty or null result falls
        // back to a fresh list holding the connected resource, so the availability check never
        // gets an empty list.
        resources = fm.assignFederationData(resources);
                
        // Stops before any reservation is touched when validation, the callback or federation
        // reported errors.
        if (FeedbackProviderImpl.hasErrors()){
            return null;
        }
        if (!Utils.isEmpty(resources)){
            resource = resources.get(0);
        }else{
            resources = new ArrayList<ConsumableResource>();
            resources.add(resource);
        }
        //Check for the reservation and delete it, raise error if it is not reserved by same entity
        redeemReservations(consumer, resource, reservedFor, reservedType);

        // Redemption reports a reservation held by another party through feedback rather than by
        // throwing, so it is checked here before availability.
        if (FeedbackProviderImpl.hasErrors()){
            return null;
        }

        // Pipes are checked for availability only when PipeHelper.doCheckAvailability says so for
        // this consumer; every other resource type is always checked, through a freshly made
        // consumer manager given the consumer type and the reservation details.
        if (resource instanceof Pipe ){
            if (PipeHelper.doCheckAvailability(resource, consumer)){
                PersistenceHelper.makeConsumerManager().checkAvailability(resources, Klass, reservedType, reservedFor);
            }
        }else{
            PersistenceHelper.makeConsumerManager().checkAvailability(resources, Klass, reservedType, reservedFor);
        }
        // An unavailable resource ends the assignment here with null.
        if (FeedbackProviderImpl.hasErrors()){
            return null;
        }

        //Check whether consumer allows shared consumption
        if (!consumer.doesConsumerAllowSharedConsumption() && resource.isConsumableEntitySharable()){
            // The error fires only for the pair of a consumer that refuses shared consumption and
            // a resource marked sharable; a sharable resource offered to a consumer that allows
            // sharing, or a non-sharable resource offered to any consumer, passes. The resource is
            // named in the message by its registered interface rather than its implementation
            // class.
            Class resClass = typeRegistry.interfaceFor(resource.getClass());
            log.validationError("consumer.doesNotAllowSharedConsumption",
                             new Object[]{Klass.getSimpleName(),((Configurable)consumer).getId(), resClass.getSimpleName(), resource.getId()});
        }

        if (FeedbackProviderImpl.hasErrors()){
            return null;
        }
        
        // Assign the resource to the consumer.
        Class consumerClass = typeRegistry.interfaceFor(consumer.getClass());        
        // The assignment type comes from the registry pair of resource class and consumer
        // interface; getAssignmentClassFor also accepts a registered super-type of the consumer
        // when there is no exact entry.
        Class c = getAssignmentClassFor(resource.getClass(), consumerClass);
        E assignment = (E) makeAssignment(c);
        // The entity is created before the resource is set, and its validity runs from now to the
        // persistence maximum date, which endDateSet and the end-date filters below treat as
        // open-ended.
        assignment = createEntity(assignment);
        assignment.setResource(resource);
        assignment.getValidFor().setStartDate(new Date());
        assignment.getValidFor().setEndDate(PersistenceHelper.getMaxDate());

        // The business interaction in the user environment decides the life cycle below: none
        // means the change is live, any other leaves the assignment in DESIGN to be completed
        // later, for example through completeCreate.
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

        //Establish relationship between consumer and assignment
        consumer = (EntityConsumer) connect((Persistent) consumer);
        // The consumer is connected before being stored on the assignment, so the link points at
        // the connected instance.
        assignment.setConsumer((Persistent) consumer);

        // Without a business interaction the assignment passes DESIGN and then COMPLETE
        // immediately; with one it only reaches DESIGN. Each transition is followed by updating
        // the resource's current assignment for the same action, so the resource reflects the
        // assignment's latest step.
        if (currentBI == null) {
        	transition(assignment, AssignmentAction.DESIGN);
        	setCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
        	
            transition(assignment, AssignmentAction.COMPLETE);
            setCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.COMPLETE);
       } else {
            transition(assignment, AssignmentAction.DESIGN);
            setCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
        }
        // The post-assign callback runs once the assignment and its state exist, and like the
        // pre-assign one its failures are swallowed.
        callAssignmentCallbackMethod(consumer, resource, POST_ASSIGN);

        // set the availability
        ConsumerUtils util = new ConsumerUtils();
        // The availability status is refreshed as the last step, after the assignment has been
        // created and transitioned.
        util.updateResourceIsAvailableStatus(resource, 0);
        return assignment;
    }


    /**
     * Redeems any reservation of a single resource on behalf of the consumer: reservedType is
     * converted with ReservedForType.getEnum and the reservation manager unreserves the resource,
     * recording feedback when the reservation belongs to someone else. It is protected so
     * subclasses can override it; the termination point path calls it once per resource.
     */
    protected void redeemReservations(EntityConsumer consumer, ConsumableResource resource, String reservedFor, String reservedType) throws ValidationException {
        Collection<ConsumableResource> resources = new ArrayList<ConsumableResource>();
        resources.add(resource);
        ReservationManager rsvMgr = PersistenceHelper.makeReservationManager();
        ReservedForType resForType = ReservedForType.getEnum(reservedType);
        //Check for the reservation and delete it, raise error if it is not reserved by same entity
        rsvMgr.unreserveResource( consumer, resources, reservedFor, resForType);
    }

    /**
     * Routes the call through the global rule extension: the arguments, with versionNumber boxed
     * by Conversions.intObject, become a join point whose this and target are this manager, and
     * unassignAssignmentsAdvice decides whether rules run before, instead of or after
     * doUnassignAssignments. No around closure is passed, so the advice calls the static body
     * itself. The result lists the unassigned resources together with any dependent resources
     * found.
     */
    public List<ConsumableResource>  unassignAssignments( Configurable configurableEntity, int versionNumber, Collection<Assignment> assignments, Collection<InventoryConfigurationItem> configItems) throws ValidationException { 
        // Run through the global rule extension so that extension rules can act around the call
        Object[] args = new Object[]{configurableEntity, Conversions.intObject(versionNumber), assignments, configItems};
        JoinPoint joinPoint = Factory.makeJP(unassignAssignmentsJoinPoint, this, this, args);
        return (List<ConsumableResource>) unassignAssignmentsAdvice(this, configurableEntity, versionNumber, assignments, configItems, joinPoint, GlobalRuleExtensionImpl.aspectOf(), null, joinPoint, unassignAssignmentsJoinPoint);
    }

    /**
     * Finds the configuration version numbered versionNumber for the entity. The registry maps the
     * entity's concrete class to its configurable class and interface, whose ConfigurationData
     * names the version class to query and the attribute on that version that points back to the
     * entity. A database match wins; otherwise the entity's own configurations are scanned for the
     * same number. No match with a positive number is reported as an invalid configuration
     * version, while zero or less yields null without a report.
     */
    protected InventoryConfigurationVersion  getEntityConfiguration(Configurable configurableEntity, int versionNumber) throws ValidationException{
        Finder f = PersistenceHelper.makeFinder();
        try{
            InventoryConfigurationVersion entityConfiguration = null;        

            Class actualConfigurableEntityClass = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntityClass);
            ConfigurationData cd = (ConfigurationData)typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityVersionClass = cd.getVersionClass();
            String updatedEntityName = cd.getAttribute();
            f.setResultClass(entityVersionClass);

            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            // With attribute name A and version 2 the filter reads o.versionNumber = :pVersion AND
            // o.A= :pEntity, bound to 2 and the entity itself.
            filterStr.append("o.versionNumber = :pVersion");
            filterStr.append(" AND o."+updatedEntityName+"= :pEntity");
            params.add("pVersion");
            values.add(Integer.valueOf(versionNumber));
            params.add("pEntity");
            values.add(configurableEntity);

            f.setJPQLFilter(filterStr.toString());
            f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            Collection<InventoryConfigurationVersion> configurations = f.findMatches();

            // Only the first match is used when the query returns several.
            if ( ! Utils.isEmpty(configurations) ){

                entityConfiguration = configurations.iterator().next();
            }else{
	            // The in-memory scan covers versions present on the entity but not returned by the
	            // query, stopping at the first version whose number equals versionNumber.
	            if ( !Utils.isEmpty( configurableEntity.getConfigurations())){

                    for (Iterator it = configurableEntity.getConfigurations().iterator(); it.hasNext();){
		                InventoryConfigurationVersion sc = (InventoryConfigurationVersion)it.next();
		                if ( versionNumber == sc.getVersionNumber() ){
	                        entityConfiguration = sc;
	                        break;
		                }
	                }
	            }
            }

            // A found version that fails validateEntityExists, because it has no id or is deleted
            // or transient, goes through createEntity; otherwise it is replaced by its connected
            // instance.
            if (entityConfiguration != null){
                if (!validateEntityExists(entityConfiguration))	{
		            entityConfiguration = createEntity(entityConfiguration);
                } else {
		            entityConfiguration = connect(entityConfiguration);
                }
            }else{
                if (versionNumber > 0){
                    log.validationException("configuration.invalidConfigurationVersion", new IllegalArgumentException(), new Object[]{versionNumber, configurableEntity.getName(), updatedEntityName});
                }
            }
            return entityConfiguration;

        }finally{
            // The finder is closed and the request policy checked even when the lookup or the
            // validation report ends the method.
            if (f != null) f.close();
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Collects the configuration items of the entity's item type that reference the assignment
     * through toEntityClass and toEntityRef. A positive versionNumber restricts the match to items
     * of that configuration version; zero or less returns matching items from every version. The
     * result is a new list, empty rather than null when nothing matches.
     */
    protected List<InventoryConfigurationItem> getEntityConfigurationItems(int versionNumber, Assignment assignment, Configurable configurableEntity) throws ValidationException{
        List<InventoryConfigurationItem> configItems = new ArrayList();
        Finder f = PersistenceHelper.makeFinder();
        try{
            String filter = "o.toEntityClass IS NOT NULL AND o.toEntityRef > 0";
            filter = filter + " AND o.toEntityClass  = :param_class";
            filter = filter + " AND o.toEntityRef  = :param_ref";
            String[] params = new String[] {"param_class", "param_ref"};
            // The reference is matched on the assignment's runtime simple class name and entity
            // id, so an item matches only an assignment of exactly that class.
            Object[] values = new Object[] {assignment.getClass().getSimpleName(), assignment.getEntityId()};
            // Adding the version clause rebuilds both arrays so names and values stay aligned as
            // param_class, param_ref, param_versionNumber.
            if (versionNumber > 0){
                filter = filter + " AND o.configuration.versionNumber = :param_versionNumber";
                params = new String[] {"param_class", "param_ref", "param_versionNumber"};
                values = new Object[] {assignment.getClass().getSimpleName(), assignment.getEntityId(), versionNumber};
            }
            // The item class comes from the same registry chain as in getEntityConfiguration:
            // concrete class to configurable class to interface to ConfigurationData.
            Class actualConfigurableEntityClass = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntityClass);
            ConfigurationData cd = (ConfigurationData)typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityItemClass = cd.getItemClass();
            f.setResultClass(entityItemClass);
            f.setJPQLFilter(filter);
            f.setParameters(params, values);
            Collection<InventoryConfigurationItem> col  = f.findMatches();
	        if ( !Utils.isEmpty( col )){
                configItems.addAll(col);
            }
        }finally{
            if (f != null) f.close();
            RequestPolicyHelper.checkPolicy();
        }
        return configItems;
    }

    /**
     * Reports a configuration whose status forbids unassignment. The entity type name is put in
     * lower-camel form for the message, for example Service becomes service, and the status text
     * comes from StatusUtils.
     */
    protected void invalidConfigurationStatus(InventoryConfigurationVersion configuration) throws ValidationException{
        String entityName = configuration.getConfigurable().getEntityType().getSimpleName();
        String updatedEntityName = entityName.substring(0,1).toLowerCase() + entityName.substring(1, entityName.length());         
        log.validationException("configuration.invalidConfigurationStatus", new IllegalStateException(), new Object[]{updatedEntityName, StatusUtils.getStatusMessage(typeRegistry, configuration)});
    }

    /**
     * Reports an assignment whose state is none of those doUnassignAssignments handles, using the
     * status text from StatusUtils.
     */
    protected void invalidAssignmentStatus(Assignment assignment) throws ValidationException{
        log.validationException("configuration.invalidAssignmentStatus",new IllegalStateException(), new Object[]{StatusUtils.getStatusMessage(typeRegistry, assignment)});
    }
    
    /**
     * Follows dependencies outward from the given resources, adding every newly found live
     * assignment of the configurable entity to allAssignments keyed by oid, and every dependent
     * resource to allResources. Both collections belong to the caller and grow across the
     * recursion; versionNumber is only passed along.
     */
    private void getDependentAssignments(Configurable configurableEntity, int versionNumber, Collection<ConsumableResource> resources,  HashMap<String, Assignment> allAssignments, Set<ConsumableResource> allResources) throws ValidationException {

        // The lower-camel entity name only feeds the null-check message.
        String entityName = configurableEntity.getEntityType().getSimpleName();
        String updatedEntityName =  entityName.substring(0,1).toLowerCase() + entityName.substring(1, entityName.length());
        Utils.checkNull(configurableEntity, log, "", new Object[]{updatedEntityName + "== null"});
        Utils.checkNull(resources, log, "", new Object[]{"resources == null"});

        List<ConsumableResource> dependentResources =  new ArrayList<ConsumableResource>();
        //Find all dependent assignments
        AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();
        //Get the related custom involvements and find the related assignments.
        dependentResources = assgnMgr.getDependentResources(resources);
        // Dependent resources are recorded even when none of them is assigned to the entity, so
        // the caller's result covers them too.
        allResources.addAll(dependentResources);
        
        // Only assignments in ASSIGNED or PENDING_ASSIGN are fetched for the dependents, and they
        // are loaded fully by retrieveAll before their states and dates are read.
        if (!Utils.isEmpty(dependentResources) ){
            retrieveAll(dependentResources);
            Set<Assignment> dependentAssignments = assgnMgr.getAssignments(configurableEntity, dependentResources, new AssignmentState[]{AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN});
            if (!Utils.isEmpty(dependentAssignments)){
                retrieveAll(dependentAssignments);
            }
            // Worked example: A is linked to B and B to C. The first round from A finds B and adds
            // B's assignment. The second round from B finds A and C; A's assignment is already in
            // the map from the caller, so only C's is added. The third round from C finds B, whose
            // assignment is known, adds nothing, and the recursion ends. It stops in the first
            // round that adds no new assignment.
            Set activeDependentAssignments = new HashSet<Assignment>();
            for (Iterator it = dependentAssignments.iterator(); it.hasNext();){
                Assignment dependentAssignment = (Assignment) it.next();
                //check if assignment is still active and not yet in the list of assignments to unassign
                if (!endDateSet(dependentAssignment.getValidFor().getEndDate()))
                {
                    if ( ( dependentAssignment.getAdminState() == AssignmentState.ASSIGNED ) || (dependentAssignment.getAdminState() == AssignmentState.PENDING_ASSIGN ))
                    {
                        // The oid key keeps an assignment reached along two dependency paths from
                        // being handled twice, and it is what lets the recursion end.
                        if (!allAssignments.keySet().contains(dependentAssignment.getOid())){
                            allAssignments.put(dependentAssignment.getOid(), dependentAssignment);
                            activeDependentAssignments.add(dependentAssignment);
                        }
                    }
                }
            }
            
            // The next round starts from all dependent resources of this round, not only those
            // whose assignments were new.
            if (!Utils.isEmpty(activeDependentAssignments) ){
                //recursively call to find further dependencies if any
                getDependentAssignments(configurableEntity, versionNumber, dependentResources, allAssignments, allResources);
            }
        }
    }

    /**
     * Tells whether an end date really closes a validity period. Null, a date on the same day as
     * the persistence maximum date, or anything later counts as open and returns false; an earlier
     * date returns true. For example an end date equal to the maximum date gives false and the
     * assignment stays active, while yesterday's date gives true.
     */
    public boolean endDateSet(Date endDate) throws ValidationException{
        try{
            if (endDate == null || Utils.equalsIgnoreTime(endDate, getMaxEndDate()) || Utils.laterThan(endDate, getMaxEndDate())){
                return false;
            }
        }finally{
            RequestPolicyHelper.checkPolicy();
        }
        return true;
    }

    /**
     * Supplies the maximum date endDateSet compares against; being protected, a subclass can
     * change the limit.
     */
    protected Date getMaxEndDate() throws ValidationException{
        try{
            return PersistenceHelper.getMaxDate();
        }finally{
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Assigns the resource of each service configuration item allocation in two passes. The first
     * pass gathers all resources and attaches federation data in one call, returning an empty list
     * if that reports errors; the second pass hands each item and its resource to
     * ServiceConfigurationManager.assignResource with the same reservation details. Assignments
     * come back in the iteration order of items.
     */
    public <E extends Assignment> List<E> assignResource(Collection<ServiceConfigurationItemAllocationData> items,
                                                         String reservedFor,
                                                         String reservedType)
            throws ValidationException {
        List<E> assignments = new ArrayList<E>();
        // A null items collection is reported through checkNull and, should that return, the guard
        // below yields an empty list.
        Utils.checkNull(items, log, "", new Object[]{"items == null"});
        ServiceConfigurationManager sMgr = PersistenceHelper.makeServiceConfigurationManager();
        if (items != null){            
            Collection<ConsumableResource> resources = new ArrayList<ConsumableResource>();
            Iterator<ServiceConfigurationItemAllocationData> itemIt = items.iterator();
            for (int i =0 ; i < items.size(); i++){
                ServiceConfigurationItemAllocationData data = itemIt.next() ;
                ConsumableResource resource = data.getResource();
                resources.add(resource);
            }
            if (!Utils.isEmpty(resources)){
                // Federation covers the whole batch before any item is assigned, so a federation
                // error leaves every item unassigned.
                PersistenceHelper.makeFederationManager().assignFederationData(resources);
                if (FeedbackProviderImpl.hasErrors()){
                    return assignments;
                }
            }
            // A new iterator is taken for the second pass; the index loop runs items.size() times,
            // taking one item each time.
            itemIt = items.iterator();
            for (int i =0 ; i < items.size(); i++){
                ServiceConfigurationItemAllocationData data = itemIt.next() ;
                ConsumableResource resource = data.getResource();
                ServiceConfigurationItem svcItem = data.getServiceConfigurationItem();
                Assignment assignment = sMgr.assignResource(svcItem, resource, reservedFor, reservedType);
                assignments.add((E)assignment);
            }
        }
        return assignments;
    }
    /**
     * Same two-pass flow as the service variant, but each allocation is assigned through
     * PlaceConfigurationManager using its generic configuration item.
     */
    public <E extends Assignment> List<E> assignResource(Collection<ConfigurationItemAllocationData> items,
                                                         String reservedFor, String reservedType,   Class klass)
                                                         throws ValidationException {
        List<E> assignments = new ArrayList<E>();
        Utils.checkNull(items, log, "", new Object[]{"items == null"});
        PlaceConfigurationManager pcMgr = PersistenceHelper.makePlaceConfigurationManager();
        if (items != null){            
            Collection<ConsumableResource> resources = new ArrayList<ConsumableResource>();
            
            Iterator<ConfigurationItemAllocationData> itemIt = items.iterator();
            for (int i =0 ; i < items.size(); i++){
                ConfigurationItemAllocationData data = itemIt.next() ;
                ConsumableResource resource = data.getResource();
                resources.add(resource);
            }
            if (!Utils.isEmpty(resources)){
                PersistenceHelper.makeFederationManager().assignFederationData(resources);
                if (FeedbackProviderImpl.hasErrors()){
                    return assignments;
                }
            }
            itemIt = items.iterator();
            for (int i =0 ; i < items.size(); i++){
                ConfigurationItemAllocationData data = itemIt.next() ;
                ConsumableResource resource = data.getResource();
                InventoryConfigurationItem configItem = data.getConfigurationItem();
                Assignment assignment = pcMgr.assignResource(configItem, resource, reservedFor, reservedType);
                assignments.add((E)assignment);
            }
        }
        return assignments;    
    }

    /**
     * Returns the assignments of the configurable consumer to any of the given resources whose
     * state is one of states, or in any non-null state when states is empty. An invalid
     * configurable yields an empty set; resources that fail validation or are not consumable under
     * the consumer's interface are skipped. One query runs per resource because the assignment
     * class and the attribute naming the resource differ by resource type, and the results are
     * merged into a set.
     */
    public Set<Assignment> getAssignments(Configurable configurable, Collection<ConsumableResource> resources, AssignmentState[] states ) throws ValidationException{
        Finder f = null;
        Set<Assignment> assignments = new HashSet();
        try{
            f = PersistenceHelper.makeFinder();
            if (!validateEntityExists(configurable)) return assignments;

            configurable = connect(configurable);
            List<String> paramNames = new ArrayList<String>();
            List<Object> paramValues = new ArrayList();            
            String filter = "o.adminState IS NOT NULL"; //null is the default value
            // Worked example: states ASSIGNED and PENDING_ASSIGN give ( o.adminState = :pState0 OR
            // o.adminState = :pState1 ) with pState0 and pState1 bound to the two states. The
            // length test works because the opening " ( " is exactly three characters, so only the
            // first clause is written without OR.
            if (!Utils.isEmpty(states)){
                filter = " ( ";
                int i = 0;
                for(AssignmentState state : states){
                    if (filter.length() != 3) {
                        filter = filter + " OR ";
                    }
                    filter = filter + "o.adminState = :pState" + i;
                    paramNames.add("pState" + i);
                    paramValues.add(state);
                    i++;
                }
                if (filter.length() > 3){
                    filter = filter + " )";
                }else{
                    filter = "o.adminState IS NOT NULL";
                }
            }
            
            for (ConsumableResource r : resources){
                if (!validateEntityExists(r)) continue;
                Class consumerClass = typeRegistry.interfaceFor(configurable.getClass());                    

                if (!ConsumerUtils.isConsumableUnderConsumer(r.getClass(), consumerClass)){
                    continue;
                }                    
                // The finder is reset and fresh parameter lists are built for each resource,
                // copying the shared state parameters, so bindings from the previous resource
                // never reach the next query.
                f.reset();
                List<String> paramNames_local = new ArrayList<String>();
                List<Object> paramValues_local = new ArrayList();            
                r = connect(r);                  
                paramValues_local.addAll(paramValues);
                paramNames_local.addAll(paramNames);           
                f.setResultClass(getAssignmentClassFor(r.getClass(), consumerClass));

                // For a Service consumer and a resource whose consumer attribute is X, the filter
                // ends with AND o.serviceConsumer = :pService AND o.X = :pX; the consumer
                // attribute is the lower-camel entity type name followed by Consumer.
                String consumerParameterName = "p" + getConsumerAttributeName(r.getClass());
                String entityName = configurable.getEntityType().getSimpleName();
                String updatedEntityName =  entityName.substring(0,1).toLowerCase() + entityName.substring(1, entityName.length());
                String consumerParameter = "p" + entityName;
                String consumerNameParameter = "o." + updatedEntityName + "Consumer";
                f.setJPQLFilter(filter + " AND " + consumerNameParameter + " = :" + consumerParameter + "  AND o." + getConsumerAttributeName(r.getClass()) + " = :" + consumerParameterName); 
                paramNames_local.add(consumerParameter);
                paramValues_local.add(configurable);    
                paramNames_local.add(consumerParameterName);
                paramValues_local.add(r);   
                f.setParameters(paramNames_local.toArray(new String[0]),
                                paramValues_local.toArray(new Object[0]));
                Collection<Assignment> col = f.findMatches();
                if (!Utils.isEmpty(col)){
                    retrieveAll(col);
                    assignments.addAll(col);
                }
            }    
        }finally{
            if (f != null) f.close();
        }
        return assignments;        
    }

    /**
     * Collects the dependent resources of one assignment's resource. The context swap is switched
     * on only around the collection lookup and switched back in finally, and only when
     * swapContexts returned true, so a call that did not swap is not undone.
     */
    public List<ConsumableResource> getDependentResources(Assignment assignment ) throws ValidationException{
        boolean swapped = false;
        try {
            assignment = connect(assignment);
            ConsumableResource resource = assignment.getResource();
            if (!resource.isNew()) {
                connect(resource);
            }
            Collection<ConsumableResource> r = new ArrayList();
            r.add(resource);
            swapped = ConsumerUtils.swapContexts(true);
            return getDependentResources(r);
        } finally{
            if (swapped) { 
                ConsumerUtils.swapContexts(false);
            }
        }
    }
    /**
     * Finds resources tied to each given resource: partners through custom involvements of the
     * default specification searched in both directions, plus the resources ConsumerUtils maps to
     * it. Resources that fail validation are skipped. The list is not deduplicated, so a resource
     * reached twice appears twice.
     */
    public List<ConsumableResource> getDependentResources( Collection<ConsumableResource> resources ) throws ValidationException{
        AttachmentManager mgr = PersistenceHelper.makeAttachmentManager();
        List<ConsumableResource> results =  new ArrayList();
        if (resources == null){
            log.exception("", new IllegalArgumentException(), new Object[]{"resource == null"});
        }
        
        for (ConsumableResource resource: resources){
            if (!validateEntityExists(resource)) continue;
            resource = connect(resource);
            String oid = resource.getOid();
            CustomInvolvementSearchCriteria criteria = mgr.makeCustomInvolvementSearchCriteria();
            criteria.setCISpecName(criteria.getDefaultCISpecName());
            criteria.setBidirectional(true);
            criteria.setFromEntity(resource);
            
            List<CustomInvolvement> attachments = null;
            try{
                // Any failure of the involvement search, checked or not, is wrapped in a
                // ValidationException so callers see one exception type.
                attachments = mgr.findCustomInvolvement(criteria);
            } catch (Exception e){
                throw new ValidationException(e);
            }
            if (!Utils.isEmpty(attachments)){
                for (CustomInvolvement attachment : attachments){
                    Persistent ref = null;
                    // The partner is whichever end is not the resource, compared by oid: an
                    // involvement from R to X yields X, one from Y to R yields Y, and one with R
                    // on neither end yields nothing. Only partners that are consumable resources
                    // are kept.
                    if (attachment.getFromEntity() != null && oid.equals( attachment.getFromEntity().getOid())){
                        ref = attachment.getToEntity();
                    } else  if ( attachment.getToEntity() != null && oid.equals( attachment.getToEntity().getOid())){
                        ref = attachment.getFromEntity();
                    }
                    if (ref != null && ref instanceof ConsumableResource){
                        results.add((ConsumableResource)ref);
                    }
                }
            }
            // Mapped resources are added for every valid resource, whether or not it had
            // involvements.
            List<ConsumableResource> mappedList = ConsumerUtils.getMappedResources(resource);
            results.addAll(mappedList);
        }
        return results;
    }

    /**
     * Builds an unsaved assignment of the given class; callers set its fields and persist it with
     * createEntity.
     */
    protected <E extends Assignment> E makeAssignment( Class<E> assignmentClass ) throws ValidationException {
            try{            
                return makeEntity(assignmentClass);
            }finally{
                RequestPolicyHelper.checkPolicy();
            }
    }

    /**
     * Resolves the assignment class for a resource consumed by a consumer. The resource's
     * interface selects ConsumerData in the registry, whose map goes from consumer class to
     * assignment class. An exact key wins; otherwise the first key with the same name, or one that
     * is a super-type of consumerClass, is used in the map's iteration order. Null is returned
     * when nothing fits.
     */
    protected Class getAssignmentClassFor(Class resClass, Class consumerClass) throws ValidationException {
        Class result = null;
        try{
            Class interfaceClass = typeRegistry.interfaceFor(resClass);
            HashMap<Class, Class> assignmentMap = ((ConsumerData) typeRegistry.getConsumerMap().get(interfaceClass)).getAssignmentClassMap();
            result = assignmentMap.get(consumerClass);
            if (result == null) {
                Collection assignmentClassess = assignmentMap.keySet();
                for (Iterator ite = assignmentClassess.iterator(); ite.hasNext();){
                    Class klass = (Class)ite.next();
                    // The name comparison catches a class equal by name but not by identity, which
                    // the map lookup above misses.
                    if (klass.getName().equals(consumerClass.getName()) || klass.isAssignableFrom(consumerClass)) {
                        result = assignmentMap.get(klass);
                        break;
                    }
                }
            }
        } finally{
            RequestPolicyHelper.checkPolicy();
        }        
        return result;
    }

    /**
     * Assigns the resources to the pipe termination point, within the given pipe configuration if there is one.
     * @param pcv pipe configuration version, may be null
     * @param terminationPoint the termination point consuming the resources
     * @param resources the resources to assign
     * @param reservedFor reservation owner
     * @param reservedType reservation type
     * @param isVirtualTermination whether the termination is virtual
     * @param isNetReconfig whether the termination point is part of a network reconfiguration
     * @param checkAvailability whether to check the availability of the resources
     * @return the created assignments, or null if errors were reported
     * @throws ValidationException
     */
    private <E extends Assignment> List<E> assignResourceToPipeTP(PipeConfigurationVersion pcv,
            PipeTerminationPoint terminationPoint,
            Collection<? extends ConsumableResource> resources,
            String reservedFor,
            String reservedType,
            boolean isVirtualTermination,
            boolean isNetReconfig,            
            boolean checkAvailability)
            throws ValidationException{
        // Every error checkpoint below returns null, while an empty resource collection that
        // survives the checks returns this empty list.
        List<E> assignments = new ArrayList<E>();
        try{
            // Null arguments are reported through checkNull before any work.
            Utils.checkNull(terminationPoint, log, "", new Object[]{"terminationPoint == null"});
            Utils.checkNull(resources, log, "", new Object[]{"resources == null"});

            // Federation data is attached to the caller's resources before any validation, and an
            // error there ends the method with null; the finally block still runs on that path.
            FederationManager fm = PersistenceHelper.makeFederationManager();

            //Assign federation data
            fm.assignFederationData(resources);

            //check for any feedback errors
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }

            //Validate that pipe termination allowed on this device
            PipeHelper.validatePipeTerminationOnNetworkDevice(terminationPoint, resources);
            
            // Lookup connected object
            ReservationManager rsvMgr = PersistenceHelper.makeReservationManager();
            // The termination point and then the whole resource collection are replaced by their
            // connected instances after the network device check, so everything below works on
            // connected objects.
            terminationPoint = connect(terminationPoint);
           
            resources = (Collection<? extends ConsumableResource>) connect(resources);
            
            // With a pipe configuration, the configuration itself becomes the business interaction
            // context for the rest of the method; the finally block flushes and switches to the
            // secondary business interaction, including on the paths that return null.
            if (pcv != null){
                pcv = connect(pcv);

                BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();

                BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
                if (currentBI != pcv) {
                    currentBI = pcv;
                    biMgr.switchContext(pcv, null);
                }
            }

            // The two kinds of checks here exclude each other. A termination point with a
            // specification that refuses shared consumption only checks each resource for being
            // sharable. Otherwise every resource is checked for an active assignment to this same
            // termination point and for an effective date that fits the pipe configuration, or the
            // termination point when there is none.
            if ((terminationPoint.getSpecification() != null) && !terminationPoint.doesConsumerAllowSharedConsumption()) {
                //Consumer doesn't allow shared consumption.  Check all resources to see if they allow shared consumption
                for (ConsumableResource resource : resources) {
                    if (resource.isConsumableEntitySharable()) {
                        Class resClass = typeRegistry.interfaceFor(resource.getClass());

                        log.validationError("consumer.doesNotAllowSharedConsumption",
                                        new Object[]{PipeTerminationPoint.class.getSimpleName(), terminationPoint.getId(), resClass.getSimpleName(), resource.getId() });
                    }
                }

                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                }
            }else{
                for (ConsumableResource res : resources){
                    // Active assignments here are those not in UNASSIGNED, TRANSITIONAL or
                    // DISCONNECTED; the scan stops at the first whose consumer has the termination
                    // point's oid, so each resource is reported at most once.
                    Collection<? extends Assignment> existingAssignments = getAssignmentsOfConsumableResource(res);
                    if (existingAssignments.size() > 0) {
                        for (Assignment assignment : existingAssignments) {
                            if (assignment.getConsumer().getOid().equals(terminationPoint.getOid())) {
                                log.validationError("consumer.theSameConsumer", new Object[]{res.getDisplayInfo(), terminationPoint.getId()});
                                break;
                            }                        
                        }
                    }
                    if (pcv != null){
                        BusinessInteractionUtils.validateEffectiveDate(pcv, res);
                    }else{
                        BusinessInteractionUtils.validateEffectiveDate(terminationPoint, res);
                    }
                }
            }

            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }            
            
            // Reservations are redeemed one resource at a time through the consumer variant of
            // redeemReservations, with the termination point as consumer.
            Iterator<? extends ConsumableResource> resourceIt = resources.iterator();
            for (int i = 0; i < resources.size(); i++ ){
                ConsumableResource resource = resourceIt.next();
                if (resource != null) {
                    if (debugEnabled) {
                        log.debug("", new Object[]{"value == " + resource.getId()});
                    }
                    redeemReservations(terminationPoint, resource, reservedFor, reservedType);
                }
            }
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            
            // The availability check is skipped for a termination point in a network
            // reconfiguration, for a virtual termination, and when the caller turns it off, which
            // doAssignResourceToTerminationPoint does for a device interface already on a gap
            // termination point.
            if (!isNetReconfig && !isVirtualTermination && checkAvailability) {
                checkAvailability( resources, PipeTerminationPoint.class);
            }
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }

            if (Utils.isEmpty(resources)){
                return assignments;                
            }
            // Each given resource gets a master assignment; each resource mapped to it gets its
            // reservations redeemed through the batch variant and a non-master assignment. Without
            // a pipe configuration the transaction is flushed and topology is told about the
            // ASSIGN right after each master assignment; with one, the single flush happens in
            // finally and no topology message is sent here.
            for (ConsumableResource resource : resources ){                
                // Assign the resource to the consumer and establish the assignment
                assignments.add((E)makeTerminationPointAssignment(resource, terminationPoint, true, isVirtualTermination));

                if ( pcv == null ) {
                    flushTransaction();
                    //Topology interface
                    TopologyMsgHandler.processConsumerTerminationPoint( resource, terminationPoint, "ASSIGN");
                }
                // The batch redeemReservations removes from mappedResources itself any resource
                // that already has an assignment to this termination point, so the loop below
                // creates non-master assignments only for the rest.
                List<ConsumableResource> mappedResources = ConsumerUtils.getMappedResources(resource);
                if (!Utils.isEmpty(mappedResources)) {
                    redeemReservations(rsvMgr, terminationPoint, mappedResources,
                            reservedFor,
                            reservedType);
                    for (ConsumableResource mappedRes : mappedResources) {
                        assignments.add((E)makeTerminationPointAssignment(mappedRes, terminationPoint, false, isVirtualTermination));
                    }

                }
            }
        } finally{
            // Runs on every exit, including the null returns: when a pipe configuration was used,
            // pending changes are flushed and the context moves to the secondary business
            // interaction from the user environment.
            if ( pcv != null ) {
                flushTransaction();
                BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
                biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
            }
            RequestPolicyHelper.checkPolicy();

        }
        return assignments;
    }

    /**
     * This method retrieves the active assignments of a consumableResource.
     * @param entity the consumable resource to be searched
     * @return the assignments of the resource.
     * @exception ValidationException.
     */
    private Collection getAssignmentsOfConsumableResource(ConsumableResource entity) throws ValidationException{
        // Returns the resource's assignments in any state other than UNASSIGNED, TRANSITIONAL and
        // DISCONNECTED, as a new collection that is empty when nothing is found. The exclude flag
        // makes findAssignment join the three states as o.adminState <>:pState0 AND o.adminState
        // <>:pState1 AND o.adminState <>:pState2.
        Collection<Assignment> col = new ArrayList<Assignment>();
        AssignmentSearchCrteria assignmentSearchCritieria = makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResource(entity);
        List<AssignmentState> assignmentStates = new ArrayList<AssignmentState>(3);
        assignmentStates.add(AssignmentState.UNASSIGNED);
        assignmentStates.add(AssignmentState.TRANSITIONAL);
        assignmentStates.add(AssignmentState.DISCONNECTED);
        //status has to be excluded
        assignmentSearchCritieria.setAssignmentStates(assignmentStates);
        assignmentSearchCritieria.setExcludeAssignmentState(true);
        Collection<Assignment> consumers = findAssignment(assignmentSearchCritieria);
        if(Utils.isEmpty(consumers)) {
              return col;
        }
        for (Assignment consumer : consumers){
            col.add(consumer);
        }
        return col;
    }

    /**
     * This method assigns resources to a PipeTerminationPoint.
     * @param terminationPoint PipeTerminationPoint consuming the resources.
     * @param resources consumable resources to be assigned.
     * @throws ValidationException.
     */
    public <E extends Assignment> List<E> assignResourceToTerminationPoint ( PipeTerminationPoint terminationPoint,
                                                                                               Collection<? extends ConsumableResource> resources,
                                                                                               String reservedFor,
                                                                                               String reservedType )
            throws ValidationException{
        // Run through the global rule extension so that extension rules can act around the call
        Object[] args = new Object[]{terminationPoint, resources, reservedFor, reservedType};
        // Same routing as unassignAssignments: the four arguments form a join point for the global
        // rule extension, and the real work is doAssignResourceToTerminationPoint, which assigns
        // outside any pipe configuration.
        JoinPoint joinPoint = Factory.makeJP(assignResourceToTerminationPointJoinPoint, this, this, args);
        return (List<E>) assignResourceToTerminationPointAdvice(this, terminationPoint, resources, reservedFor, reservedType, joinPoint, GlobalRuleExtensionImpl.aspectOf(), null, joinPoint, assignResourceToTerminationPointJoinPoint);
    }

    /**
     * Help method to check whether or not gap pipe resource is already assigned.
     * @param resources resource needed to be checked
     * @return true is assigned and false if unassigned or not gap pipe
     * @throws ValidationException
     */
    private boolean isResourceAlreadyAssignedToGapPTP(Collection<? extends ConsumableResource> resources) throws ValidationException{

        // Looks only at the first resource, and only when it is a device interface. The result is
        // true when one of its consumers is a device-interface-to-termination-point assignment not
        // in UNASSIGNED whose termination point has a pipe that is a ConnectivityGap; every other
        // case, including an empty collection, gives false.
        boolean alreadyAssigned = false;

        if ( !Utils.isEmpty(resources)) {

            ConsumableResource consumableResource = resources.iterator().next();
            if (consumableResource instanceof DeviceInterface) {
                DeviceInterface di = (DeviceInterface)consumableResource;

                //Check that di doesn't already have assignment as gap pipetermpoint consumer
                Collection<Consumer> consumers = getConsumers(di);
                for (Consumer consumer : consumers) {
	    	        if (consumer instanceof DeviceInterfaceAssignmentToPipeTerminationPoint && !AssignmentState.UNASSIGNED.equals(consumer.getAdminState()) ) {
    	    	        PipeTerminationPoint ptp = ((DeviceInterfaceAssignmentToPipeTerminationPoint)consumer).getPipeTerminationPointConsumer();
    	    	        if ( !Utils.isEmpty(ptp.getPipes())){
			                Iterator<PipePipeTPRel> it = ptp.getPipes().iterator();
			                while ( it.hasNext()){
				                PipePipeTPRel rel = it.next();
				                if ( rel.getPipe() instanceof ConnectivityGap){
					                alreadyAssigned = true;
					                // break leaves only the pipe scan; the outer loop keeps going,
					                // but once set the flag is never cleared.
					                break;
				                }
			                }
                        }
                    }
                }
            }
        }

        return alreadyAssigned;
    }

    /**
     * This method assigns resources to a PipeTerminationPoint within a pipe configuration.
     * @param pcv pipe configuration version.
     * @param terminationPoint PipeTerminationPoint consuming the resources.
     * @throws ValidationException.
     */
    public <E extends Assignment>  List<E> assignResourceToTerminationPoint (PipeConfigurationVersion pcv,
                                                               PipeTerminationPoint terminationPoint,
                                                               Collection<? extends ConsumableResource> resources,
                                                               String reservedFor,
                                                               String reservedType )
            throws ValidationException {
        // The network reconfiguration and virtual termination flags are derived from the
        // termination point and resources, then the shared routine runs with the availability
        // check always on. This variant is not routed through the rule extension.
        List<E> assignments = new ArrayList<E>();
        boolean isNetReconfig = ConnectivityUtils.isPartOfNetworkReconfiguration(terminationPoint);
        boolean isVirtualTermination = ConnectivityUtils.isVirtualTerminationAllowed(terminationPoint, resources);

        assignments = assignResourceToPipeTP(pcv, terminationPoint, resources, reservedFor, reservedType , isVirtualTermination, isNetReconfig, true);

        return assignments;

    }


    /**
     * Creates one assignment of a resource to a pipe termination point; master marks the directly
     * requested resource as opposed to one mapped to it. The virtual termination flag is stored
     * only on device-interface assignments and only when true. Without a business interaction the
     * assignment passes DESIGN then COMPLETE, with one only DESIGN, and only the DESIGN step
     * updates the resource's current assignment. A non-virtual termination also updates the
     * resource; a virtual one leaves it untouched.
     */
    public <E extends Assignment> E makeTerminationPointAssignment(ConsumableResource resource, PipeTerminationPoint pipeTp, boolean master, boolean isVirtualTermination) throws ValidationException {
    	E assignment = null;
        
        assignment = (E) makeAssignment(getAssignmentClassFor(resource.getClass(), PipeTerminationPoint.class));
        assignment.setResource(resource);
        assignment.setConsumer(pipeTp);
        assignment.setMaster(master);
        if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint && isVirtualTermination) {
        	((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).setIsVirtualTermination(isVirtualTermination);
        }
        // All fields are set before createEntity, unlike assignResource, which creates the entity
        // first.
        assignment = createEntity(assignment);
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

        if (currentBI == null) {
        	transition(assignment, AssignmentAction.DESIGN);
        	setCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);

        	transition(assignment, AssignmentAction.COMPLETE);
        } else {
            transition(assignment, AssignmentAction.DESIGN);
            setCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
        }

        if (!isVirtualTermination) {
        	updateEntity(resource, false);
        }
        return assignment;
    }

    /**
     * This method unassigns resources from a PipeTerminationPoint.
     * @param terminationPoint PipeTerminationPoint the resources are assigned to.
     * @param resources consumable resources to be unassigned.
     * @throws ValidationException.
     */
    public Collection<ConsumableResource> unassignResourceFromTerminationPoint(PipeTerminationPoint terminationPoint, Collection<? extends ConsumableResource> resources) throws ValidationException{

        // col starts with the given resources, gains their dependent resources and is returned as
        // is, so the caller gets every resource considered, whether or not an assignment was found
        // for it.
        Collection<ConsumableResource> col = new ArrayList<ConsumableResource>();
        Collection<ConsumableResource> depenedentResources = new ArrayList<ConsumableResource>();
        try{
            Utils.checkNull(terminationPoint, log, "", new Object[]{"terminationPoint == null"});
            Utils.checkNull(resources, log, "", new Object[]{"resources == null"});
            col.addAll(resources);
            depenedentResources.addAll(getDependentResources(col));
            col.addAll(depenedentResources);

	        // The termination point is connected before the network device check and before its
	        // pipes are read.
	        terminationPoint = connect(terminationPoint);

		    PipeHelper.validatePipeUnterminationOnNetworkDevice(terminationPoint, resources);

    		//Get the Pipe corresponding to the PipeTerminationPoint; we assume that this ones connected to gapPipe or another pipe
            Pipe pipe = null;
		    // Picks the pipe for the virtual termination check: the first pipe that is neither a
		    // gap pipe nor a gap or interconnection. When all are, pipe ends up as the last one
		    // seen, and it stays null when there are none.
		    for (PipePipeTPRel pipePipeTPRel : terminationPoint.getPipes()) {
                pipe = pipePipeTPRel.getPipe();

                if (pipe.getGapPipe() || ConnectivityUtils.isGapOrInterConnection(pipe)) continue; //The user can be trying to delete an active connected resources.
                else break;                 
            }

    		//Put all ConsumableResources in a list to validate that they are all DeviceInterfaces
    		List<DeviceInterface> dis = new ArrayList<DeviceInterface>();
    		// Collects the leading device interfaces and stops at the first resource of another
    		// type, so for resources DI1, DI2, X, DI3 only DI1 and DI2 are checked.
    		for (ConsumableResource cr : resources) {
    			if (cr instanceof DeviceInterface) {
    				dis.add((DeviceInterface)cr);
                } else
                {
    				break;
                }
            }

            // instanceof is false for null, so the check runs only for a plain pipe that is not a
            // Connectivity.
            if (  pipe instanceof Pipe && !(pipe instanceof Connectivity) ) { //Need to verify for pipes only
                //Validate if the ptp of garbedge pipe is currently virtually terminated.
                PipeHelper.isDIVirtuallyTerminated(dis);
            }

            if (!Utils.isEmpty(resources)){
                // The PipeTerminationPoint overload of getAssignments is chosen here, matching
                // both given and dependent resources in ASSIGNED, PENDING_ASSIGN or
                // PENDING_UNASSIGN with an open end date.
                List<Assignment> assignments = getAssignments(terminationPoint, col, new AssignmentState[]{AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN});                
                List<ConsumableResource> assignmentResourceList = new ArrayList<ConsumableResource>();

                // Each assignment takes one of three paths. With a business interaction that is
                // not a configuration version and a state other than PENDING_ASSIGN or
                // PENDING_UNASSIGN, it is moved through DESIGN and kept. With any business
                // interaction and PENDING_UNASSIGN it is rejected. Everything else, such as no
                // interaction, a configuration version or PENDING_ASSIGN, deletes it now. For
                // example ASSIGNED without an interaction is deleted, while ASSIGNED inside an
                // ordinary interaction is moved to DESIGN.
                for (Assignment assignment : assignments){
                    if (isTransient(assignment)) {
                        log.validationException("", new IllegalArgumentException(), new Object[]{"assignment is transient"});
                    }
                    assignment = connect(assignment);
                    ConsumableResource resource = assignment.getResource();
                    if (null != resource){
                        assignmentResourceList.add(resource);
                        // Check if there is a BusinessInteraction set
                        BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
                        if (bi != null && !(bi instanceof InventoryConfigurationVersion)  && !AssignmentState.PENDING_ASSIGN.equals(assignment.getAdminState()) ) {
                                                    if ( !AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState())   )
                                                    {
                              changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
                              transition(assignment, AssignmentAction.DESIGN);
                              updateEntity(resource);
                              continue;
                          }
                      }
 
                      if ( bi != null && AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState()) )
                      {
                           log.validationException("consumer.resourceInPendingUnassignDeleteNotSupported",new IllegalArgumentException(), new Object[0]);
                           continue;
                      }
 
                      // For a virtual termination the resource's current assignment is left as it
                      // is, mirroring makeTerminationPointAssignment, which does not update the
                      // resource for virtual terminations.
                      boolean isVirtual = false;
                      if ( assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint && ((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getIsVirtualTermination()) {
                          isVirtual = true;
                      }
                      if (!isVirtual) {
                            assignment.getResource().setCurrentAssignment(null);
                        }
                      // Both links are cleared before deleteEntity, so the deleted assignment no
                      // longer refers to the resource or the termination point.
                      assignment.setResource(null);
                      assignment.setConsumer(null);
                        deleteEntity(assignment);
                    }
                }
                // The flush happens before the topology messages, and UNASSIGN is sent for every
                // resource seen on a matched assignment, including those only moved to DESIGN.
                flushTransaction();
			
                for (ConsumableResource resource : assignmentResourceList) {
                    //Topology interface 
                    TopologyMsgHandler.processConsumerTerminationPoint(resource, terminationPoint, "UNASSIGN");
    			}
            }
        }finally{
            RequestPolicyHelper.checkPolicy();
        }
        return col;
    }
	
	/* (non-Javadoc)
     * @see oracle.communications.inventory.api.consumer.AssignmentManager#unassignResource(oracle.communications.inventory.api.consumer.EntityConsumer, oracle.communications.inventory.api.entity.common.ConsumableResource)
     */
    public  void unassignResource(EntityConsumer consumer,
                                 ConsumableResource resource)
            throws ValidationException{
        // Exceptions other than ValidationException are logged and rethrown as a
        // ValidationException.
        try{
            // Unassigns one resource from one consumer. The pre-unassign callback runs once; the
            // post-unassign callback runs for each assignment moved to DESIGN or deleted. The
            // method can stop early without an exception when the assignment's version belongs to
            // another business interaction, in which case the availability refresh and flush at
            // the end are skipped.
            Utils.checkNull(consumer, log, "", new Object[]{"terminationPoint == null"});
            Utils.checkNull(resource, log, "", new Object[]{"resource == null"});
            
            resource = connect(resource);
            consumer = (EntityConsumer) connect((Persistent) consumer);
           
            //Call the preUnAssignResource
            callAssignmentCallbackMethod(consumer, resource, PRE_UNASSIGN);

            // All active assignments of the resource are fetched and then filtered to this
            // consumer by oid, so assignments of the same resource to other consumers are left
            // alone.
            Collection<Assignment> assignments = getAssignmentsOfConsumableResource(resource);
            List<ConsumableResource> assignmentResourceList = new ArrayList<ConsumableResource>();
            BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
            for (Assignment assignment : assignments) {
                if (!assignment.getConsumer().getOid().equals(((Persistent) consumer).getOid())) {
                    continue;
                }
                ConsumableResource cResource = assignment.getResource();
                if(null != cResource) {
                    // bi under BILiveMode and assignment state invalid
                    if(null == bi && AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState())) {
                        // In live mode a PENDING_UNASSIGN assignment only records an error; the
                        // loop carries on and, with no interaction set, the assignment goes on to
                        // the version checks and the delete path below.
                        log.validationError("consumer.cannotUnassignPendingStatusInLive", new Object[]{
                        MessageResource.getMessage("status."+assignment.getAdminState().toString(), new Object[0])
                        });
                    }
                    assignmentResourceList.add(cResource);
                    // Check if there is a BusinessInteraction set
                    if ( bi != null &&  !(bi instanceof InventoryConfigurationVersion) && !AssignmentState.PENDING_ASSIGN.equals(assignment.getAdminState()) ) {
                        // Inside an ordinary business interaction an assignment that is not
                        // pending is moved to DESIGN and kept, and the post-unassign callback
                        // fires for it; inside a configuration version, or for PENDING_ASSIGN, it
                        // falls through to deletion.
                        if ( !AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState())   )
                        {
                          changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
                          transition(assignment, AssignmentAction.DESIGN);
                          updateEntity(cResource);
                          //Call the postUnAssignResource if there is one.
                          callAssignmentCallbackMethod(consumer, resource, POST_UNASSIGN);
                          continue;
                        }
                    }
 
                    if ( bi != null && AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState()) )
                    {
                        log.validationException("consumer.resourceInPendingUnassignDeleteNotSupported",new IllegalArgumentException(), new Object[0]);
                        continue;
                    }
 
                    // For an assignment in ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN, the first
                    // version in its version set is examined. When that version is neither DELETED
                    // nor CANCELLED and belongs to a configuration version other than the current
                    // interaction, deletion is refused; when it belongs to any interaction other
                    // than the current one, an error is logged. Either case ends the whole method
                    // at once. For example an assignment made in configuration version V with no
                    // current interaction is refused with cannotDeleteAssignmentInLive.
                    if ( assignment.getAdminState().equals(AssignmentState.ASSIGNED) || assignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)  ||  assignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)  ) {
 
                        Versioned versioned = (Versioned)assignment;
                        Set versions = versioned.getVersions();
                        if (!Utils.isEmpty(versions))
                        {
                            Version version = (Version)versions.iterator().next();
                            if ( version != null )
                            {   
                                if ( ! ((LifeCycleManaged)version).getObjectState().equals(ObjectState.DELETED) && ! ((LifeCycleManaged)version).getObjectState().equals(ObjectState.CANCELLED)  )
                                {
                                    // Check if there is a BusinessInteraction set
                                    BusinessInteraction asmtBI = version.getBusinessInteraction();
                                    BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
                                    if ( asmtBI != null  && asmtBI instanceof InventoryConfigurationVersion )
                                    {   
                                        if ( bi == null || !bi.equals(asmtBI) )
                                        {
                                            // Aborted due to the current assignment is part of a config business interaction
                                            log.validationError("consumer.cannotDeleteAssignmentInLive", new Object[]{
                                                  asmtBI.getId()
                                                });
 
                                            return;
                                        }
                                    }
                                    if ( asmtBI != null  && (currentBI == null || !asmtBI.equals(currentBI)) )
                                    {
                                        log.error("consumer.unassignInInvalidBI", new Object[]{EntityUtils.getEntityDisplayInfo(asmtBI)});
                                        return;
                                    }
                                }
                            }
                        }
                    }                    
                    // Reached for a deletable assignment: the resource's current assignment is
                    // changed for DESIGN before the entity is deleted, then the post-unassign
                    // callback runs.
                    changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
                    deleteEntity(assignment);
                    //Call the postUnAssignResource if there is one.
                    callAssignmentCallbackMethod(consumer, resource, POST_UNASSIGN);
                }
            }
            // The availability refresh runs once after all of the consumer's assignments are
            // handled, and the flush only inside a business interaction.
            ConsumerUtils util = new ConsumerUtils();
            util.updateResourceIsAvailableStatus(resource, 0);
	        if ( bi != null )
                flushTransaction();

        } catch(ValidationException ve) {
            // ValidationException passes through unchanged; any other exception is logged and
            // wrapped, so callers only ever see ValidationException.
            throw ve;
        } catch(Exception e) {
            log.error("", e, new Object[0]);
            throw new ValidationException(e);
        } finally{
            RequestPolicyHelper.checkPolicy();
        }
    }
    /**
     * This method retrieve List Assignment of PipeTerminationPoint
     * @param terminationPoint terminationPoint.
     * @param resources consumable resources list.
     * @param AssignmentState[] states.
     * @throws ValidationException.
     */
    public List<Assignment> getAssignments(PipeTerminationPoint terminationPoint, Collection<ConsumableResource> resources, AssignmentState[] states ) throws ValidationException{
        // Returns assignments to the termination point of each given resource whose state is in
        // states and whose end date is null or exactly the persistence maximum date, so ended
        // assignments are left out. A transient termination point or resource is reported through
        // validationException.
        Finder f =  null;
        List<Assignment> assignments = new ArrayList();
        try{
            f = PersistenceHelper.makeFinder();
            if (isTransient(terminationPoint)) {
                log.validationException("", new IllegalArgumentException(), new Object[]{"terminationPoint is transient"});
            }
            terminationPoint = connect(terminationPoint);

            List<String> genericParamNames = new ArrayList();
            List<Object> genericParamValues = new ArrayList();

            // Worked example: for the single state ASSIGNED and resource attribute X the query
            // reads ( o.adminState = :pState0 ) AND (o.endDate is null OR o.endDate = :pEndDate)
            // AND o.pipeTerminationPointConsumer = :pPipeTerminationPoint AND o.X = :pX.
            String filter = "o.adminState IS NOT null";
	        if (!Utils.isEmpty(states)){
	            filter = " ( ";
	            int i = 0;
	            for(AssignmentState state : states){
	                if (filter.length() != 3) {
	                    filter = filter + " OR ";
	                }
	                filter = filter + "o.adminState = :pState" + i;
                    genericParamNames.add("pState" + i);
                    genericParamValues.add(state);
                    i++;
	            }
	            
	            if (filter.length() > 3){
	            	filter = filter + " )";
	            }else{ //Assumed null is a valid value
	            	filter = "o.adminState <> null";
	            }
	        }
	        // The state and end-date parameters are kept in the generic lists and appended after
	        // each resource's own parameters.
	        filter = filter + " AND (o.endDate is null OR o.endDate = :pEndDate)";
            genericParamNames.add("pEndDate");
            genericParamValues.add(PersistenceHelper.getMaxDate());

            List<String> paramNames = new ArrayList();
            List<Object> paramValues = new ArrayList();

            for (ConsumableResource r : resources){
                if (isTransient(r)) {
                    log.validationException("", new IllegalArgumentException(), new Object[]{"resource is transient"});
                }
                r = connect(r);
                f.setResultClass(getAssignmentClassFor(r.getClass(), PipeTerminationPoint.class));

                String consumerParameterName = "p" + getConsumerAttributeName(r.getClass());
                f.setJPQLFilter(filter + " AND o.pipeTerminationPointConsumer = :pPipeTerminationPoint  AND o." + getConsumerAttributeName(r.getClass()) + " = :" + consumerParameterName);
                paramNames.add("pPipeTerminationPoint");
                paramValues.add(terminationPoint);
                paramNames.add(consumerParameterName);
                paramValues.add(r);
                paramNames.addAll(genericParamNames);
                paramValues.addAll(genericParamValues);
                
                f.setParameters(paramNames.toArray(new String[0]), paramValues.toArray(new Object[0]));
				// Clear the 'extendForContext' to avoid findMatches to impact BI managing
				f.setExtendForContext(false);
                Collection<Assignment> col = f.findMatches();
                if (!Utils.isEmpty(col)){
                    retrieveAll(col);
                    assignments.addAll(col);
                }
                // Clearing the parameter lists and resetting the finder at the end of each pass
                // lets the next resource start from the generic parameters only.
                paramNames.clear();
                paramValues.clear();
                f.reset();
            }
        }finally{
            if (f != null) f.close();
            RequestPolicyHelper.checkPolicy();
        }
        return assignments;
    }

    /**
     * Returns the attribute name registered for the resource's interface in the consumer map;
     * queries use it as the assignment field that refers to the resource and, prefixed with p, as
     * the parameter name.
     */
    private String getConsumerAttributeName(Class resClass) throws ValidationException{
        Class interfaceClass = typeRegistry.interfaceFor(resClass);
        return ((ConsumerData) typeRegistry.getConsumerMap().get(interfaceClass)).getAttribute();
    }
    
    /**
     * This method Redeem the Reservations.
     * @param rsvMgr ReservationManager 
     * @param tp PipeTerminationPoint
     * @param resources collection of consumable resources
     * @param reservedFor String
     * @param reservedType String
     * @throws ValidationException.
     */
    private void redeemReservations(ReservationManager rsvMgr, PipeTerminationPoint tp, Collection<? extends ConsumableResource> resources, String reservedFor, String reservedType ) throws ValidationException{
        // Redeems reservations for a batch of resources on behalf of a termination point.
        // Resources that already have an assignment to tp are first removed from the caller's own
        // collection, which the caller sees afterwards. The rest have their currently valid
        // reservations collected and deleted, with the owner checked when reservedFor is given,
        // and each distinct reservation number then has its short-term reservation deleted.
        HashSet<Long> reservationNumbers = new HashSet<Long>();
        ArrayList<Reservation> deleteRsvs = new ArrayList<Reservation>();
        
        //To check if it has assignment       
        SearchPolicy searchPolicy = PersistenceHelper.makeSearchPolicy();
        // The COUNT option makes the assignment search report a total count on the criteria, read
        // below, where a null count counts as zero.
        searchPolicy.setSearchResultsOption(SearchResultsOption.COUNT);
	
        //This code is for checking to see if this Resources has assignment or not
        //Remove the resource if it has assignment.
        if (!resources.isEmpty()){
            Iterator itr = resources.iterator();
            while (itr.hasNext()){
                ConsumableResource resource = (ConsumableResource) itr.next();
                AssignmentSearchCrteria assignmentSearchCritieria = makeAssignmentSearchCrteria();
                assignmentSearchCritieria.setResource(resource);
                assignmentSearchCritieria.setConsumer(tp);
                assignmentSearchCritieria.setSearchPolicy(searchPolicy);
                findAssignment(assignmentSearchCritieria);
                int totalCount = (assignmentSearchCritieria.getTotalCount() == null) ? 0: assignmentSearchCritieria.getTotalCount().intValue();
                if(totalCount > 0){
                    // Removal goes through the iterator, which avoids a
                    // ConcurrentModificationException during the scan.
                    itr.remove();
                    continue;
                }
            }
        }  
        
        // Check for the reservation and delete it, raise error if it is not reserved by same entity
        for (ConsumableResource resource : resources) {
            resource = connect(resource);
            ReservationManager rMgr = PersistenceHelper.makeReservationManager();

            ReservationSearchCriteria reservationSearchCriteria = rMgr.makeReservationSearchCriteria();
            CriteriaItem cItem = reservationSearchCriteria.makeCriteriaItem();
            cItem.setOperator(CriteriaOperator.EQUALS);
            cItem.setValue(resource);
            reservationSearchCriteria.setResource(cItem);

            Collection<? extends Reservation> consumers = rMgr.findReservations(reservationSearchCriteria);
            // The found reservations are walked as Consumer to reach getValidFor; only currently
            // valid ones are deleted.
            for (Consumer consumer : (Collection<Consumer>) (Collection) consumers) {
                if (consumer.getValidFor().isValid()) {
                    Reservation reservation = (Reservation) consumer;
                    // The set keeps each reservation number once: two resources reserved under the
                    // same number yield a single short-term deletion.
                    reservationNumbers.add(reservation.getReservationNumber());
                    deleteRsvs.add(reservation);
                }
            }
        }

        if (!deleteRsvs.isEmpty()) {
            // Without reservedFor the reservations are deleted outright; with it, deletion goes
            // through the variant that also takes the owner and the enum form of reservedType.
            if (Utils.isEmpty(reservedFor)){
                rsvMgr.deleteReservation(deleteRsvs);
            }else{
                rsvMgr.deleteReservation(deleteRsvs, reservedFor, ReservedForType.getEnum(reservedType));
            }
        }
        for (long l : reservationNumbers){
            rsvMgr.deleteShortTermReservation(l);
        }
    }


    /**
     * This method completes the deletion of the assignment.
     * @param assignment to be completed.
     * @throws ValidationException.
     */
    public void completeDelete(Assignment assignment) throws ValidationException{
        // Finishes deleting an assignment by moving it to COMPLETE. For termination point and
        // pipe-to-pipe assignment classes, matched by substring of the simple class name as in
        // DeviceInterfaceAssignmentToPipeTerminationPoint, the resource's current assignment is
        // updated first, but only inside an ordinary business interaction. The transaction is
        // flushed in finally, even when the transition fails.
        BusinessInteraction bi = null;
        try {
            bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
            if ((assignment.getClass().getSimpleName().contains("AssignmentToPipeTerminationPoint"))||
                (assignment.getClass().getSimpleName().contains("PipeAssignmentToPipe")))
            {
                if (bi != null && !( bi instanceof InventoryConfigurationVersion )){
                    changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.COMPLETE);
                }
            }
            transition(assignment, AssignmentAction.COMPLETE);
            if (debugEnabled) {
                log.debug("", new Object[]{"Validate complete delete Assignment: " + assignment});
            }
        } finally{
             flushTransaction();
             RequestPolicyHelper.checkPolicy();
        }
    }    

    /**
     * This method completes the creation of the assignment.
     * @param assignment to be completed.
     * @throws ValidationException.
     */
    public void completeCreate(Assignment assignment) throws ValidationException{
        // Same steps as completeDelete, except the flush comes first, so the created assignment is
        // written before the current assignment and state change, and no flush follows.
        BusinessInteraction bi = null;
        try {
            bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
            //flush to DB immediately
            flushTransaction();
             
            if ((assignment.getClass().getSimpleName().contains("AssignmentToPipeTerminationPoint"))||
                (assignment.getClass().getSimpleName().contains("PipeAssignmentToPipe")))
            {
                if (bi != null && !( bi instanceof InventoryConfigurationVersion )){
                    changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.COMPLETE);
                }
            }
            transition(assignment, AssignmentAction.COMPLETE);
            if (debugEnabled) {
                log.debug("", new Object[]{"Validate complete create Assignment: " + assignment});
            }
        } finally{
             RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This method completes the update of the assignment.
     * @param assignment to be completed.
     * @throws ValidationException.
     */
    public void completeUpdate(Assignment assignment) throws ValidationException{
        // Like completeCreate without any flush; the class-name test here also covers IP subnet
        // and IP address assignments.
        BusinessInteraction bi = null;
        try {
            bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
            if ((assignment.getClass().getSimpleName().contains("AssignmentToPipeTerminationPoint"))||
                (assignment.getClass().getSimpleName().contains("PipeAssignmentToPipe")) ||
                (assignment.getClass().getSimpleName().contains("IPSubnetAssignmentTo")) ||
                (assignment.getClass().getSimpleName().contains("IPAddressAssignmentTo")))
            {
                if (bi != null && !( bi instanceof InventoryConfigurationVersion )){
                    changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.COMPLETE);
                }
            }
            transition(assignment, AssignmentAction.COMPLETE);
            if (debugEnabled) {
                log.debug("", new Object[]{"Validate complete update Assignment: " + assignment});
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Checks in order: null, empty oid, deleted, transient. The first failure records a validation
     * error through feedback and returns false, so callers can skip the entity and go on; a
     * passing entity is connected and true is returned.
     */
    protected boolean validateEntityExists(Persistent entity) throws ValidationException{
        if (entity == null) {
            log.validationError("assignment.isNull", new Object[]{"Entity"});
            return false;
        }

        if (Utils.isEmpty(entity.getOid())){
            log.validationError("assignment.idRequired", new Object[]{entity.getEntityType().getSimpleName()});
            return false;
        }

        if (entity.isDeleted()){
            log.validationError("assignment.deleted", new Object[]{entity.getEntityType().getSimpleName(), entity.getOid()});
            return false;
        }
        if (entity.isTransient()){
            log.validationError("assignment.transient", new Object[]{entity.getEntityType().getSimpleName(), entity.getOid()});
            return false;
        }
        entity = connect(entity);
        return true;
    }

    /**
     * This method retrieve Consumers of consumableResource.
     * @param entity the consumable resource to be searched
     * @return the consumers of the resource.
     * @exception ValidationException.
     */
     public Collection getConsumersOfConsumableResource(ConsumableResource entity) throws ValidationException{
        // Same search as getAssignmentsOfConsumableResource, but returns the consumer of each
        // active assignment; a consumer holding several such assignments appears once per
        // assignment.
        Collection<EntityConsumer> col = new ArrayList<EntityConsumer>();
        AssignmentSearchCrteria assignmentSearchCritieria = makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResource(entity);
        List<AssignmentState> assignmentStates = new ArrayList<AssignmentState>(3);
        assignmentStates.add(AssignmentState.UNASSIGNED);
        assignmentStates.add(AssignmentState.TRANSITIONAL);
        assignmentStates.add(AssignmentState.DISCONNECTED);
        //status has to be excluded
        assignmentSearchCritieria.setAssignmentStates(assignmentStates);
        assignmentSearchCritieria.setExcludeAssignmentState(true);
        Collection<Assignment> consumers = findAssignment(assignmentSearchCritieria);
        if(Utils.isEmpty(consumers)) {
              return col;
        }
        for (Assignment consumer : consumers){
            col.add((EntityConsumer)consumer.getConsumer());
        }
        return col;
    }

    /**
     * This method returns the Assignments matching the given assignment search criteria
     * @param assignmentSearchCrteria AssignmentSearchCrteria
     * @return Collection
     * @exception ValidationException
     */
    public Collection<Assignment> findAssignment(AssignmentSearchCrteria assignmentSearchCrteria)
            throws ValidationException{
        // Builds one JPQL query from the criteria. A resource or a resource class is required;
        // with a resource the filter matches that resource, with only a class it matches any
        // assignment of that class. Every query drops rows whose entity class ends in VersionDAO.
        // State, consumer, consumer type and state list clauses are added when set, and each
        // consumer clause narrows the result class to the assignment type for that consumer. The
        // finder is closed in finally.
        Collection<Assignment> assignmentList = null;
        Finder finder = null;
        try{
            if ( (assignmentSearchCrteria.getResource() == null) && (assignmentSearchCrteria.getResourceClass() == null)){
                log.validationException("consumer.resourceOrResourceClassRequired", new IllegalArgumentException(), new Object[0]);
            }

            ArrayList<String> params = new ArrayList(1);
            ArrayList<Object> values = new ArrayList(1);
            StringBuilder filterStr = new StringBuilder();

            Class resourceClass = null;
            Class resultClass = null;

            finder = PersistenceHelper.makeFinder();
            if ((assignmentSearchCrteria.getConsumer() == null) && (assignmentSearchCrteria.getResource() == null)){
                log.warn("consumer.resourceOrConsumerRequired", new Object[0]);
            }
            
           // A resource takes precedence over a resource class when both are set; the class branch
           // adds a placeholder clause so later clauses have something to follow.
           if (assignmentSearchCrteria.getResource() != null){
                    ConsumableResource resource = assignmentSearchCrteria.getResource();
                    resourceClass = resource.getClass();
                    resultClass = getAssignmentClassFor(resourceClass);
                    filterStr.append("o." + getResourceAttributeName(typeRegistry.interfaceFor(resource.getClass())) + " = :pConsumableResouce");
                    params.add("pConsumableResouce");
                    values.add(resource);
                    // With getExcludeCurrenmtAssignment set and a current assignment present, that
                    // one assignment is left out of the result.
                    if (assignmentSearchCrteria.getExcludeCurrenmtAssignment() && (resource.getCurrentAssignment() != null)) {
                        filterStr.append(" AND o <> :pCurrentAssignment");
                        params.add("pCurrentAssignment");
                        values.add(resource.getCurrentAssignment());
                    }
            } else if (assignmentSearchCrteria.getResourceClass() != null) {
                resourceClass = assignmentSearchCrteria.getResourceClass();
                resultClass = getAssignmentClassFor(resourceClass);
                
                filterStr.append("o.adminState IS NOT NULL");
            }

            // appendFilter is called before each further clause to join it to the filter built so
            // far.
            appendFilter(filterStr);
            filterStr.append("o.entityClass NOT LIKE '%VersionDAO'");

            // A single state is matched with = or, when the exclude flag is set, with <>; the same
            // flag also governs the state list below.
            if (assignmentSearchCrteria.getAssignmentState() != null) {
                appendFilter(filterStr);
                if ( !assignmentSearchCrteria.getExcludeAssignmentState() ){
                    filterStr.append("o.adminState = :pAssignmentState");
                }else{
                    filterStr.append("o.adminState <> :pAssignmentState");
                }
                params.add("pAssignmentState");
                values.add(assignmentSearchCrteria.getAssignmentState());
            }

            // The consumer must be able to consume the resource class. A Service consumer gives
            // o.serviceConsumer = :pService, while any pipe consumer uses the generic name and
            // gives o.pipeConsumer = :pPipe.
            if (assignmentSearchCrteria.getConsumer() != null){
                EntityConsumer consumer = assignmentSearchCrteria.getConsumer();
                if (!ConsumerUtils.isConsumableUnderConsumer(resourceClass, consumer.getClass())){
                    log.validationException("consumer.resourceOrResourceClassRequired", new IllegalArgumentException(), new Object[0]);
                }
                resultClass = getAssignmentClassFor(resourceClass, typeRegistry.interfaceFor(consumer.getClass()));
                //Pipe consumers are matched on the generic pipe consumer attribute
                String entityName = typeRegistry.interfaceFor(consumer.getClass()).getSimpleName();
                if (consumer instanceof Pipe) {
                    entityName = "Pipe";
                }
                String updatedEntityName =  entityName.substring(0,1).toLowerCase() + entityName.substring(1, entityName.length());
                String consumerParameter = "p" + entityName;
                appendFilter(filterStr);
                filterStr.append("o." + updatedEntityName + "Consumer = :" + consumerParameter);
                params.add(consumerParameter);
                values.add(consumer);
            }

            // A consumer type only requires the matching consumer attribute to be set; when both
            // consumer and consumer type are given, the result class from the consumer type wins
            // because it is assigned last.
            if (assignmentSearchCrteria.getConsumerType() != null){
                Class consumer = assignmentSearchCrteria.getConsumerType();
                if (!ConsumerUtils.isConsumableUnderConsumer(resourceClass, consumer)){
                    log.validationException("consumer.resourceConsumerNotMatched", new IllegalArgumentException(), new Object[]{consumer.getClass().getSimpleName(), resourceClass.getClass().getSimpleName()});
                }
                resultClass = getAssignmentClassFor(resourceClass, consumer);
                String entityName = typeRegistry.interfaceFor(consumer).getSimpleName();
                String updatedEntityName =  entityName.substring(0,1).toLowerCase() + entityName.substring(1, entityName.length());
                appendFilter(filterStr);
                filterStr.append("o." + updatedEntityName + "Consumer IS NOT NULL");
            }

            // The state list uses OR with = normally and AND with <> under the exclude flag, so
            // states S1 and S2 give ( o.adminState <>:pState0 AND o.adminState <>:pState1 ),
            // meaning neither state.
            if (!Utils.isEmpty(assignmentSearchCrteria.getAssignmentStates())) {
                StringBuilder filter = new StringBuilder();
                filter.append(" ( ");
                int i = 0;
                String operator = " OR ";
                String operator2 = "=";
                if ( assignmentSearchCrteria.getExcludeAssignmentState() ){
                    operator = " AND ";
                    operator2 = "<>";
                }
                for (AssignmentState state: assignmentSearchCrteria.getAssignmentStates()) {
                    if (i > 0) {
                        filter.append(operator);
                    }
                    filter.append("o.adminState " + operator2 + ":pState" + i);
                    params.add("pState" + i);
                    values.add(state);
                    i++;
                }
                filter.append(" ) ");
                appendFilter(filterStr);
                filterStr.append(filter);
            }
            QueryHelper.buildRange(assignmentSearchCrteria, finder);
            finder.setResultClass(resultClass);
            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]),
                                 values.toArray(new Object[values.size()]));
            // Clear the 'extendForContext' to avoid findMatches to impact BI managing
			finder.setExtendForContext(false);
			
			assignmentList = (Collection<Assignment>)findMatches((InventoryFinder) finder, assignmentSearchCrteria);

        } finally {
            if (finder != null ) finder.close();

        }
        return assignmentList;
    }


    /**
     * This method creates a new assignment search criteria
     * @return AssignmentSearchCriteria
     */
    public AssignmentSearchCrteria makeAssignmentSearchCrteria(){
       // Each call returns a new, empty criteria object.
       return new AssignmentSearchCrteriaImpl();
    }

    /**
     * This method Validate the resource
     * @param consumer usefull when consumer need to have special condition
     * @param resource that need to be validate
     * @throws ValidationException.
     */
    private void validateAssignResource(EntityConsumer consumer, ConsumableResource resource)
            throws ValidationException {
        // Check the LifeCycleState
        if (resource instanceof LifeCycleManaged){
            // Only life-cycle managed resources are checked. A resource that is not activated is
            // rejected unless it is externally enabled and federated: a deactivated non-external
            // resource, or an external one that is not federated, records
            // consumer.deactivatedResourceError. Errors are recorded, not thrown, and
            // assignResource checks them later.
            LifeCycleManaged lcm = (LifeCycleManaged) resource;
            if (!super.isActivated(lcm)) {
        	    // A deactivated resource is only accepted when it is federated

        	   if(!(resource instanceof ExternalEnabled)) {
	                log.validationError("consumer.deactivatedResourceError", new Object[]{MessageResource.getMessage("resource."+resource.getEntityType().getSimpleName().toUpperCase(), new Object[0]),
	                    resource.getDisplayInfo()});
        	   } else if(!((ExternalEnabled) resource).isFederated()) {
	               log.validationError("consumer.deactivatedResourceError", new Object[]{MessageResource.getMessage("resource."+resource.getEntityType().getSimpleName().toUpperCase(), new Object[0]),
	                    resource.getDisplayInfo()});
        	   }
            }
            // The effective-date check is skipped only inside a configuration version; instanceof
            // is false for null, so live mode and ordinary interactions are both checked.
            BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
            if (!(currentBI instanceof InventoryConfigurationVersion))
                BusinessInteractionUtils.validateEffectiveDate(consumer, resource);
            
       }
    }

    /**
     * This method Call back method for Assign and UnAssign
     * @param consumer usefull when consumer need to have special condition
     * @param resource that need to be callback
     * @param methodName Pre/Post Assign/UnAssign
     */
    private void callAssignmentCallbackMethod( EntityConsumer consumer, ConsumableResource resource, String methodName) {
        // Calls an optional hook on the manager type registered for the resource's class. A public
        // method with the given name and parameters (EntityConsumer, ConsumableResource) is found
        // by reflection and invoked on a new instance made through the no-argument constructor.
        // Access, instantiation and invocation failures, including an exception thrown by the hook
        // itself, are swallowed so the caller's flow continues, and a missing method counts as
        // success.
        Class klass = PersistenceHelper.getManagerType(resource.getClass());
        try {
            if ( klass != null ) {
                if (log.isDebugEnabled())
                    log.debug("", new Object[]{"In callAssignmentCallbackMethod"});
            
                Method method = klass.getMethod(methodName, new Class[] {EntityConsumer.class, ConsumableResource.class});
                if ( method != null ){
                    if (log.isDebugEnabled())
                        log.debug("", new Object[]{"calling "+ methodName});
                    
                    try {
                        // A new manager instance is made for every call, so no state carries over
                        // between hooks.
                        Object instance = klass.newInstance();
                        method.invoke(instance, new Object[]{consumer, resource});
                    } catch (IllegalAccessException ex) {
                        //don't add it to the FeedbackProvider instance, it shouldn't cause 
                        //  a guaranteed rollback as this is just an optional callback method
                    } catch(InvocationTargetException ite) {
                        //don't let an exception here shortcut the rest of the logic
                    } catch (InstantiationException ex) {
                        //don't add it to the FeedbackProvider instance, it shouldn't cause 
                        //  a guaranteed rollback as this is just an optional callback method
                    }
                    if (log.isDebugEnabled())
                        log.debug("", new Object[]{"finished "+ methodName});                    
                }
            }
        } catch (NoSuchMethodException ex){
                //OK to have no method in the manager. We just consider it as success
        }
    }  

    /**
     * Real body of unassignAssignments, static so both advice paths can call it with the manager
     * passed in. It rejects non-positive version numbers and configurations in CANCELLED,
     * COMPLETED or ISSUED, makes the configuration the business interaction, gathers the given
     * assignments and their dependents, and then handles each by state. The returned list holds
     * the given and dependent resources without duplicates, in no fixed order.
     */
    private static final List doUnassignAssignments(AssignmentManagerImpl manager, Configurable configurableEntity, int versionNumber, Collection assignments, Collection configItems, org.aspectj.lang.JoinPoint point) throws ValidationException {
            String entityName = configurableEntity.getEntityType().getSimpleName();
            String updatedEntityName =  entityName.substring(0,1).toLowerCase() + entityName.substring(1, entityName.length()); 
            Utils.checkNull(configurableEntity, log, "", new Object[]{updatedEntityName + "== null"});
            Utils.checkNull(assignments, log, "", new Object[]{"assignments == null"});

            List resources = new ArrayList();
            Set allResources = new HashSet();

            // Cleared only for a service in PENDING_DISCONNECT, which skips the closing flush.
            boolean flushRequired = true;

            try{
	            if (versionNumber <= 0){
		            log.validationException("configuration.invalidConfigurationVersion",new IllegalArgumentException(), new Object[]{versionNumber, configurableEntity.getName(), updatedEntityName});
	            }

                // Status is checked only when a version comes back; a version in CANCELLED,
                // COMPLETED or ISSUED is reported before any context switch or change.
                InventoryConfigurationVersion  entityConfiguration = manager.getEntityConfiguration(configurableEntity, versionNumber);

                if (entityConfiguration != null){
                    List invalidConfigurationStatuses = new ArrayList();
                    invalidConfigurationStatuses.add(ConfigurationStatus.CANCELLED);
                    invalidConfigurationStatuses.add(ConfigurationStatus.COMPLETED);
                    invalidConfigurationStatuses.add(ConfigurationStatus.ISSUED);

                    if (invalidConfigurationStatuses.contains(entityConfiguration.getAdminState())){
                        manager.invalidConfigurationStatus(entityConfiguration);
                    }
                }

                // Get the BusinessInteractionManager
                BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
                // currentBI tracks the context last switched to inside the loop so consecutive
                // items of the same version do not switch again; it starts null, so the first item
                // always switches even though the configuration was just made current.
                BusinessInteraction currentBI = null;
                biMgr.switchContext(entityConfiguration, null);

                // Assignments are keyed by oid so the dependency search can tell which ones are
                // already scheduled; ones failing validateEntityExists are skipped and contribute
                // no resource.
                HashMap allAssignments = new HashMap();
                for (Iterator it = assignments.iterator(); it.hasNext();){
                    Assignment assignment = (Assignment)it.next();

                    if (!manager.validateEntityExists(assignment)) continue;

                    assignment = manager.connect(assignment);
                    ConsumableResource resource = assignment.getResource();

                    allAssignments.put(assignment.getOid(), assignment);
                    resources.add(resource);
                }
                allResources.addAll(resources);
                manager.getDependentAssignments(configurableEntity, versionNumber, resources, (HashMap<String,Assignment>)allAssignments, allResources);

                // Iterating a copy of the values keeps the map unchanged during processing; the
                // order follows the map and is not fixed.
                HashMap allAssignmentsToIterate = new HashMap();
                allAssignmentsToIterate.putAll(allAssignments);
                List asnmt = new ArrayList(allAssignmentsToIterate.values());

                for (Iterator it = asnmt.iterator(); it.hasNext();){
                    Assignment assignment = (Assignment)it.next();
                    ConsumableResource resource = assignment.getResource();

                    //Call the preUnAssignResource if there is one.
                    manager.callAssignmentCallbackMethod( (EntityConsumer) configurableEntity, resource, PRE_UNASSIGN);

                    // Items are looked up before any deletion, while the assignment still has its
                    // id, and are limited to the given version.
                    List<InventoryConfigurationItem> configurationItems = manager.getEntityConfigurationItems(versionNumber, assignment, configurableEntity);

                    //If the status of the assignment is PendingAssign Set the next version state to deleted and delete the assignment
                    if(assignment.getAdminState() == AssignmentState.PENDING_ASSIGN){

                        // A PENDING_ASSIGN assignment is removed: the configuration is made
                        // current again, the resource's current assignment is changed, the links
                        // are cleared and the entity deleted. Each referring item, after switching
                        // to its own version, then gets config action ASSIGN and item action
                        // DELETE and loses its assignment; a runtime failure while setting these
                        // is logged and the loop continues.
                        biMgr.switchContext(entityConfiguration, null);

                        manager.changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);

                        assignment.setConsumer(null);
                        assignment.setResource(null);
                        manager.deleteEntity(assignment);

                        for (InventoryConfigurationItem configItem : configurationItems){
                            InventoryConfigurationVersion pcVersion = configItem.getConfiguration();
                            if (pcVersion != null)  {
                                pcVersion = manager.connect(pcVersion);
                                if (currentBI != pcVersion) {
                                    currentBI = pcVersion;
                                    biMgr.switchContext(pcVersion, null);
                                }
                            }

                            try{
                                configItem.setConfigAction(ConfigurationItemAction.ASSIGN);
                                configItem.setAction(BusinessInteractionItemAction.DELETE);
                                configItem.setAssignment(null);
                            }catch(RuntimeException iae){
                                log.error("", iae, new Object[0]);
                            }
                            // A dependent parent item is added to the caller's configItems
                            // collection when the caller gave one, which hands it back to the
                            // caller.
                            if ( configItems != null && configItem.getDepParentConfigItem() != null){
                                configItems.add(configItem.getDepParentConfigItem());
                            }
                        }
                    }else{
                        //If the current assignment is in Config BI mode
                        if (assignment.getAdminState() == AssignmentState.ASSIGNED){
                            // An ASSIGNED assignment is kept and moved to DESIGN through the
                            // inherited transition with the configuration current; the items
                            // referring to it are marked config action UNASSIGN and item action
                            // CHANGE.
                            if (entityConfiguration != null){
                                entityConfiguration = manager.connect(entityConfiguration);
                                if (currentBI != entityConfiguration) {
                                    currentBI = entityConfiguration;
                                    biMgr.switchContext(entityConfiguration, null);
                                }
                            }
                            manager.changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
                            manager.superTransition(assignment, AssignmentAction.DESIGN);

                            //If there are no configuration items, mark the assignment's item in the configuration as Unassign
                            if (configurationItems != null && configurationItems.isEmpty()){
                                // When no item refers to the assignment by class and id, the
                                // configuration's own item list is searched for the item whose
                                // assignment has the same oid, and only that first match is
                                // marked.
                                List<InventoryConfigurationItem> itemList = (List<InventoryConfigurationItem>)entityConfiguration.getConfigItems();
                                for (InventoryConfigurationItem ici: itemList){
                                    if ( ici.getAssignment() == null ) {
                                        continue;
                                    }
                                    if ( ici.getAssignment().getOid().equals(assignment.getOid()) ){
                                        ici.setConfigAction(ConfigurationItemAction.UNASSIGN);
                                        ici.setAction(BusinessInteractionItemAction.CHANGE);
                                        break;
                                    }
                                }
                            }else{
		                        for (InventoryConfigurationItem configItem : configurationItems){
			                        InventoryConfigurationVersion pcVersion = configItem.getConfiguration();
			                        if (pcVersion != null)  {
				                        pcVersion =  manager.connect(pcVersion);
                                        if (currentBI != pcVersion) {
                                            currentBI = pcVersion;
					                        biMgr.switchContext(pcVersion, null);
				                        }                            
                                    }
                                
                                    configItem.setConfigAction(ConfigurationItemAction.UNASSIGN);
                                    configItem.setAction(BusinessInteractionItemAction.CHANGE);
				                }
                            }
                        } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                            if (manager.debugEnabled) {
                                log.debug("", new Object[]{resource.getName() + " is already in state : " + assignment.getAdminState()});
                            }
                            // An assignment already in PENDING_UNASSIGN is skipped entirely: no
                            // post-unassign callback and no availability update.
                            continue;
                        }else{
                            // Any other state, such as UNASSIGNED, is reported as an invalid
                            // assignment status.
                            manager.invalidAssignmentStatus(assignment);
                        }
                    }

                    //Call the postUnAssignResource if there is one.
                    manager.callAssignmentCallbackMethod( (EntityConsumer) configurableEntity, resource, POST_UNASSIGN);

                    // Update the IsAvailbale flag..
                    if ( ! AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState()) ) {
                        // The state is read as it stands after the handling above, and the
                        // availability update uses the FROM_UNASSIGN_RESOURCE condition set.
                        ConsumerUtils util = new ConsumerUtils();
                        util.updateResourceIsAvailableStatusBasedOnConditions(resource, "FROM_UNASSIGN_RESOURCE");
                    }
                }

                // No flush for a service pending disconnect
                if (configurableEntity instanceof Service) {
                    // Example: a Service whose admin state is PENDING_DISCONNECT leaves the
                    // changes unflushed; any other entity, or a service in another state, is
                    // flushed here.
                    ServiceStatus servStatus = ((Service) configurableEntity).getAdminState(); 
                    if (ServiceStatus.PENDING_DISCONNECT.equals(servStatus)) {
                        flushRequired = false;
                    }
                }
                
                if(flushRequired) {
                    manager.flushTransaction();
                }
            } finally{
                RequestPolicyHelper.checkPolicy();
            }
            // A list copy of the resource set is returned, so the caller gets the given resources
            // plus every dependent one, each once.
            return new ArrayList(allResources);
    }

    /**
     * Real body of the four-argument assignResourceToTerminationPoint. It assigns with no pipe
     * configuration and turns off the availability check when the first resource is a device
     * interface already assigned to a gap termination point.
     */
    private static final List doAssignResourceToTerminationPoint(AssignmentManagerImpl manager, PipeTerminationPoint terminationPoint, Collection resources, String reservedFor, String reservedType, org.aspectj.lang.JoinPoint point) throws ValidationException {
            List assignments = new ArrayList();
	        boolean isNetReconfig = ConnectivityUtils.isPartOfNetworkReconfiguration(terminationPoint);
	        boolean isVirtualTermination = ConnectivityUtils.isVirtualTerminationAllowed(terminationPoint, resources);
            boolean resourceAlreadyAssigned = manager.isResourceAlreadyAssignedToGapPTP(resources);	        
	        boolean checkAvailability = true;
	        if (resourceAlreadyAssigned) {
	        	checkAvailability = false;
	        }
            assignments = manager.assignResourceToPipeTP(null, terminationPoint, resources, reservedFor, reservedType , isVirtualTermination, isNetReconfig, checkAvailability);
	        return assignments;
    }
    
    /**
     * Builds the static parts for the two routed public methods, describing each by name,
     * declaring type, parameter types and names, thrown type and return type, so rules registered
     * for those signatures can be matched.
     */
    private static void initJoinPoints() {
    	Factory factory = new Factory("AssignmentManagerImpl.java", AssignmentManagerImpl.class);
        unassignAssignmentsJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unassignAssignments", "oracle.communications.inventory.api.consumer.impl.AssignmentManagerImpl", "oracle.communications.inventory.api.entity.common.Configurable:int:java.util.Collection:java.util.Collection", "configurableEntity:versionNumber:assignments:configItems", "oracle.communications.inventory.api.exception.ValidationException", "java.util.List"), 348);
        assignResourceToTerminationPointJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "assignResourceToTerminationPoint", "oracle.communications.inventory.api.consumer.impl.AssignmentManagerImpl", "oracle.communications.inventory.api.entity.PipeTerminationPoint:java.util.Collection:java.lang.String:java.lang.String", "terminationPoint:resources:reservedFor:reservedType", "oracle.communications.inventory.api.exception.ValidationException", "java.util.List"), 1248);
    }

    static {
        // Runs once when the class loads, before any instance can call a routed method.
        initJoinPoints();
    }
    /* (non-Javadoc)
    * @see oracle.communications.inventory.api.consumer.AssignmentManager#unassignAssignments(oracle.communications.inventory.api.entity.common.Configurable, int, java.util.Collection, java.util.Collection)
    */
    private static final Object unassignAssignmentsAdvice(AssignmentManagerImpl manager, Configurable configurableEntity, int versionNumber, Collection assignments, Collection configItems,org.aspectj.lang.JoinPoint joinPoint, GlobalRuleExtension aspect, org.aspectj.runtime.internal.AroundClosure closure, org.aspectj.lang.JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart ) throws ValidationException {
    	   // Runs extension rules around doUnassignAssignments. If logging or configuring the
    	   // mediator throws, the problem is logged as a warning and the body runs directly; an
    	   // invalid mediator also runs the body directly. Otherwise BEFORE rules run and are
    	   // followed by the body, and INSTEAD rules then replace the result with the context's
    	   // return value.
    	   Object result = null;
           boolean needToProceed = true;
           ExtensionRuleMediator mediator = null;
           try{
                  LogUtil.logBefore(adviceJoinPoint, aspect);
                  mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
           }catch(Exception ex){
	           GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
                  result = doUnassignAssignments(manager, configurableEntity, versionNumber, assignments, configItems,  joinPoint);
                  LogUtil.logAfter(adviceJoinPoint);
                  return result;
           }

           // Example with only an INSTEAD rule set: the body never runs and the caller gets
           // whatever the rule left as the context's return value.
           if (!mediator.isValid()) {
                  result = doUnassignAssignments(manager, configurableEntity, versionNumber, assignments, configItems,  joinPoint);
                  LogUtil.logAfter(adviceJoinPoint);
                  return result;
           }
           if (mediator.hasBeforeExtensionPointRuleSet()) {
                  mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            		//if around, need to proceed as well
            	  if ("method-execution".equals(adviceJoinPoint.getKind())) {
      	           result = doUnassignAssignments(manager, configurableEntity, versionNumber, assignments, configItems,  joinPoint);
                  } else {
      	           // doProceed serves join points of another kind; the static parts built in
      	           // initJoinPoints are method-execution, so the first branch is the one taken
      	           // here.
      	           result = mediator.getContext().doProceed();
                  }	           
           		needToProceed = false;
           }
           if (mediator.hasInsteadExtensionPointRuleSet()) {
	           mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
	           result = mediator.getContext().getReturnValue();
	           needToProceed = false;
           }
           if (mediator.hasAfterExtensionPointRuleSet()) {
                  // Without BEFORE or INSTEAD rules the body runs here, and the AFTER rules see
                  // its result. The AFTER rules can then replace the result once more through the
                  // context.
                  if (needToProceed) {
      	           result = doUnassignAssignments(manager, configurableEntity, versionNumber, assignments, configItems,  joinPoint);
                  }
                  mediator.getContext().setReturnValue(result);
                  mediator.runRule(ExtensionPointRuleSetType.AFTER);
                  result = mediator.getContext().getReturnValue();
           }
           LogUtil.logAfter(adviceJoinPoint);
           return result;    	
    }

    // Runs the extension rules around assignResourceToTerminationPoint
    private static final Object assignResourceToTerminationPointAdvice(AssignmentManagerImpl manager, PipeTerminationPoint terminationPoint, Collection resources, String reservedFor, String reservedType, JoinPoint joinPoint, GlobalRuleExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart ) throws ValidationException {
           // Same structure as unassignAssignmentsAdvice for the termination point assignment: a
           // failing mediator setup or an invalid mediator runs doAssignResourceToTerminationPoint
           // directly, after a warning in the first case.
           Object result = null;
           boolean needToProceed = true;
           ExtensionRuleMediator mediator = null;
           try{
                  LogUtil.logBefore(adviceJoinPoint, aspect);
                  mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
           }catch(Exception ex){
                  GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
                  result = doAssignResourceToTerminationPoint(manager, terminationPoint, resources, reservedFor, reservedType, joinPoint);
                  LogUtil.logAfter(adviceJoinPoint);
                  return result;
           }

           if (!mediator.isValid()) {
                  result = doAssignResourceToTerminationPoint(manager, terminationPoint, resources, reservedFor, reservedType, joinPoint);
                  LogUtil.logAfter(adviceJoinPoint);
                  return result;
           }
           // Same rule sequence as unassignAssignmentsAdvice: BEFORE then body, INSTEAD replaces
           // the result, and AFTER runs the body only if neither has run or replaced it.
           if (mediator.hasBeforeExtensionPointRuleSet()) {
                  mediator.runRule(ExtensionPointRuleSetType.BEFORE);
                  //if around, need to proceed as well
                  if ("method-execution".equals(adviceJoinPoint.getKind())) {
                        result = doAssignResourceToTerminationPoint(manager, terminationPoint, resources, reservedFor, reservedType, joinPoint);
                  } else {
                        result = mediator.getContext().doProceed();
                  }
                  needToProceed = false;
           }
           // With both BEFORE and INSTEAD rules the body runs once, after the BEFORE rules, and
           // its list is then replaced by the INSTEAD result.
           if (mediator.hasInsteadExtensionPointRuleSet()) {
                  mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
                  result = mediator.getContext().getReturnValue();
                  needToProceed = false;
           }
           if (mediator.hasAfterExtensionPointRuleSet()) {
                  if (needToProceed) {
                        result = doAssignResourceToTerminationPoint(manager, terminationPoint, resources, reservedFor, reservedType, joinPoint);
                  }
                  // The AFTER rules read the result from the context and may set another one,
                  // which is what the caller receives.
                  mediator.getContext().setReturnValue(result);
                  mediator.runRule(ExtensionPointRuleSetType.AFTER);
                  result = mediator.getContext().getReturnValue();
           }
           LogUtil.logAfter(adviceJoinPoint);
           return result;
    }

    // Gives the static bodies access to the inherited transition
    private boolean superTransition(LifeCycleManaged entity, Object action) throws LifeCycleConstraintViolationException {
        return super.transition(entity, action);
    }

}
