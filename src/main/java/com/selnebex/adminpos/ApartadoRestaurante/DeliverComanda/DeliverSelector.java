/*
 * Holds one courier option: a fixed id and name, a changeable flag that the selector adapter draws
 * as chosen, and interno and precio values.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

public class DeliverSelector {

    private final int IdDeliver;
    private final String DeliverName;
    /**
     * Read through both isBandera and getBandera, which return the same field.
     */
    private boolean Bandera;
    /**
     * The adapter labels 0 as an app courier and 1 as an own courier.
     */
    private int Interno;
    private int Precio;

    public DeliverSelector(int idDeliver, String name, boolean bandera, int interno, int precio) {
        this.IdDeliver = idDeliver;
        this.DeliverName = name;
        this.Bandera = bandera;
        this.Interno = interno;
        this.Precio = precio;
    }

    public int getPrecio() {
        return Precio;
    }

    public void setPrecio(int precio) {
        Precio = precio;
    }

    public boolean isBandera() {
        return Bandera;
    }

    public int getInterno() {
        return Interno;
    }

    public void setInterno(int interno) {
        Interno = interno;
    }

    public int getIdDeliver() {
        return IdDeliver;
    }

    public String getDeliverName() {
        return DeliverName;
    }

    public boolean getBandera() {
        return Bandera;
    }

    public void setBandera(boolean bandera) {
        Bandera = bandera;
    }
}
