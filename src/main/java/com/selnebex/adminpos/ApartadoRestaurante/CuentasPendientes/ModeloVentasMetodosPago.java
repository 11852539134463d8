/*
 * Plain holder for four strings, cuenta, metodoPago, importe and basedatos, set through the public
 * constructor and read or replaced through getters and setters. It has no logic or validation, so
 * a null or empty value passed in is stored and returned unchanged.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CuentasPendientes;

public class ModeloVentasMetodosPago {
    private String cuenta, metodoPago, importe, basedatos;

    public ModeloVentasMetodosPago(String cuenta, String metodoPago, String importe, String basedatos) {
        this.cuenta = cuenta;
        this.metodoPago = metodoPago;
        this.importe = importe;
        this.basedatos = basedatos;
    }

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public String getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(String metodoPago) {
        this.metodoPago = metodoPago;
    }

    public String getImporte() {
        return importe;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public String getBasedatos() {
        return basedatos;
    }

    public void setBasedatos(String basedatos) {
        this.basedatos = basedatos;
    }
}
