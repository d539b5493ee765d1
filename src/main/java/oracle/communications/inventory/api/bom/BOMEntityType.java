package oracle.communications.inventory.api.bom;

public enum BOMEntityType {

  PROJECT                   ( "PROJECT"),
  BUSINESSINTERACTION       ( "BUSINESSINTERACTION");


  private final String value;

  BOMEntityType(String value) {
    this.value = value;
  }

  /**
   * Unlike BOMType, no message lookup happens here; the localized value is simply the raw value.
   */
  public String getLocalizedValue() {
    return value;
  }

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
   public static BOMEntityType getEnum(String value) {
     for (BOMEntityType e : BOMEntityType.values()) {   
       // Exact, case-sensitive match on the raw value. Null or unknown input gives null; for
       // example "project" gives null.
       if (String.valueOf(e.getValue()).equals(value)) return e;  
       
     }
     return null;
   }   
}
