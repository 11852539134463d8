/*
 * Holder for a folio string and a supplier string.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosEntradaMercancia {

    /**
     * The supplier field and its accessors are spelled proveedoor, while the constructor parameter
     * is proveedor; both refer to the same value.
     */
    private String Folio, proveedoor;

     public datosEntradaMercancia(String Folio, String proveedor){
         this.Folio=Folio;
         this.proveedoor=proveedor;
     }

    public String getFolio() {
        return Folio;
    }

    public void setFolio(String folio) {
        Folio = folio;
    }

    public void setProveedoor(String proveedoor){
         this.proveedoor=proveedoor;
    }
    public String getProveedoor(){
         return proveedoor;
    }
}
