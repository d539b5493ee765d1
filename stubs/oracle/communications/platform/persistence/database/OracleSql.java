/*
 * Stands in for the production database server (Oracle), with OracleOnH2Driver: rewrites the
 * Oracle forms of the program's SQL that H2 does not run into H2 SQL giving Oracle's rows and
 * order. Only the forms the program uses: CREATE/ALTER SEQUENCE ... [NO]ORDER, a select list
 * alias in an ORDER BY function (ORDER BY TO_NUMBER(SERIAL)), one hierarchical query per
 * statement (START WITH ... CONNECT BY [NOCYCLE] PRIOR ..., LEVEL, ORDER SIBLINGS BY a numeric
 * column) and (+) outer joins.
 */
package oracle.communications.platform.persistence.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One SQL statement as H2 runs it: its text, and for each of its placeholders in order the number
 * of the given statement's placeholder that fills it (null when the placeholders are the same).
 */
final class OracleSql {

    private static final int I = Pattern.CASE_INSENSITIVE;
    private static final Pattern SEQUENCE_DDL = Pattern.compile("\\s*(CREATE|ALTER)\\s+SEQUENCE\\b", I);
    private static final Pattern SEQUENCE_ORDER = Pattern.compile("\\b(NO)?ORDER\\b", I);
    private static final Pattern SELECT = Pattern.compile("\\bSELECT\\b", I);
    private static final Pattern FROM = Pattern.compile("\\bFROM\\b", I);
    private static final Pattern WHERE = Pattern.compile("\\bWHERE\\b", I);
    private static final Pattern START_WITH = Pattern.compile("\\bSTART\\s+WITH\\b", I);
    private static final Pattern CONNECT_BY = Pattern.compile("\\bCONNECT\\s+BY\\b(\\s+NOCYCLE\\b)?", I);
    private static final Pattern ORDER_BY = Pattern.compile("\\bORDER\\s+(SIBLINGS\\s+)?BY\\b", I);
    private static final Pattern WHERE_END = Pattern.compile("\\b(ORDER|GROUP)\\s+BY\\b", I);
    private static final Pattern AND = Pattern.compile("\\bAND\\b", I);
    private static final Pattern PRIOR = Pattern.compile("\\bPRIOR\\s+([\\w.]+)", I);
    private static final Pattern LEVEL = Pattern.compile("(?<![\\w.])LEVEL\\b", I);
    private static final Pattern JOIN = Pattern.compile("\\s*(\\w+)\\.\\w+\\s*=\\s*(\\w+)\\.\\w+\\s*");
    private static final Pattern OUTER_MARK = Pattern.compile("\\(\\+\\)");
    private static final Pattern OUTER = Pattern.compile("(\\w+)\\.\\w+\\s*\\(\\+\\)");
    private static final Pattern ORDER_BY_FUNCTION = Pattern.compile("\\bORDER\\s+BY\\s+\\w+\\s*\\(\\s*(\\w+)\\s*\\)", I);
    private static final Pattern ALIASED = Pattern.compile("\\s*(.+?)\\s+(?:AS\\s+)?(\\w+)\\s*", I | Pattern.DOTALL);
    private static final Pattern MARK = Pattern.compile("\u00ab(\\d+)\u00bb");

    final String sql;
    final int[] parameters;

    private OracleSql(String sql, int[] parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    static OracleSql of(String sql) {
        if (SEQUENCE_DDL.matcher(sql).lookingAt()) {
            return new OracleSql(SEQUENCE_ORDER.matcher(sql).replaceAll(""), null);
        }
        if (!ORDER_BY_FUNCTION.matcher(sql).find() && !CONNECT_BY.matcher(sql).find() && !sql.contains("(+)")) {
            return new OracleSql(sql, null);
        }
        Text text = new Text(sql);
        if (text.find(ORDER_BY_FUNCTION, -1, 0, sql.length()) >= 0) {
            sql = orderByAliases(text);
            text = new Text(sql);
        }
        boolean hierarchical = text.find(CONNECT_BY, -1, 0, sql.length()) >= 0;
        boolean outer = text.find(OUTER_MARK, -1, 0, sql.length()) >= 0;
        if (!hierarchical && !outer) {
            return new OracleSql(sql, null);
        }
        // Each placeholder is marked with its number, so that it is still known after the parts
        // of the statement have moved.
        StringBuilder marked = new StringBuilder();
        for (int i = 0, n = 0; i < sql.length(); i++) {
            boolean placeholder = sql.charAt(i) == '?' && text.depth[i] >= 0;
            marked.append(placeholder ? "\u00ab" + ++n + "\u00bb" : String.valueOf(sql.charAt(i)));
        }
        String rewritten = marked.toString();
        if (outer) {
            rewritten = outerJoins(rewritten);
        }
        if (hierarchical) {
            rewritten = hierarchical(rewritten);
        }
        List<Integer> numbers = new ArrayList<>();
        Matcher m = MARK.matcher(rewritten);
        StringBuffer plain = new StringBuffer();
        while (m.find()) {
            numbers.add(Integer.valueOf(m.group(1)));
            m.appendReplacement(plain, "?");
        }
        m.appendTail(plain);
        return new OracleSql(plain.toString(), numbers.stream().mapToInt(Integer::intValue).toArray());
    }

    /**
     * Rewrites the hierarchical query into a recursive query over the rows of its FROM list as
     * joined by its join conditions (Oracle joins first, walks the hierarchy, then filters with the
     * other WHERE conditions). Each row carries its level, its path of sibling keys (depth first,
     * siblings by the ORDER SIBLINGS BY column) and the rows above it, which stop a loop.
     */
    private static String hierarchical(String s) {
        Text t = new Text(s);
        int connect = t.find(CONNECT_BY, -1, 0, s.length());
        int d = t.depth[connect];
        int from = d == 0 ? 0 : t.open(connect) + 1;
        int to = d == 0 ? s.length() : t.close(connect);
        Matcher select = t.matcher(SELECT, d, from, to);
        Matcher fromList = t.matcher(FROM, d, select.end(), to);
        Matcher startWith = t.matcher(START_WITH, d, fromList.end(), to);
        Matcher where = t.matcher(WHERE, d, fromList.end(), startWith.start());
        Matcher connectBy = t.matcher(CONNECT_BY, d, startWith.end(), to);
        Matcher order = t.matcher(ORDER_BY, d, connectBy.end(), to);
        int orderAt = order == null ? to : order.start();

        List<String> items = t.split(",", d, fromList.end(), where == null ? startWith.start() : where.start());
        List<String> names = new ArrayList<>();
        for (String item : items) {
            String[] words = item.trim().split("\\s+");
            names.add(words[words.length - 1].toUpperCase());
        }
        List<String> joins = new ArrayList<>();
        List<String> filters = new ArrayList<>();
        if (where != null) {
            for (String condition : t.split("AND", d, where.end(), startWith.start())) {
                Matcher j = JOIN.matcher(condition);
                boolean join = j.matches() && !j.group(1).equalsIgnoreCase(j.group(2))
                        && names.contains(j.group(1).toUpperCase()) && names.contains(j.group(2).toUpperCase());
                (join ? joins : filters).add(condition.trim());
            }
        }
        String tables = String.join(",", items);
        StringBuilder rowIds = new StringBuilder();
        StringBuilder rowKey = new StringBuilder();
        StringBuilder sameRows = new StringBuilder();
        List<String> columns = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            rowIds.append(names.get(i)).append("._ROWID_, ");
            rowKey.append(i == 0 ? "" : " || ',' || ").append(names.get(i)).append("._ROWID_");
            sameRows.append(names.get(i)).append("._ROWID_ = CB_.CB_R").append(i).append(" AND ");
            columns.add("CB_R" + i);
        }
        StringBuilder priors = new StringBuilder();
        Matcher prior = PRIOR.matcher(s.substring(connectBy.end(), orderAt));
        StringBuffer condition = new StringBuffer();
        for (int k = 0; prior.find(); k++) {
            priors.append(prior.group(1)).append(", ");
            columns.add("CB_P" + k);
            prior.appendReplacement(condition, "CB_.CB_P" + k);
        }
        prior.appendTail(condition);
        columns.add("CB_LEVEL");
        columns.add("CB_PATH");
        columns.add("CB_SEEN");
        boolean siblings = order != null && order.group(1) != null;
        String key = "LPAD(CAST(" + names.get(0) + "._ROWID_ AS VARCHAR), 20, '0')";
        if (siblings) {
            String column = s.substring(order.end(), to).trim().split("\\s+")[0];
            key = "LPAD(CAST(COALESCE(" + column + ", 99999999999999999999) AS VARCHAR), 20, '0') || " + key;
        }
        String joined = joins.isEmpty() ? "" : String.join(" AND ", joins) + " AND ";
        String cte = "WITH RECURSIVE CB_(" + String.join(", ", columns) + ") AS (SELECT " + rowIds + priors
                + "1, " + key + ", '/' || " + rowKey + " || '/' FROM " + tables + " WHERE " + joined + "("
                + s.substring(startWith.end(), connectBy.start()) + ")"
                + " UNION ALL SELECT " + rowIds + priors + "CB_.CB_LEVEL + 1, CB_.CB_PATH || " + key
                + ", CB_.CB_SEEN || " + rowKey + " || '/' FROM " + tables + ", CB_ WHERE " + joined + "("
                + condition + ") AND LOCATE('/' || " + rowKey + " || '/', CB_.CB_SEEN) = 0) ";

        String columnsSelected = s.substring(select.end(), fromList.start());
        if (columnsSelected.trim().equals("*")) {
            columnsSelected = " " + String.join(".*, ", names) + ".* ";
        }
        StringBuilder block = new StringBuilder("SELECT").append(level(columnsSelected)).append("FROM ")
                .append(tables).append(", CB_ WHERE ").append(sameRows.substring(0, sameRows.length() - 5));
        if (!filters.isEmpty()) {
            block.append(" AND (").append(level(String.join(" AND ", filters))).append(")");
        }
        if (siblings || order == null && d == 0) {
            block.append(" ORDER BY CB_.CB_PATH");
        } else if (order != null) {
            block.append(" ").append(level(s.substring(order.start(), to).trim())).append(", CB_.CB_PATH");
        }
        return cte + s.substring(0, from) + block + (d == 0 ? "" : " ") + s.substring(to);
    }

    /**
     * Rewrites a query block's (+) conditions into LEFT JOINs: the table whose column carries
     * (+) is joined on those conditions after the other tables of the FROM list.
     */
    private static String outerJoins(String s) {
        Text t = new Text(s);
        int at = t.find(OUTER_MARK, -1, 0, s.length());
        int d = t.depth[at];
        int from = d == 0 ? 0 : t.open(at) + 1;
        int to = d == 0 ? s.length() : t.close(at);
        Matcher fromList = t.matcher(FROM, d, from, to);
        Matcher where = t.matcher(WHERE, d, fromList.end(), to);
        Matcher end = t.matcher(WHERE_END, d, where.end(), to);
        int whereEnd = end == null ? to : end.start();
        Map<String, List<String>> on = new LinkedHashMap<>();
        List<String> conditions = new ArrayList<>();
        for (String condition : t.split("AND", d, where.end(), whereEnd)) {
            Matcher outer = OUTER.matcher(condition);
            if (outer.find()) {
                on.computeIfAbsent(outer.group(1).toUpperCase(), k -> new ArrayList<>())
                        .add(condition.replace("(+)", "").trim());
            } else {
                conditions.add(condition.trim());
            }
        }
        List<String> inner = new ArrayList<>();
        StringBuilder joins = new StringBuilder();
        for (String item : t.split(",", d, fromList.end(), where.start())) {
            String[] words = item.trim().split("\\s+");
            List<String> conditionsOn = on.get(words[words.length - 1].toUpperCase());
            if (conditionsOn == null) {
                inner.add(item.trim());
            } else {
                joins.append(" LEFT JOIN ").append(item.trim()).append(" ON ").append(String.join(" AND ", conditionsOn));
            }
        }
        return s.substring(0, fromList.end()) + " " + String.join(" CROSS JOIN ", inner) + joins + " WHERE "
                + String.join(" AND ", conditions) + " " + s.substring(whereEnd);
    }

    /**
     * Puts the expression of a select list alias in the place of the alias in an ORDER BY
     * function of its block, since H2 takes aliases there only as whole ORDER BY items.
     */
    private static String orderByAliases(Text t) {
        StringBuilder s = new StringBuilder(t.s);
        Matcher order = ORDER_BY_FUNCTION.matcher(t.visible(-1));
        List<int[]> found = new ArrayList<>();
        while (order.find()) {
            found.add(new int[] { order.start(), order.start(1), order.end(1) });
        }
        for (int i = found.size() - 1; i >= 0; i--) {
            int at = found.get(i)[0];
            int d = t.depth[at];
            int from = d == 0 ? 0 : t.open(at) + 1;
            Matcher select = t.matcher(SELECT, d, from, at);
            Matcher fromList = select == null ? null : t.matcher(FROM, d, select.end(), at);
            if (fromList == null) {
                continue;
            }
            String alias = t.s.substring(found.get(i)[1], found.get(i)[2]);
            for (String item : t.split(",", d, select.end(), fromList.start())) {
                Matcher m = ALIASED.matcher(item);
                if (m.matches() && m.group(2).equalsIgnoreCase(alias) && !m.group(1).equalsIgnoreCase(alias)) {
                    s.replace(found.get(i)[1], found.get(i)[2], m.group(1));
                }
            }
        }
        return s.toString();
    }

    private static String level(String part) {
        return LEVEL.matcher(part).replaceAll("CB_.CB_LEVEL");
    }

    /**
     * The text of a statement with the parenthesis depth of each character (-1 inside a quoted
     * literal), to find keywords of one query block.
     */
    private static final class Text {

        final String s;
        final int[] depth;

        Text(String s) {
            this.s = s;
            depth = new int[s.length()];
            boolean quoted = false;
            int level = 0;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\'') {
                    quoted = !quoted;
                    depth[i] = -1;
                } else if (quoted) {
                    depth[i] = -1;
                } else if (c == '(') {
                    depth[i] = level++;
                } else if (c == ')') {
                    depth[i] = --level;
                } else {
                    depth[i] = level;
                }
            }
        }

        /** The text with every character outside literals, or of the depth d only, left visible. */
        private String visible(int d) {
            char[] c = s.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (depth[i] < 0 || d >= 0 && depth[i] != d) {
                    c[i] = ' ';
                }
            }
            return new String(c);
        }

        Matcher matcher(Pattern p, int d, int from, int to) {
            Matcher m = p.matcher(visible(d)).region(from, to);
            return m.find() ? m : null;
        }

        int find(Pattern p, int d, int from, int to) {
            Matcher m = matcher(p, d, from, to);
            return m == null ? -1 : m.start();
        }

        /** The parts between the separators of depth d in [from, to). */
        List<String> split(String separator, int d, int from, int to) {
            List<String> parts = new ArrayList<>();
            Matcher m = (separator.equals("AND") ? AND : Pattern.compile(separator)).matcher(visible(d)).region(from, to);
            int begin = from;
            while (m.find()) {
                parts.add(s.substring(begin, m.start()));
                begin = m.end();
            }
            parts.add(s.substring(begin, to));
            return parts;
        }

        /** The opening parenthesis of the block holding position at. */
        int open(int at) {
            int i = at;
            while (s.charAt(i) != '(' || depth[i] != depth[at] - 1) {
                i--;
            }
            return i;
        }

        /** The closing parenthesis of the block holding position at. */
        int close(int at) {
            int i = at;
            while (s.charAt(i) != ')' || depth[i] != depth[at] - 1) {
                i++;
            }
            return i;
        }
    }
}
