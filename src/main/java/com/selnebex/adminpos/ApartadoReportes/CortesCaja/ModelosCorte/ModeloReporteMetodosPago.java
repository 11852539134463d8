/*
 * Holds one row of seven inputs plus a text label for the numeric metodopago code, which the
 * constructor works out once through a switch; the getters and setters otherwise just read and
 * write single fields.
 */
package com.selnebex.adminpos.ApartadoReportes.CortesCaja.ModelosCorte;

public class ModeloReporteMetodosPago {
    private String fecha, descripcion, Liquidada, descripcionmetodo;
    private double importe, importepago;
    private int folio, metodopago;

    /**
     * The parameter order differs from the field declarations, and importe and importepago are
     * both double, so passing them swapped compiles without complaint.
     */
    public ModeloReporteMetodosPago(int folio, String fecha, double importe, String descripcion, int metodopago, double importepago, String liquidada) {
        this.fecha = fecha;
        this.descripcion = descripcion;
        this.importe = importe;
        this.folio = folio;
        this.metodopago = metodopago;
        this.importepago = importepago;
        this.Liquidada = liquidada;

        // Runs after every field is set and only here, so descripcionmetodo reflects the code
        // passed in, e.g. 14 gives "Tarjeta de debito".
        switch (metodopago) {
            // Code 0 gives an empty label, unlike unknown codes.
            case 0:
                descripcionmetodo = "";
                break;
            case 11:
                descripcionmetodo = "Efectivo";
                break;
            case 12:
                descripcionmetodo = "Transaccion bancaria";
                break;
            case 13:
                descripcionmetodo = "Cheques";
                break;
            case 14:
                descripcionmetodo = "Tarjeta de debito";
                break;
            case 15:
                descripcionmetodo = "Tarjeta de credito";
                break;
            case 99:
                descripcionmetodo = "Otros";
                break;
            // Any unlisted code, such as 16 or -1, gets the text "Null" rather than a null
            // reference, so a null check will not catch it.
            default:
                descripcionmetodo = "Null";
                break;
        }
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public int getFolio() {
        return folio;
    }

    public void setFolio(int folio) {
        this.folio = folio;
    }

    public int getMetodopago() {
        return metodopago;
    }

    /**
     * Does not rerun the switch: an object built with 11 and then set to 12 still reports
     * "Efectivo" until setDescripcionmetodo is called as well.
     */
    public void setMetodopago(int metodopago) {
        this.metodopago = metodopago;
    }

    public double getImportepago() {
        return importepago;
    }

    public void setImportepago(double importepago) {
        this.importepago = importepago;
    }

    public String getDescripcionmetodo() {
        return descripcionmetodo;
    }

    public void setDescripcionmetodo(String descripcionmetodo) {
        this.descripcionmetodo = descripcionmetodo;
    }

    public String getLiquidada() {
        return Liquidada;
    }

    public void setLiquidada(String liquidada) {
        Liquidada = liquidada;
    }
}
//ModeloReporteMetodosPago
