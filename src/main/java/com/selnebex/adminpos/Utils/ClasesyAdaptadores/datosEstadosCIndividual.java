/*
 * Holds one row of an individual account statement: a folio, its date and the amount owed. All
 * three are text, set once and read back through getters.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosEstadosCIndividual {
    private String folio;
    private String fecha;
    private String adeudo;

    public datosEstadosCIndividual(String folio, String fecha, String adeudo) {
        this.folio = folio;
        this.fecha = fecha;
        this.adeudo = adeudo;
    }

    public String getFolio() {
        return folio;
    }

    public String getFecha() {
        return fecha;
    }

    public String getAdeudo() {
        return adeudo;
    }
}
