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

    private final ProductManager manager = PersistenceHelper.makeProductManager();

    private Product createProduct(String id, ProductSpecification spec) throws Exception {
        Product product = manager.makeProduct();
        product.setId(id);
        product.setName("Product " + id);
        product.setSpecification(spec);
        Product created = manager.createProduct(product);
        assertNoErrors();
        return created;
    }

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
        assertEquals(1, found.size());
        assertEquals("PRD-F1", found.iterator().next().getId());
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
        rel.setParentsToChildMin(1);
        rel.setParentsToChildMax(1);
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
        createProduct("PRD-V1", parentSpec);
        commitAndBegin();
        manager.validateProduct(find("PRD-V1").get(0), null);
        assertTrue(FeedbackProviderImpl.hasErrors());
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("ProductSpecChild"),
                () -> FeedbackProviderImpl.getFeedbackProvider().getErrors().toString());
    }
}
