package oracle.communications.inventory.extensibility.extension.util;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.util.ReflectionUtil;

/**
 * OpaqueSpec wraps an object whose concrete Entity API type is not known and
 * looks in it for an interface object matching a Specification type.
 * If none is found the specification is null and the OpaqueSpec is not valid.
 */
public class OpaqueSpec
{
  private Object opaque;
  private Specification spec;


  /**
   * Constructor OpaqueSpec
   *
   * @param opaque
   *          Object
   */
  public OpaqueSpec( Object opaque )
  {
    this.setOpaque( opaque );
  }

  /**
   * Constructor OpaqueSpec
   */
  public OpaqueSpec()
  {
  }

  /**
   * Method setOpaque.
   *
   * @param opaque
   *          Object
   */
  public void setOpaque( Object opaque )
  {
    // The specification is reset first so that a failed lookup never leaves the previous one in
    // place.
    this.spec = null;
    this.opaque = opaque;
    try
    {
      // The spec is the interface object whose type name matches "\w*Specification". A result that
      // is not a Specification counts as none, so isValid() is false.
      this.spec = ( Specification ) ReflectionUtil.findInterfaceObject( opaque, "\\w*Specification" );
    }
    catch ( ClassCastException ex )
    {
      this.spec = null;
    }
  }

  /**
   * Method getOpaque.
   *
   * @return Object
   */
  public Object getOpaque()
  {
    return this.opaque;
  }

  /**
   * Method isValid.
   *
   * @return boolean
   */
  public boolean isValid()
  {
    return null != this.getSpecification();
  }

  /**
   * Method getSpecification.
   *
   * @return Specification
   */
  public Specification getSpecification()
  {
    return this.spec;
  }


  /**
   * Method setSpecification.
   *
   * @param spec
   *          Specification
   */
  protected void setSpecification( Specification spec )
  {
    this.spec = spec;
  }

}
