/*
 * Stand-in of the app's PHP back end: section "Inicio" - app start, log-in and registration
 * (Login/login, Login/IniciarSesionFragment, Login/RegistrarUsuarioFragment).
 * Tables: VersionesApk, Paises, Estados, Ciudades, Negocios, AjustesNegocio, Usuarios,
 * UsuariosSecundarios, Accesos (schema.sql).
 * String literals with accents are written as unicode escapes so the file compiles the same under
 * any source encoding.
 */
package standin;

import java.sql.Connection;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public final class Inicio implements Seccion {

    /** The form/JSON key with an n-tilde, as the app spells it. */
    private static final String CONTRASENA_FORM = "contrase\u00f1a";
    private static final String CONTRASENA_JSON = "Contrase\u00f1a";

    private static final String MSG_CONTRASENA = "Contrase\u00f1a incorrecta";
    private static final String MSG_NO_EXISTE = "El usuario no existe";
    private static final String MSG_INACTIVO = "Usuario inactivo";
    private static final String MSG_REGISTRO_OK = "Usuario registrado correctamente";

    /** Days of licence a business made by crear_usuario starts with. */
    private static final int DIAS_PRUEBA = 30;

    @Override
    public void registrar(Rutas r) {
        r.add("VerificarVersionCodeApk/revisar_version", this::revisarVersion);
        r.add("ObtenerHora", this::obtenerHora);
        r.add("Login_Ultimate", this::loginUltimate);
        r.add("ObtenerAjustesNegocios", this::obtenerAjustesNegocios);
        r.add("obtener_pais", this::obtenerPais);
        r.add("obtener_estado_nombre", this::obtenerEstadoNombre);
        r.add("obtener_ciudad_nombre", this::obtenerCiudadNombre);
        r.add("crear_usuario", this::crearUsuario);
        r.add("RegistrarUsTienda", this::registrarUsTienda);
    }

    /** POST nombreapk -> {"Estado":1,"VersionCode":n} or {"Estado":0,"VersionCode":null}. */
    Object revisarVersion(Peticion p, Connection c) throws Exception {
        Map<String, Object> v = Sql.fila(c,
                "SELECT VersionCode, Estado FROM VersionesApk WHERE NombreApk = ?",
                p.get("nombreapk", ""));
        if (v == null) {
            return Json.obj("Estado", 0, "VersionCode", null);
        }
        return Json.obj("Estado", v.get("Estado"), "VersionCode", v.get("VersionCode"));
    }

    /** GET -> {"hora":"yyyy-MM-dd HH:mm:ss"}, the server's (database's) clock. */
    Object obtenerHora(Peticion p, Connection c) throws Exception {
        Timestamp ahora = (Timestamp) Sql.valor(c, "SELECT CAST(LOCALTIMESTAMP AS TIMESTAMP)");
        String hora = ahora.toLocalDateTime()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return Json.obj("hora", hora);
    }

    /**
     * POST correo (user name or e-mail), contrase&ntilde;a, version, device, token.
     * Main account: {"Cuenta":"Principal","login":[{"Resultado":"OK","NombreUsuario",
     * "Fecha":{date},"BaseDatos","Permiso"}]}.
     * Sub-account: {"Cuenta":"Secundaria","login":[{"Mensaje":"OK","NombreUsuario",
     * "Fecha":{date}|null,"BD_Empresa","Permisos","Usuario":id,"Vinculado","Repartidor"}]}.
     * Refused: the same shape with only Resultado (main/unknown) or Mensaje (sub) holding the
     * reason, which the app toasts.
     */
    Object loginUltimate(Peticion p, Connection c) throws Exception {
        String usuario = p.get("correo", "").trim();
        String contrasena = p.get(CONTRASENA_FORM, "");
        String version = p.get("version");
        String dispositivo = p.get("device");
        String token = p.get("token");

        List<Map<String, Object>> principales = Sql.filas(c,
                "SELECT u.ID, u.NombreUsuario, u.Contrasena, u.Permiso, u.BaseDatos, u.Activo,"
                        + " n.FechaVencimiento"
                        + " FROM Usuarios u LEFT JOIN Negocios n ON n.BaseDatos = u.BaseDatos"
                        + " WHERE LOWER(u.Correo) = LOWER(?) OR LOWER(u.NombreUsuario) = LOWER(?)"
                        + " ORDER BY u.ID",
                usuario, usuario);
        List<Map<String, Object>> secundarias = Sql.filas(c,
                "SELECT s.ID, s.NombreUsuario, s.Contrasena, s.Permisos, s.BD_Empresa,"
                        + " s.Vinculado, s.Repartidor, s.Activo, n.FechaVencimiento"
                        + " FROM UsuariosSecundarios s"
                        + " LEFT JOIN Negocios n ON n.BaseDatos = s.BD_Empresa"
                        + " WHERE LOWER(s.Correo) = LOWER(?) OR LOWER(s.NombreUsuario) = LOWER(?)"
                        + " ORDER BY s.ID",
                usuario, usuario);

        Map<String, Object> principal = conContrasena(principales, contrasena);
        Map<String, Object> secundaria = principal == null
                ? conContrasena(secundarias, contrasena) : null;

        String cuenta;
        Map<String, Object> fila;
        String resultado;
        if (principal != null) {
            cuenta = "Principal";
            if (activo(principal)) {
                resultado = "OK";
                fila = Json.obj("Resultado", resultado,
                        "NombreUsuario", principal.get("NombreUsuario"),
                        "Fecha", principal.get("FechaVencimiento"),
                        "BaseDatos", principal.get("BaseDatos"),
                        "Permiso", principal.get("Permiso"));
                Sql.ejecutar(c, "UPDATE Usuarios SET Token = ?, UltimaVersion = ?,"
                                + " Dispositivo = ?, UltimoAcceso = LOCALTIMESTAMP WHERE ID = ?",
                        token, version, dispositivo, principal.get("ID"));
            } else {
                resultado = MSG_INACTIVO;
                fila = Json.obj("Resultado", resultado);
            }
        } else if (secundaria != null) {
            cuenta = "Secundaria";
            if (activo(secundaria)) {
                resultado = "OK";
                fila = Json.obj("Mensaje", resultado,
                        "NombreUsuario", secundaria.get("NombreUsuario"),
                        "Fecha", secundaria.get("FechaVencimiento"),
                        "BD_Empresa", secundaria.get("BD_Empresa"),
                        "Permisos", secundaria.get("Permisos"),
                        "Usuario", secundaria.get("ID"),
                        "Vinculado", secundaria.get("Vinculado"),
                        "Repartidor", secundaria.get("Repartidor"));
                Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET Token = ?, UltimaVersion = ?,"
                                + " Dispositivo = ?, UltimoAcceso = LOCALTIMESTAMP WHERE ID = ?",
                        token, version, dispositivo, secundaria.get("ID"));
            } else {
                resultado = MSG_INACTIVO;
                fila = Json.obj("Mensaje", resultado);
            }
        } else if (!principales.isEmpty()) {
            cuenta = "Principal";
            resultado = MSG_CONTRASENA;
            fila = Json.obj("Resultado", resultado);
        } else if (!secundarias.isEmpty()) {
            cuenta = "Secundaria";
            resultado = MSG_CONTRASENA;
            fila = Json.obj("Mensaje", resultado);
        } else {
            cuenta = "Principal";
            resultado = MSG_NO_EXISTE;
            fila = Json.obj("Resultado", resultado);
        }
        Sql.ejecutar(c, "INSERT INTO Accesos (Usuario, Cuenta, Resultado, Version, Dispositivo,"
                        + " Token) VALUES (?, ?, ?, ?, ?, ?)",
                usuario, cuenta, resultado, version, dispositivo, token);
        return Json.obj("Cuenta", cuenta, "login", Json.arr(fila));
    }

    private static Map<String, Object> conContrasena(List<Map<String, Object>> filas,
                                                     String contrasena) {
        for (Map<String, Object> f : filas) {
            if (contrasena.equals(f.get("Contrasena"))) {
                return f;
            }
        }
        return null;
    }

    private static boolean activo(Map<String, Object> fila) {
        Object a = fila.get("Activo");
        return a == null || ((Number) a).intValue() != 0;
    }

    /** POST BaseDatos -> {"Negocio":[settings row]} ([] for an unknown business). */
    Object obtenerAjustesNegocios(Peticion p, Connection c) throws Exception {
        String bd = p.get("BaseDatos", p.get("basedatos", ""));
        return Sql.jsonBajo("Negocio", c, "SELECT * FROM AjustesNegocio WHERE BaseDatos = ?", bd);
    }

    /** GET -> {"Paises":[{"ID","NombrePais"}]}. */
    Object obtenerPais(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Paises", c, "SELECT ID, NombrePais FROM Paises ORDER BY ID");
    }

    /** GET id_pais -> {"Estados":[{"ID","Nombre"}]}. */
    Object obtenerEstadoNombre(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Estados", c,
                "SELECT ID, Nombre FROM Estados WHERE ID_Pais = ? ORDER BY ID",
                p.entero("id_pais", null));
    }

    /** GET id_estado -> {"Ciudad":[{"ID","Nombre"}]}. */
    Object obtenerCiudadNombre(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Ciudad", c,
                "SELECT ID, Nombre FROM Ciudades WHERE ID_Estado = ? ORDER BY ID",
                p.entero("id_estado", null));
    }

    /**
     * POST JSON {nombreUsuario, Correo, Contrase&ntilde;a, Pais, Ciudad, NombreCliente,
     * NombreNegocio, Celular, Vendedor}: a new business (its own BaseDatos, default settings, a
     * licence of DIAS_PRUEBA days) and its administrator (main account, Permiso 1).
     * -> {"insertar":[{"Resultado": message shown by the app, "ID": new user id or "0"}]}.
     */
    Object crearUsuario(Peticion p, Connection c) throws Exception {
        String usuario = p.get("nombreUsuario", "").trim();
        String correo = p.get("Correo", "").trim();
        String contrasena = p.get(CONTRASENA_JSON, "");
        String negocio = p.get("NombreNegocio", "").trim();
        if (usuario.isEmpty() || correo.isEmpty() || contrasena.isEmpty()) {
            return insertar("Faltan datos para el registro", "0");
        }
        String duplicado = duplicado(c, usuario, correo);
        if (duplicado != null) {
            return insertar(duplicado, "0");
        }
        String bd = nuevaBaseDatos(c, negocio.isEmpty() ? usuario : negocio);
        Sql.ejecutar(c, "INSERT INTO Negocios (BaseDatos, NombreNegocio, Representante, Celular,"
                        + " Vendedor, ID_Pais, ID_Ciudad, FechaVencimiento)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                bd, negocio, p.get("NombreCliente", "").trim(), p.get("Celular", "").trim(),
                p.get("Vendedor", "").trim(), p.entero("Pais", null), p.entero("Ciudad", null),
                Timestamp.valueOf(LocalDateTime.now().plusDays(DIAS_PRUEBA)));
        Sql.ejecutar(c, "INSERT INTO AjustesNegocio (BaseDatos) VALUES (?)", bd);
        long id = Sql.insertar(c, "INSERT INTO Usuarios (NombreUsuario, Correo, Contrasena,"
                        + " Permiso, BaseDatos) VALUES (?, ?, ?, 1, ?)",
                usuario, correo, contrasena, bd);
        return insertar(MSG_REGISTRO_OK, String.valueOf(id));
    }

    /**
     * POST JSON {Usuario, NombreUs, Correo, Contrase&ntilde;a, Ciudad, Vinculado, token, bdEmp}:
     * a personal account (sub-account, not linked to a business when bdEmp is "0").
     * -> {"insertar":[{"Resultado","ID"}]}.
     */
    Object registrarUsTienda(Peticion p, Connection c) throws Exception {
        String usuario = p.get("NombreUs", "").trim();
        String correo = p.get("Correo", "").trim();
        String contrasena = p.get(CONTRASENA_JSON, "");
        String bdEmp = p.get("bdEmp", "0").trim();
        if (bdEmp.isEmpty()) {
            bdEmp = "0";
        }
        if (usuario.isEmpty() || correo.isEmpty() || contrasena.isEmpty()) {
            return insertar("Faltan datos para el registro", "0");
        }
        String duplicado = duplicado(c, usuario, correo);
        if (duplicado != null) {
            return insertar(duplicado, "0");
        }
        if (!"0".equals(bdEmp)
                && Sql.valor(c, "SELECT 1 FROM Negocios WHERE BaseDatos = ?", bdEmp) == null) {
            return insertar("El negocio no existe", "0");
        }
        int vinculado = "0".equals(bdEmp) ? 0 : p.entero("Vinculado", 0);
        long id = Sql.insertar(c, "INSERT INTO UsuariosSecundarios (NombreUsuario, Correo,"
                        + " Contrasena, Permisos, BD_Empresa, Vinculado, ID_Ciudad, UsuarioAlta,"
                        + " Token) VALUES (?, ?, ?, 0, ?, ?, ?, ?, ?)",
                usuario, correo, contrasena, bdEmp, vinculado, p.entero("Ciudad", null),
                p.get("Usuario", "0"), p.get("token", ""));
        return insertar(MSG_REGISTRO_OK, String.valueOf(id));
    }

    private static Map<String, Object> insertar(String resultado, String id) {
        return Json.obj("insertar", Json.arr(Json.obj("Resultado", resultado, "ID", id)));
    }

    /** Why the name or e-mail can't be used (taken by any account), or null. */
    private static String duplicado(Connection c, String usuario, String correo)
            throws Exception {
        Object nombre = Sql.valor(c,
                "SELECT 1 FROM Usuarios WHERE LOWER(NombreUsuario) = LOWER(?) OR LOWER(Correo) = LOWER(?)"
                        + " UNION ALL SELECT 1 FROM UsuariosSecundarios"
                        + " WHERE LOWER(NombreUsuario) = LOWER(?) OR LOWER(Correo) = LOWER(?)",
                usuario, usuario, usuario, usuario);
        if (nombre != null) {
            return "El nombre de usuario ya est\u00e1 en uso";
        }
        Object mail = Sql.valor(c,
                "SELECT 1 FROM Usuarios WHERE LOWER(Correo) = LOWER(?) OR LOWER(NombreUsuario) = LOWER(?)"
                        + " UNION ALL SELECT 1 FROM UsuariosSecundarios"
                        + " WHERE LOWER(Correo) = LOWER(?) OR LOWER(NombreUsuario) = LOWER(?)",
                correo, correo, correo, correo);
        if (mail != null) {
            return "El correo ya est\u00e1 registrado";
        }
        return null;
    }

    /** A free BaseDatos: the number after the highest one (the app reads it as a number). */
    private static String nuevaBaseDatos(Connection c, String base) throws Exception {
        Object max = Sql.valor(c, "SELECT MAX(CAST(BaseDatos AS BIGINT)) FROM Negocios"
                + " WHERE REGEXP_LIKE(BaseDatos, '^[0-9]+$')");
        return String.valueOf(max == null ? 1001 : ((Number) max).longValue() + 1);
    }
}
