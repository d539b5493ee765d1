/* Stand-in for oracle.communications.platform.ies.poms.POMSStoreToStageSH of the platform's import/export stage framework. */
package oracle.communications.platform.ies.poms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.MapAttribute;

import oracle.communications.platform.ies.CollectionFieldValue;
import oracle.communications.platform.ies.FieldValue;
import oracle.communications.platform.ies.FundamentalFieldValue;
import oracle.communications.platform.ies.ReferenceFieldValue;
import oracle.communications.platform.ies.Stage;
import oracle.communications.platform.ies.StageHandler;
import oracle.communications.platform.ies.StageObject;
import oracle.communications.platform.ies.StageProcessingListener;
import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Stages the stored entities that JPQL queries find, with the entities they refer to as far as the
 * export mode lets: in "include" mode only related entities of the listed types (interfaces or
 * classes, by name) are staged too, in "exclude" mode all but those. A staged entity comes after
 * the entities it stages with it. A single reference to an entity that is not staged stays a
 * reference by primary key; a collection keeps only its staged entities.
 */
public class POMSStoreToStageSH implements StageHandler {

    private final Collection<String> queries;
    private String exportMode = "include";
    private List<String> entityList;

    /**
     * @param persistenceUnitName the unit of the entities; the platform has one, which its
     *            persistence manager serves
     * @param jpqlQueries the queries as keys; their values are not used
     */
    public POMSStoreToStageSH(String persistenceUnitName, Map<String, Map<String, String>> jpqlQueries) {
        this.queries = jpqlQueries.keySet();
    }

    /**
     * @param exportMode "include" or "exclude"
     */
    public void setExportMode(String exportMode) {
        this.exportMode = exportMode;
    }

    /**
     * @param entityList the type names; null for none
     */
    public void setEntityList(List<String> entityList) {
        this.entityList = entityList;
    }

    /**
     * Runs the queries and stages what they find. A query that cannot run ends the step; an entity
     * that cannot be staged goes to the listener.
     */
    @Override
    public void processStage(Stage stage, StageProcessingListener listener) throws IESException {
        List<Class<?>> listed = new ArrayList<Class<?>>();
        if (entityList != null) {
            for (String name : entityList) {
                try {
                    listed.add(Class.forName(name));
                } catch (ClassNotFoundException e) {
                    throw new IESException("Unknown entity type " + name, e);
                }
            }
        }
        EntityManager em = PomsEntities.entityManager();
        for (String query : queries) {
            Finder finder = PersistenceHelper.makeFinder();
            try {
                Collection<?> found = finder.findByJPQL(query);
                for (Object entity : found) {
                    stage(entity, stage, listener, em, listed, new HashSet<String>());
                }
            } finally {
                finder.close();
            }
        }
    }

    private void stage(Object entity, Stage stage, StageProcessingListener listener, EntityManager em,
            List<Class<?>> listed, Set<String> started) {
        StageObject stageObject = new StageObject(entity.getClass().getName(), PomsEntities.primaryKey(em, entity));
        if (stage.getStageObject(stageObject.getKey()) != null || !started.add(stageObject.getKey())) {
            return;
        }
        try {
            for (Attribute<?, ?> attribute : PomsEntities.attributes(em, entity.getClass())) {
                Object value = PomsEntities.get(entity, attribute.getName());
                FieldValue fieldValue;
                if (!attribute.isAssociation()) {
                    // an element collection is written as a plain collection of its elements
                    fieldValue = new FundamentalFieldValue(value instanceof List ? new ArrayList<Object>((List<?>) value)
                            : value instanceof Set ? new LinkedHashSet<Object>((Set<?>) value) : value);
                } else if (value == null || attribute instanceof MapAttribute) {
                    continue;
                } else if (attribute.isCollection()) {
                    List<FieldValue> elements = new ArrayList<FieldValue>();
                    for (Object related : (Collection<?>) value) {
                        if (follows(related, listed)) {
                            stage(related, stage, listener, em, listed, started);
                            elements.add(reference(em, related));
                        }
                    }
                    fieldValue = new CollectionFieldValue(elements);
                } else {
                    if (follows(value, listed)) {
                        stage(value, stage, listener, em, listed, started);
                    }
                    fieldValue = reference(em, value);
                }
                stageObject.getFieldValues().put(attribute.getName(), fieldValue);
            }
            stage.addStageObject(stageObject);
        } catch (IllegalArgumentException e) {
            listener.exceptionOccurred(e);
        }
    }

    private boolean follows(Object related, List<Class<?>> listed) {
        boolean isListed = false;
        for (Class<?> type : listed) {
            isListed |= type.isInstance(related);
        }
        return isListed == "include".equals(exportMode);
    }

    private static ReferenceFieldValue reference(EntityManager em, Object entity) {
        return new ReferenceFieldValue(entity.getClass().getName(), PomsEntities.primaryKey(em, entity));
    }
}
