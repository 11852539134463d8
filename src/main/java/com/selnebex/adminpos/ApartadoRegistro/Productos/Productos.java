/*
 * Holds one product or package row as eight strings, which AdaptadorProductos reads to fill a
 * card; numeric values such as stock and price stay strings and are shown as given.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

public class Productos {
    private String ID;
    private String Descripcion;
    private String Existencia;
    private String Precio;
    private String Detalles;
    private String Clasificacion;
    private String Tipo;
    private String Cocina;

    /**
     * Arguments follow the order ID, description, stock, price, details, classification, type,
     * Cocina; all are stored as passed, with no checks, so null or empty values reach the adapter
     * unchanged.
     */
    public Productos(String ID, String descripcion, String existencia, String precio, String detalles, String clasificacion, String tipo, String cocina) {
        this.ID = ID;
        Descripcion = descripcion;
        Existencia = existencia;
        Precio = precio;
        Detalles = detalles;
        Clasificacion = clasificacion;
        Tipo = tipo;
        Cocina = cocina;
    }

    public String getCocina() {
        return Cocina;
    }

    public void setCocina(String cocina) {
        Cocina = cocina;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getExistencia() {
        return Existencia;
    }

    public void setExistencia(String existencia) {
        Existencia = existencia;
    }

    public String getPrecio() {
        return Precio;
    }

    public void setPrecio(String precio) {
        Precio = precio;
    }

    public String getDetalles() {
        return Detalles;
    }

    public void setDetalles(String detalles) {
        Detalles = detalles;
    }

    public String getClasificacion() {
        return Clasificacion;
    }

    public void setClasificacion(String clasificacion) {
        Clasificacion = clasificacion;
    }

    /**
     * AdaptadorProductos treats "1" as a product and any other value as a package.
     */
    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }
}
