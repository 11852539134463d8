/*
 * Shows, for one robot, the points of its scene and the table linked to each point. Loading is a
 * chain: ObtenerMesasKeenon fetches the store's tables and, whether the reply parses, fails to
 * parse or errors, calls obtenerpoints, which pushes the tables into the adapter and then fetches
 * the points for the robot's sceneCode. Tapping a point opens DialogCambiarMesa; after a save
 * there, ActualizarDialogoCambiarMesasKeenonListener reruns the whole chain. Accept calls the
 * listener's Actualizar and closes the dialog.
 */
package com.selnebex.adminpos.Menu.Keenon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class DialogMesas extends AppCompatDialogFragment implements AdaptadorRobotsMesas.OnNoteListener, DialogCambiarMesa.DialogoCambiarMesasKeenonListener
{
    private Activity activity;
    private AdaptadorRobotsMesas adaptadorRobots;
    private final ArrayList<ModeloRobotPoint> modeloRobotPoints = new ArrayList<>();
    private final ModeloRobot modeloRobot;
    /**
     * Starts empty so the title is blank when the no-argument constructor is used.
     */
    private String nombre = "";
    private DialogoMesasKeenonListener listener;
    /**
     * Filled by ObtenerMesasKeenon; the adapter and each DialogCambiarMesa take copies of it
     * rather than sharing it.
     */
    private final ArrayList<ModeloMesas> mesasArrayList = new ArrayList<>();

    public DialogMesas(ModeloRobot modeloRobot)
    {
        this.modeloRobot = modeloRobot;
        nombre = modeloRobot.getRobotName();
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogMesas()
    {
        this.modeloRobot = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_robot_mesas, null);

        builder.setView(view).setView(view).setTitle("");
        // Back presses and outside taps don't close this dialog; Accept is the way out.
        setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText(nombre);
        Button aceptar = view.findViewById(R.id.aceptar);
        aceptar.setOnClickListener(v -> {listener.Actualizar(); getDialog().dismiss();});

        //LLENAR LOS RECYCLERS
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter starts with empty lists; rows appear once obtenerpoints has filled
        // modeloRobotPoints and notified it.
        adaptadorRobots = new AdaptadorRobotsMesas(modeloRobotPoints, this, mesasArrayList);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adaptadorRobots);

        // Loading starts here and finishes asynchronously, after the dialog has been returned and
        // shown.
        ObtenerMesasKeenon();

        return dialog;
    }

    private void obtenerpoints()
    {
        // Tables are pushed before the points request so that the rows bound after it can already
        // show each point's linked table.
        adaptadorRobots.ActualizarArrayListMesas(mesasArrayList);

        modeloRobotPoints.clear();
        // The progress dialog covers only the points request, not the tables request before it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        String url = "https://facturacion.tiendas-demo.example/keenon/obtenerpoints.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response ->
                {
                    try
                    {
                        // This reply is a bare JSON array, unlike the tables reply which wraps its
                        // rows in a Mesas object.
                        JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            modeloRobotPoints.add(new ModeloRobotPoint(
                                    jsonObject.optString("pointId"),
                                    jsonObject.optString("pointName"),
                                    jsonObject.optString("area"),
                                    jsonObject.optString("uuid"),
                                    jsonObject.optString("caseType", "")
                            ));
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Points parsed before the failing entry stay in the list and are shown.
                        Log.e("obtenerDatos: ", e.toString());
                    }

                    // Both the success and error paths close the progress dialog and refresh the
                    // rows; after a network error the cleared list shows no points.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorRobots.notifyDataSetChanged();
                },
                error ->
                {
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorRobots.notifyDataSetChanged();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // A robot without a status, which KeenonStatus creates when its reply had no data,
                // sends an empty sceneCode.
                parametros.put("sceneCode", modeloRobot.getModeloRobotStatus() == null ? "" : modeloRobot.getModeloRobotStatus().getSceneCode());
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void ObtenerMesasKeenon()
    {
        // Cleared first so a reload after a save replaces the tables instead of appending to them.
        mesasArrayList.clear();

        String url = "https://www.tiendas-demo.example/wbs/ObtenerMesasKeenon.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response ->
                {
                    try
                    {
                        JSONObject jsonRespuesta = new JSONObject(response);
                        // Tables arrive wrapped in a Mesas array; a reply without it throws and
                        // leaves the list empty.
                        JSONArray jsonArray = jsonRespuesta.getJSONArray("Mesas");

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            mesasArrayList.add(new ModeloMesas(
                                    jsonObject.optString("Mesa"),
                                    jsonObject.optString("Descripcion"),
                                    jsonObject.optString("Modifico"),
                                    jsonObject.optString("KeenonPoint")));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // The points load even if the tables failed to parse; the rows then show no
                    // linked table.
                    obtenerpoints();
                },
                error -> obtenerpoints())
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();
                // The tables come from the database named by Admin_Menu.basedatos_aux, the same
                // value DialogCambiarMesa sends when saving a link.
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onNoteClick(int position)
    {
        // The position indexes modeloRobotPoints, the same list the adapter shows; the dialog gets
        // a copy of the current tables to fill its spinner.
        DialogCambiarMesa dialogCambiarMesa = new DialogCambiarMesa(modeloRobotPoints.get(position), mesasArrayList);
        dialogCambiarMesa.setDialogoCambiarMesasKeenonListener(this);
        dialogCambiarMesa.show(getParentFragmentManager(), "");
    }

    public void setDialogoMesasKeenonListener(DialogoMesasKeenonListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void ActualizarDialogoCambiarMesasKeenonListener()
    {
        // Reloads tables and then points so the rows show the link just saved.
        ObtenerMesasKeenon();
    }

    public interface DialogoMesasKeenonListener {
        void Actualizar();
    }
}
