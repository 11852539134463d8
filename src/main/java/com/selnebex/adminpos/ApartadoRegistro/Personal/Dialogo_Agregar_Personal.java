/*
 * Builds a modal form for creating a personnel record and submits it to a web service.
 * onCreateDialog inflates the form, reads the database and user names from the host activity's
 * intent through init, and wires a date picker, a gender spinner and the two buttons. Registrar
 * runs AgregarPersonal, which copies the inputs into string fields and, when the four required
 * ones are filled, sends a Volley POST via RecibirDatosPersonal. The response's "Resultado" values
 * decide between a duplicate message and success. On success the form is cleared, refrescar is
 * called on the host activity captured in onAttach, and the dialog closes.
 */
package com.selnebex.adminpos.ApartadoRegistro.Personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialogo_Agregar_Personal extends AppCompatDialogFragment {
    /**
     * A snapshot of the inputs taken at submit time; getParams reads these fields when Volley
     * builds the request body, not the views.
     */
    String Idpersona, Estado, Nombre, Sueldo, Puesto, Telefono, Direccion, FechaNacimiento, Usuario, basedatos, opciongenero, respuesta;
    // controles de diseño
    EditText idpersona, estado, nombre, sueldo, puesto, telefono, direccion, fecha;
    Button registrar, cancelar;
    Spinner genero;
    // variables diseño
    Activity activity;
    /**
     * Static list shared across instances; it is cleared and refilled on each response, then
     * turned into text for the result check.
     */
    public static ArrayList<String> serviciollenar = new ArrayList<>();
    //variables de fecha
    private Calendar c1;
    private DatePickerDialog dpd;
    /**
     * Written into the date field at creation, so the field starts empty until a date is picked.
     */
    String fecha_seleccionada = "";

    // Opciones genero
    private String[] opciongeneroArray = {"Femenino", "Masculino"};

//------------------------------------------------------------------------------------------------------------------------------------------------//

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogo_crear_personal, null);
        init(view);
        activity = getActivity();
        //------------------------------------------------------------------------------------------------------------------------------------------------//
        // controles de diseño
        idpersona = view.findViewById(R.id.idpersonaa);
        estado = view.findViewById(R.id.estado);
        nombre = view.findViewById(R.id.nombre);
        sueldo = view.findViewById(R.id.sueldo);
        puesto = view.findViewById(R.id.puesto);
        telefono = view.findViewById(R.id.telefono);
        direccion = view.findViewById(R.id.direccion);
        fecha = view.findViewById(R.id.fechanacimiento);
        genero = view.findViewById(R.id.genero);
        registrar = view.findViewById(R.id.registrar);
        cancelar = view.findViewById(R.id.cancelar);
        fecha.setText(fecha_seleccionada);
        //fecha
        fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //datepicker
                    fecha.setEnabled(false);
                    c1 = Calendar.getInstance();
                    int day = c1.get(Calendar.DAY_OF_MONTH);
                    int month = c1.get(Calendar.MONTH);
                    int year = c1.get(Calendar.YEAR);
                    // date picker dialog
                    dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Produces yyyyMMdd with no separators; the picker's month is 0-based,
                            // hence +1. For example, 7 May 1990 gives year 1990, monthOfYear 4 and
                            // dayOfMonth 7, which becomes "1990"+"05"+"07" = "19900507".
                            fecha.setText(twoDigits(year)  + twoDigits(monthOfYear + 1)   + twoDigits(dayOfMonth));
                            fecha.setEnabled(true);
                        }
                        private String twoDigits(int n) {
                            // Pads only 0 to 9 with a leading zero; a four-digit year passes
                            // through unchanged.
                            return (n <= 9) ? ("0" + n) : String.valueOf(n);
                        }
                    }, year, month, day);
                    dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            fecha.setEnabled(true);
                        }
                    });
                    dpd.show();
                } catch (Exception e) {
                }


            }
        });
        //--//
        ArrayAdapter<String> generoAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, opciongeneroArray);
        generoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genero.setAdapter(generoAdapter);
        // Preselects the stored gender if it matches an option. On first creation opciongenero is
        // null, equals() is false for both entries, posicion stays -1, and the spinner shows its
        // first item, "Femenino".
        int posicion = -1;
        for (int i = 0; i < opciongeneroArray.length; i++) {
            if (opciongeneroArray[i].equals(opciongenero)) {
                posicion = i;
                break;
            }
        }
        if (posicion != -1) {
            genero.setSelection(posicion);
        }
        //------------------------------------------------------------------------------------------------------------------------------------------------//

        // cancelar
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // registrar
        registrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgregarPersonal();
            }
        });

        //------------------------------------------------------------------------------------------------------------------------------------------------//

        builder.setView(view);
        // With both settings, back presses and taps outside do not close the form; only Cancelar
        // or a successful save does.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    //------------------------------------------------------------------------------------------------------------------------------------------------//


    private void AgregarPersonal() {
        Idpersona = idpersona.getText().toString();
        Estado = estado.getText().toString();
        Nombre = nombre.getText().toString();
        Sueldo = sueldo.getText().toString();
        Puesto = puesto.getText().toString();
        Telefono = telefono.getText().toString();
        Direccion = direccion.getText().toString();
        FechaNacimiento = fecha.getText().toString();
        // The spinner adapter always holds two items, so a selection exists here.
        opciongenero = genero.getSelectedItem().toString();

        // Only these four fields are required; the address, birth date, id and estado are sent
        // even when empty.
        if (Nombre.isEmpty() || Sueldo.isEmpty() || Puesto.isEmpty() || Telefono.isEmpty()) {
            Toast.makeText(getContext(), "No Estan Completos los Campos Requeridos", Toast.LENGTH_SHORT).show();
        } else {
            RecibirDatosPersonal();
        }
    }

    private void Limpiar() {
        // Limpiar clears the typed fields but leaves the birth date and spinner as they are; it
        // runs only on success, just before the dialog is dismissed.
        Idpersona = idpersona.getText().toString();
        Estado = estado.getText().toString();
        nombre.setText("");
        sueldo.setText("");
        puesto.setText("");
        telefono.setText("");
        direccion.setText("");
        opciongenero = genero.getSelectedItem().toString();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------//
    public void init(View view) {
        // The host activity's intent must carry extras, as in ActivityPersonal.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        Usuario = getActivity().getIntent().getExtras().getString("usuario");
    }

    public interface DialogoAgregarPersonalListener {
        void refrescar();
    }

    private void RecibirDatosPersonal() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.ejemplo-pos.example/wbs/crea_personal.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    response = response.trim();
                    // Expects {"personal":[{"Resultado":...}, ...]}. String.valueOf on the list
                    // yields text such as "[a, b]", so a duplicate is detected only when the array
                    // holds exactly one result equal to "Usuario Existente". Any other content,
                    // including an empty array ("[]"), is treated as success.
                    JSONObject jsonObject = new JSONObject(response.toString().trim());
                    JSONArray json = jsonObject.getJSONArray("personal");
                    serviciollenar.clear();
                    for (int i = 0; i < json.length(); i++) {
                        serviciollenar.add(json.getJSONObject(i).getString("Resultado"));
                    }
                    respuesta = String.valueOf(serviciollenar);
                    if (respuesta.equals("[Usuario Existente]")) {
                        Toast.makeText(activity, "Usuario Existente", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Personal Agregado Correctamente", Toast.LENGTH_SHORT).show();
                        Limpiar();
                        // listener was set in onAttach, which runs before the dialog can be shown
                        // and submitted.
                        listener.refrescar();
                        getDialog().dismiss();
                    }

                } catch (JSONException e) {
                    // On a malformed response the form stays open with its entries, so the user
                    // can retry.
                    Toast.makeText(getActivity(), "Ocurrio Un Error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors only show a message; the form and its entries are kept.
                Toast.makeText(activity, "Ocurrio Un Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("PersonaID", Idpersona);
                params.put("Nombre", Nombre);
                params.put("Genero", opciongenero);
                params.put("SueldoBase", Sueldo);
                params.put("Puesto", Puesto);
                params.put("Telefono", Telefono);
                params.put("Direccion", Direccion);
                params.put("BaseDatos", basedatos);
                params.put("Estado", Estado);
                params.put("FechaNacimiento", FechaNacimiento);
                return params;
            }
        };
        // Enqueued asynchronously; Volley delivers the response and error callbacks on the main
        // thread, so the toasts and dismiss calls run there.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------//
    private DialogoAgregarPersonalListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.e("Dialogo_Agregar_Personal", "Contexto recibido: " + context.getClass().getSimpleName());

        try {
            // The host must implement DialogoAgregarPersonalListener, as ActivityPersonal does;
            // otherwise the cast fails and is rethrown with a message naming the context.
            listener = (DialogoAgregarPersonalListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString().trim() + " debe implementar DialogoAgregarPersonalListener");
        }
    }
}
