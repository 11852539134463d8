/*
 * Measures how much network data this app's UID has sent and received since a saved starting
 * point. reiniciarConteo stores the current TrafficStats byte counters and the time elapsed since
 * boot in shared preferences. The getters later subtract those baselines from the live counters
 * and convert the difference to megabytes.
 */
package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.SystemClock;

public class UsoDatos {

    private final Context context;

    private final int uid;

    public UsoDatos(Context context) {
        this.context = context.getApplicationContext();
        this.uid = android.os.Process.myUid();
    }

    public void reiniciarConteo() {
        long txActual = TrafficStats.getUidTxBytes(uid);
        long rxActual = TrafficStats.getUidRxBytes(uid);

        context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE)
                .edit()
                .putLong("txInicio", txActual)
                .putLong("rxInicio", rxActual)
                .putLong("tiempoInicio", SystemClock.elapsedRealtime())
                .apply();
    }

    public double obtenerMbEnviados() {
        long txInicio = context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE)
                .getLong("txInicio", 0);
        long tx = TrafficStats.getUidTxBytes(uid);
        // Example: a stored baseline of 1,048,576 bytes and a current counter of 3,145,728 give
        // 2,097,152 bytes, which bytesAMegas turns into 2.0 MB. If no baseline was ever saved, the
        // default of 0 makes the result the full counter.
        return bytesAMegas(tx - inicioValido(txInicio, tx));
    }

    public double obtenerMbRecibidos() {
        long rxInicio = context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE)
                .getLong("rxInicio", 0);
        long rx = TrafficStats.getUidRxBytes(uid);
        return bytesAMegas(rx - inicioValido(rxInicio, rx));
    }

    public double obtenerMbTotales() {
        SharedPreferences prefs = context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE);
        long txInicio = prefs.getLong("txInicio", 0);
        long rxInicio = prefs.getLong("rxInicio", 0);
        long tx = TrafficStats.getUidTxBytes(uid);
        long rx = TrafficStats.getUidRxBytes(uid);
        return bytesAMegas((tx - inicioValido(txInicio, tx)) + (rx - inicioValido(rxInicio, rx)));
    }

    // The system counters restart at boot, so a baseline from before it no longer applies.
    private long inicioValido(long inicio, long actual) {
        long tiempoInicio = context.getSharedPreferences("uso_datos", Context.MODE_PRIVATE)
                .getLong("tiempoInicio", 0);
        boolean reiniciado = SystemClock.elapsedRealtime() < tiempoInicio;
        // The baseline is replaced by 0, so the whole current counter counts, when the boot clock
        // is behind the saved start time or the live counter is below the baseline.
        return (reiniciado || actual < inicio) ? 0 : inicio;
    }

    private double bytesAMegas(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }
}
