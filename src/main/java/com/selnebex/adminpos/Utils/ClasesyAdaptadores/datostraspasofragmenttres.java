/*
 * A plain holder for one product row with ID, name, cost, IVA, IEPS and quantity, all kept as
 * strings. Nothing here parses or checks them, so callers get back exactly the text they set, null
 * included.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datostraspasofragmenttres {

    /**
     * Cost, tax and quantity stay as text, so any arithmetic on them needs parsing first.
     */
    private String ID,NombreProductoTraspaso,CostoProductoTraspaso,IvaProductoTraspaso,IepsProductoTraspaso,CantidadProductoTraspaso;

    /**
     * Values are stored in argument order with no checks, so swapping two string arguments
     * compiles silently.
     */
    public datostraspasofragmenttres(String ID, String nombreProductoTraspaso, String costoProductoTraspaso, String ivaProductoTraspaso, String iepsProductoTraspaso, String cantidadProductoTraspaso) {
        this.ID = ID;
        this.NombreProductoTraspaso = nombreProductoTraspaso;
        this.CostoProductoTraspaso = costoProductoTraspaso;
        this.IvaProductoTraspaso = ivaProductoTraspaso;
        this.IepsProductoTraspaso = iepsProductoTraspaso;
        this.CantidadProductoTraspaso = cantidadProductoTraspaso;
    }


    /**
     * ID is a String here, so comparisons with it must use equals rather than ==.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setNombreProductoTraspaso (String NombreProductoTraspaso){
        this.NombreProductoTraspaso = NombreProductoTraspaso;
    }
    public String getNombreProductoTraspaso (){
        return NombreProductoTraspaso;
    }

    public void setCostoProductoTraspaso (String CostoProductoTraspaso){
        this.CostoProductoTraspaso = CostoProductoTraspaso;
    }
    /**
     * Returns the cost exactly as stored, including any formatting the caller supplied.
     */
    public String getCostoProductoTraspaso (){
        return CostoProductoTraspaso;
    }

    public void setIvaProductoTraspaso (String IvaProductoTraspaso){
        this.IvaProductoTraspaso = IvaProductoTraspaso;
    }
    public String getIvaProductoTraspaso (){
        return IvaProductoTraspaso;
    }

    public void setIepsProductoTraspaso (String IepsProductoTraspaso){
        this.IepsProductoTraspaso = IepsProductoTraspaso;
    }
    public String getIepsProductoTraspaso (){
        return IepsProductoTraspaso;
    }

    public void setCantidadProductoTraspaso (String CantidadProductoTraspaso){
        this.CantidadProductoTraspaso = CantidadProductoTraspaso;
    }
    /**
     * Returns the quantity text without converting it to a number.
     */
    public String getCantidadProductoTraspaso (){
        return CantidadProductoTraspaso;
    }

}
