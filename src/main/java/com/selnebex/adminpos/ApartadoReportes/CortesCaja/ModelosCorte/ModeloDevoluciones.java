/*
 * Holds one return recorded in a cash cut: account, quantity, amount, description and return date.
 * All values are set only through the constructor, with no setters afterwards. The quantity is a
 * double, so fractional amounts of product fit, and the date stays as the text given.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloDevoluciones {
    private String cuenta;
    private double cantidad;
    private double importe;
    private String descripcion;
    private String fechadevolucion;

    public ModeloDevoluciones(String cuenta, double cantidad, double importe, String descripcion, String fechadevolucion) {
        this.cuenta = cuenta;
        this.cantidad = cantidad;
        this.importe = importe;
        this.descripcion = descripcion;
        this.fechadevolucion = fechadevolucion;
    }

    public String getCuenta() {
        return cuenta;
    }

    public double getCantidad() {
        return cantidad;
    }

    public double getImporte() {
        return importe;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getFechadevolucion() {
        return fechadevolucion;
    }
}
