/*
 * Holds one ingredient classification as plain strings, with a getter and setter per field and no
 * checks. DialogIngredientes uses getID to match and send the selected classification, and
 * getDescripcion to label its spinner.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

public class ModeloClasificaciones {
    /**
     * All values are kept as text, so ids are compared with equals, not numerically.
     */
    private String ID, Descripcion, Fecha, Terminado, BaseDatos;

    public ModeloClasificaciones(String id, String descripcion, String fecha, String terminado, String baseDatos){
        this.ID = id;
        this.Descripcion = descripcion;
        this.Fecha = fecha;
        this.Terminado = terminado;
        this.BaseDatos = baseDatos;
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

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getTerminado() {
        return Terminado;
    }

    public void setTerminado(String terminado) {
        Terminado = terminado;
    }

    public String getBaseDatos() {
        return BaseDatos;
    }

    public void setBaseDatos(String baseDatos) {
        BaseDatos = baseDatos;
    }
}
