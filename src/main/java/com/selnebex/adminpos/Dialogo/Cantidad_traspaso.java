/*
 * Asks how many units of one product to add to a warehouse transfer. It appends the product with
 * that quantity to the list that Traspaso_Traspaso holds statically and refreshes the transfer's
 * total. The constructor carries the product's ID, name, cost, IVA and IEPS as strings, and
 * onCreateDialog inflates the same layout as the entry dialog and wires minus, plus, accept and
 * cancel. Accept binds the list adapter again, sums cost times quantity over every row and writes
 * only the total field.
 */
package com.selnebex.adminpos.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen.Traspaso_Traspaso;
import com.selnebex.adminpos.ClasesyAdaptadores.AdaptadorTraspasoProducto;
import com.selnebex.adminpos.ClasesyAdaptadores.datostraspasofragmenttres;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.Locale;

public class Cantidad_traspaso extends DialogFragment implements AdaptadorTraspasoProducto.OnNoteListener{

    EditText cantidad;
    ImageView menos,mas;
    Button aceptar,cancelar;
    TextView nombrar;
    /**
     * Stored as given and passed into the list row; of the amounts, only the cost is read back as
     * a number when the total is rebuilt.
     */
    private String ID,NombreProductoTraspaso,CostoProductoTraspaso,IvaProductoTraspaso,IepsProductoTraspaso;



    public Cantidad_traspaso(String ID, String nombreProducto, String costo, String iva, String ieps) {
        this.ID=ID;
        NombreProductoTraspaso=nombreProducto;
        CostoProductoTraspaso=costo;
        IvaProductoTraspaso=iva;
        IepsProductoTraspaso=ieps;

    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public Cantidad_traspaso() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle marks an instance restored through the empty constructor, whose
        // product fields are null.
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final android.app.AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View vista = inflater.inflate(R.layout.dialog_entrada2, null);
        cantidad= vista.findViewById(R.id.cantidad);
        cancelar= vista.findViewById(R.id.cancelar);
        aceptar= vista.findViewById(R.id.aceptar);
        mas= vista.findViewById(R.id.masimagen2);
        menos= vista.findViewById(R.id.menosimagen2);

        nombrar=vista.findViewById(R.id.titulo);
        nombrar.setText(NombreProductoTraspaso);

        menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cantidad.getText().toString().trim().isEmpty()){
                    int c=Integer.parseInt(cantidad.getText().toString());
                    // Decrements only above 1, so this button never takes the field below 1; empty
                    // text becomes 1.
                    if(c>1){
                        cantidad.setText(c-1+"");
                    }
                }else{
                    cantidad.setText("1");
                }
            }
        });

        mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments the typed value; empty text starts at 1.
                if(!cantidad.getText().toString().trim().isEmpty()){
                    int c=Integer.parseInt(cantidad.getText().toString())+1;
                    cantidad.setText(""+c );
                }else{
                    cantidad.setText("1");
                }
            }
        });

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-positive quantities only print to standard output and leave the
                // dialog open, since its buttons come from the layout rather than the builder.
                if("".equals(cantidad.getText().toString().trim())){
                    System.out.println("Añada una cantidad");
                }else if(Integer.parseInt(cantidad.getText().toString())<=0){
                    System.out.println("No puede añader 0 productos");
                }else {
                    Traspaso_Traspaso.listatraspasotres.add(new datostraspasofragmenttres(ID, NombreProductoTraspaso, CostoProductoTraspaso, IvaProductoTraspaso, IepsProductoTraspaso, cantidad.getText().toString().trim()));
                    Traspaso_Traspaso.lista.setAdapter(Traspaso_Traspaso.adaptadorListaTraspaso);

                    // These are boxed Doubles, so each += unboxes and reboxes. iva and ieps stay 0
                    // because the loop never adds to them, so costoG ends up equal to the summed
                    // cost.
                    Double costo = 0.0;
                    Double iva = 0.0;
                    Double ieps = 0.0;
                    Double costoG = 0.0;

                    // Rebuilds the total from every row. Example: rows (cost 12.5, qty 2) and
                    // (cost 4, qty 3) give 25 + 12 = 37, shown as 37.00; the rows' IVA and IEPS
                    // are not read.
                    for (int x = 0; x < Traspaso_Traspaso.listatraspasotres.size(); x++) {

                        costo += Double.parseDouble(Traspaso_Traspaso.listatraspasotres.get(x).getCostoProductoTraspaso()) * Double.parseDouble(Traspaso_Traspaso.listatraspasotres.get(x).getCantidadProductoTraspaso());

                        costoG = costo + iva + ieps;

                    }

                    // Only the total field is written, rounded to two decimals with a point, as
                    // Guardar sends it as the transfer's Importe.
                    Traspaso_Traspaso.edtTotal.setText(String.format(Locale.US, "%.2f", costoG));

                    Toast.makeText(getActivity().getApplicationContext(), "añadido", Toast.LENGTH_SHORT).show();
                    Cantidad_traspaso.this.getDialog().dismiss();
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cantidad_traspaso.this.getDialog().cancel();
            }
        });


        alerta.setView(vista);

        return alerta.create();
    }

    /**
     * Required by AdaptadorTraspasoProducto.OnNoteListener; row clicks that reach this dialog do
     * nothing.
     */
    @Override
    public void onNoteClick(int posicion) {

    }

}
