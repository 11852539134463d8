// Stand-in for the ESC/POS thermal printer library's printer connection
// (com.dantsu.escposprinter.connection.DeviceConnection): write() queues bytes, send() pushes the
// queue to the printer's output stream. Bluetooth and USB connections open that stream.
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Queues written bytes and, on send(), pushes them out in flushed 1024-byte pieces; an I/O failure
 * disconnects. This stub then waits only addWaitingTime ms, while the library also adds a wait
 * that grows with the number of bytes sent.
 */
public abstract class DeviceConnection {
    /** Bytes are pushed in pieces of this size, each flushed, so slow printers keep up. */
    private static final int CHUNK = 1024;

    protected OutputStream outputStream;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract DeviceConnection disconnect();

    public boolean isConnected() {
        return outputStream != null;
    }

    /** Queues bytes; they reach the printer on the next send(). */
    public synchronized void write(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
    }

    public void send() throws EscPosConnectionException {
        send(0);
    }

    /** Writes the queued bytes, then waits addWaitingTime ms to let the printer work through them. */
    public synchronized void send(int addWaitingTime) throws EscPosConnectionException {
        if (!isConnected()) {
            throw new EscPosConnectionException("La impresora no está conectada");
        }
        byte[] bytes = pending.toByteArray();
        pending.reset();
        try {
            for (int off = 0; off < bytes.length; off += CHUNK) {
                outputStream.write(bytes, off, Math.min(CHUNK, bytes.length - off));
                outputStream.flush();
            }
        } catch (IOException e) {
            disconnect();
            throw new EscPosConnectionException("No se pudo enviar a la impresora: " + e.getMessage(), e);
        }
        if (addWaitingTime > 0) {
            try {
                Thread.sleep(addWaitingTime);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
