/*
 * Holds one row of entity import or export data. It carries common identity fields, from/to range
 * bounds, IP block settings and characteristic maps, and it is Serializable. Fields are set one by
 * one through setters and read back through getters, with no validation or copying. equals and
 * hashCode compare the same subset of fields in the same order, leaving out the row numbers, the
 * bulk mode, the processed flag and the two public characteristic maps. String fields start empty
 * rather than null, but the setters accept null, and equality treats two nulls as equal.
 */
package oracle.communications.inventory.api.importexport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EntityImportExportModel implements Serializable{

    private static final long serialVersionUID = 5759165338687869885L;
    /**
     * The three bulk modes a row can take. A new model starts as SINGLE.
     */
    public static enum BULKMODEL {SINGLE,BULK,BULK_SINGLE}
    //common attribute for all the model
    private int rowNum = 0;
    private int modelId = 0;
    private EntityImportAction action;
	private String entityType = "";
	private String name = "";  
	private String specification ="";
	private String description ="";
    //range id and name
    private String rangeFromId = "";
    private String rangeToId = "";
    private String rangeToName = "";
    private String rangeFromName = "";		
	private String id = "";
	/**
	 * Quantity is a nullable Integer that starts at 1. equals and hashCode both handle a null
	 * here.
	 */
	private Integer quantity = 1; 
	private BULKMODEL bulkModel = BULKMODEL.SINGLE;
	/**
	 * This field and associateRowNum both start at 0 and are left out of equality.
	 */
	private Integer inventoryGroupRowNum = 0;
	private Integer associateRowNum = 0;
	/**
	 * processed is not part of equals or hashCode. Toggling it does not change the hash of a model
	 * already held in a hash-based collection.
	 */
	private boolean processed = false;
	/**
	 * This list and characteristics are compared with the collection's own equals. With the
	 * default ArrayList, element order matters, so [a, b] is not equal to [b, a].
	 */
	private Collection<String> attributes = new ArrayList<String>();
	//characteristics 
	private Collection<String> characteristics = new ArrayList<String>();
	/*
	 * IP Block
	 */
	private String ipAddressDomainName = "";
	private String addressFrom = "";
	private String ipv6AddressType = "";
    private int prefixLength = 0;	

	/*
	 * All characteristics
	 */
    public Map<String,String> singleCharMap = new HashMap<String, String>();
    public Map<String,String> rangeCharMap = new HashMap<String, String>();
    
 
	/**
	 * Everything starts at its field default, so a new model has empty strings, quantity 1, SINGLE
	 * mode and empty collections.
	 */
	public EntityImportExportModel()
	{
	}
    
	public void setModelId(final int modelId){
		this.modelId = modelId;
	}
	
	public int getModelId(){
		return this.modelId;
	}
	
    public void setAction(final EntityImportAction action) {
        this.action = action;
    }

    public EntityImportAction getAction() {
        return this.action;
    }   
	
    public void setEntityType(final String entityType){
		this.entityType = entityType;
	} 
	
	public String getEntityType(){
		  return this.entityType;
	} 

	public void setName(final String name){
		this.name = name;
	} 
	
	public String getName(){
		  return this.name;
	} 

	public void setSpecification(final String specification){
		this.specification = specification;
	} 
	
	public String getSpecification(){
		  return this.specification;
	} 

	public void setDescription(final String description){
		this.description = description;
	} 
	
	public String getDescription(){
		  return this.description;
	}

	 public void setRangeFromId(String rangeFromId){
			this.rangeFromId = rangeFromId;
	 }
		
	 public String getRangeFromId(){
		return this.rangeFromId;
	 }

     public void setRangeToId(String rangeToId){
        this.rangeToId = rangeToId;
     }
		
     public String getRangeToId(){
        return this.rangeToId;
     }

     public void setRangeToName(String rangeToName){
	    this.rangeToName = rangeToName;
	 }
		
	 public String getRangeToName(){
		return this.rangeToName;
	 } 	 
	 
     public void setRangeFromName(String rangeFromName){
         this.rangeFromName = rangeFromName;
     }
		
     public String getRangeFromName(){
    	 return this.rangeFromName;
     }   	

   public void setId(final String id){
    this.id = id;
    }
   
  public String getId(){
		return this.id;
	}
  
  public void setQuantity(final Integer quantity){
	    this.quantity = quantity;
	  }
	  
  public Integer getQuantity(){
			return this.quantity;
	}

  /**
   * Stores the caller's collection itself. Later changes to that collection change this model's
   * equality and hash.
   */
  public void setAttributes(final Collection<String> attributes){
	    this.attributes = attributes;
	  }
	  
  public Collection<String> getAttributes(){
			return this.attributes;
	}
  
  public void setCharacteristics(final Collection<String> characteristics){
	    this.characteristics = characteristics;
	  }
	  
  public Collection<String> getCharacteristics(){
			return this.characteristics;
	}
  
	/*
	 * IP Block
	 */
	public void setIpAddressDomainName(final String ipAddressDomainName){
		this.ipAddressDomainName = ipAddressDomainName;
	} 
	
	public String getIpAddressDomainName(){
		  return this.ipAddressDomainName;
	} 
	
	public void setAddressFrom(final String addressFrom){
		this.addressFrom = addressFrom;
	} 
	
	public String getAddressFrom(){
		  return this.addressFrom;
	} 
	
	public void setIpv6AddressType(final String ipv6AddressType){
		this.ipv6AddressType = ipv6AddressType;
	} 
	
	public String getIpv6AddressType(){
		  return this.ipv6AddressType;
	}

    public void setPrefixLength(final int prefixLength){
		this.prefixLength = prefixLength;
	} 
	
	public int getPrefixLength(){
		  return this.prefixLength;
	}
	
	
	/**
	 * Compares modelId first, then each included field with a null-safe check, and returns false
	 * at the first difference.
	 */
	public boolean equals(Object object)
	{
		if(this == object) {
			return true;
		}
		if(!(object instanceof EntityImportExportModel)) {
			return false;
		}
		EntityImportExportModel other = (EntityImportExportModel)object;
        if (this.modelId != other.modelId) { return false; } 
		// Two nulls count as equal and exactly one null counts as unequal. Otherwise the field's
		// own equals decides.
		if (this.action == null ? other.action != null :!this.action.equals(other.action)) { return false; }
		if (this.entityType == null ? other.entityType != null :!this.entityType.equals(other.entityType)) { return false; }
		if (this.name == null ? other.name != null :!this.name.equals(other.name)) { return false; }
		if (this.specification == null ? other.specification != null :!this.specification.equals(other.specification)) { return false; }
		if (this.description == null ? other.description != null :!this.description.equals(other.description)) { return false; }
        if (this.rangeFromId == null ? other.rangeFromId != null :!this.rangeFromId.equals(other.rangeFromId)) { return false; }
        if (this.rangeToId == null ? other.rangeToId != null :!this.rangeToId.equals(other.rangeToId)) { return false; }
        if (this.rangeToName == null ? other.rangeToName != null :!this.rangeToName.equals(other.rangeToName)) { return false; }
        if (this.rangeFromName == null ? other.rangeFromName != null :!this.rangeFromName.equals(other.rangeFromName)) { return false; }
		if (this.id == null ? other.id != null :!this.id.equals(other.id)) { return false; }
		if (this.quantity == null ? other.quantity != null :!this.quantity.equals(other.quantity)) { return false; }
		if (this.ipAddressDomainName == null ? other.ipAddressDomainName != null :!this.ipAddressDomainName.equals(other.ipAddressDomainName)) { return false; }
		if (this.addressFrom == null ? other.addressFrom != null :!this.addressFrom.equals(other.addressFrom)) { return false; }
		if (this.ipv6AddressType == null ? other.ipv6AddressType != null :!this.ipv6AddressType.equals(other.ipv6AddressType)) { return false; }
		if (this.prefixLength != other.prefixLength) { return false; }
		if (this.attributes == null ? other.attributes != null :!this.attributes.equals(other.attributes)) { return false; }
		if (this.characteristics == null ? other.characteristics != null :!this.characteristics.equals(other.characteristics)) { return false; }
		return true;
	}
	
	@Override
	public int hashCode() {
		// Folds each field into the result as result times 37 plus the field's hash, in the same
		// order as equals, with null counting as 0. For example, modelId 5 gives 37 + 5 = 42, and
		// a null action then gives 42 × 37 = 1554. The int arithmetic wraps on overflow.
		final int PRIME = 37;
		int result = 1;
		result = PRIME * result + this.modelId;
		result = PRIME * result + (action == null ? 0 : action.hashCode());
		result = PRIME * result + (entityType == null ? 0 : entityType.hashCode());
		result = PRIME * result + (name == null ? 0 : name.hashCode());
		result = PRIME * result + (specification == null ? 0 : specification.hashCode());
		result = PRIME * result + (description == null ? 0 :description.hashCode());
		result = PRIME * result + (rangeFromId == null ? 0 : rangeFromId.hashCode());
		result = PRIME * result + (rangeToId == null ? 0 : rangeToId.hashCode());
		result = PRIME * result + (rangeToName == null ? 0 :rangeToName.hashCode());
		result = PRIME * result + (rangeFromName == null ? 0 :rangeFromName.hashCode());
		result = PRIME * result + (id == null ? 0 :id.hashCode());
		result = PRIME * result + (quantity == null ? 0 :quantity.hashCode());
		result = PRIME * result + (ipAddressDomainName == null ? 0 :ipAddressDomainName.hashCode());
		result = PRIME * result + (addressFrom == null ? 0 :addressFrom.hashCode());
		result = PRIME * result + (ipv6AddressType == null ? 0 :ipv6AddressType.hashCode());
		result = PRIME * result + this.prefixLength;
		result = PRIME * result + (attributes == null ? 0 :attributes.hashCode());
		result = PRIME * result + (characteristics == null ? 0 :characteristics.hashCode());
		return result;
	}
	
	public void setInventoryGroupRowNum(final Integer inventoryGroupRowNum){
		this.inventoryGroupRowNum = inventoryGroupRowNum;
	}
	  
	public Integer getInventoryGroupRowNum(){
		return this.inventoryGroupRowNum;
	}  

	public void setRowNum(final int rowNum){
		this.rowNum = rowNum;
	} 
	
	public int getRowNum(){
		  return this.rowNum;
	}

	public void setAssociateRowNum(final Integer associateRowNum){
		this.associateRowNum = associateRowNum;
	}
	  
	public Integer getAssociateRowNum(){
		return this.associateRowNum;
	}
	
	public void setProcessed(final boolean processed){
		this.processed = processed;
	}
	  
	public boolean isProcessed(){
		return this.processed;
	}  
	
	/**
	 * No null check is done, so a null bulk mode is stored as given.
	 */
	public void setBulkModel(final EntityImportExportModel.BULKMODEL bulkModel) {
        this.bulkModel = bulkModel;
    }

    public EntityImportExportModel.BULKMODEL getBulkModel() {
        return this.bulkModel;
    }  
	
}
