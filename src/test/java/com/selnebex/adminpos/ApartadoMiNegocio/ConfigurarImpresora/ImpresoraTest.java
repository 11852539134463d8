/*
 * Tests the printer setup screen, ActivityConfigurarImpresora, against a fake Bluetooth printer
 * built from Robolectric shadows. abrir logs in through MenuTest.entrar, grants the Bluetooth
 * permissions and pairs a device named "Impresora 58" whose RFCOMM socket writes into the recibido
 * buffer. It then reaches the screen through the menu's first secondary shortcut. recibido() turns
 * the buffer into text so tests can check what a print sent. The tests cover choosing the printer
 * and printing, recreation with the device dialog open, and printing with no printer chosen.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarImpresora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.Login.login;
import com.selnebex.adminpos.MenuTest;
import com.selnebex.adminpos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ImpresoraTest {

    /**
     * Collects every byte the fake socket receives. Writes and reads synchronize on this object,
     * so a write from another thread is seen whole by the test.
     */
    private final ByteArrayOutputStream recibido = new ByteArrayOutputStream();
    private ActivityConfigurarImpresora pantalla;

    @Before
    public void abrir() throws Exception {
        Espera.servidor();
        Admin_Menu menu = MenuTest.entrar(Robolectric.buildActivity(login.class).setup().get());
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The printer: a paired Bluetooth device whose serial socket keeps what it receives
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice impresora = adaptador.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(impresora).setName("Impresora 58");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));
        BluetoothSocket socket = impresora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The overridden write methods copy into recibido and flush does nothing, so the pipe
        // itself is never connected or used.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) { synchronized (recibido) { recibido.write(b); } }
            @Override public void write(byte[] b, int o, int l) { synchronized (recibido) { recibido.write(b, o, l); } }
            @Override public void flush() { }
        });
        RecyclerView generales = menu.findViewById(R.id.recyclerAccesosSecundarios);
        // Position 0 of recyclerAccesosSecundarios is the Configurar impresora shortcut.
        // Espera.actividad returns the intent it started, which is used to build the screen.
        generales.findViewHolderForAdapterPosition(0).itemView.performClick();   // Configurar impresora
        Intent intent = Espera.actividad(menu, ActivityConfigurarImpresora.class);
        pantalla = Robolectric.buildActivity(ActivityConfigurarImpresora.class, intent).setup().get();
    }

    private String recibido() {
        synchronized (recibido) {
            // windows-1252 is a single-byte charset, so each received byte becomes one char and
            // text and control bytes can both be matched in the string.
            return new String(recibido.toByteArray(), Charset.forName("windows-1252"));
        }
    }

    @Test
    public void eligeLaImpresoraYLaPruebaLlegaAElla() {
        RecyclerView lista = pantalla.findViewById(R.id.bluetoothList);
        // Idling lets the paired-device list fill before its first row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Se guardo la impresora correctamente", ShadowToast.getTextOfLatestToast());
        // Choosing the row stores its MAC address under "mac" in the usuarioPreferencias
        // preferences.
        assertEquals("00:11:22:33:44:55", pantalla.getSharedPreferences("usuarioPreferencias", 0).getString("mac", ""));
        pantalla.findViewById(R.id.testPrinter).performClick();
        Espera.hasta(() -> recibido().contains("Prueba de impresora") && recibido().contains("\u001DV"));
        assertTrue(recibido().startsWith("\u001B@"));
    }

    @Test
    public void dialogoDeImpresorasAbiertoSeCierraSinFallarAlRecrearLaPantalla() {
        ActivityController<ActivityConfigurarImpresora> c = Robolectric.buildActivity(ActivityConfigurarImpresora.class,
                pantalla.getIntent()).setup();
        // With Bluetooth enabled, devicesbluetooth must open DialogDispositivosBluetooth, which is
        // checked present before recreate and absent after it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        c.get().findViewById(R.id.devicesbluetooth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogDispositivosBluetooth));
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogDispositivosBluetooth));
    }

    @Test
    public void sinImpresoraElegidaLoDice() {
        // Clearing earlier toasts ensures the toast awaited next comes from this click.
        ShadowToast.reset();
        pantalla.findViewById(R.id.testPrinter).performClick();
        Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toLowerCase().contains("impresora"));
        // Nothing reaches the socket when no printer has been chosen.
        assertEquals("", recibido());
    }
}
