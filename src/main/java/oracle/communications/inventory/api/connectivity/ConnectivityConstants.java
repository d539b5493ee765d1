/*
 * Gathers shared string values for connectivity: the delimiter for path identifiers, the default
 * search order property, default item and gap names, interconnection type keys paired with display
 * names, gap reason prefix pieces, and label suffixes for binding kinds. Code that builds or
 * compares these strings must use the same constants for matches to hold.
 */
package oracle.communications.inventory.api.connectivity;

/**
 * Constants for Connectivity info
 * 
 */
public class ConnectivityConstants {
	
  /**
   * Delimiter used in returning 'path' information
   */
  public static final String IDENTIFIER_DELIMITER = " / ";

  /**
   * Format string for Oracle's algorithm of identifier creation for connectivity
   */
  public static final String CONNECTVIITY_ID_FORMAT_ORACLE_STRUCTURED = "Oracle_Structured";

  /**
   * Holds a property name, connectivityIdentifier, used as the default ordering for connectivity
   * searches.
   */
  public static final String DEFAULT_CONNECTIVITY_SEARCH_ORDER = "connectivityIdentifier";

  public static final String DEFAULT_TRANSPORT_GROUP_ITEM_NAME = "Transport";
  
  public static final String DEFAULT_GAP_ITEM_NAME = "Default Gap - Transport";
  public static final String DEFAULT_GAP_NAME = "Gap";
  
  public static final String DEFAULT_ORIGINATING_TP_ITEM_NAME = "Termination(Originating)";
  
  public static final String DEFAULT_TERMINATING_TP_ITEM_NAME = "Termination(Terminating)";
  
  /**
   * The three lower-case values are type keys, and the three constants after them are the matching
   * display names, for example crossconnect and Cross Connect.
   */
  public static final String INTERCONNECTION_TYPE_JUMPER_STRING = "jumper";

  public static final String INTERCONNECTION_TYPE_GAP_STRING = "gap";

  public static final String INTERCONNECTION_TYPE_CROSSCONNECT_STRING = "crossconnect";

  public static final String INTERCONNECTION_TYPE_JUMPER_NAME = "Jumper";

  public static final String INTERCONNECTION_TYPE_GAP_NAME = "Gap";

  public static final String INTERCONNECTION_TYPE_CROSSCONNECT_NAME = "Cross Connect";
  
  /**
   * Gap, hyphen and space are kept as separate pieces rather than one joined prefix string.
   */
  public static final String CONNECTIVITY_GAP_REASON_PREFIX_GAP = "Gap";

  public static final String CONNECTIVITY_GAP_REASON_PREFIX_HYPHEN = "-";

  public static final String CONNECTIVITY_GAP_REASON_PREFIX_SPACE = " ";
  
  /**
   * These suffixes each begin with a space so they can be appended straight to a name; for
   * example, "X" plus the hardwired suffix gives "X (Hardwired)".
   */
  public static final String CONNECTIVITY_INTERFACE_BOUND = " (Interface-bound)";
  
  public static final String CONNECTIVITY_TRAIL_BOUND = " (Trail-bound)";

  public static final String CONNECTIVITY_HARDWIRED = " (Hardwired)";
  
  public static final String SERVICE_CONNECTIVITY_GAP_LABEL = "Network Transport";

  public static final String FLOWIDENTFIER_ITEM_NAME = "Flow Identifier";
}
