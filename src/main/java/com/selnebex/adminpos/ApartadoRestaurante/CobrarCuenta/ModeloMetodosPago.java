/*
 * Holds one payment entry: a method code, its amount, a display name, and the Facturado and
 * Mensaje texts. The constructor sets all of them, and each can be replaced through its setter.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

public class ModeloMetodosPago {

    private String Metodo_Pago;
    /**
     * The amount is the only numeric field and is stored as a double, so sums of several entries
     * carry ordinary floating-point rounding.
     */
    private double Importe;
    private String Metodo_Pago_Nombre;
    private String Facturado;
    private String Mensaje;

    public ModeloMetodosPago(String metodo_Pago, double importe, String metodo_Pago_Nombre, String facturado, String mensaje) {
        Metodo_Pago = metodo_Pago;
        Importe = importe;
        Metodo_Pago_Nombre = metodo_Pago_Nombre;
        Facturado = facturado;
        Mensaje = mensaje;
    }

    public String getMetodo_Pago() {
        return Metodo_Pago;
    }

    public void setMetodo_Pago(String metodo_Pago) {
        Metodo_Pago = metodo_Pago;
    }

    public double getImporte() {
        return Importe;
    }

    public void setImporte(double importe) {
        Importe = importe;
    }

    public String getMetodo_Pago_Nombre() {
        return Metodo_Pago_Nombre;
    }

    public void setMetodo_Pago_Nombre(String metodo_Pago_Nombre) {
        Metodo_Pago_Nombre = metodo_Pago_Nombre;
    }

    public String getFacturado() {
        return Facturado;
    }

    public void setFacturado(String facturado) {
        Facturado = facturado;
    }

    public String getMensaje() {
        return Mensaje;
    }

    public void setMensaje(String mensaje) {
        Mensaje = mensaje;
    }

}
