/*
 * Manages place configuration versions and their items. It builds new versions and items by
 * resolving interface types to concrete classes, and creates persisted versions through a
 * configuration manager. It also loads places and versions by oid and searches versions with a
 * JPQL filter built from search criteria. The place set through setConfigurationContext is
 * instance state that makeConfiguration reads to number the next version, so it must be set first.
 * Most public methods call RequestPolicyHelper.checkPolicy in a finally block, so the check runs
 * whether the call returns or throws. Deleting items and validating versions are handed to the
 * inherited base configuration manager.
 */
package oracle.communications.inventory.api.place.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.PlaceConfigurationItem;
import oracle.communications.inventory.api.entity.PlaceConfigurationItemCharacteristic;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.place.PlaceConfigurationManager;
import oracle.communications.inventory.api.place.PlaceConfigurationSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

public class PlaceConfigurationManagerImpl extends
        BaseConfigurationManagerImpl implements PlaceConfigurationManager {

    private static Log log = LogFactory.getLog();
    /**
     * Maps a requested entity interface or class to the concrete class that makeConfiguration and
     * makeConfigurationItem instantiate.
     */
    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
    /**
     * Place whose existing configurations determine the next version number. It is null until
     * setConfigurationContext is called, and makeConfiguration dereferences it without a check.
     */
    private GeographicPlace configurationContext = null;

    public PlaceConfigurationManagerImpl() {
    }

    public GeographicPlace getConfigurationContext() {
        return configurationContext;
    }

    public void setConfigurationContext(GeographicPlace place) {
        configurationContext = place;
    }

    /**
     * Returns an unsaved version with an empty item list, a version number one past the count of
     * the context place's configurations, and no version id. If the concrete class cannot be
     * instantiated or accessed, the error is logged and null is returned instead of throwing.
     */
    public PlaceConfigurationVersion makeConfiguration(
            Class<? extends PlaceConfigurationVersion> configurationClass)
            throws ValidationException {
        if (configurationClass == null) {
            throw new IllegalArgumentException("users == null");
        }

        PlaceConfigurationVersion configuration = null;

        try {
            Class concrete = typeRegistry.classFor(configurationClass);

            configuration = (PlaceConfigurationVersion) concrete
                    .newInstance();
            configuration.setConfigItems(new ArrayList<PlaceConfigurationItem>());
            // The number is the count plus one: a context place with 3 configurations yields
            // version 4. Calling this before setConfigurationContext fails with a
            // NullPointerException here.
            int versionNumber = getConfigurationContext()
                    .getConfigurations().size() + 1;

            configuration.setVersionNumber(versionNumber);
            // The version id is explicitly cleared, so the new object carries only its number.
            configuration.setVersionId(null);
        } catch (InstantiationException e) {
            log.validationError(" ", e);
        } catch (IllegalAccessException e) {
            log.validationError(" ", e);
        } finally {
            // The policy check still runs when instantiation failed or the context lookup threw.
            RequestPolicyHelper.checkPolicy();
        }

        return configuration;
    }

    public void deletePlaceConfigurationItems(
            Collection<PlaceConfigurationItem> configItems)
            throws ValidationException {

        super.deleteConfigurationItems(configItems);
    }
    
    

    /**
     * Chooses the base manager overload by whether the model links to a previous configuration.
     * With one, the version is created from the place and model alone and configSpec is not
     * passed. Without one, configSpec is passed as a third argument.
     */
    public PlaceConfigurationVersion createPlaceConfiguration(
            PlaceConfigurationVersion configurationModel, GeographicPlace place,
            int versionNumber, InventoryConfigurationSpec configSpec)
            throws ValidationException {

        PlaceConfigurationVersion returnPlaceConfigurationVersion = null;

        // A configuration manager for PlaceConfigurationVersion is obtained from PersistenceHelper
        // for each call, rather than calling this instance's inherited methods.
        BaseConfigurationManager bMgr = PersistenceHelper
                .makeConfigurationManager(PlaceConfigurationVersion.class);

        if (configurationModel.getPreviousConfiguration() != null) {
            returnPlaceConfigurationVersion = (PlaceConfigurationVersion) bMgr
                    .createConfigurationVersion(place, configurationModel);
        } else {

            returnPlaceConfigurationVersion = (PlaceConfigurationVersion) bMgr
                    .createConfigurationVersion(place, configurationModel,
                            configSpec);
        }

        return returnPlaceConfigurationVersion;
    }

    /**
     * Returns PersistenceHelper's maximum date. The policy check runs afterwards, even if the
     * lookup throws.
     */
    protected Date getMaxEndDate() throws ValidationException {
        try {
            return PersistenceHelper.getMaxDate();
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * Public entry point for the version search. It wraps the private query with the policy check,
     * since the query does no check of its own.
     */
    public ArrayList<PlaceConfigurationVersion> findPlaceConfigurationVersions(
            PlaceConfigurationSearchCriteria criteria)
            throws ValidationException {

        ArrayList<PlaceConfigurationVersion> result = new ArrayList<PlaceConfigurationVersion>();

        try {
            result = findPlaceConfigurations(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return result;
    }

    /**
     * Builds a JPQL filter from the criteria's name, version number, version id, place id and
     * place spec name items, in that order. It sorts ascending by version number and optionally
     * limits the result range. With null criteria every item stays null and no range is set.
     */
    private ArrayList<PlaceConfigurationVersion> findPlaceConfigurations(
            PlaceConfigurationSearchCriteria criteria)
            throws ValidationException {

        ArrayList<PlaceConfigurationVersion> result = new ArrayList<PlaceConfigurationVersion>();
        CriteriaItem name = null;
        CriteriaItem placeId = null;
        CriteriaItem placeSpecName = null;
        CriteriaItem versionNumber = null;
        CriteriaItem versionId = null;
        long[] range = null;

        if (criteria != null) {
            name = criteria.getName();
            placeId = criteria.getPlaceId();
            placeSpecName = criteria.getPlaceSpecName();
            versionNumber = criteria.getVersionNumber();
            versionId = criteria.getVersionId();

            range = criteria.getRange();
        }

        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(PlaceConfigurationVersion.class);

            StringBuilder filterStr = new StringBuilder();

            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();

            // All five calls share the same builder and lists, so the filter text and the
            // parameter names and values accumulate across the criteria.
            QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(versionNumber, filterStr,
                    params, values);
            QueryHelper.buildCriteriaItemFilter(versionId, filterStr,
                    params, values);
            QueryHelper.buildCriteriaItemFilter(placeId, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(placeSpecName, filterStr, params,
                    values);

            finder.setJPQLFilter(filterStr.toString());

            // Parameters are set only when at least one criterion added a name; otherwise the
            // finder gets none.
            if (params.size() > 0) {
                finder.setParameters(
                        params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }

            // Results come back ordered by version number, for example versions 1, 2, 3 in that
            // order.
            finder.addAscendingOrdering(new String[] { "versionNumber" });

            // A range is applied only when the array has at least two entries and the first two
            // are non-negative. For example {0, 25} becomes setRange(0, 25), while {-1, 25} or a
            // one-element array leaves the query unlimited.
            if (range != null && range.length >= 2 && range[0] >= 0
                    && range[1] >= 0) {
                finder.setRange(range[0], range[1]);
            }

            Collection placeConfigurations = finder.findMatches();
            result.addAll(placeConfigurations);
        } finally {
            // The finder is closed whether the query succeeds or throws. The null check covers
            // makeFinder itself throwing before assignment.
            if (finder != null) {
                finder.close();
            }
        }

        return result;
    }

    /**
     * A null oid returns null at once, before any finder is made and without the policy check.
     * Otherwise the place is loaded by oid, and the finder is closed before the check runs.
     */
    public GeographicPlace getPlace(String oid) throws ValidationException {

        if (oid == null)
            return null;

        Finder finder = PersistenceHelper.makeFinder();
        try {
            return finder.get(GeographicPlace.class, oid);
        } finally {
            if (finder != null) {
                finder.close();
            }

            RequestPolicyHelper.checkPolicy();
        }
    }

    public PlaceConfigurationSearchCriteria makePlaceConfigurationSearchCriteria()
            throws ValidationException {

        return new PlaceConfigurationSearchCriteriaImpl();
    }

    /**
     * Follows the same pattern as getPlace for a PlaceConfigurationVersion: a null oid gives null
     * with no finder and no policy check.
     */
    public PlaceConfigurationVersion getPlaceConfigurationVersion(String oid)
            throws ValidationException {

        if (oid == null)
            return null;

        Finder finder = PersistenceHelper.makeFinder();
        try {
            return finder.get(
                    PlaceConfigurationVersion.class, oid);
        } finally {
            if (finder != null) {
                finder.close();
            }

            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * Instantiates the concrete class registered for configItemClass. As in makeConfiguration,
     * instantiation and access errors are logged and null is returned. The item gets no list or
     * version number set here.
     */
    public PlaceConfigurationItem makeConfigurationItem(
            Class<? extends PlaceConfigurationItem> configItemClass)
            throws ValidationException {

        PlaceConfigurationItem configItem = null;

        try {
            Class concrete = typeRegistry.classFor(configItemClass);

            configItem = (PlaceConfigurationItem) concrete.newInstance();
        } catch (InstantiationException e) {
            log.validationError(" ", e);
        } catch (IllegalAccessException e) {
            log.validationError(" ", e);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return configItem;
    }

    /**
     * Creates the characteristic through the inherited makeEntity, with the policy check in
     * finally.
     */
    public PlaceConfigurationItemCharacteristic makePlaceConfigurationItemCharacteristic()
            throws ValidationException {
        try {
            return makeEntity(PlaceConfigurationItemCharacteristic.class);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Persists changes through the inherited updateEntity. The policy check runs even if the
     * update throws.
     */
    public PlaceConfigurationItem updateConfigurationItem(
            PlaceConfigurationItem configItem) throws ValidationException {
        try {
            return updateEntity(configItem);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Validation is passed unchanged to the inherited inventory configuration check, and no policy
     * check is added.
     */
    @Override
    public List<PlaceConfigurationVersion> validatePlaceConfiguration(
            Collection<PlaceConfigurationVersion> placeConfigurations)
            throws ValidationException {
        return super.validateInventoryConfiguration(placeConfigurations);
    }

    // Depth-first search for the item (or a descendant) built from the given spec.
    protected PlaceConfigurationItem findConfigItem(
            PlaceConfigurationItem configItem, InventoryConfigurationSpec configSpec)
            throws ValidationException {

        try {
            // A null item or spec yields null. This also ends recursion when a child entry is
            // null.
            if (configItem == null || configSpec == null) {
                return null;
            }

            // Matching compares oids, so an item matches when its configuration spec has the same
            // oid as configSpec, even if the objects differ.
            if (configSpec.getOid().equals(configItem.getConfigSpec().getOid())) {
                return configItem;
            }

            // Children are searched in iteration order, and the first non-null result returns at
            // once, so with two matching children only the first is found. Each recursive call
            // runs its own policy check, one per visited item.
            if (configItem.getChildConfigItems() != null) {
                Iterator iterator = configItem.getChildConfigItems().iterator();
                while (iterator.hasNext()) {
                    PlaceConfigurationItem item = (PlaceConfigurationItem) iterator
                            .next();
                    PlaceConfigurationItem foundItem = findConfigItem(item,
                            configSpec);
                    if (foundItem != null) {
                        return foundItem;
                    }
                }
            } else {
                return null;
            }

            return null;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

	public List<ConsumableResource> getDependentResources(
			Collection<ConsumableResource> resources)
			throws ValidationException {
		// The lookup is handed to an AssignmentManager obtained from PersistenceHelper, and no
		// policy check is added here.
		AssignmentManager mgr = PersistenceHelper.makeAssignmentManager();
		return mgr.getDependentResources(resources);
	}
	
    /**
     * Allocation goes through the auto-assignment extension point with all items of the version,
     * as for a service configuration.
     */
    public void autoAssignResource(PlaceConfigurationVersion placeConfigurationVersion) throws ValidationException {
        autoAssignResource(placeConfigurationVersion, placeConfigurationVersion.getConfigItems());
    }

}
