/* Stand-in for oracle.communications.platform.ies.poms.POMSValidationResult of the platform's import/export stage framework. */
package oracle.communications.platform.ies.poms;

import oracle.communications.platform.ies.exceptions.IESException;

/**
 * The answer of an import check on one entity. An entity that failed is not stored and its
 * exception goes to the listener: as a warning when the entity is only skipped, as an error
 * otherwise; when the import is to stop, the exception ends it. A failure marked as a warning only
 * warns, and the entity is stored.
 */
public class POMSValidationResult {

    private final boolean failed;
    private final IESException exception;
    private final boolean stopImport;
    private final boolean skipEntity;
    private final boolean warning;

    public POMSValidationResult(boolean failed, IESException exception, boolean stopImport, boolean skipEntity,
            boolean warning) {
        this.failed = failed;
        this.exception = exception;
        this.stopImport = stopImport;
        this.skipEntity = skipEntity;
        this.warning = warning;
    }

    boolean isFailed() {
        return failed;
    }

    IESException getException() {
        return exception;
    }

    boolean isStopImport() {
        return stopImport;
    }

    boolean isSkipEntity() {
        return skipEntity;
    }

    boolean isWarning() {
        return warning;
    }
}
