/*
 * Stand-in of the app's PHP back end: section "Cuenta" - Mi cuenta (user name, password), the
 * sub-account's profile/CV, WhatsApp inbox and chats, the kiosk and the older top-level screens.
 * Tables: Usuarios, UsuariosSecundarios (Inicio) and those under the heading "Cuenta" of
 * schema.sql. String literals with accents are written as unicode escapes.
 */
package standin;

import java.sql.Connection;
import java.util.Base64;
import java.util.Map;

public final class Cuenta implements Seccion {

    private static final String MSG_OK = "Modificacion exitosa";
    private static final String MSG_CONTRASENA = "Contrase\u00f1a incorrecta";

    @Override
    public void registrar(Rutas r) {
        r.add("cambiarUsuario", this::cambiarUsuario);
        r.add("cambiarContrasena", this::cambiarContrasena);
        r.add("select_curriculum_id", this::selectCurriculum);
        r.add("crea_curriculum", this::guardarCurriculum);
        r.add("actualizar_curriculum", this::guardarCurriculum);
        r.add("obtenerTokensWhatsApp", this::obtenerTokensWhatsApp);
        r.add("insertarActualizarTokensWhatsApp", this::insertarTokensWhatsApp);
        r.add("ObtenerContactosWhatsapp", this::obtenerContactosWhatsapp);
        r.add("ObtenerChatWhatsapp", this::obtenerChatWhatsapp);
        r.add("WhatsApp/MandarMensajeChat", this::mandarMensajeChat);
        r.add("WhatsApp/Templates/Saludo", this::saludo);
        r.add("WhatsApp/descargar", this::descargar);
        r.add("WhatsApp/webhook", this::webhook);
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

    // ---------------------------------------------------------------- Perfil y currículum

    private static final String[] CAMPOS_CV = {"Nombres", "Apellidos", "Correo", "Celular", "Pais", "Estado", "Ciudad",
            "FechaNacimiento", "CodigoPostal", "Direccion", "ResumenProfesional", "ExperienciaLaboral", "FormacionAcademica",
            "Cursos", "Idiomas", "Actividades", "Hobbies", "Puesto"};

    /** JSON {id} (sub-account) -> {"Curriculum":[CV with place and position names and ids, all text]}. */
    Object selectCurriculum(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Curriculum", c, "SELECT CAST(v.Curriculum AS VARCHAR) AS Curriculum, Nombres, Apellidos,"
                + " v.Correo, Celular, COALESCE(pa.NombrePais, '') AS Pais, COALESCE(es.Nombre, '') AS Estado,"
                + " COALESCE(ci.Nombre, '') AS Ciudad, FechaNacimiento, CodigoPostal, Direccion, ResumenProfesional,"
                + " ExperienciaLaboral, FormacionAcademica, Cursos, Idiomas, Actividades, Hobbies,"
                + " CAST(v.Empleado AS VARCHAR) AS ID, COALESCE(pe.Nombre, '') AS Puesto, CAST(v.Pais AS VARCHAR) AS ID_Pais,"
                + " CAST(v.Estado AS VARCHAR) AS ID_Estado, CAST(v.Ciudad AS VARCHAR) AS ID_Ciudad,"
                + " CAST(v.Puesto AS VARCHAR) AS ID_Puesto FROM Curriculum v LEFT JOIN Paises pa ON pa.ID = v.Pais"
                + " LEFT JOIN Estados es ON es.ID = v.Estado LEFT JOIN Ciudades ci ON ci.ID = v.Ciudad"
                + " LEFT JOIN Permisos pe ON pe.ID = v.Puesto WHERE v.Empleado = ?", p.entero("id", 0));
    }

    /** JSON {Curriculum ("0" = new), the CV keys, Empleado} -> {"mensaje":[{"Respuesta"}]}. */
    Object guardarCurriculum(Peticion p, Connection c) throws Exception {
        Object[] valores = new Object[CAMPOS_CV.length + 1];
        for (int i = 0; i < CAMPOS_CV.length; i++) {
            valores[i] = p.get(CAMPOS_CV[i], "");
        }
        valores[CAMPOS_CV.length] = p.entero("Empleado", 0);
        String columnas = String.join(", ", CAMPOS_CV);
        Sql.ejecutar(c, "MERGE INTO Curriculum (" + columnas + ", Empleado) KEY (Empleado) VALUES ("
                + "?, ".repeat(CAMPOS_CV.length) + "?)", valores);
        return Json.obj("mensaje", Json.arr(Json.obj("Respuesta", "Curr\u00edculum guardado")));
    }

    // ---------------------------------------------------------------- WhatsApp Business

    private static final String MENSAJE = "SELECT ID, Fecha, Telefono, Nombre, TipoMedia, MediaID, Mensaje,"
            + " BaseDatos, Receptor, TelefonoNegocio, TelefonoNegocioID FROM WhatsAppMensajes m";
    /** The text of the greeting template the business has on WhatsApp. */
    private static final String SALUDO = "\u00a1Hola! Gracias por escribirnos, \u00bfen qu\u00e9 podemos ayudarte?";

    /** POST infoSerialNumber -> {"Mensaje":[{"Estado":"1"|"0"}]} (empty for an unknown device). */
    Object obtenerTokensWhatsApp(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mensaje", c, "SELECT CAST(Estado AS VARCHAR(1)) AS Estado FROM WhatsAppTokens"
                + " WHERE infoSerialNumber = ?", p.get("infoSerialNumber"));
    }

    /** POST basedatos, infoSerialNumber, infoDispositivo, infoAWVersion, infoToken, notiWhats. */
    Object insertarTokensWhatsApp(Peticion p, Connection c) throws Exception {
        Sql.ejecutar(c, "MERGE INTO WhatsAppTokens (infoSerialNumber, BaseDatos, infoDispositivo, infoAWVersion,"
                        + " infoToken, Estado) KEY (infoSerialNumber) VALUES (?, ?, ?, ?, ?, ?)",
                p.get("infoSerialNumber"), p.get("basedatos"), p.get("infoDispositivo", ""), p.get("infoAWVersion", ""),
                p.get("infoToken", ""), p.entero("notiWhats", 0));
        return Json.obj("Mensaje", Json.arr(Json.obj("Estado", p.get("notiWhats"))));
    }

    /** POST basedatos ("0" = all) -> {"Resultado":[the last message of each conversation, newest first]}. */
    Object obtenerContactosWhatsapp(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos", "0");
        return Sql.jsonBajo("Resultado", c, MENSAJE + " WHERE ID = (SELECT MAX(ID) FROM WhatsAppMensajes u"
                + " WHERE u.Telefono = m.Telefono AND u.TelefonoNegocio = m.TelefonoNegocio)"
                + " AND (? = '0' OR BaseDatos = ?) ORDER BY ID DESC", bd, bd);
    }

    /** POST basedatos, telefono, telefononegocio -> {"Resultado":[messages, newest first]}. */
    Object obtenerChatWhatsapp(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos", "0");
        return Sql.jsonBajo("Resultado", c, MENSAJE + " WHERE Telefono = ? AND TelefonoNegocio = ?"
                + " AND (? = '0' OR BaseDatos = ?) ORDER BY ID DESC", p.get("telefono"), p.get("telefononegocio"), bd, bd);
    }

    /** A message the business sends: kept with the conversation's name and business. */
    private void enviar(Connection c, Peticion p, String tipo, String mediaId, String mensaje) throws Exception {
        Map<String, Object> previo = Sql.fila(c, "SELECT Nombre, BaseDatos FROM WhatsAppMensajes WHERE Telefono = ?"
                + " ORDER BY ID DESC", p.get("Telefono"));
        String bd = p.get("basedatos", "0");
        Sql.ejecutar(c, "INSERT INTO WhatsAppMensajes (Telefono, Nombre, TipoMedia, MediaID, Mensaje, BaseDatos, Receptor,"
                        + " TelefonoNegocio, TelefonoNegocioID, Usuario) VALUES (?, ?, ?, ?, ?, ?, 0, ?, ?, ?)",
                p.get("Telefono"), previo == null ? p.get("Telefono") : previo.get("Nombre"), tipo, mediaId.trim(), mensaje,
                "0".equals(bd) && previo != null ? previo.get("BaseDatos") : bd,
                p.get("TelefonoNegocio"), p.get("TelefonoNegocioID"), p.get("Usuario", ""));
    }

    /** POST Mensaje, Telefono, Usuario, basedatos, TipoMedia, MediaID, TelefonoNegocio, TelefonoNegocioID. */
    Object mandarMensajeChat(Peticion p, Connection c) throws Exception {
        enviar(c, p, p.get("TipoMedia", "text"), p.get("MediaID", ""), p.get("Mensaje", ""));
        return Json.obj("Resultado", "OK");
    }

    /** POST Telefono, Usuario, basedatos, TelefonoNegocio, TelefonoNegocioID: the greeting template. */
    Object saludo(Peticion p, Connection c) throws Exception {
        enviar(c, p, "text", "", SALUDO);
        return Json.obj("Resultado", "OK");
    }

    /** GET idMedia -> the media's bytes. */
    Object descargar(Peticion p, Connection c) throws Exception {
        Map<String, Object> f = Sql.fila(c, "SELECT TipoContenido, Contenido FROM Archivos WHERE Ruta = ?",
                "WhatsApp/" + p.get("idMedia"));
        if (f == null) {
            return new Respuesta(404, "text/plain", "no existe".getBytes());
        }
        return new Respuesta(200, (String) f.get("TipoContenido"), Base64.getDecoder().decode((String) f.get("Contenido")));
    }

    /**
     * What WhatsApp Business posts when a customer writes: Telefono, Nombre, Mensaje, TipoMedia,
     * MediaID, Contenido (base64 media, optional), TipoContenido, BaseDatos, TelefonoNegocio,
     * TelefonoNegocioID. Not called by the app.
     */
    Object webhook(Peticion p, Connection c) throws Exception {
        // Reads flat fields and takes the media inline as base64 in Contenido. A WhatsApp Cloud
        // API webhook instead posts nested JSON (entry, changes, value, messages) and carries only
        // a media id, whose bytes are fetched with a separate Graph API request.
        String mediaId = p.get("MediaID", "");
        if (!Sql.vacio(p.get("Contenido"))) {
            Sql.ejecutar(c, "INSERT INTO Archivos (Ruta, TipoContenido, Contenido) VALUES (?, ?, ?)", "WhatsApp/" + mediaId,
                    p.get("TipoContenido", "application/octet-stream"), Base64.getDecoder().decode(p.get("Contenido")));
        }
        Sql.ejecutar(c, "INSERT INTO WhatsAppMensajes (Telefono, Nombre, TipoMedia, MediaID, Mensaje, BaseDatos, Receptor,"
                        + " TelefonoNegocio, TelefonoNegocioID) VALUES (?, ?, ?, ?, ?, ?, 1, ?, ?)",
                p.get("Telefono"), p.get("Nombre", ""), p.get("TipoMedia", "text"), mediaId, p.get("Mensaje", ""),
                p.get("BaseDatos", "1001"), p.get("TelefonoNegocio"), p.get("TelefonoNegocioID"));
        return Json.obj("Resultado", "OK");
    }
}
