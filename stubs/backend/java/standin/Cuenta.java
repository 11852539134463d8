/*
 * Stand-in of the app's PHP back end: section "Cuenta" - Mi cuenta (user name, password), the
 * sub-account's profile/CV, WhatsApp inbox and chats, the kiosk and the older top-level screens.
 * Tables: Usuarios, UsuariosSecundarios (Inicio) and those under the heading "Cuenta" of
 * schema.sql. String literals with accents are written as unicode escapes.
 */
package standin;

import java.sql.Connection;
import java.util.Map;

public final class Cuenta implements Seccion {

    private static final String MSG_OK = "Modificacion exitosa";
    private static final String MSG_CONTRASENA = "Contrase\u00f1a incorrecta";

    @Override
    public void registrar(Rutas r) {
        r.add("cambiarUsuario", this::cambiarUsuario);
        r.add("cambiarContrasena", this::cambiarContrasena);
    }

    /** "Usuario" (the app's TipoUs) names the account table: Secundaria or the main one. */
    private static String tabla(Peticion p) {
        return "Secundaria".equals(p.get("Usuario")) ? "UsuariosSecundarios" : "Usuarios";
    }

    private static Map<String, Object> login(String mensaje) {
        return Json.obj("login", Json.arr(Json.obj("Mensaje", mensaje)));
    }

    /** JSON {password, usuarioActual, usuarioNuevo, Usuario} -> {"login":[{"Mensaje"}]}. */
    Object cambiarUsuario(Peticion p, Connection c) throws Exception {
        String tabla = tabla(p);
        String nuevo = p.get("usuarioNuevo", "");
        if (Sql.fila(c, "SELECT ID FROM Usuarios WHERE LOWER(NombreUsuario) = LOWER(?) UNION"
                + " SELECT ID FROM UsuariosSecundarios WHERE LOWER(NombreUsuario) = LOWER(?)", nuevo, nuevo) != null) {
            return login("El usuario ya existe");
        }
        int n = Sql.ejecutar(c, "UPDATE " + tabla + " SET NombreUsuario = ? WHERE NombreUsuario = ? AND Contrasena = ?",
                nuevo, p.get("usuarioActual"), p.get("password"));
        return login(n > 0 ? MSG_OK : MSG_CONTRASENA);
    }

    /** JSON {usuario, contrase&ntilde;aActual, contrase&ntilde;aNueva, Usuario} -> {"login":[{"Mensaje"}]}. */
    Object cambiarContrasena(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE " + tabla(p) + " SET Contrasena = ? WHERE NombreUsuario = ? AND Contrasena = ?",
                p.get("contrase\u00f1aNueva"), p.get("usuario"), p.get("contrase\u00f1aActual"));
        return login(n > 0 ? MSG_OK : MSG_CONTRASENA);
    }
}
