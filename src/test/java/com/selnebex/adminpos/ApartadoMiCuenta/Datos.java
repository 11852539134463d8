/*
 * Helpers for the account tests. post sends a form-encoded request and returns the reply text;
 * cuentaPrincipal uses it to create a business with its administrator. desdeMenu opens Admin_Menu
 * with the extras that login would pass and fires a drawer item, returning the Intent that item
 * started. Tests call cuentaPrincipal first, open a screen through desdeMenu, and afterwards call
 * post again to verify the change through the login endpoint.
 */
package com.selnebex.adminpos.ApartadoMiCuenta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Data through the stand-in's endpoints, and screens opened from the main menu as login leaves it. */
public final class Datos {

    /**
     * The class has only static helpers, so no instance is ever made.
     */
    private Datos() {
    }

    /** POSTs the form (name, value, ...) to /wbs/<ruta>.php and returns the reply's text. */
    public static String post(String ruta, String... campos) throws Exception {
        StringBuilder cuerpo = new StringBuilder();
        // campos holds name and value pairs, so i steps by 2. For example, ("a","1","b","2 3")
        // gives a=1&b=2+3. An odd count makes campos[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < campos.length; i += 2) {
            if (cuerpo.length() > 0) cuerpo.append('&');
            cuerpo.append(URLEncoder.encode(campos[i], "UTF-8")).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
        }
        // Each call opens its own connection, and none is reused between calls.
        HttpURLConnection con = (HttpURLConnection) new URL("https://www.pos-backend.example/wbs/" + ruta + ".php").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and its stream closed before the reply is read, which is the order
        // HttpURLConnection needs for a POST.
        try (OutputStream out = con.getOutputStream()) {
            out.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here on an error status, so a failed call surfaces
        // as an exception rather than as returned text.
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new business with its administrator of that name (password "clave1"). */
    public static void cuentaPrincipal(String usuario) throws Exception {
        // The reply is discarded, so only a failure at the HTTP level is noticed here.
        post("crear_usuario", "nombreUsuario", usuario, "Correo", usuario + "@prueba.example", "Contraseña", "clave1",
                "NombreNegocio", "Negocio " + usuario);
    }

    /** The main menu of the main account (as login opens it), then the drawer item: the Intent it starts. */
    public static Intent desdeMenu(String usuario, String basedatos, int itemDelMenu) {
        // The password extra must match the one cuentaPrincipal set, because the account screens
        // ask for the current password.
        Intent sesion = new Intent().putExtra("usuario", usuario).putExtra("Password", "clave1").putExtra("Cuenta", false)
                .putExtra("basedatos", basedatos).putExtra("permiso", "1");
        sesion.setClassName("com.selnebex.adminpos", Admin_Menu.class.getName());
        Admin_Menu menu = Robolectric.buildActivity(Admin_Menu.class, sesion).setup().get();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(itemDelMenu, 0);
        // This returns null if the item started nothing, and it removes the Intent from
        // Robolectric's queue of started activities.
        return shadowOf(menu).getNextStartedActivity();
    }
}
