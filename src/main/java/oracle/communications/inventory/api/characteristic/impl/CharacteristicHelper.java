package oracle.communications.inventory.api.characteristic.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Table;

import oracle.communications.inventory.api.characteristic.JavaQueryCharSource;
import oracle.communications.inventory.api.entity.CharacteristicSpecRel;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecValue;
import oracle.communications.inventory.api.entity.CharacteristicSpecValueUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValue;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValueUsage;
import oracle.communications.inventory.api.entity.EntityLinkCharSpecValue;
import oracle.communications.inventory.api.entity.QueryCharSpecValue;
import oracle.communications.inventory.api.entity.QuerySourceType;
import oracle.communications.inventory.api.entity.RangeCharSpecValue;
import oracle.communications.inventory.api.entity.RangeCharSpecValueUsage;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.impl.InventoryFinderImpl;
import oracle.communications.platform.logging.Log;
import oracle.communications.platform.logging.LogFactory;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.NameValuePair;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.TypeRegistryBean;
import oracle.communications.platform.util.Utils;

import org.apache.commons.lang.ArrayUtils;

/**
 * This is the Characteristic helper class that constructs the Characteristic Value
 * or Characteristic Value Usage dropdown. This class fetches result from the query
 * specified in the dropdown.
 *
 * See annotations in individual methods for notes.
 *
 **/
public class CharacteristicHelper {
    private static Log log = LogFactory.getLog();
    private static Log logger = LogFactory.getLog(CharacteristicHelper.class);

    // Captures the selected column of a query characteristic's expression
    private static final String queryCharSpecValueRegex = "select (.*) from";

    /**
     * Retrieves & returns the String {@code label} from
     * {@link DiscreteCharSpecValue}. This is based on the given argument
     * {@code value}. The {@code label} that is returned is of
     * {@link DiscreteCharSpecValue} whose {@code value} matches with the
     * {@code value} argument.
     *
     * @param value
     *            the {@code value} of {@link DiscreteCharSpecValue}
     * @param charValue
     *            the {@link CharValue}
     * @return the {@code label} of {@link DiscreteCharSpecValue}, else returns
     *         {@code null}
     */
    public static String getLabel(String value, CharValue charValue) {
        String label = null;
        CharacteristicSpecification characteristicSpecification = charValue.getCharacteristicSpecification();

        List<DiscreteCharSpecValue> discreteCharSpecValues = getDiscreteValues(characteristicSpecification);
        if (discreteCharSpecValues != null) {
            for (DiscreteCharSpecValue discreteCharSpecValue : discreteCharSpecValues) {
                if (value.equals(discreteCharSpecValue.getValue())) {
                    label = discreteCharSpecValue.getLabel();
                    break;
                }
            }
        }
        return label;
    }

    /**
     * Retrieves & returns the String {@code label} from
     * {@link DiscreteCharSpecValueUsage}; if the {@link CharacteristicSpecUsage}
     * has values associated with it. If the {@link CharacteristicSpecUsage}
     * doesn't have values associated with it, then it returns the label from
     * {@link DiscreteCharSpecValue} of the associated {@link CharacteristicSpecification}.
     *
     * <ul>
     *  <li/>If {@code usage} is null, then returns {@code null}</li>
     *  <li/>If {@code usage} has values associated with it, invokes another
     *      method to obtain & return the {@code label} from, {@code usage}
     *  <li/>If {@code usage} doesn't have values associated with it, invokes
     *      yet another method, to obtain & return the {@code label}, by using
     *      the {@link CharacteristicSpecification} associated with it
     * </ul>
     *
     * @param value
     *            the String {@code value} from {@link DiscreteCharSpecValue} or
     *            {@link DiscreteCharSpecValueUsage}
     * @param usage
     *            the {@link CharacteristicSpecUsage}
     * @return the {@code label}, else {@code null}
     */
    public static String getLabel(String value, CharacteristicSpecUsage usage) {
        String label = null;
        if (usage != null) {

            if (!Utils.isEmpty(usage.getValues())) {
                List<DiscreteCharSpecValueUsage> discreteCharSpecValuesUsage = getDiscreteValuesUsage(usage);
                if (discreteCharSpecValuesUsage != null) {
                    for (DiscreteCharSpecValueUsage discreteCharSpecValueUsage : discreteCharSpecValuesUsage) {
                        if (value.equals(discreteCharSpecValueUsage.getValue())) {
                            label = discreteCharSpecValueUsage.getLabel();
                            break;
                        }
                    }
                }
            }
            else {
                CharacteristicSpecification characteristicSpecification = usage.getCharacteristicSpecification();
                List<DiscreteCharSpecValue> discreteCharSpecValues = getDiscreteValues(characteristicSpecification);
                if (discreteCharSpecValues != null) {
                    for (DiscreteCharSpecValue discreteCharSpecValue : discreteCharSpecValues) {
                        if (value.equals(discreteCharSpecValue.getValue())) {
                            label = discreteCharSpecValue.getLabel();
                            break;
                        }
                    }
                }
            }
        }
        return label;
    }

    /**
     * Retrieves &amp; returns the String {@code value} from
     * {@link DiscreteCharSpecValue} or {@link DiscreteCharSpecValueUsage}.
     *
     * @param label
     *            the String {@code label} to refer to
     * @param charValue
     *            the {@link CharValue} that we are validating
     * @return the String {@code value}, else {@code null}
     */
    public static String getValue(String label, CharValue charValue) {
        String value = null;
        CharacteristicSpecification characteristicSpecification = charValue.getCharacteristicSpecification();

        List<DiscreteCharSpecValue> discreteCharSpecValues = getDiscreteValues(characteristicSpecification);
        if (discreteCharSpecValues != null) {
            for (DiscreteCharSpecValue discreteCharSpecValue : discreteCharSpecValues) {
                if (label.equals(discreteCharSpecValue.getLabel())) {
                    value = discreteCharSpecValue.getValue();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Retrieves the String {@code value} matching the {@code label}, from the
     * usage's own discrete values if it has any, otherwise from the discrete
     * values of its {@link CharacteristicSpecification}.
     *
     * @param label
     *            the String {@code label} to refer to
     * @param usage
     *            the {@link CharacteristicSpecUsage}
     * @return the String {@code value}, else {@code null}
     */
    public static String getValue(String label, CharacteristicSpecUsage usage) {
        String value = null;
        if (usage != null) {

            if (!Utils.isEmpty(usage.getValues())) {
                List<DiscreteCharSpecValueUsage> discreteCharSpecValuesUsage = getDiscreteValuesUsage(usage);
                if (discreteCharSpecValuesUsage != null) {
                    for (DiscreteCharSpecValueUsage discreteCharSpecValueUsage : discreteCharSpecValuesUsage) {
                        if (label.equals(discreteCharSpecValueUsage.getLabel())) {
                            value = discreteCharSpecValueUsage.getValue();
                            break;
                        }
                    }
                }
            }
            else {
                CharacteristicSpecification characteristicSpecification = usage.getCharacteristicSpecification();
                List<DiscreteCharSpecValue> discreteCharSpecValues = getDiscreteValues(characteristicSpecification);
                if (discreteCharSpecValues != null) {
                    for (DiscreteCharSpecValue discreteCharSpecValue : discreteCharSpecValues) {
                        if (label.equals(discreteCharSpecValue.getLabel())) {
                            value = discreteCharSpecValue.getValue();
                            break;
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Method returns HashSet list of Characteristic Specification.
     *
     * @param spec parameter Specification bean
     *
     * @return HashSet list of Characteristic Specification
     **/
    public static HashSet<CharacteristicSpecification> getCharacteristicSpecifications(Specification spec) {
        Utils.checkNull(spec, log, true, "", "The Specification parameter can not be null.");

        if (spec.isDetached())
            spec = (Specification) spec.connect();

        Set<CharacteristicSpecUsage> characteristicSpecUsages = spec.getCharacteristicSpecUsages();

        HashSet<CharacteristicSpecification> specCharacteristics = new HashSet<CharacteristicSpecification>();

        if (characteristicSpecUsages != null) {
            for (CharacteristicSpecUsage characteristicSpecUsage : characteristicSpecUsages) {
                specCharacteristics.add(characteristicSpecUsage.getCharacteristicSpecification());
            }
        }

        return specCharacteristics;
    }

    /**
     * Method lists the Specifications that use the Characteristic Specification.
     *
     * @param specCharacteristic Characteristic Specification
     *
     * @return list of Specifications
     **/
    public static List<Specification> getSpecs(CharacteristicSpecification specCharacteristic) {

        List<Specification> specs = new ArrayList<Specification>();

        Set<CharacteristicSpecUsage> characteristicSpecUsages =
                                      specCharacteristic.getCharacteristicSpecUsages();

        if (characteristicSpecUsages != null) {
            for (CharacteristicSpecUsage characteristicSpecUsage : characteristicSpecUsages) {
                specs.add(characteristicSpecUsage.getSpecification());
            }
        }

        return specs;

    }

    /**
     * Method returns Characteristic Value bean
     *
     * @param characteristicExtensible Characteristic Extensible bean helps to get
     * characteristics
     * @param characteristicSpecification Characteristic Specification bean
     * @return Characteristic Value bean
     **/
    public static CharValue getCharacteristic(
                                 CharacteristicExtensible<? extends CharValue> characteristicExtensible,
                                 CharacteristicSpecification characteristicSpecification) {

        return getCharacteristic(characteristicExtensible, characteristicSpecification.getName());
    }

    /**
     * Method returns Characteristic Value bean
     *
     * @param characteristicExtensible Characteristic Extensible bean helps to get
     * characteristics
     * @param name Characteristic name
     * @return Characteristic Value bean
     **/
    public static CharValue getCharacteristic(
                           CharacteristicExtensible<? extends CharValue> characteristicExtensible,
                           String name) {

        Set<? extends CharValue> charValues = characteristicExtensible.getCharacteristics();

        for (CharValue charValue : charValues) {
            if (name.equals(charValue.getName()))
                return charValue;
        }

            return null;
    }

    /**
     * Method returns Characteristic Spec Usage bean
     *
     * @param spec Specification bean
     * @param characteristicSpecificationOid Characteristic Specification OID
     * @return Characteristic Spec Usage bean
     **/
    public static CharacteristicSpecUsage getCharacteristicSpecUsage(
                              Specification spec, String characteristicSpecificationOid) {
        Utils.checkNull(spec, log, true, "", "The Specification parameter can not be null.");

        Utils.checkNull(characteristicSpecificationOid, log, true, true, "",
            "The characteristicSpecificationOid parameter can not be null.");

        if (spec.isDetached())
            spec = (Specification) spec.connect();

        Set<CharacteristicSpecUsage> characteristicSpecUsages = spec.getCharacteristicSpecUsages();
        if (characteristicSpecUsages == null)
            return null;

        for (CharacteristicSpecUsage characteristicSpecUsage : characteristicSpecUsages) {
            if (characteristicSpecUsage != null) {
                CharacteristicSpecification characteristicSpecification =
                            characteristicSpecUsage.getCharacteristicSpecification();

                String testOid = characteristicSpecification.getOid();

                if (characteristicSpecificationOid.equals(testOid)) {
                    return characteristicSpecUsage;
                }
            }
        }

        return null;
    }

    /**
     * Method returns Range Characteristic Spec Value bean
     *
     * @param characteristicSpecification Characteristic Specification
     * @return Range Characteristic Spec Value bean
     **/
    public static List<RangeCharSpecValue> getRangeValues(
            CharacteristicSpecification characteristicSpecification) {

        List<RangeCharSpecValue> rangeValues = new ArrayList<RangeCharSpecValue>();
        Set<CharacteristicSpecValue> characteristicSpecValues = characteristicSpecification.getValues();
        if (characteristicSpecValues != null) {
            for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValues) {
                if (characteristicSpecValue instanceof RangeCharSpecValue)
                    rangeValues.add((RangeCharSpecValue) characteristicSpecValue);
            }
        }
        return rangeValues;
    }

    /**
     * Method returns Range Characteristic Spec Usage
     *
     * @param characteristicSpecUsage Characteristic Spec Usage
     * @return Range Characteristic Spec Usage
     **/
    public static List<RangeCharSpecValueUsage> getRangeValuesUsage(
            CharacteristicSpecUsage characteristicSpecUsage) {

        List<RangeCharSpecValueUsage> rangeValues = new ArrayList<RangeCharSpecValueUsage>();
        Set<CharacteristicSpecValueUsage> characteristicSpecValuesUsage = characteristicSpecUsage.getValues();
        if (characteristicSpecValuesUsage != null) {
            for (CharacteristicSpecValueUsage characteristicSpecValue : characteristicSpecValuesUsage) {
                if (characteristicSpecValue instanceof RangeCharSpecValueUsage)
                    rangeValues.add((RangeCharSpecValueUsage) characteristicSpecValue);
            }
        }
        return rangeValues;
    }

    /**
     * Method returns Discrete Characteristic Spec Value bean
     *
     * @param characteristicSpecification Characteristic Specification
     * @return Discrete Characteristic Spec Value bean
     **/
    public static List<DiscreteCharSpecValue> getDiscreteValues(
            CharacteristicSpecification characteristicSpecification) {
        return getDiscreteValues(characteristicSpecification, false);
    }

    /**
     * Method returns Discrete Characteristic Spec Value bean
     *
     * @param characteristicSpecification Characteristic Specification
     * @param excludeDefaultValue include/exclude to find default value
     * @return Discrete Characteristic Spec Value bean
     **/
    public static List<DiscreteCharSpecValue> getDiscreteValues(
            CharacteristicSpecification characteristicSpecification, boolean excludeDefaultValue) {
        characteristicSpecification = PersistenceHelper.makeCharacteristicManager().getCharacteristicSpecification(characteristicSpecification.getName());
        List<DiscreteCharSpecValue> discreteValues = new ArrayList<DiscreteCharSpecValue>();
        Set<CharacteristicSpecValue> characteristicSpecValues = characteristicSpecification.getValues();
        if(characteristicSpecValues != null) {
        for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValues) {

            if (characteristicSpecValue instanceof DiscreteCharSpecValue) {
                DiscreteCharSpecValue discreteValue = (DiscreteCharSpecValue) characteristicSpecValue;
                if (excludeDefaultValue == true && discreteValue.getDefaultValue() == true)
                    continue;
                discreteValues.add(discreteValue);
            }
        }
        }
        return discreteValues;
    }

    /**
     * Method returns Discrete Characteristic Spec Usage
     *
     * @param characteristicSpecUsage Characteristic Spec Usage
     * @return Discrete Characteristic Spec Usage
     **/
    public static List<DiscreteCharSpecValueUsage> getDiscreteValuesUsage(
            CharacteristicSpecUsage characteristicSpecUsage) {

        List<DiscreteCharSpecValueUsage> discreteValuesUsage = new ArrayList<DiscreteCharSpecValueUsage>();
        Set<CharacteristicSpecValueUsage> characteristicSpecValuesUsage = characteristicSpecUsage.getValues();
        if (characteristicSpecValuesUsage != null) {
            for (CharacteristicSpecValueUsage characteristicSpecValueUsage : characteristicSpecValuesUsage) {
                if (characteristicSpecValueUsage instanceof DiscreteCharSpecValueUsage) {
                    DiscreteCharSpecValueUsage discreteValueUsage = (DiscreteCharSpecValueUsage) characteristicSpecValueUsage;
                    discreteValuesUsage.add(discreteValueUsage);
                }
            }
        }
        return discreteValuesUsage;
    }

    /**
     * Method returns Default Discrete Characteristic Spec Value
     *
     * @param characteristicSpecification Characteristic Specification
     * @return Default Discrete Characteristic Spec Value
     **/
    public static DiscreteCharSpecValue getDefaultValue(
            CharacteristicSpecification characteristicSpecification) {
        characteristicSpecification = PersistenceHelper.makeCharacteristicManager().getCharacteristicSpecification(characteristicSpecification.getName());

        Set<CharacteristicSpecValue> characteristicSpecValues = characteristicSpecification.getValues();
        if(characteristicSpecValues != null) {
        for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValues) {
            if (characteristicSpecValue instanceof DiscreteCharSpecValue) {
                DiscreteCharSpecValue defaultValue = (DiscreteCharSpecValue) characteristicSpecValue;
                if (defaultValue.getDefaultValue() == true)
                    return defaultValue;
            }
        }
        }
        return null;
    }

    /**
     * Method returns Default Discrete Characteristic Spec Usage bean
     *
     * @param characteristicSpecUsage Characteristic Spec Usage
     * @return Default Discrete Characteristic Spec Usage bean
     **/
    public static DiscreteCharSpecValueUsage getDefaultValueUsage(
            CharacteristicSpecUsage characteristicSpecUsage) {

        Set<CharacteristicSpecValueUsage> characteristicSpecValuesUsage = characteristicSpecUsage.getValues();
        if (characteristicSpecValuesUsage != null) {
            for (CharacteristicSpecValueUsage characteristicSpecValueUsage : characteristicSpecValuesUsage) {
                if (characteristicSpecValueUsage instanceof DiscreteCharSpecValueUsage) {
                    DiscreteCharSpecValueUsage defaultValueUsage = (DiscreteCharSpecValueUsage) characteristicSpecValueUsage;
                    if (defaultValueUsage.getDefaultValue() == true)
                        return defaultValueUsage;
                }
            }
        }
        return null;

    }
    
    /**
     * Method returns Query characteristic values
     *
     * @param characteristicSpecification Characteristic Specification
     * @return Query characteristic values
     **/
    public static List<String> getQueryValues(
            CharacteristicSpecification characteristicSpecification, Object... parameterValues)
    throws Exception {
        characteristicSpecification = PersistenceHelper.makeCharacteristicManager().getCharacteristicSpecification(characteristicSpecification.getName());

        List<String> queryResults = new ArrayList<String>();
        Set<CharacteristicSpecValue> characteristicSpecValues = characteristicSpecification.getValues();
        if(characteristicSpecValues != null) {
        for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValues) {
            if (characteristicSpecValue instanceof QueryCharSpecValue) {
                QueryCharSpecValue queryValue = (QueryCharSpecValue) characteristicSpecValue;

                if (queryValue.getQuerySourceType() != null &&
                        queryValue.getQuerySourceType().equals(QuerySourceType.JAVA)) {
                    Class querySourceClass = Class.forName(queryValue.getQuerySource());
                    JavaQueryCharSource classObj = (JavaQueryCharSource) querySourceClass.newInstance();
                    List<NameValuePair> resultsPair = classObj.getCharacteristicValues(characteristicSpecification);
                    for (NameValuePair pair : resultsPair) {
                        queryResults.add(pair.getValue());
                    }
                    Collections.sort(queryResults);
                }
                else
                    queryResults = CharacteristicHelper.getQueryValues(queryValue.getQuerySource(), queryValue.getQuerySourceType(), parameterValues);
            }
        }
        }

        return queryResults;
    }

    public static List<String> getQueryValues(String queryExpression, oracle.communications.inventory.api.entity.QuerySourceType querySourceType, Object... parameterValues)
    throws Exception {
           Collection queryResult = null;
        List<String> resultSet = new ArrayList<String>();
        InventoryFinder finder = (InventoryFinder) PersistenceHelper.makeFinder();

        try {
            queryResult = finder.find(queryExpression, querySourceType.getValue(), parameterValues);
            if (queryResult != null && !Utils.isEmpty(queryResult)) {
                resultSet.addAll(queryResult);
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return resultSet;
    }

    /**
     * Method returns query String
     *
     * @param characteristicSpecification Characteristic Specification
     * @return query String
     **/
    public static String getQueryString(CharacteristicSpecification characteristicSpecification) {
        characteristicSpecification = PersistenceHelper.makeCharacteristicManager().getCharacteristicSpecification(characteristicSpecification.getName());

        String queryExpression = null;
        Set<CharacteristicSpecValue> characteristicSpecValues = characteristicSpecification.getValues();
        if(characteristicSpecValues != null) {
        for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValues) {
            if (characteristicSpecValue instanceof QueryCharSpecValue) {
                QueryCharSpecValue queryValue = (QueryCharSpecValue) characteristicSpecValue;
                queryExpression = queryValue.getQuerySource();
                break;
            }
        }
        }
        return queryExpression;
    }

    /**
     * Method copy charateristics from one entity to another.
     *
     * @param from CharacteristicExtensible
     * @param to CharacteristicExtensible
     **/
    public static void copyCharacteristics (CharacteristicExtensible<CharValue> from, 
            CharacteristicExtensible<CharValue> to) {
        Set<CharValue> toValues = new HashSet<CharValue>();
        Set<CharValue> fromChars = from.getCharacteristics();
        for (CharValue fromChar : fromChars) {
            CharacteristicSpecification characteristicSpecification = fromChar.getCharacteristicSpecification();
            CharValue charValue = to.makeCharacteristicInstance();
            charValue.setCharacteristicSpecification((CharacteristicSpecification) characteristicSpecification.connect());
            charValue.setName(characteristicSpecification.getName());
            if (characteristicSpecification.getIsEntityReference()) {
                charValue.setValue(fromChar.getReferencedEntityOID());
            } else {
                charValue.setValue(fromChar.getValue());
            }
            charValue.setLabel(fromChar.getLabel());
            toValues.add(charValue);
        }
        to.setCharacteristics(toValues);
    }
    
    /**
     * Method gets corresponding entity class
     *
     * @param charSpec Characteristic Specification
     * @return corresponding entity class
     **/
    private static String getEntityClazz(CharacteristicSpecification charSpec) {
        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        String entityClazz = null;
        String specClass = null;
        String entityLink = charSpec.getEntityLinkClass();
        Map<Class,Class>  specRelationshipMap = typeRegistry.getEntitySpecRelationshipMap();
        int dotIndex = entityLink.lastIndexOf('.');
        
        if(entityLink.endsWith("SpecificationDAO")){
            int daoIndex = entityLink.indexOf("DAO");
            if(daoIndex > 0 && dotIndex != -1)
                specClass = entityLink.substring(dotIndex+1,daoIndex);
            else
                specClass = entityLink.substring(0,daoIndex);

        }
        else if(entityLink.endsWith("Specification")){
            if( dotIndex != -1 )
                specClass = entityLink.substring(dotIndex+1);
            else
                specClass = entityLink;
        }
        else if(entityLink.endsWith("DAO")){
            int daoIndex = entityLink.indexOf("DAO"); 
            String implClassName = null;
            if(daoIndex > 0 && dotIndex != -1)
                entityClazz = entityLink.substring(dotIndex + 1,daoIndex) ;
            else
                entityClazz = entityLink.substring(0,daoIndex) ;
        }else
            entityClazz = entityLink;
        
        if(entityClazz == null){
            Set<Map.Entry<Class,Class>> entrySet = specRelationshipMap.entrySet();
            for (Map.Entry<Class, Class> entry : entrySet) {
                if (entry.getValue().getName().contains(specClass)) {
                    entityClazz = entry.getKey().getCanonicalName();
                    break;
                }
            }
        }
        return entityClazz;
    }    
    /**
     * Method returns corresponding label
     *
     * @param charSpec Characteristic Specification
     * @return corresponding label
     **/
    public static String getEntityLinkDisplaySelectSQL(CharacteristicSpecification charSpec){

    String label = "";
    boolean includeID = SystemConfig.getInstance().getBooleanProperty("uim.characteristic.entitylink.dropdown.includeID", true);
       
       if(includeID) {
           label = "CONCAT(CONCAT(t0.NAME, '-'), t0.ID)";
           }
       else{
           label = "t0.NAME" ;
           }
       return label;
    }
    
    /**
     * Method returns corresponding label
     *
     * @param charSpec Characteristic Specification
     * @param id_column id column name
     * @param name_column name column name
     * @return corresponding label
     **/
    public static String getEntityLinkDisplaySelectSQL(CharacteristicSpecification charSpec,
                                                       String id_column, String name_column){

    String label = "";
    boolean includeID = SystemConfig.getInstance().getBooleanProperty("uim.characteristic.entitylink.dropdown.includeID", true);
       
       if(includeID && (id_column != null)) {
           label = "CONCAT(CONCAT(t0." + name_column + ", '-'), t0." + id_column + ")";
           }
       else{
           label = "t0.NAME" ;
           }
       return label;
    }

    /**
     * Method returns corresponding entity reference values
     *
     * @param charSpec Characteristic Specification
     * @return corresponding entity reference values
     **/
    public static Map<String, String> getEntityReferenceValues(
            CharacteristicSpecification charSpec, boolean executeBasicQueryOnly,
                                                              boolean fromsearch, String entityName, 
                                                              String submittedValue, 
                                                              CharValue... parameterValues) {
        //Fetch the Spec name from the char spec
        String entityLinkSpecName = charSpec.getEntityLinkSpec();
        //Fetch the entityLinkClass from the char spec to find the physical table name
        String entityClass = CharacteristicHelper.getEntityClazz(charSpec);
        
        // Columns used for the display label and ordering; adjusted below for special entity types
        String id_column = "ID";
        String name_column = "NAME";
        String order_by_column = "NAME";
        String charTableName = "";


        try {
            // Convert the entity link class to its table name
            Class classObj = TypeRegistryBean.getInstance().classForDiscriminator(entityClass+"DAO");

            Table table = (Table)classObj.getAnnotation(Table.class);
            entityClass = table.name();
            
            if (fromsearch) {
                Class charClassObj = TypeRegistryBean.getInstance().classForDiscriminator(entityName+"CharacteristicDAO");

                Table chartable = (Table)charClassObj.getAnnotation(Table.class);
                charTableName = chartable.name();
            }
        } catch(Exception e) {
            log.error("",e);
        }
        
        if( entityClass.equals("IPv4Address") || entityClass.equals("IPv6Address")){
            entityClass = "IPAddress";
            id_column = "ADDRESS";
            order_by_column = "ADDRESS";
        } else if( entityClass.equals("IPSubnet")){
            entityClass = " IPSubnet t2, NetworkAddressBlock ";
                id_column = "LOWERVALUE";
                order_by_column = id_column;
        } else if(entityClass.equalsIgnoreCase("InventoryGroup") ||
                  entityClass.equalsIgnoreCase("Project")) {
               id_column = null;
           }
        if (entityClass.equalsIgnoreCase("Pipe") && 
            (charSpec.getEntityLinkClass().contains("Connectivity") || 
             charSpec.getEntityLinkClass().contains("TDM"))) {
                    name_column = "CONNECTIVITYIDENTIFIER";
           }
             
       //Display format 
        String label = getEntityLinkDisplaySelectSQL(charSpec, id_column, name_column);
    
        //Query to fetch all values with the display format from entity class
           String query = "SELECT * FROM " +
            "(SELECT CONCAT(CONCAT(CONCAT('oracle.communications.platform.entity.impl.', t0.ENTITYCLASS), '-'), t0.ENTITYID) AS OID, " + label + " " +
            "FROM " +
            entityClass +
            " t0, Specification t1 ";
                   
    String whereClause = "WHERE ((t1.NAME = " + toStringLiteral(entityLinkSpecName) + ")  ";

    //for handling Geographic
       if( null != entityClass && entityClass.startsWith("Geographic")){
        whereClause = whereClause +
                " AND (t0.ENTITYCLASS IN ('GeographicLocationDAO', 'GeographicAddressDAO', 'GeographicSiteDAO', 'GeographicAddressRangeDAO', 'PropertyLocationDAO')) ";
    }
           
    int rowlimit = 0;
         if (entityClass.contains("IPSubnet")) {
             whereClause = whereClause + " AND (t1.ENTITYID = t2.SPECIFICATION) ";
             whereClause = whereClause + " AND (t2.ENTITYID = t0.ENTITYID)) ";    
         } else {
             whereClause = whereClause + " AND (t1.ENTITYID = t0.SPECIFICATION)) ";
         }
           
           if (!Utils.checkBlank(submittedValue)) {
               rowlimit = SystemConfig.getInstance().getIntProperty("uim.characteristic.entitylink.maxSuggestedItems",
                                                                    25);
               whereClause = whereClause + " AND (UPPER(t0." + name_column + ") LIKE UPPER('" + submittedValue.replace("'", "''") + "%') ) ";
               whereClause = whereClause + " AND ROWNUM < " + rowlimit;
           } else {
               rowlimit = SystemConfig.getInstance().getIntProperty("uim.characteristic.entitylink.rowlimit", 500);
               whereClause = whereClause + " AND ROWNUM < " + rowlimit;
           }
           
           whereClause = whereClause.concat(" ORDER BY t0." + order_by_column + " ");
           whereClause = whereClause + ") test ";
           
           boolean filterSearchList = SystemConfig.getInstance().getBooleanProperty("uim.characteristic.entitylink.filterList",false);
           if (filterSearchList){
              whereClause = whereClause + " WHERE test.OID IN (SELECT " + charTableName + ".value from " + charTableName + ") ";
           }

        //Initialize the return response objects
        Map<String, String> map = new LinkedHashMap<String, String>();
    Collection queryResult = null;
        
    if(executeBasicQueryOnly) {
        
            query = query.concat(" ").concat(whereClause);
            try {
                queryResult = getQueryResult(query, false);
            } catch (Exception e) {
                log.error("system.invalid.query", e);
            }
        } else {
        
        Set<CharacteristicSpecValue> characteristicSpecValues = charSpec.getValues();
        String queryExpression = null;
           if(characteristicSpecValues != null) {
           for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValues) {
            if (characteristicSpecValue instanceof EntityLinkCharSpecValue) {
                    EntityLinkCharSpecValue queryValue = (EntityLinkCharSpecValue) characteristicSpecValue;
                queryExpression = queryValue.getQuerySource();
                    break;
                }
            }
        }
        if (!Utils.isEmpty(queryExpression)){
               whereClause = "";
               if (!Utils.checkBlank(submittedValue)) {
                 rowlimit = SystemConfig.getInstance().getIntProperty("uim.characteristic.entitylink.maxSuggestedItems",
                                                                      25);
                 whereClause = whereClause + " AND (UPPER(t0." + name_column + ") LIKE UPPER('" + submittedValue.replace("'", "''") + "%') ) ";
               }

                query = query.concat(" ").concat(queryExpression).concat(whereClause)
                             .concat(" AND ROWNUM < " +
                                     rowlimit + " ORDER BY t0." + order_by_column + " ) ");
        } else {
        
                 query = query.concat(" ").concat(whereClause);
        }
        
        boolean executeQueryWithoutValues = SystemConfig.getInstance().getBooleanProperty("uim.characteristic.entitylink.executeQueryWithoutValues",
                                                                                      false);
        try {
                    if (null != queryExpression)
                        queryResult = getQueryResult(query, executeQueryWithoutValues, parameterValues);
                    else
            queryResult = getQueryResult(query, executeQueryWithoutValues);
            } catch (Exception e) {
                log.error("system.invalid.query", e);
            }
        }
           
           //Populate response object with oid as key and display name as value 
        if (queryResult != null && !Utils.isEmpty(queryResult)) {
            for (Object object : queryResult) {
                Object[] values = (Object[])object;
                    map.put((String)values[0], (String)values[1]);
                }
            }
        return map;
    }
    
    public static Map<String, String> getEntityReferenceValues(
        CharacteristicSpecification charSpec, String submittedValue, CharValue... parameterValues) {
        return getEntityReferenceValues(charSpec, false, false, "", submittedValue, parameterValues);
    }
    
    /**
     * Method returns corresponding entity reference values
     *
     * @param charSpec Characteristic Specification
     * @param executeBasicQueryOnly true if execute query without characteristic values
     * @return corresponding entity reference values
     **/
    public static Map<String, String> getEntityReferenceValues(
            CharacteristicSpecification charSpec, boolean executeBasicQueryOnly, 
                CharValue... parameterValues) {
        return getEntityReferenceValues(charSpec, executeBasicQueryOnly, false, "", "", parameterValues);
    }

    /**
     * Returns the value as a quoted string literal for a query.
     *
     * @param value the value
     * @return the quoted string literal
     **/
    private static String toStringLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Replaces the named parameters (:name) of the query with positional
     * placeholders and collects their values by position.
     *
     * @param query query String
     * @param stringParameters parameter values by name
     * @param indexedParameters receives the parameter values by position
     * @return the parsed query
     **/
    private static String parseQuery(String query, Map<String, String>stringParameters, Map<Integer, String>indexedParameters ) {
        int length = query.length();
        StringBuffer parsedQuery = new StringBuffer(length);
        int count = 0;
        if(stringParameters != null && stringParameters.size() > 0){
        int start = -1;

                              for( int i = 0; i < length; i++ ){
                                  char c = query.charAt(i);
                                  if( c == ':'){
                                      parsedQuery.append( query.substring(start + 1, i));
                                      int j;
                                      for( j = i + 1; (j < length) && Character.isJavaIdentifierPart(query.charAt(j)); j++);
                                      parsedQuery.append( " ? ");
                                      String paramName = query.substring(i + 1,j);
                                      i += paramName.length();
                                      start = i;
                                      String paramValue = stringParameters.get(paramName );
                                      if(paramValue != null){
                                          count++;
                                          indexedParameters.put(count, paramValue );
                                      }
                                  }
                              }                  
                              if( start <= length)
                                  parsedQuery.append( query.substring(start + 1, length));
        }else{
            parsedQuery.append(query);
        }
        return parsedQuery.toString();
    }
    
    /**
     * Method executes the query with the characteristic values as parameters
     *
     * @param query query String
     * @param executeQueryWithoutValues true if execute query without characteristic values
     * @param parameterValues character values
     * @return the query result
     **/
    public static Collection getQueryResult(String query, boolean executeQueryWithoutValues, CharValue... parameterValues) throws Exception {
        Collection queryResult = null;
        
    InventoryFinderImpl finder = new InventoryFinderImpl();
        try {
        String paramString = "";
        Map<String, String> nameValuePair = new HashMap<String, String>();
        if(null != parameterValues && parameterValues.length > 0){
        for(CharValue charValueObj: parameterValues){
            paramString= "";
            paramString = paramString.concat(charValueObj.getName());
            if(charValueObj.getCharacteristicSpecification().getIsEntityReference())         
            nameValuePair.put(paramString, charValueObj.getReferencedEntityOID());
            else
                nameValuePair.put(paramString, charValueObj.getValue());
        }
        }
        
        Map<Integer, String> indexedParams = new HashMap<Integer, String>();
        String parsedQuery = parseQuery(query, nameValuePair, indexedParams);
        

        if (null != indexedParams && null != nameValuePair) {
            if(executeQueryWithoutValues){
                queryResult = finder.fetchResult(parsedQuery.toString(), indexedParams);
            } else if(nameValuePair.size() == indexedParams.size()){
                queryResult = finder.fetchResult(parsedQuery.toString(), indexedParams);

                    } else {
                log.error("system.invalid.entitylink.query",false);
            }
                    }
                    } finally {
                if (finder != null) {
                    finder.close();
                    }
                }

        return queryResult;
            }
    
    /**
     * Method returns corresponding entity link values
     *
     * @param entityLink entity link String
     * @param entityLinkSpecName entity link spec String
     * @return corresponding entity link values
     **/
    public static List<String> getEntityLinkValues(String entityLink, String entityLinkSpecName){
        
        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        Map<Class,Class>  specRelationshipMap = typeRegistry.getEntitySpecRelationshipMap();
        
        String entityClass = null;
        String specClass = null;

        int dotIndex = entityLink.lastIndexOf('.');

        // The entity link may name a specification class (with or without the DAO suffix)
        // or an entity class
        if(entityLink.endsWith("SpecificationDAO")){
            int daoIndex = entityLink.indexOf("DAO");
            if(daoIndex > 0 && dotIndex != -1)
                specClass = entityLink.substring(dotIndex+1,daoIndex);
            else
                specClass = entityLink.substring(0,daoIndex);

        }
        else if(entityLink.endsWith("Specification")){
            if( dotIndex != -1 )
                specClass = entityLink.substring(dotIndex+1);
            else
                specClass = entityLink;
        }
        else if(entityLink.endsWith("DAO")){
            int daoIndex = entityLink.indexOf("DAO"); 
            String implClassName = null;
            if(daoIndex > 0 && dotIndex != -1)
                entityClass = entityLink.substring(dotIndex + 1,daoIndex) ;
            else
                entityClass = entityLink.substring(0,daoIndex) ;
        }else
            entityClass = entityLink;
        
        if(entityClass == null){
            Set<Map.Entry<Class,Class>> entrySet = specRelationshipMap.entrySet();
            for (Map.Entry<Class, Class> entry : entrySet) {
                if (entry.getValue().getName().contains(specClass)) {
                    entityClass = entry.getKey().getCanonicalName();
                    break;
                }
            }
        }
   
        String query = "select o.name from " + entityClass + " o where o.specification.name IN (" + toStringLiteral(entityLinkSpecName) + ")";
        List<String> resultSet = null;
        
        try {
            resultSet = getQueryValues(query, QuerySourceType.JPQL);
        } catch (Exception e) {
            log.error("system.invalid.query");
        }
        
        return resultSet;

    }
    
    /**
     * Method runs the entity link query and returns an empty map
     *
     * @param entityLink entity link String
     * @param entityLinkSpecName entity link spec String
     * @return an empty map
     **/
    public static Map<String, String> getEntityLinkMap(String entityLink, String entityLinkSpecName){
        
        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        Map<Class,Class>  specRelationshipMap = typeRegistry.getEntitySpecRelationshipMap();
        
        String entityClass = null;
        String specClass = null;

        int dotIndex = entityLink.lastIndexOf('.');

        // The entity link may name a specification class (with or without the DAO suffix)
        // or an entity class

        if(entityLink.endsWith("SpecificationDAO")){
            int daoIndex = entityLink.indexOf("DAO");
            if(daoIndex > 0 && dotIndex != -1)
                specClass = entityLink.substring(dotIndex+1,daoIndex);
            else
                specClass = entityLink.substring(0,daoIndex);

        }
        else if(entityLink.endsWith("Specification")){
            if( dotIndex != -1 )
                specClass = entityLink.substring(dotIndex+1);
            else
                specClass = entityLink;
        }
        else if(entityLink.endsWith("DAO")){
            int daoIndex = entityLink.indexOf("DAO"); 
            if(daoIndex > 0 && dotIndex != -1)
                entityClass = entityLink.substring(dotIndex + 1,daoIndex) ;
            else
                entityClass = entityLink.substring(0,daoIndex) ;
        }else
            entityClass = entityLink;
        
        if(entityClass == null){
            Set<Map.Entry<Class,Class>> entrySet = specRelationshipMap.entrySet();
            for (Map.Entry<Class, Class> entry : entrySet) {
                if (entry.getValue().getName().contains(specClass)) {
                    entityClass = entry.getKey().getCanonicalName();
                    break;
                }
            }
        }
   
         Finder finder = null;
        String query = "select o from " + entityClass + " o where o.specification.name IN (" + toStringLiteral(entityLinkSpecName) + ")";
        List<String> resultSet = null;

        try {
            finder = PersistenceHelper.makeFinder();
            finder.findByJPQL(query);
            resultSet = getQueryValues(query, QuerySourceType.JPQL);
        } catch (Exception e) {
            log.error("system.invalid.query");
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        
        
       return new HashMap<String, String>();

    }

    /**
     * Method validate Entity Link values from Specificaion
     * for corresponding values from CharacteristicSpecValue.
     *
     * @param charValue CharValue
     * @param entityLink entity link String
     * @param entityLinkSpecName entity link spec String
     * @return true if validation is successful, false otherwise
     **/
    public static boolean validateEntityLinkValues(CharValue charValue, String entityLink, String entityLinkSpecName){
 
        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        Map<Class,Class>  specRelationshipMap = typeRegistry.getEntitySpecRelationshipMap();
        
        String entityClass = null;
        String specClass = null;

        int dotIndex = entityLink.lastIndexOf('.');

        // The entity link may name a specification class (with or without the DAO suffix)
        // or an entity class

        if(entityLink.endsWith("SpecificationDAO")){
            int daoIndex = entityLink.indexOf("DAO");
            if(daoIndex > 0 && dotIndex != -1)
                specClass = entityLink.substring(dotIndex+1,daoIndex);
            else
                specClass = entityLink.substring(0,daoIndex);

        }
        else if(entityLink.endsWith("Specification")){
            if( dotIndex != -1 )
                specClass = entityLink.substring(dotIndex+1);
            else
                specClass = entityLink;
        }
        else if(entityLink.endsWith("DAO")){
            int daoIndex = entityLink.indexOf("DAO"); 
            String implClassName = null;
            if(daoIndex > 0 && dotIndex != -1)
                entityClass = entityLink.substring(dotIndex + 1,daoIndex) ;
            else
                entityClass = entityLink.substring(0,daoIndex) ;
        }else
            entityClass = entityLink;
        
        if(entityClass == null){
            Set<Map.Entry<Class,Class>> entrySet = specRelationshipMap.entrySet();
            for (Map.Entry<Class, Class> entry : entrySet) {
                if (entry.getValue().getName().contains(specClass)) {
                    entityClass = entry.getKey().getCanonicalName();
                    break;
                }
            }
        }
   
        String query = "select o.name from " + entityClass + " o where o.specification.name IN (" + toStringLiteral(entityLinkSpecName) + ")"
                       + " and o.name = ?";
        List<String> resultSet = null;
   
         try {
            resultSet = getQueryValues(query, QuerySourceType.JPQL, charValue.getValue());
         } catch (Exception e) {
         log.error("system.invalid.query");
        }
        
        return (!Utils.isEmpty(resultSet) ? true : false);

    }

    /**
     * Method validate characteristic values using query.
     *
     * @param charValue CharValue
     * @param queryValue QueryCharSpecValue
     * @param characteristicSpecification CharacteristicSpecification
     * @param parameterValues parameter values
     * @return true if validation is successful, false otherwise
     **/
    public static boolean validateQueryCharSpecDropDownValue(CharValue charValue, QueryCharSpecValue queryValue, 
                                                             CharacteristicSpecification characteristicSpecification, 
                                                             Object... parameterValues) {
        
        Collection queryResult = null;
        List<String> queryValues = new ArrayList<String>();
        InventoryFinder finder = (InventoryFinder) PersistenceHelper.makeFinder();
        String queryExpression = queryValue.getQuerySource();
        Pattern pattern =
            Pattern.compile(queryCharSpecValueRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(queryExpression);

        String conditionParam = matcher.find() ? matcher.group(1) : null;
        log.debug("", new Object[]{conditionParam});
        
        StringBuilder queryExpressionBuilder = new StringBuilder(queryExpression);
        if (conditionParam != null && queryExpression.toUpperCase().contains("WHERE")) {
            queryExpressionBuilder = queryExpressionBuilder.append(" AND ").append("upper(").append(conditionParam).append(")").append(" = upper(?)");
        }
        Object[] newParamValues = ArrayUtils.add(parameterValues, charValue.getValue());
        
        try {
            queryResult = finder.find(queryExpressionBuilder.toString(), queryValue.getQuerySourceType().getValue(), newParamValues);
        } catch (Exception e) {
            try {
                queryValues = CharacteristicHelper.getQueryValues(characteristicSpecification, parameterValues);
          } catch (Exception e1) {
                log.error("system.invalid.query");
                return false;
            }
            
            if (!oracle.communications.inventory.api.util.Utils.isEmpty(queryValues)) {
                for (String queryVal : queryValues) {
                    if (charValue != null && charValue.getValue().equalsIgnoreCase(queryVal)) {
                        return true;
                    }
                }
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }

        if (!oracle.communications.inventory.api.util.Utils.isEmpty(queryResult)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method returns parent dependent characteristic specifications.
     *
     * @param charSpec Characteristic Specification
     * @return parent dependent characteristic specifications.
     **/
    public static List <CharacteristicSpecification> getParentDependentCharacteristics(CharacteristicSpecification charSpec) {
        List<CharacteristicSpecification> charSpecs = new ArrayList<CharacteristicSpecification>();
        if (charSpec != null) {
            Set<CharacteristicSpecRel> rels = charSpec.getParentCharSpecRels();
            if (rels != null) {
                for (CharacteristicSpecRel rel : rels) {
                    CharacteristicSpecification parentCharSpec = rel.getParent();
                    if (parentCharSpec != null && parentCharSpec != charSpec){
                        charSpecs.add(parentCharSpec);
                    }
                }
            }
        }
        return charSpecs;
    }

    /**
     * Method returns child dependent characteristic specifications.
     *
     * @param charSpec Characteristic Specification
     * @return child dependent characteristic specifications.
     **/
    public static List<CharacteristicSpecification> getChildDependentCharacteristics(CharacteristicSpecification charSpec) {
        List<CharacteristicSpecification> charSpecs = new ArrayList<CharacteristicSpecification>();
        if (charSpec != null) {
            Set<CharacteristicSpecRel> rels = charSpec.getChildCharSpecRels();
            if (rels != null) {
                for (CharacteristicSpecRel rel : rels) {
                    CharacteristicSpecification childCharSpec = rel.getChild();
                    if (childCharSpec != null && childCharSpec != charSpec){
                        charSpecs.add(childCharSpec);
                    }
                }
            }
        }
        return charSpecs;
    }
    
    /**
     * This is a sort implementation it returns sorted list of given collection of {@link CharacteristicSpecification}.
     *  
     * @param pDefinitions collection of {@link CharacteristicSpecification} objects.
     * @param isLabelSortingRequired isDisplayLabelSortingRequired
     * @return the sorted list.
     */
    public static List characteristicSort(Collection pDefinitions, boolean isLabelSortingRequired) {

        if (log.isDebugEnabled()) {
            logger.debug("", new Object[]{"characteristicSort Method Start <<"});
        }   
        List characteristicSpecList = Arrays.asList(pDefinitions.toArray());
        final boolean isLabelSortingReq = isLabelSortingRequired;
        // create a new ASC comparator
        Comparator<Object> comparator = new Comparator<Object>() {
            @Override
            public int compare(Object ldcv1, Object ldcv2) {
                
                CharacteristicSpecification characteristicSpec1 = null;
                CharacteristicSpecification characteristicSpec2 = null;
                
                if(ldcv1 instanceof CharacteristicSpecUsage){
                    characteristicSpec1 = ((CharacteristicSpecUsage) ldcv1).getCharacteristicSpecification();
                }else if(ldcv1 instanceof CharacteristicSpecification){
                    characteristicSpec1 = ((CharacteristicSpecification) ldcv1);
                }
                
                if(ldcv2 instanceof CharacteristicSpecUsage){
                    characteristicSpec2 = ((CharacteristicSpecUsage) ldcv2).getCharacteristicSpecification();
                }else if(ldcv2 instanceof CharacteristicSpecification){
                    characteristicSpec2 = ((CharacteristicSpecification) ldcv2);
                }
                
                if(!isLabelSortingReq){
                    if (characteristicSpec1.getName().compareToIgnoreCase(characteristicSpec2.getName()) > 0) {
                        return 1;
                    } else if (characteristicSpec1.getName().compareToIgnoreCase(characteristicSpec2.getName()) < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }else{
                    if (characteristicSpec1.getDisplayLabel() != null && characteristicSpec2.getDisplayLabel() != null) {
                        if (characteristicSpec1.getDisplayLabel().compareToIgnoreCase(characteristicSpec2.getDisplayLabel()) > 0) {
                            return 1;
                        } else if (characteristicSpec1.getDisplayLabel().compareToIgnoreCase(characteristicSpec2.getDisplayLabel()) < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                }
            }
        };
        Collections.sort(characteristicSpecList, comparator);
        if (log.isDebugEnabled()) {
            logger.debug("", new Object[]{"characteristicSort Method End >>"});
        }
        return characteristicSpecList;
    }
}
