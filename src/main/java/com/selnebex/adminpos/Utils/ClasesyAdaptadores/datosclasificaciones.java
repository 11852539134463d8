/*
 * Pairs a creator name with a description for one list row. Both are plain strings fixed at
 * construction and exposed read-only.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

/**
 * One enabled classification as the lists show it: who created it and its description.
 */
public class datosclasificaciones {

    private String usuario;
    private String descripcion;

    public datosclasificaciones (String usuario, String descripcion){
        this.usuario=usuario;
        this.descripcion=descripcion;
    }

    public String getUsuario(){
        return usuario;
    }

    public String getDescripcion(){
        return descripcion;
    }

}
