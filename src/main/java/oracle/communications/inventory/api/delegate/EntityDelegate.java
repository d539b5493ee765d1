/*
 * Declares the operations a delegate offers for one kind of entity, converting XML entity types E
 * into persistent entities T. These cover making a blank XML type; creating, getting, finding,
 * updating and deleting entities; pairing and associating them with other persistents; setting a
 * property; and building search criteria. Find and delete accept either an example entity or a
 * SearchCriteriaType.
 */
package oracle.communications.inventory.api.delegate;

import java.util.List;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.xmlbeans.EntityType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.Persistent;

/**
 * @param <T> persistent entity
 * @param <E> XML EntityType
 */
public interface EntityDelegate<T extends Persistent, E extends EntityType> extends APIDelegate {

    public E makeEntityType();

    public List<T> createEntity(final List<E> entities);

    public List<T> getEntity(final E entity);

    public List<T> getEntity(final List<E> entities);

    public List<T> findEntity(final SearchCriteriaType criteria);

    public List<T> findEntity(final E criteria);
    
    public List<T> updateEntity(final E entity, final SearchCriteriaType criteria);

    public List<T> deleteEntity(final List<E> entities);

    public List<T> deleteEntity(final SearchCriteriaType criteria);

    public int pairAllEntities(List<T> sources,List<Persistent> persistents);

    public int associateEntities(List<T> sources,List<Persistent> persistents);

    public int unpairAllEntities(List<T> sources,List<Persistent> persistents);

    public int disassociateEntities(List<T> sources,List<Persistent> persistents);

    public void setProperty(final E entity, final String property, final String value);

    public InventorySearchCriteria getSearchCriteria(final SearchCriteriaType criteria) throws ValidationException;

}
