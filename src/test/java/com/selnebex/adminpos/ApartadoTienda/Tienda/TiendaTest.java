/*
 * Drives the store screen ActivityTienda through its catalogue (Fragment_Catalogo.myrv), its cart
 * (recyclerview_id_c and Fragment_Carrito) and its Pagar tab with keypad (Fragment_Pagar). Much of
 * that screen is reached through static fields: the tab layout, the catalogue list, totals,
 * change, the pay button and RecyclerViewAdapter.iva. salir empties the cart after each test so
 * that no lines pass from one test to the next. The helpers find a Platillos product row
 * (producto), type cash on the keypad (teclear), long-press and set a quantity (pulsar, anadir)
 * and pay while fetching the stored sale lines (lineasDeLaVenta). Expected sums follow from the
 * prices the tests show: Tacos al pastor $45, Agua de horchata $25 and Refresco $18.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.Impresora;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Vistas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TiendaTest {

    /**
     * The controller is kept so pulsacionLargaTrasGirarLaPantalla can recreate the activity, as a
     * screen turn does.
     */
    private ActivityController<ActivityTienda> controlador;
    private ActivityTienda pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        controlador = Robolectric.buildActivity(ActivityTienda.class, intent(ActivityTienda.class)).setup();
        pantalla = controlador.get();
    }

    /** Leaving the store empties the cart it keeps in static fields, as its exit does. */
    @After
    public void salir() {
        // The cart is emptied even when a test fails, since @After always runs.
        ActivityTienda.limpiarcarrito();
    }

    /** The catalogue row of a product of the seeded classification "Platillos". */
    private View producto(String nombre) {
        Spinner clasificaciones = pantalla.findViewById(R.id.clasificacion);
        Espera.hasta(() -> clasificaciones.getAdapter() != null);
        for (int i = 0; i < clasificaciones.getAdapter().getCount(); i++) {
            // Every entry labelled "Platillos" is selected in turn, so if the label repeats the
            // last one stays selected.
            if (clasificaciones.getAdapter().getItem(i).equals("Platillos")) clasificaciones.setSelection(i);
        }
        // The wait ends only when the first row is Tacos al pastor, which shows the Platillos list
        // has replaced the one shown at start.
        Espera.hasta(() -> Fragment_Catalogo.myrv.getAdapter() != null && Fragment_Catalogo.myrv.getAdapter().getItemCount() > 0
                && texto(fila(Fragment_Catalogo.myrv, 0), R.id.book_title_id).equals("Tacos al pastor"));
        // Each row's picture (a placeholder: the stand-in has none) is in before the list changes again
        for (int i = 0; i < Fragment_Catalogo.myrv.getAdapter().getItemCount(); i++) {
            View v = fila(Fragment_Catalogo.myrv, i);
            Espera.hasta(() -> ((ImageView) v.findViewById(R.id.book_img_id)).getDrawable() != null);
        }
        // Rows are looked up only after every picture is in, then matched by exact title.
        for (int i = 0; i < Fragment_Catalogo.myrv.getAdapter().getItemCount(); i++) {
            View v = fila(Fragment_Catalogo.myrv, i);
            if (texto(v, R.id.book_title_id).equals(nombre)) return v;
        }
        // A missing product fails the test with its name instead of a later null pointer.
        throw new AssertionError("no product " + nombre);
    }

    @Test
    public void vendeDelCatalogoEImprimeElTicket() throws Exception {
        // The Impresora is created before the sale so it can receive the ticket the sale prints.
        Impresora impresora = new Impresora();
        // The circle shows the stock, 100 before any sale.
        assertEquals("100", texto(producto("Tacos al pastor"), R.id.circulo));
        producto("Tacos al pastor").findViewById(R.id.cardview_id).performClick();
        // Two taps make one line of 2 × $45 = $90.00.
        producto("Tacos al pastor").findViewById(R.id.cardview_id).performClick();
        RecyclerView carrito = pantalla.findViewById(R.id.recyclerview_id_c);
        assertEquals("$90.00", texto(fila(carrito, 0), R.id.total_carrito));

        teclear(pantalla, "1", "0", "0");
        // Keys 1, 0, 0 enter $100, and 100 − 90 gives change "10.00".
        assertEquals("10.00", Fragment_Pagar.cambio_f.getText().toString());
        Fragment_Pagar.btnpagar.performClick();
        Espera.hasta(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Venta realizada"));
        // The ticket comes after the toast, so its last part, the change, is awaited.
        Espera.hasta(() -> impresora.recibido().contains("CAMBIO: $10.00"));
        // The 58 mm ticket wraps descriptions at 13 columns
        assertTrue(impresora.recibido().contains("Tacos al") && impresora.recibido().contains("TOTAL: $90.00"));
        // The cart is emptied and the catalogue reloads with the stock the sale took
        assertEquals(0, carrito.getAdapter().getItemCount());
        // Two tacos sold leave 100 − 2 = 98 in stock.
        Espera.hasta(() -> "98".equals(texto(fila(Fragment_Catalogo.myrv, 0), R.id.circulo)));
    }

    /** Opens the store's Pagar tab and types this cash on its keypad. */
    public static void teclear(ActivityTienda tienda, String... teclas) {
        // Tab 2 is Pagar, where the keypad is.
        ActivityTienda.tabLayout.getTabAt(2).select();
        ViewGroup teclado = tienda.findViewById(R.id.teclado);
        for (String tecla : teclas) {
            for (int i = 0; i < teclado.getChildCount(); i++) {
                // Each key is found by its label among the keypad's children, all cast to Button.
                // Every child with that label is clicked, in the order the keys were given.
                if (((Button) teclado.getChildAt(i)).getText().toString().equals(tecla)) teclado.getChildAt(i).performClick();
            }
        }
    }

    /** A search by description lists the seeded Refresco at its price. */
    @Test
    public void buscaPorDescripcion() {
        // Loading Platillos first means the search result is seen replacing a list that has
        // already loaded.
        producto("Tacos al pastor");
        EditText buscar = pantalla.findViewById(R.id.txt_buscart);
        buscar.setText("Refresco");
        buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Espera.hasta(() -> texto(fila(Fragment_Catalogo.myrv, 0), R.id.book_title_id).equals("Refresco"));
        // The price column shows two decimals.
        assertEquals("18.00", texto(fila(Fragment_Catalogo.myrv, 0), R.id.book_price_id));
    }

    /** Opens the cart's reader and types this quantity and code, then Enter. */
    private void teclearCodigo(String cantidad, String codigo) {
        // lector opens the manual reader with its quantity and code fields.
        pantalla.findViewById(R.id.lector).performClick();
        ((EditText) pantalla.findViewById(R.id.cantidadManual)).setText(cantidad);
        EditText barras = pantalla.findViewById(R.id.barrasManual);
        barras.setText(codigo);
        // Only the key-down Enter is sent, which starts the lookup.
        barras.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Two Refrescos typed by their barcode (price "$18.00", IVA 16 % included) are paid; the sale keeps the line. */
    @Test
    public void vendeLoLeidoPorCodigo() throws Exception {
        teclearCodigo("2", "7501000000017");
        // Closing the reader leaves room for the cart's rows to be laid out.
        pantalla.findViewById(R.id.lectorcancel).performClick();
        assertEquals("$36.00", texto(fila(pantalla.findViewById(R.id.recyclerview_id_c), 0), R.id.total_carrito));
        // The price already includes 16 % IVA, so IVA = 36 / 1.16 × 0.16 ≈ 4.966.
        assertEquals(36 / 1.16 * 0.16, RecyclerViewAdapter.iva, 0.001);

        // Exactly $36 cash is typed, so there is no change.
        teclear(pantalla, "3", "6");
        org.json.JSONObject linea = lineasDeLaVenta().getJSONObject(0);
        assertEquals("Refresco", linea.getString("Descripcion"));
        // The stored line keeps the whole $36 for the two units.
        assertEquals(36, linea.getDouble("Importe"), 0);
    }

    /**
     * A long press on a product already in the cart asks for its quantity (Dialogo_anadir), which moves its line to
     * the end; a later tap on another product adds to that product's own line, and the sale keeps the lines it charges.
     */
    @Test
    public void pulsacionLargaAnadeLaCantidadElegida() throws Exception {
        producto("Tacos al pastor").findViewById(R.id.cardview_id).performClick();
        producto("Agua de horchata").findViewById(R.id.cardview_id).performClick();
        // After the earlier tap, Tacos ends with 4 units, so its line is 4 × $45 = $180.
        pulsacionLarga(producto("Tacos al pastor").findViewById(R.id.cardview_id), "4");
        // This tap adds to Agua's own line, giving 2 × $25 = $50.
        producto("Agua de horchata").findViewById(R.id.cardview_id).performClick();
        RecyclerView carrito = pantalla.findViewById(R.id.recyclerview_id_c);
        Espera.hasta(() -> carrito.getAdapter().getItemCount() == 2);
        // Agua's line is first because the long press moved the Tacos line to the end.
        assertEquals("Agua de horchata", texto(fila(carrito, 0), R.id.titulo_carrito));
        assertEquals("$50.00", texto(fila(carrito, 0), R.id.total_carrito));
        assertEquals("Tacos al pastor", texto(fila(carrito, 1), R.id.titulo_carrito));
        // contains("180") leaves the line's currency format unchecked; the message shows the
        // actual text if it fails.
        assertTrue(texto(fila(carrito, 1), R.id.total_carrito), texto(fila(carrito, 1), R.id.total_carrito).contains("180"));
        assertEquals("$230.00", Fragment_Carrito.total.getText().toString());
        // The counter is the units in the cart: 4 + 2 = 6.
        assertEquals("6", ActivityTienda.tv_car.getText().toString());

        teclear(pantalla, "2", "5", "0");
        assertEquals("$230.00", Fragment_Pagar.totalf.getText().toString());
        // 250 − 230 gives change "20.00".
        assertEquals("20.00", Fragment_Pagar.cambio_f.getText().toString());
        org.json.JSONArray lineas = lineasDeLaVenta();
        // Only the two lines' sum is checked, so their stored order does not matter.
        assertEquals(230, lineas.getJSONObject(0).getDouble("Importe") + lineas.getJSONObject(1).getDouble("Importe"), 0);
    }

    /**
     * On an empty cart a long press sets a product under one unit (the counter goes back to 0); the next tap's
     * product then opens the cart, and a tap on the first product adds to its own line, not to the other's.
     */
    @Test
    public void menosDeUnaUnidadYLuegoToques() throws Exception {
        // 0.5 Agua is added to an empty cart.
        pulsacionLarga(producto("Agua de horchata").findViewById(R.id.cardview_id), "0.5");
        producto("Tacos al pastor").findViewById(R.id.cardview_id).performClick();
        // Agua's tap adds 1 to the 0.5 already set, so its line is 1.5 × $25 = $37.50, after
        // Tacos' $45.00.
        producto("Agua de horchata").findViewById(R.id.cardview_id).performClick();
        RecyclerView carrito = pantalla.findViewById(R.id.recyclerview_id_c);
        assertEquals("Tacos al pastor $45.00", texto(fila(carrito, 0), R.id.titulo_carrito) + " " + texto(fila(carrito, 0), R.id.total_carrito));
        assertEquals("Agua de horchata $37.50", texto(fila(carrito, 1), R.id.titulo_carrito) + " " + texto(fila(carrito, 1), R.id.total_carrito));

        // $100 cash covers the $82.50 total.
        teclear(pantalla, "1", "0", "0");
        org.json.JSONArray lineas = lineasDeLaVenta();
        // The sale's lines add to the cart's total, $82.50, and the Tacos sold left the stock
        assertEquals(82.5, lineas.getJSONObject(0).getDouble("Importe") + lineas.getJSONObject(1).getDouble("Importe"), 0);
        // One taco was sold, leaving 100 − 1 = 99.
        Espera.hasta(() -> "99".equals(texto(fila(Fragment_Catalogo.myrv, 0), R.id.circulo)));
    }

    /** Pays the cart and returns the lines the sale stored, read with ObtenerTicketUltimate as its ticket is. */
    private static org.json.JSONArray lineasDeLaVenta() throws Exception {
        Fragment_Pagar.btnpagar.performClick();
        Espera.hasta(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Venta realizada"));
        // The folio is what remains of the toast after its fixed prefix.
        String folio = ShadowToast.getTextOfLatestToast().replace("Venta realizada, folio ", "");
        // The same call the ticket uses returns the sale's stored lines under CuentaDetalles.
        return new org.json.JSONObject(Vistas.post("ObtenerTicketUltimate",
                "{\"BaseDatos\":\"1001\",\"Cuenta\":\"" + folio + "\"}")).getJSONArray("CuentaDetalles");
    }

    /** The quantity dialog of a long press, still open when the screen turns, adds its product to the cart's total. */
    @Test
    public void pulsacionLargaTrasGirarLaPantalla() {
        pulsar(producto("Tacos al pastor").findViewById(R.id.cardview_id));
        // The quantity dialog is confirmed open before the screen is recreated.
        Vistas.dialogo(pantalla, "Entrada_Texto");
        // Recreating the activity as a screen turn does gives a new ActivityTienda; the dialog
        // must then be found in it.
        pantalla = controlador.recreate().get();
        // producto waits for the new screen's catalogue before the dialog is used.
        producto("Tacos al pastor");
        anadir("4");
        teclear(pantalla, "2", "0", "0");
        // The quantity 4 applies to Tacos: 4 × $45 = $180.00.
        assertEquals("$180.00", Fragment_Pagar.totalf.getText().toString());
    }

    /** Long-presses a product and sets this quantity in the dialog it opens (Dialogo_anadir). */
    private void pulsacionLarga(View producto, String cantidad) {
        pulsar(producto);
        anadir(cantidad);
    }

    private static void pulsar(View producto) {
        producto.performLongClick();
        // On a device, lifting the finger also taps the product (the long press returns false)
        producto.performClick();
    }

    /** Sets this quantity in the open Dialogo_anadir and adds it. */
    private void anadir(String cantidad) {
        // The quantity dialog is looked up by its "Entrada_Texto" tag.
        Dialog dialogo = Vistas.dialogo(pantalla, "Entrada_Texto");
        ((EditText) dialogo.findViewById(R.id.cantidad)).setText(cantidad);
        dialogo.findViewById(R.id.btn_anadir).performClick();
    }

    /** Taps the item of the menu a long press on this cart line opens (Editar / Eliminar). */
    private void menuDeLaLinea(View linea, String opcion) {
        // A long press on a cart line opens a dialog listing the line's options.
        linea.performLongClick();
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The options list is found inside the latest dialog's decor view by its type.
        ListView menu = Vistas.buscar(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The option is clicked by its label.
            if (menu.getAdapter().getItem(i).toString().equals(opcion)) menu.performItemClick(null, i, i);
        }
    }

    /** Editar changes a cart line's price (cambiar_precios_p), Eliminar removes a line; the totals follow. */
    @Test
    public void editarYEliminarUnaLineaDelCarrito() {
        producto("Tacos al pastor").findViewById(R.id.cardview_id).performClick();
        producto("Tacos al pastor").findViewById(R.id.cardview_id).performClick();
        producto("Agua de horchata").findViewById(R.id.cardview_id).performClick();
        RecyclerView carrito = pantalla.findViewById(R.id.recyclerview_id_c);
        // 2 × $45 + $25 = $115.00.
        assertEquals("$115.00", Fragment_Pagar.totalf.getText().toString());

        menuDeLaLinea(fila(carrito, 0), "Editar");
        Dialog dialogo = Vistas.dialogo(pantalla, "cambiar precios");
        EditText precio = dialogo.findViewById(R.id.preciomm);
        // The price field shows the current unit price, 45, parsed from its formatted text.
        assertEquals(45, Herramientas.StringParseToDouble(precio.getText().toString()), 0);
        precio.setText("40");
        dialogo.findViewById(R.id.aceptarcambiar).performClick();
        // The Tacos line becomes 2 × $40 = $80.
        Espera.hasta(() -> texto(fila(carrito, 0), R.id.total_carrito).contains("80"));
        assertEquals("$105.00", Fragment_Carrito.total.getText().toString());
        // Both the cart's total and the Pagar tab's total show 80 + 25 = $105.00.
        assertEquals("$105.00", Fragment_Pagar.totalf.getText().toString());

        // Row 1 is the Agua line.
        menuDeLaLinea(fila(carrito, 1), "Eliminar");
        Espera.hasta(() -> carrito.getAdapter().getItemCount() == 1);
        assertEquals("Tacos al pastor", texto(fila(carrito, 0), R.id.titulo_carrito));
        // Only the $80 Tacos line is left.
        assertEquals("$80.00", Fragment_Pagar.totalf.getText().toString());
    }

    @Test
    public void cargaUnaCotizacionAlCarrito() throws Exception {
        String asunto = "Pedido " + System.nanoTime();
        // The quotation's header is created first, and its reply's Mensaje is the folio that its
        // detail line refers to.
        String folio = new org.json.JSONObject(Vistas.post("crearCotizacion", "{\"cotizacion\":\"0\",\"cliente\":\"0\",\"importe\":\"36\","
                + "\"usuario\":\"admin\",\"asunto\":\"" + asunto + "\",\"basedatos\":\"1001\"}"))
                .getJSONArray("Cotizacion").getJSONObject(0).getString("Mensaje");
        // The detail line is 2 Refrescos at 18.
        Vistas.post("crearCotizacion_Detalles", "{\"cotizacion\":\"" + folio + "\",\"cantidad\":\"2\",\"producto\":\"1\","
                + "\"importe\":\"18\",\"descripcion\":\"Refresco\",\"basedatos\":\"1001\"}");

        pantalla.findViewById(R.id.btncerrar).performClick();
        Vistas.elegirDelMenu("Cargar cotización");
        ListView lista = Vistas.dialogo(pantalla, "dialog lista cotizaiones").findViewById(R.id.listaCotizaciones);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i).toString().contains(asunto)) lista.performItemClick(null, i, i);
        }
        Espera.hasta(() -> "Se cargo la cotizacion correctamente".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView carrito = pantalla.findViewById(R.id.recyclerview_id_c);
        assertEquals("Refresco", texto(fila(carrito, 0), R.id.titulo_carrito));
        // 2 × 18 gives "$36.00".
        assertEquals("$36.00", Fragment_Pagar.totalf.getText().toString());
    }

    @Test
    public void agregaMercanciaDelCarrito() {
        producto("Tacos al pastor").findViewById(R.id.cardview_id).performClick();
        // The btnmercancia button is on the Pagar tab, which is selected first.
        ActivityTienda.tabLayout.getTabAt(2).select();
        pantalla.findViewById(R.id.btnmercancia).performClick();
        Dialog dialogo = Vistas.dialogo(pantalla, "dialog agregar mercancia");
        Spinner almacenes = dialogo.findViewById(R.id.almacenes);
        // The dialog is filled in only after the warehouse list has loaded.
        Espera.hasta(() -> almacenes.getAdapter() != null && almacenes.getAdapter().getCount() > 0);
        ((EditText) dialogo.findViewById(R.id.cantidadMercancia)).setText("5");
        dialogo.findViewById(R.id.agregar).performClick();
        Espera.hasta(() -> "Se agrego la mercancia".equals(ShadowToast.getTextOfLatestToast()));
        // The store's catalogue, opened again, shows the stock with the 5 added
        pantalla = Robolectric.buildActivity(ActivityTienda.class, intent(ActivityTienda.class)).setup().get();
        // A new store screen reloads the catalogue, so it shows 100 + 5 = 105.
        assertEquals("105", texto(producto("Tacos al pastor"), R.id.circulo));
    }

    /** A typed code: empty it gives its message; the seeded 13-digit EAN brings its product in. */
    @Test
    public void codigoManualTecleado() {
        pantalla.findViewById(R.id.lector).performClick();
        EditText codigo = pantalla.findViewById(R.id.barrasManual);
        // Enter with both fields empty gives an immediate toast.
        codigo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Hay campos vacíos", ShadowToast.getTextOfLatestToast());

        ((EditText) pantalla.findViewById(R.id.cantidadManual)).setText("2");
        // With a quantity of 2 the code brings in Refresco at 2 × $18.
        codigo.setText("7501000000017");
        codigo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The reader closed, the list has the room to show the line
        pantalla.findViewById(R.id.lectorcancel).performClick();
        RecyclerView carrito = pantalla.findViewById(R.id.recyclerview_id_c);
        assertEquals("Refresco", texto(fila(carrito, 0), R.id.titulo_carrito));
        assertEquals("$36.00", texto(fila(carrito, 0), R.id.total_carrito));
    }

    /** A typed Code 39 code with letters is looked up as typed; none is seeded, so it gives its message. */
    @Test
    public void codigoConLetrasTecleado() {
        teclearCodigo("1", "ABC-123");
        // The lookup answers asynchronously with a not-found toast.
        Espera.hasta(() -> "No se encontró ningún producto".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A search by description while the listed products' pictures still load (they fail: the stand-in has none). */
    @Test
    public void buscaMientrasCarganLasImagenes() {
        EditText buscar = pantalla.findViewById(R.id.txt_buscart);
        // The search key is pressed as the second row is laid out: its picture answers after the list was emptied
        Fragment_Catalogo.myrv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View fila) {
                // The listener waits for a second row to attach before typing the search, so the
                // search replaces a list whose pictures are still loading.
                if (Fragment_Catalogo.myrv.getChildCount() < 2) return;
                buscar.setText("horchata");
                // It runs on each further attach as well, searching "horchata" again.
                buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }

            @Override
            public void onChildViewDetachedFromWindow(View fila) {
            }
        });
        Spinner clasificaciones = pantalla.findViewById(R.id.clasificacion);
        Espera.hasta(() -> clasificaciones.getAdapter() != null);
        // Index 2 selects Platillos by position, not by label.
        clasificaciones.setSelection(2); // Platillos: Tacos al pastor, Agua de horchata
        // The test passes once Agua de horchata is first and its picture has been set, so picture
        // loads finishing after the list changed leave the new list intact.
        Espera.hasta(() -> "Agua de horchata".equals(texto(fila(Fragment_Catalogo.myrv, 0), R.id.book_title_id))
                && ((ImageView) fila(Fragment_Catalogo.myrv, 0).findViewById(R.id.book_img_id)).getDrawable() != null);
    }
}
