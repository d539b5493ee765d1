package oracle.communications.inventory.api.characteristic;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.CharacteristicSpecRel;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecValue;
import oracle.communications.inventory.api.entity.CharacteristicSpecValueUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValue;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValueUsage;
import oracle.communications.inventory.api.entity.QueryCharSpecValue;
import oracle.communications.inventory.api.entity.QuerySourceType;
import oracle.communications.inventory.api.entity.RangeCharSpecValue;
import oracle.communications.inventory.api.entity.RangeCharSpecValueUsage;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Characteristic Manager handles basic characteristic behavior such as CRUD For
 * Characteristic Specifications and Values.
 */
public interface CharacteristicManager {

    /**
     * Returns an empty CharacteristicSpecification of the preferred
     * implementation.
     * @return CharacteristicSpecification
     *
     * @throws ValidationException ValidationException
     */
    CharacteristicSpecification makeCharacteristicSpecification() throws ValidationException;

    /**
     * Returns an empty DiscreteCharSpecValue of the preferred implementation.
     * @return DiscreteCharSpecValue
     *
     * @throws ValidationException ValidationException
     */
    DiscreteCharSpecValue makeDiscreteCharSpecValue() throws ValidationException;

    /**
     * Returns an empty DiscreteCharSpecValueUsage of the preferred
     * implementation.
     * @return DiscreteCharSpecValueUsage
     *
     * @throws ValidationException ValidationException
     */
    DiscreteCharSpecValueUsage makeDiscreteCharSpecValueUsage() throws ValidationException;

    /**
     * Returns an empty RangeCharSpecValueUsage of the preferred implementation.
     * @return RangeCharSpecValueUsage
     *
     * @throws ValidationException ValidationException
     */
    RangeCharSpecValueUsage makeRangeCharSpecValueUsage() throws ValidationException;

    /**
     * Returns an empty RangeCharSpecValue of the preferred implementation.
     * @return RangeCharSpecValue
     *
     * @throws ValidationException ValidationException
     */
    RangeCharSpecValue makeRangeCharSpecValue() throws ValidationException;

    /**
     * Returns an empty QueryCharSpecValue of the preferred implementation.
     * @return QueryCharSpecValue
     *
     * @throws ValidationException ValidationException
     */
    QueryCharSpecValue makeQueryCharSpecValue() throws ValidationException;

    /**
     * Returns an empty CharacteristicSpecRel of the preferred implementation.
     * @return CharacteristicSpecRel
     *
     * @throws ValidationException ValidationException
     */
    CharacteristicSpecRel makeCharacteristicSpecRel() throws ValidationException;

    /**
     * Returns an empty SpecCharacteristicSearchCriteria of the preferred
     * implementation.
     * @return SpecCharacteristicSearchCriteria
     *
     */
    SpecCharacteristicSearchCriteria makeSpecCharacteristicSearchCriteria();

    /**
     * Returns an CharacteristicSpecification identified by the unique key
     * characteristicSpecName and its spec of the preferred implementation.
     * @param spec Spec
     * @param characteristicSpecName Characteristic Spec Name
     * @return CharacteristicSpecification
     */
    CharacteristicSpecification getCharacteristicSpecification(Specification spec,
                                                               String characteristicSpecName);

    /**
     * Returns an CharacteristicSpecification identified by the unique key
     * characteristicSpecName of the preferred implementation.
     * @param name String
     * @return CharacteristicSpecification
     */
    CharacteristicSpecification getCharacteristicSpecification(String name);

    /**
     * Return the default value of specification If there is more than 1 result
     * associated, it chooses the first one.
     * @param charSpec CharacteristicSpecification
     * @return DiscreteCharSpecValue
     */
    DiscreteCharSpecValue getDefaultValue(CharacteristicSpecification charSpec);

    /**
     * This method returns the query defined for the characteristic
     * specification
     * @param charSpec charSpec
     *
     * @return Query query string is null if the default value type is anything
     * other then QUERY_SOURCE. If it is query source, query string returned
     * cannot be empty or null
     */
    String getQueryString(CharacteristicSpecification charSpec);

    /**
     * getQueryValues returns the possible values defined for the
     * CharacteristicSpecification
     * @param charSpec charSpec
     * @param args args
     *
     * @return List<String>
     * @throws Exception Exception
     */
    List<String> getQueryValues(CharacteristicSpecification charSpec,
                                Object... args) throws Exception;

    /**
     * getQueryValues overloaded method takes the query expression itself as parameter
     * instead of the charSpec object, and runs it as JPQL
     * @param queryExpression queryExpression
     * @param args args
     *
     * @return List<String>
     * @throws Exception Exception
     */
    List<String> getQueryValues(String queryExpression,
                                Object... args) throws Exception;

    /**
     * getQueryValues overloaded method takes the query expression itself as parameter
     * instead of the charSpec object, and runs it with the given query source
     * type.
     * @param queryExpression queryExpression
     * @param querySourceType querySourceType
     * @param args Object...args
     *
     * @return List<String>
     * @throws Exception Exception
     */
    List<String> getQueryValues(String queryExpression,
                                QuerySourceType querySourceType,
                                Object... args) throws Exception;


    /**
     * Creates an array of CharacteristicSpecValue.
     * @param values Collection<CharacteristicSpecValue>
     * @return List<CharacteristicSpecValue>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecValue> createCharacteristicSpecValue(Collection<CharacteristicSpecValue> values) throws ValidationException;

    /**
     * Creates an array of CharacteristicSpecValueUsage.
     * @param usages Collection<CharacteristicSpecValueUsage>
     * @return List<CharacteristicSpecValueUsage>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecValueUsage> createCharacteristicSpecValueUsage(Collection<CharacteristicSpecValueUsage> usages) throws ValidationException;

    /**
     * Creates an array of CharacteristicSpecification. Which in turn use createCharacteristicSpecValue and
     * createCharacteristicSpecValueUsage.
     * @param specs Collection<CharacteristicSpecification>
     * @return List<CharacteristicSpecification>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecification> createCharacteristicSpecification(Collection<CharacteristicSpecification> specs) throws ValidationException;

    /**
     * Update an array of CharacteristicSpecValue.
     * @param values Collection<CharacteristicSpecValue>
     * @return List<CharacteristicSpecValue>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecValue> updateCharacteristicSpecValue(Collection<CharacteristicSpecValue> values) throws ValidationException;

    /**
     * Update an array of CharacteristicSpecValueUsage.
     * @param usages Collection<CharacteristicSpecValueUsage>
     * @return List<CharacteristicSpecValueUsage>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecValueUsage> updateCharacteristicSpecValueUsage(Collection<CharacteristicSpecValueUsage> usages) throws ValidationException;

    /**
     * Update an array of CharacteristicSpecification.
     * @param specs Collection<CharacteristicSpecification>
     * @return List<CharacteristicSpecification>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecification> updateCharacteristicSpecification(Collection<CharacteristicSpecification> specs) throws ValidationException;

    /**
     * Update an array of CharacteristicSpecUsage.
     * @param usages Collection<CharacteristicSpecUsage>
     * @return List<CharacteristicSpecUsage>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecUsage> updateCharacteristicSpecUsage(Collection<CharacteristicSpecUsage> usages) throws ValidationException;

    /**
     * Delete an array of CharacteristicSpecification
     * @param specs Collection<CharacteristicSpecification>
     * @throws ValidationException ValidationException
     */
    void deleteCharacteristicSpecification(Collection<CharacteristicSpecification> specs) throws ValidationException;

    /**
     * @param criteria SpecCharacteristicSearchCriteria
     * @return List<CharacteristicSpecification>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecification> findCharacteristicSpecifications(SpecCharacteristicSearchCriteria criteria) throws ValidationException;

    /**
     * Finds the characteristic specifications matching the criteria.
     * @param criteria criteria
     * @param totalCount whether to also count all matches
     * @param totalCounts the list the total count is added to
     * @return List<CharacteristicSpecification>
     * @throws ValidationException ValidationException
     */
    List<CharacteristicSpecification> findCharacteristicSpecifications(SpecCharacteristicSearchCriteria criteria,
                                                                       boolean totalCount, List<Long> totalCounts) throws ValidationException;

    /**
     * Initialize the characteristic, setting the CharacteristicSpecification,
     * CharacteristicName and Value based on the ;CharacteristicSpecification
     * default value type;.... Each characteristic will default to the
     * mandatory field of ;CharacteristicSpecUsage.mandatory;.
     * @param characteristicExtensible characteristicExtensible
     * @param spec spec
     * @throws ValidationException ValidationException
     */
    void init(CharacteristicExtensible<CharValue> characteristicExtensible, Specification spec)
        throws ValidationException;

    /**
     * Validate
     * @param entity entity
     * @throws ValidationException ValidationException
     */
    void validate(CharacteristicExtensible<? extends CharValue> entity) throws ValidationException;

    /**
     * Validate
     * @param value value
     * @param characteristicSpecification characteristicSpecification
     * @param args args
     * @throws ValidationException ValidationException
     */
    void validate(CharValue value,CharacteristicSpecification characteristicSpecification, Object... args)
    throws ValidationException;

    /**
     * Validate
     * @param value value
     * @param usage usage
     * @param args args
     * @throws ValidationException ValidationException
     */
    void validate(CharValue value, CharacteristicSpecUsage usage, Object... args)
        throws ValidationException;

    /**
     *
     * @param characteristicExt characteristicExt
     * @throws ValidationException ValidationException
     */
    void updateCharacteristics(CharacteristicExtensible characteristicExt) throws ValidationException;

}
