/*
 * Immutable value for one buffet list entry: id, descripcion, precio and basedatos are set once in
 * the constructor and only read back through getters, with precio held as a double.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarBuffet;

public class ModeloListaBuffet {
    private final int id;
    private final String descripcion;
    private final double precio;
    private final int basedatos;

    public ModeloListaBuffet(int id, String descripcion, double precio, int basedatos) {
        this.id = id;
        this.descripcion = descripcion;
        this.precio = precio;
        this.basedatos = basedatos;
    }

    public int getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getPrecio() {
        return precio;
    }

    public int getBasedatos() {
        return basedatos;
    }
}
