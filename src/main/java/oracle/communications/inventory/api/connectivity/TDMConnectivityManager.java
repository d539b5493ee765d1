/*
 * Declares, as an interface extending MultiplexedConnectivityManager, the TDM-specific factories
 * and lookups. Factories return TDMConnectivity, TDMFacility, TDMChannel, search criteria, channel
 * capacity criteria and a PipeCharacteristic. Lookups go between facilities and channels, and
 * specification queries return the entity specification and its characteristic specifications.
 */
package oracle.communications.inventory.api.connectivity;

import java.util.Collection;
import java.util.Set;

import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.PipeCharacteristic;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;

public interface TDMConnectivityManager extends MultiplexedConnectivityManager {

	/**
	 * The final modifier on an interface parameter binds no caller or implementation.
	 */
	public Collection<TDMFacility> findTDMConnectivities(final TDMConnectivitySearchCriteria searchCriteria) throws ValidationException;

	public TDMFacility getTDMFacility(TDMChannel tdmChannel) throws ValidationException;

	public TDMConnectivity makeTDMConnectivity();

	/**
	 * Declares ValidationException, unlike makeTDMConnectivity above; the overload below takes a
	 * PipeSpecification.
	 */
	public TDMFacility makeTDMFacility() throws ValidationException;

	public TDMFacility makeTDMFacility(PipeSpecification spec) throws ValidationException;

	public TDMChannel makeTDMChannel() throws ValidationException;

	public TDMConnectivitySearchCriteria makeTDMConnectivitySearchCriteria();

	/**
	 * Declares no checked exception, while getTDMFacility above declares ValidationException.
	 */
	public Collection<TDMChannel> getTDMChannels(TDMFacility facility);

	public PipeSpecification getEntitySpecification() throws ValidationException;

	public Set<CharacteristicSpecification> getCharacteristicSpecifications() throws ValidationException;

	/**
	 * Takes no arguments and returns the same type as makeTDMConnectivitySearchCriteria above.
	 */
	public TDMConnectivitySearchCriteria makeTDMSearchCriteria();

	public ChannelCapacityCriteria makeChannelCapacityCriteria();

	public PipeCharacteristic makeTDMCharacteristic();

}
