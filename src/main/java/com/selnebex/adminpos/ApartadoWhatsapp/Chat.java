/*
 * Displays one conversation between a customer number and a business number and lets the user send
 * a text or a greeting template. Each action posts to a web service through Volley and then calls
 * ObtenerDatos. ObtenerDatos refills, in place, the modeloChats list that AdapterChat renders.
 * When a send starts, the send icon is swapped for a loading GIF and the button is disabled; they
 * come back only when a reload finishes or a send fails. Push notifications reach the activity
 * through the observer registered in onCreate and removed in onDestroy, and they also trigger
 * reloads.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.MyFirebaseMessagingService;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends AppCompatActivity implements MyFirebaseMessagingService.DatosListener, AdapterChat.On_NoteListener {

    private RecyclerView recyclerView;
    private Activity activity;
    private AdapterChat adapterChat;

    private String Numero, NumeroNegocio, NumeroNegocioID, Usuario;

    private SwipeRefreshLayout refrescarchat;
    /**
     * Backing list handed to AdapterChat; ObtenerDatos clears and refills this same instance, so
     * the adapter never needs a new reference.
     */
    private final ArrayList<ModeloChats> modeloChats = new ArrayList<>();
    private EditText EDMensaje;
    private ImageView sendImageView;
    private ImageView gifImageView;
    private ImageButton Enviar, saludo;

    private ObjectAnimator animator;
    /**
     * Keeps a second greeting tap from restarting the animator; both MandarSaludo callbacks reset
     * it to false.
     */
    private boolean isAnimating = false;
    /**
     * Avatar tint taken from the launching extras and passed to AdapterChat; it stays 0 when no
     * extras arrived.
     */
    private int colorAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whatsapp_chat);
        activity = this;

        TextView nombre = findViewById(R.id.nombre);
        TextView phonenumber = findViewById(R.id.numero);
        EDMensaje = findViewById(R.id.EDMensaje);
        Enviar = findViewById(R.id.Enviar);
        TextView textocirculo = findViewById(R.id.textocirculo);
        ImageView circulo = findViewById(R.id.circulo);
        recyclerView = findViewById(R.id.chat);
        refrescarchat = findViewById(R.id.refrescarchat);
        saludo = findViewById(R.id.saludo);

        float initialRotation = 0;
        // Wobble keyframes in degrees, 0 → -30 → 0 → 20 → 0 over 700 ms, repeating until a
        // MandarSaludo callback cancels it.
        animator = ObjectAnimator.ofFloat(saludo, "rotation", initialRotation, -30, 0, 20, 0);
        animator.setDuration(700);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        ImageButton cerrar = findViewById(R.id.cerrar);

        sendImageView = findViewById(R.id.sendImageView);
        gifImageView = findViewById(R.id.gifImageView);

        // Resolves the raw resource by name at runtime; getIdentifier returns 0 when no resource
        // has that name.
        int gifResourceId = getResources().getIdentifier("loading", "raw", getPackageName());

        Glide.with(activity).load(gifResourceId).into(gifImageView);

        Bundle extras = getIntent().getExtras();
        // The customer number, business number, business ID and user come only from the launching
        // Intent; ObtenerDatos and both send methods read these fields.
        if (extras != null) {
            Numero = extras.getString("Numero");
            NumeroNegocio = extras.getString("NumeroNegocio");
            NumeroNegocioID = extras.getString("NumeroNegocioID");
            colorAvatar = extras.getInt("colorAvatar");

            String sName = extras.getString("Nombre");
            Usuario = extras.getString("usuario");

            nombre.setText(sName);

            // Se muestra el número sin el prefijo "521"
            String tempNumero = Numero;
            // For example "5215512345678" is shown as "5512345678"; a number without that prefix
            // is shown unchanged.
            if (tempNumero.startsWith("521"))
                tempNumero = tempNumero.substring(3);
            phonenumber.setText(tempNumero);

            // The avatar circle shows the name's first character, tinted with colorAvatar.
            textocirculo.setText("" + sName.charAt(0));

            circulo.setColorFilter(colorAvatar);
        }

        // reverseLayout is true, so adapter position 0 is drawn at the bottom of the list.
        GridLayoutManager mManager = new GridLayoutManager(activity, 1, RecyclerView.VERTICAL, true);
        recyclerView.setLayoutManager(mManager);

        adapterChat = new AdapterChat(activity, modeloChats, this, colorAvatar);
        recyclerView.setAdapter(adapterChat);

        refrescarchat.setOnRefreshListener(this::ObtenerDatos);

        Enviar.setOnClickListener(v -> {
            if (!EDMensaje.getText().toString().isEmpty()) {
                // Hides the send icon, shows the GIF and disables the button; ObtenerDatos, or
                // MandarMensaje's error handler, puts them back.
                sendImageView.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);

                Enviar.setEnabled(false);

                String mensaje;

                mensaje = EDMensaje.getText().toString().trim();
                // The field is cleared before the request is queued, so if the send fails the
                // typed text is not restored.
                EDMensaje.setText("");

                MandarMensaje(mensaje);
            } else {
                Toast.makeText(activity, "Escriba algo", Toast.LENGTH_SHORT).show();
            }
        });

        saludo.setOnClickListener(v -> {
            // Only the first tap starts the animation, but every tap posts another greeting.
            if (!isAnimating) {
                animator.start();
                isAnimating = true;
            }

            MandarSaludo();
        });

        cerrar.setOnClickListener(v -> finish());

        ObtenerDatos();

        // Registers for push callbacks; onDestroy unregisters, so the messaging service stops
        // calling this activity after it is destroyed.
        MyFirebaseMessagingService.getInstance().addObserver(this);
    }

    /**
     * Reloads the whole conversation. The list is emptied when the answer arrives and rebuilt from
     * "Resultado", so rows are never appended twice.
     */
    public void ObtenerDatos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.vendor.example/wbs/ObtenerChatWhatsapp.php", response -> {
            // The list is cleared before parsing, so an unparsable answer leaves it empty, or
            // filled only up to the row that failed.
            modeloChats.clear();
            JSONArray jsonArray;

            try {
                JSONObject json = new JSONObject(response);

                jsonArray = json.getJSONArray("Resultado");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                    // Fecha is the only required field: if it is missing, getJSONObject throws,
                    // the remaining rows are skipped, and the rows already added are kept.
                    String fechastr = jsonObject2.getJSONObject("Fecha").getString("date");

                    // Keeps the text before the first dot, so a timestamp ending in ".000000"
                    // loses its fractional seconds; a string with no dot is kept whole.
                    String cadena = fechastr.split("\\.")[0];

                    String datoNull = "Telefono";
                    // isNull is true for an absent key as well as a JSON null, so missing optional
                    // fields become "" rather than throwing.
                    String aux = jsonObject2.isNull(datoNull) ? "" : jsonObject2.getString(datoNull);
                    String aux2 = jsonObject2.isNull("Nombre") ? "" : jsonObject2.getString("Nombre");

                    String aux11 = jsonObject2.isNull("TipoMedia") ? "" : jsonObject2.getString("TipoMedia");
                    String aux12 = jsonObject2.isNull("MediaID") ? "" : jsonObject2.getString("MediaID");
                    String aux13 = jsonObject2.isNull("TelefonoNegocio") ? "" : jsonObject2.getString("TelefonoNegocio");
                    String aux14 = jsonObject2.isNull("TelefonoNegocioID") ? "" : jsonObject2.getString("TelefonoNegocioID");

                    // Argument order is ID, date, phone, name, media type, media ID, message,
                    // database, receiver, business phone, business phone ID.
                    modeloChats.add(new ModeloChats(jsonObject2.isNull("ID") ? "" : jsonObject2.getString("ID"), cadena, aux, aux2, aux11, aux12, jsonObject2.isNull("Mensaje") ? "" : jsonObject2.getString("Mensaje"), jsonObject2.isNull("BaseDatos") ? "" : jsonObject2.getString("BaseDatos"), jsonObject2.isNull("Receptor") ? "" : jsonObject2.getString("Receptor"), aux13, aux14));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Setting the same adapter again makes the RecyclerView drop and rebind every row from
            // the refilled list.
            recyclerView.setAdapter(adapterChat);
            refrescarchat.setRefreshing(false);

            // Restores the send controls after every completed reload; this is how a successful
            // send or greeting re-enables input.
            sendImageView.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            Enviar.setEnabled(true);
        }, error -> {
            // A failed reload also restores the controls, but it leaves the list as it was and
            // shows no message.
            refrescarchat.setRefreshing(false);

            sendImageView.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            Enviar.setEnabled(true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("basedatos", "0");
                parametros.put("telefono", Numero);
                parametros.put("telefononegocio", NumeroNegocio);

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void MandarMensaje(String mensaje) {
        // The success callback only reloads; the reload's own completion is what restores the send
        // button.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://facturacion.vendor.example/WhatsApp/MandarMensajeChat.php", response -> ObtenerDatos(), error -> {
            sendImageView.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            Enviar.setEnabled(true);

            EDMensaje.setEnabled(true);
            EDMensaje.setFocusable(true);
            EDMensaje.setClickable(true);

            Toast.makeText(activity, "Ocurrio un error: " + error.toString(), Toast.LENGTH_SHORT).show();

            // Reloads after an error too, so the list reflects whatever the server now holds.
            ObtenerDatos();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                String datobasedatos = "basedatos";

                parametros.put("Mensaje", mensaje);
                parametros.put("Telefono", Numero);
                parametros.put("Usuario", Usuario);
                parametros.put(datobasedatos, "0");
                // Plain text is marked with TipoMedia "text" and a single-space MediaID.
                parametros.put("TipoMedia", "text");
                parametros.put("MediaID", " ");
                parametros.put("TelefonoNegocio", NumeroNegocio);
                parametros.put("TelefonoNegocioID", NumeroNegocioID);

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void MandarSaludo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://facturacion.vendor.example/WhatsApp/Templates/Saludo.php", response -> {
            // cancel() leaves the button at whatever angle it had reached, so the rotation is set
            // back to 0 explicitly.
            if (isAnimating) {
                animator.cancel();
                saludo.setRotation(0);
                isAnimating = false;
            }

            ObtenerDatos();
        }, error -> {
            if (isAnimating) {
                animator.cancel();
                saludo.setRotation(0);
                isAnimating = false;
            }

            sendImageView.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            Enviar.setEnabled(true);

            EDMensaje.setEnabled(true);
            EDMensaje.setFocusable(true);
            EDMensaje.setClickable(true);

            Toast.makeText(activity, "Ocurrio un error: " + error.toString(), Toast.LENGTH_SHORT).show();

            ObtenerDatos();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                String datobasedatos = "basedatos";

                // Unlike MandarMensaje, no text or media fields are sent; the greeting request
                // carries only the conversation keys and user.
                parametros.put("Telefono", Numero);
                parametros.put("Usuario", Usuario);
                parametros.put(datobasedatos, "0");
                parametros.put("TelefonoNegocio", NumeroNegocio);
                parametros.put("TelefonoNegocioID", NumeroNegocioID);

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onNoteClick(int position, View v) {
        // position indexes modeloChats directly; the emptiness check skips clicks that arrive
        // while a reload has emptied the list.
        if (!modeloChats.isEmpty()) {
            // Rows with text copy the message itself; rows with empty text copy a download link
            // built from the row's MediaID.
            if (!modeloChats.get(position).getMensaje().isEmpty()) {
                copyToClipboard(modeloChats.get(position).getMensaje());
                Toast.makeText(activity, "Texto copiado al portapapeles", Toast.LENGTH_SHORT).show();
            } else {
                copyToClipboard("https://facturacion.vendor.example/WhatsApp/descargar.php?idMedia=" + modeloChats.get(position).getMediaID());
                Toast.makeText(activity, "Link multimedia copiado al portapapeles", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Stores plain text under the label "Texto copiado", replacing the current primary clip.
        ClipData clip = ClipData.newPlainText("Texto copiado", content);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyFirebaseMessagingService.getInstance().removeObserver(this);
    }

    @Override
    public void onDatosObtenidos(RemoteMessage remoteMessage) {
        Log.e("onDatosObtenidos: ", "Llegó una notificación: " + remoteMessage.getData());

        // Concatenating with "" turns the data map into a string, so the check is a substring
        // search over all keys and values; notifications containing the new-order phrase are
        // ignored and every other one reloads the chat.
        String tipo = "" + remoteMessage.getData();

        if (!tipo.contains("levanto un nuevo pedido")) {
            ObtenerDatos();
        }
    }
}
