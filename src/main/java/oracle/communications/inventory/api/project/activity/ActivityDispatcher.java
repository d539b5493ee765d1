package oracle.communications.inventory.api.project.activity;

import java.util.List;

import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * The interface for a <code>ActivityDispatcher</code> component.
 *
 */
public interface ActivityDispatcher {
  /**
   * @param activities List of activity(ies) for dispatching
   * @throws ValidationException thrown if validation errors occur.
   */
	public void dispatchActivity(List<Activity> activities) throws ValidationException;
}
