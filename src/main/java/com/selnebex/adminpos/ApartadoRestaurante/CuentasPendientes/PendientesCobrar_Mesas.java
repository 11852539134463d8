/*
 * Lists open accounts for the current cut and lets the user send one back for payment. When the
 * view is created, it first asks the server whether usuario has an open cut. Only then is the
 * cut's timestamp stored in fecha and the list loaded with it; otherwise the host activity is
 * closed. ObtenerDatos refills a list shared with AdaptadorPendientesCobrar. A row tap opens a
 * confirmation dialog that calls activarCuentaPendiente, which sends the row's comanda and then
 * reloads the list. All requests are Volley POSTs queued on VolleySingleton, and their callbacks
 * use the cached activity.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CuentasPendientes;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.json.JSONObject;

public class PendientesCobrar_Mesas extends Fragment implements AdaptadorPendientesCobrar.PendientesCobrarListener {


    private SwipeRefreshLayout refresh;

    private AdaptadorPendientesCobrar adaptadorPendientesCobrar;
    private Activity activity;

    /**
     * This is the same list instance the adapter renders; it is created once per view and
     * afterwards only cleared and refilled.
     */
    private ArrayList<ModeloPendientesCobrar> modeloPendientesCobrar;

    /**
     * Cut timestamp set by verificarCorte and sent by ObtenerDatos; it stays null until a check
     * with Estado 1 succeeds.
     */
    private String fecha;

    private String usuario, basedatos;

    /** Android recreates the fragment through this constructor; onCreateView reads its data from the arguments. */
    public PendientesCobrar_Mesas() {
    }

    public PendientesCobrar_Mesas(String usuario, String basedatos) {
        Bundle argumentos = new Bundle();
        argumentos.putString("usuario", usuario);
        argumentos.putString("basedatos", basedatos);
        setArguments(argumentos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pendientes_cobrar_mesas, container, false);

        activity = getActivity();
        usuario = getArguments().getString("usuario");
        basedatos = getArguments().getString("basedatos");

        RecyclerView recyclerView = v.findViewById(R.id.list_entrada);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        modeloPendientesCobrar = new ArrayList<>();

        refresh = v.findViewById(R.id.refrescar);

        recyclerView.setAdapter(adaptadorPendientesCobrar = new AdaptadorPendientesCobrar(modeloPendientesCobrar, this));

        // The swipe indicator is turned off as soon as the request is queued; the progress dialog
        // from ObtenerDatos covers the wait.
        refresh.setOnRefreshListener(() -> {
            ObtenerDatos();
            refresh.setRefreshing(false);
        });

        // The list is not loaded here directly: verificarCorte loads it only after it confirms an
        // open cut, because the list request needs fecha.
        verificarCorte();

        return v;

    }

    private void ObtenerDatos() {

        // The list is cleared before the request so a reload never adds to old rows; the adapter
        // is notified only in the success callback.
        modeloPendientesCobrar.clear();

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ObtenerCuentasPendientes.php", response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Cuentas");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    // Fecha arrives as an object whose date text is cut at the first dot, so
                    // "YYYY-MM-DD hh:mm:ss.ffffff" becomes "YYYY-MM-DD hh:mm:ss". Importe is read
                    // as a double and turned into money text by Herramientas, and a missing
                    // Importe gives NaN.
                    ModeloPendientesCobrar dato = new ModeloPendientesCobrar(object.optString("Comanda"),object.optString("Usuario"),

                           object.optString("NombreMesa"), object.optString("Mesa"),

                            object.getJSONObject("Fecha").optString("date").split("\\.")[0],

                                    Herramientas.StringFormatterMoney(object.optDouble("Importe")));

                    modeloPendientesCobrar.add(dato);

                }

            } catch (JSONException e) {
                // A parse failure stops the loop, but rows added before it stay in the list and
                // are still shown.
                e.printStackTrace();
            }

            if (modeloPendientesCobrar.isEmpty()) {

                Toast.makeText(activity, "No hay cuentas pendientes", Toast.LENGTH_SHORT).show();
            }

            adaptadorPendientesCobrar.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);

        }, error -> {

            DialogUtils.dismissProgressDialog(activity);

            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
        }) {

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> parametros = new HashMap<>();

        parametros.put("basedatos", basedatos);

        parametros.put("fecha", fecha);

        return parametros;
    }
};

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Checks for an open cut for usuario; a network error, unparsable JSON or any exception while
     * reading the reply closes the host activity.
     */
    public void verificarCorte() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/VerificarCorteAbierto.php", response -> {
            try {
                DialogUtils.dismissProgressDialog(activity);

                JSONObject jsonObject = new JSONObject(response);

                JSONArray jsonArray = jsonObject.getJSONArray("Producto");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    // Each element of Producto is handled in turn: Estado 1 sets fecha and starts
                    // a load, and any other value shows a notice and closes the activity.
                    if (object.optInt("Estado") == 1) {

                        // Example: a date of "YYYY-MM-DD hh:mm:ss.ffffff" loses its dashes to give
                        // "YYYYMMDD hh:mm:ss.ffffff", and dropping the last three characters
                        // leaves "YYYYMMDD hh:mm:ss.fff".
                        fecha = object.optJSONObject("Mensaje").optString("date").replace("-", "");

                        fecha = fecha.substring(0, fecha.length() - 3);

                        ObtenerDatos();

                    } else {

                        Toast.makeText(activity, "Debe tener un corte abierto", Toast.LENGTH_SHORT).show();

                        activity.finish();
                    }
                }

            } catch (Exception e) {

                // Any exception is caught here, including a null pointer when Mensaje is absent,
                // and it is handled like a failed check.
                DialogUtils.dismissProgressDialog(activity);

                activity.finish();

                Toast.makeText(activity, String.valueOf(e), Toast.LENGTH_SHORT).show();
            }

        }, error -> {

            DialogUtils.dismissProgressDialog(activity);

            activity.finish();

            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();

                parametros.put("usuario", usuario);

                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void activarCuentaPendiente(String id) {

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/ActivarCuentasPendientes.php", response -> {

            try {

                JSONObject jsonObject = new JSONObject(response);

                JSONArray jsonArray = jsonObject.getJSONArray("Mensaje");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    // The text of each Mensaje entry is shown as its own long toast.
                    Toast.makeText(activity, object.getString("Mensaje"), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The list reloads whether or not the response parses, and the error callback reloads
            // too, so the screen refetches after every attempt.
            ObtenerDatos();

        }, error -> ObtenerDatos()) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();

                // These keys are BaseDatos and Comanda, capitalized, unlike the basedatos key of
                // the list request.
                parametros.put("BaseDatos", basedatos);

                parametros.put("Comanda", id);

                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void mostrarAlertDialog(int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Activar cuenta");
        builder.setMessage("¿Desea mostrar la cuenta para cobrar?");

        builder.setPositiveButton("Aceptar", (dialog, which) -> {
            // position is read only when Aceptar is pressed, so it indexes the list as it stands
            // at that moment.
            activarCuentaPendiente(modeloPendientesCobrar.get(position).getComanda());
        });

        builder.setNegativeButton("Cancelar", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void PendientesCobrarClick(int position) {

        mostrarAlertDialog(position);
    }
}
