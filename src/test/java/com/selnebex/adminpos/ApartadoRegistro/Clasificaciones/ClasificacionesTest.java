/*
 * Robolectric tests of ActivityClasificaciones, whose enabled and disabled lists are the static
 * RecyclerViews Fragment_Habilitadas.lista and Fragment_ClasificacionesDesh.lista. The main test
 * takes one name through create, rename, disable, enable and search. Each change is a row popup
 * followed by the Entrada_Texto dialog.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clasificaciones;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClasificacionesTest {

    private ActivityClasificaciones pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityClasificaciones.class,
                Pantalla.desdeMenu(ActivityClasificaciones.class)).setup().get();
    }

    @Test
    public void creaRenombraInhabilitaHabilitaYBusca() {
        String nombre = Pantalla.unico("Bebidas");
        String nuevo = nombre + " frias";
        pantalla.findViewById(R.id.añadir_c).performClick();
        Pantalla.entradaTexto(nombre);
        Espera.hasta(() -> Pantalla.textos(Fragment_Habilitadas.lista).contains(nombre + "\nadmin"));

        // The menu is opened on whichever row shows the name, found through Pantalla.fila.
        Pantalla.fila(Fragment_Habilitadas.lista, nombre).performClick();
        Pantalla.menu(R.id.editar_menu);
        Pantalla.entradaTexto(nuevo);
        Espera.hasta(() -> Pantalla.textos(Fragment_Habilitadas.lista).contains(nuevo));

        Pantalla.fila(Fragment_Habilitadas.lista, nuevo).performClick();
        Pantalla.menu(R.id.eliminar_menu);
        // Disabling also goes through the text dialog, so the name is typed once more.
        Pantalla.entradaTexto(nuevo);
        // The row must leave the enabled list as well as appear in the disabled one.
        Espera.hasta(() -> Pantalla.textos(Fragment_ClasificacionesDesh.lista).contains(nuevo)
                && !Pantalla.textos(Fragment_Habilitadas.lista).contains(nuevo));

        Pantalla.fila(Fragment_ClasificacionesDesh.lista, nuevo).performClick();
        Pantalla.menu(R.id.habilitar2);
        Pantalla.entradaTexto(nuevo);
        Espera.hasta(() -> Pantalla.textos(Fragment_Habilitadas.lista).contains(nuevo));

        pantalla.findViewById(R.id.btns).performClick();
        ((EditText) pantalla.findViewById(R.id.txt_buscar_c)).setText(nombre.substring(8));
        pantalla.findViewById(R.id.btns).performClick();
        Espera.hasta(() -> Fragment_Habilitadas.lista.getAdapter().getItemCount() == 1
                && Pantalla.textos(Fragment_Habilitadas.lista).contains(nuevo));
    }

    @Test
    public void nombreVacioDaSuMensaje() {
        pantalla.findViewById(R.id.añadir_c).performClick();
        Pantalla.entradaTexto("");
        // Checked at once, so the empty name is refused inside the confirm click.
        assertEquals("Los campos no pueden estar vacios", ShadowToast.getTextOfLatestToast());
    }
}
