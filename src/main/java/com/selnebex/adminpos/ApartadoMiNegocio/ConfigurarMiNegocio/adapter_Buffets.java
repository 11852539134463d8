/*
 * Holds one buffet entry's id, description, price and database name as strings. toString joins
 * description and price with two spaces, so "Sopa" and "50" display as "Sopa  50" in any list
 * widget that renders the object.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarMiNegocio;

import androidx.annotation.NonNull;

public class adapter_Buffets {
    String id;
    String descripcion;
    String precio;
    String basedatos;

    public adapter_Buffets(String id, String descripcion, String precio, String basedatos) {
        this.id = id;
        this.descripcion = descripcion;
        this.precio = precio;
        this.basedatos = basedatos;
    }

    public String getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getPrecio() {
        return precio;
    }

    public String getBasedatos() {
        return basedatos;
    }

    @NonNull
    @Override
    public String toString() {
        return descripcion + "  " + precio;
    }


}
