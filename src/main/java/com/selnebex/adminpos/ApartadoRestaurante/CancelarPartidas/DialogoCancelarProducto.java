/*
 * Lets the user lower the quantity of one order line, or cancel it, with a required observation.
 * The line is item 0 of the list given to the constructor. The user and database come from the
 * host activity's intent extras. The plus and minus buttons keep the field between 1 and
 * cantidadTemp. Modificar checks the field against canidadlimite minus one, and both actions ask
 * for confirmation before posting to the same cancellation endpoint. When the server replies with
 * "OK", the host's respuesta runs and the dialog closes; any other message is shown and the dialog
 * stays open. onAttach requires the host to implement DialogoCancelarProductoListener.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ModeloCancelacionComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogoCancelarProducto extends AppCompatDialogFragment {

    /**
     * Only index 0 is read anywhere in this class.
     */
    private ArrayList<ModeloCancelacionComandas> listaComanda;

    private Activity activity;
    private EditText txt_cantidad;
    private EditText txt_observacion;

    /**
     * cantidad holds the last value the steppers computed. canidadlimite is the line's original
     * quantity, truncated to a whole number. cantidadTemp is the upper bound for the plus button.
     */
    private double cantidad = 0, canidadlimite = 0 ,cantidadTemp=0;

    private DialogoCancelarProductoListener listener;

    private String usuario;
    private String basedatos;

    public DialogoCancelarProducto(ArrayList<ModeloCancelacionComandas> comanda) {
        this.listaComanda = comanda;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogoCancelarProducto() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity=getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialogocancelarcarrito, null);
        builder.setView(view)
                .setView(view)
                .setTitle("");

        TextView titulo =view.findViewById(R.id.titulo);
        titulo.setText("Cantidad");

        final AlertDialog dialogo = builder.create();
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnMas = view.findViewById(R.id.Btn_Mas);
        Button btnMenos = view.findViewById(R.id.Btn_Menos);
        Button btnModificar =view.findViewById(R.id.dialogoModificar);
        Button btnCancelar=view.findViewById(R.id.dialogoCancelar);
        Button btnEliminar=view.findViewById(R.id.delete);
        txt_cantidad = view.findViewById(R.id.Txt_Cantidad);
        txt_observacion = view.findViewById(R.id.txt_observacion);

        // The int cast drops any fraction, so a parsed 3.5 becomes a limit of 3.
        canidadlimite=(int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad());

        // The host must have been started with an extras bundle; getString yields null when either
        // key is missing.
        usuario=activity.getIntent().getExtras().getString("usuario");
        basedatos=activity.getIntent().getExtras().getString("basedatos");


        DecimalFormat format =  new DecimalFormat();
        format.setMaximumFractionDigits(2);
        cantidadTemp=0;
        // CancelacionProductos always passes one item, so this branch is the one used. For a
        // quantity of 1 or more, the field and the bound are both set to the truncated quantity.
        // Below 1, both are set one lower and a message points to the Cambios menu.
        if(listaComanda.size()<2)
        {
            if((int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad())==1)
            {
                txt_cantidad.setText(""+(int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad()));
                cantidadTemp=(int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad());
            }else if((int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad())>1)
            {
                txt_cantidad.setText(""+(int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad()));
                cantidadTemp=(int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad());
            }else{
                cantidadTemp=(int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad())-1;
                txt_cantidad.setText(""+((int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad())-1));
                Toast.makeText(activity, "Si desea cambiar todos los productos a otra mesa, por favor utilice la opción del menú principal “Cambios”.", Toast.LENGTH_LONG).show();
            }
        }else{
            txt_cantidad.setText(""+(int) Herramientas.StringParseToDouble(listaComanda.get(0).getCantidad()));
            // With several items, the bound is read back from the text just written into the
            // field.
            cantidadTemp=Herramientas.StringParseToDouble(txt_cantidad.getText().toString());
        }
        btnMas.setOnClickListener(
                v -> {
                    // The new value is written only when it stays within cantidadTemp. Because
                    // cantidad is a double, a field of "2" with a bound of 3 becomes "3.0".
                    cantidad = Herramientas.StringParseToDouble( txt_cantidad.getText().toString()) + 1;
                    if (cantidad <= cantidadTemp) {
                        txt_cantidad.setText("" + cantidad);
                    }
                }
        );
        btnMenos.setOnClickListener(
                v -> {
                    cantidad = Herramientas.StringParseToDouble( txt_cantidad.getText().toString()) -1;
                    // Minus stops at 1, so the field never reaches zero through the buttons.
                    if (cantidad >= 1) {
                        txt_cantidad.setText("" + cantidad);
                    }

                }
        );
        btnModificar.setOnClickListener(v -> {

            // With an original quantity of 4, at most 3 is accepted. Entering 4 shows a message
            // quoting 3.0, because canidadlimite is a double.
            if (Herramientas.StringParseToDouble(txt_cantidad.getText().toString()) <= canidadlimite-1) {


                // A non-blank observation is required, and it is sent trimmed as
                // ObservacionesCancelaciones.
                if(!txt_observacion.getText().toString().trim().isEmpty())
                {
                    AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);
                    builderAlert.setMessage("¿Esta seguro de Modificar "+listaComanda.get(0).getDescripcion()+" ?")
                            .setCancelable(false)
                            .setPositiveButton("SI", (dialog, id) -> {

                                DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                                // The field is truncated to an int before it is sent as the new
                                // quantity.
                                Modificar((int)Herramientas.StringParseToDouble(
                                        txt_cantidad.getText().toString()
                                ));
                            })
                            .setNegativeButton("NO", (dialog, id)->{
                                dialog.cancel();
                            });
                    AlertDialog alertD = builderAlert.create();
                    alertD.setTitle("ALERTA");
                    alertD.show();
                }else{

                    Toast.makeText(activity, "Ingrese una observación", Toast.LENGTH_SHORT).show();


                }

            } else {
                Toast toast = Toast.makeText(activity, "La cantidad ingresada excede a los  " + (canidadlimite-1)+ " productos ya existentes en el pedido", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        btnEliminar.setOnClickListener(v -> {
            // Eliminar checks only for an observation, not the quantity limit, and sends whatever
            // the field holds.
            if(!txt_observacion.getText().toString().trim().isEmpty())
            {
                AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);
                builderAlert.setMessage("¿Esta seguro de Eliminar "+listaComanda.get(0).getDescripcion()+" ?")
                        .setCancelable(false)
                        .setPositiveButton("SI", (dialog, id) -> {

                            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                            Eliminar();
                        })
                        .setNegativeButton("NO", (dialog, id)->{
                            dialog.cancel();
                        });
                AlertDialog alertD = builderAlert.create();
                alertD.setTitle("ALERTA");
                alertD.show();
            }else{
                Toast.makeText(activity, "Ingrese una observación", Toast.LENGTH_SHORT).show();
            }
        });
        btnCancelar.setOnClickListener(v -> {
                    // Closes without sending anything, so the order is left unchanged.
                    getDialog().dismiss();
                }
        );

        return dialogo;
    }
    public void Modificar(final int valor) {
        // The reply is expected as a "Cancelado" array whose first object carries "Mensaje".
        // Missing keys or an empty array land in the catch below, which leaves the dialog open.
        StringRequest sr = new StringRequest(StringRequest.Method.POST, "https://www.pos.example//wbs/CancelarComanda2.php", (response) -> {
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("Cancelado");


                JSONObject jsonObject2=jsonArray.getJSONObject(0);

                String Mensaje=jsonObject2.getString("Mensaje");
                if(Mensaje.equals("OK")) {
                    Toast.makeText(activity, "Datos modificados con Éxito", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    // The host reacts to a successful change before this dialog closes; in
                    // ActivityCancelarPartidas that switches the pager back to the first tab.
                    listener.respuesta();
                    getDialog().dismiss();
                }else{
                    Toast.makeText(activity, Mensaje, Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "Algo inesperado Ocurrió, intentalo de nuevo", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        }, (error) -> {
            // On a network error the raw error text is shown, and the dialog stays open so the
            // user can retry.
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // getParams runs when Volley sends the request, so the observation is read from
                // the field at that moment.
                parametros.put("comanda", listaComanda.get(0).getComanda());
                parametros.put("renglon", listaComanda.get(0).getRenglon());
                parametros.put("cantidad", valor + "");
                parametros.put("usuario",usuario);
                parametros.put("basedatos",basedatos);
                parametros.put("ObservacionesCancelaciones",txt_observacion.getText().toString().trim());
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    public void Eliminar()
    {
        // Same endpoint and reply handling as Modificar; only the cantidad parameter is built
        // differently.
        StringRequest sr = new StringRequest(StringRequest.Method.POST, "https://www.pos.example//wbs/CancelarComanda2.php", (response) -> {
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("Cancelado");


                JSONObject jsonObject2=jsonArray.getJSONObject(0);

                String Mensaje=jsonObject2.getString("Mensaje");
                if(Mensaje.equals("OK")) {
                    Toast.makeText(activity, "Datos modificados con Éxito  ", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                    listener.respuesta();
                    getDialog().dismiss();
                }else{
                    Toast.makeText(activity, Mensaje, Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "Algo inesperado Ocurrió, intentalo de nuevo", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        }, (error) -> {
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("comanda", listaComanda.get(0).getComanda());
                parametros.put("renglon", listaComanda.get(0).getRenglon());
                // Sent as a double string, so a field of "2" is posted as "2.0", unlike
                // Modificar's whole number.
                parametros.put("cantidad", Herramientas.StringParseToDouble(txt_cantidad.getText().toString()) + "");
                parametros.put("usuario",usuario);
                parametros.put("basedatos",basedatos);
                parametros.put("ObservacionesCancelaciones",txt_observacion.getText().toString().trim());
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, attaching fails with a ClassCastException,
        // so this dialog can only be shown from such activities.
        try{
            listener=(DialogoCancelarProductoListener) context;
        }catch (ClassCastException e)
        {
            throw new ClassCastException(context+"Debe estar implementado DialogoCancelarProducto");
        }
    }
    /**
     * respuesta is called only after the server confirms a change with "OK".
     */
    public interface DialogoCancelarProductoListener{
        void  respuesta();
    }
}
