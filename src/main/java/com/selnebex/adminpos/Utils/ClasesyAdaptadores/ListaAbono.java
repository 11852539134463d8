/*
 * Keeps three strings, abono, fecha and alias, exactly as given and returns them unchanged;
 * nothing here parses or checks them, so abono stays text and any sum over it must parse it first.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class ListaAbono {

    private String abono;
    private String fecha;
    private String alias;

    public ListaAbono(String abono, String fecha, String alias) {
        this.abono = abono;
        this.fecha = fecha;
        this.alias = alias;
    }

    public String getAbono() {
        return abono;
    }

    public String getFecha() {
        return fecha;
    }

    public String getAlias() {
        return alias;
    }

    public void setAbono(String abono) {
        this.abono = abono;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
