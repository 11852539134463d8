/*
 * Holds one discount amount of a cash cut, fixed at construction since there is no setter.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloDescuentos {
    private double descuento;

    public ModeloDescuentos(double descuento) {
        this.descuento = descuento;
    }

    public double getDescuento() {
        return descuento;
    }
}
