/*
 * Holder for a single nomb string, set by the constructor or setNomb; the no-argument constructor
 * leaves it null.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosretiroefectivo {

    private String nomb;

    public datosretiroefectivo (){
    }

    public datosretiroefectivo (String nomb){

        this.nomb=nomb;
    }

    public void setNomb(String nomb){
        this.nomb=nomb;
    }

    public String getNomb(){
        return nomb;
    }


}
