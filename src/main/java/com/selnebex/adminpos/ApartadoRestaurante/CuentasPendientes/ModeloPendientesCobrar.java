/*
 * Holds one pending account as six strings already in the form used for display or for sending
 * back: comanda, mesero, mesa, idmesa, Fecha and Importe. The constructor is package-private, so
 * only classes in this package create instances; setters allow later edits.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CuentasPendientes;

public class ModeloPendientesCobrar {
    /**
     * PendientesCobrar_Mesas fills mesa from the response's NombreMesa and idmesa from Mesa; only
     * mesa is shown in the list.
     */
    private String comanda, mesero, mesa, idmesa, Fecha, Importe;


    ModeloPendientesCobrar(String comanda, String mesero, String mesa, String idmesa, String Fecha, String Importe) {
        this.comanda = comanda;
        this.mesero = mesero;
        this.mesa = mesa;
        this.idmesa = idmesa;
        this.Fecha = Fecha;
        this.Importe = Importe;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getImporte() {
        return Importe;
    }

    public void setImporte(String importe) {
        Importe = importe;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public String getMesero() {
        return mesero;
    }

    public void setMesero(String mesero) {
        this.mesero = mesero;
    }

    public String getMesa() {
        return mesa;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    public String getIdmesa() {
        return idmesa;
    }

    public void setIdmesa(String idmesa) {
        this.idmesa = idmesa;
    }
}
