/*
 * Holds one global invoice record as text only: the constructor stores each value as given, and
 * each field has a plain getter and setter with no checks or conversion.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

public class ModeloFacturasGlobales {
    private String ID;
    private String Serie;
    /**
     * Folio is text here, while ModeloTicket keeps its folio as an int.
     */
    private String Folio;
    private String Fecha;
    private String BaseDatos;
    private String NombreReceptor;
    private String UUID;
    /**
     * The amount is kept as a String, so callers must parse it before any arithmetic; no format is
     * enforced here.
     */
    private String Importe;
    private String FormaPago;

    /**
     * Arguments are stored in this order without validation, so null or empty values are kept as
     * they are.
     */
    public ModeloFacturasGlobales(String ID, String serie, String folio, String fecha, String baseDatos, String nombreReceptor, String UUID, String importe, String formaPago) {
        this.ID = ID;
        Serie = serie;
        Folio = folio;
        Fecha = fecha;
        BaseDatos = baseDatos;
        NombreReceptor = nombreReceptor;
        this.UUID = UUID;
        Importe = importe;
        FormaPago = formaPago;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSerie() {
        return Serie;
    }

    public void setSerie(String serie) {
        Serie = serie;
    }

    public String getFolio() {
        return Folio;
    }

    public void setFolio(String folio) {
        Folio = folio;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getBaseDatos() {
        return BaseDatos;
    }

    public void setBaseDatos(String baseDatos) {
        BaseDatos = baseDatos;
    }

    public String getNombreReceptor() {
        return NombreReceptor;
    }

    public void setNombreReceptor(String nombreReceptor) {
        NombreReceptor = nombreReceptor;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getImporte() {
        return Importe;
    }

    public void setImporte(String importe) {
        Importe = importe;
    }

    public String getFormaPago() {
        return FormaPago;
    }

    public void setFormaPago(String formaPago) {
        FormaPago = formaPago;
    }
}
