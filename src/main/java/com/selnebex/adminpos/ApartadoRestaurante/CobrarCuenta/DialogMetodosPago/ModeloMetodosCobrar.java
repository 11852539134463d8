/*
 * Pairs a payment method's ID and name with an amount. The ID and amount can be replaced after
 * construction through setters, while the name stays as built. The amount is a double, so totals
 * summed from it are floating-point.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago;

/**
 * A payment method and the amount paid with it; sent as JSON (MetodosPago) with the sale.
 */
public class ModeloMetodosCobrar {

    private int ID;
    private String Nombre;
    private double Importe;

    public ModeloMetodosCobrar(int ID, String nombre, double importe) {
        this.ID = ID;
        Nombre = nombre;
        Importe = importe;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNombre() {
        return Nombre;
    }

    public double getImporte() {
        return Importe;
    }

    public void setImporte(double importe) {
        Importe = importe;
    }
}
