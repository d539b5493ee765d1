/*
 * Finds the specification of a wrapped object by locating an object that offers getSpecification
 * and calling it by reflection, after the base class has made its own pattern-based attempt. A
 * one-element array holding a live Consumer is first replaced by that consumer's resource. If the
 * object found is deleted, the lookup is skipped and the base class's result stays. Any failure
 * during lookup or invocation is logged and leaves the specification as last set.
 */
package oracle.communications.inventory.extensibility.extension.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class OpaqueSpecBased extends OpaqueSpec
{
  /**
   * Log
   */
  private static Log log = LogFactory.getLog( OpaqueSpecBased.class );

  /**
   * This calls the overriding setOpaque, so the constructor already runs the full lookup.
   */
  public OpaqueSpecBased( Object opaque )
  {
    this.setOpaque( opaque );
  }

  public OpaqueSpecBased()
  {
  }

  @Override
  public void setOpaque( Object opaque )
  {
    this.setSpecification( null );
    super.setOpaque( opaque );

    if ( null == opaque )
    {
      return;
    }

    try
    {
      // An array holding a single consumer is replaced by the consumer's resource.
      Object arg = normalizeToConsumableResource(opaque);

      if (arg == null)
      {
        arg = opaque;
      }

      Object temp = ReflectionUtil.findInterfaceObject( arg,"getSpecification", ( Class[] ) null );

      //If the object is deleted, don't try to get its specification.
      if (temp == null || objectIsDeleted(temp))
      {
        return;
      }

      Method method = null;

      // Configuration versions expose their specification through getConfigSpec rather than
      // getSpecification.
      if ( temp instanceof InventoryConfigurationVersion )
      {
        method = ReflectionUtil.getMethod( temp.getClass(), "getConfigSpec", ( Class[] ) null );
      }
      else
      {
        method = ReflectionUtil.getMethod( temp.getClass(), "getSpecification", ( Class[] ) null );
      }

      Specification spec = ( Specification ) method.invoke( temp, ( Object[] ) null );
      this.setSpecification( spec );
    }
    catch ( Exception e )
    {
      log.error("extensibility.getSpecificationFailed", e);
    }
  }

  /**
   * Returns the resource of a single live Consumer held in a one-element array. An array of length
   * 2, a deleted element or a non-consumer gives null, and the caller then searches the original
   * object.
   */
  private Object normalizeToConsumableResource( Object opaque )
  {
    //We're only interested in arrays of length 1, as we only looking for a spec.

    if( ReflectionUtil.isArray( opaque ) && Array.getLength( opaque ) == 1)
    {
      Object entity = Array.get( opaque, 0 );

      if (entity != null && !objectIsDeleted(entity) && entity instanceof Consumer )
      {
        return ((Consumer)entity).getResource();
      }
    }

    return null;
  }

  /**
   * Persistent entities report their own deleted flag; any other object is checked through the
   * persistence manager.
   */
  private boolean objectIsDeleted( Object entity )
  {
    if ( entity != null && entity instanceof Persistent)
    {
      return ((Persistent)entity).isDeleted();
    }
    else
    {
      return PersistenceHelper.makePersistenceManager().isDeleted( entity );
    }
  }

}
