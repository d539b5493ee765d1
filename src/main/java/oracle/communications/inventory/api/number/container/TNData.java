package oracle.communications.inventory.api.number.container;

import oracle.communications.inventory.api.characteristic.container.CharacteristicData;

/**
 * Class TNData represents a value container for a telephone number.
 */
public class TNData {

	/**
	 * Holds the unformatted number; it is read and written only through the UnformattedPhoneNumber
	 * accessors, never under its field name.
	 */
	private String id;
	/**
	 * Holds the formatted number, exposed through the FormattedPhoneNumber accessors.
	 */
	private String name;
	private String tnSpecName;
	/**
	 * The array is stored and returned as given, so changes the caller makes to it show here; it
	 * stays null until set.
	 */
	private CharacteristicData[] characteristicData;
	private String adminState;

	/**
	 * Every field starts null.
	 */
	public TNData() {
		super();
	}

	/**
	 * Returns the unformatted phone number - telephone number identifier
	 * 
	 * @return unformatted phone number
	 */
	public String getUnformattedPhoneNumber() {
		return id;
	}

	/**
	 * Sets the unformatted phone number - telephone number identifier
	 * 
	 * @param id
	 *            telephone number id
	 */
	public void setUnformattedPhoneNumber(String id) {
		this.id = id;
	}

	/**
	 * Returns the formatted phone number - telephone number name
	 * 
	 * @return formatted phone number
	 */
	public String getFormattedPhoneNumber() {
		return name;
	}

	/**
	 * Sets the formatted phone number - telephone number name
	 * 
	 * @param name
	 *            telephone number name
	 */
	public void setFormattedPhoneNumber(String name) {
		this.name = name;
	}

	/**
	 * Returns the telephone number spec name.
	 * 
	 * @return telephone number spec name
	 */
	public String getTelephoneNumberSpecName() {
		return tnSpecName;
	}

	/**
	 * Sets the telephone number spec name.
	 * 
	 * @param name
	 *            telephone number spec name
	 */
	public void setTelephoneNumberSpecName(String name) {
		this.tnSpecName = name;
	}

	/**
	 * Returns the {@link CharacteristicData} array.
	 * 
	 * @return an array of {@link CharacteristicData} instances
	 */
	public CharacteristicData[] getCharacteristicData() {
		return characteristicData;
	}

	/**
	 * Sets the {@link CharacteristicData} array.
	 * 
	 * @param characteristicData
	 *            an array of {@link CharacteristicData} instances
	 */
	public void setCharacteristicData(CharacteristicData[] characteristicData) {
		this.characteristicData = characteristicData;
	}

	/**
	 * Gets the adminState of this TN.
	 * 
	 * @return string representing the adminState of this TN.
	 */
	public String getAdminState() {
		return adminState;
	}

	/**
	 * Sets the adminState of this TN.
	 * 
	 * @param adminState
	 *            string representing the adminState to use.
	 */
	public void setAdminState(String adminState) {
		this.adminState = adminState;
	}
}
