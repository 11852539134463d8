/*
 * Pairs an idareas value with a nombreArea, both kept as strings, even the id, so numeric
 * comparison or sorting needs parsing first.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class Modelo_Areas {
    String idareas, nombreArea;

    public Modelo_Areas(String idareas, String nombreArea) {
        this.idareas = idareas;
        this.nombreArea = nombreArea;
    }

    public String getIdareas() {
        return idareas;
    }

    public void setIdareas(String idareas) {
        this.idareas = idareas;
    }

    public String getNombreArea() {
        return nombreArea;
    }

    public void setNombreArea(String nombreArea) {
        this.nombreArea = nombreArea;
    }
}
