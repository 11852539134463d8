/*
 * A mutable pair of a double quantity and a description, read by AdaptadorListaProductos to fill
 * one row each.
 */
package com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto;

public class ModeloListaProductosMonitor {
    private double Cantidad;
    private String Descripcion;

    public ModeloListaProductosMonitor(double Cantidad, String Descripcion){
        this.Cantidad = Cantidad;
        this.Descripcion = Descripcion;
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
}
