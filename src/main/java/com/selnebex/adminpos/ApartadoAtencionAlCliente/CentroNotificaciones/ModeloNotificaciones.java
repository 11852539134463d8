/*
 * Immutable record of one stored notification, which Gson reads and writes through its field
 * names. leido is a string flag where "0" means unread, so marking one read means building a new
 * instance with leido "1".
 */
package com.selnebex.adminpos.ApartadoAtencionAlCliente.CentroNotificaciones;

public class ModeloNotificaciones {
    private final String titulo, mensaje, fecha, leido, url;

    public ModeloNotificaciones(String titulo, String mensaje, String fecha, String leido, String url) {
        this.titulo = titulo;
        this.mensaje = mensaje;
        this.fecha = fecha;
        this.leido = leido;
        this.url = url;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getFecha() {
        return fecha;
    }

    public String getLeido() {
        return leido;
    }

    public String getUrl() {
        return url;
    }
}
