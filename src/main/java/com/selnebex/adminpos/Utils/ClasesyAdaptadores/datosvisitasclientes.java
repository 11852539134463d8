/*
 * Pairs a fechas string with a nombres string, settable at construction or afterwards.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosvisitasclientes {

    private String fechas, nombres;
    /**
     * Both fields stay null until set.
     */
    public datosvisitasclientes(){

    }
    public datosvisitasclientes(String fechas, String nombres) {

        this.fechas = fechas;
        this.nombres = nombres;

    }
    public void setFechas (String fechas){
        this.fechas = fechas;
    }
    public String getFechas (){
        return fechas;
    }
    public void setNombres (String nombres){
        this.nombres = nombres;
    }
    public String getNombres (){
        return nombres;
    }
}
