/*
 * Holds five text values for a company: RFC, name, representative, phone and address. The
 * constructor sets all five together, and each can be read and replaced through its own getter and
 * setter. No value is checked; whatever the constructor or a setter receives, including null, is
 * returned unchanged.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

public class ModeloEmpresa {

    private String RFC;
    private String Empresa;
    private String Representante;
    private String Telefono;
    private String Direccion;

    public ModeloEmpresa(String RFC, String Empresa, String Representante, String Telefono, String Direccion) {
        this.RFC = RFC;
        this.Empresa = Empresa;
        this.Representante = Representante;
        this.Telefono = Telefono;
        this.Direccion = Direccion;
    }

    public String getRFC() {
        return RFC;
    }

    public void setRFC(String RFC) {
        this.RFC = RFC;
    }

    public String getEmpresa() {
        return Empresa;
    }

    public void setEmpresa(String empresa) {
        Empresa = empresa;
    }

    public String getRepresentante() {
        return Representante;
    }

    public void setRepresentante(String representante) {
        Representante = representante;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }
}
