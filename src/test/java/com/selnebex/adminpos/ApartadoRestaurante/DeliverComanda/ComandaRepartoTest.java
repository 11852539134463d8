/*
 * Robolectric tests for the delivery-order screen, ActivityComandaReparto, each run after
 * Espera.servidor() in the @Before. A test opens the screen either with Sala.intent, which carries
 * the session extras, or through the log-in and the main menu. It then clicks views and polls with
 * Espera.hasta until a toast, a row or an idle request queue appears. pedirTacos is the shared
 * path the order tests reuse. The other tests cover the empty-cart warnings, registering a client
 * from the phone search, turning the device with dialogs open, and reloads whose answers are
 * cancelled or held back.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.Datos;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.Login.login;
import com.selnebex.adminpos.MenuTest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComandaRepartoTest {

    @Before
    public void antes() {
        Espera.servidor();
    }

    /**
     * Builds the screen with the seeded admin's extras; setup() takes it through create, start and
     * resume before returning the instance.
     */
    private ActivityComandaReparto abrir() {
        return Robolectric.buildActivity(ActivityComandaReparto.class, Sala.intent(ActivityComandaReparto.class)).setup().get();
    }

    /** As a user: picks the deliver, accepts it, adds "Tacos al pastor" and sends the order. */
    static void pedirTacos(ActivityComandaReparto pantalla, String deliver) {
        RecyclerView delivers = pantalla.findViewById(R.id.listaDeliver);
        // The deliverer list fills from a server answer after setup, so the row has to be polled
        // for rather than read straight away.
        Espera.hasta(() -> Datos.fila(delivers, R.id.arearest, deliver) != null);
        // Picking the deliver and accepting it each reload the catalogue at its prices: as a user,
        // wait for the screen's answers before going on (a classification chosen earlier is undone)
        Datos.fila(delivers, R.id.arearest, deliver).performClick();
        Espera.hasta(Espera::sinPeticiones);
        pantalla.findViewById(R.id.btnAceptar).performClick();
        Espera.hasta(Espera::sinPeticiones);

        Spinner clasificaciones = pantalla.findViewById(R.id.clasificaciones);
        // Picks the category by its label, not its position; if no entry reads "Platillos" nothing
        // is selected and the wait for the dish row below is not met.
        for (int i = 0; i < clasificaciones.getCount(); i++) {
            if (clasificaciones.getItemAtPosition(i).toString().equals("Platillos")) clasificaciones.setSelection(i);
        }
        RecyclerView productos = pantalla.findViewById(R.id.productos);
        Espera.hasta(() -> Datos.fila(productos, R.id.descripcion_cardview, "Tacos al pastor") != null);
        Datos.fila(productos, R.id.descripcion_cardview, "Tacos al pastor").performClick();
        // Confirming moves the chosen dish into the order, and sending submits it; on an empty
        // cart these same two clicks give the warnings checked in sinProductosAvisa.
        pantalla.findViewById(R.id.confirmarDC).performClick();
        pantalla.findViewById(R.id.enviar).performClick();
    }

    @Test
    public void pedidoParaLlevarSeEnvia() throws Exception {
        // The nanoTime suffix makes the name unique, so the check on the server reply further down
        // cannot match a deliverer left by an earlier run.
        String deliver = "Moto " + System.nanoTime();
        // The deliverer is created on the server before the screen loads, so it is in the list the
        // screen fetches.
        Datos.post("insertar_Deliver", "DeliverName", deliver, "BaseDatos", "1001", "Usuario", "admin");
        // As a user: Restaurante, then its tile "Comanda reparto" (a device has a name; the order's "device" carries it)
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME, "Tableta");
        Admin_Menu menu = MenuTest.entrar(Robolectric.buildActivity(login.class).setup().get());
        MenuTest.tocar(menu, R.id.recyclerAccesosPrincipales, 3);
        MenuTest.tocar(menu, R.id.recyclerAccesosPrincipales2, 2);
        // Espera.actividad supplies the Intent the menu started, so the screen gets the same
        // extras a real tap passes.
        ActivityComandaReparto pantalla = Robolectric.buildActivity(ActivityComandaReparto.class,
                Espera.actividad(menu, ActivityComandaReparto.class)).setup().get();
        pedirTacos(pantalla, deliver);
        Espera.hasta(() -> ShadowToast.showedToast("Comanda realizada"));

        // Reads the delivery tables waiting to be charged in area "0" and expects the new
        // deliverer among them; the reply is the assertion message, so a failure shows it.
        String mesas = Datos.post("Obtener_Mesas_Delivers_Cobrar_Cuenta", "area", "0", "basedatos", "1001");
        assertTrue(mesas, mesas.contains(deliver));
    }

    /** The device is turned, then the order is taken on the tabs the screen shows. */
    @Test
    public void pedidoTrasGirarLaPantalla() throws Exception {
        String deliver = "Moto " + System.nanoTime();
        Datos.post("insertar_Deliver", "DeliverName", deliver, "BaseDatos", "1001", "Usuario", "admin");
        ActivityController<ActivityComandaReparto> controlador = Robolectric.buildActivity(ActivityComandaReparto.class,
                Sala.intent(ActivityComandaReparto.class)).setup();
        // The first requests finish before recreate(), so the rebuilt screen is the only one whose
        // answers are awaited.
        Espera.hasta(Espera::sinPeticiones);
        // recreate() replaces the activity, and get() returns the new instance, which is the one
        // pedirTacos drives.
        pedirTacos(controlador.recreate().get(), deliver);
        Espera.hasta(() -> ShadowToast.showedToast("Comanda realizada"));
    }

    @Test
    public void sinProductosAvisa() {
        ActivityComandaReparto pantalla = abrir();
        pantalla.findViewById(R.id.confirmarDC).performClick();
        // Checked without waiting, because with an empty cart the toast comes from the click
        // itself.
        assertTrue(ShadowToast.showedToast("No tiene productos en el carrito"));
        pantalla.findViewById(R.id.enviar).performClick();
        assertTrue(ShadowToast.showedToast("Añada un pedido por lo menos"));
    }

    /** A device whose name setting is unset opens the screen as well. */
    @Test
    public void dispositivoSinNombre() {
        Intent intent = Sala.intent(ActivityComandaReparto.class);
        // This must come after Sala.intent, which writes "Tableta" into the same setting; clearing
        // it afterwards leaves the device with no name.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME, null);
        ActivityComandaReparto pantalla = Robolectric.buildActivity(ActivityComandaReparto.class, intent).setup().get();
        // Sending with an empty cart shows the usual warning, which proves the screen was built
        // without a device name.
        pantalla.findViewById(R.id.enviar).performClick();
        assertTrue(ShadowToast.showedToast("Añada un pedido por lo menos"));
    }

    @Test
    public void clienteNuevoSeRegistraDesdeLaBusqueda() {
        // The first ten digits of nanoTime act as an unregistered phone number, e.g.
        // 123456789012345 gives "1234567890".
        String telefono = String.valueOf(System.nanoTime()).substring(0, 10);
        ActivityComandaReparto pantalla = abrir();
        pantalla.findViewById(R.id.agregarCliente).performClick();
        ((TextView) pantalla.findViewById(R.id.AutoCTVcliente)).setText(telefono);
        Espera.hasta(() -> ShadowToast.showedToast("El Usuario No Ha Sido Registrado"));
        // Typing an unknown number opens the registration form, which is the newest dialog.
        Dialog alta = ShadowDialog.getLatestDialog();
        alta.findViewById(R.id.registrar).performClick();
        // Name and address are still blank, so the form refuses to register.
        assertTrue(ShadowToast.showedToast("No Estan Completos los Campos Requeridos"));

        ((TextView) alta.findViewById(R.id.nombre)).setText("Luisa " + telefono);
        ((TextView) alta.findViewById(R.id.domicilio)).setText("Calle Pino");
        alta.findViewById(R.id.registrar).performClick();
        Espera.hasta(() -> ShadowToast.showedToast("Cliente Agregado Correctamente"));
        TextView entrega = pantalla.findViewById(R.id.txtEntrega);
        // After registering, the screen shows the new client as the delivery name and fills the
        // address.
        Espera.hasta(() -> entrega.getText().toString().equals("Luisa " + telefono));
        assertTrue(((TextView) pantalla.findViewById(R.id.txtDireccion)).getText().toString().contains("Calle Pino"));
    }

    /** With the seed's one deliverer, "Agregar cliente" tapped before the client list has come. */
    @Test
    public void agregarClienteAntesDeQueLleguenLosClientes() {
        // The screen's requests wait, as on a slow network, until the tap
        RequestQueue cola = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // While the queue is stopped, the screen's requests stay queued; the tap happens first and
        // start() then releases them.
        cola.stop();
        ActivityComandaReparto pantalla = abrir();
        pantalla.findViewById(R.id.agregarCliente).performClick();
        cola.start();
        Espera.hasta(Espera::sinPeticiones);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.buscadorclientes).getVisibility());
        // Once the answers arrive, the search stays open and the seed's only deliverer is shown.
        assertEquals("Reparto propio", ((TextView) pantalla.findViewById(R.id.txtDeliver)).getText().toString());
    }

    /** How many fragments of that class are in the manager and in its fragments' own managers. */
    private static int cuantos(FragmentManager fm, Class<? extends Fragment> clase) {
        // Counts recursively through child managers, so a dialog opened from inside a fragment is
        // found too; for example, one top-level match plus one nested match gives 2.
        int n = 0;
        for (Fragment f : fm.getFragments()) {
            n += (clase.isInstance(f) ? 1 : 0) + cuantos(f.getChildFragmentManager(), clase);
        }
        return n;
    }

    /** The pending deliveries, then the new client's form, each open when the device turns. */
    @Test
    public void dialogosAbiertosSeCierranSinFallarAlRecrearLaPantalla() throws Exception {
        // Seeds an order on table "0" with one dish, so the pending-deliveries dialog has content.
        Datos.comanda("0", "mesero9", "[" + Datos.renglon(1, 1, "Tacos al pastor", 45, "0") + "]");
        ActivityController<ActivityComandaReparto> c = Robolectric.buildActivity(ActivityComandaReparto.class,
                Sala.intent(ActivityComandaReparto.class)).setup();
        c.get().findViewById(R.id.repartosPendientes).performClick();
        Espera.hasta(() -> cuantos(c.get().getSupportFragmentManager(), DialogDeliversPendientes.class) == 1);
        // Recreating with the dialog shown, then draining the main looper, must leave no restored
        // copy of it.
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, cuantos(c.get().getSupportFragmentManager(), DialogDeliversPendientes.class));

        c.get().findViewById(R.id.agregarCliente).performClick();
        ((TextView) c.get().findViewById(R.id.AutoCTVcliente)).setText(String.valueOf(System.nanoTime()).substring(0, 10));
        Espera.hasta(() -> cuantos(c.get().getSupportFragmentManager(), Dialogo_Agregar_Cliente.class) == 1);
        c.recreate();
        Espera.hasta(Espera::sinPeticiones);
        shadowOf(getMainLooper()).idle();
        // The phone kept in the search field is looked up again and opens a new form, which has its listener
        assertEquals(1, cuantos(c.get().getSupportFragmentManager(), Dialogo_Agregar_Cliente.class));
    }

    /** The deliverers shown; closing the phone search reloads them, and their answer is lost, as when the network drops. */
    @Test
    public void alRecargarLosRepartidoresNoSeQuedanEnPantallaLosDeAntes() {
        ActivityComandaReparto pantalla = abrir();
        RecyclerView delivers = pantalla.findViewById(R.id.listaDeliver);
        // Waiting for both rows and an idle queue makes sure the listener below sees only the
        // reload.
        Espera.hasta(() -> delivers.getChildCount() > 0 && Espera.sinPeticiones());
        boolean[] perdida = {false};
        // Every MostrarDeliversById request is cancelled as soon as it is queued, and the flag
        // records that one was caught.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((peticion, evento) -> {
            if (evento == RequestQueue.RequestEvent.REQUEST_QUEUED && peticion.getUrl().contains("MostrarDeliversById")) {
                peticion.cancel();
                perdida[0] = true;
            }
        });
        // Closing the phone search triggers the deliverer reload that is cancelled above.
        pantalla.findViewById(R.id.CerrarACTV).performClick();
        Espera.hasta(() -> perdida[0] && Espera.sinPeticiones());
        // Laid out again at its size, as the next frame does
        delivers.measure(View.MeasureSpec.makeMeasureSpec(delivers.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(delivers.getHeight(), View.MeasureSpec.EXACTLY));
        delivers.layout(delivers.getLeft(), delivers.getTop(), delivers.getRight(), delivers.getBottom());
        // The reload's answer never comes, so an empty list shows that the old rows were cleared
        // when the reload started.
        assertEquals(0, delivers.getChildCount());
    }
}
