/*
 * Holds one recipe ingredient as nine values with getters and setters, with no checks or
 * conversions. Only tipomateria is an int. AdaptadorRecetas reads tipomateria as 0 for required
 * and 1 for optional, and shows nombre, descontar and unidad as the row's text.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos;

public class CarritoRecetas {
    private String ingrediente;
    private String producto;
    private String nombre;
    private int tipomateria;
    private String descontar;
    private String modifico;
    private String basedatos;
    private String unidad;
    private String desactivar;


    /**
     * Arguments are stored in declaration order. Eight of them are Strings, so swapping two at a
     * call site still compiles and silently mixes the fields.
     */
    public CarritoRecetas(String ingrediente, String producto, String nombre, int tipomateria, String descontar, String modifico, String basedatos, String unidad, String desactivar) {
        this.ingrediente = ingrediente;
        this.producto = producto;
        this.nombre = nombre;
        this.tipomateria = tipomateria;
        this.descontar = descontar;
        this.modifico = modifico;
        this.basedatos = basedatos;
        this.unidad = unidad;
        this.desactivar = desactivar;

    }

    public String getIngrediente() {
        return ingrediente;
    }

    public String getProducto() {
        return producto;
    }

    public String getNombre() {
        return nombre;
    }

    public int getTipomateria() {
        return tipomateria;
    }

    /**
     * Returned as text. AdaptadorRecetas puts it straight into the quantity view.
     */
    public String getDescontar() {
        return descontar;
    }

    public String getModifico() {
        return modifico;
    }

    public String getBasedatos() {
        return basedatos;
    }

    public String getUnidad() {
        return unidad;
    }

    public String getDesactivar() {
        return desactivar;
    }

    public void setIngrediente(String ingrediente) {
        this.ingrediente = ingrediente;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Any int is accepted. Values other than 0 and 1 get no label in AdaptadorRecetas.
     */
    public void setTipomateria(int tipomateria) {
        this.tipomateria = tipomateria;
    }

    public void setDescontar(String descontar) {
        this.descontar = descontar;
    }

    public void setModifico(String modifico) {
        this.modifico = modifico;
    }

    public void setBasedatos(String basedatos) {
        this.basedatos = basedatos;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public void setDesactivar(String desactivar) {
        this.desactivar = desactivar;
    }
}
