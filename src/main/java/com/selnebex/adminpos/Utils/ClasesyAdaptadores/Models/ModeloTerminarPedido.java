/*
 * Identifies one line (renglon) of a comanda, both held as Strings, with a getter and setter for
 * each and no checks on the values.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class ModeloTerminarPedido {
    private String comanda;
    private String renglon;

    public ModeloTerminarPedido(String comanda, String renglon){
        this.comanda = comanda;
        this.renglon = renglon;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public String getRenglon() {
        return renglon;
    }

    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }
}
