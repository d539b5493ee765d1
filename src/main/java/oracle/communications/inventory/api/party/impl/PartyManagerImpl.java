package oracle.communications.inventory.api.party.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyCharacteristic;
import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.Product;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.party.PartyInvolvementSearchCriteria;
import oracle.communications.inventory.api.party.PartyManager;
import oracle.communications.inventory.api.party.PartySearchCriteria;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.apache.commons.lang.StringUtils;

/**
 * OCIM implementation of <code>PartyManager</code>.
 */

@SuppressWarnings("deprecation")
public class PartyManagerImpl extends BaseInvManager implements PartyManager {

    /**
     * Shared by all instances; the logger is keyed on the PartyManager interface rather than this
     * implementation class.
     */
    private static Log log = LogFactory.getLog(PartyManager.class);

    /**
     * Read once when the manager is constructed, so a later change of log level is not seen by
     * validatePartyFields, while the association checks further down ask the logger each time.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Find a list of <code>Party</code> based on search parameters.
     * @param aPartySearchCriteria the search criteria to use on this query
     * @return a list of party
     * @throws ValidationException if there is an error occurred in validation
     * @see oracle.communications.inventory.api.party.PartySearchCriteria
     */

    public List<Party> findParty(PartySearchCriteria aPartySearchCriteria)
            throws ValidationException {
        // Starts as an empty list so that a null criteria object yields an empty result rather
        // than null.
        List<Party> result = new ArrayList<Party>();
        if (aPartySearchCriteria == null) {
            log.validationError("party.criteriaIsNull");
            // just return empty list
            return result;
        }

        String compassSearchExpression = null;
        if (aPartySearchCriteria != null) {
            compassSearchExpression = aPartySearchCriteria
                    .getGlobalSearchCriteria();
        }
        Finder finder = null;
        try {

            // Each QueryHelper call below appends its clause to the shared filterStr and adds
            // matching entries to params and values, which must stay the same length and in the
            // same order because they are later passed to the finder as two parallel arrays.
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(Party.class);
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            List<String> variableNames = new ArrayList<String>();

            QueryHelper.buildCriteriaItemFilter(aPartySearchCriteria.getName(),
                    filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(aPartySearchCriteria.getId(),
                    filterStr, params, values);
            // Applies the criteria's paging range directly to the finder rather than to the filter
            // text.
            QueryHelper.buildRange(aPartySearchCriteria, finder);
            QueryHelper.buildSpecificationFilter(
                    aPartySearchCriteria.getPartySpecification(), filterStr,
                    params, values);
            QueryHelper.buildSpecsFilter(aPartySearchCriteria.getPartySpecs(),
                    filterStr, params, values);

            CriteriaItem roleSpec = null;
            roleSpec = aPartySearchCriteria.getRoleSpec();
            // The role specification filter is added only when one is given; the role type filter
            // below is always called and is left to decide for itself whether it has anything to
            // add.
            if (roleSpec != null) {
                QueryHelper.buildRoleSpecFilter(roleSpec, filterStr, params,
                        values, variableNames, "PartyRole");
            }

            QueryHelper.buildRoleTypeFilter(aPartySearchCriteria.getRoleType(),
                    filterStr, params, values, variableNames, "PartyRole");
            // Characteristic filters receive the finder as well as the filter buffers, so they can
            // register extra variables on the query beyond plain parameters.
            new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(
                    aPartySearchCriteria.getCharacteristicData(), filterStr,
                    params, values, variableNames, finder);
            QueryHelper.applyAdditionalFilter(aPartySearchCriteria, filterStr,
                    params, values);
            QueryHelper.applyAdditionalAdminStateFilter(
                    aPartySearchCriteria, filterStr, params, values);

            // Sorting by id gives a stable order across the paged result ranges set above.
            finder.addAscendingOrdering("id");
            finder.setJPQLFilter(filterStr.toString());
            // With no criteria set, the filter is empty and no parameters are bound, so the query
            // matches every party.
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }
            // findMatches on the base manager runs the finder with the same criteria; the finally
            // block closes the finder even if the query throws.
            result = (List<Party>) findMatches((InventoryFinder) finder,
                    aPartySearchCriteria);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * Make <code>Party</code> search criteria object
     * @return the instance of PartySearchCriteria
     * @throws ValidationException
     * @see oracle.communications.inventory.api.party.PartySearchCriteria
     */
    public PartySearchCriteria makePartySearchCriteria() throws ValidationException {
        return new PartySearchCriteriaImpl();
    }

    /**
     * Makes new <code>Party</code> entity instance.
     * @return the instance of Party
     * @throws ValidationException
     * @see oracle.communications.inventory.api.entity.Party
     */
    public Party makeParty() throws ValidationException {
        // typeRegistry maps the Party interface to its registered concrete class, which is
        // instantiated through its no-argument constructor.
        Class concrete = typeRegistry.classFor(Party.class);
        try {
            return (Party) concrete.newInstance();
        } catch (IllegalAccessException iae) {
            // Reflection failures are rethrown as IllegalArgumentException with a localized
            // message labelled PARTY, so callers only see the unchecked exception.
            throw new IllegalArgumentException(MessageResource.getMessage("system.illegalAccessError",
                    new Object[]{"PARTY", iae.getMessage()}));
        } catch (InstantiationException ie) {
            throw new IllegalArgumentException(MessageResource.getMessage("system.instantiationError",
                    new Object[]{"PARTY", ie.getMessage()}));
        }
    }

    /**
     * Makes new <code>PartyCharacteristic</code> entity instance.
     * @return the instance of PartyCharacteristic
     * @throws ValidationException
     * @see oracle.communications.inventory.api.entity.Party
     */

    public PartyCharacteristic makePartyCharacteristic()
            throws ValidationException {
        return makeEntity(PartyCharacteristic.class);
    }

    /**
     * Creates the <code>Party</code> instances detailed by the collection. If any violate any business rules there will be an
     * exception thrown.
     * <p>
     * A party specification extension functionality can be enabled through this method.
     * </p>
     * @param parties the collection of party instances to create
     * @return list of created <code>Party</code>s
     * @throws ValidationException
     * @see oracle.communications.inventory.api.entity.PartySpecification
     */

    public List<Party> createParties(Collection<Party> parties)
            throws ValidationException {
        // A null or empty collection logs a validation error and returns null, not an empty list.
        if (Utils.isEmpty(parties)) {
            log.validationError("party.partyListIsNull");
            return null;
        }
        // Duplicate ids inside the incoming collection are all reported before any party is
        // created; one duplicate makes the whole call return null.
        if (!validateDuplicateIds(parties, "party"))
            return null;

        List result = new ArrayList();
        Iterator iterator = parties.iterator();

        while (iterator.hasNext()) {
            Party party = (Party) iterator.next();
            // An id is generated only when the party has none, has a specification, and that
            // specification does not require ids to be entered by hand; otherwise the supplied id
            // is kept and validated as is.
            if (party != null
                    && Utils.isEmpty(party.getId())
                    && party.getSpecification() != null
                    && !party.getSpecification().getEnterIdManually().booleanValue()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                party.setId(idGenerator.getId(party));
            }
            this.validatePartyCreate(party);
            // Processing stops at the first party that fails validation and returns null; parties
            // earlier in the loop have already been passed to createEntity by then.
            if (FeedbackProviderImpl.hasErrors()) return null;
            // The specification is attached to the persistence context before the party is created
            // so the new party refers to the managed specification instance.
            if (party.getSpecification() != null)
                party.setSpecification(
                        attach(party.getSpecification()));
            Party newParty = createEntity(party);
            // Roles derived from the party's specification are created right after the party
            // itself, so they can reference the newly persisted entity.
            createAutoGeneratedRoles(newParty);
            result.add(newParty);
        }
        return result;
    }

    /**
     * Updates the given <code>Party</code> instances. If any violate any business rules there will be an exception thrown.
     * <P>
     * A party specification extension functionality can be enabled through this method.
     * </P>
     * <p>
     * @param parties the collection of party instances to update
     *
     * @return list of updated {@code Party}s
     * @throws ValidationException
     * @see oracle.communications.inventory.api.entity.PartySpecification
     */

    public List<Party> updateParties(Collection<Party> parties)
            throws ValidationException {
        List result = new ArrayList();
        Iterator iterator = parties.iterator();

        while (iterator.hasNext()) {
            Party party = (Party) iterator.next();
            // Null elements are skipped rather than reported.
            if (party != null) {
                validatePartyUpdate(party);
                // The first failing party ends the call with a null result, even if earlier
                // parties were already updated.
                if (FeedbackProviderImpl.hasErrors()) return null;
                // Detached parties are attached first so updateEntity works on a managed instance.
                if (isDetached(party)) {
                    party = attach(party);
                }
                result.add(updateEntity(party));
            }
        }
        return result;
    }

    /**
     * Delete the <code>Party</code> instances from persistent store.
     * If any violate any business rules there will be an exception thrown.
     * <P>
     * A party specification extension functionality can be enabled through this method.
     * </P>
     * <p>
     * @param parties the collection of party instances for deletion
     *
     * @throws ValidationException
     * @see oracle.communications.inventory.api.entity.PartySpecification
     */

    public void deleteParty(Collection<Party> parties)
            throws ValidationException {
        // A null collection is handed to Utils.checkNull with the party.partyListIsNull message
        // key.
        Utils.checkNull(parties, log, "party.partyListIsNull");
        try {
            Iterator iterator = parties.iterator();
            while (iterator.hasNext()) {
                Party party = (Party) iterator.next();
                // Each party is attached before validation because the delete checks follow its
                // relationships and query by it.
                party = attach(party);
                this.validatePartyDelete(party);
                // The first party with a blocking reference stops the loop; parties deleted
                // earlier in the same call have already gone through deleteEntity.
                if (FeedbackProviderImpl.hasErrors())
                    return;
                deleteEntity(party);
            }
        } finally {
            // The request policy check runs in the finally block, so it happens whether deletion
            // finished, stopped on errors or threw.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Validates <code>Party</code> delete.
     *
     * @param aParty target Party entity
     * @throws ValidationException provides validation errors
     * @see oracle.communications.inventory.api.entity.Party
     */

    protected void validatePartyDelete(Party aParty) throws ValidationException {
        try {
            // The configuration reference check takes a collection, so the single party is wrapped
            // in a one-element list.
            Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
            list.add(aParty);
            this.validateActiveConfigurationReferences(ActionType.DELETE, list);
            // The three association checks each log an error when IP addresses, subnets or network
            // address domains still reference the party; they are all run before errors are
            // checked, so every such problem is reported together.
            validatePartyAssociationsWithIPAddressEntities(aParty);
            validatePartyAssociationsWithIPSubnetEntities(aParty);
            validatePartyAssociationsWithNetworkAddressDomainEntities(aParty);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            // Check every entity type that can be involved with a party
            Iterator partyRelatedResourceItr = PartyInvolvement.getPartyInvolvement()
                    .getInvolvementList().iterator();
            Class partyRelatedResource = null;
            while (partyRelatedResourceItr.hasNext()) {
                partyRelatedResource = (Class) partyRelatedResourceItr.next();
                // The network node and group checks do not depend on the loop variable; if either
                // set is non-empty, the error check just below returns during the first pass,
                // before any involvement lookup.
                if(!Utils.isEmpty(aParty.getNetworkNodes())) {
                	log.validationError("party.deletePartyRelatedNetworkNodes",
							aParty.getDisplayInfo());
				}
                if(!Utils.isEmpty(aParty.getGroups())) {
                	log.validationError("party.cannotDeleteWithRelatedInventoryGroups",
							aParty.getDisplayInfo());
				}
                 if (FeedbackProviderImpl.hasErrors()) return;
                // Each pass logs one cannot-delete error per involvement of the current class
                // still tied to the party.
                checkPartyEnabled(aParty, partyRelatedResource);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Validates <code>Party</code> create.
     * @param aParty target Parrty entity
     * @throws ValidationException provides validation errors
     */

    protected void validatePartyCreate(Party aParty) throws
            ValidationException {

        try {
            // Field checks run first; if the id or name is missing, the uniqueness lookup is
            // skipped because it would search on a blank id.
            this.validatePartyFields(aParty);
            if (FeedbackProviderImpl.hasErrors()) {
              return;
            }
            // Uniqueness is checked by searching for the id with a case-insensitive equals, so a
            // new party with id abc is rejected when ABC already exists.
            PartySearchCriteria psc = makePartySearchCriteria();
            CriteriaItem ci = psc.makeCriteriaItem();
            ci.setName("id");
            ci.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
            ci.setValue(aParty.getId());
            psc.setId(ci);
            java.util.List<Party> parties = findParty(psc);
            if ((parties != null) && (parties.size() > 0)) {
              log.validationError("party.alreadyExists",  new Object[]{aParty.getId()});
            }
          } catch (Exception ie) {
              // Any exception during validation, including from the lookup, is turned into a
              // party.error.validating error rather than propagating.
              log.validationError("party.error.validating",  new Object[]{aParty != null ? aParty.getId() : null});
          }
    }

    /**
     * Validates <code>Party</code> update.
     * @param aParty the rrsource entity target
     * @throws ValidationException provides validation errors
     */
    protected void validatePartyUpdate(Party aParty) throws
            ValidationException {
        try {
            this.validatePartyFields(aParty);
            if (FeedbackProviderImpl.hasErrors()) {
              return;
            }
            // Same case-insensitive id lookup as on create, but matches are then compared by oid
            // so the party being updated does not conflict with itself.
            PartySearchCriteria psc = makePartySearchCriteria();
            CriteriaItem ci = psc.makeCriteriaItem();
            ci.setName("id");
            ci.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
            ci.setValue(aParty.getId());
            psc.setId(ci);
            java.util.List<Party> parties = findParty(psc);
            if ((parties != null) && (parties.size() > 0)) {
              for(Party p : parties){
		        // One duplicate error is logged for each other party that shares the id, ignoring
		        // case.
		        if(!aParty.getOid().equals(p.getOid())){
                  log.validationError("party.alreadyExists",  new Object[]{aParty.getId()});
                }
              }
            }
          } catch (Exception ie) {
              // As on create, exceptions become a validation error keyed on the party id instead
              // of escaping the method.
              log.validationError("party.error.validating",  new Object[]{aParty.getId()});
          }
    }

    /**
     * Validates the required fields of a non-persistent party.
     * <p>
     * @param aPartyEntity party target
     * @throws ValidationException
     * @see oracle.communications.inventory.api.entity.Party
     */

    protected void validatePartyFields(Party aPartyEntity) throws ValidationException {
        if (debugEnabled) {
          log.debug("", new Object[]{"Executing validatePartyFields"});
        }
        // A null party is handed to Utils.checkNull with the party.partyIsNull message key.
        Utils.checkNull(aPartyEntity, log, "party.partyIsNull");
        // Parties already persisted skip the id and name checks, so only new parties are checked
        // here.
        if (isPersistent(aPartyEntity)) {
          return;
        }

        // isBlank treats null, empty and whitespace-only ids as missing; each missing field logs
        // its own error and the method does not stop at the first.
        if ((StringUtils.isBlank(aPartyEntity.getId())))
            log.validationError("party.idIsNull");

        if ((StringUtils.isBlank(aPartyEntity.getName())))
            log.validationError("party.nameIsNull");

    }


    /**
     * Validates whether the resource list ids are unique
     *
     * @param resList resource list to be checked
     * @return true if resource list has all unique ids, false otherwise
     * @throws ValidationException provides validation errors
     */
    protected boolean validateDuplicateIds(Collection<Party> resList, String param)
            throws ValidationException {


        // Every duplicate is reported, not just the first; for ids A, B, A the second A fails to
        // enter the set, logs party.idDuplicated with the param label, and valid turns false.
        boolean valid = true;

        if (Utils.isEmpty(resList)) {
            return true;
        }

        HashSet<String> idSet = new HashSet<String>();

        for (Party res : resList) {
            // Null entries and entries without an id are ignored, since ids for those may still be
            // generated later.
            if (res == null || Utils.isEmpty(res.getId())) {
                continue;
            }
            if (!idSet.add(res.getId())) {
                log.validationError("party.idDuplicated", new Object[]{ param, res.getId()});
                valid = false;
            }

        }

        return valid;
    }

    /**
     * Finds Involvements by Party Role
     * @param clazz <code>InvolevementType class</code> type of involvement entity to traverse
     * @param aRole <code>InventoryRole</code> target party's role
     * @return collection of Involvements
     * @throws ValidationException
     */
    public List<Involvement> getInvolvementsForPartyRole(Class clazz, InventoryRole aRole) throws ValidationException{
        List<Involvement> result = new ArrayList<Involvement>();
        Finder finder = null;
        try{
            // A transient role has no stored involvements, so an empty list is returned without
            // querying.
            if(!isTransient(aRole)){
                aRole = connect(aRole);
                String [] parms = {"aRoleKey"};
                Object [] parmValues = new Object[1];
                // Involvements are matched on the role specification's oid through
                // fromEntityRoleKey, not on the role's own oid.
                parmValues[0] = aRole.getSpecification().getOid();
                finder = PersistenceHelper.makeFinder();
                finder.setResultClass(clazz);
                finder.setJPQLFilter("o.fromEntityRoleKey = :aRoleKey");
                finder.setParameters(parms, parmValues);
                result.addAll(finder.findMatches());
            }
        }finally{
            if (finder != null) {
                finder.close();
            }
            // The finder is closed and the policy check run even when the role is transient and no
            // query was made.
            RequestPolicyHelper.checkPolicy();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private void checkPartyEnabled(Party party,Class resClass) throws ValidationException {
        Finder finder = null;
        try {
            List<Involvement> involvent = getInvolvementsForParty(resClass, party);
            for(Involvement inv : involvent){
                // The type name is cut out of the involvement class's simple name: for
                // PartyServiceRel, Rel sits at index 12, and substring(5, 12) drops the
                // five-letter Party prefix and leaves Service. Ref-suffixed names are cut the same
                // way.
                String simpleName = inv.getClass().getSimpleName();
                if(simpleName.indexOf("Rel") >0){
                    simpleName = simpleName.substring(5, simpleName.indexOf("Rel"));
                } else if (simpleName.indexOf("Ref") >0){
                    simpleName = simpleName.substring(5, simpleName.indexOf("Ref"));
                }
                try {
                    // typeRegistry supplies, per entity class, the name of a no-argument method
                    // whose String result identifies the related entity in the message.
                    String method = typeRegistry.getMethodInvolvementMap().get(resClass);
                    Method m = ReflectionUtil.getMethod(resClass,method,new Class[] {});
                    String id="";
                    id = (String) m.invoke(inv.getToEntity());
                    log.validationError("party.cannotDeleteWithRelationship", new Object[]{party.getId(), id, simpleName});
                } catch(Exception e) {
                    log.validationError("party.cannotDeleteWithRelationship");
                }
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Finds Involvements by Party
     * @param clazz <code>InvolevementType</code> class type of involvement entity to traverse
     * @param aParty <code>Party</code> target Party
     * @return collection of Involvements
     * @throws ValidationException
     */
    @SuppressWarnings("unchecked")
	public List<Involvement> getInvolvementsForParty(Class clazz, Party aParty) throws ValidationException{

        List<Involvement> result = new ArrayList<Involvement>();
        Finder finder = null;
        try{
            // Transient parties cannot have stored involvements, so they get an empty list.
            if(!isTransient(aParty)) {
                finder = PersistenceHelper.makeFinder();
                // Inventory groups are skipped here and always give an empty list;
                // validatePartyDelete checks groups through the party's own group set.
                if(!clazz.equals(InventoryGroup.class) ){
                    // The involvement entity class is found by naming convention: for Service it
                    // loads oracle.communications.inventory.api.entity.PartyServiceRel, the Party
                    // interface name with the entity's simple name and Rel appended.
                    finder.setResultClass(Class.forName(Party.class.getName()+ clazz.getSimpleName() +"Rel"));
                    // The party is connected so the managed instance is bound as the query
                    // parameter.
                    Party partyLocal = (Party) aParty.connect();
                    finder.setJPQLFilter("o.party = :aParty");
                    finder.addParameter("aParty", partyLocal);
                    result.addAll(finder.findMatches());
                }
            }
        } catch (ClassNotFoundException e){
            // A class missing for the naming convention surfaces as an IllegalArgumentException
            // carrying the class loader's message.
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
     * find the involvements corresponding to the search criteria. The party entity
     * that extends Party is required to support polymorphic query. If it is missing,
     * an IllegalArgumentException is logged and thrown.
     * @param criteria the requested search criteria
     * @return the list of involvements
     */
    @SuppressWarnings("unchecked")
    public List<Involvement> findPartyInvolvements(PartyInvolvementSearchCriteria criteria) {
        List<Involvement> result = new ArrayList<Involvement>();
        // Unlike findParty, this method does not check for a null criteria object before reading
        // it.
        String compassSearchExpression = null;
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            // The entity whose parties are wanted is required; without it, or without a mapped
            // involvement class, nothing is queried and the result stays empty after the exception
            // is logged.
            Persistent persistnceEntity = criteria.getPartyEnabledEntity();
            if(persistnceEntity != null){
                Class clazz = persistnceEntity.getClass();
                // The result class is found from the entity's interface, not its concrete class,
                // through the party relationship map. If either lookup yields nothing, an
                // IllegalArgumentException is logged and thrown.
                Class clazzName = typeRegistry.interfaceFor(clazz);
                Class resultClass = null;
                if (clazzName != null) {
                    Map<Class, Class> partyRelationshipMap = typeRegistry.getPartyRelationshipMap();
                    resultClass = partyRelationshipMap.get(clazzName);
                }
                if (resultClass != null) {
                    finder.setResultClass(resultClass);
                    QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);
                    QueryHelper.buildCriteriaItemFilter(criteria.getId(), filterStr, params, values);
                    QueryHelper.buildCriteriaItemFilter(criteria.getPartySpec(), filterStr, params, values);
                    // The entity clause is always added, so it is joined with AND only if name, id
                    // or specification clauses came before it.
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    // The attribute name is the interface's simple name with a lowercased first
                    // letter, so for NetworkNode the clause becomes o.networkNode=
                    // :persistanceEntity.
                    filterStr.append("o."+clazzName.getSimpleName().substring(0, 1).toLowerCase()+clazzName.getSimpleName().substring(1)+"= :persistanceEntity");
                    params.add("persistanceEntity");
                    values.add(persistnceEntity);
                    QueryHelper.buildRange(criteria, finder);
                    QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
                    // Results are ordered by the related party's id.
                    finder.addAscendingOrdering("o.party.id");
                    finder.setJPQLFilter(filterStr.toString());
                    if (!params.isEmpty()) {
                        finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
                    }
                    result.addAll(findMatches((InventoryFinder)finder,criteria));
                }else
                    log.exception("party.missingPartyEnabledEntity", new IllegalArgumentException());
            }
            else
                log.exception("party.missingPartyEnabledEntity", new IllegalArgumentException());
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return  result;
    }

    /**
     * create the <code>PartyInvolvementSearchCriteria</code>.
     * @return the PartyInvolvementSearchCriteria
     */
    public PartyInvolvementSearchCriteria makePartyInvolvementSearchCriteria() {

        return new PartyInvolvementSearchCriteriaImpl();
    }

    /**
      * Hooks virtual address referred to this party in order to restrict party deletion.
      * <p>
      * @param party <code>party</code> target party
     */
    private void validatePartyAssociationsWithIPAddressEntities(Party party) throws ValidationException{
        if(log.isDebugEnabled()) {
            log.debug("", new Object[]{"IN Party Manager validatePartyAssociationsWithIPaddressEntities"});
        }

        Collection<IPAddress> coList = new ArrayList<IPAddress>();
        Finder finder = null;
        try{
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(IPAddress.class);
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            StringBuilder filterStr = new StringBuilder();
            // Only the managing party of an IP address is checked here; ownership is not.
            filterStr.append(" o.ipAddressManagedBy = :pManagedParty ");
            params.add("pManagedParty");
            values.add(party);
            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }
            coList = finder.findMatches();
            if( !Utils.isEmpty(coList)) {
                // The error is logged once whatever the number of matching addresses.
                log.validationError("ipAddress.cannotDeleteReferencedParty", new ValidationException(), null);
            }
        } finally{
            if(finder!=null){
                finder.close();
            }
        }
    }

    /**
    * Hooks subnet referred to this party in order to restrict party deletion.
    * <p>
    * @param party <code>Party</code> target party
    */
    private void validatePartyAssociationsWithIPSubnetEntities(Party party) throws ValidationException{
        if(log.isDebugEnabled()) {
            log.debug("", new Object[]{"IN Party Manager validatePartyAssociationsWithIPSubnetEntities"});
        }

        Collection<IPAddress> coList = new ArrayList<IPAddress>();
        Finder finder = null;
        try{
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(IPSubnet.class);
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            StringBuilder filterStr = new StringBuilder();

            // The same party is bound to two named parameters so one query covers both the owner
            // and the manager link.
            filterStr.append(" (o.ipSubnetOwnedBy = :pOwnedParty  OR o.ipSubnetManagedBy = :pManagedParty)");
            params.add("pOwnedParty");
            values.add(party);
            params.add("pManagedParty");
            values.add(party);

            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            coList = finder.findMatches();
            if( !Utils.isEmpty(coList)) {
                log.validationError("ipSubnet.cannotDeleteReferencedParty", new ValidationException(), null);
            }
        } finally{
            if(finder!=null){
                finder.close();
            }
        }
    }

    /**
    * Hooks network address domains owned or managed by this party in order to restrict party deletion.
    * <p>
    * @param party <code>Party</code> target party
    */
    private void validatePartyAssociationsWithNetworkAddressDomainEntities(Party party) throws ValidationException{
        if(log.isDebugEnabled()) {
            log.debug("", new Object[]{"IN Party Manager validatePartyAssociationsWithIPSubnetEntities"});
        }

        Collection<IPAddress> coList = new ArrayList<IPAddress>();
        Finder finder = null;
        try{
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(NetworkAddressDomain.class);
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            StringBuilder filterStr = new StringBuilder();

            // As for subnets, the party is bound twice so either the owner or the manager link
            // makes a domain match.
            filterStr.append(" (o.networkAddressDomainOwnedBy = :pOwnedParty  OR o.networkAddressDomainManagedBy = :pManagedParty)");
            params.add("pOwnedParty");
            values.add(party);
            params.add("pManagedParty");
            values.add(party);

            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            coList = finder.findMatches();
            if( !Utils.isEmpty(coList)) {
                // Logged once however many domains match; validatePartyDelete checks for errors
                // after all three association checks have run.
                log.validationError("networkAddressDomain.cannotDeleteReferencedParty", new ValidationException(), null);
            }
        } finally{
            if(finder!=null){
                finder.close();
            }
        }
    }

    /**
     * Involvement enumeration class for storing party relationships.
     *
     * @see oracle.communications.inventory.api.entity.common.Involvement
     *
     */
    private static class PartyInvolvement{
        private static PartyInvolvement partyInvolvement;
        /**
         * Filled only inside getPartyInvolvement and never changed afterwards; callers get the
         * list itself, not a copy.
         */
        private List<Class> partyInvovementList = null;

        private PartyInvolvement(){

        }

        public List<Class> getInvolvementList() {
            return partyInvovementList;
        }

        /**
         * Synchronized so concurrent first calls cannot build two instances; the list is complete
         * before the instance is returned.
         */
        public static synchronized PartyInvolvement getPartyInvolvement(){
            if(partyInvolvement==null){
                partyInvolvement = new PartyInvolvement();
                partyInvolvement.partyInvovementList = new ArrayList<Class>();
                // The list order sets the order of the delete checks and so the order in which
                // cannot-delete errors are logged.
                partyInvolvement.partyInvovementList.add(InventoryGroup.class);
                partyInvolvement.partyInvovementList.add(NetworkNode.class);
                partyInvolvement.partyInvovementList.add(Service.class);
                partyInvolvement.partyInvovementList.add(Product.class);
                partyInvolvement.partyInvovementList.add(PipeTerminationPoint.class);
                partyInvolvement.partyInvovementList.add(CustomNetworkAddress.class);
                partyInvolvement.partyInvovementList.add(CustomObject.class);
            }
            return partyInvolvement;
        }
    }




}
