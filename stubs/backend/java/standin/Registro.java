/*
 * Stand-in of the app's PHP back end: section "Registro" (ApartadoRegistro/**): expense types,
 * warehouses, classifications, brands, clients, order modifiers, staff, products, packages and
 * suppliers. Tables: see the Registro heading of schema.sql.
 */
package standin;

import java.sql.Connection;

public final class Registro implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("obtener_tiposGastosVolley", this::tiposGastos);
        r.add("tiposGastosVolley", this::guardarTipoGasto);
        r.add("ObtenerModificaciones", this::modificaciones);
        r.add("AgregarActualizarModificaciones", this::guardarModificacion);
        r.add("select_almacenes", this::almacenes);
        r.add("Busqueda_Almacenes", this::buscarAlmacenes);
        r.add("Insertar_Almacen", this::guardarAlmacen);
        r.add("select_clasificacionVoley", (p, c) -> catalogo("Clasificaciones", p.get("BaseDatos"), p.get("Modo"), c));
        r.add("Busqueda_ClasificacionVolley", (p, c) -> buscar("Clasificaciones", p, c));
        r.add("Insertar_Clasificacion", (p, c) -> guardar("Clasificaciones", p.get("Clasificacion"), p, c));
        r.add("Inhabilitar_Clasificacion", (p, c) -> guardar("Clasificaciones", p.get("Clasificacion"), p, c));
        r.add("select_marcasVoley", (p, c) -> catalogo("Marcas", p.get("basedatos"), p.get("Modo"), c));
        r.add("select_marcas", (p, c) -> catalogo("Marcas", p.get("basedatos"), p.get("Modo"), c));
        r.add("Busqueda_Marcas", (p, c) -> buscar("Marcas", p, c));
        r.add("Insertar_Marca", (p, c) -> guardar("Marcas", p.get("Marca"), p, c));
        r.add("Inhabilitar_Marca", (p, c) -> guardar("Marcas", p.get("Marca"), p, c));
    }

    /** F basedatos -> {"gastos":[{Gasto,Descripcion}]}. */
    Object tiposGastos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("gastos", c,
                "SELECT Gasto, Descripcion FROM TiposGastos WHERE BaseDatos = ? ORDER BY Gasto",
                p.get("basedatos"));
    }

    /** F gasto ("0" adds), descripcion, basedatos -> {"gastos":[{Mensaje}]}. */
    Object guardarTipoGasto(Peticion p, Connection c) throws Exception {
        String mensaje;
        if ("0".equals(p.get("gasto", "0"))) {
            Sql.insertar(c, "INSERT INTO TiposGastos (BaseDatos, Descripcion) VALUES (?, ?)",
                    p.get("basedatos"), p.get("descripcion"));
            mensaje = "Tipo de gasto agregado";
        } else {
            Sql.ejecutar(c, "UPDATE TiposGastos SET Descripcion = ? WHERE Gasto = ? AND BaseDatos = ?",
                    p.get("descripcion"), p.entero("gasto", 0), p.get("basedatos"));
            mensaje = "Tipo de gasto modificado";
        }
        return Json.obj("gastos", Json.arr(Json.obj("Mensaje", mensaje)));
    }

    /** F basedatos, modo (1 active, 0 inactive, else all) -> {"Modificaciones":[{ID,Modificacion,Abreviatura,Activo}]}. */
    Object modificaciones(Peticion p, Connection c) throws Exception {
        int modo = p.entero("modo", 2);
        return Sql.jsonBajo("Modificaciones", c,
                "SELECT ID, Modificacion, Abreviatura, Activo FROM Modificaciones"
                        + " WHERE BaseDatos = ? AND (? = 2 OR Activo = ?) ORDER BY ID",
                p.get("basedatos"), modo, modo);
    }

    /** F id ("0" adds), modificacion, abreviatura, activo, basedatos -> {"Mensaje":[{Mensaje}]}. */
    Object guardarModificacion(Peticion p, Connection c) throws Exception {
        String mensaje;
        if (p.entero("id", 0) == 0) {
            Sql.insertar(c, "INSERT INTO Modificaciones (BaseDatos, Modificacion, Abreviatura, Activo)"
                            + " VALUES (?, ?, ?, ?)",
                    p.get("basedatos"), p.get("modificacion"), p.get("abreviatura"), p.entero("activo", 1));
            mensaje = "Modificador agregado";
        } else {
            Sql.ejecutar(c, "UPDATE Modificaciones SET Modificacion = ?, Abreviatura = ?, Activo = ?"
                            + " WHERE ID = ? AND BaseDatos = ?",
                    p.get("modificacion"), p.get("abreviatura"), p.entero("activo", 1),
                    p.entero("id", 0), p.get("basedatos"));
            mensaje = "Modificador actualizado";
        }
        return Json.obj("Mensaje", Json.arr(Json.obj("Mensaje", mensaje)));
    }

    /** G basedatos -> {"Producto":[{ID,Descripcion,Creo}]}. */
    Object almacenes(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Producto", c,
                "SELECT ID, Descripcion, Creo FROM Almacenes WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos"));
    }

    /** J Descripcion, basedatos -> {"busqueda":[{ID,Descripcion,Creo}]}, or {"busqueda":null} when none match. */
    Object buscarAlmacenes(Peticion p, Connection c) throws Exception {
        return busqueda(Sql.filas(c, "SELECT ID, Descripcion, Creo FROM Almacenes"
                        + " WHERE BaseDatos = ? AND Descripcion LIKE ? ORDER BY ID",
                p.get("basedatos"), "%" + p.get("Descripcion", "") + "%"));
    }

    /** J Almacen ("0" adds), Descripcion, Usuario, basedatos -> {"insertar":[every warehouse]}. */
    Object guardarAlmacen(Peticion p, Connection c) throws Exception {
        if (Sql.entero(p.get("Almacen"), 0) == 0) {
            Sql.insertar(c, "INSERT INTO Almacenes (BaseDatos, Descripcion, Creo) VALUES (?, ?, ?)",
                    p.get("basedatos"), p.get("Descripcion"), p.get("Usuario"));
        } else {
            Sql.ejecutar(c, "UPDATE Almacenes SET Descripcion = ? WHERE ID = ? AND BaseDatos = ?",
                    p.get("Descripcion"), Sql.entero(p.get("Almacen"), 0), p.get("basedatos"));
        }
        return Sql.jsonBajo("insertar", c,
                "SELECT ID, Descripcion, Creo FROM Almacenes WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos"));
    }

    /** Classifications or brands of one state (Modo 1 enabled, 0 disabled) -> {"insertar":[{ID,Descripcion,Usuario}]}. */
    Object catalogo(String tabla, String basedatos, String modo, Connection c) throws Exception {
        return Sql.jsonBajo("insertar", c, "SELECT ID, Descripcion, Usuario FROM " + tabla
                + " WHERE BaseDatos = ? AND Activo = ? ORDER BY ID", basedatos, Sql.entero(modo, 1));
    }

    /** opc, Descripcion, modo, basedatos -> {"busqueda":[{ID,Descripcion,Usuario}]}, or {"busqueda":null} when none match. */
    Object buscar(String tabla, Peticion p, Connection c) throws Exception {
        return busqueda(Sql.filas(c, "SELECT ID, Descripcion, Usuario FROM " + tabla
                        + " WHERE BaseDatos = ? AND Activo = ? AND Descripcion LIKE ? ORDER BY ID",
                p.get("basedatos"), Sql.entero(p.get("modo"), 1), "%" + p.get("Descripcion", "") + "%"));
    }

    private static Object busqueda(java.util.List<java.util.Map<String, Object>> filas) {
        return Json.obj("busqueda", filas.isEmpty() ? null : filas);
    }

    /**
     * Insertar_*: id "0" adds Descripcion, another id renames it; Inhabilitar_*: sets its Modo.
     * -> {"insertar":[{ID,Descripcion,Usuario,Modo}]}, every row of both states.
     */
    Object guardar(String tabla, String id, Peticion p, Connection c) throws Exception {
        int clave = Sql.entero(id, 0);
        if (p.tiene("Modo")) {
            Sql.ejecutar(c, "UPDATE " + tabla + " SET Activo = ? WHERE ID = ? AND BaseDatos = ?",
                    Sql.entero(p.get("Modo"), 1), clave, p.get("basedatos"));
        } else if (clave == 0) {
            Sql.insertar(c, "INSERT INTO " + tabla + " (BaseDatos, Descripcion, Usuario) VALUES (?, ?, ?)",
                    p.get("basedatos"), p.get("Descripcion"), p.get("Usuario"));
        } else {
            Sql.ejecutar(c, "UPDATE " + tabla + " SET Descripcion = ? WHERE ID = ? AND BaseDatos = ?",
                    p.get("Descripcion"), clave, p.get("basedatos"));
        }
        return Sql.jsonBajo("insertar", c, "SELECT ID, Descripcion, Usuario, Activo AS Modo FROM " + tabla
                + " WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos"));
    }
}
