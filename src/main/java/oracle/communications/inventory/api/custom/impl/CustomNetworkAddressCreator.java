package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Creates custom network addresses in stages and stops at the first stage that leaves errors in
 * the request feedback.
 */
public class CustomNetworkAddressCreator extends CustomMaintainer {

	/**
	 * A specification is required
	 */
	private boolean specRequired = false;

	
	/**
	 * Order: validate, generate or check ids, create federation data, persist. Any recorded error
	 * makes the method return null instead of a list.
	 */
	public List<CustomNetworkAddress> createCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddr) throws ValidationException {
		try {
	    	validateCreateCustomNetworkAddress(custNetAddr, false);

	        //return null before processing if there are errors
	        if (FeedbackProviderImpl.hasErrors()) {
	            return null;
	        }
	        
	        for (CustomNetworkAddress cna : custNetAddr) {
	            // An id is generated only when none is given and a specification exists that does
	            // not require manual entry. Without a specification the id stays empty, and
	            // validateCustomNetworkAddressId reports it.
	            if (Utils.isEmpty(cna.getId()) && (cna.getSpecification() != null && !cna.getSpecification().getEnterIdManually())){
	                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
	                cna.setId(idGenerator.getId(cna));
	            }
	            //check that the id is present and not already in use
	            validateCustomNetworkAddressId(cna);
	        }
	        if (FeedbackProviderImpl.hasErrors()) {
	            return null;
	        }
	        
	        FederationManager fm = PersistenceHelper.makeFederationManager();
	        fm.createFederationData(custNetAddr);
	        if (FeedbackProviderImpl.hasErrors()) {
	            return null;
	        }
	        
	        return processCreateCustomNetworkAddress(custNetAddr);
		} finally {
			// The policy check runs on every exit, including the early null returns and thrown
			// exceptions.
			RequestPolicyHelper.checkPolicy();
		}
	}

    /**
     * Method persists Network Address List.
     *
     * @param custNetAddrs The list of Custom Network Address.
     * @return custom network address list updated
     */
    private List<CustomNetworkAddress> processCreateCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddrs) {
        // The result keeps input order and holds what createEntity returns for each element.
        List<CustomNetworkAddress> newCustNetAddrs = new ArrayList<CustomNetworkAddress>(custNetAddrs.size());
        for (CustomNetworkAddress custNetAddr : custNetAddrs) {
            newCustNetAddrs.add(createEntity(custNetAddr));
        }
        return newCustNetAddrs;
    }

	/**
     * Validates the custom Network Address lists.
     *
     * @param custNetAddrs The list of Custom Network Address.
     * @param ibValidation if called from in bound interface it should be true
     */
	public void validateCreateCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddrs, boolean ibValidation) throws ValidationException {
		// A null or empty list is reported as a validation exception before any element is
		// touched.
		if (Utils.isEmpty(custNetAddrs)) {
            log.validationException("custom.listIsNull", new IllegalArgumentException(), CustomNetworkAddress.class.getName());
        }
        validateDuplicateIds(custNetAddrs, "custom.idDuplicated", "Custom Network Address");

        for (CustomNetworkAddress custNetAddr : custNetAddrs) {

            // A null element is reported the same way.
            if (custNetAddr == null) {
                log.validationException("custom.isNull", new IllegalArgumentException(), CustomNetworkAddress.class.getName());
            }
            // The specification is swapped for its refreshed copy first, so the name and active
            // checks see stored state. Characteristics are validated only when a specification is
            // present, and only for calls that are not inbound.
            if (custNetAddr.getSpecification() != null) {
                custNetAddr.setSpecification(refresh(custNetAddr.getSpecification()));
                //if the specification is specified then it must be loaded and valid
                validateSpecification(custNetAddr);

                // validate and add characters specification values
                if (!ibValidation)
                    getCharacteristicManager().validate((CharacteristicExtensible) custNetAddr);

            }

        }


    }

    /**
     * Validate the id of the custom network address to create
     * @param custNetAddr the custom network address
     * @throws ValidationException
     */
    private void validateCustomNetworkAddressId(CustomNetworkAddress custNetAddr) throws ValidationException {
        // The finder is closed in finally whatever the lookup does.
        Finder f = PersistenceHelper.makeFinder();
        try {
            if (Utils.isEmpty(custNetAddr.getId())) {
                log.error("custom.idRequired","Custom Network Address");
            }
            Collection<CustomNetworkAddress> fList = f.findById(CustomNetworkAddress.class, custNetAddr.getId());
            // Any stored address with the same id is a create conflict.
            if (!Utils.isEmpty(fList)) {
                log.validationError("custom.alreadyExists","Custom Network Address",custNetAddr.getId());
            }
        } finally {
            if (f != null) {
                f.close();
                f = null;
            }
        }
    }

    /**
     * Validate the specification of custom network address
     * @param custNetAddr the custom network address
     * @throws ValidationException
     */
    private void validateSpecification(CustomNetworkAddress custNetAddr) throws ValidationException {
        //A specification is not provided
        if (custNetAddr.getSpecification() == null) {
            if (specRequired) {
                log.validationError("custom.specificationRequired");
            }
            return;
        }
        //A specification is provided but the name is empty
        if (Utils.isEmpty(custNetAddr.getSpecification().getName())) {
            // An empty specification name ends validation before the active check.
            log.validationError("specification.nameRequired");
            return;
        }

        //validate specification is active
        this.isSpecificationActive(custNetAddr.getSpecification());
    }
}
