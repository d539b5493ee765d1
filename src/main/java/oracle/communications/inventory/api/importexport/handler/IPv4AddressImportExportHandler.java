/*
 * Creates ranges of IPv4 addresses from import rows after checking every row first.
 * processCreateEntities runs validateEntityModels over the whole list and stops with nothing
 * created if any row fails. That check also parses each row's characteristic entries into its
 * singleCharMap and rangeCharMap, which populateEntityFromModel later reads, so validation must
 * come before population. For each row not tied to another row, a blank address is filled from the
 * row and given a parent block found by subnet search. It is then handed to the address manager,
 * which creates the range from RangeFromName to RangeToName, with a flush after each row.
 */
package oracle.communications.inventory.api.importexport.handler;

import static oracle.communications.platform.util.Utils.isEmpty;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.IPAddressCharacteristic;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.api.ip.IPv4AddressManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

public class IPv4AddressImportExportHandler extends BaseEntityImportExportHandler {

	public static final Log log = LogFactory.getLog(IPv4AddressImportExportHandler.class);

	public int processCreateEntities(List<EntityImportExportModel> creationDataModels) {
		// One bad row rejects the whole batch here, before any address is made.
		if (!validateEntityModels(creationDataModels)) {
			log.error("", "Validation failed");
			return 0;
		}

		IPv4AddressManager ipAddressManager = PersistenceHelper.makeIPv4AddressManager();

		try {
			for (EntityImportExportModel igDataModel : creationDataModels) {

				// Rows with a nonzero associate row number are skipped without a message; only
				// rows whose value is 0 create addresses.
				if (igDataModel.getAssociateRowNum() != 0)
					continue;

				IPv4Address ip = ipAddressManager.makeIPv4Address();
				// A row whose population hits a ValidationException gets 0 back and is skipped,
				// while later rows still go ahead.
				if (populateEntityFromModel(igDataModel, ip) == 0)
					continue;
				// The filled address is the pattern for every address between RangeFromName and
				// RangeToName; validation has already checked that both names are non-empty.
				ipAddressManager.createRangeIPAddresses(igDataModel.getRangeFromName(), igDataModel.getRangeToName(), ip);

				// The flush runs once per row, after that row's range, rather than once for the
				// whole batch.
				ipAddressManager.flushTransaction(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("", e);
		}
		return 0;
	}

	/**
	 * Fills a blank address from one row and returns 1, or 0 if a ValidationException is thrown.
	 * It reads singleCharMap, which only validateEntityModels fills.
	 */
	public int populateEntityFromModel(EntityImportExportModel dataModel, IPv4Address ip) {
		try {
			IPNetworkManager ipv4NetworkManager = PersistenceHelper.makeIPNetworkManager();
			List<IPSubnet> results = new ArrayList<IPSubnet>();

			ip.setName(dataModel.getName());
			ip.setIpAddressDomainName(dataModel.getIpAddressDomainName());
			ip.setDescription(dataModel.getDescription());
			// The address itself is RangeFromName, the first address of the range.
			ip.setAddress(dataModel.getRangeFromName());
			
			// The first network whose starting address equals the row's AddressFrom becomes the
			// parent block; with no match the parent stays unset.
			IPSubnetSearchCriteria subnetCriteria = ipv4NetworkManager.makeIPv4NetworkSearchCriteria();
			CriteriaItem addressFromCriteriaItem = subnetCriteria.makeCriteriaItem();
			addressFromCriteriaItem.setOperator(CriteriaOperator.EQUALS);
			addressFromCriteriaItem.setValue(dataModel.getAddressFrom());
			subnetCriteria.setAddressFrom(addressFromCriteriaItem);
			
			results = (List<IPSubnet>) ipv4NetworkManager.findNetworkAddressBlocks(subnetCriteria);
			if (!Utils.isEmpty(results))
				ip.setParentBlock(results.get(0));

			// The row's characteristics, checked against the address specification by
			// validateEntityModels, go on the template, which every address of the range copies.
			for (CharacteristicSpecification charSpec : CharacteristicHelper.getCharacteristicSpecifications(ip.getSpecification())) {
				// Only the specification's characteristics that the row names are added; entries
				// in rangeCharMap are not read here.
				if (dataModel.singleCharMap.get(charSpec.getName()) != null) {
					IPAddressCharacteristic ipChar = ip.makeCharacteristicInstance();
					ipChar.setName(charSpec.getName());
					ipChar.setValue(dataModel.singleCharMap.get(charSpec.getName()));
					ipChar.setCharacteristicSpecification(charSpec);
					ip.getCharacteristics().add(ipChar);
				}
			}

		} catch (ValidationException ve) {
			ve.printStackTrace();
			log.error("", ve);
			return 0;
		}
		return 1;
	}

	@Override
	public boolean validateEntityModels(List<EntityImportExportModel> dataModels) {
		for (EntityImportExportModel ipModel : dataModels) {

			if (!ipModel.getEntityType().equalsIgnoreCase("IPAddress")) {
				log.error("", "Not a IPAddress Model in row with rowNumber ", ipModel.getRowNum());
				return false;
			}

			if (isEmpty(ipModel.getAction().getValue())) {
				log.error("", "Action not defined in row with rowNumber ", ipModel.getRowNum());
				return false;
			}

			// A row may carry no ID, RangeFromID or RangeToID, and its quantity must be exactly 1;
			// the range comes from the two names instead.
			if (!isEmpty(ipModel.getId()) || (!isEmpty(ipModel.getRangeFromId())) || (!isEmpty(ipModel.getRangeToId())
					|| (ipModel.getQuantity() != 1))) {
				log.error("", "ID, rangeFromID, ranegToID or quanity cannot be populated for IPv6 Network in row with rowNumber ",		ipModel.getRowNum());
				return false;
			}

			if (isEmpty(ipModel.getName())) {
				log.error("", "Name cannot be left blank in row with rowNumber ", ipModel.getRowNum());	
				return false;
			}

			if (isEmpty(ipModel.getRangeFromName()) || isEmpty(ipModel.getRangeToName())) {
				log.error("", "RangeFromName and RangeToName cannot be empty for IPv4Address creation in row with rowNumber ", ipModel.getRowNum());
				return false;
			}

			// Either the address or the domain name is enough; only both empty rejects the row.
			if (isEmpty(ipModel.getAddressFrom()) && isEmpty(ipModel.getIpAddressDomainName())) {
				log.error("", "IP Address and Global IPAddress Domain both cannot be left blank in row with rowNumber ", ipModel.getRowNum());	
				return false;
			}

			List<String> attributes = (List<String>) ipModel.getAttributes();
			// Any attribute at all rejects the row.
			if (!isEmpty(attributes)) {
				log.error("", "Attributes cannot be set for TelephoneNumber in row with rowNumber ", ipModel.getRowNum());
				return false;
			}

			List<String> characteristics = (List<String>) ipModel.getCharacteristics();

			for (String chars : characteristics) {
				if (isEmpty(chars))
					continue;

				// Each entry is split at its first '='. For example, "speed.rangeFrom=100" gives
				// "speed.rangeFrom" and "100", and "a=b=c" gives "a" and "b=c". An entry with no
				// '=' rejects the row.
				if (chars.indexOf("=") < 0) {
					log.error("", "Characteristic must be given as name=value. rowNumber : ", ipModel.getRowNum());
					return false;
				}
				String charName = chars.substring(0, chars.indexOf("="));
				String charValue = chars.substring(chars.indexOf("=") + 1, chars.length());

				// A name without ".rangeFrom" holds a plain value. A name with it sets a starting
				// number, which a row whose bulk model is SINGLE may not have.
				if (!charName.contains(".rangeFrom"))
					ipModel.singleCharMap.put(charName, charValue);
				else if (ipModel.getBulkModel() == EntityImportExportModel.BULKMODEL.SINGLE){
					log.error("", "rangeFrom Characteristic is not supported for single Entity creation. rowNumber : ", ipModel.getRowNum());
					return false;
				} else {
					// The name is cut at its first '.', so "speed.rangeFrom" is stored as "speed"
					// and "a.b.rangeFrom" as "a".
					charName = charName.substring(0, charName.indexOf("."));
					// The value must parse as a BigInteger whole number, so "100" and "-5" pass,
					// but "10a" or "1.5" rejects the row.
					try {new BigInteger(charValue);} catch(NumberFormatException nfe) {
						log.error("", "rangeFromCharacteristic cannot be alphanumeric. rowNumber : ", ipModel.getRowNum());
						return false;
					}

					ipModel.rangeCharMap.put(charName, charValue);
					// A row with a valid range characteristic is switched to BULK_SINGLE.
					ipModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK_SINGLE);
				}
			}

			// The characteristics allowed are those of the IPv4Address specification, which every
			// address made by the IPv4 address manager carries.
			IPAddressSpecification ipSpec = EntityUtils.getSpecification(IPAddressSpecification.class, "IPv4Address");
			// If the specification is not found, the set stays empty, and then any named
			// characteristic rejects the row.
			HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
			if (ipSpec != null)
				charSpecs = CharacteristicHelper.getCharacteristicSpecifications(ipSpec);
			Map<String, CharacteristicSpecification> charMap = new HashMap<String, CharacteristicSpecification>();
			for (CharacteristicSpecification charSpec : charSpecs)
				charMap.put(charSpec.getName(), charSpec);

			// Every plain characteristic name must match a name in the specification exactly.
			if (ipModel.singleCharMap.size() > 0)
				for (String characteristic : ipModel.singleCharMap.keySet()) {
					if (!charMap.keySet().contains(characteristic)) {
						log.error("", "wrong characteristic provided. rowNumber : ", ipModel.getRowNum());
						return false;
					}
				}

			// An unknown name or a non-text characteristic rejects the row.
			for (String characteristic : ipModel.rangeCharMap.keySet()) {
				if (charMap.keySet().contains(characteristic)) {
					if (charMap.get(characteristic).getControlType() == ControlType.TEXT_FIELD)
						continue; 
					else {
						log.error("", "rangeFrom is provided for non-text field type of characteristic. rowNumber : ", ipModel.getRowNum());
						return false;
					}
				}
				// Reached only when the name is not in the specification.
				log.error("", "wrong characteristic provided. rowNumber : ", ipModel.getRowNum());
				return false;
			}

		}

		return true;
	}
}
