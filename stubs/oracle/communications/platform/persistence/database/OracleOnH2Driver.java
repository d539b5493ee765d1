/*
 * Stands in for the production database server (Oracle) and its JDBC driver: H2 in its Oracle
 * mode, behind this driver, which the persistence unit names (META-INF/persistence.xml), so that
 * the SQL of EclipseLink, of the Finder and of the plain connections of Utils.getConnection all
 * pass through it. It makes H2 run the Oracle SQL the program gives it: the forms OracleSql
 * rewrites, the functions of OracleFunctions, foreign key names that collide once shortened, the
 * commit that ends each DDL statement, and the ORA- errors the program tests for.
 */
package oracle.communications.platform.persistence.database;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The driver of URLs "jdbc:h2-oracle:..." (the rest is H2's URL, "jdbc:h2:...").
 */
public class OracleOnH2Driver implements Driver {

    private static final String PREFIX = "jdbc:h2-oracle:";
    private static final Pattern FOREIGN_KEY = Pattern.compile(
            "(\\s*ALTER\\s+TABLE\\s+\\w+\\s+ADD\\s+CONSTRAINT\\s+)(\\w+)(\\s+FOREIGN\\s+KEY\\b.*)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern NEXTVAL = Pattern.compile("Column \"[\\w.]*NEXTVAL\" not found", Pattern.CASE_INSENSITIVE);
    private static final Pattern UNIQUE = Pattern.compile("violation: \"([\\w.]+) ON ");
    private static final Pattern DDL = Pattern.compile("\\s*(CREATE|ALTER|DROP)\\b", Pattern.CASE_INSENSITIVE);

    static {
        try {
            DriverManager.registerDriver(new OracleOnH2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection h2 = org.h2.Driver.load().connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
        return proxy(Connection.class, new Handler(h2, h2, null, false));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(OracleOnH2Driver.class.getClassLoader(), new Class[] { type }, handler);
    }

    /**
     * Hands each call on to H2's connection or statement, with the SQL as H2 runs it, the
     * parameters at their places in that SQL and H2's errors as the production server reports
     * them.
     */
    private static final class Handler implements InvocationHandler {

        private final Connection connection;
        private final Object target;
        /** For each placeholder of the SQL that H2 runs, the given SQL's placeholder; or null. */
        private final int[] parameters;
        /** Whether the statement prepared is DDL, which the production server commits. */
        private final boolean ddl;

        Handler(Connection connection, Object target, int[] parameters, boolean ddl) {
            this.connection = connection;
            this.target = target;
            this.parameters = parameters;
            this.ddl = ddl;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            try {
                if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy)) {
                    return proxy;
                }
                if (method.getDeclaringClass() == PreparedStatement.class && name.startsWith("set")) {
                    return bind(method, args);
                }
                if (args != null && args.length > 0 && args[0] instanceof String
                        && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
                    boolean ddl = DDL.matcher((String) args[0]).lookingAt();
                    OracleSql sql = OracleSql.of(foreignKey((String) args[0]));
                    args[0] = sql.sql;
                    Object result = method.invoke(target, args);
                    if (result instanceof CallableStatement) {
                        return proxy(CallableStatement.class, new Handler(connection, result, sql.parameters, ddl));
                    }
                    if (result instanceof PreparedStatement) {
                        return proxy(PreparedStatement.class, new Handler(connection, result, sql.parameters, ddl));
                    }
                    return commitDdl(ddl, result);
                }
                Object result = method.invoke(target, args);
                if (name.equals("createStatement")) {
                    return proxy(Statement.class, new Handler(connection, result, null, false));
                }
                return commitDdl(ddl && name.startsWith("execute"), result);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof SQLException ? oracleError((SQLException) e.getCause()) : e.getCause();
            }
        }

        /**
         * Commits after a DDL statement, as the production server does (H2 keeps a sequence
         * created in an open transaction locked, and rolls its first value back).
         */
        private Object commitDdl(boolean ddl, Object result) throws SQLException {
            if (ddl && !connection.getAutoCommit()) {
                connection.commit();
            }
            return result;
        }

        /**
         * Sets a parameter at each place of the given placeholder in the SQL that H2 runs; a boolean
         * as the number that stands for it.
         */
        private Object bind(Method method, Object[] args) throws Throwable {
            if (args.length == 2 && args[1] instanceof Boolean) {
                // the production server stores a boolean as the number 1 or 0 (NUMBER(1))
                method = PreparedStatement.class.getMethod("setInt", int.class, int.class);
                args = new Object[] { args[0], (Boolean) args[1] ? 1 : 0 };
            }
            if (parameters == null || !(args[0] instanceof Integer)) {
                return method.invoke(target, args);
            }
            int given = (Integer) args[0];
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] == given) {
                    args[0] = i + 1;
                    method.invoke(target, args);
                }
            }
            return null;
        }

        /**
         * The foreign key whose shortened name is already taken gets the name with a number at
         * its end, so that it is created like the others.
         */
        private String foreignKey(String sql) throws SQLException {
            Matcher m = FOREIGN_KEY.matcher(sql);
            if (!m.matches()) {
                return sql;
            }
            String name = m.group(2);
            for (int n = 2; taken(name); n++) {
                name = m.group(2).substring(0, Math.min(m.group(2).length(), 27)) + "_" + n;
            }
            return m.group(1) + name + m.group(3);
        }

        private boolean taken(String name) throws SQLException {
            try (PreparedStatement query = connection.prepareStatement(
                    "SELECT 1 FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME = ?")) {
                query.setString(1, name.toUpperCase());
                try (ResultSet rows = query.executeQuery()) {
                    return rows.next();
                }
            }
        }
    }

    /**
     * H2's error as the production server reports it, where the program tests for that text:
     * a sequence that does not exist, a name already used, a unique constraint violated.
     */
    static SQLException oracleError(SQLException e) {
        String message = e.getMessage() == null ? "" : e.getMessage();
        switch (e.getErrorCode()) {
        case 90036:
            return new SQLException("ORA-02289: sequence does not exist", "42000", 2289, e);
        case 42122:
            return NEXTVAL.matcher(message).find()
                    ? new SQLException("ORA-02289: sequence does not exist", "42000", 2289, e) : e;
        case 90035:
        case 42101:
        case 90045:
            return new SQLException("ORA-00955: name is already used by an existing object", "42000", 955, e);
        case 23505:
            Matcher m = UNIQUE.matcher(message);
            return new SQLException("ORA-00001: unique constraint (" + (m.find() ? m.group(1) : "") + ") violated",
                    "23000", 1, e);
        default:
            return e;
        }
    }
}
