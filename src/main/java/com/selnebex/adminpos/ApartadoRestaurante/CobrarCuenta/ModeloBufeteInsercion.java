/*
 * Groups six text values (cuenta, cantidad, importe, descripcion, precio, basedatos) set once by
 * the constructor; the fields have package access and no accessors, so only code in this package
 * can read them.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

public class ModeloBufeteInsercion {

    String cuenta;
    String cantidad;
    String importe;
    String descripcion;
    String precio;
    String basedatos;

    public ModeloBufeteInsercion(String cuenta, String cantidad, String importe, String descripcion, String precio, String basedatos) {
        this.cuenta = cuenta;
        this.cantidad = cantidad;
        this.importe = importe;
        this.descripcion = descripcion;
        this.precio = precio;
        this.basedatos = basedatos;
    }
}
