/* Stand-in for oracle.communications.platform.ies.StageHandler of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import oracle.communications.platform.ies.exceptions.IESException;

/**
 * One step of an export or import: fills a stage from a source, or writes a stage to a target.
 */
public interface StageHandler {

    /**
     * Does the step on the stage, telling the listener about the problems of single entities.
     *
     * @throws IESException when the step as a whole fails
     */
    void processStage(Stage stage, StageProcessingListener listener) throws IESException;
}
