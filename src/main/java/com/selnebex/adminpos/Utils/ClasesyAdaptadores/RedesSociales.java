/*
 * Mutable holder for one social-network entry: an integer id, an integer redsocial code, a link
 * string and an integer activo flag, all set by the constructor and each changeable through its
 * own setter.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

public class RedesSociales {

    private int id, redsocial, activo;
    private String link;


    /**
     * Argument order is id, redsocial, link, activo, with the string third, which differs from the
     * field declaration order.
     */
    public RedesSociales(int id, int redsocial, String link, int activo) {
        this.id = id;
        this.redsocial = redsocial;
        this.link = link;
        this.activo = activo;
    }

    public int getId() {
        return id;
    }

    public int getRedsocial() {
        return redsocial;
    }

    public String getLink() {
        return link;
    }

    public int getActivo() {
        return activo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRedsocial(int redsocial) {
        this.redsocial = redsocial;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setActivo(int activo) {
        this.activo = activo;
    }


}
