/*
 * Holder for an abono with folio, adeudo and fecha strings, filled either by the three-argument
 * constructor or, after the empty constructor, through the setters.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosabonos {
    private String folioab;
    private String adeudoab;
    private String fechaab;

    /**
     * Leaves all three fields null until they are set.
     */
    public datosabonos(){
    }
    public datosabonos (String folioab, String adeudoab, String fechaab){
        this.folioab=folioab;
        this.adeudoab=adeudoab;
        this.fechaab=fechaab;
    }
    public void setFolioab(String folioab){
        this.folioab=folioab;   }

    public String getFolioab(){
        return folioab;
    }

    public void setAdeudoab(String adeudoab){
        this.adeudoab=adeudoab;    }

    public String getAdeudoab(){
        return adeudoab;
    }

    public void setFechaab(String fechaab){
        this.fechaab=fechaab;    }

    public String getFechaab(){
        return fechaab;
    }
}
