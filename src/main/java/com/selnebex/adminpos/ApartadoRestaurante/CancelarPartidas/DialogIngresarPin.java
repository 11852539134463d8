/*
 * Asks for a numeric PIN and accepts it only when it equals the code passed to the constructor. A
 * match reports true to the registered listener, if any, and closes the dialog. A blank or wrong
 * entry shows a toast and keeps the dialog open. The dialog cannot be closed with back or an
 * outside touch. Cancelar behaves differently by host: from the ActivityCobrarCuenta screen it
 * reports false to a registered listener and closes, and from any other host it finishes the
 * activity.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogIngresarPin extends DialogFragment {
    /**
     * The entry is compared as an int, so "0123" is parsed to 123 before the comparison.
     */
    private final int code;
    private Activity activity;
    private EditText edit_codigo;
    private OnDialogResultListener listener;
    public DialogIngresarPin(int code,Activity activity) {
        this.code=code;
        this.activity=activity;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogIngresarPin() {
        this(0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogingresarpin, null,false);
        // The attached activity replaces whatever the constructor stored, so the toasts and the
        // finish call act on the real host.
        activity=getActivity();

        AlertDialog ad = new AlertDialog.Builder(activity)
                .setTitle("")
                .setView(view)
                .create();
        // Turning off cancelation leaves the two buttons as the only ways out.
        this.setCancelable(false);
        // A transparent window lets the inflated layout's own background and shape show.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button aceptar=(Button) view.findViewById(R.id.aceptar);
        Button cancelar=(Button) view.findViewById(R.id.cancelar);
        edit_codigo=(EditText) view.findViewById(R.id.edit_codigo);

        aceptar.setOnClickListener(v -> {
            if (!edit_codigo.getText().toString().trim().isEmpty()) {
                // Non-numeric text or text outside the int range counts as a wrong PIN. A wrong PIN
                // keeps the dialog open.
                boolean correcto;
                try {
                    correcto = Integer.parseInt(edit_codigo.getText().toString().trim()) == code;
                } catch (NumberFormatException e) {
                    correcto = false;
                }
                if (correcto) {
                    if (listener != null) {
                        listener.onDialogResult(true);
                    }
                    dismiss();
                } else {
                    Toast.makeText(activity, "Pin Incorrecto", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Digita un pin", Toast.LENGTH_SHORT).show();
            }
        });
        cancelar.setOnClickListener(v -> {
            // getLocalClassName returns the name relative to the app package, which is why the
            // comparison uses this shortened form.
            if(activity.getLocalClassName().equals("ApartadoRestaurante.CobrarCuenta.ActivityCobrarCuenta")){
                if (listener != null) {
                    listener.onDialogResult(false);
                    dismiss();
                }
            }else{
                activity.finish();
            }
        });
        return ad;
    }

    public interface OnDialogResultListener {
        void onDialogResult(boolean success);
    }

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        this.listener = listener;
    }
}
