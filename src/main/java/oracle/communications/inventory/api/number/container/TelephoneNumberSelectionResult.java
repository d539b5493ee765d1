package oracle.communications.inventory.api.number.container;

/**
 * This class is used to return data of the reserve operation.
 */
public class TelephoneNumberSelectionResult {

	private String serviceSpecName;
	/**
	 * Typed as TNData, so TelephoneNumber instances can be stored too; the array is kept by
	 * reference.
	 */
	private TNData[] selectedTN;
	/**
	 * This is a primitive, so it reads 0 when never set; no value stands for "no reservation".
	 */
	private long reservationNumber;
	private String reservationReason;

	/**
	 * Gets list of selected telephone numbers.
	 * 
	 * @return array of {@link TNData}
	 */
	public TNData[] getSelectedTN() {
		return selectedTN;
	}

	/**
	 * Sets list of selected telephone numbers.
	 * 
	 * @param selectedTN
	 *            array of {@link TNData}
	 */
	public void setSelectedTN(TNData[] selectedTN) {
		this.selectedTN = selectedTN;
	}

	/**
	 * Gets reservation id.
	 * 
	 * @return reservation id
	 */
	public long getReservationNumber() {
		return reservationNumber;
	}

	/**
	 * Sets reservation id.
	 * 
	 * @param reservationId
	 *            reservation id
	 */

	public void setReservationNumber(long reservationId) {
		// The reservationId argument is stored as the reservation number.
		this.reservationNumber = reservationId;
	}

	/**
	 * Gets service specification name.
	 * 
	 * @return service specification name
	 */
	public String getServiceSpecName() {
		return serviceSpecName;
	}

	/**
	 * Sets service specification name.
	 * 
	 * @param serviceSpecName
	 *            service specification name
	 */
	public void setServiceSpecName(String serviceSpecName) {
		// Unlike TelephoneNumberSelectionCriteria, an empty string is stored as given here.
		this.serviceSpecName = serviceSpecName;
	}

	/**
	 * Gets the reservation reason.
	 * 
	 * @return reservation reason
	 */
	public String getReservationReason() {
		return reservationReason;
	}

	/**
	 * Sets the reservation reason.
	 * 
	 * @param reservationReason
	 *            reservation reason
	 */
	public void setReservationReason(String reservationReason) {
		this.reservationReason = reservationReason;
	}
}
