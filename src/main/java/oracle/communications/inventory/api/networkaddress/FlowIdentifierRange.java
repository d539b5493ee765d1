package oracle.communications.inventory.api.networkaddress;

/**
 * Flow Identifier Range entity is a holder class to capture the range details
 * of Flow Identifiers to be created
 *
 *
 */
public class FlowIdentifierRange {

  /**
   * This is a plain holder. Nothing here enforces rangeFrom <= rangeTo, and nothing checks prefix
   * or excludedList for null or format.
   */
  private int rangeFrom;

  private int rangeTo;

  private String prefix;

  private String excludedList;

  /**
   * Fields left unset keep Java defaults: 0 for the ints, null for the strings and false for
   * includeUnTagged.
   */
  private boolean includeUnTagged;


  /**
   * @param rangeFrom
   *          the rangeFrom to set
   */
  public void setRangeFrom(final int rangeFrom) {
    this.rangeFrom = rangeFrom;
  }

  /**
   * @return the rangeFrom
   */
  public int getRangeFrom() {
    return rangeFrom;
  }

  /**
   * @param rangeTo
   *          the rangeTo to set
   */
  public void setRangeTo(final int rangeTo) {
    this.rangeTo = rangeTo;
  }

  /**
   * @return the rangeTo
   */
  public int getRangeTo() {
    return rangeTo;
  }

  /**
   * @param prefix
   *          the prefix to set
   */
  public void setPrefix(final String prefix) {
    this.prefix = prefix;
  }

  /**
   * @return the prefix
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * @param excludedList
   *          the excludedList to set
   */
  public void setExcludedList(final String excludedList) {
    this.excludedList = excludedList;
  }

  /**
   * @return the excludedList
   */
  public String getExcludedList() {
    return excludedList;
  }

  /**
   * @param includeUnTagged the includeUnTagged to set
   */
  public void setIncludeUnTagged(final boolean includeUnTagged) {
    this.includeUnTagged = includeUnTagged;
  }

  /**
   * @return the includeUnTagged
   */
  public boolean isIncludeUnTagged() {
    return includeUnTagged;
  }

}
