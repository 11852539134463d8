/*
 * Immutable pair of a display name and the int recurso, both set once in the constructor.
 */
package com.selnebex.adminpos.Menu;

public class ModeloAccesos {
    private final String nombre;
    private final int recurso;

    public ModeloAccesos(String nombre, int recurso) {
        this.nombre = nombre;
        this.recurso = recurso;
    }

    public String getNombre() {
        return nombre;
    }

    public int getRecurso() {
        return recurso;
    }
}
