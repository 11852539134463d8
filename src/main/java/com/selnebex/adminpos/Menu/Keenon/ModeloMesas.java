/*
 * Holds one restaurant table as read from the tables reply: Mesa is the id sent when linking a
 * point, Descripcion the label shown in lists and the spinner, and KeenonPoint the id of the robot
 * point it is linked to.
 */
package com.selnebex.adminpos.Menu.Keenon;

public class ModeloMesas {
    private String Mesa;
    private String Descripcion;
    private String Modifico;
    /**
     * Compared with ModeloRobotPoint point ids to find a point's table; where several tables
     * match, the first one is shown and preselected.
     */
    private String KeenonPoint;

    public ModeloMesas(String mesa, String descripcion, String modifico, String keenonPoint) {
        Mesa = mesa;
        Descripcion = descripcion;
        Modifico = modifico;
        KeenonPoint = keenonPoint;
    }

    public String getKeenonPoint() {
        return KeenonPoint;
    }

    public void setKeenonPoint(String keenonPoint) {
        KeenonPoint = keenonPoint;
    }

    public String getMesa() {
        return Mesa;
    }

    public void setMesa(String mesa) {
        Mesa = mesa;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getModifico() {
        return Modifico;
    }

    public void setModifico(String modifico) {
        Modifico = modifico;
    }
}
