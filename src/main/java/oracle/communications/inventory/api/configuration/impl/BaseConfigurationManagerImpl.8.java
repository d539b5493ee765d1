package oracle.communications.inventory.api.configuration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import oracle.communications.inventory.api.ReferenceData;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.ConfigurationReferenceSearchCriteria;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.Tag;
import oracle.communications.inventory.api.entity.TagSpecificationRel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ReadOnlyEntityException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl
		implements BaseConfigurationManager, TaggableEntityHandler {

	private static Log log;
	private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
	/**
	 * Static, so the cache is shared by all instances and threads.
	 */
	private static ConcurrentHashMap<Long, List<List<Long>>> configSpecDataCache;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;

	/**
	 * This method returns all the dependent assignments on configurableEntity in a allAssignments map
	 * and dependent resources in allResources collection
	 * 
	 * @param configurableEntity
	 * @param resources
	 * @param allAssignments
	 * @param allResources
	 * @throws ValidationException
	 */
	private void getDependentAssignments(Configurable configurableEntity, Collection<ConsumableResource> resources,
			HashMap<String, Assignment> allAssignments, Set<ConsumableResource> allResources) 
					throws ValidationException {
		final String entityName = configurableEntity.getEntityType().getSimpleName(); 
		// Only the first character is lower-cased, so "DeviceInterface" becomes "deviceInterface";
		// the result is used only in the null-check message.
		final String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
		Utils.checkNull(configurableEntity, log, "", new Object[] { updatedEntityName + "== null" });
		Utils.checkNull(resources, log, "", new Object[] { "resources == null" });
		List<ConsumableResource> dependentResources = null;	    
		final AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();
		dependentResources = assgnMgr.getDependentResources(resources);
		// Every dependent resource found at each level is added, even if its assignments are
		// filtered out below.
		allResources.addAll(dependentResources);

		if(!Utils.isEmpty(dependentResources))
		{
			retrieveAll(dependentResources);
			final Set<Assignment> dependentAssignments = assgnMgr.getAssignments(configurableEntity, dependentResources,
					new AssignmentState[] { AssignmentState.PENDING_UNASSIGN });

			if(!Utils.isEmpty(dependentAssignments))
			{
				retrieveAll(dependentAssignments);
			}

			final Set<Assignment> activeDependentAssignments = new HashSet<>();
			for (Assignment dependentAssignment : dependentAssignments) {

				// An assignment is collected only if it has no end date, is still PENDING_UNASSIGN
				// and its oid is not already in allAssignments. The oid check means each
				// assignment can start at most one further round.
				if (!assgnMgr.endDateSet(dependentAssignment.getValidFor().getEndDate()) &&
						(dependentAssignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) &&
						!allAssignments.keySet().contains(dependentAssignment.getOid())) 
				{
					allAssignments.put( dependentAssignment.getOid(), dependentAssignment);
					activeDependentAssignments.add(dependentAssignment);
				}
			}
			// Recurse only when this round found new assignments. The next round looks for
			// resources that depend on dependentResources, so chains of dependents are followed
			// level by level.
			if (!Utils.isEmpty(activeDependentAssignments)) {
				getDependentAssignments(configurableEntity, dependentResources, allAssignments, allResources);
			}
		}

	}

	/**
	 * This method is used to approve the configurationVersion, run through the spec based extension advice.
	 */
	@Override
	public boolean approveConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException
	{
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		// The join point carries this as both caller and target and the version as its only
		// argument. The SpecBasedArgumentExtensionImpl advice wraps the body, and its boxed result
		// is turned back into a boolean.
		JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this, version);
		return Conversions.booleanValue(approveConfigurationVersion_aroundBody19$advice(this, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_9));
	}

	/**
	 * This method is used to issue the configurationVersion, run through the spec based extension advice.
	 */
	@Override
	public boolean issueConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException
	{
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		// Same join point pattern as approval, with ajc$tjp_10.
		JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, version);
		return Conversions.booleanValue(issueConfigurationVersion_aroundBody21$advice(this, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_10));
	}

	/**
	 * This method is used to complete the configurationVersion, run through the spec based extension advice.
	 */
	@Override
	public boolean completeConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException
	{
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, version);
		return Conversions.booleanValue(completeConfigurationVersion_aroundBody23$advice(this, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_11));
	}

	/**
	 * This method is used to cancel the configurationVersion, run through the spec based extension advice.
	 */
	@Override
	public boolean cancelConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException
	{
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, version);
		return Conversions.booleanValue(cancelConfigurationVersion_aroundBody25$advice(this, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_12));
	}

	/**
	 * Recursively collect the child config items of the item and return the list of such config items
	 */
	private Collection<InventoryConfigurationItem> getAllChildConfigItems(InventoryConfigurationItem item)
	{
		// Children come depth-first, each followed by its descendants. For example, an item with
		// children A (which has child A1) and B gives [A, A1, B]. The item itself is not included,
		// and the child links must form a tree.
		Collection<InventoryConfigurationItem> childList = new ArrayList<>();
		if (Utils.isEmpty(item.getChildConfigItems()))
		{
			return childList;
		}
		for (InventoryConfigurationItem inventoryConfigurationItem : item.getChildConfigItems())
		{
			childList.add(inventoryConfigurationItem);
			childList.addAll(getAllChildConfigItems(inventoryConfigurationItem));
		}
		return childList;
	}

	/**
	 * Find the configuration references matching the search criteria
	 */
	@Override
	public Collection<ConfigurationReference> findConfigurationReferences(ConfigurationReferenceSearchCriteria configurationReferenceSearchCriteria)
			throws ValidationException {
		Collection<ConfigurationReference> configReferences = null;
		Finder finder = null;

		try {

			// Either an entity or an entity class must be given. When both are set, the entity
			// wins, because the class is only checked in the else branch.
			if(configurationReferenceSearchCriteria.getEntity() == null
					&& configurationReferenceSearchCriteria.getEntityClass() == null)
			{
				log.validationException("configuration.resourceOrResourceClassRequired", new IllegalArgumentException(), new Object[0]);
			}

			final ArrayList<String> params = new ArrayList<String>(1);
			final ArrayList<Object> values = new ArrayList<Object>(1);
			final StringBuilder filterStr = new StringBuilder();
			finder = PersistenceHelper.makeFinder();
			final TypeRegistry tr = PersistenceHelper.getTypeRegistry();

			if(configurationReferenceSearchCriteria.getEntity() != null)
			{
				final ConfigurationReferenceEnabled configurationReferenceEnabled = configurationReferenceSearchCriteria.getEntity();
				Class entityClass = tr.interfaceFor(configurationReferenceEnabled.getClass());


				// Flow interfaces are looked up through the DeviceInterface reference data, so
				// they match the references stored for device interfaces.
				if (configurationReferenceEnabled instanceof FlowInterface)
				{
					entityClass = DeviceInterface.class;
				}

				final ReferenceData rd = (ReferenceData) tr.getReferenceMap().get(entityClass);

				// unsupported entity class
				if (rd == null)
				{
					// An entity type with no reference data returns null, not an empty collection,
					// and the finder is still closed in the finally block.
					return configReferences;
				}
				// reference data found

				finder.setResultClass(rd.getReferenceClass());
				final String referencedAttribute = rd.getReferencedAttribute();
				filterStr.append("o." + referencedAttribute + " = :pConfigReferenceEntity");
				params.add("pConfigReferenceEntity");
				values.add(configurationReferenceEnabled);

			}
			else if(configurationReferenceSearchCriteria.getEntityClass() != null)
			{
				final Class entityClass = configurationReferenceSearchCriteria.getEntityClass();
				final ReferenceData rd = (ReferenceData) tr.getReferenceMap().get(entityClass);
				// unsupported entity class
				if (rd == null)
				{
					return configReferences;
				}
				// reference data found
				finder.setResultClass(rd.getReferenceClass());
				// With only a class given, every reference of that class that has a state is
				// selected.
				filterStr.append("o.adminState IS NOT NULL");
			}

			if(configurationReferenceSearchCriteria.getConfigurationReferenceState() != null)
			{
				// appendFilter adds " AND " only when the filter already has text, so clauses
				// never start with a dangling AND.
				appendFilter(filterStr);
				// The exclude flag turns the single-state test from = into <>.
				if(!configurationReferenceSearchCriteria.getExcludeConfigurationReferenceState())
				{
					filterStr.append("o.adminState = :pConfigurationReferenceState");
				}
				else
				{
					filterStr.append("o.adminState <> :pConfigurationReferenceState");
				}
				params.add("pConfigurationReferenceState");
				values.add(configurationReferenceSearchCriteria.getConfigurationReferenceState());
			}

			if (configurationReferenceSearchCriteria.getReferencedBy() != null)
			{
				final Configurable referencedBy = configurationReferenceSearchCriteria.getReferencedBy();
				final String entityName = typeRegistry.interfaceFor(referencedBy.getClass()).getSimpleName();
				final String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
				// The parameter keeps the original simple name while the attribute is lower-camel,
				// e.g. DeviceInterface gives "o.deviceInterface= :pDeviceInterface".
				final String referenceParameter = "p" + entityName;
				appendFilter(filterStr);
				filterStr.append("o." + updatedEntityName + "= :" + referenceParameter);

				params.add(referenceParameter);
				values.add(referencedBy);
			}

			// Only requires the attribute to be set, so no parameter is bound here.
			if(configurationReferenceSearchCriteria.getReferencedByType() != null)
			{
				final Class referencedBy = configurationReferenceSearchCriteria.getReferencedByType();
				final String entityName = typeRegistry.interfaceFor(referencedBy).getSimpleName();
				final String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
				appendFilter(filterStr);
				filterStr.append("o." + updatedEntityName + " IS NOT NULL");
			}

			if (!Utils.isEmpty(configurationReferenceSearchCriteria.getConfigurationReferenceStates()))
			{
				final StringBuilder filter = new StringBuilder();
				// The parentheses keep the OR group from mixing with the surrounding AND clauses.
				filter.append(" ( ");
				int i = 0;
				String operator = " OR ";
				String operator2 = "=";

				// Included states are joined with OR and =. Excluded states are joined with AND
				// and <>, so the state must differ from every listed one. For example, two
				// excluded states give " ( o.adminState <>:pState0 AND o.adminState <>:pState1 )
				// ".
				if(configurationReferenceSearchCriteria.getExcludeConfigurationReferenceState())
				{
					operator = " AND ";
					operator2 = "<>";
				}

				for (final ConfigurationReferenceState state : configurationReferenceSearchCriteria.getConfigurationReferenceStates())
				{
					if (i > 0)
					{
						filter.append(operator);
					}

					filter.append("o.adminState " + operator2 + ":pState" + i);
					// The names pState0, pState1 and so on never clash with
					// pConfigurationReferenceState, so the single state and the state list can be
					// applied together.
					params.add("pState" + i);
					values.add(state);
					i++;
				}

				filter.append(" ) ");
				appendFilter(filterStr);
				filterStr.append(filter);
			}

			QueryHelper.buildRange(configurationReferenceSearchCriteria, finder);
			finder.setJPQLFilter(filterStr.toString());
			// params and values are always appended in pairs, so index i of each list belongs
			// together. Keep them in step when adding filters.
			finder.setParameters(params.toArray(new String[params.size()]), values.toArray());

			finder.setExtendForContext(false);

			configReferences = findMatches((InventoryFinder) finder, configurationReferenceSearchCriteria);

		} finally {

			if (finder != null) {
				finder.close();
			}
		}

		return configReferences;
	}


	/**
	 * Find the configuration references of the given entity
	 */
	@Override
	public Collection<ConfigurationReference> getConfigurationReferences(ConfigurationReferenceEnabled configurationReferenceEnabled)
			throws ValidationException {
		Finder finder = null;
		Collection<ConfigurationReference> configReferences = null;

		try {
			if(configurationReferenceEnabled == null)
			{
				log.validationException("configuration.configRefEntityNull", new IllegalArgumentException(), new Object[0]);
			}
			finder = PersistenceHelper.makeFinder();
			final TypeRegistry tr = PersistenceHelper.getTypeRegistry();
			String entityClassName = null;
			// Unlike findConfigurationReferences, a FlowInterface is not mapped to DeviceInterface
			// here, so it uses its own class's reference data.
			final Class entityClass = tr.interfaceFor(configurationReferenceEnabled.getClass());
			final ReferenceData rd = (ReferenceData) tr.getReferenceMap().get(entityClass);

			// unsupported entity class
			if (rd == null)
			{
				// An unsupported entity type returns null.
				return configReferences;
			}
			// reference data found
			finder.setResultClass(rd.getReferenceClass());

			final StringBuilder filterStr = new StringBuilder();
			final String referencedAttribute = rd.getReferencedAttribute();
			filterStr.append("o." + referencedAttribute + " = :pConfigReferenceEntity");

			final ArrayList<String> params = new ArrayList<String>(1);
			final ArrayList<Object> values = new ArrayList<Object>(1);
			params.add("pConfigReferenceEntity");
			values.add(configurationReferenceEnabled);
			finder.setJPQLFilter(filterStr.toString());
			finder.setParameters(params.toArray(new String[params.size()]), values.toArray());


			configReferences = finder.findMatches();
		} finally {

			if (finder != null) {
				finder.close();
			}
		}

		return configReferences;
	}

	@Override
	public ConfigurationReferenceSearchCriteria makeConfigurationReferenceSearchCriteria()
	{
		return new ConfigurationReferenceSearchCriteriaImpl();
	}

	private void appendFilter(final StringBuilder filter) throws ValidationException
	{
		try
		{
			if (filter.length() > 0)
			{
				filter.append(" AND ");
			}
		}
		finally
		{
			// The policy check runs in finally, so it happens on every call, including the first
			// clause when nothing is appended.
			RequestPolicyHelper.checkPolicy();
		}
	}

	// returns effective child InventoryConfigurationVersion for a given resource
	@Override
	public InventoryConfigurationVersion getEffectiveChildConfiguration(InventoryConfigurationVersion parentConfiguration, Configurable assignedResource) {
		InventoryConfigurationVersion version = parentConfiguration;
		Configurable configurable = assignedResource;
		// Both arguments are passed to the join point in parameter order, and the advice result is
		// cast back to a version.
		JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, version, configurable);
		return (InventoryConfigurationVersion) getEffectiveChildConfiguration_aroundBody27$advice(this, version,
				configurable, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_13);
	}

	/**
	 * Clears the configuration specification cached data by replacing the cache with a new empty one.
	 */
	public static void clearConfigSpecCache()
	{
		// The old map is emptied before it is replaced, so any holder of the previous reference
		// also sees an empty cache.
		configSpecDataCache.clear(); // clears the configuration's specification cached data;
		configSpecDataCache = null;
		configSpecDataCache = new ConcurrentHashMap<Long, List<List<Long>>>();
	}

	/**
	 * Validate the Business Interaction Context
	 * @param configurationVersion
	 * @return the business interaction associated with the configuration version, or null
	 * @throws ValidationException
	 */
	@Override
	public BusinessInteraction validateBIContext(final InventoryConfigurationVersion configurationVersion) throws ValidationException {
		BusinessInteraction associatedBusinessInteraction = null;
		// Place configuration versions have no associated business interaction to check
		boolean isPlaceConfigVersion = false;
		// Place configuration versions skip the business interaction lookup, so both read-only
		// checks below are skipped and null is returned.
		if (configurationVersion instanceof PlaceConfigurationVersion) {
			isPlaceConfigVersion = true;
		} else {
			associatedBusinessInteraction = ConfigurationUtils.getAssociatedBusinessInteraction(
					configurationVersion);
		}

		final BusinessInteraction currentContext = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		boolean cascadeToConfigurationVersions = false;
		if (!isPlaceConfigVersion && associatedBusinessInteraction != null) {
			cascadeToConfigurationVersions = BusinessInteractionUtils.cascadeToConfigurationVersions(
					associatedBusinessInteraction);
		}

		// If the associated business interaction cascades to configuration versions, the version
		// is read-only whatever the current context is.
		if (cascadeToConfigurationVersions) {
			log.exception("businessInteraction.configupdateOnReadOnly", new ReadOnlyEntityException(),
					new Object[] {configurationVersion.getId(), associatedBusinessInteraction.getId()});
		} else if (currentContext != null && !(currentContext instanceof InventoryConfigurationVersion)) {
			// current business interaction context differs from the associated one
			if (!isPlaceConfigVersion && associatedBusinessInteraction != null && !associatedBusinessInteraction.getId().equals(currentContext.getId())) {
				log.exception("businessInteraction.configupdateOnReadOnly", new ReadOnlyEntityException(),
						new Object[] {configurationVersion.getId(), associatedBusinessInteraction.getId()});
			}
		}

		// Null for place versions, and when no business interaction is associated.
		return associatedBusinessInteraction;
	}

	@Override
	public Map<String, String> populateCustomProperties(final ConsumableResource resource, final InventoryConfigurationItem item, final InventoryConfigurationVersion inventoryConfigurationVersion) {
		ConsumableResource resource1 = resource;
		InventoryConfigurationItem item1 = item;
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		JoinPoint.StaticPart part = ajc$tjp_14;
		// The arguments are packed in parameter order (resource, item, version), matching the join
		// point for ajc$tjp_14.
		Object[] os = new Object[3];
		os[0] = resource1;
		os[1] = item1;
		os[2] = version;
		JoinPoint point = Factory.makeJP(part, this, this, os);
		return (Map) populateCustomProperties_aroundBody29$advice(this, resource1, item1, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_14);
	}

	@Override
	public Map<String, String> populateCustomProperties(final ConfigurationReferenceEnabled entity, final InventoryConfigurationItem item, final InventoryConfigurationVersion inventoryConfigurationVersion) {
		ConfigurationReferenceEnabled enabled = entity;
		InventoryConfigurationItem item1 = item;
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		JoinPoint.StaticPart part = ajc$tjp_15;
		// Same packing as the other overload; the first slot holds the
		// ConfigurationReferenceEnabled entity.
		Object[] os = new Object[3];
		os[0] = enabled;
		os[1] = item1;
		os[2] = version;
		JoinPoint point = Factory.makeJP(part, this, this, os);
		return (Map) populateCustomProperties_aroundBody31$advice(this, enabled, item1, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_15);
	}

	/**
	 * for given resource specification and consumer configuration specification
	 * returns the inventory configuration spec object which is defined
	 * under consumer configuration spec
	 *
	 * @param resourceSpecification
	 * @param consumerConfigurationSpec
	 * @return the matching inventory configuration spec, or null
	 */
	protected InventoryConfigurationSpec getConfigSpecByResourceSpec (final Specification resourceSpecification ,
			final Specification consumerConfigurationSpec)
	{

		InventoryConfigurationSpec configSpec = null;
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			final StringBuilder sqlString = new StringBuilder ();
			// This hierarchical native query walks SPECIFICATIONREL from the consumer spec down
			// through all descendants. It keeps the children that are config specs listed as
			// options of the resource specification.
			sqlString.append("SELECT S.*, ICS.* FROM SPECIFICATIONREL SR, SPECIFICATION S, INVENTORYCONFIGURATIONSPEC ICS ");
			sqlString.append("WHERE S.ENTITYID = SR.CHILD AND S.ENTITYID = ICS.ENTITYID AND SR.CHILD IN ( ");
			sqlString.append("SELECT ICSO.CONFIGSPEC FROM SPECIFICATION S, SPECINVENTORYCONFIGSPECOPTION SO, ");
			sqlString.append("INVENTORYCONFIGSPECOPTION ICSO ");
			sqlString.append("WHERE S.ENTITYID = SO.SPECIFICATION AND S.ENTITYID = ? AND ICSO.ENTITYID = SO.ENTITYID ) ");
			sqlString.append("START WITH PARENT = ? CONNECT BY PRIOR CHILD = PARENT ");

			// The placeholders bind by position. Parameter 1 is the inner "S.ENTITYID = ?"
			// (resource spec), and parameter 2 is "START WITH PARENT = ?" (consumer spec).
			finder.addParameter(Integer.valueOf(1), Long.valueOf(resourceSpecification.getEntityId()));
			finder.addParameter(Integer.valueOf(2), Long.valueOf(consumerConfigurationSpec.getEntityId()));
			final Collection<InventoryConfigurationSpec> result = finder.findByNativeSQL(InventoryConfigurationSpec.class, sqlString.toString());
			final Iterator itr = result.iterator();
			// Only the first row is used. The query sets no order, so with several matches which
			// one is returned is not fixed.
			if (itr.hasNext()) {
				final InventoryConfigurationSpec spec = (InventoryConfigurationSpec) itr.next();
				finder = PersistenceHelper.makeFinder();
				// The match is reloaded by oid through a fresh finder. The returned object comes
				// from finder.get, not from the native query row.
				configSpec = (InventoryConfigurationSpec) finder.get(InventoryConfigurationSpec.class, spec.getOid());
			}
		} finally {

			if (finder != null) {
				finder.close();
			}
		}
		// Null when no config spec under the consumer spec matches.
		return configSpec;
	}

	/**
	 * honor AUTO_CREATE_AND_ASSIGN tag
	 *
	 * @param childConfigItem
	 * @throws ValidationException
	 */
	private void honorAssociatedTag(final InventoryConfigurationItem childConfigItem) throws ValidationException {
		final List<TagSpecificationRel> configItemsTags = childConfigItem.getConfigSpec().getTags();
		for (final TagSpecificationRel tag : configItemsTags) {
			final Tag itemTag = tag.getTag();
			// The tag name is compared exactly, and handleCreateAndAssign runs once per matching
			// tag.
			if (itemTag.getName().equals(DesignAndAssignTagsConstants.AUTO_CREATE_AND_ASSIGN)) {
				handleCreateAndAssign(childConfigItem);
			}
		}
	}

	/**
	 * Handles the AUTO_CREATE_AND_ASSIGN tag of a config item; does nothing by default.
	 *
	 * @param configItem
	 * @throws ValidationException
	 */
	@Override
	public void handleCreateAndAssign (final InventoryConfigurationItem configItem) throws ValidationException
	{
	}

}
