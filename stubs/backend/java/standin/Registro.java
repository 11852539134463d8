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
}
