/*
 * Holder for a single table-name string, set through the constructor or setNombreMesa, with no
 * validation.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosMesas {
    private String NombreMesa;

     public datosMesas(String NombreMesa){
         this.NombreMesa=NombreMesa;

     }

     public String getNombreMesa(){
         return NombreMesa;
     }

     //Setter:

    public void setNombreMesa(String NombreMesa){
         this.NombreMesa=NombreMesa;
     }
}
