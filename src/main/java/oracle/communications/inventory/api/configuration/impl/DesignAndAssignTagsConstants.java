/*
 * Holds the design-and-assign tag value AutoCreateAndAssign as a shared constant.
 */
package oracle.communications.inventory.api.configuration.impl;

public class DesignAndAssignTagsConstants {
	
	public static String AUTO_CREATE_AND_ASSIGN = "AutoCreateAndAssign";

}
