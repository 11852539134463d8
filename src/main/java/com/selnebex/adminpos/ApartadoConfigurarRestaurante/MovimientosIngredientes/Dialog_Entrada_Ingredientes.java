/*
 * Collects a quantity and a direction, add or subtract, for one ingredient, then hands them on as
 * one pending movement. The ingredient id, stock, name, user and database given to the constructor
 * are kept in fields. When accept is pressed they are copied into a ModeloIngredientes, together
 * with the typed quantity and the spinner position. That model is passed to entrada on the
 * fragment held statically in Activity_MovimientosIngredientes. The minus and plus images edit the
 * quantity field in place, and cancel closes the dialog without passing anything on.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.R;

public class Dialog_Entrada_Ingredientes extends DialogFragment {

    private int ingrediente;
    private double existencia;
    private String nombreIngrediente;
    private String usuario;
    private String basedatos;

    /**
     * The order matters, because the spinner position is stored as the direction, not the label: 0
     * for the first entry and 1 for the second.
     */
    private String[] spinNombres = {"Agregar", "Descontar"};
    private ArrayAdapter<String> adapterspinner;
    private ModeloIngredientes modeloIngredientes;

    private TextView titulo;
    private Spinner spin;
    private EditText cantidad;
    private Button cancelar;
    private ImageView menos2, mas2;
    private Button aceptar;


    public Dialog_Entrada_Ingredientes(int ingrediente, double existencia, String nombreIngrediente, String usuario, String basedatos) {
        this.ingrediente = ingrediente;
        this.existencia = existencia;
        this.nombreIngrediente = nombreIngrediente;
        this.usuario = usuario;
        this.basedatos = basedatos;
    }

    @Override
    public Dialog onCreateDialog(Bundle paramBundle) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_entrada_ingredientes, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setView(view);
        final AlertDialog dialog = alertDialog.create();
        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        spin = view.findViewById(R.id.signoIngredientes);
        adapterspinner = new ArrayAdapter<String>(getActivity(), R.layout.spinner_new_adap, spinNombres);
        spin.setAdapter(adapterspinner);
        titulo = view.findViewById(R.id.titulo);
        titulo.setText(nombreIngrediente);
        cantidad = view.findViewById(R.id.cantidad);
        cancelar = view.findViewById(R.id.cancelar);
        menos2 = view.findViewById(R.id.menosimagen2);
        mas2 = view.findViewById(R.id.masimagen2);
        aceptar = view.findViewById(R.id.aceptar);

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field, accept does nothing, as minus does.
                if ("".equals(cantidad.getText().toString().trim())) {
                    return;
                }
                // The quantity is parsed from the trimmed text, and existencia is the stock
                // captured when the dialog was built, not a fresh read.
                modeloIngredientes = new ModeloIngredientes(ingrediente, existencia, nombreIngrediente, usuario, basedatos, Integer.parseInt(cantidad.getText().toString().trim()), spin.getSelectedItemPosition());
                Activity_MovimientosIngredientes.fragment_entrada.entrada(modeloIngredientes);
                // Dismissal comes after the hand-off, so the model is delivered before the dialog
                // goes away.
                getDialog().dismiss();
            }
        });

        menos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is left empty rather than treated as zero.
                if ("".equals(cantidad.getText().toString().trim())) {
                    return;
                }
                int cant =  Integer.parseInt(cantidad.getText().toString());
                // Decrements stop at 1: "3" becomes "2", and "1" stays "1".
                if(cant>1){
                    int cantidad2 = cant - 1;
                    cantidad.setText(""+cantidad2);
                }
            }
        });

        mas2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments from the current value, so "4" becomes "5". An empty field starts at
                // "1", which makes plus the way to begin from nothing.
                if(!"".equals(cantidad.getText().toString().trim())) {
                    int cant =  Integer.parseInt(cantidad.getText().toString());
                    int cantidad2 = cant+1;
                    cantidad.setText(""+cantidad2);
                }else{
                    cantidad.setText("1");
                }
            }
        });

        return dialog;
    }
}
