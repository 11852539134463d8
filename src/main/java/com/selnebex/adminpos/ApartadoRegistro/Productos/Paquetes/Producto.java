/*
 * Mutable data holder for one product in a package. AdaptadorProductoPaquetes reads it to fill its
 * cards, and ModificarProducto rewrites its cantidad in place. Precio1 is a double, while
 * existencia and cantidad are Strings that are shown directly in TextViews, so they are never
 * parsed here.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

public class Producto {
    /**
     * The field shares the class name; in assignments such as Producto = producto, the name refers
     * to this field.
     */
    private String Producto;
    private String Descripcion;
    private String Marca;
    private String Proveedor;
    private String Clasificacion;
    private String Existencia;
    private double Precio1;
    private String Observaciones;
    private String Imagen;
    /**
     * Text entered by the user in ModificarProducto, trimmed but not checked, so it may be empty
     * or non-numeric.
     */
    private String Cantidad;
    /**
     * Shown as the classification on the card, while Clasificacion itself is not displayed by the
     * adapter.
     */
    private String DesClasificacion;

    /**
     * Eleven positional arguments, with precio1 the only non-String; swapping any two String
     * arguments compiles without error.
     */
    public Producto(String producto, String descripcion, String marca, String proveedor, String clasificacion, String existencia, double precio1, String observaciones, String imagen, String cantidad, String DesClasificacion) {
        Producto = producto;
        Descripcion = descripcion;
        Marca = marca;
        Proveedor = proveedor;
        Clasificacion = clasificacion;
        Existencia = existencia;
        Precio1 = precio1;
        Observaciones = observaciones;
        Imagen = imagen;
        Cantidad = cantidad;
        this.DesClasificacion = DesClasificacion;
    }

    public String getDesClasificacion() {
        return DesClasificacion;
    }

    public void setDesClasificacion(String DesClasificacion) {
        this.DesClasificacion = DesClasificacion;
    }

    public String getCantidad() {
        return Cantidad;
    }

    /**
     * ModificarProducto calls this with the trimmed field text just before passing the object to
     * its listener.
     */
    public void setCantidad(String cantidad) {
        Cantidad = cantidad;
    }

    public String getProducto() {
        return Producto;
    }

    public void setProducto(String producto) {
        Producto = producto;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getMarca() {
        return Marca;
    }

    public void setMarca(String marca) {
        Marca = marca;
    }

    public String getProveedor() {
        return Proveedor;
    }

    public void setProveedor(String proveedor) {
        Proveedor = proveedor;
    }

    public String getClasificacion() {
        return Clasificacion;
    }

    public void setClasificacion(String clasificacion) {
        Clasificacion = clasificacion;
    }

    public String getExistencia() {
        return Existencia;
    }

    public void setExistencia(String existencia) {
        Existencia = existencia;
    }

    public double  getPrecio1() {
        return Precio1;
    }

    public void setPrecio1(double precio1) {
        Precio1 = precio1;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public String getImagen() {
        return Imagen;
    }

    public void setImagen(String imagen) {
        Imagen = imagen;
    }
}
