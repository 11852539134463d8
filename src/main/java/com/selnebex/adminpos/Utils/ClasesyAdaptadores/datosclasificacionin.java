/*
 * Holder of a usuarioin string and a descripcionin string, built either empty or with both values
 * and changed through the setters.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosclasificacionin {

    private String usuarioin;
    private String descripcionin;

    /**
     * Both fields stay null until they are set.
     */
    public datosclasificacionin(){
    }

    public datosclasificacionin (String usuarioin, String descripcionin){
        this.usuarioin=usuarioin;
        this.descripcionin=descripcionin;
    }

    public void setUsuarioin(String usuarioin){
        this.usuarioin=usuarioin;
    }

    public String getUsuarioin(){
        return usuarioin;
    }

    public void setDescripcionin(String descripcionin){
        this.descripcionin=descripcionin;
    }

    public String getDescripcionin(){
        return descripcionin;
    }

}
