/*
 * Bundles a comanda, a persona and a basedatos value, all Strings, which are set once in the
 * constructor; the class declares no getters or setters.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class ModeloBuffetTicket {

    private String comanda;
    private String persona;
    private String basedatos;

    public ModeloBuffetTicket(String comanda, String persona, String basedatos) {
        this.comanda = comanda;
        this.persona = persona;
        this.basedatos = basedatos;

    }
}
