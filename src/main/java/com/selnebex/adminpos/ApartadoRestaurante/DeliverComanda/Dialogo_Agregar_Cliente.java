/*
 * Registers a delivery customer through a dialog form. The form reads the database name and user
 * from the hosting activity's intent extras, prefills the phone from the fragment arguments, and
 * copies the name into the alias field while the user types. When the user presses Register, it
 * checks that name and phone are filled, then posts every field as form parameters to a web
 * service through the shared Volley queue. On a success response it shows a toast, asks the
 * listener to refresh its customer list and closes itself. On an error it only shows a toast and
 * stays open with the entered values.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class Dialogo_Agregar_Cliente extends AppCompatDialogFragment {


    /**
     * The alias field is written by the name watcher. The request reads the snapshot strings
     * below, not these views.
     */
    private EditText nombre, domicilio, NumI, NumE, calles, colonia, delegacion, cp, referencia, telefono, alias;
    private String basedatos, Usuario;
    private Activity activity;
    /**
     * These hold the values captured at the most recent Register press. getParams reads them when
     * Volley builds the request body.
     */
    private String numI, numE, domic, col, nomb, deleg, codigo, calless, ref, s_edtFolio, s_edtCoigoQr, telefonoo;

    private DialogoAgregarClienteListener listener;

    /**
     * The code that shows this dialog implements this. It is called once per successful response,
     * just before the dialog closes.
     */
    public interface DialogoAgregarClienteListener {
        void refrescarListaClientes();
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
        // This activity supplies the inflater, the intent extras, the toasts, the progress dialog
        // and the Volley queue for every later step.
        activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogo_crear_cliente, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("")
                .setView(view);

        // init reads from activity, so it must run after the assignment above.
        init();


        // Obtener el teléfono del cliente desde los argumentos
        String telefonoDialogo = getArguments().getString("telefono", "");

        // Inicializar Views usando findViewById
        nombre = view.findViewById(R.id.nombre);
        domicilio = view.findViewById(R.id.domicilio);
        NumI = view.findViewById(R.id.NumI);
        NumE = view.findViewById(R.id.NumE);
        calles = view.findViewById(R.id.calles);
        colonia = view.findViewById(R.id.colonia);
        delegacion = view.findViewById(R.id.delegacion);
        cp = view.findViewById(R.id.cp);
        referencia = view.findViewById(R.id.referencia);
        alias = view.findViewById(R.id.alias);
        telefono = view.findViewById(R.id.telefono); // Inicializar telefono antes de usarlo
        // When the argument is absent the field starts empty, and the required-field check then
        // blocks sending until a phone is typed.
        telefono.setText(telefonoDialogo);
        Button Registrar = view.findViewById(R.id.registrar);

        // Every change to the name overwrites the alias, so a hand-edited alias is replaced on the
        // next keystroke in the name field.
        nombre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No es necesario
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No es necesario
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Actualizar el texto del EditText 'alias' con el texto del EditText 'nombre'
                alias.setText(s.toString());
            }
        });

        Registrar.setOnClickListener(v -> AgregarCliente());


        AlertDialog dialog = builder.create();
        // Only taps outside the dialog are blocked from closing it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;


    }

    /**
     * Only name and phone are required; every address field may be empty and is sent as read.
     */
    private void AgregarCliente() {
        // Empresa is always sent as "0" and codigoBarras as a single space.
        s_edtFolio = "0";
        nomb = Herramientas.getTextET(nombre);
        domic = Herramientas.getTextET(domicilio);
        numI = Herramientas.getTextET(NumI);
        numE = Herramientas.getTextET(NumE);
        calless = Herramientas.getTextET(calles);
        col = Herramientas.getTextET(colonia);
        deleg = Herramientas.getTextET(delegacion);
        codigo = Herramientas.getTextET(cp);
        ref = Herramientas.getTextET(referencia);
        s_edtCoigoQr = " ";
        // The phone is trimmed here, so a phone made only of spaces counts as empty and is
        // rejected.
        telefonoo = telefono.getText().toString().trim();

        if (nomb.isEmpty() || telefonoo.isEmpty()) {

            Toast.makeText(activity, "No Estan Completos los Campos Requeridos", Toast.LENGTH_SHORT).show();
        } else {
            RecibirDatosCliente();
        }
    }


    /**
     * Reads the database name and user from the hosting activity's intent. onCreateDialog calls it
     * each time the dialog is built.
     */
    public void init(){

        basedatos = activity.getIntent().getExtras().getString("basedatos");
        Usuario = activity.getIntent().getExtras().getString("usuario");

    }

    /**
     * The progress dialog is shown before the request is queued, and each callback dismisses it,
     * so it closes on both success and failure.
     */
    private void RecibirDatosCliente(){

        String URL = "https://www.servidorpos.example/wbs/crea_cliente_reparto.php";

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest request = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The progress dialog is dismissed first so it does not stay on screen after the
                // form closes.
                DialogUtils.dismissProgressDialog(activity);

                // Any successful HTTP response counts as a created customer; the response body is
                // not read.
                Toast.makeText(activity, "Cliente Agregado Correctamente", Toast.LENGTH_SHORT).show();
                listener.refrescarListaClientes();
                dialogDismiss();

            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog(activity);
                // The form is left open with its values, so pressing Register again resends the
                // same data.
                Toast.makeText(activity, "Ocurrio Un Error", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Several parameters share one source: the name fills Alias, Representante and
                // Nombre, and the delegation fills both Fis_Localidad and Fis_Municipio.
                Map<String, String> params = new HashMap<>();
                params.put("Empresa", s_edtFolio);
                params.put("Alias", nomb); // PEDIR NOMBRE DEL CLIENTE
                params.put("Representante", nomb);
                params.put("Telefono", telefonoo); // TELEFONO DEL CLIENTE
                params.put("Fis_Calle", domic); // EL DOMICILIO
                params.put("Fis_NoExterior", numE);
                params.put("Fis_Colonia", col);
                params.put("Fis_CodigoPostal", codigo);
                params.put("Fis_Localidad", deleg);
                params.put("Fis_Municipio", deleg);
                params.put("Creo", Usuario);
                params.put("Nombre", nomb);
                params.put("Entre_Calles", calless);
                params.put("Referencia", ref);
                params.put("Fis_NoInterior", numI);
                params.put("basedatos", basedatos);
                params.put("codigoBarras", s_edtCoigoQr);
                return params;
            }
        };

        // The request runs asynchronously, and Volley delivers both callbacks on the main thread.
        VolleySingleton.getInstance(activity).addToRequestQueue(request);

    }

    /**
     * Must be set before a success response arrives, because onResponse calls the listener.
     */
    public void setListener(DialogoAgregarClienteListener listener) {
        this.listener = listener;
    }
    /**
     * getDialog is checked because it can be null when the fragment has no dialog, and dismiss is
     * skipped when the dialog is not showing.
     */
    private void dialogDismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }


}
