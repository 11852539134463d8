/*
 * Holds one stored address with its identifier, street, interior and exterior numbers, colonia,
 * municipio, postal code, cross streets and reference, plus two integers: a changeable selection
 * value and a fixed BaseDatos value. Street, colonia, postal code, reference and selection have
 * setters. All other fields are final and set only by the constructor.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

public class ModeloDireccion {
    private final String DireccionID;
    private final String NumeroInterior;
    private final String NumeroExterior;
    private final String Municipio;
    private final String EntreCalles;
    /**
     * Fixed at construction and only readable afterwards; the class gives it no range or meaning.
     */
    private final int BaseDatos;
    private String Calle;
    private String Colonia;
    private String CP;
    private String Referencia;
    /**
     * The one mutable integer; setSeleccion accepts any int, as nothing here checks its value.
     */
    private int seleccion;

    /**
     * The interior number comes before the exterior one here, the reverse of
     * ModeloClientesDeliver; both are Strings, so mixing up the order compiles without error.
     */
    public ModeloDireccion(String direccionID, String calle, String numeroInterior, String numeroExterior, String colonia, String municipio, String cp, String entreCalles, String referencia, int seleccion, int baseDatos) {
        DireccionID = direccionID;
        Calle = calle;
        NumeroInterior = numeroInterior;
        NumeroExterior = numeroExterior;
        Colonia = colonia;
        Municipio = municipio;
        CP = cp;
        EntreCalles = entreCalles;
        Referencia = referencia;
        this.seleccion = seleccion;
        this.BaseDatos = baseDatos;
    }

    public int getBaseDatos() {
        return BaseDatos;
    }

    public String getDireccionID() {
        return DireccionID;
    }

    public int getSeleccion() {
        return seleccion;
    }

    public void setSeleccion(int seleccion) {
        this.seleccion = seleccion;
    }

    public String getCalle() {
        return Calle;
    }

    public void setCalle(String calle) {
        Calle = calle;
    }

    public String getNumeroInterior() {
        return NumeroInterior;
    }

    public String getNumeroExterior() {
        return NumeroExterior;
    }

    public String getColonia() {
        return Colonia;
    }

    public void setColonia(String colonia) {
        Colonia = colonia;
    }

    public String getMunicipio() {
        return Municipio;
    }

    public String getCP() {
        return CP;
    }

    public void setCP(String CP) {
        this.CP = CP;
    }

    public String getEntreCalles() {
        return EntreCalles;
    }

    public String getReferencia() {
        return Referencia;
    }

    public void setReferencia(String referencia) {
        Referencia = referencia;
    }
}
