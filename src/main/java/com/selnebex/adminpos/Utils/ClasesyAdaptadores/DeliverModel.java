/*
 * Holds one delivery option as a plain mutable record: an int IdDeliver, a DeliverName, an int
 * BaseDatos, a Usuario string and a whole-number Precio. Nothing is validated or derived; each
 * getter returns what the constructor or its setter last stored.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class DeliverModel {
    int IdDeliver;
    String DeliverName;
    int BaseDatos;
    String Usuario;
    int Precio;

    /**
     * Argument order is id, name, BaseDatos, usuario, precio; id and BaseDatos are both int, so
     * swapping them still compiles.
     */
    public DeliverModel(int idDeliver, String deliverName, int baseDatos, String usuario, int precio) {
        IdDeliver = idDeliver;
        DeliverName = deliverName;
        BaseDatos = baseDatos;
        Usuario = usuario;
        Precio = precio;
    }

    public int getPrecio() {
        return Precio;
    }

    public void setPrecio(int precio) {
        Precio = precio;
    }

    public int getIdDeliver() {
        return IdDeliver;
    }

    public void setIdDeliver(int idDeliver) {
        IdDeliver = idDeliver;
    }

    public String getDeliverName() {
        return DeliverName;
    }

    public void setDeliverName(String deliverName) {
        DeliverName = deliverName;
    }

    public int getBaseDatos() {
        return BaseDatos;
    }

    public void setBaseDatos(int baseDatos) {
        BaseDatos = baseDatos;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }
}
