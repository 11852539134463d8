/*
 * Immutable: all six values are final and set only in the constructor, so one instance describes a
 * product for the whole life of a report.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteUtilidades;

/**
 * One product of a profit report: quantity sold, unit cost, classification and unit sale price
 * with taxes.
 */
public class ModeloUtilidadProducto2 {
    private final String descripcion;
    private final double cantidad;
    private final double costounitario;
    private final double costo;
    private final String clasificacion;
    private final double ventaconimpuestos;

    /**
     * cantidad, costounitario and costo are three adjacent doubles, so swapping any of them
     * compiles silently and only shows up as wrong report figures.
     */
    public ModeloUtilidadProducto2(String descripcion, double cantidad, double costounitario, double costo,
                                   String clasificacion, double ventaconimpuestos) {
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.costounitario = costounitario;
        this.costo = costo;
        this.clasificacion = clasificacion;
        this.ventaconimpuestos = ventaconimpuestos;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getCantidad() {
        return cantidad;
    }

    public double getCostounitario() {
        return costounitario;
    }

    public String getClasificacion() {
        return clasificacion;
    }

    public double getVentaconimpuestos() {
        return ventaconimpuestos;
    }
}
