/*
 * Holder for a marca's name and description strings, built either empty or with both values.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosmarcas {
    private String nombremarcas;
    private String descripcionmarcas;

    /**
     * With this constructor both fields start null until the setters are called.
     */
    public datosmarcas(){

    }

    public datosmarcas(String nombremarcas, String descripcionmarcas){

        this.nombremarcas=nombremarcas;
        this.descripcionmarcas=descripcionmarcas;

    }
    //Setter:
    public void setNombremarcas(String nombremarcas){
        this.nombremarcas=nombremarcas;
    }
    //Getter:
    public String getNombremarcas(){
        return nombremarcas;
    }
    //Setter:

    public void setDescripcionmarcas(String descripcionmarcas){
        this.descripcionmarcas=descripcionmarcas;
    }
    //Getter:
    public String getDescripcionmarcas(){
        return descripcionmarcas;
    }

}
