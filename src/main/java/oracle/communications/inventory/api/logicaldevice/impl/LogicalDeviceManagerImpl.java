package oracle.communications.inventory.api.logicaldevice.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceConfigurationVersion;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.LogicalMappingObject;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.logicaldevice.DeviceInterfaceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.ExtendedLogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.container.DeviceInterfaceMapping;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.entity.impl.LogicalDeviceDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 *
 * The {@code LogicalDeviceManagerImpl} class defines business logic related to
 * {@link LogicalDevice} and {@link DeviceInterface}.
 *
 */
public class LogicalDeviceManagerImpl extends BaseConfigurationManagerImpl implements LogicalDeviceManager {
	
	protected static Log log;

	/**
	 * There is one static part per advised public method. Each one is passed to Factory.makeJP and
	 * then on to its advice.
	 */
	private static JoinPoint.StaticPart createLogicalDeviceStaticPart;
	private static JoinPoint.StaticPart updateLogicalDeviceStaticPart;
	private static JoinPoint.StaticPart deleteLogicalDeviceStaticPart;
	private static JoinPoint.StaticPart copyLogicalDevicesStaticPart;
	private static JoinPoint.StaticPart transitionStaticPart;

	static {
		// The static parts must exist before any advised method builds its join point. They do not
		// depend on log.
		initStaticParts();
		log = LogFactory.getLog();
	}

	/**
	 * Searches {@link LogicalDevice} with search constraints defined by {@link LogicalDeviceSearchCriteria}.
	 * 
	 * @param criteria search constraints
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#findLogicalDevice(oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria)
	 */
	@Override
	public List<LogicalDevice> findLogicalDevice(LogicalDeviceSearchCriteria criteria) throws ValidationException {
		try {
			LogicalDeviceRetriever ldr = new LogicalDeviceRetriever();
			return ldr.findLogicalDevice(criteria);
		} finally {
			// The policy check sits in finally, so it runs whether the search returns or throws.
			// All public operations that delegate work follow this pattern.
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Creates a {@code LogicalDeviceSearchCriteria} instance.
	 * 
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#makeLogicalDeviceSearchCriteria()
	 */
	@Override
	public LogicalDeviceSearchCriteria makeLogicalDeviceSearchCriteria() {
		return new LogicalDeviceSearchCriteriaImpl();
	}

	/**
	 * Searches {@link DeviceInterface} with search constraints defined by {@link DeviceInterfaceSearchCriteria}.
	 * 
	 * @param criteria search constraints
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#findDeviceInterface(oracle.communications.inventory.api.logicaldevice.DeviceInterfaceSearchCriteria)
	 */
	@Override
	public List<DeviceInterface> findDeviceInterface(DeviceInterfaceSearchCriteria criteria) throws ValidationException {
		try {
			LogicalDeviceRetriever ldr = new LogicalDeviceRetriever();
			return ldr.findDeviceInterface(criteria);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Searches {@link FlowInterface} with search constraints defined by {@link FlowInterfaceSearchCriteria}.
	 * @param criteria search constraints
	 */
	@Override
	public List<FlowInterface> findFlowInterface(FlowInterfaceSearchCriteria criteria) throws ValidationException {
		try {
			LogicalDeviceRetriever ldr = new LogicalDeviceRetriever();
			return ldr.findFlowInterface(criteria);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Creates a {@code DeviceInterfaceSearchCriteria} instance.
	 * 
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#makeDeviceInterfaceSearchCriteria()
	 */
	@Override
	public DeviceInterfaceSearchCriteria makeDeviceInterfaceSearchCriteria() {
		return new DeviceInterfaceSearchCriteriaImpl();
	}
	
	
	@Override
	public FlowInterfaceSearchCriteria makeFlowInterfaceSearchCriteria(){
		return new FlowInterfaceSearchCriteriaImpl();
	}

	/**
	 * Creates a {@code LogicalDevice} instance.
	 * 
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#makeLogicalDevice()
	 */
	@Override
	public LogicalDevice makeLogicalDevice() {
		LogicalDevice ld = makeEntity(LogicalDevice.class);
		// Devices made here start as root elements. makeDeviceInterface sets no such flag.
		ld.setIsRootElement(true);
		return ld;
	}

	/**
	 * Creates a {@code DeviceInterface} instance.
	 * 
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#makeDeviceInterface()
	 */
	@Override
	public DeviceInterface makeDeviceInterface() {
		return makeEntity(DeviceInterface.class);
	}

	/**
	 * This is evaluated once, when the manager is built. The static block has already set log by
	 * then, and a later change to the log level does not affect an existing instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	/**
	 * Creates a collection of {@code LogicalDevice} and saves them to the database.
	 * <p>
	 * An advice has before and after checks.
	 * 
	 * @param logicalDevices a collection of new LogicalDevice instances that need to be saved in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#createLogicalDevice(java.util.Collection)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<LogicalDevice> createLogicalDevice(Collection<LogicalDevice> logicalDevices) throws ValidationException {
		// This is the advised entry point. The join point carries this manager and the collection,
		// and the around closure is passed as null, which the advice methods never read.
		JoinPoint point = Factory.makeJP(createLogicalDeviceStaticPart, this, this, logicalDevices);
		return (List<LogicalDevice>) createLogicalDeviceAdvice(this, logicalDevices, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createLogicalDeviceStaticPart);
	}

	/**
	 * Associate a {@code DeviceInterface} list with a {@code LogicalDevice} and saves them into the database.
	 * 
	 * @param logicalDevice a LogicalDevice instance that the device interfaces will be contained in
	 * @param deviceInterfaces a list of DeviceInterface instances that needs to be created in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#createDeviceInterface(oracle.communications.inventory.api.entity.LogicalDevice,
	 *      java.util.List)
	 */
	@Override
	public List<DeviceInterface> createDeviceInterface(LogicalDevice logicalDevice, List<DeviceInterface> deviceInterfaces)
			throws ValidationException {
		try {
			if (logicalDevice != null) {
				// The parent is refreshed before the creator uses it. A null parent is passed
				// through unchanged for the creator to handle.
				logicalDevice = refresh(logicalDevice);
			}

			LogicalDeviceCreator ldc = new LogicalDeviceCreator();
			return ldc.createDeviceInterface(logicalDevice, deviceInterfaces);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Associate a {@code DeviceInterface} list with a {@code DeviceInterface} and saves them into the database.
	 * 
	 * @param parentInterface a DeviceInterface instance that the sub-interfaces will be contained in
	 * @param deviceInterfaces a list of DeviceInterface instances that needs to be created in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#createSubInterface(oracle.communications.inventory.api.entity.DeviceInterface,
	 *      java.util.List)
	 */
	@Override
	public List<DeviceInterface> createSubInterface(DeviceInterface parentInterface, List<DeviceInterface> deviceInterfaces)
			throws ValidationException {
		try {
			if (parentInterface != null) {
				// The parent interface is refreshed in the same way as the device in
				// createDeviceInterface, and null is passed through as well.
				parentInterface = refresh(parentInterface);
			}

			LogicalDeviceCreator ldc = new LogicalDeviceCreator();
			return ldc.createSubInterface(parentInterface, deviceInterfaces);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Updates a LogicalDevice and the changes are saved to the database.
	 * <p>
	 * An advice has before and after checks.
	 * 
	 * @param logicalDevices a collection of LogicalDevice instances that need to be updated.
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#updateLogicalDevice(java.util.Collection)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<LogicalDevice> updateLogicalDevice(Collection<LogicalDevice> logicalDevices) throws ValidationException {
		JoinPoint point = Factory.makeJP(updateLogicalDeviceStaticPart, this, this, logicalDevices);
		return (List<LogicalDevice>) updateLogicalDeviceAdvice(this, logicalDevices, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, updateLogicalDeviceStaticPart);
	}

	/**
	 * Updates the DeviceInterface persistent entities with the same identifiers as the passed-in transient DeviceInterface entities.
	 * 
	 * @param deviceInterfaces collection of deviceInterface
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#updateDeviceInterface(java.util.Collection)
	 */
	@Override
	public List<DeviceInterface> updateDeviceInterface(Collection<DeviceInterface> deviceInterfaces) throws ValidationException {
		try {
			LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();
			return ldu.updateDeviceInterface(deviceInterfaces);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Deletes a collection of LogicalDevice instances from the database.
	 * <p>
	 * An advice has before and after checks.
	 * 
	 * @param logicalDevices a collection of LogicalDevice instances that needs to be deleted from the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#deleteLogicalDevice(java.util.Collection)
	 */
	@Override
	public void deleteLogicalDevice(Collection<LogicalDevice> logicalDevices) throws ValidationException {
		JoinPoint point = Factory.makeJP(deleteLogicalDeviceStaticPart, this, this, logicalDevices);
		deleteLogicalDeviceAdvice(this, logicalDevices, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point,
				deleteLogicalDeviceStaticPart);
	}

	/**
	 * Deletes a collection of DeviceInterface instances from the database.
	 * 
	 * @param deviceInterfaces a collection of DeviceInterface instances that needs to be deleted from the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#deleteDeviceInterface(java.util.Collection)
	 */
	@Override
	public void deleteDeviceInterface(Collection<DeviceInterface> deviceInterfaces) throws ValidationException {
		try {
			LogicalDeviceDeleter ldd = new LogicalDeviceDeleter();
			ldd.deleteDeviceInterface(deviceInterfaces);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Adds a collection of child LogicalDevice instances to a parent LogicalDevice.
	 * 
	 * @param parentDevice a parent LogicalDevice
	 * @param childDevices a collection of LogicalDevice instances that needs to be added to the parent LogicalDevice.
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#addLogicalDevicesToLogicalDevice(oracle.communications.inventory.api.entity.LogicalDevice,
	 *      java.util.List)
	 */
	@Override
	public LogicalDevice addLogicalDevicesToLogicalDevice(LogicalDevice parentDevice, List<LogicalDevice> childDevices)
			throws ValidationException {
		try {
			LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();
			return ldu.addLogicalDevicesToLogicalDevice(parentDevice, childDevices);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Removes a collection of child LogicalDevices from a parent LogicalDevice.
	 * 
	 * @param parentDevice a parent LogicalDevice
	 * @param childDevices a collection of LogicalDevice instances that needs to be removed from the parent LogicalDevice
	 */
	@Override
	public LogicalDevice removeLogicalDevicesFromLogicalDevice(LogicalDevice parentDevice, Collection<LogicalDevice> childDevices)
			throws ValidationException {
		try {
			LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();
			return ldu.removeLogicalDevicesFromLogicalDevice(parentDevice, childDevices);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Gets the collection of parent LogicalDevices directly related to a LogicalDevice.
	 * 
	 * @param device a LogicalDevice instance
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getLogicalDevicesUp(oracle.communications.inventory.api.entity.LogicalDevice)
	 */
	@Override
	public List<LogicalDevice> getLogicalDevicesUp(LogicalDevice device) throws ValidationException {
		try {
			LogicalDeviceRetriever ldr = new LogicalDeviceRetriever();
			return ldr.getLogicalDevicesUp(device);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Gets a collection of child LogicalDevices directly related to a LogicalDevice.
	 * 
	 * @param device a LogicalDevice instance
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getLogicalDevicesDown(oracle.communications.inventory.api.entity.LogicalDevice)
	 */
	@Override
	public List<LogicalDevice> getLogicalDevicesDown(LogicalDevice device) throws ValidationException {
		try {
			LogicalDeviceRetriever ldr = new LogicalDeviceRetriever();
			return ldr.getLogicalDevicesDown(device);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Clones a collection of LogicalDevice instances.
	 * <p>
	 * An advice has before and after checks.
	 * 
	 * @param sourceLds a collection of LogicalDevice instances that will be cloned
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#copyLogicalDevices(java.util.Collection)
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<LogicalDevice> copyLogicalDevices(Collection<LogicalDevice> sourceLds) throws ValidationException {
		JoinPoint point = Factory.makeJP(copyLogicalDevicesStaticPart, this, this, sourceLds);
		return (List) copyLogicalDevicesAdvice(this, sourceLds, point, SpecBasedArgumentExtensionImpl.aspectOf(), null,
				point, copyLogicalDevicesStaticPart);
	}

	/**
	 * Clones a collection of LogicalDevice instances and saves them into a target LogicalDevice instance.
	 * 
	 * @param sourceLds
	 * @param targetLd
	 * @return copyOfLogicalDevices
	 */
	@Override
	public List<LogicalDevice> copyLogicalDevices(List<LogicalDevice> sourceLds, LogicalDevice targetLd)
			throws ValidationException {
		try {
			LogicalDeviceCopier ldc = new LogicalDeviceCopier();
			List<LogicalDevice> logicalDeviceObjects = ldc.copyLogicalDevices(sourceLds, targetLd);
			if (logicalDeviceObjects != null) {
				// The list is reversed in place before topology is created, so callers receive the
				// copies in the reverse order of the copier's result.
				Collections.reverse(logicalDeviceObjects);
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(logicalDeviceObjects);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return logicalDeviceObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Activations a collection of LogicalDevice instances.
	 * 
	 * @param logicalDevices a collection of LogicalDevice instances that needs to be activated
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#activateLogicalDevices(java.util.Collection)
	 */
	@Override
	public List<LogicalDevice> activateLogicalDevices(Collection<LogicalDevice> logicalDevices) throws ValidationException {
		try {
			LogicalDeviceActivatorDeactivator ldAd = new LogicalDeviceActivatorDeactivator();
			return ldAd.activateLogicalDevices(logicalDevices);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Deactivations a collection of LogicalDevice instances.
	 * 
	 * @param logicalDevices a collection of LogicalDevice instances that needs to be deactivated
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#deactivateLogicalDevices(java.util.Collection)
	 */
	@Override
	public List<LogicalDevice> deactivateLogicalDevices(Collection<LogicalDevice> logicalDevices) throws ValidationException {
		try {
			LogicalDeviceActivatorDeactivator ldAd = new LogicalDeviceActivatorDeactivator();
			return ldAd.deactivateLogicalDevices(logicalDevices);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Transitions a single entity; activation and deactivation of logical devices and flow interfaces are handled here.
	 * <p>
	 * An advice has before and after checks.
	 */
	@Override
	public boolean transition(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException {
		// The single-entity transition uses the global rule extension, unlike the spec-based
		// extension on create, update, delete and copy. It unwraps the boxed result of the advice.
		JoinPoint point = Factory.makeJP(transitionStaticPart, this, this, entity, businessAction);
		return Conversions.booleanValue(transitionAdvice(this, entity, businessAction, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, transitionStaticPart));
	}

	private void activateDeactivateLogicalDevices(LifeCycleManaged entity, Object businessAction) throws ValidationException {
		Collection<LogicalDevice> ldList = new ArrayList<LogicalDevice>();
		// The entity is cast without a check. Callers reach this only after testing that it is a
		// LogicalDevice.
		ldList.add((LogicalDevice) entity);
		// Any other action is ignored here. The caller sends only ACTIVATE and DEACTIVATE.
		if ((ResourceAction) businessAction == ResourceAction.ACTIVATE) {
			activateLogicalDevices(ldList);
		} else if ((ResourceAction) businessAction == ResourceAction.DEACTIVATE) {
			deactivateLogicalDevices(ldList);
		}
	}

	/**
	 * A generic method that transitions entities with a business action.
	 * 
	 * @param businessAction action to be performed on the entities.
	 * @param entities a collection of entities that needs to be transitioned.
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#transition(java.lang.Object, oracle.communications.inventory.api.LifeCycleManaged[])
	 */
	@Override
	public boolean transition(Object businessAction, LifeCycleManaged... entities) throws LifeCycleConstraintViolationException {

		boolean transitioned = true;

		try {
			
			// This returns true only when every entity has the same class and the first one is a
			// LogicalDevice or a LogicalDeviceConfigurationVersion.
			boolean logicalDevices = validateTransition(businessAction, entities);
			if (logicalDevices && businessAction instanceof ResourceAction
					&& ((ResourceAction) businessAction == ResourceAction.ACTIVATE || (ResourceAction) businessAction == ResourceAction.DEACTIVATE)) {
				// ACTIVATE and DEACTIVATE of logical devices go through the batch activator, not
				// the life-cycle engine. Failure is read from the feedback errors, not from an
				// exception.
				Collection<LogicalDevice> ldList = convert(entities);
				if ((ResourceAction) businessAction == ResourceAction.ACTIVATE) {
					activateLogicalDevices(ldList);
				} else {
					deactivateLogicalDevices(ldList);
				}
				if (FeedbackProviderImpl.hasErrors()) {
					transitioned = false;
				}
			} else {
				// Each array slot is replaced with its attached instance, so a caller that passed
				// an array sees the attached entities afterwards.
				for (int i = 0; i < entities.length; i++) {
					entities[i] = (LifeCycleManaged) attach((Persistent) entities[i]);
				}

				transitioned = super.transition(businessAction, entities);
			}
		} catch (ValidationException ve) {
			// Validation failures surface to callers as the life-cycle exception this method
			// declares.
			throw new LifeCycleConstraintViolationException(ve);
		} finally {
			// This runs on success and on failure, so pending changes are flushed and the business
			// interaction context is cleared after every transition.
			flushTransaction();
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			BusinessInteraction currentBI = null;
			biMgr.switchContext(currentBI, null);
		}
		return transitioned;
	}

	private boolean validateTransition(Object businessAction, LifeCycleManaged... entities) throws IllegalArgumentException {
		if (Utils.isEmpty(entities)) {
			log.exception("lifeCycle.invalidEntity", new IllegalArgumentException());
		}

		if (businessAction == null) {
			log.exception("lifeCycle.businessActionRequired", new IllegalArgumentException());
		}

		// Mixed classes in one call are rejected, so that the first entity can stand for the whole
		// array.
		Class previousClass = null;

		for (LifeCycleManaged entity : entities) {

			if (entity == null) {
				log.exception("lifeCycle.invalidEntity", new IllegalArgumentException());
			}

			if (!(entity instanceof LogicalResource) && !(entity instanceof LogicalDeviceConfigurationVersion)) {
				log.exception("logicalDevice.invalidClass", new IllegalArgumentException(), entity.getClass());
			}

			if (previousClass == null) {
				previousClass = entity.getClass();
			} else if (!previousClass.equals(entity.getClass())) {
				log.exception("logicalDevice.incompatibleClass", new IllegalArgumentException(), entity.getClass(), previousClass);
			}

		}

		// Only entities[0] decides the return value. The loop above requires that the others share
		// its class.
		if (entities[0] instanceof LogicalDevice) {
			return true;
		}
		if (entities[0] instanceof LogicalDeviceConfigurationVersion) {
			return true;
		}
		return false;
	}

	/**
	 * Every entity is cast to LogicalDevice, so a call must only hand over LogicalDevice
	 * instances.
	 */
	private List<LogicalDevice> convert(LifeCycleManaged... entities) throws IllegalArgumentException {
		List<LogicalDevice> ldList = new ArrayList<LogicalDevice>(entities.length);
		for (LifeCycleManaged entity : entities) {
			ldList.add((LogicalDevice) entity);
		}
		return ldList;
	}

	/**
	 * Associates a LogicalDevice instance with a collection of PhysicalDevice instances.
	 * 
	 * @param ld LogicalDevice instance that needs to be associated with a collection of PhysicalDevice instances.
	 * @param pdList PhysicalDevice collection instance that will be associated with the LogicalDevice instance
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#associateLogicalDevice(oracle.communications.inventory.api.entity.LogicalDevice,
	 *      java.util.List)
	 */
	@Override
	public LogicalDevice associateLogicalDevice(LogicalDevice ld, List<PhysicalDevice> pdList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			LogicalDevice ld1 = ldm.associateLogicalDevice(ld, pdList);
			// Topology is updated only when no feedback errors were recorded. pdList must then be
			// non-null, since it seeds the topology list.
			if (!FeedbackProviderImpl.hasErrors()) {
				// Only the physical devices are sent for topology here. The unassociate method
				// also adds the logical device.
				Collection<TopologyObject> topoObjs = new ArrayList<TopologyObject>(pdList);
				TopologyMsgHandler.updateTopology(topoObjs);
			}
			return ld1;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Unassociates a LogicalDevice instance from a collection of PhysicalDevice instances.
	 * 
	 * @param ld LogicalDevice instance that needs to be unassociated from a collection of PhysicalDevice instances
	 * @param pdList a collection of PhysicalDevice instances that will be unassociated from the LogicalDevice instance
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#unassociateLogicalDevice(oracle.communications.inventory.api.entity.LogicalDevice,
	 *      java.util.List)
	 */
	@Override
	public LogicalDevice unassociateLogicalDevice(LogicalDevice ld, List<PhysicalDevice> pdList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			LogicalDevice ld1 = ldm.unassociateLogicalDevice(ld, pdList);
			if (!FeedbackProviderImpl.hasErrors()) {
				Collection<TopologyObject> topoObjs = new ArrayList<TopologyObject>(pdList);
				// The returned logical device is added to the topology update along with the
				// physical devices.
				topoObjs.add(ld1);
				TopologyMsgHandler.updateTopology(topoObjs);
			}
			return ld1;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Maps or unmaps device interfaces as given by a list of DeviceInterfaceMapping instances.
	 * 
	 * @param diMapList a list of DeviceInterfaceMapping instances
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#mapDeviceInterfaces(java.util.Collection)
	 */
	@Override
	public void mapDeviceInterfaces(Collection<DeviceInterfaceMapping> diMapList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			ldm.mapDeviceInterfaces(diMapList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Gets the list of mapped Physical devices given a LogicalDevice instance.
	 * 
	 * @param ld a LogicalDevice instance
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getMappedPhysicalDevices(oracle.communications.inventory.api.entity.LogicalDevice)
	 */
	@Override
	public List<PhysicalDevice> getMappedPhysicalDevices(LogicalDevice ld) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getMappedPhysicalDevices(ld);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Gets the list of Physical devices mapped to a DeviceInterface instance.
	 * 
	 * @param di a DeviceInterface instance
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getMappedPhysicalDevicesOfDI(oracle.communications.inventory.api.entity.DeviceInterface)
	 */
	@Override
	public List<PhysicalDevice> getMappedPhysicalDevicesOfDI(DeviceInterface di) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getMappedPhysicalDevicesOfDI(di);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Gets the LogicalDevice instance that is mapped to a PhysicalDevice instance.
	 * 
	 * @param pd a PhysicalDevice instance
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getMappedLogicalDevice(oracle.communications.inventory.api.entity.PhysicalDevice)
	 */
	@Override
	public LogicalDevice getMappedLogicalDevice(PhysicalDevice pd) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getMappedLogicalDevice(pd);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Retrieves the device interfaces that match the mapping candidates.
	 * 
	 * @param lmoList list of {@code LogicalMappingObject}
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getDeviceInterfaceMappingCandidates(java.util.List)
	 */
	@Override
	public List<DeviceInterface> getDeviceInterfaceMappingCandidates(List<LogicalMappingObject> lmoList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getDeviceInterfaceMappingCandidates(lmoList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Retrieves the physical connectors that match the physical mapping candidates.
	 * 
	 * @param pmoList list of {@code PhysicalMappingObject}
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getPhysicalConnectorMappingCandidates(java.util.List)
	 */
	@Override
	public List<PhysicalConnector> getPhysicalConnectorMappingCandidates(List<PhysicalMappingObject> pmoList)
			throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getPhysicalConnectorMappingCandidates(pmoList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Retrieves the physical ports that match the physical mapping candidates.
	 * 
	 * @param pmoList list of {@code PhysicalMappingObject}
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getPhysicalPortMappingCandidates(java.util.List)
	 */
	@Override
	public List<PhysicalPort> getPhysicalPortMappingCandidates(List<PhysicalMappingObject> pmoList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getPhysicalPortMappingCandidates(pmoList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Gets the collection of DeviceInterfaces that have a mapping relationship with the provided LogicalDevice.
	 * 
	 * @param ldList LogicalDevice list instances
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getLogicalDeviceMappings(java.util.Collection)
	 */
	@Override
	public List<DeviceInterface> getLogicalDeviceMappings(Collection<LogicalDevice> ldList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getLogicalDeviceMappings(ldList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Get the list of objects that have Device Interface mapping relationships.
	 * 
	 * @param diList DeviceInterface Collection instances
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getDIMappings(java.util.Collection)
	 */

	@Override
	public List<DeviceInterfaceMappable> getDIMappings(Collection<DeviceInterface> diList) throws TransientObjectException,
			DeletedObjectException, ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getDIMappings(diList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Get the list of objects of PhysicalDevice type that have Device Interface mapping relationships.
	 * 
	 * @param pdList
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getPhysicalDeviceMappings(java.util.Collection)
	 */
	@Override
	public List<DeviceInterfaceMappable> getPhysicalDeviceMappings(Collection<PhysicalDevice> pdList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getPhysicalDeviceMappings(pdList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * 
	 * Get the list of objects of Equipment type that have Device Interface mapping relationships.
	 * 
	 * @param eqList
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getEquipmentMappings(java.util.Collection)
	 */
	@Override
	public List<DeviceInterfaceMappable> getEquipmentMappings(Collection<Equipment> eqList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			return ldm.getEquipmentMappings(eqList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * 
	 * Deletes mappings between the passed-in DeviceInterface instances and underlying physical ports and physical connectors.
	 * 
	 * @param dimList a collection of DeviceInterfaceMappable instances whose mappings need to be deleted
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#unmapPhysicalPortsAndConnectors(java.util.Collection)
	 */
	@Override
	public void unmapPhysicalPortsAndConnectors(Collection<DeviceInterfaceMappable> dimList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			ldm.unmapPhysicalPortsAndConnectors(dimList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * 
	 * Deletes mappings between the passed-in DeviceInterface instances and underlying physical ports and physical connectors and
	 * devices or equipment.
	 * 
	 * @param diList a collection of DeviceInterface instances whose mappings need to be deleted
	 *@see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#unmapDeviceInterfaces(java.util.Collection)
	 */
	@Override
	public void unmapDeviceInterfaces(Collection<DeviceInterface> diList) throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			ldm.unmapDeviceInterfaces(diList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Deletes mappings between the passed-in DeviceInterfaceMappable instances and underlying physical ports and physical connectors.
	 * 
	 * @param diMList a collection of DeviceInterfaceMappable instances whose mappings need to be deleted
	 *@see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#unmapDeviceInterfaceMappables(java.util.Collection)
	 */
	@Override
	public void unmapDeviceInterfaceMappables(Collection<DeviceInterfaceMappable> diMList) throws TransientObjectException,
			DeletedObjectException, ValidationException {

		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			ldm.unmapDeviceInterfaceMappables(diMList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Maps DeviceInterfaces specified by a list of LogicalMappingObjects to respective physical ports specified by a list of
	 * PhysicalMappingObjects.
	 * 
	 * @param lmoList a list of LogicalMappingObjects
	 * @param pmoList a respective list of PhysicalMappingObjects
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#mapDeviceInterfacesToPhysicalPorts(java.util.List,
	 *      java.util.List)
	 */
	@Override
	public void mapDeviceInterfacesToPhysicalPorts(List<LogicalMappingObject> lmoList, List<PhysicalMappingObject> pmoList)
			throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			ldm.mapDeviceInterfacesToPhysicalPorts(lmoList, pmoList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Map DeviceInterfaces specified by a list of LogicalMappingObjects to respective physical connectors specified by a list of
	 * PhysicalMappingObjects.
	 * 
	 * @param lmoList a list of LogicalMappingObjects
	 * @param pmoList a respective list of PhysicalMappingObjects
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#mapDeviceInterfacesToPhysicalConnectors(java.util.List,
	 *      java.util.List)
	 */
	@Override
	public void mapDeviceInterfacesToPhysicalConnectors(List<LogicalMappingObject> lmoList, List<PhysicalMappingObject> pmoList)
			throws ValidationException {
		try {
			LogicalDeviceMapper ldm = new LogicalDeviceMapper();
			ldm.mapDeviceInterfacesToPhysicalConnectors(lmoList, pmoList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Gets the instance of the {@code LogicalDevice} related to the {@code LogicalResource}.
	 * 
	 * @param logicalRes the representation entity
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#getNodeResource(oracle.communications.inventory.api.entity.common.LogicalResource)
	 */

	@Override
	public LogicalDevice getNodeResource(LogicalResource logicalRes) throws ValidationException {
		try {
			LogicalDeviceRetriever ldr = new LogicalDeviceRetriever();
			return ldr.getNodeResource(logicalRes);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * A launch point for validation before the completion of creating a LogicalDevice instance in the database.
	 * 
	 * @param ld LogicalDevice instance that is getting created in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#completeCreate(oracle.communications.inventory.api.entity.LogicalDevice)
	 */
	@Override
	public void completeCreate(LogicalDevice ld) throws ValidationException {
		// The completion checks log only when debug was on when this manager was built. Unlike the
		// public operations, they make no policy check.
		if (debugEnabled) {
			log.debug("", "Validate complete create LogicalDevice: " + ld.getId());
		}
		LogicalDeviceCreator lcc = new LogicalDeviceCreator();
		lcc.completeCreate(ld);
	}

	/**
	 * A launch point for validation before the completion of update a LogicalDevice instance in the database.
	 * 
	 * @param ld LogicalDevice instance that is getting update in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#completeUpdate(oracle.communications.inventory.api.entity.LogicalDevice)
	 */

	@Override
	public void completeUpdate(LogicalDevice ld) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Validate complete update LogicalDevice: " + ld.getId());
		}
		// The activity recorded on the device decides which completion check runs. Any activity
		// other than ACTIVATE or DEACTIVATE counts as an ordinary update.
		if (ld.getActivity() == Activity.ACTIVATE) {
			LogicalDeviceActivatorDeactivator ead = new LogicalDeviceActivatorDeactivator();
			ead.completeActivate(ld);
		} else if (ld.getActivity() == Activity.DEACTIVATE) {
			LogicalDeviceActivatorDeactivator ead = new LogicalDeviceActivatorDeactivator();
			ead.completeDeactivate(ld);
		} else {
			LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();
			ldu.completeUpdate(ld);
		}
	}

	/**
	 * A launch point for validation before the completion of deleting a LogicalDevice instance in the database.
	 * 
	 * @param ld LogicalDevice instance that is getting deleted in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#completeDelete(oracle.communications.inventory.api.entity.LogicalDevice)
	 */

	@Override
	public void completeDelete(LogicalDevice ld) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Validate complete delete LogicalDevice: " + ld.getId());
		}
		LogicalDeviceDeleter ldd = new LogicalDeviceDeleter();
		ldd.completeDelete(ld);
	}

	/**
	 * A launch point for validation before the completion of creating a DeviceInterface instance in the database.
	 * 
	 * @param di DeviceInterface instance that is getting created in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#completeCreate(oracle.communications.inventory.api.entity.DeviceInterface)
	 */
	@Override
	public void completeCreate(DeviceInterface di) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Validate complete delete DeviceInterface: " + di.getId());
		}
		LogicalDeviceCreator lcc = new LogicalDeviceCreator();
		lcc.completeCreate(di);
	}

	/**
	 * A launch point for validation before the completion of update a DeviceInterface instance in the database.
	 * 
	 * @param di DeviceInterface instance that is getting updated in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#completeUpdate(oracle.communications.inventory.api.entity.DeviceInterface)
	 */
	@Override
	public void completeUpdate(DeviceInterface di) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Validate complete update DeviceInterface: " + di.getId());
		}
		// An interface being activated or deactivated gets no update check here.
		if (di.getActivity() == Activity.ACTIVATE || di.getActivity() == Activity.DEACTIVATE) {
			// no op
		} else {
			LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();
			ldu.completeUpdate(di);
		}
	}

	/**
	 * A launch point for validation before the completion of deleting a DeviceInterface instance from the database.
	 * 
	 * @param di DeviceInterface instance that is getting deleted in the database.
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#completeDelete(oracle.communications.inventory.api.entity.DeviceInterface)
	 */

	@Override
	public void completeDelete(DeviceInterface di) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Validate complete delete DeviceInterface: " + di.getId());
		}
		LogicalDeviceDeleter ldd = new LogicalDeviceDeleter();
		ldd.completeDelete(di);
	}

	/**
	 * A launch point for validation before the completion of create a relationship between LogicalDevices instances in the database.
	 * 
	 * @param rel LogicalDevices instance that are related and is getting created in the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#completeCreate(oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel)
	 */

	@Override
	public void completeCreate(LogicalDeviceLogicalDeviceRel rel) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Validate complete delete LogicalDeviceLogicalDeviceRel: " + rel.toString());
		}
		LogicalDeviceUpdater lcc = new LogicalDeviceUpdater();
		lcc.completeCreate(rel);
	}

	/**
	 * A launch point for validation before the completion of delete a relationship from two LogicalDevices instances from the database.
	 * 
	 * @param rel LogicalDevices instance that are related and is getting deleted from the database
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#completeDelete(oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel)
	 */
	@Override
	public void completeDelete(LogicalDeviceLogicalDeviceRel rel) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Validate complete delete LogicalDeviceLogicalDeviceRel" + rel.toString());
		}
		LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();
		ldu.completeDelete(rel);
	}

	/**
	 * Disassociates a resource entity from a business interaction entity.
	 * 
	 * @param master the entity to disassociate
	 * @return true if the entity is a LogicalDevice and was deleted, otherwise false is returned.
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#disassociateEntityFromBusinessInteraction(oracle.communications.platform.persistence.Persistent)
	 */
	@Override
	public boolean disassociateEntityFromBusinessInteraction(Persistent master) throws ValidationException {
		// Logical devices are removed through the advised delete, so extension rules run for this
		// path too. Any other entity is left alone and reported with false.
		if (master instanceof LogicalDevice) {
			List<LogicalDevice> lds = new ArrayList<LogicalDevice>(1);
			lds.add((LogicalDevice) master);
			deleteLogicalDevice(lds);
			return true;
		}
		return false;
	}

	/**
	 * Checks that the {@code rateCode} of {@code DeviceInterfaceSpecification} instances is not changed while device interfaces
	 * of that specification exist.
	 * 
	 * @param persistentObjects Collection<Persistent>
	 * @return boolean
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#validateCartridgeDeployForDevices(java.util.Collection)
	 */
	@Override
	public boolean validateCartridgeDeployForDevices(Collection<Persistent> persistentObjects) throws ValidationException {

		log.debug("", "validateCartridgeDeployForDevices:Validate cartridge for deployment in Device");

		boolean returnValue = true;
		// A null or empty input counts as valid, and no finder is opened.
		if (persistentObjects == null) {
			return returnValue;
		}
		if (persistentObjects.isEmpty()) {
			return returnValue;
		}

		Finder finder = PersistenceHelper.makeFinder();
		try {
			for (Persistent persistentItem : persistentObjects) {

				log.debug("", "validateCartridgeDeployForDevices:Looping through persistentObjects");

				if (persistentItem instanceof DeviceInterfaceSpecification) {
					DeviceInterfaceSpecification diSpec = (DeviceInterfaceSpecification) persistentItem;

					log.debug("", "validateCartridgeDeployForDevices:Device Interface Specification received " + diSpec.getName());

					// Only a change to the rate code field is checked. Every other edit to a
					// specification is allowed here.
					if (!isDirty(diSpec, DeviceInterfaceSpecification._rateCode.getFieldName())) {

						log.debug("", "validateCartridgeDeployForDevices: DI Spec is not dirty for rate code so skipping"
								+ diSpec.getName());

						continue;
					}
					
					// This is the stored version of the specification, used to compare against the
					// incoming rate code.
					DeviceInterfaceSpecification oldDiSpec = finder.findNonManagedEntity(diSpec);
					if (oldDiSpec == null) {

						log.debug("", "validateCartridgeDeployForDevices: Old version of DI Spec doesn't exist "
								+ diSpec.getName());

						continue;
					}
					DeviceInterfaceSearchCriteria criteria = makeDeviceInterfaceSearchCriteria();
					criteria.setDeviceInterfaceSpecification(diSpec);
					// A COUNT search is used, so only the total count is needed. The list returned
					// by findDeviceInterface is ignored, and the count is read back from the
					// criteria.
					SearchPolicy searchPolicy = PersistenceHelper.makeSearchPolicy();
					searchPolicy.setSearchResultsOption(SearchResultsOption.COUNT);
					criteria.setSearchPolicy(searchPolicy);
					findDeviceInterface(criteria);
					Long count = criteria.getTotalCount();
					// The Long is unboxed for this comparison, so getTotalCount must not be null
					// at this point.
					if (count == 0) {

						log.debug("", "validateCartridgeDeployForDevices: No DI instances exist for this spec " + diSpec.getName());

						continue;
					}

					// These empty strings are used only in debug messages. The checks below test
					// the rate codes themselves, not these strings.
					String oldRateCode = "";
					String newRateCode = "";

					if (oldDiSpec.getRateCode() != null) {
						oldRateCode = oldDiSpec.getRateCode().getName();
					}
					if (diSpec.getRateCode() != null) {
						newRateCode = diSpec.getRateCode().getName();
					}

					// Removing a rate code while instances exist records a validation error and
					// clears the result. The loop then goes on to the next item.
					if ((oldDiSpec.getRateCode() != null) && (diSpec.getRateCode() == null)) {

						log.debug("", "validateCartridgeDeployForDevices: Validation error thrown for spec" + diSpec.getName()
								+ " Rate Code Old [" + oldRateCode + "] Rate Code New [" + newRateCode + "]");

						log.validationError("logicalDevice.rateCodeUpdateProhibited", oldDiSpec.getRateCode().getName(), "[]",
								diSpec.getName());
						returnValue = false;
					}

					// Adding a rate code where there was none is allowed even when instances
					// exist.
					if ((oldDiSpec.getRateCode() == null) && (diSpec.getRateCode() != null)) {

						log.debug("", "validateCartridgeDeployForDevices: No validation error for spec" + diSpec.getName()
								+ " Rate Code Old [" + oldRateCode + "] Rate Code New [" + newRateCode + "]");

						continue;
					}

					// Changing one rate code to a different one, as decided by equals, is rejected
					// while instances exist.
					if ((oldDiSpec.getRateCode() != null) && (diSpec.getRateCode() != null)
							&& (!(oldDiSpec.getRateCode().equals(diSpec.getRateCode())))) {

						log.debug("", "validateCartridgeDeployForDevices: Validation error thrown for spec" + diSpec.getName()
								+ " Rate Code Old [" + oldRateCode + "] Rate Code New [" + newRateCode + "]");

						returnValue = false;
						log.validationException("logicalDevice.rateCodeUpdateProhibited", new ValidationException(),
								oldDiSpec.getRateCode().getName(), diSpec.getRateCode().getName(), diSpec.getName());

					}
				}
			}
		} finally {
			// The finder is closed on every path, including when a validation exception leaves the
			// loop.
			if (finder != null) {
				finder.close();
				finder = null;
			}

		}
		log.debug("", "validateCartridgeDeployForDevices: Completed validation ");

		return returnValue;
	}

	@Override
	public LogicalDevice cloneLogicalDevice(LogicalDevice sourceLd, NetworkEntityLocation nel, String logDevNamePrefix,
			String phyDevNamePrefix, String eqNamePrefix, List<String> lmoExcludedList,
			HashMap<String, List<String>> pmoExcludedList) throws ValidationException {

		// ld.getId is read only under debug, so a null sourceLd fails at the copier instead of
		// here when debug is off.
		if (debugEnabled) {
			log.debug("", "Cloning LogicalDevice : " + sourceLd.getId());
		}
		try {
			LogicalDeviceCopier copier = new LogicalDeviceCopier();
			return copier.cloneLogicalDevice(sourceLd, nel, logDevNamePrefix, phyDevNamePrefix, eqNamePrefix,
					lmoExcludedList, pmoExcludedList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Creates logical devices from a model, flushing them every time the FLUSH_TRIGGER_BUFFER_SIZE is reached.
	 * 
	 * @param startingId - the first numeric id, or empty to let the ids be generated.
	 * @param quantity - int quantity is the batch size in one request.
	 * @param logicalDeviceModel - the logical device the new ones are copied from.
	 */
	@Override
	public void createLogicalDevices(String startingId, int quantity, LogicalDevice logicalDeviceModel) throws ValidationException {
		// Manual ids are padded to keep the leading zeros of startingId. For example, "007" keeps
		// "00" and starts numbering at 7.
		String leadingZeroes = "";
		long startId = 0;
		long initValue = 1;
		List<LogicalDevice> logicalDevices = new ArrayList<LogicalDevice>();
		boolean manualIdGeneration = false;

		// A specification that requires manual ids cannot be bulk created without a starting id.
		// The model must have a specification, because it is read here.
		if (Utils.isEmpty(startingId) && logicalDeviceModel.getSpecification().getEnterIdManually()) {
			log.validationError(null, "Please enter Starting ID");
			return;
		}

		// Only the upper bound is checked. A quantity of zero or less passes and simply creates
		// nothing, because loopCount then falls below startId.
		if (quantity > ENTITY_MAX_CREATE_RANGE) {
			log.validationError("rangeCreate.maxExceeded", ENTITY_MAX_CREATE_RANGE);
			return;
		}

		if (!Utils.isEmpty(startingId)) {
			// The last character is never counted, so "007" yields "00" and "000" yields "00", not
			// "000".
			for (int i = 0; i < startingId.length() - 1; i++) {
				if (startingId.charAt(i) == '0') {
					leadingZeroes = leadingZeroes + "0";
				} else {
					break;
				}
			}
			try {
				// Long parsing accepts leading zeros, so "007" gives 7. The zeros survive only
				// through leadingZeroes.
				startId = Long.valueOf(startingId).longValue();
			} catch (NumberFormatException nfe) {
				log.validationException(null, new ValidationException("Starting ID has to be numeric."));
			}

		}
		LogicalDeviceCreator ldc = new LogicalDeviceCreator();
		long loopCount;
		// A start id of 0, either from an empty string or from one like "000", means ids are not
		// set here, and the index is only a counter from 0 to quantity - 1. With startingId "7"
		// and quantity 5, the loop runs from 7 to 11 and creates five devices.
		if (startId == 0) {
			loopCount = quantity - 1;
		} else {
			manualIdGeneration = true;
			initValue = startId;
			loopCount = startId + (quantity - 1);
		}

		LogicalDevice logicalDevice = null;
		List<LogicalDevice> firstList = new ArrayList<LogicalDevice>();

		// several devices may not share one network entity code without a property location
		if (quantity > 1 && logicalDeviceModel.getPropertyLocation() == null && logicalDeviceModel.getNetworkEntityCode() != null) {
			log.validationException("logicalDevice.bulkCreation.sameNEC", new ValidationException());
		}
		// The loop bound is inclusive, so loopCount is the id of the last device and not a count.
		for (long i = startId; i <= loopCount; i++) {
			logicalDevice = this.makeLogicalDevice();
			populateLogicalDevice(logicalDeviceModel, logicalDevice, leadingZeroes, i, manualIdGeneration);
			// keep the shortened padding for the ids that follow a digit rollover
			if (manualIdGeneration && i > startId && leadingZeroes.length() > 0
					&& Long.valueOf(i).toString().length() > Long.valueOf(i - 1L).toString().length()) {
				leadingZeroes = leadingZeroes.substring(1);
			}
			// Create the first LogicalDevice to validate all specified features
			if (i == startId) {
				// The first device is created alone and ahead of the rest. If it comes back empty,
				// the method returns before any other device is made.
				firstList.add(logicalDevice);
				firstList = ldc.createLogicalDevice(firstList, false);
				if (Utils.checkNull(firstList)) {
					return;// creation failed
				}
			} else {
				// Every later device is buffered, so logicalDevices never holds the first device
				// before creation.
				logicalDevices.add(logicalDevice);
			}

			// A batch is created when the buffer reaches a multiple of FLUSH_TRIGGER_BUFFER_SIZE,
			// or on the last id. If that size were 100, quantity 250 would report batches of 101
			// (100 plus the first device), 100 and 49. When quantity is 1, the first iteration is
			// also the last, so this step runs with an empty buffer.
			if ((((logicalDevices.size() != 0)) && (logicalDevices.size() % FLUSH_TRIGGER_BUFFER_SIZE == 0)) || (i == loopCount)) {
				logicalDevices = ldc.createLogicalDevice(logicalDevices, true);
				if (Utils.checkNull(logicalDevices)) {
					return;// creation failed
				}
				// The first device joins only the first batch after that batch is created. It is
				// never passed to the creator twice, but it still gets topology and the
				// post-create hook. Clearing firstList keeps it out of later batches.
				logicalDevices.addAll(firstList);
				firstList.clear();
				if (logicalDevices != null) {
					List<TopologyObject> topObjects = new ArrayList<TopologyObject>(logicalDevices);
					TopologyMsgHandler.createTopology(topObjects, true);
				}
				// post create hook
				postCreateLogicalDevice(logicalDevices);
				// Each batch is flushed before the buffer is replaced, so a failure in a later
				// batch returns without touching batches already flushed.
				flushTransaction(true);
				// A new list is used because the reference now points at the creator's result,
				// which also holds the first device.
				logicalDevices = new ArrayList<LogicalDevice>();
			}
		}
	}

	/**
	 * Populates the new {@link LogicalDevice} from the model. When manualId is set, the id is currentId prefixed with the
	 * leading zeroes.
	 */
	private void populateLogicalDevice(LogicalDevice baseLogicalDevice, LogicalDevice targetLogicalDevice, String leadingZeroes,
			long currentId, boolean manualId) {
		// The id is set only for manual numbering. Otherwise it is left unset on the new device.
		if (manualId) {
			// Only the call whose currentId gains a digit drops one zero. With leadingZeroes "00",
			// currentId 9 gives "009" and currentId 10 gives "010".
			if (Long.valueOf(currentId).toString().length() > Long.valueOf(currentId - 1L).toString().length()) {
				// drop one leading zero when the number gains a digit
				if (leadingZeroes.length() > 0) {
					leadingZeroes = leadingZeroes.substring(1);
				}
			}
			String prefix = leadingZeroes + Long.valueOf(currentId).toString();
			targetLogicalDevice.setId(prefix);
		}

		targetLogicalDevice.setSpecification(baseLogicalDevice.getSpecification());
		// Name, description, location and characteristics are copied from the model as they are,
		// so every device in a bulk run shares the model's name.
		targetLogicalDevice.setName(baseLogicalDevice.getName());
		targetLogicalDevice.setDescription(baseLogicalDevice.getDescription());
		((LogicalDeviceDAO) targetLogicalDevice).setNetworkLocationEntityCode(baseLogicalDevice.getNetworkLocationEntityCode());
		targetLogicalDevice.setPropertyLocation(baseLogicalDevice.getPropertyLocation());
		CharacteristicHelper.copyCharacteristics((CharacteristicExtensible) baseLogicalDevice,
				(CharacteristicExtensible) targetLogicalDevice);

	}

	/**
	 * 
	 * Post create hook.The overridden method will contain code that should be invoked after creating logical devices
	 * 
	 * @param logicalDevices - the logical devices that have been created.
	 * @see #createLogicalDevices(String, int, LogicalDevice)
	 */
	@Override
	public void postCreateLogicalDevice(Collection<LogicalDevice> logicalDevices) {
		// This hook runs once per flushed batch in createLogicalDevices, before that batch's
		// transaction flush. The batch passed in includes the first device.
		return;
	}

	/**
	 * To Validate the relation of LogicalDevice & LogicalDevice Account.
	 * 
	 * @param parentLd
	 * @param childLda
	 * @return
	 * @throws ValidationException
	 */

	public boolean isValidToRelate(LogicalDevice parentLd, LogicalDeviceAccount childLda) throws ValidationException {
		LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();

		return ldu.isValidToRelate(parentLd, childLda);
	}

	/**
	 * Creates a {@code FlowInterface} instance
	 * 
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#makeFlowInterface()
	 */

	@Override
	public FlowInterface makeFlowInterface() {
		return makeEntity(FlowInterface.class);
	}

	/**
	 * Updates the {@code FlowInterface} persistent entities with the collection of {@code FlowInterface}
	 * 
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#updateFlowInterface(java.util.Collection)
	 */

	@Override
	public List<FlowInterface> updateFlowInterface(Collection<FlowInterface> flowInterfaces) throws ValidationException {
		try {
			LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();
			return ldu.updateFlowInterface(flowInterfaces);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * deletes the list of {@code FlowInterface}
	 * 
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#deleteFlowInterface(java.util.Collection)
	 */

	@Override
	public void deleteFlowInterface(Collection<FlowInterface> flowInterfaces) throws ValidationException {
		try {
			LogicalDeviceDeleter ldd = new LogicalDeviceDeleter();
			ldd.deleteFlowInterface(flowInterfaces);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	private void validateDisconnectFlowInterfaces(Collection<FlowInterface> flowInterfaces) {

		for (FlowInterface fi : flowInterfaces) {

			// no checks are made

		}

	}

	/**
	 * Transitions each {@code FlowInterface} with the DISCONNECT action and sets its admin state to END_OF_LIFE.
	 */

	public void disconnectFlowInterface(Collection<FlowInterface> flowInterfaces) throws ValidationException {
		try {
			validateDisconnectFlowInterfaces(flowInterfaces);

			// Each flow interface goes through the advised single-entity transition. The admin
			// state is then set to END_OF_LIFE whatever that transition returns.
			for (FlowInterface flowInterface : flowInterfaces) {
				transition(flowInterface, ResourceAction.DISCONNECT);
				flowInterface.setAdminState(InventoryState.END_OF_LIFE);
			}
		} finally {

			// The policy check runs even if a transition throws partway through the loop.
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * 
	 * Activates or deactivates the {@code FlowInterface} as given by the action.
	 * 
	 */

	private void activateDeactivateFlowInterfaces(LifeCycleManaged entity, ResourceAction resourceAction)
			throws ValidationException {

		// The flow interface is wrapped in a one-element list because the activator works on
		// collections.
		Collection<FlowInterface> flowInterfaceList = new ArrayList<FlowInterface>();
		flowInterfaceList.add((FlowInterface) entity);

		// Any action other than ACTIVATE or DEACTIVATE does nothing here.
		if (resourceAction.equals(ResourceAction.ACTIVATE)) {
			activateFlowInterfaces(flowInterfaceList);
		} else if (resourceAction.equals(ResourceAction.DEACTIVATE)) {
			deactivateFlowInterfaces(flowInterfaceList);
		}
	}

	/**
	 * 
	 * If the conditions are satisfied, this method will activate the collection of {@code FlowInterface}.
	 * 
	 */
	private List<FlowInterface> activateFlowInterfaces(Collection<FlowInterface> flowInterfaceList) throws ValidationException {
		try {
			FlowInterfaceActivatorDeactivator flowInterfaceActivatorDeactivator = new FlowInterfaceActivatorDeactivator();
			return flowInterfaceActivatorDeactivator.activateFlowInterfaces(flowInterfaceList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * 
	 * If the conditions are satisfied, this method will deactivate collection of {@code FlowInterface}
	 * 
	 */

	private List<FlowInterface> deactivateFlowInterfaces(Collection<FlowInterface> flowInterfaceList) throws ValidationException {
		try {
			FlowInterfaceActivatorDeactivator flowInterfaceActivatorDeactivator = new FlowInterfaceActivatorDeactivator();
			return flowInterfaceActivatorDeactivator.deactivateFlowInterfaces(flowInterfaceList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Creates a {@code ExtendedLogicalDeviceSearchCriteria} instance.
	 * 
	 * @see oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager#makeExtendedLogicalDeviceSearchCriteria()
	 */
	@Override
	public ExtendedLogicalDeviceSearchCriteria makeExtendedLogicalDeviceSearchCriteria() {
		return new ExtendedLogicalDeviceSearchCriteriaImpl();
	}

	private static List<LogicalDevice> createLogicalDeviceBody(LogicalDeviceManagerImpl manager,
			Collection<LogicalDevice> logicalDevices, JoinPoint point) throws ValidationException {
		try {
			LogicalDeviceCreator ldc = new LogicalDeviceCreator();
			List<LogicalDevice> logicalDeviceObjects = ldc.createLogicalDevice(logicalDevices, false);
			// A null result from the creator skips topology and is returned as null.
			if (logicalDeviceObjects != null) {
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(logicalDeviceObjects);
				TopologyMsgHandler.createTopology(topObjects);
			}
			return logicalDeviceObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	// Runs the extension rules (before, instead, after) configured for the call around the method body.
	private static Object createLogicalDeviceAdvice(LogicalDeviceManagerImpl manager, Collection<LogicalDevice> logicalDevices,
			JoinPoint thisJoinPoint, SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint, JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) throws ValidationException {
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectInstance);
			// If setting up the mediator throws, the warning is logged and the plain body still
			// runs, so a broken extension setup never blocks creation.
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
					adviceJoinPoint, thisEnclosingJoinPointStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = createLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		// When the mediator is invalid, the plain body runs with no BEFORE, INSTEAD or AFTER rule.
		// The update, delete, copy and transition advice methods below use this same flow.
		if (!mediator.isValid()) {
			result = createLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// The static parts are built with kind "method-execution", so this branch calls the
			// body directly. doProceed is used only for any other kind.
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = createLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			// From here on, an AFTER rule reuses the result already computed instead of running
			// the body a second time.
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			// An INSTEAD rule replaces the result with whatever the rule left in the context.
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			// With INSTEAD and AFTER rules but no BEFORE rule, the body does not run here; the
			// INSTEAD value is handed to the AFTER rule.
			if (needToProceed) {
				result = createLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			}
			// The AFTER rule sees the current result through the context and may replace it, so
			// the value read back afterwards is what the caller receives.
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	private static List<LogicalDevice> updateLogicalDeviceBody(LogicalDeviceManagerImpl manager,
			Collection<LogicalDevice> logicalDevices, JoinPoint point) throws ValidationException {
		try {
			LogicalDeviceUpdater ldu = new LogicalDeviceUpdater();
			List<LogicalDevice> logicalDeviceObjects = ldu.updateLogicalDevice(logicalDevices);
			// Topology is updated only for a non-empty result, so a null or empty update sends no
			// topology message.
			if (!Utils.isEmpty(logicalDeviceObjects)) {
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(logicalDeviceObjects);
				TopologyMsgHandler.updateTopology(topObjects);
			}
			return logicalDeviceObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	private static Object updateLogicalDeviceAdvice(LogicalDeviceManagerImpl manager, Collection<LogicalDevice> logicalDevices,
			JoinPoint thisJoinPoint, SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint, JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) throws ValidationException {
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectInstance);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
					adviceJoinPoint, thisEnclosingJoinPointStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = updateLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = updateLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = updateLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = updateLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	private static void deleteLogicalDeviceBody(LogicalDeviceManagerImpl manager, Collection<LogicalDevice> logicalDevices,
			JoinPoint point) throws ValidationException {
		try {
			LogicalDeviceDeleter ldd = new LogicalDeviceDeleter();
			ldd.deleteLogicalDevice(logicalDevices);
			// Topology is removed using the caller's collection, after the deleter has run.
			if (logicalDevices != null) {
				List<TopologyObject> topObjects = new ArrayList<TopologyObject>(logicalDevices);
				TopologyMsgHandler.deleteTopology(topObjects);
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	private static Object deleteLogicalDeviceAdvice(LogicalDeviceManagerImpl manager, Collection<LogicalDevice> logicalDevices,
			JoinPoint thisJoinPoint, SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint, JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) throws ValidationException {
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectInstance);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
					adviceJoinPoint, thisEnclosingJoinPointStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			// Delete has no return value, so the result stays null unless an INSTEAD or AFTER rule
			// places one in the context.
			deleteLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			deleteLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				deleteLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
				result = null;
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				deleteLogicalDeviceBody(manager, logicalDevices, thisJoinPoint);
				result = null;
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List copyLogicalDevicesBody(LogicalDeviceManagerImpl manager, Collection<LogicalDevice> sourceLds,
			JoinPoint point) throws ValidationException {
		try {
			LogicalDeviceCopier ldc = new LogicalDeviceCopier();
			List logicalDeviceObjects = ldc.copyLogicalDevices(sourceLds);
			if (logicalDeviceObjects != null) {
				// The reversal is done in place, and the same reversed list is returned through
				// the advice. Only the topology uses the connected copies.
				Collections.reverse(logicalDeviceObjects);
				// Topology is built from connected instances, while the caller gets the list as
				// the copier returned it, reversed.
				List topObjects = new ArrayList(manager.connect(logicalDeviceObjects));
				TopologyMsgHandler.createTopology(topObjects);
			}
			return logicalDeviceObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	private static Object copyLogicalDevicesAdvice(LogicalDeviceManagerImpl manager, Collection<LogicalDevice> sourceLds,
			JoinPoint thisJoinPoint, SpecBasedArgumentExtension aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint, JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) throws ValidationException {
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectInstance);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspectInstance,
					adviceJoinPoint, thisEnclosingJoinPointStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = copyLogicalDevicesBody(manager, sourceLds, thisJoinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = copyLogicalDevicesBody(manager, sourceLds, thisJoinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = copyLogicalDevicesBody(manager, sourceLds, thisJoinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = copyLogicalDevicesBody(manager, sourceLds, thisJoinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	private static boolean transitionBody(LogicalDeviceManagerImpl manager, LifeCycleManaged entity, Object businessAction,
			JoinPoint point) throws LifeCycleConstraintViolationException {
		boolean transitioned = true;
		try {
			// Life-cycle managed entities are accepted only as logical resources, configuration
			// versions or flow interfaces. The checks report through the log before any work is
			// done.
			if (entity == null) {
				log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
			}
			if (businessAction == null) {
				log.validationException("lifeCycle.businessActionRequired", new IllegalArgumentException());
			}
			if (!(entity instanceof LogicalResource) && !(entity instanceof LogicalDeviceConfigurationVersion)
					&& !(entity instanceof FlowInterface) && !(entity instanceof DeviceInterfaceConfigurationVersion)) {
				log.validationException("logicalDevice.invalidClass", new IllegalArgumentException(), entity.getClass());
			}
			// For a single LogicalDevice, ACTIVATE and DEACTIVATE use the same batch activator as
			// the public activate methods. A feedback error turns the result into false.
			if (entity instanceof LogicalDevice && businessAction instanceof ResourceAction
					&& ((ResourceAction) businessAction == ResourceAction.ACTIVATE
					|| (ResourceAction) businessAction == ResourceAction.DEACTIVATE)) {
				manager.activateDeactivateLogicalDevices(entity, businessAction);
				if (FeedbackProviderImpl.hasErrors()) {
					transitioned = false;
				}
			} else if (entity instanceof FlowInterface && businessAction instanceof ResourceAction
					&& ((ResourceAction) businessAction == ResourceAction.ACTIVATE
					|| (ResourceAction) businessAction == ResourceAction.DEACTIVATE)) {
				manager.activateDeactivateFlowInterfaces(entity, (ResourceAction) businessAction);
				if (FeedbackProviderImpl.hasErrors()) {
					transitioned = false;
				}
			} else {
				// Every other entity or action is connected first and then handed to the inherited
				// life-cycle transition.
				entity = (LifeCycleManaged) manager.connect((Persistent) entity);
				transitioned = manager.superTransition(entity, businessAction);
			}
			return transitioned;
		} catch (ValidationException ve) {
			throw new LifeCycleConstraintViolationException(ve);
		}
	}

	private static Object transitionAdvice(LogicalDeviceManagerImpl manager, LifeCycleManaged entity, Object businessAction,
			JoinPoint thisJoinPoint, GlobalRuleExtension aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint, JoinPoint.StaticPart thisEnclosingJoinPointStaticPart)
			throws LifeCycleConstraintViolationException {
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectInstance);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectInstance,
					adviceJoinPoint, thisEnclosingJoinPointStaticPart);
		} catch (Exception ex) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(ex.getMessage(), null);
			result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, thisJoinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, thisJoinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, thisJoinPoint));
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, thisJoinPoint));
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	/**
	 * Each kind string must stay "method-execution", because the advice methods compare against
	 * that literal to decide whether to call the body directly.
	 */
	private static void initStaticParts() {
		Factory factory = new Factory("LogicalDeviceManagerImpl.java", LogicalDeviceManagerImpl.class);
		createLogicalDeviceStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-createLogicalDevice-oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceManagerImpl-java.util.Collection:-logicalDevices:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
				201);
		updateLogicalDeviceStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-updateLogicalDevice-oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceManagerImpl-java.util.Collection:-logicalDevices:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
				251);
		deleteLogicalDeviceStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-deleteLogicalDevice-oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceManagerImpl-java.util.Collection:-logicalDevices:-oracle.communications.inventory.api.exception.ValidationException:-void-"),
				282);
		copyLogicalDevicesStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-copyLogicalDevices-oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceManagerImpl-java.util.Collection:-sourceLds:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
				380);
		transitionStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-transition-oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceManagerImpl-oracle.communications.inventory.api.LifeCycleManaged:java.lang.Object:-entity:businessAction:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-boolean-"),
				466);
	}

	/**
	 * This exists so that the static transitionBody can reach the inherited transition. It cannot
	 * use super itself.
	 */
	private boolean superTransition(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException {
		return super.transition(entity, businessAction);
	}
}
