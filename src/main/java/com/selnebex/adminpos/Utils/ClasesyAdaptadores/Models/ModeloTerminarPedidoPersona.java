/*
 * Identifies one line (renglon) of a comanda for a given persona. All three values are Strings set
 * in the constructor, and each has its own getter and setter.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class ModeloTerminarPedidoPersona {

    private String comanda;
    private String renglon;
    private String persona;

    public ModeloTerminarPedidoPersona(String comanda, String renglon,String persona) {
        this.comanda = comanda;
        this.renglon = renglon;
        this.persona = persona;
    }

    public String getComanda() {
        return comanda;
    }

    public String getRenglon() {
        return renglon;
    }

    public String getPersona() {
        return persona;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }

    public void setPersona(String persona) {
        this.persona = persona;
    }
}
