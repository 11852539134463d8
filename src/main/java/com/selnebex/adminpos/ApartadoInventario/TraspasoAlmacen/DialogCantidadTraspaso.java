/*
 * Asks for the quantity of one product tapped in FragmentProducto and appends a row with that
 * product's fields and the quantity to the shared transfer list in FragmentTraspaso. The
 * constructor receives the product data. onCreateView builds a transparent AlertDialog: the minus
 * and plus icons adjust the quantity field, and the accept button validates it, adds the row,
 * reattaches the list adapter and recomputes the total shown in FragmentTraspaso.edtTotal. Cancel
 * closes the dialog without touching the list.
 */
package com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datostraspasofragmenttres;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogCantidadTraspaso extends DialogFragment implements AdaptadorProducto.OnNoteListener {
    private EditText cantidad;

    /**
     * The product fields are copied unchanged into the new transfer row on accept, and the cost
     * string is later parsed with Double.parseDouble for the total, so it must hold a plain
     * number.
     */
    private final String ID,NombreProductoTraspaso,CostoProductoTraspaso,IvaProductoTraspaso,IepsProductoTraspaso;


    public DialogCantidadTraspaso(String ID,String NombreProductoTraspaso,String CostoProductoTraspaso,String IvaProductoTraspaso,String IepsProductoTraspaso) {
        this.ID=ID;
        this.NombreProductoTraspaso=NombreProductoTraspaso;
        this.CostoProductoTraspaso=CostoProductoTraspaso;
        this.IvaProductoTraspaso=IvaProductoTraspaso;
        this.IepsProductoTraspaso=IepsProductoTraspaso;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogCantidadTraspaso() {
        this("", "", "", "", "");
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
        View view = inflater.inflate(R.layout.dialog_entrada2, null);

        cantidad = view.findViewById(R.id.cantidad);

        Button cancelar = view.findViewById(R.id.cancelar);
        Button aceptar = view.findViewById(R.id.aceptar);
        ImageView masimagen = view.findViewById(R.id.masimagen2);
        ImageView menosimagen = view.findViewById(R.id.menosimagen2);

        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText(NombreProductoTraspaso);

        // Subtracts one but stops at 1, so the minus icon never produces 0 or a negative count; an
        // empty field becomes 1. For example, 3 goes to 2 and 1 stays at 1.
        menosimagen.setOnClickListener(view1 -> {
            if(!cantidad.getText().toString().trim().isEmpty()){
                int aux = Integer.parseInt(cantidad.getText().toString());
                if (aux > 1)
                    cantidad.setText(""+(aux-1));
            }else{
                cantidad.setText("1");
            }
        });

        // An empty field starts at 1; otherwise the value goes up by one, so 4 becomes 5.
        masimagen.setOnClickListener(view1 -> {
            if(!cantidad.getText().toString().trim().isEmpty()){
                int aux = Integer.parseInt(cantidad.getText().toString());
                aux=aux+1;
                cantidad.setText(""+aux);
            }else {
                cantidad.setText("1");
            }

        });

        aceptar.setOnClickListener(view1 -> {
            // An empty or non-positive quantity only prints a message to standard output, and the
            // dialog stays open so the user can correct it.
            if ("".equals(cantidad.getText().toString().trim())) {
                System.out.println("Añada una cantidad");
            } else {
                if (Integer.parseInt(cantidad.getText().toString()) <= 0) {
                    System.out.println("No puede añader 0 productos");
                } else {

                    // Stores the trimmed quantity text; the total loop below parses it back as a
                    // double.
                    FragmentTraspaso.listatraspasotres.add(new datostraspasofragmenttres(ID,NombreProductoTraspaso,CostoProductoTraspaso,IvaProductoTraspaso,IepsProductoTraspaso,cantidad.getText().toString().trim()));
                    // Setting the adapter again makes the transfer list redraw with the new row.
                    FragmentTraspaso.lista.setAdapter(FragmentTraspaso.adaptadorListaTraspaso);

                    // The total is recomputed over every row rather than incremented, so it always
                    // equals the sum of cost times quantity. For example, rows (10.5 × 2) and (3 ×
                    // 4) give 21 + 12 = 33.
                    double total = 0.0,
                            comparacion = 0;

                    for (int i = 0; i < FragmentTraspaso.listatraspasotres.size(); i++) {

                        comparacion = comparacion + (Double.parseDouble(FragmentTraspaso.listatraspasotres.get(i).getCostoProductoTraspaso())*Double.parseDouble(FragmentTraspaso.listatraspasotres.get(i).getCantidadProductoTraspaso()));
                        total = comparacion + 0;
                    }

                    FragmentTraspaso.edtTotal.setText(Herramientas.StringFormatterNumber(total));
                    Toast.makeText(getActivity().getApplicationContext(), "añadido", Toast.LENGTH_SHORT).show();
                    // The dialog closes only after the row is stored and the total is updated.
                    getDialog().dismiss();
                }
            }
        });
        cancelar.setOnClickListener(view1 -> getDialog().cancel());
        builder.setView(view);
        //Recuperamos el view del Dialog
        AlertDialog dialog=builder.create();
        //Ocultamos el fondo negro del dialog teniendo en cuenta que ya recuperamos el view
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Required by AdaptadorProducto.OnNoteListener; the dialog itself reacts to no row clicks.
     */
    @Override
    public void onNoteClick(int position) {

    }
}
