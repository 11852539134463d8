/*
 * Mutable record for one mesa: id, color and name, plus horaLevantamientoMesa, a deliver flag,
 * TurnoDeliver, Impreso and a seleccionada flag. Nothing is validated, and each getter returns
 * what was last set.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class Mesas {

    private int id;
    private int color;
    private String mesa;

    /**
     * Starts as the empty string, so the three-argument constructor never leaves this null.
     */
    private String horaLevantamientoMesa = "";
    private boolean deliver = false;

    /**
     * Neither constructor sets this, so every new Mesas starts unselected (false) until
     * setSeleccionada is called.
     */
    private boolean seleccionada;

    private int TurnoDeliver = 0;
    private int Impreso = 0;

    /**
     * Leaves horaLevantamientoMesa empty, deliver false, and TurnoDeliver and Impreso at 0.
     */
    public Mesas(int id, int color, String mesa) {
        this.id = id;
        this.color = color;
        this.mesa = mesa;
    }

    /**
     * Sets every field except seleccionada; Impreso is an int here, not a boolean, so callers pass
     * a number.
     */
    public Mesas(int id, int color, String mesa, String horaLevantamientoMesa, boolean deliver, int TurnoDeliver, int Impreso) {
        this.id = id;
        this.color = color;
        this.mesa = mesa;
        this.horaLevantamientoMesa = horaLevantamientoMesa;
        this.deliver = deliver;
        this.TurnoDeliver = TurnoDeliver;
        this.Impreso = Impreso;
    }

    public int getImpreso() {
        return Impreso;
    }

    public void setImpreso(int impreso) {
        Impreso = impreso;
    }

    public int getTurnoDeliver() {
        return TurnoDeliver;
    }

    public void setTurnoDeliver(int turnoDeliver) {
        TurnoDeliver = turnoDeliver;
    }

    public boolean isDeliver() {
        return deliver;
    }

    public void setDeliver(boolean deliver) {
        this.deliver = deliver;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getMesa() {
        return mesa;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHoraLevantamientoMesa() {
        return horaLevantamientoMesa;
    }

    public void setHoraLevantamientoMesa(String horaLevantamientoMesa) {
        this.horaLevantamientoMesa = horaLevantamientoMesa;
    }

    public boolean isSeleccionada() {
        return seleccionada;
    }

    public void setSeleccionada(boolean seleccionada) {
        this.seleccionada = seleccionada;
    }
}
