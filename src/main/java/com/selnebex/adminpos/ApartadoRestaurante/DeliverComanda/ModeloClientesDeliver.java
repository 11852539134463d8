/*
 * Holds one delivery customer's name, phone, reference note, optional identifier and a single
 * address made of street, exterior and interior numbers, colonia, postal code, locality and cross
 * streets. The two constructors differ only in whether the identifier is supplied. The address
 * parts are final and have no setters, so after construction only the name, phone and reference
 * can change.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

public class ModeloClientesDeliver {
    /**
     * Address parts are assigned once by whichever constructor runs; replacing an address means
     * building a new object.
     */
    private final String Fis_Calle;
    private final String Fis_NoExterior;
    private final String Fis_NoInterior;
    private final String Fis_Colonia;
    private final String Fis_CodigoPostal;
    private final String Fis_Localidad;
    private final String Entre_Calles;
    private String Nombre;
    private String Telefono;
    private String Referencia;
    /**
     * Left null when the constructor without an identifier is used, so getIDCliente can return
     * null.
     */
    private String IDCliente;

    /**
     * Builds a customer without an identifier. Arguments are name, phone, then the address parts
     * with the exterior number before the interior one, and the reference last; all are Strings,
     * so a swapped pair compiles silently.
     */
    public ModeloClientesDeliver(String nombre, String telefono, String fis_Calle, String fis_NoExterior, String fis_NoInterior, String fis_Colonia, String fis_CodigoPostal, String fis_Localidad, String entre_Calles, String referencia) {
        Nombre = nombre;
        Telefono = telefono;
        Fis_Calle = fis_Calle;
        Fis_NoExterior = fis_NoExterior;
        Fis_NoInterior = fis_NoInterior;
        Fis_Colonia = fis_Colonia;
        Fis_CodigoPostal = fis_CodigoPostal;
        Fis_Localidad = fis_Localidad;
        Entre_Calles = entre_Calles;
        Referencia = referencia;
    }

    /**
     * Same layout as the other constructor with the identifier added as the first argument, so
     * callers must count positions carefully, e.g. the eleventh argument is the reference.
     */
    public ModeloClientesDeliver(String idCliente, String clienteNombre, String clienteTelefono, String fis_Calle, String fis_NoExterior, String fis_NoInterior, String fis_Colonia, String fis_CodigoPostal, String fis_Localidad,String entre_Calles, String clienteReferencia) {
        IDCliente = idCliente;
        Nombre = clienteNombre;
        Telefono = clienteTelefono;
        Fis_Calle = fis_Calle;
        Fis_NoExterior = fis_NoExterior;
        Fis_NoInterior = fis_NoInterior;
        Fis_Colonia = fis_Colonia;
        Fis_CodigoPostal = fis_CodigoPostal;
        Fis_Localidad = fis_Localidad;
        Entre_Calles = entre_Calles;
        Referencia = clienteReferencia;
    }

    /**
     * Returns null for customers built without an identifier.
     */
    public String getIDCliente() {
        return IDCliente;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public String getFis_Calle() {
        return Fis_Calle;
    }

    public String getFis_NoExterior() {
        return Fis_NoExterior;
    }

    public String getFis_NoInterior() {
        return Fis_NoInterior;
    }

    public String getFis_Colonia() {
        return Fis_Colonia;
    }

    public String getFis_CodigoPostal() {
        return Fis_CodigoPostal;
    }

    public String getFis_Localidad() {
        return Fis_Localidad;
    }

    public String getEntre_Calles() {
        return Entre_Calles;
    }

    public String getReferencia() {
        return Referencia;
    }

    public void setReferencia(String referencia) {
        Referencia = referencia;
    }
}
