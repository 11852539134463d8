/*
 * Covers the customer account-statement screen in two cases. With the debts as they stand, the
 * general tab exports a PDF naming "Cliente Demo" and the second tab's detail exports an Excel
 * containing 30. After Abonar posts pay 30 on folio 2 and 500 on folio 901, opening the screen
 * shows only the "No hay deudores" toast.
 */
package com.selnebex.adminpos.ApartadoReportes;

import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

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
        // This waits only for an adapter, not for rows, before the general export is pressed.
        Espera.hasta(() -> general.getAdapter() != null);
        pantalla.findViewById(R.id.exportarGeneral).performClick();
        assertTrue(Documentos.pdfAbierto(pantalla).contains("Cliente Demo"));

        ((TabHost) pantalla.findViewById(R.id.host)).setCurrentTab(1);
        RecyclerView cuentas = pantalla.findViewById(R.id.especifico);   // the first debtor loads by itself
        Espera.hasta(() -> cuentas.getAdapter() != null && cuentas.getAdapter().getItemCount() > 0);
        pantalla.findViewById(R.id.exportardetalladoexcel).performClick();
        // 30 is the amount paid off on folio 2 in sinAdeudosNoHayDeudores, and the detailed Excel
        // is expected to contain it.
        assertTrue(Documentos.excel("Estado de Cuentas Detallado").contains("30"));
    }

    /** Once the seeded debts (folios 2 and 901) are paid off as Abonos pays them, the report says so. */
    @Test
    public void sinAdeudosNoHayDeudores() {
        // Each pair is a folio and the amount posted against it, paid with Forma_Pago 11.
        for (String[] deuda : new String[][]{{"2", "30"}, {"901", "500"}}) {
            Vistas.post("Abonar", "{\"Cuenta\":\"" + deuda[0] + "\",\"Importe\":\"" + deuda[1] + "\",\"Forma_Pago\":\"11\","
                    + "\"Usuario\":\"admin\",\"Referencia\":\"\",\"Folio_Devolucion\":\"0\",\"BaseDatos\":\"1001\"}");
        }
        // The activity is not kept; setup runs it through create, start and resume, and only the
        // toast it shows is checked.
        Robolectric.buildActivity(ActivityEstadoCuentaClientes.class, Documentos.intent(ActivityEstadoCuentaClientes.class)).setup();
        // showedToast searches every toast shown so far, so a later toast does not hide this one.
        Espera.hasta(() -> ShadowToast.showedToast("No hay deudores"));
    }
}
