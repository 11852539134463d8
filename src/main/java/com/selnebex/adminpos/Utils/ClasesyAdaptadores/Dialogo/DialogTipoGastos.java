/*
 * Shows a dialog for adding or renaming an expense type and passes the trimmed name to the
 * listener given through setListener, then closes. An empty starting name means add mode, and a
 * non-empty one prefills the field and switches the titles to modify.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.Objects;

public class DialogTipoGastos extends AppCompatDialogFragment {

    private Activity activity;
    private EditText retiro;
    /**
     * Must be set through setListener before Agregar is pressed, because the click handler calls
     * it without a null check.
     */
    private DialogTipoGastosListener listener;
    /**
     * Holds the starting name, where empty means add mode. The Agregar handler replaces it with
     * the entered text.
     */
    private String nombre;

    public DialogTipoGastos(String nombre) {
        this.nombre = nombre;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogTipoGastos() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_tipo_retiros, null);

        TextView titulo = view.findViewById(R.id.titulo);
        // In add mode the builder title is blank and only the header text says add; in modify mode
        // both say modify.
        if (nombre.isEmpty()) {
            builder.setView(view)
                    .setView(view)
                    .setTitle("");
            titulo.setText("A\u00f1adir tipo de Gasto");
        } else {
            builder.setView(view).setTitle("Modificar tipo de Gasto");
            titulo.setText("Modificar tipo de Gasto");
        }

        retiro = view.findViewById(R.id.descripcionRetiro);
        retiro.setText(nombre);

        Button Cancelar = view.findViewById(R.id.cancelar);
        Button Agregar = view.findViewById(R.id.agregarRetiro);
        TextView modifica = view.findViewById(R.id.modificable);

        modifica.setText("Tipo de gasto:");

        Cancelar.setOnClickListener(view1 -> dialogDismiss());
        Agregar.setOnClickListener(view12 -> {
            // Trimming makes a field holding only spaces count as empty, so it gets the toast and
            // the dialog stays open.
            nombre = retiro.getText().toString().trim();
            if (!nombre.isEmpty()) {
                // The listener receives the name before the dialog closes.
                listener.tipoRetiro(nombre);
                dialogDismiss();
            } else {
                Toast.makeText(activity, "El campo esta vac\u00edo", Toast.LENGTH_SHORT).show();
            }

        });

        AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * The check means a second tap, or a dialog that is already gone, does nothing.
     */
    private void dialogDismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    public interface DialogTipoGastosListener {

        void tipoRetiro(String retiro);

    }

    public void setListener(DialogTipoGastosListener listener) {
        this.listener = listener;
    }

}
