/*
 * Holds one area's settings: area and modifico strings, a Descripcion, an int CobroServicio, a
 * DescripcionServicio and PorcentajeServicio kept as a String. The class only stores and returns
 * these values and computes nothing from the percentage, so callers parse it before use.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class ModeloDatosAreas {

    private String area;
    private String modifico;

    private String Descripcion;
    private int CobroServicio;
    private String DescripcionServicio;
    private String PorcentajeServicio;

    public ModeloDatosAreas(String area, String modifico, String descripcion, int cobroServicio, String descripcionServicio, String porcentajeServicio) {
        this.area = area;
        this.modifico = modifico;
        // The capitalised fields are assigned without this because the parameters differ in case;
        // renaming a parameter to match its field would make the line assign the parameter to
        // itself and leave the field null.
        Descripcion = descripcion;
        CobroServicio = cobroServicio;
        DescripcionServicio = descripcionServicio;
        PorcentajeServicio = porcentajeServicio;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getDescripcionServicio() {
        return DescripcionServicio;
    }

    public void setDescripcionServicio(String descripcionServicio) {
        DescripcionServicio = descripcionServicio;
    }

    public String getPorcentajeServicio() {
        return PorcentajeServicio;
    }

    public void setPorcentajeServicio(String porcentajeServicio) {
        PorcentajeServicio = porcentajeServicio;
    }

    public int getCobroServicio() {
        return CobroServicio;
    }

    public void setCobroServicio(int cobroServicio) {
        CobroServicio = cobroServicio;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getModifico() {
        return modifico;
    }

    public void setModifico(String modifico) {
        this.modifico = modifico;
    }
}
