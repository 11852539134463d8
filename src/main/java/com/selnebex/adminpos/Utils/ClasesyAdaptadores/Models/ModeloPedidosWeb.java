/*
 * Wraps one order id; Gson reads the field by reflection and writes it under the key pedido.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

/**
 * One web order id. Gson writes a list of these as the "Monitor" parameter of ObtenerPedidosWebRest.
 */
public class ModeloPedidosWeb {
    private final String pedido;

    public ModeloPedidosWeb(String pedido) {
        this.pedido = pedido;
    }
}
