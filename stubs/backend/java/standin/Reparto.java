/*
 * Stand-in of the app's PHP back end: section "Restaurante - reparto y monitores" (delivery
 * orders, kitchen/assembly/comanda/delivery monitors, pre-bill, tables viewer, pending accounts)
 * and the Keenon robot cloud (keenon/...), which answers from the robots and points it keeps.
 * Tables: Areas, Mesas, Cortes, Comandas, ComandaDetalles, KeenonRobots, KeenonPoints,
 * KeenonEnvios (schema.sql). Abrir_Caja2 (the shift dialog of another section) is served here too,
 * for pending accounts to have an open shift.
 */
package standin;

import java.sql.Connection;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Reparto implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("Abrir_Caja2", this::abrirCaja);
        r.add("CrearComandaDeliverVolleyDeliver4", this::crearComandaDeliver);
        r.add("VerificarCorteAbierto", this::verificarCorte);
        r.add("ObtenerCuentasPendientes", this::cuentasPendientes);
        r.add("ActivarCuentasPendientes", this::activarCuenta);
        r.add("Obtener_Mesas_Ocupadas_Mesero", this::mesasOcupadas);
        r.add("ObtenerMesasKeenon", this::mesasKeenon);
        r.add("Insertar_Keenon_Point", this::insertarKeenonPoint);
        r.add("keenon/obtenerrobots", this::robots);
        r.add("keenon/obtenerpoints", this::points);
        r.add("keenon/enviarRobotMesa", this::enviarRobot);
    }

    private static Map<String, Object> mensaje(String clave, Object texto) {
        return Json.obj(clave, Json.arr(Json.obj("Mensaje", texto)));
    }

    // ---- shifts --------------------------------------------------------------------------

    /** basedatos, fondo, caja, usuario -> {"Caja":[{Estado, Mensaje}]}. */
    Object abrirCaja(Peticion p, Connection c) throws Exception {
        if (corteAbierto(c, p.get("usuario")) != null) {
            return Json.obj("Caja", Json.arr(Json.obj("Estado", 0, "Mensaje", "Ya tiene una caja abierta")));
        }
        Sql.insertar(c, "INSERT INTO Cortes (BaseDatos, Usuario, Caja, Fondo) VALUES (?, ?, ?, ?)",
                p.get("basedatos"), p.get("usuario"), Sql.entero(p.get("caja"), 0),
                Sql.vacio(p.get("fondo")) ? "0" : p.get("fondo"));
        return Json.obj("Caja", Json.arr(Json.obj("Estado", 1, "Mensaje", "Caja abierta")));
    }

    private static Map<String, Object> corteAbierto(Connection c, String usuario) throws Exception {
        return Sql.fila(c, "SELECT ID, FechaInicio FROM Cortes WHERE Usuario = ? AND Estado = 1",
                usuario);
    }

    // ---- delivery orders ------------------------------------------------------------------

    /**
     * mesa ("0" = a new delivery table named descripcionMesa with the next turn), cliente,
     * usuario, basedatos, version, device, Carrito (JSON rows), Notificaciones, descripcionMesa,
     * deliver -> {Comanda, NumOrden, Fecha:{date}, tokensEnviar:[], dataNotificacion:{}}.
     * The rows are added to the table's open comanda, or to a new one.
     */
    Object crearComandaDeliver(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos");
        int deliver = Sql.entero(p.get("deliver"), 0);
        int mesa = Sql.entero(p.get("mesa"), 0);
        if (mesa == 0) {
            Object max = Sql.valor(c, "SELECT MAX(TurnoDeliver) FROM Mesas WHERE BaseDatos = ?", bd);
            int turno = (max == null ? 0 : ((Number) max).intValue()) + 1;
            mesa = (int) Sql.insertar(c, "INSERT INTO Mesas (Descripcion, Area, Modifico, TurnoDeliver,"
                    + " Deliver, BaseDatos) VALUES (?, 0, ?, ?, ?, ?)", p.get("descripcionMesa", ""),
                    p.get("usuario"), turno, deliver, bd);
        }
        Object abierta = Sql.valor(c, "SELECT Comanda FROM Comandas WHERE Mesa = ? AND Estado = 1", mesa);
        int turno = ((Number) Sql.valor(c, "SELECT TurnoDeliver FROM Mesas WHERE Mesa = ?", mesa)).intValue();
        int comanda = abierta != null ? ((Number) abierta).intValue()
                : (int) Sql.insertar(c, "INSERT INTO Comandas (BaseDatos, Mesa, Usuario, Cliente, Deliver,"
                        + " NumOrden, Version, Dispositivo) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", bd, mesa,
                p.get("usuario"), Sql.entero(p.get("cliente"), 0), deliver, turno, p.get("version"),
                p.get("device"));
        Object carrito = Json.leer(p.get("Carrito", "[]"));
        for (Object o : (List<?>) carrito) {
            agregarRenglon(c, comanda, (Map<?, ?>) o);
        }
        Object fecha = Sql.valor(c, "SELECT Fecha FROM Comandas WHERE Comanda = ?", comanda);
        return Json.obj("Comanda", comanda, "NumOrden", turno, "Fecha", Sql.fecha(fecha),
                "tokensEnviar", Json.arr(), "dataNotificacion", Json.obj());
    }

    /** One cart row (the app's CarritoComandaModel as Gson writes it; key case is ignored). */
    private static void agregarRenglon(Connection c, int comanda, Map<?, ?> fila) throws Exception {
        Object max = Sql.valor(c, "SELECT MAX(Renglon) FROM ComandaDetalles WHERE Comanda = ?", comanda);
        int renglon = (max == null ? 0 : ((Number) max).intValue()) + 1;
        String producto = campo(fila, "producto");
        Sql.insertar(c, "INSERT INTO ComandaDetalles (Comanda, Renglon, Persona, Producto, Descripcion,"
                        + " Cantidad, Precio, Importe, Observaciones, Tipo, Cocina)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", comanda, renglon,
                Sql.entero(campo(fila, "persona"), 1), producto, campo(fila, "descripcion"),
                numero(campo(fila, "cantidad")), numero(campo(fila, "precio")),
                numero(campo(fila, "importe")), campo(fila, "observaciones") == null ? ""
                        : campo(fila, "observaciones"), campo(fila, "tipo"),
                Sql.entero(campo(fila, "cocina"), 0));
    }

    private static String campo(Map<?, ?> fila, String clave) {
        for (Map.Entry<?, ?> e : fila.entrySet()) {
            if (String.valueOf(e.getKey()).equalsIgnoreCase(clave)) {
                return e.getValue() == null ? null : String.valueOf(e.getValue());
            }
        }
        return null;
    }

    private static String numero(String s) {
        return Sql.vacio(s) ? "0" : s;
    }

    // ---- pending accounts -------------------------------------------------------------------

    /** usuario -> {"Producto":[{Estado:1, Mensaje:{date of the open shift}}]} or Estado 0. */
    Object verificarCorte(Peticion p, Connection c) throws Exception {
        Map<String, Object> corte = corteAbierto(c, p.get("usuario"));
        if (corte == null) {
            return Json.obj("Producto", Json.arr(Json.obj("Estado", 0, "Mensaje", "Sin corte abierto")));
        }
        return Json.obj("Producto", Json.arr(Json.obj("Estado", 1, "Mensaje", corte.get("FechaInicio"))));
    }

    /**
     * basedatos, fecha ("yyyyMMdd HH:mm:ss.SSS", the open shift's start) -> the accounts still
     * open from before that shift: {"Cuentas":[{Comanda, Usuario, NombreMesa, Mesa, Fecha, Importe}]}.
     */
    Object cuentasPendientes(Peticion p, Connection c) throws Exception {
        Timestamp desde = Timestamp.valueOf(LocalDateTime.parse(p.get("fecha"),
                DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss.SSS")));
        return Sql.jsonBajo("Cuentas", c, "SELECT c.Comanda, c.Usuario, m.Descripcion AS NombreMesa,"
                + " c.Mesa, c.Fecha, (SELECT COALESCE(SUM(d.Importe), 0) FROM ComandaDetalles d"
                + " WHERE d.Comanda = c.Comanda AND d.Cancelado = 0) AS Importe"
                + " FROM Comandas c JOIN Mesas m ON m.Mesa = c.Mesa"
                + " WHERE c.BaseDatos = ? AND c.Estado = 1 AND c.Activada = 0 AND c.Fecha < ?"
                + " ORDER BY c.Comanda DESC", p.get("basedatos"), desde);
    }

    /** BaseDatos, Comanda -> {"Mensaje":[{Mensaje}]}. */
    Object activarCuenta(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE Comandas SET Activada = 1 WHERE Comanda = ? AND BaseDatos = ?",
                Sql.entero(p.get("Comanda"), 0), p.get("BaseDatos"));
        return mensaje("Mensaje", n > 0 ? "Cuenta activada para cobrar" : "No se encontro la cuenta");
    }

    // ---- tables ------------------------------------------------------------------------------

    /**
     * area (0 = all), basedatos -> the tables with an open comanda:
     * {"Mesas":[{Mesa, Estado, Fecha (the {date} object as text), Descripcion, Usuario,
     * TurnoDeliver, Impreso}]}.
     */
    Object mesasOcupadas(Peticion p, Connection c) throws Exception {
        int area = Sql.entero(p.get("area"), 0);
        List<Map<String, Object>> filas = Sql.filas(c, "SELECT m.Mesa, 1 AS Estado, c.Fecha,"
                + " m.Descripcion, c.Usuario, m.TurnoDeliver, c.Impreso"
                + " FROM Mesas m JOIN Comandas c ON c.Mesa = m.Mesa AND c.Estado = 1"
                + " WHERE m.BaseDatos = ? AND (? = 0 OR m.Area = ?) ORDER BY m.Mesa",
                p.get("basedatos"), area, area);
        for (Map<String, Object> f : filas) {
            f.put("Fecha", Json.escribir(f.get("Fecha")));
        }
        return Json.obj("Mesas", filas);
    }

    // ---- Keenon robots -------------------------------------------------------------------------

    /** basedatos -> {"Mesas":[{Mesa, Descripcion, Modifico, KeenonPoint}]} (dining tables). */
    Object mesasKeenon(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, "SELECT Mesa, Descripcion, Modifico, KeenonPoint FROM Mesas"
                + " WHERE BaseDatos = ? AND TurnoDeliver = 0 ORDER BY Mesa", p.get("basedatos"));
    }

    /** basedatos, keenonpoint, mesa -> the point moves to that table: {"Mesas":[{Mensaje}]}. */
    Object insertarKeenonPoint(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos");
        Sql.ejecutar(c, "UPDATE Mesas SET KeenonPoint = '' WHERE BaseDatos = ? AND KeenonPoint = ?",
                bd, p.get("keenonpoint"));
        Sql.ejecutar(c, "UPDATE Mesas SET KeenonPoint = ? WHERE BaseDatos = ? AND Mesa = ?",
                p.get("keenonpoint"), bd, Sql.entero(p.get("mesa"), 0));
        Object nombre = Sql.valor(c, "SELECT Descripcion FROM Mesas WHERE Mesa = ?",
                Sql.entero(p.get("mesa"), 0));
        return mensaje("Mesas", "Punto asignado a " + nombre);
    }

    /** storeId -> [{robot_list_data:{...}, robot_status_data:{data:{...}}}]. */
    Object robots(Peticion p, Connection c) throws Exception {
        List<Object> lista = new ArrayList<>();
        for (Map<String, Object> r : Sql.filas(c, "SELECT * FROM KeenonRobots WHERE storeId = ?"
                + " ORDER BY robotId", p.get("storeId"))) {
            Map<String, Object> estado = Json.obj("sceneCode", r.remove("sceneCode"),
                    "sceneName", r.remove("sceneName"), "chargeStatus", r.remove("chargeStatus"),
                    "canBeCalled", r.remove("canBeCalled"));
            lista.add(Json.obj("robot_list_data", r, "robot_status_data", Json.obj("data", estado)));
        }
        return lista;
    }

    /** sceneCode -> [{pointId, pointName, area, uuid, caseType}]. */
    Object points(Peticion p, Connection c) throws Exception {
        return Sql.jsonArray(c, "SELECT pointId, pointName, area, uuid, caseType FROM KeenonPoints"
                + " WHERE sceneCode = ? ORDER BY pointId", p.get("sceneCode"));
    }

    /**
     * uuid, pointId, storeId, sceneCode, robotId -> {"code"}: 610000 sent, 614920 the robot can't
     * be called now, 404 no such robot or point in that store and scene. Each call is kept.
     */
    Object enviarRobot(Peticion p, Connection c) throws Exception {
        Map<String, Object> robot = Sql.fila(c, "SELECT canBeCalled FROM KeenonRobots WHERE robotId = ?"
                + " AND storeId = ? AND sceneCode = ?", p.get("robotId"), p.get("storeId"), p.get("sceneCode"));
        Object punto = Sql.valor(c, "SELECT pointId FROM KeenonPoints WHERE pointId = ? AND uuid = ?"
                + " AND sceneCode = ?", p.get("pointId"), p.get("uuid"), p.get("sceneCode"));
        int code = robot == null || punto == null ? 404
                : "true".equals(robot.get("canBeCalled")) ? 610000 : 614920;
        Sql.insertar(c, "INSERT INTO KeenonEnvios (robotId, storeId, sceneCode, pointId, uuid, code)"
                + " VALUES (?, ?, ?, ?, ?, ?)", p.get("robotId"), p.get("storeId"), p.get("sceneCode"),
                p.get("pointId"), p.get("uuid"), code);
        return Json.obj("code", code);
    }
}
