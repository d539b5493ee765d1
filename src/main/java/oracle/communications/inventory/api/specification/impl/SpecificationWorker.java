/*
 * Checks whether specification relationships exist between the specifications of entities, and
 * finds the relationship that links two of them. Each method reads the entity's specification,
 * passes its fromSpecs or relatedSpecs through the inherited connect call, then scans the result,
 * with fromSpecs checked before relatedSpecs. An entity whose specification is null yields false
 * or null.
 */
package oracle.communications.inventory.api.specification.impl;

import java.util.Collection;

import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.platform.persistence.impl.PersistenceManagerBean;

/**
 * Looks up specification relationships between the specifications of entities.
 */
public class SpecificationWorker extends PersistenceManagerBean {
	private static final Log log = LogFactory.getLog();

	public SpecificationWorker() {
		super();
	}

	public boolean doAnySpecRelsExistForEntities(RootEntity parent, RootEntity child) throws ValidationException {
		log.debug("Entering SpecificationWorker.doAnySpecRelsExistForEntities method");
		boolean relsFound = false;
		// Both entities are looked up before the results are combined, so the child is checked
		// even when the parent already has relationships. The result is true if either side has
		// any.
		boolean relsForParent = doAnySpecRelsExistForEntity(parent);
		boolean relsForChild = doAnySpecRelsExistForEntity(child);
		
		if (relsForParent || relsForChild ) {
			relsFound = true;
		}
		
		return relsFound;
	}

	public boolean doAnySpecRelsExistForEntity(RootEntity entity) throws ValidationException {
		log.debug("Entering SpecificationWorker.doAnySpecRelsExistForEntity method");
		if (entity.getSpecification() != null) {	
			// check if related SpecRels exist, looking at fromSpecs
			Collection<SpecificationRel> rels = connect(entity.getSpecification().getFromSpecs());
			// A null or empty collection counts as no relationships. The method returns on the
			// first non-empty collection, so relatedSpecs is read only when fromSpecs yields none.
			if (rels != null && rels.size() > 0) {
				return true;
			}
			// check if related SpecRels exist, looking at relatedSpecs
			rels = connect(entity.getSpecification().getRelatedSpecs());
			if (rels != null && rels.size() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean doSpecificationRelExistForEntitiesMatchingType(RootEntity parent, RootEntity child) throws ValidationException {
		log.debug("Entering SpecificationWorker.doSpecificationRelExistForEntitiesMatchingType method");
		if (parent.getSpecification() != null && child.getSpecification() != null) {
			String matchingChildSpec = null;
			// Maps each entity's class to a fragment that is matched against the instance type at
			// the other end of a relationship. Any other class maps to the empty string. Every
			// string contains the empty string, so such an entity matches any instance type and
			// only the id check applies.
			if (child instanceof LogicalDevice) {
				matchingChildSpec = "LogicalDeviceDAO";
			} else if (child instanceof LogicalDeviceAccount) {
				matchingChildSpec = "LogicalDeviceAccountDAO";
			} else {
				matchingChildSpec = "";
			}
			String matchingParentSpec = null;
			if (parent instanceof LogicalDevice) {
				matchingParentSpec = "LogicalDeviceDAO";
			} else if (parent instanceof LogicalDeviceAccount) {
				matchingParentSpec = "LogicalDeviceAccountDAO";
			} else {
				matchingParentSpec = "";
			}
			// check if specRel exists matching instance type and populated spec ids, looking at fromSpecs
			Collection<SpecificationRel> specRels = connect(child.getSpecification().getFromSpecs());
			for (SpecificationRel rel : specRels) {
				// A relationship in the child's fromSpecs counts if its child is the child's
				// specification and its parent's instance type contains the parent fragment. For
				// example, a LogicalDeviceAccount parent needs a parent instance type containing
				// LogicalDeviceAccountDAO.
				if (child.getSpecification().getEntityId() == rel.getChild().getEntityId() &&
						(rel.getParent().getInstanceType().contains(matchingParentSpec))) {
					return true;
				}
			}
			// check if specRel exists matching instance type and populated spec ids, looking at relatedSpecs
			specRels = connect(parent.getSpecification().getRelatedSpecs());
			for (SpecificationRel rel : specRels) {
				// This is the mirror check from the parent's side, which compares the parent's
				// specification id and the child fragment.
				if (parent.getSpecification().getEntityId() == rel.getParent().getEntityId() &&
						(rel.getChild().getInstanceType().contains(matchingChildSpec))) {
					return true;
				}
			}
		}
		return false;
	}


	public SpecificationRel findSpecificationRelForEntities(RootEntity parent, RootEntity child) throws ValidationException {
		log.debug("Entering SpecificationWorker.findSpecificationRelForEntities method");
		if (parent.getSpecification() != null && child.getSpecification() != null) {
			// check if specRel exists matching entity ids, looking at fromSpecs
			Collection<SpecificationRel> specRels = connect(child.getSpecification().getFromSpecs());
			for (SpecificationRel rel : specRels) {
				// Unlike the type-matching method, both ends must match by entity id, and the
				// first such relationship is returned.
				if (child.getSpecification().getEntityId() == rel.getChild().getEntityId() &&
						parent.getSpecification().getEntityId() == rel.getParent().getEntityId()) {
					return rel;
				}
			}
			// check if specRel exists matching entity ids, looking at relatedSpecs
			specRels = connect(parent.getSpecification().getRelatedSpecs());
			for (SpecificationRel rel : specRels) {
				if (parent.getSpecification().getEntityId() == rel.getParent().getEntityId() &&
						child.getSpecification().getEntityId() == rel.getChild().getEntityId()) {
					return rel;
				}
			}
		}
		// Null means that a specification is missing or that no relationship in either collection
		// links the two.
		return null;
	}
}
