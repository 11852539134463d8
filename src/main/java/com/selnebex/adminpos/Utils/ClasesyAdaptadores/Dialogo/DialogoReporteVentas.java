/*
 * Lets the user pick one of three report variants for a named item. Each choice calls the host
 * activity's listener with a code, the name and the position, then closes the dialog. onAttach
 * casts the host context to the listener, so the dialog can only be attached to a host that
 * implements it.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogoReporteVentas extends AppCompatDialogFragment {

    /**
     * Both values are returned unchanged in every seleccion callback so the host can tell which
     * item was chosen.
     */
    private final String nombre;
    private final int posicion;
    private DialogoReporteVentasListener listener;

    public DialogoReporteVentas(String nombre, int position) {
        this.nombre = nombre;
        this.posicion = position;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogoReporteVentas() {
        this("", 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogo_reporte_ventas, null);

        builder.setView(view);

        // The code sent follows the view: R.id.normal sends 0, R.id.clasificacion sends 1 and
        // R.id.Resumen sends 2.
        EditText normal = view.findViewById(R.id.normal);
        EditText Resumen = view.findViewById(R.id.Resumen);
        Button Clasificacion = view.findViewById(R.id.clasificacion);

        // The normal field shows the name followed by " normal", for example "Ventas normal" when
        // nombre is "Ventas".
        normal.setText(nombre+" normal");

        normal.setOnClickListener(view1 -> {
            listener.seleccion(0, nombre, posicion);
            this.dismiss();
        });

        Clasificacion.setOnClickListener(view1 -> {
            listener.seleccion(1, nombre, posicion);
            this.dismiss();
        });

        Resumen.setOnClickListener(view1 -> {
            listener.seleccion(2, nombre, posicion);
            this.dismiss();
        });

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener gets a ClassCastException whose message
            // starts with the context's text.
            listener = (DialogoReporteVentas.DialogoReporteVentasListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "Debe estar implementado DialogoReporteVentasListener");
        }
    }

    public interface DialogoReporteVentasListener {

        /**
         * reporte is the code from the view tapped, and nombre and posicion are the values given
         * to the constructor.
         */
        void seleccion(int reporte, String nombre, int posicion);

    }
}
