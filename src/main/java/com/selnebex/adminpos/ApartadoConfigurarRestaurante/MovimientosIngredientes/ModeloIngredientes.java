/*
 * Holds one ingredient's data as plain fields with getters and setters, with no checks or logic of
 * its own. Its three constructors each fill a different subset of the fields; any field a
 * constructor skips keeps Java's default, 0 for the int fields, 0.0 for Existencia and null for
 * the strings, until a setter changes it.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

public class ModeloIngredientes {

    private String Observaciones;
    private int Ingrediente,Medida;
    private double Existencia;
    private String Nombre,Fecha,Usuario,Basedatos,NombreMedida;
    private int Cantidad,AgregarDescontar;

    /**
     * Fills everything except Cantidad and AgregarDescontar, which stay 0.
     */
    public ModeloIngredientes(int Ingrediente, double Existencia, int Medida, String nombre, String Fecha,String Usuario,String Basedatos,String NombreMedida) {
        this.Ingrediente = Ingrediente;
        this.Medida = Medida;
        this.Existencia = Existencia;
        this.Nombre = nombre;
        this.Fecha = Fecha;
        this.Usuario=Usuario;
        this.Basedatos=Basedatos;
        this.NombreMedida=NombreMedida;
    }

    /**
     * Leaves Medida at 0 and Fecha and NombreMedida null.
     */
    public ModeloIngredientes(int Ingrediente, double Existencia,String nombre, String Usuario,String Basedatos,int Cantidad,int AgregarDescontar) {

        this.Ingrediente = Ingrediente;
        this.Existencia = Existencia;
        this.Nombre = nombre;
        this.Usuario=Usuario;
        this.Basedatos=Basedatos;
        this.Cantidad=Cantidad;
        this.AgregarDescontar=AgregarDescontar;
    }

    /**
     * Sets only the name and the two ints; Ingrediente and Medida stay 0, Existencia 0.0, and the
     * other strings null.
     */
    public ModeloIngredientes(String nombre,int Cantidad,int AgregarDescontar) {

        this.Nombre = nombre;
        this.Cantidad=Cantidad;
        this.AgregarDescontar=AgregarDescontar;

    }

    public int getIngrediente() {
        return Ingrediente;
    }

    public void setIngrediente(int ingrediente) {
        this.Ingrediente = ingrediente;
    }

    public int getMedida() {
        return Medida;
    }

    public void setMedida(int medida) {
        this.Medida = medida;
    }

    public double getExistencia() {
        return Existencia;
    }

    public void setExistencia(double existencia) {
        this.Existencia = existencia;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        this.Nombre = nombre;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String Fecha) {this.Fecha = Fecha;}

    public String getUsuario(){return Usuario;}

    public void setUsuario(String usuario){this.Usuario=usuario;}

    public String getBasedatos(){return Basedatos;}

    public void setBasedatos(String basedatos){this.Basedatos=basedatos;}

    public String getNombreMedida(){return NombreMedida;}

    public void setNombreMedida(String nombreMedida){this.NombreMedida=nombreMedida;}

    public int getCantidad(){return Cantidad;}

    public void setCantidad(int cantidad){this.Cantidad=cantidad;}

    public int getAgregarDescontar(){return AgregarDescontar;}

    public void setAgregarDescontar(int AgregarDescontar){this.AgregarDescontar=AgregarDescontar;}

}
