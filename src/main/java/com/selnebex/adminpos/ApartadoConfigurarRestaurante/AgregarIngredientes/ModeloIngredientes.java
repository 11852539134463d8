/*
 * Holds one ingredient with typed values: integer ids for the ingredient and its measure, a double
 * stock, and text for the rest. Each value is exposed through a plain getter and setter with no
 * validation.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

public class ModeloIngredientes{

    /**
     * Both are ids; they change only through the constructor or the setters.
     */
    private int ingrediente, medida;
    private double existencia;
    /**
     * nombreMedida is the display name kept alongside the numeric medida id.
     */
    private String nombre, fecha, usuario, basedatos, nombreMedida;

    /**
     * The argument order puts existencia before medida, unlike the field declarations. Because an
     * int widens to double, swapping the two int-valued arguments still compiles.
     */
    public ModeloIngredientes(int ingrediente,  double existencia, int medida, String nombre, String fecha,
                              String usuario, String basedatos, String nombreMedida){
        this.ingrediente = ingrediente;
        this.medida = medida;
        this.existencia = existencia;
        this.nombre = nombre;
        this.fecha = fecha;
        this.usuario = usuario;
        this.basedatos = basedatos;
        this.nombreMedida = nombreMedida;
    }

    public int getIngrediente() {
        return ingrediente;
    }

    public void setIngrediente(int ingrediente) {
        this.ingrediente = ingrediente;
    }

    public int getMedida() {
        return medida;
    }

    public void setMedida(int medida) {
        this.medida = medida;
    }

    public double getExistencia() {
        return existencia;
    }

    public void setExistencia(double existencia) {
        this.existencia = existencia;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getBasedatos() {
        return basedatos;
    }

    public void setBasedatos(String basedatos) {
        this.basedatos = basedatos;
    }

    public String getNombreMedida() {
        return nombreMedida;
    }

    public void setNombreMedida(String nombreMedida) {
        this.nombreMedida = nombreMedida;
    }
}
