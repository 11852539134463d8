// Stand-in for the PAX terminal SDK's entry point (com.pax.neptunelite.api.NeptuneLiteUser).
// This is not a PAX terminal: getDal always fails, as the SDK does off its hardware, and
// MetodosPAX.getDal then returns null.
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();

    private NeptuneLiteUser() {
    }

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) throws Exception {
        throw new Exception("No hay un dispositivo PAX en este equipo");
    }
}
