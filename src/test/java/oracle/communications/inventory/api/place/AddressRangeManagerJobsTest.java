/*
 * Tests how the address range manager picks the range an address falls in. processRanges is called
 * directly on ranges that are made but not stored. findAddressRange and validateAddressForRange
 * are run on stored ranges once PlaceRules has registered the range rules. A range holds its
 * bounds as From_houseNumber and To_houseNumber characteristics, with an optional OddEven
 * characteristic. An address holds a houseNumber characteristic.
 */
package oracle.communications.inventory.api.place;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicAddressRange;
import oracle.communications.inventory.api.entity.PlaceCharacteristic;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the address range manager, run as a caller runs them. */
class AddressRangeManagerJobsTest extends JobTestSupport {

    private final AddressRangeManager manager = PersistenceHelper.makeAddressRangeManager();
    private final PlaceManager places = PersistenceHelper.makePlaceManager();

    /**
     * Builds the characteristic through the place manager and appends it straight to the range's
     * collection, with no spec checking. The stored ranges further down go through
     * PlaceRules.characteristic instead.
     */
    private void addCharacteristic(GeographicAddressRange range, String name, String value) throws Exception {
        PlaceCharacteristic characteristic = places.makePlaceCharacteristic();
        characteristic.setName(name);
        characteristic.setValue(value);
        range.getCharacteristics().add(characteristic);
    }

    /** A range of house numbers from one bound to the other, made but not stored. */
    private GeographicAddressRange houseNumberRange(String from, String to) throws Exception {
        GeographicAddressRange range = places.makeGeographicPlace(GeographicAddressRange.class);
        addCharacteristic(range, "From_houseNumber", from);
        addCharacteristic(range, "To_houseNumber", to);
        return range;
    }

    /** The range that processRanges picks from the one given for an address with this house number. */
    private GeographicAddressRange rangeHolding(GeographicAddressRange range, String houseNumber) throws Exception {
        // Passes a one-element candidate list and an address field map holding only houseNumber.
        // The tests expect the same range instance back when it holds the number, and null when it
        // does not.
        return manager.processRanges(Collections.singletonList(range), Collections.singletonMap("houseNumber", houseNumber));
    }

    @Test
    void findsNoRangeForAnAddressWithoutARangeRule() throws Exception {
        GeographicAddress address = places.makeGeographicPlace(GeographicAddress.class);
        GeographicAddressRange range = places.makeGeographicPlace(GeographicAddressRange.class);
        // No range rules have been registered at this point, and the address has no
        // characteristics; both lookups are expected to return null.
        assertNull(manager.findAddressRange(address));
        assertNull(manager.validateAddressForRange(range, address));
    }

    @Test
    void picksTheEvenRangeThatHoldsAHouseNumber() throws Exception {
        GeographicAddressRange range = houseNumberRange("100", "200");
        addCharacteristic(range, "OddEven", "Even");
        // 150 lies between 100 and 200 and is even, so the range is picked. 151 is inside the
        // bounds but odd, so the OddEven check alone makes it null.
        assertSame(range, rangeHolding(range, "150"));
        assertNull(rangeHolding(range, "151"));
    }

    @Test
    void comparesTheLettersOfHouseNumbersThatShareTheirNumber() throws Exception {
        GeographicAddressRange range = houseNumberRange("12A", "12C");
        // The bounds share the number 12, so the letters decide: B falls between A and C, while
        // 12D falls past C and gives null.
        assertSame(range, rangeHolding(range, "12B"));
        assertNull(rangeHolding(range, "12D"));
    }

    @Test
    void comparesTheNumbersOfHouseNumbersThatDifferInTheirNumber() throws Exception {
        GeographicAddressRange range = houseNumberRange("10A", "20C");
        // The bounds differ in their number, so 15B is held because 15 lies between 10 and 20. 25B
        // is out because 25 is past 20, whatever its letter.
        assertSame(range, rangeHolding(range, "15B"));
        assertNull(rangeHolding(range, "25B"));
    }

    /**
     * Sets all three characteristics through PlaceRules.characteristic on a range of the given
     * spec. The spec used below is made by specWith with those same three names.
     */
    private GeographicAddressRange range(String id, PlaceSpecification spec, String from, String to, String oddEven) throws Exception {
        GeographicAddressRange range = places.makeGeographicPlace(GeographicAddressRange.class);
        range.setId(id);
        range.setName(id);
        range.setSpecification(spec);
        PlaceRules.characteristic(range, "From_houseNumber", from);
        PlaceRules.characteristic(range, "To_houseNumber", to);
        PlaceRules.characteristic(range, "OddEven", oddEven);
        return range;
    }

    private GeographicAddress address(String houseNumber) throws Exception {
        GeographicAddress address = places.makeGeographicPlace(GeographicAddress.class);
        PlaceRules.characteristic(address, "houseNumber", houseNumber);
        return address;
    }

    @Test
    void findsTheRangeOfAnAddressThroughTheProjectsRules() throws Exception {
        // The range rules are registered before any range is stored or looked up.
        PlaceRules.registerRangeRules();
        PlaceSpecification spec = PlaceRules.specWith("AR range spec", "From_houseNumber", "To_houseNumber", "OddEven");
        GeographicAddressRange odd = range("AR-ODD", spec, "101", "199", "Odd");
        // Both ranges are created in one call. Only the odd one is kept, for the
        // validateAddressForRange checks at the end.
        places.createGeographicPlace(Arrays.asList(range("AR-EVEN", spec, "100", "198", "Even"), odd));
        assertNoErrors();
        commitAndBegin();
        // 150 is even and within 100..198, so it gives AR-EVEN. 151 is odd and within 101..199, so
        // it gives AR-ODD. 250 is past both upper bounds, so it gives null.
        assertEquals("AR-EVEN", manager.findAddressRange(address("150")).getId());
        assertEquals("AR-ODD", manager.findAddressRange(address("151")).getId());
        assertNull(manager.findAddressRange(address("250")));
        assertEquals("AR-ODD", manager.validateAddressForRange(odd, address("151")).getId());
        // 150 lies within the odd range's bounds, but being even it is still rejected.
        assertNull(manager.validateAddressForRange(odd, address("150")));
    }
}
