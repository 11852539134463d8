/*
 * Stand-in of the app's PHP back end: one request as an endpoint sees it.
 *
 * params merges, in this order (a later source overwrites an earlier one with the same key):
 *   1. the GET query string (URL-decoded as UTF-8, '+' is a space, as PHP's $_GET);
 *   2. a form body (application/x-www-form-urlencoded, UTF-8, as Volley's StringRequest
 *      getParams() sends it, and as PHP's $_POST);
 *   3. a JSON object body (Volley JsonObjectRequest, HttpURLConnection writing a JSONObject):
 *      each top-level key becomes a parameter; strings as they are, numbers and booleans as
 *      their text, null as a null value, nested objects/arrays as their JSON text.
 * Keys are case-sensitive, as in PHP ("Usuario" and "usuario" can both be sent).
 * The parsed JSON body (Map, List, ...) is in json, and the raw bytes in cuerpo, for endpoints
 * that take arrays or a body of another kind.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Peticion {
    /** "GET", "POST", ... */
    public final String metodo;
    /** The normalised route (see Servidor), e.g. "Login_Ultimate" or "keenon/obtenerrobots". */
    public final String ruta;
    /** The path as the client sent it, e.g. "/wbs/Login_Ultimate.php". */
    public final String rutaOriginal;
    public final Map<String, String> params;
    /** The parsed JSON body, or null when the body is not JSON. */
    public final Object json;
    public final byte[] cuerpo;
    public final String tipoContenido;

    Peticion(String metodo, String ruta, String rutaOriginal, String query, byte[] cuerpo,
             String tipoContenido) {
        this.metodo = metodo;
        this.ruta = ruta;
        this.rutaOriginal = rutaOriginal;
        this.cuerpo = cuerpo;
        this.tipoContenido = tipoContenido == null ? "" : tipoContenido;
        Map<String, String> p = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            formulario(query, p);
        }
        Object j = null;
        String texto = new String(cuerpo, StandardCharsets.UTF_8);
        String recortado = texto.trim();
        boolean pareceJson = this.tipoContenido.toLowerCase().contains("json")
                || recortado.startsWith("{") || recortado.startsWith("[");
        if (!recortado.isEmpty() && pareceJson) {
            try {
                j = Json.leer(recortado);
            } catch (IllegalArgumentException e) {
                System.err.println("stand-in: " + rutaOriginal + ": body is not valid JSON: "
                        + e.getMessage());
            }
            if (j instanceof Map<?, ?> m) {
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    Object v = e.getValue();
                    String s;
                    if (v == null) {
                        s = null;
                    } else if (v instanceof String str) {
                        s = str;
                    } else if (v instanceof Map || v instanceof java.util.List) {
                        s = Json.escribir(v);
                    } else {
                        s = String.valueOf(v);
                    }
                    p.put(String.valueOf(e.getKey()), s);
                }
            }
        } else if (!recortado.isEmpty()) {
            formulario(texto, p);
        }
        this.json = j;
        this.params = Collections.unmodifiableMap(p);
    }

    private static void formulario(String texto, Map<String, String> destino) {
        // Keys with brackets such as a[] or a[0] stay literal keys here, and dots or spaces in
        // names are kept as they are, unlike PHP's $_GET and $_POST, which build arrays from
        // bracketed names and turn those characters into underscores.
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String k = igual < 0 ? par : par.substring(0, igual);
            String v = igual < 0 ? "" : par.substring(igual + 1);
            destino.put(decodificar(k), decodificar(v));
        }
    }

    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // A stray '%' that is not an escape: keep the text as it came.
            return s;
        }
    }

    /** The parameter, or null when it was not sent. */
    public String get(String nombre) {
        return params.get(nombre);
    }

    /** The parameter, or porDefecto when it was not sent or is null. */
    public String get(String nombre, String porDefecto) {
        String v = params.get(nombre);
        return v == null ? porDefecto : v;
    }

    /** The parameter as an integer, or porDefecto when missing or not a number. */
    public Integer entero(String nombre, Integer porDefecto) {
        return Sql.entero(params.get(nombre), porDefecto);
    }

    public boolean tiene(String nombre) {
        return params.containsKey(nombre);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(metodo).append(' ').append(rutaOriginal).append(" {");
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue();
            if (v != null && v.length() > 120) {
                v = v.substring(0, 120) + "...(" + v.length() + " chars)";
            }
            sb.append(e.getKey()).append('=').append(v).append(", ");
        }
        if (!params.isEmpty()) {
            sb.setLength(sb.length() - 2);
        }
        return sb.append('}').toString();
    }
}
