/*
 * Creates logical devices, device interfaces, sub-interfaces and flow interfaces, validates them,
 * and builds the default interface tree that each specification calls for. The public create
 * methods validate their input, assign or check ids, persist each entity through createEntity, and
 * then link it to its parent, auto-generate roles and recurse into default children. Most steps
 * check FeedbackProviderImpl.hasErrors and return null as soon as an error has been reported. An
 * interface id comes from an entity id generator when an entity identification specification
 * relates to the interface specification. Otherwise it comes from a sequence built from the parent
 * id, the rate code name and peers that share that rate code. Two per-instance maps cache rate
 * code speeds in bits per second and the id-specification lookup per specification oid, so one
 * creator reuses those lookups across calls.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.EntityIdentificationSpecification;
import oracle.communications.inventory.api.entity.EthernetENNIConnectivity;
import oracle.communications.inventory.api.entity.EthernetINNIConnectivity;
import oracle.communications.inventory.api.entity.EthernetUNIConnectivity;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.location.LocationSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.LogicalDeviceDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Inherits log, connect, attach, createEntity, flushTransaction, the managers and the sequence
 * generator used throughout, so those helpers decide how entities are persisted and how errors are
 * recorded.
 */
public class LogicalDeviceCreator extends LogicalDeviceBase {

	/**
	 * Separates the rate code name, the generated number and the sequence parts of generated
	 * interface ids; flow interface names turn each one into a slash.
	 */
	private static final String RATE_CODE_SEPARATOR = "-";
	/**
	 * Upper bound on a device interface id's length, checked before the uniqueness lookup; a
	 * 256-character id is reported and the lookup is skipped.
	 */
	private static final int MAX_ID_LENGTH_DB = 255;
	/**
	 * Caches each rate code's nominal bit rate converted to bits per second, keyed by rate code
	 * oid, so the unit conversion runs once per rate code for the life of this creator.
	 */
	private HashMap<String, BigDecimal> rateCodeBigDecimalInBpsUOM = new HashMap<String, BigDecimal>();
	/**
	 * Caches, per interface specification oid, whether an entity identification specification
	 * relates to it; a lookup that threw is stored as false and is not retried by this instance.
	 */
	private HashMap<String, Boolean> doesEntityIdSpecExistForInputSpec = new HashMap<String, Boolean>();
	
	/**
	 * Holds the two pieces that determineIDPortions derives for a new rate-coded id: a front taken
	 * from a peer's id, or a suffix taken from the parent's id; every return path leaves at most
	 * one of them non-empty.
	 */
	private class TempIDPortionContainer {
		String frontPortion;
		String suffixPortion;
		
		TempIDPortionContainer(final String front, final String suffix) {
			this.frontPortion = front;
			this.suffixPortion = suffix;
		}
	}

	/**
	 * @see LogicalDeviceManager#createLogicalDevice(Collection,
	 *      boolean)
	 */
	public List<LogicalDevice> createLogicalDevice(final Collection<LogicalDevice> logicalDevices,
	                                               final boolean bulkMode) throws ValidationException {
		// Bulk mode skips the list-level checks (non-empty list, duplicate ids, specification
		// present, device identifier), leaving them to the caller.
		if (!bulkMode) {
			validateCreateLogicalDevice(logicalDevices);
		}
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		// The first pass assigns and checks ids for every device before any is persisted, so an id
		// problem on a later device stops the call before anything is created.
		for (final LogicalDevice logicalDevice : logicalDevices) {
			// An id is generated only when none was given and the specification does not ask for
			// manual entry; a manual-entry device with no id is then reported by
			// validateLogicalDeviceId.
			if (Utils.isEmpty(logicalDevice.getId()) && !logicalDevice.getSpecification().getEnterIdManually()) {
				final EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
				logicalDevice.setId(idGenerator.getId(logicalDevice));
			}

			logicalDevice.setIsRootElement(true);
			// Checks the id against stored logical devices; see validateLogicalDeviceId for when
			// this check is skipped.
			validateLogicalDeviceId(logicalDevice);			
		}

		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		
		final List<LogicalDevice> returnList = new ArrayList<LogicalDevice>();
		
		// pl holds the input's property location, attached before createEntity; it drives the
		// device identifier rules below when no network location code is found.
		PropertyLocation pl = null;

		for (LogicalDevice logicalDevice : logicalDevices) {
			
			// Trimming before createEntity means both the stored identifier and the blank checks
			// below see the value without surrounding whitespace.
			if (!Utils.checkNull(logicalDevice.getDeviceIdentifier())) 
				logicalDevice.setDeviceIdentifier(logicalDevice.getDeviceIdentifier().trim());
			
			pl = null;
			
			if (logicalDevice.getPropertyLocation() != null) {
				pl = attach(logicalDevice.getPropertyLocation());
			}
			
			// Bulk creation calls createEntity with false and DUMMY_ACTION instead of using the
			// default overload.
			if (bulkMode) {
				logicalDevice = createEntity(logicalDevice, false, ResourceAction.DUMMY_ACTION, null);
			} else{
				logicalDevice = createEntity(logicalDevice);
			}
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			
			// The network entity code takes precedence; the property location's code is used only
			// when the device has no network entity code.
			String networkLocationEntityCode = null;
			if (!Utils.checkNull(logicalDevice.getNetworkEntityCode())) {
				networkLocationEntityCode = logicalDevice.getNetworkEntityCode().getNetworkLocationEntityCode();
			}
			else if (!Utils.checkNull(logicalDevice.getPropertyLocation())) {
				networkLocationEntityCode = logicalDevice.getPropertyLocation().getNetworkLocationCode();
			} 
			
			// Exactly one location must match the code; zero or several matches are reported, and
			// the error check after this block ends the call.
			if (!Utils.isBlank(networkLocationEntityCode)){
				CriteriaItem citem = null;

				final LocationManager locMgr = PersistenceHelper.makeLocationManager();
				final LocationSearchCriteria criteria = locMgr.makePropertyLocationSearchCriteria();
				citem = criteria.makeCriteriaItem();
				citem.setValue(networkLocationEntityCode);
				citem.setOperator(CriteriaOperator.EQUALS);
				criteria.setNetworkEntityLocationCode(citem);
				final Collection<NetworkEntityLocation> networkEntityLocations = new ArrayList<NetworkEntityLocation>(
				                                                                                                     locMgr.findNetworkEntityLocation(criteria));

				if (networkEntityLocations.size() == 0) {
					log.validationError("logicalDevice.locationNotFound", logicalDevice.getDisplayInfo(),
					                    networkLocationEntityCode);
				} else if (networkEntityLocations.size() > 1) {
					log.validationError("logicalDevice.locationMultipleFound", logicalDevice.getDisplayInfo(),
					                    networkLocationEntityCode);
				} else {
					NetworkEntityLocation networkEntityLocation = networkEntityLocations.iterator().next();
					if (networkEntityLocation instanceof NetworkEntityCode) {
						String nec = ((NetworkEntityCode) networkEntityLocation).getNetworkLocationEntityCode();
						// A matching network entity code is reported if it is already in use and
						// is the device's own code; the copy below still runs, but the error check
						// after this block ends the call.
						if (isNetworkEntityCodeUsed(nec) && logicalDevice.getNetworkEntityCode() != null
								&& logicalDevice.getNetworkEntityCode().getNetworkLocationEntityCode().equals(nec)) {
							log.validationError("logicalDevice.duplicateNetworkEntityLocation", logicalDevice.getDisplayInfo(),
									networkLocationEntityCode);
						}
						// A blank device identifier lets the copy helper fill it in from the
						// network entity code as well; otherwise only the code and the property
						// location are copied.
						if (Utils.checkBlank(logicalDevice.getDeviceIdentifier())) {
							processCopyNECandPropertyLocationAndDeviceIdentifier(logicalDevice,
									(NetworkEntityCode) networkEntityLocation);
						} else {
							processCopyNECandPropertyLocation(logicalDevice, (NetworkEntityCode) networkEntityLocation);
						}
					} else if (networkEntityLocation instanceof PropertyLocation) {
						// For a property location match, a device identifier that was given is
						// kept and only the location's code is stored on the device.
						if (Utils.checkBlank(logicalDevice.getDeviceIdentifier())) {
							processCopyPropertyLocationAndDeviceIdentifier(logicalDevice, (PropertyLocation) networkEntityLocation);
						} else{
							((LogicalDeviceDAO) logicalDevice).setNetworkLocationEntityCode
							(((PropertyLocation) networkEntityLocation).getNetworkLocationCode());
						}
					}
				}
				
			} else if (pl == null && !Utils.isBlank(logicalDevice.getDeviceIdentifier())) {
				// With no location code, a device identifier without a property location is an
				// error.
				log.validationError("logicalDevice.deviceIdentifierWithoutLocation", logicalDevice.getDisplayInfo());
			} else if (pl != null && Utils.isBlank(logicalDevice.getDeviceIdentifier())) {
				// A property location without a device identifier is an error; with both present,
				// the next branch copies and validates them.
				log.validationError("logicalDevice.deviceIdentifierRequiredWithServiceLocation", logicalDevice.getDisplayInfo());
			} else if (pl != null){
				processCopyPropertyLocationAndValDeviceIdentifierForSL(logicalDevice, pl);
			}

			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}

			// The specification is replaced with the result of connect before roles and default
			// interfaces are built, since both read it.
			if (logicalDevice.getSpecification() != null) {
				logicalDevice.setSpecification(connect(logicalDevice.getSpecification()));
			}
			
			// Default interfaces recurse into their own default sub-interfaces, so one call can
			// create a whole interface tree under the device.
			createAutoGeneratedRoles(logicalDevice);
			createDefaultDeviceInterfaces(logicalDevice);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			// Only devices that passed every check are added; any error returns null instead of a
			// partial list.
			returnList.add(logicalDevice);
		}

		return returnList;
	}

	/**
	 * @see LogicalDeviceManager#createDeviceInterface(LogicalDevice, List)
	 */
	public List<DeviceInterface> createDeviceInterface(LogicalDevice logicalDevice,
	                                                   List<DeviceInterface> deviceInterfaces) throws ValidationException {
		logicalDevice = connect(logicalDevice);
		// Validation covers the device specification's maximum counts, each interface's
		// characteristics and duplicate ids across the whole list, all before any interface is
		// created.
		validateCreateDeviceInterface(logicalDevice, deviceInterfaces);

		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		final List<DeviceInterface> createdList = new ArrayList<DeviceInterface>();

		for (DeviceInterface di : deviceInterfaces) {
			// Checking at the top of each pass stops the loop once an earlier interface has
			// reported a problem.
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			di.setSpecification(connect(di.getSpecification()));
			// perform rate code assignments
			setRateCodeOnDeviceInterface(di);
			// When an entity identification specification exists, its generated id replaces any id
			// on the input, even a non-empty one. Otherwise a sequence id is made only for a null
			// id on a non-manual specification, with peers taken from the device's existing
			// interfaces.
			if (doesEntityIdSpecificationExist(di)) {				
				final EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
				di.setId(idGenerator.getId(di, logicalDevice));
			} else if (di.getId() == null && di.getSpecification() != null && !di.getSpecification().getEnterIdManually()) {
				setDeviceInterfaceIdWithoutEntityIdSpec(di, logicalDevice, logicalDevice.getDeviceInterfaces());
			}
			// Runs after id assignment, so only interfaces still without an id are counted against
			// the manual-entry rule.
			validateQuantityRequestedWithIds(deviceInterfaces, di);
			
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			
			// Checks that the id is present, at most 255 characters long and not already used,
			// unless a business interaction is completing and the id is generated.
			validateDeviceInterfaceId(di);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			// createEntity returns the instance used from here on; the parent links, roles and
			// default sub-interfaces are set on that returned object.
			di = createEntity(di);
			
			// A top-level interface points at the device both as its logical device and as its
			// parent logical device.
			di.setLogicalDevice(logicalDevice);
			di.setParentLogicalDevice(logicalDevice);

			createAutoGeneratedRoles(di);
			createDefaultSubInterfaces(di);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			createdList.add(di);
		}

		return createdList;
	}

	/**
	 * When several interfaces are created in one call, each one with a manual-entry specification
	 * must carry its own id. Example: two interfaces with a manual specification and one blank id
	 * give the quantity limit error. A single interface is exempt, and its missing id is reported
	 * by validateDeviceInterfaceId instead.
	 */
	private void validateQuantityRequestedWithIds(List<DeviceInterface> deviceInterfaces, final DeviceInterface di)
			throws ValidationException {
		if (deviceInterfaces.size() > 1 && di.getSpecification().getEnterIdManually() && Utils.isEmpty(di.getId()))
			log.validationError("logicalDevice.deviceInterfaceQuantityLimit");
	}
	
	/**
	 * Only the length is checked here; the id must already be non-empty, which
	 * validateDeviceInterfaceId ensures before calling.
	 */
	private void validateGeneratedIDLength(final DeviceInterface di) throws ValidationException {
		final String id = di.getId();
		if (id.length() > MAX_ID_LENGTH_DB)
			log.validationError("logicalDevice.deviceInterfaceIDLenLimit");		
	}
	
	private void validateManuallyEnteredIDLength(final DeviceInterface di) throws ValidationException {
	}
	
	private void validateManuallyEnteredIDLength(final LogicalDevice ld) throws ValidationException {
		
	}

	/**
	 * @see LogicalDeviceManager#setRateCodeOnDeviceInterface(DeviceInterface)
	 */
	public void setRateCodeOnDeviceInterface(DeviceInterface deviceInterface) throws ValidationException {
		// Copies the specification's rate code onto the interface and sets its nominal speed in
		// bits per second; a null interface or a null specification leaves the interface
		// untouched.
		if (deviceInterface == null)
			return;

		DeviceInterfaceSpecification spec = deviceInterface.getSpecification();
		if (spec != null) {
			RateCode rateCode = spec.getRateCode();
			if (rateCode != null) {
				// The unit of measure is connected first, so the stored rate code and the
				// conversion below both use the connected unit.
				rateCode.setNominalBitRateUoM(connect(rateCode.getNominalBitRateUoM()));
				deviceInterface.setRateCode(connect(rateCode));

				// The converted value is looked up by rate code oid, and a miss converts the
				// nominal bit rate from the rate code's unit to the bps unit and stores the
				// result, so later interfaces with the same rate code skip the conversion.
				BigDecimal rateCodeInBpsUOM = this.rateCodeBigDecimalInBpsUOM.get(rateCode.getOid());
				if (rateCodeInBpsUOM == null) {
					final CapacityUtilities capUtils = new CapacityUtilities();
					final UnitOfMeasure bpsUOM = capUtils.getBandwidthBpsUOM();

					rateCodeInBpsUOM = capUtils.convertUnitAmountToNewUOMNoUOMValidation(rateCode.getNominalBitRate(), rateCode
							.getNominalBitRateUoM(), bpsUOM);
					rateCodeBigDecimalInBpsUOM.put(rateCode.getOid(), rateCodeInBpsUOM);
				}
				// The interface keeps both the converted speed and the rate code's original amount
				// and unit.
				deviceInterface.setNominalSpeed(rateCodeInBpsUOM);
				deviceInterface.setRateCodeNominalBitRate(rateCode.getNominalBitRate());
				deviceInterface.setRateCodeNominalBitRateUoM(rateCode.getNominalBitRateUoM());
			} else {
				// Without a rate code, the speed and the bit rate become zero, and no rate code or
				// unit is set on the interface.
				deviceInterface.setNominalSpeed(new BigDecimal(0));
				deviceInterface.setRateCodeNominalBitRate(new BigDecimal(0));
			}

		}
	}

	/* Create Sub Interface API. */
	public List<DeviceInterface> createSubInterface(DeviceInterface parentInterface, List<DeviceInterface> deviceInterfaces)
	                                                                                                                   throws ValidationException {

		// The parent is connected before validation, so its specification and existing
		// sub-interfaces are read from the connected instance.
		parentInterface = connect(parentInterface);

		// Validates against the parent interface specification's maximum counts, then the new
		// interfaces' characteristics and duplicate ids.
		validateCreateSubInterface(parentInterface, deviceInterfaces);

		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		List<DeviceInterface> createdList = new ArrayList<DeviceInterface>();

		for (DeviceInterface di : deviceInterfaces) {
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}

			di.setSpecification(connect(di.getSpecification()));
			// perform rate code assignments
			setRateCodeOnDeviceInterface(di);

			// Same id rules as createDeviceInterface, but the parent interface is passed to the
			// generator and peers come from its existing sub-interfaces.
			if (doesEntityIdSpecificationExist(di)) {				
				EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
				di.setId(idGenerator.getId(di, parentInterface));
			} else if (di.getId() == null && di.getSpecification() != null && !di.getSpecification().getEnterIdManually()) {
				setDeviceInterfaceIdWithoutEntityIdSpec(di, parentInterface, parentInterface.getSubInterfaces());
			}
			validateQuantityRequestedWithIds(deviceInterfaces, di);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			validateDeviceInterfaceId(di);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			di = createEntity(di);

			// A sub-interface takes its parent logical device from the parent interface rather
			// than being linked to a device directly.
			di.setParentInterface(parentInterface);
			di.setParentLogicalDevice(parentInterface.getParentLogicalDevice());
			createAutoGeneratedRoles(di);
			createDefaultSubInterfaces(di);
			createdList.add(di);
		}

		return createdList;
	}

	/**
	 * An empty or null list, or duplicate ids, ends the checks early, so the per-device checks
	 * only run on a list without duplicate ids.
	 */
	private void validateCreateLogicalDevice(final Collection<LogicalDevice> logicalDevices) throws ValidationException {
		if (Utils.isEmpty(logicalDevices)) {
			log.validationError("logicalDevice.logicalDeviceListIsNull");
			return;
		}

		if (!validateDuplicateIds(logicalDevices, "logicalDevice.idDuplicated", "logicalDevice")) {
			return;
		}

		for (final LogicalDevice logicalDevice : logicalDevices) {
			// The device identifier is validated only when it is set and the specification is
			// present.
			if (logicalDevice.getSpecification() == null) {
				log.validationError("equipment.specificationRequired");
			} else if (logicalDevice.getDeviceIdentifier() != null) {
				validateLogicalDeviceIdentifier(logicalDevice);
			}
		}
	}

	private void validateLogicalDeviceId(final LogicalDevice logicalDevice) throws ValidationException {
		// While a business interaction is completing, generated ids are not checked again;
		// manually entered ids still are.
		if (UserEnvironmentFactory.getUserEnvironment().isBusinessInteractionCompleting()
				&& !logicalDevice.getSpecification().getEnterIdManually()) {
			return;
		}

		// The finder is closed in the finally block, whether or not the lookup or the error
		// reporting throws.
		Finder finder = PersistenceHelper.makeFinder();

		try {
			if (Utils.isEmpty(logicalDevice.getId())) {
				log.validationError("logicalDevice.idRequired", "Logical Device");
			}
			final Collection<LogicalDevice> ld = finder.findById(LogicalDevice.class, logicalDevice.getId());

			if (!ld.isEmpty()) {
				log.validationError("logicalDevice.idAlreadyExists", logicalDevice.getId());
			}
		} finally {
			if (finder != null) {
				finder.close();
				finder = null;
			}
		}
	}

	/**
	 * Builds the minimum number of interfaces that each related interface specification requires,
	 * then replaces the device's interface collection with them. Example: a relation with a
	 * minimum of 2 yields two interfaces, and the second is numbered after the first because the
	 * first is already in interfacesByRateCode.
	 */
	private void createDefaultDeviceInterfaces(final LogicalDevice logicalDevice) throws ValidationException {
		if (logicalDevice == null) {
			return;
		}

		final ArrayList<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>();

		final Collection<SpecificationRel> deviceInterfaceSpecs = findRelatedDeviceInterfaceSpecs(logicalDevice
				.getSpecification());

		if ((deviceInterfaceSpecs == null) || deviceInterfaceSpecs.isEmpty()) {
			return;
		}

		// interfacesByRateCode starts empty for each specification, so sequencing counts only the
		// interfaces of that specification made in this call.
		for (final SpecificationRel diSpecRel : deviceInterfaceSpecs) {
			final DeviceInterfaceSpecification diSpec = (DeviceInterfaceSpecification) diSpecRel.getChild();
			final ArrayList<DeviceInterface> interfacesByRateCode = new ArrayList<DeviceInterface>();

			for (int i = 0; i < diSpecRel.getParentsToChildMin(); i++) {
				DeviceInterface di = getLogicalDeviceManager().makeDeviceInterface();

				if (FeedbackProviderImpl.hasErrors()) {
					return;
				}

				di.setSpecification(connect(diSpec));
				// perform rate code assignments
				setRateCodeOnDeviceInterface(di);

				// Peers come from the lists built in this call, not from the device's stored
				// interfaces.
				if (doesEntityIdSpecificationExist(di)) {					
					final EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
					di.setId(idGenerator.getId(di, logicalDevice));
				} else {
					setDeviceInterfaceIdWithoutEntityIdSpec(di, logicalDevice, deviceInterfaces, interfacesByRateCode);
				}

				// Characteristics are initialised from the specification before createEntity, so
				// the stored interface carries the specification's defaults.
				getCharacteristicManager().init((CharacteristicExtensible) di, diSpec);
				di = createEntity(di);
				deviceInterfaces.add(di);
				interfacesByRateCode.add(di);
				di.setLogicalDevice(logicalDevice);
				di.setParentLogicalDevice(logicalDevice);
			}
			// Pending changes are flushed once per specification, after all of its interfaces are
			// created.
			flushTransaction();
		}

		// Roles and nested sub-interfaces are built only after every top-level default interface
		// exists.
		for (final DeviceInterface di : deviceInterfaces) {
			createAutoGeneratedRoles(di);
			createDefaultSubInterfaces(di);
		}

		// update device interface collection
		logicalDevice.setDeviceInterfaces(deviceInterfaces);
	}

	/**
	 * Recursively builds the minimum sub-interfaces that each related specification requires,
	 * depth first. Recursion stops at specifications with no related interface specifications or
	 * with a minimum of zero.
	 */
	private void createDefaultSubInterfaces(DeviceInterface deviceInterface) throws ValidationException {
		if (deviceInterface == null) {
			return;
		}

		ArrayList<DeviceInterface> subInterfaces = new ArrayList<DeviceInterface>();

		Collection<SpecificationRel> deviceInterfaceSpecs = findRelatedDeviceInterfaceSpecs(deviceInterface.getSpecification());

		if ((deviceInterfaceSpecs == null) || deviceInterfaceSpecs.isEmpty()) {
			return;
		}

		for (SpecificationRel diSpecRel : deviceInterfaceSpecs) {
			ArrayList<DeviceInterface> interfacesByRateCode = new ArrayList<DeviceInterface>();
			DeviceInterfaceSpecification diSpec = (DeviceInterfaceSpecification) diSpecRel.getChild();
			// The specification is connected once and shared by every instance built from this
			// relation.
			diSpec = connect(diSpec);

			for (int i = 0; i < diSpecRel.getParentsToChildMin(); i++) {
				DeviceInterface di = getLogicalDeviceManager().makeDeviceInterface();

				if (FeedbackProviderImpl.hasErrors()) {
					return;
				}

				di.setSpecification(diSpec);
				// perform rate code assignments
				setRateCodeOnDeviceInterface(di);

				if (doesEntityIdSpecificationExist(di)) {					
					EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
					di.setId(idGenerator.getId(di, deviceInterface));
				} else {
					setDeviceInterfaceIdWithoutEntityIdSpec(di, deviceInterface, subInterfaces, interfacesByRateCode);
				}

				// Unlike the top-level defaults, each default sub-interface id is checked for
				// presence, length and uniqueness before the interface is created.
				validateDeviceInterfaceId(di);
				if (FeedbackProviderImpl.hasErrors()) {
					return;
				}
				// Parent links are set before createEntity here, whereas top-level default
				// interfaces get theirs after creation.
				di.setParentInterface(deviceInterface);
				di.setParentLogicalDevice(deviceInterface.getParentLogicalDevice());
				getCharacteristicManager().init((CharacteristicExtensible) di, diSpec);
				di = createEntity(di);
				if (FeedbackProviderImpl.hasErrors()) {
					return;
				}
				subInterfaces.add(di);
				interfacesByRateCode.add(di);
			}
		}

		// The parent's sub-interface collection is replaced with the defaults built here.
		deviceInterface.setSubInterfaces(subInterfaces);

		// Each sub-interface is flushed before its roles and its own defaults are built, and the
		// first reported error stops the recursion at that level.
		for (DeviceInterface di : subInterfaces) {
			flushTransaction();

			createAutoGeneratedRoles(di);
			createDefaultSubInterfaces(di);
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
		}
	}

	/**
	 * Gathers as peers the entries of allSubOrMediaInterfaces whose rate code name equals the
	 * interface's, then numbers the interface from them. With no rate code, the peer list stays
	 * empty and the parent-based sequence is used.
	 */
	public void setDeviceInterfaceIdWithoutEntityIdSpec(final DeviceInterface diToSet, final Resource parent,
	                                                    final List<DeviceInterface> allSubOrMediaInterfaces)
	                                                                                                        throws ValidationException {
		ArrayList<DeviceInterface> interfacesByRateCode = new ArrayList<DeviceInterface>();

		if (diToSet.getRateCode() != null) {
			String diToSetRateCode = diToSet.getRateCode().getName();
			String subDiRateCode = "";
			for (DeviceInterface subDi : allSubOrMediaInterfaces) {
				if (subDi.getRateCode() != null) {
					subDiRateCode = subDi.getRateCode().getName();
					// Names are compared with Utils.equals, and peers without a rate code are
					// never counted.
					if (Utils.equals(subDiRateCode, diToSetRateCode))
						interfacesByRateCode.add(subDi);
				}
			}
		}

		setDeviceInterfaceIdWithoutEntityIdSpec(diToSet, parent, allSubOrMediaInterfaces, interfacesByRateCode);
	}

	/**
	 * With a rate code, builds a prefix and asks the sequence generator for the id that follows it
	 * among the same-rate-code peers. The prefix is either the rate code name, a generated number
	 * and the parent's trailing part, or a peer's front. Without a rate code, the interface is
	 * numbered under the parent among all its siblings.
	 */
	private void setDeviceInterfaceIdWithoutEntityIdSpec(final DeviceInterface diToSet, final Resource parent,
	                                                     final List<DeviceInterface> allSubInterfaces,
	                                                     final List<DeviceInterface> interfacesByRateCode)
	                                                                                                      throws ValidationException {
		//sample id pattern = DUGIPort1-STS1-5-15

		// Find rate code for deviceInterface
		// If found, use it to come up with the new dev interface id
		if (diToSet.getRateCode() != null) {

			String rateCodeName = diToSet.getRateCode().getName();
			// A null or blank rate code name becomes empty, so the prefix then starts with the
			// separator.
			if (rateCodeName == null || Utils.isBlank(rateCodeName)) {
				rateCodeName = "";
			}
			String fullId = "";
			final TempIDPortionContainer portionsOfParentAndPeerId = determineIDPortions(parent.getId(), diToSet, interfacesByRateCode);
			String startOfNewId = "";
			// When neither portion was found, the prefix is the rate code name, the separator and
			// a generated id.
			if (Utils.isEmpty(portionsOfParentAndPeerId.suffixPortion) && Utils.isEmpty(portionsOfParentAndPeerId.frontPortion)) {
				final EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
				startOfNewId = rateCodeName + RATE_CODE_SEPARATOR + idGenerator.getId(diToSet);
			} else if (!Utils.isEmpty(portionsOfParentAndPeerId.suffixPortion)) {
				final EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
				startOfNewId = rateCodeName + RATE_CODE_SEPARATOR + idGenerator.getId(diToSet) + portionsOfParentAndPeerId.suffixPortion;
			} else { //only a portion
				// With peers, the prefix is the first peer's id up to its last dash, for example
				// "X-Y" from "X-Y-3", so the new id continues that peer's sequence.
				startOfNewId = portionsOfParentAndPeerId.frontPortion;
			}

			// The sequence generator receives only the same-rate-code peers, not every sibling.
			fullId = getSequenceGenerator().nextId(startOfNewId, interfacesByRateCode);
			diToSet.setId(fullId);

		} else {
			// Without a rate code, the parent entity itself and the full sibling list go to the
			// generator.
			final String newId = getSequenceGenerator().nextId(parent, allSubInterfaces);
			diToSet.setId(newId);
		}
	}

	/**
	 * Without a rate code, or when the interface already has an id, the whole parent id becomes
	 * the suffix. Without peers, the suffix is the parent id from its second dash on; with peers,
	 * the front is the first peer's id before its last dash. Any id lacking the needed dash yields
	 * two empty portions.
	 */
	private TempIDPortionContainer determineIDPortions(final String parentId, final DeviceInterface diToSet,
	                                                   final List<DeviceInterface> interfacesByRateCode)
	                                                                                                    throws ValidationException {
		//1.parent interface and it is flow parent interface no rate code
		//2.parent interface id is a MD and the flow parent yes rate code
		//3.parent interface no id and flow parent interface yes rate code
		//4.parent interface id is MD and flow parent DS0 yes rate code

		final String originalId = parentId;
		if (diToSet.getRateCode() == null) {
			return new TempIDPortionContainer("", originalId);
		}
		if (!Utils.isEmpty(diToSet.getId())) {
			return new TempIDPortionContainer("", originalId);
		}
		TempIDPortionContainer cont = null;
		if (Utils.isEmpty(interfacesByRateCode)) {
			// Example: "A-B-C" has its first dash at index 1, leaving "B-C"; the second dash is at
			// 1 there, so the suffix is "-C". "A" and "A-B" both yield empty portions.
			final int indexOfFirstDash = parentId.indexOf(RATE_CODE_SEPARATOR);
			if (indexOfFirstDash == -1) {
				return new TempIDPortionContainer("", "");
			}
			if ((indexOfFirstDash < 1) && (parentId.length() < 1)) {
				return new TempIDPortionContainer("", "");
			}
			final String parentIdPastFirstDash = parentId.substring(indexOfFirstDash + 1);
			final int indexOfSecondDash = parentIdPastFirstDash.indexOf(RATE_CODE_SEPARATOR);
			if (indexOfSecondDash == -1) {
				return new TempIDPortionContainer("", "");
			}
			final String back = parentIdPastFirstDash.substring(indexOfSecondDash);
			cont = new TempIDPortionContainer("", back);

		} else {
			// Only the first peer's id is read, regardless of how many peers share the rate code.
			final DeviceInterface firstPeerDi = interfacesByRateCode.get(0);
			if (firstPeerDi == null) {
				cont = new TempIDPortionContainer("", "");
			}
			final String firstPeerId = firstPeerDi.getId();
			// Example: "X-Y-3" has its last dash at index 3, giving the front "X-Y"; an id with no
			// dash gives empty portions.
			final int indexOfLastDash = firstPeerId.lastIndexOf(RATE_CODE_SEPARATOR);
			if (indexOfLastDash == -1) {
				return new TempIDPortionContainer("", "");
			}
			final String front = firstPeerId.substring(0, indexOfLastDash);

			cont = new TempIDPortionContainer(front, "");
		}

		return cont;
	}

	private void validateCreateDeviceInterface(final LogicalDevice logicalDevice,
	                                           final Collection<DeviceInterface> deviceInterfaces)
	                                                                                              throws ValidationException {
		// Check that the number of device interfaces and their
		// specifications do not exceed the max number
		// specified in the logical device specification
		validateMax(logicalDevice, deviceInterfaces);

		// Characteristic and duplicate checks run even when the maximum checks have already
		// reported errors.
		validateInterfaces(deviceInterfaces);
	}

	/**
	 * An empty list or duplicate ids are reported and stop the checks; otherwise each interface's
	 * characteristics are validated, except while a business interaction is completing.
	 */
	private void validateInterfaces(final Collection<DeviceInterface> deviceInterfaces) throws ValidationException {

		if (Utils.isEmpty(deviceInterfaces)) {
			log.validationError("logicalDevice.deviceInterfaceListIsNull");
			return;
		}
		// Check for duplicates
		if (!validateDuplicateIds(deviceInterfaces, "logicalDevice.idDuplicated", "deviceInterface")) {
			return;
		}

		for (final DeviceInterface deviceInterface : deviceInterfaces) {
			if (!UserEnvironmentFactory.getUserEnvironment().isBusinessInteractionCompleting()) {
				getCharacteristicManager().validate((CharacteristicExtensible) deviceInterface);
			}
		}
	}

	/**
	 * Unlike validateLogicalDeviceId, a missing id returns at once, and an over-long id skips the
	 * uniqueness lookup.
	 */
	private void validateDeviceInterfaceId(final DeviceInterface deviceInterface) throws ValidationException {
		if (UserEnvironmentFactory.getUserEnvironment().isBusinessInteractionCompleting()
				&& !deviceInterface.getSpecification().getEnterIdManually()) {
			return;
		}

		Finder finder = PersistenceHelper.makeFinder();

		try {
			if (Utils.isEmpty(deviceInterface.getId())) {
				log.validationError("logicalDevice.idRequired", "Device Interface");
				return;
			}

			validateGeneratedIDLength(deviceInterface);
			if (FeedbackProviderImpl.hasErrors())
				return;
			final Collection<DeviceInterface> di = finder.findById(DeviceInterface.class, deviceInterface.getId());

			if (!di.isEmpty()) {
				log.validationError("logicalDevice.deviceInterfaceIdAlreadyExists", deviceInterface.getId());
			}
		} finally {
			if (finder != null) {
				finder.close();
				finder = null;
			}
		}
	}

	/**
	 * Checks new sub-interfaces against the parent interface specification's maximum per child
	 * specification. While a business interaction is completing, inputCounts stays empty and no
	 * specification is checked.
	 */
	private void validateMax(final DeviceInterface deviceInterface,
	                         final Collection<DeviceInterface> deviceInterfaces) throws ValidationException {
		// Get counts with specifications on the input list
		HashMap<String, Integer> inputCounts = new HashMap<String, Integer>();
		final boolean isBusinessInteractionCompleting = UserEnvironmentFactory.getUserEnvironment().isBusinessInteractionCompleting();
		if (!isBusinessInteractionCompleting) {
		    inputCounts = getInputCounts(deviceInterfaces);
		}

		// Checking if already we are exceeding max limit for existing devices
		// interfaces
		HashMap<String, Integer> existingCounts = getExistingCounts(deviceInterface);
		HashMap<String, Integer> maxCounts = getMaxCounts(deviceInterface);

		// Perform the validation for each input specification
		final Set<String> keys = inputCounts.keySet();
		// Example: a maximum of 4 with 3 existing and 2 requested gives 5 > 4 and a violation,
		// while 2 existing would pass at exactly 4.
		for (final String spec : keys) {
			// A specification missing from maxCounts is not related to the parent's specification;
			// its name is taken from the first input interface that uses it, for the message.
			if (maxCounts.get(spec) == null) {
				String specName = null;
				for (final DeviceInterface devInterface : deviceInterfaces) {
					if (spec.equals(devInterface.getSpecification().getOid())) {
						specName = devInterface.getSpecification().getName();
						break;
					}
				}

				log.validationError("logicaldevice.specNotRelated", specName,
				                    deviceInterface.getSpecification().getName());
			} else {
				// Get number already on devices
				final int existingCount = existingCounts.get(spec) == null ? 0 : existingCounts.get(spec);
				// Check that the number of parts to be created plus those
				// already on the device is less than the max quantity
				if (inputCounts.get(spec) + existingCount > maxCounts.get(spec)) {
					log.validationError("logicaldevice.maxViolated", maxCounts.get(spec), deviceInterface
					.getSpecification().getName(), MessageResource.getMessage(deviceInterface.getSpecification()
					.getInstanceType()), getSpecName(spec), MessageResource
					.getMessage(deviceInterface.getSpecification().getInstanceType()));
				}
			}
		}
	}

	/**
	 * Maps each related interface specification's oid to its parent-to-child maximum; a later
	 * relation to the same child overwrites an earlier one.
	 */
	private HashMap<String, Integer> getMaxCounts(final LogicalDevice logicalDevice) {
		final Collection<SpecificationRel> relatedSpecs = findRelatedDeviceInterfaceSpecs(logicalDevice
		                                                                                                                                .getSpecification());
		final HashMap<String, Integer> maxCounts = new HashMap<String, Integer>();
		for (final SpecificationRel specRel : relatedSpecs) {
			maxCounts.put(specRel.getChild().getOid(), specRel.getParentsToChildMax());
		}

		return maxCounts;
	}

	/**
	 * Same mapping, read from the interface's own specification, for sub-interface limits.
	 */
	private HashMap<String, Integer> getMaxCounts(final DeviceInterface deviceInterface) {

		Collection<SpecificationRel> relatedSpecs = findRelatedDeviceInterfaceSpecs(deviceInterface.getSpecification());
		HashMap<String, Integer> maxCounts = new HashMap<String, Integer>();
		for (SpecificationRel specRel : relatedSpecs) {
			maxCounts.put(specRel.getChild().getOid(), specRel.getParentsToChildMax());
		}

		return maxCounts;
	}

	/**
	 * When inputCounts is empty because a business interaction is completing, each given interface
	 * is checked only on whether the existing count already exceeds the maximum. Otherwise the
	 * requested count plus the existing count must not exceed it.
	 */
	private void validateMax(final LogicalDevice logicalDevice,
	                         final Collection<DeviceInterface> deviceInterfaces) throws ValidationException {
		// Get counts with specifications on the input list
		HashMap<String, Integer> inputCounts = new HashMap<String, Integer>();

		boolean isBusinessInteractionCompleting = UserEnvironmentFactory.getUserEnvironment().isBusinessInteractionCompleting();
		if (!isBusinessInteractionCompleting) {
			inputCounts = getInputCounts(deviceInterfaces);
		}

		// Checking if already we are exceeding max limit for existing devices
		// interfaces.
		HashMap<String, Integer> existingCounts = getExistingCounts(logicalDevice);
		HashMap<String, Integer> maxCounts = getMaxCounts(logicalDevice);

		// Perform the validation for each input specification
		final Set<String> keys = inputCounts.keySet();
		if (Utils.isEmpty(keys)) {
			for (final DeviceInterface di : deviceInterfaces) {
				String spec = di.getSpecification().getOid();
				// Here the unrelated-specification message gets the oid, not a specification name.
				if (maxCounts.get(spec) == null) {
					log.validationError("logicaldevice.specNotRelated", spec, logicalDevice.getSpecification()
					.getName());
				} else {
					// Get number already on devices
					int existingCount = existingCounts.get(spec) == null ? 0 : existingCounts.get(spec);
					// Check that the number already on the device does not
					// exceed the max quantity
					if (existingCount > maxCounts.get(spec)) {
						// Strictly greater: a device already holding exactly the maximum passes.
						log.validationError("logicaldevice.maxViolated", maxCounts.get(spec), logicalDevice
						.getSpecification().getName(),
						                    MessageResource.getMessage(logicalDevice.getSpecification().getInstanceType()),
						                    getSpecName(spec),
						                    MessageResource
						                    .getMessage("instanceType.oracle.communications.platform.entity.impl.DeviceInterfaceDAO"));
					}
				}
			}
		} else {
			for (final String spec : keys) {
				if (maxCounts.get(spec) == null) {
					log.validationError("logicaldevice.specNotRelated", spec, logicalDevice.getSpecification()
					.getName());
				} else {
					// Get number already on devices
					int existingCount = existingCounts.get(spec) == null ? 0 : existingCounts.get(spec);
					// Check that the number of interfaces to be created plus
					// those already on the device is less than the max quantity
					if (inputCounts.get(spec) + existingCount > maxCounts.get(spec)) {
						// Same message as above, with the requested count added to the existing
						// count before comparing.
						log.validationError("logicaldevice.maxViolated", maxCounts.get(spec), logicalDevice
						.getSpecification().getName(),
						                    MessageResource.getMessage(logicalDevice.getSpecification().getInstanceType()),
						                    getSpecName(spec),
						                    MessageResource
						                    .getMessage("instanceType.oracle.communications.platform.entity.impl.DeviceInterfaceDAO"));
					}
				}
			}
		}
	}

	private void validateCreateSubInterface(final DeviceInterface deviceInterface,
	                                        final Collection<DeviceInterface> diInterfaces) throws ValidationException {
		/*
		 * Validate Max
		 */
		validateMax(deviceInterface, diInterfaces);

		// Validate the device interface objects

		validateInterfaces(diInterfaces);
	}

	/**
	 * @see LogicalDeviceManager#completeCreate(LogicalDevice)
	 */
	public void completeCreate(final LogicalDevice ld) throws ValidationException {
		// Re-runs the creation checks for one device with the business interaction context
		// switched off, then restores the saved interaction.
		ld.getDeviceIdentifier();

		// The current interaction is saved first, so switchContext can return to it once the
		// checks finish.
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		getBusinessInteractionManager().switchContext((String) null, null);

		Collection<LogicalDevice> ldList = new ArrayList<LogicalDevice>(1);
		ldList.add(ld);

		validateCreateLogicalDevice(ldList);

		validateLogicalDeviceId(ld);
		
		getBusinessInteractionManager().switchContext(bi, null);
	}

	/**
	 * @see LogicalDeviceManager#completeCreate(DeviceInterface)
	 */
	public void completeCreate(final DeviceInterface di) throws ValidationException {
		// Same pattern for one interface: counts are checked against the parent interface and the
		// parent device when each is set, then characteristics, duplicates and the id.
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		getBusinessInteractionManager().switchContext((String) null, null);

		Collection<DeviceInterface> diList = new ArrayList<DeviceInterface>(1);

		diList.add(di);

		DeviceInterface parentDi = null;
		if (di.getParentInterface() != null)
			parentDi = di.getParentInterface();

		if (parentDi != null) {
			validateMax(parentDi, diList);
		}

		LogicalDevice parentLd = null;
		if (di.getLogicalDevice() != null)
			parentLd = di.getLogicalDevice();

		if (parentLd != null) {
			validateMax(parentLd, diList);
		}

		validateInterfaces(diList);

		validateDeviceInterfaceId(di);

		getBusinessInteractionManager().switchContext(bi, null);
	}

	/**
	 * Reports and caches whether any entity identification specification relates to the
	 * interface's specification as a child; a null interface or specification means no.
	 */
	private boolean doesEntityIdSpecificationExist(final DeviceInterface di) {
		if (di == null)
			return false;
		final DeviceInterfaceSpecification diSpec = di.getSpecification();
		if (diSpec == null)
			return false;
		EntityIdentificationSpecification specExists = null;

		final Boolean doesExist = this.doesEntityIdSpecExistForInputSpec.get(diSpec.getOid());

		if (doesExist != null)
			return doesExist;

		boolean exists = false;
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();

			finder.setResultClass(EntityIdentificationSpecification.class);
			// The join over relatedSpecs keeps only id specifications whose relation child is this
			// specification; a null result from findOne means none exists.
			finder.addJPQLJoin("relatedSpecs specRel");

			finder.setJPQLFilter("specRel.child = :childSpec");
			finder.addParameter("childSpec", diSpec);

			specExists = (EntityIdentificationSpecification) finder.findOne();
			if (specExists != null)
				exists = true;
		} catch (Exception e) {
			//case there is no rel
		} finally {
			if (finder != null)
				finder.close();
		}

		// The result is cached even when it is false, so later calls for this specification skip
		// the query.
		this.doesEntityIdSpecExistForInputSpec.put(diSpec.getOid(), new Boolean(exists));
		return exists;
	}
	
	/**
	 * Creates roles only for an instance that has a specification and no roles yet. Characteristic
	 * and role creation errors are logged at info level and never stop the caller.
	 */
	protected void createAutoGeneratedRolesDI(RoleEnabled roleEnabled) {
		final Specification roleEnabledSpec = roleEnabled.getSpecification();

		// Check to see if there are roles on spec
		if (roleEnabledSpec == null) {
			return;
		}

		// Check to see if there are roles on instance
		if ((roleEnabled.getInvRoles() != null) && !roleEnabled.getInvRoles().isEmpty()) {
			return;
		}

		// Gather up all SpecificationRels
		final Set<SpecificationRel> specRels = roleEnabledSpec.getRelatedSpecs();
		if ((specRels == null) || specRels.isEmpty()) {
			return;
		}

		Collection<InventoryRole> rolesToBeCreated = new ArrayList<InventoryRole>();
		for (final SpecificationRel specRel : specRels) {
			if (specRel.getChild() instanceof InvRoleSpecification) {
				final InvRoleSpecification roleSpec = (InvRoleSpecification) specRel.getChild();

				// The quantity acts as an on/off flag: a quantity of 3 still yields a single role
				// for that specification.
				final boolean autoGenerateRole = specRel.getAutoGeneratedQuantity() > 0;

				if (autoGenerateRole) {
					InventoryRole inventoryRole = null;
					inventoryRole = roleEnabled.makeInvRoleInstance();
					inventoryRole.setSpecification(roleSpec);
					inventoryRole.setRoleEnabled(roleEnabled);
					try {
						getCharacteristicManager().init((CharacteristicExtensible) inventoryRole, roleSpec);
					} catch (ValidationException e) {
						// Characteristic errors are only logged
						log.info("role.errorOnCharCreateOnAutoGen",
						         MessageResource.getMessage(roleEnabled.getSpecification().getInstanceType()),
						         roleEnabled.getSpecification().getName(), roleSpec.getName());
					}
					rolesToBeCreated.add(inventoryRole);
				}
			}
		}

		// All roles go to the role manager in one call, so a failure is logged once for the whole
		// batch.
		if (!rolesToBeCreated.isEmpty()) {
			try {
				getRoleManager().createInventoryRole(rolesToBeCreated);
			} catch (ValidationException e) {
				// Any errors in role creation should be logged, but not
				// allowed to stop creation of the LogicalDevice.
				log.info("role.errorOnRoleCreateOnAutoGen",
				         MessageResource.getMessage(roleEnabled.getSpecification().getInstanceType()),
				         roleEnabled.getSpecification().getName());
			}
		}
	}

	/**
	 * @see LogicalDeviceManager#createFlowInterface(List, BigDecimal,
	 *      UnitOfMeasure, TerminationType, Technology, boolean)
	 */
	public List<FlowInterface> createFlowInterface(final List<DeviceInterface> parentInterfaces,
	                                               final BigDecimal flowInterfaceBitRate,
	                                               final UnitOfMeasure flowInterfaceBitRateUom,
	                                               TerminationType terminationType, final Technology technology,
	                                               final boolean terminatesPacketRider) throws ValidationException {
		// Missing parents, technology or unit, or a missing bit rate when the termination type is
		// set and is not TRUNK, are reported before any interface is made.
		validateFlowInterfaceInput(parentInterfaces, flowInterfaceBitRate, flowInterfaceBitRateUom, terminationType, technology);

		List<FlowInterface> flowInterfaces = new ArrayList<FlowInterface>();
		LogicalDeviceManager manager = getLogicalDeviceManager();
		for (DeviceInterface parentInterface : parentInterfaces) {
			parentInterface = connect(parentInterface);
			// Get Termination Type by assignment if not specified by user and validate.
			if (!terminatesPacketRider) {
				// terminationType is a parameter reassigned here, so a type derived from the first
				// parent's assignments stays for later parents, which are then validated against
				// it. Packet-rider termination skips termination type handling entirely.
				if (terminationType == null) {
					terminationType = getTerminationTypeByAssignment(parentInterface);
				} else {
					validateFlowInterfaceTerminationType(terminationType, parentInterface);
					if (FeedbackProviderImpl.hasErrors()) {
						return null;
					}
				}
			}
			// A flow interface can be a parent only when the new interface terminates a packet
			// rider.
			if (!terminatesPacketRider && parentInterface instanceof FlowInterface) {
				log.validationException("logicalDevice.parentFlowInterfaceNotAllowed", new IllegalArgumentException(),
				                        parentInterface.getDisplayInfo());

			}

			FlowInterfaceSpecification specification = null;
			//if the user opts to not enter a technology, which by default will be set to undefined, we'll match up the first instaneous 'dummy'
			// specification for them, PLEASE don't make a FLOW INTERFACE technology with a name of 'undefined'!
			if (technology != null && technology.getName().equals("Undefined")) {
				// A technology named "Undefined" searches for a specification with no technology.
				specification = getFlowInterfaceSpecification(terminationType, null, terminatesPacketRider);
			} else {
				specification = getFlowInterfaceSpecification(terminationType, technology, terminatesPacketRider);
			}

			// A null result is reported with the technology and termination type names, using a
			// different message key for packet-rider termination.
			if (specification == null) {
				String technologyName = null;
				String terminationTypeName = null;

				if (technology != null) {
					technologyName = technology.getName();
				}
				if (terminationType != null) {
					terminationTypeName = terminationType.getValue();
				}

				if (terminatesPacketRider) {
					log.validationException("logicalDevice.flowInterfaceTerminationSpecNotFound",
					                        new IllegalArgumentException(), technologyName, terminationTypeName);
				} else {
					log.validationException("logicalDevice.flowInterfaceSpecNotFound", new IllegalArgumentException(),
					                        technologyName, terminationTypeName);
				}
			}

			FlowInterface flowInterface = manager.makeFlowInterface();
			flowInterface.setSpecification(specification);
			flowInterface.setFlowInterfaceBitRate(flowInterfaceBitRate);
			flowInterface.setFlowInterfaceBitRateUoM(flowInterfaceBitRateUom);

			// Generate Id for flow Interface by counter
			if (doesEntityIdSpecificationExist(flowInterface)) {				
				// Ids follow the same rules as sub-interfaces, with peers taken from the parent's
				// existing sub-interfaces.
				final EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
				flowInterface.setId(idGenerator.getId(flowInterface, parentInterface));
			} else {
				setDeviceInterfaceIdWithoutEntityIdSpec(flowInterface, parentInterface, parentInterface.getSubInterfaces());
			}

			// create Name for Flow interface with slash and counter. Could be the related Interface name or id if name not defined
			String flowInterfaceSuffix = flowInterface.getId().replace(parentInterface.getId(), "");
			flowInterfaceSuffix = flowInterfaceSuffix.replace(RATE_CODE_SEPARATOR, "/");
			StringBuilder name = new StringBuilder();
			if (parentInterface.getName() != null) {
				name.append(parentInterface.getName());
			} else {
				name.append(parentInterface.getId());
			}
			name.append(flowInterfaceSuffix);
			flowInterface.setName(name.toString());

			// The parent is checked against the requested bit rate after the id and name are set
			// and before the flow interface is created.
			validateFlowInterfaceParentInterface(parentInterface, true, flowInterfaceBitRate, flowInterfaceBitRateUom);

			flowInterface = createEntity(flowInterface);

			// Parent links are set on the instance returned by createEntity; the parent logical
			// device comes from the parent interface.
			flowInterface.setParentInterface(parentInterface);
			flowInterface.setParentLogicalDevice(parentInterface.getParentLogicalDevice());
			flowInterfaces.add(flowInterface);
		}
		return flowInterfaces;
	}

	/**
	 * Validate Input parameters.
	 * 
	 * @param parentInterfaces
	 * @param flowInterfaceBitRate
	 * @param flowInterfaceBitRateUom
	 * @param terminationType
	 * @param technology
	 * @throws ValidationException
	 */
	private void validateFlowInterfaceInput(List<DeviceInterface> parentInterfaces, BigDecimal flowInterfaceBitRate,
	                                        UnitOfMeasure flowInterfaceBitRateUom, TerminationType terminationType,
	                                        Technology technology) throws ValidationException {

		if ((parentInterfaces == null) || parentInterfaces.isEmpty()) {
			log.validationException("logicalDevice.deviceInterfaceIsRequired", new IllegalArgumentException());
		}
		// A flow interface with a TRUNK termination type, or with no termination type given, may
		// have no bit rate.
		if ((flowInterfaceBitRate == null) && (terminationType != null)
				&& (!terminationType.equals(TerminationType.TRUNK))) {
			log.validationException("logicalDevice.flowInterfaceBitRateIsRequired", new IllegalArgumentException());
		}
		if (flowInterfaceBitRateUom == null) {
			log.validationException("logicalDevice.flowInterfaceBitRateUomIsRequired", new IllegalArgumentException());
		}
		if (technology == null) {
			log.validationException("logicalDevice.technologyIsRequired", new IllegalArgumentException());
		}

	}

	/**
	 * Find Specification for provided terminationType and technology
	 * 
	 * @param terminationType
	 * @param technology
	 * @return
	 * @throws ValidationException
	 */
	private FlowInterfaceSpecification getFlowInterfaceSpecification(TerminationType terminationType,
	                                                                 Technology technology,
	                                                                 boolean terminatesPacketRider)
	                                                                                               throws ValidationException {
		Finder finder = null;
		List<String> params = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		// The filter always constrains the termination type, the technology and the packet-rider
		// flag; a null value matches specifications whose column is null instead of acting as a
		// wildcard.
		StringBuilder filterStr = new StringBuilder();
		FlowInterfaceSpecification flowInterfaceSpec = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(FlowInterfaceSpecification.class);
			//TERMINATION TYPE
			if (terminationType != null) {
				filterStr.append("o.terminationType = :pTerminationType");
				params.add("pTerminationType");
				values.add(terminationType);
			} else {
				filterStr.append("o.terminationType is null");
			}
			//TECHNOLOGY
			if (technology != null) {
				filterStr.append(" AND o.technology = :pTechnology");
				params.add("pTechnology");
				values.add(technology);
			} else {
				filterStr.append(" AND o.technology is null");
			}
			//TERMINATES PACKET RIDER
			if (terminatesPacketRider) {
				// The packet-rider flag is compared as 1 or 0 in the JPQL filter.
				filterStr.append(" AND o.terminatesPacketRider = 1");
			} else {
				filterStr.append(" AND o.terminatesPacketRider = 0");
			}
			// Parameters are added only for non-null values, matching exactly the placeholders
			// present in the filter.
			finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
			finder.setJPQLFilter(filterStr.toString());
			Collection specifications = finder.findMatches();
			if (!specifications.isEmpty()) {
				// Only the first match is used when several specifications fit.
				flowInterfaceSpec = (FlowInterfaceSpecification) specifications.iterator().next();
			}

		} catch (Exception e) {
			// Any lookup failure is logged and the method returns null, which the caller then
			// reports as a missing specification.
			String terminationTypeValue = "";
			if (terminationType != null) {
				terminationTypeValue = terminationType.getValue();
			}
			log.error("logicalDevice.flowInterfaceSpecNotFound", e, technology != null ? technology.getName() : null,
			          terminationTypeValue);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return flowInterfaceSpec;
	}

	/**
	 * Derives the termination type from the first assignment of this interface to a pipe
	 * termination point whose admin state is ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN; with no
	 * such assignment, UNKNOWN is returned.
	 */
	private TerminationType getTerminationTypeByAssignment(DeviceInterface deviceInterface) throws ValidationException {

		DeviceInterfaceAssignmentToPipeTerminationPoint assignment = null;

		ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
		Collection<? extends Consumer> consumers = cMgr.getConsumers(deviceInterface);
		if (!Utils.isEmpty(consumers)) {
			for (Consumer consumer : consumers) {
				if (consumer instanceof Assignment) {
					Assignment assign = (Assignment) consumer;
					if (assign instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
						assignment = (DeviceInterfaceAssignmentToPipeTerminationPoint) consumer;
						final AssignmentState status = assignment.getAdminState();
						if ((status == AssignmentState.ASSIGNED) || (status == AssignmentState.PENDING_ASSIGN)
								|| (status == AssignmentState.PENDING_UNASSIGN)) {
							return getResourceTerminationType(assignment);
						}
					}
				}
			}
		}
		//If no Assignment termination type must be UNKNOWN
		return TerminationType.UNKNOWN;
	}

	/**
	 * Reads only the first pipe related to the termination point and maps its type: ACCESS for
	 * access connectivity and Ethernet UNI, INTERNETWORK for ENNI, and INTERNETWORK or TRUNK for
	 * INNI and packet network connectivity, decided by the internetwork flag. The tests run in
	 * this order, so a pipe matching an earlier test takes that result.
	 */
	private TerminationType getResourceTerminationType(DeviceInterfaceAssignmentToPipeTerminationPoint assignment) {
		PipeTerminationPoint pipeTerminationPoint = assignment.getPipeTerminationPointConsumer();
		PipePipeTPRel rel = pipeTerminationPoint.getPipes().iterator().next();
		Pipe pipe = rel.getPipe();
		// if Pipe like 'Packet Network Connectivity Access' or a subPipe; the termination type is ACCESS by definition.
		if (pipe instanceof PacketNetworkAccessConnectivity || pipe instanceof EthernetUNIConnectivity) {
			return TerminationType.ACCESS;
		} else if (pipe instanceof EthernetINNIConnectivity) {
			// check if Termination Type is INTERNETWORK or TRUNK
			EthernetINNIConnectivity connectivity = (EthernetINNIConnectivity) pipe;
			if (connectivity.getIsInternetwork()) {
				return TerminationType.INTERNETWORK;
			} else {
				return TerminationType.TRUNK;
			}
		} else if (pipe instanceof EthernetENNIConnectivity) {
			return TerminationType.INTERNETWORK;
		} else if (pipe instanceof PacketNetworkConnectivity) {
			// check if Termination Type is INTERNETWORK or TRUNK
			PacketNetworkConnectivity connectivity = (PacketNetworkConnectivity) pipe;
			if (connectivity.getIsInternetwork()) {
				return TerminationType.INTERNETWORK;
			} else {
				return TerminationType.TRUNK;
			}
		}
		// other Pipe's types must have Termination Type UNKNOWN
		return TerminationType.UNKNOWN;
	}

	/**
	 * Validate Termination Type parameter
	 * 
	 * @param terminationType
	 * @param parentInterface
	 * @throws ValidationException
	 */
	private void validateFlowInterfaceTerminationType(TerminationType terminationType, DeviceInterface parentInterface)
			throws ValidationException {
		// A given type must match the type derived from assignments, unless the derivation yields
		// UNKNOWN, in which case any type is accepted.
		TerminationType terminationTypeAssigned = getTerminationTypeByAssignment(parentInterface);
		if (terminationType != terminationTypeAssigned && terminationTypeAssigned.getValue() != "UNKNOWN") {
			log.validationException("logicalDevice.invalidTerminationType", new IllegalStateException(),
			                        terminationType.getValue(), parentInterface.getDisplayInfo());
		}
	}

}
