/*
 * Loads the pending delivery tables from the backend into a list and lets the user pick one, which
 * is handed back to the host through Listener. onCreateDialog inflates the view, attaches an
 * adapter that shares the mesas list and then sends the request. The response appends entries and
 * refreshes the adapter, so the adapter must exist before obtenerMesasDelivers runs. A tap passes
 * the entry to the listener and closes the dialog. A long press opens DialogMonitorMesas for that
 * entry.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMonitorMesas;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDeliversPendientes extends AppCompatDialogFragment implements
        AdaptadorMesasComandas.mesasListener,
        AdaptadorMesasComandas.mesasLongListener{
    /**
     * Backing list shared by reference with the adapter, so rows appear by appending here and
     * calling notifyDataSetChanged; obtenerMesasDelivers appends without clearing it first.
     */
    private final ArrayList<Mesas> mesas = new ArrayList<>();
    private Listener listener;
    private Activity activity;
    private AdaptadorMesasComandas adaptador;


    public DialogDeliversPendientes() {



    }

    /** The system recreates the dialog without its listener: onCreate closes it. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Kept in a field because the response and error callbacks use it later for toasts, the
        // progress dialog and the request queue.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_delivers_pendientes, null);

        RecyclerView rvMesas = view.findViewById(R.id.pedidos);

        builder.setView(view);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rvMesas.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));
        adaptador = new AdaptadorMesasComandas(activity, mesas, this,this);
        rvMesas.setAdapter(adaptador);

        // Sent only after the adapter is attached, because the response handler calls
        // adaptador.notifyDataSetChanged.
        obtenerMesasDelivers();

        return alertDialog;
    }

    public  void obtenerMesasDelivers() {

        String mHttp = "https://www.pos-backend.example/wbs/Obtener_Mesas_Delivers_Cobrar_Cuenta.php";

        // Posts area "0" and the current database id; the reply is a JSON object whose "Mesas"
        // array holds one object per table.
        StringRequest request = new StringRequest(Request.Method.POST, mHttp, response -> {
            try {

                JSONArray jsonArray;
                JSONObject userJson = new JSONObject(response);
                jsonArray = userJson.getJSONArray("Mesas");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);
                    int mesa;
                    String PrimeraComanda = "";
                    // A null or missing Estado counts as 0, and only entries with Estado 1 get
                    // their first-order time converted; the others keep an empty PrimeraComanda.
                    int estado = json_data.isNull("Estado") ? 0 : json_data.optInt("Estado");

                    if (estado == 1) {

                        // PrimeraComanda arrives as a JSON object whose "date" string is cut to 19
                        // characters and reformatted, so a time part such as 14:05:33.250000 ends
                        // up shown as 14:05.
                        PrimeraComanda = json_data.isNull("PrimeraComanda") ? "" : json_data.optString("PrimeraComanda");

                        // If the value is not JSON, is shorter than 19 characters or does not
                        // parse, the exception is caught here and PrimeraComanda keeps the raw
                        // text it was given.
                        try {
                            JSONObject date1 = new JSONObject(PrimeraComanda);
                            String date = date1.optString("date");
                            // Drop the fractional seconds so they are not read as milliseconds
                            date = date.substring(0, 19);
                            SimpleDateFormat formatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date dateObj = formatInput.parse(date);
                            SimpleDateFormat output = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            PrimeraComanda = output.format(dateObj);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    mesa = json_data.optInt("Mesa");

                    int turnoDeliver = json_data.optInt("TurnoDeliver");
                    String area = json_data.optString("Descripcion");
                    String mesero = json_data.optString("Usuario");

                    // The user name goes on a second line of the area text, so the adapter shows
                    // area and waiter in one field.
                    area += "\nMesero: " + mesero;
                    int impreso = json_data.optInt("Impreso");
                    mesas.add(new Mesas(mesa, estado, area, PrimeraComanda, true,turnoDeliver, impreso));

                }

            } catch (JSONException ex) {
                // A malformed reply stops the loop, but entries added before the failure stay, and
                // the code below still refreshes the list and checks for an empty result.
                ex.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            }

            adaptador.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
            // An empty result, including a reply that failed to parse before any entry, shows a
            // toast and closes the dialog.
            if (mesas.size() == 0) {
                Toast.makeText(activity, "No tienes mesas pendientes", Toast.LENGTH_SHORT).show();
               dismiss();

            }

        }, error -> {
            // On a network error only the progress dialog is closed; this dialog stays open with
            // an empty list.
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("area", "0");
                params.put("basedatos", Admin_Menu.basedatos_aux);

                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }

    @Override
    public void mesasClick(int position) {
        // The listener must be set through setListener before the dialog is shown, since it is
        // called without a null check.
        listener.deliverSelected(mesas.get(position));
        dismiss();
    }

    @Override
    public void mesasClickLong(int position, View v) {
        // The entry's id is passed as text together with its table number; the child fragment
        // manager ties the new dialog to this one.
        DialogMonitorMesas dialogMonitorMesas = new DialogMonitorMesas(mesas.get(position).getId()+"", mesas.get(position).getMesa());

        dialogMonitorMesas.show(getChildFragmentManager(), "dialog Agregar Menu");
    }

    /**
     * Receives the delivery entry the user tapped, just before this dialog closes.
     */
    public interface Listener{
        void deliverSelected(Mesas mesa);
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }
}
