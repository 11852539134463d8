/*
 * Stand-in of the app's PHP back end: a reply with its own status or content type (files,
 * images, errors). Plain String and byte[] replies don't need it.
 */
package standin;

import java.nio.charset.StandardCharsets;

public final class Respuesta {
    public final int estado;
    public final String tipo;
    public final byte[] cuerpo;

    public Respuesta(int estado, String tipo, byte[] cuerpo) {
        this.estado = estado;
        this.tipo = tipo;
        this.cuerpo = cuerpo == null ? new byte[0] : cuerpo;
    }

    public static Respuesta texto(int estado, String texto) {
        return new Respuesta(estado, "text/plain; charset=UTF-8",
                texto.getBytes(StandardCharsets.UTF_8));
    }

    public static Respuesta json(int estado, Object valor) {
        String t = valor instanceof String s ? s : Json.escribir(valor);
        return new Respuesta(estado, "application/json; charset=UTF-8",
                t.getBytes(StandardCharsets.UTF_8));
    }

    public static Respuesta bytes(String tipo, byte[] datos) {
        return new Respuesta(200, tipo, datos);
    }
}
