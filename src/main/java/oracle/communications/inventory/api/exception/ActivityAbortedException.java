package oracle.communications.inventory.api.exception;

/**
 * Thrown when an activity is found aborted while its items are processed, so its work is
 * compensated.
 */
public class ActivityAbortedException extends ValidationException {

	private static final long serialVersionUID = 1L;

}
