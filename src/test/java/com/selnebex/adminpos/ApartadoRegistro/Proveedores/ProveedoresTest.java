/*
 * Robolectric tests of the suppliers screen. A supplier is added through the add form, then moved
 * between the active list (lista_proveedoresa) and the inactive list (lista_proveedores, the
 * pager's second page) through each row's menu, and searches narrow either list. Suppliers are
 * either typed into the form's tabs or posted straight through proveedor. After each change the
 * screen is built again before its lists are checked, and toasts confirm each step.
 */
package com.selnebex.adminpos.ApartadoRegistro.Proveedores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor.agregar_provedor;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor.direccion;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor.factura;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.Fragment_Agregar_Provedor.general;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Vistas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProveedoresTest {

    /**
     * The suppliers screen under test. Tests replace it with a newly built activity whenever they
     * need the lists loaded again, so lista and buscar always act on the latest one.
     */
    private ActivityProveedores pantalla;

    @Before
    public void abrir() {
        Espera.servidor();
        pantalla = Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
    }

    /** Opens "add supplier" from the list's button, as the user does, with its tabs loaded. */
    private agregar_provedor agregar() {
        // Tapping the button only starts the add activity through an Intent. Espera.actividad
        // picks that Intent up so the activity can be built here with the same extras, since
        // Robolectric does not launch started activities by itself.
        pantalla.findViewById(R.id.agregarProveedor).performClick();
        Intent intent = Espera.actividad(pantalla, agregar_provedor.class);
        agregar_provedor alta = Robolectric.buildActivity(agregar_provedor.class, intent).setup().get();
        // getSelectedItemPosition stays at -1 until a spinner has items and a selection, so this
        // holds the test until the type, company-type and municipality spinners are filled. The
        // tab fields are read as static members of the tab classes.
        Espera.hasta(() -> general.spinnerTipo.getSelectedItemPosition() >= 0 && general.spinnerTipoEmpresa.getSelectedItemPosition() >= 0
                && direccion.spinnerMunicipio.getSelectedItemPosition() >= 0);
        ((ViewPager) alta.findViewById(R.id.pagerv)).setCurrentItem(2);
        // Page index 2 is the third tab. Switching to it brings that tab up, and its payment-form
        // and residence spinners must be filled before the form is used.
        Espera.hasta(() -> factura.spinnerFormaP.getSelectedItemPosition() >= 0 && factura.spinnerResidencia.getSelectedItemPosition() >= 0);
        return alta;
    }

    private RecyclerView lista(int id) {
        return pantalla.findViewById(id);
    }

    @Test
    public void agregaUnProveedorYLoDaDeBaja() {
        // A name no other row shares, since every later check finds the supplier by its text in a
        // list.
        String nombre = Pantalla.unico("Distribuidora");
        agregar_provedor alta = agregar();
        general.edtNombre.setText(nombre);
        general.edtAlias.setText("Dist");
        direccion.edtCalle.setText("Juárez 10");
        alta.findViewById(R.id.btnGuardar).performClick();
        // The add activity finishes once the save is done, so waiting for isFinishing orders the
        // toast check after it.
        Espera.hasta(alta::isFinishing);
        assertEquals("Proveedor guardado correctamente", ShadowToast.getTextOfLatestToast());

        // Building the screen again makes the active list load afresh, where the new supplier must
        // show up.
        pantalla = Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
        Espera.hasta(() -> Pantalla.textos(lista(R.id.lista_proveedoresa)).contains(nombre));
        Pantalla.fila(lista(R.id.lista_proveedoresa), nombre).performClick();
        // On a row of the active list, the habilitar item takes the supplier out of that list, as
        // the toast confirms.
        Pantalla.menu(R.id.habilitar);
        Espera.hasta(() -> "Dado de baja correctamente".equals(ShadowToast.getTextOfLatestToast()));
        pantalla = Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
        ((ViewPager) pantalla.findViewById(R.id.ContenedorPr)).setCurrentItem(1);
        Espera.hasta(() -> Pantalla.textos(lista(R.id.lista_proveedores)).contains(nombre));
    }

    /** Keeps a supplier of that name straight in the stand-in, active (1) or not (0). */
    private static void proveedor(String nombre, String activo) {
        // nombre is put into the JSON text as is, so it must hold no double quote or backslash.
        // activo is the string 1 or 0.
        Vistas.post("crea_actualiza_proveedor", "{\"Empresa\":\"0\",\"Nombre\":\"" + nombre + "\",\"Alias\":\"P\",\"Activo\":\""
                + activo + "\",\"basedatos\":\"1001\"}");
    }

    /** Types the text in the search box that the title's search button opens, and searches. */
    private void buscar(String texto) {
        // The first tap opens the search box, and the second, once the text is in, runs the
        // search.
        pantalla.findViewById(R.id.btns).performClick();
        ((android.widget.EditText) pantalla.findViewById(R.id.txt_buscar)).setText(texto);
        pantalla.findViewById(R.id.btns).performClick();
    }

    @Test
    public void buscaEnInactivosYHabilitaElQueMuestra() {
        String primero = Pantalla.unico("A baja"), segundo = Pantalla.unico("B baja");
        proveedor(primero, "0");
        proveedor(segundo, "0");
        pantalla = Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
        ((ViewPager) pantalla.findViewById(R.id.ContenedorPr)).setCurrentItem(1);
        Espera.hasta(() -> Pantalla.textos(lista(R.id.lista_proveedores)).contains(segundo));
        buscar(segundo);
        // Waiting for primero to leave the inactive list shows the search ran. The active list
        // must still not have segundo.
        Espera.hasta(() -> !Pantalla.textos(lista(R.id.lista_proveedores)).contains(primero));
        assertFalse(Pantalla.textos(lista(R.id.lista_proveedoresa)).contains(segundo));
        Pantalla.fila(lista(R.id.lista_proveedores), segundo).performClick();
        // habilitar2 is the inactive list's item. After it, a fresh screen must show segundo
        // active while primero stays out.
        Pantalla.menu(R.id.habilitar2);
        Espera.hasta(() -> "Habilitado correctamente".equals(ShadowToast.getTextOfLatestToast()));
        pantalla = Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
        Espera.hasta(() -> Pantalla.textos(lista(R.id.lista_proveedoresa)).contains(segundo));
        assertFalse(Pantalla.textos(lista(R.id.lista_proveedoresa)).contains(primero));
    }

    @Test
    public void buscaEnActivosYDaDeBajaElQueMuestra() {
        String primero = Pantalla.unico("A alta"), segundo = Pantalla.unico("B alta");
        proveedor(primero, "1");
        proveedor(segundo, "1");
        pantalla = Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
        Espera.hasta(() -> Pantalla.textos(lista(R.id.lista_proveedoresa)).contains(segundo));
        buscar(segundo);
        // The same steps mirrored on the active list: the search leaves segundo, whose row is then
        // given the habilitar item.
        Espera.hasta(() -> !Pantalla.textos(lista(R.id.lista_proveedoresa)).contains(primero));
        Pantalla.fila(lista(R.id.lista_proveedoresa), segundo).performClick();
        Pantalla.menu(R.id.habilitar);
        Espera.hasta(() -> "Dado de baja correctamente".equals(ShadowToast.getTextOfLatestToast()));
        pantalla = Robolectric.buildActivity(ActivityProveedores.class, Pantalla.desdeMenu(ActivityProveedores.class)).setup().get();
        Espera.hasta(() -> Pantalla.textos(lista(R.id.lista_proveedoresa)).contains(primero));
        assertFalse(Pantalla.textos(lista(R.id.lista_proveedoresa)).contains(segundo));
    }

    @Test
    public void sinNombreDaSuMensaje() {
        agregar_provedor alta = agregar();
        alta.findViewById(R.id.btnGuardar).performClick();
        // Checked right after the tap with no wait, with every field of the form left empty.
        assertEquals("Faltan campos por llenar Nombre y Alias", ShadowToast.getTextOfLatestToast());
    }
}
