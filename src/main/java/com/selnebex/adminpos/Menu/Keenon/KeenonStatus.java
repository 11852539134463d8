/*
 * Lists the robots of the store given by Admin_Menu.KeenonStoreID and lets the user open a robot's
 * points. obtenerDatos clears the shared list, shows a progress dialog, posts the store id and
 * parses the reply, building each robot from its robot_list_data object and, when present, the
 * data inside robot_status_data; it then closes the progress dialog and refreshes the adapter. The
 * data loads on start and on each press of the refresh button. Tapping a robot opens DialogMesas
 * for it, with this activity as its listener.
 */
package com.selnebex.adminpos.Menu.Keenon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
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

public class KeenonStatus extends AppCompatActivity implements AdaptadorRobots.OnNoteListener, DialogMesas.DialogoMesasKeenonListener
{
    private AdaptadorRobots adaptadorRobots;
    /**
     * Shared by reference with AdaptadorRobots, so each change here needs a notifyDataSetChanged
     * to reach the screen.
     */
    private final ArrayList<ModeloRobot> modeloRobot = new ArrayList<>();
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keenon);

        activity = KeenonStatus.this;

        ImageButton Actualizar = findViewById(R.id.actualizar);
        ImageButton Home = findViewById(R.id.btnhome);

        //LLENAR LOS RECYCLERS
        RecyclerView recyclerView = findViewById(R.id.lista);
        adaptadorRobots = new AdaptadorRobots(modeloRobot, this);
        GridLayoutManager layoutManager = new GridLayoutManager(activity,1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adaptadorRobots);

        Actualizar.setOnClickListener(v -> obtenerDatos());
        Home.setOnClickListener(v -> finish());

        obtenerDatos();
    }

    private void obtenerDatos()
    {
        // Cleared first so a refresh replaces the robots instead of appending duplicates.
        modeloRobot.clear();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        String url = "https://facturacion.tiendas-demo.example/keenon/obtenerrobots.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response ->
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // getJSONObject throws when either object is missing, which ends
                            // parsing: robots read before that entry are kept and the rest are
                            // dropped.
                            JSONObject robotListData = jsonObject.getJSONObject("robot_list_data");
                            JSONObject robotStatusData = jsonObject.getJSONObject("robot_status_data");

                            ModeloRobotStatus modeloRobotStatus = null;
                            // A status is built only when robot_status_data holds a data key;
                            // otherwise the robot keeps a null status, which AdaptadorRobots shows
                            // as busy and DialogMesas turns into an empty sceneCode.
                            if(robotStatusData != null && robotStatusData.has("data"))
                            {
                                JSONObject data = robotStatusData.getJSONObject("data");
                                // Missing fields become empty strings except canBeCalled, which
                                // defaults to "false" so a robot with no such field shows as busy.
                                modeloRobotStatus = new ModeloRobotStatus(
                                        data.optString("sceneCode", ""),
                                        data.optString("sceneName", ""),
                                        data.optString("chargeStatus", ""),
                                        data.optString("canBeCalled", "false")
                                );
                            }

                            // Missing text fields become empty strings and missing numbers 0, so a
                            // robot with no onlineStatus gets the offline tint and shows 0%.
                            modeloRobot.add(new ModeloRobot(
                                    robotListData.optString("robotId", ""),
                                    robotListData.optString("robotCode", ""),
                                    robotListData.optString("mftCode", ""),
                                    robotListData.optString("robotName", ""),
                                    robotListData.optString("robotModel", ""),
                                    robotListData.optString("appVersion", ""),
                                    robotListData.optString("city", ""),
                                    robotListData.optInt("onlineStatus", 0),
                                    robotListData.optInt("power", 0),
                                    robotListData.optInt("onlineType", 0),
                                    modeloRobotStatus
                            ));
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Log.e("obtenerDatos: ", e.toString());
                    }

                    // Runs after parsing whether it succeeded or not, so the rows show whatever
                    // was read.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorRobots.notifyDataSetChanged();
                },
                error ->
                {
                    // A network error leaves the list cleared, so the screen shows no robots.
                    DialogUtils.dismissProgressDialog(activity);
                    adaptadorRobots.notifyDataSetChanged();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("storeId", Admin_Menu.KeenonStoreID);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onNoteClick(int position)
    {
        // The position indexes modeloRobot, the list this activity's adapter displays.
        DialogMesas dialogMesas = new DialogMesas(modeloRobot.get(position));
        dialogMesas.setDialogoMesasKeenonListener(this);
        dialogMesas.show(getSupportFragmentManager(), "");
    }

    @Override
    public void Actualizar()
    {

    }
}
