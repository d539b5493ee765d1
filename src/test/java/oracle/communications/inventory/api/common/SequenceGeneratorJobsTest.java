/*
 * Tests SequenceGenerator in three ways: counters per context, blocks of reserved values, and
 * creating, finding, updating and deleting sequence specifications. It also tests
 * EntityIdGenerator, which builds ids from an identification specification linked to a sequence.
 * Helpers create a specification running from 1 to 999 in steps of 1 and find specifications whose
 * name begins with a prefix. A third helper reads and then resets the feedback errors, so a test
 * can assert exact messages. Calls to commitAndBegin between steps make created rows visible to
 * the finds and deletes that follow.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.EntityIdentificationSpecification;
import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.inventory.api.entity.SequenceSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.specification.SequenceSpecSearchCriteria;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The sequence generator and the entity id generator that draws on it. */
class SequenceGeneratorJobsTest extends JobTestSupport {

    private final SequenceGenerator generator = PersistenceHelper.makeSequenceGenerator();

    /**
     * Sets min 1, max 999, increment 1 and a start date of now. Create reports problems as
     * feedback errors, as the duplicate case below shows, so callers check errors afterwards.
     */
    private SequenceSpecification createSequenceSpecification(String name) throws Exception {
        SequenceSpecification spec = generator.makeSequenceSpecification();
        spec.setName(name);
        spec.setMinValue(1);
        spec.setMaxValue(999);
        spec.setIncrementValue(1);
        spec.getValidFor().setStartDate(new Date());
        generator.createSequenceSpecification(spec);
        return spec;
    }

    /**
     * BEGINS_WITH matching means the prefix SGS- finds both SGS-orders and SGS-lines.
     */
    private List<SequenceSpecification> findSequenceSpecifications(String prefix) throws Exception {
        SequenceSpecSearchCriteria criteria = generator.makeSequenceSpecSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue(prefix);
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setName(name);
        return generator.findSequenceSpecifications(criteria);
    }

    /**
     * Appends each error message followed by a newline, then resets the provider, so the next
     * check sees only messages reported after this call.
     */
    private static String errors() {
        StringBuilder errors = new StringBuilder();
        for (FeedbackMessage error : FeedbackProviderImpl.getFeedbackProvider().getErrors()) {
            errors.append(error.getMessage()).append('\n');
        }
        FeedbackProviderImpl.getFeedbackProvider().reset();
        return errors.toString();
    }

    /** Lets the specification number the entities of child. */
    private static EntityIdentificationSpecification identify(CustomObjectSpecification child, String name,
            SequenceSpecification sequence) throws Exception {
        // The prefix CO- and suffix -X wrap the sequence value, so value 1 becomes CO-1-X. The
        // composite relation to child starts one minute in the past, so it is already valid when
        // ids are generated straight afterwards.
        EntityIdentificationSpecification idSpec = createSpecification(EntityIdentificationSpecification.class, name);
        idSpec.setPrefix("CO-");
        idSpec.setSuffix("-X");
        idSpec.setSequenceSpecification(sequence);
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setName(name + "-" + child.getName());
        rel.setParent(idSpec);
        rel.setChild(child);
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
        return idSpec;
    }

    @Test
    void handsOutTheNextNumbersOfANewContext() {
        // Using nanoTime makes the context new on each run, so its numbering starts at 1.
        String context = "SG_" + System.nanoTime();
        assertEquals(1, generator.next(context));
        assertEquals(2, generator.next(context));
        // getContext joins its parts with a vertical bar.
        assertEquals("ZONE|7|HOST|h1", generator.getContext("ZONE", "7", "HOST", "h1"));
        assertNoErrors();
    }

    @Test
    void reservesBlocksOfAConnectivitySerialNumberSequence() {
        String context = "SG-A" + System.nanoTime() + "|SG-Z|DS1|Trunk";
        SequenceProcessType serial = SequenceProcessType.LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR;
        // Each call reserves a block of the given size and returns the block's first value. Three
        // values from 1 take 1 to 3, so the block of two starts at 4 and takes 4 to 5, and the
        // block of one is 6. The commits between calls store each reservation.
        assertEquals(1, generator.nextValue(serial, context, 3));
        commitAndBegin();
        assertEquals(4, generator.nextValue(serial, context, 2));
        commitAndBegin();
        assertEquals(6, generator.nextValue(serial, context, 1));
        assertNoErrors();
    }

    @Test
    void managesSequenceSpecificationsAndNumbersBySpecificationAndContext() throws Exception {
        createSequenceSpecification("SGS-orders");
        createSequenceSpecification("SGS-lines");
        assertNoErrors();
        // This specification has only a name, so two errors are expected: the name already exists,
        // and a value must be greater than zero.
        SequenceSpecification repeated = generator.makeSequenceSpecification();
        repeated.setName("SGS-orders");
        generator.createSequenceSpecification(repeated);
        assertEquals("Specification sequence: already exists (SGS-orders)\nSpecification sequence: must be greater than zero\n", errors());
        commitAndBegin();
        List<SequenceSpecification> found = findSequenceSpecifications("SGS-");
        assertEquals(2, found.size());
        // SGS-lines is expected first, so found.get(1) below is SGS-orders.
        assertEquals("SGS-lines", found.get(0).getName());
        // Numbers are counted per specification and context: orders in EAST goes 1 then 2, while
        // orders in WEST and lines in EAST each start at 1.
        assertEquals(1, generator.next("SGS-orders", "EAST"));
        assertEquals(2, generator.next("SGS-orders", "EAST"));
        assertEquals(1, generator.next("SGS-orders", "WEST"));
        assertEquals(1, generator.next("SGS-lines", "EAST"));

        SequenceSpecification orders = found.get(1);
        orders.setDescription("numbers orders");
        generator.updateSequenceSpecification(orders);
        CustomObjectSpecification objects = createSpecification(CustomObjectSpecification.class, "SGS-objects");
        // Linking orders to an identification specification is what makes its deletion fail below.
        identify(objects, "SGS_ORDER_IDS", orders);
        assertNoErrors();
        commitAndBegin();
        // Deleting both specifications is expected to report an error naming SGS-orders. The test
        // then deletes SGS-lines on its own and expects that to succeed.
        generator.deleteSequenceSpecifications(findSequenceSpecifications("SGS-").toArray(new SequenceSpecification[0]));
        assertEquals("Specification sequence: cannot delete entity ID spec exist (SGS-orders)\n", errors());
        commitAndBegin();
        generator.deleteSequenceSpecifications(findSequenceSpecifications("SGS-lines").toArray(new SequenceSpecification[0]));
        assertNoErrors();
        commitAndBegin();
        // Only SGS-orders is expected to remain, with the description set by the update.
        assertEquals("numbers orders", findSequenceSpecifications("SGS-").get(0).getDescription());
        assertEquals(1, findSequenceSpecifications("SGS-").size());
    }

    @Test
    void generatesEntityIdsFromTheIdentificationSpecificationOrTheEntitySequence() throws Exception {
        // The numbered specification draws ids from EIG-sequence through an identification
        // specification; the plain specification has none.
        CustomObjectSpecification numbered = createSpecification(CustomObjectSpecification.class, "EIG-numbered");
        identify(numbered, "EIG_IDS", createSequenceSpecification("EIG-sequence"));
        CustomObjectSpecification plain = createSpecification(CustomObjectSpecification.class, "EIG-plain");
        assertNoErrors();
        commitAndBegin();
        EntityIdGenerator ids = PersistenceHelper.makeEntityIdGenerator();
        CustomObject object = PersistenceHelper.makeCustomObjectManager().makeCustomObject();
        object.setSpecification(numbered);
        // Successive calls take sequence values 1 and 2 inside the prefix and suffix.
        assertEquals("CO-1-X", ids.getId(object));
        assertEquals("CO-2-X", ids.getId(object));
        CustomObject parent = PersistenceHelper.makeCustomObjectManager().makeCustomObject();
        parent.setId("EIG-P");
        // With a parent, the id is expected to be the parent's id and a hyphen before the usual
        // form, with value 1 rather than 3.
        assertEquals("EIG-P-CO-1-X", ids.getId(object, parent));
        object.setSpecification(plain);
        String first = ids.getId(object);
        // Without an identification specification the id is a bare number, and consecutive calls
        // are expected to differ by one.
        assertEquals(Long.parseLong(first) + 1, Long.parseLong(ids.getId(object)));
        assertNoErrors();

        // An object that already has an id is expected to get null, and an error naming both that
        // id and its specification.
        object.setId("EIG-given");
        assertEquals(null, ids.getId(object));
        assertTrue(errors().contains("ID: populated (EIG-given, EIG-plain)"));
    }
}
