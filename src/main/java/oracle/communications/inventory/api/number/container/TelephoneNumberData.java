package oracle.communications.inventory.api.number.container;

/**
 * The values to create telephone numbers from: the specification name and characteristics of
 * TNData, and the range of numbers, from rangeFrom to rangeTo (only rangeFrom for one number).
 */
public class TelephoneNumberData extends TNData {

    private String rangeFrom;
    private String rangeTo;

    public String getRangeFrom() {
        return rangeFrom;
    }

    public void setRangeFrom(String rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }

    public void setRangeTo(String rangeTo) {
        this.rangeTo = rangeTo;
    }
}
