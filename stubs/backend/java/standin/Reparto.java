/*
 * Stand-in of the app's PHP back end: section "Restaurante - reparto y monitores" (delivery
 * orders, kitchen/assembly/comanda/delivery monitors, pre-bill, tables viewer, pending accounts)
 * and the Keenon robot cloud (keenon/...), which answers from the robots and points it keeps.
 * Tables: Areas, Mesas, Cortes, Comandas, ComandaDetalles, KeenonRobots, KeenonPoints,
 * KeenonEnvios, Clientes (delivery clients) and DireccionesEmpresa (their addresses; schema.sql). Abrir_Caja2 (the shift dialog of another section) is served here too,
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
        r.add("numero_clientes", this::clientesReparto);
        r.add("numero_autocomplete", this::clientesReparto);
        r.add("crea_cliente_reparto", this::crearClienteReparto);
        r.add("ObtenerDireccionEmpresa", (p, c) -> Sql.jsonBajo("Direcciones", c, "SELECT ID, Calle, NumeroInt,"
                + " NumeroExt, Colonia, Ciudad, CodigoPostal, EntreCalles, Referencia, Seleccion, BaseDatos"
                + " FROM DireccionesEmpresa WHERE Empresa = ? ORDER BY ID", Sql.entero(p.get("Empresa"), 0)));
        r.add("InsertarDireccionEmpresa", this::insertarDireccion);
        r.add("seleccionarDireccionCliente", this::seleccionarDireccion);
        r.add("EliminarEmpresaDireccion", this::eliminarDireccion);
        r.add("select_clasificacion_tienda_volley", (p, c) -> Sql.jsonBajo("insertar", c,
                "SELECT ID, Descripcion FROM Clasificaciones WHERE BaseDatos = ? ORDER BY ID", p.get("BaseDatos")));
        r.add("EnviarNotificaciones", (p, c) -> "Notificaciones enviadas: " + p.get("tokensEnviar", "[]"));
        r.add("VerificarCorteAbierto", this::verificarCorte);
        r.add("ObtenerCuentasPendientes", this::cuentasPendientes);
        r.add("ActivarCuentasPendientes", this::activarCuenta);
        r.add("Obtener_Mesas_Ocupadas_Mesero", this::mesasOcupadas);
        r.add("ObtenerIC", this::obtenerIC);
        r.add("ObtenerComandaVoley", this::obtenerComanda);
        r.add("ObtenerComandaDetallesVoley", this::comandaDetalles);
        r.add("PedidosPersonasVoleyJson", this::pedidosPersonasJson);
        r.add("CambiarEstadoCuentaImpresa", this::cambiarEstadoImpresa);
        r.add("ObtenerCocinaUsuarioVoley", this::cocinaUsuario);
        r.add("ObtenerCocinaUsuario", this::cocinaUsuario);
        r.add("MonitorCocina2", this::monitorCocina);
        r.add("MonitorCocinaTerminados", this::cocinaTerminados);
        r.add("ComandaRealizando2", this::comandaRealizando);
        r.add("TerminarPedidoVoley", this::terminarPedido);
        r.add("ObtenerTokensMeserosVoley", this::tokensMeseros);
        r.add("NotificacionMeserosVoley", this::notificarMesero);
        r.add("MonitorPedidosWebRestVoley", this::monitorPedidosWeb);
        r.add("TerminarPedidoWebVoley", this::terminarPedidoWeb);
        r.add("Monitor_Cocina_Armado_Ultimate", this::monitorArmado);
        r.add("Monitor_Cocina_Comandas_Ultimate", this::monitorComandas);
        r.add("Check_Impreso_Comandas", (p, c) -> marcarRenglones(p, c, "Impreso"));
        r.add("Check_Anuncio_Comandas", (p, c) -> marcarRenglones(p, c, "Anuncio"));
        r.add("Monitor_Cocina_Reparto_Ultimate5", this::monitorReparto);
        // Finished orders (monitors' "Completados" tabs) and, for the combined monitor, the open ones
        r.add("MonitorComandaDeliversEntregados", (p, c) -> Json.obj("Mesas", comandasMonitor(p, c, true, true)));
        r.add("MonitorComandaCocinaEntregados", (p, c) -> Json.obj("Monitor", comandasMonitor(p, c, false, true)));
        r.add("MonitorComandaCocinaEntregadosAreas", (p, c) -> Json.obj("Monitor", comandasMonitor(p, c, false, true)));
        r.add("MonitorComandaDeliversVoleyJunto", (p, c) -> Json.obj("Mesas", comandasMonitor(p, c, true, false)));
        r.add("MonitorComandaCocina", (p, c) -> Json.obj("Monitor", comandasMonitor(p, c, false, false)));
        for (String ruta : new String[]{"MonitorCocinaDeliverEntregados", "MonitorCocinaRepartoEntregados", "MonitorCocinaComandaEntregados"}) {
            r.add(ruta, (p, c) -> renglonesMonitor(p, c, 1));
        }
        r.add("MonitorCocinaDeliverVoleyJson", (p, c) -> renglonesMonitor(p, c, 0));
        r.add("MonitorCocinaRepartoJson", (p, c) -> renglonesMonitor(p, c, 0));
        r.add("Monitor_Cocina_Reparto_Lista_Productos", (p, c) -> Sql.jsonBajo("Monitor", c, "SELECT SUM(d.Cantidad) AS Cantidad,"
                + " d.Descripcion FROM ComandaDetalles d JOIN Comandas c ON c.Comanda = d.Comanda WHERE c.BaseDatos = ?"
                + " AND c.Estado = 1 AND d.Terminado = 0 AND d.Cancelado = 0 GROUP BY d.Descripcion ORDER BY d.Descripcion", p.get("BaseDatos")));
        r.add("TerminarPedidoVoleyJsonArmado", this::terminarRenglones);
        r.add("TerminarPedidoVoleyJson", this::terminarRenglones);
        r.add("EliminarPedidoPersonaArmado", this::terminarRenglones);
        r.add("EliminarPedidoPersona", this::terminarRenglones);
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

    /**
     * Delivery clients: numero_clientes (GET basedatos) lists the active ones; numero_autocomplete
     * (cadena = phone, basedatos) those with that phone, and {"Clientes":null} when there is none
     * (the app reads a parse error as "not registered").
     */
    Object clientesReparto(Peticion p, Connection c) throws Exception {
        String sql = "SELECT Empresa, Alias, Telefono, Fis_Calle, Fis_NoExterior, Fis_NoInterior, Fis_Colonia,"
                + " Fis_CodigoPostal, Fis_Localidad, Entre_Calles, Referencia FROM Clientes"
                + " WHERE BaseDatos = ? AND Activo = 1";
        if (p.get("cadena") == null) {
            return Json.obj("Clientes", Sql.filas(c, sql + " ORDER BY Empresa", p.get("basedatos")));
        }
        List<Map<String, Object>> filas = Sql.filas(c, sql + " AND Telefono = ? ORDER BY Empresa",
                p.get("basedatos"), p.get("cadena"));
        return Json.obj("Clientes", filas.isEmpty() ? null : filas);
    }

    /** A new delivery client with the fields the app sends -> "OK" (not parsed). */
    Object crearClienteReparto(Peticion p, Connection c) throws Exception {
        String[] campos = {"Alias", "Representante", "Nombre", "Telefono", "Fis_Calle", "Fis_NoExterior",
                "Fis_NoInterior", "Fis_Colonia", "Fis_CodigoPostal", "Fis_Localidad", "Fis_Municipio",
                "Entre_Calles", "Referencia", "Creo", "codigoBarras"};
        List<Object> valores = new ArrayList<>();
        valores.add(p.get("basedatos"));
        for (String campo : campos) {
            valores.add(p.get(campo, ""));
        }
        long empresa = Sql.insertar(c, "INSERT INTO Clientes (BaseDatos, " + String.join(", ", campos) + ") VALUES (?"
                + ", ?".repeat(campos.length) + ")", valores.toArray());
        // The address given is the client's first, selected one
        Sql.insertar(c, "INSERT INTO DireccionesEmpresa (Empresa, BaseDatos, Calle, NumeroInt, NumeroExt, Colonia,"
                + " Ciudad, CodigoPostal, EntreCalles, Referencia, Seleccion) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)",
                empresa, p.get("basedatos"), p.get("Fis_Calle", ""), p.get("Fis_NoInterior", ""),
                p.get("Fis_NoExterior", ""), p.get("Fis_Colonia", ""), p.get("Fis_Localidad", ""),
                p.get("Fis_CodigoPostal", ""), p.get("Entre_Calles", ""), p.get("Referencia", ""));
        return "OK";
    }

    /** BaseDatos, Empresa, Calle, NumeroInt, NumeroExt, EntreCalles, Colonia, Ciudad, CodigoPostal, Referencia, Seleccion. */
    Object insertarDireccion(Peticion p, Connection c) throws Exception {
        Sql.insertar(c, "INSERT INTO DireccionesEmpresa (Empresa, BaseDatos, Calle, NumeroInt, NumeroExt, Colonia,"
                + " Ciudad, CodigoPostal, EntreCalles, Referencia, Seleccion) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                Sql.entero(p.get("Empresa"), 0), p.get("BaseDatos"), p.get("Calle", ""), p.get("NumeroInt", ""),
                p.get("NumeroExt", ""), p.get("Colonia", ""), p.get("Ciudad", ""), p.get("CodigoPostal", ""),
                p.get("EntreCalles", ""), p.get("Referencia", ""));
        if ("1".equals(p.get("Seleccion"))) {
            Object id = Sql.valor(c, "SELECT MAX(ID) FROM DireccionesEmpresa WHERE Empresa = ?", Sql.entero(p.get("Empresa"), 0));
            seleccionar(c, ((Number) id).intValue(), Sql.entero(p.get("Empresa"), 0));
        }
        return mensaje("Mensaje", "Direccion agregada");
    }

    /** DireccionID, Empresa -> that address becomes the client's (its Fis_* columns). */
    Object seleccionarDireccion(Peticion p, Connection c) throws Exception {
        boolean hecho = seleccionar(c, Sql.entero(p.get("DireccionID"), 0), Sql.entero(p.get("Empresa"), 0));
        return mensaje("Mensaje", hecho ? "Direccion seleccionada" : "");
    }

    private static boolean seleccionar(Connection c, int id, int empresa) throws Exception {
        if (Sql.ejecutar(c, "UPDATE DireccionesEmpresa SET Seleccion = CASE WHEN ID = ? THEN 1 ELSE 0 END"
                + " WHERE Empresa = ? AND EXISTS (SELECT 1 FROM DireccionesEmpresa WHERE ID = ? AND Empresa = ?)",
                id, empresa, id, empresa) == 0) {
            return false;
        }
        Sql.ejecutar(c, "UPDATE Clientes k SET (Fis_Calle, Fis_NoInterior, Fis_NoExterior, Fis_Colonia, Fis_Localidad,"
                + " Fis_CodigoPostal, Entre_Calles, Referencia) = (SELECT Calle, NumeroInt, NumeroExt, Colonia, Ciudad,"
                + " CodigoPostal, EntreCalles, Referencia FROM DireccionesEmpresa WHERE ID = ?) WHERE k.Empresa = ?", id, empresa);
        return true;
    }

    /** ID -> the address goes, unless it is the selected one. */
    Object eliminarDireccion(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "DELETE FROM DireccionesEmpresa WHERE ID = ? AND Seleccion = 0", Sql.entero(p.get("ID"), 0));
        return mensaje("Mensaje", n > 0 ? "Direccion eliminada" : "No se elimino la direccion");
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

    // ---- pre-bill --------------------------------------------------------------------------

    /** BaseDatos -> {"Negocio":[{IC}]} (1 = an account prints once). */
    Object obtenerIC(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Negocio", c, "SELECT IC FROM AjustesNegocio WHERE BaseDatos = ?", p.get("BaseDatos"));
    }

    /**
     * basedatos, mesa -> the table's open comanda with its area's service charge:
     * {"Imprimir":[{Comanda, Usuario, Fecha, CobroServicio, DescripcionServicio, PorcentajeServicio,
     * TurnoDeliver, Descripcion}]}, or {"Imprimir":null}.
     */
    Object obtenerComanda(Peticion p, Connection c) throws Exception {
        List<Map<String, Object>> filas = Sql.filas(c, "SELECT c.Comanda, c.Usuario, c.Fecha,"
                + " COALESCE(a.CobroServicio, 0) AS CobroServicio, COALESCE(a.DescripcionServicio, '') AS"
                + " DescripcionServicio, CAST(COALESCE(a.PorcentajeServicio, 0) AS VARCHAR) AS PorcentajeServicio,"
                + " m.TurnoDeliver, m.Descripcion FROM Comandas c JOIN Mesas m ON m.Mesa = c.Mesa"
                + " LEFT JOIN Areas a ON a.Area = m.Area WHERE c.BaseDatos = ? AND c.Mesa = ? AND c.Estado = 1",
                p.get("basedatos"), Sql.entero(p.get("mesa"), 0));
        return Json.obj("Imprimir", filas.isEmpty() ? null : filas);
    }

    /** comanda -> {"Imprimir":[{Cantidad, Descripcion, Importe}]}: each person's buffet, then the rows not cancelled. */
    Object comandaDetalles(Peticion p, Connection c) throws Exception {
        int comanda = Sql.entero(p.get("comanda"), 0);
        return Sql.jsonBajo("Imprimir", c, "SELECT Cantidad, Descripcion, Importe FROM (SELECT CAST(1 AS DECIMAL(12,4)) AS Cantidad,"
                + " b.descripcion AS Descripcion, CAST(x.Precio AS DECIMAL(12,2)) AS Importe, 0 AS Renglon, x.Persona FROM ComandaBuffets x"
                + " JOIN Bufetes b ON b.id_BFT = x.Buffet WHERE x.Comanda = ? UNION ALL SELECT Cantidad, Descripcion, Importe, Renglon,"
                + " Persona FROM ComandaDetalles WHERE Comanda = ? AND Cancelado = 0) ORDER BY Renglon, Persona", comanda, comanda);
    }



    /**
     * comanda (JSON [{Comanda, Persona}], Persona = how many persons) -> {"Personas":[rows of
     * person 1, ..., rows of person n]}, each [{Descripcion, Precio, Cantidad}] or null.
     */
    Object pedidosPersonasJson(Peticion p, Connection c) throws Exception {
        List<Object> personas = new ArrayList<>();
        for (Object o : (List<?>) Json.leer(p.get("comanda", "[]"))) {
            Map<?, ?> e = (Map<?, ?>) o;
            int comanda = Sql.entero(campo(e, "comanda"), 0);
            for (int persona = 1; persona <= Sql.entero(campo(e, "persona"), 0); persona++) {
                List<Map<String, Object>> filas = Sql.filas(c, "SELECT Descripcion, Precio, Cantidad"
                        + " FROM ComandaDetalles WHERE Comanda = ? AND Persona = ? AND Cancelado = 0 ORDER BY Renglon",
                        comanda, persona);
                personas.add(filas.isEmpty() ? null : filas);
            }
        }
        return Json.obj("Personas", personas);
    }

    /** Comanda, BaseDatos, Estado -> the pre-bill printed flag; text. */
    Object cambiarEstadoImpresa(Peticion p, Connection c) throws Exception {
        Sql.ejecutar(c, "UPDATE Comandas SET Impreso = ? WHERE Comanda = ? AND BaseDatos = ?",
                Sql.entero(p.get("Estado"), 1), Sql.entero(p.get("Comanda"), 0), p.get("BaseDatos"));
        return "OK";
    }

    // ---- kitchen monitor -------------------------------------------------------------------

    /**
     * usuario -> {"Cocina":[{Mensaje: kitchen id, Descripcion}]}: a cook's kitchen
     * (UsuariosSecundarios.Cocina). Any other user has none and sees every kitchen.
     */
    Object cocinaUsuario(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Cocina", c, "SELECT k.Cocina AS Mensaje, k.Descripcion FROM UsuariosSecundarios s"
                + " JOIN Cocinas k ON k.Cocina = s.Cocina WHERE s.NombreUsuario = ?", p.get("usuario"));
    }

    private static final String FILAS_COCINA = "SELECT d.Comanda, d.Renglon, m.Descripcion AS Mesa, d.Cantidad,"
            + " d.Descripcion, d.Observaciones, d.Persona, d.Realizando, d.Fecha, c.Usuario, d.Cancelado"
            + " FROM ComandaDetalles d JOIN Comandas c ON c.Comanda = d.Comanda JOIN Mesas m ON m.Mesa = c.Mesa"
            + " WHERE c.BaseDatos = ? AND (? = 0 OR d.Cocina = ?)";

    /** BaseDatos, cocina ("" = all) -> {"Monitor":[rows not finished yet, oldest first]}. */
    Object monitorCocina(Peticion p, Connection c) throws Exception {
        int cocina = Sql.entero(p.get("cocina"), 0);
        return Sql.jsonBajo("Monitor", c, FILAS_COCINA + " AND d.Terminado = 0 ORDER BY d.Fecha, d.Comanda, d.Renglon",
                p.get("BaseDatos"), cocina, cocina);
    }

    /** JSON {BaseDatos, cocina, inicial, final ("yyyyMMdd HH:mm")} -> {"Monitor":[rows finished then]}. */
    Object cocinaTerminados(Peticion p, Connection c) throws Exception {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm");
        int cocina = Sql.entero(p.get("cocina"), 0);
        return Sql.jsonBajo("Monitor", c, FILAS_COCINA + " AND d.Terminado = 1 AND d.FechaTerminado BETWEEN ? AND ?"
                        + " ORDER BY d.FechaTerminado DESC", p.get("BaseDatos"), cocina, cocina,
                Timestamp.valueOf(LocalDateTime.parse(p.get("inicial"), f)),
                Timestamp.valueOf(LocalDateTime.parse(p.get("final"), f).plusSeconds(59)));
    }

    /** comanda, renglon, realizando -> the row's in-progress flag; text. */
    Object comandaRealizando(Peticion p, Connection c) throws Exception {
        Sql.ejecutar(c, "UPDATE ComandaDetalles SET Realizando = ? WHERE Comanda = ? AND Renglon = ?",
                Sql.entero(p.get("realizando"), 0), Sql.entero(p.get("comanda"), 0), Sql.entero(p.get("renglon"), 0));
        return "OK";
    }

    /** comanda, renglon -> the row is finished: {"Monitor":[{Mensaje}]}. */
    Object terminarPedido(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE ComandaDetalles SET Terminado = 1, FechaTerminado = LOCALTIMESTAMP"
                + " WHERE Comanda = ? AND Renglon = ?", Sql.entero(p.get("comanda"), 0), Sql.entero(p.get("renglon"), 0));
        return mensaje("Monitor", n > 0 ? "Pedido terminado" : "No se encontro el pedido");
    }

    /** comanda -> {"Monitor":[{token, Descripcion}]}: the waiter's push token and the table. */
    Object tokensMeseros(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Monitor", c, "SELECT COALESCE(s.Token, u.Token, '') AS token, m.Descripcion"
                + " FROM Comandas c JOIN Mesas m ON m.Mesa = c.Mesa"
                + " LEFT JOIN Usuarios u ON u.NombreUsuario = c.Usuario AND u.BaseDatos = c.BaseDatos"
                + " LEFT JOIN UsuariosSecundarios s ON s.NombreUsuario = c.Usuario AND s.BD_Empresa = c.BaseDatos"
                + " WHERE c.Comanda = ?", Sql.entero(p.get("comanda"), 0));
    }

    /** Token, mesa -> the push to the waiter is kept (the push service is outside); text. */
    Object notificarMesero(Peticion p, Connection c) throws Exception {
        Sql.insertar(c, "INSERT INTO NotificacionesMeseros (Token, Mesa) VALUES (?, ?)", p.get("Token"), p.get("mesa"));
        return "OK";
    }

    // ---- assembly monitor -------------------------------------------------------------------

    /**
     * usuario, Modo, basedatos -> {"Monitor":[[rows of one open comanda not finished yet]]}, the
     * comandas oldest first, each comanda's rows by person.
     */
    Object monitorArmado(Peticion p, Connection c) throws Exception {
        return Json.obj("Monitor", porComanda(Sql.filas(c, "SELECT d.Persona, d.Cancelado, d.Observaciones, d.Cantidad,"
                + " d.Descripcion, d.Fecha, d.Renglon, m.Descripcion AS Mesa, a.Descripcion AS Area, c.Usuario,"
                + " c.Usuario AS Mesero, d.Comanda, 1 AS Concurrencia, CASE WHEN d.Renglon = 1 THEN 1 ELSE 0 END"
                + " AS PrimerPedido, CASE WHEN m.TurnoDeliver > 0 THEN 1 ELSE 0 END AS Deliver, m.TurnoDeliver AS"
                + " turnoDeliver, d.Anuncio, d.Terminado AS Pedido FROM ComandaDetalles d JOIN Comandas c ON"
                + " c.Comanda = d.Comanda JOIN Mesas m ON m.Mesa = c.Mesa LEFT JOIN Areas a ON a.Area = m.Area"
                + " WHERE c.BaseDatos = ? AND c.Estado = 1 AND d.Terminado = 0 ORDER BY d.Comanda, d.Persona,"
                + " d.Renglon", p.get("basedatos"))));
    }

    /** Rows ordered by comanda -> one list of rows per comanda, in that order. */
    private static List<Object> porComanda(List<Map<String, Object>> filas) {
        List<Object> comandas = new ArrayList<>();
        List<Object> grupo = null;
        Object actual = null;
        for (Map<String, Object> f : filas) {
            if (!f.get("Comanda").equals(actual)) {
                actual = f.get("Comanda");
                grupo = new ArrayList<>();
                comandas.add(grupo);
            }
            grupo.add(f);
        }
        return comandas;
    }

    /**
     * basedatos, usuario, modo -> {"Monitor":[rows not finished yet of the open comandas]}, flat,
     * each kitchen order's rows together (Pedido = the id of the order's first row, so one number
     * in all comandas), by person.
     */
    Object monitorComandas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Monitor", c, "SELECT (SELECT MIN(x.ID) FROM ComandaDetalles x WHERE x.Comanda = d.Comanda"
                + " AND x.Pedido = d.Pedido) AS Pedido, d.Impreso, m.TurnoDeliver AS turnoDeliver, d.Persona, d.Cancelado,"
                + " d.Observaciones, d.Cantidad, d.Descripcion, d.Fecha, d.Renglon, m.Descripcion AS Mesa,"
                + " COALESCE(a.Descripcion, '') AS Area, c.Usuario, d.Comanda, 1 AS Concurrencia,"
                + " CASE WHEN m.TurnoDeliver > 0 THEN 1 ELSE 0 END AS Deliver FROM ComandaDetalles d"
                + " JOIN Comandas c ON c.Comanda = d.Comanda JOIN Mesas m ON m.Mesa = c.Mesa LEFT JOIN Areas a ON a.Area = m.Area"
                + " WHERE c.BaseDatos = ? AND c.Estado = 1 AND d.Terminado = 0 ORDER BY 1, d.Persona, d.Renglon", p.get("basedatos"));
    }

    /**
     * usuario, Modo, basedatos, RepartoCompleto -> {"Cocina_Usuario": the cook's kitchen or 0,
     * "Monitor":[[rows of one open comanda not finished yet]]} with the table's robot point; the
     * package contents (DetallesPaquete) are not kept here, so they come empty.
     */
    Object monitorReparto(Peticion p, Connection c) throws Exception {
        Object cocina = Sql.valor(c, "SELECT Cocina FROM UsuariosSecundarios WHERE NombreUsuario = ?", p.get("usuario"));
        List<Map<String, Object>> filas = Sql.filas(c, "SELECT d.Persona, d.Cancelado, d.Observaciones, d.Cantidad,"
                + " d.Descripcion, d.Fecha, d.Renglon, m.Descripcion AS Mesa, a.Descripcion AS Area, c.Usuario,"
                + " c.Usuario AS Mesero, d.Comanda, 1 AS Concurrencia, CASE WHEN d.Renglon = 1 THEN 1 ELSE 0 END"
                + " AS PrimerPedido, CASE WHEN m.TurnoDeliver > 0 THEN 1 ELSE 0 END AS Deliver, m.TurnoDeliver AS"
                + " turnoDeliver, d.Anuncio, (SELECT MIN(x.ID) FROM ComandaDetalles x WHERE x.Comanda = d.Comanda"
                + " AND x.Pedido = d.Pedido) AS Pedido, COALESCE(d.Tipo, '1') AS Tipo, m.KeenonPoint, d.Cocina"
                + " FROM ComandaDetalles d JOIN Comandas c ON c.Comanda = d.Comanda JOIN Mesas m ON m.Mesa = c.Mesa"
                + " LEFT JOIN Areas a ON a.Area = m.Area WHERE c.BaseDatos = ? AND c.Estado = 1 AND d.Terminado = 0"
                + " ORDER BY d.Comanda, d.Persona, d.Renglon", p.get("basedatos"));
        filas.forEach(f -> f.put("DetallesPaquete", Json.arr()));
        return Json.obj("Cocina_Usuario", cocina == null ? 0 : cocina, "Monitor", porComanda(filas));
    }

    /**
     * basedatos[, area][, fechai, fechaf ("yyyyMMdd HH:mm")] -> [{Comanda, Mesa}]: the delivery
     * comandas (or the dining ones) with rows finished in that time (terminados), or the open ones
     * with rows still to make.
     */
    private static List<Map<String, Object>> comandasMonitor(Peticion p, Connection c, boolean deliver, boolean terminados)
            throws Exception {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm");
        int area = Sql.entero(p.get("area"), 0);
        String sql = "SELECT DISTINCT c.Comanda, m.Descripcion AS Mesa FROM Comandas c JOIN Mesas m ON m.Mesa = c.Mesa"
                + " JOIN ComandaDetalles d ON d.Comanda = c.Comanda WHERE c.BaseDatos = ? AND (? = 0 OR m.Area = ?) AND m.TurnoDeliver "
                + (deliver ? "> 0" : "= 0");
        if (!terminados) {
            return Sql.filas(c, sql + " AND c.Estado = 1 AND d.Terminado = 0 ORDER BY c.Comanda", p.get("basedatos"), area, area);
        }
        return Sql.filas(c, sql + " AND d.Terminado = 1 AND d.FechaTerminado BETWEEN ? AND ? ORDER BY c.Comanda",
                p.get("basedatos"), area, area, Timestamp.valueOf(LocalDateTime.parse(p.get("fechai"), f)),
                Timestamp.valueOf(LocalDateTime.parse(p.get("fechaf"), f).plusSeconds(59)));
    }

    /**
     * Monitor (JSON [{comanda, cocina}]) -> {"Monitor":[[rows of each comanda, finished (1) or not
     * (0), of that kitchen when one is given]]}, by person.
     */
    private static Object renglonesMonitor(Peticion p, Connection c, int terminado) throws Exception {
        List<Object> comandas = new ArrayList<>();
        for (Object o : (List<?>) Json.leer(p.get("Monitor", "[]"))) {
            int cocina = Sql.entero(campo((Map<?, ?>) o, "cocina"), 0);
            List<Map<String, Object>> filas = Sql.filas(c, "SELECT d.Persona, d.Observaciones, d.Cantidad, d.Descripcion,"
                    + " d.Cancelado, d.Fecha, d.Renglon, d.Comanda, m.Descripcion AS Mesa, COALESCE(v.DeliverName, '') AS Reparto,"
                    + " c.Usuario AS Mesero, COALESCE(a.Descripcion, '') AS Area, c.Usuario, 1 AS Concurrencia"
                    + " FROM ComandaDetalles d JOIN Comandas c ON c.Comanda = d.Comanda JOIN Mesas m ON m.Mesa = c.Mesa"
                    + " LEFT JOIN Areas a ON a.Area = m.Area LEFT JOIN Delivers v ON v.IdDeliver = c.Deliver"
                    + " WHERE d.Comanda = ? AND d.Terminado = ? AND (? = 0 OR d.Cocina = ?) ORDER BY d.Persona, d.Renglon",
                    Sql.entero(campo((Map<?, ?>) o, "comanda"), 0), terminado, cocina, cocina);
            if (!filas.isEmpty()) {
                comandas.add(filas);
            }
        }
        return Json.obj("Monitor", comandas);
    }

    /**
     * basedatos, pedido (a monitor's Pedido), renglon (a list as "[3, 4]") -> those rows of that
     * kitchen order get the flag (Impreso: the ticket was printed; Anuncio: it was announced); text.
     */
    private static Object marcarRenglones(Peticion p, Connection c, String bandera) throws Exception {
        Map<String, Object> pedido = Sql.fila(c, "SELECT Comanda, Pedido FROM ComandaDetalles WHERE ID = ?",
                Sql.entero(p.get("pedido"), 0));
        int n = 0;
        for (String renglon : p.get("renglon", "").replaceAll("[\\[\\] ]", "").split(",")) {
            if (pedido != null && !renglon.isEmpty()) {
                n += Sql.ejecutar(c, "UPDATE ComandaDetalles SET " + bandera + " = 1 WHERE Comanda = ? AND Pedido = ? AND Renglon = ?",
                        pedido.get("Comanda"), pedido.get("Pedido"), Sql.entero(renglon, 0));
            }
        }
        return n + " renglones";
    }

    /**
     * terminar (JSON [{comanda, renglon[, persona]}]) -> those rows are finished (a person's rows
     * when persona is given); {"Mensaje":[{Mensaje}]}.
     */
    Object terminarRenglones(Peticion p, Connection c) throws Exception {
        int n = 0;
        for (Object o : (List<?>) Json.leer(p.get("terminar", "[]"))) {
            Map<?, ?> e = (Map<?, ?>) o;
            n += Sql.ejecutar(c, "UPDATE ComandaDetalles SET Terminado = 1, FechaTerminado = LOCALTIMESTAMP"
                    + " WHERE Comanda = ? AND Renglon = ? AND (? = 0 OR Persona = ?)", Sql.entero(campo(e, "comanda"), 0),
                    Sql.entero(campo(e, "renglon"), 0), Sql.entero(campo(e, "persona"), 0), Sql.entero(campo(e, "persona"), 0));
        }
        return mensaje("Mensaje", n + " pedidos terminados");
    }

    // ---- web orders (placed on the business's web shop, outside the app) --------------------

    /** basedatos -> {"Monitor":[unfinished rows of web orders]} or {"Monitor":null}. */
    Object monitorPedidosWeb(Peticion p, Connection c) throws Exception {
        List<Map<String, Object>> filas = Sql.filas(c, "SELECT w.Fecha, w.Estado, d.Descripcion, d.Cantidad,"
                + " d.Observaciones, w.Pedido, d.Renglon, w.NombreUsuario, w.Celular, w.Calle, w.Colonia, w.Nexterior,"
                + " w.Ninterior, w.CodigoPostal, w.Referencia, w.Ciudad FROM PedidosWeb w"
                + " JOIN PedidosWebDetalles d ON d.Pedido = w.Pedido WHERE w.BaseDatos = ? AND d.Terminado = 0"
                + " ORDER BY w.Fecha, d.Renglon", p.get("basedatos"));
        return Json.obj("Monitor", filas.isEmpty() ? null : filas);
    }

    /** pedido, renglon -> the row is finished: {"Monitor":[{Mensaje}]}. */
    Object terminarPedidoWeb(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE PedidosWebDetalles SET Terminado = 1 WHERE Pedido = ? AND Renglon = ?",
                Sql.entero(p.get("pedido"), 0), Sql.entero(p.get("renglon"), 0));
        return mensaje("Monitor", n > 0 ? "Pedido terminado" : "No se encontro el pedido");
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
