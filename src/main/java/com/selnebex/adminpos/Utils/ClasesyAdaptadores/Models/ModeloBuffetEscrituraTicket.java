/*
 * Plain data holder for one buffet line on a ticket. It keeps an int buffet code, a description, a
 * price held as a String and an int person number, all set by the constructor and replaceable
 * through setters.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class ModeloBuffetEscrituraTicket {
    private int buffet;
    private String descripcion;
    /**
     * The price stays as text, so any sum or comparison needs the caller to parse it first.
     */
    private String precio;
    private int persona;
    public ModeloBuffetEscrituraTicket(int buffet, String descripcion, String precio, int persona) {
        this.buffet = buffet;
        this.descripcion = descripcion;
        this.precio = precio;
        this.persona = persona;
    }

    public int getBuffet() {
        return buffet;
    }

    public void setBuffet(int buffet) {
        this.buffet = buffet;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public int getPersona() {
        return persona;
    }

    public void setPersona(int persona) {
        this.persona = persona;
    }
}
