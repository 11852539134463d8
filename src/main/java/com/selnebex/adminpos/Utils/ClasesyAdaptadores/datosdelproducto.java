/*
 * Product holder with an ID plus nomproductos, costos, ivas and iepsp values, all Strings, set in
 * full by the only constructor.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosdelproducto {

     /**
      * ID is a String too, so comparisons by identifier must use equals rather than ==.
      */
     private String ID;
     private String nomproductos;
     private String costos;
     private String ivas;
     private String iepsp;

     public datosdelproducto(String ID, String nomproductos, String costos, String ivas, String iepsp){
         this.ID=ID;
         this.nomproductos=nomproductos;
         this.costos=costos;
         this.ivas=ivas;
         this.iepsp=iepsp;

     }

     public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * The accessors are named NomProductos with a capital P, while the field is nomproductos.
     */
    public void setNomProductos(String nomproductos){
         this.nomproductos=nomproductos;
     }

     public String getNomProductos(){
         return nomproductos;
     }

     public void setCostos(String costos){
         this.costos=costos;
     }
     public String getCostos(){
         return costos;
     }

     public void setIvas(String ivas){
         this.ivas=ivas;
     }
     public String getIvas(){
         return ivas;
     }

     public void setIepsp(String iepsp){
         this.iepsp=iepsp;
     }
     public String getIepsp(){
         return iepsp;
     }


}
