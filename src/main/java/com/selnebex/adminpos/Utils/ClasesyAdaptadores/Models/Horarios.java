/*
 * Holds one day's schedule row: an id, the day number, the ints estado and activo, two start and
 * end time pairs as text, and the basedatos name. id, dia and basedatos are fixed at construction.
 * estado, activo and all four times have setters, so a row can be edited in place.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models;

public class Horarios {
    /**
     * dia, estado and activo are plain ints with no range checks, so whatever the caller passes is
     * kept.
     */
    private int id, dia, estado, activo;
    /**
     * Times are strings in whatever format the caller passes; horario_inicio2 and horario_final2
     * form a second start and end pair for the same row.
     */
    private String horario_inicio, horario_final, horario_inicio2, horario_final2, basedatos;

    public Horarios(int id, int dia, int estado, int activo, String horario_inicio, String horario_final,
                    String horario_inicio2, String horario_final2, String basedatos) {
        this.id = id;
        this.dia = dia;
        this.estado = estado;
        this.activo = activo;
        this.horario_inicio = horario_inicio;
        this.horario_final = horario_final;
        this.horario_inicio2 = horario_inicio2;
        this.horario_final2 = horario_final2;
        this.basedatos = basedatos;
    }

    public int getId() {
        return id;
    }

    public int getDia() {
        return dia;
    }

    public int getEstado() {
        return estado;
    }

    /**
     * Setters change only this object; nothing in this class sends the edit anywhere.
     */
    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getActivo() {
        return activo;
    }

    public void setActivo(int activo) {
        this.activo = activo;
    }

    public String getHorario_inicio() {
        return horario_inicio;
    }

    public void setHorario_inicio(String horario_inicio) {
        this.horario_inicio = horario_inicio;
    }

    public String getHorario_final() {
        return horario_final;
    }

    public void setHorario_final(String horario_final) {
        this.horario_final = horario_final;
    }

    public String getHorario_inicio2() {
        return horario_inicio2;
    }

    public void setHorario_inicio2(String horario_inicio2) {
        this.horario_inicio2 = horario_inicio2;
    }

    public String getHorario_final2() {
        return horario_final2;
    }

    public void setHorario_final2(String horario_final2) {
        this.horario_final2 = horario_final2;
    }
}
