/*
 * Dialog that takes a payment toward an outstanding balance, where the balance text passed to the
 * constructor is shown as the hint and used as the upper limit. On confirm, the typed amount and
 * the balance are both stripped of "$", "mxn" and commas and parsed as doubles. Empty input, an
 * amount above the balance, and an amount of zero or less each show a toast and keep the dialog
 * open. Otherwise the amount, the id of the chosen payment method and the trimmed reference go to
 * the host activity through DialogAbonosListener, and the dialog closes.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogAbonos extends AppCompatDialogFragment {
    /**
     * Holds the trimmed amount text from the last confirm press.
     */
    private String cadena;
    private final String hint;
    private EditText abono,referencia;
    private Spinner spin;
    /**
     * Paired by position with metodosPago: the spinner shows metodosPago, and its selected
     * position indexes this array, so both arrays need the same order and length.
     */
    private final String [] idMetodosPago = {
            "14", //"tarjeta de debito",
            "15", //"tarjeta de credito",
            "11", //"efectivo",
            "12", //"Transaccion bancaria",
            "13", //"Cheques",
            "99"  //Otros
    };
    private final String []  metodosPago = new String[]{
            "tarjeta de debito",
            "tarjeta de credito",
            "efectivo",
            "transaccion bancaria",
            "Cheques",
            "Otros"
    };
    public DialogAbonos(String hint) {this.hint=hint;}

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogAbonos() {
        this("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder constructor = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_abonos, null);
        constructor.setView(view)
                .setView(view)
                .setTitle("");
        AlertDialog dialog = constructor.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText("Abono");
        abono = view.findViewById(R.id.abono);
        // The same hint text is the limit compared against in the confirm handler.
        abono.setHint(hint);
        referencia = view.findViewById(R.id.referencia);
        Button cancelar = view.findViewById(R.id.cancelar);
        Button cambiar = view.findViewById(R.id.cambiar);
        spin = view.findViewById(R.id.spinner);
        // The adapter is built over metodosPago in its declared order, which keeps spinner
        // positions aligned with idMetodosPago.
        ArrayAdapter<String> adapt = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, metodosPago);
        spin.setAdapter(adapt);
        cancelar.setOnClickListener(v1 -> getDialog().dismiss());
        cambiar.setOnClickListener(v12 -> {
            cadena = abono.getText().toString().trim();
            if(!cadena.isEmpty()){
                // Example: hint "$1,500.00" cleans to 1500; typing "2,000" gives 2000 > 1500, so
                // the toast shows. An amount equal to the balance passes this check.
                if(Double.parseDouble(limpiador(cadena))>Double.parseDouble(limpiador(hint))) Toast.makeText(getActivity(), "El abono no puede ser mas que el adeudo", Toast.LENGTH_SHORT).show();
                else {
                    // Zero or negative amounts are rejected here.
                    if (Double.parseDouble(limpiador(cadena)) > 0) {
                        // The listener is the host activity set in onAttach; the method passed is
                        // the id string, not the label.
                        this.listener.cantidad(
                                Double.parseDouble(limpiador(cadena)),
                                idMetodosPago[spin.getSelectedItemPosition()],
                                referencia.getText().toString().trim());
                        getDialog().dismiss();
                    } else
                        Toast.makeText(getActivity(), "El abono no puede ser 0", Toast.LENGTH_SHORT).show();
                }
            }else
                Toast.makeText(getActivity(), "El campo abono esta vacio", Toast.LENGTH_SHORT).show();
        });
        return dialog;
    }

    private DialogAbonosListener listener;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement DialogAbonosListener; otherwise the cast failure is
            // rethrown with the context in the message.
            listener = (DialogAbonosListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "Debe estar implementado DialogAbonosListener");
        }
    }

    public interface DialogAbonosListener { void cantidad(double r, String metodo, String referencia); }

    /**
     * Removes "$", lowercase "mxn" and commas only, e.g. "$1,250.50 mxn" becomes "1250.50 ", which
     * Double.parseDouble accepts because it ignores surrounding whitespace.
     */
    private String limpiador(String dineronegativo){
        dineronegativo = dineronegativo.replace("$", "");
        dineronegativo = dineronegativo.replace("mxn", "");
        dineronegativo = dineronegativo.replace(",", "");
        return dineronegativo;
    }
}
