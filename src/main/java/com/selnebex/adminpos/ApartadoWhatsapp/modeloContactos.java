/*
 * Pairs a contact name with a number as two plain strings; the constructor and setters store them
 * as given, with no trimming or checks.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

public class modeloContactos {

    String Nombre;
    String Numero;

    public modeloContactos(String nombre, String numero) {
        Nombre = nombre;
        Numero = numero;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getNumero() {
        return Numero;
    }

    public void setNumero(String numero) {
        Numero = numero;
    }
}
