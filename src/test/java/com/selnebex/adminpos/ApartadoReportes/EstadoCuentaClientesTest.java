package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EstadoCuentaClientesTest {

    @Before
    public void servidor() throws Exception {
        Espera.servidor();
    }

    @Test
    public void deudoresEnPdfYEstadoDeUnCliente() throws Exception {
        ActivityEstadoCuentaClientes pantalla = Robolectric.buildActivity(ActivityEstadoCuentaClientes.class,
                Documentos.intent(ActivityEstadoCuentaClientes.class)).setup().get();
        RecyclerView general = pantalla.findViewById(R.id.general);
        Espera.hasta(() -> general.getAdapter() != null);
        pantalla.findViewById(R.id.exportarGeneral).performClick();
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Cliente Demo"));

        ((TabHost) pantalla.findViewById(R.id.host)).setCurrentTab(1);
        RecyclerView cuentas = pantalla.findViewById(R.id.especifico);   // the first debtor loads by itself
        Espera.hasta(() -> cuentas.getAdapter() != null && cuentas.getAdapter().getItemCount() > 0);
        pantalla.findViewById(R.id.exportardetalladoexcel).performClick();
        assertTrue(Documentos.excel("Estado de Cuentas Detallado").contains("30"));
    }
}
