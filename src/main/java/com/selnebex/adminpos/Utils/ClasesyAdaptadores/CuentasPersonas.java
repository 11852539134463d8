/*
 * Ties one numbered persona to a list of CarritoComandas items and renders that list as text. The
 * list is kept by reference, not copied, so getobjetoContenido returns the caller's own list, and
 * edits to it change what getContenido prints.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import com.selnebex.adminpos.Utils.Herramientas;

import java.util.ArrayList;

public class CuentasPersonas {
    private int persona;
    private ArrayList<CarritoComandas> contenido;

    public CuentasPersonas(int persona, ArrayList<CarritoComandas> contenido) {
        this.persona = persona;
        this.contenido = contenido;
    }

    public int getPersona() {
        return persona;
    }

    public void setPersona(int persona) {
        this.persona = persona;
    }

    public String getContenido() {

        String texto = "";
        for (int i = 0; i<contenido.size();i++){

            texto += Herramientas.StringFormatterNumber(contenido.get(i).getCantidad())+" - " + contenido.get(i).getDescripcion()+"\n";
            if(!contenido.get(i).getObservaciones().trim().isEmpty()){
                texto += "Observaciones: "+contenido.get(i).getObservaciones()+"\n";
            }


        }

        // Trimming drops the final newline, so a single item without observaciones yields just its
        // formatted quantity, " - " and its description; an empty list yields "".
        return texto.trim();
    }

    public void setContenido(ArrayList<CarritoComandas> contenido) {
        this.contenido = contenido;
    }
    public ArrayList<CarritoComandas> getobjetoContenido(){
        return contenido;
    }
}
