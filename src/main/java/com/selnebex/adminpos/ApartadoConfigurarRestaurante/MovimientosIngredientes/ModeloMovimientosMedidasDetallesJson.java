/*
 * The class has no getters, so its values are read only by reflection, as Gson does, with each
 * field name becoming a JSON key. Every value, cantidad and agregarDescontar included, is carried
 * as a string.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

/** One row of a stock movement as Gson sends it to CrearMovimientosIngredientesDetalles. */
public class ModeloMovimientosMedidasDetallesJson {
    private final String ingrediente, nombre, cantidad, agregarDescontar, basedatos, usuario;

    public ModeloMovimientosMedidasDetallesJson(String ingrediente, String nombre, String cantidad, String agregarDescontar,
                                                String basedatos, String usuario) {
        this.ingrediente = ingrediente;
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.agregarDescontar = agregarDescontar;
        this.basedatos = basedatos;
        this.usuario = usuario;
    }
}
