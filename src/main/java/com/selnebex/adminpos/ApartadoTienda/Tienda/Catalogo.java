/*
 * Holds one catalogue entry, covering title, ID, price string, image route, tax values, a stock
 * value and a type string. Of the three filled constructors, the first leaves existencia at 0, the
 * second stores an integer stock, and the third builds a package entry and is the only one that
 * sets tipo. The remaining methods read or replace single fields.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

public class Catalogo {
    private String Title, Precio, ruta, tipo;
    private int ID;
    private double Iva, Ieps, existencia;

    public Catalogo(){

    }

    /**
     * With this constructor, existencia stays 0.0 and tipo stays null.
     */
    public Catalogo(String title, int id, int cantidad, String ruta, String precio, double iva, double ieps){
        this.Title = title;
        this.Precio = precio;
        this.ID = id;
        this.Iva = iva;
        this.Ieps = ieps;
        this.ruta = ruta;
    }
    public Catalogo(String title, int id, int cantidad, String ruta, String precio, double iva, double ieps, int existencia){
        this.Title = title;
        this.Precio = precio;
        this.ID = id;
        this.Iva = iva;
        this.Ieps = ieps;
        this.ruta = ruta;
        // The int stock is widened to double, so 12 becomes 12.0.
        this.existencia = existencia;
    }

    /**
     * Iva and Ieps stay 0.0 here. Apart from setTipo, this is the only place tipo gets a value.
     */
    public Catalogo(String nombre_paquete, int id_paquete, String precio, String ruta_e, int paquete, double precio_paquete, String tipo) {
        this.Title = nombre_paquete;
        this.ID = id_paquete;
        this.Precio = precio;
        this.ruta = ruta_e;
        this.existencia = precio_paquete;
        this.tipo = tipo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getPrecio() {
        return Precio;
    }

    public void setPrecio(String precio) {
        this.Precio = precio;
    }

    public Double getIva() {
        return Iva;
    }

    public void setIva(Double iva) {
        this.Iva = iva;
    }

    public Double getIeps() {
        return Ieps;
    }

    public void setIeps(Double ieps) {
        this.Ieps = ieps;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public String getRuta() {
        return ruta;
    }
    public double getExistencia() {
        return existencia;
    }

    /**
     * This setter takes an int, so a fractional existencia can only come from the package
     * constructor.
     */
    public void setExistencia(int cantidad) {
        this.existencia = cantidad;
    }
}
