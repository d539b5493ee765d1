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
import java.util.Iterator;
import java.util.Map;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalJumperPhysicalPortRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import java.util.Set;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalJumperVersion;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.platform.entity.impl.PhysicalJumperVersionDAO;
import java.math.BigDecimal;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.entity.impl.PipePipeTPRelBaseDAO;
import java.util.HashSet;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceDeleter;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PipeCapacityConsumption;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.network.impl.NetworkUtils;
import java.util.Collections;
import java.util.HashMap;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.topology.PathSegment;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressAssignmentToDeviceInterface;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.entity.PipeAssignmentToService;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.location.LocationSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria;
import oracle.communications.inventory.api.connectivity.TDMConnectivityManager;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.connectivity.internal.container.ConnectivityGapResolvationData;
import oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria;
import org.apache.commons.lang.StringUtils;
import oracle.communications.inventory.api.entity.CapacityType;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryDelegate;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.sessions.IdentityMapAccessor;
import org.eclipse.persistence.jpa.JpaHelper;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.network.impl.VirtualNetworkManagerImpl;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import org.aspectj.runtime.internal.AroundClosure;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe,N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E,P,N> {

  private final Log log = LogFactory.getLog(ConnectivityManager.class);
  /**
   * The debug flag is read once, when the instance is built, so later log level changes are not
   * seen by methods that test this field; findConnectivities asks the log on every call instead.
   */
  private final boolean isDebugEnabled = log.isDebugEnabled();

  // join point descriptors used by the global rule extension advice
  private static JoinPoint.StaticPart createConnectivityJoinPoint;
  private static JoinPoint.StaticPart updateConnectivityJoinPoint;
  private static JoinPoint.StaticPart assignDeviceInterfaceJoinPoint;
  private static JoinPoint.StaticPart unassignDeviceInterfaceJoinPoint;
  private static JoinPoint.StaticPart validateCancelDesignVersionJoinPoint;
  private static JoinPoint.StaticPart validateCompleteDesignVersionJoinPoint;
  private static JoinPoint.StaticPart createInterConnectionsJoinPoint;
  private static JoinPoint.StaticPart createPhysicalJumpersJoinPoint;
  private static JoinPoint.StaticPart deleteInterConnectionsJoinPoint;
  private static JoinPoint.StaticPart createConnectivityGapJoinPoint;
  private static JoinPoint.StaticPart createInterConnectionToResolveGapJoinPoint;
  private static JoinPoint.StaticPart createCrossConnectsJoinPoint;
  private static JoinPoint.StaticPart generateCustomConnectivityIdentifierJoinPoint;
  private static JoinPoint.StaticPart getCustomConnectivityIdentifierContextJoinPoint;
  private static JoinPoint.StaticPart deleteConnectivityJoinPoint;

  static {
    initJoinPoints();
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
    JoinPoint point = Factory.makeJP(createConnectivityJoinPoint, this, this, args);
    return (List) createConnectivityAdvice(this, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, point,
        GlobalRuleExtensionImpl.aspectOf(), null, point, createConnectivityJoinPoint);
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
    JoinPoint point = Factory.makeJP(updateConnectivityJoinPoint, this, this, connectivities);
    return (List) updateConnectivityAdvice(this, connectivities, point, GlobalRuleExtensionImpl.aspectOf(),
        null, point, updateConnectivityJoinPoint);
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
    return findConnectivities(connectivityCriteria, resultClass);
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
    JoinPoint point = Factory.makeJP(assignDeviceInterfaceJoinPoint, this, this, args);
    return (E) assignDeviceInterfaceAdvice(this, connectivity, di, endPoint, point,
        GlobalRuleExtensionImpl.aspectOf(), null, point, assignDeviceInterfaceJoinPoint);
  }

    /**
     * Add a device interface to an A or Z endpoint of connectivity.
     *
     * @param connectivity connectivity whose termination points should be updated
     * @param di the Device interface to terminate the Termination Pointt.
     * @param endPoint the endpoint to terminate.
     * @param ignoreAllValidations allows the caller to bypass certain validations
     * @return the connectivity
     * @throws ValidationException if DI can not be added to the end point.
     *
     */
    public E assignDeviceInterface(final E connectivity, final DeviceInterface di, final ConnectivityEndpoint endPoint, final boolean ignoreAllValidations)
            throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", new Object[] {"Entered ConnectivityManager.assignDeviceInterface()"});
        }

        // Business interaction problems are collected as feedback rather than thrown. The
        // connectivity is then returned unchanged.
        ConnectivityUtils.validateBusinessInteraction(connectivity);

        if (FeedbackProviderImpl.hasErrors()) {
            return connectivity;
        }

        try {
            // ignoreAllValidations skips only validateAssignDeviceInterface. The business
            // interaction check above still runs.
            if (!ignoreAllValidations) {
                validateAssignDeviceInterface(connectivity, di, endPoint);
            }

            if (FeedbackProviderImpl.hasErrors()) {
                return connectivity;
            }

            final PipeConfigurationManager pcm = PersistenceHelper.makePipeConfigurationManager();
            PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
            final PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
            final List<ConsumableResource> resources = new ArrayList<ConsumableResource>(1);
            resources.add(di);
            ConnectivityUtils.switchContext(pcv);
            boolean isOriginatingTP = false;
            // The A endpoint is passed as the originating termination point. The Z endpoint is
            // not.
            if(ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)){
                isOriginatingTP = true;
            }
            pcm.assignResourceToTerminationPoint(pcv, ptp, resources, isOriginatingTP, null, null);

            // The new termination assignment is persisted before the endpoint's assignments are
            // read back below.
            flushTransaction();

            boolean isVirtual = false;
            // isVirtual ends up true if any matching assignment of this interface on the endpoint
            // is a virtual termination. It is false otherwise, or when there is no matching
            // assignment.
            List<Assignment> assignments = ConnectivityUtils.getEndPointAssignments(ptp, di, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
            if (!Utils.isEmpty(assignments)) {
                for (Assignment assignment : assignments) {
                    if (di.equals(assignment.getResource()) && assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                        isVirtual = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getIsVirtualTermination();
                        if (isVirtual) {
                            break;
                        }
                    }
                }
            }

            // a virtual termination cuts the end segment off the connectivity paths
            if (isVirtual) {
	            updateConnectivityPathsAfterVirtualTermination(pcv, connectivity, endPoint, di);
            }

            if (isDebugEnabled) {
                log.debug("", new Object[] {"Leaving ConnectivityManager.assignDeviceInterface()"});
            }

        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
            log.error("connectivity.tpAssignmentError", new Object[] {connectivity.getConnectivityIdentifier(), di.getId()});
            log.error("", t, new Object[0]);
        } finally {
            // Runs on every exit from the try, including the early return on feedback errors. The
            // context goes back to the secondary business interaction, and the request policy is
            // checked. The returns before the try skip both steps.
            ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
            RequestPolicyHelper.checkPolicy();
        }
        return connectivity;
    }


    /**
     * Cuts the end segment off every path that the virtual termination applies to. The A side
     * drops the first child, whatever its state. The Z side drops the last child still pending
     * assign or assigned. Either side needs at least one such child, or the list lookup throws.
     */
    private void updateConnectivityPathsAfterVirtualTermination(PipeConfigurationVersion pcv, final Connectivity connectivity, ConnectivityEndpoint endPoint, DeviceInterface di) throws ValidationException {

	    List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(pcv);
	    if (!Utils.isEmpty(allPaths)) {
	    	for (PipeConfigurationItem connectivityPath : allPaths) {
			    // Each path decides on its own whether the virtual termination applies to it.
			    // Paths where it does not apply keep all their segments.
			    boolean isVirtualTerminationHappenedForThisPath = ConnectivityUtils.isVirtualTerminationAllowedByPath(connectivityPath, di, endPoint);
			    if (isVirtualTerminationHappenedForThisPath) {

				    if (endPoint == ConnectivityEndpoint.A_ENDPOINT) {
				        // A side: remove the first segment
				        List<PipeConfigurationItem> pathSegments = new ArrayList<PipeConfigurationItem>();
					    pathSegments.add(connectivityPath.getChildConfigItems().get(0));
					    deleteSegmentsFromConnectivityPath(connectivity, pcv, connectivityPath, pathSegments);
				    } else {
					    // Z side: remove the last segment that is not unassigned
					    List<PipeConfigurationItem> pathSegments = new ArrayList<PipeConfigurationItem>();
					    final List<PipeConfigurationItem> segments = this.filterPendingUnassignAndUnassigned(
							    connectivityPath.getChildConfigItems());
					    pathSegments.add(segments.get(segments.size() - 1));
					    deleteSegmentsFromConnectivityPath(connectivity, pcv, connectivityPath, pathSegments);
				    }
			    }
		    }
        }

    }

    // Puts a gap segment back at the end of each path whose virtual termination was removed.
    private void updateConnectivityPathsAfterVirtualTerminationRemoved(PipeConfigurationVersion pcv, final Connectivity connectivity, ConnectivityEndpoint endPoint, DeviceInterface di) throws ValidationException {

        List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(pcv);
        if (!Utils.isEmpty(allPaths)) {
            for (PipeConfigurationItem connectivityPath : allPaths) {
                boolean isVirtualTerminationHappenedForThisPath = ConnectivityUtils.isVirtualTerminationHappenedByThisPath(connectivityPath, di, endPoint);
                if (isVirtualTerminationHappenedForThisPath) {
                    // Children already pending unassign or unassigned are ignored when picking the
                    // first or last item.
                    List<PipeConfigurationItem> pendingAssignAndAssignedItems = this.filterPendingUnassignAndUnassigned(connectivityPath.getChildConfigItems());
                    if (!Utils.isEmpty(pendingAssignAndAssignedItems)) {
                        DeviceInterface gapADI = null;
                        DeviceInterface gapZDI = null;
                        PipeTerminationPoint gapAEndPoint = null;
                        PipeTerminationPoint gapZEndPoint = null;
                        PipeConfigurationItem newGapAttachedTo = null;
                        int replaceIndex = -1;
                        // A gap is added only when the outer item at that end is not already a gap
                        // or interconnection. If neither branch applies, newGapAttachedTo stays
                        // null and this path is left unchanged.
                        if (endPoint == ConnectivityEndpoint.A_ENDPOINT
                                && !ConnectivityUtils.isGapOrInterConnection(pendingAssignAndAssignedItems.get(0).getDesignSegmentPipe())) {
                            PipeConfigurationItem firstItem = pendingAssignAndAssignedItems.get(0);
                            newGapAttachedTo = firstItem;
                            replaceIndex = 0;
                            // On the A side only the gap's Z end is known, taken from the first
                            // item. gapAEndPoint and both device interfaces stay null.
                            gapZEndPoint = figureOutGapEndPoint(firstItem, false);
                        } else if (endPoint == ConnectivityEndpoint.Z_ENDPOINT
                                && !ConnectivityUtils.isGapOrInterConnection(pendingAssignAndAssignedItems.get(pendingAssignAndAssignedItems.size() - 1).getDesignSegmentPipe())) {
                            PipeConfigurationItem lastItem = pendingAssignAndAssignedItems.get(pendingAssignAndAssignedItems.size() - 1);
                            newGapAttachedTo = lastItem;
                            replaceIndex = pendingAssignAndAssignedItems.size();
                            lastItem.getDesignSegmentPipe();
                            // On the Z side only the gap's A end is known, taken from the last
                            // item. gapZEndPoint and both device interfaces stay null.
                            gapAEndPoint = figureOutGapEndPoint(lastItem, true);
                        }
                        if (newGapAttachedTo != null) {
                            // A null result means no connecting pipe was produced, and no gap item
                            // is created.
                            Connectivity toBeReplacedConnectivity = connectTwoSegments(connectivity, gapAEndPoint, gapADI, gapZEndPoint, gapZDI);
                            if (toBeReplacedConnectivity != null) {
                                BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(
                                        pcv.getConfigItems().get(0).getClass());
                                PipeConfigurationItem gapItem = new PipeConfigurationManagerImpl()
                                        .createPipeConfigItem(true, false, pcv, connectivityPath, true, false);
                                PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem,
                                        toBeReplacedConnectivity, null, null);
                                // A failed assignment of the connecting pipe to the gap item is
                                // reported as pipe.pipeUpdateFailed.
                                if (psp == null) {
                                    log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
                                }
                                gapItem.setDesignSegmentPipe(toBeReplacedConnectivity);
                                // Endpoint details come from the first child of the attached item
                                // when it has children, otherwise from the item itself.
                                PipeConfigurationItem facilityOrChannelItem = newGapAttachedTo;
                                if (!Utils.isEmpty(facilityOrChannelItem.getChildConfigItems())) {
                                    facilityOrChannelItem = facilityOrChannelItem.getChildConfigItems().get(0);
                                }
                                // An A-side gap sits before the item, so the gap's Z end copies
                                // the item's A end. A Z-side gap sits after it, so the gap's A end
                                // copies the item's Z end.
                                if (endPoint == ConnectivityEndpoint.A_ENDPOINT) {
                                    gapItem.setZDeviceDisplay(facilityOrChannelItem.getADeviceDisplay());
                                    gapItem.setZDeviceInterface(facilityOrChannelItem.getADeviceInterface());
                                    gapItem.setZGeographicLocation(facilityOrChannelItem.getAGeographicLocation());
                                    gapItem.setZLocationDisplay(facilityOrChannelItem.getALocationDisplay());
                                    gapItem.setZLogicalDevice(facilityOrChannelItem.getALogicalDevice());
                                    gapItem.setZNetworkEntityCode(facilityOrChannelItem.getANetworkEntityCode());
                                    gapItem.setZTerminationDisplay(facilityOrChannelItem.getATerminationDisplay());
                                } else {
                                    gapItem.setADeviceDisplay(facilityOrChannelItem.getZDeviceDisplay());
                                    gapItem.setADeviceInterface(facilityOrChannelItem.getZDeviceInterface());
                                    gapItem.setAGeographicLocation(facilityOrChannelItem.getZGeographicLocation());
                                    gapItem.setALocationDisplay(facilityOrChannelItem.getZLocationDisplay());
                                    gapItem.setALogicalDevice(facilityOrChannelItem.getZLogicalDevice());
                                    gapItem.setANetworkEntityCode(facilityOrChannelItem.getZNetworkEntityCode());
                                    gapItem.setATerminationDisplay(facilityOrChannelItem.getZTerminationDisplay());
                                }
                                // move the gap item to its position in the path
                                List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();
                                List<PipeConfigurationItem> newChildConfigItems = new ArrayList<PipeConfigurationItem>(allChildConfigItems.size());
                                for (PipeConfigurationItem childItem : allChildConfigItems) {
                                    // Rebuilds the child order so the gap item sits exactly once,
                                    // at replaceIndex. A gap already in the list is skipped
                                    // wherever it is, and is put at replaceIndex instead. Example
                                    // with A side and children [s0, s1, s2, gap]: replaceIndex 0
                                    // gives [gap, s0, s1, s2]. Z side with replaceIndex 3 gives
                                    // [s0, s1, s2, gap]. indexOf uses equals, so equal children
                                    // all map to the first one's position.
                                    int childIndex = allChildConfigItems.indexOf(childItem);
                                    if (replaceIndex == childIndex) {
                                        newChildConfigItems.add(gapItem);
                                        if (!childItem.equals(gapItem)) {
                                            newChildConfigItems.add(childItem);
                                        }
                                        continue;
                                    }
                                    if (!childItem.equals(gapItem)) {
                                        newChildConfigItems.add(childItem);
                                    }
                                }
                                // The path's own child list is refilled in place rather than
                                // replaced by newChildConfigItems.
                                allChildConfigItems.clear();
                                allChildConfigItems.addAll(newChildConfigItems);
                                // The context is set to the design version again before the
                                // reordered path is flushed.
                                ConnectivityUtils.switchContext(pcv);
                                flushTransaction();
                            }
                        }
                    }
                }
            }
        }

    }

	@Override
	public E unassignDeviceInterface(final E connectivity, final DeviceInterface di, final ConnectivityEndpoint endpoint)
			throws ValidationException {
		return unassignDeviceInterface(connectivity, di, endpoint, false);
	}

	/**
	 * ignoreRiders skips the checks that reject connectivities carrying trails.
	 */
	public E unassignDeviceInterface(final E connectivity, final DeviceInterface di, final ConnectivityEndpoint endpoint,
									 boolean ignoreRiders) throws ValidationException{

		if (log.isDebugEnabled()) {
			String cid = null;
			if (connectivity != null) {
				cid = connectivity.getConnectivityIdentifier();
			}
			log.debug("", new Object[] {"entered ConnectviityManager.unassignDeviceInterface for connectivity" + cid});

		}

		ConnectivityUtils.validateBusinessInteraction(connectivity);

		if (FeedbackProviderImpl.hasErrors()) {
			return connectivity;
		}

		try {

			validateUnassignDeviceInterface(connectivity, di, endpoint, ignoreRiders);
			if (FeedbackProviderImpl.hasErrors()) {
				return connectivity;
			}

			final PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endpoint);
			final List<ConsumableResource> resources = new ArrayList<ConsumableResource>(1);
			resources.add(di);

			final PipeConfigurationManager pcm = PersistenceHelper.makePipeConfigurationManager();
			final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);

			// check if the termination is virtual
			boolean isVirtual = false;
			// The virtual flag is read before the unassign call below.
			List<Assignment> assignments = ConnectivityUtils.getEndPointAssignments(ptp, di, AssignmentState.ASSIGNED,
					AssignmentState.PENDING_ASSIGN);
			if (!Utils.isEmpty(assignments)) {
				for (Assignment assignment : assignments) {
					if (di.equals(assignment.getResource()) && assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
						isVirtual = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getIsVirtualTermination();
						if (isVirtual) {
							break;
						}
					}
				}
			}


			ConnectivityUtils.switchContext(pcv);
			pcm.unassignResourceToTerminationPoint(pcv, ptp, resources);
			flushTransaction();
			// The context is set to the design version again after the flush, before the paths are
			// rebuilt.
			ConnectivityUtils.switchContext(pcv);

			// Removing a virtual termination puts back a gap segment in each affected path.
			if (isVirtual) {
				updateConnectivityPathsAfterVirtualTerminationRemoved(pcv, connectivity, endpoint, di);
			}

			if (log.isDebugEnabled()) {
				log.debug("", new Object[] {"leaving ConnectviityManager.unassignDeviceInterface for connectivity"});
			}

		} catch (ValidationException ve) {
			throw ve;
		} catch (Throwable t) {
			log.error("", t, new Object[0]);
		} finally {
			ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
			RequestPolicyHelper.checkPolicy();
		}

		return connectivity;

	}

    /**
     * Errors are collected as feedback. After the connectivity and device interface checks, any
     * collected error stops further validation.
     */
    private void validateUnassignDeviceInterface(final E connectivity, final DeviceInterface di, final ConnectivityEndpoint endpoint, boolean ignoreRiders)
            throws ValidationException {
        validateConnectivity(connectivity);

	    // validate existing riders on this connectivity
        if (!Utils.isEmpty(this.getTrails(connectivity)) && !ignoreRiders) {
            log.validationException("connectivity.foundRiders", new IllegalArgumentException(), new Object[] {connectivity.getDisplayInfo()});
        }

        validateDeviceInterface(di);

        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
        if (pcv == null) {
            log.error("connectivity.noInProgressError", new Object[] {connectivity.getConnectivityIdentifier()});
        }

        // look for an assigned or pending assign termination on the endpoint
        Collection<ConsumableResource> currentAssignements = getResourceTerminations(connectivity, pcv, endpoint);
        Map<Long, String> assignments = ConsumerUtils.getAssignmentStates(currentAssignements);
        // The termination match is checked only when the endpoint has an assigned or
        // pending-assign termination. Without one, this step adds no error.
        if (assignments.containsValue(AssignmentState.ASSIGNED) || assignments.containsValue(AssignmentState.PENDING_ASSIGN)) {
            Iterator<Long> ite = assignments.keySet().iterator();
            boolean found = false;
            while (!found && ite.hasNext()) {
                Long key = ite.next();
                if (!AssignmentState.ASSIGNED.equals(assignments.get(key)) && !AssignmentState.PENDING_ASSIGN.equals(assignments.get(key))) {
                    continue;
                }
                for (ConsumableResource r : currentAssignements) {
                    if (Long.valueOf(r.getEntityId()).equals(key)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                log.error("connectivity.tpNotTerminated", new Object[] {connectivity.getConnectivityIdentifier(), di.getDisplayInfo()});
            }
        }

        Collection<P> pipes = getTrails(connectivity);
        if (!Utils.isEmpty(pipes) && !ignoreRiders) {
            log.validationError("connectivity.tpAssignment.hasTrails", new Object[] {connectivity.getConnectivityIdentifier()});
        }

    }


    /**
     * @see ConnectivityManager#deactivateConnectivities(java.util.Collection)
     *
     */
    @Override
    public List<E> deactivateConnectivities(Collection<E> connectivities) throws ValidationException {
        // Null is returned for a null or empty input, and also when a non-validation failure is
        // logged below.
        List<E> deactivatedConnectivities = null;

        if (isDebugEnabled) {
            log.debug("", new Object[] {"In ConnectivityManager.deactivateConnectivities()"});
        }

        if (Utils.isEmpty(connectivities)){
            return null;
        }

        try {
            PipeActivatorDeactivator pad = new PipeActivatorDeactivator();
            connectivities = connect(connectivities);
            List pipes = pad.deactivatePipes((Collection<Pipe>) (Collection) connectivities);
            deactivatedConnectivities = pipes;
            if (isDebugEnabled) {
                log.debug("", new Object[] {"Leaving ConnectivityManager.deactivateConnectivities()"});
            }
        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
            log.error("", t, new Object[0]);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return deactivatedConnectivities;
    }

    /**
     * @see ConnectivityManager#activateConnectivities(java.util.Collection)
     *
     */
    @Override
    public List<E> activateConnectivities(Collection connectivities) throws ValidationException {
        // Null is returned for a null or empty input, when feedback errors are already pending, or
        // when a non-validation failure is logged below.
        List<E> activatedConnectivities = null;

        if (isDebugEnabled) {
            log.debug("", new Object[] {"In ConnectivityManager.activateConnectivities()"});
        }

        if (Utils.isEmpty(connectivities)){
            return null;
        }

        try {
            // Feedback errors raised earlier in the request stop activation. This return still
            // passes through the policy check in finally.
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }

            PipeActivatorDeactivator pad = new PipeActivatorDeactivator();
            connectivities = connect(connectivities);
            List pipes = pad.activatePipes(connectivities);
            activatedConnectivities = pipes;
            if (isDebugEnabled) {
                log.debug("", new Object[] {"Leaving ConnectivityManager.activateConnectivities()"});
            }
        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
            log.error("", t, new Object[0]);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return activatedConnectivities;
    }


    /**
     * @see ConnectivityManager#getConnectivityDisplayInfo(oracle.communications.inventory.api.entity.Connectivity)
     *
     */
    @Override
    public String getConnectivityDisplayInfo(final Connectivity connectivity) throws ValidationException {
        // Display info is built the same way as for any pipe.
        final PipeManagerImpl pipeManagerImpl = new PipeManagerImpl();
        return pipeManagerImpl.getPipeDisplayInfo(connectivity);
    }

  /**
   * Returns the resources assigned at the A or Z termination of the connectivity, taken from the
   * enabled configuration items of pcv. Returns null when feedback already holds errors after
   * reattaching. Other failures are logged, and the list built so far is returned.
   */
  @SuppressWarnings("unchecked")
@Override
public List<ConsumableResource> getResourceTerminations(E connectivity,
                                                        PipeConfigurationVersion pcv, 
                                                        ConnectivityEndpoint endpoint)
  throws ValidationException
  {
    List<ConsumableResource> resources = null;
    
    // Reattach a detached connectivity
    if(connectivity.isDetached())
    {
      connectivity = connect(connectivity);
    }
    
    if(FeedbackProviderImpl.hasErrors())
    {
      return null;
    }
    
    try 
    {

      BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();

      // The current business interaction is saved as secondary before switching to pcv. The
      // finally block switches back to it.
      if(pcv != null && !pcv.equals(currentBI))
      {
        UserEnvironmentFactory.setSecondaryBusinessInteraction(currentBI);
        ConnectivityUtils.switchContext(pcv);
      }

      resources = new ArrayList<ConsumableResource>();
      Collection<Assignment> assignments = new ArrayList<Assignment>();
      PipeConfigurationManager pcm = PersistenceHelper.makePipeConfigurationManager();
      PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endpoint);
      boolean isOriginatingTP = false;
      // Only A_ENDPOINT counts as originating. Any other endpoint value, null included, is treated
      // as the terminating side.
      if(ConnectivityEndpoint.A_ENDPOINT.equals(endpoint))
      {
        isOriginatingTP = true;
      }
      List<PipeConfigurationItem> items = pcm.getEnabledByTerminationConfigItems(pcv, ptp, isOriginatingTP);
      for(PipeConfigurationItem item : items)
      {
        assignments.add((Assignment)item.getToEntity());
      }
      
      for(Assignment ass : assignments)
      {
        resources.add(ass.getResource());
      }
    }
    catch(ValidationException ve)
    {
      throw ve;
    }
    catch(Throwable t)
    {
      log.error("", t);
    }
    finally
    {
      // Switch back to the original BI.
      ConnectivityUtils.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction());
    }
    return resources;
  }

  /**
   * Returns the pipes that consume this connectivity through assignments that are ASSIGNED,
   * PENDING_ASSIGN or PENDING_UNASSIGN. UNASSIGNED assignments are left out. On failure the error
   * is logged and the list comes back empty.
   */
  @SuppressWarnings("unchecked")
@Override
public List<P> getTrails(E connectivity)
  {
    List<P> pipes = new ArrayList<P>();
    Finder finder = null;
    if(isDebugEnabled) log.debug("", "Entered ConnectivityManager.getTrails");
    try 
    {
      // Reattach a detached connectivity
      if(connectivity.isDetached())
      {
        connectivity = connect(connectivity);
      }
      finder = PersistenceHelper.makeFinder();
      StringBuilder filterStr = new StringBuilder("");
      if (connectivity instanceof MultiplexedFacility) {
          // get the trails using content connectivity
          filterStr.append(" select o.pipeConsumer from PipeAssignmentToPipe o" + " where o.pipe.entityId in "
              + "( select p.entityId from Pipe p join p.parentPipe rel where rel.parentPipe = :pConnectivity ) "
              + " AND (o.adminState = :p1 OR o.adminState= :p2 OR o.adminState= :p3) ");
      } else {
          filterStr.append(" select o.pipeConsumer from PipeAssignmentToPipe o" + " where o.pipe =:pConnectivity"
              + " AND (o.adminState = :p1 OR o.adminState= :p2 OR o.adminState= :p3)");
      }
      finder.addParameter("pConnectivity", connectivity);
      finder.addParameter("p1", AssignmentState.ASSIGNED);
      finder.addParameter("p2", AssignmentState.PENDING_ASSIGN);
      finder.addParameter("p3", AssignmentState.PENDING_UNASSIGN);
      pipes.addAll(finder.findByJPQL(filterStr.toString()));
      if(isDebugEnabled) log.debug("", "Entered ConnectivityManager.getTrails");
    } 
    catch (Throwable t) 
    {
      log.error("connectivity.getTrailsError", connectivity.getConnectivityIdentifier());
      log.error("", t);
    } 
    finally 
    {
      // The finder is closed on every path, including when the query fails.
      if (finder != null) 
      {
        finder.close();
      }
    }
    return pipes;
  }

  /**
   * Returns the property location of each termination point. A connectivity with no end points
   * gives an empty list. Other failures are logged and null is returned, and the policy check
   * still runs.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<PropertyLocation> getLocations(Connectivity connectivity)
      throws ValidationException
  {
    List<PropertyLocation> locations = null;

    try
    {
      if(isDebugEnabled) log.debug("", "Entered ConnectivityManager.getLocations");
      validateConnectivity((E)connectivity);
      // Sized for the usual two end points, A and Z.
      locations = new ArrayList<PropertyLocation>(2);

      List<PipeTerminationPoint> endPoints = ConnectivityUtils.getEndPoints(connectivity);

      if(!Utils.isEmpty(endPoints))
      {
        for(PipeTerminationPoint ptp : endPoints)
        {
          locations.add(ptp.getPropertyLocation());
        }
      }
      if(isDebugEnabled) log.debug("", "Leaving ConnectivityManager.getLocations");
    }
    catch(ValidationException ve)
    {
      throw ve;
    }
    catch (Throwable t)
    {
      log.error("", t);
    }
    finally
    {
      RequestPolicyHelper.checkPolicy();
    }

    return locations;
  }

  /**
   * The whole trail: every transport item of the connectivity's in-progress design version.
   */
  @Override
  public void validateTrail(Connectivity trail) throws ValidationException
  {
    checkLocationIntegrity((E) trail, null);
  }

  @Override
  public Connectivity makeConnectivity()
  {
    return makeEntity(Connectivity.class);
  }


  /**
   * Creates a normal design version when any existing version is COMPLETED. Otherwise, including
   * when there are no versions, it creates the default design version. A null connectivity is
   * returned as null.
   */
  @Override
  public Connectivity createDesignVersion(Connectivity connectivity)
    throws ValidationException
  {
    //Get and cache required managers
    BusinessInteractionManager biMgr = 
        PersistenceHelper.makeBusinessInteractionManager();
    
    try
    {
      if(connectivity != null)
      {
        if(connectivity.isDetached())
        {
          connectivity = connect(connectivity);
        }
        
        DesignVersionHelper designHelper = new DesignVersionHelper();
        
        if (connectivity.getConfigurations() != null && connectivity.getConfigurations().size() > 0)
        {
          boolean hasCompletedVersions = false;
          for (PipeConfigurationVersion pcv : connectivity.getConfigurations()) 
          {
            if (ConfigurationStatus.COMPLETED.equals(pcv.getConfigState())) 
            {
              hasCompletedVersions = true;
              break;
            }
          }
          
          if (hasCompletedVersions)
          {
            // Inside this branch hasCompletedVersions is true, so the second argument is always
            // false.
            designHelper.createDesignVersion(connectivity, !hasCompletedVersions);
          }
          else
          {
            designHelper.createDefaultDesignVersion(connectivity);
          }
        }
        else
        {
          // Create Default Version
          designHelper.createDefaultDesignVersion(connectivity);
        }
        
        // Flush transaction.
        flushTransaction();
        
        // Reattached after the flush so the returned connectivity is attached.
        if(isDetached(connectivity))
        {
          connectivity = connect(connectivity);
        }
      }
    }
    catch(ValidationException ve)
    {
      throw ve;
    }
    catch(Throwable t)
    {
      log.error("connectivity.designVersionCreateError", connectivity);
      log.error("", t);
    }
    finally
    {
      // Runs even when connectivity is null or an error was logged, and switches back to the
      // secondary business interaction.
      biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
      RequestPolicyHelper.checkPolicy();
    }
    return connectivity;
  }

  /**
   * Approves, issues and completes the in-progress design version, then runs the post-completion
   * steps. Returns false when validation adds errors, when no version is found, or when a
   * non-validation error is logged.
   */
  @Override
  public boolean completeDesignVersion(Connectivity connectivity)
    throws ValidationException
  {
    boolean success = false;
    DesignVersionHelper desHelper = new DesignVersionHelper();
    final UserEnvironment userEnv = UserEnvironmentFactory.
      getUserEnvironment();
    final Object updateTopologyValue =
                        userEnv.getUserData("UPDATE_TOPOLOGY");
    // A missing UPDATE_TOPOLOGY value counts as "TRUE". Boolean.valueOf ignores case, so only a
    // string equal to "true" in any case enables the topology update; any other string disables
    // it.
    final Boolean updateTopology = Boolean.
                    valueOf((updateTopologyValue != null)?(String)updateTopologyValue:"TRUE");
    try
    {
      if(connectivity != null)
      {
        if(connectivity.isDetached())
        {
          connectivity = connect(connectivity);
        }
        
        PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
        
        // With no in-progress version, the last version in the list is used and validation is
        // skipped. That version still goes through the post-completion and denormalization steps
        // below.
        if(Utils.checkNull(pcv))
        {
          List<PipeConfigurationVersion> designVersions = connectivity.getConfigurations();
          pcv = designVersions.get(designVersions.size() - 1);
        }
        else
        {
          ConnectivityUtils.switchContext(pcv);
          validateCompleteDesignVersion(pcv);

          // Validation reports through feedback rather than by throwing, so errors are checked
          // here and the method stops before any state change.
          if(FeedbackProviderImpl.hasErrors())
          {
            return false;
          }
        }
        
        List<Pipe> pendingEnablingFacilities = null;   
        final PipeConfigurationManager pcm = new PipeConfigurationManagerImpl();
        
        //Approve, Issue and Complete the pipe configuration version
        if(pcv != null)
        {
          // An ISSUED version skips the approve, issue and complete steps. In that case no pending
          // enabling facilities are collected, so the topology update further down does nothing.
          if(!pcv.getConfigState().equals(ConfigurationStatus.ISSUED))
          {
            if (updateTopology)
            {
              // Collected before the version is approved, issued and completed, while these
              // facilities are still pending. The list is kept until after the flush so the
              // topology update can use it.
              pendingEnablingFacilities =
                ConnectivityUtils.
                  getPendingEnablingFacilities(connectivity);
            }
            pcm.approveConfigurationVersion(pcv);
            pcm.issueConfigurationVersion(pcv);
            pcm.completeConfigurationVersion(pcv);
          }
            
          // Runs after completion so that assignments and capacity reflect the completed version.
          afterCompleteDesignVersion(pcv);
          
          updateDenormalizedAttributesOnPCIs(pcv);
          
          desHelper.updateVersionWithConnectivityDetails(pcv, connectivity);
          
          // Flushed so the completed state is written before the topology is updated.
          flushTransaction();
          
          //Update the pending enabling facilities in the topology
          if (updateTopology &&
              !Utils.isEmpty(pendingEnablingFacilities))
          {
            final List<TopologyObject> topObject = new 
                                            ArrayList<TopologyObject>();
            topObject.addAll(pendingEnablingFacilities);
            TopologyMsgHandler.updateTopology(topObject);
          }
          
          success = true;
        }
      }
    }
    catch(ValidationException ve)
    {
      throw ve;
    }
    catch(Throwable t)
    {
      String cid = null;
      if(connectivity.getConnectivityIdentifier() != null)
      {
        cid = connectivity.getConnectivityIdentifier();
      }
      log.error("connectivity.designVersionCompleteError", cid);
      log.error("", false, t);
    }
    finally
    {
      ConnectivityUtils.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction());
      RequestPolicyHelper.checkPolicy();
    }
    return success;
  }
  
  /*
   * Post Design completion activities. 
   * 
   * For a multiplexed connectivity, pending assignments on the end points of its channels are completed
   * and their admin state is set.
   * 
   * Capacity is handled for facility assignments that are pending unassign or unassigned.
   * Flow interfaces are completed and removed for packet and stand alone service connectivity.
   */
  
  private void afterCompleteDesignVersion(PipeConfigurationVersion designVersion)
  throws ValidationException
  {
    // Pending changes are flushed in the design version's context before switching back to the
    // business interaction saved as secondary.
    flushTransaction();
    ConnectivityUtils.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction());
    Pipe connectivity = designVersion.getPipe();
    
    // Changing dry pair assignment admin states for multiplexed cables
    // If there are pending cable pair assignments for the multiplexed cable the assignments are completed to set the admin state.
    // a-side and z-side both
    if (connectivity instanceof MultiplexedConnectivity) {
      MultiplexedConnectivityManager manager = 
        (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
      List <MultiplexedChannel> multiplexedChannels = manager.getMultiplexedChannels(
          (MultiplexedConnectivity)connectivity);
      if(!Utils.isEmpty(multiplexedChannels)){
        for(MultiplexedChannel multiplexedChannel : multiplexedChannels){
          // Changing dry pair assignment admin states for a-side
          PipeTerminationPoint aTP = ConnectivityUtils.getAEndPoint((Pipe)multiplexedChannel);
          List<Assignment> aSideDIAssignments = new ArrayList<Assignment>();
          if(aTP != null){
            aSideDIAssignments = ConnectivityUtils.getEndPointAssignments(aTP, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
          }
          if(!Utils.isEmpty(aSideDIAssignments)){
            for(Assignment aSideDIAssignment: aSideDIAssignments){
              // Each pending assignment is completed on its consumable resource first, and only
              // then given its final admin state. PENDING_ASSIGN becomes ASSIGNED and
              // PENDING_UNASSIGN becomes UNASSIGNED. The z-side loop below applies the same rule.
              if(aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)){
                changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.COMPLETE); 
                aSideDIAssignment.setAdminState(AssignmentState.ASSIGNED);
              }else if(aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)){
                changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.COMPLETE); 
                aSideDIAssignment.setAdminState(AssignmentState.UNASSIGNED);
              }
            }
          }

          // Changing dry pair assignment admin states for z-side
          PipeTerminationPoint zTP = ConnectivityUtils.getZEndPoint((Pipe)multiplexedChannel);
          List<Assignment> zSideDIAssignments = new ArrayList<Assignment>();
          if(zTP != null){
            zSideDIAssignments = ConnectivityUtils.getEndPointAssignments(zTP, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
          }
          if(!Utils.isEmpty(zSideDIAssignments)){
            for(Assignment zSideDIAssignment: zSideDIAssignments){
              if(zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)){
                changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.COMPLETE); 
                zSideDIAssignment.setAdminState(AssignmentState.ASSIGNED);
              }else if(zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)){
                changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.COMPLETE); 
                zSideDIAssignment.setAdminState(AssignmentState.UNASSIGNED);
              }
            }
          }
        }
      }
    }
    
    //End dry pair assignment admin state changes

    List<PipeConfigurationItem> connectivityPaths = PipeHelper.getAllTransportItems(designVersion);
    
    if(!Utils.isEmpty(connectivityPaths))
    {
      for(PipeConfigurationItem connectivityPath : connectivityPaths)
      {
        //Child config items contain the facilities and the corresponding pipe assignment to pipe.
        List<PipeConfigurationItem> segments = connectivityPath.getChildConfigItems();
        
        if(!Utils.isEmpty(segments))
        {
          for(PipeConfigurationItem pci : segments)
          {
            Pipe trail = connectivity;
            Pipe channelPipe = null;
            Pipe facility = null;
            PipeAssignmentToPipe pipeAssignmentToPipe = null;
            
            if(pci.getToEntity() instanceof Pipe)
            {
              facility = (Pipe)pci.getToEntity();
              // Gap and interconnection facilities take no capacity handling.
              if(ConnectivityUtils.isGapOrInterConnection(facility)){
                continue;
              }

              //Facility config items contain the assignments to pipes as their child config items.
              List<PipeConfigurationItem> segmentPipeAssignments = pci.getChildConfigItems();
              
              // pipeAssignmentToPipe and channelPipe keep the last PipeAssignmentToPipe seen in
              // this segment. A child of any other type is checked against that earlier
              // assignment.
              for(PipeConfigurationItem childPci : segmentPipeAssignments)
              {
                if(childPci.getToEntity() instanceof PipeAssignmentToPipe)
                {
                  pipeAssignmentToPipe = (PipeAssignmentToPipe)childPci.getToEntity();
                  channelPipe = pipeAssignmentToPipe.getPipe();
                }
                
                //Handle pending unassignment and unassigned states.
                if(pipeAssignmentToPipe.getAdminState().equals(AssignmentState.PENDING_UNASSIGN) ||
                    pipeAssignmentToPipe.getAdminState().equals(AssignmentState.UNASSIGNED))
                {
                  // Capacity is handled only for assignments that are leaving the facility,
                  // meaning PENDING_UNASSIGN or UNASSIGNED.
                  handleCapacityConsumption(trail, facility, channelPipe, pipeAssignmentToPipe);
                }
              }
            }
            //Handle pending unassignment and unassigned states for pairs.
            else if(pci.getToEntity() instanceof PipeAssignmentToPipe){
              pipeAssignmentToPipe = (PipeAssignmentToPipe)pci.getToEntity();
              facility = pipeAssignmentToPipe.getPipe();
              if(!ConnectivityUtils.isGapOrInterConnection(facility) && (pipeAssignmentToPipe.getAdminState().equals(AssignmentState.PENDING_UNASSIGN) ||
                  pipeAssignmentToPipe.getAdminState().equals(AssignmentState.UNASSIGNED))){
                handleCapacityConsumption(trail, facility, channelPipe, pipeAssignmentToPipe);
              }
            }
          }
        }
      }
    }
    // Capacity changes are flushed before the flow interface configurations are completed and
    // deleted.
    flushTransaction();
    
    //Complete the flow interface config items and remove the flow interfaces for stand alone service connectivity and packet connectivity
    if((connectivity instanceof PacketConnectivity) || ((connectivity instanceof ServiceConnectivity) && ConnectivityUtils.isStandAloneServiceConnectivity((ServiceConnectivity)connectivity)))
    {
      DesignVersionHelper helper = new DesignVersionHelper();
      helper.completeFlowInterfaceConfigurations(designVersion);
      helper.deleteFlowInterfaces(designVersion, ConfigAction.COMPLETE);
    }
  }

  /**
   * Copies display values from related entities onto each child item of every transport item. A
   * related entity that is null leaves its display field unchanged.
   */
  private void updateDenormalizedAttributesOnPCIs(PipeConfigurationVersion pcv)
  {
    // Only update denormalized attributes for design versions 2 or greater. 
    if (pcv.getVersionNumber() > 1)
    {
      // Get the transport items from the design version.
      List<PipeConfigurationItem> transportItems =
        PipeHelper.getAllTransportItems(pcv);
        
      if(!Utils.isEmpty(transportItems))
      {
        for(PipeConfigurationItem transportItem : transportItems)
        {
          List<PipeConfigurationItem> childItems =
            PipeHelper.getChildConfigItems(transportItem);
          
          // Update denormalized attributes for each child item
          for(PipeConfigurationItem item : childItems)
          {
            if(item.getADeviceInterface() != null)
            {
              item.setATerminationDisplay(
                  item.getADeviceInterface().getDisplayInfo());
            }
            if(item.getZDeviceInterface() != null)
            {
              item.setZTerminationDisplay(
                  item.getZDeviceInterface().getDisplayInfo());
            }
            if(item.getALogicalDevice() != null)
            {
              item.setADeviceDisplay(
                  item.getALogicalDevice().getDeviceIdentifier());
            }
            if(item.getZLogicalDevice() != null)
            {
              item.setZDeviceDisplay(
                  item.getZLogicalDevice().getDeviceIdentifier());
            }
            if(item.getDesignSegmentPipe()!= null)
            {
              // A network connectivity segment also fills the A and Z location displays from its
              // network location entity codes. Any other pipe sets only its display info.
              if (item.getDesignSegmentPipe() instanceof NetworkConnectivity)
              {
                NetworkConnectivity nc = (NetworkConnectivity)item.getDesignSegmentPipe();
                item.setDesignSegmentDisplay(nc.getConnectivityIdentifier());
                item.setALocationDisplay(nc.getANetworkLocationEntityCode());
                item.setZLocationDisplay(nc.getZNetworkLocationEntityCode());
              }
              else
              {
                item.setDesignSegmentDisplay(
                item.getDesignSegmentPipe().getDisplayInfo());
              }
            }
            if(item.getNetwork() != null)
            {
              item.setNetworkDisplay(item.getNetwork().getDisplayInfo());
            }
          }
        }
      }
    }
  }

    @Override
    public boolean cancelDesignVersion(Connectivity connectivity) throws ValidationException {
        boolean success = false;
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        try {
            if (null == connectivity) {
                return success;
            }

            // A detached connectivity is reattached first, so its configurations and end points
            // can be read from the persistence context.
            if (connectivity.isDetached()) {
                connectivity = connect(connectivity);
            }

            PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);

            // When no design version is in progress, the last entry of getConfigurations() is the
            // one cancelled.
            if (Utils.checkNull(pcv)) {
                List<PipeConfigurationVersion> designVersions = connectivity.getConfigurations();
                pcv = designVersions.get(designVersions.size() - 1);
            }

            // Validation reports problems through FeedbackProviderImpl instead of throwing, so the
            // error check below decides whether anything is changed.
            validateCancelDesignVersion(pcv);

            if (!FeedbackProviderImpl.hasErrors()) {

                DesignVersionHelper designHelper = new DesignVersionHelper();
                // Version details are copied back onto the connectivity before the version itself
                // is cancelled.
                designHelper.updateVersionDetailsBackToConnectivity(pcv, connectivity);

                PipeConfigurationManager pcm = new PipeConfigurationManagerImpl();
                if (pcv != null) {
                    // A version already in CANCELLED state is not cancelled again. Its pending end
                    // point assignments are still rolled back below.
                    if (!pcv.getAdminState().equals(BusinessInteractionState.CANCELLED)) {
                        pcm.cancelConfigurationVersion(pcv);
                    }
                    afterCancelDesignVersion(pcv);
                    flushTransaction();
                    success = true;
                }

                // Flow interface configurations are cancelled, and flow interfaces deleted, only
                // for packet or stand-alone service connectivities.
                if (connectivity instanceof PacketConnectivity || ConnectivityUtils.isStandAloneServiceConnectivity(connectivity)) {

                    DesignVersionHelper designVersionHelper = new DesignVersionHelper();
                    designVersionHelper.cancelFlowInterfaceConfigurations(pcv);

                    designVersionHelper.deleteFlowInterfaces(pcv, ConfigAction.CANCEL);

                }

                return success;
            } else {
                return false;
            }
        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
             // The identifier is logged only for diagnostics. The failure is swallowed and false
             // is returned.
             String cid = null;
             if (connectivity.getConnectivityIdentifier() != null) {
                 cid = connectivity.getConnectivityIdentifier();
             }
             log.error("connectivity.designVersionCancelError", new Object[] { cid });
             log.error("", t);
            return success;
         } finally {
             
             // This runs on every exit path, including the early null return and caught failures,
             // so the user's context always ends on the secondary business interaction.
             biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
             RequestPolicyHelper.checkPolicy();
         }
    }
    
    /**
     * Rolls back pending assignments on both end points of every channel of a multiplexed
     * connectivity. PENDING_ASSIGN becomes UNASSIGNED, PENDING_UNASSIGN becomes ASSIGNED, and each
     * is marked CANCELLED. Other pipe types are only flushed.
     */
    private void afterCancelDesignVersion(PipeConfigurationVersion designVersion) throws ValidationException {
        // Changes made so far are flushed before the context switches to the secondary business
        // interaction.
        flushTransaction();
        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
         //Cancel the pending assignments on the A end and the Z end of each channel
        
         Pipe connectivity = designVersion.getPipe();
         if (connectivity instanceof MultiplexedConnectivity) {
             MultiplexedConnectivityManager manager = (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
             List<MultiplexedChannel> multiplexedChannels = manager.getMultiplexedChannels((MultiplexedConnectivity) connectivity);
             if (!Utils.isEmpty(multiplexedChannels)) {
                 for (MultiplexedChannel multiplexedChannel : multiplexedChannels) {
                 //Start with Aend Side
                     PipeTerminationPoint aTP = ConnectivityUtils.getAEndPoint((Pipe) multiplexedChannel);

                     // Only PENDING_ASSIGN and PENDING_UNASSIGN assignments are fetched, so the
                     // two branches below cover every assignment in the list.
                     List<Assignment> aSideDIAssignments = ConnectivityUtils.getEndPointAssignments(aTP, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                     //Get AEnd PTP assignments
                     if (!Utils.isEmpty(aSideDIAssignments)) {
                         for (Assignment aSideDIAssignment : aSideDIAssignments) {
                             if (aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
                                 //1. Cancel the assignment to the consumable resource
                                 changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.CANCEL);
                                 //2. Change the PendingAssign state to Unassigned
                                 aSideDIAssignment.setAdminState(AssignmentState.UNASSIGNED);
                             } else if (aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
                                 //1. Cancel the assignment to the consumable resource
                                 changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.CANCEL);
                                 //2. Change the PendingUnassign state to Assigned
                                 aSideDIAssignment.setAdminState(AssignmentState.ASSIGNED);
                             }
                             //3. Set Assignment Object State to CANCELLED
                             aSideDIAssignment.setObjectState(ObjectState.CANCELLED);
                         }
                     }

                     //Zend Side
                     PipeTerminationPoint zTP = ConnectivityUtils.getZEndPoint((Pipe) multiplexedChannel);

                     List<Assignment> zSideDIAssignments = ConnectivityUtils.getEndPointAssignments(zTP, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                     if (!Utils.isEmpty(zSideDIAssignments)) {
                         for (Assignment zSideDIAssignment : zSideDIAssignments) {
                             if (zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
                                 //1. Cancel the assignment to the consumable resource
                                 changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.CANCEL);
                                 //2. Change the PendingAssign state to Unassigned
                                 zSideDIAssignment.setAdminState(AssignmentState.UNASSIGNED);
                             } else if (zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
                                 //1. Cancel the assignment to the consumable resource
                                 changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.CANCEL);
                                 //2. Change the PendingUnassign state to Assigned
                                 zSideDIAssignment.setAdminState(AssignmentState.ASSIGNED);
                             }
                             //3. Set Assignment Object State to CANCELLED
                             zSideDIAssignment.setObjectState(ObjectState.CANCELLED);
                         }
                     }
                 }
             }
         }
         // Flushes the assignment state changes before the caller flushes and returns.
         flushTransaction();             

     }
	
    
    // --- Methods for design version -------------------------------
    
    


    @Override
    public void validateCancelDesignVersion(PipeConfigurationVersion designVersion) throws ValidationException {

        try {
            // The pipe is read from the argument before designVersion is replaced by the result of
            // connect().
            E connectivity = (E) designVersion.getPipe();
            designVersion = (PipeConfigurationVersion) designVersion.connect();
            
            if (!designVersion.getIsCancellable()) {
                log.validationException("connectivity.versionnotcancellable", new IllegalArgumentException(),
                                        new Object[] { connectivity.getDisplayInfo() });
            }
            
            // Cancellation is blocked only when the connectivity has trails and it also has
            // pending terminations as a bearer.
            if (!Utils.isEmpty(getTrails(connectivity))
                && isBearerHavingPendingTerminations(connectivity)) {
                log.validationException("connectivity.foundRiders", new IllegalArgumentException(),
                                        new Object[] { connectivity.getDisplayInfo() });
            }
        } catch (ValidationException ve) {
            // Validation failures are logged here and rethrown.
            log.error("", new Object[] { ve.getMessage() });
            throw ve;
        }
    }
    
    //Returns true when either end point has pending assign or pending unassign assignments
    private boolean isBearerHavingPendingTerminations(Connectivity connectivity) throws ValidationException {
        PipeTerminationPoint orginatingTP = ConnectivityUtils.getAEndPoint(connectivity);
        PipeTerminationPoint terminatingTP = ConnectivityUtils.getZEndPoint(connectivity);

        if (Utils.isEmpty(ConnectivityUtils.getEndPointAssignments(orginatingTP,
                AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN))
                && Utils.isEmpty(ConnectivityUtils.getEndPointAssignments(terminatingTP,
                AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN))) {
                    return false;
        }

        return true;
    }

    public void validateCompleteDesignVersion(PipeConfigurationVersion designVersion)
        throws ValidationException {
        E connectivityTrail = (E) designVersion.getPipe();
        checkLocationIntegrity(connectivityTrail, null);
        Pipe pipe = designVersion.getPipe();
        // Flow interface assignment is validated only for service and packet connectivity pipes.
        if( pipe instanceof ServiceConnectivity ||  pipe instanceof PacketConnectivity) {
            validateFlowInterfaceAssignment(pipe);
        }
    }

    /**
     * A flow interface may be pending-assigned to an end point only if its parent interface is not
     * PENDING_INSTALL, or is pending install under the same business interaction as the current
     * one. Otherwise a validation error is logged for that interface.
     */
    private void validateFlowInterfaceAssignment(Pipe connectivity) throws ValidationException {
        
        List<PipeTerminationPoint> pipeTPs = ConnectivityUtils.getEndPoints(connectivity);
        for (PipeTerminationPoint ptp : pipeTPs) {
            List<Assignment> assignmentList = ConnectivityUtils.getEndPointAssignments(ptp,
                    new AssignmentState[] {AssignmentState.PENDING_ASSIGN});
            if (assignmentList != null && !assignmentList.isEmpty()) {
                for (Assignment ptpAssignment : assignmentList) {
                    if (ptpAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                        DeviceInterfaceAssignmentToPipeTerminationPoint diAssignmentToPtp =
                            (DeviceInterfaceAssignmentToPipeTerminationPoint) ptpAssignment;
                        DeviceInterface di = diAssignmentToPtp.getDeviceInterface();
                        if (di instanceof FlowInterface) {
                            FlowInterface fi = (FlowInterface) di;
                            DeviceInterface parentDi = fi.getParentInterface();
                            if (parentDi.getAdminState().equals(InventoryState.PENDING_INSTALL)) {
                                //Is parent of same BI as connectivity within same version
                                BusinessInteraction resourceBI = BusinessInteractionUtils.getAssociatedBusinessInteraction(parentDi);
                                BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                                // When the current environment holds a configuration version, the
                                // comparison uses the business interaction associated with that
                                // version.
                                if ((currentBI != null && (currentBI instanceof InventoryConfigurationVersion))) {
                                    currentBI = ConfigurationUtils.getAssociatedBusinessInteraction((InventoryConfigurationVersion) currentBI);

                                }

                                // A null current business interaction always produces the error.
                                if (!(currentBI != null && currentBI.equals(resourceBI))) {
                                    log.validationError("connectivity.pendingParentDIError",
                                            new Object[]{connectivity.getDisplayInfo(), EntityUtils.getEntityDisplayInfo(di)});
                                }
                            }
                        }
                    }
                }
            }
    }
    }

    /**
     * One list must hold a single interface and the other its member interfaces. A from-list of
     * size 1 is taken as the single end. Otherwise the first entry of the to-list is used.
     */
    private List<InterConnection> createInterConnectionsForVCAT(Pipe trail, List<DeviceInterface> deviceInterfaceFromList,
                                                                List<DeviceInterface> deviceInterfaceToList,
                                                                InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {

        //for VCAT one end is a single interface and the other end holds the member interfaces
        RateCode rateCode = null;
        List<DeviceInterface> list = null;
        DeviceInterface fromDi = null;

        List<InterConnection> ics = new ArrayList<InterConnection>();

        if (deviceInterfaceFromList.size() == 1) {
            fromDi = deviceInterfaceFromList.get(0);
            rateCode = fromDi.getRateCode();
            list = deviceInterfaceToList;
        } else {
            fromDi = deviceInterfaceToList.get(0);
            rateCode = fromDi.getRateCode();
            list = deviceInterfaceFromList;
        }

        if (null == rateCode) {
            log.validationException("connectivity.rateCodeNotDefined", new IllegalArgumentException());
        }

        // the single interface's rate code must support the members' rate code with exactly list.size() members
        boolean checked = false;
        // The single interface's rate code must list the members' rate code with a quantity equal
        // to the member count. For example, an entry with quantity 3 matches only when exactly
        // three member interfaces are supplied. Only the first member's rate code is compared.
        List<RateCodeAndQuantity> rateCodeAndQuantityList = ConnectivityUtils.getRateCodeSupportedBy(rateCode);

        if (!Utils.isEmpty(rateCodeAndQuantityList)) {
            RateCode rateCodeFromList = list.get(0).getRateCode();
            for (RateCodeAndQuantity rateCodeAndQuantity : rateCodeAndQuantityList) {
                RateCode supportedRateCode = rateCodeAndQuantity.getRateCode();
                int quantity = rateCodeAndQuantity.getQuantity();
                if (supportedRateCode.equals(rateCodeFromList) && (quantity == list.size())) {
                    checked = true;
                    break;
                }
            }
        } else {
            log.validationException("connectivity.rateCodeSupportedByNotDefined", new IllegalArgumentException());
        }

        if (!checked) {
            log.validationException("connectivity.rateCodeSupportedByNotDefined", new IllegalArgumentException());
        }

        // The single interface and the first member must not both be root-level interfaces.
        if (DeviceUtils.isRootLevelDeviceInterface(fromDi)
            && DeviceUtils.isRootLevelDeviceInterface(list.get(0))) {
            log.validationException("connectivity.jumperFromOneToManyError", new IllegalArgumentException());
        }

        LogicalDevice toLd = list.get(0).getParentLogicalDevice();
        LogicalDevice fromLd = fromDi.getParentLogicalDevice();

        // The logical devices are compared by reference, not with equals().
        if (fromLd != toLd) {
            log.validationException("connectivity.notSameDevice", new IllegalArgumentException());
        }
        //reject trail bound interconnections that already belong to another trail

        for (DeviceInterface toDi : list) {
            // A TRAIL_BOUND interconnection that already exists between the pair is accepted only
            // when it has no trails or already belongs to this trail.
            InterConnection ic = findInterConnection(fromDi, toDi);
            if ((ic != null) && (ic.getLifeCycleBinding() ==
                                 InterConnectionLifeCycleBinding.TRAIL_BOUND)) {

                List<Pipe> trails = (List<Pipe>) (List) getTrails((E)ic);
                if (!Utils.isEmpty(trails) && !trails.contains(trail)) {
                    log.validationException("connectivity.createCrossConnect.crossConnectAlreadyExists", new IllegalArgumentException(),
                                            new Object[] { fromDi.getId(), toDi.getId() });
                }

            }
        }
        // The cross-connects are built from the original lists as passed, not from the
        // single/member split above.
        List<InterConnection> ccList = buildCrossConnects(trail, deviceInterfaceFromList, deviceInterfaceToList,null, null);
        ics.addAll(ccList);
        return ics;

    }
        
    
	@Override
	public List<InterConnection> createInterConnections(List<DeviceInterface> deviceInterfaceFromList,
															              List<DeviceInterface> deviceInterfaceToList,
                                                                          InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
        
        // A null or empty list on either side is rejected before the sizes are compared.
        if (Utils.isEmpty(deviceInterfaceFromList) || Utils.isEmpty(deviceInterfaceToList)) {
            log.validationException("connectivity.createInterConnection.deviceInterfaceListIsNull",
                                    new IllegalArgumentException(), new Object[] {});
        }
        
        if( deviceInterfaceFromList.size() != deviceInterfaceToList.size()) {
            log.validationException("connectivity.createInterConnection.deviceInterfaceListSizesNotEqual",
                                            new IllegalArgumentException(), new Object[] {});
        }
        
        if (lifeCycleBound == null) {
            log.validationException("connectivity.createInterConnection.lifeCycleBoundIsNull",
                                    new IllegalArgumentException(), new Object[] {});
        }

        List<InterConnection> ics = new ArrayList<InterConnection>();
        
        try {
            DeviceInterface fromDi = null;
            DeviceInterface toDi = null;
            Iterator<DeviceInterface> icToIterator = deviceInterfaceToList.iterator();
            InterConnection ic = null;
            // The two lists are paired by position. The equal-size check above is what keeps
            // icToIterator.next() from running past the end of the to-list.
            for (DeviceInterface icFromIterator : deviceInterfaceFromList) {
            	toDi = icToIterator.next();
                fromDi = connect(icFromIterator);
                toDi = connect(toDi);
                if (fromDi == null || toDi == null) {
                    log.validationException("connectivity.createInterConnection.deviceInterfaceIsNull",
                                            new IllegalArgumentException(), new Object[] {});
                }
                
                // An interconnection from an interface to itself is rejected, and so is a pair
                // that is already connected.
                if (fromDi.equals(toDi)) {
                    log.validationException("connectivity.createInterConnection.sameDeviceInterfaceError",
                                            new IllegalArgumentException(), new Object[] { fromDi.getId() });
                }
                
                if(findInterConnection(fromDi, toDi) != null) {
                    log.validationException("connectivity.interConnectionAlreadyExists",
                                            new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
                }
                
                // This condition does not depend on the pair, so it fires on the first pair, after
                // that pair's checks and before anything is created. The caller then gets null
                // rather than an empty list.
                if ( lifeCycleBound.equals(InterConnectionLifeCycleBinding.INTERFACE_BOUND) && 
                        inBiContext() ) {
                    return null;
                }
                
                ic = null;
                ic = processCreateInterconnection(fromDi, toDi, lifeCycleBound);
                // Pairs for which no interconnection is produced are skipped, so the returned list
                // can be shorter than the input lists.
                if (ic != null) {
                    ics.add(ic);
                }
              
            }
                    
            return ics;
     
        } finally {
            // The request policy is checked on every exit, including validation failures and the
            // early null return.
            RequestPolicyHelper.checkPolicy();
        }
	}

    /**
     * Format is "fromDevice / toDevice / fromInterface / toInterface". A device without a device
     * identifier falls back to its id. For example, device identifiers "A" and null with id "7",
     * and interface ids "1" and "2", give "A / 7 / 1 / 2".
     */
    private String buildConnectivityIdentifier(LogicalDevice fromLd, LogicalDevice toLd,
                                               DeviceInterface fromDi,
                                               DeviceInterface toDi) throws ValidationException {

        String connIdent = null;
        String deviceIdentFrom = fromLd.getDeviceIdentifier();
        if (deviceIdentFrom == null) {
            deviceIdentFrom = fromLd.getId();
        }
        String deviceIdentTo = toLd.getDeviceIdentifier();
        if (deviceIdentTo == null) {
            deviceIdentTo = toLd.getId();
        }

        String diIdentFrom = fromDi.getId();
        String diIdentTo = toDi.getId();

        connIdent = deviceIdentFrom + " / " + deviceIdentTo + " / " + diIdentFrom + " / " + diIdentTo;
        return connIdent;
            
    }

    private InterConnection processCreateInterconnection(DeviceInterface fromDi, DeviceInterface toDi,
                                                         InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
        try {
            LogicalDevice fromLd = fromDi.getParentLogicalDevice();
            LogicalDevice toLd = toDi.getParentLogicalDevice();
            String icType = determineInterConnectionType(fromDi, toDi, fromLd, toLd);

            // "gap" is rejected here, and any type other than "jumper" or "crossconnect" is
            // rejected the same way below.
            if (icType.equals("gap")) {
                log.validationException("connectivity.createInterConnection.gapError", new IllegalArgumentException());
            }

            // If the validation passes,
            // all rateCodes are ok.
            validateInterConnectionRateCode(fromDi, toDi, icType);

            //build the connectivityIdentifier to pass to the create..() methods.
            //the format will be:   [from equipment]  /  [to equipment]  /  [from interface]  /  [to interface]
            //if the equipments have 'deviceIdent' fields populated then use those, otherwise use 'id'.
            String connIdent = null;

                connIdent = buildConnectivityIdentifier(fromLd, toLd, fromDi, toDi);

            InterConnection ic = null;

            // Each type has its own creation validation. Duplicate jumper validation is not
            // skipped on this path.
            if (icType.equals("jumper")) {
                validateCreatePhysicalJumper(fromDi, toDi, fromLd, toLd, false);
                ic = processCreatePhysicalJumper(fromDi, toDi, connIdent, lifeCycleBound);
            } else if (icType.equals("crossconnect")) {
                validateCreateCrossConnect(fromDi, toDi, fromLd, toLd);
                ic = processCreateCrossConnect(fromDi, toDi, connIdent, lifeCycleBound);
            } else {
                log.validationException("connectivity.createInterConnection.gapError", new IllegalArgumentException());
            }


            return ic;
        } finally {
            // The policy check runs even when validation fails.
            RequestPolicyHelper.checkPolicy();
        }

    }

    public List<PhysicalJumper> createPhysicalJumpers(List<DeviceInterface> deviceInterfaceFromList,
                                                        List<DeviceInterface> deviceInterfaceToList,
                                                        InterConnectionLifeCycleBinding
                                                        lifeCycleBound) throws ValidationException {
        // Delegates with the extra flag set to false.
        return createPhysicalJumpers(deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound, false);
    }

    /**
     * Pairs the two lists by position, so from [a, b] and to [x, y] give jumpers a–x and b–y. Both
     * lists must be non-empty and of equal size, and lifeCycleBound must not be null.
     */
    public List<PhysicalJumper> createPhysicalJumpers(List<DeviceInterface> deviceInterfaceFromList,
                                                      List<DeviceInterface> deviceInterfaceToList,
                                                      InterConnectionLifeCycleBinding lifeCycleBound,
                                                      boolean skipDuplicateJumperValidation) throws ValidationException {
        if (Utils.isEmpty(deviceInterfaceFromList) || Utils.isEmpty(deviceInterfaceToList)) {
            log.validationException("connectivity.createJumper.deviceInterfaceListIsNull", new IllegalArgumentException());
        }
        if (deviceInterfaceFromList.size() != deviceInterfaceToList.size()) {
            log.validationException("connectivity.createJumper.deviceInterfaceListSizesNotEqual", new IllegalArgumentException());
        }
        if (lifeCycleBound == null) {
            log.validationException("connectivity.createJumper.lifeCycleBoundIsNull", new IllegalArgumentException());
        }
        
        try {
            // A single iterator over the to-list keeps it in step with the from-list loop. The
            // equal-size check above is what stops next() from running past the end.
            Iterator<DeviceInterface> diToIterator = deviceInterfaceToList.iterator();
            List<PhysicalJumper> jumpers = new ArrayList<PhysicalJumper>();
            for (DeviceInterface fromDi : deviceInterfaceFromList) {
                 jumpers.add(createPhysicalJumper(fromDi, diToIterator.next(), lifeCycleBound, skipDuplicateJumperValidation));
            }
            return jumpers;
        } finally {
            // The policy check runs once for the whole batch, whether or not every jumper was
            // created.
            RequestPolicyHelper.checkPolicy();
        }
    }

  /**
   * Creates a jumper between two device interfaces. Jumpers can exist between
   * device interfaces which are on the same parent device, or between device
   * interfaces on different parent devices.
   *
   * @param fromDi                          the from device interface
   * @param toDi                            the to device interface
   * @param lifeCycleBound                  life cycle binding to assign to jumper
   * @param skipDuplicateJumperValidation   passed on to the device interface validation to skip its duplicate jumper check
   * @return the created PhysicalJumper.
   * @throws ValidationException if the device interfaces cannot be connected by a jumper
   */
  private PhysicalJumper createPhysicalJumper(DeviceInterface fromDi,
                                              DeviceInterface toDi,
                                              InterConnectionLifeCycleBinding lifeCycleBound,
                                              boolean skipDuplicateJumperValidation)
      throws ValidationException {

    // The connected instances replace the arguments and are the ones used by every later step.
    fromDi = connect(fromDi);
    toDi = connect(toDi);
    // A jumper from an interface to itself is refused before any other validation.
    if (fromDi.equals(toDi)) {
      log.validationException("connectivity.createJumper.sameDeviceInterfaceError",
          new IllegalArgumentException(),
          new Object[] {});
    }
    LogicalDevice fromLd = fromDi.getParentLogicalDevice();
    LogicalDevice toLd = toDi.getParentLogicalDevice();

    // skipDuplicateJumperValidation is only forwarded to this validation.
    validateCreatePhysicalJumper(fromDi, toDi, fromLd, toLd, skipDuplicateJumperValidation);
    // Passing "jumper" means a rate code on only one side is allowed.
    validateInterConnectionRateCode(fromDi, toDi, "jumper");

    // This duplicate check also finds a jumper between the ports mapped to the two interfaces.
    if (findInterConnection(fromDi, toDi) != null) {
      log.validationException("connectivity.createJumper.jumperAlreadyExists",
          new IllegalArgumentException(),
          new Object[] {fromDi.getId(), toDi.getId()});
    }

    String connIdent = null;
    connIdent = buildConnectivityIdentifier(fromLd, toLd, fromDi, toDi);
    PhysicalJumper jumper = null;
    jumper = processCreatePhysicalJumper(fromDi, toDi, connIdent, lifeCycleBound);
    return jumper;
  }

  /**
   * Creates a jumper between two device interfaces or between two physical ports.
   * Jumpers can exist between device interfaces which are on the same parent
   * device, or between device interfaces on different parent devices, or between physical ports which are on the same parent
   * device or on different parent devices.
   *
   * @param fromMappable   mappable 1
   * @param toMappable     mappable 2
   * @param lifeCycleBound life cycle binding to assign to jumper
   * @return the created PhysicalJumper, or null if the port validation reported errors
   * @throws ValidationException if the jumper cannot be created
   */
  @Override
  public PhysicalJumper createPhysicalJumper(Mappable fromMappable, Mappable toMappable,
                                             InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {


    PhysicalJumper jumper = null;
    // Captured before the try so the hardwired check on the port path can use it.
    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

    try {
      fromMappable = connect(fromMappable);
      toMappable = connect(toMappable);

      // Mappables that are neither device interfaces nor physical ports, or a mix of the two, end
      // in the bothNotDIOrPP error.
      boolean isFromDI = false, isFromPP = false, isToDI = false, isToPP = false;
      if (fromMappable instanceof DeviceInterface)
        isFromDI = true;
      else if (fromMappable instanceof PhysicalPort)
        isFromPP = true;
      if (toMappable instanceof DeviceInterface)
        isToDI = true;
      else if (toMappable instanceof PhysicalPort)
        isToPP = true;
      if (isFromDI && isToDI) {
        // false keeps the duplicate jumper check active for calls through the public method.
        jumper = createPhysicalJumper((DeviceInterface) fromMappable, (DeviceInterface) toMappable, lifeCycleBound, false);
      } else if (isFromPP && isToPP) {
        validateCreatePhysicalJumper((PhysicalPort) fromMappable, (PhysicalPort) toMappable);
        // Port validation reports its problems as feedback. When any are present, null is returned
        // without flushing, and the finally block still checks policy.
        if (FeedbackProviderImpl.hasErrors()) return null;
        // lifeCycleBound must not be null on the port path, since equals is called on it.
        // Hardwired port jumpers are refused while the current business interaction is a
        // PipeConfigurationVersion.
        if (lifeCycleBound.equals(InterConnectionLifeCycleBinding.HARDWIRED) && currentBI instanceof PipeConfigurationVersion)
          log.validationException("connectivity.createJumper.notInPCV", new IllegalArgumentException(), new Object[0]);
        String connIdent = null;
        connIdent = buildConnectivityIdentifier(fromMappable, toMappable);
        jumper = processCreatePhysicalJumper(fromMappable, toMappable, connIdent, lifeCycleBound);
      } else {
        log.validationException("connectivity.createJumper.bothNotDIOrPP", new IllegalArgumentException(), new Object[0]);
      }
      // The transaction is flushed only after the jumper has been created. Policy is checked in
      // the finally block even when validation fails.
      flushTransaction();

    } finally {
      RequestPolicyHelper.checkPolicy();
    }
    return jumper;
  }

  /**
   * For example, devices "D1" and "D2" with ports "7" and "9" give "D1 / D2 / 7 / 9".
   */
  private String buildConnectivityIdentifier(Mappable fromMappable, Mappable toMappable) throws ValidationException {
    String connIdent = null;

    String deviceIdentFrom = getParentDeviceId(fromMappable);
    String deviceIdentTo = getParentDeviceId(toMappable);
    // Both mappables must be RootEntity instances, or this cast fails.
    String diIdentFrom = ((RootEntity) fromMappable).getId();
    String diIdentTo = ((RootEntity) toMappable).getId();

    connIdent = deviceIdentFrom + " / " + deviceIdentTo +
        " / " + diIdentFrom + " / " + diIdentTo;
    return connIdent;
  }

  /**
   * Returns the deviceId or equipment id for the given mappable instance.
   *
   * @param mappable a device interface or physical port
   */
  private String getParentDeviceId(Mappable mappable) {
    // Stays null for any other mappable type, which the concatenation then renders as "null".
    String deviceId = null;

    if (mappable instanceof DeviceInterface) {
      LogicalDevice ld = ((DeviceInterface) mappable).getParentLogicalDevice();
      // The device identifier is preferred, with the logical device id as the fallback when it is
      // null.
      deviceId = ld.getDeviceIdentifier();
      if (deviceId == null) {
        deviceId = ld.getId();
      }
    } else if (mappable instanceof PhysicalPort) {
      PhysicalDevice pd = ((PhysicalPort) mappable).getPhysicalDevice();
      if (pd == null) {
        // A port without a physical device takes its id from its equipment.
        deviceId = ((PhysicalPort) mappable).getEquipment().getId();
      } else {
        deviceId = pd.getId();
      }
    }
    return deviceId;
  }

  private PhysicalJumper processCreatePhysicalJumper(Mappable fromMappable,
                                                     Mappable toMappable,
                                                     String connIdent,
                                                     InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
    PhysicalJumper pj = null;

    pj = makePhysicalJumper();
    // The jumper is created first, so the port relations built below can reference it.
    pj = createEntity(pj);
    if (fromMappable instanceof DeviceInterface) {
      // Device interfaces join the jumper's own collection, while ports are linked through a
      // separate PhysicalJumperPhysicalPortRel entity.
      pj.getDeviceInterfaces().add((DeviceInterface) fromMappable);
    } else if (fromMappable instanceof PhysicalPort) {
      PhysicalJumperPhysicalPortRel pjportRel = makeEntity(PhysicalJumperPhysicalPortRel.class);
      pjportRel = createEntity(pjportRel);
      pjportRel.setPhysicalPort((PhysicalPort) fromMappable);
      pjportRel.setPhysicalJumper(pj);
    }

    if (toMappable instanceof DeviceInterface) {
      pj.getDeviceInterfaces().add((DeviceInterface) toMappable);
    } else if (toMappable instanceof PhysicalPort) {
      PhysicalJumperPhysicalPortRel pjportRel = makeEntity(PhysicalJumperPhysicalPortRel.class);
      pjportRel = createEntity(pjportRel);
      pjportRel.setPhysicalPort((PhysicalPort) toMappable);
      pjportRel.setPhysicalJumper(pj);
    }

    // The id is drawn from the Pipe sequence, after createEntity has been called.
    pj.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(
        SequenceHelper.getSequenceName(Pipe.class))));
    pj.setLifeCycleBinding(lifeCycleBound);


    String name = null;
    // Trail-bound and hardwired jumpers get a suffix in their name. Any other binding, including
    // null, gives plain "Jumper".
    if (lifeCycleBound == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
      name = "Jumper (Trail-bound)";
    } else if (lifeCycleBound == InterConnectionLifeCycleBinding.HARDWIRED) {
      name = "Jumper (Hardwired)";
    } else {
      name = "Jumper";
    }

    pj.setName(name);
    pj.setConnectivityIdentifier(connIdent);
    return pj;
  }

  /**
   * This method first checks the terminations on either device interface for
   * existence of a shared InterConnection, before delegating to the
   * {@link PhysicalPort} calling convention.
   * <p/>
   * If the two device interfaces passed in are the same, or are invalid in
   * another way (for example null) an exception is thrown.
   *
   * @param fromDi The "from" {@link DeviceInterface}
   * @param toDi   The "to" {@link DeviceInterface}
   * @return The found interconnect, or null if not found.
   */
  @Override
  public InterConnection findInterConnection(DeviceInterface fromDi, DeviceInterface toDi)
      throws ValidationException {
    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

    InterConnection ic = null;
    try {
      // The search runs with the context switched to null. The finally block restores the caller's
      // business interaction, including after the early return through the mapped-port lookup.
      ConnectivityUtils.switchContext(null);

      if (fromDi == null || toDi == null)
        log.validationException("connectivity.fromToDeviceInterfaceIsNull",
            new IllegalArgumentException(),
            new Object[] {});
      if (fromDi.equals(toDi))
        log.validationException("connectivity.sameDeviceInterfaceError",
            new IllegalArgumentException(),
            new Object[] {});
      fromDi = connect(fromDi);
      toDi = connect(toDi);

      // The labelled break leaves both loops at the first interconnection common to the two
      // interfaces.
      all:
      for (InterConnection icFrom : fromDi.getInterConnections()) {
        for (InterConnection icTo : toDi.getInterConnections()) {
          if (icFrom.equals(icTo)) {
            ic = icFrom;
            break all;
          }
        }
      }
      // A pair of interfaces with no shared interconnection can still be linked by a jumper
      // between their mapped physical ports.
      if (ic == null) {
        PhysicalPort fromMapped = fromDi.getMappedPhysicalPort();
        PhysicalPort toMapped = toDi.getMappedPhysicalPort();
        if (fromMapped != null && toMapped != null)
          return findInterConnection(fromMapped, toMapped);
      }
    } finally {
      ConnectivityUtils.switchContext(currentBI);
    }
    return ic;
  }

  /**
   * Returns the matching {@link PhysicalJumper} between two given instances of type Mappable,
   * or null if no such match is found.
   *
   * @param fromMappable the first mappable object
   * @param toMappable   the second mappable object
   * @return the found interconnection, or null if not found
   * @throws ValidationException if the mappables are null, the same, or not both device interfaces or physical ports
   */
  @Override
  public InterConnection findInterConnection(Mappable fromMappable, Mappable toMappable) throws ValidationException {
    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

    InterConnection ic = null;
    try {
      ConnectivityUtils.switchContext(null);

      if (fromMappable == null || toMappable == null)
        log.validationException("connectivity.fromToDeviceInterfaceIsNull",
            new IllegalArgumentException(),
            new Object[] {});
      if (fromMappable.equals(toMappable))
        log.validationException("connectivity.sameDeviceInterfaceError",
            new IllegalArgumentException(), new Object[] {});
      fromMappable = connect(fromMappable);
      toMappable = connect(toMappable);

      if (fromMappable instanceof DeviceInterface && toMappable instanceof DeviceInterface) {
        // The nested call saves and restores whatever context it sees on entry. This outer finally
        // then restores the caller's context.
        return findInterConnection((DeviceInterface) fromMappable, (DeviceInterface) toMappable);
      } else if (fromMappable instanceof PhysicalPort && toMappable instanceof PhysicalPort) {
        PhysicalPort fromPP = (PhysicalPort) fromMappable;
        PhysicalPort toPP = (PhysicalPort) toMappable;

        PhysicalJumper pjFrom = null;
        PhysicalJumper pjTo = null;

        // A port's getPhysicalJumper returns its jumper relation, not the jumper itself. A match
        // needs both ports to carry a relation to the same jumper.
        if (fromPP.getPhysicalJumper() != null && toPP.getPhysicalJumper() != null) {
          pjFrom = fromPP.getPhysicalJumper().getPhysicalJumper();
          pjTo = toPP.getPhysicalJumper().getPhysicalJumper();
          if (pjFrom.equals(pjTo)) {
            ic = pjFrom;
          }
        }
      } else {
        log.validationException("connectivity.findJumper.bothNotDIOrPP",
            new IllegalArgumentException(),
            new Object[] {});
      }
    } finally {
      ConnectivityUtils.switchContext(currentBI);
    }
    return ic;
  }

  /**
   * Validates the ports to be terminated by this jumper.
   *
   * @param fromPP first physical port to be connected
   * @param toPP   second physical port to be connected
   * @throws ValidationException if the ports cannot be connected by a jumper
   */
  private void validateCreatePhysicalJumper(PhysicalPort fromPP, PhysicalPort toPP)
      throws ValidationException {
    // Each port needs a physical device or equipment. isSameNetworkLocation and getParentDeviceId
    // dereference whichever one is present.
    if (fromPP.getPhysicalDevice() == null && fromPP.getEquipment() == null) {
      log.validationException("connectivity.createJumper.portExistsWithoutParent",
          new IllegalArgumentException(),
          new Object[] {fromPP.getDisplayInfo()});
    }
    if (toPP.getPhysicalDevice() == null && toPP.getEquipment() == null) {
      log.validationException("connectivity.createJumper.portExistsWithoutParent",
          new IllegalArgumentException(),
          new Object[] {toPP.getDisplayInfo()});
    }

    if (!isSameNetworkLocation(fromPP, toPP)) {
      log.validationException("connectivity.createJumper.portsNetworkLocationsNotTheSame",
          new IllegalArgumentException(),
          new Object[] {fromPP.getDisplayInfo(), toPP.getDisplayInfo()});
    }

    // Parent and location checks use the ports as passed in. The jumper checks below use the
    // connected instances.
    fromPP = connect(fromPP);
    toPP = connect(toPP);

    // Because of the else-if, only the "from" port is reported when both ports already have
    // jumpers.
    if (fromPP.getPhysicalJumper() != null) {
      log.validationException("connectivity.createJumper.alreadyJumperExistsonPort",
          new IllegalArgumentException(),
          new Object[] {fromPP.getDisplayInfo()});
    } else if (toPP.getPhysicalJumper() != null) {
      log.validationException("connectivity.createJumper.alreadyJumperExistsonPort",
          new IllegalArgumentException(),
          new Object[] {toPP.getDisplayInfo()});
    }

    DeviceInterface fromDi = fromPP.getMappedDeviceInterface();
    DeviceInterface toDi = toPP.getMappedDeviceInterface();
    // The mismatch check applies only when both mapped interfaces have a rate code. If either is
    // null, the check passes.
    if (fromDi != null && toDi != null) {
      if (fromDi.getRateCode() != null &&
          toDi.getRateCode() != null &&
          !fromDi.getRateCode().equals(toDi.getRateCode())) {
        log.validationException("connectivity.createJumper.portsMappedToIncompatibleDIs",
            new IllegalArgumentException(),
            new Object[] {fromPP.getDisplayInfo(), toPP.getDisplayInfo()});
      }
    }
    // Any jumper already on the device interface mapped to a port blocks a jumper on that port.
    // The check is repeated below for the "to" side.
    if (fromDi != null) {
      for (InterConnection ic : fromDi.getInterConnections()) {
        if (ic instanceof PhysicalJumper) {
          log.validationException("connectivity.createJumper.alreadyJumperExistsonDIofMappedPort",
              new IllegalArgumentException(),
              new Object[] {fromDi.getDisplayInfo(), fromPP.getDisplayInfo()});
        }
      }
    }
    if (toDi != null) {
      for (InterConnection ic : toDi.getInterConnections()) {
        if (ic instanceof PhysicalJumper) {
          log.validationException("connectivity.createJumper.alreadyJumperExistsonDIofMappedPort",
              new IllegalArgumentException(),
              new Object[] {toDi.getDisplayInfo(), toPP.getDisplayInfo()});
        }
      }
    }
  }

  /**
   * Checks if both the parent devices or parent equipment of the ports are located at same network location.
   *
   * @param fromPp First physical port
   * @param toPp   Second physical port
   * @return true if parent devices or parent equipment are located at same network location.
   */
  public boolean isSameNetworkLocation(PhysicalPort fromPp, PhysicalPort toPp) {
    String fromPLCode = null;
    String toPLCode = null;

    boolean isFromPD = fromPp.getPhysicalDevice() != null;
    boolean isToPD = toPp.getPhysicalDevice() != null;

    // Ports on the same physical device, or on the same equipment, match even without any
    // location. A device on one side and equipment on the other always goes to the location
    // comparison.
    if (isFromPD && isToPD) {
      if (fromPp.getPhysicalDevice().equals(toPp.getPhysicalDevice())) {
        return true;
      }
    } else if (!isFromPD && !isToPD) {
      // When neither port has a physical device, both must have equipment, or this line fails.
      if (fromPp.getEquipment().equals(toPp.getEquipment())) return true;
    }
    PropertyLocation fromPL = null;
    PropertyLocation toPL = null;
    if (isFromPD) {
      fromPL = fromPp.getPhysicalDevice().getPropertyLocation();
    } else {
      fromPL = fromPp.getEquipment().getPropertyLocation();
    }
    if (isToPD) {
      toPL = toPp.getPhysicalDevice().getPropertyLocation();
    } else {
      toPL = toPp.getEquipment().getPropertyLocation();
    }
    if (fromPL != null) {
      fromPLCode = fromPL.getNetworkLocationCode();
    }
    if (toPL != null) {
      toPLCode = toPL.getNetworkLocationCode();
    }
    // A missing network location code on either side never matches. So two ports on different,
    // unlocated parents are never at the same location.
    if (fromPLCode != null) {
      return toPLCode != null && fromPLCode.equals(toPLCode);
    } else {
      return false;
    }
  }

  /**
   * Given a gap, accept it as a connection, providing a reason, and throw ValidationException if it cannot be accepted.
   *
   * @param gap    The gap to accept
   * @param reason A reason that will be used to rename the gap, prefixed with "Gap - "
   * @return The updated gap
   * @throws ValidationException if unable to accept the Gap
   */
  @Override
  public ConnectivityGap acceptGap(ConnectivityGap gap, String reason) throws ValidationException {
    // Both null checks run before the try, so the context switch in finally does not happen for
    // them.
    if (gap == null)
      log.validationException("connectivity.gapIsNull",
          new IllegalArgumentException(),
          new Object[] {});

    if (reason == null)
      log.validationException("connectivity.gapReasonIsNull",
          new IllegalArgumentException(),
          new Object[] {});

    String gapReasonPrefix = "Gap - ";

    try {
      ConnectivityGap updatedGap = null;

      gap = connect(gap);
      ConnectivityUtils.switchToInProgressDesignVersionByGap(gap);

      // The gap ends up acceptable. Setting false first means the final call always passes a value
      // different from the one just set, even when the gap was already acceptable.
      gap.setIsAcceptable(false);
      gap.setIsAcceptable(true);

      String gapName = null;

      // Only the exact, all-lowercase and all-uppercase forms of the prefix are recognised. For
      // example, "fiber cut" becomes "Gap - fiber cut", and "GAP - fiber cut" is kept as is, but
      // "gAp - fiber cut" gets a second prefix.
      if (reason.startsWith(gapReasonPrefix) || reason.startsWith(gapReasonPrefix.toLowerCase()) ||
          reason.startsWith(gapReasonPrefix.toUpperCase())) {
        gapName = reason;
      } else {
        gapName = gapReasonPrefix + reason;
      }

      gap.setName(gapName);
      updatedGap = updateEntity(gap);
      flushTransaction();
      return updatedGap;
    } finally {
      // The context is restored to the secondary business interaction, not to the one active on
      // entry. This runs on success and failure alike, once the null checks above have passed.
      BusinessInteraction secondaryBI = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
      ConnectivityUtils.switchContext(secondaryBI);
      RequestPolicyHelper.checkPolicy();
    }

  }

  /**
   * Given a gap which has been accepted, reverse the acceptance of it.
   *
   * @param gap The gap which has been accepted
   * @return The unaccepted gap
   * @throws ValidationException if unable to reverse the acceptance
   */
  @Override
  public ConnectivityGap reverseAcceptedGap(ConnectivityGap gap) throws ValidationException {
    if (gap == null)
      log.validationException("connectivity.gapIsNull",
          new IllegalArgumentException(),
          new Object[] {});

    try {
      ConnectivityGap updatedGap = null;

      gap = connect(gap);
      ConnectivityUtils.switchToInProgressDesignVersionByGap(gap);

      gap.setIsAcceptable(true);
      gap.setIsAcceptable(false);

      // Reversal resets the name to plain "Gap", discarding the reason set on acceptance.
      gap.setName("Gap");
      updatedGap = updateEntity(gap);
      flushTransaction();
      return updatedGap;
    } finally {
      ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
      RequestPolicyHelper.checkPolicy();
    }

  }


  /**
   * Determines, based on a given fromDi and toDi and parent devices (fromLd, toLd), what type of InterConnection this is or should be.
   * @param fromDi Source device interface
   * @param toDi Destination device interface
   * @param fromLd Source logical device
   * @param toLd Destination logical device
   * @return One of "jumper", "crossconnect", or "gap"
   * @throws ValidationException Validation exception
   */
  private String determineInterConnectionType(DeviceInterface fromDi, DeviceInterface toDi,
                                             LogicalDevice fromLd, LogicalDevice toLd) throws ValidationException {

    if (fromLd != toLd) {
      // Not same device. Jumpers between different devices need a shared property location.
      if (!ConnectivityUtils.isSamePropertyLocation(fromLd, toLd)) {
        return "gap";
      } else {
        // Both devices are at the same property location
        if (DeviceUtils.isRootLevelDeviceInterface(fromDi) &&
            DeviceUtils.isRootLevelDeviceInterface(toDi)) {
          return "jumper";
        } else {
          // Not a jumper connection or cross connection, insufficient information to permit decomposition
          return "gap";
        }
      }
    } else {
      // Same device
      if (DeviceUtils.isRootLevelDeviceInterface(fromDi) && DeviceUtils.isRootLevelDeviceInterface(toDi)) {
        return "jumper";
      } else {
        return "crossconnect";
      }
    }
  }

  /***
   * Validates the rate codes for the two passed-in device interfaces.
   *
   * For flow interfaces, supports packet rider bit rate validation.
   *
   * For all other case, determines whether a valid compatibility exists between the two
   * rate codes. If the "to" rate code does not exist in the "from" rate codes
   * compatibility list, then the reciprocal case is also checked.
   *
   * @param fromDi The first device interface
   * @param toDi The second device interface
   * @param icType The type of interconnection (jumper or crossconnect)
   * @throws ValidationException if unable to validate the rate codes
   */
  private void validateInterConnectionRateCode(
      DeviceInterface fromDi, DeviceInterface toDi, String icType
  ) throws ValidationException {
    if (fromDi == null || toDi == null) {
      log.validationException("connectivity.fromToDeviceInterfaceIsNull", new IllegalArgumentException(), new Object[] {});
    }

    // flow interfaces
    if (fromDi instanceof FlowInterface &&
        toDi instanceof FlowInterface &&
        ((FlowInterface)fromDi).getSpecification().getTerminatesPacketRider() &&
        ((FlowInterface)toDi).getSpecification().getTerminatesPacketRider()) {
      validateFlowInterfaceBitRate((FlowInterface)fromDi, (FlowInterface)toDi);
      return;
    } else if (fromDi instanceof FlowInterface && !(toDi instanceof FlowInterface)) {
      return;
    } else if (!(fromDi instanceof FlowInterface) && toDi instanceof FlowInterface) {
      return;
    }

    RateCode fromRateCode = fromDi.getRateCode();
    RateCode toRateCode = toDi.getRateCode();
    boolean compatible = true;

    // Rate codes are compared by reference. Compatibility is accepted in either direction, A to B
    // or B to A.
    if (fromRateCode != null && toRateCode != null && fromRateCode != toRateCode) {
      // Check to see if there is an easy to rate code compatibility, based on either A to B or B to A
      compatible = TechnologyHelper.compatibilityExists(fromRateCode, toRateCode);
      if (!compatible) {
        compatible = TechnologyHelper.compatibilityExists(toRateCode, fromRateCode);
      }
    }
    else if (icType.equals("crossconnect")) {
      // if one rate code is null and the other is non-null, this is not a valid cross connection
      if ( ((fromRateCode != null && toRateCode == null) || (toRateCode != null && fromRateCode == null)) ) {
        // A one-sided null rate code fails only for cross connects. For a jumper, compatible stays
        // true, so for example a rated interface may be jumpered to an unrated one.
        compatible = false;
      }
      else {
        compatible = true;
      }
    }

    // Two null rate codes never raise an error, whatever the interconnection type.
    if (fromRateCode != toRateCode && !compatible) {
      log.validationException("connectivity.deviceInterfaceRateCodesDoNotMatch",
          new IllegalArgumentException(),
          new Object[] {
              fromDi.getId(),
              fromRateCode == null ? null : fromRateCode.getName(),
              toDi.getId(),
              toRateCode == null ? null : toRateCode.getName()
          }
          );
    }
  }
	
	/**
	 * Returns true only when both devices resolve through their network location entity codes to
	 * equal property locations that are both network locations. A null device, a null code, an
	 * unresolved location or a ValidationException during lookup gives false.
	 */
	public boolean isNetworkLocationSame(LogicalDevice fromLd, LogicalDevice toLd) {
		
		boolean isSameNetworkLocation = false;
		try {
			if (fromLd == null || toLd == null) {
				return isSameNetworkLocation;
			}
			
			String fromNLEC = fromLd.getNetworkLocationEntityCode();
			String toNLEC = toLd.getNetworkLocationEntityCode();
			LocationManager locationManager = PersistenceHelper.makeLocationManager();
			if (fromNLEC == null || toNLEC == null) {
				return isSameNetworkLocation;
			}
			NetworkEntityLocation fromNEL = locationManager.findNetworkEntityLocation(fromNLEC);
			NetworkEntityLocation toNEL = locationManager.findNetworkEntityLocation(toNLEC);
			
			PropertyLocation fromLocation = null;
			PropertyLocation toLocation = null;
			if (fromNEL == null || toNEL == null) {
				return false;
			}
			// A NetworkEntityCode is mapped to its property location; a PropertyLocation is used
			// as is.
			if (fromNEL instanceof NetworkEntityCode) {
				NetworkEntityCode fromNEC = (NetworkEntityCode)fromNEL;
				fromLocation = fromNEC.getPropertyLocation();
			} else if (fromNEL instanceof PropertyLocation) {
				fromLocation = (PropertyLocation)fromNEL;
			}
			if (toNEL instanceof NetworkEntityCode) {
				NetworkEntityCode toNEC = (NetworkEntityCode)toNEL;
				toLocation = toNEC.getPropertyLocation();
			} else if (toNEL instanceof PropertyLocation) {
				toLocation = (PropertyLocation)toNEL;
			}
			if (!fromLocation.isNetworkLocation()) {
				return false;
			}
			if (toLocation.isNetworkLocation()) {
				if (fromLocation != null && fromLocation.equals(toLocation)) {
					isSameNetworkLocation = true;
				}
				return isSameNetworkLocation;
			} else {
				return false;
			}
		} catch (ValidationException e) {
			return isSameNetworkLocation;
		}
	}
	
	/**
	 * The business interaction context is cleared while the jumper is built; finally restores it
	 * even when creation fails.
	 */
	private PhysicalJumper processCreatePhysicalJumper(final DeviceInterface fromDi, DeviceInterface toDi,
			String connIdent, InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
		
		BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
		PhysicalJumper pj = null;
		try {
			ConnectivityUtils.switchContext(null);
			pj = makePhysicalJumper();
			// The jumper is persisted first and id, binding and name are set afterwards. The flush
			// writes them before the device interfaces are attached.
			pj = createEntity(pj);
			DeviceInterface from = connect(fromDi);
			DeviceInterface to = connect(toDi);
			// The id is drawn from the Pipe sequence, so jumpers and cross connects share
			// numbering with pipes.
			pj.setId((String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(Pipe.class)))));
			pj.setLifeCycleBinding(lifeCycleBound);
			String name = null;
			// A null or any other binding falls through to the plain name, since == against null
			// is simply false.
			if (lifeCycleBound == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
				name = "Jumper (Trail-bound)";
			} else if (lifeCycleBound == InterConnectionLifeCycleBinding.HARDWIRED) {
				name = "Jumper (Hardwired)";
			} else {
				name = "Jumper";
			}
			pj.setName(name);
			pj.setConnectivityIdentifier(connIdent);
			flushTransaction();
			pj.getDeviceInterfaces().add(from);
			pj.getDeviceInterfaces().add(to);
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
		return pj;
	}
	
	/**
	 * Unlike the jumper, the cross connect is fully populated before createEntity. HARDWIRED has
	 * no name of its own here and gets the plain name.
	 */
	private CrossConnect processCreateCrossConnect(final DeviceInterface fromDi, DeviceInterface toDi, String connIdent,
			InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
		
		BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
		CrossConnect cc = null;
		try {
			ConnectivityUtils.switchContext(null);
			cc = makeCrossConnect();
			DeviceInterface from = connect(fromDi);
			DeviceInterface to = connect(toDi);
			cc.getDeviceInterfaces().add(from);
			cc.getDeviceInterfaces().add(to);
			cc.setId((String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(Pipe.class)))));
			cc.setLifeCycleBinding(lifeCycleBound);
			String name = null;
			if (lifeCycleBound == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
				name = "Cross Connect (Trail-bound)";
			} else if (lifeCycleBound == InterConnectionLifeCycleBinding.INTERFACE_BOUND) {
				name = "Cross Connect (Interface-bound)";
			} else {
				name = "Cross Connect";
			}
			cc.setName(name);
			cc.setConnectivityIdentifier(connIdent);
			cc = createEntity(cc);
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
		return cc;
	}
	
	/**
	 * The binding must be TRAIL_BOUND, and any current consumer must be this trail. The policy
	 * check runs in finally, so it happens whether or not validation throws.
	 */
	private void validateDeleteTrailBoundInterConnection(Pipe trail, InterConnection ic) throws ValidationException {
		if (ic == null) {
			log.validationException("connectivity.interConnectionIsNull", new IllegalArgumentException(),
					new Object[] {});
		}
		if (trail == null) {
			log.validationException("connectivity.trailIsNull", new IllegalArgumentException(), new Object[] {});
		}
		if (!ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
			log.validationException("connectivity.delete.notATrailBoundInterConnection",
					new IllegalArgumentException(), new Object[] {});
		}
		
		try {
			validateAssignmentConsumer(trail, ic);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Passes when there is no current consumer. Otherwise the consumer must be this very trail,
	 * compared by identity.
	 */
	private void validateAssignmentConsumer(Pipe trail, Connectivity conn) throws ValidationException {
		try {
			Pipe consumer = getCurrentAssignmentConsumer(conn);
			if (consumer != null && consumer != trail) {
				log.validationException("connectivity.delete.consumerTrailMismatch", new IllegalArgumentException(),
						new Object[] { trail.getId() });
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Only a PipeAssignmentToPipe yields a consumer; any other assignment kind gives null.
	 */
	private Pipe getCurrentAssignmentConsumer(Pipe conn) throws ValidationException {
		Pipe consumer = null;
		PipeAssignment pa = getPipeCurrentAssignment(conn);
		if (pa != null && pa instanceof PipeAssignmentToPipe) {
			consumer = ((PipeAssignmentToPipe)pa).getPipeConsumer();
		}
		return consumer;
	}
	
	/**
	 * A null or empty list is reported before the per-item checks.
	 */
	private void validateDeleteInterConnections(List<InterConnection> ics) throws ValidationException {
		if (Utils.isEmpty(ics)) {
			log.validationException("connectivity.interConnectionListIsNull", new IllegalArgumentException(),
					new Object[] {});
			
		}
		try {
			for (InterConnection ic : ics) {
				validateDeleteInterConnection(ic);
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Trail-bound inter connections are refused here and must go through
	 * deleteTrailBoundInterConnection. One with a current assignment is also refused.
	 */
	private void validateDeleteInterConnection(InterConnection ic) throws ValidationException {
		if (ic == null) {
			log.validationException("connectivity.interConnectionIsNull", new IllegalArgumentException(),
					new Object[] {});
		}
		if (ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
			log.validationException("connectivity.delete.cannotDeleteTrailBoundInterConnection",
					new IllegalArgumentException(), new Object[] { ic.getId() });
		}
		try {
			PipeAssignment pa = ic.getCurrentAssignment();
			if (pa != null) {
				log.validationException(
						"connectivity.delete.interConnectionHasCurrentAssignment",
						new IllegalArgumentException(), new Object[] {
								ic.getConnectivityIdentifier(), });
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * The gap may be deleted only by the trail that currently consumes it, or when nothing
	 * consumes it.
	 */
	private void validateDeleteConnectivityGap(Pipe trail, ConnectivityGap gap) throws ValidationException {
		if (gap == null) {
			log.validationException("connectivity.gapIsNull", new IllegalArgumentException(), new Object[] {});
		}
		if (trail == null) {
			log.validationException("connectivity.trailIsNull", new IllegalArgumentException(), new Object[] {});
		}
		
		try {
			validateAssignmentConsumer(trail, gap);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

    
	public void deleteInterConnections(List<InterConnection> interConnections) throws ValidationException {
        
        if (Utils.isEmpty(interConnections)) {
            log.validationException("connectivity.interConnectionListIsNull",
                                    new IllegalArgumentException(), new Object[] {});
        }
        
        try {  
            
            // The whole list is validated before any deletion starts, so a failing entry stops the
            // request before anything is removed.
            validateDeleteInterConnections(interConnections);
            processDeleteInterConnections(interConnections);
            
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        
	}
	
	/**
	 * Items are deleted in list order.
	 */
	private void processDeleteInterConnections(List<InterConnection> ics) throws ValidationException {
		for (InterConnection ic : ics) {
			processDeleteInterConnection(ic);
		}
	}
	
	private void processDeleteInterConnection(InterConnection ic) throws ValidationException {
		Finder finder = null;
		int count = -1;
		try {
			if (ic instanceof PhysicalJumper) {
				PhysicalJumper pj = (PhysicalJumper)ic;
				if (pj.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)
						&& (!Utils.isEmpty(pj.getDeviceInterfaces()))) {
					final BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory
							.getBusinessInteraction();
					// Only the first version in the set is examined. A hardwired jumper with
					// interfaces is rejected when that version belongs to another business
					// interaction and is not already DELETED.
					Set<PhysicalJumperVersion> versions = pj.getVersions();
					if (!Utils.isEmpty(versions)) {
						PhysicalJumperVersionDAO version = (PhysicalJumperVersionDAO)versions.iterator().next();
						if (version.getBusinessInteraction() != null
								&& !version.getBusinessInteraction().equals(bi)
								&& !version.getObjectState().equals(ObjectState.DELETED)) {
							
							log.validationException(
									"connectivity.cannotDeleteJumpercreatedInBIinLiveorOtherBI",
									new IllegalArgumentException(),
									new Object[] { version.getBusinessInteraction()
											.getDisplayInfo() });
						}
					}
				}
			}
			
			// Any error reported so far, including the one above, stops processing before anything
			// is deleted or updated.
			if (FeedbackProviderImpl.hasErrors())
				return;
			
			// A non-trail-bound inter connection still used as a design segment by any
			// PipeConfigurationItem is soft-deleted: it is moved through DISCONNECT, marked
			// DELETED and updated. Otherwise, and always for trail-bound ones, the row is removed.
			// For example, a count of 2 gives a soft delete and a count of 0 gives a hard delete.
			boolean isHardDelete = true;
			if (!ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
				finder = PersistenceHelper.makeFinder();
				StringBuffer sb = new StringBuffer(
						"select count(o) from PipeConfigurationItem o where o.designSegmentPipe.id = :interConnectionID");
				finder.addParameter("interConnectionID", ic.getId());
				Collection results = finder.findByJPQL(sb.toString());
				count = ((Long)results.iterator().next()).intValue();
				if (count > 0) {
					isHardDelete = false;
					transition(ic, ResourceAction.DISCONNECT);
					ic.setObjectState(ObjectState.DELETED);
				}
			}
			
			// A jumper's port relations follow the same hard or soft path as the jumper. Exactly
			// the first two relations are read, so a jumper with ports must have at least two, or
			// next() throws NoSuchElementException.
			if (ic instanceof PhysicalJumper && !Utils.isEmpty(((PhysicalJumper)ic).getPhysicalPorts())) {
				Iterator<PhysicalJumperPhysicalPortRel> itPjRels = ((PhysicalJumper)ic).getPhysicalPorts()
						.iterator();
				PhysicalJumperPhysicalPortRel pjRel1 = itPjRels.next();
				PhysicalJumperPhysicalPortRel pjRel2 = itPjRels.next();
				if (isHardDelete) {
					deleteEntity(pjRel1);
					deleteEntity(pjRel2);
				} else {
					pjRel1.setAdminState(InventoryState.DISCONNECTED);
					pjRel1.setObjectState(ObjectState.DELETED);
					makeDirty(pjRel1);
					pjRel2.setAdminState(InventoryState.DISCONNECTED);
					pjRel2.setObjectState(ObjectState.DELETED);
					makeDirty(pjRel2);
				}
			}
			
			if (isHardDelete) {
				deleteEntity(ic);
			} else {
				updateEntity(ic);
			}
		} finally {
			// A finder exists only on the non-trail-bound path, so only that path needs closing.
			if (finder != null) {
				finder.close();
			}
		}
	}
	
	/**
	 * Validation runs before deletion; the policy check in finally runs on both success and
	 * failure.
	 */
	@Override
	public void deleteTrailBoundInterConnection(Pipe trail, InterConnection interConnection)
			throws ValidationException {
		try {
			validateDeleteTrailBoundInterConnection(trail, interConnection);
			processDeleteInterConnection(interConnection);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	@Override
	public ConnectivityGap makeConnectivityGap() {
		return makeEntity(ConnectivityGap.class);
	}
	
	@Override
	public CrossConnect makeCrossConnect() {
		return makeEntity(CrossConnect.class);
	}
	
	@Override
	public PhysicalJumper makePhysicalJumper() {
		return makeEntity(PhysicalJumper.class);
	}
	
	/**
	 * Both end points given: their terminated device interfaces are resolved. If either is
	 * missing, a gap is created. If the rate codes are equal or compatible in either direction and
	 * both are on the same logical device, a jumper type reuses an existing inter connection or
	 * creates a trail-bound jumper, and any other type gets the trail's cross connect. On
	 * different devices, an existing inter connection between the root interfaces is returned, but
	 * a trail-bound jumper there is rejected; none found gives a gap. Incompatible rates give the
	 * trail's cross connect. If only one end point or neither is given, the inter connection
	 * interfaces stand in for the missing ones.
	 */
	public Connectivity connectTwoSegments(Pipe trail, PipeTerminationPoint previousEndPoint,
			DeviceInterface previousInterConnDeviceInterface, PipeTerminationPoint nextStartPoint,
			DeviceInterface nextInterConnDeviceInterface) throws ValidationException {
		
		if (trail == null) {
			log.validationException("connectivity.trailIsNull", new IllegalArgumentException(), new Object[] {});
		}
		ConnectivityGap gap = null;
		
		if (previousEndPoint != null && nextStartPoint != null) {
			
			final DeviceInterface aDI = ConnectivityUtils.getTerminatedToDeviceInterface(previousEndPoint);
			final DeviceInterface zDI = ConnectivityUtils.getTerminatedToDeviceInterface(nextStartPoint);
			
			if (aDI != null && zDI != null) {
				if (aDI.getRateCode() == zDI.getRateCode()
						|| TechnologyHelper.compatibilityExists(zDI.getRateCode(), aDI.getRateCode())
						|| TechnologyHelper.compatibilityExists(aDI.getRateCode(), zDI.getRateCode())) {
					final LogicalDevice aLD = aDI.getParentLogicalDevice();
					final LogicalDevice zLD = zDI.getParentLogicalDevice();
					// Logical devices are compared by identity, not equals.
					if (aLD == zLD) {
						String icType = determineInterConnectionType(aDI, zDI, aLD, zLD);
						if (icType.equals("jumper")) {
							InterConnection ic = findInterConnection(aDI, zDI);
							if (ic != null && ic.getLifeCycleBinding()
									.equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {}
							if (ic == null) {
								ic = createPhysicalJumper(aDI, zDI, InterConnectionLifeCycleBinding.TRAIL_BOUND);
							}
							return ic;
						} else {
							return getCrossConnectForTrail(trail, aDI, zDI);
						}
					} else {
						DeviceInterface aRootDI = getRootDeviceInterface(aDI);
						DeviceInterface zRootDI = getRootDeviceInterface(zDI);
						InterConnection interConnection = findInterConnection(aRootDI, zRootDI);
						if (interConnection != null && interConnection instanceof PhysicalJumper) {
							if (interConnection.getLifeCycleBinding()
									.equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
								log.validationException("connectivity.jumper.trailboundJumperAlreadyExists",
										new IllegalArgumentException(),
										new Object[] { aRootDI.getDisplayInfo(), zRootDI.getDisplayInfo() });
							}
						}
						if (interConnection != null) {
							return interConnection;
						}
					}
				} else {
					return getCrossConnectForTrail(trail, aDI, zDI);
				}
			}
			gap = createConnectivityGap(trail, previousEndPoint, nextStartPoint);
			return gap;
		} else {
			DeviceInterface aDI = null;
			DeviceInterface zDI = null;
			LogicalDevice aLD = null;
			LogicalDevice zLD = null;
			if (previousEndPoint != null) {
				aDI = ConnectivityUtils.getTerminatedToDeviceInterface(previousEndPoint);
			} else {
				aDI = previousInterConnDeviceInterface;
			}
			if (aDI != null) {
				aLD = aDI.getParentLogicalDevice();
			}
			if (nextStartPoint != null) {
				zDI = ConnectivityUtils.getTerminatedToDeviceInterface(nextStartPoint);
			} else {
				zDI = nextInterConnDeviceInterface;
			}
			if (zDI != null) {
				zLD = zDI.getParentLogicalDevice();
			}
			if (aLD != null && aLD == zLD) {
				String icType = determineInterConnectionType(aDI, zDI, aLD, zLD);
				if (icType.equals("jumper")) {
					gap = createConnectivityGap(trail, previousEndPoint, nextStartPoint);
					return gap;
				} else {
					InterConnection ic1 = createTrailBoundCrossConnect(aDI, zDI);
					return ic1;
				}
			} else {
				gap = createConnectivityGap(trail, previousEndPoint, nextStartPoint);
				flushTransaction();
				BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory
						.getSecondaryBusinessInteraction();
				ConnectivityUtils.switchContext(currentBI);
				AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();
				List<DeviceInterface> diList = null;
				if (previousEndPoint == null && previousInterConnDeviceInterface != null) {
					diList = new ArrayList<DeviceInterface>();
					// End point 0 is the gap's A end and takes the previous interface; end point 1
					// is its Z end and takes the next interface.
					PipeTerminationPoint ptpA = PipeHelper.getEndPoints(gap).get(0);
					diList.add(previousInterConnDeviceInterface);
					asignMgr.assignResourceToTerminationPoint(ptpA, diList, null,null);
				}
				if (nextStartPoint == null && nextInterConnDeviceInterface != null) {
					diList = new ArrayList<DeviceInterface>();
					PipeTerminationPoint ptpZ = PipeHelper.getEndPoints(gap).get(1);
					diList.add(nextInterConnDeviceInterface);
					asignMgr.assignResourceToTerminationPoint(ptpZ, diList, null,null);
				}
				flushTransaction();
				PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(trail);
				ConnectivityUtils.switchContext(designVersion);
				return gap;
			}
		}
	}

    /**
     * This method relate the gap object with a terminating equipment termination point.
     * 
     * @param gap a ConnectivityGap which is terminating the Connectivity.
     * @param ptp PipeTerminationPoint which terminate the given ConnectivityGap.
     * @param relType PipePipeTPRelType to supply relation type between ptp and ConnectivityGap.
     * @return ConnectivityGap is related with ptp, with a relatonship specified by relType.
     */
    private ConnectivityGap relatePipeterminationPoint(final ConnectivityGap gap, final PipeTerminationPoint ptp,
            final PipePipeTPRelType relType) throws ValidationException {
        if (gap == null) {
            log.validationException("connectivity.gapIsNull", new IllegalArgumentException());
        }

        if (ptp == null) {
            log.validationException("terminationPoint.terminating", new IllegalArgumentException());
        }
        if (relType == null) {
            log.validationException("connectivity.tpRelTypeMissing", new IllegalArgumentException());
        }

        final PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        PipePipeTPRel rel = pipeMgr.makePipePipeTPRel();
        // With no segment, or a segment whose specification is not a PipeSpecification, the
        // segment is treated as not shared.
        final Pipe segment = ConnectivityUtils.getPipe(ptp);
        boolean isSegmentShared = false;

        if (segment != null) {
            final Specification pipeSpec = segment.getSpecification();
            if (pipeSpec instanceof PipeSpecification) {
                isSegmentShared = ((PipeSpecification) pipeSpec)
                        .getConsumableMayBeShared();
            }
        }

        // The relation is persisted before its pipe, termination point and type are set.
        rel = createEntity(rel);
        rel.setPipe(gap);
        log.debug("", "Inside relatePipeterminationPoint **************************");

        // The termination point is only set when the relation is a PipePipeTPRelBaseDAO. If the
        // segment's specification allows its consumable to be shared, the two-argument setter is
        // called with false; otherwise the plain setter is used.
        if (rel instanceof PipePipeTPRelBaseDAO) {
            if (isSegmentShared) {
                ((PipePipeTPRelBaseDAO) rel).setPipeTerminationPoint(ptp, false);
            } else {
                rel.setPipeTerminationPoint(ptp);

            }
        }
        rel.setPipePipeTPRelType(relType);
        // The gap is returned, not the new relation.
        return gap;
    }

    /**
     * Delete existing connectivity gap in a trail.
     * <ol>
     * <li>Checks if incoming parameters should not be null</li>
     * <li>deletes use of connectivity gap in the design version.</li>
     * </ol>
     * 
     * @param trail The trail used by the <self> relationship.
     * @param gap the ConnectivityGap to delete
     * @throws oracle.communications.inventory.api.exception.ValidationException if the incoming parameter(s) are null.
     * @throws oracle.communications.inventory.api.exception.ValidationException if the current business interaction is not a design version.
     */
    @Override
    public void deleteConnectivityGap(Pipe trail, ConnectivityGap gap) throws ValidationException {
        try {
            /*Validate input parameters*/
            if (trail == null) {
                log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
            }

            if (gap == null) {
                log.validationException("connectivity.gapIsNull", new IllegalArgumentException());
            }
            // Both entities are connected again before use, because they may have been passed in
            // detached.
            trail = connect(trail);
            gap = connect(gap);
            final BusinessInteraction pcv = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            // The cast to PipeConfigurationVersion below depends on this check.
            if (pcv == null || !(pcv instanceof PipeConfigurationVersion)) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), new Object[]{trail.getDisplayInfo()});
            }

            validateDeleteConnectivityGap(trail, gap);
            processDeleteConnectivityGap(gap, (PipeConfigurationVersion) pcv);
        } finally {
            // The policy check runs even when validation fails.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This method will take care of all the logic responsible to delete existing connectivity gap in a trail.
     * 
     * @param gap the ConnectivityGap to delete.
     */
    private void processDeleteConnectivityGap(final ConnectivityGap gap, final PipeConfigurationVersion pcv)
            throws ValidationException {
        // Pending changes are flushed first so the relation lookup below sees the current state of
        // the gap.
        flushTransaction();

        final List<PipePipeTPRel> rels = ConnectivityUtils.getPipePipeTPRels(gap);

        // Assignments are looked up and removed in the secondary business interaction when one
        // exists, and with no context otherwise. The context is changed twice more further down.
        final BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
        /*Switch to the secondary business interaction, if there is one.*/
        if (secondaryBi != null) {
            ConnectivityUtils.switchContext(secondaryBi);
        } else {
            ConnectivityUtils.switchContext(null);
        }

        final List<PipeTerminationPoint> tps = new ArrayList<PipeTerminationPoint>();
        final List<Assignment> tpAssignments = new ArrayList<Assignment>();
        // Only PROVIDES relations lead to a termination point being deleted. Relations of any
        // other type are just removed with the rest of the list.
        for (final PipePipeTPRel rel : rels) {
            /*Check if the relation is of type PROVIDES*/
            if (rel.getPipePipeTPRelType() == PipePipeTPRelType.PROVIDES) {

                /*Retrieve the PipeTerminationPoint of the relation*/
                final PipeTerminationPoint gapTP = rel.getPipeTerminationPoint();

                final Set<PipePipeTPRel> pipes = gapTP.getPipes();
                /* Count only the pipe ptp relations that are not marked as deleted.*/
                final List<PipePipeTPRel> filteredPipes = new ArrayList<PipePipeTPRel>();
                // Relations already marked deleted in this transaction are not counted, so a point
                // whose only other user is being removed is still cleaned up.
                if (!Utils.isEmpty(pipes)) {
                    for (Iterator<PipePipeTPRel> pptRelIterator = pipes.iterator(); pptRelIterator.hasNext(); ) {
                        final PipePipeTPRel pptRel = pptRelIterator.next();
                        if (!pptRel.isDeleted()) {
                            filteredPipes.add(pptRel);
                        }
                    }
                }
                /*A termination point shared with more than one pipe is left in place.*/
                if (filteredPipes.size() > 1) {
                    continue;
                }
                tps.add(gapTP);

                /*Now find the assignments on the termination point*/
                final List<Assignment> assignments = ConnectivityUtils.getEndPointAssignments(gapTP,
                        AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                if (!Utils.isEmpty(assignments)) {
                    for (final Assignment assignment : assignments) {
                        // The resource's current assignment is cleared before the assignment is
                        // deleted, so the resource does not keep pointing at it.
                        assignment.getResource().setCurrentAssignment(null);
                        tpAssignments.add(assignment);
                        if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                            final DeviceInterface di = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getDeviceInterface();
                            // When the device interface is mapped to a physical port, the physical
                            // port assignments on the same termination point are released too.
                            if (di.getMappedPhysicalPort() != null) {
                                final List<Assignment> ppAssignments = ConnectivityUtils.getTPAssignments(gapTP, PhysicalPort.class,
                                        AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                                if (!Utils.isEmpty(ppAssignments)) {
                                    for (final Assignment ppAssignment : ppAssignments) {
                                        ppAssignment.getResource().setCurrentAssignment(null);
                                        tpAssignments.add(ppAssignment);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        /*Delete the collected assignments in the current context*/
        if (!Utils.isEmpty(tpAssignments)) {
            // The assignments are deleted and flushed while the assignment context is still
            // active, before the context is reset.
            deleteEntity(tpAssignments);
            flushTransaction();
        }
        // Relations and termination points are deleted with no business interaction active. Only
        // the gap itself is deleted inside the design version.
        ConnectivityUtils.switchContext(null);

        final List<PipePipeTPRel> newList = new ArrayList<PipePipeTPRel>();
        newList.addAll(rels);
        deleteEntity(newList);
        if (!Utils.isEmpty(tps)) {
            deleteEntity(tps);
        }
        // The gap is deleted in the design version passed in, so the removal is recorded in that
        // version rather than applied directly.
        ConnectivityUtils.switchContext(pcv);
        deleteEntity(gap);
        flushTransaction();

    }

    public CrossConnect createTrailBoundCrossConnect(final DeviceInterface crossConnectFromDI,
            final DeviceInterface crossConnectToDI) throws ValidationException {
        if (crossConnectFromDI == null || crossConnectToDI == null) {
            log.validationException("connectivity.createTrailBoundCrossConnect.deviceInterfaceIsNull", new IllegalArgumentException());
        }
        List<CrossConnect> ccs = new ArrayList<CrossConnect>();
        final List<DeviceInterface> fromDIs = new ArrayList<DeviceInterface>();
        fromDIs.add(crossConnectFromDI);
        final List<DeviceInterface> toDIs = new ArrayList<DeviceInterface>();
        toDIs.add(crossConnectToDI);
        ccs = createCrossConnects(fromDIs, toDIs, InterConnectionLifeCycleBinding.TRAIL_BOUND);
        CrossConnect cc = null;
        // Single-element lists are passed to the bulk creator. The first cross connect is
        // returned, or null when none was created.
        if (!Utils.isEmpty(ccs)) {
            cc = ccs.get(0);
        }
        return cc;
    }

    /**
     * This method expose public API one can call to construct a connectivity gap.
     * The call is routed through the SpecBasedArgumentExtensionImpl aspect.
     * 
     * @param trail             The trail used by the <self> relationship.
     * @param ptpA              The A side termination point which gap related to. Can be <b>null</b>.
     * @param ptpZ              The Z side termination point which gap related to. Can be <b>null</b>.
     * @return ConnectivityGap  the created connectivity gap.
     * @throws ValidationException   ValidationException raise in case of invalid input parameters.
     */
    @Override
    public ConnectivityGap createConnectivityGap(Pipe trail, PipeTerminationPoint ptpA, PipeTerminationPoint ptpZ)
            throws ValidationException {
        // The arguments are packed into the join point so the SpecBasedArgumentExtensionImpl
        // advice can inspect them before the gap is built.
        final JoinPoint point = Factory.makeJP(createConnectivityGapJoinPoint, this, this, new Object[]{trail, ptpA, ptpZ});
        return (ConnectivityGap) createConnectivityGapAdvice(this, trail, ptpA, ptpZ, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createConnectivityGapJoinPoint);
    }

    /*
     * Get the inter connection for the trail matching the incoming device
     * interfaces; if not found create it as trail bound and return it. If a
     * trail bound inter connection exists that is already used by trails
     * other than the incoming trail, throw a validation error.
     * 
     * @param trail Incoming trail that cross connect would be found on.
     * @param diFrom A device interface to match
     * @param diTo A device interface to match
     * @return InterConnection An existing inter connection if found, else the
     * inter connection which was created by calling this method.
     * 
     * @throws oracle.communications.inventory.api.exception.ValidationException if the incoming device interface(s) are
     * null.
     * @throws oracle.communications.inventory.api.exception.ValidationException if an existing trail bound
     * InterConnection was already in place between the device
     * interfaces.
     */
    private InterConnection getCrossConnectForTrail(final Pipe trail, final DeviceInterface diFrom,
            final DeviceInterface diTo) throws ValidationException {
        InterConnection ic = null;
        if (diFrom == null || diTo == null) {
            log.validationException("connectivity.createTrailBoundInterConnection.deviceInterfaceIsNull",
                    new IllegalArgumentException());
        }
        // An existing inter connection that is not trail bound is returned unchanged. A
        // trail-bound one is reused only when no trails use it yet or the given trail is one of
        // them; otherwise a validation error is raised.
        ic = findInterConnection(diFrom, diTo);
        if (ic != null) {
            if (ic.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
                final List<Pipe> trails = (List<Pipe>) (List) getTrails((E) ic);
                if (!Utils.isEmpty(trails)) {
                    if (!trails.contains(trail)) {
                        log.validationException("connectivity.trailBoundAlreadyExists", new IllegalArgumentException());
                    }
                }
            }
        } else {
            ic = createTrailBoundInterConnection(diFrom, diTo);
        }
        return ic;
    }

    private InterConnection createTrailBoundInterConnection(final DeviceInterface diFrom, final DeviceInterface diTo)
            throws ValidationException {
        if (diFrom == null || diTo == null) {
            log.validationException("connectivity.createTrailBoundInterConnection.deviceInterfaceIsNull",
                    new IllegalArgumentException());
        }
        List<InterConnection> ics = new ArrayList<InterConnection>();
        final List<DeviceInterface> fromDIs = new ArrayList<DeviceInterface>();
        fromDIs.add(diFrom);
        final List<DeviceInterface> toDIs = new ArrayList<DeviceInterface>();
        toDIs.add(diTo);
        ics = createInterConnections(fromDIs, toDIs, InterConnectionLifeCycleBinding.TRAIL_BOUND);
        InterConnection ic = null;
        // The first inter connection created is returned, or null when the list is empty.
        if (!Utils.isEmpty(ics)) {
            ic = ics.get(0);
        }
        return ic;
    }

    /*
     * Requests to create InterConnection provisioning pipes for the given parameters.
     * The call is routed through the SpecBasedArgumentExtensionImpl aspect.
     * 
     * @param trail as existing connectivity trail where from this InterConnection should be created.
     * @param gap as existing ConnectivityGap which is associated with above connectivity trail.
     * @param knownDI as one of the DeviceInterface of the InterConnection.
     * @param newSelectedDI as another new DeviceInterface of the InterConnection.
     * @param buildInterConnectionOnGapASide as boolean, which specify whether the InterConnection is built on the A side of the gap.
     * 
     * @return List<Pipe> as created new InterConnection provisioning pipes.
     * 
     * @throws oracle.communications.inventory.api.exception.ValidationException raise in case of invalid input parameters.
     */
    @Override
    public List<Pipe> createInterConnectionToResolveGap(final Pipe trail, final ConnectivityGap gap,
            final DeviceInterface knownDI, final DeviceInterface newSelectedDI, final boolean buildInterConnectionOnGapASide)
            throws ValidationException {
        // The boolean is boxed because the join point argument array holds only objects.
        final JoinPoint point = Factory.makeJP(createInterConnectionToResolveGapJoinPoint, this, this, new Object[]{trail, gap, knownDI,
                newSelectedDI, Conversions.booleanObject(buildInterConnectionOnGapASide)});
        return (List<Pipe>) createInterConnectionToResolveGapAdvice(this, trail, gap, knownDI,
                newSelectedDI, buildInterConnectionOnGapASide, point, SpecBasedArgumentExtensionImpl.aspectOf(),
                null, point, createInterConnectionToResolveGapJoinPoint);
    }

    /**
     * Create the Connectivity Path for the given connectivity trail.
     *
     * @param connectivityTrail Trail for which connectivity path to be created.
     * @param pathSegments List of segments over which connectivity path will be created. Currently this parameter is ignored and reserved for future.
     * 
     * @return PipeConfigurationItem object for the connectivity path created.
     */
    @Override
    public PipeConfigurationItem createConnectivityPath(E connectivityTrail, List<Pipe> pathSegments) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.createConnectivityPath()");
        }
        PipeConfigurationItem connectivityPath = null;
        // The caller's context is captured here and put back in the finally block, even when
        // validation fails.
        final BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {
            if (connectivityTrail == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }

            // Any segments passed in are discarded here, so the connect step below never runs and
            // the gap-only branch further down is always taken.
            pathSegments = null; // Setting null as currently not using any segment. segment parameter // reserved for future.

            //If not attached, Just connect to have the attached object
            if (connectivityTrail.isDetached()) {
                connectivityTrail = connect(connectivityTrail);
            }
            if (!Utils.isEmpty(pathSegments)) {
                pathSegments = connect(pathSegments);
            }

            // Get in progress design version to create the connectivity path.
            final PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(),
                                    new Object[]{connectivityTrail.getDisplayInfo()});
            }
            ConnectivityUtils.switchContext(designVersion);

            if (Utils.isEmpty(pathSegments)) {
                //no pathSegments, just create connectivity gap, keep segments undefined
                connectivityPath = ConnectivityUtils.createGroupItem(designVersion, "Transport");
                // The configuration manager is chosen from the class of the first config item, so
                // the design version must already hold at least one item; an empty list makes
                // get(0) throw IndexOutOfBoundsException.
                final BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(designVersion.getConfigItems().get(0).getClass());
                //create connectivity gap now
                final ConnectivityGap gap = createConnectivityGap(connectivityTrail, null, null);
                final PipeConfigurationItem gapItem = new PipeConfigurationManagerImpl().createPipeConfigItem(true, false, designVersion, connectivityPath, true, false);
                gapItem.setDesignSegmentPipe(gap);
                final PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, gap, null, null);
                if (psp == null) {
                    log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException());
                }
            }

            // The design version is set as the context again before flushing, whatever context the
            // calls above left active.
            ConnectivityUtils.switchContext(designVersion);

            flushTransaction();

        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();
            if (isDebugEnabled) {
                log.debug("","Leaving ConnectivityManager.createConnectivityPath()");
            }
        }
        return connectivityPath;
    }

    /*
     * Utility method that checks if list of segments has a ConnectivityGap
     * either first or last place
     * 
     * @param segments List of segments.
     * @ return true if first or last segment is Gap else false
     */
    private boolean segmentsStartingOrEndingWithGap(final List<Pipe> segments) {
        boolean retVal = false;

        // The list must not be empty, because get(0) on an empty list throws
        // IndexOutOfBoundsException. A list with one element is checked against the same element
        // twice.
        if (segments.get(0) instanceof ConnectivityGap) {
            retVal = true;
        } else if (segments.get(segments.size() - 1) instanceof ConnectivityGap) {
            retVal = true;
        }

        return retVal;
    }

    // Create PipeConfigurationItem weak references for each OrientedSegment populated into it.
    private void createWeakReferenceOnPCI(final PipeConfigurationItem configItem, final OrientedSegment orientedSegment) throws ValidationException {
        // A null oriented segment is rejected. Otherwise the A and Z ends, the design segment and
        // its network are copied onto the config item.
        if (orientedSegment != null) {
            configItem.setADeviceInterface(orientedSegment.aDeviceInterface);
            configItem.setAGeographicLocation(orientedSegment.aPropertyLocation);
            configItem.setALogicalDevice(orientedSegment.aLogicalDevice);
            configItem.setANetworkEntityCode(orientedSegment.aNetworkEntityCode);
            configItem.setZDeviceInterface(orientedSegment.zDeviceInterface);
            configItem.setZGeographicLocation(orientedSegment.zPropertyLocation);
            configItem.setZLogicalDevice(orientedSegment.zLogicalDevice);
            configItem.setZNetworkEntityCode(orientedSegment.zNetworkEntityCode);
            configItem.setDesignSegmentPipe(orientedSegment.segment);
            configItem.setNetwork(ConnectivityUtils.findNetwork(orientedSegment.segment));
        } else {
            log.validationException("connectivity.invalidEnablement", new IllegalArgumentException());
        }
    }

    @Override
    public E autoCreateAndAssignFlowInterface(E connectivity, final DeviceInterface di, final ConnectivityEndpoint endpoint) throws ValidationException {
        // The helpers below change the context, so the primary business interaction is restored in
        // the finally block.
        final BusinessInteraction primaryContext = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {

        // An existing flow interface for this interface and endpoint is reused. A new one is
        // created only when none is found.
        FlowInterface flowInterface = checkIfFlowInterfaceAlreadyExists(di, connectivity, endpoint);
        if (flowInterface == null) {
            flowInterface = createFlowInterface(connectivity, di, connectivity.getTechnology());
        }
        connectivity = assignDeviceInterface(connectivity, flowInterface, endpoint);
        } finally {
            ConnectivityUtils.switchContext(primaryContext);
        }

        return connectivity;

    }

    /*
     * Create Flow Interface
     */
    private FlowInterface createFlowInterface(final Connectivity connectivity, final DeviceInterface di, final Technology technology)
            throws ValidationException {
        FlowInterface flowInterface;
        final BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {
            //creating Flow Interface with no business interaction context
            ConnectivityUtils.switchContext(null);
            final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);

            flowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv, di);
            if (flowInterface != null) {
                return flowInterface;
            }

            BigDecimal flowInterfaceBitRate = null;
            UnitOfMeasure flowInterfaceBitRateUom = null;
            // The bit rate comes from the rate code when there is one, otherwise from the
            // committed information rate of a service connectivity; in all other cases both rate
            // and unit stay null.
            if (connectivity.getRateCode() != null) {
                flowInterfaceBitRate = connectivity.getRateCode().getNominalBitRate();
                flowInterfaceBitRateUom = connectivity.getRateCode().getNominalBitRateUoM();
            } else if (connectivity instanceof ServiceConnectivity) {
                flowInterfaceBitRate = ((ServiceConnectivity) connectivity).getCommittedInformationRate();
                flowInterfaceBitRateUom = ((ServiceConnectivity) connectivity).getCommittedInformationRateUoM();
            }

            final List<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>();
            deviceInterfaces.add(di);

            final VirtualNetworkManager virtualNetworkManager = PersistenceHelper.makeVirtualNetworkManager();
            final List<FlowInterface> flowInterfaces = virtualNetworkManager.createPacketRiderFlowInterface(deviceInterfaces,
                    flowInterfaceBitRate, flowInterfaceBitRateUom, technology);
            flushTransaction();

            // Only one device interface is passed, so the first created flow interface is taken.
            // An empty result makes get(0) throw IndexOutOfBoundsException.
            flowInterface = flowInterfaces.get(0);
        } finally {
            ConnectivityUtils.switchContext(context);
        }
        return flowInterface;

    }

    /* Valdiates the flow interface termination
     * 
     * A flow interface assignment is not allowed to a circuit which is defined as MULTIPLEXED
     */
    private void validateFlowInterface(final E connectivity, final DeviceInterface di) throws ValidationException {
        final ConnectivityClassificationType connetivityClassification = connectivity.getSpecification().getConnectivityClassification();
        // The classification must not be null, because equals is called on it. A flow interface
        // may not terminate a MULTIPLEXED connectivity.
        if (connetivityClassification.equals(ConnectivityClassificationType.MULTIPLEXED) && (di instanceof FlowInterface)) {
            log.validationException("connectivity.termination.flowInterface", new IllegalArgumentException());
        }
    }

    /**
     * Unassigns and deletes flow interface associated to an A-End or Z-End Termination Point, if required.
     * @param connectivity a connectivity
     * @param flowInterface a Flow Interface
     * @param endpoint a connectivity endpoint
     * @return a connectivity
     * @throws ValidationException
     */
    @Override
    public E unassignAndDeleteFlowInterface(E connectivity, FlowInterface flowInterface, ConnectivityEndpoint endpoint) throws ValidationException {

        // Both business interactions are captured before the try so the finally block can restore
        // them on every exit path, including after switchContext(null) below or an exception from
        // any unassign step.
        BusinessInteraction primaryContext = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        BusinessInteraction secondaryContext = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getSecondaryBusinessInteraction();
        try {

            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivity);

            List<PipeConfigurationItem> items = new ArrayList<>();

            // Any endpoint other than A_ENDPOINT, null included, is handled as the Z end.
            if (ConnectivityEndpoint.A_ENDPOINT.equals(endpoint)) {

                PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(connectivity);

                items = PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(designVersion, aEndPoint, true);

            } else {

                PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(connectivity);

                items = PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(designVersion, zEndPoint, false);

            }

            // A set, so a flow identifier reached through several child items is unassigned only
            // once.
            Set<FlowIdentifier> flowIdentifiers = new HashSet<>();

            // With no enabling items, no flow identifier is unassigned, but the device interface
            // is still unassigned below.
            if (!Utils.isEmpty(items)) {

                //Only the first item enabled by the termination point is inspected
                PipeConfigurationItem termItem = items.get(0);
                for (PipeConfigurationItem childItem : termItem.getChildConfigItems()) {

                    if (childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {

                        flowIdentifiers.add(((FlowIdentifierAssignmentToPipe) childItem.getToEntity()).getFlowIdentifier());
                    }
                }
            }

            //Unassign the Flow Identifiers assigned at this endpoint of the Connectivity
            for (FlowIdentifier flowIdentifier : flowIdentifiers) {

                unassignFlowIdentifierFromConnectivity(connectivity, flowIdentifier, endpoint);

            }

            // Flow identifiers at this endpoint are released first, and only then is the flow
            // interface unassigned from the endpoint.
            connectivity = unassignDeviceInterface(connectivity, flowInterface, endpoint, false);

            // The returned instance replaces the argument, and the interconnections and
            // assignments below are read from it rather than from the caller's object.
            flowInterface = (FlowInterface) flowInterface.connect();
            Set<InterConnection> interConns = flowInterface.getInterConnections();

            //If there is a Cross Connect, return the Connectivity trail without deleting the Flow Interface
            if (!Utils.isEmpty(interConns)) {
                // Only the first interconnection is checked; if it is a cross connect, the flow
                // interface is kept even when it has no assignments left.
                InterConnection ic = interConns.iterator().next();

                if (ic instanceof CrossConnect) {

                    return connectivity;
                }
            }

            // The flow interface is deleted only when nothing is still ASSIGNED or
            // PENDING_UNASSIGN on it, so any remaining consumer keeps it alive.
            List<Assignment> assignments = ConnectivityUtils.getResourceAssignments(flowInterface, AssignmentState.ASSIGNED, AssignmentState.PENDING_UNASSIGN);

            if (Utils.isEmpty(assignments)) {

                // Clears the business interaction context so the flow interface deletion below
                // runs with none set; the finally block puts the primary and secondary contexts
                // back.
                ConnectivityUtils.switchContext(null);

                // Deletion is skipped when any earlier step, such as the unassignments above, has
                // recorded error feedback; the flow interface then stays in place.
                if (!FeedbackProviderImpl.hasErrors()) {

                    LogicalDeviceDeleter logicalDeviceDeleter = new LogicalDeviceDeleter();
                    List<FlowInterface> flowInterfaces = new ArrayList<>();
                    flowInterfaces.add(flowInterface);

                    // The flag is set before deleteFlowInterface is called, so this deletion is
                    // made as a soft delete.
                    logicalDeviceDeleter.setSoftDeleteFlowInterfaces(true);

                    logicalDeviceDeleter.deleteFlowInterface(flowInterfaces);

                    // The deletion is flushed before the finally block switches the context back.
                    flushTransaction();
                }

            }

        } finally {

            ConnectivityUtils.switchContext(primaryContext);
            UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryContext);

        }

        return connectivity;
    }

    /**
     * Validates if the bit rate of two flow interfaces are the same.
     * @param fromFlowInterface
     * @param toFlowInterface
     * @throws ValidationException
     */
    private void validateFlowInterfaceBitRate(final FlowInterface fromFlowInterface, final FlowInterface toFlowInterface) throws ValidationException {

        boolean equal = isEqualFlowInterfaceBitRates(fromFlowInterface, toFlowInterface);

        if (!equal) {
            // The labels are used only in the message. intValue drops any fraction, so a rate of
            // 2.5 appears as 2, while the comparison above used the full amount.
            String fromBitRateLabel = fromFlowInterface.getFlowInterfaceBitRate().intValue() + " " + fromFlowInterface.getFlowInterfaceBitRateUoM().getId();
            String toBitRateLabel = toFlowInterface.getFlowInterfaceBitRate().intValue() + " " + toFlowInterface.getFlowInterfaceBitRateUoM().getId();
            log.validationException("connectivity.flowInterfaceBitRatesDoNotMatch", new IllegalArgumentException(), new Object[]{fromFlowInterface.getDisplayInfo(),
                        fromBitRateLabel, toFlowInterface.getDisplayInfo(), toBitRateLabel});
        }

    }

    /**
     * Checks if the bit rate of the two flow interfaces are the same.
     *
     * @param fromFlowInterface
     * @param toFlowInterface
     * @return true if the flow interface bit rates are the same, otherwise false.
     * @throws ValidationException
     */
    private boolean isEqualFlowInterfaceBitRates(final FlowInterface fromFlowInterface, final FlowInterface toFlowInterface) throws ValidationException {

        // Each amount is paired with its own unit of measure, so the comparison is made on amount
        // and unit together rather than on the raw numbers.
        CapacityAmount fromCapacityAmount = new CapacityAmount(fromFlowInterface.getFlowInterfaceBitRate(), fromFlowInterface.getFlowInterfaceBitRateUoM());
        CapacityAmount toCapacityAmount = new CapacityAmount(toFlowInterface.getFlowInterfaceBitRate(), toFlowInterface.getFlowInterfaceBitRateUoM());

        return new CapacityUtilities().isCapacityAmountsEqual(fromCapacityAmount, toCapacityAmount);
    }

    /**
     * Check for any Packet over Packet connectivity in the path segments, if the connectivity is either Packet or Stand Alone Service.
     * while crossing from one packet layer to another, we need to ensure both ends of the connectivity is terminated to the Flow Interface
     * on the network devices.
     *
     * @param connectivityTrail A connectivity whose endpoints needs to be checked, if the connectivity is packet/standalone service based.
     * @param segmentList Path segments of the connectivity.
     */
    private void validateTerminationsForPacketOverPacket(E connectivityTrail, List<List<Pipe>> segmentList) throws ValidationException {

        // Only packet or stand-alone service trails are checked; any other trail returns without
        // validation.
        if (ConnectivityUtils.isPacketConnectivity(connectivityTrail) || ConnectivityUtils.isStandAloneServiceConnectivity(connectivityTrail)) {
            for (List<Pipe> segments : segmentList) {
                for (Pipe pipe : segments) {
                    if (pipe instanceof Connectivity && ConnectivityUtils.isPacketConnectivity((Connectivity) pipe)) {

                        // The endpoints depend only on the trail, so every packet pipe in the
                        // segments repeats the same check against the same two terminations.
                        PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(connectivityTrail);
                        PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(connectivityTrail);

                        List<DeviceInterface> aSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                        List<DeviceInterface> zSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);

                        // Only the first terminating interface on each side is looked at. A side
                        // with no ASSIGNED or PENDING_ASSIGN termination stays null.
                        DeviceInterface aDi = null;
                        if (!Utils.isEmpty(aSideDIs)) {
                            aDi = aSideDIs.iterator().next();
                        }

                        DeviceInterface zDi = null;
                        if (!Utils.isEmpty(zSideDIs)) {
                            zDi = zSideDIs.iterator().next();

                        }

                        // A side fails only when it is terminated on something other than a flow
                        // interface; an unterminated side passes.
                        if ((aDi != null && !(aDi instanceof FlowInterface)) || (zDi != null && !(zDi instanceof FlowInterface))) {

                            log.validationException("connectivity.notTerminatedOnFlowInterface", new IllegalArgumentException(), new Object[]{((Connectivity) pipe).getConnectivityIdentifier(), connectivityTrail.getConnectivityIdentifier()});
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether there is already a Flow Interface terminated at the selected endpoint.
     * @param di a Device Interface
     * @param connectivity a connectivity
     * @param endPoint a connectivity endpoint
     * @return a FlowInterface, or null if none exists
     * @throws ValidationException
     */
    private FlowInterface checkIfFlowInterfaceAlreadyExists(DeviceInterface di, E connectivity, ConnectivityEndpoint endPoint) throws ValidationException {

        // Two lookups are made in order: first the endpoint's current termination, then the cross
        // connects under di. Null is returned when neither finds a flow interface.
        FlowInterface flowInterface = null;
        PipeTerminationPoint ptp = null;

        if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {

            ptp = ConnectivityUtils.getAEndPoint(connectivity);

        } else {

            ptp = ConnectivityUtils.getZEndPoint(connectivity);

        }

        // PENDING_UNASSIGN is included, so a flow interface that is being released from this
        // endpoint is still returned.
        List<DeviceInterface> terminatingDis = ConnectivityUtils.getTerminatedToDeviceInterfaces(ptp, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED, AssignmentState.PENDING_UNASSIGN);

        if (!Utils.isEmpty(terminatingDis)) {

            DeviceInterface deviceInterface = terminatingDis.get(0);

            // It is returned only if it is a flow interface whose parent is di. A termination on
            // any other interface falls through to the sub-interface scan.
            if (deviceInterface instanceof FlowInterface && di.equals(deviceInterface.getParentInterface())) {

                flowInterface = (FlowInterface) deviceInterface;

                return flowInterface;
            }
        }

        for (DeviceInterface subDi : di.getSubInterfaces()) {

            if (!(subDi instanceof FlowInterface)) {

                continue;
            }

            Set<InterConnection> interConns = subDi.getInterConnections();

            if (Utils.isEmpty(interConns)) {

                continue;
            }

            // Only the first interconnection of each sub-interface is inspected.
            InterConnection ic = interConns.iterator().next();

            if (!(ic instanceof CrossConnect)) {

                continue;
            }

            PipeAssignment assignment = ic.getCurrentAssignment();

            if (assignment != null && assignment instanceof PipeAssignmentToPipe) {

                PipeAssignmentToPipe pipeAssignment = (PipeAssignmentToPipe) assignment;
                Pipe pipe = pipeAssignment.getConsumer();

                // A sub-interface matches when its cross connect is currently assigned with this
                // connectivity as consumer; the first match ends the scan.
                if (pipe != null && pipe.equals(connectivity)) {

                    flowInterface = (FlowInterface) subDi;

                    break;
                }
            }
        }

        return flowInterface;
    }

    /**
     * Checks if the path segment is empty or has any mixed layers.
     * @param pathSegments List of segments of a connectivity.
     */
    private void validatePathSegments(List<List<Pipe>> pathSegments) throws ValidationException {

        if (Utils.isEmpty(pathSegments)) {

            log.validationException("connectivity.emptyPathSegments", new IllegalArgumentException());
        } else {

            boolean isGapOrInterConnection = false;
            boolean isConnectivity = false;

            for (List<Pipe> pathSegment : pathSegments) {

                // Each segment must hold at least one pipe. Its first pipe alone decides whether
                // the whole segment counts as a gap/interconnection or as connectivity.
                if (ConnectivityUtils.isGapOrInterConnection(pathSegment.get(0))) {

                    isGapOrInterConnection = true;
                } else {

                    isConnectivity = true;
                }

                //If the path contains both gaps/interconnections and actual assignable pipes, then we've got mixed layers in the path
                if (isGapOrInterConnection && isConnectivity) {

                    // This is raised on the first segment whose kind differs from an earlier one;
                    // for example, segments [gap], [connectivity] fail on the second. A list of
                    // only gaps or only connectivities passes.
                    log.validationException("connectivity.pipesAndGaps", new IllegalArgumentException());
                }
            }
        }

    }

    /**
     * Filter the connectivities from the path segments and re-assign the matching channel(s) to the connectivity path,
     * if the connectivity has facility/channel pipes as one of its layer supports.
     * And add pipes belonging to the other layers, as they are.
     *
     * @param connectivityPath connectivity path item into which the pipes eventually needs to be assigned.
     * @param pathSegments Path segments of the connectivity.
     * @return List of channels and pipes from other layers as applicable.
     */
    private List<Pipe> filterConnectivities(Connectivity connectivityTrail, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, List<Pipe> pathSegments) throws ValidationException {

        // One entry is added per accepted segment pipe, in input order. A pipe that is not
        // accepted raises a validation error instead.
        List<Pipe> channels = new ArrayList<>(pathSegments.size());

        PipeManager pipeManager = PersistenceHelper.makePipeManager();

        for (Pipe connectivity : pathSegments) {

            boolean isValidConnectivity = false;

            if (connectivity instanceof MultiplexedFacility) {

                isValidConnectivity = true;

                //check if selected facility is still not in use in the connectivity path
                validateDuplicateFacility(connectivityPath, connectivity);

                validateSameRateCode(connectivityTrail, connectivity);

                Pipe channel = null;
                List<PipeConfigurationItem> enablingFacilityItems = findEnablingFacilityItems(designVersion, connectivity);

                if (!Utils.isEmpty(enablingFacilityItems)) {

                    for (PipeConfigurationItem facilityItem : enablingFacilityItems) {

                        // The first child of each enabling facility item is expected to hold the
                        // PipeAssignmentToPipe whose resource is the channel.
                        PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) facilityItem.getChildConfigItems().get(0).getToEntity();

                        // Assignments that are PENDING_UNASSIGN or UNASSIGNED are skipped, so a
                        // channel leaving the design is not picked again; the first active one
                        // wins.
                        if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN && assignment.getAdminState() != AssignmentState.UNASSIGNED) {

                            channel = assignment.getResource();
                            break;
                        }
                    }

                }

                // When the design version has no active channel on this facility, this falls back
                // to a channel on the facility that matches the trail rate code.
                if (channel == null) {

                    channel = ConnectivityUtils.findMatchingChannel((Connectivity) connectivity, ConnectivityUtils.getRateCode(connectivityTrail), null);
                }

                if (channel != null) {

                    channels.add(channel);
                } else {

                    log.validationException("connectivity.noMatchingChannelFound", new IllegalArgumentException(), connectivity.getDisplayInfo());
                }

            } else if (connectivity instanceof MultiplexedChannel) {

                isValidConnectivity = true;

                // For a channel, the rate code and duplicate checks run against its parent
                // facility rather than the channel itself.
                validateSameRateCode(connectivityTrail, pipeManager.getParentPipe(connectivity));

                //check if selected channel is still not in use in the connectivity path
                validateDuplicateFacility(connectivityPath, pipeManager.getParentPipe(connectivity));

                isChannelAvailable(connectivity, connectivityTrail);

                validateChannelCapacity(connectivity, ConnectivityUtils.getRateCode(connectivityTrail));

                channels.add(connectivity);

            } else { //neither a multiplexed facility nor a multiplexed channel

                // A pipe that is neither kind is accepted only when it has a signal termination
                // point. With capacity provided it is handled like a facility, and without it like
                // a channel.
                SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();

                //is a pipe and has capacity provided
                if (!Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) != null) {

                    validatePipeTerminationsOnNetworkDevice(connectivity);

                    isValidConnectivity = true;

                    //check if selected facility is still not in use in the connectivity path
                    validateDuplicateFacility(connectivityPath, connectivity);

                    validateSameRateCode(connectivityTrail, connectivity);

                    Pipe channel = null;
                    List<PipeConfigurationItem> enablingFacilityItems = findEnablingFacilityItems(designVersion, connectivity);

                    if (!Utils.isEmpty(enablingFacilityItems)) {

                        for (PipeConfigurationItem facilityItem : enablingFacilityItems) {

                            PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) facilityItem.getChildConfigItems().get(0).getToEntity();

                            if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN && assignment.getAdminState() != AssignmentState.UNASSIGNED) {

                                channel = assignment.getResource();
                                break;
                            }
                        }

                    }

                    if (channel != null) {

                        channels.add(channel);
                    } else { //request Inventory to build the channels

                        //only the first capacity required entry is used
                        PipeCapacityRequired capReq = connectivityTrail.getCapacityRequired().iterator().next();

                        List<Pipe> pipeChannels = pipeManager.buildChannelPipes(connectivityTrail, connectivity, capReq.getAmountRequired(), capReq.getUnitOfMeasure(), capReq.getCapacityQuantity());

                        if (Utils.isEmpty(pipeChannels)) {

                            log.validationException("connectivity.noMatchingChannelFound", new IllegalArgumentException(), connectivity.getDisplayInfo());

                        } else {

                            // Only the first built channel is taken for this segment.
                            channels.add(pipeChannels.get(0));

                        }

                    }

                } else if (Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) != null) {

                    isValidConnectivity = true;

                    //check if selected channel is still not in use in the connectivity path
                    validateDuplicateFacility(connectivityPath, pipeManager.getParentPipe(connectivity));

                    validateSameRateCode(connectivityTrail, pipeManager.getParentPipe(connectivity));

                    isChannelAvailable(connectivity, connectivityTrail);

                    validateChannelCapacity(connectivity, ConnectivityUtils.getRateCode(connectivityTrail));

                    channels.add(connectivity);
                }
            }

            // A pipe with no signal termination point reaches here unaccepted and is rejected.
            if (!isValidConnectivity) {

                log.validationException("connectivity.invalidConnectivity", new IllegalArgumentException(), connectivity.getDisplayInfo());

            }

        }

        return channels;
    }

    /**
     * Validates if the user rider rate code is the same as the bearer rate code (can be a pipe or connectivity).
     *
     * @param rider A rider connectivity to check if the user provided rider rate code and bearer connectivity rate code are not the same.
     * @param bearer Bearer for the rider connectivity. (can be a pipe or connectivity.)
     * @throws ValidationException If the user rider rate code is the same as bearer rate code.
     */
    private void validateSameRateCode(Connectivity rider, Pipe bearer) throws ValidationException {

        // A rider may not use a bearer at its own rate. A connectivity bearer is compared by rate
        // code, and any other bearer by nominal bit rate against its total provided capacity. A
        // non-connectivity bearer with no provided capacity is not checked.
        RateCode riderRC = ConnectivityUtils.getRateCode(rider);

        if (bearer instanceof Connectivity) {
            if (riderRC.equals(ConnectivityUtils.getRateCode((Connectivity) bearer))) {

                log.validationException("connectivity.invalidSegment.bearerHasSameRateCode", new IllegalArgumentException(), rider.getDisplayInfo(), bearer.getDisplayInfo(), riderRC.getName());
            }

        } else if (!Utils.isEmpty(bearer.getCapacityProvided())) {

            //since a facility will have only one amount of provided capacity on it, get the first element
            PipeCapacityProvided capProv = bearer.getCapacityProvided().iterator().next();
            CapacityManager capManager = PersistenceHelper.makeCapacityManager();

            // A result of 0 means the amounts are equal; for example, a rider whose nominal rate
            // equals the facility's total provided amount in the same unit is rejected.
            if (capManager.compareUnitAmounts(riderRC.getNominalBitRate(), riderRC.getNominalBitRateUoM(), capProv.getTotalAmountProvided(), capProv.getUnitOfMeasure()) == 0) {
                log.validationException("connectivity.invalidSegment.facilityHasSameCapacity", new IllegalArgumentException(), rider.getDisplayInfo(), bearer.getDisplayInfo());

            }

        }
    }

    /**
     * Validates if the user selected channel can carry the trail rate code.
     *
     * @param channel A channel whose rate code or capacity is checked.
     * @param trailRateCode A rate code to check if it matches with the channel rate code, any rate code compatible with it, or the channel capacity.
     * @throws ValidationException If the selected channel does not match the input rate code.
     */
    private void validateChannelCapacity(Pipe channel, RateCode trailRateCode) throws ValidationException {

        SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
        RateCode channelRateCode = null;

        if (channel instanceof MultiplexedChannel) {

            channelRateCode = stpManager.getSignalTerminationPoint(channel).getRateCode();

            // A multiplexed channel with no rate code on its termination point cannot carry any
            // trail.
            if (channelRateCode == null) {
                log.validationException("connectivity.invalidChannelSelection", new IllegalArgumentException(), channel.getDisplayInfo());

            } else if (!channelRateCode.equals(trailRateCode)) {

                // A different rate code is still accepted when the trail rate code is in the
                // channel rate code's compatible list.
                List<RateCode> supportedRateCodes = TechnologyHelper.getCompatibleRateCodes(channelRateCode);

                if (Utils.isEmpty(supportedRateCodes) || !supportedRateCodes.contains(trailRateCode)) {

                    log.validationException("connectivity.invalidChannelSelection", new IllegalArgumentException(), channel.getDisplayInfo());

                }
            }

        } else { //A pipe

            // For any other pipe, the signal termination point is cast to a
            // ConnectionTerminationPoint. The trail nominal bit rate must equal its capacity unit
            // amount exactly, not merely fit within it.
            ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) stpManager.getSignalTerminationPoint(channel);

            CapacityManager capManager = PersistenceHelper.makeCapacityManager();

            if (capManager.compareUnitAmounts(trailRateCode.getNominalBitRate(), trailRateCode.getNominalBitRateUoM(), ctp.getCapacityUnitAmount(), ctp.getCapacityUnitOfMeasure()) != 0) {

                log.validationException("connectivity.invalidChannelSelection", new IllegalArgumentException(), channel.getDisplayInfo());

            }

        }

    }

    /**
     * Validates if there are any duplicate channels/facilities present in the input connectivity path.
     *
     * @param connectivityPath Connectivity path into which the pipes/channels are assigned.
     * @param facilityPipe A channel/facility to check for duplicacy.
     * @throws ValidationException If there are any duplicate channels/facilities present in the input connectivity path.
     */
    private void validateDuplicateFacility(PipeConfigurationItem connectivityPath, Pipe facilityPipe) throws ValidationException {

        List<PipeConfigurationItem> configItems = connectivityPath.getChildConfigItems();

        if (!Utils.isEmpty(configItems)) {

            for (PipeConfigurationItem configItem : configItems) {
                // A facility already in the path counts as a duplicate only while its assignment
                // is active. One that is PENDING_UNASSIGN or UNASSIGNED can be selected again.
                if (configItem.getDesignSegmentPipe() != null && configItem.getDesignSegmentPipe().equals(facilityPipe)) {
                    // The first child of a matching item is expected to hold the
                    // PipeAssignmentToPipe.
                    PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) configItem.getChildConfigItems().get(0).getToEntity();

                    if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN && assignment.getAdminState() != AssignmentState.UNASSIGNED) {

                        log.validationException("connectivity.duplicateFacility", new IllegalArgumentException(), facilityPipe.getDisplayInfo());

                        break;
                    }
                }
            }
        }
    }

  /**
   * A channel already consumed by this trail passes; otherwise the CTP of its first termination
   * point must be AVAILABLE. The channel needs at least one termination point.
   */
  private void isChannelAvailable(Pipe channelPipe, Pipe trail)
    throws ValidationException
  {
    boolean isPipeCosumedForTrail = PipeHelper.isPipeCosumedForTrail(channelPipe, trail);
    if (!isPipeCosumedForTrail) {
      ConnectionTerminationPoint ctp = (ConnectionTerminationPoint)channelPipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint().getSignalTerminationPoint();
      if (ctp.getMappingMode() != MappingMode.AVAILABLE)
        this.log.validationException("connectivity.channelNotAvailable", new IllegalArgumentException(), new Object[] { channelPipe.getDisplayInfo() });
    }
  }

  /**
   * Returns child configuration items of the design version whose design segment pipe is the given
   * facility; root items are excluded.
   */
  public List<PipeConfigurationItem> findEnablingFacilityItems(PipeConfigurationVersion designVersion, Pipe facility)
  {
    List result = new ArrayList();
    Finder finder = null;
    try {
      List params = new ArrayList();
      List parmValues = new ArrayList();
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(PipeConfigurationItem.class);

      StringBuilder filterStr = new StringBuilder("o.designSegmentPipe = :designSegmentPipe");
      params.add("designSegmentPipe");
      parmValues.add(facility);

      filterStr.append(" AND o.configuration = :designVersion");
      params.add("designVersion");
      filterStr.append(" AND o.parentConfigItem is not null");
      // Values must stay in the same order as their names in params; the parentConfigItem clause
      // takes no parameter, so the order still lines up.
      parmValues.add(designVersion);
      finder.setJPQLFilter(filterStr.toString());

      finder.setParameters((String[])params.toArray(new String[params.size()]), parmValues.toArray(new Object[parmValues.size()]));
      Collection biItems = finder.findMatches();
      result.addAll(biItems);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The finder is closed on every path, including failure.
      if (finder != null) {
        finder.close();
      }
    }
    return result;
  }

  private PipeConfigurationItem enableConnectivityTrailWithChannel(Connectivity connectivityTrail, Pipe channelPipe, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, Map<Pipe, OrientedSegment> orientationMap)
    throws ValidationException
  {
    PipeConfigurationManager pipeConfig = PersistenceHelper.makePipeConfigurationManager();
    PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
    // Version checking on the channel is suspended only while its parent pipe is read, and
    // restored before the channel is assigned below.
    channelPipe.setIgnoreVersion(true);
    Pipe facilityPipe = ConnectivityUtils.getParentPipe(channelPipe);
    channelPipe.setIgnoreVersion(false);
    // The facility item is created under the connectivity path and the channel item under the
    // facility item, giving path, facility, channel; the facility item is returned.
    PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false, false, designVersion, connectivityPath, true, false);
    pipeConfig.referResource(facilityItem, facilityPipe);

    // This is read before the channel is assigned below, so it reflects only earlier assignments
    // of the channel to this trail; only ASSIGNED and PENDING_ASSIGN count as consumed.
    boolean isPipeConsumed = PipeHelper.isPipeCosumedForTrail(channelPipe, connectivityTrail, new AssignmentState[] { AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN });

    PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, facilityItem, true, false);

    PipeAssignmentToPipe psp = (PipeAssignmentToPipe)pipeConfig.assignResource(channelItem, channelPipe, null, null);
    if (psp == null) {
      this.log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
    }
    // The new assignment is flushed and the context switched to the design version before capacity
    // is consumed against it.
    flushTransaction();
    ConnectivityUtils.switchContext(designVersion);
    // Capacity on the facility is consumed only when the channel was not already assigned or
    // pending for this trail, so repeating the call does not consume twice.
    if (!isPipeConsumed) {
      PipeHelper.createCapacityConsumption(facilityPipe, connectivityTrail, psp, null);
    }

    SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
    ConnectionTerminationPoint ctp = (ConnectionTerminationPoint)stpManager.getSignalTerminationPoint(channelPipe);
    // Once assigned, the channel's CTP mapping mode is updated; isChannelAvailable accepts only
    // AVAILABLE for channels not yet used by the trail.
    stpManager.updateMappingMode(ctp, false);

    // Map.get yields null for a pipe with no orientation entry, and that null is passed on.
    createWeakReferenceOnPCI(facilityItem, orientationMap.get(facilityPipe));
    createWeakReferenceOnPCI(channelItem, orientationMap.get(channelPipe));

    return facilityItem;
  }

  /**
   * Interfaces on different devices may be jumpered only when the devices share a property
   * location; both interfaces must be root level.
   */
  private void validateCreatePhysicalJumper(DeviceInterface fromDi, DeviceInterface toDi, LogicalDevice fromLd, LogicalDevice toLd, boolean skipDuplicateJumperValidation)
  throws ValidationException
  {
    if ((fromLd != toLd) && (!ConnectivityUtils.isSamePropertyLocation(fromLd, toLd))) {
      this.log.validationException("connectivity.createJumper.deviceNetworkLocationsNotTheSame", new IllegalArgumentException(), new Object[] { fromDi.getParentLogicalDevice().getName(), toDi.getParentLogicalDevice().getName() });
    }

    if (!DeviceUtils.isRootLevelDeviceInterface(fromDi) || !DeviceUtils.isRootLevelDeviceInterface(toDi)) {
      this.log.validationException("connectivity.createJumper.cannotCreateJumperForCrossConnect", new IllegalArgumentException(), new Object[] { fromDi.getDisplayInfo(), toDi.getDisplayInfo() });
    }

    // The flag skips only the checks on existing interface jumpers; the mapped port checks below
    // still run.
    if (!skipDuplicateJumperValidation)
    {
      Set<InterConnection> interConnections = fromDi.getInterConnections();
      boolean jumperFound = false;
      PhysicalJumper physicalJumper;
      if (!Utils.isEmpty(interConnections)) {
        for (InterConnection interConnection : interConnections)
        {
          if (interConnection instanceof PhysicalJumper) {
            physicalJumper = (PhysicalJumper)interConnection;

            // An existing jumper counts as a duplicate when it is interface bound or hardwired, or
            // trail bound with a current assignment that is neither PENDING_UNASSIGN nor
            // UNASSIGNED.
            if ((physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.INTERFACE_BOUND) || (physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.HARDWIRED) || ((physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) && (physicalJumper.getCurrentAssignment() != null) && (physicalJumper.getCurrentAssignment().getAdminState() != AssignmentState.PENDING_UNASSIGN) && (physicalJumper.getCurrentAssignment().getAdminState() != AssignmentState.UNASSIGNED)))
            {
              jumperFound = true;
              break;
            }
          }
        }
      }
      if (jumperFound) {
        // The last argument names the interface on which the existing jumper was found.
        this.log.validationException("connectivity.createJumper.duplicateJumper", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId(), fromDi.getId() });
      }

      interConnections = toDi.getInterConnections();
      if (!Utils.isEmpty(interConnections)) {
        for (InterConnection interConnection : interConnections)
        {
          if (interConnection instanceof PhysicalJumper) {
            physicalJumper = (PhysicalJumper)interConnection;

            if ((physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.INTERFACE_BOUND) || (physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.HARDWIRED) || ((physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) && (physicalJumper.getCurrentAssignment() != null) && (physicalJumper.getCurrentAssignment().getAdminState() != AssignmentState.PENDING_UNASSIGN) && (physicalJumper.getCurrentAssignment().getAdminState() != AssignmentState.UNASSIGNED)))
            {
              jumperFound = true;
              break;
            }
          }
        }
      }
      if (jumperFound) {
        this.log.validationException("connectivity.createJumper.duplicateJumper", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId(), toDi.getId() });
      }
    }

    // A null mapped port skips its check; a mapped port may carry only one jumper.
    PhysicalPort fromPP = fromDi.getMappedPhysicalPort();
    PhysicalPort toPP = toDi.getMappedPhysicalPort();
    if ((fromPP != null) && (fromPP.getPhysicalJumper() != null)) {
      this.log.validationException("connectivity.createJumper.alreadyJumperExistsonPortofMappedDI", new IllegalArgumentException(), new Object[] { fromPP.getDisplayInfo(), fromDi.getDisplayInfo() });
    }

    if ((toPP != null) && (toPP.getPhysicalJumper() != null)) {
      this.log.validationException("connectivity.createJumper.alreadyJumperExistsonPortofMappedDI", new IllegalArgumentException(), new Object[] { toPP.getDisplayInfo(), toDi.getDisplayInfo() });
    }
  }

  /**
   * Interfaces on different devices are allowed only when both are flow interfaces whose top
   * parent logical devices are found and are the same.
   */
  private void validateCreateCrossConnect(DeviceInterface fromDi, DeviceInterface toDi, LogicalDevice fromLd, LogicalDevice toLd)
  throws ValidationException
  {
    if (fromLd != toLd) {
      if ((fromDi instanceof FlowInterface)) {
        LogicalDevice fromLdParentDevice = DeviceUtils.findTopParentLogicalDevice(fromLd);
        LogicalDevice toLdParentDevice = DeviceUtils.findTopParentLogicalDevice(toLd);
        if ((fromLdParentDevice != null) && (toLdParentDevice != null)) {
          if (fromLdParentDevice != toLdParentDevice) {
            this.log.validationException("connectivity.createCrossConnect.logicalDevicesNotFromSameParent", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
          }
        }
        else
        {
          this.log.validationException("connectivity.createCrossConnect.logicalDevicesNotTheSame", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
        }
      } else {
        this.log.validationException("connectivity.createCrossConnect.logicalDevicesNotTheSame", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
      }

    }

    // Two root level interfaces are rejected here because they are joined by a jumper instead.
    if ((DeviceUtils.isRootLevelDeviceInterface(fromDi)) && (DeviceUtils.isRootLevelDeviceInterface(toDi))) {
      this.log.validationException("connectivity.createCrossConnect.cannotCreateCrossConnectForJumper", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
    }
    DeviceInterface fromParentDi = null;
    DeviceInterface toParentDi = null;

    // No cross-connect between an interface and its direct sub-interface in either direction, or
    // between two sub-interfaces with the same direct parent.
    fromParentDi = fromDi.getParentInterface();
    toParentDi = toDi.getParentInterface();
    if ((toParentDi != null) && (toParentDi == fromDi)) {
      this.log.validationException("connectivity.createCrossConnect.cannotCreateCrossFromDiToSubDi", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
    }

    if ((fromParentDi != null) && (fromParentDi == toDi)) {
      this.log.validationException("connectivity.createCrossConnect.cannotCreateCrossFromDiToSubDi", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
    }

    if ((fromParentDi != null) && (toParentDi != null) && (fromParentDi == toParentDi)) {
      this.log.validationException("connectivity.createCrossConnect.cannotCreateCrossWithSameDirectParentDi", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
    }

    if (((fromDi instanceof FlowInterface)) && ((toDi instanceof FlowInterface))) {
      FlowInterfaceSpecification fromSpec = (FlowInterfaceSpecification)fromDi.getSpecification();
      FlowInterfaceSpecification toSpec = (FlowInterfaceSpecification)toDi.getSpecification();
      // Both flow interfaces with ACCESS termination are rejected; a null termination type on
      // either side passes.
      if ((fromSpec.getTerminationType() != null) && (fromSpec.getTerminationType().equals(TerminationType.ACCESS)) && (toSpec.getTerminationType() != null) && (toSpec.getTerminationType().equals(TerminationType.ACCESS))) {
        this.log.validationException("connectivity.createCrossConnect.BothFlowInterfacesAreAccess", new IllegalStateException(), new Object[] { fromDi.getId(), toDi.getId() });
      }
    }
  }

  private void validateConnectivityPath(PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath)
  throws ValidationException
  {
    // The path must be one of the design version's transport items; an empty list rejects every
    // path.
    List connectivityPaths = PipeHelper.getAllTransportItems(designVersion);
    if ((Utils.isEmpty(connectivityPaths)) || (!connectivityPaths.contains(connectivityPath)))
      this.log.validationException("connectivity.invalidConnectivityPath", new IllegalArgumentException(), new Object[0]);
  }

    @Override
    public PipeConfigurationItem duplicateConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath) throws ValidationException {
        // this flag is used to avoid extra performance logs
        if (isDebugEnabled) {
            log.debug("", new Object[]{"Entered ConnectivityManager.duplicateConnectivityPath()"});
        }

        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        PipeConfigurationItem newConnectivityPath = null;
        try {
            if (connectivityTrail == null || connectivityPath == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
            }

            // connect entity, if it is detached
            if (connectivityTrail.isDetached()) {
                // From here on, the attached instance returned by connect is used, not the
                // caller's reference.
                connectivityTrail = connect(connectivityTrail);
            }

            if (connectivityPath.isDetached()) {
                connectivityPath = connect(connectivityPath);
            }

            // get the in-progress design version for eConnect trail
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            BusinessInteraction associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(designVersion);

            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), new Object[]{connectivityTrail.getDisplayInfo()});
            } else if (context != null && associatedBI != null && !associatedBI.equals(context)) {
                log.validationException("connectivity.differentContext", new IllegalArgumentException(), new Object[]{context.getDisplayInfo()});
            }

            // validate the connectivity path
            validateConnectivityPath(designVersion, connectivityPath);

            // The design version's context is in force while items are created. The finally block
            // restores the caller's context, even when an exception propagates.
            ConnectivityUtils.switchContext(designVersion);

            // create group item for transport tree
            newConnectivityPath = ConnectivityUtils.createGroupItem(designVersion, "Transport");

            // The new group item is flushed before any segment item is created beneath it.
            flushTransaction();

            // get configuration managers
            BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(designVersion.getConfigItems().get(0).getClass());
            PipeConfigurationManager pipeConfigMgr = PersistenceHelper.makePipeConfigurationManager();
            List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
            if (!Utils.isEmpty(pathSegments)) {
                // get pipe configuration manager impl
                PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
                // Create parent group item for a ConnectivityGap
                PipeConfigurationItem parentGapItem = null;

                // segments loop
                for (PipeConfigurationItem segment : pathSegments) {
                    Persistent object = segment.getToEntity();
                    // A null or pipe-assignment target marks a gap segment and a Pipe target marks
                    // a facility segment. Any other target copies nothing but still reaches the
                    // flush at the end of the loop.
                    if (object == null || object instanceof PipeAssignmentToPipe) {
                        // Now this is case of gap
                        List<PipeConfigurationItem> childItems = segment.getChildConfigItems();
                        // Check to create gap item or not
                        if (!Utils.isEmpty(childItems)) {
                            // Only the first child's admin state decides whether a parent gap item
                            // is created for this segment. The later children are checked one by
                            // one in the loop below.
                            object = childItems.get(0).getToEntity();
                            if (object instanceof PipeAssignmentToPipe) {
                                PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) object;
                                AssignmentState currentState = assignment.getAdminState();
                                // If child is in current assigned state then only create the gap item
                                if (currentState != AssignmentState.PENDING_UNASSIGN
                                        && currentState != AssignmentState.UNASSIGNED) {
                                    // Create parent group item for a ConnectivityGap
                                    parentGapItem = pipeConfigMgrImpl.createPipeConfigItem(false, false, designVersion, newConnectivityPath, true, false);
                                    copyDeNormalizedWeakReferences(segment, parentGapItem);
                                }
                            }
                        } else {
                            // case of creating just new gap in tree, gap from the existing gaps
                            PipeConfigurationItem gapItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, newConnectivityPath, true, false);
                            // With no children, the segment becomes one gap item directly under
                            // the new path. It keeps the segment's name and is assigned the
                            // segment's design segment pipe.
                            gapItem.setName(segment.getName());
                            Pipe jumper = segment.getDesignSegmentPipe();
                            PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, jumper, null, null);
                            if (psp == null) {
                                log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
                            }

                            copyDeNormalizedWeakReferences(segment, gapItem);
                        }

                        // Loop to create segments
                        for (PipeConfigurationItem childItem : childItems) {
                            object = childItem.getToEntity();
                            if (object instanceof PipeAssignmentToPipe) {
                                PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) object;
                                AssignmentState currentState = assignment.getAdminState();
                                // Children pending unassignment or already unassigned are left
                                // out, so only current assignments are copied.
                                if (currentState != AssignmentState.PENDING_UNASSIGN
                                        && currentState != AssignmentState.UNASSIGNED) {
                                    // Get links for  Gap
                                    boolean isGap = false;
                                    Pipe gapOrInterConnection = childItem.getDesignSegmentPipe();

                                    // if detached, connect it
                                    if (gapOrInterConnection.isDetached()) {
                                        // A detached segment pipe is attached before its class and
                                        // termination points are read.
                                        gapOrInterConnection = this.connect(gapOrInterConnection);
                                    }

                                    // the entity will be a gap or an interconnection.
                                    // if the entity is an instance of gap, then a new gap is created
                                    // between the original gap's termination points, and only then added to the PC item.
                                    // else, for interconnection, the resource is just added to the PC item.

                                    if (gapOrInterConnection instanceof ConnectivityGap) {
                                        isGap = true;
                                        PipeTerminationPoint aEndPoint = null, zEndPoint = null;
                                        PipePipeTPRelType aRelType = null, zRelType = null;
                                        // get the a end, z end ptps and also get the relation types
                                        List<PipePipeTPRel> pipeTPs = gapOrInterConnection.getPipeTerminationPoints();
                                        // The first relation becomes the A end and every later one
                                        // overwrites the Z end. For relations [r1, r2] this gives
                                        // A=r1 and Z=r2; with three relations Z is r3; with one
                                        // relation the Z end and its type stay null.
                                        if (!Utils.isEmpty(pipeTPs)) {
                                            for (PipePipeTPRel rel : pipeTPs) {
                                                if (aEndPoint == null) {
                                                    aEndPoint = rel.getPipeTerminationPoint();
                                                    aRelType = rel.getPipePipeTPRelType();
                                                } else {
                                                    zEndPoint = rel.getPipeTerminationPoint();
                                                    zRelType = rel.getPipePipeTPRelType();
                                                }
                                            }
                                        }

                                        // A new gap is created between the same termination
                                        // points, so the duplicated path never shares a gap entity
                                        // with the source path.
                                        ConnectivityGap newGap = createConnectivityGap(connectivityTrail, aEndPoint, zEndPoint);
                                        // copy name and acceptable flag from the old gap to the new one
                                        newGap.setName(gapOrInterConnection.getName());
                                        newGap.setIsAcceptable(((ConnectivityGap) gapOrInterConnection).getIsAcceptable());

                                        // set the relation type
                                        if (aEndPoint != null && aRelType != null) {
                                            // Index 0 of the new gap's termination points is taken
                                            // as the A end and index 1 as the Z end. The relation
                                            // type is written only when it differs from the one
                                            // createConnectivityGap set.
                                            if (newGap.getPipeTerminationPoints().get(0).getPipePipeTPRelType() != aRelType) {
                                                newGap.getPipeTerminationPoints().get(0).setPipePipeTPRelType(aRelType);
                                            }
                                        }

                                        if (zEndPoint != null && zRelType != null) {
                                            // This needs at least two termination points on the
                                            // new gap, or get(1) throws IndexOutOfBoundsException.
                                            if (newGap.getPipeTerminationPoints().get(1).getPipePipeTPRelType() != zRelType) {
                                                newGap.getPipeTerminationPoints().get(1).setPipePipeTPRelType(zRelType);
                                            }
                                        }

                                        // save the new gap in the gapOrInterConnection object so we don't have to branch further below.
                                        gapOrInterConnection = newGap;
                                    }

                                    // Children hang under parentGapItem, which is set only when
                                    // the first child was in a current state. Otherwise the value
                                    // left from an earlier segment, or null, is used here.
                                    PipeConfigurationItem gapItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, parentGapItem, true, false);

                                    gapItem.setName(childItem.getName());
                                    PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, gapOrInterConnection, null, null);

                                    if (psp == null) {
                                        log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
                                    }

                                    // The copy also sets the old design segment pipe. For a gap it
                                    // must run before the two lines below, which replace it with
                                    // the new gap and clear the display text.
                                    copyDeNormalizedWeakReferences(childItem, gapItem);
                                    if (isGap) {
                                        gapItem.setDesignSegmentPipe(gapOrInterConnection);
                                        gapItem.setDesignSegmentDisplay(null);
                                    }
                                }
                            }
                        }
                    } else if (object instanceof Pipe) {
                        Pipe facility = (Pipe) object;
                        List<PipeConfigurationItem> childConfigItems = segment.getChildConfigItems();

                        // check the assignment state of the first child
                        PipeConfigurationItem childConfigItem = childConfigItems.get(0);
                        PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) childConfigItem.getToEntity();
                        AssignmentState currentState = assignment.getAdminState();
                        if (currentState != AssignmentState.PENDING_UNASSIGN
                                && currentState != AssignmentState.UNASSIGNED) {
                            // The facility item only refers to the facility pipe, while each
                            // channel below gets a new assignment. Only the children consume
                            // capacity on the copy.
                            PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false, false, designVersion, newConnectivityPath, true, false);
                            //copy denormalized weak references
                            copyDeNormalizedWeakReferences(segment, facilityItem);
                            // refer the facility pipe from the new item
                            pipeConfigMgr.referResource(facilityItem, facility);

                            for (PipeConfigurationItem item : childConfigItems) {
                                // children are pipe assignments or flow identifier assignments
                                if (item.getToEntity() instanceof PipeAssignmentToPipe) {
                                    PipeAssignmentToPipe pipeAssignment = (PipeAssignmentToPipe) item.getToEntity();

                                    // get child resource
                                    Pipe channelPipe = pipeAssignment.getResource();
                                    PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, facilityItem, true, false);

                                    PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfigMgr.assignResource(channelItem, channelPipe, null, null);
                                    if (psp == null) {
                                        log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
                                    }

                                    // copy denormalized weak references
                                    copyDeNormalizedWeakReferences(item, channelItem);
                                } else if (item.getToEntity() instanceof FlowIdentifierAssignmentToPipe){
                                    FlowIdentifierAssignmentToPipe flowIdentifierAssignmentToPipe = (FlowIdentifierAssignmentToPipe) item.getToEntity();
                                    AssignmentState configItemAssignmentState = flowIdentifierAssignmentToPipe.getAdminState();
                                    // If child is in current assigned state then only create the flow identifier pipe config item item
                                    if (configItemAssignmentState != AssignmentState.PENDING_UNASSIGN
                                            && configItemAssignmentState != AssignmentState.UNASSIGNED) {
                                        // Flow identifier items reuse the existing assignment
                                        // object as their to-entity instead of creating a new
                                        // assignment.
                                        PipeConfigurationItem flowIdentifierItem = new PipeConfigurationManagerImpl().createFlowIdentifierPipeConfigItem(true, false, designVersion, facilityItem);
                                        flowIdentifierItem.setToEntity(flowIdentifierAssignmentToPipe);
                                    }
                                }
                            }

                        }

                    }
                    // after each segment, switch context to the design version and flush
                    ConnectivityUtils.switchContext(designVersion);
                    // Each segment's items are flushed before the next segment is processed.
                    flushTransaction();
                }
            }
        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();

            // this flag is used to avoid extra performance logs
            if (isDebugEnabled) {
                log.debug("", new Object[]{"Leaving ConnectivityManager.duplicateConnectivityPath()"});
            }
        }

        // When the source path has no segments, this is an empty Transport group item.
        return newConnectivityPath;
    }

    /**
     * Every field below is overwritten on newItem, including with null. It copies A and Z end
     * references and display text, the design segment pipe and the network.
     */
    protected static void copyDeNormalizedWeakReferences(PipeConfigurationItem oldItem, PipeConfigurationItem newItem) {
        newItem.setADeviceInterface(oldItem.getADeviceInterface());
        newItem.setATerminationDisplay(oldItem.getATerminationDisplay());
        newItem.setAGeographicLocation(oldItem.getAGeographicLocation());
        newItem.setALocationDisplay(oldItem.getALocationDisplay());
        newItem.setALogicalDevice(oldItem.getALogicalDevice());
        newItem.setADeviceDisplay(oldItem.getADeviceDisplay());
        newItem.setANetworkEntityCode(oldItem.getANetworkEntityCode());

        newItem.setZDeviceInterface(oldItem.getZDeviceInterface());
        newItem.setZTerminationDisplay(oldItem.getZTerminationDisplay());
        newItem.setZGeographicLocation(oldItem.getZGeographicLocation());
        newItem.setZLocationDisplay(oldItem.getZLocationDisplay());
        newItem.setZLogicalDevice(oldItem.getZLogicalDevice());
        newItem.setZDeviceDisplay(oldItem.getZDeviceDisplay());
        newItem.setZNetworkEntityCode(oldItem.getZNetworkEntityCode());

        newItem.setDesignSegmentPipe(oldItem.getDesignSegmentPipe());
        newItem.setDesignSegmentDisplay(oldItem.getDesignSegmentDisplay());

        newItem.setNetwork(oldItem.getNetwork());
        newItem.setNetworkDisplay(oldItem.getNetworkDisplay());
    }

    @Override
    public E deleteConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath) throws ValidationException {
        // this flag is used to avoid extra performance logs
        if (isDebugEnabled) {
            log.debug("", new Object[]{"Entered ConnectivityManager.deleteConnectivityPath()"});
        }

        // The caller's context is captured before any switching so the finally block can restore
        // it.
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {
            if (connectivityTrail == null || connectivityPath == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
            }

            // connect entity, if it is detached
            if (connectivityTrail.isDetached()) {
                connectivityTrail = connect(connectivityTrail);
            }

            if (connectivityPath.isDetached()) {
                connectivityPath = connect(connectivityPath);
            }

            // get the in-progress design version for eConnect trail
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);

            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), new Object[]{connectivityTrail.getDisplayInfo()});
            }

            // validate the connectivity path
            validateConnectivityPath(designVersion, connectivityPath);

            // get all items in transport tree
            List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(designVersion);
            // When the transport tree holds a single item and the trail is not a
            // ServiceConnectivity, the whole path is cleared. A ServiceConnectivity always goes
            // through segment deletion.
            if (transportItems.size() == 1 && !(connectivityTrail instanceof ServiceConnectivity)) {
                clearConnectivityPath(connectivityTrail, connectivityPath, designVersion);
            } else {
                // find segments that needs to be deleted
                List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
                // The helper's return value replaces the path, and the emptiness check below uses
                // that returned item.
                connectivityPath = deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, pathSegments);

                // check if the path has any segments left, if not delete the connectivity path
                if (Utils.isEmpty(connectivityPath.getChildConfigItems())) {
                    // The path item itself is deleted only after its last segment is gone.
                    deleteEntity(connectivityPath);
                }
                flushTransaction();
            }
        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();

            // this flag is used to avoid extra performance logs
            if (isDebugEnabled) {
                log.debug("", new Object[]{"Leaving ConnectivityManager.deleteConnectivityPath()"});
            }
        }
        // This may be the attached instance from connect rather than the object passed in.
        return connectivityTrail;
    }

    protected PipeConfigurationItem deleteSegmentsFromConnectivityPath(Connectivity connectivityTrail, PipeConfigurationVersion designVersion,
            PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> pathSegments) throws ValidationException {
        // This overload always passes false as the boolean argument of the five-argument form.
        return deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, false, pathSegments);
    }

    /**
     * Delete the indicated PipeConfigurationItems and all related entities from the indicated PipeConfigurationVersion.
     *
     * @param connectivityTrail the trail (path) to alter
     * @param designVersion designVersion to update
     * @param connectivityPath connectivity path item of the design version
     * @param isFromGroom true if called from the groomer process
     * @param pathSegments list of parentItems to delete
     * @return new connectivityPath item after delete operation
     * @throws ValidationException error occurs
     */
    public PipeConfigurationItem deleteSegmentsFromConnectivityPath(Connectivity connectivityTrail,
                                                PipeConfigurationVersion designVersion,
                                                PipeConfigurationItem connectivityPath,
                                                boolean isFromGroom,
                                                List<PipeConfigurationItem> pathSegments)
            throws ValidationException {
        // if there are no segments to remove, don't do anything.
        if (!Utils.isEmpty(pathSegments)) {
            ConnectivityUtils.switchContext(designVersion);
            List<PipeAssignmentToPipe> toBeDeletedAssignments = new ArrayList<>();
            List<PipeConfigurationItem> toBeDeletedConfigItems = new ArrayList<>();
            List<Pipe> toBeDeletedInterConnectionOrGap = new ArrayList<>();
            ConnectivityUtils.switchContext(designVersion);

            // Pending assignments whose consumable resource needs its current assignment updated afterwards.
            List<PipeAssignmentToPipe> updateCurrentAssignmentList = new ArrayList<>();
            List<Pipe> parentFacilities = new ArrayList<>();
            PipeAssignmentToPipe assignment = null;
            for (PipeConfigurationItem segment : pathSegments) {
                Persistent object = segment.getToEntity();

                // Segment without an entity of its own: handle the assignments held by its child items.
                if (object == null) {
                    List<PipeConfigurationItem> childItems = segment.getChildConfigItems();
                    boolean addDelete = false;
                    for (PipeConfigurationItem item : childItems) {
                        Persistent persistentObj = item.getToEntity();
                        if (persistentObj instanceof PipeAssignmentToPipe) {
                            assignment = (PipeAssignmentToPipe) persistentObj;
                            // Pending assignments are removed outright; ASSIGNED ones are moved
                            // back through the DESIGN action and kept. Other states are left
                            // alone.
                            if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                                //If PendingAssign Case
                                updateCurrentAssignmentList.add(assignment);
                                toBeDeletedAssignments.add(assignment);
                                //Adding the gap or interconnection to the delete list
                                toBeDeletedInterConnectionOrGap.add(assignment.getResource());
                                addDelete = true;
                            } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                                transition(assignment, AssignmentAction.DESIGN);
                            }
                        }
                    }
                    // The segment item is deleted only when at least one child was pending assign;
                    // segments holding only ASSIGNED children stay in the path.
                    if (addDelete) {
                        toBeDeletedConfigItems.add(segment);
                    }
                }
                // A segment with no entity fails both instanceof checks, so it is only handled by
                // the child loop above.
                if (object instanceof PipeAssignmentToPipe) {
                    assignment = (PipeAssignmentToPipe) object;
                    if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                        updateCurrentAssignmentList.add(assignment);
                        toBeDeletedAssignments.add(assignment);
                        toBeDeletedConfigItems.add(segment);
                        toBeDeletedInterConnectionOrGap.add(assignment.getResource());
                    } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                        transition(assignment, AssignmentAction.DESIGN);
                    }
                } else if (object instanceof Pipe) {
                    Pipe facility = (Pipe) object;
                    // Each facility is kept once, for the capacity refresh at the end.
                    if (!parentFacilities.contains(facility)) {
                        parentFacilities.add(facility);
                    }
                    List<PipeConfigurationItem> childItems = segment.getChildConfigItems();
                    boolean addSegment = false;
                    for (PipeConfigurationItem childItem : childItems) {
                        if (childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {
                            // Flow identifiers are unassigned right away rather than queued with
                            // the other deletes.
                            unassignFlowIdentifierFromConnectivity(
                                    (Connectivity) childItem.getParentConfigItem().getDesignSegmentPipe(),
                                    childItem.getParentConfigItem().getConfiguration(),
                                    ((FlowIdentifierAssignmentToPipe) childItem.getToEntity()).getFlowIdentifier(),
                                    false, connectivityPath);
                        } else if (childItem.getToEntity() instanceof PipeAssignmentToPipe) {
                            assignment = (PipeAssignmentToPipe) childItem.getToEntity();
                            Pipe channelPipe = assignment.getResource();
                            if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                                toBeDeletedAssignments.add(assignment);
                                updateCurrentAssignmentList.add(assignment);
                                addSegment = true;
                                // Capacity is handled while the assignment still exists, since it
                                // reads the assignment's capacity consumption; the assignment
                                // itself is deleted later.
                                handleCapacityConsumption(connectivityTrail, facility, channelPipe, assignment);
                            } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                                transition(assignment, AssignmentAction.DESIGN);
                            }
                        }
                    }
                    if (addSegment) {
                        toBeDeletedConfigItems.add(segment);
                    }
                }
            }

            List<Pipe> finalDeleteList = null;
            Set<FlowInterface> toBeDeletedFIs = new HashSet<FlowInterface>();
            if (!Utils.isEmpty(toBeDeletedInterConnectionOrGap)) {
                finalDeleteList = new ArrayList<Pipe>();
                boolean canDeleteGapOrInterConnection = false;
                // Deletability is decided before any config item or assignment in this method is
                // deleted.
                for (Pipe toBeDeleteConnectivity : toBeDeletedInterConnectionOrGap) {
                    canDeleteGapOrInterConnection = ConnectivityUtils.canDeleteGapOrInterConnection(connectivityTrail, toBeDeleteConnectivity);
                    if (canDeleteGapOrInterConnection) {
                        if (toBeDeleteConnectivity instanceof InterConnection) {
                            InterConnection ic = (InterConnection) toBeDeleteConnectivity;
                            Set<DeviceInterface> icDis = ic.getDeviceInterfaces();
                            Iterator<DeviceInterface> it = icDis.iterator();
                            while (it.hasNext()) {
                                DeviceInterface icDi = it.next();
                                // Collect only flow interfaces with at most one interconnection,
                                // the one being removed; a flow interface still shared with
                                // another interconnection stays.
                                if (icDi instanceof FlowInterface && (icDi.getInterConnections().size() <= 1)) {
                                    toBeDeletedFIs.add((FlowInterface) icDi);
                                }
                            }
                        }
                        finalDeleteList.add(toBeDeleteConnectivity);
                    }
                }
            }
            if (!Utils.isEmpty(toBeDeletedConfigItems)) {
                // Config items are deleted before the assignments they reference.
                deleteEntity(toBeDeletedConfigItems);
            }
            if (!Utils.isEmpty(toBeDeletedAssignments)) {
                deleteEntity(toBeDeletedAssignments);
            }
            // Only the groomer flushes at this point.
            if (isFromGroom) {
                flushTransaction();
            }
            // Current assignments on the consumable resources are updated in the design version
            // context.
            ConnectivityUtils.switchContext(designVersion);
            for (PipeAssignmentToPipe pp : updateCurrentAssignmentList) {
                //Updating the current assignment on the consumable resource
                changeCurrentAssignmentOnConsumableResource(pp, AssignmentAction.DESIGN);
            }

            if (!Utils.isEmpty(finalDeleteList)) {
                for (Pipe toBeDeleteConnectivity : finalDeleteList) {
                    // Gaps are deleted in the design context. Other pipes are flushed and deleted
                    // with no context, and the design context is then restored for the next entry.
                    if (toBeDeleteConnectivity instanceof ConnectivityGap) {
                        deleteConnectivityGap(connectivityTrail,
                                (ConnectivityGap) toBeDeleteConnectivity);
                    } else {
                        flushTransaction();
                        ConnectivityUtils.switchContext(null);
                        deleteEntity(toBeDeleteConnectivity);
                        ConnectivityUtils.switchContext(designVersion);
                    }
                }
            }
            flushTransaction();
            // Flow interfaces are deleted with no design context.
            ConnectivityUtils.switchContext(null);

            deleteFIsSupportingConnectivityDesign(toBeDeletedFIs);
            flushTransaction();
            // Reorder only when the path still has child items.
            if (!Utils.isEmpty(connectivityPath.getChildConfigItems())) {
                connectivityPath = sortPathItems(connectivityPath);
            }

            // Parent facility capacity is refreshed outside the design context.
            ConnectivityUtils.switchContext(null);
            if (!Utils.isEmpty(parentFacilities)) {
                // Refresh the capacity of the affected parent facilities
                TopologyMsgHandler.updatePipeCapacity(parentFacilities);

                flushTransaction();
            }

            // Leaves the design version context active, as it was set on entry.
            ConnectivityUtils.switchContext(designVersion);
        }
        // With an empty or null segment list this is the path that was passed in; otherwise it may
        // be the reconnected instance from sortPathItems.
        return connectivityPath;
    }

    private void deleteFIsSupportingConnectivityDesign(Set<FlowInterface> toBeDeletedFIs)
            throws ValidationException {

        Set<FlowInterface> finalFlowInterfacesToBeDeleted = new HashSet<FlowInterface>();
        for (FlowInterface flowInterface : toBeDeletedFIs) {
            // Only flow interfaces with no current assignment are processed; assigned ones are
            // kept as they are.
            DeviceInterfaceAssignment assignment = getDICurrentAssignment(flowInterface);
            if (assignment == null) {
                DeviceInterface parentDI = flowInterface.getParentInterface();
                // A parent pending install under the current business interaction only gets the
                // flow interface marked END_OF_LIFE and DELETED in place. A missing parent, or a
                // parent in any other state, queues it for deleteEntity. A parent pending install
                // under another interaction leaves it untouched. All of these paths still
                // dereference flow identifiers below.
                if (parentDI != null && parentDI.getAdminState().equals
                        (InventoryState.PENDING_INSTALL)) {
                    BusinessInteraction installingBI = BusinessInteractionUtils
                            .getAssociatedBusinessInteraction(parentDI);
                    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                    if (installingBI != null && installingBI.equals(currentBI)) {
                        flowInterface.setAdminState(InventoryState.END_OF_LIFE);
                        flowInterface.setObjectState(ObjectState.DELETED);
                    }

                } else {
                    finalFlowInterfacesToBeDeleted.add(flowInterface);
                }
                VirtualNetworkManager virtualNetworkManager = PersistenceHelper
                        .makeVirtualNetworkManager();
                DeviceInterfaceConfigurationVersion dcv = null;
                if (flowInterface != null && !Utils
                        .isEmpty(flowInterface.getConfigurations())) {
                    List<DeviceInterfaceConfigurationVersion>
                            diConfigVersions = flowInterface.getConfigurations();

                    // Walk the versions from newest to oldest and stop at the first one not
                    // cancelled. For [A active, B cancelled, C cancelled] this picks A. If every
                    // version is cancelled, dcv ends as the oldest (index 0) version, which is
                    // still cancelled.
                    for (int i = diConfigVersions.size() - 1; i > -1; i--) {
                        dcv = diConfigVersions.get(i);
                        if (dcv.getConfigState() != ConfigurationStatus.CANCELLED) {
                            break;
                        }
                    }
                }
                List<DeviceInterfaceConfigurationItem> referencedItems = NetworkUtils
                        .findReferencedFlowIdentifierItems(dcv);
                for (DeviceInterfaceConfigurationItem item : referencedItems) {
                    virtualNetworkManager
                            .dereferenceFlowIdentifiersFromFlowInterfaces(
                                    ((FlowIdentifierConfigurationReference) item
                                            .getReference())
                                            .getReferencedFlowIdentifier(),
                                    flowInterface);
                }
            }
        }
        for (FlowInterface flowInterface : finalFlowInterfacesToBeDeleted) {
            deleteEntity(new ArrayList<DeviceInterfaceConfigurationVersion>(flowInterface.getConfigurations()));
        }
        // Called even when the set is empty.
        deleteEntity(finalFlowInterfacesToBeDeleted);
    }


    private PipeConfigurationItem sortPathItems
            (PipeConfigurationItem connectivityPath)
            throws ValidationException {

        // The reordering is done on the instance returned by connect, and that instance is
        // returned to the caller.
        connectivityPath = connect(connectivityPath);
        List<PipeConfigurationItem> allItems = connectivityPath.getChildConfigItems();
        List<PipeConfigurationItem> assignedItems = new ArrayList<PipeConfigurationItem>();
        List<PipeConfigurationItem> unassignedItems = new ArrayList<PipeConfigurationItem>();
        for (PipeConfigurationItem pathItem : allItems) {
            Persistent ps = null;
            if (!Utils.isEmpty(pathItem.getChildConfigItems())) {
                // An item with children is represented by the entity of its first child.
                ps = pathItem.getChildConfigItems().get(0).getToEntity();
            } else {
                ps = pathItem.getToEntity();
            }

            if (ps != null) {
                if (ps instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
                    if (patp.getAdminState() == AssignmentState.PENDING_UNASSIGN
                            || patp.getAdminState() == AssignmentState.UNASSIGNED) {
                        unassignedItems.add(pathItem);
                    } else {
                        assignedItems.add(pathItem);
                    }
                }
            }
        }
        if (assignedItems.size() > 0 || unassignedItems.size() > 0) {
            // The list is rebuilt only from the items classified above, assigned or pending ones
            // first, then unassigned or pending-unassign ones, each group in its original order.
            // [U1, A1, U2, A2] becomes [A1, A2, U1, U2]. If nothing was classified, the list is
            // left as it was.
            allItems.clear();
            if (assignedItems.size() > 0) {
                allItems.addAll(assignedItems);
            }
            if (unassignedItems.size() > 0) {
                allItems.addAll(unassignedItems);
            }
        }
        return connectivityPath;
    }

    // Releases the capacity consumption of the given assignment; when the channelPipe has several active
    // consumers, the consumption is recreated for another of them
    private void handleCapacityConsumption(Pipe connectivityTrail,
                                           Pipe facility, Pipe channelPipe,
                                           PipeAssignmentToPipe assignment) throws ValidationException {

        // Service connectivity carried over packet network access connectivity only drops this
        // assignment's consumption. No termination point or other consumer is touched.
        if (connectivityTrail instanceof ServiceConnectivity
                && facility instanceof PacketNetworkAccessConnectivity
                && assignment.getPipeConsumer() instanceof ServiceConnectivity
                && assignment.getPipe() instanceof
                PacketNetworkAccessConnectivity) {
            // Service connectivity over packet network access connectivity: only drop the consumption
            deleteCapacityConsumption(assignment);
            return;
        }

        List<PipeConsumer> assignments = PipeHelper.getActiveConsumers(channelPipe, connectivityTrail);

        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
        ConnectionTerminationPoint ctp;
        boolean multiplePath = false;
        if (!Utils.isEmpty(assignments)) {
            // Single consumer: the channel's termination point mapping mode is updated, and the
            // consumption is removed unless the assignment is still ASSIGNED.
            if (assignments.size() == 1) {
                ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(channelPipe);
                if (ctp != null) {
                    signalMgr.updateMappingMode(ctp, true);
                }
                if (!assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    deleteCapacityConsumption(assignment);
                }
            } else {
                // With several active consumers, this assignment's consumption is dropped and
                // recreated for exactly one other consumer. That consumer must be a PipeAssignment
                // other than this one and not PENDING_UNASSIGN. Nothing is recreated if this
                // assignment had no consumption.
                multiplePath = true;
                PipeCapacityConsumption pcc = assignment.getCapacityConsumption();
                if (pcc != null) {
                    deleteCapacityConsumption(assignment);
                    for (PipeConsumer consumer : assignments) {
                        if (consumer instanceof PipeAssignment) {
                            PipeAssignment otherAssignment = (PipeAssignment) consumer;
                            if (!otherAssignment.equals(assignment) && otherAssignment.getAdminState() != AssignmentState.PENDING_UNASSIGN) {
                                PipeHelper.createCapacityConsumption(facility, connectivityTrail,
                                        (PipeAssignmentToPipe) otherAssignment, null);
                                break;
                            }

                        }
                    }
                }
            }
        }

        // Also reached when there are no active consumers. In the single-consumer case this second
        // deleteCapacityConsumption does nothing, because the first call already cleared the
        // consumption from the assignment.
        if (!multiplePath && assignment != null) {
            if (!assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(channelPipe);
                if (ctp != null) {
                    signalMgr.updateMappingMode(ctp, true);
                }
                deleteCapacityConsumption(assignment);
            }
        }
    }

    public void deleteCapacityConsumption(PipeAssignmentToPipe patp) throws ValidationException {
        // Null assignment or an assignment without consumption is a no-op.
        if (patp != null) {
            PipeCapacityConsumption con = patp.getCapacityConsumption();
            if (con != null) {
                con.setCapacityRequired(null);
                con.setCapacityProvided(null);
                patp.setCapacityConsumption((PipeCapacityConsumption)null);
                // The flush sits between unlinking the consumption from the assignment and
                // deleting it, so the cleared link is written first.
                flushTransaction();
                PipeHelper.deletePipeCapacityConsumption(con);
            }

        }
    }

    @Override
    public E addSegmentsToConnectivityPath(E connectivityTrail,
                                           PipeConfigurationItem connectivityPath,
                                           PipeConfigurationItem gapItem,
                                           List<Pipe> facilityPathSegments) throws ValidationException {
        // No list is passed for newly created gap items.
        return addSegmentsToConnectivityPath(connectivityTrail, connectivityPath, gapItem, facilityPathSegments, null);
    }

    /**
     * Add the given segments to the connectivity path of the in-progress design version at the given gap item.
     * Channel segments are added as given; other segments are filtered into channel segments first.
     *
     * @param connectivityTrail    the connectivity trail to which the elements are to be added.
     * @param connectivityPath     the root path PipeConfigurationItem of the design.
     * @param gapItem              the gap pipe configuration item in the path.
     * @param facilityPathSegments the segments to be added to the path.
     * @param newlyCreatedGapItems the newly created gap items
     * @return the connectivity trail
     * @throws ValidationException if the input is invalid, if there is no in-progress design version, or if the
     *                             path or gap item is invalid.
     */
    protected E addSegmentsToConnectivityPath(E connectivityTrail,
                                              PipeConfigurationItem connectivityPath,
                                              PipeConfigurationItem gapItem,
                                              List<Pipe> facilityPathSegments, List<PipeConfigurationItem> newlyCreatedGapItems) throws ValidationException {
        if (connectivityTrail == null
                || connectivityPath == null
                || gapItem == null
                || Utils
                .isEmpty(facilityPathSegments)) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.addSegmentsToConnectivityPath()");
        }
        // The caller's business interaction is saved so the finally block can restore it after the
        // secondary interaction is set, even when validation throws.
        BusinessInteraction context = (BusinessInteraction)
                UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        ConnectivityUtils.setSecondaryBusinessInteraction();
        try {
            if (connectivityTrail == null
                    || connectivityPath == null
                    || gapItem == null
                    || Utils
                    .isEmpty(facilityPathSegments)) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }
            // Detached inputs are reattached; from here on the connected instances are used, and
            // the connected trail is returned.
            if (connectivityTrail.isDetached()) {
                connectivityTrail = connect(connectivityTrail);
            }
            if (connectivityPath.isDetached()) {
                connectivityPath = connect(connectivityPath);
            }

            if (gapItem.isDetached()) {
                gapItem = connect(gapItem);
            }
            facilityPathSegments = (List) connect(facilityPathSegments);
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), connectivityTrail.getDisplayInfo());
            }

            validateConnectivityPath(designVersion, connectivityPath);
            validateGapItem(connectivityPath, gapItem);
            facilityPathSegments = (List) connect(facilityPathSegments);
            List<List<Pipe>> channelSegments = new ArrayList<List<Pipe>>();
            // Only the first segment is checked. If it has a parent pipe, the whole list is taken
            // as one group of channel segments; otherwise filterConnectivities groups the
            // facilities into channel segments.
            if (facilityPathSegments.get(0).getParentPipe() != null)
                channelSegments.add(facilityPathSegments);
            else
                channelSegments = filterConnectivities(connectivityTrail, designVersion, connectivityPath, facilityPathSegments, null, false);
            addSegmentsToConnectivityDesignPath
                    (connectivityTrail, connectivityPath, gapItem, channelSegments, newlyCreatedGapItems);
        } finally {
            ConnectivityUtils.switchContext(context);

            // The request policy is checked even when adding the segments failed.
            RequestPolicyHelper.checkPolicy();
            if (isDebugEnabled) {
                log.debug("", "Leaving ConnectivityManager.addSegmentsToConnectivityPath()");
            }
        }
        return connectivityTrail;
    }

    /**
     * Null or empty input gives an empty list. Items whose representative entity is not a pipe
     * assignment are dropped.
     */
    private List<PipeConfigurationItem> filterPendingUnassignAndUnassigned(List<PipeConfigurationItem> pathSegments) {
        List<PipeConfigurationItem> pendingAssignAndAssignedItems = new ArrayList<PipeConfigurationItem>();
        if (!Utils.isEmpty(pathSegments)) {
            for (PipeConfigurationItem pathSegment : pathSegments) {
                PipeAssignmentToPipe assignment;
                Persistent ps = null;
                if (!Utils.isEmpty(pathSegment.getChildConfigItems())) {
                    // An item with children is represented by its first child's entity, as in
                    // sortPathItems.
                    ps = pathSegment.getChildConfigItems().get(0).getToEntity();
                } else {
                    ps = pathSegment.getToEntity();
                }

                if (ps != null) {
                    if (ps instanceof PipeAssignmentToPipe) {
                        assignment = (PipeAssignmentToPipe) ps;
                        if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN
                                && assignment.getAdminState() != AssignmentState.UNASSIGNED) {
                            pendingAssignAndAssignedItems.add(pathSegment);
                        }
                    }
                }

            }
        }
        return pendingAssignAndAssignedItems;
    }

    private List<PipeConfigurationItem> filterFlowIdentifierConfigItems(List<PipeConfigurationItem> configItems) {
        List<PipeConfigurationItem> transportItems = new ArrayList<PipeConfigurationItem>();
        for (PipeConfigurationItem configItem : configItems) {
            // Exact, case-sensitive name match; a null name is kept.
            if ("Flow Identifier".equals(configItem.getName())) {
                continue;
            }

            transportItems.add(configItem);
        }
        return transportItems;
    }

    /**
     * Validates that the terminations of the given facility pipe are located on a network device.
     *
     * @param facilityPipe the facility to validate
     * @throws ValidationException is thrown when the pipe is not terminated on a network device (location).
     */
    private void validatePipeTerminationsOnNetworkDevice(Pipe facilityPipe)
            throws ValidationException {

        boolean isPipeTerminationsOnNetworkLocation = PipeHelper.isPipeTerminatedOnNetworkLocation(facilityPipe);
        if (!isPipeTerminationsOnNetworkLocation) {
            log.validationException("connectivity.pipeNotTerminOnNetworkDevice", new IllegalArgumentException(), facilityPipe.getDisplayInfo());
        }
    }

    /**
     * Removes the assignments under a gap item. The gap comes from the item's design segment pipe
     * or, when it has none, from the first gap found for the item.
     */
    protected void deleteGapAndGapItem(final PipeConfigurationItem gapItem, final Pipe trail) throws ValidationException {
        ConnectivityGap connectivityGap = null;
        List<ConnectivityGap> gaps = new ArrayList<ConnectivityGap>();
        if (gapItem.getDesignSegmentPipe() == null) {
            gaps = ConnectivityUtils.getGaps(gapItem);
            if (!Utils.isEmpty(gaps)) {
                connectivityGap = gaps.get(0);
            }
        } else {
            connectivityGap = (ConnectivityGap) gapItem.getDesignSegmentPipe();
            gaps.add(connectivityGap);
        }

        boolean isGapShared = ConnectivityUtils.isGapShared(connectivityGap);
        // The item itself is handled when it has no children; otherwise its children are handled.
        List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
        if (Utils.isEmpty(gapItem.getChildConfigItems())) {
            items.add(gapItem);
        } else {
            items.addAll(gapItem.getChildConfigItems());
        }
        // Item i is paired with gap i, so the gap list must have at least as many entries as there
        // are items.
        int index = 0;
        List<PipeConfigurationItem> toBeDeleted = new ArrayList<PipeConfigurationItem>();
        for (PipeConfigurationItem item : items) {
            PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) item.getToEntity();
            // The gap's current assignment is cleared first, so it does not refer to an assignment
            // that is deleted or moved back to design.
            if (assignment.equals(gaps.get(index).getCurrentAssignment())) {
                gaps.get(index).setCurrentAssignment((PipeAssignment) null);
            }
            // A pending assignment is deleted outright. An assigned one is moved back to design
            // instead.
            if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                deleteEntity(assignment);
                toBeDeleted.add(item);
                // A gap shared elsewhere is kept. Only an unshared gap is deleted with its
                // assignment.
                if (!isGapShared) {
                    deleteConnectivityGap(trail, gaps.get(index));
                }
            } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                transition(assignment, AssignmentAction.DESIGN);
            }
            index++;
            if (index == items.size()) {
                break;
            }
        }
        // When children were handled, the parent gap item is deleted whatever their states were.
        if (!items.contains(gapItem)) {
            toBeDeleted.add(gapItem);
        }
        // Config items are deleted in one call after all assignments are handled.
        deleteEntity(toBeDeleted);
    }

    // Replace the given gap with the given list of the segments.
    private void replaceGapWithNewSegments(PipeConfigurationItem connectivityPath,
                                           PipeConfigurationItem gapItem,
                                           List<PipeConfigurationItem> newSegmentItems) {

        // Get all 'facility' children.
        List<PipeConfigurationItem> facilityItems = connectivityPath.getChildConfigItems();

        // Get index of gap.
        int gapIndex = facilityItems.indexOf(gapItem);

        // Grab all before the gap.
        List<PipeConfigurationItem> firstHalf = new ArrayList<PipeConfigurationItem>();
        List<PipeConfigurationItem> secondHalfAssigned = new ArrayList<PipeConfigurationItem>();
        List<PipeConfigurationItem> secondHalfUnassigned = new ArrayList<PipeConfigurationItem>();
        if (gapIndex != 0) {
            for (int i = 0; i < gapIndex; i++) {
                firstHalf.add(facilityItems.get(i));
            }
        }
        // This loop ends only when it reaches one of the new segment items, so they must already
        // follow the gap in the list.
        for (int i = gapIndex + 1; ; i++) {
            PipeConfigurationItem item = facilityItems.get(i);
            if (newSegmentItems.contains(item)) {
                // Put it all together.
                facilityItems.clear();
                facilityItems.addAll(firstHalf);
                facilityItems.addAll(newSegmentItems);
                facilityItems.addAll(secondHalfAssigned);
                facilityItems.addAll(secondHalfUnassigned);
                facilityItems.add(gapItem);
                break;
            }
            // Deal with gap/child item
            Persistent ps = null;
            // For an item with children, the first child's entity decides the state. Items whose
            // entity is null or not a pipe assignment are not put back.
            if (!Utils.isEmpty(item.getChildConfigItems())) {
                ps = item.getChildConfigItems().get(0).getToEntity();
            } else {
                ps = item.getToEntity();
            }
            if (ps != null) {
                if (ps instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
                    if (patp.getAdminState() != AssignmentState.PENDING_UNASSIGN && patp.getAdminState() != AssignmentState.UNASSIGNED) {
                        secondHalfAssigned.add(item);
                    } else {
                        secondHalfUnassigned.add(item);
                    }
                }
            }
        }
    }

    /**
     * Turns a path result into pipes, skipping physical jumpers and reattaching detached pipes.
     */
    private List<Pipe> getPathSegments(PathResultSet path) throws ValidationException {
        List<Pipe> segments = new ArrayList<Pipe>();
        ArrayList<PathSegment> pathSegments = path.getPathSegments();
        if (Utils.isEmpty(pathSegments)) {
            log.validationException("connectivity.invalidPathSelection", new IllegalArgumentException());
        } else {
            for (PathSegment pathSegment : pathSegments) {
                Pipe pipe = (Pipe) pathSegment.getSegment();
                if (pipe instanceof PhysicalJumper) {
                    continue;
                }
                if (pipe.isDetached()) {
                    pipe = connect(pipe);
                }
                segments.add(pipe);
            }
        }
        return segments;
    }

    /**
     * Returns null when the segment is first in the list or not in it.
     */
    private PipeConfigurationItem getPreviousSegment(List<PipeConfigurationItem> liveSegments, PipeConfigurationItem currentSegment) {
        PipeConfigurationItem previousSegment = null;
        int segmentIndex = liveSegments.indexOf(currentSegment);
        if (segmentIndex > 0) {
            previousSegment = liveSegments.get(segmentIndex - 1);        }
        return previousSegment;
    }

    private PipeConfigurationItem getNextSegment(List<PipeConfigurationItem> liveSegments, PipeConfigurationItem currentSegment) {
        PipeConfigurationItem nextSegment = null;
        int segmentIndex = liveSegments.indexOf(currentSegment);
        if (liveSegments.size() - 1 > segmentIndex) {
            nextSegment = liveSegments.get(segmentIndex + 1);
        }
        return nextSegment;
    }

    /**
     * Only positions strictly between the two indexes are checked. Example: 2 and 5 check 3 and 4,
     * and adjacent indexes give false. An item without its own design pipe is judged by its first
     * child.
     */
    private boolean isPipeOrTDMExistInBetween(List<PipeConfigurationItem> segments, int fromIndex, int toIndex) {
        boolean isPipeOrTDMExistInBetween = false;
        for (int i = fromIndex + 1; i < toIndex; i++) {
            PipeConfigurationItem segment = segments.get(i);
            if (segment.getDesignSegmentPipe() == null && !Utils.isEmpty(segment.getChildConfigItems())) {
                segment = segment.getChildConfigItems().iterator().next();
            }
            if (!(segment.getDesignSegmentPipe() instanceof InterConnection) && !(segment.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                isPipeOrTDMExistInBetween = true;
                break;
            }
        }
        return isPipeOrTDMExistInBetween;
    }

    @Override
    public E deleteSegmentsFromConnectivityPath(E connectivityTrail,
                                                PipeConfigurationItem connectivityPath,
                                                List<PipeConfigurationItem> segmentItems) throws ValidationException {
        // A null position list means this is not a groom call.
        return deleteSegmentsFromConnectivityPath(connectivityTrail, connectivityPath, segmentItems, null);
    }

    protected E deleteSegmentsFromConnectivityPath(E connectivityTrail,
                                                   PipeConfigurationItem connectivityPath,
                                                   List<PipeConfigurationItem> segmentItems,
                                                   List<Integer> gapCreatedPositions) throws ValidationException {

        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.deleteSegmentsFromConnectivityPath()");
        }

        // Captured so the context can be restored after switching to the design version.
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();

        try {
            if (connectivityTrail == null || connectivityPath == null || Utils.isEmpty(segmentItems)) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }

            if (connectivityTrail.isDetached()) {
                connectivityTrail = connect(connectivityTrail);
            }
            if (connectivityPath.isDetached()) {
                connectivityPath = connect(connectivityPath);
            }
            segmentItems = connect(segmentItems);
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), new Object[]{connectivityTrail.getDisplayInfo()});
            }
            validateConnectivityPath(designVersion, connectivityPath);

            validatePathItems(connectivityPath, segmentItems);

            // A non-null position list marks a groom call. Groom keeps the end interfaces assigned
            // and does not pull trail-bound interconnections into a run.
            boolean isFromGroom = false;
            if (gapCreatedPositions != null) {
                isFromGroom = true;
            }
            // Flow identifier items are dropped, so positions count transport segments only.
            List<PipeConfigurationItem> allSegments = filterFlowIdentifierConfigItems(connectivityPath.getChildConfigItems());
            Map<PipeConfigurationItem, List<PipeConfigurationItem>> segmentTransportChildItemsMap = new HashMap<PipeConfigurationItem, List<PipeConfigurationItem>>();
            for (PipeConfigurationItem segmentItem : segmentItems) {
                List<PipeConfigurationItem> childTransportItems = filterFlowIdentifierConfigItems(segmentItem.getChildConfigItems());
                segmentTransportChildItemsMap.put(segmentItem, childTransportItems);
            }
            // All indexes below refer to this list. Segments that are pending unassign or
            // unassigned do not count toward positions or path ends.
            List<PipeConfigurationItem> assignedOrPendingAssignItems = filterPendingUnassignAndUnassigned(allSegments);
            boolean aSideVirtuallyTerminated = false;
            boolean zSideVirtuallyTerminated = false;
            DeviceInterface aSideDI = null;
            DeviceInterface zSideDI = null;
            // Check if end points need to be unassigned
            for (PipeConfigurationItem segmentItem : segmentItems) {
                // Removing the first or last live segment leaves that end of the trail without a
                // segment. Its interface, taken from the segment's first transport child, is
                // remembered and released after deletion. Such a segment needs at least one
                // transport child.
                int segmentIndex = assignedOrPendingAssignItems.indexOf(segmentItem);
                List<PipeConfigurationItem> transportChildSegments = segmentTransportChildItemsMap.get(segmentItem);
                if (segmentIndex == 0) {
                    aSideVirtuallyTerminated = true;
                    aSideDI = transportChildSegments.get(0).getADeviceInterface();
                }
                if (segmentIndex == assignedOrPendingAssignItems.size() - 1) {
                    zSideVirtuallyTerminated = true;
                    zSideDI = transportChildSegments.get(0).getZDeviceInterface();
                }
            }
            boolean isPathsUpdated = false;
            if (isPathsUpdated) {
                if (connectivityTrail.isDetached()) {
                    connectivityTrail = connect(connectivityTrail);
                }
                if (connectivityPath.isDetached()) {
                    connectivityPath = connect(connectivityPath);
                }
                segmentItems = connect(segmentItems);
                allSegments = filterFlowIdentifierConfigItems(connectivityPath.getChildConfigItems());
                assignedOrPendingAssignItems = filterPendingUnassignAndUnassigned(allSegments);
            }

            // One contiguous run to delete. It holds the live index where the replacement gap goes
            // and the neighbours the gap attaches to. A null neighbour means the run reaches that
            // end of the path.
            class SegmentList {
                List<PipeConfigurationItem> segmentList;
                int gapToBeReplacedAt = 0;
                PipeConfigurationItem firstSegmentToAttach = null;
                PipeConfigurationItem lastSegmentToAttach = null;

                SegmentList(List<PipeConfigurationItem> segmentList,
                            int gapToBeReplacedAt,
                            PipeConfigurationItem firstSegmentToAttach,
                            PipeConfigurationItem lastSegmentToAttach) {
                    this.segmentList = segmentList;
                    this.gapToBeReplacedAt = gapToBeReplacedAt;
                    this.firstSegmentToAttach = firstSegmentToAttach;
                    this.lastSegmentToAttach = lastSegmentToAttach;
                }
            }

            List<SegmentList> groupOfLists = new ArrayList<SegmentList>();
            PipeConfigurationItem firstSegmentToAttach = null;
            PipeConfigurationItem lastSegmentToAttach = null;

            // Selected segments are grouped into runs and must be given in path order. A selection
            // joins the current run unless a pipe or TDM segment lies between it and the previous
            // one.
            Iterator<PipeConfigurationItem> segmentIterator = segmentItems.iterator();
            PipeConfigurationItem previousItem = null;
            PipeConfigurationItem nextItem = null;
            int previousIndex = 0;
            int nextIndex = 0;
            int gapToBeReplacedAt = 0;
            List<PipeConfigurationItem> toDeleteItems = null;
            SegmentList segmentList = null;
            while (segmentIterator.hasNext()) {
                if (previousItem == null) {
                    toDeleteItems = new ArrayList<PipeConfigurationItem>();
                    previousItem = segmentIterator.next();
                    previousIndex = assignedOrPendingAssignItems.indexOf(previousItem);
                    // A run that does not start the path also takes the connector just before it,
                    // and the gap goes there. Example: first selection at 4 deletes 3, puts the
                    // gap at 3 and attaches it to 2.
                    if (previousIndex != 0) {
                        PipeConfigurationItem oneBefore = assignedOrPendingAssignItems.get(previousIndex - 1);
                        gapToBeReplacedAt = previousIndex - 1;
                        if ((previousIndex - 1) != 0) {
                            firstSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex - 2);
                        }
                        // If that connector is not a gap and the item before it is a gap, or
                        // outside groom a trail-bound interconnection, that item goes too.
                        // Example: selection at 4 deletes 2 and 3, puts the gap at 2 and attaches
                        // to 1, or to nothing when 2 is the head.
                        if (!(oneBefore.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                            PipeConfigurationItem previousToOneBefore = getPreviousSegment(assignedOrPendingAssignItems, oneBefore);
                            if (previousToOneBefore != null) {
                                Pipe prevCon = previousToOneBefore.getDesignSegmentPipe();
                                if ((prevCon != null && prevCon instanceof ConnectivityGap) || (!isFromGroom && prevCon instanceof InterConnection && ((InterConnection) prevCon).getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND))) {
                                    toDeleteItems.add(previousToOneBefore);
                                    gapToBeReplacedAt = previousIndex - 2;
                                    firstSegmentToAttach = null;
                                    if (previousIndex - 2 != 0) {
                                        firstSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex - 3);
                                    }
                                }
                            }
                        }
                        toDeleteItems.add(oneBefore);
                    }
                    toDeleteItems.add(previousItem);
                    segmentList = new SegmentList(toDeleteItems, gapToBeReplacedAt, firstSegmentToAttach, null);
                    groupOfLists.add(segmentList);
                } else {
                    nextItem = segmentIterator.next();
                    nextIndex = assignedOrPendingAssignItems.indexOf(nextItem);
                    boolean pipeOrTDMExistInBetween = isPipeOrTDMExistInBetween(assignedOrPendingAssignItems, previousIndex, nextIndex);
                    // A real segment in between closes the current run with the item just after
                    // the previous selection, then opens a new run for this selection in the same
                    // way as the first one.
                    if (pipeOrTDMExistInBetween) {
                        PipeConfigurationItem oneAfter = assignedOrPendingAssignItems.get(previousIndex + 1);
                        toDeleteItems.add(oneAfter);
                        if (assignedOrPendingAssignItems.size() - 1 > previousIndex + 1) {
                            segmentList.lastSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex + 2);
                        }

                        if (!(oneAfter.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                            PipeConfigurationItem nextToOneBefore = getNextSegment(assignedOrPendingAssignItems, oneAfter);
                            if (nextToOneBefore != null && nextToOneBefore.getDesignSegmentPipe() instanceof ConnectivityGap) {
                                toDeleteItems.add(nextToOneBefore);
                                segmentList.lastSegmentToAttach = null;
                                if (assignedOrPendingAssignItems.size() - 1 > previousIndex + 2) {
                                    segmentList.lastSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex + 3);
                                }
                            }
                        }

                        // do previous operation for new next item
                        toDeleteItems = new ArrayList<PipeConfigurationItem>();
                        firstSegmentToAttach = null;
                        lastSegmentToAttach = null;
                        PipeConfigurationItem oneBefore = assignedOrPendingAssignItems.get(nextIndex - 1);
                        gapToBeReplacedAt = nextIndex - 1;
                        if ((nextIndex - 1) != 0) {
                            firstSegmentToAttach = assignedOrPendingAssignItems.get(nextIndex - 2);
                        }
                        if (!(oneBefore.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                            PipeConfigurationItem previousToOneBefore = getPreviousSegment(assignedOrPendingAssignItems, oneBefore);
                            if (previousToOneBefore != null && previousToOneBefore.getDesignSegmentPipe() instanceof ConnectivityGap) {
                                toDeleteItems.add(previousToOneBefore);
                                gapToBeReplacedAt = nextIndex - 2;
                                firstSegmentToAttach = null;
                                if (nextIndex - 2 != 0) {
                                    firstSegmentToAttach = assignedOrPendingAssignItems.get(nextIndex - 3);
                                }
                            }
                        }
                        toDeleteItems.add(oneBefore);
                        toDeleteItems.add(nextItem);
                        segmentList = new SegmentList(toDeleteItems, gapToBeReplacedAt, firstSegmentToAttach, null);
                        groupOfLists.add(segmentList);
                    } else {
                        // Otherwise everything from the previous selection through this one,
                        // including interconnections and gaps between them, joins the current run.
                        for (int i = previousIndex + 1; i <= nextIndex; i++) {
                            nextItem = assignedOrPendingAssignItems.get(i);
                            toDeleteItems.add(nextItem);
                        }
                    }
                    previousItem = nextItem;
                    previousIndex = nextIndex;
                }
            }

            // Closes the last run on the Z side: the item after the final selection is deleted
            // too, if there is one.
            if (previousItem != null && assignedOrPendingAssignItems.size() > previousIndex + 1) {
                PipeConfigurationItem oneAfter = assignedOrPendingAssignItems.get(previousIndex + 1);
                toDeleteItems.add(oneAfter);
                if (assignedOrPendingAssignItems.size() - 1 > previousIndex + 1) {
                    PipeConfigurationItem pci = assignedOrPendingAssignItems.get(previousIndex + 2);
                    // The run attaches only to an item that has a design segment pipe.
                    Pipe dsp = pci.getDesignSegmentPipe();
                    if (null != dsp) {
                        segmentList.lastSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex + 2);
                    }
                }

                // Extends the run over a following gap or trail-bound interconnection, in the same
                // way as on the A side.
                if (!(oneAfter.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                    PipeConfigurationItem nextToOneAfter = getNextSegment(assignedOrPendingAssignItems, oneAfter);
                    if (nextToOneAfter != null) {
                        Pipe nextCon = nextToOneAfter.getDesignSegmentPipe();
                        if ((nextCon != null && nextCon instanceof ConnectivityGap) || (!isFromGroom && nextCon instanceof InterConnection && ((InterConnection) nextCon).getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND))) {
                            toDeleteItems.add(nextToOneAfter);
                            segmentList.lastSegmentToAttach = null;
                            if (assignedOrPendingAssignItems.size() - 1 > previousIndex + 2) {
                                segmentList.lastSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex + 3);
                            }
                        }
                    }
                }
            }

            // Process the groups of segments to delete in reverse order
            Collections.reverse(groupOfLists);
            for (SegmentList toDeleteSegments : groupOfLists) {
                connectivityPath = deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, toDeleteSegments.segmentList);
                // Each run is deleted under the design version context and flushed before its
                // replacement gap is created, so the gap is built against the path as it stands
                // after deletion.
                ConnectivityUtils.switchContext(designVersion);
                flushTransaction();
                replaceDeletedSegmentsWithGap(connectivityTrail, connectivityPath, designVersion, toDeleteSegments.firstSegmentToAttach, toDeleteSegments.lastSegmentToAttach, toDeleteSegments.gapToBeReplacedAt);
                // Positions are added in processing order, so the last run on the path comes
                // first.
                if (gapCreatedPositions != null) {
                    gapCreatedPositions.add(toDeleteSegments.gapToBeReplacedAt);
                }
            }
            // Endpoints are released only after every run is replaced, and never during groom.
            if (aSideVirtuallyTerminated && aSideDI != null) {
                if (!isFromGroom) {
                    unassignDeviceInterface(connectivityTrail, aSideDI, ConnectivityEndpoint.A_ENDPOINT, false);
                }
                isPathsUpdated = true;
            }
            if (zSideVirtuallyTerminated && zSideDI != null) {
                if (!isFromGroom) {
                    unassignDeviceInterface(connectivityTrail, zSideDI, ConnectivityEndpoint.Z_ENDPOINT, false);
                }
                isPathsUpdated = true;
            }
        } finally {
            // Always puts back the caller's business interaction, which the loop switched to the
            // design version, and runs the policy check, even on failure.
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();
            if (isDebugEnabled) {
                log.debug("", "Leaving ConnectivityManager.deleteSegmentsFromConnectivityPath()");
            }
        }
        return connectivityTrail;
    }

    /**
     * Validates that pathItems exist in connectivity path configuration items
     * and the order of path items matches order in connectivity path.
     *
     * @param connectivityPath Validate against this connectivity path item.
     * @param pathItems        list of path items.
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    private void validatePathItems(PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> pathItems) throws ValidationException {

        List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
        List<PipeConfigurationItem> pendingAssignAndAssignedItems = filterPendingUnassignAndUnassigned(pathSegments);

        // we are testing if pathItems appear in same order as in path and items are contiguous.
        int previousSegmentIndex = 0;
        int segmentIndex = 0;
        for (PipeConfigurationItem pathItem : pathItems) {
            boolean logError = false;
            // An item fails if it is not among the items kept by
            // filterPendingUnassignAndUnassigned, or if its target is itself a direct pipe-to-pipe
            // assignment.
            if (!pendingAssignAndAssignedItems.contains(pathItem)) {
                logError = true;
            } else if (pathItem.getToEntity() instanceof PipeAssignmentToPipe) {
                logError = true;
            }
            if (logError) {
                // log error component is invalid.
                Pipe pipe = null;
                // A direct assignment names its pipe itself; otherwise the pipe for the message is
                // read from the first child item, which is cast to PipeAssignmentToPipe.
                if (pathItem.getToEntity() instanceof PipeAssignmentToPipe) {
                    pipe = ((PipeAssignmentToPipe) pathItem.getToEntity()).getResource();
                } else {
                    pipe = ((PipeAssignmentToPipe) pathItem.getChildConfigItems().get(0).getToEntity()).getResource();
                }

                log.validationException("connectivity.invalidSegment",
                        new IllegalArgumentException(), new Object[]{pipe.getDisplayInfo()});
            }
            // indexOf gives the first position by equals, and -1 if the item is not a child of the
            // path at all.
            segmentIndex = pathSegments.indexOf(pathItem);
            // An index of 0 doubles as "no previous item", so the order test is skipped for the
            // first item and also for the item after one sitting at index 0.
            if (previousSegmentIndex != 0) {
                // The next item must sit at least two positions after the previous one, e.g. after
                // index 3 only index 5 or later passes; 3 or 4 is logged as an invalid order.
                if ((previousSegmentIndex + 2) > segmentIndex) {
                    // log error invalid order
                    log.validationException("connectivity.invalidSegmentOrder",
                            new IllegalArgumentException(), new Object[]{});
                }
            }
            previousSegmentIndex = segmentIndex;
        }
    }

    /**
     * Replaces deleted segments with gap. Also connect new segment if provided to the
     * gap.
     *
     * @param connectivityTrail  Connectivity parent entity.
     * @param connectivityPath   Connectivity Path.
     * @param designVersion      Design version being edited.
     * @param firstSegmentToAttach Fist of segment to attach.
     * @param lastSegmentToAttach Last of segment to attach.
     * @param gapToBeReplacedAt  gap to be replaced at.
     * @throws ValidationException
     */
    private void replaceDeletedSegmentsWithGap(
            final E connectivityTrail,
            PipeConfigurationItem connectivityPath,
            PipeConfigurationVersion designVersion,
            PipeConfigurationItem firstSegmentToAttach,
            PipeConfigurationItem lastSegmentToAttach,
            int gapToBeReplacedAt
    ) throws ValidationException {

        // sort the path segments into gap, unassign and assign items.
        List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
        List<PipeConfigurationItem> gapItems = new ArrayList<>();
        List<PipeConfigurationItem> assignItems = new ArrayList<>();
        List<PipeConfigurationItem> unassignItems = new ArrayList<>();

        // Tests run in this order, so a gap item is never also counted as unassigned or assigned;
        // segments matching none of the three tests land in no list.
        for (PipeConfigurationItem pathSegment : allSegments) {

            if (ConnectivityUtils.isGapItem(pathSegment)) {
                gapItems.add(pathSegment);
            } else if (ConnectivityUtils.isPendingUnassignOrUnassignedItem(pathSegment)) {
                unassignItems.add(pathSegment);
            } else if (ConnectivityUtils.isPendingAssignOrAssignedItem(pathSegment)) {
                assignItems.add(pathSegment);
            }
        }

        boolean deletedSegmentsReplacedWithGap = false;

        // lets replace deleted segments with gap.
        PipeConfigurationManagerImpl pcvMgrImpl = new PipeConfigurationManagerImpl();

        // With no pending-assign or assigned segment left, the whole path collapses to a single
        // gap with no endpoints, and no segments are attached.
        if (Utils.isEmpty(assignItems)) { // no pending assign or assigned segments are left.
            if (Utils.isEmpty(gapItems)) { // meaning all original segments to be deleted.
                PipeConfigurationItem parentGapItem = pcvMgrImpl.createPipeConfigItem(
                        false,
                        false,
                        designVersion,
                        connectivityPath,
                        true,
                        false
                );

                PipeConfigurationItem gapItem = createDefaultGapAndEnablePath(connectivityTrail, designVersion,
                        parentGapItem, null, null);
                deletedSegmentsReplacedWithGap = true;
                // now replace the segment at gapToBeReplacedAt with gapItem.
                List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();
                List<PipeConfigurationItem> newChildConfigItems = new ArrayList<>();
                // Rebuilds the children so the new gap item takes the place of the child at
                // gapToBeReplacedAt. If that index is not in range, the gap item is not inserted.
                for (PipeConfigurationItem childItem : allChildConfigItems) {
                    int childIndex = allChildConfigItems.indexOf(childItem);
                    if (gapToBeReplacedAt == childIndex) {
                        newChildConfigItems.add(gapItem);
                    } else {
                        // Any other occurrence of the gap item is skipped so it appears at most
                        // once.
                        if (childItem.equals(gapItem))
                            continue;

                        newChildConfigItems.add(childItem);
                    }
                }

                // The list object returned by getChildConfigItems is rewritten in place rather
                // than replaced.
                allChildConfigItems.clear();
                allChildConfigItems.addAll(newChildConfigItems);

            } else {
                // deletion case first delete the saved segments if any.
                deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, gapItems);
                PipeConfigurationItem parentGapItem = pcvMgrImpl.createPipeConfigItem(
                        false,
                        false,
                        designVersion,
                        connectivityPath,
                        true,
                        false
                );
                createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, null, null);
                deletedSegmentsReplacedWithGap = true;
            }
        }

        // Reached only when at least one pending-assign or assigned segment remains.
        if (!deletedSegmentsReplacedWithGap) {
            // now figure out gap endpoints

            PipeTerminationPoint gapAEndPoint = null;
            PipeTerminationPoint gapZEndPoint = null;
            List<PipeTerminationPoint> gapAEndPoints = null;
            List<PipeTerminationPoint> gapZEndPoints = null;

            // Only the first endpoint of each side is kept here. Later it serves as a flag: when
            // it is null, the gap is tied to the neighbouring device interface instead.
            if (firstSegmentToAttach != null) {
                gapAEndPoints = figureOutGapEndPoints(firstSegmentToAttach, true);
                // figureOutGapEndPoints returns null for a direct pipe assignment and may return
                // an empty list when no side matched, so both cases leave the endpoint null.
                if (!Utils.isEmpty(gapAEndPoints)) {
                    gapAEndPoint = gapAEndPoints.get(0);
                }
            }

            if (lastSegmentToAttach != null) {
                gapZEndPoints = figureOutGapEndPoints(lastSegmentToAttach, false);
                if (!Utils.isEmpty(gapZEndPoints)) {
                    // lets take the first gapZEndpoint.
                    gapZEndPoint = gapZEndPoints.get(0);
                }
            }

            PipeConfigurationItem parentGapItem = pcvMgrImpl.createPipeConfigItem(
                    false,
                    false,
                    designVersion,
                    connectivityPath,
                    true,
                    false
            );
            int sizeA = 0;
            if (!Utils.isEmpty(gapAEndPoints)) {
                sizeA = gapAEndPoints.size();
            }
            int sizeZ = 0;
            if (!Utils.isEmpty(gapZEndPoints)) {
                sizeZ = gapZEndPoints.size();
            }
            int index = 0;
            PipeTerminationPoint tempA = null;
            PipeTerminationPoint tempZ = null;
            ConnectivityGap gap = null;
            PipeConfigurationItem childGapItem = null;
            // The longer endpoint list drives the loop, giving one child gap per entry. A
            // single-entry list on the other side is paired with every entry. Longer lists are
            // paired by index. Example: three A endpoints and one Z endpoint give three gaps that
            // all end on that one Z endpoint.
            if (sizeA >= sizeZ) {
                for (; index < sizeA; index++) {
                    tempA = gapAEndPoints.get(index);
                    if (sizeZ == 0) {
                        tempZ = null;
                    } else if (sizeZ == 1) {
                        tempZ = gapZEndPoints.get(0);
                    } else {
                        tempZ = gapZEndPoints.get(index);
                    }
                    childGapItem = createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, tempA, tempZ);
                }
            } else {
                for (; index < sizeZ; index++) {
                    tempZ = gapZEndPoints.get(index);
                    if (sizeA == 0) {
                        tempA = null;
                    } else if (sizeA == 1) {
                        tempA = gapAEndPoints.get(0);
                    } else {
                        tempA = gapAEndPoints.get(index);
                    }
                    childGapItem = createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, tempA, tempZ);
                }
            }

            // With no endpoints on either side neither loop runs. One endpoint-less gap is still
            // created so the parent gap item always has a child.
            if ((childGapItem == null) && (gapAEndPoint == null) && (gapZEndPoint == null)) {  // gap item with no endpoints.
                childGapItem = createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, null, null);
            }

            List<PipeConfigurationItem> firstSegmentToAttachChildItems = null;
            if (firstSegmentToAttach != null) {
                // Flow-identifier children, one per channel, supply per-gap display info below.
                // They are matched to the gap children by position.
                firstSegmentToAttachChildItems = filterFlowIdentifierConfigItems(firstSegmentToAttach.getChildConfigItems());
            }

            List<PipeConfigurationItem> lastSegmentToAttachChildItems = null;
            if (lastSegmentToAttach != null) {
                lastSegmentToAttachChildItems = filterFlowIdentifierConfigItems(lastSegmentToAttach.getChildConfigItems());
            }

            int itemIndex = 0;
            // Runs once per child gap created above; itemIndex tracks the same position in the
            // flow-identifier lists.
            for (PipeConfigurationItem pci : parentGapItem.getChildConfigItems()) {
                // Pending changes are flushed before switching to the secondary business
                // interaction, and again after each assignment.
                flushTransaction();
                ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();
                List<DeviceInterface> diList = new ArrayList<>();
                // The first segment's Z interface is tied to the gap's A endpoint only when no A
                // endpoint was found for it.
                if (gapAEndPoint == null) {
                    if ((firstSegmentToAttach != null) && (firstSegmentToAttach.getZDeviceInterface() != null)) {
                        PipeTerminationPoint ptpA = ConnectivityUtils.getAEndPoint(pci.getDesignSegmentPipe());
                        diList.add(firstSegmentToAttach.getZDeviceInterface());
                        asignMgr.assignResourceToTerminationPoint(ptpA, diList,null, null);
                        flushTransaction();
                    }
                }

                if (gapZEndPoint == null) {
                    if ((lastSegmentToAttach != null) && (lastSegmentToAttach.getADeviceInterface() != null)) {
                        PipeTerminationPoint ptpZ = ConnectivityUtils.getZEndPoint(pci.getDesignSegmentPipe());
                        // The list is shared with the A-side assignment, so it is cleared to leave
                        // only the last segment's A interface.
                        diList.clear();
                        diList.add(lastSegmentToAttach.getADeviceInterface());
                        asignMgr.assignResourceToTerminationPoint(ptpZ, diList, null, null);
                        flushTransaction();
                    }
                }

                if (firstSegmentToAttach != null) {
                    if (!Utils.isEmpty(firstSegmentToAttachChildItems)) {
                        // Per-channel copying needs exactly one flow-identifier child per child
                        // gap. Any other count is logged as an invalid order.
                        if (firstSegmentToAttachChildItems.size() == parentGapItem.getChildConfigItems().size()) {
                            // The first segment's Z side becomes the gap's A side.
                            setDisplayInfoOnConfigItem(pci, firstSegmentToAttachChildItems.get(itemIndex), false);
                        } else {
                            log.validationException("connectivity.invalidSegmentOrder",
                                    new IllegalArgumentException(), new Object[]{});
                        }
                    } else {
                        setDisplayInfoOnConfigItem(pci, firstSegmentToAttach, false);
                    }
                }
                if (lastSegmentToAttach != null) {
                    if (!Utils.isEmpty(lastSegmentToAttachChildItems)) {
                        if (lastSegmentToAttachChildItems.size() == parentGapItem.getChildConfigItems().size()) {
                            // The last segment's A side becomes the gap's Z side.
                            setDisplayInfoOnConfigItem(pci, lastSegmentToAttachChildItems.get(itemIndex), true);
                        } else {
                            log.validationException("connectivity.invalidSegmentOrder",
                                    new IllegalArgumentException(), new Object[]{});
                        }
                    } else {
                        setDisplayInfoOnConfigItem(pci, lastSegmentToAttach, true);
                    }
                }

                itemIndex += 1;
            }

            List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();
            List<PipeConfigurationItem> newChildConfigItems = new ArrayList<>(allChildConfigItems.size());
            // Here the parent gap item is inserted before the child at gapToBeReplacedAt, which is
            // kept. Example: children S0, S1, S2 with gapToBeReplacedAt 1 become S0, gap, S1, S2.
            for (PipeConfigurationItem childItem : allChildConfigItems) {
                int childIndex = allChildConfigItems.indexOf(childItem);
                if (gapToBeReplacedAt == childIndex) {
                    newChildConfigItems.add(parentGapItem);
                    newChildConfigItems.add(childItem);

                } else {
                    // Any other occurrence of the parent gap item is skipped so it appears once.
                    if (childItem.equals(parentGapItem))
                        continue;

                    newChildConfigItems.add(childItem);
                }
            }

            allChildConfigItems.clear();
            allChildConfigItems.addAll(newChildConfigItems);
        }

        // revert back to context.
        ConnectivityUtils.switchContext(designVersion);
        // This runs on every branch, including those that never switched to the secondary business
        // interaction.
        flushTransaction();
    }

    /**
     * This method sets display info on given config item for either
     * side depending upon passed flag.
     *
     * @param pci              Config item to modify.
     * @param connectivityPCI  Config item to take the values from.
     * @param getInfoFromASide If true, values from the A end of connectivityPCI are used to set the Z end of
     *                         pci. If false, values from its Z end are used to set the A end of pci.
     */
    private void setDisplayInfoOnConfigItem(PipeConfigurationItem pci, PipeConfigurationItem connectivityPCI, boolean getInfoFromASide) {
        // The Z end of pci takes the A end of connectivityPCI, so the gap faces the segment that
        // follows it.
        if (getInfoFromASide) {
            pci.setZDeviceDisplay(connectivityPCI.getADeviceDisplay());
            pci.setZDeviceInterface(connectivityPCI.getADeviceInterface());
            pci.setZGeographicLocation(connectivityPCI.getAGeographicLocation());
            pci.setZLocationDisplay(connectivityPCI.getALocationDisplay());
            pci.setZLogicalDevice(connectivityPCI.getALogicalDevice());
            pci.setZNetworkEntityCode(connectivityPCI.getANetworkEntityCode());
            pci.setZTerminationDisplay(connectivityPCI.getATerminationDisplay());

        } else {
            pci.setADeviceDisplay(connectivityPCI.getZDeviceDisplay());
            pci.setADeviceInterface(connectivityPCI.getZDeviceInterface());
            pci.setAGeographicLocation(connectivityPCI.getZGeographicLocation());
            pci.setALocationDisplay(connectivityPCI.getZLocationDisplay());
            pci.setALogicalDevice(connectivityPCI.getZLogicalDevice());
            pci.setANetworkEntityCode(connectivityPCI.getZNetworkEntityCode());
            pci.setATerminationDisplay(connectivityPCI.getZTerminationDisplay());
        }
    }

    /**
     * Sets the interface IP addresses on the given config item from the IP address
     * assignments of its A and Z device interfaces.
     *
     * @param pci Config item to modify.
     */
    private void setIPInfoOnConfigItem(PipeConfigurationItem pci) {
        // The same search criteria object is reused for both ends; only the consumer is reset
        // between searches.
        AssignmentManager assignManager = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCriteria = assignManager.makeAssignmentSearchCrteria();
        DeviceInterface aDI = pci.getADeviceInterface();
        assignmentSearchCriteria.setConsumer(aDI);
        assignmentSearchCriteria.setResourceClass(IPAddress.class);
        try {
            List<Assignment> assignments = (List) assignManager.findAssignment(assignmentSearchCriteria);
            if (!Utils.isEmpty(assignments)) {
                // Only the first assignment found is used. If none is found, or it is not an
                // interface IP assignment, the address on pci is left as it was.
                Assignment assignmentObj = assignments.get(0);
                if (assignmentObj instanceof IPAddressAssignmentToDeviceInterface) {
                    pci.setAInterfaceIPAddress(((IPAddressAssignmentToDeviceInterface) assignmentObj).getIpAddress().getAddress());
                }
            }
        } catch (Throwable t) {
            log.error("", t, new Object[]{});
        }

        DeviceInterface zDI = pci.getZDeviceInterface();
        assignmentSearchCriteria.setConsumer(zDI);
        assignmentSearchCriteria.setResourceClass(IPAddress.class);
        try {
            List<Assignment> assignments = (List) assignManager.findAssignment(assignmentSearchCriteria);
            if (!Utils.isEmpty(assignments)) {
                Assignment assignmentObj = assignments.get(0);
                if (assignmentObj instanceof IPAddressAssignmentToDeviceInterface) {
                    pci.setZInterfaceIPAddress(((IPAddressAssignmentToDeviceInterface) assignmentObj).getIpAddress().getAddress());
                }
            }
        } catch (Throwable t) {
            log.error("", t, new Object[]{});
        }
    }

    /**
     * This method is called to figure out list of end points on which gap should be connected to.
     * A list is returned with one end point per channel of the given segment.
     *
     * @param sgementToAttach Segment to attach to gap.
     * @param isASide         is a side of the segment to attach.
     * @return End points to be used to attach gap on, or null if the segment is a pipe assignment.
     * @throws ValidationException
     */
    private List<PipeTerminationPoint> figureOutGapEndPoints(PipeConfigurationItem sgementToAttach, boolean isASide) throws ValidationException {

        PipeTerminationPoint gapAEndPoint = null;
        List<PipeTerminationPoint> gapAEndPoints = new ArrayList<>();
        Persistent persistent = sgementToAttach.getToEntity();
        List<Pipe> channels = new ArrayList<Pipe>();
        // Direct pipe-to-pipe assignments yield null rather than an empty list.
        if (persistent instanceof PipeAssignmentToPipe) {
            gapAEndPoint = null;
            gapAEndPoints = null;
        } else {
            List<PipeConfigurationItem> transportChildItems = filterFlowIdentifierConfigItems(sgementToAttach.getChildConfigItems());
            // Assumes at least one flow-identifier child whose target is a pipe assignment; the
            // first channel is the reference for side detection.
            PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) transportChildItems.get(0).getToEntity();
            for (PipeConfigurationItem item : transportChildItems) {
                channels.add(item.getDesignSegmentPipe());
            }
            // figure out if the device interface to attach is terminated to one of the channel end points.
            // if yes then gap is on that side of the channel.
            Pipe aSegmentChannel = assignment.getResource();

            DeviceInterface toAttachDI = null;
            // When the segment is attached on the gap's A side, the segment's Z interface faces
            // the gap, and the reverse on the other side.
            if (isASide) {
                toAttachDI = transportChildItems.get(0).getZDeviceInterface();
            } else {
                toAttachDI = transportChildItems.get(0).getADeviceInterface();
            }

            // need to switch context to provided context so we can get correct AEndPoint
            boolean swapped = ConnectivityUtils.swapContexts(true);
            // Termination point 0 is treated as the A end and 1 as the Z end, here and for every
            // channel below.
            PipeTerminationPoint aEndPoint = aSegmentChannel.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
            PipeTerminationPoint zEndPoint = aSegmentChannel.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

            // Only interfaces in the ASSIGNED state count as terminated.
            List<DeviceInterface> aDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(aDIs)) {
                // The match order is: the reference channel's A end, then its Z end, then the
                // facility's network entity code, then its geographic location. The first match
                // wins and fills the list with that side's endpoint of every channel.
                if (aDIs.contains(toAttachDI)) {
                    gapAEndPoint = aEndPoint;
                    // one end point per channel of the segment.
                    for (Pipe p : channels) {
                        gapAEndPoints.add(p.getPipeTerminationPoints().get(0).getPipeTerminationPoint());
                    }
                }
            }

            if (gapAEndPoint == null) {
                List<DeviceInterface> zDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED);
                if (!Utils.isEmpty(zDIs)) {
                    if (zDIs.contains(toAttachDI)) {
                        gapAEndPoint = zEndPoint;
                        for (Pipe p : channels) {
                            gapAEndPoints.add(p.getPipeTerminationPoints().get(1).getPipeTerminationPoint());
                        }
                    }
                }
            }

            if (gapAEndPoint == null) {
                // next let's try figure out from facility side.
                Pipe facilityPipe = sgementToAttach.getDesignSegmentPipe();

                // The facility ends are only compared against. The returned endpoints are still
                // the channels' endpoints on the matching side.
                PipeTerminationPoint facilityAEndPoint = facilityPipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                PipeTerminationPoint facilityZEndPoint = facilityPipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

                // next by NEC.
                NetworkEntityCode toAttachNEC = null;
                if (isASide) {
                    toAttachNEC = sgementToAttach.getZNetworkEntityCode();
                } else {
                    toAttachNEC = sgementToAttach.getANetworkEntityCode();
                }
                if (toAttachNEC != null) {
                    if (toAttachNEC.equals(facilityAEndPoint.getNetworkEntityCode())) {
                        gapAEndPoint = aEndPoint;
                        for (Pipe p : channels) {
                            gapAEndPoints.add(p.getPipeTerminationPoints().get(0).getPipeTerminationPoint());
                        }
                    } else if (toAttachNEC.equals(facilityZEndPoint.getNetworkEntityCode())) {
                        gapAEndPoint = zEndPoint;
                        for (Pipe p : channels) {
                            gapAEndPoints.add(p.getPipeTerminationPoints().get(1).getPipeTerminationPoint());
                        }
                    }
                }

                if (gapAEndPoint == null) {
                    GeographicLocation toAttachNL = sgementToAttach.getZGeographicLocation();
                    if (isASide) {
                        toAttachNL = sgementToAttach.getZGeographicLocation();
                    } else {
                        toAttachNL = sgementToAttach.getAGeographicLocation();
                    }
                    if (toAttachNL != null) {
                        if (toAttachNL.equals(facilityAEndPoint.getPropertyLocation())) {
                            gapAEndPoint = aEndPoint;
                            for (Pipe p : channels) {
                                gapAEndPoints.add(p.getPipeTerminationPoints().get(0).getPipeTerminationPoint());
                            }
                        } else if (toAttachNL.equals(facilityZEndPoint.getPropertyLocation())) {
                            gapAEndPoint = zEndPoint;
                            for (Pipe p : channels) {
                                gapAEndPoints.add(p.getPipeTerminationPoints().get(1).getPipeTerminationPoint());
                            }
                        }
                    }
                }
            }

            if (swapped) {
                // revert back to current context.
                ConnectivityUtils.swapContexts(false);
            }
        }
        // The list is empty when no rule matched a side.
        return gapAEndPoints;
    }


    /**
     * Returns null when the segment's own to-entity is already a PipeAssignmentToPipe. Otherwise
     * it returns the channel's A or Z termination point that the gap should attach to, or null
     * when no rule matches. It tries three checks in order: device interfaces, then network entity
     * code, then geographic location.
     */
    private PipeTerminationPoint figureOutGapEndPoint(PipeConfigurationItem sgementToAttach, boolean isASide) throws ValidationException {
        // Determine if we can attach gap to aEnd or zEnd of connectivity
        // First check if segment's toEntity is an assignment
        PipeTerminationPoint gapAEndPoint = null;
        Persistent persistent = sgementToAttach.getToEntity();
        if (persistent instanceof PipeAssignmentToPipe) {
            gapAEndPoint = null;
        } else {
            // Precondition: the segment has at least one child item, and the first child's
            // to-entity is a PipeAssignmentToPipe. Its resource is the channel pipe.
            PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)sgementToAttach.getChildConfigItems().get(0).getToEntity();
            Pipe aSegmentChannel = assignment.getResource();
            DeviceInterface toAttachDI = null;
            //
            // Is gap to be attached to aEnd or zEnd of connectivity???
            //
            if (isASide) {
                 toAttachDI = sgementToAttach.getZDeviceInterface();
            } else {
                 toAttachDI = sgementToAttach.getADeviceInterface();
            }
            //
            // Check if gap can be attached to aEnd of connectivity.  If not, check if it can be connected to zEnd.
            // Because A_END is not well defined certain cases we use service contexts to determine
            // If A or Z A_END
            //
            boolean isSwapped = ConnectivityUtils.swapContexts(true);
            // Index 0 is read as A and index 1 as Z while contexts are swapped. The channel must
            // have at least two termination point relations.
            PipeTerminationPoint aEndPoint = aSegmentChannel.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
            PipeTerminationPoint zEndPoint = aSegmentChannel.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
            // Swap back only if this call did the swap. A context that was already swapped on
            // entry is left as it was.
            if (isSwapped) {
                ConnectivityUtils.swapContexts(false);
            }
            // Only ASSIGNED terminations count here. PENDING_ASSIGN interfaces cannot pick the
            // end.
            List<DeviceInterface> aDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(aDIs) && aDIs.contains(toAttachDI)) {
                gapAEndPoint = aEndPoint;
            }
            // if gap can't be attached to aEndPoint check zPointPoint
            if (gapAEndPoint == null) {
                List<DeviceInterface> zDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED);
                if (!Utils.isEmpty(zDIs) && zDIs.contains(toAttachDI)) {
                       gapAEndPoint = zEndPoint;
                }
            }
            // If DI check does not indicate if we are A or Z going to try location or NEC
            if (gapAEndPoint == null) {
                Pipe facilityPipe = sgementToAttach.getDesignSegmentPipe();
                isSwapped = ConnectivityUtils.swapContexts(true);
                // The NEC and location checks compare against the facility pipe's ends, but the
                // result is still the channel's aEndPoint or zEndPoint. The facility's index 0 and
                // 1 are taken to line up with the channel's A and Z ends.
                PipeTerminationPoint facilityAEndPoint = facilityPipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                PipeTerminationPoint facilityZEndPoint = facilityPipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                if (isSwapped) {
                    ConnectivityUtils.swapContexts(false);
                }

                // check if gap can be attached to a_end or z_end of connectivity based on nec
                NetworkEntityCode toAttachNEC = null;
                if (isASide) {
                    toAttachNEC = sgementToAttach.getZNetworkEntityCode();
                } else {
                    toAttachNEC = sgementToAttach.getANetworkEntityCode();
                }
                if (toAttachNEC != null) {
                    if (toAttachNEC.equals(facilityAEndPoint.getNetworkEntityCode())) {
                        // found A_END
                        gapAEndPoint = aEndPoint;
                    } else if (toAttachNEC.equals(facilityZEndPoint.getNetworkEntityCode())) {
                        // found Z_END
                        gapAEndPoint = zEndPoint;
                    }
                }

                // if gap can't be attached to aEndPoint or zEndPoint based on nec check geographic location
                if (gapAEndPoint == null) {
                    GeographicLocation toAttachNL =  sgementToAttach.getZGeographicLocation();
                    if (isASide) {
                        toAttachNL = sgementToAttach.getZGeographicLocation();
                    }  else {
                        toAttachNL = sgementToAttach.getAGeographicLocation();
                    }
                    if (toAttachNL != null) {
                        if (toAttachNL.equals(facilityAEndPoint.getPropertyLocation())) {
                           // found A_END
                           gapAEndPoint = aEndPoint;
                        }  else if (toAttachNL.equals(facilityZEndPoint.getPropertyLocation())) {
                            // found Z_END
                           gapAEndPoint = zEndPoint;
                        }
                    }
                }
            }
        }

        return gapAEndPoint;
    }



    @Override
    public E clearConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.clearConnectivityPath()");
        }

        // The caller's business interaction is captured so the finally block can switch back to it
        // after any context swaps below.
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();

        try {
            //
            // Validate input parameters
            //
            if (connectivityTrail == null || connectivityPath == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }


            // connect to connectivityTrail and configItem
            if (connectivityTrail.isDetached()) {
                connectivityTrail = connect(connectivityTrail);
            }

            if (connectivityPath.isDetached()) {
                connectivityPath = connect(connectivityPath);
            }

            // Get in progress design version
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            // Clearing needs an in-progress design version of the trail.
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), connectivityTrail.getDisplayInfo());
            }

            validateConnectivityPath(designVersion, connectivityPath);
            // Unassign flowIdentifiers from connectivity for a trail if that trail is not routed
            List<PipeConfigurationItem> paths = PipeHelper.getAllTransportItems(designVersion);
            // Flow identifiers are unassigned here only when the design version has exactly one
            // transport item.
            if (!Utils.isEmpty(paths) && paths.size() == 1) {
                // Iterate over a copy, so the loop is not disturbed if unassigning changes the
                // live child list.
                List<PipeConfigurationItem> childConfigItems = new ArrayList<>();
                if (!Utils.isEmpty(connectivityPath.getChildConfigItems())) {
                    childConfigItems.addAll(connectivityPath.getChildConfigItems());
                }

                for (PipeConfigurationItem configItem : childConfigItems) {
                    List<PipeConfigurationItem> grandChildConfigItems = new ArrayList<>();
                    if (!Utils.isEmpty(configItem.getChildConfigItems())) {
                        grandChildConfigItems.addAll(configItem.getChildConfigItems());
                    }
                    
                    for (PipeConfigurationItem childItem : grandChildConfigItems) {
                        // Only Flow Identifier items that sit under a Transport item are handled.
                        if ("Flow Identifier".equals(childItem.getName()) && "Transport".equals(configItem.getName())
                                && childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {
                            FlowIdentifierAssignmentToPipe assignment = (FlowIdentifierAssignmentToPipe) childItem.getToEntity();
                            // Assignments in any state other than ASSIGNED or PENDING_ASSIGN are
                            // left alone.
                            if (!(assignment.getAdminState().equals(AssignmentState.ASSIGNED) || assignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN))) {
                                continue;
                            }
                            unassignFlowIdentifierFromConnectivity((Connectivity) childItem.getParentConfigItem().getDesignSegmentPipe(),
                                    childItem.getParentConfigItem().getConfiguration(), assignment.getFlowIdentifier(), false, connectivityPath);
                        }
                    }
                }
            }

            // Segments are cleared first. End-point flow identifiers and interfaces are unassigned
            // only afterwards.
            clearConnectivityPath(connectivityTrail, connectivityPath, designVersion);

            //
            // Before we get DI's for current connectivity we need to add A_END and Z_END to context
            //
            
            // Unassign flowIdentifiers from originating connections
        	boolean isSwapped = ConnectivityUtils.swapContexts(true);
            PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(connectivityTrail);
            PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(connectivityTrail);
            if (isSwapped) {
                ConnectivityUtils.swapContexts(false);
            }
            
			// Only the first enabled-by-termination item is used. The flag is true for the
			// originating A end and false for the terminating Z end.
			List<PipeConfigurationItem> items = PersistenceHelper.makePipeConfigurationManager().
			getEnabledByTerminationConfigItems(designVersion, aEndPoint, true);
			
			 if (!Utils.isEmpty(items)) {
				 PipeConfigurationItem originatingItem = items.get(0);
				 List<PipeConfigurationItem> childItems = new ArrayList<>();
				 if (!Utils.isEmpty(originatingItem.getChildConfigItems())) {
					 childItems.addAll(originatingItem.getChildConfigItems());
				 }
				 
				 for (PipeConfigurationItem childItem : childItems) {
					 if (childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {
						 unassignFlowIdentifierFromConnectivity(connectivityTrail, ((FlowIdentifierAssignmentToPipe) childItem.getToEntity()).getFlowIdentifier(),
		                     ConnectivityEndpoint.A_ENDPOINT);
					 }
                 }
			 }
			 
			 // Unassign flowIdentifiers from terminating connections
			 items = PersistenceHelper.makePipeConfigurationManager().
			 getEnabledByTerminationConfigItems(designVersion, zEndPoint, false);
				
			if (!Utils.isEmpty(items)) {
			     PipeConfigurationItem terminatingItem = items.get(0);
				 List<PipeConfigurationItem> childItems = new ArrayList<>();
			     if (!Utils.isEmpty(terminatingItem.getChildConfigItems())) {
					 childItems.addAll(terminatingItem.getChildConfigItems());
			     }
				    
			     for (PipeConfigurationItem childItem : childItems) {
			    	 if (childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {
			    	     unassignFlowIdentifierFromConnectivity(connectivityTrail, ((FlowIdentifierAssignmentToPipe) childItem.getToEntity()).getFlowIdentifier(),
			    	            ConnectivityEndpoint.Z_ENDPOINT);
			    	 }
			     }
			 }   
            
            
            //
            // Now we get DI's for current connectivity to be unassigned.
            //
            List<DeviceInterface> aSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED,
                                                                                                           AssignmentState.PENDING_ASSIGN);
            List<DeviceInterface> zSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED,
                                                                                                           AssignmentState.PENDING_ASSIGN);
            
            
            
            if (!Utils.isEmpty(aSideDIs)) {
                // Unassign in forward order.
                for (DeviceInterface aSideDI: aSideDIs) {
                    // Flow interfaces are unassigned and deleted. Other interface types are only
                    // unassigned.
                    if (aSideDI instanceof FlowInterface) {
                        unassignAndDeleteFlowInterface(connectivityTrail, (FlowInterface) aSideDI, ConnectivityEndpoint.A_ENDPOINT);
                    } else {
                        unassignDeviceInterface(connectivityTrail, aSideDI, ConnectivityEndpoint.A_ENDPOINT);
                    }
                }
            }

            if (!Utils.isEmpty(zSideDIs)) {
                // Unassign in forward order.
                for (DeviceInterface zSideDI: zSideDIs) {
                    if (zSideDI instanceof FlowInterface) {
                        unassignAndDeleteFlowInterface(connectivityTrail, (FlowInterface) zSideDI, ConnectivityEndpoint.Z_ENDPOINT);
                    } else {
                        unassignDeviceInterface(connectivityTrail, zSideDI, ConnectivityEndpoint.Z_ENDPOINT);
                    }
                }

            }


        } finally {

            ConnectivityUtils.switchContext(context);

            // The policy check runs on both normal and exceptional exit.
            RequestPolicyHelper.checkPolicy();


            if (isDebugEnabled) {
                log.debug("", "Leaving ConnectivityManager.clearConnectivityPath()");
            }

        }
        return connectivityTrail;
    }

    private E clearConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath, PipeConfigurationVersion designVersion) throws ValidationException {
        //
        // We assume that connectivityPath is valid revised paht in designVersion and
        // designVersion is valid for connectivityTrail.
        //

         // Current context, restored when done.
          BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();

        try {
             // connectivityPath could have been revised so the ACCEPTED(defaulted) gap has been duplicated causing more
             // than one defaulted-gap path segment.
             // Unassign assigned path segments and get accepted gap and reverse it.
             List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
             if (!Utils.isEmpty(pathSegments)) {
                 List<PipeConfigurationItem> gapItems = new ArrayList<>();
                 List<PipeConfigurationItem> assignItems = new ArrayList<>();

                 // Get ACCEPTED gap path segment or pending edited gap segment
                 for (PipeConfigurationItem pathSegment : pathSegments) {
                     if (ConnectivityUtils.isGapItem(pathSegment)) {
                         gapItems.add(pathSegment);
                     } else if (ConnectivityUtils.isPendingAssignOrAssignedItem(pathSegment)) {
                         assignItems.add(pathSegment);
                     }
                 }

                 // Reverse revise gap
                 if (Utils.isEmpty(assignItems)) {
                     if (!Utils.isEmpty(gapItems) && gapItems.size() > 1) {
                         List<PipeAssignmentToPipe> toDeleteAssignments = new ArrayList<>();
                         List<PipeConfigurationItem> toDeleteItems = new ArrayList<>();
                         List<Pipe> gaps = new ArrayList<>();
                         boolean canDeleteGapOrInterConnection = false;
                         // Start at 1 so the first gap item survives. With three gap items,
                         // indices 1 and 2 are removed and index 0 stays.
                         for (int i = 1; i < gapItems.size(); i++) {
                             PipeConfigurationItem gapItem = gapItems.get(i);
                             toDeleteItems.add(gapItem);
                             PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)(gapItem.getToEntity());
                             toDeleteAssignments.add(assignment);
                             Pipe gapOrIC = assignment.getResource();
                             canDeleteGapOrInterConnection = ConnectivityUtils.canDeleteGapOrInterConnection(connectivityTrail, gapOrIC);
                             if (canDeleteGapOrInterConnection) {
                                  gaps.add(gapOrIC);
                             }
                         }
                         // Deletion order is assignments, then config items, then gap pipes. Only
                         // gaps that canDeleteGapOrInterConnection allowed are removed.
                         deleteEntity(toDeleteAssignments);
                         deleteEntity(toDeleteItems);
                         if (!Utils.isEmpty(gaps)) {
                             deleteEntity(gaps);
                         }
                     } else {
                          PipeConfigurationItem gapItem = gapItems.get(0);
                          ConnectivityGap gap = (ConnectivityGap) gapItem.getDesignSegmentPipe();
                          // A null design segment pipe marks a gap segment that was edited. The
                          // accepted gaps sit on its child items, and each one is reversed.
                          if (gap == null) {
                               // Gap segment was editied so parent is pending edit gap segment
                               List<PipeConfigurationItem> childItems = gapItem.getChildConfigItems();
                               for (PipeConfigurationItem childItem: childItems) {
                                   gap = (ConnectivityGap)childItem.getDesignSegmentPipe();
                                   reverseAcceptedGap(gap);
                               }

                          } else {
                              reverseAcceptedGap(gap);
                          }
                     }

                 } else {
                     // Assigned tree segments were found.

                     // Add Gaps in case they were accepted we can deletetem after deleting all assigned tree segments
                     assignItems.addAll(gapItems);

                     // Just delete pathSegments as their children should also be deleted.
                     deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, assignItems);

                     // Flush updates in the design version context and reconnect
                     ConnectivityUtils.switchContext(designVersion);
                     flushTransaction();
                     connectivityTrail = connect(connectivityTrail);
                     connectivityPath = connect(connectivityPath);
                     designVersion = connect(designVersion);

                     // Make revised segment a gap and revisedSegment pipe
                     PipeConfigurationManagerImpl pcvMgrImpl = new PipeConfigurationManagerImpl();
                     // The path is rebuilt as a new parent item that holds one default gap. Null
                     // endpoints are passed for its A and Z ends.
                     PipeConfigurationItem parentGapItem = pcvMgrImpl.createPipeConfigItem(false, false, designVersion, connectivityPath, true, false);
                     createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, null, null);

                 }


             }

           // Flush updates in the design version context
           ConnectivityUtils.switchContext(designVersion);
            flushTransaction();
       } finally {
            ConnectivityUtils.switchContext(context);
       }
       return connectivityTrail;
    }


    private PipeConfigurationItem createDefaultGapAndEnablePath(E connectivityTrail, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, PipeTerminationPoint aEndPoint, PipeTerminationPoint zEndPoint) throws ValidationException {
        // Now add the default gap for current connectivity
        BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(designVersion.getConfigItems().get(0).getClass());
        ConnectivityGap gap = createConnectivityGap(connectivityTrail, aEndPoint, zEndPoint);
        PipeConfigurationItem gapItem = new PipeConfigurationManagerImpl().createPipeConfigItem(true, false, designVersion, connectivityPath, true, false);
        gapItem.setDesignSegmentPipe(gap);
        PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, gap, null, null);
        // A null assignment is reported as pipe.pipeUpdateFailed.
        if (psp == null) {
            log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException());
        }
        return gapItem;
    }
    
    /**
     * Delegates to the four-argument overload with the flag set to false.
     */
    @Override    
    public E removeInterConnection(E connectivityTrail, PipeConfigurationItem connectivityPath, PipeConfigurationItem interConnectionItem) throws ValidationException {
    	return removeInterConnection(connectivityTrail, connectivityPath, interConnectionItem, false);
    }
	E removeInterConnection(E connectivityTrail,
			PipeConfigurationItem connectivityPath,
			PipeConfigurationItem interConnectionItem, boolean skipValidation) throws ValidationException {
		if (isDebugEnabled) log.debug("", new Object[]{"Entered ConnectivityManager.removeInterConnection()"});
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		try {
			// Validate the input parameters
			if (connectivityTrail == null || connectivityPath == null || interConnectionItem == null){
				log.validationException("connectivity.invalidInputParameters",new IllegalArgumentException());
			}

			// Connect the entities if they are detached.
			if (connectivityTrail.isDetached()) {
				connectivityTrail = connect(connectivityTrail);
			}
			if (connectivityPath.isDetached()) {
				connectivityPath = connect(connectivityPath);
			}
			if (interConnectionItem.isDetached()) {
				interConnectionItem = connect(interConnectionItem);
			}

			// Validate Connectivity Trail and Connectivity Path 
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
			if (designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion",new IllegalArgumentException(),connectivityTrail.getDisplayInfo());
			}
			validateConnectivityPath(designVersion, connectivityPath);
			// Skipping bypasses only the inter-connection checks. The design version and path are
			// always validated.
			if(!skipValidation){
				validateInterConnection(connectivityPath, interConnectionItem);
			}
			
			// capture all the items to be deleted in a list
			// add the inter-connection item to the list
			List<PipeConfigurationItem> itemsToBeDeleted = new ArrayList<PipeConfigurationItem>();
			
			// now find the previous and next assigned segment to the inter-connection item. This 
			// is required to recreate the connections placeholder after deleting the item
			// and then associating the existing segments. We only want to create connections if
			// items before or after are not in the "Pending Unassign" phase.
			List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
			List<PipeConfigurationItem> assignedOrPendingAssignItems = filterPendingUnassignAndUnassigned(allSegments);
			int indexOfInterConnection = assignedOrPendingAssignItems.indexOf(interConnectionItem);
			
			// when looking to add a connection placeholder after removing the inter-connection
			// save the index. it will be used later.
			int replaceIndex = indexOfInterConnection;

			PipeConfigurationItem firstSegmentToAttach = null;
			PipeConfigurationItem lastSegmentToAttach = null;
			// Positions are counted in the filtered list, so unassigned and pending-unassign
			// children are skipped. A gap next to the inter-connection is deleted with it, and the
			// attach point moves one further out. For example, [F0, G1, I2, G3, F4] with I2
			// removed deletes G1, I2 and G3, attaches F0 to F4, and sets replaceIndex to 1.
			if (indexOfInterConnection > 0) {
				PipeConfigurationItem itemBeforeInterConnection = assignedOrPendingAssignItems.get(indexOfInterConnection - 1);
				if (ConnectivityUtils.isGapItem(itemBeforeInterConnection)) {
					itemsToBeDeleted.add(itemBeforeInterConnection);
					// if a gap placeholder is deleted then we should not add any previous
					// connection placeholders
					replaceIndex = indexOfInterConnection-1;
					if(indexOfInterConnection-2>=0){
						firstSegmentToAttach = assignedOrPendingAssignItems.get(indexOfInterConnection-2);
					}
				} else {
					firstSegmentToAttach = itemBeforeInterConnection;
				}
			}
			// The delete list keeps path order: the gap before, then the item, then the gap after.
			itemsToBeDeleted.add(interConnectionItem);
			if (indexOfInterConnection < assignedOrPendingAssignItems.size() - 1) {
				PipeConfigurationItem itemAfterInterConnection = assignedOrPendingAssignItems.get(indexOfInterConnection + 1);
				if (ConnectivityUtils.isGapItem(itemAfterInterConnection)) {
					itemsToBeDeleted.add(itemAfterInterConnection);
					// This bound keeps index+2 inside the filtered list, so a gap at the very end
					// leaves no item to attach after it.
					if(indexOfInterConnection+2<=assignedOrPendingAssignItems.size()-1){
						lastSegmentToAttach = assignedOrPendingAssignItems.get(indexOfInterConnection+2);
					}
				} else {
					lastSegmentToAttach = itemAfterInterConnection;
				}
			}
			PipeTerminationPoint gapAEndPoint=null;
			PipeTerminationPoint gapZEndPoint=null;
			DeviceInterface aDI=null;
			DeviceInterface zDI=null;
			List<DeviceInterface> aDIs = new ArrayList<DeviceInterface>();
			List<DeviceInterface> zDIs = new ArrayList<DeviceInterface>();
			List<PipeTerminationPoint> gapAEndPoints = new ArrayList<PipeTerminationPoint>();
			List<PipeTerminationPoint> gapZEndPoints = new ArrayList<PipeTerminationPoint>();
			if(firstSegmentToAttach != null){
				if(ConnectivityUtils.isInterConnectionItem(firstSegmentToAttach) != null){
					// An inter-connection holding its pipe directly gives one interface. Otherwise
					// each child gives one, so the list has one entry per child.
					if(firstSegmentToAttach.getDesignSegmentPipe() != null){
						aDI = firstSegmentToAttach.getZDeviceInterface();
						aDIs.add(aDI);
					}else{
						List<PipeConfigurationItem> childConfigItems = firstSegmentToAttach.getChildConfigItems();
						if(!Utils.isEmpty(childConfigItems)){
							for (PipeConfigurationItem pci: childConfigItems) {
								aDI = pci.getZDeviceInterface();
								aDIs.add(aDI);
							}
						}
					}
				}else{
					List<PipeConfigurationItem> childConfigItems = filterFlowIdentifierConfigItems(firstSegmentToAttach.getChildConfigItems());
					if(!Utils.isEmpty(childConfigItems)){
						for (PipeConfigurationItem pci: childConfigItems) {
							// This starts from termination point 1 and switches to point 0 when
							// point 1 ends on a different interface than the item's Z side. The
							// end point chosen is therefore the one facing the removed item. At
							// least two termination points are required.
							gapAEndPoint = pci.getDesignSegmentPipe().getPipeTerminationPoints().get(1).getPipeTerminationPoint();
							DeviceInterface di = ConnectivityUtils.getTerminatedDeviceInterface(gapAEndPoint);
							DeviceInterface zDIonItem = pci.getZDeviceInterface();
							if(di != null && zDIonItem !=null && !di.equals(zDIonItem)){
								gapAEndPoint = pci.getDesignSegmentPipe().getPipeTerminationPoints().get(0).getPipeTerminationPoint();
							}
							gapAEndPoints.add(gapAEndPoint);
						}
					}
				}
			}
			if(lastSegmentToAttach != null){
				if(ConnectivityUtils.isInterConnectionItem(lastSegmentToAttach) != null){
					if(lastSegmentToAttach.getDesignSegmentPipe() != null){
						zDI = lastSegmentToAttach.getADeviceInterface();
						zDIs.add(zDI);
					}else{
						List<PipeConfigurationItem> childConfigItems = lastSegmentToAttach.getChildConfigItems();
						if(!Utils.isEmpty(childConfigItems)){							
							for (PipeConfigurationItem pci: childConfigItems) {
								zDI = pci.getADeviceInterface();
								zDIs.add(zDI);
							}
						}
					}			
				}else{
					List<PipeConfigurationItem> childConfigItems = filterFlowIdentifierConfigItems(lastSegmentToAttach.getChildConfigItems());
					if(!Utils.isEmpty(childConfigItems)){
						for (PipeConfigurationItem pci: childConfigItems) {
							// This mirrors the A-side rule. It starts from point 0 and switches to
							// point 1 when point 0 does not end on the item's A interface.
							gapZEndPoint = pci.getDesignSegmentPipe().getPipeTerminationPoints().get(0).getPipeTerminationPoint();
							DeviceInterface di = ConnectivityUtils.getTerminatedDeviceInterface(gapZEndPoint);
							DeviceInterface zDIonItem = pci.getADeviceInterface();
							if(di != null && zDIonItem !=null && !di.equals(zDIonItem)){
								gapZEndPoint = pci.getDesignSegmentPipe().getPipeTerminationPoints().get(1).getPipeTerminationPoint();
							}
							gapZEndPoints.add(gapZEndPoint);
						}
					}
				}		
			}
			// Delete the segments to remove the inter-connection from Connectivity Trail.
			deleteSegmentsFromConnectivityPath(connectivityTrail,designVersion,connectivityPath, itemsToBeDeleted);
			// Connect the segments together if they were not in the pending unassign phase
			ConnectivityUtils.switchContext(designVersion);
			flushTransaction();
			List<Connectivity> toBeReplacedConnectivities = connectTwoSegmentsWithConnectivities(connectivityTrail,gapAEndPoints,aDIs,gapZEndPoints,zDIs);
			
			// No placeholder is needed when nothing was created or the created ones are inter-connections
			if(Utils.isEmpty(toBeReplacedConnectivities)){
				return connectivityTrail;
			}
			
			// Only the first created connectivity is inspected. The list is treated as either all
			// inter-connections or none.
			if(toBeReplacedConnectivities.get(0) instanceof InterConnection){
				return connectivityTrail;
			}
			BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(
	                designVersion.getConfigItems().get(0).getClass());
			PipeConfigurationItem gapItem  = new PipeConfigurationManagerImpl().createPipeConfigItem(false,false,designVersion, connectivityPath, true,false);
			PipeAssignmentToPipe psp = null;
			PipeConfigurationItem gapChildItem = null;
			int index = 0;
			for(Connectivity toBeReplacedConnectivity: toBeReplacedConnectivities){
				// One placeholder child is created per created connectivity, all under the single
				// gap item.
				gapChildItem = new PipeConfigurationManagerImpl().createPipeConfigItem(true,false,designVersion, gapItem, true,false);
				psp = (PipeAssignmentToPipe) configManager.assignResource(gapChildItem, toBeReplacedConnectivity, null, null);
				// A failed assignment ends the call with a validation exception, so no partly
				// linked child is kept.
				if(psp == null){
	                log.validationException("pipe.pipeUpdateFailed",new IllegalArgumentException());
				}
				gapChildItem.setDesignSegmentPipe(toBeReplacedConnectivity);
				
				PipeConfigurationItem facilityOrChannelItem = null;
				
				if(firstSegmentToAttach != null){
					
					facilityOrChannelItem = firstSegmentToAttach;
					if(!Utils.isEmpty( firstSegmentToAttach.getChildConfigItems())){
						// The neighbour's child at the same position as the created connectivity
						// supplies the end details. The neighbour needs at least as many children
						// as connectivities were created.
						facilityOrChannelItem = firstSegmentToAttach.getChildConfigItems().get(index);
					}else{
						facilityOrChannelItem = firstSegmentToAttach;
					}					
					// The preceding item's Z side becomes the placeholder's A side. Likewise, the
					// following item's A side becomes its Z side.
					gapChildItem.setADeviceDisplay(facilityOrChannelItem.getZDeviceDisplay());
					gapChildItem.setADeviceInterface(facilityOrChannelItem.getZDeviceInterface());
					gapChildItem.setAGeographicLocation(facilityOrChannelItem.getZGeographicLocation());
					gapChildItem.setALocationDisplay(facilityOrChannelItem.getZLocationDisplay());
					gapChildItem.setALogicalDevice(facilityOrChannelItem.getZLogicalDevice());
					gapChildItem.setANetworkEntityCode(facilityOrChannelItem.getZNetworkEntityCode());
					gapChildItem.setATerminationDisplay(facilityOrChannelItem.getZTerminationDisplay());
				}
				
				if(lastSegmentToAttach != null){
					
					facilityOrChannelItem = lastSegmentToAttach;
					if(!Utils.isEmpty(lastSegmentToAttach.getChildConfigItems())){
						facilityOrChannelItem = lastSegmentToAttach.getChildConfigItems().get(index);
					}else{
						facilityOrChannelItem = lastSegmentToAttach;
					}
					gapChildItem.setZDeviceDisplay(facilityOrChannelItem.getADeviceDisplay());
					gapChildItem.setZDeviceInterface(facilityOrChannelItem.getADeviceInterface());
					gapChildItem.setZGeographicLocation(facilityOrChannelItem.getAGeographicLocation());
					gapChildItem.setZLocationDisplay(facilityOrChannelItem.getALocationDisplay());
					gapChildItem.setZLogicalDevice(facilityOrChannelItem.getALogicalDevice());
					gapChildItem.setZNetworkEntityCode(facilityOrChannelItem.getANetworkEntityCode());
					gapChildItem.setZTerminationDisplay(facilityOrChannelItem.getATerminationDisplay());
				}
							
				index++;
			}	
			
			
			// If inter-connection was at start or end then there will be only one connection place holder
			// which would be added at the end and it should be moved at correct place
			// The checks are done using replaceIndex which contains the index of the removed item
			List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();
			// The placeholder is appended at the end of the path's children when it is created.
			// This pass rebuilds the list so that it sits just before the child at replaceIndex,
			// and the appended copy is dropped. For example, children [F0, F4, GAP] with
			// replaceIndex 1 become [F0, GAP, F4].
			List<PipeConfigurationItem> newChildConfigItems = new ArrayList<PipeConfigurationItem> (allChildConfigItems.size());
			int childIndex;
			for (PipeConfigurationItem childItem:allChildConfigItems){
				// indexOf returns the first match, so this position is only correct while no child
				// appears twice in the list.
				childIndex = allChildConfigItems.indexOf(childItem);
				if(replaceIndex == childIndex){
					newChildConfigItems.add(gapItem);				
					newChildConfigItems.add(childItem);
				}else{
					 if(!childItem.equals(gapItem)){
						newChildConfigItems.add(childItem);
					}
				}
			}
			 
			// change the context to design version(IN_PROGRESS) because Connectivity Trail 
			// will get update with design segments pipe
			allChildConfigItems.clear();
			allChildConfigItems.addAll(newChildConfigItems);
			ConnectivityUtils.switchContext(designVersion);
			flushTransaction();

		} finally {
			// Whatever path the call takes, the caller's business interaction context is restored
			// and the request policy checked.
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) log.debug("", new Object[]{"Leaving ConnectivityManager.removeInterConnection()"});
		}

		return connectivityTrail;

	}
	
	/**
	 *  Validates Inter-connection item. This would fail if
	 *  - Inter-connection is not assigned to this connectivity path
	 *  - The segments of Inter-connection are not in Assigned or Pending Assigned state
	 *  - The item does not point to a trail bound Inter-connection
	 *  
	 *  @param connectivityPath is the Connectivity Path
	 *  @param interConnectionItem is the item that points to Inter-connection
	 *  
	 * @throws ValidationException
	 * 
	 *  
	 */
	private void validateInterConnection(PipeConfigurationItem connectivityPath,PipeConfigurationItem interConnectionItem) throws ValidationException {
		List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
		List<PipeConfigurationItem> pendingAssignAndAssignedItems = filterPendingUnassignAndUnassigned(pathSegments);
		
		boolean logError = false;
		Pipe interConnection = null;
		
		if(!pendingAssignAndAssignedItems.contains(interConnectionItem)){
			logError = true;
		}
		if(!logError){
			// An item holding its own assignment is checked directly. Otherwise only its first
			// child's pipe is checked.
			if(interConnectionItem.getToEntity() != null){
				interConnection = interConnectionItem.getDesignSegmentPipe();
			}else if(!Utils.isEmpty(interConnectionItem.getChildConfigItems())){
				interConnection = interConnectionItem.getChildConfigItems().get(0).getDesignSegmentPipe();
			}
			if(!(interConnection instanceof InterConnection) ||
				 !((InterConnection)interConnection).getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)){
				logError = true;
			}
		}
		if(logError){
			// The display info is null when no pipe could be resolved from the item.
			log.validationException("connectivity.invalidInterConnection",new IllegalArgumentException(),interConnection != null ? interConnection.getDisplayInfo() : null);	
		}
	}
	
	
	@Override
	public E reverseSegmentsOrientation(E connectivityTrail, PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> segmentItems) throws ValidationException {
		if (isDebugEnabled) log.debug("", new Object[]{"Entered ConnectivityManager.reverseSegmentsOrientation()"});
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		try {
			//check if input parameter are null
			if (connectivityTrail == null || connectivityPath == null || Utils.isEmpty(segmentItems)){
				log.validationException("connectivity.invalidInputParameters",new IllegalArgumentException());
			}
			
			//If detached entities then connect/merge with session
			if (connectivityTrail.isDetached()) {
				connectivityTrail = connect(connectivityTrail);
			}
			if (connectivityPath.isDetached()) {
				connectivityPath = connect(connectivityPath);
			}
			// The segment list is connected as a whole, whether or not its items are detached.
			segmentItems = connect(segmentItems);
			
			//Get design version
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
			if (designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion",new IllegalArgumentException(), connectivityTrail.getDisplayInfo());
			}
			
			// Validates Connectivity Path and Segments 
			validateConnectivityPath(designVersion,connectivityPath);
			validatePathItemsAndContinuity(connectivityPath,segmentItems);

			// collect the contiguous segments together with their neighbouring items,
			// ignoring items in the "Pending Unassign" or "Unassigned" phase
			List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
			List<PipeConfigurationItem> assignedOrPendingAssignItems = filterPendingUnassignAndUnassigned(allSegments);
			int segmentIndex = 0;
			int previousIndex = 0;
			List<PipeConfigurationItem> segmentsList = new ArrayList<PipeConfigurationItem>();

			// This collects each contiguous segment with its neighbours. The first segment brings
			// the items before and after it, and each following segment two places later brings
			// itself and the item after. For example, [F0, S1, F2, S3, F4] with S1 and S3 yields
			// all five.
			for (PipeConfigurationItem segmentItem : segmentItems) {
				segmentIndex = assignedOrPendingAssignItems.indexOf(segmentItem);
				// A previous index of 0 marks that no segment has been seen yet.
				if(previousIndex == 0){
					previousIndex = segmentIndex;
					// In order to recreate connectivities between reverse oriented segments
					// and it's previous and next non-segments items(facilities), they should be added
					// So that, individual reverse method could use to split and attach gap items
					// and take care of items placement in non-segments list
					segmentsList.add(assignedOrPendingAssignItems.get(segmentIndex-1));
					segmentsList.add(segmentItem);
					segmentsList.add(assignedOrPendingAssignItems.get(segmentIndex+1));
					
				}else if(previousIndex+2 == segmentIndex){
					// add only those segment and it's least/high facility which are contiguous
					// otherwise ignore previous or successive segment
					segmentsList.add(segmentItem);
					segmentsList.add(assignedOrPendingAssignItems.get(segmentIndex+1));
				}
				previousIndex = segmentIndex;
				
			}
			// Reverse the Pipe Configuration
			reverseSegmentOrientation(connectivityPath, allSegments, segmentsList);
			
			// Switch back the context to Design Version
			ConnectivityUtils.switchContext(designVersion);
			flushTransaction();
			
		}finally {
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) log.debug("", new Object[]{"Leaving ConnectivityManager.reverseSegmentsOrientation()"});
		}
		return connectivityTrail;
	}


	/**
	 * validate Segments for orientation
	 * - Segment is not part of an inter-connection
	 * - The segments are in Assigned or Pending Assigned state
	 * - Are contiguous or not
	 * 
	 * @param connectivityPath
	 * @param pathItems
	 * @throws ValidationException 
	 */
	private void validatePathItemsAndContinuity(PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> pathItems) throws ValidationException {
		List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
		List<PipeConfigurationItem> pendingAssignAndAssignedItems = filterPendingUnassignAndUnassigned(pathSegments);
		//Validates Segments of Connectivity path is part of inter-connection and what phase, they are.
		int previousSegmentIndex=0;
		int segmentIndex=0;
		for(PipeConfigurationItem pathItem:pathItems){
			boolean logError = false;
			// Segments are part of Inter-connection
			if(!pendingAssignAndAssignedItems.contains(pathItem)){
				logError = true;
			}else if(pathItem.getToEntity() instanceof PipeAssignmentToPipe){
				logError = true;
			}
			if(logError){
				Pipe pipe = null;
				if(pathItem.getToEntity() instanceof PipeAssignmentToPipe){
					pipe = ((PipeAssignmentToPipe)pathItem.getToEntity()).getResource();
				}else{
					// The error names either the item's own pipe or its first child's pipe.
					pipe = ((PipeAssignmentToPipe) pathItem.getChildConfigItems().get(0).getToEntity()).getResource();
				}
				log.validationException("connectivity.invalidSegment",new IllegalArgumentException(), pipe.getDisplayInfo());	
			}

			// Segments are contiguous or not
			int testIndex = 2;
			// This index counts all children of the path, including unassigned ones.
			segmentIndex = pathSegments.indexOf(pathItem); 
			if(previousSegmentIndex !=0 && previousSegmentIndex + testIndex != segmentIndex){
				log.validationException("connectivity.reverseOrientation.notContiguous",new IllegalArgumentException());	
			}
			previousSegmentIndex = segmentIndex;
		}
	}
    /**
     * Reverses the orientation of the path segments provided.<br>
     * Pre-Conditions:<br>
     * <ul>
     * <li> All the provided segments are already assigned to the connectivity path
     * <li> The 1st and last segments are already anchored with connectivity gaps
     * </ul>
     * Post-Conditions:<br>
     * <ul>
     * <li> All the PathSegment passed in the input will have their all properties
     * reverse oriented (A-Side properties will become Z-Side properties and
     * Z-Side properties will become A-Side properties)
     * <li>Thereafter all caller have to do is save the provided segments
     * </ul>
     *
     * @param connectivityPath the whole connectivity path on which the underlying segments are being
     * reverse oriented
     * @param allSegments All the segments on the connectivity path being reverse oriented
     * @param toBeReverseOrientedList the list of segments that are to be reverse-oriented
     * @throws ValidationException
     */
    private void reverseSegmentOrientation(final PipeConfigurationItem connectivityPath, final List<PipeConfigurationItem> allSegments, final List<PipeConfigurationItem> toBeReverseOrientedList) throws ValidationException {
        /**
         * Add all segments anchored to the un-anchored segment(s) to the input
         * list (of segments being reverse-oriented), then reverse them all
         */
        // reverse-orientating towards the A-side
        PipeConfigurationItem firstSegmentInList = toBeReverseOrientedList.get(0);
        // Both ends are read before the list is extended, and the list must not be empty.
        PipeConfigurationItem lastSegmentInList = toBeReverseOrientedList.get(toBeReverseOrientedList.size() - 1);


        Pipe pipeFirst = null;
        pipeFirst = firstSegmentInList.getDesignSegmentPipe();
        // An item without its own design pipe takes the pipe of its first child. The same fallback
        // resolves every segment's pipe below.
        if (pipeFirst == null && !Utils.isEmpty(firstSegmentInList.getChildConfigItems())) {
            pipeFirst = firstSegmentInList.getChildConfigItems().get(0).getDesignSegmentPipe();
        }

        if (!(pipeFirst instanceof ConnectivityGap)) {
            int firstSegmentIndex = allSegments.indexOf(firstSegmentInList);
            // A first segment already at the start of the path has nothing before it to extend
            // with. The segment is expected to be present in allSegments.
            if (firstSegmentIndex != 0) {
                PipeConfigurationItem oneBefore = allSegments.get(firstSegmentIndex - 1);
                Pipe pipe = oneBefore.getDesignSegmentPipe();
                if (pipe == null && !Utils.isEmpty(oneBefore.getChildConfigItems())) {
                    pipe = oneBefore.getChildConfigItems().get(0).getDesignSegmentPipe();
                }

                if (pipe instanceof ConnectivityGap) {
                    // The caller's list is extended in place, so it must be mutable, and on return
                    // it also holds the adjacent gap.
                    toBeReverseOrientedList.add(0, oneBefore);
                } else {
                    log.validationException("connectivity.nonUnAnchored", new IllegalArgumentException());
                }
            }
        }

        // reverse-orientating towards the Z-side
        Pipe pipeLast = null;
        pipeLast = lastSegmentInList.getDesignSegmentPipe();
        if (pipeLast == null && !Utils.isEmpty(lastSegmentInList.getChildConfigItems())) {
            pipeLast = lastSegmentInList.getChildConfigItems().get(0).getDesignSegmentPipe();
        }

        if (!(pipeLast instanceof ConnectivityGap)) {
            int lastSegmentIndex = allSegments.indexOf(lastSegmentInList);
            // Extends only when the last segment is found and is not already the final one on the
            // path.
            if (lastSegmentIndex >= 0 && lastSegmentIndex < allSegments.size() - 1) {
                PipeConfigurationItem oneAfter = allSegments.get(lastSegmentIndex + 1);
                Pipe pipe = oneAfter.getDesignSegmentPipe();
                if (pipe == null && !Utils.isEmpty(oneAfter.getChildConfigItems())) {
                    pipe = oneAfter.getChildConfigItems().get(0).getDesignSegmentPipe();
                }
                if (pipe instanceof ConnectivityGap) {
                    toBeReverseOrientedList.add(oneAfter);
                } else {
                    log.validationException("connectivity.nonUnAnchored", new IllegalArgumentException());
                }
            }
        }
        // Both ends of the extended list are cast to ConnectivityGap, directly or through their
        // first child. So each end must resolve to a gap here; any other pipe type raises
        // ClassCastException, and a null leaves nothing to read getIsAcceptable from.
        ConnectivityGap firstGap = (ConnectivityGap) toBeReverseOrientedList.get(0).getDesignSegmentPipe();
        if (firstGap == null && !Utils.isEmpty(toBeReverseOrientedList.get(0).getChildConfigItems())) {
            firstGap = (ConnectivityGap) toBeReverseOrientedList.get(0).getChildConfigItems().get(0).getDesignSegmentPipe();
        }
        ConnectivityGap lastGap = (ConnectivityGap) toBeReverseOrientedList.get(toBeReverseOrientedList.size() - 1).getDesignSegmentPipe();
        if (lastGap == null && !Utils.isEmpty(toBeReverseOrientedList.get(toBeReverseOrientedList.size() - 1).getChildConfigItems())) {
            lastGap = (ConnectivityGap) toBeReverseOrientedList.get(toBeReverseOrientedList.size() - 1).getChildConfigItems().get(0).getDesignSegmentPipe();
        }
        // An acceptable gap at either end rejects the request; only a run bounded by unacceptable
        // gaps is reversed.
        if (firstGap.getIsAcceptable() || lastGap.getIsAcceptable()) {
            /**
             * Right now, the first segment and the last segments in the list
             * are anchored and we're sure that this segment is at the extremes
             * of the path (either start or end) because the list started from
             * the 1st anchored segment and ended at the last anchored segment
             * on the path
             */
            log.validationException("connectivity.nonUnAnchored", new IllegalArgumentException());
        }

        /**
         * Reverse the entire list of segments (this has to be done under the
         * account that the first and last segments (and any segments prior to
         * and after these) are still anchored on each end of the path
         */
        Collections.reverse(toBeReverseOrientedList);

        // Reverse Orientation of segments on each list
        for (PipeConfigurationItem configItem : toBeReverseOrientedList) {
            // Reverse Orientation
            reverseOrientation(configItem);

            // Check for child segments in this parent segment (if any)
            List<PipeConfigurationItem> childConfigItems = configItem.getChildConfigItems();
            if (!Utils.isEmpty(childConfigItems)) {
                for (final PipeConfigurationItem childConfigItem : childConfigItems) {
                    reverseOrientation(childConfigItem);
                }
            }
            // Reverse A and Z End points of Connectivity Gap
            if (configItem.getDesignSegmentPipe() != null) {
                // Gap termination points are swapped only when the item has its own design pipe.
                // Child gaps are visited only when that pipe is not itself a gap.
                if (configItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
                    reverseAandZ((ConnectivityGap) configItem.getDesignSegmentPipe());
                } else if (!Utils.isEmpty(configItem.getChildConfigItems())) {
                    for (final PipeConfigurationItem item : configItem.getChildConfigItems()) {
                        if (item.getDesignSegmentPipe() instanceof ConnectivityGap) {
                            reverseAandZ((ConnectivityGap) item.getDesignSegmentPipe());
                        }
                    }
                }
            }
        }

        List<PipeConfigurationItem> childItems = connectivityPath.getChildConfigItems();
        // When the run covers the whole path, the reversed list replaces the children wholesale.
        // The path's child list must be mutable.
        if (childItems.size() == toBeReverseOrientedList.size()) {
            childItems.clear();
            childItems.addAll(toBeReverseOrientedList);
        } else {
            // Otherwise the reversed run is spliced in at the position of its first member and the
            // other segments keep their order. For example, children S1,G1,S2,S3,G2,S4 with run
            // G1,S2,S3,G2 become S1,G2,S3,S2,G1,S4. This relies on the run being contiguous in the
            // children.
            List<PipeConfigurationItem> newlyOrderedSegments = new ArrayList<PipeConfigurationItem>(childItems.size());
            boolean isReOrderedSegmentsAdded = false;
            for (PipeConfigurationItem configItem : childItems) {
                if (toBeReverseOrientedList.contains(configItem)) {
                    if (!isReOrderedSegmentsAdded) {
                        newlyOrderedSegments.addAll(toBeReverseOrientedList);
                        isReOrderedSegmentsAdded = true;
                    }
                } else {
                    newlyOrderedSegments.add(configItem);
                }
            }
            childItems.clear();
            childItems.addAll(newlyOrderedSegments);
        }
    }


    /**
     * Reverses the orientation of the segment. Switches all the property
     * information for the a-side to the z-side and vice versa.
     *
     * @param configItem {@link PipeConfigurationItem} for which a-side and
     * z-side are going to be reversed
     */
    private void reverseOrientation(final PipeConfigurationItem configItem) {
        // Swaps seven A/Z pairs. Each A value is held in a local before being overwritten, so
        // applying this twice restores the item. A new A/Z property must be added here or it stays
        // unreversed.
        String aDeviceDisplay = configItem.getADeviceDisplay();
        configItem.setADeviceDisplay(configItem.getZDeviceDisplay());
        configItem.setZDeviceDisplay(aDeviceDisplay);

        LogicalDevice aLD = configItem.getALogicalDevice();
        configItem.setALogicalDevice(configItem.getZLogicalDevice());
        configItem.setZLogicalDevice(aLD);

        DeviceInterface aDevice = configItem.getADeviceInterface();
        configItem.setADeviceInterface(configItem.getZDeviceInterface());
        configItem.setZDeviceInterface(aDevice);

        String aTermination = configItem.getATerminationDisplay();
        configItem.setATerminationDisplay(configItem.getZTerminationDisplay());
        configItem.setZTerminationDisplay(aTermination);

        GeographicLocation aLocation = configItem.getAGeographicLocation();
        configItem.setAGeographicLocation(configItem.getZGeographicLocation());
        configItem.setZGeographicLocation(aLocation);

        String aLocationDisplay = configItem.getALocationDisplay();
        configItem.setALocationDisplay(configItem.getZLocationDisplay());
        configItem.setZLocationDisplay(aLocationDisplay);

        NetworkEntityCode aNEC = configItem.getANetworkEntityCode();
        configItem.setANetworkEntityCode(configItem.getZNetworkEntityCode());
        configItem.setZNetworkEntityCode(aNEC);
    }


    /**
     * Reverses the A and Z End points for the given {@link ConnectivityGap} in
     * the {@link Pipe} designVersion.
     *
     * @param gap {@link ConnectivityGap} of which the end points should be
     * reversed
     */
    private void reverseAandZ(final ConnectivityGap gap) {
        // Assumes at least two termination points with A at index 0 and Z at index 1; fewer raises
        // IndexOutOfBoundsException. The list is rebuilt with exactly those two, swapped.
        List<PipePipeTPRel> gapTPs = gap.getPipeTerminationPoints();
        PipePipeTPRel gapATP = gapTPs.get(0);
        PipePipeTPRel gapZTP = gapTPs.get(1);
        List<PipePipeTPRel> newGapTPs = new ArrayList<PipePipeTPRel>(2);
        newGapTPs.add(gapZTP);
        newGapTPs.add(gapATP);
        gapTPs.clear();
        gapTPs.addAll(newGapTPs);
    }


    /**
     * With a null path, every transport item of the in-progress design version is checked;
     * otherwise the given path is validated against that version first. Detached entities are
     * reattached before use.
     */
    @Override
    public E checkLocationIntegrity(E connectivityTrail, PipeConfigurationItem connectivityPath) throws ValidationException {

        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.removeInterConnection()");
        }

        // The context is captured before any work so the finally block can restore it, and run the
        // policy check, on every exit.
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {
            if (connectivityTrail == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }
            if (connectivityTrail.isDetached()) {
                connectivityTrail = connect(connectivityTrail);
            }
            if (connectivityPath != null && connectivityPath.isDetached()) {
                connectivityPath = connect(connectivityPath);
            }

            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);

            if (designVersion == null) {
                log.error("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), connectivityTrail.getDisplayInfo());
            }
            if (connectivityPath != null) {
                validateConnectivityPath(designVersion, connectivityPath);
                /**
                 * Check location integrity for the a validly-existing
                 * connectivity path
                 */
                checkLocationIntegrity(designVersion, connectivityPath);

            } else {
                /**
                 * Check location integrity for all connectivity paths within
                 * this trail design
                 */
                List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(designVersion);
                if (!Utils.isEmpty(allPaths)) {
                    for (PipeConfigurationItem path : allPaths) {
                        checkLocationIntegrity(designVersion, path);
                    }
                }
            }
        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();

            if (isDebugEnabled) {
                log.debug("", "Leaving ConnectivityManager.removeInterConnection()");
            }
        }
        return connectivityTrail;
    }

    private boolean isPathContainesGoodGapOnly(List<PipeConfigurationItem> pathSegments) {

        boolean retVal = false;
        // True only for exactly one active segment whose own pipe is an acceptable gap; child
        // pipes are not consulted. Such a path needs no location check.
        if (pathSegments.size() == 1 && pathSegments.get(0).getDesignSegmentPipe() instanceof ConnectivityGap) {

            ConnectivityGap gap = (ConnectivityGap) pathSegments.get(0).getDesignSegmentPipe();
            if (gap.getIsAcceptable()) {
                retVal = true;
            }
        }
        return retVal;
    }
    private void validateUnacceptableGap(ConnectivityGap gap, Pipe trailPipe, int pathIndex) throws ValidationException {

        if (!gap.getIsAcceptable()) {
            // The path number in the message is one-based.
            log.validationError("connectivity.unacceptableGapExit",new Object[] { trailPipe.getDisplayInfo(),pathIndex + 1});
        }
    }
    private void checkLocationIntegrity(PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath) throws ValidationException {

        // The index is zero-based and shown one-based in messages, as path 1, 2 and so on.
        int pathIndex = PipeHelper.getAllTransportItems(designVersion).indexOf(connectivityPath);
        List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
        // Only segments left after filterPendingUnassignAndUnassigned take part in the chain
        // check; allSegments is not used again.
        List<PipeConfigurationItem> pathSegments = filterPendingUnassignAndUnassigned(allSegments);
        if (isPathContainesGoodGapOnly(pathSegments)) {
            return;
        }
        LogicalDevice prevLD = null;
        NetworkEntityCode prevNEC = null;
        GeographicLocation prevPL = null;
        Pipe trailPipe = designVersion.getPipe();
        PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(trailPipe);
        List<DeviceInterface> terminatedDIs = ConnectivityUtils
                .getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if (!Utils.isEmpty(terminatedDIs)) {
            // The first terminated interface's device stands for the A end. When none is assigned
            // or pending, the device check is skipped for the first segment.
            prevLD = terminatedDIs.get(0).getParentLogicalDevice();
        }
        prevNEC = aEndPoint.getNetworkEntityCode();
        prevPL = aEndPoint.getPropertyLocation();
        Pipe segment = null;
        for (PipeConfigurationItem pathSegment : pathSegments) {
            segment = pathSegment.getDesignSegmentPipe();
            LogicalDevice aSideLD = null;
            NetworkEntityCode aSideNEC = null;
            GeographicLocation aSidePL = null;
            aSideLD = pathSegment.getALogicalDevice();
            aSideNEC = pathSegment.getANetworkEntityCode();
            aSidePL = pathSegment.getAGeographicLocation();

            // Only the pipe falls back to the first child. The A-side values above are always read
            // from the parent item itself.
            if (segment == null && !Utils.isEmpty(pathSegment.getChildConfigItems())) {
                segment = pathSegment.getChildConfigItems().get(0).getDesignSegmentPipe();
            }

            if (segment instanceof ConnectivityGap) {
                validateUnacceptableGap((ConnectivityGap) segment, trailPipe, pathIndex);
            }
            boolean logError = false;
            // Device comparison takes precedence: when both devices are known and differ, only
            // their top parents decide, and NEC and location are not compared. NEC is checked only
            // when the device check does not apply, and location only when neither earlier check
            // applies.
            if (prevLD != null && aSideLD != null && !prevLD.equals(aSideLD)) {
                LogicalDevice prevLdParent = DeviceUtils.findTopParentLogicalDevice(prevLD);
                LogicalDevice asideLDParent = DeviceUtils.findTopParentLogicalDevice(aSideLD);
                if (prevLdParent != null && asideLDParent != null && !prevLdParent.equals(asideLDParent)) {
                    logError = true;
                }
            } else if (prevNEC != null && aSideNEC != null && !prevNEC.equals(aSideNEC)) {
                logError = true;
            } else if (prevPL != null && aSidePL != null && !prevPL.equals(aSidePL)) {
                logError = true;
            }
            if (logError) {
                log.error("connectivity.locationIntegrityFailed", new IllegalArgumentException(), (pathIndex + 1),
                        segment.getDisplayInfo());
            }
            // The Z side of this segment becomes the reference for the next one, even when an
            // error was just logged.
            prevLD = pathSegment.getZLogicalDevice();
            prevNEC = pathSegment.getZNetworkEntityCode();
            prevPL = pathSegment.getZGeographicLocation();
        }
        /**
         * If the path holds more than one segment and the last segment is not
         * a connectivity gap, check the integrity between the z-side of that
         * segment and the zEndPoint of the trail
         */
        if (pathSegments.size() > 1 && !(segment instanceof ConnectivityGap)) {
            LogicalDevice zSideLD = null;
            NetworkEntityCode zSideNEC = null;
            GeographicLocation zSidePL = null;
            // The Z end of the trail is checked only for paths with more than one active segment
            // whose last resolved pipe is not a gap.
            PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(trailPipe);
            terminatedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED,
                    AssignmentState.PENDING_ASSIGN);
            if (!Utils.isEmpty(terminatedDIs)) {
                zSideLD = terminatedDIs.get(0).getParentLogicalDevice();
            }
            zSideNEC = zEndPoint.getNetworkEntityCode();
            zSidePL = zEndPoint.getPropertyLocation();

            // Unlike the loop above, a NEC or location mismatch at the Z end is reported only when
            // the devices also differ and resolve to different top parents, so matching or
            // same-parent devices hide NEC and location differences here.
            if ((prevNEC != null && zSideNEC != null && !prevNEC.equals(zSideNEC))
                    || (prevPL != null && zSidePL != null && !prevPL.equals(zSidePL))) {
                if (prevLD != null && zSideLD != null && !prevLD.equals(zSideLD)) {
                    LogicalDevice prevLdParent = DeviceUtils.findTopParentLogicalDevice(prevLD);
                    LogicalDevice zsideLDParent = DeviceUtils.findTopParentLogicalDevice(zSideLD);
                    if (prevLdParent != null && zsideLDParent != null && !prevLdParent.equals(zsideLDParent)) {
                        log.error("connectivity.locationIntegrityFailed", new IllegalArgumentException(),
                                (pathIndex + 1), segment.getDisplayInfo());
                    }
                }

            }
        }
    }


    /**
     * Validate the Connectivity trail to assign Device Interface resource
     *
     * @param connectivity {@link Connectivity}
     * @throws ValidationException
     */
    private void validateConnectivity(E connectivity) throws ValidationException {
        if (connectivity == null) {
            log.validationException("connectivity.connCannotBeNull", new IllegalArgumentException());
        }
        // A detached connectivity is reattached. A failure is reported as a validation error
        // instead of being propagated, and the reattached instance stays local to this method.
        if (connectivity.isDetached()) {
            try {
                connectivity = connect(connectivity);
            } catch (Exception e) {
                log.validationError("connectivity.connDoesNotExist", connectivity.getConnectivityIdentifier());
                log.error("", Boolean.FALSE, connectivity.toString());
            }
        }
    }

    /**
     * Validate the Device Interface resource to Connectivity trail
     *
     * @param di {@link DeviceInterface}
     * @throws ValidationException
     */
    private void validateDeviceInterface(DeviceInterface di) throws ValidationException {
        if (di == null) {
            log.validationException("connectivity.resourceCannotBeNull", new IllegalArgumentException());
        }
        // A failure to reattach is reported as a validation error instead of being propagated.
        if (di.isDetached()) {
            try {
                di = connect(di);
            } catch (Exception e) {
                log.validationError("", di.getDisplayInfo());
                log.error("", Boolean.FALSE, di.toString());
            }
        }
    }

    /**
     * Validate the assignment to check if the Device Interface is sub DI in
     * case the connection's pipeTP is not at container DI level.
     *
     */
    private void validateDIHierarchy(E connectivity, DeviceInterface di, final ConnectivityEndpoint endpoint)
            throws ValidationException {
        // Top-level interfaces always pass. A sub-interface is accepted only where the end point
        // allows virtual termination.
        if (di.getParentInterface() != null) {
            PipeTerminationPoint pipeTP = ConnectivityUtils.getEndPoint(connectivity, endpoint);
            boolean isVirtualTermination = ConnectivityUtils.isVirtualTerminationAllowed(pipeTP, di);
            if (!isVirtualTermination) {
                log.validationException("connectivity.termination.subDI", new IllegalArgumentException(),
                        di.getDisplayInfo());
            }
        }
    }



    /**
     * Validate if a Device Interface Resource can be assigned the Connectivity
     * trail
     *
     * @param connectivity {@link Connectivity}
     * @param di {@link DeviceInterface}
     * @param endpoint {@link ConnectivityEndpoint} specifies which end point
     * should be validated
     * @throws ValidationException
     */
    private void validateAssignDeviceInterface(E connectivity, DeviceInterface di, final ConnectivityEndpoint endpoint) throws ValidationException {
        // Validate if Connectivity trail exists
        validateConnectivity(connectivity);

        // Validate if device interface resource exists
        validateDeviceInterface(di);


        // Flow interfaces get the flow-specific check instead of the hierarchy check.
        if (!(di instanceof FlowInterface)) {
            // Validate the Device Interface Hierarchy
            validateDIHierarchy(connectivity, di, endpoint);
        } else {
            validateFlowInterface(connectivity, di);
        }

        // Validate Rate code
        validateRateCode(connectivity, di);

        // If there are errors previously in validations then no need of further validation.
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        // Reached only with no errors recorded so far. A missing in-progress design version is
        // logged, but the end point checks still run.
        if (ConnectivityUtils.getInProgressDesignVersion(connectivity) == null) {
            log.error("connectivity.noInProgressError", connectivity.getConnectivityIdentifier());
        }

        // Validate the NEC & Property location of logical device if populated with the one being assigned to DI
        // at each connection end.
        validateNetworkEntityLocation(connectivity, di, endpoint);

        // Both assigned and pending-assign count as occupying the end point, so a pending
        // assignment blocks another one.
        final AssignmentState[] validAssignmentStates = new AssignmentState[]{AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN};

        PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endpoint);
        List<Assignment> currentAssignements = ConnectivityUtils.getEndPointAssignments(ptp, validAssignmentStates);
        if (!Utils.isEmpty(currentAssignements)) {
            // Only the first existing assignment's resource is named in the message.
            log.validationError("connectivity.tpAlreadyTerminated", connectivity.getDisplayInfo(), currentAssignements.get(0).getResource().getDisplayInfo());
        }

        /**
         * A connectivity that already carries trails cannot have its
         * termination point assigned
         */
        Collection<P> pipes = getTrails(connectivity);
        if (!Utils.isEmpty(pipes)) {
            log.validationError("connectivity.tpAssignment.hasTrails", connectivity.getConnectivityIdentifier());
        }

    }



    /**
     * Validate the NEC & Property location of logical device if populated with the one being assigned to DI
     * at each connection end.
     *
     * @param conn - connectivity
     * @param di - DeviceInterface
     * @param endpoint - end point being validated
     * @throws ValidationException
     */
    private void validateNetworkEntityLocation(Connectivity conn, DeviceInterface di, final ConnectivityEndpoint endpoint)
            throws ValidationException {

        /**
         * Validate the NEC Location of logical device if populated with the one being assigned to DI
         *
         */
        if (!ConnectivityUtils.isValidNetworkEntityCode(conn, di, endpoint)) {
            PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(conn, endpoint);
            log.validationError("connectivity.netConnInterfaceNECMismatch", conn.getConnectivityIdentifier(),
                    di.getDisplayInfo(),
                    ptp.getNetworkEntityCode().getDisplayInfo());
        } else {

            /**
             * Validate the Property Location of logical device if populated with the one being assigned to DI at each
             * connection end.
             *
             */
            if (!ConnectivityUtils.isValidPropertyLocation(conn, di, endpoint)) {
                // Reached only when the NEC matches, so one end point never reports both an NEC
                // and a location mismatch.
                PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(conn, endpoint);
                log.validationError("connectivity.netConnInterfacePropLocMismatch", conn.getConnectivityIdentifier(),
                        di.getDisplayInfo(), ptp.getPropertyLocation().getDisplayInfo());
            }
        }
    }

	/**
	 * @param muxConn - the multiplex connectivity
	 * @param connRC - the rate code
	 * @param qty - qty
	 * @param signalAddresses - signal address
	 * @param isContiguousChannels - is contiguous channels
	 * @return the list of CTP
	 * @throws ValidationException
	 */
	private List<ConnectionTerminationPoint> findBestMatch(MultiplexedConnectivity muxConn, RateCode connRC, int qty,
			List<String> signalAddresses, boolean isContiguousChannels) throws ValidationException {

		// FIFO order makes the walk breadth-first, so CTPs on shallower levels are collected
		// before deeper ones.
		Queue treeTraversalQueue = new LinkedBlockingQueue();
		List<ConnectionTerminationPoint> returnedCTPList = new ArrayList<ConnectionTerminationPoint>();

		// get the root object from the trail
		TrailTerminationPoint ttp = (TrailTerminationPoint) TechnologyHelper
				.getPipeTerminationPoints(muxConn).iterator().next().getSignalTerminationPoint();
		// The walk starts from the trail termination point of the first pipe termination point
		// only; the others are not visited.
		treeTraversalQueue.add(ttp);

		boolean requirementMet = false;

		while (!treeTraversalQueue.isEmpty() && !requirementMet) {

			Object queueObj = treeTraversalQueue.remove();

			// get the child objects
			List<Object> signalArtifacts = TechnologyHelper.getChildObjects(queueObj);

			if (signalArtifacts != null && !signalArtifacts.isEmpty()) {
				// A level whose first child is a SignalTerminationPoint is treated as a leaf
				// level: its elements are scanned for CTPs and never queued, so the walk does not
				// go below it.
				if (signalArtifacts.get(0) instanceof SignalTerminationPoint) {

					for (Object stp : signalArtifacts) {
						if (stp instanceof ConnectionTerminationPoint) {

							boolean compatibleExists = TechnologyHelper.compatibilityExists(connRC,
									((ConnectionTerminationPoint) stp).getRateCode());

							// A CTP qualifies on an exact rate code match or on a compatible one;
							// compatibility is checked here regardless of any system setting.
							if (((ConnectionTerminationPoint) stp).getRateCode().equals(connRC) || compatibleExists) {
								// With no signal addresses given, any qualifying CTP is taken;
								// otherwise its signal address must be in the list.
								if (signalAddresses == null || signalAddresses.isEmpty()) {

									returnedCTPList.add(((ConnectionTerminationPoint) stp));
								} else if (signalAddresses.contains(((ConnectionTerminationPoint) stp)
										.getSignalAddress())) {

									returnedCTPList.add(((ConnectionTerminationPoint) stp));
								}
							}
						}
						// Checked after every element, so for a qty of one or more the list stops
						// growing at exactly qty.
						if (returnedCTPList.size() == qty) {
							requirementMet = true;
							break;
						}
					}
				} else {

					treeTraversalQueue.addAll(signalArtifacts);
				}
			}
		}

		// The list can hold fewer than qty CTPs when the tree runs out first; callers must check
		// its size.
		return returnedCTPList;
	}

	// Searches for pipe directly linked to a device by a) device interface
	// b) pipe termination point to device interface assignment
	private void buildDeviceSearchCriteria(ConnectivitySearchCriteria searchCriteria, Finder finder,
			StringBuilder filterStr, List<String> vars, List<String> params, List<Object> values) {

		if (searchCriteria.getLogicalDeviceSearchCriteria() != null) {
			LogicalDeviceSearchCriteria ldCrit = searchCriteria.getLogicalDeviceSearchCriteria();

			// Matches pipes interconnected through a device interface on a matching logical
			// device.
			String ccQuery = "SELECT sbrPipe1.entityId FROM Pipe sbrPipe1 WHERE  (  sbrPipe1.entityId in (select vIC.entityId from DeviceInterface vDI JOIN vDI.interConnections vIC where vDI.logicalDevice.entityId IN ( SELECT innerld1.entityId from LogicalDevice innerld1 where ( _GENERATED_FILTER_  ))))";
			// Matches pipes whose termination point is assigned a device interface on a matching
			// logical device.
			String diQuery = "SELECT sbrPipe2.entityId FROM Pipe sbrPipe2 JOIN sbrPipe2.pipeTerminationPoints vTPRel2 JOIN vTPRel2.pipeTerminationPoint vTP2 WHERE  (  vTP2.entityId in (select vDIPTP.pipeTerminationPointConsumer.entityId from DeviceInterfaceAssignmentToPipeTerminationPoint vDIPTP where vDIPTP.deviceInterface.parentLogicalDevice.entityId IN ( SELECT innerld2.entityId from LogicalDevice innerld2 where ( _GENERATED_FILTER_  ))))";

			StringBuilder ldFilter = new StringBuilder();
			StringBuilder diFilter = new StringBuilder();

			// Each subquery gets its own filter under its own alias, because the generated filter
			// names the alias. Both calls append to the shared params, values and vars, so the
			// parameters of both subqueries end up bound.
			QueryHelper.buildFilter(ldCrit, params, values, vars, ldFilter, finder, "innerld1",
					QueryHelper.ONE_TO_ONE, null, null);
			QueryHelper.buildFilter(ldCrit, params, values, vars, diFilter, finder, "innerld2",
					QueryHelper.ONE_TO_ONE, null, null);

			// quoteReplacement keeps any '$' or '\' in the generated filter from being read as a
			// group reference by replaceFirst.
			ccQuery = ccQuery.replaceFirst("_GENERATED_FILTER_", Matcher.quoteReplacement(ldFilter.toString()));
			diQuery = diQuery.replaceFirst("_GENERATED_FILTER_", Matcher.quoteReplacement(diFilter.toString()));

			StringBuilder finalFilter = new StringBuilder("(o.entityId IN ( " + ccQuery + ") OR o.entityId IN ( "
					+ diQuery + "))");

			// The first filter is added bare and later ones are joined with AND, so this criterion
			// narrows any filters already present.
			filterStr.append((filterStr.length() == 0 ? " ( " + finalFilter.toString() + " ) " : " AND ( "
					+ finalFilter.toString() + " ) "));
		}

	}

	/**
	 * Creates a <code>ConnectivitySearchCriteria</code> object for the
	 * ConnectivityManager. This method is meant to be used instead of the new
	 * operator.
	 * 
	 * @return <code>ConnectivitySearchCriteria</code>
	 */
	@Override
	public ConnectivitySearchCriteria makeConnectivitySearchCriteria() {
		return (ConnectivitySearchCriteria) new ConnectivitySearchCriteriaImpl();
	}

	protected void validateDeleteConnectivity(Collection conns) throws ValidationException {

		new ConnectivityDeleter().validateDeleteConnectivity(conns);
	}

	private void validateRateCode(Connectivity connectivity, DeviceInterface di) throws ValidationException {
		if (connectivity == null || di == null) {
			log.validationException("connectivity.termination.connOrDICannotBeNull", new IllegalArgumentException());
		}
		RateCode fromRateCode = connectivity.getRateCode();
		RateCode toRateCode = di.getRateCode();
		boolean isValid = false;
		// A flow interface is checked by bit rate rather than rate code. It passes when the
		// connectivity's capacity is at least the interface bit rate, e.g. a 10 Gbps rate against
		// a 1 Gbps interface.
		if (di instanceof FlowInterface) {
			FlowInterface flowInterface = (FlowInterface) di;
			BigDecimal fiBitRate = flowInterface.getFlowInterfaceBitRate();
			UnitOfMeasure fiUOM = flowInterface.getFlowInterfaceBitRateUoM();
			CapacityAmount fiCapacityAmount = new CapacityAmount(fiBitRate, fiUOM);
			CapacityAmount connCapacityAmount = deriveCapacityAmountFromConnectivity(connectivity, fromRateCode);
			isValid = new CapacityUtilities().isFirstCapAmountGreaterOrEqual(connCapacityAmount, fiCapacityAmount);
			if (isValid) {
				return;
			}
		} else {
			if (fromRateCode != null && fromRateCode.equals(toRateCode)) {
				return;
			}
		}
		boolean compatible = false;
		// Compatible rate codes are accepted only when this property is true; it defaults to
		// false, so otherwise only an exact match or enough flow capacity passes.
		boolean checkCompatibility = SystemConfig.getInstance().getBooleanProperty(
				"connectivity.termination.apply.compatibility", false);
		if (checkCompatibility) {
			compatible = TechnologyHelper.compatibilityExists(fromRateCode, toRateCode);
		}
		if (!compatible) {
			// A "-" stands in the error message for a missing rate code on either side.
			String rc1 = "-";
			String rc2 = "-";
			if (fromRateCode != null) {
				rc1 = fromRateCode.getName();
			}
			if (toRateCode != null) {
				rc2 = toRateCode.getName();
			}
			log.validationError("connectivity.termination.rateCodeMismatch",
					new Object[] { connectivity.getConnectivityIdentifier(), rc1, rc2 });
		}
	}

	private CapacityAmount deriveCapacityAmountFromConnectivity(Connectivity connectivity, RateCode fromRateCode) {
		BigDecimal fromBitRate = null;
		UnitOfMeasure fromUoM = null;
		// The connectivity's own rate code decides the branch, but the rate is read from the one
		// passed in; the only caller passes that same rate code.
		if (connectivity.getRateCode() != null) {
			fromBitRate = fromRateCode.getNominalBitRate();
			fromUoM = fromRateCode.getNominalBitRateUoM();
		} else if (connectivity instanceof ServiceConnectivity) {
			fromBitRate = ((ServiceConnectivity) connectivity).getCommittedInformationRate();
			fromUoM = ((ServiceConnectivity) connectivity).getCommittedInformationRateUoM();
		}
		return new CapacityAmount(fromBitRate, fromUoM);
	}

	private void validateAddingInterConnection(Pipe trail, DeviceInterface newSelectedDI) throws ValidationException {

		DeviceInterfaceAssignment assignment = this.getDICurrentAssignment(newSelectedDI);

		DeviceInterfaceAssignmentToPipeTerminationPoint assignmentToTP = null;
		PipeTerminationPoint channelTP = null;
		boolean hasChannelTerminated = false;

		Pipe assignedPipe = null;

		// Only an assignment to a pipe termination point is checked; other assignment kinds, or
		// none, pass.
		if (assignment != null && assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
			assignmentToTP = (DeviceInterfaceAssignmentToPipeTerminationPoint) assignment;
			channelTP = assignmentToTP.getPipeTerminationPointConsumer();

			// find out if the channelTP terminates a channel.
			if (channelTP != null) {
				PipeManager pipeManager = PersistenceHelper.makePipeManager();

				HashSet<Pipe> pipes = pipeManager.getPipes(channelTP);

				if (!Utils.isEmpty(pipes)) {
					// Only the first non-gap pipe on the termination point is examined; later
					// pipes are ignored.
					for (final Pipe pipe : pipes) {
						// gap trail cannot exists in a normal trail,
						// so we ignore gap trails.
						if (pipe.getGapPipe()) {
							continue;
						}
						// If the trail is reached before any other non-gap pipe, the interface is
						// already tied to it and nothing more is checked.
						if (pipe == trail) {
							// the channel already has association with the
							// trail.
							return;
						}
						hasChannelTerminated = true;
						assignedPipe = pipe;
						break;
					}
				}

				// if a channel has terminated, we'll need to check the pipe
				// assignment for the channel.

				if (hasChannelTerminated) {
					final Pipe consumer = getCurrentAssignmentConsumer(assignedPipe);

					// A terminated channel with no current consumer is rejected, with a message
					// chosen by the pipe type.
					if (consumer == null) {
						if (assignedPipe instanceof TDMChannel) {
							log.validationException("connectivity.channelNeedToAdd", new IllegalArgumentException(),
									((TDMChannel) assignedPipe).getConnectivityIdentifier());
						} else if (assignedPipe instanceof TDMFacility) {
							log.validationException("connectivity.facilityCannotAdd", new IllegalArgumentException(),
									((TDMFacility) assignedPipe).getConnectivityIdentifier());
						} else {
							log.validationException("connectivity.pipeNeedToAdd", new IllegalArgumentException(),
									assignedPipe.getId());
						}
					} else if (consumer != trail) {
						// the pipe has been assigned to another trail.
						String displayInfo = null;
						if (consumer instanceof Connectivity) {
							displayInfo = ((Connectivity) consumer).getConnectivityIdentifier();
						} else {
							displayInfo = consumer.getId();
						}

						log.validationException("channelConsumedByOtherTrail", new IllegalArgumentException(),
								displayInfo);
					}
				}
			}
		}

	}

	/**
	 * Get Device interface current assignment.
	 * 
	 * @param newSelectedDI
	 *            device interface.
	 * @return assignment.
	 */
	private DeviceInterfaceAssignment getDICurrentAssignment(DeviceInterface newSelectedDI)
			throws ValidationException {

		DeviceInterfaceAssignment assignment = null;
		ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
		Collection<? extends Consumer> consumers = cMgr.getConsumers(newSelectedDI);

		// An assignment in ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN is returned at once. If
		// none is in those states, the last DeviceInterfaceAssignment seen is returned whatever
		// its state, or null if there is none.
		if (!Utils.isEmpty(consumers)) {
			for (Consumer consumer : consumers) {
				if (consumer instanceof Assignment) {
					Assignment assign = (Assignment) consumer;
					if (assign instanceof DeviceInterfaceAssignment) {
						assignment = (DeviceInterfaceAssignment) consumer;
						AssignmentState status = assignment.getAdminState();

						if (status == AssignmentState.ASSIGNED || status == AssignmentState.PENDING_ASSIGN
								|| status == AssignmentState.PENDING_UNASSIGN) {
							return assignment;
						}
					}
				}
			}
		}
		return assignment;
	}

	/**
	 * Get the current assignment for the given pipe.
	 * 
	 * @param pipe
	 *            - pipe.
	 * @return assignment to pipe.
	 * @throws ValidationException
	 */
	private PipeAssignment getPipeCurrentAssignment(Pipe pipe) throws ValidationException {

		PipeAssignment assignment = null;
		ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
		Collection<? extends Consumer> consumers = cMgr.getConsumers(pipe);

		// Same rule as for device interfaces: the first assignment in ASSIGNED, PENDING_ASSIGN or
		// PENDING_UNASSIGN wins. Otherwise the last PipeAssignment seen is returned in any state,
		// or null.
		if (!Utils.isEmpty(consumers)) {
			for (Consumer consumer : consumers) {
				if (consumer instanceof Assignment) {
					Assignment assign = (Assignment) consumer;
					if (assign instanceof PipeAssignment) {
						assignment = (PipeAssignment) consumer;
						AssignmentState status = assignment.getAdminState();

						if (status == AssignmentState.ASSIGNED || status == AssignmentState.PENDING_ASSIGN
								|| status == AssignmentState.PENDING_UNASSIGN) {
							return assignment;
						}
					}
				}
			}
		}
		return assignment;
	}

	/**
	 * Deletes the given design version.
	 * 
	 * @param pcv
	 *            - pipe configuration version.
	 * @throws ValidationException
	 * @see PipeConfigurationManager#deletePipeConfigurationVersion(PipeConfigurationVersion)
	 */
	@Override
	public void deleteDesignVersion(PipeConfigurationVersion pcv) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered deleteDesignVersion");
		}
		PipeConfigurationManager pcManager = PersistenceHelper
				.makePipeConfigurationManager();
		pcManager.deletePipeConfigurationVersion(pcv);

		if (isDebugEnabled) {
			log.debug("", "Completed deleteDesignVersion");
		}
	}

	// Adds filters on the service locations of the pipe termination points.
	private void addServiceLocationCriteria(ConnectivitySearchCriteria searchCriteria, Finder afinder,
			StringBuilder filterStr, List<String> vars, List<String> params, List<Object> values)
			throws ValidationException {
		// Each service location that is set adds its own AND-ed filter on the location name,
		// limited to service locations. A criterion that is present but has no value set adds
		// nothing.
		if (searchCriteria.getServiceLocation1() != null) {
			if (searchCriteria.getServiceLocation1().isValueSet()) {
				LocationSearchCriteria propertyLocationCriteria = PersistenceHelper.makeLocationManager()
						.makePropertyLocationSearchCriteria();
				propertyLocationCriteria.makeDirty();
				propertyLocationCriteria.setIsServiceLocationOnly(true);
				CriteriaItem attr = propertyLocationCriteria.makeCriteriaItem();
				attr.setValue(searchCriteria.getServiceLocation1().getValue());
				attr.setOperator(searchCriteria.getServiceLocation1().getOperator());
				attr.setName("name");
				propertyLocationCriteria.setPropertyName(attr);
				StringBuilder locFilterStr = new StringBuilder("");
				QueryHelper.buildFilter(propertyLocationCriteria, params, values, vars, locFilterStr, afinder,
						"pipeTerminationPoints.pipeTerminationPoint.propertyLocation", QueryHelper.ONE_TO_ONE, null,
						null);
				filterStr.append((filterStr.length() == 0 ? " ( " + locFilterStr + " ) " : " AND ( " + locFilterStr
						+ " ) "));
			}
		}
		if (searchCriteria.getServiceLocation2() != null) {
			if (searchCriteria.getServiceLocation2().isValueSet()) {
				LocationSearchCriteria propertyLocationCriteria = PersistenceHelper.makeLocationManager()
						.makePropertyLocationSearchCriteria();
				propertyLocationCriteria.makeDirty();
				propertyLocationCriteria.setIsServiceLocationOnly(true);
				CriteriaItem attr = propertyLocationCriteria.makeCriteriaItem();
				attr.setValue(searchCriteria.getServiceLocation2().getValue());
				attr.setOperator(searchCriteria.getServiceLocation2().getOperator());
				attr.setName("name");
				propertyLocationCriteria.setPropertyName(attr);

				StringBuilder locFilterStr = new StringBuilder("");
				QueryHelper.buildFilter(propertyLocationCriteria, params, values, vars, locFilterStr, afinder,
						"pipeTerminationPoints.pipeTerminationPoint.propertyLocation", QueryHelper.ONE_TO_ONE, null,
						null);

				filterStr.append((filterStr.length() == 0 ? " ( " + locFilterStr + " ) " : " AND ( " + locFilterStr
						+ " ) "));
			}
		}

	}

	/**
	 * Return the root device interface for the given DeviceInterface.
	 * 
	 * @param addingDI
	 *            The desired device interface.
	 * @return The root device interface or the same device interface if the
	 *         provided device interface has no parent.
	 */
	public DeviceInterface getRootDeviceInterface(DeviceInterface addingDI) {

		// Recurses once per parent level; a null argument fails on the first call.
		if (addingDI.getParentInterface() != null) {
			return getRootDeviceInterface(addingDI.getParentInterface());
		}
		return addingDI;
	}

	/**
	 * Validates all the conditions before disconnect of Connectivity
	 * 
	 * @param connectivity
	 *            - validate this connectivity
	 * @throws ValidationException
	 */
	protected void validateDisconnect(Connectivity connectivity) throws ValidationException {

		// Must be in INSTALLED or UNAVAILABLE state
		if (!connectivity.getAdminState().getLocalizedValue()
				.equals(InventoryState.INSTALLED.getLocalizedValue())
				&& !connectivity.getAdminState().getLocalizedValue()
						.equals(InventoryState.UNAVAILABLE.getLocalizedValue())) {
			log.validationError("connectivity.disconnect.invalidState");
		}
		// Must not have an IN_PROGRESS active configuration' Version
		if (ConnectivityUtils.getInProgressDesignVersion(connectivity) != null) {
			log.validationError("connectivity.disconnect.inprogressversion");
		}
		// Must not have any associated Trails.
		Collection trails = connectivity.getTrails();
		if (!Utils.isEmpty(trails)) {
			log.validationError("connectivity.disconnect.hasTrails");
		}

		// validate if associated to NetworkEdge
		Collection networkEdges = ((Pipe) connectivity).getNetworkEdges();
		if (!Utils.isEmpty(networkEdges)) {
			// A service connectivity may stay on a network edge; any other connectivity on one is
			// rejected.
			if (connectivity instanceof ServiceConnectivity) {

				// allow not to throw error, in case of SC in case of Service
				// Order flow
			} else {
				log.validationError("connectivity.disconnectAssociatedToNetworkEdge", connectivity.getDisplayInfo());
			}
		}

		if (connectivity.getCurrentAssignment() != null
				&& connectivity.getCurrentAssignment() instanceof PipeAssignmentToService) {
			// A service connectivity whose service assignment is PENDING_UNASSIGN returns here, so
			// the active configuration reference check below is skipped for it.
			if (connectivity instanceof ServiceConnectivity
					&& connectivity.getCurrentAssignment().getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
				return;
			} else {
				log.validationError("connectivity.disconnect.associatedToService");
			}
		}

		List<Connectivity> connList = new ArrayList<Connectivity>();
		connList.add(connectivity);
		// Run last, and only when no earlier return was taken; it checks active configuration
		// references for the disconnect action.
		validateActiveConfigurationReferences(ActionType.DISCONNECT, connList);
	}

    protected void processDisconnectPipe(Connectivity connectivity) throws ValidationException {
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        PipeConfigurationVersion pcv = null;
        ConnectivityManager connMgr = PersistenceHelper.makeConnectivityManager();
        Connectivity connectivityReturned = connectivity;
        pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
        if (pcv == null) {
         // Performing a design to disconnect.  Create a design.
            connectivityReturned = connMgr.createDesignVersion(connectivity);
        }
        // Stop if creating the design version reported errors, since the steps below need an
        // in-progress version to work on.
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
        // Re-read from the returned connectivity, because createDesignVersion may hand back a
        // different instance. When a design already existed, this finds the same version as above.
        pcv = ConnectivityUtils.getInProgressDesignVersion(connectivityReturned);
        moveAssignmentsToPendingUnassign(pcv, connectivity); 
        List<PipeConfigurationItem> paths = PipeHelper.getAllTransportItems(pcv);
        if (!Utils.isEmpty(paths)) {
            // Gaps can sit directly under a path item or one level lower under a segment item.
            // Both levels are accepted with the reason "Disconnected", and deeper levels are not
            // visited.
            for (PipeConfigurationItem path : paths) {
                List<PipeConfigurationItem> childItems = path.getChildConfigItems();
                if (!Utils.isEmpty(childItems)) {
                    for (PipeConfigurationItem childItem : childItems) {
                        if (childItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
                            connMgr.acceptGap((ConnectivityGap) childItem.getDesignSegmentPipe(), "Disconnected");
                        }
                        List<PipeConfigurationItem> childGapItems = childItem.getChildConfigItems();
                        if (!Utils.isEmpty(childGapItems)) {
                            for (PipeConfigurationItem childGapItem : childGapItems) {
                                if (childGapItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
                                    connMgr.acceptGap(
                                            (ConnectivityGap) childGapItem.getDesignSegmentPipe(), "Disconnected");

                                }
                            }
                        }
                    }
                }
            }
        }
        // Obtain a connected instance before the state transitions below modify it.
        connectivity = connect(connectivity);
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        // The business interaction captured on entry, before any design version was created, is
        // switched back in here when the current context is a design version. The disconnect
        // transitions below are then recorded against it.
        if (currentBI instanceof PipeConfigurationVersion) {
            biMgr.switchContext(bi, null); // Switch context to associate provide
            // assignment to the sub bi
        }
        // The connectivity is transitioned first, then each provided child pipe by the same rules.
        // Each child pipe is cast to Connectivity.
        transitionPipetoDisconnect(connectivity, pipeMgr);
        for (Pipe childPipe : pipeMgr.getProvideChildPipes(connectivity, null)) {
            transitionPipetoDisconnect((Connectivity) childPipe, pipeMgr);
        }

        // Topology is removed only when no step so far reported errors. Only the parent
        // connectivity is sent.
        if(!FeedbackProviderImpl.hasErrors()){
            Collection<TopologyObject> pipesToBeDisconnected = new ArrayList <TopologyObject> ();
            pipesToBeDisconnected.add(connectivity);
            TopologyMsgHandler.deleteTopology(pipesToBeDisconnected);
        }
    }

    /**
     * Clears every transport path of the design version. The manager is chosen by the runtime
     * class of the given connectivity, while the cleared entity is the version's configurable,
     * cast to Connectivity.
     */
    public void moveAssignmentsToPendingUnassign(PipeConfigurationVersion pcv, Connectivity connectivity) throws ValidationException {
        Configurable configurable =  pcv.getConfigurable();
        List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(pcv);
        for(PipeConfigurationItem pcItem : allPaths) {
            PersistenceHelper.makeConnectivityManager(connectivity.getClass()).clearConnectivityPath((Connectivity)configurable, pcItem); 
        }    
    }

    /**
     * Moves the pipe and what hangs off it to DISCONNECT: trail paths with their segment relations
     * and trail pipe relations, then each termination point. Each termination point is preceded by
     * its enabled child relations and followed by its signal termination point.
     */
    public void transitionPipetoDisconnect(Connectivity pipe, PipeManager pipeMgr) throws ValidationException{
        transition(pipe, ResourceAction.DISCONNECT);
        for (TrailPath trailPath : pipe.getTrailPaths()) {
            transition(trailPath, ResourceAction.DISCONNECT);
            for (TrailPipeRelTrailPathRel trailPipeRelTrailPathRel : trailPath.getPipeSegments()) {
                transition(trailPipeRelTrailPathRel, ResourceAction.DISCONNECT);
                transition(trailPipeRelTrailPathRel.getTrailPipeRel(), ResourceAction.DISCONNECT);
            }
        }

        // Child termination point relations of type ENABLED are disconnected before the parent
        // termination point itself.
        for (PipePipeTPRel pipePipeTPRel : pipe.getPipeTerminationPoints()) {
            List<PipeTPPipeTPRel> pipeTPRels = new ArrayList<PipeTPPipeTPRel>();
            ChildPipeTerminationPointSearchCriteria criteria = pipeMgr.makeChildPipeTerminationPointSearchCriteria();
            criteria.setParentPipeTerminationPoint(pipePipeTPRel.getPipeTerminationPoint());
            criteria.setPipeTPRelType(PipeTPRelType.ENABLED);
            pipeTPRels = pipeMgr.findChildPipeTerminationPoints(criteria);
            if (!Utils.isEmpty(pipeTPRels)) {
                for(PipeTPPipeTPRel pipeTpPipeTpRel : pipeTPRels) {
                    transition(pipeTpPipeTpRel, ResourceAction.DISCONNECT);
                }
            }
            transition(pipePipeTPRel.getPipeTerminationPoint(), ResourceAction.DISCONNECT);
            // Signal termination points that are neither trail nor connection termination points
            // are left unchanged.
            if(pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint() != null) {
                if (pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint() instanceof TrailTerminationPoint) {
                    transition((TrailTerminationPoint)pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint(), ResourceAction.DISCONNECT);
                } else if (pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint() instanceof ConnectionTerminationPoint) {
                    transition((ConnectionTerminationPoint)pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint(), ResourceAction.DISCONNECT);
                }
            }
        }

    }
    
    /**
     * Only NetworkConnectivity entities are handled. They are deleted through the TDM connectivity
     * manager and true is returned. Any other entity is left as is and false is returned.
     */
    @Override
    public boolean disassociateEntityFromBusinessInteraction(Persistent master)  throws ValidationException{
        if (master instanceof NetworkConnectivity){
            TDMConnectivityManager connMgr = 
                    (TDMConnectivityManager)PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
            connMgr.deleteConnectivity(Collections.singleton((NetworkConnectivity)master));
            return true;
        }   
        return false;
    }

    /**
     * Passes null for the gap item list, so the call is not treated as coming from grooming.
     */
    @Override
    public E addSegmentsToConnectivityDesignPath(E connectivityTrail, PipeConfigurationItem connectivityPath,
            PipeConfigurationItem gapParentItem, List<List<Pipe>> pathSegments) throws ValidationException {
        return addSegmentsToConnectivityDesignPath(connectivityTrail, connectivityPath, gapParentItem, pathSegments, null);
    }

    /**
     * The caller's business interaction is captured first and restored in the finally block
     * whether the method returns or throws. The request policy is also checked on every exit.
     */
    protected E addSegmentsToConnectivityDesignPath(E connectivityTrail, PipeConfigurationItem connectivityPath,
            PipeConfigurationItem gapParentItem, List<List<Pipe>> pathSegments, List<PipeConfigurationItem> newlyCreatedGapItems) throws ValidationException {
        if (isDebugEnabled)
            log.debug("", "Entered ConnectivityManager.addSegmentsToConnectivityPath()");
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment() //NOPMD
                .getBusinessInteraction();
        ConnectivityUtils.setSecondaryBusinessInteraction();
        try {
            // Validate input parameters
            if ((connectivityTrail == null) || (connectivityPath == null) || (gapParentItem == null)
                    || Utils.isEmpty(pathSegments)) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }
            // Connect the entities involved
            if (connectivityTrail.isDetached()) {
                connectivityTrail = connect(connectivityTrail);
            }
            if (connectivityPath.isDetached()) {
                connectivityPath = connect(connectivityPath);
            }
            if (gapParentItem.isDetached()) {
                gapParentItem = connect(gapParentItem);
            }
            List<List<Pipe>> segments = new ArrayList<List<Pipe>>();
            for (List<Pipe> pipeList : pathSegments) {
                pipeList = connect(pipeList);
                // Verify that @param connectivityPath's child items doesnt' already contain the facility pipes from @param pathSegments list.
                Pipe facilityPipe = null;
                // For a channel the facility is the parent of the first pipe, otherwise it is the
                // first pipe itself. An empty list yields no facility and skips the duplicate
                // check.
                if (!Utils.isEmpty(pipeList)) {
                    PipeRel pipeRel = pipeList.get(0).getParentPipe();
                    if (pipeRel != null) {
                        // Path has only channels and not gap.So parent pipe exist
                        facilityPipe = pipeRel.getParentPipe(); 
                    } else {
                        // Path has gaps or interconnections
                        facilityPipe = pipeList.get(0); 
                    }
                }
                if (facilityPipe != null) {
                   validateDuplicateFacility(connectivityPath, facilityPipe); 
                }
                segments.add(pipeList);
            }
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(),
                        connectivityTrail.getDisplayInfo());
            }

            // Verify that input parameter @param connectivityPath is part of @param designVersion
            validateConnectivityPath(designVersion, connectivityPath);
            validateGapItem(connectivityPath, gapParentItem);

            // Terminations on only one end for packet connectivity over packet
            // connectivity is not supported.
            validateTerminationsForPacketOverPacket(connectivityTrail, segments);

            // Must be read before enableConnectivityPathForVCAT adds child items to the path.
            // Otherwise the count would include the new segments and the gap would always be
            // treated as sharing the path with other segments.
            int initialSegmentCount = connectivityPath.getChildConfigItems().size();
            List<PipeConfigurationItem> segmentItems = null;
            segmentItems = enableConnectivityPathForVCAT(connectivityTrail, designVersion, connectivityPath,
                    gapParentItem, segments,newlyCreatedGapItems);

            // If the path already had other segments, replace the gap with the new segment items
            if (initialSegmentCount > 1) {
                replaceGapWithNewSegments(connectivityPath, gapParentItem, segmentItems);
            }

            // The gap and its item are deleted whether or not the gap was replaced among other
            // segments.
            deleteGapAndGapItem(gapParentItem, connectivityTrail);

            // Flushed under the design version so the changes are written against it. The finally
            // block then restores the caller's context.
            ConnectivityUtils.switchContext(designVersion);
            flushTransaction();
        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();
            if (isDebugEnabled)
                log.debug("", "Leaving ConnectivityManager.addSegmentsToConnectivityPath()");
        }
        return connectivityTrail;
    }

    private List<PipeConfigurationItem> enableConnectivityPathForVCAT(E connectivityTrail,
            PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath,
            PipeConfigurationItem gapParentItem, List<List<Pipe>> pathSegments, List<PipeConfigurationItem> newlyCreatedGapItems) throws ValidationException {
        List<PipeConfigurationItem> segmentItems = null;
        validatePathSegments(pathSegments);
        boolean isFromGroom = false;
        // A non-null list, even an empty one, marks the call as coming from grooming, and that
        // flag is passed to resolveGap. The public overload passes null.
        if (newlyCreatedGapItems != null) {
            isFromGroom = true;
        }

        // Only the first pipe of the first list decides whether the segments are used as given or
        // resolved through resolveGap. Both that list and that pipe must therefore be present.
        boolean isGapOrInterConnection = ConnectivityUtils.isGapOrInterConnection(pathSegments.get(0).get(0));
        List<List<Pipe>> channels = pathSegments;
        PersistenceHelper.makeConfigurationManager(designVersion.getConfigItems()
                .get(0).getClass());
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
        if (!Utils.isEmpty(channels)) {
            segmentItems = new ArrayList<PipeConfigurationItem>();
            ConnectivityUtils.switchContext(designVersion);
            List<List<Pipe>> connectivities = isGapOrInterConnection ? channels : resolveGap(
                    connectivityTrail, gapParentItem, channels, isFromGroom);
            // Orientation is prepared with contexts swapped, and the swap is undone only if it
            // actually took place.
            boolean swapped = ConnectivityUtils.swapContexts(true);
            Map<Pipe, OrientedSegment> orientationMap = null;
            // A single list that starts with an interconnection is oriented relative to the gap
            // item. Every other case is oriented from the lists alone.
            if (connectivities.size() == 1 && connectivities.get(0).get(0) instanceof InterConnection) {
                orientationMap = prepareSegmentOrientationMap(connectivities.get(0), gapParentItem);
            } else {
                orientationMap = prepareSegmentOrientationMap(connectivities);
            }
            if (swapped) {
                ConnectivityUtils.swapContexts(false);
            }
            flushTransaction();
            PipeConfigurationItem facilityItem = null;
            Pipe connectivity = null;
            List<Pipe> pipesWithCapacity = new ArrayList<Pipe>();
            // Collects the pipes whose capacity topology is refreshed below. For a packet
            // connectivity that is the pipe itself. For a channel it is the parent pipe. For other
            // pipes without a parent, the pipe is added only when it provides capacity. Gaps and
            // interconnections add nothing here.
            for (List<Pipe> vcatChannels : connectivities) {
                connectivity = vcatChannels.get(0);
                if (ConnectivityUtils.isGapOrInterConnection(connectivity)) {
                    facilityItem = enableConnectivityTrailWithGapsOrInterconnectionsForVCAT(vcatChannels,
                            designVersion, connectivityPath, orientationMap, newlyCreatedGapItems);
                    segmentItems.add(facilityItem);
                } else if (connectivity instanceof PacketConnectivity) {
                    facilityItem = enableConnectivityTrailWithPacketConnectivity(connectivityTrail,
                            connectivity, designVersion, connectivityPath, orientationMap);
                    setIPInfoOnConfigItem(facilityItem);
                    segmentItems.add(facilityItem);
                    pipesWithCapacity.add(connectivity);
                } else if (connectivity instanceof MultiplexedChannel) {
                    // The number of channels in the list must match the quantity the trail
                    // supports for the channels' rate code.
                    verifyIfChannelsCanEnableConnectivity(connectivityTrail, vcatChannels,((MultiplexedConnectivity)connectivity).getRateCode());
                    facilityItem = enableConnectivityTrailWithChannelsForVCAT(connectivityTrail, vcatChannels,
                            designVersion, connectivityPath, orientationMap);
                    setIPInfoOnConfigItem(facilityItem);
                    segmentItems.add(facilityItem);
                    Pipe parentPipe = ConnectivityUtils.getParentPipe(connectivity);
                    pipesWithCapacity.add(parentPipe);
                } else {
                    facilityItem = enableConnectivityTrailWithChannelsForVCAT(connectivityTrail, vcatChannels,
                            designVersion, connectivityPath, orientationMap);
                    setIPInfoOnConfigItem(facilityItem);
                    segmentItems.add(facilityItem);
                    Pipe parentPipe = ConnectivityUtils.getParentPipe(connectivity);
                    if (parentPipe == null) {
                        if (connectivity!=null && connectivity.getCapacityProvided() != null) {
                            pipesWithCapacity.add(connectivity);
                        }
                    }else { 
                        pipesWithCapacity.add(parentPipe);
                    }
                }
            }

            ConnectivityUtils.switchContext(designVersion);
            flushTransaction();
            // Capacity updates run with no business interaction context. The design version
            // context is set again afterwards, so the caller finds the same context as before this
            // block.
            ConnectivityUtils.switchContext(null);
            for (List<Pipe> vcatChannels : connectivities) {
                for (Pipe channel : vcatChannels) {
                    if ((!ConnectivityUtils.isGapOrInterConnection(channel))) {
                        pipesWithCapacity.add(channel);
                    }
                }
            }
            if (!Utils.isEmpty(pipesWithCapacity)) {
            	TopologyMsgHandler.updatePipeCapacity(pipesWithCapacity);
                flushTransaction();
            }
            ConnectivityUtils.switchContext(designVersion);

        }
        return segmentItems;
    }

    /**
     * Example: if the trail supports 3 channels of the selected rate code, selecting 2 or 4
     * channels is reported. A rate code the trail does not list at all is reported after the loop.
     */
    private void verifyIfChannelsCanEnableConnectivity(Connectivity connectivity, List<Pipe> segments, RateCode channelRateCode) throws ValidationException {
        List<RateCodeAndQuantity> rateCodeAndQuantityList = ConnectivityUtils.getRateCodeSupportedBy(connectivity);
        int numberOfChannelsSelected = segments.size();
        boolean validRateCodeFound = false;
        for (RateCodeAndQuantity rateCodeAndQuantity : rateCodeAndQuantityList) {
            if(rateCodeAndQuantity.getRateCode().equals(channelRateCode)){
                validRateCodeFound = true;
                int quantity = rateCodeAndQuantity.getQuantity();
                if (numberOfChannelsSelected < quantity) {
                    log.validationException("connectivity.insufficient.channelsSelected", new IllegalArgumentException(),numberOfChannelsSelected,rateCodeAndQuantity.getQuantity(),rateCodeAndQuantity.getRateCode().getName());
                    continue;
                }
                if (numberOfChannelsSelected > quantity) {
                    log.validationException("connectivity.too.many.channelsSelected", new IllegalArgumentException(),numberOfChannelsSelected,rateCodeAndQuantity.getQuantity(),rateCodeAndQuantity.getRateCode().getName());
                }
            }
        }
        if (!validRateCodeFound) {
            log.validationException("connectivity.noMatchingRateCodeFound", new IllegalArgumentException(), channelRateCode.getName());
        }
    }

	/**
	 * Returns the trail's segments in order, with gap pipes placed between facility channels
	 * wherever no direct link is found. Each inner list is one segment.
	 */
	@SuppressWarnings("unchecked")
	public List<List<Pipe>> resolveGap(Pipe trail, PipeConfigurationItem gapParentItem,
			List<List<Pipe>> facilityChannels, boolean isFromGroom)
			throws ValidationException {
		List<List<Pipe>> returnListOfSegment = new ArrayList<>();

		// Check the inputs
		if (trail == null || gapParentItem == null
				|| Utils.isEmpty(facilityChannels)) {
			log.validationException(
					"connectivity.resolveGapInputError",
					new IllegalArgumentException());
		}
		// The returned flag decides whether the context is swapped back before returning.
		boolean swapped = ConnectivityUtils.swapContexts(true);
		// Start algorithm
		List<PipePipeTPRel> gapPTPs = new ArrayList<>();
		List<ConnectivityGap> gapList = new ArrayList<ConnectivityGap>();
		gapList = ConnectivityUtils.getGaps(gapParentItem);
		ConnectivityGap gap = null;
		if (Utils.isEmpty(gapList)) {
			log.validationException("connectivity.segmentPTPListIsNull",
					new IllegalArgumentException());
		}

		PipePipeTPRelType gapPTP_A_PipePipeTPRelType = null;
		PipePipeTPRelType gapPTP_Z_PipePipeTPRelType = null;
		int sizeList = facilityChannels.size();
		PipeTerminationPoint fromPTP_A = null;
		int index = 0;
		Pipe channel = null;
		List<PipeTerminationPoint> channelPTPs = null;
		PipeTerminationPoint channelPTP_A = null;
		PipeTerminationPoint channelPTP_Z = null;

		ConnectivityGapResolvationData gapDataContainer = new ConnectivityGapResolvationData();
		List<PipeTerminationPoint> gapPTP_As = new ArrayList<>();
		List<PipeTerminationPoint> gapPTP_Zs = new ArrayList<>();
		int row = 1;
		PipeTerminationPoint gapPTP_A = null;
		PipeTerminationPoint gapPTP_Z = null;
		// getEndPoints must give at least two points, read as A at 0 and Z at 1. Only the first
		// gap sets gapPTP_A and gapPTP_Z.
		for (ConnectivityGap gapConn : gapList) {
			List<PipeTerminationPoint> gapPoints = PipeHelper
					.getEndPoints(gapConn);
			if (Utils.isEmpty(gapPoints)
					|| !Utils.isEmpty(gapPoints) && gapPoints.size() < 2) {
				log.validationException("connectivity.segmentPTPListIsNull",
						new IllegalArgumentException());
			}
			// Save the PTP's from the Gap objects
			PipeTerminationPoint fromA = gapPoints.get(0);
			PipeTerminationPoint fromZ = gapPoints.get(1);
			gapPTP_As.add(fromA);
			gapPTP_Zs.add(fromZ);
			if (row == 1) {
				gapPTP_A = fromA;
				gapPTP_Z = fromZ;
				gapPTPs = gapConn.getPipeTerminationPoints();
				// Relationship types come only from the first gap. The A type is used for gaps
				// built at the start, the Z type for the closing gap.
				gapPTP_A_PipePipeTPRelType = gapPTPs.get(0)
						.getPipePipeTPRelType();
				gapPTP_Z_PipePipeTPRelType = gapPTPs.get(1)
						.getPipePipeTPRelType();
			}
			row++;
		}

		PipeTerminationPoint fromPTP = gapPTP_A;
		PipeTerminationPoint toPTP = null;
		List<PipeTerminationPoint> fromPTPs = new ArrayList<>();
		fromPTPs.addAll(gapPTP_As);
		List<PipeTerminationPoint> toPTPs = new ArrayList<>();
		Pipe nextChannel = null;
		boolean gapPTP_Z_checked = false;
		List<Pipe> pipeTemps = null;
		int extraOne = 0;
		PipeTerminationPoint newFromPTP = null;
		List<PipeTerminationPoint> newFromPTPs = new ArrayList<>();
		List<PipeTerminationPoint> channelPTP_As = new ArrayList<>();
		List<PipeTerminationPoint> channelPTP_Zs = new ArrayList<>();
		// index advances by 1, or by 2 when the next channel was linked directly.
		while (index < sizeList) {
			extraOne = 0;
			row = 1;
			// With more than one gap, every facility entry must hold as many channels as there are
			// gaps. The only exception is an entry made of a single PacketConnectivity. Example: 2
			// gaps accept an entry of 2 channels or of 1 PacketConnectivity, but not one of 3
			// channels.
			if (gapList.size() > 1 && gapList.size() != facilityChannels.get(index).size()) {
				if (!(gapList.size() != 1 && facilityChannels.get(index).size() == 1 && 
						facilityChannels.get(index).get(0) instanceof PacketConnectivity)) {
					log.validationException("connectivity.notSupportedConnectionSize",
							new IllegalArgumentException(), gapList.size(), facilityChannels.get(index).size());
				}
			}
			// Collect the end points of the current channels
			for (Pipe pipe : facilityChannels.get(index)) {
				channelPTPs = PipeHelper.getEndPoints(pipe);
				if (Utils.isEmpty(channelPTPs)
						|| !Utils.isEmpty(channelPTPs)
						&& channelPTPs.size() < 2) {
					log.validationException(
							"connectivity.segmentPTPListIsNull",
							new IllegalArgumentException());
				}
				// Save the PTP's from the first channel
				PipeTerminationPoint aPoint = channelPTPs.get(0);
				PipeTerminationPoint zPoint = channelPTPs.get(1);
				channelPTP_As.add(aPoint);
				channelPTP_Zs.add(zPoint);
				if (row == 1) {
					channelPTP_A = aPoint;
					channelPTP_Z = zPoint;
				}
				row++;
			}

			// Check if FromPTP's match Channel PTP's.
			// If FromPTP matches a channelPTP, that means Trail comes via this
			// channel
			// FromPTP = Gap's a or z, channelPTP = channel's a or z termination
			PipeTerminationPoint matchedPTP = findMatchPTP(gapDataContainer,
					trail, fromPTPs, channelPTP_As, channelPTP_Zs, gapList, isFromGroom);
			
			if (matchedPTP != null) {

				// Add the pipes found by the match, then continue from the
				// other side of the matched channel
				if (!Utils.isEmpty(gapDataContainer.getPipes())) {
					returnListOfSegment.add(gapDataContainer.getPipes());
				}
				// The comparison is by reference against the first pipe's A point. Any other
				// matched point makes the walk continue from the A ends.
				if (matchedPTP == channelPTP_A) {
					newFromPTP = channelPTP_Z;
					newFromPTPs.clear();
					newFromPTPs.addAll(channelPTP_Zs);
				} else {
					newFromPTP = channelPTP_A;
					newFromPTPs.clear();
					newFromPTPs.addAll(channelPTP_As);
				}
			//No match of gap and pipe end points, means 
			//need to use the next pipe/channel pipe to check
			} else {
				if (index < sizeList - 1) {

					List<Pipe> nextChannels = new ArrayList<Pipe>();
					nextChannels = facilityChannels.get(index + 1);
					PipeTerminationPoint nextChannelPTP_A = null;
					PipeTerminationPoint nextChannelPTP_Z = null;
					List<PipeTerminationPoint> nextChannelPTP_As = new ArrayList<>();
					List<PipeTerminationPoint> nextChannelPTP_Zs = new ArrayList<>();
					row = 1;
					for (Pipe pipe : nextChannels) {
						channelPTPs = PipeHelper.getEndPoints(pipe);
						if (Utils.isEmpty(channelPTPs)
								|| !Utils.isEmpty(channelPTPs)
								&& channelPTPs.size() < 2) {
							log.validationException(
									"connectivity.segmentPTPListIsNull",
									new IllegalArgumentException());
						}
						// Save the PTP's from the next channel
						PipeTerminationPoint aPoint = channelPTPs.get(0);
						PipeTerminationPoint zPoint = channelPTPs.get(1);
						nextChannelPTP_As.add(aPoint);
						nextChannelPTP_Zs.add(zPoint);
						if (row == 1) {
							nextChannelPTP_A = aPoint;
							nextChannelPTP_Z = zPoint;
						}
						row++;
					}
					// Check if channelPTP_A/Z match next Channel PTP_A/Z
					// The A side of the current channel is checked first,
					// then the Z side
					matchedPTP = findMatchPTP(gapDataContainer, trail, channelPTP_As, nextChannelPTP_As,
									nextChannelPTP_Zs, gapList, isFromGroom);
					// Level of the A side match, read now because the Z side check below
					// overwrites the container.
					int level = gapDataContainer.getLevelMatched();
					// There is a match of channel to next channel
					if (matchedPTP != null) {
						// The current channel's end opposite the one linked to the next channel
						// faces the from side, so the gap is built up to it. extraOne marks that
						// the next channel is used up in this pass.
						toPTP = channelPTP_Z;
						toPTPs.clear();
						toPTPs.addAll(channelPTP_Zs);
						extraOne = 1;
						pipeTemps = gapDataContainer.getPipes();
						if (matchedPTP == nextChannelPTP_A) {
							newFromPTP = nextChannelPTP_Z;
							newFromPTPs.clear();
							newFromPTPs.addAll(nextChannelPTP_Zs);
						} else {
							newFromPTP = nextChannelPTP_A;
							newFromPTPs.clear();
							newFromPTPs.addAll(nextChannelPTP_As);
						}

						// Prefer the Z side if it matches on a lower level
						if (level > 1) {
									// The Z side result replaces the A side one only when it
									// matches on a strictly lower level. A level 1 match is never
									// retried.
									matchedPTP = findMatchPTP(gapDataContainer,
											trail, channelPTP_Zs,
											nextChannelPTP_As,
											nextChannelPTP_Zs, gapList, isFromGroom);
								if (matchedPTP != null
									&& gapDataContainer.getLevelMatched() < level) {
								toPTP = channelPTP_A;
								toPTPs.clear();
								toPTPs.addAll(channelPTP_As);
								extraOne = 1;
								pipeTemps = gapDataContainer.getPipes();
								if (matchedPTP == nextChannelPTP_A) {
									newFromPTP = nextChannelPTP_Z;
									newFromPTPs.clear();
									newFromPTPs.addAll(nextChannelPTP_Zs);
								} else {
									newFromPTP = nextChannelPTP_A;
									newFromPTPs.clear();
									newFromPTPs.addAll(nextChannelPTP_As);
								}
							}
						}
					// No match from the A side, check the Z side of the
					// current channel with the next channel
					} else {
						matchedPTP = findMatchPTP(gapDataContainer, trail, channelPTP_Zs,
								nextChannelPTP_As, nextChannelPTP_Zs, gapList, isFromGroom);
						if (matchedPTP != null) {
							toPTP = channelPTP_A;
							toPTPs.clear();
							toPTPs.addAll(channelPTP_As);
							extraOne = 1;
							pipeTemps = gapDataContainer.getPipes();
							if (matchedPTP == nextChannelPTP_A) {
								newFromPTP = nextChannelPTP_Z;
								newFromPTPs.clear();
								newFromPTPs.addAll(nextChannelPTP_Zs);
							} else {
								newFromPTP = nextChannelPTP_A;
								newFromPTPs.clear();
								newFromPTPs.addAll(nextChannelPTP_As);
							}
						} else {
							// Neither end links to the next channel, so the default orientation
							// applies: the gap goes up to the A ends and the walk continues from
							// the Z ends.
							toPTP = channelPTP_A;
							toPTPs.clear();
							toPTPs.addAll(channelPTP_As);
							newFromPTP = channelPTP_Z;
							newFromPTPs.clear();
							newFromPTPs.addAll(channelPTP_Zs);
						}
					}

				} else {
					// Clean up the rest
					matchedPTP = findMatchPTP(gapDataContainer, trail,
							gapPTP_Zs, channelPTP_As, channelPTP_Zs, gapList, isFromGroom);
					// On the last channel, a link to the gap Z points means no closing gap is
					// built later. The gap from the from side then goes to the channel's other
					// end.
					if (matchedPTP != null) {
						gapPTP_Z_checked = true;
						pipeTemps = gapDataContainer.getPipes();
						if (matchedPTP == channelPTP_A) {
							toPTP = channelPTP_Z;
							toPTPs.clear();
							toPTPs.addAll(channelPTP_Zs);
						} else {
							toPTP = channelPTP_A;
							toPTPs.clear();
							toPTPs.addAll(channelPTP_As);
						}
					} else {
						toPTP = channelPTP_A;
						toPTPs.clear();
						toPTPs.addAll(channelPTP_As);
						newFromPTP = channelPTP_Z;
						newFromPTPs.clear();
						newFromPTPs.addAll(channelPTP_Zs);
					}
				}
				// The flag is true only while the walk still starts at the first gap's A point.
				// Gap pipes are added before the channel they lead to.
				List<Pipe> gapPipes = buildGaps(trail, fromPTPs, toPTPs,
						fromPTP == gapPTP_A, gapPTP_A_PipePipeTPRelType);
				if (!Utils.isEmpty(gapPipes)) {
					returnListOfSegment.add(gapPipes);
				}
			}
			returnListOfSegment.add(facilityChannels.get(index));
			// Closing step: link the last free ends to the gap Z points, or else build a closing
			// gap with the Z relationship type.
			if (index == sizeList - 1) {
				// Cleanup
				if (!gapPTP_Z_checked) {
					matchedPTP = findMatchPTP(gapDataContainer, trail,
							newFromPTPs, gapPTP_Zs, null, gapList, isFromGroom);
					if (matchedPTP != null) {
						gapPTP_Z_checked = true;
						pipeTemps = gapDataContainer.getPipes();
					}
				
					if (!gapPTP_Z_checked) {
						pipeTemps = buildGaps(trail, newFromPTPs, gapPTP_Zs,
								false, gapPTP_Z_PipePipeTPRelType);
					}
				}
				if (!Utils.isEmpty(pipeTemps)) {
					returnListOfSegment.add(pipeTemps);
				}
				break;
			}
			// Order in the result is the pipes linking the two channels, then the next channel.
			if (extraOne > 0) {
				returnListOfSegment.add(pipeTemps);
				pipeTemps = null;
				returnListOfSegment.add(facilityChannels.get(index + 1));
			}

			// After a two-channel step, the next channel may have been the last one. Example: with
			// 2 entries, index 0 and extraOne 1 give 0 == 2 - 1 - 1, so the trail is closed to the
			// gap Z points here. With 3 entries and extraOne 0, index moves on to 1.
			if (index != sizeList - 1 - extraOne) {
				// Keep the order and continue to next channel

				index = index + 1 + extraOne;
				fromPTP = newFromPTP;
				fromPTPs.clear();
				fromPTPs.addAll(newFromPTPs);
				// These lists grow once per pipe and are reset only when moving to another entry.
				channelPTP_As.clear();
				channelPTP_Zs.clear();
			} else {
				// Clean up the rest
				matchedPTP = findMatchPTP(gapDataContainer, trail,
						newFromPTPs, gapPTP_Zs, null, gapList, isFromGroom);
				if (matchedPTP != null) {
					gapPTP_Z_checked = true;
					pipeTemps = gapDataContainer.getPipes();
				}
				
				if (!gapPTP_Z_checked) {
					pipeTemps = buildGaps(trail, newFromPTPs, gapPTP_Zs,
							false, gapPTP_Z_PipePipeTPRelType);
				}
				if (!Utils.isEmpty(pipeTemps)) {
							returnListOfSegment.add(pipeTemps);
						}
						
					
				break;
			}
		}
		// Restore the original context
		if (swapped) {
			ConnectivityUtils.swapContexts(false);
		}
		return returnListOfSegment;
	}


	/**
	 * Needs a non-empty segment list whose first and last segments are non-empty. Only the first
	 * pipe of each of those segments is tested.
	 */
	private boolean segmentsStartingOrEndingWithGapVCAT(
			List<List<Pipe>> segments) {
		boolean retVal = false;
		if (segments.get(0).get(0) instanceof ConnectivityGap) {
			retVal = true;
		} else if (segments.get(segments.size() - 1).get(0) instanceof ConnectivityGap) {
			retVal = true;
		}
		return retVal;
	}


	/**
	 * Builds one facility item under connectivityPath and one assigned child item per channel.
	 */
	private PipeConfigurationItem enableConnectivityTrailWithChannelsForVCAT(
			Connectivity connectivityTrail, List<Pipe> channelPipes,
			PipeConfigurationVersion designVersion,
			PipeConfigurationItem connectivityPath,
			Map<Pipe, OrientedSegment> orientationMap) throws ValidationException {

		PipeConfigurationManager pipeConfig = PersistenceHelper
				.makePipeConfigurationManager();
		PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();

		// ignoreVersion is set only for the parent lookup and is reset right after it.
		channelPipes.get(0).setIgnoreVersion(true); //Make sure it will be able to find the facility
		Pipe facilityPipe = ConnectivityUtils.getParentPipe(channelPipes.get(0));
		channelPipes.get(0).setIgnoreVersion(false);
		// Without a parent, a non-multiplexed channel is its own facility. A MultiplexedChannel
		// leaves facilityPipe null.
		if(facilityPipe == null) {
			if(!(channelPipes.get(0) instanceof MultiplexedChannel)) {
				facilityPipe = channelPipes.get(0);
			}
		}
		//Create PCI referring to facility
		PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false,
				false, designVersion, connectivityPath, true, false);
		pipeConfig.referResource(facilityItem, facilityPipe);
		createWeakReferenceOnPCI(facilityItem,
				orientationMap.get(facilityPipe));


		//create PCI's referring to channels and assign
		for(Pipe channelPipe : channelPipes) {
			// Read before this pass assigns the channel, so capacity consumption is created only
			// when the trail did not already consume it in ASSIGNED or PENDING_ASSIGN state.
			boolean isPipeConsumed = PipeHelper.isPipeCosumedForTrail(channelPipe, connectivityTrail,
					AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			
			PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true,
					false, designVersion, facilityItem, true, false);
			PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(channelItem, channelPipe, null, null);
			if(psp == null) {
				log.exception("pipe.pipeUpdateFailed",new IllegalArgumentException());
			}

			//flush transaction so that context switch is possible
			flushTransaction();
			ConnectivityUtils.switchContext(designVersion);
			
			//create pipe consumption from facility to channel if not already exists
			if (!isPipeConsumed) {
		        PipeHelper.createCapacityConsumption(facilityPipe, connectivityTrail, psp, channelPipe);
			}

			SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
			
			//update the mapping mode of the channel's ctp
			ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) stpManager.getSignalTerminationPoint(channelPipe);
			stpManager.updateMappingMode(ctp, false);

			createWeakReferenceOnPCI(channelItem, orientationMap.get(channelPipe));
		}
		return facilityItem;
	}

	
	/**
	 * Physical jumpers are assigned straight to the facility item; every other pipe gets its own
	 * child item.
	 */
	private PipeConfigurationItem enableConnectivityTrailWithGapsOrInterconnectionsForVCAT(
			List<Pipe> pipes, PipeConfigurationVersion designVersion,
			PipeConfigurationItem connectivityPath,
			Map<Pipe, OrientedSegment> orientationMap,
			List<PipeConfigurationItem> newlyCreatedGapItems) throws ValidationException {
		
		PipeConfigurationManager pipeConfig = PersistenceHelper
				.makePipeConfigurationManager();
		PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
		
		//physical jumpers are assigned to the facility PCI,
		//other pipes get a child PCI each
		
		//create facilityPCI
		PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false,
				false, designVersion, connectivityPath, true, false);
		
		for(Pipe pipe : pipes) {
			if(pipe instanceof PhysicalJumper) {
				PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(facilityItem, pipe, null, null);
				if(psp == null) {
					log.exception("pipe.pipeUpdateFailed",new IllegalArgumentException());
				}
				ConnectivityUtils.switchContext(designVersion);
				
				createWeakReferenceOnPCI(facilityItem,
						orientationMap.get(pipe));
			} else {
				PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true,
						false, designVersion, facilityItem, true, false);
				PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(channelItem, pipe, null, null);
				if(psp == null) {
					log.exception("pipe.pipeUpdateFailed",new IllegalArgumentException());
				}
				ConnectivityUtils.switchContext(designVersion);

				createWeakReferenceOnPCI(channelItem,
						orientationMap.get(pipe));
				
				// The facility item, not the child, is recorded once per gap pipe, so several gaps
				// add the same item again.
				if(pipe instanceof ConnectivityGap && newlyCreatedGapItems != null) {
					newlyCreatedGapItems.add(facilityItem);
				}
			}
		}
		
		return facilityItem;
	}
	
	public void validateSupportedByRateCode(
			List<DeviceInterface> fromDeviceInterfaceList,
			List<DeviceInterface> toDeviceInterfaceList) throws ValidationException {

		if (Utils.isEmpty(fromDeviceInterfaceList)
				|| Utils.isEmpty(toDeviceInterfaceList)) {
			log.validationException(
					"connectivity.createInterConnection.deviceInterfaceListIsNull",
					new IllegalArgumentException());
		}

		// With equal sizes only the first interface of each list is checked. The check uses
		// "jumper" when both are root level and "crossconnect" otherwise.
		if (fromDeviceInterfaceList.size() == toDeviceInterfaceList.size()) {
			if (DeviceUtils.isRootLevelDeviceInterface(fromDeviceInterfaceList.get(0)) &&
					DeviceUtils.isRootLevelDeviceInterface(toDeviceInterfaceList.get(0))) {
				validateInterConnectionRateCode(fromDeviceInterfaceList.get(0),
						toDeviceInterfaceList.get(0), "jumper");
			} else {
				validateInterConnectionRateCode(fromDeviceInterfaceList.get(0),
						toDeviceInterfaceList.get(0), "crossconnect");
			}
		} else {
			DeviceInterface singleDeviceInterface = null;
			List<DeviceInterface> multipleDeviceInterafce = null;

			// One side must hold exactly one interface. Its rate code is checked against the first
			// interface of the other side, together with that side's count. Example: 1 from and 4
			// to interfaces check from[0] against to[0] with size 4.
			if (fromDeviceInterfaceList.size() == 1) {
				singleDeviceInterface = fromDeviceInterfaceList
						.get(0);
				multipleDeviceInterafce = toDeviceInterfaceList;
			}
			
			else if (toDeviceInterfaceList.size() == 1) {
				singleDeviceInterface = toDeviceInterfaceList.get(0);
				multipleDeviceInterafce = fromDeviceInterfaceList;
			}
			

			else {
				log.validationException(
						"connectivity.notSupportedInterfaceSize",
						new IllegalArgumentException());
			}

			// When both sides hold several interfaces, nothing is set here and the rate check is
			// skipped.
			if (singleDeviceInterface != null) {
				RateCode singleRateCode = singleDeviceInterface.getRateCode();

				int size = multipleDeviceInterafce.size();
				RateCode rateCodeFromList = multipleDeviceInterafce.get(0).getRateCode();
				validateSupportedByRateCode(singleRateCode, rateCodeFromList, size);

			}
		}

	}

	/**
	 * Passes when the parent rate code is the rate code itself with quantity 1, or when a
	 * supported-by entry matches both the parent rate code and the quantity. Anything else reports
	 * a validation exception.
	 */
	private void validateSupportedByRateCode(final RateCode rateCode, final RateCode supportedByRateCode, final int supportedByQuantity) throws ValidationException {
		// simple check that rateCode is in sync w/ expected parent rate code
		if (supportedByRateCode == rateCode && supportedByQuantity == 1) return;
		List<RateCodeAndQuantity> rateCodeAndQuantityList = ConnectivityUtils.getRateCodeSupportedBy(rateCode);
		// check rate code exists that should be parent
		if (!rateCodeAndQuantityList.isEmpty()) {
			RateCode rateCodeEntry = null;
			int quantity = 1;
			for (RateCodeAndQuantity rateCodeAndQuantity : rateCodeAndQuantityList) {
				// return if there is match on parent
				rateCodeEntry = rateCodeAndQuantity.getRateCode();
				quantity = rateCodeAndQuantity.getQuantity();
				// Null entries are skipped and the quantity must match exactly. For example, an
				// entry with quantity 4 does not accept a supportedByQuantity of 2.
				if (rateCodeEntry != null && rateCodeEntry.equals(supportedByRateCode) && quantity == supportedByQuantity) return;
			}
		}
		// must reflect absence of rate code definition
		log.validationException("connectivity.rateCodeSupportedByNotDefined", new IllegalArgumentException());
	}

	@Override
	public List<List<Pipe>> createInterConnectionsToResolveGap(Pipe trail, PipeConfigurationItem gapItem,
			List<DeviceInterface> knownDIs, List<DeviceInterface> newSelectedDIs, boolean buildInterConnectionOnGapASide) throws ValidationException {
		// get the concerned/subject gap's DeviceInterfaces
		DeviceInterface aGapDi = null;
		DeviceInterface zGapDi = null;
		// Only the first child item is read. With no children, aGapDi and zGapDi stay null and the
		// gap-DI equality checks below cannot match.
		if (!Utils.isEmpty(gapItem.getChildConfigItems())) {
			// expecting only one child item for this lookup purpose
			PipeConfigurationItem configItem = gapItem.getChildConfigItems().get(0);
			aGapDi = configItem.getADeviceInterface();
			zGapDi = configItem.getZDeviceInterface();
		}

		List<List<Pipe>> returnList = new ArrayList<List<Pipe>>();
		// The caller's interaction is captured before the try so the finally block can restore it
		// even when validation fails or a gap step throws.
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		try {
			if (trail == null) log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
			if (gapItem == null) log.validationException("connectivity.gapIsNull", new IllegalArgumentException());
			// Both DI lists must hold at least one entry.
			if (Utils.isEmpty(knownDIs) || Utils.isEmpty(newSelectedDIs)) log.validationException("connectivity.createTrailBoundInterConnection.deviceInterfaceIsNull", new IllegalArgumentException());
			// connect the input entities
			trail = connect(trail);
			// Later code works on the returned instances, not on the original arguments.
			gapItem = connect(gapItem);
			knownDIs = (List) connect(knownDIs);
			newSelectedDIs = (List) connect(newSelectedDIs);
			// variables needed for the interConnections that are to be created
			DeviceInterface knownDI = null;
			DeviceInterface newSelectedDI = null;
			// these FIs can be created and used in place of the corresponding DI in the subsequent create connection call
			List<DeviceInterface> replacedKnownDIs = new ArrayList<DeviceInterface>();
			List<DeviceInterface> replacedSelectedDIs = new ArrayList<DeviceInterface>();
			int knownDISize = knownDIs.size();
			int newSelectedDISize = newSelectedDIs.size();
			List<InterConnection> ics = new ArrayList<InterConnection>();
			//VCAT Pre-Check, if both sides have more than one DI and the counts differ
			//then throw exception. Because the operation is valid only with same number of AEs at both the sides.

			if (!(knownDISize <= 1 || newSelectedDISize <= 1 || knownDISize == newSelectedDISize)) {
				log.validationException("connectivity.notSupportedInterfaceSize", new IllegalArgumentException());
			}

			// reference the gap entity
			List<ConnectivityGap> gaps = ConnectivityUtils.getGaps(gapItem);
			// process DIs: create flow interfaces if necessary and gather references
			createFIsForKnownAndSelectedDIs(trail, knownDIs, newSelectedDIs, replacedKnownDIs, replacedSelectedDIs, aGapDi, zGapDi);
			// device already assigned too trail gap? not expected for outstanding DI to already be assigned
			for (DeviceInterface di : replacedSelectedDIs) {
				validateAddingInterConnection(trail, di);
			}
			// design version in progress on the trail
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(trail);
			// index used to obtain elements from lists
			int index = 0;
			// Sizes are recounted from the replaced lists, since the flow-interface step may
			// change which entries are paired.
			knownDISize = replacedKnownDIs.size();
			newSelectedDISize = replacedSelectedDIs.size();
			// equal numbers of known and selected DIs: pair them one to one
			if (knownDISize == newSelectedDISize) {
				// collect trail-bound interconnets: they reflect (bridge) the connections across the trail that require gap resolution
				while (index < newSelectedDISize) {
					// Pairing is by position: the i-th known DI is joined to the i-th selected DI,
					// giving one interconnection per index.
					knownDI = replacedKnownDIs.get(index);
					newSelectedDI = replacedSelectedDIs.get(index);
					//Check for the existence of interconnection.
					InterConnection ic = this.findInterConnection(knownDI, newSelectedDI);
					// An existing interconnection is reused. If it is trail-bound, it is rejected
					// only when it already belongs to trails that do not include this one.
					if (ic != null) {
						//An existing trail-bound interconnection must not belong to another trail.
						if (ic.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
							List<Pipe> trails = (List<Pipe>) (List) this.getTrails((E) ic);
							if (!Utils.isEmpty(trails) && !trails.contains(trail)) log.validationException("connectivity.trailBoundAlreadyExists", new IllegalArgumentException());
						}
					}
					else {
						//Create the interconnection
						ic = this.createTrailBoundInterConnection(knownDI, newSelectedDI);
					}
					index++;
					ics.add(ic);
				}
			}
			else {// VCAT otherwise
				ics = createInterConnectionsForVCAT(trail, knownDIs, newSelectedDIs, InterConnectionLifeCycleBinding.TRAIL_BOUND);
			}

			// At least one interconnection is required before any gap is rebuilt.
			if (Utils.isEmpty(ics)) log.validationException("connectivity.interConnectionIsNull", new IllegalArgumentException());

			//Trail PTP A and Z
			PipeTerminationPoint trailPTP_A = trail.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
			// Index 0 of the PTP relations is taken as the A end and index 1 as the Z end. The gap
			// lists below use the same convention.
			DeviceInterface trailDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_A);
			PipeTerminationPoint trailPTP_Z = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
			DeviceInterface trailDI_Z = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_Z);

			AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();

			List<DeviceInterface> diList = new ArrayList<DeviceInterface>();
			List<PipeTerminationPoint> newGapPTPs = null;
			ConnectivityGap newGap = null;

			List<PipeTerminationPoint> gapptpAs = new ArrayList<PipeTerminationPoint>();
			List<PipeTerminationPoint> gapptpZs = new ArrayList<PipeTerminationPoint>();

			// gapptpAs and gapptpZs stay aligned by index, one A and one Z PTP per gap.
			for (Pipe gap : gaps) {
				gapptpAs.add(gap.getPipeTerminationPoints().get(0).getPipeTerminationPoint());
				gapptpZs.add(gap.getPipeTerminationPoints().get(1).getPipeTerminationPoint());
			}

			List<PipePipeTPRel> gapPTPRels = new ArrayList<PipePipeTPRel>();
			gapPTPRels = gaps.get(0).getPipeTerminationPoints();

			if (Utils.isEmpty(gapPTPRels) || gapPTPRels.size() < 2) log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());

			// The relation types come from the first gap only. They are copied onto the kept end
			// of every new gap.
			PipePipeTPRelType gapPTP_A_PipePipeTPRelType = gapPTPRels.get(0).getPipePipeTPRelType();
			PipePipeTPRelType gapPTP_Z_PipePipeTPRelType = gapPTPRels.get(1).getPipePipeTPRelType();

			// Only the first selected DI decides hasGapOnDI. When it has no current assignment and
			// is a flow interface, its parent interface and then its media interface are tried in
			// turn.
			DeviceInterfaceAssignment assignment = getDICurrentAssignment(replacedSelectedDIs.get(0));
			// If assignment is null then check FLOW DI's parent and then parent's parent.
			if (assignment == null && replacedSelectedDIs.get(0) instanceof FlowInterface) {
				DeviceInterface parentInterface = replacedSelectedDIs.get(0).getParentInterface();
				assignment = getDICurrentAssignment(parentInterface);
				if (assignment == null) {
					DeviceInterface parentDeviceInterface = DeviceUtils.getMediaInterface((FlowInterface) replacedSelectedDIs.get(0));
					assignment = getDICurrentAssignment(parentDeviceInterface);
				}
			}

			boolean hasGapOnDI = false;
			PipeTerminationPoint channelTP = null;
			// hasGapOnDI becomes true only when the assignment's consuming PTP lies on a gap pipe
			// that is one of the gaps being resolved here.
			if (assignment != null && assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
				channelTP = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getPipeTerminationPointConsumer();
				if (channelTP != null) {
					PipeManager pipeManager = PersistenceHelper.makePipeManager();
					@SuppressWarnings("unchecked")
					HashSet<Pipe> pipes = pipeManager.getPipes(channelTP);

					if (!Utils.isEmpty(pipes)) {
						for (Pipe pipe : pipes) {
							// A pipe counts only if it is flagged as a gap pipe or is a
							// ConnectivityGap, and it must also be one of this item's gaps.
							if (pipe.getGapPipe() || pipe instanceof ConnectivityGap) {
								if (gaps.contains(pipe)) {
									hasGapOnDI = true;
									break;
								}
							}
						}
					}
				}
			}

			// When no assignment links the DI to the gap, a match is also accepted through the
			// gap's A or Z DI. This covers the DI itself, its media interface, or a shared media
			// interface when both are flow interfaces.
			if (!hasGapOnDI) {
				DeviceInterface selectedDI = replacedSelectedDIs.get(0);

				// selectedDI is FLOW and its media interface is one of the gap's DIs
				if (selectedDI instanceof FlowInterface && (DeviceUtils.getMediaInterface((FlowInterface) selectedDI).equals(aGapDi)
						|| DeviceUtils.getMediaInterface((FlowInterface) selectedDI).equals(zGapDi))) {
					hasGapOnDI = true;
				} // selectedDI is FLOW and A DI is also FLOW on the same media interface
				else if (selectedDI instanceof FlowInterface && aGapDi instanceof FlowInterface
						&& DeviceUtils.getMediaInterface((FlowInterface) selectedDI).equals(DeviceUtils.getMediaInterface((FlowInterface) aGapDi))) {
					hasGapOnDI = true;
				} // selectedDI is FLOW and Z DI is also FLOW
				else if (selectedDI instanceof FlowInterface && zGapDi instanceof FlowInterface
						&& DeviceUtils.getMediaInterface((FlowInterface) selectedDI).equals(DeviceUtils.getMediaInterface((FlowInterface) zGapDi))) {
					hasGapOnDI = true;
				}
				// selectedDI is itself one of the gap's DIs
				else if (replacedSelectedDIs.get(0).equals(aGapDi) || replacedSelectedDIs.get(0).equals(zGapDi)) {
					hasGapOnDI = true;
				}
			}

			List<ConnectivityGap> newGaps = new ArrayList<ConnectivityGap>();

			// On the A side no new gap is made when hasGapOnDI is set or the first selected DI is
			// the trail's Z-end DI, directly or as the media interface of a Z-end flow interface.
			// Only the interconnections are then returned.
			if (buildInterConnectionOnGapASide) { // interconnect on gap A side
				PipeTerminationPoint newGapA = null;
				boolean attachToA = false;
				//VCAT-Fix,checking if DI's are already associated with one of the trail PTP.
				//so that gap wont be created from this end.
				if (hasGapOnDI) {
					attachToA = true;
				}
				else {
					DeviceInterface replacedSelectedDI = replacedSelectedDIs.get(0);
					if (trailDI_Z != null && (trailDI_Z.equals(replacedSelectedDI) || (trailDI_Z instanceof FlowInterface
							&& DeviceUtils.getMediaInterface((FlowInterface) trailDI_Z).equals(replacedSelectedDI)))) {
						attachToA = true;
					}
				}

				if (!attachToA) {
					ConnectivityUtils.switchContext(designVersion);
					// Three layouts are handled. With equal counts, the i-th selected DI goes with
					// the i-th gap Z PTP. With one gap, there is one new gap per selected DI, all
					// on the same Z PTP. With one DI, there is a single new gap. Any other mix
					// creates no gap and returns only the interconnections.
					if (replacedSelectedDIs.size() == gapptpZs.size()) {
						// VCAT Break trail and attach interconnect to A Side Device Interface
						//Create Gap for Each Z side of the trail.
						index = 0;
						for (PipeTerminationPoint ptpZ : gapptpZs) {
							//Create gap for Z side of the trail PTP
							newGap = createConnectivityGap(trail, null, ptpZ);
							// The gap is flushed in the design version before the context moves to
							// the secondary interaction, where its end points are read and the DI
							// is assigned. The context then returns to the design version for the
							// next gap.
							flushTransaction();

							//TODO to verify is there i can get associated secondary BI without switching
							ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
							newGapPTPs = PipeHelper.getEndPoints(newGap);
							newGapA = newGapPTPs.get(0);

							diList.add(replacedSelectedDIs.get(index));
							//Assign each Eth to New Entities A side
							asignMgr.assignResourceToTerminationPoint(newGapA, diList, null, null);

							//Set Gap PTP Type on New Gaps Z Side PTP 
							newGap.getPipeTerminationPoints().get(1).setPipePipeTPRelType(gapPTP_Z_PipePipeTPRelType);
							// The new gap's Z end takes the original gap's Z relation type, so the
							// replacement keeps the same end role.
							newGaps.add(newGap);
							index++;
							flushTransaction();

							ConnectivityUtils.switchContext(designVersion);
						}
					}
					else if (gapptpZs.size() == 1) {
						// VCAT Break trail and attach interconnect to A Side Device Interface
						PipeTerminationPoint ptpZ = gapptpZs.get(0);
						//Create gap for Z side of the trail PTP
						for (DeviceInterface newDI : replacedSelectedDIs) {

							newGap = createConnectivityGap(trail, null, ptpZ);
							flushTransaction();

							//TODO to verify is there i can get associated secondary BI without switching
							ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
							newGapPTPs = PipeHelper.getEndPoints(newGap);
							newGapA = newGapPTPs.get(0);

							diList.add(newDI);
							//Assign each Eth to New Entities A side
							asignMgr.assignResourceToTerminationPoint(newGapA, diList, null, null);

							//Set Gap PTP Type on New Gaps Z Side PTP 
							newGap.getPipeTerminationPoints().get(1).setPipePipeTPRelType(gapPTP_Z_PipePipeTPRelType);
							newGaps.add(newGap);
							//to update the gap in DB
							flushTransaction();

							ConnectivityUtils.switchContext(designVersion);
						}
					}
					else if (replacedSelectedDIs.size() == 1) {
						//Create gap for Z side of the trail PTP
						newGap = createConnectivityGap(trail, null, gapptpZs.get(0));
						flushTransaction();

						//TODO to verify is there i can get associated secondary BI without switching
						ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
						newGapPTPs = PipeHelper.getEndPoints(newGap);
						newGapA = newGapPTPs.get(0);

						diList.add(replacedSelectedDIs.get(0));

						asignMgr.assignResourceToTerminationPoint(newGapA, diList, null, null);

						newGap.getPipeTerminationPoints().get(1).setPipePipeTPRelType(gapPTP_Z_PipePipeTPRelType);
						newGaps.add(newGap);
						//to update the gap in DB
						flushTransaction();
						ConnectivityUtils.switchContext(designVersion);
					}
				}
				{
					// On the A side the interconnections come first, then the new gaps if any were
					// made. Callers reading by index must allow for the second list being absent.
					List<Pipe> list1 = new ArrayList<Pipe>();
					list1.addAll(ics);
					returnList.add(list1);
					if (!Utils.isEmpty(newGaps)) {
						List<Pipe> list2 = new ArrayList<Pipe>();
						list2.addAll(newGaps);
						returnList.add(list2);
					}
				}
			} // building interconnect on gap Z side
			else {

				// This mirrors the A side: no new gap is made when hasGapOnDI is set or the first
				// selected DI matches the trail's A-end DI, directly or through a flow interface's
				// media interface.
				PipeTerminationPoint newGapZ = null;
				boolean attachToZ = false;
				//VCAT-Fix,checking if DI's are already associated with of of the trail PTP.
				//so that gap wont be created from this end.
				//Selected is already assigned to channelized AE, no need to create the gap on Z side
				if (hasGapOnDI) {
					attachToZ = true;
				}
				else {
					DeviceInterface replacedSelectedDI = replacedSelectedDIs.get(0);
					if (trailDI_A != null && (trailDI_A.equals(replacedSelectedDI) || (trailDI_A instanceof FlowInterface
							&& DeviceUtils.getMediaInterface((FlowInterface) trailDI_A).equals(replacedSelectedDI)))) {
						attachToZ = true;
					}
				}

				if (!attachToZ) {
					//Switching User Context from secondary bi to design version
					ConnectivityUtils.switchContext(designVersion);
					//VCAT Break trail and create corresponding new gaps on A side 
					if (replacedSelectedDIs.size() == gapptpAs.size()) {
						//Create Gap for each of A side PTP of the Trail .
						index = 0;
						for (PipeTerminationPoint ptpA : gapptpAs) {
							//Gap Creation
							newGap = createConnectivityGap(trail, ptpA, null);
							flushTransaction(); // Persist the new Gap.
							ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
							newGapPTPs = PipeHelper.getEndPoints(newGap);
							newGapZ = newGapPTPs.get(1);

							diList.add(replacedSelectedDIs.get(index));
							asignMgr.assignResourceToTerminationPoint(newGapZ, diList, null, null);
							//Set Gap PTP Type on New Gaps A Side PTP 
							newGap.getPipeTerminationPoints().get(0).setPipePipeTPRelType(gapPTP_A_PipePipeTPRelType);
							newGaps.add(newGap);
							index++;
							flushTransaction(); // Persist the new Gap.
							ConnectivityUtils.switchContext(designVersion);
						}
					}
					else if (gapptpAs.size() == 1) {
						// VCAT Create new gap on A Side for bigger AE 
						PipeTerminationPoint ptpA = gapptpAs.get(0);
						//Create gap for A side of the trail PTP
						for (DeviceInterface newDI : replacedSelectedDIs) {
							newGap = createConnectivityGap(trail, ptpA, null);
							flushTransaction(); // Persist the new Gap..
							ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
							newGapPTPs = PipeHelper.getEndPoints(newGap);
							newGapZ = newGapPTPs.get(1);

							diList.add(newDI);
							asignMgr.assignResourceToTerminationPoint(newGapZ, diList, null, null);
							//Set Gap PTP Type on New Gaps A Side PTP 
							newGap.getPipeTerminationPoints().get(0).setPipePipeTPRelType(gapPTP_A_PipePipeTPRelType);
							newGaps.add(newGap);
							flushTransaction(); // Persist the new Gap.
							ConnectivityUtils.switchContext(designVersion);
						}
					}
					else if (replacedSelectedDIs.size() == 1) {
						newGap = createConnectivityGap(trail, gapptpAs.get(0), null);
						flushTransaction(); // Persist the new Gap.
						ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
						newGapPTPs = PipeHelper.getEndPoints(newGap);
						newGapZ = newGapPTPs.get(1);

						diList.add(replacedSelectedDIs.get(0));
						asignMgr.assignResourceToTerminationPoint(newGapZ, diList, null, null);
						//Set Gap PTP Type on the new gap's A Side PTP 
						newGap.getPipeTerminationPoints().get(0).setPipePipeTPRelType(gapPTP_A_PipePipeTPRelType);
						newGaps.add(newGap);
						flushTransaction(); // Persist the new Gap.
						ConnectivityUtils.switchContext(designVersion);
					}

					// The gap list is added only when at least one gap was created, so a Z-side
					// result may hold just the interconnections.
					if (!Utils.isEmpty(newGaps)) {
						List<Pipe> list1 = new ArrayList<Pipe>();
						list1.addAll(newGaps);
						returnList.add(list1);
					}
				}
				{
					// On the Z side the order is reversed: any new gaps come first and the
					// interconnections always come last.
					List<Pipe> list2 = new ArrayList<Pipe>();
					list2.addAll(ics);
					returnList.add(list2);
				}

			} // end of Gap Z interconnect side
		}
		finally {
			//switch back to user context and reset context's BI
			ConnectivityUtils.switchContext(context);
			// Runs on success and failure alike, after the context is restored.
			RequestPolicyHelper.checkPolicy();
		}
		return returnList;
	}

	/**
	 * Pairs each known interface with the selected interface at the same index and appends the
	 * interface to use for each side to the two replaced lists, which are only appended to, never
	 * cleared. Both gap interfaces may be null; they are only used when they are flow interfaces.
	 */
	private void createFIsForKnownAndSelectedDIs(
			final Pipe trail, final List<DeviceInterface> knownDIs,
			final List<DeviceInterface> newSelectedDIs,
			final List<DeviceInterface> replacedKnownDIs,
			final List<DeviceInterface> replacedSelectedDIs,
			final DeviceInterface aGapDi, final DeviceInterface zGapDi)
			throws ValidationException {

		final int knownDISize = knownDIs.size();
		final int newSelectedDISize = newSelectedDIs.size();

		DeviceInterface knownDI = null;
		DeviceInterface newSelectedDI = null;
	    int index=0;

		// Index pairing needs lists of equal length. When the sizes differ, both lists are copied
		// as they are, with no media-interface lookup and no new flow interfaces.
		if (knownDISize!=newSelectedDISize) {
			replacedKnownDIs.addAll(knownDIs);
			replacedSelectedDIs.addAll(newSelectedDIs);
		} else {
			for ( ; index < newSelectedDISize ; index++) {

				knownDI = knownDIs.get(index);
				newSelectedDI = newSelectedDIs.get(index);

				// When the two interfaces are on different parent devices, a flow interface on
				// either side is replaced by its media interface, and other interfaces are kept as
				// they are.
				if (!knownDI.getParentLogicalDevice().equals(
						newSelectedDI.getParentLogicalDevice())) {

					if (knownDI instanceof FlowInterface) {
						replacedKnownDIs.add(DeviceUtils
								.getMediaInterface((FlowInterface) knownDI));
					} else {
						replacedKnownDIs.add(knownDI);
					}

					if (newSelectedDI instanceof FlowInterface) {
						replacedSelectedDIs
								.add(DeviceUtils
										.getMediaInterface((FlowInterface) newSelectedDI));
					} else {
						replacedSelectedDIs.add(newSelectedDI);
					}

				} else {

					// PacketConnectivity termination point as one of the di
					if (trail instanceof PacketConnectivity
							&& (ConnectivityUtils.isPacketConnectivityTermination(knownDI)
									|| ConnectivityUtils
											.isPacketConnectivityTermination(newSelectedDI))) {

						final PipeTerminationPoint aEndPoint = ConnectivityUtils
								.getAEndPoint(trail);
						final PipeTerminationPoint zEndPoint = ConnectivityUtils
								.getZEndPoint(trail);

						final List<DeviceInterface> aSideDIs = ConnectivityUtils
								.getTerminatedToDeviceInterfaces(aEndPoint,
										AssignmentState.ASSIGNED,
										AssignmentState.PENDING_ASSIGN);

						final List<DeviceInterface> zSideDIs = ConnectivityUtils
								.getTerminatedToDeviceInterfaces(zEndPoint,
										AssignmentState.ASSIGNED,
										AssignmentState.PENDING_ASSIGN);

						DeviceInterface aSideDI = null;
						// Only the first assigned or pending-assign interface on each end is used.
						// The side stays null when its end has none, and the instanceof checks
						// below then fail for it.
						if (!Utils.isEmpty(aSideDIs)) {
							aSideDI = aSideDIs.get(0);
						}

						DeviceInterface zSideDI = null;
						if (!Utils.isEmpty(zSideDIs)) {
							zSideDI = zSideDIs.get(0);
						}

						if (knownDI instanceof FlowInterface
								&& !(newSelectedDI instanceof FlowInterface)) {

							if (trail instanceof Connectivity) {

								FlowInterface replacedFlowInterface = null;
								final Connectivity connectivity = (Connectivity) trail;

								// The checks run in a fixed order: a-side gap, z-side gap, a-end
								// interface, z-end interface, then a new flow interface on the
								// selected interface. A gap interface gets a new flow interface
								// created on it, while an end interface that already terminates
								// the trail is reused.
								if (aGapDi instanceof FlowInterface
										&& newSelectedDI.getSubInterfaces()
												.contains(aGapDi)) {
									replacedFlowInterface = createFlowInterface(
											connectivity, aGapDi,
											connectivity.getTechnology());
									replacedSelectedDIs
											.add(replacedFlowInterface);
								} else if (zGapDi instanceof FlowInterface
										&& newSelectedDI.getSubInterfaces()
												.contains(zGapDi)) {
									replacedFlowInterface = createFlowInterface(
											connectivity, zGapDi,
											connectivity.getTechnology());
									replacedSelectedDIs
											.add(replacedFlowInterface);
								} else if (aSideDI instanceof FlowInterface
										&& newSelectedDI.getSubInterfaces()
												.contains(aSideDI)) {
									replacedFlowInterface = (FlowInterface) aSideDI;
									replacedSelectedDIs
											.add(replacedFlowInterface);
								} else if (zSideDI instanceof FlowInterface
										&& newSelectedDI.getSubInterfaces()
												.contains(zSideDI)) {
									replacedFlowInterface = (FlowInterface) zSideDI;
									replacedSelectedDIs.add(zSideDI);
								} else {
									replacedFlowInterface = createFlowInterface(
											connectivity, newSelectedDI,
											connectivity.getTechnology());
									replacedSelectedDIs
											.add(replacedFlowInterface);
								}

								final CapacityAmount knownCapAmount = new CapacityAmount(
										((FlowInterface) knownDI)
												.getFlowInterfaceBitRate(),
										((FlowInterface) knownDI)
												.getFlowInterfaceBitRateUoM());

								final CapacityAmount repCapAmount = new CapacityAmount(
										replacedFlowInterface
												.getFlowInterfaceBitRate(),
										replacedFlowInterface
												.getFlowInterfaceBitRateUoM());

								// when the known flow interface has the greater
								// capacity, a new flow interface is created on it
								boolean isFirstCapGreater = new CapacityUtilities()
										.isFirstCapAmountGreater(
												knownCapAmount, repCapAmount);
								// A new flow interface is created on the known one only when its
								// bit rate is strictly greater than the replacement's. On equal
								// rates the known interface is kept.
								if (isFirstCapGreater) {
									final FlowInterface replacedKownFI = createFlowInterface(
											connectivity, knownDI,
											connectivity.getTechnology());
									replacedKnownDIs.add(replacedKownFI);
								} else {
									replacedKnownDIs.add(knownDI);
								}
							} else {
								log.validationException(
										"connectivity.pipeAndFlowInterfaces",
										new IllegalArgumentException(),
										new Object[] {});
							}
						} else {

							// Reached when the known interface is not a flow interface or the
							// selected one is. The known side always gets a new flow interface
							// here.
							if (aSideDI instanceof FlowInterface
									&& newSelectedDI.getSubInterfaces()
											.contains(aSideDI)) {
								replacedSelectedDIs.add(aSideDI);
							} else if (zSideDI instanceof FlowInterface
									&& newSelectedDI.getSubInterfaces()
											.contains(zSideDI)) {
								replacedSelectedDIs.add(zSideDI);
							} else {
								final FlowInterface selectedFlowInterface = createFlowInterface(
										(Connectivity) trail,
										newSelectedDI,
										((Connectivity) trail)
												.getTechnology());
								replacedSelectedDIs.add(selectedFlowInterface);
							}

							final FlowInterface knownFlowinterface = createFlowInterface(
									(Connectivity) trail,
									knownDI,
									((Connectivity) trail)
											.getTechnology());
							replacedKnownDIs.add(knownFlowinterface);
						}
					} else {
						// Not a packet connectivity termination, so both interfaces pass through
						// unchanged.
						replacedSelectedDIs.add(newSelectedDI);
						replacedKnownDIs.add(knownDI);
					}
				}
			}
		}
	}

    /**
     * This method accepts all gaps of the given {@link PipeConfigurationItem} with the given reason.
     * Nothing is done when the item or the reason is null.
     *  
     * @param gapParentItem
     * @param reason
     * @throws ValidationException
     */
	@Override
	public void acceptGap(final PipeConfigurationItem gapParentItem, final String reason) 
			throws ValidationException {
		
			// A null item or null reason is ignored without error.
			if(gapParentItem==null || reason == null) return;
			//get all gaps of the configuration item.
			final List<ConnectivityGap> gapList = ConnectivityUtils.getGaps(gapParentItem);
			
			if(Utils.isEmpty(gapList)) return;
			
			for(ConnectivityGap gap : gapList) {
                // Calls the per-gap overload, so each gap is accepted on its own with the same
                // reason.
                this.acceptGap(gap, reason);
			}
	}
	
	/**
	 * This method reverses the accepted gaps of the given {@link PipeConfigurationItem}.
	 * Nothing is done when the item is null.
     * 
	 * @param gapParentItem
	 * @throws ValidationException
	 */
	@Override
	public void reverseAcceptedGap(final PipeConfigurationItem gapParentItem) 
			throws ValidationException {

			// A null item is ignored. A list of gaps that is null or empty also returns without
			// doing anything.
			if (gapParentItem == null)
				return;

			final List<ConnectivityGap> gapList = ConnectivityUtils
					.getGaps(gapParentItem);

			if (Utils.isEmpty(gapList))
				return;

			for (ConnectivityGap gap : gapList) {
				this.reverseAcceptedGap(gap);
			}
	}

  /**
   * Joins the end of one trail segment to the start of the next. It returns either
   * interconnections, which are reused or created, or connectivity gaps. The previous side is
   * always the A end and the next side is always the Z end. Every return path yields a list; it is
   * never null.
   */
  @SuppressWarnings( { "unchecked" })
  public List<Connectivity> connectTwoSegmentsWithConnectivities(
      Pipe trail,
      List<PipeTerminationPoint> previousEndPointList,
      List<DeviceInterface> previousInterConnDeviceInterfaceList,
      List<PipeTerminationPoint> nextStartPointList,
      List<DeviceInterface> nextInterConnDeviceInterfaceList
  ) throws ValidationException {

    // A missing trail is reported before anything is looked up, because every gap and context
    // switch below needs it.
    if (trail == null) {
      log.validationException("connectivity.trailIsNull", new IllegalArgumentException(), new Object[0]);
    }

    List<Connectivity> returnList = new ArrayList<Connectivity>();

    ConnectivityGap gap = null;
    LogicalDevice aLD = null;
    LogicalDevice zLD = null;
    List<DeviceInterface> aDIs = new ArrayList<DeviceInterface>();
    List<DeviceInterface> zDIs = new ArrayList<DeviceInterface>();

    DeviceInterface aDI = null;
    DeviceInterface zDI = null;

    //first validate that for each PTP, it is assigned to a DeviceInterface if the list is not empty
    //following code essentially checks if the valid or null for DeviceInterface list by looping through the original list of passed in PTP list
    if (! Utils.isEmpty(previousEndPointList)) {
      // Termination points with no terminated-to interface are skipped here, so aDIs may end up
      // shorter than the point list.
      for (PipeTerminationPoint ptp : previousEndPointList) {
        aDI = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
        if (aDI != null) {
          aDIs.add(aDI);
        }
      }
      // A side must be all terminated or all unterminated. For example, 3 points with 2 interfaces
      // is rejected, while 3 points with 0 interfaces passes with aDIs empty.
      if ((! Utils.isEmpty(aDIs)) && (aDIs.size() != previousEndPointList.size())) {
        log.validationException("connectivity.notSupportedInterfaceSize", new IllegalArgumentException(), new Object[0]);
      }
    }

    if (! Utils.isEmpty(nextStartPointList)) {
      for (PipeTerminationPoint ptp : nextStartPointList) {
        zDI = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
        if (zDI != null) {
          zDIs.add(zDI);
        }
      }
      if ((! Utils.isEmpty(zDIs)) && (zDIs.size() != nextStartPointList.size())) {
        log.validationException("connectivity.notSupportedInterfaceSize", new IllegalArgumentException(), new Object[0]);
      }
    }

    /*1.1. Previous 1 to next n */
    /*1.2. Previous n to next 1 */
    //only if there are both DeviceInterface not empty, we check the sizes otherwise we assume they are ok
    if (! Utils.isEmpty(previousEndPointList) && ! Utils.isEmpty(nextStartPointList)) {
      // Allowed shapes are 1 to n, n to 1 and n to n. For example, 1 and 3 passes and 3 and 3
      // passes, but 2 and 3 is rejected.
      if ((previousEndPointList.size() != 1) && (nextStartPointList.size() != 1) && (previousEndPointList.size() != nextStartPointList.size())) {
        log.validationException("connectivity.notSupportedConnectionSize", new IllegalArgumentException(),
            new Object[] { previousEndPointList.size(), nextStartPointList.size() });
      }

      // When either side has no terminated interfaces, this block is skipped and the method
      // returns an empty list at the end.
      if (! Utils.isEmpty(aDIs) && ! Utils.isEmpty(zDIs)) {

        //retrieve the first one DI
        aDI = aDIs.get(0);
        // Only the first interface pair decides compatibility and device placement for all rows.
        zDI = zDIs.get(0);

        //the compatibility is checked on the rate codes of the DIs
        if ((aDI.getRateCode() == zDI.getRateCode()) || 
            (TechnologyHelper.compatibilityExists(zDI.getRateCode(), aDI.getRateCode())) || 
            (TechnologyHelper.compatibilityExists(aDI.getRateCode(), zDI.getRateCode())) ) {

          // Parent devices are compared by reference, so only the same loaded instance counts as
          // the same device.
          aLD = aDI.getParentLogicalDevice();
          zLD = zDI.getParentLogicalDevice();

          /*if logical devices are the same, we connect the segments on the device. */
          if (aLD == zLD) {

            String icType = determineInterConnectionType(aDI, zDI, aLD, zLD);

            if (icType.equals("jumper")) {
              InterConnection ic = null;
              // Interfaces are paired by position, A[i] with Z[i]. An existing interconnection is
              // reused, and a trail-bound physical jumper is created only when none exists.
              for (int index = 0; index < nextStartPointList.size(); index++) {
                ic = findInterConnection(aDIs.get(index), zDIs.get(index));
                if (ic != null && ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                }
                if (ic == null) {
                  ic = createPhysicalJumper((Mappable) aDIs.get(index), (Mappable) zDIs.get(index),
                                            InterConnectionLifeCycleBinding.TRAIL_BOUND);
                }
                returnList.add(ic);
              }
            } else {
              // Cross-connects are built from the whole interface lists rather than pair by pair.
              List<InterConnection> ics = this.buildCrossConnects(trail, aDIs, zDIs, null, null);
              returnList.addAll(ics);
            }
            //always return after connecting on the same device
            return returnList;
          } else {
            // Across devices, the lookup uses root interfaces, so an interconnection between the
            // roots is also found when the points terminate on other interfaces under them.
            DeviceInterface aRootDI = this.getRootDeviceInterface(aDI);
            DeviceInterface zRootDI = this.getRootDeviceInterface(zDI);
            InterConnection ic = this.findInterConnection(aRootDI, zRootDI);
            // A trail-bound jumper between the roots is rejected because it already belongs to a
            // trail.
            if(ic != null && ic instanceof PhysicalJumper){
              if(ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)){
                  log.validationException("connectivity.jumper.trailboundJumperAlreadyExists", new IllegalArgumentException(),
            			  new Object[] { aRootDI.getDisplayInfo(), zRootDI.getDisplayInfo() });
              }
            }

            // Any other existing interconnection is reused and returned alone, whatever the row
            // count.
            if (ic != null) {
              returnList.add(ic);
              return returnList;
            }
          }
        }
        //create connectivity gap from connectivity list
        for (int index = 0; index < nextStartPointList.size(); index++) {
          // This is reached when the rate codes are incompatible or when no interconnection joins
          // two different devices. It gives one gap per row, with the points paired by position.
          gap = createConnectivityGap(trail, previousEndPointList.get(index), nextStartPointList.get(index));
          returnList.add(gap);
        }
        return returnList;
      }
    } // end 1.1 and 1.2
    else {
      /*2.1. Previous 1 to next null */
      /*2.2. null to next 1 */
      /*2.3. No termination points on either side */
      AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();
      // At least one point list is empty from here on. Interconnect interfaces stand in for the
      // missing termination points.
      if (! Utils.isEmpty(previousEndPointList)) {
        //case 2.1:
        if (! Utils.isEmpty(nextInterConnDeviceInterfaceList)) {

          // The same 1 to n, n to 1 and n to n rule as above, checked against the interconnect
          // interfaces.
          if ((previousEndPointList.size() != 1) && (nextInterConnDeviceInterfaceList.size() != 1) &&
              (previousEndPointList.size() != nextInterConnDeviceInterfaceList.size())) {
            log.validationException("connectivity.notSupportedConnectionSize", new IllegalArgumentException(),
                new Object[] { previousEndPointList.size(), nextInterConnDeviceInterfaceList.size() });
          }

          int index = 0;
          DeviceInterface diPreviousRow = null;
          PipeTerminationPoint ptpPreviousRow = null;
          PipeTerminationPoint ptpZ = null;
          while (index < previousEndPointList.size()) {
            List<DeviceInterface> diList = new ArrayList<DeviceInterface>();

            // A single interface is shared by every row. Otherwise row i takes interface i.
            if (nextInterConnDeviceInterfaceList.size() == 1) {
              diList.add(nextInterConnDeviceInterfaceList.get(0));
            } else {
              diList.add(nextInterConnDeviceInterfaceList.get(index));
            }
            //perform create
            if (index > 0 && diList.get(0).equals(diPreviousRow)) {
              gap = createConnectivityGap(trail, previousEndPointList.get(index), ptpPreviousRow);
            } else {
              gap = createConnectivityGap(trail, previousEndPointList.get(index), null);
              // assign resources
              ptpZ = gap.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

              //assign the nextInterConnDeviceInterfaceList as there is not start pts to connect to.
              if (ptpZ != null && !Utils.isEmpty(diList)) {
                // flush all the work in progress and define where to not affect.
                this.flushTransaction();
                //standalone gap from work in progress
                ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                // Pending work is flushed before switching to the secondary business interaction
                // so it is not written under that context. The assignment is flushed again before
                // switching back to the trail's in-progress design version. Every assignment below
                // follows this same order.
                asignMgr.assignResourceToTerminationPoint(ptpZ, diList, null, null);
                this.flushTransaction();
                //return to work in progress
                ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
              }
            }
            returnList.add(gap);
                //reset for another iteration
            index++;
            diPreviousRow = diList.get(0);
            // ptpZ changes only when a new gap is made, so a run of repeated interfaces keeps
            // pointing at the first point of the run.
            ptpPreviousRow = ptpZ;
          }
          return returnList;
        }
        //case 2.1 Previous 1 to next null
        for (int index = 0; index < previousEndPointList.size(); index++) {
          gap = createConnectivityGap(trail, previousEndPointList.get(index), null);
          returnList.add(gap);
        }
        return returnList;
      } // case 2.1
      else {
        if (! Utils.isEmpty(nextStartPointList)) {
          //case 2.2
          if (! Utils.isEmpty(previousInterConnDeviceInterfaceList)) {
            // This mirrors case 2.1 with the sides swapped: here the interfaces are assigned to
            // the A end.
            if ((nextStartPointList.size() != 1) && (previousInterConnDeviceInterfaceList.size() != 1) &&
                (nextStartPointList.size() != previousInterConnDeviceInterfaceList.size())) {
              log.validationException("connectivity.notSupportedConnectionSize", new IllegalArgumentException(),
                  new Object[] { nextStartPointList.size(), previousInterConnDeviceInterfaceList.size() });
            }
            int index = 0;
            DeviceInterface diPreviousRow = null;
            PipeTerminationPoint ptpPreviousRow = null;
            PipeTerminationPoint ptpA = null;
            while (index < nextStartPointList.size()) {
              List<DeviceInterface> diList = new ArrayList<DeviceInterface>();
              if (previousInterConnDeviceInterfaceList.size() == 1) {
                diList.add(previousInterConnDeviceInterfaceList.get(0));
              } else {
                diList.add(previousInterConnDeviceInterfaceList.get(index));
              }
              //perform create
              if (index > 0 && diList.get(0).equals(diPreviousRow)) {
                // The A point made for the previous row is reused when its interface repeats.
                gap = createConnectivityGap(trail, ptpPreviousRow, nextStartPointList.get(index));
              } else {
                gap = createConnectivityGap(trail, null, nextStartPointList.get(index));

                // assign resources
                ptpA = gap.getPipeTerminationPoints().get(0).getPipeTerminationPoint();

                //assign the previousInterConnDeviceInterfaceList as there is not start pts to connect to.
                if (ptpA != null && !Utils.isEmpty(diList)) {
                  // flush all the work in progress and define where to not affect.
                  this.flushTransaction();
                  //standalone gap from work in progress
                  ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                  asignMgr.assignResourceToTerminationPoint(ptpA, diList, null, null);
                  this.flushTransaction();
                  //return to work in progress
                  ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                }
              }
              returnList.add(gap);
              //reset for another iteration
              index++;
              diPreviousRow = diList.get(0);
              ptpPreviousRow = ptpA;
            }
            return returnList;
          } // case 2.2
          else {
            //case2.2: null to next 1
            for (int index = 0; index < nextStartPointList.size(); index++) {
              // With no interconnect interfaces, each next point gets a gap whose A end is left
              // open.
              gap = createConnectivityGap(trail, null, nextStartPointList.get(index));
              returnList.add(gap);
            }
            return returnList;
          }
        } else {
          //case 2.3 no termination points, only interconnect DeviceInterfaces (if any)

          if (Utils.isEmpty(previousInterConnDeviceInterfaceList) || Utils.isEmpty(nextInterConnDeviceInterfaceList)) {
            /*one side has deviceInterface while second side null. */
            if (!Utils.isEmpty(previousInterConnDeviceInterfaceList)) {
              // Only A-side interfaces exist. One gap is made per interface, each with both ends
              // open, and its A end is assigned.
              int index = 0;
              DeviceInterface diPreviousRowA = null;
              PipeTerminationPoint ptpPreviousRowA = null;
              PipeTerminationPoint ptpA = null;
              while (index < previousInterConnDeviceInterfaceList.size()) {
                List<DeviceInterface> diListA = new ArrayList<DeviceInterface>();
                diListA.add(previousInterConnDeviceInterfaceList.get(index));
                //perform create
                if (index > 0 && diListA.get(0).equals(diPreviousRowA)) {
                    // The loop stops at the first row that repeats the previous interface. For
                    // example, X, Y, Y, Z yields gaps for X and Y only.
                    break;
                }else{
                  gap = createConnectivityGap(trail, null, null);
                  // assign resources
                  ptpA = gap.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                  //assign the previousInterConnDeviceInterfaceList as there is not start pts to connect to.
                  if (ptpA != null && !Utils.isEmpty(diListA)) {
                    // flush all the work in progress and define where to not affect.
                    this.flushTransaction();
                    //standalone gap from work in progress
                    ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                    asignMgr.assignResourceToTerminationPoint(ptpA, diListA, null, null);
                    this.flushTransaction();
                    //return to work in progress
                    ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                  }
                }
                returnList.add(gap);
                //reset for another iteration
                index++;
                diPreviousRowA = diListA.get(0);
                ptpPreviousRowA = ptpA;
              }    
              return returnList;
            } else {

              //one side(lets assume Z side) has diList while other side has null.
              if(!Utils.isEmpty(nextInterConnDeviceInterfaceList)){
                
                int index = 0;
                PipeTerminationPoint ptpZ = null;
                DeviceInterface diPreviousRowZ = null;
                PipeTerminationPoint ptpPreviousRowZ = null;
                // This mirrors the A-only loop: each gap's Z end is assigned, and the loop stops
                // at the first repeated interface.
                while (index < nextInterConnDeviceInterfaceList.size()) {
                  List<DeviceInterface> diListZ = new ArrayList<DeviceInterface>();
                  diListZ.add(nextInterConnDeviceInterfaceList.get(index));
                  //perform create
                  if (index > 0 && diListZ.get(0).equals(diPreviousRowZ)) {
                      break;
                  }else{
                    gap = createConnectivityGap(trail, null, null);
                    // assign resources
                    ptpZ = gap.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                    //assign the nextInterConnDeviceInterfaceList as there is no start pts to connect to.
                    if (ptpZ != null && !Utils.isEmpty(diListZ)) {
                      // flush all the work in progress and define where to not affect.
                      this.flushTransaction();
                      //standalone gap from work in progress
                      ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                      asignMgr.assignResourceToTerminationPoint(ptpZ, diListZ, null, null);
                      this.flushTransaction();
                      //return to work in progress
                      ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                    }
                  }
                  returnList.add(gap);
                  index++;
                  diPreviousRowZ = diListZ.get(0);
                  ptpPreviousRowZ = ptpZ;
                }
                return returnList;
              }
              
            }
            /*both sides are null. */
            gap = createConnectivityGap(trail, null, null);
            returnList.add(gap);
            return returnList;
          }else {
            PipeTerminationPoint ptpA = null;

            PipeTerminationPoint ptpZ = null;

            // Equal counts are handled row by row. A row that repeats the previous row's interface
            // reuses that row's point on the same side.
            if (previousInterConnDeviceInterfaceList.size() == nextInterConnDeviceInterfaceList.size()) {

              int index = 0;
              DeviceInterface diPreviousRowA = null;
              PipeTerminationPoint ptpPreviousRowA = null;

              DeviceInterface diPreviousRowZ = null;
              PipeTerminationPoint ptpPreviousRowZ = null;
              while (index < previousInterConnDeviceInterfaceList.size()) {
                List<DeviceInterface> diListA = new ArrayList<DeviceInterface>();
                List<DeviceInterface> diListZ = new ArrayList<DeviceInterface>();

                diListA.add(previousInterConnDeviceInterfaceList.get(index));
                diListZ.add(nextInterConnDeviceInterfaceList.get(index));

                /*Previous A0 to next A0 */
                /*Previous A0 to next Z0 */
                /*Previous Z0 to next A0 */

                if (index > 0 && diListA.get(0).equals(diPreviousRowA) && diListZ.get(0).equals(diPreviousRowZ)) {
                  // create a gap from incoming PointA to incomingPointB
                  gap = createConnectivityGap(trail, ptpPreviousRowA, ptpPreviousRowZ);
                } else {
                  // When only A repeats, the previous A point is reused and the new Z end is
                  // assigned. For example, A = X, X with Z = P, Q gives row 1 the same A point as
                  // row 0, and its Z end is assigned Q.
                  if (index > 0 && diListA.get(0).equals(diPreviousRowA) && ! diListZ.get(0).equals(diPreviousRowZ)) {
                    gap = createConnectivityGap(trail, ptpPreviousRowA, null);
                    ptpZ = gap.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                    //assign the nextInterConnDeviceInterfaceList as there is not start pts to connect to.
                    if (ptpZ != null && !Utils.isEmpty(diListZ)) {
                      // flush all the work in progress and define where to not affect.
                      this.flushTransaction();
                      //standalone gap from work in progress
                      ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                      asignMgr.assignResourceToTerminationPoint(ptpZ, diListZ, null, null);
                      this.flushTransaction();
                      //return to work in progress
                      ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                    }
                  } else {

                    // When only Z repeats, the previous Z point is reused and the new A end is
                    // assigned.
                    if (index > 0 && ! diListA.get(0).equals(diPreviousRowA) && diListZ.get(0).equals(diPreviousRowZ)) {
                      gap = createConnectivityGap(trail, null, ptpPreviousRowZ);
                      ptpA = gap.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                      //assign the previousInterConnDeviceInterfaceList as there is not end pts to connect to.
                      if (ptpA != null && !Utils.isEmpty(diListA)) {
                        // flush all the work in progress and define where to not affect.
                        this.flushTransaction();
                        //standalone gap from work in progress
                        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                        asignMgr.assignResourceToTerminationPoint(ptpA, diListA, null, null);
                        this.flushTransaction();
                        //return to work in progress
                        ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                      }
                    } else {
                      //Default previous row.
                      gap = createConnectivityGap(trail, null, null);
                      ptpA = gap.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                      ptpZ = gap.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

                      if (ptpA != null && !Utils.isEmpty(diListA)) {
                        // flush all the work in progress and define where to not affect.
                        this.flushTransaction();
                        //standalone gap from work in progress
                        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                        asignMgr.assignResourceToTerminationPoint(ptpA, diListA, null, null);
                        this.flushTransaction();
                        //return to work in progress
                        ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                      }
                      if (ptpZ != null && !Utils.isEmpty(diListZ)) {
                        // flush all the work in progress and define where to not affect.
                        this.flushTransaction();
                        //standalone gap from work in progress
                        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                        asignMgr.assignResourceToTerminationPoint(ptpZ, diListZ, null, null);
                        this.flushTransaction();
                        //return to work in progress
                        ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                      }
                    }
                  }
                }
                returnList.add(gap);
                //reset for another iteration
                index++;
                diPreviousRowA = diListA.get(0);
                diPreviousRowZ = diListZ.get(0);
                // Points carry forward only from the rows that created them, so a repeated
                // interface always reuses the earliest point of its run.
                ptpPreviousRowA = ptpA;
                ptpPreviousRowZ = ptpZ;
              }
            } else {
              List<DeviceInterface> diListA = new ArrayList<DeviceInterface>();
              List<DeviceInterface> diListZ = new ArrayList<DeviceInterface>();

              // When the counts differ, a single gap covers the whole segment. For example, 2 and
              // 3 interfaces give one gap.
              gap = createConnectivityGap(trail, null, null);

              ptpA = gap.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
              ptpZ = gap.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

              //the lists differ in size, so only the first DeviceInterface of each side is assigned.
              diListA.add(previousInterConnDeviceInterfaceList.get(0));
              diListZ.add(nextInterConnDeviceInterfaceList.get(0));

              if (ptpA != null && !Utils.isEmpty(diListA)) {
                // flush all the work in progress and define where to not affect.
                this.flushTransaction();
                //standalone gap from work in progress
                ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                asignMgr.assignResourceToTerminationPoint(ptpA, diListA, null, null);
                this.flushTransaction();
                //return to work in progress
                ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
              }

              if (ptpZ != null) {
                if (! Utils.isEmpty(diListZ)) {
                  this.flushTransaction();
                }
                //standalone gap from work in progress
                ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                asignMgr.assignResourceToTerminationPoint(ptpZ, diListZ, null, null);
                this.flushTransaction();
                //return to work in progress
                ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
              }
              returnList.add(gap);
            }
          }
        }
      }
    }

    // This is reached by the equal-count and unequal-count interface cases, and by the empty
    // result when both point lists are given but a side has no terminated interfaces.
    return returnList;
  }

	@Override
	public E addSegmentsToConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath,
			PipeConfigurationItem gapItem, PathResultSet path) throws ValidationException {
		
		if (isDebugEnabled) {
			log.debug("", "Entered ConnectivityManager.addSegmentsToConnectivityPath()");
		}
		
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		
		ConnectivityUtils.setSecondaryBusinessInteraction();
		
		try {
			if ((connectivityTrail == null) || (connectivityPath == null) || (gapItem == null) || (path == null)) {
				log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
			}

			// Detached entities are reconnected and the parameters reassigned, so every later call
			// works on the connected instances.
			if (connectivityTrail.isDetached()) {
				connectivityTrail = connect(connectivityTrail);
			}
			if (connectivityPath.isDetached()) {
				connectivityPath = connect(connectivityPath);
			}
			if (gapItem.isDetached()) {
				gapItem = connect(gapItem);
			}

			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
			if (designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(),
						connectivityTrail.getDisplayInfo());
			}

			
			validateConnectivityPath(designVersion, connectivityPath);
			validateGapItem(connectivityPath, gapItem);
			ConnectivityGap gap = (ConnectivityGap) gapItem.getDesignSegmentPipe();

			//find rate code and quantity of the channels
			RateCodeAndQuantity rateCodeAndQuantity = null;
			rateCodeAndQuantity = path.getRateCodeAndQuantity();
			
			boolean contiguousChannelRequired = false;
			contiguousChannelRequired = path.isContiguousChannelsRequired();
			
			// With no rate code from the path, a network connectivity falls back to its own rate
			// code with a quantity of 1.
			if (rateCodeAndQuantity == null && connectivityTrail instanceof NetworkConnectivity) {
				RateCode rateCode = ((NetworkConnectivity) connectivityTrail).getRateCode();
				if(rateCode != null) {
					rateCodeAndQuantity = new RateCodeAndQuantity();
					rateCodeAndQuantity.setQuantity(1);
					rateCodeAndQuantity.setRateCode(rateCode);
				}
			}
			
			// Yields one channel list per path segment that produced channels, in path order,
			// which the VCAT assignment step consumes.
			List<List<Pipe>> channelsSegments = filterConnectivities(connectivityTrail, designVersion, connectivityPath,
					getPathSegments(path), rateCodeAndQuantity, contiguousChannelRequired);

			//add "assignments"
			List<PipeConfigurationItem> segmentItems = this.enableConnectivityPathForVCAT(connectivityTrail, designVersion,
					connectivityPath, gapItem, channelsSegments, null);


			//replace gap with new segments
			replaceGapWithNewSegments(connectivityPath, gapItem, segmentItems);

			//delete items
			deleteGapAndGapItem(gapItem, connectivityTrail);

			// switch to design version context
			ConnectivityUtils.switchContext(designVersion);
			// Flushes while still in the design version context, so pending changes are written
			// under that version before the finally block switches back.
			flushTransaction();
			
			return connectivityTrail;

		} finally {
			// Always restores the business interaction captured on entry, undoing both the
			// secondary interaction set before the try and the switch to the design version, even
			// when validation fails.
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) {
				log.debug("", "Leaving ConnectivityManager.addSegmentsToConnectivityPath()");
			}
		}

	}

	private List<List<Pipe>> filterConnectivities(Connectivity connectivityTrail,
			PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, List<Pipe> pathSegments,
			RateCodeAndQuantity rateCodeSupportedBy, boolean contiguousChannelRequired)
			throws ValidationException {
		
		// The size is only an initial capacity; segments that produce no channels add no entry.
		List<List<Pipe>> channelsSegments = new ArrayList<List<Pipe>> (pathSegments.size());

		// Quantity defaults to 1 and may be raised later from the assigned or free channels found
		// on a facility.
		int quantity = 1;
		RateCode rateCode = null;
		//Find channel rate code and required quantity
		if (rateCodeSupportedBy != null) {
			rateCode = rateCodeSupportedBy.getRateCode();
			quantity = rateCodeSupportedBy.getQuantity();
			
		} else {
			rateCode = connectivityTrail.getRateCode();
			quantity = 1;
		}
		
		PipeManager pipeManager = PersistenceHelper.makePipeManager();
		//find all required facilities and channels
		for (Pipe connectivity : pathSegments) {

			boolean isValidConnectivity = false;
			if (connectivity instanceof MultiplexedFacility) {
				isValidConnectivity = true;
				validateDuplicateFacility(connectivityPath, connectivity);
				validateSameRateCode(connectivityTrail, connectivity);

				Pipe channel = null;
				List<PipeConfigurationItem> enablingFacilityItems = findEnablingFacilityItems(designVersion, connectivity);
				List<Pipe> tempChannels = new ArrayList<Pipe>();
				if (!Utils.isEmpty(enablingFacilityItems)) {
					boolean checked = false;
					for (PipeConfigurationItem facilityItem : enablingFacilityItems) {
						List<PipeConfigurationItem> childItems = facilityItem.getChildConfigItems();

						int rowCount = 0;
						int reCalculatedQuantity = 0;						
						for (PipeConfigurationItem item : childItems) {
							rowCount++;
							PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) item.getToEntity();

							if ((assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN)
									&& (assignment.getAdminState() != AssignmentState.UNASSIGNED)) {
								channel = assignment.getResource();
								tempChannels.add(channel);
								
								//Recalculate the required quantity from the assigned channel
								if(reCalculatedQuantity == 0) {
									reCalculatedQuantity = ConnectivityUtils.calculateRequiredQuantity((TDMChannel)channel, connectivityTrail);
								} else if (reCalculatedQuantity > 0 && reCalculatedQuantity != 1 && quantity == 1) {
									quantity = reCalculatedQuantity;
								} 
							}
							// A facility's channels are accepted only when exactly quantity rows
							// were scanned and every one was active. Example: quantity 2 with rows
							// active then unassigned gives rowCount 2 but one channel, so no
							// match. tempChannels is not cleared between facility items.
							if ((rowCount == quantity) && (quantity == tempChannels.size()) && !Utils.isEmpty(tempChannels)) {
								channelsSegments.add(tempChannels);
								checked = true;
								break;
							}
						}
						if(checked) {
							break;
						}
					}
				}
				//consider fresh (non assigned) facility
				List<Pipe> channelList =new ArrayList<Pipe> ();
				// Free channels are looked up only when no active assigned channel was found on
				// any enabling facility item.
				if (Utils.isEmpty(tempChannels)) {
					//Find and return the specified quantity of contiguous channel pipes for a facility with the specified rate code 
					channelList = getContiguousChannels(connectivity, rateCode, quantity,
							contiguousChannelRequired);
					if(!Utils.isEmpty(channelList)) {
						// The rate of the first returned channel may imply more channels than
						// requested. Example: one channel returned and a calculated quantity of 3
						// triggers a second lookup for 3.
						quantity = ConnectivityUtils.calculateRequiredQuantity((TDMChannel)channelList.get(0), connectivityTrail);
						if(channelList.size() == 1 && quantity > 1) {
							channelList = getContiguousChannels(connectivity, rateCode, quantity,
									contiguousChannelRequired);
						}
						channelsSegments.add(channelList);
					}
				} 
				// Checks the accumulated list for all segments, so it only fires when no earlier
				// segment produced channels either.
				if (Utils.isEmpty(channelsSegments)) {
					log.validationException("connectivity.noMatchingChannelFound", new IllegalArgumentException(),
							connectivity.getDisplayInfo());
				}

			} else if (connectivity instanceof MultiplexedChannel) {
				isValidConnectivity = true;
				// For a channel, rate code and duplicate checks are made against its parent
				// facility.
				validateSameRateCode(connectivityTrail, pipeManager.getParentPipe(connectivity));
				validateDuplicateFacility(connectivityPath, pipeManager.getParentPipe(connectivity));
				isChannelAvailable(connectivity, connectivityTrail);
				validateChannelCapacity(connectivity, ConnectivityUtils.getRateCode(connectivityTrail));

				List<Pipe> channels = new ArrayList<Pipe>();
				channels.add(connectivity);
				channelsSegments.add(channels);

			} else if(connectivity instanceof PacketConnectivity) {
				isValidConnectivity = true;
				validateDuplicateFacility(connectivityPath, connectivity);
				validateAvailableCapacity(connectivity, connectivityTrail);
				List<Pipe> pipes = new ArrayList<Pipe>();
				pipes.add(connectivity);
				channelsSegments.add(pipes);

			} else { //MultiplexedSignalFacility and Channel
				SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();
				// Signal facilities have provided capacity and a signal termination point,
				// channels have the termination point but no provided capacity, and pipes with
				// capacity but no termination point are added as they are.
				if (!Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) != null ) {//MultiplexedSignalFacility
					
					//Validate the pipe terminations on the network device
					validatePipeTerminationsOnNetworkDevice(connectivity);
					isValidConnectivity = true;
					validateDuplicateFacility(connectivityPath, connectivity);					
					validateSameRateCode(connectivityTrail, connectivity);

					Pipe channel = null;
					List<PipeConfigurationItem> enablingFacilityItems = findEnablingFacilityItems(designVersion, connectivity);
					List<Pipe> pipeChannels = new ArrayList<Pipe>();
					boolean checked = false;
					if (!Utils.isEmpty(enablingFacilityItems)) {						
						for (PipeConfigurationItem facilityItem : enablingFacilityItems) {
							List<PipeConfigurationItem> childItems = facilityItem.getChildConfigItems();
							int rowCount = 0;
							for (PipeConfigurationItem item : childItems) {
								rowCount++;
								PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) item.getToEntity();
								if ((assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN)
										&& (assignment.getAdminState() != AssignmentState.UNASSIGNED)) {
									channel = assignment.getResource();
									pipeChannels.add(channel);
								}
								// Unlike the TDM facility branch, quantity is not recalculated
								// from the assigned channels here.
								if ((rowCount == quantity) && !Utils.isEmpty(pipeChannels) && (quantity == pipeChannels.size())) {
									channelsSegments.add(pipeChannels);
									checked = true;
									break;
								}
							}
							if(checked) {
								break;
							}
						}
					}
					if(!checked) {
						// Only the first capacity-required entry is used; an empty collection
						// makes next() throw NoSuchElementException.
						PipeCapacityRequired capReq = connectivityTrail.getCapacityRequired().iterator().next();
						//Build Channel Pipes from available capacity
						pipeChannels = pipeManager.buildChannelPipes(connectivityTrail, connectivity, capReq.getAmountRequired(), capReq.getUnitOfMeasure(), capReq.getCapacityQuantity());
						if (Utils.isEmpty(pipeChannels)) {
							//No matching channel available log the exception.
							log.validationException("connectivity.noMatchingChannelFound", new IllegalArgumentException(),
									connectivity.getDisplayInfo());
						} else {
							channelsSegments.add(pipeChannels);
						}
					}

				} else if (Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) != null ) {//Channel
					isValidConnectivity = true;
					validateDuplicateFacility(connectivityPath, pipeManager.getParentPipe(connectivity));
					validateSameRateCode(connectivityTrail, pipeManager.getParentPipe(connectivity));
					isChannelAvailable(connectivity, connectivityTrail);
					validateChannelCapacity(connectivity, ConnectivityUtils.getRateCode(connectivityTrail));
					List<Pipe> channels = new ArrayList<Pipe>();
					channels.add(connectivity);
					channelsSegments.add(channels);
				} else if (!Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) == null) {
					isValidConnectivity = true;
					List<Pipe> channels = new ArrayList<Pipe>();
					channels.add(connectivity);
					channelsSegments.add(channels);
				}
			}
			// A segment that matches none of the branches above, including a signal pipe with
			// neither capacity nor termination point, is rejected.
			if (!isValidConnectivity) {
				log.validationException("connectivity.invalidConnectivity", new IllegalArgumentException(),
					connectivity.getDisplayInfo());
			}
		} //end of for loop
		return channelsSegments;
	}
	
	private void validateGapItem(PipeConfigurationItem connectivityPath, PipeConfigurationItem gapItem)
			throws ValidationException {

		// must be child of connectivity path
		List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
		// The gap item must be a current child of the path, meaning one that is neither pending
		// unassign nor unassigned.
		List<PipeConfigurationItem> pendingAssignAndAssignedItems = filterPendingUnassignAndUnassigned(pathSegments);
		if (!pendingAssignAndAssignedItems.contains(gapItem)) {
			log.validationException("connectivity.invalidGap", new IllegalArgumentException());
		}

		// assigned to gap
		Persistent persistent = gapItem.getToEntity();
		// The gap assignment can sit on the gap item itself or on its first child item.
		if (persistent == null) {
			List<PipeConfigurationItem> childItems = gapItem.getChildConfigItems();
			if (!Utils.isEmpty(childItems)) {
				persistent = childItems.get(0).getToEntity();
			}
		}
		// Anything other than an assignment to a ConnectivityGap, including no assignment at all,
		// is reported as an invalid gap.
		if ((persistent != null) && (persistent instanceof PipeAssignmentToPipe)) {
			ConsumableResource gap = ((PipeAssignmentToPipe) persistent).getResource();
			if (!(gap instanceof ConnectivityGap)) {
				log.validationException("connectivity.invalidGap", new IllegalArgumentException());
			}
		} else {
			log.validationException("connectivity.invalidGap", new IllegalArgumentException());
		}

	}

    /**
     * Find match point between trail points and channel points
     *
     * @param gapDataContainer  The gap resolution data
     * @param trail             The trail
     * @param fromPTPs          The trail point
     * @param channelPTP_As     The channel A points
     * @param channelPTP_Zs     The channel Z points
     * @param originalGaps      The original gaps
     * @return The found point
     */
    private PipeTerminationPoint findMatchPTP(ConnectivityGapResolvationData gapDataContainer, Pipe trail, List<PipeTerminationPoint> fromPTPs, List<PipeTerminationPoint> channelPTP_As, List<PipeTerminationPoint> channelPTP_Zs, List<ConnectivityGap> originalGaps, boolean isFromGroom) throws ValidationException {

        // Preconditions: fromPTPs and channelPTP_As must hold at least one point. channelPTP_Zs
        // may be null or empty, and then there is no Z side to match.
        if (Utils.isEmpty(fromPTPs) || Utils.isEmpty(channelPTP_As)) {
            log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
        }
        if (gapDataContainer == null) {
            log.validationException("connectivity.gapContainerInitialError", new IllegalArgumentException());
        }
        if (trail == null) {
            log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
        }
        if (Utils.isEmpty(originalGaps)) {
            log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
        }
        List<PipePipeTPRel> pipeTPs = new ArrayList<PipePipeTPRel>();
        pipeTPs = originalGaps.get(0).getPipeTerminationPoints();
        // The first original gap must have two end relations. Index 0 is taken as its A side and
        // index 1 as its Z side, and their relation types are kept for buildGaps.
        if (Utils.isEmpty(pipeTPs) || pipeTPs.size() < 2) {
            log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
        }
        PipeTerminationPoint gapPTP_A = pipeTPs.get(0).getPipeTerminationPoint();
        PipePipeTPRelType gapPTP_A_PipePipeTPRelType = pipeTPs.get(0).getPipePipeTPRelType();
        PipeTerminationPoint gapPTP_Z = pipeTPs.get(1).getPipeTerminationPoint();
        PipePipeTPRelType gapPTP_Z_PipePipeTPRelType = pipeTPs.get(1).getPipePipeTPRelType();
        PipeTerminationPoint fromPTP = null;
        // Only the first element of each list stands in for identity checks and attribute lookups.
        // Step 3 walks the full lists to pair interfaces.
        if (!Utils.isEmpty(fromPTPs)) {
            fromPTP = fromPTPs.get(0);
        }
        PipeTerminationPoint channelPTP_A = null;
        if (!Utils.isEmpty(channelPTP_As)) {
            channelPTP_A = channelPTP_As.get(0);
        }
        PipeTerminationPoint channelPTP_Z = null;
        if (!Utils.isEmpty(channelPTP_Zs)) {
            channelPTP_Z = channelPTP_Zs.get(0);
        }
        // Outputs are cleared first, so every return, including null, leaves no result from an
        // earlier call. Level 0 means no level was matched.
        gapDataContainer.setMatchedPTP(null);
        gapDataContainer.setPipe(null);
        gapDataContainer.setPipes(null);
        gapDataContainer.setLevelMatched(0);

        /**
         * fromPTP is the same as channel A/Z PTP, so no pipe is built
         */
        if (fromPTP == channelPTP_A) {
            // Comparison is by reference, so only the same point instance matches. The container
            // keeps the cleared values.
            return channelPTP_A;
        }
        if (fromPTP == channelPTP_Z) {
            return channelPTP_Z;
        }

        /**
        * 0. fromDI and channelDI
        */
        DeviceInterface channelDI_A = null;
        DeviceInterface channelDI_Z = null;
        // channelPTP_A is non-null by the precondition. The Z point may be absent, so its
        // interface is looked up only when present.
        channelDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(channelPTP_A);
        if (channelPTP_Z != null) {
            channelDI_Z = ConnectivityUtils.getTerminatedToDeviceInterface(channelPTP_Z);
        }


        /**
        * 1. LD at channel
        */
        LogicalDevice channelLD_A = null;
        LogicalDevice channelLD_Z = null;
        if (channelDI_A != null) {
            channelLD_A = channelDI_A.getParentLogicalDevice();
        }
        if (channelDI_Z != null) {
            channelLD_Z = channelDI_Z.getParentLogicalDevice();
        }


        /**
        * 1.5 PropertyLoc and networkentitycode at channel as attribute, because if LD not exist, we still can use assignment PTP's networkentitycode etc attrs.
        */
        PropertyLocation channelPropertyLoc_A = null;
        PropertyLocation channelPropertyLoc_Z = null;
        NetworkEntityCode channelEntityCode_A = null;
        NetworkEntityCode channelEntityCode_Z = null;
        //get pipe
        channelPTP_A.setIgnoreVersion(true);
        Set<PipePipeTPRel> pipePipeTPRels = channelPTP_A.getPipes();
        // The channel defaults to the first related pipe. If that is a gap, the loop takes the
        // first non-gap pipe. If every related pipe is a gap, channel ends as the last one. With
        // no relations at all, next() throws NoSuchElementException.
        Pipe channel = pipePipeTPRels.iterator().next().getPipe();
        if (channel instanceof ConnectivityGap){
            for (PipePipeTPRel pipePipeTPRel : pipePipeTPRels){
                channel = pipePipeTPRel.getPipe();
                if (!(channel instanceof ConnectivityGap)){
                    break;
                }
            }
        }
        channelPTP_A.setIgnoreVersion(false);
        // With a logical device, attributes come from the device. Without one, only a TDM channel
        // point supplies its own entity code and location. Other channel kinds leave both null.
        if (channelLD_A != null) {
            //LD/NEC exist,
            channelEntityCode_A = channelLD_A.getNetworkEntityCode();
            channelPropertyLoc_A = channelLD_A.getPropertyLocation();
        }
        else if (channel instanceof TDMChannel) {
            channelEntityCode_A = channelPTP_A.getNetworkEntityCode();
            channelPropertyLoc_A = channelPTP_A.getPropertyLocation();
        }
        
        if (channelLD_Z != null) {
            channelPropertyLoc_Z = channelLD_Z.getPropertyLocation();
            channelEntityCode_Z = channelLD_Z.getNetworkEntityCode();
        }
        else if (!Utils.isEmpty(channelPTP_Zs) && channelPTP_Zs.get(0) != null && channel instanceof TDMChannel) {
            channelEntityCode_Z = channelPTP_Z.getNetworkEntityCode();
            channelPropertyLoc_Z = channelPTP_Z.getPropertyLocation();
        }


        /**
        * 2. LD at trail
        */
        DeviceInterface fromDI = null;
        LogicalDevice fromLD = null;
        NetworkEntityCode fromEntityCode = null;
        PropertyLocation fromPropertyLoc = null;
        fromDI = ConnectivityUtils.getTerminatedToDeviceInterface(fromPTP);
        if (fromDI != null) {
            fromLD = fromDI.getParentLogicalDevice();
        }
        if (fromLD != null) {
            fromPropertyLoc = fromLD.getPropertyLocation();
            fromEntityCode = fromLD.getNetworkEntityCode();
        }
        else {
            // Without a logical device, fromPTP must have at least one pipe relation. Only its
            // first relation decides whether the point's own attributes are used.
            Pipe fromChannel = fromPTP.getPipes().iterator().next().getPipe();
            if (fromChannel instanceof TDMChannel) {
                fromEntityCode = fromPTP.getNetworkEntityCode();
                fromPropertyLoc = fromPTP.getPropertyLocation();
            }
        }

        /**
         * only chck fromPTP to trail A/Z PTP, channelA/Z PTP do not need
         */
        DeviceInterface trailDI_A = null;

        // Applies when fromPTP is one of the gap's end points and no location was found. The
        // trail's end points then supply the attributes. The interface lookup always uses trail
        // point 0, but attributes taken from the point itself come from trail point 0 for gap A
        // and trail point 1 for gap Z.
        if (fromPropertyLoc == null && trail != null && ( fromPTP == gapPTP_A || fromPTP == gapPTP_Z)) {
            PipeTerminationPoint trailPTP_A = trail.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
            boolean isVirtuallyTerminated = false;
            // Only the first pending or assigned assignment is examined. A virtual termination
            // skips the interface lookup, and the point's own attributes are used.
            List<Assignment> diAssignments = ConnectivityUtils.getEndPointAssignments(trailPTP_A, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(diAssignments)){
                Assignment assignment = diAssignments.iterator().next();
                if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint){
                    if (((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getIsVirtualTermination()){
                        isVirtuallyTerminated = true;
                    }
                }
            }
            if (!isVirtuallyTerminated) {
                fromDI = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_A);
                if (fromDI != null) {
                    // Remembered so step 3 can still pair an interface when none of fromPTPs
                    // terminates on one.
                    trailDI_A = fromDI;
                    fromLD = fromDI.getParentLogicalDevice();
                    if (fromLD != null) {
                        fromPropertyLoc = fromLD.getPropertyLocation();
                        fromEntityCode = fromLD.getNetworkEntityCode();
                    }
                    else {
                        if (fromPTP == gapPTP_A) {
                            fromEntityCode = trailPTP_A.getNetworkEntityCode();
                            fromPropertyLoc = trailPTP_A.getPropertyLocation();
                        }
                        if (fromPTP == gapPTP_Z) {
                            fromEntityCode = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint().getNetworkEntityCode();
                            fromPropertyLoc = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint().getPropertyLocation();
                        }
                    }
                }
                else {
                    if (fromPTP == gapPTP_A) {
                        fromEntityCode = trailPTP_A.getNetworkEntityCode();
                        fromPropertyLoc = trailPTP_A.getPropertyLocation();
                    }
                    if (fromPTP == gapPTP_Z) {
                        fromEntityCode = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint().getNetworkEntityCode();
                        fromPropertyLoc = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint().getPropertyLocation();
                    }
                }
            }
            else {
                if (fromPTP == gapPTP_A) {
                    fromEntityCode = trailPTP_A.getNetworkEntityCode();
                    fromPropertyLoc = trailPTP_A.getPropertyLocation();
                }
                if (fromPTP == gapPTP_Z) {
                    fromEntityCode = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint().getNetworkEntityCode();
                    fromPropertyLoc = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint().getPropertyLocation();
                }
            }
        }

        DeviceInterface trailDI_Z = null;
        boolean onTrailZ = false;
        // Applies when channel A has no location and there is no Z point. Trail point 1 then
        // stands in for the channel side. If it terminates on an interface with a device, that
        // device becomes channelLD_A for the step 3 comparison. Otherwise its attributes are
        // written into the from variables and replace any set above.
        if (channelPropertyLoc_A == null && channelPTP_Z == null) {
            PipeTerminationPoint trailPTP_Z = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
            boolean isVirtuallyTerminated = false;
            List<Assignment> diAssignments = ConnectivityUtils.getEndPointAssignments(trailPTP_Z, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(diAssignments)){
                Assignment assignment = diAssignments.iterator().next();
                if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint){
                    if (((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getIsVirtualTermination()){
                        isVirtuallyTerminated = true;
                    }
                }
            }
            if (!isVirtuallyTerminated) {
                channelDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_Z);
                if (channelDI_A != null) {
                    trailDI_Z = channelDI_A;
                    // Lets step 3 use trailDI_Z when no channel A point terminates on an
                    // interface.
                    onTrailZ = true;
                }
                if (channelDI_A != null) {
                    channelLD_A = channelDI_A.getParentLogicalDevice();
                    if (channelLD_A != null) {
                        channelPropertyLoc_A = channelLD_A.getPropertyLocation();
                        channelEntityCode_A = channelLD_A.getNetworkEntityCode();
                    }
                    else {
                        fromEntityCode = trailPTP_Z.getNetworkEntityCode();
                        fromPropertyLoc = trailPTP_Z.getPropertyLocation();
                    }
                }
                else {
                    fromEntityCode = trailPTP_Z.getNetworkEntityCode();
                    fromPropertyLoc = trailPTP_Z.getPropertyLocation();
                }
            }
            else {
                fromEntityCode = trailPTP_Z.getNetworkEntityCode();
                fromPropertyLoc = trailPTP_Z.getPropertyLocation();
            }
        }

        /**
        * Build two different candiate return value (return list of pipe and setPpipe of gapDataContainer)
        * Final return value just depends on return result.
        */
        List<Pipe> returnPipes = new ArrayList<Pipe>();
        /**
        * 3. from LD same as channel's LD. Need to create jumper/CC.
        */
        if (fromLD != null) {
            // fromDI is reassigned on each pass, so after the loop it holds the lookup for the
            // last point and may be null even when fromDIs is not empty.
            List<DeviceInterface> fromDIs = new ArrayList<DeviceInterface>();
            for(PipeTerminationPoint ptp : fromPTPs) {
                fromDI = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
                if (fromDI != null) {
                    fromDIs.add(fromDI);
                }
            }
            if (Utils.isEmpty(fromDIs) && trailDI_A != null) {
                fromDIs.add(trailDI_A);
                fromDI = trailDI_A;
            }


            List<DeviceInterface> channelDI_As = new ArrayList<DeviceInterface>();
            for(PipeTerminationPoint ptp : channelPTP_As) {
                channelDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
                if (channelDI_A != null) {
                    channelDI_As.add(channelDI_A);
                }
                // This runs inside the loop. If the first channel A point has no interface and
                // trail Z stood in above, trailDI_Z is used and the remaining points are not
                // examined.
                if (Utils.isEmpty(channelDI_As) && onTrailZ) {
                    channelDI_As.add(trailDI_Z);
                    channelDI_A = trailDI_Z;
                    break;
                }
            }


            List<DeviceInterface> channelDI_Zs = new ArrayList<DeviceInterface>();
            if (!Utils.isEmpty(channelPTP_Zs)) {
                for(PipeTerminationPoint ptp : channelPTP_Zs) {
                    channelDI_Z = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
                    if (channelDI_Z != null) {
                        channelDI_Zs.add(channelDI_Z);
                    }
                }
            }

            // Both ends sit on the same logical device, so they are joined inside it by a jumper
            // or cross-connects rather than by a gap.
            if (fromLD == channelLD_A) {
                InterConnection jumper;
                boolean createCC = true;
                // A shared parent interface means no cross-connect is built. When grooming, any
                // interface-bound interconnection on fromDI also suppresses it. createCC only
                // affects the non-root branch below.
                if (fromDI.getParentInterface() != null && channelDI_A.getParentInterface() != null && fromDI.getParentInterface().equals(channelDI_A.getParentInterface())) {
                    createCC = false;
                }
                if (isFromGroom) {
                    Set<InterConnection> ics = fromDI.getInterConnections();
                    if (!Utils.isEmpty(ics)) {
                        for (Iterator icsItrerator = ics.iterator(); icsItrerator.hasNext(); ) {
                            InterConnection ic = (InterConnection)icsItrerator.next();
                            if (InterConnectionLifeCycleBinding.INTERFACE_BOUND.equals(ic.getLifeCycleBinding())) {
                                createCC = false;
                                break;
                            }
                        }
                    }
                }
                // Two root-level interfaces on a non-packet channel get a trail-bound physical
                // jumper. An existing interconnection is reused unless it is already trail-bound,
                // which is reported. The single pipe goes to setPipe, and the level stays 0.
                if (DeviceUtils.isRootLevelDeviceInterface(fromDI) && DeviceUtils.isRootLevelDeviceInterface(channelDI_A) && !(channel instanceof PacketConnectivity)) {
                    if (fromPropertyLoc != null && fromPropertyLoc.equals(fromPropertyLoc)) {
                        if ((jumper = findInterConnection((Mappable) fromDI, (Mappable) channelDI_A)) == null) {
                            jumper = createPhysicalJumper(fromDI, channelDI_A, InterConnectionLifeCycleBinding.TRAIL_BOUND);
                        } else if (jumper.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                            log.validationException("connectivity.jumper.trailboundJumperAlreadyExists", new IllegalArgumentException(), new Object[]{ fromDI.getDisplayInfo(), channelDI_A.getDisplayInfo() });
                        }
                        gapDataContainer.setPipe(jumper);
                        return channelPTP_A;
                    }
                }
                else {
                    if (createCC) {
                        List<InterConnection> ics = null;
                        // An existing physical jumper between the root interfaces is reused unless
                        // it is trail-bound. Any other kind of interconnection, or none, leads to
                        // new cross-connects.
                        InterConnection ic = findInterConnection((Mappable) getRootDeviceInterface(fromDIs.get(0)), (Mappable) getRootDeviceInterface(channelDI_As.get(0)));
                        if (ic == null || !(ic instanceof PhysicalJumper)) {
                            ics = buildCrossConnects(trail, fromDIs, channelDI_As, fromPTP, channelPTP_A);
                        }
                        else {
                            if (ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                                log.validationException("connectivity.createJumper.duplicateJumper", new IllegalArgumentException(), new Object[]{getRootDeviceInterface(fromDI).getDisplayInfo(), getRootDeviceInterface(channelDI_A).getDisplayInfo()});
                            } else {
                                // The shared jumper is listed once per interface pair. For
                                // example, 3 from-interfaces and 2 channel interfaces give a list
                                // of 2 entries, both pointing to the same jumper.
                                int size =  fromDIs.size() > channelDI_As.size() ? channelDI_As.size() : fromDIs.size();
                                ics = new ArrayList<InterConnection>(size);
                                for (int i = 0; i < size; i++) {
                                    ics.add(ic);
                                }
                            }
                        }
                        returnPipes.addAll(ics);
                        gapDataContainer.setPipes(returnPipes);
                        // Level 1 marks a match made on the same device through interconnections.
                        gapDataContainer.setLevelMatched(1);
                        return channelPTP_As.get(0);
                    }
                }
            }
            else if (fromLD == channelLD_Z) {
                InterConnection jumper;
                boolean createCC = true;
                if (fromDI.getParentInterface() != null && channelDI_Z.getParentInterface() != null && fromDI.getParentInterface().equals(channelDI_Z.getParentInterface())) {
                    createCC = false;
                }
                if (isFromGroom) {
                    Set<InterConnection> ics = fromDI.getInterConnections();
                    if (!Utils.isEmpty(ics)) {
                        for (Iterator icsItrerator = ics.iterator(); icsItrerator.hasNext(); ) {
                            InterConnection ic = (InterConnection)icsItrerator.next();
                            if (InterConnectionLifeCycleBinding.INTERFACE_BOUND.equals(ic.getLifeCycleBinding())) {
                                createCC = false;
                                break;
                            }
                        }
                    }
                }
                if (DeviceUtils.isRootLevelDeviceInterface(fromDI) && DeviceUtils.isRootLevelDeviceInterface(channelDI_Z) && !(channel instanceof PacketConnectivity)) {
                    if (fromPropertyLoc != null && fromPropertyLoc.equals(fromPropertyLoc)) {
                        if ((jumper = findInterConnection((Mappable) fromDI, (Mappable) channelDI_Z)) == null) {
                            jumper = createPhysicalJumper(fromDI, channelDI_Z, InterConnectionLifeCycleBinding.TRAIL_BOUND);
                        } else if (jumper.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                            log.validationException("connectivity.jumper.trailboundJumperAlreadyExists", new IllegalArgumentException(), new Object[]{ fromDI.getDisplayInfo(), channelDI_Z.getDisplayInfo() });
                        }
                        gapDataContainer.setPipe(jumper);
                        return channelPTP_Z;
                    }
                }
                else {
                    if (createCC) {
                        List<InterConnection> ics = null;
                        InterConnection ic = findInterConnection((Mappable) getRootDeviceInterface(fromDIs.get(0)), (Mappable) getRootDeviceInterface(channelDI_Zs.get(0)));
                        if (ic == null || !(ic instanceof PhysicalJumper)) {
                            ics = buildCrossConnects(trail, fromDIs, channelDI_Zs, fromPTP, channelPTP_Z);
                        } else {
                            if (ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                                log.validationException("connectivity.createJumper.duplicateJumper", new IllegalArgumentException(), new Object[]{getRootDeviceInterface(fromDI).getDisplayInfo(), getRootDeviceInterface(channelDI_Z).getDisplayInfo()});
                            } else {
                                int size =  fromDIs.size() > channelDI_Zs.size() ? channelDI_Zs.size() : fromDIs.size();
                                ics = new ArrayList<InterConnection>(size);
                                for (int i = 0; i < size; i++) {
                                    ics.add(ic);
                                }
                            }
                        }
                        returnPipes.addAll(ics);
                        gapDataContainer.setPipes(returnPipes);
                        gapDataContainer.setLevelMatched(1);
                        return channelPTP_Zs.get(0);
                    }
                }
            }
        }
        /**
        * 4. from NE/property location matches the channel's. Need to create Gap.
        */
        if (fromEntityCode == null && fromPropertyLoc == null) {
            return null;
        }
        // Entity codes are compared with equals, but locations by reference. Level 2 is set
        // whenever the entity codes match, even if the locations match too. Level 3 means only the
        // location matched.
        if ((fromEntityCode != null && fromEntityCode.equals(channelEntityCode_A)) || (fromPropertyLoc != null && fromPropertyLoc == (channelPropertyLoc_A))) {
            // The direction flag is true only when fromPTP is gap A. The relation type is gap A's
            // type in that case, gap Z's type when the channel A point is gap Z, and null
            // otherwise.
            List<Pipe> newGaps = buildGaps(trail, fromPTPs, channelPTP_As, fromPTP == gapPTP_A, fromPTP == gapPTP_A? gapPTP_A_PipePipeTPRelType : (channelPTP_A == gapPTP_Z? gapPTP_Z_PipePipeTPRelType : null));
            returnPipes.addAll(newGaps);
            gapDataContainer.setPipes(returnPipes);
            if (fromEntityCode != null && fromEntityCode.equals(channelEntityCode_A)) {
                gapDataContainer.setLevelMatched(2);
            } else {
                gapDataContainer.setLevelMatched(3);
            }
            return channelPTP_As.get(0);
        } else if ((fromEntityCode != null && fromEntityCode.equals(channelEntityCode_Z)) || (fromPropertyLoc != null && fromPropertyLoc == channelPropertyLoc_Z)) {
            // For a Z-side match, gaps are always built with the flag true and gap A's relation
            // type.
            List<Pipe> newGaps = buildGaps(trail, fromPTPs, channelPTP_Zs, true, gapPTP_A_PipePipeTPRelType);
            returnPipes.addAll(newGaps);
            gapDataContainer.setPipes(returnPipes);
            if (fromEntityCode != null && fromEntityCode.equals(channelEntityCode_Z)) {
                gapDataContainer.setLevelMatched(2);
            } else {
                gapDataContainer.setLevelMatched(3);
            }
            return channelPTP_Z;
        }
        // This point is also reached when the same-device step 3 branches fall through without
        // returning. In that case the container still holds the cleared values and level 0.
        return null;
    }

  @Override
  public List<CrossConnect> createCrossConnects(List<DeviceInterface> deviceInterfaceFromList, List<DeviceInterface> deviceInterfaceToList, final InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException
  {
    // the operation runs through the global rule extension advice
    Object[] args = new Object[3];
    // The arguments are stored in parameter order, which is how the join point passes them to the
    // advice.
    args[0] = deviceInterfaceFromList;
    args[1] = deviceInterfaceToList;
    args[2] = lifeCycleBound;
    JoinPoint point = Factory.makeJP(createCrossConnectsJoinPoint, this, this, args);
    return (List) createCrossConnectsAdvice(this, deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound, point, GlobalRuleExtensionImpl.aspectOf(), null, point, createCrossConnectsJoinPoint);
  }

  private List<Pipe> getContiguousChannels(Pipe facility, RateCode rateCode, int quantity, boolean isContiguousChannelsRequired) throws ValidationException
  {
    List<Pipe> returnPipes = new ArrayList<Pipe>();
    // This is a FIFO queue, so the tree is walked breadth first: parents come off the head and
    // children join the tail, and channels are collected level by level.
    Queue treeTraversalQueue = new LinkedBlockingQueue();
    List netConList = new ArrayList();

    // Traversal starts at the trail termination point of the facility's first PTP. An empty PTP
    // set makes next() throw, and any other STP type makes the cast throw.
    TrailTerminationPoint ttp = (TrailTerminationPoint) TechnologyHelper.getPipeTerminationPoints(facility).iterator().next().getSignalTerminationPoint();

    treeTraversalQueue.add(ttp);

    boolean requirementMet = false;

    while (!treeTraversalQueue.isEmpty() && !requirementMet)
    {
      Object queueObj = treeTraversalQueue.remove();
      List<Object> signalArtifacts = TechnologyHelper.getChildObjects(queueObj);

      //if the child objects are signal termination points
      if ((signalArtifacts != null) && (!signalArtifacts.isEmpty()))
      {
        // Only the first child decides whether the whole list is handled as signal termination
        // points. Mixed lists are not split.
        if (signalArtifacts.get(0) instanceof SignalTerminationPoint)
        {
          for (Object stp : signalArtifacts)
          {
            //if it's a CTP
            if (stp instanceof ConnectionTerminationPoint)
            {
              //if the CTP is available
              ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) stp;
              if (ctp.getMappingMode() == MappingMode.AVAILABLE)
              {
                boolean rateCodeMatched = false;
                // An exact rate code match skips the compatibility lookup. Either way the CTP
                // counts as a candidate.
                if (ctp.getRateCode().equals(rateCode))
                {
                  rateCodeMatched = true;
                } else
                {
                  rateCodeMatched = TechnologyHelper.compatibilityExists(ctp.getRateCode(), rateCode);
                }
                //if the rate code matches
                if (rateCodeMatched)
                {
                  //the channel associated with the CTP
                  MultiplexedChannel channel = ConnectivityUtils.getMultiplexedChannelForCTP(ctp);
                  //if the channel is consumed in a BI, don't return it
                  if (!PipeHelper.isCTPConsumedInBI(ctp))
                  {
                    returnPipes.add((Pipe) channel);
                  } //a consumed channel breaks contiguousness, so reset the collected channels if contiguousness is required
                  else if (isContiguousChannelsRequired)
                  {
                    // Example with contiguity required and quantity 3: A and B free, C consumed,
                    // then D, E and F free. The list is cleared at C and then filled with D, E and
                    // F.
                    returnPipes.clear();
                  }
                }
              } else if (ctp.getMappingMode() == MappingMode.UNAVAILABLE)
              {
                // An UNAVAILABLE CTP is searched further, so free channels below it can still be
                // found. It still breaks a contiguous run.
                treeTraversalQueue.add(stp);
                if (isContiguousChannelsRequired)
                {
                  returnPipes.clear();
                }
              } //mapping mode is not available or unavailable
              else if (isContiguousChannelsRequired)
              {
                returnPipes.clear();
              }
            } //if the signalTP is not a CTP, then add them to additional traversal queue
            else
            {
              treeTraversalQueue.add(stp);
            }

            // Collection stops as soon as exactly quantity channels are held. The break skips the
            // remaining siblings, and the flag ends the outer loop. A quantity of zero or less is
            // never met, so the result is empty.
            if (!Utils.isEmpty(returnPipes))
            {
              if (returnPipes.size() == quantity)
              {
                requirementMet = true;
                break;
              }
            }
          }
        } //if the child objects are not signal termination points, add them to the traversal queue
        else
        {
          treeTraversalQueue.addAll(signalArtifacts);
        }
      }
    }

    //if the traversal ended before the quantity was satisfied, return no channels
    if (!requirementMet)
    {
      returnPipes.clear();
    }
    return returnPipes;
  }

  /**
   * PTPs are paired by position, and a shorter list keeps reusing its last entry. So max(fromSize,
   * toSize) gaps are built. Example: from [F1, F2, F3] and to [T1] give gaps F1-T1, F2-T1 and
   * F3-T1.
   */
  private List<Pipe> buildGaps(Pipe trail, List<PipeTerminationPoint> fromPTPs, List<PipeTerminationPoint> toPTPs, boolean isGapPTP_A, PipePipeTPRelType gapPTP_PipePipeTPRelType) throws ValidationException
  {
    /*
     * this method attaches gaps between the two lists of PTPs based on the first to first, second to second etc.
     * depending on number of entries in either list, the parsing of the list will iterate through to max size of the two lists
     */
    List<Pipe> returnGaps = new ArrayList<Pipe>();
    int fromIndex = 0;
    int toIndex = 0;

    if (Utils.isEmpty(fromPTPs) || Utils.isEmpty(toPTPs))
    {
      log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
    }

    PipeTerminationPoint tempFromPTP;
    PipeTerminationPoint tempToPTP;
    Pipe newGap;

    int fromSize = fromPTPs.size();
    int toSize = toPTPs.size();

    if ((fromSize <= 0) || (toSize <= 0))
    {
      return returnGaps;
    }

    do
    {
      // Both indexes advance on every pass, so once one reaches its size it is pulled back and
      // stays on the last element.
      if (fromIndex == fromSize)
      {
        fromIndex--;
      }
      if (toIndex == toSize)
      {
        toIndex--;
      }
      tempFromPTP = fromPTPs.get(fromIndex);
      tempToPTP = toPTPs.get(toIndex);
      newGap = (Pipe) createConnectivityGap(trail, tempFromPTP, tempToPTP);
      // The relationship type goes on the gap's first PTP relationship when isGapPTP_A is true,
      // otherwise on the second.
      if (gapPTP_PipePipeTPRelType != null)
      {
        if (isGapPTP_A)
        {
          ((ConnectivityGap) newGap).getPipeTerminationPoints().get(0).setPipePipeTPRelType(gapPTP_PipePipeTPRelType);
        } //isGapPTP_A is false so setting gapPTP_PipePipeTPRelType on PTP_Z
        else
        {
          ((ConnectivityGap) newGap).getPipeTerminationPoints().get(1).setPipePipeTPRelType(gapPTP_PipePipeTPRelType);
        }
      }
      if (newGap != null)
      {
        returnGaps.add(newGap);
      }

      fromIndex++;
      toIndex++;
    } while ((fromIndex < fromSize) || (toIndex < toSize));

    return returnGaps;
  }

  private List<InterConnection> buildCrossConnects(Pipe trail, List<DeviceInterface> fromDIs, List<DeviceInterface> channelDIs, PipeTerminationPoint fromPTP, PipeTerminationPoint toPTP) throws ValidationException
  {
    // The current business interaction is captured, and the context is cleared so the
    // cross-connects are built outside it. The finally block restores it even on an early return
    // or an exception.
    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    try
    {
      ConnectivityUtils.switchContext(null);
      /*
       * this method attaches cross-connect from first to first, second to second etc., depending on number of entries in either list,
       * the parsing of the list will iterate through to max size of the two lists
       */
      List<InterConnection> ics = new ArrayList<InterConnection>();
      int fromIndex = 0;
      int toIndex = 0;
      InterConnection ic;

      int fromSize = fromDIs.size();
      int toSize = channelDIs.size();
      DeviceInterface diFrom = null;
      DeviceInterface diTo = null;

      List<DeviceInterface> newFromDIs = new ArrayList<DeviceInterface>();
      List<DeviceInterface> newToDIs = new ArrayList<DeviceInterface>();

      // The filled lists replace the inputs. Each pass adds one entry to each list, so both end up
      // the same length.
      replaceDIsWithCreatedFlowInterfaces(trail, fromDIs, channelDIs, fromPTP, toPTP, diFrom, diTo, newFromDIs, newToDIs);

      fromIndex = 0;
      toIndex = 0;

      fromSize = newFromDIs.size();
      toSize = newToDIs.size();

      if ((fromSize <= 0) || (toSize <= 0))
      {
        return ics;
      }
      // Pairing by position with reuse of the last entry, as in buildGaps.
      do
      {
        if (fromIndex == fromSize)
        {
          fromIndex--;
        }
        if (toIndex == toSize)
        {
          toIndex--;
        }
        diFrom = newFromDIs.get(fromIndex);
        diTo = newToDIs.get(toIndex);

        // Pairs for which no cross-connect is returned are left out.
        ic = getCrossConnectForTrail(trail, diFrom, diTo);
        if (ic != null)
        {
          ics.add(ic);
        }
        fromIndex++;
        toIndex++;
      } while ((fromIndex < fromSize) || (toIndex < toSize));

      return ics;
    } finally
    {
      ConnectivityUtils.switchContext(currentBI);
    }
  }

  /**
   * Appends exactly one entry to newFromDIs and one to newToDIs per pair. A created flow interface
   * takes the place of the device interface it was made for.
   */
  private void replaceDIsWithCreatedFlowInterfaces(Pipe trail, List<DeviceInterface> fromDIs, List<DeviceInterface> channelDIs, PipeTerminationPoint fromPTP, PipeTerminationPoint toPTP, DeviceInterface diFrom, DeviceInterface diTo, List<DeviceInterface> newFromDIs, List<DeviceInterface> newToDIs) throws ValidationException
  {
    /*
     * Populate a map containing flow interfaces that are created.
     */
    Map<DeviceInterface, FlowInterface> oldDiToNewFiMap = new HashMap<DeviceInterface, FlowInterface>();
    FlowInterface fiFrom = null;
    FlowInterface fiTo = null;
    Pipe fromPipe = ConnectivityUtils.getPipe(fromPTP);
    Pipe toPipe = ConnectivityUtils.getPipe(toPTP);

    final Set<DeviceInterface> uniqueFromDIs = new HashSet(fromDIs);

    final Set<DeviceInterface> uniqueChannelDIs = new HashSet(channelDIs);

    // Sizes count distinct interfaces, while elements are read by position from the original
    // lists. Example: from [A, A, B] gives fromSize 2, so only positions 0 and 1 are read.
    int fromSize = uniqueFromDIs.size();
    int toSize = uniqueChannelDIs.size();
    int fromIndex = 0;
    int toIndex = 0;

    if ((fromSize <= 0) || (toSize <= 0))
    {
      return;
    }
    do
    {
      if (fromIndex == fromSize)
      {
        fromIndex--;
      }
      if (toIndex == toSize)
      {
        toIndex--;
      }
      diFrom = fromDIs.get(fromIndex);
      diTo = channelDIs.get(toIndex);
      fiTo = null;
      fiFrom = null;
      /*
       * When only one side is a flow interface, create a flow interface on the other side if its pipe is packet connectivity,
       * and on the original side too when the bit rates differ. When the trail is neither the from nor the to pipe,
       * create flow interfaces on single packet connectivity terminations.
       */
      if ((diFrom instanceof FlowInterface) && (!(diTo instanceof FlowInterface)))
      {
        if (toPipe instanceof PacketConnectivity)
        {
          fiTo = createFlowInterface((Connectivity) trail, diTo, ((Connectivity) toPipe).getTechnology());
          referenceFlowIdentifiersToFlowInterface(trail, fiTo, toPipe);
          // Recording the new flow interface lets the single-termination branch below reuse it
          // rather than create a second one for the same interface.
          oldDiToNewFiMap.put(diTo, fiTo);
          boolean equal = isEqualFlowInterfaceBitRates((FlowInterface) diFrom, fiTo);
          // A second flow interface on the original side is created only when the bit rates differ
          // and that side's pipe is packet connectivity.
          if (!equal && (fromPipe instanceof PacketConnectivity))
          {
            fiFrom = createFlowInterface((Connectivity) trail, diFrom, ((Connectivity) fromPipe).getTechnology());
            referenceFlowIdentifiersToFlowInterface(trail, fiFrom, fromPipe);
            oldDiToNewFiMap.put(diFrom, fiFrom);
          }
        }
      } else if ((diTo instanceof FlowInterface) && (!(diFrom instanceof FlowInterface)))
      {
        if (fromPipe instanceof PacketConnectivity)
        {
          fiFrom = createFlowInterface((Connectivity) trail, diFrom, ((Connectivity) fromPipe).getTechnology());
          referenceFlowIdentifiersToFlowInterface(trail, fiFrom, fromPipe);
          oldDiToNewFiMap.put(diFrom, fiFrom);
          boolean equal = isEqualFlowInterfaceBitRates(fiFrom, (FlowInterface) diTo);
          if (!equal && (toPipe instanceof PacketConnectivity))
          {
            fiTo = createFlowInterface((Connectivity) trail, diTo, ((Connectivity) toPipe).getTechnology());
            referenceFlowIdentifiersToFlowInterface(trail, fiTo, toPipe);
            oldDiToNewFiMap.put(diTo, fiTo);
          }
        }
      } else if (!trail.equals(fromPipe) && !trail.equals(toPipe))
      {
        // With one distinct interface, every pass reads the same position. The map lookup
        // therefore creates its flow interface once and reuses it on later passes.
        if ((fromSize == 1) && ConnectivityUtils.isPacketConnectivityTermination(fromPTP))
        {
          //check map for created flow interfaces
          fiFrom = oldDiToNewFiMap.get(diFrom);
          if (fiFrom == null)
          {
            fiFrom = createFlowInterface((Connectivity) trail, diFrom, ((Connectivity) fromPipe).getTechnology());
            referenceFlowIdentifiersToFlowInterface(trail, fiFrom, fromPipe);
            oldDiToNewFiMap.put(diFrom, fiFrom);
          }
        }
        if ((toSize == 1) && ConnectivityUtils.isPacketConnectivityTermination(toPTP))
        {
          //check map for created flow interfaces
          fiTo = oldDiToNewFiMap.get(diTo);
          if (fiTo == null)
          {
            fiTo = createFlowInterface((Connectivity) trail, diTo, ((Connectivity) toPipe).getTechnology());
            referenceFlowIdentifiersToFlowInterface(trail, fiTo, toPipe);
            oldDiToNewFiMap.put(diTo, fiTo);
          }
        }
      }
      //use the created flow interface where there is one, otherwise the original device interface

      if (fiFrom != null)
      {
        newFromDIs.add(fiFrom);
      } else
      {
        newFromDIs.add(diFrom);
      }

      if (fiTo != null)
      {
        newToDIs.add(fiTo);
      } else
      {
        newToDIs.add(diTo);
      }
      fromIndex++;
      toIndex++;
    } while ((fromIndex < fromSize) || (toIndex < toSize));
  }

  private void referenceFlowIdentifiersToFlowInterface(Pipe trail, FlowInterface flowInterface, Pipe designSegmentPipe) throws ValidationException
  {
    // Every flow identifier of this design segment is referenced to the new flow interface. An
    // empty set references nothing.
    final Set<FlowIdentifier> flowIdentifiers = ConnectivityUtils.getDesignSegmentFlowIdentifiers(trail, designSegmentPipe);
    final VirtualNetworkManager virtualNetworkManager = PersistenceHelper.makeVirtualNetworkManager();
    for (final FlowIdentifier flowIdentifier : flowIdentifiers)
    {
      virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration(flowIdentifier, flowInterface);
    }
  }

  private void addConnectivityClassificationCriteria(StringBuilder filterStr, List<String> params, List<Object> values)
  {
    // Only multiplexed, packet and service connectivities match, through an IN clause on the
    // specification's classification.
    final Object[] connectivityClassifications =
    {
      ConnectivityClassificationType.MULTIPLEXED, ConnectivityClassificationType.PACKET, ConnectivityClassificationType.SERVICE
    };

    QueryHelper.buildFilterForINClause(filterStr, connectivityClassifications, params, values, "specification.connectivityClassification");
  }

  @Override
  public Connectivity makeConnectivity(final PipeSpecification pipeSpecification) throws ValidationException
  {
    // Stays null when the specification is null or the class cannot be loaded. A missing class is
    // logged, not thrown.
    Connectivity connectivity = null;

    if (pipeSpecification != null)
    {
      final String instanceType = pipeSpecification.getInstanceType();

      // instanceType holds "instanceType." followed by the entity class name
      final String className = StringUtils.remove(instanceType, "instanceType.");

      try
      {
        final Class instanceClass = Class.forName(className);
        connectivity = (Connectivity) makeEntity(instanceClass);
        // The specification is set on the new entity only after makeEntity has built it from the
        // loaded class.
        connectivity.setSpecification(pipeSpecification);
      }
      catch (ClassNotFoundException e)
      {
        log.fatal(e.getMessage());
      }
    }

    return connectivity;
  }

  protected ConnectivityCreator getConnectivityCreator()
  {
    return new ConnectivityCreator<>();
  }

  private void addChannelCapacityCriteria(Finder finder, ConnectivitySearchCriteria criteria, StringBuilder filterStr, List<String> params, List<Object> values) throws ValidationException
  {
    if (filterStr == null)
    {
      filterStr = new StringBuilder("");
    }

    // At most one branch applies, checked in order: channel count, then rate code or assignment
    // state, then supportedBy.
    final ChannelCapacityCriteria channelCriteria = criteria.getChannelCapacityCriteria();
    StringBuilder channelFilter = new StringBuilder("");
    if (channelCriteria != null)
    {
      if (channelCriteria.getChannelCount() != null && channelCriteria.getChannelCount().isValueSet())
      {
        int channelCount = -1;
        try
        {
          // The count value is cast to String and parsed. A non-numeric value logs a validation
          // error and returns before any filter or parameter is added.
          channelCount = Integer.valueOf((String) channelCriteria.getChannelCount().getValue());
        } catch (NumberFormatException nfe)
        {
          log.validationError("connectivity.invalidChannelCount", Boolean.TRUE);
          return;
        }

        // " AND " is added only when the filter already has content, so the filter never starts
        // with a conjunction.
        if (filterStr.toString().trim().length() > 0)
        {
          filterStr.append(" AND ");
        }

        // Correlated subquery on the outer alias o. The filter keeps pipes with at least
        // channelCount child channels that also meet the optional rate code and state conditions.
        channelFilter.append(" ( SELECT COUNT (rel) from PipeRel rel join TREAT(rel.childPipe as NetworkConnectivity) parent where o = rel.parentPipe  ");

        // A rate code item with no value set passes this check, but buildChannelCriteria then adds
        // nothing for it.
        if (channelCriteria.getRateCode() != null || channelCriteria.getChannelAssignmentState() != null)
        {
          buildChannelCriteria(channelCriteria, channelFilter, params, values, "parent");
        }

        channelFilter.append(" ) >= :pCount ");

        params.add("pCount");
        values.add(Integer.valueOf(channelCount));

        filterStr.append(channelFilter);
      } else if ((channelCriteria.getRateCode() != null) || (channelCriteria.getChannelAssignmentState() != null))
      {
        if (filterStr.toString().trim().length() > 0)
        {
          filterStr.append(" AND ");
        }

        // "0=0" gives buildChannelCriteria a condition to follow, because it always starts each
        // condition with " AND ".
        channelFilter.append(" o.entityId IN ( select distinct rel.parentPipe.entityId from PipeRel rel left join TREAT(rel.childPipe as NetworkConnectivity) parent where 0=0 ");
        buildChannelCriteria(channelCriteria, channelFilter, params, values, "parent");
        channelFilter.append(" ) ");
        filterStr.append(channelFilter);
      } else if (channelCriteria.getSupportedBy() != null && channelCriteria.getSupportedBy().isValueSet())
      {
        CriteriaItem supportedBy = channelCriteria.getSupportedBy();
        RateCodeAndQuantity rateCodeAndQuantity = (RateCodeAndQuantity) supportedBy.getValue();

        if (filterStr.toString().trim().length() > 0)
        {
          filterStr.append(" AND ");
        }

        channelFilter.append(" ( SELECT COUNT (rel) from PipeRel rel join TREAT(rel.childPipe as NetworkConnectivity) parent where o = rel.parentPipe  ");
        channelFilter.append(" AND ");

        String itemNameParam = QueryHelper.createParam(params, "ccRC");
        channelFilter.append(QueryHelper.translateStringMatch("parent.rateCode.name", itemNameParam, supportedBy.getOperator(), false, rateCodeAndQuantity.getRateCode().getName(), params, values));
        // Only channels with no current assignment are counted toward the requested quantity.
        channelFilter.append(" AND  (parent.currentAssignment IS NULL)  ) >= :pCount ");

        // The name pCount is also used in the first branch. Only one branch runs, so it is bound
        // once.
        params.add("pCount");
        values.add(Integer.valueOf(rateCodeAndQuantity.getQuantity()));

        // The contiguity condition is appended inside channelFilter, after the count comparison
        // and before the filter is attached.
        addContiguousChannelsFilter(params, values, channelCriteria, channelFilter, rateCodeAndQuantity);

        filterStr.append(channelFilter);

      }
    }
  }

  private void addContiguousChannelsFilter(List<String> params, List<Object> values, final ChannelCapacityCriteria channelCriteria, StringBuilder channelFilter, RateCodeAndQuantity rateCodeAndQuantity)
  {
    if (channelCriteria.getContiguousChannels() != null && channelCriteria.getContiguousChannels().isValueSet())
    {
      boolean contiguousChannels = (Boolean) channelCriteria.getContiguousChannels().getValue();
      if (contiguousChannels)
      {
        // Keeps a pipe only if its topology edge capacity reports maxContiguousChannels at least
        // the requested quantity. The same quantity is bound again as pQuantity.
        channelFilter.append(" AND EXISTS (SELECT tc.maxContiguousChannels from TopEdgeAvailableCapacity tc join tc.topologyEdge te join te.businessObject ta where ta.referenceId = o.entityId and tc.maxContiguousChannels >= :pQuantity )");

        params.add("pQuantity");
        values.add(Integer.valueOf(rateCodeAndQuantity.getQuantity()));
      }
    }
  }

  private void buildChannelCriteria(ChannelCapacityCriteria channelCriteria, StringBuilder filterStr, List<String> params, List<Object> values, String variableName)
  {
    // Every condition starts with " AND ", so the caller must already have a where condition in
    // place.
    if ((channelCriteria.getRateCode() != null) && (channelCriteria.getRateCode().isValueSet()))
    {
      filterStr.append(" AND ");
      CriteriaItem item = channelCriteria.getRateCode();
      String itemNameParam = QueryHelper.createParam(params, "ccRC");
      filterStr.append(QueryHelper.translateStringMatch(variableName + ".rateCode.name", itemNameParam, item.getOperator(), false, item.getValue(), params, values));
    }
    if (channelCriteria.getChannelAssignmentState() != null)
    {
      filterStr.append(" AND ");
      // UNASSIGNED means there is no current assignment at all. Any other state is compared
      // against the assignment's admin state.
      if (channelCriteria.getChannelAssignmentState().equals(AssignmentState.UNASSIGNED))
      {
        filterStr.append(" (" + variableName + ".currentAssignment IS NULL) ");
      } else
      {
        filterStr.append(" " + variableName + ".currentAssignment.adminState = :channelAdminStateParam");
        params.add("channelAdminStateParam");
        values.add(channelCriteria.getChannelAssignmentState());
      }
    }
  }

  // Both operations run through the spec-based argument extension advice.
  @Override
  public String generateCustomConnectivityIdentifier(Connectivity connectivity) throws ValidationException {
    // The join point records this manager as both caller and target, with the connectivity as its
    // only argument, so the advice can inspect that argument.
    JoinPoint point = Factory.makeJP(generateCustomConnectivityIdentifierJoinPoint, this, this, connectivity);
    return (String) generateCustomConnectivityIdentifierAdvice(this, connectivity, point,
        SpecBasedArgumentExtensionImpl.aspectOf(), null, point, generateCustomConnectivityIdentifierJoinPoint);
  }

  @Override
  public String getCustomConnectivityIdentifierContext(Connectivity connectivity) throws ValidationException {
    // This uses getCustomConnectivityIdentifierContextJoinPoint. Reusing generateCustomConnectivityIdentifierJoinPoint would make the advice see the identifier operation
    // instead of this one.
    JoinPoint point = Factory.makeJP(getCustomConnectivityIdentifierContextJoinPoint, this, this, connectivity);
    return (String) getCustomConnectivityIdentifierContextAdvice(this, connectivity, point,
        SpecBasedArgumentExtensionImpl.aspectOf(), null, point, getCustomConnectivityIdentifierContextJoinPoint);
  }

    /**
     * Prepare map with keys - segments, values - Oriented segments From input array of segments
     * Assume pathSegments are ordered in following way: List<<Pipe_1, Pipe_N, Pipe_NPipe,...>, <Pipe_1, Pipe_N,..>> Assume each pipe inside level has
     * two adjacent pipes (including termination points) Assume to levels are connecting each other through termination points
     *
     * @param pathSegments the path segments, one list of pipes per level
     * @return map of each pipe (and its facility) to its oriented segment
     */
    private Map<Pipe, OrientedSegment> prepareSegmentOrientationMap(List<List<Pipe>> pathSegments) throws ValidationException {
        // Needs at least two levels, each with a first pipe; otherwise the get calls below throw
        // IndexOutOfBoundsException. Capacity is the level count, not the pipe count; the map
        // grows as entries are added.
        Map<Pipe, OrientedSegment> orientedSegmentsMap = new HashMap<Pipe, OrientedSegment>(pathSegments.size());
        DeviceInterface aDeviceInterface = null;
        DeviceInterface zDeviceInterface = null;
        PipeManager pipeManager = PersistenceHelper.makePipeManager();

        //begining device interface
       DeviceInterface aBegining_DI = null;
       PipeTerminationPoint aBegining_PTP = null;

       //1st segment in same level(left side)
       PipeTerminationPoint aEndPoint_1st = null;
       PipeTerminationPoint zEndPoint_1st = null;
       //2nd segment in same level(right side)
       PipeTerminationPoint aEndPoint_2nd = null;
       PipeTerminationPoint zEndPoint_2nd = null;

        DeviceInterface aDeviceInterface_1st = null;
        DeviceInterface zDeviceInterface_1st = null;

        //2 segments get from path segments array
        DeviceInterface aDeviceInterface_2nd = null;
        DeviceInterface zDeviceInterface_2nd = null;
        PipeTerminationPoint aEndPoint = null;
        PipeTerminationPoint zEndPoint = null;
        PropertyLocation aPropertyLocation = null;
        PropertyLocation zPropertyLocation = null;
        NetworkEntityCode aNetworkEntityCode = null;
        NetworkEntityCode zNetworkEntityCode = null;
        LogicalDevice aLogicalDevice = null;
        LogicalDevice zLogicalDevice = null;
        Pipe facility = null;
        // These are declared outside the loops. A value left unassigned by a branch carries over
        // into later segments of the same and following levels.
        OrientedSegment parentOrientedSegment = null;
        DeviceInterface parentADeviceInterface = null;
        DeviceInterface parentZDeviceInterface = null;
        OrientedSegment orientedSegment = null;

        //First path segment's first pipe
        Pipe pipe1st = pathSegments.get(0).get(0);
        
        //Second Path segment  first pipe (take another level to identify begging side)
        Pipe pipe2nd = pathSegments.get(1).get(0);

        //compare 2 level to identify begging side
        if (!(pipe1st instanceof InterConnection) && !(pipe2nd instanceof InterConnection)) {
        	
            // Non-interconnection pipes are read as having element 0 on the A side and element 1
            // on the Z side.
            aEndPoint_1st = pipe1st.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
            zEndPoint_1st = pipe1st.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
            aEndPoint_2nd = pipe2nd.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
            zEndPoint_2nd = pipe2nd.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

            // if a of  1st connect with a or z of 2nd , zEndPoint which is different to aEndPoint_1st should be begining termination point
            if (aEndPoint_1st.equals(aEndPoint_2nd) || aEndPoint_1st.equals(zEndPoint_2nd))
            {
                // If the first pipe's A end is shared with the second level's first pipe, the
                // levels meet at that A end, so the path starts at the Z end. For example, first
                // pipe T1-T2 and second pipe T3-T1 give T2 as the beginning.
                aBegining_PTP = zEndPoint_1st;
            }
            else
            {
                aBegining_PTP = aEndPoint_1st;
            }

        }
        else
        {
		    // Interconnections carry device interfaces, not termination points. The Set's
		    // iteration order decides which is A and which is Z. A non-empty set with one element
		    // makes the second next() throw NoSuchElementException.
		    if (pipe1st instanceof InterConnection) {
	            Set<DeviceInterface> deviceInterfaces = ((InterConnection) pipe1st).getDeviceInterfaces();
	            
	            if (!Utils.isEmpty(deviceInterfaces)) {
	                Iterator<DeviceInterface> diIterator = deviceInterfaces.iterator();
	                aDeviceInterface_1st = diIterator.next();
	                zDeviceInterface_1st = diIterator.next();
	            }
	
	        } else {
	            aEndPoint_1st = pipe1st.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
	            zEndPoint_1st = pipe1st.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
	
	            //device interfaces terminated to the end points
	            List<DeviceInterface> aChannelDIs = ConnectivityUtils
		    		.getTerminatedToDeviceInterfaces(aEndPoint_1st, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
		    	
	            // Only the first interface terminated at the end point, assigned or pending
	            // assignment, is used; an empty result leaves it null.
	            if (!Utils.isEmpty(aChannelDIs)) {
	            	aDeviceInterface_1st = aChannelDIs.get(0);
		        }
	            
		        List<DeviceInterface> zChannelDIs = ConnectivityUtils
			    	.getTerminatedToDeviceInterfaces(zEndPoint_1st, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
				    		    	
		        if (!Utils.isEmpty(zChannelDIs)) {
		        	zDeviceInterface_1st = zChannelDIs.get(0);
		        }
	        }

	        if (pipe2nd instanceof InterConnection) {
	            Set<DeviceInterface> deviceInterfaces = ((InterConnection) pipe2nd).getDeviceInterfaces();
	            if (!Utils.isEmpty(deviceInterfaces)) {
	                Iterator<DeviceInterface> diIterator = deviceInterfaces.iterator();
	                aDeviceInterface_2nd = diIterator.next();
	                zDeviceInterface_2nd = diIterator.next();
	            }
	        } else {
	            aEndPoint_2nd = pipe2nd.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
	            zEndPoint_2nd = pipe2nd.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

	            //device interfaces terminated to the end points
	            List<DeviceInterface> aChannelDIs = ConnectivityUtils
	                    .getTerminatedToDeviceInterfaces(aEndPoint_2nd, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	            
	            if (!Utils.isEmpty(aChannelDIs)) {
	                aDeviceInterface_2nd = aChannelDIs.get(0);
	            }
	            
	            List<DeviceInterface> zChannelDIs = ConnectivityUtils
	                    .getTerminatedToDeviceInterfaces(zEndPoint_2nd, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	            if (!Utils.isEmpty(zChannelDIs)) {
	            	zDeviceInterface_2nd = zChannelDIs.get(0);
	            }
	        }
	        
	        // In each of the first four branches, the first pipe's A side touches the second
	        // level. The contact may be direct or through the media interface of a flow interface.
	        // The path therefore begins at the first pipe's Z side; only the final else begins at
	        // its A side.
	        if (aDeviceInterface_1st instanceof FlowInterface
                    && aDeviceInterface_2nd instanceof FlowInterface == false
                    && (DeviceUtils.getMediaInterface(
                            (FlowInterface) aDeviceInterface_1st).equals(
                                    aDeviceInterface_2nd) || DeviceUtils
                            .getMediaInterface(
                                    (FlowInterface) aDeviceInterface_1st)
                            .equals(zDeviceInterface_2nd))) {
	            aBegining_DI = zDeviceInterface_1st;
	            aBegining_PTP = zEndPoint_1st;
	        } else if (aDeviceInterface_2nd instanceof FlowInterface
	                && aDeviceInterface_1st instanceof FlowInterface == false
	                && aDeviceInterface_1st != null
	                && (aDeviceInterface_1st
	                        .equals(DeviceUtils
	                                .getMediaInterface(
	                                        (FlowInterface) aDeviceInterface_2nd)) || aDeviceInterface_1st
	                        .equals(zDeviceInterface_2nd))) {
	            aBegining_DI = zDeviceInterface_1st;
	            aBegining_PTP = zEndPoint_1st;
	        } else if (aDeviceInterface_1st instanceof FlowInterface
	                && aDeviceInterface_2nd instanceof FlowInterface
	                && (DeviceUtils
	                        .getMediaInterface(
	                                (FlowInterface) aDeviceInterface_1st)
	                        .equals(DeviceUtils
	                                .getMediaInterface((FlowInterface) aDeviceInterface_2nd)) || DeviceUtils
	                        .getMediaInterface(
	                                (FlowInterface) aDeviceInterface_1st)
	                        .equals(DeviceUtils
	                                .getMediaInterface((FlowInterface) zDeviceInterface_2nd)))) {
	            aBegining_DI = zDeviceInterface_1st;
	            aBegining_PTP = zEndPoint_1st;
	        } else if (
	        		(aDeviceInterface_1st != null) && 
	        		(
	            		aDeviceInterface_1st.equals(aDeviceInterface_2nd) ||
	            		aDeviceInterface_1st.equals(zDeviceInterface_2nd)
	            	)
	        	) {
	            aBegining_DI = zDeviceInterface_1st;
	            aBegining_PTP = zEndPoint_1st;
	        } else {
	            // When the first pipe is an interconnection, aEndPoint_1st is still null here. The
	            // first level is then oriented by device interface alone.
	            aBegining_DI = aDeviceInterface_1st;
	            aBegining_PTP = aEndPoint_1st;
	        }
        }
        
        // Holds the Z interface of a level's first interconnection; it becomes the beginning
        // interface of the next level.
        DeviceInterface recordDI;
        // Set only on an interconnection's first row when a beginning interface exists. Otherwise
        // it keeps the value from an earlier level.
        DeviceInterface parentDeviceInterface = null;
        
        for (List<Pipe> segmentList : pathSegments) {
        	int row = 0;
            // aFirst is decided only on the first pipe of a level and then applied to every later
            // pipe in that level, so all non-interconnection pipes of one level are kept forward
            // or all reversed together. It resets to false for each level.
            boolean aFirst = false;
            // in one level,remember the previous row 's DI(the next row's begining DI ) 
            recordDI = null;
            for (Pipe pipe : segmentList) {
                row++;
                
                //processor interconnect segments
                if (pipe instanceof InterConnection) {
                    InterConnection interConnection = (InterConnection) pipe;
                    Set<DeviceInterface> deviceInterfaces = interConnection.getDeviceInterfaces();
                    DeviceInterface aDeviceInterface_temp = null;
                    DeviceInterface zDeviceInterface_temp = null;
                	if (!Utils.isEmpty(deviceInterfaces)) {
                		 Iterator<DeviceInterface> diIterator = deviceInterfaces.iterator();
                		 aDeviceInterface_temp = diIterator.next();
                		 zDeviceInterface_temp = diIterator.next();
                	}
                	//first seg in the segmentslist
                	if (row == 1 && aBegining_DI != null) {
                		// A flow interface's parent is its media interface; any other interface
                		// uses its parent interface.
                		if (aBegining_DI instanceof FlowInterface) {
	                		parentDeviceInterface = DeviceUtils.getMediaInterface((FlowInterface) aBegining_DI);
	                	} else {
	                		parentDeviceInterface = aBegining_DI.getParentInterface();
	                	}
                	}
                	// With no parent to compare against, the interconnection is forward when its
                	// first interface matches the beginning interface. The match may be direct or
                	// through either side's media interface; anything else is swapped.
                	if (parentDeviceInterface == null) {
                		if (aDeviceInterface_temp instanceof FlowInterface || aBegining_DI instanceof FlowInterface) {
                			if (aDeviceInterface_temp instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface)aDeviceInterface_temp).equals(aBegining_DI)) {
                				aDeviceInterface = aDeviceInterface_temp;
                				zDeviceInterface = zDeviceInterface_temp;
                			} else if (aBegining_DI instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface)aBegining_DI).equals(aDeviceInterface_temp)) {
                				aDeviceInterface = aDeviceInterface_temp;
                				zDeviceInterface = zDeviceInterface_temp;
                			} else if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(aBegining_DI)) {
                				aDeviceInterface = aDeviceInterface_temp;
                				zDeviceInterface = zDeviceInterface_temp;
                			} else {
                				aDeviceInterface = zDeviceInterface_temp;
                				zDeviceInterface = aDeviceInterface_temp;
	                		}
	                	} else if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(aBegining_DI)) {
	                		aDeviceInterface = aDeviceInterface_temp;
	                		zDeviceInterface = zDeviceInterface_temp;
	                	} else {
	                		aDeviceInterface = zDeviceInterface_temp;
	                		zDeviceInterface = aDeviceInterface_temp;
	                	}
                	} else {
                		// With a parent known, the interconnection is forward when its first
                		// interface belongs to that parent, as its media interface or its parent
                		// interface.
                		if (aDeviceInterface_temp instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface)aDeviceInterface_temp).equals(parentDeviceInterface)) {
            				aDeviceInterface = aDeviceInterface_temp;
            				zDeviceInterface = zDeviceInterface_temp;
            			} else if (aDeviceInterface_temp.getParentInterface() != null && (aDeviceInterface_temp.getParentInterface()).equals(parentDeviceInterface)) {
            				aDeviceInterface = aDeviceInterface_temp;
            				zDeviceInterface = zDeviceInterface_temp;
            			} else {
            				aDeviceInterface = zDeviceInterface_temp;
            				zDeviceInterface = aDeviceInterface_temp;
            			} 
                	}	

                	//first seg in the segmentslist
                	if (row == 1) {
                		// Devices and locations are read only on the first row. Later
                		// interconnections in the level reuse the row 1 values.
                		if ( aDeviceInterface != null) {
		                    aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
		                    aPropertyLocation = aLogicalDevice.getPropertyLocation();
		                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
                		}
	                    
                		if (zDeviceInterface != null) {
	                    	zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
	                    	zPropertyLocation = zLogicalDevice.getPropertyLocation();
	                    	zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
		                }
                		recordDI = zDeviceInterface;
                	}
	                // On the last interconnection of a level, the next level starts from the Z
	                // interface of the first interconnection. The beginning termination point is
	                // cleared so the next level's first pipe is matched by device interface rather
	                // than by end point. A one-pipe level passes both the row 1 and the last-row
	                // checks on the same pipe.
	                if (row == segmentList.size()) {
	                	aBegining_DI = recordDI;
	                	aBegining_PTP = null;
	                }
                    //processor common Pipes which are physical connections, and packconnection
                } else {
                    PipeTerminationPoint aEndPoint_temp = pipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                    PipeTerminationPoint zEndPoint_temp = pipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                    List<DeviceInterface> aChannelDIs = ConnectivityUtils
                            .getTerminatedToDeviceInterfaces(aEndPoint_temp, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                    DeviceInterface aDeviceInterface_temp = null;
                    DeviceInterface zDeviceInterface_temp = null;
                    if (!Utils.isEmpty(aChannelDIs)) {
                        aDeviceInterface_temp = aChannelDIs.get(0);
                    }
                    
                    List<DeviceInterface> zChannelDIs = ConnectivityUtils
                            .getTerminatedToDeviceInterfaces(zEndPoint_temp, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                    if (!Utils.isEmpty(zChannelDIs)) {
                    	zDeviceInterface_temp = zChannelDIs.get(0);
                    }
                    
                    //first seg in the segmentslist
                    if (row == 1) {
                    	// With a known beginning termination point, the pipe is forward only when
                    	// its A end is that point. Any other case, including no match at all,
                    	// reverses it.
                    	if (aBegining_PTP != null) {
                    		if (aBegining_PTP.equals(aEndPoint_temp)) {
		                        aFirst = true;
                    		}
                    	} else {
	                        
	                        if (aDeviceInterface_temp instanceof FlowInterface
	                                || aBegining_DI instanceof FlowInterface) {
	                        	if (aDeviceInterface_temp instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp).equals(aBegining_DI)) {
	                                aFirst = true;
	                        	} else if (aBegining_DI instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface) aBegining_DI).equals(aDeviceInterface_temp)) {
		                            aFirst = true;
	                        	} else if (aDeviceInterface_temp instanceof FlowInterface && aBegining_DI instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface) aBegining_DI).equals(DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp))) {
		                            aFirst = true;
	                        	} else if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(aBegining_DI)) {
	                                aFirst = true;
	                        	}
	                        } else if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(aBegining_DI)) {
	                            aFirst = true;
	                        }
                    	}
                        //Continue processing facility(physical connection)
                        facility = pipeManager.getParentPipe(pipe);
                    }
                    // Reversal swaps both the end points and the interfaces so A and Z stay
                    // paired.
                    if (aFirst) {
                    	aEndPoint = aEndPoint_temp;
                    	zEndPoint = zEndPoint_temp;
                    	aDeviceInterface = aDeviceInterface_temp;
                        zDeviceInterface = zDeviceInterface_temp;
                    } else {
                    	aEndPoint = zEndPoint_temp;
                    	zEndPoint = aEndPoint_temp;
                    	aDeviceInterface = zDeviceInterface_temp;
                        zDeviceInterface = aDeviceInterface_temp;
                    }
                    //first seg in the segmentslist
                    if (row == 1 ) {
                    	//remember first seg in level zDI
                    	aBegining_DI = zDeviceInterface;
                    	//remember first seg in level zPTP
                    	aBegining_PTP = zEndPoint;
                    	// The two assignments above make the Z end of this level's first pipe the
                    	// point the next level's first pipe is oriented against.
                    	if (pipe instanceof NetworkConnectivity) 
                    	{
                    		// Packet connectivity uses its own end points as parents and
                    		// multiplexed channels use the mapped parent points. Any other network
                    		// connectivity leaves both null.
                    		PipeTerminationPoint parentTpA = null;
                        	PipeTerminationPoint parentTpZ = null;
	                        // this part is for finding the topLevel
	                        if (pipe instanceof PacketConnectivity) 
	                        {
	                        	parentTpA = aEndPoint;
	                        	parentTpZ = zEndPoint;
	                        }
	                        else if (pipe instanceof MultiplexedChannel) 
	                        {
	                        	parentTpA = pipeManager.getMappedParentTerminationPoint(aEndPoint);
	                        	parentTpZ = pipeManager.getMappedParentTerminationPoint(zEndPoint);
	                        }
	                        
	                        // The logical device of the interface is preferred. Without an
	                        // interface, the parent point's location and code are used; if that is
	                        // also null, earlier values stay.
	                        if ( aDeviceInterface != null) {
			                    aLogicalDevice = aDeviceInterface
			                            .getParentLogicalDevice();
			                    aPropertyLocation = aLogicalDevice
			                            .getPropertyLocation();
			                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
	                		}  
	                		else 
	                		{
	                			if (parentTpA != null) 
	                			{
	                				aPropertyLocation = parentTpA.getPropertyLocation();
	    		                    aNetworkEntityCode = parentTpA.getNetworkEntityCode();
	    		                }
	                		}
	                    
	                		if (zDeviceInterface != null) {
		                    	zLogicalDevice = zDeviceInterface
		                            .getParentLogicalDevice();
		                    	zPropertyLocation = zLogicalDevice
		                            .getPropertyLocation();
		                    	zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
			                }
	                		else 
	                		{
	                			if (parentTpZ != null) 
	                			{
	                				zPropertyLocation = parentTpZ.getPropertyLocation();
	                				zNetworkEntityCode = parentTpZ.getNetworkEntityCode();
	    		                }
	                		}
                    
                    		// The parent interfaces are used only for the facility segment built
                    		// after the level's last pipe.
                    		if (parentTpA != null) 
	                        {
			                    final List<DeviceInterface> parentADeviceInterfaces_tempList = ConnectivityUtils
			                            .getTerminatedToDeviceInterfaces(parentTpA, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			                    if (!Utils.isEmpty(parentADeviceInterfaces_tempList)) 
			                    {
			                    	parentADeviceInterface = parentADeviceInterfaces_tempList.get(0);
			                    }
	                		}
	                        
	                        if (parentTpZ != null) 
	                        {
			                    final List<DeviceInterface> parentZDeviceInterfaces_tempList = ConnectivityUtils
			                            .getTerminatedToDeviceInterfaces(parentTpZ, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			                    if (!Utils.isEmpty(parentZDeviceInterfaces_tempList)) 
			                    {
			                    	parentZDeviceInterface = parentZDeviceInterfaces_tempList.get(0);
			                    }                        	
	                		}
                    	}
                    	else
                    	{
                    		/*
                    		 * Find parent device interface when connectivity gap doesn't have device interface.
                    		 */
                    		if (aDeviceInterface != null) 
                    		{
			                    aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
			                    aPropertyLocation = aLogicalDevice.getPropertyLocation();
			                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();	                		
                    		}
                    		else
                    		{                    			
                    			// A gap end point with no mapped parent falls back to itself, so
                    			// the lookup always has a point to read.
                    			if (pipe instanceof ConnectivityGap)
                    			{
                    	    		//walk up the connectivity gap tree.
                    	        	PipeTerminationPoint parentTpA = pipeManager.getMappedParentTerminationPoint(aEndPoint);
                    	        	if(parentTpA == null)
                    	        	{
                    	        		parentTpA = aEndPoint;
                    	        	}
                    	        	
                    	        	if (parentTpA != null) 
      	                			{
                    	        		aPropertyLocation = parentTpA.getPropertyLocation();
                    	        		aNetworkEntityCode = parentTpA.getNetworkEntityCode();
      	    		                }
                    	        	
                    	        	//if still none found, do final search checking associated DI
	                    	        if (aPropertyLocation == null && parentTpA != null) 
	                    	        {
	                    	        	//walk up the tree and get device interface.
	            	                    final List<DeviceInterface> aDeviceInterface_tempList = ConnectivityUtils
	            	                            .getTerminatedToDeviceInterfaces(parentTpA, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	            	                    // Only when the point has no location does the first
	            	                    // interface terminated at it supply the device and
	            	                    // location.
	            	                    if (!Utils.isEmpty(aDeviceInterface_tempList)) 
	            	                    {
	            	                    	aDeviceInterface = aDeviceInterface_tempList.get(0);
	            	                		aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
	            	                		aPropertyLocation = aLogicalDevice.getPropertyLocation();
	            		                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
	            	                    }
	            	                }
                    	        }
                    	        else
                    	        {
                    	        	// using PipeHelper to find the terminated network device interface.
                    	        	aDeviceInterface = PipeHelper.getTerminatedNetworkDI(aEndPoint);
	    	                        // When the end point has no terminated network interface, its
	    	                        // mapped parent is tried. A result found there is also
	    	                        // recorded as the facility's interface.
	    	                        if (aDeviceInterface == null) 
	    	                        {
	    	                        	final PipeTerminationPoint parentTp = pipeManager.getMappedParentTerminationPoint(aEndPoint);
	    	                        	if (parentTp != null) 
	    	                        	{
    	                                    aDeviceInterface = PipeHelper.getTerminatedNetworkDI(parentTp);
    	                                    parentADeviceInterface = aDeviceInterface;
	    	                        	}
	                    	           }
	
	    	                        if ( aDeviceInterface != null)
	    	                        {
	    			                    aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
	    			                    aPropertyLocation = aLogicalDevice.getPropertyLocation();
	    			                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();	                		
	    	                        }                      	        	
                    	        }
                    		}
                    		
	                        // Mirrors the A side handling for the Z end.
	                        if (zDeviceInterface != null) 
	                        {
		                    	zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
		                    	zPropertyLocation = zLogicalDevice.getPropertyLocation();
		                    	zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
			                }
                    		else 
                    		{
                    			if (pipe instanceof ConnectivityGap)
                    			{
                    	        	PipeTerminationPoint parentTpZ = pipeManager.getMappedParentTerminationPoint(zEndPoint);
                    	        	if(parentTpZ == null)
                    	        	{
                    	        		parentTpZ = zEndPoint;
                    	        	}
                    	        	
                    	        	if (parentTpZ != null) 
      	                			{
                    	        		zPropertyLocation = parentTpZ.getPropertyLocation();
                    	        		zNetworkEntityCode = parentTpZ.getNetworkEntityCode();
      	    		                }
                    	        	
	                    	        if (zPropertyLocation == null && parentTpZ != null) 
	                    	        {
	                    	        	//walk up the tree and get device interface.
	            	                    final List<DeviceInterface> zDeviceInterface_templist = ConnectivityUtils
	            	                            .getTerminatedToDeviceInterfaces(parentTpZ, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	            	                    if (!Utils.isEmpty(zDeviceInterface_templist)) 
	            	                    {
	            	                    	zDeviceInterface = zDeviceInterface_templist.get(0);
	            	                		zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
	            	                		zPropertyLocation = zLogicalDevice.getPropertyLocation();
	            		                    zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
	            	                    }
	            	                }
                    	        }
                    	        else
                    	        {
                    	        	// using PipeHelper to find the terminated network device interface.
                    	        	zDeviceInterface = PipeHelper.getTerminatedNetworkDI(zEndPoint);
	    	                        if (zDeviceInterface == null) 
	    	                        {
	    	                        	final PipeTerminationPoint parentTp = pipeManager.getMappedParentTerminationPoint(zEndPoint);
	    	                        	if (parentTp != null) 
	    	                        	{
    	                                    zDeviceInterface = PipeHelper.getTerminatedNetworkDI(parentTp);
    	                                    parentZDeviceInterface = zDeviceInterface;
    	                                    
	    	                        	}
	                    	           }
	    	                        
	    	                        if ( zDeviceInterface != null)
	    	                        {
			                    		zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
			                    		zPropertyLocation = zLogicalDevice.getPropertyLocation();
				                    	zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
	    	                        }
                    	        }
                    		}
                    	}
                    }
                }
                            
				// create OrientedSegment object
                orientedSegment = new OrientedSegment(pipe, aDeviceInterface, zDeviceInterface,
                		aLogicalDevice, zLogicalDevice,
                        aNetworkEntityCode, zNetworkEntityCode,
                        aPropertyLocation, zPropertyLocation);
                // Keyed by pipe, so a pipe appearing twice keeps the later orientation.
                orientedSegmentsMap.put(pipe, orientedSegment);
				//If have facility and the pipe is at the end of the same level segmentslist, add facility in map
                if (facility != null && row == segmentList.size()) {
                	// The facility takes the parent interfaces but the devices and locations
                	// current after the level's last pipe.
                	parentOrientedSegment = new OrientedSegment(facility, parentADeviceInterface, parentZDeviceInterface,
                			aLogicalDevice, zLogicalDevice,
                			aNetworkEntityCode, zNetworkEntityCode,
                			aPropertyLocation, zPropertyLocation);
                	if (parentOrientedSegment != null) {
                       orientedSegmentsMap.put(facility, parentOrientedSegment);
                    }
                    // Cleared so the facility is added once and not repeated in the next level.
                    facility = null;
                }
            }
        }
        return orientedSegmentsMap;
	}

    private Map<Pipe, OrientedSegment> prepareSegmentOrientationMap(List<Pipe> pathSegments,
            PipeConfigurationItem gapParentItem) throws ValidationException {
        // Keyed by pipe, so a pipe listed twice in the path keeps only the orientation of its last
        // position.
        Map<Pipe, OrientedSegment> orientedSegmentsMap = new HashMap<Pipe, OrientedSegment>(pathSegments.size());
        List<ConnectivityGap> gapList = ConnectivityUtils.getGaps(gapParentItem);
        if (gapList.size() != pathSegments.size()) {
            log.validationException("connectivity.notSupportedConnectionSize", new IllegalArgumentException(),
                    new Object[] { gapList.size(), pathSegments.size() });
        }
        // These holders are declared outside the loop and are never reset, so a segment that is
        // not an InterConnection, or whose ends match nothing, is given the interfaces, devices,
        // codes and locations left from the previous segment.
        OrientedSegment orientedSegment = null;
        int index = 0;
        Pipe pipe = null;
        DeviceInterface parentDeviceInterface = null;
        DeviceInterface aDeviceInterface = null;
        DeviceInterface zDeviceInterface = null;
        PropertyLocation aPropertyLocation = null;
        PropertyLocation zPropertyLocation = null;
        NetworkEntityCode aNetworkEntityCode = null;
        NetworkEntityCode zNetworkEntityCode = null;
        LogicalDevice aLogicalDevice = null;
        LogicalDevice zLogicalDevice = null;
        /*
         * The segment a and z sides need to align with the a and z sides of the provided 
         * capacity segments, so find out what the orientation is.  It's important to
         * take into account that the actual device interfaces may be connected directly
         * to logical flows (connectivity gaps) or to the interconnections, depending on 
         * whether or not the connectors are bundled.
         */
        for (ConnectivityGap gap : gapList) {
            // Gaps and path segments are paired by position, so the i-th gap orients the i-th
            // segment; the two lists must be in the same order.
            pipe = pathSegments.get(index);
            // Determine segment orientation
            if (pipe instanceof InterConnection) {
                InterConnection interConnection = (InterConnection) pipe;
                Set<DeviceInterface> deviceInterfaces = interConnection.getDeviceInterfaces();
                DeviceInterface aDeviceInterface_temp = null;
                DeviceInterface zDeviceInterface_temp = null;
                if (!Utils.isEmpty(deviceInterfaces)) {
                    Iterator<DeviceInterface> diIterator = deviceInterfaces.iterator();
                    // The first two members of the interface set, in iteration order, are taken as
                    // provisional ends; the matching below decides which becomes A and which
                    // becomes Z.
                    aDeviceInterface_temp = diIterator.next();
                    zDeviceInterface_temp = diIterator.next();
                }
                List<DeviceInterface> gapADIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(
                        ConnectivityUtils.getAEndPoint(gap), AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                List<DeviceInterface> gapZDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(
                        ConnectivityUtils.getZEndPoint(gap), AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                DeviceInterface gapADI = null;
                DeviceInterface gapZDI = null;
                if (!Utils.isEmpty(gapADIs)) {
                    gapADI = gapADIs.get(0);
                }
                if (!Utils.isEmpty(gapZDIs)) {
                    gapZDI = gapZDIs.get(0);
                }
                // Only the first terminated interface on each gap end is considered, even when
                // several are returned.
                if (gapADI != null) {
                    if (gapADI instanceof FlowInterface) {
                        parentDeviceInterface = DeviceUtils.getMediaInterface((FlowInterface) gapADI);
                    } else {
                        parentDeviceInterface = gapADI.getParentInterface();
                    }
                    if (parentDeviceInterface == null) {
                        // The gap's A-side interface has no parent, so it is matched against the
                        // two interconnection ends, directly or through a flow end's media
                        // interface. A match on the first end keeps the set's order and a match on
                        // the second swaps it. With no match the previous orientation stays.
                        if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(gapADI)) {
                            aDeviceInterface = aDeviceInterface_temp;
                            zDeviceInterface = zDeviceInterface_temp;
                        } else {
                            if (aDeviceInterface_temp instanceof FlowInterface
                                    && DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp).equals(
                                            gapADI)) {
                                aDeviceInterface = aDeviceInterface_temp;
                                zDeviceInterface = zDeviceInterface_temp;
                            } else {
                                if (zDeviceInterface_temp != null && zDeviceInterface_temp.equals(gapADI)) {
                                    aDeviceInterface = zDeviceInterface_temp;
                                    zDeviceInterface = aDeviceInterface_temp;
                                } else {
                                    if (zDeviceInterface_temp instanceof FlowInterface
                                            && DeviceUtils.getMediaInterface((FlowInterface) zDeviceInterface_temp)
                                                    .equals(gapADI)) {
                                        aDeviceInterface = zDeviceInterface_temp;
                                        zDeviceInterface = aDeviceInterface_temp;
                                    }
                                }
                            }
                        }
                    } else {
                        // The gap's A-side interface is a sub-interface or a flow, so parents are
                        // compared instead. If the first end's media or parent interface equals
                        // that parent, the order is kept; any other case swaps the ends.
                        if (aDeviceInterface_temp instanceof FlowInterface
                                && DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp).equals(
                                        parentDeviceInterface)) {
                            aDeviceInterface = aDeviceInterface_temp;
                            zDeviceInterface = zDeviceInterface_temp;
                        } else {
                            if (aDeviceInterface_temp.getParentInterface() != null
                                    && aDeviceInterface_temp.getParentInterface().equals(parentDeviceInterface)) {
                                aDeviceInterface = aDeviceInterface_temp;
                                zDeviceInterface = zDeviceInterface_temp;
                            } else {
                                aDeviceInterface = zDeviceInterface_temp;
                                zDeviceInterface = aDeviceInterface_temp;
                            }
                        }
                    }
                } else if (gapZDI != null) {
                    if (gapZDI instanceof FlowInterface) {
                        parentDeviceInterface = DeviceUtils.getMediaInterface((FlowInterface) gapZDI);
                    } else {
                        parentDeviceInterface = gapZDI.getParentInterface();
                    }
                    if (parentDeviceInterface == null) {
                        if (zDeviceInterface_temp != null && zDeviceInterface_temp.equals(gapZDI)) {
                            aDeviceInterface = aDeviceInterface_temp;
                            zDeviceInterface = zDeviceInterface_temp;
                        } else {
                            if (zDeviceInterface_temp instanceof FlowInterface
                                    && DeviceUtils.getMediaInterface((FlowInterface) zDeviceInterface_temp).equals(
                                            gapZDI)) {
                                aDeviceInterface = aDeviceInterface_temp;
                                zDeviceInterface = zDeviceInterface_temp;
                            } else {
                                if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(gapZDI)) {
                                    aDeviceInterface = zDeviceInterface_temp;
                                    zDeviceInterface = aDeviceInterface_temp;
                                } else {
                                    if (aDeviceInterface_temp instanceof FlowInterface
                                            && DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp)
                                                    .equals(gapZDI)) {
                                        aDeviceInterface = zDeviceInterface_temp;
                                        zDeviceInterface = aDeviceInterface_temp;
                                    }
                                }
                            }
                        }
                    } else {
                        if (zDeviceInterface_temp instanceof FlowInterface
                                && DeviceUtils.getMediaInterface((FlowInterface) zDeviceInterface_temp).equals(
                                        parentDeviceInterface)) {
                            aDeviceInterface = aDeviceInterface_temp;
                            zDeviceInterface = zDeviceInterface_temp;
                        } else {
                            if (zDeviceInterface_temp.getParentInterface() != null
                                    && zDeviceInterface_temp.getParentInterface().equals(parentDeviceInterface)) {
                                aDeviceInterface = aDeviceInterface_temp;
                                zDeviceInterface = zDeviceInterface_temp;
                            } else {
                                aDeviceInterface = zDeviceInterface_temp;
                                zDeviceInterface = aDeviceInterface_temp;
                            }
                        }
                    }
                }
            }
            if (aDeviceInterface != null) {
                aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
                aPropertyLocation = aLogicalDevice.getPropertyLocation();
                aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
            }
            if (zDeviceInterface != null) {
                zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
                zPropertyLocation = zLogicalDevice.getPropertyLocation();
                zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
            }
            index++;
            orientedSegment = new OrientedSegment(pipe, aDeviceInterface, zDeviceInterface, aLogicalDevice,
                    zLogicalDevice, aNetworkEntityCode, zNetworkEntityCode, aPropertyLocation, zPropertyLocation);
            orientedSegmentsMap.put(pipe, orientedSegment);
        }
        return orientedSegmentsMap;
    }

    /**
     * This method is used to find the connectivity shared by the two device interfaces, on different devices at the
     * same location, that can carry the trail. aDeviceInterface - candidate for a-side. zDeviceInterface - candidate
     * for z-side.
     * 
     * @param trail
     * @param aDeviceInterface
     * @param zDeviceInterface
     * @return Pipe
     * @throws ValidationException
     */
    public Pipe findIntraOfficeFacilityToResolveGap(Pipe trail, DeviceInterface aDeviceInterface,
            DeviceInterface zDeviceInterface) throws ValidationException {
        Pipe pipe = null;
        if (trail == null || aDeviceInterface == null || zDeviceInterface == null) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                    new Object[] {});
        }
        // check the device and locations are the same
        LogicalDevice aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
        PropertyLocation aPropertyLocation = aLogicalDevice.getPropertyLocation();
        LogicalDevice zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
        PropertyLocation zPropertyLocation = zLogicalDevice.getPropertyLocation();
        // Both checks compare entity references. The two interfaces must belong to different
        // logical devices that share the same property location instance.
        if (aLogicalDevice == zLogicalDevice) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                    new Object[] {});
        }
        if (aPropertyLocation != zPropertyLocation) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                    new Object[] {});
        }
        Pipe pipeA = ConnectivityUtils.getConnectivityFromTermination(aDeviceInterface);
        Pipe pipeZ = ConnectivityUtils.getConnectivityFromTermination(zDeviceInterface);
        // Only a connectivity that terminates on both interfaces resolves the gap, and its
        // available capacity is checked against the trail before it is returned. If the two ends
        // lie on different connectivities, null is returned.
        if (pipeA == pipeZ) {
            validateAvailableCapacity(pipeA, trail);
            return pipeA;
        }
        return pipe;
    }

    /**
     * This method is used to validate that a root level device interface terminating a packet connectivity has sub
     * interfaces and is a flow interface.
     * 
     * @param packetConnectivity
     * @param deviceInterface
     * @throws ValidationException
     */
    public void validatePacketConnectivityTermination(Connectivity packetConnectivity, DeviceInterface deviceInterface)
            throws ValidationException {
        // Only root-level interfaces are checked: they must have sub-interfaces and be flow
        // interfaces. Interfaces below root level always pass.
        if (DeviceUtils.isRootLevelDeviceInterface(deviceInterface)) {
            if (Utils.isEmpty(deviceInterface.getSubInterfaces())) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                        new Object[] {});
            } else if (!(deviceInterface instanceof FlowInterface)) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(),
                        new Object[] {});
            }
        }
    }

    private void validateAvailableCapacity(Pipe provider, Pipe consumer) throws ValidationException {
        // The first required capacity of the consumer fixes the capacity type, unit of measure and
        // amount. Availability on the provider is read in that same unit, so the two amounts can
        // be compared.
        CapacityType capacityType = consumer.getCapacityRequired().iterator().next().getCapacityType();
        CapacityManager capacityManager = PersistenceHelper.makeCapacityManager();

        Set<PipeCapacityProvided> matchingProvideds = provider.getCapacityProvided();
        Set<PipeCapacityRequired> matchingRequireds = consumer.getCapacityRequired();
        if (!Utils.isEmpty(matchingProvideds) && Utils.isEmpty(matchingRequireds)) {

        }
        UnitOfMeasure uom = matchingRequireds.iterator().next().getUnitOfMeasure();
        CapacityAmount providerCapAmount = capacityManager.getCapacityAvailable(provider, capacityType, uom);
        CapacityAmount consumerCapAmount = matchingRequireds.iterator().next().getCapacityAmountRequired();
        CapacityUtilities utils = new CapacityUtilities();
        boolean greaterOrEqual = utils.isFirstCapAmountGreaterOrEqual(providerCapAmount, consumerCapAmount);
        // An error is recorded when the amount available is less than the amount required; equal
        // amounts pass.
        if (!greaterOrEqual) {
            log.validationError("capacity.capacityIsNotAvailable", new Object[] { provider.getClass().getName(),
                    provider.getOid() });
        }
    }

    private PipeConfigurationItem enableConnectivityTrailWithPacketConnectivity(Connectivity connectivityTrail,
            Pipe packetConnectivity, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath,
            Map<Pipe, OrientedSegment> orientationMap) throws ValidationException {
        PipeConfigurationManager pipeConfig = PersistenceHelper.makePipeConfigurationManager();
        PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
        // A facility item is created under the path and refers to the packet connectivity. A
        // channel item is then created beneath it and carries the actual assignment.
        PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false, false, designVersion,
                connectivityPath, true, false);
        pipeConfig.referResource(facilityItem, packetConnectivity);
        createWeakReferenceOnPCI(facilityItem, orientationMap.get(packetConnectivity));
        // This is evaluated before the new assignment is made. Capacity consumption is created
        // below only when the trail did not already consume this packet connectivity, so existing
        // usage is not counted twice.
        boolean isPipeConsumed = PipeHelper.isPipeCosumedForTrail(packetConnectivity, connectivityTrail,
                AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion,
                facilityItem, true, false);
        PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(channelItem, packetConnectivity,
                null, null);
        if (psp == null) {
            log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[] {});
        }
        // Pending changes are flushed before the context switches to the design version, and
        // consumption is created only after that switch.
        flushTransaction();
        ConnectivityUtils.switchContext(designVersion);
        if (!isPipeConsumed) {
            PipeHelper.createCapacityConsumption(packetConnectivity, connectivityTrail, psp, null);
        }
        createWeakReferenceOnPCI(channelItem, orientationMap.get(packetConnectivity));
        createWeakReferenceOnPCI(facilityItem, orientationMap.get(packetConnectivity));
        // Collect the assigned or pending assign Flow Identifier assignments of the in-progress version consumed by
        // the packet connectivity, and create Flow Identifier items under the facility item.
        PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
        // A set is used so that each flow identifier assignment gets one item under the facility,
        // even when several config items point to it.
        Set<FlowIdentifierAssignmentToPipe> flowIdentifierAssignments = new HashSet<FlowIdentifierAssignmentToPipe>();
        for (PipeConfigurationItem childConfigItem : pcv.getConfigItems()) {
            // The item name must equal "Flow Identifier" exactly. Only assignments that are
            // assigned or pending assign and consumed by this packet connectivity are copied.
            if ("Flow Identifier".equals(childConfigItem.getName())) {
                FlowIdentifierAssignmentToPipe assignment = (FlowIdentifierAssignmentToPipe) childConfigItem
                        .getToEntity();
                if (assignment != null
                        && (assignment.getAdminState().equals(AssignmentState.ASSIGNED) || assignment.getAdminState()
                                .equals(AssignmentState.PENDING_ASSIGN))
                        && packetConnectivity.equals(assignment.getPipeConsumer())) {
                    flowIdentifierAssignments.add(assignment);
                }
            }
        }
        for (FlowIdentifierAssignmentToPipe assignment : flowIdentifierAssignments) {
            PipeConfigurationItem item = new PipeConfigurationManagerImpl().createFlowIdentifierPipeConfigItem(true,
                    false, pcv, facilityItem);
            item.setToEntity(assignment);
        }
        return facilityItem;
    }

    /**
     * This method disconnects or deletes the connectivities
     * 
     * @param connectivityList
     * @throws ValidationException
     */
    @Override
    public void disconnectConnectivity(Collection<Connectivity> connectivityList) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered disconnectConnectivity");
        }

        Collection deleteCandidates = new ArrayList();
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

        for (Connectivity connectivity : connectivityList) {

            // Without a current business interaction, every connectivity is deleted outright.
            // Within one, only pending-install connectivities are deleted, and the rest are
            // validated and disconnected.
            if (currentBI != null) {
                // States are compared by their localized values, not by enum identity.
                if (connectivity.getAdminState().getLocalizedValue()
                        .equals(InventoryState.PENDING_INSTALL.getLocalizedValue())) {
                    deleteCandidates.add(connectivity);
                    continue;
                } else {
                    //validate the connectivity, and if validation passes, process the disconnect.
                    validateDisconnect(connectivity);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        processDisconnectPipe(connectivity);
                    } else {
                        // As soon as validation reports errors, the method returns. Nothing
                        // collected for deletion is deleted, while disconnects already processed
                        // for earlier entries remain.
                        return;
                    }
               
                }
            } else {
                deleteCandidates.add(connectivity);
            }
        }
        deleteConnectivity(deleteCandidates);
        if (isDebugEnabled) {
            log.debug("", "Completed disconnectConnectivity");
        }
    }

    @Override
    public void deleteConnectivity(Collection<E> connectivities) throws ValidationException {
        // Runs the deletion through the global rule extension advice.
        Collection collection = connectivities;
        // The deletion runs through the global rule extension advice with a join point built for
        // this call, so rule extensions apply around it.
        JoinPoint point = Factory.makeJP(deleteConnectivityJoinPoint, this, this, collection);
        deleteConnectivityAdvice(this, collection, point, GlobalRuleExtensionImpl.aspectOf(), null, point,
                deleteConnectivityJoinPoint);
    }

    private void processDeleteConnectivity(Collection<E> connectivities) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "In MultiplexedConnectivityManager.deleteConnectivity()");
        }
        try {
            // The limit applies only when the property is enabled; it defaults to 25. A larger
            // batch is refused in full with an error and nothing is deleted, and a null collection
            // skips the check.
            if (SystemConfig.getInstance().getBooleanProperty("connectivity.deleteLimit.enabled", false)
                    && connectivities != null
                    && connectivities.size() > SystemConfig.getInstance().getIntProperty("connectivity.deleteLimit", 25)) {
                log.error(
                        "connectivity.deleteLimit",
                        SystemConfig.getInstance().getIntProperty("connectivity.deleteLimit", 25));
                return;
            }
            // The start time is taken only when debug logging is on, and the elapsed time is
            // logged under the same condition.
            long t1 = 0;
            if (log.isDebugEnabled()) {
                t1 = System.currentTimeMillis();
            }
            if (Utils.isEmpty(connectivities)) {
                return;
            }
            Collection<MultiplexedFacility> multiplexedFacilities = new ArrayList<>();
            for (Connectivity conn : connectivities) {
                if (conn instanceof MultiplexedFacility) {
                    multiplexedFacilities.add((MultiplexedFacility) conn);
                }
            }
            // Multiplexing on multiplexed facilities is handled before the connectivities
            // themselves are processed.
            processDeleteMultiplexing(multiplexedFacilities);
            // The collection is replaced by the result of connect, and that result is what gets
            // deleted and removed from topology.
            connectivities = connect(connectivities);
            deleteConnectivities(connectivities);
            // Topology is removed only when something was deleted and no errors were reported, so
            // topology stays in step with the inventory.
            if (!Utils.isEmpty(connectivities) && !FeedbackProviderImpl.hasErrors()) {
                List<TopologyObject> topologyObjects = new ArrayList<TopologyObject>(connectivities);
                TopologyMsgHandler.deleteTopology(topologyObjects);
            }
            if (log.isDebugEnabled()) {
                long t2 = System.currentTimeMillis();
                log.debug("", "Total time(in milli seconds) taken processing deletion : " + (t2 - t1));
            }
        } catch (ValidationException ve) {
            // Validation failures propagate to the caller. Any other exception is logged and not
            // rethrown.
            throw ve;
        } catch (Exception e) {
            log.error("connectivity.deleteErrorGeneric");
            log.error("", e);
        } finally {
            // Request policy is checked on every exit path, including the early returns and the
            // exceptions.
            RequestPolicyHelper.checkPolicy();
        }
    }
	
	/**
	 * Each channel's parent relation and termination points are deleted before the channel itself,
	 * so the channel is not removed while they still refer to it. After that, the MAPPED child
	 * relations under the facility's A and Z termination points are removed.
	 */
	private void processDeleteChannels(MultiplexedFacility facility) throws ValidationException{
		MultiplexedConnectivityManager manager = (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
		
		List<MultiplexedChannel> channels = manager.getMultiplexedChannels((MultiplexedConnectivity)facility);
		ConnectivityDeleter cd = new ConnectivityDeleter();
		
		for (MultiplexedChannel channel: channels){
			PipeRel parentPipeRel = ((Pipe)channel).getParentPipe();
			
    		if (parentPipeRel != null){
    			deleteEntity(parentPipeRel);
    		}
    		cd.deletePipeTerminationPoints((Connectivity)channel);
    		deleteEntity(channel);
		}

		PipeManager pipeMgr = PersistenceHelper.makePipeManager();
		PipeTerminationPoint aTP = ConnectivityUtils.getAEndPoint((P) facility);
		PipeTerminationPoint zTP = ConnectivityUtils.getZEndPoint((P) facility);

		ChildPipeTerminationPointSearchCriteria criteria = null;
		criteria = pipeMgr.makeChildPipeTerminationPointSearchCriteria();
		criteria.setParentPipeTerminationPoint(aTP);
		criteria.setPipeTPRelType(PipeTPRelType.MAPPED);
		List<PipeTPPipeTPRel> aSidePipeTPRels = pipeMgr.findChildPipeTerminationPoints(criteria);

		// deleteEntity is called only when the search returned something.
		if (!Utils.isEmpty(aSidePipeTPRels)) {
			deleteEntity(aSidePipeTPRels);
		}

		criteria = pipeMgr.makeChildPipeTerminationPointSearchCriteria();
		criteria.setParentPipeTerminationPoint(zTP);
		criteria.setPipeTPRelType(PipeTPRelType.MAPPED);
		List<PipeTPPipeTPRel> zSidePipeTPRels = pipeMgr.findChildPipeTerminationPoints(criteria);

		if (!Utils.isEmpty(zSidePipeTPRels)) {
			deleteEntity(zSidePipeTPRels);
		}	
	}
	
	/**
	 * A null connectivity does nothing. Only a TrailTerminationPoint is deleted; other signal
	 * termination point kinds are left in place.
	 */
	private void deleteTrailTerminationPoint(Connectivity connectivity) throws ValidationException {
		if (connectivity != null) {
			SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
			SignalTerminationPoint stp = stpManager.getSignalTerminationPoint(connectivity);
			
			if (stp instanceof TrailTerminationPoint) {
				TrailTerminationPoint ttp = (TrailTerminationPoint) stp;
				if (ttp != null) {
					// The manager deletes a collection, so the single point is wrapped in a
					// one-element list.
					Collection<TrailTerminationPoint> ttps = new ArrayList<TrailTerminationPoint>(1);
					ttps.add(ttp);
					stpManager.deleteTrailTerminationPoints(ttps);
				}
			}
		}
	}
	
	private void processDeleteMultiplexing(Collection<MultiplexedFacility> facilities) throws ValidationException {
		// The flush size comes from configuration and defaults to 25; -1 turns flushing off.
		// Because the counter is pre-incremented from 0, a value of 0 or any other negative value
		// never matches, so it also never flushes. With 60 facilities and size 25, flushes happen
		// after the 25th and 50th facility, and the last 10 stay pending for the caller's
		// transaction.
		int flushSize = SystemConfig.getInstance().getIntProperty("connectivity.deleteFlushSize", 25);	
		int counter = 0;
		
		for (MultiplexedFacility fac: facilities){
			processDeleteChannels(fac);
			deleteTrailTerminationPoint((Connectivity) fac);

			// The counter resets after each flush, so a flush happens after every flushSize
			// facilities rather than once.
			if (flushSize != -1 && ++counter == flushSize) {
				flushTransaction();
				counter = 0;
			}
		}
	}
		
	/**
	 * Returns true if seviceConn has an assignment consumer.
	 */
	private boolean isServiceConnectivityOnServiceConsumerHistory( Connectivity seviceConn )
	throws ValidationException
	{
		ConsumerManager manager = PersistenceHelper.makeConsumerManager();
		Collection<Consumer> consumers = manager.getConsumers(seviceConn );

	    // Returns false when there are no consumers or none of them is an Assignment.
	    for (Consumer consumer : consumers){

	    	if (consumer instanceof Assignment){

	    		if ( ((Assignment) consumer).getAdminState() != AssignmentState.PENDING_ASSIGN ||
	    			 ((Assignment) consumer).getAdminState() != AssignmentState.PENDING_UNASSIGN) {
	    			return true;
	    		}
	    	}
	    }
	    return false;
	}
	
	/**
	 * This marks obj invalid in the shared EclipseLink session identity map, so the next read
	 * reloads it from the database. The casts require the EclipseLink JPA implementation and throw
	 * ClassCastException with any other.
	 */
	public void invalidateObject(Object obj) {
		EntityManagerImpl jpaEm = (EntityManagerImpl) JpaHelper.getEntityManager(getPersistenceManager());
		IdentityMapAccessor accessor = (IdentityMapAccessor) ((EntityManagerFactoryDelegate) jpaEm
				.getEntityManagerFactory()).getDatabaseSession()
				.getIdentityMapAccessor();
		accessor.invalidateObject(obj);
	}
		
	/**
	 * @see ConnectivityManager#assignFlowIdentifierToConnectivityConfig(PipeConfigurationItem,
	 *      FlowIdentifier)
	 */
	@Override
	public void assignFlowIdentifierToConnectivityConfig(
			PipeConfigurationItem pipeConfigurationItem,
			FlowIdentifier flowIdentifier)
			throws ValidationException {
		
		// The current business interaction is captured so the finally block can restore it after
		// the assignment switches context to the design version.
		BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			pipeConfigurationItem = connect(pipeConfigurationItem);
			flowIdentifier = connect(flowIdentifier);
			PipeConfigurationVersion pcv = pipeConfigurationItem.getConfiguration();
			// The connectivity is the item's design segment pipe. Only packet connectivity accepts
			// flow identifiers.
			Connectivity connectivity = (Connectivity) pipeConfigurationItem.getDesignSegmentPipe();
			
			if (!(connectivity instanceof PacketConnectivity)) {
				log.validationException("connectivity.notSupportflowIdentifierAssignment", new IllegalStateException(), new Object[] {connectivity.getConnectivityIdentifier()});
			}
			assignFlowIdentifierToConnectivity(connectivity, pcv, pipeConfigurationItem, flowIdentifier, null);
			
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
	}

	/**
	 * @see ConnectivityManager#assignFlowIdentifierToConnectivity(Connectivity,
	 *      FlowIdentifier)
	 */
	@Override
	public void assignFlowIdentifierToConnectivity(Connectivity connectivity,
			FlowIdentifier flowIdentifier) throws ValidationException {	
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			assignFlowIdentifierToConnectivity(connectivity, pcv, null, flowIdentifier, null);
	}

	@Override
	public void assignFlowIdentifierToConnectivity(Connectivity connectivity,
			FlowIdentifier flowIdentifier, ConnectivityEndpoint endPoint)
			throws ValidationException {
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			assignFlowIdentifierToConnectivity(connectivity, pcv, null, flowIdentifier, endPoint);
	}	
	
	/**
	 * @see ConnectivityManager#assignFlowIdentifierToConnectivity(Connectivity,
	 *      FlowIdentifier, String, Object)
	 */
	@Override
	public void assignFlowIdentifierToConnectivity(Connectivity connectivity,
			FlowIdentifier flowIdentifier,String reservedFor, Object reservedForType) throws ValidationException {	
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			assignFlowIdentifierToConnectivity(connectivity, pcv, null, flowIdentifier, null,reservedFor,reservedForType);
	}

	@Override
	public void assignFlowIdentifierToConnectivity(Connectivity connectivity,
			FlowIdentifier flowIdentifier, ConnectivityEndpoint endPoint, String reservedFor, Object reservedForType)
			throws ValidationException {	
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			assignFlowIdentifierToConnectivity(connectivity, pcv, null, flowIdentifier, endPoint,reservedFor,reservedForType);
	}	
		
	/**
	 * A non-null parentPipeConfigItem means the assignment targets a design segment. The endpoint
	 * limits which end's configuration items receive the flow identifier, and null means both
	 * ends.
	 */
	private void assignFlowIdentifierToConnectivity(Connectivity connectivity, PipeConfigurationVersion pcv, PipeConfigurationItem parentPipeConfigItem, FlowIdentifier flowIdentifier, ConnectivityEndpoint endPoint) throws ValidationException {

		BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			if (!(connectivity instanceof PacketConnectivity)) {
				log.validationException("connectivity.notSupportflowIdentifierAssignment", new IllegalStateException(), new Object[] {connectivity.getConnectivityIdentifier()});
			}
			
			boolean assigningToSegment = false;
			if (parentPipeConfigItem != null) {
				assigningToSegment = true;
			}
	
			// With no in-progress design version, an error is logged and nothing is assigned.
			if (pcv == null) {
				log.error("connectivity.noInProgressError", new Object[] { connectivity.getConnectivityIdentifier()});
				return;
			}
			// Configuration items are read and created in the design version's context. The
			// finally block switches back to the original business interaction.
			ConnectivityUtils.switchContext(pcv);
	
			Persistent persistent = null;
			// When an endpoint is given, the code looks for an ASSIGNED or PENDING_ASSIGN
			// assignment of the same flow identifier on the opposite end's configuration item. If
			// one is found, it is reused, so both ends share one assignment instead of creating a
			// second one.
			if (null != endPoint) {
				Set<FlowIdentifier> epFis = ConnectivityUtils
						.getFlowIdentifiers(connectivity, pcv, endPoint);
				if (epFis.contains(flowIdentifier)) {
					log.validationException("connectivity.alreadyHasflowIdentifierAssignment", new IllegalStateException(), new Object[] {connectivity.getConnectivityIdentifier(), flowIdentifier.getDisplayInfo()});
				} else {
					// Z maps to A; any other endpoint value maps to Z.
					ConnectivityEndpoint otherEnd =  null; 
					if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
						otherEnd = ConnectivityEndpoint.Z_ENDPOINT;
					} else {
						otherEnd = ConnectivityEndpoint.A_ENDPOINT;
					}
					PipeConfigurationItem configItem = null;
					PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, otherEnd);
					List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
					// a failed lookup of the other end is only logged
					try {
						items = PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(
								pcv, ptp, true);
					} catch (ValidationException e) {
						log.error("", e, new Object[]{});
					}
									
					if (!Utils.isEmpty(items)) {
						// Only the first enabled configuration item is examined.
						configItem = items.get(0);
					}					
					

					if (configItem != null	&& !Utils.isEmpty(configItem.getChildConfigItems())) {
						for (PipeConfigurationItem childConfigItem: configItem.getChildConfigItems()) {
							if ("Flow Identifier".equals(childConfigItem.getName())) {
								FlowIdentifierAssignmentToPipe fiassignment = (FlowIdentifierAssignmentToPipe) childConfigItem.getToEntity();
								if (fiassignment != null && (fiassignment
											.getAdminState().equals(
													AssignmentState.ASSIGNED)
											|| fiassignment.getAdminState()
													.equals(AssignmentState.PENDING_ASSIGN))
									&& flowIdentifier
											.equals(fiassignment.getFlowIdentifier())) {
									persistent = fiassignment;
								}
							}
						}
					}
				}
			}
			
			// A new assignment is made only when none was found to reuse.
			if(persistent == null){
				persistent = PersistenceHelper.makeAssignmentManager().assignResource(
						connectivity, flowIdentifier, null, null, null);
			}
	
			// start from connectivity config path item to design segments.
			List<PipeConfigurationItem> parentConfigItems = new ArrayList<PipeConfigurationItem>();
			// The segment item is used together with the matching segments on the connectivity's
			// other paths, so every path gets the flow identifier.
			if (parentPipeConfigItem != null) {
				parentConfigItems.add(parentPipeConfigItem);
						
				PipeConfigurationItem connectivityPath= ConnectivityUtils.getConnectivityPathForConfigurationItem(parentPipeConfigItem);
		         Set<PipeConfigurationItem> designSegmentItems = ConnectivityUtils.getConnectivitySegmentsFromOtherPaths(pcv, 
		        		 connectivity, connectivityPath);
		         if (!Utils.isEmpty(designSegmentItems)) {
		        	 parentConfigItems.addAll(designSegmentItems);
		         }
			} else {
				// The A end passes true and the Z end passes false to the lookup. Only the first
				// item is used, and an empty result throws IndexOutOfBoundsException.
				if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
					PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
					List<PipeConfigurationItem> items = (PersistenceHelper.makePipeConfigurationManager()
							.getEnabledByTerminationConfigItems(
									pcv, ptp, true));
					parentConfigItems.add(items.get(0));

				} else if (ConnectivityEndpoint.Z_ENDPOINT.equals(endPoint)) {
					PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
					List<PipeConfigurationItem> items = (PersistenceHelper.makePipeConfigurationManager()
							.getEnabledByTerminationConfigItems(
									pcv, ptp, false));
					parentConfigItems.add(items.get(0));

				} else {
					//add both endpoints.
					PipeTerminationPoint aPtp = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
					List<PipeConfigurationItem> items = (PersistenceHelper.makePipeConfigurationManager()
							.getEnabledByTerminationConfigItems(
									pcv, aPtp, true));
					parentConfigItems.add(items.get(0));
					
					PipeTerminationPoint zPtp = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
					items = (PersistenceHelper.makePipeConfigurationManager()
							.getEnabledByTerminationConfigItems(
									pcv, zPtp, false));
					parentConfigItems.add(items.get(0));
				}			
			}
			
			// One flow identifier configuration item is created per parent item, and every one
			// points to the same assignment.
			if (persistent != null) {
				pcv = connect(pcv);
				ConnectivityUtils.switchContext(pcv);
	       
				for (PipeConfigurationItem parentConfigItem: parentConfigItems) {
					PipeConfigurationItem item = new PipeConfigurationManagerImpl().createFlowIdentifierPipeConfigItem(true, false, pcv,  parentConfigItem); 
					item.setToEntity(persistent);
				}
			}
	        		
	       // The flush writes the new items before errors are checked and flow interfaces are
	       // updated.
	       flushTransaction();
	 
			// Flow interfaces are updated only when no errors were recorded during the assignment.
			if (!FeedbackProviderImpl.hasErrors()) {

				VirtualNetworkManager virtualNetworkManager = PersistenceHelper
						.makeVirtualNetworkManager();
	
				if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
					PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
	
					DeviceInterface parentInterfaceA = ConnectivityUtils
							.getTerminatedToDeviceInterface(A_PTP);
	
					if (parentInterfaceA != null && parentInterfaceA instanceof FlowInterface) {
						virtualNetworkManager
								.referenceFlowIdentifierToFlowInterfaceConfiguration(
										flowIdentifier,
										(FlowInterface) parentInterfaceA);
	
					}
				}
	
				if (ConnectivityEndpoint.Z_ENDPOINT.equals(endPoint)) {
					PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
					DeviceInterface parentInterfaceZ = ConnectivityUtils
							.getTerminatedToDeviceInterface(Z_PTP);
	
					if (parentInterfaceZ != null
							&& parentInterfaceZ instanceof FlowInterface) {
						virtualNetworkManager
								.referenceFlowIdentifierToFlowInterfaceConfiguration(
										flowIdentifier,
										(FlowInterface) parentInterfaceZ);
	
					}
				}
	
				// For each end, the flow interface that supports the connectivity design is
				// preferred. The terminated device interface is used directly only when it is
				// itself a FlowInterface and the assignment does not target a segment.
				if (endPoint == null) {
					PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
					DeviceInterface parentInterfaceA = ConnectivityUtils
							.getTerminatedToDeviceInterface(A_PTP);
	
					FlowInterface aFlowInterface = ConnectivityUtils
								.getFlowInterfaceSupportingConnectivityDesign(pcv,
										parentInterfaceA);
						if (aFlowInterface != null) {
							virtualNetworkManager
									.referenceFlowIdentifierToFlowInterfaceConfiguration(
											flowIdentifier,
											aFlowInterface);
						} else if (!assigningToSegment
								&& parentInterfaceA instanceof FlowInterface) {
							virtualNetworkManager
									.referenceFlowIdentifierToFlowInterfaceConfiguration(
											flowIdentifier,
											(FlowInterface) parentInterfaceA);
	
						}
					PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
					DeviceInterface parentInterfaceZ = ConnectivityUtils
							.getTerminatedToDeviceInterface(Z_PTP);
	
					FlowInterface zFlowInterface = ConnectivityUtils
							.getFlowInterfaceSupportingConnectivityDesign(pcv,
									parentInterfaceZ);
	
					if (zFlowInterface != null) {
						virtualNetworkManager
								.referenceFlowIdentifierToFlowInterfaceConfiguration(
										flowIdentifier,
										zFlowInterface);
						return;
					} else if (!assigningToSegment
							&& parentInterfaceZ instanceof FlowInterface) {
						virtualNetworkManager
								.referenceFlowIdentifierToFlowInterfaceConfiguration(
										flowIdentifier,
										(FlowInterface) parentInterfaceZ);
	
					}
				}
			}
			
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
	
	}

	/**
	 * Adds a flow identifier to a packet connectivity inside version pcv. A non-null
	 * parentPipeConfigItem targets that segment and every other path through it. Otherwise
	 * endPoint picks the A or Z end, and null means both ends. The caller's business interaction
	 * is restored on every exit.
	 */
	private void assignFlowIdentifierToConnectivity(final Connectivity connectivity,
			PipeConfigurationVersion pcv, final PipeConfigurationItem parentPipeConfigItem,
			final FlowIdentifier flowIdentifier, final ConnectivityEndpoint endPoint, final String reservedFor,
			final Object reservedForType) throws ValidationException {

		final BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			if ((connectivity instanceof PacketConnectivity) == false) {
				log.validationException("connectivity.notSupportflowIdentifierAssignment",
						new IllegalStateException(), new Object[]{connectivity.getConnectivityIdentifier()});
			}

			boolean assigningToSegment = false;
			if (parentPipeConfigItem != null)
				assigningToSegment = true;

			// Without a version there is nothing to attach to. The error is logged and nothing is
			// changed.
			if (pcv == null) {
				log.error("connectivity.noInProgressError", new Object[]{connectivity.getConnectivityIdentifier()});
				return;
			}
			// The lookups and creations below run in pcv's context.
			ConnectivityUtils.switchContext(pcv);

			Persistent persistent = null;
			if (null != endPoint) {
				// verify assignment doesnt exist already
				Set<FlowIdentifier> epFis = ConnectivityUtils.getFlowIdentifiers(connectivity, pcv, endPoint); 
				// The same flow identifier already on this end is reported, not assigned twice.
				if (epFis.contains(flowIdentifier)) {
					log.validationException("connectivity.alreadyHasflowIdentifierAssignment",
							new IllegalStateException(), new Object[]{connectivity.getConnectivityIdentifier(),
							flowIdentifier.getDisplayInfo()});
				} else {
					// Before creating an assignment, look at the opposite end. If it already holds
					// an ASSIGNED or PENDING_ASSIGN assignment of this same flow identifier, that
					// assignment is reused, so both ends share one assignment.
					ConnectivityEndpoint otherEnd = null;
					if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
						otherEnd = ConnectivityEndpoint.Z_ENDPOINT;
					} else {
						otherEnd = ConnectivityEndpoint.A_ENDPOINT;
					}
					
					PipeConfigurationItem configItem = null;
					PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, otherEnd);
					List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
					// A failed lookup is only logged and leaves items empty, so a new assignment
					// is created instead of reusing one.
					try {
						items = PersistenceHelper.makePipeConfigurationManager()
								.getEnabledByTerminationConfigItems(pcv, ptp, true);
					} catch (ValidationException e) {
						log.error("", e, new Object[0]);
					}
					if (!Utils.isEmpty(items)) {
						configItem = items.get(0);
					}
					if (configItem != null && !Utils.isEmpty(configItem.getChildConfigItems())) {
						for (PipeConfigurationItem childConfigItem : configItem.getChildConfigItems()) {
							// check to see if the other side already has the
							// assigment
							if ("Flow Identifier".equals(childConfigItem.getName())) {
								FlowIdentifierAssignmentToPipe fiassignment = (FlowIdentifierAssignmentToPipe) childConfigItem
										.getToEntity();
								if (fiassignment != null && (fiassignment.getAdminState()
										.equals(AssignmentState.ASSIGNED)
										|| fiassignment.getAdminState()
												.equals(AssignmentState.PENDING_ASSIGN))
										&& flowIdentifier.equals(fiassignment.getFlowIdentifier())) {
									persistent = fiassignment;
								}
							}
						}
					}
				}
			}

			// Nothing reusable was found, so a new assignment is created for the connectivity.
			if (persistent == null) {
				// we're not just adding a second side to an existing assignment
				// create the assignment
				persistent = PersistenceHelper.makeAssignmentManager().assignResource(connectivity, flowIdentifier,
						reservedFor, String.valueOf(reservedForType), null);
			}


			// path or segment where we're adding assignment
			List<PipeConfigurationItem> parentConfigItems = new ArrayList<PipeConfigurationItem>();

			if (parentPipeConfigItem != null) {
				parentConfigItems.add(parentPipeConfigItem);
				// when assigning to a segment, we don't want to just add to
				// this path, but to other paths going through
				// this segment too
				PipeConfigurationItem connectivityPath = ConnectivityUtils
						.getConnectivityPathForConfigurationItem(parentPipeConfigItem);

				Set<PipeConfigurationItem> designSegmentItems = ConnectivityUtils
						.getConnectivitySegmentsFromOtherPaths(pcv, connectivity, connectivityPath);

				if (!Utils.isEmpty(designSegmentItems)) {
					parentConfigItems.addAll(designSegmentItems);
				}

			} else if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
				PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
				List<PipeConfigurationItem> items = PersistenceHelper.makePipeConfigurationManager()
						.getEnabledByTerminationConfigItems(pcv, ptp, true);

				// At least one enabled item must exist for this end; only the first one found is
				// used.
				parentConfigItems.add(items.get(0));
			} else if (ConnectivityEndpoint.Z_ENDPOINT.equals(endPoint)) {
				PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
				List<PipeConfigurationItem> items = PersistenceHelper.makePipeConfigurationManager()
						.getEnabledByTerminationConfigItems(pcv, ptp, false);

				parentConfigItems.add(items.get(0));
			} else {
				PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity,
						ConnectivityEndpoint.A_ENDPOINT);
				List<PipeConfigurationItem> items = PersistenceHelper.makePipeConfigurationManager()
						.getEnabledByTerminationConfigItems(pcv, ptp, true);

				parentConfigItems.add(items.get(0));

				ptp = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
				items = PersistenceHelper.makePipeConfigurationManager()
						.getEnabledByTerminationConfigItems(pcv, ptp, false);
				parentConfigItems.add(items.get(0));
			}
			if (persistent != null) {
				// add pcvi, referencing the assignment
				pcv = connect(pcv);
				ConnectivityUtils.switchContext(pcv);

				for (PipeConfigurationItem parentConfigItem : parentConfigItems) {
					// Each parent gets its own flow-identifier item, and all of them point at the
					// same assignment.
					PipeConfigurationItem item = new PipeConfigurationManagerImpl()
							.createFlowIdentifierPipeConfigItem(true, false, pcv, parentConfigItem);
					item.setToEntity(persistent);
				}
			}

			// Flush first so errors raised by the writes above show up. If there are any, stop
			// before flow interfaces are referenced.
			flushTransaction();
			if (FeedbackProviderImpl.hasErrors())
				return;

			VirtualNetworkManager virtualNetworkManager = PersistenceHelper.makeVirtualNetworkManager();
			
			if(ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)){
				PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
				DeviceInterface parentInterfaceA = ConnectivityUtils.getTerminatedToDeviceInterface(A_PTP);
				// Only a terminated interface that is itself a FlowInterface gets the reference.
				if( parentInterfaceA != null && (parentInterfaceA instanceof FlowInterface)){
					virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration(flowIdentifier, (FlowInterface)parentInterfaceA);
				}
			}
			
			if(ConnectivityEndpoint.Z_ENDPOINT.equals(endPoint)){
				PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
				DeviceInterface parentInterfaceZ = ConnectivityUtils.getTerminatedToDeviceInterface(Z_PTP);
				if( parentInterfaceZ != null && (parentInterfaceZ instanceof FlowInterface)){
					virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration(flowIdentifier, (FlowInterface)parentInterfaceZ);
				}
			}
			
			// With no end given, the flow interface supporting the connectivity design is
			// preferred on each end. The terminated interface is used as a fallback only when not
			// assigning to a segment.
			if(endPoint == null){
				// find the flow interface supporting the connectivity design on each end
				PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
				DeviceInterface parentInterfaceA = ConnectivityUtils.getTerminatedToDeviceInterface(A_PTP);

				FlowInterface aFlowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv, parentInterfaceA);
				
				if(aFlowInterface != null){
					virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration(flowIdentifier, aFlowInterface);
				}else{
					if( !assigningToSegment && parentInterfaceA != null && (parentInterfaceA instanceof FlowInterface)){
						virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration(flowIdentifier, (FlowInterface)parentInterfaceA);
					}
				}
				
				PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
				DeviceInterface parentInterfaceZ = ConnectivityUtils.getTerminatedToDeviceInterface(Z_PTP);
				FlowInterface zFlowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv, parentInterfaceZ);
				if(zFlowInterface != null){
					virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration(flowIdentifier, zFlowInterface);
				}else{
					if( !assigningToSegment && parentInterfaceZ != null && (parentInterfaceZ instanceof FlowInterface)){
						virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration(flowIdentifier, (FlowInterface)parentInterfaceZ);
					}
				}
			}
		} finally {
			// Runs after early returns and exceptions too. Without it, later calls would run
			// against pcv's context.
			ConnectivityUtils.switchContext(currentBI);
		}
	}

	/**
	 * Removes a flow identifier in version pcv. If removeFromAllPaths is true, every path is
	 * affected. Otherwise only items whose connectivity path equals connectivityPath are affected.
	 * Flow interfaces are dereferenced only once no other path still uses the identifier.
	 */
	private void unassignFlowIdentifierFromConnectivity(final Connectivity connectivity,
			final PipeConfigurationVersion pcv, final FlowIdentifier flowIdentifier, final boolean removeFromAllPaths,
			final PipeConfigurationItem connectivityPath) throws ValidationException {

		final BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			ConnectivityUtils.switchContext(pcv);
			final AssignmentManager assignManager = PersistenceHelper.makeAssignmentManager();
			final AssignmentSearchCrteria assignmentSearchCriteria = assignManager.makeAssignmentSearchCrteria();
			assignmentSearchCriteria.setConsumer(connectivity);
			assignmentSearchCriteria.setResource(flowIdentifier);

			List<AssignmentState> assignmentStatesList = new ArrayList<>();
			assignmentStatesList.add(AssignmentState.ASSIGNED);
			assignmentStatesList.add(AssignmentState.PENDING_ASSIGN);

			assignmentSearchCriteria.setAssignmentStates(assignmentStatesList);

			List<Assignment> assignments = (List) assignManager.findAssignment(assignmentSearchCriteria);

			Set<PipeConfigurationItem> connectivityPaths = new HashSet();
			for (Assignment assignment : assignments) {
				List<PipeConfigurationItem> configurationItems = new ArrayList();
				// Reset for every assignment, so after the loop this holds only the last
				// assignment's paths. The check after the loop reads it.
				connectivityPaths = new HashSet();
				if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN
						|| assignment.getAdminState() == AssignmentState.ASSIGNED) {
					configurationItems = new PipeConfigurationManagerImpl()
							.getPipeConfigurationItems(pcv, assignment);

					for (PipeConfigurationItem fiConfigItem : configurationItems) {
						// Items already marked UNASSIGN no longer count as users of their path.
						if (!ConfigurationItemAction.UNASSIGN.equals(fiConfigItem.getConfigAction())) {
							PipeConfigurationItem fiConfigItemPath = ConnectivityUtils
									.getConnectivityPathForConfigurationItem(fiConfigItem);
							connectivityPaths.add(fiConfigItemPath);
						}
					}
				}
				// A pending assignment is deleted outright, but only when it is removed everywhere
				// or sits on a single path. Consumer and resource are cleared before the delete.
				if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
					if (removeFromAllPaths || connectivityPaths.size() == 1) {
						// The flow identifier is not being used by other paths
						// so we can unassign the resource from the connectivity
						assignment = connect(assignment);
						changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
						assignment.setConsumer(null);
						assignment.setResource(null);
						deleteEntity(assignment);
					}

					// Pending items are deleted, not marked. When not removing everywhere, only
					// those on connectivityPath are deleted.
					List<PipeConfigurationItem> toBeDeletedItems = new ArrayList();
					for (PipeConfigurationItem configItem : configurationItems) {
						if (removeFromAllPaths) {
							toBeDeletedItems.add(configItem);
						} else {
							PipeConfigurationItem pathForItem = ConnectivityUtils
									.getConnectivityPathForConfigurationItem(configItem);
							if (pathForItem.equals(connectivityPath)) {
								toBeDeletedItems.add(configItem);
							}
						}
					}
					deleteEntity(toBeDeletedItems);

					flushTransaction();

				} else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {

					// A committed assignment is transitioned back to DESIGN rather than deleted.
					// Its items stay, marked UNASSIGN with action CHANGE.
					if (removeFromAllPaths || connectivityPaths.size() == 1) {
						// The flow identifier is not being used by other paths
						// so we can change the assignment to 'design' status
						changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
						PersistenceHelper.makeTransitionManager().transition(assignment, AssignmentAction.DESIGN);
					}
					for (PipeConfigurationItem configItem : configurationItems) {
						if (removeFromAllPaths) {
							// remove from all connectivity paths
							configItem.setConfigAction(ConfigurationItemAction.UNASSIGN);
							configItem.setAction(BusinessInteractionItemAction.CHANGE);
						} else {
							PipeConfigurationItem pathForItem = ConnectivityUtils
									.getConnectivityPathForConfigurationItem(configItem);
							if (pathForItem.equals(connectivityPath)) {
								configItem.setConfigAction(ConfigurationItemAction.UNASSIGN);
								configItem.setAction(BusinessInteractionItemAction.CHANGE);
							}
						}
					}
				}
			}
			flushTransaction();
			if (FeedbackProviderImpl.hasErrors())
				return;

			// More than one path still uses the identifier, so the A and Z flow interfaces keep
			// their references.
			if (!removeFromAllPaths && connectivityPaths.size() > 1) {
				// other connectivity paths are still using the flow identifier,
				// so no changes to the Z or A flow interfaces just yet
				return;
			}

			PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
			DeviceInterface parentInterfaceA = ConnectivityUtils.getTerminatedToDeviceInterface(A_PTP);

			FlowInterface aFlowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv,
					parentInterfaceA);
			
			VirtualNetworkManager virtualNetworkManager = PersistenceHelper.makeVirtualNetworkManager();
			
			// Same preference as on assign: the supporting flow interface first, else the
			// terminated interface if it is a FlowInterface. Unlike assign, there is no segment
			// condition here.
			if (aFlowInterface != null) {
				virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces(flowIdentifier, aFlowInterface);
			} else if (parentInterfaceA != null && (parentInterfaceA instanceof FlowInterface)) {
				virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces(flowIdentifier, (FlowInterface) parentInterfaceA);
			}

			PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
			DeviceInterface parentInterfaceZ = ConnectivityUtils.getTerminatedToDeviceInterface(Z_PTP);
			FlowInterface zFlowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv, parentInterfaceZ);
			
			if (zFlowInterface != null) {
				virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces(flowIdentifier, zFlowInterface);
			} else if (parentInterfaceZ != null && (parentInterfaceZ instanceof FlowInterface)) {
				virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces(flowIdentifier, (FlowInterface) parentInterfaceZ);
			}

		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}

	}

	@Override
	public void unassignFlowIdentifierFromConnectivityConfig(PipeConfigurationItem pipeConfigurationItem,
			final FlowIdentifier flowIdentifier) throws ValidationException {
		// Both entities are connected before use. The configuration item's design segment pipe is
		// the connectivity, and the identifier is removed from all of its paths.
		pipeConfigurationItem = connect(pipeConfigurationItem);
		FlowIdentifier fi = connect(flowIdentifier);
		final PipeConfigurationVersion pcv = pipeConfigurationItem.getConfiguration();

		unassignFlowIdentifierFromConnectivity((Connectivity) pipeConfigurationItem.getDesignSegmentPipe(), pcv,
				fi, true, null);
	}

	/**
	 * Works on the in-progress design version only. Without one, an error is logged and nothing is
	 * removed.
	 */
	@Override
	public void unassignAllFlowIdentifiersFromConnectivity(final Connectivity connectivity) throws ValidationException {
		final BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			// All assignments are removed from the IN_PROGRESS version of the
			// connectivity and flow identifiers are dereferenced
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			if (pcv == null) {
				log.error("connectivity.noInProgressError", new Object[]{connectivity.getConnectivityIdentifier()});
			} else {
				Set<FlowIdentifier> fis = new HashSet<>();
				fis = ConnectivityUtils.getFlowIdentifiers(connectivity, pcv);
				// Each identifier is removed from all paths. Each call restores the caller's
				// business interaction when it returns.
				for (FlowIdentifier fi : fis) {
					unassignFlowIdentifierFromConnectivity(connectivity, pcv, fi, true, null);
				}
			}
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
	}

    @Override
    public void unassignFlowIdentifierFromConnectivity(Connectivity connectivity, FlowIdentifier flowIdentifier, ConnectivityEndpoint endPoint) throws ValidationException {


        // Saved before any context switch so the finally block can always restore the caller's
        // business interaction, even after an exception.
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        try {
            PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
            // Without an in-progress design version nothing is changed; the error is logged and
            // the method returns normally rather than throwing.
            if (pcv == null) {
                log.error("connectivity.noInProgressError", new Object[]{connectivity});
            } else {
                PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
                DeviceInterface A_DI = ConnectivityUtils.getTerminatedToDeviceInterface(A_PTP);
                PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
                DeviceInterface Z_DI = ConnectivityUtils.getTerminatedToDeviceInterface(Z_PTP);

                ConnectivityEndpoint otherEndPoint = null;
                FlowInterface otherEndPoint_FI = null;
                VirtualNetworkManagerImpl virtualNetworkManager = (VirtualNetworkManagerImpl) PersistenceHelper
                        .makeVirtualNetworkManager();
                // Any endpoint other than A is handled as Z. The flow identifier is first
                // dereferenced from this side's flow interface, and only then is the opposite side
                // checked, so the check sees the other end alone.
                if (endPoint.equals(ConnectivityEndpoint.A_ENDPOINT)) {
                    if (A_DI != null && A_DI instanceof FlowInterface) {
                        FlowInterface A_FI = (FlowInterface) A_DI;
                        virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces(flowIdentifier, A_FI);
                    }
                    if (Z_DI != null && Z_DI instanceof FlowInterface) {
                        otherEndPoint = ConnectivityEndpoint.Z_ENDPOINT;
                        otherEndPoint_FI = (FlowInterface) Z_DI;
                    }
                } else {
                    if (Z_DI != null && Z_DI instanceof FlowInterface) {
                        FlowInterface Z_FI = (FlowInterface) Z_DI;
                        virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces(flowIdentifier, Z_FI);
                    }
                    if (A_DI != null && A_DI instanceof FlowInterface) {
                        otherEndPoint = ConnectivityEndpoint.A_ENDPOINT;
                        otherEndPoint_FI = (FlowInterface) A_DI;
                    }
                }

                boolean alreadyReferenced = false;
                // When the other end is not a flow interface, the identifier counts as
                // unreferenced and the whole assignment is removed.
                if (otherEndPoint_FI != null) {
                    alreadyReferenced = virtualNetworkManager.isFlowIdentifierReferenced(otherEndPoint_FI, flowIdentifier);
                }
                // Not referenced at the other end: the flow identifier is unassigned from the
                // connectivity within the design version's context, which the finally block
                // switches back.
                if (!alreadyReferenced) {
                    // disassociate
                    ConnectivityUtils.switchContext(pcv);
                    unassignFlowIdentifierFromConnectivity(connectivity, pcv, flowIdentifier, true, null);
                } else {
                    // Still referenced at the other end: only drop this endpoint's configuration item
                    PipeConfigurationItem configItem = null;
                    PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
                    List<PipeConfigurationItem> items = new ArrayList<>();
                    try {
                        // A validation failure here is logged and swallowed; the list stays empty
                        // and nothing is deleted.
                        items = PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(pcv, ptp, true);
                    } catch (ValidationException e) {
                        log.error("", e, new Object[0]);
                    }
                    if (!Utils.isEmpty(items)) {
                        // Only the first enabled configuration item for this termination point is
                        // inspected.
                        configItem = items.get(0);
                    }
                    PipeConfigurationItem toBeDeletedConfigItem = null;
                    if (configItem != null && !Utils.isEmpty(configItem.getChildConfigItems())) {
                        for (PipeConfigurationItem childConfigItem : configItem.getChildConfigItems()) {
                            // Only children named "Flow Identifier" whose assignment is ASSIGNED
                            // or PENDING_ASSIGN for this same identifier qualify; if several
                            // match, the last one found is deleted.
                            if ("Flow Identifier".equals(childConfigItem.getName())) {
                                FlowIdentifierAssignmentToPipe assignment = (FlowIdentifierAssignmentToPipe) childConfigItem.getToEntity();
                                if (assignment != null && (assignment.getAdminState().equals(AssignmentState.ASSIGNED) || assignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN))) {
                                    if (assignment.getFlowIdentifier().equals(flowIdentifier)) {
                                        toBeDeletedConfigItem = childConfigItem;
                                    }
                                }
                            }
                        }
                    }
                    if (toBeDeletedConfigItem != null) {
                        // The link to the assignment is cleared before the item is deleted, and
                        // the flush writes the deletion within the current transaction.
                        toBeDeletedConfigItem.setToEntity(null);
                        deleteEntity(toBeDeletedConfigItem);
                        flushTransaction();
                    }
                }
            }
        } finally {
            ConnectivityUtils.switchContext(currentBI);
        }
    }

    private static final List createConnectivityBody(ConnectivityManagerImpl manager, NetworkConnectivity connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation, JoinPoint point) throws ValidationException {
        // Delegates to the six-argument overload with a fixed final argument of 100, whatever the
        // caller supplied.
        return manager.createConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, 100);
    }

    /**
     * Wraps createConnectivity with extension rules. If the mediator cannot be built or is
     * invalid, the core body runs unchanged. Otherwise BEFORE runs the rule and then the body;
     * INSTEAD replaces the result with the context's return value; AFTER runs the body if neither
     * did, hands the result to the rule and returns whatever the rule leaves. With a valid
     * mediator and none of the three rule sets, the body does not run and null is returned.
     */
    private static final Object createConnectivityAdvice(ConnectivityManagerImpl manager, NetworkConnectivity connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation, JoinPoint joinPoint, GlobalRuleExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        // Assume we need to proceed
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
            // Without a rule mediator the call runs unchanged
            result = createConnectivityBody(manager, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (!mediator.isValid()) {
            // No valid rule: the call runs unchanged
            result = createConnectivityBody(manager, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // On a method-execution join point the body is called directly; for other join point
            // kinds the rule context performs the proceed.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = createConnectivityBody(manager, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            // Cleared here and by INSTEAD, so the AFTER branch never runs the body a second time
            // after BEFORE has run it.
            needToProceed = false;
        }

        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = createConnectivityBody(manager, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint);
            }
            // The result is placed in the context so the AFTER rule can read or replace it before
            // it is returned.
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        // Not in a finally block: an exception from the body or a rule skips this after-log.
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    private static final List updateConnectivityBody(ConnectivityManagerImpl manager, Collection connectivities, JoinPoint point) throws ValidationException {
        // Stays null if a non-validation exception is caught, so callers get null instead of an
        // exception in that case.
        List updatedConnectivities = null;

        if (manager.isDebugEnabled) {
            manager.log.debug("", new Object[]{"In ConnectivityManager.updateConnectivity()"});
        }

        // A null or empty collection returns null before the try, so neither the updater nor the
        // policy check runs.
        if (Utils.isEmpty(connectivities)) {
            return null;
        }

        try {
            ConnectivityUpdater updater = new ConnectivityUpdater<>();
            updatedConnectivities = updater.updateConnectivity(connectivities);
            if (manager.isDebugEnabled) {
                manager.log.debug("", new Object[]{"Leaving ConnectivityManager.updateConnectivity()"});
            }
        } catch (ValidationException ve) {
            // Validation failures reach the caller unchanged; any other exception is logged and
            // swallowed.
            throw ve;

        } catch (Exception e) {
            manager.log.error("connectivity.updateErrorGeneric", new Object[0]);
            manager.log.error("", e, new Object[0]);
        } finally {
            // Runs on every path through the try, including after a validation exception is
            // rethrown.
            RequestPolicyHelper.checkPolicy();
        }

        return updatedConnectivities;
    }

    /**
     * Same rule-extension wrapping as for createConnectivity, applied to updateConnectivity.
     */
    private static final Object updateConnectivityAdvice(ConnectivityManagerImpl manager, Collection connectivities, JoinPoint joinPoint, GlobalRuleExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        // Assume we need to proceed
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
            // Without a rule mediator the call runs unchanged
            result = updateConnectivityBody(manager, connectivities, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (!mediator.isValid()) {
            // No valid rule: the call runs unchanged
            result = updateConnectivityBody(manager, connectivities, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Direct call on method-execution join points; otherwise the rule context performs the
            // proceed.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = updateConnectivityBody(manager, connectivities, joinPoint);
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

        // Runs the body only if BEFORE has not already run it, then lets the AFTER rule replace
        // the result.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = updateConnectivityBody(manager, connectivities, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    private static final Connectivity assignDeviceInterfaceBody(ConnectivityManagerImpl manager, Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endPoint, JoinPoint point) throws ValidationException {
        // Always passes false as the fourth argument of the overload.
        return manager.assignDeviceInterface(connectivity, di, endPoint, false);
    }

    /**
     * Same rule-extension wrapping as for createConnectivity, applied to assignDeviceInterface.
     */
    private static final Object assignDeviceInterfaceAdvice(ConnectivityManagerImpl manager, Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endPoint, JoinPoint joinPoint, GlobalRuleExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        // Assume we need to proceed
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
            // Without a rule mediator the call runs unchanged
            result = assignDeviceInterfaceBody(manager, connectivity, di, endPoint, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (!mediator.isValid()) {
            // No valid rule: the call runs unchanged
            result = assignDeviceInterfaceBody(manager, connectivity, di, endPoint, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Direct call on method-execution join points; otherwise the rule context performs the
            // proceed.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = assignDeviceInterfaceBody(manager, connectivity, di, endPoint, joinPoint);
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

        // Runs the body only if BEFORE has not already run it, then lets the AFTER rule replace
        // the result.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = assignDeviceInterfaceBody(manager, connectivity, di, endPoint, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    private static final Connectivity unassignDeviceInterfaceBody(ConnectivityManagerImpl manager, Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endpoint, JoinPoint point) throws ValidationException {
        // Always passes false as the fourth argument of the overload.
        return manager.unassignDeviceInterface(connectivity, di, endpoint, false);
    }

    /**
     * Same rule-extension wrapping as for createConnectivity, applied to unassignDeviceInterface.
     */
    private static final Object unassignDeviceInterfaceAdvice(ConnectivityManagerImpl manager, Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endpoint, JoinPoint joinPoint, GlobalRuleExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        // Assume we need to proceed
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
            // Without a rule mediator the call runs unchanged
            result = unassignDeviceInterfaceBody(manager, connectivity, di, endpoint, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (!mediator.isValid()) {
            // No valid rule: the call runs unchanged
            result = unassignDeviceInterfaceBody(manager, connectivity, di, endpoint, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Direct call on method-execution join points; otherwise the rule context performs the
            // proceed.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = unassignDeviceInterfaceBody(manager, connectivity, di, endpoint, joinPoint);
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

        // Runs the body only if BEFORE has not already run it, then lets the AFTER rule replace
        // the result.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = unassignDeviceInterfaceBody(manager, connectivity, di, endpoint, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

	/**
	 * Creates a gap pipe for the given trail. Missing end points are created
	 * as new PTPs; given end points are attached to the gap.
	 */
	private static final ConnectivityGap createConnectivityGapBody(ConnectivityManagerImpl manager,
			Pipe trail, PipeTerminationPoint ptpA, PipeTerminationPoint ptpZ, JoinPoint point) {
		// Creates a gap on the given trail. Any end that is not given gets a new PTP related with
		// PROVIDES, and a given end is related with ATTACHES. The A end is handled before the Z
		// end, and callers read relation 0 as A and relation 1 as Z.
		manager.log.debug("",
				"Creating gap using connectivity manager impl.............................................");
		if (trail == null) {
			manager.log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
		}
		boolean swapped = false;
		boolean defaultGap = false;
		if (ptpA == null && ptpZ == null) {
			defaultGap = true;
		}
		// The context is swapped only when the current business interaction is not a configuration
		// version. The flag records whether the swap happened so that only a swapped context is
		// restored at the end.
		if (!(UserEnvironmentFactory.getBusinessInteraction() instanceof PipeConfigurationVersion)) {
			swapped = ConnectivityUtils.swapContexts(false);
		}
		ConnectivityGap gap = manager.makeConnectivityGap();
		// The gap id comes from the Pipe sequence, so gaps and ordinary pipes draw ids from the
		// same series.
		String gapId = String.valueOf(PersistenceHelper.makeSequenceGenerator()
				.next(SequenceHelper.getSequenceName(Pipe.class)));
		gap.setId(gapId);
		gap.setName("Gap");
		gap.setGapPipe(true);
		if (gap != null) {
			gap = manager.createEntity(gap);
			if (gap == null) {
				manager.log.validationException("", new IllegalArgumentException());
			}
		}
		// The identifier joins the trail id and the gap id, so trail "T7" and gap id 42 give
		// "T7-42".
		gap.setConnectivityIdentifier(trail.getId() + "-" + gapId);
		// A null A end makes a new PTP owned by the gap (PROVIDES) instead of attaching to an
		// existing one.
		if (ptpA == null) {
			// create and attach PTP
			PipeManager pipeManager = PersistenceHelper.makePipeManager();
			PipeTerminationPoint tpA = pipeManager.makePipeTerminationPoint();
			tpA = manager.createEntity(tpA);
			tpA.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator()
					.next(SequenceHelper.getSequenceName(PipeTerminationPoint.class))));
			if (tpA != null) {
				PipePipeTPRel relA = pipeManager.makePipePipeTPRel();
				relA = manager.createEntity(relA);
				relA.setPipe(gap);
				relA.setPipeTerminationPoint(tpA);
				relA.setPipePipeTPRelType(PipePipeTPRelType.PROVIDES);
			}
		} else {
			// attach existing PTP
			gap = manager.relatePipeterminationPoint(gap, ptpA, PipePipeTPRelType.ATTACHES);
		}
		// This mirrors the A end, so a call with both ends null gives a gap with two new PTPs.
		if (ptpZ == null) {
			// create and attach PTP
			PipeManager pipeManager = PersistenceHelper.makePipeManager();
			PipeTerminationPoint tpZ = pipeManager.makePipeTerminationPoint();
			tpZ = manager.createEntity(tpZ);
			tpZ.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator()
					.next(SequenceHelper.getSequenceName(PipeTerminationPoint.class))));
			if (tpZ != null) {
				PipePipeTPRel relA = pipeManager.makePipePipeTPRel();
				relA = manager.createEntity(relA);
				relA.setPipe(gap);
				relA.setPipeTerminationPoint(tpZ);
				relA.setPipePipeTPRelType(PipePipeTPRelType.PROVIDES);
			}
		} else {
			// attach existing PTP
			gap = manager.relatePipeterminationPoint(gap, ptpZ, PipePipeTPRelType.ATTACHES);
		}
		// Restore before returning, or the swapped context would stay in place for the rest of the
		// request.
		if (swapped) {
			// restore context
			ConnectivityUtils.swapContexts(true);
		}
		return gap;
	}

	/**
	 * Runs the extension point rules around the gap creation.
	 */
	private static final Object createConnectivityGapAdvice(ConnectivityManagerImpl manager, Pipe trail,
			PipeTerminationPoint ptpA, PipeTerminationPoint ptpZ, JoinPoint joinPoint,
			SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart enclosingStaticPart) {
		// When mediator setup throws, or the mediator is not valid, the body runs directly with no
		// rules. BEFORE rules run ahead of the body and mark it as already run, so AFTER does not
		// run it again. INSTEAD rules replace the result with the context's return value. AFTER
		// rules see the body's result and may replace it.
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
			result = createConnectivityGapBody(manager, trail, ptpA, ptpZ, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = createConnectivityGapBody(manager, trail, ptpA, ptpZ, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// A method-execution join point runs the body here directly. Any other kind goes
			// through the rule context.
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = createConnectivityGapBody(manager, trail, ptpA, ptpZ, joinPoint);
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
				result = createConnectivityGapBody(manager, trail, ptpA, ptpZ, joinPoint);
			}
			// The result is handed to the context so AFTER rules can read and override it.
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	/**
	 * Resolves a gap by relating the known and the newly selected device
	 * interfaces through an inter-connection. A new gap is created on the
	 * other side unless the selected DI already carries a gap or is the
	 * trail's opposite end.
	 */
	private static final List createInterConnectionToResolveGapBody(ConnectivityManagerImpl manager,
			Pipe trail, ConnectivityGap gap, DeviceInterface knownDI, DeviceInterface newSelectedDI,
			boolean buildInterConnectionOnGapASide, JoinPoint point) {
		// Remember the current context so it can be restored at the end
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment()
				.getBusinessInteraction();
		// The order tells the caller which side the new gap is on. A-side calls return
		// [interconnection, new gap], and Z-side calls return [new gap, interconnection]. The new
		// gap appears only when one was created.
		List returnList = new ArrayList();

		// The finally block restores the context captured above and runs the policy check, even
		// when a validation error ends the method early.
		try {
			if (trail == null) {
				manager.log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
			}
			if (gap == null) {
				manager.log.validationException("connectivity.gapIsNull", new IllegalArgumentException());
			}
			if (knownDI == null || newSelectedDI == null) {
				manager.log.validationException("connectivity.createTrailBoundInterConnection.deviceInterfaceIsNull",
						new IllegalArgumentException());
			}
			trail = manager.connect(trail);
			gap = manager.connect(gap);
			knownDI = manager.connect(knownDI);
			newSelectedDI = manager.connect(newSelectedDI);
			// Adding the interconnection is validated against the trail before any interconnection
			// is looked up or created.
			manager.validateAddingInterConnection(trail, newSelectedDI);
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(trail);
			InterConnection ic = manager.findInterConnection(knownDI, newSelectedDI);
			// Determine if the InterConnection exists. If it is a Trail Bound
			// InterConnection, it must not be associated with a Trail that is
			// different from the given one
			if (ic != null) {
				// An existing trail-bound interconnection is reused only if it has no trails or
				// already belongs to this trail. Interconnections with any other binding are
				// reused as they are.
				if (ic.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
					List trails = manager.getTrails(ic);
					if (!Utils.isEmpty(trails) && !trails.contains(trail)) {
						manager.log.validationException("connectivity.trailBoundAlreadyExists",
								new IllegalArgumentException());
					}
				}
			} else {
				// Create the Trail Bound InterConnection
				ic = manager.createTrailBoundInterConnection(knownDI, newSelectedDI);
			}
			// Get the Trail DIs
			PipeTerminationPoint trailPTP_A = trail.getPipeTerminationPoints().get(0)
					.getPipeTerminationPoint();
			DeviceInterface trailDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_A);
			PipeTerminationPoint trailPTP_Z = trail.getPipeTerminationPoints().get(1)
					.getPipeTerminationPoint();
			DeviceInterface trailDI_Z = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_Z);
			AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();
			List diList = new ArrayList();
			List newGapPTPs = null;
			ConnectivityGap newGap = null;
			List gapPTPs = new ArrayList<PipePipeTPRel>();
			gapPTPs = gap.getPipeTerminationPoints();
			// The gap must have both end relations. Their types are kept so that a new gap can
			// inherit the type of the end it shares.
			if (Utils.isEmpty(gapPTPs) || gapPTPs.size() < 2) {
				manager.log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
			}
			PipeTerminationPoint ptpA = ((PipePipeTPRel) gapPTPs.get(0)).getPipeTerminationPoint();
			// Get GapA Type; a new gap created on this side will take this
			// type.
			PipePipeTPRelType gapPTP_A_PipePipeTPRelType = ((PipePipeTPRel) gapPTPs.get(0)).getPipePipeTPRelType();
			PipeTerminationPoint ptpZ = ((PipePipeTPRel) gapPTPs.get(1)).getPipeTerminationPoint();
			// Get GapZ Type; a new gap created on this side will take this
			// type.
			PipePipeTPRelType gapPTP_Z_PipePipeTPRelType = ((PipePipeTPRel) gapPTPs.get(1)).getPipePipeTPRelType();
			// Check whether the PTP assigned to the selected DI already
			// carries a gap pipe
			DeviceInterfaceAssignment assignment = manager.getDICurrentAssignment(newSelectedDI);
			boolean hasGapOnDI = false; // will be set true if a pipe on the
										// selected DI's PTP is a gap.
			PipeTerminationPoint channelTP = null;
			// Only PTP assignments are inspected. Any other kind of assignment leaves hasGapOnDI
			// false.
			if (assignment != null && (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint)) {
				channelTP = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment)
						.getPipeTerminationPointConsumer();
				if (channelTP != null) {
					PipeManager pipeManager = PersistenceHelper.makePipeManager();
					HashSet pipes = pipeManager.getPipes(channelTP);
					if (!Utils.isEmpty(pipes)) {
						for (Object obj : pipes) {
							Pipe pipe = (Pipe) obj;
							// A pipe counts as a gap when either the flag is set or it is a
							// ConnectivityGap instance.
							if (pipe.getGapPipe() || pipe instanceof ConnectivityGap) {
								hasGapOnDI = true;
								break;
							}
						}
					}
				}
			}

			// Create a new gap only if needed and assign its new PTP to the
			// selected DI. If a new gap is created, set the respective gap PTP
			// type.
			if (buildInterConnectionOnGapASide) {
				boolean attachToA = false;
				PipeTerminationPoint newGapA = null;
				// If there is already a gap on the selected DI or trailDI_Z is
				// the same as the newly selected DI, there is no need to
				// create a new gap
				if (hasGapOnDI) {
					attachToA = true;
				} else if (trailDI_Z == newSelectedDI) {
					attachToA = true;
				}
				if (!attachToA) {
					// Switch context to the design version to create the gap
					ConnectivityUtils.switchContext(designVersion);
					// The new gap gets a fresh A PTP and shares the old gap's Z point. Its Z
					// relation, which starts as ATTACHES, is then given the old gap's Z type.
					newGap = manager.createConnectivityGap(trail, null, ptpZ);
					// set type of existing Z point
					newGap.getPipeTerminationPoints().get(1)
							.setPipePipeTPRelType(gapPTP_Z_PipePipeTPRelType);
					// Flush while still in the design version context, so the new gap is written
					// there before the context changes.
					manager.flushTransaction();
					// The PTP-to-DI assignment is made under the secondary business interaction,
					// not the design version.
					ConnectivityUtils.switchContext(
							(BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
					newGapPTPs = PipeHelper.getEndPoints(newGap);
					newGapA = (PipeTerminationPoint) newGapPTPs.get(0);
					// Assign the TP to new DI
					diList.add(newSelectedDI);
					// The new gap's A end is assigned to the selected DI, so the open side of the
					// trail now ends at that interface.
					asignMgr.assignResourceToTerminationPoint(newGapA, diList, null, null);
					manager.flushTransaction();
					// Switch back to the design version context
					ConnectivityUtils.switchContext(designVersion);
				}
				returnList.add(ic);
				if (newGap != null) {
					returnList.add(newGap);
				}
			} else {
				PipeTerminationPoint newGapZ = null;
				boolean attachToZ = false;
				// If there is already a gap on the selected DI or trailDI_A is
				// the same as the newly selected DI, there is no need to
				// create a new gap
				if (hasGapOnDI) {
					attachToZ = true;
				} else if (trailDI_A == newSelectedDI) {
					attachToZ = true;
				}
				if (!attachToZ) {
					// Switch context to the design version to create the gap
					ConnectivityUtils.switchContext(designVersion);
					// The new gap keeps the old gap's A point and gets a fresh Z PTP. The shared A
					// relation takes the old gap's A type.
					newGap = manager.createConnectivityGap(trail, ptpA, null);
					// Set type of existing A point
					newGap.getPipeTerminationPoints().get(0)
							.setPipePipeTPRelType(gapPTP_A_PipePipeTPRelType);
					manager.flushTransaction();
					ConnectivityUtils.switchContext(
							(BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
					newGapPTPs = PipeHelper.getEndPoints(newGap);
					newGapZ = (PipeTerminationPoint) newGapPTPs.get(1);
					// Assign the TP to new DI
					diList.add(newSelectedDI);
					// The new gap's Z end is assigned to the selected DI.
					asignMgr.assignResourceToTerminationPoint(newGapZ, diList, null, null);
					manager.flushTransaction();
					// Switch back to the design version context
					ConnectivityUtils.switchContext(designVersion);
				}
				if (newGap != null) {
					returnList.add(newGap);
				}
				returnList.add(ic);
			}
		} finally {
			// restore context
			ConnectivityUtils.switchContext(context);
			// The policy check runs after the context is restored, whether or not the body
			// completed.
			RequestPolicyHelper.checkPolicy();
		}
		return returnList;
	}

	/**
	 * Runs the extension point rules around the gap resolution.
	 */
	private static final Object createInterConnectionToResolveGapAdvice(ConnectivityManagerImpl manager,
			Pipe trail, ConnectivityGap gap, DeviceInterface knownDI, DeviceInterface newSelectedDI,
			boolean buildInterConnectionOnGapASide, JoinPoint joinPoint,
			SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart enclosingStaticPart) {
		// This is the same rule sequence as for gap creation. With BEFORE rules the body runs
		// once, INSTEAD rules replace the result, and AFTER rules see and may replace it.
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
			result = createInterConnectionToResolveGapBody(manager, trail, gap, knownDI, newSelectedDI,
					buildInterConnectionOnGapASide, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = createInterConnectionToResolveGapBody(manager, trail, gap, knownDI, newSelectedDI,
					buildInterConnectionOnGapASide, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = createInterConnectionToResolveGapBody(manager, trail, gap, knownDI, newSelectedDI,
						buildInterConnectionOnGapASide, joinPoint);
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
				result = createInterConnectionToResolveGapBody(manager, trail, gap, knownDI, newSelectedDI,
						buildInterConnectionOnGapASide, joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

  // Runs the global before/instead/after extension rules around the cross-connect creation.
  private static final Object createCrossConnectsAdvice(
    final ConnectivityManagerImpl manager,
    final List deviceInterfaceFromList,
    final List deviceInterfaceToList,
    final InterConnectionLifeCycleBinding lifeCycleBound,
    JoinPoint joinPoint,
    final GlobalRuleExtension aspect,
    final AroundClosure closure,
    final JoinPoint adviceJoinPoint,
    final JoinPoint.StaticPart enclosingStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;
    try {
      LogUtil.logBefore(adviceJoinPoint, aspect);
      // If the mediator cannot be configured, the warning is logged and the body runs directly
      // with no rules, so creation still happens.
      mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,adviceJoinPoint, enclosingStaticPart);
    } catch (Exception e) {
      GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null);
      result = createCrossConnectsBody(manager,deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound,joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      result = createCrossConnectsBody(manager,deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound,joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      // For an execution join point the body is called directly; otherwise the call proceeds
      // through the mediator context.
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        result = createCrossConnectsBody(manager,deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound,joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      // Stops the after-rule branch from running the body a second time.
      needToProceed = false;
    }

    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      // The instead rule supplies the result through the context; this step does not run the body.
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        result = createCrossConnectsBody(manager,deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound,joinPoint);
      }
      // The current result is seeded into the context so the after rule can read or replace it
      // before it is returned.
      mediator.getContext().setReturnValue(result);
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }

    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  // Lists of equal size are cross-connected pairwise; otherwise the single interface on one side
  // is cross-connected to every interface on the other side.
  private static final List createCrossConnectsBody(
    ConnectivityManagerImpl manager,
    List deviceInterfaceFromList,
    List deviceInterfaceToList,
    InterConnectionLifeCycleBinding lifeCycleBound,
    JoinPoint joinPoint)
  {
    if (Utils.isEmpty(deviceInterfaceFromList) || Utils.isEmpty(deviceInterfaceToList)) {
        manager.log.validationException("connectivity.createCrossConnect.deviceInterfaceListIsNull", new IllegalArgumentException());
    }
    // Unequal sizes are allowed only when one side has exactly one interface. For example, sizes 1
    // and 4 fan out, while 2 and 3 are rejected.
    if (deviceInterfaceFromList.size() != deviceInterfaceToList.size() &&
            deviceInterfaceFromList.size() > 1 && deviceInterfaceToList.size() > 1) {
          manager.log.validationException("connectivity.createCrossConnect.listSizesNotEqual", new IllegalArgumentException());
    }
    if (lifeCycleBound == null) {
        manager.log.validationException("connectivity.createCrossConnect.lifeCycleBoundIsNull", new IllegalArgumentException());
    }
    try {
        // Equal sizes, including one and one, pair the interfaces by position: the first
        // from-interface with the first to-interface, and so on.
        if (deviceInterfaceFromList.size() == deviceInterfaceToList.size()) {
          Iterator diToIterator = deviceInterfaceToList.iterator();
          List crossConnects = new ArrayList();
          for (Iterator i = deviceInterfaceFromList.iterator(); i.hasNext();) {
            DeviceInterface fromDi = (DeviceInterface) i.next();
            DeviceInterface toDi = (DeviceInterface) diToIterator.next();
            // Both ends pass through manager.connect before the equality and parent-device checks,
            // so those checks see the returned instances.
            fromDi = manager.connect(fromDi);
            toDi = manager.connect(toDi);

            if (fromDi.equals(toDi)) {
                manager.log.validationException("connectivity.createCrossConnect.sameDeviceInterfaceError", new IllegalArgumentException() ,fromDi.getId());
            }
            LogicalDevice fromLd = fromDi.getParentLogicalDevice();
            LogicalDevice toLd = toDi.getParentLogicalDevice();
            manager.validateCreateCrossConnect(fromDi, toDi, fromLd, toLd);

            manager.validateInterConnectionRateCode(fromDi, toDi, "crossconnect");

            // A pair that already has an interconnection is reported rather than created again.
            if (manager.findInterConnection(fromDi, toDi) != null) {
              manager.log.validationException("connectivity.createCrossConnect.crossConnectAlreadyExists", new IllegalArgumentException() ,fromDi.getId(),toDi.getId());
            }

            String connIdent = null;
            connIdent = manager.buildConnectivityIdentifier(fromLd, toLd, fromDi, toDi);

            CrossConnect cc = null;
            cc = manager.processCreateCrossConnect(fromDi, toDi, connIdent, lifeCycleBound);
            // Only non-null results are collected, so the returned list can be shorter than the
            // input lists.
            if (cc != null) {
              crossConnects.add(cc);
            }
          }
          return crossConnects;
        } else {
          RateCode rateCode = null;
          List list = new ArrayList();
          DeviceInterface fromDi = null;
          // The single interface is always used as the from end, even when it came in the to list,
          // so identifiers are built from it outward.
          if (deviceInterfaceFromList.size() == 1) {
             fromDi = (DeviceInterface)deviceInterfaceFromList.get(0);
             rateCode = fromDi.getRateCode();
             list.addAll(deviceInterfaceToList);
          } else {
             fromDi = (DeviceInterface)deviceInterfaceToList.get(0);
             rateCode = fromDi.getRateCode();
             list.addAll(deviceInterfaceFromList);
          }
          if (rateCode == null) {
                manager.log.validationException("connectivity.rateCodeNotDefined", new IllegalArgumentException());
          }
          if (Utils.isEmpty(list)) {
                manager.log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
          }
          boolean checked = false;
          // In a fan-out, rate compatibility is checked once for the whole group instead of per
          // pair. The single interface's rate code must list an entry whose rate code equals the
          // other side's and whose quantity equals that side's size exactly. For example, an entry
          // of quantity 4 requires exactly four interfaces.
          List rateCodeAndQuantityList = ConnectivityUtils.getRateCodeSupportedBy(rateCode);
          // Only the first interface's rate code is compared with the supported entries.
          RateCode rateCodeFromList = ((DeviceInterface)list.get(0)).getRateCode();

          for (Iterator i = rateCodeAndQuantityList.iterator(); i.hasNext();) {
            RateCodeAndQuantity rateCodeAndQuantity = (RateCodeAndQuantity) i.next();
            RateCode supportedRateCode = rateCodeAndQuantity.getRateCode();
            int quantity = rateCodeAndQuantity.getQuantity();
            if (supportedRateCode != null && supportedRateCode.equals(rateCodeFromList) && quantity == list.size()) {
               checked = true;
               break;
            }
          } 
          if (!checked) {
             manager.log.validationException("connectivity.rateCodeSupportedByNotDefined", new IllegalArgumentException());
          }

          List crossConnects = new ArrayList();
          Iterator diIterator = list.iterator();
          LogicalDevice fromLd = fromDi.getParentLogicalDevice();
          while (diIterator.hasNext()) {
            DeviceInterface toDi = (DeviceInterface) diIterator.next();
            if (fromDi.equals(toDi)) {
                manager.log.validationException("connectivity.createCrossConnect.sameDeviceInterfaceError", new IllegalArgumentException() ,fromDi.getId());
            }

            LogicalDevice toLd = toDi.getParentLogicalDevice();
            manager.validateCreateCrossConnect(fromDi, toDi, fromLd, toLd);

            if (manager.findInterConnection(fromDi, toDi) != null) {
              manager.log.validationException("connectivity.createCrossConnect.crossConnectAlreadyExists", new IllegalArgumentException() ,fromDi.getId(),toDi.getId());
            }

            String connIdent = null;
            connIdent = manager.buildConnectivityIdentifier(fromLd, toLd, fromDi, toDi);

            CrossConnect cc = null;
            cc = manager.processCreateCrossConnect(fromDi, toDi, connIdent, lifeCycleBound);
            if (cc != null) {
              crossConnects.add(cc);
            }
          }
          return crossConnects;
        }
    } finally {
        // Runs on every exit, including when a validation exception leaves the loop part-way.
        RequestPolicyHelper.checkPolicy();
    }
  }

  // Connectivities kept in history are disconnected; the rest are deleted.
  private static final void deleteConnectivityBody(ConnectivityManagerImpl manager, Collection connectivities, JoinPoint joinPoint) {
      
    if (manager.isDebugEnabled) {
        manager.log.debug("", new Object[]{"In TDMConnectivityManager.deleteConnectivity()"});
    }

    PersistenceHelper.makeBusinessInteractionManager();
    // The business interaction is captured before any work so the finally block can switch back to
    // it.
    BusinessInteraction currentBi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
    
    try {
      manager.validateDeleteConnectivity(connectivities);
      // Errors gathered by validateDeleteConnectivity end the call here, before anything is
      // disconnected or deleted. The finally block still restores the context.
      if(FeedbackProviderImpl.hasErrors()){
          return;
      }
      List toDisconnectConn = new ArrayList();
      for (Iterator it = connectivities.iterator(); it.hasNext();) {
          Connectivity connectivity = (Connectivity) it.next();
          if (connectivity instanceof ServiceConnectivity) {
            if (manager.isServiceConnectivityOnServiceConsumerHistory(connectivity)) {
                toDisconnectConn.add(connectivity);
            }
          }
          if (connectivity instanceof Connectivity) {
              if (ConnectivityUtils.isPipeHasEnabledHistory(connectivity)) {
                  toDisconnectConn.add(connectivity);
              }
          } 
      }
      // This mutates the caller's collection, so it must be modifiable. Afterwards it holds only
      // the connectivities that will be deleted.
      connectivities.removeAll(toDisconnectConn);
      if(!Utils.isEmpty(toDisconnectConn)){
          for(Iterator it = toDisconnectConn.iterator(); it.hasNext(); ){
              Connectivity connectivity = (Connectivity) it.next();
              // Connectivities with history are disconnected rather than deleted, so their record
              // remains.
              manager.processDisconnectPipe(connectivity);
          }
      }
      
      // The delete call is skipped when every connectivity was moved to the disconnect list.
      if(!Utils.isEmpty(connectivities)){
          manager.processDeleteConnectivity(connectivities);
      }
    } catch (ValidationException ve) {
         // Validation failures reach the caller unchanged.
         throw ve;
    } catch (Exception e) {
        // Any other failure is logged and not rethrown, so the caller gets a normal return.
        manager.log.error("connectivity.deleteErrorGeneric");
        manager.log.error("", e, new Object[0]);
    } finally {        
        ConnectivityUtils.switchContext(currentBi);
        RequestPolicyHelper.checkPolicy();
    }
  }
  
  /**
   * There is no identifier logic here: it reports a validation error and returns null. A value
   * comes only from an instead or after rule.
   */
  private static final String generateCustomConnectivityIdentifierBody(ConnectivityManagerImpl manager, Connectivity connectivity, JoinPoint joinPoint) {
        manager.log.validationError("connectivity.customIdentifierNotImplemented", true);
        return null;
  }
 
  // Runs the spec-based before/instead/after extension rules around the custom identifier generation.
  private static final Object generateCustomConnectivityIdentifierAdvice(
    final ConnectivityManagerImpl manager,
    final Connectivity connectivity,
    JoinPoint joinPoint,
    final SpecBasedArgumentExtension aspect,
    final AroundClosure closure,
    final JoinPoint adviceJoinPoint,
    final JoinPoint.StaticPart enclosingStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;
    try {
      LogUtil.logBefore(adviceJoinPoint, aspect);
      // A configuration failure falls back to the body alone, which yields null after its
      // validation error.
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,adviceJoinPoint, enclosingStaticPart);
    } catch (Exception e) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);
      result = generateCustomConnectivityIdentifierBody(manager,connectivity, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
       result = generateCustomConnectivityIdentifierBody(manager, connectivity, joinPoint);
       LogUtil.logAfter(adviceJoinPoint);
       return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      // For an execution join point the body is called directly; otherwise the call proceeds
      // through the mediator context.
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        result = generateCustomConnectivityIdentifierBody(manager,connectivity, joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      // Keeps the after branch from calling the body again.
      needToProceed = false;
    }

    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
          result = generateCustomConnectivityIdentifierBody(manager, connectivity, joinPoint);
      }
      // The after rule receives the current result and may replace it.
      mediator.getContext().setReturnValue(result);
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }

    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  /**
   * This has no context of its own; it reports a validation exception and returns null. A usable
   * value must come from an instead or after rule.
   */
  private static final String getCustomConnectivityIdentifierContextBody(ConnectivityManagerImpl manager, Connectivity connectivity, JoinPoint joinPoint) {
         manager.log.validationException("connectivity.customContextNotImplemented", new IllegalStateException());
         return null;
  }

  // Runs the spec-based before/instead/after extension rules around the custom identifier context lookup.
  private static final Object getCustomConnectivityIdentifierContextAdvice(
      final ConnectivityManagerImpl manager,
      final Connectivity connectivity,
      JoinPoint joinPoint,
      final SpecBasedArgumentExtension aspect,
      final AroundClosure closure,
      final JoinPoint adviceJoinPoint,
      final JoinPoint.StaticPart enclosingStaticPart) {
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;
    try {
      LogUtil.logBefore(adviceJoinPoint, aspect);
      // A configuration failure falls back to the body alone, without rules.
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,adviceJoinPoint, enclosingStaticPart);
    } catch (Exception e) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);
      result = getCustomConnectivityIdentifierContextBody(manager, connectivity, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      result = getCustomConnectivityIdentifierContextBody(manager,connectivity, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        result = getCustomConnectivityIdentifierContextBody(manager, connectivity, joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      // Keeps the after branch from calling the body again.
      needToProceed = false;
    }

    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        result = getCustomConnectivityIdentifierContextBody(manager,connectivity, joinPoint);
      }
      // The after rule receives the current result and may replace it.
      mediator.getContext().setReturnValue(result);
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }

    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

	/**
	 * Holds a segment together with the network configuration of its A and Z ends
	 */
	private class OrientedSegment {
		Pipe segment;
		DeviceInterface aDeviceInterface;
		DeviceInterface zDeviceInterface;
		PropertyLocation aPropertyLocation;
		PropertyLocation zPropertyLocation;
		NetworkEntityCode aNetworkEntityCode;
		NetworkEntityCode zNetworkEntityCode;
		LogicalDevice aLogicalDevice;
		LogicalDevice zLogicalDevice;
		/**
		 * The parameter order (interfaces, logical devices, entity codes, property locations)
		 * differs from the field order. Each A/Z pair has the same type, so swapping A and Z or
		 * two pairs still compiles and silently mislabels the ends.
		 */
		OrientedSegment(Pipe segment,DeviceInterface aDeviceInterface, DeviceInterface zDeviceInterface, LogicalDevice aLogicalDevice, LogicalDevice zLogicalDevice, NetworkEntityCode aNetworkEntityCode, NetworkEntityCode zNetworkEntityCode, PropertyLocation aPropertyLocation, PropertyLocation zPropertyLocation) {
			this.segment = segment;
			this.aDeviceInterface = aDeviceInterface;
			this.zDeviceInterface = zDeviceInterface;
			this.aLogicalDevice = aLogicalDevice;
			this.zLogicalDevice = zLogicalDevice;
			this.aNetworkEntityCode = aNetworkEntityCode;
			this.zNetworkEntityCode = zNetworkEntityCode;
			this.aPropertyLocation = aPropertyLocation;
			this.zPropertyLocation = zPropertyLocation;
		}
	}

	/**
	 * Runs the BEFORE, INSTEAD and AFTER extension rule sets around deleteConnectivity. The method
	 * itself returns void, so the result is null unless an INSTEAD or AFTER rule leaves a return
	 * value in the mediator context.
	 */
	private static final  Object deleteConnectivityAdvice(ConnectivityManagerImpl manager, Collection connectivity, JoinPoint joinPoint, GlobalRuleExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) 
	{
		Object obj = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		// If logging or mediator setup throws, the failure is only logged as a warning. The delete
		// then runs once with no rules, so an extension problem never blocks the delete.
		try {
			LogUtil.logBefore(adviceJoinPoint, aspect); 
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, adviceJoinPoint, enclosingStaticPart);
		} catch (Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null); 
			deleteConnectivityBody(manager, connectivity, joinPoint);
			obj = null;
			LogUtil.logAfter(adviceJoinPoint); 
			return obj;
		}
		
		// An invalid mediator means no rule set applies here. The delete runs once directly and
		// null is returned.
		if (!mediator.isValid()) {
			deleteConnectivityBody(manager, connectivity, joinPoint);
			obj = null;
			LogUtil.logAfter(adviceJoinPoint); 
			return obj;
		}

		// The BEFORE rule must run ahead of the delete, and the delete then runs exactly once
		// here. Clearing needToProceed stops the AFTER branch from running the delete a second
		// time.
		if ( mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE); 
			/*
			 * proceed directly only for a method execution join point
			 */
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				deleteConnectivityBody(manager, connectivity, joinPoint);
				obj = null;
			} else {
				obj = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}

		// When a BEFORE set also exists, INSTEAD runs after the delete has already happened. Its
		// return value overwrites whatever BEFORE produced.
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule( ExtensionPointRuleSetType.INSTEAD);// executes the instead ruleset
			obj = mediator.getContext().getReturnValue(); 
			needToProceed = false;
		}

		if (mediator.hasAfterExtensionPointRuleSet()) {
			// Only the BEFORE branch clears needToProceed. Without a BEFORE set, the delete runs
			// here, after any INSTEAD rule, just before the AFTER rule.
			if (needToProceed) {
				deleteConnectivityBody(manager, connectivity, joinPoint);
				obj = null;
			}
			// The current result is put into the context first, so the AFTER rule can read it and
			// replace it. The value read back afterwards is what the caller gets.
			mediator.getContext().setReturnValue(obj);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);// executes the after ruleset
			obj = mediator.getContext().getReturnValue(); 
		}
		// logAfter is reached on every normal return. An exception thrown by a rule or by the
		// delete skips it, because it is not in a finally block.
		LogUtil.logAfter(adviceJoinPoint);
		return obj;
	}

	/**
	 * Builds the static join-point descriptors for the public API methods and must run before any
	 * of them is intercepted. Each signature string lists, separated by dashes, the modifier flags
	 * (1 is public), name, declaring type, parameter types, parameter names, exceptions and return
	 * type. For example, deleteConnectivityJoinPoint describes deleteConnectivity(Collection) returning void.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("ConnectivityManagerImpl.java", ConnectivityManagerImpl.class);
		createConnectivityJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createConnectivity-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.NetworkConnectivity:java.lang.String:java.lang.String:int:boolean:-connectivity:aNetworkLocationEntityCode:zNetworkLocationEntityCode:quantity:contiguousSerialAllocation:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 277);
		updateConnectivityJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-updateConnectivity-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.Collection:-connectivities:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 317);
		createInterConnectionToResolveGapJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createInterConnectionToResolveGap-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Pipe:oracle.communications.inventory.api.entity.ConnectivityGap:oracle.communications.inventory.api.entity.DeviceInterface:oracle.communications.inventory.api.entity.DeviceInterface:boolean:-trail:gap:knownDI:newSelectedDI:buildInterConnectionOnGapASide:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 3767);
		createCrossConnectsJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createCrossConnects-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.List:java.util.List:oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding:-deviceInterfaceFromList:deviceInterfaceToList:lifeCycleBound:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 11108);
		generateCustomConnectivityIdentifierJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-generateCustomConnectivityIdentifier-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Connectivity:-connectivity:-oracle.communications.inventory.api.exception.ValidationException:-java.lang.String-"), 11731);
		getCustomConnectivityIdentifierContextJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-getCustomConnectivityIdentifierContext-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Connectivity:-connectivity:-oracle.communications.inventory.api.exception.ValidationException:-java.lang.String-"), 11738);
		deleteConnectivityJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-deleteConnectivity-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.Collection:-connectivities:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 12517);
		assignDeviceInterfaceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-assignDeviceInterface-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Connectivity:oracle.communications.inventory.api.entity.DeviceInterface:oracle.communications.inventory.api.connectivity.ConnectivityEndpoint:-connectivity:di:endPoint:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.Connectivity-"), 666);
		unassignDeviceInterfaceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-unassignDeviceInterface-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Connectivity:oracle.communications.inventory.api.entity.DeviceInterface:oracle.communications.inventory.api.connectivity.ConnectivityEndpoint:-connectivity:di:endpoint:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.Connectivity-"), 856);
		validateCancelDesignVersionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-validateCancelDesignVersion-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:-pcv:--void-"), 1538);
		validateCompleteDesignVersionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-validateCompleteDesignVersion-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:-pcv:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 1563);
		createInterConnectionsJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createInterConnections-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.List:java.util.List:oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding:-deviceInterfaceFromList:deviceInterfaceToList:lifeCycleBound:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 1721);
		createPhysicalJumpersJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createPhysicalJumpers-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.List:java.util.List:oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding:-deviceInterfaceFromList:deviceInterfaceToList:lifeCycleBound:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 1895);
		deleteInterConnectionsJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-deleteInterConnections-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.List:-interConnections:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 2675);
		createConnectivityGapJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createConnectivityGap-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Pipe:oracle.communications.inventory.api.entity.PipeTerminationPoint:oracle.communications.inventory.api.entity.PipeTerminationPoint:-trail:ptpA:ptpZ:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.ConnectivityGap-"), 3649);
	}


}
