package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.PhysicalJumperPhysicalPortRel;
import oracle.communications.inventory.api.entity.PhysicalJumperVersion;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.platform.entity.impl.PhysicalJumperVersionDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
		extends BaseInvManager implements ConnectivityManager<E, P, N> {
	
	private final Log log = LogFactory.getLog(ConnectivityManager.class);
	
	private static JoinPoint.StaticPart ajc$tjp_8;
	
	/**
	 * Returns true only when both devices resolve through their network location entity codes to
	 * equal property locations that are both network locations. A null device, a null code, an
	 * unresolved location or a ValidationException during lookup gives false.
	 */
	public boolean isNetworkLocationSame(LogicalDevice fromLd, LogicalDevice toLd) {
		
		boolean isSameNetworkLocation = false;
		try {
			if (fromLd == null || toLd == null) {
				return isSameNetworkLocation;
			}
			
			String fromNLEC = fromLd.getNetworkLocationEntityCode();
			String toNLEC = toLd.getNetworkLocationEntityCode();
			LocationManager locationManager = PersistenceHelper.makeLocationManager();
			if (fromNLEC == null || toNLEC == null) {
				return isSameNetworkLocation;
			}
			NetworkEntityLocation fromNEL = locationManager.findNetworkEntityLocation(fromNLEC);
			NetworkEntityLocation toNEL = locationManager.findNetworkEntityLocation(toNLEC);
			
			PropertyLocation fromLocation = null;
			PropertyLocation toLocation = null;
			if (fromNEL == null || toNEL == null) {
				return false;
			}
			// A NetworkEntityCode is mapped to its property location; a PropertyLocation is used
			// as is.
			if (fromNEL instanceof NetworkEntityCode) {
				NetworkEntityCode fromNEC = (NetworkEntityCode)fromNEL;
				fromLocation = fromNEC.getPropertyLocation();
			} else if (fromNEL instanceof PropertyLocation) {
				fromLocation = (PropertyLocation)fromNEL;
			}
			if (toNEL instanceof NetworkEntityCode) {
				NetworkEntityCode toNEC = (NetworkEntityCode)toNEL;
				toLocation = toNEC.getPropertyLocation();
			} else if (toNEL instanceof PropertyLocation) {
				toLocation = (PropertyLocation)toNEL;
			}
			if (!fromLocation.isNetworkLocation()) {
				return false;
			}
			if (toLocation.isNetworkLocation()) {
				if (fromLocation != null && fromLocation.equals(toLocation)) {
					isSameNetworkLocation = true;
				}
				return isSameNetworkLocation;
			} else {
				return false;
			}
		} catch (ValidationException e) {
			return isSameNetworkLocation;
		}
	}
	
	/**
	 * The business interaction context is cleared while the jumper is built; finally restores it
	 * even when creation fails.
	 */
	private PhysicalJumper processCreatePhysicalJumper(final DeviceInterface fromDi, DeviceInterface toDi,
			String connIdent, InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
		
		BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
		PhysicalJumper pj = null;
		try {
			ConnectivityUtils.switchContext(null);
			pj = makePhysicalJumper();
			// The jumper is persisted first and id, binding and name are set afterwards. The flush
			// writes them before the device interfaces are attached.
			pj = createEntity(pj);
			DeviceInterface from = (DeviceInterface)connect(fromDi);
			DeviceInterface to = (DeviceInterface)connect(toDi);
			// The id is drawn from the Pipe sequence, so jumpers and cross connects share
			// numbering with pipes.
			pj.setId((String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(Pipe.class)))));
			pj.setLifeCycleBinding(lifeCycleBound);
			String name = null;
			// A null or any other binding falls through to the plain name, since == against null
			// is simply false.
			if (lifeCycleBound == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
				name = "Jumper (Trail-bound)";
			} else if (lifeCycleBound == InterConnectionLifeCycleBinding.HARDWIRED) {
				name = "Jumper (Hardwired)";
			} else {
				name = "Jumper";
			}
			pj.setName(name);
			pj.setConnectivityIdentifier(connIdent);
			flushTransaction();
			pj.getDeviceInterfaces().add(from);
			pj.getDeviceInterfaces().add(to);
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
		return pj;
	}
	
	/**
	 * Unlike the jumper, the cross connect is fully populated before createEntity. HARDWIRED has
	 * no name of its own here and gets the plain name.
	 */
	private CrossConnect processCreateCrossConnect(final DeviceInterface fromDi, DeviceInterface toDi, String connIdent,
			InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
		
		BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
		CrossConnect cc = null;
		try {
			ConnectivityUtils.switchContext(null);
			cc = makeCrossConnect();
			DeviceInterface from = (DeviceInterface)connect(fromDi);
			DeviceInterface to = (DeviceInterface)connect(toDi);
			cc.getDeviceInterfaces().add(from);
			cc.getDeviceInterfaces().add(to);
			cc.setId((String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(Pipe.class)))));
			cc.setLifeCycleBinding(lifeCycleBound);
			String name = null;
			if (lifeCycleBound == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
				name = "Cross Connect (Trail-bound)";
			} else if (lifeCycleBound == InterConnectionLifeCycleBinding.INTERFACE_BOUND) {
				name = "Cross Connect (Interface-bound)";
			} else {
				name = "Cross Connect";
			}
			cc.setName(name);
			cc.setConnectivityIdentifier(connIdent);
			cc = createEntity(cc);
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
		return cc;
	}
	
	/**
	 * The binding must be TRAIL_BOUND, and any current consumer must be this trail. The policy
	 * check runs in finally, so it happens whether or not validation throws.
	 */
	private void validateDeleteTrailBoundInterConnection(Pipe trail, InterConnection ic) throws ValidationException {
		if (ic == null) {
			log.validationException("connectivity.interConnectionIsNull", new IllegalArgumentException(),
					new Object[] {});
		}
		if (trail == null) {
			log.validationException("connectivity.trailIsNull", new IllegalArgumentException(), new Object[] {});
		}
		if (!ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
			log.validationException("connectivity.delete.notATrailBoundInterConnection",
					new IllegalArgumentException(), new Object[] {});
		}
		
		try {
			validateAssignmentConsumer(trail, ic);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Passes when there is no current consumer. Otherwise the consumer must be this very trail,
	 * compared by identity.
	 */
	private void validateAssignmentConsumer(Pipe trail, Connectivity conn) throws ValidationException {
		try {
			Pipe consumer = getCurrentAssignmentConsumer(conn);
			if (consumer != null && consumer != trail) {
				log.validationException("connectivity.delete.consumerTrailMismatch", new IllegalArgumentException(),
						new Object[] { trail.getId() });
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Only a PipeAssignmentToPipe yields a consumer; any other assignment kind gives null.
	 */
	private Pipe getCurrentAssignmentConsumer(Pipe conn) throws ValidationException {
		Pipe consumer = null;
		PipeAssignment pa = getPipeCurrentAssignment(conn);
		if (pa != null && pa instanceof PipeAssignmentToPipe) {
			consumer = ((PipeAssignmentToPipe)pa).getPipeConsumer();
		}
		return consumer;
	}
	
	/**
	 * A null or empty list is reported before the per-item checks.
	 */
	private void validateDeleteInterConnections(List<InterConnection> ics) throws ValidationException {
		if (Utils.isEmpty(ics)) {
			log.validationException("connectivity.interConnectionListIsNull", new IllegalArgumentException(),
					new Object[] {});
			
		}
		try {
			for (InterConnection ic : ics) {
				validateDeleteInterConnection(ic);
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Trail-bound inter connections are refused here and must go through
	 * deleteTrailBoundInterConnection. One with a current assignment is also refused.
	 */
	private void validateDeleteInterConnection(InterConnection ic) throws ValidationException {
		if (ic == null) {
			log.validationException("connectivity.interConnectionIsNull", new IllegalArgumentException(),
					new Object[] {});
		}
		if (ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
			log.validationException("connectivity.delete.cannotDeleteTrailBoundInterConnection",
					new IllegalArgumentException(), new Object[] { ic.getId() });
		}
		try {
			PipeAssignment pa = ic.getCurrentAssignment();
			if (pa != null) {
				log.validationException(
						"connectivity.delete.interConnectionHasCurrentAssignment",
						new IllegalArgumentException(), new Object[] {
								ic.getConnectivityIdentifier(), });
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * The gap may be deleted only by the trail that currently consumes it, or when nothing
	 * consumes it.
	 */
	private void validateDeleteConnectivityGap(Pipe trail, ConnectivityGap gap) throws ValidationException {
		if (gap == null) {
			log.validationException("connectivity.gapIsNull", new IllegalArgumentException(), new Object[] {});
		}
		if (trail == null) {
			log.validationException("connectivity.trailIsNull", new IllegalArgumentException(), new Object[] {});
		}
		
		try {
			validateAssignmentConsumer(trail, gap);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	@Override
	public void deleteInterConnections(List<InterConnection> interConnections) throws ValidationException {
		// The deletion runs through the global rule extension advice.
		List list = interConnections;
		// The join point carries this manager and the list, so the global rule extension sees the
		// call's arguments.
		JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, list);
		deleteInterConnections_aroundBody17$advice(this, list, point, GlobalRuleExtensionImpl.aspectOf(), null, point,
				ajc$tjp_8);
	}
	
	/**
	 * Items are deleted in list order.
	 */
	private void processDeleteInterConnections(List<InterConnection> ics) throws ValidationException {
		for (InterConnection ic : ics) {
			processDeleteInterConnection(ic);
		}
	}
	
	private void processDeleteInterConnection(InterConnection ic) throws ValidationException {
		Finder finder = null;
		int count = -1;
		try {
			if (ic instanceof PhysicalJumper) {
				PhysicalJumper pj = (PhysicalJumper)ic;
				if (pj.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)
						&& (!Utils.isEmpty(pj.getDeviceInterfaces()))) {
					final BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory
							.getBusinessInteraction();
					// Only the first version in the set is examined. A hardwired jumper with
					// interfaces is rejected when that version belongs to another business
					// interaction and is not already DELETED.
					Set<PhysicalJumperVersion> versions = pj.getVersions();
					if (!Utils.isEmpty(versions)) {
						PhysicalJumperVersionDAO version = (PhysicalJumperVersionDAO)versions.iterator().next();
						if (version.getBusinessInteraction() != null
								&& !version.getBusinessInteraction().equals(bi)
								&& !version.getObjectState().equals(ObjectState.DELETED)) {
							
							log.validationException(
									"connectivity.cannotDeleteJumpercreatedInBIinLiveorOtherBI",
									new IllegalArgumentException(),
									new Object[] { ((BusinessInteraction)version.getBusinessInteraction())
											.getDisplayInfo() });
						}
					}
				}
			}
			
			// Any error reported so far, including the one above, stops processing before anything
			// is deleted or updated.
			if (FeedbackProviderImpl.hasErrors())
				return;
			
			// A non-trail-bound inter connection still used as a design segment by any
			// PipeConfigurationItem is soft-deleted: it is moved through DISCONNECT, marked
			// DELETED and updated. Otherwise, and always for trail-bound ones, the row is removed.
			// For example, a count of 2 gives a soft delete and a count of 0 gives a hard delete.
			boolean isHardDelete = true;
			if (!ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
				finder = PersistenceHelper.makeFinder();
				StringBuffer sb = new StringBuffer(
						"select count(o) from PipeConfigurationItem o where o.designSegmentPipe.id = :interConnectionID");
				finder.addParameter("interConnectionID", ic.getId());
				Collection results = finder.findByJPQL(sb.toString());
				count = ((Long)results.iterator().next()).intValue();
				if (count > 0) {
					isHardDelete = false;
					transition(ic, ResourceAction.DISCONNECT);
					ic.setObjectState(ObjectState.DELETED);
				}
			}
			
			// A jumper's port relations follow the same hard or soft path as the jumper. Exactly
			// the first two relations are read, so a jumper with ports must have at least two, or
			// next() throws NoSuchElementException.
			if (ic instanceof PhysicalJumper && !Utils.isEmpty(((PhysicalJumper)ic).getPhysicalPorts())) {
				Iterator<PhysicalJumperPhysicalPortRel> itPjRels = ((PhysicalJumper)ic).getPhysicalPorts()
						.iterator();
				PhysicalJumperPhysicalPortRel pjRel1 = itPjRels.next();
				PhysicalJumperPhysicalPortRel pjRel2 = itPjRels.next();
				if (isHardDelete) {
					deleteEntity(pjRel1);
					deleteEntity(pjRel2);
				} else {
					pjRel1.setAdminState(InventoryState.DISCONNECTED);
					pjRel1.setObjectState(ObjectState.DELETED);
					makeDirty(pjRel1);
					pjRel2.setAdminState(InventoryState.DISCONNECTED);
					pjRel2.setObjectState(ObjectState.DELETED);
					makeDirty(pjRel2);
				}
			}
			
			if (isHardDelete) {
				deleteEntity(ic);
			} else {
				updateEntity(ic);
			}
		} finally {
			// A finder exists only on the non-trail-bound path, so only that path needs closing.
			if (finder != null) {
				finder.close();
			}
		}
	}
	
	/**
	 * Validation runs before deletion; the policy check in finally runs on both success and
	 * failure.
	 */
	@Override
	public void deleteTrailBoundInterConnection(Pipe trail, InterConnection interConnection)
			throws ValidationException {
		try {
			validateDeleteTrailBoundInterConnection(trail, interConnection);
			processDeleteInterConnection(interConnection);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	@Override
	public ConnectivityGap makeConnectivityGap() {
		ConnectivityGap gap = (ConnectivityGap)makeEntity(ConnectivityGap.class);
		return gap;
	}
	
	@Override
	public CrossConnect makeCrossConnect() {
		CrossConnect cc = (CrossConnect)makeEntity(CrossConnect.class);
		return cc;
	}
	
	@Override
	public PhysicalJumper makePhysicalJumper() {
		PhysicalJumper pJumper = (PhysicalJumper)makeEntity(PhysicalJumper.class);
		return pJumper;
	}
	
	/**
	 * Both end points given: their terminated device interfaces are resolved. If either is
	 * missing, a gap is created. If the rate codes are equal or compatible in either direction and
	 * both are on the same logical device, a jumper type reuses an existing inter connection or
	 * creates a trail-bound jumper, and any other type gets the trail's cross connect. On
	 * different devices, an existing inter connection between the root interfaces is returned, but
	 * a trail-bound jumper there is rejected; none found gives a gap. Incompatible rates give the
	 * trail's cross connect. If only one end point or neither is given, the inter connection
	 * interfaces stand in for the missing ones.
	 */
	public Connectivity connectTwoSegments(Pipe trail, PipeTerminationPoint previousEndPoint,
			DeviceInterface previousInterConnDeviceInterface, PipeTerminationPoint nextStartPoint,
			DeviceInterface nextInterConnDeviceInterface) throws ValidationException {
		
		if (trail == null) {
			log.validationException("connectivity.trailIsNull", new IllegalArgumentException(), new Object[] {});
		}
		ConnectivityGap gap = null;
		
		if (previousEndPoint != null && nextStartPoint != null) {
			
			final DeviceInterface aDI = ConnectivityUtils.getTerminatedToDeviceInterface(previousEndPoint);
			final DeviceInterface zDI = ConnectivityUtils.getTerminatedToDeviceInterface(nextStartPoint);
			
			if (aDI != null && zDI != null) {
				if (aDI.getRateCode() == zDI.getRateCode()
						|| TechnologyHelper.compatibilityExists(zDI.getRateCode(), aDI.getRateCode())
						|| TechnologyHelper.compatibilityExists(aDI.getRateCode(), zDI.getRateCode())) {
					final LogicalDevice aLD = aDI.getParentLogicalDevice();
					final LogicalDevice zLD = zDI.getParentLogicalDevice();
					// Logical devices are compared by identity, not equals.
					if (aLD == zLD) {
						String icType = determineInterConnectionType(aDI, zDI, aLD, zLD);
						if (icType.equals("jumper")) {
							InterConnection ic = findInterConnection(aDI, zDI);
							if (ic != null && ic.getLifeCycleBinding()
									.equals((Object)InterConnectionLifeCycleBinding.TRAIL_BOUND)) {}
							if (ic == null) {
								ic = createPhysicalJumper(aDI, zDI, InterConnectionLifeCycleBinding.TRAIL_BOUND);
							}
							return ic;
						} else {
							return getCrossConnectForTrail(trail, aDI, zDI);
						}
					} else {
						DeviceInterface aRootDI = getRootDeviceInterface(aDI);
						DeviceInterface zRootDI = getRootDeviceInterface(zDI);
						InterConnection interConnection = findInterConnection(aRootDI, zRootDI);
						if (interConnection != null && interConnection instanceof PhysicalJumper) {
							if (interConnection.getLifeCycleBinding()
									.equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
								log.validationException("connectivity.jumper.trailboundJumperAlreadyExists",
										new IllegalArgumentException(),
										new Object[] { aRootDI.getDisplayInfo(), zRootDI.getDisplayInfo() });
							}
						}
						if (interConnection != null) {
							return interConnection;
						}
					}
				} else {
					return getCrossConnectForTrail(trail, aDI, zDI);
				}
			}
			gap = createConnectivityGap(trail, previousEndPoint, nextStartPoint);
			return gap;
		} else {
			DeviceInterface aDI = null;
			DeviceInterface zDI = null;
			LogicalDevice aLD = null;
			LogicalDevice zLD = null;
			if (previousEndPoint != null) {
				aDI = ConnectivityUtils.getTerminatedToDeviceInterface(previousEndPoint);
			} else {
				aDI = previousInterConnDeviceInterface;
			}
			if (aDI != null) {
				aLD = aDI.getParentLogicalDevice();
			}
			if (nextStartPoint != null) {
				zDI = ConnectivityUtils.getTerminatedToDeviceInterface(nextStartPoint);
			} else {
				zDI = nextInterConnDeviceInterface;
			}
			if (zDI != null) {
				zLD = zDI.getParentLogicalDevice();
			}
			if (aLD != null && aLD == zLD) {
				String icType = determineInterConnectionType(aDI, zDI, aLD, zLD);
				if (icType.equals("jumper")) {
					gap = createConnectivityGap(trail, previousEndPoint, nextStartPoint);
					return gap;
				} else {
					InterConnection ic1 = createTrailBoundCrossConnect(aDI, zDI);
					return ic1;
				}
			} else {
				gap = createConnectivityGap(trail, previousEndPoint, nextStartPoint);
				flushTransaction();
				BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory
						.getSecondaryBusinessInteraction();
				ConnectivityUtils.switchContext((BusinessInteraction)currentBI);
				AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();
				List<DeviceInterface> diList = null;
				if (previousEndPoint == null && previousInterConnDeviceInterface != null) {
					diList = new ArrayList<DeviceInterface>();
					// End point 0 is the gap's A end and takes the previous interface; end point 1
					// is its Z end and takes the next interface.
					PipeTerminationPoint ptpA = (PipeTerminationPoint)PipeHelper.getEndPoints(gap).get(0);
					diList.add(previousInterConnDeviceInterface);
					asignMgr.assignResourceToTerminationPoint(ptpA, diList, null,null);
				}
				if (nextStartPoint == null && nextInterConnDeviceInterface != null) {
					diList = new ArrayList<DeviceInterface>();
					PipeTerminationPoint ptpZ = (PipeTerminationPoint)PipeHelper.getEndPoints(gap).get(1);
					diList.add(nextInterConnDeviceInterface);
					asignMgr.assignResourceToTerminationPoint(ptpZ, diList, null,null);
				}
				flushTransaction();
				PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(trail);
				ConnectivityUtils.switchContext(designVersion);
				return gap;
			}
		}
	}
}
