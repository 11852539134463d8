/*
 * Lists an area's tables for the buffet order screen and prints a table's account as a receipt. On
 * creation, area selection and pull-to-refresh, cargarBMM reads a server flag that picks between
 * two loads: the user's occupied tables plus the free ones, fetched by two chained Volley
 * requests, or the area's tables, fetched by the ObtenerWebService AsyncTask, which also fills the
 * area spinner while it is empty. A tap hands the table to the orders page, and a long press
 * prints its account joined or split per person. Printing is a chain of Volley requests, each sent
 * from the previous response, that pass results through fields and end in tipodeimpresion.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet;

import Clases.PrinterCommands;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRestaurante.ImprimirCuenta.FragmentImprimir;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorMesasComandasImpresiones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.PersonasPedidosModel;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.FlexboxManagerProvider;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapter callbacks, mesasonlong for long presses and mesasClick for taps, which
 * is why the adapter is given this fragment twice.
 */
public class Fragment_Mesas_bufete extends Fragment implements AdaptadorMesasComandasImpresiones.mesasListener, AdaptadorMesasComandasImpresiones.mesasonclick{

    /**
     * Holds the AsyncTask started while the area list is empty; later table loads with BMM off
     * start a fresh task, since an AsyncTask instance can be executed only once.
     */
    private ObtenerWebService hiloconexion;
    private AdaptadorMesasComandasImpresiones adaptador;
    private ArrayAdapter<String> adapterspinner;
    private Spinner spin;
    private RecyclerView lista;
    /**
     * Tables shown in the list. cargarBMM clears it before each reload, and mesasOcupadas,
     * mesasLibres or ObtenerWebService mode 2 append to it, so positions reported by the adapter
     * index into it.
     */
    private final ArrayList<Mesas> mesas=new ArrayList<>();

    /**
     * Endpoint for the area list, used by ObtenerWebService in mode "1".
     */
    private final String consultarAreas = "https://www.pos-servicio.example/wbs/ObtenerAreas.php";
    /**
     * Endpoint for one area's tables, used by ObtenerWebService in mode "2" when BMM is off.
     */
    private final String consultaMesas = "https://www.pos-servicio.example/wbs/ObtenerMesas.php";
    /**
     * Parallel to nombAreas: index i of both lists, which is also spinner position i, describes
     * the same area. The id goes to the server and the name goes on the ticket header.
     */
    private final ArrayList<String> idareas = new ArrayList<>();
    private final ArrayList<String> nombAreas = new ArrayList<>();
    private Activity activity;
    /**
     * Last person count read in MaximoPersonas; each row overwrites it before it is copied into
     * Personass.
     */
    int Personas;
    private Thread splashTread;
    /**
     * Per-person orders for the current print, cleared in mesasonlong and filled one person at a
     * time by PedidoPersonasRecursivo; imprimeTicketSeparada and crear_tiketSeparado read it.
     */
    private final ArrayList<CuentasPersonas> persona = new ArrayList<>();
    /**
     * Order lines as a flat list of three strings per line, in the order quantity, description,
     * amount. The ticket builders walk it in steps of three, so any insert must keep that order.
     */
    private	final ArrayList<String> ticket = new ArrayList<>();
    private	final ArrayList<String> empresa = new ArrayList<>();
    /**
     * Milliseconds the write thread in Imprimiendo waits before it sends any bytes.
     */
    private final int _splashTime=4000;
    private String area;
    private String mesa;
    /**
     * Print mode chosen in the popup: false prints one joined ticket from ticket, true prints one
     * block per person from persona.
     */
    private boolean bandera;
    private	final ArrayList<PersonasPedidosModel> Personass=new ArrayList<>();
    /**
     * Set to 0 when Imprimiendo starts and to 3 once it has launched the write thread;
     * imprimeTicketSeparada spins until it is positive.
     */
    private int verificar=0;
    /**
     * True routes prints to USB, false to the Bluetooth address in mac.
     */
    private boolean auxUsb;
    /**
     * Id of the table last long-pressed, posted by ObtenerComanda as the mesa parameter.
     */
    private int idmesa=0;
    /**
     * Bluetooth address of the printer, loaded from the preference "mac" when a print is
     * requested; an empty value blocks printing.
     */
    private String mac="";
    /**
     * Order time for the ticket header, taken from the server date text before its first dot.
     */
    private String fechaticket="";
    private String mesero;
    private String comandaticket="";
    /**
     * Sum of the Importe values for the joined ticket; reset in mesasonlong and added to by
     * ObtenerComandaDetalle.
     */
    private double totalTicket=0;
    /**
     * Number of people whose orders PedidoPersonasRecursivo must fetch, taken from the first
     * Personass entry.
     */
    private int tamañoArreglo=0;
    /**
     * Person number currently being fetched, starting at 1; it also becomes the person id stored
     * with each fetched order line.
     */
    private int contadorRecursi=0;
    /**
     * Order id sent by the per-person requests, copied from the first Personass entry.
     */
    private String comanda="";
    /**
     * Person number sent by the pending per-person request. It stays stable because the next
     * request is sent only from the previous response.
     */
    private String personaComanda="";
    private int auxTiketUSBTipo=0;
    /**
     * Server flag read by cargarBMM: true loads the user's occupied tables followed by the free
     * ones, false loads the area's tables through ObtenerWebService.
     */
    private boolean bmm=false;

    private SwipeRefreshLayout refresh;



    public Fragment_Mesas_bufete() {
    }

    public Fragment_Mesas_bufete(String usuario, String basedatos) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista =  inflater.inflate(R.layout.fragment__mesas_bufete, container, false);
        // Kept for the DialogUtils and VolleySingleton calls made later from network callbacks.
        activity = getActivity();
        lista = vista.findViewById(R.id.mesas);
        spin = vista.findViewById(R.id.areas);
        refresh = vista.findViewById(R.id.refrescar);

        // Tables flow in a wrapping, centered layout from the shared FlexboxManagerProvider.
        lista.setLayoutManager(FlexboxManagerProvider.getInstance().createCentered(activity));

        SharedPreferences sps = getActivity().getSharedPreferences("usuarioPreferencias",Context.MODE_PRIVATE);
        // Read once per view creation, so a changed preference applies only after the view is
        // built again.
        auxUsb = sps.getBoolean("BanderaUsb", false);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Detaches the old adapter before cargarBMM clears and refills mesas, so rows that
                // are being replaced are not shown.
                lista.setAdapter(null);
                cargarBMM();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Pull-to-refresh reloads the selected area; the refresh indicator is stopped by whichever
        // branch finishes the load.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lista.setAdapter(null);
                cargarBMM();
            }
        });

        // First load. If no areas are loaded yet it fetches them, and later spinner selections
        // load the tables through the listener above.
        cargarBMM();

        return vista;
    }

    /**
     * Every load of the list begins here: a POST returns the business flag BMM, and its response
     * then fetches the areas if none are loaded, or the selected area's tables in the mode the
     * flag sets. The progress dialog shown here is closed in this response, or at the end of
     * mesasLibres when BMM is on.
     */
    public void cargarBMM(){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        String url1= "https://www.pos-servicio.example/wbs/ObtenerBMM2.php";

        StringRequest jsonRequest = new StringRequest(Request.Method.POST,url1,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Negocio");
                        // If several rows come back, the last one holding 0 or 1 decides bmm; an
                        // empty array leaves the previous value.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonProfileObject = jsonArray.getJSONObject(i);
                            int aux = jsonProfileObject.getInt("BMM");
                            switch (aux) {
                                case 0:
                                    bmm=false;
                                    break;
                                case 1:
                                    bmm=true;
                                    break;
                                // Values other than 0 and 1 keep whatever bmm held before.
                                default:
                                    break;
                            }
                        }

                        // Areas are loaded only while the list is empty, so after the first
                        // successful load later calls go straight to the tables.
                        if (idareas.isEmpty()) {
                            idareas.clear();
                            nombAreas.clear();
                            DialogUtils.dismissProgressDialog(activity);
                            hiloconexion = new ObtenerWebService();
                            // Mode "1" with the database name; the task fills both area lists and
                            // sets the spinner adapter in onPostExecute.
                            hiloconexion.execute(consultarAreas,"1",Admin_Menu.basedatos_aux);//ejecucion en segundo plano

                        } else {
                            // Occupied-first mode: mesasOcupadas hands over to mesasLibres, which
                            // closes the dialog and the refresh indicator.
                            if(bmm){
                                mesas.clear();
                                mesasOcupadas();
                            }else{
                                DialogUtils.dismissProgressDialog(activity);
                                mesas.clear();
                                // Mode "2" takes the area id at the spinner position and the
                                // database name. The position indexes idareas because the spinner
                                // shows nombAreas, which is filled in step with it.
                                new ObtenerWebService().execute(consultaMesas,"2",idareas.get(spin.getSelectedItemPosition()),Admin_Menu.basedatos_aux);//ejecucion en segundo plano

                            }

                        }
                    } catch (Exception e) {
                        // Any failure while reading the flag lands here and stops the load after
                        // clearing both progress indicators.
                        refresh.setRefreshing(false);
                        DialogUtils.dismissProgressDialog(activity);
                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, "+ e);
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            // A failed flag request ends the load; a list detached by the caller stays empty.
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        })
        {
            // Volley calls this when it sends the request, so the values are read at send time,
            // not when the request is built.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("usuario", Admin_Menu.usuario_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest);

    }

    /**
     * Second half of the occupied-first load: appends the area's free tables after those
     * mesasOcupadas added, then shows the combined list and closes the dialog and refresh
     * indicator, on success and on error alike.
     */
    public void mesasLibres(){
        String url="https://www.pos-servicio.example/wbs/ObtenerMesasLibres.php";

        StringRequest jsonRequest1 = new StringRequest(Request.Method.POST,url,
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Mesas");

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonProfileObject = jsonArray.getJSONObject(i);
                            int idmesa=jsonProfileObject.getInt("Mesa");
                            String nombre=jsonProfileObject.getString("Descripcion");
                            int estado=jsonProfileObject.getInt("Estado");
                            // Each row becomes a Mesas built from id, state and name, in that
                            // argument order.
                            mesas.add(new Mesas(idmesa,estado,nombre));
                        }

                    }catch (Exception e){

                    }

                    if(mesas.isEmpty()){
                        lista.setAdapter(null);
                        Toast.makeText(getActivity(), "No hay mesas en esa área",Toast.LENGTH_SHORT).show();
                    }else{
                        adaptador = new AdaptadorMesasComandasImpresiones(getActivity(), mesas,this,this);
                        lista.setAdapter(adaptador);
                        // Clears the orders fragment's static flag once a list is shown.
                        Fragment_Pedidos_bufete.bndActualizar = false;
                    }

                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);

                }, error -> {

            // A failed request still shows whatever mesasOcupadas found before reporting the
            // error.
            if(mesas.isEmpty()){
                lista.setAdapter(null);
                Toast.makeText(getActivity(), "No hay mesas en esa área",Toast.LENGTH_SHORT).show();
            }else{
                adaptador = new AdaptadorMesasComandasImpresiones(getActivity(), mesas,this,this);
                lista.setAdapter(adaptador);
                Fragment_Pedidos_bufete.bndActualizar = false;
            }

            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);

            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        }) {
            protected Map<String, String> getParams(){

                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                // Sends the area id at the current spinner position, read when Volley builds the
                // body.
                params.put("area", idareas.get(spin.getSelectedItemPosition()));

                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest1);
    }

    /**
     * First half of the occupied-first load: asks for the area's occupied tables, keeps those
     * whose Usuario equals the logged-in user, and hands over to mesasLibres whether the request
     * succeeds, fails or returns bad JSON.
     */
    public void mesasOcupadas(){

        String url="https://www.pos-servicio.example/wbs/Obtener_Mesas_Ocupadas_Mesero.php";
        StringRequest jsonRequest1 = new StringRequest(Request.Method.POST,url,
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Mesas");

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonProfileObject = jsonArray.getJSONObject(i);
                            String name = jsonProfileObject.getString("Usuario");
                            // Only tables held by Admin_Menu.usuario_aux are listed; tables
                            // occupied by other users are left out.
                            if(name.equals(Admin_Menu.usuario_aux)){
                                int idmesa=jsonProfileObject.getInt("Mesa");
                                String nombre=jsonProfileObject.getString("Descripcion");
                                int estado=jsonProfileObject.getInt("Estado");
                                mesas.add(new Mesas(idmesa,estado,nombre));
                            }
                        }

                    }catch (Exception e){

                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, "+ e);
                    }

                    // Chained here rather than sent in parallel, so occupied tables come before
                    // free ones in mesas.
                    mesasLibres();

                }, error -> {

            mesasLibres();

            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        }) {
            protected Map<String, String> getParams(){

                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("area", idareas.get(spin.getSelectedItemPosition()));

                return params;

            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest1);
    }

    @Override
    public void mesasonlong(int posicion, View view){

        PopupMenu popupMenu = new PopupMenu(getActivity(),view);
        //mostrando el menu usando el xml
        popupMenu.getMenuInflater().inflate(R.menu.cuenta_comanda,popupMenu.getMenu());

        // Stored before the popup appears; ObtenerComanda reads it when its request is sent.
        idmesa=mesas.get(posicion).getId();

        popupMenu.setOnMenuItemClickListener(item -> {

            int itemId = item.getItemId();
            if (itemId == R.id.junto) {
                // Joined mode: one ticket listing all order lines.
                bandera=false;
                // Only tables whose getColor is 1 can be printed; any other value shows the
                // empty-table toast.
                if(mesas.get(posicion).getColor()==1) {

                    SharedPreferences sps = getActivity().getSharedPreferences("usuarioPreferencias",Context.MODE_PRIVATE);
                    // The printer address is read again for each print, so a printer set up after
                    // the view was created is picked up.
                    mac=sps.getString("mac","");

                    if(mac.isEmpty()){
                        Toast.makeText(getActivity(), "Debe tener una impresora configurada", Toast.LENGTH_SHORT).show();
                    }else{
                        // Clears results of an earlier print, because each step of the chain
                        // appends to these fields.
                        persona.clear();
                        ticket.clear();
                        totalTicket=0;
                        bandera=false;
                        // The area name for the header comes from the spinner position, matching
                        // the id used to load the list.
                        area=nombAreas.get(spin.getSelectedItemPosition());
                        mesa=mesas.get(posicion).getMesa();
                        ObtenerComanda();
                    }
                }else{
                    Toast.makeText(getActivity(), "Esta mesa esta vacía", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            if (itemId == R.id.separar) {
                // Separated mode: one block and subtotal per person.
                bandera=true;
                if(mesas.get(posicion).getColor()==1) {

                    SharedPreferences sps = getActivity().getSharedPreferences("usuarioPreferencias",Context.MODE_PRIVATE);
                    mac=sps.getString("mac","");

                    if(mac.isEmpty()){
                        Toast.makeText(getActivity(), "Debe tener una impresora configurada", Toast.LENGTH_SHORT).show();
                    }else{
                        persona.clear();
                        ticket.clear();
                        totalTicket=0;
                        bandera=true;
                        area=nombAreas.get(spin.getSelectedItemPosition());
                        mesa=mesas.get(posicion).getMesa();
                        ObtenerComanda();
                    }
                }else{
                    Toast.makeText(getActivity(), "Esta mesa esta vacía", Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            // Menu items other than the two options are not consumed.
            return false;
        });

        popupMenu.show();

    }

    public void recargarLista(){
        // Returns the pager to the tables page and reloads the list.
        ActivityCrearComandaBuffet.pager.setCurrentItem(0);
        cargarBMM();
    }

    @Override
    public void mesasClick(int posicion){
        ActivityCrearComandaBuffet.fragmentpedidos.setMesa(mesas.get(posicion).getId()+"", mesas.get(posicion).getMesa());
        Toast.makeText(getActivity(), "Mesa añadida al pedido",Toast.LENGTH_SHORT).show();
        ActivityCrearComandaBuffet.pager.setCurrentItem(1);
        ActivityCrearComandaBuffet.fragmentpedidos.resetearContador();
    }

    //impresora
    public void imprimeTicket(final String mac,final int vueltas, final int i){
        // All Bluetooth work runs on a new thread because connect and the sleeps below block. Each
        // call prints one copy and, while more copies are due, starts the next through a recursive
        // call on another fresh thread.
        Thread hiloImprimir = new Thread(() -> {
            try{
                // Gives this worker thread a Looper so the Toast in the catch block can be created
                // here.
                Looper.prepare();
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // With no adapter or Bluetooth switched off, nothing is printed and only the
                // dialog is closed.
                if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
                    // An address that is not a valid Bluetooth address makes getRemoteDevice
                    // throw, which ends in the print-failure toast.
                    BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
                    if(bluetoothDevice != null){
                        // Fixed service UUID for the RFCOMM socket; imprimeTicketSeparada uses the
                        // same value.
                        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                        BluetoothSocket bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                        if(bluetoothSocket != null){

                            // Blocks until the printer accepts or throws IOException, which is
                            // reported as a print failure.
                            bluetoothSocket.connect();


                            String result = "";

                            // Area, table, waiter and time are set by mesasonlong and
                            // ObtenerComanda before the chain reaches this point.
                            result+= "Area: " + area + "\n";
                            result+= "Mesa: " + mesa + "\n";
                            result+= "Mesero: " + mesero + "\n";
                            result+= "Fecha: " + fechaticket + "\n";
                            result+="ESTE NO ES UN COMPROBANTE FISCAL \n";
                            result+= "-----------------------------\n";
                            result+= "Cant.     Descripcion   Precio\n";

                            // columnas: 1 = cantidad, 2 = descripcion, 3 = importe
                            int aux=1;
                            // ticket holds triples, so aux cycles through 1, 2 and 3 to place each
                            // value in the quantity, description or amount column.
                            for (int y = 0; y < ticket.size(); y++) {

                                // Quantity column, 9 characters wide: values up to 8 characters
                                // are padded with spaces, longer ones cut to 8 plus a space.
                                if(aux==1){
                                    switch(ticket.get(y).length())
                                    {
                                        // Example: "2" plus eight spaces gives "2        ", 9
                                        // characters.
                                        case 1:
                                            result+= ticket.get(y) + "        ";
                                            break;
                                        case 2:
                                            result+= ticket.get(y) + "       ";
                                            break;
                                        case 3:
                                            result+= ticket.get(y) + "      ";
                                            break;
                                        case 4:
                                            result+= ticket.get(y) + "     ";
                                            break;
                                        case 5:
                                            result+= ticket.get(y) + "    ";
                                            break;
                                        case 6:
                                            result+= ticket.get(y) + "   ";
                                            break;
                                        case 7:
                                            result+= ticket.get(y) + "  ";
                                            break;
                                        case 8:
                                            result+= ticket.get(y) + " ";
                                            break;
                                        default:
                                            // Values over 8 characters reach this branch, and so
                                            // does an empty value, for which substring throws and
                                            // the catch shows the print-failure toast.
                                            result+= ticket.get(y).substring(0, 8) + " ";
                                            break;
                                    }
                                }

                                // Description column, 14 characters wide: up to 13 characters are
                                // padded, longer ones cut to 13 plus a space.
                                if(aux==2){
                                    switch(ticket.get(y).length())
                                    {
                                        case 1:
                                            result+= ticket.get(y) + "             ";
                                            break;
                                        case 2:
                                            result+= ticket.get(y) + "            ";
                                            break;
                                        case 3:
                                            result+= ticket.get(y) + "           ";
                                            break;
                                        // Example: "Cafe" has 4 characters and gets ten spaces, 14
                                        // in all.
                                        case 4:
                                            result+= ticket.get(y) + "          ";
                                            break;
                                        case 5:
                                            result+= ticket.get(y) + "         ";
                                            break;
                                        case 6:
                                            result+= ticket.get(y) + "        ";
                                            break;
                                        case 7:
                                            result+= ticket.get(y) + "       ";
                                            break;
                                        case 8:
                                            result+= ticket.get(y) + "      ";
                                            break;
                                        case 9:
                                            result+= ticket.get(y) + "     ";
                                            break;
                                        case 10:
                                            result+= ticket.get(y) + "    ";
                                            break;
                                        case 11:
                                            result+= ticket.get(y) + "   ";
                                            break;
                                        case 12:
                                            result+= ticket.get(y) + "  ";
                                            break;
                                        case 13:
                                            result+= ticket.get(y) + " ";
                                            break;
                                        default:
                                            result+= ticket.get(y).substring(0, 13) + " ";
                                            break;
                                    }
                                }

                                // Amount column ends the row with a newline; lengths 6 to 8 get
                                // one or two leading spaces, lengths 1 to 5 and 9 are written as
                                // they are.
                                if(aux==3){
                                    switch(ticket.get(y).length())
                                    {
                                        case 1:
                                            result+= ticket.get(y) + "\n";
                                            break;
                                        case 2:
                                            result+= ticket.get(y) + "\n";
                                            break;
                                        case 3:
                                            result+= ticket.get(y) + "\n";
                                            break;
                                        case 4:
                                            result+= ticket.get(y) + "\n";
                                            break;
                                        case 5:
                                            result+= ticket.get(y) + "\n";
                                            break;
                                        case 6:
                                            // Example: "123.50" has 6 characters and prints as "
                                            // 123.50".
                                            result+= "  " + ticket.get(y) + "\n";
                                            break;
                                        case 7:
                                            result+= "  " + ticket.get(y) + "\n";
                                            break;
                                        case 8:
                                            result+= " " + ticket.get(y) + "\n";
                                            break;
                                        case 9:
                                            result+= ticket.get(y) + "\n";
                                            break;
                                        default:
                                            // Amounts over 9 characters keep only their first 8,
                                            // so "12345.6789" prints as "12345.67".
                                            result+= ticket.get(y).substring(0, 8) + "\n";
                                            break;
                                    }
                                    // Reset to 0 so the increment below starts the next triple at
                                    // column 1.
                                    aux=0;
                                }

                                aux++;

                            }
                            result+= "-----------------------------\n";
                            result+="ESTE NO ES UN COMPROBANTE FISCAL \n\n";
                            // String.format without a locale uses the device's default locale, so
                            // the decimal mark follows it; 70.5 becomes "70.50" where the mark is
                            // a dot.
                            result+= "Total: " + String.format("%.2f",totalTicket) + "\n";
                            result+="\n\n\n";

                            // Pauses 1.5 seconds after connecting, before the text is handed to
                            // Imprimiendo.
                            Thread.sleep(1500);
                            System.out.println("termino");
                            // Number of copies printed once this one is sent, counted from 1.
                            final int v=i+1;
                            System.out.println("vueltas: "+ v);
                            // Copy count: with vueltas 3 the calls run with i = 0, 1 and 2, each
                            // printing once, and the last takes the else branch, so 3 copies. With
                            // vueltas 0 or 1 a single copy prints.
                            if(v<vueltas){
                                Imprimiendo(bluetoothSocket, result);
                                // Imprimiendo returns at once while its own thread waits 4 s,
                                // writes, then waits 2 s before closing the socket; this 7 s pause
                                // lets that finish before the next copy connects.
                                Thread.sleep(7000);
                                System.out.println("termino 3 dentro del if");
                                // The next copy reads the count again from preferences and uses
                                // the mac field, not the arguments of this call.
                                final int numticket = getActivity().getSharedPreferences("numticket",Context.MODE_PRIVATE).getInt("numveces",0);
                                imprimeTicket(this.mac,numticket,v);
                            }else{
                                // Last or only copy; no further thread is started.
                                Imprimiendo(bluetoothSocket, result);
                                System.out.println("termino 4 dentro del else");
                            }
                        }
                    }
                }


            }catch (Exception e){
                // Any failure in this thread, from connect to building the text, aborts this copy
                // and all later ones.
                String mensaje = e.getMessage();
                Log.e(FragmentImprimir.class.getName(), "imprimirTexto -> " + mensaje, e);
                Toast.makeText(getActivity(), "No se pudo imprimir",Toast.LENGTH_SHORT).show();
            }
            // Runs after success or failure, closing the dialog that ObtenerComanda opened.
            DialogUtils.dismissProgressDialog(activity);
        });

        hiloImprimir.start();
    }

    /**
     * Prints the separated ticket: a header, then for each entry in persona a block of its lines
     * with a subtotal, then the grand total. Connection, copy count and delays work as in
     * imprimeTicket.
     */
    public void imprimeTicketSeparada(final String mac,final int vueltas, final int i){

        Thread hiloImprimir = new Thread(() -> {

            try{
                // Same need as in imprimeTicket: the catch creates a Toast on this thread.
                Looper.prepare();
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
                    BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
                    if(bluetoothDevice != null){
                        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                        BluetoothSocket bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                        if(bluetoothSocket != null){

                            bluetoothSocket.connect();

                            String result= "";

                            result+= "Area: " + area + "\n";
                            result+= "Mesa: " + mesa + "\n";
                            result+= "Mesero: " + mesero + "\n";
                            result+= "Fecha: " + fechaticket + "\n";
                            result+="ESTE NO ES UN COMPROBANTE FISCAL \n";
                            result+= "-----------------------------\n";

                            // Sum of all person subtotals, printed as the amount to pay.
                            double totalTiket=0;

                            for (int j = 0; j < persona.size(); j++) {

                                result += "Persona "+persona.get(j).getPersona()+": \n";
                                result+= "-----------------------------\n";
                                result+= "Cant.     Descripcion   Precio\n";

                                // Order lines of this person as built by PedidoPersonasRecursivo.
                                ArrayList<CarritoComandas> lista = persona.get(j).getobjetoContenido();
                                double total = 0;

                                for (int k = 0; k < lista.size(); k++) {

                                    // Keeps only lines whose id matches the person number;
                                    // PedidoPersonasRecursivo builds both from the same counter
                                    // value.
                                    if(lista.get(k).getId()==persona.get(j).getPersona()){

                                        // The quantity is padded to 9 characters by the length of
                                        // its text form, with the same widths as the joined
                                        // ticket.
                                        switch (String.valueOf(lista.get(k).getCantidad()).length()) {
                                            case 1:
                                                result += lista.get(k).getCantidad() + "        ";
                                                break;
                                            case 2:
                                                result += lista.get(k).getCantidad() + "       ";
                                                break;
                                            case 3:
                                                result += lista.get(k).getCantidad() + "      ";
                                                break;
                                            case 4:
                                                result += lista.get(k).getCantidad() + "     ";
                                                break;
                                            case 5:
                                                result += lista.get(k).getCantidad() + "    ";
                                                break;
                                            case 6:
                                                result += lista.get(k).getCantidad() + "   ";
                                                break;
                                            case 7:
                                                result += lista.get(k).getCantidad() + "  ";
                                                break;
                                            case 8:
                                                result += lista.get(k).getCantidad() + " ";
                                                break;
                                            default:
                                                // Quantity text longer than 8 characters is cut to
                                                // its first 8.
                                                result += String.valueOf(lista.get(k).getCantidad()).substring(0, 8) + " ";
                                                break;
                                        }

                                        // Description padded or cut to 14 characters, the same
                                        // rule as the joined ticket.
                                        switch (lista.get(k).getDescripcion().length()) {
                                            case 1:
                                                result += lista.get(k).getDescripcion() + "             ";
                                                break;
                                            case 2:
                                                result += lista.get(k).getDescripcion() + "            ";
                                                break;
                                            case 3:
                                                result += lista.get(k).getDescripcion() + "           ";
                                                break;
                                            case 4:
                                                result += lista.get(k).getDescripcion() + "          ";
                                                break;
                                            case 5:
                                                result += lista.get(k).getDescripcion() + "         ";
                                                break;
                                            case 6:
                                                result += lista.get(k).getDescripcion() + "        ";
                                                break;
                                            case 7:
                                                result += lista.get(k).getDescripcion() + "       ";
                                                break;
                                            case 8:
                                                result += lista.get(k).getDescripcion() + "      ";
                                                break;
                                            case 9:
                                                result += lista.get(k).getDescripcion() + "     ";
                                                break;
                                            case 10:
                                                result += lista.get(k).getDescripcion() + "    ";
                                                break;
                                            case 11:
                                                result += lista.get(k).getDescripcion() + "   ";
                                                break;
                                            case 12:
                                                result += lista.get(k).getDescripcion() + "  ";
                                                break;
                                            case 13:
                                                result += lista.get(k).getDescripcion() + " ";
                                                break;
                                            default:
                                                result += lista.get(k).getDescripcion().substring(0, 13) + " ";
                                                break;
                                        }
                                        // Line amount is price times quantity; its plain text
                                        // form, not a formatted value, is what the column rule
                                        // below pads or cuts.
                                        String lineaimporte = String.valueOf(lista.get(k).getPrecio() * lista.get(k).getCantidad());

                                        switch (lineaimporte.length()) {
                                            case 1:
                                                result += lineaimporte + "\n";
                                                break;
                                            case 2:
                                                result += lineaimporte + "\n";
                                                break;
                                            case 3:
                                                result += lineaimporte + "\n";
                                                break;
                                            case 4:
                                                result += lineaimporte + "\n";
                                                break;
                                            case 5:
                                                result += lineaimporte + "\n";
                                                break;
                                            case 6:
                                                // Six- or seven-character amounts get two leading
                                                // spaces, eight-character amounts get one.
                                                result += "  " + lineaimporte + "\n";
                                                break;
                                            case 7:
                                                result += "  " + lineaimporte + "\n";
                                                break;
                                            case 8:
                                                result += " " + lineaimporte + "\n";
                                                break;
                                            case 9:
                                                result += lineaimporte + "\n";
                                                break;
                                            default:
                                                result += lineaimporte.substring(0, 8) + "\n";
                                                break;
                                        }
                                        // Adds the full product, so the subtotal is not affected
                                        // by any amount cut short in the printed column.
                                        total += lista.get(k).getPrecio() * lista.get(k).getCantidad();
                                    }
                                }
                                // Subtotal per person, two decimals in the default locale.
                                result+= "Total: " + String.format("%.2f",total) + "\n";
                                result+= "-----------------------------\n";
                                totalTiket+=total;
                            }
                            result+="ESTE NO ES UN COMPROBANTE FISCAL \n\n";
                            result+= "Total a pagar: " + String.format("%.2f",totalTiket) + "\n";
                            result+="\n\n\n";

                            Thread.sleep(1500);

                            System.out.println("termino");
                            final int v=i+1;
                            System.out.println("vueltas: "+ v);
                            if(v<vueltas){
                                Imprimiendo(bluetoothSocket, result);
                                // Imprimiendo sets verificar to 3 before returning, so this loop
                                // sees a positive value and continues at once.
                                while (verificar<=0){

                                }
                                System.out.println("termino 2 dentro del if");
                                Thread.sleep(7000);
                                System.out.println("termino 3 dentro del if");
                                // As in imprimeTicket, the next copy uses the stored count and the
                                // mac field.
                                final int numticket = getActivity().getSharedPreferences("numticket",Context.MODE_PRIVATE).getInt("numveces",0);
                                imprimeTicketSeparada(this.mac,numticket,v);
                            }else{
                                Imprimiendo(bluetoothSocket, result);
                                System.out.println("termino 4 dentro del else");
                            }
                            // Closes the dialog after the socket work; the call after the catch
                            // closes it again on every path.
                            DialogUtils.dismissProgressDialog(activity);
                        }
                    }
                }



            }catch (Exception e){
                String mensaje = e.getMessage();
                Log.e(FragmentImprimir.class.getName(), "imprimirTexto -> " + mensaje, e);
                Toast.makeText(getActivity(), "No se pudo imprimir",Toast.LENGTH_SHORT).show();
            }
            DialogUtils.dismissProgressDialog(activity);
        });
        hiloImprimir.start();
    }

    /**
     * Sends one ticket text over an already connected socket on a separate thread and returns
     * without waiting. That thread waits _splashTime, writes the text, waits 2 s, then closes the
     * stream and the socket, so each copy needs its own socket. Errors in the write thread are
     * dropped, so the caller gets no signal about whether the bytes were sent.
     */
    public void Imprimiendo(BluetoothSocket buetoo,String resul) throws InterruptedException {

        // Cleared so a caller that spins on verificar sees only the value set by this call.
        verificar=0;

        splashTread=new Thread(){
            @Override
            public void run() {
                try {
                    synchronized(this){

                        // Waits on the thread's own monitor for _splashTime milliseconds; an
                        // interrupt is ignored and the write in finally still runs.
                        wait(_splashTime);
                    }

                } catch(InterruptedException ignored) {}
                finally {
                    try {
                        // The stream belongs to the socket; closing it and then the socket below
                        // ends the connection.
                        OutputStream opstream = buetoo.getOutputStream();

                        printPhoto(opstream);
                        // getBytes uses the platform default charset, which on Android is UTF-8,
                        // so accented text is sent as multi-byte sequences.
                        opstream.write(resul.getBytes());
                        // Gives the printer 2 s before flush and close.
                        sleep(2000);
                        opstream.flush();
                        opstream.close();

                        if(buetoo!=null){
                            buetoo.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        // Started here; the caller's own sleep is what keeps the next copy from connecting too
        // early.
        splashTread.start();
        // Marks the write thread as launched, not as finished.
        verificar=3;
        System.out.println(verificar);
        System.out.println(verificar);

    }

    public void printPhoto(OutputStream opstream) {
        try {
            Log.e("Print Photo error","the file isn't exists");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    private void printText(byte[] msg, OutputStream opstream) {
        try {

            opstream.write(msg);

            printNewLine(opstream);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void printNewLine(OutputStream opstream) {
        try {
            opstream.write(PrinterCommands.FEED_LINE);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the print chain for idmesa. The progress dialog opened here is closed by the print
     * step, or here when the chain stops at this step.
     */
    private void ObtenerComanda(){
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        String url="https://www.pos-servicio.example/wbs/ObtenerComandaVoley.php";

        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonobj=new JSONObject(response);

                        // "Imprimir" may be JSON null, which getString renders as the text "null";
                        // that case and an empty array skip to the dismiss below without a
                        // message.
                        if(!"null".equals(jsonobj.getString("Imprimir"))){
                            JSONArray jsonArray=jsonobj.getJSONArray("Imprimir");

                            if(jsonArray.length()!=0){

                                // If several rows come back, the last one sets the order id,
                                // waiter and time.
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonProfileObject=jsonArray.getJSONObject(i);
                                    comandaticket=jsonProfileObject.getString("Comanda");
                                    JSONObject fechas=jsonProfileObject.getJSONObject("Fecha");
                                    String fec=fechas.getString("date");
                                    // Splits the server date text at each dot and keeps the part
                                    // before the first, dropping fractions of a second;
                                    // "10:15:30.000000" becomes "10:15:30".
                                    String[] F=fec.split("\\.");
                                    mesero=jsonProfileObject.getString("Usuario");
                                    fechaticket=F[0];
                                }
                                // An empty order id stops the chain with an error toast; the
                                // dialog is closed below.
                                if(comandaticket.isEmpty()){
                                    Toast.makeText(getContext(), "Ocurrio un problema", Toast.LENGTH_SHORT).show();
                                }else{
                                    ObtenerComandaDetalle();
                                    // Returns before the dismiss below, so the dialog stays open
                                    // while the rest of the chain runs.
                                    return;
                                }

                            }

                        }

                    }catch (Exception e){
                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, "+ e);
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                    }
                    DialogUtils.dismissProgressDialog(activity);

                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        })
        {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                // Table id stored by mesasonlong.
                params.put("mesa", String.valueOf(idmesa));

                return params;

            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest);
    }

    /**
     * Second step of the print chain: loads the order lines for comandaticket into ticket and
     * totalTicket, then continues with ObtenerEmpresa. A null or empty line list ends the chain
     * here.
     */
    private void ObtenerComandaDetalle(){

        String url="https://www.pos-servicio.example/wbs/ObtenerComandaDetallesVoley.php";
        StringRequest jsonRequest2 = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonobj=new JSONObject(response);

                        if(!"null".equals(jsonobj.getString("Imprimir"))){
                            JSONArray jsonArray=jsonobj.getJSONArray("Imprimir");

                            if(jsonArray.length()!=0){

                                for (int j = 0; j < jsonArray.length(); j++) {

                                    JSONObject jsonProfileObject = jsonArray.getJSONObject(j);
                                    // Three entries per line, in quantity, description, amount
                                    // order, the layout the joined ticket reads in steps of three.
                                    ticket.add(jsonProfileObject.getString("Cantidad"));
                                    ticket.add(jsonProfileObject.getString("Descripcion"));
                                    ticket.add(jsonProfileObject.getString("Importe"));
                                    // Reads the same Importe as a number; a value that is not
                                    // numeric throws and the catch ends the chain.
                                    totalTicket = totalTicket + jsonProfileObject.getDouble("Importe");

                                }

                                ObtenerEmpresa(Admin_Menu.basedatos_aux);

                            }
                        }

                    }catch (Exception e){
                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, "+ e);
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        })
        {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Order id set by the ObtenerComanda response before this request was created.
                params.put("comanda", comandaticket);

                return params;

            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest2);
    }

    /**
     * Third step: loads business data into empresa, five strings per row, then continues with
     * MaximoPersonas for the current order. A null or empty result ends the chain here.
     */
    private void ObtenerEmpresa(String bd){
        // The database name is appended to the query string as given.
        String url ="https://www.pos-servicio.example/wbs/datos_empresas.php?basedatos="+bd;
        StringRequest jsonRequest3 = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonobj=new JSONObject(response);
                        if(!"null".equals(jsonobj.getString("Empresa"))){
                            JSONArray jsonArray=jsonobj.getJSONArray("Empresa");
                            if(jsonArray.length()!=0){
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonProfileObject = jsonArray.getJSONObject(j);
                                    empresa.add(jsonProfileObject.getString("RFC"));
                                    empresa.add(jsonProfileObject.getString("RazonSocial"));
                                    empresa.add(jsonProfileObject.getString("Representante"));
                                    empresa.add(jsonProfileObject.getString("Telefono"));
                                    empresa.add(jsonProfileObject.getString("Domicilio"));
                                }
                                // Passes comandaticket, so the person count belongs to the order
                                // found in the first step.
                                MaximoPersonas(comandaticket);

                            }
                        }

                    }catch (Exception e){
                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, "+ e);
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest3);
    }

    private void PedidosPersonas(String comanda){

        String url="https://www.pos-servicio.example/wbs/PedidosPersonasVoleyJson.php";
        StringRequest jsonRequest2 = new StringRequest(Request.Method.POST, url,
                response -> {

                    try {

                        int numticket=getActivity().getSharedPreferences("numticket",Context.MODE_PRIVATE).getInt("numveces",0);

                        if (bandera){

                            ArrayList<CarritoComandas> pedido = new ArrayList<>();

                            JSONObject jsonobj=new JSONObject(response);
                            JSONArray jsonarrayGrande=jsonobj.getJSONArray("Personas");

                            for(int j=0;j<jsonarrayGrande.length();j++){

                                JSONArray jsonArray=jsonarrayGrande.getJSONArray(j);

                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonProfileObject=jsonArray.getJSONObject(i);
                                    pedido.add(new CarritoComandas(jsonProfileObject.getString("Descripcion"),j+1, jsonProfileObject.getDouble("Precio"), jsonProfileObject.getDouble("Cantidad"), null,"",0));
                                }

                                persona.add(new CuentasPersonas(j+1,pedido));

                            }

                            imprimeTicketSeparada(mac,numticket,0);

                        }else{

                            tipodeimpresion(numticket);

                        }



                    }catch (Exception e){
                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, "+ e);
                    }

                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
        })
        {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comanda", comanda);

                return params;

            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest2);
    }

    /**
     * Fourth step: asks how many people the order has and stores one Personass entry per row, then
     * starts the per-person requests through ObtenerPedidosPersona.
     */
    private void MaximoPersonas(String Comanda) {

        // Cleared before the request is queued, so ObtenerPedidosPersona sees only this order's
        // count.
        Personass.clear();

        String url="https://www.pos-servicio.example/wbs/MaximoPersonasVoley.php";
        StringRequest jsonRequest2 = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonobj=new JSONObject(response);

                        if(!"null".equals(jsonobj.getString("Persona"))){
                            JSONArray jsonArray=jsonobj.getJSONArray("Persona");

                            if(jsonArray.length()!=0){

                                for (int j = 0; j < jsonArray.length(); j++) {

                                    JSONObject jsonProfileObject = jsonArray.getJSONObject(j);
                                    // The count arrives in the Mensaje field as an integer.
                                    Personas = jsonProfileObject.getInt("Mensaje");
                                    Personass.add(new PersonasPedidosModel(comandaticket, String.valueOf(Personas)));

                                }

                                ObtenerPedidosPersona();
                            }
                        }

                    }catch (Exception e){
                        Log.d("Error.Response", String.valueOf(e));
                        System.out.println("Error.Response, "+ e);
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ String.valueOf(error));
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        })
        {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comanda", Comanda);

                return params;

            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest2);
    }

    /**
     * Starts the per-person loop from the first Personass entry; the count and order id go into
     * fields because each request of the loop reads them.
     */
    public void ObtenerPedidosPersona(){

        // With no entries the loop is not started and only a toast is shown.
        if(Personass.isEmpty()){
            Toast.makeText(getActivity(), "No tiene personas",Toast.LENGTH_SHORT).show();
        }else{
            // Example: an entry with persona "3" sets tamañoArreglo to 3, so persons 1, 2 and 3
            // are fetched. A count of 0 still fetches person 1 once, since the check comes after
            // the first response.
            tamañoArreglo=Integer.parseInt(Personass.get(0).getPersona());
            comanda=Personass.get(0).getComanda();

            // The counter and the first argument both start at 1; the response handler advances
            // the counter.
            contadorRecursi=1;
            PedidoPersonasRecursivo(1);

        }
    }

    /**
     * Fetches the order of person per, then either requests the next person or, after the last
     * one, prints. The requests run one after another, each started from the previous response, so
     * contadorRecursi and personaComanda refer to the request in flight.
     */
    public void PedidoPersonasRecursivo(int per){

        // Stored as text for getParams, which reads it when Volley sends this request.
        personaComanda=per+"";

        String url="https://www.pos-servicio.example/wbs/PedidosPersonasVoleyJsonRecursivo.php";
        StringRequest jsonRequest2 = new StringRequest(Request.Method.POST, url,
                response -> {

                    // Stays 0 if reading the preference fails, which leads to a single copy.
                    int numticket=0;

                    try {
                        numticket=getActivity().getSharedPreferences("numticket",Context.MODE_PRIVATE).getInt("numveces",0);
                        ArrayList<CarritoComandas> pedido = new ArrayList<>();

                        JSONObject jsonobj=new JSONObject(response);

                            JSONArray jsonArray=jsonobj.getJSONArray("Personas");

                            for(int i=0;i<jsonArray.length();i++){

                                JSONObject jsonProfileObject=jsonArray.getJSONObject(i);

                                // Each line is tagged with the person number so
                                // imprimeTicketSeparada can match it to its block.
                                pedido.add(new CarritoComandas(jsonProfileObject.getString("Descripcion"), contadorRecursi, jsonProfileObject.getDouble("Precio"), jsonProfileObject.getDouble("Cantidad"), null,"",0));

                            }

                        // Skipped when the response cannot be parsed, so that person gets no block
                        // on the separated ticket, while the loop still goes on.
                        persona.add(new CuentasPersonas(contadorRecursi,pedido));

                    }catch (Exception e){
                        Log.d("Error.Response", String.valueOf(e));
                    }

                    // se pide cada persona hasta llegar al maximo y luego se imprime
                    contadorRecursi=contadorRecursi+1;
                    // Example with tamañoArreglo 2: after person 1 the counter becomes 2 and
                    // person 2 is requested; after person 2 it becomes 3, which is past 2, and
                    // printing starts.
                    if(contadorRecursi>tamañoArreglo){

                        // Joined mode also runs this loop; its ticket is printed from ticket while
                        // persona is filled alongside.
                        tipodeimpresion(numticket);

                    }else{
                        PedidoPersonasRecursivo(contadorRecursi);
                    }

                }, error -> {
            // A network error ends the loop and closes the dialog; nothing is printed.
            Log.d("Error.Response", String.valueOf(error));
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
        })
        {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comanda", comanda);
                params.put("persona", personaComanda);

                return params;

            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest2);
    }

    /**
     * Builds the joined ticket text with the same header, column widths and total as
     * imprimeTicket, and returns it instead of sending it.
     */
    public String crear_ticket(){
        String result = "";

        result+= "Area: " + area + "\n";
        result+= "Mesa: " + mesa + "\n";
        result+= "Mesero: " + mesero + "\n";
        result+= "Fecha: " + fechaticket + "\n";
        result+="ESTE NO ES UN COMPROBANTE FISCAL \n";
        result+= "-----------------------------\n";
        result+= "Cant.     Descripcion   Precio\n";

        // Starts at the quantity column of the first triple.
        int aux=1;
        for (int y = 0; y < ticket.size(); y++) {

            if(aux==1){
                switch(ticket.get(y).length())
                {
                    case 1:
                        result+= ticket.get(y) + "        ";
                        break;
                    case 2:
                        result+= ticket.get(y) + "       ";
                        break;
                    case 3:
                        result+= ticket.get(y) + "      ";
                        break;
                    case 4:
                        result+= ticket.get(y) + "     ";
                        break;
                    case 5:
                        result+= ticket.get(y) + "    ";
                        break;
                    case 6:
                        result+= ticket.get(y) + "   ";
                        break;
                    case 7:
                        result+= ticket.get(y) + "  ";
                        break;
                    case 8:
                        result+= ticket.get(y) + " ";
                        break;
                    default:
                        result+= ticket.get(y).substring(0, 8) + " ";
                        break;
                }
            }

            if(aux==2){
                switch(ticket.get(y).length())
                {
                    case 1:
                        result+= ticket.get(y) + "             ";
                        break;
                    case 2:
                        result+= ticket.get(y) + "            ";
                        break;
                    case 3:
                        result+= ticket.get(y) + "           ";
                        break;
                    case 4:
                        result+= ticket.get(y) + "          ";
                        break;
                    case 5:
                        result+= ticket.get(y) + "         ";
                        break;
                    case 6:
                        result+= ticket.get(y) + "        ";
                        break;
                    case 7:
                        result+= ticket.get(y) + "       ";
                        break;
                    case 8:
                        result+= ticket.get(y) + "      ";
                        break;
                    case 9:
                        result+= ticket.get(y) + "     ";
                        break;
                    case 10:
                        result+= ticket.get(y) + "    ";
                        break;
                    case 11:
                        result+= ticket.get(y) + "   ";
                        break;
                    case 12:
                        result+= ticket.get(y) + "  ";
                        break;
                    case 13:
                        result+= ticket.get(y) + " ";
                        break;
                    default:
                        result+= ticket.get(y).substring(0, 13) + " ";
                        break;
                }
            }

            if(aux==3){
                switch(ticket.get(y).length())
                {
                    case 1:
                        result+= ticket.get(y) + "\n";
                        break;
                    case 2:
                        result+= ticket.get(y) + "\n";
                        break;
                    case 3:
                        result+= ticket.get(y) + "\n";
                        break;
                    case 4:
                        result+= ticket.get(y) + "\n";
                        break;
                    case 5:
                        result+= ticket.get(y) + "\n";
                        break;
                    case 6:
                        result+= "  " + ticket.get(y) + "\n";
                        break;
                    case 7:
                        result+= "  " + ticket.get(y) + "\n";
                        break;
                    case 8:
                        result+= " " + ticket.get(y) + "\n";
                        break;
                    case 9:
                        result+= ticket.get(y) + "\n";
                        break;
                    default:
                        result+= ticket.get(y).substring(0, 8) + "\n";
                        break;
                }
                // Reset so the next value goes to the quantity column.
                aux=0;
            }

            aux++;

        }
        result+= "-----------------------------\n";
        result+="ESTE NO ES UN COMPROBANTE FISCAL \n\n";
        // Total comes from totalTicket, not from the printed amounts.
        result+= "Total: " + String.format("%.2f",totalTicket) + "\n";
        result+="\n\n\n";

        return result;
    }

    /**
     * Builds the separated ticket text with the same layout as imprimeTicketSeparada, person by
     * person with subtotals and a final total, and returns it.
     */
    public String crear_tiketSeparado(){

        String result= "";

        result+= "Area: " + area + "\n";
        result+= "Mesa: " + mesa + "\n";
        result+= "Mesero: " + mesero + "\n";
        result+= "Fecha: " + fechaticket + "\n";
        result+="ESTE NO ES UN COMPROBANTE FISCAL \n";
        result+= "-----------------------------\n";

        double totalTiket=0;

        for (int j = 0; j < persona.size(); j++) {

            result += "Persona "+persona.get(j).getPersona()+": \n";
            result+= "-----------------------------\n";
            result+= "Cant.     Descripcion   Precio\n";

            ArrayList<CarritoComandas> lista = persona.get(j).getobjetoContenido();
            double total = 0;

            for (int k = 0; k < lista.size(); k++) {

                // Same person-number match as in imprimeTicketSeparada.
                if(lista.get(k).getId()==persona.get(j).getPersona()){

                    switch (String.valueOf(lista.get(k).getCantidad()).length()) {
                        case 1:
                            result += lista.get(k).getCantidad() + "        ";
                            break;
                        case 2:
                            result += lista.get(k).getCantidad() + "       ";
                            break;
                        case 3:
                            result += lista.get(k).getCantidad() + "      ";
                            break;
                        case 4:
                            result += lista.get(k).getCantidad() + "     ";
                            break;
                        case 5:
                            result += lista.get(k).getCantidad() + "    ";
                            break;
                        case 6:
                            result += lista.get(k).getCantidad() + "   ";
                            break;
                        case 7:
                            result += lista.get(k).getCantidad() + "  ";
                            break;
                        case 8:
                            result += lista.get(k).getCantidad() + " ";
                            break;
                        default:
                            result += String.valueOf(lista.get(k).getCantidad()).substring(0, 8) + " ";
                            break;
                    }

                    switch (lista.get(k).getDescripcion().length()) {
                        case 1:
                            result += lista.get(k).getDescripcion() + "             ";
                            break;
                        case 2:
                            result += lista.get(k).getDescripcion() + "            ";
                            break;
                        case 3:
                            result += lista.get(k).getDescripcion() + "           ";
                            break;
                        case 4:
                            result += lista.get(k).getDescripcion() + "          ";
                            break;
                        case 5:
                            result += lista.get(k).getDescripcion() + "         ";
                            break;
                        case 6:
                            result += lista.get(k).getDescripcion() + "        ";
                            break;
                        case 7:
                            result += lista.get(k).getDescripcion() + "       ";
                            break;
                        case 8:
                            result += lista.get(k).getDescripcion() + "      ";
                            break;
                        case 9:
                            result += lista.get(k).getDescripcion() + "     ";
                            break;
                        case 10:
                            result += lista.get(k).getDescripcion() + "    ";
                            break;
                        case 11:
                            result += lista.get(k).getDescripcion() + "   ";
                            break;
                        case 12:
                            result += lista.get(k).getDescripcion() + "  ";
                            break;
                        case 13:
                            result += lista.get(k).getDescripcion() + " ";
                            break;
                        default:
                            result += lista.get(k).getDescripcion().substring(0, 13) + " ";
                            break;
                    }
                    // Price times quantity in its plain text form, padded or cut by the rule
                    // below.
                    String lineaimporte = String.valueOf(lista.get(k).getPrecio() * lista.get(k).getCantidad());

                    switch (lineaimporte.length()) {
                        case 1:
                            result += lineaimporte + "\n";
                            break;
                        case 2:
                            result += lineaimporte + "\n";
                            break;
                        case 3:
                            result += lineaimporte + "\n";
                            break;
                        case 4:
                            result += lineaimporte + "\n";
                            break;
                        case 5:
                            result += lineaimporte + "\n";
                            break;
                        case 6:
                            result += "  " + lineaimporte + "\n";
                            break;
                        case 7:
                            result += "  " + lineaimporte + "\n";
                            break;
                        case 8:
                            result += " " + lineaimporte + "\n";
                            break;
                        case 9:
                            result += lineaimporte + "\n";
                            break;
                        default:
                            result += lineaimporte.substring(0, 8) + "\n";
                            break;
                    }
                    total += lista.get(k).getPrecio() * lista.get(k).getCantidad();
                }
            }
            result+= "Total: " + String.format("%.2f",total) + "\n";
            result+= "-----------------------------\n";
            // Running sum of subtotals for the final line.
            totalTiket+=total;
        }
        result+="ESTE NO ES UN COMPROBANTE FISCAL \n\n";
        result+= "Total a pagar: " + String.format("%.2f",totalTiket) + "\n";
        result+="\n\n\n";

        return result;
    }

    /**
     * Runs two HttpURLConnection lookups off the main thread: mode "1" loads the area lists and
     * builds the spinner adapter, mode "2" appends an area's tables to mesas. doInBackground
     * records the mode in aux, and onPostExecute, on the main thread, uses it to update the
     * spinner or the list.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Mode that finished: 1 for areas, 2 for tables, 0 when the mode argument matched neither.
         */
        int aux=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Params are url, "1", database for areas, or url, "2", area id, database for tables.
         * Network and JSON errors are printed and swallowed, so the outcome shows only through the
         * lists this fills.
         */
        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información

            if(Integer.parseInt(params[1])==1){

                try {
                    url = new URL(cadena);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    // The body is sent as JSON, unlike the form parameters of the Volley requests.
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept","application/json");
                    con.connect();

                    JSONObject jsonParam = new JSONObject();
                    // Only the database name is sent for the area list.
                    jsonParam.put("basedatos", params[2]);

                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Reading the status completes the request; any code other than 200 leaves the
                    // lists unchanged.
                    int respuesta = con.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(con.getInputStream()); // preparo la cadena de entrada

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);  // Paso toda la entrada al StringBuilder
                        }

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString()); //Creo un JSONObject a partir del StringBuilder pasado a cadena

                        //Accedemos al vector de resultados

                        JSONArray resultJSON = respuestaJSON.getJSONArray("Areas");

                        // Id and name are added together, so index i refers to the same area in
                        // both lists.
                        for (int i=0; i < resultJSON.length(); i++) {

                            idareas.add(resultJSON.getJSONObject(i).getString("Area"));
                            nombAreas.add(resultJSON.getJSONObject(i).getString("Descripcion"));

                        }

                        // Built here but attached to the spinner in onPostExecute on the main
                        // thread.
                        adapterspinner = new ArrayAdapter<>(getActivity(), R.layout.spinner_new_adap, nombAreas);

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set after the try, so onPostExecute runs the areas branch even after a failure
                // and reports it through the empty list.
                aux=1;
                return "";

            }else{

                if(Integer.parseInt(params[1])==2){

                    try {
                        url = new URL(cadena);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();

                        con.setDoInput(true);
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Content-Type", "application/json");
                        con.setRequestProperty("Accept","application/json");
                        con.connect();

                        JSONObject jsonParam = new JSONObject();
                        // Area id and database name, taken from params in that order.
                        jsonParam.put("area", params[2]);
                        jsonParam.put("basedatos", params[3]);

                        OutputStream os = con.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();

                        int respuesta = con.getResponseCode();

                        StringBuilder result = new StringBuilder();

                        if (respuesta == HttpURLConnection.HTTP_OK) {

                            InputStream in = new BufferedInputStream(con.getInputStream()); // preparo la cadena de entrada

                            BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader

                            // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                            // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                            // StringBuilder.

                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);  // Paso toda la entrada al StringBuilder
                            }

                            //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                            JSONObject respuestaJSON = new JSONObject(result.toString()); //Creo un JSONObject a partir del StringBuilder pasado a cadena

                            //Accedemos al vector de resultados
                            JSONArray resultJSON = respuestaJSON.getJSONArray("Mesas");

                            // Appends to mesas from this background thread; cargarBMM cleared it
                            // before starting the task.
                            for (int i=0; i < resultJSON.length(); i++) {

                                int idmesa=resultJSON.getJSONObject(i).getInt("Mesa");
                                String nombre=resultJSON.getJSONObject(i).getString("Descripcion");
                                int estado=resultJSON.getJSONObject(i).getInt("Estado");
                                mesas.add(new Mesas(idmesa,estado,nombre));

                            }

                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // As in mode 1, the tables branch runs even after a failure and then shows the
                    // empty-list toast.
                    aux=2;
                    return "";

                }else{
                    // Neither mode: aux stays 0 and onPostExecute takes its default branch.
                    return null;
                }

            }

        }

        @Override
        protected void onProgressUpdate(Void...values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the main thread, so the view updates here are allowed.
         */
        @Override
        protected void onPostExecute(String devuelve) {

            switch (aux){
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    // An empty area list, whether from a failure or from no areas, leaves the
                    // spinner without an adapter and shows an error.
                    if(idareas.isEmpty()){
                        spin.setAdapter(null);
                        Toast.makeText(getActivity(), "Ocurrio un error", Toast.LENGTH_SHORT).show();
                    }else{
                        // Gives the spinner the area names; selections on it then load tables
                        // through cargarBMM.
                        spin.setAdapter(adapterspinner);
                    }
                    break;

                case 2:
                    DialogUtils.dismissProgressDialog(activity);
                    refresh.setRefreshing(false);
                    // Same empty and non-empty handling as mesasLibres.
                    if(mesas.isEmpty()){
                        lista.setAdapter(null);
                        Toast.makeText(getActivity(), "No hay mesas en esa área",Toast.LENGTH_SHORT).show();
                    }else{
                        adaptador=new AdaptadorMesasComandasImpresiones(getActivity(),mesas,Fragment_Mesas_bufete.this,Fragment_Mesas_bufete.this);
                        lista.setAdapter(adaptador);
                        Fragment_Pedidos_bufete.bndActualizar = false;
                    }
                    break;

                default:
                    DialogUtils.dismissProgressDialog(activity);
                    // Reached only when doInBackground finished without a known mode.
                    Toast.makeText(getActivity(), devuelve, Toast.LENGTH_SHORT).show();
                    break;
            }

        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * USB route of tipodeimpresion: looks up the first connected USB printer and, if one exists,
     * asks the system for permission to use it through a broadcast PendingIntent. The progress
     * dialog is closed on both paths.
     */
    public void printUsb(){
        // Returns null when no USB printer is attached; a failure toast then ends the print.
        UsbConnection usbConnection = UsbPrintersConnections.selectFirstConnected(getContext());
        if(usbConnection == null){
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(getActivity(), "No se pudo imprimir", Toast.LENGTH_SHORT).show();
            return;
        }
        getActivity().getApplicationContext();
        UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        // The system reports the user's answer as a broadcast carrying this action.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        // Shows the system permission prompt for this device unless permission is already granted.
        usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);
        DialogUtils.dismissProgressDialog(activity);
    }

    /**
     * Last step of the print chain: picks the ticket layout from bandera and the channel from
     * auxUsb. Bluetooth prints start at copy index 0 with numticket as the copy count, and the USB
     * path records the layout in auxTiketUSBTipo, 2 for separated and 1 for joined, before calling
     * printUsb.
     */
    public void tipodeimpresion(int numticket){

        if (bandera){

            if(auxUsb){
                auxTiketUSBTipo=2;
                printUsb();
            }else{
                imprimeTicketSeparada(mac,numticket,0);
            }

        }else{

            if(auxUsb){
                auxTiketUSBTipo=1;
                printUsb();
            }else{
                imprimeTicket(mac,numticket,0);
            }

        }
    }


}
