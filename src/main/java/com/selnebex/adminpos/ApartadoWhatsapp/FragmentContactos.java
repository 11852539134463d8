/*
 * Lists conversations fetched from a web service as ModeloChats rows, and opens Chat either for a
 * tapped row or for a number chosen in DialogNuevoChat. ObtenerDatos refills the shared
 * modeloChats list that AdapterContactos displays. The same list supplies the business numbers for
 * the new-chat dialog and is searched when the dialog reports back through Numero. Push
 * notifications trigger reloads through the observer added in onCreateView and removed in
 * onDestroy. Usuario is passed along with every Chat launch.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.GenerateImageByDes;
import com.selnebex.adminpos.Utils.MyFirebaseMessagingService;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContactos extends Fragment implements MyFirebaseMessagingService.DatosListener, AdapterContactos.On_NoteListener, DialogNuevoChat.DialogNuevoChatListener {

    private RecyclerView list;
    private Activity activity;
    private AdapterContactos adapterContactos;
    private final ArrayList<ModeloChats> modeloChats = new ArrayList<>();
    private SwipeRefreshLayout refresh;
    /**
     * User forwarded to every Chat; it stays "" unless the constructor sets it or onCreate
     * recovers it.
     */
    private String Usuario = "";


    /**
     * Needed when the framework re-creates the fragment. onCreate then takes Usuario from the
     * host's Intent.
     */
    public FragmentContactos() {
    }

    public FragmentContactos(String Usuario) {
        this.Usuario = Usuario;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only when the fragment is being re-created (non-null state) is Usuario read from the
        // host's "usuario" extra; a fresh instance keeps the constructor's value.
        if (savedInstanceState != null) Usuario = requireActivity().getIntent().getStringExtra("usuario");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats_list, container, false);

        activity = getActivity();

        list = view.findViewById(R.id.list);
        RecyclerView.LayoutManager mManager = new GridLayoutManager(activity, 1);
        list.setLayoutManager(mManager);
        // The adapter is created here but attached only when a load succeeds, so the list stays
        // blank until the first answer arrives.
        adapterContactos = new AdapterContactos(modeloChats, this);

        refresh = view.findViewById(R.id.refresh);

        ImageButton nuevochat = view.findViewById(R.id.nuevoChat);

        nuevochat.setOnClickListener(v -> {
            // Blocks the dialog until ActivityWhatsapp reports its contacts ready, since the
            // dialog's contact list reads them.
            if (!ActivityWhatsapp.flagConactosReady) {
                Toast.makeText(activity, "Cargando contactos...", Toast.LENGTH_SHORT).show();
                return;
            }

            // Teléfonos de negocio sin repetir y ordenados
            Set<String> TelefonoEmpresaUnique = new TreeSet<>();

            // Business numbers come only from the rows loaded so far; before any load succeeds,
            // the set and the dialog's spinner are empty.
            for (ModeloChats temp : modeloChats) {
                TelefonoEmpresaUnique.add(temp.getTelefonoNegocio());
            }

            ArrayList<String> TelefonoEmpresa = new ArrayList<>(TelefonoEmpresaUnique);

            // The list travels only through the constructor, so a dialog the framework re-creates
            // has no list.
            DialogNuevoChat dialogNuevoChat = new DialogNuevoChat(TelefonoEmpresa);
            dialogNuevoChat.setDialogNuevoChatListener(this);
            dialogNuevoChat.show(getParentFragmentManager(), "NuevoChat");
        });

        refresh.setOnRefreshListener(this::ObtenerDatos);

        ObtenerDatos();

        MyFirebaseMessagingService.getInstance().addObserver(this);

        return view;
    }

    public void ObtenerDatos() {
        // Empties the list when the answer arrives and rebuilds it from "Resultado". basedatos "0"
        // is the only parameter sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.vendor.example/wbs/ObtenerContactosWhatsapp.php", response -> {
            modeloChats.clear();
            JSONArray jsonArray;

            try {
                JSONObject json = new JSONObject(response);

                jsonArray = json.getJSONArray("Resultado");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);


                    // Fecha is required here as well: if it is missing, the rest of the rows are
                    // skipped and the earlier ones are kept.
                    String fechastr = jsonObject2.getJSONObject("Fecha").getString("date");

                    String cadena = fechastr.split("\\.")[0];

                    String datoNull = "Telefono";
                    String aux = jsonObject2.isNull(datoNull) ? "" : jsonObject2.getString(datoNull);
                    String aux2 = jsonObject2.isNull("Nombre") ? "" : jsonObject2.getString("Nombre");

                    String aux11 = jsonObject2.isNull("TipoMedia") ? "" : jsonObject2.getString("TipoMedia");
                    String aux12 = jsonObject2.isNull("MediaID") ? "" : jsonObject2.getString("MediaID");
                    String aux13 = jsonObject2.isNull("TelefonoNegocio") ? "" : jsonObject2.getString("TelefonoNegocio");
                    String aux14 = jsonObject2.isNull("TelefonoNegocioID") ? "" : jsonObject2.getString("TelefonoNegocioID");


                    modeloChats.add(new ModeloChats(jsonObject2.isNull("ID") ? "" : jsonObject2.getString("ID"), cadena, aux, aux2, aux11, aux12, jsonObject2.isNull("Mensaje") ? "" : jsonObject2.getString("Mensaje"), jsonObject2.isNull("BaseDatos") ? "" : jsonObject2.getString("BaseDatos"), jsonObject2.isNull("Receptor") ? "" : jsonObject2.getString("Receptor"), aux13, aux14));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On the first success this attaches the adapter; on later ones, setting it again
            // rebinds every row.
            list.setAdapter(adapterContactos);
            refresh.setRefreshing(false);
        }, error -> {
            refresh.setRefreshing(false);
            // Unlike Chat's reload, a failure here shows a toast; the previous list stays in
            // place.
            Toast.makeText(activity, "Error al cargar contactos", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("basedatos", "0");

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onNoteClick(int position, View v) {
        // An empty list has no row to open, so the list reloads instead of indexing.
        if (!modeloChats.isEmpty()) {

            Intent intent = new Intent(activity, Chat.class);
            // Extra keys match what Chat reads in onCreate; basedatos is also put, though Chat
            // does not read it.
            intent.putExtra("Numero", modeloChats.get(position).getTelefono());
            intent.putExtra("NumeroNegocio", modeloChats.get(position).getTelefonoNegocio());
            intent.putExtra("NumeroNegocioID", modeloChats.get(position).getTelefonoNegocioID());
            intent.putExtra("Nombre", modeloChats.get(position).getNombre());
            intent.putExtra("basedatos", modeloChats.get(position).getBaseDatos());
            intent.putExtra("usuario", Usuario);
            intent.putExtra("colorAvatar", GenerateImageByDes.generateColorFromString(modeloChats.get(position).getNombre()));

            startActivity(intent);
        } else {
            ObtenerDatos();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyFirebaseMessagingService.getInstance().removeObserver(this);
    }

    @Override
    public void onDatosObtenidos(RemoteMessage remoteMessage) {
        Log.e("onDatosObtenidos: ", "Llegó una notificación: " + remoteMessage.getData());

        String tipo = "" + remoteMessage.getData();

        // Same filter as in Chat: any notification without the new-order phrase reloads the list.
        if (!tipo.contains("levanto un nuevo pedido")) {
            ObtenerDatos();
        }
    }

    @Override
    public void Numero(String numero, String nombre, String telefonoempresa) {
        boolean flag = false;
        int posicion = 0;
        // Exact string match on the customer phone, and the first match wins; a typed number
        // arrives as country code + "1" + digits without "+", so it matches only a row stored in
        // that form.
        for (int i = 0; i < modeloChats.size(); i++) {
            if (modeloChats.get(i).getTelefono().equals(numero)) {
                flag = true;
                posicion = i;
                break;
            }
        }

        Intent intent = new Intent(activity, Chat.class);
        if (flag) {
            // Known contact: the name and database come from the stored row, but the business
            // number is the one picked in the dialog.
            intent.putExtra("Numero", modeloChats.get(posicion).getTelefono());
            intent.putExtra("Nombre", modeloChats.get(posicion).getNombre());
            intent.putExtra("NumeroNegocio", telefonoempresa);
            intent.putExtra("basedatos", modeloChats.get(posicion).getBaseDatos());
            intent.putExtra("usuario", Usuario);
            intent.putExtra("colorAvatar", GenerateImageByDes.generateColorFromString(modeloChats.get(posicion).getNombre()));
        } else {
            // Unknown number: for a typed number, nombre holds the "+"-prefixed number from the
            // dialog, so that number is shown as the name and used to derive the avatar color.
            intent.putExtra("Numero", numero);
            intent.putExtra("Nombre", nombre);
            intent.putExtra("NumeroNegocio", telefonoempresa);
            intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
            intent.putExtra("usuario", Usuario);
            intent.putExtra("colorAvatar", GenerateImageByDes.generateColorFromString(nombre));
        }
        // Chat envía TelefonoNegocioID: el del número de negocio elegido
        for (ModeloChats temp : modeloChats) if (temp.getTelefonoNegocio().equals(telefonoempresa)) intent.putExtra("NumeroNegocioID", temp.getTelefonoNegocioID());
        // NumeroNegocioID now holds the ID from the last row whose business number matched; if no
        // row matched, the extra is absent and Chat reads null.
        startActivity(intent);
    }
}
