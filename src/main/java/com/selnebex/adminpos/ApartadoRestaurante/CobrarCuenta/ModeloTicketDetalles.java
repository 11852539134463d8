/*
 * Keeps one bill line's four values as text and never parses or validates them. Renglon is stored
 * but, unlike the other three, has no getter.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

/**
 * One line of a sold bill (CuentaDetalles): quantity, description, amount and line number, as text.
 */
public class ModeloTicketDetalles {

    private String Cantidad;
    private String Descripcion;
    private String Importe;
    private String Renglon;

    public ModeloTicketDetalles(String cantidad, String descripcion, String importe, String renglon) {
        Cantidad = cantidad;
        Descripcion = descripcion;
        Importe = importe;
        Renglon = renglon;
    }

    public String getCantidad() {
        return Cantidad;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public String getImporte() {
        return Importe;
    }
}
