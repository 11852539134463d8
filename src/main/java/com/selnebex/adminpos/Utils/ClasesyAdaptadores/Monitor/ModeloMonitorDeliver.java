/*
 * Pairs a DeliverID string with a DeliverNombre string and a boolean named Color, each readable
 * and writable through plain getters and setters. The fields have package-private access, so
 * classes in this same package can also read and change them directly.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor;

public class ModeloMonitorDeliver {

    String DeliverID;
    String DeliverNombre;
    boolean Color;


    public ModeloMonitorDeliver(String deliverID, String deliverNombre, boolean color) {
        this.DeliverID = deliverID;
        this.DeliverNombre = deliverNombre;
        this.Color = color;
    }

    public String getDeliverID() {
        return DeliverID;
    }

    public void setDeliverID(String DeliverID) {
        this.DeliverID = DeliverID;
    }

    public String getDeliverNombre() {
        return DeliverNombre;
    }

    public void setDeliverNombre(String DeliverNombre) {
        this.DeliverNombre = DeliverNombre;
    }

    public boolean getColor() {
        return Color;
    }

    public void setColor(boolean color) {
        this.Color = color;
    }
}
