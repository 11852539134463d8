/*
 * Client row holder with six String fields: razonc, telefonoc, ciudadc, rfcc, aliasc and titulocl.
 * With no empty constructor, every instance gets all six values at creation, though any of them
 * can be null if null is passed.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosclientes {

    private String razonc;
    private String telefonoc;
    private String ciudadc;
    /**
     * rfcc is kept as plain text, with no length or format check.
     */
    private String rfcc;
    private String aliasc;
    private String titulocl;

    /**
     * Argument order matches the field order. All six are Strings, so a swapped argument compiles
     * silently.
     */
    public datosclientes(String razonc, String telefonoc, String ciudadc, String rfcc, String aliasc, String titulocl){
        this.razonc=razonc;
        this.telefonoc=telefonoc;
        this.ciudadc=ciudadc;
        this.rfcc=rfcc;
        this.aliasc=aliasc;
        this.titulocl=titulocl;

    }

    public void setRazonc(String razonc){ this.razonc=razonc; }
    public String getRazonc(){
        return razonc;
    }

    public void setTelefonoc(String telefonoc){
        this.telefonoc=telefonoc;
    }
    public String getTelefonoc(){
        return telefonoc;
    }

    public void setCiudadc(String ciudadc){
        this.ciudadc=ciudadc;
    }
    public String getCiudadc(){
        return ciudadc;
    }


    public void setRfcc(String rfcc){
        this.rfcc=rfcc;
    }
    public String getRfcc(){
        return rfcc;
    }

    public void setAliasc(String aliasc){
        this.aliasc=aliasc;
    }
    public String getAliasc(){
        return aliasc;
    }

    public void setTitulocl(String titulocl){
        this.titulocl=titulocl;
    }
    public String getTitulocl(){
        return titulocl;
    }

}
