/*
 * A form for a new delivery address that requires street and colonia. On accept it builds a
 * ModeloDireccion and passes it to the listener set through setDialogAgregarDireccionListener,
 * then closes. Cancel closes without a callback, and a touch outside does not close the dialog.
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
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogoAgregarDireccion extends AppCompatDialogFragment {

    /**
     * Must be set before the accept button is pressed, because InsertarDireccion is called on it
     * without a null check.
     */
    private DialogAgregarDireccionListener listener;
    private Activity activity;
    private EditText Calle;

    private EditText NumI;
    private EditText NumE;
    private EditText calles;
    private EditText colonia;
    private EditText delegacion;
    private EditText cp;
    private EditText referencia;

    private ModeloDireccion modeloDireccion;

    /** The system recreates the dialog without its listener: onCreate closes it. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialogo_agregar_direccion, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Agregar Direccion")
                .setView(view);

        Button aceptar = view.findViewById(R.id.aceptar);
        Button cancelar = view.findViewById(R.id.cancelar);
        Calle = view.findViewById(R.id.domicilio);
        NumI = view.findViewById(R.id.NumI);
        NumE = view.findViewById(R.id.NumE);
        calles = view.findViewById(R.id.calles);
        colonia = view.findViewById(R.id.colonia);
        delegacion = view.findViewById(R.id.delegacion);
        cp = view.findViewById(R.id.cp);
        referencia = view.findViewById(R.id.referencia);

        aceptar.setOnClickListener(v -> {

            // Only street and colonia are required; every other field may be passed on as an empty
            // string.
            if (Herramientas.getTextET(Calle).isEmpty() || Herramientas.getTextET(colonia).isEmpty()) {
                Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
            } else {
                // A new address carries id "0" and selection 0. The arguments follow
                // ModeloDireccion's order, with municipality before postal code and cross streets
                // after it. The last argument parses the current database id as an int, so a
                // non-numeric basedatos_aux throws NumberFormatException inside this click
                // handler.
                modeloDireccion = new ModeloDireccion("0", Herramientas.getTextET(Calle),
                        Herramientas.getTextET(NumI), Herramientas.getTextET(NumE),
                        Herramientas.getTextET(colonia), Herramientas.getTextET(delegacion),
                        Herramientas.getTextET(cp), Herramientas.getTextET(calles),
                        Herramientas.getTextET(referencia), 0,
                        Integer.parseInt(Admin_Menu.basedatos_aux));

                listener.InsertarDireccion(modeloDireccion);
                // Closes only after the listener has the address, so the caller's insert request
                // is already started when the form goes away.
                dialogDismiss();
            }
        });
        cancelar.setOnClickListener(v -> dialogDismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return  alertDialog;
    }

    public interface DialogAgregarDireccionListener {
        void InsertarDireccion(ModeloDireccion modeloDireccion);
    }

    public void setDialogAgregarDireccionListener(DialogAgregarDireccionListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses only when a dialog exists and is showing, so a second call after closing does
     * nothing.
     */
    private void dialogDismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }
}
