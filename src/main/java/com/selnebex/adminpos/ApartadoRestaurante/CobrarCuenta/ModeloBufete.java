/*
 * Groups a buffet line's quantity, description and price as text in package-private fields, with
 * no getters and no checks.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

/**
 * A buffet charged on a bill: how many persons took it, its description and its price.
 */
public class ModeloBufete {

    String cantidad;
    String descripcion;
    String precio;

    public ModeloBufete(String cantidad, String descripcion, String precio) {
        this.cantidad = cantidad;
        this.descripcion = descripcion;
        this.precio = precio;
    }
}
