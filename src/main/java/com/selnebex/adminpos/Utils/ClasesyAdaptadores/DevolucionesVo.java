/*
 * Holds one returnable sale line as four read-only strings.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

/** One line of a sale that can be returned (ActivityDevoluciones, AdapterDevoluciones); all text as the server sends it. */
public class DevolucionesVo {
    /**
     * All four fields are final and kept exactly as given, so a reader must parse numbers such as
     * cantidad and importe itself.
     */
    private final String renglon, nombre, cantidad, importe;

    public DevolucionesVo(String renglon, String nombre, String cantidad, String importe) {
        this.renglon = renglon;
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.importe = importe;
    }

    public String getRenglon() {
        return renglon;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getImporte() {
        return importe;
    }
}
