/*
 * Keeps one shared registry from string keys to delegate instances, used to pick the delegate for
 * an XML entity type. The registry is filled lazily by the first lookup that finds it empty.
 * Built-in delegates are registered under ENTITY_DELEGATE_PREFIX plus the entity type's simple
 * name, and config properties with that prefix then add or replace entries. A lookup by key that
 * misses tries to load the key as a class name and caches the new instance, returning null if that
 * fails. Every method that touches the map directly is synchronized on the class.
 */
package oracle.communications.inventory.api.delegate;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.ActivityType;
import oracle.communications.inventory.xmlbeans.CustomNetworkAddressType;
import oracle.communications.inventory.xmlbeans.CustomObjectType;
import oracle.communications.inventory.xmlbeans.EntityType;
import oracle.communications.inventory.xmlbeans.FlowIdentifierType;
import oracle.communications.inventory.xmlbeans.GeographicLocationType;
import oracle.communications.inventory.xmlbeans.IPSubnetType;
import oracle.communications.inventory.xmlbeans.IPv4AddressType;
import oracle.communications.inventory.xmlbeans.IPv6AddressType;
import oracle.communications.inventory.xmlbeans.InventoryGroupType;
import oracle.communications.inventory.xmlbeans.LogicalDeviceAccountType;
import oracle.communications.inventory.xmlbeans.LogicalDeviceType;
import oracle.communications.inventory.xmlbeans.PhysicalDeviceType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.TelephoneNumberType;

/**
 * Delegate factory class
 * Delegates are keyed by ENTITY_DELEGATE_PREFIX followed by the simple name
 * of the entity type class, e.g. entity.delegate.TelephoneNumberType
*/

public class EntityDelegateFactory {
    private static Log log = LogFactory.getLog(EntityDelegateFactory.class);
	/**
	 * Being empty is what triggers initialisation, so removing every entry causes the defaults and
	 * config overrides to be loaded again on the next lookup.
	 */
	private static Map<String, APIDelegate> entityDelegateMap = new HashMap<String, APIDelegate>();
	public static String ENTITY_DELEGATE_PREFIX = "entity.delegate.";
	
	protected static synchronized void initEntityDelegate() {
		// Any of the delegates below can be overridden by a config entry whose key
		// starts with ENTITY_DELEGATE_PREFIX and whose value is the delegate class name
		entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + TelephoneNumberType.class.getSimpleName(), new TelephoneNumberDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + PhysicalDeviceType.class.getSimpleName(), new PhysicalDeviceDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + LogicalDeviceType.class.getSimpleName(), new LogicalDeviceDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + FlowIdentifierType.class.getSimpleName(), new FlowIdentifierDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + LogicalDeviceAccountType.class.getSimpleName(), new LogicalDeviceAccountDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + GeographicLocationType.class.getSimpleName(), new GeographicLocationDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + InventoryGroupType.class.getSimpleName(), new InventoryGroupDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + CustomNetworkAddressType.class.getSimpleName(), new CustomNetworkAddressDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + CustomObjectType.class.getSimpleName(), new CustomObjectDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + IPv4AddressType.class.getSimpleName(), new IPv4AddressDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + IPv6AddressType.class.getSimpleName(), new IPv6AddressDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + IPSubnetType.class.getSimpleName(), new IPNetworkDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + ActivityType.class.getSimpleName(), new ActivityDelegate());
        entityDelegateMap.put(ENTITY_DELEGATE_PREFIX + ResourceReservationType.class.getSimpleName(), new ReservationDelegateImpl());
        
		// Runs after the built-ins, so a config entry with the same key replaces the default, and
		// prefixed keys for other types add new delegates. A class that fails to load or
		// instantiate is logged, and any earlier entry under that key stays.
		Properties props = SystemConfig.getInstance().getConfig();
	    for( final String key : props.stringPropertyNames() ) {
          if (key.startsWith(ENTITY_DELEGATE_PREFIX)) {
              String value = props.getProperty(key);
              try {
                  // newInstance needs an accessible no-argument constructor, and the instance must
                  // be an APIDelegate or the cast fails into the catch block.
                  entityDelegateMap.put(key, (APIDelegate)Class.forName(value).newInstance());
              } catch(Exception ex) {
                  log.error("",ex, new Object[] { "Unable to create delegate for " + key + " using class " + value });
              }
          }
		}     
  }
  
  /**
   * Not synchronized itself; the work runs inside the synchronized initEntityDelegate. Calling it
   * again re-creates the built-ins and re-reads config, replacing entries under those keys,
   * including ones added through registerEntityDelegate.
   */
  public static void init( ) {
      initEntityDelegate();
  }
   
  /**
   * Registers a delegate under the given name, replacing any existing one.
   */
  public static synchronized void registerEntityDelegate(String name, EntityDelegate delegate) {
      entityDelegateMap.put(name, delegate);
  }
  
  /**
   * Removing the last entry leaves the map empty, which makes the next lookup reinitialise it.
   */
  public static synchronized void deregisterEntityDelegate(String name) {
      entityDelegateMap.remove(name);
  }
  
  /**
   * Builds the key from the class's simple name, so TelephoneNumberType.class gives
   * entity.delegate.TelephoneNumberType, and resolves it through the string lookup, logging
   * whether a delegate was found. A null class returns null without any lookup.
   */
  public static synchronized APIDelegate getEntityDelegate(Class<? extends EntityType> entityClass) {
      
      if (entityDelegateMap.isEmpty()) {
          init();
      }
      
      APIDelegate delegate = null;
      if (entityClass != null) {
          String name = ENTITY_DELEGATE_PREFIX + entityClass.getSimpleName();
          delegate = getEntityDelegate(name);
          if (delegate != null) {
              log.debug("", new Object[] { "Found delegate for EntityType: " + entityClass.getSimpleName() });
          } else {
              log.error("", new Object[] { "Unable to get delegate for EntityType: " + entityClass.getSimpleName() }) ;
          }
      } else {
          log.debug("", new Object[] { "Unable to get delegate for EntityType: " + entityClass }) ;
      }
      
      return delegate;
  }

  /**
   * Resolves a key in order. A cached entry is returned first, and an empty or null key returns
   * null. Otherwise the key is treated as a fully qualified class name, instantiated with its
   * no-argument constructor and cached under that key, so later calls reuse the same instance. Any
   * failure is logged and null is returned.
   */
  public static synchronized APIDelegate getEntityDelegate(String key) {
      
      if (entityDelegateMap.isEmpty()) {
          init();
      }
      
      APIDelegate delegate = entityDelegateMap.get(key);
      if (delegate != null) {
          log.debug("", new Object[] { "Found delegate for key: " + key });
      } else if (Utils.isEmpty(key)) {
          log.debug("", new Object[] { "Unable to get delegate for key: " + key }) ;
      } else {
          try {
              delegate = (APIDelegate)Class.forName(key).newInstance();
              entityDelegateMap.put(key, delegate);
          } catch(Exception ex) {
              log.error("",ex, new Object[] { "Unable to get delegate for key: " + key });
          }
      }        
      return delegate;
  }

}
