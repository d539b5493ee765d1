/* Stand-in for oracle.communications.platform.ies.poms.POMSStoreFromStageSH of the platform's import/export stage framework. */
package oracle.communications.platform.ies.poms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import oracle.communications.platform.ies.ImportInstructions;
import oracle.communications.platform.ies.ImportValidator;
import oracle.communications.platform.ies.MetadataKeys;
import oracle.communications.platform.ies.Stage;
import oracle.communications.platform.ies.StageHandler;
import oracle.communications.platform.ies.StageHandlerContext;
import oracle.communications.platform.ies.StageObject;
import oracle.communications.platform.ies.StageProcessingEventListener;
import oracle.communications.platform.ies.StageProcessingListener;
import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.ies.exceptions.IesPersistenceException;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;

/**
 * Stores the staged entities. Each stage object in turn is made into an entity (see
 * {@link StageObject#instantiateStageObject(StageHandlerContext, Stage)}), paired with the stored
 * entity it stands for (the context's {@link POMSObjectFinder}) and checked by the handler's
 * hooks; one that is not stored yet is persisted as new, one that is stored is treated as the
 * context's import instructions say. References to imported entities that pair with stored ones
 * are turned to the stored ones. The context's validators see all entities, with the imported
 * values, before anything is written. Runs in the caller's transaction, or in one of its own when
 * there is none.
 */
public class POMSStoreFromStageSH implements StageHandler {

    private final StageHandlerContext context = new StageHandlerContext();
    private POMSExportImportDefaultHandler pomsHandler = new POMSExportImportDefaultHandler();

    /**
     * @param persistenceUnitName the unit of the entities; the platform has one, which its
     *            persistence manager serves
     */
    public POMSStoreFromStageSH(String persistenceUnitName) {
    }

    public StageHandlerContext getContext() {
        return context;
    }

    public void setPomsHandler(POMSExportImportDefaultHandler pomsHandler) {
        this.pomsHandler = pomsHandler;
    }

    @Override
    public void processStage(Stage stage, StageProcessingListener listener) throws IESException {
        PersistenceManager pm = PersistenceHelper.makePersistenceManager();
        UserTransaction transaction;
        try {
            transaction = pm.getTransaction();
        } catch (Exception e) {
            throw new IesPersistenceException(e.getMessage(), e);
        }
        boolean own = false;
        boolean stored = false;
        try {
            own = transaction.getStatus() == Status.STATUS_NO_TRANSACTION;
            if (own) {
                transaction.begin();
            }
            store(stage, listener, pm);
            if (own) {
                transaction.commit();
            }
            stored = true;
        } catch (SystemException | NotSupportedException | RollbackException | HeuristicMixedException
                | HeuristicRollbackException e) {
            throw new IesPersistenceException("The staged entities could not be stored", e);
        } finally {
            if (own && !stored) {
                try {
                    transaction.rollback();
                } catch (SystemException | RuntimeException e) {
                    // the failure that got here is the one to report
                }
            }
        }
    }

    private void store(Stage stage, StageProcessingListener listener, PersistenceManager pm) throws IESException {
        POMSObjectFinder finder = (POMSObjectFinder) context.get(MetadataKeys.OBJECT_FINDER_KEY);
        if (finder == null) {
            finder = new POMSObjectFinder();
        }
        EntityManager em = pm.getPersistenceManager();
        Map<Object, Object> kept = new IdentityHashMap<Object, Object>();
        Set<Persistent> entities = Collections.newSetFromMap(new IdentityHashMap<Persistent, Boolean>());
        List<Persistent> created = new ArrayList<Persistent>();
        Map<Persistent, Persistent> updates = new IdentityHashMap<Persistent, Persistent>();
        for (StageObject stageObject : stage.getStageObjects()) {
            Persistent keep = null;
            try {
                Persistent entity = (Persistent) stageObject.instantiateStageObject(context, stage);
                turnReferences(em, entity, kept);
                keep = keep(entity, finder.find(entity, pomsHandler), listener, pm, created, updates);
            } catch (IesPersistenceException e) {
                throw e;
            } catch (IESException | IOException e) {
                listener.exceptionOccurred(e);
            }
            Object made = context.get(stageObject.getKey());
            if (made != null && made != keep) {
                kept.put(made, keep);
            }
            if (keep != null) {
                context.set(stageObject.getKey(), keep);
                entities.add(keep);
            }
        }
        // Validators see the values an import brings: the imported entity where it updates one.
        Set<Persistent> validated = Collections.newSetFromMap(new IdentityHashMap<Persistent, Boolean>());
        for (Persistent entity : entities) {
            validated.add(updates.containsKey(entity) ? updates.get(entity) : entity);
        }
        for (ImportValidator validator : context.getImportValidators()) {
            if (!validator.validate(validated)) {
                throw new IesPersistenceException("The imported entities were refused by " + validator.getClass().getName(), null);
            }
        }

        // New entities are persisted once their references are turned, so that nothing unsaved is
        // flushed; stored entities take the imported values last.
        for (Persistent entity : created) {
            turnReferences(em, entity, kept);
            pomsHandler.generateId(entity);
        }
        for (Persistent entity : created) {
            em.persist(entity);
        }
        for (Map.Entry<Persistent, Persistent> update : updates.entrySet()) {
            turnReferences(em, update.getValue(), kept);
            copy(em, update.getValue(), update.getKey());
        }
        pomsHandler.postGenerateId(new LinkedHashSet<Persistent>(created));
    }

    /**
     * The entity that stands for the imported one from now on: the imported one when it is to be
     * stored as new, else the stored one (null when there is none). An imported entity that is to
     * be stored takes the primary key of the stored one it updates, or none when it is new, before
     * the handler checks it.
     */
    private Persistent keep(Persistent imported, Persistent stored, StageProcessingListener listener,
            PersistenceManager pm, List<Persistent> created, Map<Persistent, Persistent> updates) throws IESException {
        String action = context.getImportInstructions().getDuplicateAction();
        boolean isNew = stored == null || ImportInstructions.DUPLICATE_NEW.equals(action);
        if (!isNew && ImportInstructions.DUPLICATE_ERROR.equals(action)) {
            listener.exceptionOccurred(new IESException("The imported " + imported.getClass().getName() + " is stored already"));
            return stored;
        }
        if (!isNew && ImportInstructions.DUPLICATE_IGNORE.equals(action)) {
            if (listener instanceof StageProcessingEventListener) {
                ((StageProcessingEventListener) listener).eventOccured(new DuplicateEntityEvent(this, imported));
            }
            return stored;
        }
        PomsEntities.setKey(pm.getPersistenceManager(), imported, isNew ? null : stored);
        if (!accepted(pomsHandler.entitiesExtendedValidations(imported), listener)) {
            return stored;
        }
        if (isNew) {
            created.add(imported);
            return imported;
        }
        if (accepted(pomsHandler.entitiesPreUpdateExtendedValidations(imported), listener)
                && accepted(pomsHandler.processConflictEntities(pm, imported), listener)) {
            updates.put(stored, imported);
        }
        return stored;
    }

    /**
     * True when the entity may be stored; reports a failure to the listener, and ends the import
     * when the failure says so.
     */
    private static boolean accepted(POMSValidationResult result, StageProcessingListener listener)
            throws IesPersistenceException {
        if (result == null || !result.isFailed()) {
            return true;
        }
        if (result.isStopImport()) {
            throw new IesPersistenceException(result.getException().getMessage(), result.getException());
        }
        if (result.isWarning() || result.isSkipEntity()) {
            listener.warningExceptionOccurred(result.getException());
        } else {
            listener.exceptionOccurred(result.getException());
        }
        return result.isWarning();
    }

    /**
     * Points the entity's references to imported entities at the entities kept for them.
     */
    @SuppressWarnings("unchecked")
    private static void turnReferences(EntityManager em, Object entity, Map<Object, Object> kept) {
        for (Attribute<?, ?> attribute : PomsEntities.attributes(em, entity.getClass())) {
            Object value = PomsEntities.get(entity, attribute.getName());
            if (PomsEntities.isEntityCollection(attribute) && value != null) {
                Collection<Object> collection = (Collection<Object>) value;
                boolean turn = false;
                for (Object element : collection) {
                    turn |= kept.containsKey(element);
                }
                if (turn) {
                    List<Object> elements = new ArrayList<Object>(collection);
                    collection.clear();
                    for (Object element : elements) {
                        Object turned = kept.containsKey(element) ? kept.get(element) : element;
                        if (turned != null) {
                            collection.add(turned);
                        }
                    }
                }
            } else if (attribute.isAssociation() && !attribute.isCollection() && kept.containsKey(value)) {
                PomsEntities.set(entity, attribute.getName(), kept.get(value));
            }
        }
    }

    /**
     * Writes the imported entity's values onto the stored one, but for its primary key and version;
     * collections of entities gain the imported elements they lack.
     */
    @SuppressWarnings("unchecked")
    private static void copy(EntityManager em, Persistent imported, Persistent stored) {
        for (Attribute<?, ?> attribute : PomsEntities.attributes(em, imported.getClass())) {
            Object value = PomsEntities.get(imported, attribute.getName());
            Object current = PomsEntities.get(stored, attribute.getName());
            if (PomsEntities.isEntityCollection(attribute) && current != null && value != null) {
                for (Object element : (Collection<Object>) value) {
                    if (!((Collection<Object>) current).contains(element)) {
                        ((Collection<Object>) current).add(element);
                    }
                }
            } else if (!isKey(attribute)) {
                PomsEntities.set(stored, attribute.getName(), value);
            }
        }
    }

    private static boolean isKey(Attribute<?, ?> attribute) {
        return attribute instanceof SingularAttribute
                && (((SingularAttribute<?, ?>) attribute).isId() || ((SingularAttribute<?, ?>) attribute).isVersion());
    }
}
