/*
 * Stand-in of the app's PHP back end: SQL helpers for endpoint writers. Every value goes in as a
 * PreparedStatement parameter (the ? marks), never spliced into the SQL text.
 *
 * Rows come back as LinkedHashMap<String,Object> keyed by column label (the alias when the SQL
 * gives one, else the column name as the schema spells it), with values converted as the real
 * back end (PHP + SQL Server driver) hands them to json_encode:
 *   INT/BIGINT/SMALLINT/TINYINT -> JSON number      DECIMAL/NUMERIC -> string "12.5000"
 *   DOUBLE/REAL                 -> JSON number      BOOLEAN/BIT     -> 1 or 0
 *   VARCHAR/CLOB                -> string           NULL            -> null
 *   DATETIME/TIMESTAMP/DATE/TIME -> {"date":"2024-01-02 10:00:00.000000","timezone_type":3,
 *                                    "timezone":"<the server's zone>"} (see fecha())
 *   BINARY/BLOB                 -> base64 string
 * When the app wants a date as plain text, CAST it in the SQL, e.g.
 * FORMATDATETIME(Fecha, 'yyyy-MM-dd HH:mm:ss') AS Fecha.
 */
package standin;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Sql {
    private Sql() {
    }

    private static final DateTimeFormatter FORMATO_FECHA =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

    /** All rows of a query. */
    public static List<Map<String, Object>> filas(Connection c, String sql, Object... args)
            throws SQLException {
        try (PreparedStatement ps = preparar(c, sql, args, false); ResultSet rs = ps.executeQuery()) {
            return filas(rs);
        }
    }

    /** The first row of a query, or null when there is none. */
    public static Map<String, Object> fila(Connection c, String sql, Object... args)
            throws SQLException {
        List<Map<String, Object>> l = filas(c, sql, args);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The first column of the first row as JDBC gives it (no conversion), or null. */
    public static Object valor(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = preparar(c, sql, args, false); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** INSERT/UPDATE/DELETE; returns the number of rows changed. */
    public static int ejecutar(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = preparar(c, sql, args, false)) {
            return ps.executeUpdate();
        }
    }

    /** INSERT into a table with an IDENTITY column; returns the new id (or -1). */
    public static long insertar(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = preparar(c, sql, args, true)) {
            ps.executeUpdate();
            try (ResultSet k = ps.getGeneratedKeys()) {
                return k.next() ? k.getLong(1) : -1;
            }
        }
    }

    /** A query's rows as the JSON text of an array. */
    public static String jsonArray(Connection c, String sql, Object... args) throws SQLException {
        return Json.escribir(filas(c, sql, args));
    }

    /** A query's rows under one key: {"clave":[...]}, the usual shape of the back end. */
    public static String jsonBajo(String clave, Connection c, String sql, Object... args)
            throws SQLException {
        return Json.escribir(Json.obj(clave, filas(c, sql, args)));
    }

    private static PreparedStatement preparar(Connection c, String sql, Object[] args,
                                              boolean claves) throws SQLException {
        PreparedStatement ps = claves
                ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                : c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            if (a instanceof java.util.Date d && !(a instanceof java.sql.Date)
                    && !(a instanceof Timestamp) && !(a instanceof Time)) {
                a = new Timestamp(d.getTime());
            }
            ps.setObject(i + 1, a);
        }
        return ps;
    }

    /** Converts every row of a result set (see the rules at the top of this file). */
    public static List<Map<String, Object>> filas(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        List<Map<String, Object>> lista = new ArrayList<>();
        while (rs.next()) {
            Map<String, Object> fila = new LinkedHashMap<>();
            for (int i = 1; i <= n; i++) {
                fila.put(md.getColumnLabel(i), convertir(rs.getObject(i)));
            }
            lista.add(fila);
        }
        return lista;
    }

    /** One JDBC value converted as the real back end returns it. */
    public static Object convertir(Object v) throws SQLException {
        if (v == null) {
            return null;
        }
        if (v instanceof String || v instanceof Integer || v instanceof Long
                || v instanceof Double || v instanceof Float) {
            return v;
        }
        if (v instanceof Short || v instanceof Byte) {
            return ((Number) v).intValue();
        }
        if (v instanceof BigDecimal b) {
            return b.toPlainString();
        }
        if (v instanceof Boolean b) {
            return b ? 1 : 0;
        }
        if (v instanceof Timestamp || v instanceof java.sql.Date || v instanceof Time
                || v instanceof LocalDateTime || v instanceof LocalDate || v instanceof LocalTime
                || v instanceof OffsetDateTime || v instanceof ZonedDateTime
                || v instanceof java.util.Date) {
            return fecha(v);
        }
        if (v instanceof byte[] b) {
            return Base64.getEncoder().encodeToString(b);
        }
        if (v instanceof Blob b) {
            return Base64.getEncoder().encodeToString(b.getBytes(1, (int) b.length()));
        }
        if (v instanceof Clob cl) {
            return cl.getSubString(1, (int) cl.length());
        }
        return v.toString();
    }

    /**
     * A date as the SQL Server driver gives it to json_encode:
     * {"date":"2024-01-02 10:00:00.000000","timezone_type":3,"timezone":"America/Mexico_City"},
     * in whole seconds: the app reads the six-digit fraction as milliseconds.
     * The zone is the stand-in's own (the JVM's default). A TIME goes on 1900-01-01, a DATE at
     * midnight. Accepts Timestamp, java.sql.Date, Time, java.util.Date and the java.time types;
     * null gives null.
     */
    public static Map<String, Object> fecha(Object v) {
        if (v == null) {
            return null;
        }
        LocalDateTime t;
        if (v instanceof Timestamp ts) {
            t = ts.toLocalDateTime();
        } else if (v instanceof java.sql.Date d) {
            t = d.toLocalDate().atStartOfDay();
        } else if (v instanceof Time tm) {
            t = tm.toLocalTime().atDate(LocalDate.of(1900, 1, 1));
        } else if (v instanceof LocalDateTime l) {
            t = l;
        } else if (v instanceof LocalDate ld) {
            t = ld.atStartOfDay();
        } else if (v instanceof LocalTime lt) {
            t = lt.atDate(LocalDate.of(1900, 1, 1));
        } else if (v instanceof OffsetDateTime o) {
            t = o.atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        } else if (v instanceof ZonedDateTime z) {
            t = z.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        } else if (v instanceof java.util.Date d) {
            t = LocalDateTime.ofInstant(d.toInstant(), ZoneId.systemDefault());
        } else {
            throw new IllegalArgumentException("not a date: " + v.getClass());
        }
        return Json.obj("date", FORMATO_FECHA.format(t.truncatedTo(ChronoUnit.SECONDS)), "timezone_type", 3,
                "timezone", ZoneId.systemDefault().getId());
    }

    /** Lenient integer parse: null, "" or a non-number give porDefecto. */
    public static Integer entero(String s, Integer porDefecto) {
        if (s == null) {
            return porDefecto;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return porDefecto;
        }
    }

    /** Null or blank. */
    public static boolean vacio(String s) {
        return s == null || s.isBlank();
    }
}
