/*
 * Holds one detail line of a comanda as a mutable record; the constructor fills all ten fields at
 * once, and each field has a plain getter and setter with no validation or derived values.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

public class ModeloComandaDetalles {
    private int Comanda;
    private int Renglon;
    private int Persona;
    private int Producto;
    private int Pedido;
    private int Tipo;
    /**
     * Quantity is the only fractional field, while Fecha is kept as text exactly as given and is
     * never parsed here.
     */
    private double Cantidad;
    private String Descripcion;
    private String Observaciones;
    private String Fecha;

    /**
     * Arguments are assigned in declaration order without checks, so null strings are stored as
     * they come.
     */
    public ModeloComandaDetalles(int comanda, int renglon, int persona, int producto, int pedido, int tipo, double cantidad, String descripcion, String observaciones, String fecha) {
        Comanda = comanda;
        Renglon = renglon;
        Persona = persona;
        Producto = producto;
        Pedido = pedido;
        Tipo = tipo;
        Cantidad = cantidad;
        Descripcion = descripcion;
        Observaciones = observaciones;
        Fecha = fecha;
    }

    public int getComanda() {
        return Comanda;
    }

    /**
     * Setters overwrite in place, so every holder of the same instance sees a change made through
     * any reference.
     */
    public void setComanda(int comanda) {
        Comanda = comanda;
    }

    public int getRenglon() {
        return Renglon;
    }

    public void setRenglon(int renglon) {
        Renglon = renglon;
    }

    public int getPersona() {
        return Persona;
    }

    public void setPersona(int persona) {
        Persona = persona;
    }

    public int getProducto() {
        return Producto;
    }

    public void setProducto(int producto) {
        Producto = producto;
    }

    public int getPedido() {
        return Pedido;
    }

    public void setPedido(int pedido) {
        Pedido = pedido;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    public double getCantidad() {
        return Cantidad;
    }

    public void setCantidad(double cantidad) {
        Cantidad = cantidad;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }
}
