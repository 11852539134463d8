/*
 * Holds six text values for one row, all set by the constructor and each read or replaced through
 * its own getter and setter, with no parsing or checking, so dates and amounts come out exactly as
 * the caller's strings went in.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloFacturasEmitidas {
    private String Fecha,
            Folio,
            Importe,
            Factura,
    FechaTimbrado,
    Descripcion;

    /**
     * Takes folio before fecha, the reverse of the field order; both are String, so swapping them
     * still compiles and silently stores each in the other's field.
     */
    public ModeloFacturasEmitidas(String folio, String fecha, String importe, String factura, String fechaTimbrado, String descripcion) {
        Folio = folio;
        Fecha = fecha;
        Importe = importe;
        Factura = factura;
        FechaTimbrado = fechaTimbrado;
        Descripcion = descripcion;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getFolio() {
        return Folio;
    }

    public void setFolio(String folio) {
        Folio = folio;
    }

    public String getImporte() {
        return Importe;
    }

    public void setImporte(String importe) {
        Importe = importe;
    }

    public String getFactura() {
        return Factura;
    }

    public void setFactura(String factura) {
        Factura = factura;
    }

    public String getFechaTimbrado() {
        return FechaTimbrado;
    }

    public void setFechaTimbrado(String fechaTimbrado) {
        FechaTimbrado = fechaTimbrado;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }
}
//ModeloFacturasEmitidas
