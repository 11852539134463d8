/*
 * Builds a fixed alert with a title and a message. Its only button has no listener, so pressing it
 * just closes the dialog.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Tells the user that a search found nothing.
 */
public class Busqueda_Vacia extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The context comes from getActivity(), so the dialog must be created while the fragment
        // is attached to an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Busqueda")
                .setMessage("No se encontraron resultados")
                .setPositiveButton("Aceptar", null);
        return builder.create();
    }
}
