package oracle.communications.inventory.api.characteristic.impl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.characteristic.SpecCharacteristicSearchCriteria;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.CharacteristicSpecRel;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecValue;
import oracle.communications.inventory.api.entity.CharacteristicSpecValueUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValue;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValueUsage;
import oracle.communications.inventory.api.entity.QueryCharSpecValue;
import oracle.communications.inventory.api.entity.QuerySourceType;
import oracle.communications.inventory.api.entity.RangeCharSpecValue;
import oracle.communications.inventory.api.entity.RangeCharSpecValueUsage;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Provides the API to create, update, delete, find and validate characteristic specifications, their values and usages.
 */
public class CharacteristicManagerImpl extends BaseInvManager implements CharacteristicManager {

	/** The log. */
	private static Log log = LogFactory.getLog();

	/**
	 * Create a new CharacteristicSpecification object.
	 * 
	 * @return a new CharacteristicSpecification object.
	 * @throws ValidationException when an error occurs.
	 */
	@Override
	public CharacteristicSpecification makeCharacteristicSpecification() throws ValidationException {
		return makeEntity(CharacteristicSpecification.class);
	}

	/**
	 * Make a new DiscreteCharSpecValue object.
	 * 
	 * @return A newly created object.
	 * @throws ValidationException when creation fails
	 */
	@Override
	public DiscreteCharSpecValue makeDiscreteCharSpecValue() throws ValidationException {
		return makeEntity(DiscreteCharSpecValue.class);
	}

	/**
	 * Make a new DiscreteCharSpecValueUsage object.
	 * 
	 * @return A newly created object.
	 * @throws ValidationException when creation fails
	 */
	@Override
	public DiscreteCharSpecValueUsage makeDiscreteCharSpecValueUsage() throws ValidationException {
		return makeEntity(DiscreteCharSpecValueUsage.class);
	}

	/**
	 * Make a new RangeCharSpecValue object.
	 * 
	 * @return A newly created object.
	 * @throws ValidationException when creation fails
	 */
	@Override
	public RangeCharSpecValue makeRangeCharSpecValue() throws ValidationException {
		return makeEntity(RangeCharSpecValue.class);
	}

	/**
	 * Make a new RangeCharSpecValueUsage object.
	 * 
	 * @return A newly created object.
	 * @throws ValidationException when creation fails
	 */

	@Override
	public RangeCharSpecValueUsage makeRangeCharSpecValueUsage() throws ValidationException {
		return makeEntity(RangeCharSpecValueUsage.class);
	}

	/**
	 * Make a new QueryCharSpecValue object.
	 * 
	 * @return A newly created object.
	 * @throws ValidationException when creation fails
	 */

	@Override
	public QueryCharSpecValue makeQueryCharSpecValue() throws ValidationException {
		return makeEntity(QueryCharSpecValue.class);
	}
	
	/**
	 * Makes instance of the SpecCharacteristicSearchCriteria
	 * @return SpecCharacteristicSearchCriteria
	 */
	@Override
	public SpecCharacteristicSearchCriteria makeSpecCharacteristicSearchCriteria(){
		return new SpecCharacteristicSearchCriteriaImpl();
	}

	/**
	 * Create CharacteristicSpecification objects.
	 * 
	 * @param characteristicSpecifications is a Collection of CharacteristicSpecification objects you want to create.
	 * @return List of created CharacteristicSpecification objects.
	 * @throws ValidationException when an error occurs.
	 */
	@Override
	public List<CharacteristicSpecification> createCharacteristicSpecification(
			Collection<CharacteristicSpecification> characteristicSpecifications) throws ValidationException {

		Utils.checkNull(characteristicSpecifications, log, true, "specification.characteristic.valueMayNotBeNull");
		try {
			List<CharacteristicSpecification> result = new ArrayList<CharacteristicSpecification>();
			for (CharacteristicSpecification characteristicSpecification : characteristicSpecifications) {

				Utils.checkNull(characteristicSpecification, log, true, "specification.characteristic.valueMayNotBeNull");

				Utils.checkBlank(characteristicSpecification.getName(), log, true, "specification.characteristic.charNameMayNotBeNull");

				Utils.checkBlank(characteristicSpecification.getControlType(), log, true,
						"specification.characteristic.controlTypeMayNotBeNull");

				// Each element gets its own finder. It is closed in the finally below, whether the
				// name lookup returns normally or continues the loop.
				Finder finder = PersistenceHelper.makeFinder();

				/**
				 * To allow creation of unique named, non-overlapping Characteristic specifications
				 * 
				 */
				Collection<CharacteristicSpecification> specCharacteristics = null;
				try {
					// Names must be unique. An existing spec with the same name is reported and
					// this element is skipped, while the remaining elements are still processed.
					specCharacteristics = finder.findByName(CharacteristicSpecification.class, characteristicSpecification.getName());
					if (specCharacteristics.size() > 0) {
						log.validationError("specification.characteristic.characteristicExists", characteristicSpecification.getName());
						continue;
					}
				} finally {
					if (finder != null) {
						finder.close();
						finder = null;
					}
				}

				// An element that fails validate(CharacteristicSpecification) is skipped as well,
				// so the returned list can be shorter than the input.
				if (!validate(characteristicSpecification))//if the bean is invalid , continue to the next bean.
				{
					continue;
				}

				result.add(createEntity(characteristicSpecification));
			}

			return result;
		}

		finally {
			// The request policy check runs after every outcome, including an exception raised
			// while creating.
			RequestPolicyHelper.checkPolicy();
		}
	}

	

	/**
	 * Delete multiple CharacteristicSpecifications.
	 * 
	 * @param characteristicSpecifications is a Collection of CharacteristicSpecification objects you want to delete.
	 * @throws ValidationException when an error occurs.
	 */
	@Override
	public void deleteCharacteristicSpecification(Collection<CharacteristicSpecification> characteristicSpecifications)
			throws ValidationException {
		try {
			Utils.checkNull(characteristicSpecifications, log, true, "", "The characteristicSpecifications parameter cannot be null");

			for (CharacteristicSpecification characteristicSpecification : characteristicSpecifications) {
				deleteEntity(characteristicSpecification);//delete each spec one by one
			}
		}

		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Return a specific characteristic specification.
	 * 
	 * @param spec is the Specification for which the characteristic specification is to be retrieved
	 * @param characteristicName is the name of characteristic specification under the bean specification payload
	 * @return CharacteristicSpecification
	 */
	@Override
	public CharacteristicSpecification getCharacteristicSpecification(Specification spec, String characteristicName) {
		Utils.checkNull(spec, log, true, "", "The Specification parameter can not be null.");
		Utils.checkNull(characteristicName, log, true, true, "", "The name parameter can not be null.");
		// A detached spec is connected first so that its usages can be read. Only the local
		// reference is replaced.
		if (spec.isDetached()) {
			spec = PersistenceHelper.makePersistenceManager().connect(spec);
		}
		Set<CharacteristicSpecUsage> characteristicSpecUsages = spec.getCharacteristicSpecUsages();
		if (characteristicSpecUsages != null) {
			for (CharacteristicSpecUsage characteristicSpecUsage : characteristicSpecUsages) {
				CharacteristicSpecification characteristicSpecification = characteristicSpecUsage.getCharacteristicSpecification();
				// Names are compared exactly, case included. The first usage whose spec has the
				// name wins, and null means no usage has it.
				if (characteristicName.equals(characteristicSpecification.getName())) {
					return characteristicSpecification;
				}
			}
		}
		return null;
	}

	/**
	 * Return a specific standard characteristic specification.
	 * 
	 * @param characteristicName is the name of standard characteristic specification
	 * @return CharacteristicSpecification
	 */
	@Override
	public CharacteristicSpecification getCharacteristicSpecification(String characteristicName) {

		CharacteristicSpecification specCharacteristic = null;
		Finder finder = PersistenceHelper.makeFinder();
		try {
			finder.setResultClass(CharacteristicSpecification.class);
			finder.setJPQLFilter("o.name = :nameParam");
			finder.addParameter("nameParam", characteristicName);
			specCharacteristic = (CharacteristicSpecification) finder.findOne();
		} catch (RuntimeException e) {
			// Any runtime failure of the lookup is logged at debug level only and yields a null
			// result.
			if (log.isDebugEnabled()) {
				log.debug("", "CharacteristicSpecification for " + characteristicName + " not found");
			}
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return specCharacteristic;
	}

	/**
	 * This method returns List of characteristic specifications based on the search criteria
	 * 
	 * @param criteria for which characteristic specifications are to be retrieved
	 * @return List characteristic spec
	 * @throws ValidationException if search fails
	 */
	@Override
	public List<CharacteristicSpecification> findCharacteristicSpecifications(SpecCharacteristicSearchCriteria criteria) throws ValidationException {
		// No total count is requested, and the empty list only fills the parameter.
		return findCharacteristicSpecifications(criteria, false, new ArrayList<Long>());
	}
	
	/**
	 * This method returns List of characteristic specifications based on the search criteria	
	 * @param criteria for which characteristic specifications are to be retrieved 
	 * @param totalCount true ,if total count is to be found else false
	 * @param totalCounts list of returned total counts
	 * @return List of characteristic specifications
	 * @throws ValidationException if search fails	 
	 */
	@Override
	public List<CharacteristicSpecification> findCharacteristicSpecifications(SpecCharacteristicSearchCriteria criteria, boolean totalCount, List<Long> totalCounts) throws ValidationException {
		List<CharacteristicSpecification> result = new ArrayList<CharacteristicSpecification>();
		CriteriaItem controlType = null;
		Specification spec = null;
		Class<CharacteristicExtensible> entityType = null;
		if (criteria != null) {
			controlType = criteria.getControlType();
			spec = criteria.getSpec();
			entityType = criteria.getEntityType();
		} else {
			// Without criteria the search runs with empty ones and so is unfiltered.
			criteria = makeSpecCharacteristicSearchCriteria();
		}
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(CharacteristicSpecification.class);
			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			// An entity type or a spec narrows the search to specs that some matching usage refers
			// to.
			if (entityType != null || spec != null) {
				Collection<CharacteristicSpecUsage> usages = getAllCharacteristic(entityType, spec);
				// With no matching usage no spec can match, so an empty list is returned. The
				// finally still runs the policy check and closes the finder.
				if (usages.isEmpty()) {
					return result;
				}
				List<Long> batch = new ArrayList<Long>();
				for (CharacteristicSpecUsage charspecUsage : usages) {
					// The same spec appears once per usage, so the id list can hold duplicates.
					// The IN filter tolerates them.
					batch.add(Utils.getEntityId(charspecUsage.getCharacteristicSpecification().getOid()));
				}
				// A single id binds one named parameter. Longer lists go through QueryHelper,
				// which builds the IN clause for the whole batch.
				if (batch.size() == 1) {
					if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}
					filterStr.append(" o.entityId IN (:pCharSpecEID) ");
					params.add("pCharSpecEID");
					values.add(batch.get(0));
				} else {
					QueryHelper.buildFilterForINClause(filterStr, batch.toArray(), params, values, "entityId");
				}
			}

			QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getDisplayLabel(), filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getDescription(), filterStr, params, values);

			if (controlType != null && controlType.isValueSet()) {
				// The criteria holds the control type as text, which is turned into the enum the
				// entity field stores.
				ControlType controlTypeValue = ControlType.getEnum((String) controlType.getValue());
				if (filterStr.length() > 0) {
					filterStr.append(" AND ");
				}
				filterStr.append("o.controlType = :pControlType");
				params.add("pControlType");
				values.add(controlTypeValue);
			}
			QueryHelper.buildCriteriaItemFilter(criteria.getStartDate(), filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getEndDate(), filterStr, params, values);
			QueryHelper.buildRange(criteria, finder);
			QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);

			finder.setJPQLFilter(filterStr.toString());

			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
			}
			// Results are sorted by display label, then by name.
			finder.addAscendingOrdering(new String[] { "displayLabel", "name" });
			// With totalCount, the totalCounts list is handed to the finder along with the query.
			// Otherwise the inherited findMatches applies the criteria.
			if (totalCount) {
				result.addAll(finder.findMatches(totalCounts, null));
				
				
			} else {
				result.addAll(findMatches((InventoryFinder) finder, criteria));
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
			if (finder != null) {
				close(finder);
			}
		}
		return result;
	}

	/**
	 * create a new CharacteristicSpecRel object.
	 * 
	 * @return a newly crate CharacteristicSpecRel object.
	 * @throws ValidationException
	 */
	@Override
	public CharacteristicSpecRel makeCharacteristicSpecRel() throws ValidationException {
		return makeEntity(CharacteristicSpecRel.class);
	}

	/**
	 * Create a new CharacteristicSpecRel.
	 * 
	 * @param characteristicSpecRel is the CharactristicSpecRel.
	 * @throws ValidationException when an error occurs.
	 */
	public void createCharacteristicSpecRel(CharacteristicSpecRel characteristicSpecRel) throws ValidationException {

		Utils.checkNull(characteristicSpecRel, log, true, "", "The characteristicSpecRel parameter can not be null.");
		createEntity(characteristicSpecRel);
		return;
	}

	/**
	 * Update CharacteristicSpecification's data.
	 * 
	 * @param characteristicSpecifications is a Collection of CharacteristicSpecification objects you want to update.
	 * @return List of updated CharacteristicSpecification objects.
	 * @throws ValidationException when an error occurs.
	 */
	@Override
	public List<CharacteristicSpecification> updateCharacteristicSpecification(
			Collection<CharacteristicSpecification> characteristicSpecifications) throws ValidationException {
		try {
			Utils.checkNull(characteristicSpecifications, log, true, "", "The characteristicSpecifications parameter can not be null.");
			List<CharacteristicSpecification> result = new ArrayList<CharacteristicSpecification>();
			for (CharacteristicSpecification characteristicSpecification : characteristicSpecifications) {
				Utils.checkNull(characteristicSpecification, log, true, "", "The characteristicSpecification instance can not be null.");
				updateEntity(characteristicSpecification);
				result.add(characteristicSpecification);
			}
			return result;
		}

		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Updates the characteristic specification usage
	 * 
	 * @param characteristicSpecUsages
	 * @throws ValidationException when an error occurs.
	 * @return collection of CharacteristicSpecUsage
	 */
	@Override
	public List<CharacteristicSpecUsage> updateCharacteristicSpecUsage(
			Collection<CharacteristicSpecUsage> characteristicSpecUsages) throws ValidationException {
		try {
			Utils.checkNull(characteristicSpecUsages, log, true, "", "The characteristicSpecUsages parameter can not be null.");
			List<CharacteristicSpecUsage> result = new ArrayList<CharacteristicSpecUsage>();
			for (CharacteristicSpecUsage characteristicSpecUsage : characteristicSpecUsages) {
				Utils.checkNull(characteristicSpecUsage,log,true, "", "The characteristicSpecUsage parameter can not be null.");
				// A usage must point at both its characteristic specification and its
				// specification before it is updated.
				Utils.checkNull(characteristicSpecUsage.getCharacteristicSpecification(),log,true, "",
						"The characteristicSpecification field can not be null.");
				Utils.checkNull(characteristicSpecUsage.getSpecification(),log,true, "", "The specification field can not be null.");
				updateEntity(characteristicSpecUsage);
				result.add(characteristicSpecUsage);
			}
			return result;
		}

		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Update CharacteristicSpecRel object's data.
	 * 
	 * @param characteristicSpecRel is a CharacteristicSpecRel object you want to update.
	 */
	public void updateCharacteristicSpecRel(CharacteristicSpecRel characteristicSpecRel) {

		Utils.checkNull(characteristicSpecRel, log, true, "", "The characteristicSpecRel parameter can not be null.");

		updateEntity(characteristicSpecRel);
		return;
	}

	/**
	 * Delete a CharacteristicSpecRel.
	 * 
	 * @param characteristicSpecRel is a CharactristicSpecRel you want to delete.
	 * @throws RelationshipConstraintViolationException when input CharacteristicSpecRel is related with other entity.
	 */
	public void deleteCharacteristicSpecRel(CharacteristicSpecRel characteristicSpecRel)
			throws RelationshipConstraintViolationException {
		deleteEntity(characteristicSpecRel);
		return;
	}

	/**
	 * Create characteristic specification values.
	 * 
	 * @param charSpecValues is a Collection of CharacteristicSpecValue objects you want to create.
	 * @return List of created CharacteristicSpecValue objects.
	 * @throws ValidationException when an error occurs.
	 */
	@Override
	public List<CharacteristicSpecValue> createCharacteristicSpecValue(Collection<CharacteristicSpecValue> charSpecValues)
			throws ValidationException {
		try {
			Utils.checkNull(charSpecValues, log, true, "", "The charSpecValues parameter can not be null.");
			List<CharacteristicSpecValue> result = new ArrayList<CharacteristicSpecValue>();
			for (CharacteristicSpecValue characteristicSpecValue : charSpecValues) {
				Utils.checkNull(characteristicSpecValue, log, true, "", "The characteristicSpecValue parameter can not be null.");
				// Discrete values need a non-blank value and a non-null defaultValue. Range values
				// need a type and both bounds. Other value kinds, such as query values, are
				// created without field checks.
				if (characteristicSpecValue instanceof DiscreteCharSpecValue) {
					DiscreteCharSpecValue tempValue = (DiscreteCharSpecValue) characteristicSpecValue;
					Utils.checkBlank(tempValue.getValue(), log, true, "", "The value field can not be null.");
					Utils.checkNull(tempValue.getDefaultValue(), log, true, "", "The defaultValue field can not be null.");
				} else if (characteristicSpecValue instanceof RangeCharSpecValue) {
					RangeCharSpecValue tempValue = (RangeCharSpecValue) characteristicSpecValue;
					Utils.checkNull(tempValue.getValueType(), log, true, "", "The valueType field can not be null.");
					Utils.checkBlank(tempValue.getValueFrom(), log, true, "", "The valueFrom field can not be null.");
					Utils.checkBlank(tempValue.getValueTo(), log, true, "", "The valueTo field can not be null.");
				}
				createEntity(characteristicSpecValue);
				result.add(characteristicSpecValue);
			}
			return result;
		}

		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * create characteristic specification values usage
	 * 
	 * @param charSpecValueUsages collection of CharacteristicSpecValueUsage
	 * @throws ValidationException
	 * @return List of CharacteristicSpecValueUsage
	 */
	@Override
	public List<CharacteristicSpecValueUsage> createCharacteristicSpecValueUsage(
			Collection<CharacteristicSpecValueUsage> charSpecValueUsages) throws ValidationException {
		try {
			Utils.checkNull(charSpecValueUsages, log, true, "", "The characteristicSpecValueUsages parameter can not be null.");
			List<CharacteristicSpecValueUsage> result = new ArrayList<CharacteristicSpecValueUsage>();
			for (CharacteristicSpecValueUsage characteristicSpecValueUsage : charSpecValueUsages) {
				Utils.checkNull(characteristicSpecValueUsage, log, true, "", "The characteristicSpecValueUsage parameter can not be null.");
				// The same field rules as for spec values apply, except that discrete usages do
				// not require a default.
				if (characteristicSpecValueUsage instanceof DiscreteCharSpecValueUsage) {
					DiscreteCharSpecValueUsage tempValue = (DiscreteCharSpecValueUsage) characteristicSpecValueUsage;
					Utils.checkBlank(tempValue.getValue(), log, true, "", "The value field can not be null.");
				} else if (characteristicSpecValueUsage instanceof RangeCharSpecValueUsage) {
					RangeCharSpecValueUsage tempValue = (RangeCharSpecValueUsage) characteristicSpecValueUsage;
					Utils.checkNull(tempValue.getValueType(), log, true, "", "The valueType field can not be null.");
					Utils.checkBlank(tempValue.getValueFrom(), log, true, "", "The valueFrom field can not be null.");
					Utils.checkBlank(tempValue.getValueTo(), log, true, "", "The valueTo field can not be null.");
				}
				createEntity(characteristicSpecValueUsage);
				result.add(characteristicSpecValueUsage);
			}
			return result;
		}

		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Update characteristic specification values usage
	 * 
	 * @param charSpecValueUsages collection of CharacteristicSpecValueUsage
	 * @return List of CharacteristicSpecValueUsage
	 * @throws ValidationException
	 */
	@Override
	public List<CharacteristicSpecValueUsage> updateCharacteristicSpecValueUsage(
			Collection<CharacteristicSpecValueUsage> charSpecValueUsages) throws ValidationException {
		try {
			Utils.checkNull(charSpecValueUsages, log, true, "", "The collection parameter charSpecValueUsages can not be null.");
			List<CharacteristicSpecValueUsage> result = new ArrayList<CharacteristicSpecValueUsage>();
			for (CharacteristicSpecValueUsage characteristicSpecValueUsage : charSpecValueUsages) {
				Utils.checkNull(characteristicSpecValueUsage, log, true, "", "The characteristicSpecValueUsage parameter can not be null.");
				// The same field rules as on create apply.
				if (characteristicSpecValueUsage instanceof DiscreteCharSpecValueUsage) {
					DiscreteCharSpecValueUsage tempValue = (DiscreteCharSpecValueUsage) characteristicSpecValueUsage;
					Utils.checkBlank(tempValue.getValue(), log, true, "", "The value field can not be null.");
				} else if (characteristicSpecValueUsage instanceof RangeCharSpecValueUsage) {
					RangeCharSpecValueUsage tempValue = (RangeCharSpecValueUsage) characteristicSpecValueUsage;
					Utils.checkNull(tempValue.getValueType(), log, true, "", "The valueType field can not be null.");
					Utils.checkBlank(tempValue.getValueFrom(), log, true, "", "The valueFrom field can not be null.");
					Utils.checkBlank(tempValue.getValueTo(), log, true, "", "The valueTo field can not be null.");
				}

				updateEntity(characteristicSpecValueUsage);
				result.add(characteristicSpecValueUsage);
			}
			return result;
		}

		finally {
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Update CharacteristicSpecValue objects.
	 * 
	 * @param charSpecValues is a Collection of CharacteristicSpecValue objects you want to update.
	 * @return List of updated CharacteristicSpecValue objects.
	 * @throws ValidationException when an error occurs.
	 */
	@Override
	public List<CharacteristicSpecValue> updateCharacteristicSpecValue(Collection<CharacteristicSpecValue> charSpecValues)
			throws ValidationException {
		try {
			Utils.checkNull(charSpecValues, log, true, "", "The collection parameter charSpecValues can not be null.");
			List<CharacteristicSpecValue> result = new ArrayList<CharacteristicSpecValue>();
			for (CharacteristicSpecValue characteristicSpecValue : charSpecValues) {
				Utils.checkNull(characteristicSpecValue, log, true, "", "The characteristicSpecValue parameter can not be null.");
				// The same field rules as in createCharacteristicSpecValue apply.
				if (characteristicSpecValue instanceof DiscreteCharSpecValue) {
					DiscreteCharSpecValue tempValue = (DiscreteCharSpecValue) characteristicSpecValue;
					Utils.checkBlank(tempValue.getValue(), log, true, "", "The value field can not be null.");
					Utils.checkNull(tempValue.getDefaultValue(), log, true, "", "The defaultValue field can not be null.");
				} else if (characteristicSpecValue instanceof RangeCharSpecValue) {
					RangeCharSpecValue tempValue = (RangeCharSpecValue) characteristicSpecValue;
					Utils.checkNull(tempValue.getValueType(), log, true, "", "The valueType field can not be null.");
					Utils.checkBlank(tempValue.getValueFrom(), log, true, "", "The valueFrom field can not be null.");
					Utils.checkBlank(tempValue.getValueTo(), log, true, "", "The valueTo field can not be null.");
				}

				updateEntity(characteristicSpecValue);
				result.add(characteristicSpecValue);
			}
			return result;
		}

		finally {
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Delete a CharacteristicSpecValue.
	 * 
	 * @param characteristicSpecValue is a CharactristicSpecValue you want to delete.
	 * @throws RelationshipConstraintViolationException when input CharacteristicSpecValue is related with other entity.
	 */
	public void deleteCharacteristicSpecValue(CharacteristicSpecValue characteristicSpecValue)
			throws RelationshipConstraintViolationException {
		deleteEntity(characteristicSpecValue);
		return;
	}

	/**
	 * Initialize the specified characteristic extensible entity with specification characteristics.
	 * 
	 * @param characteristicExtensible is a CharacteristicExtensible object you want to initialize.
	 * @param spec is the specification with characteristics
	 * @throws ValidationException when an error occurs.
	 */

	@Override
	@SuppressWarnings("unchecked")
	public void init(CharacteristicExtensible<CharValue> characteristicExtensible, Specification spec)
			throws ValidationException {
		Utils.checkNull(characteristicExtensible, log, true, "", "The characteristicExtensible parameter can not be null.");
		Utils.checkNull(spec, log, true, "", "The spec parameter can not be null.");

		// The entity's characteristics are replaced by a fresh set that holds only defaults.
		// Values it held before are dropped, and characteristics without a default are left out.
		HashSet<CharValue> charValues = new HashSet<CharValue>();
		Set<CharacteristicSpecUsage> usages = spec.getCharacteristicSpecUsages();
		if (usages != null) {
			for (CharacteristicSpecUsage usage : usages) {
				// Defaults defined on the usage take priority. The spec's own default is used only
				// when the usage has no value usages.
				if (!Utils.isEmpty(usage.getValues())) {
					DiscreteCharSpecValueUsage defaultSpecValueUsage = CharacteristicHelper.getDefaultValueUsage(usage);
					if (defaultSpecValueUsage != null) {
						CharValue charValue = characteristicExtensible.makeCharacteristicInstance();
						charValue.setCharacteristicSpecification(usage.getCharacteristicSpecification());
						charValue.setName(usage.getCharacteristicSpecification().getName());
						charValue.setValue(defaultSpecValueUsage.getValue());
						charValue.setLabel(defaultSpecValueUsage.getLabel());
						charValues.add(charValue);
					}
				} else {
					CharacteristicSpecification characteristicSpecification = usage.getCharacteristicSpecification();
					DiscreteCharSpecValue defaultSpecValue = getDefaultValue(characteristicSpecification);
					if (defaultSpecValue != null) {
						CharValue charValue = characteristicExtensible.makeCharacteristicInstance();
						charValue.setCharacteristicSpecification(characteristicSpecification);
						charValue.setName(characteristicSpecification.getName());
						charValue.setValue(defaultSpecValue.getValue());
						charValue.setLabel(defaultSpecValue.getLabel());
						charValues.add(charValue);
					}
				}
			}
		}
		characteristicExtensible.setCharacteristics(charValues);
	}

	/**
	 * Ensure that any required characteristic specifications are defined within the set of own or derived characteristics.
	 * 
	 * @param characteristicExtensible
	 * @param spec
	 * @throws ValidationException
	 */
	private void validateRequired(CharacteristicExtensible<? extends CharValue> characteristicExtensible, Specification spec)
			throws ValidationException {
		HashSet<CharacteristicSpecification> characteristicSpecifications = CharacteristicHelper.getCharacteristicSpecifications(spec);
		validateRequired(characteristicExtensible, spec, characteristicSpecifications);
	}

	/**
	 * Ensure that any readonly characteristic specifications are set properly within the set of own or derived characteristics.
	 * 
	 * @param characteristicExtensible
	 * @param spec
	 * @throws ValidationException
	 */
	private void validateReadOnly(CharacteristicExtensible<? extends CharValue> characteristicExtensible, Specification spec)
			throws ValidationException {

		// Read-only enforcement can be switched off with the uim.characteristic.readonly.enabled
		// property. It is on when the property is absent.
		boolean isReadOnlyEnabled = SystemConfig.getInstance().getBooleanProperty("uim.characteristic.readonly.enabled",
				true);

		if (isReadOnlyEnabled) {
			HashSet<CharacteristicSpecification> characteristicSpecifications = CharacteristicHelper
					.getCharacteristicSpecifications(spec);
			if (characteristicSpecifications != null) {
				for (CharacteristicSpecification characteristicSpecification : characteristicSpecifications) {
					// Dropdown characteristics are not checked for read-only here.
					if (characteristicSpecification.getControlType() != ControlType.DROPDOWN_LIST) {
						CharacteristicSpecUsage characteristicSpecUsage = CharacteristicHelper.getCharacteristicSpecUsage(spec,
								characteristicSpecification.getOid());
						if (characteristicSpecUsage != null && characteristicSpecUsage.getIsReadOnly()) {
							Set<CharacteristicSpecValueUsage> charSpecVlueUseSet = characteristicSpecUsage
									.getValues();
							CharValue charValue = CharacteristicHelper.getCharacteristic(characteristicExtensible,
									characteristicSpecification);
							// A read-only usage with no value usages allows no value at all, so
							// any non-null value is an error.
							if (charSpecVlueUseSet.size() == 0) {
								if ((charValue != null) && (charValue.getValue() != null)) {
									log.validationError("specification.characteristic.charIsReadOnly",
											generateLabel(characteristicSpecification));
								}
							} else {
								// Only the first value usage in the set's iteration order is
								// compared, and only when it is discrete. Its value must equal the
								// current value exactly, case included. A characteristic that is
								// not set passes.
								CharacteristicSpecValueUsage charSpecVlueUse = characteristicSpecUsage.getValues().iterator()
										.next();

								if (charSpecVlueUse instanceof DiscreteCharSpecValueUsage) {
									DiscreteCharSpecValueUsage discreteCharSpecValue = (DiscreteCharSpecValueUsage) charSpecVlueUse;
									if ((charValue != null) && (discreteCharSpecValue != null)
											&& (!discreteCharSpecValue.getValue().equals(charValue.getValue()))
											) {
										log.validationError("specification.characteristic.charIsReadOnly",
												generateLabel(characteristicSpecification));
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Ensure that a characteristic with multiple values is not defined for the same specification within the set of own or derived characteristics.
	 * 
	 * @param characteristicExtensible is a CharactristicExtensible object you want to validate.
	 * @param spec is the specification with characteristic defined
	 * @throws ValidationException when an error occurs.
	 */
	private void validateMultipleValuesForChar(CharacteristicExtensible<? extends CharValue> characteristicExtensible, Specification spec) throws ValidationException{
		HashSet<CharacteristicSpecification> characteristicSpecifications = CharacteristicHelper
				.getCharacteristicSpecifications(spec);
		if (characteristicSpecifications != null) {
			Set<? extends CharValue> charValues = characteristicExtensible.getCharacteristics();
			String characteristicName = "";
			boolean isDuplicateExists = false;
			// The label lets the first duplicate end both the loop and the block at once. Only
			// that first duplicate name is reported.
			search:
			if (charValues!=null && charValues.size()>0) {
				Set<String> charNames = new HashSet<String>(charValues.size()); 
				for (CharValue charValue:charValues) {
					if (charValue != null) {
						// Names are the key, so two values with the same name count as duplicates
						// even if they carry different specs. A null name is accepted once, and a
						// second null counts as a duplicate.
						if (!charNames.add(charValue.getName())) {
							isDuplicateExists = true;
							characteristicName = charValue.getName();
							break search;
						}
					}
				}
			}
			if(isDuplicateExists){
				log.validationError("specification.characteristic.duplicateCharValues",characteristicName);
			}
		}
	}
	/**
	 * Ensure that any required characteristic are set within the set of own or derived characteristics.
	 * 
	 * @param characteristicExtensible is a CharactristicExtensible object you want to validate.
	 * @param spec is the specification with characteristics
	 * @param characteristicSpecifications is the list of characteristic specifications
	 * @throws ValidationException when an error occurs.
	 */
	private void validateRequired(CharacteristicExtensible<? extends CharValue> characteristicExtensible, Specification spec,
			HashSet<CharacteristicSpecification> characteristicSpecifications) throws ValidationException {
		if (characteristicSpecifications != null) {
			for (CharacteristicSpecification characteristicSpecification : characteristicSpecifications) {
				CharacteristicSpecUsage characteristicSpecUsage = CharacteristicHelper.getCharacteristicSpecUsage(spec,
						characteristicSpecification.getOid());
				if (characteristicSpecUsage != null && characteristicSpecUsage.getRequired()) {
					CharValue charValue = CharacteristicHelper.getCharacteristic(characteristicExtensible,
							characteristicSpecification);
					// A required value counts as missing when it is absent, marked deleted, or
					// empty. The cast relies on every CharValue here also being Persistent.
					if (charValue == null || ((Persistent) charValue).isDeleted() || Utils.isEmpty(charValue.getValue())) {
						log.validationError("specification.characteristic.charRequired", generateLabel(characteristicSpecification));
					}
				}
			}
		}
	}

	/**
	 * Validate spec characteristic dropdown list.
	 * 
	 * @param charValue is an CharValue object you want to validate.
	 * @param characteristicSpecification is a CharacteristicSpecification associates with charValue.
	 * @throws ValidationException when validation fails.
	 */
	private void validateDropdownList(CharValue charValue, CharacteristicSpecification characteristicSpecification,Object... parameterValues)
			throws ValidationException {

		boolean valid = false;
		if (characteristicSpecification.getControlType() == ControlType.DROPDOWN_LIST) {

			Set<CharacteristicSpecValue> characteristicSpecValues = characteristicSpecification.getValues();
			// Every spec value is visited without breaking. When several discrete values match
			// ignoring case, the label of the last one visited is kept.
			for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValues) {
				if (characteristicSpecValue instanceof DiscreteCharSpecValue) {
					DiscreteCharSpecValue discreteCharSpecValue = (DiscreteCharSpecValue) characteristicSpecValue;
					if (charValue != null && charValue.getValue() != null && charValue.getValue().equalsIgnoreCase(discreteCharSpecValue.getValue())) {
						charValue.setLabel(discreteCharSpecValue.getLabel());
						valid = true;
					}
				} else if (characteristicSpecValue instanceof QueryCharSpecValue) {
					List<String> queryValues = null;
					try {
						queryValues = CharacteristicHelper.getQueryValues(characteristicSpecification,parameterValues);
					} catch (Exception e) {
						// A failing query is logged and treated as giving no values, so it cannot
						// by itself make the choice valid.
						log.error("system.invalid.query");
					}// end of catch

					if (!Utils.isEmpty(queryValues)) {
						for (String queryValue : queryValues) {
							if (charValue != null && charValue.getValue() != null && charValue.getValue().equalsIgnoreCase(queryValue)) {
								valid = true;
								break;
							}
						} // end of for
					}
				}
			}

			String entityLink = characteristicSpecification.getEntityLinkClass();
			String entityLinkSpecName = characteristicSpecification.getEntityLinkSpec();
			// An entity link needs both the class and the spec name. Its values are one more way
			// to make the choice valid, alongside the discrete and query values.
			if (entityLink != null && entityLinkSpecName != null) {
				List<String> queryValues = CharacteristicHelper.getEntityLinkValues(entityLink, entityLinkSpecName);
				if (!Utils.isEmpty(queryValues)) {
					for (String queryValue : queryValues) {
						if (charValue != null && charValue.getValue() != null && charValue.getValue().equalsIgnoreCase(queryValue)) {
							valid = true;
							break;
						}
					} // end of for
				}// end of if
			}

			// The error is raised only after discrete values, query values and entity-link values
			// have all been tried.
			if (!valid && charValue.getValue() != null) {
				String chosenValue = charValue.getValue();
				log.validationError("specification.characteristic.notInDDList", generateLabel(characteristicSpecification),
						chosenValue);
			}
		}
	}
	
	/**
	 * Validate spec characteristic dropdown list.
	 * 
	 * @param charValue is an CharValue object you want to validate.
	 * @param characteristicSpecification is a CharacteristicSpecification associates with charValue.
	 * @throws ValidationException when validation fails.
	 */
	private void validateDropdownListWithCharValueInput(CharValue charValue, CharacteristicSpecification characteristicSpecification,Object... parameterValues)
			throws ValidationException {

		boolean valid = false;
		if (characteristicSpecification.getControlType() == ControlType.DROPDOWN_LIST) {

			Set<CharacteristicSpecValue> characteristicSpecValues = characteristicSpecification.getValues();
			for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValues) {
				if (characteristicSpecValue instanceof DiscreteCharSpecValue) {
					DiscreteCharSpecValue discreteCharSpecValue = (DiscreteCharSpecValue) characteristicSpecValue;
					if (charValue != null && charValue.getValue() != null && charValue.getValue().equalsIgnoreCase(discreteCharSpecValue.getValue())) {
						charValue.setLabel(discreteCharSpecValue.getLabel());
						valid = true;
					}
				} else if (characteristicSpecValue instanceof QueryCharSpecValue) {
					
						QueryCharSpecValue queryInstance = (QueryCharSpecValue) characteristicSpecValue;
					
						// Queries with no source type, or with a JPQL or SQL source, are checked
						// against the value by the helper. Any other source type, or a null value,
						// is accepted as it is.
						if (charValue.getValue() != null
								&& (queryInstance.getQuerySourceType() == null
									|| queryInstance.getQuerySourceType().equals(QuerySourceType.JPQL)
									|| queryInstance.getQuerySourceType().equals(QuerySourceType.SQL))) {
							valid = CharacteristicHelper.validateQueryCharSpecDropDownValue(
									charValue, queryInstance,
									characteristicSpecification,parameterValues);
						} else {
							valid = true;
						}
				}
			}

			String entityLink = characteristicSpecification.getEntityLinkClass();
			String entityLinkSpecName = characteristicSpecification.getEntityLinkSpec();
			if (entityLink != null && entityLinkSpecName != null) {
				// When an entity link is set and the value is non-null, the link result replaces
				// whatever the value lists decided. A link mismatch therefore fails even if a
				// discrete value matched.
				if (charValue.getValue() != null) {
					valid = CharacteristicHelper.validateEntityLinkValues(charValue, entityLink,
									entityLinkSpecName);
						
				}
			}

			if (!valid && charValue.getValue() != null) {
				String chosenValue = charValue.getValue();
				log.validationError("specification.characteristic.notInDDList", generateLabel(characteristicSpecification),
						chosenValue);
			}
		}
	}

	private void validateDropdownList(CharValue charValue, CharacteristicSpecUsage usage,Object... parameterValues) throws ValidationException {

		// A usage without its own value usages falls back to the values defined on the
		// characteristic specification.
		if (Utils.isEmpty(usage.getValues())) {
			validateDropdownList(charValue, usage.getCharacteristicSpecification(),parameterValues);
		} else {
			boolean valid = false;
			if (usage.getCharacteristicSpecification().getControlType() == ControlType.DROPDOWN_LIST) {
				Set<CharacteristicSpecValueUsage> characteristicSpecValuesUsage = usage.getValues();
				// When the usage narrows the values, only its discrete value usages count. The
				// first case-insensitive match sets the label and ends the search.
				for (CharacteristicSpecValueUsage characteristicSpecValueUsage : characteristicSpecValuesUsage) {
					if (characteristicSpecValueUsage instanceof DiscreteCharSpecValueUsage) {
						DiscreteCharSpecValueUsage discreteCharSpecValueUsage = (DiscreteCharSpecValueUsage) characteristicSpecValueUsage;
						if (charValue != null && charValue.getValue() != null
								&& charValue.getValue().equalsIgnoreCase(discreteCharSpecValueUsage.getValue())) {
							charValue.setLabel(discreteCharSpecValueUsage.getLabel());
							valid = true;
							break;
						}
					}
				}
				// A null value is never reported as outside the list.
				if (!valid && charValue.getValue() != null) {
					String chosenValue = charValue.getValue();
					log.validationError("specification.characteristic.notInDDList", generateLabel(usage.getCharacteristicSpecification()),
							chosenValue);
				}
			}
		}
	}
	
	private void validateDropdownListWithCharInputValue(CharValue charValue, CharacteristicSpecUsage usage,Object... parameterValues) throws ValidationException {

		// Same as the usage-level check above, except that the fallback goes to the spec-level
		// check that lets CharacteristicHelper judge query and entity-link values.
		if (Utils.isEmpty(usage.getValues())) {
			validateDropdownListWithCharValueInput(charValue, usage.getCharacteristicSpecification(),parameterValues);
		} else {
			boolean valid = false;
			if (usage.getCharacteristicSpecification().getControlType() == ControlType.DROPDOWN_LIST) {
				Set<CharacteristicSpecValueUsage> characteristicSpecValuesUsage = usage.getValues();
				for (CharacteristicSpecValueUsage characteristicSpecValueUsage : characteristicSpecValuesUsage) {
					if (characteristicSpecValueUsage instanceof DiscreteCharSpecValueUsage) {
						DiscreteCharSpecValueUsage discreteCharSpecValueUsage = (DiscreteCharSpecValueUsage) characteristicSpecValueUsage;
						if (charValue != null && charValue.getValue() != null
								&& charValue.getValue().equalsIgnoreCase(discreteCharSpecValueUsage.getValue())) {
							charValue.setLabel(discreteCharSpecValueUsage.getLabel());
							valid = true;
							break;
						}
					}
				}
				if (!valid && charValue.getValue() != null) {
					String chosenValue = charValue.getValue();
					log.validationError("specification.characteristic.notInDDList", generateLabel(usage.getCharacteristicSpecification()),
							chosenValue);
				}
			}
		}
	}

	/**
	 * Validate spec characteristic text field.
	 * 
	 * @param charValue is an CharValue object you want to validate.
	 * @param characteristicSpecification is a CharacteristicSpecification associates with charValue.
	 * @throws ValidationException 
	 */
	private void validateTextField(CharValue charValue, CharacteristicSpecification characteristicSpecification) throws ValidationException {

		switch (characteristicSpecification.getValueType()) {

		case ALPHANUMERIC:
			if (characteristicSpecification.getTextCase() != null && charValue.getValue() != null) {
				switch (characteristicSpecification.getTextCase()) {
				// Mixed case is anything goes, so no need to do anything.
				case MIXED:
					break;
				// Upper case or lower case need to get converted to upper/lower case.
				case UPPER:
					// UPPER and LOWER rewrite the stored value rather than only checking it, so
					// the normalized text is what a later update persists.
					charValue.setValue(charValue.getValue().toUpperCase());
					break;
				case LOWER:
					charValue.setValue(charValue.getValue().toLowerCase());
					break;
				default:
					// An unrecognized text case is only warned about. The value is kept as it is.
					log.warn("specification.characteristic.caseNotRecognized", generateLabel(characteristicSpecification),
							characteristicSpecification.getTextCase());
					break;
				}
			}
			break;

		case NUMERIC:

			if (charValue.getValue() != null) {
				// Accepts an optional sign, optional digits, at most one decimal point and at
				// least one trailing digit. "-12", "+3.5" and ".5" match, while "5.", "1e3" and
				// "1,000" do not.
				if (!charValue.getValue().matches("^[-+]?[0-9]*\\.?[0-9]+$")) {
					// password values are not echoed in the message
					if (characteristicSpecification.getPasswordType()) {
						log.validationError("specification.characteristic.password.valueMustBeNumeric", generateLabel(characteristicSpecification));
					} else {
						log.validationError("specification.characteristic.valueMustBeNumeric", generateLabel(characteristicSpecification),
								charValue.getValue());
					}
					// Returning here skips the length, range and query checks, so a non-numeric
					// value yields only this one error.
					return;
				}
			}
			break;

		// URL values get no format check here, only the length, range and query checks below.
		case URL:
			break;
		default:
			// An unrecognized value type is only warned about. The length, range and query checks
			// still run.
			log.warn("specification.characteristic.dataTypeNotRecognized", generateLabel(characteristicSpecification),
					characteristicSpecification.getValueType());
			break;
		}

		// A null value counts as length 0, so a positive minLength also rejects a missing value.
		int length = charValue.getValue() == null ? 0 : charValue.getValue().length();
		int minLength = characteristicSpecification.getMinLength();
		int maxLength = characteristicSpecification.getMaxLength();

		// A minLength or maxLength of zero or less means there is no bound on that side. Only
		// positive limits are checked.
		if (minLength > 0 && length < minLength) {
			log.validationError("specification.characteristic.minimumLength", generateLabel(characteristicSpecification), minLength,
					getCharValue(charValue), length);
			return;
		} else if (maxLength > 0 && length > maxLength) {
			log.validationError("specification.characteristic.maximumLength", generateLabel(characteristicSpecification), maxLength,
					getCharValue(charValue), length);
			return;
		} else if (length > 255) {
			log.validationError("specification.characteristic.maximumLength", generateLabel(characteristicSpecification), 255,
					getCharValue(charValue), length);
			return;
		}

		// validate other range values, if any
		List<RangeCharSpecValue> rangeValues = CharacteristicHelper.getRangeValues(characteristicSpecification);
		if (!Utils.isEmpty(rangeValues)) {

			boolean valid = false;
			StringBuffer ranges = new StringBuffer();
			// Ranges are tried in order, and the first one that contains the value ends the loop.
			for (RangeCharSpecValue rangeValue : rangeValues) {
				String value = charValue.getValue();
				String lower = rangeValue.getValueFrom();
				String upper = rangeValue.getValueTo();
				// The text lists every range visited before a match, e.g. "1-10, 20-30, ". The
				// trailing ", " is cut off when the error is reported.
				ranges.append(lower).append("-").append(upper).append(", ");

				switch (rangeValue.getValueType()) {
				case ALPHANUMERIC:
					if (Utils.isInRange(value, lower, upper)) {
						valid = true;
						// This break only leaves the switch. Leaving the loop is done by the valid
						// check after the switch.
						break;
					}
					break;
				case NUMERIC:
					if (Utils.isNumber(value, "-.")) {

						double doubleValue = Double.parseDouble(value);
						// Only the parsing of the bounds is guarded here; the value itself already
						// passed Utils.isNumber. A non-numeric bound is logged as a warning and
						// that range is skipped, leaving the other ranges to decide.
						try {
							double doubleLower = 0;
							if (lower == null) {
								doubleLower = Double.MIN_VALUE;
							} else {
								doubleLower = Double.parseDouble(lower);
							}

							double doubleUpper = 0;
							if (upper == null) {
								doubleUpper = Double.MAX_VALUE;
							} else {
								doubleUpper = Double.parseDouble(upper);
							}

							if (Utils.isInRange(doubleValue, doubleLower, doubleUpper)) {
								valid = true;
								break;
							}
						} catch (NumberFormatException e) {
							log.warn("specification.characteristic.numericRangeNonNumericValue", generateLabel(characteristicSpecification), lower,
									upper);
						}
					}
					break;
				} // end of switch...
				// stop at the first matching range
				if (valid) {
					break;
				}
			} // end of loop for range values

			if (!valid) {
				// password values are not echoed in the message
				if (characteristicSpecification.getPasswordType()) {
					log.validationError("specification.characteristic.password.notInRange", generateLabel(characteristicSpecification),
							ranges.substring(0, ranges.length() - 2));
				} else {
					log.validationError("specification.characteristic.notInRange", generateLabel(characteristicSpecification),
							getCharValue(charValue), ranges.substring(0, ranges.length() - 2));
				}
			}
		}

		List<String> queryValues = null;
		try {
			queryValues = CharacteristicHelper.getQueryValues(characteristicSpecification);
		} catch (Exception e) {
			log.error("system.invalid.query");
		}// end of catch

		if (!Utils.isEmpty(queryValues)) {
			boolean valid = false;
			String value = charValue.getValue();
			switch (characteristicSpecification.getValueType()) {
			case ALPHANUMERIC:
				// Alphanumeric query values are matched exactly, case included, unlike dropdown
				// values, which are compared ignoring case.
				if (queryValues.contains(value))
					valid = true;
				break;
			case NUMERIC:

				if (Utils.isNumber(value)) {
					// Numeric query values are compared as ints, so once both sides parse, "007"
					// and "7" are equal.
					int intValue = Integer.parseInt(value);
					for (String queryValue : queryValues) {
						if (Utils.isNumber(queryValue)) {
							int queryIntValue = Integer.parseInt(queryValue);
							if (queryIntValue == intValue) {
								valid = true;
								break;
							}
						}
					}
				}
				break;
			}// end of switch
			if (!valid) {
				log.validationError("specification.characteristic.notInQueryValueSet", generateLabel(characteristicSpecification),
						getCharValue(charValue));
			}
		}// end of query values check

	}

	/**
	 * Get string value of char value ("******"is there is a PasswordType user selects is provided in the characteristics spec).
	 * 
	 * @param charValue is the CharValue object to be validated.
	 * @return The string value of CharValue ("******" if there is a PasswordType user selects is provided in the characteristics spec)
	 */
	private String getCharValue(CharValue charValue) {
		// using password mask as string if the characteristic is set with password flag to true
		String password = "******";
		// Password characteristics are masked as six asterisks in every message that uses this
		// method.
		if (charValue.getCharacteristicSpecification().getPasswordType()) {
			return password;
		}
		return charValue.getValue();
	}

	/**
	 * Validate a spec characteristic calendar.
	 * @param charValue is a CharValue object you want to validate.
	 * @param characteristicSpecification is a CharacteristicSpecification associates with charValue.
	 * @throws ValidationException 
	 */
	private void validateCalendar(CharValue charValue, CharacteristicSpecification characteristicSpecification)
			throws ValidationException {

		// validate date has correct format
		String date = charValue.getValue();
		Date formattedDate = null;
		String DATE_FORMAT = "system.dateFormat";
		// The pattern comes from the message resource under "system.dateFormat", so accepted date
		// text follows whatever pattern is configured there.
		String format = MessageResource.getMessage(DATE_FORMAT);
		DateFormat defaultFormat = new SimpleDateFormat(format);

		boolean validDate = false;
		// A null or empty date skips the format check but still goes through the range and query
		// checks below.
		if ((date != null) && !date.isEmpty()) {
			try {
				formattedDate = (Date) defaultFormat.parseObject(date);
				validDate = true;
			} catch (Exception e) {
				log.validationError("specification.characteristic.invalidValue", characteristicSpecification.getName());
				return;
			}
			if (validDate) {
				// SimpleDateFormat is lenient by default, so text with a month of 13 parses by
				// rolling into the next year. Formatting the parsed date back and comparing it
				// with the input rejects any value that is not already in the exact form the
				// pattern produces.
				if (!defaultFormat.format(formattedDate).equals(date)) {
					log.validationError("specification.characteristic.invalidValue", characteristicSpecification.getName());
					return;
				}
			}
		}

		List<RangeCharSpecValue> rangeValues = CharacteristicHelper.getRangeValues(characteristicSpecification);
		boolean valid = false;
		if (!Utils.isEmpty(rangeValues)) {

			StringBuffer ranges = new StringBuffer();
			for (RangeCharSpecValue rangeValue : rangeValues) {
				// Values and bounds here are parsed with the Date(String) constructor, which
				// follows Date.parse rules rather than the configured format above.
				Date dateValue = Utils.isEmpty(charValue.getValue()) ? null : new Date(charValue.getValue());
				Date from = null;
				Date to = null;
				// A bound stored as the literal text "null" is treated like a missing bound,
				// leaving that side of the range open.
				if (rangeValue.getValueFrom() != null && !rangeValue.getValueFrom().equals("null")) {
					from = new Date(rangeValue.getValueFrom());
				}
				if (rangeValue.getValueTo() != null &&  !rangeValue.getValueTo().equals("null")) {
					to = new Date(rangeValue.getValueTo());
				}

				ranges.append(MessageResource.getMessage("", from)).append("-").append(MessageResource.getMessage("", to)).append(", ");
				if (Utils.isInRange(dateValue, from, to)) {
					valid = true;
					break;
				}

			}

			// report a date outside of all ranges
			if (!valid) {
				log.validationError("specification.characteristic.notInCalendarRange", generateLabel(characteristicSpecification),
						getCharValue(charValue), ranges.substring(0, ranges.length() - 2));
			}

		}

		// validate date is in query value range
		valid = false;
		List<String> queryValues = null;
		try {
			queryValues = CharacteristicHelper.getQueryValues(characteristicSpecification);
		} catch (Exception e) {
			log.error("system.invalid.query");
		}// end of catch

		// valid was reset before this check so that a matching range cannot satisfy it. Each check
		// reports on its own.
		if (!Utils.isEmpty(queryValues)) {
			Date dateValue = Utils.isEmpty(charValue.getValue()) ? null : new Date(charValue.getValue());
			for (String queryValue : queryValues) {
				// Each query value must be text that Date(String) can parse. A match requires
				// exactly the same instant.
				Date queryDateValue = new Date(queryValue);
				if (queryDateValue.equals(dateValue)) {
					valid = true;
					break;
				}
			}
			if (!valid) {
				log.validationError("specification.characteristic.notInQueryValueRange", generateLabel(characteristicSpecification),
						getCharValue(charValue));
			}
		}// end of query values check
	}

	/**
	 * Validate a spec characteristic check box.
	 * 
	 * @param charValue is a CharValue object you want to validate.
	 * @param characteristicSpecification is a CharacteristicSpecification associates with charValue.
	 * @throws ValidationException 
	 */
	private void validateCheckBox(CharValue charValue, CharacteristicSpecification characteristicSpecification)
			throws ValidationException {
		// Null is accepted. Otherwise only "true" or "false" are allowed, in any case.
		if ((charValue.getValue() != null)
				&& (!charValue.getValue().equalsIgnoreCase("true") && !charValue.getValue().equalsIgnoreCase("false"))) {
			log.validationError("specification.characteristic.invalidBooleamValue", generateLabel(characteristicSpecification),
					charValue.getValue());
		}
	}

	/**
	 * Validate the specified characteristic.
	 * 
	 * @param charValue is a CharValue object you want to validate.
	 * @param characteristicSpecification is a CharacteristicSpecification associates with charValue.
	 * @param parameterValues is the optional parent characteristic values
	 * @throws ValidationException 
	 */
	@Override
	public void validate(CharValue charValue, CharacteristicSpecification characteristicSpecification,Object... parameterValues) throws ValidationException {

		// Only the four input control types are checked, and any other type passes unchecked.
		// Unlike the usage-based overload, dropdown values are checked here for every caller.
		switch (characteristicSpecification.getControlType()) {

		// For input types, validate the values
		case TEXT_FIELD:
			validateTextField(charValue, characteristicSpecification);
			break;
		case CHECKBOX:
			validateCheckBox(charValue, characteristicSpecification);
			break;
		case CALENDAR:
			validateCalendar(charValue, characteristicSpecification);
			break;
		case DROPDOWN_LIST:
			validateDropdownList(charValue, characteristicSpecification,parameterValues);
			break;
		default:
			break;
		} // end of switch

	}

	/**
	 * Validate the specified characteristic.
	 * 
	 * @param charValue is a CharValue object you want to validate.
	 * @param usage is the effective (usage-based) characteristic based on usage.
	 * @param parameterValues is the optional parent characteristic values
	 * @throws ValidationException when an error occurs.
	 */
	@Override
	public void validate(CharValue charValue, CharacteristicSpecUsage usage,Object... parameterValues) throws ValidationException {

		// Dispatches on the control type of the usage's spec. Control types other than the four
		// listed are not checked.
		switch (usage.getCharacteristicSpecification().getControlType()) {

		// For input types, validate the values
		case TEXT_FIELD:
			validateTextField(charValue, usage.getCharacteristicSpecification());
			break;
		case CHECKBOX:
			validateCheckBox(charValue, usage.getCharacteristicSpecification());
			break;
		case CALENDAR:
			validateCalendar(charValue, usage.getCharacteristicSpecification());
			break;
		case DROPDOWN_LIST:
			// dropdown values are only checked for web service requests
			if (UserEnvironmentFactory.getUserEnvironment().getIsWebService()) {
				validateDropdownListWithCharInputValue(charValue, usage,parameterValues);
			}
			break;
		default:
			break;
		} // end of switch

	}
	
	
	/**
	 * Validate the specified characteristic based on given input
	 * 
	 * @param charValue is a CharValue object you want to validate.
	 * @param usage is the effective (usage-based) characteristic based on usage.
	 * @param parameterValues is the optional parent characteristic values
	 * @throws ValidationException when an error occurs.
	 */
	public void validateWithCharValueInput(CharValue charValue, CharacteristicSpecUsage usage, Object[] parameterValues) throws ValidationException {

		// Behaves like validate(CharValue, CharacteristicSpecUsage, Object...), but takes the
		// parameters as an array.
		switch (usage.getCharacteristicSpecification().getControlType()) {

		// For input types, validate the values
		case TEXT_FIELD:
			validateTextField(charValue, usage.getCharacteristicSpecification());
			break;
		case CHECKBOX:
			validateCheckBox(charValue, usage.getCharacteristicSpecification());
			break;
		case CALENDAR:
			validateCalendar(charValue, usage.getCharacteristicSpecification());
			break;
		case DROPDOWN_LIST:
			// As in validate, dropdown values are checked only for web-service requests.
			if (UserEnvironmentFactory.getUserEnvironment().getIsWebService()) {
				validateDropdownListWithCharInputValue(charValue, usage, parameterValues);
			}
			break;
		default:
			break;
		} // end of switch		
	}

	/**
	 * Validate the characteristic associated with the specified characteristic extensible entity.
	 * 
	 * @param characteristicExtensible is a CharactristicExtensible object you want to validate.
	 * @throws ValidationException is thrown validation fails
	 */
	@Override
	public void validate(CharacteristicExtensible<? extends CharValue> characteristicExtensible) throws ValidationException {

		Specification spec = null;
		Utils.checkNull(characteristicExtensible, log, true, "specification.characteristic.ceMayNotBeNull");

		spec = characteristicExtensible.getSpecification();
		// An entity without a specification has nothing to check its characteristics against, so
		// validation ends here.
		if (spec == null) {
			return;
		}
		
		final Set<? extends CharValue> charValues = characteristicExtensible.getCharacteristics();
		if (charValues != null) {
			// Detached specs are reconnected and written back onto the value. This lets the later
			// checks load their values, usages and parent relationships.
			for (CharValue charValue : charValues) {
				CharacteristicSpecification characteristicSpecification = charValue.getCharacteristicSpecification();
				if (characteristicSpecification != null && characteristicSpecification.isDetached())
				{
					characteristicSpecification = (CharacteristicSpecification) characteristicSpecification.connect();
					charValue.setCharacteristicSpecification(characteristicSpecification);
				}
			}
		}
		
		// required characteristics of an activity are only enforced once it is completed
		boolean isActivity = false;
		boolean activity_validateRequiredChar = false;
		if (characteristicExtensible instanceof Activity) {
			isActivity = true;
			Activity activity = (Activity) characteristicExtensible;
			if (activity.getAdminState() == ActivityState.COMPLETED) {
				activity_validateRequiredChar = true;
			}
		}
		if (!isActivity || isActivity && activity_validateRequiredChar) {
			validateRequired(characteristicExtensible, spec);
		}
		validateReadOnly(characteristicExtensible, spec);
		validateMultipleValuesForChar(characteristicExtensible, spec);
		
		final Set<? extends CharValue> charValues1 = characteristicExtensible.getCharacteristics();
		// If two values share a spec, the later one in iteration order wins in this map.
		HashMap<CharacteristicSpecification,String> mapSpecValue = new HashMap<CharacteristicSpecification,String>();
		if (charValues1 != null) {
			for (CharValue charValue : charValues1) {
				mapSpecValue.put(charValue.getCharacteristicSpecification(), charValue.getValue());
			}
		}
		if (charValues1 != null) {
			for (CharValue charValue : charValues1) {
				CharacteristicSpecification characteristicSpecification = charValue.getCharacteristicSpecification();
				String parentValue = null; 
				// Only the first parent relationship is used. The parent's value is passed on as
				// the query parameter, so a dependent dropdown can be filtered by it.
				if (characteristicSpecification.getParentCharSpecRels().size() >  0) {
					CharacteristicSpecRel parentCharSpecRel = characteristicSpecification.getParentCharSpecRels().iterator().next();
					CharacteristicSpecification parentCharSpec = parentCharSpecRel.getParent();
					if (mapSpecValue.containsKey(parentCharSpec)) {
						parentValue = mapSpecValue.get(parentCharSpec);
					}
				}
				CharacteristicSpecUsage usage = CharacteristicHelper.getCharacteristicSpecUsage((Specification) spec.connect(), characteristicSpecification.getOid());
				// Without a parent value no parameter is passed at all, rather than a null one.
				if (parentValue == null) {
					validate(charValue,usage);
				} else {
					validate(charValue,usage,parentValue);
				}

			}
		}
	}
	
	

	/**
	 * Get default value for the specified characteristic specification.
	 * 
	 * @param characteristicSpecification is a CharacteristicSpecification you want to find the default value.
	 * @return The default value of the characteristic specification
	 */
	@Override
	public DiscreteCharSpecValue getDefaultValue(CharacteristicSpecification characteristicSpecification) {
		return CharacteristicHelper.getDefaultValue(characteristicSpecification);

	}

	/**
	 * Get Query string for the specified characteristic specification.
	 * 
	 * @param charSpec is a CharacteristicSpecification you want the query string of.
	 * @return The Query string
	 */
	@Override
	public String getQueryString(CharacteristicSpecification charSpec) {
		return CharacteristicHelper.getQueryString(charSpec);
	}

	/**
	 * Get query values for the specified characteristic specification.
	 * 
	 * @param charSpec is a CharacteristicSpecification you want the query values of.
	 * @param parameterValues are the query parameter values.
	 * @return The List of query values
	 * @throws Exception 
	 */
	@Override
	public List<String> getQueryValues(CharacteristicSpecification charSpec,Object... parameterValues) throws Exception {
		return CharacteristicHelper.getQueryValues(charSpec,parameterValues);
	}

	/**
	 * Check validations for the specification parameters.
	 * 
	 * @param characteristicSpecification is a CharacteristicSpecification object you want to validate.
	 * @return The CharacteristicSpecification bean validation success/failure indication.
	 * @throws ValidationException when an error occurs.
	 */
	private boolean validate(CharacteristicSpecification characteristicSpecification) throws ValidationException {

		boolean valid = true;
		// Both checks run, so every problem with the bean is logged before the result is returned.
		// A false result makes the create loop skip the bean.
		if (!characteristicSpecification.getValidFor().isStartDateBeforeEndDate()) {
			log.validationError("specification.characteristic.startDateBeforeEndDate");
			valid = false;
		}

		// For example, minLength 5 with maxLength 3 is rejected.
		if (characteristicSpecification.getMaxLength() < characteristicSpecification.getMinLength()) {
			log.validationError("specification.characteristic.minGreaterThanMax");
			valid = false;
		}
		return valid;
	}

	@Override
	public List<String> getQueryValues(String queryExpression, Object... parameterValues) throws Exception {
		// Without an explicit source type, the expression is run as JPQL.
		return CharacteristicHelper.getQueryValues(queryExpression, QuerySourceType.JPQL, parameterValues);
	}

	@Override
	public List<String> getQueryValues(String queryExpression, QuerySourceType querySourceType, Object... parameterValues)
			throws Exception {
		return CharacteristicHelper.getQueryValues(queryExpression, querySourceType, parameterValues);
	}
	
	/**
	 * Get all the Charactersticspecification based on entityType or specification
	 * 
	 * @param entityType
	 *            entity whose spec we need to retrive
	 * @param specification
	 *            Specification
	 * @return List of Charactersticspecification
	 */
	private List<CharacteristicSpecUsage> getAllCharacteristic(Class<CharacteristicExtensible> entityType, Specification specification) {

		List<CharacteristicSpecUsage> result = new ArrayList<CharacteristicSpecUsage>();
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			
				boolean hasParams=false;
				finder.setResultClass(CharacteristicSpecUsage.class);
				StringBuilder filterStr = new StringBuilder();
				List<String> params = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				// The entity type takes precedence, and the specification is used only when no
				// entity type is given.
				if (entityType != null) {
					// Usages are matched by instance type, built as "instanceType." plus the
					// registry class name for the entity type.
					String instanceType = "instanceType." + PersistenceHelper.getTypeRegistry().classFor(entityType).getName();

					if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}

					filterStr.append(" o.specification.instanceType = :pInstanceType ");
					params.add("pInstanceType");
					values.add(instanceType);
					hasParams=true;
				}else if (specification != null) {
					specification=  connect(specification); 

					if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}

					filterStr.append(" o.specification = :pSpec ");
					params.add("pSpec");
					values.add(specification);
					hasParams=true;
				}
				
					finder.setJPQLFilter(filterStr.toString());

					if (hasParams) {
						finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
					}

					result.addAll(finder.findMatches());
				
		} catch (Exception e) {
			// Any failure is printed, and the usages gathered so far are returned. The caller then
			// treats an empty result as no match.
			e.printStackTrace();
		} finally {
			if (finder != null) {
				close(finder);
			}
		}

		return result;
	}
	
	/**
	 * Returns the label to be displayed at the user interface. If the displayLabel value is blank, then name will be returned.
	 * 
	 * @param charSpec is the characteristic specification for which the label is needed
	 * @return label to be displayed at the user interface
	 */
	private String generateLabel(CharacteristicSpecification charSpec) {
		String label = "";
		if (charSpec != null) {
			// A display label made only of whitespace counts as blank and falls back to the name.
			// A null spec gives an empty label.
			if ((charSpec.getDisplayLabel() != null) && (charSpec.getDisplayLabel().trim().length() > 0)) {
				label = charSpec.getDisplayLabel();
			} else {
				label = charSpec.getName();
			}
		}
		return label;
	}

	/**
	 * Validate and update an entity having characteristics.
	 * 
	 * @param entity a characteristicExtensible to validate and update.
	 * @throws ValidationException is thrown validation fails
	 */
	@Override
	public void updateCharacteristics(CharacteristicExtensible entity) throws ValidationException {
		// Validation runs first and may reconnect specs, rewrite text case and set dropdown labels
		// on the values. The update then writes those changes.
		validate(entity);
		updateEntity((RootEntity) entity);

	}

}
