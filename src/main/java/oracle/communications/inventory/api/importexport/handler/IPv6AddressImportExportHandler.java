/*
 * Turns validated import rows into ranges of IPv6 addresses. processCreateEntities first runs
 * validateEntityModels over the whole batch, and one bad row rejects all of it. That validation
 * also has a side effect: it splits each row's characteristic strings into the model's
 * singleCharMap and rangeCharMap. For each row with no related row, populateEntityFromModel then
 * fills a template address and reads singleCharMap, so validation must come first. The template
 * and the row's range bounds then go to the address manager, which is flushed after each row.
 */
package oracle.communications.inventory.api.importexport.handler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.IPAddressCharacteristic;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.api.entity.IPv6AddressType;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.api.ip.IPv6AddressManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

public class IPv6AddressImportExportHandler extends BaseEntityImportExportHandler{
	
	public static final Log log = LogFactory.getLog(IPv6AddressImportExportHandler.class);
	
	/**
	 * Returns 0 on every path, so the result says nothing about success. The try wraps the whole
	 * loop, so an exception on one row is printed and logged and ends the loop. Rows after it are
	 * not processed, while rows before it were already flushed.
	 */
	public int processCreateEntities(List<EntityImportExportModel> creationDataModels) {
        if (!validateEntityModels(creationDataModels)) {
        	log.error("", "Validation failed");
            return 0;
        }
        IPv6AddressManager ipAddressManager = PersistenceHelper.makeIPv6AddressManager();
        try {
        for (EntityImportExportModel igDataModel : creationDataModels) {
            // Rows that carry a nonzero associate row number are skipped without any log message.
            if (igDataModel.getAssociateRowNum() != 0) {
                continue;
            }
            IPv6Address ip = ipAddressManager.makeIPv6Address();
            // A 0 here means a ValidationException was raised while the template was filled; only
            // that row is skipped and the loop goes on.
            if (populateEntityFromModel(igDataModel, ip) == 0) {
                continue;
            }
            // rangeFromName and rangeToName give the bounds of the range, and validation has
            // required both to be non-empty. The template ip supplies the fields the addresses
            // share.
            ipAddressManager.createRangeIPAddresses(igDataModel.getRangeFromName(), igDataModel.getRangeToName(), ip);
            // Flushes after every row rather than once after the loop.
            ipAddressManager.flushTransaction(true);

        }
        }
        catch(Exception e) {
			   e.printStackTrace();
			   log.error("",e);
		   }
        return 0;
    }

	
	/**
	 * Copies the row's fields onto the template and links it to a parent block. Returns 1 on
	 * success, and 0 after logging a ValidationException. Any other exception is not caught here
	 * and reaches the handler in processCreateEntities.
	 */
	public int populateEntityFromModel(EntityImportExportModel dataModel, IPv6Address ip) {

		try {
		IPNetworkManager ipv6NetworkManager = PersistenceHelper.makeIPNetworkManager();
		List<IPSubnet> results = new ArrayList<IPSubnet>();
		CriteriaItem addressFromCriteriaItem = null;
		ipv6NetworkManager.makeIPv6NetworkSearchCriteria();
			
            ip.setName(dataModel.getName());
            ip.setIpAddressDomainName(dataModel.getIpAddressDomainName());
            ip.setDescription(dataModel.getDescription());
            // valueOf needs the exact constant name, which validateEntityModels has checked.
            ip.setIpv6AddressType(IPv6AddressType.valueOf(dataModel.getIpv6AddressType()));
            // The template's address is the first address of the range, taken from rangeFromName
            // rather than addressFrom.
            ip.setAddress(dataModel.getRangeFromName());
            
	        // Searches for network blocks whose addressFrom equals the row's addressFrom.
	        IPSubnetSearchCriteria subnetCriteria = ipv6NetworkManager.makeIPv6NetworkSearchCriteria();
	        addressFromCriteriaItem = subnetCriteria.makeCriteriaItem();
	        addressFromCriteriaItem.setOperator(CriteriaOperator.EQUALS);
	        addressFromCriteriaItem.setValue(dataModel.getAddressFrom());
	        subnetCriteria.setAddressFrom(addressFromCriteriaItem);
			results = (List<IPSubnet>) ipv6NetworkManager.findNetworkAddressBlocks(subnetCriteria);
	         
            // With several matches the first block in the result list becomes the parent; with
            // none, no parent is set.
            if (!Utils.isEmpty(results)) {
		         ip.setParentBlock(results.get(0));
	        }
            // The row's characteristics, checked against the address specification by
            // validateEntityModels, go on the template, which every address of the range copies.
            for (CharacteristicSpecification charSpec : CharacteristicHelper.getCharacteristicSpecifications(ip.getSpecification())) {
                // Only names present in singleCharMap, which validateEntityModels fills, get an
                // instance; entries in rangeCharMap are not applied here.
                if (dataModel.singleCharMap.get(charSpec.getName()) != null) {
                    IPAddressCharacteristic ipChar = ip.makeCharacteristicInstance();
                    ipChar.setName(charSpec.getName());
                    ipChar.setValue(dataModel.singleCharMap.get(charSpec.getName()));
                    ipChar.setCharacteristicSpecification(charSpec);
                    ip.getCharacteristics().add(ipChar);
                }
            }
	        
		}
	 catch(ValidationException ve) {
		 ve.printStackTrace();
		 log.error("", ve);
		 return 0;
	 }	        
		return 1;
	}
	
	/**
	 * Checks the rows in order and returns false at the first broken rule, so one bad row rejects
	 * the whole batch. It also writes into each model, parsing characteristics into singleCharMap
	 * or rangeCharMap and possibly changing the bulk model. For that reason it must run before
	 * populateEntityFromModel.
	 */
	@Override
	public boolean validateEntityModels(List<EntityImportExportModel> dataModels) {
		for(EntityImportExportModel ipModel : dataModels) {
			// The comparison ignores case, so "ipv6_address" passes as well.
			if(!ipModel.getEntityType().equalsIgnoreCase("IPv6_Address")) {
				log.error("", "Not a IPAddress Model in row with rowNumber ", ipModel.getRowNum());
				return false;
			}
			if(oracle.communications.platform.util.Utils.isEmpty(ipModel.getAction().getValue())) {
	        	log.error("", "Action not defined in row with rowNumber ", ipModel.getRowNum());
	            return false;
	        }
	       // Passes only when id, rangeFromId and rangeToId are all empty and quantity is exactly
	       // 1; a quantity of 2 fails even when no id is given.
	       if(!(oracle.communications.platform.util.Utils.isEmpty(ipModel.getId()) && oracle.communications.platform.util.Utils.isEmpty(ipModel.getRangeFromId()) && oracle.communications.platform.util.Utils.isEmpty(ipModel.getRangeToId()) && ipModel.getQuantity()==1)) {
	        	log.error("", "ID, rangeFromID, ranegToID or quanity cannot be populated for IPv6 Network in row with rowNumber ", ipModel.getRowNum());
	        	return false;
	        } 
		    if (oracle.communications.platform.util.Utils.isEmpty(ipModel.getName())) {
		        log.error("", "Name cannot be left blank in row with rowNumber ", ipModel.getRowNum());
		        return false;
		      }
	        if(oracle.communications.platform.util.Utils.isEmpty(ipModel.getRangeFromName()) || oracle.communications.platform.util.Utils.isEmpty(ipModel.getRangeToName())) {
	        	log.error("", "RangeFromName and RangeToName cannot be empty for IPv4Address creation in row with rowNumber ", ipModel.getRowNum());
	        	return false;
	        }
	        // Fails only when both are empty; either one on its own is enough.
	        if(oracle.communications.platform.util.Utils.isEmpty(ipModel.getAddressFrom()) && oracle.communications.platform.util.Utils.isEmpty(ipModel.getIpAddressDomainName())) {
	        	log.error("", "IP Address and Global IPAddress Domain both cannot be left blank in row with rowNumber ", ipModel.getRowNum());
	        	return false;
	        }
	        if(oracle.communications.platform.util.Utils.isEmpty(ipModel.getIpv6AddressType())) {
	        	log.error("", "IPv6 Address Type cannot be left blank in row with rowNumber ", ipModel.getRowNum());
	        	return false;
	        }
	        // Enum valueOf needs the exact constant name, so a name differing only in case throws
	        // and the row fails.
	        try {
	        	IPv6AddressType.valueOf(ipModel.getIpv6AddressType());
	        }
	        catch(IllegalArgumentException iae) {
	        	log.error("", "IPv6 Address Type is not valid in row with rowNumber ", ipModel.getRowNum());
	        	return false;
	        }
			
			List<String> attributes = (List<String>) ipModel.getAttributes();
	        if(!oracle.communications.platform.util.Utils.isEmpty(attributes)) {
				log.error("", "Attributes cannot be set for TelephoneNumber in row with rowNumber ", ipModel.getRowNum());
	        	return false;
	        }
			
	        List <String> characteristics = (List<String>) ipModel.getCharacteristics();
	        // Each entry is "name=value", split at the first '='. An entry without '=' fails
	        // validation.
	        for(String chars : characteristics) {
	        	if(!oracle.communications.platform.util.Utils.isEmpty(chars)) {
	        		if(chars.indexOf("=") < 0) {
	        			log.error("", "Characteristic must be given as name=value. rowNumber : ", ipModel.getRowNum());
	        			return false;
	        		}
	        		// For "color=red=blue" the name is "color" and the value "red=blue", since
	        		// only the first '=' splits the entry.
	        		String charName = chars.substring(0, chars.indexOf("="));
	        		String charValue = chars.substring(chars.indexOf("=")+1, chars.length());
	        		// A name containing ".rangeFrom" marks a range characteristic. For
	        		// "port.rangeFrom=100" the name becomes "port" (the text before the first '.')
	        		// and "100" goes into rangeCharMap.
	        		if(charName.contains(".rangeFrom")){
	        			if(ipModel.getBulkModel()==EntityImportExportModel.BULKMODEL.SINGLE) {
	        				log.error("", "rangeFrom Characteristic is not supported for single Entity creation. rowNumber : ", ipModel.getRowNum());
				        	return false;
	        			}
	        			charName = charName.substring(0, charName.indexOf("."));
	        			try {
	        			// only checks that the value is numeric
	        			new BigInteger(charValue);
	        			}
	        			catch(NumberFormatException nfe) {
	        				log.error("", "rangeFromCharacteristic cannot be alphanumeric. rowNumber : ", ipModel.getRowNum());
	        				return false;
	        			}
	        			ipModel.rangeCharMap.put(charName, charValue);
	        			// Once a range entry is accepted the row is marked BULK_SINGLE, so later
	        			// range entries in the same row pass the SINGLE check.
	        			ipModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK_SINGLE);
	        		}
        			else {
        				ipModel.singleCharMap.put(charName, charValue);
        			}
	        	}
	        }
	        //check for valid charSpec: those of the IPv6Address specification, which every address
	        //made by the IPv6 address manager carries
	        IPAddressSpecification ipSpec = EntityUtils.getSpecification(IPAddressSpecification.class, "IPv6Address");
			Set <CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
	        if (ipSpec != null) {
	          charSpecs = CharacteristicHelper.getCharacteristicSpecifications(ipSpec);
	        }
	        Map<String, CharacteristicSpecification> charMap = new HashMap<String, CharacteristicSpecification>();
	        for (CharacteristicSpecification charSpec : charSpecs) {
	          charMap.put(charSpec.getName(), charSpec);
	        }
	        
	        if(ipModel.singleCharMap.size()>0) {
	        	for(String characteristic : ipModel.singleCharMap.keySet()) {
			        if (!charMap.keySet().contains(characteristic)) {
			        	log.error("", "wrong characteristic provided. rowNumber : ", ipModel.getRowNum());
			        	return false;
			        }
	        	}
	        }
	        // A range characteristic must also use a TEXT_FIELD control type; a known name with
	        // any other control type fails the row.
	        for(String characteristic : ipModel.rangeCharMap.keySet()) {
		        if (!charMap.keySet().contains(characteristic)) {
		        	log.error("", "wrong characteristic provided. rowNumber : ", ipModel.getRowNum());
		        	return false;
		        }
		        else if(charMap.get(characteristic).getControlType()!=ControlType.TEXT_FIELD) {
		        	log.error("", "rangeFrom is provided for non-text field type of characteristic. rowNumber : ", ipModel.getRowNum());
		        	return false;
		        }
	        }

		}
		return true;
	}
	

 }
