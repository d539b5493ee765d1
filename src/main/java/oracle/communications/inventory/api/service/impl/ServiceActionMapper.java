/*
 * Maps an action string to one of seven known action names. Empty input gives empty text, and
 * anything unmatched is logged as an error and gives invalid_action. The entity and business
 * interaction arguments are not read.
 */
package oracle.communications.inventory.api.service.impl;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;

public class ServiceActionMapper {
  /**
   * The logger is obtained under BusinessInteractionManager's class, so errors from this mapper
   * appear under that category.
   */
  protected static final Log log = LogFactory.getLog(BusinessInteractionManager.class);

  public static String getEntityAction(RootEntity entity, BusinessInteraction bi, String action) {
	  if (Utils.isEmpty(action))
	      return "";
	
	    if (action.equals("create"))
	      return "create";
	  
	    if (action.equals("change"))
	      return "change";
	
	    if (action.equals("cancel"))
	      return "cancel";
	
	    if (action.equals("disconnect"))
	      return "disconnect";
	
	    if (action.equals("suspend"))
	      return "suspend";
	
	    if (action.equals("resume"))
	      return "resume";
	    
	    if (action.equals("no_action"))
		      return "no_action";
	
	    // Matching is exact and case sensitive, so an input such as "Create" or " create" falls
	    // through to this error and returns invalid_action.
	    log.error("businessInteraction.invalidEntityAction", new Object[] { action });
	    return "invalid_action";
	}
}
