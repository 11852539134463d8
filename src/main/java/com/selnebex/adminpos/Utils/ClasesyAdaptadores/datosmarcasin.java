/*
 * Holder of usuarioin and descripcionin strings, identical in fields and accessors to
 * datosclasificacionin.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosmarcasin {

    private String usuarioin;
    private String descripcionin;

    /**
     * Both fields stay null until set.
     */
    public datosmarcasin(){
    }

    public datosmarcasin (String usuarioin, String descripcionin){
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
