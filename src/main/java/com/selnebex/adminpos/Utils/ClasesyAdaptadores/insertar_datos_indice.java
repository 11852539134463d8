/*
 * Holds four strings (Indice, asunto, alias, estado) with plain get and set access and no checks.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class insertar_datos_indice {

    private String Indice;
    private String asunto;
    private String alias;
    private String estado;

    public insertar_datos_indice(String indice, String asunto, String alias, String estado) {
        // No this is needed because the field Indice and the parameter indice differ in case, so
        // the parameter does not shadow the field.
        Indice = indice;
        this.asunto = asunto;
        this.alias = alias;
        this.estado = estado;
    }

    public String getIndice() {
        return Indice;
    }

    public void setIndice(String indice) {
        // The same case difference lets the setter assign without this.
        Indice = indice;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
