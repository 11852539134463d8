/*
 * Asks how many units of one product to add to a goods entry. It then appends the product with
 * that quantity to the entry list that Inventario_Entradas holds statically, and recomputes the
 * figures shown there. The five-argument constructor supplies the product's ID, name, cost, IVA
 * and IEPS as strings, and onCreateDialog builds the view and wires its four buttons. Only the
 * accept handler changes shared state: it appends a row, binds the list adapter again, sums every
 * row and writes four text fields, then dismisses.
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

import com.selnebex.adminpos.ApartadoInventario.EntradasMercancia.Inventario_Entradas;
import com.selnebex.adminpos.ClasesyAdaptadores.datostraspasofragmenttres;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.Locale;

public class Cantidad_Entradas extends DialogFragment{
    EditText cantidad;
    ImageView menos2,mas2;
    Button aceptar,cancelar;
    TextView nombrar;

    /**
     * These are passed unchanged into the list row. Accept later parses cost, IVA and IEPS of
     * every row as doubles and multiplies each by that row's quantity, so each is a per-unit
     * amount.
     */
    private String ID,NombreProductoTraspaso,CostoProductoTraspaso,IvaProductoTraspaso,IepsProductoTraspaso;

    public Cantidad_Entradas(String ID, String nombreProducto, String costo, String iva, String ieps) {
        this.ID=ID;
        NombreProductoTraspaso=nombreProducto;
        CostoProductoTraspaso=costo;
        IvaProductoTraspaso=iva;
        IepsProductoTraspaso=ieps;

    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public Cantidad_Entradas() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null. A non-null bundle marks an instance rebuilt
        // through the empty constructor, whose product fields are all null.
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout supplies its own accept and cancel buttons instead of the builder's, so the
        // dialog stays open until a handler dismisses or cancels it.
        View vista = inflater.inflate(R.layout.dialog_entrada2, null);
        cantidad= vista.findViewById(R.id.cantidad);
        cancelar= vista.findViewById(R.id.cancelar);
        aceptar= vista.findViewById(R.id.aceptar);
        mas2= vista.findViewById(R.id.masimagen2);
        menos2= vista.findViewById(R.id.menosimagen2);

        nombrar=vista.findViewById(R.id.titulo);
        nombrar.setText(NombreProductoTraspaso);

        menos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cantidad.getText().toString().trim().isEmpty()){
                    int c=Integer.parseInt(cantidad.getText().toString());
                    // The minus button never takes the value below 1, and an empty field is set to
                    // 1 rather than decremented.
                    if(c>1){
                        cantidad.setText(c-1+"");
                    }
                }else{
                    cantidad.setText("1");
                }
            }
        });

        mas2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus adds one to the typed value, and an empty field starts at 1.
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
                // An empty or non-positive quantity only prints a message to standard output, and
                // the dialog stays open so the value can be corrected.
                if (cantidad.getText().toString().trim().isEmpty()){
                    System.out.println("Añada una cantidad");
                }else if (Integer.parseInt(cantidad.getText().toString())<=0){
                    System.out.println("No puede añadir 0 productos");
                }else{
                    Inventario_Entradas.listatraspasotres.add(new datostraspasofragmenttres(ID,NombreProductoTraspaso,
                            CostoProductoTraspaso,
                            IvaProductoTraspaso,
                            IepsProductoTraspaso,cantidad.getText().toString().trim()));

                    // Setting the adapter again makes the list redraw with the appended row.
                    Inventario_Entradas.list_entrada.setAdapter(Inventario_Entradas.adaptadorProductosTraspaso);
                    double ieps=0.0;
                    double iva=0.0;
                    double subtotal=0.0;
                    double total=0.0;
                    // Sums over every row, not just the new one, so the figures cover the whole
                    // entry. Example: rows (cost 10, IVA 1.6, IEPS 0, qty 3) and (cost 5, IVA 0.8,
                    // IEPS 0, qty 2) give subtotal 40, IVA 6.4, IEPS 0 and total 46.4, shown as
                    // 46.40.
                    for (int x=0;x<Inventario_Entradas.listatraspasotres.size();x++){
                        ieps+=(Double.parseDouble(Inventario_Entradas.listatraspasotres.get(x).getIepsProductoTraspaso())*Double.parseDouble(Inventario_Entradas.listatraspasotres.get(x).getCantidadProductoTraspaso()));
                        iva+=(Double.parseDouble(Inventario_Entradas.listatraspasotres.get(x).getIvaProductoTraspaso())*Double.parseDouble(Inventario_Entradas.listatraspasotres.get(x).getCantidadProductoTraspaso()));
                        subtotal+=(Double.parseDouble(Inventario_Entradas.listatraspasotres.get(x).getCostoProductoTraspaso())*Double.parseDouble(Inventario_Entradas.listatraspasotres.get(x).getCantidadProductoTraspaso()));
                        // Reassigned on each pass, so after the loop it equals the three final
                        // sums added together.
                        total=ieps+iva+subtotal;
                    }

                    // "%.2f" rounds to two decimals in the default locale, so the separator may be
                    // a comma; the total, which Guardar sends as the entry's Importe, keeps a point.
                    Inventario_Entradas.edtIEPS.setText(String.format("%.2f", ieps));
                    Inventario_Entradas.edtIVA.setText(String.format("%.2f", iva));
                    Inventario_Entradas.edtSubTotal.setText(String.format("%.2f", subtotal));
                    Inventario_Entradas.edtTotal.setText(String.format(Locale.US, "%.2f",total));
                    Toast.makeText(getActivity().getApplicationContext(), "Añadido", Toast.LENGTH_SHORT).show();
                    // Dismissal comes only after the shared list and all four fields are updated.
                    Cantidad_Entradas.this.getDialog().dismiss();
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cantidad_Entradas.this.getDialog().cancel();
            }
        });

        alerta.setView(vista);

        return alerta.create();
    }
}
