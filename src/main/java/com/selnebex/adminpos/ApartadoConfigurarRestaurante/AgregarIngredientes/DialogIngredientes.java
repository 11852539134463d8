/*
 * Shows a form dialog that creates or edits a restaurant ingredient and posts the result to a web
 * service. The constructor turns the caller's string values into typed fields. A non-empty name
 * selects edit mode. onCreateDialog builds the layout, fills three spinners from parallel name and
 * id lists, and pre-selects the current values. Pressing accept checks the required fields.
 * AgregarModificarIngrediente then sends the form as POST parameters read from the widgets, and
 * hands the server's message to the listener set through setDialogIngredientesListener.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogIngredientes extends AppCompatDialogFragment {

    /**
     * Parsed from text in the constructor and sent back unchanged as the ID parameter.
     */
    private final int ingrediente;
    private final int medida;
    /**
     * Parsed with Float.parseFloat and widened to double, so a stock of "10" later shows as "10.0"
     * in the field.
     */
    private final double existencia;
    private final String nombre;
    private final String fecha;
    private final String usuario;
    private final String basedatos;
    private final String nombreMedida;
    private final String ExistenciaMinima;
    private final String clasificacion;
    private final String tipoIngrediente;
    /**
     * Parallel to nombresTipo: index i holds the code sent for the spinner entry at position i.
     * Both lists are filled in onCreateDialog.
     */
    private final ArrayList<String> idTipo = new ArrayList<>();
    private final ArrayList<String> nombresTipo = new ArrayList<>();
    /**
     * Descriptions of listaClasificaciones in the same order, so one spinner position indexes both
     * lists.
     */
    private final ArrayList<String> listaClasificacionesDescripcion = new ArrayList<>();
    private EditText nombreET, existenciaET;
    private EditText existenciaIngredientesminima;
    private TextView costoIngredientes, titulo;
    private Spinner medidaS, tipoIngredientes;
    private Button aceptar, cancelar;
    private CheckBox chk_inventariar, chk_activo;
    private DialogIngredientes_Listener listener;
    private ArrayAdapter<String> adapterspinner;
    /**
     * Measure ids and names in matching order. The constructor replaces these empty lists with the
     * caller's lists.
     */
    private ArrayList<String> idMedidas = new ArrayList<>();
    private ArrayList<String> nombresMedidas = new ArrayList<>();
    /**
     * Only the exact string "1" sets these flags. "0", "true" or any other value leaves them
     * false.
     */
    private boolean activo = false;
    private boolean inventariar = false;
    /**
     * Message from the last element of the server reply. It stays null if the reply's array is
     * empty on the first request.
     */
    private String devuelve;
    final private String costoIngrediente;
    final private ArrayList<ModeloClasificaciones> listaClasificaciones;
    private Spinner SplistaClasificaciones;
    private Activity activity;

    /**
     * Numeric arguments must be parseable text, or a NumberFormatException is thrown here:
     * ingrediente and medida as integers, existencia as a decimal. An empty nombre means create
     * mode; any other value means edit mode.
     */
    public DialogIngredientes(String ingrediente, String clasificacion, String existencia, String costoIngrediente, String medida, String nombre, String fecha,
                              String activo, String inventariar, String usuario, String basedatos, String nombreMedida, ArrayList<String> idMedidas,
                              ArrayList<String> nombresMedidas, ArrayList<ModeloClasificaciones> listaClasificaciones, String existenciaIngredientesminima,
                              String tipoIngrediente) {

        this.ingrediente = Integer.parseInt(ingrediente);
        this.medida = Integer.parseInt(medida);
        this.existencia = Float.parseFloat(existencia);
        this.nombre = nombre;
        this.fecha = fecha;
        this.usuario = usuario;
        this.basedatos = basedatos;
        this.nombreMedida = nombreMedida;
        this.idMedidas = idMedidas;
        this.ExistenciaMinima = existenciaIngredientesminima;
        this.nombresMedidas = nombresMedidas;
        this.costoIngrediente = costoIngrediente;
        this.listaClasificaciones = listaClasificaciones;
        this.clasificacion = clasificacion;
        this.tipoIngrediente = tipoIngrediente;
        // Copies the descriptions out so the spinner adapter shows them in the same order as the
        // models.
        for(int x = 0; x<listaClasificaciones.size();x++){
            this.listaClasificacionesDescripcion.add(listaClasificaciones.get(x).getDescripcion());
        }

        if (activo.equals("1")) {
            this.activo = true;
        }
        if (inventariar.equals("1")) {
            this.inventariar = true;
        }

    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogIngredientes() {
        this("0", "0", "0", "", "0", "", "", "1", "1", "", "", "", null, null, new ArrayList<>(), "", "0");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_ingredientes, null, false);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(view)
                .create();

        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Held for VolleySingleton when the request is queued.
        activity = getActivity();

        aceptar = view.findViewById(R.id.aceptar);
        cancelar = view.findViewById(R.id.cancelar);

        nombreET = view.findViewById(R.id.nombreIngredeientes);
        existenciaET = view.findViewById(R.id.existenciaIngredientes);
        existenciaIngredientesminima = view.findViewById(R.id.existenciaIngredientesminima);
        costoIngredientes = view.findViewById(R.id.costoIngredientes);
        medidaS = view.findViewById(R.id.medidaIngredientes);
        tipoIngredientes = view.findViewById(R.id.tipoIngredientes);

        titulo = view.findViewById(R.id.titulo);
        chk_activo = view.findViewById(R.id.chk_activo);
        chk_inventariar = view.findViewById(R.id.chk_inventariar);
        SplistaClasificaciones = view.findViewById(R.id.clasificacionIngredientes);

        chk_activo.setChecked(activo);
        chk_inventariar.setChecked(inventariar);

        // The minimum stock field is editable only while the inventory box is checked, both at
        // start and after each toggle.
        existenciaIngredientesminima.setEnabled(chk_inventariar.isChecked());
        chk_inventariar.setOnCheckedChangeListener((buttonView, isChecked) -> existenciaIngredientesminima.setEnabled(isChecked));


        // Type codes and labels are added in matching order. getParams sends the code at the
        // chosen position.
        idTipo.add("0");
        nombresTipo.add("base");

        idTipo.add("1");
        nombresTipo.add("remove");

        idTipo.add("2");
        nombresTipo.add("add");

        adapterspinner = new ArrayAdapter<>(getActivity(), R.layout.spinner_new_adap, nombresTipo);
        tipoIngredientes.setAdapter(adapterspinner);

        // The same field is reused for each new adapter; each spinner keeps the adapter it was
        // given.
        adapterspinner = new ArrayAdapter<>(getActivity(), R.layout.spinner_new_adap, nombresMedidas);
        medidaS.setAdapter(adapterspinner);


        adapterspinner = new ArrayAdapter<>(getActivity(), R.layout.spinner_new_adap, listaClasificacionesDescripcion);
        SplistaClasificaciones.setAdapter(adapterspinner);


        if (!nombre.isEmpty()) {
            nombreET.setText(nombre);
            // Stock is shown but locked, so an edit sends the stock text as loaded, e.g. 10 shown
            // and sent as "10.0".
            existenciaET.setText("" + existencia);
            existenciaET.setEnabled(false);
            aceptar.setText("Modificar");
            existenciaIngredientesminima.setText(ExistenciaMinima);
            titulo.setText("Modificar Ingrediente");
            // Maps the type code to its spinner position, e.g. "2" selects index 2, labelled
            // "add".
            tipoIngredientes.setSelection(idTipo.indexOf(tipoIngrediente));

            // Ids are compared as text, so a medida of 5 matches the entry "5". With no match the
            // spinner stays on its first entry.
            for (int x = 0; x < idMedidas.size(); x++) {
                if (idMedidas.get(x).equals("" + medida)) {
                    medidaS.setSelection(x);
                    break;
                }
            }

            costoIngredientes.setText(costoIngrediente);

            // Classification ids are compared as strings against each model's getID.
            for (int x = 0; x < listaClasificaciones.size(); x++) {
                if (clasificacion.equals(listaClasificaciones.get(x).getID())) {
                    SplistaClasificaciones.setSelection(x);
                    break;
                }
            }

        } else {
            titulo.setText("Crear Ingrediente");
        }

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only name, stock and cost are required; the minimum stock may be left blank.
                if (existenciaET.getText().toString().isEmpty() || costoIngredientes.getText().toString().isEmpty() ||
                        nombreET.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Porfavor rellene los campos", Toast.LENGTH_SHORT).show();
                } else {

                    AgregarModificarIngrediente();
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return dialog;
    }

    /**
     * Must be called before a reply arrives, because the reply handler calls the listener
     * directly.
     */
    public void setDialogIngredientesListener(DialogIngredientes_Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the server's message after a save succeeds.
     */
    public interface DialogIngredientes_Listener {
        void refrescarlista(String devuelve);
    }

    /**
     * Posts the form to the service. Volley calls getParams when building the body, so the values
     * sent are the widget states at that moment.
     */
    private void AgregarModificarIngrediente() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pos-service.example/wbs/AgregarModificarIngrediente.php",
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Ingrediente");
                        // Keeps only the message of the last element in the Ingrediente array.
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(x);
                            devuelve = jsonObject2.getString("Mensaje");
                        }
                        // The listener gets the message before the dialog closes. getDialog may
                        // return null if the fragment is already gone, hence the check.
                        listener.refrescarlista(devuelve);
                        Dialog dialogActual = getDialog();
                        if (dialogActual != null) {
                            dialogActual.dismiss();
                        }
                    } catch (JSONException e) {
                        Log.e("AgregarModificarIngrediente: ", e.toString());
                    }
                }, error -> Log.e("AgregarModificarIngrediente: ", error.toString())) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                String chk_inventariarS = "0";
                String chk_activoS = "0";

                if (chk_inventariar.isChecked()) {
                    chk_inventariarS = "1";
                }
                if (chk_activo.isChecked()) {
                    chk_activoS = "1";
                }

                params.put("ID", ingrediente + "");
                params.put("Descripcion", nombreET.getText().toString().trim());
                // Each spinner position indexes its parallel id list, e.g. position 1 of the type
                // spinner sends "1".
                params.put("TipoIngrediente", idTipo.get(tipoIngredientes.getSelectedItemPosition()));
                params.put("Activo", chk_activoS);
                params.put("Inventariar", chk_inventariarS);
                params.put("UnidadMedida", idMedidas.get(medidaS.getSelectedItemPosition()));
                params.put("Existencia", existenciaET.getText().toString().trim());
                params.put("Costo", costoIngredientes.getText().toString().trim());
                // Sends the selected classification's id, not the description shown in the
                // spinner.
                params.put("Clasificacion", listaClasificaciones.get(SplistaClasificaciones.getSelectedItemPosition()).getID());
                params.put("BaseDatos", basedatos);
                params.put("ExistenciaMinima", existenciaIngredientesminima.getText().toString().trim());

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
