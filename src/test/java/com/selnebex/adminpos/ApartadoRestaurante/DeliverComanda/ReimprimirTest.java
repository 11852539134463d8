/*
 * Checks that reprinting a delivery order sends both the turn ticket and the order ticket to the
 * printer again. Impresora captures the bytes, the TurnoDeliver preference turns on the turn
 * ticket, and ComandaRepartoTest.pedirTacos places the order. Every turn ticket is followed by a
 * question asking whether to print the order, which imprimirOrden answers. veces counts
 * occurrences to show each ticket went out exactly twice.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.PopupMenu;


import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.ApartadoRestaurante.Impresora;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReimprimirTest {

    @Before
    public void antes() {
        Espera.servidor();
    }

    /**
     * Opens the options popup and calls its item listener directly with the reimprimir item, as a
     * tap on that entry would.
     */
    private static void reimprimir(ActivityComandaReparto pantalla) {
        pantalla.findViewById(R.id.opciones).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.reimprimir));
    }

    /** Answers the "print this order?" question that follows a turn ticket. */
    private static void imprimirOrden(int boton) {
        // Checks that the newest dialog is a showing AlertDialog with exactly this question, so an
        // earlier dialog is never answered by mistake.
        Espera.hasta(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && ShadowAlertDialog.getLatestDialog().isShowing()
                && "¿Deseas imprimir esta orden?".equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(boton).performClick();
    }

    private static int veces(String texto, String parte) {
        // Pattern.quote makes parte literal, and limit -1 keeps trailing empty pieces, so the
        // count is pieces minus one: "xAyA" split on "A" gives "x", "y", "" and therefore 2.
        return texto.split(java.util.regex.Pattern.quote(parte), -1).length - 1;
    }

    @Test
    public void seReimprimenElTurnoYLaOrden() throws Exception {
        // Created before the screen opens, so the printer is already paired and chosen in the
        // preferences.
        Impresora impresora = new Impresora();
        // textoTurnoDeliver is static and could still hold text from an earlier test; emptying it
        // makes the first reprint find nothing.
        FragmentDeliverPedidos.textoTurnoDeliver = "";
        RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit()
                .putBoolean("TurnoDeliver", true).commit();
        String deliver = "Moto " + System.nanoTime();
        Datos.post("insertar_Deliver", "DeliverName", deliver, "BaseDatos", "1001", "Usuario", "admin");
        ActivityComandaReparto pantalla = Robolectric.buildActivity(ActivityComandaReparto.class, Sala.intent(ActivityComandaReparto.class)).setup().get();
        reimprimir(pantalla);
        assertEquals("No hay texto para imprimir", ShadowToast.getTextOfLatestToast());

        ComandaRepartoTest.pedirTacos(pantalla, deliver);
        Espera.hasta(() -> impresora.recibido().contains("Reparto - Cliente"));
        imprimirOrden(DialogInterface.BUTTON_POSITIVE);
        // At this point the order has printed once: the turn ticket, then, after the yes, the
        // order with its total.
        Espera.hasta(() -> impresora.recibido().contains("TOTAL GENERAL"));

        reimprimir(pantalla);
        imprimirOrden(DialogInterface.BUTTON_POSITIVE);
        // A second "TOTAL GENERAL" shows the reprint reached the order ticket; the turn ticket
        // header must then also appear exactly twice.
        Espera.hasta(() -> veces(impresora.recibido(), "TOTAL GENERAL") == 2);
        String recibido = impresora.recibido();
        assertEquals(recibido, 2, veces(recibido, "Reparto - Cliente"));
        assertTrue(recibido, recibido.contains("Tacos al") && recibido.contains(deliver));
    }
}
