package oracle.communications.inventory.api.logicaldevice.account;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.DuplicateEntityException;

/**
 * LogicalDeviceAccountManager - manages account assignments for LogicalDevice entities
 */

public interface LogicalDeviceAccountManager
        extends BaseConfigurationManager, InventoryManager {
	/**
	 * Policy Constant.
	 */
	public static final String FIND_LOGICALDEVICEACCOUNT_POLICY = "logicaldeviceaccount.manager.findlogicaldeviceaccounts";

	/**
	 * Find a list of LogicalDeviceAccounts.
	 *
	 * @param searchCriteria the search criteria
	 * @return the list of objects
	 * @throws ValidationException
	 *             the validation exception
	 */
	public List<LogicalDeviceAccount> findLogicalDeviceAccounts(LogicalDeviceAccountSearchCriteria searchCriteria)
			throws ValidationException;

	/**
	 * Make a LogicalDeviceAccountSearchCriteria object.
	 *
	 * @return the search criteria
	 */
	public LogicalDeviceAccountSearchCriteria makeLogicalDeviceAccountSearchCriteria();

	/**
	 * Creates a LogicalDeviceAccount.
	 *
	 * @return the LogicalDeviceAccount
	 */
	public LogicalDeviceAccount makeLogicalDeviceAccount();


	/**
	 * Create a list of LogicalDeviceAccounts
	 *
	 * @param logicalDeviceAccounts
	 *            collection of objects to create
	 * @return created LogicalDeviceAccount return
	 * @throws ValidationException
	 *             the validation exception
	 * @throws DuplicateEntityException
	 */
	public List<LogicalDeviceAccount> createLogicalDeviceAccounts(Collection<LogicalDeviceAccount> logicalDeviceAccounts)
			throws DuplicateEntityException, ValidationException;



	/**
	 * Update a list of LogicalDeviceAccounts
	 *
	 * @param logicalDeviceAccounts
	 *            the objects to update
	 * @return the updated objects
	 * @throws ValidationException
	 *             the validation exception
	 */
	public List<LogicalDeviceAccount> updateLogicalDeviceAccounts(Collection<LogicalDeviceAccount> logicalDeviceAccounts)
			throws ValidationException;

	/**
	 * Delete a list of LogicalDeviceAccounts
	 *
	 * @param logicalDeviceAccounts
	 *            the object to delete
	 * @throws ValidationException
	 *             the validation exception
	 */
	public void deleteLogicalDeviceAccounts(Collection<LogicalDeviceAccount> logicalDeviceAccounts) throws ValidationException;


	/**
	 * Gets all the LogicalDeviceAccountSpecifications
	 *
	 * @return List of LogicalDeviceAccountSpecifications
	 */

	public List<LogicalDeviceAccountSpecification> getAllLogicalDeviceAccountSpecifications();




	/** associate a collection of LogicalDeviceAccount to a LogicalDevice
	 *
     * @param logicalDeviceAccounts
     * @param logicalDevice
	 * @throws ValidationException
	 */
	public void associateToLogicalDevice (Collection<LogicalDeviceAccount> logicalDeviceAccounts, LogicalDevice logicalDevice) throws ValidationException;


	/**disassociate a collection of LogicalDeviceAccount from a LogicalDevice
	 * @param logicalDeviceAccount
     * @throws ValidationException
	 */
	public void disassociateFromLogicalDevice(Collection<LogicalDeviceAccount> logicalDeviceAccount) throws ValidationException;


	/**Creates a range of LogicalDeviceAccounts with the given template, input start and end range values)
	 * @param startRange
	 * @param endRange
	 * @param account the template account the new accounts are made from
	 * @param inventoryGroup
	 * @return List of created LogicalDeviceAccounts
     * @throws ValidationException
	 */
	public List<LogicalDeviceAccount> createLogicalDeviceAccountsByRange(String startRange, String endRange, LogicalDeviceAccount account, InventoryGroup inventoryGroup) throws ValidationException;


	/**
	 * Takes one account rather than a collection, unlike deleteLogicalDeviceAccounts. Callers must
	 * handle BusinessInteractionCompleteException as well as ValidationException, since both are
	 * checked exceptions.
	 */
	public void completeDelete(LogicalDeviceAccount lda) throws BusinessInteractionCompleteException, ValidationException;

	/**
	 * Takes one account rather than a collection, unlike createLogicalDeviceAccounts. It declares
	 * the same two checked exceptions as completeDelete and completeUpdate, so one handler can
	 * serve all three.
	 */
	public void completeCreate(LogicalDeviceAccount lda) throws BusinessInteractionCompleteException, ValidationException;

	/**
	 * Takes one account rather than a collection, unlike updateLogicalDeviceAccounts. Like its two
	 * neighbours, it can fail with BusinessInteractionCompleteException as well as
	 * ValidationException.
	 */
	public void completeUpdate(LogicalDeviceAccount lda) throws BusinessInteractionCompleteException, ValidationException;

	/**Activate the given list of LogicalDeviceAccounts.
	 * @param logicalDeviceAccounts
	 * @return list of activated LogicalDeviceAccounts.
     * @throws ValidationException
	 */
	public List<LogicalDeviceAccount> activateLogicalDeviceAccounts(Collection<LogicalDeviceAccount> logicalDeviceAccounts) throws ValidationException;

	/**Deactivate the given list of LogicalDeviceAccounts
	 * @param logicalDeviceAccounts
	 * @return list of deactivated LogicalDeviceAccounts
     * @throws ValidationException
	 */
	public List<LogicalDeviceAccount> deactivateLogicalDeviceAccounts(Collection<LogicalDeviceAccount> logicalDeviceAccounts) throws ValidationException;


	/**Generating and Creating a bulk range of LogicalDeviceAccounts.
	 * @param startRange
	 * @param quantity the number of accounts to create
	 * @param accountModel the account the new accounts are copied from
	 * @param inventoryGroup
     * @throws ValidationException
	 */
	public void createLogicalDeviceAccounts(String startRange, int quantity, LogicalDeviceAccount accountModel, InventoryGroup inventoryGroup) throws ValidationException;

	/**Post processing for a bulk create of LogicalDeviceAccounts
	 * @param accs
	 */
	public void postCreateLogicalDeviceAccounts(Collection<LogicalDeviceAccount> accs);
}
