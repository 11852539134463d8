/*
 * Collects delivery orders, each a numbered group of cart lines, into a list shown through a
 * recycler adapter, and on confirmation sends all of them to the backend in one POST as a new
 * order. Orders arrive through añadirPedido from the cart page of the activity's pager. A popup
 * menu lets each order be renumbered, removed or sent back to the cart for editing, and the
 * running total is pushed to the customer display. The server reply gives the order number and
 * date used to print a turn ticket and, once the printer is idle, an optional per-person slip,
 * plus tokens that are forwarded in a second request. Whatever the reply, LimpiarDatosPedidos
 * resets the list, the counter, the selectors and the pager, and it relies on the host context
 * implementing ListenerActualizarClientes.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.IngredientesObservaciones;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogPersonasPedidos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.CarritoComandaModel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloComandaDetallesIngredientes;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.ErrorLogger;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.Sunmi.PrinterManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDeliverPedidos extends Fragment  implements Adaptador_CuentasPersonas.cuentasPersonasListener {

    private Activity activity;
    /**
     * Set in onAttach from the host context and called by LimpiarDatosPedidos after every send, so
     * the host's client list refreshes.
     */
    private ListenerActualizarClientes listener;

    /**
     * Kept as a field so LimpiarDatosPedidos can enable it again after a send.
     */
    private ImageButton Confirmacion;

    /**
     * Holds one product id per cart line, duplicates kept, in the order the lines are sent; it is
     * rebuilt by each CrearComandaDeliver and sent as the "Notificaciones" parameter.
     */
    private final ArrayList<String> ProductosAux=new ArrayList<>();

    public Adaptador_CuentasPersonas adaptadorCuentasPersonas;

    /**
     * Each entry is one order, holding its person number and its cart lines; the positions the
     * adapter and popup menu pass back are indexes into this list.
     */
    public ArrayList<CuentasPersonas> Personas=new ArrayList<>();

    /**
     * Only Deliver starts as an empty string; Usuario, Basedatos and Descripcion stay null until
     * their setters run, and a null Descripcion blocks sending.
     */
    private String Usuario,Basedatos,Descripcion,Deliver="";

    /**
     * The value "0" makes getParams send the selected client id instead of "0".
     */
    private String Mesa="";

    /**
     * Next person number to hand out; añadirPedido first lifts it above the highest number already
     * in Personas.
     */
    private int DeliverContador=1;

    /**
     * Static copies of the last texts built by the two ticket methods, overwritten on each print.
     */
    public static String textoOrdenTurno="";
    public static String textoTurnoDeliver="";

    /**
     * Stays empty unless the device has a user-set name, which is then appended to the "device"
     * parameter.
     */
    private String deviceCustomName="";

    /**
     * Set before the request goes out and cleared only in LimpiarDatosPedidos, so a second tap
     * can't send the same orders twice.
     */
    private boolean enviandoComanda =false;

    /**
     * Read from preferences in onCreateView; when true, a reply also triggers the turn ticket and
     * the order slip prompt.
     */
    private boolean TurnoDeliver=false;


    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public void setDeliver(String deliver) {
        Deliver = deliver;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public void setBasedatos(String basedatos) {
        Basedatos = basedatos;
    }

    public String getMesa() {
        return Mesa;
    }

    public void setMesa(String mesa) {
        Mesa = mesa;
    }

    //verificar en que persona coincide el id de producto
    public ArrayList<Integer> getPersonasPorProducto(int Producto) {
        // Returns the person number of every order that holds the product id, in list order, with
        // each order counted at most once because of the break. For example, if person 1 has
        // product 7 once and person 3 has it twice, the result is [1, 3].
        ArrayList<Integer> Perso = new ArrayList<>();
        //verificamos la persona
        for (CuentasPersonas cp : Personas) {
            //verificacmos el id
            for (CarritoComandas cc : cp.getobjetoContenido()) {
                if (cc. getId() == Producto) {//si coinciden con el id
                    Perso.add(cp.getPersona());
                    break; // solo la primera coincidencia por persona
                }
            }
        }

        return Perso;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista= inflater.inflate(R.layout.fragment_deliver_pedidos,container,false);
        activity=getActivity();
        Confirmacion=vista.findViewById(R.id.enviar);
        ImageButton Anadir_Persona=vista.findViewById(R.id.fbtn_agregarPersona);
        //añadimos el layout y adapter del recyclerview para pedidos por persona
        RecyclerView Pedidos_Personas=vista.findViewById(R.id.Repartidor);
        Pedidos_Personas.setLayoutManager(new GridLayoutManager(activity,1));
        // DEVICE_NAME may be null or empty, and in that case no suffix is added.
        String nombreDispositivo = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
        if(nombreDispositivo != null && !nombreDispositivo.isEmpty())
            deviceCustomName = " | " + nombreDispositivo;
        // The adapter works on the same Personas list, so changes made here show up after
        // notifyDataSetChanged.
        adaptadorCuentasPersonas=new Adaptador_CuentasPersonas(activity, Personas,this);
        Pedidos_Personas.setAdapter(adaptadorCuentasPersonas);

        TurnoDeliver = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).getBoolean("TurnoDeliver", false);

        Confirmacion.setOnClickListener(v -> {

            // Ignores taps while a send is still waiting for its reply.
            if(enviandoComanda){
                return;
            }

            // Checks run in this order: no orders, then no deliverer, then a null description; an
            // empty description passes.
            if(Personas.isEmpty()){
                Toast.makeText(activity,"Añada un pedido por lo menos",Toast.LENGTH_SHORT).show();
            }else if(Deliver==null || Deliver.isEmpty()){
                Toast.makeText(activity,"Seleccione un repartidor", Toast.LENGTH_LONG).show();
            }else if(Descripcion==null){
                Toast.makeText(activity,"Seleccione repartidor y nombre de repartidor", Toast.LENGTH_LONG).show();
            }else{
                // The progress dialog opened here is closed in LimpiarDatosPedidos, which runs on
                // both the success and the error path.
                DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                enviandoComanda = true;
                CrearComandaDeliver();
            }
        });

        Anadir_Persona.setOnClickListener(v->{
            // Moves to pager page 1 only when at least one order exists.
            if(!Personas.isEmpty())
                ActivityComandaReparto.pager.setCurrentItem(1);
            else
                Toast.makeText(activity,"Añada un pedido por lo menos",Toast.LENGTH_SHORT).show();
        });

        adaptadorCuentasPersonas.notifyDataSetChanged();

        return vista;

    }



    public void añadirPedido(ArrayList<CarritoComandas> carrito) {

            // Raises the counter past the highest person number in the list, so a new order does
            // not reuse a number, even after CambiarPersona. Example: counter 2 with persons 1 and
            // 5 listed gives counter 6, so the new order becomes person 6 and the counter ends at
            // 7.
            if(!Personas.isEmpty() )
                for(int i=0;i<Personas.size();i++)
                    if(DeliverContador<=Personas.get(i).getPersona())
                        DeliverContador=Personas.get(i).getPersona()+1;

            Personas.add(new CuentasPersonas(DeliverContador, carrito));
            adaptadorCuentasPersonas.notifyDataSetChanged();

        // Sums quantity times price over every order and line, whatever the person number, and
        // shows the result on the customer display.
        double TotalCompra=0;

        for(int i = 0; i< Personas.size(); i++){
            for(int j = 0; j< Personas.get(i).getobjetoContenido().size(); j++){
                TotalCompra=TotalCompra+(Personas.get(i).getobjetoContenido().get(j).getCantidad()*Personas.get(i).getobjetoContenido().get(j).getPrecio());
            }
        }


        PrinterManager.getInstance().showDigital(Herramientas.StringFormatterNumber(TotalCompra));
        Toast.makeText(activity,"Pedido añadido a la persona "+DeliverContador,Toast.LENGTH_LONG).show();

        DeliverContador++;

        // Empties the cart and moves the pager to page 3 once the order is stored.
        ActivityComandaReparto.DeliverCarrito.limpiarCarrito();
        ActivityComandaReparto.pager.setCurrentItem(3);

    }


    /**
     * ID is a position in Personas, not a person number; the new number is not checked against the
     * others.
     */
    public void CambiarPersona(int Persona,int ID) {
        Personas.get(ID).setPersona(Persona);
        adaptadorCuentasPersonas.notifyDataSetChanged();
    }

    @Override
    public void productosClick(int position, View v) {
        // position indexes Personas, and each of the three menu items acts on that one order.
        PopupMenu popupMenu = new PopupMenu(activity,v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_restaurant_pedidos,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {

                int itemId = item.getItemId();
                if (itemId == R.id.personas) {
                    // The dialog gets the position and the shared list, so it works on the same
                    // entries.
                    new DialogPersonasPedidos(position, Personas).show(getFragmentManager(),"Dialog personas");
                    return true;
                } else if (itemId == R.id.eliminar) {
                    eliminarPedido(position);
                    return true;
                } else if (itemId == R.id.modificar) {
                    // Hands the order's lines and its position to the cart so the order can be
                    // edited there.
                    ActivityComandaReparto.DeliverCarrito.modificarPedido(Personas.get(position).getobjetoContenido(), position);
                    return true;
                }

            return false;
        });
        popupMenu.show();

    }

    public void eliminarPedido(int i) {
        // Removes by position; the counter returns to 1 when the list is empty and otherwise drops
        // by one. Example: with persons 1, 2 and 3 and counter 4, deleting person 2 leaves counter
        // 3, and the next añadirPedido raises it to 4 because 3 is still listed.
        Personas.remove(i);
        if(Personas.isEmpty())
            DeliverContador=1;
        else
            DeliverContador--;
        adaptadorCuentasPersonas.notifyDataSetChanged();
    }


    public void ResetearContado() {
        DeliverContador=1;
    }



    /**
     * Runs after every reply or error. It closes the dialog, clears orders, deliverer, selectors
     * and cart, returns the pager to page 0, asks the host to refresh its clients, and only then
     * allows sending again.
     */
    public void LimpiarDatosPedidos(){
        DialogUtils.dismissProgressDialog(activity);
        Confirmacion.setEnabled(true);
        ResetearContado();
        Personas.clear();
        Deliver="";
        ActivityComandaReparto.Selector.limpiar();
        ActivityComandaReparto.DeliverCarrito.limpiar();
        ProductosAux.clear();
        DeliverContador=1;
        ActivityComandaReparto.pager.setCurrentItem(0);
        listener.refrescarListaClientesDeliver();
        adaptadorCuentasPersonas.notifyDataSetChanged();
        enviandoComanda=false;
        PrinterManager.getInstance().showDigital("ORDENA");
    }

    private void CrearComandaDeliver() {


        // Turns every order into one flat list with one model per cart line, carrying the person
        // number as text and an amount of quantity times price; for example, 2 at 35.5 gives 71.0.
        ArrayList<CarritoComandaModel> productos=new ArrayList<>();

        ArrayList<ModeloComandaDetallesIngredientes> detallesIngredientes = new ArrayList<>();

        // Cleared so ids from an earlier attempt are not sent again.
        ProductosAux.clear();

        for(int i=0;i<Personas.size();i++){

            ArrayList<CarritoComandas> persona = Personas.get(i).getobjetoContenido();

            for (int j=0;j<persona.size();j++){

                double Importe=persona.get(j).getCantidad()*persona.get(j).getPrecio();


                ProductosAux.add(String.valueOf(persona.get(j).getId()));


                productos.add(new CarritoComandaModel("0",
                        Personas.get(i).getPersona()+"",
                        persona.get(j).getCantidad(),
                        persona.get(j).getId()+"",
                        Importe,
                        persona.get(j).getDescripcion(),
                        persona.get(j).getObservaciones(),
                        Basedatos,
                        persona.get(j).getPrecio(),
                        Usuario,
                        "0",
                        persona.get(j).getTipo()));

                if(persona.get(j).getIngredientes() == 1)
                {
                    ArrayList<IngredientesObservaciones> ingredientes = persona.get(j).getListaObservaciones();

                    if(ingredientes != null)
                    {
                        for(int k=0;k<ingredientes.size();k++){

                            if(ingredientes.get(k).getSeleccionado())
                            {
                                detallesIngredientes.add(new ModeloComandaDetallesIngredientes("0", ingredientes.get(k).getFolio()));
                            }

                        }
                    }

                }

            }
        }

        // Serialised before the request is queued, so getParams sends these strings even after
        // LimpiarDatosPedidos has cleared Personas.
        String CarritoJson = new Gson().toJson(productos);
        ArrayList<Modelo_Producto> Producto = new ArrayList<>();

        // Wraps each collected id in a Modelo_Producto for the "Notificaciones" JSON array.
        for(int i = 0; i< ProductosAux.size(); i++)
            Producto.add(new Modelo_Producto(ProductosAux.get(i)));

        String ProductosJson=new Gson().toJson(Producto);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.backend.example/wbs/CrearComandaDeliverVolleyDeliver4.php",
                response -> {
                try {

                    // "Comanda" and "Fecha" are required: if either is missing, a JSONException
                    // jumps to the catch, which skips printing and notifications. "NumOrden"
                    // defaults to 0.
                    JSONObject res = new JSONObject(response);
                    ErrorLogger.getInstance(activity, Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux).logError("\n\n" + res.toString().trim() + "\n ", "DeliverComanda.FragmentDeliverPedidos.CrearComandaDeliver");

                    int Comanda = res.getInt("Comanda");
                    int NumOrden=res.optInt("NumOrden",0);

                    //fecha sin milisegundos
                    JSONObject fecha = res.getJSONObject("Fecha");
                    String date = fecha.optString("date");
                    // Keeps the text before the first dot; a date without a dot is kept whole.
                    date = date.split("\\.")[0];

                    // The toast depends on Comanda being positive, but printing and notifications
                    // run whatever its value is.
                    if(Comanda>0){
                        Toast.makeText(activity,"Comanda realizada",Toast.LENGTH_SHORT).show();
                    }

                    if(TurnoDeliver){


                        /* PARA IMPRIMIR TICKET */
                        String textito= ImprimirTurno(NumOrden,date,Descripcion);

                        // The turn ticket is printed first, and the slip thread below waits until
                        // the printer status leaves 1.
                        PrinterDriverSingleton.getInstance(activity).printTicket(textito,activity,false,false,true,true);

                        //imprimir el numero de orden del deliver
                        ImprimirOrdendelTurno(productos,NumOrden);

                    }

                    //ENVIAR NOTIFICACION, tokens y data
                    JSONArray tokens = res.optJSONArray("tokensEnviar");
                    // Missing tokens or data are sent as "[]" and "{}" so the notification request
                    // always carries both parameters.
                    String tokensStr = (tokens != null) ? tokens.toString() : "[]";

                    JSONObject data = res.optJSONObject("dataNotificacion");
                    String dataStr = (data != null) ? data.toString() : "{}";

                    EnivarNotificaciones(tokensStr,dataStr);


                } catch (Exception e) {
                    Toast.makeText(activity," CrearComanda " + e,Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
                // Cleanup runs for both parsed replies and replies that failed to parse.
                LimpiarDatosPedidos();

            },
                error -> {
                Toast.makeText(activity," CrearComanda " + error,Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                LimpiarDatosPedidos();
            }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The client id goes out only for orders without a table (Mesa "0"); otherwise "0"
                // is sent.
                String cliente="0";
                //sin mesa se envía el cliente seleccionado
                if(Mesa.equals("0"))
                    cliente=ActivityComandaReparto.Selector.guardarIDclient;
                params.put("mesa",Mesa);
                params.put("cliente",cliente);
                params.put("usuario", Usuario);
                params.put("basedatos", Basedatos);
                params.put("version", getString(R.string.version_number));
                // Builds manufacturer, model and Android release, then the optional " | name"
                // suffix.
                params.put("device", Build.MANUFACTURER + " " + Build.MODEL + " | Android: " + Build.VERSION.RELEASE + deviceCustomName);
                params.put("Carrito",CarritoJson);
                params.put("Notificaciones",ProductosJson);
                params.put("descripcionMesa",Descripcion);
                params.put("deliver",Deliver);
                // The same client value is sent under both "cliente" and "Cliente".
                params.put("Cliente",cliente);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }



    private void ImprimirOrdendelTurno(ArrayList<CarritoComandaModel> productos, int ordenTurno)
    {

        // A background thread polls the printer every 500 ms while its status is 1, then posts the
        // confirmation dialog to the UI thread. An interrupt ends the wait without showing the
        // dialog.
        new Thread(() -> {
            try {
                // Esperar hasta que termine la otra impresión
                while (PrinterDriverSingleton.getInstance(activity).getStatus_impresion() == 1) {
                    if (Thread.interrupted()) return; // respeta interrupciones
                    Thread.sleep(500);
                }

                activity.runOnUiThread(() -> {
                    // Skips the dialog if the activity is closing by the time the printer is free.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Confirmación");
                    builder.setMessage("¿Deseas imprimir esta orden?");
                    builder.setCancelable(false);

                    builder.setPositiveButton("Sí", (dialog, which) -> {
                        // The slip text is built only when the user confirms.
                        PrinterDriverSingleton.getInstance(activity).printTicket( ImprimirOrdenTurno(productos, ordenTurno),activity,false,false,true,false);
                    });

                    builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());

                    AlertDialog dialog = builder.create();
                    dialog.show();
                });

            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();
    }



    //verificamos los pedidos de las personas
    public String TotalPersonaPedidos() {
        // Only persons with a number above 0 count. Every line adds quantity times price,
        // fractional quantities included.
        double Total=0;
        for(CuentasPersonas cp:Personas)
            for(CarritoComandas cc:cp.getobjetoContenido()){
                if(cp.getPersona() > 0)
                    Total+=(cc.getCantidad()*cc.getPrecio());
            }

        // Uses the money formatter with a "Total: $" prefix, while the display total in
        // añadirPedido uses the number formatter.
        return "Total: $" + Herramientas.StringFormatterMoney(Total);
    }



    private String ImprimirOrdenTurno(ArrayList<CarritoComandaModel> carrito, int numeroOrden) {
        // Pads the number to three digits, so 7 prints as "007", while 1234 stays "1234".
        String numeroFormateado = String.format(Locale.US, "%03d", numeroOrden);
        textoOrdenTurno = "";

        textoOrdenTurno += "[C]=========================\n";
        textoOrdenTurno += "[C]ORDEN\n";
        textoOrdenTurno += "[C]<u><font size='big-4'>" + numeroFormateado + "</font></u>\n";
        textoOrdenTurno += "[C]=========================\n\n";

        // Agrupar por persona
        Map<String, List<CarritoComandaModel>> agrupadoPorPersona = new HashMap<>();

        for (CarritoComandaModel item : carrito) {
            String persona = item.getPersona();
            List<CarritoComandaModel> lista = agrupadoPorPersona.get(persona);
            if (lista == null) {
                lista = new ArrayList<>();
                agrupadoPorPersona.put(persona, lista);
            }
            lista.add(item);
        }

        double totalGeneral = 0;

        // Recorrer cada persona y sus productos
        for (String persona : agrupadoPorPersona.keySet()) {
            textoOrdenTurno += "[C]Persona: " + persona + "\n";
            textoOrdenTurno += "-----------------------------\n";

            double totalPersona = 0;

            ArrayList<String> productosPersona = new ArrayList<>();
            for (CarritoComandaModel item : agrupadoPorPersona.get(persona)) {
                // The (int) cast drops any fraction of the quantity, so 1.5 prints as 1, while the
                // amount column and totals use the full importe.
                productosPersona.add(String.valueOf((int)item.getCantidad()));
                productosPersona.add(item.getDescripcion());
                productosPersona.add(String.valueOf( item.getImporte()));
                totalPersona += item.getImporte();
            }
            // The helper receives flat triples of quantity, description and amount, one triple per
            // line.
            textoOrdenTurno+= PrinterDriverSingleton.getInstance(activity).imprimirFormatoVenta3Columnas(productosPersona);

            textoOrdenTurno += "\nTOTAL PERSONA: " + Herramientas.StringFormatterNumber(totalPersona);
            textoOrdenTurno += "\n\n";

            totalGeneral += totalPersona;
        }

        textoOrdenTurno += "[C]=========================\n";
        textoOrdenTurno += "TOTAL GENERAL: " + Herramientas.StringFormatterNumber(totalGeneral) + "\n";
        textoOrdenTurno += "[C]=========================\n";
        return  textoOrdenTurno;

    }


    /**
     * Builds the turn ticket from the padded number, the date text and the description passed in
     * as cliente, and also stores it in textoTurnoDeliver.
     */
    private String ImprimirTurno(int NoTurno,String fecha,String cliente) {
        String TextoImprimir="";
        String TurnoFormateado = String.format(Locale.US, "%03d", NoTurno);

        TextoImprimir+="[C]=========================\n";
        TextoImprimir+="[C]ORDEN\n";
        TextoImprimir+="[C]<u><font size='big-4'>" + TurnoFormateado + "</font></u>\n";
        TextoImprimir+="[C]=========================\n";

        TextoImprimir+="\n";


        TextoImprimir+="[C]<u>Fecha</u>\n";
        TextoImprimir+="[C]" + fecha + "\n";
        TextoImprimir+="\n";


        TextoImprimir+="[C]<u>Reparto - Cliente</u>\n";
        TextoImprimir+="[C]" + cliente + "\n";
        TextoImprimir+="\n";

        TextoImprimir+="[C]¡Gracias por su preferencia!\n";

        textoTurnoDeliver=TextoImprimir;

        return TextoImprimir;

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at once with a ClassCastException if the host does not implement
        // ListenerActualizarClientes, since LimpiarDatosPedidos calls it without a null check.
        Log.e("Dialogo_Agregar_Cliente", "Contexto recibido: " + context.getClass().getSimpleName());

        try{
            listener=(FragmentDeliverPedidos.ListenerActualizarClientes)context;

        }catch(ClassCastException e){
            throw new ClassCastException(context.toString().trim() + " debe implementar DialogoAgregarClienteListener");
        }
    }

    private void EnivarNotificaciones(String tokens, String Data)
    {
        // A second POST that forwards tokens and data as received; the response is only logged and
        // errors are ignored, so it never changes the fragment's state.
        StringRequest envioNotification = new StringRequest(Request.Method.POST, "https://www.backend.example/wbs/EnviarNotificaciones.php", response -> {
            ErrorLogger.getInstance(activity, Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux).logError("\n\n" + response.trim() + "\n ", "DeliverComanda.FragmentDeliverPedidos.EnivarNotificaciones");

        }, error -> {
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("tokensEnviar",tokens);
                param.put("dataNotificacion",Data);

                return param;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(envioNotification);
    }

    /**
     * Implemented by the host context; LimpiarDatosPedidos calls it once per finished send so the
     * host's delivery client list can be reloaded.
     */
    public interface ListenerActualizarClientes {
        public void refrescarListaClientesDeliver();
    }
}
