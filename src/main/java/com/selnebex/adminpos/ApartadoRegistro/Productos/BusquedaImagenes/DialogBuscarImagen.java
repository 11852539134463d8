/*
 * Lets the user search remote images by text and returns the image they tap as a Drawable.
 * onCreateDialog builds the view and wires both the keyboard search action and the button to
 * obtenerDatos. When a product description was passed in, it fills the search box and searches
 * right away. obtenerDatos clears the URL list, sends the text to a web service, fills the list
 * from the JSON array reply and refreshes the adapter, which holds the same list. A tap in the
 * grid comes back through onNoteClick, which hands the image to the listener set with setListener
 * and closes the dialog.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.BusquedaImagenes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DialogBuscarImagen extends AppCompatDialogFragment implements AdaptadorBusquedaImagen.OnNoteListener {
    private Activity activity;

    private EditText textoBusqueda;

    private String descripcionProducto;

    private DialogBuscarImagenListener listener;

    /**
     * Shared by reference with adaptador, so the adapter sees each change made here once
     * notifyDataSetChanged runs.
     */
    private final ArrayList<String> searchResultUrls = new ArrayList<>();
    public AdaptadorBusquedaImagen adaptador = new AdaptadorBusquedaImagen(searchResultUrls, this);

    /**
     * A fragment needs a public no-argument constructor so the system can recreate it. Built this
     * way, the dialog opens with an empty box and waits for the user to search.
     */
    public DialogBuscarImagen() {
    }

    public DialogBuscarImagen(String descripcionProducto) {
        this.descripcionProducto = descripcionProducto;
    }

    public interface DialogBuscarImagenListener {
        void obtenerImagen(Drawable imagen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Kept for the later callbacks in obtenerDatos, which use it for the progress dialog, the
        // toasts and the request queue.
        activity = this.getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_buscar_imagen, null, false);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("")
                .setView(view)
                .create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        textoBusqueda = view.findViewById(R.id.textoBusqueda);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        Button buscar = view.findViewById(R.id.buscar);

        textoBusqueda.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        textoBusqueda.setInputType(InputType.TYPE_CLASS_TEXT);
        textoBusqueda.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Fires for the keyboard's search action or for a hardware Enter key-down. Returning
            // true marks the event handled; any other action returns false and keeps its default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (keyEvent != null &&
                            keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                            keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                // Hides the keyboard before searching so it does not cover the results grid. The
                // button handler below does the same.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(textoBusqueda.getWindowToken(), 0);

                obtenerDatos();
                return true;
            }
            return false;
        });

        buscar.setOnClickListener(view1 -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(textoBusqueda.getWindowToken(), 0);

            obtenerDatos();
        });

        // Two thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adaptador);

        // Pre-fills the box and searches at once, so the user sees results for the product
        // description without typing.
        if (descripcionProducto != null && !descripcionProducto.isEmpty()) {
            textoBusqueda.setText(descripcionProducto);
            obtenerDatos();
        }

        return dialog;
    }

    private void obtenerDatos() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Emptied before the request so results from an earlier search are not mixed with the new
        // ones.
        searchResultUrls.clear();

        // The search text is encoded so spaces or '&' don't break the query string
        String URL_Global_Busqueda = "https://facturacion.servicio-pos.example/googleImagenes.php?busqueda=" + Uri.encode(Herramientas.getTextET(textoBusqueda)) + "&limite=" + 10;

        // The text and the limit of 10 travel in the query string. The request is a POST, but
        // getParams returns an empty map, so no form fields are added.
        StringRequest solicitud = new StringRequest(Request.Method.POST, URL_Global_Busqueda,
                response -> {
                    try {
                        // The reply is read as a JSON array of URL strings. If parsing fails
                        // partway, the URLs added before the failure stay in the list and are
                        // still shown.
                        JSONArray jresultados = new JSONArray(response);

                        for (int i = 0; i < jresultados.length(); i++) {
                            searchResultUrls.add(jresultados.getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DialogUtils.dismissProgressDialog(activity);

                    adaptador.notifyDataSetChanged();

                    // An empty list, whether from an empty array or an unreadable reply, shows the
                    // same message as a network error.
                    if (searchResultUrls.isEmpty())
                        Toast.makeText(activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                },
                volleyError -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    @Override
    public void onNoteClick(Drawable imagen) {
        if (imagen != null) {
            listener.obtenerImagen(imagen);
            dismiss();
        }
    }

    public void setListener(DialogBuscarImagenListener listener) {
        this.listener = listener;
    }
}
