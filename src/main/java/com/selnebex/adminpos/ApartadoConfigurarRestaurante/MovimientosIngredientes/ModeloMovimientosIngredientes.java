/*
 * Holds one row of the ingredient movements list: Fragment_Lista builds one from each entry of the
 * server's "Movimientos" array, storing the date text cut at its first dot in Fecha, and later
 * reads Folio from it to open the details dialog for a tapped row.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

public class ModeloMovimientosIngredientes {

    private String Folio;
    private String Observaciones;
    private String Fecha;
    private String Usuario;
    private String BaseDatos;

    /**
     * The argument order matches the call in Fragment_Lista; all five strings are stored exactly
     * as given, with no null or format checks.
     */
    public ModeloMovimientosIngredientes(String Folio, String Observaciones, String Fecha, String Usuario,String BaseDatos){

        this.Folio=Folio;
        this.Observaciones=Observaciones;
        this.Fecha=Fecha;
        this.Usuario=Usuario;
        this.BaseDatos=BaseDatos;

    }

    public String getFolio() {
        return Folio;
    }

    public void setFolio(String folio) {
        this.Folio = folio;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.Observaciones = observaciones;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) { this.Fecha = fecha; }

    public String getUsuario(){return Usuario;}

    public void setUsuario(String usuario){this.Usuario=usuario;}

    public String getBaseDatos(){return BaseDatos;}

    public void setBaseDatos(String baseDatos){this.BaseDatos=baseDatos;}

}
