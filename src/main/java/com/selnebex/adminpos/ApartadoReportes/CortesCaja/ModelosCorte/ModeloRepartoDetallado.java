/*
 * Holds one delivery line of a cash cut: the delivers text, a description, an amount and a
 * quantity. The constructor takes importe before cantidad, both doubles, so callers must keep that
 * order or the two swap silently.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloRepartoDetallado {
    private String delivers;
    private String descripcion;
    private double importe;
    private double cantidad;

    public ModeloRepartoDetallado(String delivers, String descripcion, double importe, double cantidad) {
        this.delivers = delivers;
        this.descripcion = descripcion;
        this.importe = importe;
        this.cantidad = cantidad;
    }

    public String getDelivers() {
        return delivers;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getImporte() {
        return importe;
    }

    public double getCantidad() {
        return cantidad;
    }
}
