/*
 * Holds one ingredient entirely as strings: the values DialogIngredientes edits, plus display
 * names for its measure and classification. Each field has a plain getter and setter with no
 * parsing or checks, so numeric text stays exactly as received.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

public class ModeloIngredientes2 {

    /**
     * Names mirror the POST keys DialogIngredientes sends, from ID through ExistenciaMinima.
     * NombreMedida and DescripcionClasificacion hold labels, and Fecha is carried along as well.
     */
    private String ID, Descripcion, TipoIngrediente, Activo, Inventariar, UnidadMedida, Fecha, Existencia, Costo, Clasificacion,
            BaseDatos, NombreMedida, DescripcionClasificacion, ExistenciaMinima;


    /**
     * If these values are passed to the DialogIngredientes constructor, ID and UnidadMedida must
     * be integer text and Existencia decimal text such as "12.5", since that constructor parses
     * them. Activo and Inventariar count as true there only when exactly "1".
     */
    public ModeloIngredientes2(String id, String descripcion, String tipoIngrediente, String activo, String inventariar,
                               String unidadMedida, String fecha, String existencia, String costo, String clasificacion,
                               String baseDatos, String nombreMedida, String descripcionclasificaciones, String existenciaMinima) {
        this.ID = id;
        this.Descripcion = descripcion;
        this.TipoIngrediente = tipoIngrediente;
        this.Activo = activo;
        this.Inventariar = inventariar;
        this.UnidadMedida = unidadMedida;
        this.Fecha = fecha;
        this.Existencia = existencia;
        this.Costo = costo;
        this.Clasificacion = clasificacion;
        this.BaseDatos = baseDatos;
        this.NombreMedida = nombreMedida;
        this.DescripcionClasificacion = descripcionclasificaciones;
        this.ExistenciaMinima = existenciaMinima;
    }

    /**
     * The text counterpart of the Clasificacion id, stored separately from it.
     */
    public String getDescripcionClasificacion() {
        return DescripcionClasificacion;
    }

    public void setDescripcionClasificacion(String descripcionClasificacion) {
        DescripcionClasificacion = descripcionClasificacion;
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

    public String getTipoIngrediente() {
        return TipoIngrediente;
    }

    public void setTipoIngrediente(String tipoIngrediente) {
        TipoIngrediente = tipoIngrediente;
    }

    public String getActivo() {
        return Activo;
    }

    public void setActivo(String activo) {
        Activo = activo;
    }

    public String getInventariar() {
        return Inventariar;
    }

    public void setInventariar(String inventariar) {
        Inventariar = inventariar;
    }

    public String getUnidadMedida() {
        return UnidadMedida;
    }

    public void setUnidadMedida(String unidadMedida) {
        UnidadMedida = unidadMedida;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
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

    public String getClasificacion() {
        return Clasificacion;
    }

    public void setClasificacion(String clasificacion) {
        Clasificacion = clasificacion;
    }

    public String getBaseDatos() {
        return BaseDatos;
    }

    public void setBaseDatos(String baseDatos) {
        BaseDatos = baseDatos;
    }

    public String getNombreMedida() {
        return NombreMedida;
    }

    public void setNombreMedida(String nombreMedida) {
        NombreMedida = nombreMedida;
    }

    /**
     * Kept as text and may be empty. DialogIngredientes shows and sends the minimum stock as
     * entered, without requiring it.
     */
    public String getExistenciaMinima() {
        return ExistenciaMinima;
    }

    public void setExistenciaMinima(String existenciaMinima) {
        ExistenciaMinima = existenciaMinima;
    }
}
