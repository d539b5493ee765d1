package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.ConnectivitySearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.NetworkSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe,N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E,P,N> {

  private final Log log = LogFactory.getLog(ConnectivityManager.class);
  /**
   * The debug flag is read once, when the instance is built, so later log level changes are not
   * seen by methods that test this field; findConnectivities asks the log on every call instead.
   */
  private final boolean isDebugEnabled = log.isDebugEnabled();

  // join point descriptors used by the global rule extension advice
  private static JoinPoint.StaticPart ajc$tjp_0;
  private static JoinPoint.StaticPart ajc$tjp_1;
  private static JoinPoint.StaticPart ajc$tjp_2;
  private static JoinPoint.StaticPart ajc$tjp_3;
  private static JoinPoint.StaticPart ajc$tjp_4;
  private static JoinPoint.StaticPart ajc$tjp_5;
  private static JoinPoint.StaticPart ajc$tjp_6;
  private static JoinPoint.StaticPart ajc$tjp_7;
  private static JoinPoint.StaticPart ajc$tjp_8;
  private static JoinPoint.StaticPart ajc$tjp_9;
  private static JoinPoint.StaticPart ajc$tjp_10;
  private static JoinPoint.StaticPart ajc$tjp_11;
  private static JoinPoint.StaticPart ajc$tjp_12;
  private static JoinPoint.StaticPart ajc$tjp_13;
  private static JoinPoint.StaticPart ajc$tjp_14;

  static {
    ajc$preClinit();
  }

  public <N extends NetworkConnectivity> List<N>  createConnectivity(N connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation) throws ValidationException {
    // Arguments go into args in parameter order, because the join point handed to the
    // GlobalRuleExtensionImpl advice exposes them by position; the primitives are boxed for that
    // array.
    Object[] args = new Object[5];
    args[0] = connectivity;
    args[1] = aNetworkLocationEntityCode;
    args[2] = zNetworkLocationEntityCode;
    args[3] = Conversions.intObject(quantity);
    args[4] = Conversions.booleanObject(contiguousSerialAllocation);
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, args);
    return (List) createConnectivity_aroundBody1$advice(this, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint,
        GlobalRuleExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_0);
  }

  public <N extends NetworkConnectivity> List<N>  createConnectivity(N connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation, int consumablePercent) throws ValidationException {

    List<N> createdConnectivities = null;

		if (isDebugEnabled) {
			log.debug("", "Entered ConnectivityManager.createConnectivity()");
		}

		try {
			ConnectivityCreator creator = this.getConnectivityCreator();
			// now lets create our connectivity
			createdConnectivities = creator.createConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, consumablePercent);
		} catch (ValidationException ve) {
			// Validation failures reach the caller. Any other exception is logged and swallowed,
			// so the method then returns null and still runs the finally block.
			throw ve;
		} catch (Exception e) {
			log.error("connectivity.createError");
			if (isDebugEnabled) {
				log.debug("", e);
			}
		} finally {
			// Pending changes are flushed only when no errors were reported, so a failed create is
			// not written by this call.
			if (!FeedbackProviderImpl.hasErrors()) {
			  flushTransaction();
			}
			// let's switch our context back to the secondary BI
			ConnectivityUtils.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction());

			//make sure that policy is checked and applied *after* we perform the above flushTransaction() call
			RequestPolicyHelper.checkPolicy();
		}

		if (isDebugEnabled) {
			log.debug("", "Leaving ConnectivityManager.createConnectivity()");
		}
		return createdConnectivities;
  }

  public List<E> updateConnectivity( Collection<E> connectivities) throws ValidationException {
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, connectivities);
    return (List) updateConnectivity_aroundBody3$advice(this, connectivities, joinPoint, GlobalRuleExtensionImpl.aspectOf(),
        null, joinPoint, ajc$tjp_1);
  }

	/**
	 * Delete the given collection of connectivities of type E extends [{@link oracle.communications.inventory.api.entity.Connectivity}]
	 *
	 * @param connectivities  the collection of connectivities to be deleted
	 *
	 * @throws ValidationException
	 */
  public void deleteConnectivities(Collection<E> connectivities) throws ValidationException {

	if (isDebugEnabled) {
		log.debug("", "In ConnectivityManager.deleteConnectivity()");
	}
    // A null or empty collection returns before any business interaction work, so nothing is
    // switched, flushed or policy checked.
    if(Utils.isEmpty(connectivities)) {
    	return;
    }
	  PersistenceHelper.makeBusinessInteractionManager();
	  // The current business interaction is captured before any delete, so the finally block can
	  // switch back to it whatever the deleter changed.
	  BusinessInteraction currentBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

		try {
    	//making a deleter
      ConnectivityDeleter deleter = new ConnectivityDeleter<>();
      // flush the transaction after every batch of deleted connectivities; -1 disables it
  	  int flushSize = SystemConfig.getInstance().getIntProperty("connectivity.deleteFlushSize", 25);
  	  // The counter counts deletes since the last flush. With a flush size of 25 and 60 items,
  	  // flushes happen after the 25th and 50th deletes, and the last 10 are left to the
  	  // surrounding transaction. Because the pre-increment starts at 1, a size of 0 or any
  	  // negative value never triggers a flush, just like -1.
  	  int counter = 0;

      for (Connectivity connectivity : connectivities) {
  			// A null entry stops the loop. Entries before it stay deleted, and the ones after it
  			// are not touched.
  			if (Utils.checkNull(connectivity)) {
  				log.error("connectivity.connCannotBeNull");
  				break;
  			}
        deleter.deleteConnectivity(connectivity);
        if(flushSize != -1 && ++counter == flushSize) {
          flushTransaction();
          counter=0;
        }
      }

		if (isDebugEnabled) {
			log.debug("", "Leaving ConnectivityManager.deleteConnectivity()");
		}
		} catch (ValidationException ve) {
			throw ve;
		} catch (Exception e) {
			log.error("connectivity.deleteErrorGeneric");
			log.error("", e);
		} finally {
			//let's switch our context back to the current BI
			ConnectivityUtils.switchContext(currentBi);
			//make sure that policy is checked and applied *after* we perform the above flushTransaction() call
			RequestPolicyHelper.checkPolicy();
		}

  }

  /**find connectivities by specified search criteria
   * @param connectivityCriteria
   * @return
   * @throws ValidationException
   */

  public List<E> findConnectivities(ConnectivitySearchCriteria connectivityCriteria) throws ValidationException {

		Class resultClass = Connectivity.class;
		List<E> results = findConnectivities(connectivityCriteria, resultClass);
		//federation integration
		//find data from federated repository
		FederationManager fm = PersistenceHelper.makeFederationManager();
		List<E> federationResults = fm.findFederationData(connectivityCriteria,null);
		// Any reported error makes this return null, even when local results were found.
		if (FeedbackProviderImpl.hasErrors()) { return null;}
		if (federationResults != null) {
			// The total is only replaced when the federated search returns a list. It counts the
			// rows in hand, for example 20 local plus 5 federated gives 25.
			long totalCount = results.size() + federationResults.size();
			connectivityCriteria.setTotalCount(totalCount);
			results.addAll(federationResults);
		}
		return results;
  }

  /**find network connectivities by specified search criteria
   * @param connectivityCriteria
   * @return
   * @throws ValidationException
   */
  public List<E> findNetworkConnectivities(ConnectivitySearchCriteria connectivityCriteria) throws ValidationException {
    Class resultClass = NetworkConnectivity.class;
    List<E> results = findConnectivities(connectivityCriteria, resultClass);
    return results;
  }

  /**find connectivities by specified search criteria
   * @param connectivityCriteria
   * @return
   * @throws ValidationException
   */
  private List<E> findConnectivities(ConnectivitySearchCriteria connectivityCriteria, Class resultClass) throws ValidationException {

  	long startTime = 0;
  	Finder finder = null;
  	List<E> results = null;

  	try {

  		//make a finder
  		finder = PersistenceHelper.makeFinder();
  		finder.setResultClass(resultClass);

  		List<String> params = new ArrayList<String>();
  		List<Object> values = new ArrayList<Object>();
  		List<String> vars = new ArrayList<String>();

  		StringBuilder filterStr =  new StringBuilder("");
  		//now build the search query
  		buildConnectivityQuery(connectivityCriteria, finder, filterStr, vars, params, values);
  		// A builder error returns null here. The finally block still closes the finder and checks
  		// policy.
  		if (FeedbackProviderImpl.hasErrors()) return null;

  		finder.setJPQLFilter(filterStr.toString());

  		if (!params.isEmpty()) {
  			finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
  		}


			// A fixed order on connectivityIdentifier keeps the range that buildRange applies
			// stable from one call to the next.
			finder.addAscendingOrdering(new String[] { "connectivityIdentifier"});

			QueryHelper.buildRange(connectivityCriteria, finder);
  		startTime=0;

  		if (log.isDebugEnabled()) {
  			// startTime is only set when debug is on. Both timings below are measured from it, so
  			// the second one includes the first.
  			startTime = System.currentTimeMillis();
  		}

        // This cast relies on makeFinder returning an InventoryFinder.
        InventoryFinder invFinder=(InventoryFinder)finder;
  		Collection conns = this.findMatches(invFinder,connectivityCriteria);

  		if (log.isDebugEnabled()) {
  			long stopTime = System.currentTimeMillis();
  			log.debug("", "Total time(in milli seconds) taken processing query by Finder : " + (stopTime - startTime));
  		}
        results = new ArrayList<E>(conns.size());
  		results.addAll(conns);
  		if (log.isDebugEnabled()) {
  			long afterQueryTime = System.currentTimeMillis();
  			log.debug("", "Total time(in milli seconds) taken by the API for processing the search :" + (afterQueryTime - startTime));
  		}

	  } catch (Exception e) {
	    // Any failure is logged and the method returns null instead of a partial list.
	    log.error("", e);
	  } finally {
	    if (finder != null) { finder.close(); }
	    RequestPolicyHelper.checkPolicy();
	  }

  	return results;
  }

  protected void buildConnectivityQuery(ConnectivitySearchCriteria criteria, Finder finder, StringBuilder filterStr, List<String> vars, List<String> params, List<Object> values) throws ValidationException {

  	if (filterStr == null) {
  		filterStr = new StringBuilder("");
  	}

  	//add classification criteria
  	addConnectivityClassificationCriteria(filterStr, params, values);

  	//filter by connectivity identifier
  	QueryHelper.buildCriteriaItemFilter(criteria.getConnectivityIdentifier(), filterStr, params, values);

  	QueryHelper.buildCriteriaItemFilter(criteria.getDescription(), filterStr, params, values);

  	//filter by serial number
  	QueryHelper.buildCriteriaItemFilter(criteria.getSerialNumber(), filterStr, params, values);

  	//filter by characteristics
  	CharacteristicsQueryHelper chRemrQueryHelper = new CharacteristicsQueryHelper();
  	chRemrQueryHelper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values, vars, finder);
  	QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filterStr, params, values);

  	//filter by Network or NetworkEdge
		if ((criteria.getNetworkEdgeName() != null && criteria.getNetworkEdgeName().isValueSet()) || (criteria.getNetworkName() != null && criteria.getNetworkName().isValueSet())) {
			NetworkSearchCriteria networkCriteria = PersistenceHelper.makeNetworkManager().makeNetworkSearchCriteria();
			networkCriteria.makeDirty();
			if (criteria.getNetworkName() != null && criteria.getNetworkName().isValueSet()) {
				CriteriaItem item = networkCriteria.makeCriteriaItem();
				item.setValue(criteria.getNetworkName().getValue());
				item.setOperator(criteria.getNetworkName().getOperator());
				networkCriteria.setName(item);
			}
			if (criteria.getNetworkEdgeName() != null && criteria.getNetworkEdgeName().isValueSet()) {
				CriteriaItem item = networkCriteria.makeCriteriaItem();
				item.setValue(criteria.getNetworkEdgeName().getValue());
				item.setOperator(criteria.getNetworkEdgeName().getOperator());
				networkCriteria.setNetworkEdgeName(item);
			}
			String fieldName = Pipe._networkEdges.getFieldName();
			String relFieldName = NetEdgePipeRel._networkEdge.getFieldName()+"."+NetworkEdge._network.getFieldName();
			QueryHelper.buildFilter(networkCriteria, params, values, vars, filterStr, finder, fieldName, QueryHelper.ONE_TO_MANY,
					NetEdgePipeRel.class, relFieldName);
		}

		//filter by service location criteria
		addServiceLocationCriteria(criteria, finder, filterStr, vars, params, values);

		//filter by channel capacity
		addChannelCapacityCriteria(finder, criteria, filterStr, params, values);

		//filter by devices associated with Connectivity
		buildDeviceSearchCriteria(criteria, finder, filterStr, vars, params, values);

	// add connectivity functionality filter
	if (criteria.getConnectivityFunction() != null && criteria.getConnectivityFunction().isValueSet()) {
		//adding conjunction
		if (filterStr.toString().trim().length() > 0) {
			// " AND " is added only when earlier criteria already wrote something, so the filter
			// never starts with a conjunction. The same check guards every later clause.
			filterStr.append(" AND ");
		}
		String itemNameParam = QueryHelper.createParam(params, "pFunction");
		filterStr.append(QueryHelper.translateStringMatch("o.connectivityFunction.name", itemNameParam, criteria.getConnectivityFunction().getOperator(), false, criteria.getConnectivityFunction().getValue(), params, values));
		}

		if (criteria.getRateCode() != null && criteria.getRateCode().isValueSet()) {
			// adding conjunction
			if (filterStr.toString().trim().length() > 0) {
				filterStr.append(" AND ");
			}
			String itemNameParam = QueryHelper.createParam(params, "pRC");
			filterStr.append(QueryHelper.translateStringMatch("o.rateCode.name", 
			        itemNameParam, criteria.getRateCode().getOperator(),false, criteria.getRateCode().getValue(),
			        params, values));
		}

	// add connectivity technology filter
	if (criteria.getTechnology() != null && criteria.getTechnology().isValueSet()) {
		//adding conjunction
		if (filterStr.toString().trim().length() > 0) {
			filterStr.append(" AND ");
		}
		String itemNameParam = QueryHelper.createParam(params, "pTech");
		filterStr.append(QueryHelper.translateStringMatch("o.technology.name", itemNameParam, criteria.getTechnology().getOperator(), false, criteria.getTechnology().getValue(), params, values));
	}
	//TransmissionSignalType criteria check
	if (criteria.getTransmissionSignalType() != null) {
		//adding conjunction
		if (filterStr.toString().trim().length() > 0) {
			filterStr.append(" AND ");
		}
		// The parameter name is fixed, which is safe here because this clause is added at most
		// once per query.
		filterStr.append ("o.transmissionSignalType =:tstParam");
		params.add ("tstParam");
		values.add (criteria.getTransmissionSignalType ());
	}
	if (criteria.getSpecificationFilter() != null) {
		CriteriaItem criteriaItem = criteria.getSpecificationFilter();
		// The specification filter's value is expected to be a Specification, and the cast fails
		// otherwise.
		Specification specification = (Specification) criteriaItem.getValue();
		QueryHelper.buildSpecificationFilter(specification, filterStr, params, values);
	}
	//add location param filters; with both locations given, match A to Z or Z to A
	if (criteria.getNetworkLocationEntityCode1() != null && criteria.getNetworkLocationEntityCode1().isValueSet() && criteria.getNetworkLocationEntityCode2() != null && criteria.getNetworkLocationEntityCode2().isValueSet()) {
		// With both codes set, the match works in either direction: (code1 at A and code2 at Z) OR
		// (code2 at A and code1 at Z). So codes X and Y also match a connectivity whose A end is Y
		// and whose Z end is X.
		String aToZQuery = null;
		String aToZQuery1 = null;
		String aToZQuery2 = null;

		String zToAQuery = null;
		String zToAQuery1 = null;
		String zToAQuery2 = null;

		CriteriaItem aItem = criteria.getNetworkLocationEntityCode1();
		CriteriaItem zItem = criteria.getNetworkLocationEntityCode2();

		// Each match gets its own parameter from createParam, so the four comparisons bind four
		// separate values even though they all start with "loc".
		String itemNameParam = QueryHelper.createParam(params, "loc");
		//query for location 1 at A and location 2 at Z
		aToZQuery1 = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + ".aNetworkLocationEntityCode", itemNameParam, aItem.getOperator(), false, aItem.getValue(), params, values);

		itemNameParam = QueryHelper.createParam(params, "loc");
		aToZQuery2 = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + ".zNetworkLocationEntityCode", itemNameParam, zItem.getOperator(), false, zItem.getValue(), params, values);

		aToZQuery = aToZQuery1 +" AND "+ aToZQuery2;
		//query for location 2 at A and location 1 at Z
		itemNameParam = QueryHelper.createParam(params, "loc");

		zToAQuery1 = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + ".aNetworkLocationEntityCode", itemNameParam, zItem.getOperator(), false, zItem.getValue(), params, values);

		itemNameParam = QueryHelper.createParam(params, "loc");

		zToAQuery2 = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + ".zNetworkLocationEntityCode", itemNameParam, aItem.getOperator(), false, aItem.getValue(), params, values);

		zToAQuery = zToAQuery1 +" AND "+zToAQuery2;
		//adding conjunction
		if (filterStr.toString().trim().length() > 0) {
			filterStr.append(" AND ");
		}
		filterStr.append("( ( "+aToZQuery+" ) OR ( "+zToAQuery+") )");

	} else {

		// In this branch at most one code is set, and each given code may match either end of the
		// connectivity.
		StringBuilder locationQuery = new StringBuilder("");

		String locAString1 = null;
		String locZString1 = null;
		String locAString2 = null;
		String locZString2 = null;

		if (criteria.getNetworkLocationEntityCode1() != null && criteria.getNetworkLocationEntityCode1().isValueSet()) {
			CriteriaItem item = criteria.getNetworkLocationEntityCode1();

			String itemNameParam = QueryHelper.createParam(params, "loc");
			// location 1 at either the A or the Z end
			locAString1 = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + ".aNetworkLocationEntityCode", itemNameParam, item.getOperator(), false, item.getValue(), params, values);
			itemNameParam = QueryHelper.createParam(params, "loc");
			locAString2 = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + ".zNetworkLocationEntityCode", itemNameParam, item.getOperator(), false, item.getValue(), params, values);
			//concate
			locAString1 = locAString1 +" OR "+locAString2;
		}

		if (criteria.getNetworkLocationEntityCode2() != null && criteria.getNetworkLocationEntityCode2().isValueSet()) {
			CriteriaItem item = criteria.getNetworkLocationEntityCode2();
			String itemNameParam = QueryHelper.createParam(params, "loc");
			// location 2 at either the A or the Z end
			locZString1 = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + ".aNetworkLocationEntityCode", itemNameParam, item.getOperator(), false, item.getValue(), params, values);
			itemNameParam = QueryHelper.createParam(params, "loc");
			locZString2 = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + ".zNetworkLocationEntityCode", itemNameParam, item.getOperator(), false, item.getValue(), params, values);
			//concate
			locZString1 = locZString1 +" OR "+locZString2;
		}

		// With neither code set, this block is skipped, so no empty parentheses are written into
		// the filter.
		if(!Utils.checkBlank(locAString1) || !Utils.checkBlank(locZString1)){
			//adding conjunction
			if (filterStr.toString().trim().length() > 0) {
				filterStr.append(" AND ");
			}
			filterStr.append(" ( ");

			if(!Utils.checkBlank(locAString1)){
				locationQuery.append("( "+locAString1+" )");
			}
			if(!Utils.checkBlank(locZString1)){
				if (locationQuery.toString().trim().length() > 0) {
					locationQuery.append(" OR ");
				}
				locationQuery.append("( "+locZString1+" )");
			}
			filterStr.append(locationQuery.toString());

			filterStr.append(" ) ");
		}

	}
  }

  /*
   * Get all the connectivity assignments of the transport group
   *
   * @param : PipeConfigurationItem
   *
   * @return List <P> connectivityAssignments
   *
   * @exception ValidationException (non-Javadoc)
   *
   * @see oracle.communications.inventory.api.connectivity.ConnectivityManager#getConnectivityAssignments()
   */
  public List<P> getConnectivityAssignments(
      PipeConfigurationItem transportGroupItem) throws ValidationException {

    List<P> assignments = null;
    if (log.isDebugEnabled()) {
      log.debug("",
          "entered ConnectviityManager.getConnectivityAssignments for connectivity");
    }

    PipeConfigurationManagerImpl providerImpl = new PipeConfigurationManagerImpl();
    // The double cast through the raw List retypes the assigned pipes as P without a per-element
    // check.
    assignments = (List<P>)(List)providerImpl.getAssignedPipes(transportGroupItem);

    if (log.isDebugEnabled()) {
      log.debug("",
          "Leaving ConnectviityManager.getConnectivityAssignments for connectivity");
    }

    return assignments;
  }

  public E assignDeviceInterface(E connectivity, DeviceInterface di, ConnectivityEndpoint endPoint) throws ValidationException {
    // Arguments go in parameter order for the join point, matching the order used in
    // createConnectivity.
    Object[] args = new Object[3];
    args[0] = connectivity;
    args[1] = di;
    args[2] = endPoint;
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, args);
    return (E) assignDeviceInterface_aroundBody5$advice(this, connectivity, di, endPoint, joinPoint,
        GlobalRuleExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_2);
  }


}
