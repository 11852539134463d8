/*
 * Robolectric tests of the quotation screen, whose tabs sit in a ViewPager: a catalog with a
 * search, the quotation cart whose total is the static Fragment_Cotizacion.textoTotal, and a
 * Guardar tab at page 2 with a client spinner and a subject field. The helpers galletas and
 * guardar put the screen into a known state: a catalog cut down to one product, or the save tab
 * with its client list loaded. salir empties the static carts after each test, so lines from one
 * test do not carry into the next. The tests cover saving a quotation, loading it into
 * ActivityTienda and selling it, validation, quantities past 1000, barcode scans fed through the
 * fragment's callback, a comma-decimal locale, and recreation.
 */
package com.selnebex.adminpos.ApartadoTienda.Cotizaciones;

import static com.selnebex.adminpos.Vistas.fila;
import static com.selnebex.adminpos.Vistas.intent;
import static com.selnebex.adminpos.Vistas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.ApartadoTienda.Tienda.ActivityTienda;
import com.selnebex.adminpos.ApartadoTienda.Tienda.Fragment_Carrito;
import com.selnebex.adminpos.ApartadoTienda.Tienda.Fragment_Pagar;
import com.selnebex.adminpos.ApartadoTienda.Tienda.RecyclerViewAdapter;
import com.selnebex.adminpos.ApartadoTienda.Tienda.TiendaTest;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CotizacionesTest {

    private Activity_Cotizaciones pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(Activity_Cotizaciones.class, intent(Activity_Cotizaciones.class)).setup().get();
    }

    /** The quotation's and the store's carts are kept in static fields. */
    @After
    public void salir() {
        // The quotation cart is always cleared, while the null check keeps limpiarcarrito from
        // running in tests that never set lstCarrito.
        Fragment_Catalogo.carrito.clear();
        if (Fragment_Carrito.lstCarrito != null) ActivityTienda.limpiarcarrito();
    }

    /** The Guardar tab, once its client list is in. */
    private View guardar() {
        ((ViewPager) pantalla.findViewById(R.id.cotizaciones_ViewPager)).setCurrentItem(2);
        // Page 2's views and spinner adapter may not exist yet when setCurrentItem returns, so
        // both are waited for before the save button is looked up.
        Espera.hasta(() -> pantalla.findViewById(R.id.spinnerClientes_guardar) != null
                && ((Spinner) pantalla.findViewById(R.id.spinnerClientes_guardar)).getAdapter() != null);
        return pantalla.findViewById(R.id.guardar_guardar);
    }

    /** The catalog after searching "Galle": Galletas alone. */
    private RecyclerView galletas() {
        RecyclerView catalogo = pantalla.findViewById(R.id.catalogo);
        ((EditText) pantalla.findViewById(R.id.send)).setText("Galle");
        pantalla.findViewById(R.id.lupa).performClick();
        // Exactly one item is awaited, so an unfiltered catalog showing before the search
        // completes does not pass.
        Espera.hasta(() -> catalogo.getAdapter() != null && catalogo.getAdapter().getItemCount() == 1);
        return catalogo;
    }

    @Test
    public void creaUnaCotizacionYLaTiendaLaCarga() {
        // nanoTime makes the subject unique, so this run's quotation can be found by its subject
        // among others in the store's list.
        String asunto = "Cotizar " + System.nanoTime();
        RecyclerView catalogo = galletas();
        assertEquals("Galletas", texto(fila(catalogo, 0), R.id.descripcion_cardview));
        // The same product is clicked twice, and each click adds one unit at $20, giving the $40
        // total checked below.
        fila(catalogo, 0).performClick();
        fila(catalogo, 0).performClick();
        assertEquals("$40", Fragment_Cotizacion.textoTotal.getText().toString());
        View boton = guardar();
        ((EditText) pantalla.findViewById(R.id.asunto_guardar)).setText(asunto);
        boton.performClick();
        Espera.hasta(() -> "Cotizacion registrada".equals(ShadowToast.getTextOfLatestToast()));
        // The next quotation starts from an empty cart
        fila(catalogo, 0).performClick();
        // One click after the save shows $20 rather than $60, which shows that saving emptied the
        // quotation cart.
        assertEquals("$20", Fragment_Cotizacion.textoTotal.getText().toString());

        // The store loads it into its cart: the lines kept are those of the quotation
        ActivityTienda tienda = Robolectric.buildActivity(ActivityTienda.class, intent(ActivityTienda.class)).setup().get();
        // btncerrar opens the menu from which "Cargar cotización" is chosen.
        tienda.findViewById(R.id.btncerrar).performClick();
        Vistas.elegirDelMenu("Cargar cotización");
        ListView lista = Vistas.dialogo(tienda, "dialog lista cotizaiones").findViewById(R.id.listaCotizaciones);
        Espera.hasta(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        // Every entry whose text contains the subject is clicked, and the nanoTime suffix keeps
        // that to this run's quotation.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i).toString().contains(asunto)) lista.performItemClick(null, i, i);
        }
        Espera.hasta(() -> "Se cargo la cotizacion correctamente".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Galletas", texto(fila(tienda.findViewById(R.id.recyclerview_id_c), 0), R.id.titulo_carrito));
        // totalf is a static field of Fragment_Pagar, read here from the store screen built above.
        assertEquals("$40.00", Fragment_Pagar.totalf.getText().toString());
        // The prices include IVA, taken out at each line's rate (16% here)
        assertEquals(40 - 40 / 1.16, RecyclerViewAdapter.iva, 0.001);
        // and sells them (each line's price comes as "$20.00")
        TiendaTest.teclear(tienda, "4", "0");
        // The keys "4" and "0" given to TiendaTest.teclear match the $40.00 total before btnpagar
        // is clicked.
        Fragment_Pagar.btnpagar.performClick();
        // String.valueOf turns a null latest toast into text, and startsWith accepts any text
        // after "Venta realizada".
        Espera.hasta(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Venta realizada"));
    }

    @Test
    public void sinAsuntoDaSuMensaje() {
        // No subject is typed, and the toast is read right after the click with no wait, so the
        // message must come synchronously.
        guardar().performClick();
        assertEquals("Faltan campos por llenar", ShadowToast.getTextOfLatestToast());
    }

    /** Saved before the client list is in, the quotation goes to the general client. */
    @Test
    public void guardaAntesDeQueLleguenLosClientes() {
        // Unlike guardar, this path does not wait for the client spinner before saving; it only
        // adds the product first.
        fila(galletas(), 0).performClick();
        ((ViewPager) pantalla.findViewById(R.id.cotizaciones_ViewPager)).setCurrentItem(2);
        ((EditText) pantalla.findViewById(R.id.asunto_guardar)).setText("Sin cliente");
        pantalla.findViewById(R.id.guardar_guardar).performClick();
        Espera.hasta(() -> "Cotizacion registrada".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The quantity dialog's plus goes on past 1000. */
    @Test
    public void laCantidadPasaDeMil() {
        fila(galletas(), 0).performClick();
        // listaCarrito is a static RecyclerView of Fragment_Cotizacion, and clicking its first
        // line is followed by the "dialog cotizaciones" lookup.
        fila(Fragment_Cotizacion.listaCarrito, 0).performClick();
        Dialog dialogo = Vistas.dialogo(pantalla, "dialog cotizaciones");
        ((EditText) dialogo.findViewById(R.id.cantidad)).setText("999");
        // Starting from 999, two taps on textosuma must reach 1001, and at $20 each that is
        // $20,020, shown with a thousands separator.
        dialogo.findViewById(R.id.textosuma).performClick();
        dialogo.findViewById(R.id.textosuma).performClick();
        dialogo.findViewById(R.id.dialogoModificar).performClick();
        assertEquals("$20,020", Fragment_Cotizacion.textoTotal.getText().toString());
    }

    /** A scanned code that matches no product leaves the quotation as it was. */
    @Test
    public void unCodigoSinProductoNoAgregaNada() {
        // The scanner's beep
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
        // Sala.fragmento finds the Fragment_Cotizacion being shown, and the test calls its
        // callback field with results directly, with no camera frame.
        Fragment_Cotizacion camara = Sala.fragmento(pantalla, Fragment_Cotizacion.class);
        camara.callback.barcodeResult(new BarcodeResult(new Result("7501000000024", null, null, BarcodeFormat.CODE_39), null));
        // The known code must add a $20 line before the unknown code is tried, so the later total
        // check has a line to keep.
        Espera.hasta(() -> "$20".equals(Fragment_Cotizacion.textoTotal.getText().toString()));
        camara.callback.barcodeResult(new BarcodeResult(new Result("0000", null, null, BarcodeFormat.CODE_39), null));
        Espera.hasta(() -> "Producto no encontrado".equals(ShadowToast.getTextOfLatestToast()));
        // The total is read again after the toast, to show that the failed lookup changed nothing.
        assertEquals("$20", Fragment_Cotizacion.textoTotal.getText().toString());
    }

    /** A code held before the camera is read once: the scanner stays paused until its lookup is handled. */
    @Test
    public void elEscanerEsperaASuBusqueda() {
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
        Fragment_Cotizacion camara = Sala.fragmento(pantalla, Fragment_Cotizacion.class);
        BarcodeView escaner = ((DecoratedBarcodeView) camara.getView().findViewById(R.id.barcode_scanner_fragment)).getBarcodeView();
        // A camera the scanner can open
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The result is delivered while no camera is open yet.
        camara.callback.barcodeResult(new BarcodeResult(new Result("7501000000024", null, null, BarcodeFormat.CODE_39), null));
        // Right after the result the scanner holds no camera instance, meaning it is paused while
        // the lookup runs.
        assertNull(escaner.getCameraInstance());
        Espera.hasta(() -> "$20".equals(Fragment_Cotizacion.textoTotal.getText().toString()));
        // Once the line has been added the scanner holds a camera again, which the camera info
        // registered above lets it open.
        assertNotNull(escaner.getCameraInstance());
    }

    /** On a device set to a comma-decimal language, a scanned price keeps its value in the total. */
    @Test
    @Config(qualifiers = "es-rES")
    public void conComaDecimalElPrecioEscaneadoConservaSuValor() {
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
        Fragment_Cotizacion camara = Sala.fragmento(pantalla, Fragment_Cotizacion.class);
        // Under es-ES the decimal separator is a comma; the scanned $20 line is then set to 1000
        // units.
        camara.callback.barcodeResult(new BarcodeResult(new Result("7501000000024", null, null, BarcodeFormat.CODE_39), null));
        fila(Fragment_Cotizacion.listaCarrito, 0).performClick();
        Dialog dialogo = Vistas.dialogo(pantalla, "dialog cotizaciones");
        ((EditText) dialogo.findViewById(R.id.cantidad)).setText("1000");
        dialogo.findViewById(R.id.dialogoModificar).performClick();
        // The expected $20,000 is 20 × 1000, the same figure as under the default locale.
        assertEquals("$20,000", Fragment_Cotizacion.textoTotal.getText().toString());
    }

    /** Turned, the screen builds its tabs again and goes on quoting. */
    @Test
    public void alRecrearLaPantallaSigueCotizando() {
        // A separate controller is built so that recreate can be called on it, leaving the screen
        // opened in abrir as it is.
        ActivityController<Activity_Cotizaciones> c = Robolectric.buildActivity(Activity_Cotizaciones.class,
                intent(Activity_Cotizaciones.class)).setup();
        c.recreate();
        // pantalla is pointed at the recreated activity, so galletas and the views it looks up
        // belong to the new instance.
        pantalla = c.get();
        fila(galletas(), 0).performClick();
        assertEquals("$20", Fragment_Cotizacion.textoTotal.getText().toString());
    }
}
