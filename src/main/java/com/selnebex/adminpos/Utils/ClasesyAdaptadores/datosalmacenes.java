/*
 * Holder of a usuarioal string and a descripcional string for one almacen entry, built either
 * empty or with both values.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datosalmacenes {

    private String usuarioal;
    private String descripcional;

    /**
     * With this constructor both fields stay null until the setters run.
     */
    public datosalmacenes(){

    }

    public datosalmacenes (String usuarioal, String descripcional){
        this.usuarioal=usuarioal;
        this.descripcional=descripcional;

    }

    public void setUsuarioal(String usuarioal){
        this.usuarioal=usuarioal;
    }

    public String getUsuarioal(){
        return usuarioal;
    }

    public void setDescripcional(String descripcional){
        this.descripcional=descripcional;
    }

    public String getDescripcional(){
        return descripcional;
    }

}
