/*
 * Carries one payroll payment as four strings fixed at construction. Every value stays text, the
 * amount included, so any arithmetic or date parsing falls to whoever reads it.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

/** One payroll payment of the payroll reports (Fecha comes as the JSON date object). */
public class ModeloNomina {
    private final String fecha, personal, importe, observaciones;

    public ModeloNomina(String fecha, String personal, String importe, String observaciones) {
        this.fecha = fecha;
        this.personal = personal;
        this.importe = importe;
        this.observaciones = observaciones;
    }

    public String getFecha() {
        return fecha;
    }

    public String getPersonal() {
        return personal;
    }

    public String getImporte() {
        return importe;
    }

    public String getObservaciones() {
        return observaciones;
    }
}
