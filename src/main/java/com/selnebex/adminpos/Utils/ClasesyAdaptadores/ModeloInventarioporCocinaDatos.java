/*
 * Pairs a Nombre with a Total, both stored as plain strings and returned unchanged, so Total must
 * be parsed before any arithmetic.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class ModeloInventarioporCocinaDatos {

    String Nombre;
    String Total;

    public ModeloInventarioporCocinaDatos(String nombre, String total) {
        Nombre = nombre;
        Total = total;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }
}
