/*
 * Holds one shopping-cart line: title, price, total and thumbnail as strings, quantity and two tax
 * values as doubles, plus an ID, a type and a package ID. The nine-argument constructor takes the
 * type from the caller and copies the ID into Paquete only for type 2. The eight-argument
 * constructor fixes the type at 1 and leaves Paquete at its int default of 0. The remaining
 * methods read or replace single fields.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

public class Carrito {
    private String Titlee, Precioo, Totall, Thumbnaill;
    private double Cantidadd, Iva, Ieps;
    int ID;
    int Tipo;
    int Paquete;

    public Carrito(){}

    public Carrito(String title, String precio, double cantidad, String thumbnail, String total, int id, double iva, double ieps, int tipo){
        this.Titlee = title;
        this.Precioo = precio;
        this.Cantidadd = cantidad;
        this.Totall = total;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Thumbnaill = thumbnail;
        this.ID = id;
        this.Tipo = tipo;
        // Type 2 marks a package line. For example, tipo 2 with id 15 gives Paquete 15, and any
        // other tipo gives 0.
        if (tipo==2){
            this.Paquete = id;
        }else {
            this.Paquete = 0;
        }
    }
    public Carrito(String title, String precio, double cantidad, String thumbnail, String total, int id, double iva, double ieps){
        this.Titlee = title;
        this.Precioo = precio;
        this.Cantidadd = cantidad;
        this.Totall = total;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Thumbnaill = thumbnail;
        this.ID = id;
        // Paquete is not assigned here, so it stays 0, the same value a non-package line gets from
        // the other constructor.
        this.Tipo = 1;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }

    public String getTitle() {
        return Titlee;
    }

    public void setTitle(String title) {
        this.Titlee = title;
    }

    public String getPrecio() {
        return Precioo;
    }

    public void setPrecio(String precio) {
        this.Precioo = precio;
    }
    /**
     * Boxes the primitive Iva into a Double for callers.
     */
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

    public double getCantidad() {
        return Cantidadd;
    }

    public void setCantidad(double cantidad) {
        this.Cantidadd = cantidad;
    }

    public String getTotal() {
        return Totall;
    }

    public void setTotal(String total) {
        this.Totall = total;
    }
    public String getThumbnail() {
        return Thumbnaill;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }
}
