/*
 * Creates and looks up TDM facilities, channels, characteristics and search criteria by reusing
 * the multiplexed connectivity logic inherited from the parent class. Searches and facility or
 * channel lookups call inherited methods and narrow their results to TDM types. Factory methods
 * build entities through PersistenceHelper or construct criteria objects directly. The search and
 * the specification lookup each end with a request policy check in a finally block.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria;
import oracle.communications.inventory.api.connectivity.TDMConnectivityManager;
import oracle.communications.inventory.api.connectivity.TDMConnectivitySearchCriteria;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.PipeCharacteristic;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This is the implementation class for the <code>TDMConnectivityManager</code> interface: the
 * multiplexed connectivity manager for TDM facilities and their channels.
 */
public class TDMConnectivityManagerImpl extends MultiplexedConnectivityManagerImpl implements TDMConnectivityManager {

	private final Log log = LogFactory.getLog(TDMConnectivityManagerImpl.class);

	/**
	 * The connectivities the criteria find, keeping only the TDM facilities among them.
	 */
	@Override
	public Collection<TDMFacility> findTDMConnectivities(TDMConnectivitySearchCriteria searchCriteria) throws ValidationException {
		log.debug("", "Entered TDMConnectivityManager.findTDMConnectivities()");
		try {
			// The inherited search may return mixed connectivity types, so the loop below keeps
			// only TDMFacility instances; a null result is passed through as null rather than as
			// an empty list.
			List found = findConnectivities(searchCriteria);
			if (found == null) {
				return null;
			}
			List<TDMFacility> facilities = new ArrayList<TDMFacility>();
			for (Object conn : found) {
				if (conn instanceof TDMFacility) {
					facilities.add((TDMFacility) conn);
				}
			}
			return facilities;
		} finally {
			// Runs on every exit, including the early null return and any thrown
			// ValidationException.
			RequestPolicyHelper.checkPolicy();
		}
	}

	@Override
	public TDMFacility getTDMFacility(TDMChannel tdmChannel) throws ValidationException {
		// A null result passes through the cast, while a non-null facility of another type raises
		// ClassCastException.
		return (TDMFacility) getMultiplexedFacility(tdmChannel);
	}

	@Override
	public TDMConnectivity makeTDMConnectivity() {
		// The connectivity built here is a TDMFacility entity, so it matches what makeTDMFacility
		// returns.
		return PersistenceHelper.makeEntity(TDMFacility.class);
	}

	@Override
	public TDMFacility makeTDMFacility() throws ValidationException {
		return PersistenceHelper.makeEntity(TDMFacility.class);
	}

	@Override
	public TDMFacility makeTDMFacility(PipeSpecification spec) throws ValidationException {
		TDMFacility facility = makeTDMFacility();
		// The facility is made before the specification is attached, so callers get an entity
		// already bound to the given spec.
		facility.setSpecification(spec);
		return facility;
	}

	@Override
	public TDMChannel makeTDMChannel() throws ValidationException {
		return PersistenceHelper.makeEntity(TDMChannel.class);
	}

	@Override
	public TDMConnectivitySearchCriteria makeTDMConnectivitySearchCriteria() {
		return new TDMConnectivitySearchCriteriaImpl();
	}

	/**
	 * The channels of the facility, the pipes whose parent relation points to it.
	 */
	@Override
	public Collection<TDMChannel> getTDMChannels(TDMFacility facility) {
		// Raw cast of the inherited collection, so its elements are not checked as TDMChannel
		// here.
		return (Collection) getMultiplexedChannels(facility);
	}

	/**
	 * The pipe specification that underlays TDM facilities, looked up by the name of the entity
	 * class, "TDMFacility".
	 */
	@Override
	public PipeSpecification getEntitySpecification() throws ValidationException {
		try {
			// The specification name comes from the entity class's simple name, so renaming
			// TDMFacility changes which specification is found.
			return PersistenceHelper.makeSpecManager().findSpecification(PipeSpecification.class, TDMFacility.class.getSimpleName());
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	@Override
	public Set<CharacteristicSpecification> getCharacteristicSpecifications() throws ValidationException {
		// The characteristic specifications come from the TDM facility specification, so this call
		// also triggers that method's policy check.
		return CharacteristicHelper.getCharacteristicSpecifications(getEntitySpecification());
	}

	@Override
	public TDMConnectivitySearchCriteria makeTDMSearchCriteria() {
		// Delegates so that both factory names return the same criteria type.
		return makeTDMConnectivitySearchCriteria();
	}

	@Override
	public ChannelCapacityCriteria makeChannelCapacityCriteria() {
		return new ChannelCapacityCriteriaImpl();
	}

	@Override
	public PipeCharacteristic makeTDMCharacteristic() {
		return PersistenceHelper.makeEntity(PipeCharacteristic.class);
	}
}
