/*
 * Creates five consecutive telephone numbers, 5557000098 to 5557000102, from one template. It then
 * searches with rangeFrom 5557000099 and rangeTo 5557000101 and expects exactly the three numbers
 * between them, both bounds included. The range crosses from 5557000099 to 5557000100, where the
 * last two digits roll over.
 */
package oracle.communications.inventory.api.number;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * Telephone numbers created as a range and found by a range of their numbers, which
 * the manager compares as numbers (TO_NUMBER).
 */
class TelephoneNumberRangeJobsTest extends JobTestSupport {

    private final TelephoneNumberManager manager = PersistenceHelper.makeTelephoneNumberManager();

    @Test
    void createsARangeOfNumbersAndFindsPartOfIt() throws Exception {
        TelephoneNumber template = manager.makeTelephoneNumber();
        template.setSpecification(createSpecification(TelephoneNumberSpecification.class, "TNR range"));
        // Both ends are included, so 5557000098 to 5557000102 gives five numbers.
        List<TelephoneNumber> created = manager.createTelephoneNumbers("5557000098", "5557000102", template, null, null);
        assertNoErrors();
        assertEquals(5, created.size());
        commitAndBegin();

        TelephoneNumberSearchCriteria criteria = manager.makeTelephoneNumberSearchCriteria();
        CriteriaItem from = criteria.makeCriteriaItem();
        from.setValue("5557000099");
        criteria.setRangeFrom(from);
        CriteriaItem to = criteria.makeCriteriaItem();
        to.setValue("5557000101");
        criteria.setRangeTo(to);
        List<TelephoneNumber> found = manager.findTelephoneNumbers(criteria);
        assertNoErrors();
        // The ids are sorted before the comparison because the search's order is not part of the
        // check; all the ids have the same length, so string order matches numeric order.
        assertEquals(List.of("5557000099", "5557000100", "5557000101"), found.stream().map(TelephoneNumber::getId).sorted().toList());
    }
}
