/*
 * Builds the login screen, signs the user in against a remote endpoint, loads the business
 * settings and then opens the admin menu. IniciarSesion always reads the user and password text
 * fields, so every entry path fills them first. Those paths are typed input, constructor
 * credentials, remembered preferences (through the biometric prompt or cargar) and stored kiosk
 * values. An OK reply fills the shared fields, and ObtnerDatosAjustes then saves the settings,
 * stores or clears the remembered credentials and may store kiosk data. abrirMenu passes all of it
 * as extras and finishes the activity, so the two requests must run in that order.
 */
package com.selnebex.adminpos.Login;

import static com.selnebex.adminpos.Utils.Herramientas.getTextET;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoAtencionAlCliente.ActivitySoporte;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IniciarSesionFragment extends Fragment {
    private Activity activity;
    private TextInputLayout txtl;
    private TextInputEditText user,password;
    private SharedPreferences misprefe;
    private ProgressBar barra;
    private ObjectAnimator anim;
    private CardView iniciar_sesion;
    private CheckBox estado_recordar;
    private String fecha,nombreUsuario;
    /**
     * Database name used for primary accounts; ObtnerDatosAjustes receives basedatosEmp instead
     * whenever that one is not empty.
     */
    private String basededatos = "";
    private String basedatosEmp = "";
    /**
     * permisoUs starts at "0", so the kiosk check in ObtnerDatosAjustes fails on its first
     * comparison unless a secondary-account login has overwritten it.
     */
    private String  permisoUs = "0",permiso;
    /**
     * Always empty; it is only forwarded to the menu as the NombreLicencia extra.
     */
    private final String NombreLicencia = "";
    private String id_usuario,vinculado;
    /**
     * Overwritten by every login response from its "Cuenta" value; the kiosk branch in
     * onCreateView also sets it before sending.
     */
    boolean esCuentaSecundaria = false;
    private String MercadoPagoToken,KeenonStore;
    private int repartidor = 0;
    private ImageView finger;
    /**
     * Filled asynchronously by the Firebase callback; if a login is sent before that callback,
     * getParams replaces the empty value with a placeholder text.
     */
    private String token = "";
    private String aux_user;
    /**
     * Either empty or " | " plus the device name, appended as-is to the end of the device
     * parameter.
     */
    private String deviceCustomName = "";
    /**
     * Together with urlPassword, set only by the two-argument constructor; both must be non-empty
     * to trigger the automatic login in onCreateView.
     */
    private String urlUsuario = "";
    private String urlPassword = "";

    /**
     * Credentials are kept until onCreateView, which fills the fields and sends the login
     * immediately.
     */
    public IniciarSesionFragment(String usuario, String password) {
        this.urlUsuario = usuario;
        this.urlPassword = password;
    }

    /**
     * Leaves both constructor credentials empty, so no automatic login happens.
     */
    public IniciarSesionFragment() {

    }
    @SuppressLint({"MissingInflatedId", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_iniciar_sesion, container,
                false);
        activity = getActivity();
        txtl = v.findViewById(R.id.inputl);
        user = v.findViewById(R.id.usuario);
        password = v.findViewById(R.id.contraseña);
        iniciar_sesion =v.findViewById(R.id.login);
        estado_recordar = v.findViewById(R.id.estado_recordar);
        finger = v.findViewById(R.id.finger);
        TextView recuperar = v.findViewById(R.id.recuperar);
        TextView soporte = v.findViewById(R.id.soporte);
        TextView version = v.findViewById(R.id.version);
        version.setText("Version: "+getString(R.string.version_number));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            user.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
            password.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        }

        // Firebase is initialised only when no app exists yet; any exception is logged so the
        // screen still builds, and login then proceeds with the placeholder token.
        try {
            if (FirebaseApp.getApps(requireContext()).isEmpty()) {
                FirebaseApp.initializeApp(requireContext());
            }
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                    new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {

                    // A failed or empty result leaves token as "", which getParams later replaces.
                    if (!task.isSuccessful() || task.getResult() == null) {
                        Log.e("FirebaseToken: ", "Error al obtener el token");
                        return;
                    }
                    token = task.getResult();
                    Log.e("FirebaseToken: ", "Token obtenido");
                }
            });
        } catch (Exception e) {
            Log.e("FirebaseToken", "Error obteniendo token", e);
        }

        finger.setOnClickListener(view -> {
            facedetect();
        });

        // Raises the Comprobacion flag in a separate preferences file every time this view is
        // created.
        SharedPreferences.Editor editor = activity.getSharedPreferences("InicioPreferencias", Context.MODE_PRIVATE).edit();
        editor.putBoolean("Comprobacion", true);
        editor.apply();

        misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

        // Values from "datos" are only starting values; a successful login overwrites
        // nombreUsuario and the database and permission fields from the response.
        SharedPreferences datostraidos = activity.getSharedPreferences("datos", Context.MODE_PRIVATE);
        boolean estado = misprefe.getBoolean("check", false);
        nombreUsuario = datostraidos.getString("usuario","");
        basededatos = datostraidos.getString("basedatos","");
        permiso = datostraidos.getString("permiso","");

        // DEVICE_NAME can be missing; then the suffix stays empty and the device parameter ends at
        // the installation origin.
        String nombreDispositivo = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
        if(nombreDispositivo != null && !nombreDispositivo.isEmpty()){
            deviceCustomName = " | "+nombreDispositivo;
        }


        estado_recordar.setChecked(estado);
        barra =  v.findViewById(R.id.cargando);
        // One animator drives the bar from 0 to 100; each login path sets 1500 ms with
        // deceleration and restarts it.
        anim = ObjectAnimator.ofInt(barra,"progress", 0, 100);

        //cambiar color del icono de mostrar contraseña
        password.setOnFocusChangeListener(((view, hasFocus) -> {
            txtl.setPasswordVisibilityToggleTintList(ContextCompat.getColorStateList(activity, R.color.colorPrimary));
        }));
        user.setOnFocusChangeListener((view, hasFocus) -> {
            txtl.setPasswordVisibilityToggleTintList(ContextCompat.getColorStateList(activity, R.color.ColorIndicator));
        });

        // Only the user field is checked; an empty password is still sent and the server's reply
        // message is shown.
        iniciar_sesion.setOnClickListener(view -> {
            aux_user = getTextET(user);
            if (!aux_user.isEmpty()){
                iniciar_sesion.setVisibility(View.INVISIBLE);
                barra.setVisibility(View.VISIBLE);
                //efecto para animar el progreso-------------------------------------------------
                anim.setDuration(1500);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.start();
                //------------------------------------------fin efecto-------------------------------
                IniciarSesion();
            }else{
                Toast.makeText(activity,"El campo usuario no esta lleno",Toast.LENGTH_SHORT).show();
            }
        });

        recuperar.setOnClickListener(view -> startActivity(new Intent(activity, ActivitySoporte.class)));
        soporte.setOnClickListener(view -> startActivity(new Intent(activity, ActivitySoporte.class)));

        // Inicio de sesión automático con las credenciales recibidas en el constructor
        if (!urlUsuario.isEmpty() && !urlPassword.isEmpty()){
            barra.setVisibility(View.VISIBLE);
            iniciar_sesion.setVisibility(View.INVISIBLE);
            //efecto para animar el progreso-------------------------------------------------
            anim.setDuration(1500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
            //------------------------------------------fin efecto-------------------------------
            user.setText(urlUsuario);
            password.setText(urlPassword);
            aux_user = getTextET(user);
            IniciarSesion();
        }

        // Mostrar el acceso biométrico solo si hay credenciales guardadas
        if (misprefe.getBoolean("check", false)) {
            finger.setVisibility(View.VISIBLE);
        }else{
            finger.setVisibility(View.GONE);
        }

        // On a television the remembered credentials are only filled in; the user still presses
        // the login button.
        if (isAndroidTv()) {
            user.setText(misprefe.getString("usuario", ""));
            password.setText(misprefe.getString("contraseña", ""));
            aux_user = getTextET(user);
        }

        // A stored kiosk flag signs in at once with the saved kiosk name and password; the
        // response's "Cuenta" value then decides the account type again.
        if(misprefe.getBoolean("Kiosco", false)){
            esCuentaSecundaria = true;
            user.setText(misprefe.getString("nombreUsuario",""));
            password.setText(misprefe.getString("Password",""));
            IniciarSesion();
        }
        return v;
    }

    /**
     * Hides the fingerprint button so it can't be pressed twice while checking; error and failure
     * callbacks show it again.
     */
    public void facedetect(){
        finger.setVisibility(View.GONE);
        if (misprefe.getBoolean("check", false)) {
            BiometricManager biometricManager = BiometricManager.from(activity);

            // Only BIOMETRIC_SUCCESS opens the prompt. Every other result on a television just
            // fills the fields; elsewhere it shows a message and calls cargar, which logs in with
            // the remembered credentials without biometrics.
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    // Biometría disponible. Proceder con la autenticación.

                    Executor executor = ContextCompat.getMainExecutor(activity);
                    BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor,
                            new BiometricPrompt.AuthenticationCallback() {

                                // Also called when the user presses the negative "Usar la
                                // Contraseña" button, hence the message about preferring the
                                // password.
                                @Override
                                public void onAuthenticationError(int errorCode,
                                                                  @NonNull CharSequence errString) {
                                    super.onAuthenticationError(errorCode, errString);
                                    // Asegurarse de que los Toast se muestren en el hilo principal
                                    activity.runOnUiThread(() -> {
                                        Toast.makeText(activity, "El usuario prefiere usar la contraseña", Toast.LENGTH_SHORT).show();
                                        finger.setVisibility(View.VISIBLE);
                                    });
                                }

                                @Override
                                public void onAuthenticationSucceeded(
                                        @NonNull BiometricPrompt.AuthenticationResult result) {
                                    super.onAuthenticationSucceeded(result);
                                    // Asegurarse de que los Toast se muestren en el hilo principal
                                    activity.runOnUiThread(() -> {
                                        Toast.makeText(activity, "Autenticación exitosa.", Toast.LENGTH_SHORT).show();
                                        cargar(); // Realizar inicio de sesion
                                    });

                                }

                                // Called for a biometric that was not recognised; the button is
                                // shown again so the user can retry or type the password.
                                @Override
                                public void onAuthenticationFailed() {
                                    super.onAuthenticationFailed();
                                    // Asegurarse de que los Toast se muestren en el hilo principal
                                    activity.runOnUiThread(() -> {
                                        Toast.makeText(activity, "Autenticación fallida", Toast.LENGTH_SHORT).show();
                                        finger.setVisibility(View.VISIBLE);
                                    });

                                }
                            });

                    // A negative button text is required by the builder when device credentials
                    // are not allowed as a fallback.
                    BiometricPrompt.PromptInfo promptInfo =
                            new BiometricPrompt.PromptInfo.Builder()
                                    .setTitle("Iniciar sesión")
                                    .setSubtitle("Use su acceso Biométrico para iniciar sesión")
                                    .setNegativeButtonText("Usar la Contraseña")
                                    .build();

                    biometricPrompt.authenticate(promptInfo);

                    break;

                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    // On a television this and the following error cases only fill the fields,
                    // leaving the login to the button.
                    if (isAndroidTv()){
                        user.setText(misprefe.getString("usuario", ""));
                        password.setText(misprefe.getString("contraseña", ""));
                        aux_user = getTextET(user);
                        break;
                    }
                    Toast.makeText(activity, "El hardware biométrico no está disponible.", Toast.LENGTH_SHORT).show();
                    cargar();

                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    if (isAndroidTv()){
                        user.setText(misprefe.getString("usuario", ""));
                        password.setText(misprefe.getString("contraseña", ""));
                        aux_user = getTextET(user);
                        break;
                    }
                    Toast.makeText(activity, "Este dispositivo no tiene hardware biométrico.", Toast.LENGTH_SHORT).show();
                    cargar();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    if (isAndroidTv()){
                        user.setText(misprefe.getString("usuario", ""));
                        password.setText(misprefe.getString("contraseña", ""));
                        aux_user = getTextET(user);
                        break;
                    }
                    Toast.makeText(activity, "No hay credenciales biométricas registradas.", Toast.LENGTH_SHORT).show();
                    cargar();
                    break;
                default:
                    if (isAndroidTv()){
                        user.setText(misprefe.getString("usuario", ""));
                        password.setText(misprefe.getString("contraseña", ""));
                        aux_user = getTextET(user);
                        break;
                    }
                    Toast.makeText(activity, "Error desconocido al verificar soporte biométrico.", Toast.LENGTH_SHORT).show();
                    cargar();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Acts only when the remember flag is set. It copies the saved credentials into the fields
     * through password() and then sends the login, so the values sent are the stored ones.
     */
    public void cargar() {
        if (misprefe.getBoolean("check", false)) {
            barra.setVisibility(View.VISIBLE);
            iniciar_sesion.setVisibility(View.INVISIBLE);
            //efecto para animar el progreso-------------------------------------------------
            anim.setDuration(1500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
            //------------------------------------------fin efecto-------------------------------
            password();
            aux_user = getTextET(user);
            IniciarSesion();
        }
    }

    /**
     * Copies the remembered user and password into the fields; both become empty strings when
     * nothing was saved.
     */
    public void password(){

        user.setText( misprefe.getString("usuario",""));
        password.setText( misprefe.getString("contraseña",""));
    }

    /**
     * Posts the field values and reads a "login" array plus a "Cuenta" value. "Secundaria" means
     * each element's status is read from "Mensaje", otherwise from "Resultado"; a missing array or
     * "Cuenta" jumps to the JSONException handler.
     */
    private void IniciarSesion(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://pos-backend.example/wbs/Login_Ultimate.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("login");
                // Set before the loop because it selects both the status key and the set of fields
                // copied below.
                esCuentaSecundaria = jsonObject.getString("Cuenta").equals("Secundaria");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    String obj = esCuentaSecundaria ?
                            (object.isNull("Mensaje") ? "" : object.getString("Mensaje")) :
                            (object.isNull("Resultado") ? "" : object.getString("Resultado"));
                    if (obj.equals("OK")) {
                        nombreUsuario = object.isNull("NombreUsuario") ? "" : object.getString("NombreUsuario");
                        // "Fecha" is an object whose "date" string is cut at the first dot, so
                        // "A.123" keeps "A".
                        fecha = object.isNull("Fecha") ? "" : object.getJSONObject("Fecha").getString("date").split("\\.")[0];
                        if (esCuentaSecundaria) {
                            basedatosEmp = object.isNull("BD_Empresa") ? "" : object.getString("BD_Empresa");
                            permisoUs = object.isNull("Permisos") ? "" : object.getString("Permisos");
                            id_usuario = object.isNull("Usuario") ? "" : object.getString("Usuario");
                            vinculado = object.isNull("Vinculado") ? "" : object.getString("Vinculado");
                            // Secondary accounts bring their own company database, permission,
                            // user id, link state and courier flag; missing values become "" or 0.
                            repartidor = object.isNull("Repartidor") ? 0 : object.getInt("Repartidor");
                        } else {
                            basededatos  = object.isNull("BaseDatos") ? "" : object.getString("BaseDatos");
                            permiso  = object.isNull("Permiso") ? "" : object.getString("Permiso");
                        }
                        // Each OK element starts a settings request. With basedatosEmp empty
                        // (primary account) the primary database is used.
                        ObtnerDatosAjustes(basedatosEmp.isEmpty() ? basededatos : basedatosEmp);
                    } else {
                        // A non-OK status shows the button again and displays the server text
                        // normalised, so "USUARIO INVALIDO" appears as "Usuario invalido".
                        iniciar_sesion.setVisibility(View.VISIBLE);
                        obj = capitalizarPrimeraLetra(obj);
                        Toast.makeText(activity, obj, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // Malformed replies restore the button, hide the progress bar and show both a
                // generic message and the exception text.
                iniciar_sesion.setVisibility(View.VISIBLE);
                barra.setVisibility(View.INVISIBLE);
                String aux = capitalizarPrimeraLetra("Ocurrió un error");
                Toast.makeText(activity, aux, Toast.LENGTH_SHORT).show();
                Toast.makeText(activity,e.toString(),Toast.LENGTH_LONG).show();
            }
        }, error -> {
            // Network or server errors are handled the same way, showing the Volley error text as
            // well.
            iniciar_sesion.setVisibility(View.VISIBLE);
            barra.setVisibility(View.INVISIBLE);
            String aux = capitalizarPrimeraLetra("Verifique su conexión a internet");
            Toast.makeText(activity, aux ,Toast.LENGTH_SHORT).show();
            Toast.makeText(activity,error.toString(),Toast.LENGTH_LONG).show();
        }){
            // Volley calls this when the request is built for sending, so the current field
            // contents and latest token are read then, not when IniciarSesion was called.
            @Override
            protected Map<String, String> getParams() {
                if (token != null) {
                    // A token that never arrived is replaced with a readable message; the field
                    // keeps that text for later logins.
                    if (token.isEmpty()) {
                        token = "No se pudo generar el token";
                    }
                }
                Map<String,String> params = new HashMap<>();

                params.put("correo", getTextET(user));
                params.put("contraseña", getTextET(password));
                params.put("version", getString(R.string.version_number));
                // Example with maker "M", model "X1", release "13", a Play Store install and
                // device name "Caja": "M X1 | Android: 13 | Origen: Play Store | Caja".
                params.put("device", Build.MANUFACTURER+" "+Build.MODEL +" | Android: "+Build.VERSION.RELEASE  +" | Origen: "+obtenerOrigenInstalacion()+deviceCustomName);
                params.put("token", token);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Null or empty text is returned unchanged; otherwise the first character is upper-cased and
     * the rest lower-cased, so "hola MUNDO" becomes "Hola mundo".
     */
    private String capitalizarPrimeraLetra(String texto) {
        if (texto == null || texto.isEmpty()) return texto;
        return texto.substring(0, 1).toUpperCase() + texto.substring(1).toLowerCase();
    }

    /**
     * Runs only after a successful login. A checked box stores both fields and check=true; an
     * unchecked one blanks them and stores false, which hides the fingerprint button and disables
     * cargar next time.
     */
    private void RecodarPassword(){//Guardamos usuario y contraseña en los shared preferences
        if (estado_recordar.isChecked()) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putString("usuario",getTextET(user));
            editor.putString("contraseña",getTextET(password));
            editor.putBoolean("check", estado_recordar.isChecked()); //guardamos el estado true
            editor.apply();

        }else{
            SharedPreferences.Editor editor = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putString("usuario","");
            editor.putString("contraseña","");
            editor.putBoolean("check", estado_recordar.isChecked()); //guardamos el estado false
            editor.apply();
        }

    }

    /**
     * A missing UiModeManager counts as not a television.
     */
    private boolean isAndroidTv() {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
    /**
     * Maps the installer package to a label for the device parameter; no installer gives
     * "Unknown", and an unlisted installer is shown in parentheses after "Unknown".
     */
    private String obtenerOrigenInstalacion() {
        PackageManager pm = activity.getPackageManager();
        @SuppressLint({"NewApi", "LocalSuppress"}) String installerPackageName = pm.getInstallerPackageName(activity.getPackageName());

        if (installerPackageName == null) {
            return "Unknown"; // Instalado manualmente o desconocido
        } else if (installerPackageName.equals("com.android.vending")) {
            return "Play Store"; // Instalado desde Google Play
        } else if (installerPackageName.equals("com.google.android.packageinstaller")) {
            return "Apk"; // Instalado desde Apk
        } else {
            return "Unknown (" + installerPackageName + ")"; // Origen desconocido
        }
    }

    /**
     * Posts the database name and reads a "Negocio" array; optString turns missing keys into "".
     * Each element overwrites the two fields and preferences, so the last element wins.
     */
    private void ObtnerDatosAjustes(String basedatos) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://pos-backend.example/wbs/ObtenerAjustesNegocios.php", response -> {
            try {
                SharedPreferences.Editor editor = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray array = jsonObject.getJSONArray("Negocio");
                for (int i = 0; i < array.length(); i++){
                    JSONObject object = array.getJSONObject(i);
                    KeenonStore = object.optString("KeenonStore","");
                    MercadoPagoToken = object.optString("MercadoPagoToken","");
                    editor.putString("KeenonStore", KeenonStore);
                    editor.putString("MercadoPagoToken", MercadoPagoToken);
                    editor.apply();
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
            // Runs after the settings parse whether it succeeded or not, so remembering
            // credentials depends only on the login itself having succeeded.
            RecodarPassword();
            // Permission "6", link state "1" and a secondary account store the kiosk flag,
            // password and name, so the next onCreateView signs in automatically.
            if (permisoUs.equals("6") && vinculado.equals("1") && esCuentaSecundaria){
                SharedPreferences.Editor editor = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
                editor.putBoolean("Kiosco", true); // Cuenta secundaria Vinculada correctamente
                editor.putString("Password", getTextET(password)); 
                editor.putString("nombreUsuario", nombreUsuario);
                editor.apply();
            }
            abrirMenu();
        }, error -> {
            // A network failure here restores the login button and never opens the menu, even
            // though the login itself succeeded.
            iniciar_sesion.setVisibility(View.VISIBLE);
            barra.setVisibility(View.INVISIBLE);
            String aux = capitalizarPrimeraLetra("Verifique su conexión a internet");
            Toast.makeText(activity, aux ,Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP together with finishing the hosting activity removes the login
     * screen from the back stack.
     */
    private void abrirMenu(){
        Intent intent = new Intent(activity, Admin_Menu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("usuario",nombreUsuario);
        intent.putExtra("fecha",fecha);
        intent.putExtra("NombreLicencia", NombreLicencia);
        intent.putExtra("Password",getTextET(password));
        intent.putExtra("KeenonStore", KeenonStore);
        intent.putExtra("MercadoPagoToken",MercadoPagoToken);
        // Secondary accounts send their company database, user id, permissions and courier flag;
        // primary accounts send only the database and permission, and "Cuenta" tells the menu
        // which set to read.
        if (esCuentaSecundaria) {
            intent.putExtra("id_usuario", id_usuario);
            intent.putExtra("Cuenta", true);
            intent.putExtra("vinculado", vinculado);
            intent.putExtra("basedatosEmp", basedatosEmp);
            intent.putExtra("permisoUs", permisoUs);
            intent.putExtra("activo",true);
            intent.putExtra("repartidor",repartidor);
        }else{
            intent.putExtra("Cuenta",false);
            intent.putExtra("basedatos", basededatos);
            intent.putExtra("permiso", permiso);
        }
        
        Toast.makeText(activity, "Bienvenido "+nombreUsuario, Toast.LENGTH_SHORT).show();
        barra.setVisibility(View.INVISIBLE);
        startActivity(intent);
        activity.finish();
    }
}
