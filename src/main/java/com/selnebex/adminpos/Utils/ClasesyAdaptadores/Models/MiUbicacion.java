/*
 * Holds one business location: street, number, neighbourhood, postal code, phone and link as text,
 * city and state as numeric ids, and an int active flag. All values are set once through the
 * constructor and read back through getters.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class MiUbicacion {
    private int id, idCiudad, idEstado, activo;
    private String calle, numero, colonia, cp, telefono, link;

    public MiUbicacion(int id, String calle, String numero, String colonia, int idCiudad, int idEstado,
                       String cp, String telefono, String link, int activo) {
        this.id = id;
        this.calle = calle;
        this.numero = numero;
        this.colonia = colonia;
        this.idCiudad = idCiudad;
        this.idEstado = idEstado;
        this.cp = cp;
        this.telefono = telefono;
        this.link = link;
        this.activo = activo;
    }

    public int getId() {
        return id;
    }

    public String getCalle() {
        return calle;
    }

    public String getNumero() {
        return numero;
    }

    public String getColonia() {
        return colonia;
    }

    /**
     * Returns the city id, not a name; getEstado likewise returns the numeric state id.
     */
    public int getCiudad() {
        return idCiudad;
    }

    public int getEstado() {
        return idEstado;
    }

    public String getCp() {
        return cp;
    }

    public String getLink() {
        return link;
    }

    /**
     * The flag is kept as an int, so callers compare it against a number rather than a boolean.
     */
    public int getActivo() {
        return activo;
    }
}
