/*
 * Builds the fixtures for address range and geocoding tests: Groovy extension rules registered
 * through JobTestSupport.registerRule, and place specifications and characteristics for those
 * rules to read. registerRangeRules checks whether the "Range of address" extension point already
 * exists, so a repeated call does nothing. specWith stores a specification and links one
 * characteristic specification per name, reusing any that already exist. characteristic then looks
 * its specification up by the same name, so specWith for a name should run before characteristic
 * with that name. All shared state lives in the persistence layer reached through
 * PersistenceHelper.
 */
package oracle.communications.inventory.api.place;

import java.util.Arrays;
import java.util.Date;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PlaceCharacteristic;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * What a project sets up for the address range and geocoding jobs, whose answers come from
 * extension rules: the rules, and place characteristics for the rules to read.
 */
final class PlaceRules {

    /**
     * These prefixes build the fully qualified Java signatures the rules are registered against.
     */
    private static final String ENTITY = "oracle.communications.inventory.api.entity.";
    private static final String RANGES = "oracle.communications.inventory.api.place.AddressRangeManager.";

    private PlaceRules() {
    }

    /** Groovy: the fields of the address that is the call's argument i, by characteristic name. */
    static String fields(int i) {
        // The script builds a Groovy map named fields, keyed by characteristic name, from the
        // call's argument i. For example, fields(1) reads the address in validateAddressForRange,
        // whose argument 0 is the range.
        return "def fields = [:]\n"
            + "extensionPointRuleContext.arguments[" + i + "].characteristics.each { fields[it.name] = it.value }\n";
    }

    /**
     * The project's address range rules, registered once: an address is in the range among all
     * ranges (findAddressRange), or in the given range (validateAddressForRange), whose bounds hold
     * its fields.
     */
    static void registerRangeRules() throws Exception {
        // Only the first rule's name is checked, and finding it turns the whole method into a
        // no-op, so each test setup can call it.
        if (!PersistenceHelper.makeFinder().findByName(ExtensionPoint.class, "Range of address").isEmpty()) {
            return;
        }
        // Both scripts end in processRanges with a collection of ranges and the address fields;
        // they differ only in which ranges they pass.
        String processRanges = "oracle.communications.platform.persistence.PersistenceHelper.makeAddressRangeManager().processRanges";
        // findAddressRange searches every geographic place of the GeographicAddressRange class and
        // reads the address from argument 0.
        JobTestSupport.registerRule("Range of address", "public abstract interface " + ENTITY + "GeographicAddressRange " + RANGES
                + "findAddressRange(" + ENTITY + "GeographicAddress)", null, fields(0)
                + "def places = oracle.communications.platform.persistence.PersistenceHelper.makePlaceManager()\n"
                + "def criteria = places.makePlaceSearchCriteria()\n"
                + "criteria.excludePropertyClasses = false\n"
                + processRanges + "(places.findGeographicPlaces(criteria, " + ENTITY + "GeographicAddressRange), fields)\n");
        // validateAddressForRange passes a one-element list holding argument 0, the given range,
        // and reads the fields from argument 1, the address.
        JobTestSupport.registerRule("Address in range", "public abstract interface " + ENTITY + "GeographicAddressRange " + RANGES
                + "validateAddressForRange(" + ENTITY + "GeographicAddressRange, " + ENTITY + "GeographicAddress)", null,
                fields(1) + processRanges + "([extensionPointRuleContext.arguments[0]], fields)\n");
    }

    /** A place specification whose places may have text characteristics of the names. */
    static PlaceSpecification specWith(String name, String... characteristics) throws Exception {
        CharacteristicManager characteristicManager = PersistenceHelper.makeCharacteristicManager();
        // The specification is created and stored before the loop so that each usage can point to
        // a persisted specification.
        PlaceSpecification spec = PersistenceHelper.makeSpecManager().makeSpecification(PlaceSpecification.class);
        spec.setName(name);
        spec.getValidFor().setStartDate(new Date());
        PersistenceHelper.makeSpecManager().createSpecification(spec);
        for (String characteristic : characteristics) {
            // An existing characteristic specification of that name is reused, so repeated names
            // across calls do not create duplicates; a new one is an alphanumeric text field.
            CharacteristicSpecification charSpec = characteristicManager.getCharacteristicSpecification(characteristic);
            if (charSpec == null) {
                charSpec = characteristicManager.makeCharacteristicSpecification();
                charSpec.setName(characteristic);
                charSpec.setControlType(ControlType.TEXT_FIELD);
                charSpec.setValueType(CharacteristicSpecification.ValueType.ALPHANUMERIC);
                charSpec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
                charSpec = characteristicManager.createCharacteristicSpecification(Arrays.asList(charSpec)).get(0);
            }
            CharacteristicSpecUsage usage = PersistenceHelper.makeSpecManager().makeCharacteristicSpecUsage();
            usage.setSpecification(spec);
            usage.setCharacteristicSpecification(charSpec);
            // The stored usage is also added to the specification's own collection, so the
            // returned object lists its characteristics.
            spec.getCharacteristicSpecUsages().add(PersistenceHelper.makePersistenceManager().createEntity(usage));
        }
        return spec;
    }

    /** Gives the place a characteristic of its specification. */
    static void characteristic(GeographicPlace place, String name, String value) throws Exception {
        // The characteristic is only added to the place's collection; nothing here persists it.
        PlaceCharacteristic characteristic = PersistenceHelper.makePlaceManager().makePlaceCharacteristic();
        characteristic.setName(name);
        characteristic.setValue(value);
        characteristic.setCharacteristicSpecification(
                PersistenceHelper.makeCharacteristicManager().getCharacteristicSpecification(name));
        place.getCharacteristics().add(characteristic);
    }
}
