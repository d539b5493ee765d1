package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A connectivity function: what a connectivity is used for (part of its identifier), with its
 * category and the rate code it belongs to.
 */
@Entity
public class ConnectivityFunction extends PersistentImpl {

    private String name;

    @Enumerated(EnumType.STRING)
    private ConnectivityFunctionCategory category;

    @ManyToOne
    @JoinColumn(name = "RATECODE")
    private RateCode rateCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConnectivityFunctionCategory getCategory() {
        return category;
    }

    public void setCategory(ConnectivityFunctionCategory category) {
        this.category = category;
    }

    public RateCode getRateCode() {
        return rateCode;
    }

    public void setRateCode(RateCode rateCode) {
        this.rateCode = rateCode;
    }
}
