/*
 * Manages inventory groups: creating, updating and deleting groups, linking groups into
 * parent/child hierarchies, and attaching group-enabled entities and parties to groups through
 * reference records. Write paths connect detached objects to the persistence context before
 * storing them on new records, then hand off to the base manager's createEntity, updateEntity or
 * deleteEntity. Read paths build JPQL filter text together with parallel parameter-name and value
 * lists, apply them to a Finder opened for that one query, and close it in a finally block. Many
 * failures are logged rather than thrown, so callers often get null, an empty list or the input
 * back. Where a method checks FeedbackProviderImpl.hasErrors, recorded error feedback stops it
 * early. The performFlowIdPoolValidation flag is instance state that decides whether flow
 * identifier associations are checked against a pool.
 */
package oracle.communications.inventory.api.group.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InvGroupRel;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupCharacteristic;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.InventoryGroupType;
import oracle.communications.inventory.api.entity.PlaceInventoryGroupRel;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.InvalidBusinessInteractionException;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.group.ExtendedInventoryGroupSearchCriteria;
import oracle.communications.inventory.api.group.InventoryGroupEntitySearchCriteria;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.group.InventoryGroupSearchCriteria;
import oracle.communications.inventory.api.networkaddress.impl.FlowIdentifierBase;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.Identifier;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.EntityField;

import org.apache.commons.lang.StringUtils;

/**
 * The inherited BaseInvManager supplies connect, refresh, attach, makeEntity, createEntity,
 * updateEntity, deleteEntity, findMatches and the isTransient/isPersistent checks that every
 * method here relies on.
 */
public class InventoryGroupManagerImpl extends BaseInvManager implements
		InventoryGroupManager {
	/**
	 * Maps a group-enabled class to the name of its field on InvGroupRef (getGroupEnabledName) and
	 * maps a runtime class to its entity interface; the JPQL paths built below come from these
	 * lookups.
	 */
	private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
	/**
	 * Messages are logged under the interface class, and most errors use message keys rather than
	 * literal text.
	 */
	private final static Log log = LogFactory
			.getLog(InventoryGroupManager.class);
	/**
	 * Read once when the instance is built, so a later change to the log level does not switch
	 * debug output on or off for this manager.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	/**
	 * Defaults to true; when false, validateFlowIdentifierAssociation returns true without asking
	 * FlowIdentifierBase, so flow identifiers join groups without the pool check.
	 */
	private boolean performFlowIdPoolValidation = true;

	/**
	 * Creates a InventoryGroupSearchCriteria object to be used for searching
	 * for InventoryGroups.
	 * 
	 * @return InventoryGroupSearchCriteria an empty search criteria object
	 */
	public InventoryGroupSearchCriteria makeInventoryGroupSearchCriteria() {
		return new InventoryGroupSearchCriteriaImpl();
	}

	/**
	 * Create a new InventoryGroupEntitySearchCriteriaImpl object used for
	 * searching entities associated to Inventory Group
	 */
	public InventoryGroupEntitySearchCriteria makeInventoryGroupEntitySearchCriteria() {
		return new InventoryGroupEntitySearchCriteriaImpl();
	}

	/**
	 * Creates an empty InventoryGroup object. The new InventoryGroup can be
	 * persisted.
	 * 
	 * @return InventoryGroup an empty InventoryGroup object
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public InventoryGroup makeInventoryGroup() throws InstantiationException,
			IllegalAccessException {
		return makeEntity(InventoryGroup.class);
	}

	/**
	 * Creates an empty InvGroupRef object.
	 * 
	 * @return InvGroupRef an empty InvGroupRef object
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public InvGroupRef makeInvGroupRef() throws InstantiationException,
			IllegalAccessException {
		if (debugEnabled) {
			log.debug("", "Executing makeInvGroupRef");
		}
		return makeEntity(InvGroupRef.class);
	}

	/**
	 * Creates an empty InventoryGroupSpecification object.
	 * 
	 * @return InventoryGroupSpecification an empty
	 *         InventoryGroupSpecification object
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public InventoryGroupSpecification makeInventoryGroupSpecifcation()
			throws InstantiationException, IllegalAccessException {
		if (debugEnabled) {
			log.debug("", "Executing makeInvGroupSpecification");
		}
		return makeEntity(InventoryGroupSpecification.class);
	}
	
	/**
	 * Builds an empty, unsaved characteristic through makeEntity; the caller must set its
	 * characteristic specification before createInventoryGroup, which connects that specification
	 * for each characteristic.
	 */
	public InventoryGroupCharacteristic makeInventoryGroupCharacteristic()
	  throws InstantiationException, IllegalAccessException {
		if (debugEnabled) {
			log.debug("", "Executing makeInvGroupSpecification");
		}
		return makeEntity(InventoryGroupCharacteristic.class);
	}

	/**
	 * Creates an empty InvGroupRel object.
	 * 
	 * @return InvGroupRel an empty InvGroupRel object
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public InvGroupRel makeInvGroupRel() throws InstantiationException,
			IllegalAccessException {
		if (debugEnabled) {
			log.debug("", "Executing makeInvGroupRel");
		}
		return makeEntity(InvGroupRel.class);
	}

	/**
	 * Persists an InventoryGroup, InventoryGroup name cannot be null and
	 * inventory group name should be unique.
	 * 
	 * @param group
	 *            The InventoryGroup object to persist
	 * @return InventoryGroup Persisted InventoryGroup object
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * 
	 */
	public InventoryGroup createInventoryGroup(InventoryGroup group)
			throws InstantiationException, IllegalAccessException {
		if (debugEnabled) {
			log.debug("", "Executing createInventoryGroup");
		}
		// Validation must run before the name query, and any recorded error feedback makes the
		// method return null without touching the database.
		validateInventoryGroupFields(group); // Validate the fields
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		InventoryGroup createInvGroup = null;
		Finder finder = PersistenceHelper.makeFinder();
		try {
			finder.setResultClass(InventoryGroup.class);
			// Uniqueness is checked by exact name equality; any existing match logs alreadyExists
			// and returns null, so a second group with the same name is never created here.
			finder.setJPQLFilter("o.name = :grName");
			finder.addParameter("grName", group.getName());
			Collection groups = finder.findMatches();
			if (groups.size() > 0) {
				log.error("inventoryGroup.alreadyExists", group.getName());
				return null;
			}
			// create entity for the group
			if (group.getSpecification() != null) {
				// The specification is connected so the group points at the persistent instance,
				// and noSpec records whether a specification was supplied at all.
				InventoryGroupSpecification spec = connect(group.getSpecification());
				group.setSpecification(spec);
				group.setNoSpec(false);
			} else {
				group.setNoSpec(true);
			}
			// Each characteristic's specification is swapped for its connected instance too; a
			// null characteristic collection is allowed and simply skipped.
			if (group.getCharacteristics() != null) {
				for (InventoryGroupCharacteristic invGroupChar : group
						.getCharacteristics()) {
					CharacteristicSpecification charSpec = connect(invGroupChar
							.getCharacteristicSpecification());
					invGroupChar.setCharacteristicSpecification(charSpec);
				}
			}
			// If createEntity or any step above throws, the exception is logged under the group
			// name and createInvGroup stays null, so null is also the failure result.
			createInvGroup = createEntity(group);
		} catch (Exception e) {
			log.error("inventoryGroup.createError", e, group.getName());
		} finally {
			if (finder != null) {
				finder.close();
				finder = null;
			}
		}
		return createInvGroup;
	}

	/**
	 * Connects the referenced group and member, copies the member's searchable fields onto the
	 * reference, then persists it; failures are logged and nothing is returned to the caller.
	 */
	public void createInvGroupRef(InvGroupRef ref) {
		if (debugEnabled) {
			log.debug("", "Executing createInvGroupRef");
		}

		// A null reference is reported through log.exception with an IllegalArgumentException.
		if (ref == null) {
			log.exception("inventoryGroup.referenceIsNull",
					new IllegalArgumentException());
		}
		try {
			InventoryGroup group = connect(ref.getInvGroup());
			ref.setInvGroup(group);
			GroupEnabled g = connect(ref.getEntity());
			ref.setEntity(g);
			// This must follow setEntity, because updateFilterableFields reads the member from
			// ref.getEntity().
			updateFilterableFields(ref);
			ref = createEntity(ref);

		} catch (Exception e) {
			log.error("inventoryGroup.createWeakReferenceError", e, ref
					.getInvGroup().getName());
		}
	}

	/**
	 * Copies member details onto the reference so they can be queried and sorted on the reference
	 * itself; findInvGroupRefsForInventoryGroup orders by participatingEntityId. A RootEntity
	 * supplies id, name and, when it has one, its specification name; a ServiceSpecification
	 * supplies only its name; any other member leaves these fields unset.
	 */
	private void updateFilterableFields(InvGroupRef ref) {
		if (ref.getEntity() instanceof RootEntity) {
			RootEntity rootEntity = (RootEntity) ref.getEntity();
			ref.setParticipatingEntityId(rootEntity.getId());
			ref.setParticipatingEntityName(rootEntity.getName());
			if (rootEntity.getSpecification() != null) {
				ref.setParticipatingEntitySpecName(rootEntity
						.getSpecification().getName());
			}
		} else if (ref.getEntity() instanceof ServiceSpecification) {
			ServiceSpecification serviceSpec = (ServiceSpecification) ref
					.getEntity();
			ref.setParticipatingEntityName(serviceSpec.getName());
		}

	}

	/**
	 * A null array is reported through Utils.checkNull; null elements are skipped. Each
	 * relationship has both ends connected before it is persisted, and the returned list holds
	 * only the created relationships in input order.
	 */
	public List<InvGroupRel> createInvGroupRel(InvGroupRel... rels)
			throws InstantiationException, IllegalAccessException {
		if (debugEnabled) {
			log.debug("", "Executing createInvGroupRel");
		}
		Utils.checkNull(rels, log, "", new Object[] { "invGroupRels == null" });
		List<InvGroupRel> list = new ArrayList<InvGroupRel>();
		for (InvGroupRel rel : rels) {
			if (rel != null) {
				InventoryGroup parent = connect(rel.getParentInvGroup());
				InventoryGroup child = connect(rel.getChildInvGroup());
				rel.setParentInvGroup(parent);
				rel.setChildInvGroup(child);
				rel = createEntity(rel);
				list.add(rel);
			}
		}
		return list;
	}

	/**
	 * Relates one InventoryGroup to others. This method allows the specified
	 * relationship to either the parents or children of this group. Example:
	 * For hierarchical Inventory Group, one child Inventory Group can have
	 * multiple parent groups and multiple children Inventory Groups at the same
	 * time. If createParents flag is true, then related group will be parents of
	 * this group. Since ability to inherit characteristics is relationship
	 * specific, the inheritFromParent flag should also be set accordingly. If
	 * inheritFromParent is set, this indicates that this group should inherit
	 * from the related to groups.
	 * 
	 * @param group
	 *            The InventoryGroup
	 * @param createParents
	 *            Indicates if related to groups should be parents
	 * @param inheritFromParent
	 *            Indicates if this group should inherit its characteristics
	 *            from its parents
	 * @param relatedToGroups
	 *            Groups to relate to
	 */
	public void createRelatedGroups(InventoryGroup group,
			boolean createParents, boolean inheritFromParent,
			InventoryGroup... relatedToGroups) {
		try {
			if (debugEnabled) {
				log.debug("", "Executing createRelatedGroups");
			}
			Utils.checkNull(group, log, "",
					new Object[] { "InventoryGroup group == null" });
			Utils.checkNull(relatedToGroups, log, "",
					new Object[] { "InventoryGroup (relatedToGroups) == null" });

			// Refreshing gives current parent and child sets for the duplicate checks below.
			group = refresh(group);

			InvGroupRel rel = null;
			// related invGroup, the parent or child of given inventory group
			for (InventoryGroup relatedTo : relatedToGroups) {
				// A new relationship object is made for every related group but is persisted only
				// by createInvGroupRel at the end of the loop body.
				rel = this.makeInvGroupRel();
				relatedTo = connect(relatedTo);
				// Relating a group to itself is logged and skipped, and the loop moves on to the
				// next related group.
				if (group.getEntityId() == relatedTo.getEntityId()) {
					// self association
					log.error("inventoryGroup.selfAssociationError", group
							.getName());
					continue;
				}
				// check if association already exists
				Set<InvGroupRel> parents = group.getParentGroups();
				Set<InvGroupRel> childs = group.getChildGroups();
				boolean alreadyAssociatedParent = false;
				// fetchInvGroupDown returns false when relatedTo is already a descendant at any
				// depth. Example: A has child B, B has child C; relating A to C walks A to B to C,
				// finds C, and the whole method returns, leaving any later related groups
				// unprocessed.
				if (!fetchInvGroupDown(relatedTo, group)) {
					alreadyAssociatedParent = true;
					log.error("inventoryGroup.childAlreadyExists", relatedTo
							.getName());
					return;
				}
				// Same idea upward: an ancestor at any depth ends the method, which keeps the
				// hierarchy free of cycles and repeated links.
				if (!fetchInvGroupUp(relatedTo, group)) {
					alreadyAssociatedParent = true;
					log.error("inventoryGroup.parentAlreadyExists", relatedTo
							.getName());
					return;
				}
				// These loops look only at direct parents and children; those same direct links
				// are also visited first by fetchInvGroupUp and fetchInvGroupDown above.
				for (InvGroupRel parent : parents) {
					if (parent.getParentInvGroup().getEntityId() == relatedTo
							.getEntityId()) {
						alreadyAssociatedParent = true;
						log.error("inventoryGroup.parentAlreadyExists",
								relatedTo.getName());
						break;
					}

				}
				if (!alreadyAssociatedParent) {
					for (InvGroupRel child : childs) {
						if (child.getChildInvGroup().getEntityId() == relatedTo
								.getEntityId()) {
							log.error("inventoryGroup.childAlreadyExists",
									relatedTo.getName());
							break;
						}
					}

				}
				// associate
				if (createParents) {
					rel.setChildInvGroup(group);
					rel.setParentInvGroup(relatedTo);
				} else {
					rel.setChildInvGroup(relatedTo);
					rel.setParentInvGroup(group);
				}

				// The inherit flag belongs to this one relationship, so the same group can inherit
				// through one parent and not through another.
				rel.setInheritFromParent(inheritFromParent);
				this.createInvGroupRel(rel);
			}
		} catch (Exception e) {
			// Any exception, including one from refresh or from the recursive walks, is logged
			// under the group's name and not rethrown.
			log.error("inventoryGroup.createRelation", e, group.getName());
		}
	}

	/**
	 * Deletes an InvGroupRef
	 * 
	 * @param ref
	 *            The InvGroupRef to delete
	 * @throws RelationshipConstraintViolationException
	 */
	public void deleteInvGroupRef(InvGroupRef ref)
			throws RelationshipConstraintViolationException {
		if (debugEnabled) {
			log.debug("", "Executing deleteInvGroupRef");
		}
		// The reference is connected first so deleteEntity works on the managed instance rather
		// than a detached copy.
		ref = connect(ref);
		deleteEntity(ref);
	}

	/**
	 * Deletes the given inventory group references. Global extension rules
	 * can run before, instead of or after this method.
	 * 
	 * @param references
	 *            InvGroupRef to delete.
	 * @throws RelationshipConstraintViolationException
	 */
	public void deleteInvGroupRef(InvGroupRef... references)
			throws RelationshipConstraintViolationException {
		if (debugEnabled) {
			log.debug("", "Executing deleteInvGroupRef");
		}

		// References are deleted in array order; an exception from one stops the loop and the rest
		// are left in place.
		for (InvGroupRef reference : references) {
			reference = connect(reference);
			deleteEntity(reference);
		}
	}

	/**
	 * This method destroys the inventory group references for a given resource.
	 * 
	 * @param persistent
	 *            a persistent UIM resource.
	 * @throws RelationshipConstraintViolationException
	 */
	public void deleteInvGroupRefsForResource(Persistent persistent)
			throws RelationshipConstraintViolationException {
		// Entities that cannot belong to groups are logged at info level and ignored rather than
		// treated as errors.
		if (persistent instanceof GroupEnabled == false) {
			log.info("inventoryGroup.notGroupEnabled", persistent
					.getEntityType());
			return;
		}
		GroupEnabled grouped = (GroupEnabled) connect(persistent);
		Collection<InvGroupRef> refs = grouped.getGroups();
		// The references are copied into an array before deleting, so the deletes do not run while
		// iterating the entity's own groups collection.
		InvGroupRef[] refsArray = new InvGroupRef[refs.size()];
		refsArray = refs.toArray(refsArray);
		deleteInvGroupRef(refsArray);
	}

	/**
	 * This method destroys inventory group relationships.
	 * 
	 * @param relations
	 *            Group relations to destroy
	 * @throws RelationshipConstraintViolationException
	 */
	public void deleteInvGroupRel(InvGroupRel... relations)
			throws RelationshipConstraintViolationException {
		if (debugEnabled) {
			log.debug("", "Executing deleteInvGroupRel");
		}
		for (InvGroupRel rel : relations) {
			rel = connect(rel);
			// Both ends are cleared on the connected relationship before deleteEntity, so the
			// removed record no longer points at either group.
			rel.setChildInvGroup(null);
			rel.setParentInvGroup(null);
			deleteEntity(rel);
		}
	}

	/**
	 * Deletes the given inventory group. A group associated to places or
	 * having child groups is not deleted. Specification based extension rules
	 * can run before, instead of or after this method.
	 * 
	 * @param group
	 *            The InventoryGroup to delete
	 * 
	 */
	public void deleteInventoryGroup(InventoryGroup group) {
		if (debugEnabled) {
			log.debug("", "Executing deleteInventoryGroup");
		}
		try {
			// The group is connected and checked for active configuration references under the
			// DELETE action; any error feedback from that check stops the delete.
			group = connect(group);
			Collection list = new ArrayList(1);
			list.add(group);
			validateActiveConfigurationReferences(ActionType.DELETE, list);

			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}

			// Passing null as the class counts references of every member type, so any member at
			// all blocks deletion.
			int count = countInvGroupRefsForInventoryGroup(group, null);
			// A group with members, one linked to places, or one that has child groups, is kept
			// and an error is logged. Only otherwise is it deleted.
			if (count > 0) {
				log.error("inventoryGroup.hasAssociations", group.getName());
			} else if (!Utils.isEmpty(group.getPlace())) {
				log.error("inventoryGroup.hasAssociations", group.getName());
			} else if (!group.getChildGroups().isEmpty()) {
				log.error("inventoryGroup.isParent", group.getName());
			} else {
				this.deleteEntity(group);
			}

		} catch (InvalidBusinessInteractionException invalidBIExcpetion) {
			throw invalidBIExcpetion;
		} catch (Exception e) {
			log.error("inventoryGroup.deleteError", e, group.getName());
		}
	}

	/**
	 * Find InventoryGroup objects that matches the attributes passed in the
	 * InventoryCriteria object
	 * 
	 * @param criteria
	 *            InventoryGroupSearchCriteria
	 * @return matched list of InventoryGroup objects
	 */
	public List<InventoryGroup> findInventoryGroup(
			InventoryGroupSearchCriteria criteria) {
		if (debugEnabled) {
			log.debug("", "Executing findInventoryGroup");
		}
		// Returned empty when the search throws, so an empty result can mean either no match or a
		// logged failure.
		List<InventoryGroup> result = new ArrayList<InventoryGroup>();
		// Criterias if Set...
		CriteriaItem name = null;
		CriteriaItem description = null;
		CriteriaItem spec = null;
		CriteriaItem startDate = null;
		CriteriaItem endDate = null;
		CriteriaItem services = null;
		CriteriaItem groupEnabled = null;
		CriteriaItem childInvGroup = null;
		CriteriaItem parentInvGroup = null;
		CriteriaItem particiaptingEntityId = null;
		InventoryGroupSpecification specs[] = null;
		List<EntityField> eagerFetchEntityFields = null;
		String compassSearchExpression = null;
		RelPlaceSearchCriteria placeCriteria = null;
		List<InventoryGroupType> groupTypes = criteria.getInventoryGroupType();
		long[] range = null;
		if (criteria != null) {
			name = criteria.getName();
			description = criteria.getDescription();
			range = criteria.getRange();
			spec = criteria.getSpec();
			startDate = criteria.getStartDate();
			endDate = criteria.getEndDate();
			services = criteria.getServices();
			groupEnabled = criteria.getGroupEnabled();
			childInvGroup = criteria.getChildInventoryGroup();
			parentInvGroup = criteria.getParentInventoryGroup();
			specs = criteria.getInventoryGroupSpecs();
			compassSearchExpression = criteria.getGlobalSearchCriteria();
		}
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			boolean hasParams = false;
			finder.setResultClass(InventoryGroup.class);
			// filterStr collects JPQL predicates joined by AND. params and values are parallel
			// lists: the name at index i binds the value at index i, and both are applied together
			// in setParameters near the end.
			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			List<String> varNames = new ArrayList<String>();

			// Build the filter for inventory group type
			if (!Utils.checkNull(groupTypes) && groupTypes.size() > 0) {
				if (!Utils.isEmpty(groupTypes)) {
					StringBuilder grpFilter = new StringBuilder("");
					grpFilter.append(" EXISTS ( ");
					grpFilter.append("SELECT vIGSpec FROM InventoryGroupSpecification vIGSpec ");
					grpFilter.append("WHERE o.specification = vIGSpec AND ");
					grpFilter.append("( ");
					grpFilter.append("EXISTS ( ");
					grpFilter
							.append("SELECT vIGType FROM InventoryGroupType vIGType WHERE ");
					Object[] entityArray = groupTypes
							.toArray(new InventoryGroupType[groupTypes.size()]);
					Long[] entityIdArray = new Long[groupTypes.size()];
					boolean includeNullGroupType = false;
					boolean onlyNullGroupType = false;
					for (int i = 0; i < groupTypes.size(); i++) {
						// An id of 0 stands for "groups whose specification has no type": it sets
						// includeNullGroupType and leaves that slot of entityIdArray null instead
						// of adding it to the IN list.
						Long entityId = ((InventoryGroupType) entityArray[i])
								.getEntityId();
						if (Utils.checkBlank(String.valueOf(entityId))
								|| entityId.intValue() == 0) {
							includeNullGroupType = true;
							// Only when that no-type entry is the sole type requested is the join
							// predicate "vIGSpec.inventoryGroupType = vIGType" left out of the
							// subquery.
							if (groupTypes.size() == 1) {
								onlyNullGroupType = true;
							}
							// exclude null group type
							continue;
						}
						entityIdArray[i] = entityId;
					}
					if (!onlyNullGroupType) {
						grpFilter
								.append("vIGSpec.inventoryGroupType = vIGType AND ");
					}
						QueryHelper.buildFilterForINClause(grpFilter,
								entityIdArray, params, values, "entityId",
								"vIGType.");
						grpFilter.append(" ) ");
						// Example: types with ids 5 and 0 give entityIdArray {5, null}, keep the
						// type join, and add "OR vIGSpec.inventoryGroupType is null", matching
						// groups whose spec has type 5 or no type.
						if (includeNullGroupType) {
							grpFilter.append(" OR vIGSpec.inventoryGroupType is null ");
						}
						grpFilter.append(" ) ) ");
						// AND is prefixed only when earlier predicates exist; the group type
						// filter is the first one built, so normally nothing is prefixed here.
						if (!Utils
								.checkBlank(filterStr.toString().trim())) {
							filterStr.append(" AND ");
						}
						filterStr.append(grpFilter.toString());
					}
			}

			// Set the filters for name, description and specifications
			QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr,
					params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getDescription(),
					filterStr, params, values);
			QueryHelper.buildSpecificationFilter(criteria.getSpec(), filterStr,
					params, values);
			QueryHelper.buildSpecsFilter(criteria.getInventoryGroupSpecs(),
					filterStr, params, values);
			
			// Place filtering exists only on the extended criteria and runs only when some place
			// field is set (isDirty). It joins through the group's place collection as one-to-many
			// and matches on PlaceInventoryGroupRel's geographicPlace.
			if (criteria instanceof ExtendedInventoryGroupSearchCriteria) {
				placeCriteria = ((ExtendedInventoryGroupSearchCriteria) criteria)
						.getRelPlaceSearchCriteria();
				if (placeCriteria != null && placeCriteria.isDirty()) {
					QueryHelper.buildFilter(placeCriteria, params, values,
							varNames, filterStr, finder,
							InventoryGroup._place.getFieldName(),
							QueryHelper.ONE_TO_MANY,
							PlaceInventoryGroupRel.class,
							PlaceInventoryGroupRel._geographicPlace.getFieldName());
				}
			}

			// extractCriteria may return a different builder, so its result is assigned back to
			// filterStr.
			if (startDate != null) {
				filterStr = startDate.extractCriteria(params, values,
						filterStr);
				hasParams = true;
			}

			if (endDate != null) {
				filterStr = endDate.extractCriteria(params, values, filterStr);
				hasParams = true;
			}

			// Matches groups that have a member service specification whose name fits the services
			// criterion. The finder declares vIGR and vSpec, and the filter links group, reference
			// and specification by entityId.
			if (services != null) {
				if (filterStr.length() > 0)
					filterStr.append(" AND ");

				String specInfName = typeRegistry
						.getGroupEnabledName(ServiceSpecification.class);
				filterStr.append("o.entityId = vIGR.invGroup.entityId AND ");
				filterStr.append("vIGR." + specInfName
						+ ".entityId = vSpec.entityId AND ");
				// This rewrites the caller's criteria item so its name is the JPQL path
				// vSpec.name, which translateStringMatch then uses as the left side of the
				// comparison.
				services.setName("vSpec.name");
				String serviceFilter = QueryHelper.translateStringMatch(
						services.getName(), "services", services.getOperator(),
						false, services.getValue(), params, values);
				filterStr.append(serviceFilter);
				finder.declareVariables(new Class[] { InvGroupRef.class,
						Specification.class }, new String[] { "vIGR", "vSpec" });
				if (eagerFetchEntityFields == null) {
					eagerFetchEntityFields = new ArrayList<EntityField>();
				}
				eagerFetchEntityFields.add(InvGroupRef._invGroup);
				hasParams = true;
			}

			// Finds groups that hold a reference to one given entity. The reference's field name
			// is the entity interface's simple name with its first letter lowercased; IPv4 and
			// IPv6 addresses share "IPAddress", which becomes "iPAddress", giving
			// "vInvGroupRef.iPAddress = :pEntity".
			if (groupEnabled != null && groupEnabled.isValueSet()) {
				// the sub query on the abstract class field needs the
				// vInvGroupRef variable declared
				finder.addVariable(InvGroupRef.class, "vInvGroupRef");
				String tempClassName = "";
				if (groupEnabled.getValue() instanceof IPv4Address
						|| groupEnabled.getValue() instanceof IPv6Address) {
					tempClassName = "IPAddress";
				} else {
					tempClassName = typeRegistry.interfaceFor(
							groupEnabled.getValue().getClass()).getSimpleName();
				}
				String className = tempClassName.substring(0, 1).toLowerCase();
				className = className.concat(tempClassName.substring(1));
				if (filterStr.length() > 0)
					filterStr.append(" AND ");

				filterStr.append(" o.entityId = vInvGroupRef.invGroup.entityId");
				filterStr.append(" AND vInvGroupRef." + className
						+ " = :pEntity");
				params.add("pEntity");
				values.add(groupEnabled.getValue());

			}
			// Joining childGroups and matching childInvGroup returns the groups that have the
			// given group as a child, that is, its parents.
			if (childInvGroup != null && childInvGroup.isValueSet()) {
				finder.addJPQLJoin("childGroups vChildGroups");
				if (filterStr.length() > 0)
					filterStr.append(" AND ");

				filterStr
						.append("vChildGroups.childInvGroup = :pChildGroupParam");
				params.add("pChildGroupParam");
				values.add((InventoryGroup) childInvGroup.getValue());

			}
			// Mirror of the child filter: it returns the groups that have the given group as a
			// parent, that is, its children.
			if (parentInvGroup != null && parentInvGroup.isValueSet()) {
				finder.addJPQLJoin("parentGroups vParentGroups");
				if (filterStr.length() > 0)
					filterStr.append(" AND ");

				filterStr
						.append("vParentGroups.parentInvGroup = :pParentGroupParam");
				params.add("pParentGroupParam");
				values.add((InventoryGroup) parentInvGroup.getValue());

			}
			if (eagerFetchEntityFields == null) {
				eagerFetchEntityFields = new ArrayList<EntityField>();
			}
			eagerFetchEntityFields.add(InventoryGroup._specification);
			// for additional characteristic criteria
			CharacteristicsQueryHelper filterHelper = new CharacteristicsQueryHelper();
			filterHelper.buildExtendedCharacteristicFilter(criteria
					.getCharacteristicData(), filterStr, params, values,
					varNames, finder);


			// Apply filter from CriteriaObject
			QueryHelper.applyAdditionalFilter(criteria, filterStr, params,
					values);
			QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr,
					params, values);
			
			// The criteria's range sets the result window on the finder, and results are ordered
			// by name.
			QueryHelper.buildRange(criteria, finder);
			extendFilterForAdditionalCriteria(criteria, filterStr);

			// Parameters are bound in one call from the parallel lists, so every placeholder added
			// above must have exactly one matching name and value.
			finder.setParameters(params.toArray(new String[params.size()]),
					values.toArray(new Object[values.size()]));

			finder.addAscendingOrdering("name");

			finder.setJPQLFilter(filterStr.toString());

			Collection<InventoryGroup> groups = this.findMatches(
					(InventoryFinder) finder, criteria);
			result.addAll(groups);
		} catch (Exception e) {
			log.error("inventoryGroup.findError", e);
			return result;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return result;

	}

	/**
	 * Loads a group by its entity id given as a string; a lookup failure is logged and null is
	 * returned. The finder is closed in both cases.
	 */
	public InventoryGroup getInventoryGroup(String entityId) {
		Finder finder = PersistenceHelper.makeFinder();
		try {
			return finder.get(
					InventoryGroup.class, entityId);
		} catch (Exception e) {
			log.error("inventoryGroup.findError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return null;
	}

	/**
	 * This method gets the inventory groups for a given resource.
	 * 
	 * @param persistent
	 * @return list of inventory groups for a given resource.
	 */
	public List<InventoryGroup> getInventoryGroupsForResource(
			Persistent persistent) {
		// A transient entity cannot have references, so it gets an empty list without querying.
		if (debugEnabled) {
			log.debug("", "Executing getInventoryGroupsForResource");
		}
		Finder finder = null;
		List<InventoryGroup> inventoryGroups = new ArrayList<InventoryGroup>();
		try {
			if (isTransient(persistent)) {
				return inventoryGroups;
			}
			// getInvGroupRefsForResource runs the query with its own finder; each reference
			// contributes its group in order, so a group referenced twice by the same entity
			// appears twice.
			Collection<InvGroupRef> refs = getInvGroupRefsForResource(persistent);
			if (refs != null && refs.size() > 0) {
				InventoryGroup invGroup = null;
				for (InvGroupRef ref : refs) {
					invGroup = ref.getInvGroup();
					inventoryGroups.add(invGroup);
				}
			}
		} catch (Exception e) {
			log.error("inventoryGroup.getInvGroupsForResourceError", e,
					persistent.getEntityType());
			return inventoryGroups;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return inventoryGroups;
	}

	/**
	 * Finds all entities belonging to a given inventory group
	 * 
	 * @param criteria
	 *            criteria with a filter to find on
	 * @return List of entities
	 */
	public List<GroupEnabled> findEntitiesForInventoryGroup(
			InventoryGroupEntitySearchCriteria criteria) {

		if (debugEnabled) {
			log.debug("", "Executing findEntitiesForInventoryGroup");
		}
		// Criteria, group, entity class and range must all be non-null; each is reported through
		// Utils.checkNull.
		Utils.checkNull(criteria, log, "", new Object[] { "criteria == null" });
		Utils.checkNull(criteria.getInventoryGroup(), log, "",
				new Object[] { "InventoryGroup == null" });
		Utils.checkNull(criteria.getEntityClass(), log, "",
				new Object[] { "Entity class == null" });
		Utils.checkNull(criteria.getRange(), log, "",
				new Object[] { "range == null" });
		List<GroupEnabled> results = new ArrayList<GroupEnabled>();
		Finder finder = null;
		// The group is refreshed so it binds to pGroup as current persistent state.
		InventoryGroup group = refresh(criteria.getInventoryGroup());
		Class<? extends GroupEnabled> entityClass = criteria.getEntityClass();
		CriteriaItem name = criteria.getName();
		CriteriaItem id = criteria.getId();
		long start = criteria.getRange()[0];
		long end = criteria.getRange()[1];
		try {
			finder = PersistenceHelper.makeFinder();

			// Joins the entity's groups collection as invGroupRef and keeps only entities
			// referenced by this group.
			String filter = "invGroupRef.invGroup = :pGroup";
			finder.addJPQLJoin("groups invGroupRef");
			String sortOrder = "";
			List<String> keys = new ArrayList<String>();
			// get the keys, if composite, they both must be specified?
			Identifier identifier = makeEntity(entityClass).makeIdentifier();
			// keys contain the key field names, if composite, there will be two
			// keys
			if (identifier.getKeyFieldNames() != null
					&& identifier.getKeyFieldNames().length > 0) {
				for (String key : identifier.getKeyFieldNames()) {
					if (key != null) {
						if (sortOrder.length() > 0)
							sortOrder += ", ";
						sortOrder += key + " asc";
						keys.add(key);
						filter += " AND o." + key + " IS NOT NULL";
					}
				}
			}

			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			// Name and id criteria are applied only when their field name is one of the key
			// fields; otherwise those criteria are ignored.
			if (name != null && keys.contains(name.getName())) {
				filterStr = name.extractCriteria(params, values, filterStr);
			}
			if (id != null && keys.contains(id.getName())) {
				filterStr = id.extractCriteria(params, values, filterStr);
			}
			if (filterStr.length() > 0) {
				filter += (" AND " + filterStr.toString());
			}
			params.add("pGroup");
			values.add(group);

			// for entities, in batches of 1000 ids
			if (!Utils.isEmpty(criteria.getEntities())) {
				Collection<GroupEnabled> ges = new ArrayList<GroupEnabled>();
				for (GroupEnabled ge : criteria.getEntities()) {
					ge = connect(ge);
					ges.add(ge);
				}

				int i = 0;
				int j = 0;
				Iterator<GroupEnabled> itr = ges.iterator();
				Collection<GroupEnabled> gesBatch = new ArrayList<GroupEnabled>();
				// The clause starts with "1 = 0", which is false, so every batch, the first included, can be
				// added as " OR o.entityId IN (...)" without treating the opening batch differently.
				filter += " AND ( 1 = 0 ";
				while (itr.hasNext()) {
					gesBatch.add(itr.next());
					// A batch is flushed when its count reaches 1000 or the iterator runs out.
					// Example: 2500 entities give three IN lists of 1000, 1000 and 500, the last
					// named entityId_3_0 to entityId_3_499, all ORed after "1 = 0".
					if (++i != 1000 && itr.hasNext())
						continue;
					i = 0;
					++j;

					filter += " OR o.entityId IN (";
					int k = 0;
					for (GroupEnabled ge : gesBatch) {
						if (k > 0)
							filter += ",";
						final String eid = "entityId_" + j + "_" + k++;
						filter += ":" + eid;
						long value = ge.getEntityId();
						params.add(eid);
						values.add(value);
					}
					filter += ")";
					gesBatch.clear();
				}
				filter += " ) ";
			}

			finder.setResultClass(entityClass);

			// A fresh builder collects only the generic and administrative state filters, which
			// are then ANDed onto the main filter string.
			filterStr = new StringBuilder();
			QueryHelper.applyAdditionalFilter(criteria, filterStr, params,
					values);

			QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr,
					params, values);
			if (filterStr.length() > 0) {
				filter += (" AND " + filterStr.toString());
			}

			finder.setJPQLFilter(filter);
			finder.setParameters(params.toArray(new String[params.size()]),
					values.toArray(new Object[values.size()]));
			// The range is applied to the finder after the filter and parameters are set, and
			// findMatches receives the criteria as well.
			QueryHelper.buildRange(criteria, finder);
			Collection<GroupEnabled> entities = findMatches(
					(InventoryFinder) finder, criteria);
			for (GroupEnabled e : entities) {
				results.add(e);
			}
		} catch (Exception e) {
			log.error("inventoryGroup.getInvGroupRefsForInvGroupError", e,
					group.getName());
			return results;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return results;
	}

	/**
	 * Method finds the InvGroupRef for the given inventory group
	 * 
	 * @param criteria
	 *            criteria found for filtering on
	 * @return List of InvGroupRefs matching given criteria
	 */
	public List<InvGroupRef> findInvGroupRefsForInventoryGroup(
			InventoryGroupEntitySearchCriteria criteria) {
		if (debugEnabled) {
			log.debug("", "Executing findInvGroupRefsForInventoryGroup");
		}
		Utils.checkNull(criteria, log, "", new Object[] { "criteria == null" });
		Utils.checkNull(criteria.getInventoryGroup(), log, "",
				new Object[] { "InventoryGroup == null" });
		// Unlike findEntitiesForInventoryGroup, no entity class is required here; the result is
		// reference records, not members.
		Utils.checkNull(criteria.getRange(), log, "",
				new Object[] { "range == null" });
		List<InvGroupRef> results = new ArrayList<InvGroupRef>();
		Finder finder = null;
		InventoryGroup group = refresh(criteria.getInventoryGroup());
		Class<? extends GroupEnabled> entityClass = criteria.getEntityClass();
		CriteriaItem name = criteria.getName();
		CriteriaItem id = criteria.getId();
		long start = criteria.getRange()[0];
		long end = criteria.getRange()[1];
		try {
			String filter = "o.invGroup = :pGroup ";

			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();

			if (filterStr.length() > 0) {
				filter += (" AND " + filterStr.toString());
			}
			// filters for id, name and specification
			QueryHelper.buildCriteriaItemFilter(criteria.getId(), filterStr,
					params, values);

			QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr,
					params, values);

			QueryHelper.buildCriteriaItemFilter(
					criteria.getSpecificationName(), filterStr, params, values);
			if (filterStr.length() > 0) {
				filter += (" AND " + filterStr.toString());
			}

			// for entities
			if (!Utils.isEmpty(criteria.getEntities())) {
				Collection<GroupEnabled> ges = new ArrayList<GroupEnabled>();
				for (GroupEnabled ge : criteria.getEntities()) {
					ge = connect(ge);
					ges.add(ge);
				}

				int i = 0;
				int j = 0;
				Iterator<GroupEnabled> itr = ges.iterator();
				Collection<GroupEnabled> gesBatch = new ArrayList<GroupEnabled>();
				// The clause opens with the always-false "1 = 0", so each entity's predicate can
				// be ORed on in the same way.
				filter += " AND ( 1 = 0 ";
				while (itr.hasNext()) {
					gesBatch.add(itr.next());
					if (++i != 1000 && itr.hasNext())
						continue;
					i = 0;
					++j;

					int k = 0;
					for (GroupEnabled ge : gesBatch) {
						final String eid = "entityId_" + k++;
						filter += " OR o." + typeRegistry.getGroupEnabledName(ge.getClass()) + ".entityId = :" + eid;
						long value = ge.getEntityId();
						params.add(eid);
						values.add(value);
					}
				}
				filter += " ) ";
			}

			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(InvGroupRef.class);
			finder.setJPQLFilter(filter);
			// Sorting by participatingEntityId relies on that field, which updateFilterableFields
			// sets only for RootEntity members.
			finder.addAscendingOrdering("participatingEntityId");

			// pGroup is added after the entity parameters; order does not matter as long as each
			// name sits at the same index as its value.
			params.add("pGroup");
			values.add(group);
			QueryHelper.applyAdditionalFilter(criteria, filterStr, params,
					values);
			QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr,
					params, values);

			QueryHelper.buildRange(criteria, finder);
			finder.setParameters(params.toArray(new String[params.size()]),
					values.toArray(new Object[values.size()]));
			Collection<InvGroupRef> entities = this.findMatches(
					(InventoryFinder) finder, criteria);
			results.addAll(entities);
		} catch (Exception e) {
			log.error("inventoryGroup.getInvGroupRefsForInvGroupError", e,
					group.getName());
			return results;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return results;
	}

	/**
	 * Method to find inventory groups given InventoryGroupSpecification.
	 * criteria
	 * 
	 * @param groupSpec
	 * @param allVersions
	 * @return List of InventoryGroups
	 */
	public List<InventoryGroup> getInventoryGroupsForInventoryGroupSpec(
			InventoryGroupSpecification groupSpec, boolean allVersions) {
		if (debugEnabled) {
			log.debug("", "Executing getInventoryGroupsForInventoryGroupSpec");
		}
		Utils.checkNull(groupSpec, log, "",
				new Object[] { "groupSpec == null" });
		List<InventoryGroup> groups = new ArrayList<InventoryGroup>();
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			// With allVersions false nothing is queried and an empty list comes back. With true,
			// every specification sharing the given name is fetched and the groups of each are
			// collected.
			if (allVersions) {
				finder.setResultClass(InventoryGroupSpecification.class);
				Collection<InventoryGroupSpecification> groupSpecs = finder
						.findByName(InventoryGroupSpecification.class, groupSpec
								.getName());
				for (InventoryGroupSpecification specVersion : groupSpecs) {
					List<InventoryGroup> results = this
							.findInventoryGroupsForInventoryGroupSpec(specVersion);
					if (results.size() > 0) {
						groups.addAll(results);
					}
				}
			}
		} catch (Exception e) {
			log.error("inventoryGroup.getInvGroupsForInvGroupSpecError", e,
					groupSpec.getName());
			return groups;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return groups;
	}

	/**
	 * Find inventory groups with the given inventory group specification.
	 * 
	 * @param groupSpec
	 *            specification for searching inventory groups by
	 * @return list of groups with a the given inventory group spec
	 * @throws Exception
	 */
	private List<InventoryGroup> findInventoryGroupsForInventoryGroupSpec(
			InventoryGroupSpecification groupSpec) throws Exception {
		// Matches groups by specification name. Exceptions are not caught here; they propagate to
		// the caller's catch block after the finder is closed.
		if (debugEnabled) {
			log.debug("", "Executing findInventoryGroupsForInventoryGroupSpec");
		}
		Utils.checkNull(groupSpec, log, "",
				new Object[] { "groupSpec == null" });
		List<InventoryGroup> groups = new ArrayList<InventoryGroup>();
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(InventoryGroup.class);
			finder.setJPQLFilter("o.specification.name = :groupSpec");
			finder.setParameters(new String[] { "groupSpec" },
					new Object[] { groupSpec.getName() });
			Collection<InventoryGroup> foundInventoryGroups = finder
					.findMatches();
			groups.addAll(foundInventoryGroups);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return groups;
	}

	/**
	 * @param group
	 *            inventory group used for searching
	 * @param clazz
	 *            a class that extends the GroupEnabled interface, or null for
	 *            all types
	 * @return number of references to the inventory group
	 */
	public int countInvGroupRefsForInventoryGroup(InventoryGroup group,
			Class<? extends GroupEnabled> clazz) {
		if (debugEnabled) {
			log.debug("", "Executing countInvGroupRefsForInventoryGroup");
		}
		Utils.checkNull(group, log, "",
				new Object[] { "InventoryGroup == null" });
		Finder finder = null;
		// The group is connected before the query, and its entity id is bound to pGroup.
		group = connect(group);
		try {
			String filter = "o.invGroup.entityId = :pGroup";
			// With a class, only references whose field for that type is set are counted.
			// getGroupEnabledName supplies the field name used in "o.<field> != null".
			if (clazz != null) {
				String toEntityInterface = typeRegistry.getGroupEnabledName(clazz);
				filter += " AND o." + toEntityInterface + " != null";
			}

			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(InvGroupRef.class);
			finder.setJPQLFilter(filter);
			finder.setParameters(new String[] { "pGroup" },
					new Object[] { group.getEntityId() });
			// The count is the size of the loaded reference list; an empty result or a logged
			// failure both yield 0.
			Collection relations = finder.findMatches();
			if (!Utils.isEmpty(relations)) {
				return relations.size();
			}
		} catch (Exception e) {
			log.error("inventoryGroup.getInvGroupRefsForInvGroupError", e,
					group.getName());
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return 0;
	}

	/**
	 * Associates the given entities to the inventory group. Specification
	 * based extension rules can run before, instead of or after this method.
	 * 
	 * @param group
	 * @param entities
	 *            are passed to associate with inventory group
	 * @return InventoryGroup associated group is returned
	 */
	public InventoryGroup associatePersistentToInventoryGroup(
			InventoryGroup group, Persistent... entities) {
		try {
			if (debugEnabled) {
				log.debug("", "Executing associatePersistentToInventoryGroup");
			}
			Utils.checkNull(group, log, "",
					new Object[] { "InventoryGroup == null" });
			Utils.checkNull(entities, log, "",
					new Object[] { "entity == null" });
			FederationManager fedMgr = PersistenceHelper.makeFederationManager();
			InvGroupRef invGroupRef = null;
			boolean allowed = false;
			if (debugEnabled) {
				log.debug("", "Executing before associateFederationData call");
			}
			// External-enabled entities are passed together to the federation manager before any
			// reference is made, and any error feedback afterwards aborts the whole call with
			// null.
			Collection<Persistent> extEntitiesList = new ArrayList<Persistent>();
			for (Persistent entity : entities) {
				if (entity instanceof ExternalEnabled) {
					extEntitiesList.add(entity);
				}
			}

			if (!Utils.isEmpty(extEntitiesList)) {
				fedMgr.associateFederationData(extEntitiesList);
			}
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}

			if (debugEnabled) {
				log.debug("", "Executing before loop ");
			}
			for (Persistent entity : entities) {
				// Each entity is connected before type checks. Entities that are not group-enabled
				// are skipped.
				entity = entity.connect();

				if (entity instanceof GroupEnabled) {

					// Computed for every entity but used only in the final condition, so a
					// disallowed entity is still checked and logged as a duplicate if it already
					// belongs.
					allowed = isEntityAllowed(entity, group);

					Collection relatedSpecsList = null;

					// A specification mismatch logs notRelateded and returns at once, so entities
					// later in the array are not processed, while those already linked stay
					// linked.
					if (!checkForGroup(entity, group)) {

						log.error("inventoryGroup.notRelateded", group
								.getName());

						return group;
					}

					boolean duplicate = false;
					InvGroupRef ref = getInvGroupRef(entity, group);
					if (ref != null) {
						// The duplicate message identifies a specification by name, and a root
						// entity by id when it has one, otherwise by name.
						if (entity instanceof Specification) {
							log.info("inventoryGroup.alreadyAssociated", group
									.getName(), ((Specification) entity)
									.getName());
						} else {
							if (((RootEntity) entity).getId() != null) {

								log.info("inventoryGroup.alreadyAssociated",
										group.getName(), ((RootEntity) entity)
												.getId());
							} else {

								log.info("inventoryGroup.alreadyAssociated",
										group.getName(), ((RootEntity) entity)
												.getName());
							}
						}
						duplicate = true;
					}

					// A reference is created only when the entity is not already a member, the
					// group's type allows it, and, for a flow identifier, the pool validation
					// passes.
					if (!duplicate && allowed
							&& (!(entity instanceof FlowIdentifier) || validateFlowIdentifierAssociation(
									group, (FlowIdentifier) entity))) {

						group = connect(group);
						invGroupRef = makeEntity(InvGroupRef.class);
						invGroupRef.setInvGroup(group);
						invGroupRef.setEntity((GroupEnabled) entity);
						updateFilterableFields(invGroupRef);
						createEntity(invGroupRef);
					}
				} else
					continue;
			}
		} catch (Exception e) {
			// Any exception is logged and the group is still returned, so the return value does
			// not show whether members were added.
			log.error("inventoryGroup.entityAssocError", e, group.getName());
		}
		return group;
	}

	/**
	 * Associates the given party to the inventory group under the given role
	 * key.
	 * 
	 * @param group
	 * @param fromEntityRoleKey
	 *            is a string passed and its a string to represent party role
	 * @param party
	 *            is passed to associate with inventory group
	 * @return InventoryGroup associated group is returned
	 */
	public InventoryGroup associatePartyToInventoryGroup(InventoryGroup group,
			String fromEntityRoleKey, Persistent party) {
		try {

			if (debugEnabled) {

				log.debug("", "Executing associatePartyToInventoryGroup");
			}

			Utils.checkNull(group, log, "",
					new Object[] { "InventoryGroup == null" });
			Utils.checkNull(party, log, "",
					new Object[] { "entity == null" });
			InvGroupRef invGroupRef = null;
			boolean allowed = false;
			// The party is connected first so both the duplicate check and the relationship use
			// the managed instance.
			party = party.connect();

			// if spec is null, allowed = true
			allowed = isEntityAllowed(party, group);

			boolean duplicate = false;
			// The duplicate check includes the role key, so the same party can be linked to one
			// group under different roles.
			InvGroupRef ref = getInvGroupRef(party, fromEntityRoleKey, group);

			if (ref != null) {
				// The cast assumes the party is a RootEntity; the message shows its id when set,
				// otherwise its name.
				if (((RootEntity) party).getId() != null) {

					log.info("inventoryGroup.alreadyAssociated", group
							.getName(), ((RootEntity) party).getId());
				} else {

					log.info("inventoryGroup.alreadyAssociated", group
							.getName(), ((RootEntity) party).getName());
				}

				duplicate = true;
			}

			// The party is linked through the attachment manager as an Involvement of type
			// InvGroupRef, with the party as from-entity, the group as to-entity, and the role key
			// stored on the link.
			if (!duplicate && allowed) {
				AttachmentManager attachMgr = PersistenceHelper
						.makeAttachmentManager();
				Involvement involvement = attachMgr.makeRel(InvGroupRef.class);
				group = (InventoryGroup) group.connect();
				involvement.setToEntity(group);
				involvement.setFromEntity(party);
				involvement.setFromEntityRoleKey(fromEntityRoleKey);
				attachMgr.createRel(involvement);

			}

		} catch (ValidationException e) {

			log.error("inventoryGroup.entityAssocError", e, group.getName());
		}
		return group;
	}

	/**
	 * Associates the given inventory groups to the entity. Specification
	 * based extension rules can run before, instead of or after this method.
	 * 
	 * @param entity
	 * @param groups
	 *            is an array of groups which needs to be associated to entity
	 * @return Persistent entity is returned
	 */
	public Persistent associateInventoryGroupsToPersistent(Persistent entity,
			InventoryGroup... groups) {
		try {
			if (debugEnabled) {
				log.debug("",
						"Executing associatePersistentToInventoryGroup");
			}
			Utils.checkNull(groups, log, "",
					new Object[] { "InventoryGroups == null" });
			Utils.checkNull(entity, log, "",
					new Object[] { "entity == null" });
			InvGroupRef invGroupRef = null;
			boolean allowed = false;

			// An entity that cannot belong to groups is logged at info level and returned
			// unchanged.
			if (!(entity instanceof GroupEnabled)) {
				log.info("inventoryGroup.notGroupEnabled", entity
						.getEntityType());
				return entity;
			}
			// Unlike the group-side association, there is no federation step, and a specification
			// mismatch for one group is logged and the loop moves on to the next group.
			for (InventoryGroup group : groups) {
				// The entity and each group are connected on every pass, so each reference is
				// built from managed instances.
				entity = entity.connect();
				group = connect(group);
				allowed = isEntityAllowed(entity, group);
				if (!checkForGroup(entity, group)) {
					log.error("inventoryGroup.notRelateded", group.getName());
				} else {
					boolean duplicate = false;
					InvGroupRef ref = getInvGroupRef(entity, group);

					if (ref != null) {
						if (((RootEntity) entity).getId() != null) {

							log.info("inventoryGroup.alreadyAssociated", group
									.getName(), ((RootEntity) entity).getId());
						} else {

							log.info("inventoryGroup.alreadyAssociated", group
									.getName(), ((RootEntity) entity).getName());
						}

						duplicate = true;
					}

					if (!duplicate && allowed
							&& (!(entity instanceof FlowIdentifier) || validateFlowIdentifierAssociation(
									group, (FlowIdentifier) entity))) {
						invGroupRef = makeEntity(InvGroupRef.class);
						invGroupRef.setInvGroup(group);
						invGroupRef.setEntity((GroupEnabled) entity);
						updateFilterableFields(invGroupRef);
						createEntity(invGroupRef);
					}
				}
			}

		} catch (Exception e) {
			log.error("inventoryGroup.entityAssocError", e);
		}
		return entity;
	}

	/**
	 * Gets all inventory group specifications, ordered by name.
	 * 
	 * @return list of InventoryGroupSpecification
	 */
	public List<InventoryGroupSpecification> getAllInventoryGroupSpecs() {
		if (debugEnabled) {
			log.debug("", "Executing getAllInventoryGroupSpecs");
		}
		List<InventoryGroupSpecification> result = new ArrayList<InventoryGroupSpecification>();

		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(InventoryGroupSpecification.class);
			finder.addAscendingOrdering("name");
			// Returns every version of every group specification, ordered by name, and an empty
			// list on failure.
			Collection groupSpec = finder.findMatches(); // All Versions
			result.addAll(groupSpec);
		} catch (Exception e) {
			log.error("inventoryGroup.getAllInvGroupSpecsError", e);
			return result;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return result;
	}

	/**
	 * This method gets all inventory group references given a resource
	 * 
	 * @param persistent
	 * @return list of referenced given a resource
	 */
	public Collection<InvGroupRef> getInvGroupRefsForResource(
			Persistent persistent) {
		if (debugEnabled) {
			log.debug("", "Executing getInvGroupRefsForResource");
		}
		Collection<InvGroupRef> result = new ArrayList<InvGroupRef>();
		Finder finder = null;
		try {
			// Transient Object = will not be associated with a Group
			if (!isTransient(persistent)) {
				if (persistent instanceof GroupEnabled == false) {
					log.info("inventoryGroup.notGroupEnabled", persistent
							.getEntityType());
					return result;
				} else {
					GroupEnabled groupEnabled = (GroupEnabled) persistent;
					finder = PersistenceHelper.makeFinder();
					finder.setResultClass(InvGroupRef.class);
					// The reference field name for the entity's class comes from typeRegistry, so
					// the filter reads "o.<field>.entityId = :pJdoid".
					String toEntityInterface = typeRegistry.getGroupEnabledName(groupEnabled.getClass());
					String parms[] = new String[] { "pJdoid" };
					Object parmValues[] = new Object[] { groupEnabled
							.getEntityId() };
					finder.setJPQLFilter("o." + toEntityInterface
							+ ".entityId = :pJdoid");
					finder.setParameters(parms, parmValues);
					Collection refs = finder.findMatches();
					result.addAll(refs);
				}
			}
		} catch (Exception e) {
			log.error("getInvGroupsForResourceError", e, persistent
					.getEntityType());
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return result;
	}

	/**
	 * This method retrieves InventoryGroupRef for the given party
	 * 
	 * @param Persistent
	 *            persistent
	 * @return result Collection of InvGroupRefs
	 */
	public Collection<InvGroupRef> getInvGroupRefsForParty(Persistent persistent) {
		if (debugEnabled) {
			log.debug("", "Executing getInvGroupRefsForParty");
		}
		Collection<InvGroupRef> result = new ArrayList<InvGroupRef>();
		Finder finder = null;
		try {
			// Transient Object = will not be associated with a Group
			if (!isTransient(persistent)) {
				finder = PersistenceHelper.makeFinder();
				finder.setResultClass(InvGroupRef.class);

				String parms[] = new String[] { "pJdoid" };
				Object parmValues[] = new Object[] { persistent.getEntityId() };
				finder.setJPQLFilter("o.party.entityId = :pJdoid");
				finder.setParameters(parms, parmValues);
				Collection refs = finder.findMatches();
				result.addAll(refs);
			}
		} catch (Exception e) {
			log.error("getInvGroupsForResourceError", e, persistent
					.getEntityType());
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return result;
	}

	/**
	 * This method gets inventory group reference given a group enabled entity
	 * and inventory group.
	 */
	public InvGroupRef getInvGroupRef(Persistent persistent, InventoryGroup group) {
		if (debugEnabled) {
			log.debug("", "Executing getInvGroupRef");
		}
		InvGroupRef ref = null;
		Finder finder = null;
		try {
			// Transient Object = will not be associated with a Group
			if (!isTransient(persistent) && !isTransient(group)) {
				if (persistent instanceof GroupEnabled) {
					GroupEnabled groupEnabled = (GroupEnabled) persistent.connect();
					finder = PersistenceHelper.makeFinder();
					finder.setResultClass(InvGroupRef.class);
					String toEntityInterface = typeRegistry.getGroupEnabledName(groupEnabled.getClass());
					StringBuffer filterStr = new StringBuffer();
					Collection refs = new ArrayList();
					// The candidates are the entity's own references; the query narrows them to
					// the one pointing at this group and returns the first match.
					Collection<InvGroupRef> invGroupRefs = groupEnabled
							.getGroups();
					if (invGroupRefs != null && invGroupRefs.size() > 0) {
						// IN lists are split every 1000 ids
						filterStr.append("(o.entityId IN (");
						int i = 0;
						int counter=0;
						// IN lists are split through reachedLimit, and parameter names keep
						// counting across splits. Example: 2500 references give "(o.entityId IN
						// (:entityId_0..:entityId_999) OR o.entityId IN
						// (:entityId_1000..:entityId_1999) OR o.entityId IN
						// (:entityId_2000..:entityId_2499))".
						for (InvGroupRef infGroupRef : invGroupRefs) {
							// At a split point the comma is left out because the ") OR o.entityId
							// IN (" text already opens a new list.
							if (i > 0 && !reachedLimit(counter))
								filterStr.append(",");
							if(reachedLimit(counter))
							{
								filterStr.append(") OR o.entityId IN (");
							}
							final String eid = "entityId_" + i++;
							filterStr.append(":" + eid);
							long val = infGroupRef.getEntityId();
							finder.addParameter(eid, new Long(val));
							counter++;
						}
						filterStr
								.append(")) AND o.invGroup.entityId = :pGroup");
						String parms[] = new String[] { "pGroup" };
						Object parmValues[] = new Object[] { group
								.getEntityId() };

						finder.setParameters(parms, parmValues);

						finder.setJPQLFilter(filterStr.toString());
						refs = finder.findMatches();
					}
					if (!Utils.isEmpty(refs)) {
						ref = (InvGroupRef) refs.iterator().next();
					}
				} else {
					log.info("inventoryGroup.notGroupEnabled", persistent
							.getEntityType());
				}
			}
		} catch (Exception e) {
			log.error("getInvGroupsForResourceError", e, persistent
					.getEntityType());
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return ref;
	}

	/**
	 * Checks if a counter reaches a limit 
	 * @param counter
	 * @return true for every non-zero multiple of 1000
	 */
	private boolean reachedLimit(int counter) {
		// A counter of 0 is false even though 0 is a multiple of 1000, so the very first id never
		// opens a new list; 1000, 2000 and so on return true.
		boolean reachedLimit = false;
		if(counter >= 1000 && counter%1000 == 0)
		{
			reachedLimit = true;
		}
		return reachedLimit;
	}

	/**
	 * This method gets inventory group reference given ITSM party and
	 * inventory group.
	 */
	public InvGroupRef getInvGroupRef(Persistent party,
			String fromEntityRoleKey, InventoryGroup group) {
		if (debugEnabled) {
			log.debug("", "Executing getInvGroupRef");
		}
		InvGroupRef ref = null;
		Finder finder = null;
		try {
			// Transient Object = will not be associated with a Group
			if (!isTransient(party) && !isTransient(group)) {

					Persistent prty = party.connect();
					finder = PersistenceHelper.makeFinder();
					finder.setResultClass(InvGroupRef.class);

					String parms[] = new String[] { "pParty", "pGroup",
							"pFromEntityRoleKey" };
					// Whole objects are bound, and the filter compares their entityId through the
					// parameter path syntax.
					Object parmValues[] = new Object[] { prty, group,
							fromEntityRoleKey };
					finder
							.setJPQLFilter("o.invGroup.entityId = :pGroup.entityId AND o.party.entityId = :pParty.entityId AND o.fromEntityRoleKey.entityId = :pFromEntityRoleKey.entityId");
					finder.setParameters(parms, parmValues);
					Collection refs = finder.findMatches();
					if (!Utils.isEmpty(refs)) {
						ref = (InvGroupRef) refs.iterator().next();
					}
			}
		} catch (Exception e) {
			log.error("getInvGroupsForResourceError", e, party.getEntityType());
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return ref;
	}

	/**
	 * This method gets parent inventory groups given inventory group.
	 * 
	 * @param group
	 * @return group
	 */
	public List<InvGroupRel> getParentsForInventoryGroup(InventoryGroup group) {
		List<InvGroupRel> groups = new ArrayList<InvGroupRel>();
		try {
			Set<InvGroupRel> rels = group.getParentGroups();
			if (rels != null) {
				// sortRelationships empties and refills the group's own parent set; the returned
				// list then follows that set's iteration order.
				sortRelationships(rels);
				for (InvGroupRel rel : rels) {

					groups.add(rel);
				}
			}
		} catch (Exception e) {
			log.error("inventoryGroup.getParentsForInvGroupError", e, group
					.getName());
		}
		return groups;
	}

	/**
	 * This method gets child inventory groups given parent inventory group.
	 * 
	 * @param group
	 * @return List<InvGroupRel>
	 */
	public List<InvGroupRel> getChildrenForInventoryGroup(InventoryGroup group) {
		List<InvGroupRel> groups = new ArrayList<InvGroupRel>();
		try {
			Set<InvGroupRel> rels = group.getChildGroups();
			if (rels != null) {
				// The group's child set is reordered in place before it is copied, just as for
				// parents.
				sortRelationships(rels);
				for (InvGroupRel rel : rels) {
					groups.add(rel);
				}
			}
		} catch (Exception e) {
			log.error("inventoryGroup.getChildrenForInvGroupError", e, group
					.getName());
		}
		return groups;
	}

	/**
	 * This method updates InventoryGroup
	 * 
	 * @param InventoryGroup
	 * @return InventoryGroup
	 * 
	 */
	public InventoryGroup updateInventoryGroup(InventoryGroup group) {
		if (debugEnabled) {
			log.debug("", "Executing updateInventoryGroup");
		}
		// The group is attached before validation. Because validateInventoryGroupFields returns
		// early for persistent groups, an already-saved group gets only the null check there.
		this.attach(group);
		validateInventoryGroupFields(group); // Validate the fields
		validateUpdateGroup(group); // The specification must not be changed
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		InventoryGroup updateInvGroup = null;
		Finder finder = PersistenceHelper.makeFinder();
		try {
			// Groups with the same name are loaded, this group is removed from the results, and
			// any remaining name match ignoring case logs alreadyExists and returns null.
			Collection groups = finder.find(InventoryGroup.class,
					"o.name = :nameParam", new String[] { "nameParam" },
					new Object[] { group.getName() });
			groups.remove(group);
			if (groups.size() > 0) {
				for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
					InventoryGroup grp = (InventoryGroup) iterator.next();
					if (group.getName().equalsIgnoreCase(grp.getName())) {
						log.error("inventoryGroup.alreadyExists", group.getName());
						return null;
					}
				}
			}
			group = connect(group);
			// Set InventoryGroupSpecification if one is added
			if (group.getSpecification() != null) {
				InventoryGroupSpecification spec = connect(group
						.getSpecification());
				group.setSpecification(spec);

			} else {
				group.setNoSpec(true);
			}
			updateInvGroup = updateEntity(group);
		} catch (InvalidBusinessInteractionException invalidBIExcpetion) {
			throw invalidBIExcpetion;
		} catch (Exception e) {
			log.error("inventoryGroup.updateError", e, group.getName());
		} finally {
			if (finder != null) {
				finder.close();
				finder = null;
			}
		}
		return updateInvGroup;
	}

	/**
	 * This method finds the existing inventory group whose name matches the
	 * criteria name.
	 * 
	 * @param criteria
	 * @return InventoryGroup
	 * 
	 */
	public InventoryGroup validateExistingInventoryGroupName(
			InventoryGroupSearchCriteria criteria) {
		// Runs a full search with the same criteria, then keeps the result whose name equals the
		// criteria value ignoring case; the last such result wins. The criteria's name item and
		// its value must be non-null.
		List<InventoryGroup> results = new ArrayList<InventoryGroup>();
		InventoryGroup match = null;
		CriteriaItem nameItem = criteria.getName();

		results = findInventoryGroup(criteria);
		for (InventoryGroup group : results) {
			if ((group.getName().equalsIgnoreCase(nameItem.getValue()
					.toString()))) {
				match = group;
			}
		}
		if (match == null) {
			log.error("inventoryGroup.validateNameError", criteria.getName()
					.getValue().toString());
		}
		return match;

	}

	/**
	 * Checks run in order: null group, then a skip for persistent groups, then blank name, missing
	 * start date, and an end date before the start date. Each failure is reported through
	 * log.exception, and the method returns after the first one.
	 */
	private void validateInventoryGroupFields(InventoryGroup group) {
		if (debugEnabled) {
			log.debug("", "Executing validateInventoryGroupFields");
		}
		if (group == null) {
			log.exception("inventoryGroup.isNull",
					new IllegalArgumentException());
		}
		if (isPersistent(group)) {
			return;
		}
		if (StringUtils.isBlank(group.getName())) {
			log.exception("inventoryGroup.nameIsNull",
					new IllegalArgumentException());
			return;
		}
		if (group.getValidFor().getStartDate() == null) {
			log.exception("inventoryGroup.startDateIsNull",
					new IllegalArgumentException());
			return;
		}
		if (group.getValidFor().getEndDate() != null) {
			if (Utils.earlierThan(group.getValidFor().getEndDate(), group
					.getValidFor().getStartDate())) {
				log.exception("inventoryGroup.endDateBeforeError",
						new IllegalArgumentException());
				return;
			}
		}

	}

	/**
	 * A specification with unsaved changes is reported as read-only, and callers stop on that
	 * error feedback.
	 */
	private void validateUpdateGroup(InventoryGroup group) {
		// Check if InventorySpecification is passed
		if (group.getSpecification() != null) {
			if (group.getSpecification().isDirty()) {
				log.error("system.spec.readonly", "Specification Cannot be updated");
			}
		}
	}

	/**
	 * Sorts the group relationship maps by entityId's
	 * 
	 * @param relationships
	 *            Collection of relationships for a group
	 */
	private void sortRelationships(Collection<InvGroupRel> relationships) {
		if (Utils.isEmpty(relationships))
			return;
		// Keys are entityIds as strings, so ordering is by text, not number: ids 9, 10 and 100
		// come out as 10, 100, 9. Entries with the same id keep only the last one.
		TreeMap<String, InvGroupRel> map = new TreeMap<String, InvGroupRel>();
		for (InvGroupRel rel : relationships) {
			map.put(String.valueOf(rel.getEntityId()), rel);
		}
		relationships.clear();
		relationships.addAll(map.values());
	}

	/**
	 * This method gets inventory group for a place.
	 * 
	 * @param GeographicPlace
	 * @return List<InventoryGroup> list of inventory groups
	 * 
	 */
	public List<InventoryGroup> getInventoryGroupsForPlace(
			GeographicPlace aPlace) {
		if (debugEnabled) {
			log.debug("", "Executing getInventoryGroupsForPlace");
		}
		List<InventoryGroup> invGroups = new ArrayList<InventoryGroup>();
		Finder finder = null;
		try {
			// A transient place has no groups. The groups of the place's relations that are valid
			// now are returned, each once.
			if (!isTransient(aPlace)) {
				finder = PersistenceHelper.makeFinder();
				finder.setResultClass(PlaceInventoryGroupRel.class);
				finder.setJPQLFilter("o.geographicPlace = :pPlace");
				finder.setParameters(new String[] { "pPlace" }, new Object[] { aPlace });
				for (Object rel : finder.findMatches()) {
					InventoryGroup group = ((PlaceInventoryGroupRel) rel).getInventoryGroup();
					// Only groups whose validity period holds now are kept, and contains stops a
					// group linked through several relations from appearing twice.
					if (group.getValidFor().isValid() && !invGroups.contains(group)) {
						invGroups.add(group);
					}
				}
			}
		} catch (Exception e) {
			log.error("inventoryGroup.getInventoryGroupsForPlace", e, aPlace
					.getEntityType());
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return invGroups;
	}

	/**
	 * This method fetches Inventory group going Up, that is it fecthes all the
	 * parent groups of the given group
	 * 
	 * @param relatedTo
	 * @param group
	 * @return True or false based on the relation between two groups
	 * @throws ValidationException
	 */
	private boolean fetchInvGroupUp(InventoryGroup relatedTo,
			InventoryGroup group) throws ValidationException {
		// A depth-first walk over ancestors that reloads each group by id and returns false as
		// soon as relatedTo is found. Example: C has parent B and B has parent A;
		// fetchInvGroupUp(A, C) reaches B, then finds A and returns false. There is no visited
		// set, so it relies on the hierarchy having no cycles.
		boolean returnVal = true;
		group = getInventoryGroup(String.valueOf(group.getEntityId()));
		Set<InvGroupRel> ldRel = group.getParentGroups();
		for (InvGroupRel idRel : ldRel) {
			InventoryGroup parentGroup = idRel.getParentInvGroup();
			if (parentGroup.getEntityId() == relatedTo.getEntityId()) {
				return false;
			} else {
				returnVal = fetchInvGroupUp(relatedTo, parentGroup);
				if (returnVal == false) {
					return false;
				}
			}
		}
		return returnVal;
	}

	/**
	 * This method fetches Inventory group going down, that is it fecthes all
	 * the children groups of the given group
	 * 
	 * @param relatedTo
	 * @param group
	 * @return True or false based on the relation between two groups
	 * @throws ValidationException
	 */
	private boolean fetchInvGroupDown(InventoryGroup relatedTo,
			InventoryGroup group) throws ValidationException {
		// Mirror of fetchInvGroupUp over children: it returns false once relatedTo is found at any
		// depth below group, and true after the whole subtree has been searched.
		boolean returnVal = true;
		group = getInventoryGroup(String.valueOf(group.getEntityId()));
		Set<InvGroupRel> ldRel = group.getChildGroups();
		for (InvGroupRel idRel : ldRel) {
			InventoryGroup childGroup = idRel.getChildInvGroup();
			if (childGroup.getEntityId() == relatedTo.getEntityId()) {
				return false;
			} else {
				returnVal = fetchInvGroupDown(relatedTo, childGroup);
				if (returnVal == false) {
					return false;
				}
			}
		}
		return returnVal;
	}

	/**
	 * This method validates spec given an entity and the inventory group to
	 * which it is being validated.
	 * 
	 * @param objEntity
	 * @param group
	 */
	boolean checkForGroup(Persistent objEntity, InventoryGroup group) {
		// Decides from specification relationships whether an entity may join a group. A
		// specification entity is handed to checkGroupForSpec, and any other entity must be a
		// RootEntity. An entity with no specification is always allowed.
		if (debugEnabled) {
			log.debug("", "Executing checkForGroup");
		}
		ArrayList arr = new ArrayList();
		RootEntity rEntity = null;
		Set<SpecificationRel> specificationRels = null;
		if (objEntity instanceof Specification) {
			return checkGroupForSpec((Specification) objEntity, group);
		} else {
			rEntity = (RootEntity) objEntity;
		}
		if (rEntity.getSpecification() != null)
			specificationRels = rEntity.getSpecification().getRelatedSpecs();
		else
			return true; // if the root Entity is unspecced
		// An unspecified group is refused when the entity's specification is related to any group
		// specification, and allowed otherwise.
		if (group.getSpecification() == null) {
			for (SpecificationRel specRel : specificationRels) {
				if (specRel.getChild() instanceof InventoryGroupSpecification) {
					return false;
				}
			}
			return true;

		} else if (group.getSpecification() != null) {
			for (SpecificationRel specRel : specificationRels) {
				if (specRel.getChild() instanceof InventoryGroupSpecification) {
					arr.add(specRel.getChild().getName());
				}
			}
			// The group's specification is accepted at once when its name is among the group
			// specifications related to the entity's specification.
			if (arr.size() > 0
					&& arr.contains(group.getSpecification().getName())) {
				return true;
			}
			Finder finder = null;
			Specification spec = null;
			// Otherwise it searches for a relation with the group's specification as parent and
			// the entity's specification as child. A failed query is ignored and leaves spec null.
			try {
				finder = PersistenceHelper.makeFinder();
				finder.setResultClass(Specification.class);
				finder.addJPQLJoin("relatedSpecs specRel");
				finder
						.setJPQLFilter("specRel.child = :childSpec and specRel.parent = :parentSpec");

				finder
						.addParameter("childSpec", rEntity
								.getSpecification());
				finder.addParameter("parentSpec", group.getSpecification());
				spec = (Specification) finder.findOne();
			} catch (Exception e) {

			} finally {
				if (finder != null) {
					finder.close();
				}
			}
			// Example: the entity's specification relates to group specifications "Gold" and
			// "Silver", the group's specification is "Bronze", and no reverse relation exists, so
			// the result is false. With no related group specifications at all, the result is
			// true.
			if (spec != null) {
				return true;
			} else if (spec == null && arr.size() <= 0) {
				return true;
			} else {
				return false;
			}

		}
		return false;
	}

	/**
	 * The same membership rule for specification entities, without the reverse lookup. A null
	 * specification, or one with no relations, is allowed. With a specified group it is allowed
	 * when the group's specification name is listed or no group specifications are listed; an
	 * unspecified group is refused when any group specification is related.
	 */
	boolean checkGroupForSpec(Specification spec, InventoryGroup group) {
		if (debugEnabled) {
			log.debug("", "Executing checkGroupForSpec");
		}
		ArrayList arr = new ArrayList();
		Set<SpecificationRel> specificationRels = null;

		if (spec != null) {
			specificationRels = spec.getRelatedSpecs();

		}
		if (specificationRels != null) {
			if (specificationRels.size() != 0) {

				if (group.getSpecification() != null) {
					for (SpecificationRel specRel : specificationRels) {
						if (specRel.getChild() instanceof InventoryGroupSpecification) {
							arr.add(specRel.getChild().getName());
						}
					}

					if (arr.contains(group.getSpecification().getName())) {
						return true;
					}

					if (arr.size() > 0) {
						return false;
					}
					else {
						return true;
					}

				} else {
					for (SpecificationRel specRel : specificationRels) {
						if (specRel.getChild() instanceof InventoryGroupSpecification) {
							return false;
						}
					}
					return true; // no inventory group spec is related, so the
									// unspecced group is allowed

				}

			} else {
				return true;
			}
		}

		else {
			return true;
		}

	}

	/**
	 * Method to validate whether flow identifier is allowed to be associated
	 * 
	 * @param group
	 * @param flowId
	 * @return true if the association is allowed
	 * @throws ValidationException
	 */
	private boolean validateFlowIdentifierAssociation(
			InventoryGroup group, FlowIdentifier flowId)
			throws ValidationException {
		// The instance flag set through setPerformFlowIdPoolValidation can switch off this check;
		// otherwise FlowIdentifierBase decides for this group and identifier.
		if (!performFlowIdPoolValidation) {
			return true;
		}
		FlowIdentifierBase baseHelper = new FlowIdentifierBase();

		return baseHelper.validateFLowIdentifierAssociation(group , flowId);
	}

	/**
	 * Decides by reflection whether the group's type permits this entity kind. With no group
	 * specification or no type, anything is allowed.
	 */
	boolean isEntityAllowed(Persistent objEntity, InventoryGroup group) {
		if (debugEnabled) {
			log.debug("", "Executing isEntityAllowed");
		}
		/**
		 * if no specification or no type, then default is to make no
		 * restrictions
		 */
		try {
			InventoryGroupSpecification inventoryGroupSpec = group
					.getSpecification();
			if (Utils.checkNull(inventoryGroupSpec)) {
				return true;
			} else {
				InventoryGroupType inventoryGroupType = group
						.getSpecification().getInventoryGroupType();
				if (Utils.checkNull(inventoryGroupType)) {
					return true;
				}
			}
			String entityClassName = objEntity.getEntityType().getSimpleName();
			/**
			 * Strip "Specification" off the entity name if necessary
			 */
			if (entityClassName.endsWith("Specification")) {
				entityClassName = "Specification";
			}
			// Example: a FlowIdentifier entity calls getIsFlowIdentifierAllowed on the group
			// specification, while any type whose simple name ends in "Specification" calls
			// getIsSpecificationAllowed.
			String methodName = "getIs" + entityClassName + "Allowed";
			Method m = ReflectionUtil.getMethod(inventoryGroupSpec.getClass(),
					methodName, new Class[] {});
			Boolean check = (Boolean) m.invoke(inventoryGroupSpec);
			// A false answer is logged at info level with the entity kind and specification name,
			// and then false is returned.
			if (check) {
				return true;
			} else {
				log
						.info("inventoryGroup.entityNotAllowedOnTheSpecification", entityClassName, inventoryGroupSpec
								.getName());
				return false;
			}
		} catch (Exception e) {

			// Any exception in the method lookup or call is logged, and the method then returns
			// true, so a failed check does not block the association.
			log.error("inventoryGroup.validateInventoryGroupTypeError", e,
					group.getName());
		}
		return true;
	}

	/**
	 * Creates an empty ExtendedInventoryGroupSearchCriteria object to be used
	 * for searching for InventoryGroups.
	 * 
	 * @return ExtendedInventoryGroupSearchCriteria an empty search criteria
	 *         object which includes full-text search option too
	 */
	public ExtendedInventoryGroupSearchCriteria makeExtendedInventoryGroupSearchCriteria() {
		return new ExtendedInventoryGroupSearchCriteriaImpl();
	}

	/**
	 * Affects later association calls on this instance only, since the flag is read each time
	 * validateFlowIdentifierAssociation runs.
	 */
	public void setPerformFlowIdPoolValidation(boolean performFlowIdPoolValidation) {
		this.performFlowIdPoolValidation = performFlowIdPoolValidation;
	}

	/**
	 * Collection form of the group-side association: the federation step and duplicate check are
	 * the same, but there is no isEntityAllowed or flow identifier check, and nothing is returned.
	 */
	public void associatePersistentToInventoryGroup(InventoryGroup group,
			Collection<Persistent> entities) {
		try {
			if (debugEnabled) {
				log
						.debug(
								"",
								"Executing associatePersistentToInventoryGroup(InventoryGroup group, Collection <Persistent> entities)");
			}
			Utils.checkNull(group, log, "",
					new Object[] { "InventoryGroup == null" });
			Utils.checkNull(entities, log, "",
					new Object[] { "entity == null" });
			FederationManager fedMgr = PersistenceHelper.makeFederationManager();
			InvGroupRef invGroupRef = null;
			if (debugEnabled) {
				log.debug("", "Executing before associateFederationData call");
			}

			Collection<Persistent> extEntitiesList = new ArrayList<Persistent>();
			for (Persistent entity : entities) {
				if (entity instanceof ExternalEnabled) {
					extEntitiesList.add(entity);
				}
			}

			if (!Utils.isEmpty(extEntitiesList)) {
				fedMgr.associateFederationData(extEntitiesList);
			}
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}

			if (debugEnabled) {
				log.debug("", "Executing before loop ");
			}
			for (Persistent entity : entities) {
				entity = entity.connect();

				if (entity instanceof GroupEnabled) {
					// A specification mismatch logs notRelateded and returns, so remaining
					// entities in the collection are not processed while earlier ones stay linked.
					if (checkForGroup(entity, group)) {
						boolean duplicate = false;
						InvGroupRef ref = getInvGroupRef(entity, group);
						if (ref != null) {
							if (entity instanceof Specification) {
								log.info("inventoryGroup.alreadyAssociated",
										group.getName(), ((Specification) entity)
												.getName());
							} else {
								if (((RootEntity) entity).getId() != null) {

									log.info(
											"inventoryGroup.alreadyAssociated",
											group.getName(),
											((RootEntity) entity).getId());
								} else {

									log.info(
											"inventoryGroup.alreadyAssociated",
											group.getName(),
											((RootEntity) entity).getName());
								}

							}
							duplicate = true;
						}

						// The group is connected each time a reference is created, and the
						// member's searchable fields are copied before it is persisted.
						if (!duplicate) {
							group = connect(group);
							invGroupRef = makeEntity(InvGroupRef.class);
							invGroupRef.setInvGroup(group);
							invGroupRef.setEntity((GroupEnabled) entity);
							updateFilterableFields(invGroupRef);
							createEntity(invGroupRef);
						}
					} else {
						log.error("inventoryGroup.notRelateded", group
								.getName());
						return;
					}

				} else
					continue;
			}
		} catch (Exception e) {
			// Any exception is logged under the group's name and not rethrown, so callers cannot
			// tell a partial association from a complete one.
			log.error("inventoryGroup.entityAssocError", e, group.getName());
		}
	}
}
