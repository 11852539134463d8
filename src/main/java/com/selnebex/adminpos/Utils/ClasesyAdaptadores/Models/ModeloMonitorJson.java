/*
 * Carries a comanda and a cocina value as Strings, set in the constructor and changeable through
 * setters, with no validation of either field.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class ModeloMonitorJson {

    private String comanda;
    private String cocina;

    public ModeloMonitorJson(String comanda, String cocina) {
        this.comanda = comanda;
        this.cocina = cocina;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public String getCocina() {
        return cocina;
    }

    public void setCocina(String cocina) {
        this.cocina = cocina;
    }
}
