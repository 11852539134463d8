/*
 * Holds one chat message as eleven strings: its identifier, date, phone, name, media type and
 * media id, message text, database, receiver, and the business phone with that phone's id. The
 * constructor trims each argument, so every argument must be non-null. The setters store values
 * exactly as given, without trimming, so a value changed later can keep surrounding whitespace
 * that a constructed one would not.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

public class ModeloChats {

    private String ID;
    private String Fecha;
    private String Telefono;
    private String Nombre;
    private String TipoMedia;
    private String MediaID;
    private String Mensaje;
    private String BaseDatos;
    private String Receptor;
    /**
     * Two fields share this declaration; both come from the last two constructor parameters, in
     * this order.
     */
    private String TelefonoNegocio, TelefonoNegocioID;

    /**
     * Arguments are taken by position, so swapping two strings compiles silently. For example, the
     * eighth argument becomes BaseDatos and the ninth becomes Receptor.
     */
    public ModeloChats(String ID, String fecha, String telefono, String nombre, String tipoMedia, String mediaID, String mensaje, String baseDatos, String receptor,String mTelefonoNegocio,String mTelefonoNegocioID) {
        this.ID = ID.trim();
        this.Fecha = fecha.trim();
        this.Telefono = telefono.trim();
        this.Nombre = nombre.trim();
        this.TipoMedia = tipoMedia.trim();
        this.MediaID = mediaID.trim();
        this.Mensaje = mensaje.trim();
        this.BaseDatos = baseDatos.trim();
        this.Receptor = receptor.trim();
        this.TelefonoNegocio = mTelefonoNegocio.trim();
        this.TelefonoNegocioID = mTelefonoNegocioID.trim();
    }

    public String getTelefonoNegocio() {
        return TelefonoNegocio;
    }

    /**
     * Unlike the constructor, this setter and every setter below store the raw value, including
     * null or untrimmed text.
     */
    public void setTelefonoNegocio(String telefonoNegocio) {
        TelefonoNegocio = telefonoNegocio;
    }

    public String getTelefonoNegocioID() {
        return TelefonoNegocioID;
    }

    public void setTelefonoNegocioID(String telefonoNegocioID) {
        TelefonoNegocioID = telefonoNegocioID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getTipoMedia() {
        return TipoMedia;
    }

    public void setTipoMedia(String tipoMedia) {
        TipoMedia = tipoMedia;
    }

    public String getMediaID() {
        return MediaID;
    }

    public void setMediaID(String mediaID) {
        MediaID = mediaID;
    }

    public String getMensaje() {
        return Mensaje;
    }

    public void setMensaje(String mensaje) {
        Mensaje = mensaje;
    }

    public String getBaseDatos() {
        return BaseDatos;
    }

    public void setBaseDatos(String baseDatos) {
        BaseDatos = baseDatos;
    }

    public String getReceptor() {
        return Receptor;
    }

    public void setReceptor(String receptor) {
        Receptor = receptor;
    }
}
