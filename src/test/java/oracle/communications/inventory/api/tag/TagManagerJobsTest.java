/*
 * Exercises the tag manager's search, specification lookup and deletion against persisted data.
 * Each test writes its own uniquely named tags, calls commitAndBegin, and then reads them back
 * through the manager. Reads go through the EQUALS name criteria built in findByName, so the
 * checks look at what the manager finds, not at the objects created in the test.
 */
package oracle.communications.inventory.api.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.Tag;
import oracle.communications.inventory.api.entity.TagSpecificationRel;
import oracle.communications.inventory.api.tag.impl.TagManagerImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the tag manager, run as a caller runs them. PersistenceHelper has no maker for
 * this manager, so the test makes the implementation itself.
 */
class TagManagerJobsTest extends JobTestSupport {

    private final TagManager manager = new TagManagerImpl();

    private Tag createTag(String name) {
        Tag tag = PersistenceHelper.makeEntity(Tag.class);
        tag.setName(name);
        return PersistenceHelper.makePersistenceManager().createEntity(tag);
    }

    /**
     * Returns every tag whose name equals the argument exactly. deletesTags relies on an empty
     * list meaning that no such tag remains.
     */
    private List<Tag> findByName(String name) throws Exception {
        TagSearchCriteria criteria = manager.makeTagSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return manager.findTags(criteria);
    }

    @Test
    void findsTagsByName() throws Exception {
        createTag("TagJobFind");
        commitAndBegin();
        List<Tag> found = findByName("TagJobFind");
        assertEquals(1, found.size());
        assertEquals("TagJobFind", found.get(0).getName());
    }

    @Test
    void listsSpecificationsCarryingATag() throws Exception {
        Tag tag = createTag("TagJobSpecs");
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "TaggedSpec");
        // The tag-to-specification link is an entity of its own, so it is created separately once
        // both ends exist. getSpecifications then looks the specification up by the tag's name,
        // not by the tag object.
        TagSpecificationRel rel = PersistenceHelper.makeEntity(TagSpecificationRel.class);
        rel.setTag(tag);
        rel.setSpecification(spec);
        PersistenceHelper.makePersistenceManager().createEntity(rel);
        commitAndBegin();
        List<Specification> specs = manager.getSpecifications("TagJobSpecs");
        assertEquals(1, specs.size());
        assertEquals("TaggedSpec", specs.get(0).getName());
    }

    @Test
    void deletesTags() throws Exception {
        createTag("TagJobDelete");
        commitAndBegin();
        // The list passed to deleteTags is the result of a search made after the commit, not the
        // instance that createTag returned.
        manager.deleteTags(findByName("TagJobDelete"));
        assertNoErrors();
        commitAndBegin();
        // Checked after a further commitAndBegin, so the deletion is shown by a new search rather
        // than by in-memory state.
        assertTrue(findByName("TagJobDelete").isEmpty());
    }
}
