/*
 * Manages inventory configuration specifications, the options attached to them, and configuration
 * versions on top of the persistence layer. Specs are created, updated and deleted in batches, and
 * name and usage checks run before each write. Deletion recurses through child configuration specs
 * linked by SpecificationRel. Lookup methods walk a specification's parent-to-child relationships,
 * filtering by ConfigurationType, validity and option content. Search methods turn criteria
 * objects into a JPQL filter plus index-aligned parameter names and values for a Finder. Public
 * methods that reach persistence end with RequestPolicyHelper.checkPolicy in a finally block, and
 * every Finder opened here is closed in a finally block.
 */
package oracle.communications.inventory.api.configuration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.configuration.ConfigurationSearchCriteria;
import oracle.communications.inventory.api.entity.CharInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import oracle.communications.inventory.api.inventory.impl.InventoryBaseManagerImpl;
import oracle.communications.inventory.api.place.PlaceConfigurationManager;
import oracle.communications.inventory.api.specification.ConfigSpecSearchCriteria;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.specification.impl.ConfigSpecSearchCriteriaImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Builds on InventoryBaseManagerImpl, whose makeEntity, createEntity, updateEntity, deleteEntity,
 * attach, connect, refresh and isTransient supply the entity lifecycle steps. This class adds the
 * duplicate and usage checks and the relationship walks around them.
 */
public class ConfigurationManagerImpl extends InventoryBaseManagerImpl implements ConfigurationManager {

    /**
     * The logger is keyed on the ConfigurationManager interface rather than on this implementation
     * class.
     */
    private static Log log = LogFactory.getLog(ConfigurationManager.class);
    /**
     * Read once when the instance is built, so a later change to the log level does not change
     * whether this instance builds its debug messages.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    public ConfigSpecSearchCriteria makeConfigSpecSearchCriteria() throws ValidationException {
        return new ConfigSpecSearchCriteriaImpl();
    }

    /**
     * The policy check sits in finally so it runs whether makeEntity returns or throws; the public
     * methods below that reach persistence follow the same pattern.
     */
    public InventoryConfigurationSpec makeInventoryConfigurationSpec() throws ValidationException {
        try {
            return makeEntity(InventoryConfigurationSpec.class);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * configSpecOptionClass picks the concrete option type, for example
     * SpecInventoryConfigSpecOption or CharInventoryConfigSpecOption, and the new entity comes
     * back typed as that class.
     */
    public <E extends InventoryConfigSpecOption> E makeInventoryConfigSpecOption(Class<E> configSpecOptionClass) throws ValidationException {
        try {
            return makeEntity(configSpecOptionClass);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * With a null criteria every item stays null, so no type clause is added, nothing is bound, no
     * paging is set, and the query returns all configuration specs sorted by name.
     */
    public List<InventoryConfigurationSpec> findConfigurationSpecs(ConfigSpecSearchCriteria criteria) throws ValidationException {
        List<InventoryConfigurationSpec> result = new ArrayList<InventoryConfigurationSpec>();
        CriteriaItem name = null;
        CriteriaItem description = null;
        CriteriaItem startDate = null;
        CriteriaItem endDate = null;
        long[] range = null;
        if (criteria != null) {
            name = criteria.getName();
            description = criteria.getDescription();
            range = criteria.getRange();
            startDate = criteria.getStartDate();
            endDate = criteria.getEndDate();
        }
        if (debugEnabled) {
            log.debug("", new Object[]{"find ConfigurationSpecs based on criteria  name:" + name +
                    " range:" + range + " startDate:" + startDate + " endDate:" + endDate});
        }
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(InventoryConfigurationSpec.class);
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            // The four criteria items share one filter buffer and one pair of params and values
            // lists. The lists must stay aligned by position because setParameters below pairs
            // them index by index.
            QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(description, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(startDate, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(endDate, filterStr, params, values);
            // The type clause is added by hand. It gets an AND prefix only when an earlier item
            // already wrote to the buffer, so a search by type alone yields just the single
            // comparison.
            if (criteria != null && criteria.getConfigurationType() != null) {
                if (!Utils.isBlank(filterStr.toString())) {
                    filterStr.append(" AND ");
                }
                filterStr.append(" o.configType = :pConfigType ");
                params.add("pConfigType");
                values.add(criteria.getConfigurationType());
            }
            finder.setJPQLFilter(filterStr.toString());
            // Parameters are bound only when at least one was collected; an empty filter with no
            // parameters leaves the finder unfiltered.
            if (params.size() > 0) {
                finder.setParameters(
                        params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }

            finder.addAscendingOrdering(new String[]{"name"});
            // Paging applies only with at least two entries, both non-negative. For example, {0,
            // 25} passes 0 and 25 to setRange, while {-1, 25} or a one-element array leaves the
            // result unpaged.
            if (range != null && range.length >= 2 && range[0] >= 0 && range[1] >= 0) {
                finder.setRange(range[0], range[1]);
            }
            Collection configSpecs = finder.findMatches();
            result.addAll(configSpecs);
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        if (debugEnabled) {
            log.debug("", new Object[]{"No of ConfigurationSpecs found:" + result.size()});
        }
        return result;
    }

    /**
     * Null elements are skipped, so the result can be shorter than the input. A spec whose name
     * clashes is logged and placed in the result as given, without being created. Every other spec
     * is replaced by the instance createEntity returns, and input order is kept.
     */
    public List<InventoryConfigurationSpec> createInventoryConfigurationSpec(Collection<InventoryConfigurationSpec> configSpecs) throws ValidationException {
        Utils.checkNull(configSpecs, log, "", new Object[]{"configSpecs == null"});
        Finder finder = null;
        List<InventoryConfigurationSpec> list = new ArrayList<InventoryConfigurationSpec>();
        try {
            finder = PersistenceHelper.makeFinder();
            for (InventoryConfigurationSpec configSpec : configSpecs) {
                if (configSpec == null) {
                    continue;
                }
                // verifyNoDuplicates returns false both for a real name clash and for any
                // exception during its lookup, so both cases reach this branch.
                if (!verifyNoDuplicates(configSpec)) {
                    log.validationError("specification.NameAlreadyExists", new Object[]{configSpec.getName()});
                    list.add(configSpec);
                } else {
                    // The created instance, not the caller's object, is what goes into the result.
                    configSpec = createEntity(configSpec);
                    list.add(configSpec);
                }
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        return list;
    }

    /**
     * Mirrors the create path, using updateEntity instead. A spec that keeps its own name passes
     * the duplicate check, because verifyNoDuplicates ignores a match with the same OID.
     */
    public List<InventoryConfigurationSpec> updateInventoryConfigurationSpec(Collection<InventoryConfigurationSpec> configSpecs) throws ValidationException {
        Utils.checkNull(configSpecs, log, "", new Object[]{"configSpecs == null"});
        InventoryConfigurationSpec configSpec;
        List<InventoryConfigurationSpec> list = new ArrayList<InventoryConfigurationSpec>();
        try {
            for (InventoryConfigurationSpec configSpec1 : configSpecs) {
                configSpec = configSpec1;
                if (configSpec == null) {
                    continue;
                }
                if (!verifyNoDuplicates(configSpec)) {
                    log.validationError("specification.NameAlreadyExists", new Object[]{configSpec.getName()});
                    list.add(configSpec);
                } else {
                    configSpec = updateEntity(configSpec);
                    list.add(configSpec);
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return list;
    }

    /**
     * A spec is skipped with a warning when a place configuration uses it, or when a live parent
     * relationship comes from something other than a configuration spec. Otherwise its live child
     * relationships are removed, and then the spec itself is deleted.
     */
    public void deleteInventoryConfigurationSpec(Collection<InventoryConfigurationSpec> configSpecs) throws ValidationException {
        Utils.checkNull(configSpecs, log, "", new Object[]{"configSpecs == null"});
        try {
            for (InventoryConfigurationSpec configSpec : configSpecs) {
                if (configSpec == null) {
                    continue;
                }
                // The checks and relationship walk below work on the instance connect returns, not
                // on the caller's object.
                configSpec = connect(configSpec);
                if (!verifyNoEntitiesExist(configSpec)) {
                    log.warn("specification.cannotDeleteEntitiesExist", new Object[]{configSpec.getName()});
                    continue;
                }
                if (!verifyNoRelationships(configSpec)) {
                    log.warn("specification.cannotDeleteRelationshipsExist", new Object[]{configSpec.getName()});
                    continue;
                }
                // The relationships are copied into an array first, so the loop walks a fixed
                // snapshot while deletions happen inside it.
                if (!Utils.isEmpty(configSpec.getRelatedSpecs())) {
                    SpecificationRel[] rels = new SpecificationRel[configSpec.getRelatedSpecs().size()];
                    rels = configSpec.getRelatedSpecs().toArray(rels);
                    for (int j = 0; j < rels.length; j++) {
                        SpecificationRel configSpecRel = rels[j];
                        // Relationships already marked deleted are passed over, so none is deleted
                        // twice.
                        if (!configSpecRel.isDeleted()) {
                            Specification spec = configSpecRel.getChild();
                            // A child configuration spec goes through this same method and
                            // therefore faces the same usage checks. If it fails them, the child
                            // stays, but the relationship to it is still deleted just below.
                            // Children of other kinds are only unlinked.
                            if (spec instanceof InventoryConfigurationSpec) {
                                //we have a child so delete it first
                                List<InventoryConfigurationSpec> specs = new ArrayList<InventoryConfigurationSpec>();
                                specs.add((InventoryConfigurationSpec) spec);
                                deleteInventoryConfigurationSpec((specs));
                            }
                            deleteEntity(configSpecRel);
                        }
                    }
                }
                deleteEntity(configSpec);
            }

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Null elements are skipped. A spec option or characteristic option is first compared with the
     * other options on its configuration spec, and a second option for the same target OID is
     * reported through validationException. Option kinds other than these two are attached with no
     * duplicate check.
     */
    public List<InventoryConfigSpecOption> createInventoryConfigSpecOption(Collection<InventoryConfigSpecOption> configSpecOptions) throws ValidationException {
        Utils.checkNull(configSpecOptions, log, "", new Object[]{"configSpecOptions == null"});
        InventoryConfigSpecOption configSpecOption;
        List<InventoryConfigSpecOption> list = new ArrayList<InventoryConfigSpecOption>();
        try {
            for (InventoryConfigSpecOption configSpecOption2 : configSpecOptions) {
                configSpecOption = configSpecOption2;
                if (configSpecOption == null) {
                    continue;
                }
                // isDuplicate reads the option's configuration spec, that spec's options and the
                // option's target OID. A spec option must therefore already carry both its
                // configuration spec and its specification.
                if (configSpecOption instanceof SpecInventoryConfigSpecOption) {
                    SpecInventoryConfigSpecOption sio = (SpecInventoryConfigSpecOption) configSpecOption;

                    if (isDuplicate(sio)) {
                        log.validationException("specification.duplicatedConfigSpecOption", new IllegalArgumentException(), new Object[]{configSpecOption.getDisplayName()});
                    }
                } else if (configSpecOption instanceof CharInventoryConfigSpecOption) {

                    CharInventoryConfigSpecOption sco = (CharInventoryConfigSpecOption) configSpecOption;

                    if (isDuplicate(sco)) {
                        log.validationException("specification.duplicatedConfigCharOption", new IllegalArgumentException(), new Object[]{configSpecOption.getDisplayName()});
                    }
                }
                // attach is called with true, and the returned instance, not the caller's object,
                // is collected.
                configSpecOption = attach(configSpecOption, true);
                list.add(configSpecOption);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return list;
    }

    /**
     * There is no duplicate check on update: each non-null option goes straight to updateEntity,
     * and the returned instance is collected.
     */
    public List<InventoryConfigSpecOption> updateInventoryConfigSpecOption(Collection<InventoryConfigSpecOption> configSpecOptions) throws ValidationException {
        Utils.checkNull(configSpecOptions, log, "", new Object[]{"configSpecOptions == null"});
        InventoryConfigSpecOption configSpecOption;
        List<InventoryConfigSpecOption> list = new ArrayList<InventoryConfigSpecOption>();
        try {
            for (InventoryConfigSpecOption configSpecOption2 : configSpecOptions) {
                configSpecOption = configSpecOption2;
                if (configSpecOption == null) {
                    continue;
                }
                configSpecOption = updateEntity(configSpecOption);
                list.add(configSpecOption);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return list;
    }

    /**
     * Null elements are skipped. Every other option goes to deleteEntity with no usage or
     * relationship check.
     */
    public void deleteInventoryConfigSpecOption(Collection<InventoryConfigSpecOption> configSpecOptions) throws ValidationException {
        Utils.checkNull(configSpecOptions, log, "", new Object[]{"configSpecOptions == null"});
        try {
            for (InventoryConfigSpecOption configSpecOption : configSpecOptions) {
                if (configSpecOption == null) {
                    continue;
                }
                deleteEntity(configSpecOption);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Collects the direct children of spec that are configuration specs of type CONFIG, optionally
     * limited to those whose validity period is current. Deeper descendants are not searched.
     */
    public List<InventoryConfigurationSpec> getConfigSpecTypeConfig(Specification spec, boolean validOnly) throws ValidationException {

        // When this check reports a missing spec, an empty list comes back before anything is
        // connected.
        if (Utils.checkNull(spec, log, false, "configuration.entitySpecNotFound", new Object[0])) {
            return new ArrayList<InventoryConfigurationSpec>();
        }
        spec = connect(spec);
        List<InventoryConfigurationSpec> list = new ArrayList<InventoryConfigurationSpec>();
        try {
            // This early return still runs the policy check in finally, but it skips the
            // type-specific error logged further down.
            if (spec.getRelatedSpecs() == null) {
                return list;
            }
            // Null relationships, null children and children that are not configuration specs are
            // passed over.
            for (SpecificationRel rel : spec.getRelatedSpecs()) {
                if ((rel == null) ||
                        (rel.getChild() == null) ||
                        !(rel.getChild() instanceof InventoryConfigurationSpec)) {
                    continue;
                }
                InventoryConfigurationSpec cs = (InventoryConfigurationSpec) rel.getChild();
                cs = connect(cs);
                // Children of any other ConfigurationType are ignored even when valid. With
                // validOnly false, an expired CONFIG child still counts.
                if (cs.getConfigType() == ConfigurationType.CONFIG) {
                    if (validOnly) {
                        if (cs.getValidFor().isValid()) {
                            list.add(cs);
                        }
                    } else {
                        list.add(cs);
                    }
                }
            }
            /*
            specs validation
             */
            if (spec instanceof ServiceSpecification && list.isEmpty()) {
                // An empty result is reported with a message key chosen by the spec's kind. Only
                // the first matching instanceof branch applies, and other specification kinds log
                // nothing.
                log.validationError("service.configSpecNotFound", new Object[]{spec.getName()});

            } else if (spec instanceof LogicalDeviceSpecification && list.isEmpty()) {
                log.validationError("logicalDevice.configSpecNotFound", new Object[]{spec.getName()});

            } else if (spec instanceof PlaceSpecification && list.isEmpty()) {
                log.validationError("place.configSpecNotFound", new Object[]{spec.getName()});

            } else if (spec instanceof NetworkSpecification && list.isEmpty()) {
                log.validationError("network.configSpecNotFound", new Object[]{spec.getName()});

            } else if (spec instanceof PipeSpecification && list.isEmpty()) {
                log.validationError("pipe.configSpecNotFound", new Object[]{spec.getName()});
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        if (debugEnabled) {
            log.debug("", new Object[]{"No of InventoryConfigurationSpec found: " + list.size()});
        }
        return list;

    }

    /**
     * Unlike the three-argument overload, this one looks only at the immediate children of
     * configSpec. Each child goes to findConfigSpec, so it appears in the result only when its
     * type and options match.
     */
    public List<InventoryConfigurationSpec> getConfigSpecs(ConfigurationType configSpecType, InventoryConfigurationSpec configSpec, boolean validOnly, Class<? extends InventoryConfigSpecOption> optionClass, Persistent optionValue) throws ValidationException {
        Utils.checkNull(configSpecType, log, "", new Object[]{"configSpecType == null"});
        Utils.checkNull(configSpec, log, "", new Object[]{"configSpec == null"});
        Utils.checkNull(optionClass, log, "", new Object[]{"optionClass == null"});
        List<InventoryConfigurationSpec> resultConfigSpecs = new ArrayList<InventoryConfigurationSpec>();
        List<Specification> relatedSpecs;
        try {
            // A spec refreshed without its configuration type is read again by OID through
            // retrieveWithEagerFetch before its relationships are walked.
            configSpec = refresh(configSpec);
            if (configSpec.getConfigType() == null) {
                configSpec = retrieveWithEagerFetch(configSpec);
            }
            boolean foundMatch = false;
            InventoryConfigurationSpec resultConfigSpec = null;
            relatedSpecs = new ArrayList<Specification>();
            if (configSpec.getRelatedSpecs() != null) {
                for (SpecificationRel rel : configSpec.getRelatedSpecs()) {
                    if (rel == null) {
                        continue;
                    }
                    // With validOnly, both the relationship and the child must be currently valid.
                    // Without it, any non-null child is kept.
                    if (validOnly) {
                        if (rel.getValidFor().isValid()) {
                            if (rel.getChild() != null && rel.getChild().getValidFor().isValid()) {
                                relatedSpecs.add(rel.getChild());
                            }
                        }
                    } else {
                        if (rel.getChild() != null) {
                            relatedSpecs.add(rel.getChild());
                        }
                    }
                }
            }
            if (relatedSpecs != null) {
                for (Specification spec : relatedSpecs) {
                    resultConfigSpec = findConfigSpec(spec, configSpecType, validOnly, optionClass, optionValue);
                    //check if config spec exist
                    if (resultConfigSpec != null) {
                        resultConfigSpecs.add(resultConfigSpec);
                    }
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return resultConfigSpecs;
    }

    /**
     * Returns spec only when it is a configuration spec of configSpecType that holds at least one
     * option whose class is optionClass or a subclass. When optionValue is given, that option must
     * also be a spec option whose specification OID equals optionValue's OID, so characteristic
     * options never match. Every other case returns null.
     */
    public InventoryConfigurationSpec findConfigSpec(Specification spec, ConfigurationType configSpecType, boolean validOnly, Class<? extends InventoryConfigSpecOption> optionClass, Persistent optionValue) throws ValidationException {

        InventoryConfigurationSpec resultConfigSpec = null;
        try {
            boolean foundMatch = false;
            spec = refresh(spec);
            // With validOnly, a spec outside its validity period returns null before any type
            // check.
            if (validOnly && spec != null && !spec.getValidFor().isValid()) {
                return resultConfigSpec;
            }
            InventoryConfigurationSpec foundConfigSpec;
            if ((spec == null) || !(spec instanceof InventoryConfigurationSpec)) {
                //not a configuration spec, nothing to match
            } else {
                // A missing type is treated as not loaded, so the spec is fetched again by OID. A
                // reload that still has no type is reported inside retrieveWithEagerFetch.
                if (((InventoryConfigurationSpec) spec).getConfigType() == null) {
                    spec = retrieveWithEagerFetch((InventoryConfigurationSpec) spec);
                }
                if (((InventoryConfigurationSpec) spec).getConfigType() == configSpecType) {
                    foundConfigSpec = (InventoryConfigurationSpec) spec;
                    resultConfigSpec = foundConfigSpec;
                    if (debugEnabled) {
                        log.debug("", new Object[]{"ConfigSpec: " + resultConfigSpec});
                    }
                    // A null options set leaves foundMatch false, so even a type match returns
                    // null.
                    Set<InventoryConfigSpecOption> options = foundConfigSpec.getOptions();
                    if (options != null) {
                        for (InventoryConfigSpecOption option : options) {
                            // Example: optionClass is SpecInventoryConfigSpecOption and
                            // optionValue has OID A. An option pointing at OID B leaves foundMatch
                            // false and the loop continues. One pointing at A sets it, and the
                            // loop stops.
                            if (optionClass.isAssignableFrom(option.getClass())) {
                                if (optionValue != null) {
                                    if (option instanceof SpecInventoryConfigSpecOption) {
                                        SpecInventoryConfigSpecOption specOption = (SpecInventoryConfigSpecOption) option;
                                        if (specOption.getSpecification() != null) {
                                            String optionValueOID = specOption.getSpecification().getOid();
                                            if (debugEnabled) {
                                                log.debug("", new Object[]{"optionValue: " + optionValue.getOid() + " optionValueOID: " + optionValueOID});
                                            }
                                            if (optionValue.getOid().equals(optionValueOID)) {
                                                foundMatch = true;
                                            }
                                        }
                                    }
                                } else {
                                    foundMatch = true;
                                }
                            }
                            if (foundMatch) {
                                break;
                            }
                        }
                    }
                }
            }
            // resultConfigSpec was set as soon as the type matched. Clearing it here makes a type
            // match without a fitting option return null.
            if (!foundMatch) {
                resultConfigSpec = null;
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return resultConfigSpec;
    }

    /**
     * Walks the relationship tree below configSpec depth first. It adds each configuration-spec
     * child of configSpecType, followed by everything found beneath that child. With validOnly, a
     * child outside its validity period is skipped together with its whole subtree. A spec
     * reachable through two parents is added once per path.
     */
    public List<InventoryConfigurationSpec> getConfigSpecs(ConfigurationType configSpecType, InventoryConfigurationSpec configSpec, boolean validOnly) throws ValidationException {
        Utils.checkNull(configSpecType, log, "", new Object[]{"configSpecType == null"});
        Utils.checkNull(configSpec, log, "", new Object[]{"configSpec == null"});
        InventoryConfigurationSpec foundConfigSpec = null;
        List<InventoryConfigurationSpec> resultConfigSpecs = new ArrayList<InventoryConfigurationSpec>();
        Specification spec;
        try {
            configSpec = connect(configSpec);

            Set<SpecificationRel> configSpecRels = configSpec.getRelatedSpecs();
            if (configSpecRels != null) {
                for (SpecificationRel configSpecRel : configSpecRels) {
                    spec = configSpecRel.getChild();
                    if (validOnly && spec != null && !spec.getValidFor().isValid()) {
                        continue;
                    }
                    // Children that are not configuration specs end the descent on that branch,
                    // because recursion only follows InventoryConfigurationSpec children.
                    if ((spec == null) || !(spec instanceof InventoryConfigurationSpec)) {
                        continue;
                    }
                    foundConfigSpec = null;
                    // foundConfigSpec is reset for each child, so a match is recorded only for the
                    // child being examined.
                    if (((InventoryConfigurationSpec) spec).getConfigType() == configSpecType) {
                        foundConfigSpec = (InventoryConfigurationSpec) spec;
                        resultConfigSpecs.add(foundConfigSpec);
                    }
                    //check if there are more child configs
                    List<InventoryConfigurationSpec> foundConfigSpecs = this.getConfigSpecs(configSpecType, (InventoryConfigurationSpec) spec, validOnly);
                    // Recursion runs whether or not this child matched, so a matching grandchild
                    // under a non-matching child is still collected, after its ancestors in the
                    // list.
                    if (!Utils.isEmpty(foundConfigSpecs)) {
                        resultConfigSpecs.addAll(foundConfigSpecs);
                    }
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        if (debugEnabled) {
            log.debug("", new Object[]{"No of Config Specs found: " + resultConfigSpecs.size()});
        }
        return resultConfigSpecs;
    }

    /**
     * Returns the spec options of configSpec whose specification is specificationClass or a
     * subclass. A null specificationClass returns every spec option, including ones with no
     * specification. The options set is iterated directly, so it must not be null.
     */
    public List<SpecInventoryConfigSpecOption> getSpecConfigSpecOptions(InventoryConfigurationSpec configSpec, boolean validOnly, Class<? extends Specification> specificationClass) throws ValidationException {
        List<SpecInventoryConfigSpecOption> specOptions = new ArrayList<SpecInventoryConfigSpecOption>();
        try {

            List<InventoryConfigurationSpec> itemConfigSpecs = new ArrayList<InventoryConfigurationSpec>();

            itemConfigSpecs.add(configSpec);
            SpecInventoryConfigSpecOption specOption;

            // The list holds only configSpec, so this loop body runs exactly once.
            for (InventoryConfigurationSpec itemConfigSpec : itemConfigSpecs) {
                Set<InventoryConfigSpecOption> options = itemConfigSpec.getOptions();
                for (InventoryConfigSpecOption option : options) {
                    if (option instanceof SpecInventoryConfigSpecOption) {
                        specOption = (SpecInventoryConfigSpecOption) option;
                        if (specificationClass != null) {
                            if (specOption.getSpecification() != null) {
                                if (specificationClass.isAssignableFrom(specOption.getSpecification().getClass())) {
                                    specOptions.add(specOption);
                                }
                            }
                        } else {
                            specOptions.add(specOption);
                        }
                    }
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return specOptions;
    }

    /**
     * Keeps a characteristic option only when both its configuration spec and its characteristic
     * specification are set; spec options are ignored. The options set is iterated directly, so it
     * must not be null.
     */
    public List<CharInventoryConfigSpecOption> getCharConfigSpecOptions(InventoryConfigurationSpec configSpec, boolean validOnly) throws ValidationException {
        List<CharInventoryConfigSpecOption> charOptions = new ArrayList<CharInventoryConfigSpecOption>();
        try {
            List<InventoryConfigurationSpec> itemConfigSpecs = new ArrayList<InventoryConfigurationSpec>();

            itemConfigSpecs.add(configSpec);
            CharInventoryConfigSpecOption charOption;

            for (InventoryConfigurationSpec itemConfigSpec : itemConfigSpecs) {
                Set<InventoryConfigSpecOption> options = itemConfigSpec.getOptions();
                for (InventoryConfigSpecOption option : options) {
                    if (option instanceof CharInventoryConfigSpecOption) {
                        charOption = (CharInventoryConfigSpecOption) option;
                        InventoryConfigurationSpec spec = charOption.getConfigSpec();
                        CharacteristicSpecification charSpec = charOption.getCharacteristicSpecification();
                        if (charSpec != null) {
                            Utils.isEmpty(charSpec.getCharacteristicSpecUsages());
                            Utils.isEmpty(charSpec.getValues());
                        }
                        if (spec != null && charSpec != null) {
                            charOptions.add(charOption);
                        }
                    }
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return charOptions;
    }

    /**
     * Builds a parent-to-child relationship with the given quantity bounds and persists whichever
     * spec is still transient, child first, then the relationship. When maxQuantity is below minQuantity, an error is
     * logged and configSpec comes back unchanged with no relationship made. When the child was
     * transient, the returned spec is the created instance.
     */
    public InventoryConfigurationSpec relateConfigSpec(InventoryConfigurationSpec parentConfigSpec, InventoryConfigurationSpec configSpec, int minQuantity, int maxQuantity) throws ValidationException {
        try {
            // Equal bounds are accepted: min 1 and max 1 passes. Min 2 and max 1 is logged and
            // returns before anything is connected or created.
            if (maxQuantity < minQuantity) {
                log.validationError("specification.parentsToChildMaxInvalid", new Object[]{maxQuantity, minQuantity});
                return configSpec;
            }
            parentConfigSpec = connect(parentConfigSpec);
            configSpec = connect(configSpec);
            SpecManager specManager = PersistenceHelper.makeSpecManager();
            // The relationship is filled in before either spec is created, so it holds the
            // references present at this point.
            SpecificationRel specRel = specManager.makeSpecificationRel();
            specRel.setChild(configSpec);
            specRel.setParent(parentConfigSpec);
            specRel.setParentsToChildMin(minQuantity);
            specRel.setParentsToChildMax(maxQuantity);
            if (isTransient(configSpec)) {
                List<InventoryConfigurationSpec> configSpecs = new ArrayList<InventoryConfigurationSpec>();
                configSpecs.add(configSpec);
                // createInventoryConfigurationSpec returns its input unchanged when the name check
                // fails, so the spec handed back here may still be unsaved.
                configSpec = createInventoryConfigurationSpec(configSpecs).iterator().next();
            }

            // The parent's created instance is not kept; the relationship still refers to the
            // parent object set above.
            if (isTransient(parentConfigSpec)) {
                List<InventoryConfigurationSpec> parentConfigSpecs = new ArrayList<InventoryConfigurationSpec>();
                parentConfigSpecs.add(parentConfigSpec);
                createInventoryConfigurationSpec(parentConfigSpecs);
            }
            // IllegalAccessException and InstantiationException from the spec manager calls are
            // caught and ignored below, and configSpec is returned as it stands at that moment.
            specManager.createSpecificationRel(specRel);
        } catch (IllegalAccessException iae) {
            // Ignore
        } catch (InstantiationException ie) {
            // Ignore
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return configSpec;
    }

    /**
     * Returns true when the name is free. A CONFIG spec's name must be unique among all CONFIG
     * specs: a new spec with no OID clashes with any persisted CONFIG spec of that name, and an
     * existing one clashes only with a spec of another OID. For other types the name must be
     * unique under the same parent. A spec with no name always passes, and any exception counts as
     * a clash.
     */
    private boolean verifyNoDuplicates(InventoryConfigurationSpec configSpec) throws ValidationException {
        if (configSpec.getName() == null) {
            return true;
        }
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(InventoryConfigurationSpec.class);
            Collection<InventoryConfigurationSpec> cSpecs =
                    finder.findByName(InventoryConfigurationSpec.class, configSpec.getName());
            // Only persisted specs of type CONFIG are compared here; same-named specs of other
            // types never block a CONFIG spec.
            if (configSpec.getConfigType() == ConfigurationType.CONFIG) {
                for (InventoryConfigurationSpec cSpec : cSpecs) {
                    if (cSpec.getConfigType() == ConfigurationType.CONFIG) {
                        // there is already a configuration spec with the same name.
                        // if it's the one we're working on, then there's no problem.
                        if (configSpec.getOid() == null) { // a new spec? -> dupe!
                            return false;
                        }
                        if (!cSpec.getOid().equals(configSpec.getOid())) {
                            // OK, if the already persistent spec that has the same name as the one we're updating
                            // is the same as the one we're updating, then no problem. otherwise, a dupe!
                            return false;
                        }
                    }
                }
            } else { // otherwise, a spec with the same name can exist only once per parent
                // A non-CONFIG spec with no parent relationship yet is never reported as a
                // duplicate.
                if (configSpec.getFromSpecs() != null && !configSpec.getFromSpecs().isEmpty()) {
                    // Only the first parent relationship serves as the reference parent. With
                    // several parents, the choice depends on the set's iteration order. Example: X
                    // is named n under parent P. A new spec n under P returns false, but under Q
                    // it returns true.
                    Specification currentParent = (configSpec.getFromSpecs().iterator().next()).getParent();
                    for (InventoryConfigurationSpec cSpec : cSpecs) {
                        // The spec being updated is skipped, so it does not clash with its own
                        // persisted row.
                        if (configSpec.getOid() != null && configSpec.getOid().equals(cSpec.getOid())) {
                            continue;
                        }
                        for (SpecificationRel rel : cSpec.getFromSpecs()) {
                            Specification parent = rel.getParent();
                            if (currentParent.equals(parent)) {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.validationError("specification.validateError", new Object[]{configSpec.getName()});
            return false;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return true;
    }

    /**
     * Loads every PlaceConfigurationVersion with no filter. Returns false as soon as one belongs
     * to a place whose specification's getConfigSpecTypeConfig contains a spec with this OID.
     * Versions without a place or place specification are passed over. Any exception is logged and
     * also returns false, which blocks the delete.
     */
    private boolean verifyNoEntitiesExist(InventoryConfigurationSpec configSpec) throws ValidationException {

        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(PlaceConfigurationVersion.class);
            Collection<PlaceConfigurationVersion>
                    scVersions = finder.findMatches();
            for (PlaceConfigurationVersion scVersion : scVersions) {
                scVersion = connect(scVersion);
                GeographicPlace service = scVersion.getPlace();
                if (service == null) {
                    continue;
                }
                PlaceSpecification serviceSpec = service.getSpecification();
                if (serviceSpec == null) {
                    continue;
                }
                Collection<InventoryConfigurationSpec> cSpecs = serviceSpec.getConfigSpecTypeConfig();
                for (InventoryConfigurationSpec cSpec : cSpecs) {
                    // The comparison is by OID, so a persisted spec with the same OID counts even
                    // when it is a different object.
                    if (cSpec.getOid().equals(configSpec.getOid())) {
                        return false;
                    }
                }

            }
        } catch (Exception e) {
            log.validationError("specification.validateError", new Object[]{configSpec.getName()});
            return false;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }


        return true;
    }

    /**
     * Allows deletion only when every live parent relationship comes from another configuration
     * spec. A null or deleted spec, or a live parent of any other kind, returns false. A spec with
     * no parents passes.
     */
    private boolean verifyNoRelationships(InventoryConfigurationSpec configSpec) throws ValidationException {
        if (configSpec == null) {
            return false;
        }
        if (configSpec.isDeleted()) {
            return false;
        }

        // The parent relationships are copied to an array and read by position; relationships
        // already marked deleted are ignored.
        if (!Utils.isEmpty(configSpec.getFromSpecs())) {
            SpecificationRel[] rels = new SpecificationRel[configSpec.getFromSpecs().size()];
            rels = configSpec.getFromSpecs().toArray(rels);

            for (int j = 0; j < rels.length; j++) {
                SpecificationRel configSpecRel = rels[j];
                if (!configSpecRel.isDeleted()) {
                    Specification spec = configSpecRel.getParent();
                    if (!(spec instanceof InventoryConfigurationSpec)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Re-reads a persisted spec by OID through a fresh Finder. Null, transient and deleted specs
     * come back as given. A reloaded spec that still has no configuration type is reported through
     * validationException.
     */
    private InventoryConfigurationSpec retrieveWithEagerFetch(InventoryConfigurationSpec spec) throws ValidationException {
        if ((spec == null) || isTransient(spec) || isDeleted(spec)) {
            return spec;
        }
        Finder f = PersistenceHelper.makeFinder();
        try {
            spec = f.get(InventoryConfigurationSpec.class, spec.getOid());
            if (spec.getConfigType() == null) {
                log.validationException("service.configuration.invalidConfigType",
                        new IllegalStateException(),
                        new Object[]{spec.getName() + " " + spec.getOid(), spec.getConfigType()});
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
        return spec;
    }

    /**
     * Counts the options on the same configuration spec whose specification OID equals option1's;
     * option1 counts too when it is already in that set. Example: options for specs A, A and B
     * give 2 for A, a duplicate, and 1 for B. Every spec option in that set must have a
     * specification, since its OID is read directly.
     */
    private boolean isDuplicate(SpecInventoryConfigSpecOption option1) throws ValidationException {
        int cnt = 0;
        String oid1 = option1.getSpecification().getOid();
        for (InventoryConfigSpecOption option2 : option1.getConfigSpec().getOptions()) {
            if (option2 instanceof SpecInventoryConfigSpecOption) {
                String oid2 = ((SpecInventoryConfigSpecOption) option2).getSpecification().getOid();
                if (oid1.equals(oid2)) {
                    cnt++;
                }
            }
        }
        return cnt > 1 ? true : false;
    }

    /**
     * Same count for characteristic options, keyed on the characteristic specification OID; every
     * characteristic option in the set must carry one.
     */
    private boolean isDuplicate(CharInventoryConfigSpecOption option1) throws ValidationException {
        int cnt = 0;
        String oid1 = option1.getCharacteristicSpecification().getOid();
        for (InventoryConfigSpecOption option2 : option1.getConfigSpec().getOptions()) {
            if (option2 instanceof CharInventoryConfigSpecOption) {
                String oid2 = ((CharInventoryConfigSpecOption) option2).getCharacteristicSpecification().getOid();
                if (oid1.equals(oid2)) {
                    cnt++;
                }
            }
        }
        return cnt > 1 ? true : false;
    }

    public ConfigurationSearchCriteria makeConfigurationSearchCriteria() throws ValidationException {
        return new ConfigurationSearchCriteriaImpl();
    }

    /**
     * klass is the configuration version class to search, such as PlaceConfigurationVersion. The
     * id and spec-name paths are derived from its simple name, which must contain
     * ConfigurationVersion. Results come newest version first. Any exception is logged rather than
     * thrown, and the method then returns an empty list.
     */
    public List<? extends InventoryConfigurationVersion> findConfigurations(ConfigurationSearchCriteria criteria, Class klass) throws ValidationException {
        List<InventoryConfigurationVersion> result = new ArrayList<InventoryConfigurationVersion>();
        CriteriaItem name = null;
        CriteriaItem placeId = null;
        CriteriaItem placeSpecName = null;
        CriteriaItem versionNumber = null;
        CriteriaItem versionId = null;
        long[] range = null;
        // A null criteria is replaced by a fresh one, so the criteria-based helpers and
        // getConfigState below always have an object to read.
        if (criteria == null) {
            criteria = makeConfigurationSearchCriteria();
        }
        if (criteria != null) {
            name = criteria.getName();
            placeId = criteria.getId();
            placeSpecName = criteria.getSpecName();
            versionNumber = criteria.getVersionNumber();
            versionId = criteria.getVersionId();
            range = criteria.getRange();
        }

        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(klass);
            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();

            QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(versionNumber, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(versionId, filterStr, params, values);
            // Range and extra filters are taken from the criteria object itself rather than from
            // the local copies above.
            QueryHelper.buildRange(criteria, finder);
            QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);

            // The configuration state is matched by text; applyAdditionalConfigStateFilter turns
            // the typed value into status comparisons.
            if (criteria.getConfigState() != null) {
                applyAdditionalConfigStateFilter(criteria.getConfigState().getName(),
                        (String) criteria.getConfigState().getValue(),
                        filterStr, params, values);
            }
            if (placeId != null) {
                //The item name is derived from the class name, e.g. "place.id" for PlaceConfigurationVersion
                String entityName = klass.getSimpleName();
                // Example: PlaceConfigurationVersion gives P lowercased to p, and indexOf of
                // ConfigurationVersion is 5, so substring 1 to 5 adds lace. A class name without
                // ConfigurationVersion makes indexOf return -1, so substring throws and the catch
                // below logs it.
                String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.indexOf("ConfigurationVersion"));
                // setName changes the caller's CriteriaItem in place, so the criteria object keeps
                // the derived path after this call.
                placeId.setName(updatedEntityName + ".id");
                QueryHelper.buildCriteriaItemFilter(placeId, filterStr, params, values);
            }

            if (placeSpecName != null) {
                String entityName = klass.getSimpleName();
                String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.indexOf("ConfigurationVersion"));
                // Same derivation, pointing the spec-name item at the entity's specification name,
                // for example place.specification.name.
                placeSpecName.setName(updatedEntityName + ".specification.name");
                QueryHelper.buildCriteriaItemFilter(placeSpecName, filterStr, params, values);
            }

            finder.setJPQLFilter(filterStr.toString());
            if (params.size() > 0) {
                finder.setParameters(
                        params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }
            // Sorting by versionNumber descending puts the most recent version of each
            // configuration first.
            finder.addDescendingOrdering(new String[]{"versionNumber"});
            // The inherited findMatches takes the criteria as well as the finder. The cast relies
            // on makeFinder returning an InventoryFinder; otherwise the resulting exception is
            // caught and logged.
            Collection configurations = findMatches((InventoryFinder) finder, criteria);
            result.addAll(configurations);
        } catch (Exception e) {
            log.error("", e, new Object[0]);
        } finally {
            if (finder != null) {
                finder.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
        return result;
    }

    /**
     * Checks place configuration versions only. The class of the first element decides, and any
     * other collection, or an empty one, returns false. For each version, existence is verified,
     * the place, admin state and effective date go through checkNull, and then the date and status
     * rules run. returnValue becomes true once an element finishes with no errors reported by
     * FeedbackProviderImpl.
     */
    public boolean validateConfiguration(Collection<InventoryConfigurationVersion> configurationVersions) throws ValidationException {
        boolean returnValue = false;
        try {
            Utils.checkNull(configurationVersions, log, "", new Object[]{"configurationVersions == null"});
            if (configurationVersions != null && configurationVersions.iterator().hasNext()) {
                if (configurationVersions.iterator().next() instanceof PlaceConfigurationVersion) {
                    for (InventoryConfigurationVersion configurationVersion : configurationVersions) {
                        // A version that is null, has no OID, is deleted or is transient ends the
                        // whole call with false, and later elements go unchecked.
                        if (!validateEntityExists(configurationVersion)) {
                            return false;
                        }
                        PlaceConfigurationVersion placeConfigurationVersion = connect((PlaceConfigurationVersion) configurationVersion);
                        //Place must be specified
                        Utils.checkNull(placeConfigurationVersion.getPlace(), log, "", new Object[]{"placeConfigurationVersion.getPlace() == null"});
                        //Admin State - must be specified
                        Utils.checkNull(placeConfigurationVersion.getAdminState(), log, "", new Object[]{"placeConfigurationVersion.getAdminState() == null"});
                        //Effective Date - must be specified
                        Utils.checkNull(placeConfigurationVersion.getEffDate(), log, "", new Object[]{"placeConfigurationVersion.getEffDate() == null"});

                        GeographicPlace place = placeConfigurationVersion.getPlace();
                        //Get dates
                        place.getValidFor().getStartDate();
                        Date placeEndDate = place.getValidFor().getEndDate();
                        Date configurationStartDate = placeConfigurationVersion.getEffDate();
                        Date configurationEndDate = placeConfigurationVersion.getValidFor().getEndDate();

                        Date previousStartDate = null;
                        // previousStartDate stays null when there is no previous configuration,
                        // which skips the start-order rule below.
                        if (placeConfigurationVersion.getPreviousConfiguration() != null) {
                            previousStartDate = placeConfigurationVersion.getPreviousConfiguration().getEffDate();
                        }

                        //Configuration end date must not be later than place end date
                        if (endDateSet(placeEndDate) && endDateSet(configurationEndDate) && Utils.earlierThan(placeEndDate, configurationEndDate)) {
                            log.validationException("place.invalidPlaceAndConfigurationEndDate", new IllegalStateException(), new Object[]{placeEndDate, configurationEndDate});
                        }
                        //The start date must not be later than the end date
                        if (configurationStartDate != null && endDateSet(configurationEndDate) && Utils.earlierThan(configurationEndDate, configurationStartDate)) {
                            log.validationException("place.invalidConfigurationStartAndEndDate", new IllegalStateException(), new Object[]{configurationStartDate, configurationEndDate});
                        }
                        //Config start must not be before previous config start
                        if (configurationStartDate != null && previousStartDate != null && Utils.earlierThan(configurationStartDate, previousStartDate)) {
                            log.validationException("place.invalidConfigurationStartDate", new IllegalStateException(), new Object[]{configurationStartDate});
                        }

                        ConfigurationStatus configurationStatus = placeConfigurationVersion.getConfigState();
                        //A completed or cancelled configuration must not have an end date set
                        if (endDateSet(configurationEndDate)) {
                            if (configurationStatus == ConfigurationStatus.COMPLETED || configurationStatus == ConfigurationStatus.CANCELLED) {
                                invalidConfigurationEndDateAndStatus(configurationEndDate, placeConfigurationVersion);
                            }
                        }
                        // The outcome comes from FeedbackProviderImpl.hasErrors rather than from a
                        // local flag set by the checks above.
                        if (!FeedbackProviderImpl.hasErrors()) {
                            returnValue = true;
                        }
                    }
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return returnValue;
    }

    /**
     * Fills the two caller-owned lists from the options of the item's configuration spec,
     * appending without clearing them. Spec options with no specification are dropped, and
     * characteristic options are added as they are. A null item or list logs a validation error
     * and returns without touching either list.
     */
    public void getConfigurationItemOptions(InventoryConfigurationItem aConfigurationItem, List<SpecInventoryConfigSpecOption> aSpecInventoryConfigSpecOption, List<CharInventoryConfigSpecOption> aCharInventoryConfigSpecOption) throws ValidationException {
        try {
            if (aConfigurationItem == null) {
                log.validationError("aConfigurationItem.isNull", new Object[]{"InventoryConfigurationItem"});
                return;
            }

            if (aSpecInventoryConfigSpecOption == null) {
                log.validationError("configItem.aSpecInventoryConfigSpecOption", new Object[]{"SpecInventoryConfigSpecOption"});
                return;
            }

            if (aCharInventoryConfigSpecOption == null) {
                log.validationError("aCharInventoryConfigSpecOption.isNull", new Object[]{"CharInventoryConfigSpecOption"});
                return;
            }
            // A detached item is reconnected before its configuration spec and options are read.
            if (isDetached(aConfigurationItem)) {
                aConfigurationItem = connect(aConfigurationItem);
            }

            Set<InventoryConfigSpecOption> options = null;

            options = aConfigurationItem.getConfigSpec().getOptions();
            // A null options set is treated as empty, so both lists are left as they were.
            if (options == null) {
                options = new java.util.HashSet<InventoryConfigSpecOption>();
            }

            for (InventoryConfigSpecOption option : options) {
                if (option instanceof SpecInventoryConfigSpecOption) {
                    SpecInventoryConfigSpecOption specOption = (SpecInventoryConfigSpecOption) option;
                    Specification s = specOption.getSpecification();
                    if (s != null) {
                        aSpecInventoryConfigSpecOption.add(specOption);
                    }
                } else if (option instanceof CharInventoryConfigSpecOption) {
                    aCharInventoryConfigSpecOption.add((CharInventoryConfigSpecOption) option);
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }


    /**
     * Delegates the whole collection to the place configuration manager, which performs the
     * unallocation.
     */
    public void unallocateConfigurationItems(Collection<InventoryConfigurationItem> configurationItems) throws ValidationException {
        Utils.checkNull(configurationItems, log, "", new Object[]{"configurationItems == null"});
        try {
            PlaceConfigurationManager pcMgr = PersistenceHelper.makePlaceConfigurationManager();
            pcMgr.unallocateInventoryConfigurationItems(configurationItems);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, each logging its own message:
     * null entity, empty OID, deleted, then transient.
     */
    protected boolean validateEntityExists(Persistent entity) throws ValidationException {
        if (entity == null) {
            log.validationError("configuration.isNull", new Object[]{"Entity"});
            return false;
        }
        if (Utils.isEmpty(entity.getOid())) {
            log.validationError("configuration.idRequired", new Object[]{entity.getEntityType().getSimpleName()});
            return false;
        }
        if (entity.isDeleted()) {
            log.validationError("resource.deleted", new Object[]{entity.getEntityType().getSimpleName(), entity.getOid()});
            return false;
        }
        if (entity.isTransient()) {
            log.validationError("resource.transient", new Object[]{entity.getEntityType().getSimpleName(), entity.getOid()});
            return false;
        }
        return true;
    }

    /**
     * Example: a date one day before the maximum date returns true. A date on the maximum date's
     * day at any time returns false, as does a later date or null.
     */
    protected boolean endDateSet(Date endDate) throws ValidationException {
        //If End Date is null or MAXDate then it is not set
        //If End Date is > MAXDate then END Date is invalid
        if (endDate != null && (!Utils.equalsIgnoreTime(endDate, PersistenceHelper.getMaxDate())) &&
                !Utils.laterThan(endDate, PersistenceHelper.getMaxDate())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Reports an end date on a version whose status does not allow one. The message carries the
     * end date and the status text built by StatusUtils.
     */
    protected void invalidConfigurationEndDateAndStatus(Date endDate, InventoryConfigurationVersion configuration) throws ValidationException {
        log.validationError("place.invalidConfigurationEndDateAndStatus",
                new Object[]{
                        endDate,
                        StatusUtils.getStatusMessage(typeRegistry, configuration)});
    }

    /**
     * Unlike the method above, this report passes an IllegalStateException together with the
     * status text.
     */
    protected void invalidConfigurationStatus(PlaceConfigurationVersion configuration) throws ValidationException {
        log.validationError("place.invalidConfigurationStatus",
                new IllegalStateException(), new Object[]{StatusUtils.getStatusMessage(typeRegistry, configuration)});
    }


    /**
     * Turns free text for a configuration state into a JPQL clause. Each ConfigurationStatus whose
     * localized name, or raw value when no message exists, contains the text ignoring case adds an
     * equality test, and the tests are joined by OR. A null or empty value adds nothing to
     * filterStr, params or values.
     */
    private static void applyAdditionalConfigStateFilter(String paramName, String paramValue, StringBuilder filterStr, List<String> params, List<Object> values) {
        if (paramValue != null && !paramValue.equals("")) {
            StringBuilder filter = new StringBuilder();
            // The filter starts as one parenthesis, so a length above 1 means a comparison is
            // already written and the next one needs OR.
            filter.append("(");
            for (ConfigurationStatus e : ConfigurationStatus.values()) {
                String localizedValue = MessageResource.getMessage(e);
                if (localizedValue == null || localizedValue.equals("")) {
                    localizedValue = e.getValue();
                }
                // Both sides are uppercased, so the match ignores case. Any substring counts, so
                // short text can match several statuses and produce several OR terms.
                localizedValue = localizedValue.toUpperCase();
                if (localizedValue.contains(paramValue.toUpperCase())) {
                    if (filter.length() > 1) {
                        filter.append(" OR ");
                    }
                    //noinspection SuspiciousMethodCalls
                    String itemNameParam = QueryHelper.createParam(params, paramName);
                    filter.append(QueryHelper.DEFAULT_PREFIX + "." + paramName + " = :" + itemNameParam);
                    params.add(itemNameParam);
                    values.add(e);
                }
            }
            // When no status matched, the clause is kept rather than dropped: it requires a state
            // outside every ConfigurationStatus value, with one parameter per status.
            if (filter.length() < 2) {
                filter.append(QueryHelper.DEFAULT_PREFIX + "." + paramName + " NOT IN (");
                int i = 0;
                for (ConfigurationStatus e : ConfigurationStatus.values()) {
                    if (i > 0) {
                        filter.append(",");
                    }
                    i++;
                    //noinspection SuspiciousMethodCalls
                    String param = QueryHelper.createParam(params, paramName);
                    filter.append(":" + param);
                    params.add(param);
                    values.add(e);
                }
                filter.append(")");
            }

            // After the closing parenthesis the filter exceeds two characters in both branches, so
            // it is appended, with AND in front when the buffer already holds a filter.
            filter.append(")");
            if (filterStr.length() > 0 && filter.length() > 2) {
                filterStr.append(" AND ");
            }
            if (filter.length() > 2) {
                filterStr.append(filter);
            }
        }

    }


}
