/*
 * Holds one device row: five text fields copied from the web service reply, plus an int flag
 * telling whether it is the selected device.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MercadoPago;

public class ModeloDispositivos {

    private String id;
    /**
     * Kept as text even though the service sends it as a number, so the adapter can display it as
     * is.
     */
    private String pos_id;
    private String store_id;
    private String external_pos_id;
    private String operating_mode;
    /**
     * 1 marks the selected device and 0 any other. It starts at 0 and the activity sets it after
     * loading and on each tap.
     */
    private int seleccion = 0;

    public ModeloDispositivos(String id, String pos_id, String store_id, String external_pos_id, String operating_mode) {
        this.id = id;
        this.pos_id = pos_id;
        this.store_id = store_id;
        this.external_pos_id = external_pos_id;
        this.operating_mode = operating_mode;
    }

    public int getSeleccion() {
        return seleccion;
    }

    public void setSeleccion(int seleccion) {
        this.seleccion = seleccion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPos_id() {
        return pos_id;
    }

    public void setPos_id(String pos_id) {
        this.pos_id = pos_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getExternal_pos_id() {
        return external_pos_id;
    }

    public void setExternal_pos_id(String external_pos_id) {
        this.external_pos_id = external_pos_id;
    }

    public String getOperating_mode() {
        return operating_mode;
    }

    public void setOperating_mode(String operating_mode) {
        this.operating_mode = operating_mode;
    }
}
