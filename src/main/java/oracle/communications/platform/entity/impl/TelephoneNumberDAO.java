package oracle.communications.platform.entity.impl;

import javax.persistence.MappedSuperclass;

/**
 * The persistent superclass of a telephone number: it holds whether the number is available
 * (1) or not (0), which consumers and conditions set through it.
 */
@MappedSuperclass
public abstract class TelephoneNumberDAO extends AddressResourceDAO {

    private int isAvailable;

    public int getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(int isAvailable) {
        this.isAvailable = isAvailable;
    }
}
