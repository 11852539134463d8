/*
 * Holder for one sales-report entry: a user string plus inicio and termino strings.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosReporteVentas {

    /**
     * These fields are package-private, so classes in this package can read or write them without
     * the accessors.
     */
    String usuarioreportev;
    String inicioreportev;
    String terminoreportev;

    /**
     * The inicio and termino strings are stored as given; nothing checks their format or that
     * inicio comes before termino.
     */
    public datosReporteVentas (String usuarioreportev, String inicioreportev, String terminoreportev){

        this.usuarioreportev=usuarioreportev;
        this.inicioreportev=inicioreportev;
        this.terminoreportev=terminoreportev;
    }

    public String getUsuarioreportev() {
        return usuarioreportev;
    }

    public void setUsuarioreportev(String usuarioreportev) {
        this.usuarioreportev = usuarioreportev;
    }

    public String getInicioreportev() {
        return inicioreportev;
    }

    public void setInicioreportev(String inicioreportev) {
        this.inicioreportev = inicioreportev;
    }

    public String getTerminoreportev() {
        return terminoreportev;
    }

    public void setTerminoreportev(String terminoreportev) {
        this.terminoreportev = terminoreportev;
    }
}
