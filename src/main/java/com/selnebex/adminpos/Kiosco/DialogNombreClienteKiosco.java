/*
 * Asks for the customer's name in a dialog. The name goes to DialogNombreClienteListener only when
 * it has at least three characters, and the dialog then closes. Shorter input shows a toast and
 * keeps the dialog open for another try. setListener must be called before accept is pressed,
 * since the click handler calls the listener directly.
 */
package com.selnebex.adminpos.Kiosco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.SoundPlayer;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogNombreClienteKiosco extends AppCompatDialogFragment {

    //Variables
    private EditText texto;
    private DialogNombreClienteListener listener;
    private Activity activity;

    /** The system recreates the dialog without its listener: onCreate closes it. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_nombre_cliente, null);

        texto = view.findViewById(R.id.observacion);

        Button aceptar = view.findViewById(R.id.confirmar);
        aceptar.setOnClickListener(clickView -> {
            SoundPlayer.getInstance(activity).playClickSound();
            // The length check uses the text returned by Herramientas.getTextET, and the same call
            // supplies the value sent on. For example, "Al" (2 characters) is refused and "Ana"
            // (3) is accepted.
            if (Herramientas.getTextET(texto).length() >= 3) {
                listener.obtenerNombreCliente(Herramientas.getTextET(texto));
                getDialog().dismiss();
            } else {
                Toast.makeText(activity, "Escribe un nombre de por lo menos 3 letras", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setView(view);

        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    public void setListener(DialogNombreClienteListener listener) {
        this.listener = listener;
    }

    public interface DialogNombreClienteListener {
        void obtenerNombreCliente(String nombre);
    }
}
