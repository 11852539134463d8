/*
 * Lets the user link one robot point to a restaurant table. A spinner lists the table descriptions
 * in the same order as the copied table list, so the selected index picks the table, and it starts
 * on the table already linked to the point. Accept posts the point id and that table's Mesa to the
 * server; on a reply that parses, the dialog shows the returned message, closes, and tells its
 * listener, which DialogMesas uses to reload tables and points.
 */
package com.selnebex.adminpos.Menu.Keenon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogCambiarMesa extends AppCompatDialogFragment implements AdaptadorRobotsMesas.OnNoteListener
{
    private Activity activity;
    /**
     * Own copy of the tables; the spinner index maps into this list.
     */
    private final ArrayList<ModeloMesas> mesasArrayList = new ArrayList<>();
    private final ModeloRobotPoint modeloRobotPoint;
    /**
     * Descriptions in the same order as mesasArrayList, so entry i here labels table i there.
     */
    private final ArrayList<String> mesasRestaurantes = new ArrayList<>();
    private DialogoCambiarMesasKeenonListener listener;
    private Spinner spinner;

    public DialogCambiarMesa(ModeloRobotPoint modeloRobotPoint, ArrayList<ModeloMesas> mesasArrayList)
    {
        this.modeloRobotPoint = modeloRobotPoint;
        this.mesasArrayList.addAll(mesasArrayList);

        for (int i = 0; i < mesasArrayList.size(); i++)
            mesasRestaurantes.add(mesasArrayList.get(i).getDescripcion());
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogCambiarMesa()
    {
        this(null, new ArrayList<>());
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
        View view = inflater.inflate(R.layout.dialog_robot_cambiar_mesas, null);

        builder.setView(view).setView(view).setTitle("");
        // Back presses and outside taps don't close the dialog; it is dismissed in the success
        // path of Insertar_Keenon_Point.
        setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button aceptar = view.findViewById(R.id.aceptar);
        spinner = view.findViewById(R.id.mesas);

        // The spinner's position is used directly as an index into mesasArrayList; e.g. with
        // tables M1 "Mesa 1" and M2 "Terraza", choosing "Terraza" sends mesa=M2.
        aceptar.setOnClickListener(v -> Insertar_Keenon_Point(modeloRobotPoint.getPointId(), mesasArrayList.get(spinner.getSelectedItemPosition()).getMesa()));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, mesasRestaurantes);
        spinner.setAdapter(adapter);

        // Preselects the first table whose KeenonPoint equals this point's id; if none matches,
        // the spinner stays on its first entry.
        for (int i = 0; i < mesasArrayList.size(); i++)
        {
            if(modeloRobotPoint.getPointId().equals(mesasArrayList.get(i).getKeenonPoint()))
            {
                spinner.setSelection(i);
                break;
            }
        }

        return dialog;
    }

    public void setDialogoCambiarMesasKeenonListener(DialogoCambiarMesasKeenonListener listener)
    {
        this.listener = listener;
    }

    private void Insertar_Keenon_Point(String KeenonPoint, String IdMesa)
    {
        String url = "https://www.tiendas-demo.example/wbs/Insertar_Keenon_Point.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response ->
                {
                    try
                    {
                        // If the reply holds several entries, only the last Mensaje is shown; an
                        // empty Mesas array shows an empty toast.
                        String NombreMesa = "";

                        JSONObject jsonRespuesta = new JSONObject(response);
                        JSONArray mesas = jsonRespuesta.getJSONArray("Mesas");
                        for (int i = 0; i < mesas.length(); i++)
                        {
                            JSONObject registros = mesas.getJSONObject(i);
                            NombreMesa = registros.optString("Mensaje");
                        }

                        Toast.makeText(activity, NombreMesa, Toast.LENGTH_SHORT).show();

                        // getDialog can be null once the dialog is gone, so dismissing is guarded.
                        if(getDialog() != null)
                            getDialog().dismiss();

                        // The listener is optional; without one nothing reloads after a save.
                        if(listener != null)
                            listener.ActualizarDialogoCambiarMesasKeenonListener();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // A reply that isn't the expected JSON leaves the dialog open and tells no
                        // listener, so the user can try again.
                        Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();

                    }
                },
                error -> Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show())
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();
                // The table id goes as mesa and the point id as keenonpoint, along with
                // basedatos_aux from Admin_Menu.
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                parametros.put("keenonpoint", KeenonPoint);
                parametros.put("mesa", IdMesa);
                return parametros;
            }
        };

        // The request runs asynchronously; the response and error handlers above run when it
        // finishes.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onNoteClick(int position)
    {

    }

    public interface DialogoCambiarMesasKeenonListener {
        void ActualizarDialogoCambiarMesasKeenonListener();
    }
}
