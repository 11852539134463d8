/*
 * Holds one sale line of a cash cut: integer folio, date text, a quantity, a description and its
 * amount. All are set once in the constructor and never changed after construction. Quantity and
 * amount are doubles, so fractional quantities fit.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloVenta {
    private int folio;
    private String fecha;
    private double total;
    private double cantidad;
    private String descripcion;
    private double importe;

    public ModeloVenta(int folio, String fecha, double total, double cantidad, String descripcion, double importe) {
        this.folio = folio;
        this.fecha = fecha;
        this.total = total;
        this.cantidad = cantidad;
        this.descripcion = descripcion;
        this.importe = importe;
    }

    public int getFolio() {
        return folio;
    }

    public String getFecha() {
        return fecha;
    }

    public double getCantidad() {
        return cantidad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getImporte() {
        return importe;
    }
}
