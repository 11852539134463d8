/*
 * Holds a table's name, area, state number and waiter as mutable fields with plain getters and
 * setters.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

public class ImpresionCobrarCuenta {
    private String mesa;
    private String area;
    private String mesero;
    private int estado;

    public ImpresionCobrarCuenta(String mesa, String area, int estado) {
        this.mesa = mesa;
        this.area = area;
        this.estado = estado;
    }

    public String getMesa() {
        return mesa;
    }

    public String getArea() {
        return area;
    }

    public int getEstado() {
        return estado;
    }

    /**
     * The constructor does not set the waiter, so this returns null until setMesero is called.
     */
    public String getMesero() {
        return mesero;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public void setMesero(String mesero) {
        this.mesero = mesero;
    }
}
