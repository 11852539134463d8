/*
 * Stand-in of the app's PHP back end: section "Mi negocio" and "Mi pagina web" - sub-accounts,
 * ticket e-mail account, company data, business settings, web page hours, links and address
 * (ApartadoMiNegocio, ApartadoMiPaginaWeb).
 * Tables: Permisos, UsuariosSecundarios, ... (schema.sql, heading "Configurar restaurante, Mi negocio").
 */
package standin;

import java.sql.Connection;
import java.util.Map;

public final class MiNegocio implements Seccion {

    /** Sub-accounts a business may link (MaximoSubcuentasVolley). */
    static final int MAX_SUBCUENTAS = 20;

    @Override
    public void registrar(Rutas r) {
        r.add("get_permisos", (p, c) -> Sql.jsonBajo("Permisos", c, "SELECT ID, Nombre FROM Permisos ORDER BY ID"));
        r.add("Cuentas", (p, c) -> Sql.jsonBajo("Resultado", c, "SELECT ID, NombreUsuario AS NombreUs"
                + " FROM UsuariosSecundarios WHERE BD_Empresa = '0' AND Activo = 1 ORDER BY NombreUsuario"));
        r.add("EnviarVinculacion", this::enviarVinculacion);
        r.add("BuscarVinculadosVolley", (p, c) -> Sql.jsonBajo("Aceptar", c, "SELECT u.ID, u.NombreUsuario AS NombreUs,"
                + " COALESCE(pe.Nombre, '') AS Permiso, CAST(u.Vinculado AS VARCHAR) AS Vinculado FROM UsuariosSecundarios u"
                + " LEFT JOIN Permisos pe ON pe.ID = u.Permisos WHERE u.BD_Empresa = ? ORDER BY u.ID", p.get("basedatos")));
        r.add("MaximoSubcuentasVolley", this::maximoSubcuentas);
        r.add("AceptarVinculacionVolley", this::aceptarVinculacion);
        r.add("buscarcorreostikets", this::buscarCorreo);
        r.add("correos_nuevos", (p, c) -> guardarCorreo(p, c));
        r.add("correostikets", (p, c) -> guardarCorreo(p, c));
    }

    static Object mensaje(String clave, String texto) {
        return ConfigurarRestaurante.mensaje(clave, texto);
    }

    /** JSON {ID, BaseDatos, Permiso}: invites an account to the business, or changes its role there. */
    Object enviarVinculacion(Peticion p, Connection c) throws Exception {
        int id = Sql.entero(p.get("ID"), 0);
        String bd = p.get("BaseDatos", "");
        Map<String, Object> cuenta = Sql.fila(c, "SELECT BD_Empresa FROM UsuariosSecundarios WHERE ID = ?", id);
        if (cuenta == null) {
            return mensaje("Enviar", "La cuenta no existe");
        }
        if (bd.equals(cuenta.get("BD_Empresa"))) {
            Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET Permisos = ? WHERE ID = ?", Sql.entero(p.get("Permiso"), 0), id);
            return mensaje("Enviar", "Permiso actualizado");
        }
        if (!"0".equals(cuenta.get("BD_Empresa"))) {
            return mensaje("Enviar", "La cuenta ya esta vinculada a otro negocio");
        }
        Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET BD_Empresa = ?, Permisos = ?, Vinculado = 0 WHERE ID = ?",
                bd, Sql.entero(p.get("Permiso"), 0), id);
        return mensaje("Enviar", "Solicitud de vinculacion enviada");
    }

    Object maximoSubcuentas(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos");
        if (Sql.valor(c, "SELECT 1 FROM Usuarios WHERE NombreUsuario = ? AND BaseDatos = ?", p.get("usuario"), bd) == null) {
            return mensaje("Aceptar", "No es due\u00f1o del negocio");
        }
        int hay = ((Number) Sql.valor(c, "SELECT COUNT(*) FROM UsuariosSecundarios WHERE BD_Empresa = ?", bd)).intValue();
        return mensaje("Aceptar", hay >= MAX_SUBCUENTAS ? "No puede a\u00f1adir mas subcuentas"
                : "Puede a\u00f1adir " + (MAX_SUBCUENTAS - hay) + " subcuentas mas");
    }

    /** Vinculacion "Aceptar" links the account named NombreUs; "Rechazar" unlinks it. */
    Object aceptarVinculacion(Peticion p, Connection c) throws Exception {
        String nombre = p.get("NombreUs", "");
        if ("Rechazar".equals(p.get("Vinculacion"))) {
            Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET BD_Empresa = '0', Vinculado = 0, Permisos = 0, Cocina = 0"
                    + " WHERE NombreUsuario = ?", nombre);
            return mensaje("Aceptar", "Has rechazado la vinculacion");
        }
        Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET Vinculado = 1 WHERE NombreUsuario = ?", nombre);
        return mensaje("Aceptar", "Has aceptado la vinculacion");
    }

    /** JSON {basedatos} -> {Existente:[{Mensaje:"si"|"no",Correo,Password}]}: the ticket sender account. */
    Object buscarCorreo(Peticion p, Connection c) throws Exception {
        Map<String, Object> f = Sql.fila(c, "SELECT Correo, Password FROM CorreosTickets WHERE BaseDatos = ?", p.get("basedatos"));
        return Json.obj("Existente", Json.arr(f == null ? Json.obj("Mensaje", "no", "Correo", "", "Password", "")
                : Json.obj("Mensaje", "si", "Correo", f.get("Correo"), "Password", f.get("Password"))));
    }

    /** JSON {correo, contrase&ntilde;a, basedatos} (+ idCorreo): keeps the business's one ticket account. */
    Object guardarCorreo(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos");
        Object[] v = {p.get("correo", ""), p.get("contrase\u00f1a", ""), bd};
        if (Sql.ejecutar(c, "UPDATE CorreosTickets SET Correo = ?, Password = ? WHERE BaseDatos = ?", v) == 0) {
            Sql.insertar(c, "INSERT INTO CorreosTickets (Correo, Password, BaseDatos) VALUES (?, ?, ?)", v);
        }
        return Json.obj("existe", Json.arr(Json.obj("Existe", "Registrado exitosamente")));
    }
}
