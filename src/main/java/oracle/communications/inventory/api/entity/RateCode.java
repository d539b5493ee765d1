package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A rate code: a named signal rate (such as DS1 or STM-1) with its nominal bit rate and the
 * technologies and connectivity functions that use it. Pipes, interfaces and termination points refer to it (column RATECODE).
 */
@Entity
public class RateCode extends PersistentImpl {

    private String name;

    @Column(precision = 38, scale = 10)
    private BigDecimal nominalBitRate;

    @ManyToOne
    @JoinColumn(name = "NOMINALBITRATEUOM")
    private UnitOfMeasure nominalBitRateUoM;

    @ManyToMany
    private Set<Technology> technologies = new InvHashSet<Technology>();

    @OneToMany(mappedBy = "rateCode")
    private Set<ConnectivityFunction> connectivityFunctions = new InvHashSet<ConnectivityFunction>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getNominalBitRate() {
        return nominalBitRate;
    }

    public void setNominalBitRate(BigDecimal nominalBitRate) {
        this.nominalBitRate = nominalBitRate;
    }

    public UnitOfMeasure getNominalBitRateUoM() {
        return nominalBitRateUoM;
    }

    public void setNominalBitRateUoM(UnitOfMeasure nominalBitRateUoM) {
        this.nominalBitRateUoM = nominalBitRateUoM;
    }

    public Set<Technology> getTechnologies() {
        return technologies;
    }

    /**
     * Returns the connectivity functions of this rate code.
     */
    public Set<ConnectivityFunction> getConnectivityFunctions() {
        return connectivityFunctions;
    }
}
