/*
 * Hosts the sign-in and sign-up screens as two pages of a swipeable pager and runs a batch of
 * start-up work when the activity is created. onCreate reads optional username and password query
 * parameters from the launching link and hands them to the sign-in page. It wires the tab strip
 * and the pager so each follows the other, clears the cache directory, and fires two network
 * requests: one compares the installed version code with the server's, the other fetches the
 * server clock for HoraInternetManager. It also asks for missing runtime permissions, writes
 * device flags to the usuarioPreferencias preferences and starts the logo and printer helpers.
 */
package com.selnebex.adminpos.Login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.Sunmi.PrinterManager;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class login extends AppCompatActivity {

    /**
     * Holds the sign-in page at index 0 and the sign-up page at index 1, in the order they are
     * added in onCreate; the tab handlers, onChangeTab and onBackPressed all rely on these
     * indices.
     */
    private ViewPager viewPager;
    private LinearLayout TabIniciarSesion, TabRegistrar;
    private TextView TxtIniciarSesion, TxtRegistrar;
    /**
     * Same object as this, set at the start of onCreate so lambdas and helpers can pass it as a
     * Context; it is null until onCreate runs.
     */
    private Activity activity;

    /**
     * Sent with the permission request and handed back to onRequestPermissionsResult so the result
     * can be matched to that request.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        getWindow().setStatusBarColor(Color.parseColor("#4e4e4e"));
        viewPager = (ViewPager) findViewById(R.id.panel_reg);
        TabIniciarSesion = findViewById(R.id.TabIniciarSesion);
        TabRegistrar = findViewById(R.id.TabRegistrar);
        TxtIniciarSesion = findViewById(R.id.TxtIniciarSesion);
        TxtRegistrar = findViewById(R.id.TxtRegistrar);

        // Data URI of the launching intent; null when the activity was opened without one, in
        // which case both credentials stay empty strings.
        Uri data = getIntent().getData();

        String username = "";
        String password = "";

        // Verifica si la intención contiene datos
        if (data != null) {
            // Obtiene los valores enviados a través de la solicitud
            username = data.getQueryParameter("username");
            // getQueryParameter returns null for a missing parameter, so a link carrying only one
            // of the two leaves the other null rather than empty.
            password = data.getQueryParameter("password");

        }

        // The sign-in page receives the credentials at construction, so they must be read from the
        // intent before this point.
        IniciarSesionFragment iniciarSesionFragment = new IniciarSesionFragment(username, password);
        RegistrarUsuarioFragment registrarfragment = new RegistrarUsuarioFragment();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPagerAdapter.AddFragment(iniciarSesionFragment, "Iniciar Sesion");
        viewPagerAdapter.AddFragment(registrarfragment, "Registrar");

        viewPager.setAdapter(viewPagerAdapter);

        // Clicking a tab only moves the pager; the colours are updated by the page-change listener
        // below, so clicks and swipes share one styling path.
        TabIniciarSesion.setOnClickListener(v -> viewPager.setCurrentItem(0));
        TabRegistrar.setOnClickListener(v -> viewPager.setCurrentItem(1));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for both swipes and tab clicks, keeping the tab styling in step with the
                // visible page.
                onChangeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        //Borrar cache================================//
        try {
            // Only the direct children of the cache directory are deleted and each delete result
            // is ignored; File.delete does not remove a directory that still holds files, so such
            // a subdirectory stays.
            File dir = activity.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                File[] files = dir.listFiles();
                // listFiles returns null on an I/O error, hence the check before looping.
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CacheManager", "Error al borrar el cach\u00e9: " + e);
        }
        //=============================================//

        CompararVersionAPK();

        // Verifica y solicita permisos si es necesario
        if (!arePermissionsGranted()) {
            // requestPermissions returns at once and the dialog is shown asynchronously, so the
            // remaining start-up steps run before the user answers.
            requestPermissions();
        }

        SharedPreferences prefs = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String Manufacturer = android.os.Build.MANUFACTURER;
        // Only the all-caps and all-lowercase spellings of the manufacturer match; any other
        // capitalisation skips the flag writes.
        if (Manufacturer.equals("SUNMI") || Manufacturer.equals("sunmi")) {
            // Verifica si es la primera vez que se accede a un dispositivo Sunmi utilizando SharedPreferences
            boolean isFirstTimeSunmi = prefs.getBoolean("PrimeraVezSunmi", true);
            // Both branches store the same values, PrimeraVezSunmi false and BanderaSunmi true, so
            // the outcome does not depend on whether this is the first launch on such a device.
            if (isFirstTimeSunmi) {
                editor.putBoolean("PrimeraVezSunmi", false).apply();
                editor.putBoolean("BanderaSunmi", true).apply();
                editor.apply();
            } else {

                // Guarda la bandera de Sunmi en las SharedPreferences
                editor.putBoolean("PrimeraVezSunmi", false).apply();
                editor.putBoolean("BanderaSunmi", true).apply();
                editor.apply();
            }
        }
        PrinterDriverSingleton.getInstance(activity).getLogo();
        // Volley delivers the response later on the main thread, so HoraInternetManager is not yet
        // initialised when onCreate returns.
        obtenerHoraDesdeServidor();

        PrinterManager.getInstance().init(this); // Inicialización universal

    }

    /**
     * Styles the tab strip for the given page: the active tab gets a transparent background and
     * white text, the inactive one a white background and primary-coloured text. Any position
     * other than 0 or 1 leaves the styling untouched.
     */
    private void onChangeTab(int position) {
        switch (position) {
            case 0: {
                TxtIniciarSesion.setTextColor(getResources().getColor(R.color.colorBlanco));
                TxtRegistrar.setTextColor(getResources().getColor(R.color.colorPrimary));
                TabIniciarSesion.setBackgroundColor(getResources().getColor(R.color.colorTransparente));
                TabRegistrar.setBackgroundColor(getResources().getColor(R.color.colorBlanco));
                break;
            }
            case 1: {
                TabIniciarSesion.setBackgroundColor(getResources().getColor(R.color.colorBlanco));
                TabRegistrar.setBackgroundColor(getResources().getColor(R.color.colorTransparente));
                TxtIniciarSesion.setTextColor(getResources().getColor(R.color.colorPrimary));
                TxtRegistrar.setTextColor(getResources().getColor(R.color.colorBlanco));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the sign-up page returns to sign-in instead of leaving; only from sign-in does
        // the activity close.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
            finish();
        }
    }


    /**
     * Posts the APK name to the version endpoint and shows a toast when the server reports a newer
     * build. Example: installed versionCode 12 and a response with Estado 1 and VersionCode 13
     * gives 13 > 12, so the toast appears; a null VersionCode is read as 0 and never triggers it.
     * If the package lookup fails the local code stays 0, so any positive server code shows the
     * toast. Network errors reach the empty error listener, so a failed check is silent.
     */
    private void CompararVersionAPK() {
        // Obtener el código de versión actual de la aplicación
        int currentVersionCode = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Crear una solicitud POST
        int finalCurrentVersionCode = currentVersionCode;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.posbackend.example/VerificarVersionCodeApk/revisar_version.php",
                response -> {
                    // Procesar la respuesta del servidor
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // getInt throws JSONException when Estado is missing or not numeric; the
                        // catch below then skips the comparison.
                        int estado = jsonResponse.getInt("Estado");
                        if (estado == 1) {
                            int serverVersionCode = jsonResponse.isNull("VersionCode") ? 0 : jsonResponse.getInt("VersionCode");
                            if (serverVersionCode > finalCurrentVersionCode) {
                                // La versión en el servidor es mayor, mostrar un Toast indicando que hay una nueva versión
                                Toast.makeText(activity, "Hay una nueva version", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                }) {
            // The only body field is the APK file name, which Volley sends form-encoded with the
            // POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nombreapk", "adminwall_restaurantes_beta.apk");
                return params;
            }
        };

        // Añadir la solicitud a la cola de peticiones
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Returns false at the first permission not granted and true only when every one is. The list
     * must match the one in requestPermissions, or a permission could be checked but never
     * requested, or requested but never checked.
     */
    private boolean arePermissionsGranted() {
        int[] permissions = {
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.VIBRATE),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WAKE_LOCK),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADVERTISE),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
        };


        for (int permission : permissions) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void requestPermissions() {
        // Asks for the whole list, not only the missing entries; already granted ones come back
        // granted without a prompt, and all answers reach onRequestPermissionsResult tagged with
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.POST_NOTIFICATIONS,

                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.READ_CONTACTS
                },
                PERMISSION_REQUEST_CODE);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only forwards to the superclass; grants and denials are not acted on in this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
    /**
     * Fetches the server time and initialises HoraInternetManager with it; on a parse failure or a
     * network error the device clock is used instead, so each completed request initialises the
     * manager once, either way.
     */
    private void obtenerHoraDesdeServidor() {
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://www.posbackend.example/wbs/ObtenerHora.php",
                response -> {
                    Log.d("RESPUESTA", "Respuesta del servidor: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String horaString = json.getString("hora");

                        // Expects a 24-hour timestamp with seconds, parsed with the US locale so
                        // digits read the same on every device; no time zone is set, so the
                        // device's default zone applies.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date fecha = sdf.parse(horaString);
                        HoraInternetManager.getInstancia().inicializar(fecha);

                        Log.d("HORA", "Hora desde servidor: " + HoraInternetManager.getInstancia().getHoraActual());

                    } catch (Exception e) {
                        Log.e("HORA", "Error parseando fecha de la respuesta: " + e.getMessage());
                        // Fallback si falla parseo
                        HoraInternetManager.getInstancia().inicializar(new Date());
                    }
                },
                error -> {
                    Log.e("HORA", "Error de red: " + error.getMessage());
                    // Fallback si no hay conexión
                    HoraInternetManager.getInstancia().inicializar(new Date());
                }
        );

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

}
