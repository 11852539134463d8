/*
 * Asks for a tip on top of an account amount. Buttons fill the tip field with 10, 15 or 20 percent
 * of that amount, and the field can also be edited by hand. Accepting parses the field, passes the
 * value to the registered listener and then closes the dialog. The caller must create the dialog
 * with the amount and set the listener before the user can press accept.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogPropinaMercadoPago extends AppCompatDialogFragment {
    /**
     * Account amount given to the constructor; it is shown formatted as money and is the base of
     * each percentage button.
     */
    private double ImporteCuenta;
    private Activity activity;
    private DialogoPropinaMercadoPago listener;

    public DialogPropinaMercadoPago(double importe) {
        ImporteCuenta = importe;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogPropinaMercadoPago() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_propina_mercado_pago, null);
        builder.setView(view);
        builder.setTitle("");
        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Keeps the keyboard open for the tip field and resizes the window around it; the
            // width is stretched to the screen.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        Button propina10 = view.findViewById(R.id.propina10);
        Button propina15 = view.findViewById(R.id.propina15);
        Button propina20 = view.findViewById(R.id.propina20);
        Button cancelar = view.findViewById(R.id.cancelar_metodos);
        Button aceptar = view.findViewById(R.id.btn_metodo_pagar);
        TextView totalf = view.findViewById(R.id.tv_total_f);
        EditText propina = view.findViewById(R.id.edt_Propina);

        totalf.setText("$"+Herramientas.StringFormatterMoney(ImporteCuenta));

        propina10.setOnClickListener(v -> {
            // Example: an amount of 250 puts 25 in the field; the text is formatted here and later
            // parsed back by StringParseToDouble.
            propina.setText(""+ Herramientas.StringFormatterNumber(ImporteCuenta*.10));
            });

        propina15.setOnClickListener(v -> {
            propina.setText(""+Herramientas.StringFormatterNumber(ImporteCuenta*.15));
        });
        propina20.setOnClickListener(v -> {
            propina.setText(""+Herramientas.StringFormatterNumber(ImporteCuenta*.20));
        });

        aceptar.setOnClickListener(v -> {
            // Reads whatever the field holds at that moment, so a typed value replaces the one a
            // button put there.
            listener.pagarMercadoPago(Herramientas.StringParseToDouble(Herramientas.getTextET(propina)));
            dialogDismiss();
        });
        cancelar.setOnClickListener(v -> dialogDismiss());
        return dialog;
    }

    private void dialogDismiss() {
        // Dismisses only a dialog that exists and is showing, so both buttons can share this path.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    public void setDialogPropinaMercadoPagoListener(DialogoPropinaMercadoPago listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the tip amount chosen in the dialog.
     */
    public interface DialogoPropinaMercadoPago {
        void pagarMercadoPago(double propina);
    }
}
