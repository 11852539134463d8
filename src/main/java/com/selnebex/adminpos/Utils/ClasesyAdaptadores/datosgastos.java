/*
 * Holder for one gasto name string; the constructor parameter is nombregastos, plural, while the
 * field is nombregasto.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosgastos {
    private String nombregasto;

     public datosgastos(String nombregastos){
         this.nombregasto=nombregastos;
     }

     public String getNombregasto(){
         return nombregasto;
     }
     public void setNombregasto(String nombregasto){
         this.nombregasto=nombregasto;
     }

}
