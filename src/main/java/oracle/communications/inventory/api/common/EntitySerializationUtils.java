/*
 * Converts persisted inventory entities, their specifications, states and configuration trees into
 * XMLBeans documents. toEntity dispatches on the runtime type to one converter per entity class.
 * Each converter fills a fresh Factory instance with id, name, description, specification,
 * validity dates, administrative state and characteristics, and maps domain enums to schema enums,
 * throwing ValidationException on an unmapped value. Configuration versions go through
 * toConfiguration, which walks the item tree depth-first and builds path identifiers from item
 * labels and ids. In expanded view it also recurses into the configurations of assigned or
 * referenced Configurable entities, while a shared parentIds list collects every id visited.
 */
package oracle.communications.inventory.api.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.ExternalArrangementType;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyServiceRel;
import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PlaceServiceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.Product;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.AssignmentStateEnum;
import oracle.communications.inventory.xmlbeans.BusinessInteractionStateEnum;
import oracle.communications.inventory.xmlbeans.BusinessInteractionType;
import oracle.communications.inventory.xmlbeans.ConfigurationActionEnum;
import oracle.communications.inventory.xmlbeans.ConfigurationItemPropertyType;
import oracle.communications.inventory.xmlbeans.ConfigurationItemType;
import oracle.communications.inventory.xmlbeans.ConfigurationStateEnum;
import oracle.communications.inventory.xmlbeans.ConfigurationType;
import oracle.communications.inventory.xmlbeans.ConnectivityType;
import oracle.communications.inventory.xmlbeans.CustomNetworkAddressType;
import oracle.communications.inventory.xmlbeans.CustomObjectType;
import oracle.communications.inventory.xmlbeans.DeviceInterfaceType;
import oracle.communications.inventory.xmlbeans.EntityAssignmentType;
import oracle.communications.inventory.xmlbeans.EntityClassEnum;
import oracle.communications.inventory.xmlbeans.EntityReferenceType;
import oracle.communications.inventory.xmlbeans.EntityType;
import oracle.communications.inventory.xmlbeans.EquipmentHolderType;
import oracle.communications.inventory.xmlbeans.EquipmentType;
import oracle.communications.inventory.xmlbeans.ExternalArrangementTypeEnum;
import oracle.communications.inventory.xmlbeans.ExternalIdentityType;
import oracle.communications.inventory.xmlbeans.GeographicAddressType;
import oracle.communications.inventory.xmlbeans.GeographicLocationType;
import oracle.communications.inventory.xmlbeans.GeographicSiteType;
import oracle.communications.inventory.xmlbeans.InventoryGroupType;
import oracle.communications.inventory.xmlbeans.InventoryStateEnum;
import oracle.communications.inventory.xmlbeans.LogicalDeviceAccountType;
import oracle.communications.inventory.xmlbeans.LogicalDeviceType;
import oracle.communications.inventory.xmlbeans.MediaStreamType;
import oracle.communications.inventory.xmlbeans.NetworkAddressType;
import oracle.communications.inventory.xmlbeans.NetworkType;
import oracle.communications.inventory.xmlbeans.PartyType;
import oracle.communications.inventory.xmlbeans.PhysicalConnectorType;
import oracle.communications.inventory.xmlbeans.PhysicalDeviceType;
import oracle.communications.inventory.xmlbeans.PhysicalPortType;
import oracle.communications.inventory.xmlbeans.PlaceType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ReferenceStateEnum;
import oracle.communications.inventory.xmlbeans.RoleType;
import oracle.communications.inventory.xmlbeans.ServiceConfigurationType;
import oracle.communications.inventory.xmlbeans.ServiceStateEnum;
import oracle.communications.inventory.xmlbeans.ServiceType;
import oracle.communications.inventory.xmlbeans.SpecificationType;
import oracle.communications.inventory.xmlbeans.TelephoneNumberType;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.apache.xmlbeans.XmlObject;

/**
 * Utilities for converting Inventory domain entities to XML format.
 * This class handles conversions for all the main entities used within
 * Inventory.
 */
public class EntitySerializationUtils {
	/**
	 * Shared logger. toEntity uses it to warn when no converter matches an entity's class.
	 */
	private static Log log = LogFactory.getLog(EntitySerializationUtils.class);
		
	/**
	 * Joins the parts of generated identifiers, for example Port(42)_Assignment_0000 for an
	 * assignment and Port(42)_speed for a configuration item property.
	 */
	public static final String SEPERATOR = "_";
	/**
	 * Middle segment of every assignment identifier built in toResourceAssignment.
	 */
	public static final String ASSIGNMENT = "Assignment";
	/**
	 * Middle segment of every reference identifier built in toResourceReference.
	 */
	public static final String REFERENCE = "Reference";

	/**
	 * Converts the given Inventory entity to XML format.
	 * 
	 * @param entity
	 *            entity to convert
	 * @return the XML format of the entity
	 */
	public static XmlObject toEntity(Persistent entity)
			throws ValidationException {
		// Null input gives null rather than an exception, as in each per-type converter below.
		if (entity == null)
			return null;
		
		// The checks run top to bottom and the first matching instanceof wins. An entity that
		// implements several of these interfaces is converted by the earliest branch, so
		// reordering the branches changes the output for such entities.
		if(entity instanceof BusinessInteraction){
			return toBusinessInteraction((BusinessInteraction)entity);			
		}
		if (entity instanceof CustomObject)
			return toCustomObject((CustomObject)entity);
		if (entity instanceof CustomNetworkAddress)
			return toCustomNetworkAddress((CustomNetworkAddress)entity);
		if (entity instanceof InventoryGroup)
			return toInventoryGroup((InventoryGroup)entity);
		if (entity instanceof DeviceInterface)
			return toDeviceInterface((DeviceInterface)entity);
		if (entity instanceof Equipment)
			return toEquipment((Equipment)entity);
		if (entity instanceof EquipmentHolder)
			return toEquipmentHolder((EquipmentHolder)entity);
		if (entity instanceof GeographicAddress)
			return toGeographicAddress((GeographicAddress)entity);
		if (entity instanceof GeographicLocation)
			return toGeographicLocation((GeographicLocation)entity);
		if (entity instanceof GeographicSite)
			return toGeographicSite((GeographicSite)entity);
		if (entity instanceof LogicalDevice)
			return toLogicalDevice((LogicalDevice)entity);
		if (entity instanceof LogicalDeviceAccount)
			return toLogicalDeviceAccount((LogicalDeviceAccount)entity);
		if (entity instanceof MediaStream)
			return toMediaStream((MediaStream)entity);
		if (entity instanceof Network)
			return toNetwork((Network)entity);
		if (entity instanceof CustomNetworkAddress)
			return toNetworkAddress((CustomNetworkAddress)entity);
		if (entity instanceof Party)
			return toParty((Party)entity);
		if (entity instanceof PhysicalConnector)
			return toPhysicalConnector((PhysicalConnector)entity);
		if (entity instanceof PhysicalDevice)
			return toPhysicalDevice((PhysicalDevice)entity);
		if (entity instanceof PhysicalPort)
			return toPhysicalPort((PhysicalPort)entity);
		// Pipe entities are written as ConnectivityType rather than a type named after the entity.
		if (entity instanceof Pipe)
			return toConnectivity((Pipe)entity);
		if (entity instanceof Product)
			;
		if (entity instanceof Service)
			return toService((Service)entity);
		// A service configuration version goes through toServiceConfiguration. That path reads one
		// assignment and one reference entity per item instead of the assignment and reference
		// maps.
		if (entity instanceof ServiceConfigurationVersion)
			return toServiceConfiguration((ServiceConfigurationVersion)entity);
		if (entity instanceof TelephoneNumber)
			return toTelephoneNumber((TelephoneNumber)entity);

		// No branch matched, so the class name is logged as a warning and null is returned.
		// Callers such as toEntityAssignment and mapEntityToEntityType therefore see a null entity
		// instead of an error.
		log.warn("",
				new Object[] { "unable find XML binding for class: "
						+ entity.getClass().getName() });
		return null;
	}



	/**
	 * Converts the given BusinessInteraction to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static BusinessInteractionType toBusinessInteraction(BusinessInteraction businessInteraction)
			throws ValidationException {
		if (businessInteraction == null)
			return null;

		// A business interaction keeps all of its fields under a header element rather than at the
		// top level like the inventory entities.
		BusinessInteractionType result = BusinessInteractionType.Factory.newInstance();
		// Set data from RootEntity
		result.addNewHeader();
		// Each setter writes into the header created by addNewHeader just above. getHeader returns
		// that element, so addNewHeader must run before any of these setters.
		result.getHeader().setId(businessInteraction.getId());
		result.getHeader().setName(businessInteraction.getName());
		result.getHeader().setDescription(businessInteraction.getDescription());		
		
		result.getHeader().setSpecification(toSpecification(businessInteraction.getSpecification()));
		
		// The effective date is optional. When it is absent the element is left unset rather than
		// being passed to toCalendar.
		Date effDate = businessInteraction.getEffDate();
		if (effDate != null){
			result.getHeader().setEffectiveDate(toCalendar(effDate));
		}
		// The business interaction is passed as an ExternalEnabled, so its external object id,
		// name, management domain and arrangement are copied.
		result.getHeader().setExternalIdentity(toExternalIdentity(businessInteraction));
		// The state goes through toBusinessInteractionState, which throws ValidationException for
		// anything other than its four known states.
		result.getHeader().setState(toBusinessInteractionState(businessInteraction.getAdminState()));
		// The cast is checked at runtime, so an entity that does not implement
		// CharacteristicExtensible raises ClassCastException here. Every converter below uses the
		// same cast.
		result.getHeader().setPropertyArray(toProperties((CharacteristicExtensible)businessInteraction));
		return result;
	}


	/**
	 * Converts the given CustomObject to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static CustomObjectType toCustomObject(CustomObject object)
			throws ValidationException {
		if (object == null)
			return null;

		// Writes root fields, validity period, administrative state and characteristics. The same
		// pattern recurs in most converters below.
		CustomObjectType result = CustomObjectType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(object.getId());
		result.setName(object.getName());
		result.setSpecification(toSpecification(object.getSpecification()));
		result.setDescription(object.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = object.getValidFor();
		// The validity period is optional. When it is present, each bound is converted on its own,
		// and a null bound inside the period becomes an unset element because toCalendar returns
		// null for it.
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		// The admin state maps through toInventoryState. A null state leaves the element unset; an
		// unknown one throws ValidationException.
		result.setState(toInventoryState(object.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)object));
		return result;
	}

	/**
	 * Converts the given CustomNetworkAddress to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static CustomNetworkAddressType toCustomNetworkAddress(
			CustomNetworkAddress object) throws ValidationException {
		if (object == null)
			return null;

		// Same fields, in the same order, as toCustomObject, written to a
		// CustomNetworkAddressType.
		CustomNetworkAddressType result = CustomNetworkAddressType.Factory
				.newInstance();
		// Set data from RootEntity
		result.setId(object.getId());
		result.setName(object.getName());
		result.setSpecification(toSpecification(object.getSpecification()));
		result.setDescription(object.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = object.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(object.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)object));
		return result;
	}

	/**
	 * Converts the given InventoryGroup to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static InventoryGroupType toInventoryGroup(InventoryGroup ig)
			throws ValidationException {
		if (ig == null)
			return null;

		// Only name, specification, description and characteristics are copied. No id, validity
		// dates or state are written for groups.
		InventoryGroupType result = InventoryGroupType.Factory.newInstance();
		// Set data from RootEntity
		result.setName(ig.getName());
		result.setSpecification(toSpecification(ig.getSpecification()));
		result.setDescription(ig.getDescription());
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)ig));

		return result;
	}

	/**
	 * Converts the given DeviceInterface to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static DeviceInterfaceType toDeviceInterface(DeviceInterface iface)
			throws ValidationException {
		if (iface == null)
			return null;

		// Common fields as in toCustomObject, plus a link to the owning logical device.
		DeviceInterfaceType result = DeviceInterfaceType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(iface.getId());
		result.setName(iface.getName());
		result.setSpecification(toSpecification(iface.getSpecification()));
		result.setDescription(iface.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = iface.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(iface.getAdminState()));
		// After the characteristics, the owning logical device is written by id only, and only
		// when the interface has one.
		result.setPropertyArray(toProperties((CharacteristicExtensible)iface));
		// Set data from DeviceInterface
		if (iface.getLogicalDevice() != null)
			result.setLogicalDevice(iface.getLogicalDevice().getId());
		return result;
	}

	/**
	 * Converts the given Equipment to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static EquipmentType toEquipment(Equipment equipment)
			throws ValidationException {
		if (equipment == null)
			return null;

		// Common inventory fields plus the serial number. No link to a holder or device is written
		// for equipment.
		EquipmentType result = EquipmentType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(equipment.getId());
		result.setName(equipment.getName());
		result.setSpecification(toSpecification(equipment.getSpecification()));
		result.setDescription(equipment.getDescription());
		// Set data from Equipment
		result.setSerialNumber(equipment.getSerialNumber());
		TimePeriod validFor = equipment.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(equipment.getAdminState()));
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)equipment));

		return result;
	}

	/**
	 * Converts the given EquipmentHolder to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static EquipmentHolderType toEquipmentHolder(EquipmentHolder holder)
			throws ValidationException {
		if (holder == null)
			return null;

		EquipmentHolderType result = EquipmentHolderType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(holder.getId());
		result.setName(holder.getName());
		result.setSpecification(toSpecification(holder.getSpecification()));
		result.setDescription(holder.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = holder.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(holder.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)holder));
		// Set data from EquipmentHolder
		if (holder.getEquipment() != null)
			result.setEquipment(holder.getEquipment().getId());
		// The child equipment is reached through the holder-to-equipment relation. Both the
		// relation and its equipment must be present before the child's id is written; otherwise
		// the element stays unset.
		EquipmentHolderEquipmentRel child = holder.getChildEquipment();
		if (child != null && child.getEquipment() != null)
			result.setChildEquipment(child.getEquipment().getId());

		return result;
	}

	/**
	 * Converts the given GeographicAddress to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static GeographicAddressType toGeographicAddress(
			GeographicAddress addr) throws ValidationException {
		if (addr == null)
			return null;

		// Geographic entities get no administrative state here. Their inventory roles are
		// converted with toRoles instead, and each role is reduced to its specification.
		GeographicAddressType result = GeographicAddressType.Factory
				.newInstance();
		// Set data from RootEntity
		result.setId(addr.getId());
		result.setName(addr.getName());
		result.setSpecification(toSpecification(addr.getSpecification()));
		result.setDescription(addr.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = addr.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)addr));
		// Set data from Role
		result.setRoleArray(toRoles(addr.getInvRoles()));

		return result;
	}

	/**
	 * Converts the given GeographicLocation to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static GeographicLocationType toGeographicLocation(
			GeographicLocation location) throws ValidationException {
		if (location == null)
			return null;

		// Same mapping as toGeographicAddress, written to a GeographicLocationType.
		GeographicLocationType result = GeographicLocationType.Factory
				.newInstance();
		// Set data from RootEntity
		result.setId(location.getId());
		result.setName(location.getName());
		result.setSpecification(toSpecification(location.getSpecification()));
		result.setDescription(location.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = location.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)location));
		// Set data from Role
		result.setRoleArray(toRoles(location.getInvRoles()));

		return result;
	}

	/**
	 * Converts the given GeographicSite to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static GeographicSiteType toGeographicSite(GeographicSite site)
			throws ValidationException {
		if (site == null)
			return null;

		// Same mapping as toGeographicAddress, written to a GeographicSiteType.
		GeographicSiteType result = GeographicSiteType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(site.getId());
		result.setName(site.getName());
		result.setSpecification(toSpecification(site.getSpecification()));
		result.setDescription(site.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = site.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)site));
		// Set data from Role
		result.setRoleArray(toRoles(site.getInvRoles()));

		return result;
	}

	/**
	 * Converts the given LogicalDevice to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static LogicalDeviceType toLogicalDevice(LogicalDevice device)
			throws ValidationException {
		if (device == null)
			return null;

		// Common inventory fields only. No links to interfaces or accounts are written.
		LogicalDeviceType result = LogicalDeviceType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(device.getId());
		result.setName(device.getName());
		result.setSpecification(toSpecification(device.getSpecification()));
		result.setDescription(device.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = device.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(device.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)device));

		return result;
	}

	/**
	 * Converts the given LogicalDeviceAccount to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static LogicalDeviceAccountType toLogicalDeviceAccount(LogicalDeviceAccount account) throws ValidationException {
		if (account == null){
			return null;
		}

		LogicalDeviceAccountType result = LogicalDeviceAccountType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(account.getId());
		result.setName(account.getName());
		result.setSpecification(toSpecification(account.getSpecification()));
		result.setDescription(account.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = account.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(account.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)account));
		// Set data from LogicalDeviceAccount
		if (account.getLogicalDevice() != null){
			result.setLogicalDevice(account.getLogicalDevice().getId());
		}

		return result;
	}

	/**
	 * Converts the given MediaStream to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static MediaStreamType toMediaStream(MediaStream ms)
			throws ValidationException {
		if (ms == null)
			return null;

		// Common inventory fields only.
		MediaStreamType result = MediaStreamType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(ms.getId());
		result.setName(ms.getName());
		result.setSpecification(toSpecification(ms.getSpecification()));
		result.setDescription(ms.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = ms.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(ms.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)ms));

		return result;
	}

	/**
	 * Converts the given Network to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static NetworkType toNetwork(Network network)
			throws ValidationException {
		if (network == null)
			return null;

		// Common inventory fields only. Member entities of the network are not written.
		NetworkType result = NetworkType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(network.getId());
		result.setName(network.getName());
		result.setSpecification(toSpecification(network.getSpecification()));
		result.setDescription(network.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = network.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(network.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)network));

		return result;
	}

	/**
	 * Converts the given CustomNetworkAddress to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static NetworkAddressType toNetworkAddress(CustomNetworkAddress addr)
			throws ValidationException {
		if (addr == null)
			return null;

		// Writes a CustomNetworkAddress into the generic NetworkAddressType, with the same fields
		// as toCustomNetworkAddress.
		NetworkAddressType result = NetworkAddressType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(addr.getId());
		result.setName(addr.getName());
		result.setSpecification(toSpecification(addr.getSpecification()));
		result.setDescription(addr.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = addr.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(addr.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)addr));
		return result;
	}

	/**
	 * Converts the given Party to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static PartyType toParty(Party party) throws ValidationException {
		if (party == null)
			return null;

		// Parties get no validity period or state here, only root fields, characteristics and
		// roles. toParties builds the same shape inline for the parties linked to a service.
		PartyType result = PartyType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(party.getId());
		result.setName(party.getName());
		result.setSpecification(toSpecification(party.getSpecification()));
		result.setDescription(party.getDescription());
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)party));
		// Set data from Role
		result.setRoleArray(toRoles(party.getInvRoles()));

		return result;
	}

	/**
	 * Converts the given PhysicalConnector to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static PhysicalConnectorType toPhysicalConnector(
			PhysicalConnector connector) throws ValidationException {
		if (connector == null)
			return null;

		PhysicalConnectorType result = PhysicalConnectorType.Factory
				.newInstance();
		// Set data from RootEntity
		result.setId(connector.getId());
		result.setName(connector.getName());
		result.setSpecification(toSpecification(connector.getSpecification()));
		result.setDescription(connector.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = connector.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(connector.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)connector));
		// Set data from PhysicalConnector
		if (connector.getEquipment() != null)
			result.setEquipment(connector.getEquipment().getId());
		// A connector may link to equipment, a physical device, or both. Each link is written as
		// an id only when it is present.
		if (connector.getPhysicalDevice() != null)
			result.setPhysicalDevice(connector.getPhysicalDevice().getId());

		return result;
	}

	/**
	 * Converts the given PhysicalDevice to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static PhysicalDeviceType toPhysicalDevice(PhysicalDevice device)
			throws ValidationException {
		if (device == null)
			return null;

		PhysicalDeviceType result = PhysicalDeviceType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(device.getId());
		result.setName(device.getName());
		result.setSpecification(toSpecification(device.getSpecification()));
		result.setDescription(device.getDescription());
		// Physical devices add serial number, physical address and physical location alongside the
		// common fields.
		result.setSerialNumber(device.getSerialNumber());
		// Set data from PhysicalDevice
		result.setPhysicalAddress(device.getPhysicalAddress());
		result.setPhysicalLocation(device.getPhysicalLocation());
		TimePeriod validFor = device.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(device.getAdminState()));
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)device));

		return result;
	}

	/**
	 * Converts the given PhysicalPort to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static PhysicalPortType toPhysicalPort(PhysicalPort port)
			throws ValidationException {
		if (port == null)
			return null;

		PhysicalPortType result = PhysicalPortType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(port.getId());
		result.setName(port.getName());
		result.setSpecification(toSpecification(port.getSpecification()));
		result.setDescription(port.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = port.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(port.getAdminState()));
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)port));
		// As with connectors, the owning equipment and physical device are written as ids, each
		// only when present.
		if (port.getEquipment() != null)
			result.setEquipment(port.getEquipment().getId());
		if (port.getPhysicalDevice() != null)
			result.setPhysicalDevice(port.getPhysicalDevice().getId());

		return result;
	}

	/**
	 * Converts the given Pipe to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static ConnectivityType toConnectivity(Pipe pipe)
			throws ValidationException {
		if (pipe == null)
			return null;

		ConnectivityType result = ConnectivityType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(pipe.getId());
		result.setName(pipe.getName());
		result.setSpecification(toSpecification(pipe.getSpecification()));
		result.setDescription(pipe.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = pipe.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}

		// Pipes, services and business interactions also carry an external identity, converted by
		// toExternalIdentity.
		result.setExternalIdentity(toExternalIdentity(pipe));
		result.setState(toInventoryState(pipe.getAdminState()));
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)pipe));

		return result;
	}

	/**
	 * Converts the given Roles to XML format.
	 * 
	 * @return the XML format of the entities
	 */
	public static <E extends InventoryRole> RoleType[] toRoles(Set<E> roles)
			throws ValidationException {
		// A null set gives null and an empty set gives an empty array.
		if (roles == null)
			return null;

		// The array is sized from the set and filled in the set's iteration order. A null element
		// becomes a null slot, because toRole returns null for it.
		RoleType[] result = new RoleType[roles.size()];
		int i = 0;
		for (InventoryRole role : roles) {
			result[i] = toRole(role);
			i++;
		}
		return result;
	}

	/**
	 * Converts the given Role to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static RoleType toRole(InventoryRole role)
			throws ValidationException {
		if (role == null)
			return null;

		// Only the role's specification is written; the role has no id or name element here.
		RoleType result = RoleType.Factory.newInstance();
		// Set data from Role
		result.setSpecification(toSpecification(role.getSpecification()));

		return result;
	}

	/**
	 * Converts the given Service to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static ServiceType toService(Service service)
			throws ValidationException {
		if (service == null)
			return null;

		ServiceType result = ServiceType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(service.getId());
		result.setName(service.getName());
		result.setSpecification(toSpecification(service.getSpecification()));
		result.setDescription(service.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = service.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}

		result.setExternalIdentity(toExternalIdentity(service));
		// Service state uses its own mapping, toServiceState, rather than toInventoryState, and
		// throws for an unknown status.
		result.setState(toServiceState(service.getAdminState()));
		// Set data from CustomAggregatable
		result.setPropertyArray(toProperties((CharacteristicExtensible)service));
		// getParty and getPlace must return non-null sets, because toParties and toPlaces size
		// their arrays from them without a null check.
		result.setPartyArray(toParties(service.getParty()));
		result.setPlaceArray(toPlaces(service.getPlace()));
		return result;
	}

	/**
	 * Builds one PartyType per party-service relation by following each relation to its party. It
	 * mirrors toParty but catches the ValidationException from role and specification conversion
	 * instead of declaring it.
	 */
	private static PartyType[] toParties(Set<PartyServiceRel> parties) {
		PartyType[] result = new PartyType[parties.size()];
		int i = 0;
		for (PartyServiceRel rel : parties) {
			Party party = rel.getParty();
			result[i] = PartyType.Factory.newInstance();
			result[i].setId(party.getId());
			result[i].setName(party.getName());
			result[i].setDescription(party.getDescription());
			result[i].setPropertyArray(toProperties((CharacteristicExtensible)party));
			// A ValidationException from role conversion is swallowed, so the loop goes on and
			// this party's role array is simply left unset.
			try {
				result[i].setRoleArray(toRoles(party.getInvRoles()));
			} catch (ValidationException ve) {
			}
			// Likewise, a specification that toEntityClass cannot classify leaves this party's
			// specification unset instead of failing the whole service conversion.
			try {
				result[i].setSpecification(toSpecification(party
						.getSpecification()));
			} catch (ValidationException ve) {
			}
			i++;
		}
		return result;
	}

	/**
	 * Builds one place element per place-service relation, with the same fields and exception
	 * handling as toParties.
	 */
	private static PlaceType[] toPlaces(Set<PlaceServiceRel> places) {
		PlaceType[] result = new PlaceType[places.size()];
		int i = 0;
		for (PlaceServiceRel rel : places) {
			GeographicPlace place = rel.getGeographicPlace();
			// The XML subtype is chosen from the place's runtime type. Addresses and locations get
			// their own types, and any other place, not only a site, is written as a
			// GeographicSiteType.
			if (place instanceof GeographicAddress)
				result[i] = GeographicAddressType.Factory.newInstance();
			else if (place instanceof GeographicLocation)
				result[i] = GeographicLocationType.Factory.newInstance();
			else
				result[i] = GeographicSiteType.Factory.newInstance();

			result[i].setId(place.getId());
			result[i].setName(place.getName());
			result[i].setDescription(place.getDescription());
			result[i].setPropertyArray(toProperties((CharacteristicExtensible)place));
			// Role and specification failures are swallowed here too, leaving those elements unset
			// for this place.
			try {
				result[i].setRoleArray(toRoles(place.getInvRoles()));
			} catch (ValidationException ve) {
			}
			try {
				result[i].setSpecification(toSpecification(place
						.getSpecification()));
			} catch (ValidationException ve) {
			}
			i++;
		}
		return result;
	}

	/**
	 * Null maps to null. Each of eight known statuses maps to the schema constant of the same
	 * name, and any other value throws ValidationException naming it.
	 */
	private static ServiceStateEnum.Enum toServiceState(ServiceStatus state)
			throws ValidationException {
		if (state == null)
			return null;

		if (state.equals(ServiceStatus.PENDING))
			return ServiceStateEnum.PENDING;
		if (state.equals(ServiceStatus.IN_SERVICE))
			return ServiceStateEnum.IN_SERVICE;
		if (state.equals(ServiceStatus.CANCELLED))
			return ServiceStateEnum.CANCELLED;
		if (state.equals(ServiceStatus.DISCONNECTED))
			return ServiceStateEnum.DISCONNECTED;
		if (state.equals(ServiceStatus.PENDING_CANCEL))
			return ServiceStateEnum.PENDING_CANCEL;
		if (state.equals(ServiceStatus.PENDING_DISCONNECT))
			return ServiceStateEnum.PENDING_DISCONNECT;
		if (state.equals(ServiceStatus.SUSPENDED))
			return ServiceStateEnum.SUSPENDED;
		if (state.equals(ServiceStatus.CANCEL_PENDING_DISCONNECT))
			return ServiceStateEnum.CANCEL_PENDING_DISCONNECT;

		throw new ValidationException(state.toString() + " enum not recognized");
	}

	/**
	 * Converts the given InventoryConfiguration to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static ConfigurationType toConfiguration(
			InventoryConfigurationVersion configurationVersion,
			HashSet<ConfigurableWithIdentifier> list)
			throws ValidationException {
		// Builds the collapsed form of a configuration version: header fields plus one root item
		// tree. The caller's list collects a record for each Configurable resource assigned
		// anywhere in the tree; it is filled in place, so the caller can read it after this
		// returns.
		if (configurationVersion == null)
			return null;

		ConfigurationType result = ConfigurationType.Factory.newInstance();
		// Set data from ConfigurationType
		result.setId(configurationVersion.getId());
		result.setName(configurationVersion.getName());
		result.setConfigSpec(toSpecification(configurationVersion
				.getConfigSpec()));
		result.setVersion(configurationVersion.getVersionNumber());
		result.setAction(toConfigurationAction(configurationVersion
				.getAction()));

		// The previous version is written by number only, and only when a predecessor exists.
		InventoryConfigurationVersion prev = configurationVersion.getPreviousConfiguration();
		if (prev != null)
			result.setPreviousVersion(prev.getVersionNumber());

		result.setEffectiveDate(toCalendar(configurationVersion.getEffDate()));
		TimePeriod validFor = configurationVersion.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		// The whole item tree hangs under one root item. An empty parentIds list is passed, the
		// version's own effective date is the parent date, and expandedView is false, so assigned
		// configurables are written as entities but their configurations are not converted.
		result.setConfigurationItemArray(new ConfigurationItemType[] { toConfigurationItem(
				configurationVersion,
				configurationVersion.getConfigItemTypeConfig(),
				new ArrayList<String>(), list,
				configurationVersion.getEffDate(), false) });

		result.setState(toConfigurationState(configurationVersion
				.getConfigState()));

		return result;
	}

	/**
	 * Converts the given InventoryConfiguration to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static ConfigurationType toConfiguration(InventoryConfigurationVersion config)
			throws ValidationException {
		// Convenience overload that starts from an empty identifier set. The records collected in
		// it are not returned to the caller.
		HashSet<ConfigurableWithIdentifier> list= new HashSet<ConfigurableWithIdentifier>();
		return toConfiguration(config, list);
	}

	/**
	 * Converts one configuration item and, through toConfigurationItems, all its descendants
	 * depth-first. The item's path identifier prefixes its property, assignment and reference
	 * identifiers. configuration, parentIds, list, the parent date and expandedView pass unchanged
	 * to every child and resource, so all nodes append to the same parentIds list and identifier
	 * set.
	 */
	private static ConfigurationItemType toConfigurationItem(
			InventoryConfigurationVersion configuration,
			InventoryConfigurationItem item, List<String> parentIds,
			HashSet<ConfigurableWithIdentifier> list,
			Date parentConfigEffDate, boolean expandedView)
			throws ValidationException {
		if (item == null)
			return null;

		ConfigurationItemType result = ConfigurationItemType.Factory
				.newInstance();
		result.setName(item.getName());
		result.setLabel(item.getLabel());
		// The bare identifier is the numeric config item id rendered as text.
		result.setIdentifier(String.valueOf(item.getConfigItemId()));
		// For label Port and config item id 42 this gives Port(42). A null label gives null(42),
		// because string concatenation prints null.
		String parentIdentifier = result.getLabel() + "("
				+ item.getConfigItemId() + ")";
		result.setPropertyArray(toConfigProperties((CharacteristicExtensible)item, parentIdentifier));

		// Each entry of the item's map, from consumable resource to assignment state, becomes one
		// EntityAssignmentType. Configurable resources are also recorded in list.
		Map<ConsumableResource, AssignmentState> assignmentMap = item.getAssignmentsMap();
		List<EntityAssignmentType> EntityAssignmentTypeList = toResourceAssignment(
				configuration, assignmentMap, parentIdentifier, list,
				parentIds, parentConfigEffDate, expandedView);
		// The array is set only when Utils.isEmpty reports a non-empty list. toResourceAssignment
		// returns null for a null or empty map.
		if (!Utils.isEmpty(EntityAssignmentTypeList)) {
			EntityAssignmentType[] EntityAssignmentTypes = new EntityAssignmentType[EntityAssignmentTypeList
					.size()];
			EntityAssignmentTypes = EntityAssignmentTypeList
					.toArray(EntityAssignmentTypes);
			result.setEntityAssignmentArray(EntityAssignmentTypes);
		}

		// References follow the same path through toResourceReference, but they add nothing to
		// list.
		Map<ConfigurationReferenceEnabled, ConfigurationReferenceState> referenceMap = item.getReferencesMap();
		List<EntityReferenceType> EntityReferenceTypeList = toResourceReference(
				configuration, referenceMap, parentIdentifier, list, parentIds, parentConfigEffDate, expandedView);

		if (!Utils.isEmpty(EntityReferenceTypeList)) {
			EntityReferenceType[] EntityReferenceTypes = new EntityReferenceType[EntityReferenceTypeList
					.size()];
			EntityReferenceTypes = EntityReferenceTypeList
					.toArray(EntityReferenceTypes);
			result.setEntityReferenceArray(EntityReferenceTypes);

		}
		// Children are converted last, after this item's own assignments and references have
		// already appended to parentIds.
		result.setConfigurationItemArray(toConfigurationItems(configuration, item
				.getChildConfigItems(), parentIds, list, parentConfigEffDate, expandedView));

		return result;
	}

	/**
	 * A null child list gives null and an empty one gives an empty array. Output order follows the
	 * list.
	 */
	private static ConfigurationItemType[] toConfigurationItems(
			InventoryConfigurationVersion configuration, List<? extends InventoryConfigurationItem> items,
			List<String> parentIds, HashSet<ConfigurableWithIdentifier> list,
			Date parentConfigEffDate, boolean expandedView
			) throws ValidationException {
		if (items == null)
			return null;

		ConfigurationItemType[] result = new ConfigurationItemType[items.size()];
		int i = 0;
		for (InventoryConfigurationItem item : items) {
			result[i] = toConfigurationItem(configuration, item,parentIds, list, parentConfigEffDate, expandedView);
			i++;
		}
		return result;
	}

	/**
	 * For each non-null resource key, writes the assignment state and an entity element. A
	 * Configurable resource has its id appended to parentIds, is converted through
	 * mapEntityToEntityType and is recorded in listIdentifiers; in expanded view its own
	 * configurations are converted too. Other resources go through toEntity. A null or empty map
	 * returns null, not an empty list.
	 */
	public static List<EntityAssignmentType> toResourceAssignment(
			InventoryConfigurationVersion configuration,
			Map<ConsumableResource, AssignmentState> assignmentMap, String parentIdentifier,
			HashSet<ConfigurableWithIdentifier> listIdentifiers,
			List<String> parentIds,
			Date parentConfigEffDate, boolean expandedView
			) throws ValidationException {
		if (assignmentMap == null || assignmentMap.isEmpty())
			return null;

		List<EntityAssignmentType> assignmentDatas = new ArrayList<EntityAssignmentType>();
		EntityAssignmentType assignmentData;
		// Iteration follows the map's key set, so output order depends on the map implementation
		// that getAssignmentsMap returns.
		Set<ConsumableResource> resources = assignmentMap.keySet();
		Iterator<ConsumableResource> resIterator = resources.iterator();
		while (resIterator.hasNext()) {
			ConsumableResource resource = resIterator.next();
			// Null keys are skipped without notice, so the returned list can be shorter than the
			// map.
			if (resource != null) {
				assignmentData = EntityAssignmentType.Factory.newInstance();
				AssignmentState status = assignmentMap.get(resource);

				// Each non-null key must map to a non-null state, because toAssignmentState
				// dereferences its argument without a null check.
				assignmentData.setState(toAssignmentState(status));
				XmlObject entityData = null;

				if (resource instanceof Configurable) {
					// parentIds is passed down rather than copied, so this append is visible to
					// the caller and to every item converted afterwards.
					parentIds.add(resource.getId());
					entityData = mapEntityToEntityType(resource, expandedView);

					// With parent identifier Port(42) this yields Port(42)_Assignment_0000. Every
					// assignment under the same item gets this same string.
					String identifier = parentIdentifier
							+ EntitySerializationUtils.SEPERATOR
							+ ASSIGNMENT
							+ EntitySerializationUtils.SEPERATOR
							+ "0000"; // Construct the
																		// association.

					if (resource instanceof Configurable) {
						// Pairs the identifier with the owning configuration version and the
						// assigned configurable. ConfigurableWithIdentifier defines no equals or
						// hashCode, so the HashSet keeps every new record, including several for
						// one resource.
						ConfigurableWithIdentifier serviceIdentifer = new EntitySerializationUtils.ConfigurableWithIdentifier(
								identifier, configuration, (Configurable) resource);
						listIdentifiers.add(serviceIdentifer);
					}
					// Expanded view converts every configuration of the assigned configurable
					// through the four-argument toConfiguration. Each of those calls switches and
					// then resets the business interaction context.
					if (expandedView) {

						getConfigurationTypesFromEntity(
								(Configurable) resource, parentIds,
								parentConfigEffDate, expandedView);
					}
				} else
					entityData = toEntity(resource);

				assignmentData.setEntity(entityData);
				// Both branches end here, so Configurable and other resources receive the same
				// identifier form on their assignment element.
				String identifier = parentIdentifier
						+ EntitySerializationUtils.SEPERATOR + ASSIGNMENT
						+ EntitySerializationUtils.SEPERATOR + "0000"; // Construct
																		// the
																		// association.
				assignmentData.setIdentifier(identifier);
				assignmentDatas.add(assignmentData);

			}
		}
		return assignmentDatas;
	}

	/**
	 * Reference counterpart of toResourceAssignment. It writes the reference state and entity for
	 * each non-null key, appends Configurable ids to parentIds and expands their configurations in
	 * expanded view, but adds no records to list. A null or empty map returns null.
	 */
	public static List<EntityReferenceType> toResourceReference(
			InventoryConfigurationVersion configuration,
			Map<ConfigurationReferenceEnabled, ConfigurationReferenceState> referenceMap, 
			String parentIdentifier,
			HashSet<ConfigurableWithIdentifier> list,
			List<String> parentIds,
			Date parentConfigEffDate, boolean expandedView
			) throws ValidationException {
		if (referenceMap == null || referenceMap.isEmpty())
			return null;

		List<EntityReferenceType> referenceDatas = new ArrayList<EntityReferenceType>();
		EntityReferenceType referenceData;

		Set<ConfigurationReferenceEnabled> resources = referenceMap.keySet();
		Iterator<ConfigurationReferenceEnabled> resIterator = resources.iterator();
		while (resIterator.hasNext()) {
			ConfigurationReferenceEnabled resource = resIterator.next();
			if (resource != null) {
				referenceData = EntityReferenceType.Factory.newInstance();
				ConfigurationReferenceState status = referenceMap.get(resource);

				// toRefAssignmentState has no null check, so each non-null key needs a non-null
				// state.
				referenceData.setState(toRefAssignmentState(status));
				XmlObject entityData = null;

				if (resource instanceof Configurable) {
					// The cast requires every Configurable reference to also be a RootEntity;
					// otherwise ClassCastException is thrown.
					parentIds.add(((RootEntity) resource).getId());
					entityData = mapEntityToEntityType(resource, expandedView);

					String identifier = parentIdentifier	+ EntitySerializationUtils.SEPERATOR
								+ REFERENCE	+ EntitySerializationUtils.SEPERATOR
								+ "0000"; // Construct the association.

					if (expandedView) {
						getConfigurationTypesFromEntity((Configurable) resource,
								parentIds, parentConfigEffDate, expandedView);
					}
				} else
					entityData = toEntity(resource);

				referenceData.setEntity(entityData);
				// With parent identifier Port(42) the identifier is Port(42)_Reference_0000, the
				// same for every reference under that item.
				String identifier = parentIdentifier	+ EntitySerializationUtils.SEPERATOR
						+ REFERENCE	+ EntitySerializationUtils.SEPERATOR + "0000";

				referenceData.setIdentifier(identifier);
				referenceDatas.add(referenceData);

			}
		}
		return referenceDatas;
	}

	/**
	 * Converts each configuration version of a Configurable through the four-argument
	 * toConfiguration, sharing parentIds and the parent date, in the collection's iteration order.
	 * Because that toConfiguration can call back into this method through assignments and
	 * references, the recursion runs as deep as the chain of configurables.
	 */
	private static ConfigurationType[] getConfigurationTypesFromEntity(
			Configurable entity,
			List<String> parentIds, 
			Date parentConfigEffDate, boolean expandedView
			) throws ValidationException {
		// Array.newInstance with the component class builds the same array as new
		// ConfigurationType[size]. The size is read once, before the loop, so the collection must
		// not change while it is walked.
		ConfigurationType[] configurations = (ConfigurationType[]) Array
				.newInstance(ConfigurationType.class, entity.getConfigurations()
						.size());
		int i = 0;
		for (InventoryConfigurationVersion configVersion : entity
				.getConfigurations()) {
			configurations[i++] = toConfiguration(configVersion, parentConfigEffDate, parentIds,  expandedView);
		}
		return configurations;
	}

	/**
	 * Converts the given ServiceConfiguration to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static ServiceConfigurationType toServiceConfiguration(
			ServiceConfigurationVersion config) throws ValidationException {
		// Same header fields as toConfiguration, but the root item goes through the
		// ServiceConfigurationItem overload. That overload reads one assignment and one reference
		// per item, writes no item identifier, and records nothing in an identifier set.
		if (config == null)
			return null;

		ServiceConfigurationType result = ServiceConfigurationType.Factory
				.newInstance();
		// Set data from ConfigurationType
		result.setId(config.getId());
		result.setName(config.getName());
		result.setConfigSpec(toSpecification(config.getConfigSpec()));
		result.setVersion(config.getVersionNumber());
		result.setAction(toConfigurationAction(config.getAction()));

		ServiceConfigurationVersion prev = config.getPreviousConfiguration();
		if (prev != null)
			result.setPreviousVersion(prev.getVersionNumber());

		result.setEffectiveDate(toCalendar(config.getEffDate()));
		TimePeriod validFor = config.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		// Set data from ServiceConfiguration
		result
				.setConfigurationItemArray(new ConfigurationItemType[] { toConfigurationItem(config.getConfigItemTypeConfig()) });
		result.setState(toConfigurationState(config.getConfigState()));

		return result;
	}

	/**
	 * NEW maps to the schema's ADD constant, while CHANGE and DISCONNECT keep their names. Null
	 * gives null and any other action throws ValidationException.
	 */
	private static ConfigurationActionEnum.Enum toConfigurationAction(
			ConfigurationAction action) throws ValidationException {
		if (action == null)
			return null;

		if (action.equals(ConfigurationAction.CHANGE))
			return ConfigurationActionEnum.CHANGE;
		if (action.equals(ConfigurationAction.DISCONNECT))
			return ConfigurationActionEnum.DISCONNECT;
		if (action.equals(ConfigurationAction.NEW))
			return ConfigurationActionEnum.ADD;

		throw new ValidationException(action.toString() + " enum not recognized");
	}

	/**
	 * Null gives null. Six statuses map to the schema constant of the same name, and anything else
	 * throws ValidationException.
	 */
	private static ConfigurationStateEnum.Enum toConfigurationState(
			ConfigurationStatus state) throws ValidationException {
		if (state == null)
			return null;

		if (state.equals(ConfigurationStatus.CANCELLED))
			return ConfigurationStateEnum.CANCELLED;
		if (state.equals(ConfigurationStatus.COMPLETED))
			return ConfigurationStateEnum.COMPLETED;
		if (state.equals(ConfigurationStatus.DESIGNED))
			return ConfigurationStateEnum.DESIGNED;
		if (state.equals(ConfigurationStatus.IN_PROGRESS))
			return ConfigurationStateEnum.IN_PROGRESS;
		if (state.equals(ConfigurationStatus.ISSUED))
			return ConfigurationStateEnum.ISSUED;
		if (state.equals(ConfigurationStatus.PENDING_CANCEL))
			return ConfigurationStateEnum.PENDING_CANCEL;

		throw new ValidationException(state.toString() + " enum not recognized");
	}

	/**
	 * Converts a service configuration item and its children. No identifier element is set, though
	 * the label(id) path still prefixes each property identifier, for example Port(42)_speed.
	 */
	private static ConfigurationItemType toConfigurationItem(
			ServiceConfigurationItem item) throws ValidationException {
		if (item == null)
			return null;

		ConfigurationItemType result = ConfigurationItemType.Factory
				.newInstance();
		// Set data from ConfigurationItem
		result.setName(item.getName());
		result.setLabel(item.getLabel());

		String parentIdentifier = result.getLabel() + "("
				+ item.getConfigItemId() + ")";
		result.setPropertyArray(toConfigProperties((CharacteristicExtensible)item, parentIdentifier));
		// Set data from ServiceConfigurationItem
		result
				.setConfigurationItemArray(toConfigurationItems(item
						.getChildConfigItems()));
		// The assignment is a single Persistent. Only an Assignment instance is written, as a
		// one-element array; anything else, null included, leaves the element unset.
		Persistent entity = item.getAssignment();
		if (entity instanceof Assignment)
			result
					.setEntityAssignmentArray(new EntityAssignmentType[] { toEntityAssignment((Assignment) entity) });
		// The reference is handled the same way: only a ConfigurationReference instance is
		// written.
		entity = item.getReference();
		if (entity instanceof ConfigurationReference)
			result
					.setEntityReferenceArray(new EntityReferenceType[] { toEntityReference((ConfigurationReference) entity) });

		return result;
	}

	/**
	 * Repeats the single-item conversion inline for each child and recurses through itself for
	 * grandchildren, so depth follows the item tree. A null list gives null.
	 */
	private static ConfigurationItemType[] toConfigurationItems(
			List<ServiceConfigurationItem> items) throws ValidationException {
		if (items == null)
			return null;

		ConfigurationItemType[] result = new ConfigurationItemType[items.size()];
		int i = 0;
		for (ServiceConfigurationItem item : items) {
			// Set data from ConfigurationItem
			result[i] = ConfigurationItemType.Factory.newInstance();
			result[i].setName(item.getName());
			result[i].setLabel(item.getLabel());
			String parentIdentifier = result[i].getLabel() + "("
					+ item.getConfigItemId() + ")";
			result[i].setPropertyArray(toConfigProperties((CharacteristicExtensible)item, parentIdentifier));
			// Set data from ServiceConfigurationItem
			result[i]
					.setConfigurationItemArray(toConfigurationItems(item
							.getChildConfigItems()));
			// As in the single-item form, only an Assignment or ConfigurationReference instance
			// produces an element.
			Persistent entity = item.getAssignment();
			if (entity instanceof Assignment)
				result[i]
						.setEntityAssignmentArray(new EntityAssignmentType[] { toEntityAssignment((Assignment) entity) });
			entity = item.getReference();
			if (entity instanceof ConfigurationReference)
				result[i]
						.setEntityReferenceArray(new EntityReferenceType[] { toEntityReference((ConfigurationReference) entity) });
			i++;
		}
		return result;
	}

	/**
	 * Converts the assigned resource through toEntity and casts the result to EntityType. An
	 * unmapped resource gives a null entity, since casting null succeeds.
	 */
	public static EntityAssignmentType toEntityAssignment(Assignment assign)
			throws ValidationException {
		if (assign == null)
			return null;

		EntityAssignmentType result = EntityAssignmentType.Factory
				.newInstance();
		result.setEntity((EntityType)toEntity(assign.getResource()));
		// The assignment's admin state must be non-null, because toAssignmentState has no null
		// check.
		result.setState(toAssignmentState(assign.getAdminState()));

		return result;
	}

	public static EntityReferenceType toEntityReference(
			ConfigurationReference refer) throws ValidationException {
		if (refer == null)
			return null;

		// Mirrors toEntityAssignment for the referenced entity. The admin state must be non-null
		// here too.
		EntityReferenceType result = EntityReferenceType.Factory.newInstance();
		result.setEntity((EntityType)toEntity(refer.getReferenced()));
		result.setState(toRefAssignmentState(refer.getAdminState()));

		return result;
	}

	/**
	 * Maps each of seven assignment states to the schema constant of the same name. With no null
	 * check, a null state throws NullPointerException at the first equals; any other unmatched
	 * value throws ValidationException.
	 */
	public static AssignmentStateEnum.Enum toAssignmentState(AssignmentState state)
			throws ValidationException {
		if (state.equals(AssignmentState.ASSIGNED))
			return AssignmentStateEnum.ASSIGNED;
		if (state.equals(AssignmentState.DISCONNECTED))
			return AssignmentStateEnum.DISCONNECTED;
		if (state.equals(AssignmentState.PENDING_ASSIGN))
			return AssignmentStateEnum.PENDING_ASSIGN;
		if (state.equals(AssignmentState.PENDING_UNASSIGN))
			return AssignmentStateEnum.PENDING_UNASSIGN;
		if (state.equals(AssignmentState.PORTED))
			return AssignmentStateEnum.PORTED;
		if (state.equals(AssignmentState.TRANSITIONAL))
			return AssignmentStateEnum.TRANSITIONAL;
		if (state.equals(AssignmentState.UNASSIGNED))
			return AssignmentStateEnum.UNASSIGNED;

		throw new ValidationException(state.toString() + " state not recognized");
	}

	/**
	 * Maps four reference states by name. A null state throws NullPointerException at the first
	 * equals; an unmatched one throws ValidationException.
	 */
	public static ReferenceStateEnum.Enum toRefAssignmentState(
			ConfigurationReferenceState state) throws ValidationException {
		if (state.equals(ConfigurationReferenceState.PENDING_REFERENCE))
			return ReferenceStateEnum.PENDING_REFERENCE;
		if (state.equals(ConfigurationReferenceState.PENDING_UNREFERENCE))
			return ReferenceStateEnum.PENDING_UNREFERENCE;
		if (state.equals(ConfigurationReferenceState.REFERENCED))
			return ReferenceStateEnum.REFERENCED;
		if (state.equals(ConfigurationReferenceState.UNREFERENCED))
			return ReferenceStateEnum.UNREFERENCED;

		throw new ValidationException(state.toString() + " state not recognized");
	}

	/**
	 * Null gives null. Four states map by name, and anything else throws ValidationException.
	 */
	private static BusinessInteractionStateEnum.Enum toBusinessInteractionState(
			BusinessInteractionState state) throws ValidationException {
		if (state == null)
			return null;

		if (state.equals(BusinessInteractionState.CREATED))
			return BusinessInteractionStateEnum.CREATED;
		if (state.equals(BusinessInteractionState.IN_PROGRESS))
			return BusinessInteractionStateEnum.IN_PROGRESS;
		if (state.equals(BusinessInteractionState.COMPLETED))
			return BusinessInteractionStateEnum.COMPLETED;
		if (state.equals(BusinessInteractionState.CANCELLED))
			return BusinessInteractionStateEnum.CANCELLED;
		throw new ValidationException(state.toString() + " enum not recognized");
	}

	/**
	 * Converts the given TelephoneNumber to XML format.
	 * 
	 * @return the XML format of the entity
	 */
	public static TelephoneNumberType toTelephoneNumber(TelephoneNumber tn)
			throws ValidationException {
		if (tn == null)
			return null;

		// Common inventory fields only, as in toLogicalDevice.
		TelephoneNumberType result = TelephoneNumberType.Factory.newInstance();
		// Set data from RootEntity
		result.setId(tn.getId());
		result.setName(tn.getName());
		result.setSpecification(toSpecification(tn.getSpecification()));
		result.setDescription(tn.getDescription());
		// Set data from InventoryEntity
		TimePeriod validFor = tn.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		result.setState(toInventoryState(tn.getAdminState()));
		result.setPropertyArray(toProperties((CharacteristicExtensible)tn));
		return result;
	}

	/**
	 * Null gives null and eight states map by name. The message for an unmatched state names the
	 * state's class, not its value.
	 */
	public static InventoryStateEnum.Enum toInventoryState(InventoryState state)
			throws ValidationException {
		if (state == null)
			return null;

		if (state.equals(InventoryState.END_OF_LIFE))
			return InventoryStateEnum.END_OF_LIFE;
		if (state.equals(InventoryState.INSTALLED))
			return InventoryStateEnum.INSTALLED;
		if (state.equals(InventoryState.PENDING_INSTALL))
			return InventoryStateEnum.PENDING_INSTALL;
		if (state.equals(InventoryState.PENDING_REMOVE))
			return InventoryStateEnum.PENDING_REMOVE;
		if (state.equals(InventoryState.PENDING_UNAVAILABLE))
			return InventoryStateEnum.PENDING_UNAVAILABLE;
		if (state.equals(InventoryState.PLANNED))
			return InventoryStateEnum.PLANNED;
		if (state.equals(InventoryState.PENDING_AVAILABLE))
			return InventoryStateEnum.PENDING_AVAILABLE;
		if (state.equals(InventoryState.UNAVAILABLE))
			return InventoryStateEnum.UNAVAILABLE;

		throw new ValidationException(state.getClass().toString()
				+ " state not recognized");
	}

	/**
	 * Classifies an entity object by runtime type, first match wins. Addresses, locations and
	 * sites are tested before the general GeographicPlace, so only other kinds of place become
	 * GEOGRAPHIC_PLACE. An unmatched object throws ValidationException naming its class.
	 * toSpecification passes a Specification, so the compiler picks the Specification overload
	 * below, not this one.
	 */
	public static EntityClassEnum.Enum toEntityClass(Object entity)
			throws ValidationException {
		if (entity instanceof CustomObject)
			return EntityClassEnum.CUSTOM_OBJECT;
		if (entity instanceof CustomNetworkAddress)
			return EntityClassEnum.CUSTOM_NETWORK_ADDRESS;
		if (entity instanceof InventoryGroup)
			return EntityClassEnum.INVENTORY_GROUP;
		if (entity instanceof DeviceInterface)
			return EntityClassEnum.DEVICE_INTERFACE;
		if (entity instanceof Equipment)
			return EntityClassEnum.EQUIPMENT;
		if (entity instanceof EquipmentHolder)
			return EntityClassEnum.EQUIPMENT_HOLDER;
		if (entity instanceof GeographicAddress)
			return EntityClassEnum.GEOGRAPHIC_ADDRESS;
		if (entity instanceof GeographicLocation)
			return EntityClassEnum.GEOGRAPHIC_LOCATION;
		if (entity instanceof GeographicSite)
			return EntityClassEnum.GEOGRAPHIC_SITE;
		if (entity instanceof GeographicPlace)
			return EntityClassEnum.GEOGRAPHIC_PLACE;
		if (entity instanceof InventoryGroup)
			return EntityClassEnum.INVENTORY_GROUP;
		if (entity instanceof LogicalDevice)
			return EntityClassEnum.LOGICAL_DEVICE;
		if (entity instanceof FlowIdentifier)
			return EntityClassEnum.FLOW_IDENTIFIER;
		if (entity instanceof LogicalDeviceAccount)
			return EntityClassEnum.LOGICAL_DEVICE_ACCOUNT;
		if (entity instanceof MediaStream)
			return EntityClassEnum.MEDIA_STREAM;
		if (entity instanceof Network)
			return EntityClassEnum.NETWORK;
		if (entity instanceof CustomNetworkAddress)
			return EntityClassEnum.NETWORK_ADDRESS;
		if (entity instanceof Party)
			return EntityClassEnum.PARTY;
		if (entity instanceof PhysicalConnector)
			return EntityClassEnum.PHYSICAL_CONNECTOR;
		if (entity instanceof PhysicalDevice)
			return EntityClassEnum.PHYSICAL_DEVICE;
		if (entity instanceof PhysicalPort)
			return EntityClassEnum.PHYSICAL_PORT;
		if (entity instanceof Pipe)
			return EntityClassEnum.PIPE;
		if (entity instanceof InventoryRole)
			return EntityClassEnum.ROLE;
		if (entity instanceof Service)
			return EntityClassEnum.SERVICE;
		if (entity instanceof ServiceConfigurationVersion)
			return EntityClassEnum.SERVICE_CONFIGURATION_VERSION;
		if (entity instanceof TelephoneNumber)
			return EntityClassEnum.TELEPHONE_NUMBER;
		if(entity instanceof BusinessInteraction)
			return EntityClassEnum.BUSINESS_INTERACTION;
		if(entity instanceof IPAddress)
			return EntityClassEnum.IP_ADDRESS;
		if(entity instanceof IPSubnet)
			return EntityClassEnum.IP_SUBNET;
		
		
		throw new ValidationException(entity.getClass().toString()
				+ " entity not recognized");
	}

	/**
	 * Gives callers one entry point for any entity, whether or not it is a configuration version;
	 * both branches return an EntityType or null.
	 */
	public static EntityType mapEntityToEntityType(Persistent entity,
			boolean expandedView) throws ValidationException {
		Object obj = null;
		// A configuration version starts a new parentIds list seeded with its configurable's id
		// and uses its own effective date as the parent date. getConfigurable must therefore be
		// non-null.
		if (entity instanceof InventoryConfigurationVersion) {
			InventoryConfigurationVersion config = (InventoryConfigurationVersion) entity;
			List<String> parentIds = new ArrayList<String>();
			parentIds.add(config.getConfigurable().getId());
			Date parentServiceEffectiveDate = config.getEffDate();
			return toConfiguration(config, parentServiceEffectiveDate, parentIds,
					 expandedView);
		} else {
			// Any other entity goes through toEntity. A result that is null or not an EntityType
			// gives null.
			obj = toEntity(entity);
			if ((obj != null) && (obj instanceof EntityType))
				return (EntityType) obj;
			else
				return null;
		}
	}

	/**
	 * Converts a configuration version inside that version's business interaction context. Service
	 * configuration versions produce a ServiceConfigurationType and are reconnected first if
	 * detached; other versions produce a plain ConfigurationType. parentIds is shared with the
	 * caller, so the ids gathered in this call's item tree stay in it afterwards.
	 */
	public static ConfigurationType toConfiguration(
			InventoryConfigurationVersion config,
			Date parentEffectiveDate, List<String> parentIds,
			boolean expandedView) 
			throws
			ValidationException {
		// The identifier set is created for each call and never returned, so records gathered
		// while walking this version are not visible outside it.
		HashSet<ConfigurableWithIdentifier> list = new HashSet<ConfigurableWithIdentifier>();

		if (config == null)
			return null;

		// The context is switched before any field of the version is read. The finally block below
		// resets it on every exit, including exceptions thrown during conversion.
		PersistenceHelper.makeBusinessInteractionManager().switchContext(config, null);
		try {

		ConfigurationType result = null;
		if (config instanceof ServiceConfigurationVersion) {
			result = ServiceConfigurationType.Factory.newInstance();
			// A detached service configuration is replaced by the instance that connect returns,
			// and all later reads use that connected instance.
			if (config.isDetached())
				config = (ServiceConfigurationVersion) PersistenceHelper
						.makePersistenceManager().connect(config);

		} else
			result = ConfigurationType.Factory.newInstance();
		// Set data from ConfigurationType
		result.setId(config.getId());
		result.setName(config.getName());
		result.setConfigSpec(toSpecification(config.getConfigSpec()));
		result.setVersion(config.getVersionNumber());
		result.setAction(toConfigurationAction(config.getAction()));

		InventoryConfigurationVersion prev = config.getPreviousConfiguration();
		if (prev != null)
			result.setPreviousVersion(prev.getVersionNumber());

		result.setEffectiveDate(toCalendar(config.getEffDate()));
		TimePeriod validFor = config.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		// The root item receives the caller's parentIds, parent date and expandedView, so nested
		// expansion continues with the same settings.
		result
				.setConfigurationItemArray(new ConfigurationItemType[] { toConfigurationItem(
						config, config.getConfigItemTypeConfig(), parentIds, list, parentEffectiveDate, expandedView) });
		result.setState(toConfigurationState(config.getConfigState()));

		return result;
		} finally {
			BusinessInteraction businessInteraction = null;
			// Switches back to no business interaction. It runs on every exit path, after
			// all reads are done.
			PersistenceHelper.makeBusinessInteractionManager().switchContext(businessInteraction, null);
		}
	}

	/**
	 * Copies each characteristic's name and value into a PropertyType, in the set's iteration
	 * order. A null set gives null and an empty set an empty array; the entity itself must be
	 * non-null.
	 */
	public static PropertyType[] toProperties(CharacteristicExtensible entity) {
		Set<CharValue> chars = entity.getCharacteristics();
		if (chars == null)
			return null;

		PropertyType[] result = new PropertyType[chars.size()];
		int i = 0;
		for (CharValue c : chars) {
			result[i] = PropertyType.Factory.newInstance();
			result[i].setName(c.getName());
			result[i].setValue(c.getValue());
			i++;
		}
		return result;
	}

	/**
	 * Like toProperties, but each property also gets an identifier. For parent Port(42) and
	 * characteristic speed the identifier is Port(42)_speed, so two characteristics with the same
	 * name under one item share an identifier.
	 */
	public static ConfigurationItemPropertyType[] toConfigProperties(CharacteristicExtensible entity,
			String parentIdentifier) {
		Set<CharValue> chars = entity.getCharacteristics();
		if (chars == null)
			return null;

		ConfigurationItemPropertyType[] result = new ConfigurationItemPropertyType[chars
				.size()];
		int i = 0;
		for (CharValue charValue : chars) {
			result[i] = ConfigurationItemPropertyType.Factory.newInstance();
			result[i].setName(charValue.getName());
			result[i].setValue(charValue.getValue());
			String identifier = parentIdentifier + SEPERATOR
					+ charValue.getName();
			result[i].setIdentifier(identifier);
			i++;
		}
		return result;
	}

	/**
	 * Copies name, description and validity dates, and classifies the spec with toEntityClass. An
	 * unclassifiable spec throws ValidationException; every caller propagates it except toParties
	 * and toPlaces, which swallow it.
	 */
	public static SpecificationType toSpecification(Specification spec)
			throws ValidationException {
		if (spec == null)
			return null;

		SpecificationType result = SpecificationType.Factory.newInstance();
		result.setName(spec.getName());
		result.setDescription(spec.getDescription());
		result.setEntityClass(toEntityClass(spec));
		TimePeriod validFor = spec.getValidFor();
		if (validFor != null) {
			result.setStartDate(toCalendar(validFor.getStartDate()));
			result.setEndDate(toCalendar(validFor.getEndDate()));
		}
		return result;
	}

	/**
	 * Null stays null. Otherwise a Calendar in the default time zone and locale is set to the same
	 * instant.
	 */
	private static Calendar toCalendar(Date time) {
		if (time == null)
			return null;

		Calendar result = Calendar.getInstance();
		result.setTime(time);
		return result;
	}

	/**
	 * Classifies a specification by runtime type, first match wins, and throws ValidationException
	 * naming the class when nothing matches.
	 */
	public static EntityClassEnum.Enum toEntityClass(Specification spec)
			throws ValidationException {
		if (spec instanceof CustomObjectSpecification)
			return EntityClassEnum.CUSTOM_OBJECT;
		if (spec instanceof CustNetAddrSpecification)
			return EntityClassEnum.CUSTOM_NETWORK_ADDRESS;
		if (spec instanceof InventoryGroupSpecification)
			return EntityClassEnum.INVENTORY_GROUP;
		if (spec instanceof DeviceInterfaceSpecification)
			return EntityClassEnum.DEVICE_INTERFACE;
		if (spec instanceof EquipmentSpecification)
			return EntityClassEnum.EQUIPMENT;
		if (spec instanceof EquipmentHolderSpecification)
			return EntityClassEnum.EQUIPMENT_HOLDER;
		// For place specifications, the kind of place comes from the class that the spec manager
		// maps to the spec's instance type. That map must contain the instance type, because the
		// lookup result is used without a null check.
		if (spec instanceof PlaceSpecification) {
			SpecManager specMgr = PersistenceHelper.makeSpecManager();
			@SuppressWarnings("rawtypes")
			Map<String, Class> classMap = specMgr
					.getInstanceTypeClassMap();
			@SuppressWarnings("rawtypes")
			Class c = classMap.get(spec
					.getInstanceType());
			// isAssignableFrom is true when c is the named class or one of its supertypes. The
			// branches are tried in order, and a class matching none of the three yields
			// GEOGRAPHIC_PLACE.
			if (c.isAssignableFrom(GeographicAddress.class))
				return EntityClassEnum.GEOGRAPHIC_ADDRESS;
			else if (c.isAssignableFrom(GeographicLocation.class))
				return EntityClassEnum.GEOGRAPHIC_LOCATION;
			else if (c.isAssignableFrom(GeographicSite.class))
				return EntityClassEnum.GEOGRAPHIC_SITE;
			else
				return EntityClassEnum.GEOGRAPHIC_PLACE;
		}
		if (spec instanceof InventoryGroupSpecification)
			return EntityClassEnum.INVENTORY_GROUP;
		if (spec instanceof LogicalDeviceSpecification)
			return EntityClassEnum.LOGICAL_DEVICE;
		if (spec instanceof LogicalDeviceAccountSpecification)
			return EntityClassEnum.LOGICAL_DEVICE_ACCOUNT;
		if (spec instanceof MediaStreamSpecification)
			return EntityClassEnum.MEDIA_STREAM;
		if (spec instanceof NetworkSpecification)
			return EntityClassEnum.NETWORK;
		if (spec instanceof CustNetAddrSpecification)
			return EntityClassEnum.NETWORK_ADDRESS;
		if (spec instanceof PartySpecification)
			return EntityClassEnum.PARTY;
		if (spec instanceof PhysicalConnectorSpecification)
			return EntityClassEnum.PHYSICAL_CONNECTOR;
		if (spec instanceof PhysicalDeviceSpecification)
			return EntityClassEnum.PHYSICAL_DEVICE;
		if (spec instanceof PhysicalPortSpecification)
			return EntityClassEnum.PHYSICAL_PORT;
		if (spec instanceof PipeSpecification)
			return EntityClassEnum.PIPE;
		if (spec instanceof InvRoleSpecification)
			return EntityClassEnum.ROLE;
		if (spec instanceof ServiceSpecification)
			return EntityClassEnum.SERVICE;
		if (spec instanceof InventoryConfigurationSpec)
			return EntityClassEnum.SERVICE_CONFIGURATION_VERSION;
		if (spec instanceof TelephoneNumberSpecification)
			return EntityClassEnum.TELEPHONE_NUMBER;
		if (spec instanceof BusinessInteractionSpec)
			return EntityClassEnum.BUSINESS_INTERACTION;
		throw new ValidationException(spec.getClass().toString()
				+ " spec not recognized");
	}

	/**
	 * Copies external object id, name and management domain, then maps the arrangement. Each
	 * equals is called on the constant, so a null arrangement matches nothing and the element
	 * keeps the null set first.
	 */
	public static ExternalIdentityType toExternalIdentity(ExternalEnabled entity)
			throws ValidationException {
		if (entity == null)
			return null;

		ExternalIdentityType result = ExternalIdentityType.Factory
				.newInstance();
		result.setExternalObjectId(entity.getExternalObjectId());
		result.setExternalName(entity.getExternalName());
		result.setExternalManagementDomain(entity
				.getExternalManagementDomain());
		// Starts the arrangement as null so that an arrangement matching none of the four
		// constants leaves it empty.
		result.setExternalArrangement(null);

		if (ExternalArrangementType.LEASED_IN.equals(entity
				.getExternalArrangement()))
			result
					.setExternalArrangement(ExternalArrangementTypeEnum.LEASED_IN);
		if (ExternalArrangementType.LEASED_OUT.equals(entity
				.getExternalArrangement()))
			result
					.setExternalArrangement(ExternalArrangementTypeEnum.LEASED_OUT);
		if (ExternalArrangementType.FEDERATED.equals(entity
				.getExternalArrangement()))
			result
					.setExternalArrangement(ExternalArrangementTypeEnum.FEDERATED);
		if (ExternalArrangementType.SHARED.equals(entity
				.getExternalArrangement()))
			result.setExternalArrangement(ExternalArrangementTypeEnum.SHARED);

		return result;
	}
	
	/**
	 * Pairs an assignment identifier with the configuration version that owns the item and the
	 * assigned configurable; toResourceAssignment creates one per Configurable resource. No equals
	 * or hashCode is defined, so sets compare these records by identity.
	 */
	public static class ConfigurableWithIdentifier {
		String identifier;
		InventoryConfigurationVersion configuration;
		Configurable configurable;

		public ConfigurableWithIdentifier(String identifier,
				InventoryConfigurationVersion configuration, Configurable configurable) {
			super();
			this.identifier = identifier;
			this.configuration = configuration;
			this.configurable = configurable;
		}

		public InventoryConfigurationVersion getConfiguration() {
			return configuration;
		}

		public void setConfiguration(InventoryConfigurationVersion configuration) {
			this.configuration = configuration;
		}

		/**
		 * Returns the stored identifier string, such as Port(42)_Assignment_0000, under the config
		 * item id accessor name.
		 */
		public String getConfigItemId() {
			return identifier;
		}

		public void setConfigItemId(String identifier) {
			this.identifier = identifier;
		}

		public Configurable getConfigurable() {
			return configurable;
		}

		public void setConfigurable(Configurable configurable) {
			this.configurable = configurable;
		}
		
		
	}
	
}
