/*
 * Holds one usuario string and four double figures, cobrado, pendiente, propinacredito and
 * propinadebito, set together by the constructor and each replaceable through its own setter.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloResumenEmpleado {
    private String usuario;
    private double cobrado,pendiente,propinacredito,propinadebito;

    /**
     * Parameters follow the declaration order with tips as credit then debit, as in
     * ModeloReporteVentas; nothing checks that cobrado and pendiente are non-negative or related.
     */
    public ModeloResumenEmpleado(String usuario, double cobrado, double pendiente, double propinacredito, double propinadebito) {
        this.usuario = usuario;
        this.cobrado = cobrado;
        this.pendiente = pendiente;
        this.propinacredito = propinacredito;
        this.propinadebito = propinadebito;
    }

    public String getUsuario() {
        return usuario;
    }

    /**
     * usuario is stored as given, so a null or empty string passes through unchanged.
     */
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public double getCobrado() {
        return cobrado;
    }

    public void setCobrado(double cobrado) {
        this.cobrado = cobrado;
    }

    public double getPendiente() {
        return pendiente;
    }

    public void setPendiente(double pendiente) {
        this.pendiente = pendiente;
    }

    public double getPropinacredito() {
        return propinacredito;
    }

    public void setPropinacredito(double propinacredito) {
        this.propinacredito = propinacredito;
    }

    public double getPropinadebito() {
        return propinadebito;
    }

    public void setPropinadebito(double propinadebito) {
        this.propinadebito = propinadebito;
    }
}
//ModeloResumenEmpleado
