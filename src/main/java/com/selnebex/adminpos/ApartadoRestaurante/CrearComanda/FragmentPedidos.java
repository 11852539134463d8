/*
 * Collects per-person orders (accounts) for one restaurant table and submits them together as a
 * comanda. añadirPedido adds a new account, or replaces the account at the stored position once
 * obtenerPersonaPosision has turned on edit mode. TotalPersonaPedidos recomputes the total shown
 * in totalCaritoPersonas, and a text watcher copies that total to the printer's customer display.
 * The confirm button needs at least one account, a table set through setMesa and no pending edit;
 * CrearComanda then flattens every account into cart JSON and POSTs it with Volley. Success and
 * failure both end in LimpiarDatosPedidos, which resets this fragment and its sibling fragments
 * through static fields of ActivityCrearComanda.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet.ActivityCrearComandaBuffet;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.Modelo_Producto;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorCuentasPersonas.Adaptador_CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adaptador_CatalogoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CuentasPersonas;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogPersonasPedidos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.CarritoComandaModel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloComandaDetallesIngredientes;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.ErrorLogger;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.Sunmi.PrinterManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives row clicks from the accounts adapter through productosClick(int, View); the catalog
 * listener callbacks are empty here.
 */
public class FragmentPedidos extends Fragment implements Adaptador_CuentasPersonas.cuentasPersonasListener, Adaptador_CatalogoComandas.productosComandaListener {


    /**
     * texto shows the selected table name; totalCaritoPersonas holds the "Total: $…" string whose
     * changes feed the printer display.
     */
    public TextView totalCaritoPersonas, texto;
    //VARIABLES BOOLEANOS
    private final boolean bndCrear = false;
    /**
     * Request lines built by CrearComanda, one per item of every account; only LimpiarDatosPedidos
     * empties it.
     */
    private final ArrayList<CarritoComandaModel> Carrito = new ArrayList<>();
    /**
     * Filled by CrearComanda with the folio of each selected ingredient observation, paired with
     * "0".
     */
    private final ArrayList<ModeloComandaDetallesIngredientes> modeloIngredientes = new ArrayList<>();
    /**
     * One CuentasPersonas per account. The adapter renders this same list, so every change is
     * followed by notifyDataSetChanged.
     */
    public ArrayList<CuentasPersonas> persona = new ArrayList<>();
    /**
     * Rebuilt by each CrearComanda with one entry per cart item holding the product id; the same
     * id can appear more than once.
     */
    private ArrayList<Modelo_Producto> paqueteNotificaciones;
    public boolean bndActualizar = false;
    /**
     * When true, the next eliminarPedido skips the edit-position guard and then clears every
     * account; it is reset after that single call and on cleanup.
     */
    public boolean bnacti = false;
    //VARIABLES ENTERAS
    private int personaModificar, personaContador = 1, poscionPedido = 1000;

    //VARIABLES STRINGS
    private String deviceCustomName ="",idmesa="", mesa="";
    /**
     * Set by the two-argument constructor; onCreateView then replaces basedatos with the intent
     * extra.
     */
    private String usuario,basedatos;
    //objetos graficos
    private RecyclerView personas;
    public Adaptador_CuentasPersonas adaptadorCuentasPersonas;
    private ImageButton confirmar;
    private Activity activity;

    /**
     * Leaves usuario null; only basedatos is filled later, in onCreateView.
     */
    public FragmentPedidos() {
    }

    public FragmentPedidos(String usuario,String basedatos){
        this.usuario = usuario;
        this.basedatos =  basedatos;
    }


    /**
     * Returns the person number of each account holding a product with this id, once per account,
     * in list order. Example: accounts 1{5,7} and 2{7,7} give [1, 2] for id 7.
     */
    public ArrayList<Integer> getPersonasPorProducto(int idProducto) {
        ArrayList<Integer> personasConProducto = new ArrayList<>();

        for (CuentasPersonas cuenta : persona) {
            for (CarritoComandas item : cuenta.getobjetoContenido()) {
                if (item.getId() == idProducto) {
                    personasConProducto.add(cuenta.getPersona());
                    break; // si la persona ya tiene el producto, no revisar otros items
                }
            }
        }

        return personasConProducto;
    }


    /**
     * True from obtenerPersonaPosision until the next añadirPedido, an eliminarPedido with bnacti,
     * or cleanup. While true it blocks confirm, reassign and delete.
     */
    private boolean modificaPedido = false;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_restaurante_pedidos, container, false);

        activity = this.getActivity();

        texto = vista.findViewById(R.id.mesa);
        totalCaritoPersonas = vista.findViewById(R.id.totalPersonCarrito);
        confirmar = vista.findViewById(R.id.enviar);
        ImageButton btn_agregar = vista.findViewById(R.id.fbtn_agregarPersona);


        // The hosting activity's intent must carry extras, and this value replaces whatever the
        // constructor stored.
        basedatos =  activity.getIntent().getExtras().getString("basedatos");


        personas = vista.findViewById(R.id.personas);
        // A one-column grid lays the accounts out as a single vertical list.
        personas.setLayoutManager(new GridLayoutManager(activity, 1));
        adaptadorCuentasPersonas = new Adaptador_CuentasPersonas(activity, persona, this);
        personas.setAdapter(adaptadorCuentasPersonas);


        // If the global device name is null or empty, deviceCustomName stays "" and the device
        // parameter gets no suffix. A name "Caja 1" becomes " | Caja 1".
        String nombreDispositivo = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (nombreDispositivo != null && !nombreDispositivo.isEmpty()) {
            deviceCustomName = " | " + nombreDispositivo;
        }


        // The checks run in order: no accounts, then no table, then a pending edit. Only the last
        // branch shows the progress dialog and greys the button; LimpiarDatosPedidos dismisses the
        // dialog and restores the white tint.
        confirmar.setOnClickListener(view -> {
            if (persona.isEmpty()) {
                Toast.makeText(activity, "Añada un pedido por lo menos", Toast.LENGTH_SHORT).show();
                confirmar.setSaveEnabled(true);
            } else if (mesa.isEmpty()) {
                Toast.makeText(activity, "Seleccione una mesa", Toast.LENGTH_SHORT).show();
                confirmar.setSaveEnabled(true);
            } else if (modificaPedido) {
                Toast.makeText(activity, "Tiene un pedido pendiente por editar", Toast.LENGTH_SHORT).show();
            } else {
                DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                CrearComanda();
                confirmar.setSaveEnabled(false);
                confirmar.setColorFilter(ContextCompat.getColor(activity, R.color.gris));
            }
        });

        btn_agregar.setOnClickListener(view -> {
            if(!persona.isEmpty()){
                // The pager moves to page 1 only when at least one account exists.
                ActivityCrearComanda.pager.setCurrentItem(1);
            }else{
                Toast.makeText(activity, "Añada un pedido por lo menos", Toast.LENGTH_SHORT).show();
            }
        });


        totalCaritoPersonas.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Every text written to the total, including the "Total: $" prefix, goes through
                // StringFormatterNumber before it is shown on the printer's digital display.
                PrinterManager.getInstance().showDigital(Herramientas.StringFormatterNumber(s.toString()));
            }
        });








        return vista;
    }

    /**
     * Call only after onCreateView, because texto is bound there. idregistro is sent as the "mesa"
     * parameter, while the name is used only for display and the non-empty check on confirm.
     */
    public void setMesa(String idregistro,String mesa) {
        this.idmesa = idregistro;
        this.mesa = mesa;
        texto.setText(mesa);
    }


    @SuppressLint({"SetTextI18n", "NonConstantResourceId"})
    @Override
    public void productosClick(int posicion, View v) {
        final PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_restaurant_pedidos, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.personas:
                    if (!modificaPedido) {
                        DialogPersonasPedidos dialogPersonasPedidos = new DialogPersonasPedidos(posicion, persona);
                        dialogPersonasPedidos.show(getFragmentManager(), "Dialog personas");
                    } else {
                        Toast.makeText(activity, "Tiene un pedido pendiente por editar", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.modificar:
                    // This does not turn on edit mode itself; only obtenerPersonaPosision sets
                    // modificaPedido to true.
                    ActivityCrearComanda.fragmentComandaCarrito.modificarPedido(persona.get(posicion).getobjetoContenido(),posicion,persona.get(posicion).getPersona());
                    totalCaritoPersonas.setText(TotalPersonaPedidos());
                    return true;
                case R.id.eliminar:
                    if (!modificaPedido) {
                        eliminarPedido(posicion);
                        totalCaritoPersonas.setText(TotalPersonaPedidos());
                    } else {
                        Toast.makeText(activity, "Tiene un pedido pendiente por editar", Toast.LENGTH_SHORT).show();
                    }
                    return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Required by the catalog listener interface; clicks without a view do nothing here.
     */
    @Override
    public void productosClick(int posicion) {
    }

    @Override
    public void productosLongClick(int posicion) {
    }



    /**
     * Guards against a double submit: set before the request is queued and cleared in both the
     * response and error callbacks.
     */
    private boolean comandaEnProceso = false;


    /**
     * Each item becomes a CarritoComandaModel. For example, account 2 with item id 15, quantity 3
     * and price 12.5 yields person "2", product "15", total 37.5, and a Modelo_Producto("15")
     * notification entry.
     */
    private void CrearComanda() {
        if (comandaEnProceso) {
            // A repeated tap while a request is pending is logged with the table id and then
            // rejected.
            ErrorLogger.getInstance(activity,usuario,basedatos).logError( "\n\nSe intento crear una comanda mientras una estaba en proceso mesa:" + idmesa +  "\n ",
                    "restaurante_comanda.FragmentPedidos.CrearComanda");
            Toast.makeText(activity, "Ya se encuentra en proceso", Toast.LENGTH_SHORT).show();
            return;
        }

        // Marcar la comanda en proceso para evitar envíos duplicados
        comandaEnProceso = true;

        paqueteNotificaciones = new ArrayList<>();
        for (int a = 0; a < persona.size(); a++) {
            ArrayList<CarritoComandas> contenido = persona.get(a).getobjetoContenido();
            for (int b = 0; b < contenido.size(); b++) {
                // The line total is quantity times price, e.g. 2 × 45.0 = 90.0.
                double total = contenido.get(b).getCantidad() * contenido.get(b).getPrecio();
                paqueteNotificaciones.add(new Modelo_Producto("" + contenido.get(b).getId()));
                Carrito.add(new CarritoComandaModel("0",
                        "" + persona.get(a).getPersona(),
                        contenido.get(b).getCantidad(),
                        "" + contenido.get(b).getId(),
                        total,
                        contenido.get(b).getDescripcion(),
                        contenido.get(b).getObservaciones(),
                        basedatos,
                        contenido.get(b).getPrecio(),
                        usuario,
                        "0",
                        contenido.get(b).getTipo()));

                // Only items flagged with getIngredientes() == 1 have their selected observations
                // collected.
                if (contenido.get(b).getIngredientes() == 1) {
                    ArrayList<IngredientesObservaciones> obser = contenido.get(b).getListaObservaciones();
                    for (int c = 0; c < obser.size(); c++) {
                        if (obser.get(c).getSeleccionado()) {
                            modeloIngredientes.add(new ModeloComandaDetallesIngredientes("0", obser.get(c).getFolio()));
                        }
                    }
                }
            }
        }

        // Convertir a JSON
        Gson gson = new Gson();
        // The JSON strings are fixed here, so getParams sends this snapshot even though Carrito is
        // cleared later.
        String ArrayString = gson.toJson(Carrito);
        String Notificaciones = gson.toJson(paqueteNotificaciones);

        // Solicitud de conexión
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://pos-backend.example/wbs/CrearComandaVolleyUltimate4.php",
                response -> {
                    // The flag is cleared before parsing, so a malformed response still allows a
                    // new submission.
                    comandaEnProceso = false;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        ErrorLogger.getInstance(activity,usuario,basedatos).logError( "\n\n" + jsonObject.toString().trim() + "\n ",
                                "restaurante_comanda.FragmentPedidos.CrearComanda");
                        // A missing or non-integer "Comanda" key throws, which lands in the catch:
                        // a toast is shown, no notification is sent, and cleanup still runs.
                        int id = jsonObject.getInt("Comanda");

                        // The success toast needs a positive id, but notifications are posted for
                        // any id that parses.
                        if (id > 0) {
                            Toast.makeText(activity, "Comanda realizada", Toast.LENGTH_SHORT).show();
                        }
                        EnivarNotificaciones("" + id);
                    } catch (Exception e) {
                        Toast.makeText(activity, " CrearComanda " + e, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // Runs after both success and parse failure, so the accounts are discarded
                    // either way.
                    LimpiarDatosPedidos();
                },
                error -> {
                    comandaEnProceso = false;
                    Toast.makeText(activity, " CrearComanda " + error, Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                    // A network error also clears all accounts and the table selection.
                    LimpiarDatosPedidos();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("cliente", "0");
                parametros.put("mesa", idmesa);
                parametros.put("usuario", usuario);
                parametros.put("basedatos", basedatos);
                // getString needs the fragment attached when Volley builds the body.
                parametros.put("version",getString(R.string.version_number));
                // Joins manufacturer, model and Android release, then the optional custom name
                // suffix.
                parametros.put("device",Build.MANUFACTURER + " " + Build.MODEL + " | Android: " + Build.VERSION.RELEASE + deviceCustomName);
                parametros.put("Carrito", ArrayString);
                parametros.put("Notificaciones", Notificaciones);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Removes the account unless posicion is the one being edited; poscionPedido holds 1000 when
     * no edit is pending. Example: while position 2 is being edited, eliminarPedido(2) does
     * nothing and eliminarPedido(1) removes. With bnacti set, the account is removed and then the
     * whole list is cleared and edit mode ends.
     */
    public void eliminarPedido(int posicion) {
        if (posicion != (poscionPedido) || ( bnacti)) {
            persona.remove(posicion);

            if (persona.isEmpty()) {
                // Restarting the counter at 1 means the next new account is numbered 1.
                personaContador = 1;
            }
            if (bnacti) {
                persona.clear();
                totalCaritoPersonas.setText(TotalPersonaPedidos());
                modificaPedido = false;
            }
        }
        // bnacti lasts for a single call.
        bnacti = false;
        adaptadorCuentasPersonas.notifyDataSetChanged();

    }


    /**
     * Accounts with person number 0 or below are left out. Each quantity, fractional ones too,
     * multiplies the price. E.g. 3 × 12.00 + 0.5 × 8.50 gives "Total: $" with 40.25 formatted.
     */
    public String TotalPersonaPedidos() {
        double total = 0;
        for (CuentasPersonas cuenta : persona) {
            for (CarritoComandas item : cuenta.getobjetoContenido()) {
                if (cuenta.getPersona() > 0) {
                    total += item.getCantidad() * item.getPrecio();
                }
            }
        }
        return "Total: $" + Herramientas.StringFormatterMoney(total);
    }


    /**
     * The next added account can only get 1 if no existing account has a higher number, because
     * añadirPedido raises the counter above the highest one.
     */
    public void resetearContador() {
        personaContador = 1;
    }

    /**
     * In edit mode, replaces the stored account's items and person number and leaves edit mode.
     * Otherwise the counter is raised to one above the highest existing person number and a new
     * account is appended. For example, accounts 1 and 4 give 5, while a counter already at 7
     * stays 7. The cart is then emptied and the pager moves to page 3.
     */
    public void añadirPedido(ArrayList<CarritoComandas> objeto) {
        if (modificaPedido) {
            persona.get(poscionPedido).setContenido(objeto);
            persona.get(poscionPedido).setPersona(personaModificar);
            Toast.makeText(activity, "Pedido añadido a la persona " + personaModificar, Toast.LENGTH_SHORT).show();
             modificaPedido = false;
            poscionPedido = 1000;
        } else {
            if (!persona.isEmpty()) {
                for (int a = 0; a < persona.size(); a++) {
                    if (personaContador <= persona.get(a).getPersona()) {
                        personaContador = (persona.get(a).getPersona()) + 1;
                    }


                }
            }
            persona.add(new CuentasPersonas(personaContador, objeto));
            Toast.makeText(activity, "Pedido añadido a la persona " + personaContador, Toast.LENGTH_SHORT).show();
        }
        ActivityCrearComanda.fragmentComandaCarrito.limpiarCarrito();
        ActivityCrearComanda.pager.setCurrentItem(3);
        totalCaritoPersonas.setText(TotalPersonaPedidos());
        adaptadorCuentasPersonas.notifyDataSetChanged();
    }

    /**
     * Turns on edit mode: the next añadirPedido overwrites the account at posicion and gives it
     * this person number. The persona parameter here is a number, not the accounts list.
     */
    public void obtenerPersonaPosision(int persona,int posicion){
        this.personaModificar=persona;
        this.poscionPedido = posicion;
        modificaPedido=true;
    }

    /**
     * Assigns any number without a range or duplicate check, and does not refresh the total text.
     */
    public void cambiarPersona(int NuevoNumPersona,int posicion) {
        persona.get(posicion).setPersona(NuevoNumPersona);
        adaptadorCuentasPersonas.notifyDataSetChanged();
    }

    /**
     * Resets the table, accounts, counters, edit state and button tint, then reloads the table
     * list, empties the cart and catalog, clears the buffet flag, returns the pager to page 0 and
     * shows "ORDENA" on the display.
     */
    public void LimpiarDatosPedidos() {
        idmesa = "";
        mesa = "";
        DialogUtils.dismissProgressDialog(activity);
        confirmar.setSaveEnabled(true);
        confirmar.setColorFilter(ContextCompat.getColor(activity, R.color.colorBlanco));
        persona.clear();
        paqueteNotificaciones.clear();
        personaContador = 1;
        // -1 marks that no person is selected for editing.
        personaModificar = -1;
        Carrito.clear();
        poscionPedido = 1000;
        modificaPedido = false;
        bnacti = false;
        texto.setText("Mesa seleccionada:");
        adaptadorCuentasPersonas.notifyDataSetChanged();
        ActivityCrearComanda.fragmentmesas.recargarLista();
        ActivityCrearComanda.fragmentComandaCarrito.limpiarCarrito();
        ActivityCrearComanda.fragmentcatalogo.LimpiarDatosCatalogo();
        ActivityCrearComandaBuffet.buffete  = false;
        ActivityCrearComanda.pager.setCurrentItem(0);

        PrinterManager.getInstance().showDigital("ORDENA");

    }

    /**
     * Posts the comanda id with the user and database; note the key here is "BaseDatos", not
     * "basedatos". The response is only logged, and errors are ignored.
     */
    private void EnivarNotificaciones(String Comanda) {

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://pos-backend.example/wbs/EnviarNotificacionesMeseros.php",
                response -> ErrorLogger.getInstance(activity,usuario,basedatos).logError( "\n\n" + response.trim() + "\n ",
                        "restaurante_comanda.FragmentPedidos.EnivarNotificaciones"),
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("Comanda", Comanda);
                parametros.put("usuario", usuario);
                parametros.put("BaseDatos", basedatos);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);


    }


}
