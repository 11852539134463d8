/*
 * Holds four strings for one record (fechasp, origenesp, almacenesp, usuariosp) and can be built
 * empty and filled through setters or built in one call.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datostraspasofragmentuno {

    private String fechasp,origenesp,almacenesp,usuariosp;


    /**
     * Leaves all four fields null until their setters are called.
     */
    public datostraspasofragmentuno(){

    }
    /**
     * Stores the arguments in this order with no checks.
     */
    public datostraspasofragmentuno(String fechasp, String origenesp, String almacenesp, String usuariosp) {

        this.fechasp = fechasp;
        this.origenesp = origenesp;
        this.almacenesp = almacenesp;
        this.usuariosp = usuariosp;
    }

    public void setFechasp (String fechasp){
        this.fechasp = fechasp;
    }
    public String getFechasp (){
        return fechasp;
    }

    public void setOrigenesp (String origenesp){
        this.origenesp = origenesp;
    }
    public String getOrigenesp (){
        return origenesp;
    }
    public void setAlmacenesp (String almacenesp){
        this.almacenesp = almacenesp;
    }
    public String getAlmacenesp (){
        return almacenesp;
    }
    public void setUsuariosp (String usuariosp){
        this.usuariosp = usuariosp;
    }
    public String getUsuariosp (){
        return usuariosp;
    }
}
