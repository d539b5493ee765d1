/*
 * Maps geographic-location XML types to persisted geographic-location entities and runs create,
 * lookup, search, update, delete and association work for them through a place manager obtained
 * from the persistence helper. Lookups by XML type go through getEntity, which copies only id,
 * name and specification into a fresh type and hands it to findEntity; updates and list deletes
 * reuse those lookups to find their targets first. Errors are mostly caught and logged, so callers
 * get empty lists or zero counts instead of exceptions. The association methods also read the
 * shared user environment after each step to decide whether to count it and whether to stop.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.place.PlaceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.GeographicLocationType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class GeographicLocationDelegate extends BaseEntityDelegate<GeographicLocation, GeographicLocationType>
  implements EntityDelegate<GeographicLocation, GeographicLocationType> {

  /**
   * One logger for the whole class; every failure path below reports through it instead of
   * rethrowing.
   */
  private static Log log = LogFactory.getLog(GeographicLocationDelegate.class);

  /**
   * Supplies an empty XML instance that getEntity fills as a cleaned-up query template.
   */
  @Override
  public GeographicLocationType makeEntityType() {
    return GeographicLocationType.Factory.newInstance();
  }

  @Override
  public List<GeographicLocation> createEntity(List<GeographicLocationType> entities) {
    // Sized from the input list and returned as is when that list is empty, so an empty input
    // yields an empty result without touching the place manager.
    List<GeographicLocation> results = new ArrayList<>(entities.size());
    PlaceManager placeManager = PersistenceHelper.makePlaceManager();
    if (!Utils.isEmpty(entities)) {
      try {
        for (GeographicLocationType entityType : entities) {
          // Each entity is made by the place manager and populated from its XML type, but nothing
          // is persisted until the single batch call after the loop.
          GeographicLocation location = placeManager.makeGeographicPlace(GeographicLocation.class);
          EntityUtils.populate(location, entityType);
          results.add(location);
        }
        // The list the manager returns replaces the locally built one, so callers get the
        // instances it created.
        results = (List<GeographicLocation>) placeManager.createGeographicPlace(results);
      } catch (ValidationException ve) {
        log.error("", ve, "createEntity");
        // A validation failure anywhere in the batch discards every entity built so far and
        // returns an empty list.
        results = new ArrayList<>();
      }
    }
    return results;
  }

  @Override
  public List<GeographicLocation> getEntity(GeographicLocationType entityType) {
    List<GeographicLocation> list = new ArrayList<>();
    try {
      if (entityType != null && !entityType.isNil()) {
        // The query runs only if an id or a name was given; a specification alone never clears
        // this flag. For example, a type with only a specification set returns an empty list.
        boolean stopQuery = true;
        // A fresh type keeps any other fields of the caller's type, such as properties, out of the
        // search.
        GeographicLocationType type = makeEntityType();
        if (entityType.isSetId()) {
          type.setId(entityType.getId());
          stopQuery = false;
        }
        if (entityType.isSetName()) {
          type.setName(entityType.getName());
          stopQuery = false;
        }
        if (entityType.isSetSpecification()) {
          type.setSpecification(entityType.getSpecification());
        }
        if (!stopQuery) {
          // Delegates to the type-based findEntity, which matches id and name case-insensitively.
          list = findEntity(type);
        }
      }
    } catch (Exception e) {
      log.error("", e, "getEntity");
    }
    return list;
  }

  @Override
  public List<GeographicLocation> getEntity(List<GeographicLocationType> entities) {
    List<GeographicLocation> list = new ArrayList<>();
    try {
      if (!Utils.isEmpty(entities)) {
        for (GeographicLocationType entityType : entities) {
          // Results are concatenated in input order; an entity matched by two inputs appears
          // twice.
          list.addAll(getEntity(entityType));
        }
      }
    } catch (Exception e) {
      log.error("", e, "getEntity");
    }
    return list;
  }

  @Override
  public List<GeographicLocation> findEntity(SearchCriteriaType criteria) {
    List<GeographicLocation> list = new ArrayList<>();
    try {
      PlaceManager mgr = PersistenceHelper.makePlaceManager();
      PlaceSearchCriteria searchCriteria = mgr.makePlaceSearchCriteria();
      boolean stopQuery = false;

      // With null or nil criteria no range, criteria, lock or specification filter is applied to
      // the search criteria.
      if ((criteria != null) && !criteria.isNil()) {

        // Range, generic criteria and lock policy are applied through inherited helpers before the
        // place-specific filters below.
        setQueryRange(criteria, searchCriteria);
        setQueryCriteria(criteria, searchCriteria);
        setLockPolicy(criteria.getLock(), searchCriteria);
        if ((criteria.getSpecification() != null) && !criteria.getSpecification().isNil()) {
          PlaceSpecification spec =
            EntityUtils.getSpecification(PlaceSpecification.class, criteria.getSpecification());
          // A specification that names no stored specification stops the query, so the method
          // returns an empty list rather than an unfiltered result.
          if (spec == null) {
            stopQuery = true;
          } else {
            CriteriaItem item = searchCriteria.makeCriteriaItem();
            item.setOperator(CriteriaOperator.EQUALS);
            item.setValue(spec);
            searchCriteria.setSpec(item);
          }
        }

        // Admin and assignment state are accepted but only produce warnings; they never narrow the
        // search.
        if (criteria.isSetAdminState()) {
          if (criteria.getAdminState() != null) {
            log.warn("", "admin state search is not supported for Geographic Location");
          }
        }

        if (criteria.isSetAssignmentState()) {
          if (criteria.getAssignmentState() != null) {
            log.warn("", "assignment state search is not supported for Geographic Location");
          }
        }
      }
      if (!stopQuery) {
        List<GeographicPlace> results = new ArrayList<GeographicPlace>();
        results = mgr.findGeographicPlaces(searchCriteria, GeographicLocation.class);
        if (criteria != null && criteria.getReservation() != null && !criteria.getReservation().isNil()) {
          // The reservation warning is logged only when the user environment holds no errors yet.
          if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
            log.warn("", "reservation is not supported for Geographic Location");
          }
        }
        if (!Utils.isEmpty(results)) {
          for (GeographicPlace location : results) {
            // Results are asked for with the GeographicLocation class and are cast back to it one
            // by one.
            list.add((GeographicLocation) location);
          }
        }
      }
    } catch (ValidationException ve) {
      log.error("", ve, "findEntity");
    }
    return list;
  }

  @Override
  public List<GeographicLocation> findEntity(GeographicLocationType entityType) {
    List<GeographicLocation> list = new ArrayList<>();
    try {
      if (entityType != null && !entityType.isNil()) {
        PlaceManager mgr = PersistenceHelper.makePlaceManager();
        PlaceSearchCriteria searchCriteria = mgr.makePlaceSearchCriteria();

        // Unlike the criteria-based search, a specification that cannot be resolved does not stop
        // this query; only an error is logged and no specification filter is set.
        if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
          PlaceSpecification spec =
            EntityUtils.getSpecification(PlaceSpecification.class, entityType.getSpecification());
          if (spec == null) {
            log.error("", "Specification not found " + entityType.getSpecification().getName());
          } else {
            CriteriaItem item = searchCriteria.makeCriteriaItem();
            item.setOperator(CriteriaOperator.EQUALS);
            item.setValue(spec);
            searchCriteria.setSpec(item);
          }
        }
        if (entityType.getId() != null) {
          CriteriaItem item = searchCriteria.makeCriteriaItem();
          item.setValue(entityType.getId());
          // The id is compared with EQUALS_IGNORE_CASE, the same operator used for the name below.
          item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
          searchCriteria.setId(item);
        }

        // A name explicitly set to nil is skipped, so it does not become a match on a null name.
        if (entityType.getName() != null && !entityType.isNilName()) {
          CriteriaItem item = searchCriteria.makeCriteriaItem();
          item.setValue(entityType.getName());
          item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
          searchCriteria.setName(item);
        }
        // Properties in the type become characteristic criteria through an inherited helper.
        setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());
        List<GeographicPlace> results = new ArrayList<GeographicPlace>();
        results = mgr.findGeographicPlaces(searchCriteria, GeographicLocation.class);
        if (!Utils.isEmpty(results)) {
          for (GeographicPlace location : results) {
            list.add((GeographicLocation) location);
          }
        }
      }
    } catch (ValidationException ve) {
      log.error("", ve, "findEntity");
    }
    return list;
  }

  @Override
  public List<GeographicLocation> updateEntity(GeographicLocationType entity, SearchCriteriaType criteriaType) {
    List<GeographicLocation> results = new ArrayList<>();

    PlaceManager glManager = PersistenceHelper.makePlaceManager();
    if (entity != null && !entity.isNil()) {
      try {
        // Runs before the lookup, so its checks see the requested changes before any entity is
        // touched.
        validateForUpdate(entity);
        // Targets come from the criteria, not from the entity's own id, and the criteria's lock
        // setting decides whether they are locked while being changed.
        List<GeographicLocation> glList = findEntity(criteriaType);

        for (GeographicLocation gl : glList) {
          // Empty name or description in the request leaves the stored value unchanged, while the
          // property list is applied on every matched entity.
          if (!Utils.isEmpty(entity.getName())) {
            gl.setName(entity.getName());
          }
          if (!Utils.isEmpty(entity.getDescription())) {
            gl.setDescription(entity.getDescription());
          }

          EntityUtils.setCharacteristic((CharacteristicExtensible) gl, entity.getPropertyList());
          results.add(gl);
        }
        // All matched entities are saved in one batch and the returned list replaces the local
        // one.
        results = (List<GeographicLocation>) glManager.updateGeographicPlace(results);
      } catch (Exception ve) {
        log.error("", ve, "updateEntity");
        releaseLocks(criteriaType.getLock(), results);
        results = new ArrayList<>();
      } finally {
        // Locks named in the criteria are released through the inherited helper whether the update
        // succeeded or not.
        releaseLocks(criteriaType.getLock(), results);
      }
    }
    return results;
  }

  @Override
  public List<GeographicLocation> deleteEntity(List<GeographicLocationType> entities) {
    List<GeographicLocation> list = new ArrayList<>();
    try {
      if (!Utils.isEmpty(entities)) {
        for (GeographicLocationType entityType : entities) {
          // Each type is resolved through getEntity, so only inputs with an id or a name can
          // select anything to delete.
          List<GeographicLocation> results = getEntity(entityType);
          list.addAll(results);
        }
        if (Utils.isEmpty(list)) {
          log.error("", "No Geographic Locations found to perform Deletion.");
        }
      }
      // Deletion runs once for the whole matched list; when nothing matched the place manager is
      // never created.
      if (!Utils.isEmpty(list)) {
        PlaceManager mgr = PersistenceHelper.makePlaceManager();
        mgr.deleteGeographicPlace(list);
      }
    } catch (ValidationException ve) {
      log.error("", ve, "deleteEntity");
    }
    // The returned list holds the entities that were matched for deletion.
    return list;
  }

  @Override
  public List<GeographicLocation> deleteEntity(SearchCriteriaType criteria) {
    // Clears the lock on the caller's own criteria object, so that object is changed for any later
    // use as well.
    criteria.setLock(null);
    // The criteria-based findEntity chooses what to delete, including its specification check, so
    // an unknown specification deletes nothing.
    List<GeographicLocation> list = findEntity(criteria);
    try {
      if (!Utils.isEmpty(list)) {
        PlaceManager mgr = PersistenceHelper.makePlaceManager();
        mgr.deleteGeographicPlace(list);
      }
    } catch (ValidationException ve) {
      log.error("", ve, "deleteEntity");
    }
    return list;
  }

  @Override
  public int pairAllEntities(List<GeographicLocation> sources, List<Persistent> targets) {
    int count = 0;
    try {
      // Pairing is positional: source i goes with target i, so both lists must be non-empty and of
      // equal length or nothing is paired.
      if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && (sources.size() == targets.size())) {
        for (int i = 0; i < sources.size(); i++) {
          Persistent source = sources.get(i);
          Persistent target = targets.get(i);
          if (source instanceof GeographicLocation) {
            GeographicLocation location = (GeographicLocation) source;

            // Only inventory groups can be paired here. For example, sources [L1, L2] with targets
            // [G1, D1], where D1 is a logical device, associate L1 with G1 and log an error for
            // D1, giving a count of at most 1.
            if (target instanceof InventoryGroup) {
              InventoryGroup group = (InventoryGroup) target;
              EntityUtils.associateToPlace(location, group);
              // A pairing counts only if the user environment holds no errors after the
              // association call.
              if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                count++;
              }
            } else {
              if (target != null) {
                log.error("", "Pairing not supported for target entity of type " + target.getClass().getSimpleName());
              }
            }
          } else {
            if (source != null) {
              log.error("", "Pairing not supported for source entity of type " + source.getClass().getSimpleName());
            }
          }
          // Checked after every pair, so the first error recorded in the user environment ends the
          // loop and the count so far is returned.
          if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
            break;
          }
        }
      } else {
        // Also reached when either list is empty.
        log.error("", "Do not have the same quantity for source and target entities to create pairs");
      }
    } catch (Exception e) {
      log.error("", e, "pairAllEntities");
    }
    return count;
  }

  @Override
  public int associateEntities(List<GeographicLocation> sources, List<Persistent> targets) {
    int count = 0;
    try {
      // Every source is associated with every target; two sources and three supported targets give
      // up to six associations.
      if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
        for (int i = 0; i < sources.size(); i++) {
          Persistent source = sources.get(i);
          if (source instanceof GeographicLocation) {
            GeographicLocation location = (GeographicLocation) source;
            for (int j = 0; j < targets.size(); j++) {
              Persistent target = targets.get(j);
              // Each target type has its own branch so that the associateToPlace call gets the
              // typed entity.
              if (target instanceof InventoryGroup) {
                InventoryGroup group = (InventoryGroup) target;
                EntityUtils.associateToPlace(location, group);
                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                  count++;
                }
              } else if (target instanceof LogicalDevice) {
                LogicalDevice ld = (LogicalDevice) target;
                EntityUtils.associateToPlace(location, ld);
                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                  count++;
                }
              } else if (target instanceof LogicalDeviceAccount) {
                LogicalDeviceAccount lda = (LogicalDeviceAccount) target;
                EntityUtils.associateToPlace(location, lda);
                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                  count++;
                }
              } else if (target instanceof PhysicalDevice) {
                PhysicalDevice pd = (PhysicalDevice) target;
                EntityUtils.associateToPlace(location, pd);
                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                  count++;
                }
              } else {
                if (target != null) {
                  log.error("", "Association not supported for target entity of type " + target.getClass().getSimpleName());
                }
              }
              // This break leaves only the inner loop; the next source is still processed against
              // all targets.
              if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                break;
              }
            }
          } else {
            if (source != null) {
              log.error("", "Association not supported for source entity of type " + source.getClass().getSimpleName());
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("", e, "associateEntities");
    }
    return count;
  }

  @Override
  public int unpairAllEntities(List<GeographicLocation> sources, List<Persistent> targets) {
    int count = 0;
    try {
      // Unpairing uses the same positional rule as pairing, but mismatched or empty lists return
      // zero without logging.
      if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && (sources.size() == targets.size())) {
        for (int i = 0; i < sources.size(); i++) {
          Persistent source = sources.get(i);
          Persistent target = targets.get(i);
          if (source instanceof GeographicLocation) {
            GeographicLocation location = (GeographicLocation) source;

            if (target instanceof InventoryGroup) {
              InventoryGroup group = (InventoryGroup) target;
              EntityUtils.disassociateFromPlace(location, group);
              if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                count++;
              }
            } else if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount
              || target instanceof PhysicalDevice) {
                // These three types share one call that passes the target as a plain Persistent.
                EntityUtils.disassociateFromPlace(location, target);
                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                  count++;
                }
              } else {
                if (target != null) {
                  log.error("", "Unpairing not supported for target entity of type " + target.getClass().getSimpleName());
                }
              }

            // Only a GeographicLocation source reaches this check, so an unsupported source never
            // stops the loop.
            if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
              break;
            }
          } else {
            if (source != null) {
              log.error("", "Unpairing not supported for source entity of type " + source.getClass().getSimpleName());
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("", e, "unpairAllEntities");
    }
    return count;
  }

  @Override
  public int disassociateEntities(List<GeographicLocation> sources, List<Persistent> targets) {
    int count = 0;
    try {
      // Like associateEntities, every source is matched against every target; an error ends only
      // the inner loop for the current source.
      if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
        for (int i = 0; i < sources.size(); i++) {
          Persistent source = sources.get(i);
          if (source instanceof GeographicLocation) {
            GeographicLocation location = (GeographicLocation) source;
            for (int j = 0; j < targets.size(); j++) {
              Persistent target = targets.get(j);
              // One call covers all four supported target types.
              if ((target instanceof InventoryGroup) || (target instanceof LogicalDevice)
                || (target instanceof LogicalDeviceAccount) || (target instanceof PhysicalDevice)) {
                EntityUtils.disassociateFromPlace(location, target);
                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                  count++;
                }
              } else {
                if (target != null) {
                  log.error("", "Disassociation not supported for target entity of type " + target.getClass().getSimpleName());
                }
              }

              if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                break;
              }
            }
          } else {
            if (source != null) {
              log.error("", "Disassociation not supported for source entity of type " + source.getClass().getSimpleName());
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("", e, "disassociateEntities");
    }
    return count;
  }

  @Override
  public void setProperty(GeographicLocationType type, String name, String value) {
    // Adds a new property entry on each call, so setting the same name twice gives two entries
    // rather than replacing the first.
    PropertyType property = type.addNewProperty();
    property.setName(name);
    property.setValue(value);
  }

  @Override
  protected void validateForUpdate(GeographicLocationType geoGraphicPlace) {

    if (geoGraphicPlace.getId() != null)
      log.error("", "Invalid request ID cannot be updated");

    if (geoGraphicPlace.getSpecification() != null && geoGraphicPlace.getSpecification().getName() != null)
      log.error("", "Invalid request Specification cannot be updated");

    if (geoGraphicPlace.getStartDate() != null)
      log.error("", "Invalid request Start Date cannot be updated");

  }
}
