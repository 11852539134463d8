/*
 * Holds an id and nombre as text plus an int Cocina value, all set by the constructor and each
 * changeable through its own setter, with no validation.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class Cocinero
{
    private String id;
    private String nombre;
    /**
     * Shares its name with the Cocina class but holds only an int, not a Cocina object.
     */
    private int Cocina;

    public Cocinero(String id, String nombre, int cocina) {
        this.id = id;
        this.nombre = nombre;
        Cocina = cocina;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getCocina() {
        return Cocina;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setCocina(int cocina) {
        Cocina = cocina;
    }
}
