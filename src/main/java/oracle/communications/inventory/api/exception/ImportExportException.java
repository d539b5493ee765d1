package oracle.communications.inventory.api.exception;

/**
 * The Class ImportExportException.
 */
public class ImportExportException extends Exception {

	/** The foot printed. */
	private boolean footPrinted = false;

	/**
	 * Instantiates a new import export exception.
	 */
	public ImportExportException() {
		super();
	}

	/**
	 * Instantiates a new import export exception.
	 *
	 * @param message the message
	 */
	public ImportExportException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new import export exception.
	 *
	 * @param cause the cause
	 */
	public ImportExportException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new import export exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public ImportExportException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Sets the foot printed.
	 *
	 * @param footPrinted the new foot printed
	 */
	public void setFootPrinted(boolean footPrinted) {
		// The flag starts false and is changed only through this setter. It travels with the
		// exception to whoever catches it.
		this.footPrinted = footPrinted;
	}

	/**
	 * Checks if is foot printed.
	 *
	 * @return true, if is foot printed
	 */
	public boolean isFootPrinted() {
		return footPrinted;
	}

}
