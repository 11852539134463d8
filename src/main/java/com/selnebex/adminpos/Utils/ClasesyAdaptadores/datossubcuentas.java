/*
 * Holds one subaccount row as three final strings: its name, permission and link status. They are
 * fixed at construction, so an adapter can bind them as they are.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class datossubcuentas {
    private final String nombre, permiso, vinculado;

    public datossubcuentas(String nombre, String permiso, String vinculado) {
        this.nombre = nombre;
        this.permiso = permiso;
        this.vinculado = vinculado;
    }

    public String getNombre() {
        return nombre;
    }

    // El adaptador muestra aquí el permiso de la subcuenta
    public String getPermiso() {
        return permiso;
    }

    public String getVinculado() {
        return vinculado;
    }
}
