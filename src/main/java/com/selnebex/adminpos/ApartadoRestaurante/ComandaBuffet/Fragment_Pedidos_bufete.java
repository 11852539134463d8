/*
 * Collects buffet orders grouped by person and sends them to the server as a chain of POST
 * requests. Each person (CuentasPersonas) holds a list of cart items. añadirPedido appends or
 * replaces a person, and the list is redrawn by building a new adapter each time. The send button
 * runs CrearComanda, and each later step starts only from the previous response: ObtenerPersona,
 * Validar, comandaDetallesIngredientes, obtenerCocineros and finally enviarTokens. The chain ends
 * in LimpiarDatosPedidos, which resets this fragment and the sibling fragments reached through
 * ActivityCrearComandaBuffet's static fields. The flags bndCrear and modificaPedido keep a second
 * submission or a conflicting edit from starting midway.
 */
package com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.IngredientesObservaciones;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.Modelo_Producto;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.Modelo_Tokens;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCuentasPersonas.Adaptador_CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogPersonasPedidos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.CarritoComandaModel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloComandaDetallesIngredientes;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.VerificarConexion;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives row clicks from Adaptador_CuentasPersonas through productosClick, since it passes
 * itself as the listener every time it builds a new adapter.
 */
public class Fragment_Pedidos_bufete extends Fragment implements Adaptador_CuentasPersonas.cuentasPersonasListener {
    /**
     * Public flag read by eliminarPedido. While it is true, the entry under edit may be deleted,
     * and the deletion then empties the whole list. It is cleared after every deletion attempt and
     * by LimpiarDatosPedidos.
     */
    public boolean bnacti = false;
    /**
     * Static guard around LimpiarDatosPedidos in the response handlers. Cleanup runs only while
     * this is false, and it is set to true right before cleanup runs, so one submission cleans up
     * once even when several handlers reach that point.
     */
    public static boolean bndActualizar;
    /**
     * People and their items, in display order. Adapter positions index straight into this list,
     * so every change here is followed by a rebuilt or detached adapter.
     */
    private final ArrayList<CuentasPersonas> persona = new ArrayList<>();
    private final String usuario;
    private final String basedatos;
    /**
     * Rebuilt by ObtenerPersona for each submission: one row per cart item here, and one per
     * ticked ingredient in modeloIngredientes.
     */
    private ArrayList<CarritoComandaModel> Carrito = new ArrayList<>();
    private ArrayList<ModeloComandaDetallesIngredientes> modeloIngredientes = new ArrayList<>();
    private GridLayoutManager manager;
    private RecyclerView  personas;
    private Activity activity;
    //Boton para enviar el pedido
    private FloatingActionButton confirmar, fbtn_agregarPersona;
    //Adaptador para la lista del fragment de pedidos
    private Adaptador_CuentasPersonas adaptador;
    private TextView texto;
    private TextView totalCaritoPersonas;
    /**
     * Either empty or " | " plus the device name from global settings; it is appended to the
     * device string sent with the header.
     */
    private String deviceCustomName = "";
    //Variable String para obtener el id de la mesa
    private String idmesa = "";
    //Variable String para obtener el nombre de la mesa
    private String mesa = "";
    /**
     * Next person number to hand out. añadirPedido raises it above the highest number in use, and
     * it goes back to 1 when the list empties or is cleared.
     */
    private int personaContador = 1;
    private int personaModificar;
    /**
     * While modificaPedido is true, poscionPedido is the list index being edited and
     * personaModificar is its person number. The value 1000 marks that no entry is under edit.
     */
    private int poscionPedido = 1000;
    private boolean modificaPedido = false;
    private boolean estadoBoton = false;
    /**
     * Set when the header request is queued and cleared when a step up to the details reply fails
     * or answers. While it is true, another press of the send button only closes the dialog.
     */
    private boolean bndCrear = false;
    private VerificarConexion verificarConexion;
    /**
     * Product ids of the submitted items, sent to look up cook tokens. It is created in
     * ObtenerPersona and paqueteTokens in obtenerCocineros, so LimpiarDatosPedidos expects both to
     * exist from a submission.
     */
    private ArrayList<Modelo_Producto> paqueteNotificaciones;
    private boolean duplicados = true;
    private ArrayList<Modelo_Tokens> paqueteTokens;

    /**
     * Android re-creates fragments through the no-argument constructor, so in that case the user
     * and database come from Admin_Menu's static fields.
     */
    public Fragment_Pedidos_bufete() {
        this(Admin_Menu.usuario_aux, Admin_Menu.basedatos_aux);
    }

    public Fragment_Pedidos_bufete(String usuario, String baseDatos) {
        this.usuario = usuario;
        this.basedatos = baseDatos;
    }

    /**
     * Binds the views and the two button handlers. activity is kept from here and used by every
     * later request, dialog and toast.
     */
    public View onCreateView(LayoutInflater inflador, ViewGroup grupoViewGroup, Bundle icicle) {
        View v = inflador.inflate(R.layout.fragment_restaurante_pedidos, grupoViewGroup, false);

        activity = this.getActivity();

        texto = v.findViewById(R.id.mesa);
        totalCaritoPersonas = v.findViewById(R.id.totalPersonCarrito);
        confirmar = v.findViewById(R.id.enviar);
        fbtn_agregarPersona = v.findViewById(R.id.fbtn_agregarPersona);
        //Cargar la lista "pedidos"
        personas = v.findViewById(R.id.personas);
        manager = new GridLayoutManager(activity, 1);
        personas.setLayoutManager(manager);

        verificarConexion = new VerificarConexion();

        // The device name setting may be missing or blank; only a non-empty one is added, in the
        // form " | name".
        if (Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME) != null && !Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME).isEmpty()) {
            deviceCustomName = " | " + Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
        }

        // The checks run in order: at least one person, a chosen table, a working connection, no
        // pending edit, and no submission already running. Every failed check closes the progress
        // dialog opened just above.
        confirmar.setOnClickListener(v1 -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

            confirmar.setSaveEnabled(false);

            if (!persona.isEmpty()) {
                if (!mesa.isEmpty()) {
                    if (verificarConexion.Verificar(activity)) {
                        if (!modificaPedido) {
                            estadoBoton = true;

                            // bndCrear is set before the request is queued, so a double tap cannot
                            // start two headers.
                            if (!bndCrear) {
                                bndCrear = true;
                                CrearComanda();
                            } else {
                                DialogUtils.dismissProgressDialog(activity);
                            }

                        } else {
                            DialogUtils.dismissProgressDialog(activity);
                            Toast.makeText(activity, "Tiene un pedido pendiente por editar", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "Por favor verifique su conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Seleccione una mesa", Toast.LENGTH_SHORT).show();
                    confirmar.setSaveEnabled(true);
                }
            } else {
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(activity, "Añada un pedido por lo menos", Toast.LENGTH_SHORT).show();
                confirmar.setSaveEnabled(true);
            }

        });

        // Moves the pager back to page 1 to start the next person's order, but only once a first
        // order exists.
        fbtn_agregarPersona.setOnClickListener(v12 -> {
            if (!persona.isEmpty()) {
                ActivityCrearComandaBuffet.pager.setCurrentItem(1);
            } else {
                Toast.makeText(activity, "Añada un pedido por lo menos", Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }

    //metodo para obtener el ID y nombre de la mesa
    public void setMesa(String idMesa, String numMesa) {
        // Must run after onCreateView, because it writes to the texto view; idmesa is the table
        // that CrearComanda sends.
        idmesa = idMesa;
        mesa = numMesa;
        texto.setText("Mesa seleccionada: " + mesa);
    }

    //metodo que escucha si se hace click en algun elemento de la lista "pedidos"
    @Override
    public void productosClick(int posicion, View view) {
        // posicion is captured by the menu listener, so every action applies to the entry that was
        // clicked when the menu opened.
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_restaurant_pedidos, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {

            switch (item.getItemId()) {
                // Deleting and renumbering are refused while an edit is pending, so the index
                // stored in poscionPedido keeps pointing at the same entry.
                case R.id.eliminar:
                    if (modificaPedido) {
                        Toast.makeText(activity, "Tiene un pedido pendiente por editar", Toast.LENGTH_SHORT).show();

                    } else {
                        eliminarPedido(posicion);
                        totalCaritoPersonas.setText(TotalPersonaPedidos());
                    }

                    return true;
                case R.id.modificar:
                    // Loads the clicked person's items, index and number into the cart fragment
                    // for editing, then redraws the total.
                    ActivityCrearComandaBuffet.fragmentComandaCarrito.modificarPedido(persona.get(posicion).getobjetoContenido(), posicion, persona.get(posicion).getPersona());
                    totalCaritoPersonas.setText(TotalPersonaPedidos());

                    return true;
                case R.id.personas:
                    if (modificaPedido) {
                        Toast.makeText(activity, "Tiene un pedido pendiente por editar", Toast.LENGTH_SHORT).show();
                    } else {
                        new DialogPersonasPedidos(posicion, persona).show(getFragmentManager(), "Dialog personas");
                    }
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }

    //Crea la comanda; si falla se muestra el error
    private void CrearComanda() {

        // Sends step one of the order: the header. A parse failure or a network error closes the
        // progress dialog and shows the error.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/CrearComandaVolley2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // If "Comanda" holds several objects, the loop keeps the values of the
                        // last one. An empty array leaves both folios empty, and ObtenerPersona
                        // then sends nothing.
                        JSONArray jsonArray = jsonObject.getJSONArray("Comanda");
                        String Folio = "";
                        String FolioDeliver = "";

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Folio = jsonObject1.getString("Mensaje");
                            FolioDeliver = jsonObject1.getString("Pedido");
                        }

                        ObtenerPersona(Folio, FolioDeliver);

                    } catch (Exception e) {
                        // A malformed reply ends the chain here and clears bndCrear so the button
                        // can submit again.
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, String.valueOf(e), Toast.LENGTH_SHORT).show();
                        bndCrear = false;
                    }
                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            bndCrear = false;
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();
                // cliente is always "0". The device field joins manufacturer, model, Android
                // release and the optional custom name, for example "X Y | Android: N | Front".
                parametros.put("cliente", "0");
                parametros.put("mesa", idmesa);
                parametros.put("usuario", usuario);
                parametros.put("basedatos", basedatos);
                parametros.put("version", getString(R.string.version_number));
                parametros.put("device", Build.MANUFACTURER + " " + Build.MODEL + " | Android: " + Build.VERSION.RELEASE + "" + deviceCustomName);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Flattens every person's items into Carrito rows tagged with the header folio, the delivery
     * folio and the person number. It also collects product ids for the cook lookup and the ticked
     * ingredients, then sends the rows as one JSON array.
     */
    public void ObtenerPersona(String pedido, String folioPedido) {

        ArrayList<CarritoComandas> PersonaHilos;

        // All three lists are replaced on each call, so a retried submission does not resend rows
        // from an earlier one.
        Carrito = new ArrayList<>();
        modeloIngredientes = new ArrayList<>();
        paqueteNotificaciones = new ArrayList<>();


        //Comprobar si hay datos en la variable pedido
        if (!pedido.isEmpty()) {
            //Se sacan los pedidos de cada persona
            for (int a = 0; a < persona.size(); a++) {
                //Se guardan los pedidos hechos de una persona

                PersonaHilos = persona.get(a).getobjetoContenido();

                //Se iteran todos los pedidos de una persona
                for (int b = 0; b < PersonaHilos.size(); b++) {
                    // Importe is quantity times unit price, for example 3 at 25.50 gives 76.50.
                    // Unlike TotalPersonaPedidos, this multiplies zero and negative prices too.
                    double subtotal = PersonaHilos.get(b).getCantidad() * PersonaHilos.get(b).getPrecio();

                    //Se añade el producto a la lista paqueteNotificaciones para consultar despues los tokens de los cocineros
                    paqueteNotificaciones.add(new Modelo_Producto(String.valueOf(PersonaHilos.get(b).getId())));

                    //se añaden los parametros a la lista
                    Carrito.add(
                            new CarritoComandaModel(
                                    pedido,                        // Folio
                                    "" + persona.get(a).getPersona(),            // Persona
                                    PersonaHilos.get(b).getCantidad(),           // Cantidad
                                    "" + PersonaHilos.get(b).getId(),            // Producto
                                    subtotal,                           // Importe
                                    PersonaHilos.get(b).getDescripcion(),        // Descripcion
                                    PersonaHilos.get(b).getObservaciones(),        // Observaciones
                                    basedatos,                     // BaseDatos
                                    PersonaHilos.get(b).getPrecio(),             // Precio
                                    usuario,                       // Usuario
                                    folioPedido,                    // Folio pedido
                                    PersonaHilos.get(b).getTipo()
                            )
                    );

                    // Ingredients are read only for items whose ingredient flag is 1. Only the
                    // ticked ones are kept, each as the header folio plus the ingredient folio.
                    if (PersonaHilos.get(b).getIngredientes() == 1) {

                        ArrayList<IngredientesObservaciones> list = PersonaHilos.get(b).getListaObservaciones();
                        for (int i = 0; i < list.size(); i++) {

                            if (list.get(i).getSeleccionado()) {
                                modeloIngredientes.add(new ModeloComandaDetallesIngredientes(pedido, list.get(i).getFolio()));
                            }
                        }


                    }
                }
            }

            // Gson turns the whole list into the single "pedidos" form field.
            ObtenerPersonaPeticionWeb(new Gson().toJson(Carrito));
        }

    }

    public void ObtenerPersonaPeticionWeb(String Json) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/CrearComandaDetallesVoleyJsonBuffet3.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing "Mensaje" key throws and lands in the catch. Otherwise Validar
                        // uses its text to decide whether the chain goes on, and bndCrear is
                        // cleared either way.
                        if (jsonObject.getString("Mensaje") != null) {
                            Validar(jsonObject.getString("Mensaje"));
                            bndCrear = false;
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, String.valueOf(e), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        bndCrear = false;
                    }
                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            error.printStackTrace();
            bndCrear = false;
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();
                parametros.put("pedidos", Json);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public void Validar(String valor) {
        // The counter is reset before the check, so it returns to 1 even when the server reports
        // an error.
        resetearContador();

        // Only the exact text "hubo un error" stops the chain; any other message counts as
        // success.
        if (valor.equals("hubo un error")) {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, valor, Toast.LENGTH_SHORT).show();
        } else {
            comandaDetallesIngredientes();
        }
    }

    public void comandaDetallesIngredientes() {

        // With no ingredients to send, the request is skipped and the list is cleared at once.
        // This branch closes the progress dialog before the token lookup, while the request branch
        // leaves it open until a later step closes it.
        if (!modeloIngredientes.isEmpty()) {

            String listaJson = new Gson().toJson(modeloIngredientes);


            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbs/ComandaDetallesIngredientes.php",

                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String mensaje = jsonObject.getString("Mensaje");

                            if (mensaje.equals("OK")) {
                                // Only an "OK" reply clears the people; any other text is shown
                                // and the list stays as it was.
                                persona.clear();

                                // The adapter is detached after clearing so that it holds no
                                // positions that no longer exist.
                                personas.setAdapter(null);
                                obtenerCocineros();

                            } else {
                                DialogUtils.dismissProgressDialog(activity);
                                Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            DialogUtils.dismissProgressDialog(activity);
                            e.printStackTrace();
                        }

                    },

                    error -> {
                        DialogUtils.dismissProgressDialog(activity);
                        // On a network error the table list is reloaded and the people list is
                        // left as it is.
                        ActivityCrearComandaBuffet.fragmentmesas.recargarLista();
                        Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("pedidos", listaJson);
                    return parametros;
                }
            };

            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

        } else {
            DialogUtils.dismissProgressDialog(activity);

            persona.clear();

            personas.setAdapter(null);
            obtenerCocineros();

        }

    }

    //Este metodo consulta todos los tokens de los cocineros para enviarles notificaciones con datos del pedido en base a lo seleccionado
    public void obtenerCocineros() {

        // Tokens are gathered afresh on every call, so no token from an earlier submission is sent
        // again.
        paqueteTokens = new ArrayList<>();

        //Se convierte la lista a un array json
        String listaJson = new Gson().toJson(paqueteNotificaciones);

        //peticion para obtener los tokens de los cocineros con los productos seleccionados
        StringRequest stringRequest = new StringRequest(Request.Method.POST
                , "https://www.servidor.example/wbs/ObtenerTokensCocinerosG.php"
                , response -> {
            try {

                JSONObject jsonObject = new JSONObject(response);
                // "producto" is an array of arrays of objects with a "token" field. Tokens that
                // arrive as the text "null" are skipped.
                JSONArray respuesta = jsonObject.getJSONArray("producto");

                //Obtener primer for, este es de una array de arrays
                for (int i = 0; i < respuesta.length(); i++) {
                    JSONArray jsonArray = respuesta.getJSONArray(i);
                    //recorrer todo el array
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                        //Se valida que el token no sea igual a null
                        if (!jsonObject2.getString("token").equals("null")) {
                            //Se añade el token a la lista de tokens para enviar notificaciones
                            paqueteTokens.add(new Modelo_Tokens(jsonObject2.getString("token")));
                        }
                    }

                }
            } catch (Exception e) {
                // After a parse error, cleanup runs here and the empty-token check below still
                // runs with whatever tokens were already read. The bndActualizar guard keeps
                // cleanup from running twice.
                if (!bndActualizar) {
                    bndActualizar = true;
                    LimpiarDatosPedidos();
                }
                DialogUtils.dismissProgressDialog(activity);
                e.printStackTrace();
            }

            //Se valida si la lista de tokens para las notificaciones esta vacia
            if (paqueteTokens.isEmpty()) {
                if (!bndActualizar) {
                    bndActualizar = true;
                    LimpiarDatosPedidos();
                }
                DialogUtils.dismissProgressDialog(activity);

                confirmar.setSaveEnabled(true);

            } else {
                //Si tiene tokens se ejecuta el webservices para enviar notificaciones
                enviarTokens();
            }

        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            ActivityCrearComandaBuffet.fragmentmesas.recargarLista();

            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();
                //se añaden parametros a enviarse
                parametros.put("BaseDatos", basedatos);
                parametros.put("producto", listaJson);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }


    //Este metodo envia los tokens de los cocineros para notificarles el pedido
    public void enviarTokens() {
        // The reply body is never read: any successful response counts as sent and triggers
        // cleanup.
        String listaJson = new Gson().toJson(paqueteTokens);

        StringRequest stringRequest = new StringRequest(Request.Method.POST
                , "https://www.servidor.example/wbs/notificacionCocinerosVoleyG.php"
                , response -> {

            try {
                if (!bndActualizar) {
                    bndActualizar = true;
                    LimpiarDatosPedidos();
                }

                confirmar.setSaveEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is closed outside the try block, so it closes even if cleanup throws.
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            // On failure the dialog closes and the table list reloads, but LimpiarDatosPedidos is
            // not called, so the table choice and the sibling fragments keep their state.
            DialogUtils.dismissProgressDialog(activity);
            ActivityCrearComandaBuffet.fragmentmesas.recargarLista();
            Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();
                //se añaden parametros a enviarse
                parametros.put("Token", listaJson);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    //metodo que es llamado para eliminar el pedido de una persona
    public void eliminarPedido(int posicion) {
        //if que valida y evita que se modifique un pedido y se elimine a la vez
        if (posicion == poscionPedido && !bnacti) {
            // Deletion is refused only when the clicked index is the one under edit and bnacti is
            // false. For example, with poscionPedido 2, deleting index 2 shows this message while
            // index 0 is removed. The value 1000 matches no index in a list shorter than that.
            Toast.makeText(activity, "Se esta modificando el pedido", Toast.LENGTH_SHORT).show();
        } else {
            //Se elimina el pedido y se vuelve a cargar el adaptador
            persona.remove(posicion);
            // An emptied list restarts numbering at 1 and detaches the adapter; otherwise a new
            // adapter is built over the same list.
            if (persona.isEmpty()) {
                personaContador = 1;
                personas.setAdapter(null);

            } else {
                adaptador = new Adaptador_CuentasPersonas(activity, persona, this);
                personas.setAdapter(adaptador);
            }

            // With bnacti set, the deletion also empties every person and ends the pending edit
            // before the total is redrawn.
            if (bnacti) {
                persona.clear();
                totalCaritoPersonas.setText(TotalPersonaPedidos());
                modificaPedido = false;
            }
        }
        // bnacti lasts for a single deletion attempt.
        bnacti = false;
    }

    /**
     * Adds up the total shown under the list of persons. Only persons numbered above zero count. A
     * positive price is multiplied by the quantity, fractional ones too. A zero or negative price
     * is added negated, once per run of that same value within one
     * person, and its quantity is ignored. Example: prices -150, -150, then 20 with quantity 2
     * give 150 + 40 = 190.
     */
    public String TotalPersonaPedidos() {
        double total = 0;
        for (CuentasPersonas personas : persona) {
            // Because this starts at 0 for each person, a zero price is never added. A negative
            // price that comes back after a different one is added again, for example -150, -80,
            // -150 gives 150 + 80 + 150 = 380.
            double precio_personalizado = 0;
            for (CarritoComandas carrito : personas.getobjetoContenido()) {
                if (personas.getPersona() > 0) {
                    if (carrito.getPrecio() > 0) {
                        total = total + (carrito.getCantidad() * carrito.getPrecio());
                    } else {
                        if (precio_personalizado != carrito.getPrecio()) {
                            precio_personalizado = carrito.getPrecio();
                            total = total + (-1 * precio_personalizado);
                        }
                    }
                }
            }
        }

        return "Total: $" + Herramientas.StringFormatterNumber(total);
    }

    public void resetearContador() {
        // Called from Validar once the details reply arrives.
        personaContador = 1;
    }

    //Se añade un pedido a la lista del fragment "pedidos"
    public void añadirPedido(ArrayList<CarritoComandas> datos) {

        // An edit set up through obtenerPersonaPosision overwrites the items and person number at
        // poscionPedido, then clears the edit state.
        if (modificaPedido) {
            persona.get(poscionPedido).setContenido(datos);
            persona.get(poscionPedido).setPersona(personaModificar);
            Toast.makeText(activity, "Pedido añadido a la persona " + personaModificar, Toast.LENGTH_SHORT).show();
            modificaPedido = false;
            poscionPedido = 1000;
        } else {
            if (!persona.isEmpty()) {

                // Raises the counter past the highest person number in use. With persons 1 and 3
                // and a counter of 1: 1 <= 1 gives 2, then 2 <= 3 gives 4, so the new person is 4.
                // A number freed by deletion is not handed out again unless the list empties.
                for (int i = 0; i < persona.size(); i++) {
                    if (personaContador <= persona.get(i).getPersona()) {
                        personaContador = persona.get(i).getPersona() + 1;
                    }
                }
            }

            persona.add(new CuentasPersonas(personaContador, datos));

            Toast.makeText(activity, "Pedido añadido a la persona " + personaContador, Toast.LENGTH_SHORT).show();
        }

        // The adapter is rebuilt on both paths. Then the cart is cleared and the pager moves to
        // page 3 before the total is redrawn.
        adaptador = new Adaptador_CuentasPersonas(activity, persona, this);
        personas.setAdapter(adaptador);
        ActivityCrearComandaBuffet.fragmentComandaCarrito.limpiarCarrito();

        ActivityCrearComandaBuffet.pager.setCurrentItem(3);

        totalCaritoPersonas.setText(TotalPersonaPedidos());

    }

    public void obtenerPersonaPosision(int persona, int position) {

        // Only records the edit; the entry itself changes on the next añadirPedido call. Until
        // then, deleting, renumbering and sending are refused.
        personaModificar = persona;
        poscionPedido = position;
        modificaPedido = true;

    }

    public void cambiarPersona(int personaNo, int posicion) {

        // Renumbers the entry at posicion in place and rebuilds the adapter so the list shows the
        // new number.
        persona.get(posicion).setPersona(personaNo);

        adaptador = new Adaptador_CuentasPersonas(activity, persona, this);
        personas.setAdapter(adaptador);



    }

    /**
     * Returns every field to its starting value: no table, no people, counter 1, personaModificar
     * -1 and poscionPedido 1000 for no pending edit. paqueteNotificaciones and paqueteTokens are
     * cleared rather than replaced, so both must already exist.
     */
    public void LimpiarDatosPedidos() {
        duplicados = true;
        idmesa = "";
        mesa = "";

        personas.setAdapter(null);
        persona.clear();
        paqueteNotificaciones.clear();
        paqueteTokens.clear();
        personaContador = 1;
        personaModificar = -1;
        poscionPedido = 1000;
        modificaPedido = false;
        bnacti = false;
        texto.setText("Mesa seleccionada:");

        // Then resets the sibling fragments through the activity's static fields: the tables are
        // reloaded, the cart and catalog are cleared, and the buffete flag is switched off.
        ActivityCrearComandaBuffet.fragmentmesas.recargarLista();
        ActivityCrearComandaBuffet.fragmentComandaCarrito.limpiarCarrito();
        ActivityCrearComandaBuffet.fragmentcatalogo.LimpiarDatosCatalogo();
        ActivityCrearComandaBuffet.buffete = false;
    }
}
