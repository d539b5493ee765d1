package oracle.communications.inventory.api.location.impl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.communications.inventory.api.SortOption;
import oracle.communications.inventory.api.SortOrder;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.ExtendedCriteriaItem;
import oracle.communications.inventory.api.framework.persistence.SQLQueryHelper;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.location.LocationSearchCriteria;
import oracle.communications.inventory.api.util.Constants;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.TypeRegistryBean;

/**
 * Provides helper methods for searching and validating property locations and network entity codes.
 *
 */
public final class LocationWorker {

	private static Log log = LogFactory.getLog(LocationWorker.class);

	private static TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
	/**
	 * Read once when the class loads. Later changes to the log level do not affect the checks that
	 * use this flag, unlike those that call log.isDebugEnabled() directly.
	 */
	private static boolean debugEnabled = log.isDebugEnabled();
	public static final String ESCAPE_SQL = " escape '\\' ";
	private static String COUNTRIES_FILE = "countries";
	private static volatile Map<String,String> countries = null;
    /**
     * These field-to-column caches are shared by all threads and by both sort builders. A field
     * with no column on the entity is stored as BLANK rather than left absent.
     */
    protected static Map<String,String> propAddressEntityFieldColumnMap = new ConcurrentHashMap<String,String>();
    protected static Map<String,String> propLocEntityFieldColumnMap = new ConcurrentHashMap<String,String>();
    protected static Map<String,String> networkEntityCodeEntityFieldColumnMap = new ConcurrentHashMap<String,String>();
	private static final String ENTITYID = "ENTITYID";
	private static final String ENTITYCLASS = "ENTITYCLASS";
	private static final String BLANK = "";
	
	private static final String DEFAULT_SELECT_CLAUSE_NETWORKENTITYCODE = " SELECT NEC.ENTITYID, NEC.ENTITYCLASS ";
	private static final String DEFAULT_SELECT_CLAUSE_PROPERTYLOCATION = " SELECT PL.ENTITYID, PL.ENTITYCLASS ";
		
	private static final String DEFAULT_FROM_CLAUSE_NETWORKENTITYCODE = " FROM NETWORKENTITYCODE NEC ";
	private static final String DEFAULT_FROM_CLAUSE_PROPERTYLOCATION  = " FROM GEOGRAPHICPLACE PL ";

	private static final String NEC_PL_JOIN = " NEC.PROPERTYLOCATION = PL.ENTITYID ";
	private static final String PA_PL_JOIN = " PA.PROPERTYLOCATION = PL.ENTITYID ";
	/**
	 * $$CHARAC$$ is replaced by a per-characteristic alias such as CHARAC0, in this join and in
	 * the name and value columns below.
	 */
	private static final String PL_PLCHAR_JOIN = " $$CHARAC$$.CHAROWNER = PL.ENTITYID ";
	private static final String WHERE = " WHERE ";
	private static final String AND = " AND ";

	private static final String NETWORKLOCATIONENTITYCODE = "NEC.NETWORKLOCATIONENTITYCODE";
	private static final String PROPERTYLOCATIONIDENTIFIER = "PL.NAME";
	private static final String PROPERTYLOCATIONNAME = "PL.NAME";
	private static final String PROPERTYLOCATIONCHARNAME = "$$CHARAC$$.NAME";
	private static final String PROPERTYLOCATIONCHARVALUE= "$$CHARAC$$.VALUE";
	private static final String PROPERTYLOCATIONENTITYCLASS = "PL.ENTITYCLASS";
	private static final String LATITUDE = "PL.LATITUDE";
	private static final String LONGITUDE = "PL.LONGITUDE";
	private static final String HORIZONTAL = "PL.HORIZONTAL";
	private static final String VERTICAL = "PL.VERTICAL";
	private static final String PLACE_CHAR_PARAM = "$$CHARAC$$";
	private static final String FROM_CLAUSE_PL_JOIN = ", GEOGRAPHICPLACE PL ";
	private static final String FROM_CLAUSE_PL_CHAR_JOIN = ", PLACE_CHAR $$CHARAC$$ ";
	/**
	 * Addresses are GEOGRAPHICPLACE rows as well, aliased PA and tied to their location through
	 * PA.PROPERTYLOCATION.
	 */
	private static final String FROM_CLAUSE_PA_JOIN = ", GEOGRAPHICPLACE PA ";
	
	private static final String STREETADDRESS = "PA.STREETADDRESS";
	private static final String SUBUNIT = "PA.SUBUNIT";
	private static final String SUBAREA = "PA.SUBAREA";
	private static final String CITY = "PA.CITY";
	private static final String STATE = "PA.STATE";
	private static final String POSTALCODE = "PA.POSTALCODE";
	private static final String COUNTRY = "PA.COUNTRY";
	private static final String IS_SERVICE_LOCATION_TRUE = " PL.ISSERVICELOCATION = 1 ";
	private static final String IS_NETWORK_LOCATION_TRUE = " PL.NETWORKLOCATIONCODE IS NOT NULL ";
	private static final String HAS_NONVALIDATED_ADDRESS_TRUE = " PL.HASNONVALIDATEDADDRESS = 1 ";
	private static final String HAS_NONACCEPTED_ADDRESS_FALSE = " PL.HASNONACCEPTEDADDRESS = 0 ";
	private static final String NETWORKLOCATIONCODE = "PL.NETWORKLOCATIONCODE";
	private static final String UNIONALL = " UNION ALL";
	
	
	// $$INCLAUSE$$ is replaced with the generated IN clause
    private static final String DEFAULT_PROPERTYLOCATION_LOGICALDEVICE_TEMPLATE 
    						    = " SELECT PL.ENTITYID , PL.ENTITYCLASS, LD.NAME "
    						    + "FROM LOGICALDEVICE LD , GEOGRAPHICPLACE PL "
    						    + "WHERE LD.PROPERTYLOCATION = PL.ENTITYID "
    						    + "AND $$INCLAUSE$$ ";
    
    
    // $$INCLAUSE$$ is replaced with the generated IN clause
    private static final String DEFAULT_NETWORKENTITYCODE_LOGICALDEVICE_TEMPLATE 
    							   = " SELECT NEC.ENTITYID , NEC.ENTITYCLASS, LD.DEVICEIDENTIFIER "
					    		   + "FROM LOGICALDEVICE LD , NETWORKENTITYCODE NEC "
					    		   + "WHERE LD.ENTITYID = NEC.LOGICALDEVICE "
					    		   + "AND $$INCLAUSE$$ ";
    
    
    /**
     * $$INCLAUSE$$ is replaced with the generated IN clause.
     */
    private static final String DEFAULT_PROPERTYLOCATION_PIPETERMINATIONPOINT_TEMPLATE 
    											= " SELECT PL.ENTITYID , PL.ENTITYCLASS, PTP.ENTITYID "
    										    + "FROM PIPETERMINATIONPOINT PTP , GEOGRAPHICPLACE PL "
    										    + "WHERE PTP.PROPERTYLOCATION = PL.ENTITYID "
    										    + "AND $$INCLAUSE$$ ";

 
    /**
     * $$INCLAUSE$$ is replaced with the generated IN clause.
     */
    private static final String DEFAULT_NETWORKENTITYCODE_PIPETERMINATIONPOINT_TEMPLATE 
    											= " SELECT NEC.ENTITYID , NEC.ENTITYCLASS, PTP.ENTITYID "
    											+ "FROM PIPETERMINATIONPOINT PTP , NETWORKENTITYCODE NEC "
    											+ "WHERE PTP.NETWORKENTITYCODE = NEC.ENTITYID "
    											+ "AND $$INCLAUSE$$ ";


	private static final String INCLUASE = "$$INCLAUSE$$";
	private static final String NAME = "name";
	private static final String CHARAC = "CHARAC";
	private static final String PROPLOCPARAM = "$$PROPLOCPARAM$$";

	/**
	 * The single ? is bound at index 1 to the location's entity id. Only entity codes of that
	 * location that have a PTP are returned.
	 */
	private static final String getNECConnectivityMapSqlPrefix = "SELECT NEC.ENTITYID, NEC.ENTITYCLASS, PTP.ENTITYID "
		 + "FROM PIPETERMINATIONPOINT PTP, NETWORKENTITYCODE NEC "
		 + "WHERE PTP.NETWORKENTITYCODE  = NEC.ENTITYID AND NEC.ENTITYID IN "
		 + "(SELECT ENTITYID FROM NETWORKENTITYCODE WHERE PROPERTYLOCATION= "
		 + "?"
		 + " )";

	/**
	 * The single ? is bound at index 1 to the location's entity id. Only entity codes of that
	 * location that have a logical device are returned.
	 */
	private static final String getNECLogicalDeviceMapSqlPrefix = "SELECT NEC.ENTITYID, NEC.ENTITYCLASS, LD.DEVICEIDENTIFIER "
		 + "FROM LOGICALDEVICE LD, NETWORKENTITYCODE NEC "
		 + "WHERE LD.ENTITYID  = NEC.LOGICALDEVICE AND NEC.ENTITYID IN "
		 + "(SELECT ENTITYID FROM NETWORKENTITYCODE WHERE PROPERTYLOCATION= "
		 + "?"
		 + " )";

		  
	/**
	 * These names must match named queries declared for the entities. Each query returns a single
	 * Long count.
	 */
	private static final String logicaldeviceAssociatedToNetworkLocationCountNamedQuery = "PropertyLocation.logicaldeviceAssociatedToNetworkLocationCount";
	private static final String logicaldeviceAssociatedToNetworkEntityCodeForPlCountNamedQuery = "NetworkEntityCode.logicaldeviceAssociatedToNetworkEntityCodeForPlCount";
	private static final String pipeTerminationPointsAssociatedToNetworkLocationCountNamedQuery = "PropertyLocation.pipeTerminationPointsAssociatedToNetworkLocationCount";
	private static final String pipeTerminationPointsAssociatedToNetworkEntityCodeForPlCountNamedQuery = "NetworkEntityCode.pipeTerminationPointsAssociatedToNetworkEntityCodeForPlCount";
	private static final String networkLocationCodeUniqueCountNamedQuery = "PropertyLocation.networkLocationCodeUniqueCount";
	private static final String propertyLocationIdentifierUniqueCountNamedQuery = "PropertyLocation.propertyLocationIdentifierUniqueCount";
	private static final String isNetworkEntityCodeUniqueForPlCountNamedQuery = "NetworkEntityCode.isNetworkEntityCodeUniqueForPlCount";
	private static final String pipeTerminationPointsAssociatedToNetworkEntityCodeCountNamedQuery = "NetworkEntityCode.pipeTerminationPointsAssociatedToNetworkEntityCodeCount";
	private static final String isServiceLocationUniqueNamedQuery = "PropertyLocation.isServiceLocationUnique";
	private static final String equipmentAssociatedToNetworkLocationCountNamedQuery = "PropertyLocation.equipmentAssociatedToNetworkLocationCount";
	private static final String physicalDeviceAssociatedToNetworkLocationCountNamedQuery = "PropertyLocation.physicalDeviceAssociatedToNetworkLocationCount";
	/* Prevent from creating the instance */
	
	private LocationWorker() {

	}

	/**
	 * Builds a named-parameter IN clause for the given entity ids, split into chunks of 999 entries.
	 * @param oids
	 * @param finder
	 * @return
	 */
	public static String buildInClause( List<Long> oids, Finder finder) {
		
		//Generate the Filter String as token + oids[ ]
		StringBuilder filterStr = new StringBuilder();
		// Ids are split into groups of 999 joined by OR, and each id is bound as its own named
		// parameter entityId_<index>. With 1000 ids the result is "o.entityId IN
		// (:entityId_0,…,:entityId_998 ) OR o.entityId IN ( :entityId_999)".
		for (int i =0; i < oids.size() ;i++) {
			if (i == 0) {
				filterStr.append("o.entityId" + " IN (");
			}else if (i !=0 && i%999 == 0) {
				// i is a multiple of 999
				filterStr.append(" ) " + "OR" +" " +"o.entityId" +" " + "IN" + " ( ");
			}
			// A comma goes before every id except the first of each 999-id group, since that one
			// follows an opening parenthesis.
			if (i!= 0 && (i==0 || i%999 != 0 )) {
				filterStr.append(",");
			}
			// Add a named parameter for the PK value
			String eid = "entityId_"+i;
			filterStr.append(":" +eid);
			// The parameter name uses the running index, so names stay unique across groups and
			// match the placeholders appended above.
			long val = oids.get(i).longValue();
			// set it as  a place Holder Parameter
			finder.addParameter(eid, val);
		}
		
		// Close the IN ClAUSE
		filterStr.append(")");
		return filterStr.toString();
	}

	/**
	 * Checks if the item has a value, not null
	 *
	 * @param item
	 * @return
	 */
	private static boolean isCriteriaItemNotBlank( CriteriaItem item) {
		// The value is cast to String, so items tested here must hold a String or null.
		return item != null && !Utils.checkBlank((String) item.getValue());
	}
    
	
	/**
	 * Check to see if the network entity code is unique within the Property Location passed in.
	 * This allows validation of the network code before applying it to the propertyLoc - also 
	 * allows unique checking in the management of the network entity code entity.
	 *
	 * @param EntityCode
	 * @param propertylocation
	 * @return
	 * @throws ValidationException 
	 */
	public static boolean isNetworkEntityCodeUnique( String EntityCode, PropertyLocation propertylocation) throws ValidationException {

		try {
			EntityManager em =
					PersistenceHelper.makePersistenceManager().getPersistenceManager();
			Query necQuery =
					em.createNamedQuery(isNetworkEntityCodeUniqueForPlCountNamedQuery);
			necQuery.setParameter("anetworkEntityName", EntityCode);
			necQuery.setParameter("apropertyLocation", propertylocation);
			// The named query returns a count. Zero means no code with this name exists within the
			// location.
			long countValue = ((Long) necQuery.getSingleResult()).longValue();
			return (countValue <= 0L);
		} finally {
			// Runs whether the query succeeds or throws.
			RequestPolicyHelper.checkPolicy();
		}
	}


	/**
	 * Check to see if a property location identifier is unique.
	 *
	 * @param locIdentifier
	 * @return
	 * @throws ValidationException 
	 */
	public static boolean isPropertyLocationIdentifierUnique( String locIdentifier) throws ValidationException {
		
		// An empty identifier is treated as unique without querying.
		if (Utils.isEmpty(locIdentifier)) {
			return true;
		}
		try {
			EntityManager em =
				PersistenceHelper.makePersistenceManager().getPersistenceManager();
			Query plQuery =
				em.createNamedQuery(propertyLocationIdentifierUniqueCountNamedQuery);
			plQuery.setParameter("apropertyLocIdentifier", locIdentifier);
			long countValue = ((Long) plQuery.getSingleResult()).longValue();
			return (countValue <= 0);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}


		/**
	 * Check to see if a network location code is unique.
	 *
	 * @param locationCode
	 * @return
	 * @throws ValidationException 
	 */
	//TBD - We need to add the logic for CaseSensitive - Is DB dependent
	public static boolean isNetworkLocationCodeUnique( String locationCode) throws ValidationException {
		try {
			EntityManager em =
					PersistenceHelper.makePersistenceManager().getPersistenceManager();
			Query nlQuery =
					em.createNamedQuery(networkLocationCodeUniqueCountNamedQuery);
			// Unlike the identifier check, an empty or null code is not short-cut and goes to the
			// query as it is.
			nlQuery.setParameter("alocationCodeName", locationCode);
			long countValue = ((Long) nlQuery.getSingleResult()).longValue();
			return (countValue <= 0L);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	
	/**
	 * Validation for Deleting the Place Location
	 *  
	 * @param propertyLoc
	 * @throws ValidationException 
	 */
	static public void validateLocationDelete( PropertyLocation propertyLoc) throws ValidationException {
		
		// Objects At the same GeographicPlaceRel Levels
		Collection<PlaceRel> fromPlaces = propertyLoc.getParentPlaces();
		Collection<PlaceRel> toPlaces = propertyLoc.getChildPlaces();
		
		// A location with related places cannot be deleted
		if (((fromPlaces != null) && (fromPlaces.size() > 0)) ||
		    ((toPlaces != null) && (toPlaces.size() > 0))) { 
			log.validationError( "location.cannotDeleteWithRelatedPlaces", new Object[] {
				propertyLoc.getPropertyLocationIdentifier() });
		}
		
		// If The propertyLocation is neither networkLocation nor serviceLocation there is nothing more to check
		if (!propertyLoc.isNetworkLocation() && !propertyLoc.getIsServiceLocation()) {
			return;
		}
		
		// If a propertyLoc is associated to LogicalDevice even if its not serviceLoc - then we should not delete
		if (logicalDevicesAssociated( propertyLoc, true, false)) {
			// Only direct location associations count here, because the false flag leaves out the
			// location's entity codes.
			log.validationError( "propertyLocation.AlreadyAssociatedtoLogicaldevice", new Object[] {
				propertyLoc.getPropertyLocationIdentifier()});
			return;
		}
		
		//If its associated to pipe termination points
		if (pipeTerminationPointsAssociated( propertyLoc, true, false)) {
			// No return follows this error, so the equipment and physical device checks still run.
			log.validationError( "propertyLocation.AlreadyAssociatedtoPipeTerminations", new Object[] {
				propertyLoc.getPropertyLocationIdentifier()});
		}
		
		//If its associated to Equipments
		if (equipmentsAssociated( propertyLoc, true)) {
			log.validationError( "propertyLocation.AlreadyAssociatedtoEquipment", new Object[] {
				propertyLoc.getPropertyLocationIdentifier()});
			return;
		}

		//If its associated to Physical Device
		if (physicalDevicesAssociated( propertyLoc, true)) {
			log.validationError( "propertyLocation.AlreadyAssociatedtoPhysicalDevice", new Object[] {
				propertyLoc.getPropertyLocationIdentifier()});
			return;
		}

		// If the place is a service location, its consumers and configuration references must be checked.
		if (propertyLoc.getIsServiceLocation()) {
			if (ConsumerUtils.hasActiveConsumers( propertyLoc)) {
				log.validationError( "propertyLocation.consumedCannotBeDeleted", new Object[] {
					propertyLoc.getPropertyLocationIdentifier()});
			}

			// And check references.
			if (ConfigurationUtils.hasActiveConfigurationReferences( propertyLoc)) {
				log.validationError( "propertyLocation.referencedCannotBeDeleted", new Object[] {
					propertyLoc.getPropertyLocationIdentifier()});
			}
		}
	}

	
	/**
	 * Checks whether Property Location is Unique or not.
	 * @param propertyLocation
	 * @return
	 * @throws ValidationException 
	 */
	public static boolean isPropertyLocationNameUnique( PropertyLocation propertyLocation) throws ValidationException {
		// A null location, or one that is not a service location, is always reported as unique.
		boolean isUnique = true;
		// Uniqueness is only checked for service locations
		if (propertyLocation != null && propertyLocation.getIsServiceLocation()) {
			EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
			Query plQuery = em.createNamedQuery(isServiceLocationUniqueNamedQuery);
			plQuery.setParameter("aPropLocName", propertyLocation.getName());
			long countValue = ((Long) plQuery.getSingleResult()).longValue();
			// One or more rows with the same name marks the name as taken.
			if (countValue >=1) {
				isUnique = false;
			}
		}
		return isUnique;

	}

	/**
	 * Checks to see if any Logical Devices are associated with this property location.This method also checks 
	 * if any related network entity codes exist with active logical device
	 *
	 * @param propertyLocation
	 * @param includingPlAsssociations
	 * @param includingNecAssociations
	 * @return
	 * @throws ValidationException 
	 */
	public static boolean logicalDevicesAssociated( PropertyLocation propertyLocation, boolean includingPlAsssociations,
			boolean includingNecAssociations)
			throws ValidationException {
		
		boolean associated = false;
		boolean associatedToNec = false;
		boolean assoicatedToPl = false;

		// With both flags false no query runs and the result is false. The policy check still runs
		// in finally.
		try
		{
			EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
			// First check the place to place relationship
			if (includingPlAsssociations)
			{
				Query plQuery = em.createNamedQuery( logicaldeviceAssociatedToNetworkLocationCountNamedQuery);
				plQuery.setParameter("apropertyLocation", propertyLocation);
				long countValue = ((Long) plQuery.getSingleResult()).longValue();
				
				assoicatedToPl = countValue > 0L;
			}
			//if including necAssociations then go ahead and query on network entity relationships
			if (includingNecAssociations) {
			
				Query necQuery = em.createNamedQuery( logicaldeviceAssociatedToNetworkEntityCodeForPlCountNamedQuery);
				necQuery.setParameter( "apropertyLocation", propertyLocation);
				long countValue = ((Long) necQuery.getSingleResult()).longValue();
				associatedToNec = countValue > 0L;
			}
			
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		associated = assoicatedToPl || associatedToNec;
		return associated;
	}
	
	/**
	 * Counts equipment at the location through the named query. With includingPlAsssociations
	 * false it returns false without querying.
	 */
	public static boolean equipmentsAssociated( PropertyLocation propertyLocation, boolean includingPlAsssociations) throws ValidationException {

		boolean assoicatedToPl = false;
		try
		{
			
			EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
			// check the place to place relationship
			if (includingPlAsssociations)
			{
				Query plQuery = em.createNamedQuery( equipmentAssociatedToNetworkLocationCountNamedQuery);
				plQuery.setParameter("apropertyLocation", propertyLocation);
				long countValue = ((Long) plQuery.getSingleResult()).longValue();
				assoicatedToPl = countValue > 0L;
			}
			

		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		return assoicatedToPl;
	}
	
	/**
	 * Counts physical devices at the location through the named query. With
	 * includingPlAsssociations false it returns false without querying.
	 */
	public static boolean physicalDevicesAssociated( PropertyLocation propertyLocation, boolean includingPlAsssociations) throws ValidationException {

		boolean assoicatedToPl = false;
		try
		{
			EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
			// check the place to place relationship
			if (includingPlAsssociations)
			{
				Query plQuery = em.createNamedQuery( physicalDeviceAssociatedToNetworkLocationCountNamedQuery);
				plQuery.setParameter("apropertyLocation", propertyLocation);
				long countValue = ((Long) plQuery.getSingleResult()).longValue();
				assoicatedToPl = countValue > 0L;
			}

		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		return assoicatedToPl;
		
	}

	/**
	 * Checks if any pipe termination points are associated with the property location and if any related network entity codes are associated with PTPs.
	 *
	 * @param propertyLocation
	 * @param includingPlAsssociations
	 * @param includingNecAssociations
	 * @return
	 * @throws ValidationException 
	 */
	public static boolean pipeTerminationPointsAssociated( PropertyLocation propertyLocation, boolean includingPlAsssociations,
			boolean includingNecAssociations)
			throws ValidationException {

		List<NetworkEntityCode> necList = new ArrayList();
		boolean associated = false;
		boolean associatedToNec = false;
		boolean assoicatedToPl = false;
		try {
			EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();

			// check the place to place relationship
			if (includingPlAsssociations) {

				Query plQuery = em.createNamedQuery( pipeTerminationPointsAssociatedToNetworkLocationCountNamedQuery);
				plQuery.setParameter("apropertyLocation", propertyLocation);
				long countValue = ((Long) plQuery.getSingleResult()).longValue();
				assoicatedToPl = countValue > 0L;
			}

			if (includingNecAssociations) {

				Query necQuery = em.createNamedQuery( pipeTerminationPointsAssociatedToNetworkEntityCodeForPlCountNamedQuery);
				necQuery.setParameter( "apropertyLocation", propertyLocation);
				long countValue = ((Long) necQuery.getSingleResult()).longValue();

				associatedToNec = countValue > 0L;
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		// && binds tighter than ||. Since associatedToNec is set only when
		// includingNecAssociations is true, this equals assoicatedToPl || associatedToNec.
		associated = assoicatedToPl || associatedToNec && includingNecAssociations;
		return associated;
	}

	
	/**
	 * Returns the oid of the logical device associated with the network entity code.
	 *
	 * @param nec
	 * @return
	 */
	public static String logicalDeviceAssociatedToNetworkEntityCode( NetworkEntityCode nec) {
		
		// The entity code must have a logical device; the result is that device's oid.
		return nec.getLogicalDevice().getOid();
	}
	
	/**
	 * Checks to see if the network entity code has pipe termination points associated to it.
	 *
	 * @param nec
	 * @return
	 * @throws ValidationException 
	 */
	public static boolean pipeTerminationPointsAssociatedToNetworkEntityCode( NetworkEntityCode nec) throws ValidationException {

		boolean associated = false;

		try {
			EntityManager em =
					PersistenceHelper.makePersistenceManager().getPersistenceManager();
			Query necQuery =
					em.createNamedQuery(pipeTerminationPointsAssociatedToNetworkEntityCodeCountNamedQuery);
			necQuery.setParameter("anetworkEntityCode", nec);
			long countValue = ((Long) necQuery.getSingleResult()).longValue();
			associated = countValue > 0L;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		return associated;
	}
	
		public static Map<String, String> getSupportedCountries()
	{
		// Loaded on first use and kept in a static map for later calls.
		if (countries == null) {
			Map<String, String> loaded = new TreeMap<String, String>();
			Locale lcl = Locale.getDefault();

			// Reads <UIM_HOME>/config/resources/logging/countries.properties.
			String filePath = Constants.UIM_HOME + Constants.FILE_SEPERATOR + "config" + Constants.FILE_SEPERATOR + "resources" + Constants.FILE_SEPERATOR + "logging"
					+ Constants.FILE_SEPERATOR + (COUNTRIES_FILE + ".properties");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filePath);
				Properties properties = new Properties();
				properties.load(fis);
				Enumeration keys = properties.propertyNames();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					// The map is keyed by the property value and maps to the property key, sorted
					// by value. If two keys share a value, the one enumerated last wins.
					loaded.put(properties.getProperty(key), key);
				}
			} catch (FileNotFoundException fnfe) {
				log.error(BLANK, fnfe);
				// A missing or unreadable file returns an empty map that is not kept, so a later
				// call reads the file again.
				return loaded;
			} catch (IOException ioe) {
				log.error(BLANK, ioe);
				return loaded;
			}
			finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e)
				{}
			}
			countries = loaded;
		}
		return countries;
	}
		
	
	/**
	 * Returns two lists in an Object[2]. Index 0 holds the select columns, always starting with
	 * ENTITYID and ENTITYCLASS. Index 1 holds "column ASC" or "column DESC" entries in sort option
	 * order.
	 */
	public static Object[] getSortSelectAndOrderClauseParams(List<SortOption> sortOptions) {
		List <String> sortSelectClauseParams = new ArrayList<String>();
		List <String> sortOrderClauseParams = new ArrayList<String>();
		
		// Since this is the NetworentityCode and PropertyLocation- Default Returning the NEC and PL entityId
		sortSelectClauseParams.add(ENTITYID);
		sortSelectClauseParams.add(ENTITYCLASS);
		Object sortSelectAndOrderClauseParams[] = new Object[2];
		for (SortOption  sortOption : sortOptions) {
			
			String fieldName = sortOption.getSortProperty();
			
			SortOrder sortOrder = sortOption.getSortOrder();
			// Setting default sort order to ascending
			String sortOrdering = "ASC";
			// Anything but DESCENDING, null included, sorts ascending.
			if (sortOrder == SortOrder.DESCENDING) {
				sortOrdering = "DESC";
			}
			// ENTITYID is matched ignoring case and is only ordered on, since it is already in the
			// select list.
			if (fieldName.equalsIgnoreCase(ENTITYID)) {
				sortOrderClauseParams.add(ENTITYID + " "+ sortOrdering);
				continue;
			}
			
			
			//Get PropertyAddress column name corresponding to field name from Map, if not present in map
			// get it from platform and put it in map
			String propAddressColumnName= propAddressEntityFieldColumnMap.get(fieldName);
			// A field with no address column is cached as BLANK, so the entity metadata is looked
			// up once per field name. "name" is never looked up on the address.
			if (propAddressColumnName  == null && !fieldName.equals(NAME)) {
				propAddressColumnName = SQLQueryHelper.getColumnNameForEntityField(PropertyAddress.class, fieldName);
				if(propAddressColumnName == null)
				{
					propAddressColumnName = BLANK;
				}
				propAddressEntityFieldColumnMap.put(fieldName, propAddressColumnName);
			}

			if (!Utils.checkBlank(propAddressColumnName) && !fieldName.equals(NAME)) {
					sortSelectClauseParams.add(propAddressColumnName);
					sortOrderClauseParams.add(propAddressColumnName + " "+ sortOrdering);
			} else {
				//Get PropertyLocation column name corresponding to field name from Map, if not present in map
				// get it from platform and put it in map
				String propLocationColumnName = propLocEntityFieldColumnMap.get(fieldName);
				if (propLocationColumnName == null) {
					propLocationColumnName = SQLQueryHelper.getColumnNameForEntityField(PropertyLocation.class, fieldName);
					if(propLocationColumnName == null)
					{
						propLocationColumnName = BLANK;
					}
					propLocEntityFieldColumnMap.put(fieldName, propLocationColumnName);
				}
				// A PL column equal to the address column is skipped, so the same column is not
				// selected twice.
				if (!Utils.checkBlank(propLocationColumnName) && !propLocationColumnName.equals(propAddressColumnName)) {
						sortSelectClauseParams.add(propLocationColumnName);
						sortOrderClauseParams.add(propLocationColumnName + " "+ sortOrdering);
				}
				
				//Get NetworkEntityCode column name corresponding to field name from Map, if not present in map
				// get it from platform and put it in map
				
				String networkEntityCodeColumnName = networkEntityCodeEntityFieldColumnMap.get(fieldName);
				if (networkEntityCodeColumnName == null) {
					networkEntityCodeColumnName = SQLQueryHelper.getColumnNameForEntityField(NetworkEntityCode.class, fieldName);
					if(networkEntityCodeColumnName == null)
					{
						networkEntityCodeColumnName = BLANK;
					}					
					networkEntityCodeEntityFieldColumnMap.put(fieldName, networkEntityCodeColumnName);
				}
				// The NEC column is added only when it differs from both other columns. A field
				// that maps to the same column name on PL and NEC is therefore selected and
				// ordered once.
				if (!Utils.checkBlank(networkEntityCodeColumnName) && !networkEntityCodeColumnName.equals(propLocationColumnName) && !networkEntityCodeColumnName.equals(propAddressColumnName)) {
					sortSelectClauseParams.add(networkEntityCodeColumnName);
					sortOrderClauseParams.add(networkEntityCodeColumnName + " "+ sortOrdering);	
				}
			}

		}
		sortSelectAndOrderClauseParams[0]= sortSelectClauseParams;
		sortSelectAndOrderClauseParams[1]= sortOrderClauseParams;
		return sortSelectAndOrderClauseParams;
	}
	
	//Appends the property location filters; keys and values collect the bind parameters
	private static Integer buildPLQuery(LocationSearchCriteria locationCriteria, Integer paramNumber, 
			List<Integer> keys, List<Object> values, StringBuilder whereClause )
	{
		//Get the PropertyLocation Attributes to filter
		CriteriaItem latitude = locationCriteria.getLatitude();
		CriteriaItem longitude = locationCriteria.getLongitude();
		CriteriaItem horizontal = locationCriteria.getHorizontal();
		CriteriaItem vertical = locationCriteria.getVertical();
		CriteriaItem propertyName = locationCriteria.getPropertyName();
		//Boolean Searching Parameters
		boolean non_validated_address = locationCriteria.isNonValidatedAddressOnly();
		boolean accept_address_as_is = locationCriteria.isAcceptedAsIsAddressOnly();
		boolean serviceLocationOnly = locationCriteria.isServiceLocationOnly();
		boolean networkLocationOnly = locationCriteria.isNetworkLocationOnly();
				
		if (isCriteriaItemNotBlank(propertyName))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(PROPERTYLOCATIONNAME, propertyName.getOperator(),propertyName.getValue(), paramNumber, keys, values);
			whereClause.append(whereClause.length() == 0 ? str : AND + str);
			// paramNumber is a boxed Integer, so the increment rebinds only this local; the caller
			// sees the advance only through the returned value.
			paramNumber++;
		}
		
		//CriteriaItem (latitude) is not blank
		if (isCriteriaItemNotBlank(latitude))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(LATITUDE, latitude.getOperator(), latitude.getValue(), paramNumber, keys, values);
			whereClause.append(whereClause.length() == 0 ? str : AND + str);
			paramNumber++;
		}
		
		if (isCriteriaItemNotBlank(longitude)) {
			String str = SQLQueryHelper.translateSQLStringMatch(LONGITUDE, longitude.getOperator(), longitude.getValue(), paramNumber, keys, values);
			whereClause.append(whereClause.length() == 0 ? str :  AND + str);
			paramNumber++;
		}
		
		if (isCriteriaItemNotBlank(horizontal))
		{
				String str = SQLQueryHelper.translateSQLStringMatch(HORIZONTAL, horizontal.getOperator(), horizontal.getValue(),paramNumber, keys, values);
				whereClause.append(whereClause.length() == 0 ? str :  AND + str);
				paramNumber++; 
		}
		
		if(isCriteriaItemNotBlank(vertical))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(VERTICAL, vertical.getOperator(), vertical.getValue(), paramNumber, keys, values);
			whereClause.append(whereClause.length() == 0 ? str : AND + str);
			paramNumber++;
		}
		
		// The flag filters below add literal conditions with no bind, so they do not advance
		// paramNumber.
		if (non_validated_address) {
			if (whereClause.length() > 0) {
				whereClause.append(AND);
			}
			whereClause.append(HAS_NONVALIDATED_ADDRESS_TRUE); // PL.HASNONVALIDATEDADDRESS = 1
		}
		
		if (accept_address_as_is) {
			if (whereClause.length() > 0) {
				whereClause.append(AND);
			}
			whereClause.append(HAS_NONACCEPTED_ADDRESS_FALSE); // PL.HASNONACCEPTEDADDRESS = 0
		}
		
		
		// PL.ISSERVICELOCATION = 1
		if (serviceLocationOnly) {
			if (whereClause.length() > 0) {
				whereClause.append(AND);
			}
			whereClause.append(IS_SERVICE_LOCATION_TRUE);
		}
		
		// PL.NETWORKLOCATIONCODE IS NOT NULL
		if (networkLocationOnly) {
			if (whereClause.length() > 0) {
				whereClause.append(AND);
			}
			whereClause.append(IS_NETWORK_LOCATION_TRUE);	
		}
			

		return paramNumber;
	}
	
	/**
	 * Appends the property address filters against the PA alias. The caller must already have PA
	 * in the from clause, joined to PL. Returns the next free bind index.
	 */
	private static Integer buildPAQuery(LocationSearchCriteria locationCriteria, Integer paramNumber,
			List<Integer> keys, List<Object> values,
			StringBuilder whereCluase) 
	{

		CriteriaItem streetAddress = locationCriteria.getStreetAddress();
		CriteriaItem subUnit = locationCriteria.getSubUnit();
		CriteriaItem subArea = locationCriteria.getSubArea();
		CriteriaItem city = locationCriteria.getCity();
		CriteriaItem state = locationCriteria.getState();
		CriteriaItem postalCode = locationCriteria.getPostalCode();
		CriteriaItem country = locationCriteria.getCountry();

		if (isCriteriaItemNotBlank(streetAddress))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(STREETADDRESS, streetAddress.getOperator(), streetAddress.getValue(), paramNumber, keys, values);
			whereCluase.append(whereCluase.length() == 0 ? str: AND + str);
			paramNumber++;
		}
		
		if (isCriteriaItemNotBlank(subUnit))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(SUBUNIT, subUnit.getOperator(), subUnit.getValue(), paramNumber, keys, values);
			whereCluase.append(whereCluase.length() == 0 ? str : AND + str );
			paramNumber++;
		}
		
		if (isCriteriaItemNotBlank(subArea))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(SUBAREA, subArea.getOperator(), subArea.getValue(), paramNumber, keys, values);
			whereCluase.append(whereCluase.length() == 0 ? str : AND + str );
			paramNumber++;
		}
		
		if (isCriteriaItemNotBlank(city))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(CITY, city.getOperator(), city.getValue(), paramNumber, keys, values);
			whereCluase.append(whereCluase.length() == 0 ? str : AND + str );
			paramNumber++;
		}
		
		if (isCriteriaItemNotBlank(state))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(STATE, state.getOperator(), state.getValue(), paramNumber, keys,values);
			whereCluase.append(whereCluase.length() == 0 ? str: AND + str );
			paramNumber++;
		}
		
		if (isCriteriaItemNotBlank(postalCode))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(POSTALCODE, postalCode.getOperator(), postalCode.getValue(), paramNumber, keys, values);
			whereCluase.append(whereCluase.length() == 0 ? str : AND + str );
			paramNumber++;
		}
		
		if (isCriteriaItemNotBlank(country))
		{
			String str = SQLQueryHelper.translateSQLStringMatch(COUNTRY,country.getOperator(), country.getValue(), paramNumber, keys, values);
			whereCluase.append(whereCluase.length() == 0 ? str : AND + str);
			paramNumber++;
		}
		return paramNumber;
	}

	/**
	 * 
	 * Builds where and from clause for characteristics:
	 * 
	 * WHERE, FORM and PARAMETERS
	 * 
	 * Converting PLACE_CHAR_PARAM (SQL DB TABLE and Fields) with its matached
	 * characteristicData Parameter
	 * 
	 * @param aCharacteristicData
	 * @param paramNumber
	 * @param keys
	 * @param values
	 * @param whereCluase
	 * @param fromClause
	 * @param isPropertyLocationIncluded
	 * @return
	 */
	public static int buildCharacteristicFilter(List<CriteriaItem> aCharacteristicData,
			Integer paramNumber, List<Integer> keys, List<Object> values,
			StringBuilder whereCluase,
			StringBuilder fromClause,
			boolean isPropertyLocationIncluded) {

		if (!Utils.isEmpty(aCharacteristicData))
		{
			String fieldType = null;
			// When this is false the entity code query has no PL yet, so PL is joined here before
			// any characteristic alias refers to it.
			if (!isPropertyLocationIncluded) 
			{
				fromClause.append(FROM_CLAUSE_PL_JOIN);
				whereCluase.append(whereCluase.length() == 0 ? NEC_PL_JOIN : AND + NEC_PL_JOIN );
			}
			
			
			//Generate the Characteristic Item Dynamically by the extraction of CharacteristicData
			//CharacteristicData can be Number || String || Date
			//Use the key[number] and values[object] to add the Parameters to Finder
			int i =0;
			// Each characteristic gets its own PLACE_CHAR alias, CHARAC0, CHARAC1 and so on, so
			// that several characteristics can each be matched against the same place. i advances
			// only for items that add a join, so the aliases stay consecutive.
			for (CriteriaItem characteristicData : aCharacteristicData)
			{
				CriteriaOperator criteriaOperator = characteristicData.getOperator();
				// A missing operator is treated as EQUALS.
				if (criteriaOperator == null)
				{
					criteriaOperator = CriteriaOperator.EQUALS;
				}
				String charName = characteristicData.getName();
				// The item's value must not be null, because it is turned into a string before the
				// blank check.
				String charValue = characteristicData.getValue().toString();

				if (!Utils.checkBlank(charName) && !Utils.isEmpty(charValue))
				{
					
					StringBuilder PlaceCharParamItr = new StringBuilder(CHARAC).append(i);

					String FROM_CLAUSE_PL_CHAR_JOIN_ITR = FROM_CLAUSE_PL_CHAR_JOIN;
					FROM_CLAUSE_PL_CHAR_JOIN_ITR =  FROM_CLAUSE_PL_CHAR_JOIN_ITR.replace(PLACE_CHAR_PARAM,PlaceCharParamItr);
			
					fromClause.append(FROM_CLAUSE_PL_CHAR_JOIN_ITR);
					String PL_PLCHAR_JOIN_ITR =  PL_PLCHAR_JOIN;
					PL_PLCHAR_JOIN_ITR = PL_PLCHAR_JOIN_ITR.replace(PLACE_CHAR_PARAM,PlaceCharParamItr);
					
					whereCluase.append(whereCluase.length() == 0 ? PL_PLCHAR_JOIN_ITR:AND + PL_PLCHAR_JOIN_ITR);
					String PROPERTYLOCATIONCHARNAME_ITR = PROPERTYLOCATIONCHARNAME;
					PROPERTYLOCATIONCHARNAME_ITR = PROPERTYLOCATIONCHARNAME_ITR.replace(PLACE_CHAR_PARAM, PlaceCharParamItr);
					String PROPERTYLOCATIONCHARVALUE_ITR = PROPERTYLOCATIONCHARVALUE;
					PROPERTYLOCATIONCHARVALUE_ITR =  PROPERTYLOCATIONCHARVALUE_ITR.replace(PLACE_CHAR_PARAM,PlaceCharParamItr);
					if ((characteristicData instanceof ExtendedCriteriaItem) &&  
							(((ExtendedCriteriaItem)characteristicData).getFieldValueType() != null) && 
							(!((ExtendedCriteriaItem)characteristicData).getFieldValueType().equals("Number_Char")) )
					{
					}
					if (characteristicData instanceof ExtendedCriteriaItem)
					{
						fieldType = ((ExtendedCriteriaItem)characteristicData).getFieldValueType();
					    if (fieldType != null && fieldType.equals("String_Char"))
					    {
					    	// Text characteristics bind two parameters: the characteristic name
					    	// with EQUALS, and the value with the requested operator.
					    	String str = SQLQueryHelper.translateSQLStringMatch(PROPERTYLOCATIONCHARNAME_ITR, CriteriaOperator.EQUALS, charName, paramNumber, keys, values);
							whereCluase.append(whereCluase.length() == 0 ? str : AND + str);
							paramNumber++;
							String charStr = SQLQueryHelper.translateSQLStringMatch(PROPERTYLOCATIONCHARVALUE_ITR, criteriaOperator, charValue, paramNumber, keys, values);
							whereCluase.append(whereCluase.length() == 0 ? charStr : AND + charStr);
							paramNumber++;
					    }
					    else if (fieldType != null && fieldType.equals("Number_Char"))
					    {
					    	String str = SQLQueryHelper.translateSQLStringMatch(PROPERTYLOCATIONCHARNAME_ITR, CriteriaOperator.EQUALS, charName, paramNumber, keys, values);
							whereCluase.append(whereCluase.length() == 0 ? str : AND + str);
							paramNumber++;
							String operator = null;
							// Only GREATER_THAN and LESS_THAN get their own comparison. Every
							// other operator compares with "=".
							if ((criteriaOperator == CriteriaOperator.GREATER_THAN)) {
								operator = ">";
							} else if ((criteriaOperator == CriteriaOperator.LESS_THAN)) {
								operator = "<";
							} else {
								operator = "=";
							}
							//Regular Expression to check for numeric or not
							final String regExpStr = "^[-+]?[0-9]*[.]?[0-9]*$";
							StringBuilder numericFilter = new StringBuilder();
							//Converting the String to Numeric Form by cheking first wheather its numeric or not 
							numericFilter.append("TO_NUMBER(DECODE(REGEXP_INSTR(" + PROPERTYLOCATIONCHARVALUE_ITR + ", '" + regExpStr + "'), 1, "
		                            			+ PROPERTYLOCATIONCHARVALUE_ITR + ", NULL))");
							numericFilter.append(operator);
							// Only a numeric literal is written into the SQL text
							numericFilter.append(" ").append(charValue.matches(regExpStr) ? charValue : "NULL");
							whereCluase.append(whereCluase.length() == 0 ? numericFilter : " AND " + numericFilter);
					    }
						else if (fieldType != null && fieldType.equals("Date_Char"))
						{
							DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
							// Date values are formatted as MM/dd/yyyy and matched as text.
							// DateFormat.format accepts only a Date or a Number here.
							charValue = df.format(characteristicData.getValue());
							// Only EQUALS adds conditions for dates. Any other operator leaves
							// just the join to PLACE_CHAR for this alias.
							if (criteriaOperator == CriteriaOperator.EQUALS) {
								String str = SQLQueryHelper.translateSQLStringMatch(PROPERTYLOCATIONCHARNAME_ITR, CriteriaOperator.EQUALS, charName, paramNumber, keys, values);
								whereCluase.append(whereCluase.length() == 0 ? str : AND + str);
								paramNumber++;
								String charStr = SQLQueryHelper.translateSQLStringMatch(PROPERTYLOCATIONCHARVALUE_ITR, criteriaOperator, charValue, paramNumber, keys, values);
								whereCluase.append(whereCluase.length() == 0 ? charStr : AND + charStr);
								paramNumber++;
							}
						}
					    else
				        {
				            // Other value types are matched on the value alone, without a
				            // condition on the characteristic name.
				            String charStr = SQLQueryHelper.translateSQLStringMatch(PROPERTYLOCATIONCHARVALUE_ITR, criteriaOperator, charValue, paramNumber, keys, values);
				            whereCluase.append(whereCluase.length() == 0 ? charStr : AND + charStr);
				            paramNumber++;
				        }	        
					}
					i++;
				}
			}
		}
		return paramNumber;

	}
	/**
	 * Consolidate all of the filter criteria from both entity types (NetworkEntityCode and PropertyLocation) and concatenates
	 * the filters with the unionAll
	 * Appends the Pl and PA Subquery Clauses , Its assumed that it appends -> from PL or PA with Join its ID
	 * Appends the Characteristics Attributes Only if entity Fields included
	 * Include PL and PA Fields into NEC Query to make UNION
	 *
	 *
	 * @param locationCriteria - contains the information for build the search filter
	 * @param keys - parameter indexes of the bind values
	 * @param values - bind values
	 * @return
	 */
	public static StringBuilder buildFunctionalSQLString( LocationSearchCriteria locationCriteria , 
														   List<Integer> keys,
														   List<Object> values)
	{
		// The result has the form "NEC select … UNION ALL PL select …". The first half returns
		// entity codes and the second returns property locations, each as ENTITYID and ENTITYCLASS
		// followed by any sort columns.
		CriteriaItem networkEntityLocation = locationCriteria.getNetworkEntityLocationCode();
		
		
		//String and parameter for the Select Filter Clause
		StringBuilder select_Clause_NetworkEntityCode = new StringBuilder(DEFAULT_SELECT_CLAUSE_NETWORKENTITYCODE);
		StringBuilder select_Clause_PropertyLocation = new StringBuilder(DEFAULT_SELECT_CLAUSE_PROPERTYLOCATION);
		//String and parameters for the FromFilter
		StringBuilder from_Clause_NetworkEntityCode  = new StringBuilder(DEFAULT_FROM_CLAUSE_NETWORKENTITYCODE);
		StringBuilder from_Clause_PropertyLocation   = new StringBuilder (DEFAULT_FROM_CLAUSE_PROPERTYLOCATION);
		// String and parameters for where filter clause for network and propertylocation
		StringBuilder where_Clause_NetworkEntityCode = new StringBuilder ();
		StringBuilder where_Clause_PropertyLocation = new StringBuilder ();
		boolean isPropertyAddressIncluded = false;
		boolean isPropertyLocationIncluded = false;
		// Initialize for default parameter index
		Integer paramNumber = new Integer(1);
		if (isCriteriaItemNotBlank(networkEntityLocation))
		{
			String necstr = SQLQueryHelper.translateSQLStringMatch(NETWORKLOCATIONENTITYCODE, networkEntityLocation.getOperator(), networkEntityLocation.getValue(), paramNumber, keys,values);
			where_Clause_NetworkEntityCode.append(where_Clause_NetworkEntityCode.length() == 0 ? necstr : AND + necstr);
			paramNumber++;	
		}
		//Only PL and PA Entity fields included in NEC Search Filter Criteria
		if (isPropertyLocationPopulatedInCriteria(locationCriteria) || isPropertyAddressPopulatedInCriteria(locationCriteria)) 
		{
			// PL is joined into the entity code query whenever PL or PA criteria exist, because
			// address rows are reached through PA.PROPERTYLOCATION = PL.ENTITYID.
			from_Clause_NetworkEntityCode.append(FROM_CLAUSE_PL_JOIN);
			where_Clause_NetworkEntityCode.append(where_Clause_NetworkEntityCode.length() == 0 ? NEC_PL_JOIN : AND + NEC_PL_JOIN );
			isPropertyLocationIncluded = true;
			paramNumber = buildPLQuery(locationCriteria,paramNumber,keys,values,where_Clause_NetworkEntityCode);
		}
		//PA Query building After NEC and PL
		if (isPropertyAddressPopulatedInCriteria(locationCriteria))
		{
			// PA criteria are applied to both halves, so this one flag covers both queries and
			// keeps the sort handling below from joining PA a second time.
			isPropertyAddressIncluded = true;
			if (debugEnabled)
				log.debug(BLANK,"NEC Query :  (PA JOIN WITH PL) JOIN WITH NEC  ");
			from_Clause_NetworkEntityCode.append(FROM_CLAUSE_PA_JOIN);
			where_Clause_NetworkEntityCode.append(where_Clause_NetworkEntityCode.length() == 0 ? PA_PL_JOIN : AND + PA_PL_JOIN );
			paramNumber = buildPAQuery(locationCriteria,paramNumber,keys,values,where_Clause_NetworkEntityCode);
		}
		//Include PL Characterisics Attributes if its not Included Earlier
		if (!Utils.isEmpty(locationCriteria.getCharacteristicData()))
		{
			// Characteristics join through PL. Passing false makes buildCharacteristicFilter add
			// the PL join itself when no PL or PA criterion has done so.
			if (!isPropertyLocationIncluded) {
				paramNumber = buildCharacteristicFilter(locationCriteria.getCharacteristicData(), paramNumber, keys, values, where_Clause_NetworkEntityCode, from_Clause_NetworkEntityCode,false);
				isPropertyLocationIncluded = true;
			} else  {
				paramNumber = buildCharacteristicFilter(locationCriteria.getCharacteristicData(), paramNumber, keys, values, where_Clause_NetworkEntityCode, from_Clause_NetworkEntityCode, true);
			}
		}
		//***********************************************Query 1 for NetworkEntity Code Search Ends ***************************************//
		/*******************PLQuery 2 for Propertyy Location Query - Starts HERE**************************************************************/
		//Start the Property Location for the UNION ALL
		if (isCriteriaItemNotBlank(networkEntityLocation))
		{
			// The same search value is bound a second time for the location half, here against
			// PL.NETWORKLOCATIONCODE instead of the entity code column.
			String plstr = SQLQueryHelper.translateSQLStringMatch(NETWORKLOCATIONCODE, networkEntityLocation.getOperator(),networkEntityLocation.getValue(), paramNumber, keys, values);
			where_Clause_PropertyLocation.append(where_Clause_PropertyLocation.length() == 0 ? plstr : AND + plstr);
			paramNumber++;
		}
			
		//Get the PropertyLocation Attributes to filter
		if (isPropertyLocationPopulatedInCriteria(locationCriteria)) 
		{
			paramNumber = buildPLQuery(locationCriteria,paramNumber,keys,values,where_Clause_PropertyLocation);
		}

		//Get the PropertyAddress Attribute to filter
		if (isPropertyAddressPopulatedInCriteria(locationCriteria)) 
		{
		    isPropertyAddressIncluded = true;
		    if (debugEnabled)
		    	log.debug(BLANK,"Property Location Query :  (PA JOIN WITH PL) ");
		    from_Clause_PropertyLocation.append(FROM_CLAUSE_PA_JOIN);
		    where_Clause_PropertyLocation.append(where_Clause_PropertyLocation.length() == 0 ? PA_PL_JOIN : AND + PA_PL_JOIN );
		    paramNumber = buildPAQuery(locationCriteria,paramNumber,keys,values,where_Clause_PropertyLocation);
		}
		
		//Default Entity Class name of GeographicPlace is used to add a filter.
		Class propertyLocationEntityClass = typeRegistry.classFor(PropertyLocation.class);
		// Without this filter every GEOGRAPHICPLACE row would be a candidate, so only rows whose
		// ENTITYCLASS equals the simple name of the class the registry maps PropertyLocation to
		// are kept. This also means the location half always has a WHERE clause.
		String entityClsStr = SQLQueryHelper.translateSQLStringMatch(PROPERTYLOCATIONENTITYCLASS, CriteriaOperator.EQUALS, propertyLocationEntityClass.getSimpleName(), paramNumber, keys, values);
		where_Clause_PropertyLocation.append(where_Clause_PropertyLocation.length() == 0 ? entityClsStr : AND + entityClsStr);
		paramNumber++;

		
		//Append Characteristics
		 if ( !Utils.isEmpty(locationCriteria.getCharacteristicData())) {
			
				paramNumber = buildCharacteristicFilter(locationCriteria.getCharacteristicData(), paramNumber, keys, values, where_Clause_PropertyLocation, from_Clause_PropertyLocation, true);
		 }
		
		
		//Sorting - Handling of Sort Options, sort fields - sort fields could be either network entity code or property location
		SearchPolicy searchPolicy = locationCriteria.getSearchPolicy();
		if (!Utils.checkNull(searchPolicy)) {
			List<SortOption> sortOpts = searchPolicy.getSortOptions();
			
			if (!Utils.isEmpty(sortOpts)) {
				// If the Field either in PropertyAddress or PropertyLocation Add to SELECT Clause
				for (SortOption sortOption : sortOpts)
				{
					String fieldName = sortOption.getSortProperty();
					// A sort field named "name" skips the address lookup and is always taken from
					// PL.
					if (!fieldName.equals(NAME))
					{
						//Get PropertyAddress column name corresponding to field name from Map, if not present in map
						// get it from platform and put it in map
						String propAddressColumnName = propAddressEntityFieldColumnMap.get(fieldName);
						if (propAddressColumnName  == null)
						{
							propAddressColumnName = SQLQueryHelper.getColumnNameForEntityField(PropertyAddress.class, fieldName);
							if(propAddressColumnName == null) {
								propAddressColumnName = BLANK;
							}
							propAddressEntityFieldColumnMap.put(fieldName, propAddressColumnName);
						}
						
						//If the Column Belongs to the Property Address, Append to the SELECT and FROM Clause of Query
						if (!Utils.isBlank(propAddressColumnName))
						{
							// The first address sort field joins PA into both halves, and PL into
							// the entity code half if it is not there yet; later address fields
							// reuse these joins.
							if (!isPropertyAddressIncluded) {
								// Join PL into the NEC query if it is not joined yet
								if(!isPropertyLocationIncluded) {
									from_Clause_NetworkEntityCode.append(FROM_CLAUSE_PL_JOIN);
									where_Clause_NetworkEntityCode.append(where_Clause_NetworkEntityCode.length() == 0 ? LocationWorker.NEC_PL_JOIN : LocationWorker.AND + LocationWorker.NEC_PL_JOIN);
									isPropertyLocationIncluded = true;
								}
								//NEC Query Building - Append Property Address Fields and the PA query and Where Clause of Query
								from_Clause_NetworkEntityCode.append(FROM_CLAUSE_PA_JOIN);
								where_Clause_NetworkEntityCode.append(where_Clause_NetworkEntityCode.length() == 0 ? PA_PL_JOIN : AND + PA_PL_JOIN );
								//PL Query Building
								from_Clause_PropertyLocation.append(FROM_CLAUSE_PA_JOIN);
								where_Clause_PropertyLocation.append(where_Clause_PropertyLocation.length() == 0 ? PA_PL_JOIN : AND + PA_PL_JOIN );
								isPropertyAddressIncluded = true;
								
							}
							
							select_Clause_NetworkEntityCode.append(" , PA.").append(propAddressColumnName).append(" ");
							select_Clause_PropertyLocation.append(" , PA.").append(propAddressColumnName).append(" ");
							continue;
	
						
						}
					}
					
					//Get PropertyLocation column name corresponding to field name from Map, if not present in map
					// get it from platform and put it in map
					String propLocationColumnName = propLocEntityFieldColumnMap.get(fieldName);
					if (propLocationColumnName == null)
					{
						propLocationColumnName = SQLQueryHelper.getColumnNameForEntityField(PropertyLocation.class, fieldName);
						if(propLocationColumnName == null) {
							propLocationColumnName = BLANK;
						}
						propLocEntityFieldColumnMap.put(fieldName, propLocationColumnName);
					}
					
					//Get NetworkEntityCode column name corresponding to field name from Map, if not present in map
					// get it from platform and put it in map
					String networkEntityCodeColumnName = networkEntityCodeEntityFieldColumnMap.get(fieldName);
					if (networkEntityCodeColumnName == null) {
						networkEntityCodeColumnName = SQLQueryHelper.getColumnNameForEntityField(NetworkEntityCode.class, fieldName);
						if(networkEntityCodeColumnName == null) {
							networkEntityCodeColumnName = BLANK;
						}
						networkEntityCodeEntityFieldColumnMap.put(fieldName, networkEntityCodeColumnName);
						
					}
					
					// Sorting by name needs PL in the entity code half too, so it is joined here
					// if no criterion has joined it yet.
					if (fieldName.equals(NAME)) {
						
						if(!isPropertyLocationIncluded) {
							from_Clause_NetworkEntityCode.append(FROM_CLAUSE_PL_JOIN);
							where_Clause_NetworkEntityCode.append(where_Clause_NetworkEntityCode.length() == 0 ? LocationWorker.NEC_PL_JOIN : LocationWorker.AND + LocationWorker.NEC_PL_JOIN);
							isPropertyLocationIncluded = true;
						}
						//the name is taken from PL in both queries
						select_Clause_NetworkEntityCode.append(" , PL.").append(propLocationColumnName).append(" ");
						select_Clause_PropertyLocation.append(" , PL.").append(propLocationColumnName).append(" ");
						
					} else {
						// A field that exists on only one entity gets a NULL AS column on the
						// other side, so the union columns still line up. A field that maps to
						// neither entity is logged and adds no column.
						if (Utils.checkBlank(networkEntityCodeColumnName) && !Utils.checkBlank(propLocationColumnName)) {
							//if there is no column coresponding to name in NEC get it from PL and match the values
							select_Clause_NetworkEntityCode.append(" , " ).append("NULL AS ").append(propLocationColumnName).append(" ");
							select_Clause_PropertyLocation.append(" , PL.").append(propLocationColumnName).append(" ");
						} else if (Utils.checkBlank(propLocationColumnName) && !Utils.checkBlank(networkEntityCodeColumnName)){
						    select_Clause_PropertyLocation.append(" , " ).append("NULL AS ").append(networkEntityCodeColumnName).append(" ");
						    select_Clause_NetworkEntityCode.append(" , NEC.").append(networkEntityCodeColumnName).append(" ");
							
						} else if (!Utils.checkBlank(propLocationColumnName) && !Utils.checkBlank(networkEntityCodeColumnName)) {
							select_Clause_NetworkEntityCode.append(" , NEC.").append(networkEntityCodeColumnName).append(" ");
							select_Clause_PropertyLocation.append(" , PL.").append(propLocationColumnName).append(" ");
							
						} else {
						// Invalid field name
							log.error(BLANK,"Invalid sort parameter "+ fieldName + " to sort with");
						}

					}
			
				}	
		   }
			
		}
		//Append all select clause and where clause
		StringBuilder networkEntityCode_SqlQuery = select_Clause_NetworkEntityCode.append(from_Clause_NetworkEntityCode);
		// The entity code half gets no WHERE when no criterion was given and no join was needed.
		if (!Utils.checkBlank(where_Clause_NetworkEntityCode.toString())) {
			networkEntityCode_SqlQuery.append(WHERE).append(where_Clause_NetworkEntityCode);
		}
		StringBuilder propertyLocation_SqlQuery = select_Clause_PropertyLocation.append(from_Clause_PropertyLocation);
		if (!Utils.checkBlank(where_Clause_PropertyLocation.toString())) {
			propertyLocation_SqlQuery.append(WHERE).append(where_Clause_PropertyLocation);
			
		}
		//Generate the SQL SearchFilter
		StringBuilder sqlQuery = networkEntityCode_SqlQuery.append(UNIONALL).append(propertyLocation_SqlQuery);
		if (log.isDebugEnabled()) {
			log.debug(BLANK, "Query for buildFunctionalSQLString");
			log.debug(BLANK, sqlQuery);
		}
		return sqlQuery;
	}
	
	/**
	 * Keep this in step with buildPAQuery. A criterion filtered there but not tested here never
	 * triggers the PA join or the filter call.
	 */
	private static boolean isPropertyAddressPopulatedInCriteria( LocationSearchCriteria locationCriteria) {
		CriteriaItem streetAddress = locationCriteria.getStreetAddress();
		CriteriaItem city = locationCriteria.getCity();
		CriteriaItem state = locationCriteria.getState();
		CriteriaItem postalCode = locationCriteria.getPostalCode();
		CriteriaItem subUnit = locationCriteria.getSubUnit();
		CriteriaItem subArea = locationCriteria.getSubArea();
		CriteriaItem country = locationCriteria.getCountry();
		
		return (isCriteriaItemNotBlank(streetAddress)) || (isCriteriaItemNotBlank(city))
				   || (isCriteriaItemNotBlank(state)) || (isCriteriaItemNotBlank(postalCode)) 
				   || (isCriteriaItemNotBlank(country)) || (isCriteriaItemNotBlank(subUnit)) || (isCriteriaItemNotBlank(subArea ));
	}

	/**
	 * Keep this in step with buildPLQuery. A criterion or flag handled there but not tested here
	 * is never applied.
	 */
	private static boolean isPropertyLocationPopulatedInCriteria( LocationSearchCriteria locationCriteria) {
		

		
		CriteriaItem propertyName = locationCriteria.getPropertyName();
		CriteriaItem latitude = locationCriteria.getLatitude();
		CriteriaItem longitude = locationCriteria.getLongitude();
		CriteriaItem horizontal = locationCriteria.getHorizontal();
		CriteriaItem vertical = locationCriteria.getVertical();
		boolean non_validated_address = locationCriteria.isNonValidatedAddressOnly();
		boolean accept_address_as_is = locationCriteria.isAcceptedAsIsAddressOnly();
		boolean isServiceLocationOnly = locationCriteria.isServiceLocationOnly();
		boolean isNetworkLocationOnly = locationCriteria.isNetworkLocationOnly();
		
		return (isCriteriaItemNotBlank(propertyName)) || (isCriteriaItemNotBlank(latitude))
				|| (isCriteriaItemNotBlank(longitude)) || (isCriteriaItemNotBlank(horizontal)) 
				|| (isCriteriaItemNotBlank(vertical)) || (non_validated_address)
				|| (accept_address_as_is)|| ( isServiceLocationOnly) || (isNetworkLocationOnly);
			
	}

	/**
	 * This method returns map of NetworkEntityLocation  entity Id , entityclass (key) to Logical device ID(Value) in the map. 
	 * 
	 * This method uses only  one query to  retrieves all Logical Device associated for the requested NetworkEntityCodes 
	 * 
	 * @param results
	 * @return
	 */
	public static Map<String,String> getLocationLogicalDeviceMap(Collection<? extends NetworkEntityLocation> results){
		
		Map<String, String> locationLogicalDeviceMap = new HashMap<String, String>();
		List<Long> networkEntityCodeLList = new ArrayList<Long>();
		List<Object[]> result = new ArrayList<Object[]>();
		
		//Collect the ids of the network entity codes
		for(NetworkEntityLocation nec : results)
		{
			// Only NetworkEntityCode results are looked up; other locations get no entry.
			if (nec instanceof NetworkEntityCode) 
			{
				networkEntityCodeLList.add(nec.getEntityId());
			}
		}
		
		Finder finder  = null;
		
		try
		{
			// The finder is made before the empty check, so the finally block closes it on every
			// path.
			finder = PersistenceHelper.makeFinder();
			
			if (Utils.isEmpty(networkEntityCodeLList)) {
				return locationLogicalDeviceMap;
			}
			
			// generate the InClause for the NetworkEntityCode ids
			String inClauseNetworkEntityCode = SQLQueryHelper.buildSQLInClause(" NEC.ENTITYID IN ", networkEntityCodeLList, finder);
			
			
			//execute first query  for NetworkEntityCode
			StringBuilder necLdsql = new StringBuilder(DEFAULT_NETWORKENTITYCODE_LOGICALDEVICE_TEMPLATE.replace(INCLUASE, inClauseNetworkEntityCode));
			if (log.isDebugEnabled()) {
				log.debug(BLANK,"Query for fetching LD for Network entity code");
				log.debug(BLANK,necLdsql);
			}
			
			// buildSQLInClause registered the id binds on this finder, so this same finder must
			// run the query.
			Collection<Object[]> necResult = finder.findByNativeSQL(necLdsql.toString());
			result.addAll(necResult);
			
			for (Object[] arr: result) {
				// Rows hold the entity id, the discriminator and the device identifier. Native SQL
				// returns the id as a BigDecimal.
				if (arr.length == 3) {
					// the entity id is returned as a BigDecimal
                    BigDecimal val=(BigDecimal)arr[0]; 
                    Long entityId = val.longValue();
					Class<?> fullyQualifiedentityClass = typeRegistry.classForDiscriminator((String)arr[1]);
					// The discriminator is mapped back to its class, and the key is "<class
					// name>-<entity id>", ending in "-42" for entity id 42.
					String key = fullyQualifiedentityClass.getName()+"-"+ entityId;
					String LogicalDeviceId = (String)arr[2];
					// If several devices share one entity code, the last row read wins.
					locationLogicalDeviceMap.put(key, LogicalDeviceId);
				}
			}
			
		} catch(Exception e) {
			// Errors are logged, and the entries gathered before the failure are returned.
			log.error(BLANK, e);
			
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
	
		return locationLogicalDeviceMap;
	}
	
	/**
	 * This method returns map of NetworkEntityLocation  entity Id , entityclass(key) and a boolean value(Value) is true if connectivity exists otherwise false  
	 * 
	 * This method uses only  one query to  retrieves all connectivity for the requested NetworkEntityCodes 
	 * 
	 * @param results
	 * @return
	 */
	public static Map<String,Boolean> getLocationConnectivityMap(Collection<? extends NetworkEntityLocation> results)
	{
		Map<String, Boolean> locationConnectivityMap = new HashMap<String, Boolean>();
		List<Long> networkEntityCodeLList = new ArrayList<Long>();
		List<Object[]> result = new ArrayList<Object[]>();
		for(NetworkEntityLocation nec : results)
		{
			if (nec instanceof NetworkEntityCode) {
			   networkEntityCodeLList.add(nec.getEntityId());
			}
		}
		
		Finder finder  = null;
		
		try
		{
			finder = PersistenceHelper.makeFinder();
			if (Utils.isEmpty(networkEntityCodeLList)) {
				return locationConnectivityMap;
			}
			
			// generate the InClause for the NetworkEntityCode ids
			String inClauseNetworkEntityCode = SQLQueryHelper.buildSQLInClause(" NEC.ENTITYID IN ", networkEntityCodeLList, finder);
			
			StringBuilder necPtpsql = new StringBuilder (DEFAULT_NETWORKENTITYCODE_PIPETERMINATIONPOINT_TEMPLATE.replace(INCLUASE, inClauseNetworkEntityCode));
					
			if (log.isDebugEnabled()) {
				log.debug(BLANK,"Query for fetching PTP for Network entity code");
				log.debug(BLANK,necPtpsql);
			}
			
			//Execute first query for the NetworkEntityCode
			Collection<Object[]> necResult = finder.findByNativeSQL(necPtpsql.toString());
			result.addAll(necResult);
			for (Object[] arr: result) {
				if (arr.length == 3)
				{
					BigDecimal val=(BigDecimal)arr[0]; 
				    Long entityId = val.longValue();
					Class<?> fullyQualifiedentityClass = typeRegistry.classForDiscriminator((String)arr[1]);
					String key = fullyQualifiedentityClass.getName()+"-"+ entityId;
					//Connectivity
					BigDecimal ptpEntityId = (BigDecimal)arr[2];
					// The value is always true. An entity code with no PTP has no key at all, and
					// several PTPs still give one entry.
					locationConnectivityMap.put(key, true);
				}
			
			} 
		} catch(Exception e) {
			log.error(BLANK, e);
			
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
	
		return locationConnectivityMap;
		
	}
	

	/**
	 * This method returns map of NetworkEntityCode entity Id , entityclass (key) to boolean value true if connectivity    
	 * 
	 * @param propertyLocation
	 * @return
	 */
	public static Map<String,Boolean> getNetworkEntityCodeConnectivityMapForPropertyLocation(PropertyLocation propertyLocation ){
		
		long startTime = System.currentTimeMillis();
		Map<String, Boolean> locationConnectivityMap = new HashMap<String, Boolean>();
		String locationEntityId = String.valueOf(propertyLocation.getEntityId());
		List<Integer> keys = new ArrayList<Integer>();
		List<Object> values = new ArrayList<Object>();
		
		String sql = getNECConnectivityMapSqlPrefix;
		
		keys.add(1);
		// The location's entity id is bound as a string at index 1, the only placeholder.
		values.add(locationEntityId);

		Finder finder  = null;
		
		try
		{
			finder = PersistenceHelper.makeFinder();
			finder.setParameters(keys.toArray(new Integer[keys.size()]), values.toArray(new Object[values.size()]));
			//execute first query  for NetworkEntityCode
			Collection<Object[]> necResult = finder.findByNativeSQL(sql);
			
			for (Object[] arr: necResult) {
				if (arr.length == 3)
				{
					BigDecimal val=(BigDecimal)arr[0]; 
					Long entityId =  val.longValue();
					Class<?> fullyQualifiedentityClass = 
						TypeRegistryBean.getInstance().classForDiscriminator((String)arr[1]);
					String key = fullyQualifiedentityClass.getName()+"-"+ entityId;
					BigDecimal ptpEntityId = (BigDecimal)arr[2];
					locationConnectivityMap.put(key, true);
				}
			
			} 
		} catch(Exception e) {
			log.error(BLANK, e);
			
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		long endTime = System.currentTimeMillis();
		// Logs the elapsed milliseconds.
		log.debug(BLANK,"CONNECTIVITY MAP......"+ (endTime-startTime));
		return locationConnectivityMap;
		
	}

	/**
	 * This method returns map of NetworkEntityCode entity Id , entityclass (key) to Logical device ID(Value) in the map.   
	 * 
	 * This method is for single PropertyLocation.
	 * 
	 * @param propertyLocation
	 * @return
	 */
	public static Map<String,String> getNetworkEntityCodeLogicalDeviceMapForPropertyLocation(PropertyLocation propertyLocation ){
		
		long startTime = System.currentTimeMillis();
		Map<String, String> locationLogicalDeviceMap = new HashMap<String, String>();
		String locationEntityId = String.valueOf(propertyLocation.getEntityId());
		List<Integer> keys = new ArrayList<Integer>();
		List<Object> values = new ArrayList<Object>();
		
		String sql = getNECLogicalDeviceMapSqlPrefix;
		
		keys.add(1);
		values.add(locationEntityId);

		Finder finder  = null;
		
		try
		{
			finder = PersistenceHelper.makeFinder();
			
			finder.setParameters(keys.toArray(new Integer[keys.size()]), values.toArray(new Object[values.size()]));
			
			//execute first query  for NetworkEntityCode
		
			Collection<Object[]> necResult = finder.findByNativeSQL(sql);
			
			for (Object[] arr: necResult) {
				if (arr.length == 3)
				{
					BigDecimal val=(BigDecimal)arr[0]; 
					Long entityId = val.longValue();
					Class<?> fullyQualifiedentityClass = TypeRegistryBean.getInstance().classForDiscriminator((String)arr[1]);
					String key = fullyQualifiedentityClass.getName()+"-"+ entityId;
					String ldIdentifier = (String)arr[2];
					locationLogicalDeviceMap.put(key, ldIdentifier);
				}
			
			} 
		} catch(Exception e) {
			log.error(BLANK, e);
			
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		long endTime = System.currentTimeMillis();
		log.debug(BLANK,"LOGICALDEVICE MAP......"+ (endTime-startTime));
		return locationLogicalDeviceMap;
	}	
	
	/**
	 * Obtains the value of the uim.networkentity.code.maxlength configuration property.
	 * @return
	 */
	public static int getNetworkEntityCodeMaxLength() {
	 // Defaults to 3 when the property is unset.
	 return SystemConfig.getInstance().getIntProperty( "uim.networkentity.code.maxlength", 3);
	}

	
	/**
	 * Obtains the value of the uim.propertylocation.name.maxlength configuration property.
	 *
	 * @return
	 */
	public static int getLocationNameMaxLength() {
		// Defaults to 255 when the property is unset.
		return SystemConfig.getInstance().getIntProperty("uim.propertylocation.name.maxlength", 255);
	}

	/**
	 * Obtains the value of the uim.networklocation.code.minlength configuration property.
	 * @return
	 */
	
	public static int getLocationCodeMinLength() {
	 // Defaults to 3 when the property is unset.
	 return SystemConfig.getInstance().getIntProperty( "uim.networklocation.code.minlength", 3);
	}
    
	/**
	 * Obtains the value of the uim.networklocation.code.maxlength configuration property.
	 *
	 * @return
	 */
	public static int getLocationCodeMaxLength() {
		// Defaults to 10 when the property is unset.
		return SystemConfig.getInstance().getIntProperty("uim.networklocation.code.maxlength", 10);
	} 

	/**
	 * Obtains the value of the uim.networkentitylocation.code.delimiter configuration property.
	 * @return the networkCodeDelimiter
	 */
	public static String getNetworkEntityLocationDelimiter() {
		// Defaults to "." when the property is unset.
		return SystemConfig.getInstance().getProperty("uim.networkentitylocation.code.delimiter", ".");
	}
	
	/**
	 * Returns the property uim.networkentitylocation.code.delimiter.enabled
	 * @return true or false
	 */
	public static String getNetworkCodeDelimiterEnabled(){
		// Returned as the text "true" or "false" rather than a boolean, and defaults to "true".
		return SystemConfig.getInstance().getProperty("uim.networkentitylocation.code.delimiter.enabled", "true");
	}
	
	/**
	 * Obtains the value of the uim.propertylocation.name.delimiter configuration property.
	 *
	 * @return the locationCodeDelimiter
	 */
	public static String getLocationNameDelimiter() {
		// Defaults to a single space when the property is unset.
		return SystemConfig.getInstance().getProperty("uim.propertylocation.name.delimiter", " ");
	}

	/**
	 * The name window starts at 0 and ends at the configured maximum name length.
	 */
	public static int getLocationNameStartIndex() {
		return 0;
	}

	public static int getLocationNameEndIndex() {
		return getLocationNameMaxLength();
	}
	
	/**
	 * @param location
	 * @return name
	 */
	public static String getPropertyLocationDefaultName(PropertyLocation location) {
		String propertyLocationName = "";
		// Uses the first address the collection yields, so the location must have at least one
		// address.
		PropertyAddress address = location.getPropertyAddresses().iterator().next();
		String streetAddress = (Utils.isEmpty(address.getStreetAddress())) ? "" : address.getStreetAddress();
		String subUnit = (Utils.isEmpty(address.getSubUnit())) ? "" : address.getSubUnit();
		String subArea = (Utils.isEmpty(address.getSubArea())) ? "" : address.getSubArea();
		String city = (Utils.isEmpty(address.getCity())) ? "" : address.getCity();
		String state = (Utils.isEmpty(address.getState())) ? "" : address.getState();
		String postalCode = (Utils.isEmpty(address.getPostalCode())) ? "" : address.getPostalCode();
		String country = (Utils.isEmpty(address.getCountry())) ? "" : address.getCountry();
		String locationCodeDelimiter = getLocationNameDelimiter();

		propertyLocationName = buildPropertyLocationNameString(streetAddress, subUnit, subArea, city, state, postalCode, country, locationCodeDelimiter);
		// Names longer than 255 characters are shortened by truncating the city
		if (propertyLocationName.length() > 255) {
			// The limit here is the literal 255, not uim.propertylocation.name.maxlength. The
			// city is shortened first: a 270-character name with a 20-character city drops 15 characters
			// and keeps the first 5 of the city. If that is not enough, the name is cut to 255.
			int difference = propertyLocationName.length() - 255;
			int truncateIndex = Math.max(0, city.length() - difference);
			city = city.substring(0, truncateIndex);
			String propertyLocationNameTruncated = "";
			// Add it to the Default Name
			propertyLocationNameTruncated = buildPropertyLocationNameString(streetAddress, subUnit, subArea, city, state, postalCode, country, locationCodeDelimiter);
			if (propertyLocationNameTruncated.length() > 255) {
				propertyLocationNameTruncated = propertyLocationNameTruncated.substring(0, 255);
			}
			// If the city is cut to nothing, its delimiter is dropped too, so the result is
			// shorter than 255 by the delimiter's length.
			return propertyLocationNameTruncated;
		} else {
			return propertyLocationName;
		}
	}

	/**
	 * Obtains the value of the uim.propertyaddress.country.length configuration property.
	 *
	 * @return
	 */
	public static int getCountryLength() {
		// Defaults to 3 when the property is unset.
		return SystemConfig.getInstance().getIntProperty("uim.propertyaddress.country.length", 3);
	}
	public static int getStateLength() {
		// Defaults to 3 when the property is unset.
		return SystemConfig.getInstance().getIntProperty("uim.propertyaddress.state.length", 3);
	}


	/**
	 * Builds portion of the filter :
	 * <code>filterStr.append(QueryHelper.DEFAULT_PREFIX + ".propertyLocation = :" + itemNameParam</code>
	 *
	 * @param propertyLocation
	 * @param filterStr
	 * @param params
	 * @param values
	 */
	public static void buildPropertyLocationFilter(final PropertyLocation propertyLocation, final StringBuilder filterStr,
	 final List<String> params, final List<Object> values) {
		// A null location adds nothing. Otherwise the condition is ANDed onto any existing filter,
		// and the location itself is added as the bound value.
		if (propertyLocation != null) {
			if (filterStr.length() > 0) {
				filterStr.append(" AND ");
			}
			String itemNameParam = QueryHelper.createParam(params, "pl");
			filterStr.append(QueryHelper.DEFAULT_PREFIX + ".propertyLocation = :" + itemNameParam);
			params.add(itemNameParam);
			values.add(propertyLocation);
		}
	}
	
	public static boolean isResourceAssociatedToPropertyLocation(PropertyLocation propertyLocation) throws ValidationException
	{
		// Checks both direct associations and those made through the location's entity codes, for
		// logical devices and for PTPs.
		return (logicalDevicesAssociated(propertyLocation,true, true)|| pipeTerminationPointsAssociated(propertyLocation, true, true));
		
	}
	
	
	/**
	 * Changes the given address in place and returns it. Only city, state, street address and
	 * postal code are uppercased, using the default locale; subunit, subarea and country keep
	 * their case.
	 */
	public static PropertyAddress toCapsPropertyAddress(PropertyAddress propAddress)
	{
		if (!Utils.isBlank(propAddress.getCity())) {
			propAddress.setCity(propAddress.getCity().toUpperCase());
		}
		
		if (!Utils.isBlank(propAddress.getState())) {
			propAddress.setState(propAddress.getState().toUpperCase());
		}
		
		if (!Utils.isBlank(propAddress.getStreetAddress())) {
			propAddress.setStreetAddress(propAddress.getStreetAddress().toUpperCase());
		}
		
		if (!Utils.isBlank(propAddress.getPostalCode())) {
			propAddress.setPostalCode(propAddress.getPostalCode().toUpperCase());
		}
		
		return propAddress;
	}
	
	
	public static boolean isServiceLocationUsed(PropertyLocation propertyLocation) throws ValidationException {
		// A null location counts as unused.
		if (propertyLocation == null) {
			return false;
		}
		// A location that is not a service location is reported through log.exception with
		// location.incompatibleClass.
		if (!propertyLocation.getIsServiceLocation()) {
			log.exception( "location.incompatibleClass", new IllegalArgumentException(), new Object[] {
				propertyLocation.getClass(), propertyLocation.getDisplayInfo()});
		}
		
		// The checks run in this order: resources, then consumers, then configuration references.
		// The first hit returns true.
		if (isResourceAssociatedToPropertyLocation(propertyLocation)) {
			return true;
		}

		if (ConsumerUtils.hasActiveConsumers(propertyLocation)) {
			return true;
		}

		if (ConfigurationUtils.hasActiveConfigurationReferences(propertyLocation)) {
			return true;
		}
		return false;
	}
	
	private static String buildPropertyLocationNameString(String streetAddress, String subUnit, String subArea,
			String city, String state, String postalCode, String country, String locationCodeDelimiter) {

		// Parts go in the order street, subunit, subarea, city, state, postal code, country, with
		// the delimiter only between non-empty parts. With a space delimiter, street "1 Main St",
		// no subunit or subarea, city "Town" and postal code "12345" give "1 Main St Town 12345".
		StringBuilder propertyLocationName = new StringBuilder();

		if (!Utils.isEmpty(streetAddress)) {
			propertyLocationName.append(streetAddress);
		}
		if (!Utils.isEmpty(subUnit)) {
			if (propertyLocationName.length() > 0) {
				propertyLocationName.append(locationCodeDelimiter);
			}
			propertyLocationName.append(subUnit);
		}
		if (!Utils.isEmpty(subArea)) {
			if (propertyLocationName.length() > 0) {
				propertyLocationName.append(locationCodeDelimiter);
			}
			propertyLocationName.append(subArea);
		}
		if (!Utils.isEmpty(city)) {
			if (propertyLocationName.length() > 0) {
				propertyLocationName.append(locationCodeDelimiter);
			}
			propertyLocationName.append(city);
		}
		if (!Utils.isEmpty(state)) {
			if (propertyLocationName.length() > 0) {
				propertyLocationName.append(locationCodeDelimiter);
			}
			propertyLocationName.append(state);
		}
		if (!Utils.isEmpty(postalCode)) {
			if (propertyLocationName.length() > 0) {
				propertyLocationName.append(locationCodeDelimiter);
			}
			propertyLocationName.append(postalCode);
		}
		if (!Utils.isEmpty(country)) {
			if (propertyLocationName.length() > 0) {
				propertyLocationName.append(locationCodeDelimiter);
			}
			propertyLocationName.append(country);
		}
		return propertyLocationName.toString();
	}
	
}
