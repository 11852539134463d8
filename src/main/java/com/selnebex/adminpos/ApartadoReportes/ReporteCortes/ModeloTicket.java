/*
 * Holds one ticket line from a cut report: account, folio, cut and table data together with the
 * item's quantity, description, price and amounts. The constructor turns the numeric payment form
 * into a display label. The fecha field holds JSON text, not a plain date. formatearFechaDesdeJSON
 * reads its "date" value and rewrites it as "yyyy-MM-dd HH:mm:ss", and solofecha and solohora cut
 * the date and time parts out of that result.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteCortes;

import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ModeloMetodosTickets;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ModeloTicket {
    private String fecha;
    private int cuenta, folio, corte;
    private String mesa, mesero, descripcionformapago, cajero, descuento;
    private int formapago, cantidad;
    private String descripcion;
    private String descripcionmetodo;
    private int precio;
    private String importe, totalcuenta;
    private ModeloMetodosTickets modeloMetodosTickets;

    private String obervaciones;

    /**
     * The arguments are taken in this fixed order, and many neighbours share a type (for example
     * importe, descuento and totalcuenta are all Strings), so a swapped argument still compiles.
     * descripcionmetodo is not a parameter and stays null until setDescripcionmetodo is called.
     */
    public ModeloTicket(String fecha, int cuenta, int folio, int corte, String mesa, String mesero, int formapago, String cajero, int cantidad, String descripcion, String obervaciones, int precio, String importe, String descuento, String totalcuenta, ModeloMetodosTickets modeloMetodosTickets) {
        this.fecha = fecha;
        this.cuenta = cuenta;
        this.folio = folio;
        this.corte = corte;
        this.mesa = mesa;
        this.mesero = mesero;
        this.formapago = formapago;
        this.cajero = cajero;
        this.cantidad = cantidad;
        this.descripcion = descripcion;
        this.obervaciones = obervaciones;
        this.precio = precio;
        this.importe = importe;
        this.descuento = descuento;
        this.totalcuenta = totalcuenta;
        this.modeloMetodosTickets = modeloMetodosTickets;
        // Only codes 10, 11 and 12 get a label, and each label ends in "\n" so it can be printed
        // as its own line. Any other code, for example 5, leaves descripcionformapago null.
        switch (formapago) {
            case 10: // Crédito
                this.descripcionformapago = "Credito\n";
                break;
            case 11: // Contado
                this.descripcionformapago = "Contado\n";
                break;
            case 12: // Deliver
                this.descripcionformapago = "Deliver\n";

                break;
        }
    }

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        /**
         * A formatted value is 19 characters, "yyyy-MM-dd HH:mm:ss", so characters 0 to 9 are the
         * date. A parse failure yields "", which fails the length check and returns "" instead of
         * throwing.
         */
        public String solofecha(){
            String f = formatearFechaDesdeJSON(getFecha());
            return f.length() < 19 ? "" : f.substring(0,10);
        }

        /**
         * Characters 11 to 18 of the 19-character value are "HH:mm:ss". Character 10 is the space,
         * so it is skipped.
         */
        public String solohora(){
            String f = formatearFechaDesdeJSON(getFecha());
            return f.length() < 19 ? "" : f.substring(11,19);
        }


    public String getObervaciones() {
        return obervaciones;
    }

    public void setObervaciones(String obervaciones) {
        this.obervaciones = obervaciones;
    }

    public int getCuenta() {
        return cuenta;
    }

    public void setCuenta(int cuenta) {
        this.cuenta = cuenta;
    }

    public int getFolio() {
        return folio;
    }

    public void setFolio(int folio) {
        this.folio = folio;
    }

    public int getCorte() {
        return corte;
    }

    public void setCorte(int corte) {
        this.corte = corte;
    }



    public int getFormapago() {
        return formapago;
    }

    public void setFormapago(int formapago) {
        this.formapago = formapago;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcionmetodo() {
        return descripcionmetodo;
    }

    public void setDescripcionmetodo(String descripcionmetodo) {
        this.descripcionmetodo = descripcionmetodo;
    }

    public int getPrecio() {
        return precio;
    }

    public void setPrecio(int precio) {
        this.precio = precio;
    }

    public String getImporte() {
        return importe;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public String getTotalcuenta() {
        return totalcuenta;
    }

    public void setTotalcuenta(String totalcuenta) {
        this.totalcuenta = totalcuenta;
    }
    public String getDescripcionformapago() {
        return descripcionformapago;
    }

    public void setDescripcionformapago(String descripcionformapago) {
        this.descripcionformapago = descripcionformapago;
    }

    public String getMesa() {
        return mesa;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    public String getMesero() {
        return mesero;
    }

    public void setMesero(String mesero) {
        this.mesero = mesero;
    }

    public String getCajero() {
        return cajero;
    }

    public void setCajero(String cajero) {
        this.cajero = cajero;
    }
    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }
    /**
     * Expects text such as {"date":"…"}. A missing key or malformed JSON throws, and the catch
     * turns that into "".
     */
    public String formatearFechaDesdeJSON(String jsonFecha) {
        try {
            // Crear un objeto JSON a partir de la cadena JSON
            JSONObject jsonObject = new JSONObject(jsonFecha);
            // Obtener el valor de la fecha como cadena
            String fechaString = jsonObject.getString("date");

            // Crear un objeto de formato para interpretar la fecha original
            SimpleDateFormat formatoOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // parse(String) reads from the start of the text and ignores what follows the pattern,
            // so trailing fractional seconds after "ss" are dropped. SimpleDateFormat is lenient
            // by default, so out-of-range fields roll over instead of failing.
            Date fecha = formatoOriginal.parse(fechaString);

            // Formatear la fecha al nuevo formato
            SimpleDateFormat formatoFinal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both formats use the same pattern and the default time zone, so the output keeps the
            // same clock time. Only the zero-padding to exactly 19 characters is normalised, and
            // solofecha and solohora depend on that length.
            return formatoFinal.format(fecha);

        } catch (Exception e) {
            // Manejar errores de análisis
            e.printStackTrace();
            // An empty string is the single failure signal, so callers cannot tell bad JSON from a
            // bad date.
            return  "";
        }
    }

    public ModeloMetodosTickets getModeloMetodosTickets() {
        return modeloMetodosTickets;
    }

    public void setModeloMetodosTickets(ModeloMetodosTickets modeloMetodosTickets) {
        this.modeloMetodosTickets = modeloMetodosTickets;
    }
}
