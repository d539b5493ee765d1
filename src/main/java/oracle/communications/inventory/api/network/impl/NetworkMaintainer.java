package oracle.communications.inventory.api.network.impl;

import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.MapProfile;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Maintains the Network Functions
 */
public abstract class NetworkMaintainer extends BaseInvManager {
    /**
     * Delimiter used for building IDs
     */
    protected static final String ID_DELIMITER = "-";

    /**
     * log instance.
     */
    protected static Log log = LogFactory.getLog(NetworkManager.class);

    /**
     * Read once when the instance is built. Changing the log level later does not switch debug
     * output on or off for this instance.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    
    /**
     * Check whether the Network Node is already persitsed.
     *
     * @param oid OID of the network node.
     * @return True if the network node is persisted, false otherwise.
     */
    protected boolean IsNetworkNodeAlreadyExisting(final String oid) {
        final Finder f = PersistenceHelper.makeFinder();

        try {
            final NetworkNode ntwkNode = f.get(NetworkNode.class, oid);

            if (ntwkNode == null)
                return false;
            else { // something was found
                if(debugEnabled)
                    log.debug( "", "Network Node exists");
                return true;
            } //end-else - something was found

        } catch (final Exception e) {
            log.error("networkNode.findError", e);
        } finally {
            if (f != null) {
                f.close();
            }// end-if
        }// end-try

        return false;
    }// end IsNetworkNodeAlreadyExisting

    /**
     * Check whether the Resource IDs are duplicated.
     *
     * @param resList Collection of resource.
     * @param msg message key for logging
     * @param param Parameter for the message logging
     * @exception Exception thrown when the check fails.
     */
    protected void validateDuplicateIds(final Collection<? extends Resource> resList,
            final String msg, final String param)
    throws Exception {
        if(Utils.isEmpty(resList)){
            return;
        }
        final HashSet<String> idSet = new HashSet<>();
        for (final Resource res : resList) {
            if (res == null || Utils.isEmpty(res.getId())) {
                continue;
            }
            // HashSet.add returns false when the ID was already seen, which is the duplicate
            // signal.
            if (!idSet.add(res.getId())) {
                log.error(msg, param, res.getId());
            }
        }
    }
    
    /**
     * Validate the resource ID
     *
     * @param id ID to be validated
     * @param context Additional context for the error handling
     * @param f Finder instance
     * @exception Exception thrown by the finder.
     * @return True if the id is validated
     */
    private boolean validateId(final String id, final String context, final Finder f)
    throws Exception
    {
        boolean valid = true;
        if (Utils.isEmpty(id))
        {
            log.error("network.idRequired", context);
            return false;
        }

        final Collection<Network> eqList = f.findById(Network.class, id);

        if (!Utils.isEmpty(eqList))
        {
            log.error("network.already.exists", id);
            valid = false;
        }
        return valid;
    }
    
    /**
     * Check whether the specification is active or not.
     *
     * @param spec Specification to check.
     * @return true if the specification is active.
     * @throws Exception Exceptions thrown by specification checks
     */
    protected boolean isSpecificationActive(final Specification spec)
    throws Exception
    {
        return this.isSpecificationActive(spec, true);
    }

    /**
     * Check whether the specification is active or not.
     *
     * @param spec Specification to check.
     * @param logError True to log the error.
     * @return true if the specification is active.
     * @throws Exception Exceptions thrown by specification checks
     */
    protected boolean isSpecificationActive(final Specification spec, final boolean logError)
    throws Exception
    {
        // A null spec counts as inactive and logs nothing, even when logError is true.
        if (spec == null)
        {
            return false;
        }
        boolean active = true;
        if (!this.getSpecManager().isSpecificationActive(spec))
        {
            if (logError)
            {
                log.error("specification.inactive", spec.getName());
            }
            active = false;
        }
        return active;
    }

    /**
     * Check whether the network exist or not.
     *
     * @return boolean true if the network already exists, else false
     */
    protected boolean validateNetworkExists(Network ntwk) {
        
        // Returns false after logging for a null network, a blank ID, or no match. Finder
        // exceptions are not caught here; they propagate after the finder is closed.
        if (ntwk == null){
            log.error("network.isNull", "Network");
            return false;
        }
        if (Utils.isEmpty(ntwk.getId()))
        {
            log.error("network.idRequired", "Network");
            return false;
        }
        Finder f = null;
        try{
            f = PersistenceHelper.makeFinder();
            
            final Collection<Network> eqList = f.findById(Network.class, ntwk.getId());
            
            if (Utils.isEmpty(eqList))
            {
                log.error("network.notFoundById", ntwk.getId());
                return false;
            }
        }finally{
            if(f != null){
                f.close();
            }
        }
        
        return true;
    }//end-validateNetworkExists
    
    /**
     * Logs an error for each device interface whose ID is already persisted.
     *
     * @param deviceInterfaces Collection of DeviceInterface.
     */
    private void validateId (final Collection<DeviceInterface> deviceInterfaces) {
        // The collection must not be null. One finder is opened and closed per interface, and each
        // lookup matches the exact ID through the named parameter idParam.
        for (DeviceInterface deviceInterface : deviceInterfaces) {
            Finder finder = PersistenceHelper.makeFinder();
            try{
                Collection<DeviceInterface> di =
                    finder.find(DeviceInterface.class, "id == idParam", new String[]{"String idParam"},
                            new Object[]{deviceInterface.getId()});
                if (!di.isEmpty()) {
                    log.error("logicalDevice.idAlreadyExists", new Exception(),new Object[] { deviceInterface.getId() });
                }
            }finally{
                if(finder != null) {
                    finder.close();
                    finder = null;
                }
            }
        }
    }
    
    /**
     * Performs validation for MapProfile
     * 
     * @param mapProfile - The MapProfile being validated
     * @throws ValidationException
     */
    protected void validateNetworkMapProfileFields(final MapProfile mapProfile)
    throws ValidationException {
        // A profile that is already persistent skips only the base map, coordinate and zoom
        // checks. The null and network ID checks run first regardless. Any exception raised inside
        // the try is logged as validateError rather than propagated.
        if(debugEnabled) {
            log.debug("", "Executing validateNetworkMapProfileFields");
        }

        double lat = 0;
        double lon = 0;

        try {
            if (mapProfile == null) {
                log.validationError( "networkMapProfile.mapProfileIsNull");
                return;
            }

            if (Utils.isEmpty(mapProfile.getNetwork().getId())) {
                log.validationError( "networkMapProfile.networkIdIsNull");
            }

            if (isPersistent(mapProfile)) {
                return;
            }

            if (mapProfile.getBaseMap() == null) {
                log.validationError( "networkMapProfile.baseMapIsNull");
            }

            if (mapProfile.getCenterMapLatitude() == null) {
                log.validationError( "networkMapProfile.latitudeIsNull");
            } else {
                if (mapProfile.getCenterMapLatitude() != null) {
                    try {
                        // Text that does not parse is reported under the latLon key, not under the
                        // range key.
                        lat = new Double(mapProfile.getCenterMapLatitude());
                        // The negated comparisons make NaN fail and be reported as out of range.
                        // The range is inclusive: 90.0 passes, 90.5 fails.
                        if (!(lat >= -90) || !(lat <= 90)) {
                            log.validationError( "networkMapProfile.LatitudeNotInaRange", lat);
                        }
                    } catch (final NumberFormatException e) {
                        log.validationError( "networkMapProfile.latLon", e);
                    }
                }
            }
            if (mapProfile.getCenterMapLongitude() == null) {
                log.validationError( "networkMapProfile.longitudeIsNull");
            } else {
                try {
                    lon = new Double(mapProfile.getCenterMapLongitude());
                    // Same inclusive form for longitude: -180.0 passes, -180.1 fails, and NaN is
                    // reported.
                    if (!(lon >= -180) || !(lon <= 180)) {
                        log.validationError( "networkMapProfile.LongitudeNotInaRange", lon);
                    }
                } catch (final NumberFormatException e) {
                    log.validationError( "networkMapProfile.latLon", e);
                }
            }
            // Zero is accepted; only a negative zoom level is reported.
            if (mapProfile.getZoomLevel() < 0) {
                log.validationError( "networkMapProfile.zoomLevelIsNotSet");
            }
        } catch (final Exception e) {
            log.error("networkMapProfile.validateError", e);
        }
    } // end validateNetworkMapProfileFields method
    
    
    /**
     * Requires a named connectivity function and a non-negative serial. The serial must also be
     * unique within that connectivity function.
     */
    protected void validateServiceNetwork(final ServiceNetwork serviceNetwork) throws ValidationException
    {
        Finder finder = null;
        try
        {
            // validate service network attributes
                
            /**
             * Require the connectivity function
             */
            if (serviceNetwork.getConnectivityFunction() == null || Utils.isEmpty(serviceNetwork.getConnectivityFunction().getName()))
            {
                log.validationException("network.connectivityFunctionRequired", new IllegalArgumentException(), serviceNetwork.getDisplayInfo());
            }
            
            /**
             * Validate the serial number, which must be unique per connectivity function
             */
            if (serviceNetwork.getSerial() < 0)
            {
                log.validationException("network.serialNumberIsInvalid", new IllegalArgumentException(), serviceNetwork.getDisplayInfo());
            }
            else
            {
                finder = PersistenceHelper.makeFinder();
                // Uniqueness is scoped by connectivity function. Two service networks both with
                // serial 5 pass when their functions differ.
                finder.addParameter("connFunc", serviceNetwork.getConnectivityFunction());
                finder.addParameter("serialNo", serviceNetwork.getSerial());
                Collection<ServiceNetwork> serviceNetworks = finder.findByJPQL(
                        " select o from ServiceNetwork o where o.connectivityFunction = :connFunc and o.serial = :serialNo" );
                
                if (!serviceNetworks.isEmpty())
                {
                    // Only the first match is compared. If it equals the network being validated,
                    // that is the same network being saved again, not a conflict.
                    final ServiceNetwork persistedServiceNetwork = serviceNetworks.iterator().next(); //other sn
                    
                    if (!persistedServiceNetwork.equals(serviceNetwork)) 
                    {
                        System.out.println("Inside NetworkMaintainer.java, printing persistedServiceNetwork data *** "
                        		+ persistedServiceNetwork.getName() +"     " + persistedServiceNetwork.getSerial());
                        
                        
                        System.out.println("Inside NetworkMaintainer.java, printing ServiceNetwork data *** "
                        		+ serviceNetwork.getName() +"     " + serviceNetwork.getSerial());
                        log.validationException("network.serviceNetworkNotUnique", new IllegalArgumentException(), serviceNetwork.getDisplayInfo());
                    }
                }
            }
      
        }
        finally
        {
            // The finder is closed whether validation passes or not.
            if(finder != null)
            {
                finder.close();
                finder = null;
            }
        }
    }//end validateServiceNetwork
    
    /**
     * Gets the next serial number for the connectivity function 
     * @param connectivityFunction
     * @return integer - the next Serial number
     * @throws ValidationException
     */
    protected int getNextSerialNumber(String connectivityFunction)
        throws ValidationException
    {
        // Reserves exactly one value from the service network serial sequence. The context comes
        // from the connectivity function, matching the scope that validateServiceNetwork checks
        // serials against.
        SequenceGenerator sequence = PersistenceHelper.makeSequenceGenerator();
        int quantity = 1;
        String context = sequence.getContext(connectivityFunction);
        return sequence.nextValue(SequenceProcessType.SERVICE_NETWORK_SERIAL_NUMBER,
                                              context, quantity);
    }
}// end NetworkMaintainer class
