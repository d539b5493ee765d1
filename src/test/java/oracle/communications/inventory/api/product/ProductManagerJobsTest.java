/*
 * Runs the product manager's jobs (create, find, update, delete and validate) against the
 * persistence layer. Each test uses its own product ids and specification names, so tests do not
 * read each other's rows. Writes are followed by commitAndBegin before reading back through the
 * exact-id search in find, and assertNoErrors checks the feedback provider after each job.
 */
package oracle.communications.inventory.api.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.Product;
import oracle.communications.inventory.api.entity.ProductSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the product manager, run as a caller runs them.
 */
class ProductManagerJobsTest extends JobTestSupport {

    /**
     * The field initializer runs for each test instance, so every test gets a manager from
     * PersistenceHelper.
     */
    private final ProductManager manager = PersistenceHelper.makeProductManager();

    /**
     * Returns the object that createProduct hands back rather than the one passed in, so callers
     * hold the stored product; the name is always "Product " plus the id.
     */
    private Product createProduct(String id, ProductSpecification spec) throws Exception {
        Product product = manager.makeProduct();
        product.setId(id);
        product.setName("Product " + id);
        product.setSpecification(spec);
        Product created = manager.createProduct(product);
        assertNoErrors();
        return created;
    }

    /**
     * An exact id match is copied into a mutable list so callers can index it and add to it; an id
     * with no product gives an empty list.
     */
    private List<Product> find(String id) throws Exception {
        ProductSearchCriteria criteria = manager.makeProductSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(id);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setId(item);
        return new ArrayList<Product>(manager.findProducts(criteria));
    }

    @Test
    void createsProducts() throws Exception {
        createProduct("PRD-C1", createSpecification(ProductSpecification.class, "ProductSpecCreate"));
        commitAndBegin();
        // The commit makes the search run in a new transaction, so the name is read from the
        // stored row.
        assertEquals("Product PRD-C1", find("PRD-C1").get(0).getName());
    }

    @Test
    void findsProductsByName() throws Exception {
        createProduct("PRD-F1", createSpecification(ProductSpecification.class, "ProductSpecFind"));
        commitAndBegin();
        ProductSearchCriteria criteria = manager.makeProductSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue("Product PRD-F1");
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        Collection<Product> found = manager.findProducts(criteria);
        // The name matches because createProduct builds it as "Product " plus the id, so exactly
        // one product is expected.
        assertEquals(1, found.size());
        assertEquals("PRD-F1", found.iterator().next().getId());
    }

    @Test
    void updatesProducts() throws Exception {
        ProductSpecification spec = createSpecification(ProductSpecification.class, "ProductSpecUpdate");
        createProduct("PRD-U1", spec);
        createProduct("PRD-U2", spec);
        commitAndBegin();
        List<Product> products = new ArrayList<Product>(find("PRD-U1"));
        products.addAll(find("PRD-U2"));
        products.forEach(p -> p.setDescription("bundle " + p.getId()));
        // Both products are updated in one batch call; the later single-product update then checks
        // that it keeps the batch's description.
        manager.updateProducts(products);
        assertNoErrors();
        commitAndBegin();
        // This copy is fetched after the batch commit, so renaming it through updateProduct must
        // not undo its description "bundle PRD-U1", which is checked at the end.
        Product one = find("PRD-U1").get(0);
        assertEquals("bundle PRD-U2", find("PRD-U2").get(0).getDescription());
        one.setName("Product PRD-U1 renamed");
        manager.updateProduct(one);
        assertNoErrors();
        commitAndBegin();
        assertEquals("Product PRD-U1 renamed", find("PRD-U1").get(0).getName());
        assertEquals("bundle PRD-U1", find("PRD-U1").get(0).getDescription());
    }

    @Test
    void deletesProducts() throws Exception {
        ProductSpecification spec = createSpecification(ProductSpecification.class, "ProductSpecDelete");
        createProduct("PRD-D1", spec);
        createProduct("PRD-D2", spec);
        createProduct("PRD-D3", spec);
        commitAndBegin();
        // One product goes through the single delete and two through the list delete; all three
        // searches must come back empty after the commit.
        manager.deleteProduct(find("PRD-D1").get(0));
        List<Product> rest = new ArrayList<Product>(find("PRD-D2"));
        rest.addAll(find("PRD-D3"));
        manager.deleteProducts(rest);
        assertNoErrors();
        commitAndBegin();
        assertTrue(find("PRD-D1").isEmpty() && find("PRD-D2").isEmpty() && find("PRD-D3").isEmpty());
    }

    @Test
    void reportsAMissingRequiredChildProduct() throws Exception {
        ProductSpecification parentSpec = createSpecification(ProductSpecification.class, "ProductSpecParent");
        ProductSpecification childSpec = createSpecification(ProductSpecification.class, "ProductSpecChild");
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setName("ProductParentChild");
        rel.setParent(parentSpec);
        rel.setChild(childSpec);
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        // A minimum and maximum of 1 require exactly one child of childSpec per parent, so PRD-V1,
        // created with no child, breaks the minimum.
        rel.setParentsToChildMin(1);
        rel.setParentsToChildMax(1);
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
        createProduct("PRD-V1", parentSpec);
        commitAndBegin();
        // validateProduct reports the missing child through the feedback provider instead of
        // throwing, which is why the next lines read its errors.
        manager.validateProduct(find("PRD-V1").get(0), null);
        assertTrue(FeedbackProviderImpl.hasErrors());
        // The supplier prints the collected errors only when the assertion fails.
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("ProductSpecChild"),
                () -> FeedbackProviderImpl.getFeedbackProvider().getErrors().toString());
    }
}
