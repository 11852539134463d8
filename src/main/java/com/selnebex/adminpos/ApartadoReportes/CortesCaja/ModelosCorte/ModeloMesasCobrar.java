/*
 * Holds four values for a cash-cut line: a total and an amount as doubles, and a product and a
 * description as text. They are set only in the constructor and exposed read-only.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloMesasCobrar {
    private double total;
    private String producto;
    private String descripcion;
    private double importe;

    public ModeloMesasCobrar(double total, String producto, String descripcion, double importe) {
        this.total = total;
        this.producto = producto;
        this.descripcion = descripcion;
        this.importe = importe;
    }

    public double getTotal() {
        return total;
    }

    public String getProducto() {
        return producto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getImporte() {
        return importe;
    }
}
