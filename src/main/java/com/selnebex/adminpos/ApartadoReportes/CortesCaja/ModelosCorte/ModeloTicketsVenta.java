/*
 * Holds one sold-product row with an integer quantity and product and a double amount; values are
 * set once by the constructor and never changed afterwards.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

/**
 * One product line of the sales ticket of a cash cut: Total is the quantity sold, read back as
 * getCantidad().
 */
public class ModeloTicketsVenta {
    private int total;
    private int producto;
    private String descripcion;
    private double importe;

    public ModeloTicketsVenta(int total, int producto, String descripcion, double importe) {
        this.total = total;
        this.producto = producto;
        this.descripcion = descripcion;
        this.importe = importe;
    }

    /**
     * Returns the stored total, an int, so fractional quantities cannot be expressed here.
     */
    public int getCantidad() {
        return total;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getImporte() {
        return importe;
    }
}
