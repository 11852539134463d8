/*
 * Holds one expense listed in a cash cut: its integer folio, date text, amount, observations and
 * description. Every field is set once by the constructor and only read afterwards through the
 * getters, so each instance stays unchanged.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloGasto {
    private int folio;
    private String fecha;
    private double importe;
    private String observaciones;
    private String descripcion;

    public ModeloGasto(int folio, String fecha, double importe, String observaciones, String descripcion) {
        this.folio = folio;
        this.fecha = fecha;
        this.importe = importe;
        this.observaciones = observaciones;
        this.descripcion = descripcion;
    }

    public int getFolio() {
        return folio;
    }

    public String getFecha() {
        return fecha;
    }

    public double getImporte() {
        return importe;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
