/*
 * Implements the product manager operations: searching, creating, updating, deleting and
 * validating Product entities, singly or in batches. Search builds one JPQL filter from the
 * criteria and runs it through a Finder. Writes go through the base manager's entity methods,
 * after checks that report problems through the logger and the feedback provider, whose recorded
 * errors are checked with FeedbackProviderImpl.hasErrors(). Batch methods first check the list for
 * repeated ids and names, then call the single-item method for each product and run
 * RequestPolicyHelper.checkPolicy() after each one. Containment validation walks a product's
 * attached child products and services recursively, comparing their counts against the composite
 * relationships of its specification.
 */
package oracle.communications.inventory.api.product.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.CustomInvolvementSearchCriteria;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.Product;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.Inventory;
import oracle.communications.inventory.api.exception.InvalidBusinessInteractionException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.product.ProductManager;
import oracle.communications.inventory.api.product.ProductSearchCriteria;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Manager implementation for <code>Product</code>.
 *
 */
public class ProductManagerImpl extends BaseInvManager implements
		ProductManager {
	/**
	 * The logger category is the ProductManager interface, not this implementation class.
	 */
	private static final Log log =LogFactory.getLog(ProductManager.class);
	
	/**
	 * An instance field, so the debug level is read once when the manager is constructed; later
	 * level changes do not affect an existing manager.
	 */
	private final boolean debugEnabled =  log.isDebugEnabled();

	/**
	 * Find <code>Product</code> instances that match a set of criteria.
	 * Check the map returned from <code>InventoryFinderCompares.getCompares()</code>
	 * after the operation is completed.  If criteria attributes were
	 * ignored because of unsupported operators, use 
	 * <code>InventoryFinderCompares.getFinderCompares().filterCompares()</code> 
	 * to filter results accordingly.
	 * @inheritDoc
	 */
    @Override
    public Collection<Product> findProducts( ProductSearchCriteria criteria) throws Exception{
        // Matches are copied into this new list, so callers get a collection that stays usable
        // after the finder is closed in the finally block.
        Collection<Product> result = new ArrayList<Product>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass( Product.class);

            // The filter text, parameter names and parameter values are shared accumulators: each
            // helper below appends its clause and keeps params and values in the same order, so
            // position i of one list goes with position i of the other.
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            List<String> variableNames = new ArrayList<String>();

            // Each criterion is appended in turn; a criterion the caller did not set is expected
            // to add nothing, so an empty criteria object yields an unfiltered search.
            QueryHelper.buildCriteriaItemFilter( criteria.getId(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter( criteria.getName(), filterStr, params, values);
            QueryHelper.buildSpecificationFilter(criteria.getSpec(), filterStr, params, values);
            QueryHelper.buildSpecsFilter(criteria.getProductSpecs(), filterStr, params, values);

            // The characteristic filter also receives the finder and the variable-name list, which
            // only this helper uses.
            new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter( criteria.getCharacteristicData(),
				                                              filterStr, params, values,
				                                              variableNames, finder);
            QueryHelper.applyAdditionalFilter(criteria,filterStr, params, values);
            QueryHelper.applyAdditionalAdminStateFilter(criteria,filterStr, params, values);
            finder.setJPQLFilter( filterStr.toString());
            // Parameters are bound only when some helper added one; with no criteria the filter
            // carries no placeholders.
            if ( !params.isEmpty()) {
                finder.setParameters( params.toArray( new String[ params.size()]), values.toArray());
            }
            // Results are ordered by id ascending before the range is applied, so paging through
            // the same criteria gives a stable order.
            finder.addAscendingOrdering( new String[] {"id"} );
            QueryHelper.buildRange(criteria, finder);
            result.addAll(findMatches(( InventoryFinder)finder, criteria));
        } finally {
            if ( finder != null){
                finder.close();
            }
        }
        return result;
    }
    
    /**
     * Returns the concrete criteria class directly; the checked exceptions in the signature are
     * never raised by this body.
     */
    @Override
    public ProductSearchCriteria makeProductSearchCriteria() throws InstantiationException, IllegalAccessException{    	
        return new ProductSearchCriteriaImpl();
    }
	/**
	 * @inheritDoc
	 */
	@Override
	public Product makeProduct() throws InstantiationException,
			IllegalAccessException {
		// Delegates to the base manager's generic factory for the Product type; the entity is only
		// instantiated here and must be passed to createProduct to be stored.
		return makeEntity( Product.class);
	}
	
    /**
	* Generates exception if the instance <b>is</b> persisted in the application
	* database for the following condition
	*  <UL>
	*  <li> Creating a product with same name </li>
	*  <li> Creating a product with same id </li>
	*  </UL>
	 * Performs the following actions:
     * <ol>
     * <li> If an id value has not been set, it generates the id for the
     * instance, using the configured <code>EntityIdGenerator</code>
     * <li> In case of specification enterIDManually, throw a validation exception
     * </li>
     * <li> Persists the instance in the application database</li>
     * <li> Invokes the <code>BusinessInteractionPolicyManager</code> if one exists</li>
     * <li> Validates the resulting instance</li>
     * </ol>
	 * 
     */
    @Override
    public Product createProduct(Product product) throws Exception {
        // The string concatenation is done only when debug logging was enabled at construction.
        if (debugEnabled) {
            log.debug("","Creating a product " + product);
        }
        Utils.checkNull( product, log, "", "product == null");
        // An already stored or detached product is reported under product.alreadyPersisted.
        if (isPersistent(product) || isDetached( product)) {
            log.error( "product.alreadyPersisted", product);
        }
        // Name and id checks run before the specification check; both only report problems, so
        // every finding is collected before the single hasErrors test below returns null.
        validateProduct( product);
        validateSpecification( product);
        if ( FeedbackProviderImpl.hasErrors()){
            return null;
        }
        try {
            // A manager obtained from PersistenceHelper runs the lookups, so the duplicate checks
            // use the same findProducts search path as any caller.
            ProductManager prodMgr = PersistenceHelper.makeProductManager();
            ProductSearchCriteria criteria = prodMgr.makeProductSearchCriteria();
            // duplicate name
            CriteriaItem cItem = criteria.makeCriteriaItem();
            cItem.setValue( product.getName());
            cItem.setOperator(CriteriaOperator.EQUALS);
            criteria.setName( cItem);
            Collection<Product> prods = prodMgr.findProducts( criteria);
            if (!prods.isEmpty()) {
                log.exception( "product.duplicateName", new IllegalArgumentException(), new Object[] {});
            }
            // duplicate id
            // At this point, product should have a valid id.
            if ( Utils.isEmpty( product.getId())) {
            	if(!product.getSpecification().getEnterIdManually())
           		{
	                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
	                product.setId( idGenerator.getId( product));
           		}
            }
            // Second lookup by id, done after generation so a generated id is checked as well as
            // one supplied by the caller.
            criteria = prodMgr.makeProductSearchCriteria();
            cItem = criteria.makeCriteriaItem();
            cItem.setValue( product.getId());
            cItem.setOperator(CriteriaOperator.EQUALS);
            criteria.setId(cItem);
            prods = prodMgr.findProducts( criteria);
            if (!prods.isEmpty()) {
                log.exception( "product.duplicateId", new IllegalArgumentException(), new Object[] {});
            }
        } catch (Exception e) {
            // Exceptions raised by the duplicate checks are logged here rather than propagated, so
            // the hasErrors test below decides whether creation goes ahead.
            log.error("", e, new Object[0]);
        }
        try {
            // Any error recorded by the checks above stops the create and null is returned instead
            // of the product.
            if (FeedbackProviderImpl.hasErrors()){
                return null;
            }
            product = createEntity( product);
        } finally {
            // The policy check runs in finally, so it happens whether createEntity succeeds,
            // throws, or the method returns early with null.
            RequestPolicyHelper.checkPolicy();
        }
        return product;
    }    
    
	/**
	 * Reports a blank name as a validation error and an empty id as an error only when the product
	 * has a specification with getEnterIdManually() true; a product with no specification is left
	 * to validateSpecification.
	 */
	private void validateProduct( Product product) throws ValidationException{
		// validation
		if (Utils.checkBlank( product.getName())) {
			log.validationError( "product.noName");
		}
		// a missing specification is reported by validateSpecification
		if ( Utils.isEmpty( product.getId()) && product.getSpecification() != null) {
			if(product.getSpecification().getEnterIdManually())
			{
				log.error( "product.noId");
			}
		}
	}

    /**
     * Reports specification.nameRequired when the specification is missing or has an empty name;
     * both cases return at once, so each product gets at most one report.
     */
    private void validateSpecification(Product res) throws Exception {
        // name
    	if(res.getSpecification() == null){
    		log.error( "specification.nameRequired");
    		return;
    	}
        if (Utils.isEmpty( res.getSpecification().getName())){
            log.error("specification.nameRequired");
            return;
        }
        
    }
    /**
	* Generates exception if the instance <b>is not</b> persisted in the application
	* database. Generates a validation exception if:
	*  <UL>
	*  <li> A product with the same business name exists </li>
	*  </UL>
	 * Performs the following actions:
     * <ol>
     * <li> Persists the instance in the application database</li>
     * <li> Invokes the <code>BusinessInteractionPolicyManager</code> if one exists</li>
     * <li> Validates the resulting instance</li>
     * </ol>
	 * 
     */
    @Override
    public Product updateProduct(Product product) throws Exception{
    	//Check if name provided exists for another product
        Finder finder = null;
        // For example, renaming product P1 to "Edge" while P2 already holds that name finds P2;
        // its oid differs from P1's, so product.duplicateName is raised. Only the first match
        // returned by findByName is compared.
        Collection<Product> prods = null;
		try {
			finder = PersistenceHelper.makeFinder();
			prods = finder.findByName(Product.class,
					product.getName());
			if (prods != null && !prods.isEmpty()) {

				if (!product.getOid().equals(
						prods.iterator().next().getOid())) {
					log.exception("product.duplicateName",
							new IllegalArgumentException(), new Object[] {});
				}
			}
		} catch (Exception e) {
			// Failures of the name check, including the duplicate exception, are logged here and
			// do not stop the update below.
			log.error("", e, new Object[0]);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
        // InvalidBusinessInteractionException is rethrown so business-interaction failures reach
        // the caller; any other exception is logged as product.updateError and the product passed
        // in is returned.
        try {
            product = updateEntity(product);
        } catch (InvalidBusinessInteractionException invalidBIExcpetion) {
            throw invalidBIExcpetion;
        } catch (Exception e) {
            log.error("product.updateError", e, new Object[0]);
        }
        return product;
    }
	
    /**
	* Deletes the instance.
	*
	* Generates exception if the instance <b>is not</b> persisted in the application
	* database. Generates invalid business interaction if the instance is associated
	* with parties.
	 * Performs the following actions:
     * <ol>
     * <li> Verify size of the party collection associated with the product</li>
     * <li> If the party collection is empty, delete the instance from the application database</li>
     * <li> Invokes the <code>BusinessInteractionPolicyManager</code> if one exists</li>
     * </ol>
	 * 
     */
    @Override
    public void deleteProduct(Product product) throws Exception {
        // Checks run first and each one can stop the delete: active configuration references, then
        // party associations, then any recorded error.
        try {
            Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>( 1);
            list.add( product);
            validateActiveConfigurationReferences( ActionType.DELETE, list);
            // A product still linked to parties is not deleted; the message names the entity type,
            // looked up as instanceType plus the runtime class name, and the product's display
            // info.
            if ( !Utils.isEmpty( product.getParty())) {
				String entityType = MessageResource.getMessage( "instanceType." + product.getClass().getName());
				log.validationError( "resource.delete.partyAssociationExists", new Object[] {entityType, product.getDisplayInfo()});
                return;
            }
            if ( FeedbackProviderImpl.hasErrors()) {
                return;
            }
			// delete associations
			ArrayList<Product> products = new ArrayList<Product>( 1);
			products.add( product);
			deleteCustomInvolvements( products);
			deleteEntity( product);

		} catch (InvalidBusinessInteractionException invalidBIExcpetion) {
			throw invalidBIExcpetion;
		} catch (Exception e) {
			log.error("product.deleteError", e, new Object[0]);
		}

    }
	


	/**
	 * @see oracle.communications.inventory.api.product.ProductManager#validateProduct(Product, SpecificationRel)
	 */
	public void validateProduct(Product product, SpecificationRel relationSpecification) throws Exception {
		// A null relationship means a root product and leaves parentage at 0; otherwise the
		// relationship id selects which specification relationships apply at this nesting level.
		SpecManager specManager = PersistenceHelper.makeSpecManager();
		int parentage = 0;
		if (relationSpecification != null) {
			parentage = relationSpecification.getId();
		}
		Collection<SpecificationRel> specRels = specManager
				.getSpecificationRels(product.getSpecification(), null, true,
						parentage);
		// product children
		// There is a performance hit collecting the children using specifications in App
		// and then retrieving them individually using getProduct.  This calls
		// would then be requeried later.  This may need further review if it has a 
		// significant time impact.
		Collection<Inventory> products = getChildren( product.getOid());
		Map<String, Collection<Inventory>> inventoryMap = toMap( products);
		// Only COMPOSITE relationships are checked; relationships of other types are skipped.
		if (specRels != null) {
			for (SpecificationRel specRel : specRels) {
				if (SpecRelationshipType.COMPOSITE
						.getValue()
						.equals(specRel
								.getRelationshipType()
								.getValue())) {
					// validate
					Specification spec = specRel.getChild();
					// Example: with min 2 and max 3, one matching child reports
					// product.minQtyRequired, four report product.maxQtyRequired, and two or three
					// pass.
					int minQuantity = specRel
							.getParentsToChildMin();
					int maxQuantity = specRel
							.getParentsToChildMax();
					// check the inventory map 
					if ( minQuantity > 0) {
						if ( !inventoryMap.containsKey( spec.getOid())) {
							// no child
							log.error("product.childRequired",
									new Object[] {
										product.getName(),
										spec.getName()});
						} else {
							Collection<Inventory> inventories = inventoryMap.get( spec.getOid());
							// check minimum quantity
							if ( inventories == null || inventories.size() < minQuantity) {
								log.error("product.minQtyRequired",
										new Object[] {
											minQuantity,
											product.getName(),
											spec.getName()});
							}
						}
					} else if ( minQuantity <= 0 && maxQuantity <= 0 && inventoryMap.containsKey( spec.getOid())) {
						log.error("product.incompatibleChild", new Object[]{
								product.getName(),
								spec.getName()
						});
					}
					// check maximum quantity
					if ( maxQuantity > 0) {
						if ( inventoryMap.containsKey( spec.getOid())) {
							Collection<Inventory> inventories = inventoryMap.get( spec.getOid());
							if ( inventories != null && inventories.size() > maxQuantity) {
								log.error("product.maxQtyRequired",
										new Object[] {
											maxQuantity,
											product.getName(),
											spec.getName()});
							}
						}
					}
					// next level
					if ( inventoryMap.containsKey( spec.getOid())) {
						Collection<Inventory> inventories = inventoryMap.get( spec.getOid());
						if ( inventories != null ) {
							for ( Inventory inventory : inventories) {
								if ( inventory instanceof Product) {
									validateProduct( ( Product)inventory, specRel);
								}
							}
						}
					}
				} // end if ( SpecRelationshipType.COMPOSITE)
			}
		}
	}
	
	/*
	 * Map from Specification id to the collection of products/services for that spec id
	 */
	private Map<String, Collection<Inventory>> toMap( Collection<Inventory> inventories) {
		// Only Product and Service entries with a specification are grouped; anything else, and a
		// null input, leaves the map without that entry, so a failed child lookup yields an empty
		// map.
		Map<String, Collection<Inventory>> map = new HashMap<String, Collection<Inventory>>();
		if ( inventories != null) {
			for (Inventory inventory : inventories) {
				if (inventory instanceof Product) {
					Product product = ( Product)inventory;
					if ( product.getSpecification() != null) {
						// The list is fetched or created and then put back; for an existing key
						// the put stores the same list again.
						Collection<Inventory> products = map.get( product.getSpecification().getOid());
						if ( products == null) {
							products = new ArrayList<Inventory>();
						}
						products.add( product);
						map.put( product.getSpecification().getOid(), products);
					}
				} else if (inventory instanceof Service) {
					Service service = ( Service)inventory;
					if ( service.getSpecification() != null) {
						Collection<Inventory> services = map.get( service.getSpecification().getOid());
						if ( services == null) {
							services = new ArrayList<Inventory>();
						}
						services.add( service);
						map.put( service.getSpecification().getOid(), services);
					}
				}
			}
		}
		return map;
	}
	
	/*
	 * Gets the children for the product oid.  
	 * See performance hit note above.
	 */
	private Collection getChildren( String oid) {
		// Loads the product by oid and gathers two kinds of attachments from it: PRODUCT
		// attachments give child products and PRODUCTSERVICE attachments give services.
		Collection results = new ArrayList();
		try {
			Product product = getProduct( oid);
			// attachments
			AttachmentManager attachmentManager = PersistenceHelper.makeAttachmentManager();
			CustomInvolvementSearchCriteria criteria = attachmentManager.makeCustomInvolvementSearchCriteria();
			criteria.setAttachmentType( AttachmentType.PRODUCT);
			criteria.setFromClass( Product.class);
			criteria.setFromEntity( product);
			Collection<CustomInvolvement> products = attachmentManager.findCustomInvolvement( criteria);
			if ( products != null) {
				for ( CustomInvolvement attachment : products) {
					// Each child product is reloaded by oid through getProduct rather than used as
					// returned by the attachment.
					Product child = ( Product)attachment.getToEntity();
					results.add( getProduct( child.getOid()));
				}
			}
			criteria = attachmentManager.makeCustomInvolvementSearchCriteria();
			criteria.setAttachmentType( AttachmentType.PRODUCTSERVICE);
			criteria.setFromClass( Product.class);
			criteria.setFromEntity( product);
			Collection<CustomInvolvement> services = attachmentManager.findCustomInvolvement( criteria);
			if ( services != null) {
				for ( CustomInvolvement involvement: services) {
					// Service targets are added as returned by the involvement, without reloading.
					results.add( involvement.getToEntity());
				}
			}
		} catch ( Throwable t) {
			log.error( "", t, new Object[]{});
			return null;
		}
		return results;
	}
	/**
	 * Opens a short-lived finder for one primary-key lookup and closes it in finally whether or
	 * not the lookup throws.
	 */
	private Product getProduct( String oid) {
		Finder finder = null;
		Product product = null;
		try {
			finder = PersistenceHelper.makeFinder();
			product = finder.get( Product.class, oid);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return product;
	}


	/** 
	 * @see oracle.communications.inventory.api.product.ProductManager#createProducts()
	 */
	public List<Product> createProducts( Collection<Product> products) throws ValidationException{
		// The whole list is checked for repeated ids and names before anything is created.
		List<Product> createdProducts = new ArrayList<Product> ( products.size());
		if ( !validateProductList( products)){
			log.validationException( "product.validationFailed", new IllegalArgumentException(), new Object[0]);
		}
		for ( Product product: products) {
			try {
				Product createdProduct = createProduct( product);
                // An error recorded while creating any product makes the method return null,
                // discarding the products already created in this call.
                if (FeedbackProviderImpl.hasErrors()){
                    return null;
                }
                createdProducts.add( createdProduct);
			} catch (Exception e) {
				// Exceptions from one product are logged and the loop continues with the next.
				log.error("", e, new Object[0]);
			} finally { 
				RequestPolicyHelper.checkPolicy();
			}
		}
		return createdProducts;
	}

	/** 
	 * @see oracle.communications.inventory.api.product.ProductManager#deleteProducts()
	 */
	public void deleteProducts( Collection<Product> products) throws ValidationException {
		// Each product is deleted on its own; a business-interaction failure ends the loop at
		// once, while other exceptions are logged and the remaining products are still processed.
		for ( Product product: products) {
			try {
				deleteProduct(product);
			} catch (InvalidBusinessInteractionException invalidBIExcpetion) {
				throw invalidBIExcpetion;
			} catch (Exception e) {
				log.error("", e, new Object[0]);
			} finally { 
				RequestPolicyHelper.checkPolicy();
			}
		}
	}

	/** 
	 * @see oracle.communications.inventory.api.product.ProductManager#updateProducts()
	 */
    public List<Product> updateProducts(Collection<Product> products) throws ValidationException{
        // Unlike createProducts, recorded errors do not end the loop; every product is attempted
        // and whatever updateProduct returns is added.
        List<Product> updatedProducts =  new ArrayList<Product>( products.size());
        if ( !validateProductList( products)){
			log.validationException( "product.validationFailed", new IllegalArgumentException(), new Object[0]);
        }
        for ( Product product: products) {
            try {
                Product updatedProduct = updateProduct( product);
                updatedProducts.add( updatedProduct);
            } catch (InvalidBusinessInteractionException invalidBIExcpetion) {
                throw invalidBIExcpetion;
            } catch (Exception e) {
                log.error("", e, new Object[0]);
            } finally { 
                RequestPolicyHelper.checkPolicy();
            }
        }
        return updatedProducts;
    }

    protected boolean validateProductList(Collection<Product> prodList) throws ValidationException {
    	// The && short-circuits, so when the id check fails the name check is not run and repeated
    	// names in that list are not reported.
    	return validateProductIds( prodList) && validateProductNames( prodList);
    }
    
    protected boolean validateProductIds(Collection<Product> prodList) throws ValidationException {
        boolean valid = true;
        // An empty list is valid.
        if ( Utils.isEmpty( prodList)) {
            return true;
        }
        HashSet<String> idSet = new HashSet<String>();
        for (Product prod: prodList) {
            if (prod != null) {
                if (!Utils.isEmpty( prod.getId())) {
                    // HashSet.add returns false when the id is already present, so for ids A, B, A
                    // one error is reported for the second A; null products and empty ids are
                    // skipped.
                    if ( !idSet.add( prod.getId())){
                        log.validationError("product.duplicateProdId", new Object[] {prod.getId()});
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }
    
    protected boolean validateProductNames(Collection<Product> prodList) throws ValidationException {
        boolean valid = true;
        if ( Utils.isEmpty( prodList)){
            return true;
        }
        // The set named idSet holds names here; for names X, X, X two errors are reported, one for
        // each repeat after the first.
        HashSet<String> idSet = new HashSet<String>();
        for (Product prod: prodList) {
            if (prod != null) {
                if (!Utils.isEmpty( prod.getName())) {
                    if ( !idSet.add( prod.getName())){
                        log.validationError("product.duplicateProdName", new Object[] {prod.getName()});
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }
}
