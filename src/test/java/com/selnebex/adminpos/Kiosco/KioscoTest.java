/*
 * Walks the kiosk ordering flow under Robolectric. The setup logs a kiosk account in through
 * Admin_Menu and builds ActivityKiosco from the Intent the menu fires. The three steps are
 * fragments tagged 1 (service type), 2 (catalogue and cart) and 3 (payment), reached through
 * vista. Dialogs are child fragments of the step that opens them, found by dialogo, and hay
 * searches nested managers for leftovers. Tests cover a dine-in order checked against the back
 * end, validation toasts, open dialogs dropped when the activity is recreated, and the background
 * image reaching all three screens.
 */
package com.selnebex.adminpos.Kiosco;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoMiCuenta.Datos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class KioscoTest {

    /**
     * The recreation tests repoint this field to the rebuilt activity, because vista always reads
     * fragments through it.
     */
    private ActivityKiosco kiosco;

    /** A kiosk account (linked sub-account, permission 6) logs in: the menu hands it on to the kiosk. */
    @Before
    public void sesionDeKiosco() {
        Espera.servidor();
        // listCarrito is static, so it is emptied here; otherwise the cart totals asserted later
        // could count dishes left from before this test.
        ActivityKiosco.listCarrito.clear();
        // permisoUs 6 with vinculado 1 marks a linked kiosk account. Espera.actividad fails the
        // test if the menu does not start ActivityKiosco within its wait.
        Intent sesion = new Intent().putExtra("usuario", "kiosco1").putExtra("Cuenta", true).putExtra("id_usuario", "1")
                .putExtra("vinculado", "1").putExtra("basedatosEmp", "1001").putExtra("permisoUs", "6").putExtra("repartidor", "0");
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, sesion).setup().get();
        kiosco = Robolectric.buildActivity(ActivityKiosco.class, Espera.actividad(menu, ActivityKiosco.class)).setup().get();
    }

    private View vista(String tag) {
        // requireView throws while the fragment has no view, so callers reach a step only after it
        // exists.
        return kiosco.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    private static View fila(RecyclerView lista, int idTexto, String texto) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView t = lista.getChildAt(i).findViewById(idTexto);
            // Matches by prefix, not equality, so the row's text only has to begin with texto.
            if (t != null && t.getText().toString().startsWith(texto)) return lista.getChildAt(i);
        }
        return null;
    }

    private Dialog dialogo(Fragment dueño, String tag) {
        // Waits for the fragment to be added and for its Dialog to exist, since both arrive
        // through looper work and the dialog may not be there right after the tap.
        Espera.hasta(() -> dueño.getChildFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) dueño.getChildFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) dueño.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** In the catalogue, the classification Platillos and its first dish. */
    private View tacos() {
        RecyclerView clasificaciones = vista("2").findViewById(R.id.categorias);
        Espera.hasta(() -> fila(clasificaciones, R.id.clasificacion, "Platillos") != null);
        // The dishes load only after a classification is chosen, so the catalogue is awaited after
        // this tap.
        fila(clasificaciones, R.id.clasificacion, "Platillos").performClick();
        RecyclerView catalogo = vista("2").findViewById(R.id.catalogo);
        Espera.hasta(() -> fila(catalogo, R.id.descripcion_cardview, "Tacos al pastor") != null);
        return fila(catalogo, R.id.descripcion_cardview, "Tacos al pastor");
    }

    /** Dine-in: service type, a classification, two taps on a dish, a note in the cart, pay, table, name. */
    @Test
    public void unPedidoParaComerAquiLlegaALaMesa() throws Exception {
        vista("1").findViewById(R.id.comerAqui).performClick();
        tacos().performClick();
        RecyclerView catalogo = vista("2").findViewById(R.id.catalogo);
        // Second tap on the same dish, since tacos() already tapped once; after both, the
        // catalogue total must read $90.00.
        fila(catalogo, R.id.descripcion_cardview, "Tacos al pastor").performClick();
        assertEquals("$90.00", ((TextView) vista("2").findViewById(R.id.totalpagar)).getText().toString());

        // The cart: a note on the dish
        vista("2").findViewById(R.id.carrito).performClick();
        Fragment catalogoFragment = kiosco.getSupportFragmentManager().findFragmentByTag("2");
        Dialog carrito = dialogo(catalogoFragment, "Carrito");
        RecyclerView pedidos = carrito.findViewById(R.id.pedidos);
        Espera.hasta(() -> pedidos.getChildCount() > 0);
        pedidos.getChildAt(0).performClick();
        // Tapping a cart line opens a PopupMenu, and the test calls its listener with the
        // observaciones item instead of tapping a shown item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.observaciones));
        // The note dialog is a child of the cart dialog fragment, one level below the cart.
        Dialog nota = dialogo(catalogoFragment.getChildFragmentManager().findFragmentByTag("Carrito"), "Observaciones");
        ((EditText) nota.findViewById(R.id.observacion)).setText("Sin cebolla");
        nota.findViewById(R.id.confirmar).performClick();
        carrito.findViewById(R.id.aceptar).performClick();

        vista("2").findViewById(R.id.pagar).performClick();
        Espera.hasta(() -> vista("3").isShown());
        // The payment step must show the same total as the catalogue.
        assertEquals("$90.00", ((TextView) vista("3").findViewById(R.id.totalpagar)).getText().toString());
        vista("3").findViewById(R.id.pagar).performClick();
        Fragment pagar = kiosco.getSupportFragmentManager().findFragmentByTag("3");
        // Dine-in asks for a table, then a name; both dialogs are children of the payment
        // fragment.
        RecyclerView mesas = dialogo(pagar, "Mesa").findViewById(R.id.catalogo);
        Espera.hasta(() -> mesas.getChildCount() > 0);
        mesas.getChildAt(0).performClick();
        Dialog nombre = dialogo(pagar, "Nombre");
        ((EditText) nombre.findViewById(R.id.observacion)).setText("Ana");
        // Clears earlier toasts, so the toast awaited next comes from placing this order.
        ShadowToast.reset();
        nombre.findViewById(R.id.confirmar).performClick();

        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Pedido "));
        // The second word of the toast is the order number; "Pedido 37 ..." gives 37, which is
        // then used to read the order back.
        String comanda = ShadowToast.getTextOfLatestToast().split(" ")[1];
        String renglones = Datos.post("ObtenerCancelarComanda", "comanda", comanda, "basedatos", "1001");
        // The note is expected on the order together with the customer's name, and the dish must
        // be listed.
        assertTrue(renglones, renglones.contains("Cliente: Ana Sin cebolla") && renglones.contains("Tacos al pastor"));
        // After an order, the kiosk returns to the first step with the cart emptied.
        assertTrue(vista("1").isShown());
        assertTrue(ActivityKiosco.listCarrito.isEmpty());
    }

    @Test
    public void carritoVacioYNombreCorto() {
        // Takeaway is chosen; opening the cart while it is empty must toast instead of opening it.
        vista("1").findViewById(R.id.paraLlevar).performClick();
        vista("2").findViewById(R.id.carrito).performClick();
        assertEquals("No hay productos en el carrito", ShadowToast.getTextOfLatestToast());

        tacos().performClick();
        vista("2").findViewById(R.id.pagar).performClick();
        Espera.hasta(() -> vista("3").isShown());
        vista("3").findViewById(R.id.pagar).performClick();
        Dialog nombre = dialogo(kiosco.getSupportFragmentManager().findFragmentByTag("3"), "Nombre");
        ((EditText) nombre.findViewById(R.id.observacion)).setText("Al");
        nombre.findViewById(R.id.confirmar).performClick();
        assertEquals("Escribe un nombre de por lo menos 3 letras", ShadowToast.getTextOfLatestToast());
    }

    /** The cart, and the note of one of its lines, are open when the kiosk is rebuilt: both close. */
    @Test
    public void carritoYNotaAbiertosSeCierranSinFallarAlRecrearLaPantalla() {
        // A second controller over the same Intent gives the test the handle recreate needs;
        // kiosco is repointed so vista reads this activity.
        ActivityController<ActivityKiosco> c = Robolectric.buildActivity(ActivityKiosco.class, kiosco.getIntent()).setup();
        kiosco = c.get();
        vista("1").findViewById(R.id.comerAqui).performClick();
        tacos().performClick();
        vista("2").findViewById(R.id.carrito).performClick();
        Fragment catalogoFragment = kiosco.getSupportFragmentManager().findFragmentByTag("2");
        RecyclerView pedidos = dialogo(catalogoFragment, "Carrito").findViewById(R.id.pedidos);
        Espera.hasta(() -> pedidos.getChildCount() > 0);
        pedidos.getChildAt(0).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.observaciones));
        dialogo(catalogoFragment.getChildFragmentManager().findFragmentByTag("Carrito"), "Observaciones");
        c.recreate();
        shadowOf(getMainLooper()).idle();
        // Neither the cart nor its note may remain anywhere in the rebuilt activity's fragment
        // tree.
        assertFalse(hay(c.get().getSupportFragmentManager(), DialogCarritoKiosco.class));
        assertFalse(hay(c.get().getSupportFragmentManager(), DialogObservacionesCarritoKiosco.class));
    }

    @Test
    public void mesaAbiertaSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityKiosco> c = Robolectric.buildActivity(ActivityKiosco.class, kiosco.getIntent()).setup();
        kiosco = c.get();
        vista("1").findViewById(R.id.comerAqui).performClick();
        tacos().performClick();
        vista("2").findViewById(R.id.pagar).performClick();
        Espera.hasta(() -> vista("3").isShown());
        vista("3").findViewById(R.id.pagar).performClick();
        dialogo(kiosco.getSupportFragmentManager().findFragmentByTag("3"), "Mesa");
        // No Volley request may still be pending at the rebuild, so no answer meant for the table
        // dialog arrives during it.
        Espera.hasta(Espera::sinPeticiones);
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertFalse(hay(c.get().getSupportFragmentManager(), DialogSeleccionarMesa.class));
    }

    @Test
    public void nombreAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityKiosco> c = Robolectric.buildActivity(ActivityKiosco.class, kiosco.getIntent()).setup();
        kiosco = c.get();
        // Takeaway skips the table, so the name dialog is the one open when the activity is
        // rebuilt.
        vista("1").findViewById(R.id.paraLlevar).performClick();
        tacos().performClick();
        vista("2").findViewById(R.id.pagar).performClick();
        Espera.hasta(() -> vista("3").isShown());
        vista("3").findViewById(R.id.pagar).performClick();
        dialogo(kiosco.getSupportFragmentManager().findFragmentByTag("3"), "Nombre");
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertFalse(hay(c.get().getSupportFragmentManager(), DialogNombreClienteKiosco.class));
    }

    /** The kiosk background reaches the three screens, and no thread fails setting it. */
    @Test
    public void elFondoLlegaALasTresPantallasSinFallar() throws Exception {
        Throwable[] fallo = new Throwable[1];
        Thread.UncaughtExceptionHandler antes = Thread.getDefaultUncaughtExceptionHandler();
        // The swapped-in handler records an exception thrown on any thread; the old handler is
        // restored in finally, and a recorded exception fails the test, with its text as the
        // message.
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> fallo[0] = e);
        try {
            Set<Thread> vivos = Thread.getAllStackTraces().keySet();
            kiosco.asignarFondo();
            // Threads absent from the earlier snapshot are taken as those asignarFondo started,
            // and each is joined for up to 5 seconds before the three fondo images are checked.
            for (Thread hilo : Thread.getAllStackTraces().keySet()) if (!vivos.contains(hilo)) hilo.join(5_000);
            Espera.hasta(() -> Stream.of("1", "2", "3").allMatch(t -> ((ImageView) vista(t).findViewById(R.id.fondo)).getDrawable() != null));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(antes);
        }
        assertNull(String.valueOf(fallo[0]), fallo[0]);
    }

    /** Whether a fragment of that class is in the manager, or in the manager of one of its fragments. */
    private static boolean hay(FragmentManager fm, Class<?> clase) {
        for (Fragment f : fm.getFragments()) {
            // Recurses into each fragment's child manager, because dialogs here are nested inside
            // step fragments and inside other dialogs.
            if (clase.isInstance(f) || hay(f.getChildFragmentManager(), clase)) return true;
        }
        return false;
    }
}
