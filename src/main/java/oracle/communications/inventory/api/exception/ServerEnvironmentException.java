/*
 * Checked exception that carries only a message and/or cause, each passed straight to Exception;
 * it adds no fields of its own.
 */
package oracle.communications.inventory.api.exception;

public class ServerEnvironmentException extends Exception {

	public ServerEnvironmentException() {
		super();
	}

	public ServerEnvironmentException(String message) {
		super(message);
	}

	public ServerEnvironmentException(Throwable cause) {
		super(cause);
	}

	public ServerEnvironmentException(String message, Throwable cause) {
		super(message, cause);
	}
	

}
