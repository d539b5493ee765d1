/*
 * Customizes POMS export and import for inventory services, service configuration versions, custom
 * objects and their assignments. The entity kind is decided everywhere by the suffix of the
 * runtime class name. Business key fields are chosen here so that imported rows can be matched to
 * stored ones. Imported services and configuration versions are validated against the database
 * through entitiesCommonValidations, which both validation hooks share. IDs are generated for
 * services and custom objects. processConflictEntities clears a stored service's configuration
 * items through removeServiceAssignmentsAndReferences and then flushes, first recursing into a
 * custom object's consuming service.
 */
package oracle.communications.inventory.api.common.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.TransactionRequiredException;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectAssignment;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.service.ServiceSearchCriteria;
import oracle.communications.inventory.api.service.impl.ServiceConfigurationVersionWorker;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.ies.poms.POMSExportImportDefaultHandler;
import oracle.communications.platform.ies.poms.POMSValidationResult;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.Identifier;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.BusinessIdentifierImpl;
import oracle.communications.platform.persistence.impl.TypeRegistryBean;

public class POMSExportImportUIMHandler extends POMSExportImportDefaultHandler {
    /**
     * Shared registry that maps a DAO class to its interface and supplies the consumer map used to
     * find the resource attribute of a service assignment.
     */
    private TypeRegistry typeRegistry = TypeRegistryBean.getInstance();

    /**
     * Runs the common checks first and returns their result if they produce one. Otherwise it
     * rejects service and service-version assignments that carry an entity ID above zero. Returns
     * null when persistent is null or nothing is rejected.
     */
    @Override
    public POMSValidationResult entitiesExtendedValidations(Persistent persistent) throws IESException {
        if (!Utils.checkNull(persistent)) {
            POMSValidationResult res = entitiesCommonValidations(persistent);
            if (res != null) {
                return res;
            }

            //Existing service assignments cannot be updated through import
            if ((persistent.getClass().getName().endsWith("ToServiceDAO") || persistent.getClass().getName().endsWith("ToServiceVersionDAO")) && persistent.getEntityId() > 0) {
                IESException ex = new IESException("Service assignments can only be updated under Inventory Configuration version");
                return new POMSValidationResult(true, ex, false, true, false);
            }
        }
        return null;
    }

    /**
     * Services and custom objects are keyed by name plus specification. The leading dot in
     * ".ServiceDAO" keeps classes such as ...ToServiceDAO out of this branch. Every other class
     * falls back to getCustomizedIdentifier, which can return null.
     */
    @Override
    public Identifier getNewCustomizedIdentifier(Persistent persistent) throws IESException {
        Identifier id = null;
        if (persistent.getClass().getName().endsWith(".ServiceDAO")) {
            id = new BusinessIdentifierImpl(persistent, new String[] { "name", "specification" });
        } else if (persistent.getClass().getName().endsWith(".CustomObjectDAO")) {
            id = new BusinessIdentifierImpl(persistent, new String[] { "name", "specification" });
        } else {
            id = getCustomizedIdentifier(persistent);
        }
        return id;

    }

    /**
     * Picks business key fields by class-name suffix and returns null for any class that matches
     * no suffix. The suffixes do not overlap: ServiceConfigurationItemCharacteristicDAO does not
     * end with ServiceConfigurationItemDAO, and ToServiceVersionDAO does not end with
     * ToServiceDAO.
     */
    @Override
    public Identifier getCustomizedIdentifier(Persistent persistent) throws IESException {
        Identifier id = null;
        if (persistent.getClass().getName().endsWith("ServiceConfigurationVersionDAO")) {
            id = new BusinessIdentifierImpl(persistent, new String[] { "versionNumber", "service" });
        } else if (persistent.getClass().getName().endsWith("ServiceConfigurationItemDAO")) {
            id = new BusinessIdentifierImpl(persistent, new String[] { "name", "configuration" });
        } else if (persistent.getClass().getName().endsWith("ServiceConfigurationItemCharacteristicDAO")) {
            id = new BusinessIdentifierImpl(persistent, new String[] { "name", "value", "charOwner" });
        } else if (persistent.getClass().getName().endsWith("CustomObjectCharacteristicDAO")) {
            id = new BusinessIdentifierImpl(persistent, new String[] { "name", "value", "charOwner" });
        } else if (persistent.getClass().getName().endsWith("ToServiceDAO")) {
            Class classname = null;
            Object resourceObject = null;
            Object resourceinterface = typeRegistry.interfaceFor(persistent.getClass());
            String attribute = null;
            try {
                // A throwaway identifier over the single "resource" field is built only to read
                // that field's value. If building it or reading the value throws, resourceObject
                // stays null and no identifier is returned for this assignment.
                Identifier tempId = new BusinessIdentifierImpl(persistent, new String[] { "resource" });
                resourceObject = tempId.getKeyFieldValue("resource");

            } catch (Exception e) {
                IOException ex = new IOException();
                ex.initCause(e);
            }
            if (!Utils.checkNull(resourceObject)) {
                resourceinterface = typeRegistry.interfaceFor(resourceObject.getClass());
                // The resource's interface is looked up in the consumer map to get the attribute
                // name that holds the resource. As a result, the fourth key field of a service
                // assignment depends on the type of resource assigned.
                attribute = ((ConsumerData) (typeRegistry.getConsumerMap().get(resourceinterface))).getAttribute();
                id = new BusinessIdentifierImpl(persistent, new String[] { "entityClass", "adminState", "objectState", attribute });
            }
        } else if (persistent.getClass().getName().endsWith("ToServiceVersionDAO")) {
            // Version assignments always use masterVersion as their fourth key field, so no
            // resource lookup is needed.
            id = new BusinessIdentifierImpl(persistent, new String[] { "entityClass", "adminState", "objectState", "masterVersion" });

        }

        return id;
    }

    /**
     * Pre-update validation applies the same common checks as entitiesExtendedValidations.
     */
    @Override
    public POMSValidationResult entitiesPreUpdateExtendedValidations(Persistent persistent) throws IESException {
        return entitiesCommonValidations(persistent);
    }

    /**
     * For a service, compares the number of configuration versions on the imported service with
     * the number on the stored service that has the same ID. For example, importing 2 versions
     * against 1 stored version fails. For a configuration version, it first requires every stored
     * version with the same service ID and version number to have the same configuration state
     * value, then runs the same count comparison on its owning service. Returns null when no rule
     * fails.
     */
    public POMSValidationResult entitiesCommonValidations(Persistent persistent) throws IESException {
        if (!Utils.checkNull(persistent)) {
            if (persistent.getClass().getName().endsWith(".ServiceDAO")) {
                Service importService = (Service) persistent;
                if (!Utils.checkNull(importService)) {
                    List<ServiceConfigurationVersion> importedSCVs = importService.getConfigurations();

                    // The finder is closed in the finally block, so it is released even when the
                    // query throws.
                    Finder finder = PersistenceHelper.makeFinder();
                    finder.setResultClass(Service.class);
                    String query = "select o from Service o where o.id = :serviceId";
                    finder.addParameter("serviceId", importService.getId());
                    Collection<Service> services = null;
                    try {
                        services = finder.findByJPQL(query);
                    } finally {
                        if (finder != null) {
                            finder.close();
                        }
                    }
                    // When no stored service has this ID there is nothing to compare, so the check
                    // passes.
                    if (!Utils.isEmpty(services)) {
                        Service dbService = services.iterator().next();
                        List<ServiceConfigurationVersion> dbSCVs = dbService.getConfigurations();

                        int importSCVCount = 0;
                        int dbSCVCount = 0;
                        // Versions are counted by iteration, so the two counts equal the sizes of
                        // the two lists.
                        for (ServiceConfigurationVersion tempSCV : importedSCVs) {
                            importSCVCount++;
                        }
                        for (ServiceConfigurationVersion tempSCV : dbSCVs) {
                            dbSCVCount++;
                        }

                        // Only the counts are compared. Version numbers and contents are not
                        // checked here.
                        if (importSCVCount != dbSCVCount) {
                            IESException ex = new IESException("Cannot Import Service " + importService.getId() + ". Service Configuration Version does not match");
                            return new POMSValidationResult(true, ex, true, false, false);
                        }
                    }
                }
            } else if (persistent.getClass().getName().endsWith("ServiceConfigurationVersionDAO")) {
                ServiceConfigurationVersion scv = (ServiceConfigurationVersion) persistent;
                int scvVersion = scv.getVersionNumber();
                Service importService = scv.getService();
                if (!Utils.checkNull(importService)) {
                    Finder finder = PersistenceHelper.makeFinder();
                    // Stored versions are matched by owning service ID and version number, not by
                    // entity ID.
                    String scvQuery = "select o from ServiceConfigurationVersion o " + "where o.service.id = :serviceId and o.versionNumber = :versionNumber";
                    finder.addParameter("serviceId", importService.getId());
                    finder.addParameter("versionNumber", scvVersion);
                    try {
                        Collection<ServiceConfigurationVersion> scvs = finder.findByJPQL(scvQuery);
                        if (!Utils.isEmpty(scvs)) {
                            for (ServiceConfigurationVersion scvObj : scvs) {
                                ConfigurationStatus configState = scvObj.getConfigState();
                                // States are compared by value. The first stored row whose state
                                // differs returns a failure right away, and the finally block
                                // still closes the finder.
                                if (configState.getValue().equals(scv.getConfigState().getValue())) {
                                    continue;
                                } else {
                                    IESException ex = new IESException("Cannot Import Service " + importService.getId() + " because Service Configuration version " + "updated in the target system");
                                    return new POMSValidationResult(true, ex, true, false, false);
                                }
                            }
                        }
                    } finally {
                        if (finder != null) {
                            finder.close();
                        }
                    }

                    List<ServiceConfigurationVersion> importedSCVs = importService.getConfigurations();

                    // A new finder is made because the one above was closed in its finally block.
                    finder = PersistenceHelper.makeFinder();
                    finder.setResultClass(Service.class);
                    String query = "select o from Service o where o.id = :serviceId";
                    finder.addParameter("serviceId", importService.getId());
                    Collection<Service> services = null;
                    try {
                        services = finder.findByJPQL(query);
                    } finally {
                        if (finder != null) {
                            finder.close();
                        }
                    }

                    if (!Utils.isEmpty(services)) {
                        Service dbService = services.iterator().next();
                        List<ServiceConfigurationVersion> dbSCVs = dbService.getConfigurations();

                        int importSCVCount = 0;
                        int dbSCVCount = 0;
                        for (ServiceConfigurationVersion tempSCV : importedSCVs) {
                            importSCVCount++;
                            tempSCV.getVersionNumber();
                        }
                        for (ServiceConfigurationVersion tempSCV : dbSCVs) {
                            dbSCVCount++;
                        }

                        if (importSCVCount != dbSCVCount) {
                            IESException ex = new IESException("Cannot Import Service " + importService.getId() + " because Service Configuration version does not match");
                            return new POMSValidationResult(true, ex, false, false, false);
                        }
                    }

                }
            }

        }
        return null;
    }

    /**
     * Generates the ID for services and Custom Objects through the entity ID generator.
     * 
     * @param persistent the imported entity
     * @return the generated ID, or null if the entity is not a service or custom object
     * @throws IESException if the ID cannot be generated
     */
    public String generateId(Persistent persistent) throws IESException {
        if (persistent instanceof RootEntity) {
            if (persistent.getClass().getName().endsWith(".CustomObjectDAO") || persistent.getClass().getName().endsWith(".ServiceDAO")) {
                ((RootEntity) persistent).setId(null);
                // The imported ID is cleared before the generator runs. The generated value is
                // then set on the entity and also returned. Root entities that are neither custom
                // objects nor services fall through and return null.
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                try {
                    String genId = idGenerator.getId((RootEntity) persistent);
                    ((RootEntity) persistent).setId(genId);
                    return genId;
                } catch (ValidationException e) {
                    // The validation message is appended directly after the fixed text, with no
                    // separator between them.
                    IESException ex = new IESException("Failure in generating the ID for Custom Object/Service" + e.getMessage());
                    throw ex;
                }
            }
        }
        return null;

    }

    /**
     * Generate and update configuration version ID and name during import
     * 
     * @param resolvedEntities the resolved imported entities
     * @throws IESException if the name cannot be updated
     */
    public void postGenerateId(Set resolvedEntities) throws IESException {
        // The set is raw, so each element is cast to Persistent. Null elements and elements of
        // other classes are skipped.
        Iterator iter = resolvedEntities.iterator();
        while (iter.hasNext()) {
            Persistent persistent = (Persistent) iter.next();
            if (persistent != null && persistent.getClass().getName().endsWith(".ServiceConfigurationVersionDAO")) {
                ServiceConfigurationVersion entity = (ServiceConfigurationVersion) persistent;
                ServiceConfigurationVersionWorker worker = new ServiceConfigurationVersionWorker();
                try {
                    // The ID comes from the configuration version worker. The name joins the
                    // service name and the version number, so service "Line1" at version 2 gets
                    // "Line1 - 2". This needs getService() to be non-null.
                    entity.setId(worker.getServiceConfigurationVersionId(entity));
                    entity.setName(entity.getService().getName() + " - " + entity.getVersionNumber());

                } catch (ValidationException e) {
                    IESException ex = new IESException("Unable to update Service Configuration Version Name." + e.getMessage());
                    throw ex;
                }
            }
        }

    }

    /**
     * If the import entity is found in the database
     * 1) For a service, unallocate, dereference and delete its inventory configuration items
     * 2) For a custom object assigned to a service, process that service first and fail
     *    if the custom object is still assigned to a consumer.
     * 
     * @param imgr the persistence manager used to flush the changes
     * @param persistent the imported entity
     * @return always null
     * @throws IESException if the conflict cannot be resolved
     */
    @Override
    public POMSValidationResult processConflictEntities(PersistenceManager imgr, Persistent persistent) throws IESException {
        // The stored service is matched by specification name plus service name, not by ID. The
        // first specification returned by findByName is used.
        if (persistent.getClass().getName().endsWith(".ServiceDAO")) {
            Finder f = PersistenceHelper.makeFinder();
            ServiceManager smgr = PersistenceHelper.makeServiceManager();
            ServiceSearchCriteria criteria = null;
            Collection<Service> serviceCollection = null;
            try {
                criteria = smgr.makeServiceSearchCriteria();
                Collection<ServiceSpecification> serviceSpecCollection = f.findByName(ServiceSpecification.class, ((Service) persistent).getSpecification().getName());
                criteria.setServiceSpecification(serviceSpecCollection.iterator().next());

                CriteriaItem servicenameCriteria = criteria.makeCriteriaItem();
                servicenameCriteria.setValue(((Service) persistent).getName());
                servicenameCriteria.setOperator(CriteriaOperator.EQUALS);
                criteria.setName(servicenameCriteria);
                serviceCollection = smgr.findServices(criteria);

            } catch (ValidationException e) {
                throw new IESException(e.getMessage());
            } finally {
                f.close();
            }
            // If no stored service has this name and specification, there is nothing to clear.
            if (serviceCollection.isEmpty()) {
                return null;
            } else {
                Service dbService = serviceCollection.iterator().next();

                ServiceConfigurationVersion dbServiceConfig;
                //there can be only one service configuration version associated per service
                if ((((Service) persistent).getConfigurations().size() > 1) || (dbService.getConfigurations().size() > 1)) {
                    throw new IESException("More than one service configuration version present for the service \"" + ((Service) persistent).getName() + "\"");
                } else if (dbService.getConfigurations().size() > ((Service) persistent).getConfigurations().size()) {
                    throw new IESException("Mismatch in service configuration versions for the service \"" + ((Service) persistent).getName() + "\"");
                } else if (dbService.getConfigurations().size() == 0) {
                    return null;
                }

                dbServiceConfig = dbService.getConfigurations().iterator().next();

                // Step 1 : Remove inventory configuration items
                removeServiceAssignmentsAndReferences(dbServiceConfig, dbService.getName());

                // Step 2 : Flush the transaction
                try {
                    // Flushes the unallocations, dereferences and deletions to the database within
                    // the current transaction. Without an active transaction, the resulting
                    // TransactionRequiredException is rethrown as an IESException.
                    imgr.flushOnly();
                } catch (TransactionRequiredException txnReqEx) {
                    throw new IESException("Unable to delete the configuration items for the service " + dbService.getName() + ".Transaction flush failed.");
                }
            }
        } else if (persistent.getClass().getName().endsWith(".CustomObjectDAO")) {
            // Stored custom objects are matched the same way as services, by specification name
            // plus object name.
            Finder f = PersistenceHelper.makeFinder();
            CustomObjectManager cmgr = PersistenceHelper.makeCustomObjectManager();
            CustomObjectSearchCriteria criteria = null;
            Collection<CustomObject> coCollection = null;

            try {
                criteria = cmgr.makeCustomObjectSearchCriteria();
                Collection<CustomObjectSpecification> coSpecCollection = f.findByName(CustomObjectSpecification.class, ((CustomObject) persistent).getSpecification().getName());
                criteria.setCustomObjectSpecification(coSpecCollection.iterator().next());

                CriteriaItem conameCriteria = criteria.makeCriteriaItem();
                conameCriteria.setValue(((CustomObject) persistent).getName());
                conameCriteria.setOperator(CriteriaOperator.EQUALS);
                criteria.setName(conameCriteria);
                coCollection = cmgr.findCustomObjects(criteria);

            } catch (ValidationException e) {
                throw new IESException(e.getMessage());
            } finally {
                f.close();
            }
            if (coCollection.isEmpty()) {
                return null;
            }

            CustomObject co = (CustomObject) persistent;
            CustomObjectAssignment stageCOA = co.getCurrentAssignment();

            CustomObject dbCO = coCollection.iterator().next();
            CustomObjectAssignment dbCOA = dbCO.getCurrentAssignment();
            String serviceName = null;

            // Resolve the consuming service first so its assignments are released
            if (dbCOA != null && stageCOA != null && stageCOA.getConsumer() instanceof Service) {
                serviceName = ((Service) stageCOA.getConsumer()).getName();
                // Recursing with the consumer takes the service branch above, which clears that
                // stored service's inventory configuration items before the custom object's
                // assignment is checked again.
                processConflictEntities(imgr, stageCOA.getConsumer());
            }
            // The stored assignment is read again after the service was processed. Any assignment
            // still present fails the import. If the imported object has no current assignment, no
            // recursion happens, so a stored assignment fails here and the message has no
            // service-name prefix.
            dbCOA = dbCO.getCurrentAssignment();
            if (dbCOA != null) {
                String errorMessage = ((serviceName != null) ? "Unable to import the Service \"" + serviceName + "\"." : "");
                errorMessage += "CustomObject \"" + ((CustomObject) persistent).getName() + "\"  is already associated to other service or other consumer";
                throw new IESException(errorMessage);
            }

        }
        return null;
    }

    /**
     * Items of type CONFIG are skipped. Each remaining item with an assignment is unallocated;
     * otherwise, one with a reference is dereferenced. Every remaining item, including those with
     * neither, is then force-deleted. A ValidationException becomes an IESException naming the
     * service, and the original message is not included.
     */
    private void removeServiceAssignmentsAndReferences(ServiceConfigurationVersion dbServiceConfig, String serviceName) throws IESException {
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        ServiceConfigurationManager scMgr = PersistenceHelper.makeServiceConfigurationManager();

        try {
            List<ServiceConfigurationItem> serviceConfigurationItemList = dbServiceConfig.getConfigItems();
            Collection<ServiceConfigurationItem> assignmentConfigItems = new ArrayList<ServiceConfigurationItem>();
            Collection<ServiceConfigurationItem> refrenceConfigItems = new ArrayList<ServiceConfigurationItem>();
            Collection<ServiceConfigurationItem> deleteConfigItems = new ArrayList<ServiceConfigurationItem>();
            for (ServiceConfigurationItem serviceconfigitem : serviceConfigurationItemList) {
                if (serviceconfigitem.getConfigType() == ConfigurationType.CONFIG) {
                    continue;
                }

                if (serviceconfigitem.getAssignment() != null) {
                    assignmentConfigItems.add(serviceconfigitem);
                } else if (serviceconfigitem.getReference() != null) {
                    refrenceConfigItems.add(serviceconfigitem);
                }
                deleteConfigItems.add(serviceconfigitem);
            }

            if (assignmentConfigItems != null && assignmentConfigItems.size() > 0) {
                // Unallocation runs in the business interaction context of the stored
                // configuration version. The context is then switched back to a null business
                // interaction.
                biMgr.switchContext(dbServiceConfig, null);
                scMgr.unallocateInventoryConfigurationItems(assignmentConfigItems);
                BusinessInteraction currentBI = null;
                biMgr.switchContext(currentBI, null);
            }

            if (refrenceConfigItems != null && refrenceConfigItems.size() > 0) {
                // Dereferencing follows the same pattern: switch to the version's context,
                // dereference, then switch back to a null business interaction.
                biMgr.switchContext(dbServiceConfig, null);
                scMgr.dereferenceInventoryConfigurationItems(refrenceConfigItems);
                BusinessInteraction currentBI = null;
                biMgr.switchContext(currentBI, null);
            }

            if (deleteConfigItems.size() > 0) {
                // Force deletion runs last, after the unallocate and dereference steps.
                scMgr.forceDeleteConfigurationItems(deleteConfigItems);
            }
        } catch (ValidationException e) {
            throw new IESException("Unable to delete the configuration items for the service " + serviceName);
        }
    }

}
