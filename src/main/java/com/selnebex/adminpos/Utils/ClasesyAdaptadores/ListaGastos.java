/*
 * Keeps three strings, gasto, fecha and usuario, exactly as given; there is no parsing or
 * checking, so gasto remains text and callers must parse it before doing any arithmetic with it.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class ListaGastos {

    private String gasto;
    private String fecha;
    private String usuario;

    public ListaGastos(String gasto, String fecha, String usuario) {
        this.gasto = gasto;
        this.fecha = fecha;
        this.usuario = usuario;
    }

    public String getGasto() {
        return gasto;
    }

    public String getFecha() {
        return fecha;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setGasto(String gasto) {
        this.gasto = gasto;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
