/*
 * A plain holder for eight String totals of a cut range, set together through the constructor and
 * exposed through getters and setters. No values are parsed, checked or computed here. Amounts are
 * kept as text, so callers must convert them before doing arithmetic.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteCortes;

public class ModeloTotales_RangoCortes {
    /**
     * The fields have package visibility, so classes in this package can read or change them
     * directly without going through the setters.
     */
    String inicio;
    String cerro;
    String efectivoentregado;
    String tdebito;
    String tcredito;
    String pcredito;
    String pdebito;
    String efectivoreal;


    /**
     * All eight parameters are Strings, so the compiler cannot catch a swapped pair. Callers must
     * pass them in exactly this order, from inicio through efectivoreal.
     */
    public ModeloTotales_RangoCortes(String inicio, String cerro, String efectivoentregado, String tdebito, String tcredito, String pcredito, String pdebito, String efectivoreal) {
        this.inicio = inicio;
        this.cerro = cerro;
        this.efectivoentregado = efectivoentregado;
        this.tdebito = tdebito;
        this.tcredito = tcredito;
        this.pcredito = pcredito;
        this.pdebito = pdebito;
        this.efectivoreal = efectivoreal;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getCerro() {
        return cerro;
    }

    public void setCerro(String cerro) {
        this.cerro = cerro;
    }

    public String getEfectivoentregado() {
        return efectivoentregado;
    }

    public void setEfectivoentregado(String efectivoentregado) {
        this.efectivoentregado = efectivoentregado;
    }

    public String getTdebito() {
        return tdebito;
    }

    public void setTdebito(String tdebito) {
        this.tdebito = tdebito;
    }

    public String getTcredito() {
        return tcredito;
    }

    public void setTcredito(String tcredito) {
        this.tcredito = tcredito;
    }

    public String getPcredito() {
        return pcredito;
    }

    public void setPcredito(String pcredito) {
        this.pcredito = pcredito;
    }

    public String getPdebito() {
        return pdebito;
    }

    public void setPdebito(String pdebito) {
        this.pdebito = pdebito;
    }

    public String getEfectivoreal() {
        return efectivoreal;
    }

    public void setEfectivoreal(String efectivoreal) {
        this.efectivoreal = efectivoreal;
    }
}
