/*
 * Lets the user pick one product line from the open comanda of a table and pass a quantity of it
 * on to the next screen. On creation or restart, obtenerMesa shows a progress dialog,
 * ObtenerComanda asks the web service for the table's comanda id, and on success it chains into
 * ObtenerDatosComanda, which fills listaComanda and binds it to the RecyclerView. Tapping a row
 * goes to onNoteClick, which either forwards a single-unit line at once or opens a quantity dialog
 * capped by cantidadTemp. The "accion" extra decides whether the target is
 * SelectProductoNuevoCambio or activity_producto_a_mesa.
 */
package com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCancelacionComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ModeloCancelacionComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProductoACambiar extends AppCompatActivity implements AdaptadorCancelacionComandas.OnNoteListener {

    //VARIABLES
    private String idmesa = "",  comandaWebService = "", comanda = "";
    /**
     * Never reassigned, so every Intent built here carries this same initial value as "fecha".
     */
    private final String fecha = "";
    /**
     * sumcantidad totals the quantities of all loaded lines and is reset before each load;
     * cantidadTemp is the largest quantity the open dialog lets the user send.
     */
    private Double sumcantidad = 0.0, cantidadTemp = 0.0;
    /**
     * Scratch value shared by the plus and minus handlers of whichever dialog is open.
     */
    double cantidad = 0.0;

    //CLASES Y ADAPTADOR PARA CARGAR PRODUCTOS DE LA COMANDA
    private final ArrayList<ModeloCancelacionComandas> listaComanda = new ArrayList<>();
    /**
     * Replaced by a new instance on each successful load.
     */
    private AdaptadorCancelacionComandas adapter;
    private RecyclerView recyclerViewlista;

    //ACTIVIDAD
    private Activity activity;


    /**
     * Reads the table id and label from the launching Intent; getExtras() is used without a null
     * check, so the caller must supply extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_select_producto_a_cambiar);

        //RECIBIMOS EL DATO DE LA MESA SELECCIONADA
        idmesa = getIntent().getExtras().getString("idMesa");
        // The key is spelled "datosMEsa" and must match the sender exactly.
        String datosMesa = getIntent().getExtras().getString("datosMEsa");

        TextView textomesa = findViewById(R.id.textomesa);;
        ImageButton homecomanda = findViewById(R.id.Btnhomecoman);
        recyclerViewlista = findViewById(R.id.rvProductosComanda);
        recyclerViewlista.setLayoutManager(new LinearLayoutManager(this));

        textomesa.setText("Mesa seleccionada: " +  datosMesa);

        // The list loads only when a table id arrived.
        if (idmesa != null){
            obtenerMesa();
        }

        //BOTON DE REGRESAR MENU
        homecomanda.setOnClickListener(view -> finish());
    }

    /**
     * Reloads the comanda on returning from the next screen, so the list reflects quantities moved
     * or changed there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        obtenerMesa();
    }

    //FUNCION PARA CUANDO SE PRIONE CADA ELEMENTO DEL RECYCLERVIEW
    @Override
    public void onNoteClick(int position) {

        // The caller must supply "accion"; "cambiar" leads to SelectProductoNuevoCambio and also
        // sends the person number, any other value leads to activity_producto_a_mesa without it.
        if (getIntent().getExtras().getString("accion").equals("cambiar")){
            //SI SOLO CUENTA CON UN PRODUCTO LO DIRIGE DIRECTAMENTE
            if (listaComanda.get(position).getCantidad().equals("1.0000")){
                Intent intent = new Intent(getApplicationContext(), SelectProductoNuevoCambio.class);
                //TRANSFERIR BASE DE DATOS Y USUARIO
                intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
                intent.putExtra("usuario", Admin_Menu.usuario_aux);
                intent.putExtra("producto", listaComanda.get(position).getDescripcion());
                intent.putExtra("cantidad", listaComanda.get(position).getCantidad());
                intent.putExtra("comandaOld", listaComanda.get(position).getComanda());
                intent.putExtra("renglon", listaComanda.get(position).getRenglon());
                intent.putExtra("persona", listaComanda.get(position).getnPersona());
                intent.putExtra("idMesa", idmesa);
                intent.putExtra("fecha", fecha);
                startActivity(intent);
            }else {
                // Cleared first so the cap from a previous dialog cannot carry over.
                cantidadTemp = 0.0;
                Dialog dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogocarrito);

                Button modificar = dialog.findViewById(R.id.dialogoModificar);
                modificar.setVisibility(View.GONE);
                Button cancelar = dialog.findViewById(R.id.dialogoCancelar);
                Button eliminar = dialog.findViewById(R.id.delete);
                TextView suma = dialog.findViewById(R.id.textosuma);
                TextView resta = dialog.findViewById(R.id.textoresta);
                EditText datocantidad = dialog.findViewById(R.id.cantidad);

                // With a single line in the comanda, the cap is its quantity minus one so at least
                // one unit stays on the table; e.g. "3.0000" shows "2.0" and sets the cap to 2.0.
                // With two or more lines the whole quantity may be sent.
                if (listaComanda.size() < 2) {
                    datocantidad.setText(Double.parseDouble(listaComanda.get(position).getCantidad())-1+"");
                    cantidadTemp = Double.parseDouble(listaComanda.get(position).getCantidad())-1;
                    Toast.makeText(getApplicationContext(), "Si desea cambiar todos los productos a otra mesa, por favor utilice la opción del menú anterior “MOVER COMANDA A OTRA MESA”.", Toast.LENGTH_LONG).show();
                }else {
                    datocantidad.setText(listaComanda.get(position).getCantidad());
                    cantidadTemp = Double.parseDouble(datocantidad.getText().toString());
                }
                // The delete button is reused as the confirm action.
                eliminar.setText("Continuar");

                dialog.show();

                // Sizing is applied after show() so the dialog spans the screen width.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // Adds one to the typed value and writes it back only while it stays within the
                // cap; e.g. cap 3.0 and field "2.0000" gives 3.0, shown as "3.0000" because the
                // double prints as "3.0" before "000" is appended.
                suma.setOnClickListener(view -> {
                    Double leida = leerCantidad(datocantidad);
                    if (leida == null) return;
                    cantidad = leida;
                    cantidad=cantidad+1;
                    if (cantidad <= cantidadTemp) {
                        datocantidad.setText(cantidad + "000");
                    }
                });

                // Subtracts one and skips writing when the result is exactly 0, so stepping down
                // from whole numbers stops at 1; e.g. "2.0000" becomes "1.0000", and a further
                // press leaves it unchanged.
                resta.setOnClickListener(view -> {
                    Double leida = leerCantidad(datocantidad);
                    if (leida == null) return;
                    cantidad = leida;
                    cantidad=cantidad-1;
                    if (cantidad != 0){
                        datocantidad.setText(cantidad + "000");
                    }
                });

                // Confirms only if the typed value is within the cap; unparsable text is ignored,
                // and a larger value shows the cap in a toast instead of navigating.
                eliminar.setOnClickListener(view -> {
                    Double leida = leerCantidad(datocantidad);
                    if (leida == null) return;
                    double cantidadDia = leida;
                    if (cantidadDia <= cantidadTemp){
                        Intent intent = new Intent(getApplicationContext(), SelectProductoNuevoCambio.class);
                        //TRANSFERIR BASE DE DATOS Y USUARIO
                        intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
                        intent.putExtra("usuario", Admin_Menu.usuario_aux);
                        intent.putExtra("producto", listaComanda.get(position).getDescripcion());
                        // The field's raw text is forwarded rather than the parsed number, so "2"
                        // typed by hand is sent as "2".
                        intent.putExtra("cantidad", datocantidad.getText().toString());
                        intent.putExtra("comandaOld", listaComanda.get(position).getComanda());
                        intent.putExtra("renglon", listaComanda.get(position).getRenglon());
                        intent.putExtra("persona", listaComanda.get(position).getnPersona());
                        intent.putExtra("idMesa", idmesa);
                        intent.putExtra("fecha", fecha);
                        startActivity(intent);
                        dialog.dismiss();
                    }else {
                        Toast.makeText(this, "No puede enviar una cantidad mayor a: " + cantidadTemp, Toast.LENGTH_SHORT).show();
                    }

                });

                cancelar.setOnClickListener(view -> dialog.dismiss());
            }
        }else {
            //SI SOLO CUENTA CON UN PRODUCTO LO DIRIGE DIRECTAMENTE
            if (listaComanda.get(position).getCantidad().equals("1.0000")){
                Intent intent = new Intent(getApplicationContext(), activity_producto_a_mesa.class);
                //TRANSFERIR BASE DE DATOS Y USUARIO
                intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
                intent.putExtra("usuario", Admin_Menu.usuario_aux);
                intent.putExtra("producto", listaComanda.get(position).getDescripcion());
                intent.putExtra("cantidad", listaComanda.get(position).getCantidad());
                intent.putExtra("comandaOld", listaComanda.get(position).getComanda());
                intent.putExtra("renglon", listaComanda.get(position).getRenglon());
                intent.putExtra("idMesa", idmesa);
                intent.putExtra("fecha", fecha);
                startActivity(intent);
            }else {
                cantidadTemp = 0.0;
                // Unlike the other branch, this dialog keeps its default window background and
                // size.
                final Dialog dialog = new Dialog(SelectProductoACambiar.this);
                // QUITAMOS EL TITULO
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogocarrito);

                //CASTEAR VARIABLES Y LIGAR VARIABLES
                Button modificar = dialog.findViewById(R.id.dialogoModificar);
                modificar.setVisibility(View.GONE);
                Button cancelar = dialog.findViewById(R.id.dialogoCancelar);
                Button eliminar = dialog.findViewById(R.id.delete);
                TextView suma = dialog.findViewById(R.id.textosuma);
                TextView resta = dialog.findViewById(R.id.textoresta);
                EditText datocantidad = dialog.findViewById(R.id.cantidad);
                // Same cap rule as above: one line leaves at least one unit behind, several lines
                // allow the full quantity.
                if (listaComanda.size() < 2) {
                    datocantidad.setText(Double.parseDouble(listaComanda.get(position).getCantidad())-1+"");
                    cantidadTemp = Double.parseDouble(listaComanda.get(position).getCantidad())-1;
                    Toast.makeText(getApplicationContext(), "Si desea cambiar todos los productos a otra mesa, por favor utilice la opción del menú anterior “MOVER COMANDA A OTRA MESA”.", Toast.LENGTH_LONG).show();
                }else {
                    datocantidad.setText(listaComanda.get(position).getCantidad());
                    cantidadTemp = Double.parseDouble(datocantidad.getText().toString());
                }
                eliminar.setText("Continuar");

                dialog.show();

                suma.setOnClickListener(view -> {
                    Double leida = leerCantidad(datocantidad);
                    if (leida == null) return;
                    cantidad = leida;
                    cantidad=cantidad+1;
                    if (cantidad <= cantidadTemp) {
                        datocantidad.setText(cantidad + "000");
                    }
                });

                resta.setOnClickListener(view -> {
                    Double leida = leerCantidad(datocantidad);
                    if (leida == null) return;
                    cantidad = leida;
                    cantidad=cantidad-1;
                    if (cantidad != 0){
                        datocantidad.setText(cantidad + "000");
                    }
                });

                // Same validation as the other branch before opening activity_producto_a_mesa with
                // the chosen quantity.
                eliminar.setOnClickListener(view -> {
                    Double leida = leerCantidad(datocantidad);
                    if (leida == null) return;
                    double cantidadDia = leida;
                    if (cantidadDia <= cantidadTemp){
                        Intent intent = new Intent(getApplicationContext(), activity_producto_a_mesa.class);
                        //TRANSFERIR BASE DE DATOS Y USUARIO
                        intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
                        intent.putExtra("usuario", Admin_Menu.usuario_aux);
                        intent.putExtra("producto", listaComanda.get(position).getDescripcion());
                        intent.putExtra("cantidad", datocantidad.getText().toString());
                        intent.putExtra("comandaOld", listaComanda.get(position).getComanda());
                        intent.putExtra("renglon", listaComanda.get(position).getRenglon());
                        intent.putExtra("idMesa", idmesa);
                        intent.putExtra("fecha", fecha);
                        startActivity(intent);
                        dialog.dismiss();
                    }else {
                        Toast.makeText(this, "No puede enviar una cantidad mayor a: " + cantidadTemp, Toast.LENGTH_SHORT).show();
                    }

                });

                cancelar.setOnClickListener(view -> dialog.dismiss());
            }
        }
    }

    //CARGAR LA MESA PARA VER LOS PRODUCTOS PEDIDOS A ESA MESA
    public void obtenerMesa(){
        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
        ObtenerComanda();
    }

    //OBTENEMOS LA COMANDA ABIERTA DE LA MESA SELECCIONADA
    public void ObtenerComanda(){

        //METODO DE ESTAS AL WEB SERVICE
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.pos-service.example/wbs/ObtenerComandaVoley.php", response -> {
            try {
                // JSON OBJECT
                JSONObject obj = new JSONObject(response);
                JSONArray ar=obj.getJSONArray("Imprimir"); //Get jsonarray from the json object
                for(int i = 0; i < ar.length(); i++) {// traverse the loop through array to get values of particular item
                    JSONObject c = ar.getJSONObject(i);

                    //OBTENER VALORES DEL ARRAY
                    comandaWebService = c.getString("Comanda");
                    comanda = c.getString("Comanda");
                }

                // An empty id stops the chain with a toast; otherwise the detail request runs
                // next, so the two requests always run in order.
                if( comandaWebService.equals("") || comandaWebService == null) {
                    Toast.makeText(getApplicationContext(), "Hubo un error al recibir la comanda", Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }else{
                    //VOLVER A LIMPIAR UNA VEZ QUE CARGA LOS DATOS DE LA COMANDA
                    ObtenerDatosComanda(comanda);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            }
        },error -> {
            // Manejo de errores

            Toast.makeText(getApplicationContext(), "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            // The connection error is reported to the user and written to both the log and
            // standard output.
            Log.d("Error.Response", String.valueOf(error) );

            System.out.println("Error.Response, " + String.valueOf(error));
            DialogUtils.dismissProgressDialog(activity);
        }
        ){
            //Enviar parametros al WebService junto con la llamada
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("basedatos",Admin_Menu.basedatos_aux);
                params.put("mesa",idmesa);
                return params;
            }
        };
        // Volley delivers the response and error callbacks on the main thread, so they may touch
        // views directly.
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    //OBTENEMOS LOS DATOSA MOSTAR DE LA COMANDA
    public void ObtenerDatosComanda(String idcomanda){

        //LIMPIAR LISTA
        listaComanda.clear();
        // The list and total are cleared before the request is sent, so a reload never appends to
        // old rows.
        sumcantidad = 0.0;
        //METODO DE ESTAS AL WEB SERVICE
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.pos-service.example/wbs/ObtenerCancelarComanda.php", response -> {
            try {
                //JSON OBJECT
                JSONObject ToJson = new JSONObject(response);
                JSONArray ar=ToJson.getJSONArray("Pedido"); //Get jsonarray from the json object
                for(int i=0;i<ar.length();i++){// traverse the loop through array to get values of particular item

                    JSONObject c = ar.getJSONObject(i);

                    //OBTENER VALORES DEL ARRAY
                    String comanda = c.getString("Comanda");
                    String renglon = c.getString("Renglon");
                    String persona = c.getString("Persona");
                    String descripcion = c.getString("Descripcion");
                    // The "Importe" value is what fills the item's pedido argument.
                    String pedido = c.getString("Importe");
                    String cantidad = c.getString("Cantidad");

                    sumcantidad = sumcantidad + Double.parseDouble(cantidad);

                    //pasar datos al ArrayList
                    listaComanda.add(new ModeloCancelacionComandas(comanda,renglon,persona,descripcion,pedido,cantidad));

                }

                // The list is shown only when the total quantity exceeds one; e.g. one line of
                // "1.0000" totals 1.0 and closes the screen, while two lines of 1 each total 2.0
                // and are listed.
                if (sumcantidad > 1.0 && listaComanda != null && listaComanda.size() > 0) {
                    adapter = new AdaptadorCancelacionComandas(listaComanda, SelectProductoACambiar.this);
                    recyclerViewlista.setAdapter(adapter);
                    DialogUtils.dismissProgressDialog(activity);
                }else {
                        // Nothing can be split off, so the list is emptied, the user is told, and
                        // the activity closes.
                        recyclerViewlista.setAdapter(null);
                        listaComanda.clear();
                        Toast.makeText(getApplicationContext(), "Solo cuenta con un producto en dicha mesa", Toast.LENGTH_LONG).show();
                        DialogUtils.dismissProgressDialog(activity);
                        finish();
                }

            } catch (JSONException e) {
                // A malformed response empties the list and closes the screen after a toast.
                recyclerViewlista.setAdapter(null);
                listaComanda.clear();
                Toast.makeText(getApplicationContext(), "Algo inesperado ocurrió, Por favor  inténtelo de nuevo.", Toast.LENGTH_LONG).show();
                DialogUtils.dismissProgressDialog(activity);
                e.printStackTrace();
                finish();
            }
        },error -> {
            // Manejo de errores
            recyclerViewlista.setAdapter(null);
            listaComanda.clear();
            Toast.makeText(getApplicationContext(), "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error) );
            System.out.println("Error.Response, " + String.valueOf(error));
            DialogUtils.dismissProgressDialog(activity);
        }
        ){
            //Enviar parametros al WebService junto con la llamada
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Only the comanda id is sent; the database name is not part of this request.
                params.put("comanda",idcomanda);
                return params;
            }

        };
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }

    /**
     * Returns null instead of throwing when the text is not a number, e.g. "2,5" or "abc", so the
     * dialog handlers can ignore that click.
     */
    private Double leerCantidad(EditText campo) {
        try {
            return Double.parseDouble(campo.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
