package oracle.communications.inventory.api.bom;

import oracle.communications.inventory.api.framework.resource.MessageResource;

public enum BOMType {

  QBOM                      ( "QBOM"),
  ABOM                      ( "ABOM"),
  RBOM                      ( "RBOM"),
  EBOM                      ( "EBOM");


  private final String value;

  BOMType(String value) {
    this.value = value;
  }

  /**
   * Looks up a message keyed by the class name plus the value, the same key getValueKey builds,
   * for example oracle.communications.inventory.api.bom.BOMType.QBOM.
   */
  public String getLocalizedValue() {
    return MessageResource.getMessage(this.getClass().getName() + '.'
        + value, new Object[0]);
  }

  /**
   * toString is localized, so use getValue, not toString, when passing a value back into getEnum.
   */
  public String toString() {
      return getLocalizedValue();
  }
  /**
    * This method returns the value as a String 
    * 
    * @return value as a String
    */
   public String getValueAsString() {   
       return String.valueOf(value);   
   }  

  /**
    * This method returns the value key as a String 
    * 
    * @return value key as a String
    */
   public String getValueKey() {
       return this.getClass().getName() + "." + getValueAsString();   
   }
   
   public String getValue() {
     return this.value;   
    }

   /**
    * This method returns enum for the value as a String 
    * 
    * @return the matching enum, or null if none matches
    */
   public static BOMType getEnum(String value) {
     for (BOMType e : BOMType.values()) {   
       if (String.valueOf(e.getValue()).equals(value)) return e;  
       
     }
     return null;
   }   
}
