/*
 * Robolectric tests for creating and editing product packages. Before each test, a product named
 * by Pantalla.unico("Papas") is posted to CrearActualizarProducto for database 1001. The public
 * static helpers reach the package screen the way a user would: catalogo opens the product
 * catalogue, nuevo goes through its add menu, and editar goes through a card's Editar button.
 * abrir builds the screen with the shared Volley queue stopped during setup. pestana and lineas
 * fetch the tab fragments and the package's line list. The tests cover a full create, edit and
 * remove path, closing the quantity dialog on recreation, two removals in a row, and a missing
 * description.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRegistro.Productos.ActivityProductos;
import com.selnebex.adminpos.ApartadoRegistro.Productos.ViewActivosFragment;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PaquetesTest {

    /**
     * JUnit makes a new instance for each test, so each test creates and uses its own product.
     */
    private final String producto = Pantalla.unico("Papas");

    @Before
    public void datos() {
        Espera.servidor();
        // An active product at price 12 that the package dialog's grid can offer.
        Vistas.post("CrearActualizarProducto", "{\"id\":\"0\",\"basedatos\":\"1001\",\"Usuario\":\"admin\",\"Activo\":\"1\","
                + "\"Precio1\":\"12\",\"Descripcion\":\"" + producto + "\"}");
    }

    /** The catalogue (Admin_Menu's Productos), its active tab. */
    public static ActivityProductos catalogo() {
        return Robolectric.buildActivity(ActivityProductos.class, Pantalla.desdeMenu(ActivityProductos.class)).setup().get();
    }

    private static RecyclerView activos(ActivityProductos catalogo) {
        return pestanaActivos(catalogo).findViewById(R.id.lista_productos);
    }

    private static android.view.View pestanaActivos(ActivityProductos catalogo) {
        // Takes the first ViewActivosFragment; get() throws NoSuchElementException if none is
        // attached.
        return catalogo.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ViewActivosFragment)
                .findFirst().get().getView();
    }

    /** The package screen as the catalogue's menu "Crear paquete" opens it, its lists loaded. */
    public static activityCrearPaquete nuevo() {
        ActivityProductos catalogo = catalogo();
        // The add button opens a menu, and crear_paquete is picked from it.
        pestanaActivos(catalogo).findViewById(R.id.agregarProducto).performClick();
        Pantalla.menu(R.id.crear_paquete);
        // The intent the catalogue started is built into the package screen.
        return abrir(Espera.actividad(catalogo, activityCrearPaquete.class));
    }

    /** The Intent the catalogue's Editar puts for the package of that name. */
    public static Intent editar(String nombre) {
        ActivityProductos catalogo = catalogo();
        // Waits until the card is listed, then clicks its Editar button.
        Espera.hasta(() -> Pantalla.fila(activos(catalogo), nombre) != null);
        Pantalla.fila(activos(catalogo), nombre).findViewById(R.id.btnActualizar).performClick();
        return Espera.actividad(catalogo, activityCrearPaquete.class);
    }

    /**
     * Its answers wait until the screen is laid out, as on a device: under Robolectric the tabs get
     * their views only when the window shows, and an answer that came sooner found no spinner.
     */
    public static activityCrearPaquete abrir(Intent intent) {
        return controlador(intent).get();
    }

    private static ActivityController<activityCrearPaquete> controlador(Intent intent) {
        // Stopping the queue during setup keeps the requests made there queued; start() then
        // dispatches them after the views exist. The method returns once the cocinas spinner has
        // an adapter.
        RequestQueue cola = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        cola.stop();
        ActivityController<activityCrearPaquete> c = Robolectric.buildActivity(activityCrearPaquete.class, intent).setup();
        cola.start();
        Espera.hasta(() -> ((Spinner) c.get().findViewById(R.id.cocinas)).getAdapter() != null);
        return c;
    }

    public static <T extends Fragment> T pestana(activityCrearPaquete pantalla, Class<T> tipo) {
        // Picks the first attached fragment of the given type; get() throws if none is attached.
        return tipo.cast(pantalla.getSupportFragmentManager().getFragments().stream().filter(tipo::isInstance).findFirst().get());
    }

    private static RecyclerView lineas(activityCrearPaquete pantalla) {
        return pestana(pantalla, fragmentPaqueteDetalles.class).getView().findViewById(R.id.lista_paquetes);
    }

    @Test
    public void creaEditaYQuitaUnaLinea() {
        String nombre = Pantalla.unico("Combo");
        activityCrearPaquete pantalla = nuevo();
        // The general tab's fields are set directly as public fields.
        pestana(pantalla, fragmentPaqueteGeneral.class).Descripcion.setText(nombre);
        pestana(pantalla, fragmentPaqueteGeneral.class).precio1.setText("45");

        // A line: the product picked from the dialog's grid (its classification "-SIN ASIGNAR-"),
        // then its quantity changed from the row's menu
        pestana(pantalla, fragmentPaqueteDetalles.class).getView().findViewById(R.id.agregarProducto).performClick();
        // The product dialog is found by its tag "dialog Agregar Menu".
        RecyclerView grid = Vistas.dialogo(pantalla, "dialog Agregar Menu").findViewById(R.id.productos);
        Espera.hasta(() -> Pantalla.fila(grid, producto) != null);
        Pantalla.fila(grid, producto).performClick();
        Espera.hasta(() -> Pantalla.textos(lineas(pantalla)).contains(producto));
        // Tapping a line opens its popup, from which modificar_producto is chosen.
        Pantalla.fila(lineas(pantalla), producto).performClick();
        Pantalla.menu(R.id.modificar_producto);
        Dialog cantidad = Vistas.dialogo(pantalla, "Entrada_Texto");
        ((EditText) cantidad.findViewById(R.id.cantidad)).setText("3");
        cantidad.findViewById(R.id.aceptar).performClick();
        // crear1 saves the package, and the screen finishes when the save is done.
        pantalla.findViewById(R.id.crear1).performClick();
        Espera.hasta(pantalla::isFinishing);
        assertEquals("Paquete creado correctamente", ShadowToast.getTextOfLatestToast());

        // Editar on the catalogue's card opens it again with what was kept
        Intent editar = editar(nombre);
        activityCrearPaquete edicion = abrir(editar);
        Espera.hasta(() -> Pantalla.textos(lineas(edicion)).contains(producto));
        assertEquals(nombre, pestana(edicion, fragmentPaqueteGeneral.class).Descripcion.getText().toString());
        // The quantity 3 is shown as "3.00".
        assertTrue(Pantalla.textos(lineas(edicion)).contains("3.00"));
        Pantalla.fila(lineas(edicion), producto).performClick();
        Pantalla.menu(R.id.eliminar_producto);
        // The removal is done when the line list is empty.
        Espera.hasta(() -> lineas(edicion).getAdapter().getItemCount() == 0);

        // A third opening shows that the removal was stored, not just dropped from the screen.
        activityCrearPaquete otraVez = abrir(editar);
        Espera.hasta(() -> nombre.equals(pestana(otraVez, fragmentPaqueteGeneral.class).Descripcion.getText().toString()));
        assertEquals(0, lineas(otraVez).getAdapter().getItemCount());
    }

    @Test
    public void dialogoDeCantidadAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityProductos catalogo = catalogo();
        pestanaActivos(catalogo).findViewById(R.id.agregarProducto).performClick();
        Pantalla.menu(R.id.crear_paquete);
        // controlador is used instead of abrir to keep the controller for recreate().
        ActivityController<activityCrearPaquete> c = controlador(Espera.actividad(catalogo, activityCrearPaquete.class));
        pestana(c.get(), fragmentPaqueteDetalles.class).getView().findViewById(R.id.agregarProducto).performClick();
        RecyclerView grid = Vistas.dialogo(c.get(), "dialog Agregar Menu").findViewById(R.id.productos);
        Espera.hasta(() -> Pantalla.fila(grid, producto) != null);
        Pantalla.fila(grid, producto).performClick();
        Espera.hasta(() -> Pantalla.textos(lineas(c.get())).contains(producto));
        Pantalla.fila(lineas(c.get()), producto).performClick();
        Pantalla.menu(R.id.modificar_producto);
        // Waits for the quantity dialog to be shown; the dialog itself is not needed.
        Vistas.dialogo(c.get(), "Entrada_Texto");
        c.recreate();
        // Idling the main looper runs the work queued by recreation before the fragments are
        // inspected.
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof ModificarProducto));
    }

    /** Two lines taken away one after the other; the first one's answer comes before the second's. */
    @Test
    public void quitaDosLineasSeguidas() throws Exception {
        String otro = Pantalla.unico("Refresco");
        Vistas.post("CrearActualizarProducto", "{\"id\":\"0\",\"basedatos\":\"1001\",\"Usuario\":\"admin\",\"Activo\":\"1\","
                + "\"Precio1\":\"15\",\"Descripcion\":\"" + otro + "\"}");
        activityCrearPaquete pantalla = nuevo();
        for (String p : new String[]{producto, otro}) {
            pestana(pantalla, fragmentPaqueteDetalles.class).getView().findViewById(R.id.agregarProducto).performClick();
            RecyclerView grid = Vistas.dialogo(pantalla, "dialog Agregar Menu").findViewById(R.id.productos);
            Espera.hasta(() -> Pantalla.fila(grid, p) != null);
            Pantalla.fila(grid, p).performClick();
            // Waiting for no pending requests makes each line's addition finish before the next
            // begins.
            Espera.hasta(() -> Pantalla.textos(lineas(pantalla)).contains(p) && Espera.sinPeticiones());
        }
        CountDownLatch respondida = new CountDownLatch(1);
        // The listener is added after both lines are in, so the first network dispatch finished
        // from here on, the first removal's, counts the latch down.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((peticion, evento) -> {
            if (evento == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) respondida.countDown();
        });
        Pantalla.fila(lineas(pantalla), producto).performClick();
        Pantalla.menu(R.id.eliminar_producto);
        // await returns false after 30 seconds without that event, which fails the assertion.
        assertTrue(respondida.await(30, TimeUnit.SECONDS));
        // The second line is taken away before the screen has handled the first one's answer
        Pantalla.fila(lineas(pantalla), otro).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The latest popup's listener is called directly with the eliminar_producto item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.eliminar_producto));
        Espera.hasta(Espera::sinPeticiones);
        // Once no requests are pending, both lines must be gone.
        assertEquals(0, lineas(pantalla).getAdapter().getItemCount());
    }

    @Test
    public void sinDescripcion() {
        activityCrearPaquete pantalla = nuevo();
        // A price is set, so the description is the only field missing.
        pestana(pantalla, fragmentPaqueteGeneral.class).precio1.setText("10");
        pantalla.findViewById(R.id.crear1).performClick();
        // The toast is read right after the click, with no wait.
        assertEquals("La descripcion no puede estar vacia", ShadowToast.getTextOfLatestToast());
    }
}
