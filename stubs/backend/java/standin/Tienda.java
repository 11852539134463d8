/*
 * Stand-in of the app's PHP back end: section "Tienda" - quotations, client visits, payments,
 * returns and cancelling a sale (ApartadoTienda).
 * Tables: Clientes, Cotizaciones, CotizacionesDetalles, VisitasClientes (schema.sql).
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
}
