/*
 * Immutable pair of an integer ID and a description; both are set once in the constructor and only
 * read afterwards.
 */
package com.selnebex.adminpos.Kiosco;

public class modeloClasificaciones {
    private final int ID;
    private final String Descripcion;

    public modeloClasificaciones(int ID, String Descripcion) {
        this.ID = ID;
        this.Descripcion = Descripcion;
    }

    public int getID() {
        return ID;
    }

    public String getDescripcion() {
        return Descripcion;
    }
}
