/*
 * Wraps one product name in a private field, which Gson writes under the key producto.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

/**
 * A product of a new comanda, sent (as JSON) to find the cooks to notify.
 */
public class Modelo_Producto {

    private String producto;

    public Modelo_Producto(String producto) {
        this.producto = producto;
    }
}
