/*
 * Adds no members; all its behaviour comes from ActivityManagerImpl, exposed through
 * NetworkReconfigurationManager.
 */
package oracle.communications.inventory.api.project.activity.impl;

import oracle.communications.inventory.api.project.activity.NetworkReconfigurationManager;

public class NetworkReconfigurationManagerImpl 	extends ActivityManagerImpl implements NetworkReconfigurationManager {

}
