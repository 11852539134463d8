package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ActivityCortesCaja;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.function.Supplier;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CortesCajaTest {

    private ActivityCortesCaja pantalla;
    private RecyclerView lista;

    @Before
    public void abrir() {
        Espera.servidor();
        Admin_Menu.usuario_aux = "admin";
        Admin_Menu.permiso_aux = "1";
        mostrar();
    }

    /** Opens the list of cuts, as they are now. */
    private void mostrar() {
        pantalla = Robolectric.buildActivity(ActivityCortesCaja.class, Documentos.intent(ActivityCortesCaja.class)).setup().get();
        lista = pantalla.findViewById(R.id.cortes);
        Espera.hasta(() -> lista.getAdapter().getItemCount() > 0);
    }

    @Test
    public void cortesDelDiaYSuReporteEnPdf() throws Exception {
        String hoy = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ((EditText) pantalla.findViewById(R.id.FechaInicial)).setText(hoy);
        ((EditText) pantalla.findViewById(R.id.FechaFinal)).setText(hoy);
        pantalla.findViewById(R.id.consultar).performClick();
        Espera.hasta(() -> lista.getAdapter().getItemCount() > 0);
        int desdeMedianoche = lista.getAdapter().getItemCount() - 1;
        Documentos.tocar(lista, desdeMedianoche);
        assertEquals("admin", ((TextView) lista.findViewHolderForAdapterPosition(desdeMedianoche).itemView
                .findViewById(R.id.usuarioreporteventas)).getText().toString());

        Documentos.menu(R.id.pdf);
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Refresco"));
    }

    @Test
    public void imprimeElTicketDelCorte() throws Exception {
        Supplier<String> impreso = Documentos.impresora();
        Documentos.tocar(lista, lista.getAdapter().getItemCount() - 1);
        Documentos.menu(R.id.ticket);
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.normal) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.normal).performClick();
        Espera.hasta(() -> impreso.get().contains("Refresco"));
    }

    /** A till of its own, opened now (at a fraction of a second): its ticket starts at the start the list shows. */
    @Test
    public void elTicketDelCorteEmpiezaCuandoElCorte() throws Exception {
        String cajero = "cajero" + System.nanoTime();
        com.selnebex.adminpos.Vistas.post("Abrir_Caja2", "{\"basedatos\":\"1001\",\"fondo\":\"500\",\"caja\":\"0\",\"usuario\":\"" + cajero + "\"}");
        mostrar();
        int fila = 0;
        while (!cajero.equals(((TextView) com.selnebex.adminpos.Vistas.fila(lista, fila).findViewById(R.id.usuarioreporteventas)).getText().toString())) fila++;
        String inicio = ((TextView) com.selnebex.adminpos.Vistas.fila(lista, fila).findViewById(R.id.inicioreporteventas)).getText().toString();
        Supplier<String> impreso = Documentos.impresora();
        Documentos.tocar(lista, fila);
        Documentos.menu(R.id.ticket);
        Espera.hasta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.normal) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.normal).performClick();
        Espera.hasta(() -> impreso.get().contains("Corte de " + cajero));
        String del = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(inicio));
        assertTrue(impreso.get(), impreso.get().contains("Del " + del));
    }

    @Test
    public void sinFechasDaSuMensaje() {
        pantalla.findViewById(R.id.consultar).performClick();
        assertEquals("Por favor, ingrese un rango de fechas", ShadowToast.getTextOfLatestToast());
    }
}
