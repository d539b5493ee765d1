package oracle.communications.inventory.api.number.container;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.characteristic.container.CharacteristicData;
import oracle.communications.inventory.api.consumer.container.reservation.ReservationData;
import oracle.communications.inventory.api.util.Utils;

/**
 * Contains the phone selection criteria values.
 */
public class TelephoneNumberSelectionCriteria {

	/**
	 * When set through the setters, serviceSpecName, pattern and group never hold an empty string,
	 * only null or a non-empty value.
	 */
	private String serviceSpecName;
	private CharacteristicData[] characteristics;
	/**
	 * Both flags default to false.
	 */
	private boolean endedWithPattern = false;
	/**
	 * Defaults to 0; the setter does no range check, so zero or negative values are stored as
	 * given.
	 */
	private int maxResults;
	private String pattern;
	private String[] selectedTN;
	private boolean manualSelect = false;
	private ReservationData reservationData;
	private String group;

	/**
	 * Gets the list of characteristics.
	 * 
	 * @return An object of type {@link CharacteristicData}.
	 * 
	 */
	public CharacteristicData[] getCharacteristics() {
		return characteristics;
	}

	/**
	 * Sets the list of characteristics.
	 * 
	 * @param characteristics
	 *            An object of type {@link CharacteristicData}.
	 * 
	 */
	public void setCharacteristics(CharacteristicData[] characteristics) {
		this.characteristics = characteristics;
	}

	/**
	 * Gets the service specification name.
	 * 
	 * @return The service specification name.
	 */
	public String getServiceSpecName() {
		return serviceSpecName;
	}

	/**
	 * Sets the service specification name.
	 * 
	 * @param serviceSpecName
	 *            The service specification name.
	 */
	public void setServiceSpecName(String serviceSpecName) {
		// An empty string becomes null so readers need only test for null; a whitespace-only
		// string does not equal "" and is kept.
		if (serviceSpecName != null && serviceSpecName.equals("")) {
			serviceSpecName = null;
		}
		this.serviceSpecName = serviceSpecName;
	}

	/**
	 * Gets the maximum number of search results to be returned.
	 * 
	 * @return The maximum number of search results.
	 */
	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * Sets the maximum number of search results to be returned.
	 * 
	 * @param value
	 *            maximum number
	 */
	public void setMaxResults(int value) {
		maxResults = value;
	}

	/**
	 * Determines if pattern check is used or not.
	 * 
	 * @return <code>true</code> if pattern check is used.
	 */
	public boolean getEndedWithPattern() {
		return endedWithPattern;
	}

	/**
	 * Sets endedWithPattern flag.
	 * 
	 * @param value
	 */
	public void setEndedWithPattern(boolean value) {
		endedWithPattern = value;
	}

	/**
	 * Gets the pattern argument for search.
	 * 
	 * @return The pattern argument for search.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Sets the pattern argument for search.
	 * 
	 * @param pattern
	 *            pattern value to search for
	 */
	public void setPattern(String pattern) {
		// An empty pattern is stored as null, the same as serviceSpecName.
		if (pattern != null && pattern.equals("")) {
			pattern = null;
		}
		this.pattern = pattern;
	}

	/**
	 * Returns list of telephone numbers that have to be reserved.
	 * 
	 * @return An array of reserved numbers.
	 */
	public String[] getSelectedTN() {
		return selectedTN;
	}

	/**
	 * Sets list of telephone numbers that have to be reserved.
	 * 
	 * @param telephoneNumbers
	 *            An arrays of numbers to be reserved.
	 */
	public void setSelectedTN(String[] telephoneNumbers) {
		// The stored array is never the caller's array and never empty: it is either null or a new
		// array of the entries that Utils.isBlank does not accept, in their original order.
		if (Utils.isEmpty(telephoneNumbers)) {
			selectedTN = null;
		} else {
			List<String> telephoneNumbersList = new ArrayList<String>();
			for (String tn : telephoneNumbers) {
				if (!Utils.isBlank(tn)) {
					telephoneNumbersList.add(tn);
				}
			}
			// If every entry was blank, the field becomes null rather than an empty array.
			if (Utils.isEmpty(telephoneNumbersList)) {
				selectedTN = null;
			} else {
				this.selectedTN = telephoneNumbersList
						.toArray(new String[telephoneNumbersList.size()]);
			}
		}
	}

	/**
	 * Determines if manual selection should be used.
	 * 
	 * @return <code>true</code> if manual selection should be used,
	 *         <code>false</code> otherwise.
	 */
	public boolean getManualSelect() {
		return manualSelect;
	}

	/**
	 * Sets the manual selection flag.
	 * 
	 * @param value
	 *            <code>true</code> if manual selection should be used.
	 */
	public void setManualSelect(boolean value) {
		manualSelect = value;
	}

	/**
	 * Returns data to create the reservation.
	 * 
	 * @return A {@link ReservationData} object.
	 */
	public ReservationData getReservationData() {
		return reservationData;
	}

	/**
	 * Sets data to create the reservation.
	 * 
	 * @param reservationData
	 *            A {@link ReservationData} object.
	 */
	public void setReservationData(ReservationData reservationData) {
		this.reservationData = reservationData;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		// An empty group is stored as null, the same as serviceSpecName and pattern.
		if (group != null && group.equals("")) {
			group = null;
		}
		this.group = group;
	}
}
