/*
 * Holds one kitchen row for the list: its description, shown as the area text, and the user who
 * last modified it. The activity fills both from the server reply.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarCocinas;

public class ModeloDatosCocina {

    private String area,modifico;

    public ModeloDatosCocina(String area,String modifico) {
        this.area = area;
        this.modifico = modifico;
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
