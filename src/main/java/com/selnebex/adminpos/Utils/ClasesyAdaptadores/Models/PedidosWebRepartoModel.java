/*
 * Holds one delivery order as fixed text fields plus a list of row strings. All references are set
 * once in the constructor and handed out unchanged by the getters.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

import java.util.ArrayList;

/**
 * One web order as the delivery monitor shows it: customer, address, date, its rows (renglon) and
 * the product lines as one text (cuerpo).
 */
public class PedidosWebRepartoModel {
    private final String pedido, nombreUsuario, celular, direccion, referencia, fecha, cuerpo;
    /**
     * The field is final, but the list is stored by reference rather than copied. A caller's later
     * changes to the list show through getRenglon, and anyone holding the returned list can change
     * it.
     */
    private final ArrayList<String> renglon;

    public PedidosWebRepartoModel(String pedido, String nombreUsuario, String celular, String direccion, String referencia,
                                  String fecha, ArrayList<String> renglon, String cuerpo) {
        this.pedido = pedido;
        this.nombreUsuario = nombreUsuario;
        this.celular = celular;
        this.direccion = direccion;
        this.referencia = referencia;
        this.fecha = fecha;
        this.renglon = renglon;
        this.cuerpo = cuerpo;
    }

    public String getPedido() {
        return pedido;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public String getCelular() {
        return celular;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getFecha() {
        return fecha;
    }

    public ArrayList<String> getRenglon() {
        return renglon;
    }

    public String getCuerpo() {
        // The product lines come pre-joined into one string here, separate from the per-row list.
        return cuerpo;
    }
}
