/*
 * Mutable holder for a classification entry: a numeric ID, a description and a selection value.
 * The selection value is stored as an int rather than a boolean.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

public class ModeloListaClasificaciones {

    /**
     * The class itself puts no limit on which ints seleccionado may hold.
     */
    private int ID,seleccionado;
    private String Descripcion;

    public ModeloListaClasificaciones(int ID, String Descripcion,int seleccionado){
        this.ID=ID;
        this.Descripcion=Descripcion;
        this.seleccionado=seleccionado;
    }

    public int getSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(int seleccionado) {
        this.seleccionado = seleccionado;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }
}
