package oracle.communications.inventory.api.connectivity.impl;

import java.util.List;

import oracle.communications.inventory.api.connectivity.PacketConnectivityManager;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

/**
 * This is the implementation class for the <code>PacketConnectivityManager</code> interface: the
 * connectivity manager for packet network and packet network access connectivities, which it
 * creates through the <code>PacketConnectivityCreator</code>.
 */
public class PacketConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends ConnectivityManagerImpl implements PacketConnectivityManager<E, P, N> {

	private final Log log = LogFactory.getLog(PacketConnectivityManagerImpl.class);

	@Override
	public List<N> createPacketNetworkConnectivity(NetworkConnectivity connectivity, String namePrefix, String nameSuffix,
			int numOfinstances, boolean autoGenName, int startingNumber) throws ValidationException {
		log.debug("", "Entered PacketConnectivityManager.createPacketNetworkConnectivity()");
		return createPacketConnectivity(connectivity, namePrefix, nameSuffix, numOfinstances, autoGenName, startingNumber);
	}

	@Override
	public List<N> createPacketNetworkAccessConnectivity(NetworkConnectivity connectivity, String namePrefix, String nameSuffix,
			int numOfinstances, boolean autoGenName, int startingNumber) throws ValidationException {
		log.debug("", "Entered PacketConnectivityManager.createPacketNetworkAccessConnectivity()");
		return createPacketConnectivity(connectivity, namePrefix, nameSuffix, numOfinstances, autoGenName, startingNumber);
	}

	/**
	 * Creates the instances between the template's A and Z network location codes, then names
	 * each one: the prefix, then its number (counted from startingNumber) when names are generated
	 * or else the template's name, then the suffix.
	 */
	@SuppressWarnings("unchecked")
	private List<N> createPacketConnectivity(NetworkConnectivity connectivity, String namePrefix, String nameSuffix,
			int numOfinstances, boolean autoGenName, int startingNumber) throws ValidationException {
		String templateName = connectivity.getName();
		List<N> created = createConnectivity(connectivity, connectivity.getANetworkLocationEntityCode(),
				connectivity.getZNetworkLocationEntityCode(), numOfinstances, false);
		if (created != null) {
			int number = startingNumber;
			for (N conn : created) {
				String base = autoGenName ? String.valueOf(number++) : templateName;
				conn.setName((namePrefix == null ? "" : namePrefix) + (base == null ? "" : base) + (nameSuffix == null ? "" : nameSuffix));
			}
		}
		return created;
	}

	@Override
	protected ConnectivityCreator getConnectivityCreator() {
		return new PacketConnectivityCreator<Connectivity>();
	}
}
