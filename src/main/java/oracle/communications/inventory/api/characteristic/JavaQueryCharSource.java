package oracle.communications.inventory.api.characteristic;

import java.util.List;

import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.platform.persistence.NameValuePair;

/**
 * Characteristic Query Source providing JAVA implementation. For example,
 *     CharacteristicSpec "name" userLoginIdQueryCharSpec ;
 *     display label user Login Id ; ; value type query source; source type java;
 *     classname oracle.communications.inventory.characteristic.JavaQueryCharValueSource
 *
 * This implementing class must provide a getCharacteristicValues() method that
 * returns a list of NameValuePairs.
 */
public interface JavaQueryCharSource {

    /**
     * @param charSpec charSpec
     * @return List<NameValuePair> List<NameValuePair>
     * @throws Exception Exception
     */
    List<NameValuePair> getCharacteristicValues(CharacteristicSpecification charSpec) throws Exception;
}
