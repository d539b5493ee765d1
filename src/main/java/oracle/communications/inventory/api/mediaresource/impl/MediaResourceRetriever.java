package oracle.communications.inventory.api.mediaresource.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.entity.MediaResourceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.mediaresource.MediaResourceLogicalDeviceRelSearchCriteria;
import oracle.communications.inventory.api.mediaresource.MediaStreamSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This class includes API methods for the retrieval of Media Stream instances and
 * MediaResourceLogicalDeviceRel instances.
 */
 public class MediaResourceRetriever extends MediaResourceMaintainer {

    /**
     * The API to retrieve <code>MediaStream</code> instances based on the input criteria.
     * The search can be done based on some or all of the criteria fields.
     *
     * The characteristic element of the criteria allows the search to be done for details captured and maintained in child characteristic objects of the media stream.
     *
     * @param aCriteria The criteria details for the search
     * @return List of 0 or more media stream instances, or null if the criteria is null
     * @throws <code>ValidationException</code> If there are validation errors
     */
    public List<MediaStream> findMediaStreams(MediaStreamSearchCriteria aCriteria) throws ValidationException {
        // The policy check runs in finally, so it runs when validation fails, when the query
        // throws, and on a normal return.
        try {
            // Stays null when validation fails, so a null criteria yields null rather than an
            // empty list.
            List<MediaStream> result = null;
            //VALIDATE
            if (validateFindMediaStreams(aCriteria)) {
                //PROCESS
                result = processFindMediaStreams(aCriteria);
            }
            return result;
        } finally {
            //Policy check
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * A null criteria is recorded as a validation error and reported as false, and the caller then
     * skips the query instead of building one.
     */
    private boolean validateFindMediaStreams(MediaStreamSearchCriteria aCriteria) throws ValidationException {
        boolean criteriaIsValid = true;

        if (aCriteria == null) {
            criteriaIsValid = false;
            log.validationError("mediaResource.isNull", new Object[] { "MediaStreamSearchCriteria" });
        }

        return criteriaIsValid;
    }

    /**
     * Each helper below appends its condition to filterStr and its parameter name and value to
     * params and values together. This keeps the two lists aligned, so the name at index i always
     * binds to the value at index i.
     */
    private List<MediaStream> processFindMediaStreams(MediaStreamSearchCriteria aCriteria) throws ValidationException {
        List<MediaStream> msList = new ArrayList<MediaStream>();
        Finder finder = null;
        try {

            // The finder is closed in finally, including when a helper or the query throws.
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(MediaStream.class);

            // Collecting criterias
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            // variableNames and variableClasses are passed only to the assignment state and
            // characteristic helpers.
            List<String> variableNames = new ArrayList<String>();
            List<Class> variableClasses = new ArrayList<Class>();

            // builds a criteria filter, base on the condition type
            StringBuilder filterStr = new StringBuilder();
            QueryHelper.buildCriteriaItemFilter(aCriteria.getId(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(aCriteria.getName(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(aCriteria.getDescription(), filterStr, params, values);

            // specification filter
            QueryHelper.buildSpecificationFilter(aCriteria.getMediaStreamSpecification(), filterStr, params, values);

            // multi spec filter
            QueryHelper.buildSpecsFilter(aCriteria.getMediaStreamSpecs(), filterStr, params, values);

            // admin state fieldCriteria filter
            QueryHelper.buildAdminStateFilter(aCriteria.getAdminState(), filterStr, params, values);

            // adding assignment state
            QueryHelper.buildAssignmentStateFilter(aCriteria.getAssignmentState(), params, values, variableNames,
                    variableClasses, filterStr, MediaStream.class);

            // The characteristic helper gets the finder as well as the filter lists, unlike the
            // plain field helpers above.
            CharacteristicsQueryHelper cqh = new CharacteristicsQueryHelper();
            cqh.buildExtendedCharacteristicFilter(aCriteria.getCharacteristicData(), filterStr, params, values, variableNames,
                    finder);

            // range of value
            QueryHelper.buildRange(aCriteria, finder);

            // filter additions via criteria extension
            QueryHelper.applyAdditionalFilter(aCriteria, filterStr, params, values);

            QueryHelper.applyAdditionalAdminStateFilter(aCriteria, filterStr, params, values);

            // ascending order
            finder.addAscendingOrdering(new String[] { "id" });

            // A related logical device restricts the result to streams linked to it. With no
            // device, no join is added.
            LogicalDevice relatedLD = aCriteria.getRelatedLogicalDevice();
            if (relatedLD != null) {
                // restrict to media streams related to the given logical device
                if (filterStr.length() > 0) {
                    // The " AND " goes in only when an earlier condition exists, so the filter
                    // never starts with AND. An empty filter becomes "rel.logicalDevice =
                    // :relatedLD". A filter "X" becomes "X AND rel.logicalDevice = :relatedLD".
                    filterStr.append(" AND ");
                }
                // The alias "rel" declared in this join must match the alias used in the condition
                // appended on the next line.
                finder.addJPQLJoin("logicalDevices rel");
                filterStr.append("rel.logicalDevice = :relatedLD");
                params.add("relatedLD");
                values.add(relatedLD);
            }

            // Setting JPQL filter on finder
            finder.setJPQLFilter(filterStr.toString());

            // Setting parameters on finder
            if (!params.isEmpty()) {
                // Parameters are set only when at least one was collected. The name and value
                // arrays have the same length and order.
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            // The inherited findMatches takes the criteria as well as the finder. The cast
            // requires the finder made above to be an InventoryFinder.
            Collection<MediaStream> matchList = (Collection<MediaStream>) findMatches((InventoryFinder) finder, aCriteria);
            msList.addAll(matchList);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        // Never null on this path; an empty list when nothing matches.
        return msList;
    }

    /**
     * To retrieve MediaResourceLogicalDeviceRels of the given MediaResource, ordered by logical device id
     * @param mediaResource
     * @param criteria
     *            - optional; if specified, its range and search options are applied
     * @return
     * @throws ValidationException
     */
    public List<MediaResourceLogicalDeviceRel> findMediaResourceLogicalDeviceRel(MediaResource mediaResource,
            MediaResourceLogicalDeviceRelSearchCriteria criteria) throws ValidationException {
        // The media resource filter is always applied and results are ordered by logical device
        // id. The criteria may be null, in which case the plain finder query runs.
        List<MediaResourceLogicalDeviceRel> relList = new ArrayList<MediaResourceLogicalDeviceRel>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(MediaResourceLogicalDeviceRel.class);
            String filter = "o.mediaResource = :MEDIARESOURCE";
            String[] params = { "MEDIARESOURCE" };
            Object[] values = { mediaResource };

            // range of values
            QueryHelper.buildRange(criteria, finder);

            finder.addAscendingOrdering(new String[] { "o.logicalDevice.id" });
            finder.setJPQLFilter(filter);
            finder.setParameters(params, values);

            Collection<MediaResourceLogicalDeviceRel> matchList = null;
            // Only a non-null criteria goes through the inherited findMatches. Otherwise the
            // finder runs with just the fixed filter and ordering.
            if (criteria != null) {
                matchList = (Collection<MediaResourceLogicalDeviceRel>) findMatches((InventoryFinder) finder, criteria);
            } else {
                matchList = (Collection<MediaResourceLogicalDeviceRel>) finder.findMatches();
            }
            // Results are copied only when present, so the caller gets an empty list, never null,
            // from this path.
            if (!Utils.isEmpty(matchList)) {
                relList.addAll(matchList);
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return relList;
    }

    /**
     * To retrieve MediaResourceLogicalDeviceRels of the given LogicalDevice, ordered by media resource id
     * @param logicalDevice
     * @param criteria
     *            - optional; if specified, its range and search options are applied
     * @return
     * @throws ValidationException
     */
    public List<MediaResourceLogicalDeviceRel> findMediaResourceLogicalDeviceRel(LogicalDevice logicalDevice,
            MediaResourceLogicalDeviceRelSearchCriteria criteria) throws ValidationException {
        List<MediaResourceLogicalDeviceRel> relList = new ArrayList<MediaResourceLogicalDeviceRel>();
        Finder finder = null;
        try {
            if (logicalDevice == null) {
                log.validationError("logicalDevice.isNull", new Object[] { LogicalDevice.class.getName() });
            }
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(MediaResourceLogicalDeviceRel.class);
            String filter = "o.logicalDevice = :LOGICALDEVICE";
            String[] params = { "LOGICALDEVICE" };
            Object[] values = { logicalDevice };
            // Results for one logical device are ordered by media resource id.
            finder.addAscendingOrdering(new String[] { "o.mediaResource.id" });
            finder.setJPQLFilter(filter);
            finder.setParameters(params, values);

            // range of values
            QueryHelper.buildRange(criteria, finder);

            Collection<MediaResourceLogicalDeviceRel> matchList = null;
            if (criteria != null) {
                matchList = (Collection<MediaResourceLogicalDeviceRel>) findMatches((InventoryFinder) finder, criteria);
            } else {
                matchList = (Collection<MediaResourceLogicalDeviceRel>) finder.findMatches();
            }
            if (!Utils.isEmpty(matchList)) {
                relList.addAll(matchList);
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return relList;
    }

    /**
     * To retrieve MediaResourceLogicalDeviceRels with the LogicalDevice in the List passed
     * @param ldList
     * @return the matching rels, or null if the list is empty
     * @throws ValidationException
     */
    public List<MediaResourceLogicalDeviceRel> findMediaResourceLogicalDeviceRel(List<LogicalDevice> ldList)
            throws ValidationException {
        List<MediaResourceLogicalDeviceRel> relList = new ArrayList<MediaResourceLogicalDeviceRel>();
        Finder finder = null;
        try {
            // A null or empty list returns null before any finder is made. Otherwise the loop
            // below would leave an empty "IN ()" list.
            if (Utils.isEmpty(ldList)) {
                return null;
            }
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(MediaResourceLogicalDeviceRel.class);
            StringBuilder filter = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            // Each device adds one named parameter to the IN list. Three devices give three
            // comma-separated parameters inside the parentheses.
            filter.append("o.logicalDevice.entityId IN (");
            int i = 0;
            for (LogicalDevice ld : ldList) {
                // A comma goes before every parameter except the first.
                if (i > 0) {
                    filter.append(",");
                }
                // createParam receives the names added so far, and the new name is added right
                // after. The next call therefore sees every earlier name.
                String paramName = QueryHelper.createParam(params, "logicalDevice");
                filter.append(":" + paramName);
                params.add(paramName);
                // Devices are matched by entityId, not by the entity instances themselves.
                values.add(ld.getEntityId());
                i++;
            }
            filter.append(")");
            finder.setJPQLFilter(filter.toString());
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            // No criteria is applied here, so every matching rel is returned without a range.
            Collection<MediaResourceLogicalDeviceRel> matchList = (Collection<MediaResourceLogicalDeviceRel>) finder.findMatches();
            if (!Utils.isEmpty(matchList)) {
                relList.addAll(matchList);
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return relList;
    }

    /**
     * To retrieve MediaResourceLogicalDeviceRels with the MediaResource in the List passed
     * @param mrList
     * @return the matching rels, or null if the list is empty
     * @throws ValidationException
     */
    public List<MediaResourceLogicalDeviceRel> findMediaResourceLogicalDeviceRelForMR(List<MediaResource> mrList)
            throws ValidationException {
        List<MediaResourceLogicalDeviceRel> relList = new ArrayList<MediaResourceLogicalDeviceRel>();
        Finder finder = null;
        try {
            // A null or empty list returns null before any finder is made. Otherwise the loop
            // below would leave an empty "IN ()" list.
            if (Utils.isEmpty(mrList)) {
                return null;
            }
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(MediaResourceLogicalDeviceRel.class);
            StringBuilder filter = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            // Each media resource adds one named parameter to the IN list, separated by commas
            // after the first.
            filter.append("o.mediaResource.entityId IN (");
            int i = 0;
            for (MediaResource mr : mrList) {
                if (i > 0) {
                    filter.append(",");
                }
                String paramName = QueryHelper.createParam(params, "mediaResource");
                filter.append(":" + paramName);
                params.add(paramName);
                // Media resources are matched by entityId, not by the entity instances themselves.
                values.add(mr.getEntityId());
                i++;
            }
            filter.append(")");
            finder.setJPQLFilter(filter.toString());
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            Collection<MediaResourceLogicalDeviceRel> matchList = (Collection<MediaResourceLogicalDeviceRel>) finder.findMatches();
            if (!Utils.isEmpty(matchList)) {
                relList.addAll(matchList);
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return relList;
    }
}
