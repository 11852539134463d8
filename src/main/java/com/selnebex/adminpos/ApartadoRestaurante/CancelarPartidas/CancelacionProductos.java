/*
 * Loads the order lines of one restaurant table so that a single line can be picked for
 * cancellation. obtenerMesa is the entry point: it shows a progress dialog, stores the table id
 * and starts ObtenerComanda. ObtenerComanda posts the database and table to find the table's order
 * number, then hands it to ObtenerDatosComanda, which posts that number and fills listaComanda
 * from the "Pedido" array. The list is kept only when the summed quantity is above 1. Every
 * response and error path dismisses the progress dialog. Tapping a row opens
 * DialogoCancelarProducto for that line alone.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCancelacionComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.ModeloCancelacionComandas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelacionProductos extends Fragment implements AdaptadorCancelacionComandas.OnNoteListener  {

    /**
     * Captured in onCreateView and used by every toast, progress dialog and request queue call
     * below, so the loading methods assume the view has already been created.
     */
    private  Activity activity ;
    private TextView texto;
    private AdaptadorCancelacionComandas adapter;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled in place; assigning
     * a new list would leave the adapter showing stale rows.
     */
    private final ArrayList<ModeloCancelacionComandas> listaComanda=new ArrayList<>();

    /**
     * Read by getParams when Volley sends the request, so it must be set before ObtenerComanda
     * runs, as obtenerMesa does.
     */
    private String idmesa="";
    private String comandaWebService="";
    private String comanda="";

    /**
     * Total of the Cantidad values across all rows of the latest load, reset at the start of each
     * load; rows with quantities 1 and 2 give 3.
     */
    private  double sumcantidad=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.activity_cancelacion_productos, container,false);
        activity=getActivity();
        texto=v.findViewById(R.id.textomesa);
        RecyclerView rvComanda = v.findViewById(R.id.rvProductosComanda);
        rvComanda.setLayoutManager(new LinearLayoutManager(activity));
        // Passing this fragment as the OnNoteListener is what routes row taps to onNoteClick.
        adapter=new AdaptadorCancelacionComandas(listaComanda,this);
        rvComanda.setAdapter(adapter);
        return v;
    }
    @Override
    public void onNoteClick(int position) {
        // The dialog reads only index 0 and takes its single-item branch, so the tapped row is
        // wrapped in a fresh one-element list.
        ArrayList<ModeloCancelacionComandas> temp=new ArrayList<>();
        temp.add(listaComanda.get(position));
        DialogoCancelarProducto dialog=new DialogoCancelarProducto(temp);
        dialog.show(getFragmentManager(),"Dialogo Modificacion Productos");
    }
    @SuppressLint("SetTextI18n")
    public void obtenerMesa(String idmesa, String mesa)
    {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        this.idmesa=idmesa;
        this.texto.setText("Mesa seleccionada: "+mesa);
        ObtenerComanda();
    }
    public void ObtenerComanda(){
        StringRequest sr=new StringRequest(Request.Method.POST,"https://www.pos.example/wbs/ObtenerComandaVoley.php",(response) ->
        {
            try{
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("Imprimir");
                comandaWebService="";
                comanda="";

                // Only the last element's Comanda survives the loop, so with two entries the
                // second one's number is used. An empty array leaves both strings empty and takes
                // the error branch.
                for (int x=0;x<jsonArray.length();x++)
                {
                    JSONObject jsonObject2=jsonArray.getJSONObject(x);
                    comandaWebService=jsonObject2.getString("Comanda");
                    comanda=jsonObject2.getString("Comanda");
                }
                if(!comandaWebService.isEmpty())
                {
                    // The second request loads the lines of this order number.
                    ObtenerDatosComanda(comanda);
                }
                else{
                    // Clearing here keeps the previous table's rows from staying on screen after a
                    // failed lookup.
                    listaComanda.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity,"Hubo un error al recibir la comanda",Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissProgressDialog(activity);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                listaComanda.clear();
                adapter.notifyDataSetChanged();
                DialogUtils.dismissProgressDialog(activity);
            }
        },(error)->{
            Toast.makeText(activity, "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response",String.valueOf(error));
            System.out.println("Error.Response, "+ error);
            DialogUtils.dismissProgressDialog(activity);
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros=new HashMap<>();
                // Admin_Menu.basedatos_aux is read at send time, not when the request is built.
                parametros.put("basedatos",Admin_Menu.basedatos_aux);
                parametros.put("mesa",idmesa);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }
    public void ObtenerDatosComanda(String comanda)
    {
        // The list is emptied and the sum reset before the request is queued, so totals never
        // carry over between loads and the list stays empty while loading.
        listaComanda.clear();
        sumcantidad=0;
        StringRequest sr=new StringRequest(StringRequest.Method.POST,"https://www.pos.example/wbs/ObtenerCancelarComanda.php",response -> {
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("Pedido");

                for (int x=0; x<jsonArray.length();x++)
                {
                    JSONObject jsonObject2=jsonArray.getJSONObject(x);
                    String Comanda=jsonObject2.getString("Comanda");
                    String Renglon=jsonObject2.getString("Renglon");
                    String Persona=jsonObject2.getString("Persona");
                    String Descripcion=jsonObject2.getString("Descripcion");
                    String Importe=jsonObject2.getString("Importe");
                    String Cantidad=jsonObject2.getString("Cantidad");

                    // Importe and Cantidad are stored already formatted for display, while the sum
                    // uses the parsed numeric quantity.
                    sumcantidad=sumcantidad+Herramientas.StringParseToDouble(Cantidad);
                    listaComanda.add(new ModeloCancelacionComandas(Comanda,Renglon,Persona,Descripcion,
                            Herramientas.StringFormatterMoney(Importe),Herramientas.StringFormatterNumber(Cantidad)));
                }

            }catch (JSONException e) {
                // After a parse failure execution continues into the quantity check below. Because
                // the list is now empty, that check also takes a clearing branch and dismisses
                // again.
                listaComanda.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(activity,"Algo inesperado ocurrió, Por favor  inténtelo de nuevo.", Toast.LENGTH_LONG).show();
                DialogUtils.dismissProgressDialog(activity);
                e.printStackTrace();
            }
            // A table whose lines add up to a quantity of 1 is rejected. One row of quantity 1
            // gives a sum of 1, so the list is cleared with the move-order message. Two rows of 1
            // give 2, so they are shown.
            if (sumcantidad>1)
            {
                if (listaComanda!=null&&!listaComanda.isEmpty())
                {
                    adapter.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                }else{
                    listaComanda.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity,"Solo cuenta con un producto en dicha mesa, por favor utilice la opción del menú anterior " +
                            "“MOVER COMANDA A OTRA MESA”, para poder mover el producto a otra mesa.",Toast.LENGTH_LONG).show();
                    DialogUtils.dismissProgressDialog(activity);
                }
            }
            else{
                listaComanda.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(activity,"Solo cuenta con un producto en dicha mesa, por favor utilice la opción del menú anterior " +
                        "“MOVER COMANDA A OTRA MESA”, para poder mover el producto a otra mesa.",Toast.LENGTH_LONG).show();
                DialogUtils.dismissProgressDialog(activity);
            }
        },(error)->{
            // On a network error the list is emptied so no stale lines can be tapped.
            listaComanda.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(activity, "Ocurrio un error en la conexion, compruebe su conexion a internet", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response",String.valueOf(error));
            System.out.println("Error.Response, "+ error);
            DialogUtils.dismissProgressDialog(activity);
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros=new HashMap<>();
                // Inside getParams, comanda is the method parameter, which shadows the field of
                // the same name.
                parametros.put("comanda",comanda);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(sr);
    }
}
