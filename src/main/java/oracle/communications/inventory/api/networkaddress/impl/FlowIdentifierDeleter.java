/*
 * Deletes a collection of flow identifiers: re-attaches them through connect, validates them, then
 * removes custom involvements, inventory group references and finally the entities. Processing
 * stops after connect or after validation if the feedback provider holds errors. The request
 * policy check in the finally block runs on every exit, including early returns and exceptions.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.Collection;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class FlowIdentifierDeleter extends FlowIdentifierBase {

	public void deleteFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers) throws ValidationException {
		try {

			if (!Utils.isEmpty(flowIdentifiers)) {
				flowIdentifiers = connect(flowIdentifiers);
			}
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
			validateDeleteFlowIdentifier(flowIdentifiers);
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			} else {
				processDeleteFlowIdentifier(flowIdentifiers);
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	private void processDeleteFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers) throws ValidationException {
		deleteCustomInvolvements(flowIdentifiers);
		disassociateFromInventoryGroup(flowIdentifiers);
		// Entities are deleted last, once their involvements and group references are gone.
		deleteEntity(flowIdentifiers);
	}

	private void disassociateFromInventoryGroup(Collection<FlowIdentifier> flowIdentifiers) throws RelationshipConstraintViolationException {
		for (FlowIdentifier flowIdentifier : flowIdentifiers) {
			PersistenceHelper.makeInventoryGroupManager().deleteInvGroupRefsForResource(flowIdentifier);
		}
	}

	/**
	 * validateFlowIdentifier runs only for identifiers where isDeleted holds, the consumer check
	 * covers each one, and configuration references are checked once for the whole collection with
	 * the delete action.
	 */
	public void validateDeleteFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers) {
		for (FlowIdentifier flowIdentifier : flowIdentifiers) {
			if (isDeleted(flowIdentifier)) {
				validateFlowIdentifier(flowIdentifier);
			}
			validateActiveConsumers(flowIdentifier);
		}
		validateActiveConfigurationReferences(ActionType.DELETE, flowIdentifiers);
	}
}
