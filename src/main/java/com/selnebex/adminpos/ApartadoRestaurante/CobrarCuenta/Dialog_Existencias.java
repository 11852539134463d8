/*
 * Shows two texts, a title and a result message, in a transparent dialog with one button that
 * closes it; both texts are given to the constructor and never change.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

public class Dialog_Existencias extends AppCompatDialogFragment {
    /**
     * Final, so only a constructor can set the text; the no-argument form sets both fields to
     * null.
     */
    private final String Respuesta;
    private final String Titulo;

    public Dialog_Existencias(String respuesta, String titulo) {
        Respuesta = respuesta;
        Titulo = titulo;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public Dialog_Existencias() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialogo_existencias, null);

        builder.setView(view)
                .setView(view)
                .setTitle("");
        AlertDialog dialog = builder.create();
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titulo = view.findViewById(R.id.titulo);
        Button agregar = view.findViewById(R.id.agregar);
        TextView texto = view.findViewById(R.id.resultado);

        // Shown as given; the layout's button is the only control and just dismisses the dialog.
        titulo.setText(Titulo);
        texto.setText(Respuesta);
        agregar.setOnClickListener(view1 -> getDialog().dismiss());

        return dialog;
    }
}
