/*
 * Builds JPQL WHERE-clause fragments for inventory searches. Most builders append a condition to a
 * caller's StringBuilder, adding AND first when it already holds text. Each parameter they bind
 * goes into a params list, with its value at the same index in a values list. createParam and
 * createUniqueVariableName keep parameter and alias names distinct against those shared lists, so
 * several builders can feed one query. The per-entity buildFilter overloads all run in one order:
 * startFilter writes the connecting AND and yields the alias, the entity's criteria go into a
 * local clause, and endFilter puts that clause in parentheses on the outer filter. Assignment,
 * condition and reservation filters look up the resource's consumer classes in the type registry
 * and emit subqueries against them.
 */
package oracle.communications.inventory.api.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicAddressRange;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv6AddressType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NetworkTopology;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.ProtectionType;
import oracle.communications.inventory.api.entity.RingType;
import oracle.communications.inventory.api.entity.RoleType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.ExtendedCriteriaItem;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteriaHints;
import oracle.communications.inventory.api.framework.persistence.impl.InventoryFinderImpl;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.api.location.LocationSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.network.NetworkSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.SearchCriteria;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Has no instance state: every field and method is static, and MAX_SEARCH_RESULT is read from
 * SystemConfig once, when the class is loaded.
 */
public class QueryHelper
{
  private static final Log log = LogFactory.getLog(QueryHelper.class);

  // Default value of max search returns set to -1
  public static int MAX_SEARCH_RESULT =
    SystemConfig.getInstance().getIntProperty("uim.query.MaxSearchResults", -1);
  /**
   * Relationship kinds passed as relationshipType; addJPQLJoins compares them with equals and
   * endFilter ignoring case, and only ONE_TO_MANY and MANY_TO_MANY select the relation-path
   * branches there.
   */
  public static String ONE_TO_ONE = "one-to-one";
  public static String ONE_TO_MANY = "one-to-many";
  public static String MANY_TO_ONE = "many-to-one";
  public static String MANY_TO_MANY = "many-to-many";
  /**
   * Alias of the root entity in the finder's query; overloads without a fieldName argument write
   * their clauses on o.
   */
  public static String DEFAULT_PREFIX = "o";

  /**
   * Attribute names appended to the root alias; an item whose name equals ID ignoring case is
   * bound by buildCriteriaItemFilter under the fixed parameter name ID.
   */
  private static String ID = "id";
  private static String NAME = "name";
  private static String DESCRIPTION = "description";
  /**
   * Serves both as the attribute and as the base for admin-state parameter names, giving
   * adminStateParam and then suffixed forms.
   */
  private static String ADMIN_STATE = "adminState";
  
  /**
   * Field value types an ExtendedCriteriaItem can report; buildCharacteristicFilter picks text,
   * numeric or date comparison from them.
   */
  public static final String NUMERIC_CHAR = "Number_Char";
  public static final String STRING_CHAR = "String_Char";
  public static final String DATE_CHAR = "Date_Char";
  /**
   * Appended after LIKE comparisons so that backslash is the escape character of the pattern.
   */
  public static final String ESCAPE_SQL = " escape '\\' ";
  /**
   * Configuration key read by getPageSize; DEFAULT_PAGE_SIZE is passed as its fallback and also
   * replaces any value of zero or below.
   */
  public static final String PROPERTY_PAGE_SIZE = "ui.search.pageSize";
  private static final int DEFAULT_PAGE_SIZE = 200;

  /**
   * Mutates and returns the caller's array when it holds at least two non-negative entries,
   * pulling the second entry down so the span never exceeds a non-negative MAX_SEARCH_RESULT. With
   * a cap of 100, {50, 500} becomes {50, 150}, while {50, 120} is left alone. A null, short or
   * negative range yields a fresh {-1, -1}, which buildRange reads as no range.
   */
  public static long[] validateQueryRange(long[] range)
  {
    if (range != null && range.length >= 2 && range[0] >= 0 &&
      range[1] >= 0)
    {
      if (MAX_SEARCH_RESULT >= 0)
      {
        if ((range[1] - range[0]) > MAX_SEARCH_RESULT)
        {
          range[1] = range[0] + MAX_SEARCH_RESULT;
        }
      }
      return range;
    }
    else
    {
      return new long[]{-1, -1};
    }
  }

  /**
   * Builds the assignment-state clause on the root alias o.
   */
  public static void buildAssignmentStateFilter(AssignmentState assignmentState,
    List<String> paramNames,
    List<Object> paramValues,
    List<String> variableNames,
    List<Class> variableClasses,
    StringBuilder filterStr,
    Class<? extends ConsumableResource> resourceClass)
  {

    buildAssignmentStateFilter(assignmentState, paramNames, paramValues,
      variableNames, variableClasses, filterStr, resourceClass, DEFAULT_PREFIX);

  }

  /**
   * Appends a clause restricting fieldName's resources by assignment state, using the consumer
   * data the type registry holds for the resource. UNASSIGNED means no current assignment and,
   * unless hints turn them off, no live blocking condition or reservation. Any other state means a
   * consumer record still current today whose adminState equals that state. A null state appends
   * nothing. The lists, builder and class are checked with Utils.checkNull, and a class without
   * consumer data raises IllegalArgumentException. Generated subquery aliases are registered in
   * variableNames.
   */
  public static void buildAssignmentStateFilter(AssignmentState assignmentState,
    List<String> paramNames,
    List<Object> paramValues,
    List<String> variableNames,
    List<Class> variableClasses,
    StringBuilder filterStr,
    Class<? extends ConsumableResource> resourceClass,
    String fieldName)
  {

    //if the value is null then do nothing
    if (assignmentState == null)
    {
      return;
    }

    //Check for nulls
    Utils.checkNull(assignmentState,
      "System.requiredValueNotFound", new Object[]{"assignmentState"});
    Utils.checkNull(paramNames,
      "System.requiredValueNotFound", new Object[]{"paramNames"});
    Utils.checkNull(paramValues,
      "System.requiredValueNotFound", new Object[]{"paramValues"});
    Utils.checkNull(filterStr,
      "System.requiredValueNotFound", new Object[]{"filterStr"});
    Utils.checkNull(resourceClass,
      "System.requiredValueNotFound", new Object[]{"resourceClass"});

    // The consumer map is keyed by the class interfaceFor returns, not by resourceClass itself; a
    // class with no entry leaves data null.
    TypeRegistry tr = PersistenceHelper.getTypeRegistry();

    Class resource = tr.interfaceFor(resourceClass);

    ConsumerData data = null;
    data = (ConsumerData) (tr.getConsumerMap().get(resource));

    if (data == null)
    {
      throw new IllegalArgumentException("Invalid Resource Class");
    }
    // The reservation and condition classes name, by simple class name, the entities joined in the
    // subqueries below.
    Class reservationClass = data.getReservationClass();
    Class conditionClass = data.getConditionClass();
    //add end of an "and" clause
    if (filterStr.length() > 0)
    {
      filterStr.append(" AND ");
    }

    StringBuilder filter = new StringBuilder();

    // Unassigned first requires the resource to have no currentAssignment; the subqueries below
    // narrow the set further.
    if (assignmentState == AssignmentState.UNASSIGNED)
    {
      filter.append(fieldName).append(".currentAssignment IS NULL");
      // Hints let a caller skip the blocked-condition and reservation subqueries; both default to
      // false, so both are added unless a hint says otherwise.
      boolean excludeConditions = InventorySearchCriteriaHints.getBooleanHint(
        "excludeConditionsInUnassignedQuery", false);
      boolean excludeReservations = InventorySearchCriteriaHints.getBooleanHint(
        "excludeReservationsInUnassignedQuery", false);
      // All three parameter names are generated up front but registered only where their clause is
      // used, so pCurrentDate_Param is added once even when both subqueries reference it.
      String pCurrentDate_ = createParam(paramNames, "pCurrentDate_");
      String pBlockedType_ = createParam(paramNames, "pBlockedType_");
      boolean addDateParam = false;
      String pAssignmentState_ = createParam(paramNames,
        "pAssignmentState_");
      // Telephone numbers also drop out when any consumer record for them is in PORTED state; this
      // subquery carries no date bound.
      if (resourceClass.equals(TelephoneNumber.class))
      {
        filter.append(" AND ");
        // The alias is registered, so a later call in the same query gets a suffixed name, such as
        // assmtvar3 when assmtvar is already among three listed names.
        String assignmentVar = createUniqueVariableName(variableNames, "assmt", true);
        filter.append(" ( ");
        filter.append(fieldName + ".entityId NOT IN ");
        filter.append(" ( select " + assignmentVar + "." + data.getAttribute() +
          ".entityId from " + data.getConsumerClass().getSimpleName() + " " + assignmentVar +
          " where   ");
        filter.append("     " + assignmentVar + ".adminState = :" + pAssignmentState_);
        filter.append("  ) )  ");
        paramNames.add(pAssignmentState_);
        paramValues.add(AssignmentState.PORTED);
      }

      // Excludes resources linked to a condition record of type BLOCKED whose endDate is after
      // now. The consumer and condition rows are matched by identity, and the second alias is the
      // first plus _1, not registered in variableNames.
      if (!excludeConditions)
      {
        String consumersVar = createUniqueVariableName(variableNames, "consumer", true);
        filter.append(" AND ( " + fieldName + ".entityId NOT IN ( ");
        filter.append(" ( SELECT " + consumersVar + "." + data.getAttribute() + ".entityId FROM " + data.getConsumerClass().getSimpleName() + " " +
          consumersVar + ", " + conditionClass.getSimpleName() + " " + consumersVar + "_1");
        filter.append(" WHERE " + consumersVar + "=" + consumersVar + "_1 AND " + consumersVar + ".endDate > :" + pCurrentDate_ + " AND " +
          consumersVar + "_1.type = :" + pBlockedType_ + ")) )");
        paramNames.add(pBlockedType_);
        paramValues.add(ConditionType.BLOCKED);
        addDateParam = true;
      } // if exclude
      // Excludes resources held by a reservation row that is still in force, with endDate after
      // now, and that has a reservationType.
      if (!excludeReservations)
      {
        String resVar = createUniqueVariableName(variableNames, "resVar", true);
        filter.append(" AND ( " + fieldName + ".entityId NOT IN ( ");
        filter.append("SELECT " + resVar + "." + data.getAttribute() +
          ".entityId  FROM " + data.getConsumerClass().getSimpleName() + " " +
          resVar + ", " + reservationClass.getSimpleName() + " " +
          resVar + "_1 ");
        filter.append(" WHERE " + resVar + "=" + resVar + "_1 AND " + resVar + ".endDate > :" + pCurrentDate_ + " AND " +
          resVar + "_1.reservationType IS NOT NULL))");
        addDateParam = true;
      } // if exclude
      // Registering the date only when a subquery used it keeps params in step with the names that
      // appear in the text.
      if (addDateParam)
      {
        paramNames.add(pCurrentDate_);
        paramValues.add(Utils.getCurrentDate());
      }
    }
    else
    {
      // For any other state, the resource must appear in a consumer record that has no endDate or
      // ends today or later, and whose adminState is the requested state. Asking for ASSIGNED
      // binds pCurrentDate_Param to the current date and pDesiredState_Param to ASSIGNED, when
      // those names are free.
      String pCurrentDate_ = createParam(paramNames, "pCurrentDate_");
      String pDesiredState_ = createParam(paramNames, "pDesiredState_");
      String assignmentVar = createUniqueVariableName(variableNames, "assmt", true);
      filter.append(" ( ");
      filter.append(fieldName + ".entityId IN ");
      filter.append(" ( select " + assignmentVar + "." + data.getAttribute() +
        ".entityId from " + data.getConsumerClass().getSimpleName() + " " + assignmentVar +
        " where   ");
      filter.append("    ( " + assignmentVar +
        ".endDate IS NULL OR " + assignmentVar + ".endDate >= :" +
        pCurrentDate_ + ") AND");
      filter.append("    " + assignmentVar + ".adminState = :" + pDesiredState_);
      filter.append("  ) )  ");
      paramNames.add(pCurrentDate_);
      paramValues.add(Utils.getCurrentDate());
      paramNames.add(pDesiredState_);
      paramValues.add(assignmentState);
    }
    // The finished clause is appended in one piece, after the AND written above.
    filterStr.append(filter);
  }

  /**
   * Derives a parameter name from itemName by dropping spaces, appending Param and turning dots
   * into underscores. It only reads params and never adds to it, so a caller must register a name
   * before asking for another with the same base. On a clash the list size is appended, then the
   * size plus one is appended again, and so on. With three listed names including specParam,
   * specParam becomes specParam3, and specParam34 if that is taken too.
   */
  public static String createParam(List<String> params, String itemName)
  {
    String paramName = itemName.replaceAll(" ", "") + "Param";
    //Replace . with _as jpql does not allow . in param names
    paramName = paramName.replaceAll("\\.", "_");
    int i = params.size();
    while (params.contains(paramName))
    {
      paramName += i;
      i++;
    }

    return paramName;
  }

  /**
   * Registers the alias it returns in variableNames.
   */
  protected static String createUniqueVariableName(List<String> variableNames,
    String pVariableName)
  {
    return createUniqueVariableName(variableNames, pVariableName, true);
  }

  /**
   * Builds an alias from pVariableName without spaces plus var, appending the list size, then the
   * size plus one, until the name is not in variableNames: role becomes rolevar, or rolevar5 if
   * rolevar is among five listed names. When addVariableToCurrentList is false the name is only
   * computed, so a later call can return the same alias.
   */
  private static String createUniqueVariableName(List<String> variableNames,
    String pVariableName,
    boolean addVariableToCurrentList)
  {

    String variableName = pVariableName.replaceAll(" ", "") + "var";
    if (variableNames != null && !variableNames.isEmpty())
    {
      int i = variableNames.size();
      while (variableNames.contains(variableName))
      {
        variableName += i;
        i++;
      }
    }

    if (addVariableToCurrentList) variableNames.add(variableName);

    return variableName;
  }


  /**
   * Adds a clause for a set criteria item on the root alias. String values go through
   * translateStringMatch, which registers the parameter and its value. Other value types are
   * handed to the item's own extractCriteria with the same builder and lists. A null or unset item
   * adds nothing.
   */
  public static void buildCriteriaItemFilter(CriteriaItem item,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values)
  {
    if (item != null && item.isValueSet())
    {
      Object value = item.getValue();

      if (value instanceof String)
      {
        String itemName = DEFAULT_PREFIX + "." + item.getName();
        String itemNameParam = null;
        if (item.getName().equalsIgnoreCase(ID))
        {
          itemNameParam = "ID";
        }
        else
        {
          // Other names get a parameter derived from the item name, for example name becomes
          // nameParam.
          itemNameParam = createParam(params, item.getName());
        }

        String str = translateStringMatch(
          itemName,
          itemNameParam,
          item.getOperator(),
          false,
          value,
          params,
          values);
        // Joins with AND only when the builder already has text.
        filterStr.append(
          (filterStr.length() == 0 ? str : " AND " + str));
      }
      else
      {
        filterStr = item.extractCriteria(params, values, filterStr);
      }
    }
  }

  /**
   * Always routes through translateStringMatch on fieldName, whatever the value type, with a
   * parameter name made unique by createParam. The item's operator must therefore be one
   * translateStringMatch accepts, or an IllegalArgumentException follows.
   */
  public static void buildCriteriaItemFilter(CriteriaItem criteriaItem,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values,
    String fieldName)
  {
    if (criteriaItem != null && criteriaItem.isValueSet())
    {
      String itemName = fieldName + "." + criteriaItem.getName();
      String itemNameParam = createParam(params, criteriaItem.getName());
      Object value = criteriaItem.getValue();
      String str = translateStringMatch(
        itemName,
        itemNameParam,
        criteriaItem.getOperator(),
        false,
        value,
        params,
        values);
      filterStr.append(
        (filterStr.length() == 0 ? str : " AND " + str));
    }
  }

  /**
   * Builds characteristic clauses on the root alias o, adding a characteristics join to the finder
   * for each item.
   */
  public static void buildCharacteristicFilter(List<CriteriaItem> aCharacteristicData,
    StringBuilder filterString,
    List<String> params,
    List<Object> values,
    List<String> variableNames, Finder finder)
  {
    buildCharacteristicFilter(aCharacteristicData,
      filterString, params, values, variableNames, DEFAULT_PREFIX, finder);
  }

  /**
   * Appends one parenthesized clause per characteristic item, matching the characteristic's name
   * and value. For criteria classes that implement BusinessInteractionEnabled, it also requires an
   * ACTIVE or QUEUED objectState. With addCharJPQLJoinForChar, the finder gets a join from
   * fieldName.characteristics to a fresh alias; without it, fieldName itself is used as the
   * characteristic alias. The value test depends on the operator and on the field value type an
   * ExtendedCriteriaItem reports. Each item registers its name parameter, its value parameter and,
   * when needed, the two object-state parameters, in that order.
   */
  protected static void buildCharacteristicFilter(List<CriteriaItem> aCharacteristicData,
              StringBuilder filterString,
              List<String> params,
              List<Object> values,
              List<String> variableNames,
              String fieldName,
              Finder finder,
              boolean addCharJPQLJoinForChar)
  {
    if (!Utils.isEmpty(aCharacteristicData))
    {
      // The index keeps each item's parameter and alias bases apart, such as pCharName0 and
      // pCharName1.
      int i = 0;
      for (CriteriaItem characteristicData : aCharacteristicData)
      {
        CriteriaOperator criteriaOperator = null;
        boolean isBusinessInteractionEnabled = false;
        // An item without a criteria class is treated as not business-interaction enabled.
        if(characteristicData.getCriteriaClass()!=null && BusinessInteractionEnabled.class.isAssignableFrom(characteristicData.getCriteriaClass()))
        {
          isBusinessInteractionEnabled = true;
        }
        String charName = characteristicData.getName();
        // getValue must be non-null here; for date items this toString form is replaced further
        // down by an MM/dd/yyyy string.
        String charValue = characteristicData.getValue().toString();
        String paramName = QueryHelper.createParam(
          params, "pCharName" + i);
        String paramValue = QueryHelper.createParam(
          params,
          "pCharValue" + i);

        // Only business-interaction classes get object-state parameters; for the rest these stay
        // null and are not referenced.
        String activeStateParam = null;
        String queuedStateParam = null;
        if(isBusinessInteractionEnabled)
        {
          activeStateParam =
              QueryHelper.createParam(params, "pActiveStateParam" + i);
          queuedStateParam =
            QueryHelper.createParam(params, "pQueuedStateParam" + i);
        }

        // Each item gets its own alias, chars0var, chars1var and so on, when those names are free.
        String varName = QueryHelper.createUniqueVariableName(
          variableNames, "chars" + i);
        // Without the join, conditions are written directly on fieldName, so the caller must pass
        // an alias that already stands for a characteristic.
        if (addCharJPQLJoinForChar)
        {
          finder.addJPQLJoin(false, fieldName + ".characteristics "
            + varName);
        }
        else
          varName=fieldName;
        // This is the left-hand expression of the value test; the ignore-case branches wrap it in
        // UPPER.
        String parameterName = varName + ".value";

String fieldType = null;
// Begins-with, ends-with, contains and equals on items not typed NUMERIC_CHAR are rewritten,
// mostly to LIKE with wildcards added to the value. Numeric items keep the caller's operator.
// Ignore-case forms uppercase the value, pass it through Utils.escapeSql and compare against UPPER
// of the stored value. Case-sensitive forms only add wildcards.
if ((characteristicData.getOperator() != null
&& (CriteriaOperator.BEGINS_WITH.equals(characteristicData.getOperator())
|| CriteriaOperator.BEGINS_WITH_IGNORE_CASE.equals(characteristicData.getOperator())) &&
!(characteristicData instanceof ExtendedCriteriaItem &&
((ExtendedCriteriaItem)characteristicData).getFieldValueType()!=null &&
((ExtendedCriteriaItem)characteristicData).getFieldValueType().equals(QueryHelper.NUMERIC_CHAR))
))
{
        if (CriteriaOperator.BEGINS_WITH_IGNORE_CASE.equals(characteristicData.getOperator()))
        {
// BEGINS_WITH_IGNORE_CASE with abc gives ABC% before escaping; plain BEGINS_WITH gives abc%.
charValue = charValue.toUpperCase() + "%";
charValue = Utils.escapeSql(charValue);
parameterName = " UPPER(" + parameterName + ")";
        }
        else
        {
charValue += "%";
        }

        criteriaOperator = CriteriaOperator.LIKE;
}
else if ((characteristicData.getOperator() != null
&& (CriteriaOperator.ENDS_WITH.equals(characteristicData.getOperator())
|| CriteriaOperator.ENDS_WITH_IGNORE_CASE.equals(characteristicData.getOperator())) &&
!(characteristicData instanceof ExtendedCriteriaItem &&
((ExtendedCriteriaItem)characteristicData).getFieldValueType()!=null &&
((ExtendedCriteriaItem)characteristicData).getFieldValueType().equals(QueryHelper.NUMERIC_CHAR))
))
{
       if (CriteriaOperator.ENDS_WITH_IGNORE_CASE.equals(characteristicData.getOperator()))
       {
// ENDS_WITH_IGNORE_CASE with abc gives %ABC before escaping; plain ENDS_WITH gives %abc.
charValue = "%" + charValue.toUpperCase();
charValue = Utils.escapeSql(charValue);
parameterName = " UPPER(" + parameterName + ")";
       }
       else
       {
charValue = "%" + charValue;
       }
       criteriaOperator = CriteriaOperator.LIKE;
}

else if (characteristicData.getOperator() != null
&& (CriteriaOperator.CONTAINS.equals(characteristicData.getOperator())
|| CriteriaOperator.CONTAINS_IGNORE_CASE.equals(characteristicData.getOperator())) &&
!(characteristicData instanceof ExtendedCriteriaItem &&
((ExtendedCriteriaItem)characteristicData).getFieldValueType()!=null &&
((ExtendedCriteriaItem)characteristicData).getFieldValueType().equals(QueryHelper.NUMERIC_CHAR))
)
{
     if(CriteriaOperator.CONTAINS_IGNORE_CASE.equals(characteristicData.getOperator()))
     {
// CONTAINS_IGNORE_CASE with abc gives %ABC% before escaping; plain CONTAINS gives %abc% and is not
// escaped.
charValue = "%" + charValue.toUpperCase() + "%";
charValue = Utils.escapeSql(charValue);
parameterName=" UPPER(" + parameterName + ")";
     }
     else
     {
charValue = "%" + charValue + "%";
     }
     criteriaOperator = CriteriaOperator.LIKE;
}
else if (characteristicData.getOperator() != null
&& (CriteriaOperator.EQUALS.equals(characteristicData.getOperator())
|| CriteriaOperator.EQUALS_IGNORE_CASE.equals(characteristicData.getOperator())) &&
!(characteristicData instanceof ExtendedCriteriaItem &&
((ExtendedCriteriaItem)characteristicData).getFieldValueType()!=null &&
((ExtendedCriteriaItem)characteristicData).getFieldValueType().equals(QueryHelper.NUMERIC_CHAR))
)
{
    // EQUALS_IGNORE_CASE becomes a LIKE against the uppercased, escaped value with no wildcard
    // added; plain EQUALS is kept as EQUALS.
    if (CriteriaOperator.EQUALS_IGNORE_CASE.equals(characteristicData.getOperator()))
    {
charValue = charValue.toUpperCase() ;
charValue = Utils.escapeSql(charValue);
parameterName = " UPPER(" + parameterName + ")";
criteriaOperator = CriteriaOperator.LIKE;
    }
    else
      criteriaOperator = CriteriaOperator.EQUALS;
}

// The item's clause opens with its name test; the object-state test, the value test and the
// closing parenthesis follow.
if (filterString.length() > 0)
{
        filterString.append(" AND ");
}
filterString.append("("+varName + ".name = :" + paramName + " AND ");
if(isBusinessInteractionEnabled)
{
  filterString.append("(" +varName + ".objectState = :" + activeStateParam + " OR "+varName+".objectState = :" + queuedStateParam + " ) AND ");
}
// Operators not rewritten above, such as GREATER_THAN, pass through unchanged, and a missing
// operator is treated as EQUALS.
if (criteriaOperator == null)
{
  criteriaOperator = characteristicData.getOperator();
}
if (characteristicData.getOperator() == null)
{
  criteriaOperator = CriteriaOperator.EQUALS;
}

        // Only ExtendedCriteriaItem instances carry a field value type; plain items take the
        // generic comparison in the else branch further down.
        if(characteristicData instanceof ExtendedCriteriaItem)
        {
            fieldType = ((ExtendedCriteriaItem)characteristicData).getFieldValueType();
          if(fieldType!=null && fieldType.equals(QueryHelper.STRING_CHAR))
          {
            filterString.append(" "
+ CriteriaOperator.translateStringMatch(
 parameterName,
 paramValue,
 criteriaOperator,
 false));

// LIKE comparisons get ESCAPE_SQL appended, making backslash the escape character.
if (criteriaOperator == CriteriaOperator. LIKE)
{
  filterString.append(QueryHelper.ESCAPE_SQL);
}

          } else if(fieldType!=null && fieldType.equals(QueryHelper.NUMERIC_CHAR))
{
  // Numeric items support greater-than and less-than; every other operator compares for equality.
  String operator = null;
  if (criteriaOperator == CriteriaOperator.GREATER_THAN)
  {
    operator = ">";
  } else if (criteriaOperator == CriteriaOperator.LESS_THAN)
  {
    operator = "<";
  } else
  {
    operator = "=";
  }
  // The pattern accepts an optional sign, digits, an optional point and more digits. REGEXP_INSTR
  // gives 1 only for such text, so DECODE hands the stored value to TO_NUMBER and turns anything
  // else into NULL, which satisfies no comparison.
  String regExpStr = "^[-+]?[0-9]*[.]?[0-9]*$";
  filterString.append("FUNC('TO_NUMBER',FUNC('DECODE',FUNC('REGEXP_INSTR'," + parameterName +
    ",'" + regExpStr +"'),1," + parameterName + ",NULL))");
  filterString.append(operator);
  filterString.append(" :").append(paramValue);

  }
  else if(fieldType!=null && fieldType.equals(QueryHelper.DATE_CHAR))
  {
  // Date items are compared at day precision through MM/dd/yyyy text; getValue must be something
  // DateFormat.format accepts, such as a Date.
  DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
  charValue = df.format(characteristicData.getValue());
    // Operators rewritten to LIKE above compare the formatted day as text, like EQUALS.
    if(criteriaOperator == CriteriaOperator.LIKE)
      criteriaOperator = CriteriaOperator.EQUALS;
    // Equality compares the stored text with the formatted day string.
    if(criteriaOperator == CriteriaOperator.EQUALS){
      filterString.append(" "
        + CriteriaOperator.translateStringMatch(
         parameterName,
         paramValue,
         criteriaOperator,
         false));
        }
    else if(criteriaOperator == CriteriaOperator.GREATER_THAN){
      // Greater-than and less-than convert the stored text with TO_DATE and compare it with a Date
      // parameter.
      filterString.append(" FUNC('TO_DATE', " + parameterName + ", 'MM/DD/YYYY')");
      filterString.append(" > ");
      filterString.append(" :").append(paramValue);
    }
    else if(criteriaOperator == CriteriaOperator.LESS_THAN){
      filterString.append(" FUNC('TO_DATE', " + parameterName + ", 'MM/DD/YYYY')");
      filterString.append(" < ");
      filterString.append(" :").append(paramValue);
    }
  }
else {
      // Extended items without a recognized type use the generic string comparison.
      filterString.append(" "
         + CriteriaOperator.translateStringMatch(
          parameterName,
          paramValue, criteriaOperator, false));
}

}else {
// Plain items use the generic comparison, followed by ESCAPE_SQL when the operator ended up as
// LIKE.
filterString.append(" "
  + CriteriaOperator.translateStringMatch(
   parameterName,
   paramValue, criteriaOperator, false));

if (criteriaOperator == CriteriaOperator. LIKE)
{
filterString.append(QueryHelper.ESCAPE_SQL);
}

}
// Closes the item's clause, then registers the name binding and the value binding at matching
// positions.
filterString.append(")");
params.add(paramName);
values.add(charName);
params.add(paramValue);
 // Numeric values are bound as an Integer parsed from the text, so they must be whole numbers
 // within int range. Dates compared by order are bound as a Date parsed back from the formatted
 // day, which is midnight of that day. Every other case binds the text.
 if(fieldType!=null && fieldType.equals(QueryHelper.NUMERIC_CHAR)){
  values.add(new Integer(charValue));
 }
 else if(fieldType!=null && fieldType.equals(QueryHelper.DATE_CHAR) && criteriaOperator != CriteriaOperator.EQUALS){
      java.util.Date utilDateVal;
      try {
        utilDateVal = new SimpleDateFormat("MM/dd/yyyy").parse(charValue);
        values.add(utilDateVal);
      } catch (ParseException ex) {
      }
    }else{
  values.add(charValue);
}
            // The object-state bindings come last for each item, matching the names created before
            // its clause.
            if(isBusinessInteractionEnabled)
            {
              params.add(activeStateParam);
              values.add(ObjectState.ACTIVE);
              params.add(queuedStateParam);
              values.add(ObjectState.QUEUED);
            }
            // Advances the index used in the next item's parameter and alias bases.
            i++;
          }
        }
    }


    /**
     * Characteristic clauses on fieldName, always adding the characteristics join to the finder.
     */
    protected static void buildCharacteristicFilter(List<CriteriaItem> aCharacteristicData,
      StringBuilder filterString,
      List<String> params,
      List<Object> values,
      List<String> variableNames,
      String fieldName, Finder finder)
{
  buildCharacteristicFilter(aCharacteristicData, filterString, params, values, variableNames, fieldName, finder, true);
}

/**
 * Applies the criteria's range to the finder after validateQueryRange, which may shorten the
 * criteria's own array in place. With no range at all, a non-negative MAX_SEARCH_RESULT still
 * limits the finder to 0 through that cap.
 */
public static void buildRange(SearchCriteria criteria, Finder f)
{
  long[] range = criteria.getRange();
  if (range != null)
  {
    range = QueryHelper.validateQueryRange(range);

    // A validated end of -1 marks an invalid input range, so the finder is left without a range.
    if (range[1] >= 0)
    {
      f.setRange(range[0], range[1]);
    }
  }
  else
  {
    if (MAX_SEARCH_RESULT >= 0)
    {
      f.setRange(0, MAX_SEARCH_RESULT);
    }
  }

}


  /**
   * Appends the physical-device part of a search only when the criteria are non-null and dirty.
   * startFilter writes any joining AND to filterStr and, by adding finder joins, puts the alias in
   * pdFieldName. Each criterion is then written against that alias into localFilterStr, and
   * endFilter puts the result in parentheses on filterStr. Characteristic conditions go through
   * CharacteristicsQueryHelper under the PhysicalDeviceDAO name.
   */
  public static void buildFilter(PhysicalDeviceSearchCriteria criteria,
    List<String> params,
    List<Object> values,
    List<String> varNames,
    StringBuilder filterStr,
    Finder f,
    String fieldName,
    String relationshipType,
    Class relClass,
    String relFieldName)
  {

    if ((criteria != null) && (criteria.isDirty()))
    {
      PhysicalDeviceSpecification spec =
        criteria.getPhysicalDeviceSpecification();

      StringBuilder pdFieldName = new StringBuilder();//object field name that will be used for the pd/model

      StringBuilder localFilterStr = new StringBuilder();//where clause

      // startFilter must run first: every builder below reads the alias it writes into
      // pdFieldName.
      startFilter(filterStr, f, fieldName, varNames, relationshipType, relClass, relFieldName, pdFieldName);

      buildCriteriaItemFilter(criteria.getName(), localFilterStr, params, values, pdFieldName.toString());
      buildCriteriaItemFilter(criteria.getId(), localFilterStr, params, values, pdFieldName.toString());
      buildCriteriaItemFilter(criteria.getDescription(), localFilterStr, params, values, pdFieldName.toString());
      buildCriteriaItemFilter(criteria.getNetworkLocationCode(), localFilterStr, params, values, pdFieldName.toString());
      buildCriteriaItemFilter(criteria.getSerialNumber(), localFilterStr, params, values, pdFieldName.toString());
      buildCriteriaItemFilter(criteria.getPhysicalLocation(), localFilterStr, params, values, pdFieldName.toString());
      buildCriteriaItemFilter(criteria.getPhysicalAddress(), localFilterStr, params, values, pdFieldName.toString());
      buildAdminStateFilter(criteria.getAdminState(), localFilterStr, params, values, pdFieldName.toString());
      buildAssignmentStateFilter(criteria.getAssignmentState(), params, values, varNames, null, localFilterStr, PhysicalDevice.class, pdFieldName.toString());
      // A null specification adds no clause, because buildNonCriteriaItemFilter skips null values.
      buildNonCriteriaItemFilter(localFilterStr, spec, CriteriaOperator.EQUALS, "specParam", params, values, pdFieldName + ".specification");
      buildRoleSpecFilter(criteria.getRoleSpec(), localFilterStr, params, values, varNames, "PhysicalDeviceRole", pdFieldName.toString());
      buildSpecsFilter(criteria.getPhysicalDeviceSpecs(), localFilterStr, params, values, pdFieldName.toString());
      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), localFilterStr, pdFieldName.toString(), f, "PhysicalDeviceDAO", params, values, varNames, true);
      endFilter(localFilterStr, filterStr, relationshipType);
    }
  }

  /**
   * Appends the IP subnet part of a search for non-null, dirty criteria, on the alias startFilter
   * builds from finder joins. Besides name, description, address version and lower address value,
   * it checks prefix length numerically and IPv6 address type. Owning and managing party names and
   * IP address domain are matched ignoring case, and partitioned subnets can be excluded.
   * Inventory state is checked directly for IP networks and otherwise together with the root
   * parent block's state. Assignment state, characteristics and the generic id, name, description,
   * specification and admin-state text filters follow.
   */
  public static void buildFilter(IPSubnetSearchCriteria criteria,
    List<String> params,
    List<Object> values,
    List<String> varNames,
    StringBuilder filterStr,
    Finder f,
    String fieldName,
    String relationshipType,
    Class relClass,
    String relFieldName)
  {
    if ((criteria != null) && (criteria.isDirty()))
    {
      Finder finder = null;

      try
      {
        CriteriaItem addressFrom = criteria.getAddressFrom();
        CriteriaItem prefixFrom = criteria.getPrefixLengthFrom();
        CriteriaItem prefixTo = criteria.getPrefixLengthTo();
        CriteriaItem name = criteria.getName();
        CriteriaItem description = criteria.getDescription();
        CriteriaItem ipSubnetOwnedBy = criteria.getIPSubnetOwnedByPartyName();
        CriteriaItem ipSubnetManagedBy = criteria.getIPSubnetManagedByPartyName();
        CriteriaItem addressType = criteria.getIPv6AddressType();
        String ipAddressDomain = criteria.getIPAddressDomainName();
        criteria.getIsIPNetwork();
        CriteriaItem addressVersion = criteria.getAddressVersion();
        boolean excludePartitionedSubnets = criteria.getExcludePartitionedSubnets();
        InventoryState invState = criteria.getInventoryState();

        StringBuilder ipSubnetFieldName = new StringBuilder();//object field name that will be used for the ipsubnet
        StringBuilder localFilterStr = new StringBuilder();//where clause

        startFilter(filterStr, f, fieldName, varNames, relationshipType, relClass, relFieldName, ipSubnetFieldName);

        buildCriteriaItemFilter(criteria.getName(), localFilterStr, params, values, ipSubnetFieldName.toString());
        buildCriteriaItemFilter(criteria.getDescription(), localFilterStr, params, values, ipSubnetFieldName.toString());

        if (name != null && name.isValueSet())
        {
          // Name, description, address version and lower address value use their own operators,
          // with parameter bases built from the alias.
          buildNonCriteriaItemFilter(localFilterStr, name.getValue(), name.getOperator(), ipSubnetFieldName + "_nameParam", params, values, ipSubnetFieldName + ".name");
        }

        if (description != null && description.isValueSet())
        {
          buildNonCriteriaItemFilter(localFilterStr, description.getValue(), description.getOperator(), ipSubnetFieldName + "_descriptionParam", params, values, ipSubnetFieldName + ".description");
        }

        if (addressVersion != null && addressVersion.isValueSet())
        {
          buildNonCriteriaItemFilter(localFilterStr, addressVersion.getValue(), addressVersion.getOperator(), ipSubnetFieldName + "_addressVersionParam", params, values, ipSubnetFieldName + ".addressVersion");
        }

        if (addressFrom != null && addressFrom.isValueSet())
        {
          buildNonCriteriaItemFilter(localFilterStr, addressFrom.getValue(), addressFrom.getOperator(), ipSubnetFieldName + "_lowerValueParam", params, values, ipSubnetFieldName + ".addressRange.lowerValue");
        }

        if (prefixFrom != null && prefixFrom.isValueSet())
        {
          // Prefix bounds use the numeric translation; the parameter base is p, the alias, then
          // PrefixFrom or PrefixTo, made unique by createParam.
          buildNonCriteriaItemNumericFilter(localFilterStr, prefixFrom.getValue(), prefixFrom.getOperator(), "p" + ipSubnetFieldName + "PrefixFrom", params, values, ipSubnetFieldName + ".prefixLength");
        }

        if (prefixTo != null && prefixTo.isValueSet())
        {
          buildNonCriteriaItemNumericFilter(localFilterStr, prefixTo.getValue(), prefixTo.getOperator(), "p" + ipSubnetFieldName + "PrefixTo", params, values, ipSubnetFieldName + ".prefixLength");
        }

        // Utils.checkNull is used here in its boolean form. The value is cast to IPv6AddressType
        // and bound under p, the alias and ipv6AddressType, a name composed directly without
        // createParam.
        if (!Utils.checkNull(addressType))
        {
          IPv6AddressType ipv6Addresstype = (IPv6AddressType)addressType.getValue();

          // Joins with AND only when earlier conditions exist.
          if ((localFilterStr == null) || (localFilterStr.length() == 0))
          {
          }
          else
          {
            localFilterStr.append(" AND ");
          }

          localFilterStr.append(" " + ipSubnetFieldName + ".ipv6AddressType = :p" + ipSubnetFieldName + "ipv6AddressType ");
          params.add("p" + ipSubnetFieldName + "ipv6AddressType");
          values.add(ipv6Addresstype);
        }

        // Party-name and domain matches are always case-insensitive equality, whatever operator
        // the item carries.
        if ((ipSubnetOwnedBy != null) && ipSubnetOwnedBy.isValueSet())
        {
          String str = QueryHelper.translateStringMatch(" "
            + ipSubnetFieldName + ".ipSubnetOwnedBy.name", "p"
            + ipSubnetFieldName + "IPSubnetOwnedBy",
            CriteriaOperator.EQUALS_IGNORE_CASE, false,
            ipSubnetOwnedBy.getValue(), params, values);

          localFilterStr.append((localFilterStr.length() == 0 ? str : " AND " + str));
        }

        if ((ipSubnetManagedBy != null) && ipSubnetManagedBy.isValueSet())
        {
          String str = QueryHelper.translateStringMatch(" "
            + ipSubnetFieldName + ".ipSubnetManagedBy.name", "p"
            + ipSubnetFieldName + "ipSubnetManagedBy",
            CriteriaOperator.EQUALS_IGNORE_CASE, false,
            ipSubnetManagedBy.getValue(), params, values);

          localFilterStr.append((localFilterStr.length() == 0 ? str : " AND " + str));
        }

        // A blank or whitespace-only domain name adds nothing.
        if ((ipAddressDomain != null) && (!ipAddressDomain.trim().equals("")))
        {
          String str = QueryHelper.translateStringMatch(" " + ipSubnetFieldName + ".ipAddressDomain.name", "p" + ipSubnetFieldName + "ipAddressDomain", CriteriaOperator.EQUALS_IGNORE_CASE, false, ipAddressDomain, params, values);

          localFilterStr.append((localFilterStr.length() == 0 ? str : " AND " + str));
        }

        if (excludePartitionedSubnets)
        {
          if ((localFilterStr == null) || (localFilterStr.length() == 0))
          {
          }
          else
          {
            localFilterStr.append(" AND ");
          }

          // Keeps only subnets whose isSubnetPartitioned is 0.
          localFilterStr.append(" " + ipSubnetFieldName.toString() + ".isSubnetPartitioned = 0 ");
        }

        if (!Utils.checkNull(invState))
        {
          // getIsIPNetwork must hold a Boolean value whenever an inventory state is given, because
          // of the cast and unboxing.
          CriteriaItem criItem = criteria.getIsIPNetwork();

          if (((Boolean)criItem.getValue()).booleanValue() == true)
          {
            if ((localFilterStr == null) || (localFilterStr.length() == 0))
            {
            }
            else
            {
              localFilterStr.append(" AND ");
            }

            localFilterStr.append(" " + ipSubnetFieldName.toString() + ".adminState = :p" + ipSubnetFieldName + "AdminState ");
            params.add("p" + ipSubnetFieldName + "AdminState");
            values.add(invState);
          }
          else
          {
            boolean setParentParams = false;

            // UNAVAILABLE matches when either the subnet or its root parent block is unavailable,
            // while INSTALLED needs both installed. Both bind the same state to two parameters,
            // which are registered after the branch.
            if (InventoryState.UNAVAILABLE.equals(invState))
            {
              if ((localFilterStr == null) || (localFilterStr.length() == 0))
              {
              }
              else
              {
                localFilterStr.append(" AND ");
              }

              localFilterStr.append("( " + ipSubnetFieldName.toString() + ".adminState = :p"
                + ipSubnetFieldName + "AdminState OR " + ipSubnetFieldName.toString()
                + ".rootParentBlock.adminState = :p" + ipSubnetFieldName + "RootParentAdminState )");

              setParentParams = true;
            }
            else if (InventoryState.INSTALLED.equals(invState))
            {
              if ((localFilterStr == null) || (localFilterStr.length() == 0))
              {
              }
              else
              {
                localFilterStr.append(" AND ");
              }

              localFilterStr.append("( " + ipSubnetFieldName.toString() + ".adminState = :p" + ipSubnetFieldName + "AdminState AND " + ipSubnetFieldName.toString() + ".rootParentBlock.adminState = :p" + ipSubnetFieldName + "RootParentAdminState )");
              setParentParams = true;
            }
            else
            {
              // Other states fall back to a plain adminState equality on the subnet alias.
              buildAdminStateFilter(criteria.getInventoryState(), localFilterStr, params, values, ipSubnetFieldName.toString());
            }

            if (setParentParams == true)
            {
              params.add("p" + ipSubnetFieldName + "AdminState");
              values.add(invState);

              params.add("p" + ipSubnetFieldName + "RootParentAdminState");
              values.add(invState);
            }
          }
        }

        buildAssignmentStateFilter(criteria.getAssignmentState(), params, values, varNames, null, localFilterStr, IPSubnet.class, ipSubnetFieldName.toString());
        // Sets FORCE_TABLE_JOIN in the current user environment, when there is one, before the
        // characteristic filter is built.
        UserEnvironment ue = UserEnvironmentFactory.getUserEnvironment();
        if (ue != null)
          ue.addUserData("FORCE_TABLE_JOIN", true);
        new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), localFilterStr, ipSubnetFieldName.toString(), f, "IPSubnetDAO", params, values, varNames, true );
        // These two write their conditions on the root alias o rather than on the subnet alias.
        applyAdditionalFilter(criteria, localFilterStr, params, values);
        applyAdditionalAdminStateFilter(criteria, localFilterStr, params, values);
        endFilter(localFilterStr, filterStr, relationshipType);
      }
      finally
      {
        if (finder != null)
        {
          finder.close();
        }
      }
    }
  }

  /**
   * Appends the logical-device part of a search for non-null, dirty criteria. startFilter is
   * called with addJoinsToFinder false, so no joins are added and clauses are written directly on
   * fieldName. Vendor matches the specification's vendorName. A service location matches
   * propertyLocation.name and also requires isServiceLocation to be true.
   */
  public static void buildFilter(LogicalDeviceSearchCriteria criteria,
    List<String> params,
    List<Object> values,
    List<String> varNames,
    StringBuilder filterStr,
    Finder f,
    String fieldName,
    String relationshipType,
    Class relClass,
    String relFieldName)
  {

    if ((criteria != null) && (criteria.isDirty()))
    {
      CriteriaItem vendor = criteria.getVendor();

      LogicalDeviceSpecification spec =
        criteria.getLogicalDeviceSpecification();

      StringBuilder ldFieldName = new StringBuilder();//object field name that will be used for the ld/model
      StringBuilder localFilterStr = new StringBuilder();//where clause

      startFilter(filterStr, f, fieldName, varNames, relationshipType, relClass, relFieldName, ldFieldName, false);

      buildCriteriaItemFilter(criteria.getName(), localFilterStr, params, values, ldFieldName.toString());
      buildCriteriaItemFilter(criteria.getId(), localFilterStr, params, values, ldFieldName.toString());
      buildCriteriaItemFilter(criteria.getNetworkLocationEntityCode(), localFilterStr, params, values, ldFieldName.toString());
      buildCriteriaItemFilter(criteria.getDeviceIdentifier(), localFilterStr, params, values, ldFieldName.toString());

      if (vendor != null && vendor.isValueSet())
      {
        buildNonCriteriaItemFilter(localFilterStr, vendor.getValue(), vendor.getOperator(), "vendorParam", params, values, ldFieldName + ".specification.vendorName");
      }

      if (criteria.getServiceLocation() != null && criteria.getServiceLocation().isValueSet())
      {
        // Built on fieldName, which equals ldFieldName here because no joins were added; the names
        // serviceLocationParam and pIsServiceLocation are fixed, not generated.
        String itemName = " " + fieldName + ".propertyLocation.name";
        String str = translateStringMatch(itemName, "serviceLocationParam", criteria.getServiceLocation().getOperator(),
          false, criteria.getServiceLocation().getValue(), params, values);
        localFilterStr.append((localFilterStr.length() == 0 ? str : " AND " + str));

        itemName = " " + fieldName + ".propertyLocation.isServiceLocation";
        localFilterStr.append(" AND " + itemName + " = :pIsServiceLocation ");
        params.add("pIsServiceLocation");
        values.add(true);
      }

      buildNonCriteriaItemFilter(localFilterStr, spec, CriteriaOperator.EQUALS, "specParam", params, values, ldFieldName + ".specification");
      buildAdminStateFilter(criteria.getAdminState(), localFilterStr, params, values, ldFieldName.toString());
      buildAssignmentStateFilter(criteria.getAssignmentState(), params, values, varNames, null, localFilterStr, LogicalDevice.class, ldFieldName.toString());
      buildRoleTypeFilter(criteria.getRoleType(), localFilterStr, params, values, varNames, "LogicalDeviceRole", ldFieldName.toString());
      buildRoleSpecFilter(criteria.getRoleSpec(), localFilterStr, params, values, varNames, "LogicalDeviceRole", ldFieldName.toString());
      buildSpecsFilter(criteria.getLogicalDeviceSpecs(), localFilterStr, params, values, ldFieldName.toString());
      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), localFilterStr, ldFieldName.toString(), f, "LogicalDeviceDAO", params, values, varNames, true);
      endFilter(localFilterStr, filterStr, relationshipType);
    }
  }

  /**
   * Appends the place part of a search for non-null, dirty criteria. A place specification, when
   * given, is matched exactly. Otherwise the site, location, address and address-range flags build
   * an OR group on specification.instanceType. Each flag matches the implementation class name the
   * type registry gives for its geographic interface. Role specification and characteristics
   * follow.
   */
  public static void buildFilter(RelPlaceSearchCriteria placeCriteria,
    List<String> params,
    List<Object> values,
    List<String> varNames,
    StringBuilder filterStr,
    Finder f,
    String fieldName,
    String relationshipType,
    Class relClass,
    String relFieldName)
  {
    if ((placeCriteria != null) && (placeCriteria.isDirty()))
    {
      PlaceSpecification placeSpec =
        placeCriteria.getPlaceSpecification();


      StringBuilder placeFieldName = new StringBuilder();//object field name that will be used for the place
      StringBuilder localFilterStr = new StringBuilder();//where clause

      startFilter(filterStr, f, fieldName, varNames, relationshipType, relClass, relFieldName, placeFieldName);

      buildCriteriaItemFilter(placeCriteria.getName(), localFilterStr, params, values, placeFieldName.toString());
      buildCriteriaItemFilter(placeCriteria.getId(), localFilterStr, params, values, placeFieldName.toString());
      buildCriteriaItemFilter(placeCriteria.getFormattedIdentifier(), localFilterStr, params, values, placeFieldName.toString());
      buildCriteriaItemFilter(placeCriteria.getDescription(), localFilterStr, params, values, placeFieldName.toString());

      if (placeSpec != null)
      {
        // createParam runs here and again inside buildNonCriteriaItemFilter, each appending Param,
        // so the bound name is specParamParamParam when no clash occurs.
        String specParam = QueryHelper.createParam(params, "specParam");
        buildNonCriteriaItemFilter(localFilterStr, placeSpec, CriteriaOperator.EQUALS, specParam, params, values, placeFieldName + ".specification");
      }
      else
      {
        // When every flag is false, instanceTypefilterStr stays empty and no type restriction is
        // added.
        StringBuilder instanceTypefilterStr = new StringBuilder();
        if (placeCriteria.getSite())
        {
          String str = CriteriaOperator.translateStringMatch(placeFieldName + ".specification.instanceType", "site", CriteriaOperator.CONTAINS_IGNORE_CASE, false);
          instanceTypefilterStr.append((instanceTypefilterStr.length() == 0 ? str : " OR " + str));
          params.add("site");
          values.add(PersistenceHelper.getTypeRegistry().classFor(GeographicSite.class).getName());
        }

        if (placeCriteria.getLocationId())
        {
          String str = CriteriaOperator.translateStringMatch(placeFieldName + ".specification.instanceType", "locationId", CriteriaOperator.CONTAINS_IGNORE_CASE, false);
          instanceTypefilterStr.append((instanceTypefilterStr.length() == 0 ? str : " OR " + str));
          params.add("locationId");
          values.add(PersistenceHelper.getTypeRegistry().classFor(GeographicLocation.class).getName());
        }

        if (placeCriteria.getAddress())
        {
          String str = CriteriaOperator.translateStringMatch(placeFieldName + ".specification.instanceType", "address", CriteriaOperator.CONTAINS_IGNORE_CASE, false);
          instanceTypefilterStr.append((instanceTypefilterStr.length() == 0 ? str : " OR " + str));
          params.add("address");
          values.add(PersistenceHelper.getTypeRegistry().classFor(GeographicAddress.class).getName());
        }

        if (placeCriteria.getAddressRange())
        {
          String str = CriteriaOperator.translateStringMatch(placeFieldName + ".specification.instanceType", "addressrange", CriteriaOperator.CONTAINS_IGNORE_CASE, false);
          instanceTypefilterStr.append((instanceTypefilterStr.length() == 0 ? str : " OR " + str));
          params.add("addressrange");
          values.add(PersistenceHelper.getTypeRegistry().classFor(GeographicAddressRange.class).getName());
        }
        // Joins the type group to earlier conditions with AND, or starts the clause with it.
        if (localFilterStr.length() > 0 && instanceTypefilterStr.length() > 0)
        {
          localFilterStr.append(" AND " + instanceTypefilterStr);
        }
        else
        {
          localFilterStr.append(instanceTypefilterStr);
        }
      }

      buildRoleSpecFilter(placeCriteria.getRoleSpec(), localFilterStr, params, values, varNames, "PlaceRole", placeFieldName.toString());
      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(placeCriteria.getCharacteristicData(), localFilterStr, placeFieldName.toString(), f, "GeographicPlaceDAO", params, values, varNames, true);
      endFilter(localFilterStr, filterStr, relationshipType);
    }
  }

  /**
   * Writes the connecting AND into filterStr, always adds the joins to the finder, and returns the
   * final alias by appending it to returnFieldName, which should therefore be empty on entry.
   */
  public static void startFilter(StringBuilder filterStr, Finder f, String fieldName, List<String> varNames, String relationshipType,
    Class relClass, String relFieldName, StringBuilder returnFieldName)
  {
    if (filterStr.length() > 0)
    {
      filterStr.append(" AND ");
    }

    String tempFieldName = addJPQLJoins(f, fieldName, relFieldName, varNames, relationshipType);
    returnFieldName.append(tempFieldName);
  }

  /**
   * Same as above, but when addJoinsToFinder is false the caller's fieldName is returned as the
   * alias unchanged.
   */
  public static void startFilter(StringBuilder filterStr, Finder f, String fieldName, List<String> varNames, String relationshipType,
    Class relClass, String relFieldName, StringBuilder returnFieldName, boolean addJoinsToFinder)
  {
    if (filterStr.length() > 0)
    {
      filterStr.append(" AND ");
    }
    String tempFieldName = fieldName;
    if (addJoinsToFinder)
      tempFieldName = addJPQLJoins(f, fieldName, relFieldName, varNames, relationshipType);
    returnFieldName.append(tempFieldName);
  }

  /**
   * Appends localFilterStr to filterStr in parentheses unless it is null or blank. One-to-many and
   * many-to-many relations get a space after the opening parenthesis. relationType is read, and
   * must be non-null, only when there is a clause to append.
   */
  public static void endFilter(StringBuilder localFilterStr, StringBuilder filterStr, String relationType)
  {
    if ((localFilterStr != null) && (!localFilterStr.toString().trim().equals("")))
    {
      filterStr.append("(");
      if ((relationType.equalsIgnoreCase(ONE_TO_MANY)) ||
        (relationType.equalsIgnoreCase(MANY_TO_MANY)))
      {
        filterStr.append((localFilterStr.length() == 0 ? localFilterStr + " )" : " " + localFilterStr + " )"));
      }
      else
      {
        filterStr.append(localFilterStr + " )");
      }
    }
  }

  /**
   * Admin-state equality on the root alias o.
   */
  public static void buildAdminStateFilter(InventoryState adminState,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values)
  {
    buildAdminStateFilter(adminState, filterStr, params, values, DEFAULT_PREFIX);
  }

  /**
   * A null state adds nothing; otherwise the state is bound under a unique adminStateParam name.
   */
  public static void buildAdminStateFilter(InventoryState adminState,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values, String fieldName)
  {

    if (adminState != null)
    {
      //add end of an "and" clause
      if (filterStr.length() > 0)
      {
        filterStr.append(" AND ");
      }

      // createParam does not register the name, so it is added right after, together with its
      // value.
      String itemNameParam = createParam(params, ADMIN_STATE);

      filterStr.append(fieldName + ".adminState = :" + itemNameParam);
      params.add(itemNameParam);
      values.add(adminState);
    }
  }

  /**
   * Matches the specification entity on the root alias o.
   */
  public static void buildSpecificationFilter(Specification spec,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values)
  {
    buildSpecificationFilter(spec, filterStr, params, values, DEFAULT_PREFIX);

  }

  /**
   * Matches fieldName's specification entity for equality; a null spec adds nothing.
   */
  public static void buildSpecificationFilter(Specification spec,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values, String fieldName)
  {

    if (spec != null)
    {
      //add end of an "and" clause
      if (filterStr.length() > 0)
      {
        filterStr.append(" AND ");
      }
      String itemNameParam = createParam(params, "spec");

      filterStr.append(fieldName + ".specification = :" + itemNameParam);
      params.add(itemNameParam);
      values.add(spec);
    }

  }

  /**
   * Specification-name filter on the root alias o.
   */
  public static void buildSpecificationFilter(CriteriaItem item,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values)
  {
    buildSpecificationFilter(item, filterStr, params, values, DEFAULT_PREFIX);
  }

  /**
   * Matches specification.name with the item's operator under the fixed parameter name spec. The
   * path is written without an alias prefix, and the value must be a String.
   */
  private static void buildSpecificationFilter(CriteriaItem item,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values, String fieldName)
  {
    if (item != null)
    {
      if (filterStr.length() > 0)
      {
        filterStr.append(" AND ");
      }
      String value = (String)item.getValue();

      filterStr.append(CriteriaOperator.translateStringMatch("specification.name",
        "spec", item.getOperator()));
      params.add("spec");
      values.add(value);
    }
  }

  /**
   * Binds paramValue on the root alias o.
   */
  public static void buildNonCriteriaItemFilter(StringBuilder filterString,
    Object paramValue,
    CriteriaOperator operator,
    String paramName,
    List<String> params,
    List<Object> values)
  {
    buildNonCriteriaItemFilter(filterString,
      paramValue,
      operator,
      paramName,
      params,
      values,
      DEFAULT_PREFIX);
  }

  /**
   * Appends an operator comparison between fieldName and a uniquely named parameter. A null value
   * or field adds and binds nothing, although the name is computed first.
   */
  public static void buildNonCriteriaItemFilter(StringBuilder filterStr,
    Object paramValue,
    CriteriaOperator operator,
    String paramName,
    List<String> params,
    List<Object> values, String fieldName)
  {

    paramName = createParam(params, paramName);
    if (paramValue != null && fieldName != null)
    {
      String str = CriteriaOperator.translateStringMatch(fieldName,
        paramName,
        operator,
        false);

      filterStr.append(
        (filterStr.length() == 0 ? str : " AND " + str));
      params.add(paramName);
      values.add(paramValue);
    }
  }

  /**
   * Numeric twin of buildNonCriteriaItemFilter, using CriteriaOperator.translateNumericMatch.
   */
  public static void buildNonCriteriaItemNumericFilter(StringBuilder filterStr,
    Object paramValue,
    CriteriaOperator operator,
    String paramName,
    List<String> params,
    List<Object> values, String fieldName)
  {

    paramName = createParam(params, paramName);
    if (paramValue != null && fieldName != null)
    {
      String str = CriteriaOperator.translateNumericMatch(fieldName,
        paramName,
        operator,
        false);

      filterStr.append(
        (filterStr.length() == 0 ? str : " AND " + str));
      params.add(paramName);
      values.add(paramValue);
    }
  }

  /**
   * Role-specification filter on the root alias o.
   */
  public static void buildRoleSpecFilter(CriteriaItem roleSpec, StringBuilder filterStr, List<String> params, List<Object> values, List<String> variableNames, String roleClass)
  {
    buildRoleSpecFilter(roleSpec, filterStr, params, values, variableNames,
      roleClass, DEFAULT_PREFIX);
  }

  /**
   * Appends an EXISTS subquery over roleClass that requires a role whose roleEnabled is the entity
   * at fieldName and whose specification matches. A Specification value is compared as an entity.
   * Any other value is compared with specification.name using the item's operator, or EQUALS when
   * none is set. A null item adds nothing.
   */
  private static void buildRoleSpecFilter(CriteriaItem roleSpec,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values,
    List<String> variableNames, String roleClass, String fieldName)
  {
    if (roleSpec != null)
    {
      if (filterStr.length() > 0)
      {
        filterStr.append(" AND ");
      }
      String varName = createUniqueVariableName(variableNames, "role");
      String specParamName = createParam(params, "role");

      filterStr.append(" Exists ( ");
      filterStr.append("Select " + varName + "  from " + roleClass + " " + varName + " where ");

      filterStr.append("(" + varName + ".roleEnabled = " + fieldName + " AND ");
      CriteriaOperator criteriaOperator = roleSpec.getOperator();
      if (criteriaOperator == null)
      {
        criteriaOperator = CriteriaOperator.EQUALS;
      }

      // The operator is ignored for Specification values, which always compare by equality.
      if (roleSpec.getValue() instanceof Specification)
      {
        filterStr.append(varName + ".specification =:" + specParamName);
      }
      else
      {
        filterStr.append(" "
          + CriteriaOperator.translateStringMatch(varName
          + ".specification.name", specParamName, criteriaOperator,
          false));

      }

      filterStr.append(")");
      filterStr.append(")");

      params.add(specParamName);
      values.add(roleSpec.getValue());
    }
  }

  /**
   * Like buildRoleSpecFilter, but tests specification.roleType for equality with the given
   * RoleType on fieldName; a null role type adds nothing.
   */
  public static void buildRoleTypeFilter(RoleType roleTypeCriteria,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values,
    List<String> variableNames,
    String roleClass,
    String fieldName)
  {
    if (roleTypeCriteria == null) return;

    if (filterStr.length() > 0)
    {
      filterStr.append(" AND ");
    }
    String varName = QueryHelper.createUniqueVariableName(variableNames, "roleType");
    String roleTypeParam = QueryHelper.createParam(params, "roleType");

    filterStr.append(" Exists ( ");
    filterStr.append("Select " + varName + "  from " + roleClass + " " + varName + " where ");

    filterStr.append("(" + varName + ".roleEnabled = " + fieldName + " AND ");
    filterStr.append(" "
      + CriteriaOperator.translateStringMatch(varName + ".specification.roleType",
      roleTypeParam, CriteriaOperator.EQUALS, false));

    filterStr.append(")");
    filterStr.append(")");

    params.add(roleTypeParam);
    values.add(roleTypeCriteria);
  }

  /**
   * Same as the overload above, written on the root alias o.
   */
  public static void buildRoleTypeFilter(RoleType roleTypeCriteria,
    StringBuilder filterStr,
    List<String> params,
    List<Object> values,
    List<String> variableNames,
    String roleClass)
  {
    if (roleTypeCriteria == null) return;

    if (filterStr.length() > 0)
    {
      filterStr.append(" AND ");
    }
    String varName = QueryHelper.createUniqueVariableName(variableNames, "roleType");
    String roleTypeParam = QueryHelper.createParam(params, "roleType");

    filterStr.append(" Exists ( ");
    filterStr.append("Select " + varName + "  from " + roleClass + " " + varName + " where ");

    filterStr.append("(" + varName + ".roleEnabled = " + DEFAULT_PREFIX + " AND ");
    filterStr.append(" "
      + CriteriaOperator.translateStringMatch(varName + ".specification.roleType",
      roleTypeParam, CriteriaOperator.EQUALS, false));

    filterStr.append(")");
    filterStr.append(")");

    params.add(roleTypeParam);
    values.add(roleTypeCriteria);
  }

  /**
   * Specification-list filter on the root alias o.
   */
  public static void buildSpecsFilter(Specification[] specs, StringBuilder filterStr, List<String> params, List<Object> values)
  {
    buildSpecsFilter(specs, filterStr, params, values, DEFAULT_PREFIX);
  }

  /**
   * Restricts fieldName's specification to the given set by entity id; a null or empty array adds
   * nothing. Two specifications produce specification.entityId IN
   * (:specEntityId0Param,:specEntityId1Param) when those names are free.
   */
  private static void buildSpecsFilter(Specification[] specs, StringBuilder filterStr, List<String> params, List<Object> values, String fieldName)
  {
    if (specs != null && specs.length > 0)
    {
      if (filterStr.length() > 0)
      {
        filterStr.append(" AND ");
      }

      // The not-null test explicitly leaves out entities without a specification.
      filterStr.append(fieldName + ".specification is not null AND ");
      filterStr.append(fieldName + ".specification.entityId IN (");
      for (int i = 0; i < specs.length; i++)
      {
        if (i > 0) filterStr.append(",");
        String paramEntityId = createParam(params, "specEntityId" + i);
        filterStr.append(":" + paramEntityId);
        // The bound value is the specification's entity id as a long, not the Specification
        // object.
        long value = specs[i].getEntityId();
        params.add(paramEntityId);
        values.add(value);
      }
      filterStr.append(")");
    }
  }

  /**
   * IN filter on the root alias o.
   */
  public static void buildFilterForINClause(StringBuilder filterStr,
    Object[] entityArray,
    List<String> params,
    List<Object> values,
    String columnName)
  {
    buildFilterForINClause(filterStr, entityArray, params, values, columnName, null);
  }

  /**
   * Binds each array element under a unique parameter derived from columnName. One element gives a
   * simple equality. More are split into IN lists of at most 1000 parameters joined by OR, so 2500
   * elements yield lists of 1000, 1000 and 500. A blank prefix defaults to o., and any other
   * prefix must carry its own trailing dot. No leading AND is written.
   */
  public static void buildFilterForINClause(StringBuilder filterStr,
    Object[] entityArray,
    List<String> params,
    List<Object> values,
    String columnName, String columnPrefix)
  {
    int j = 0; //count
    if (columnPrefix == null || columnPrefix.trim().equals(""))
    {
      columnPrefix = DEFAULT_PREFIX + ".";
    }

    // A single element short-circuits to equality and returns before any IN text is written.
    if (entityArray != null && entityArray.length == 1)
    {
      String paramName;
      paramName = QueryHelper.createParam(params, columnName);
      filterStr.append(columnPrefix + columnName + " = :" + paramName);
      params.add(paramName);
      values.add(entityArray[0]);
      return;

    }
    filterStr.append("(" + columnPrefix + columnName + " IN (");

    for (int i = 0; i < entityArray.length; i++)
    {
      if (j == 1000)
      {
        j = 0;
        // Closing one list and opening the next with OR keeps each list within 1000 parameters.
        filterStr.append(") OR " + columnPrefix + columnName + " IN (");
      }
      if (j > 0)
      {
        filterStr.append(",");
      }
      String paramName;
      // Names are registered as they are made, so each createParam call sees the previous name:
      // entityIdParam, entityIdParam1, entityIdParam2 for a list that starts empty.
      paramName = QueryHelper.createParam(params, columnName);
      filterStr.append(":" + paramName);
      params.add(paramName);
      values.add(entityArray[i]);
      j++;
    }
    filterStr.append("))");
  }

  /**
   * Appends the network part of a search for non-null, dirty criteria, on the alias from
   * startFilter. Besides id, name, description, specification, role specification, specification
   * list and characteristics, it matches node and edge names and ids through a NetNodeNetEdgeRel
   * variable. It also compares topology, ring type and protection type for equality.
   */
  public static void buildFilter(NetworkSearchCriteria criteria,
    List<String> params,
    List<Object> values,
    List<String> varNames,
    StringBuilder filterStr,
    Finder f,
    String fieldName,
    String relationshipType,
    Class relClass,
    String relFieldName)
  {

    if ((criteria != null) && (criteria.isDirty()))
    {
      CriteriaItem id = criteria.getId();
      CriteriaItem name = criteria.getName();
      CriteriaItem description = criteria.getDescription();

      NetworkSpecification spec = criteria.getNetworkSpecification();
      CriteriaItem roleSpec = criteria.getRoleSpec();
      CriteriaItem nodeId = criteria.getNetworkNodeId();
      CriteriaItem nodeName = criteria.getNetworkNodeName();
      CriteriaItem edgeId = criteria.getNetworkEdgeId();
      CriteriaItem edgeName = criteria.getNetworkEdgeName();
      CriteriaItem node = criteria.getNode();
      CriteriaItem edge = criteria.getEdge();
      NetworkSpecification[] specs = criteria.getNetworkSpecs();
      criteria.getCharacteristicData();

      StringBuilder networkFieldName = new StringBuilder();//object field name that will be used for the network
      StringBuilder localFilterStr = new StringBuilder();//where clause

      startFilter(filterStr, f, fieldName, varNames, relationshipType, relClass, relFieldName, networkFieldName);

      buildCriteriaItemFilter(name, localFilterStr, params, values, networkFieldName.toString());
      buildCriteriaItemFilter(id, localFilterStr, params, values, networkFieldName.toString());
      buildCriteriaItemFilter(description, localFilterStr, params, values, networkFieldName.toString());
      if (spec != null)
      {
        buildNonCriteriaItemFilter(localFilterStr, spec, CriteriaOperator.EQUALS, "specParam", params, values, networkFieldName + ".specification");
      }
      buildRoleSpecFilter(roleSpec, localFilterStr, params, values, varNames, "NetworkRole", networkFieldName.toString());
      buildSpecsFilter(specs, localFilterStr, params, values, networkFieldName.toString());
      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), localFilterStr, networkFieldName.toString(), f, "NetworkDAO", params, values, varNames, true );

      String nodeIdString = null;
      CriteriaOperator nodeIdOperator = null;
      // The network node id criterion takes precedence over the node criterion; edges follow the
      // same rule below.
      if (nodeId != null && nodeId.isValueSet())
      {
        nodeIdString = (String)(nodeId.getValue());
        nodeIdOperator = nodeId.getOperator();

      }
      else if (node != null && node.isValueSet())
      {
        nodeIdString = (String)(node.getValue());
        nodeIdOperator = node.getOperator();
      }
      String edgeIdString = null;
      CriteriaOperator edgeIdOperator = null;
      if (edgeId != null && edgeId.isValueSet())
      {
        edgeIdString = (String)(edgeId.getValue());
        edgeIdOperator = edgeId.getOperator();
      }
      else if (edge != null && edge.isValueSet())
      {
        edgeIdString = (String)(edge.getValue());
        edgeIdOperator = edge.getOperator();
      }
      // Tracks whether vNetNodeNetEdgeRel has been added to the finder, so the variable is
      // declared once however many node and edge conditions use it.
      boolean netNodeNetEdgeRelVarAdded = false;
      if (nodeName != null && nodeName.isValueSet())
      {
        if (localFilterStr.length() > 0)
        {
          localFilterStr.append(" AND ");
        }
        String value = (String)(nodeName.getValue());
        StringBuilder nodeFilter = new StringBuilder(" ");
        nodeFilter.append(CriteriaOperator.translateStringMatch("vNetNodeNetEdgeRel.networkNode.name",
          "pNetworkNodeName", nodeName.getOperator(), false));
        // Ties the relation row to sbr_networkedgevar1, the alias addJPQLJoins produces for a
        // first relation segment named networkEdge when that name is free. These conditions depend
        // on startFilter having made that join.
        nodeFilter.append(" AND vNetNodeNetEdgeRel.networkEdge = sbr_networkedgevar1 ");
        localFilterStr.append(nodeFilter);
        // The parameter names here are fixed, not made unique with createParam.
        params.add("pNetworkNodeName");
        values.add(value);
        if (!netNodeNetEdgeRelVarAdded)
        {
          f.addVariable(NetNodeNetEdgeRel.class, "vNetNodeNetEdgeRel");
          netNodeNetEdgeRelVarAdded = true;
        }
      }
      if (edgeName != null && edgeName.isValueSet())
      {
        if (localFilterStr.length() > 0)
        {
          localFilterStr.append(" AND ");
        }
        String value = (String)(edgeName.getValue());
        StringBuilder edgeFilter = new StringBuilder(" ");
        edgeFilter.append(CriteriaOperator.translateStringMatch("vNetNodeNetEdgeRel.networkEdge.name",
          "pNetworkEdgeName", edgeName.getOperator(), false));
        edgeFilter.append(" AND vNetNodeNetEdgeRel.networkEdge = sbr_networkedgevar1 ");
        localFilterStr.append(edgeFilter);
        params.add("pNetworkEdgeName");
        values.add(value);
        if (!netNodeNetEdgeRelVarAdded)
        {
          f.addVariable(NetNodeNetEdgeRel.class, "vNetNodeNetEdgeRel");
          netNodeNetEdgeRelVarAdded = true;
        }
      }

      if (nodeIdString != null)
      {
        if (localFilterStr.length() > 0)
        {
          localFilterStr.append(" AND ");
        }
        StringBuilder nodeFilter = new StringBuilder(" ");
        nodeFilter.append(CriteriaOperator.translateStringMatch("vNetNodeNetEdgeRel.networkNode.id",
          "pNetworkNode", nodeIdOperator, false));
        nodeFilter.append(" AND vNetNodeNetEdgeRel.networkEdge = sbr_networkedgevar1 ");
        localFilterStr.append(nodeFilter);
        params.add("pNetworkNode");
        values.add(nodeIdString);
        if (!netNodeNetEdgeRelVarAdded)
        {
          f.addVariable(NetNodeNetEdgeRel.class, "vNetNodeNetEdgeRel");
          netNodeNetEdgeRelVarAdded = true;
        }

      }
      if (edgeIdString != null)
      {
        if (localFilterStr.length() > 0)
        {
          localFilterStr.append(" AND ");
        }
        StringBuilder edgeFilter = new StringBuilder(" ");
        edgeFilter.append(CriteriaOperator.translateStringMatch("vNetNodeNetEdgeRel.networkEdge.id",
          "pNetworkEdge", edgeIdOperator, false));
        edgeFilter.append(" AND vNetNodeNetEdgeRel.networkEdge = sbr_networkedgevar1 ");
        localFilterStr.append(edgeFilter);
        params.add("pNetworkEdge");
        values.add(edgeIdString);
        if (!netNodeNetEdgeRelVarAdded)
        {
          f.addVariable(NetNodeNetEdgeRel.class, "vNetNodeNetEdgeRel");
        }
      }
      // Topology, ring type and protection type are bound under the fixed names pNWTopology,
      // pRingType and pProtectionType.
      if(criteria.getNetworkTopology()!= null)
      {
        NetworkTopology nwTopology = criteria.getNetworkTopology();
        if (localFilterStr.length() > 0)
        {
          localFilterStr.append(" AND ");
        }
      localFilterStr.append(networkFieldName.toString() + ".networkTopology = :pNWTopology");
      params.add("pNWTopology");
      values.add(nwTopology);
      }
      if(criteria.getRingType() != null)
      {
        RingType ringType = criteria.getRingType();
        if (localFilterStr.length() > 0)
        {
          localFilterStr.append(" AND ");
        }
     localFilterStr.append(networkFieldName.toString() + ".ringType = :pRingType");
     params.add("pRingType");
     values.add(ringType);
      }
      if(criteria.getProtectionType() != null)
     {
       ProtectionType protectionType = criteria.getProtectionType();
       if (localFilterStr.length() > 0)
       {
         localFilterStr.append(" AND ");
       }
     localFilterStr.append(networkFieldName.toString() + ".protectionType = :pProtectionType");
     params.add("pProtectionType");
     values.add(protectionType);
     }
     endFilter(localFilterStr, filterStr, relationshipType);
    }
  }

  /**
   * Restricts o to resources named by consumer records whose entityId is one of the reservations'
   * ids and whose entityClass is like the reservation class's simple name plus DAO. The resource
   * class must have consumer data in the type registry, or IllegalArgumentException is raised.
   */
  public static void buildReservationFilter(List<Reservation> reservations,
    StringBuilder filter, Class<? extends ConsumableResource> resourceClass,
    List<String> params, List<Object> values)
  {
    StringBuffer entitiesString = new StringBuffer();
    Long[] entityIdArray = new Long[reservations.size()];
    for (int i = 0; i < reservations.size(); i++)
    {
      entityIdArray[i] = reservations.get(i).getEntityId();
      entitiesString.append(String.valueOf(entityIdArray[i]));
      if (i != reservations.size() - 1)
      {
        entitiesString.append(",");
      }
    }
    TypeRegistry tr = PersistenceHelper.getTypeRegistry();
    Class resource = tr.interfaceFor(resourceClass);
    ConsumerData data = null;
    data = (ConsumerData) (tr.getConsumerMap().get(resource));
    if (data == null)
    {
      throw new IllegalArgumentException("Invalid Resource Class");
    }
    Class reservationClass = data.getReservationClass();
    Class consumerClass = data.getConsumerClass();
    String attribute = data.getAttribute();
    // Utils.checkBlank on the trimmed text decides whether an AND is needed.
    if (!Utils.checkBlank(filter.toString().trim()))
    {
      filter.append(" AND ");
    }
    filter.append("o.entityId  IN ( SELECT ");
    filter.append("consumer.");
    filter.append(attribute);
    filter.append(".entityId");
    filter.append(" FROM ");
    filter.append(consumerClass.getSimpleName());
    filter.append(" consumer where ");
    // Writes the id condition on the consumer alias: one reservation gives consumer.entityId =
    // :entityIdParam, more give chunked IN lists.
    buildFilterForINClause(filter,entityIdArray,params,values,"entityId","consumer.");
    // The class name is written into the query as a literal, not as a parameter.
    filter.append(" AND consumer.entityClass LIKE ");
    filter.append("'");
    filter.append(reservationClass.getSimpleName());
    filter.append("DAO' )");

  }

  /**
   * Adds the joins that reach the related entity and returns the alias of the last one. For
   * one-to-many and many-to-many, o.fieldName is joined as sbr_<field>var0, and each dot-separated
   * segment of relFieldName, which must be non-null there, is chained on with aliases numbered
   * from 1. For example, networks with networkEdge gives o.networks sbr_networksvar0, then
   * sbr_networksvar0.networkEdge sbr_networkedgevar1. Those aliases are not registered in
   * varNames. For other relationships, fieldName itself is split and chained, and its aliases are
   * registered.
   */
  private static String addJPQLJoins(Finder finder, String fieldName, String relFieldName, List<String> varNames, String relationshipType)
  {
    String returnFieldName = null;
    if ((relationshipType.equals(ONE_TO_MANY)) || (relationshipType.equals(MANY_TO_MANY)))
    {
      String[] varsArray = null;
      if (relFieldName != null)
        varsArray = relFieldName.split("\\.");

      // createUniqueVariableName strips the leading space from the base; the index is appended
      // after uniqueness has been settled.
      String mainAlias = QueryHelper.createUniqueVariableName(varNames, " sbr_" + fieldName.toLowerCase(), false) + "0";
      String left = mainAlias;
      finder.addJPQLJoin("o." + fieldName + " " + mainAlias);
      for (int i = 0; i < varsArray.length; i++)
      {
        String right = QueryHelper.createUniqueVariableName(varNames, " sbr_" + varsArray[i].toLowerCase(), false) + (i+1);
        finder.addJPQLJoin(false, left + "." + varsArray[i] + " " + right);
        left = right;
      }
      returnFieldName = left;

    }
    else
    {
      String[] varsArray = null;
      if (fieldName != null)
        varsArray = fieldName.split("\\.");

      // Starting from an empty list, logicalDevice.specification joins o.logicalDevice
      // sbr_logicaldevicevar0, then sbr_logicaldevicevar0.specification sbr_specificationvar2; the
      // number is the segment position plus one.
      String mainAlias = QueryHelper.createUniqueVariableName(varNames, " sbr_" + varsArray[0].toLowerCase(), true) + "0";
      String left = mainAlias;

      finder.addJPQLJoin("o." + varsArray[0] + " " + mainAlias);

      if (varsArray.length > 1)
      {
        for (int i = 1; i < varsArray.length; i++)
        {
          String right = QueryHelper.createUniqueVariableName(varNames, " sbr_" + varsArray[i].toLowerCase(), true) + (i+1);
          finder.addJPQLJoin(false, left + "." + varsArray[i] + " " + right);
          left = right;
        }
      }
      returnFieldName = left;

    }

    return returnFieldName;
  }

  /**
   * Adds id, name and description text filters from the criteria on the root alias o, then the
   * specification filter item. Parameter names are param_ plus the item name with dots turned into
   * underscores and do not pass through createParam. The items' operators must be ones
   * translateStringMatch accepts.
   */
  public static void applyAdditionalFilter(InventorySearchCriteria criteria, StringBuilder filterStr,
    List<String> params,
    List<Object> values)
  {

    CriteriaItem idCriteria = criteria.getIdFilter();
    String param = "";
    String filter = "";
    if (idCriteria != null)
    {
      // Replace . with _as jpql does not allow . in param names
      param = "param_" + idCriteria.getName().replaceAll("\\.", "_");
      Object value = idCriteria.getValue();
      filter = translateStringMatch(DEFAULT_PREFIX + "." + ID, param, idCriteria.getOperator(),
        false, value, params, values);
      if (filter != null)
      {
        if (filterStr.length() > 0)
          filterStr.append(" AND ");
        filterStr.append(filter);
      }
    }

    idCriteria = criteria.getNameFilter();

    if (idCriteria != null)
    {
      //Replace . with _as jpql does not allow . in param names
      param = "param_" + idCriteria.getName().replaceAll("\\.", "_");
      Object value = idCriteria.getValue();
      filter = translateStringMatch(DEFAULT_PREFIX + "." + NAME, param, idCriteria.getOperator(),
        false, value, params, values);
      if (filter != null)
      {
        if (filterStr.length() > 0)
          filterStr.append(" AND ");
        filterStr.append(filter);
      }
    }

    idCriteria = criteria.getDescriptionFilter();

    if (idCriteria != null)
    {
      //replace . with _ as jpql does not allow . in param names
      param = "param_" + idCriteria.getName().replaceAll("\\.", "_");
      Object value = idCriteria.getValue();
      filter = translateStringMatch(DEFAULT_PREFIX + "." + DESCRIPTION, param, idCriteria.getOperator(),
        false, value, params, values);
      if (filter != null)
      {
        if (filterStr.length() > 0)
          filterStr.append(" AND ");
        filterStr.append(filter);
      }
    }
   buildCriteriaItemFilter(criteria.getSpecificationFilter(), filterStr, params, values);

  }

  /**
   * Turns free text into admin-state equalities. Each InventoryState whose localized message, or
   * raw value when there is none, contains the text ignoring case adds an OR'd equality on
   * o.adminState. A null or empty filter adds nothing.
   */
  public static void applyAdditionalAdminStateFilter(InventorySearchCriteria criteria, StringBuilder filterStr, List<String> params, List<Object> values)
  {

    if (criteria.getAdminStateFilter() != null && !criteria.getAdminStateFilter().equals(""))
    {
      StringBuilder filter = new StringBuilder();
      filter.append("(");
      // States are visited in InventoryState.values() order, so the OR terms and their parameters
      // follow declaration order.
      for (InventoryState e : InventoryState.values())
      {
        String localizedValue = MessageResource.getMessage(e);
        if (localizedValue == null || localizedValue.equals(""))
        {
          localizedValue = e.getValue();
        }
        localizedValue = localizedValue.toUpperCase();
        if (localizedValue.contains(criteria.getAdminStateFilter().toUpperCase()))
        {
          if (filter.length() > 1)
          {
            filter.append(" OR ");
          }
          String itemNameParam = createParam(params, ADMIN_STATE);
          filter.append(DEFAULT_PREFIX + "." + ADMIN_STATE + " = :" + itemNameParam);
          params.add(itemNameParam);
          values.add(e);
        }
      }
      // No state matched the filter text, so exclude every state and let nothing match.
      if (filter.length() < 2)
      {
        // Every state is bound under its own adminStateParam-based name, so the list covers all of
        // InventoryState.values().
        filter.append(DEFAULT_PREFIX + "." + ADMIN_STATE + " NOT IN (");
        int i = 0;
        for (InventoryState e : InventoryState.values())
        {
          if (i > 0)
          {
            filter.append(",");
          }
          i++;
          String paramName = createParam(params, ADMIN_STATE);
          filter.append(":" + paramName);
          params.add(paramName);
          values.add(e);
        }
        filter.append(")");
      }
      filter.append(")");
      if (filterStr.length() > 0 && filter.length() > 2)
      {
        filterStr.append(" AND ");
      }
      if (filter.length() > 2)
        filterStr.append(filter);

    }
  }

  /**
   * Condition-aware assignment filter on the root alias o.
   */
  public static void buildAssignmentStateFilterWithConditions (AssignmentState assignmentState,
    ConditionType conditionType,
    List<String> paramNames,
    List<Object> paramValues,
    List<String> variableNames,
    List<Class> variableClasses,
    StringBuilder filterStr,
    Class<? extends ConsumableResource> resourceClass)
  {

 buildAssignmentStateFilterWithConditions ( assignmentState,
 conditionType,
paramNames,
 paramValues,
variableNames,
variableClasses,
filterStr,
resourceClass,
   DEFAULT_PREFIX);

  }

  /**
   * Appends a clause selecting resources under a live condition of conditionType, with endDate
   * after now, combined with the assignment state. Both the state and the condition type must be
   * non-null, or nothing is added. The other arguments are checked with Utils.checkNull, and a
   * resource class without consumer data raises IllegalArgumentException.
   */
  public static void buildAssignmentStateFilterWithConditions (AssignmentState assignmentState,
    ConditionType conditionType,
    List<String> paramNames,
    List<Object> paramValues,
    List<String> variableNames,
    List<Class> variableClasses,
    StringBuilder filterStr,
    Class<? extends ConsumableResource> resourceClass,
    String fieldName)
{
  //if the value is null then do nothing
  if(assignmentState==null || conditionType == null )
  {
    return;
  }

  Utils.checkNull(assignmentState,
    "System.requiredValueNotFound", new Object[]{"assignmentState"});
  Utils.checkNull(paramNames,
    "System.requiredValueNotFound", new Object[]{"paramNames"});
  Utils.checkNull(paramValues,
    "System.requiredValueNotFound", new Object[]{"paramValues"});
  Utils.checkNull(variableNames,
    "System.requiredValueNotFound", new Object[]{"variableNames"});
  Utils.checkNull(variableClasses,
    "System.requiredValueNotFound", new Object[]{"variableClasses"});
  Utils.checkNull(filterStr,
    "System.requiredValueNotFound", new Object[]{"filterStr"});
  Utils.checkNull(resourceClass,
    "System.requiredValueNotFound", new Object[]{"resourceClass"});

  TypeRegistry tr = PersistenceHelper.getTypeRegistry();
  Class resource = tr.interfaceFor(resourceClass);
  ConsumerData data = null;
  data = (ConsumerData) (tr.getConsumerMap().get(resource));
  if (data == null)
  {
  throw new IllegalArgumentException("Invalid Resource Class");
  }
  Class conditionClass = data.getConditionClass();
  if (filterStr.length() > 0)
  {
    filterStr.append(" AND ");
  }
  StringBuilder filter = new StringBuilder();
  if (assignmentState == AssignmentState.UNASSIGNED)
  {
    // resources under the given condition that have no assignment in an occupied state
    StringBuilder assignmentFilter = new StringBuilder();
    String pCurrentDate_ = createParam(paramNames, "pCurrentDate_");
    String pBlockedType_ = createParam(paramNames, "pBlockedType_");
        String joinClassName = data.getConsumerClass().getSimpleName();
        String assignmentVar = QueryHelper.createUniqueVariableName(variableNames, "assmt", true);
        String entityColumnName = data.getAttribute();
        String resultClassName = resourceClass.getSimpleName();
        // The NOT EXISTS subquery looks for a consumer row of the resource in one of the listed
        // states, correlated by entityId through the alias p.
        assignmentFilter.append("select distinct p from "+resultClassName+" p, "+joinClassName+" "+assignmentVar+" where " + fieldName+
                ".entityId = p.entityId AND p.entityId="+assignmentVar+"."+entityColumnName+".entityId ");
        assignmentFilter.append(" AND ( "+assignmentVar+".adminState = :pState1 OR "+assignmentVar+".adminState = :pState2 OR "+assignmentVar+".adminState = :pState3 ");
        // Telephone numbers count three more states, bound as pState4 to pState6; the pState names
        // are fixed and are added with their values in the same order just below.
        if(resourceClass == TelephoneNumber.class)
        {
           assignmentFilter.append(" OR "+assignmentVar+".adminState = :pState4 OR "+assignmentVar+".adminState = :pState5 OR "+assignmentVar+".adminState = :pState6 ");
        }
        assignmentFilter.append(" )");
        paramNames.add("pState1");
        paramNames.add("pState2");
        paramNames.add("pState3");
        if(resourceClass == TelephoneNumber.class)
        {
           paramNames.add("pState4");
           paramNames.add("pState5");
           paramNames.add("pState6");
        }
        paramValues.add(AssignmentState.ASSIGNED);
        paramValues.add(AssignmentState.PENDING_ASSIGN);
        paramValues.add(AssignmentState.PENDING_UNASSIGN);
        if(resourceClass == TelephoneNumber.class)
        {
           paramValues.add(AssignmentState.DISCONNECTED);
           paramValues.add(AssignmentState.TRANSITIONAL);
           paramValues.add(AssignmentState.PORTED);
        }
        String consumersVar = QueryHelper.createUniqueVariableName(variableNames, "consumer", false);
        filter.append(" ( " + fieldName + ".entityId IN ( ");
        filter.append(" ( SELECT " + consumersVar + "." + data.getAttribute() + ".entityId FROM " + data.getConsumerClass().getSimpleName() + " " +
        consumersVar + ", " + conditionClass.getSimpleName() + " " + consumersVar + "_1");
        filter.append(" WHERE " + consumersVar + "=" + consumersVar + "_1 AND " + consumersVar + ".endDate > :" + pCurrentDate_ + " AND " +
        consumersVar + "_1.type = :" + pBlockedType_ + ")) )");
        // The not-exists test follows the condition subquery, joined with a lowercase and.
        filter.append(" and (not exists ("+assignmentFilter.toString()+"))");
        paramNames.add(pCurrentDate_);
        paramValues.add(Utils.getCurrentDate());
        paramNames.add(pBlockedType_);
        // Despite its name, the pBlockedType_ parameter carries the caller's conditionType here.
        paramValues.add(conditionType);
  }
  else
  {
    // resources under the given condition that are also in the desired assignment state
    String pCurrentDate_ = createParam(paramNames, "pCurrentDate_");
    String pBlockedType_ = createParam(paramNames, "pBlockedType_");
    String consumersVar = QueryHelper.createUniqueVariableName(variableNames, "consumer", false);
    // Requires both the live condition and a current consumer record in the desired state, as in
    // buildAssignmentStateFilter.
    filter.append(" ( " + fieldName + ".entityId  IN ( ");
    filter.append(" ( SELECT " + consumersVar + "." + data.getAttribute() + ".entityId FROM " + data.getConsumerClass().getSimpleName() + " " +
      consumersVar + ", " + conditionClass.getSimpleName() + " " + consumersVar + "_1");
    filter.append(" WHERE " + consumersVar + "=" + consumersVar + "_1 AND " + consumersVar + ".endDate > :" + pCurrentDate_ + " AND " +
      consumersVar + "_1.type = :" + pBlockedType_ + ")))  AND ");

    String pDesiredState_ = createParam(paramNames, "pDesiredState_");
    String assignmentVar = QueryHelper.createUniqueVariableName(variableNames, "assmt", false);
    filter.append(" ( ");
    filter.append(fieldName + ".entityId IN ");
    filter.append(" ( select " + assignmentVar + "." + data.getAttribute() +
      ".entityId from " + data.getConsumerClass().getSimpleName() + " " + assignmentVar +
      " where   ");
    filter.append("    ( " + assignmentVar +
      ".endDate IS NULL OR " + assignmentVar + ".endDate >= :" +
      pCurrentDate_ + ") AND");
    filter.append("    " + assignmentVar + ".adminState = :" + pDesiredState_);
    filter.append("  ) )  ");
    paramNames.add(pCurrentDate_);
    paramValues.add(Utils.getCurrentDate());
    paramNames.add(pDesiredState_);
    paramValues.add(assignmentState);
    paramNames.add(pCurrentDate_);
    paramValues.add(Utils.getCurrentDate());
    paramNames.add(pBlockedType_);
    paramValues.add(conditionType);
  }

  filterStr.append(filter);
}

/**
 * Appends an o.id IN filter listing generated ids, counted from startRanage in steps of
 * incrementValue, or 1 when it is 0. Leading zeros of startRanage, apart from its last character,
 * become a fixed prefix: 0042 with increment 5 gives 0042, 0047, 0052. Normally quantity ids are
 * produced from offset 0. With a RESULTS search policy, the finder's range is reset and the
 * offsets run over the criteria range inclusive. startRanage must parse as a long.
 */
public static void buildIdRangeFilter(String startRanage,int quantity,int incrementValue,StringBuilder filterStr,InventorySearchCriteria criteria, List<String> params,
                                      List<Object> values, InventoryFinder finder)
{
  String leadingZeroes =  "";
  for(int i=0;i<startRanage.length()-1;i++)
  {
    if(startRanage.charAt(i)=='0')
    {
      leadingZeroes=leadingZeroes+"0";
    }
    else
    {
      break;
    }
  }
  if (filterStr.length() > 0)
  {
    filterStr.append(" AND ");
  }

  SearchPolicy sPolicy = criteria.getSearchPolicy();
  long i=0;
  long endRange = quantity;
  boolean firstElement = true;
  if (sPolicy != null && SearchResultsOption.RESULTS.equals(sPolicy.getSearchResultsOption()))
  {
    ((InventoryFinderImpl) finder).resetRange();

    i=criteria.getRange()[0];
    // The loop end is exclusive, so adding 1 includes the criteria's end offset: range {0, 9}
    // produces ten ids.
    endRange = criteria.getRange()[1] + 1;
  }

  filterStr.append("(o.id IN (");

  StringBuilder rangeString = new StringBuilder();
  long startRane = Long.valueOf(startRanage);
  for(int j=0;i < (endRange); i++)
  {
    if(!(firstElement))
    {
      rangeString.append(",");
    }
    else
    {
      firstElement = false;
    }

    String paramName;
    paramName = QueryHelper.createParam(params, "id");
    rangeString.append(":" + paramName);
    params.add(paramName);
    if(incrementValue!=0) {
      // The offset is a long, so the arithmetic is long; the result becomes a string with the
      // prefix, so ids are bound as text.
      values.add(leadingZeroes+(Long.valueOf(startRane + incrementValue*i)).toString());
    } else {
      values.add(leadingZeroes+(Long.valueOf(startRane + i)).toString());
    }
    // Opens a new IN list before the limit is passed, so no list holds more than 1000 parameters;
    // the i + 1 check stops an empty list being opened after the last id.
    if(j==999 && i + 1 < endRange){
      firstElement=true;
      j=0;
       rangeString.append(") OR o.id IN (");
    }
    j++;

  }
  filterStr.append(rangeString);

  filterStr.append("))");
}

/**
 * Returns a condition on fieldName against :parameterName, starting with a space, and registers
 * parameterName with the possibly rewritten value whenever it returns. A null operator, field or
 * parameter name, or an operator outside the cases below such as a numeric one, raises
 * IllegalArgumentException. Begins-with, contains and ends-with forms are written as LIKE with
 * ESCAPE_SQL. Their values get matching wildcards, uppercased for the ignore-case forms, then pass
 * through Utils.escapeSql. CONTAINS_IGNORE_CASE on o.name with ab and parameter p yields
 * UPPER(o.name) LIKE (:p) and binds the escaped %AB%.
 */
public static String translateStringMatch(String fieldName,
  String parameterName,
  CriteriaOperator operator,
  boolean prefixDefaultIdentificationVariable,
  Object value,
  List<String> params,
  List<Object> values)
{
  if (operator == null)
  {
    throw new IllegalArgumentException("invalid null operator ");
  }
  if (fieldName == null)
  {
    throw new IllegalArgumentException("invalid null fieldName ");
  }
  if (parameterName == null)
  {
    throw new IllegalArgumentException("invalid null parameterName ");
  }
  // uim.search.ignoreUpper is read on every call and changes only the o.id cases: when set,
  // case-insensitive equality and begins-with on o.id are written without UPPER around the field.
  boolean ignoreUpper =
    oracle.communications.inventory.api.framework.config.SystemConfig.getInstance()
    .getBooleanProperty("uim.search.ignoreUpper", false);
  String result = " ";
  //lets prefix the id variable name
  if (prefixDefaultIdentificationVariable)
  {
    // The field is prefixed here, and the flag is also handed to
    // CriteriaOperator.translateStringMatch in the delegated cases.
    fieldName = "o." + fieldName;
  }

  String paramName = (":" + parameterName);

  switch (operator)
  {
    case EQUALS:
      result += CriteriaOperator.translateStringMatch(fieldName,
        parameterName, operator, prefixDefaultIdentificationVariable);

      break;

    case NOT_EQUALS:
      result += CriteriaOperator.translateStringMatch(fieldName,
        parameterName, operator, prefixDefaultIdentificationVariable);
      break;

    case BEGINS_WITH:
      value = ((String)value).replaceFirst("_", "\\_");
      result += fieldName + " LIKE " + paramName + " ";
      result += QueryHelper.ESCAPE_SQL;

      break;

    case CONTAINS:
      result += fieldName + " LIKE " + paramName + " ";
      result += QueryHelper.ESCAPE_SQL;
      break;

    case ENDS_WITH:
      result += fieldName + " LIKE " + paramName + " ";
      result += QueryHelper.ESCAPE_SQL;
      break;

    case EQUALS_IGNORE_CASE:
      value = ((String)value).replaceFirst("_", "\\_");
      if (ignoreUpper)
      {
        if (fieldName.equalsIgnoreCase("o.id"))
          result += fieldName + " = " + paramName;
        else
          result += CriteriaOperator.translateStringMatch(fieldName,
            parameterName, operator, prefixDefaultIdentificationVariable);
      }
      else
      {
        result += CriteriaOperator.translateStringMatch(fieldName,
          parameterName, operator, prefixDefaultIdentificationVariable);
      }

      break;

    case NOT_EQUALS_IGNORE_CASE:
      result += CriteriaOperator.translateStringMatch(fieldName,
        parameterName, operator, prefixDefaultIdentificationVariable);
      break;

    case BEGINS_WITH_IGNORE_CASE:

      if (ignoreUpper)
      {
        if (fieldName.equalsIgnoreCase("o.id"))
          result += fieldName + " LIKE " + "(" + paramName + ") ";
        else
          result += "UPPER(" + fieldName + ") LIKE " + "(" + paramName + ") ";
      }
      else
      {
        result += "UPPER(" + fieldName + ") LIKE " + "(" + paramName + ") ";
      }
      result += QueryHelper.ESCAPE_SQL;
      break;

    case CONTAINS_IGNORE_CASE:
      result += "UPPER(" + fieldName + ") LIKE " + "(" + paramName + ") ";
      result += QueryHelper.ESCAPE_SQL;
      break;
    case ENDS_WITH_IGNORE_CASE:
      result += "UPPER(" + fieldName + ") LIKE " + "(" + paramName + ") ";
      result += QueryHelper.ESCAPE_SQL;
      break;
    case LIKE:
      result += CriteriaOperator.translateStringMatch(fieldName,
        parameterName, operator, prefixDefaultIdentificationVariable);
      result += QueryHelper.ESCAPE_SQL;
      // LIKE and NOT_LIKE add no wildcards; their value is passed through Utils.escapeSql as
      // given.
      value = Utils.escapeSql((String)value);
      break;
    case NOT_LIKE:
      result += CriteriaOperator.translateStringMatch(fieldName,
        parameterName, operator, prefixDefaultIdentificationVariable);
      result += QueryHelper.ESCAPE_SQL;
      value = Utils.escapeSql((String)value);
      break;
    default:
      throw new IllegalArgumentException("invalid operator " + operator
        + " for parameter " + parameterName);
  }
  // add the LIKE wildcards to the value
  switch (operator)
  {
    case BEGINS_WITH:
      value = (value + "%");
      value = Utils.escapeSql((String)value);
      break;

    case CONTAINS:
      value = "%" + value + "%";
      value = Utils.escapeSql((String)value);
      break;
    case ENDS_WITH:
      value = "%" + value;
      value = Utils.escapeSql((String)value);
      break;
    case BEGINS_WITH_IGNORE_CASE:
      // Ignore-case variants uppercase the value here while the field is wrapped in UPPER above,
      // so both sides compare in upper case.
      value = ((String)value).toUpperCase() + "%";
      value = Utils.escapeSql((String)value);
      break;
    case CONTAINS_IGNORE_CASE:
      value = "%" + ((String)value).toUpperCase() + "%";
      value = Utils.escapeSql((String)value);
      break;
    case ENDS_WITH_IGNORE_CASE:
      value = "%" + ((String)value).toUpperCase();
      value = Utils.escapeSql((String)value);
      break;
  }

  // The parameter is registered whatever the operator, with the value as rewritten above; every
  // LIKE-style case requires a String value because of the casts.
  params.add(parameterName);
  values.add(value);

  return result;
}

    /**
     * Limits fieldName to rows whose objectState is ACTIVE, INACTIVE or QUEUED, written into the
     * query as enum literals rather than parameters. A null relClass still gets the filter.
     */
    public static void extendBuisinessInteractionCriteriaForRelationships (StringBuilder filterStr, List<String> params, List<Object> values, String fieldName, Class relClass)
    {
    // Only a relation class that has an object state is limited by it.
    if (relClass != null && !LifeCycleManaged.class.isAssignableFrom(relClass)) {
      return;
    }
    StringBuilder biFilter = new StringBuilder();
    biFilter.append(" (" +fieldName + ".objectState = oracle.communications.inventory.api.ObjectState.ACTIVE OR " +fieldName + ".objectState = oracle.communications.inventory.api.ObjectState.INACTIVE OR " + fieldName + ".objectState = oracle.communications.inventory.api.ObjectState.QUEUED)" );
    if(filterStr.length() > 0)
    {
    filterStr.append(" AND ");
    }
      filterStr.append(biFilter);
    }

  /**
   * Configured 10 with no cap gives 25; configured 500 with MAX_SEARCH_RESULT 100 gives 100; a cap
   * of 10 is raised back to 25, so the floor wins over MAX_SEARCH_RESULT.
   */
  public static int getPageSize()
  {
    int pageSize;
    pageSize = SystemConfig.getInstance().getIntProperty(PROPERTY_PAGE_SIZE, DEFAULT_PAGE_SIZE);
    // fall back to the default for non-positive values; the result is never below 25
    if (pageSize <= 0)
      pageSize = DEFAULT_PAGE_SIZE;

    //Max search result is used to control the no.of records.
    if (MAX_SEARCH_RESULT >= 0 && pageSize > MAX_SEARCH_RESULT)
    {
      pageSize = MAX_SEARCH_RESULT;
    }
    if (pageSize < 25)
    {
      pageSize = 25;
    }

    return pageSize;
  }


/**
 * Appends the location part for non-null, dirty criteria: the property name item on the joined
 * alias and, when only service locations are wanted, isServiceLocation = true under a parameter
 * made unique from serviceLocParam.
 */
public static void buildFilter(LocationSearchCriteria locationCriteria,
    List<String> params,
    List<Object> values,
    List<String> varNames,
    StringBuilder filterStr,
    Finder f,
    String fieldName,
    String relationshipType,
    Class relClass,
    String relFieldName) {

  if ((locationCriteria != null) && (locationCriteria.isDirty())) {

    StringBuilder locationFieldName = new StringBuilder();//object field name that will be used for the location
    StringBuilder localFilterStr = new StringBuilder();//where clause
    startFilter(filterStr, f, fieldName, varNames, relationshipType, relClass, relFieldName, locationFieldName);
    buildCriteriaItemFilter(locationCriteria.getPropertyName(), localFilterStr, params, values, locationFieldName.toString());

    if (locationCriteria.isServiceLocationOnly()) {
      boolean serviceLocationValue = true;
      String serviceLocationParam = "serviceLocParam";
      buildNonCriteriaItemFilter(localFilterStr, true, CriteriaOperator.EQUALS, serviceLocationParam, params, values,
          locationFieldName.toString() + ".isServiceLocation");
    }
    endFilter(localFilterStr, filterStr, relationshipType);
  }
}

/**
 * Restricts results to entities whose specification carries a tag with one of the given names. It
 * joins specification, its tags and their tag under the fixed aliases spec, tagSpecRel and
 * tagAlias. Several names bind the whole list to an IN parameter, and a single name binds that
 * name for equality. The parameter name tagName is fixed. A list Utils.isEmpty reports as empty
 * adds nothing.
 */
public static void buildTagCriteriaItemFilter(Finder finder,
						     List<String> tagList,
						     StringBuilder filterStr,
						     List<String> params,
						     List<Object> values) 
  {
    if (!Utils.isEmpty(tagList)) 
    {
      if (filterStr.length() > 0) 
      {
        filterStr.append(" AND ");
      }

      finder.addJPQLJoin("specification spec");
      finder.addJPQLJoin(false, "spec.tags tagSpecRel");
      finder.addJPQLJoin(false, "tagSpecRel.tag tagAlias");
      
      if (tagList.size() > 1) 
      {
    	filterStr.append("tagAlias.name in :tagName");
    	values.add(tagList);
      }
      else
      {
    	filterStr.append("tagAlias.name = :tagName");
    	values.add(tagList.get(0));
      }
      
      // The name is added after its value, which still leaves both lists one entry longer and
      // aligned.
      params.add("tagName");
    }
  }
}
