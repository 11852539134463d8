/*
 * Stand-in of the app's PHP back end: the route table. Routes are written as Servidor.normalizar
 * gives them (e.g. "Login_Ultimate", "VerificarVersionCodeApk/revisar_version",
 * "keenon/obtenerrobots"); a full path such as "/wbs/Login_Ultimate.php" is normalised too.
 * Matching ignores case and the HTTP method.
 */
package standin;

import java.util.Map;
import java.util.TreeMap;

public final class Rutas {
    private final Map<String, Endpoint> mapa = new TreeMap<>();
    private final Map<String, String> origen = new TreeMap<>();
    private String seccionActual = "?";

    void seccion(String nombre) {
        seccionActual = nombre;
    }

    public void add(String ruta, Endpoint e) {
        String clave = Servidor.normalizar(ruta).toLowerCase();
        if (mapa.containsKey(clave)) {
            System.err.println("stand-in: route " + clave + " of " + seccionActual
                    + " replaces the one of " + origen.get(clave));
        }
        mapa.put(clave, e);
        origen.put(clave, seccionActual);
    }

    Endpoint buscar(String rutaNormalizada) {
        return mapa.get(rutaNormalizada.toLowerCase());
    }

    int tamano() {
        return mapa.size();
    }
}
