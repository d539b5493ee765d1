/*
 * Carries a sequence range as three ints: a starting value, an ending value and a count.
 */
package oracle.communications.inventory.api.common.container;

public class SequenceValue {

  private int startingValue;
  private int endingValue;
  private int count;

  /**
   * Leaves all three values at zero until the setters are called.
   */
  public SequenceValue() {
  }

  /**
   * Stores the three values as given, without checking them against each other.
   */
  public SequenceValue(int startingValue, int endingValue, int count) {
    this.startingValue = startingValue;
    this.endingValue = endingValue;
    this.count = count;
  }

  public void setStartingValue(int startingValue) {
    this.startingValue = startingValue;
  }

  public int getStartingValue() {
    return startingValue;
  }

  public void setEndingValue(int endingValue) {
    this.endingValue = endingValue;
  }

  public int getEndingValue() {
    return endingValue;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }
}
