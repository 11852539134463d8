package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.ApartadoRestaurante.Sala;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCobrarCuentaTest {

    private ActivityCobrarCuenta pantalla;
    private JSONObject mesa;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        Sala.post("Abrir_Caja2", "basedatos", "1001", "fondo", "500", "caja", "1", "usuario", "admin");
        mesa = Sala.mesaConComanda("Tacos al pastor", 2, 45);
        pantalla = Robolectric.buildActivity(ActivityCobrarCuenta.class, Sala.intent(ActivityCobrarCuenta.class)).setup().get();
        RecyclerView mesas = ActivityCobrarCuenta.fragmentMesas.getView().findViewById(R.id.mesas);
        Espera.hasta(() -> Sala.fila(mesas, mesa.optString("Descripcion")) != null);
        Sala.fila(mesas, mesa.optString("Descripcion")).performClick();
        TextView total = ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.tv_total_f);
        Espera.hasta(() -> total.getText().toString().equals("$90.00"));
    }

    @Test
    public void cobraExactoYLiberaLaMesa() throws Exception {
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_exacto).performClick();
        Espera.hasta(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.txtnregistro) != null
                    && !((TextView) d.findViewById(R.id.txtnregistro)).getText().toString().isEmpty();
        });
        String comanda = Sala.post("ObtenerComandaVoley", "basedatos", "1001", "mesa", mesa.getString("Mesa"));
        assertEquals("{\"Imprimir\":null}", comanda.replace(" ", ""));
    }

    @Test
    public void pagarSinImporteDaSuMensaje() {
        ActivityCobrarCuenta.fragmentCobrar.getView().findViewById(R.id.btn_pagar).performClick();
        assertEquals("No puede vender", ShadowToast.getTextOfLatestToast());
    }
}
