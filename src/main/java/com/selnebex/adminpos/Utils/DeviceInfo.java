/*
 * Collects device diagnostics from system services and returns them as newline-separated text,
 * also writing each value to Logcat. logMemoryInfo reports total and available RAM in gigabytes
 * plus the system low-memory flag, and logNetworkInfo reports Wi-Fi signal, link speed and SSID,
 * or the mobile operator name, depending on the active network type. Both methods read live values
 * on every call and keep no state other than the context.
 */
package com.selnebex.adminpos.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceInfo {
    /**
     * Kept exactly as passed in; only the Wi-Fi lookup switches to the application context.
     */
    private final Context appContext;

    public DeviceInfo(Context context) {
        this.appContext = context;
    }

    /**
     * Returns three lines in a fixed order; for example a totalMem of 4294967296 bytes is
     * converted to 4.0 before Herramientas.StringFormatterNumber formats it.
     */
    public String logMemoryInfo() {

        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        double totalMemoryGB = bytesToGigabytes(memoryInfo.totalMem);
        double availableMemoryGB = bytesToGigabytes(memoryInfo.availMem);
        // The flag set by the system when available memory has fallen to its low-memory threshold.
        boolean isLowMemory = memoryInfo.lowMemory;

        Log.d("MemoryInfo", "Total Memory: " + Herramientas.StringFormatterNumber(totalMemoryGB) + " GB");
        Log.d("MemoryInfo", "Available Memory: " + Herramientas.StringFormatterNumber(availableMemoryGB) + " GB");
        Log.d("MemoryInfo", "Is Low Memory: " + isLowMemory);


        String resultado = "";
        resultado += "Total Memory: " + Herramientas.StringFormatterNumber(totalMemoryGB) + " GB" + "\n";
        resultado += "Available Memory: " + Herramientas.StringFormatterNumber(availableMemoryGB) + " GB" + "\n";
        resultado += "Is Low Memory: " + isLowMemory + "\n";
        return resultado;
    }

    /**
     * Only Wi-Fi and mobile networks add text; an active network of any other type returns an
     * empty string, and no active network returns "No network connection".
     */
    public String logNetworkInfo() {
        String resultado = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Fetched on every call, though only the mobile branch uses it.
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // RSSI is in dBm and the link speed in Mbps, both read from the current connection
                // info.
                int rssi = wifiInfo.getRssi();
                int linkSpeed = wifiInfo.getLinkSpeed();
                String ssid = wifiInfo.getSSID();
                // Android wraps a readable SSID in double quotes, so a stored "\"MiRed\"" comes
                // out as MiRed; values without both quotes are left as they are.
                if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }

                Log.d("WifiInfo", "RSSI: " + rssi);
                Log.d("WifiInfo", "Link Speed: " + linkSpeed + " Mbps");
                Log.d("WifiInfo", "SSID: " + ssid);

                resultado += "RSSI: " + rssi + "\n";
                resultado += "Link Speed: " + linkSpeed + " Mbps" + "\n";
                resultado += "Connected to Wifi: " + ssid + "\n";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Obtén información de la red móvil
                String networkOperatorName = telephonyManager.getNetworkOperatorName();
                Log.d("NetworkInfo", "Connected to Mobile Network: " + networkOperatorName);
                resultado += "Connected to Mobile Network: " + networkOperatorName + "\n";
            }
        } else {
            Log.d("NetworkInfo", "No network connection");
            resultado += "No network connection" + "\n";
        }
        return resultado;
    }

    private double bytesToGigabytes(long bytes) {
        // Divides by 1024³, so the result is in binary gigabytes; for example 3221225472 bytes
        // gives 3.0.
        return bytes / (1024.0 * 1024.0 * 1024.0);
    }
}
