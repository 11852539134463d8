/*
 * Robolectric tests of the product screen RegistrarProductos. abrir() opens it with the usuario
 * and id extras the catalogue passes, where id "0" means a new product. The tests cover creating
 * from the catalogue's menu and editing the price, keeping the web publishing flag when tab 3
 * isn't opened, the empty-description check, a camera photo saved and then deleted, and the recipe
 * tab's quantity check. general() finds the general tab's fragment, and idEnElCatalogo() gets a
 * product's id by pressing Editar on its catalogue row.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.GeneralProductosNew;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.IngredientesProductosNew;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.RegistrarProductos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrarProductosTest {

    @Before
    public void servidor() {
        Espera.servidor();
    }

    /** The screen as ViewActivosFragment's menu "Crear producto" (id "0") or Editar opens it. */
    private static RegistrarProductos abrir(String id, String usuario) {
        Intent intent = Pantalla.desdeMenu(RegistrarProductos.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("id", id);
        // The wait below dereferences getLatestDialog() without a check, so the screen is expected
        // to have shown its progress dialog during setup.
        RegistrarProductos pantalla = Robolectric.buildActivity(RegistrarProductos.class, intent).setup().get();
        // The load chain (brands, classifications, kitchens, units, suppliers, SAT keys) ends with
        // the progress dialog closed and the supplier spinner filled.
        Espera.hasta(() -> ((Spinner) pantalla.findViewById(R.id.proveedor)).getAdapter() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        // Callers get the screen only after that wait, so every test starts with its spinners
        // filled.
        return pantalla;
    }

    private static GeneralProductosNew general(RegistrarProductos pantalla) {
        // Returns null when the general tab isn't attached, and the callers then fail with a
        // NullPointerException.
        for (androidx.fragment.app.Fragment f : pantalla.getSupportFragmentManager().getFragments()) {
            if (f instanceof GeneralProductosNew) return (GeneralProductosNew) f;
        }
        return null;
    }

    @Test
    public void creaYEdita() {
        String nombre = Pantalla.unico("Galletas");
        ActivityProductos catalogo = Robolectric.buildActivity(ActivityProductos.class,
                Pantalla.desdeMenu(ActivityProductos.class)).setup().get();
        catalogo.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ViewActivosFragment).findFirst().get()
                .getView().findViewById(R.id.agregarProducto).performClick();
        Pantalla.menu(R.id.crear_producto);
        // The Intent the catalogue started: its usuario must be admin, and its id is what abrir is
        // given.
        Intent crear = Espera.actividad(catalogo, RegistrarProductos.class);
        assertEquals("admin", crear.getStringExtra("usuario"));
        RegistrarProductos pantalla = abrir(crear.getStringExtra("id"), crear.getStringExtra("usuario"));
        general(pantalla).descripcion.setText(nombre);
        general(pantalla).precio1.setText("18.50");
        pantalla.findViewById(R.id.crear1).performClick();
        // The screen finishing marks a successful save.
        Espera.hasta(pantalla::isFinishing);

        // A new catalogue is opened so that its list is loaded after the save.
        ActivityProductos lista = Robolectric.buildActivity(ActivityProductos.class,
                Pantalla.desdeMenu(ActivityProductos.class)).setup().get();
        RecyclerView activos = lista.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ViewActivosFragment).findFirst().get().getView().findViewById(R.id.lista_productos);
        Espera.hasta(() -> Pantalla.textos(activos).contains(nombre + "\n"));
        // Price 18.50 is shown with its two decimals.
        assertTrue(Pantalla.textos(activos).contains("18.50"));
        Pantalla.fila(activos, nombre).findViewById(R.id.btnActualizar).performClick();
        Intent editar = Espera.actividad(lista, RegistrarProductos.class);
        assertEquals("admin", editar.getStringExtra("usuario"));

        RegistrarProductos edicion = abrir(editar.getStringExtra("id"), "admin");
        Espera.hasta(() -> nombre.equals(general(edicion).descripcion.getText().toString()));
        general(edicion).precio1.setText("20");
        edicion.findViewById(R.id.crear1).performClick();
        Espera.hasta(edicion::isFinishing);
        RegistrarProductos otraVez = abrir(editar.getStringExtra("id"), "admin");
        // startsWith, because the saved price may come back with decimals.
        Espera.hasta(() -> general(otraVez).precio1.getText().toString().startsWith("20"));
    }

    /** A product published on the web keeps that when saved without opening its Web tab, after another product's was seen. */
    @Test
    public void guardaLaWebQueTeniaElProducto() throws Exception {
        // A product posted with Publicar 1; its id is read from insertar[0].Producto.
        String id = new JSONObject(Vistas.post("CrearActualizarProducto", "{\"id\":\"0\",\"Descripcion\":\""
                + Pantalla.unico("Nachos") + "\",\"Precio1\":\"30\",\"Publicar\":\"1\",\"basedatos\":\"1001\"}"))
                .getJSONArray("insertar").getJSONObject(0).getString("Producto");
        // A new-product screen shows tab 3 and is cancelled first, so the edit below follows
        // another product's Web tab having been shown.
        RegistrarProductos otro = abrir("0", "1001");
        ((ViewPager) otro.findViewById(R.id.pagerv)).setCurrentItem(3);
        otro.findViewById(R.id.cancelar1).performClick();

        RegistrarProductos edicion = abrir(id, "admin");
        // Saved without tab 3 being shown on this screen.
        edicion.findViewById(R.id.crear1).performClick();
        Espera.hasta(edicion::isFinishing);
        RegistrarProductos otraVez = abrir(id, "admin");
        ((ViewPager) otraVez.findViewById(R.id.pagerv)).setCurrentItem(3);
        // The reopened product must still have publicar checked.
        assertTrue(((CheckBox) otraVez.findViewById(R.id.publicar)).isChecked());
    }

    @Test
    public void sinDescripcion() {
        RegistrarProductos pantalla = abrir("0", "1001");
        general(pantalla).precio1.setText("10");
        pantalla.findViewById(R.id.crear1).performClick();
        assertEquals("Faltan campos por llenar", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics mode makes Robolectric draw real bitmaps, so getPixel below returns actual
     * colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guardaLaFotoYLaBorra() {
        // Camera permission is granted ahead of time, so the photo button can launch the capture
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Bitmap foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.RED);
        String nombre = Pantalla.unico("Refresco");
        RegistrarProductos pantalla = abrir("0", "1001");
        general(pantalla).descripcion.setText(nombre);
        general(pantalla).precio1.setText("15");
        general(pantalla).getView().findViewById(R.id.tomarFoto).performClick();
        ShadowActivity.IntentForResult camara = shadowOf(pantalla).getNextStartedActivityForResult();
        // The capture is answered with the bitmap in the "data" extra, the form a camera thumbnail
        // result takes.
        shadowOf(pantalla).receiveResult(camara.intent, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        pantalla.findViewById(R.id.crear1).performClick();
        Espera.hasta(pantalla::isFinishing);

        // The new product's id is taken from the catalogue row, since creating it here doesn't
        // return one.
        String id = idEnElCatalogo(nombre);
        RegistrarProductos edicion = abrir(id, "admin");
        ImageView imagen = general(edicion).getView().findViewById(R.id.imagen);
        // getPixel throws unless the shown bitmap is wider than 160 and taller than 120 pixels, so
        // the stored image is expected larger than the 64x48 photo.
        int centro = ((BitmapDrawable) imagen.getDrawable()).getBitmap().getPixel(160, 120);
        // Thresholds rather than equality leave room for the red to shift between saving and
        // loading.
        assertTrue(Color.red(centro) > 200 && Color.green(centro) < 60);
        general(edicion).getView().findViewById(R.id.eliminarimagen).performClick();
        // The delete is confirmed by its toast before the product is reopened.
        Espera.hasta(() -> "Imagen eliminada".equals(ShadowToast.getTextOfLatestToast()));
        ImageView otraVez = general(abrir(id, "admin")).getView().findViewById(R.id.imagen);
        // After deletion the view still holds a BitmapDrawable, but with no bitmap; any other
        // drawable would fail the cast.
        assertNull(((BitmapDrawable) otraVez.getDrawable()).getBitmap());
    }

    @Test
    public void laRecetaPideUnaCantidadMayorACero() {
        RegistrarProductos pantalla = abrir("0", "1001");
        ((ViewPager) pantalla.findViewById(R.id.pagerv)).setCurrentItem(4);
        // Tab 4 holds the ingredients fragment; its view is fetched after the pager moves there.
        View recetas = pantalla.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IngredientesProductosNew).findFirst().get().getView();
        // The add button stays hidden until a classification is picked.
        assertEquals(View.GONE, recetas.findViewById(R.id.agregarIngrediente).getVisibility());
        ((Spinner) recetas.findViewById(R.id.clasificaciones)).setSelection(2);
        // Selection 2 shows the modifier quantity field and titles the list Modificadores.
        Espera.hasta(() -> recetas.findViewById(R.id.ETCantidadModificadores).getVisibility() == View.VISIBLE);
        assertEquals("Modificadores", ((TextView) recetas.findViewById(R.id.TVTituloRecycler)).getText().toString());

        recetas.findViewById(R.id.agregarIngrediente).performClick();
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.aceptar).performClick();
        // With no quantity, the check shows this toast and leaves the dialog open, so the same
        // dialog is used again below.
        assertEquals("La cantidad debe ser mayor a 0", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogo.findViewById(R.id.cantidadReceta)).setText("2");
        dialogo.findViewById(R.id.aceptar).performClick();
        // With 2, the dialog closes.
        Espera.hasta(() -> !dialogo.isShowing());
    }

    /** The id Editar of the catalogue's row opens the product screen with. */
    private static String idEnElCatalogo(String nombre) {
        // A fresh catalogue is opened so that its list includes the product just saved.
        ActivityProductos lista = Robolectric.buildActivity(ActivityProductos.class,
                Pantalla.desdeMenu(ActivityProductos.class)).setup().get();
        RecyclerView activos = lista.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ViewActivosFragment).findFirst().get().getView().findViewById(R.id.lista_productos);
        Espera.hasta(() -> Pantalla.textos(activos).contains(nombre + "\n"));
        Pantalla.fila(activos, nombre).findViewById(R.id.btnActualizar).performClick();
        // The id comes from the Intent that Editar started, the same one the product screen gets.
        return Espera.actividad(lista, RegistrarProductos.class).getStringExtra("id");
    }
}
