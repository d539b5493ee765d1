/*
 * Holds the string codes for groom and rehome flows: the activity types, the actions for single
 * activity items, the naming suffixes and keys for the source and target networks, and one
 * impact-item action. Each value is a static final String literal, so Java treats it as a
 * compile-time constant.
 */
package oracle.communications.inventory.api.connectivity;

/** 
 * A set of String constants used in groom and /or rehome flows
 * 
 */

public class GroomRehomeConstants {
   
    public static final String ACTIVITY_TYPE_GROOM = "GROOM";
    public static final String ACTIVITY_TYPE_REHOME = "REHOME";
    public static final String ACTIVITY_TYPE_INSERT_NODE = "INSERT_NODE";
    public static final String ACTIVITY_TYPE_REMOVE_NODE = "REMOVE_NODE";
    
    /**
     * Every activity type value above, from GROOM and REHOME to INSERT_NODE and REMOVE_NODE,
     * appears again here as an item action value, so a bare string does not show which of the two
     * groups it came from.
     */
    public static final String ACTIVITY_ITEM_ACTION_REHOME = "REHOME";
    public static final String ACTIVITY_ITEM_ACTION_GROOM = "GROOM";
    public static final String ACTIVITY_ITEM_ACTION_INSERT_DEVICE = "INSERT_DEVICE";
    public static final String ACTIVITY_ITEM_ACTION_INSERT_NODE = "INSERT_NODE";
    public static final String ACTIVITY_ITEM_ACTION_REMOVE_DEVICE = "REMOVE_DEVICE";
    public static final String ACTIVITY_ITEM_ACTION_REMOVE_NODE = "REMOVE_NODE";
    public static final String ACTIVITY_ITEM_ACTION_UNTERMINATE = "UNTERMINATE";
    public static final String ACTIVITY_ITEM_ACTION_TERMINATE = "TERMINATE";
    public static final String ACTIVITY_ITEM_ACTION_REPLACE_EDGE = "REPLACE_EDGE";
    public static final String ACTIVITY_ITEM_ACTION_VIEW_DESIGN = "VIEW_DESIGN";
    public static final String ACTIVITY_ITEM_ACTION_RESOLVE_GAP = "RESOLVE_GAP";
        
    /**
     * The leading hyphen acts as a separator when a suffix is appended to a name: for example,
     * Core gives Core-Source and Core-Target.
     */
    public static final String NETWORK_SOURCE_SUFFIX = "-Source";
    public static final String NETWORK_TARGET_SUFFIX = "-Target";
    public static final String NETWORK_SOURCE = "SOURCE_NETWORK";
    public static final String NETWORK_TARGET = "TARGET_NETWORK";
    
    
    public static final String IMPACT_ITEM_ACTION_VIEW_NETWORK = "VIEW_NETWORK_TOPOLOGY";
}
