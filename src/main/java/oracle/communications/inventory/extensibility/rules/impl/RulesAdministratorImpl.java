package oracle.communications.inventory.extensibility.rules.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.ExtensionLanguageType;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.extensibility.rules.RulesAdministrator;
import oracle.communications.inventory.extensibility.rules.RulesExecutor;
import oracle.communications.inventory.extensibility.rules.RulesSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Keeps the rules loaded in the RulesExecutor in step with the stored rule sets. Public methods
 * log failures instead of throwing them.
 */
public class RulesAdministratorImpl extends BaseInvManager implements RulesAdministrator {

	private static Log log = LogFactory.getLog();
	
	/**
	 * Read once per instance, so a later change to the log level does not affect debug output from
	 * this instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	
	private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
	
	public RulesAdministratorImpl() {
		super();
	}

	/**
	 * Factory method to create a RuleSetEntity.
	 *
	 * The returned object is transient and has not been persisted in the
	 * database. Invoke create with this object to make it persistent.
	 *
	 * @return  RuleSetEntity, or null if it could not be instantiated
	 */
	public RuleSetEntity makeRuleSetEntity() {
		if ( debugEnabled) { log.debug( "", "Making ruleSetEntity." ); }
		RuleSetEntity ruleSetEntity = null;
		try {
			// The concrete class comes from the type registry. Any failure is logged and the
			// method returns null.
			Class entityImpl = typeRegistry.classFor(RuleSetEntity.class);
			ruleSetEntity = (RuleSetEntity) entityImpl.newInstance();
		} catch (Exception e) {
			log.error( "", e );
		}
		return ruleSetEntity;
	}

	/**
	 * Create a RuleSetEntity object in the database. The RuleSetEntity object
	 * must be transient.
	 *
	 * @param   ruleSetEntity
	 */
	public void create( RuleSetEntity ruleSetEntity ) {
		if ( debugEnabled) { log.debug( "", "Saving ruleSetEntity " + ruleSetEntity ); }
		
		// Check if the rulset entity is already persisted.
		if ( isPersistent(ruleSetEntity) ) {
			log.error( "extensibility.rules.rulesetAlreadyPersisted", new Object[] {(ruleSetEntity)} );
			return;
		}
		
		try {
			// We need to make sure the rule is unique, so first check the DB to see
			// if one with that name already exists or not.
			RuleSetEntity rulesetFromServer = findRuleSetEntity(ruleSetEntity.getName());

			// Rules are loaded before createEntity, so a rule set whose rules fail to load is
			// never persisted. If createEntity itself throws, the catch block unloads the rules
			// again.
			if ( rulesetFromServer == null ) {
				// OK, so unique, go ahead and load it; invalid rules throw.
				load(ruleSetEntity);
				// Persist it to DB.
				if ( debugEnabled) { log.debug( "", "Persisting ruleSetEntity " + ruleSetEntity ); }
	    		createEntity(ruleSetEntity);
	    		if ( debugEnabled) { log.debug( "", "RuleSetEntity is persisted " + ruleSetEntity ); }
			} 
			else {
				// A duplicate name is only logged. Nothing is loaded or persisted, and the caller
				// gets no exception.
				log.error( "extensibility.rules.nameNotUnique", new Object[] {ruleSetEntity.getName()});
			}
		} catch ( Exception e ) {
			// If anything goes wrong, log it.
			log.error( "", e );
			// Unloads by name, so the executor does not keep rules for a rule set that was not
			// saved.
			unload(ruleSetEntity);
		}
	}
	
	/**
     * Load rule set.
     * @param ruleSetEntity the Database record of the rule artifact.
     */
	private void load( RuleSetEntity ruleSetEntity ) throws Exception  {		
		// A Groovy rule set holds a script and no rules: it is compiled by the Groovy executor.
		if (ruleSetEntity.getRunExtensionLanguage() == ExtensionLanguageType.GROOVY) {
			PersistenceHelper.makeGroovyRulesExecutor().compileGroovyScript(ruleSetEntity);
			return;
		}
		RulesExecutor rulesExecutor = PersistenceHelper.makeRulesExecutor();
        // Any invalid rule will cause an exception
        rulesExecutor.load(ruleSetEntity);
	}
	
    /**
     * Unload rule set.
     * @param ruleSetEntity the Database record of the rule artifact.
     */
	private void unload( RuleSetEntity ruleSetEntity ) {		
		RulesExecutor rulesExecutor = PersistenceHelper.makeRulesExecutor();
		// Unloading is keyed by name only, not by oid.
		rulesExecutor.unload(ruleSetEntity.getName());
	}


	/**
	 * Modify a RuleSetEntity object in the database. The RuleSetEntity object
	 * must be persistent.
	 *
	 * @param   ruleSetEntity
	 */
	public void update( RuleSetEntity ruleSetEntity ) {
		if ( debugEnabled) { log.debug( "", "Updating ruleSetEntity " + ruleSetEntity ); }

		RuleSetEntity oldRuleSetEntity = null;
		try {
			// Pull out the rule set ID to find the old one.
			oldRuleSetEntity = getRuleSetEntity(ruleSetEntity.getOid());
			
			// Make sure we found one.
			if ( oldRuleSetEntity == null ) {
				log.error( "extensibility.rules.ruleSetNotFound", new Object[] {(ruleSetEntity)});
				return;
			}
			// Find out if the old rule had the same name.  If not, we change the name
			// so we have to make sure its unique.
			if(!oldRuleSetEntity.getName().equals(ruleSetEntity.getName())) {
				RuleSetEntity ruleSetEntityForNameTest = findRuleSetEntity(ruleSetEntity.getName());
				// The lookup ignores case but the name check above does not. Renaming "Abc" to
				// "ABC" finds this same record, and the oid match lets the rename through.
				if ((ruleSetEntityForNameTest != null) && !ruleSetEntity.getOid().toString().equals(ruleSetEntityForNameTest.getOid().toString())) {
					log.error( "extensibility.rules.nameNotUnique", new Object[] {ruleSetEntity.getName()});
					return;
				}
			}
			
			// Clear the old rules.
			unload(oldRuleSetEntity);
			// Load the new rules; invalid rules throw.
			load(ruleSetEntity);	
			// Update it.
			if ( debugEnabled) { log.debug( "", "Persisting ruleSetEntity " + ruleSetEntity ); }
			updateEntity(ruleSetEntity);
			if ( debugEnabled) { log.debug( "", "RuleSetEntity is persisted " + ruleSetEntity ); }
		} catch ( Exception e ) {
			// If anything goes wrong, log it.
			log.error( "", e );
			// Unloads the new name, matching the load attempted above.
			unload(ruleSetEntity);
			// Restore the old rules, which the database still holds.
			if ( oldRuleSetEntity != null ) {
				try {
					load(oldRuleSetEntity);
				} catch ( Exception e2 ) {
					log.error( "", e2 );
				}
			}
		}
	}
	
	/**
	 * Delete a persistent RuleSetEntity object in the database. The RuleSetEntity object
	 * must be persistent.
	 *
	 * @param   ruleSetEntity
	 */
	public void delete( RuleSetEntity ruleSetEntity ) {
		if ( debugEnabled) { log.debug( "", "Deleting ruleSetEntity " + ruleSetEntity ); }
		
		try {
			// Delete it.
			deleteEntity(ruleSetEntity);
			// Runs only after deleteEntity succeeds. If the delete throws, the rules stay loaded.
			unload(ruleSetEntity);
			if ( debugEnabled) { log.debug( "", "RuleSetEntity is deleted " + ruleSetEntity ); }
		} catch ( Exception e ) {
			// If anything goes wrong, log it.
			log.error( "", e );
		}
	}

	

	/**
	 * Factory method used to create RulesSearchCriteria.
	 *
	 * @return  RulesSearchCriteria
	 */
	public RulesSearchCriteria makeRulesSearchCriteria() {
		return new RulesSearchCriteriaImpl(  );
	}
	
	/**
	 * Returns a list of RuleSetEntity that satisfy the search criteria.
	 * Errors are logged and yield an empty list.
	 *
	 * @param   rulesSearchCriteria
	 * @return  List<RuleSetEntity>
	 */
	public List<RuleSetEntity> findRuleSetEntities( RulesSearchCriteria rulesSearchCriteria ) {
		// Never returns null. On any error the list is empty.
		List<RuleSetEntity> ruleSetEntities = new ArrayList<RuleSetEntity>();
		Finder finder = null;
		try {
			// No criteria finds every rule set.
			if( rulesSearchCriteria == null){
				rulesSearchCriteria = makeRulesSearchCriteria();
			}
			CriteriaItem name = null;
			// Get the range the criteria wants us to restrict on
			long[] range = null;
			if( rulesSearchCriteria != null){
				name = rulesSearchCriteria.getName();
				range = rulesSearchCriteria.getRange();
			}
			// Create a finder
			finder = PersistenceHelper.makeFinder();
			boolean hasParms = false;
			// Let the finder know what class we are looking for.
	    	finder.setResultClass(RuleSetEntity.class);
	    	// Create the filters and parameter lists
	    	StringBuilder filter = new StringBuilder();
	    	List<String> params = new ArrayList<String>();
	    	List<Object> values = new ArrayList<Object>();
	    	// Build the CriteriaItem name filters.
	    	QueryHelper.buildCriteriaItemFilter( name, filter, params, values );
	    	// Build the range on the finder
	    	QueryHelper.buildRange( rulesSearchCriteria, finder );
	    	
	    	// Extra filter text and parameters go into the same builders as the name filter.
	    	QueryHelper.applyAdditionalFilter( rulesSearchCriteria, filter, params, values );

	    	// Set the filters on the finder
	    	finder.setJPQLFilter( filter.toString() );
	    	// Set the parameters on the finder if we have any.
	    	if ( filter != null && filter.length() > 0 ) {
	    		// Parameters are set only when some filter text was built.
	    		finder.setParameters( params.toArray( new String[ params.size() ] ),
	        			values.toArray( new Object[ values.size() ] ) );
	    	}
	    	// Order by name
	    	finder.addAscendingOrdering( new String[]{"name"} );
			Collection<RuleSetEntity> ruleSetEntitiesCollection = new ArrayList<RuleSetEntity>();
			
			// Call our parent object to execute the find with the JPQL we just created.
			ruleSetEntitiesCollection = findMatches( (InventoryFinder)finder, rulesSearchCriteria );
			ruleSetEntities.addAll(ruleSetEntitiesCollection);
		} catch (Exception e) {
			log.error( "", e );
			return ruleSetEntities;
		} finally {
			// The finder is closed on every path, including the error path.
			if (finder != null) { finder.close(); }
		}
		return ruleSetEntities;
	}

	/**
	 * Finds rule set by ruleSetName, ignoring case.
	 */
	public RuleSetEntity findRuleSetEntity( String ruleSetName ) {
		RuleSetEntity ruleSetEntity = null;
		Finder finder = null;
		try {
			// Create a finder
			finder = PersistenceHelper.makeFinder();
			// Prepare the filters
			boolean hasParms = false;
			// Let the finder know what class we are looking for.
	    	finder.setResultClass(RuleSetEntity.class);
	    	// Build the filter and parameters
	    	StringBuffer filter = new StringBuffer();
	    	List<String> parms = new ArrayList<String>();
	    	List<Object> values = new ArrayList<Object>();
	    	// With a null name the filter is empty, so every rule set matches. Below, that yields
	    	// the first result and a warning whenever more than one exists.
	    	if( ruleSetName != null ) {
	    		// Translate the name
	    		String nameStr = QueryHelper.translateStringMatch("o.name","pName",CriteriaOperator.EQUALS_IGNORE_CASE,false,ruleSetName,parms,values);
	    		filter.append(nameStr);
	    		hasParms = true;
	    	}
	    	// Set them on the finder
	    	finder.setJPQLFilter( filter.toString() );
	    	if( hasParms ) {
	    		finder.setParameters( parms.toArray( new String[parms.size()] ), values.toArray( new Object[values.size()] ) );
	    	}
	    	// Find them
			Collection temp = finder.findMatches();
			// Make sure we found one.
			if ( temp != null && temp.size() == 1 ) {
				ruleSetEntity = (RuleSetEntity) temp.iterator().next();
			} else if ( temp != null && temp.size() != 0 ) { 
				// More than one found; use the first and warn.
				ruleSetEntity = (RuleSetEntity) temp.iterator().next();
				// For example, two stored rule sets named "myRules" and "MyRules" both match. The
				// first one returned is used, and only a warning is logged.
				log.warn( "extensibility.rules.moreThanOneRulesetFound", new Object[] {ruleSetName} );
			} else {
				// Didn't find a match.
				if ( debugEnabled) { log.debug( "", "No rule sets were found with name " + ruleSetName ); }
			}
		} catch (Exception e) {
			// Errors are logged and yield null, the same result as no match.
			log.error( "", e );
			return ruleSetEntity;
		} finally {
			if (finder != null) { finder.close(); }
		}
		return ruleSetEntity;
	}
	
	/**
	 * Finds rule set by oid.
	 */
	public RuleSetEntity getRuleSetEntity( String oid ) {
		RuleSetEntity ruleSetEntity = null;
		Finder finder = null;
		try {
			// Create a finder
			finder = PersistenceHelper.makeFinder();
			// A missing oid returns null and is logged at info level, not as an error.
			ruleSetEntity = finder.get(RuleSetEntity.class, oid);

			// Make sure we found one.
			if ( ruleSetEntity == null ) {
				// Didn't find a match.
				log.info( "extensibility.rules.ruleSetNotFoundWithOid", new Object[] {oid} );
			}
		} catch (Exception e) {
			log.error( "", e );
			return ruleSetEntity;
		} finally {
			if (finder != null) { finder.close(); }
		}
		return ruleSetEntity;
	}
	
}
