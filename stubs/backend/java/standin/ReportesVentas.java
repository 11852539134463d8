/*
 * Stand-in of the app's PHP back end: section "Reportes de ventas" - sales tickets, returns, goods
 * receipts, debtors, top sales, cancellations, products sold, cash cuts and profit
 * (ApartadoReportes top screens, CancelacionesRealizadas, ConsultaProductosVendidos, CortesCaja,
 * ReporteUtilidades).
 * Tables: Ventas, VentasDetalles, VentasMetodos, Timbres, Devoluciones, Clientes, EntradasMercancia,
 * EntradasMercanciaDetalle; of other sections: Clasificaciones, Cocinas, Cortes, Proveedores,
 * Almacenes, and for the cash cut FondosCaja, Retiros, Gastos, TiposGastos, Abonos, MetodosPago,
 * Delivers (schema.sql). Company data, users, classifications and clients' list come from
 * ReportesCaja, Registro and Tienda.
 * Dates come as the app sends them: "yyyyMMdd", "yyyyMMdd HH:mm" or "yyyyMMdd HH:mm:ss.SSS".
 */
package standin;

import java.sql.Connection;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class ReportesVentas implements Seccion {

    /** Sold products of a business, summed per product: Producto, Descripcion, Total. */
    private static final String VENDIDOS = "SELECT d.Producto, d.Descripcion, SUM(d.Cantidad) AS Total"
            + " FROM VentasDetalles d JOIN Ventas v ON v.Cuenta = d.Cuenta"
            + " WHERE v.BaseDatos = ? AND v.Cancelada = 0 AND v.Fecha BETWEEN ? AND ?";
    private static final String POR_PRODUCTO = " GROUP BY d.Producto, d.Descripcion ORDER BY Total DESC";

    @Override
    public void registrar(Rutas r) {
        r.add("top10Productos2", this::top10);
        r.add("top10productosfecha", this::top10);
        r.add("Reporte_entrda_mercancia", this::entradas);
        r.add("Reporte_Entrada_Mercancia_Detallado", this::entradaDetalle);
        r.add("select_clasificacion", this::clasificaciones);
        r.add("Reporte_Utilidades_Diario_Totales", this::vendidosHoy);
        r.add("Reporte_Utilidades_Diario_Totales_Clasificacion", this::vendidosHoy);
        r.add("Reporte_Utilidades_Totales", this::vendidosRango);
        r.add("Reporte_Utilidades_Totales_Clasificacion", this::vendidosRango);
        r.add("ReporteUtilidadesTotalesCocina", this::vendidosRango);
        r.add("select_Clientes_POST", this::clientes);
        r.add("ConsultarAdeudos", this::adeudos);
        r.add("select_devoluciones", this::devoluciones);
        r.add("Ventas_ticket_devoluciones", this::devolucionesTicket);
        r.add("BuscarCortes3", this::cortes);
        r.add("Buscar_Cortes_Caja", this::cortes);
        r.add("buscarcortesfiltrado", this::cortes);
        r.add("Obtener_Corte_Caja_Ultimate2", this::corte);
        r.add("Reportes_Utilidad_Diaria3", this::utilidad);
        r.add("Reportes_Utilidad3", this::utilidad);
        r.add("select_cuentas_canceladas", this::canceladas);
        r.add("Detalles_Ticket", this::detallesTicket);
        r.add("Ventas_ticket", this::ventasTicket);
        r.add("ObtenerMetodosPagoTicket", this::metodosTicket);
        r.add("Reporte_Cancelados_Diario", this::canceladosUsuario);
        r.add("Reporte_Cancelados_Periodo", this::canceladosUsuario);
        r.add("ObtenerCuentaConMetodosPago2", this::tickets);
        r.add("ObtenerCuentaConMetodosPagoFecha2", this::tickets);
        r.add("buscar_ticket3", this::tickets);
        r.add("ObtenerTicketUltimate", this::ticket);
        r.add("MarcarTicketQRImpreso", this::marcarQR);
        r.add("datos_cliente_deliver", this::clienteTicket);
        r.add("ObtenerTicketsTimbres", this::timbres);
    }

    /**
     * "yyyyMMdd[ HH:mm[:ss[.SSS]]]" as a Timestamp; a bare date is its start of day. An end takes
     * in its whole second, as the dates the app sends back (a cut's close) were given in whole seconds.
     */
    static Timestamp fecha(String s, boolean finDelDia) {
        s = s == null ? "" : s.trim().replace("-", "").replace("/", "");
        LocalDate d = LocalDate.parse(s.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
        if (s.length() <= 8) {
            return Timestamp.valueOf(finDelDia ? d.atTime(LocalTime.MAX) : d.atStartOfDay());
        }
        LocalTime hora = LocalTime.parse(s.substring(8).trim());
        return Timestamp.valueOf(LocalDateTime.of(d, finDelDia ? hora.withNano(999_999_999) : hora));
    }

    private static Timestamp[] hoy() {
        LocalDate d = LocalDate.now();
        return new Timestamp[]{Timestamp.valueOf(d.atStartOfDay()), Timestamp.valueOf(d.atTime(LocalTime.MAX))};
    }

    /** POST basedatos [, inicial, final] -> {"top":[{Descripcion, Total}]}, the 10 most sold. */
    Object top10(Peticion p, Connection c) throws Exception {
        Timestamp ini = p.tiene("inicial") ? fecha(p.get("inicial"), false) : Timestamp.valueOf("1900-01-01 00:00:00");
        Timestamp fin = p.tiene("final") ? fecha(p.get("final"), true) : Timestamp.valueOf("9999-12-31 00:00:00");
        return Sql.jsonBajo("top", c, "SELECT Descripcion, Total FROM (" + VENDIDOS
                + " GROUP BY d.Producto, d.Descripcion) t ORDER BY Total DESC FETCH FIRST 10 ROWS ONLY",
                p.get("basedatos"), ini, fin);
    }

    /** GET base_datos -> {"Resumen":[{Movimiento, Proveedor, Alias (its name), Importe, Almacen, Descripcion (its name), Fecha}]}. */
    Object entradas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Resumen", c, "SELECT e.Movimiento, e.Proveedor, COALESCE(v.Descripcion, '') AS Alias, e.Importe,"
                + " e.Almacen, COALESCE(a.Descripcion, '') AS Descripcion, e.Fecha FROM EntradasMercancia e"
                + " LEFT JOIN Proveedores v ON v.ID = e.Proveedor LEFT JOIN Almacenes a ON a.ID = e.Almacen"
                + " WHERE e.BaseDatos = ? ORDER BY e.Movimiento", p.get("base_datos"));
    }

    /** GET movimiento -> {"Detallado":[{Movimiento, Producto, Descripcion, Importe, Cantidad}]}. */
    Object entradaDetalle(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Detallado", c, "SELECT Movimiento, Producto, Descripcion, Importe, Cantidad"
                + " FROM EntradasMercanciaDetalle WHERE Movimiento = ? ORDER BY ID", p.entero("movimiento", 0));
    }

    /** JSON or form Modo, BaseDatos -> {"insertar":[{ID, Descripcion, Usuario}]}. */
    Object clasificaciones(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("insertar", c, "SELECT ID, Descripcion, Usuario FROM Clasificaciones WHERE BaseDatos = ?"
                + " ORDER BY ID", p.get("BaseDatos"));
    }


    /** Today's sold products: GET BaseDatos, or POST basedatos, clasificacion (ID). */
    Object vendidosHoy(Peticion p, Connection c) throws Exception {
        Timestamp[] d = hoy();
        return vendidos(p, c, p.get("BaseDatos", p.get("basedatos")), d[0], d[1]);
    }

    /** Sold products from Fecha_I to Fecha_F, of all or of one clasificacion or cocina ("0" = all). */
    Object vendidosRango(Peticion p, Connection c) throws Exception {
        return vendidos(p, c, p.get("basedatos"), fecha(p.get("Fecha_I"), false), fecha(p.get("Fecha_F"), true));
    }

    /** {"Utilidad":[{Producto, Descripcion, Total}]}; a filtered query with no rows gives null. */
    private Object vendidos(Peticion p, Connection c, String bd, Timestamp ini, Timestamp fin) throws Exception {
        String filtro = "";
        Integer id = 0;
        if (p.tiene("clasificacion")) {
            filtro = " AND d.ID_Clasificacion = ?";
            id = p.entero("clasificacion", 0);
        } else if (p.entero("cocina", 0) != 0) {
            filtro = " AND d.Cocina = ?";
            id = p.entero("cocina", 0);
        }
        var filas = filtro.isEmpty()
                ? Sql.filas(c, VENDIDOS + POR_PRODUCTO, bd, ini, fin)
                : Sql.filas(c, VENDIDOS + filtro + POR_PRODUCTO, bd, ini, fin, id);
        return Json.obj("Utilidad", filas.isEmpty() && !filtro.isEmpty() ? null : filas);
    }

    /** basedatos -> {"Clientes":[{ID, Descripcion, Alias}]}. */
    Object clientes(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Clientes", c, "SELECT ID, Descripcion, Alias FROM Clientes WHERE BaseDatos = ? ORDER BY ID",
                p.get("basedatos"));
    }

    /** JSON basedatos, empresa (the client's ID) -> {"Adeudos":[{Cuenta, Saldo, Fecha}]}, its unpaid sales. */
    Object adeudos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Adeudos", c, "SELECT Cuenta, Saldo, Fecha FROM Ventas WHERE BaseDatos = ? AND Cliente = ?"
                + " AND Saldo > 0 AND Cancelada = 0 ORDER BY Cuenta", p.get("basedatos"), p.entero("empresa", 0));
    }

    /** GET basedatos -> {"Folio":[{Cuenta, Fecha}]}, one row per returned item. */
    Object devoluciones(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Folio", c, "SELECT d.Cuenta, d.Fecha FROM Devoluciones d JOIN Ventas v ON v.Cuenta = d.Cuenta"
                + " WHERE v.BaseDatos = ? ORDER BY d.Cuenta, d.ID", p.get("basedatos"));
    }

    /** GET Folio, basedatos -> {"Cuenta":[{Cantidad, Descripcion, Fecha (text)}]}, the returns of one sale. */
    Object devolucionesTicket(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Cuenta", c, "SELECT d.Cantidad, d.Descripcion, FORMATDATETIME(d.Fecha, 'yyyy-MM-dd HH:mm:ss') AS Fecha"
                + " FROM Devoluciones d JOIN Ventas v ON v.Cuenta = d.Cuenta WHERE v.BaseDatos = ? AND d.Cuenta = ? ORDER BY d.ID",
                p.get("basedatos"), p.entero("Folio", 0));
    }

    /**
     * POST BaseDatos with Usuario (BuscarCortes3: every cut of the business; Buscar_Cortes_Caja:
     * the user's) or Inicio, Final "yyyyMMdd" (buscarcortesfiltrado: cuts begun in that range)
     * -> {"Cortes":[{Inicio, Cerro (null while open), Usuario}]}.
     */
    Object cortes(Peticion p, Connection c) throws Exception {
        String sql = "SELECT FechaInicio AS Inicio, FechaFin AS Cerro, Usuario FROM Cortes WHERE BaseDatos = ?";
        if (p.tiene("Inicio")) {
            return Sql.jsonBajo("Cortes", c, sql + " AND FechaInicio BETWEEN ? AND ? ORDER BY FechaInicio DESC", p.get("BaseDatos"),
                    fecha(p.get("Inicio"), false), fecha(p.get("Final"), true));
        }
        if (p.ruta.equalsIgnoreCase("Buscar_Cortes_Caja")) {
            // Oldest first: the cash box's close (Caja) reports the last row as the shift it closed
            return Sql.jsonBajo("Cortes", c, sql + " AND Usuario = ? ORDER BY FechaInicio", p.get("BaseDatos"), p.get("Usuario"));
        }
        return Sql.jsonBajo("Cortes", c, sql + " ORDER BY FechaInicio DESC", p.get("BaseDatos"));
    }

    /**
     * POST basedatos, Usuario, Inicio, Final -> the cash cut's report: one array per section the app
     * reads. The cut is the user's shift begun at Inicio (sent to the millisecond): its float, the
     * cash handed in and its funds, withdrawals and expenses; sales and abonos are the user's from
     * Inicio to Final.
     */
    Object corte(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos"), usuario = p.get("Usuario");
        Timestamp ini = fecha(p.get("Inicio"), false), fin = fecha(p.get("Final"), true);
        Map<String, Object> k = Sql.fila(c, "SELECT ID, CAST(Fondo AS DOUBLE) AS Fondo, CAST(EfectivoEntregado AS DOUBLE) AS Entregado"
                + " FROM Cortes WHERE BaseDatos = ? AND Usuario = ? AND FechaInicio >= ? AND FechaInicio < ? ORDER BY FechaInicio",
                bd, usuario, ini, new Timestamp(ini.getTime() + 1000));
        int corte = k == null ? -1 : ((Number) k.get("ID")).intValue();
        String ventas = " FROM Ventas v WHERE v.BaseDatos = ? AND v.Usuario = ? AND v.Fecha BETWEEN ? AND ?";
        // Payments of the sales, less those of delivery-app orders (Delivers.Interno 0): the app collects them
        String metodos = " FROM VentasMetodos m JOIN Ventas v ON v.Cuenta = m.Cuenta WHERE v.BaseDatos = ? AND v.Usuario = ?"
                + " AND v.Fecha BETWEEN ? AND ? AND v.Cancelada = 0 AND v.Deliver NOT IN (SELECT IdDeliver FROM Delivers WHERE Interno = 0)";
        String lineas = "SELECT SUM(d.Cantidad) AS Total, d.Producto, d.Descripcion, SUM(d.Importe) AS Importe"
                + " FROM VentasDetalles d JOIN Ventas v ON v.Cuenta = d.Cuenta WHERE v.BaseDatos = ? AND v.Usuario = ?"
                + " AND v.Fecha BETWEEN ? AND ? AND v.Cancelada = 0 AND %s GROUP BY d.Producto, d.Descripcion";
        String repartos = " JOIN Delivers r ON r.IdDeliver = v.Deliver WHERE v.BaseDatos = ? AND v.Usuario = ?"
                + " AND v.Fecha BETWEEN ? AND ? AND v.Cancelada = 0";
        var r = new java.util.LinkedHashMap<String, Object>();
        r.put("Reporte_Total_Descuentos", Sql.filas(c, "SELECT COALESCE(SUM(v.Descuento), 0) AS Descuento" + ventas
                + " AND v.Cancelada = 0", bd, usuario, ini, fin));
        // Sales that went out with a deliverer are listed by deliverer, not as cash sales
        r.put("ReporteTicket_Ventas_Contado", Sql.filas(c, String.format(lineas, "v.Saldo = 0 AND v.Deliver = 0"), bd, usuario, ini, fin));
        r.put("ReporteTicket_Ventas_Credito", Sql.filas(c, String.format(lineas, "v.Saldo > 0"), bd, usuario, ini, fin));
        r.put("Reporte_Delivers_Resumen", Sql.filas(c, "SELECT r.DeliverName AS Delivers, SUM(v.Importe) AS Importe, r.Interno FROM Ventas v"
                + repartos + " GROUP BY r.IdDeliver, r.DeliverName, r.Interno ORDER BY r.DeliverName", bd, usuario, ini, fin));
        r.put("Reporte_Deliver_Detallado_Clasificado", Sql.filas(c, "SELECT r.DeliverName AS Delivers, d.Descripcion,"
                + " SUM(d.Importe) AS Importe, SUM(d.Cantidad) AS Cantidad FROM VentasDetalles d JOIN Ventas v ON v.Cuenta = d.Cuenta"
                + repartos + " GROUP BY r.DeliverName, d.Descripcion ORDER BY r.DeliverName, d.Descripcion",
                bd, usuario, ini, fin));
        var entregas = Sql.filas(c, "SELECT v.Cuenta, v.Fecha, v.Importe, r.DeliverName AS Delivers, 1 AS Liquidada FROM Ventas v" + repartos
                + " ORDER BY r.DeliverName, v.Cuenta", bd, usuario, ini, fin);
        for (Map<String, Object> e : entregas) {
            e.put("Metodos", Sql.filas(c, "SELECT Metodo_Pago, Importe FROM VentasMetodos WHERE Cuenta = ? ORDER BY ID", e.get("Cuenta")));
        }
        r.put("Reporte_Deliver_Ticket", entregas);
        r.put("Reporte_Devoluciones", Sql.filas(c, "SELECT d.Cuenta, d.Cantidad, d.Importe, d.Descripcion,"
                + " FORMATDATETIME(d.Fecha, 'yyyy-MM-dd HH:mm:ss') AS Fecha_Devolucion FROM Devoluciones d"
                + " JOIN Ventas v ON v.Cuenta = d.Cuenta WHERE v.BaseDatos = ? AND v.Usuario = ? AND d.Fecha BETWEEN ? AND ?",
                bd, usuario, ini, fin));
        r.put("Reporte_VentasCanceladas_Detalles", Sql.filas(c, "SELECT v.Cuenta, FORMATDATETIME(v.Fecha, 'yyyy-MM-dd HH:mm:ss')"
                + " AS Fecha, v.Importe AS Total, d.Cantidad, d.Descripcion, d.Importe FROM VentasDetalles d"
                + " JOIN Ventas v ON v.Cuenta = d.Cuenta WHERE v.BaseDatos = ? AND v.Usuario = ? AND v.Fecha BETWEEN ? AND ?"
                + " AND v.Cancelada = 1", bd, usuario, ini, fin));
        r.put("Reporte_Fondos", Sql.filas(c, "SELECT ID AS Fondo, Fecha, Importe, Descripcion, Descripcion AS Observaciones"
                + " FROM FondosCaja WHERE Corte = ? ORDER BY ID", corte));
        r.put("Reporte_Retiros", Sql.filas(c, "SELECT Retiro, Fecha, Importe, Descripcion AS Observaciones FROM Retiros"
                + " WHERE Corte = ? ORDER BY Retiro", corte));
        r.put("Reporte_Gastos", Sql.filas(c, "SELECT g.Gasto, g.Fecha, g.Importe, g.Observaciones, COALESCE(t.Descripcion, '')"
                + " AS Descripcion FROM Gastos g LEFT JOIN TiposGastos t ON t.Gasto = g.TipoGasto WHERE g.Corte = ? ORDER BY g.Gasto", corte));
        r.put("Reporte_Abonos", Sql.filas(c, "SELECT a.Fecha, a.Cuenta, a.Importe, COALESCE(l.Alias, '') AS Alias, a.Referencia"
                + " FROM Abonos a LEFT JOIN Ventas v ON v.Cuenta = a.Cuenta LEFT JOIN Clientes l ON l.ID = v.Cliente"
                + " WHERE a.BaseDatos = ? AND a.Usuario = ? AND a.Fecha BETWEEN ? AND ? ORDER BY a.Abono", bd, usuario, ini, fin));
        r.put("Reporte_Metodos_Pago", Sql.filas(c, "SELECT t.ID, CAST((SELECT COALESCE(SUM(m.Importe), 0)" + metodos
                + " AND m.Metodo_Pago = t.ID) AS DOUBLE) AS Total_Importe, t.Descripcion FROM MetodosPago t ORDER BY t.ID", bd, usuario, ini, fin));
        Map<String, Object> resumen = Sql.fila(c, "SELECT"
                + " CAST(COALESCE(SUM(v.Saldo), 0) AS DOUBLE) AS \"Ventas a credito\","
                + " CAST(COALESCE(SUM(CASE WHEN v.Saldo = 0 THEN v.Importe END), 0) AS DOUBLE) AS \"Importe Caja\","
                + " CAST((SELECT COALESCE(SUM(d.Importe), 0) FROM Devoluciones d JOIN Ventas w ON w.Cuenta = d.Cuenta"
                + " WHERE w.BaseDatos = ? AND w.Usuario = ? AND d.Fecha BETWEEN ? AND ?) AS DOUBLE) AS \"Devoluciones\","
                + " CAST((SELECT COALESCE(SUM(Importe), 0) FROM Retiros WHERE Corte = ?) AS DOUBLE) AS \"Retiros\","
                + " CAST((SELECT COALESCE(SUM(Importe), 0) FROM Gastos WHERE Corte = ?) AS DOUBLE) AS \"Gastos\""
                + ventas + " AND v.Cancelada = 0", bd, usuario, ini, fin, corte, corte, bd, usuario, ini, fin);
        resumen.put("Fondos", k == null ? 0 : k.get("Fondo"));
        resumen.put("Efectivo Entregado", k == null ? 0 : k.get("Entregado"));
        // Sales by VentasMetodos and abonos by Forma_Pago, under the app's names of the methods
        Map<Integer, Double> pagos = porMetodo(c, "SELECT m.Metodo_Pago AS ID, SUM(m.Importe) AS Total" + metodos
                + " GROUP BY m.Metodo_Pago", bd, usuario, ini, fin);
        Map<Integer, Double> abonos = porMetodo(c, "SELECT Forma_Pago AS ID, SUM(Importe) AS Total FROM Abonos"
                + " WHERE BaseDatos = ? AND Usuario = ? AND Fecha BETWEEN ? AND ? GROUP BY Forma_Pago", bd, usuario, ini, fin);
        String[] medios = {"efectivo", "transferencia", "cheques", "otros", "tarjeta de debito", "tarjeta de credito"};
        int[] ids = {11, 12, 13, 99, 14, 15};
        for (int i = 0; i < ids.length; i++) {
            resumen.put("Ventas " + medios[i], pagos.getOrDefault(ids[i], 0.0));
            resumen.put("Abonos " + medios[i], abonos.getOrDefault(ids[i], 0.0));
        }
        resumen.put("Ventas propinas credito", pagos.getOrDefault(18, 0.0));
        resumen.put("Ventas propinas debito", pagos.getOrDefault(19, 0.0));
        resumen.put("Ventas Cuentas Cobrar", pagos.getOrDefault(20, 0.0));
        r.put("Reporte_Ventas_Resumen", java.util.List.of(resumen));
        // Sales that went out with a delivery app (Delivers.Interno 0), and the rest
        r.put("Obtener_Resumen_Ventas_Reparto", Sql.filas(c, "SELECT CAST(COALESCE(SUM(CASE WHEN d.Interno = 0 THEN v.Importe END), 0)"
                + " AS DOUBLE) AS Apps, CAST(COALESCE(SUM(CASE WHEN d.Interno = 0 THEN 0 ELSE v.Importe END), 0) AS DOUBLE) AS Propios"
                + " FROM Ventas v LEFT JOIN Delivers d ON d.IdDeliver = v.Deliver WHERE v.BaseDatos = ? AND v.Usuario = ?"
                + " AND v.Fecha BETWEEN ? AND ? AND v.Cancelada = 0", bd, usuario, ini, fin));
        return r;
    }

    /** Rows {ID, Total} as a map of method ID to amount. */
    private static Map<Integer, Double> porMetodo(Connection c, String sql, Object... args) throws Exception {
        Map<Integer, Double> m = new java.util.HashMap<>();
        for (Map<String, Object> f : Sql.filas(c, sql, args)) {
            m.put(((Number) f.get("ID")).intValue(), Double.valueOf(String.valueOf(f.get("Total"))));
        }
        return m;
    }

    /**
     * POST basedatos, clasificacion (its name, "" = all) [, Fecha_inicio, Fecha_fin; else today]
     * -> {"Utilidad":[{Descripcion, Total_Cantidad, Costo_Unitario, Clasificacion,
     * Venta_Unitaria_con_impuestos}]}, one row per product sold.
     */
    Object utilidad(Peticion p, Connection c) throws Exception {
        Timestamp[] d = p.tiene("Fecha_inicio")
                ? new Timestamp[]{fecha(p.get("Fecha_inicio"), false), fecha(p.get("Fecha_fin"), true)} : hoy();
        String clasificacion = p.get("clasificacion", "");
        return Sql.jsonBajo("Utilidad", c, "SELECT d.Descripcion, CAST(SUM(d.Cantidad) AS DOUBLE) AS Total_Cantidad,"
                + " CAST(MAX(d.Costo) AS DOUBLE) AS Costo_Unitario, COALESCE(MAX(k.Descripcion), '') AS Clasificacion,"
                + " CAST(SUM(d.Importe) / SUM(d.Cantidad) AS DOUBLE) AS Venta_Unitaria_con_impuestos"
                + " FROM VentasDetalles d JOIN Ventas v ON v.Cuenta = d.Cuenta LEFT JOIN Clasificaciones k ON k.ID = d.ID_Clasificacion"
                + " WHERE v.BaseDatos = ? AND v.Cancelada = 0 AND v.Fecha BETWEEN ? AND ? AND (? = '' OR k.Descripcion = ?)"
                + " GROUP BY d.Producto, d.Descripcion ORDER BY d.Descripcion", p.get("basedatos"), d[0], d[1], clasificacion, clasificacion);
    }

    private static final String LINEAS_CUENTA = "SELECT d.Cantidad, d.Descripcion, d.Importe, d.Cuenta, v.Fecha"
            + " FROM VentasDetalles d JOIN Ventas v ON v.Cuenta = d.Cuenta";

    /** GET basedatos -> {"Folio":[{Cuenta, Fecha}]}, the cancelled sales. */
    Object canceladas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Folio", c, "SELECT Cuenta, Fecha FROM Ventas WHERE BaseDatos = ? AND Cancelada = 1"
                + " ORDER BY Cuenta DESC", p.get("basedatos"));
    }

    /** JSON Cuenta -> {"tdetalles":[{Cantidad, Descripcion, Importe, Cuenta, Fecha}]}. */
    Object detallesTicket(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("tdetalles", c, LINEAS_CUENTA + " WHERE d.Cuenta = ? ORDER BY d.ID", p.entero("Cuenta", 0));
    }

    /** GET Folio, basedatos -> {"Cuenta":[{Cantidad, Descripcion, Importe}]}, a sale's lines. */
    Object ventasTicket(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Cuenta", c, "SELECT d.Cantidad, d.Descripcion, d.Importe FROM VentasDetalles d"
                + " JOIN Ventas v ON v.Cuenta = d.Cuenta WHERE v.BaseDatos = ? AND d.Cuenta = ? ORDER BY d.ID",
                p.get("basedatos"), p.entero("Folio", 0));
    }

    /** POST Cuenta -> {"Ticket":[{Metodo_Pago, Importe}]}. */
    Object metodosTicket(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Ticket", c, "SELECT Metodo_Pago, Importe FROM VentasMetodos WHERE Cuenta = ? ORDER BY ID",
                p.entero("Cuenta", 0));
    }

    /**
     * JSON usuario, basededatos [, fechaInicial, fechaFinal "yyyyMMdd"; else today] ->
     * {"tdetalles":[{Cantidad, Descripcion, Importe, Cuenta, Fecha}]} of the user's cancelled
     * sales, or {"tdetalles":null} when there are none.
     */
    Object canceladosUsuario(Peticion p, Connection c) throws Exception {
        Timestamp[] d = p.tiene("fechaInicial")
                ? new Timestamp[]{fecha(p.get("fechaInicial"), false), fecha(p.get("fechaFinal"), true)} : hoy();
        var filas = Sql.filas(c, LINEAS_CUENTA + " WHERE v.BaseDatos = ? AND v.Usuario = ? AND v.Cancelada = 1"
                + " AND v.Fecha BETWEEN ? AND ? ORDER BY d.Cuenta, d.ID", p.get("basededatos"), p.get("usuario"), d[0], d[1]);
        return Json.obj("tdetalles", filas.isEmpty() ? null : filas);
    }

    /** A sale as the ticket screens read it; Forma_Pago 10 = on credit, 11 = cash. */
    private static final String CUENTA = "SELECT v.Fecha, v.Cuenta, v.Cuenta AS Folio,"
            + " v.Forma_Pago, '' AS NombreMesa, '' AS NombreMesero, v.Importe,"
            + " v.Descuento, v.Cliente, v.Factura, v.Factura_Folio, v.Usuario, 0 AS Comanda, v.QRImpreso"
            + " FROM Ventas v WHERE v.BaseDatos = ? AND v.Cancelada = 0";

    /**
     * The sales with their payment methods: {"Folio":[row + Metodos[{Metodo_Pago,
     * Metodo_Pago_Nombre, Importe}]]}. GET basedatos (all), POST inicial, final, basedatos (range),
     * or POST BaseDatos, Cuenta (buscar_ticket3, answered under "insertar").
     */
    Object tickets(Peticion p, Connection c) throws Exception {
        java.util.List<java.util.Map<String, Object>> filas;
        String clave = "Folio";
        if (p.tiene("Cuenta")) {
            clave = "insertar";
            filas = Sql.filas(c, CUENTA + " AND v.Cuenta = ?", p.get("BaseDatos"), p.entero("Cuenta", 0));
        } else if (p.tiene("inicial")) {
            filas = Sql.filas(c, CUENTA + " AND v.Fecha BETWEEN ? AND ? ORDER BY v.Cuenta DESC", p.get("basedatos"),
                    fecha(p.get("inicial"), false), fecha(p.get("final"), true));
        } else {
            filas = Sql.filas(c, CUENTA + " ORDER BY v.Cuenta DESC", p.get("basedatos"));
        }
        for (var f : filas) {
            var metodos = Sql.filas(c, "SELECT Metodo_Pago, Metodo_Pago_Nombre, Importe FROM VentasMetodos WHERE Cuenta = ?"
                    + " ORDER BY ID", f.get("Cuenta"));
            if (metodos.isEmpty()) {
                // A sale kept with no payment rows (the seed's) was paid in cash, or is owed (20) when on credit
                boolean credito = Integer.valueOf(10).equals(f.get("Forma_Pago"));
                metodos.add(Json.obj("Metodo_Pago", credito ? 20 : 11, "Metodo_Pago_Nombre", credito ? "Cuentas por cobrar" : "Efectivo",
                        "Importe", f.get("Importe")));
            }
            f.put("Metodos", metodos);
        }
        return Json.obj(clave, filas);
    }

    /** POST BaseDatos, Cuenta -> {"CuentaMetodos":[...], "CuentaDetalles":[...], "Cuenta":[...]}: one sale's ticket. */
    Object ticket(Peticion p, Connection c) throws Exception {
        Integer cuenta = p.entero("Cuenta", 0);
        return Json.obj(
                "CuentaMetodos", Sql.filas(c, "SELECT Metodo_Pago, Importe, Metodo_Pago_Nombre, 0 AS Facturado, '' AS Mensaje"
                        + " FROM VentasMetodos WHERE Cuenta = ? ORDER BY ID", cuenta),
                "CuentaDetalles", Sql.filas(c, "SELECT Cantidad, Descripcion, Importe, ROW_NUMBER() OVER (ORDER BY ID) AS Renglon"
                        + " FROM VentasDetalles WHERE Cuenta = ? ORDER BY ID", cuenta),
                "Cuenta", Sql.filas(c, "SELECT v.Cuenta, v.Cuenta AS Folio, v.Fecha, v.NombreMesa, v.NombreMesero,"
                        + " v.Forma_Pago, v.Descuento, v.Importe, v.Usuario,"
                        + " COALESCE(k.Alias, '') AS NombreCliente, v.Cliente, v.Deliver, COALESCE(d.DeliverName, '') AS NombreDeliver,"
                        + " COALESCE(a.Descripcion, '') AS Area, v.Comanda, GREATEST(v.Efectivo - v.Importe, 0) AS Cambio,"
                        + " CASE WHEN v.Efectivo > 0 THEN v.Efectivo ELSE v.Importe - v.Saldo END AS Efectivo, COALESCE(x.NumOrden, 0) AS TurnoDeliver FROM Ventas v"
                        + " LEFT JOIN Clientes k ON k.ID = v.Cliente LEFT JOIN Delivers d ON d.IdDeliver = v.Deliver"
                        + " LEFT JOIN Comandas x ON x.Comanda = v.Comanda AND v.Comanda > 0 LEFT JOIN Mesas m ON m.Mesa = x.Mesa"
                        + " LEFT JOIN Areas a ON a.Area = m.Area WHERE v.BaseDatos = ? AND v.Cuenta = ?", p.get("BaseDatos"), cuenta));
    }

    /** POST cuenta -> "OK" (the app ignores the answer): the sale's ticket went out with its self-invoicing QR. */
    Object marcarQR(Peticion p, Connection c) throws Exception {
        Sql.ejecutar(c, "UPDATE Ventas SET QRImpreso = 1 WHERE Cuenta = ?", p.entero("cuenta", 0));
        return "OK";
    }

    /** GET BaseDatos, Empresa (client ID) -> {"Empresa":[{Nombre, Telefono, Fis_*, Entre_Calles, Referencia}]}. */
    Object clienteTicket(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Empresa", c, "SELECT Descripcion AS Nombre, '' AS Telefono, '' AS Fis_Calle, '' AS Fis_NoExterior,"
                + " '' AS Fis_NoInterior, '' AS Fis_Colonia, '' AS Fis_CodigoPostal, '' AS Fis_Localidad, '' AS Entre_Calles,"
                + " '' AS Referencia FROM Clientes WHERE BaseDatos = ? AND ID = ?", p.get("BaseDatos"), p.entero("Empresa", 0));
    }

    /** POST foliotimbre -> {"Ticket":[{Serie, Folio, Fecha, NombreReceptor}]}, an invoice's stamp. */
    Object timbres(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Ticket", c, "SELECT Serie, Folio, Fecha, NombreReceptor FROM Timbres WHERE FolioTimbre = ?",
                p.get("foliotimbre"));
    }
}
