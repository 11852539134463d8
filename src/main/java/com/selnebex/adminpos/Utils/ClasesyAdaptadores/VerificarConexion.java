/*
 * Answers whether the device has a network connection by asking the system ConnectivityManager for
 * its active network.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class VerificarConexion {

    public boolean Verificar(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline, so the method returns
        // false rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
