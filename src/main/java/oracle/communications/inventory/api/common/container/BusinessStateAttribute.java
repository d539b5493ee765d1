/*
 * Holds one business state change as a plain mutable value: the state name, whether the state is
 * tracked through a characteristic (with that characteristic's spec name and value), the current
 * and new state, the business action and the activity involved. The constructor sets all eight
 * fields at once. Each field has its own getter and setter, and none of them checks or links to
 * any other field.
 */
package oracle.communications.inventory.api.common.container;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.entity.common.CharValue;

public class BusinessStateAttribute {
  private String stateName;
  private boolean byCharacteristic;
  private String charSpecName;
  private CharValue characteristic;
  /**
   * The current state, new state and business action are typed as Object, so readers must cast
   * them back to whatever type the caller stored.
   */
  private Object currentState;
  private Object newState;
  private Object businessAction;
  private Activity objectActivity;

  public BusinessStateAttribute(String stateName, boolean byCharacteristic, String charSpecName, CharValue characteristic, Object currentState, Object newState, Object businessAction, Activity objectActivity) {
    this.stateName = stateName;
    this.byCharacteristic = byCharacteristic;
    this.charSpecName = charSpecName;
    this.characteristic = characteristic;
    this.currentState = currentState;
    this.newState = newState;
    this.businessAction = businessAction;
    this.objectActivity = objectActivity;
  }

  public boolean isByCharacteristic() {
    return byCharacteristic;
  }

  public void setByCharacteristic(boolean byCharacteristic) {
    this.byCharacteristic = byCharacteristic;
  }

  public CharValue getCharacteristic() {
    return characteristic;
  }

  public void setCharacteristic(CharValue characteristic) {
    this.characteristic = characteristic;
  }


  public String getCharSpecName() {
    return charSpecName;
  }

  public void setCharSpecName(String charSpecName) {
    this.charSpecName = charSpecName;
  }

  public Object getCurrentState() {
    return currentState;
  }

  public void setCurrentState(Object currentState) {
    this.currentState = currentState;
  }

  public Object getNewState() {
    return newState;
  }

  public void setNewState(Object newState) {
    this.newState = newState;
  }

  public String getStateName() {
    return stateName;
  }

  public void setStateName(String stateName) {
    this.stateName = stateName;
  }

  public Object getBusinessAction(){
    return businessAction;
  }

  /**
   * Sets the value that getBusinessAction returns; this setter's name does not follow the getter's
   * name.
   */
  public void setAction(Object businessAction){
    this.businessAction = businessAction;
  }

  public Activity getObjectActivity() {
    return objectActivity;
  }

  public void setObjectActivity(Activity objectActivity) {
    this.objectActivity = objectActivity;
  }

}
