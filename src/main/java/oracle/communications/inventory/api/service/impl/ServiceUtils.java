/*
 * Static helpers for service-side code. validateEntityExists checks that an entity is present, has
 * an id, and is neither deleted nor transient. Dates are compared with the persistence layer's
 * maximum date. Consumer data is looked up in the type registry. getServicePartyCountMap counts
 * parties per service with one batched native SQL query. The status methods render messages
 * through StatusUtils and pass them, with a new IllegalStateException, to log.exception. The
 * update variants briefly set the proposed state on the entity so its message can be rendered,
 * then write back the state read beforehand.
 */
package oracle.communications.inventory.api.service.impl;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

public class ServiceUtils {
  protected static Log log = LogFactory.getLog(ServiceUtils.class);
  /**
   * Fetched once when the class loads and shared by the status-message and consumer-map lookups.
   */
  protected static TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

  /**
   * Validates the passed in entity. Make sure it's not null or marked as deleted or transient.
   */
  public static boolean validateEntityExists(Persistent entity) {
    // Checks run in this order and stop at the first failure, each logging its own key. The null
    // test must come first because the later ones call methods on the entity. For example, an
    // entity that is both deleted and transient is reported only as deleted.
    if (entity == null) {
      log.error("service.isNull", "Entity"); 
      return false;
    }
    
    if (Utils.isEmpty(entity.getOid())) {
      log.error("service.idRequired", entity.getEntityType().getSimpleName()); 
      return false;
    }

    if (entity.isDeleted()) {
      log.error("resource.deleted", entity.getEntityType().getSimpleName(), entity.getOid()); 
      return false;
    }

    if (entity.isTransient()) {
      log.error("resource.transient", entity.getEntityType().getSimpleName(), entity.getOid()); 
      return false;
    }

    return true;
  }
  
  public static void invalidConfigurationStatusUpdate(ServiceConfigurationVersion configuration, ConfigurationStatus newStatus) {

    // Determine the current and new status message for display purposes shown below
    String currentStatus = StatusUtils.getStatusMessage(PersistenceHelper.typeRegistry, configuration);

    ConfigurationStatus priorStatus = configuration.getConfigState();
    // The proposed status is set only long enough to render its message. The next set writes back
    // the value read on the line above.
    configuration.setAdminState(newStatus);
    String updatedStatus = StatusUtils.getStatusMessage(PersistenceHelper.typeRegistry, configuration);
    configuration.setAdminState(priorStatus);

    log.exception("service.invalidConfigurationStatusUpdate", new IllegalStateException(), currentStatus, updatedStatus);
  }
  
  public static void invalidConfigurationStatus(ServiceConfigurationVersion configuration) {
    log.exception("service.invalidConfigurationStatus", new IllegalStateException(), StatusUtils.getStatusMessage(ServiceUtils.typeRegistry, configuration));
  }
  
  /**
   * Returns true only for a non-null date on an earlier day than the maximum date. Null, any time
   * on the maximum date's own day, or anything later all count as no end date.
   */
  public static boolean endDateSet(Date endDate) {
    if (endDate == null 
      || Utils.equalsIgnoreTime(endDate, PersistenceHelper.getMaxDate())
      || Utils.laterThan(endDate, PersistenceHelper.getMaxDate())
      )
    {
      return false;
    }
    return true;
  }
  
  public static void invalidServiceEndDateAndStatus(Date endDate, Service service) {
    log.exception("service.invalidServiceEndDateAndStatus", new IllegalStateException(), endDate, StatusUtils.getStatusMessage(ServiceUtils.typeRegistry, service));
  }
  
  public static void invalidServiceStatus(Service service) {
    log.exception("service.invalidServiceStatus", new IllegalStateException(), StatusUtils.getStatusMessage(ServiceUtils.typeRegistry, service));
  }
  
  public static void invalidServiceStatusUpdate(Service service, ServiceStatus newStatus) {

    // Determine the current and new status message for display purposes shown below
    String currentStatus = StatusUtils.getStatusMessage(typeRegistry, service);

    ServiceStatus priorStatus = service.getAdminState();
    // Without this restore the service would keep newStatus as its admin state after the message
    // is built.
    service.setAdminState(newStatus);
    String updatedStatus = StatusUtils.getStatusMessage(typeRegistry, service);
    service.setAdminState(priorStatus);

    log.exception("service.invalidServiceStatusUpdate", new IllegalStateException(), currentStatus, updatedStatus);
  }
  
  /**
   * This is the same date endDateSet compares against, so dates on or after its day count as not
   * set.
   */
  public static Date getMaxEndDate() {
    return PersistenceHelper.getMaxDate();
  }
  
  public static void invalidAssignmentStatus(Assignment assignment) {
    log.exception("service.invalidAssignmentStatus", new IllegalStateException(), StatusUtils.getStatusMessage(typeRegistry, assignment));
  }
  
  public static void invalidServiceAndConfigurationStatus(Service service, InventoryConfigurationVersion configuration) {
    
    String serviceStatus = StatusUtils.getStatusMessage(typeRegistry, service);
    String configurationStatus = StatusUtils.getStatusMessage(typeRegistry, configuration);
    
    log.exception("service.invalidServiceAndConfigurationStatus", new IllegalStateException(), serviceStatus, configurationStatus);
  }
  
  public static void invalidConfigurationEndDateAndStatus(Date endDate, ServiceConfigurationVersion configuration) {
    log.exception("service.invalidConfigurationEndDateAndStatus", new IllegalStateException(), endDate, StatusUtils.getStatusMessage(ServiceUtils.typeRegistry, configuration));
  }
  
  public static void invalidAssignmentStatusUpdate(Assignment assignment, AssignmentState newStatus) {

    // Determine the current and new status message for display purposes shown below
    String currentStatus = StatusUtils.getStatusMessage(typeRegistry, assignment);

    AssignmentState priorStatus = assignment.getAdminState();
    assignment.setAdminState(newStatus);
    String updatedStatus = StatusUtils.getStatusMessage(typeRegistry, assignment);
    assignment.setAdminState(priorStatus);

    log.exception("service.invalidAssignmentStatusUpdate", new IllegalStateException(), currentStatus, updatedStatus);
  }
  
  public static Class getAssignmentClassFor(Class resClass) {
    // The consumer map is keyed by interface, so the concrete class is resolved first. That
    // interface must have ConsumerData registered, or the call on the null lookup throws
    // NullPointerException. Returns the assignment class stored for Service, or null if there is
    // none.
    Class resClassInterface = typeRegistry.interfaceFor(resClass);
        HashMap<Class, Class> assignmentMap = ((ConsumerData) typeRegistry.getConsumerMap().get(resClassInterface))
            .getAssignmentClassMap();
    return assignmentMap.get(Service.class);
  }
  
  public static String getConsumerAttributeName(Class resClass) {
    Class resClassInterface = typeRegistry.interfaceFor(resClass);
    // Uses the same interface-keyed lookup as getAssignmentClassFor, but returns the attribute
    // name from ConsumerData.
    return ((ConsumerData) typeRegistry.getConsumerMap().get(resClassInterface)).getAttribute();
  }
  /**
   * Middle of the native query, selecting each service id and its party count.
   * getServicePartyCountMap supplies the IN clause.
   */
  private static final String servPartyCountsqlPrefix = "SERVICE ,\n" +
  "    count(PARTY) \n" +
  "    FROM PARTY_SERVICEREL \n" +
  "    WHERE ";
  
  private static final String servPartyCountsqlSuffix = "  GROUP BY SERVICE";

  /**
   * Queries the party count for the passed in services with one native SQL query.
   *
   * @param services the services to count parties for
   * @return the party count per service id; services without parties have no entry.
   */
  public static Map<BigDecimal, Long> getServicePartyCountMap(Collection<Service> services) {
    // This map is returned even when the query fails, so callers get an empty or partial map, not
    // an exception.
    Map<BigDecimal, Long> servicePartyCountMap = new HashMap<BigDecimal, Long>();
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();
      StringBuilder sqlQuery = new StringBuilder();
      StringBuilder svcClause = new StringBuilder("SERVICE IN (");
      int ctr = 0;  //keep track number of services appended; a new IN list is started at 1000.
      //For each service, just create a "?" placeholder and add the
      //service entity id to the finder parameter
      //set, or "(?, ?, ?, ... ?)".
      boolean first = true;
      Iterator<Service> ite = services.iterator();
      // Positions are 1-based and follow placeholder order, so params[i] binds to the (i+1)th ?
      // whichever IN list holds it.
      Integer[] positions = new Integer[services.size()];
      Object[] params = new Object[services.size()];
      for(int i = 0; i < services.size(); i++) {
        Service svc = ite.next();
        // The counter is pre-incremented, so the 1000th service opens the second list. With 2500
        // services the lists hold 999, 1000 and 501 placeholders, joined by OR.
        if(++ctr==1000) {
          svcClause.append(") OR SERVICE IN( ");
          ctr = 0;
          // Resetting first keeps a comma from following the new opening parenthesis.
          first = true;
        }
        if(!first) {
          svcClause.append(",");
        }
        first = false;
        svcClause.append("?");
        positions[i]=i+1;
        params[i] = svc.getEntityId();
      }
      svcClause.append(")");
      finder.setParameters(positions, params);
      String hint = " /*+ FIRST_ROWS(" + SystemConfig.getInstance().getProperty("ui.search.pageSize", "200") + ") */  "; //$NON-NLS-1$ //$NON-NLS-2$
      sqlQuery.append("SELECT ");
      sqlQuery.append(hint);
      sqlQuery.append(servPartyCountsqlPrefix);
      sqlQuery.append(svcClause.toString());
      // The resulting shape is SELECT hint SERVICE, count(PARTY) FROM PARTY_SERVICEREL WHERE
      // SERVICE IN (?,?) GROUP BY SERVICE. It yields one row per service that has parties.
      sqlQuery.append(servPartyCountsqlSuffix);

      if (log.isDebugEnabled()) {
        log.debug("", "Query for fetching Party count for a Service"); //$NON-NLS-1$ //$NON-NLS-2$
        log.debug("", sqlQuery);
      }
      @SuppressWarnings("unchecked")
      Collection<Object[]> result = finder.findByNativeSQL(sqlQuery.toString());
      for (Object[] arr : result) {
        // Both columns arrive as BigDecimal, and the count is narrowed to long. A row of any other
        // width is skipped.
        if (arr.length == 2) {
          BigDecimal serviceId = (BigDecimal) arr[0];
          Long partyCount = ((BigDecimal) arr[1]).longValue();
          servicePartyCountMap.put(serviceId, partyCount);
        }
      }
    } catch (Exception e) {
      // Failures in building, binding or running the query are only logged. The finally block
      // still closes the finder, which stays null if makeFinder itself failed.
      log.error("", e);
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
    return servicePartyCountMap;
  }

}
