package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.EthernetUNIConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

/**
 * PacketConnectivity specific creator
 * 
 * @param <E>
 *            types of connectivity
 */
public class PacketConnectivityCreator<E extends Connectivity> extends
				ConnectivityCreator {
	/**
	 * Logger
	 */
	private final Log log = LogFactory
			.getLog(PacketConnectivityCreator.class);
	
	/**
	 * Builds connectivity entity according to it's class type
	 * 
	 * @param connectivity
	 *            connectivity type entity
	 * @param aNetworkLocationEntityCode
	 *            a-side network location
	 * @param zNetworkLocationEntityCode
	 *            z-side network location
	 * @param serial
	 *            serial number
	 * @return built entity of Connectivity type
	 * @throws ValidationException
	 *             if unable to build
	 */
	@Override
	public Connectivity buildConnectivity(Connectivity connectivity,
			String aNetworkLocationEntityCode,
			String zNetworkLocationEntityCode, Integer serial)
			throws ValidationException {
		// super call to make copy of connectivity entity
		Connectivity newlyBuiltConnectivity = super.buildConnectivity(connectivity, 
				aNetworkLocationEntityCode, zNetworkLocationEntityCode, serial);
	
		// set EthernetUniConnectivity related fields
		if (connectivity instanceof EthernetUNIConnectivity) {
			// The type checks look at the source connectivity, but the casts also apply to the
			// built copy. The copy must therefore be of the same type as the source.
			setUNIRelatedFields((EthernetUNIConnectivity) newlyBuiltConnectivity,
									(EthernetUNIConnectivity) connectivity);
		}
		if (connectivity instanceof PacketNetworkConnectivity) {
			setNNIRelatedFields(
					(PacketNetworkConnectivity) newlyBuiltConnectivity,
					(PacketNetworkConnectivity) connectivity);
		}

		return newlyBuiltConnectivity;
	}

	/**
	 * Sets the EthernetUNIConnectivity related fields.
	 * 
	 * @param newConnectivity
	 *            new connectivity.
	 * @param oldConnectivity
	 *            old connectivity.
	 */
	private void setUNIRelatedFields(EthernetUNIConnectivity newConnectivity,
			EthernetUNIConnectivity oldConnectivity) {
		// UNI flags are copied field by field from the source onto the new entity.
		newConnectivity.setMaxPacketVirtualNetworkCount(oldConnectivity
				.getMaxPacketVirtualNetworkCount());
		newConnectivity
				.setIsServiceMultiplexing(oldConnectivity
						.getIsServiceMultiplexing());
		newConnectivity.setIsAllToOneBundling(oldConnectivity
				.getIsAllToOneBundling());
		newConnectivity.setIsBundling(oldConnectivity.getIsBundling());
		newConnectivity.setIsVLANBased(oldConnectivity.getIsVLANBased());

	}

	/**
	 * Sets the PacketNetworkConnectivity related fields.
	 * 
	 * @param newConnectivity
	 *            new connectivity.
	 * @param oldConnectivity
	 *            old connectivity.
	 */
	private void setNNIRelatedFields(PacketNetworkConnectivity newConnectivity,
			PacketNetworkConnectivity oldConnectivity) {
		newConnectivity
				.setIsInternetwork(oldConnectivity
						.getIsInternetwork());
		newConnectivity.setIsInternetworkExternal(oldConnectivity
				.getIsInternetworkExternal());
		newConnectivity
				.setOtherProviderDemarcationPoint(oldConnectivity
						.getOtherProviderDemarcationPoint());
		// The provider is connected before being set on the new entity. A null provider stays
		// null.
		Party otherServiceProvider = oldConnectivity
				.getOtherServiceProvider();
		if (otherServiceProvider != null) {
			otherServiceProvider = (Party) otherServiceProvider.connect();
		}
		newConnectivity.setOtherServiceProvider(otherServiceProvider);

	}

	/**
	 * Validates the connectivities, service providers and demarcation point.
	 * 
	 * @param connectivity
	 *            connectivity type entity
	 * @param aNetworkLocationEntityCode
	 *            network location code for A end
	 * @param zNetworkLocationEntityCode
	 *            network location code for Z end
	 * @param quantity
	 *            number of connectivities to create
	 * @exception ValidationException
	 *                when any validation fails
	 */
	@Override
	protected void validateCreateConnectivity(Connectivity connectivity,
			String aNetworkLocationEntityCode,
			String zNetworkLocationEntityCode, int quantity)
			throws ValidationException {
		// Base validations run first, then the packet rules below add their own messages.
		super.validateCreateConnectivity(connectivity,
				aNetworkLocationEntityCode, zNetworkLocationEntityCode,
				quantity);
		// Other service provider and demarcation point must be both set or both absent. Each kind
		// of mismatch reports its own message.
		if (connectivity instanceof PacketNetworkConnectivity) {
			PacketNetworkConnectivity packetNetworkConnectivity = (PacketNetworkConnectivity) connectivity;
			if (packetNetworkConnectivity.getOtherServiceProvider() != null
					&& packetNetworkConnectivity
							.getOtherProviderDemarcationPoint() == null) {
				log.validationError("packetConnectivity.demarcationPointValidation");
			}
			if (packetNetworkConnectivity.getOtherServiceProvider() == null
					&& packetNetworkConnectivity
							.getOtherProviderDemarcationPoint() != null) {
				log.validationError("packetConnectivity.serviceProviderValidation");
			}
		}
	}

}
