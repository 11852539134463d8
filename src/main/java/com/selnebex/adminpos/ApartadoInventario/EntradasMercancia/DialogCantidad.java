/*
 * Asks for a quantity of one product, given by ID, name, cost, IVA and IEPS strings. Plus and
 * minus images step the number, and Accept appends a row to FragmentEntradas.listatraspasotres.
 * Accept then recomputes that screen's IEPS, IVA, subtotal and total over every row in the list.
 * It writes straight into FragmentEntradas' static views and adapter, so that fragment's
 * onCreateView must have run before Accept is pressed.
 */
package com.selnebex.adminpos.ApartadoInventario.EntradasMercancia;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datostraspasofragmenttres;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogCantidad extends DialogFragment {


    /**
     * Copied unchanged into the new row; cost, IVA and IEPS must parse as doubles, because the
     * totals loop below reads them with Double.parseDouble.
     */
    private final String ID, NombreProductoTraspaso, CostoProductoTraspaso;
    private final String IvaProductoTraspaso, IepsProductoTraspaso;
    /**
     * Kept as a field because the plus, minus and Accept listeners all read and rewrite the same
     * box.
     */
    private EditText cantidad;

    public DialogCantidad(String ID, String nombreProductoTraspaso, String costoProductoTraspaso,
                          String ivaProductoTraspaso, String iepsProductoTraspaso) {
        this.ID = ID;
        this.NombreProductoTraspaso = nombreProductoTraspaso;
        this.CostoProductoTraspaso = costoProductoTraspaso;
        this.IvaProductoTraspaso = ivaProductoTraspaso;
        this.IepsProductoTraspaso = iepsProductoTraspaso;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogCantidad() {
        this("", "", "", "", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // No parent is passed because the AlertDialog supplies its own container through setView.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_entrada2, null);

        cantidad = view.findViewById(R.id.cantidad);
        Button cancelar = view.findViewById(R.id.cancelar);
        Button aceptar = view.findViewById(R.id.aceptar);

        ImageView imgAdd = view.findViewById(R.id.masimagen2);
        ImageView imgMinus = view.findViewById(R.id.menosimagen2);

        TextView titulo = view.findViewById(R.id.titulo);
        titulo.setText(NombreProductoTraspaso);

        // Decrements but never goes below 1: "3" becomes "2", "1" stays "1", and an empty box is
        // reset to "1".
        imgMinus.setOnClickListener(view1 -> {
            if (!cantidad.getText().toString().trim().isEmpty()) {
                int cont = Integer.parseInt(cantidad.getText().toString());
                if (cont > 1) {
                    cont -= 1;
                    cantidad.setText(cont + "");
                }
            } else {
                cantidad.setText("1");
            }
        });

        // Increments with no upper limit: "4" becomes "5", and an empty box starts at "1".
        imgAdd.setOnClickListener(view2 -> {
            if (!cantidad.getText().toString().trim().isEmpty()) {
                int cont = Integer.parseInt(cantidad.getText().toString());
                cont += 1;
                cantidad.setText(cont + "");
            } else {
                cantidad.setText("1");
            }
        });

        aceptar.setOnClickListener(v -> {

            // An empty or non-positive quantity only prints a line to standard output, and the
            // dialog stays open.
            if (cantidad.getText().toString().trim().isEmpty()) {
                System.out.println("Añada una cantidad");
            } else if (Integer.parseInt(cantidad.getText().toString()) <= 0) {
                System.out.println("No puede añadir 0 productos");
            } else {
                // Each Accept adds a new row, so choosing the same product twice gives two
                // separate rows rather than one merged quantity.
                FragmentEntradas.listatraspasotres.add(new datostraspasofragmenttres(ID, NombreProductoTraspaso,
                        CostoProductoTraspaso, IvaProductoTraspaso, IepsProductoTraspaso, cantidad.getText().toString().trim()));
                // Setting the same adapter again makes the list redraw with the new row.
                FragmentEntradas.list_entrada.setAdapter(FragmentEntradas.adaptadorProductosTraspaso);

                double numero_ieps = 0, numero_iva = 0, numero_subtotal = 0, numero_total = 0;

                // Totals are rebuilt over all rows, each per-unit value times its quantity. For
                // example, cost 10, IVA 1.6, IEPS 0 and quantity 3 add 30 to the subtotal and 4.8
                // to IVA, giving a total of 34.8.
                for (int i = 0; i < FragmentEntradas.listatraspasotres.size(); i++) {
                    numero_ieps += Double.parseDouble(FragmentEntradas.listatraspasotres.get(i).getIepsProductoTraspaso())
                            * Double.parseDouble(FragmentEntradas.listatraspasotres.get(i).getCantidadProductoTraspaso());
                    numero_iva += Double.parseDouble(FragmentEntradas.listatraspasotres.get(i).getIvaProductoTraspaso())
                            * Double.parseDouble(FragmentEntradas.listatraspasotres.get(i).getCantidadProductoTraspaso());
                    numero_subtotal += Double.parseDouble(FragmentEntradas.listatraspasotres.get(i).getCostoProductoTraspaso())
                            * Double.parseDouble(FragmentEntradas.listatraspasotres.get(i).getCantidadProductoTraspaso());
                }
                numero_total = numero_ieps + numero_iva + numero_subtotal;
                FragmentEntradas.edtIEPS.setText(Herramientas.StringFormatterNumber(numero_ieps));
                FragmentEntradas.edtIVA.setText(Herramientas.StringFormatterNumber(numero_iva));
                FragmentEntradas.edtSubTotal.setText(Herramientas.StringFormatterNumber(numero_subtotal));
                FragmentEntradas.edtTotal.setText(Herramientas.StringFormatterNumber(numero_total));

                Toast.makeText(getActivity().getApplicationContext(), "Añadido", Toast.LENGTH_SHORT).show();
                // The dialog is closed only on this success path.
                getDialog().dismiss();


            }
        });

        cancelar.setOnClickListener(v -> {
            getDialog().cancel();
        });

        builder.setView(view);
        AlertDialog a = builder.create();
        // A transparent window background lets the inflated layout's own background show at its
        // edges.
        a.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return a;
    }

}
