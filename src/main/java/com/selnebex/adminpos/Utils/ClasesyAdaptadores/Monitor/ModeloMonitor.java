/*
 * Holds a set of string fields, two parallel string lists plus a Renglon list, a deliver flag and
 * a concurrencia count, and renders NumberPersona and Pedido into one styled
 * SpannableStringBuilder for display. The constructor and setters store the references they are
 * given, and the getters return those same list objects, so edits made through them show up here.
 * GetPedidosWithFormat first joins the two lists into plain text. It then runs four marker passes
 * in a fixed order: square brackets, braces, angle signs and tildes. Each pass rewrites the text
 * in place and attaches color or strikethrough spans to the marked segment.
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

public class ModeloMonitor {

    private String Comanda;
    private String Persona;
    private String Reparto;
    private String Fecha;
    private String Hora;
    /**
     * Read by index together with NumberPersona in GetPedidosWithFormat, so it must hold at least
     * as many entries as NumberPersona or the join throws IndexOutOfBoundsException.
     */
    private ArrayList<String> Pedido;
    private ArrayList<String> NumberPersona;
    /**
     * Only stored and returned; the formatting method never reads it.
     */
    private ArrayList<String> Renglon;

    private boolean deliver;

    private int concurrencia;

    /**
     * Keeps the lists passed in, not copies, so the caller and this object share them.
     */
    public ModeloMonitor(String persona, String reparto, String fecha, String hora, String comanda, ArrayList<String> pedido, ArrayList<String>numPersona, ArrayList<String> rengcomanda, boolean deliver, int concurrencia) {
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
    }

    public String getComanda() {
        return Comanda;
    }

    public void setComanda(String numComanda) {
        this.Comanda = numComanda;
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

    public ArrayList<String> getPedido() {
        return Pedido;
    }

    public void setPedido(ArrayList<String> Pedido) {
        this.Pedido = Pedido;
    }

    public ArrayList<String> getNumberPersona() {
        return NumberPersona;
    }

    public void setNumberPersona(ArrayList<String> NumberPersona) {
        this.NumberPersona = NumberPersona;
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

    public void setConcurrencia(int concurrencia){
        this.concurrencia = concurrencia;
    }

    public SpannableStringBuilder GetPedidosWithFormat() {

        StringBuilder PedidoTexto = new StringBuilder();
        // Builds one block per NumberPersona entry: a "Persona: " header line, then the Pedido
        // entry at the same index. An empty NumberPersona yields an empty result.
        for (int i = 0; i < NumberPersona.size(); i++) {
            PedidoTexto.append("Persona: ").append(NumberPersona.get(i)).append("\n");
            PedidoTexto.append(Pedido.get(i)).append("\n");
        }

        // trim drops the last newline, and any trailing whitespace of the last Pedido entry, so
        // the text ends on content.
        String texto = PedidoTexto.toString().trim();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(texto);
        // Buscar patrones entre corchetes
        Pattern patron = Pattern.compile("\\[([^]]+)]");
        // The pattern matches "[" followed by one or more non-"]" characters and then "]". An
        // empty "[]" or an unpaired "[" is left as typed.
        Matcher matcher = patron.matcher(spannableString);
        // After each edit the matcher is recreated and scans again from the start. The loop ends
        // because a rewritten segment no longer holds the marker characters.
        while (matcher.find()) {
            int inicio = matcher.start();
            int fin = matcher.end();
            // Obtener el texto dentro de los corchetes
            String textoDentro = spannableString.subSequence(inicio + 1, fin - 1).toString();
            // Reemplazar los corchetes por paréntesis en el texto
            spannableString.replace(inicio, fin, "(" + textoDentro + ")");
            // Cambiar el color del texto entre paréntesis
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
            // Swapping the brackets for parentheses keeps the length, so later indices do not move
            // and the span end equals fin. For example, "[sin sal]" at 20–29 becomes "(sin sal)",
            // colored blue over 20–29.
            spannableString.setSpan(colorSpan, inicio, inicio + textoDentro.length() + 2, 0);

            // Actualizar el matcher y buscar más coincidencias
            matcher = patron.matcher(spannableString);
        }
        // Buscar patrones entre llaves
        patron = Pattern.compile("\\{([^}]+)\\}");
        // Runs after the bracket pass, so segments already turned into parentheses cannot match
        // here. The replacement again keeps the length.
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
            // The red color and the strikethrough cover the same range, parentheses included.
            spannableString.setSpan(tachadoSpan, inicio, inicio + textoDentro.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Actualizar el matcher y buscar más coincidencias
            matcher = patron.matcher(spannableString);
        }
        // Buscar patrones entre < y >
        patron = Pattern.compile("<([^>]+)>");
        // These markers are removed rather than replaced, so the text shrinks by two characters
        // per match and later text shifts left. Spans from the earlier passes stay on the builder
        // and move with these edits.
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
            // The span ends at inicio plus the inner length, since the signs are gone. For
            // example, "<extra>" at 10–17 becomes "extra", colored dark green over 10–15.
            spannableString.setSpan(colorSpan, inicio, inicio + textoDentro.length(), 0);

            // Actualizar el matcher y buscar más coincidencias
            matcher = patron.matcher(spannableString);
        }

        // Buscar patrones entre tildes
        patron = Pattern.compile("~([^~]+)~");
        // In this last pass a tilde pair is removed like the angle signs, and the inner text is
        // struck through without a color. Pairs are taken left to right, so "~a~b~" becomes "ab~"
        // with only "a" struck.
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

        // Returns the builder itself, which holds both the rewritten text and its spans.
        return spannableString;
    }
}
