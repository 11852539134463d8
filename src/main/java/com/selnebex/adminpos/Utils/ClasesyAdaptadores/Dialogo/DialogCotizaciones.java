/*
 * Lets the user edit a quantity in a text field with plus and minus controls, then reports it to
 * the host activity. Plus and minus read the field, change it by one and write it back formatted.
 * The modify button passes a positive value to the listener, and delete passes 0 with the delete
 * flag set. The listener is the host context, bound in onAttach.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DialogCotizaciones extends AppCompatDialogFragment {
    private DialogCotizacionesListener listener;

    private EditText cantidad;

    /**
     * Scratch values shared by the click handlers; each handler reads the field text before using
     * them.
     */
    private String cantidadString;
    private double  cantidadAux;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        LayoutInflater inflater= getActivity().getLayoutInflater();
        View view=inflater.inflate(R.layout.dialogocarrito,null);
        builder.setView(view).setView(view).setTitle("");
        AlertDialog dialog=builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView titulo=(TextView)view.findViewById(R.id.titulo);
        TextView suma=(TextView)view.findViewById(R.id.textosuma);
        TextView resta=(TextView)view.findViewById(R.id.textoresta);
         cantidad=(EditText)view.findViewById(R.id.cantidad);
        Button modificar=(Button)view.findViewById(R.id.dialogoModificar);
        Button cancelar=(Button)view.findViewById(R.id.dialogoCancelar);
        Button delete =(Button)view.findViewById(R.id.delete);


        titulo.setText("Cantidad");


        // "0.##" with US symbols gives a dot separator and no trailing zeros, e.g. 2.0 gives "2"
        // and 2.456 gives "2.46", which Double.parseDouble reads back.
        DecimalFormat f = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        f.setMaximumFractionDigits(2);

        suma.setOnClickListener(view1 -> {
            cantidadString=cantidad.getText().toString().trim();
            /**aqui convierto el string que se saca del cuadro de texto a double*/

            if(cantidadString.isEmpty()){
                cantidadString="0";
                cantidadAux=Double.parseDouble("0");//pongo la variable que convierte el numero en 0
            }else{
                cantidadAux=Double.parseDouble(cantidadString);
                // A negative entry is raised to 0 before adding one, so plus on "-3" gives "1"; an
                // empty field gives "1" as well.
                if(cantidadAux<0){
                    cantidadAux=0;
                }
            }
            cantidadAux++;
            cantidad.setText(f.format(cantidadAux));
        });

        resta.setOnClickListener(view12 -> {
            cantidadString=cantidad.getText().toString().trim();
            /**aqui convierto el string que se saca del cuadro de texto a double*/
            if(cantidadString.isEmpty()){
                cantidadString="0";
            }else{
                cantidadAux=Double.parseDouble(cantidadString);
                // Values above 1 drop by one, e.g. "3.5" becomes "2.5"; values at or below 1 are
                // replaced by "1"; an empty field is left as it is.
                if(cantidadAux>1){
                    cantidadAux--;
                    cantidad.setText(f.format(cantidadAux));
                }else{
                    cantidad.setText("1"); 
                }
            }
        });
        modificar.setOnClickListener(view13 -> {
            if(!cantidad.getText().toString().trim().isEmpty()){
                cantidadAux=Double.parseDouble(cantidad.getText().toString().trim());
                // Only a positive amount reaches the listener, with eliminar false; 0 or less
                // shows a toast and the dialog stays open.
                if (cantidadAux>0){
                    listener.cantidad(cantidadAux,false);
                    getDialog().dismiss();
                }else{
                    Toast.makeText(getActivity(),"El valor debe ser mayor a '0' ",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(),"El campo esta vacio",Toast.LENGTH_SHORT).show();
            }

        });
        delete.setOnClickListener(view14 -> {
            // Delete always passes 0 with eliminar true, so the host tells removal apart by the
            // flag, not the amount.
            listener.cantidad(0,true);
            getDialog().dismiss();
        });
        cancelar.setOnClickListener(view15 -> getDialog().dismiss());

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement DialogCotizacionesListener, otherwise attaching
            // fails with a ClassCastException.
            listener=(DialogCotizacionesListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context+"Debe estar implementado DialogCotizacionesListener");
        }
    }

    public interface DialogCotizacionesListener{
        /**
         * Receives the confirmed amount, or 0 with eliminar true when the item is to be deleted.
         */
        void cantidad(double cantidad,boolean eliminar);
        void productosClick(int posicion);
    }
}
