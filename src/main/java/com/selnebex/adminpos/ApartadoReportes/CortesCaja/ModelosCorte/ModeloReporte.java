/*
 * Holds one generic cash-cut report row: integer folio, date text, amount and description. They
 * are set once in the constructor and read only through the getters afterwards. No field can
 * change after construction.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloReporte {
    private int folio;
    private String fecha;
    private double importe;
    private String descripcion;

    public ModeloReporte(int folio, String fecha, double importe, String descripcion) {
        this.folio = folio;
        this.fecha = fecha;
        this.importe = importe;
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

    public String getDescripcion() {
        return descripcion;
    }
}
