/*
 * Plain data holder for a paquete record: ten String fields, all set by the constructor and each
 * exposed through a getter and setter. Numeric-looking values such as existencia, costo, IVA and
 * precio1 are kept as text, so any arithmetic needs parsing by the caller, and nothing here
 * validates or converts them.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

public class Paquete {
    private String ID;
    private String Descripcion;
    private String Observaciones;
    private String CodigoBarras;
    private String Clasificacion;
    /**
     * Held as text, unlike the numeric stock read by the catalog adapter.
     */
    private String Existencia;
    private String Costo;
    private String IVA;
    /**
     * A String here, whereas Producto keeps its Precio1 as a double.
     */
    private String Precio1;
    private String Imagen;


    /**
     * Every parameter is a String, so the compiler cannot catch swapped arguments; note that
     * observaciones comes between descripcion and codigoBarras, which differs from the field
     * declaration order.
     */
    public Paquete(String ID, String descripcion,String observaciones, String codigoBarras, String clasificacion, String existencia, String costo, String IVA, String precio1, String imagen) {
        this.ID = ID;
        Descripcion = descripcion;
        Observaciones = observaciones;
        CodigoBarras = codigoBarras;
        Clasificacion = clasificacion;
        Existencia = existencia;
        Costo = costo;
        this.IVA = IVA;
        Precio1 = precio1;
        Imagen = imagen;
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

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public String getCodigoBarras() {
        return CodigoBarras;
    }

    public void setCodigoBarras(String codigoBarras) {
        CodigoBarras = codigoBarras;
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

    public String getCosto() {
        return Costo;
    }

    public void setCosto(String costo) {
        Costo = costo;
    }

    public String getIVA() {
        return IVA;
    }

    public void setIVA(String IVA) {
        this.IVA = IVA;
    }

    public String getPrecio1() {
        return Precio1;
    }

    public void setPrecio1(String precio1) {
        Precio1 = precio1;
    }

    public String getImagen() {
        return Imagen;
    }

    public void setImagen(String imagen) {
        Imagen = imagen;
    }
}
