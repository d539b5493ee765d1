/*
 * Exercises a CharacteristicManager against the persistence layer. createCharSpec builds a
 * dropdown characteristic spec with one value, Red, marked as the default, and most tests then
 * commit and read the spec again by name. The tests cover update, delete, search by name, reading
 * the default value, a JPQL query value that lists CustomObjectSpecification names, and init and
 * validate on a CustomObject whose specification uses the characteristic.
 */
package oracle.communications.inventory.api.characteristic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecValue;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValue;
import oracle.communications.inventory.api.entity.QueryCharSpecValue;
import oracle.communications.inventory.api.entity.QuerySourceType;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the characteristic manager, run as a caller runs them: dropdown characteristic
 * specs with a default value.
 */
class CharacteristicManagerJobsTest extends JobTestSupport {

    private final CharacteristicManager manager = PersistenceHelper.makeCharacteristicManager();

    private CharacteristicSpecification createCharSpec(String name) throws Exception {
        CharacteristicSpecification spec = manager.makeCharacteristicSpecification();
        spec.setName(name);
        spec.setControlType(ControlType.DROPDOWN_LIST);
        // The start date is one minute (60000 ms) in the past, so the spec is already valid when
        // it is used.
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        // The created spec replaces the one that was made, and the value below points at that
        // created spec.
        spec = manager.createCharacteristicSpecification(Arrays.asList(spec)).get(0);
        DiscreteCharSpecValue value = manager.makeDiscreteCharSpecValue();
        value.setValue("Red");
        value.setLabel("Red");
        // The default flag is what getDefaultValue and init later find and use.
        value.setDefaultValue(true);
        value.setCharacteristicSpecification(spec);
        manager.createCharacteristicSpecValue(Arrays.asList(value));
        assertNoErrors();
        return spec;
    }

    @Test
    void createsACharacteristicSpecWithAValue() throws Exception {
        createCharSpec("CharJobCreate");
        commitAndBegin();
        CharacteristicSpecification spec = manager.getCharacteristicSpecification("CharJobCreate");
        // The spec read back after the commit carries exactly the one Red value.
        assertEquals(1, spec.getValues().size());
    }

    @Test
    void updatesCharacteristicSpecs() throws Exception {
        createCharSpec("CharJobUpdate");
        commitAndBegin();
        CharacteristicSpecification spec = manager.getCharacteristicSpecification("CharJobUpdate");
        spec.setDescription("Updated characteristic");
        manager.updateCharacteristicSpecification(Arrays.asList(spec));
        assertNoErrors();
        commitAndBegin();
        assertEquals("Updated characteristic", manager.getCharacteristicSpecification("CharJobUpdate").getDescription());
    }

    @Test
    void deletesCharacteristicSpecs() throws Exception {
        CharacteristicSpecification spec = manager.makeCharacteristicSpecification();
        spec.setName("CharJobDelete");
        // A text field spec has no values, so deleting the spec alone is enough.
        spec.setControlType(ControlType.TEXT_FIELD);
        manager.createCharacteristicSpecification(Arrays.asList(spec));
        commitAndBegin();
        // The spec is fetched after the commit, so the delete gets a persisted entity.
        manager.deleteCharacteristicSpecification(Arrays.asList(manager.getCharacteristicSpecification("CharJobDelete")));
        assertNoErrors();
        commitAndBegin();
        // A missing name yields null rather than an exception.
        assertNull(manager.getCharacteristicSpecification("CharJobDelete"));
    }

    @Test
    void findsCharacteristicSpecsByName() throws Exception {
        createCharSpec("CharJobFind");
        commitAndBegin();
        SpecCharacteristicSearchCriteria criteria = manager.makeSpecCharacteristicSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue("CharJobFind");
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        List<CharacteristicSpecification> found = manager.findCharacteristicSpecifications(criteria);
        assertEquals(1, found.size());
        assertEquals("CharJobFind", found.get(0).getName());
        // Passing null criteria still returns a list that contains the spec found by name.
        assertTrue(manager.findCharacteristicSpecifications(null).contains(found.get(0)));
    }

    @Test
    void getsACharacteristicsDefaultValue() throws Exception {
        CharacteristicSpecification spec = createCharSpec("CharJobDefault");
        commitAndBegin();
        assertEquals("Red", manager.getDefaultValue(spec).getValue());
    }

    @Test
    void listsTheValuesThatACharacteristicsQueryFinds() throws Exception {
        CharacteristicSpecification spec = manager.makeCharacteristicSpecification();
        spec.setName("CharJobQuery");
        spec.setControlType(ControlType.DROPDOWN_LIST);
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        spec = manager.createCharacteristicSpecification(Arrays.asList(spec)).get(0);
        QueryCharSpecValue query = manager.makeQueryCharSpecValue();
        // The positional parameter ?1 is bound to the argument passed to getQueryValues, and ORDER
        // BY sorts the names.
        query.setQuerySource("SELECT o.name FROM CustomObjectSpecification o WHERE o.name LIKE ?1 ORDER BY o.name");
        query.setQuerySourceType(QuerySourceType.JPQL);
        query.setCharacteristicSpecification(spec);
        manager.createCharacteristicSpecValue(Arrays.asList((CharacteristicSpecValue) query));
        // B is created before A, so the A-then-B order expected below has to come from the query's
        // ORDER BY.
        createSpecification(CustomObjectSpecification.class, "CharJobQuery B");
        createSpecification(CustomObjectSpecification.class, "CharJobQuery A");
        assertNoErrors();
        commitAndBegin();
        assertEquals(query.getQuerySource(), manager.getQueryString(spec));
        // "CharJobQuery %" matches both specification names that begin with "CharJobQuery ", and
        // the query returns them sorted.
        assertEquals(Arrays.asList("CharJobQuery A", "CharJobQuery B"), manager.getQueryValues(spec, "CharJobQuery %"));
    }

    @SuppressWarnings("unchecked")
    @Test
    void initializesAndValidatesCharacteristicsOnAnEntity() throws Exception {
        CharacteristicSpecification charSpec = createCharSpec("CharJobInit");
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "CharJobInitSpec");
        CharacteristicSpecUsage usage = PersistenceHelper.makeSpecManager().makeCharacteristicSpecUsage();
        usage.setSpecification(spec);
        usage.setCharacteristicSpecification(charSpec);
        // The usage links the custom object specification to the characteristic, which is what
        // gives init a characteristic to fill in.
        PersistenceHelper.makePersistenceManager().createEntity(usage);
        commitAndBegin();
        // The spec is read again after the commit, and the new object gets that reread copy.
        spec = PersistenceHelper.makeSpecManager().findSpecification(CustomObjectSpecification.class, "CharJobInitSpec");
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setSpecification(spec);
        // The cast goes through the wildcard type to reach CharacteristicExtensible<CharValue>.
        // This is the unchecked cast that the annotation covers.
        manager.init((CharacteristicExtensible<CharValue>) (CharacteristicExtensible<?>) object, spec);
        assertEquals(1, object.getCharacteristics().size());
        // init filled the characteristic with the spec's default value.
        assertEquals("Red", object.getCharacteristics().iterator().next().getValue());
        manager.validate(object);
        assertNoErrors();
        // A dropdown with no value chosen is not outside the list.
        CharValue unset = object.getCharacteristics().iterator().next();
        unset.setValue(null);
        // Validates the single value against the spec read again by name.
        manager.validate(unset, manager.getCharacteristicSpecification("CharJobInit"));
        assertNoErrors();
    }
}
