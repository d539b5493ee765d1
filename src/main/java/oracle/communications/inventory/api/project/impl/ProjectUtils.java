/*
 * Declares no methods; its only member is a private static logger registered under the
 * ProjectManager interface's category.
 */
package oracle.communications.inventory.api.project.impl;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.project.ProjectManager;

public class ProjectUtils {

	/**
	 * Logger for the class.
	 */
	private static final Log log = LogFactory.getLog(ProjectManager.class);
	

}
