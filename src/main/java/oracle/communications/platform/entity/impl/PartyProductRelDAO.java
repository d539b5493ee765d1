/*
 * Maps an involvement between a party and a product as two many-to-one columns, PARTY and PRODUCT,
 * plus two role-key strings. setFromEntity and setToEntity write the same fields as setParty and
 * setProduct, after a cast to the field's type.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.Product;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of PartyProductRel: the party (the from entity), the product (the to
 * entity) and the role keys of the involvement.
 */
@MappedSuperclass
public abstract class PartyProductRelDAO extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARTY")
    private Party party;

    /**
     * Many-to-one, so a product can be held by many parties through separate rows.
     */
    @ManyToOne
    @JoinColumn(name = "PRODUCT")
    private Product product;

    /**
     * Kept as set; not validated against the party or product here.
     */
    private String fromEntityRoleKey;

    private String toEntityRoleKey;

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Persistent getFromEntity() {
        return party;
    }

    public void setFromEntity(Persistent fromEntity) {
        // Passing a Persistent that is not a Party throws ClassCastException; null clears the
        // party.
        party = (Party) fromEntity;
    }

    public Persistent getToEntity() {
        return product;
    }

    public void setToEntity(Persistent toEntity) {
        // A non-Product throws the same way; null clears the product.
        product = (Product) toEntity;
    }

    public String getFromEntityRoleKey() {
        return fromEntityRoleKey;
    }

    public void setFromEntityRoleKey(String fromEntityRoleKey) {
        this.fromEntityRoleKey = fromEntityRoleKey;
    }

    public String getToEntityRoleKey() {
        return toEntityRoleKey;
    }

    public void setToEntityRoleKey(String toEntityRoleKey) {
        this.toEntityRoleKey = toEntityRoleKey;
    }
}
