package oracle.communications.inventory.api.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.entity.utils.CharacteristicUtils;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.ExtendedCriteriaItem;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.impl.InventoryFinderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;

public class CharacteristicsQueryHelper extends QueryHelper {
	public final static String 	FORCE_TABLE_JOIN = "FORCE_TABLE_JOIN";	//force new table join. 
	private static final Log log = LogFactory.getLog(CharacteristicsQueryHelper.class);
	//char tables added for data filtering
	Map charTables = null;
 
	public void setCharTables(Map charTables) {
		this.charTables = charTables;
	}
	
	public Map getCharTables(){
		if (this.charTables == null) {
			this.charTables = new HashMap();
		}
		
		return charTables;
	}

	/**
	 * Builds the extended characteristic filter based on whether the extended table sharing is enabled or not. 
	 * For each characteristic on which filter is applied, a join is created with the co table 
	 * also user can explicitly specify to create new table join by setting the user data key "FORCE_TABLE_JOIN'" 
	 * with value true
	 * @param aCharacteristicData
	 * @param filterString
	 * @param params
	 * @param values
	 * @param variableNames
	 * @param finder
	 */
	public void buildExtendedCharacteristicFilter(List<CriteriaItem> aCharacteristicData, StringBuilder filterString, List<String> params, List<Object> values, List<String> variableNames,  Finder finder) {
		String entityType = ((InventoryFinder)finder).getResultClass().getSimpleName();
		if (CharacteristicUtils.isExtCharSearchEnabled(entityType)) {
			buildExtendedCharacteristicFilter(aCharacteristicData, filterString, DEFAULT_PREFIX, finder, entityType, params, values, variableNames, true);
		} else {
			QueryHelper.buildCharacteristicFilter(aCharacteristicData, filterString, params,values, variableNames, finder);
		}
	}
	
	/**
	 * Builds the extended characteristic filter based on whether the extended table sharing is enabled or not. 
	 * For each characteristic on which filter is applied, a join is created with the co table 
	 * also user can explicitly specify to create new table join by setting the user data key "FORCE_TABLE_JOIN'" 
	 * with value true
	 * @param aCharacteristicData
	 * @param filterString
	 * @param prefix
	 * @param finder
	 * @param entityType
	 * @param params
	 * @param values
	 * @param variableNames
	 * @param addCharJPQLJoinForChar
	 */
	public void buildExtendedCharacteristicFilter(List<CriteriaItem> aCharacteristicData, 
			StringBuilder filterString, String prefix, 
			Finder finder, String entityType, List<String> params,List<Object> values, List<String> variableNames, boolean addCharJPQLJoinForChar) {
		if (CharacteristicUtils.isExtCharSearchEnabled(entityType)) {
			if (!Utils.isEmpty(aCharacteristicData)){
				try {
					buildCharacteristicFilter(entityType, aCharacteristicData, filterString, finder, prefix);
				} catch (Throwable t) {
					log.error("", t);
					throw new RuntimeException(t);
				}
			}
		} 
		else {
			QueryHelper.buildCharacteristicFilter(aCharacteristicData, filterString, params, values, variableNames, prefix, finder, addCharJPQLJoinForChar);
		}
	}

	private void buildCharacteristicFilter(String entityType, List<CriteriaItem> aCharacteristicData,StringBuilder filterString,Finder finder, String prefix) throws Exception {

		Set<String> joinedTables = new HashSet<String>();
		entityType = new CharacteristicUtils().getCommonEntityType(entityType);
		if (!Utils.isEmpty(aCharacteristicData)){
			int i = 0;
			for (CriteriaItem characteristicData : aCharacteristicData) {
				CriteriaOperator criteriaOperator = null;
				String charValue = characteristicData.getValue().toString();
				String columnName = characteristicData.getName(); 
				if(columnName==null){
					continue;
				}
				if(columnName.trim().length() >30 || columnName.contains("-") || columnName.contains(".")){//If char name is too long map it to correct column name
					columnName = new CharacteristicUtils().getColumnNameOfExtendCharTable(entityType, columnName);
				}
				String charName = characteristicData.getName();
				String charTableName = getTableMappingAlias(charName, (InventoryFinderImpl)finder, entityType);
				if (joinedTables.add(charTableName)) {//join condition is added only once per table
					//create join
					if (filterString.length() > 0 && !filterString.toString().endsWith("AND") && !filterString.toString().endsWith("WHERE")) {
						filterString.append(" AND ");
					}
					filterString.append( " " + prefix + ".entityId = " + charTableName + ".charowner ");
				}
				String fieldType = null;

				String parameterName = charTableName + ".\"" + columnName + "\"";
				if (characteristicData.getOperator() != null && (CriteriaOperator.BEGINS_WITH.equals(characteristicData.getOperator()) || CriteriaOperator.BEGINS_WITH_IGNORE_CASE
						.equals(characteristicData.getOperator())) && (!(characteristicData instanceof ExtendedCriteriaItem) || (((ExtendedCriteriaItem) characteristicData).getFieldValueType() == null
						|| !((ExtendedCriteriaItem) characteristicData).getFieldValueType().equals("Number_Char"))))
				{

					if (CriteriaOperator.BEGINS_WITH_IGNORE_CASE
							.equals(characteristicData.getOperator()))
					{
						charValue = charValue.toUpperCase() + "%";
						parameterName = " UPPER(" + parameterName + ")";
					}
					else
					{
						charValue = charValue + "%";
					}
					criteriaOperator = CriteriaOperator.LIKE;
				}
				else if (characteristicData.getOperator() != null && (CriteriaOperator.ENDS_WITH.equals(characteristicData.getOperator()) || CriteriaOperator.ENDS_WITH_IGNORE_CASE
						.equals(characteristicData.getOperator())) && (!(characteristicData instanceof ExtendedCriteriaItem) || (((ExtendedCriteriaItem) characteristicData).getFieldValueType() == null
						|| !((ExtendedCriteriaItem) characteristicData).getFieldValueType().equals("Number_Char"))))
				{

					if (CriteriaOperator.ENDS_WITH_IGNORE_CASE
							.equals(characteristicData.getOperator()))
					{
						charValue = "%" + charValue.toUpperCase();
						parameterName = " UPPER(" + parameterName + ")";
					}
					else
					{
						charValue = "%" + charValue;
					}
					criteriaOperator = CriteriaOperator.LIKE;
				}
				else if (characteristicData.getOperator() != null && (CriteriaOperator.CONTAINS.equals(characteristicData.getOperator()) || CriteriaOperator.CONTAINS_IGNORE_CASE
						.equals(characteristicData.getOperator())) && (!(characteristicData instanceof ExtendedCriteriaItem) || (((ExtendedCriteriaItem) characteristicData).getFieldValueType() == null
						|| !((ExtendedCriteriaItem) characteristicData).getFieldValueType().equals("Number_Char"))))
				{
					if (CriteriaOperator.CONTAINS_IGNORE_CASE
							.equals(characteristicData.getOperator()))
					{
						charValue = "%" + charValue.toUpperCase() + "%";
						parameterName = " UPPER(" + parameterName + ")";
					}
					else
					{
						charValue = "%" + charValue + "%";
					}
					criteriaOperator = CriteriaOperator.LIKE;
				}
				else if (characteristicData.getOperator() != null && (CriteriaOperator.EQUALS.equals(characteristicData.getOperator()) || CriteriaOperator.EQUALS_IGNORE_CASE
						.equals(characteristicData.getOperator())) && (!(characteristicData instanceof ExtendedCriteriaItem) || (((ExtendedCriteriaItem) characteristicData).getFieldValueType() == null
						|| !((ExtendedCriteriaItem) characteristicData).getFieldValueType().equals("Number_Char"))))
				{
					if (CriteriaOperator.EQUALS_IGNORE_CASE
							.equals(characteristicData.getOperator()))
					{
						charValue = charValue.toUpperCase();
						parameterName = " UPPER(" + parameterName + ")";
						criteriaOperator = CriteriaOperator.LIKE;
					}
					else
					{
						charValue = charValue + "";
						criteriaOperator = CriteriaOperator.EQUALS;
					}
				}

				if (filterString.length() > 0) {
					filterString.append(" AND ");
				}

				if (criteriaOperator == null)
				{
					criteriaOperator = characteristicData.getOperator();
				}

				if (characteristicData.getOperator() == null)
				{
					criteriaOperator = CriteriaOperator.EQUALS;
				}
				charValue = Utils.escapeSql(charValue);
				if (characteristicData instanceof ExtendedCriteriaItem){
					fieldType = ((ExtendedCriteriaItem) characteristicData).getFieldValueType();
				}
				if (fieldType != null && fieldType.equals("String_Char"))
				{
					if (criteriaOperator == CriteriaOperator.LIKE)
					{
						filterString.append(parameterName);
						filterString.append(" LIKE ");
						filterString.append("'" + charValue + "'");
						filterString.append(" escape '\\' ");
					}
					else if (criteriaOperator == CriteriaOperator.NOT_LIKE)
					{
						filterString.append(parameterName);
						filterString.append(" NOT LIKE ");
						filterString.append("'" + charValue + "'");
						filterString.append(" escape '\\' ");
					}
					else
					{
						filterString.append(parameterName);
						filterString.append("=");
						filterString.append("'" + charValue + "'");
					}

				}
				else if (fieldType != null && fieldType.equals("Number_Char"))
				{
					String operator = null;
					if (criteriaOperator == CriteriaOperator.GREATER_THAN)
					{
						operator = ">";
					}
					else if (criteriaOperator == CriteriaOperator.LESS_THAN)
					{
						operator = "<";
					}
					else
					{
						operator = "=";
					}
					String regExpStr = "^[-+]?[0-9]*[.]?[0-9]*$"; //nubmer format
					filterString.append("FUNC('TO_NUMBER',FUNC('DECODE',FUNC('REGEXP_INSTR'," + parameterName + ",'" + regExpStr + "'),1," + parameterName + ",NULL))");
					filterString.append(operator);
					filterString.append("'" + charValue + "'");

				}
				else if (fieldType != null && fieldType.equals("Date_Char"))
				{
					DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
					charValue = df.format(characteristicData.getValue());
					if (criteriaOperator == CriteriaOperator.LIKE)
						criteriaOperator = CriteriaOperator.EQUALS;
					if (criteriaOperator == CriteriaOperator.EQUALS)
					{
						filterString.append(parameterName);
						filterString.append(" = ");
						filterString.append("'" + charValue + "'");
					}
					else if (criteriaOperator == CriteriaOperator.GREATER_THAN)
					{
						filterString.append(parameterName);
						filterString.append(" > ");
						filterString.append("'" + charValue + "'");
					}
					else if (criteriaOperator == CriteriaOperator.LESS_THAN)
					{
						filterString.append(parameterName);
						filterString.append(" < ");
						filterString.append("'" + charValue + "'");
					}
				}
				else
				{
					filterString.append(parameterName);
					if (criteriaOperator == CriteriaOperator.NOT_EQUALS || criteriaOperator == CriteriaOperator.NOT_EQUALS_IGNORE_CASE)
					{
						filterString.append(" <> ");
					}
					else if (criteriaOperator == CriteriaOperator.EQUALS || criteriaOperator == CriteriaOperator.EQUALS_IGNORE_CASE)
					{
						filterString.append(" = ");
					}
					else if (criteriaOperator == CriteriaOperator.NOT_LIKE)
					{
						filterString.append(" NOT LIKE ");
					}
					else
					{
						filterString.append(" LIKE ");
					}

					filterString.append("'" + charValue + "'");
				}
				i++;
			}
		}

	}

	private String getTableMappingAlias(String charName, InventoryFinderImpl finder, String entityType) throws Exception{
		String tableName = new CharacteristicUtils().getExtendCharTableName(entityType, charName);
		String tableNameVar = tableName;
		//check if user wants to always route to create table join create var and add 
		boolean change = false;
		if (!getCharTables().containsKey(tableName + tableNameVar) && forceTableJoin(tableName)) {
			tableNameVar = tableName + "Var";
			change = true;
		}
		
		//add TABLE only if not added already. 
		if (!getCharTables().containsKey(tableName + tableNameVar)){
			getCharTables().put(tableName + tableNameVar, tableNameVar);
			if (change) {
				//forced join uses the table name padded with spaces
				finder.getCharJoins().add("TABLE(' " + tableName + " ') " + tableNameVar);
			} else {
				finder.getCharJoins().add("TABLE('" + tableName + "') " + tableNameVar);
			}
		}
			return tableNameVar;
	}

	/**
	 * Method used to build char filter for sort only if filter is not built for same characteristic
	 * @param filterString
	 * @param finder
	 * @param entityType
	 * @param charName
	 * @return alias of the characteristic table
	 */
	public String buildSortCharacteristicFilter(StringBuilder filterString,
			Finder finder, String entityType, String charName) {
		Set<String> joinedTables = new HashSet<String>();
		entityType = new CharacteristicUtils().getCommonEntityType(entityType);
		String charTableName = "";
		try {
			charTableName = getTableMappingAlias(charName, (InventoryFinderImpl) finder, entityType);
			if (!filterString.toString().contains(charTableName)) {

				if (filterString.length() > 0 && !filterString.toString().endsWith("AND") && !filterString.toString().endsWith("WHERE")) {
					filterString.append(" AND ");
				}
				if (joinedTables.add(charTableName)){//join condition is added only once per table
				//create join, attachment is special case
					if (((InventoryFinder) finder).getResultClass().getSimpleName().contains("Attachment")) {
						filterString.append(" " + DEFAULT_PREFIX + ".toEntityRef = " + charTableName + ".charowner ");
					} else {
						filterString.append(" " + DEFAULT_PREFIX + ".entityId = " + charTableName + ".charowner ");
					}
				}
			}
		} catch (Throwable t) {
			log.error("", t);
		}
		finder.setJPQLFilter(filterString.toString());
		return charTableName;
	}
	/**
	 * Method return true if force table join key is set and returns false if its not set. 
	 * If key is set then we will reset once we use this once. 
	 * @return boolean
	 */
	private boolean forceTableJoin(String tableName){
		boolean force = false;
		UserEnvironment ue = UserEnvironmentFactory.getUserEnvironment();
		if (ue != null) {
			Boolean param = (Boolean)ue.getUserData(FORCE_TABLE_JOIN);
			if (param != null && param.booleanValue()==true){
				ue.deleteUserData(FORCE_TABLE_JOIN);
				return param.booleanValue();
			} else {
				return force;
			}
	    }
		return force;
	}
}
