/*
 * Sets up a simulated paired Bluetooth printer under Robolectric and records every byte the app
 * writes to it. The constructor grants the Bluetooth permissions and registers one bonded, named
 * device with the adapter switched on. It then attaches a capturing output stream to the device's
 * RFCOMM socket and stores the device address as the app's "mac" preference. recibido() decodes
 * what has arrived so far, and tests poll it while the app prints.
 */
package com.selnebex.adminpos.ApartadoRestaurante;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/** A paired Bluetooth printer, chosen in the app's preferences, that keeps what it receives. */
public final class Impresora {

    /**
     * Written by whichever thread the app prints on and read by the test, so every access locks on
     * this object.
     */
    private final ByteArrayOutputStream recibido = new ByteArrayOutputStream();

    public Impresora() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice impresora = adaptador.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(impresora).setName("Impresora 58");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));
        shadowOf(adaptador).setState(BluetoothAdapter.STATE_ON);
        BluetoothSocket socket = impresora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Both write methods are overridden to append to recibido, so the pipe is never connected
        // or used. flush is overridden to do nothing.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) { synchronized (recibido) { recibido.write(b); } }
            @Override public void write(byte[] b, int o, int l) { synchronized (recibido) { recibido.write(b, o, l); } }
            @Override public void flush() { }
        });
        // commit() writes synchronously, so the preference is stored before any screen reads it.
        app.getSharedPreferences("usuarioPreferencias", Activity.MODE_PRIVATE).edit().putString("mac", "00:11:22:33:44:55").commit();
    }

    public String recibido() {
        synchronized (recibido) {
            // windows-1252 decodes one character per byte, so accented ticket text reads as it was
            // sent; new String replaces any unmappable byte instead of failing.
            return new String(recibido.toByteArray(), Charset.forName("windows-1252"));
        }
    }
}
