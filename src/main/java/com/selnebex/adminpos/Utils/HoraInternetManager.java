package com.selnebex.adminpos.Utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a time taken from a server and advances it with the device's monotonic clock, so later
 * readings don't follow changes to the user's system clock.
 */
public class HoraInternetManager {

    private static HoraInternetManager instancia;
    private long tiempoInicial = 0L;
    private long horaServidorMs = 0L;

    // Constructor privado para evitar la creación de instancias desde otras clases
    private HoraInternetManager() {
    }

    // Método para obtener la instancia única de la clase (patrón Singleton)
    public static HoraInternetManager getInstancia() {
        if (instancia == null) {
            instancia = new HoraInternetManager();
        }
        return instancia;
    }

    // Método para inicializar la hora una vez en la clase que la obtiene
    public void inicializar(Date horaInicial) {
        this.horaServidorMs = horaInicial.getTime();
        // elapsedRealtime counts from boot, including sleep, and does not move when the wall clock
        // is changed. Both values are captured together so that their difference stays a fixed
        // offset.
        this.tiempoInicial = SystemClock.elapsedRealtime();
    }

    // Método para obtener la hora actual en cualquier clase
    public Date getHoraActual() {
        // A zero in either field means inicializar was never called. Example: a server time of
        // 1,000,000 ms captured at elapsed 5,000 gives 1,003,000 ms when elapsed reaches 8,000.
        if (horaServidorMs > 0 && tiempoInicial > 0) {
            // Tiempo transcurrido desde la asignación inicial de la hora
            long tiempoTranscurrido = SystemClock.elapsedRealtime() - tiempoInicial;

            // Sumar el tiempo transcurrido a la hora del servidor
            long horaActualizada = horaServidorMs + tiempoTranscurrido;

            return new Date(horaActualizada);
        } else {
            // Si inicializar no se ha llamado, usar la hora del dispositivo
            return new Date();
        }
    }

    public String obtenerHoraFormateada() {

        if (getHoraActual()==null) {
            return null;
        }

        // hh is the 12-hour clock, so the a (AM/PM) marker is needed to tell the two halves apart.
        // Locale.US keeps that marker in English whatever the device language.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
        return formatoFecha.format(getHoraActual());
    }
}
