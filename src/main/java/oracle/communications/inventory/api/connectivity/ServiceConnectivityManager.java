/*
 * Declares, as a generic interface extending ConnectivityManager, operations that build and design
 * service connectivity inside a ServiceConfigurationVersion and read its ServiceNetwork. Of the
 * three type parameters, only N appears in the signatures here, as the element type of the lists
 * createServiceConnectivity returns.
 */
package oracle.communications.inventory.api.connectivity;

import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.exception.ValidationException;

public interface ServiceConnectivityManager<E extends Connectivity, P extends Pipe, N extends Connectivity> extends ConnectivityManager {

	/**
	 * quantity and contiguousSerialAllocation come last. The overload below is the same call
	 * without the ServiceConfigurationVersion.
	 */
	public List<N> createServiceConnectivity(ServiceConfigurationVersion serviceConfig, ServiceConnectivity serviceConnectivity, String aServiceLocationName, String zNetworkLocationEntityCode,
			int quantity, boolean contiguousSerialAllocation) throws ValidationException;

	public List<N> createServiceConnectivity(ServiceConnectivity serviceConnectivity, String aServiceLocationName, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation) throws ValidationException;

	/**
	 * Returns a ServiceConnectivity, the same type as its first argument.
	 */
	public ServiceConnectivity autoDesignServiceConnectivity(ServiceConnectivity serviceConnectivity, ServiceConfigurationVersion serviceConfigVersion, PipeConfigurationItem configItem)
			throws ValidationException;

	public ServiceNetwork getServiceNetwork(ServiceConfigurationVersion configuration) throws ValidationException;

	public Connectivity setDefaultCharsForConnectivity(Connectivity templateConnectivity, ServiceConfigurationVersion configurationVersion) throws ValidationException;

	/**
	 * Returns a raw Map, so keys and values reach callers as Object and must be cast.
	 */
	public Map getServiceConnectivityCharValueMap(ServiceConfigurationVersion confVersion) throws ValidationException;

	/**
	 * A setter that still declares ValidationException.
	 */
	public void setServiceNetwork(ServiceNetwork serviceNetwork) throws ValidationException;
}
