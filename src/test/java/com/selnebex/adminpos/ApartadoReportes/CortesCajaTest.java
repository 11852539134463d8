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

    @Test
    public void sinFechasDaSuMensaje() {
        pantalla.findViewById(R.id.consultar).performClick();
        assertEquals("Por favor, ingrese un rango de fechas", ShadowToast.getTextOfLatestToast());
    }
}
