package oracle.communications.inventory.api.connectivity.impl;

import java.util.List;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.util.Utils;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {


    private final Log log = LogFactory.getLog(ConnectivityManager.class);

	/**
	 * Pairs each known interface with the selected interface at the same index and appends the
	 * interface to use for each side to the two replaced lists, which are only appended to, never
	 * cleared. Both gap interfaces may be null; they are only used when they are flow interfaces.
	 */
	private void createFIsForKnownAndSelectedDIs(
			final Pipe trail, final List<DeviceInterface> knownDIs,
			final List<DeviceInterface> newSelectedDIs,
			final List<DeviceInterface> replacedKnownDIs,
			final List<DeviceInterface> replacedSelectedDIs,
			final DeviceInterface aGapDi, final DeviceInterface zGapDi)
			throws ValidationException {

		final int knownDISize = knownDIs.size();
		final int newSelectedDISize = newSelectedDIs.size();

		DeviceInterface knownDI = null;
		DeviceInterface newSelectedDI = null;
	    int index=0;

		// Index pairing needs lists of equal length. When the sizes differ, both lists are copied
		// as they are, with no media-interface lookup and no new flow interfaces.
		if (knownDISize!=newSelectedDISize) {
			replacedKnownDIs.addAll(knownDIs);
			replacedSelectedDIs.addAll(newSelectedDIs);
		} else {
			for ( ; index < newSelectedDISize ; index++) {

				knownDI = knownDIs.get(index);
				newSelectedDI = newSelectedDIs.get(index);

				// When the two interfaces are on different parent devices, a flow interface on
				// either side is replaced by its media interface, and other interfaces are kept as
				// they are.
				if (!knownDI.getParentLogicalDevice().equals(
						newSelectedDI.getParentLogicalDevice())) {

					if (knownDI instanceof FlowInterface) {
						replacedKnownDIs.add(DeviceUtils
								.getMediaInterface((FlowInterface) knownDI));
					} else {
						replacedKnownDIs.add(knownDI);
					}

					if (newSelectedDI instanceof FlowInterface) {
						replacedSelectedDIs
								.add(DeviceUtils
										.getMediaInterface((FlowInterface) newSelectedDI));
					} else {
						replacedSelectedDIs.add(newSelectedDI);
					}

				} else {

					// PacketConnectivity termination point as one of the di
					if (trail instanceof PacketConnectivity
							&& (ConnectivityUtils.isPacketConnectivityTermination(knownDI)
									|| ConnectivityUtils
											.isPacketConnectivityTermination(newSelectedDI))) {

						final PipeTerminationPoint aEndPoint = ConnectivityUtils
								.getAEndPoint(trail);
						final PipeTerminationPoint zEndPoint = ConnectivityUtils
								.getZEndPoint(trail);

						final List<DeviceInterface> aSideDIs = ConnectivityUtils
								.getTerminatedToDeviceInterfaces(aEndPoint,
										AssignmentState.ASSIGNED,
										AssignmentState.PENDING_ASSIGN);

						final List<DeviceInterface> zSideDIs = ConnectivityUtils
								.getTerminatedToDeviceInterfaces(zEndPoint,
										AssignmentState.ASSIGNED,
										AssignmentState.PENDING_ASSIGN);

						DeviceInterface aSideDI = null;
						// Only the first assigned or pending-assign interface on each end is used.
						// The side stays null when its end has none, and the instanceof checks
						// below then fail for it.
						if (!Utils.isEmpty(aSideDIs)) {
							aSideDI = aSideDIs.get(0);
						}

						DeviceInterface zSideDI = null;
						if (!Utils.isEmpty(zSideDIs)) {
							zSideDI = zSideDIs.get(0);
						}

						if (knownDI instanceof FlowInterface
								&& !(newSelectedDI instanceof FlowInterface)) {

							if (trail instanceof Connectivity) {

								FlowInterface replacedFlowInterface = null;
								final Connectivity connectivity = (Connectivity) trail;

								// The checks run in a fixed order: a-side gap, z-side gap, a-end
								// interface, z-end interface, then a new flow interface on the
								// selected interface. A gap interface gets a new flow interface
								// created on it, while an end interface that already terminates
								// the trail is reused.
								if (aGapDi instanceof FlowInterface
										&& newSelectedDI.getSubInterfaces()
												.contains(aGapDi)) {
									replacedFlowInterface = createFlowInterface(
											connectivity, aGapDi,
											connectivity.getTechnology());
									replacedSelectedDIs
											.add(replacedFlowInterface);
								} else if (zGapDi instanceof FlowInterface
										&& newSelectedDI.getSubInterfaces()
												.contains(zGapDi)) {
									replacedFlowInterface = createFlowInterface(
											connectivity, zGapDi,
											connectivity.getTechnology());
									replacedSelectedDIs
											.add(replacedFlowInterface);
								} else if (aSideDI instanceof FlowInterface
										&& newSelectedDI.getSubInterfaces()
												.contains(aSideDI)) {
									replacedFlowInterface = (FlowInterface) aSideDI;
									replacedSelectedDIs
											.add(replacedFlowInterface);
								} else if (zSideDI instanceof FlowInterface
										&& newSelectedDI.getSubInterfaces()
												.contains(zSideDI)) {
									replacedFlowInterface = (FlowInterface) zSideDI;
									replacedSelectedDIs.add(zSideDI);
								} else {
									replacedFlowInterface = createFlowInterface(
											connectivity, newSelectedDI,
											connectivity.getTechnology());
									replacedSelectedDIs
											.add(replacedFlowInterface);
								}

								final CapacityAmount knownCapAmount = new CapacityAmount(
										((FlowInterface) knownDI)
												.getFlowInterfaceBitRate(),
										((FlowInterface) knownDI)
												.getFlowInterfaceBitRateUoM());

								final CapacityAmount repCapAmount = new CapacityAmount(
										replacedFlowInterface
												.getFlowInterfaceBitRate(),
										replacedFlowInterface
												.getFlowInterfaceBitRateUoM());

								// when the known flow interface has the greater
								// capacity, a new flow interface is created on it
								boolean isFirstCapGreater = new CapacityUtilities()
										.isFirstCapAmountGreater(
												knownCapAmount, repCapAmount);
								// A new flow interface is created on the known one only when its
								// bit rate is strictly greater than the replacement's. On equal
								// rates the known interface is kept.
								if (isFirstCapGreater) {
									final FlowInterface replacedKownFI = createFlowInterface(
											connectivity, knownDI,
											connectivity.getTechnology());
									replacedKnownDIs.add(replacedKownFI);
								} else {
									replacedKnownDIs.add(knownDI);
								}
							} else {
								log.validationException(
										"connectivity.pipeAndFlowInterfaces",
										new IllegalArgumentException(),
										new Object[] {});
							}
						} else {

							// Reached when the known interface is not a flow interface or the
							// selected one is. The known side always gets a new flow interface
							// here.
							if (aSideDI instanceof FlowInterface
									&& newSelectedDI.getSubInterfaces()
											.contains(aSideDI)) {
								replacedSelectedDIs.add(aSideDI);
							} else if (zSideDI instanceof FlowInterface
									&& newSelectedDI.getSubInterfaces()
											.contains(zSideDI)) {
								replacedSelectedDIs.add(zSideDI);
							} else {
								final FlowInterface selectedFlowInterface = createFlowInterface(
										(Connectivity) trail,
										newSelectedDI,
										((Connectivity) trail)
												.getTechnology());
								replacedSelectedDIs.add(selectedFlowInterface);
							}

							final FlowInterface knownFlowinterface = createFlowInterface(
									(Connectivity) trail,
									knownDI,
									((Connectivity) trail)
											.getTechnology());
							replacedKnownDIs.add(knownFlowinterface);
						}
					} else {
						// Not a packet connectivity termination, so both interfaces pass through
						// unchanged.
						replacedSelectedDIs.add(newSelectedDI);
						replacedKnownDIs.add(knownDI);
					}
				}
			}
		}
	}

    /**
     * This method accepts all gaps of the given {@link PipeConfigurationItem} with the given reason.
     * Nothing is done when the item or the reason is null.
     *  
     * @param gapParentItem
     * @param reason
     * @throws ValidationException
     */
	@Override
	public void acceptGap(final PipeConfigurationItem gapParentItem, final String reason) 
			throws ValidationException {
		
			// A null item or null reason is ignored without error.
			if(gapParentItem==null || reason == null) return;
			//get all gaps of the configuration item.
			final List<ConnectivityGap> gapList = ConnectivityUtils.getGaps(gapParentItem);
			
			if(Utils.isEmpty(gapList)) return;
			
			for(ConnectivityGap gap : gapList) {
                // Calls the per-gap overload, so each gap is accepted on its own with the same
                // reason.
                this.acceptGap(gap, reason);
			}
	}
	
	/**
	 * This method reverses the accepted gaps of the given {@link PipeConfigurationItem}.
	 * Nothing is done when the item is null.
     * 
	 * @param gapParentItem
	 * @throws ValidationException
	 */
	@Override
	public void reverseAcceptedGap(final PipeConfigurationItem gapParentItem) 
			throws ValidationException {

			// A null item is ignored. A list of gaps that is null or empty also returns without
			// doing anything.
			if (gapParentItem == null)
				return;

			final List<ConnectivityGap> gapList = ConnectivityUtils
					.getGaps(gapParentItem);

			if (Utils.isEmpty(gapList))
				return;

			for (ConnectivityGap gap : gapList) {
				this.reverseAcceptedGap(gap);
			}
	}

}
