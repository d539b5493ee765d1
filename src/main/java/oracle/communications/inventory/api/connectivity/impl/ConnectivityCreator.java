package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PipeCharacteristic;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Class that contains the business logic to create Connectivity as Time
 * Division Multiplexed
 */
public class ConnectivityCreator<E extends Connectivity> extends BaseInvManager {

	private final Log log = LogFactory.getLog(ConnectivityCreator.class);
	private final boolean isDebugEnabled = this.log.isDebugEnabled();

	/**
	 * aNEL and zNEL are filled by validateCreateConnectivity and read later by setLocations, so
	 * validation must run on the same instance before buildConnectivity. Each call overwrites
	 * them, so concurrent calls on one instance would mix up their locations.
	 */
	boolean isLocationValidated = false;
	private NetworkEntityLocation aNEL = null;
	private NetworkEntityLocation zNEL = null;
	/**
	 * This takes one positional parameter, bound in validateRateCodeForFacility to the rate code's
	 * entity id.
	 */
	private static final String rcValidationQuery =  "SELECT COUNT(1) FROM SIGNALTPSPECIFICATION WHERE isvalidforfacility=1 AND RATECODE=?";


	/**
	 * Creates Connectivity, Creates the endpoints and associated capacity
	 * relations.
	 *
	 * @param connectivity - Connectivity object.
	 * @param aNetworkLocationEntityCode - A location.
	 * @param zNetworkLocationEntityCode - zLocation.
	 * @param quantity - Number of Connectivities to be created.
	 * @param contiguousSerialAllocation - values true created numbers will be contiguous,
	 *  false created numbers need not be contiguous.
	 * @param consumablePercent - consumable percentage of the provided capacity.
	 *
	 * @return List of created Connectivity
	 */
	@SuppressWarnings("unchecked")
	public List< E > createConnectivity(E connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode,
			int quantity, boolean contiguousSerialAllocation, int consumablePercent)
			throws Exception {

		List<E> createdConnectivities = null;

		if (this.isDebugEnabled) {
			this.log.debug("", new Object[] { "Entered ConnectivityCreator.createConnectivity()" });
			this.log.debug("", new Object[] { "Connectivity :" + connectivity });
			this.log.debug("", new Object[] { "A Location :" + aNetworkLocationEntityCode });
			this.log.debug("", new Object[] { "Z Location :" + zNetworkLocationEntityCode });
			this.log.debug("", new Object[] { "Quantity: " + quantity });
			this.log.debug("", new Object[] { "contiguousSerialAllocation: " + contiguousSerialAllocation });
		}

		try {
			// Validate the connectivity Parameters passed in
			validateCreateConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity);

			// Validation problems are collected in FeedbackProviderImpl rather than thrown, so
			// each stage checks for errors and returns null instead of a list.
			if (FeedbackProviderImpl.hasErrors())
				return null;

			// The list is sized from quantity, which validation keeps within 1 and
			// connectivity.tdm.maxCreate (default 99). Its final size follows the number of
			// serials returned, not quantity.
			createdConnectivities = new ArrayList< E >(quantity);

			// Get the List of Serial Numbers which are available for requested
			// number of Connectivities to be created. This will be helpful for
			// incrementing the serial number for each of the created
			// Connectivities.
			ConnectivitySerialGenerator serialGenerator = new ConnectivitySerialGenerator();
			Collection<Integer> availableSerials = serialGenerator.getUnusedSerialNumber(connectivity, aNetworkLocationEntityCode,
					zNetworkLocationEntityCode, quantity, contiguousSerialAllocation);

			if (FeedbackProviderImpl.hasErrors())
				return null;

			// Loop through the available Serial Numbers and create connectivity
			// for all of the same
			for (Integer serial : availableSerials) {
				// Set the Locations on the Connectivity
	 			connectivity.setANetworkLocationEntityCode(aNetworkLocationEntityCode);
				connectivity.setZNetworkLocationEntityCode(zNetworkLocationEntityCode);
				connectivity.setSerial(serial);

				// Generate Connectivity Identifier
				String identifier = generateConnectivityIdentifier(connectivity);

				if (FeedbackProviderImpl.hasErrors())
					 return null;

				connectivity.setConnectivityIdentifier(identifier);

				// Create the Connectivity
				Connectivity conn = buildConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode,
						serial);

				// Validate Duplicate Entry for Connectivity ID
				validateDuplicateConnectivityIdentifier(conn.getConnectivityIdentifier());

				// Returning here, or at any later check, discards the list even though
				// connectivities for earlier serials in this call were already created.
				if (FeedbackProviderImpl.hasErrors() )
					return null;

				conn.setVersioned(true);
				conn.setMaxTrailPaths(-1);
				conn.setMinTrailPaths(0);
				// flush pending changes before creating the connectivity
				flushTransaction();
				conn = createEntity(conn);

				if (FeedbackProviderImpl.hasErrors())
					return null;

				// create capacity relationship for the created connectivity
				createCapacityRelations(conn, consumablePercent);

				if (FeedbackProviderImpl.hasErrors())
					return null;

				// Create Default Design Version.
				DesignVersionHelper designHelper = new DesignVersionHelper();
				conn = designHelper.createDefaultDesignVersion(conn);
				// and add it to the List of created connectivities
				createdConnectivities.add( (E) conn );
			}
		} finally {
			// check policy if this is done by Request.
			RequestPolicyHelper.checkPolicy();
		}
		if (this.isDebugEnabled) {
			this.log.debug("", new Object[] { "Leaving ConnectivityCreator.createConnectivity()" });
			// Only reached after the loop finishes, so the list is non-null here.
			this.log.debug("", new Object[] { "Created connectivities :" + createdConnectivities.size() });
		}
		return createdConnectivities;
	}

	/**
	 * This method generates a Connectivity Identifier based on the
	 * Connectivity Identifier Format of the passed in Connectivity.
	 * @param connectivity
	 *
	 * @return String
	 */
	protected String generateConnectivityIdentifier(Connectivity connectivity) {
		ConnectivityIDGenerator cidGenerator = new ConnectivityIDGenerator();
		return cidGenerator.getConnectivityIdentifier(connectivity, connectivity.getIdentifierFormat());
	}

	/**
	 * Gets a set of pipe characteristics.
	 * @param connectivity
	 *
	 * @return a set of pipe characteristics
	 */
	private Set <PipeCharacteristic>  getCharacteristicsFromConnectivity(E connectivity){
		Set<PipeCharacteristic> characteristics = new HashSet< PipeCharacteristic> ();
		for(PipeCharacteristic characteristic: connectivity.getCharacteristics()){
			characteristics.add(characteristic);
		}
		return characteristics;
	}

	/**
	 * Creates a Connectivity from the passed Prototype and Serial.
	 *
	 * @param connectivity - Prototype of the Connectivity that is to be created.
	 * @param aNetworkLocationEntityCode - aNetworkLocationEntityCode
	 * @param zNetworkLocationEntityCode - zNetworkLocationEntityCode
	 * @param serial - serial for the Connectivity that is to be created.
	 *
	 * @return Connectivity - The created Connectivity Object.
	 * @throws ValidationException
	 */
	@SuppressWarnings("unchecked")
	public Connectivity buildConnectivity(Connectivity connectivity, String aNetworkLocationEntityCode,
			String zNetworkLocationEntityCode, Integer serial) throws ValidationException {

		EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();

		Connectivity conn = (Connectivity) PersistenceHelper.makeEntity(connectivity.getClass());

		// Any id on the prototype is cleared before idGenerator reads it.
		// validateCreateConnectivity already rejects a non-blank id, so this matters only when
		// buildConnectivity is called directly.
		if (!Utils.checkBlank(connectivity.getId())) {
			connectivity.setId(null);
		}
		// The prototype's characteristics are copied into a new set and then rebuilt as new
		// entities. Each created connectivity therefore gets its own characteristic rows.
		Set<PipeCharacteristic> originalCharacteristics = getCharacteristicsFromConnectivity((E)connectivity);

		conn.setId(idGenerator.getId(connectivity));
		conn.setIdentifierFormat(connectivity.getIdentifierFormat());
		conn.setConnectivityIdentifier(connectivity.getConnectivityIdentifier());
		conn.setName(connectivity.getName());
		conn.setDescription(connectivity.getDescription());
		
		setCharacteristics(conn, originalCharacteristics);

		PipeSpecification spec = connectivity.getSpecification();
		if (spec != null && spec.isDetached())
			spec = connect(spec);

		conn.setSpecification(connect(spec));
		
		// Technology and connectivity function are dereferenced without null checks.
		// createConnectivity relies on validation having rejected null values. The rate code is
		// optional here because service connectivities are not required to carry one.
		if (connectivity.getTechnology().isDetached())
			connectivity.setTechnology(connect(connectivity.getTechnology()));
		conn.setTechnology(connectivity.getTechnology());
		if( connectivity.getRateCode() != null ){
			if (connectivity.getRateCode().isDetached())
				connectivity.setRateCode(connect(connectivity.getRateCode()));
			conn.setRateCode(connectivity.getRateCode());
		}

		if (connectivity.getConnectivityFunction().isDetached())
			connectivity.setConnectivityFunction(connect(connectivity.getConnectivityFunction()));
		conn.setConnectivityFunction(connectivity.getConnectivityFunction());

		conn.setSerial(serial);

		// Multiplexed connectivities take their signal type from the rate code's TTP
		// specification, so they need a rate code.
		if (connectivity instanceof MultiplexedConnectivity){
			SignalTerminationPointSpecification ttpSpec = TechnologyHelper.getTTPSpecification(connectivity.getRateCode());
			conn.setTransmissionSignalType(ttpSpec.getTransmissionSignalType());
		}
		// Endpoints must exist before setLocations, which reads them back through
		// PipeHelper.getEndPoints.
		ConnectivityUtils.createEndpoints(conn);
		setLocations((E) conn , aNetworkLocationEntityCode ,zNetworkLocationEntityCode);
		return conn;
	}

	/**
	 *
	 * @param connectivity
	 * @param aNetworkLocationEntityCode
	 * @param zNetworkLocationEntityCode
	 * @throws ValidationException
	 */
	@SuppressWarnings("unchecked")
	private void setLocations(E connectivity , String aNetworkLocationEntityCode ,String zNetworkLocationEntityCode)
	throws ValidationException {
		if (connectivity == null){
			return;
		}
		// The first endpoint is taken as A and the second as Z. Both are dereferenced below, so
		// createEndpoints must have produced two endpoints.
		List<PipeTerminationPoint>ptps = PipeHelper.getEndPoints(connectivity);
		PipeTerminationPoint aPTP = null;
		PipeTerminationPoint zPTP = null;
		if(!Utils.isEmpty(ptps)){
			aPTP = ptps.get(0);
			if(ptps.size() > 1){
				zPTP = ptps.get(1);
			}
		}
		// Locations found during validation may be detached by the time each connectivity is
		// built. The reconnected copy replaces the field, so later serials in the same call reuse
		// it.
		if(this.aNEL != null) {
			if(isDetached(this.aNEL)){
				this.aNEL = connect(this.aNEL);
			}
		}
		if(this.zNEL != null) {
			if(isDetached(this.zNEL)){
				this.zNEL = connect(this.zNEL);
			}
		}
		/* add aNetworkLocationEntity */
		setLocationOnPTP(aPTP, this.aNEL);
		// The A code is stamped only when the endpoint's property location is a network location.
		// setLocationOnPTP leaves the endpoint unchanged when aNEL is null or of another type.
		if(aPTP.getPropertyLocation() != null && aPTP.getPropertyLocation().isNetworkLocation()){
			setANetworkLocationEntityCode(connectivity , aNetworkLocationEntityCode);
		}
		setLocationOnPTP(zPTP, this.zNEL);
		if(zPTP.getPropertyLocation() != null && zPTP.getPropertyLocation().isNetworkLocation()){
			setZNetworkLocationEntityCode(connectivity , zNetworkLocationEntityCode);
		}
	}

	private void setZNetworkLocationEntityCode(E connectivity , String zNetworkLocationEntityCode) {

		ConnectivityClassificationType connectivityClassification = connectivity.getSpecification().getConnectivityClassification();
		// Unlike the A side, PACKET always gets the Z code, including packet network access.
		// SERVICE needs only a matching code, with no standalone check.
		if (connectivityClassification.equals(ConnectivityClassificationType.MULTIPLEXED) ||
				connectivityClassification.equals(ConnectivityClassificationType.PACKET)) {
			connectivity.setZNetworkLocationEntityCode(zNetworkLocationEntityCode);
		}else if(connectivityClassification.equals(ConnectivityClassificationType.SERVICE)){
			// Service Connectivity: the location code is stamped only when it
			// matches the code of the found location
			if( this.zNEL instanceof NetworkEntityCode){
				if(zNetworkLocationEntityCode.equals(((NetworkEntityCode)this.zNEL).getNetworkLocationEntityCode())){
					connectivity.setZNetworkLocationEntityCode(zNetworkLocationEntityCode);
				}
			}else if(this.zNEL instanceof PropertyLocation && zNetworkLocationEntityCode.equals(((PropertyLocation)this.zNEL).getNetworkLocationCode())){
				connectivity.setZNetworkLocationEntityCode(zNetworkLocationEntityCode);
			}
		}
	}

	private void setANetworkLocationEntityCode(Connectivity connectivity , String aNetworkLocationEntityCode) {
		ConnectivityClassificationType connectivityClassification = connectivity.getSpecification().getConnectivityClassification();
		// The A code is always stamped for MULTIPLEXED. PACKET is stamped unless the connectivity
		// is packet network access. SERVICE is stamped only for a standalone service connectivity
		// whose code matches the found location. Other classifications leave it unset.
		if (connectivityClassification.equals(ConnectivityClassificationType.MULTIPLEXED)){
			connectivity.setANetworkLocationEntityCode(aNetworkLocationEntityCode);
		}else if(connectivityClassification.equals(ConnectivityClassificationType.PACKET)
				&& !(connectivity instanceof  PacketNetworkAccessConnectivity)){
			connectivity.setANetworkLocationEntityCode(aNetworkLocationEntityCode);
		}else if(connectivityClassification.equals(ConnectivityClassificationType.SERVICE)){
			if( ConnectivityUtils.isStandAloneServiceConnectivity(connectivity)) {
				if( this.aNEL instanceof NetworkEntityCode){
					if(aNetworkLocationEntityCode.equals(((NetworkEntityCode)this.aNEL).getNetworkLocationEntityCode())){
						connectivity.setANetworkLocationEntityCode(aNetworkLocationEntityCode);
					}
				} else if(this.aNEL instanceof PropertyLocation && aNetworkLocationEntityCode.equals(((PropertyLocation)this.aNEL).getNetworkLocationCode())){
					connectivity.setANetworkLocationEntityCode(aNetworkLocationEntityCode);
				}
			}
		}
	}

	/**
	 * A NetworkEntityCode sets both the property location and the entity code. A PropertyLocation
	 * sets only the property location.
	 */
	private void setLocationOnPTP(PipeTerminationPoint ptp , NetworkEntityLocation nel) throws ValidationException{
		if(nel instanceof NetworkEntityCode){
			NetworkEntityCode nec = (NetworkEntityCode)nel;
			ptp.setPropertyLocation(nec.getPropertyLocation());
			ptp.setNetworkEntityCode(nec);

		}else if(nel instanceof PropertyLocation){
			ptp.setPropertyLocation((PropertyLocation)nel);
		}
	}

	/**
	 * Check if a Connectivity already exists for a given connectivity Identifier.
	 * @param cid
	 * @throws ValidationException
	 */
	protected void validateDuplicateConnectivityIdentifier(String cid) throws ValidationException {

		Finder finder = null;
		// A blank identifier is left to checkBlank's own reporting, and no query is run.
		if (Utils.checkBlank(cid, "Connectivity Identifier cannot be empty"))
			return;
		try {
			finder = PersistenceHelper.makeFinder();

			finder.addParameter("cid", cid);
			Collection results = finder
					.findByJPQL(" select count(o) from Connectivity o where o.connectivityIdentifier = :cid");

			// The query returns a single count, so any value above 0 means the identifier is
			// already used.
			if (!Utils.isEmpty(results) && (((Long) results.iterator().next()).longValue() > 0))
				this.log.validationError("connectivity.cid.exists", new Object[] { cid });

		} catch (Exception e) {
			this.log.error("connectivity.cid.fetcherror", e, new Object[0]);
			return;

		} finally {
			if (finder != null)
				finder.close();
		}
	}

	/**
	 * Sets the Characteristics for the passed Connectivity
	 * @param newConn
	 * @param tempChars
	 */
	private void setCharacteristics( Connectivity newConn , Set<PipeCharacteristic> tempChars) {

		Set<PipeCharacteristic> pipeCharsNew = new HashSet<PipeCharacteristic>();

		if (!Utils.isEmpty(tempChars)) {
			for (PipeCharacteristic pc : tempChars) {
				// A new entity is made for each characteristic so it is not shared between
				// connectivities. When tempChars is empty, newConn keeps whatever characteristics
				// it was made with.
				PipeCharacteristic pcNew = makeEntity(PipeCharacteristic.class);
				CharacteristicSpecification charSpec = pc
						.getCharacteristicSpecification();
				if (charSpec != null
						&& charSpec.isDetached()) {
					charSpec = (CharacteristicSpecification) charSpec
							.connect();
					pc.setCharacteristicSpecification(charSpec);
				}

				pcNew.setCharacteristicSpecification(charSpec);
				pcNew.setName(pc.getName());
				pcNew.setValue(pc.getValue());
				pcNew.setLabel(pc.getLabel());
				pipeCharsNew.add(pcNew);

			}

			newConn.setCharacteristics( pipeCharsNew );
		}
	}

	/**
	 * Method to create required and provided capacities for provided
	 * Connectivity.
	 *
	 * @param connectivity - Connectivity object.
	 */
	protected void createCapacityRelations(Connectivity connectivity) {

		if (connectivity != null) {
			CapacityUtilities capacityUtils = new CapacityUtilities();
			capacityUtils.createCapacityProvided(connectivity,
					connectivity.getRateCode());

			// The capacity provided here has no consumable percentage, unlike the overload below.
			capacityUtils.createCapacityRequired(connectivity,
					connectivity.getRateCode());


		}
	}
	/**
	 * Method to create required and provided capacities for provided
	 * Connectivity.
	 *
	 * @param connectivity - Connectivity object.
	 */
	protected void createCapacityRelations(Connectivity connectivity, int consumablePercent) {

		if (connectivity != null) {
			CapacityUtilities capacityUtils = new CapacityUtilities();
			// consumablePercent applies only to the provided capacity, and the required capacity
			// is created the same way in both overloads.
			capacityUtils.createCapacityProvided(connectivity,
					connectivity.getRateCode(), consumablePercent);

			capacityUtils.createCapacityRequired(connectivity,
					connectivity.getRateCode());
		}
	}

	/**
	 * Validates the passed in Connectivity Parameters.
	 * @param connectivity
	 * @param aNetworkLocationEntityCode - aNetworkLocationEntityCode
	 * @param zNetworkLocationEntityCode - zNetworkLocationEntityCode
	 * @param quantity
	 * @throws ValidationException
	 */
	protected void validateCreateConnectivity(Connectivity connectivity,String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity) throws ValidationException {
		/* Standard Validations */

		// Check if connectivity is null
		if (Utils.checkNull(connectivity))
			this.log.validationError("connectivity.null", new Object[0]);
		// Connectivity id should not be passed
		if (!Utils.checkBlank(connectivity.getId())) {
			this.log.validationError("connectivity.idHasToBeAutoGenerated", new Object[0]);
		}
		// Quantity must be between 1 and connectivity.tdm.maxCreate (default 99). Both bounds are
		// read from SystemConfig on each call.
		if (quantity < 1) {
			this.log.validationError("connectivity.createTDM.qtyInvalid", new Object[] { quantity ,
					SystemConfig.getInstance().getIntProperty("connectivity.tdm.maxCreate", 99) });
		}
		if (quantity > SystemConfig.getInstance().getIntProperty("connectivity.tdm.maxCreate", 99)) {
			this.log.validationError("connectivity.createTDM.maxLimit",
					new Object[] { SystemConfig.getInstance().getIntProperty("connectivity.tdm.maxCreate", 99) });
		}

		//These fields are not allowed to be populated from Connectivity Configuration
		if (connectivity.getExternalArrangement() != null || connectivity.getExternalManagementDomain() != null
				|| connectivity.getExternalName() != null || connectivity.getExternalObjectId() != null) {
			this.log.validationError("connectivity.TDM.extManaged", new Object[0]);
		}
		if (!Utils.isEmpty(connectivity.getGroups())) {
			this.log.validationError("connectivity.TDM.invGrpNotSupported", new Object[0]);
		}
		if (!Utils.isEmpty(connectivity.getInvRoles())) {
			this.log.validationError("connectivity.TDM.invRoleNotSupported", new Object[0]);
		}
		if (!Utils.isEmpty(connectivity.getPipeDirectionalities())) {
			this.log.validationError("connectivity.TDM.directionalityNotSupported", new Object[0]);
		}
		if (!Utils.isEmpty(connectivity.getPlace())) {
			this.log.validationError("connectivity.TDM.placeNotSupported", new Object[0]);
		}
		if (!Utils.checkNull(connectivity.getMedium())) {
			this.log.validationError("connectivity.TDM.mediumNotSupported", new Object[0]);
		}
		if (connectivity.getNativeEMSAdminServiceState() != null || connectivity.getNativeEMSName() != null
				|| connectivity.getNativeEMSServiceState() != null) {
			this.log.validationError("connectivity.TDM.emsNotSupported", new Object[0]);
		}
		if (!Utils.checkNull(connectivity.getPhysicalLocation())) {
			this.log.validationError("connectivity.TDM.physicalLocationNotSupported", new Object[0]);
		}

		/* address the scenario for pnas wrt validation of network location */
		aNEL = validateALocation(connectivity, aNetworkLocationEntityCode);
		if (FeedbackProviderImpl.hasErrors())
			return;
		zNEL =  validateZLocation(connectivity, zNetworkLocationEntityCode);
		if (FeedbackProviderImpl.hasErrors())
			return;
		isLocationValidated = true;

		if(connectivity.getTechnology()==null) {
			this.log.validationError("connectivity.techCannotBeNull", new Object[0]);
		}
		if(connectivity.getConnectivityFunction()==null) {
			this.log.validationError("connectivity.functionCannotBeNull", new Object[0]);
		}

		// Rate code checks apply only to connectivities that are not ServiceConnectivity. The rate
		// code must match one of the technology's rate codes and the function's rate code.
		if( !(connectivity instanceof ServiceConnectivity)) {
			validateRateCodeForFacility(connectivity);
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
			if (connectivity.getRateCode() == null) {
				this.log.validationError("connectivity.rcCannotBeNull", new Object[0]);
				return;
			}
			if (!connectivity.getRateCode().getTechnologies().contains(connectivity.getTechnology())) {
				   this.log.validationError("connectivity.rcInvalid",
					new Object[]{connectivity.getRateCode().getName(), connectivity.getTechnology().getName()});
			}
			if (!connectivity.getRateCode().equals(connectivity.getConnectivityFunction().getRateCode())) {
				   this.log.validationError("connectivity.functionInvalid",
					new Object[]{connectivity.getConnectivityFunction().getName(),
					connectivity.getRateCode().getName()});
			}
		}
		// The serial limit comes from connectivity.serial.maxValue, default 999999.
		if( connectivity.getSerial() > SystemConfig.getInstance().getIntProperty("connectivity.serial.maxValue", 999999) ){
			this.log.validationError("connectivity.serial.maxLimit",
					new Object[] { SystemConfig.getInstance().getIntProperty("connectivity.serial.maxValue", 999999) });
		}
	}

	/**
	 * Validates that the given network location entity code exists and
	 * refers to a network location.
	 */
	private NetworkEntityLocation validateNetworkLocation( String networkLocationEntityCode) throws ValidationException {

		// The not-found error is logged and null is returned. A found location must resolve to a
		// network location.
		NetworkEntityLocation nel = findNetworkEntityLocation(networkLocationEntityCode );
		PropertyLocation location = null;
		if( nel == null ){
			this.log.validationError("connectivity.location.doesNotExist", new Object[]{networkLocationEntityCode});
			return nel;
		}
		if(nel instanceof NetworkEntityCode){
			NetworkEntityCode nec = (NetworkEntityCode)nel;
			location = nec.getPropertyLocation();
		}else if(nel instanceof PropertyLocation){
			location = (PropertyLocation) nel;
		}
		if (!location.isNetworkLocation()) {
			this.log.validationError("connectivity.location.locationNotNetworkLocation", new Object[] { networkLocationEntityCode });
		}
		return nel;
	}


	private void validateRateCodeForFacility(Connectivity connectivity)
	throws ValidationException {
		RateCode rc = connectivity.getRateCode();
		if(rc == null){
			return;
		}
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.addParameter(Integer.valueOf(1),Long.valueOf(rc.getEntityId()));

			Collection< ? > results = finder.findByNativeSQL( rcValidationQuery );
			if (!Utils.isEmpty(results)) {
				// The native COUNT comes back as a BigDecimal. Below 1 means no signal termination
				// point specification valid for facilities carries this rate code.
				BigDecimal result = (BigDecimal) results.iterator().next();
				if(result.intValue() < 1){
					this.log.validationError("connectivity.rcInvalidForFacility", new Object[] { rc.getName() });
				}
			}

		} catch (Throwable t) {
			this.log.error("", t, new Object[0]);
		} finally {
			if (finder != null)
				finder.close();
		}
	}

	private NetworkEntityLocation findServiceLocation(String serviceLocationName) throws ValidationException {
		LocationManager locationManager = PersistenceHelper.makeLocationManager();
		return locationManager.findServiceLocation(serviceLocationName);
	}

	private NetworkEntityLocation findNetworkEntityLocation(String networkLocationEntityCode) throws ValidationException {
		LocationManager locationManager = PersistenceHelper.makeLocationManager();
		return locationManager.findNetworkEntityLocation(networkLocationEntityCode);
	}

	/**
	 * Validated A Location based on the Connectivity type.
	 * TDM - Needs to exist must be a Place
	 * Packet - Needs to exist as a Service Location
	 * Service -
	 * 	1. exists as a Network Location
	 * 			OR
	 * 	2. exists as a Service Location
	 * @param connectivity
	 * @throws ValidationException
	 */
	private NetworkEntityLocation validateALocation(Connectivity connectivity , String networkLocationEntityCode) throws ValidationException {

		NetworkEntityLocation nel = null ;
		// Packet network access and service-configuration-controlled service connectivities accept
		// only a service location. Other types try a network location first and then fall back to
		// a service location.
		if( connectivity  instanceof PacketNetworkAccessConnectivity
				|| ConnectivityUtils.isServiceConfigurationControlledServiceConnectivity(connectivity)){
			nel = findServiceLocation(networkLocationEntityCode);
		}else{
			/* standalone service connectivity or TDM */
			boolean hadErrors = FeedbackProviderImpl.hasErrors();
			nel = findNetworkEntityLocation(networkLocationEntityCode);
			if ( nel == null ){
				// When no earlier errors were logged, feedback is reset before the fallback lookup
				// so the failed network lookup does not count as an error.
				if (!hadErrors)
					FeedbackProviderImpl.getFeedbackProvider().reset();
				nel = findServiceLocation(networkLocationEntityCode);
			}
		}
		// A missing A location returns null without a validation error here, unlike the Z side.
		if (nel == null) {
			return nel;
		}

		PropertyLocation location = null;
		if (nel instanceof NetworkEntityCode) {
			NetworkEntityCode nec = (NetworkEntityCode) nel;
			location = nec.getPropertyLocation();
		} else if (nel instanceof PropertyLocation) {
			location = (PropertyLocation) nel;
		}
		// When location is null, no type check is made.
		if (location != null) {
			if (connectivity instanceof PacketNetworkAccessConnectivity || ConnectivityUtils.isServiceConfigurationControlledServiceConnectivity(connectivity)) {
				if (!location.getIsServiceLocation()) {
					this.log.validationError(
							"connectivity.location.locationNotServiceLocation",
							new Object[] { networkLocationEntityCode });
				}
			} else if (ConnectivityUtils.isStandAloneServiceConnectivity(connectivity)) {
				if (!location.getIsServiceLocation()) {
					// check if it is a network Location
					if (!location.isNetworkLocation()) {
						this.log.validationError("connectivity.location.locationNotServiceLocationOrNetworkLocation",
										new Object[] { networkLocationEntityCode });
					}
				}
			} else if (!location.isNetworkLocation()) {
				this.log.validationError("connectivity.location.locationNotNetworkLocation",
						new Object[] { networkLocationEntityCode });
			}
		}
		return nel;
	}

	/**
	 * Validates the given Z location based on the type of the Connectivity.
	 * TDM - Needs to exist as a Place
	 * Packet - Needs to exist as a service Location
	 * Service -  1. exists in Network
	 * 			OR
	 *  			2. exists as a service Location
	 * @param connectivity
	 * @param networkLocationEntityCode
	 * @throws ValidationException
	 */
	private NetworkEntityLocation validateZLocation(Connectivity connectivity , String networkLocationEntityCode) throws ValidationException {

		NetworkEntityLocation nel = null ;

		// Service connectivities try a service location first, and feedback is reset even when it
		// is found. Other types accept only a network location.
		if(connectivity  instanceof ServiceConnectivity){
			nel = findServiceLocation(networkLocationEntityCode);
			FeedbackProviderImpl.getFeedbackProvider().reset();
			if( nel == null ){
				nel = findNetworkEntityLocation(networkLocationEntityCode);
			}
		}else{
			nel = findNetworkEntityLocation(networkLocationEntityCode);
		}


		if( nel == null ){
			this.log.validationError("connectivity.location.doesNotExist", new Object[]{networkLocationEntityCode});
			return nel;
		}

		PropertyLocation location = null;
		if(nel instanceof NetworkEntityCode){
			NetworkEntityCode nec = (NetworkEntityCode)nel;
			location = nec.getPropertyLocation();
		}else if(nel instanceof PropertyLocation){
			location = (PropertyLocation) nel;
		}
		// The Z location must be either a service location or a network location, whatever the
		// connectivity type.
		if (!location.getIsServiceLocation() ) {
			if (!location.isNetworkLocation()) {
				this.log.validationError("connectivity.location.locationNotServiceLocationOrNetworkLocation",
						new Object[] { networkLocationEntityCode });
			}
		}
		return nel;
	}
}
