/*
 * Holds one expense of a cut and splits its stored JSON date into separate date and time text,
 * giving empty strings when the date cannot be read.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteCortes;

import org.json.JSONObject;

import java.text.SimpleDateFormat;

/** One expense of a cut in the detailed cut report. The date comes as the JSON date object. */
public class ModeloGastos {
    int gasto, corte;
    String importe, observaciones, usuario, fecha;

    public ModeloGastos(int gasto, String importe, String observaciones, String usuario, String fecha, int corte) {
        this.gasto = gasto;
        this.importe = importe;
        this.observaciones = observaciones;
        this.usuario = usuario;
        this.fecha = fecha;
        this.corte = corte;
    }

    public String solofecha() {
        String f = fechaHora();
        // A successful read always yields 19 characters, so anything shorter is the empty failure
        // result; returning "" here keeps substring from throwing.
        return f.length() < 19 ? "" : f.substring(0, 10);
    }

    public String solohora() {
        String f = fechaHora();
        return f.length() < 19 ? "" : f.substring(11, 19);
    }

    // "yyyy-MM-dd HH:mm:ss" from {"date":"yyyy-MM-dd HH:mm:ss.SSS"}
    private String fechaHora() {
        try {
            String texto = new JSONObject(fecha).getString("date");
            // Parsing with this pattern stops after the seconds, so trailing milliseconds are
            // ignored. Formatting again gives a fixed 19-character string whose characters 0 to 9
            // are the date and 11 to 18 the time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(texto));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
