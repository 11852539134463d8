/*
 * Mutable holder for one observation as returned by the server: id, name, abbreviation and an
 * active flag. ActivityObservaciones stores 1 or 0 in activo when a row's switch changes, and
 * DialogObservaciones treats an id of 0 as a new observation that has not been saved.
 */
package com.selnebex.adminpos.ApartadoRegistro.Modificadores;

public class ModeloObservaciones {
    private int ID;
    private String Nombre;
    private String Abreviatura;
    private int activo;

    public ModeloObservaciones(int ID, String nombre, String abreviatura, int activo) {
        this.ID = ID;
        Nombre = nombre;
        Abreviatura = abreviatura;
        this.activo = activo;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public int getActivo() {
        return activo;
    }

    public void setActivo(int activo) {
        this.activo = activo;
    }

    public String getAbreviatura() {
        return Abreviatura;
    }

    public void setAbreviatura(String abreviatura) {
        Abreviatura = abreviatura;
    }
}
