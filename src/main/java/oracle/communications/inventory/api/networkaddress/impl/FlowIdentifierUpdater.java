/*
 * Updates, activates and deactivates flow identifiers, and each public operation runs in the same
 * order: reattach the given entities, run the matching validation, return null if
 * FeedbackProviderImpl has recorded errors, and only then apply the change. Update validation
 * keeps the identifier and id read-only. When the domain changes, it reports an error if the
 * entity still has active consumers or configuration references, resets the id for the new domain,
 * and reports an error if that id is already taken. Deactivation also checks consumers and
 * references, while activation runs only the per-entity validation.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;

/**
 * Implementation Class to handle the updating of FlowIdentifier
 *
 */
public class FlowIdentifierUpdater extends FlowIdentifierBase {
  
  public Collection<FlowIdentifier> updateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers) throws ValidationException {
    // Attach is called only on a non-empty collection, so an empty or null one goes straight to
    // validation, which reports it as a list error.
    if (!Utils.isEmpty(flowIdentifiers)) {
      flowIdentifiers = attach(flowIdentifiers);
    }

    validateUpdateFlowIdentifier(flowIdentifiers);
    // Errors recorded during validation stop the update before any entity is written, and the
    // caller gets null rather than a partial result.
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }

    for (final FlowIdentifier flowIdentifier : flowIdentifiers) {
      // Each attached entity is updated in turn, and the collection returned by attach is handed
      // back to the caller.
      updateEntity(flowIdentifier, false);
    }

    return flowIdentifiers;
  }
  
  public void validateUpdateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers) throws ValidationException {
    if (Utils.isEmpty(flowIdentifiers)) {
      log.validationException("flowIdentifier.listIsNull", new IllegalArgumentException(),
          new Object[] { FlowIdentifier.class.getName() });
    }
    for (final FlowIdentifier flowIdentifier : flowIdentifiers) {
      validateFlowIdentifier(flowIdentifier);
      
      // The identifier cannot be edited in place, so a dirty identifier field is reported as
      // read-only.
      if (isDirty(flowIdentifier, FlowIdentifier._identifier.getFieldName())) {
        log.validationException("flowIdentifier.identifierReadOnly", new ValidationException(),
            new Object[] { flowIdentifier.getId(), flowIdentifier.getIdentifier() });
      }
      
      // The copy from findNonManagedEntity holds the values from before this edit, and it supplies
      // the old id for the error message and the old domain for the comparison below.
      final FlowIdentifier oldIdentifier = findNonManagedEntity(flowIdentifier);
      if (isDirty(flowIdentifier, FlowIdentifier._id.getFieldName())) {
        log.validationException("flowIdentifier.idReadOnly", new ValidationException(), 
            new Object[] {oldIdentifier.getId(), flowIdentifier.getId()});
      }
      
      final NetworkAddressDomain oldDomain = oldIdentifier.getDomain();
      NetworkAddressDomain newDomain =  flowIdentifier.getDomain();      
      // The new domain is connected and written back onto the entity, so the later checks and
      // setId work with the connected instance.
      newDomain = connect(newDomain);
      flowIdentifier.setDomain(newDomain);
      
      boolean domainChanged = false;        
      // Domains are compared by name. An old "A" and a new "B" count as a change, and so does null
      // to non-null in either direction, while two objects both named "A", or both null, do not.
      if ((oldDomain == null && newDomain != null) || (oldDomain != null && newDomain == null) ||
          (oldDomain != null && newDomain != null && !oldDomain.getName().equals(newDomain.getName()))) {
        domainChanged = true;
      }

      // A domain move is reported when anything still consumes the identifier, and again below
      // when active configuration references point to it.
      if (domainChanged && ConsumerUtils.hasActiveConsumers(flowIdentifier)) {
        log.validationException("flowIdentifier.UpdateDomainNotAllowedConsumer",
                            new ValidationException(), new Object[] { flowIdentifier.getDisplayInfo() });
      }
      
      if (domainChanged && ConfigurationUtils.hasActiveConfigurationReferences(flowIdentifier)) {
        log.validationException("flowIdentifier.UpdateDomainNotAllowedReferences",
            new ValidationException(), new Object[] { flowIdentifier.getDisplayInfo() });
      }
      
      if (domainChanged) {
        validateDomain(flowIdentifier);

        boolean isUnTagged = false;
        // Whether the current id ends in "Untagged" is passed to setId, which sets the id for the
        // new domain, and the resulting id is then checked against existing ids.
        if (flowIdentifier.getId().endsWith("Untagged")) {
          isUnTagged = true;
        }
        setId(flowIdentifier, isUnTagged);

        if (doesIdAlreadyExist(flowIdentifier.getId())) {
          // The message names "Untagged" for an untagged id and the identifier otherwise, together
          // with the new domain's name.
          if (isUnTagged) {
            log.validationException("flowIdentifier.UpdateDomainCausesInvalidUnTagged",
                new ValidationException(), new Object[] { flowIdentifier.getDisplayInfo(), newDomain.getName(),
                    "Untagged" });
          } else {
            log.validationException("flowIdentifier.UpdateDomainCausesInvalidId", new ValidationException(),
                new Object[] { flowIdentifier.getDisplayInfo(), newDomain.getName(), flowIdentifier.getIdentifier() });
          }
        }
      }
    }
  }
  
  public List<FlowIdentifier> activateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers)
          throws TransientObjectException, DeletedObjectException, ValidationException {

    if (!Utils.isEmpty(flowIdentifiers)) {
      flowIdentifiers = connect(flowIdentifiers);
    }

    validateActivateFlowIdentifier(flowIdentifiers);
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }

    processActivate(flowIdentifiers);
    // Activation returns a new ArrayList, so the caller gets a List whatever Collection type was
    // passed in.
    return new ArrayList<FlowIdentifier>(flowIdentifiers);
  }
  
  public List<FlowIdentifier> deactivateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers)
      throws TransientObjectException, DeletedObjectException, ValidationException {

    if (!Utils.isEmpty(flowIdentifiers)) {
      flowIdentifiers = connect(flowIdentifiers);
    }

    validateDeactivateFlowIdentifier(flowIdentifiers);
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }

    processDeactivate(flowIdentifiers);
    return new ArrayList<FlowIdentifier>(flowIdentifiers);
  }
  
  public void validateActivateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers) throws ValidationException {
    if (Utils.isEmpty(flowIdentifiers)) {
      log.validationException("flowIdentifier.listIsNull", new IllegalArgumentException(),
          new Object[] { FlowIdentifier.class.getName() });
    }

    for (final FlowIdentifier flowIdentifier : flowIdentifiers) {
      validateFlowIdentifier(flowIdentifier);
    }
  }
  
  public void validateDeactivateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers) throws ValidationException {
    if (Utils.isEmpty(flowIdentifiers)) {
      log.validationException("flowidentifier.listIsNull", new IllegalArgumentException(),
                              new Object[] { FlowIdentifier.class.getName() });
    }

    for (final FlowIdentifier flowIdentifier : flowIdentifiers) {
      validateFlowIdentifier(flowIdentifier);
      
      // Unlike activation, deactivation also reports identifiers that still have active consumers
      // or active references, passing false as the second argument to both checks.
      validateHasActiveConsumers(flowIdentifier, false);
      
      validateHasActiveReference(flowIdentifier, false);
    }
  }
}
