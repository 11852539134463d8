/*
 * Holds two strings, apps and propios, set by the constructor and replaceable through setters;
 * being text, any figure they carry has to be parsed by the caller before arithmetic.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloResumenRepartos {
    private String apps, propios;

    public ModeloResumenRepartos(String apps, String propios) {
        this.apps = apps;
        this.propios = propios;
    }

    public String getApps() {
        return apps;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public String getPropios() {
        return propios;
    }

    public void setPropios(String propios) {
        this.propios = propios;
    }
}
//ModeloResumenRepartos
