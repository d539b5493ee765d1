package oracle.communications.inventory.api.product;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.Product;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * 
 * API for fulfilling use cases related to
 * <code>Product</code>.
<p><ul>
<li> Find <code>Product</code> instances based on
criteria.  The
<code>ProductSearchCriteria</code> uses
<code>CriteriaItem</code> objects to specify lower- and
upper-bounds for matching values.  If the criteria matches
attributes inherited from superclasses of
<code>Product</code>, use a
<code>CriteriaItemSearchHandler</code>.</li>
<li> Create a WS for CRUD operations on <code>Product</code>
instances, using
<code>createProduct()</code>,
<code>updateProduct()</code>, and
<code>deleteProduct()</code>.</li>
<li> Use the following methods to create and update
entities:<ul>
<li><code>PersistenceHelper</code> API to get an instance of
the manager</li>
<li><code>PersistenceHelper.makeEntity()</code> to create an
entity</li>
<li><code>Finder.get()</code> to look up an existing instance
of an entity by primary key</li>
</ul></li>
</p></ul>
 */
public interface ProductManager extends InventoryManager {

	/**
	 * Find <code>Product</code> instances that match a set of criteria.
	 * Check the map returned from <code>InventoryFinder.getCompares()</code>
	 * after the operation is completed.  If criteria attributes were 
	 * ignored because of unsupported operators, use 
	 * <code>InventoryFinder.getFinderCompares().filterCompares()</code> to filter
	 * results accordingly.
	 * 
	 * @param srchCriteria	criteria for matching Product instances
	 * @return collection of <code>Product</code>s
	 * @exception Exception
	 * @see oracle.communications.inventory.api.framework.persistence.InventoryFinderCompares
	 */	
	public Collection<Product> findProducts(ProductSearchCriteria srchCriteria) throws Exception;
	
	/**
	 * Instantiate a new <code>ProductSearchCriteria</code>
	 * @return new search criteria
	 * @throws InstantiationException if a new instance of the 
	 *         class cannot be created.
	 * @throws IllegalAccessException if the method is inaccessible.
	 */
	public ProductSearchCriteria makeProductSearchCriteria()  throws InstantiationException, IllegalAccessException;
	
	/**
	 * Instantiate a new <code>Product</code>
	 * @return new Product
	 * @throws InstantiationException if a new instance of the 
	 *         class cannot be created.
	 * @throws IllegalAccessException if the method is inaccessible.
	 */
	public Product makeProduct()  throws InstantiationException, IllegalAccessException;
	
    /**
     * Generates and throws an exception if the instance <b>is</b> persisted
     * in the application database.
     * Generates a validation exception if:
     * <UL>
     * <li> The name is null or blank </li>
     * </UL>
     * Performs the following actions:
     * <ol>
     * <li> If an id value has not been set, it generates the id for the instance,
     *
     * using the configured <code>EntityIdGenerator</code> </li>
     * <li> Persists the instance in the application database</li>
     * <li> Invokes the <code>BusinessInteractionPolicyManager</code> if one exists</li>
     * <li> Validates the resulting instance
    * </ol>
	* 
	* @param product       the instance to be created
	* @return the object with updated persistence information
	* @throws Exception
	*/
	public Product createProduct(Product product) throws Exception;
	
	/**
	 * Generates and throws an exception if the instance <b>is not</b> persisted
     * in the application database.
     * <p>
	 * Generates and throws a validation exception if the 
	 * instance is invalid.
	 * Performs the following actions:
     * <ol>
	 * <li> Persists the instance</li>
     * <li> Invokes the <code>BusinessInteractionPolicyManager</code> if one exists</li>
	 * </ol>
	 * 
	 * @param product  the instance to be updated
	 * @return updated Product
	 * @throws Exception
	 */
	public Product updateProduct(Product product) throws Exception;
	
	/**
	 * Generates and throws an exception if the instance <b>is not</b> persisted
     * in the application database.<br/>
     * 
     * Generates invalid business interaction if the instance is associated
     * with parties<br/>
	 * 
	 * @param product the Product to delete
	 * @throws Exception
	 */
	public void deleteProduct(Product product) throws Exception;	
	
	/**
	 * Business level validation for Product.
	 * <p>The validation is defined on specifications. 
	 * <UL>
	 * <li> If the specification defines a minimum ( > 0 ) number of 
	 * containment relationships on a child that the parent must contain, the parent must 
	 * contain at least that many matching children.  </li>
	 * <li> If the specification defines a maximum ( > 0 ) number of 
	 * containment relationships on a child specification that the parent may contain, the parent may 
	 * contain up to that many matching children.  </li>
	 * <li> If the specification allows zero instances of a particular
	 * child under a specified parent, the parent may not contain any child of that type.</li>
	 * <li> The specification on the instance must match the specification of the parent's corresponding child as defined
	 * in the parent specification.</li>
	 * </UL>
	 * 
	 * @param product	the instance to validate
	 * @param relationSpecification	the specification relating the containment relationship between 
	 * 	the product and the direct parent.  If this value is null, the product is a root level (not contained) instance.
	 * @throws Exception
	 */
	public void validateProduct(Product product, SpecificationRel relationSpecification) throws Exception;
	
	/**
	 * Generates and throws an exception if the instance <b>is</b> persisted
     * in the application database.
     * Generates exception if the unique constraint violation
     * <UL>
     * <li> If any instance contains the same the name </li>
     * </UL>
     * Performs the following actions:
     * <ol>
     * <li> If an id value has not been set, it generates the id for the instance,
     *
     * using the configured <code>EntityIdGenerator</code> </li>
     * <li> Persists the instance in the application database</li>
     * <li> Invokes the <code>BusinessInteractionPolicyManager</code> if one exists</li>
     * <li> Validates the resulting instance
    * </ol>
	* 
	* @param products a collection of product instances to be created
	* @return the list of objects with updated persistence information
	* @throws ValidationException
	*/	
    public List<Product> createProducts(Collection<Product> products) throws ValidationException;
    
	/**
	 * Generates and throws an exception if the instance <b>is not</b> persisted
     * in the application database.
     * <p>
	 * Generates and throws a validation exception if the 
	 * instance is invalid.
	 * Performs the following actions:
     * <ol>
	 * <li> Persists the instance</li>
     * <li> Invokes the <code>BusinessInteractionPolicyManager</code> if one exists</li>
	 * </ol>
	 * 
	 * @param products  The collection of the instances to be updated
	 * @return updated Product list
	 * @throws ValidationException
	 */
	public List<Product> updateProducts(Collection<Product> products) throws ValidationException;
	
	/**
	 * Generates and throws an exception if the instance <b>is not</b> persisted
     * in the application database.
     * Generates invalid business interaction if the instance is associated
     * with parties.
	 * 
	 * @param products the list of Product to delete
	 * @throws ValidationException
	 */
	public void deleteProducts(Collection<Product> products) throws ValidationException;	
	
}
