package oracle.communications.inventory.api.common.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BIStateTransition;
import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.BusinessStateTransition;
import oracle.communications.inventory.api.Dependant;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.LifeCycleManagedActions;
import oracle.communications.inventory.api.LifeCycleManagedActionsKey;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.ObjectStateTransition;
import oracle.communications.inventory.api.StateTransition;
import oracle.communications.inventory.api.StatesKey;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Transition;
import oracle.communications.inventory.api.TransitionKey;
import oracle.communications.inventory.api.TransitionRegistry;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.common.container.BusinessStateAttribute;
import oracle.communications.inventory.api.common.container.TransitionGroup;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.InvalidBusinessInteractionException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.framework.cache.CacheManager;
import oracle.communications.inventory.api.framework.cache.impl.CacheManagerImpl;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.entity.impl.TransitionRegistryBean;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.NameValuePair;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.PersistenceManagerBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * TransitionManagerImpl is the implementation of the TransitionManager interface.
 * 
 *  @see oracle.communications.inventory.api.common.TransitionManager
 */
public class TransitionManagerImpl extends PersistenceManagerBean implements TransitionManager {

    private static Log log = LogFactory.getLog(TransitionManager.class);
    private static Class NULL_CLASS = String.class; //placeholder key for transitions without an entity type
    
    private static String LS = System.getProperty("line.separator");//$NON-NLS-1$
    
    private static final String TRANSITIONS_CACHE_PATH = "transitions"; //$NON-NLS-1$
    private static final String SEARCHABLE_TRANSITIONS = "searchableTransitions"; //$NON-NLS-1$
    private static final String GROUPS = "groups"; //$NON-NLS-1$
    private static final String LIVE_TRANSITIONS = "liveTransitions"; //$NON-NLS-1$
    private static final String LIFE_CYCLE_MANAGED_ACTIONS = "lifeCycleManagedActions"; //$NON-NLS-1$

    private static TransitionRegistry transitionRegistry;
    
    protected TypeRegistry typeRegistry;
    
    private static final String PRE_TRANSITION_CALLBACK = "preTransition"; //$NON-NLS-1$
    private static final String POST_TRANSITION_CALLBACK = "postTransition"; //$NON-NLS-1$
    
    /**
     * One map per manager instance that records which entities the current top-level call has
     * already handled. Keys come from getObjectId and the value is the same string, so only
     * presence matters. Every public transition and isValidTransition call replaces it, so calls
     * that overlap on one instance share whichever map was created last.
     */
    private HashMap<String, String> processedEntities = null;
    
    static {
        // Join points are created before the registry so that they exist before anything can call
        // a public method. The transition caches are not built here; they are built on the first
        // cache read.
        initJoinPoints();
        transitionRegistry = new TransitionRegistryBean();
    }//end static

    /**
     * Constructor.
     */
    public TransitionManagerImpl() {
        super();
        // Captured once per instance and used by getActions. The other methods ask
        // PersistenceHelper each time.
        typeRegistry = PersistenceHelper.getTypeRegistry();
    }
    
    /** 
     * Initialize transitions.
     */
    private static void initTransitions() {

        Map<TransitionKey, Transition> transitions = new HashMap<TransitionKey, Transition>();
        Map<String, TransitionGroup> groups = new HashMap<String, TransitionGroup>();
        Map<StatesKey, Transition> liveTransitions = new HashMap<StatesKey, Transition>();
        Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> actions =
        		new HashMap<LifeCycleManagedActionsKey, LifeCycleManagedActions>();
        
        // All four maps are filled by one pass over the registry, then written to the cache as a
        // set, so they start out consistent.
        initTransitions(transitions, groups, liveTransitions, actions);
        
        setTranstionsToCache(transitions);
        setLifeCycleManagedActionsToCache(actions);
        setTranstionGroupsToCache(groups);
        setLiveTranstionsToCache(liveTransitions);

    }
    

    /**
     * @param liveTransitions
     * @param transitions 
     * @param groups 
     */
    private static void initTransitions(Map<TransitionKey, Transition> transitions, Map<String, TransitionGroup> groups,
    		Map<StatesKey, Transition> liveTransitions,
    		Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> actions) {

        Iterator<Transition> itr = transitionRegistry.getTransitions();

        while (itr.hasNext()) {
            Transition transition = itr.next();
            // Groups list every registry transition that has a group name, including template-only
            // ones, so a group can be attached to a spec later.
            if (groups != null) {
                if (transition.getGroupName() != null) {
                    TransitionGroup group = groups.get(transition.getGroupName());
                    if (group == null) {
                        group = new TransitionGroup();
                        group.setName(transition.getGroupName());
                        groups.put(group.getName(), group);
                    }
                    group.addTransition(transition);
                }
            }
            // Template-only transitions are not searchable or live on their own. They become
            // active only as spec-bound clones, below or in associateTransitionGroup.
            if (transitions != null && !transition.isTemplateOnly()) {
            	addTransitonToMap(transition, transitions, actions);
            	addLiveTransitonToMap(transition, liveTransitions);
            }
        }//end while

        if (transitions != null) {
            Finder finder = PersistenceHelper.makeFinder();
            try {
                // Oracle ROWNUM syntax. The EXISTS subquery returns each specification that has at
                // least one associated transition, and returns it only once.
                String filter = "SELECT s.* FROM Specification s WHERE EXISTS "
                    + "(SELECT 1 FROM specification_transitions st WHERE st.entityId = s.entityId AND ROWNUM <= 1)";
                Collection<Specification> specs = finder.findByNativeSQL(Specification.class, filter);

                if (!Utils.isEmpty(specs)) {
                    for (Specification spec : specs) {
                        Set<String> transNames = spec.getTransitions();
                        for (String tname : transNames) {
                            Transition transition = transitionRegistry.getTransition(tname);
                            // Names stored on a spec that the registry no longer knows are skipped
                            // without an error.
                            if (transition == null) {
                                continue;
                            }
                            // The clone is bound to this spec, so it is stored under a
                            // spec-specific key and the shared registry definition is left
                            // unchanged.
                            Transition clone = transition.clone();
                            clone.setSpecName(spec.getName());
                            // The spec's implementation class is mapped to its interface, so keys
                            // built here equal the keys that findAndTransition builds from a
                            // loaded spec.
                            Class targetInterface = PersistenceHelper.getTypeRegistry().interfaceFor(spec.getClass());
                            clone.setSpecType(targetInterface);//now the interface is set
                            addTransitonToMap(clone, transitions, actions);
                            addLiveTransitonToMap(clone, liveTransitions);
                        }
                    }//end for
                }//end if
            } finally {
                finder.close();
            }
        }
    }
   
    /**
     * Makes a list of Transition objects given a Transition summary.
     * When the entityType field in the transition is assignable , multiple Transitions 
     * are generated based on the entityType and its subtypes. 
     * A clone is generated for each subtype of the entityType.
     * 
     * When the entityType field in the transition is NOT assignable , only ONE  Transition 
     * is generated.  The entityType is not cloned. 
     * @param transition Transition
     * @return List<Transition> List of transitions.
     */
    public static List<Transition> makeTransitions( Transition transition ) {
        ArrayList<Transition> result = new ArrayList<Transition>();
        
        if ( transition == null){
            return result;
        }
       
        Collection<Class> targetClasses = null;
        
        // Expansion happens only for assignable definitions that name an entity type. Each class
        // returned by subtypesOf gets its own non-assignable clone marked as cloned.
        if (transition.isAssignable() 
                && transition.getEntityType() != null){
            targetClasses = PersistenceHelper.getTypeRegistry().subtypesOf(transition.getEntityType());
        }
        
        if ( Utils.isEmpty(targetClasses)){

            if (log.isDebugEnabled()) {
                log.debug("", "targetClasses is Empty");//$NON-NLS-1$
            }
            
            Transition clone = transition.clone();
            clone.setAssignable(false);
            clone.setEntityType(transition.getEntityType());
            clone.setCloned(false);
            
           // When there are no subtypes to expand to, the list holds the given transition itself,
           // unchanged.
           result.add(transition);
           return result;
        }         
       
        for (Class target: targetClasses) {
            Transition clone = transition.clone();
            clone.setAssignable(false);
            clone.setEntityType(target);
            clone.setCloned(true);
            result.add(clone);
        }
        return result;
    }
    
    
    /**
     * Makes a list of Transition key objects given a Transition Key summary.
     * When the entityType field in the key is assignable , multiple keys 
     * are generated based on the entityType and its subtypes. 
     * A clone is generated for each subtype of the entityType.
     * 
     * When the entityType field in the key is NOT assignable , only ONE key 
     * is generated.
     * @param key TransitionKey
     * @return List<TransitionKey> List of transition keys.
     */
    public static List<TransitionKey> makeTransitionKeys(TransitionKey key) {
        ArrayList<TransitionKey> result = new ArrayList<TransitionKey>();
        
        if ( key == null){
            return result;
        }
       
        Collection<Class> targetClasses = null;
        
        if (key.isAssignable() 
                && key.getEntityType() != null){
            targetClasses = PersistenceHelper.getTypeRegistry().subtypesOf(key.getEntityType());
        }
        
        // Example: a non-assignable key, or one whose type has no subtypes, yields a single clone
        // with the original entity type, which may be null.
        if ( Utils.isEmpty(targetClasses)){
            targetClasses = new ArrayList<Class>();
            targetClasses.add(key.getEntityType());
        }
         
        for (Class target: targetClasses) {
            TransitionKey clone = key.clone();
            clone.setAssignable(false);
            clone.setEntityType(target);
            result.add(clone);
        }
        return result;
    }

    
    /**
     * Makes a list of States key objects given a key and assignable flag.
     * When the assignable flag is set, multiple keys 
     * are generated based on the entityType and its subtypes. 
     * A clone is generated for each subtype of the entityType.
     * 
     * When the assignable flag is NOT set, only ONE key 
     * is generated.
     * @param key StatesKey
     * @param assignable boolean
     * @return List<StatesKey> List of states keys.
     */
    public static List<StatesKey> makeStatesKeys(StatesKey key, boolean assignable) {
        ArrayList<StatesKey> result = new ArrayList<StatesKey>();
        
        if ( key == null){
            return result;
        }
       
        Collection<Class> targetClasses = null;
        
        // The assignable flag comes from the owning transition, since the states key is expanded
        // on the transition's behalf.
        if (assignable
                && key.getEntityType() != null){
            targetClasses = PersistenceHelper.getTypeRegistry().subtypesOf(key.getEntityType());
        }
        
        if ( Utils.isEmpty(targetClasses)){
            targetClasses = new ArrayList<Class>();
            targetClasses.add(key.getEntityType());
        }
         
        for (Class target: targetClasses) {
            StatesKey clone = key.clone();
            clone.setEntityType(target);
            result.add(clone);
        }
        return result;
    }
    
    /**
     * Makes a list of LifeCycleManagedActions objects given a Transition.
     * When the entityType field in the transition is assignable , multiple objects 
     * are generated based on the entityType and its subtypes. 
     * One is generated for each subtype of the entityType.
     * 
     * When the entityType field in the transition is NOT assignable , only ONE object 
     * is generated.
     * @param transition Transition
     * @return List<LifeCycleManagedActions> List of LifeCycleManagedActions.
     */
    public static List<LifeCycleManagedActions> makeLifeCycleManagedActions(Transition transition) {
        ArrayList<LifeCycleManagedActions> result = new ArrayList<LifeCycleManagedActions>();
        
        if ( transition == null){
            return result;
        }
       
        Collection<Class> targetClasses = null;
        
        if (transition.isAssignable() 
                && transition.getEntityType() != null){
            targetClasses = PersistenceHelper.getTypeRegistry().subtypesOf(transition.getEntityType());
        }
        
        // Without expansion there is exactly one action holder. Its entity type is the
        // transition's own and may be null, which is the untyped entry.
        if ( Utils.isEmpty(targetClasses)){
            targetClasses = new ArrayList<Class>();
            targetClasses.add(transition.getEntityType());
        }
         
        for (Class target: targetClasses) {
        	LifeCycleManagedActions action = new LifeCycleManagedActions();
        	action.setAssignable(false);
        	action.setEntityType(target);
            action.setSpecName(transition.getSpecName());
            action.setSpecType(transition.getSpecType());
            result.add(action);
        }
        return result;
    }
    
    
    /**
     * Add transition state definition to a transitions.
     * A cloned definition does not overwrite an existing non-cloned definition of the same entity type.
     * @param transition Transition definition.
     * @param transitions Transitions in cache.
     * @param actions LifeCycleManagedActions
     */
    private static void addTransitonToMap(Transition transition, Map<TransitionKey, Transition> transitions,
    		Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> actions){
        Transition existTransition = null;
        TransitionKey existKey = null;
        
        if (transitions == null
                ||  transition == null
                ||  actions == null){
            return;
        }
        
        // Each expanded clone is stored under its own key. An assignable definition for a
        // supertype therefore appears under every subtype.
        List<Transition> clones = makeTransitions(transition);
        for (Transition clone : clones) {
        	TransitionKey key = clone.generateKey();
            if (log.isDebugEnabled()) {
                log.debug("", "Generating Key");//$NON-NLS-1$
            }
            existTransition = transitions.get(key);
            boolean addDefinition = true;
            if (existTransition != null) {
                existKey = existTransition.generateKey();
                // A definition declared directly for a type is never replaced by a clone expanded
                // from a supertype. In every other collision, the definition stored last wins.
                if (existKey.getEntityType() == key.getEntityType()) {
                	if (clone.isCloned() && !existTransition.isCloned()) {
                		addDefinition = false;
                	}
                }
            }
    
            if (addDefinition) {
            	transitions.put(key, clone);
            }
        }
        // Only business-action-selectable transitions add to the action lists that getActions
        // reads.
        if (transition.isBusinessActionSelectable()) {
        	List<LifeCycleManagedActions> list = makeLifeCycleManagedActions(transition);
            for (LifeCycleManagedActions temp: list) {
                LifeCycleManagedActionsKey actionKey = temp.generateKey();
                LifeCycleManagedActions action = actions.get(actionKey);
                if (action == null) {
                	action = temp;
                	actions.put(actionKey, action);
                }
            	// Business actions collect in a set per key, so the same action from several
            	// transitions is held only once.
            	action.getBusinessActions().add(transition.getBusinessAction());
            }
        }
    }//end method

    /**
     * Remove transition state definition from transitions.
     * @param key TransitionKey of the definition.
     * @param actions LifeCycleManagedActions
     * @param transitions Transitions in cache.
     * @return boolean True is transition exists in the transition cache.
     */
    private static boolean removeTransitonFromMap(TransitionKey key, Map<TransitionKey, Transition> transitions,
    		Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> actions) {
    	
        boolean transitionExists = false;
        if (transitions == null
                ||  key == null
                ||  actions == null){
            return transitionExists;
        }
        List<TransitionKey> clones = makeTransitionKeys(key);
        for (TransitionKey clone : clones) {
	        Transition transition = transitions.remove(clone);
	        if (transition != null) {
	        	transitionExists = true;
	        }
	        if (transition != null && log.isDebugEnabled()) {
	            log.debug("", "Removed Transition Definition " + transition.getTransitionName() + LS + transition.toString());//$NON-NLS-1$
	        }
	        if (transition != null && transition.isBusinessActionSelectable()) {
	        	List<LifeCycleManagedActions> list = makeLifeCycleManagedActions(transition);
	            for (LifeCycleManagedActions temp: list) {
	                LifeCycleManagedActionsKey actionKey = temp.generateKey();
	                LifeCycleManagedActions action = actions.get(actionKey);
	                if (action != null) {
	                	HashSet busActions = action.getBusinessActions();
	                	busActions.remove(transition.getBusinessAction());
	                	// An action entry is removed once its set becomes empty, so getActions
	                	// finds no key instead of an empty entry.
	                	if (Utils.isEmpty(busActions)) {
	                		actions.remove(actionKey);
	                	}
	                }
	            }
	        }
        }
        return transitionExists;
    }//end method

    /**
     * Add live mode transition to a cache.  Use specKey and live mode states in key for search.
     *
     * @param transition Transition
     * @param transitions TransitionCache holds active mode transitions based of specificaiton, businessState, objectState.
     */
    private static void addLiveTransitonToMap(Transition transition, Map<StatesKey, Transition> transitions) {
        if (transition == null
                ||  transitions == null){
            return;
        }
        Collection<StatesKey> keys = transition.generateLiveBusinessStateKeys();
        for (StatesKey key: keys) {
        	
        	// Live keys are expanded to subtypes in the same way as searchable keys, using the
        	// owning transition's assignable flag.
        	Collection<StatesKey> sKeys = makeStatesKeys(key, transition.isAssignable());
        	for (StatesKey sKey: sKeys) {
	            // A later definition with the same live states key replaces the earlier one.
	            // Unlike the searchable map, explicit definitions get no priority over clones.
	            transitions.put(sKey, transition);
        	}
        }
    }//end method

    /**
     * Remove live mode transition from a cache.  Use specKey and live mode states in key for search.
     *
     * @param spec Specification
     * @param transition Transition
     * @param transitions TransitionCache holds active mode transitions based of specificaiton, businessState, objectState.
     * @return boolean True is transitions exist in the map
     */
    private static boolean removeLiveTransitonFromMap(Specification spec, Transition transition, 
    		Map<StatesKey, Transition> transitions) {
        boolean transitionExist = false;
        
        if (transition == null
                ||  transitions == null){
            return transitionExist;
        }
        Collection<StatesKey> keys = transition.generateLiveBusinessStateKeys();
        for (StatesKey key: keys) {
        	
        	Collection<StatesKey> sKeys = makeStatesKeys(key, transition.isAssignable());
        	for (StatesKey sKey: sKeys) {
	            // Keys generated from a registry definition carry no spec. Setting the spec here
	            // makes them equal the keys of the clone that associateTransitionGroup added.
	            if ( spec != null) {
	                sKey.setSpecType(PersistenceHelper.getTypeRegistry().interfaceFor(spec.getClass()));
	                sKey.setSpecName(spec.getName());
	            }

	            if (transitions.remove(sKey) != null) {
	                transitionExist = true;
		            if (log.isDebugEnabled()) {
		                log.debug("", "Removed Live Transition Definition " + transition.getTransitionName() + LS + sKey.toString());//$NON-NLS-1$
		            }
	            }
        	}
        }
        return transitionExist;
    }//end method

    /**
     * Load life cycle managed actions from cache.
     * @return Map -- life cycle managed actions
     */
    private static Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> getLifeCycleManagedActionsFromCache() {
        CacheManager cacheManager = new CacheManagerImpl();
        Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> target = (Map<LifeCycleManagedActionsKey, LifeCycleManagedActions>) cacheManager.get(
                getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                LIFE_CYCLE_MANAGED_ACTIONS);
        // A missing entry triggers a full rebuild that replaces all four cache entries, not only
        // the one requested.
        if ( target == null) {
            log.debug("", "TransitionManagerImpl -> getLifeCycleManagedActionsFromCache returned null");//$NON-NLS-1$
            initTransitions();
            target = (Map<LifeCycleManagedActionsKey, LifeCycleManagedActions>) cacheManager.get(
                    getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                    LIFE_CYCLE_MANAGED_ACTIONS);
        }
        if (log.isDebugEnabled()) {
            for (LifeCycleManagedActionsKey transitionKey : target.keySet()) {
                log.debug("", "getLifeCycleManagedActionsFromCache->LifeCycleManagedActionsKey : " + transitionKey);//$NON-NLS-1$
                log.debug("", "getLifeCycleManagedActionsFromCache->LifeCycleManagedActions : " + target.get(transitionKey));//$NON-NLS-1$
            }
        }
        return target;
    }//end method

    /**
     * Set LifeCycleManagedActions to cache.
     * @param actions LifeCycleManagedActions
     */
    private static void setLifeCycleManagedActionsToCache(Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> actions) {
        CacheManager cacheManager = new CacheManagerImpl();
        // All four maps share the cache id "transitions" and are told apart only by their entry
        // name.
        cacheManager.add(getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
        		LIFE_CYCLE_MANAGED_ACTIONS, actions);
        
        if (log.isDebugEnabled()) {
            Collection<LifeCycleManagedActions> values = actions.values();
            for (LifeCycleManagedActions action : values) {
                if (log.isDebugEnabled()) {
                    log.debug("", "setLifeCycleManagedActionsToCache Business Actions:" + LS + action.toString());//$NON-NLS-1$
                }
            }
        }
    }//end method    
    
    
    /**
     * Load searchable transitions from cache.
     * @return Map -- searchable transitions
     */
    private static Map<TransitionKey, Transition> getTranstionsFromCache() {
        CacheManager cacheManager = new CacheManagerImpl();
        Map<TransitionKey, Transition> target = (Map<TransitionKey, Transition>) cacheManager.get(
                getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                SEARCHABLE_TRANSITIONS);
        if ( target == null) {
            if (log.isDebugEnabled()) {
                log.debug("", "TransitionManagerImpl -> getTranstionsFromCache returned null");//$NON-NLS-1$
            }
            initTransitions();
            target = (Map<TransitionKey, Transition>) cacheManager.get(
                    getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                    SEARCHABLE_TRANSITIONS);
        }
        if (log.isDebugEnabled()) {
            for ( TransitionKey transitionKey: target.keySet()) {
                log.debug("", "getTranstionsFromCache->transitionKey : " + transitionKey);//$NON-NLS-1$
                log.debug("", "getTranstionsFromCache->Transition : " + target.get(transitionKey));//$NON-NLS-1$
            }
        }
        return target;
    }//end method

    /**
     * Set transitions to cache.
     * @param transitions Transitions
     */
    private static void setTranstionsToCache(Map<TransitionKey, Transition> transitions) {
        CacheManager cacheManager = new CacheManagerImpl();
        cacheManager.add(getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                SEARCHABLE_TRANSITIONS, transitions);
        
        if (log.isDebugEnabled()) {
            Collection<Transition> values = transitions.values();
            for (Transition transition : values) {
                if (log.isDebugEnabled()) {
                    log.debug("", "Transition " + transition.getTransitionName() + LS + transition.toString());//$NON-NLS-1$
                }
            }
        }
    }//end method
    
    /**
     * Load transition groups from cache.
     * @return Map -- transition groups
     */
    private static Map<String, TransitionGroup> getTranstionGroupsFromCache() {
        CacheManager cacheManager = new CacheManagerImpl();
        Map<String, TransitionGroup> target = (Map<String, TransitionGroup>) cacheManager.get(
                getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                GROUPS);
        if ( target == null) {
            log.debug("", "TransitionManagerImpl -> getTranstionGroupsFromCache returned null");//$NON-NLS-1$
            initTransitions();
            target = (Map<String, TransitionGroup>) cacheManager.get(
                    getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                    GROUPS);
        }

        
        if (log.isDebugEnabled()) {
            for ( String transitionKey: target.keySet()) { 
                log.debug("", "getTranstionGroupsFromCache->String : " + transitionKey);//$NON-NLS-1$
                log.debug("", "getTranstionGroupsFromCache->TransitionGroup : " + target.get(transitionKey));//$NON-NLS-1$
            }
        }
        return target;
    }//end method

    /**   
     * Set transition groups to cache.
     * @param groups TransitionGroups
     */
    private static void setTranstionGroupsToCache(Map<String, TransitionGroup> groups) {
        CacheManager cacheManager = new CacheManagerImpl();
        cacheManager.add(getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                GROUPS, groups);
    }//end method
    
    /**
     * Load transitions from cache for live mode use. 
     * @return Map -- live transitions
     */
    private static Map<StatesKey, Transition> getLiveTranstionsFromCache() {
        CacheManager cacheManager = new CacheManagerImpl();
        Map<StatesKey, Transition> target = (Map<StatesKey, Transition>) cacheManager.get(
                getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                LIVE_TRANSITIONS);
        if ( target == null) {
            log.debug("", "TransitionManagerImpl -> getLiveTranstionsFromCache returned null");//$NON-NLS-1$
            initTransitions();
            target = (Map<StatesKey, Transition>) cacheManager.get(
                    getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                    LIVE_TRANSITIONS);
        }
        if (log.isDebugEnabled()) {
            for ( StatesKey transitionKey: target.keySet()) { 
                log.debug("", "getLiveTranstionsFromCache->StatesKey : " + transitionKey);//$NON-NLS-1$
                log.debug("", "getLiveTranstionsFromCache->Transition : " + target.get(transitionKey));//$NON-NLS-1$
            }
        }
        return target;
    }//end method

    /** 
     * Set transitions to live transitions cache for use in live mode.
     * @param liveTransitions Transitions
     */
    private static void setLiveTranstionsToCache(Map<StatesKey, Transition> liveTransitions) {
        CacheManager cacheManager = new CacheManagerImpl();
        cacheManager.add(getCacheName(), cacheManager.buildCacheID(new String[]{TRANSITIONS_CACHE_PATH}),
                LIVE_TRANSITIONS, liveTransitions);
        if (log.isDebugEnabled()) {
            Collection<StatesKey> keys = liveTransitions.keySet();
            for (StatesKey key : keys) {
                if (log.isDebugEnabled()) {
                    log.debug("", "Live business transition " + LS + key.toString());//$NON-NLS-1$
                }
            }
        }
    }//end method

    private static String getCacheName() {
        CacheManagerImpl cm = new CacheManagerImpl();
        return cm.getInvIsolatedCacheName();
    }
    
    /**
     * associate transition groups to spec.
     * @param spec SecficationInterface
     * @param transitionGroupNames List of transition groups.
     */
    @Override
    public void associateTransitionGroup(Specification spec, String[] transitionGroupNames) {
        if (transitionGroupNames == null) {
            log.exception("lifeCycle.missingGroup", true, new IllegalArgumentException());//$NON-NLS-1$
        }
        for (String name: transitionGroupNames) {
            associateTransitionGroup(spec, name);
        }
    }//end method

    /**
     * associate transition group to spec.
     * @param spec SecficationInterface
     * @param transitionGroupName Transition Group name
     */
    private void associateTransitionGroup(Specification spec, String transitionGroupName) {
        if ( spec == null) {
            log.exception("lifeCycle.missingSpec", true, new IllegalArgumentException());//$NON-NLS-1$
        }
        if ( transitionGroupName == null) {
            log.exception("lifeCycle.missingGroup", true, new IllegalArgumentException());//$NON-NLS-1$
        }
        if (log.isDebugEnabled()) {
            log.debug("", "Associate the specification " + spec + " with Transition Group " + transitionGroupName);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        // The spec is refreshed first, so transition names are added to its current state.
        spec = refresh(spec);

        Map<String, TransitionGroup> groups = getTranstionGroupsFromCache();
        TransitionGroup group = groups.get(transitionGroupName);
        if (group == null) {
            log.exception("lifeCycle.invalidGroup", true, new IllegalArgumentException(), transitionGroupName);//$NON-NLS-1$
        }
        Collection<Transition> groupTransitions = group.getTransitions();
        if (!Utils.isEmpty(groupTransitions)) {
            Map<TransitionKey, Transition> transitions = getTranstionsFromCache();
            Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> actions = getLifeCycleManagedActionsFromCache();
            Map<StatesKey, Transition> liveTransitions = getLiveTranstionsFromCache();
            for (Transition transition: groupTransitions) {
                // Each group transition is cloned and bound to this spec. The shared registry
                // definition stays spec-free.
                Transition clone = transition.clone();
                clone.setSpecName(spec.getName());
                Class targetInterface = PersistenceHelper.getTypeRegistry().interfaceFor(spec.getClass());
                clone.setSpecType(targetInterface);
                addTransitonToMap(clone, transitions, actions);
                addLiveTransitonToMap(clone, liveTransitions);
                // The transition name is recorded on the spec. initTransitions reads these names
                // when the cache is rebuilt.
                spec.getTransitions().add(clone.getTransitionName());
            }
            // The changed maps are written back so that the cache holds the new associations.
            setTranstionsToCache(transitions);
            setLifeCycleManagedActionsToCache(actions);
            setLiveTranstionsToCache(liveTransitions);
        }        
    }//end method

    /**
     * disassocate transition groups from spec.
     * @param spec SecficationInterface
     * @param transitionGroupNames List of transition groups.
     */
    @Override
    public void disassociateTransitionGroup(Specification spec, String[] transitionGroupNames) {
        if (transitionGroupNames == null) {
            log.exception("lifeCycle.missingGroup", true, new IllegalArgumentException());//$NON-NLS-1$
        }
        for (String name: transitionGroupNames) {
            disassociateTransitionGroup(spec, name);
        }
    }//end method
    /**
     * disassociate a transition group from spec.
     * @param spec
     * @param transitionGroupName Transition group name.
     */
    private void disassociateTransitionGroup(Specification spec, String transitionGroupName) {
        if ( spec == null) {
            log.exception("lifeCycle.missingSpec", true, new IllegalArgumentException());//$NON-NLS-1$
        }
        if ( transitionGroupName == null) {
            log.exception("lifeCycle.missingGroup", true, new IllegalArgumentException());//$NON-NLS-1$
        }
        if (log.isDebugEnabled()) {
            log.debug("", "Disassociate the specification " + spec + " with Transition Group " + transitionGroupName);//$NON-NLS-1$ //$NON-NLS-2$
        }
                
        spec = refresh(spec);
        // A spec with no transitions has nothing to disassociate. The group name is then not
        // checked at all.
        if (Utils.isEmpty(spec.getTransitions())) {
            return;
        }
            
        Map<String, TransitionGroup> groups = getTranstionGroupsFromCache();
        TransitionGroup group = groups.get(transitionGroupName);
        if (group == null) {
            log.exception("lifeCycle.invalidGroup", true, new IllegalArgumentException(), transitionGroupName);//$NON-NLS-1$
        }
        
        Collection<Transition> groupTransitions = group.getTransitions();
        if (!Utils.isEmpty(groupTransitions)) {
            Map<TransitionKey, Transition> transitions = getTranstionsFromCache();
            Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> actions = getLifeCycleManagedActionsFromCache();
            Map<StatesKey, Transition> liveTransitions = getLiveTranstionsFromCache();
            boolean removed = false;
            boolean liveRemoved = false;
            for (Transition transition: groupTransitions) {
                // Every occurrence of the transition's name is removed from the spec.
                Collection<String> associatedNames = spec.getTransitions();
                for(Iterator itr = associatedNames.iterator(); itr.hasNext();) {
                    if (((String)itr.next()).equals(transition.getTransitionName())) {
                        itr.remove();
                    }
                }
                
                TransitionKey key = transition.generateKey();
                // The key is bound to this spec, so only the spec-specific definition is targeted
                // and the shared one stays.
                key.setSpecType(PersistenceHelper.getTypeRegistry().interfaceFor(spec.getClass()));
                key.setSpecName(spec.getName());
                if (removeTransitonFromMap(key, transitions, actions)) {
                    removed = true;
                }
                if (removeLiveTransitonFromMap(spec, transition, liveTransitions)) {
                	liveRemoved = true;
                }
            }
            // Cache entries are written back only when something was actually removed.
            if (removed) {
                setTranstionsToCache(transitions);
                setLifeCycleManagedActionsToCache(actions);
            }
            if ( liveRemoved) {
            	setLiveTranstionsToCache(liveTransitions);
            }
        }        
    }//end method

    /**
     * Make the transition and return true is the transition is found and succeeded.
     * @param entity LifeCycleManaged
     * @param businessAction Object
     * @return boolean, true is the transition is matched and succeeded.
     * @throws LifeCycleConstraintViolationException 
     */
    @Override
    public boolean transition(LifeCycleManaged entity, Object businessAction)
    throws LifeCycleConstraintViolationException {
        // The call goes through the global extension rules, which wrap transitionBody: connect the
        // entity, fire the callbacks, then transition.
        JoinPoint point = Factory.makeJP(transitionJoinPoint, this, this, entity, businessAction);
        return Conversions.booleanValue(transitionAdvice(this, entity, businessAction,
				point, GlobalRuleExtensionImpl.aspectOf(),
				null, point, transitionJoinPoint));
    }//end method

    /**
     * transition the entities given business action.
     * @param businessAction Object
     * @param entities LifeCycleManaged objects.
     * @return boolean true if the transition for all entities were succefully performed.
     * @throws LifeCycleConstraintViolationException 
     */
    @Override
    public boolean transition(Object businessAction, LifeCycleManaged ...entities) 
    throws LifeCycleConstraintViolationException {
        if (Utils.isEmpty(entities)) {
            log.exception("lifeCycle.invalidEntity", new IllegalArgumentException());//$NON-NLS-1$
        }
        // Processing stops at the first entity that does not transition. Entities after it are
        // left untouched.
        try {
        for (LifeCycleManaged entity: entities) {
            if (!transition(entity, businessAction, null)) {
                return false;                
            }
        }
        } catch (LifeCycleConstraintViolationException le) {
        	// Constraint violations are passed on unchanged. Any other Throwable is logged and
        	// reported as a failed transition.
        	throw le;
        } catch (Throwable t) {
            log.error("", t);
            return false;
        }
        return true;
    }//end method

    /**
     * Make the transition and return true is the transition is found and succeeded.
     * @param entity LifeCycleManaged
     * @param businessAction Object
     * @param objectActivity Object
     * @return boolean, true is the transition is matched and succeeded.
     * @throws LifeCycleConstraintViolationException 
     */
    @Override
    public boolean transition( LifeCycleManaged entity, Object businessAction, Activity objectActivity)
    throws LifeCycleConstraintViolationException {
        // A fresh processed set for each call, so the same entity can be transitioned again by a
        // later call.
        processedEntities = new HashMap<String, String>();
        return transitionEntity(entity, businessAction, objectActivity);
    }//end method

    /**
     * transition the entities given business action and object activity.
     * @param businessAction Object
     * @param objectActivity Activity
     * @param entities LifeCycleManaged objects.
     * @throws LifeCycleConstraintViolationException 
     */
    @Override
    public boolean transition(Object businessAction, Activity objectActivity, LifeCycleManaged ...entities) 
    throws LifeCycleConstraintViolationException {
        if (Utils.isEmpty(entities)) {
            log.exception("lifeCycle.invalidEntity", new IllegalArgumentException());//$NON-NLS-1$
        }
        for (LifeCycleManaged entity: entities) {
            if (!transition(entity, businessAction, objectActivity)) {
                return false;
            }
        }
        return true;
    }//end method

    /**
     * Checks to see if the transition is valid for the entity
     * @param entity LifeCycleManaged
     * @param businessAction Object
     * @return boolean, true when transition is valid, false otherwise.
     */
    @Override
    public boolean isValidTransition(LifeCycleManaged entity, Object businessAction) {
        return isValidTransition( entity, businessAction, null);
    }//end method

    /**
     * Checks to see if the transition is valid for the entity
     * @param entity LifeCycleManaged
     * @param businessAction Object
     * @param objectActivity Object
     * @return boolean, true when transition is valid, false otherwise.
     */
    @Override
    public boolean isValidTransition(LifeCycleManaged entity, Object businessAction, Activity objectActivity) {
        // This uses the same path as transition() with update false, so nothing is written.
        // Version entities are the exception, because their lookup path always updates.
        processedEntities = new HashMap<String, String>();
        return transitionEntity(entity, businessAction, objectActivity, false);
    }

    /**
     * Make transition for the entity given businessAction and objectAction
     * @param entity LifeCycleManaged
     * @param businessAction Object
     * @param objectActivity Object
     * @return boolean, true when matched.
     * @throws LifeCycleConstraintViolationException 
     */
    protected boolean transitionEntity(LifeCycleManaged entity, Object businessAction, Activity objectActivity)
    throws LifeCycleConstraintViolationException {
        return transitionEntity(entity, businessAction, objectActivity, true);
    }
    
    /**
     * Make transition for the entity given businessAction and objectAction
     * @param entity LifeCycleManaged
     * @param businessAction Object
     * @param objectActivity Object
     * @param update if false, do not update the state. This is used to just check for valid transition
     * @return boolean, true when matched.
     * @throws LifeCycleConstraintViolationException 
     */
    protected boolean transitionEntity(LifeCycleManaged entity, Object businessAction, Activity objectActivity, boolean update)
    throws LifeCycleConstraintViolationException {
        Transition transition = null;
        boolean result = false;
        if (entity == null) {
            log.exception("lifeCycle.invalidEntity", new IllegalArgumentException());//$NON-NLS-1$
        }
        // Either the business action or the object activity may be null, but not both.
        if (businessAction == null && objectActivity == null) {
            log.exception("lifeCycle.businessAndObjectAction", new IllegalArgumentException());//$NON-NLS-1$
        }

        // An entity that was already handled earlier in the same call counts as a success and is
        // not transitioned again. This stops cycles between dependants, such as a parent that
        // lists its child and a child that lists its parent.
        if (isProcessed(entity)) {
        	return true;
        }
        // The entity is marked before any lookup, so a dependant chain that leads back to this
        // entity stops there. transitionDependant clears the mark before each retry.
        markProcessed(entity);

        // The BI manager's context is switched to this BusinessInteraction before the lookup.
        // transition() later reads the BI from UserEnvironmentFactory.
        if ( entity instanceof BusinessInteraction) {
		    BusinessInteractionManager biMgr = 
		    		PersistenceHelper.makeBusinessInteractionManager();	
		    biMgr.switchContext((BusinessInteraction)entity, null);
        }
        
        // Versions take a separate path that ignores entity type and spec.
        if (entity instanceof Version) {
            transition = findAndTransition((Version) entity, businessAction, objectActivity);
        } else {
        	transition = findAndTransition(entity, businessAction, objectActivity, update);
        }

        if (transition == null) {
            if (log.isDebugEnabled()) {
                log.debug("", "No transition definitions matched the entity, the entity was not transitioned.");//$NON-NLS-1$
            }
        } else {
            result = true;
        }

        return result;
    }//end method

    /**
     * Check if the entity is already processed.
     * @param entity ProcessedEnity
     * @return boolean True is already processed.
     */
    private boolean isProcessed(LifeCycleManaged entity) {
    	String id = getObjectId(entity);
    	if (processedEntities.get(id) != null) {
    		return true;
    	}
    	return false;
    }//end method

    /**
     * Mark the entity is already processed.
     * @param entity ProcessedEnity
     */
    private void markProcessed(LifeCycleManaged entity) {
    	if (entity == null) {
    		return;
    	}
    	String id = getObjectId(entity);
		processedEntities.put(id, id);
    }//end method

    /**
     * unMark the entity from processed list.
     * @param entity ProcessedEnity
     */
    private void unmarkProcessed(LifeCycleManaged entity) {
    	if (entity == null) {
    		return;
    	}
    	String id = getObjectId(entity);
		processedEntities.remove(id);
    }//end method
    
    /**
     * Find the transition definition and return the target state if found.
     * Control only one entity object at a time.
     * @param entity LifeCycleManaged
     * @param businessAction Object
     * @param objectActivity Object
     * @param update if false, do not update the state. This is used to just check for valid transition
     * @return Transition valid transition is found.
     */
    private Transition findAndTransition(LifeCycleManaged entity, Object businessAction, Activity objectActivity, boolean update)
    throws LifeCycleConstraintViolationException {
        if (log.isDebugEnabled()) {
            log.debug("", "Find Transition Definition for " + getIdentifier(entity));//$NON-NLS-1$
        }
        // The key uses the registered interface, not the implementation class, so it equals keys
        // built from definitions.
        Class entityType = PersistenceHelper.getTypeRegistry().interfaceFor(entity.getClass());
        // The spec is read through getSpecification. Entities without one skip the spec-level
        // lookup.
        Specification spec = (Specification) getAttribute(entity, "specification");//$NON-NLS-1$
        Transition target = null;

        TransitionKey key = new TransitionKey();
        key.setBusinessAction(businessAction);
        key.setObjectActivity(objectActivity);
        key.setEntityType(entityType);

        if (spec != null) {
            Class targetInterface = PersistenceHelper.getTypeRegistry().interfaceFor(spec.getClass());
            key.setSpecType(targetInterface);
            key.setSpecName(spec.getName());
        }
        if ( log.isDebugEnabled()) {
            log.debug("", "Finding transition definition with key: " +LS+ key);//$NON-NLS-1$
        }
        // Lookups go from most to least specific: entity type plus spec name and spec type, then
        // entity type alone, then a key with neither. A level is tried only when the previous one
        // found no definition or its from-states did not match.
        target = findTransition(key);

        if (transition(entity, target, update)) {

            // After an Assignment or ConfigurationReference transitions, its version object is
            // connected and the same definition is applied to it with the same update flag.
            // Whether the version matched does not change the returned result.
            if (entity instanceof Assignment || entity instanceof ConfigurationReference) {
            	Version v = ((BusinessInteractionEnabled)entity).getVersionObject();
            	if (v != null) {
            		v = (Version) ((Persistent)v).connect();
            		transition((LifeCycleManaged)v, target, update);
            	}
            }
            
            return target;
        }

        // The same key object is changed in place for each fallback. Any new lookup level has to
        // reset the fields that the previous level set.
        if (spec != null) {
            key.setSpecType(null);
            key.setSpecName(null);
        if ( log.isDebugEnabled()) {
            log.debug("", "Finding transition definition with key: " +LS+ key);//$NON-NLS-1$
        }
            target = findTransition(key);
            if (transition(entity, target, update)) {
                
                if (entity instanceof Assignment || entity instanceof ConfigurationReference) {
                	Version v = ((BusinessInteractionEnabled)entity).getVersionObject();
                	if (v != null) {
                		v = (Version) ((Persistent)v).connect();
                		transition((LifeCycleManaged)v, target, update);
                	}
                }
                
                return target;
            }
        }

        // This is the last fallback. It has no entity type and keeps the spec fields cleared by
        // the step above, so it finds definitions registered for any type.
        key.setEntityType(null);
        if ( log.isDebugEnabled()) {
            log.debug("", "Finding transition definition with key: " +LS+ key);//$NON-NLS-1$
        }
        target = findTransition(key);
        if (transition(entity, target, update)) {
            
            if (entity instanceof Assignment || entity instanceof ConfigurationReference) {
            	Version v = ((BusinessInteractionEnabled)entity).getVersionObject();
            	if (v != null) {
            		v = (Version) ((Persistent)v).connect();
            		transition((LifeCycleManaged)v, target, update);
            	}
            }
            
            return target;
        }
        return null;
    }//end method

    /**
     * Find the transition definition and return the target state if found.
     * Control only one version entity object at a time.
     * @param entity LifeCycleManaged
     * @param businessAction Object
     * @param objectActivity Object
     * @return Transition valid transition is found.
     */
    private Transition findAndTransition(Version entity, Object businessAction, Activity objectActivity)
    throws LifeCycleConstraintViolationException {
        if ( log.isDebugEnabled()) {
            log.debug("", "Find Transition Definition for Version object " + getIdentifier(entity));//$NON-NLS-1$
        }
        Transition target = null;

        // Version entities are looked up only by business action and object activity, with no
        // entity type or spec. This path takes no update flag and always writes the new states.
        TransitionKey key = new TransitionKey();
        key.setBusinessAction(businessAction);
        key.setObjectActivity(objectActivity);

        if ( log.isDebugEnabled()) {
            log.debug("", "Finding transition definition with key: " +LS+ key);//$NON-NLS-1$
        }
        target = findTransition(key);

        if (transition((LifeCycleManaged)entity, target, true)) {
            
            if (entity instanceof Assignment || entity instanceof ConfigurationReference) {
            	Version v = ((BusinessInteractionEnabled)entity).getVersionObject();
            	if (v != null) {
            		v = (Version) ((Persistent)v).connect();
            		transition((LifeCycleManaged)v, target, true);
            	}
            }
            
            return target;
        }

        return null;
    }//end method

    /**
     * Find if there is a transition for the given transition key
     * @param key TransitionKey
     */
    protected Transition findTransition(TransitionKey key) {
        Map<TransitionKey, Transition> transitions = getTranstionsFromCache();
        
        Transition target = transitions.get(key);
        if (log.isDebugEnabled()) {
            log.debug("", this.getClass().getName() + " findTransition Transition key : " + key);//$NON-NLS-1$
            if ( target == null) {
                log.debug("", "No transitions were found.");//$NON-NLS-1$
            } else {
                    log.debug("", "Found transition: " + LS + target.toString());//$NON-NLS-1$
            }
        }
        return target;
    }//end method
    
    /**
     * Checks if the BusinessInteraction context is valid for performing the transition.
     * 
     * @param bi BusinessInteraction to be checked for correctness.
     * @param entity LifeCycleManaged entity for which transitioning needs to be performed.
     * @throws InvalidBusinessInteractionException
     * 
     */
    private void validateTransition(BusinessInteraction bi, LifeCycleManaged entity) throws InvalidBusinessInteractionException {
    	
        // No BI, an ACTIVE BI, or a deleted BI needs no check.
        if (bi == null  
            || ObjectState.ACTIVE.equals(bi.getObjectState()) ) {
            return; 
        }
        if ( bi.isDeleted() ) {
            return;
        }
  		TimePeriod tp = bi.getValidFor();
        Date endDate = null;
        if ( tp != null) {
            endDate = tp.getEndDate();
        }
        
        // A BI without an end date never expires.
        if ( endDate == null) {
            return;
        }
        
        // An expired BI is rejected only when endDate is not populated and the BI does not control
        // the entity's life cycle.
        if (endDate.before(new Date())) {
            if ( !bi.isPopulated("endDate")//$NON-NLS-1$
            && !BusinessInteractionUtils.isBIControllingLifeCycleOfEntity(entity)){
                log.exception("businessInteraction.inactiveBI", new InvalidBusinessInteractionException(), bi.getId());//$NON-NLS-1$
            }
        }
    }//end method

    /**
     * Check if the states match and set the entity states using the transition definition.
     * @param entity LifeCycleManaged
     * @param transition Transition
     * @param update if false, do not update the state. This is used to just check for valid transition
     * @return boolean True when states matched, false otherwise.
     */
    private boolean transition(LifeCycleManaged entity, Transition transition, boolean update)
    throws LifeCycleConstraintViolationException {

        if ( entity == null || transition == null) {
            return false;
        }
        HashSet<BusinessStateTransition> bStates = transition.getBusinessStateTransitions();
        ObjectStateTransition oState = transition.getObjectStateTransition();
        Object businessAction = transition.getBusinessAction();
        Activity objectActivity = transition.getObjectActivity();
        boolean bStateMatched = false;
        boolean oStateMatched = false;
        boolean isCharacteristic = false;
        boolean setStateForBI = false;
        String charSpecName = null;
        String stateName = null;
        Object targetBusinessState = null;
        ObjectState targetObjectState = null;
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();        
        if ( bi != null && bi.isDetached()) {
            bi = connect(bi);
        }
        // The BI from the user environment is dropped when it is deleted, or when it is not valid
        // for versioning this entity. A BI entity is exempt from the versioning check only, not
        // from the deleted check. With no BI, the live-mode from and to states are used below.
        if ((bi != null && bi.isDeleted())
        	|| !BusinessInteractionUtils.isBIValidForVersioning(bi, entity)
        	&& !(entity instanceof BusinessInteraction)) {// whether or not state is set is contingent on BI existing
            bi = null;
        }

        // BI-mode states apply only to BusinessInteractionEnabled entities and to
        // BusinessInteractions. Other entities use live states even while a BI is in context.
        if (BusinessInteractionEnabled.class.isAssignableFrom(entity.getClass())
        || BusinessInteraction.class.isAssignableFrom(entity.getClass())) {
        	validateTransition(bi, entity);
            if ( bi != null) {
                setStateForBI = true;
            }
        }

        ArrayList<BusinessStateAttribute> attributes = new ArrayList<BusinessStateAttribute> ();
        
        // A definition with no business states never sets bStateMatched. The result then depends
        // only on the object-state match.
        if ( Utils.isEmpty(bStates)) {
        	
        	
        	
            if (log.isDebugEnabled()) {
                log.debug("", "There is no businessStates defined in the transition: " + transition.getTransitionName() + ", no need to match the businessState");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }else {
	        for (BusinessStateTransition bState : bStates) {
	            ArrayList<CharValue> characteristic = new ArrayList<CharValue>();
	            Object currentState = getCurrentBusinessState(entity, bState, characteristic);
	
	            HashSet fromStates = null;
	            BIStateTransition biState = null;
	            StateTransition liveState = null;
	       
	            // In BI mode the BIStateTransition is chosen by the entity's current business
	            // state; when none applies from that state, this state does not match. In live
	            // mode the single live StateTransition is used; without one, fromStates stays
	            // null, and matchState treats that as a match for any current state.
	            if (setStateForBI) {
	            	String biSpecName = null;
	            	if (bi.getSpecification() != null) {
	            		biSpecName = bi.getSpecification().getName();
	            	}
	                biState = bState.getBIState(currentState);
	                if ( biState == null) {
	                    continue;
	                }
	                fromStates = biState.getFromValues();
	                if (log.isDebugEnabled()) {
	                    log.debug("", "Transition under BusinessInteraction: " + bi.getName());//$NON-NLS-1$
	                }
	            } else {
	            	liveState = bState.getLiveState();
	            	if ( liveState != null) {
	            		fromStates =  liveState.getFromValues();
	            	}
	                if (log.isDebugEnabled()) {
	                    log.debug("", "Transition in Live mode");//$NON-NLS-1$
	                }
	            }
	
	
	            // Every business state in the definition is checked independently. All matches are
	            // collected and written together after the loop, so one match is enough for
	            // bStateMatched.
	            if (matchState(currentState, fromStates)) {
	                if (log.isDebugEnabled()) {
	                    log.debug("", "The entity's current businessState: " + currentState + " matches one of the businessStates of the transition definition");//$NON-NLS-1$ //$NON-NLS-2$
	                }
	                isCharacteristic = bState.isByCharacteristic();
	                charSpecName =bState.getCharSpecName();
	                stateName = bState.getStateName();
	                // When no characteristic spec name is defined, the state name doubles as the
	                // characteristic name.
	                if ( charSpecName == null) {
	                    charSpecName = stateName;
	                }
	                bStateMatched = true;
	                if (setStateForBI) {
	                	if ( biState != null) {
	                		targetBusinessState =biState.getToValue();
	                	}
	                } else {
	                	if ( liveState != null) {
	               	         targetBusinessState = liveState.getToValue();
	               	 	}
	                }
	                // A matched state with no target value adds no attribute. It still counts as
	                // matched, so the transition reports success without changing that state.
	                if ( targetBusinessState != null) {
	                	CharValue charValue = null;
	                	if ( !Utils.isEmpty(characteristic)) {
	                		charValue = characteristic.get(0);
	                	}
	                    BusinessStateAttribute attribute = new BusinessStateAttribute(
	                            stateName, isCharacteristic, charSpecName,
	                            charValue, currentState, targetBusinessState,
	                            businessAction, objectActivity);
	                    attributes.add(attribute);
	                }
	            }
	        }//end for
        }	
        // Business states are validated and written only after all of them have been examined, and
        // only when update is true. isValidTransition uses update false and so never writes.
        if ( !bStateMatched) {
            if (log.isDebugEnabled()) {
                log.debug("", "The entity's current businessState does not match anyone of the businessStates of this transition definition");//$NON-NLS-1$
            }
            // Under a BI the business states decide: a definition none of whose business states
            // applies from the entity's states is not applied, whatever its object state.
            if (setStateForBI && !Utils.isEmpty(bStates)) {
                return false;
            }
        } else {
            if ( update) {
                setBusinessStates(entity, attributes, transition);
            }
        }

        // Object state is handled after business states have already been written. A validation
        // failure here therefore throws after the business states have changed.
        if ( oState == null) {
            if ( log.isDebugEnabled()) {
                log.debug("", "There is no objectState defined in the transition: " + transition.getTransitionName() + ", no need to match the objectState");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } else {

        	Object currentState = getCurrentObjectState(entity, oState);
            HashSet fromStates = null;
            BIStateTransition biState = null;
            StateTransition liveState = null;
        	
            if (setStateForBI) {
            	String biSpecName = null;
            	if (bi.getSpecification() != null) {
            		biSpecName = bi.getSpecification().getName();
            	}
            	// In BI mode, the object-state rule is chosen by the BI's spec name, which may be
            	// null when the BI has no specification.
            	biState = oState.getBusinessInteractionState(biSpecName);
                if ( biState != null) {
                    fromStates = biState.getFromValues();
                }
            } else {
            	liveState = oState.getLiveState();
            	if ( liveState != null) {
            		fromStates =  liveState.getFromValues();
            	}
            }
            
            // Under a BI without a rule for the BI's spec, the object state does not match.
            if ((!setStateForBI || biState != null) && matchState(currentState, fromStates)) {
                if (log.isDebugEnabled()) {
                    log.debug("", "The entity's current objectState: " + currentState + " matches one of the objectStates of the transition definition");//$NON-NLS-1$ //$NON-NLS-2$
                }
                oStateMatched = true;
                if (setStateForBI) {
                	if ( biState != null) {
                		targetObjectState =  (ObjectState) biState.getToValue();
                	}
                    // Under a BI, the business actions ACTIVATE, DEACTIVATE and DISCONNECT also
                    // set the matching Activity on the entity. This happens only on update, before
                    // the object state is validated and set. It does not happen in live mode.
                    if ( update) {
                        Object action = transition.getBusinessAction();
                        if ( action != null && (action.equals(ResourceAction.ACTIVATE)
                            		|| action.equals(ResourceAction.DEACTIVATE)
                            		|| action.equals(ResourceAction.DISCONNECT))) {
                                if ( action.equals(ResourceAction.ACTIVATE)) {
                                    entity.setActivity(Activity.ACTIVATE);
                                } else if ( action.equals(ResourceAction.DEACTIVATE)) {
                                	entity.setActivity(Activity.DEACTIVATE);
                                } else if ( action.equals(ResourceAction.DISCONNECT)) {
                                	entity.setActivity(Activity.DISCONNECT);
                                }

                            }

                    }
                } else {
                	if ( liveState != null) {
                	    targetObjectState = (ObjectState) liveState.getToValue();
                	}
                }
                // A matched object state with no target value counts as a match but leaves the
                // object state unchanged.
                if ( targetObjectState != null) {
                    if ( update) {
                        setObjectState(entity, targetObjectState, businessAction, objectActivity);
                        if (log.isDebugEnabled()) {
                            log.debug("", "The target objectState " + targetObjectState + " is set to the entity's objectState");//$NON-NLS-1$ //$NON-NLS-2$
                        }

                    }
                }
                
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("", "The entity's current objectState does not match anyone of the objectStates of this transition definition"); //$NON-NLS-1$
                }
            }
        }
        // The definition counts as applied when either the business states or the object state
        // matched. Example: a definition with no business states and an empty object from-set
        // matches every entity it is looked up for.
        if (!bStateMatched && !oStateMatched) {
        	return false;
        }
        // Each applied transition resets validFor's start date to the current time.
        if ( update) {
        	//update the validFrom date of the entity when the transition is made.
        	Date currentDate = new Date();
        	entity.getValidFor().setStartDate(currentDate);
		    // Under a completed BI, the entity's current version in that BI gets the same start
		    // date, so the master and the version agree.
		    if ( bi != null && BusinessInteractionState.COMPLETED.equals(bi.getAdminState())) {
		        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		        Version version = biMgr.getCurrentVersion(entity, bi);
		        if ( version != null) {
		            ((LifeCycleManaged) version).getValidFor().setStartDate(currentDate);
		        }
		    }
        }

        
        // Dependants run only on update and after the parent's own states are set, so they see the
        // parent in its new state.
        if ( update) {
            HashSet<Dependant> dependants = transition.getDependants();
            for (Dependant dep: dependants) {
                transitionDependant(transition, dep, entity);
            }
        }
        return true;
    }//end method

    /**
     * Set new Business state for the entity
     * @param entity LifeCycleManaged 
     * @param attributes BusinessStateAttribute Business State Attribute
     * @param transition Transition
     * @throws LifeCycleConstraintViolationException 
     */
    private void setBusinessStates(LifeCycleManaged entity, ArrayList<BusinessStateAttribute> attributes,
            Transition transition)
            throws LifeCycleConstraintViolationException {

        if ( entity == null || Utils.isEmpty(attributes)) {
            return;
        }
        // All business-state attributes are validated before any is written. A failure therefore
        // leaves every business state unchanged.
        invokeValidateBusinessStateTransitions(entity, attributes);
        // Validators may report problems through the feedback provider instead of throwing. Any
        // recorded error, including one recorded earlier in the request, stops the write.
        if (FeedbackProviderImpl.hasErrors()) {
            throw new LifeCycleConstraintViolationException(
                    MessageResource.getMessage("lifeCycle.valiationError"));
        }
        for (BusinessStateAttribute attribute: attributes) {
            setBusinessState(entity, attribute.getNewState(), attribute.isByCharacteristic(),
                    attribute.getCharSpecName(), transition, attribute.getCharacteristic(),
                    attribute.getStateName());
            if (log.isDebugEnabled()) {
                log.debug("", "The target businessState " + attribute.getNewState() + " is set to the entity's attribute " + attribute.getStateName() + " is characteristics: " + attribute.isByCharacteristic());//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            }

        }
    }//end method

    /**
     * Invoke validate method for LifeCycleManaged business state attributes specific manager.
     * @param entity LifeCycleManaged
     * @param attributes BusinessStateAttribute Business State Attribute
     * @throws LifeCycleConstraintViolationException 
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void invokeValidateBusinessStateTransitions(LifeCycleManaged entity,
            Collection<BusinessStateAttribute> attributes)
            throws LifeCycleConstraintViolationException {
        if ( entity == null || Utils.isEmpty(attributes)) {
            return;
        }
        // An entity-specific manager can replace the default check by declaring a public
        // validateBusinessStateTransitions(LifeCycleManaged, Collection). A fresh instance is
        // created for every call, so it needs a no-argument constructor.
        Class manager = PersistenceHelper.getManagerType(entity.getClass());
        Method method = null;
        if (manager != null) {
            method = ReflectionUtil.getMethod(manager, "validateBusinessStateTransitions",//$NON-NLS-1$
                    new Class[] {LifeCycleManaged.class, Collection.class});
        }
        if (method == null) {
            validateBusinessStateTransitions(entity, attributes);
        } else {
            try {
                method.invoke(manager.newInstance(), entity, attributes);
            } catch (InvocationTargetException ite) {
                // Unwrapping InvocationTargetException makes the manager's own exception the
                // cause, instead of the reflection wrapper.
                throw new LifeCycleConstraintViolationException(ite.getCause());
            } catch (Exception e) {
                throw new LifeCycleConstraintViolationException(e);
            }
        }
    }//end method

    /**
     * Validates thet transition of an state attribute. The method can be overwritten by
     * the entity specific manager.
     * @param entity LifeCycleManaged
     * @param attributes BusinessStateAttribute
     * @throws LifeCycleConstraintViolationException 
     */
    @Override
    public void validateBusinessStateTransitions(LifeCycleManaged entity, Collection<BusinessStateAttribute> attributes)
    throws LifeCycleConstraintViolationException {

        JoinPoint point = Factory.makeJP(validateBusinessStateJoinPoint, this, this, entity, attributes);
    	validateBusinessStateTransitionsAdvice(this, entity, attributes,
				point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null,
				point, validateBusinessStateJoinPoint);
    }//end method


    /**
     * Find the current Live State object for the entity.
     * 
     *  
     * @param entity versioned LifeCycleManaged
     * @param attribute Business State Attribute
     * @return attribute
     */
    private Object getCurrentLiveState(Versioned entity, BusinessStateAttribute attribute) {
        Object currentState = null;

        Versioned master = null;
        if ( entity == null || attribute == null) {
            return currentState;
        }
        // The master's value is read with version handling switched off, so the check compares
        // against the live state and not the version being edited.
        try {
        	if ( attribute.isByCharacteristic()) {
                CharValue characteristic = attribute.getCharacteristic();
                if (characteristic != null) {
                	master = (Versioned) characteristic;
                	//make sure it handles the master version
                	master.setIgnoreVersion(true);
                    currentState = characteristic.getValue();
                }
            } else {
            	master = entity;
            	//make sure it handles the master version
            	master.setIgnoreVersion(true);
                currentState = getAttribute(entity, attribute.getStateName());
            }
        } finally {


            // ignoreVersion is always left false afterwards, whatever it was before the call.
            if ( master != null) {
                master.setIgnoreVersion(false);
            }
        }

        return currentState;
    }//end method

    /**
     * Transition the dependant object using a dependant transition definition.
     * @param transition Transition
     * @param dep TransitionDependant
     * @param parent LifeCycleManaged
     * @throws LifeCycleConstraintViolationException 
     */
    private void transitionDependant(Transition transition, Dependant dep, LifeCycleManaged parent)
    throws LifeCycleConstraintViolationException {
        if (dep == null) {
            return;
        }
        if ( log.isDebugEnabled()) {
            log.debug("", "Transition with dependant definition: " +LS + dep);//$NON-NLS-1$
        }
        // Dependant definitions are grouped by entity type. Definitions with no type go under
        // NULL_CLASS so they can be tried as a second choice. Grouping uses HashSets, so when
        // several definitions fit, the order they are tried in is not fixed.
        HashMap<Class, HashSet<Transition>> map =  new HashMap<Class, HashSet<Transition>>();
        List<String> tNames = dep.getTransitionNames();
        for (String tName: tNames) {
            Transition t = transitionRegistry.getTransition(tName);
            if ( t == null) {
                continue;
            }
            Class klass = t.getEntityType();
            if ( klass == null) {
                klass = NULL_CLASS;
            }
            HashSet<Transition> set = map.get(klass);
            if ( set == null) {
                set = new HashSet<Transition>();
                map.put(klass, set);
            }
            set.add(t);
        }//end for

        // Each dependant entity gets at most one successful transition. First come the definitions
        // for its own interface type, then the untyped ones, then the parent's business action.
        Collection<LifeCycleManaged> entities = getDependants(dep, parent);
        for (LifeCycleManaged entity: entities) {
            Versioned master = null;
            Version version = null;
            // The version object is used only when the parent is a completed BusinessInteraction
            // and the dependant is Versioned. In that case the version's activity replaces the
            // dependant's own.
            if ( parent instanceof BusinessInteraction
            && BusinessInteractionState.COMPLETED.equals(((BusinessInteraction)parent).getAdminState())
            && Versioned.class.isAssignableFrom(entity.getClass())) {
                master = (Versioned) entity;
                version = master.getVersionObject();
            }
            if ( log.isDebugEnabled()) {
                log.debug("", "Transition dependant : " + LS + getIdentifier(entity));//$NON-NLS-1$
            }
            boolean transitioned = false;

            HashSet<Transition>ts = map.get(PersistenceHelper.typeRegistry.interfaceFor(entity.getClass()));
            if (!Utils.isEmpty(ts)) {
                for (Transition t: ts) {
                    if ( log.isDebugEnabled()) { 
                        log.debug("", "Transition with definition named " + t.getTransitionName() + " businessAction " + t.getBusinessAction() + " objectActivity " + t.getObjectActivity());//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                    // The mark is cleared before every attempt, because a failed attempt has
                    // already marked the entity and would otherwise make the next attempt return
                    // true without trying. This also lets a dependant already handled earlier in
                    // the same call be transitioned again.
                    unmarkProcessed(entity);
                    transitioned = transitionEntity(entity, t.getBusinessAction(), t.getObjectActivity());
                    if (transitioned) {
                        break;
                    }
                }
            }
            if ( !transitioned) {
                ts = map.get(NULL_CLASS);
                if (!Utils.isEmpty(ts)) {
                    for (Transition t: ts) {
                        if ( log.isDebugEnabled()) {
                            log.debug("", "Transition with definition named " + t.getTransitionName() + " businessAction " + t.getBusinessAction() + " objectActivity " + t.getObjectActivity());//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                        unmarkProcessed(entity);
                        transitioned = transitionEntity(entity, t.getBusinessAction(), t.getObjectActivity());
                        if (transitioned) {
                            break;
                        }
                    }
                }
            }

            // When no dependant definition applies, the parent's business action is used. The
            // object activity comes from the dependant, or from its version, unless
            // useDependentObjectActivity is false; in that case the parent definition's activity
            // is used.
            if ( !transitioned) {
            	Activity oActivity = entity.getActivity();
            	if (version != null) {
            		oActivity = ((LifeCycleManaged)version).getActivity();
            	} 
            	if ( !dep.isUseDependentObjectActivity()) {
            		oActivity = transition.getObjectActivity();
            	}
                if ( log.isDebugEnabled()) { 
                    log.debug("", "Transition with PARENT definition named " + transition.getTransitionName() + " businessAction " + transition.getBusinessAction() + " objectActivity " + oActivity + " the useDependentObjectActivity flag is " + dep.isUseDependentObjectActivity());//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }
                unmarkProcessed(entity);
                // A dependant that still does not transition here is skipped without an error.
                transitioned = transitionEntity(entity, transition.getBusinessAction(), oActivity);
            }
        }//end for
    }//end method

    /**
     * Get deendant collection given a dependant.
     * @param dep TransitionDependant
     * @param entity LifeCycleManaged
     * @return Collection<LifeCycleManaged> Depedandant collection
     */
    private Collection<LifeCycleManaged> getDependants(Dependant dep, LifeCycleManaged entity) {
        Collection<LifeCycleManaged> result = new ArrayList<LifeCycleManaged>();
        if (dep == null
        || entity == null) {
            return result;
        }

        String attrName = dep.getAttributeName();
        boolean isCollection = dep.isCollection();
        String weakReference = dep.getWeakReference();
        // The dependant is reached by calling the getter for the configured attribute name. An
        // unreadable or null attribute yields no dependants.
        Object target = getAttribute(entity, attrName);
        if (target == null) {
            return result;
        }
        if (isCollection) {
            Iterator itr = ((Collection) target).iterator();
            while (itr.hasNext()) {
                target = itr.next();
                // weakReference follows one more getter on each element. Elements that are not
                // LifeCycleManaged, including nulls, are dropped.
                if (weakReference != null) {
                    target = getAttribute(target, weakReference);
                }
                if ( target instanceof LifeCycleManaged) {
                    result.add((LifeCycleManaged)target);
                }
            }
        } else {
            if (weakReference != null) {
                target = getAttribute(target, weakReference);
            }
            if ( target instanceof LifeCycleManaged) {
                result.add((LifeCycleManaged)target);
            }
        }

        return result;
    }//end method

    /**
     * Find whether the current State matches anyone of the States.
     * @param currentState Object
     * @param states HashSet list
     * @return boolean
     */
    protected boolean matchState(Object currentState, HashSet states) {
        // An empty or null set of from-states is a wildcard and matches any current state,
        // including null.
        if (Utils.isEmpty(states)) {
            return true;
        }
        // With a non-empty from-set, an unset current state matches only a from-set that names
        // null, the unset state.
        if ( currentState == null) {
            return states.contains(null);
        }
        Iterator itr = states.iterator();
        while (itr.hasNext()) {
        	Object state = itr.next();
            // When either side is a String, values are compared by toString(). This lets a state
            // stored as text match an enum or other object with the same string form.
            if ( currentState instanceof String 
                    ||  state instanceof String) {
                if (state != null && currentState.toString().equals(state.toString())) {
                    return true;
                }
            } else {
                if (currentState.equals(state)) {
                    return true;
                }
            }
        }
        return false;
    }//end method


    /**
     * Get LifeCycleManaged current business state given the business state transition.
     * @param entity LifeCycleManaged
     * @param bState BusinessStateTransition
     * @param characteristic ArrayList state characteristic
     * @return Object Current business state.
     */
    private Object getCurrentBusinessState(LifeCycleManaged entity, BusinessStateTransition bState,
            ArrayList<CharValue> characteristic) {
        String stateName = bState.getStateName();
        boolean isCharacteristic = bState.isByCharacteristic();
        Object currentState = null;
        // Characteristic-based states are read from the entity's characteristics. Other states are
        // read through a getter named after the state name.
        if (isCharacteristic) {
            currentState = getCharacteristic(entity, stateName, characteristic);
        } else {
            currentState = getAttribute(entity, stateName);
        }
        return currentState;
    }//end method

    /**
     * Set entity business state given state value and state type.
     * @param entity LifeCycleManaged
     * @param businessState Object New Business state
     * @param isCharacteristic boolean
     * @param charSpecName String
     * @param transition Transition
     * @param characteristic CharValue
     * @param stateName
     */
    private void setBusinessState(LifeCycleManaged entity, Object businessState, boolean isCharacteristic,
            String charSpecName, Transition transition, CharValue characteristic, String stateName) {
        if (entity == null
        || businessState == null) {
            return;
        }
        if (isCharacteristic) {
            CharValue target = null;
            // No characteristic is created when the entity lacks one with this name. The new state
            // is then not recorded on either path.
            if (characteristic == null) {
                if (!CharacteristicExtensible.class.isAssignableFrom(entity.getClass())
                        || stateName == null) {
                    return;
                }
            } else {
                target = characteristic;
                // Characteristic values are stored as strings, so the business state is written
                // using its toString() form.
                target.setValue(businessState.toString());
            
                //if master version and canceled exist irrespective of version
                if ( Versioned.class.isAssignableFrom(entity.getClass())) {
                    BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                    if (bi != null && isDetached(bi)) {
                        bi = refresh(bi);
                    }

                    // Under a completed BI, the non-transient version's characteristic gets the
                    // same value, so it does not keep the old state.
                    if ( bi != null
                    && BusinessInteractionState.COMPLETED.equals(bi.getAdminState())) {
                        Version version = ((Versioned)target).getNonTransientVersionObject();
                        if (version != null) {
                            ((CharValue)version).setValue(businessState.toString());
                        }
                    }
                }
            }
                            
        } else {

            // The setter is looked up with the value's runtime class as its parameter type. If no
            // matching setter is found, or the call fails, nothing is written and no error is
            // raised.
            setAttribute(entity, stateName, businessState);
            
            //if master version and canceled exist irrespective of version
            if ( Versioned.class.isAssignableFrom(entity.getClass())) {
                BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                if ( bi != null && isDetached(bi)) {
                    bi = connect(bi);
                }
                // Under a completed BI, the connected non-transient version gets the same business
                // state as the master.
                if ( bi != null
                && BusinessInteractionState.COMPLETED.equals(bi.getAdminState())) {
                    Version version = ((Versioned)entity).getNonTransientVersionObject();
                    version = (Version) connect((Persistent)version);
                    if ( version != null) {
                        setAttribute(version, stateName, businessState);
                    }
                }
            }
        }
    }//end method

    /**
     * Set Entity object state.
     * @param entity LifeCycleManaged
     * @param oState ObjectState New objectState
     * @param action Object Business action
     * @param activity Object Object Activity.
     * @throws LifeCycleConstraintViolationException 
     */
    private void setObjectState(LifeCycleManaged entity, ObjectState oState, Object action, Activity activity)
    throws LifeCycleConstraintViolationException {
        if (entity == null
        || oState == null) {
            return;
        }
        // Validation receives the entity's current object state before it is replaced. A manager
        // override is used when the manager class declares one.
        invokeValidateObjectStateTransition(entity, entity.getObjectState(), oState, action, activity);
        if ( FeedbackProviderImpl.hasErrors()) {
            throw new LifeCycleConstraintViolationException(MessageResource.getMessage("lifeCycle.valiationError"));//$NON-NLS-1$
        }
        // Under a completed BI the version object below is set to the same object state, so the
        // master and the version do not diverge.
        entity.setObjectState(oState);
        if ( Versioned.class.isAssignableFrom(entity.getClass())) {
            BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            if ( bi != null && isDetached(bi)) {
                bi = connect(bi);
            }
            if ( bi != null
            && BusinessInteractionState.COMPLETED.equals(bi.getAdminState())) {
                Version version = ((Versioned)entity).getVersionObject();
                if ( version != null) {
                    ((LifeCycleManaged)version).setObjectState(oState);
                }
            }
        }
    }//end method

    /**
     * Invoke validation method for LifeCycleManaged object state specific manager.
     * @param currentState ObjectState
     * @param newState ObjectState
     * @param action Object Business action
     * @param activity Object Object Activity.
     * @throws LifeCycleConstraintViolationException 
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void invokeValidateObjectStateTransition(LifeCycleManaged entity, ObjectState currentState,
            ObjectState newState, Object action, Activity activity)
            throws LifeCycleConstraintViolationException {

        // When the entity has no current object state, validation is skipped and the new state is
        // set without any check.
        if (entity == null
        || currentState == null
        || newState == null) {
            return;
        }
        Class manager = PersistenceHelper.getManagerType(entity.getClass());
        Method method = null;
        if (manager != null) {
            method = ReflectionUtil.getMethod(manager, "validateObjectStateTransition",//$NON-NLS-1$
                    new Class[] {LifeCycleManaged.class, ObjectState.class, ObjectState.class, Object.class, Activity.class});
        }
        if (method == null) {
            validateObjectStateTransition(entity, currentState, newState, action, activity);
        } else {
            try {
                method.invoke(manager.newInstance(), entity, currentState, newState, action, activity);
            } catch (InvocationTargetException ite) {
                throw new LifeCycleConstraintViolationException(ite.getCause());
            } catch (Exception e) {
                throw new LifeCycleConstraintViolationException(e);
            }
        }
    }//end method
    
    /**
     * This is a place where user implementation can put  a business rule chech for valid transition.  
     * @parm entity - Entity non versioned .
     * @parm currentState The current state of the entity
     * @parm newState The state to chenge the entity to.
     * @param businessAction Object Business action
     * @param objectActivity Object Object Activity.
     * @throws LifeCycleConstraintViolationException 
     */
    @Override
    public void validateObjectStateTransition(LifeCycleManaged entity, ObjectState currentState,
            ObjectState newState, Object businessAction, Activity objectActivity)
            throws LifeCycleConstraintViolationException {

        JoinPoint point = Factory.makeJP(validateObjectStateJoinPoint, this, this,
                new Object[] {entity, currentState, newState, businessAction, objectActivity});
    	validateObjectStateTransitionAdvice(this, entity, currentState, newState, businessAction, objectActivity,
				point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null,
				point, validateObjectStateJoinPoint);
    }//end method
    
    private Object getCurrentObjectState(LifeCycleManaged entity, ObjectStateTransition oState) {
    	return entity.getObjectState();
    }//end method

    /**
     * Get CharacteristicExtensible entity characteristic state.
     * @param name String
     * @param characteristic List of CharValue
     * @return Object Entity characteristic value.
     */
    private Object getCharacteristic(LifeCycleManaged entity, String name, ArrayList<CharValue> characteristic) {
        if (!CharacteristicExtensible.class.isAssignableFrom(entity.getClass())) {
            return null;// cannot has characteristic

        }
        CharacteristicExtensible ce = (CharacteristicExtensible) entity;
        ce.getCharacteristics();
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

        if (bi != null && isDetached(bi)) {
            bi = refresh(bi);
        }
        // The first characteristic whose name matches wins. It is added to the caller's list so
        // the same CharValue instance can be updated later by setBusinessState.
        Iterator itr = ce.getCharacteristics().iterator();
        while (itr.hasNext()) {
            NameValuePair nv = (NameValuePair) itr.next();
            if (name.equals(nv.getName())) {
                characteristic.add((CharValue) nv);
                return nv.getValue();
            }
        }//end while
        return null;
    }//end method

    /**
     * Get entity attribute value.
     * @param entity Object
     * @param attributeName String
     * @return Object Entity attribute value.
     */
    private Object getAttribute(Object entity, String attributeName) {
        if (entity == null
        || attributeName == null) {
            return null;
        }
        Object result = null;
        // Any failure while reading counts as an absent attribute and returns null. Example: a
        // misspelled state name reads as null, which matches only an empty from-set.
        try {
            Method method = ReflectionUtil.getMethod(entity.getClass(),
                    getGetter(attributeName), new Class[]{});
            if (method != null) {
                result = method.invoke(entity);
            }
        } catch (Exception e) {// attribute not readable, treated as absent
        }

        return result;
    }//end method

    /**
     * Set the attribute value to the entity.
     * @param entity Object
     * @param attributeName String
     * @param value Object
     */
    private void setAttribute(Object entity, String attributeName, Object value) {
        if (entity == null
        || attributeName == null) {
            return;
        }
        try {
            // value.getClass() fails on null inside the try. A null value therefore writes nothing
            // and raises nothing.
            Method method = ReflectionUtil.getMethod(entity.getClass(),
                    getSetter(attributeName), new Class[]{value.getClass()});
            if (method != null) {
                method.invoke(entity, value);
            }
        } catch (Exception e) {// attribute not writable, ignored
        }
    }//end method

    /**
     * Build correct get method name given the attribye name.
     * @param attribute String
     * @return String get Method name
     */
    private String getGetter(String attribute) {
        // Example: "specification" becomes "getSpecification". An empty name makes substring
        // throw, and the callers catch and ignore that.
        attribute = attribute.substring(0, 1).toUpperCase() + attribute.substring(1);
        return "get" + attribute;//$NON-NLS-1$
    }//end method

    /**
     * Build correct set method name given the attribute name.
     * @param attribute String
     * @return String set Method name
     */
    private String getSetter(String attribute) {
        attribute = attribute.substring(0, 1).toUpperCase() + attribute.substring(1);
        return "set" + attribute;//$NON-NLS-1$
    }//end method

    /**
     * return entity name and entityId in a string array.
     * @param entity
     * @return String[] {name, entityId}
     */
    private String[] getNameAndId(Object entity) {
        String[] ids = new String[2];
        try {
            if (entity == null) {
                return ids;
            }
            Object target = entity;
            // Name and id are taken from the master of a Version, so messages identify the entity
            // and not the version row.
            if (entity instanceof Version) {
                target = ((Version) entity).getMasterVersion();
            }
            if (target != null) {
                if (target instanceof Versioned) {
                    // The original ignoreVersion flag is restored afterwards. Any exception leaves
                    // the array partly filled, with nulls. The array is only used in log and error
                    // messages.
                    boolean origianlFlag = ((Versioned)target).isIgnoreVersion();
                    ((Versioned)target).setIgnoreVersion(true);
                    ids[0] = (String) getAttribute(target, "name");//$NON-NLS-1$
                    ids[1] = (String) getAttribute(target, "id");//$NON-NLS-1$
                    ((Versioned)target).setIgnoreVersion(origianlFlag);
                } else {
                    ids[0] = (String) getAttribute(target, "name");//$NON-NLS-1$
                    ids[1] = (String) getAttribute(target, "id");//$NON-NLS-1$
                }
            }
        } catch (Exception e) {
        }
        return ids;
    }//end method

    /**
     * Attach simpleName, name and entityId to the identifier.
     * @param entity LifeCycleManaged
     * @return String
     */
    private String getIdentifier(Object entity) {
        if (entity == null) {
            return null;
        }
        String[] ids = getNameAndId(entity);
        return entity.getClass().getSimpleName() + " name: " + ids[0] + " id: " + ids[1];//$NON-NLS-1$ //$NON-NLS-2$
    }//end method
    
    /**
     * Get all existed transition groups.
     * @return Collection of groups.
     */
    @Override
    public Collection<String> getTransitonGroups() {
        // A TreeSet gives sorted names with no duplicates.
        TreeSet<String> result = new TreeSet<String>();
        Map<String, TransitionGroup> groups = getTranstionGroupsFromCache();
        Set<String> keys = groups.keySet();
        for (String key: keys) {
            result.add(key);
        }
        return result;
    }//end method

    /**
     * get all transition groups for 
     * @param spec
     * @return Collection of group names.
     */
    @Override
    public Collection<String> getTransitonGroups(Specification spec) {
        TreeSet<String> result = new TreeSet<String>();
        if ( spec == null) {
            return result;
        }
        Collection<String> names = spec.getTransitions();
        if ( names == null) {
            return result;
        }
        // Group names are resolved through the registry. Names it does not know, and transitions
        // without a group, are skipped.
        for (String name: names) {
            Transition transition =  transitionRegistry.getTransition(name);
            if ( transition == null
                    || Utils.isEmpty(transition.getGroupName())) {
                continue;
            }
            result.add(transition.getGroupName());
        }//end for

        return result;
    }//end method

    /**
     * Return BusinessAction names.
     * @param entity LifeCycleManaged
     * @return ArrayList Action names.
     */
    @Override
    public Collection<Object> getActions(LifeCycleManaged entity) {
    	ArrayList<Object> result = new ArrayList<Object>();
        if (entity == null) {
            return result;
        }
        // Actions are collected from three keys, most specific first: with spec, by entity type,
        // then untyped. The list can contain the same action more than once.
        Map<LifeCycleManagedActionsKey, LifeCycleManagedActions> actionMap = getLifeCycleManagedActionsFromCache();

		LifeCycleManagedActionsKey key = new LifeCycleManagedActionsKey();
		LifeCycleManagedActions actions = null;
        
        key.setEntityType(typeRegistry.interfaceFor(entity.getClass()));

        Specification spec = (Specification) getAttribute(entity, "specification");//$NON-NLS-1$
        if (spec != null) { 	
            Class targetInterface = PersistenceHelper.getTypeRegistry().interfaceFor(spec.getClass());
            key.setSpecName(spec.getName());
            key.setSpecType(targetInterface);
            actions = actionMap.get(key);
            if(log.isDebugEnabled()) {
                log.debug("", this.getClass().getName() + " -> getActions with spec !=null : " +key);//$NON-NLS-1$
            }
            if (actions != null) {
            	result.addAll(actions.getBusinessActions());
            }
            // The spec fields are cleared so that the same key object can be reused for the
            // entity-type lookup.
            key.setSpecName(null);
            key.setSpecType(null);
        }
        if(log.isDebugEnabled()) {
            log.debug("", this.getClass().getName() + " -> getActions with spec ==null : " +key);//$NON-NLS-1$
        }
        actions = actionMap.get(key);
        if (actions != null) {
        	result.addAll(actions.getBusinessActions());
        }
        // BusinessInteractions do not receive actions registered without an entity type.
        if (!(entity instanceof BusinessInteraction)) {
            key.setEntityType(null);
            if(log.isDebugEnabled()) {
                log.debug("", this.getClass().getName() + " -> getActions with entity not instanceof BusinessInteraction : " +key);//$NON-NLS-1$
            }
            actions = actionMap.get(key);
            if (actions != null) {
            	result.addAll(actions.getBusinessActions());
            }
        }
            
        
        // A BusinessInteraction without a specification is never offered CANCEL or COMPLETE from
        // here.
        if (entity instanceof BusinessInteraction && spec == null) {
        	if (result.contains(BusinessInteractionAction.CANCEL)) {
        		result.remove(BusinessInteractionAction.CANCEL);
        	}
        	if (result.contains(BusinessInteractionAction.COMPLETE)) {
        		result.remove(BusinessInteractionAction.COMPLETE);
        	}
        }

        // DISCONNECT_TN and EXPIRE are never offered through getActions, even if a transition
        // defines them.
        if (result.contains(AssignmentAction.DISCONNECT_TN)) {
        	result.remove(AssignmentAction.DISCONNECT_TN);
        }
        if (result.contains(AssignmentAction.EXPIRE)) {
        	result.remove(AssignmentAction.EXPIRE);
        }
        
        return pruneActions(entity, result);
    }//end method

    /**
     * Prunes out actions form entity
     * @param entity LifeCycleManaged
     * @param actions Collection<String>
     * @return String Action names.
     */
    protected Collection<Object> pruneActions( LifeCycleManaged entity, Collection<Object> actions) {
        ArrayList<Object> actionList = new ArrayList<Object>();
        if ( Utils.isEmpty(actions)) {
            return actionList;
        }    
        
        // Physical ports, physical connectors, services, and device interfaces that are not flow
        // interfaces never get ACTIVATE or DEACTIVATE; they use the loop at the end. All other
        // entities go through the admin-state filter here.
        if (!(entity instanceof PhysicalPort) && !(entity instanceof PhysicalConnector)
                && (!((entity instanceof DeviceInterface)) || (entity instanceof FlowInterface))
                && !((entity instanceof Service))) {
        	for (Object action: actions) { //Other resource types. 
                AdminStateEnum adminState = entity.getAdminState();
                // ACTIVATE is offered only while the admin state is UNAVAILABLE or
                // PENDING_UNAVAILABLE.
                if ( ResourceAction.ACTIVATE.equals(action)) {
                	if ( adminState.equals(InventoryState.UNAVAILABLE)
                			||adminState.equals(InventoryState.PENDING_UNAVAILABLE)) {
                	   actionList.add(action);
                	}
                } else if (ResourceAction.DEACTIVATE.equals(action)) {
                	if ( adminState.equals(InventoryState.INSTALLED)
                			||adminState.equals(InventoryState.PENDING_AVAILABLE)) {
                	    actionList.add(action);
                	}
                } else { 
                    actionList.add(action);
                }
            }
        	return actionList;
        }
        
        for (Object action: actions) { //Physical ports and physical device interfaces and Services can not support active and deactivate action.
        	if ( !ResourceAction.ACTIVATE.equals(action) 
            && !ResourceAction.DEACTIVATE.equals(action)) {
                actionList.add(action);
            }
        }
        
        return actionList;
    }//end method

    /**
     * Match activated state: Installed, PendingInstall, PendingAvailable, service Pending and InService.
     * @param entity LifeCycleManaged
     * @return boolean
     */
    @Override
    public boolean isActivated(LifeCycleManaged entity) {
        if (entity == null
        || entity.getAdminState() == null) {
            return false;
        }
        if (!entity.getAdminState().equals(InventoryState.INSTALLED)
        && !entity.getAdminState().equals(InventoryState.PENDING_AVAILABLE)
        && !entity.getAdminState().equals(InventoryState.PENDING_INSTALL)
        && !entity.getAdminState().equals(ServiceStatus.PENDING)
        && !entity.getAdminState().equals(ServiceStatus.IN_SERVICE)) {
            return false;
        }
        return true;
    }//end method
    
    private void fireTransitionCallbackMethod(String callbackMethodName, Object businessAction, LifeCycleManaged entity){
        if (entity == null) return;
        try {
            LifeCycleManaged lcm = entity;
            ConsumableResource resource = null;
            // Callbacks fire only for a ConsumableResource, or for an Assignment whose resource is
            // a ConsumableResource. The manager of that resource, not of the entity, receives
            // them.
            if(lcm instanceof ConsumableResource) {
                resource = (ConsumableResource) lcm;
            }else if(lcm instanceof Assignment && ((Assignment) lcm).getResource() instanceof ConsumableResource) {
                resource = ((Assignment) lcm).getResource();
            }

            if (resource == null) return;

            Class managerClass = PersistenceHelper.getManagerType(resource.getClass());
            if (managerClass != null) {
                Method method = null;

                try {
                    // The callback has to be declared as preTransition or
                    // postTransition(LifeCycleManaged, Object) on the manager class. A new manager
                    // instance is created for each call.
                    method = ReflectionUtil.getMethod(managerClass, callbackMethodName, new Class[] {LifeCycleManaged.class, Object.class});
                    if (method != null) {
                        Object instance = managerClass.newInstance();
                        if(log.isDebugEnabled()) {
                            log.debug("", "Calling transition callback method :" +callbackMethodName);//$NON-NLS-1$
                        }                
                        method.invoke(instance, entity, businessAction);
                        if(log.isDebugEnabled()) {
                            log.debug("", "Successfully called transition callback method :" +callbackMethodName);//$NON-NLS-1$ 
                        }
                    }
                } catch (Throwable t) {
                    // Callback failures are logged and never passed on to the caller, so a failing
                    // callback does not stop the transition.
                    log.error("", t);
                }
            }
        } catch (Throwable t) {
            log.error("", t);
        }
        
    }   

    /**
     * Body of transition(entity, businessAction): connects the entity, fires the callbacks
     * around the transition and returns whether it succeeded.
     */
    private static boolean transitionBody(TransitionManagerImpl manager, LifeCycleManaged entity,
            Object businessAction, JoinPoint joinPoint) {
        boolean result = false;
        try {
            // Every step below works on the connected instance returned by connect, not on the
            // argument the caller passed.
            entity = (LifeCycleManaged) manager.connect((Persistent) entity);
            manager.fireTransitionCallbackMethod(PRE_TRANSITION_CALLBACK, businessAction, entity);
            // Feedback errors, including ones a preTransition callback records, cancel the
            // transition. The result is then false and postTransition is not called.
            if (FeedbackProviderImpl.hasErrors()) {
                return result;
            }
            // This goes through transition(entity, action, null), so the processed-entity map is
            // reset for this call.
            result = manager.transition(entity, businessAction, null);
            manager.fireTransitionCallbackMethod(POST_TRANSITION_CALLBACK, businessAction, entity);
        } catch (LifeCycleConstraintViolationException le) {
            // Constraint violations reach the caller. Any other Throwable is logged and the result
            // stays at whatever was set before the failure.
            throw le;
        } catch (Throwable t) {
            log.error("", t);
        }
        return result;
    }//end method

    /**
     * Runs the global extension rules around the transition body.
     */
    private static Object transitionAdvice(TransitionManagerImpl manager, LifeCycleManaged entity,
            Object businessAction, JoinPoint joinPoint, GlobalRuleExtension aspect, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                    .warn(ex.getMessage(), null);
            // If the extension mediator cannot be set up, the transition still runs, without any
            // extension rules.
            result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, joinPoint));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        // A mediator that reports itself invalid means no rules apply. The body runs directly.
        if (!mediator.isValid()) {
            result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, joinPoint));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        // With a BEFORE rule set, the body runs right after the rule. The join points from
        // initJoinPoints are all "method-execution", so the direct call is the branch taken here.
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {//$NON-NLS-1$
                result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, joinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        // An INSTEAD rule set replaces the result with the rule context's return value. If there
        // is no BEFORE rule set, the body does not run at all.
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        // The body runs here only if neither BEFORE nor INSTEAD rules have run it already.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, joinPoint));
            }
            // AFTER rules see the current result through the context and may replace it before it
            // is returned.
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }//end method

    /**
     * Body of validateBusinessStateTransitions: under a completed BusinessInteraction each new
     * business state must be reachable from the live state by a live transition.
     */
    @SuppressWarnings("unchecked")
    private static void validateBusinessStateTransitionsBody(TransitionManagerImpl manager,
            LifeCycleManaged entity, Collection attributes, JoinPoint joinPoint) {
        // Only Versioned entities under a completed BusinessInteraction are checked. Every other
        // case returns without validating.
        if (entity == null || Utils.isEmpty(attributes)) {
            return;
        }
        if (!Versioned.class.isAssignableFrom(entity.getClass())) {
            return;
        }
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (bi != null) {
            // The BI is connected before its admin state is read, because the copy held in the
            // user environment may be detached.
            bi = (BusinessInteraction) bi.connect();
        }
        if (bi == null || !BusinessInteractionState.COMPLETED.equals(bi.getAdminState())) {
            return;
        }
        // planned or queued creations are not validated against live transitions
        if (Activity.CREATE.equals(entity.getActivity())
                && (ObjectState.PLANNED.equals(entity.getObjectState())
                || ObjectState.QUEUED.equals(entity.getObjectState()))) {
            return;
        }
        // Each new state must be reachable from the live master state through a live-mode
        // transition. Example: live state A, new state C, and only A to B defined means no key
        // matches and the change is rejected.
        Map liveTrans = getLiveTranstionsFromCache();
        for (BusinessStateAttribute attribute : (Collection<BusinessStateAttribute>) attributes) {
            Object newState = attribute.getNewState();
            // The live state is read from the master with version handling off, so edits already
            // made in the BI version are not the starting point.
            Object liveState = manager.getCurrentLiveState((Versioned) entity, attribute);
            Class entityType = PersistenceHelper.getTypeRegistry().interfaceFor(entity.getClass());
            Specification spec = (Specification) manager.getAttribute(entity, "specification");//$NON-NLS-1$
            StatesKey key = new StatesKey();
            key.setEntityType(entityType);
            if (spec != null) {
                Class targetInterface = PersistenceHelper.getTypeRegistry().interfaceFor(spec.getClass());
                key.setSpecType(targetInterface);
                key.setSpecName(spec.getName());
            }
            key.setFrom(liveState);
            key.setTo(newState);
            if (log.isDebugEnabled()) {
                log.debug("", manager.getClass().getName() + " -> validateBusinessStateTransitions states key : " + key);//$NON-NLS-1$
            }
            // The fallback order matches findAndTransition: with spec, then entity type only, then
            // untyped. The key is changed in place between lookups.
            Transition target = (Transition) liveTrans.get(key);
            if (target == null) {
                if (spec != null) {
                    key.setSpecType(null);
                    key.setSpecName(null);
                    if (log.isDebugEnabled()) {
                        log.debug("", manager.getClass().getName()
                                + " -> validateBusinessStateTransitions target null spec!=null states key : " + key);//$NON-NLS-1$
                    }
                    target = (Transition) liveTrans.get(key);
                }
                if (target == null) {
                    key.setEntityType(null);
                    if (log.isDebugEnabled()) {
                        log.debug("", manager.getClass().getName()
                                + " -> validateBusinessStateTransitions target null spec=null states key : " + key);//$NON-NLS-1$
                    }
                    target = (Transition) liveTrans.get(key);
                }
            }
            // The error carries the new state, the entity's simple class name, its name and id,
            // and the live state it could not be reached from.
            if (target == null) {
                String[] ids = manager.getNameAndId(entity);
                log.exception("lifeCycle.staleBusinessState", new LifeCycleConstraintViolationException(),//$NON-NLS-1$
                        newState, entity.getClass().getSimpleName(), ids[0], ids[1], liveState);
            }
        }
    }//end method

    /**
     * Runs the spec based extension rules around the business state validation body.
     */
    private static Object validateBusinessStateTransitionsAdvice(TransitionManagerImpl manager,
            LifeCycleManaged entity, Collection attributes, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            validateBusinessStateTransitionsBody(manager, entity, attributes, joinPoint);
            result = null;
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            validateBusinessStateTransitionsBody(manager, entity, attributes, joinPoint);
            result = null;
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        // This follows the same rule order as transitionAdvice: BEFORE then the body, INSTEAD
        // replacing the result, and AFTER able to change it. The body itself returns nothing, so
        // the result comes only from the rules.
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {//$NON-NLS-1$
                validateBusinessStateTransitionsBody(manager, entity, attributes, joinPoint);
                result = null;
            } else {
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
            if (needToProceed) {
                validateBusinessStateTransitionsBody(manager, entity, attributes, joinPoint);
                result = null;
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }//end method

    /**
     * Body of validateObjectStateTransition; the checks are left to the extension rules.
     */
    private static void validateObjectStateTransitionBody(TransitionManagerImpl manager,
            LifeCycleManaged entity, ObjectState currentState, ObjectState newState, Object businessAction,
            Activity objectActivity, JoinPoint joinPoint) {
    }//end method

    /**
     * Runs the spec based extension rules around the object state validation body.
     */
    private static Object validateObjectStateTransitionAdvice(TransitionManagerImpl manager,
            LifeCycleManaged entity, ObjectState currentState, ObjectState newState, Object businessAction,
            Activity objectActivity, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            validateObjectStateTransitionBody(manager, entity, currentState, newState, businessAction,
                    objectActivity, joinPoint);
            result = null;
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            validateObjectStateTransitionBody(manager, entity, currentState, newState, businessAction,
                    objectActivity, joinPoint);
            result = null;
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        // This is the same order again. The body is empty, so any object-state checks come only
        // from the BEFORE, INSTEAD or AFTER rule sets.
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {//$NON-NLS-1$
                validateObjectStateTransitionBody(manager, entity, currentState, newState, businessAction,
                        objectActivity, joinPoint);
                result = null;
            } else {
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
            if (needToProceed) {
                validateObjectStateTransitionBody(manager, entity, currentState, newState, businessAction,
                        objectActivity, joinPoint);
                result = null;
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }//end method

	// Static join points used by the extension rule advice.
	private static JoinPoint.StaticPart transitionJoinPoint;
	private static JoinPoint.StaticPart validateBusinessStateJoinPoint;
	private static JoinPoint.StaticPart validateObjectStateJoinPoint;

	/**
	 * This builds the static join-point parts used by the three public entry points. It has to run
	 * before any of those methods is called, which is why the static initializer calls it first.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("TransitionManagerImpl.java", TransitionManagerImpl.class);
		transitionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-transition-oracle.communications.inventory.api.common.impl.TransitionManagerImpl-oracle.communications.inventory.api.LifeCycleManaged:java.lang.Object:-entity:businessAction:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-boolean-"), 688);
		validateBusinessStateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-validateBusinessStateTransitions-oracle.communications.inventory.api.common.impl.TransitionManagerImpl-oracle.communications.inventory.api.LifeCycleManaged:java.util.Collection:-entity:attributes:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-void-"), 1237);
		validateObjectStateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-validateObjectStateTransition-oracle.communications.inventory.api.common.impl.TransitionManagerImpl-oracle.communications.inventory.api.LifeCycleManaged:oracle.communications.inventory.api.ObjectState:oracle.communications.inventory.api.ObjectState:java.lang.Object:oracle.communications.inventory.api.Activity:-entity:currentState:newState:businessAction:objectActivity:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-void-"), 1656);
	}

}//end class
