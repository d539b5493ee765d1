/*
 * Manages specification entities and the parent/child relationships between them through the
 * persistence layer. Create and update calls check names for clashes and valid-for dates before
 * persisting, and delete calls first check that no entity, child relationship or configuration
 * option refers to the spec. Searches turn a SpecSearchCriteria into a JPQL filter with parallel
 * lists of parameter names and values. A static initializer fills three shared maps: from each
 * spec class to its instance-type message keys, and from each key to a display name and to a
 * concrete class; the instance-type getters and the entity-reference delete check read them. Every
 * finder opened here is closed in a finally block.
 */
package oracle.communications.inventory.api.specification.impl;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.communications.inventory.api.SortOption;
import oracle.communications.inventory.api.SortOrder;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecValue;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPSubnetSpecification;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEdgeSpecification;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PipeTerminationPointSpecification;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.Product;
import oracle.communications.inventory.api.entity.ProductSpecification;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.SpecificationType;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Place;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.service.ServiceSearchCriteria;
import oracle.communications.inventory.api.specification.PipeSpecSearchCriteria;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.specification.SpecSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.AttachmentDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Implementation of the SpecManager interface.
 *
 */
public class SpecManagerImpl extends BaseInvManager
        implements SpecManager {
  private static Log log = LogFactory.getLog(SpecManager.class);

  /**
   * Maps a spec class to the "instanceType.<concrete class name>" keys of the entity types its
   * specs can describe. It is filled in the static block, and no method here writes to it
   * afterwards.
   */
  private static final Map<Class, List<String>>
          instanceTypeKeysListMap = new HashMap<Class, List<String>>();
  /**
   * Maps each instance-type key to the display name read from the message resources under that
   * same key; only keys with a non-blank name are present.
   */
  private static final Map<String, String> instanceTypeNameMap = new HashMap<String, String>();
  /**
   * Maps each instance-type key to the concrete persistence class registered for it;
   * validateEntities uses it to turn a spec's instanceType back into the entity class to query.
   */
  private static final Map<String, Class> instanceTypeClassMap = new HashMap<String, Class>();
  private static final String ENTITY_SPECIFICATIONS = "entitySpecifications";

  /**
   * Static block to build the instance type maps for each specification class.
   */
  static {
    TypeRegistry registry = PersistenceHelper.getTypeRegistry();
    // Read in lockstep with baseInstanceTypes: the spec class at index i describes the base type
    // at index i, so both arrays hold 33 entries. InventoryConfigurationSpec is listed twice so
    // that it pairs with both InventoryConfigurationVersion and InventoryConfigurationItem.
    // Reordering one array without the other would file keys under the wrong spec class.
    Class[] specClasses = new Class[]{
                                      ServiceSpecification.class, ProductSpecification.class,
                                      InventoryConfigurationSpec.class, InventoryConfigurationSpec.class,
                                      TelephoneNumberSpecification.class,EquipmentSpecification.class,
                                      EquipmentHolderSpecification.class,PhysicalPortSpecification.class,
                                      PhysicalConnectorSpecification.class,LogicalDeviceAccountSpecification.class,
                                      LogicalDeviceSpecification.class, InventoryGroupSpecification.class,
                                      PlaceSpecification.class,PartySpecification.class,
                                      BusinessInteractionSpec.class, PipeSpecification.class, PipeTerminationPointSpecification.class,
                                      DeviceInterfaceSpecification.class, PhysicalDeviceSpecification.class,CustomObjectSpecification.class,
                                      CustomInvolvementSpecification.class, CustNetAddrSpecification.class, InvRoleSpecification.class,
                                      SignalTerminationPointSpecification.class,NetworkSpecification.class, NetworkNodeSpecification.class,
                                      NetworkEdgeSpecification.class, MediaStreamSpecification.class, FlowIdentifierSpecification.class,
                                      FlowInterfaceSpecification.class, NetworkAddressDomainSpec.class, IPAddressSpecification.class ,
                                      IPSubnetSpecification.class};

    // CustomInvolvementSpecification pairs with Attachment here, which is why validateEntities
    // queries attachments through customInvolvementSpecification rather than through
    // specification.
    Class[] baseInstanceTypes = new Class[]{
                                            Service.class, Product.class,
                                            InventoryConfigurationVersion.class, InventoryConfigurationItem.class,
                                            TelephoneNumber.class, Equipment.class,
                                            EquipmentHolder.class, PhysicalPort.class,
                                            PhysicalConnector.class, LogicalDeviceAccount.class,
                                            LogicalDevice.class, InventoryGroup.class,
                                            Place.class, Party.class,
                                            BusinessInteraction.class, Pipe.class,
                                            PipeTerminationPoint.class, DeviceInterface.class,
                                            PhysicalDevice.class, CustomObject.class,
                                            Attachment.class, CustomNetworkAddress.class,
                                            InventoryRole.class, SignalTerminationPoint.class,
                                            Network.class, NetworkNode.class,
                                            NetworkEdge.class, MediaStream.class,
                                            FlowIdentifier.class, FlowInterface.class,
                                            NetworkAddressDomain.class, IPAddress.class,
                                            IPSubnet.class};

    // For each pair, every registered subtype interface of the base type is resolved to its
    // concrete class, and each usable one becomes one key under the spec class.
    for (int i = 0; i < specClasses.length; i++) {
      Class specClass = specClasses[i];
      Class baseInstanceType = baseInstanceTypes[i];

      Collection instanceTypeInterfaces = registry.subtypesOf(baseInstanceType);
      for (Iterator tmp = instanceTypeInterfaces.iterator(); tmp.hasNext(); ) {
        Class intf = (Class)tmp.next();

        // classFor maps an interface to its registered implementation; a null result is rejected
        // by the test below before any key is built.
        Class concrete = registry.classFor(intf);

        // InventoryRoleDAO is included even if it is abstract; other classes only when concrete.
        if (concrete != null && (concrete.getName().toString().equalsIgnoreCase("oracle.communications.platform.entity.impl.InventoryRoleDAO") || (!Modifier.isAbstract(concrete.getModifiers()) && concrete != null))) {
          // Example: a concrete class named a.b.FooDAO yields the key "instanceType.a.b.FooDAO".
          // The same string is the message key looked up for its display name and the form of a
          // spec's instanceType that validateEntities looks up in the class map.
          String key = "instanceType." + concrete.getName();

          String name = MessageResource.getMessage(key);
          // Types without a display message are left out of all three maps, so validateEntities
          // finds no entity class for specs carrying their key.
          if (!Utils.isBlank(name)) {
            // The list is fetched before adding because InventoryConfigurationSpec appears twice.
            // The second pass appends the configuration item keys to the list built for the
            // configuration version keys instead of replacing it.
            List instanceTypeKeysList =  instanceTypeKeysListMap.get(specClass);
            if (instanceTypeKeysList == null) {
              instanceTypeKeysList = new ArrayList();
            }
            instanceTypeKeysList.add(key);
            instanceTypeKeysListMap.put(specClass, instanceTypeKeysList);
            instanceTypeNameMap.put(key, name);
            instanceTypeClassMap.put(key, concrete);
          }
        }
      }
    }
  }

  /**
   * Default builder method to build a SpecSearchCriteria instance.
   *
   * @return The search criteria instance.
   */
  @Override
  public SpecSearchCriteria makeSpecSearchCriteria() {
    return new SpecSearchCriteriaImpl();
  }

  /**
   * Default builder method to build a Specification of the specified type instance.
   *
   * @return The specification instance.
   * @throws InstantiationException If problem instantiating.
   * @throws IllegalAccessException If method access not allowed .
   */
  @Override
  public <E extends Specification> E makeSpecification(Class<E> specClass)
          throws InstantiationException, IllegalAccessException {
    return makeEntity(specClass);
  }

  @Override
  public CharacteristicSpecification makeCharacteristicSpecification()
          throws InstantiationException, IllegalAccessException {
    return makeEntity(CharacteristicSpecification.class);
  }

  @Override
  public CharacteristicSpecUsage makeCharacteristicSpecUsage()
          throws InstantiationException, IllegalAccessException {
    return makeEntity(CharacteristicSpecUsage.class);
  }

  @Override
  public CharacteristicSpecValue makeCharacteristicSpecValue()
          throws InstantiationException, IllegalAccessException {
    return makeEntity(CharacteristicSpecValue.class);
  }

  @Override
  public SpecificationRel makeSpecificationRel()
          throws InstantiationException, IllegalAccessException {
    return makeEntity(SpecificationRel.class);
  }

  /**
   * Creates each non-null spec in order and returns one entry per non-null input: the persisted
   * result, or the input itself when its name is taken or its dates fail validateSpecs. Null array
   * elements are skipped and produce no entry. Example: [A with a new name, null, B with an
   * existing name] yields [persisted A, B as given].
   */
  @Override
  public List<Specification> createSpecification(Specification... specs)
          throws InstantiationException, IllegalAccessException {
    Utils.checkNull(specs, log, "" , new Object[]{"specs == null"});
    Finder finder = null;
    List<Specification> list = new ArrayList<Specification>();
    try {
      finder = PersistenceHelper.makeFinder();

      for (int i=0; i<specs.length; i++) {
        Specification spec = specs[i];
        if (spec != null) {
          if (spec.getName() != null) {
            // A blank probe of the same concrete class carries only the name, plus the instance
            // type for role specs, so findByEntity matches on exactly the listed fields.
            Specification x = makeSpecification(spec.getClass());
            Collection<Specification> col = null;
            x.setName(spec.getName());
            // Role specs may share a name when their instance types differ, so they are matched on
            // name plus instanceType. Every other spec must have a name that is unique across all
            // Specification classes, not just its own.
            if (spec instanceof InvRoleSpecification) {
              x.setInstanceType(spec.getInstanceType());
              col = finder.findByEntity(x, new String[]{"name", "instanceType"});
            } else {
              col = finder.findByName(Specification.class, spec.getName());
            }

            // Any match at all blocks creation; unlike the update path, no oid comparison is made.
            if(col.size() > 0) {
              log.error("specification.Equipment.AlreadyExists",
                      new Object[]{spec.getName()});
              list.add(spec);
              continue;
            }
          }
          // A spec with a null name skips the clash check and goes straight to date validation.
          if (!validateSpecs(spec, null)) {
            list.add(spec);
          } else {
            spec = createEntity(spec);
            list.add(spec);
          }
        }
      }
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
    return list;
  }

  /**
   * Same flow as createSpecification, except that a name match blocks the update only when it
   * belongs to a different spec. The spec's own stored row, which its name also finds, is ignored
   * by comparing oids. Returns one entry per non-null input, either updated or unchanged.
   */
  @Override
  public List<Specification> updateSpecification(Specification... specs)
          throws InstantiationException, IllegalAccessException {

    Utils.checkNull(specs, log, "" , new Object[]{"specs == null"});
    List<Specification> list = new ArrayList<Specification>();
    Finder finder = null;
    finder = PersistenceHelper.makeFinder();
    try {
      for (int i=0; i<specs.length; i++) {
        Specification spec = specs[i];
        if (spec != null) {

          if (spec.getName() != null) {
            Specification x = makeSpecification(spec.getClass());
            Collection<Specification> col = null;
            x.setName(spec.getName());
            if (spec instanceof InvRoleSpecification) {
              x.setInstanceType(spec.getInstanceType());
              col = finder.findByEntity(x, new String[]{"name", "instanceType"});
            } else {
              col = finder.findByName(Specification.class, spec.getName());
            }

            if(col.size() > 0) {
              // another spec with the same name exists
              boolean duplicate = false;
              // Example: matches with oids [7, 9] for a spec with oid 7 skip 7 and stop at 9 as a
              // duplicate, while matches [7] alone pass. The spec's oid is dereferenced whenever
              // there is a match, so specs updated here need one.
              for (Specification s : col) {
                if (spec.getOid().equals(s.getOid())) {
                  continue;
                } else {
                  duplicate = true;
                  break;
                }
              }
              if (duplicate) {
                log.error("specification.Equipment.AlreadyExists", new Object[]{spec.getName()});
                list.add(spec);
                continue;
              }
            }
          }
          if (!validateSpecs(spec, null)) {
            list.add(spec);
          } else {
            spec = updateEntity(spec);
            list.add(spec);
          }
        }
      }
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
    return list;
  }

  /**
   * Single-spec update that returns the persisted result, or the same input object when another
   * spec already holds its name or its dates fail. specType is passed on to validateSpecs, which
   * checks only the valid-for dates.
   */
  @Override
  public Specification updateSpecification(Specification spec, SpecificationType specType)
          throws InstantiationException, IllegalAccessException {

    Utils.checkNull(spec, log, "" , new Object[]{"spec == null"});
    Finder finder = null;
    finder = PersistenceHelper.makeFinder();
    try {
      Specification x = makeSpecification(spec.getClass());
      Collection<Specification> col = null;
      x.setName(spec.getName());
      if (spec instanceof InvRoleSpecification) {
        x.setInstanceType(spec.getInstanceType());
        col = finder.findByEntity(x, new String[]{"name", "instanceType"});
      } else {
        col = finder.findByName(Specification.class, spec.getName());
      }

      if(col.size() > 0) {
        // The first match with a different oid ends the method at once and leaves the stored spec
        // untouched.
        for (Specification s : col) {
          if (spec.getOid().equals(s.getOid())) {
            continue;
          } else {
            log.error("specification.Equipment.AlreadyExists", new Object[]{spec.getName()});
            return spec;
          }
        }
      }

      if (validateSpecs(spec, specType)) {
        spec = updateEntity(spec);
      }
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
    return spec;
  }

  /**
   * Delete specifications.
   *
   * @param specs The set of specifications to delete.
   * @throws Exception If problem deleting the specification.
   */
  @Override
  public void deleteSpecification(Specification... specs)
          throws Exception {

    Utils.checkNull(specs, log, "" , new Object[]{"specs == null"});
    for (int i=0; i<specs.length; i++) {
      Specification spec = specs[i];
      if (spec != null) {
        // system provided specs cannot be deleted
        if (spec.getIsSystemProvided()) {
          log.validationError("specification.cannotDeleteSystemProvidedSpec", new Object[]{spec.getName()});
        } else {
          // The entity check runs first, and because of && the relationship check runs only when
          // no entity uses the spec. A spec failing either check is left in place, and the loop
          // moves on to the next one.
          boolean continueDelete = validateEntities(spec);
          continueDelete = continueDelete && validateRelationships(spec);
          if (continueDelete) {
            deleteEntity(spec);
          }
        }
      }
    }
  }

  /**
   * Creates the relationships that pass validation and are not duplicates. Unlike
   * createSpecification, rejected or null inputs are left out of the returned list rather than
   * echoed back.
   */
  @Override
  public  List<SpecificationRel> createSpecificationRel(SpecificationRel... specificationRels)
          throws InstantiationException, IllegalAccessException {

    Utils.checkNull(specificationRels, log, "" , new Object[]{"specificationRels == null"});

    List<SpecificationRel> list = new ArrayList<SpecificationRel>();
    for (int i=0; i<specificationRels.length; i++) {
      SpecificationRel specificationRel = specificationRels[i];

      // Order matters: validateSpecificationRel guarantees a non-null parent and child before
      // isDuplicate walks the parent's related specs and compares child oids.
      if (specificationRel != null && validateSpecificationRel(specificationRel) && !isDuplicate(specificationRel)) {
        // Both ends are replaced by what connect returns before the relationship itself is
        // persisted, the same step the lookups here take before reading a spec's relationships.
        specificationRel.setChild(connect(specificationRel.getChild()));
        specificationRel.setParent(connect(specificationRel.getParent()));
        specificationRel = createEntity(specificationRel);
        list.add(specificationRel);
      }
    }
    return list ;
  }

  /**
   * Updates each non-null relationship that passes validateSpecificationRel and returns one entry
   * per non-null input. No duplicate check is made on update, and invalid inputs come back
   * unchanged.
   */
  @Override
  public   List<SpecificationRel> updateSpecificationRel(SpecificationRel... specificationRels)
          throws InstantiationException, IllegalAccessException {
    Utils.checkNull(specificationRels, log, "" , new Object[]{"specificationRels == null"});
    List<SpecificationRel> list = new ArrayList<SpecificationRel>();

    for (int i=0; i<specificationRels.length; i++) {
      SpecificationRel specificationRel = specificationRels[i];

      if (specificationRel != null) {
        if (!validateSpecificationRel(specificationRel)) {
          list.add(specificationRel);
        } else {
          specificationRel = updateEntity(specificationRel);
          list.add(specificationRel);
        }
      }
    }
    return list ;
  }

  @Override
  public void deleteSpecificationRel(SpecificationRel... specificationRels)
          throws RelationshipConstraintViolationException{

    Utils.checkNull(specificationRels, log, "" , new Object[]{"specificationRels == null"});

    if (specificationRels != null) {
      for (int i=0; i<specificationRels.length; i++) {

        SpecificationRel specificationRel = specificationRels[i];
        if (specificationRel != null) {
          deleteEntity(specificationRel);
        }
      }
      // One flush after the loop pushes every delete in the batch to the store before the method
      // returns.
      flushTransaction();
    }
  }

  /**
   * Matches the exact name against the given spec type through a bound parameter. Any exception
   * during the lookup, including one from findOne, yields null, the same result as no match.
   */
  @Override
  public <E extends Specification> E findSpecification(Class<E> type, String name) {
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(type);
      finder.setJPQLFilter("o.name = :nameParam");
      finder.addParameter("nameParam", name);
      return finder.findOne();
    } catch (Exception e) {
      return null;
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
  }

  /**
   * Find all Specifications that match the given criteria.
   *
   * @param criteria the search criteria.
   * @return a list of Specifications that match the criteria.
   */
  @Override
  public List<Specification> findSpecifications(SpecSearchCriteria criteria)
          throws Exception {
    List<Specification> result = new ArrayList<Specification>();
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();

      StringBuilder filterStr = new StringBuilder();
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();

      // buildSpecificationQuery fills the filter text and the two parallel lists. params.get(i)
      // names the placeholder whose value is values.get(i), so both lists must always be appended
      // to together.
      buildSpecificationQuery(finder, criteria, filterStr, params, values);

      finder.setJPQLFilter(filterStr.toString());
      if (params.size() > 0) {
        finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
      }

      // Results come back sorted by name, which fixes the order in which findLatestActiveSpec and
      // validateExistingInventoryGroupSpecName see multiple matches.
      finder.addAscendingOrdering(new String[]{"name"});
      Collection specs = findMatches((InventoryFinder)finder, criteria);
      result.addAll(specs);
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
    return result;
  }

  /**
   * Pipe-spec search: the common spec filter is built first and the connectivity classification
   * clause is appended after it, so both must hold.
   */
  @Override
  public List<Specification> findPipeSpecifications(PipeSpecSearchCriteria criteria)
          throws Exception {
    List<Specification> result = new ArrayList<Specification>();
    Finder finder = null;

    try {
      finder = PersistenceHelper.makeFinder();

      StringBuilder filterStr = new StringBuilder();
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();

      buildSpecificationQuery(finder, criteria, filterStr, params, values);
      buildPipeSpecificationQuery(criteria, filterStr, params, values);

      finder.setJPQLFilter(filterStr.toString());
      if (params.size() > 0) {
        finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
      }

      finder.addAscendingOrdering(new String[]{"name"});
      Collection specs = findMatches((InventoryFinder)finder, criteria);
      result.addAll(specs);
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
    return result;
  }

  /**
   * Builds the query in the form of a string (JPQL) using the values available in SpecSearchCriteria.
   * The parameters are not validated.
   *
   * @param  finder   Finder
   * @param  criteria SpecSearchCriteria
   * @param  filterStr An empty StringBuilder passed by the caller this would be populated with the query.
   * @param  params An empty List of Strings passed by the caller this would be populated with the various parameters.
   * @param  values An empty List of Objects passed by the caller this would be populated with the various values.
   */
  private void buildSpecificationQuery(Finder finder, SpecSearchCriteria criteria, StringBuilder filterStr, List<String> params, List<Object> values) {
    CriteriaItem name = null;
    CriteriaItem description = null;
    CriteriaItem startDate = null;
    CriteriaItem endDate = null;
    SpecificationType specType = null;
    CharacteristicSpecification charSpec = null;
    List<String> tagList = null;
    long[] range = null;

    if (criteria != null) {
      name = criteria.getName();
      description = criteria.getDescription();
      range = criteria.getRange();
      startDate = criteria.getStartDate();
      endDate = criteria.getEndDate();
      specType = criteria.getSpecificationType();
      charSpec = criteria.getCharacteristicSpecification();
      tagList = criteria.getTags();
    }

    // With a spec class, the result type is narrowed to that class and one configuration-spec rule
    // is added. Without one, the search spans all Specification types minus the internal kinds
    // excluded below.
    if (criteria.getSpecClass() != null) {
      finder.setResultClass(criteria.getSpecClass());

      // True only for a strict supertype of InventoryConfigurationSpec, for example Specification
      // itself passed as the class; configuration specs of type CONFIG are then dropped. For
      // InventoryConfigurationSpec itself or any unrelated class, the else branch instead drops
      // configuration specs whose instance type is a configuration item.
      if(!criteria.getSpecClass().equals(InventoryConfigurationSpec.class) && criteria.getSpecClass().isAssignableFrom(InventoryConfigurationSpec.class)) {
        filterStr.append("o.configType <> :pCONFIG");
        params.add("pCONFIG");
        values.add(ConfigurationType.CONFIG);
      } else {
        // filter out inventory configuration specs whose instance type is a configuration item
        if(filterStr.length() > 0) {
          filterStr.append(" AND ");
        }

        // Example: a row with entityClass "InventoryConfigurationSpecDAO" and an instanceType
        // ending in "ConfigurationItemDAO" is excluded. The LIKE pattern is written inline, and
        // only the entity class is bound.
        filterStr.append(" NOT ( o.entityClass = :pConfigSpecInstanceType AND o.instanceType LIKE '%ConfigurationItemDAO') ");
        params.add("pConfigSpecInstanceType");
        values.add("InventoryConfigurationSpecDAO");
      }
    } else {
      // Both callers here pass an empty builder, so the AND guard below adds nothing in practice.
      finder.setResultClass(Specification.class);
      // we are filtering the Sequence, Characteristic and Resource specifications from being retrieved in the generic criteria
      // when no specClass is given.
      if(filterStr.length() > 0) {
        filterStr.append(" AND ");
      }

      // A row passes if it has an instance type outside the three excluded keys, or if it has no
      // instance type and is an EntityIdentificationSpecificationDAO. Any other row with a null
      // instance type is dropped.
      filterStr.append(" ( ");
      filterStr.append(" ( o.instanceType IS NOT NULL AND o.instanceType NOT IN (:pSeqSpecInstType, :pCharSpecInstType, :pResSpecInstType) ) ");
      filterStr.append(" OR ");
      filterStr.append(" ( o.instanceType IS NULL AND o.entityClass = :pEntityIdSpecEntityClass ) ");
      filterStr.append(" ) ");

      params.add("pSeqSpecInstType");
      values.add("instanceType.oracle.communications.platform.entity.impl.SequenceSpecificationDAO");
      params.add("pCharSpecInstType");
      values.add("instanceType.oracle.communications.platform.entity.impl.CharacteristicSpecificationDAO");
      params.add("pResSpecInstType");
      values.add("instanceType.oracle.communications.platform.entity.impl.ResourceSpecificationDAO");
      params.add("pEntityIdSpecEntityClass");
      values.add("EntityIdentificationSpecificationDAO");

      // filter out inventory configuration specs whose instance type is a configuration item
      filterStr.append(" AND ");

      filterStr.append(" NOT ( o.entityClass = :pConfigSpecInstanceType AND o.instanceType LIKE '%ConfigurationItemDAO') ");
      params.add("pConfigSpecInstanceType");
      values.add("InventoryConfigurationSpecDAO");
    }

    // Each criteria item appends its own clause and parameters, and the builder it returns
    // replaces filterStr for the steps that follow.
    if (name != null && name.isValueSet()) {
      filterStr = name.extractCriteria(params, values, filterStr);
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

    // The spec type is matched by name through the type association, and rows with no type are
    // excluded by the IS NOT NULL guard.
    if (specType != null && !Utils.isBlank(specType.getName())) {
      String filter = "o.type IS NOT NULL";


      if (!Utils.isBlank(specType.getName())) {
        filter += " AND o.type.name = :pSpecType";
      }

      if (filterStr.length() > 0) filterStr.append(" AND ");
      filterStr.append("( " + filter + " )");
      params.add("pSpecType");
      values.add(specType.getName());
    }

    // Valid here means not yet ended: the end date is absent or after now. The start date is not
    // checked, so a spec starting in the future still passes; isSpecificationActive is stricter.
    if(criteria.getValidSpecsOnly()) {
      String filter =
              "(o.endDate IS NULL OR o.endDate > :pEndDate)";

      if (filterStr.length() > 0) filterStr.append(" AND ");
      filterStr.append(filter);
      params.add("pEndDate");
      values.add(new Date());
    }

    //  Support criteria for returning the children specs from a parent spec
    if (criteria.getParentSpec() != null) {

      if(filterStr.length() > 0) filterStr.append(" AND ");

      Specification parentSpec = criteria.getParentSpec();
      parentSpec = connect(parentSpec);
      // Joining the inverse relationship set fromSpecs as specRel and requiring its parent to be
      // the given spec returns that spec's children. The parent is passed through connect before
      // it is bound.
      finder.addJPQLJoin("fromSpecs specRel");
      params.add("specParent");
      values.add(parentSpec);
      filterStr.append("specRel.parent = :specParent");
    }

    // Matches specs that have a usage of the given characteristic spec; the second join walks from
    // the usage to the characteristic itself.
    if (charSpec != null) {
      if(filterStr.length() > 0) filterStr.append(" AND ");
      finder.addJPQLJoin("characteristicSpecUsages charSpeU");
      finder.addJPQLJoin(false, "charSpeU.characteristicSpecification charSpec");

      filterStr.append("charSpec = :charSpec");

      params.add("charSpec");
      values.add(charSpec);
    }

    if (!Utils.isEmpty(tagList)) {
      if (filterStr.length() > 0) filterStr.append(" AND ");

      finder.addJPQLJoin("tags tagSpecRel");
      finder.addJPQLJoin(false, "tagSpecRel.tag tagAlias");
      // A list of two or more tags is bound whole to an IN clause, while a single tag is bound
      // with =. In both cases the placeholder is named tagName and each list grows by one entry.
      // The hint turns off EclipseLink's outer join across the inheritance tree for this query.
      finder.addHint("eclipselink.inheritance.outer-join", "false");
      if(tagList.size() >1){
        filterStr.append("tagAlias.name in :tagName");
        values.add(tagList);
      }else{
        filterStr.append("tagAlias.name = :tagName");
        values.add(tagList.get(0));
      }
      params.add("tagName");
    }

    // Filter out system provided specifications if requested
    if (criteria.getIsFilterSystemDefinedSpecs()) {
      // Both spec-class branches above always add a parameter, so this test is always true and the
      // clause is always joined with AND.
      if(params.size() > 0) {
        filterStr.append(" AND ");
      }

      filterStr.append(" o.isSystemProvided = :pIsFilterSystemDefinedSpecs ");
      params.add("pIsFilterSystemDefinedSpecs");
      values.add(Boolean.FALSE);
    }

    // Extra filters from the criteria are appended last, after every built-in clause, and then the
    // criteria's range is applied to the finder.
    QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
    QueryHelper.buildRange(criteria, finder);
  }

  /**
   * Method to find the latest active specification given the specName.
   * Returns null if no valid specification of the given class matches the name.
   *
   * @param  specName  the Specification name.
   * @param  specClass the Specification class.
   * @param  eagerFetchResources whether to eagerly fetch resources.
   *
   * @return Specification.
   *
   * @throws Exception the exception.
   *
   */
  @Override
  public Specification findLatestActiveSpec(String specName, Class specClass, boolean eagerFetchResources) throws Exception {
    // When Utils.checkNull reports the name, or the class is null, nothing is queried.
    if(Utils.checkNull(specName) || (specClass == null)) {
      return null;
    }

    SpecSearchCriteria criteria = makeSpecSearchCriteria();
    CriteriaItem citem = criteria.makeCriteriaItem();
    citem.setValue(specName);
    citem.setOperator(CriteriaOperator.EQUALS);
    criteria.setName(citem);
    criteria.setValidSpecsOnly(true);
    criteria.setEagerFetchResources(eagerFetchResources);

    // Searches all spec types for an exact name match that has not ended, with no class
    // restriction; the class filter is applied afterwards in memory.
    List<Specification> specs = findSpecifications(criteria);
    if(!Utils.isEmpty(specs)) {

      TypeRegistry tr = PersistenceHelper.getTypeRegistry();
      // The registry maps the given class to its registered implementation so that instances can
      // be tested with isAssignableFrom. Example: among name-ordered matches of several spec
      // types, the first whose class is that implementation or a subclass of it is returned.
      Class implClass = tr.classFor(specClass);

      for(Specification spec : specs) {
        if(implClass.isAssignableFrom(spec.getClass())) {
          return spec;
        }
      }
    }

    return null;
  }

  /**
   * Returns the specs related to the given spec.
   * @param spec the parent spec
   * @param relType the relationship type, or null for all
   * @param specClass the class the related specs must match, or null
   * @param activeSpecsOnly whether only active specs are returned
   * @return the related specs
   */
  @Override
  public <E extends Specification> List<Specification> getRelatedSpecs(Specification spec, SpecRelationshipType relType, Class<E> specClass, boolean activeSpecsOnly) {
    // Public form without the fallback: an empty result stays empty.
    return getRelatedSpecs(spec, relType, specClass, activeSpecsOnly, false);
  }

  /**
   * Same lookup, but when nothing is related and both the spec and the requested class are logical
   * device or logical device account specs, all specs of the requested class are returned instead.
   */
  @Override
  public <E extends Specification> List<Specification> getRelatedSpecsOrEntitySpecs(Specification spec, SpecRelationshipType relType, Class<E> specClass, boolean activeSpecsOnly) {
    return getRelatedSpecs(spec, relType, specClass, activeSpecsOnly, true);
  }

  /**
   * Returns the related spec.
   * @param spec
   * @param relType
   * @param specClass
   * @param activeSpecsOnly
   * @param addAllSpecsIfEmpty return all class specs if no relation is found.
   * @return
   */
  private <E extends Specification> List<Specification> getRelatedSpecs(Specification spec, SpecRelationshipType relType, Class<E> specClass, boolean activeSpecsOnly, boolean addAllSpecsIfEmpty) {
    // The finder is created before the try, so the finally block closes it even when the transient
    // check throws.
    Finder f = PersistenceHelper.makeFinder();
    List<Specification> specs = new ArrayList<Specification>();

    try {
      // The spec must already be persisted; a transient one raises IllegalArgumentException before
      // any relationship is read.
      if (isTransient(spec)) {
        throw new IllegalArgumentException("spec is not persistent");
      }
      spec = connect(spec);

      if (relType == null) {
        if (spec.getRelatedSpecs() != null) {
          Set<SpecificationRel> relationships = spec.getRelatedSpecs();
          // Without a type filter, the rels are ordered through a TreeMap keyed by orderInGroup,
          // so rels that share an orderInGroup collapse to the one seen last. Example: orders 2,
          // 1, 2 yield two entries, in the order 1 then 2.
          TreeMap<Integer, SpecificationRel> map = new TreeMap<Integer, SpecificationRel>();
          for (SpecificationRel rel : relationships) {
            map.put(rel.getOrderInGroup(), rel);
          }

          for (Iterator i = map.values().iterator(); i.hasNext(); ) {
            SpecificationRel rel = (SpecificationRel)i.next();
            Specification relatedSpec = rel.getChild();
            // Three filters apply in turn: an inactive rel is dropped when activeSpecsOnly is set,
            // then a child that is not of specClass, then a child spec that is itself inactive.
            if (activeSpecsOnly && !isSpecificationRelActive(rel)) {
              relatedSpec = null;
            } else if (specClass != null && relatedSpec != null && !specClass.isAssignableFrom(relatedSpec.getClass())) {
              relatedSpec = null;
            }

            if (relatedSpec != null) {
              boolean proceedAdd = true;
              if (activeSpecsOnly && !isSpecificationActive(relatedSpec)) {
                proceedAdd = false;
              }

              if (proceedAdd) {
                specs.add(relatedSpec);
              }
            }
          }
        }
      } else {
        f.setResultClass(SpecificationRel.class);
        // With a type, the spec's own rel set is given as candidates, so only its relationships
        // are searched. They are filtered by relationshipType and ordered by orderInGroup and then
        // name, and rels with equal orderInGroup are all kept.
        f.setCandidates(spec.getRelatedSpecs());

        String filter = "o.relationshipType = :pRelType";
        f.setJPQLFilter(filter);
        f.setParameters(new String[]{"pRelType"}, new Object[]{relType});
        f.addAscendingOrdering(new String[]{"orderInGroup"});
        f.addAscendingOrdering(new String[]{"name"});
        Collection<SpecificationRel> col = f.findMatches();

        if (col != null) {
          for (Iterator i = col.iterator(); i.hasNext(); ) {
            SpecificationRel rel = (SpecificationRel)i.next();
            Specification relatedSpec = rel.getChild();
            if (activeSpecsOnly && !isSpecificationRelActive(rel)) {
              relatedSpec = null;
            } else if (specClass != null && relatedSpec != null && !specClass.isAssignableFrom(relatedSpec.getClass())) {
              relatedSpec = null;
            }

            if (relatedSpec != null) {
              boolean proceedAdd = true;
              if (activeSpecsOnly && !isSpecificationActive(relatedSpec)) {
                proceedAdd = false;
              }

              if (proceedAdd) {
                specs.add(relatedSpec);
              }
            }
          }
        }
      }
    } finally {
      if (f != null) {
        f.close();
      }

    }

    if (!specs.isEmpty()) {
      retrieveAll(specs);
    }

    // If no related specs were found, return all specs of the requested class,
    // only when both the requested class and the given spec are logical device or logical device account specs.
    if((specs == null || specs.isEmpty()) && addAllSpecsIfEmpty && (specClass != null) && (spec != null) &&
       (specClass.equals(LogicalDeviceSpecification.class) || specClass.equals(LogicalDeviceAccountSpecification.class)) &&
       ((spec instanceof LogicalDeviceSpecification) || (spec instanceof LogicalDeviceAccountSpecification) )) {
      // A failed fallback search is logged, and the empty list is returned.
      try {
        SpecManager specMgr = PersistenceHelper.makeSpecManager();
        SpecSearchCriteria criteria = specMgr.makeSpecSearchCriteria();
        criteria.setSpecClass(specClass);
        specs = findSpecifications(criteria);
      } catch(Exception e) {
        // proceed
        log.error("", new Object[]{e.getMessage()});
      } finally {
      }
    }

    return specs;
  }



  /**
   * Mirror of getRelatedSpecs that walks upwards: it reads the child's fromSpecs and collects each
   * rel's parent, with the same ordering, filters and transient check. Here the logical device
   * fallback applies without any flag, and the found specs are not passed through retrieveAll.
   */
  @Override
  public <E extends Specification> List<Specification> getParentRelatedFromSpecs(Specification childSpec, SpecRelationshipType relType, Class<E> specClass, boolean activeSpecsOnly) {
    Finder f = PersistenceHelper.makeFinder();
    List<Specification> specs = new ArrayList<Specification>();
    try {
      if (isTransient(childSpec)) {
        throw new IllegalArgumentException("Specification is not persistent");
      }

      childSpec = connect(childSpec);
      if (relType == null) {
        if (childSpec.getFromSpecs() != null) {
          Set<SpecificationRel> relationships = childSpec.getFromSpecs();
          // As in getRelatedSpecs, rels with the same orderInGroup collapse to one when no type is
          // given.
          TreeMap<Integer, SpecificationRel> map = new TreeMap<Integer, SpecificationRel>();
          for (SpecificationRel rel : relationships) {
            map.put(rel.getOrderInGroup(), rel);
          }

          for (Iterator i = map.values().iterator(); i.hasNext(); ) {
            SpecificationRel rel = (SpecificationRel)i.next();
            Specification relatedSpec = rel.getParent();
            if (activeSpecsOnly && !isSpecificationRelActive(rel)) {
              relatedSpec = null;
            } else if (specClass != null && relatedSpec != null && !specClass.isAssignableFrom(relatedSpec.getClass())) {
              relatedSpec = null;
            }

            if (relatedSpec != null) {
              boolean proceedAdd = true;
              if (activeSpecsOnly && !isSpecificationActive(relatedSpec)) {
                proceedAdd = false;
              }

              if (proceedAdd) {
                specs.add(relatedSpec);
              }
            }
          }
        }
      } else {
        f.setResultClass(SpecificationRel.class);
        f.setCandidates(childSpec.getFromSpecs());

        String filter = "o.relationshipType = :pRelType";
        f.setJPQLFilter(filter);
        f.setParameters(new String[]{"pRelType"}, new Object[]{relType});
        f.addAscendingOrdering(new String[]{"orderInGroup"});
        f.addAscendingOrdering(new String[]{"name"});
        Collection<SpecificationRel> col = f.findMatches();

        if (col != null) {
          for (Iterator i = col.iterator(); i.hasNext(); ) {
            SpecificationRel rel = (SpecificationRel)i.next();
            Specification relatedSpec = rel.getParent();
            if (activeSpecsOnly && !isSpecificationRelActive(rel)) {
              relatedSpec = null;
            } else if (specClass != null && relatedSpec != null && !specClass.isAssignableFrom(relatedSpec.getClass())) {
              relatedSpec = null;
            }

            if (relatedSpec != null) {
              boolean proceedAdd = true;
              if (activeSpecsOnly && !isSpecificationActive(relatedSpec)) {
                proceedAdd = false;
              }

              if (proceedAdd) {
                specs.add(relatedSpec);
              }
            }
          }
        }
      }
    } finally {
      if (f != null) {
        f.close();
      }

    }

    // If no parent specs were found, return all specs of the requested class,
    // only when both the requested class and the given child spec are logical device or logical device account specs.
    if((specs == null || specs.isEmpty()) && (specClass != null) && (childSpec != null) &&
       (specClass.equals(LogicalDeviceSpecification.class) || specClass.equals(LogicalDeviceAccountSpecification.class)) &&
       ((childSpec instanceof LogicalDeviceSpecification) || (childSpec instanceof LogicalDeviceAccountSpecification) )) {
      try {
        SpecManager specMgr = PersistenceHelper.makeSpecManager();
        SpecSearchCriteria criteria = specMgr.makeSpecSearchCriteria();
        criteria.setSpecClass(specClass);
        specs = findSpecifications(criteria);
      } catch(Exception e) {
        // proceed
        log.error("", new Object[]{e.getMessage()});
      } finally {
      }
    }

    return specs;
  }

  /**
   * Returns the relationship objects rather than the related specs. activeSpecsOnly drops inactive
   * rels and rels whose child spec is inactive. A positive parentage keeps only rels with that
   * exact parentage, while zero or a negative value keeps all of them. Example: parentage 2 keeps
   * a rel with parentage 2 and drops one with parentage 1.
   */
  @Override
  public  List<SpecificationRel> getSpecificationRels(Specification spec, SpecRelationshipType relType, boolean activeSpecsOnly, int parentage)
          throws InstantiationException, IllegalAccessException {
    Finder f = PersistenceHelper.makeFinder();
    List<SpecificationRel> relationships = new ArrayList<SpecificationRel>();
    try {
      if (isTransient(spec)) {
        throw new IllegalArgumentException("spec is not persistent");
      }
      spec = connect(spec);
      if (relType == null) {
        if(!Utils.isEmpty(spec.getRelatedSpecs())) {
          for (SpecificationRel rel : spec.getRelatedSpecs()) {
            boolean proceedAdd = true;
            if (activeSpecsOnly && !isSpecificationRelActive(rel)) {
              proceedAdd = false;
            } else if (activeSpecsOnly && !isSpecificationActive(rel.getChild())) {
              proceedAdd = false;
            }

            if (proceedAdd) {
              if(parentage > 0) {
                if(rel.getParentage() == parentage) {
                  relationships.add(rel);
                }
              } else {
                relationships.add(rel);
              }
            }
          }
          // Only the untyped path is re-sorted through sortRelationships, which also drops rels
          // that share an orderInGroup. The typed path keeps the finder's order of orderInGroup,
          // then name.
          sortRelationships((Collection<SpecificationRel>)relationships);
        }
      } else {
        f.setResultClass(SpecificationRel.class);
        f.setCandidates(spec.getRelatedSpecs());

        String filter = "o.relationshipType = :pRelType";
        f.setJPQLFilter(filter);
        f.setParameters(new String[]{"pRelType"}, new Object[]{relType});
        f.addAscendingOrdering(new String[]{"orderInGroup"});
        f.addAscendingOrdering(new String[]{"name"});
        Collection<SpecificationRel> col = f.findMatches();

        if (!Utils.isEmpty(col)) {
          for (SpecificationRel rel : col) {
            boolean proceedAdd = true;
            if (activeSpecsOnly && !isSpecificationRelActive(rel)) {
              proceedAdd = false;
            } else if (activeSpecsOnly && !isSpecificationActive(rel.getChild())) {
              proceedAdd = false;
            }

            if (proceedAdd) {
              if(parentage > 0) {
                if(rel.getParentage() == parentage) {
                  relationships.add(rel);
                }
              } else {
                 relationships.add(rel);
              }
            }
          }
        }
      }
    } finally {
      if (f != null) {
        f.close();
      }
    }

    if (!relationships.isEmpty()) {
      retrieveAll(relationships);
    }
    return relationships;
  }

  /**
   * Rewrites the collection in place in ascending orderInGroup order. Because it is built through
   * a TreeMap, only the last rel iterated remains for each orderInGroup. Example: [rel(3), rel(1),
   * rel(3)'] becomes [rel(1), rel(3)'].
   */
  private void sortRelationships(Collection<SpecificationRel> relationships) {
    if(Utils.isEmpty(relationships)) return;

    TreeMap<Integer, SpecificationRel> map = new TreeMap<Integer, SpecificationRel>();
    for (SpecificationRel rel : relationships) {
      map.put(rel.getOrderInGroup(), rel);
    }

    relationships.clear();
    relationships.addAll(map.values());
  }

  /**
   * Narrows the keys of a spec class to those whose concrete class is parentClass or a subtype of
   * it. It works on a copy, so the shared static list is unchanged. Example: with keys for FooDAO
   * and BarDAO and a parentClass that only FooDAO implements, just FooDAO's key remains.
   */
  @Override
  public List<String> getInstanceTypeKeysList(Class specClass, Class parentClass) {
    List<String> keys = new ArrayList<String>();
    keys.addAll(instanceTypeKeysListMap.get(specClass));

    Iterator iter = keys.iterator();
    String key;
    Class klass;
    while(iter.hasNext()) {
      key = (String)iter.next();
      klass = getInstanceTypeClassMap().get(key);
      if(klass != null && parentClass.isAssignableFrom(klass)) {
        // key is valid, keep it
      } else {
        iter.remove();
      }
    }
    return keys;
  }

  /**
   * Returns the list held in the static map itself, not a copy, and null for a spec class with no
   * keys.
   */
  @Override
  public List<String> getInstanceTypeKeysList(Class specClass) {
    return instanceTypeKeysListMap.get(specClass);
  }

  /**
   * Both map getters return a fresh HashMap copy on each call, so callers cannot alter the static
   * maps through them.
   */
  @Override
  public Map<String, String> getInstanceTypeNameMap() {
    return new HashMap<String, String>(instanceTypeNameMap);
  }

  @Override
  public Map<String, Class> getInstanceTypeClassMap() {
    return new HashMap<String, Class>(instanceTypeClassMap);
  }

  /**
   * Method to check any relationships exist and then disallow the delete.
   *
   * @param spec the Specification.
   * @return a boolean value if delete has to be processed further.
   * @throws Exception
   */
  protected boolean validateRelationships(Specification spec) throws Exception {
    boolean continueDelete = true;


    // check to see any child specs exist
    List<Specification> specs = getRelatedSpecs(spec, null, null, false);

    // Any child relationship, of any type or activity, blocks the delete. The public
    // getRelatedSpecs is used, so no fallback list is substituted when there are none.
    if (specs.size() > 0) {
      log.exception("specification.cannotDeleteRelationshipsExist", new IllegalArgumentException(), new Object[]{spec.getName()});
      continueDelete = false;
    }
    // We need to retrieve SpecInventoryConfigSpecOption instances that might reference this spec.
    // If so, disallow the delete.
    if (continueDelete) {
      // Checked only when no children exist; a configuration spec option that points at this spec
      // also blocks the delete.
      List<Specification> configurationSpecs = getConfigurationUsageSpecs(spec);
      if (configurationSpecs.size() > 0) {
        log.validationException("specification.cannotDeleteRelationshipsExist", new IllegalArgumentException(), new Object[]{spec.getName()});
        continueDelete = false;
      }
    }



    return continueDelete;
  }

  /**
   * Method to find the configuration spec options that reference this spec.
   *
   * @param spec the Specification.
   * @return the list of referencing configuration spec options.
   * @throws ValidationException
   */
  private List<Specification> getConfigurationUsageSpecs(Specification spec) throws ValidationException {
    // Returns the SpecInventoryConfigSpecOption rows whose specification is the given spec. The
    // elements are options, not specs, despite the list type, and the one caller here reads only
    // the size.
    List<Specification> result = new ArrayList<Specification>();
    //Make sure we find any matches.
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();


      finder.setResultClass(SpecInventoryConfigSpecOption.class);
      String[] parms = new String[]{"aSpec"};
      Object[] parmValues = new Object[]{spec};
      finder.setJPQLFilter("o.specification = :aSpec");
      finder.setParameters(parms, parmValues);
      Collection specReferences = finder.findMatches();
      result.addAll(specReferences);
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
    return result;
  }

  /**
   * Method to check any entities reference the spec and then disallow the delete.
   *
   * @param spec the Specification.
   * @return a boolean value if delete has to be processed further.
   * @throws Exception
   */
  protected boolean validateEntities(Specification spec) throws Exception {
    boolean continueDelete = true;

    Finder f = null;
    try {
      Class entityClass = null;
      // The spec's instanceType is a key of the instance-type class map, such as
      // "instanceType.<DAO class name>". A blank or unknown key leaves entityClass null, so no
      // query runs and the delete is allowed.
      String instanceType = spec.getInstanceType();
      if (!Utils.isBlank(instanceType)) {
        Map<String, Class> entityClassMap = getInstanceTypeClassMap();
        entityClass = entityClassMap.get(instanceType);
      }

      Collection entity = null;
      if (entityClass != null) {
        f = PersistenceHelper.makeFinder();
        // The query targets the interface registered for the DAO class, and entities are matched
        // by their spec's name, not by identity.
        f.setResultClass(typeRegistry.interfaceFor(entityClass));
        // Each entity kind reaches its spec through a different path: attachments through
        // customInvolvementSpecification, configuration items through configSpec, and all others
        // through specification.
        if (entityClass == AttachmentDAO.class) {
          f.setJPQLFilter("o.customInvolvementSpecification.name = :pSpecName");
        } else if (InventoryConfigurationItem.class.isAssignableFrom(entityClass)) {
          f.setJPQLFilter("o.configSpec.name = :pSpecName");
        } else {
          f.setJPQLFilter("o.specification.name = :pSpecName");
        }

        f.setParameters(new String[]{"pSpecName"}, new Object[]{spec.getName()});
        entity = f.findMatches();
      }

      if (entity != null && entity.size() > 0) {
        log.exception("specification.cannotDeleteEntitiesExist", new IllegalArgumentException(), new Object[]{spec.getName()});
        continueDelete = false;
      }

    } finally {
      if (f != null) {
        f.close();
      }
    }

    return continueDelete;
  }

  /**
   * Method to check if any specifications reference the type and then disallow the delete.
   *
   * @param specType SpecificationType
   * @return true if no specifications reference the type.
   */
  protected boolean validateType(SpecificationType specType) {
    boolean continueDelete = true; // no refs continue with delete
    try {
      // Reuses the spec search with only the type set, so the same default exclusions apply as in
      // findSpecifications when no class is given.
      SpecSearchCriteria criteria = makeSpecSearchCriteria();
      criteria.setSpecificationType(specType);
      List<Specification> specs = findSpecifications(criteria);
      if (specs.size() > 0) {
        log.warn("specification.cannotDeleteSpecTypeSpecsExist",
                new Object[]{specType.getName()});
        continueDelete = false; // specs exist, disallow delete
      }
    } catch (Exception e) {
      // A failed search is logged and false is returned, so the failure blocks deleting the
      // type.
      log.fatal("specification.validateError", new Object[]{specType.getName()});
      continueDelete = false;
    }
    return continueDelete;
  }

  /**
   * This method validates the specification name against the specifications matching the criteria.
   *
   * @param criteria: Details for SpecSearchCriteria
   * @return Specification: the matching specification, or null if none matches the name.
   * @throws Exception
   */
  @Override
  public Specification validateExistingInventoryGroupSpecName(SpecSearchCriteria criteria) throws Exception {
    // Runs the criteria search, then compares names case-insensitively against the criteria's name
    // value; when several specs match, the last in name order is returned. The criteria must carry
    // a name item with a value, because its value is read unconditionally.
    List<Specification> results = new ArrayList<Specification>();
    Specification match = null;
    CriteriaItem nameItem = criteria.getName();
    results = this.findSpecifications(criteria);

    for(Specification spec :results) {
      if(spec.getName().equalsIgnoreCase(nameItem.getValue().toString())){
        match = spec;
      }
    }

    if(match == null){
      log.error("",new Object[]{"Specification Name: " + criteria.getName().getValue().toString() +
              " is not a valid name for this type of Specification."});
    }

    return match;
  }

  /**
   * Whether a relationship is active depends only on its validFor. The rel is checked for null and
   * passed through connect before validFor is read.
   */
  public boolean isSpecificationRelActive(SpecificationRel rel) {
    Utils.checkNull(rel, log, "" , new Object[]{"rel == null"});
    if (isTransient(rel)) {
      log.exception("", new IllegalArgumentException(), new Object[]{"rel is transient"});
    }
    rel = connect(rel);
    // Activity is whatever the relationship's validFor reports. A transient rel stops the caller
    // before it is connected.
    if (rel.getValidFor().isValid()) {
      return true;
    }
    return false;
  }

  /**
   * Active means the start date is strictly before now and the end date is either absent or
   * strictly after now. Example: a start of yesterday and an end of tomorrow gives true. An end
   * equal to or before now, or a start in the future, gives false without logging.
   */
  @Override
  public boolean isSpecificationActive(Specification specification) {
    Utils.checkNull(specification, log, "" , new Object[]{"specification == null"});
    if (isTransient(specification)) {
      log.exception("", new IllegalArgumentException(), new Object[]{"specification is transient"});
    }
    specification = connect(specification);

    Date now = new Date();
    // valid specifications are only those with a startDate which is before the current date (i.e. is not null).
    if (specification.getValidFor().getStartDate() != null && now.after(specification.getValidFor().getStartDate())) {
      if (specification.getValidFor().getEndDate() != null && now.before(specification.getValidFor().getEndDate())) {
        return true;
      } else if (specification.getValidFor().getEndDate() == null) {
        return true;
      } else {
        return false;
      }
    } else if (specification.getValidFor().getStartDate() == null) {
      // A spec without a start date is invalid: the caller stops with specification.invalidStartDate.
      log.exception("specification.invalidStartDate", new IllegalArgumentException(), new Object[]{specification.getName()});
    }
    return false;
  }

  /*
   * Checks whether any in service services are instantiated from the given service spec.
   */
  @Override
  public boolean hasInServiceServices(ServiceSpecification serviceSpec) {
    // Looks up services whose spec name equals this spec's name, ignoring case, and whose admin
    // state is IN_SERVICE. A ValidationException from the search leaves services null, which reads
    // as no in-service services.
    List<Service> services = null;
    try {
      ServiceManager serviceManager = PersistenceHelper.makeServiceManager();
      ServiceSearchCriteria serviceCriteria = serviceManager.makeServiceSearchCriteria();
      CriteriaItem specCriteriaItem = serviceCriteria.makeCriteriaItem();
      specCriteriaItem.setName("name");
      specCriteriaItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
      specCriteriaItem.setValue(serviceSpec.getName());
      serviceCriteria.setServiceSpecName(specCriteriaItem);

      CriteriaItem statusCriteriaItem = serviceCriteria.makeCriteriaItem();
      statusCriteriaItem.setName("adminState");
      statusCriteriaItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
      statusCriteriaItem.setValue(ServiceStatus.IN_SERVICE.getValue());
      serviceCriteria.setAdminState(statusCriteriaItem);
      services = serviceManager.findServices(serviceCriteria);
    } catch (ValidationException ve) {
      // Ignored.
    }
    return (!Utils.isEmpty(services));
  }

  /**
   * Return the edit mask for the number spec.
   *
   * @param tnSpec the associated TelephoneNumberSpecification
   * @return the edit mask for this number spec.
   */
  @Override
  public String getEditMask(TelephoneNumberSpecification tnSpec) {

    // The mask comes from the "number.defaultEditMask" message, not from tnSpec, which is not
    // read; an empty message falls back to the built-in default.
    String editMask = MessageResource.getMessage("number.defaultEditMask",null,false);
    if (Utils.isEmpty(editMask)) {
      editMask = "########";
    }
    return editMask;
  }

  /**
   * Validate the valid-for dates of the spec.
   *
   * @param spec the spec to validate.
   * @return true if the spec is valid, false otherwise.
   */
  private boolean validateSpecs(Specification spec, SpecificationType specType) {

    // With both dates set, the start must not be after the end, and equal instants pass. An end
    // date without a start date fails, while a start alone or no dates pass. Example: a start of
    // 10:00 with an end of 09:00 fails, and both at 10:00 passes. specType is not read.
    boolean validated = true;
    //okay verify the dates.
    if (spec.getValidFor().getStartDate() != null && spec.getValidFor().getEndDate() != null) {
      // the start date must not be after the end date
      if ((spec.getValidFor().getStartDate().getTime() != spec.getValidFor().getEndDate().getTime()) && !spec.getValidFor().getStartDate().before(spec.getValidFor().getEndDate())) {
        log.error("", new Object[]{"Start date must be before the end date: ", spec.getName()});
        validated = false;
      }
    } else if (spec.getValidFor().getStartDate() == null && spec.getValidFor().getEndDate() != null) {
      log.error("", new Object[]{"Start date can not be null if end date is populated: ", spec.getName()});
      validated = false;
    }

    return validated;
  }

  /**
   * Both null checks run and log before the early return, so a rel missing both ends reports two
   * errors.
   */
  private boolean validateSpecificationRel(SpecificationRel specRel) {
    boolean validated = true;

    if (specRel.getChild() == null) {
      log.error("specification.childSpecNull", new Object[]{});
      validated = false;
    }
    if (specRel.getParent() == null) {
      log.error("specification.parentSpecNull", new Object[]{});
      validated = false;
    }

    if (!validated) {
      return validated;
    }

    // Cardinality must be ordered: a max below the min fails, for example max 1 with min 2, while
    // equal values pass.
    if (specRel.getParentsToChildMax() < specRel.getParentsToChildMin()) {
      log.error("specification.parentsToChildMaxInvalid", new Object[]{specRel.getParentsToChildMax(), specRel.getParentsToChildMin()});
      validated = false;
    }


    // A spec cannot be related to itself; sameness is decided by the spec's equals.
    if (specRel.getChild().equals(specRel.getParent())) {
      log.error("specification.cannotRelateSpecToItself", new Object[]{specRel.getChild().getName()});
      validated = false;
    }

    return validated;

  }

  /**
   * Counts the parent's existing relationships that point to the same child oid with the same
   * parentage. One match is tolerated, and two or more mark the rel as a duplicate. Example:
   * counts of 0 or 1 pass, while 2 is rejected and logged.
   */
  @SuppressWarnings("unchecked")
  private boolean isDuplicate(SpecificationRel specRel) throws InstantiationException, IllegalAccessException {
    int cnt = 0;
    for (SpecificationRel rel : specRel.getParent().getRelatedSpecs()) {

      if (rel.getChild().getOid().equals(specRel.getChild().getOid()) && rel.getParentage() == specRel.getParentage()) {
        cnt++;
      }
    }
    if (cnt > 1) {
      log.error("specification.duplicatedSpecificationRel", new Object[]{specRel.getChild().getName()});
      return true;
    }

    return false;
  }

  /**
   * Sort a list of Specification rels depending on a certain field.
   *
   * @param specificationRels containing a list of Specification rels.
   * @throws ValidationException
   */
  @Override
  public void sortSpecificationRels(Collection<SpecificationRel> specificationRels, String sortField) throws ValidationException {
    try {
      if (specificationRels == null) {
        return;
      }
      // Orders by orderInGroup ascending and is used only for the "OrderInGroup" sort field.
      @SuppressWarnings({"unchecked", "rawtypes"}) Comparator<SpecificationRel> comparatorOrderInGroup = new Comparator<SpecificationRel>() {
        @Override
        public int compare(SpecificationRel sci1, SpecificationRel sci2) {
          Integer thisOrderInGroup = sci1.getOrderInGroup();
          Integer thatOrderInGroup = sci2.getOrderInGroup();
          return thisOrderInGroup.compareTo(thatOrderInGroup);
        }
      };


      // A null sortField sorts by child spec name and the exact string "OrderInGroup" by order in
      // group; any other sortField leaves the collection untouched. The collection must be a List.
      if (sortField == null) {
        // Sorts by child spec name with String.compareTo, so the order is case-sensitive; for
        // example, "Zeta" sorts before "alpha".
        Collections.sort((List<SpecificationRel>)specificationRels, new Comparator<SpecificationRel>() {
          @Override
          public int compare(SpecificationRel sci1, SpecificationRel sci2) {
            return sci1.getChild().getName().compareTo(sci2.getChild().getName());
          }
        });
      } else if (sortField.equals("OrderInGroup")) {
        Collections.sort((List<SpecificationRel>)specificationRels, comparatorOrderInGroup);
      }
    } finally {
      // The request policy check runs in finally, so it happens even when the collection is null
      // or a sort throws.
      RequestPolicyHelper.checkPolicy();
    }
  }

  /*
   * Adds the sort option on specification.roleType for InvRoleSpecification results.
   */
  @Override
  protected void addEntityRelatedSortOptions(SearchPolicy policy, InventoryFinder finder) {
    // Only the sort property "specification.roleType" is handled, and only when the finder's
    // result class name contains "InvRoleSpecification"; other sort options are ignored here.
    List<SortOption> sortOptions = policy.getSortOptions();
    if(sortOptions == null || Utils.isEmpty(sortOptions)) {
      return;
    }

    for (SortOption sortOption : sortOptions) {
      if ("specification.roleType".equals(sortOption.getSortProperty()) && finder.getResultClass().getSimpleName().contains("InvRoleSpecification")) {
        // A left join is added so that specs without a role type stay in the results, and ordering
        // on the roleType path then follows the option's direction. Any order other than ASCENDING
        // sorts descending.
        finder.addJPQLLeftJoin("specification.roleType vroleType");
        if ("specification.roleType".equals(sortOption.getSortProperty())) {
          if (SortOrder.ASCENDING.equals(sortOption.getSortOrder())) {
            finder.addAscendingOrdering(false, "specification.roleType");
          } else {
            finder.addDescendingOrdering(false, "specification.roleType");
          }
        }
      }
    }
  }

  /**
   * Builds the query in the form of a string (JPQL) using the values available in PipeSpecSearchCriteria.
   *
   * @param  criteria PipeSpecSearchCriteria
   * @param  filterStr An empty StringBuilder passed by the caller this would be populated with the query.
   * @param  params An empty List of Strings passed by the caller this would be populated with the various parameters.
   * @param  values An empty List of Objects passed by the caller this would be populated with the various values.
   *
   */
  private void buildPipeSpecificationQuery(PipeSpecSearchCriteria criteria, StringBuilder filterStr, List<String> params, List<Object> values) {
    // The classification filter is always appended. The first set flag wins, and with neither flag
    // set only pipe specs with no connectivity classification match.
    final Object[] connectivityClassifications = { ConnectivityClassificationType.MULTIPLEXED,
                                                   ConnectivityClassificationType.PACKET,
                                                   ConnectivityClassificationType.SERVICE };

    // The base filter is never empty when findPipeSpecifications calls this, so the clause is
    // always joined with AND.
    if (filterStr.length() > 0) {
      filterStr.append(" AND ");
    }

    if (criteria.isAddConnectivityClassificationFilter() ) {
      // QueryHelper builds an IN clause over MULTIPLEXED, PACKET and SERVICE on
      // connectivityClassification and adds their parameters.
      QueryHelper.buildFilterForINClause(filterStr, connectivityClassifications, params, values, "connectivityClassification");
    } else if (criteria.isAddPacketClassificationFilter()) {
      filterStr.append("o.connectivityClassification = :pPacket");
      params.add("pPacket");
      values.add(ConnectivityClassificationType.PACKET);
    } else {
      filterStr.append("o.connectivityClassification IS NULL");
    }
  }

  /**
   * Method to build PipeSpecSearchCriteria.
   *
   * @see oracle.communications.inventory.api.specification.SpecManager#makePipeSpecSearchCriteria()
   */
  @Override
  public PipeSpecSearchCriteria makePipeSpecSearchCriteria() {
    // Presetting the spec class narrows the search result class to PipeSpecification, and
    // buildSpecificationQuery then takes its spec-class branch.
    PipeSpecSearchCriteria criteria = new PipeSpecSearchCriteriaImpl();
    criteria.setSpecClass(PipeSpecification.class);
    return criteria;
  }

}
