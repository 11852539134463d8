/*
 * Mutable record of one movement holding nom, cos, iva, ieps, can and fecha values, each stored as
 * a String exactly as passed. It can be built empty and filled through setters, or built complete
 * with the six-argument constructor. The getters return the stored references unchanged.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosMovimientos {

    //Creación de variables útiles en esta clase.
    private String nomMovimiento;
    /**
     * Numeric-looking values are kept as text, so any arithmetic needs parsing by the caller, and
     * blank or malformed text is not rejected here.
     */
    private String cosMovimiento;
    private String ivaMovimiento;
    private String iepsMovimiento;
    private String canMovimiento;
    private String fechaMovimiento;

    /**
     * Leaves every field null until its setter is called, so the getters can return null.
     */
    public datosMovimientos(){

    }

    /**
     * Parameter order matters because all six are Strings: swapping two arguments still compiles
     * but stores the values in the wrong fields.
     */
    public datosMovimientos(String nomMovimiento, String cosMovimiento, String ivaMovimiento, String iepsMovimiento, String canMovimiento, String fechaMovimiento){

        this.nomMovimiento=nomMovimiento;
        this.cosMovimiento=cosMovimiento;
        this.ivaMovimiento=ivaMovimiento;
        this.iepsMovimiento=iepsMovimiento;
        this.canMovimiento=canMovimiento;
        this.fechaMovimiento=fechaMovimiento;
    }

    //Método SETTER

    public void setNomMovimiento(String nomMovimiento){
        this.nomMovimiento=nomMovimiento;
    }
    public String getNomMovimiento(){
        return nomMovimiento;
    }

    public void setCosMovimiento(String cosMovimiento){
        this.cosMovimiento=cosMovimiento;
    }

    public String getCosMovimiento() {
        return cosMovimiento;
    }

    public void setIvaMovimiento(String ivaMovimiento){
        this.ivaMovimiento=ivaMovimiento;
    }

    public String getIvaMovimiento() {
        return ivaMovimiento;
    }

    public void setIepsMovimiento(String iepsMovimiento){
        this.iepsMovimiento=iepsMovimiento;
    }

    public String getIepsMovimiento() {
        return iepsMovimiento;
    }

    public void setCanMovimiento(String canMovimiento){
        this.canMovimiento=canMovimiento;
    }

    public String getCanMovimiento() {
        return canMovimiento;
    }

    public void setFechaMovimiento(String fechaMovimiento) {
        this.fechaMovimiento=fechaMovimiento;
    }

    public String getFechaMovimiento(){
        return fechaMovimiento;
    }

}
