/*
 * Holds one ingredient observation for a cart item: folio identifies it, ingrediente is its text
 * and seleccionado marks whether it was chosen. FragmentPedidos.CrearComanda sends the folio of
 * each entry whose getSeleccionado() returns true.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

public class IngredientesObservaciones {

    private String folio;
    private String ingrediente;
    /**
     * Mutable, so a selection screen can toggle it before the order is submitted.
     */
    private boolean seleccionado;


// Constructor


    public IngredientesObservaciones(String folio, String ingrediente, boolean seleccionado) {
        this.folio = folio;
        this.ingrediente = ingrediente;
        this.seleccionado = seleccionado;
    }

    // Getters
    public String getFolio() {
        return folio;
    }

    public String getIngrediente() {
        return ingrediente;
    }

    public boolean getSeleccionado() {
        return seleccionado;
    }

    // Setters
    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setIngrediente(String ingrediente) {
        this.ingrediente = ingrediente;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }
}
