/*
 * Lists a client's saved addresses, loaded by ClienteID, and lets the user select one for the
 * client with a tap, delete one with a long press, or add one through DialogoAgregarDireccion.
 * Each select, delete or insert request first opens the progress dialog. Its response or error
 * then calls ObtenerDireccionEmpresa, which clears and reloads the list, and that reload closes
 * the progress dialog. The close button tells DialogDireccionesListener to refresh and then
 * dismisses. The direcciones list is shared with the adapter, so rows change only through it plus
 * notifyDataSetChanged.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogoDirecciones extends AppCompatDialogFragment implements AdaptadorDirecciones.OnNoteListener,
        DialogoAgregarDireccion.DialogAgregarDireccionListener{
    private DialogDireccionesListener listener;
    /**
     * Shared with the adapter; the positions that the adapter reports to onNoteClick and
     * onNoteLongClick index this list.
     */
    private final ArrayList<ModeloDireccion> direcciones = new ArrayList<>();
    private Activity activity;
    private AdaptadorDirecciones adaptador;
    /**
     * Sent as "Empresa" by the select, insert and load requests; the delete request sends only the
     * address id.
     */
    private final String ClienteID;


    public DialogoDirecciones(String clienteID) {
        ClienteID = clienteID;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogoDirecciones() {
        this("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialogo_direcciones, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Selecciona una dirección")
                .setView(view);

        RecyclerView recyclerView = view.findViewById(R.id.lista);
        Button cerrar = view.findViewById(R.id.cerrar);
        ImageButton agregar = view.findViewById(R.id.agregar);

        // The add form gets this dialog as its listener, so a filled-in address arrives in
        // InsertarDireccion below; it is shown through the activity's fragment manager.
        agregar.setOnClickListener(v -> {
            DialogoAgregarDireccion dialogoAgregarDireccion = new DialogoAgregarDireccion();
            dialogoAgregarDireccion.setDialogAgregarDireccionListener(this);
            dialogoAgregarDireccion.show(getActivity().getSupportFragmentManager(), "My Fragment");
        });

        adaptador = new AdaptadorDirecciones(direcciones, this);
        recyclerView.setLayoutManager(new GridLayoutManager(activity,1));
        recyclerView.setAdapter(adaptador);

        cerrar.setOnClickListener(v -> {
            // The listener must be set before showing, since it is called without a null check;
            // the host is told to refresh before this dialog closes.
            listener.actualizarDirecciones();
            dismiss();
        });

        // Closed by ObtenerDireccionEmpresa's response or error handler once the first load
        // finishes.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        // Runs after adaptador is assigned, because ObtenerDireccionEmpresa calls
        // notifyDataSetChanged right away.
        ObtenerDireccionEmpresa();

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }


    @Override
    public void onNoteClick(int position) {

        // Indexing the list with NO_POSITION would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // A tap only selects after confirmation; Aceptar opens the progress dialog and sends the
        // select request for that row's address id.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Seleccionar direccion")
                .setMessage("¿Desea colocar esta direccion al cliente?")
                .setPositiveButton("Aceptar", (dialog, which) -> {
                            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                            seleccionarDireccionCliente(direcciones.get(position).getDireccionID());
                    dialog.dismiss();
                })
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onNoteLongClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Only addresses whose BaseDatos matches the current database id may be deleted; a row
        // with BaseDatos 3 while basedatos_aux is "5" only gets a toast.
        if (direcciones.get(position).getBaseDatos() != Integer.parseInt(Admin_Menu.basedatos_aux)) {
            Toast.makeText(activity, "No es posible eliminar esta direccion", Toast.LENGTH_SHORT).show();
            return;
        }

        // The address currently selected for the client (Seleccion 1) cannot be deleted.
        if (direcciones.get(position).getSeleccion() == 1) {
            Toast.makeText(activity, "No es posible eliminar esta direccion, ya que esta seleccionada", Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Eliminar direccion")
                .setMessage("¿Desea eliminar la direccion selecionada?")
                .setPositiveButton("Aceptar", (dialog, which) -> {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    EliminarEmpresaDireccion(direcciones.get(position).getDireccionID());
                    dialog.dismiss();
                })
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void InsertarDireccion(ModeloDireccion modeloDireccion) {
        // The progress dialog opened here is closed by the reload that follows the insert request.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        InsertarDireccionEmpresa(modeloDireccion);
    }

    public interface DialogDireccionesListener {
        void actualizarDirecciones();
    }

    public void setDialogDialogDireccionesListener(DialogDireccionesListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the address id and the client id. An empty reply message, or one that failed to parse,
     * shows a generic error toast instead. Success and network error both end in a reload.
     */
    private void seleccionarDireccionCliente(String DireccionID) {
        String mHttp = "https://www.pos-backend.example/wbs/seleccionarDireccionCliente.php";
        StringRequest request = new StringRequest(Request.Method.POST, mHttp, response -> {

            String Mensaje = "";
            JSONArray jsonArray;
            try {
                JSONObject userJson = new JSONObject(response);
                jsonArray = userJson.getJSONArray("Mensaje");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);

                    // Each element overwrites the previous one, so with two elements "a" and "b"
                    // only "b" is shown.
                    Mensaje = json_data.optString("Mensaje");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!Mensaje.isEmpty()) {
                Toast.makeText(activity, Mensaje, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Ocurrio un error al seleccionar la direccion", Toast.LENGTH_SHORT).show();
            }
            // The reload also closes the progress dialog opened before this request was sent.
            ObtenerDireccionEmpresa();
        }, error -> {
            Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            ObtenerDireccionEmpresa();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("DireccionID", DireccionID);
                parametros.put("Empresa", ClienteID);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }




    /**
     * Sends only the address id and toasts the reply message as it is, even when empty; a network
     * error reloads without any toast.
     */
    private void EliminarEmpresaDireccion(String ID) {
        String mHttp = "https://www.pos-backend.example/wbs/EliminarEmpresaDireccion.php";
        StringRequest request = new StringRequest(Request.Method.POST, mHttp, response -> {

            String Mensaje = "";
            JSONArray jsonArray;
            try {
                JSONObject userJson = new JSONObject(response);
                jsonArray = userJson.getJSONArray("Mensaje");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);

                    Mensaje = json_data.optString("Mensaje");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Toast.makeText(activity, Mensaje, Toast.LENGTH_SHORT).show();

            ObtenerDireccionEmpresa();
        }, error -> ObtenerDireccionEmpresa()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("ID", ID);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Posts every address field plus the current database id and the client id; the municipality
     * is sent under the key "Ciudad" and the selection as text, so 0 becomes "0".
     */
    private void InsertarDireccionEmpresa(ModeloDireccion modeloDireccion) {
        String mHttp = "https://www.pos-backend.example/wbs/InsertarDireccionEmpresa.php";
        StringRequest request = new StringRequest(Request.Method.POST, mHttp, response -> {

            String Mensaje = "";
            JSONArray jsonArray;
            try {
                JSONObject userJson = new JSONObject(response);
                jsonArray = userJson.getJSONArray("Mensaje");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);

                    Mensaje = json_data.optString("Mensaje");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Toast.makeText(activity, Mensaje, Toast.LENGTH_SHORT).show();

            ObtenerDireccionEmpresa();
        }, error -> ObtenerDireccionEmpresa()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", Admin_Menu.basedatos_aux);
                parametros.put("Empresa", ClienteID);
                parametros.put("Calle", modeloDireccion.getCalle());
                parametros.put("NumeroInt", modeloDireccion.getNumeroInterior());
                parametros.put("NumeroExt", modeloDireccion.getNumeroExterior());
                parametros.put("EntreCalles", modeloDireccion.getEntreCalles());
                parametros.put("Colonia", modeloDireccion.getColonia());
                parametros.put("Ciudad", modeloDireccion.getMunicipio());
                parametros.put("CodigoPostal", modeloDireccion.getCP());
                parametros.put("Referencia", modeloDireccion.getReferencia());
                parametros.put("Seleccion", modeloDireccion.getSeleccion() + "");


                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Clearing and notifying first empties the list while the request is in flight; the response
     * then appends fresh rows. A parse failure keeps the rows read before it, and both paths close
     * the progress dialog.
     */
    private void ObtenerDireccionEmpresa() {
        direcciones.clear();
        adaptador.notifyDataSetChanged();
        String mHttp = "https://www.pos-backend.example/wbs/ObtenerDireccionEmpresa.php";
        StringRequest request = new StringRequest(Request.Method.POST, mHttp, response -> {

            JSONArray jsonArray;
            try {
                JSONObject userJson = new JSONObject(response);
                jsonArray = userJson.getJSONArray("Direcciones");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);

                    String ID = json_data.optString("ID");
                    String Calle = json_data.optString("Calle");
                    String NumeroInt = json_data.optString("NumeroInt");
                    String NumeroExt = json_data.optString("NumeroExt");
                    String Colonia = json_data.optString("Colonia");
                    String Ciudad = json_data.optString("Ciudad");
                    String CodigoPostal = json_data.optString("CodigoPostal");
                    String EntreCalles = json_data.optString("EntreCalles");
                    String Referencia = json_data.optString("Referencia");
                    int Seleccion = json_data.optInt("Seleccion");
                    // This value drives the delete rule in onNoteLongClick, which compares it with
                    // the current database id.
                    int BaseDatos = json_data.optInt("BaseDatos");

                    // Argument order mirrors the ModeloDireccion constructor: Ciudad fills the
                    // municipality, then postal code, then cross streets.
                    ModeloDireccion modeloDireccion = new ModeloDireccion(ID, Calle,
                            NumeroInt, NumeroExt, Colonia, Ciudad
                            , CodigoPostal, EntreCalles, Referencia, Seleccion, BaseDatos);

                    direcciones.add(modeloDireccion);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            adaptador.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {

            adaptador.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Empresa", ClienteID);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
}
