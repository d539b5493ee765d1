package oracle.communications.inventory.api.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.security.auth.Subject;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.Session;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers used throughout the API: empty and null checks that report through the log,
 * date comparisons, the user environment of the current thread and JDBC connections.
 */
public final class Utils {

    private static final Log log = LogFactory.getLog(Utils.class);

    private Utils() {
    }

    /**
     * Opens a user environment for the current thread, for work that runs outside a caller's
     * request (timers, work items). Pair it with {@link #endUserEnvironment(UserEnvironment)}.
     */
    public static UserEnvironment startUserEnvironment() {
        return startUserEnvironment(null);
    }

    /**
     * Opens a user environment for the current thread on behalf of subject, as queued work does
     * with the subject of the user who posted it. A null subject runs as the anonymous user.
     */
    public static UserEnvironment startUserEnvironment(Subject subject) {
        return UserEnvironmentFactory.createUserEnvironment(subject);
    }

    /**
     * Ends a user environment opened by startUserEnvironment (see UserEnvironment.end()); null
     * is ignored.
     *
     * @throws ValidationException declared for the callers, which may handle a failure to end
     */
    public static void endUserEnvironment(UserEnvironment env) throws ValidationException {
        if (env != null) {
            env.end();
        }
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isEmpty(Object[] values) {
        return values == null || values.length == 0;
    }

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * True when value is blank (see {@link #isBlank(String)}).
     */
    public static boolean checkBlank(String value) {
        return isBlank(value);
    }

    /**
     * Records a blank value as a validation error under key with args; returns true when the
     * value is blank.
     */
    public static boolean checkBlank(String value, String key, Object... args) {
        if (!isBlank(value)) {
            return false;
        }
        log.validationError(key, args);
        return true;
    }

    /**
     * Like checkBlank(value, log, true, key, args).
     */
    public static boolean checkBlank(String value, Log log, String key, Object... args) {
        return checkBlank(value, log, true, key, args);
    }

    /**
     * Reports a blank value through log under key with args: as a validation exception, which
     * is thrown, when throwException is set, as a validation error otherwise. Returns true when
     * the value is blank (a value that is no text is blank when it is null).
     */
    public static boolean checkBlank(Object value, Log log, boolean throwException, String key, Object... args) {
        if (!isBlank(value == null ? null : value.toString())) {
            return false;
        }
        report(log, throwException, key, args);
        return true;
    }

    /**
     * True when value is null.
     */
    public static boolean checkNull(Object value) {
        return value == null;
    }

    /**
     * Records a null value as a validation error under key with args; returns true when the
     * value is null.
     */
    public static boolean checkNull(Object value, String key, Object... args) {
        if (value != null) {
            return false;
        }
        log.validationError(key, args);
        return true;
    }

    /**
     * Like checkNull(value, log, true, false, key, args).
     */
    public static boolean checkNull(Object value, Log log, String key, Object... args) {
        return checkNull(value, log, true, false, key, args);
    }

    /**
     * Like checkNull(value, log, throwException, false, key, args).
     */
    public static boolean checkNull(Object value, Log log, boolean throwException, String key, Object... args) {
        return checkNull(value, log, throwException, false, key, args);
    }

    /**
     * Reports a null value, and with checkBlank also a blank text, through log under key with
     * args: as a validation exception, which is thrown, when throwException is set, as a
     * validation error otherwise. Returns true when the value was reported.
     */
    public static boolean checkNull(Object value, Log log, boolean throwException, boolean checkBlank, String key,
                                    Object... args) {
        if (value != null && !(checkBlank && value instanceof String && isBlank((String) value))) {
            return false;
        }
        report(log, throwException, key, args);
        return true;
    }

    /**
     * Records the error; with throwException also throws the ValidationException of
     * log.validationException. The check methods do not declare it, because many of their
     * callers are methods that do not declare it either, so it is thrown through
     * {@link #undeclared(Throwable)}.
     */
    private static void report(Log log, boolean throwException, String key, Object[] args) {
        if (!throwException) {
            log.validationError(key, args);
            return;
        }
        try {
            log.validationException(key, new IllegalArgumentException(), args);
        } catch (ValidationException e) {
            Utils.<RuntimeException>undeclared(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void undeclared(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * True for a non-empty text of digits only.
     */
    public static boolean isNumber(String value) {
        return isNumber(value, "");
    }

    /**
     * True for a non-empty text of digits and characters of allowed only.
     */
    public static boolean isNumber(String value, String allowed) {
        if (isEmpty(value)) {
            return false;
        }
        for (char c : value.toCharArray()) {
            if (!Character.isDigit(c) && allowed.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bounds are inclusive; a null bound leaves that side open. A null value is out of range.
     */
    public static boolean isInRange(String value, String lower, String upper) {
        return value != null && (lower == null || value.compareTo(lower) >= 0)
                && (upper == null || value.compareTo(upper) <= 0);
    }

    public static boolean isInRange(double value, double lower, double upper) {
        return value >= lower && value <= upper;
    }

    /**
     * Bounds are inclusive; a null bound leaves that side open. A null value is out of range.
     */
    public static boolean isInRange(Date value, Date lower, Date upper) {
        return value != null && (lower == null || !value.before(lower)) && (upper == null || !value.after(upper));
    }

    /**
     * Quotes are doubled, so that value can stand inside an SQL string literal.
     */
    public static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The entity id is the part of an oid after its last '-': "a.b.Foo-42" gives 42. A null oid
     * gives null; an oid without a number throws NumberFormatException.
     */
    public static Long getEntityId(String oid) {
        return oid == null ? null : Long.valueOf(oid.substring(oid.lastIndexOf('-') + 1));
    }

    /**
     * The text of the element's first child, or "" when it has none.
     */
    public static String getCharacterDataFromElement(Element element) {
        Node child = element == null ? null : element.getFirstChild();
        return child instanceof CharacterData ? ((CharacterData) child).getData() : "";
    }

    /**
     * Today at midnight.
     */
    public static Date getCurrentDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    /**
     * Now, to the millisecond.
     */
    public static Date getCurrentDateTime() {
        return new Date();
    }

    /**
     * The date that stands for "no end date", the same as PersistenceHelper's.
     */
    public static Date getMaxDate() {
        return PersistenceHelper.getMaxDate();
    }

    /**
     * The date as MM/dd/yyyy for messages; "" for null.
     */
    public static String getFormatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("MM/dd/yyyy").format(date);
    }

    /**
     * Sets the time of day of calendar to the current time, keeping its date; returns calendar.
     */
    public static GregorianCalendar copyCurrentTime(GregorianCalendar calendar) {
        Calendar now = Calendar.getInstance();
        for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) {
            calendar.set(field, now.get(field));
        }
        return calendar;
    }

    public static boolean isDatePortionToday(Date date) {
        return equalsIgnoreTime(date, new Date());
    }

    /**
     * True when first is before second; false when either is null.
     */
    public static boolean earlierThan(Date first, Date second) {
        return first != null && second != null && first.getTime() < second.getTime();
    }

    /**
     * True when first is after second; false when either is null.
     */
    public static boolean laterThan(Date first, Date second) {
        return first != null && second != null && first.getTime() > second.getTime();
    }

    /**
     * True when both dates fall on the same calendar day, or both are null.
     */
    public static boolean equalsIgnoreTime(Date first, Date second) {
        if (first == null || second == null) {
            return first == second;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Null-safe equality; dates are equal when they stand for the same instant.
     */
    public static boolean equals(Object first, Object second) {
        if (first instanceof Date && second instanceof Date) {
            return ((Date) first).getTime() == ((Date) second).getTime();
        }
        return first == null ? second == null : first.equals(second);
    }

    /**
     * A JDBC connection to the inventory database. With transactional, it is the connection of
     * the current thread's transaction: its work commits or rolls back with the transaction and
     * close() leaves it open. Otherwise, and when no transaction is active, it is a connection of
     * its own that the caller closes; its work commits per statement when autoCommit is set (or
     * when a transaction was asked for but none is active), otherwise when the caller commits.
     *
     * @throws NamingException declared for callers that handle a data source lookup failure; the
     *         connection comes from the persistence unit's settings, so it is not thrown here
     */
    public static Connection getConnection(boolean transactional, boolean autoCommit)
            throws NamingException, SQLException {
        EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
        if (transactional) {
            Connection shared = em.unwrap(Connection.class);
            if (shared != null) {
                return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                        new Class[] { Connection.class }, (proxy, method, args) -> {
                            if ("close".equals(method.getName())) {
                                return null;
                            }
                            try {
                                return method.invoke(shared, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        });
            }
        }
        Session session = JpaHelper.getEntityManager(em).getServerSession();
        Connection own = (Connection) session.getLogin().connectToDatasource(null, session);
        own.setAutoCommit(autoCommit || transactional);
        return own;
    }
}
