/*
 * Hosts a chat screen for the user and database passed in the intent, collects the phone's
 * contacts, and keeps a per-device WhatsApp notification setting in step with a server. onCreate
 * builds a single "Chats" tab holding FragmentContactos, gathers device identifiers, asks the
 * server for the current notification state, then checks READ_CONTACTS. Once that permission is
 * granted, a worker thread loads the contacts. The worker fills the public static contactos list,
 * normalizes numbers to a 521-prefixed form and sets flagConactosReady; both fields are static, so
 * they are shared across instances. Tapping the bell shows a loading animation and posts the
 * opposite of the current state, and the server's reply triggers a new state query that resets the
 * icon.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWhatsapp extends AppCompatActivity {

    /**
     * normalizePhoneNumber replaces the whole list with a new object, so a reference taken earlier
     * still points at the old, unfiltered list.
     */
    public static ArrayList<modeloContactos> contactos = new ArrayList<>();
    /**
     * False while contacts load; set to true only at the end of normalizePhoneNumber.
     */
    public static boolean flagConactosReady = false;
    private Thread hiloContactos;
    private Activity activity;

    /**
     * True only when the last state query returned "1"; the toggle request sends the opposite of
     * this value.
     */
    private boolean notiWhats = false;
    private ImageButton notificacion;

    private String infoSerialNumber;
    private String  infoDispositivo;
    private String infoAWVersion;
    private String infoToken;
    private String basedatos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp);
        activity = this;

        // Both values come from the launching intent; usuario goes to the contacts fragment and
        // basedatos to the toggle request.
        String usuario  = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_c);
        TabLayout tabLayout =  (TabLayout) findViewById(R.id.tablayout_c);

        notificacion = findViewById(R.id.notificacion);
        notificacion.setOnClickListener(v -> {
            // Looks up the raw "loading" resource by name and uses it as one repeating frame,
            // which stays until obtenerEstadoNotificacion sets a new background.
            int gifResourceId = getResources().getIdentifier("loading", "raw", getPackageName());
            AnimationDrawable animationDrawable = new AnimationDrawable();
            Drawable drawable = getResources().getDrawable(gifResourceId);
            animationDrawable.addFrame(drawable, 100);
            animationDrawable.setOneShot(false);
            notificacion.setBackground(animationDrawable);
            // Started through post so it runs after the background is applied.
            notificacion.post(animationDrawable::start);
            ActivarDesactiarNotificaciones();
        });

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new FragmentContactos(usuario), "Chats");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        //Obtenemos la información del dispositivo
        String deviceName = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
        // Yields " | <name>" when a device name exists and "" otherwise, so infoDispositivo never
        // ends with a bare separator.
        if (deviceName == null) { deviceName = ""; } else if (!deviceName.isEmpty()){ deviceName = " | " +Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME); } // Ejemplo: Motorola G71 5G

        // ANDROID_ID identifies the device in both server requests.
        infoSerialNumber = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); // Serial
        infoDispositivo = Build.MANUFACTURER + " " + Build.MODEL + " | Android: " + Build.VERSION.RELEASE + deviceName; // Modelo de teléfono y Android
        infoAWVersion = getAppVersion(); // Version de la APP
        infoToken = Admin_Menu.infoTokenAPPNotification;

        // Runs regardless of the contacts permission; the reply only updates notiWhats and the
        // icon.
        obtenerEstadoNotificacion();
        checkPermission();
    }

    /**
     * Reduces each number to a 521-prefixed form where it can and keeps only numbers of 13 or more
     * characters. For example, "+52 12 3456 7890" becomes "+521234567890" (13 characters, more
     * than 10), its last ten characters "1234567890" are kept, and the result is "5211234567890".
     * A local "1234567890" also becomes "5211234567890", while an 8-digit number stays 8
     * characters and is dropped.
     */
    private void normalizePhoneNumber() {
        ArrayList<modeloContactos> contactos_aux_ = new ArrayList<>();

        for (int i = 0; i<contactos.size(); i++){
            // Only spaces and hyphens are removed; parentheses or dots remain and count toward the
            // length.
            String number = contactos.get(i).getNumero().replaceAll("[\\s-]", "");
            if (number.startsWith("+52")) { // Vaidamos si es de mexico
                if (number.length() > 10) {  // Tomamos los últimos 10 dígitos sin los +52
                    number = number.substring(number.length() - 10);
                } else {
                    // This branch covers "+52" plus at most 7 characters, so the result ("521"
                    // plus up to 7 characters) is under 13 and gets filtered out.
                    number = number.substring(3);
                }
                number = "521" + number;
            } else{
                // Other numbers get the prefix only at exactly 10 characters; the rest keep their
                // form and pass the filter only if they already have 13 or more characters.
                if (number.length() == 10){ // Para los números locales
                    number = "521" + number;
                }
            }

            contactos.get(i).setNumero(number);

            if (contactos.get(i).getNumero().length() >= 13){ contactos_aux_.add(contactos.get(i)); }
        }

        // The static field now points to a new list; the list is not filtered in place.
        contactos = contactos_aux_;
        // Set on the worker thread, after the list swap.
        flagConactosReady = true;
    }

    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult matches request code 100.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    100);
        } else {
            // permission was granted, yay! Do the contacts-related task you need to do.
            getContactList();
        }
    }

    private void getContactList() {

        // Reset before the worker starts so that readers can tell a new load is in progress.
        flagConactosReady = false;
        hiloContactos = new Thread(() -> {
            // Cleared inside the worker so a reload starts from an empty list.
            contactos.clear();
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            // try-with-resources closes the cursor; contacts come sorted by display name,
            // ascending.
            try (Cursor cursor = this.getContentResolver().query(uri, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC")) {

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                        // Missing columns fall back to an empty id and the name "Unknown".
                        String id = idIndex >= 0 ? cursor.getString(idIndex) : "";
                        String name = nameIndex >= 0 ? cursor.getString(nameIndex) : "Unknown";

                        Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        try (Cursor phoneCursor = this.getContentResolver().query(uriPhone, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =?",
                                new String[]{id}, null)) {

                            // Only the first phone row of each contact is used, and contacts
                            // without a number are skipped.
                            if (phoneCursor != null && phoneCursor.moveToNext()) {
                                int numberIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                String number = numberIndex >= 0 ? phoneCursor.getString(numberIndex) : "No number";
                                contactos.add(new modeloContactos(name, number));
                            }
                        }
                    }
                }
            }
            // Runs after the contacts cursor closes, still on the worker thread.
            normalizePhoneNumber();
        });
        hiloContactos.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If granted, contacts load; if denied but a rationale may be shown, the permission is
        // requested again; otherwise no contacts are loaded.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  getContactList();
        else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) checkPermission();
    }

    private void obtenerEstadoNotificacion(){
        // Posts the device's ANDROID_ID and reads the "Mensaje" array from the reply.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.portal.example/wbs/obtenerTokensWhatsApp.php",
                response -> {
                    String notiWap = "";
                    try {
                        JSONObject array = new JSONObject(response);
                        JSONArray datos = array.getJSONArray("Mensaje");
                        // The loop keeps the Estado of the last element; an empty array leaves "",
                        // which counts as off.
                        for (int i = 0; i < datos.length(); i++) {
                            notiWap = datos.getJSONObject(i).getString("Estado");
                        }
                        if (notiWap.equals("1")){
                            notiWhats = true;
                            notificacion.setBackgroundResource(R.drawable.notificacion);
                        } else {
                            notiWhats = false;
                            notificacion.setBackgroundResource(R.drawable.notificacion_silencio);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notiWhats = false;
                        notificacion.setBackgroundResource(R.drawable.notificacion_silencio);
                    }
                    // Both the success and the error handling set a fixed icon, which replaces the
                    // loading animation started by a tap.
                    DialogUtils.dismissProgressDialog(activity);
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    notiWhats = false;
                    notificacion.setBackgroundResource(R.drawable.notificacion_silencio);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("infoSerialNumber", infoSerialNumber);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Success does not flip notiWhats locally; it queries the state again, so the icon shows what
     * the server stored.
     */
    private void ActivarDesactiarNotificaciones(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.portal.example/wbs/insertarActualizarTokensWhatsApp.php",
                response -> {
                    obtenerEstadoNotificacion();
                },
                error -> {}) {
            @Override
            protected Map<String, String> getParams() {

                // getParams is built when the request is sent, so it reads notiWhats at that
                // moment: false sends "1" and true sends "0".
                String notiW = "0";
                if (!notiWhats){
                    notiW = "1";
                }

                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("infoSerialNumber", infoSerialNumber);
                params.put("infoDispositivo", infoDispositivo);
                params.put("infoAWVersion", infoAWVersion);
                params.put("infoToken", infoToken);
                params.put("notiWhats", notiW);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private String getAppVersion(){
        // Stays "Unknown" if the package lookup fails.
        String resultado = "Unknown";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            resultado = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultado;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a contacts load that is still running when the activity is destroyed.
        if (hiloContactos != null && hiloContactos.isAlive()) { hiloContactos.interrupt(); }
    }
}
