package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
import com.selnebex.adminpos.ApartadoRestaurante.Impresora;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRTest {

    private Clientes_Completo pantalla;
    private Impresora impresora;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        impresora = new Impresora();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(ActivityClientes.class, Pantalla.desdeMenu(ActivityClientes.class)).setup();
        pantalla = Robolectric.buildActivity(Clientes_Completo.class, Pantalla.desdeMenu(Clientes_Completo.class)).setup().get();
        ((ViewPager) pantalla.findViewById(R.id.panel_clientescom)).setCurrentItem(2);
        Espera.hasta(() -> pantalla.findViewById(R.id.btnGenerarQr) != null);
    }

    @Test
    public void generaElCodigoQr() {
        ((EditText) pantalla.findViewById(R.id.edtCodigoQr)).setText("CLIENTE-0001");
        pantalla.findViewById(R.id.btnGenerarQr).performClick();
        assertNotNull(((ImageView) pantalla.findViewById(R.id.imagenCodigo)).getDrawable());
    }

    @Test
    public void textoVacioDaSuMensaje() {
        pantalla.findViewById(R.id.btnGenerarQr).performClick();
        Espera.hasta(() -> Pantalla.textos(pantalla.getWindow().getDecorView()).contains("\u00a1Error! No se ha relleno el campo para generar QR"));
    }

    @Test
    public void imprimeElCodigoQrConElAlias() {
        GeneralFragment.edtAlias.setText("Mary");
        ((EditText) pantalla.findViewById(R.id.edtCodigoQr)).setText("CLIENTE-0002");
        pantalla.findViewById(R.id.btnGenerarQr).performClick();
        pantalla.findViewById(R.id.imprimir).performClick();
        Espera.hasta(() -> impresora.recibido().contains("Cliente: Mary"));
        // the QR goes first, as an ESC/POS raster image (GS v 0), then the caption
        assertTrue(impresora.recibido().startsWith("\u001ba\u0001\u001dv0"));
    }
}
