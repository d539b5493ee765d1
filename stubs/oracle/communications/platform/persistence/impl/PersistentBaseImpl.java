/*
 * Stands in for the platform's PersistentBaseImpl.
 */
package oracle.communications.platform.persistence.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import oracle.communications.platform.persistence.AttributeMetadata;
import oracle.communications.platform.persistence.EntityMetadata;
import oracle.communications.platform.persistence.Persistent;

import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

/**
 * The base of everything that works with the persistence context: one EntityManagerFactory for
 * the persistence unit "default", and one EntityManager per thread, made on first use. The JDBC
 * URL of persistence.xml can be replaced by the system property javax.persistence.jdbc.url.
 */
public class PersistentBaseImpl {

    private static final String UNIT = "default";
    private static final String URL = "javax.persistence.jdbc.url";
    private static EntityManagerFactory factory;
    private static final ThreadLocal<EntityManager> current = new ThreadLocal<>();

    static synchronized EntityManagerFactory factory() {
        if (factory == null) {
            Map<String, Object> properties = new HashMap<>();
            if (System.getProperty(URL) != null) {
                properties.put(URL, System.getProperty(URL));
            }
            factory = Persistence.createEntityManagerFactory(UNIT, properties);
        }
        return factory;
    }

    /**
     * Returns the EntityManager of the current thread, or null when it has none and create is
     * false.
     */
    static EntityManager current(boolean create) {
        EntityManager em = current.get();
        if ((em == null || !em.isOpen()) && create) {
            em = factory().createEntityManager();
            current.set(em);
        }
        return em == null || !em.isOpen() ? null : em;
    }

    /**
     * Closes the EntityManager of the current thread, rolling back a transaction left open.
     */
    static void closeCurrent() {
        EntityManager em = current(false);
        if (em != null) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
        current.remove();
    }

    /**
     * Returns the EntityManager of the current thread.
     */
    public EntityManager getPersistenceManager() {
        return current(true);
    }

    /**
     * Returns the mapped attributes of the entity's class.
     */
    public EntityMetadata getEntityMetadata(Persistent entity) {
        final List<AttributeMetadata> attributes = new ArrayList<>();
        for (final DatabaseMapping mapping : JpaHelper.getServerSession(factory())
                .getClassDescriptor(entity.getClass()).getMappings()) {
            attributes.add(new AttributeMetadata() {
                public String getName() {
                    return mapping.getAttributeName();
                }

                public Class getElementType() {
                    return mapping.isForeignReferenceMapping()
                            ? ((ForeignReferenceMapping) mapping).getReferenceClass()
                            : mapping.getAttributeClassification();
                }

                public boolean isDependent() {
                    return mapping.isForeignReferenceMapping()
                            && (((ForeignReferenceMapping) mapping).isCascadeRemove() || mapping.isPrivateOwned());
                }
            });
        }
        return new EntityMetadata() {
            public AttributeMetadata[] getAttributes() {
                return attributes.toArray(new AttributeMetadata[0]);
            }
        };
    }
}
