/*
 * Pairs an int ID with a description, and offers a static helper that pulls the descriptions out
 * of a list of these pairs.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

import java.util.ArrayList;
import java.util.List;

public class ModeloListaGenerica {
    private int ID;
    private String Descripcion;

    public ModeloListaGenerica(int ID, String descripcion) {
        this.ID = ID;
        Descripcion = descripcion;
    }

    /**
     * Returns a new list of the descriptions in input order; an empty input gives an empty list,
     * and a null list or null element throws NullPointerException.
     */
    public static ArrayList<String> getDescripciones(List<ModeloListaGenerica> list) {
        ArrayList<String> nombresList = new ArrayList<>();

        for (ModeloListaGenerica modelo : list) {
            nombresList.add(modelo.getDescripcion());
        }

        return nombresList;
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
