/*
 * Creates, updates, deletes, relates and searches geographic sites, locations, addresses and
 * address ranges, and finds the entities involved with a place. A public create, update, delete,
 * relate or geocoding call pairs its static join point with the current arguments and hands it to
 * an advice method. That method lets extension rules run before, instead of, or after a static
 * Body method. The create, update and delete bodies check the batch, then pick a per-type handler
 * from the type of the first element. Each handler walks its collection in order, validates one
 * place, and stops once FeedbackProviderImpl reports errors, before that place is persisted.
 * Coordinate conversion passes values through four instance fields that a conversion helper fills
 * and setVHandLatLon reads at once, so those two steps must stay together.
 */
package oracle.communications.inventory.api.place.impl;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicAddressRange;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceCharacteristic;
import oracle.communications.inventory.api.entity.PlaceConfigurationItem;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RelType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.FeedbackProvider;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.place.AddressRangeManager;
import oracle.communications.inventory.api.place.PlaceConfigurationManager;
import oracle.communications.inventory.api.place.PlaceHelper;
import oracle.communications.inventory.api.place.PlaceInvolvementSearchCriteria;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.place.PlaceSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.topology.GeoCodeData;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.entity.impl.GeographicAddressDAO;
import oracle.communications.platform.entity.impl.GeographicAddressRangeDAO;
import oracle.communications.platform.entity.impl.GeographicLocationDAO;
import oracle.communications.platform.entity.impl.GeographicSiteDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.EntityField;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Manages geographic places: creation, update, deletion, relations and searches. The public
 * create, update, delete, relate and geocoding methods run through SpecBasedArgumentExtension
 * advice before their private Body methods. Almost every method calls
 * RequestPolicyHelper.checkPolicy in finally so it runs on every exit path.
 */
public class PlaceManagerImpl extends BaseInvManager implements PlaceManager {

    /**
     * Assigned in the static block after initJoinPoints. The static Body methods log through it
     * because they have no instance logger of their own.
     */
    private static Log log;
    /**
     * Used twice in the property-class filter of findGeographicPlaces: as the attribute name after
     * the query prefix, and as the base from which QueryHelper.createParam derives each parameter
     * name.
     */
    private static final String entityClass = "entityClass";
    /**
     * Starts as the implementation classes of PropertyLocation and PropertyAddress.
     * findGeographicPlaces replaces it with the four Geographic* implementation classes whenever
     * the exclude flag is set, and their simple names become the values of an IN filter. The field
     * then keeps that list for later calls on this instance.
     */
    private List<Class> placeTypesToBeExcludedInGeographicPlaceSearch;
    /**
     * Scratch results of the two conversion helpers. VHtoLatLogConversion fills the latitude and
     * longitude fields and LatLogtoVHConversion fills the vertical and horizontal ones.
     * setVHandLatLon rounds them and copies them onto the place straight after the call, so they
     * only ever hold the output of the latest conversion on this manager.
     */
    private String updatedlatCoordinate;
    private String updatedlonCoordinate;
    private String updatedvCoordinate;
    private String updatedhCoordinate;
    /**
     * One static part per advised public method, built once by initJoinPoints. Each public method
     * combines its static part with this instance and its arguments through Factory.makeJP before
     * calling its advice.
     */
    private static JoinPoint.StaticPart formatGeocodingAddressJoinPoint;
    private static JoinPoint.StaticPart createGeographicPlaceJoinPoint;
    private static JoinPoint.StaticPart updateGeographicPlaceJoinPoint;
    private static JoinPoint.StaticPart deleteGeographicPlaceJoinPoint;
    private static JoinPoint.StaticPart relatePlacesListJoinPoint;
    private static JoinPoint.StaticPart relatePlacesGeographicPlaceJoinPoint;

    static {
        // Both statics must be set before any instance method runs, because every advised public
        // method reads one of the join point fields and the static bodies log through log.
        initJoinPoints();
        log = LogFactory.getLog(PlaceManager.class);
    }

    /**
     * Maps entity interfaces to implementation classes, and supplies the place relationship map
     * and the method involvement map read during delete validation and involvement searches.
     */
    private TypeRegistry typeRegistry;

    public PlaceManagerImpl() {
        typeRegistry = PersistenceHelper.getTypeRegistry();
        // classFor returns the implementation classes registered for these interfaces, not the
        // interfaces themselves.
        placeTypesToBeExcludedInGeographicPlaceSearch = Arrays.asList(typeRegistry.classFor(PropertyLocation.class), typeRegistry.classFor(PropertyAddress.class));
        // The conversion fields start empty; shown code reads them only right after a conversion
        // helper has written them.
        updatedlatCoordinate = updatedlonCoordinate = updatedvCoordinate = updatedhCoordinate = null;
    }

    /**
     * Builds the formatted identifier from the place's characteristics. Each non-null, non-empty
     * value is appended with a trailing space, in the set's iteration order, and the joined text
     * is trimmed. For values "12", "" and "Main St" the identifier becomes "12 Main St". A place
     * with no characteristics gets an empty identifier. The create and update handlers call this
     * before persisting.
     */
    @Override
    public void format(GeographicPlace place) throws ValidationException {
        try {
            StringBuilder formattedIdentifier = new StringBuilder();
            Set<PlaceCharacteristic> charSet = place.getCharacteristics();
            for (PlaceCharacteristic placeChar : charSet) {
                if (placeChar.getValue() != null && !placeChar.getValue().isEmpty()) {
                    formattedIdentifier.append(placeChar.getValue()).append(" ");
                }
            }
            // The length is taken after trimming, so the final separator space never counts. A
            // trimmed text of 300 characters is cut to its first 255; one of exactly 255 is kept
            // whole.
            int length = formattedIdentifier.toString().trim().length();
            if (length > 255) {
                place.setFormattedIdentifier(formattedIdentifier.toString().trim().substring(0, 255));
            } else {
                place.setFormattedIdentifier(formattedIdentifier.toString().trim());
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public String formatGeocodingAddress(GeographicAddress address) throws ValidationException {
        // The join point carries this manager as both the executing object and the target, with
        // the address as its only argument, so extension rules can read and replace it.
        JoinPoint point = Factory.makeJP(formatGeocodingAddressJoinPoint, this, this, address);
        return (String) formatGeocodingAddressAdvice(this, address, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, formatGeocodingAddressJoinPoint);
    }

    /**
     * Returns null when the schema, match mode or country code is null, without calling
     * TopologyRetriever. The formatted address itself is passed through unchecked. The empty list
     * created first is replaced by whatever the retriever returns.
     */
    private List<GeoCodeData> geoCodeAddress(String geoCodeSchema, String matchMode, String countryCode, String formattedAddress) throws ValidationException {
        if (geoCodeSchema == null || matchMode == null || countryCode == null) {
            return null;
        }
        List<GeoCodeData> geoCodeData = new ArrayList<GeoCodeData>();
        try {
            TopologyRetriever retriever = new TopologyRetriever();
            geoCodeData = retriever.geoCodeAddress(geoCodeSchema, matchMode, countryCode, formattedAddress);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return geoCodeData;
    }

    /**
     * Returns true for a null or empty collection. Null entries and entries with an empty id are
     * skipped, so two places that both lack an id are not duplicates. Each repeat logs its own
     * error: ids A, B, A, A log two errors for A and return false. The param argument only names
     * the collection in the message.
     */
    protected boolean validateDuplicateIds(Collection<? extends GeographicPlace> resList, String param)
            throws ValidationException {
        boolean valid = true;
        if (Utils.isEmpty(resList)) {
            return true;
        }
        HashSet<String> idSet = new HashSet<String>();
        for (GeographicPlace res : resList) {
            if (res == null || Utils.isEmpty(res.getId())) {
                continue;
            }
            // HashSet.add returns false when the id is already present, which is the duplicate
            // test.
            if (!idSet.add(res.getId())) {
                log.validationError("place.idDuplicated", param, res.getId());
                valid = false;
            }
        }
        return valid;
    }

    /**
     * The created places come back as a List built by createGeographicPlaceBody or supplied by an
     * extension rule. The cast is unchecked, so a rule's return value must itself be a list.
     */
    @Override
    public List<? extends GeographicPlace> createGeographicPlace(Collection<? extends GeographicPlace> places)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(createGeographicPlaceJoinPoint, this, this, places);
        return (List) createGeographicPlaceAdvice(this, places, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createGeographicPlaceJoinPoint);
    }

    @Override
    public List<? extends GeographicPlace> updateGeographicPlace(Collection<? extends GeographicPlace> places)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(updateGeographicPlaceJoinPoint, this, this, places);
        return (List) updateGeographicPlaceAdvice(this, places, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, updateGeographicPlaceJoinPoint);
    }

    @Override
    public void deleteGeographicPlace(Collection<? extends GeographicPlace> places) throws ValidationException {
        JoinPoint point = Factory.makeJP(deleteGeographicPlaceJoinPoint, this, this, places);
        deleteGeographicPlaceAdvice(this, places, point, SpecBasedArgumentExtensionImpl.aspectOf(),
                null, point, deleteGeographicPlaceJoinPoint);
    }

    /**
     * If the FeedbackProvider already holds errors, the argument itself is returned, cast to a
     * List, and nothing is created. Otherwise each address is validated, geocoded, converted,
     * attached, formatted, persisted and given its generated roles, in that order. The first
     * address that fails validation makes the method return null, so addresses created earlier in
     * the loop are not reported to the caller.
     */
    protected List<GeographicAddress> createGeographicAddress(Collection<GeographicAddress> addresses)
            throws ValidationException {
        FeedbackProvider fp = UserEnvironmentFactory.getUserEnvironment().getFeedbackProvider();
        if (!Utils.isEmpty(fp.getErrors())) {
            return (List<GeographicAddress>) addresses;
        }

        List<GeographicAddress> results = new ArrayList<GeographicAddress>();
        try {
            for (GeographicAddress address : addresses) {
                // Checks the coordinate pairs, the id and the specification, and looks for an
                // existing place with the same id. All of this is read before anything for this
                // address is written.
                validatePlaceCreate(address);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                }
                // The geocoding result is read as "latitude,longitude" split at the first comma.
                // With "37.5,-122.1" the comma is at index 4, giving latitude "37.5" and longitude
                // "-122.1". The body behind this call returns null, so the split only happens when
                // an INSTEAD or AFTER rule supplies a value.
                String latLong = formatGeocodingAddress(address);
                if (latLong != null) {
                    int i = latLong.indexOf(',');
                    // Requires index greater than zero, so a string that starts with a comma, or
                    // has none, leaves the coordinates untouched.
                    if (i > 0) {
                        String latitude = latLong.substring(0, i);
                        String longitude = latLong.substring(i + 1);
                        address.setLatitude(latitude);
                        address.setLongitude(longitude);
                    }
                }
                // Runs after the geocoding step, so coordinates just taken from geocoding are the
                // ones converted to V and H when the place has no V and H of its own.
                address = (GeographicAddress) setVHandLatLon((GeographicPlace) address, "create");

                // Specification and relation ends must be attached before createEntity persists
                // the address, and the relation checks inside can reject property-location and
                // property-address links.
                attachRelatedEntities(address);
                format(address);
                // The persisted entity returned here, not the argument, gets the roles and goes
                // into the result list.
                GeographicAddress newAddress = createEntity(address);
                createAutoGeneratedRoles(newAddress);
                results.add(newAddress);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * Same early return as on create when errors are already pending. Each address is formatted on
     * the passed object, attached, validated, and has its coordinates converted when one pair
     * changed. It then gets a fresh modified date and is saved. A failing address makes the method
     * return null after earlier addresses have already been saved.
     */
    protected List<GeographicAddress> updateGeographicAddress(Collection<GeographicAddress> addresses)
            throws ValidationException {
        FeedbackProvider fp = UserEnvironmentFactory.getUserEnvironment().getFeedbackProvider();
        if (!Utils.isEmpty(fp.getErrors())) {
            return (List<GeographicAddress>) addresses;
        }

        List<GeographicAddress> results = new ArrayList<GeographicAddress>();
        try {
            for (GeographicAddress address : addresses) {
                // Formatting runs before attach, so the identifier is computed from the
                // characteristics on the object the caller passed in.
                format(address);
                address = attach(address);
                validatePlaceUpdate(address);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                } else {
                    // Conversion runs only when lat/long or V/H differ from the stored values. An
                    // update that touches neither pair keeps both pairs exactly as stored.
                    if (isLatLongUpdated(address) || isVandHUpdated(address)) {
                        address = (GeographicAddress) setVHandLatLon((GeographicPlace) address, "update");
                    }
                }

                ((GeographicAddressDAO) address).setLastModifiedDate(new Date());
                results.add(updateEntity(address));
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * Deletes in collection order and stops at the first address whose delete validation leaves
     * errors. Addresses before it are already deleted; the failing one and those after it are not.
     * A null collection goes to Utils.checkNull.
     */
    protected void deleteGeographicAddress(Collection<GeographicAddress> addresses) throws ValidationException {
        Utils.checkNull(addresses, log, "", "addresses == null");
        try {
            for (GeographicAddress address : addresses) {
                address = attach(address);
                // Validation runs on the attached entity, so its relations, network links and
                // involvements reflect the persisted state rather than the caller's copy.
                validatePlaceDelete(address);
                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
                deleteEntity(address);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Same stop-at-first-failure loop as for addresses, applied to locations.
     */
    protected void deleteGeographicLocation(Collection<GeographicLocation> locations) throws ValidationException {
        Utils.checkNull(locations, log, "", "locations == null");
        try {
            for (GeographicLocation location : locations) {
                location = attach(location);
                validatePlaceDelete(location);
                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
                deleteEntity(location);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Same stop-at-first-failure loop as for addresses, applied to address ranges.
     */
    protected void deleteGeographicAddressRange(Collection<GeographicAddressRange> ranges)
            throws ValidationException {
        Utils.checkNull(ranges, log, "", "ranges == null");
        try {
            for (GeographicAddressRange range : ranges) {
                range = attach(range);
                validatePlaceDelete(range);
                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
                deleteEntity(range);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Sites also depend on their configuration count. With none the site is deleted after the
     * usual validation. With more than one an error is logged and the method returns, leaving this
     * and all later sites undeleted. With exactly one, that configuration must be IN_PROGRESS or
     * DESIGNED, and its assigned non-CONFIG items are unallocated before the delete.
     */
    protected void deleteGeographicSite(Collection<GeographicSite> sites) throws ValidationException {
        Utils.checkNull(sites, log, "", "sites == null");
        try {
            for (GeographicSite site : sites) {
                site = attach(site);
                validatePlaceDelete(site);
                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
                if (site.getConfigurations().size() == 1) {
                    PlaceConfigurationVersion placeConfigurationVersion = site.getConfigurations().get(0);
                    // connect is called on the configuration before its state and items are read.
                    placeConfigurationVersion = (PlaceConfigurationVersion) placeConfigurationVersion.connect();
                    ConfigurationStatus configState = placeConfigurationVersion.getConfigState();
                    // Any other state logs an error naming both allowed states and ends the whole
                    // call, not just this site.
                    if (configState != ConfigurationStatus.IN_PROGRESS && configState != ConfigurationStatus.DESIGNED) {
                        log.error("place.invalidConfigurationState", site.getId(), ConfigurationStatus.IN_PROGRESS.getLocalizedValue(), ConfigurationStatus.DESIGNED.getLocalizedValue());
                        return;
                    }
                    PlaceConfigurationManager pcMgr = PersistenceHelper.makePlaceConfigurationManager();
                    List<PlaceConfigurationItem> placeConfigurationItemList = placeConfigurationVersion.getConfigItems();
                    Collection<InventoryConfigurationItem> configItems = new ArrayList<InventoryConfigurationItem>();
                    // Only items whose type is not CONFIG and that still carry an assignment are
                    // collected. An item with a null assignment has nothing to release.
                    for (PlaceConfigurationItem placeconfigitem : placeConfigurationItemList) {
                        if (placeconfigitem.getConfigType() != ConfigurationType.CONFIG && placeconfigitem.getAssignment() != null)
                            configItems.add(placeconfigitem);
                    }
                    // configItems is never null at this point, so only the size decides whether
                    // the manager is called at all.
                    if (configItems != null && configItems.size() > 0) {
                        pcMgr.unallocateInventoryConfigurationItems(configItems);

                    }
                } else if (site.getConfigurations().size() > 1) {
                    log.error("place.moreThanOneConfigurationExists", site.getDisplayInfo());
                    return;
                }
                // The business interaction context is switched with a null interaction before
                // deleteEntity runs.
                BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
                BusinessInteraction currentBI = null;
                biMgr.switchContext(currentBI, null);
                deleteEntity(site);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Unlike the address handler, this does no check for errors already pending and no geocoding.
     * Otherwise it follows the same order: validate, convert coordinates, attach related entities,
     * format, create, add roles. The first failing location makes it return null.
     */
    protected List<GeographicLocation> createGeographicLocation(Collection<GeographicLocation> locations)
            throws ValidationException {
        List<GeographicLocation> results = new ArrayList<GeographicLocation>();
        try {
            for (GeographicLocation location : locations) {
                validatePlaceCreate(location);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                }
                location = (GeographicLocation) setVHandLatLon((GeographicPlace) location, "create");

                attachRelatedEntities(location);
                format(location);
                GeographicLocation newLocation = createEntity(location);
                createAutoGeneratedRoles(newLocation);
                results.add(newLocation);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * Site creation follows the location pipeline step for step; the first site that fails
     * validation makes it return null.
     */
    protected List<GeographicSite> createGeographicSite(Collection<GeographicSite> sites) throws ValidationException {
        List<GeographicSite> results = new ArrayList<GeographicSite>();
        try {
            for (GeographicSite site : sites) {
                validatePlaceCreate(site);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                }
                site = (GeographicSite) setVHandLatLon((GeographicPlace) site, "create");

                attachRelatedEntities(site);
                format(site);
                GeographicSite newSite = createEntity(site);
                createAutoGeneratedRoles(newSite);
                results.add(newSite);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * Address range creation follows the location pipeline step for step; the first failing range
     * makes it return null.
     */
    protected List<GeographicAddressRange> createGeographicAddressRange(Collection<GeographicAddressRange> ranges)
            throws ValidationException {
        List<GeographicAddressRange> results = new ArrayList<GeographicAddressRange>();
        try {
            for (GeographicAddressRange range : ranges) {
                validatePlaceCreate(range);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                }
                range = (GeographicAddressRange) setVHandLatLon((GeographicPlace) range, "create");

                attachRelatedEntities(range);
                format(range);
                GeographicAddressRange newRange = createEntity(range);
                createAutoGeneratedRoles(newRange);
                results.add(newRange);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * Follows the address update order (format, attach, validate, conditional conversion, modified
     * date, save) but without the check for pending errors at entry. A failing location returns
     * null after earlier ones were saved.
     */
    protected List<GeographicLocation> updateGeographicLocation(Collection<GeographicLocation> locations)
            throws ValidationException {
        List<GeographicLocation> results = new ArrayList<GeographicLocation>();
        try {
            for (GeographicLocation location : locations) {
                format(location);
                location = attach(location);
                validatePlaceUpdate(location);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                } else {
                    if (isLatLongUpdated(location) || isVandHUpdated(location)) {
                        location = (GeographicLocation) setVHandLatLon((GeographicPlace) location, "update");
                    }
                }
                ((GeographicLocationDAO) location).setLastModifiedDate(new Date());
                results.add(updateEntity(location));
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * Site updates follow the same order as location updates; the modified date is set through the
     * GeographicSiteDAO cast.
     */
    protected List<GeographicSite> updateGeographicSite(Collection<GeographicSite> sites) throws ValidationException {
        List<GeographicSite> results = new ArrayList<GeographicSite>();
        try {
            for (GeographicSite site : sites) {
                format(site);
                site = attach(site);
                validatePlaceUpdate(site);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                } else {
                    if (isLatLongUpdated(site) || isVandHUpdated(site)) {
                        site = (GeographicSite) setVHandLatLon((GeographicPlace) site, "update");
                    }
                }
                ((GeographicSiteDAO) site).setLastModifiedDate(new Date());
                results.add(updateEntity(site));
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * Address range updates follow the same order as location updates; the modified date is set
     * through the GeographicAddressRangeDAO cast.
     */
    protected List<GeographicAddressRange> updateGeographicAddressRange(Collection<GeographicAddressRange> ranges)
            throws ValidationException {
        List<GeographicAddressRange> results = new ArrayList<GeographicAddressRange>();
        try {
            for (GeographicAddressRange range : ranges) {
                format(range);
                range = attach(range);
                validatePlaceUpdate(range);
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                } else {
                    if (isLatLongUpdated(range) || isVandHUpdated(range)) {
                        range = (GeographicAddressRange) setVHandLatLon((GeographicPlace) range, "update");
                    }
                }
                ((GeographicAddressRangeDAO) range).setLastModifiedDate(new Date());
                results.add(updateEntity(range));
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * Runs its checks in a set order. Place-to-place relations and network or network-node links
     * are checked first, and any error there returns before the costlier checks. Then each
     * relationship class is looked up for remaining involvements, active consumers are checked,
     * and finally active configuration references. Callers look at FeedbackProviderImpl afterwards
     * to decide whether to delete.
     */
    protected void validatePlaceDelete(GeographicPlace place) throws ValidationException {
        try {
            // Both relation sets are attached first so their sizes reflect what is stored, not a
            // stale copy.
            Collection<PlaceRel> fromPlaces = attach(place.getParentPlaces());
            Collection<PlaceRel> toPlaces = attach(place.getChildPlaces());

            // A relation in either direction blocks the delete. A place that only has a parent is
            // rejected just like one that has children.
            if ((fromPlaces != null && fromPlaces.size() > 0) || (toPlaces != null && toPlaces.size() > 0)) {
                log.validationError("place.cannotDeleteWithRelatedPlaces", place.getId());
            }

            if (!Utils.isEmpty(place.getNetworkNodeRels()) || !Utils.isEmpty(place.getNetworkRels())) {
                log.validationError("place.cannotDeleteWithRelatedNetworkNodes", place.getDisplayInfo());
            }

            // Returning here keeps the involvement queries from running when the relations alone
            // already reject the delete.
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            /**
             * report a validation error for every entity
             * still involved with the place to be deleted
             */
            Map<Class, Class> placeRelationshipMap = typeRegistry.getPlaceRelationshipMap();
            Set<Class> keySet = placeRelationshipMap.keySet();
            Iterator<Class> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                // Each key class of the place relationship map leads to one query over the
                // matching Place<Name>Rel entity, and every involvement found logs its own error.
                Class resClass = iterator.next();
                checkPlaceEnabled(place, resClass);
            }

            /**
             * Check Place have any network consumers for Delete
             */
            if (place instanceof ConsumableResource) {
                // Applies only to places that implement ConsumableResource. Other places skip the
                // consumer check entirely.
                boolean consumerCheck = ConsumerUtils.hasActiveConsumers((ConsumableResource) place);
                if (consumerCheck) {
                    log.error("place.deleteProhibitedActiveConsumers", place.getDisplayInfo());
                }
            }
            // The cast requires every place passed here to implement
            // ConfigurationReferenceEnabled; one that does not would fail with ClassCastException.
            Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
            list.add((ConfigurationReferenceEnabled) place);
            validateActiveConfigurationReferences(ActionType.DELETE, list);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * For each involvement of the given class, the getter named for that class in the method
     * involvement map is invoked on the involved entity. The String it returns names that entity
     * in the error. If the lookup or the call fails, an InventoryGroup involvement falls back to
     * the group's name, and any other class gets the bare error key.
     */
    private void checkPlaceEnabled(GeographicPlace place, Class resClass) throws ValidationException {
        Finder finder = null;
        String simpleName = resClass.getSimpleName();
        try {
            List<Involvement> involvent = getInvolvementsForPlace(resClass, place);

            for (Involvement inv : involvent) {
                try {
                    // A class with no mapping yields a null method name, which makes the lookup or
                    // invoke throw and takes the fallback branch.
                    String method = typeRegistry.getMethodInvolvementMap().get(resClass);
                    Method m = ReflectionUtil.getMethod(resClass, method);
                    String id = "";
                    // The cast requires the mapped getter to return a String; anything else also
                    // lands in the fallback branch.
                    id = (String) m.invoke(inv.getToEntity());
                    log.validationError("place.cannotDeleteWithRelationship", place.getId(), id, simpleName);
                } catch (Exception e) {
                    if (simpleName.equalsIgnoreCase("InventoryGroup")) {
                        log.validationError("place.cannotDeleteWithRelationshipInventoryGroup", place.getId(), ((InventoryGroup) inv.getToEntity()).getName(), simpleName);
                    } else {
                        log.validationError("place.cannotDeleteWithRelationship");
                    }
                }

            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Finds the relation rows linking places to one given entity. The entity's class is mapped to
     * its interface, and Network and DeviceInterface subtypes are widened to those two interfaces.
     * The interface then selects the relation class from the place relationship map. The place
     * name, id and spec filters come from the criteria, and the results are ordered by place id. A
     * missing or unmapped entity logs place.missingPlaceEnabledEntity, and the method returns the
     * empty list unless that logging throws.
     */
    @Override
    public List<oracle.communications.inventory.api.entity.common.Involvement> findPlaceInvolvements(PlaceInvolvementSearchCriteria criteria) {
        List<oracle.communications.inventory.api.entity.common.Involvement> result = new ArrayList<oracle.communications.inventory.api.entity.common.Involvement>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            Class resultClass;
            Persistent placeEnabledEntity = criteria.getPlaceEnabled();
            if (placeEnabledEntity != null) {
                Class clazz = placeEnabledEntity.getClass();
                Class clazzName = typeRegistry.interfaceFor(clazz);
                resultClass = null;
                if (clazzName != null) {
                    Map<Class, Class> placeRelationshipMap = typeRegistry.getPlaceRelationshipMap();
                    // Without this widening a subtype such as a specific network class would miss
                    // the map, whose keys are these base interfaces.
                    if (Network.class.isAssignableFrom(clazzName)) {
                        clazzName = Network.class;
                    } else if (DeviceInterface.class.isAssignableFrom(clazzName)) {
                        clazzName = DeviceInterface.class;
                    }
                    resultClass = placeRelationshipMap.get(clazzName);
                }
                if (resultClass != null) {
                    finder.setResultClass(resultClass);
                    QueryHelper.buildCriteriaItemFilter(criteria.getPlaceName(), filterStr, params, values);
                    QueryHelper.buildCriteriaItemFilter(criteria.getPlaceId(), filterStr, params, values);
                    QueryHelper.buildCriteriaItemFilter(criteria.getPlaceSpec(), filterStr, params, values);
                    QueryHelper.buildRange(criteria, finder);
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    // The relation attribute is the interface's simple name with its first letter
                    // lowered. For LogicalDevice the clause becomes "o.logicalDevice=
                    // :placeEnabledEntity". Renaming that attribute on a relation entity would
                    // break this match.
                    filterStr.append("o." + clazzName.getSimpleName().substring(0, 1).toLowerCase() + clazzName.getSimpleName().substring(1) + "= :placeEnabledEntity");
                    params.add("placeEnabledEntity");
                    values.add(placeEnabledEntity);
                    QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
                    QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);
                    finder.addAscendingOrdering("o.geographicPlace.id");
                    finder.setJPQLFilter(filterStr.toString());
                    // Parameters are set only when at least one filter was added, and the entity
                    // parameter added above guarantees that here.
                    if (!params.isEmpty()) {
                        finder.setParameters(params.toArray(new String[params.size()]),
                                values.toArray(new Object[values.size()]));
                    }
                    result.addAll(findMatches((InventoryFinder) finder, criteria));
                } else {
                    log.exception("place.missingPlaceEnabledEntity", new IllegalArgumentException());
                }
            } else {
                log.exception("place.missingPlaceEnabledEntity", new IllegalArgumentException());
            }

        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;

    }

    /**
     * Field checks run first, and any error from them returns before the finder is opened. Only
     * then is a place with the same id searched for. A match logs place.alreadyExists but does not
     * stop the caller by itself.
     */
    protected void validatePlaceCreate(GeographicPlace place) throws ValidationException {
        Finder finder = null;
        try {
            validatePlaceFields(place);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            finder = PersistenceHelper.makeFinder();
            // The lookup is by business id across all GeographicPlace types, so a site and an
            // address cannot share an id.
            Collection<GeographicPlace> places = finder.findById(GeographicPlace.class, place.getId());
            if (places != null && places.size() > 0) {
                log.validationError("place.alreadyExists", place.getId());
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Updates only get the field checks. There is no duplicate-id lookup, because the place is
     * expected to exist already.
     */
    protected void validatePlaceUpdate(GeographicPlace place) throws ValidationException {
        try {
            validatePlaceFields(place);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Coordinates must come in pairs, and a blank value counts as missing. Latitude "10" with a
     * null longitude fails, and so does a blank latitude with longitude "5". Both pair rules log
     * under the same key, so one bad pair can log it twice. Persisted places skip the id and
     * specification checks, which apply only to new ones.
     */
    protected void validatePlaceFields(GeographicPlace place) throws ValidationException {
        Utils.checkNull(place, log, "", "place == null");
        try {
            double lat = 0.0d;
            double lon = 0.0d;

            if (place.getLatitude() == null && place.getLongitude() != null || (StringUtils.isBlank(place.getLatitude()) && !StringUtils.isBlank(place.getLongitude()))) {
                log.validationError("place.LatLonNotNull");
            }

            if (place.getLatitude() != null && place.getLongitude() == null || (!StringUtils.isBlank(place.getLatitude()) && StringUtils.isBlank(place.getLongitude()))) {
                log.validationError("place.LatLonNotNull");
            }
            if (place.getVertical() == null && place.getHorizontal() != null || (StringUtils.isBlank(place.getVertical()) && !StringUtils.isBlank(place.getHorizontal()))) {
                log.validationError("place.VandHNotNull");
            }

            if (place.getVertical() != null && place.getHorizontal() == null || (!(StringUtils.isBlank(place.getVertical())) && (StringUtils.isBlank(place.getHorizontal())))) {
                log.validationError("place.VandHNotNull");
            }

            // Two empty strings pass the pair checks, because neither is null and both are blank.
            // They still fail here, since parsing "" throws NumberFormatException and logs
            // place.latLon.
            if (place.getLatitude() != null && place.getLongitude() != null) {

                try {
                    lat = new Double(place.getLatitude()).doubleValue();
                    lon = new Double(place.getLongitude()).doubleValue();
                    // The bounds are inclusive: 90 and -180 pass, 90.0001 fails. NaN also fails,
                    // because every comparison with NaN is false.
                    if (! (lat >= -90.0d && lat <= 90.0d)) {
                        log.validationError("place.LatitudeNotInaRange", lat);
                    }
                    if (! (lon >= -180.0d && lon <= 180.0d)) {
                        log.validationError("place.LongitudeNotInaRange", lon);
                    }

                } catch (NumberFormatException e) {
                    log.validationError("place.latLon", e);
                }
            }
            // V and H are only checked to parse as numbers; no range is enforced on them.
            if (place.getVertical() != null && place.getHorizontal() != null) {
                try {
                    new Double(place.getVertical()).doubleValue();
                    new Double(place.getHorizontal()).doubleValue();
                } catch (NumberFormatException e) {
                    log.validationError("place.VandH", e);
                }
            }

            // A persisted place already has its id and specification, so the update path stops
            // here after the coordinate checks.
            if (isPersistent(place)) {
                return;
            }

            if (StringUtils.isBlank(place.getId())) {
                log.validationError("place.idIsNull");
            }
            if (place.getSpecification() == null) {
                log.validationError("place.specificationIsNull");
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public PlaceSpecification makePlaceSpecification() throws ValidationException {
        try {
            return makeEntity(PlaceSpecification.class);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public <E extends GeographicPlace> E makeGeographicPlace(Class<E> placeClass) throws ValidationException {
        try {
            return makeEntity(placeClass);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public PlaceCharacteristic makePlaceCharacteristic() throws ValidationException {
        try {
            return makeEntity(PlaceCharacteristic.class);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The three search criteria factories return new implementation objects directly instead of
     * going through makeEntity.
     */
    @Override
    public PlaceSearchCriteria makePlaceSearchCriteria() throws ValidationException {
        try {
            return new PlaceSearchCriteriaImpl();
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public PlaceInvolvementSearchCriteria makePlaceInvolvementSearchCriteria() throws ValidationException {
        try {
            return new PlaceInvolvementSearchCriteriaImpl();
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public RelPlaceSearchCriteria makeRelPlaceSearchCriteria() throws ValidationException {
        try {
            return new RelPlaceSearchCriteriaImpl();
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Chooses the result class before building the filter, and only when no single spec is given
     * or a spec list is present. With exactly one type flag set, that type is used. With none set,
     * the clazz argument decides: a null or multi-element array gives GeographicPlace, and a
     * single element gives that element. With two or more flags, GeographicPlace is used together
     * with an instanceType OR filter. Flags site and address therefore search GeographicPlace,
     * restricted to sites and addresses.
     */
    @Deprecated
    @Override
    public List<GeographicPlace> findGeographicPlaces(PlaceSearchCriteria criteria, Class[] clazz) throws ValidationException {
        List<GeographicPlace> results = new ArrayList<GeographicPlace>();
        Finder finder = null;
        try {
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            List<String> variableNames = new ArrayList<String>();
            boolean site = criteria.getSite();
            boolean locationId = criteria.getLocationId();
            boolean address = criteria.getAddress();
            boolean addressrange = criteria.getAddressRange();
            Class<? extends GeographicPlace> placeTypeClass = null;
            finder = PersistenceHelper.makeFinder();
            int noOfPlaceTypes = 0;
            placeTypeClass = GeographicPlace.class;
            // When a spec is given and the spec list is null or empty, the type flags are ignored
            // and the result class stays GeographicPlace. The spec filter then narrows the
            // results.
            if (criteria.getSpec() == null || (criteria.getPlaceSpecs() != null && criteria.getPlaceSpecs().length > 0)) {
                if (site) {
                    noOfPlaceTypes = noOfPlaceTypes + 1;
                    placeTypeClass = GeographicSite.class;
                }
                if (locationId) {
                    noOfPlaceTypes = noOfPlaceTypes + 1;
                    placeTypeClass = GeographicLocation.class;

                }
                if (address) {
                    noOfPlaceTypes = noOfPlaceTypes + 1;
                    placeTypeClass = GeographicAddress.class;
                }
                if (addressrange) {
                    noOfPlaceTypes = noOfPlaceTypes + 1;
                    placeTypeClass = GeographicAddressRange.class;
                }
                // An empty clazz array would fail on clazz[0], so callers pass null or at least
                // one class.
                if (noOfPlaceTypes == 0) {
                    if (clazz == null) {
                        placeTypeClass = GeographicPlace.class;
                    } else {
                        if (clazz.length > 1) {
                            placeTypeClass = GeographicPlace.class;
                        } else {
                            placeTypeClass = clazz[0];
                        }
                    }
                } else if (noOfPlaceTypes > 1) {
                    placeTypeClass = GeographicPlace.class;
                }
            }
            finder.setResultClass(placeTypeClass);
            QueryHelper.buildCriteriaItemFilter(criteria.getId(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getDescription(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getFormattedIdentifier(), filterStr, params, values);
            if (criteria.getSpec() != null) {
                CriteriaItem specItem = criteria.getSpec();
                QueryHelper.buildSpecificationFilter((Specification) specItem.getValue(), filterStr, params, values);
            } else {

                // The instanceType restriction is added only for two or three flags. One flag is
                // already covered by the result class, and with all four the GeographicPlace
                // result class is kept without this filter.
                if (noOfPlaceTypes > 1 && noOfPlaceTypes < 4) {

                    // restrict the result to the instance types of the selected place types
                    StringBuilder instanceTypefilterStr = new StringBuilder();
                    if (site) {
                        String str = CriteriaOperator.translateStringMatch("specification.instanceType", "site", CriteriaOperator.EQUALS);
                        instanceTypefilterStr.append((instanceTypefilterStr.length() == 0) ? str : " OR " + str);
                        params.add("site");
                        // Each value is "instanceType." followed by the registered implementation
                        // class name, matched for equality against the specification's
                        // instanceType.
                        values.add("instanceType." + typeRegistry.classFor(GeographicSite.class).getName());
                    }
                    if (locationId) {
                        String str = CriteriaOperator.translateStringMatch("specification.instanceType", "locationId", CriteriaOperator.EQUALS);
                        instanceTypefilterStr.append((instanceTypefilterStr.length() == 0) ? str : " OR " + str);
                        params.add("locationId");
                        values.add("instanceType." + typeRegistry.classFor(GeographicLocation.class).getName());
                    }
                    if (address) {
                        String str = CriteriaOperator.translateStringMatch("specification.instanceType", "address", CriteriaOperator.EQUALS);
                        instanceTypefilterStr.append((instanceTypefilterStr.length() == 0) ? str : " OR " + str);
                        params.add("address");
                        values.add("instanceType." + typeRegistry.classFor(GeographicAddress.class).getName());
                    }
                    if (addressrange) {
                        String str = CriteriaOperator.translateStringMatch("specification.instanceType", "addressrange", CriteriaOperator.EQUALS);
                        instanceTypefilterStr.append((instanceTypefilterStr.length() == 0) ? str : " OR " + str);
                        params.add("addressrange");
                        values.add("instanceType." + typeRegistry.classFor(GeographicAddressRange.class).getName());
                    }
                    // The OR group is bracketed so that it binds as one term. It is joined with
                    // AND only when earlier filters exist.
                    if ((filterStr.length() > 0) && (instanceTypefilterStr.length() > 0)) {
                        filterStr.append(" AND  ( " + instanceTypefilterStr + " ) ");
                    } else if (filterStr.length() == 0 && instanceTypefilterStr.length() > 0) {
                        filterStr.append(" ( " + instanceTypefilterStr + ") ");
                    }
                }
            }

            // Role-spec and characteristic filters may add join variables to variableNames, and
            // the characteristic helper may also configure the finder directly.
            QueryHelper.buildRoleSpecFilter(criteria.getRoleSpec(), filterStr, params, values, variableNames, "PlaceRole");
            QueryHelper.buildSpecsFilter(criteria.getPlaceSpecs(), filterStr, params, values);
            new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values, variableNames, finder);
            if (!Utils.isEmpty(criteria.getPlaceOIDs())) {
                Set<Long> entityIds = new HashSet<Long>();
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append("o.entityId IN (");
                List<String> oids = criteria.getPlaceOIDs();
                // OIDs are bound as entityId_0, entityId_1 and so on. Each must parse as a long:
                // "12" binds 12L, while a non-numeric value throws
                // NumberFormatException.
                for (int i = 0; i < oids.size(); i++) {
                    if (i > 0) {
                        filterStr.append(",");
                    }
                    String eid = "entityId_" + i;
                    filterStr.append(":" + eid);
                    String value = oids.get(i);
                    long val = Long.parseLong(value);
                    // The OID parameters are added straight onto the finder, not to the params and
                    // values lists that setParameters receives later.
                    finder.addParameter(eid, val);
                }
                filterStr.append(")");
            }
            GeographicPlace parentGeographicPlace = criteria.getparentGeographicPlace();

            if (parentGeographicPlace != null) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                // The join alias parentplaces is what the following clause refers to, so renaming
                // one requires renaming the other.
                finder.addJPQLJoin("parentPlaces parentplaces");
                filterStr.append("parentplaces.parent= :parentPlace");
                params.add("parentPlace");
                values.add(parentGeographicPlace);
            }

            //exclude all property classes when the flag to exclude property classes is true
            if (criteria.isExcludePropertyClasses()) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(QueryHelper.DEFAULT_PREFIX + "." + entityClass + " IN" + " (");
                // Overwrites the instance field, so this four-class list stays in place for later
                // searches through this manager. Each class contributes its simple name as one IN
                // value.
                placeTypesToBeExcludedInGeographicPlaceSearch = Arrays.asList(typeRegistry.classFor(GeographicAddress.class), typeRegistry.classFor(GeographicAddressRange.class), typeRegistry.classFor(GeographicLocation.class), typeRegistry.classFor(GeographicSite.class));
                int i = 0;
                for (Class excludedClass : placeTypesToBeExcludedInGeographicPlaceSearch) {
                    if (i > 0) {
                        filterStr.append(",");
                    }
                    ++i;
                    // createParam derives a fresh name from "entityClass" using the names already
                    // in params, so each of the four values gets its own parameter.
                    String param = QueryHelper.createParam(params, entityClass);
                    filterStr.append(":" + param);
                    params.add(param);
                    values.add(excludedClass.getSimpleName());
                }
                filterStr.append(")");
            }

            QueryHelper.buildRange(criteria, finder);
            QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
            QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

            // The configured uim.search.sortProperty decides the ordering; when it is empty the
            // results are sorted by id ascending.
            String sortProperty = SystemConfig.getInstance().getProperty("uim.search.sortProperty");
            if (Utils.isEmpty(sortProperty)) {
                finder.addAscendingOrdering("id");
            } else {
                finder.addAscendingOrdering(sortProperty);
            }

            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }

            Collection<GeographicPlace> places = null;
            criteria.getGlobalSearchCriteria();
            // findMatches receives the criteria as well, so the range set by
            // QueryHelper.buildRange and any criteria-level options apply to the final query.
            places = findMatches((InventoryFinder) finder, criteria);
            results.addAll(places);
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        return results;
    }

    /**
     * A null class returns null without searching. Otherwise the class is wrapped in a one-element
     * array, so a single class becomes the result class when no type flag is set.
     */
    @Override
    public List<GeographicPlace> findGeographicPlaces(PlaceSearchCriteria criteria, Class clazz) throws ValidationException {
        if (clazz == null) {
            return null;
        }

        Class[] clazzArray = new Class[1];
        clazzArray[0] = clazz;
        return findGeographicPlaces(criteria, clazzArray);
    }

    /**
     * Only the five exact classes GeographicPlace, GeographicLocation, GeographicSite,
     * GeographicAddress and GeographicAddressRange are looked up, compared with equals. Any other
     * class, a subtype included, returns null. A lookup that throws logs place.searchError and
     * returns null. klass must not be null, since equals is called on it.
     */
    @Override
    public <E extends GeographicPlace> E getGeographicPlace(String oid, Class klass) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        if (klass.equals(GeographicPlace.class)) {
            try {
                return (E) finder.get(GeographicPlace.class, oid);
            } catch (Exception e) {
                log.validationError("place.searchError", e);
                return null;
            } finally {
                if (finder != null) {
                    finder.close();
                }
                RequestPolicyHelper.checkPolicy();
            }
        } else if (klass.equals(GeographicLocation.class)) {

            try {
                return (E) finder.get(GeographicLocation.class, oid);
            } catch (Exception e) {
                log.validationError("place.searchError", e);
                return null;
            } finally {
                if (finder != null) {
                    finder.close();
                }
                RequestPolicyHelper.checkPolicy();
            }
        } else if (klass.equals(GeographicSite.class)) {
            try {
                return (E) finder.get(GeographicSite.class, oid);
            } catch (Exception e) {
                log.validationError("place.searchError", e);
                return null;
            } finally {
                if (finder != null) {
                    finder.close();
                }
                RequestPolicyHelper.checkPolicy();
            }
        } else if (klass.equals(GeographicAddress.class)) {
            try {
                return (E) finder.get(GeographicAddress.class, oid);
            } catch (Exception e) {
                log.validationError("place.searchError", e);
                return null;
            } finally {
                if (finder != null) {
                    finder.close();
                }
                RequestPolicyHelper.checkPolicy();
            }
        } else if (klass.equals(GeographicAddressRange.class)) {
            try {
                return (E) finder.get(GeographicAddressRange.class, oid);
            } catch (Exception e) {
                log.validationError("place.searchError", e);
                return null;
            } finally {
                if (finder != null) {
                    finder.close();
                }
                RequestPolicyHelper.checkPolicy();
            }
        }
        // This path closes the finder itself, because none of the branch finally blocks ran.
        finder.close();
        return null;
    }

    /**
     * Serves only GeographicPlace.class. The field list only decides whether a lookup happens: an
     * empty list returns null, and a non-empty one leads to the same plain get as the other
     * overload. A null list throws inside the try and is logged as place.searchError, then null is
     * returned.
     */
    public <E extends GeographicPlace> E getGeographicPlace(String oid, Class klass, List<EntityField> eagerFetchFields) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        if (klass.equals(GeographicPlace.class)) {
            try {
                if (eagerFetchFields.size() <= 0)
                    return null;
                else {
                    return (E) finder.get(GeographicPlace.class, oid);
                }
            } catch (Exception e) {
                log.validationError("place.searchError", e);
                return null;
            } finally {
                if (finder != null) {
                    finder.close();
                }
                RequestPolicyHelper.checkPolicy();
            }
        }
        finder.close();
        return null;
    }

    @Override
    public PlaceRel makePlaceRel() throws ValidationException {
        try {
            return makeEntity(PlaceRel.class);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The specification is replaced by its attached copy. Every relation, whether the place is its
     * parent or its child, first goes through the property-location and property-address check.
     * Both ends are then replaced by attached copies, so createEntity sees managed entities at
     * both ends.
     */
    private void attachRelatedEntities(GeographicPlace place) throws ValidationException {
        PlaceSpecification ps = attach(place.getSpecification());
        place.setSpecification(ps);
        if (place.getParentPlaces() != null) {
            for (PlaceRel placeRel : place.getParentPlaces()) {
                // Relations from or to property location and property address entities
                // are not supported.
                validatePropertyLocationAndAddressRelations(placeRel);

                GeographicPlace from = attach(placeRel.getParent());
                placeRel.setParent(from);
                GeographicPlace to = attach(placeRel.getChild());

                placeRel.setChild(to);
            }
        }
        if (place.getChildPlaces() != null) {
            for (PlaceRel placeRel : place.getChildPlaces()) {
                // Relations from or to property location and property address entities
                // are not supported.
                validatePropertyLocationAndAddressRelations(placeRel);

                GeographicPlace from = attach(placeRel.getParent());
                placeRel.setParent(from);
                GeographicPlace to = attach(placeRel.getChild());

                placeRel.setChild(to);
            }
        }
    }

    /**
     * Checks both ends of one relation. The message arguments are ordered so that the property
     * entity's name always comes first, followed by the other end's name.
     */
    private void validatePropertyLocationAndAddressRelations(PlaceRel placeRel) throws ValidationException {
        GeographicPlace from = placeRel.getParent();
        GeographicPlace to = placeRel.getChild();
        if (from instanceof PropertyLocation) {
            log.validationException("place.relateFromPropertyLocationEntity", new IllegalArgumentException(), from.getName(), to.getName());
        }
        if (to instanceof PropertyLocation) {
            log.validationException("place.relateFromPropertyLocationEntity", new IllegalArgumentException(), to.getName(), from.getName());
        }
        if (from instanceof PropertyAddress) {
            log.validationException("place.relateFromPropertyAddressEntity", new IllegalArgumentException(), from.getName(), to.getName());
        }
        if (to instanceof PropertyAddress) {
            log.validationException("place.relateFromPropertyAddressEntity", new IllegalArgumentException(), to.getName(), from.getName());
        }
    }

    /**
     * Creates one hierarchical relation per child under the given parent and returns the persisted
     * relations in child order. It returns null, not a partial list, when a self link, a repeated
     * child or a cycle is found.
     */
    @Override
    public List<PlaceRel> relatePlaces(List<GeographicPlace> children, GeographicPlace parent)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(relatePlacesListJoinPoint, this, this, children, parent);
        return (List) relatePlacesAdvice(this, children, parent, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, relatePlacesListJoinPoint);
    }

    /**
     * The single-child form ends up calling the list form through its public method, so a single
     * relate passes through the extension rules of both.
     */
    @Override
    public PlaceRel relatePlaces(GeographicPlace child, GeographicPlace parent)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(relatePlacesGeographicPlaceJoinPoint, this, this, child, parent);
        return (PlaceRel) relatePlacesAdvice(this, child, parent, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, relatePlacesGeographicPlaceJoinPoint);
    }

    /**
     * Walks parent relations depth first and appends each ancestor once, giving the full set of
     * places above the given place. If A's parent is B and B's parent is C, the result is [B, C].
     * A shared ancestor reached by two paths is added only once.
     */
    private List<GeographicPlace> fetchGeoPlaceUp(GeographicPlace place, List<GeographicPlace> result) throws ValidationException {
        Set<PlaceRel> ldRel = place.getParentPlaces();
        if (Utils.isEmpty(ldRel)) {
            return result;
        } else {
            for (PlaceRel idRel : ldRel) {
                GeographicPlace lDevice = idRel.getParent();
                // The contains check keeps already visited places from being entered again, which
                // also ends the walk if stored relations form a loop. Since it scans a list, each
                // check is linear in the number of ancestors found so far.
                if (!result.contains(lDevice)) {
                    result.add(lDevice);
                    fetchGeoPlaceUp(lDevice, result);
                }
            }
        }
        return result;
    }

    /**
     * The finder is closed whether or not the lookup succeeds, and the lookup is by oid, not by
     * business id.
     */
    @Override
    public PlaceRel getPlaceRel(String oid) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            return finder.get(PlaceRel.class, oid);
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Removes the topology edge, detaches the relation from both end places, and then deletes the
     * relation entity. Any exception in these steps, including a ValidationException, is caught
     * and logged as a validation error with an empty key instead of being thrown.
     */
    @Override
    public void deletePlaceRel(PlaceRel placeRel) throws ValidationException {
        try {
            placeRel = attach(placeRel);

            // The edge is removed first, while the relation still reports both of its ends.
            TopologyMsgHandler.removeContainmentEdge(placeRel.getParent(), placeRel.getChild());
            deletePlaceRelInParentAndChild(placeRel);

            deleteEntity(placeRel);

        } catch (Exception e) {
            log.validationError("", e);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The child's parent set loses every relation whose parent equals the given parent, and the
     * parent's child set loses every relation whose child equals the given child. Each changed
     * place is saved through the public updateGeographicPlace, so update validation, extension
     * rules and the topology update run for each. A null set skips that side, including its save.
     */
    private void deletePlaceRelInParentAndChild(PlaceRel placeRel) throws ValidationException {
        GeographicPlace parentPlace = placeRel.getParent();
        GeographicPlace childPlace = placeRel.getChild();
        if (childPlace != null) {
            //Remove relation in parent places of the child
            Set<PlaceRel> parentSet = childPlace.getParentPlaces();
            if (parentSet != null) {
                Iterator parentIte = parentSet.iterator();
                while (parentIte.hasNext()) {
                    PlaceRel rel = (PlaceRel) parentIte.next();
                    GeographicPlace place = rel.getParent();
                    // Iterator.remove is needed to drop entries while walking the set; removing
                    // through the set itself during the loop would throw
                    // ConcurrentModificationException on standard sets.
                    if (place.equals(parentPlace)) {
                        parentIte.remove();
                    }
                }
                childPlace.setParentPlaces(parentSet);
                Collection<GeographicPlace> childList = new ArrayList<GeographicPlace>();
                childList.add(childPlace);
                // A child whose update fails validation still has its parent's side processed
                // below.
                updateGeographicPlace(childList);
            }
        }

        if (parentPlace != null) {
            //Remove relation in child places of the parent
            Set<PlaceRel> childSet = parentPlace.getChildPlaces();
            if (childSet != null) {
                Iterator childIte = childSet.iterator();
                while (childIte.hasNext()) {
                    PlaceRel rel = (PlaceRel) childIte.next();
                    GeographicPlace place = rel.getChild();
                    if ((place != null) && place.equals(childPlace)) {
                        childIte.remove();
                    }
                }
                parentPlace.setChildPlaces(childSet);
                Collection<GeographicPlace> parentList = new ArrayList<GeographicPlace>();
                parentList.add(parentPlace);
                updateGeographicPlace(parentList);
            }
        }
    }

    /**
     * Returns an empty list for a place that is not yet persisted. Otherwise the relation class is
     * built from the given class's simple name: Equipment gives
     * oracle.communications.inventory.api.entity.PlaceEquipmentRel. A class without such a
     * relation entity raises IllegalArgumentException carrying the ClassNotFoundException message.
     */
    @Override
    public List<Involvement> getInvolvementsForPlace(Class clazz, GeographicPlace aPlace)
            throws ValidationException {
        List<Involvement> result = new ArrayList<Involvement>();
        Finder finder = null;
        try {
            if (isTransient(aPlace)) {
                // new entity, return empty list
            } else {
                finder = PersistenceHelper.makeFinder();
                finder.setResultClass(Class.forName("oracle.communications.inventory.api.entity.Place" + clazz.getSimpleName() + "Rel"));
                // The connected place is what the filter binds to, so the query compares against
                // the managed instance.
                GeographicPlace geoPlace = (GeographicPlace) aPlace.connect();
                String[] parms = new String[] {"aPlace"};
                Object[] parmValues = new Object[] {geoPlace};
                finder.setJPQLFilter("o.geographicPlace = :aPlace");
                finder.setParameters(parms, parmValues);
                Collection groupPlaces = finder.findMatches();
                result.addAll(groupPlaces);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        return result;
    }

    /**
     * Every place specification comes back sorted by name, with no filter applied.
     */
    @Override
    public List<PlaceSpecification> getAllPlaceSpecs() throws ValidationException {
        List<PlaceSpecification> result = new ArrayList<PlaceSpecification>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(PlaceSpecification.class);
            finder.addAscendingOrdering("name");
            Collection placeSpec = finder.findMatches();
            result.addAll(placeSpec);
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        return result;

    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.place.PlaceManager#associateAddressesToRange(oracle.communications.inventory.api.entity.GeographicAddressRange, java.lang.String[])
     */
    @Override
    public GeographicAddressRange associateAddressesToRange(GeographicAddressRange range, String[] oids) throws ValidationException {

        // Refreshes the range, then for each oid loads the address and asks the range manager
        // whether it fits the range. The first address that does not fit logs
        // place.noRangeAssociation and makes the method return null. Relations made for earlier
        // oids remain. Each related pair is passed with the range as child and the address as
        // parent.
        range = (GeographicAddressRange) range.refresh();


        try {

            AddressRangeManager rangeManager = PersistenceHelper.makeAddressRangeManager();
            for (int i = 0; i < oids.length; i++) {
                GeographicAddress addAddress = (GeographicAddress) getGeographicPlace(oids[i], GeographicAddress.class);
                // A null result from the range manager counts as a rejection.
                GeographicAddressRange validRange = rangeManager.validateAddressForRange(range, addAddress);
                if (validRange == null) {
                    log.validationError("place.noRangeAssociation", addAddress.getId());
                    return null;
                } else {
                    // The call goes through the public single-relate method, so its extension
                    // rules and the checks in relatePlacesBody apply to every address.
                    relatePlaces(range, addAddress);
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return range;
    }

    /**
     * This method calls toVH method of PlaceHelper
     * to set the value of V and H
     *
     * @param aLatitude
     * @param aLongitude
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     * @return boolean To avoid exception for setting null values
     */
    private boolean LatLogtoVHConversion(String aLatitude, String aLongitude) throws ValidationException {
        // PlaceHelper keeps the converted values in static state that is read through its getters,
        // so the getters must be called straight after toVH. The method always returns true. A
        // null argument throws NullPointerException, and a non-numeric one throws
        // NumberFormatException, both from parsing.
        double lat = new Double(aLatitude).doubleValue();
        double lon = new Double(aLongitude).doubleValue();
        PlaceHelper.toVH(lat, lon);
        updatedvCoordinate = PlaceHelper.getV();
        updatedhCoordinate = PlaceHelper.getH();
        return true;
    }

    /**
     * This method calls toLatLon method of PlaceHelper
     * to set the value of latitude and longitude
     *
     * @param aV
     * @param aH
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     * @return boolean To avoid exception for setting null values
     */
    private boolean VHtoLatLogConversion(String aV, String aH) throws ValidationException {
        // Mirrors the lat/long to V/H helper in the other direction. The results are read from
        // PlaceHelper's getters immediately, and a null or non-numeric V or H throws while
        // parsing.
        double v = new Double(aV).doubleValue();
        double h = new Double(aH).doubleValue();
        PlaceHelper.toLatLon(v, h);
        updatedlatCoordinate = PlaceHelper.getLat();
        updatedlonCoordinate = PlaceHelper.getLon();
        return true;
    }

    /**
     * This method send the input parameters for calculation to LatLogtoVHConversion method
     * And Set the returned value of latitude and longitude to the From object fields
     * And rounded the values
     *
     * @param gLocation
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     * @return GeographicPlace place instance
     */
    private GeographicPlace setVHandLatLon(GeographicPlace gLocation, String aMethodType) throws ValidationException {
        // Fills in one coordinate pair from the other. All four values are read before any
        // conversion, so a pair derived in this call never triggers a second conversion. The
        // outcome depends on the operation passed in; any other value leaves the place unchanged.
        String vertical = gLocation.getVertical();
        String horizontal = gLocation.getHorizontal();
        String latitude = gLocation.getLatitude();
        String longitude = gLocation.getLongitude();
        // On create, only one complete pair with the other pair fully null is converted. V and H
        // alone give latitude and longitude; latitude and longitude alone give V and H. With both
        // pairs or neither present, nothing changes.
        if (aMethodType.equalsIgnoreCase("create")) {
            if (vertical != null && horizontal != null && (latitude == null) && (longitude == null)) {
                VHtoLatLogConversion(vertical, horizontal);
                gLocation.setLatitude(roundOffCoordinates(updatedlatCoordinate));
                gLocation.setLongitude(roundOffCoordinates(updatedlonCoordinate));
            }
            //     Converting Latitude and Longitude to V and H Expression
            if ((vertical == null) && (horizontal == null) && (latitude != null && longitude != null)) {
                LatLogtoVHConversion(latitude, longitude);
                gLocation.setVertical(roundOffCoordinates(updatedvCoordinate));
                gLocation.setHorizontal(roundOffCoordinates(updatedhCoordinate));
            }
        } else if (aMethodType.equalsIgnoreCase("update")) {
            // On update, when all four are null they are set to null explicitly on the place.
            if (latitude == null && longitude == null && vertical == null && horizontal == null) {
                gLocation.setLatitude(null);
                gLocation.setLongitude(null);
                gLocation.setVertical(null);
                gLocation.setHorizontal(null);

            } else if (isLatLongUpdated(gLocation)) {
                // When lat/long changed, V and H are recomputed from them; the V-to-lat/long
                // direction applies only if both latitude and longitude are null. A change to
                // lat/long therefore wins over a simultaneous change to V and H.
                if (latitude == null && longitude == null && vertical != null && horizontal != null) {
                    VHtoLatLogConversion(vertical, horizontal);
                    gLocation.setLatitude(roundOffCoordinates(updatedlatCoordinate));
                    gLocation.setLongitude(roundOffCoordinates(updatedlonCoordinate));

                } else {
                    LatLogtoVHConversion(latitude, longitude);
                    gLocation.setVertical(roundOffCoordinates(updatedvCoordinate));
                    gLocation.setHorizontal(roundOffCoordinates(updatedhCoordinate));
                }
            } else if (isVandHUpdated(gLocation)) {
                // Reached only when lat/long did not change and V or H did. Lat/long is then
                // recomputed from V and H, unless both V and H are null and lat/long is present,
                // in which case V and H are rebuilt from lat/long.
                if ((vertical == null) && (horizontal == null) && (latitude != null && longitude != null)) {
                    LatLogtoVHConversion(latitude, longitude);
                    gLocation.setVertical(roundOffCoordinates(updatedvCoordinate));
                    gLocation.setHorizontal(roundOffCoordinates(updatedhCoordinate));
                } else {

                    VHtoLatLogConversion(vertical, horizontal);
                    gLocation.setLatitude(roundOffCoordinates(updatedlatCoordinate));
                    gLocation.setLongitude(roundOffCoordinates(updatedlonCoordinate));
                }
            }
        }
        return gLocation;

    }

    /**
     * This method checks that user has updated Longitude or Latitude of the From object
     *
     * @param gLocation
     *
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     * @return boolean , true or false
     */
    private boolean isLatLongUpdated(GeographicPlace gLocation) throws ValidationException {
        // Only a complete or an empty pair counts. A single latitude without longitude, or the
        // reverse, returns false. Dirtiness is read through isDirty on the latitude and longitude
        // field names, so either field changing is enough. An empty pair returns false.
        boolean check = false;
        if (gLocation.getLatitude() != null && gLocation.getLongitude() == null) {
            return false;
        } else if (gLocation.getLatitude() == null && gLocation.getLongitude() != null) {
            return false;
        }

        if (gLocation.getLatitude() != null) {
            if (isDirty(gLocation, GeographicPlace._latitude.getFieldName())) {
                check = true;
            }
        }
        if (gLocation.getLongitude() != null) {
            if (isDirty(gLocation, GeographicPlace._longitude.getFieldName())) {
                check = true;
            }
        }
        return check;
    }

    /**
     * This method checks that user has updated H or V of the From object
     *
     * @param gLocation
     *
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     * @return boolean , true or false
     */
    private boolean isVandHUpdated(GeographicPlace gLocation) throws ValidationException {
        // Unlike the lat/long check, this one loads the stored copy through findNonManagedEntity
        // and compares strings. Stored V "5004" and new V "5004.0" count as changed. A place with
        // no stored copy returns false. A half-filled V/H pair returns false before any lookup.
        boolean check = false;
        GeographicPlace p;
        if (gLocation.getHorizontal() != null && gLocation.getVertical() == null) {
            return false;
        } else if (gLocation.getHorizontal() == null && gLocation.getVertical() != null) {
            return false;
        }

        // The finder is closed in finally, so it is released even if the lookup throws.
        Finder f = PersistenceHelper.makeFinder();
        try {
            p = f.findNonManagedEntity(gLocation);
        } finally {
            f.close();
        }
        // Without a stored copy there is nothing to compare against, so check stays false.
        if (p == null) {
        } else {
            if (gLocation.getVertical() != null) {
                // Clearing a value that was stored also counts as a change: a null V against a
                // stored V returns true.
                if (!gLocation.getVertical().equals(p.getVertical())) {
                    check = true;
                    return true;
                }
            } else {
                if (p.getVertical() != null) {
                    check = true;
                    return true;
                }
            }
            if (gLocation.getHorizontal() != null) {
                if (!gLocation.getHorizontal().equals(p.getHorizontal())) {
                    check = true;
                    return true;
                }
            } else {
                if (p.getHorizontal() != null) {
                    check = true;
                    return true;
                }
            }

        }
        return check;
    }

    /**
     * This method round off the value by
     * taking it into a BigDecimal variable
     *
     * @param value
     *
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     * @return String with rounded off value
     */
    private String roundOffCoordinates(String value) throws ValidationException {
        // Converts to double first, so BigDecimal sees the exact binary value. It then rounds half
        // up to five decimals and always prints five places. "37.1234567" gives "37.12346" and
        // "12" gives "12.00000". A null or non-numeric value throws while parsing.
        double daubleValue = new Double(value).doubleValue();
        BigDecimal bd = new BigDecimal(daubleValue);
        BigDecimal bd2 = bd.setScale(5, BigDecimal.ROUND_HALF_UP);
        return bd2.toString();
    }

    /**
     * Loads relations of the given class whose fromEntityRoleKey matches the oid of the role's
     * specification. The class passed in is used as the result class directly, with no name
     * building as in the place variant. A role that is not yet persisted returns an empty list.
     */
    @Override
    public List<Involvement> getInvolvementsForPlaceRole(Class clazz, InventoryRole aRole) throws ValidationException {
        List<Involvement> result = new ArrayList<Involvement>();
        List<Long> finalResult = new ArrayList<Long>();
        Finder finder = null;
        try {
            if (isTransient(aRole)) {
                // new entity, return empty list
            } else {
                finder = PersistenceHelper.makeFinder();
                finder.setResultClass(clazz);

                InventoryRole placeRole = (InventoryRole) aRole.connect();
                String[] parms = new String[] {"aRoleKey"};
                Object[] parmValues = new Object[] {placeRole.getSpecification().getOid()};

                // The IN clause is given a single value, the specification oid, so it acts as an
                // equality test.
                finder.setJPQLFilter("o.fromEntityRoleKey IN (:aRoleKey)");
                finder.setParameters(parms, parmValues);

                Collection involvments = finder.findMatches();
                result.addAll(involvments);
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        return result;
    }

    /**
     * Sends the given place through the public create path with its extension rules and returns
     * the first created place, or null when creation returns null.
     */
    @Override
    public GeographicPlace clonePlace(GeographicPlace place) throws ValidationException {
        try {
            GeographicPlace copiedPlace = null;
            Collection<GeographicPlace> geographicPlaces = new ArrayList<GeographicPlace>(1);
            geographicPlaces.add(place);
            // The same object, not a copy, is handed to createGeographicPlace, so any id assigned
            // during creation is set on the caller's place as well.
            List<? extends GeographicPlace> copiedPlaces = createGeographicPlace(geographicPlaces);
            if (copiedPlaces != null && copiedPlaces.iterator()!=null) {
                copiedPlace = (GeographicPlace) copiedPlaces.iterator().next();
            }
            return copiedPlace;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Returns null without geocoding, so formatGeocodingAddress yields a value only when an
     * INSTEAD or AFTER rule sets one in the context.
     */
    private static final String formatGeocodingAddressBody(PlaceManagerImpl manager, GeographicAddress address,
            JoinPoint point) throws ValidationException {
        return null;
    }

    /**
     * Around advice shared by every advised public method. If the extension mediator cannot be
     * configured, the failure is logged as a warning and the plain body runs. An invalid mediator
     * also runs the plain body. A BEFORE rule runs first and then the body, and the body is then
     * not run again. An INSTEAD rule replaces the result with the context's return value. An AFTER
     * rule runs the body if neither rule ran, hands the result to the context, and takes back
     * whatever the rule leaves there. The same sequence is repeated for each advised method below.
     */
    private static final Object formatGeocodingAddressAdvice(PlaceManagerImpl manager,
            GeographicAddress address, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
            AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        // Worked combinations: with only an AFTER rule, the body runs once and the rule may
        // replace its result. With BEFORE and AFTER, the body runs in the BEFORE branch and the
        // AFTER rule sees that result. With BEFORE and INSTEAD, the body still runs but its result
        // is overwritten by the context value.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = formatGeocodingAddressBody(manager, address, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = formatGeocodingAddressBody(manager, address, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            // The static parts from initJoinPoints are all of kind method-execution, so these join
            // points call the body directly; doProceed is used only for other kinds.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = formatGeocodingAddressBody(manager, address, joinPoint);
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
                result = formatGeocodingAddressBody(manager, address, joinPoint);
            }
            // The body's result is stored in the context first, so the AFTER rule can read it and
            // leave it or replace it.
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Rejects an empty collection and duplicate ids with null. Then it generates ids for places
     * that have none and whose specification does not require manual entry, trimming their
     * text-field characteristic values first. If errors are pending it returns the input
     * unchanged. The first element's type picks the handler for the whole collection, so all
     * places in a batch must share one type. A first element that is null, or of none of the four
     * types, returns null.
     */
    private static final List<? extends GeographicPlace> createGeographicPlaceBody(PlaceManagerImpl manager,
            Collection<? extends GeographicPlace> places, JoinPoint point) throws ValidationException {
        if (Utils.isEmpty(places)) {
            log.validationError("place.placeListIsNull");
            return null;
        }
        // Validate if there are any places with equal ids, if so return null
        if (!manager.validateDuplicateIds(places, "place")) {
            return null;
        }
        // Places that already have an id, or have no specification, keep their characteristics and
        // id untouched.
        for (GeographicPlace place : places) {
            // assign ids for geographic places if not already assigned
            if (place != null && Utils.isEmpty(place.getId()) &&
                    place.getSpecification() != null &&
                    !place.getSpecification().getEnterIdManually()) {

                //          Remove all trailing and leading blank spaces.
                Set<PlaceCharacteristic> charSet = place.getCharacteristics();
                // Only TEXT_FIELD characteristics are trimmed: "  Main St " becomes "Main St".
                // Other control types keep their values as given.
                for (PlaceCharacteristic placeChar : charSet) {
                    if (placeChar.getValue() != null && placeChar.getCharacteristicSpecification().getControlType() == ControlType.TEXT_FIELD) {

                        String charValue = placeChar.getValue().trim();
                        placeChar.setValue(charValue);
                    }
                }

                // The generator receives the place itself, so it runs after the trimming above.
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                String geoPlaceId = idGenerator.getId(place);
                place.setId(geoPlaceId);
            }
        }
        try {
            FeedbackProvider fp = UserEnvironmentFactory.getUserEnvironment().getFeedbackProvider();
            // Pending errors, including any logged by id generation, return the input list
            // unchanged rather than null.
            if (!Utils.isEmpty(fp.getErrors())) {
                return (List) places;
            }
            // Dispatch reads only the first element. A null first element returns null even if
            // later elements are valid.
            GeographicPlace place = places.iterator().next();
            if (place == null) {
                return null;
            }
            if (place instanceof GeographicAddress) {
                return manager.createGeographicAddress((Collection<GeographicAddress>) places);
            } else if (place instanceof GeographicLocation) {
                return manager.createGeographicLocation((Collection<GeographicLocation>) places);
            } else if (place instanceof GeographicAddressRange) {
                return manager.createGeographicAddressRange((Collection<GeographicAddressRange>) places);
            } else if (place instanceof GeographicSite) {
                return manager.createGeographicSite((Collection<GeographicSite>) places);
            }
            return null;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Same rule sequence as the geocoding advice, with createGeographicPlaceBody as the body.
     */
    private static final Object createGeographicPlaceAdvice(PlaceManagerImpl manager,
            Collection<? extends GeographicPlace> places, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure closure,
            JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = createGeographicPlaceBody(manager, places, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = createGeographicPlaceBody(manager, places, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = createGeographicPlaceBody(manager, places, joinPoint);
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
                result = createGeographicPlaceBody(manager, places, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * A null collection goes to Utils.checkNull, and an empty one returns a new empty list.
     * Duplicate ids or a null first element return null. Only the first place's text-field
     * characteristics are trimmed before the type handler runs. When the handler returns a list, a
     * copy of it is sent to TopologyMsgHandler.updateTopology, so topology learns only about
     * places actually updated.
     */
    private static final List<? extends GeographicPlace> updateGeographicPlaceBody(PlaceManagerImpl manager,
            Collection<? extends GeographicPlace> places, JoinPoint point) throws ValidationException {
        Utils.checkNull(places, log, "", "places == null");
        try {
            if (places.isEmpty()) {
                return new ArrayList<GeographicPlace>();
            }
            GeographicPlace place = places.iterator().next();
            // The duplicate check runs before the null test on the first element, but only after
            // that element has been read.
            if (!manager.validateDuplicateIds(places, "place")) {
                return null;
            }
            if (place == null) {
                return null;
            }
            //          Remove all trailing and leading blank spaces.
            Set<PlaceCharacteristic> charSet = place.getCharacteristics();
            for (PlaceCharacteristic placeChar : charSet) {
                if (placeChar.getValue() != null && placeChar.getCharacteristicSpecification().getControlType() == ControlType.TEXT_FIELD) {

                    String charValue = placeChar.getValue().trim();
                    placeChar.setValue(charValue);
                }
            }
            List<? extends GeographicPlace> updatedPlaces = null;
            if (place instanceof GeographicAddress) {
                updatedPlaces = manager.updateGeographicAddress((Collection<GeographicAddress>) places);
            } else if (place instanceof GeographicLocation) {
                updatedPlaces = manager.updateGeographicLocation((Collection<GeographicLocation>) places);
            } else if (place instanceof GeographicAddressRange) {
                updatedPlaces = manager.updateGeographicAddressRange((Collection<GeographicAddressRange>) places);
            } else if (place instanceof GeographicSite) {
                updatedPlaces = manager.updateGeographicSite((Collection<GeographicSite>) places);
            }

            // A null result from the handler means validation failed, so the topology update is
            // skipped.
            if (updatedPlaces == null) {
                return null;
            }

            List<GeographicPlace> topObjects = new ArrayList<GeographicPlace>(updatedPlaces);
            TopologyMsgHandler.updateTopology((Collection) topObjects);
            return updatedPlaces;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Same rule sequence as the geocoding advice, with updateGeographicPlaceBody as the body.
     */
    private static final Object updateGeographicPlaceAdvice(PlaceManagerImpl manager,
            Collection<? extends GeographicPlace> places, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure closure,
            JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = updateGeographicPlaceBody(manager, places, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = updateGeographicPlaceBody(manager, places, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = updateGeographicPlaceBody(manager, places, joinPoint);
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
                result = updateGeographicPlaceBody(manager, places, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Groups the places by type, skipping nulls, and deletes each group through its handler in a
     * fixed order: locations, addresses, sites, address ranges. A failure inside one group does
     * not stop the groups after it. The whole input list, including places that failed validation,
     * is then passed to TopologyMsgHandler.deleteTopology.
     */
    private static final void deleteGeographicPlaceBody(PlaceManagerImpl manager,
            Collection<? extends GeographicPlace> places, JoinPoint point) throws ValidationException {
        Utils.checkNull(places, log, "", "places == null");
        try {
            Collection<GeographicLocation> geographicLocations = null;
            Collection<GeographicAddress> geographicAddresss = null;
            Collection<GeographicSite> geographicSites = null;
            Collection<GeographicAddressRange> geographicAddressRanges = null;
            // Places of none of the four types are left out of every group, yet still reach
            // deleteTopology below.
            for (GeographicPlace place : places) {
                if (place != null) {
                    if (place instanceof GeographicAddress) {
                        if (geographicAddresss == null) {
                            geographicAddresss = new ArrayList<GeographicAddress>();
                        }
                        geographicAddresss.add((GeographicAddress) place);
                    } else if (place instanceof GeographicLocation) {
                        if (geographicLocations == null) {
                            geographicLocations = new ArrayList<GeographicLocation>();
                        }
                        geographicLocations.add((GeographicLocation) place);
                    } else if (place instanceof GeographicSite) {
                        if (geographicSites == null) {
                            geographicSites = new ArrayList<GeographicSite>();
                        }
                        geographicSites.add((GeographicSite) place);
                    } else if (place instanceof GeographicAddressRange) {
                        if (geographicAddressRanges == null) {
                            geographicAddressRanges = new ArrayList<GeographicAddressRange>();
                        }
                        geographicAddressRanges.add((GeographicAddressRange) place);
                    }
                }
            }
            if (geographicLocations != null) {
                manager.deleteGeographicLocation(geographicLocations);
            }
            if (geographicAddresss != null) {
                manager.deleteGeographicAddress(geographicAddresss);
            }
            if (geographicSites != null) {
                manager.deleteGeographicSite(geographicSites);
            }
            if (geographicAddressRanges != null) {
                manager.deleteGeographicAddressRange(geographicAddressRanges);
            }

            if (places != null) {
                List<GeographicPlace> topObjects = new ArrayList<GeographicPlace>(places);
                TopologyMsgHandler.deleteTopology((Collection) topObjects);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Same rule sequence as the geocoding advice, but the body returns nothing, so result stays
     * null unless an INSTEAD or AFTER rule sets a value.
     */
    private static final Object deleteGeographicPlaceAdvice(PlaceManagerImpl manager,
            Collection<? extends GeographicPlace> places, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure closure,
            JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            deleteGeographicPlaceBody(manager, places, joinPoint);
            result = null;
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            deleteGeographicPlaceBody(manager, places, joinPoint);
            result = null;
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                deleteGeographicPlaceBody(manager, places, joinPoint);
                result = null;
            } else {
                // Only a join point of another kind would proceed through the context; the value
                // it returns then becomes the result.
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
                deleteGeographicPlaceBody(manager, places, joinPoint);
                result = null;
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * All rejecting checks run before any relation is created. These are a self link, a child
     * already under this parent, a property location that already has a parent, and a child that
     * is already an ancestor of the parent. A failure that returns null therefore leaves no
     * partial relations behind. Elements that are NetworkEntityCode instances are replaced by
     * their property location throughout.
     */
    private static final List<PlaceRel> relatePlacesBody(PlaceManagerImpl manager,
            List<GeographicPlace> children, GeographicPlace parent, JoinPoint point) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", "relatePlaces()<-");
        }
        try {
            int childSize = children.size();
            List<PlaceRel> arlPlaceRelList = new ArrayList<PlaceRel>(childSize);
            // Collect the oids of the children already related to the parent.
            List<String> existingOidList = new ArrayList<String>();

            Set<PlaceRel> setPlaceRel = parent.getChildPlaces();

            // The oids of children already under this parent are collected once, so each new child
            // is checked against them in constant passes rather than by re-reading the relations.
            for (PlaceRel placeRel : setPlaceRel) {
                if (null != placeRel.getChild())
                    existingOidList.add(placeRel.getChild().getOid());
            }
            GeographicPlace childObj = null;
            for (int i = 0; i < childSize; i++) {
                Object obj = children.get(i);
                // The same NetworkEntityCode substitution is repeated in each of the three loops,
                // so all three see the same child object.
                if (obj instanceof NetworkEntityCode) {
                    childObj = ((NetworkEntityCode) obj).getPropertyLocation();
                } else {
                    childObj = (GeographicPlace) obj;
                }

                if (parent instanceof PropertyLocation) {
                    log.validationException("place.relateFromPropertyLocationEntity", new IllegalArgumentException(), parent.getName(), childObj.getName());
                }

                if (parent instanceof PropertyAddress) {
                    log.validationException("place.relateFromPropertyAddressEntity", new IllegalArgumentException(), parent.getName(), childObj.getName());
                }

                if (childObj instanceof PropertyAddress) {
                    log.validationException("place.relateFromPropertyAddressEntity", new IllegalArgumentException(), childObj.getName(), parent.getName());
                }

                // Compares oids, so a place related to itself is caught even when the two
                // references are different objects.
                if (parent.getOid().equals(childObj.getOid())) {
                    log.validationError("place.noSelfAssociation", childObj.getId());
                    return null;
                }
                // Only the first already-related child is reported, because the method returns
                // null right away.
                if (existingOidList.contains(childObj.getOid())) {
                    log.validationError("place.alreadyAssociated", childObj.getName(), parent.getDisplayInfo());
                    return null;
                }
                //     check for property location not associated with any site or location
                if (childObj instanceof PropertyLocation) {
                    // A property location may have at most one parent place; a second one is
                    // rejected.
                    if (!Utils.isEmpty(childObj.getParentPlaces())) {
                        log.validationException("place.propertyLocationAlreadyAssociatedToPlace", new IllegalArgumentException(), childObj.getName(), parent.getDisplayInfo());
                    }
                }

            }
            List<GeographicPlace> parentHierarchyList = new ArrayList<GeographicPlace>();
            // Ancestors are collected once for the parent before the child loop runs. The cycle
            // test therefore costs one walk up the hierarchy plus one list scan per child.
            parentHierarchyList = manager.fetchGeoPlaceUp(parent, parentHierarchyList);
            boolean emptyList = Utils.isEmpty(parentHierarchyList);
            for (int i = 0; i < childSize; i++) {
                Object obj = children.get(i);
                childObj = obj instanceof NetworkEntityCode ? ((NetworkEntityCode) obj).getPropertyLocation() : (GeographicPlace) obj;
                // Relating A under C when C's parent is B and B's parent is A would form a loop:
                // C's ancestors are [B, A], which contain A, so place.alreadyAssociatedAsParent is
                // logged.
                if (!emptyList && parentHierarchyList.contains(childObj)) {
                    log.validationError("place.alreadyAssociatedAsParent", childObj.getId());
                    return null;
                }
            }
            // The parent is connected once and shared by every new relation.
            parent = manager.connect(parent);
            GeographicPlace child = null;
            PlaceRel placeRel = null;

            // Each relation is created, given a containment edge and flushed before the next
            // child, so a failure partway keeps the relations already flushed.
            for (int i = 0; i < childSize; i++) {
                //              Relationships between parent and child are always hierarchical
                placeRel = manager.makePlaceRel();
                Object obj = children.get(i);
                if (obj instanceof NetworkEntityCode) {
                    childObj = ((NetworkEntityCode) obj).getPropertyLocation();
                } else {
                    childObj = (GeographicPlace) obj;
                }
                child = manager.connect(childObj);
                placeRel.setChild(child);
                placeRel.setParent(parent);
                placeRel.setRelType(RelType.HIERARCHICAL.getValue());
                placeRel = manager.createEntity(placeRel);

                //              We now need to add containment edge here for parent and child.places.
                TopologyMsgHandler.addContainmentEdge(parent, child, placeRel);

                manager.flushTransaction();//We need to flush here so that createEntity will be executed.
                arlPlaceRelList.add(placeRel);
            }
            if (log.isDebugEnabled()) {
                log.debug("", "relatePlaces()-> ");
            }
            return arlPlaceRelList;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    private static final Object relatePlacesAdvice(PlaceManagerImpl manager, List<GeographicPlace> children,
            GeographicPlace parent, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
            AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = relatePlacesBody(manager, children, parent, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = relatePlacesBody(manager, children, parent, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = relatePlacesBody(manager, children, parent, joinPoint);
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
                result = relatePlacesBody(manager, children, parent, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Wraps the child in a one-element list and calls the public list method, so the list method's
     * extension rules also run. Returns that call's first relation, or null when it returned null.
     */
    private static final PlaceRel relatePlacesBody(PlaceManagerImpl manager, GeographicPlace child,
            GeographicPlace parent, JoinPoint point) throws ValidationException {

        List<GeographicPlace> children = new ArrayList<GeographicPlace>(1);
        children.add(child);
        List<PlaceRel> placeRelList = manager.relatePlaces(children, parent);
        if (placeRelList != null) {
            // A list that is non-null but empty, for example from an extension rule, would make
            // get(0) throw IndexOutOfBoundsException.
            return placeRelList.get(0);
        }
        return null;
    }

    /**
     * Same rule sequence as the geocoding advice, with the single-child relatePlacesBody as the
     * body.
     */
    private static final Object relatePlacesAdvice(PlaceManagerImpl manager, GeographicPlace child,
            GeographicPlace parent, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
            AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = relatePlacesBody(manager, child, parent, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = relatePlacesBody(manager, child, parent, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = relatePlacesBody(manager, child, parent, joinPoint);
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
                result = relatePlacesBody(manager, child, parent, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Builds one static part per advised public method, in the order of the JoinPoint
     * fields.
     */
    private static void initJoinPoints() {
        // The signature strings are dash-separated and name each method, its declaring class, its
        // parameter types and names, the exception it throws and its return type. If a public
        // method's signature changes, its string must change with it so extension rules keep
        // matching.
        Factory factory = new Factory("PlaceManagerImpl.java", PlaceManagerImpl.class);
        // The third argument is passed through to makeSJP exactly as given.
        formatGeocodingAddressJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-formatGeocodingAddress-oracle.communications.inventory.api.place.impl.PlaceManagerImpl-oracle.communications.inventory.api.entity.GeographicAddress:-address:-oracle.communications.inventory.api.exception.ValidationException:-java.lang.String-"),
                263);
        createGeographicPlaceJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-createGeographicPlace-oracle.communications.inventory.api.place.impl.PlaceManagerImpl-java.util.Collection:-places:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
                306);
        updateGeographicPlaceJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-updateGeographicPlace-oracle.communications.inventory.api.place.impl.PlaceManagerImpl-java.util.Collection:-places:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
                367);
        deleteGeographicPlaceJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-deleteGeographicPlace-oracle.communications.inventory.api.place.impl.PlaceManagerImpl-java.util.Collection:-places:-oracle.communications.inventory.api.exception.ValidationException:-void-"),
                412);
        relatePlacesListJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-relatePlaces-oracle.communications.inventory.api.place.impl.PlaceManagerImpl-java.util.List:oracle.communications.inventory.api.entity.GeographicPlace:-children:parent:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
                2014);
        relatePlacesGeographicPlaceJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-relatePlaces-oracle.communications.inventory.api.place.impl.PlaceManagerImpl-oracle.communications.inventory.api.entity.GeographicPlace:oracle.communications.inventory.api.entity.GeographicPlace:-child:parent:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.PlaceRel-"),
                2144);
    }

    /**
     * Lazily built holder for a fixed list of fourteen entity interfaces, from PhysicalDevice to
     * CustomObject. The first call to getPlaceInvolvement builds it, and every later call returns
     * the same instance.
     */
    private static class PlaceInvolvement {

        private static PlaceInvolvement placeInvolvement;

        private PlaceInvolvement() {
        }

        /**
         * Only assigned inside getPlaceInvolvement, so code using getInvolvementList on an
         * instance from that factory always gets the filled list.
         */
        private List<Class> placeInvovementList = null;

        public List<Class> getInvolvementList() {
            return placeInvovementList;
        }

        /**
         * The list is filled before the instance is returned, so callers of this method never see
         * it half-built. The null test is not synchronized, however, so two threads calling it at
         * the same time could each build their own instance.
         */
        public static PlaceInvolvement getPlaceInvolvement() {
            if (placeInvolvement == null) {
                placeInvolvement = new PlaceInvolvement();
                placeInvolvement.placeInvovementList = new ArrayList<Class>();
                placeInvolvement.placeInvovementList.add(PhysicalDevice.class);
                placeInvolvement.placeInvovementList.add(Equipment.class);

                placeInvolvement.placeInvovementList.add(Party.class);
                placeInvolvement.placeInvovementList.add(NetworkNode.class);
                placeInvolvement.placeInvovementList.add(Network.class);
                placeInvolvement.placeInvovementList.add(LogicalDeviceAccount.class);
                placeInvolvement.placeInvovementList.add(LogicalDevice.class);
                placeInvolvement.placeInvovementList.add(Service.class);
                placeInvolvement.placeInvovementList.add(DeviceInterface.class);
                placeInvolvement.placeInvovementList.add(InventoryGroup.class);
                placeInvolvement.placeInvovementList.add(Pipe.class);
                placeInvolvement.placeInvovementList.add(PipeTerminationPoint.class);
                placeInvolvement.placeInvovementList.add(CustomNetworkAddress.class);
                placeInvolvement.placeInvovementList.add(CustomObject.class);


            }
            return placeInvolvement;
        }
    }
}
