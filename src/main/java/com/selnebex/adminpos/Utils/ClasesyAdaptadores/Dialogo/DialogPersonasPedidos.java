/*
 * Asks for a person number for the order entry at posicion and returns it to the host activity
 * through DialogPersonasPedidosListener. Confirm rejects empty input, numbers below 1, and numbers
 * already used by an entry in persona; only valid input dismisses the dialog.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.ArrayList;

@SuppressLint("NonConstantResourceId")
public class DialogPersonasPedidos extends AppCompatDialogFragment {
    private EditText texto;
    /**
     * Set by the caller and passed back unchanged in the callback, so the host knows which entry
     * the number belongs to.
     */
    private final int posicion;
    private DialogPersonasPedidosListener listener;
    private String aux;
    private int numero;
    /**
     * The existing entries used for the duplicate check; the no-argument constructor leaves it
     * null.
     */
    private final ArrayList<CuentasPersonas> persona;

    public DialogPersonasPedidos(int posicion, ArrayList<CuentasPersonas> persona) {
        this.posicion = posicion;
        this.persona = persona;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogPersonasPedidos() {
        this(0, null);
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
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_personas_pedidos, null);
        builder.setView(view).setView(view).setTitle("");
        AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own background and shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText("Persona");

        texto = view.findViewById(R.id.persona);
        Button confirmar = view.findViewById(R.id.confirmar);

        confirmar.setOnClickListener(view1 -> {
            aux = texto.getText().toString().trim();
            if (!aux.isEmpty()) {
                // Integer.parseInt throws NumberFormatException for text that is not a decimal
                // int, such as "3000000000".
                numero = Integer.parseInt(aux);
                if (numero > 0) {
                    boolean bnd=false;
                    // Linear scan over every entry, e.g. with existing numbers 1 and 2, entering 2
                    // sets bnd and shows the repeat toast.
                    for (int i=0;i<persona.size();i++) {
                        if (numero==persona.get(i).getPersona()) {
                            bnd=true;
                        }
                    }
                    if (!bnd) {
                        // The dialog closes only after a valid number has been delivered; every
                        // rejection leaves it open for another try.
                        listener.personaPedido(Integer.parseInt(aux), posicion);
                        getDialog().dismiss();
                    } else {
                        Toast.makeText(getActivity(), "El número no puede repetirse", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "El número debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Debe llenar el campo", Toast.LENGTH_SHORT).show();
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException whose message starts with the context's string form.
            listener = (DialogPersonasPedidosListener) context;
        }
        catch (ClassCastException e){
            throw new ClassCastException(context + "Debe estar implementado DialogPersonasPedidosListener");
        }
    }

    /**
     * Receives the chosen person number and the posicion given at construction.
     */
    public interface DialogPersonasPedidosListener{
        void personaPedido(int persona, int posicion);
    }
}
