package oracle.communications.inventory.extensibility.rules;

import java.util.List;

import oracle.communications.inventory.api.entity.EnabledExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;

/**
 *  This class represents the ExtensionPointManager interface contract.
 * 
 * <br>The ExtensionPointManager is responsible for the creation, modification,
 * deletion and query of Extension Points in the Inventory Server.
 *
 */
public interface ExtensionPointManager {

   /**
    * Name of the cache section that holds extension points. Code that reads or fills that cache
    * needs the same name to reach the same entries.
    */
   public static final String EXTENSION_POINT_CACHE_SECTION = "extensionPoint";
   
   /**
    * Returns a criteria object to fill in and pass to findExtensionPoints. Both declared
    * exceptions are the ones reflective instantiation throws, so callers handle them here as well
    * as in the other make methods.
    */
   ExtensionPointSearchCriteria makeExtensionPointSearchCriteria()
         throws InstantiationException, 
                IllegalAccessException;
    
    /**
     * Returns a new ExtensionPoint instance. The create, update and delete methods below are the
     * ones that add, change or remove stored extension points.
     */
    ExtensionPoint makeExtensionPoint() throws InstantiationException, 
                                               IllegalAccessException;
    
    /**
     * Returns a new EnabledExtensionPoint instance. Pass it to createEnabledExtensionPoint to add
     * it, and find instances by object type through findEnabledExtensionPoints.
     */
    EnabledExtensionPoint makeEnabledExtensionPoint() throws InstantiationException, 
                                                             IllegalAccessException;
    
    /**
     * Returns a new RuleSetEntity instance and declares the same reflective instantiation
     * exceptions as the other make methods.
     */
    RuleSetEntity makeRuleSetEntity() throws InstantiationException, 
                                             IllegalAccessException;
    
    
	/**
	 * Creates one or more new extensionPoint
	 *
	 * @param extensionPointList creates the provided list of extensionPoint
	 * @return A list of newly created extensionPoint
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
    List<ExtensionPoint> createExtensionPoint(ExtensionPoint... extensionPointList)
               throws InstantiationException, 
                      IllegalAccessException;

	/**
	 * Updates one or more existing extensionPoint with the data in the ExtensionPoint object
	 * @param extensionPointList updates the provided list
	 * @return A list of updated extensionPoint
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
    List<ExtensionPoint> updateExtensionPoint(ExtensionPoint... extensionPointList)
            throws InstantiationException, 
                   IllegalAccessException;
    
    /**
     * Deletes one or more extensionPoint objects
     * @param extensionPointList the list to delete
     * @throws RelationshipConstraintViolationException 
     */
    void deleteExtensionPoint(ExtensionPoint... extensionPointList)
       throws RelationshipConstraintViolationException;
    
    /**
     * Returns a list of extensionPoint that match the criteria parameters
     * @param criteria search criteria fields
     * @return the list of matching extensionPoint
     * @throws Exception 
     */
    List <ExtensionPoint> findExtensionPoints(ExtensionPointSearchCriteria criteria) 
       throws Exception;

    /**
     * Returns a list of EnabledExtensionPoint that match the object type parameter
     * @param objectType the extension point object type
     * @return the list of matching type EnabledExtensionPoint objects
     * @throws Exception 
     */
    List <EnabledExtensionPoint> findEnabledExtensionPoints (Class objectType)
       throws Exception;

    
    /**
     * Returns a list of Extension Point Rule Sets
     * 
     * @param extensionPointName - the name of the extension point
     * @param ruleSetName - the name of the rule set
     * @param restriction - restricts which extension point rule sets are returned
     * 
     * @return ExtensionPointRuleSet - The list of rule sets tied to the extension point.
     *         
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    List<ExtensionPointRuleSet> findExtensionPointRuleSet(String extensionPointName, 
                                                          String ruleSetName, 
                                                          String restriction)
                                                          throws InstantiationException, 
                             IllegalAccessException;

	/**
	 * Returns a new ExtensionPointRuleSet instance. The createExtensionPointRuleSet overloads are
	 * the ones that add rule set links.
	 */
	ExtensionPointRuleSet makeExtensionPointRuleSet() 
	         throws InstantiationException, 
		            IllegalAccessException;

	/**
	 * Builds one rule set link from its parts: the names of the extension point and of the rule
	 * set, its type, its sequence, the name of the specification it is restricted to (none when
	 * null, as in findExtensionPointRuleSet), and whether an existing link of those names is
	 * refused. Unlike the varargs overload, it takes a single link and returns that link instead
	 * of a list.
	 */
	ExtensionPointRuleSet createExtensionPointRuleSet(String extensionPointName, 
	        String ruleSetName, ExtensionPointRuleSetType ruleSetType, 
	        int sequence, String restriction, boolean checkDuplicate)
	        throws InstantiationException, 
			       IllegalAccessException;
	
	
	/**
	 * Creates one or more new extensionPointRuleSet
	 * 
	 * @param extensionPointRuleSetList creates the provided list of ExtensionPointRuleSet
	 * @return A list of newly created extensionPointRuleSets
     * @throws InstantiationException
     * @throws IllegalAccessException
	 */
    List<ExtensionPointRuleSet> createExtensionPointRuleSet(ExtensionPointRuleSet... extensionPointRuleSetList)
            throws InstantiationException, 
                   IllegalAccessException;

	/**
	 * Updates one or more existing extensionPointRuleSets with the data in the ExtensionPointRuleSet objects
	 * @param extensionPointRuleSetList updates the provided list
	 * @return A list of updated extensionPointRuleSet
     * @throws InstantiationException
     * @throws IllegalAccessException
	 */
    List<ExtensionPointRuleSet> updateExtensionPointRuleSet(ExtensionPointRuleSet... extensionPointRuleSetList)
            throws InstantiationException, 
                   IllegalAccessException;
    
    /**
     * Deletes one or more extensionPointRuleSet objects
     * @param extensionPointRuleSetList the list to delete
     * @throws RelationshipConstraintViolationException 
     */
    public void deleteExtensionPointRuleSet(ExtensionPointRuleSet... extensionPointRuleSetList)
       throws RelationshipConstraintViolationException;
    
    /**
     * Creates one or more new enabledExtensionPoint
     *
     * @param enabledExtensionPointList creates the provided list of EnabledExtensionPoint
     * @return A list of newly created enabledExtensionPoints
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    List<EnabledExtensionPoint> createEnabledExtensionPoint(EnabledExtensionPoint... enabledExtensionPointList)
               throws InstantiationException, 
                      IllegalAccessException;

    /**
     * Updates one or more existing enabledExtensionPoint with the data in the EnabledExtensionPoint object
     * @param enabledExtensionPointList updates the provided list
     * @return A list of updated enabledExtensionPoints
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    List<EnabledExtensionPoint> updateEnabledExtensionPoint(EnabledExtensionPoint... enabledExtensionPointList)
            throws InstantiationException, 
                   IllegalAccessException;
    
    /**
     * Deletes one or more enabledExtensionPoint objects
     * @param enabledExtensionPointList the list to delete
     * @throws RelationshipConstraintViolationException 
     */
    void deleteEnabledExtensionPoint(EnabledExtensionPoint... enabledExtensionPointList)
       throws RelationshipConstraintViolationException;

    
    /** 
     * <b>findExtensionPointFromCache</b>  
     *         Find a single extension point object using its signature (the method it extends) as the cache key. 
     * <br><br>
     * <b>Returns</b> <code>extensionPoint</code>.  
     */
    ExtensionPoint findExtensionPointFromCache(String signature);

    /**
     * Finds a single extension point object by its signature in the data store.
     * @param signature
     * @return ExtensionPoint
     * @throws Exception
     */
    public ExtensionPoint findExtensionPointFromDataStore(String signature) throws Exception;

    /**
     * Adds an ExtensionPoint object to the cache, keyed by the extension
     * point's signature.
     * @param signature
     * @param extensionPoint
     */
    public void addExtensionPointToCache(String signature, ExtensionPoint extensionPoint);
    

}
