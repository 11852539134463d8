/*
 * Mutable ticket record shared with both filter dialogs, which sort by Folio or Importe, parse
 * Fecha and set activo to mark the selection.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

public class ModeloTicket {
    private int ID,Folio;
    /**
     * Text that the date filter parses as "yyyy-MM-dd HH:mm:ss".
     */
    private String Fecha;
    /**
     * FiltroDialogo sums and rounds these amounts to size its amount bar and compares them against
     * the target.
     */
    private double Importe;
    private int MetodoPago;

    /**
     * The selection flag that the FiltroDialogo modes set and clear for every ticket; the date
     * filter removes tickets from the list instead of using it.
     */
    private boolean activo;

    private int QRImpreso;

    public ModeloTicket(int ID, int folio, String fecha, double importe, int metodoPago, boolean activo, int qrImpreso) {
        this.ID = ID;
        Folio = folio;
        Fecha = fecha;
        Importe = importe;
        MetodoPago=metodoPago;
        this.activo=activo;
        this.QRImpreso=qrImpreso;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFolio() {
        return Folio;
    }

    public void setFolio(int folio) {
        Folio = folio;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public double getImporte() {
        return Importe;
    }

    public void setImporte(double importe) {
        Importe = importe;
    }

    public int getMetodoPago() {
        return MetodoPago;
    }

    public void setMetodoPago(int metodoPago) {
        MetodoPago = metodoPago;
    }

    public int getQRImpreso() {
        return QRImpreso;
    }

    public void setQRImpreso(int QRImpreso) {
        this.QRImpreso = QRImpreso;
    }
}
