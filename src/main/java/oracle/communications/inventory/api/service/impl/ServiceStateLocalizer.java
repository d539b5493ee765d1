package oracle.communications.inventory.api.service.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.status.StateLocalizer;
import oracle.communications.inventory.api.framework.status.StatusValue;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.impl.CriteriaItemImpl;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Helper object for localizing service status values. 
 *
 */
public class ServiceStateLocalizer implements StateLocalizer {

  /** the state prefix */
  public static final String KEY_PREFIX = "status.";
  /** the resource key for the suspended state */
  public static final String KEY_SUSPENDED = KEY_PREFIX + "SUSPENDED";

  /**
   * Get a status message
   * 
   * @param type class
   * @param obj object
   * @return String
   */
  @SuppressWarnings("rawtypes")
  public String getStatusMessage(Class type, Object obj) {
    if (!(obj instanceof Service))
      return null;
    Service entity = (Service) obj;
    ServiceStatus serviceStatus = entity.getAdminState();
    //process the state and suspension flag
    StringBuffer key = new StringBuffer();
    // The suspended flag overrides the admin state: a suspended service always maps to
    // KEY_SUSPENDED, whatever its state.
    if (entity.getSuspended()) {
      key.append(KEY_SUSPENDED);
    } else {
      // A service that is not suspended and has no admin state gets "", not null. Null is kept for
      // objects that are not a Service.
      if (serviceStatus == null) {
        return "";
      }
      key.append(KEY_PREFIX);
      key.append(serviceStatus.getValueAsString());
    }
    // The message arguments are the entity class name and the raw state value. That value is null
    // when the service is suspended with no admin state.
    return MessageResource.getMessage(key.toString(), new Object[] { type.getName(),
        serviceStatus == null ? null : serviceStatus.getValueAsString() });
  }

  /**
   * Get a status key
   *
   * @param type class
   * @param obj object
   * @return String
   */
  @SuppressWarnings("rawtypes")
  public String getStatusKey(Class type, Object obj) {
    if (!(obj instanceof Service))
      return null;
    Service entity = (Service) obj;
    ServiceStatus serviceStatus = entity.getAdminState();
    //process the state and suspension flag
    StringBuffer key = new StringBuffer();
    if (entity.getSuspended()) {
      key.append(KEY_SUSPENDED);
    } else {
      if (serviceStatus == null) {
        return "";
      }
      key.append(KEY_PREFIX);
      // A state value "X" gives the key "status.X". This must match the format getStatusValues
      // builds and getSearchCriteria takes apart.
      key.append(serviceStatus.getValueAsString());
    }
    return key.toString();
  }

  /**
   * Set a status message
   *
   * @param type class
   * @param obj object
   * @param statusKey String
   */
  @SuppressWarnings("rawtypes")
  public void setStatusMessage(Class type, Object obj, String statusKey) {
    if (!(obj instanceof Service))
      return;
    try {
      Class enumType = PropertyUtils.getPropertyType(obj, "adminState");
      //get enum value
      Method m = ReflectionUtil.getMethod(enumType, "getEnum", new Class[] { String.class });
      // The first KEY_PREFIX.length() characters are dropped: "status.X" becomes "X". getEnum is
      // called with a null target, so it must be static on the adminState property type.
      Object eval = m.invoke(null, new Object[] { statusKey.substring(KEY_PREFIX.length()) });
      PropertyUtils.setProperty(obj, "adminState", eval);
    } catch (Exception e) {
      // Every failure is swallowed here, including a null or short statusKey and an unknown value,
      // and adminState keeps its old value. KEY_SUSPENDED does not set the suspended flag; it is
      // passed on as "SUSPENDED".
      e.printStackTrace();
    }
  }

  /**
   * Get status values
   * 
   * @param type the entity type
   * @param property the status enum type
   * @return localized values of the status property
   * */
  @SuppressWarnings("rawtypes")
  public Collection<StatusValue> getStatusValues(Class type, Class property) {
    //retrieve the status enum types
    Object[] objs = property.getEnumConstants();
    // property must be an enum type. Otherwise getEnumConstants returns null and the loop throws
    // NullPointerException. Results follow the enum's declaration order.
    Collection<StatusValue> result = new ArrayList<StatusValue>();
    //loop through list creating statuses for each type
    for (int i = 0; i < objs.length; i++) {
      StringBuffer key = new StringBuffer(KEY_PREFIX);
      key.append(objs[i].toString());
      result.add(new StatusValue(key.toString(), MessageResource.getMessage(key.toString(),
          new Object[] { type.getName(), key.toString() })));
    }
    return result;
  }

  /**
   * Get search criteria for a given class and status key.
   * 
   * @param type the entity type
   * @param statusKey the status key
   * @return Collection<CriteriaItem>
   */
  @SuppressWarnings("rawtypes")
  public Collection<CriteriaItem> getSearchCriteria(Class type, String statusKey) {
    //In order to handle suspended flag the logic gets a little convoluted.
    //If the status is for SUSPENDED,
    //simply add a suspended criteria item set to true.
    //Otherwise add the admin state and a non-suspended item to the criteria set
    Collection<CriteriaItem> criteria = new ArrayList<CriteriaItem>();
    if (KEY_SUSPENDED.equals(statusKey)) {
      CriteriaItem criterion = new CriteriaItemImpl();
      criterion.setName("suspended");
      criterion.setValue(true);
      criterion.setOperator(CriteriaOperator.EQUALS);
      criteria.add(criterion);
    } else {
      CriteriaItem criterion = new CriteriaItemImpl();
      criterion.setName("adminState");
      // A null statusKey throws NullPointerException here. A key shorter than the prefix throws
      // StringIndexOutOfBoundsException.
      criterion.setValue(statusKey.substring(KEY_PREFIX.length()));
      criterion.setOperator(CriteriaOperator.EQUALS);
      criteria.add(criterion);
      // Suspended=false is added because a suspended service reports KEY_SUSPENDED, not its admin
      // state. Without it, a search for "status.X" would also return suspended services in state
      // X.
      criterion = new CriteriaItemImpl();
      criterion.setName("suspended");
      criterion.setValue(false);
      criterion.setOperator(CriteriaOperator.EQUALS);
      criteria.add(criterion);
    }
    return criteria;
  }

}
