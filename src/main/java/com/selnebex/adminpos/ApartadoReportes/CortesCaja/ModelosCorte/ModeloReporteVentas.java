/*
 * Carries twenty-two double figures for one report, all passed positionally to the constructor and
 * then read or changed one at a time through getters and setters. Nothing is computed here: no
 * total, balance or cross-check ties the fields together, so any relation between them, such as a
 * sum, must be worked out by the caller. Because every parameter shares the type double, the
 * compiler cannot flag an argument given in the wrong place.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloReporteVentas {
    /**
     * Declared with importe before fondo, while the constructor and accessor pairs put fondo
     * first; only the constructor's order matters to callers.
     */
    private double importe,fondo,
            efectivoentregado,
            ventasefectivo,
            ventastrans,
            ventascheques,
            ventasotros,
            ventasdebito,
            ventascredito,
            propinascredito,
            propinasdebito,
            ventasacredito,
            abonoefectivo,
            abonotrans,
            abonocheque,
            abonootro,
            abonodebito,
            abonocredito,
            retiro,
            gastos,
            devoluciones,
            cuentascobrar;

    /**
     * Twenty-two doubles in a fixed order: fondo, importe, efectivoentregado, then six ventas
     * figures, two propinas, ventasacredito, six abono figures, and finally retiro, gastos,
     * devoluciones and cuentascobrar. A value shifted by one position lands in its neighbour's
     * field and still compiles.
     */
    public ModeloReporteVentas(double fondo, double importe, double efectivoentregado, double ventasefectivo,
                               double ventastrans, double ventascheques, double ventasotros, double ventasdebito,
                               double ventascredito, double propinascredito, double propinasdebito, double ventasacredito,
                               double abonoefectivo, double abonotrans, double abonocheque, double abonootro, double abonodebito,
                               double abonocredito, double retiro, double gastos, double devoluciones, double cuentascobrar) {
        // Each assignment copies the argument unchanged, with no rounding or sign check, so a NaN,
        // a negative or an already-rounded figure is stored exactly as given.
        this.fondo = fondo;
        // As doubles, these figures carry binary rounding into any sum built from them, e.g. 0.1 +
        // 0.2 gives 0.30000000000000004.
        this.importe = importe;
        this.efectivoentregado = efectivoentregado;
        this.ventasefectivo = ventasefectivo;
        this.ventastrans = ventastrans;
        this.ventascheques = ventascheques;
        this.ventasotros = ventasotros;
        this.ventasdebito = ventasdebito;
        this.ventascredito = ventascredito;
        // ventasdebito precedes ventascredito, but this pair runs the other way with
        // propinascredito before propinasdebito, so these four neighbours are the easiest to swap.
        this.propinascredito = propinascredito;
        this.propinasdebito = propinasdebito;
        this.ventasacredito = ventasacredito;
        // The six abono values follow the same sequence as the six ventas values: efectivo, trans,
        // cheque(s), otro(s), debito, credito.
        this.abonoefectivo = abonoefectivo;
        this.abonotrans = abonotrans;
        this.abonocheque = abonocheque;
        this.abonootro = abonootro;
        this.abonodebito = abonodebito;
        this.abonocredito = abonocredito;
        this.retiro = retiro;
        this.gastos = gastos;
        this.devoluciones = devoluciones;
        this.cuentascobrar = cuentascobrar;
    }

    /**
     * Accessor pairs from here follow the constructor's parameter order, fondo first, not the
     * declaration order.
     */
    public double getFondo() {
        return fondo;
    }

    public void setFondo(double fondo) {
        this.fondo = fondo;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public double getEfectivoentregado() {
        return efectivoentregado;
    }

    public void setEfectivoentregado(double efectivoentregado) {
        this.efectivoentregado = efectivoentregado;
    }

    public double getVentasefectivo() {
        return ventasefectivo;
    }

    public void setVentasefectivo(double ventasefectivo) {
        this.ventasefectivo = ventasefectivo;
    }

    public double getVentastrans() {
        return ventastrans;
    }

    public void setVentastrans(double ventastrans) {
        this.ventastrans = ventastrans;
    }

    public double getVentascheques() {
        return ventascheques;
    }

    public void setVentascheques(double ventascheques) {
        this.ventascheques = ventascheques;
    }

    public double getVentasotros() {
        return ventasotros;
    }

    public void setVentasotros(double ventasotros) {
        this.ventasotros = ventasotros;
    }

    public double getVentasdebito() {
        return ventasdebito;
    }

    public void setVentasdebito(double ventasdebito) {
        this.ventasdebito = ventasdebito;
    }

    public double getVentascredito() {
        return ventascredito;
    }

    public void setVentascredito(double ventascredito) {
        this.ventascredito = ventascredito;
    }

    public double getPropinascredito() {
        return propinascredito;
    }

    public void setPropinascredito(double propinascredito) {
        this.propinascredito = propinascredito;
    }

    public double getPropinasdebito() {
        return propinasdebito;
    }

    public void setPropinasdebito(double propinasdebito) {
        this.propinasdebito = propinasdebito;
    }

    public double getVentasacredito() {
        return ventasacredito;
    }

    public void setVentasacredito(double ventasacredito) {
        this.ventasacredito = ventasacredito;
    }

    public double getAbonoefectivo() {
        return abonoefectivo;
    }

    public void setAbonoefectivo(double abonoefectivo) {
        this.abonoefectivo = abonoefectivo;
    }

    public double getAbonotrans() {
        return abonotrans;
    }

    public void setAbonotrans(double abonotrans) {
        this.abonotrans = abonotrans;
    }

    public double getAbonocheque() {
        return abonocheque;
    }

    public void setAbonocheque(double abonocheque) {
        this.abonocheque = abonocheque;
    }

    public double getAbonootro() {
        return abonootro;
    }

    public void setAbonootro(double abonootro) {
        this.abonootro = abonootro;
    }

    public double getAbonodebito() {
        return abonodebito;
    }

    public void setAbonodebito(double abonodebito) {
        this.abonodebito = abonodebito;
    }

    public double getAbonocredito() {
        return abonocredito;
    }

    public void setAbonocredito(double abonocredito) {
        this.abonocredito = abonocredito;
    }

    public double getRetiro() {
        return retiro;
    }

    public void setRetiro(double retiro) {
        this.retiro = retiro;
    }

    public double getGastos() {
        return gastos;
    }

    public void setGastos(double gastos) {
        this.gastos = gastos;
    }

    public double getDevoluciones() {
        return devoluciones;
    }

    public void setDevoluciones(double devoluciones) {
        this.devoluciones = devoluciones;
    }

    /**
     * Like every setter here, this one changes only its own field; since no derived value is
     * stored, nothing else has to be refreshed after a change.
     */
    public double getCuentascobrar() {
        return cuentascobrar;
    }

    public void setCuentascobrar(double cuentascobrar) {
        this.cuentascobrar = cuentascobrar;
    }
}
//ModeloReporteVentas
