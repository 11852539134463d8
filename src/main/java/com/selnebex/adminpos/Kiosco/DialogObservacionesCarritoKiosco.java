/*
 * Edits the notes of one cart item, chosen by its index in ActivityKiosco.listCarrito. The field
 * opens with that item's current notes. Accept writes the entered text back into the same item,
 * calls the listener, and closes the dialog. The index must still be valid both when the dialog is
 * built and when accept is pressed, since both steps read listCarrito at that index.
 */
package com.selnebex.adminpos.Kiosco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.SoundPlayer;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogObservacionesCarritoKiosco extends AppCompatDialogFragment {

    //Variables
    private final int position;
    private EditText texto;
    private DialogObservacionesListener listener;

    public DialogObservacionesCarritoKiosco(int position) {
        this.position = position;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogObservacionesCarritoKiosco() {
        this(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.observaciones_comanda, null);

        texto = view.findViewById(R.id.observacion);
        // The field is prefilled with the existing notes, so accepting without typing keeps them.
        texto.setText(ActivityKiosco.listCarrito.get(position).getObservaciones());

        Button aceptar = view.findViewById(R.id.confirmar);
        aceptar.setOnClickListener(clickView -> {
            SoundPlayer.getInstance(activity).playClickSound();
            // Logs the entered text at error level before saving it.
            Log.e("onCreateDialog: ", Herramientas.getTextET(texto));
            ActivityKiosco.listCarrito.get(position).setObservaciones(Herramientas.getTextET(texto));
            // listener must already be set through setListener, since it is called without a
            // check.
            listener.observaciones();
            getDialog().dismiss();
        });

        builder.setView(view);

        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    public void setListener(DialogObservacionesListener listener) {
        this.listener = listener;
    }

    public interface DialogObservacionesListener {
        void observaciones();
    }
}
