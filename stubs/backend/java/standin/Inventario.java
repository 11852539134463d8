/*
 * Stand-in of the app's PHP back end: section "Inventario" - goods entries and warehouse transfers
 * (ApartadoInventario/EntradasMercancia, ApartadoInventario/TraspasoAlmacen) and the stock the
 * store adds (ApartadoTienda/Tienda).
 * Tables: Productos, Almacenes, Proveedores, EntradasMercancia, EntradasMercanciaDetalle, Traspasos,
 * TraspasosDetalles (schema.sql). The stock is one figure per product, Productos.Existencia: what the
 * store's catalogue, the product screens and the stock reports read, and what sales and returns move.
 */
package standin;

import java.math.BigDecimal;
import java.sql.Connection;

public final class Inventario implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("select_Productos_Entradas", this::productos);
        r.add("busqueda_productos_descripcion_entradas", this::productos);
        r.add("select_almacenes", this::almacenes);
        r.add("Buscar_Proveedores_A", this::proveedores);
        r.add("entradas_mercancia", this::entrada);
        r.add("entrada_mDetalles", this::entradaDetalle);
        r.add("Select_lista_entrada", this::listaEntradas);
        r.add("obtener_movimientos_detalles", this::movimientoDetalles);
        r.add("Select_lista_traspaso", this::listaTraspasos);
        r.add("insertarTraspasoMercancia", this::traspaso);
        r.add("insertarTraspasoMercanciaDetalles", this::traspasoDetalle);
        r.add("Select_lista_traspaso_detalles", this::traspasoDetalles);
    }

    /**
     * basedatos[, Descripcion] -> {"estado":1,"Producto":[{ID,Descripcion,Costo,IVA,IEPS}]}. The product
     * keeps IVA and IEPS as rates (0.16); these screens take them as amounts per unit of the cost.
     */
    Object productos(Peticion p, Connection c) throws Exception {
        return Json.obj("estado", 1, "Producto", Sql.filas(c,
                "SELECT ID, Descripcion, Costo, Costo * IVA AS IVA, Costo * IEPS AS IEPS FROM Productos WHERE BaseDatos = ? AND Activo = 1"
                        + " AND Descripcion LIKE ? ORDER BY ID",
                p.get("basedatos"), "%" + p.get("Descripcion", "") + "%"));
    }

    /** basedatos -> {"estado":1,"Producto":[{ID,Descripcion,Creo}]} (Registro's list shows who made each). */
    Object almacenes(Peticion p, Connection c) throws Exception {
        return Json.obj("estado", 1, "Producto", Sql.filas(c,
                "SELECT ID, Descripcion, Creo FROM Almacenes WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos")));
    }

    /** basedatos -> {"Clientes":[{ID,Descripcion}]} (the suppliers). */
    Object proveedores(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Clientes", c,
                "SELECT ID, Descripcion FROM Proveedores WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos"));
    }

    /** Header of a goods entry -> {"entrada":[{"ID":movement}]}. */
    Object entrada(Peticion p, Connection c) throws Exception {
        int proveedor = Sql.entero(p.get("Proveedor"), 0);
        int almacen = Sql.entero(p.get("Almacen"), 0);
        Object alias = Sql.valor(c, "SELECT Descripcion FROM Proveedores WHERE ID = ?", proveedor);
        Object nombreAlmacen = Sql.valor(c, "SELECT Descripcion FROM Almacenes WHERE ID = ?", almacen);
        long id = Sql.insertar(c, "INSERT INTO EntradasMercancia (BaseDatos, Folio, Proveedor, Alias, Almacen,"
                        + " Descripcion, Importe, Usuario, Observaciones) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                p.get("basedatos"), p.get("Movimiento", ""), proveedor, alias == null ? "" : alias, almacen,
                nombreAlmacen == null ? "" : nombreAlmacen, numero(p.get("Importe")), p.get("Usuario", ""),
                p.get("Observaciones", ""));
        return Json.obj("entrada", Json.arr(Json.obj("ID", id)));
    }

    /** One line of a goods entry: keeps it and adds the quantity to the product's stock. */
    Object entradaDetalle(Peticion p, Connection c) throws Exception {
        Object almacen = Sql.valor(c, "SELECT Almacen FROM EntradasMercancia WHERE Movimiento = ?",
                Sql.entero(p.get("Movimiento"), 0));
        Object descripcion = Sql.valor(c, "SELECT Descripcion FROM Productos WHERE ID = ?",
                Sql.entero(p.get("Producto"), 0));
        if (almacen == null || descripcion == null) {
            return Json.obj("edetalle", Json.arr(Json.obj("Mensaje", "Movimiento o producto inexistente")));
        }
        BigDecimal cantidad = numero(p.get("Cantidad"));
        Sql.ejecutar(c, "INSERT INTO EntradasMercanciaDetalle (Movimiento, Producto, Descripcion, Importe, Cantidad)"
                        + " VALUES (?, ?, ?, ?, ?)", Sql.entero(p.get("Movimiento"), 0),
                Sql.entero(p.get("Producto"), 0), descripcion, numero(p.get("Importe")), cantidad);
        Sql.ejecutar(c, "UPDATE Productos SET Existencia = Existencia + ? WHERE ID = ?", cantidad,
                Sql.entero(p.get("Producto"), 0));
        return Json.obj("edetalle", Json.arr(Json.obj("Mensaje", "200")));
    }

    /** basedatos -> {"Entrada":[{Fe,Almacen,Proveedor,Importe,Usuario,Observaciones,Movimiento}]}. */
    Object listaEntradas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Entrada", c,
                "SELECT e.Fecha AS Fe, COALESCE(a.Descripcion, '') AS Almacen, COALESCE(v.Descripcion, '') AS Proveedor,"
                        + " e.Importe, e.Usuario, e.Observaciones, e.Movimiento FROM EntradasMercancia e"
                        + " LEFT JOIN Almacenes a ON a.ID = e.Almacen LEFT JOIN Proveedores v ON v.ID = e.Proveedor"
                        + " WHERE e.BaseDatos = ? ORDER BY e.Movimiento DESC", p.get("basedatos"));
    }

    /** Movimiento -> {"Movimientos":[{Descripcion,Importe,Importe_IVA,Importe_IEPS,Cantidad,Fecha}]}. */
    Object movimientoDetalles(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Movimientos", c,
                "SELECT d.Descripcion, d.Importe, CAST(COALESCE(pr.IVA, 0) * d.Importe * d.Cantidad AS DECIMAL(12,2)) AS Importe_IVA,"
                        + " CAST(COALESCE(pr.IEPS, 0) * d.Importe * d.Cantidad AS DECIMAL(12,2)) AS Importe_IEPS, d.Cantidad, d.Fecha"
                        + " FROM EntradasMercanciaDetalle d LEFT JOIN Productos pr ON pr.ID = d.Producto"
                        + " WHERE d.Movimiento = ? ORDER BY d.ID", Sql.entero(p.get("Movimiento"), 0));
    }

    /** basedatos -> {"estado":1,"Traspaso":[{Fe,Origen,Almacen,Usuario,Entrada}]}. */
    Object listaTraspasos(Peticion p, Connection c) throws Exception {
        return Json.obj("estado", 1, "Traspaso", Sql.filas(c,
                "SELECT t.Fecha AS Fe, COALESCE(o.Descripcion, '') AS Origen, COALESCE(d.Descripcion, '') AS Almacen,"
                        + " t.Usuario, t.Entrada FROM Traspasos t LEFT JOIN Almacenes o ON o.ID = t.Origen"
                        + " LEFT JOIN Almacenes d ON d.ID = t.Almacen WHERE t.BaseDatos = ? ORDER BY t.Entrada DESC",
                p.get("basedatos")));
    }

    /** Header of a transfer -> {"entrada":[{"Entrada":id}]}. */
    Object traspaso(Peticion p, Connection c) throws Exception {
        long id = Sql.insertar(c, "INSERT INTO Traspasos (BaseDatos, Folio, Origen, Almacen, Importe, Usuario,"
                        + " Observaciones) VALUES (?, ?, ?, ?, ?, ?, ?)",
                p.get("basedatos"), p.get("Entrada", ""), Sql.entero(p.get("Origen"), 0),
                Sql.entero(p.get("Almacen"), 0), numero(p.get("Importe")), p.get("Usuario", ""),
                p.get("Observaciones", ""));
        return Json.obj("entrada", Json.arr(Json.obj("Entrada", id)));
    }

    /** One line of a transfer: keeps it. The product's stock, one figure for all warehouses, stays as it is. */
    Object traspasoDetalle(Peticion p, Connection c) throws Exception {
        BigDecimal cantidad = numero(p.get("Cantidad"));
        Sql.ejecutar(c, "INSERT INTO TraspasosDetalles (Entrada, Producto, Cantidad, Importe) VALUES (?, ?, ?, ?)",
                Sql.entero(p.get("Entrada"), 0), Sql.entero(p.get("Producto"), 0), cantidad, numero(p.get("Importe")));
        return Json.obj("mensaje", Json.arr(Json.obj("Mensaje", "200")));
    }

    /** Entrada -> {"Traspaso":[{Descripcion,Importe,Origen,Almacen,Cantidad}]}. */
    Object traspasoDetalles(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Traspaso", c,
                "SELECT COALESCE(pr.Descripcion, '') AS Descripcion, d.Importe, COALESCE(o.Descripcion, '') AS Origen,"
                        + " COALESCE(a.Descripcion, '') AS Almacen, d.Cantidad FROM TraspasosDetalles d"
                        + " JOIN Traspasos t ON t.Entrada = d.Entrada LEFT JOIN Productos pr ON pr.ID = d.Producto"
                        + " LEFT JOIN Almacenes o ON o.ID = t.Origen LEFT JOIN Almacenes a ON a.ID = t.Almacen"
                        + " WHERE d.Entrada = ? ORDER BY d.ID", Sql.entero(p.get("Entrada"), 0));
    }

    /** A number as the app sends it ("1,250.00", "$ 12.50"); blank gives 0. */
    static BigDecimal numero(String s) {
        String t = s == null ? "" : s.replaceAll("[^0-9.\\-]", "");
        return t.isEmpty() ? BigDecimal.ZERO : new BigDecimal(t);
    }
}
