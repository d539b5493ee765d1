/*
 * Lists the entity import actions, each holding a raw string equal to its constant name. toString
 * returns a localized label found under the key "class name + . + value", and falls back to the
 * raw value when the lookup comes back empty. getEnum maps a raw string back to its constant.
 */
package oracle.communications.inventory.api.importexport;

import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.util.Utils;

public enum EntityImportAction {
    CREATE("CREATE"),
    CREATE_UPDATE("CREATE_UPDATE"),
    ASSOCIATE("ASSOCIATE"),
    INFORMATION("INFORMATION");
	

    private final String value;
	
    EntityImportAction(String value) { this.value = value; } 		
	
	public String getLocalizedValue(){
		final String localizedValue = MessageResource.getMessage(this.getValueKey(), new Object[0]);
		if (Utils.isEmpty(localizedValue)) {
			return this.value;
		}
		return localizedValue;
	}
	
	public String toString() {
	    return getLocalizedValue();
        }
	
    public String getValueAsString() {
    	return String.valueOf(this.value);
    }	    
    	  
    public String getValueKey(){  
      // For CREATE this builds
      // "oracle.communications.inventory.api.importexport.EntityImportAction.CREATE".
      return this.getClass().getName() + "." + this.getValueAsString();  
    }
	
    
    public String getValue() {
      return value;
    }

    public static EntityImportAction getEnum(final String value) {
        for(final EntityImportAction e : values()) {
            // The match is exact and case-sensitive, so "create", null or an unknown string all
            // fall through and return null.
            if(String.valueOf(e.getValue()).equals(value)) return e;
        }
        return null;
    }   
}
