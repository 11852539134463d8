package com.selnebex.adminpos.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class Herramientas {

    /**
     * Lenient parse: every char except digits, '.' and '-' is dropped first, so "$1,234.50" →
     * 1234.5 and "1,5" → 15. Null, blank, a lone "-" or a minus anywhere but first gives 0. More
     * than one dot throws NumberFormatException.
     */
    public static double StringParseToDouble(String input) throws NumberFormatException {
        // Validar nulo o vacío
        if (input == null || input.trim().isEmpty()) {
            return 0;
        }

        // Limpiar el input eliminando todo lo que no sea número, punto decimal o signo negativo
        input = input.replaceAll("[^0-9.-]", "");

        // Verificar si el input es un número válido después de la limpieza
        if (input.isEmpty() || input.equals("-") || input.indexOf('-') > 0 || input.lastIndexOf('-') > 0) {
            return 0;
        }

        // Verificar múltiples puntos decimales
        int dotCount = 0;
        for (char c : input.toCharArray()) {
            if (c == '.') dotCount++;
        }
        if (dotCount > 1) {
            throw new NumberFormatException("El input contiene más de un punto decimal: " + input);
        }

        // Si el número empieza con un punto, agregar un cero antes
        if (input.startsWith(".")) {
            input = "0" + input;
        }

        if (input.startsWith("-.")) {
            input = "-0" + input.substring(1);
        }

        return Double.parseDouble(input);
    }


    /**
     * Locale.US with grouping, e.g. "1234.5" → "1,234.50". The NumberFormatException for several
     * dots is rethrown as IllegalArgumentException.
     */
    public static String StringFormatterMoney(String input) {
        if (input == null || input.trim().isEmpty()) {
            return String.format(Locale.US, "%,.2f", 0.0);
        }

        // Formatear el valor como dinero con comas para miles y dos decimales

        try {
            double valor = StringParseToDouble(input);
            return String.format(Locale.US, "%,.2f", valor);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Input inválido para formatear como dinero: " + input, e);
        }
    }

    public static String StringFormatterMoney(double input) {
        // Formatear el valor como dinero con comas para miles y dos decimales
        try {
            return String.format(Locale.US, "%,.2f", input);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Input inválido para formatear como dinero: " + input, e);
        }
    }
    /**
     * No thousands separator, e.g. "1234.5" → "1234.50". Blank input gives "0.00".
     */
    public static String StringFormatterNumber(String input) {
        if (input == null || input.trim().isEmpty()) {
            return String.format(Locale.US, "%,.2f", 0.0);
        }

        try {
            double valor = StringParseToDouble(input);
            return String.format(Locale.US, "%.2f", valor);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Input inválido para formatear como dinero: " + input, e);
        }
    }

    public static String StringFormatterNumber(double input) {

        try {
            return String.format(Locale.US, "%.2f", input);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Input inválido para formatear como dinero: " + input, e);
        }
    }

    /**
     * Whole values lose the decimals and others keep two, e.g. "12" → "12" and "12.5" → "12.50".
     */
    public static String StringFormatterNumberINT(String input) {
        if (input == null || input.trim().isEmpty()) {
            return "0"; // Default a 0 si el input es nulo o vacío
        }

        try {
            double valor = StringParseToDouble(input); // Método que convierte el string a número
            if (valor % 1 == 0) { // Verifica si el número no tiene parte decimal
                return String.format(Locale.US, "%.0f", valor); // Formatea como entero
            } else {
                return String.format(Locale.US, "%.2f", valor); // Formatea con dos decimales como respaldo
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Input inválido para formatear número: " + input, e);
        }
    }

    public static String StringFormatterNumberINT(double input) {
        if (input % 1 == 0) { // Verifica si el número no tiene parte decimal
            return String.format(Locale.US, "%.0f", input); // Formatea como entero
        } else {
            return String.format(Locale.US, "%.2f", input); // Formatea con dos decimales como respaldo
        }
    }

    /**
     * Returns the trimmed text of an EditText or TextView, and "" for any other view.
     */
    public static String getTextET(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            return editText.getText() != null ? editText.getText().toString().trim() : "";
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return textView.getText() != null ? textView.getText().toString().trim() : "";
        }
        // Puedes agregar más casos para otros tipos de vistas si los necesitas
        return ""; // Retorna una cadena vacía si la vista no es compatible
    }
}
