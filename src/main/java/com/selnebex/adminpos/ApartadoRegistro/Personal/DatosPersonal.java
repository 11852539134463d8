/*
 * Holds one staff member's record as eight strings, kept exactly as given. The salary stays text
 * rather than a number, so any formatting or arithmetic on it is left to whoever reads the
 * getters. All fields are final and there are no setters, so a record never changes after it is
 * built.
 */
package com.selnebex.adminpos.ApartadoRegistro.Personal;

/**
 * One staff member as personal_activo / personal_inactivo list them. FechaNacimiento keeps the
 * server's text (a JSON date object), which AdaptadorPersonal formats.
 */
public class DatosPersonal {

    private final String idPersonal, nombre, genero, sueldo, puesto, telefono, direccion, fechanacimiento;

    /**
     * Arguments must follow the listed order; since all eight are Strings, swapping two compiles
     * without complaint.
     */
    public DatosPersonal(String idPersonal, String nombre, String genero, String sueldo, String puesto,
                         String telefono, String direccion, String fechanacimiento) {
        this.idPersonal = idPersonal;
        this.nombre = nombre;
        this.genero = genero;
        this.sueldo = sueldo;
        this.puesto = puesto;
        this.telefono = telefono;
        this.direccion = direccion;
        this.fechanacimiento = fechanacimiento;
    }

    public String getIdPersonal() { return idPersonal; }
    public String getNombre() { return nombre; }
    public String getGenero() { return genero; }
    public String getSueldo() { return sueldo; }
    public String getPuesto() { return puesto; }
    public String getTelefono() { return telefono; }
    public String getDireccion() { return direccion; }
    public String getFechanacimiento() { return fechanacimiento; }
}
