/*
 * Carries one row of six strings: comanda, renglon, nPersona, descripcion, importe and cantidad.
 * Even importe and cantidad are text, so any total or comparison needs parsing by the caller.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class ModeloCancelacionComandas {

    /**
     * These fields are package-private, so classes in this package can read or change them without
     * going through the getters and setters.
     */
    String comanda, renglon, nPersona, descripcion, importe, cantidad;

    /**
     * Argument order matches the field declaration; all six are String, so a swapped pair still
     * compiles without warning.
     */
    public ModeloCancelacionComandas(String comanda, String renglon, String nPersona, String descripcion, String importe, String cantidad) {
        this.comanda = comanda;
        this.renglon = renglon;
        this.nPersona = nPersona;
        this.descripcion = descripcion;
        this.importe = importe;
        this.cantidad = cantidad;
    }
    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public String getRenglon() {
        return renglon;
    }

    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }

    public String getnPersona() {
        return nPersona;
    }

    public void setnPersona(String nPersona) {
        this.nPersona = nPersona;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getImporte() {
        return importe;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }
}
