/*
 * Robolectric tests of ActivityMarcas. A brand is created, renamed, disabled into
 * Fragment_MarcaDesh.lista, enabled back into Fragment_Marcas.lista and found by search, with each
 * change confirmed through the Entrada_Texto dialog. The second test searches with an empty field.
 */
package com.selnebex.adminpos.ApartadoRegistro.Marcas;

import android.widget.EditText;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarcasTest {

    private ActivityMarcas pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityMarcas.class,
                Pantalla.desdeMenu(ActivityMarcas.class)).setup().get();
    }

    @Test
    public void creaRenombraInhabilitaHabilitaYBusca() {
        String nombre = Pantalla.unico("Acme");
        String nuevo = nombre + " Plus";
        pantalla.findViewById(R.id.añadir).performClick();
        Pantalla.entradaTexto(nombre);
        // New rows show the name and then the user who made it.
        Espera.hasta(() -> Pantalla.textos(Fragment_Marcas.lista).contains(nombre + "\nadmin"));

        Pantalla.fila(Fragment_Marcas.lista, nombre).performClick();
        Pantalla.menu(R.id.editar_menu);
        Pantalla.entradaTexto(nuevo);
        Espera.hasta(() -> Pantalla.textos(Fragment_Marcas.lista).contains(nuevo));

        Pantalla.fila(Fragment_Marcas.lista, nuevo).performClick();
        // Disabling asks for the name in the text dialog too.
        Pantalla.menu(R.id.eliminar_menu);
        Pantalla.entradaTexto(nuevo);
        // The disabled list must gain the row and the enabled list must lose it.
        Espera.hasta(() -> Pantalla.textos(Fragment_MarcaDesh.lista).contains(nuevo)
                && !Pantalla.textos(Fragment_Marcas.lista).contains(nuevo));

        Pantalla.fila(Fragment_MarcaDesh.lista, nuevo).performClick();
        Pantalla.menu(R.id.habilitar2);
        Pantalla.entradaTexto(nuevo);
        Espera.hasta(() -> Pantalla.textos(Fragment_Marcas.lista).contains(nuevo));

        pantalla.findViewById(R.id.btns).performClick();
        ((EditText) pantalla.findViewById(R.id.txt_buscar)).setText(nombre.substring(5));
        pantalla.findViewById(R.id.btns).performClick();
        Espera.hasta(() -> Fragment_Marcas.lista.getAdapter().getItemCount() == 1
                && Pantalla.textos(Fragment_Marcas.lista).contains(nuevo));
    }

    @Test
    public void busquedaVaciaDaSuMensaje() {
        pantalla.findViewById(R.id.btns).performClick();
        pantalla.findViewById(R.id.btns).performClick();
        // The message is searched among all texts of the window, not read from a toast.
        Espera.hasta(() -> Pantalla.textos(pantalla.getWindow().getDecorView()).contains("*Los campos no pueden estar vacios"));
    }
}
