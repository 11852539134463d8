/*
 * Robolectric tests of ActivityAlmacen. One creates a warehouse, renames it, checks that a fresh
 * instance lists it beside the seeded one, and searches for it by its unique suffix. The other
 * searches with an empty field. Rows are read as text through Pantalla.textos, where each shown
 * text ends in a newline.
 */
package com.selnebex.adminpos.ApartadoRegistro.Almacenes;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlmacenTest {

    private ActivityAlmacen pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        // Built with the intent from desdeMenu, so the screen sees the seeded admin log-in.
        pantalla = Robolectric.buildActivity(ActivityAlmacen.class, Pantalla.desdeMenu(ActivityAlmacen.class)).setup().get();
    }

    private String lista() {
        return Pantalla.textos(pantalla.findViewById(R.id.lv_mostrar_almacen));
    }

    @Test
    public void creaRenombraYBuscaUnAlmacen() {
        String nombre = Pantalla.unico("Bodega");
        String nuevo = nombre + " Norte";
        pantalla.findViewById(R.id.añadir_a).performClick();
        Pantalla.entradaTexto(nombre);
        // A row shows the name and then the user who made it, hence "\nadmin".
        Espera.hasta(() -> lista().contains(nombre + "\nadmin"));

        // Clicking a row opens its popup menu, which Pantalla.menu then answers.
        Pantalla.fila(pantalla.findViewById(R.id.lv_mostrar_almacen), nombre).performClick();
        Pantalla.menu(R.id.editar_almacen);
        Pantalla.entradaTexto(nuevo);
        Espera.hasta(() -> lista().contains(nuevo));
        // Opened again, it lists them all, the seeded ones too, each with who made it
        pantalla = Robolectric.buildActivity(ActivityAlmacen.class, Pantalla.desdeMenu(ActivityAlmacen.class)).setup().get();
        Espera.hasta(() -> lista().contains(nuevo + "\nadmin") && lista().contains("Almacen General\nadmin"));

        // Two clicks on btns surround the typing, and the second one is what runs the search.
        pantalla.findViewById(R.id.btns).performClick();
        ((EditText) pantalla.findViewById(R.id.txt_buscar_a)).setText(nombre.substring(7));
        pantalla.findViewById(R.id.btns).performClick();
        Espera.hasta(() -> ((RecyclerView) pantalla.findViewById(R.id.lv_mostrar_almacen)).getAdapter().getItemCount() == 1
                && lista().contains(nuevo));
    }

    @Test
    public void busquedaVaciaDaSuMensaje() {
        pantalla.findViewById(R.id.btns).performClick();
        pantalla.findViewById(R.id.btns).performClick();
        Espera.hasta(() -> Pantalla.textos(pantalla.getWindow().getDecorView()).contains("*Los campos no pueden estar vacios"));
        // The search field stays visible after the refused empty search.
        assertTrue(pantalla.findViewById(R.id.txt_buscar_a).isShown());
    }
}
