/*
 * Stands in for the platform's finder implementation (the class behind Finder).
 */
package oracle.communications.platform.persistence.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Parameter;
import javax.persistence.Query;
import javax.persistence.metamodel.Attribute;

import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.mappings.DatabaseMapping;

import oracle.communications.platform.persistence.EagerFetch;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.Persistent;

/**
 * The finder: builds JPQL from its parts and runs it, or runs the JPQL or native SQL given, on
 * the current thread's EntityManager. The parts are protected so that the program's own finder
 * (registered for Finder in the type registry) can add to them.
 */
public class FinderImpl implements Finder {

    private static final String ROW_LIMIT_HINT = "poms.rownum.limit.queryHint";
    private static final String CURSOR_HINT = "eclipselink.cursor";
    private static final String FETCH_HINT = "eclipselink.left-join-fetch";

    protected Class resultClass;
    protected String filter;
    protected final Map<Object, Object> parameters = new LinkedHashMap<>();
    protected final List<String> joins = new ArrayList<>();
    protected final List<String> variables = new ArrayList<>();
    protected final List<String> orderings = new ArrayList<>();
    protected final List<String> eagerFetchFields = new ArrayList<>();
    protected final Map<String, Object> hints = new LinkedHashMap<>();
    protected long rangeFrom = -1;
    protected long rangeTo = -1;
    protected int rowLimit = -1;
    protected boolean distinct;
    protected Collection candidates;
    protected boolean extendForContext = true;

    protected EntityManager em() {
        return PersistentBaseImpl.current(true);
    }

    /**
     * Returns the JPQL entity name of a class: its own when it is an entity, else that of its
     * implementation (an interface is taken by its implementation) or of the implementation's
     * nearest entity superclass.
     */
    protected static String entityName(Class type) {
        List<Class> candidates = new ArrayList<Class>();
        candidates.add(type);
        for (Class c = TypeRegistryBean.getInstance().classFor(type); c != null; c = c.getSuperclass()) {
            candidates.add(c);
        }
        for (Class c : candidates) {
            try {
                return PersistentBaseImpl.factory().getMetamodel().entity(c).getName();
            } catch (IllegalArgumentException e) {
                // not an entity: try the next
            }
        }
        return TypeRegistryBean.getInstance().classFor(type).getSimpleName();
    }

    private static String prefixed(boolean prefix, String field) {
        field = field.trim();
        return prefix && !field.startsWith("o.") ? "o." + field : field;
    }

    public void setResultClass(Class resultClass) {
        this.resultClass = resultClass;
    }

    public Class getResultClass() {
        return resultClass;
    }

    public void setJPQLFilter(String filter) {
        this.filter = filter;
    }

    public String getWhereClause() {
        return whereClause(null);
    }

    public void setParameters(Object[] names, Object[] values) {
        for (int i = 0; i < names.length; i++) {
            parameters.put(names[i], values[i]);
        }
    }

    public void addParameter(Object name, Object value) {
        parameters.put(name, value);
    }

    public void addJPQLJoin(String join) {
        addJPQLJoin(true, join);
    }

    public void addJPQLJoin(boolean prefix, String join) {
        joins.add(" JOIN " + prefixed(prefix, join));
    }

    public void addJPQLLeftJoin(String join) {
        addJPQLLeftJoin(true, join);
    }

    public void addJPQLLeftJoin(boolean prefix, String join) {
        joins.add(" LEFT JOIN " + prefixed(prefix, join));
    }

    public void declareVariables(Class[] types, String[] names) {
        for (int i = 0; i < types.length; i++) {
            addVariable(types[i], names[i]);
        }
    }

    public void addVariable(Class type, String name) {
        variables.add(", " + entityName(type) + " " + name);
    }

    public void addAscendingOrdering(String... fields) {
        addAscendingOrdering(true, fields);
    }

    public void addAscendingOrdering(boolean prefix, String... fields) {
        for (String field : fields) {
            orderings.add(prefixed(prefix, field) + " ASC");
        }
    }

    public void addDescendingOrdering(String... fields) {
        addDescendingOrdering(true, fields);
    }

    public void addDescendingOrdering(boolean prefix, String... fields) {
        for (String field : fields) {
            orderings.add(prefixed(prefix, field) + " DESC");
        }
    }

    public void setRange(long from, long to) {
        this.rangeFrom = from;
        this.rangeTo = to;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * The cursor hints are left out: the results are always returned as a whole collection.
     */
    public void addHint(String name, Object value) {
        if (ROW_LIMIT_HINT.equals(name)) {
            rowLimit = Integer.parseInt(value.toString());
        } else if (!name.startsWith(CURSOR_HINT)) {
            hints.put(name, value);
        }
    }

    public void addEagerFetchFields(String... fields) {
        for (String field : fields) {
            eagerFetchFields.add(prefixed(true, field));
        }
    }

    public void addEagerFetchField(EagerFetch fetch, String field) {
        eagerFetchFields.add(prefixed(true, field));
    }

    public void clearEagerFetchFields() {
        eagerFetchFields.clear();
    }

    public void setCandidates(Collection candidates) {
        this.candidates = candidates;
    }

    public void setExtendForContext(boolean extend) {
        this.extendForContext = extend;
    }

    public String setParamFromOidArray(Collection oids) {
        List<Long> ids = new ArrayList<>();
        for (Object oid : oids) {
            if (oid instanceof Persistent) {
                ids.add(((Persistent) oid).getEntityId());
            } else {
                String text = oid.toString();
                ids.add(Long.valueOf(text.substring(text.lastIndexOf('-') + 1)));
            }
        }
        String name = "pOidArray";
        for (int i = 1; parameters.containsKey(name); i++) {
            name = "pOidArray" + i;
        }
        parameters.put(name, ids);
        return ids.isEmpty() ? "o.entityId IS NULL" : "o.entityId IN :" + name;
    }

    /**
     * Returns the query text: "SELECT select FROM ResultClass o", the joins and variables, the
     * filter (with the candidates and the global search) and, if ordered, the orderings.
     */
    protected String buildJPQL(String select, String globalSearch, boolean ordered) {
        StringBuilder jpql = new StringBuilder("SELECT ").append(select).append(" FROM ")
                .append(entityName(resultClass)).append(" o");
        for (String join : joins) {
            jpql.append(join);
        }
        for (String variable : variables) {
            jpql.append(variable);
        }
        jpql.append(whereClause(globalSearch));
        if (ordered && !orderings.isEmpty()) {
            jpql.append(" ORDER BY ").append(String.join(", ", orderings));
        }
        return jpql.toString();
    }

    /**
     * Returns " WHERE " and the conditions of the query: the filter, the candidates and the global
     * search; "" when there are none.
     */
    protected String whereClause(String globalSearch) {
        List<String> conditions = new ArrayList<>();
        if (filter != null && !filter.trim().isEmpty()) {
            // "x.entityId = :p.entityId" names the entity ids of both sides, which JPQL can't take
            // from a parameter: it compares the two sides themselves.
            conditions.add("(" + filter.replaceAll("([\\w.]+)\\.entityId\\s*=\\s*:(\\w+)\\.entityId", "$1 = :$2") + ")");
        }
        if (candidates != null) {
            List<Long> ids = new ArrayList<>();
            for (Object c : candidates) {
                ids.add(((Persistent) c).getEntityId());
            }
            parameters.put("pCandidates", ids);
            conditions.add(ids.isEmpty() ? "o.entityId IS NULL" : "o.entityId IN :pCandidates");
        }
        if (globalSearch != null) {
            List<String> texts = new ArrayList<>();
            Class<?> type = TypeRegistryBean.getInstance().classFor(resultClass);
            for (Attribute<?, ?> a : PersistentBaseImpl.factory().getMetamodel().entity(type).getAttributes()) {
                if (!a.isCollection() && a.getJavaType() == String.class) {
                    texts.add("UPPER(o." + a.getName() + ") LIKE :pGlobalSearch");
                }
            }
            parameters.put("pGlobalSearch", "%" + globalSearch.toUpperCase() + "%");
            conditions.add(texts.isEmpty() ? "o.entityId IS NULL" : "(" + String.join(" OR ", texts) + ")");
        }
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    /**
     * Binds the parameters: for JPQL those the query declares, for native SQL the positional
     * ones.
     */
    protected Query bind(Query query, boolean nativeQuery) {
        for (Map.Entry<Object, Object> p : parameters.entrySet()) {
            if (nativeQuery && p.getKey() instanceof Integer) {
                query.setParameter((Integer) p.getKey(), p.getValue());
            }
        }
        if (!nativeQuery) {
            for (Parameter<?> p : query.getParameters()) {
                Object key = p.getName() != null ? p.getName() : p.getPosition();
                if (parameters.containsKey(key)) {
                    if (key instanceof Integer) {
                        query.setParameter((Integer) key, parameters.get(key));
                    } else {
                        query.setParameter((String) key, parameters.get(key));
                    }
                }
            }
        }
        return query;
    }

    /**
     * Binds the parameters and applies the range, row limit and hints.
     */
    protected Query prepare(Query query, boolean nativeQuery) {
        bind(query, nativeQuery);
        if (!nativeQuery && !createsOrDeletesPending()) {
            query.setFlushMode(FlushModeType.COMMIT);
        }
        if (rangeFrom >= 0) {
            query.setFirstResult((int) rangeFrom);
        }
        long max = rangeTo >= 0 ? rangeTo - Math.max(rangeFrom, 0) + 1 : -1;
        if (rowLimit > 0 && (max < 0 || rowLimit < max)) {
            max = rowLimit;
        }
        if (max >= 0) {
            query.setMaxResults((int) max);
        }
        for (Map.Entry<String, Object> hint : hints.entrySet()) {
            query.setHint(hint.getKey(), hint.getValue());
        }
        return query;
    }

    /**
     * Whether the transaction has created or deleted entities. Only then does a query write what
     * is pending before it runs; otherwise changes made to entities stored before the transaction
     * reach queries once they are flushed or committed, as the platform's queries see them.
     */
    private boolean createsOrDeletesPending() {
        UnitOfWorkImpl unitOfWork = em().unwrap(UnitOfWorkImpl.class);
        boolean pending = !unitOfWork.getNewObjectsCloneToOriginal().isEmpty() || unitOfWork.hasDeletedObjects();
        for (Object clone : unitOfWork.getCloneMapping().keySet()) {
            if (clone instanceof PersistentImpl && ((PersistentImpl) clone).created) {
                if (refersToUncreated(unitOfWork, clone)) {
                    return false;
                }
                pending = true;
            }
        }
        return pending;
    }

    /**
     * Whether the new entity refers to an entity that is neither created nor stored yet (one the
     * program builds before it creates it): until it is created, the platform writes nothing the
     * query could see.
     */
    private static boolean refersToUncreated(UnitOfWorkImpl unitOfWork, Object clone) {
        for (DatabaseMapping mapping : unitOfWork.getDescriptor(clone).getMappings()) {
            if (mapping.isObjectReferenceMapping()) {
                Object value = mapping.getAttributeValueFromObject(clone);
                if (value instanceof PersistentImpl && ((PersistentImpl) value).getEntityId() == 0
                        && !unitOfWork.isObjectRegistered(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Collection matches(String globalSearch) {
        Query query = prepare(em().createQuery(buildJPQL(distinct ? "DISTINCT o" : "o", globalSearch, true)), false);
        for (String field : eagerFetchFields) {
            query.setHint(FETCH_HINT, field);
        }
        return new ArrayList<>(query.getResultList());
    }

    public Collection findMatches() {
        return matches(null);
    }

    public Collection findMatches(String globalSearch) {
        return matches(globalSearch);
    }

    public Collection findMatches(List<Long> totalCounts, String globalSearch) {
        totalCounts.add(findTotalCounts(globalSearch));
        return findMatches(globalSearch);
    }

    @SuppressWarnings("unchecked")
    public <E> E findOne() {
        long from = rangeFrom;
        long to = rangeTo;
        setRange(Math.max(from, 0), Math.max(from, 0));
        try {
            Collection results = findMatches();
            return results.isEmpty() ? null : (E) results.iterator().next();
        } finally {
            setRange(from, to);
        }
    }

    private Long count(String globalSearch) {
        Query query = em().createQuery(buildJPQL(distinct ? "COUNT(DISTINCT o)" : "COUNT(o)", globalSearch, false));
        return ((Number) bind(query, false).getSingleResult()).longValue();
    }

    public Long findTotalCounts() {
        return count(null);
    }

    public Long findTotalCounts(String globalSearch) {
        return count(globalSearch);
    }

    @SuppressWarnings("unchecked")
    public <E> Collection<E> findById(Class<E> type, String id) {
        return find(type, "o.id = :pId", new String[] { "pId" }, new Object[] { id });
    }

    @SuppressWarnings("unchecked")
    public <E> Collection<E> findByName(Class<E> type, String name) {
        return find(type, "o.name = :pName", new String[] { "pName" }, new Object[] { name });
    }

    /**
     * Finds the entities of the type that match the filter; a blank filter finds them all.
     */
    public Collection find(Class type, String filter) {
        return find(type, filter, new String[0], new Object[0]);
    }

    public Collection find(Class type, String filter, String[] names, Object[] values) {
        Query query = em().createQuery("SELECT o FROM " + entityName(type) + " o"
                + (filter == null || filter.trim().isEmpty() ? "" : " WHERE " + filter));
        for (int i = 0; i < names.length; i++) {
            query.setParameter(names[i], values[i]);
        }
        return new ArrayList<>(query.getResultList());
    }

    /**
     * JPQL takes numbered placeholders, so each bare "?" becomes "?1", "?2" ... in order.
     */
    public Collection find(String query, String language, Object[] values) {
        Query q;
        if ("SQL".equals(language)) {
            q = em().createNativeQuery(query);
        } else {
            StringBuilder jpql = new StringBuilder();
            String[] parts = query.split("\\?(?!\\d)", -1);
            for (int i = 0; i < parts.length; i++) {
                jpql.append(i == 0 ? "" : "?" + i).append(parts[i]);
            }
            q = em().createQuery(jpql.toString());
        }
        for (int i = 0; values != null && i < values.length; i++) {
            q.setParameter(i + 1, values[i]);
        }
        return new ArrayList<>(q.getResultList());
    }

    public <E> E get(EntityField field, Object value, Class<E> type) {
        Collection found = find(type, "o." + field.getFieldName() + " = :pValue", new String[] { "pValue" },
                new Object[] { value });
        return found.isEmpty() ? null : type.cast(found.iterator().next());
    }

    public Collection findByEntity(Persistent example, String[] fields) {
        BusinessIdentifierImpl values = new BusinessIdentifierImpl(example, fields);
        List<String> conditions = new ArrayList<>();
        List<Object> bound = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String field : fields) {
            Object value = values.getKeyFieldValue(field);
            if (value == null) {
                conditions.add("o." + field + " IS NULL");
            } else {
                names.add("p" + names.size());
                bound.add(value);
                conditions.add("o." + field + " = :p" + (names.size() - 1));
            }
        }
        return find(example.getClass(), String.join(" AND ", conditions), names.toArray(new String[0]), bound.toArray());
    }

    @SuppressWarnings("unchecked")
    /**
     * Reads the entity of the type by its object id, or by its entity id alone.
     */
    public <E> E get(Class<E> type, String oid) {
        if (oid != null && oid.matches("\\d+")) {
            return (E) em().find(TypeRegistryBean.getInstance().classFor(type), Long.valueOf(oid));
        }
        return (E) new PersistenceManagerBean().getObjectById(oid);
    }

    public Collection findByJPQL(String jpql) {
        return new ArrayList<>(prepare(em().createQuery(jpql), false).getResultList());
    }

    @SuppressWarnings("unchecked")
    public <E> E findNonManagedEntity(E entity) {
        return (E) PersistenceManagerBean.findStored(entity.getClass(), ((Persistent) entity).getEntityId());
    }

    /**
     * Numbers come back as BigDecimal, as the production database's driver gives its NUMBER
     * columns, whatever the column types of the stand-in database.
     */
    public Collection findByNativeSQL(String sql) {
        List<Object> rows = new ArrayList<>();
        for (Object row : prepare(em().createNativeQuery(sql), true).getResultList()) {
            if (row instanceof Object[]) {
                Object[] cells = (Object[]) row;
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = decimal(cells[i]);
                }
                rows.add(cells);
            } else {
                rows.add(decimal(row));
            }
        }
        return rows;
    }

    private static Object decimal(Object value) {
        return value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
    }

    public Collection findByNativeSQL(Class resultClass, String sql) {
        return new ArrayList<>(prepare(em().createNativeQuery(sql, TypeRegistryBean.getInstance().classFor(resultClass)), true)
                .getResultList());
    }

    public Long findNativeSQLTotalCounts(String sql) {
        Query query = em().createNativeQuery("SELECT COUNT(*) FROM (" + sql + ")");
        return ((Number) bind(query, true).getSingleResult()).longValue();
    }

    public int executeUpdateNativeSQL(String sql) {
        return bind(em().createNativeQuery(sql), true).executeUpdate();
    }

    public void reset() {
        resultClass = null;
        filter = null;
        parameters.clear();
        joins.clear();
        variables.clear();
        orderings.clear();
        eagerFetchFields.clear();
        hints.clear();
        rangeFrom = -1;
        rangeTo = -1;
        rowLimit = -1;
        distinct = false;
        candidates = null;
        extendForContext = true;
    }

    public void close() {
        reset();
    }
}
