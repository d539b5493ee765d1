package oracle.communications.inventory.api.place;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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

    private void addCharacteristic(GeographicAddressRange range, String name, String value) throws Exception {
        PlaceCharacteristic characteristic = places.makePlaceCharacteristic();
        characteristic.setName(name);
        characteristic.setValue(value);
        range.getCharacteristics().add(characteristic);
    }

    @Test
    void findsNoRangeForAnAddressWithoutARangeRule() throws Exception {
        GeographicAddress address = places.makeGeographicPlace(GeographicAddress.class);
        GeographicAddressRange range = places.makeGeographicPlace(GeographicAddressRange.class);
        assertNull(manager.findAddressRange(address));
        assertNull(manager.validateAddressForRange(range, address));
    }

    @Test
    void picksTheEvenRangeThatHoldsAHouseNumber() throws Exception {
        GeographicAddressRange range = places.makeGeographicPlace(GeographicAddressRange.class);
        addCharacteristic(range, "From_houseNumber", "100");
        addCharacteristic(range, "To_houseNumber", "200");
        addCharacteristic(range, "OddEven", "Even");
        Map<String, String> address = new HashMap<String, String>();
        address.put("houseNumber", "150");
        assertSame(range, manager.processRanges(Collections.singletonList(range), address));
        address.put("houseNumber", "151");
        assertNull(manager.processRanges(Collections.singletonList(range), address));
    }

    @Test
    void comparesTheLettersOfHouseNumbersThatShareTheirNumber() throws Exception {
        GeographicAddressRange range = places.makeGeographicPlace(GeographicAddressRange.class);
        addCharacteristic(range, "From_houseNumber", "12A");
        addCharacteristic(range, "To_houseNumber", "12C");
        Map<String, String> address = new HashMap<String, String>();
        address.put("houseNumber", "12B");
        assertSame(range, manager.processRanges(Collections.singletonList(range), address));
        address.put("houseNumber", "12D");
        assertNull(manager.processRanges(Collections.singletonList(range), address));
    }

    @Test
    void comparesTheNumbersOfHouseNumbersThatDifferInTheirNumber() throws Exception {
        GeographicAddressRange range = places.makeGeographicPlace(GeographicAddressRange.class);
        addCharacteristic(range, "From_houseNumber", "10A");
        addCharacteristic(range, "To_houseNumber", "20C");
        Map<String, String> address = new HashMap<String, String>();
        address.put("houseNumber", "15B");
        assertSame(range, manager.processRanges(Collections.singletonList(range), address));
        address.put("houseNumber", "25B");
        assertNull(manager.processRanges(Collections.singletonList(range), address));
    }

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
        PlaceRules.registerRangeRules();
        PlaceSpecification spec = PlaceRules.specWith("AR range spec", "From_houseNumber", "To_houseNumber", "OddEven");
        GeographicAddressRange odd = range("AR-ODD", spec, "101", "199", "Odd");
        places.createGeographicPlace(Arrays.asList(range("AR-EVEN", spec, "100", "198", "Even"), odd));
        assertNoErrors();
        commitAndBegin();
        assertEquals("AR-EVEN", manager.findAddressRange(address("150")).getId());
        assertEquals("AR-ODD", manager.findAddressRange(address("151")).getId());
        assertNull(manager.findAddressRange(address("250")));
        assertEquals("AR-ODD", manager.validateAddressForRange(odd, address("151")).getId());
        assertNull(manager.validateAddressForRange(odd, address("150")));
    }
}
