/*
 * Holds one cancelled order line of a cash cut: the table, description, quantity, amount and
 * cancellation observations. Quantity and amount are doubles; the rest stay as text. Each value is
 * set once by the constructor and read back unchanged through its getter.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloPedidosCancelados {
    private String mesa;
    private String descripcion;
    private double cantidad;
    private double importe;
    private String observacionesCancelaciones;

    public ModeloPedidosCancelados(String mesa, String descripcion, double cantidad, double importe, String observacionesCancelaciones) {
        this.mesa = mesa;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.importe = importe;
        this.observacionesCancelaciones = observacionesCancelaciones;
    }

    public String getMesa() {
        return mesa;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getCantidad() {
        return cantidad;
    }

    public double getImporte() {
        return importe;
    }

    public String getObservacionesCancelaciones() {
        return observacionesCancelaciones;
    }
}
