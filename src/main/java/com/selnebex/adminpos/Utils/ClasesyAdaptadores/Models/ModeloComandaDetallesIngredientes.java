/*
 * Pairs a comanda with a folio, both kept as Strings, in a mutable holder with a getter and setter
 * for each field and no checks on the values.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class ModeloComandaDetallesIngredientes {

    private String comanda;
    private String folio;


    public ModeloComandaDetallesIngredientes(String comanda, String folio) {
        this.comanda = comanda;
        this.folio = folio;
    }

    public String getComanda() {
        return comanda;
    }

    public String getFolio() {
        return folio;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }
}
