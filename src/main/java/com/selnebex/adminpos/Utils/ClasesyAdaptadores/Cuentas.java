/*
 * Wraps a single NombreUs string, set by the constructor or setter and returned unchanged by
 * getNombreUs.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class Cuentas
{
    String NombreUs;

    public Cuentas(String nombreUs) {
        NombreUs = nombreUs;
    }

    public String getNombreUs() {
        return NombreUs;
    }

    public void setNombreUs(String nombreUs) {
        NombreUs = nombreUs;
    }
}
