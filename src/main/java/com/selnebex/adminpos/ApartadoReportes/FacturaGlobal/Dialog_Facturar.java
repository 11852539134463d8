/*
 * Shows a dialog with a title and a result text that the user can close only with its button. The
 * title and text come from the two-argument constructor and are saved to the instance-state
 * bundle. When the framework recreates the dialog through the no-argument constructor,
 * onCreateDialog restores them from that bundle before filling the views.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;

public class Dialog_Facturar extends AppCompatDialogFragment {
    private String Respuesta;
    private String Titulo;

    /**
     * Needed so the framework can recreate the fragment; the fields are then filled from the saved
     * bundle.
     */
    public Dialog_Facturar() {
    }

    public Dialog_Facturar(String respuesta, String titulo) {
        this.Respuesta = respuesta;
        this.Titulo = titulo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the fields before the views are filled, so a rotated dialog shows the same
        // title and text.
        if (savedInstanceState != null) {
            Respuesta = savedInstanceState.getString("Respuesta");
            Titulo = savedInstanceState.getString("Titulo");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogo_facturar, null);
        builder.setView(view).setView(view).setTitle("");
        builder.setCancelable(false);
        // Both the builder and the fragment are made non-cancellable, so the back key and touches
        // outside do not close the dialog; only the button does.
        this.setCancelable(false);
        AlertDialog AD = builder.create();
        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        AD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitulo = (TextView) view.findViewById(R.id.titulo);
        txtTitulo.setText(Titulo);

        Button Agregar = (Button) view.findViewById(R.id.agregar);
        TextView textoCopiable = (TextView) view.findViewById(R.id.resultado);

        textoCopiable.setText(Respuesta);


        Agregar.setOnClickListener(v -> {
            // getDialog() returns the AlertDialog built above, so this closes this dialog.
            getDialog().dismiss();
        });

        return AD;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Respuesta", Respuesta);
        outState.putString("Titulo", Titulo);
    }
}
