/*
 * Mutable holder of five String values (nomD, importeD, origenD, destinoD, cantidadD) for one
 * traspaso detail row, filled by the constructor or the setters.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosTraspasoDetalles {

    private String nomD;
    private String importeD;
    private String origenD;
    private String destinoD;
    private String cantidadD;

    /**
     * The empty constructor leaves all five fields null; callers fill them with the setters.
     */
    public datosTraspasoDetalles(){

    }

    /**
     * Arguments must follow the order nom, importe, origen, destino, cantidad. Because they are
     * all Strings, a misordering is not caught at compile time.
     */
    public datosTraspasoDetalles(String nomD, String importeD, String origenD, String destinoD, String cantidadD){
        this.nomD=nomD;
        this.importeD=importeD;
        this.origenD=origenD;
        this.destinoD=destinoD;
        this.cantidadD=cantidadD;
    }


    public void setNomD (String nomD){
        this.nomD=nomD;
    }

    public String getNomD(){
        return nomD;
    }

    public void setImporteD (String importeD){
        this.importeD=importeD;
    }

    public String getImporteD(){
        return importeD;
    }

    public void setOrigenD (String origenD){
        this.origenD=origenD;}

    public String getOrigenD(){
        return origenD;
    }

    public void setDestinoD (String destinoD){
        this.destinoD=destinoD;
    }

    public String getDestinoD(){
        return destinoD;
    }

    public void setCantidadD (String cantidadD){
        this.cantidadD=cantidadD;
    }

    public String getCantidadD(){
        return cantidadD;
    }
}
