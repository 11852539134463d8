/*
 * Holds one payment toward an account in a cash cut: date, account, amount, alias and reference.
 * Only the amount is numeric; the date stays as the text given. The constructor sets all five, and
 * nothing changes them later.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloReporteAbonos {
    private String fecha;
    private String cuenta;
    private double importe;
    private String alias;
    private String referencia;

    public ModeloReporteAbonos(String fecha, String cuenta, double importe, String alias, String referencia) {
        this.fecha = fecha;
        this.cuenta = cuenta;
        this.importe = importe;
        this.alias = alias;
        this.referencia = referencia;
    }

    public String getFecha() {
        return fecha;
    }

    public String getCuenta() {
        return cuenta;
    }

    public double getImporte() {
        return importe;
    }

    public String getAlias() {
        return alias;
    }

    public String getReferencia() {
        return referencia;
    }
}
