/*
 * Robolectric tests of the dialogs reached from a cart row (observation, quantity, price) and from
 * a person's order (person number) on the Crear comanda screen. Setup looks up the classification
 * of the seeded Tacos al pastor and creates Tacos de canasta in it with prices 30 and 25. It then
 * opens the screen, selects Platillos and clicks the new dish into the cart. delCarrito opens a
 * menu option of the cart row and returns the dialog by tag, and seCierraAlRecrear recreates the
 * activity and checks that a dialog class is gone. Each test acts on one dialog and checks the
 * cart, the total or the persons list.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogCambiarPreciosComanda;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogPersonasPedidos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.ObservacionesComanda;
import com.selnebex.adminpos.Vistas;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dialogs of a cart row and of a person's order in Crear comanda. */
@RunWith(RobolectricTestRunner.class)
public class CarritoComandaTest {

    private ActivityController<ActivityCrearComanda> c;
    private ActivityCrearComanda pantalla;
    private RecyclerView carro;

    /** A dish of two prices (30 and 25), in the classification of the seeded tacos, put in the cart. */
    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        JSONArray productos = new JSONObject(Sala.post("select_Productos_Paquetes_clasificaciones", "BaseDatos", "1001", "clasificacion", "-1"))
                .getJSONArray("comanda");
        // platillos stays empty if Tacos al pastor is not among the products; if it appears more
        // than once, the last match wins.
        String platillos = "";
        for (int i = 0; i < productos.length(); i++) {
            if (productos.getJSONObject(i).getString("Descripcion").equals("Tacos al pastor")) platillos = productos.getJSONObject(i).getString("Clasificacion");
        }
        // The two prices are what otroPrecioDelPlatillo chooses between; one click on the dish
        // puts one unit at 30 in the cart, the price cantidadDelPlatillo's total is based on.
        Sala.post("CrearActualizarProducto", "id", "0", "basedatos", "1001", "Usuario", "admin", "Activo", "1", "Existencia", "100",
                "Descripcion", "Tacos de canasta", "Precio1", "30", "Precio2", "25",
                "Clasificacion", platillos);
        // The controller is kept so that seCierraAlRecrear can recreate this same activity.
        c = Robolectric.buildActivity(ActivityCrearComanda.class, Sala.intent(ActivityCrearComanda.class)).setup();
        pantalla = c.get();
        RecyclerView clasificaciones = pantalla.findViewById(R.id.clasificacion);
        Espera.hasta(() -> Sala.fila(clasificaciones, "Platillos") != null);
        Sala.fila(clasificaciones, "Platillos").performClick();
        RecyclerView lista = pantalla.findViewById(R.id.productos);
        Espera.hasta(() -> Sala.fila(lista, "Tacos de canasta") != null);
        Sala.fila(lista, "Tacos de canasta").performClick();
        carro = pantalla.findViewById(R.id.carro);
    }

    /**
     * Clicks the dish's cart row, picks the menu item named opcion, and returns the dialog whose
     * fragment has the given tag; the tag must match exactly the one the screen uses.
     */
    private Dialog delCarrito(String opcion, String tag) {
        Espera.hasta(() -> Sala.fila(carro, "Tacos de canasta") != null);
        Sala.fila(carro, "Tacos de canasta").performClick();
        Vistas.elegirDelMenu(opcion);
        return Vistas.dialogo(pantalla, tag);
    }

    /** The system recreates the screen (a rotation) while a dialog is open: the dialog is gone, nothing fails. */
    private void seCierraAlRecrear(Class<?> dialogo) {
        // Recreation runs on the main looper, so the looper is idled before the new activity's
        // fragments are checked for any instance of the dialog class.
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().noneMatch(dialogo::isInstance));
    }

    /**
     * Reads the cart total as shown; the tests check it with contains, so currency signs or other
     * text around the number do not matter.
     */
    private String total() {
        return ((TextView) pantalla.findViewById(R.id.TotalCarrito)).getText().toString();
    }

    @Test
    public void observacionDelPlatillo() {
        Dialog dialogo = delCarrito("Observacion", "dialog observaciones");
        ((EditText) dialogo.findViewById(R.id.observacion)).setText("Sin salsa");
        dialogo.findViewById(R.id.confirmar).performClick();
        // The observation is accepted once it appears as text in the dish's cart row.
        Espera.hasta(() -> Sala.fila(carro, "Sin salsa") != null);
    }

    @Test
    public void cantidadDelPlatillo() {
        Dialog dialogo = delCarrito("Modificar", "dialog cotizaciones");
        ((EditText) dialogo.findViewById(R.id.cantidad)).setText("2");
        dialogo.findViewById(R.id.textosuma).performClick();
        dialogo.findViewById(R.id.dialogoModificar).performClick();
        assertEquals("3", ActivityCrearComanda.contador.getText().toString());
        assertEquals(true, total().contains("90.00"));
    }

    @Test
    public void otroPrecioDelPlatillo() {
        Dialog dialogo = delCarrito("Precios", "dialog precios");
        ListView precios = dialogo.findViewById(R.id.listacambiarP);
        Espera.hasta(() -> precios.getAdapter() != null && precios.getAdapter().getCount() == 2);
        // Position 1 is the second price, 25; with one unit in the cart the total becomes 25.00.
        precios.performItemClick(null, 1, 1);
        dialogo.findViewById(R.id.aceptarcambiar).performClick();
        assertEquals(true, total().contains("25.00"));
    }

    @Test
    public void observacionAbiertaSeCierraAlRecrearLaPantalla() {
        delCarrito("Observacion", "dialog observaciones");
        seCierraAlRecrear(ObservacionesComanda.class);
    }

    @Test
    public void preciosAbiertosSeCierranAlRecrearLaPantalla() {
        delCarrito("Precios", "dialog precios");
        seCierraAlRecrear(DialogCambiarPreciosComanda.class);
    }

    @Test
    public void personasAbiertoSeCierraAlRecrearLaPantalla() {
        // confirmar moves the cart into the persons list, whose rows carry the Personas menu
        // option.
        pantalla.findViewById(R.id.confirmar).performClick();
        RecyclerView personas = pantalla.findViewById(R.id.personas);
        Espera.hasta(() -> Sala.fila(personas, "Tacos de canasta") != null);
        Sala.fila(personas, "Tacos de canasta").performClick();
        Vistas.elegirDelMenu("Personas");
        Vistas.dialogo(pantalla, "Dialog personas");
        seCierraAlRecrear(DialogPersonasPedidos.class);
    }

    @Test
    public void personaDelPedido() {
        pantalla.findViewById(R.id.confirmar).performClick();
        RecyclerView personas = pantalla.findViewById(R.id.personas);
        Espera.hasta(() -> Sala.fila(personas, "Tacos de canasta") != null);
        Sala.fila(personas, "Tacos de canasta").performClick();
        Vistas.elegirDelMenu("Personas");
        Dialog dialogo = Vistas.dialogo(pantalla, "Dialog personas");
        ((EditText) dialogo.findViewById(R.id.persona)).setText("4");
        dialogo.findViewById(R.id.confirmar).performClick();
        // Person 4 must be a whole line of the row's text; splitting on newlines keeps a 4 inside
        // another value from matching.
        Espera.hasta(() -> java.util.Arrays.asList(Sala.textos(Sala.fila(personas, "Tacos de canasta")).split("\n")).contains("4"));
    }
}
