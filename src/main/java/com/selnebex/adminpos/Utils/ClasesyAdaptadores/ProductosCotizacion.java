/*
 * Holds one product: imagen and descripion strings, double precio, iva and ieps values and an int
 * id. The class only stores these; it never applies iva or ieps to precio, so any total that uses
 * them has to be computed by the caller.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class ProductosCotizacion {

    private String imagen;
    private String descripion;
    private double precio;
    private double iva;
    private double ieps;
    private int id;

    /**
     * Leaves imagen and descripion null and every number at 0 until setters fill them.
     */
    public ProductosCotizacion(){

    }
    /**
     * Argument order is imagen, descripion, precio, iva, ieps, id; the three doubles can be
     * swapped without a compile error.
     */
    public ProductosCotizacion(String imagen, String descripion, double precio,double iva,double ieps, int id) {
        this.imagen = imagen;
        this.descripion = descripion;
        this.precio = precio;
        this.iva = iva;
        this.ieps = ieps;
        this.id = id;
    }

    public String getImagen() {
        return imagen;
    }

    public String getDescripion() {
        return descripion;
    }

    public double getPrecio() {
        return precio;
    }

    public double getIva() {
        return iva;
    }

    public double getIeps() {
        return ieps;
    }

    public int getId() { return id; }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public void setDescripion(String descripion) {
        this.descripion = descripion;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public void setIeps(double ieps) {
        this.ieps = ieps;
    }

    public void setId(int id) { this.id = id; }
}
