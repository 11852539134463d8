/*
 * Holds a sold bill for ticket printing: header amounts as text, the payment methods and the bill
 * lines. The two constructors serve two uses. The full one carries cash received, change and a
 * delivery turn. The invoice-listing one sets those three to zero and adds the invoice folio.
 * getVentas flattens the lines into the list of triples that the ticket formats take. Both lists
 * are stored as passed, so later changes made by the caller show through the getters.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import java.util.ArrayList;

/**
 * A sold bill as printed on its ticket: header data, payment methods and lines.
 */
public class ModeloTicket {

    private String Cuenta;
    private String Folio;
    private String Fecha;
    private String Mesa;
    private String Mesero;
    private String FormaPago;
    /**
     * Subtotal, Iva, Ieps, Descuento and Total are kept as text exactly as received; nothing here
     * parses or checks them.
     */
    private String Subtotal;
    private String Iva;
    private String Ieps;
    private String Descuento;
    private String Total;
    private String Usuario;
    private String NombreCliente;
    private String IDCliente;
    private String IDDeliver;
    private String NombreDeliver;
    private String Area;
    private String Comanda;
    /**
     * Both lists are kept by reference, and the getters return those same objects.
     */
    private ArrayList<ModeloMetodosPago> ModeloMetodosPagos;
    private ArrayList<ModeloTicketDetalles> ModeloTicketDetalles;
    /**
     * Cambio and Efectivo are the only numeric amounts, and both are 0 when the invoice
     * constructor builds the object.
     */
    private double Cambio;
    private double Efectivo;
    private int TurnoDeliver;
    /**
     * Only the invoice constructor sets this, so it is null for tickets built with the full
     * constructor.
     */
    private String FolioTicketFactura;

    public ModeloTicket(String cuenta, String folio, String fecha, String mesa, String mesero, String formaPago, String subtotal, String iva, String ieps, String descuento, String total, String usuario, String nombreCliente, String iDCliente, String iDDeliver, String nombreDeliver, String area, String comanda, ArrayList<ModeloMetodosPago> modeloMetodosPagos, ArrayList<ModeloTicketDetalles> modeloTicketDetalles, double cambio, double efectivo, int turnoDeliver) {
        this.Cuenta = cuenta;
        this.Folio = folio;
        this.Fecha = fecha;
        this.Mesa = mesa;
        this.Mesero = mesero;
        this.FormaPago = formaPago;
        this.Subtotal = subtotal;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Descuento = descuento;
        this.Total = total;
        this.Usuario = usuario;
        this.NombreCliente = nombreCliente;
        this.IDCliente = iDCliente;
        this.IDDeliver = iDDeliver;
        this.NombreDeliver = nombreDeliver;
        this.Area = area;
        this.Comanda = comanda;
        this.ModeloMetodosPagos = modeloMetodosPagos;
        this.ModeloTicketDetalles = modeloTicketDetalles;
        this.Cambio = cambio;
        this.Efectivo = efectivo;
        this.TurnoDeliver = turnoDeliver;
    }

    /** A bill listed for a global invoice: with the folio it was invoiced under, no cash data. */
    public ModeloTicket(String cuenta, String folio, String fecha, String mesa, String mesero, String formaPago, String subtotal, String iva, String ieps, String descuento, String total, String usuario, String nombreCliente, String iDCliente, String iDDeliver, String nombreDeliver, String area, String comanda, String folioTicketFactura, ArrayList<ModeloMetodosPago> modeloMetodosPagos, ArrayList<ModeloTicketDetalles> modeloTicketDetalles) {
        // Delegates with 0 for cambio, efectivo and turnoDeliver before setting the folio, so
        // those three getters return zeros for invoice listings.
        this(cuenta, folio, fecha, mesa, mesero, formaPago, subtotal, iva, ieps, descuento, total, usuario, nombreCliente, iDCliente, iDDeliver, nombreDeliver, area, comanda, modeloMetodosPagos, modeloTicketDetalles, 0, 0, 0);
        FolioTicketFactura = folioTicketFactura;
    }

    public String getFolioTicketFactura() {
        return FolioTicketFactura;
    }

    public String getCuenta() {
        return Cuenta;
    }

    public String getFolio() {
        return Folio;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getMesa() {
        return Mesa;
    }

    public String getMesero() {
        return Mesero;
    }


    public String getSubtotal() {
        return Subtotal;
    }

    public String getIva() {
        return Iva;
    }

    public String getIeps() {
        return Ieps;
    }

    public String getDescuento() {
        return Descuento;
    }

    public String getTotal() {
        return Total;
    }

    public String getUsuario() {
        return Usuario;
    }


    public String getIDCliente() {
        return IDCliente;
    }

    public String getIDDeliver() {
        return IDDeliver;
    }

    public String getNombreDeliver() {
        return NombreDeliver;
    }

    public String getArea() {
        return Area;
    }

    public String getComanda() {
        return Comanda;
    }

    public ArrayList<ModeloMetodosPago> getModeloMetodosPagos() {
        return ModeloMetodosPagos;
    }

    public ArrayList<ModeloTicketDetalles> getModeloTicketDetalles() {
        return ModeloTicketDetalles;
    }

    public double getCambio() {
        return Cambio;
    }

    public double getEfectivo() {
        return Efectivo;
    }

    public int getTurnoDeliver() {
        return TurnoDeliver;
    }

    /** The lines flattened as cantidad, descripcion, importe, cantidad, ... for the ticket formats. */
    public ArrayList<String> getVentas() {
        // Example: the lines (2, "Taco", "50") and (1, "Agua", "20") give six entries in that
        // order, and a bill with no lines gives an empty list. The details list must not be null,
        // because the loop iterates it directly.
        ArrayList<String> ventas = new ArrayList<>();
        for (ModeloTicketDetalles detalle : ModeloTicketDetalles) {
            ventas.add(detalle.getCantidad());
            ventas.add(detalle.getDescripcion());
            ventas.add(detalle.getImporte());
        }
        return ventas;
    }
}
