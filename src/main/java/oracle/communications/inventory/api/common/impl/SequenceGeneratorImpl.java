package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.entity.EntityIdentificationSpecification;
import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.inventory.api.entity.SequenceSpecification;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.SequenceNotFoundException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.specification.SequenceSpecSearchCriteria;
import oracle.communications.inventory.api.specification.impl.SequenceSpecSearchCriteriaImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Provides methods for working with Sequence Specifications and generation of 
 * sequential values.
 *
 */
public class SequenceGeneratorImpl extends BaseInvManager implements SequenceGenerator {

    private static Log log = LogFactory.getLog();

    // default sequence generator context name if sequenceGenerator.next(context) is not called
    private static final String NULL_CONTEXT_NAME = "UIM_GLOBAL_SEQ";
    /**
     * Upper bound for values from the int nextValue methods. A request fails when its last value,
     * start + quantity - 1, exceeds it: start 999998 with quantity 3 ends at 1000000, so -1 or an
     * empty list is returned.
     */
    private static final int MAX_VALUE = 999999;
    
    /**
     * Static, so one lock and one map serve every instance in the JVM. The map records contexts
     * whose database sequence was already created here; entries are never removed.
     */
    static Object sequenceGenLockObject = new Object();
    static ConcurrentHashMap sequenceAlreadyGeneratedMap = new ConcurrentHashMap();
  
    /**
     * Instantiates a new sequence specification object.
     *
     * @return the sequence specification
     *
     * @throws InstantiationException the instantiation exception
     * @throws IllegalAccessException the illegal access exception
     */
    @Override
    public SequenceSpecification makeSequenceSpecification() throws InstantiationException, IllegalAccessException {
        return makeEntity(SequenceSpecification.class);
    }

    @Override
    public SequenceSpecSearchCriteria makeSequenceSpecSearchCriteria() {
        return new SequenceSpecSearchCriteriaImpl();
    }

    /**
     * Generates sequential long number across the system (uses UIM Global sequence counter).
     *
     * @return  returns long number (0 - Long.Max_Value)
     */
    @Override
    public long next() {
        // Every caller of next() shares the one sequence named by NULL_CONTEXT_NAME.
        return next(NULL_CONTEXT_NAME);
    }

    /**
     * Generates sequential long number across specified context
     *
     * @param context context id (at most 30 characters) used as part of unique identification of sequence counter
     * @return  returns long number (0 - Long.Max_Value)
     */
    @Override
    public long next(String context) {
        // 0 is what every failure path below returns.
        long sequenceValue = 0;
        SequenceHelper sequenceHelper = new SequenceHelper();
        try {
            // Context names longer than 30 characters are logged and return 0 without touching the
            // database. A null context fails here, is logged by the last catch and also returns 0.
            if (context.length() <= 30) {
                sequenceValue = sequenceHelper.getNextValue(context);
            } else {
                log.error("contextLengthInvalid");
                return sequenceValue;
            }
        } catch (SequenceNotFoundException snfe) {
            // create the missing database sequence once per context
            synchronized (sequenceGenLockObject) {
                // Check and create run under one static lock, so threads that all miss the same
                // sequence create it only once per JVM. The map is set only after
                // processDBSequence returns, so a failed creation is tried again on a later call.
                if (sequenceAlreadyGeneratedMap.get(context) == null) {
                    DatabaseSequence sequence = new DatabaseSequence();
                    sequence.setSequenceName(context);
                    // An exception thrown here leaves this catch block and is not caught by the
                    // catch (Exception) below, so it reaches the caller instead of turning into a
                    // 0 result.
                    sequenceHelper.processDBSequence(sequence);
                    sequenceAlreadyGeneratedMap.put(context, Boolean.TRUE);
                }
                // The retry stays inside the lock. If it still fails, the error is logged and 0 is
                // returned.
                try {
                    sequenceValue = sequenceHelper.getNextValue(context);
                } catch (Throwable t) {
                    log.error("", t);
                }
            }
        } catch (Exception e) {
            log.error("", e);
        }

        return sequenceValue;
    }

    /**
     * Creates sequence specification
     *
     * @param sequenceSpecification - the sequence specification to create
     *
     * @throws InstantiationException the instantiation exception
     * @throws IllegalAccessException the illegal access exception
     */
    @Override
    public void createSequenceSpecification(SequenceSpecification sequenceSpecification) throws InstantiationException, IllegalAccessException {
        
        Utils.checkNull(sequenceSpecification, log, true, "", new Object[]{"The sequenceSpecification parameter can not be null."});

        // validate does not throw; it reports problems through log.error. The entity is created
        // only when the feedback provider reports no errors.
        validate(sequenceSpecification, true);

        if (!FeedbackProviderImpl.hasErrors()) {
            createEntity(sequenceSpecification);
        }
    }

    /**
     * Updates sequence specification
     *
     * @param sequenceSpecification - the sequence specification to update
     *
     * @throws InstantiationException the instantiation exception
     * @throws IllegalAccessException the illegal access exception
     */
    @Override
    public void updateSequenceSpecification(SequenceSpecification sequenceSpecification)
            throws InstantiationException, IllegalAccessException {

        Utils.checkNull(sequenceSpecification, log, true, "", new Object[]{"The sequenceSpecification parameter can not be null."});

        // Same gate as create, but validate skips the duplicate-name check for updates.
        validate(sequenceSpecification, false);

        if (!FeedbackProviderImpl.hasErrors()) {
            updateEntity(sequenceSpecification);
        }
    }

    /**
     * Deletes sequence specifications
     *
     * @param sequenceSpecifications [] - the sequence specifications to delete
     *
     * @throws InstantiationException the instantiation exception
     * @throws IllegalAccessException the illegal access exception
     */
    @Override
    public void deleteSequenceSpecifications(SequenceSpecification[] sequenceSpecifications) throws InstantiationException, IllegalAccessException {

        Utils.checkNull(sequenceSpecifications, log, true, "", new Object[]{"The sequenceSpecification parameter can not be null."});

        // One referenced specification blocks deletion of the whole array, since hasErrors is
        // checked once for all of them.
        validateDelete(sequenceSpecifications);

        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        deleteEntity(sequenceSpecifications);

    }


    /**
     * Gets the sequence specification.
     *
     * @param name the name
     *
     * @return the sequence specification
     */
    public SequenceSpecification getSequenceSpecification(String name) {

        Collection<SequenceSpecification> sequenceSpecifications;

        Finder f = PersistenceHelper.makeFinder();
        try {
            sequenceSpecifications =
                    f.findByName(SequenceSpecification.class, name);

            // Returns the first match, or null when there is none. The finder is closed on both
            // paths.
            if (sequenceSpecifications == null || !sequenceSpecifications.iterator().hasNext()) {
                return null;
            } else {
                return sequenceSpecifications.iterator().next();
            }
        } finally {
            close(f);
        }
    }

    /**
     * Finds all sequence specifications matching specified search criteria.
     *
     * @param criteria The search criteria
     *
     * @return List the found sequence specifications
     *
     * @throws Exception on failure to retrieve the sequence specifications
     */
    @Override
    public List<SequenceSpecification> findSequenceSpecifications(SequenceSpecSearchCriteria criteria) throws Exception {

        List<SequenceSpecification> result = new ArrayList<SequenceSpecification>();

        CriteriaItem name = null;
        CriteriaItem minValue = null;
        CriteriaItem maxValue = null;
        CriteriaItem incrementValue = null;
        CriteriaItem description = null;
        CriteriaItem startDate = null;
        CriteriaItem endDate = null;
        long[] range = null;

        // A null criteria adds no filters here.
        if (criteria != null) {
            name = criteria.getName();
            minValue = criteria.getMinValue();
            maxValue = criteria.getMaxValue();
            incrementValue = criteria.getIncrementValue();
            description = criteria.getDescription();
            range = criteria.getRange();
            startDate = criteria.getStartDate();
            endDate = criteria.getEndDate();

        }

        // build filter query
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();

            finder.setResultClass(SequenceSpecification.class);

            // Each set criterion appends its clause to filterStr and its names and values to
            // params and values in the same order, which setParameters below relies on.
            if (name != null && name.isValueSet()) {
                filterStr = name.extractCriteria(params, values, filterStr);
            }

            if (minValue != null && minValue.isValueSet()) {
                filterStr = minValue.extractCriteria(params, values, filterStr);
            }
            if (maxValue != null && maxValue.isValueSet()) {
                filterStr = maxValue.extractCriteria(params, values, filterStr);
            }
            if (incrementValue != null && incrementValue.isValueSet()) {
                filterStr = incrementValue.extractCriteria(params, values, filterStr);
            }
            if (description != null && description.isValueSet()) {
                filterStr = description.extractCriteria(params, values, filterStr);
            }
            if (startDate != null && startDate.isValueSet()) {
                filterStr = startDate.extractCriteria(params, values, filterStr);
            }
            if (endDate != null && endDate.isValueSet()) {
                filterStr = endDate.extractCriteria(params, values, filterStr);
            }

            QueryHelper.buildRange(criteria, finder);

            QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);

            finder.setJPQLFilter(filterStr.toString());
            // Parameters are set only when some criterion added one.
            if (params.size() > 0) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            // Ordering by name gives paged results a stable order.
            finder.addAscendingOrdering(new String[]{"name"});

            // setRange runs after QueryHelper.buildRange, so a range from the criteria with two
            // non-negative bounds is applied last. A shorter array or a negative bound is ignored
            // here.
            if (range != null && range.length >= 2) {
                if (range[0] >= 0 && range[1] >= 0) {
                    finder.setRange(range[0], range[1]);
                }
            }

            Collection<SequenceSpecification> specs = findMatches((InventoryFinder) finder, criteria);
            result.addAll(specs);

        } finally {
            close(finder);
        }

        return result;
    }

    /**
     * Validates
     *
     * @param sequenceSpecification  sequence specification
     * @param isNew  new or not
     */
    private void validate(SequenceSpecification sequenceSpecification, boolean isNew) {

         // Can not create a spec with the same name as an existing specification
        if (isNew) {
            // The duplicate-name check runs only on create, so an update may keep its own name.
            Collection<SequenceSpecification> sequenceSpecifications;
            Finder f = PersistenceHelper.makeFinder();
            try {
                sequenceSpecifications = f.findByName(SequenceSpecification.class, sequenceSpecification.getName());

                if (sequenceSpecifications.size() > 0) {
                    log.error("specification.sequence.alreadyExists", new Object[]{sequenceSpecification.getName()});
                }
            } finally {
                close(f);
            }
        }

        // An increment of zero or less is reported here.
        if (sequenceSpecification.getIncrementValue() <= 0) {
            log.error("specification.sequence.mustBeGreaterThanZero");
        }

        // The min/max check applies only when maxValue is positive. Min 10 with max 10 is
        // reported, while max 0 skips the check.
        if ((sequenceSpecification.getMaxValue() > 0) && (sequenceSpecification.getMinValue() >=sequenceSpecification.getMaxValue())) {
            log.error("specification.sequence.minMustBeGreaterThanMax");
        }

         // Validate the date range for this spec
        if (!sequenceSpecification.getValidFor().isStartDateBeforeEndDate()) {
            log.error("specification.sequence.startMustBeBeforeEnd");
        }
    }
    
    /**
     * Generates the next child id for the parent.
     * 
     * The generated id is the parent id plus the number of children existing plus one. If a child
     * with that id already exists, the next number is tried until a free id is found.
     * 
     * @param parent parent resource
     * @param children child resources
     * @return the generated id, or null if parent or children is null
     */
    @Override
    public String nextId(Resource parent, Collection<? extends Resource> children) {
        // Null parent or children give null. An empty collection gives the parent id + "-1".
        String id = null;
        if(parent == null) return id;
        if(children == null) return id;
        HashSet<String> ids = new HashSet<>(children.size());
        for(Resource child : children) {
            ids.add(child.getId());
        }
        // Unlike the Map variant, the returned id is not recorded, so two calls with the same
        // unchanged children return the same id.
        id = generateNext(parent.getId(), ids, children.size() + 1);
        return id;
    }

    /**
     * Generates the next id
     * 
     * @param parentIdentifier parent id
     * @param children child resources
     */
    @Override
    public String nextId(String parentIdentifier, Collection<? extends Resource> children) {
        String id = null;
        if(parentIdentifier == null) return id;
        if(children == null) return id;
        HashSet<String> ids = new HashSet<>(children.size());
        for(Resource child : children) {
            ids.add(child.getId());
        }
        // Same numbering as the Resource variant, using the given string as the prefix.
        id = generateNext(parentIdentifier, ids, children.size() + 1);
        return id;
    }

    /**
     * Returns the next id
     * 
     * @param parentId parent id
     * @param ids ids
     * @param seq sequence
     * 
     * @return the generated id
     */
    private String generateNext(String parentId, HashSet<String> ids, long seq) {
        String id  = parentId + "-" + String.valueOf(seq);
        // With parent "P" and children "P-1" and "P-3", seq starts at 3; "P-3" is taken, so "P-4"
        // is returned.
        if(ids.contains(id))  id = generateNext(parentId, ids, seq + 1);
        return id;
    }

    /**
     * Generates the next child id for the parent and adds it to currentChildIDs.
     * 
     * The id is composed of the parent id plus the number of children existing plus one. If that id
     * is already taken, the next number is tried until a free id is found.
     * 
     * @param parent parent resource
     * @param currentChildIDs ids of the existing children
     * @return the generated id, or null if parent or currentChildIDs is null
     */
    @Override
    public String nextId(Resource parent, Map<String, String> currentChildIDs) {
        if(parent != null && currentChildIDs != null) {
            // The search starts at size + 1 and skips taken ids. The chosen id is put into the
            // map, so repeated calls with the same map never return the same id.
            String id = generateNext(parent.getId(), currentChildIDs, currentChildIDs.size() + 1);
            currentChildIDs.put(id, id);
            return id;
        }
        return null;
    }
    
    /**
     * Returns the next id
     * 
     * @param parentId parent id
     * @param currentChildIDs current child ids
     * @param seq next sequence to use
     * 
     * @return the generated id
     */
    private String generateNext(String parentId, Map<String, String> currentChildIDs, long seq) {
        String id  = parentId + "-" + String.valueOf(seq);
        // A key mapped to a null value counts as free. Each taken id in a consecutive run adds one
        // level of recursion.
        if(currentChildIDs.get(id) != null)  id = generateNext(parentId, currentChildIDs, seq + 1);
        return id;
    }


    /**
     * Validates delete
     * 
     * @param sequenceSpecifications seqeunce specifications to validate for delete
     */
    private void validateDelete(SequenceSpecification[] sequenceSpecifications) {

        // An empty array skips all checks.
        if (!Utils.isEmpty(sequenceSpecifications)) {
            // The attached copies replace the passed array before they are used as query
            // parameters.
            sequenceSpecifications = this.attach(sequenceSpecifications);
            Collection seqSpecs;

            Finder f = PersistenceHelper.makeFinder();
            try {
                for (SequenceSpecification sequenceSpecification : sequenceSpecifications) {
                    // Check if there are any entity identification specifications using this sequence specification
                    f.setResultClass(EntityIdentificationSpecification.class);
                    f.setJPQLFilter("o.sequenceSpecification = :sequenceSpecificationParam");
                    f.setParameters(new String[]{"sequenceSpecificationParam"}, new Object[]{sequenceSpecification});

                    seqSpecs = f.findMatches();
                    if (seqSpecs.size() > 0) {
                        log.error("specification.sequence.cannotDeleteEntityIdSpecExist", new IllegalArgumentException(), new Object[]{sequenceSpecification.getName()});
                    }

                }
            } finally {
                if (f != null) {
                    f.close();
                    f = null;
                }
            }
        }
    }
    


    /**
     * Returns the next sequential long value for the specified specification name and context.
     * <p>
     * The sequence used is context + "_" + getSequenceSpecification(specificationName).getEntityId(), ie, is unique by specification name and context.
     * </p>
     * <p>
     * This prevents the need for callers to have to concatenate the full sequence name themselves.
     * </p>
     * Logs an error when
     * <ul>
     * <li> The context is null.</li>
     * <li> The context name exceeds 10 characters</li>
     * <li> The specification does not exist</li>
     * <li> The combination of the specification name with the context name exceeds 30 characters</li>
     * </ul>
     *
     * @param specificationName  ties to a SequenceSpecification name.
     * @param context used to obtain unique sequence id for the supplied specificationName.
     * @return the next sequential value
     */
    @Override
    public long next(String specificationName, String context) {
        // 0 is returned when the context is null, the specification is missing or generation
        // fails.
        long nextValue = 0;

        try {
            if (context == null) {
                log.error("resource.id.contextNull");
            } else {
                // An over-long context is only logged here. Generation still goes ahead, and the
                // 30-character limit in next(String) is what rejects the combined name.
                if (context.length() > 10) {
                    log.error("resource.id.contextWithSpecLengthInvalid");
                }
                SequenceSpecification spec = getSequenceSpecification(specificationName);
                if (spec != null) {
                    // The sequence name is the context, "_" and the spec's entity id, so context
                    // "ABC" with entity id 12345 gives "ABC_12345". next(String) refuses names
                    // over 30 characters, so the context and the id together must fit.
                    String sequenceName = context + "_" + spec.getEntityId();

                    nextValue = next(sequenceName);
                } else {
                    log.error("resource.id.sequenceSpecNotFound", new Object[]{specificationName});
                }
            }
        } catch (Exception e) {
            log.error("", e);
        }

        return nextValue;
    }
    
     /**
     * Returns sequence starting number for a specific process/context, based on requested incrementing sequence value and quantity.
     * Incrementing a specific process/context by a requested quantity, the beginning of the incremented number is returned.
     * @param process (associated to an entity type)
     * @param context the sequence context
     * @param quantity (specifies number of sequence numbers needed, min 1)
     * @return <code>int</code> beginning of the incremented process/context
     */
    @Override
    public int nextValue(SequenceProcessType process, String context, int quantity) {

        // -1 is passed through to SequenceHelper as the starting value. The result is -1 when no
        // block could be reserved.
        int nextValue = nextValue(process, context, quantity, -1);
        if ((nextValue + quantity - 1) > MAX_VALUE) {
            //Not enough sequence values remaining
            nextValue = -1;
            log.error("sequence.maxValue", new Object[]{process, context});
        }
        return nextValue;
    }

    /**
     * Returns sequence starting number for a specific process/context, based on requested incrementing sequence value and quantity.
     * Incrementing a specific process/context by a requested quantity, the beginning of the incremented number is returned.
     *
     * @param process (associated to an entity type)
     * @param context the sequence context
     * @param quantity (specifies number of sequence numbers needed, min 1)
     * @param startingValue the starting sequence value for a specific process/context.
     * @return the next sequential int value
     */
    @Override
    public int nextValue(SequenceProcessType process, String context, int quantity, int startingValue) {
        // -1 is returned on any exception or when the block would pass MAX_VALUE.
        int nextValue = -1;
        SequenceHelper sequenceHelper = new SequenceHelper();

        try {
            nextValue = sequenceHelper.getNextValue(process, context, quantity, startingValue);
            // Start 999999 with quantity 1 ends at 999999 and passes; quantity 2 ends at 1000000
            // and fails.
            if ((nextValue + quantity - 1) > MAX_VALUE) {
                //Not enough sequence values remaining
                nextValue = -1;
                log.error("sequence.maxValue", new Object[]{process, context});
            }
        } catch (Exception e) {
            log.error("", e);
        }
        return nextValue;
    }
    
    /**
     * Returns sequence starting number or list of starting number for a specific process/context,
     * based on requested incrementing sequence value and quantity.
     * <p>
     * Incrementing a specific process/context by a requested quantity, the beginning of the incremented
     * number is returned. If nonContiguousValues is set to true, nonContiguous values are returned.
     * </p>
     *
     * @param process (associated to an entity type)
     * @param context the sequence context
     * @param quantity (number of sequence numbers needed, min 1) calculated list request
     * @return  <code>ArrayList</code> list of <code>int</code> of reserved sequence numbers.
     */
    @Override
    public ArrayList<Integer> nextValue(SequenceProcessType process, String context, int quantity, boolean nonContiguousValues) {
        return nextValue(process, context, quantity, -1, nonContiguousValues);
    }

    /**
     * Returns the next sequential value or multiple next values for the specified process,
     * context and quantity reserved after an incremented startingValue
     * <p>
     * Incrementing a specific process/context by a requested quantity, the beginning of the
     * incremented number is returned. If nonContiguousValues is set to true, a list of
     * nonContiguous values is returned.
     * </p>
     *
     * @param process    (associated to an entity type)
     * @param context   the sequence context
     * @param quantity  (number of sequence numbers needed is a calculated quantity, min 1)
     * @param startingValue  (the starting sequence value for a specific process/context)
     * @param nonContiguousValues (true for multiple nonContiguous values or false for a single range
     * @return the next sequential value
     */
    @Override
    public ArrayList<Integer> nextValue(SequenceProcessType process, String context, int quantity, int startingValue,
            boolean nonContiguousValues) {
        ArrayList<Integer> values = new ArrayList<>();
        SequenceHelper sequenceHelper = new SequenceHelper();

        try {
            if (nonContiguousValues) {
                // Values from the non-contiguous path are not compared with MAX_VALUE inside this
                // branch.
                values = sequenceHelper.nextNonContiguousValues(process, context, quantity, startingValue);
            } else {
                //Return a range of sequential values
                int nextValue = sequenceHelper.getNextValue(process, context, quantity, startingValue);
                // On overflow nothing is added, so the list stays empty.
                if ((nextValue + quantity - 1) > MAX_VALUE) {
                    //Not enough sequence values remaining
                    log.error("sequence.maxValue", new Object[]{process, context});
                } else {
                    int size = quantity;
                    for (int i = 0; i < size; i++) { //Convert from int to Integer using auto boxing
                        values.add(nextValue + i);
                    }

                }
            }
        } catch (Exception e) {
            log.error("", e);
        }
        //Check if the nextValue is greater than the maximum
        if (values.size() > 0) {
            Integer lastValue = values.get(values.size() -1);
            if (lastValue > MAX_VALUE) {
                //Not enough sequence values remaining
                log.error("sequence.maxValue", new Object[]{process, context});
                values.clear();
            }
        }
        return values;
    }

    /**
     *  Preformat the context of a nextValue call with key value pairs for process.
     *  <ul>
     *  <li> The format is <em>key</em>|<em>value</em>|<em>key</em>|<em>value</em> using the | symbol as a separator.</li>
     *  </ul>
     *
     *<div> <strong>Example Usage</strong> SequenceGenerator sq = session.getSequenceGenerator();  </div>
     *<div> 1) CUST_ID or PROD_ID <br>String context = sq.getContext("CUSTOMERID", customerId);<br>String context = sq.getContext("PRODUCTID", productId);</div>
     *<div> 2) CUST_ID or PROD_ORDER_ID <br>String context = sq.getContext("CUSTOMERID", customerId, "REGISTERBY", serviceId);<br>String contextPo = sq.getContext("ORDERBY", customerId, "ORDERDATE", "20151201");</div>
     *<div> 3) HOST_ID<br>String context = sq.getContext("ZONE", zoneId);</div>
     *<div> 4) Specification id and host id</div>
     *<div>String context = sq.getContext("PROFILESPEC", profileId, "HOST", serviceId);
     *
     * @param keyValues - to be reduced to a string separated by |
     * @return formatted context
     */
    @Override
    public String getContext(String... keyValues) {
        // Joins all arguments with '|' and adds no trailing separator, so getContext("ZONE", "7")
        // gives "ZONE|7". Values are not escaped, and a null argument is appended as "null".
        final StringBuilder context =  new StringBuilder();
        int i =1;
        for (String value : keyValues) {
            context.append(value);
            if (i < keyValues.length) {
                context.append('|');
            }
            i++;
        }
        return context.toString();
    }

  }
