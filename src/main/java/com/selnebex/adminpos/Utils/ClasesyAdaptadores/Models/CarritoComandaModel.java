/*
 * Carries one comanda line. When Gson serializes it, the field names become the JSON keys, so
 * renaming a field changes what the server receives.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

/**
 * One line of a comanda as it is sent (as JSON) to the server: person, product, amounts and notes.
 */
public class CarritoComandaModel {

    /**
     * The kiosk's FragmentPagar sends folio and folioPedido as "0" and persona as "1".
     */
    private String folio;
    private String persona;
    /**
     * cantidad, importe and precio are doubles. The kiosk sets importe to cantidad times precio,
     * so 3 at 12.5 gives 37.5.
     */
    private double cantidad;
    private String producto;
    private double importe;
    private String descripcion;
    private String observaciones;
    private String basedatos;
    private double precio;
    private String usuario;
    private String folioPedido;
    private String tipo;

    public CarritoComandaModel(String folio, String persona, double cantidad, String producto, double importe,
                               String descripcion, String observaciones, String basedatos, double precio,
                               String usuario, String folioPedido, String tipo) {
        this.folio = folio;
        this.persona = persona;
        this.cantidad = cantidad;
        this.producto = producto;
        this.importe = importe;
        this.descripcion = descripcion;
        this.observaciones = observaciones;
        this.basedatos = basedatos;
        this.precio = precio;
        this.usuario = usuario;
        this.folioPedido = folioPedido;
        this.tipo = tipo;
    }

    public String getPersona() {
        return persona;
    }

    public double getCantidad() {
        return cantidad;
    }

    public double getImporte() {
        return importe;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
