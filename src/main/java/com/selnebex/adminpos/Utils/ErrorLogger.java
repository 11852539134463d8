/*
 * Writes crash reports and logged events into one text file, log.txt, under "AdminWall
 * Restaurantes" in the app's internal files dir. Each entry gets a header with the time, app
 * version, account, user, device and memory/network details. New entries are placed before the old
 * content, so the file reads newest first. When it exceeds MAX_LOG_SIZE characters, the oldest
 * tail is cut off. As the uncaught-exception handler it logs first and then hands the crash to the
 * handler that was installed before it.
 */
package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ErrorLogger implements Thread.UncaughtExceptionHandler {

    private static ErrorLogger instance = null;
    /**
     * Measured in String characters, not bytes, because the check is on logEntry.length().
     */
    private static final int MAX_LOG_SIZE = 3_000_000; // 3MB
    private final Context appContext;
    private final DeviceInfo deviceInfo;
    /**
     * Captured at construction; delegating to it keeps the platform's normal crash handling after
     * the log is written.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Static like basedatos, so every constructor call overwrites the account and user shown in
     * entries written by all instances.
     */
    static String Usuario;
    static String basedatos;
    /**
     * Keeps the last name found, so an entry written when the lookup returns null still shows an
     * earlier name.
     */
    static String deviceCustomName = "";

    private ErrorLogger(Context context, String user, String db) {
        this.appContext = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Usuario = user;
        basedatos = db;
        deviceInfo = new DeviceInfo(context);
    }

    /**
     * Not synchronized, and user and db are applied only when the instance is first created; later
     * calls with other values leave the header unchanged.
     */
    public static ErrorLogger getInstance(Context context, String user, String db) {
        if (instance == null) {
            instance = new ErrorLogger(context, user, db);
        }
        return instance;
    }

    // Configurar como default handler globalmente
    public static void setDefaultHandler(Context context, String user , String db) {
        // Installs a separate instance rather than the getInstance one, though it still overwrites
        // the shared static user and db.
        Thread.setDefaultUncaughtExceptionHandler(new ErrorLogger(context, user, db));
    }

    /**
     * Adds only the direct cause's frames; deeper causes and suppressed exceptions do not appear.
     */
    private static String getStackTraceString(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append("at ").append(element.toString()).append("\n");
        }

        if (throwable.getCause() != null) {
            sb.append("Caused by: ").append(throwable.getCause().toString()).append("\n");
            StackTraceElement[] causeStackTrace = throwable.getCause().getStackTrace();
            for (StackTraceElement element : causeStackTrace) {
                sb.append("at ").append(element.toString()).append("\n");
            }
        }
        return sb.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("FATAL EXCEPTION: ").append(thread.getName()).append("\n");
        errorMsg.append("Process: ").append(android.os.Process.myPid()).append("\n");
        errorMsg.append("Exception: ").append(ex.toString()).append("\n");
        errorMsg.append(getStackTraceString(ex)).append("\n\n");

        WriteLog(errorMsg.toString());
        defaultHandler.uncaughtException(thread, ex);
    }

    public void logError(String msg, String tag) {
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("LUGAR ERROR: ").append(tag).append("\n");
        errorMsg.append("FATAL ERROR: ").append(msg).append("\n\n");

        WriteLog(errorMsg.toString());
    }

    /**
     * Reads the whole file, puts the new entry in front, trims and rewrites it. For example,
     * 2,999,900 existing chars plus a 200-char entry make 3,000,100, and the last 100 (oldest)
     * characters are dropped. Reading with readLine turns every line ending into "\n".
     */
    private void WriteLog(String errorMsg) {

        String exs = "";
        String deviceName = Settings.Global.getString(appContext.getContentResolver(), "device_name");
        if (deviceName != null && !deviceName.isEmpty()) {
            deviceCustomName = " | "+deviceName;
        }


        try {
            File logDir = new File(appContext.getFilesDir(), "AdminWall Restaurantes");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            File logFile = new File(logDir, "log.txt");
            StringBuilder log = new StringBuilder();
            log.append(deviceInfo.logMemoryInfo());
            log.append(deviceInfo.logNetworkInfo());

            String logEntry = "\n-----------------------------------------------------------------------------------------------------------\n" +
                    "Timestamp: " + HoraInternetManager.getInstancia().obtenerHoraFormateada() + "\n" +
                    "AW Version: " + getAppVersion() + "\n" +
                    "Cuenta: " + basedatos + " Usuario: " + Usuario + "\n" +
                    "Dispositivo: " + Build.MANUFACTURER + " " + Build.MODEL +
                    " | Android: " + Build.VERSION.RELEASE + deviceCustomName + "\n" +
                    "Device Info: \n" + log + "\n\n" + errorMsg +
                    "\n\n-----------------------------------------------------------------------------------------------------------\n";

            if (logFile.exists()) {
                StringBuilder existingContent = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        existingContent.append(line).append("\n");
                    }
                }
                exs = existingContent.toString();
            }

            logEntry += exs;

            if (logEntry.length() > MAX_LOG_SIZE) {
                // The cut is taken from the end, where the oldest entries sit.
                logEntry = logEntry.substring(0, MAX_LOG_SIZE);
            }

            // Append mode is false because the content already includes the old file; appending
            // would duplicate it.
            try (FileWriter writer = new FileWriter(logFile, false)) {
                writer.write(logEntry);
            }

        } catch (IOException e) {
            // A failed write is only printed, so callers are never told that an entry was lost.
            e.printStackTrace();
        }
    }



    public void conexion(String URL) {
        WriteLog("URL:\n" + URL);
    }

    public void inicioSesion(double Enviados, double Recibidos, double Totales) {

        // Counts are formatted with StringFormatterMoney, so 1234.5 appears as "1,234.50".
        WriteLog( "############################--------Inicio de Sesion--------------############################\n\n\n"+
                "############################--------Conteo de Megas--------------############################\n\n\n"+
                "MB Enviados: " + Herramientas.StringFormatterMoney(Enviados) + "\nMB Recibidos: " + Herramientas.StringFormatterMoney(Recibidos)
                        + "\nMB Totales: " + Herramientas.StringFormatterMoney(Totales) + "\n");
    }

    private String getAppVersion() {
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "Unknown" is used when the package lookup fails, so an entry is still written.
            return "Unknown";
        }
    }
}
