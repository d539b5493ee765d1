/*
 * Turns validated import rows into IPv6 networks that are created in one batch.
 * processCreateEntities runs validateEntityModels over all rows first and stops at the first
 * failure. That validation also parses each row's characteristic strings into the model's maps.
 * Each row then fills a fresh network through populateEntityFromModel, and rows it cannot fill are
 * left out. The collected networks go to the network manager in a single create call followed by
 * one flush.
 */
package oracle.communications.inventory.api.importexport.handler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv6AddressType;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.util.Utils;

public class IPv6NetworkImportExportHandler extends BaseEntityImportExportHandler {

	public static final Log log = LogFactory.getLog(IPv6NetworkImportExportHandler.class);


	/**
	 * Returns 0 on every path. An exception inside the loop skips the create call for the whole
	 * batch, and every exception is printed and logged.
	 */
	public int processCreateEntities(List<EntityImportExportModel> creationDataModels) {
		if (!validateEntityModels(creationDataModels)) {
			log.error("", "Validation failed");
			return 0;
		}

		IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();

		List<IPSubnet> ipv6Networks = new ArrayList<IPSubnet>(creationDataModels.size());
		try {
			for (EntityImportExportModel igDataModel : creationDataModels) {
				// Rows tied to another row (a nonzero associate row number) are skipped with an
				// error, since a network pairs with no row.
				if (igDataModel.getAssociateRowNum() != 0) {
					log.error("", "relatedRow cannot be given for an IPv6 Network in row with rowNumber ", igDataModel.getRowNum());
					continue;
				}
				IPSubnet network = ipnm.makeIPv6Network();
				// Only networks whose row was filled with a result of 1 join the list; the null
				// check guards the object the manager returned.
				if (populateEntityFromModel(igDataModel, network) == 1 && network != null)
					ipv6Networks.add(network);
			}

			// The list is replaced by whatever the manager returns from the create call.
			ipv6Networks = (List<IPSubnet>) ipnm.createIPNetworks(ipv6Networks);
			ipnm.flushTransaction(true);
		} catch (Exception e) {
		   e.printStackTrace();
		   log.error("",e);
		}
		return 0;
	}

	/**
	 * Returns 1 when every field is set, and 0 when any step throws. The catch takes every
	 * Exception and logs it.
	 */
	public int populateEntityFromModel(EntityImportExportModel dataModel, IPSubnet network) {
		try {
			NetworkAddressDomain domain = EntityUtils.getIPAddressDomain(dataModel.getIpAddressDomainName());
			// A domain name that resolves to no domain is reported through log.validationException
			// before the fields are set.
			if (domain == null)
				log.validationException("ipAddressDomain.doesNotExist", new IllegalArgumentException());
			
			network.setName(dataModel.getName());
			network.setIpAddressDomain(domain);
			network.setDescription(dataModel.getDescription());
			// addressFrom becomes the lower value of the network's address range; together with
			// the prefix length set next it describes the network.
			network.getAddressRange().setLowerValue(dataModel.getAddressFrom());
			network.setPrefixLength(dataModel.getPrefixLength());
			// Validation here only checks that the type is non-empty. A name that is not an exact
			// constant therefore makes valueOf throw IllegalArgumentException, the catch returns
			// 0, and the row is left out of the batch.
			network.setIpv6AddressType(IPv6AddressType.valueOf(dataModel.getIpv6AddressType()));
			network.setAddressVersion(IPAddressVersion.IPV6);
		} catch (Exception ve) {
			log.error("", ve);
			return 0;
		}
		return 1;

	}

	/**
	 * Checks the rows in order and returns false at the first broken rule, which rejects the whole
	 * batch. It also fills each model's singleCharMap and rangeCharMap and may switch its bulk
	 * model to BULK_SINGLE.
	 */
	@Override
	public boolean validateEntityModels(List<EntityImportExportModel> dataModels) {
		for (EntityImportExportModel netModel : dataModels) {
			if (!netModel.getEntityType().equalsIgnoreCase("IPv6_Network")) {
				log.error("", "Not a IPNetwork Model in row with rowNumber ", netModel.getRowNum());
				return false;
			}
			if (Utils.isEmpty(netModel.getAction().getValue())) {
				log.error("", "Action not defined in row with rowNumber ", netModel.getRowNum());
				return false;
			}
			// Passes only when id, rangeFromId and rangeToId are all empty and quantity is exactly
			// 1.
			if (!(Utils.isEmpty(netModel.getId()) && Utils.isEmpty(netModel.getRangeFromId())
					&& Utils.isEmpty(netModel.getRangeToId()) && netModel.getQuantity() == 1)) {
				log.error("", "ID, rangeFromID, ranegToID or quanity cannot be populated for IPv6 Network in row with rowNumber ", netModel.getRowNum());
				return false;
			}

			if (Utils.isEmpty(netModel.getName())) {
				log.error("", "Name cannot be left blank in row with rowNumber ", netModel.getRowNum());
				return false;
			}
			// Fails only when both are empty; either one on its own is enough.
			if (Utils.isEmpty(netModel.getAddressFrom()) && Utils.isEmpty(netModel.getIpAddressDomainName())) {
				log.error("", "IP Address and Global IPAddress Domain both cannot be left blank in row with rowNumber ", netModel.getRowNum());
				return false;
			}
			// Only negative prefix lengths fail, so 0 passes.
			if(netModel.getPrefixLength()<0) {
				log.error("", "Prefixlength cannot be left blank in row with rowNumber ", netModel.getRowNum());
				return false;				
			}
			if (Utils.isEmpty(netModel.getIpv6AddressType())) {
				log.error("", "IPv6 Address Type cannot be left blank in row with rowNumber ", netModel.getRowNum());
				return false;
			}

			List<String> attributes = (List<String>) netModel.getAttributes();
			if (!Utils.isEmpty(attributes)) {
				log.error("", "Attributes cannot be set for TelephoneNumber in row with rowNumber ", netModel.getRowNum());
				return false;
			}

			List<String> characteristics = (List<String>) netModel.getCharacteristics();
			for (String chars : characteristics) {
				if (!Utils.isEmpty(chars)) {
					if (chars.indexOf("=") < 0) {
						log.error("", "wrong characteristic provided. rowNumber : ", netModel.getRowNum());
						return false;
					}
					// Splits at the first '=': "a=b=c" gives the name "a" and the value "b=c".
					String charName = chars.substring(0, chars.indexOf("="));
					String charValue = chars.substring(chars.indexOf("=") + 1, chars.length());
					// For "vlan.rangeFrom=10" the name becomes "vlan" and "10" goes into
					// rangeCharMap. The value must parse as an integer, and the row is marked
					// BULK_SINGLE.
					if (charName.contains(".rangeFrom")) {
						if (netModel.getBulkModel() == EntityImportExportModel.BULKMODEL.SINGLE) {
							log.error("", "rangeFrom Characteristic is not supported for single Entity creation. rowNumber : ", netModel.getRowNum());
							return false;
						}
						charName = charName.substring(0, charName.indexOf("."));
						try {
							// only checks that the value is numeric
							new BigInteger(charValue);
						} catch (NumberFormatException nfe) {
							log.error("", "rangeFromCharacteristic cannot be alphanumeric. rowNumber : ", netModel.getRowNum());
							return false;
						}
						netModel.rangeCharMap.put(charName, charValue);
						netModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK_SINGLE);
					} else {
						netModel.singleCharMap.put(charName, charValue);
					}
				}
			}
			// charMap is keyed by the names in charSpecs, and any characteristic name that is not
			// a key fails the row below.
			Set<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
			Map<String, CharacteristicSpecification> charMap = new HashMap<String, CharacteristicSpecification>();
			for (CharacteristicSpecification charSpec : charSpecs) {
				charMap.put(charSpec.getName(), charSpec);
			}

			if (netModel.singleCharMap.size() > 0) {
				for (String characteristic : netModel.singleCharMap.keySet()) {
					if (!charMap.keySet().contains(characteristic)) {
						log.error("", "wrong characteristic provided. rowNumber : ", netModel.getRowNum());
						return false;
					}
				}
			}
			for (String characteristic : netModel.rangeCharMap.keySet()) {
				if (!charMap.keySet().contains(characteristic)) {
					log.error("", "wrong characteristic provided. rowNumber : ", netModel.getRowNum());
					return false;
				} else if (charMap.get(characteristic).getControlType() != ControlType.TEXT_FIELD) {
					log.error("", "rangeFrom is provided for non-text field type of characteristic. rowNumber : ", netModel.getRowNum());
					return false;
				}
			}

		}
		return true;

	}
}
