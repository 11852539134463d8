/*
 * Holds one line of an order cart: description, id, unit price, quantity, thumbnail text and
 * observaciones, plus an optional Tipo, ingredientes count, Total and IngredientesObservaciones
 * list. It computes nothing: every value enters through a constructor or setter and is read back
 * exactly as stored. The three constructors differ only in whether they also set Tipo or
 * ingredientes. None of them sets Total or listaObservaciones.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.IngredientesObservaciones;

import java.util.ArrayList;

public class CarritoComandas
{
    private String descripcion;
    private int id;
    private double precio;
    private double cantidad;
    private String thumbnaill;
    private String observaciones;
    private int ingredientes;
    /**
     * Never derived from precio and cantidad here; it stays 0.0 until setTotal is called.
     */
    private double Total;
    /**
     * Null until setListaObservaciones is called, since no constructor fills it.
     */
    private ArrayList<IngredientesObservaciones> listaObservaciones;
    private String Tipo;

    /**
     * Leaves Tipo null and ingredientes at 0.
     */
    public CarritoComandas(String descripcion, int id, double precio, double cantidad, String thumbnaill, String observaciones) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.cantidad = cantidad;
        this.thumbnaill = thumbnaill;
        this.observaciones= observaciones;
    }

    /**
     * Leaves ingredientes at 0.
     */
    public CarritoComandas(String descripcion, int id, double precio, double cantidad, String thumbnaill, String observaciones,String Tipo) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.cantidad = cantidad;
        this.thumbnaill = thumbnaill;
        this.observaciones= observaciones;
        this.Tipo=Tipo;
    }

    /**
     * Leaves Tipo null.
     */
    public CarritoComandas(String descripcion, int id, double precio, double cantidad, String thumbnaill, String observaciones, int ingredientes)
    {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.cantidad = cantidad;
        this.thumbnaill = thumbnaill;
        this.observaciones= observaciones;
        this.ingredientes=ingredientes;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    /**
     * Boxes the primitive field, so the result is never null; it is 0.0 when setTotal was never
     * called.
     */
    public Double getTotal() {
        return Total;
    }

    public void setTotal(double total) {
        Total = total;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public String getThumbnaill() {
        return thumbnaill;
    }

    public void setThumbnaill(String thumbnaill) {
        this.thumbnaill = thumbnaill;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public int getIngredientes() {
        return ingredientes;
    }

    public void setIngredientes(int ingredientes) {
        this.ingredientes = ingredientes;
    }

    public ArrayList<IngredientesObservaciones> getListaObservaciones() {
        return listaObservaciones;
    }

    public void setListaObservaciones(ArrayList<IngredientesObservaciones> listaObservaciones) {
        this.listaObservaciones = listaObservaciones;
    }
}
