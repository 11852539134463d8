/*
 * Lets the user pick a delivery option and a customer for a delivery order, then copies the choice
 * into the shared order object `ActivityComandaReparto.DeliverPedidos` and the price into
 * `DeliverCatalogo`. `onCreateView` binds the views and starts `ObtenerClientes`. That fills three
 * parallel customer lists and then chains into `ObtenerDelivers`, which reloads the delivery rows
 * and lets `LlenarLista` auto-select when only one exists. Typing a 10-character phone runs
 * `ObtenerNumeroClientes`, which replaces the customer lists with matches or opens the
 * add-customer dialog. Choosing a row (`DeliverClick`) or a pending delivery (`deliverSelected`)
 * flags one row, and `guardar` writes the order fields; `setDeliverSelectorCatalogoListener` must
 * be called first because `guardar` invokes that listener directly.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos.DialogDeliverAdd;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos.DialogDeliverMod;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorDelivers;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Mesas;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDeliverSelector extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdaptadorDelivers.DeliverListener,
        DialogDeliverAdd.DialogDeliverAddListener, DialogDeliverMod.DialogDeliverModListener, Dialogo_Agregar_Cliente.DialogoAgregarClienteListener,
        DialogoEditarDireccion.DialogEditarDireccionListener, DialogDeliversPendientes.Listener {
    /**
     * Built in `onCreateView` over the same `Delivers` list, so changes to that list only need
     * `notifyDataSetChanged`.
     */
    public AdaptadorDeliverSelector adapter;

    private String Usuario, BaseDatos;
    public TextView txtEntrega;
    private String Cliente;
    private Activity activity;
    private AutoCompleteTextView AutoCTVcliente;
    private ArrayAdapter<String> adaptadorSpinnerC;
    private LinearLayout LLtxtDireccion, buscadorclientes, apartadoclientes;
    private Spinner SPClientes;
    private String busca, idClienteSeleccionado;
    private TextView txtDireccion, txtDeliver;
    /**
     * Spinner labels, parallel to `clientesid` by index: the same position in both lists describes
     * the same customer.
     */
    private final ArrayList<String> general = new ArrayList<>();
    /**
     * Full customer records, matched by ID rather than by position, because `ObtenerClientes` puts
     * a "Cliente General" entry at index 0 of `general` and `clientesid` but not here, which
     * shifts this list by one.
     */
    private final ArrayList<ModeloClientesDeliver> modeloClientesDelivers = new ArrayList<>();
    private final ArrayList<String> client_nombres = new ArrayList<>();
    /**
     * Customer IDs parallel to `general`; index 0 is "0" for the general customer after
     * `ObtenerClientes`.
     */
    private final ArrayList<String> clientesid = new ArrayList<>();
    private String deliverSeleccionado, IdDeliver;
    /**
     * Price of the chosen delivery option, copied to `DeliverCatalogo.SelectorPrecio` by `guardar`
     * and `deliverSelected`.
     */
    private int PrecioDeliver;
    /**
     * Rows shown by `adapter`; a row with ID -1 is the pending-delivery entry added by
     * `deliverSelected`, and `bandera` marks the selected row.
     */
    public ArrayList<DeliverSelector> Delivers = new ArrayList<>();
    /**
     * ID of the customer stored with the order, or "0" when the spinner position is out of range
     * in `guardar`.
     */
    public String guardarIDclient = "";
    private DeliverSelectorCatalogoListener deliverSelectorCatalogoListener;
    /**
     * Set true by either selection path and reset only by `limpiar`.
     */
    public boolean isDeliverSelected = false;

    public FragmentDeliverSelector(){}

    /**
     * Usuario and BaseDatos come from this constructor. When the system recreates the
     * fragment through the empty constructor, both are restored from the saved instance state.
     */
    public FragmentDeliverSelector(String user, String bd) {
        Usuario = user;
        BaseDatos = bd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current field values act as defaults, so a missing key keeps whatever the
        // constructor set.
        if (savedInstanceState != null) {
            Usuario = savedInstanceState.getString("Usuario", Usuario);
            BaseDatos = savedInstanceState.getString("BaseDatos", BaseDatos);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Usuario", Usuario);
        outState.putString("BaseDatos", BaseDatos);
    }
            /**
             * The spinner and list adapters are bound to the final list fields, and the network
             * callbacks later refill those same list objects in place. Replacing a list object
             * instead would leave the adapters showing the old data.
             */
            @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deliver_selector, container, false);
        activity = getActivity();
        RecyclerView listaDeliver = view.findViewById(R.id.listaDeliver);
        listaDeliver.setLayoutManager(new LinearLayoutManager(activity));
        Button btnAceptar = view.findViewById(R.id.btnAceptar);
        ImageButton btnCerrar = view.findViewById(R.id.CerrarACTV);
        ImageButton btnAgregarCliente = view.findViewById(R.id.agregarCliente);
        txtEntrega = view.findViewById(R.id.txtEntrega);
        txtDireccion = view.findViewById(R.id.txtDireccion);
        txtDeliver = view.findViewById(R.id.txtDeliver);
        LLtxtDireccion = view.findViewById(R.id.LLtxtDireccion);
        buscadorclientes = view.findViewById(R.id.buscadorclientes);
        apartadoclientes = view.findViewById(R.id.apartadoclientes);
        AutoCTVcliente = view.findViewById(R.id.AutoCTVcliente);
        SPClientes = view.findViewById(R.id.SPClientes);
        LinearLayout repartosPendientes = view.findViewById(R.id.repartosPendientes);
        txtEntrega.setText("");
        idClienteSeleccionado = "";
        AutoCTVcliente.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, client_nombres));
        adaptadorSpinnerC = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
        SPClientes.setAdapter(adaptadorSpinnerC);
        adapter = new AdaptadorDeliverSelector(Delivers, activity, this::DeliverClick);
        listaDeliver.setAdapter(adapter);

        // Swaps the customer spinner for the phone search box; `btnCerrar` reverses this.
        btnAgregarCliente.setOnClickListener(v -> {
            buscadorclientes.setVisibility(View.VISIBLE);
            apartadoclientes.setVisibility(View.GONE);
            SPClientes.setVisibility(View.GONE);
        });

        // The pager moves to page 1 even when `guardar` only shows its "Seleccione un repartidor"
        // toast.
        btnAceptar.setOnClickListener(v -> {
            guardar();
            ActivityComandaReparto.pager.setCurrentItem(1);
        });

        // Finds the record whose ID equals the ID at the spinner position, for example spinner
        // position 2 → `clientesid.get(2)` = "15" → the record with ID 15. If none matches,
        // `editarDireccion` stays 0 and the first record is edited.
        txtDireccion.setOnClickListener(v -> {
            int editarDireccion = 0;
            for (int i = 0; i < modeloClientesDelivers.size(); i++) {
                if (Integer.parseInt(modeloClientesDelivers.get(i).getIDCliente()) == Integer.parseInt(clientesid.get(SPClientes.getSelectedItemPosition()))) {
                    editarDireccion = i;
                    break;
                }
            }
            if (!modeloClientesDelivers.isEmpty()) {
                DialogoEditarDireccion dialog = new DialogoEditarDireccion(modeloClientesDelivers.get(editarDireccion));
                dialog.setDialogDialogEditarDireccionListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), "My Fragment");
            }
        });

        // Closing the search restores the spinner and reloads the full list; through
        // `ObtenerClientes` this also reloads the delivery rows.
        btnCerrar.setOnClickListener(v -> {
            buscadorclientes.setVisibility(View.GONE);
            apartadoclientes.setVisibility(View.VISIBLE);
            SPClientes.setVisibility(View.VISIBLE);
            ObtenerClientes();
            AutoCTVcliente.setText("");
        });

        AutoCTVcliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s){
                String texto = s.toString().trim();
                // Only an exact length of 10 after trimming starts a search. The tenth character
                // triggers one request; a ninth or eleventh character does not.
                if(texto.length() == 10){
                    busca = texto;
                    ObtenerNumeroClientes();
                }
            }
        });

        SPClientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Runs on every selection, including the programmatic `setSelection` calls made
                // after the lists are refilled.
                Cliente = SPClientes.getSelectedItem().toString();
                
                // This is a substring test, so any alias containing "Cliente General" is treated
                // as the general customer and its address row is hidden.
                if (Cliente.contains("Cliente General")) {
                    // Cliente General seleccionado
                    txtEntrega.setText("");
                    txtDireccion.setText("");
                    LLtxtDireccion.setVisibility(View.GONE);
                    busca = "";
                } else {
                    // Cliente específico seleccionado
                    LLtxtDireccion.setVisibility(View.VISIBLE);
                    txtEntrega.setText(Cliente);
                    
                    // Buscar información del cliente
                    for (int j = 0; j < modeloClientesDelivers.size(); j++) {
                        if (Integer.parseInt(modeloClientesDelivers.get(j).getIDCliente()) == Integer.parseInt(clientesid.get(SPClientes.getSelectedItemPosition()))) {
                            String clientesdelivers = modeloClientesDelivers.get(j).getFis_Calle() + " ";
                            clientesdelivers += modeloClientesDelivers.get(j).getFis_NoExterior() + " ";
                            clientesdelivers += modeloClientesDelivers.get(j).getFis_Colonia() + " ";
                            clientesdelivers += modeloClientesDelivers.get(j).getFis_CodigoPostal() + " ";
                            clientesdelivers += modeloClientesDelivers.get(j).getFis_Localidad();
                            txtDireccion.setText(clientesdelivers);
                            busca = modeloClientesDelivers.get(j).getTelefono();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the pending-deliveries dialog in the child fragment manager; picking an entry
        // there calls back into `deliverSelected`.
        repartosPendientes.setOnClickListener(view2 -> {
            FragmentManager fm = getChildFragmentManager();
            DialogDeliversPendientes dialogFragment = new DialogDeliversPendientes();
            dialogFragment.setListener(FragmentDeliverSelector.this);
            dialogFragment.show(fm, "dialog Agregar Menu");
        });
        ObtenerClientes();
        return view;
    }

    /**
     * Joins the delivery name and the recipient as "deliver - recipient". For example, "Moto" and
     * "Oficina" give "Moto - Oficina", and an empty recipient gives "Moto - ".
     */
    public String nombreEntrega() {
        String nombreEntrega = txtDeliver.getText().toString().trim();
        nombreEntrega += " - " + txtEntrega.getText().toString().trim();
        return nombreEntrega;
    }

    /**
     * Runs after the delivery rows are loaded or reselected. It closes the progress dialog and,
     * when exactly one row exists, selects it automatically, so the user never has to tap a single
     * option.
     */
    private void LlenarLista() {
        if (Delivers.isEmpty()) {
            Toast.makeText(activity, "No tienes secciones de reparto", Toast.LENGTH_SHORT).show();
        }
        DialogUtils.dismissProgressDialog(activity);
        if (Delivers.size() == 1) {
            // Solo se lee el cliente si el spinner tiene un elemento seleccionado
            Object selectedItem = SPClientes.getSelectedItem();
            Cliente = selectedItem != null ? selectedItem.toString() : "";

            // Selecting the only row also resets the running total on the shared order and
            // refreshes its description with the current names.
            Delivers.get( 0).setBandera(true);
            ActivityComandaReparto.DeliverPedidos.ResetearContado();
            IdDeliver = String.valueOf(Delivers.get(0).getIdDeliver());
            deliverSeleccionado = Delivers.get(0).getDeliverName();
            PrecioDeliver = Delivers.get(0).getPrecio();
            txtEntrega.setEnabled(true);
            if (!Cliente.contains("Cliente General")) {
                txtEntrega.setText(Cliente);
            }
            txtDeliver.setText(deliverSeleccionado);
            ActivityComandaReparto.DeliverPedidos.setDescripcion(nombreEntrega());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the delivery rows, not the customers.
        ObtenerDelivers();
    }

    /**
     * Resets the three customer lists to the single "Cliente General" entry and then requests all
     * customers for `BaseDatos`. Each customer adds its ID, its alias and a full record, so the
     * spinner holds one entry more than the record list.
     */
    public void ObtenerClientes() {
        clientesid.clear();
        general.clear();
        modeloClientesDelivers.clear();
        clientesid.add("0");
        general.add("Cliente General");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://pos-backend.example/wbs/numero_clientes.php?basedatos=" + BaseDatos,
                s -> {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            String idclient = c.optString("Empresa");
                            String clientegeneral = c.optString("Alias");
                            clientesid.add(idclient);
                            general.add(clientegeneral);
                            modeloClientesDelivers.add(new ModeloClientesDeliver(c.optString("Empresa"),
                                    c.optString("Alias"),
                                    c.optString("Telefono"),
                                    c.optString("Fis_Calle"),
                                    c.optString("Fis_NoExterior"),
                                    c.optString("Fis_NoInterior"),
                                    c.optString("Fis_Colonia"),
                                    c.optString("Fis_CodigoPostal"),
                                    c.optString("Fis_Localidad"),
                                    c.optString("Entre_Calles"),
                                    c.optString("Referencia")));
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the lists keep the general entry plus any customers
                        // parsed before the error, and the chain still continues to
                        // `ObtenerDelivers`.
                        e.printStackTrace();
                    }
                    adaptadorSpinnerC.notifyDataSetChanged();
                    // Delivery rows are loaded only after customers arrive. The error listener
                    // does nothing, so a failed customer request also leaves the delivery rows
                    // unloaded.
                    ObtenerDelivers();
                },
                error -> {
                }){
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Searches customers by the phone held in `busca`. Unlike `ObtenerClientes`, no general entry
     * is added on success, so the three lists line up index for index and match 0 is both the
     * spinner's first item and the first record.
     */
    public void ObtenerNumeroClientes() {
        clientesid.clear();
        general.clear();
        modeloClientesDelivers.clear();
        if (!general.isEmpty()) {
            SPClientes.setSelection(0);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pos-backend.example/wbs/numero_autocomplete.php"
                ,s -> {
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("Clientes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String idclient = c.optString("Empresa");
                    String clientegeneral = c.optString("Alias");
                    clientesid.add(idclient);
                    general.add(clientegeneral);
                    modeloClientesDelivers.add(new ModeloClientesDeliver(c.optString("Empresa"),
                            c.optString("Alias"),
                            c.optString("Telefono"),
                            c.optString("Fis_Calle"),
                            c.optString("Fis_NoExterior"),
                            c.optString("Fis_NoInterior"),
                            c.optString("Fis_Colonia"),
                            c.optString("Fis_CodigoPostal"),
                            c.optString("Fis_Localidad"),
                            c.optString("Entre_Calles"),
                            c.optString("Referencia")));
                }
                adaptadorSpinnerC.notifyDataSetChanged();
                // Selects the first match; the position checks below guard against an empty
                // result.
                if (!general.isEmpty()) {
                    SPClientes.setSelection(0);
                }
                int Spinneri = SPClientes.getSelectedItemPosition();
                if (Spinneri >= 0 && Spinneri < general.size()) {
                    Cliente = general.get(Spinneri);
                    String Spinnerj = clientesid.get(Spinneri);
                    idClienteSeleccionado = Spinnerj;
                    guardarIDclient = Spinnerj;
                    // Looks the same ID up again to pick the first position holding it, falling
                    // back to 0 when it is absent.
                    int position = clientesid.indexOf(Spinnerj);
                    SPClientes.setSelection(position == -1 ? 0 : position);
                    guardarIDclient = clientesid.get(SPClientes.getSelectedItemPosition());
                    // A found customer closes the search box, shows the spinner and the address
                    // row, and puts the customer's name in `txtEntrega`.
                    buscadorclientes.setVisibility(View.GONE);
                    apartadoclientes.setVisibility(View.VISIBLE);
                    SPClientes.setVisibility(View.VISIBLE);
                    deliverSeleccionado = Cliente;
                    txtEntrega.setText(deliverSeleccionado);
                    AutoCTVcliente.setText("");
                    LLtxtDireccion.setVisibility(View.VISIBLE);

                    // The address comes from record 0, which is the customer just selected because
                    // the lists are aligned in this method.
                    String clientesdelivers = modeloClientesDelivers.get(0).getFis_Calle() + " ";
                    clientesdelivers += modeloClientesDelivers.get(0).getFis_NoExterior() + " ";
                    clientesdelivers += modeloClientesDelivers.get(0).getFis_Colonia() + " ";
                    clientesdelivers += modeloClientesDelivers.get(0).getFis_CodigoPostal() + " ";
                    clientesdelivers += modeloClientesDelivers.get(0).getFis_Localidad();
                    txtDireccion.setText(clientesdelivers);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                clientesid.add("0");
                general.add("Cliente General");
                Toast.makeText(activity, "El Usuario No Ha Sido Registrado", Toast.LENGTH_SHORT).show();
                Dialogo_Agregar_Cliente customDialog = new Dialogo_Agregar_Cliente();
                Bundle bundle1 = new Bundle();
                bundle1.putString("telefono", busca);
                customDialog.setArguments(bundle1);
                customDialog.setListener(FragmentDeliverSelector.this);
                customDialog.show(getActivity().getSupportFragmentManager(), "My Fragment");
                LLtxtDireccion.setVisibility(View.GONE);
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> codigos = new HashMap<>();
                // The server receives the phone as `cadena` and the database name as `basedatos`.
                codigos.put("cadena", busca);
                codigos.put("basedatos", BaseDatos);
                return codigos;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Shows a progress dialog and clears the rows before the request, so stale options are never
     * tappable while the reload runs.
     */
    private void ObtenerDelivers() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        txtEntrega.setText("");
        Delivers.clear();
        adapter.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://pos-backend.example/wbs/MostrarDeliversById.php",
                s -> {
                    // The list is cleared again in the callback, so two overlapping reloads cannot
                    // leave duplicate rows.
                    Delivers.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray jsonArray = jsonObject.getJSONArray("Deliver");
                        // With no rows the method returns before `LlenarLista`, so nothing is
                        // auto-selected and the list stays empty.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(activity, "No existen delivers", Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            // Every row starts unselected; `IdDeliver`, `Interno` and `Precio` use
                            // `getInt`, so a missing value fails the parse and stops adding rows.
                            Delivers.add(new DeliverSelector(
                                    c.getInt("IdDeliver"),
                                    c.optString("DeliverName"),
                                    false,
                                    c.getInt("Interno"),
                                    c.getInt("Precio")
                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                    }
                    // Runs after success and after a parse error alike; on a parse error only the
                    // rows added before the failure are shown.
                    LlenarLista();
                },
                error -> {
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + error);
                    DialogUtils.dismissProgressDialog(activity);
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> codigos = new HashMap<>();
                codigos.put("BaseDatos", BaseDatos);
                return codigos;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Tapping the pending-delivery row (ID -1) only sets the flags and clears the deliver on the
     * order. A normal row drops any pending row, flags the tapped one, copies its ID, name and
     * price, and saves through `guardar`.
     */
    @Override
    public void DeliverClick(int position, View v) {
        txtEntrega.setEnabled(true);
        isDeliverSelected = true;
        if (position != RecyclerView.NO_POSITION && position < Delivers.size()) {
            ActivityComandaReparto.DeliverPedidos.setDeliver("");
            if (Delivers.get(position).getIdDeliver() != -1) {
                ActivityComandaReparto.DeliverPedidos.setMesa("0");
                // Iterates backwards so that removing an element does not skip the one that slides
                // into its index.
                for (int i = Delivers.size() - 1; i >= 0; i--) {
                    Delivers.get(i).setBandera(false);
                    if (Delivers.get(i).getIdDeliver() == -1) {
                        Delivers.remove(i);
                    }
                }
                // Verificar nuevamente después de remover elementos
                if (position < Delivers.size()) {
                    adapter.notifyDataSetChanged();
                    // Any exception here, such as a null spinner item, closes the progress dialog
                    // and skips the selection, but `guardar` still runs with the previous values.
                    try {
                        Cliente = SPClientes.getSelectedItem().toString();
                        
                        Delivers.get(position).setBandera(true);
                        ActivityComandaReparto.DeliverPedidos.ResetearContado();
                        IdDeliver = String.valueOf(Delivers.get(position).getIdDeliver());
                        deliverSeleccionado = Delivers.get(position).getDeliverName();
                        PrecioDeliver = Delivers.get(position).getPrecio();
                        LlenarLista();
                    } catch (Exception ex) {
                        DialogUtils.dismissProgressDialog(activity);
                    }
                    guardar();
                }
            }
        }
    }

    /**
     * Writes the current choice to the shared order: description, deliver ID, user, table "0",
     * database and price. It then tells the catalog listener to reload for the chosen delivery.
     */
    private void guardar() {
        if (txtEntrega.isEnabled()) {
            // Asegurar que SPClientes tenga un item seleccionado antes de obtener su valor
            Object selectedItem = SPClientes.getSelectedItem();
            if (selectedItem != null) {
                Cliente = selectedItem.toString();
            } else {
                // Si no hay selección, establecer un valor por defecto
                Cliente = "";
            }
            
            // Verificar que la posición seleccionada sea válida para clientesid
            int selectedPosition = SPClientes.getSelectedItemPosition();
            // Resolves the customer ID from the spinner position. Position -1 (no selection) or a
            // position beyond `clientesid` falls back to "0", the general customer.
            if (selectedPosition >= 0 && selectedPosition < clientesid.size()) {
                guardarIDclient = clientesid.get(selectedPosition);
            } else {
                // Si la posición no es válida, establecer un valor por defecto
                guardarIDclient = "0";
                Log.e("FragmentDeliverSelector", "Posición seleccionada no válida: " + selectedPosition);
            }
            
            ActivityComandaReparto.DeliverPedidos.setDescripcion(nombreEntrega());
            ActivityComandaReparto.DeliverPedidos.setDeliver(IdDeliver);
            ActivityComandaReparto.DeliverPedidos.setUsuario(Usuario);
            ActivityComandaReparto.DeliverPedidos.setMesa("0");
            ActivityComandaReparto.DeliverPedidos.setBasedatos(BaseDatos);
            ActivityComandaReparto.DeliverCatalogo.SelectorPrecio = PrecioDeliver;
            txtEntrega.setEnabled(true);
            if (!Cliente.contains("Cliente General")) {
                txtEntrega.setText(Cliente);
            }
            txtDeliver.setText(deliverSeleccionado);
            deliverSelectorCatalogoListener.actualizarCatalogoByDeliver();
        } else {
            Toast.makeText(activity, "Seleccione un repartidor", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void respuestaAdd(String respuesta) {
        if(respuesta.equals("OK")){
            onRefresh();
        }
    }

    @Override
    public void respuestaMod(String respuesta) {
        if(respuesta.equals("OK")){
            onRefresh();
        }
    }

    /**
     * Clears the displayed names and the selection flag. `IdDeliver` and the shared order are left
     * unchanged.
     */
    public void limpiar() {
        txtEntrega.setText("");
        txtDeliver.setText("");
        txtDireccion.setText("");
        isDeliverSelected = false;
    }

    @Override
    public void refrescarListaClientes() {
        ObtenerNumeroClientes();
    }

    @Override
    public void actualizarDirecciones() {
        ObtenerNumeroClientes();
    }

    @Override
    public void deliverSelected(Mesas mesas) {
        for (int i = Delivers.size() - 1; i >= 0; i--) {
            Delivers.get(i).setBandera(false);
            if (Delivers.get(i).getIdDeliver() == -1) {
                Delivers.remove(i);
            }
        }
        Delivers.add(new DeliverSelector(-1, mesas.getMesa(), true, 0, 0));
        adapter.notifyDataSetChanged();
        isDeliverSelected = true;
        ActivityComandaReparto.pager.setCurrentItem(1);
        ActivityComandaReparto.DeliverPedidos.setDescripcion(mesas.getMesa());
        IdDeliver = "0";
        ActivityComandaReparto.DeliverPedidos.setDeliver(IdDeliver);
        // The table ID is sent as text, while `DeliverClick` and `guardar` send "0" to mean no
        // table.
        ActivityComandaReparto.DeliverPedidos.setMesa(mesas.getId() + "");
        ActivityComandaReparto.DeliverPedidos.setUsuario(Usuario);
        ActivityComandaReparto.DeliverPedidos.setBasedatos(BaseDatos);
        ActivityComandaReparto.DeliverCatalogo.SelectorPrecio = PrecioDeliver;
        txtEntrega.setEnabled(true);
        if (!txtEntrega.toString().trim().isEmpty()) {
            txtEntrega.setText(Cliente);
        }
        txtDeliver.setText(deliverSeleccionado);
        adapter.notifyDataSetChanged();
    }

    /**
     * Must be set before `guardar` runs, because `guardar` calls the listener without checking it.
     */
    public void setDeliverSelectorCatalogoListener(DeliverSelectorCatalogoListener listener) {
        this.deliverSelectorCatalogoListener = listener;
    }

    /**
     * Implemented by the owner of the catalog page so it can reload products and prices after a
     * delivery option is saved.
     */
    public interface DeliverSelectorCatalogoListener {
        void actualizarCatalogoByDeliver();
    }

}
