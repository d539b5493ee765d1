/*
 * Manages extension points, the rule sets attached to them, and the classes they are enabled for.
 * Each create, update and delete of these persistent entities is paired with upkeep of a shared
 * cache of extension points keyed by signature. Queries build JPQL filters on a Finder that is
 * closed in a finally block. findExtensionPointFromCache reads the cache and
 * findExtensionPointFromDataStore fills it on a miss, caching a placeholder named DUMMY_EXT_NAME
 * when nothing matches. The write methods evict or replace the entry for the affected signature so
 * the next lookup reloads it, and every batch method skips null array elements.
 */
package oracle.communications.inventory.extensibility.rules.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.EnabledExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.framework.cache.CacheManager;
import oracle.communications.inventory.api.framework.cache.impl.CacheManagerImpl;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;
import oracle.communications.inventory.extensibility.rules.ExtensionPointSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.EntityField;

public class ExtensionPointManagerImpl extends BaseInvManager implements ExtensionPointManager {
    /**
     * The logger is registered under the ExtensionPointManager interface rather than this class,
     * so the interface's log settings govern what this implementation writes.
     */
    private static Log log = LogFactory.getLog(ExtensionPointManager.class);
    /**
     * Sampled once when the manager is constructed, so a log level changed later does not switch
     * this instance's cache debug messages on or off; the query methods test the level on each
     * call instead.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    /**
     * Name given to the placeholder extension point that findExtensionPointFromDataStore caches
     * for a signature with no stored match, so repeated lookups of that signature are answered
     * from the cache.
     */
    private static final String DUMMY_EXT_NAME = "DUMMY_EXT_NAME";

    @Override
    public ExtensionPointSearchCriteria makeExtensionPointSearchCriteria()
            throws InstantiationException, IllegalAccessException {
        return new ExtensionPointSearchCriteriaImpl();
    }

    @Override
    public ExtensionPoint makeExtensionPoint()
            throws InstantiationException, IllegalAccessException {
        return makeEntity(ExtensionPoint.class);
    }

    @Override
    public RuleSetEntity makeRuleSetEntity()
            throws InstantiationException, IllegalAccessException {
        return makeEntity(RuleSetEntity.class);
    }

    @Override
    public List<ExtensionPoint> createExtensionPoint(ExtensionPoint... extensionPoints)
            throws InstantiationException, IllegalAccessException {
        Utils.checkNull(extensionPoints, log, "", "extensionPoints == null");
        List<ExtensionPoint> list = new ArrayList<>();
        for (int i = 0; i < extensionPoints.length; ++i) {
            ExtensionPoint extensionPoint = extensionPoints[i];

            // Null elements are skipped, so the returned list can be shorter than the input array.
            if (extensionPoint == null)
                continue;
            extensionPoint = createEntity(extensionPoint);
            list.add(extensionPoint);
        }
        return list;
    }

    @Override
    public List<ExtensionPoint> updateExtensionPoint(ExtensionPoint... extensionPoints)
            throws InstantiationException, IllegalAccessException {
        Utils.checkNull(extensionPoints, log, "", "extensionPoints == null");
        List<ExtensionPoint> list = new ArrayList<>();
        for (int i = 0; i < extensionPoints.length; ++i) {
            ExtensionPoint extensionPoint = extensionPoints[i];

            if (extensionPoint == null)
                continue;
            // The entity returned by updateEntity is used from here on; the cache entry for its
            // signature is replaced only if one already exists (see
            // updateCachedExtensionPoint(String, ExtensionPoint)).
            extensionPoint = updateEntity(extensionPoint);
            updateCachedExtensionPoint(extensionPoint.getSignature(), extensionPoint);
            list.add(extensionPoint);
        }
        return list;
    }

    @Override
    public void deleteExtensionPoint(ExtensionPoint... extensionPoints)
            throws RelationshipConstraintViolationException {
        Utils.checkNull(extensionPoints, log, "", "extensionPoints == null");
        for (int i = 0; i < extensionPoints.length; ++i) {
            ExtensionPoint extensionPoint = extensionPoints[i];

            if (extensionPoint == null)
                continue;
            // The cache entry is evicted before the delete, while the signature can still be read
            // from the entity; a later lookup of this signature then goes to the data store.
            deleteCachedExtensionPoint(extensionPoint.getSignature());
            deleteEntity(extensionPoint);
        }
    }

    @Override
    public List<ExtensionPoint> findExtensionPoints(ExtensionPointSearchCriteria criteria)
            throws Exception {
        if (log.isDebugEnabled())
            log.debug("", new Object[] { " findExtensionPoints() from finder" });
        List<ExtensionPoint> result = new ArrayList<>();

        CriteriaItem name = null;
        CriteriaItem description = null;
        CriteriaItem signature = null;

        long[] range = null;

        // A null criteria leaves all three items and the range null, so the query has no filter
        // and no paging and returns every extension point sorted by name.
        if (criteria != null) {
            name = criteria.getName();
            description = criteria.getDescription();
            signature = criteria.getSignature();
            range = criteria.getRange();
        }
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            boolean hasParams = false;
            finder.setResultClass(ExtensionPoint.class);
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            // Each call adds to the shared filter text and to the params and values lists, which
            // grow in step so each parameter name lines up with its value when they are bound
            // below.
            QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);

            QueryHelper.buildCriteriaItemFilter(description, filterStr, params, values);

            QueryHelper.buildCriteriaItemFilter(signature, filterStr, params, values);

            finder.setJPQLFilter(filterStr.toString());
            // filterStr is never null here, so the length test alone decides; parameters are bound
            // only when some clause was added to the filter.
            if ((filterStr != null) && (filterStr.length() > 0)) {
                finder.setParameters(params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }

            finder.addAscendingOrdering(
                    new String[]{"name"});
            if (criteria != null) {
                // Applies the paging range carried by the criteria; with a null criteria this step
                // is skipped and all matches are returned.
                QueryHelper.buildRange(criteria, finder);
            }
            Collection extensionPoints = finder.findMatches();
            // Matches are copied into a new list before the finder is closed in the finally block.
            result.addAll(extensionPoints);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }

        return result;
    }

    @Override
    public List<EnabledExtensionPoint> findEnabledExtensionPoints(Class associatedClass)
            throws Exception {
        if (log.isDebugEnabled())
            log.debug("", new Object[]{" findEnabledExtensionPoints() from finder"});
        Utils.checkNull(associatedClass, log, "", new Object[]{"associatedClass == null"});
        List<EnabledExtensionPoint> result = new ArrayList();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            TypeRegistry tr = PersistenceHelper.getTypeRegistry();
            // The filter compares the stored className with the name of the persistence interface
            // the type registry maps associatedClass to, not with associatedClass's own name.
            Class intf = tr.interfaceFor(associatedClass);
            finder.setResultClass(EnabledExtensionPoint.class);

            finder.setJPQLFilter("o.className = :pClassName");
            finder.setParameters(new String[]{"pClassName"}, new Object[]{intf.getName()});

            // Results are ordered by the name of the extension point that each enabled row refers
            // to.
            finder.addAscendingOrdering(new String[]{"o.extensionPoint.name"});
            Collection extensionPoints = finder.findMatches();
            result.addAll(extensionPoints);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    @Override
    public List<ExtensionPointRuleSet> findExtensionPointRuleSet(String extensionPoint, String ruleset, String specName)
            throws InstantiationException, IllegalAccessException {
        if (log.isDebugEnabled())
            log.debug("", new Object[]{" findExtensionPointRuleSet() from finder"});
        // The extension point and rule set names are required; specName may be null and selects
        // the specification clause below.
        Utils.checkNull(extensionPoint, log, "extensibility.extensionPointNotSpecified", new Object[0]);

        Utils.checkNull(ruleset, log, "extensibility.ruleSetNotSpecified", new Object[0]);

        List<ExtensionPointRuleSet> result = new ArrayList<>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            List<String> params = new ArrayList<>();
            List<Object> values = new ArrayList<>();

            // Both names are matched exactly; the specification clause added below narrows the
            // match further.
            String filter = "o.extensionPoint.name = :pExtensionPoint  AND o.ruleSetEntity.name = :pRuleset";

            params.add("pExtensionPoint");
            params.add("pRuleset");
            values.add(extensionPoint);
            values.add(ruleset);

            // A non-null specName keeps only rows whose specification has that name, and a null
            // one keeps only rows with no specification, so a row bound to a specification never
            // matches a null specName. For example, ("ep", "rs", null) binds two parameters and
            // appends "AND o.specification IS NULL".
            if (specName != null) {
                TypeRegistry tr = PersistenceHelper.getTypeRegistry();
                filter = filter + " AND o.specification IS NOT NULL AND o.specification.name = :pSpecName";

                params.add("pSpecName");
                values.add(specName);
            }
            else {
                filter = filter + " AND o.specification IS NULL";
            }

            finder.setResultClass(ExtensionPointRuleSet.class);
            finder.setJPQLFilter(filter);
            finder.setParameters(params.toArray(new String[params.size()]),
                    values.toArray(new Object[values.size()]));
            Collection extensionPointRulesets = finder.findMatches();
            result.addAll(extensionPointRulesets);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }


    @Override
    public ExtensionPointRuleSet makeExtensionPointRuleSet()
            throws InstantiationException, IllegalAccessException {
        return makeEntity(
                ExtensionPointRuleSet.class);
    }


    @Override
    public ExtensionPointRuleSet createExtensionPointRuleSet(String extensionPoint, String ruleset, ExtensionPointRuleSetType type, int sequence, String specName, boolean checkDuplicate)
            throws InstantiationException, IllegalAccessException {
        Utils.checkNull(extensionPoint, log, "extensibility.extensionPointNotSpecified");
        Utils.checkNull(ruleset, log, "extensibility.ruleSetNotSpecified");
        Utils.checkNull(type, log, "extensibility.extensionTypeNotSpecified", new Object[0]);
        // With checkDuplicate set, an existing row with the same extension point, rule set and
        // specification name is reported through log.exception before the names are resolved; the
        // check uses the same query as findExtensionPointRuleSet, so type and sequence play no
        // part in it.
        if (checkDuplicate) {
            List<ExtensionPointRuleSet> l = findExtensionPointRuleSet(extensionPoint, ruleset, specName);
            if (!Utils.isEmpty(l)) {
                log.exception("extensibility.duplicatedExtensionPointRuleSet", new IllegalArgumentException(),
                        new Object[]{extensionPoint, ruleset, specName});
            }
        }
        // One finder serves all three name lookups and is closed in the finally block whether or
        // not they succeed.
        Finder finder = null;
        ExtensionPointRuleSet result = null;
        try {
            finder = PersistenceHelper.makeFinder();

            // Each name is resolved with findByName, and the first element the collection's
            // iterator returns is used; if several entities share a name, which one is picked
            // depends on that collection's order.
            Collection<ExtensionPoint> eps = finder.findByName(ExtensionPoint.class, extensionPoint);
            if (Utils.isEmpty(eps)) {
                log.exception("extensibility.extensionPointNotFound", new IllegalArgumentException(),
                        new Object[]{extensionPoint});
            }
            Iterator itr = eps.iterator();
            ExtensionPoint ep = (ExtensionPoint) itr.next();

            Collection<RuleSetEntity> rss = finder.findByName(RuleSetEntity.class, ruleset);
            if (Utils.isEmpty(rss)) {
                log.exception("extensibility.ruleSetNotFound", new IllegalArgumentException(),
                        new Object[]{ruleset});
            }
            itr = rss.iterator();
            RuleSetEntity rs = (RuleSetEntity) itr.next();


            Specification sp = null;
            // When Utils.isEmpty reports specName as empty, the specification stays null and the
            // new row is tied to no particular specification.
            if (!Utils.isEmpty(specName)) {
                Collection<Specification> sps = finder.findByName(Specification.class, specName);
                if (Utils.isEmpty(sps)) {
                    log.exception("extensibility.specificationNotFound", new IllegalArgumentException(),
                            new Object[]{specName});
                }
                itr = sps.iterator();
                sp = (Specification) itr.next();
            }
            // The new row links the resolved extension point, rule set and optional specification,
            // with the caller's sequence and type, and the instance returned by createEntity is
            // what the method returns.
            result = makeExtensionPointRuleSet();
            result.setExtensionPoint(ep);
            result.setRuleSetEntity(rs);
            result.setSpecification(sp);
            result.setSequence(sequence);
            result.setType(type);
            result = createEntity(result);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }

        return result;
    }

    @Override
    public List<ExtensionPointRuleSet> createExtensionPointRuleSet(ExtensionPointRuleSet... extensionPointRuleSets)
            throws InstantiationException, IllegalAccessException {
        Utils.checkNull(extensionPointRuleSets, log, "", new Object[]{"extensionPointRuleSets == null"});
        List<ExtensionPointRuleSet> list = new ArrayList<>();
        for (int i = 0; i < extensionPointRuleSets.length; ++i) {
            ExtensionPointRuleSet extensionPointRuleSet = extensionPointRuleSets[i];
            if (extensionPointRuleSet == null)
                continue;
            // isDuplicate reads the extension point name, rule set name and type value without
            // null checks, so each row passed here needs all three set.
            if (isDuplicate(extensionPointRuleSet)) {
                continue;
            }
            extensionPointRuleSet = createEntity(extensionPointRuleSet);
            // The cached extension point is evicted so the next lookup reloads it with the new
            // rule set; a row without an extension point needs no eviction.
            if (extensionPointRuleSet.getExtensionPoint() != null) {
                deleteCachedExtensionPoint(extensionPointRuleSet.getExtensionPoint().getSignature());
            }
            list.add(extensionPointRuleSet);
        }
        return list;
    }

    /**
     * Generic batch create for any persistent type; it performs no duplicate check and no cache
     * upkeep, so cached extension points are not touched for entities created this way.
     */
    public List<?> create(List<? extends Persistent> t)
            throws InstantiationException, IllegalAccessException {
        Utils.checkNull(t, log, "", new Object[]{"list == null"});
        List<Persistent> newList = new ArrayList();
        for (Persistent p : t) {
            if (p == null) {
                continue;
            }
            p = createEntity(p);
            newList.add(p);
        }
        return newList;
    }

    @Override
    public List<ExtensionPointRuleSet> updateExtensionPointRuleSet(ExtensionPointRuleSet... extensionPointRuleSets)
            throws InstantiationException, IllegalAccessException {
        if (log.isDebugEnabled())
            log.debug("", new Object[]{" updateExtensionPointRuleSet() from finder"});
        Utils.checkNull(extensionPointRuleSets, log, "", "extensionPointRuleSets == null");
        List<ExtensionPointRuleSet> list = new ArrayList<>();
        for (int i = 0; i < extensionPointRuleSets.length; ++i) {
            ExtensionPointRuleSet extensionPointRuleSet = extensionPointRuleSets[i];

            if (extensionPointRuleSet == null)
                continue;
            extensionPointRuleSet = updateEntity(extensionPointRuleSet);
            // Eviction uses the extension point of the row as reloaded by its persistence object
            // id after the update, not the field on the argument.
            updateCachedExtensionPoint(extensionPointRuleSet);
            list.add(extensionPointRuleSet);
        }
        return list;
    }

    @Override
    public void deleteExtensionPointRuleSet(ExtensionPointRuleSet... extensionPointRuleSets)
            throws RelationshipConstraintViolationException {
        Utils.checkNull(extensionPointRuleSets, log, "", "extensionPointRuleSets == null");
        for (int i = 0; i < extensionPointRuleSets.length; ++i) {
            ExtensionPointRuleSet extensionPointRuleSet = extensionPointRuleSets[i];

            if (extensionPointRuleSet == null)
                continue;
            // Eviction comes before the delete so the row's extension point can still be read.
            deleteCachedExtensionPoint(extensionPointRuleSet);
            deleteEntity(extensionPointRuleSet);
        }
    }

    /**
     * Loads one extension point by object id; any failure is logged as a warning and yields null,
     * and the finder is closed either way.
     */
    public ExtensionPoint getExtensionPoint(String oid) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            List<EntityField> eagerFetchFields = new ArrayList<>();
            eagerFetchFields.add(ExtensionPoint._enabledExtensionPoints);
            eagerFetchFields.add(ExtensionPoint._extensionPointRuleSets);

            Object obj = finder.get(ExtensionPoint.class, oid);
            return (ExtensionPoint) obj;
        } catch (Exception e) {
            log.warn("extensibility.failGetExtensionPoint", Boolean.valueOf(false), e, new Object[]{oid});
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return null;
    }

    @Override
    public EnabledExtensionPoint makeEnabledExtensionPoint()
            throws InstantiationException, IllegalAccessException {
        return makeEntity(EnabledExtensionPoint.class);
    }

    @Override
    public List<EnabledExtensionPoint> createEnabledExtensionPoint(EnabledExtensionPoint... enabledExtensionPoints)
            throws InstantiationException, IllegalAccessException {
        Utils.checkNull(enabledExtensionPoints, log, "", new Object[]{"enabledExtensionPoints == null"});
        // Arrays.asList wraps the input array as a fixed-size view; the loop only reads from it,
        // and the reassigned p does not write back into the caller's array.
        List<EnabledExtensionPoint> list = Arrays.asList(enabledExtensionPoints);

        List<EnabledExtensionPoint> result = new ArrayList();
        for (EnabledExtensionPoint p : list) {
            if (p == null)
                continue;
            p = createEntity(p);
            // Creating, updating or deleting an enabled extension point changes what its cached
            // extension point holds, so that cache entry is evicted and rebuilt on the next
            // lookup.
            deleteCachedExtensionPoint(p);
            result.add(p);
        }
        return result;
    }

    @Override
    public List<EnabledExtensionPoint> updateEnabledExtensionPoint(EnabledExtensionPoint... enabledExtensionPoints)
            throws InstantiationException, IllegalAccessException {
        Utils.checkNull(enabledExtensionPoints, log, "", new Object[]{"enabledExtensionPoints == null"});
        List<EnabledExtensionPoint> result = new ArrayList<>();
        for (EnabledExtensionPoint p : enabledExtensionPoints) {
            if (p == null)
                continue;
            p = updateEntity(p);
            deleteCachedExtensionPoint(p);
            result.add(p);
        }
        return result;
    }

    @Override
    public void deleteEnabledExtensionPoint(EnabledExtensionPoint... enabledExtensionPoints)
            throws RelationshipConstraintViolationException {
        Utils.checkNull(enabledExtensionPoints, log, "", new Object[]{"enabledExtensionPoints == null"});
        for (EnabledExtensionPoint p : enabledExtensionPoints) {
            if (p == null)
                continue;
            // Evicted before the delete, while the link to the extension point is still readable.
            deleteCachedExtensionPoint(p);
            deleteEntity(p);
        }
    }

    /**
     * Evicts the cached extension point of an enabled extension point, whose enabled classes it
     * holds.
     */
    private void deleteCachedExtensionPoint(EnabledExtensionPoint enabledExtensionPoint) {
        // An enabled extension point with no extension point set leaves the cache untouched.
        if (enabledExtensionPoint.getExtensionPoint() != null) {
            deleteCachedExtensionPoint(enabledExtensionPoint.getExtensionPoint().getSignature());
        }
    }

    @Override
    public ExtensionPoint findExtensionPointFromCache(String signature) {
        // A null signature is treated as a miss without touching the cache.
        if (signature == null) {
            return null;
        }
        CacheManager cacheManager = new CacheManagerImpl();
        // Entries are keyed by signature within the inventory isolated cache, under the same cache
        // id that the add, update and delete methods build.
        ExtensionPoint result = (ExtensionPoint) cacheManager.get(getInvIsolatedCacheName(),
                cacheManager.buildCacheID(new String[]{"extensionPoint"}), signature);
        if (result != null) {
            try {
                // Reading the name and description exercises the cached entity; if either read
                // throws, the entry is treated as stale, evicted and reported as a miss.
                String info = result.getName() + result.getDescription();
            } catch (Throwable t) {
                if (debugEnabled) {
                    log.debug("", new Object[]{"Got a stale extension point from cache for " + signature + ": " + t.getMessage()});
                }
                deleteCachedExtensionPoint(signature);
                return null;
            }
            if (debugEnabled) {
                log.debug("", new Object[]{"Got an extension point " + result.getName() + " from cache for " + signature});
            }
            // An entity whose name is null counts as a miss; the DUMMY_EXT_NAME placeholder has a
            // name and is therefore returned as a hit.
            if (result.getName() == null) {
                result = null;
            }
        }


        return result;
    }

    @Override
    public ExtensionPoint findExtensionPointFromDataStore(String signature)
            throws Exception {
        // The query runs through a manager obtained from PersistenceHelper, not through this
        // instance, with an EQUALS criterion on the signature and no other filter.
        ExtensionPointManager manager = PersistenceHelper.makeExtensionPointManager();
        ExtensionPointSearchCriteria criteria = manager.makeExtensionPointSearchCriteria();
        CriteriaItem signatureCriteriaItem = criteria.makeCriteriaItem();
        signatureCriteriaItem.setValue(signature);
        signatureCriteriaItem.setOperator(CriteriaOperator.EQUALS);
        criteria.setSignature(signatureCriteriaItem);

        List<ExtensionPoint> extPoints = manager.findExtensionPoints(criteria);
        ExtensionPoint result = null;
        // Exactly one match is cached and returned. Zero matches log a warning and cache a new
        // placeholder named DUMMY_EXT_NAME, which this method does not persist. Two or more
        // matches log a warning and throw, so nothing is cached and each later call repeats the
        // query.
        if ((!Utils.isEmpty(extPoints)) && (1 == extPoints.size())) {
            result = extPoints.get(0);
            if (debugEnabled) {
                log.debug("", new Object[]{"Got an extension point " + result.getName() + " from DB for " + signature});
            }
        } else {

            if (Utils.isEmpty(extPoints)) {
                log.warn("extensibility.noExtensionPointForPointCut", Boolean.valueOf(false), new Object[]{signature});
            } else if (1 != extPoints.size()) {
                log.warn("extensibility.moreThanOneExtensionPointForPointCut", Boolean.valueOf(true), new Object[]{signature});
                throw new Exception("More than One ExtensionPoint For PointCut with Signature: " + signature);
            }
            result = manager.makeExtensionPoint();
            result.setName(DUMMY_EXT_NAME);
            if (debugEnabled) {
                log.debug("", new Object[]{"No extension point for " + signature});
            }
        }
        // Both the real match and the placeholder are cached under the signature, so the next
        // findExtensionPointFromCache for it is a hit.
        addExtensionPointToCache(signature, result);
        return result;
    }

    @Override
    public void addExtensionPointToCache(String signature, ExtensionPoint extensionPoint) {
        // Null arguments are ignored rather than cached.
        if ((signature == null) || (extensionPoint == null)) {
            return;
        }
        CacheManager cacheManager = new CacheManagerImpl();
        cacheManager.add(getInvIsolatedCacheName(), cacheManager.buildCacheID(new String[]{"extensionPoint"}), signature, extensionPoint);
        if (debugEnabled) {
            log.debug("", new Object[]{"Added extension point " + extensionPoint.getName() + " to cache for " + signature});
        }
    }

    /**
     * Replaces an existing cache entry with the given entity. A signature not currently cached is
     * left uncached, and so is one whose entry proves stale or has a null name, because
     * findExtensionPointFromCache returns null for those.
     */
    public void updateCachedExtensionPoint(String signature, ExtensionPoint extensionPoint) {
        if ((signature == null) || (extensionPoint == null)) {
            return;
        }
        if (findExtensionPointFromCache(signature) == null) {
            return;
        }
        // The entity is attached, and each rule set's rule set entity and specification are read,
        // so those related objects are loaded before the entity goes into the cache.
        extensionPoint = attach(extensionPoint);
        Collection<ExtensionPointRuleSet> eprs = extensionPoint.getExtensionPointRuleSets();
        if (!Utils.isEmpty(eprs)) {
            for (ExtensionPointRuleSet epr : eprs) {
                epr.getRuleSetEntity();
                epr.getSpecification();
            }
        }
        // The old entry is removed before the new one is added under the same key.
        deleteCachedExtensionPoint(signature);
        CacheManager cacheManager = new CacheManagerImpl();
        cacheManager.add(getInvIsolatedCacheName(), cacheManager.buildCacheID(new String[]{"extensionPoint"}), signature, extensionPoint);
        if (debugEnabled) {
            log.debug("", new Object[]{"Updated extension point " + extensionPoint.getName() + " to cache for " + signature});
        }
    }

    /**
     * Evicts the entry for the signature; a null signature is ignored.
     */
    public void deleteCachedExtensionPoint(String signature) {
        if (signature == null) {
            return;
        }
        CacheManager cacheManager = new CacheManagerImpl();
        cacheManager.remove(getInvIsolatedCacheName(), cacheManager.buildCacheID(new String[]{"extensionPoint"}), signature);
        if (debugEnabled) {
            log.debug("", new Object[]{"Deleted extension point from cache for " + signature});
        }
    }

    public void updateCachedExtensionPoint(ExtensionPointRuleSet extensionPointRuleSet) {
        if (extensionPointRuleSet == null) {
            return;
        }

        // The row is reloaded by its persistence object id, and the cache entry of its stored
        // extension point is evicted; if the row or its extension point cannot be found, nothing
        // is evicted.
        ExtensionPointRuleSet orignalEpr = (ExtensionPointRuleSet) getObjectById((PersistenceHelper.makePersistenceManager()).getPomsObjectId(extensionPointRuleSet), true);
        if (orignalEpr == null) {
            return;
        }
        ExtensionPoint ep = orignalEpr.getExtensionPoint();
        if (ep == null) {
            return;
        }
        deleteCachedExtensionPoint(ep.getSignature());
    }

    public void deleteCachedExtensionPoint(ExtensionPointRuleSet extensionPointRuleSet) {
        if (extensionPointRuleSet == null) {
            return;
        }
        // Uses the extension point held on the given row; a row without one leaves the cache
        // untouched.
        ExtensionPoint ep = extensionPointRuleSet.getExtensionPoint();
        if (ep == null) {
            return;
        }
        deleteCachedExtensionPoint(ep.getSignature());
    }

    /**
     * Finds rows with the same extension point, rule set and specification names, then counts one
     * as a duplicate only if its type value matches and its specification has the same oid, with
     * two null specifications counting as equal. For example, an existing row with the same names
     * but a different type is not a duplicate, and the new row is created alongside it.
     */
    private boolean isDuplicate(ExtensionPointRuleSet extensionPointRuleSet)
            throws InstantiationException, IllegalAccessException {
        String extensionPoint = extensionPointRuleSet.getExtensionPoint().getName();
        String ruleset = extensionPointRuleSet.getRuleSetEntity().getName();
        // A rule set may have no specification
        Specification spec = extensionPointRuleSet.getSpecification();
        String specName = spec != null ? spec.getName() : null;
        String type = extensionPointRuleSet.getType().getValue();
        String specOid = spec != null ? spec.getOid() : null;

        List<ExtensionPointRuleSet> list = findExtensionPointRuleSet(extensionPoint, ruleset, specName);
        for (ExtensionPointRuleSet eprs : list) {
            Specification eprsSpec = eprs.getSpecification();
            String eprsSpecOid = eprsSpec != null ? eprsSpec.getOid() : null;
            if ((type.equals(eprs.getType().getValue())) && (Objects.equals(specOid, eprsSpecOid))) {
                // A duplicate is reported through log.exception, and the method returns true so
                // the calling loop skips the row.
                log.exception("extensibility.duplicatedExtensionPointRuleSet2", new IllegalArgumentException(),
                        new Object[]{extensionPoint, ruleset, specName, type});
                return true;
            }
        }
        return false;
    }
}
