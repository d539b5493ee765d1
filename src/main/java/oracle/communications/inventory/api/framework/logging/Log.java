package oracle.communications.inventory.api.framework.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;

/**
 * Log of a class. Every method takes a message key first: the text is the catalog entry for the
 * key, formatted with the arguments that follow ({@link MessageResource}). An empty key, or a key
 * the catalog does not hold, gives the key followed by the arguments as plain text.
 * <p>
 * Besides writing to the java.util.logging logger of the class, errors (error, fatal, exception,
 * validationError, validationException) are recorded in the feedback of the current request,
 * warnings and confirmation messages too ({@link FeedbackProviderImpl}). An error recorded there
 * makes the request fail: {@link FeedbackProviderImpl#hasErrors()} turns true and the transaction
 * is rolled back when it ends.
 * <p>
 * The Boolean that some methods take after the key says whether the stack trace of the throwable
 * is written; when it is omitted, the trace is written except for validation errors, whose
 * throwable only marks the kind of problem. A throwable is only written, never thrown, except by
 * exception and validationException, which stop their caller.
 */
public class Log {

    private static final int NONE = 0;
    private static final int ERROR = 1;
    private static final int WARNING = 2;
    private static final int CONFIRMATION = 3;

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    public void debug(String key, Object... args) {
        write(Level.FINE, NONE, key, null, null, args);
    }

    public void info(String key, Object... args) {
        write(Level.INFO, NONE, key, null, null, args);
    }

    public void info(String key, Boolean trace, Object... args) {
        write(Level.INFO, NONE, key, trace, null, args);
    }

    /**
     * Writes a warning and keeps it in the feedback of the current request.
     */
    public void warn(String key, Object... args) {
        write(Level.WARNING, WARNING, key, null, null, args);
    }

    public void warn(String key, Throwable t, Object... args) {
        write(Level.WARNING, WARNING, key, null, t, args);
    }

    public void warn(String key, Boolean trace, Object... args) {
        write(Level.WARNING, WARNING, key, trace, null, args);
    }

    public void warn(String key, Boolean trace, Throwable t, Object... args) {
        write(Level.WARNING, WARNING, key, trace, t, args);
    }

    /**
     * Writes an error and records it in the feedback of the current request.
     */
    public void error(String key, Object... args) {
        write(Level.SEVERE, ERROR, key, null, null, args);
    }

    public void error(String key, Throwable t, Object... args) {
        write(Level.SEVERE, ERROR, key, null, t, args);
    }

    public void error(String key, Boolean trace, Object... args) {
        write(Level.SEVERE, ERROR, key, trace, null, args);
    }

    public void error(String key, Boolean trace, Throwable t, Object... args) {
        write(Level.SEVERE, ERROR, key, trace, t, args);
    }

    public void fatal(String key, Object... args) {
        write(Level.SEVERE, ERROR, key, null, null, args);
    }

    public void fatal(String key, Throwable t, Object... args) {
        write(Level.SEVERE, ERROR, key, null, t, args);
    }

    /**
     * Writes the throwable as an error, records the message in the feedback of the current
     * request and throws, so that the caller stops there.
     *
     * @throws RuntimeException the throwable itself when it is unchecked, else a RuntimeException
     *         with the message text and the throwable as its cause
     */
    public void exception(String key, Throwable t, Object... args) {
        exception(key, null, t, args);
    }

    public void exception(String key, Boolean trace, Throwable t, Object... args) {
        String text = write(Level.SEVERE, ERROR, key, trace, t, args);
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new RuntimeException(text, t);
    }

    /**
     * Records a validation error in the feedback of the current request; the caller goes on, so
     * that one call can report every problem.
     */
    public void validationError(String key, Object... args) {
        write(Level.INFO, ERROR, key, Boolean.FALSE, null, args);
    }

    public void validationError(String key, Throwable t, Object... args) {
        write(Level.INFO, ERROR, key, Boolean.FALSE, t, args);
    }

    public void validationError(String key, Boolean trace, Object... args) {
        write(Level.INFO, ERROR, key, trace, null, args);
    }

    public void validationError(String key, Boolean trace, Throwable t, Object... args) {
        write(Level.INFO, ERROR, key, trace, t, args);
    }

    /**
     * Records a validation error like {@link #validationError(String, Object...)} and throws it.
     *
     * @param cause the failure behind the error, kept as the cause of the thrown exception
     * @throws ValidationException always, with the message text
     */
    public void validationException(String key, Throwable cause, Object... args) throws ValidationException {
        throw new ValidationException(write(Level.INFO, ERROR, key, Boolean.FALSE, cause, args), cause);
    }

    /**
     * Records a message that the caller must confirm before the request goes ahead
     * ({@link FeedbackProviderImpl#hasConfirmations()}).
     */
    public void confirmationMessage(String key, Object... args) {
        write(Level.INFO, CONFIRMATION, key, null, null, args);
    }

    /**
     * Resolves the text, writes it at the level and records it in the feedback as kind says.
     *
     * @return the text
     */
    private String write(Level level, int kind, String key, Boolean trace, Throwable thrown, Object[] args) {
        if (kind == NONE && !logger.isLoggable(level)) {
            return null;
        }
        if (args == null) {
            args = new Object[0];
        }
        if (thrown == null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    thrown = (Throwable) arg;
                    break;
                }
            }
        }
        String text = MessageResource.getMessage(key, null, Boolean.FALSE, args);
        if (text == null) {
            StringBuilder plain = new StringBuilder(key == null ? "" : key.trim());
            for (Object arg : args) {
                if (!(arg instanceof Throwable)) {
                    plain.append(plain.length() > 0 ? " " : "").append(arg);
                }
            }
            if (plain.length() == 0 && thrown != null) {
                plain.append(thrown);
            }
            text = plain.toString();
        }
        if (thrown != null && Boolean.FALSE.equals(trace)) {
            logger.logp(level, logger.getName(), null, text.equals(thrown.toString()) ? text : text + " (" + thrown + ")");
        } else {
            logger.logp(level, logger.getName(), null, text, thrown);
        }
        FeedbackProviderImpl feedback = (FeedbackProviderImpl) FeedbackProviderImpl.getFeedbackProvider();
        if (kind == ERROR) {
            feedback.addError(new FeedbackMessage(text));
        } else if (kind == WARNING) {
            feedback.addWarning(new FeedbackMessage(text));
        } else if (kind == CONFIRMATION) {
            feedback.addConfirmation(new FeedbackMessage(text));
        }
        return text;
    }
}
