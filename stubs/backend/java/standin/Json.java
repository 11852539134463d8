/*
 * Stand-in of the app's PHP back end: a tiny JSON writer and reader of its own, so the stand-in
 * needs no JSON library (org.json from Maven Central on the test classpath could shadow the
 * Android org.json that Robolectric's android-all provides).
 *
 * Values: Map (objects, key order kept when it is a LinkedHashMap), List or Object[] (arrays),
 * String, Number, Boolean, null. Anything else is written as its toString() in quotes.
 * Reading gives LinkedHashMap, ArrayList, String, Long or BigDecimal, Boolean and null.
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
    private Json() {
    }

    /** An object from key, value pairs: obj("Estado", 1, "VersionCode", 5). */
    public static Map<String, Object> obj(Object... claveValor) {
        if (claveValor.length % 2 != 0) {
            throw new IllegalArgumentException("obj() needs key, value pairs");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) {
            m.put(String.valueOf(claveValor[i]), claveValor[i + 1]);
        }
        return m;
    }

    /** An array of the given values. */
    public static List<Object> arr(Object... valores) {
        return new ArrayList<>(Arrays.asList(valores));
    }

    /** The JSON text of a value. */
    public static String escribir(Object valor) {
        StringBuilder sb = new StringBuilder();
        escribir(valor, sb);
        return sb.toString();
    }

    private static void escribir(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String s) {
            cadena(s, sb);
        } else if (v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                sb.append("null");
            } else {
                sb.append(BigDecimal.valueOf(d).toPlainString());
            }
        } else if (v instanceof BigDecimal b) {
            sb.append(b.toPlainString());
        } else if (v instanceof Number) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean primero = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!primero) {
                    sb.append(',');
                }
                primero = false;
                cadena(String.valueOf(e.getKey()), sb);
                sb.append(':');
                escribir(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof Iterable<?> it) {
            sb.append('[');
            boolean primero = true;
            for (Object o : it) {
                if (!primero) {
                    sb.append(',');
                }
                primero = false;
                escribir(o, sb);
            }
            sb.append(']');
        } else if (v instanceof Object[] a) {
            escribir(Arrays.asList(a), sb);
        } else {
            cadena(v.toString(), sb);
        }
    }

    private static void cadena(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        sb.append('"');
    }

    /** Parses JSON text; throws IllegalArgumentException on malformed input. */
    public static Object leer(String texto) {
        Lector l = new Lector(texto);
        l.espacios();
        Object v = l.valor();
        l.espacios();
        if (l.i != texto.length()) {
            throw l.error("unexpected text after the value");
        }
        return v;
    }

    private static final class Lector {
        final String s;
        int i;

        Lector(String s) {
            this.s = s;
        }

        IllegalArgumentException error(String msg) {
            return new IllegalArgumentException("JSON: " + msg + " at " + i);
        }

        void espacios() {
            // Character.isWhitespace also skips characters such as a form feed, which strict JSON
            // (RFC 8259) does not count as whitespace between tokens; JSON allows only space, tab,
            // line feed and carriage return.
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        Object valor() {
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{':
                    return objeto();
                case '[':
                    return arreglo();
                case '"':
                    return cadena();
                case 't':
                    palabra("true");
                    return Boolean.TRUE;
                case 'f':
                    palabra("false");
                    return Boolean.FALSE;
                case 'n':
                    palabra("null");
                    return null;
                default:
                    return numero();
            }
        }

        void palabra(String p) {
            if (!s.startsWith(p, i)) {
                throw error("expected " + p);
            }
            i += p.length();
        }

        Map<String, Object> objeto() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            espacios();
            if (i < s.length() && s.charAt(i) == '}') {
                i++;
                return m;
            }
            while (true) {
                espacios();
                if (i >= s.length() || s.charAt(i) != '"') {
                    throw error("expected a key");
                }
                String k = cadena();
                espacios();
                if (i >= s.length() || s.charAt(i) != ':') {
                    throw error("expected ':'");
                }
                i++;
                espacios();
                m.put(k, valor());
                espacios();
                if (i >= s.length()) {
                    throw error("unexpected end");
                }
                char c = s.charAt(i++);
                if (c == '}') {
                    return m;
                }
                if (c != ',') {
                    throw error("expected ',' or '}'");
                }
            }
        }

        List<Object> arreglo() {
            List<Object> a = new ArrayList<>();
            i++;
            espacios();
            if (i < s.length() && s.charAt(i) == ']') {
                i++;
                return a;
            }
            while (true) {
                espacios();
                a.add(valor());
                espacios();
                if (i >= s.length()) {
                    throw error("unexpected end");
                }
                char c = s.charAt(i++);
                if (c == ']') {
                    return a;
                }
                if (c != ',') {
                    throw error("expected ',' or ']'");
                }
            }
        }

        String cadena() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    throw error("unterminated escape");
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 'r' -> sb.append('\r');
                    case 't' -> sb.append('\t');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> {
                        if (i + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> sb.append(e);
                }
            }
        }

        Object numero() {
            int inicio = i;
            // The whole run of number characters goes to Long or BigDecimal, so forms that strict
            // JSON rejects, such as +1, 01, 1. or .5, are read here as numbers.
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String t = s.substring(inicio, i);
            if (t.isEmpty()) {
                throw error("unexpected character '" + s.charAt(inicio) + "'");
            }
            try {
                if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
                    try {
                        return Long.parseLong(t);
                    } catch (NumberFormatException demasiadoGrande) {
                        return new BigDecimal(t);
                    }
                }
                return new BigDecimal(t);
            } catch (NumberFormatException ex) {
                throw error("bad number " + t);
            }
        }
    }
}
