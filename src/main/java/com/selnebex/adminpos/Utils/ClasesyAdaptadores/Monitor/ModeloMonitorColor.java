/*
 * Carries a set of string fields, parallel NumberPersona and Pedido lists, a Renglon list and a
 * deliver flag. It adds integer counters (Impreso, numPedido, Anuncio, turnoDeliver,
 * MinutosPasados), a primerpedido value and a KeenonPoint string. Its two constructors fill
 * different subsets of these fields, and whatever a constructor skips keeps Java's default of 0 or
 * null until a setter runs. primerpedido, numPedido, NumberPersona and concurrencia have no setter
 * at all. GetPedidosWithFormat joins the lists into text, then runs bracket, brace, angle-sign and
 * tilde passes in that order, each editing the text in place and adding color or strikethrough
 * spans.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModeloMonitorColor {

    private String Comanda;
    private String Persona;
    private String Reparto;
    private String Fecha;
    private String Hora;
    private ArrayList<String> Pedido;
    /**
     * Final with no setter, so the reference is fixed at construction. Its contents can still
     * change through the list returned by getNumberPersona.
     */
    private final ArrayList<String> NumberPersona;
    private ArrayList<String> Renglon;

    private boolean deliver;

    /**
     * Set once by either constructor and only readable afterwards.
     */
    private final int concurrencia;

    /**
     * Only the second constructor sets this, from prioridad; objects built with the first one
     * report 0.
     */
    private int primerpedido;

    private String nPedido;

    /**
     * Null unless the second constructor or setKeenonPoint supplies a value.
     */
    private String KeenonPoint;

    /**
     * Filled by the first constructor; the second leaves it at 0 until setImpreso runs.
     */
    private int Impreso;
    private int numPedido;
    /**
     * Set only by the second constructor or setAnuncio, and 0 otherwise.
     */
    private int Anuncio;
    private int turnoDeliver;
    /**
     * No constructor sets it, so it stays 0 until setMinutosPasados is called.
     */
    private int MinutosPasados;

    /**
     * Sets Impreso, numPedido and turnoDeliver, but leaves primerpedido and Anuncio at 0 and
     * KeenonPoint null.
     */
    public ModeloMonitorColor(int Impreso, int numPedido, String persona, String reparto, String fecha, String hora, String comanda, ArrayList<String> pedido,
                              ArrayList<String>numPersona, ArrayList<String> rengcomanda, boolean deliver, int concurrencia, int turnoDeliver) {
        Persona = persona;
        Reparto = reparto;
        Fecha = fecha;
        Hora = hora;
        Comanda = comanda;
        // Stores the caller's list reference, not a copy.
        Pedido = pedido;
        this.NumberPersona = numPersona;
        this.Renglon = rengcomanda;
        this.deliver = deliver;
        this.concurrencia = concurrencia;
        this.Impreso = Impreso;
        this.numPedido = numPedido;
        this.turnoDeliver = turnoDeliver;
    }

    /**
     * Leaves Impreso at 0. prioridad is read back through getPrimerpedido, and puntoKeenon through
     * the point string getter.
     */
    public ModeloMonitorColor(String persona, String reparto, String fecha, String hora, String comanda, ArrayList<String> pedido,
                              ArrayList<String>numPersona, ArrayList<String> rengcomanda, boolean deliver, int concurrencia,
                              int prioridad, String puntoKeenon, int turnoDeliver, int anuncio, int numPedido) {
        Persona = persona;
        Reparto = reparto;
        Fecha = fecha;
        Hora = hora;
        Comanda = comanda;
        Pedido = pedido;
        this.NumberPersona = numPersona;
        this.Renglon = rengcomanda;
        this.deliver = deliver;
        this.concurrencia = concurrencia;
        this.primerpedido = prioridad;
        this.KeenonPoint = puntoKeenon;
        this.turnoDeliver = turnoDeliver;
        this.Anuncio = anuncio;
        this.numPedido = numPedido;
    }

    public int getTurnoDeliver() {
        return turnoDeliver;
    }

    public void setTurnoDeliver(int turno) {
        this.turnoDeliver = turno;
    }

    public String getKeenonPoint() {
        return KeenonPoint;
    }

    public void setKeenonPoint(String puntoKeenon) {
        this.KeenonPoint = puntoKeenon;
    }

    public ArrayList<String> getPedido() {
        return Pedido;
    }

    public void setPedido(ArrayList<String> Pedido) {
        this.Pedido = Pedido;
    }

    public String getComanda() {
        return Comanda;
    }

    public void setComanda(String numComanda) {
        this.Comanda = numComanda;
    }

    public int getPrimerpedido() {
        return primerpedido;
    }

    public int getNumPedido(){
        return numPedido;
    }

    public int getImpreso() {
        return this.Impreso;
    }

    public void setImpreso(int Impreso) {
        this.Impreso = Impreso;
    }

    public int getAnuncio() {
        return this.Anuncio;
    }

    public void setAnuncio(int Anuncio) {
        this.Anuncio = Anuncio;
    }

    public String getPersona() {
        return Persona;
    }

    public void setPersona(String Persona) {
        this.Persona = Persona;
    }

    public String getReparto() {

        return Reparto;

    }

    public void setReparto(String Reparto) {
        this.Reparto = Reparto;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String Fecha) {
        this.Fecha = Fecha;
    }

    public String getHora() {
        return Hora;
    }

    public void setHora(String Hora) {
        this.Hora = Hora;
    }

    /**
     * Returns a single entry. A position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public String getPedido(int posicion) {
        return Pedido.get(posicion);
    }

    public ArrayList<String> getNumberPersona() {
        return NumberPersona;
    }
    public ArrayList<String> getRenglon() {
        return Renglon;
    }

    public void setRenglon(ArrayList<String> Renglon) {
        this.Renglon = Renglon;
    }

    public boolean isDeliver(){
        return deliver;
    }

    public void setDeliver(boolean deliver){
        this.deliver = deliver;
    }

    public int getConcurrencia(){
        return concurrencia;
    }

    public SpannableStringBuilder GetPedidosWithFormat() {

        StringBuilder PedidoTexto = new StringBuilder();
        // Emits a "Persona: " header line and then the Pedido entry at the same index for each
        // NumberPersona entry. Pedido needs at least as many entries, and an empty NumberPersona
        // gives an empty result.
        for (int i = 0; i < NumberPersona.size(); i++) {
            PedidoTexto.append("Persona: ").append(NumberPersona.get(i)).append("\n");
            PedidoTexto.append(Pedido.get(i)).append("\n");
        }

        // trim removes the final newline and any trailing whitespace of the last entry.
        String texto = PedidoTexto.toString().trim();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(texto);
        // Buscar patrones entre corchetes
        Pattern patron = Pattern.compile("\\[([^]]+)]");
        // Matches "[", then one or more non-"]" characters, then "]". An empty "[]" or a lone
        // bracket stays unchanged.
        Matcher matcher = patron.matcher(spannableString);
        // Every edit is followed by a fresh matcher that searches from the start. The loop still
        // ends because each rewritten segment loses its marker characters.
        while (matcher.find()) {
            int inicio = matcher.start();
            int fin = matcher.end();
            // Obtener el texto dentro de los corchetes
            String textoDentro = spannableString.subSequence(inicio + 1, fin - 1).toString();
            // Reemplazar los corchetes por paréntesis en el texto
            spannableString.replace(inicio, fin, "(" + textoDentro + ")");
            // Cambiar el color del texto entre paréntesis
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
            // The parentheses take the brackets' places, so the length is unchanged and the span
            // ends at fin. For example, "[poco]" at 5–11 becomes "(poco)", colored blue over 5–11.
            spannableString.setSpan(colorSpan, inicio, inicio + textoDentro.length() + 2, 0);

            // Actualizar el matcher y buscar más coincidencias
            matcher = patron.matcher(spannableString);
        }
        // Buscar patrones entre llaves
        patron = Pattern.compile("\\{([^}]+)\\}");
        // Sees only braces, because the bracket pass has already turned its segments into
        // parentheses. The replacement again keeps the length.
        matcher = patron.matcher(spannableString);
        while (matcher.find()) {
            int inicio = matcher.start();
            int fin = matcher.end();
            // Obtener el texto dentro de las llaves
            String textoDentro = spannableString.subSequence(inicio + 1, fin - 1).toString();
            // Reemplazar las llaves por paréntesis en el texto
            spannableString.replace(inicio, fin, "(" + textoDentro + ")");
            // Cambiar el color del texto entre paréntesis
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(colorSpan, inicio, inicio + textoDentro.length() + 2, 0);
            // Aplicar el formato tachado
            StrikethroughSpan tachadoSpan = new StrikethroughSpan();
            // The strikethrough spans exactly the red range, parentheses included.
            spannableString.setSpan(tachadoSpan, inicio, inicio + textoDentro.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Actualizar el matcher y buscar más coincidencias
            matcher = patron.matcher(spannableString);
        }
        // Buscar patrones entre < y >
        patron = Pattern.compile("<([^>]+)>");
        // Here both signs are deleted, so each match shortens the text by two and shifts
        // everything after it left. Spans added earlier move with the text.
        matcher = patron.matcher(spannableString);
        while (matcher.find()) {
            int inicio = matcher.start();
            int fin = matcher.end();
            // Obtener el texto dentro de los signos
            String textoDentro = spannableString.subSequence(inicio + 1, fin - 1).toString();
            // Quitar los signos del texto
            spannableString.replace(inicio, fin, textoDentro);
            // Cambiar el color del texto a verde oscuro
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(0, 100, 0));
            // For example, "<x2>" at 30–34 becomes "x2", colored dark green over 30–32.
            spannableString.setSpan(colorSpan, inicio, inicio + textoDentro.length(), 0);

            // Actualizar el matcher y buscar más coincidencias
            matcher = patron.matcher(spannableString);
        }

        // Buscar patrones entre tildes
        patron = Pattern.compile("~([^~]+)~");
        // Tilde pairs are removed and the inner text is struck through in plain color. For
        // example, "~a~b~" yields "ab~" with only "a" struck.
        matcher = patron.matcher(spannableString);
        while (matcher.find()) {
            int inicio = matcher.start();
            int fin = matcher.end();
            // Obtener el texto dentro de las tildes
            String textoDentro = spannableString.subSequence(inicio + 1, fin - 1).toString();
            // Quitar las tildes del texto
            spannableString.replace(inicio, fin, textoDentro);
            // Aplicar el formato tachado
            StrikethroughSpan tachadoSpan = new StrikethroughSpan();
            spannableString.setSpan(tachadoSpan, inicio, inicio + textoDentro.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Actualizar el matcher y buscar más coincidencias
            matcher = patron.matcher(spannableString);
        }

        // The returned builder carries both the edited text and all spans.
        return spannableString;
    }

    public int getMinutosPasados(){
        return MinutosPasados;
    }

    /**
     * This is the only way MinutosPasados changes.
     */
    public void setMinutosPasados(int minutos){
        this.MinutosPasados = minutos;
    }
}
