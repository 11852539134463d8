/*
 * Stand-in of the app's PHP back end: section "Reportes de caja" - payroll, expense and abono
 * receipts, the cash box dialogs (Utils/ClasesyAdaptadores/Dialogo) and their reports.
 * Tables: Nominas, FacturasGlobales, FacturaGlobalTickets (schema.sql); writes the global invoices' files to
 * Archivos; reads Negocios, Usuarios, UsuariosSecundarios, Ventas, VentasMetodos, Abonos.
 */
package standin;

import java.sql.Connection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public final class ReportesCaja implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("Obtener_Personal", this::obtenerPersonal);
        r.add("Registro_Nomina", this::registroNomina);
        r.add("Reporte_Nomina_Diario", this::nominaDiario);
        r.add("Reporte_Rango_Nomina", this::nominaRango);
        r.add("select_Usuario", this::usuarios);
        r.add("select_Usuario_subcuenta", this::subcuentas);
        r.add("obtener_tiposGastos", this::tiposGastos);
        r.add("Gastos", this::gasto);
        r.add("agregar_Fondos", this::fondo);
        r.add("Ventas_Retiros", this::retiro);
        r.add("ListaVentasGastos", this::listaGastos);
        r.add("ReimprimirGasto", this::reimprimirGasto);
        r.add("ReimprimirGasto2", this::reimprimirGasto);
        r.add("Cerrar_Caja2", this::cerrarCaja);
        r.add("ResumenVentasReparto", this::resumenVentas);
        r.add("Reporte_Corte_Diario", this::corteDiario);
        r.add("Reportes_Cortes2", this::cortesRango);
        r.add("ObtenerAbonos", this::listaAbonos);
        r.add("ReimprimirAbonos", this::reimprimirAbono);
        r.add("ReimprimirAbonos2", this::reimprimirAbono);
        r.add("buscar_reporte_abonos", this::reporteAbonos);
        r.add("Get_Marcas", this::marcas);
        r.add("select_proveedores", this::proveedores);
        r.add("Reportes_Existencias", (p, c) -> existencias(c, p.get("basedatos"), p.get("modo"), "p.Marca", p.get("Marca")));
        r.add("Reportes_Existencias2", (p, c) -> existencias(c, p.get("basedatos"), p.get("modo"), "p.Marca", p.get("Marca")));
        r.add("Reportes_Existencias_Proveedores", (p, c) -> existencias(c, p.get("basedatos"), p.get("modo"), "p.Proveedor", p.get("Proveedor")));
        r.add("buscar_varios_precios", this::precios);
        r.add("Verificar_Bufete", this::verificarBufete);
        r.add("Obtener_Tickets_Metodos_FG", this::ticketsFG);
        r.add("FacturaGeneralRestaurantes", this::facturar);
        r.add("FacturaGeneralRestaurantesPrueba", this::facturar);
        r.add("ObtenerFacturaGlobal", this::facturasGlobales);
        r.add("facturacion/ObtenerTicketsFacturados", this::ticketsFacturados);
        r.add("Reporte_Totales_RangoCortes", this::totalesCortes);
        r.add("TicketsConCorte", this::ticketsConCorte);
        r.add("datos_empresas", this::datosEmpresa);
        r.add("Obtener_Datos_Empresas", this::datosEmpresa);
        r.add("DatosEmpresasVolley", this::datosEmpresa);
    }

    /** "yyyyMMdd HH:mm" (spaces around allowed) or "yyyyMMdd". */
    static LocalDateTime fechaApp(String s) {
        s = s.trim();
        if (s.length() == 8) {
            return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
        }
        return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyyMMdd HH:mm[:ss][.SSS]"));
    }

    /** BaseDatos -> {"nomina":[{Usuario, NombreUsuario}]}: the business's account and its linked staff. */
    Object obtenerPersonal(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("nomina", c, "SELECT CAST(ID AS VARCHAR) AS Usuario, NombreUsuario FROM Usuarios WHERE BaseDatos = ?"
                + " UNION ALL SELECT CAST(ID AS VARCHAR), NombreUsuario FROM UsuariosSecundarios"
                + " WHERE BD_Empresa = ? AND Vinculado = 1 AND Activo = 1", p.get("BaseDatos"), p.get("BaseDatos"));
    }

    /** Importe, Usuario, Observaciones, Personal, BaseDatos -> {"Nomina":[{ID, Mensaje}]}. */
    Object registroNomina(Peticion p, Connection c) throws Exception {
        long id = Sql.insertar(c, "INSERT INTO Nominas (BaseDatos, Personal, Importe, Observaciones, Usuario) VALUES (?, ?, ?, ?, ?)",
                p.get("BaseDatos"), p.get("Personal"), p.get("Importe"), p.get("Observaciones", ""), p.get("Usuario"));
        return Json.obj("Nomina", Json.arr(Json.obj("ID", id, "Mensaje", "Nomina registrada")));
    }

    private static final String NOMINAS = "SELECT Fecha, Personal, Importe, Observaciones FROM Nominas"
            + " WHERE BaseDatos = ? AND (? = '' OR Personal = ?) AND Fecha BETWEEN ? AND ? ORDER BY Fecha, ID";

    /** basedatos, personal ("" = everyone) -> {"Nomina":[{Fecha, Personal, Importe, Observaciones}]} of today. */
    Object nominaDiario(Peticion p, Connection c) throws Exception {
        String personal = p.get("personal", "");
        LocalDate hoy = LocalDate.now();
        return Sql.jsonBajo("Nomina", c, NOMINAS, p.get("basedatos"), personal, personal,
                hoy.atStartOfDay(), hoy.plusDays(1).atStartOfDay().minusSeconds(1));
    }

    /** Fecha_inicio, Fecha_fin ("yyyyMMdd HH:mm"), basedatos, Personal -> {"Nominas":[...]}. */
    Object nominaRango(Peticion p, Connection c) throws Exception {
        String personal = p.get("Personal", "");
        return Sql.jsonBajo("Nominas", c, NOMINAS, p.get("basedatos"), personal, personal,
                fechaApp(p.get("Fecha_inicio")), fechaApp(p.get("Fecha_fin")).plusSeconds(59));
    }

    /** basedatos (or BaseDatos) -> {"Empresa":[{RFC, RazonSocial, Representante, Telefono, Domicilio}]}. */
    Object datosEmpresa(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Empresa", c, "SELECT '' AS RFC, NombreNegocio AS RazonSocial, Representante,"
                + " Celular AS Telefono, '' AS Domicilio FROM Negocios WHERE BaseDatos = ?",
                p.get("basedatos", p.get("BaseDatos")));
    }

    /** GET basedatos -> {"Usuario":[{Usuario}]}: the business's main account. */
    Object usuarios(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Usuario", c, "SELECT NombreUsuario AS Usuario FROM Usuarios WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos"));
    }

    /** GET basedatos -> {"Usuario":[{Usuario}]}: the sub-accounts linked to the business. */
    Object subcuentas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Usuario", c, "SELECT NombreUsuario AS Usuario FROM UsuariosSecundarios"
                + " WHERE BD_Empresa = ? AND Vinculado = 1 ORDER BY ID", p.get("basedatos"));
    }

    /** The open cash shift (Cortes.ID) of a user, or 0. */
    static int corteAbierto(Connection c, String usuario) throws Exception {
        Object id = Sql.valor(c, "SELECT MAX(ID) FROM Cortes WHERE Usuario = ? AND Estado = 1", usuario);
        return id == null ? 0 : ((Number) id).intValue();
    }

    /** JSON basedatos -> {"gastos":[{Gasto, Descripcion}]}: the business's expense types. */
    Object tiposGastos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("gastos", c, "SELECT Gasto, Descripcion FROM TiposGastos WHERE BaseDatos = ? ORDER BY Gasto", p.get("basedatos"));
    }

    /** JSON importe, usuario, descripcion, tipogasto, basedatos -> {"gastos":[{Mensaje}]}. */
    Object gasto(Peticion p, Connection c) throws Exception {
        Sql.insertar(c, "INSERT INTO Gastos (BaseDatos, TipoGasto, Observaciones, Importe, Usuario, Corte) VALUES (?, ?, ?, ?, ?, ?)",
                p.get("basedatos"), Sql.entero(p.get("tipogasto"), 0), p.get("descripcion", ""), p.get("importe"),
                p.get("usuario"), corteAbierto(c, p.get("usuario")));
        return Json.obj("gastos", Json.arr(Json.obj("Mensaje", "Gasto registrado")));
    }

    /** JSON usuario, fondo, descripcion, basedatos -> {"Caja":[{Mensaje}]}; refused while the user has no open cash box. */
    Object fondo(Peticion p, Connection c) throws Exception {
        int corte = corteAbierto(c, p.get("usuario"));
        if (corte == 0) return Json.obj("Caja", Json.arr(Json.obj("Mensaje", "No hay una caja abierta")));
        Sql.insertar(c, "INSERT INTO FondosCaja (BaseDatos, Usuario, Importe, Descripcion, Corte) VALUES (?, ?, ?, ?, ?)",
                p.get("basedatos"), p.get("usuario"), p.get("fondo"), p.get("descripcion", ""), corte);
        return Json.obj("Caja", Json.arr(Json.obj("Mensaje", "Fondo agregado")));
    }

    /**
     * JSON importe, usuario, descripcion, tiporetiro, basedatos -> {"retiros":[{Mensaje}]}; with
     * basedatos alone -> {"retiros":[{Retiro, Descripcion}]}.
     */
    Object retiro(Peticion p, Connection c) throws Exception {
        if (!p.tiene("importe")) {
            return Sql.jsonBajo("retiros", c, "SELECT Retiro, Descripcion FROM Retiros WHERE BaseDatos = ? ORDER BY Retiro", p.get("basedatos"));
        }
        Sql.insertar(c, "INSERT INTO Retiros (BaseDatos, Usuario, Importe, Descripcion, TipoRetiro, Corte) VALUES (?, ?, ?, ?, ?, ?)",
                p.get("basedatos"), p.get("usuario"), p.get("importe"), p.get("descripcion", ""),
                Sql.entero(p.get("tiporetiro"), 0), corteAbierto(c, p.get("usuario")));
        return Json.obj("retiros", Json.arr(Json.obj("Mensaje", "Retiro registrado")));
    }

    /** JSON inicial, final ("yyyyMMdd HH:mm:ss"), basedatos -> {"Gasto":[{Gasto, Fecha, Usuario}]}. */
    Object listaGastos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Gasto", c, "SELECT Gasto, Fecha, Usuario FROM Gastos WHERE BaseDatos = ? AND Fecha BETWEEN ? AND ? ORDER BY Gasto",
                p.get("basedatos"), fechaApp(p.get("inicial")), fechaApp(p.get("final")));
    }

    /** gasto -> {"Gasto":[{Gasto, Fecha, Usuario, Descripcion (its type), Importe, Observaciones}]}. */
    Object reimprimirGasto(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Gasto", c, "SELECT g.Gasto, g.Fecha, g.Usuario, COALESCE(t.Descripcion, '') AS Descripcion, g.Importe,"
                + " g.Observaciones FROM Gastos g LEFT JOIN TiposGastos t ON t.Gasto = g.TipoGasto WHERE g.Gasto = ?",
                Sql.entero(p.get("gasto"), 0));
    }

    /** usuario, caja, fondo (cash counted) -> {"Caja":[{Mensaje "OK"}]}: closes the user's open shift. */
    Object cerrarCaja(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE Cortes SET Estado = 0, FechaFin = LOCALTIMESTAMP, EfectivoEntregado = ? WHERE Usuario = ? AND Estado = 1",
                Sql.vacio(p.get("fondo")) ? "0" : p.get("fondo"), p.get("usuario"));
        return Json.obj("Caja", Json.arr(Json.obj("Mensaje", n > 0 ? "OK" : "No hay una caja abierta")));
    }

    /**
     * Inicio, Final ("yyyyMMdd HH:mm[:ss]"; a bare "yyyyMMdd" end takes in that whole day), basedatos,
     * Usuario ("" = all) -> {"Reporte":[{Apps, Propios}]}.
     */
    Object resumenVentas(Peticion p, Connection c) throws Exception {
        String u = p.get("Usuario", "");
        LocalDateTime fin = fechaApp(p.get("Final"));
        // Sales that went out with a delivery app (Delivers.Interno 0), and the rest
        return Sql.jsonBajo("Reporte", c, "SELECT CAST(COALESCE(SUM(CASE WHEN d.Interno = 0 THEN v.Importe END), 0) AS DECIMAL(12,2)) AS Apps,"
                + " CAST(COALESCE(SUM(CASE WHEN d.Interno = 0 THEN 0 ELSE v.Importe END), 0) AS DECIMAL(12,2)) AS Propios"
                + " FROM Ventas v LEFT JOIN Delivers d ON d.IdDeliver = v.Deliver"
                + " WHERE v.BaseDatos = ? AND v.Cancelada = 0 AND (? = '' OR v.Usuario = ?) AND v.Fecha BETWEEN ? AND ?",
                p.get("basedatos"), u, u, fechaApp(p.get("Inicio")), p.get("Final").trim().length() == 8 ? fin.plusDays(1) : fin);
    }

    // The sales of a shift's user while it was open
    private static final String VENTAS_CORTE = " v.BaseDatos = k.BaseDatos AND v.Usuario = k.Usuario AND v.Cancelada = 0"
            + " AND v.Fecha >= k.FechaInicio AND (k.FechaFin IS NULL OR v.Fecha <= k.FechaFin)";

    /** What those sales took by the payment method (VentasMetodos, as the cash cut sums them: less delivery-app orders), as the column. */
    private static String pagos(int metodo, String columna) {
        return " (SELECT CAST(COALESCE(SUM(m.Importe), 0) AS DECIMAL(12,2)) FROM VentasMetodos m JOIN Ventas v ON v.Cuenta = m.Cuenta"
                + " WHERE m.Metodo_Pago = " + metodo + " AND" + VENTAS_CORTE
                + " AND v.Deliver NOT IN (SELECT IdDeliver FROM Delivers WHERE Interno = 0)) AS " + columna + ",";
    }

    // One row per shift begun in [from, to): its fund, the sales of its user while it was open by
    // payment method (the unpaid part = credit) and the funds, withdrawals and expenses recorded in it.
    private static final String CORTES = "SELECT Usuario, Corte, Inicio, Cierre, Fondo, Efectivo, Tarjetas, Credito, 0 AS Abonos,"
            + " 0 AS Depositos, Cheques, Otros, CAST(Fondo + Efectivo + Fondos_Agregados - Retiros - Gastos AS DECIMAL(12,2)) AS Importes_Caja,"
            + " 0 AS Monedero, Tarjeta_Debito, 0 AS Tarjeta_Servicio, Transferencia, Efectivo_Entregado, Fondos_Agregados, Retiros, Gastos,"
            + " 0 AS Descuentos, PropinasDebito, PropinasCredito FROM (SELECT k.Usuario, k.ID AS Corte, k.FechaInicio AS Inicio,"
            + " k.FechaFin AS Cierre, k.Fondo, k.EfectivoEntregado AS Efectivo_Entregado," + pagos(11, "Efectivo") + pagos(15, "Tarjetas")
            + pagos(14, "Tarjeta_Debito") + pagos(12, "Transferencia") + pagos(13, "Cheques") + pagos(99, "Otros")
            + pagos(18, "PropinasCredito") + pagos(19, "PropinasDebito")
            + " (SELECT CAST(COALESCE(SUM(v.Saldo), 0) AS DECIMAL(12,2)) FROM Ventas v WHERE" + VENTAS_CORTE + ") AS Credito,"
            + " (SELECT CAST(COALESCE(SUM(f.Importe), 0) AS DECIMAL(12,2)) FROM FondosCaja f WHERE f.Corte = k.ID) AS Fondos_Agregados,"
            + " (SELECT CAST(COALESCE(SUM(r.Importe), 0) AS DECIMAL(12,2)) FROM Retiros r WHERE r.Corte = k.ID) AS Retiros,"
            + " (SELECT CAST(COALESCE(SUM(g.Importe), 0) AS DECIMAL(12,2)) FROM Gastos g WHERE g.Corte = k.ID) AS Gastos"
            + " FROM Cortes k WHERE k.BaseDatos = ? AND (? = '' OR k.Usuario = ?) AND k.FechaInicio >= ? AND k.FechaInicio < ?) t ORDER BY Inicio";

    /** GET usuario ("" = all), basededatos -> {"Producto":[shift rows]} of the shifts opened today. */
    Object corteDiario(Peticion p, Connection c) throws Exception {
        String u = p.get("usuario", "");
        LocalDate hoy = LocalDate.now();
        return Sql.jsonBajo("Producto", c, CORTES, p.get("basededatos"), u, u, hoy.atStartOfDay(), hoy.plusDays(1).atStartOfDay());
    }

    /** GET Usuario, Fecha_I, Fecha_F (yyyyMMdd), basedatos -> {"Reporte":[shift rows, Inicio and Cierre as text]}. */
    Object cortesRango(Peticion p, Connection c) throws Exception {
        String u = p.get("Usuario", "");
        List<Map<String, Object>> filas = Sql.filas(c, CORTES, p.get("basedatos"), u, u,
                fechaApp(p.get("Fecha_I")), fechaApp(p.get("Fecha_F")).plusDays(1));
        DateTimeFormatter texto = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (Map<String, Object> f : filas) {
            for (String k : new String[]{"Inicio", "Cierre"}) {
                Object v = f.get(k);
                f.put(k, v instanceof Map<?, ?> m ? LocalDateTime.parse(((String) m.get("date")).substring(0, 19).replace(' ', 'T')).format(texto) : "");
            }
        }
        return Json.obj("Reporte", filas);
    }

    private static final String ABONOS = " FROM Abonos a LEFT JOIN Ventas v ON v.Cuenta = a.Cuenta LEFT JOIN Clientes c ON c.ID = v.Cliente";

    /** JSON inicio, final ("yyyyMMdd HH:mm:ss"), basedatos -> {"Abono":[{Abono, Fecha, Alias}]}. */
    Object listaAbonos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Abono", c, "SELECT a.Abono, a.Fecha, COALESCE(c.Alias, '') AS Alias" + ABONOS
                + " WHERE a.BaseDatos = ? AND a.Fecha BETWEEN ? AND ? ORDER BY a.Abono",
                p.get("basedatos"), fechaApp(p.get("inicio")), fechaApp(p.get("final")));
    }

    /** abono -> {"Abono":[{Abono, Fecha, Cuenta, Importe, Forma_pago, Usuario, Referencia, Alias}]}. */
    Object reimprimirAbono(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Abono", c, "SELECT a.Abono, a.Fecha, a.Cuenta, a.Importe, a.Forma_Pago AS Forma_pago, a.Usuario, a.Referencia,"
                + " COALESCE(c.Alias, '') AS Alias" + ABONOS + " WHERE a.Abono = ?", Sql.entero(p.get("abono"), 0));
    }

    /** JSON "Ventas_Cuentas.Usuario" -> {"insertar":[{Fecha, Forma_Pago, Cuenta, Importe, Referencia, Cliente, Usuario}]}. */
    Object reporteAbonos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("insertar", c, "SELECT a.Fecha, a.Forma_Pago, a.Cuenta, a.Importe, a.Referencia,"
                + " COALESCE(c.Descripcion, '') AS Cliente, a.Usuario" + ABONOS + " WHERE a.Usuario = ? ORDER BY a.Abono",
                p.get("Ventas_Cuentas.Usuario"));
    }

    /** GET basedatos -> {"Marcas":[{ID, Descripcion}]}: the enabled brands. */
    Object marcas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Marcas", c, "SELECT ID, Descripcion FROM Marcas WHERE BaseDatos = ? AND Activo = 1 ORDER BY ID", p.get("basedatos"));
    }

    /** GET basedatos -> {"estado":1,"Proveedores":[{Empresa, Nombre}]}; none -> one row with Empresa "0". */
    Object proveedores(Peticion p, Connection c) throws Exception {
        List<Map<String, Object>> filas = Sql.filas(c, "SELECT CAST(Empresa AS VARCHAR) AS Empresa, Nombre, Alias FROM Proveedores"
                + " WHERE BaseDatos = ? AND Activo = 1 ORDER BY Empresa", p.get("basedatos"));
        if (filas.isEmpty()) {
            return Json.obj("estado", 0, "Proveedores", Json.arr(Json.obj("Empresa", "0", "Nombre", "Sin proveedores", "Alias", "Sin proveedores")));
        }
        return Json.obj("estado", 1, "Proveedores", filas);
    }

    /**
     * Marca or Proveedor ("todos" = all), modo (sinE = no stock, positivo, negativo, general) ->
     * {"Existencias":[{Producto, Marca, Alias, Modelo, Descripcion, Existencia, Minimo, Mensaje}]};
     * no product -> one row whose Mensaje is "No hay productos de esa marca".
     */
    Object existencias(Connection c, String bd, String modo, String columna, String valor) throws Exception {
        String condicion = switch (modo == null ? "" : modo) {
            case "sinE" -> " AND Existencia = 0";
            case "positivo" -> " AND Existencia > 0";
            case "negativo" -> " AND Existencia < 0";
            default -> "";
        };
        boolean todos = valor == null || valor.isEmpty() || valor.equals("todos");
        List<Map<String, Object>> filas = Sql.filas(c, "SELECT * FROM (SELECT p.ID AS Producto, COALESCE(m.Descripcion, '') AS Marca,"
                + " COALESCE(pr.Alias, '') AS Alias, p.Modelo, p.Descripcion, CAST(p.Existencia AS DECIMAL(12,2)) AS Existencia, p.Minimo, '' AS Mensaje"
                + " FROM Productos p LEFT JOIN Marcas m ON m.ID = p.Marca LEFT JOIN Proveedores pr ON pr.Empresa = p.Proveedor"
                + " WHERE p.BaseDatos = ? AND p.Activo = 1 AND (? OR " + columna + " = ?)) t WHERE 1 = 1" + condicion + " ORDER BY Producto",
                bd, todos, todos ? 0 : Sql.entero(valor, 0));
        if (filas.isEmpty()) {
            return Json.obj("Existencias", Json.arr(Json.obj("Mensaje", "No hay productos de esa marca")));
        }
        return Json.obj("Existencias", filas);
    }

    /** JSON id (product) -> {"Precios":[{Precio1, Precio2, Precio3, Precio4}]}. */
    Object precios(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Precios", c, "SELECT CAST(Precio1 AS DECIMAL(12,2)) AS Precio1, Precio2, Precio3, Precio4 FROM Productos WHERE ID = ?",
                Sql.entero(p.get("id"), 0));
    }

    /** id (product) -> {"Mensaje":[{Mensaje}]}: "1" when the product is sold as a buffet. */
    Object verificarBufete(Peticion p, Connection c) throws Exception {
        Object b = Sql.valor(c, "SELECT bufete FROM Productos WHERE ID = ?", Sql.entero(p.get("id"), 0));
        return Json.obj("Mensaje", Json.arr(Json.obj("Mensaje", String.valueOf(b == null ? 0 : b))));
    }

    /** basedatos, metododepago -> {"Tickets":[{Cuenta, Folio, Fecha, ImporteMetodo, Metodo_Pago, QRImpreso}]}: the payments not yet invoiced. */
    Object ticketsFG(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Tickets", c, "SELECT v.Cuenta, v.Cuenta AS Folio, v.Fecha, m.Importe AS ImporteMetodo, m.Metodo_Pago, v.QRImpreso"
                + " FROM Ventas v JOIN VentasMetodos m ON m.Cuenta = v.Cuenta WHERE v.BaseDatos = ? AND v.Cancelada = 0 AND m.Metodo_Pago = ?"
                + " AND NOT EXISTS (SELECT 1 FROM FacturaGlobalTickets t WHERE t.Cuenta = v.Cuenta AND t.Metodo_Pago = m.Metodo_Pago) ORDER BY v.Cuenta",
                p.get("basedatos"), Sql.entero(p.get("metododepago"), 0));
    }

    /**
     * json_productos ([{ID, Folio, Importe, MetodoPago, activo}]), basedatos, formaPagoSat, Mes,
     * Periodicidad -> {"Estado":"1","Respuesta":...} (stamped; its PDF and XML kept in Archivos) or {"Estado":"3","Respuesta":...}.
     */
    @SuppressWarnings("unchecked")
    Object facturar(Peticion p, Connection c) throws Exception {
        List<Object> tickets = (List<Object>) Json.leer(p.get("json_productos", "[]"));
        double total = 0;
        List<Map<String, Object>> elegidos = new java.util.ArrayList<>();
        for (Object o : tickets) {
            Map<String, Object> t = (Map<String, Object>) o;
            if (Boolean.TRUE.equals(t.get("activo"))) {
                elegidos.add(t);
                total += ((Number) t.get("Importe")).doubleValue();
            }
        }
        if (elegidos.isEmpty()) {
            return Json.obj("Estado", "3", "Respuesta", "No hay tickets seleccionados");
        }
        String bd = p.get("basedatos");
        Object folio = Sql.valor(c, "SELECT COALESCE(MAX(Folio), 0) + 1 FROM FacturasGlobales WHERE BaseDatos = ?", bd);
        String uuid = java.util.UUID.randomUUID().toString().toUpperCase();
        long id = Sql.insertar(c, "INSERT INTO FacturasGlobales (BaseDatos, Folio, UUID, Importe, FormaPago, Mes, Periodicidad) VALUES (?, ?, ?, ?, ?, ?, ?)",
                bd, folio, uuid, String.format(java.util.Locale.US, "%.2f", total), p.get("formaPagoSat", ""), p.get("Mes", ""), p.get("Periodicidad", ""));
        for (Map<String, Object> t : elegidos) {
            Sql.ejecutar(c, "INSERT INTO FacturaGlobalTickets (Factura, Cuenta, Metodo_Pago) VALUES (?, ?, ?)",
                    id, ((Number) t.get("ID")).intValue(), ((Number) t.get("MetodoPago")).intValue());
        }
        // Its files, as FacturasGlobalesFragment downloads them: <bd>-<Serie>-<Folio>.pdf/.xml
        String ruta = "Facturas_Clientes/Facturas_Clientes_AW_Restaurantes/" + bd + "-FG-" + folio;
        String xml = "<cfdi:Comprobante Serie=\"FG\" Folio=\"" + folio + "\" Total=\"" + String.format(java.util.Locale.US, "%.2f", total)
                + "\" UUID=\"" + uuid + "\"/>";
        Sql.ejecutar(c, "INSERT INTO Archivos (Ruta, TipoContenido, Contenido) VALUES (?, 'application/pdf', ?), (?, 'application/xml', ?)",
                ruta + ".pdf", ("%PDF-1.4\n% " + xml + "\n%%EOF\n").getBytes(java.nio.charset.StandardCharsets.UTF_8),
                ruta + ".xml", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return Json.obj("Estado", "1", "Respuesta", "Factura global FG-" + folio + " timbrada. UUID " + uuid);
    }

    /** basedatos -> {"datos":[{ID, Serie, Folio, Fecha, BaseDatos, NombreReceptor, UUID, Importe, FormaPago}]}. */
    Object facturasGlobales(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("datos", c, "SELECT ID, Serie, Folio, Fecha, BaseDatos, NombreReceptor, UUID, Importe, FormaPago"
                + " FROM FacturasGlobales WHERE BaseDatos = ? ORDER BY ID DESC", p.get("basedatos"));
    }

    /**
     * BaseDatos, FolioFactura (FacturasGlobales.ID) -> {"DatosBucle":[{CuentaMetodos:[...], CuentaDetalles:[...],
     * Cuenta:[{ticket}]}]}, one entry per sale the global invoice covers.
     */
    Object ticketsFacturados(Peticion p, Connection c) throws Exception {
        List<Object> bucle = new java.util.ArrayList<>();
        for (Map<String, Object> v : Sql.filas(c, "SELECT v.Cuenta, v.Cuenta AS Folio, v.Fecha, v.NombreMesa, v.NombreMesero, v.Forma_Pago,"
                + " v.Descuento, v.Importe, v.Usuario, COALESCE(cl.Descripcion, '') AS NombreCliente, v.Cliente, v.Deliver,"
                + " COALESCE(d.DeliverName, '') AS NombreDeliver, '' AS Area, v.Comanda, 'FG-' || f.Folio AS FolioFacturado"
                + " FROM FacturasGlobales f JOIN Ventas v ON v.Cuenta IN (SELECT t.Cuenta FROM FacturaGlobalTickets t WHERE t.Factura = f.ID)"
                + " LEFT JOIN Clientes cl ON cl.ID = v.Cliente LEFT JOIN Delivers d ON d.IdDeliver = v.Deliver"
                + " WHERE f.ID = ? AND f.BaseDatos = ? ORDER BY v.Cuenta", Sql.entero(p.get("FolioFactura"), 0), p.get("BaseDatos"))) {
            bucle.add(Json.obj("CuentaMetodos", Sql.filas(c, "SELECT Metodo_Pago, Importe, Metodo_Pago_Nombre, '1' AS Facturado, '' AS Mensaje"
                    + " FROM VentasMetodos WHERE Cuenta = ? ORDER BY ID", v.get("Cuenta")),
                    "CuentaDetalles", Sql.filas(c, "SELECT Cantidad, Descripcion, Importe, ID AS Renglon FROM VentasDetalles"
                    + " WHERE Cuenta = ? ORDER BY ID", v.get("Cuenta")), "Cuenta", List.of(v)));
        }
        return Json.obj("DatosBucle", bucle);
    }

    /**
     * Inicio, Final (yyyyMMdd), BaseDatos -> {"ReporteTotalesRango":[{Inicio, Cerro, EfectivoEntregado,
     * TarjetaDebito, TarjetaCredito, PropinaCredito, PropinaDebito, EfectivoReal}]}, one per shift.
     */
    Object totalesCortes(Peticion p, Connection c) throws Exception {
        List<Map<String, Object>> totales = new java.util.ArrayList<>();
        for (Map<String, Object> f : Sql.filas(c, CORTES, p.get("BaseDatos"), "", "", fechaApp(p.get("Inicio")), fechaApp(p.get("Final")).plusDays(1))) {
            totales.add(Json.obj("Inicio", f.get("Inicio"), "Cerro", f.get("Cierre"), "EfectivoEntregado", f.get("Efectivo_Entregado"),
                    "TarjetaDebito", f.get("Tarjeta_Debito"), "TarjetaCredito", f.get("Tarjetas"), "PropinaCredito", f.get("PropinasCredito"),
                    "PropinaDebito", f.get("PropinasDebito"), "EfectivoReal", f.get("Importes_Caja")));
        }
        return Json.obj("ReporteTotalesRango", totales);
    }

    /**
     * BaseDatos, FechaInicial, FechaFinal (yyyyMMdd) -> {"Ventas_con_Corte2":[one row per sold line, with
     * its sale's Metodos], "Gastos_con_Corte":[{Gasto, Importe, Observaciones, Usuario, Fecha, Corte}]}:
     * what was sold and spent inside the cash shifts of the range.
     */
    Object ticketsConCorte(Peticion p, Connection c) throws Exception {
        String bd = p.get("BaseDatos");
        LocalDateTime desde = fechaApp(p.get("FechaInicial")), hasta = fechaApp(p.get("FechaFinal")).plusDays(1);
        List<Map<String, Object>> ventas = Sql.filas(c, "SELECT v.Fecha, v.Cuenta, v.Cuenta AS Folio, k.ID AS Corte, '' AS Mesa, '' AS Mesero,"
                + " v.Forma_Pago, v.Usuario AS Cajero, d.Cantidad, d.Descripcion, '' AS Observaciones,"
                + " CAST(d.Importe / NULLIF(d.Cantidad, 0) AS INT) AS Precio, d.Importe, '0' AS Descuento, v.Importe AS TotalCuenta"
                + " FROM Ventas v JOIN VentasDetalles d ON d.Cuenta = v.Cuenta JOIN Cortes k ON k.BaseDatos = v.BaseDatos AND k.Usuario = v.Usuario"
                + " AND v.Fecha >= k.FechaInicio AND (k.FechaFin IS NULL OR v.Fecha <= k.FechaFin)"
                + " WHERE v.BaseDatos = ? AND v.Cancelada = 0 AND v.Fecha BETWEEN ? AND ? ORDER BY v.Cuenta, d.ID", bd, desde, hasta);
        for (Map<String, Object> v : ventas) {
            // The part of a sale not paid when it was made (a credit sale) goes as method 20, "Cuentas por cobrar"
            v.put("Metodos", Sql.filas(c, "SELECT 'OK' AS Mensaje, Metodo_Pago, Importe FROM VentasMetodos WHERE Cuenta = ? UNION ALL"
                    + " SELECT 'OK', 20, Importe - Pagado FROM (SELECT Importe, (SELECT COALESCE(SUM(Importe), 0) FROM VentasMetodos"
                    + " WHERE Cuenta = ?) AS Pagado FROM Ventas WHERE Cuenta = ?) t WHERE Importe > Pagado", v.get("Cuenta"), v.get("Cuenta"), v.get("Cuenta")));
        }
        List<Map<String, Object>> gastos = Sql.filas(c, "SELECT Gasto, Importe, Observaciones, Usuario, Fecha, Corte FROM Gastos"
                + " WHERE BaseDatos = ? AND Corte > 0 AND Fecha BETWEEN ? AND ? ORDER BY Gasto", bd, desde, hasta);
        return Json.obj("Ventas_con_Corte2", ventas, "Gastos_con_Corte", gastos);
    }
}
