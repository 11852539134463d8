/*
 * Holds a client's ID, business name and alias as strings; the constructor sets them and setters
 * can change them.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

/**
 * Plain holder with no validation; fields keep whatever values are passed in.
 */
public class ModeloClientes {

    private String Id;
    private String RazonSocial;
    private String Alias;

    public  ModeloClientes(String Id, String RazonSocial, String Alias){
        this.Id = Id;
        this.RazonSocial = RazonSocial;
        this.Alias = Alias;
    }


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getRazonSocial() {
        return RazonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        RazonSocial = razonSocial;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }
}
