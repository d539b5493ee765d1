/*
 * Checks that a custom object search compares a characteristic as a number when the criteria item
 * says so. The test creates a NUMERIC characteristic specification, ties it to a custom object
 * specification through a CharacteristicSpecUsage, and calls commitAndBegin. It then reloads both
 * and stores three racks whose value is 9, 12 and 100. A GREATER_THAN 10 search through
 * NumericCriteriaItem must find only 12 and 100. Compared as text, "9" would sort above "10" and
 * would be found as well.
 */
package oracle.communications.inventory.api.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectCharacteristic;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.framework.persistence.ExtendedCriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.CriteriaItemImpl;
import org.junit.jupiter.api.Test;

/** Finding custom objects by a characteristic compared as a number, as a caller's search form asks. */
class CustomObjectCharacteristicSearchJobsTest extends JobTestSupport {

    private final CustomObjectManager manager = PersistenceHelper.makeCustomObjectManager();

    /** The criteria item of a caller that compares a characteristic's value as a number. */
    private static final class NumericCriteriaItem extends CriteriaItemImpl implements ExtendedCriteriaItem {
        /**
         * Returning NUMERIC_CHAR as the field value type is the only thing this item adds to
         * CriteriaItemImpl.
         */
        public String getFieldValueType() {
            return QueryHelper.NUMERIC_CHAR;
        }
    }

    private void createRack(CustomObjectSpecification spec, CharacteristicSpecification slots, String id, String value)
            throws Exception {
        CustomObject rack = manager.makeCustomObject();
        rack.setId(id);
        rack.setName(id);
        rack.setSpecification(spec);
        CustomObjectCharacteristic characteristic = manager.makeCustomObjectCharacteristic();
        // The name matches both the characteristic specification and the criteria item's name,
        // NumSearchSlots.
        characteristic.setName("NumSearchSlots");
        // Values are stored as strings; any numeric comparison is asked for by the criteria item,
        // not by the stored value.
        characteristic.setValue(value);
        characteristic.setCharacteristicSpecification(slots);
        rack.getCharacteristics().add(characteristic);
        manager.createCustomObjects(Arrays.asList(rack));
        assertNoErrors();
    }

    @Test
    void findsCustomObjectsWhoseCharacteristicIsAboveANumber() throws Exception {
        CharacteristicSpecification slots = PersistenceHelper.makeCharacteristicManager().makeCharacteristicSpecification();
        slots.setName("NumSearchSlots");
        slots.setControlType(ControlType.TEXT_FIELD);
        slots.setValueType(CharacteristicSpecification.ValueType.NUMERIC);
        // The start date is a minute before now, set before the racks are made.
        slots.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        PersistenceHelper.makeCharacteristicManager().createCharacteristicSpecification(Arrays.asList(slots));
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "NumSearchRack");
        CharacteristicSpecUsage usage = PersistenceHelper.makeSpecManager().makeCharacteristicSpecUsage();
        usage.setSpecification(spec);
        usage.setCharacteristicSpecification(slots);
        PersistenceHelper.makePersistenceManager().createEntity(usage);
        commitAndBegin();
        // Both specifications are fetched again after commitAndBegin, and the fetched instances
        // are the ones attached to the racks.
        spec = PersistenceHelper.makeSpecManager().findSpecification(CustomObjectSpecification.class, "NumSearchRack");
        slots = PersistenceHelper.makeCharacteristicManager().getCharacteristicSpecification("NumSearchSlots");
        createRack(spec, slots, "NUM-9", "9");
        createRack(spec, slots, "NUM-12", "12");
        createRack(spec, slots, "NUM-100", "100");
        commitAndBegin();

        CustomObjectSearchCriteria criteria = manager.makeCustomObjectSearchCriteria();
        NumericCriteriaItem item = new NumericCriteriaItem();
        item.setName("NumSearchSlots");
        item.setOperator(CriteriaOperator.GREATER_THAN);
        item.setValue("10");
        criteria.setCharacteristicData(item);
        List<CustomObject> found = manager.findCustomObjects(criteria);
        assertNoErrors();
        // The expected order, NUM-100 before NUM-12, is the String order of the ids, not the
        // numeric order of the values. NUM-9 is left out because 9 < 10, although as text "9" >
        // "10".
        assertEquals(Arrays.asList("NUM-100", "NUM-12"), found.stream().map(CustomObject::getId).toList());
    }
}
