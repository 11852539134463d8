/*
 * Pairs a basedatos name with a producto value, both Strings, in a mutable holder that sets both
 * in its constructor and exposes a getter and setter for each.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class Modelo_Producto2 {
    private String basedatos;
    private String producto;

    public Modelo_Producto2(String basedatos, String producto) {
        this.basedatos = basedatos;
        this.producto = producto;
    }

    public String getBasedatos() {
        return basedatos;
    }

    public void setBasedatos(String basedatos) {
        this.basedatos = basedatos;
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }
}
