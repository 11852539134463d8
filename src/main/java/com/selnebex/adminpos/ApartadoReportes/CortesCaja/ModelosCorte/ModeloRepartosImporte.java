/*
 * Bundles a deliver string, a double importe and an int interno, all fixed by the constructor and
 * each replaceable on its own through a setter.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloRepartosImporte {
    private String deliver;
    /**
     * Held as double, so summing many rows can show binary rounding: 0.1 + 0.2 yields
     * 0.30000000000000004.
     */
    private double importe;
    private int interno;

    public ModeloRepartosImporte(String deliver, double importe, int interno) {
        this.deliver = deliver;
        this.importe = importe;
        this.interno = interno;
    }

    public String getDeliver() {
        return deliver;
    }

    public void setDeliver(String deliver) {
        this.deliver = deliver;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public int getInterno() {
        return interno;
    }

    public void setInterno(int interno) {
        this.interno = interno;
    }
}
//ModeloRepartosImporte
