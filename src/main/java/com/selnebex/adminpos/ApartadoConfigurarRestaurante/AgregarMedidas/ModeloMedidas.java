/*
 * Holds one measure: its numeric id Medida, its name and the user tied to it. It is built from
 * each server reply item, shown by AdaptadorMedidas and passed to DialogMedidas when a row is
 * tapped.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMedidas;

public class ModeloMedidas {

    private int Medida;
    private String Nombre;
    private String Usuario;

    public ModeloMedidas(int medida, String nombre, String usuario) {
        Medida = medida;
        Nombre = nombre;
        Usuario = usuario;
    }


    public int getMedida() {
        return Medida;
    }

    public void setMedida(int medida) {
        Medida = medida;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }
}
