/*
 * Carries the outcome of creating telephone numbers: a TelephoneNumber array and a separate count.
 * Their setters store each value independently, so nothing keeps the count equal to the array
 * length.
 */
package oracle.communications.inventory.api.number.container;

public class TelephoneNumberResult {
	
	TelephoneNumber[] telephoneNumbers;
	public TelephoneNumber[] getTelephoneNumbers() {
		return telephoneNumbers;
	}
	public void setTelephoneNumbers(TelephoneNumber[] telephoneNumbers) {
		this.telephoneNumbers = telephoneNumbers;
	}
	public int getNumberOfCreatedTelephoneNumbers() {
		return numberOfCreatedTelephoneNumbers;
	}
	public void setNumberOfCreatedTelephoneNumbers(
			int numberOfCreatedTelephoneNumbers) {
		this.numberOfCreatedTelephoneNumbers = numberOfCreatedTelephoneNumbers;
	}
	int numberOfCreatedTelephoneNumbers;
}
