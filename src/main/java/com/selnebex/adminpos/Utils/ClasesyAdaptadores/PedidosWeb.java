/*
 * Holds one record with descripcion, a double cantidad, observaciones, pedido and renglon, plus
 * usuario, numero, direccion and fecha. Every field except cantidad is a String, and all are
 * mutable and unvalidated.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class PedidosWeb {
    private String descripcion;

    /**
     * The only numeric field; as a double it keeps fractional quantities such as 1.5 as given,
     * while every other value, including numero and renglon, stays text.
     */
    private double cantidad;
    private String observaciones;

    private String pedido;
    private String renglon;
    private String usuario;
    private String numero;
    private String direccion;
    /**
     * fecha is kept as text; no date parsing or checking happens in this class.
     */
    private String fecha;

    /**
     * Argument order is descripcion, cantidad, observaciones, pedido, renglon, usuario, numero,
     * direccion, fecha; all but cantidad are String, so a swap still compiles.
     */
    public PedidosWeb(String descripcion, double cantidad, String observaciones, String pedido, String renglon, String usuario, String numero, String direccion, String fecha) {
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.observaciones = observaciones;
        this.pedido = pedido;
        this.renglon = renglon;
        this.usuario = usuario;
        this.numero = numero;
        this.direccion = direccion;
        this.fecha = fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getCantidad() {
        return cantidad;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getPedido() {
        return pedido;
    }

    public String getRenglon() {
        return renglon;
    }

    /**
     * Reads the same field as getUsuario; both spellings return the one usuario value.
     */
    public String getusuario() {
        return usuario;
    }

    public String getNumero() {
        return numero;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getFecha() {
        return fecha;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    /**
     * setusuario and setUsuario write the same field, so whichever runs last wins.
     */
    public void setusuario(String usuario) {
        this.usuario = usuario;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
