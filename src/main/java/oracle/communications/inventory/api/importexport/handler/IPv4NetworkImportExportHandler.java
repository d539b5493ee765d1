/*
 * Creates IPv4 networks from import rows in one batch after checking every row.
 * processCreateEntities runs validateEntityModels over the whole list and stops with nothing
 * created if any row fails; the check also parses characteristic entries into each row's
 * singleCharMap and rangeCharMap. Each remaining row fills a new network through
 * populateEntityFromModel, and rows that fail are dropped. The rest go to the network manager in a
 * single createIPNetworks call followed by one flush. The count returned is the size of the list
 * that call gives back, or 0 on validation failure or any exception.
 */
package oracle.communications.inventory.api.importexport.handler;

import static oracle.communications.platform.util.Utils.isEmpty;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.platform.persistence.PersistenceHelper;

public class IPv4NetworkImportExportHandler extends BaseEntityImportExportHandler {

	public static final Log log = LogFactory.getLog(IPv4NetworkImportExportHandler.class);

	public int processCreateEntities(List<EntityImportExportModel> creationDataModels) {
		// One bad row rejects the whole batch here, before any network is made.
		if (!validateEntityModels(creationDataModels)) {
			log.error("", "Validation failed");
			return 0;
		}

		IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
		// Sized for every row, though skipped or failed rows are never added.
		List<IPSubnet> ipv4Networks = new ArrayList<IPSubnet>(creationDataModels.size());

		try {
			for (EntityImportExportModel igDataModel : creationDataModels) {

				// Rows tied to another row are skipped with an error, since a network pairs with
				// no row; only rows with an associate row number of 0 create networks.
				if (igDataModel.getAssociateRowNum() != 0) {
					log.error("", "relatedRow cannot be given for an IP Network in row with rowNumber ", igDataModel.getRowNum());
					continue;
				}

				IPSubnet network = ipnm.makeIPv4Network();
				// A failed population leaves the row out of the batch without stopping later rows.
				if (populateEntityFromModel(igDataModel, network) != 1)
					network = null;

				if (network != null) {
					ipv4Networks.add(network);
				}
			}

			// All networks are created in one call. For example, 5 rows with one failed population
			// send 4 networks, and the size of the returned list is the count.
			ipv4Networks = (List<IPSubnet>) ipnm.createIPNetworks(ipv4Networks);
			// A single flush follows for the whole batch rather than one per row.
			ipnm.flushTransaction(true);
			return ipv4Networks.size();
		} catch (Exception e) {
			e.printStackTrace();
			log.error("", e);
		}
		return 0;
	}

	/**
	 * Any exception here is caught and 0 is returned; otherwise the method returns 1.
	 */
	public int populateEntityFromModel(EntityImportExportModel dataModel, IPSubnet network) {
		try {
			// The domain is looked up by name; when none is found, the missing domain is reported
			// through log.validationException before the fields are set.
			NetworkAddressDomain domain = EntityUtils.getIPAddressDomain(dataModel.getIpAddressDomainName());
			
			if(domain == null) {
				log.validationException("ipAddressDomain.doesNotExist", new IllegalArgumentException());
			}
			
			network.setName(dataModel.getName());
			network.setIpAddressDomain(domain);
			network.setDescription(dataModel.getDescription());
			
			// AddressFrom becomes the lower end of the network's address range and is paired with
			// the row's prefix length; the version is always set to IPv4.
			network.getAddressRange().setLowerValue(dataModel.getAddressFrom());
			network.setPrefixLength(dataModel.getPrefixLength());
			network.setAddressVersion(IPAddressVersion.IPV4);

		} catch (Exception ve) {
			network = null;
			return 0;
		}
		return 1;
	}

	@Override
	public boolean validateEntityModels(List<EntityImportExportModel> dataModels) {
		for (EntityImportExportModel netModel : dataModels) {

			if (!netModel.getEntityType().equalsIgnoreCase("IP_Network")) {
				log.error("", "Not a IPNetwork Model in row with rowNumber ", netModel.getRowNum());
				return false;
			}

			if (isEmpty(netModel.getAction().getValue())) {
				log.error("", "Action not defined in row with rowNumber ", netModel.getRowNum());
				return false;
			}

			// A row may carry no ID, RangeFromID or RangeToID, and its quantity must be exactly 1.
			if (!isEmpty(netModel.getId()) || (!isEmpty(netModel.getRangeFromId())) || (!isEmpty(netModel.getRangeToId())
					|| (netModel.getQuantity() != 1))) {
				log.error("", "ID, rangeFromID, ranegToID or quanity cannot be populated for IPv6 Network in row with rowNumber ",		netModel.getRowNum());
				return false;
			}

			if (isEmpty(netModel.getName())) {
				log.error("", "Name cannot be left blank in row with rowNumber ", netModel.getRowNum());	
				return false;
			}

			// Either the address or the domain name is enough here; unlike address rows, no
			// RangeFromName or RangeToName is required.
			if (isEmpty(netModel.getAddressFrom()) && isEmpty(netModel.getIpAddressDomainName())) {
				log.error("", "IP Address and Global IPAddress Domain both cannot be left blank in row with rowNumber ", netModel.getRowNum());	
				return false;
			}

			// Only a negative prefix length rejects the row; 0 passes.
			if (netModel.getPrefixLength() < 0) {
				log.error("", "Prefixlength cannot be left blank in row with rowNumber ", netModel.getRowNum());
				return false;
			}
			
			List<String> attributes = (List<String>) netModel.getAttributes();
			// Any attribute at all rejects the row.
			if (!isEmpty(attributes)) {
				log.error("", "Attributes cannot be set for TelephoneNumber in row with rowNumber ", netModel.getRowNum());
				return false;
			}

			List<String> characteristics = (List<String>) netModel.getCharacteristics();

			for (String chars : characteristics) {
				if (isEmpty(chars))
					continue;

				// Each entry is split at its first '='. For example, "vlan.rangeFrom=10" gives
				// "vlan.rangeFrom" and "10". An entry with no '=' rejects
				// the row.
				if (chars.indexOf("=") < 0) {
					log.error("", "Characteristic must be given as name=value. rowNumber : ", netModel.getRowNum());
					return false;
				}
				String charName = chars.substring(0, chars.indexOf("="));
				String charValue = chars.substring(chars.indexOf("=") + 1, chars.length());

				// A plain name goes to singleCharMap. A ".rangeFrom" name is refused for SINGLE
				// rows; otherwise it is cut at its first '.' and its value must parse as a
				// BigInteger whole number, so "10" passes and "ten" rejects the row.
				if (!charName.contains(".rangeFrom"))
					netModel.singleCharMap.put(charName, charValue);
				else if (netModel.getBulkModel() == EntityImportExportModel.BULKMODEL.SINGLE){
					log.error("", "rangeFrom Characteristic is not supported for single Entity creation. rowNumber : ", netModel.getRowNum());
					return false;
				} else {
					charName = charName.substring(0, charName.indexOf("."));
					try {new BigInteger(charValue);} catch(NumberFormatException nfe) {
						log.error("", "rangeFromCharacteristic cannot be alphanumeric. rowNumber : ", netModel.getRowNum());
						return false;
					}

					netModel.rangeCharMap.put(charName, charValue);
					netModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK_SINGLE);
				}
			}

			HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
			Map<String, CharacteristicSpecification> charMap = new HashMap<String, CharacteristicSpecification>();
			for (CharacteristicSpecification charSpec : charSpecs)
				charMap.put(charSpec.getName(), charSpec);

			// Each plain characteristic name must be a key of charMap, or the row is rejected at
			// the first one that is not.
			if (netModel.singleCharMap.size() > 0)
				for (String characteristic : netModel.singleCharMap.keySet()) {
					if (!charMap.keySet().contains(characteristic)) {
						log.error("", "wrong characteristic provided. rowNumber : ", netModel.getRowNum());
						return false;
					}
				}

			// An unknown name or a non-text characteristic rejects the row.
			for (String characteristic : netModel.rangeCharMap.keySet()) {
				if (charMap.keySet().contains(characteristic)) {
					if (charMap.get(characteristic).getControlType() == ControlType.TEXT_FIELD)
						continue; 
					else {
						log.error("", "rangeFrom is provided for non-text field type of characteristic. rowNumber : ", netModel.getRowNum());
						return false;
					}
				}
				// Reached only when the name is not a key of charMap.
				log.error("", "wrong characteristic provided. rowNumber : ", netModel.getRowNum());
				return false;
			}

		}

		return true;
	}
}
