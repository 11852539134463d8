package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Pantalla;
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

    @Before
    public void abrir() {
        Espera.servidor();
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
}
