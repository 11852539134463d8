/*
 * Holder for one entry's fecha, almacen, proveedor, importe, usuario and observaciones, all
 * Strings. It is filled either by the six-argument constructor or by the setters after the empty
 * constructor.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosentradafragmentuno {

    private String fecha;
    private String almacen;
    private String proveedor;
    /**
     * importe is text, so summing amounts requires parsing, and text that is not a number is not
     * rejected here.
     */
    private String importe;
    private String usuario;
    private String observaciones;

    /**
     * Every field stays null until assigned, so code that displays the getters' values must handle
     * null.
     */
    public datosentradafragmentuno(){

    }

    /**
     * The six Strings are assigned in parameter order; swapped arguments still compile but land in
     * the wrong fields.
     */
    public datosentradafragmentuno (String fecha, String almacen, String proveedor, String importe, String usuario, String observaciones){
        this.fecha=fecha;
        this.almacen=almacen;
        this.proveedor=proveedor;
        this.importe=importe;
        this.usuario=usuario;
        this.observaciones=observaciones;
    }

    public void setFecha(String fecha){
        this.fecha=fecha;
    }

    public String getFecha(){
        return fecha;
    }

    public void setAlmacen(String almacen){
        this.almacen=almacen;
    }

    public String getAlmacen(){
        return almacen;
    }

    public void setProveedor(String proveedor){
        this.proveedor=proveedor;
    }

    public String getProveedor(){
        return proveedor;
    }

    public void setImporte(String importe){
        this.importe=importe;
    }

    public String getImporte(){
        return importe;
    }

    public void setUsuario(String usuario){
        this.usuario=usuario;
    }

    public String getUsuario(){
        return usuario;
    }

    public void setObservaciones(String observaciones){
        this.observaciones=observaciones;
    }

    public String getObservaciones(){
        return observaciones;
    }

}
