package oracle.communications.inventory.api.entity.utils;

import oracle.communications.inventory.api.framework.config.SystemConfig;

/**
 * Names of the extended characteristic tables: the characteristics of an entity type can be kept
 * as columns of shared tables, which the characteristic search joins with TABLE('name'). Settings
 * (SystemConfig) describe them per common entity type T:
 * characteristic.extended.T.enabled (true turns the search on, default false),
 * characteristic.extended.T.table.CHARNAME (the table of one characteristic) or
 * characteristic.extended.T.table (the table of all of them), and
 * characteristic.extended.T.column.CHARNAME (the column of a characteristic whose name is no
 * column name). An entity type X shares the tables of characteristic.extended.X.commonType, if set.
 */
public class CharacteristicUtils {

    private static final String PREFIX = "characteristic.extended.";

    /**
     * Returns true when the extended characteristic search is enabled for the entity type.
     */
    public static boolean isExtCharSearchEnabled(String entityType) {
        return SystemConfig.getInstance().getBooleanProperty(
                PREFIX + new CharacteristicUtils().getCommonEntityType(entityType) + ".enabled", false);
    }

    /**
     * Returns the entity type whose tables the given entity type (simple name, with or without
     * "DAO") shares: its commonType setting, else the type itself without "DAO".
     */
    public String getCommonEntityType(String entityType) {
        String type = entityType.endsWith("DAO") ? entityType.substring(0, entityType.length() - 3) : entityType;
        return SystemConfig.getInstance().getProperty(PREFIX + type + ".commonType", type);
    }

    /**
     * Returns the table that holds the characteristic of the entity type.
     */
    public String getExtendCharTableName(String entityType, String charName) {
        String type = getCommonEntityType(entityType);
        return SystemConfig.getInstance().getProperty(PREFIX + type + ".table." + charName,
                SystemConfig.getInstance().getProperty(PREFIX + type + ".table"));
    }

    /**
     * Returns the column of the characteristic in its table: its column setting, else the name in
     * upper case with every character that is not a letter, digit or underscore replaced by an
     * underscore, cut to 30 characters.
     */
    public String getColumnNameOfExtendCharTable(String entityType, String charName) {
        String column = charName.toUpperCase().replaceAll("[^A-Z0-9_]", "_");
        return SystemConfig.getInstance().getProperty(PREFIX + getCommonEntityType(entityType) + ".column." + charName,
                column.length() > 30 ? column.substring(0, 30) : column);
    }
}
