package oracle.communications.inventory.api.networkaddress.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * NetworkAddressDomain searchable criteria items.
 *
 */
public class NetworkAddressDomainSearchCriteriaImpl
        extends InventorySearchCriteriaImpl
        implements NetworkAddressDomainSearchCriteria {

    /**
     * These constants are the keys the criteria items are stored and fetched under. Each getter
     * and its setter share one key, so renaming a key changes both lookup and storage.
     */
    private static final String NAME =
            "name";
    private static final String DESCRIPTION =
            "description";
    private static final String NETWORK_ADDRESS_TYPE =
            "networkAddressType";
    /**
     * The owned-by and managed-by criteria match on the party's name, not on the party entity.
     */
    private static final String NETWORK_ADDRESS_OWNED_BY =
            "networkAddressOwnedByPartyName";
    private static final String NETWORK_ADDRESS_MANAGED_BY =
            "networkAddressManagedByPartyName";
    private static final String NETWORK_ADDRESS_DOMAIN_SPEC =
            "networkAddressDomainSpec";

    /**
     * Get the name of the network address domain
     *
     * @return name
     */
    @Override
    public CriteriaItem getName() {
        // Returns whatever item was last stored under this key by the setter.
        return getCriteriaItem(NAME);
    }

    /**
     * Set the name of the network address domain
     *
     * @param name name to set
     */
    @Override
    public void setName(CriteriaItem name) {
        // Null is rejected with an IllegalArgumentException and no message, so a criterion cannot
        // be cleared by passing null.
        if (name == null) {
            throw new IllegalArgumentException();
        }
        // The caller's item is changed in place: any name it already had is overwritten with the
        // key, so it is stored under this field and no other.
        name.setName(NAME);
        setCriteriaItem(name);
    }

    /**
     * Get a description of the network address domain
     *
     * @return A description
     */
    @Override
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }

    /**
     * Set the description of the network address domain
     *
     * @param description description to set
     */
    @Override
    public void setDescription(CriteriaItem description) {
        if (description == null) {
            throw new IllegalArgumentException();
        }
        description.setName(DESCRIPTION);
        setCriteriaItem(description);
    }

    /**
     * Get the Network Address Domain Spec's Network Address Type
     *
     * @return the type
     */
    @Override
    public CriteriaItem getNetworkAddressType() {
        return getCriteriaItem(NETWORK_ADDRESS_TYPE);
    }

    /**
     * Set the Network Address Domain Spec's Network Address Type
     *
     * @param networkAddressType A network address type to set
     */
    @Override
    public void setNetworkAddressType(CriteriaItem networkAddressType) {
        if (networkAddressType == null) {
            throw new IllegalArgumentException();
        }
        networkAddressType.setName(NETWORK_ADDRESS_TYPE);
        setCriteriaItem(networkAddressType);
    }

    /**
     * Get the name of the party that owns the network address domain
     *
     * @return the partyName
     */
    @Override
    public CriteriaItem getNetworkAddressOwnedByPartyName() {
        return getCriteriaItem(NETWORK_ADDRESS_OWNED_BY);
    }

    /**
     * Set the name of the party that owns the network address domain
     *
     * @param partyName A party name to set
     */
    @Override
    public void setNetworkAddressOwnedByPartyName(CriteriaItem partyName) {
        if (partyName == null) {
            throw new IllegalArgumentException();
        }
        partyName.setName(NETWORK_ADDRESS_OWNED_BY);
        setCriteriaItem(partyName);
    }

    /**
     * Get the name of the party that manages the network address domain
     *
     * @return the partyName
     */
    @Override
    public CriteriaItem getNetworkAddressManagedByPartyName() {
        return getCriteriaItem(NETWORK_ADDRESS_MANAGED_BY);
    }

    /**
     * Set the name of the party that manages the network address domain
     *
     * @param partyName A party name to set
     */
    @Override
    public void setNetworkAddressManagedByPartyName(CriteriaItem partyName) {
        if (partyName == null) {
            throw new IllegalArgumentException();
        }
        partyName.setName(NETWORK_ADDRESS_MANAGED_BY);
        setCriteriaItem(partyName);
    }

    /**
     * Get the name of the Network Address Domain Spec
     *
     * @return the name
     */
    @Override
    public CriteriaItem getNetworkAddressDomainSpec() {
        return getCriteriaItem(NETWORK_ADDRESS_DOMAIN_SPEC);
    }

    /**
     * Set the name of the Network Address Domain Spec
     *
     * @param networkAddressDomainSpec A network Address Domain Spec name to set
     */
    @Override
    public void setNetworkAddressDomainSpec(CriteriaItem networkAddressDomainSpec) {
        if (networkAddressDomainSpec == null) {
            throw new IllegalArgumentException();
        }
        networkAddressDomainSpec.setName(NETWORK_ADDRESS_DOMAIN_SPEC);
        setCriteriaItem(networkAddressDomainSpec);
    }
}
