/*
 * A mutable holder for the data of one sale ticket: date, register and folio strings, sale type,
 * table, waiter, payment method, discount, customer, invoice fields, user, comanda text, the QR
 * value, and a list of payment-method entries. Besides plain accessors, it splits the date text
 * into date and time parts and reads amounts from the payment list. The list is stored as passed,
 * so changes the caller makes to it show up in the totals.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago.ModeloMetodosCobrar;

import java.util.ArrayList;

public class datosticket2 {

    /**
     * All of these are kept as text, including fecha, which solofecha and solohora slice by fixed
     * positions.
     */
    private String fecha,nregistro,folio,mesa,mesero,metPago,cliente,Factura,Factura_Folio,usuario,comanda,QRImpreso;
    private double descuento;
    private int Tventa;
    private ArrayList<ModeloMetodosCobrar> listmodeloMetodos;

    /**
     * Arguments are not in field order. The int sale type comes fourth, and _QueImpreso is stored
     * into QRImpreso.
     */
    public datosticket2(String _fecha,String _nregistro1, String _Folio, int _TVenta, String _mesa,
                        String _mesero,  String _metodpago,double _descuento,
                        String _cliente, String _factura,String _factura_folio,
                        String _usuario,String _comanda,String _QueImpreso ,
                        ArrayList<ModeloMetodosCobrar> _listmodeloMetodos
    ) {
        this.fecha = _fecha;
        this.nregistro = _nregistro1;
        this.folio = _Folio;
        this.Tventa = _TVenta;
        this.mesa = _mesa;
        this.mesero = _mesero;
        this.metPago = _metodpago;
        this.descuento = _descuento;
        this.cliente = _cliente;
        this.Factura = _factura;
        this.Factura_Folio = _factura_folio;
        this.usuario = _usuario;
        this.comanda = _comanda;
        this.QRImpreso = _QueImpreso;
        this.listmodeloMetodos =_listmodeloMetodos;
    }

    public double getDescuento() {
        return descuento;
    }

    public void setDescuento(double _descuento) {
        this.descuento = _descuento;
    }

    public String getQRImpreso() {
        return QRImpreso;
    }

    public void setQRImpreso(String _QRImpreso) {
        this.QRImpreso = _QRImpreso;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String _cliente) {
        this.cliente = _cliente;
    }

    public String getNregistro() {
        return nregistro;
    }

    public void setNregistro(String _nregistro) {
        this.nregistro = _nregistro;
    }

    public String getFactura() {
        return Factura;
    }

    public void setFactura(String _factura) {
        this.Factura = _factura;
    }

    public String getFactura_Folio() {
        return Factura_Folio;
    }

    public void setFactura_Folio(String _factura_folio) {
        this.Factura_Folio = _factura_folio;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String _fecha) {
        this.fecha = _fecha;
    }

    /**
     * Requires a non-null fecha of at least 10 characters. For text in the form yyyy-MM-dd
     * HH:mm:ss it returns the first 10, the date part. Shorter text throws
     * StringIndexOutOfBoundsException.
     */
    public String solofecha() {return getFecha().substring(0,10);}

    /**
     * Skips index 10, the separator, and returns characters 11 to 18, so it needs at least 19
     * characters. With yyyy-MM-dd HH:mm:ss that is HH:mm:ss.
     */
    public String solohora() {return getFecha().substring(11,19);}

    public String getFolio() {
        return folio;
    }

    public void setFolio(String _Folio) {
        this.folio = _Folio;
    }

    public int getTventa() {
        return Tventa;
    }

    public void setTventa(int _TVenta) {
        this.Tventa = _TVenta;
    }

    public String getMesa() {
        return mesa;
    }

    public void setMesa(String _mesa) {
        this.mesa = _mesa;
    }

    public String getMesero() {
        return mesero;
    }

    public void setMesero(String _mesero) {
        this.mesero = _mesero;
    }

    public String getMetPago() {
        return metPago;
    }

    public void setMetPago(String _metodpago1) {
        this.metPago = _metodpago1;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String _usuario) {
        this.usuario = _usuario;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public ArrayList<ModeloMetodosCobrar> getListmodeloMetodos() {
        return listmodeloMetodos;
    }

    public void setListmodeloMetodos(ArrayList<ModeloMetodosCobrar> listmodeloMetodos) {
        this.listmodeloMetodos = listmodeloMetodos;
    }

    /**
     * The loop never stops early, so when several entries share the ID, the last one's importe
     * wins. It returns 0 when no entry matches, and it requires a non-null list.
     */
    public double getImporteMetodoPagoByID(int id){
        double importe=0;
        for (int i=0;i<listmodeloMetodos.size();i++)
        {
            if (listmodeloMetodos.get(i).getID()==id)
            {
                importe=listmodeloMetodos.get(i).getImporte();
            }
        }

      return importe;
    }

    /**
     * Adds every entry's importe regardless of ID. Entries of 100.0 and 50.5 give 150.5, and an
     * empty list gives 0.
     */
    public double getImporteTotalMetodosPago(){
        double importe=0;
        for (int i=0;i<listmodeloMetodos.size();i++)
        {
             importe+=listmodeloMetodos.get(i).getImporte();

        }

        return importe;
    }
}
