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
}
