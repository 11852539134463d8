/*
 * Shows a non-cancelable dialog that lets the user edit one staff record, pre-filled from
 * constructor values, and posts the edited fields to a remote PHP endpoint through the shared
 * Volley queue. onCreateDialog reads the database name from the host activity's intent, binds the
 * views, fills them through DatosPersonal, and wires the date picker and the two buttons. Saving
 * goes from ActualizarPersonal, which copies the views into the String fields and checks them, to
 * RecibirDatosPersonal, whose request reads those same fields when it builds its body. On a
 * successful reply the host, captured in onAttach as a Dialogo_Editar_PersonalListener, is told to
 * refresh and the dialog closes.
 */
package com.selnebex.adminpos.ApartadoRegistro.Personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Dialogo_Editar_Personal extends AppCompatDialogFragment {

    Activity activity;
    EditText idpersona, estado;
    /**
     * Values passed to the constructor for pre-filling, later overwritten with the edited view
     * contents so the request parameters can read them.
     */
    String Idpersona, Nombre, opciongenero, FechaNacimiento, Sueldo, Puesto, Telefono, Direccion, Estado;
    EditText nombre, fechanacimiento, sueldo, puesto, telefono, direccion;
    Spinner genero;
    String basedatos,Usuario;
    /**
     * Spinner choices; the incoming gender must match one of these exactly, case included, to be
     * preselected.
     */
    private String[] opciongeneroArray = {"Femenino", "Masculino"};
    Button registrar, cancelar;

    private DatePickerDialog dpd;
    private Calendar c1;

    private Dialogo_Editar_PersonalListener listener;

    public Dialogo_Editar_Personal() {
    }

    /**
     * Stores the record in instance fields; the no-argument constructor leaves them all null, so
     * the views start empty and the birth date shows "".
     */
    public Dialogo_Editar_Personal(String idpersona, String nombre, String fechanacimiento, String opciongenero, String sueldo, String puesto, String telefono, String direccion, String estado) {
        Idpersona = idpersona;
        Nombre = nombre;
        FechaNacimiento = fechanacimiento;
        this.opciongenero = opciongenero;
        Sueldo = sueldo;
        Puesto = puesto;
        Telefono = telefono;
        Direccion = direccion;
        Estado = estado;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialogo_editar_personal, null);

        // init runs before the views are bound because it only reads intent extras into basedatos
        // and Usuario.
        init(view);
        activity = getActivity();

        idpersona = (EditText)view.findViewById(R.id.idpersona);
        estado = (EditText)view.findViewById(R.id.estado);
        nombre = (EditText)view.findViewById(R.id.nombre);
        sueldo = (EditText) view.findViewById(R.id.sueldo);
        puesto = (EditText)view.findViewById(R.id.puesto);
        telefono = (EditText)view.findViewById(R.id.telefono);
        direccion = (EditText)view.findViewById(R.id.direccion);
        fechanacimiento = (EditText)view.findViewById(R.id.fechanacimiento);
        genero = (Spinner)view.findViewById(R.id.genero);
        registrar = (Button)view.findViewById(R.id.registrar);
        cancelar = (Button)view.findViewById(R.id.cancelar);

        // Must come after the findViewById calls, since DatosPersonal writes into those views.
        DatosPersonal();

        fechanacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Disabling the field while the picker is open stops repeated taps from
                    // stacking several pickers; it is re-enabled when a date is set or the picker
                    // is dismissed.
                    fechanacimiento.setEnabled(false);

                    // The picker opens on the current date rather than on the stored birth date.
                    c1 = Calendar.getInstance();
                    int mDay = c1.get(Calendar.DAY_OF_MONTH);
                    int mMonth = c1.get(Calendar.MONTH);
                    int mYear = c1.get(Calendar.YEAR);

                    dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // Formatear la fecha como yyyyMMdd (20240506)
                            String formattedDate = twoDigits(year) + twoDigits(month + 1) + twoDigits(day); // +1 porque los meses comienzan desde 0
                            fechanacimiento.setText(formattedDate);
                            fechanacimiento.setEnabled(true);
                        }
                    }, mYear, mMonth, mDay);

                    // Covers the cancel path, where onDateSet is never called and the field would
                    // otherwise stay disabled.
                    dpd.setOnDismissListener(d -> fechanacimiento.setEnabled(true));
                    dpd.show();
                } catch (Exception ignored) {
                }
            }

            // Método auxiliar para añadir un cero a la izquierda si el número es menor que 10
            private String twoDigits(int number) {
                // Pads single-digit values only, so a month index of 4 becomes 4 + 1 = 5, giving
                // "05", while 12 stays "12".
                return (number <= 9) ? ("0" + number) : String.valueOf(number);
            }
        });


        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, opciongeneroArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genero.setAdapter(adapter);

        // Buscar el índice de la opción deseada en el arreglo
        int indiceOpcionDeseada = -1;
        // Exact string match against the two choices; with no match the spinner keeps its first
        // item, "Femenino".
        for (int i = 0; i < opciongeneroArray.length; i++) {
            if (opciongeneroArray[i].equals(opciongenero)) {
                indiceOpcionDeseada = i;
                break;
            }
        }

        // Establecer la opción deseada como seleccionada
        if (indiceOpcionDeseada != -1) {
            genero.setSelection(indiceOpcionDeseada);
        }

        // Manejar eventos de clic del botón cancelar
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Manejar eventos de clic del botón guardar
        registrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActualizarPersonal();
            }
        });

        builder.setView(view);
        // Together with setCanceledOnTouchOutside, this makes the back key and outside taps
        // ignored, so the dialog closes only through the cancel button or a successful update.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }


    // Método para establecer los datos recibidos en los EditText
    public void DatosPersonal() {
        // Establecer los datos recibidos en los EditText correspondientes
        idpersona.setText(Idpersona);
        nombre.setText(Nombre);
        sueldo.setText(Sueldo);
        puesto.setText(Puesto);
        telefono.setText(Telefono);
        direccion.setText(Direccion);
        // The stored birth date arrives as a JSON object and is shown reformatted; if it cannot be
        // parsed the field shows an empty string.
        fechanacimiento.setText(formatearFechaDesdeJSON(FechaNacimiento));


        // Buscar el índice de la opción deseada en el arreglo
        int indiceOpcionDeseada = -1;
        for (int i = 0; i < opciongeneroArray.length; i++) {
            if (opciongeneroArray[i].equals(opciongenero)) {
                indiceOpcionDeseada = i;
                break;
            }
        }

        // Establecer la opción deseada como seleccionada
        if (indiceOpcionDeseada != -1) {
            genero.setSelection(indiceOpcionDeseada);
        }

    }

    private void ActualizarPersonal() {

        // Copies every view into the String fields first, because getParams reads those fields
        // later, when Volley builds the request body.
        Idpersona = idpersona.getText().toString();
        Nombre = nombre.getText().toString();
        Sueldo = sueldo.getText().toString();
        Puesto = puesto.getText().toString();
        Telefono = telefono.getText().toString();
        Direccion = direccion.getText().toString();
        FechaNacimiento = fechanacimiento.getText().toString();
        // Never null here, since the adapter always holds two items and a spinner with items
        // always has one selected.
        opciongenero = genero.getSelectedItem().toString();

        // Verificar si todos los campos requeridos están completos
        if (!Nombre.isEmpty() && !Sueldo.isEmpty() ) {
            RecibirDatosPersonal();
        } else {
            Toast.makeText(getContext(), "No Estan Completos los Campos Requeridos", Toast.LENGTH_SHORT).show();
        }
    }

    public void init(View v) {
        // Recuperar la base de datos y el usuario desde el intent
        Bundle bundle = getActivity().getIntent().getExtras();
        // Expects the host activity's intent to carry extras; with no extras bundle, getString is
        // called on null and throws.
        basedatos = bundle.getString("basedatos");
        Usuario = bundle.getString("usuario");
    }

    private void RecibirDatosPersonal() {
        StringRequest requestPersonal = new StringRequest(Request.Method.POST, "https://www.panel-pos.example/wbs/datos_personal.php", response -> {

            try {
                JSONObject jsonObject = new JSONObject(response.toString().trim());
                // A reply counts as successful only when it parses as JSON and holds a "Personal"
                // array; the array's contents are not used.
                jsonObject.getJSONArray("Personal");
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Error al actualizar el personal", Toast.LENGTH_SHORT).show();
                return;
            }

            // Personal actualizado correctamente
            Toast.makeText(getContext(), "Personal Actualizado Correctamente", Toast.LENGTH_SHORT).show();

            // Lets the host reload its list before the dialog is dismissed.
            listener.refrescarEditar();

            // Cerrar el diálogo después de la actualización
            getDialog().dismiss();

        }, error -> {
            Toast.makeText(activity, "Error al actualizar el personal", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("PersonaID", Idpersona);
                params.put("Nombre", Nombre);
                params.put("Genero", opciongenero);
                params.put("SueldoBase", Sueldo);
                params.put("Puesto", Puesto);
                params.put("Telefono", Telefono);
                params.put("Direccion", Direccion);
                params.put("BaseDatos", basedatos);
                params.put("FechaNacimiento",FechaNacimiento);
                return params;
            }
        };

        // Clase Singleton que se encarga de hacer la petición al servidor Volley
        VolleySingleton.getInstance(activity).addToRequestQueue(requestPersonal);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e("Dialogo_Editar_Personal", "Contexto recibido: " + context.getClass().getSimpleName());
        try {
            // The host activity must implement the listener interface; any other context makes
            // attaching fail with a ClassCastException.
            listener = (Dialogo_Editar_PersonalListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString().trim()
                    + " debe implementar DialogoAgregarPersonalListener");
        }
    }
    public interface Dialogo_Editar_PersonalListener {
        void refrescarEditar();
    }

    /**
     * Turns a value such as an object whose "date" key holds "yyyy-MM-dd HH:mm:ss.SSS" text into
     * "yyyy-MM-dd" by parsing and reformatting; null, malformed JSON, a missing key or a
     * non-matching pattern all return "".
     */
    public String formatearFechaDesdeJSON(String jsonFecha) {
        try {
            // Parsear el JSON
            JSONObject jsonObject = new JSONObject(jsonFecha);
            String fechaString = jsonObject.getString("date");

            // Convertir la cadena de fecha a un objeto Date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date fecha = sdf.parse(fechaString);

            // Formatear la fecha al nuevo formato
            SimpleDateFormat nuevoFormato = new SimpleDateFormat("yyyy-MM-dd");
            return nuevoFormato.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
