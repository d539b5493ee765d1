package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.entity.impl.AddressResourceDAO;

/**
 * A block of network addresses (root of IPSubnet, table NETWORKADDRESSBLOCK): its address range
 * (columns LOWERVALUE and UPPERVALUE), its prefix length and the block it was carved from.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class NetworkAddressBlock extends AddressResourceDAO {

    /**
     * The first and the last address of a block, as text.
     */
    @Embeddable
    public static class AddressRange {

        private String lowerValue;

        private String upperValue;

        public String getLowerValue() {
            return lowerValue;
        }

        public void setLowerValue(String lowerValue) {
            this.lowerValue = lowerValue;
        }

        public String getUpperValue() {
            return upperValue;
        }

        public void setUpperValue(String upperValue) {
            this.upperValue = upperValue;
        }
    }

    @Embedded
    private AddressRange addressRange = new AddressRange();

    private int prefixLength;

    @ManyToOne
    @JoinColumn(name = "PARENTBLOCK")
    private NetworkAddressBlock parentBlock;

    /**
     * Returns the live address range of the block.
     */
    public AddressRange getAddressRange() {
        if (addressRange == null) {
            addressRange = new AddressRange();
        }
        return addressRange;
    }

    public void setAddressRange(AddressRange addressRange) {
        this.addressRange = addressRange;
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    public void setPrefixLength(int prefixLength) {
        this.prefixLength = prefixLength;
    }

    public NetworkAddressBlock getParentBlock() {
        return parentBlock;
    }

    public void setParentBlock(NetworkAddressBlock parentBlock) {
        this.parentBlock = parentBlock;
    }
}
