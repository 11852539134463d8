/*
 * Stand-in of the app's PHP back end: section "Tienda" - quotations, client visits, payments,
 * returns, cancelling a sale and the store's catalogue and barcodes (ApartadoTienda).
 * Tables: Clientes, Cotizaciones, CotizacionesDetalles, VisitasClientes, Abonos; reads Usuarios, Cortes,
 * Ventas, VentasDetalles and writes Devoluciones of the other sections (schema.sql).
 */
package standin;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public final class Tienda implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("consultarVisitas", this::visitas);
        r.add("clientes_cotizaciones", this::clientes);
        r.add("crearCotizacion", this::crearCotizacion);
        r.add("crearCotizacion_Detalles", this::cotizacionDetalle);
        r.add("select_cotizaciones", this::cotizacionesActivas);
        r.add("select_cotizacionesInactivos", this::cotizacionesInactivas);
        r.add("ActualizarCotizaciones", this::actualizarCotizacion);
        r.add("modificar_cotizacion", this::ordenarCotizacion);
        r.add("select_CotizacionDetalles", this::detallesCotizacion);
        r.add("ValidarAdministrador", this::validarAdministrador);
        r.add("Consultar_Corte", this::consultarCorte);
        r.add("VentasDevolucionBuscar", this::lineasDevolucion);
        r.add("Devolucion", this::devolucion);
        r.add("Abonar", this::abonar);
        r.add("Cancelar_Venta", this::cancelarVenta);
        // Cancelar venta's search by folio: BaseDatos, Cuenta -> that sale under "insertar", as ReportesVentas lists sales
        r.add("buscar_ticket", new ReportesVentas()::tickets);
        r.add("Select_Productos_Paquetes_Busqueda2", this::catalogoBusqueda);
        r.add("Productos_codigo", this::productoCodigo);
        r.add("Select_Productos", this::productosCotizacion);
        r.add("Busquedas_Productos", this::productosCotizacion);
    }

    /** basedatos [, Descripcion] -> {"estado":1,"Producto":[{ID,Descripcion,Precio,IVA,IEPS}]}, the active ones (by description when searched). */
    Object productosCotizacion(Peticion p, Connection c) throws Exception {
        return Json.obj("estado", 1, "Producto", Sql.filas(c, "SELECT ID, Descripcion,"
                + " CASE WHEN Precio1 <> 0 THEN Precio1 ELSE Precio END AS Precio, IVA, IEPS FROM Productos"
                + " WHERE BaseDatos = ? AND Activo = 1 AND Descripcion LIKE ? ORDER BY ID",
                p.get("basedatos"), "%" + p.get("Descripcion", "") + "%"));
    }

    /** basedatos, Busqueda -> {"comanda":[{Tipo,Descripcion,Producto,Precio1,Ingredientes,Existencia}]} by description. */
    Object catalogoBusqueda(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("comanda", c, "SELECT Tipo, Descripcion, Producto, Precio1, Ingredientes, Existencia FROM Productos"
                + " WHERE BaseDatos = ? AND Activo = 1 AND Descripcion LIKE ? ORDER BY Producto",
                p.get("basedatos"), "%" + p.get("Busqueda", "") + "%");
    }

    /** codigo (barcode), basedatos -> {"estado":1,"Producto":[{ID,Descripcion,Precio,IVA,IEPS}]}; price list 1 when set. */
    Object productoCodigo(Peticion p, Connection c) throws Exception {
        return Json.obj("estado", 1, "Producto", Sql.filas(c, "SELECT ID, Descripcion,"
                + " CASE WHEN Precio1 <> 0 THEN Precio1 ELSE Precio END AS Precio, IVA, IEPS FROM Productos"
                + " WHERE BaseDatos = ? AND Activo = 1 AND Codigo = ?", p.get("basedatos"), p.get("codigo", "")));
    }

    /** basedatos -> {"busqueda":[{Fecha,Alias}]}, newest first. */
    Object visitas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("busqueda", c,
                "SELECT Fecha, Alias FROM VisitasClientes WHERE BaseDatos = ? ORDER BY Fecha DESC", p.get("basedatos"));
    }

    /** basedatos -> {"Clientes":[{ID,Alias}]} or {"Clientes":null} when there are none. */
    Object clientes(Peticion p, Connection c) throws Exception {
        List<Map<String, Object>> l = Sql.filas(c, "SELECT ID, Alias FROM Clientes WHERE BaseDatos = ? ORDER BY ID",
                p.get("basedatos"));
        return Json.obj("Clientes", l.isEmpty() ? null : l);
    }

    /** Header of a quotation -> {"Cotizacion":[{"Mensaje":new id}]}; it goes last in the order. */
    Object crearCotizacion(Peticion p, Connection c) throws Exception {
        Object orden = Sql.valor(c, "SELECT COALESCE(MAX(Orden), 0) + 1 FROM Cotizaciones WHERE BaseDatos = ?",
                p.get("basedatos"));
        long id = Sql.insertar(c, "INSERT INTO Cotizaciones (BaseDatos, Cliente, Importe, Usuario, Asunto, Orden)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", p.get("basedatos"), Sql.entero(p.get("cliente"), 0),
                Inventario.numero(p.get("importe")), p.get("usuario", ""), p.get("asunto", ""), orden);
        return Json.obj("Cotizacion", Json.arr(Json.obj("Mensaje", String.valueOf(id))));
    }

    /** One line of a quotation -> {"estado":1,"Cotizacion":[{"ID":"OK"}]}. */
    Object cotizacionDetalle(Peticion p, Connection c) throws Exception {
        Sql.ejecutar(c, "INSERT INTO CotizacionesDetalles (Cotizacion, Producto, Descripcion, Cantidad, Importe)"
                        + " VALUES (?, ?, ?, ?, ?)", Sql.entero(p.get("cotizacion"), 0), Sql.entero(p.get("producto"), 0),
                p.get("descripcion", ""), Inventario.numero(p.get("cantidad")), Inventario.numero(p.get("importe")));
        return Json.obj("estado", 1, "Cotizacion", Json.arr(Json.obj("ID", "OK")));
    }

    /** basedatos -> {"Cotizacion":[{ID,Orden,Asunto,Alias}]} of the enabled ones, by their order. */
    Object cotizacionesActivas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Cotizacion", c, "SELECT q.ID, q.Orden, q.Asunto, COALESCE(k.Alias, '') AS Alias"
                + " FROM Cotizaciones q LEFT JOIN Clientes k ON k.ID = q.Cliente WHERE q.BaseDatos = ? AND q.Activo = 1"
                + " ORDER BY q.Orden, q.ID", p.get("basedatos"));
    }

    /** basedatos -> {"Cotizacion":[{ID,Asunto,Alias}]} of the disabled ones. */
    Object cotizacionesInactivas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Cotizacion", c, "SELECT q.ID, q.Asunto, COALESCE(k.Alias, '') AS Alias"
                + " FROM Cotizaciones q LEFT JOIN Clientes k ON k.ID = q.Cliente WHERE q.BaseDatos = ? AND q.Activo = 0"
                + " ORDER BY q.Orden, q.ID", p.get("basedatos"));
    }

    /** id, estado "0"/"1" -> {"Cotizacion":[{Mensaje}]}. */
    Object actualizarCotizacion(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE Cotizaciones SET Activo = ? WHERE ID = ?",
                Sql.entero(p.get("estado"), 0), Sql.entero(p.get("id"), 0));
        String mensaje = n == 0 ? "La cotizacion no existe"
                : "1".equals(p.get("estado")) ? "Cotizacion habilitada" : "Cotizacion inhabilitada";
        return Json.obj("Cotizacion", Json.arr(Json.obj("Mensaje", mensaje)));
    }

    /** cotizacionid, orden -> {"Cotizacion":[{Mensaje}]}. */
    Object ordenarCotizacion(Peticion p, Connection c) throws Exception {
        Integer orden = Sql.entero(p.get("orden"), null);
        if (orden == null) {
            return Json.obj("Cotizacion", Json.arr(Json.obj("Mensaje", "El orden no es valido")));
        }
        int n = Sql.ejecutar(c, "UPDATE Cotizaciones SET Orden = ? WHERE ID = ?", orden,
                Sql.entero(p.get("cotizacionid"), 0));
        return Json.obj("Cotizacion", Json.arr(Json.obj("Mensaje", n == 0 ? "La cotizacion no existe" : "Orden actualizado")));
    }

    /** basedatos, cotizacion -> {"Cotizacion":[{Cantidad,Producto,Importe,Descripcion,IEPS,IVA}]}. */
    Object detallesCotizacion(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Cotizacion", c, "SELECT d.Cantidad, d.Producto, d.Importe, d.Descripcion,"
                + " COALESCE(pr.IEPS, 0) AS IEPS, COALESCE(pr.IVA, 0) AS IVA FROM CotizacionesDetalles d"
                + " LEFT JOIN Productos pr ON pr.ID = d.Producto WHERE d.Cotizacion = ? ORDER BY d.ID",
                Sql.entero(p.get("cotizacion"), 0));
    }

    /** usuario -> {"Devolucion":[{"Mensaje":"OK"}]} for the business's main account (Permiso 1), else "NO". */
    Object validarAdministrador(Peticion p, Connection c) throws Exception {
        Object n = Sql.valor(c, "SELECT COUNT(*) FROM Usuarios WHERE NombreUsuario = ? AND Permiso = 1", p.get("usuario"));
        return Json.obj("Devolucion", Json.arr(Json.obj("Mensaje", ((Number) n).intValue() > 0 ? "OK" : "NO")));
    }

    /** usuario -> {"Producto":[{"Estado":1}]} when the user has no open cash cut, 0 when there is one. */
    Object consultarCorte(Peticion p, Connection c) throws Exception {
        Object n = Sql.valor(c, "SELECT COUNT(*) FROM Cortes WHERE Usuario = ? AND Estado = 1", p.get("usuario"));
        return Json.obj("Producto", Json.arr(Json.obj("Estado", ((Number) n).intValue() > 0 ? 0 : 1)));
    }

    private static final String DEVUELTO = "(SELECT COALESCE(SUM(d.Cantidad), 0) FROM Devoluciones d WHERE d.Cuenta = v.Cuenta"
            + " AND (d.Renglon = v.ID OR (d.Renglon = 0 AND d.Descripcion = v.Descripcion)))";

    /** Folio (the sale's Cuenta), basedatos -> {"Cuenta":[{Renglon,Cantidad (still returnable),Descripcion,Importe}]}, or {"Cuenta":null} when there is no such sale. */
    Object lineasDevolucion(Peticion p, Connection c) throws Exception {
        List<Map<String, Object>> l = Sql.filas(c, "SELECT v.ID AS Renglon, v.Cantidad - " + DEVUELTO + " AS Cantidad, v.Descripcion,"
                + " v.Importe FROM VentasDetalles v JOIN Ventas s ON s.Cuenta = v.Cuenta WHERE v.Cuenta = ? AND s.BaseDatos = ?"
                + " AND s.Cancelada = 0 ORDER BY v.ID", Sql.entero(p.get("Folio"), -1), p.get("basedatos"));
        return Json.obj("Cuenta", l.isEmpty() ? null : l);
    }

    /** Cuenta, Renglon, Cantidad, Usuario -> {"Producto":[{Mensaje}]}; the amount returned is the line's share, the pieces go back to stock. */
    Object devolucion(Peticion p, Connection c) throws Exception {
        Map<String, Object> v = Sql.fila(c, "SELECT v.Descripcion, v.Cantidad - " + DEVUELTO + " AS Resta, v.Cantidad,"
                + " v.Importe FROM VentasDetalles v WHERE v.Cuenta = ? AND v.ID = ?",
                Sql.entero(p.get("Cuenta"), -1), Sql.entero(p.get("Renglon"), -1));
        int cantidad = Sql.entero(p.get("Cantidad"), 0);
        if (v == null || cantidad < 1 || cantidad > ((Number) v.get("Resta")).intValue()) {
            return Json.obj("Producto", Json.arr(Json.obj("Mensaje", "No se puede devolver esa cantidad")));
        }
        java.math.BigDecimal importe = new java.math.BigDecimal((String) v.get("Importe")).multiply(java.math.BigDecimal.valueOf(cantidad))
                .divide(java.math.BigDecimal.valueOf(((Number) v.get("Cantidad")).intValue()), 2, java.math.RoundingMode.HALF_UP);
        Sql.ejecutar(c, "INSERT INTO Devoluciones (Cuenta, Descripcion, Cantidad, Importe, Renglon, Usuario) VALUES (?, ?, ?, ?, ?, ?)",
                Sql.entero(p.get("Cuenta"), -1), v.get("Descripcion"), cantidad, importe, Sql.entero(p.get("Renglon"), 0),
                p.get("Usuario", ""));
        Sql.ejecutar(c, "UPDATE Productos SET Existencia = Existencia + ? WHERE ID = (SELECT Producto FROM VentasDetalles WHERE ID = ?)",
                cantidad, Sql.entero(p.get("Renglon"), -1));
        return Json.obj("Producto", Json.arr(Json.obj("Mensaje", "Devolucion registrada")));
    }

    /** Cuenta, Importe, Forma_Pago, Usuario, Referencia, Folio_Devolucion, BaseDatos -> {"Abonos":[{Mensaje}]}. */
    Object abonar(Peticion p, Connection c) throws Exception {
        java.math.BigDecimal importe = Inventario.numero(p.get("Importe"));
        int n = Sql.ejecutar(c, "UPDATE Ventas SET Saldo = Saldo - ? WHERE Cuenta = ? AND BaseDatos = ? AND Saldo >= ? AND ? > 0",
                importe, Sql.entero(p.get("Cuenta"), -1), p.get("BaseDatos"), importe, importe);
        if (n == 0) {
            return Json.obj("Abonos", Json.arr(Json.obj("Mensaje", "El abono no se pudo registrar")));
        }
        Sql.ejecutar(c, "INSERT INTO Abonos (BaseDatos, Cuenta, Importe, Forma_Pago, Usuario, Referencia, Folio_Devolucion)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", p.get("BaseDatos"), Sql.entero(p.get("Cuenta"), -1), importe,
                Sql.entero(p.get("Forma_Pago"), 99), p.get("Usuario", ""), p.get("Referencia", ""), p.get("Folio_Devolucion", "0"));
        return Json.obj("Abonos", Json.arr(Json.obj("Mensaje", "Abono registrado")));
    }


    /** Cuenta -> {"Mensaje":[{Mensaje}]}: marks the sale cancelled. */
    Object cancelarVenta(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE Ventas SET Cancelada = 1 WHERE Cuenta = ? AND Cancelada = 0", Sql.entero(p.get("Cuenta"), -1));
        return Json.obj("Mensaje", Json.arr(Json.obj("Mensaje", n == 0 ? "La venta no existe o ya estaba cancelada" : "Venta cancelada")));
    }


}
