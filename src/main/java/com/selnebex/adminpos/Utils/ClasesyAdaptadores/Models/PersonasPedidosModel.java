/*
 * Pairs a comanda with a persona, both Strings.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class PersonasPedidosModel {
    /**
     * The fields have package access, so classes in this package can read them directly as well as
     * through the getters.
     */
    String Comanda;
    String Persona;

    public PersonasPedidosModel(String comanda, String persona) {
        Comanda = comanda;
        Persona = persona;
    }

    public String getComanda() {
        return Comanda;
    }

    public void setComanda(String comanda) {
        Comanda = comanda;
    }

    public String getPersona() {
        return Persona;
    }

    public void setPersona(String persona) {
        Persona = persona;
    }
}
