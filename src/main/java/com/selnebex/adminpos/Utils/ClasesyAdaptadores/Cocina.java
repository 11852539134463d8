/*
 * Carries one kitchen order line: comanda and renglon identifiers, mesa, cantidad, descripcion,
 * observaciones, persona, horafecha, mesero and an int color. The single constructor sets every
 * field at once, and each field has a plain getter and setter. Nothing is parsed or checked, so
 * text fields such as horafecha keep whatever format the caller supplies.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class Cocina
{
    private String mesa;
    private double cantidad;
    private String descripcion;
    private String observaciones;
    private String comanda;
    /**
     * Kept as text like comanda, so any numeric meaning or ordering is left to the code that reads
     * it.
     */
    private String renglon;
    private String persona;
    private String horafecha;
    private String mesero;
    /**
     * Stored exactly as passed; nothing here checks its range.
     */
    private int color;

    /**
     * Parameter order differs from field order: comanda and renglon come first and mesa third.
     * Swapping these same-typed String arguments still compiles, so callers must match this order.
     */
    public Cocina(String comanda, String renglon, String mesa, double cantidad, String descripcion, String observaciones,String persona,String horafecha,String mesero,int color) {
        this.comanda = comanda;
        this.renglon = renglon;
        this.mesa = mesa;
        this.cantidad = cantidad;
        this.descripcion = descripcion;
        this.observaciones = observaciones;
        this.persona=persona;
        this.horafecha= horafecha;
        this.mesero=mesero;
        this.color= color;
    }

    public String getMesa() {
        return mesa;
    }

    public double getCantidad() {
        return cantidad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getComanda() {
        return comanda;
    }

    public String getRenglon() {
        return renglon;
    }

    public String getPersona() {
        return persona;
    }

    public String getHorafecha() {
        return horafecha;
    }

    public String getMesero() {
        return mesero;
    }

    public int getColor() {
        return color;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }

    public void setPersona(String persona) {
        this.persona = persona;
    }

    public void setHorafecha(String horafecha) {
        this.horafecha = horafecha;
    }

    public void setMesero(String mesero) {
        this.mesero = mesero;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
