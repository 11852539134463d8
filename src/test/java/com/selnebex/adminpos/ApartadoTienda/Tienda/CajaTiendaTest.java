/*
 * Robolectric tests of the cash-box actions reached from the store screen's menu. Each test grants
 * Bluetooth permissions before building ActivityTienda, so the close flow's printer check can
 * finish. delMenu opens the menu through btncerrar, picks an entry and returns the dialog with the
 * given tag. cerrarCaja builds on delMenu, advancing the main looper in 500 ms steps until the
 * amount field is visible, then confirms. abrirCaja finds the open-cash-box prompt among the shown
 * dialogs. One test runs a shift, closes it, opens a second shift and checks its printed cut; the
 * other closes the box on the server first and expects added funds to be refused.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import static com.selnebex.adminpos.Vistas.intent;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.selnebex.adminpos.ApartadoReportes.Documentos;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class CajaTiendaTest {

    private ActivityTienda pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        // Bluetooth allowed and no printer paired: the close's printer check ends as "not connected"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        pantalla = Robolectric.buildActivity(ActivityTienda.class, intent(ActivityTienda.class)).setup().get();
    }

    private AlertDialog abrirCaja() {
        // The prompt is taken to be the first showing AlertDialog that has a positive button; null
        // means it is not up yet, which the caller waits on.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
                && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null).findFirst().orElse(null);
    }

    private Dialog delMenu(String titulo, String tag) {
        pantalla.findViewById(R.id.btncerrar).performClick();
        Vistas.elegirDelMenu(titulo);
        return Vistas.dialogo(pantalla, tag);
    }

    /** "Cerrar caja" from the menu, closed with the amount counted once its field shows (after the printer check). */
    private Dialog cerrarCaja(String monto) {
        Dialog cerrar = delMenu("Cerrar caja", "Caja");
        EditText campo = cerrar.findViewById(R.id.et_monto);
        Espera.hasta(() -> {
            // The looper is advanced 500 ms on every check, so delayed posts such as the printer
            // check run before visibility is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return campo.getVisibility() == View.VISIBLE;
        });
        campo.setText(monto);
        cerrar.findViewById(R.id.btn_confirmar_caja).performClick();
        return cerrar;
    }

    /**
     * Funds, a withdrawal, an expense and the close of the seeded open cash box from the store's menu; then the store asks to
     * open one, and that second shift's close prints its own cut.
     */
    @Test
    public void accionesDeCajaDesdeLaTienda() throws Exception {
        // The first shift's amounts are checked only through their toasts, never in a printout.
        Dialog fondos = delMenu("Agregar fondos", "dialog agregar fondos");
        ((EditText) fondos.findViewById(R.id.cantidad)).setText("107");
        ((EditText) fondos.findViewById(R.id.descipcion)).setText("Cambio");
        fondos.findViewById(R.id.agregarFondo).performClick();
        // showedToast looks through every toast shown, not only the latest, so a later toast
        // cannot hide this one.
        Espera.hasta(() -> ShadowToast.showedToast("Fondo registrado"));

        Dialog retiro = delMenu("Retiros", "ventana retirar efectivo");
        ((EditText) retiro.findViewById(R.id.observaciones)).setText("Pago proveedor");
        ((EditText) retiro.findViewById(R.id.retiroImporte)).setText("31");
        retiro.findViewById(R.id.agregarRetiro).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Imprimiendo..."));

        Dialog gasto = delMenu("Gastos", "ventana realizar gasto");
        // Only the presence of the expense dialog's type view is checked; no expense is saved.
        Espera.hasta(() -> gasto.findViewById(R.id.tiposRetiros) != null);

        // 576 is typed as the counted cash for the seeded open box.
        cerrarCaja("576");
        Espera.hasta(() -> ShadowToast.showedToast("Caja cerrada con exito"));

        // With no open cash box the store asks to open one
        pantalla = Robolectric.buildActivity(ActivityTienda.class, intent(ActivityTienda.class)).setup().get();
        // "No existe caja abierta!. ¿Desea abrir caja?" -> Si
        Espera.hasta(() -> abrirCaja() != null);
        // The positive "Si" button leads to the "Caja" dialog, where 500 is entered as the opening
        // amount.
        abrirCaja().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog caja = Vistas.dialogo(pantalla, "Caja");
        ((EditText) caja.findViewById(R.id.et_monto)).setText("500");
        caja.findViewById(R.id.btn_confirmar_caja).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Caja abierta con exito"));

        // The second shift of the day: its close prints its own cut
        fondos = delMenu("Agregar fondos", "dialog agregar fondos");
        ((EditText) fondos.findViewById(R.id.cantidad)).setText("121");
        ((EditText) fondos.findViewById(R.id.descipcion)).setText("Cambio");
        fondos.findViewById(R.id.agregarFondo).performClick();
        // Waiting for Espera.sinPeticiones instead of a toast lets each request finish before the
        // next menu action.
        Espera.hasta(() -> Espera.sinPeticiones());
        retiro = delMenu("Retiros", "ventana retirar efectivo");
        ((EditText) retiro.findViewById(R.id.observaciones)).setText("Pago proveedor");
        ((EditText) retiro.findViewById(R.id.retiroImporte)).setText("53");
        retiro.findViewById(R.id.agregarRetiro).performClick();
        Espera.hasta(() -> Espera.sinPeticiones());
        // The printer capture is taken before the second close, so its text holds what that close
        // prints.
        Supplier<String> impreso = Documentos.impresora();
        Dialog segundo = cerrarCaja("777");
        // The close is completed with btn_si once it becomes visible.
        Espera.hasta(() -> segundo.findViewById(R.id.btn_si).getVisibility() == View.VISIBLE);
        segundo.findViewById(R.id.btn_si).performClick();
        Espera.hasta(() -> impreso.get().contains("Diferencia de efectivo"));
        // The cut holds only the second shift: the opening 500.00, funds of 121.00 and withdrawals
        // of -53.00 rather than the first shift's 107 and 31, plus the 777.00 handed in. The whole
        // print is used as the failure message.
        assertTrue(impreso.get(), impreso.get().contains("Fondos Inicial: \n500.00") && impreso.get().contains("Ingreso de Fondos: \n121.00")
                && impreso.get().contains("Retiros: \n-53.00") && impreso.get().contains("Efectivo Entregado: \n777.00"));
    }

    /** Funds for a cash box closed meanwhile, on another device, are refused: the answer is shown and no receipt follows. */
    @Test
    public void fondosConLaCajaCerradaNoSeRegistran() throws Exception {
        // A direct Cerrar_Caja2 post, with usuario admin and fondo 0, closes the box before the
        // funds dialog is even opened.
        Sala.post("Cerrar_Caja2", "usuario", "admin", "fondo", "0");
        Dialog fondos = delMenu("Agregar fondos", "dialog agregar fondos");
        ((EditText) fondos.findViewById(R.id.cantidad)).setText("107");
        ((EditText) fondos.findViewById(R.id.descipcion)).setText("Cambio");
        fondos.findViewById(R.id.agregarFondo).performClick();
        Espera.hasta(() -> "No hay una caja abierta".equals(ShadowToast.getTextOfLatestToast()));
        // showedToast checks every toast shown, so this proves "Fondo registrado" never appeared,
        // not only that it was not the last one.
        assertFalse(ShadowToast.showedToast("Fondo registrado"));
    }
}
