/*
 * Lists active products and packages from a web service in a refreshable view with a row counter,
 * a description filter, edit and disable actions from the adapter, and a popup menu for creating
 * items or exporting and importing spreadsheets. The first load and each swipe refresh start with
 * maximodeProductos, whose response sets bloquearcrearproductos and then calls
 * obtenerWebServicePOST. That request fills listaProductosOriginal, and actualizarLista copies it
 * into listaProductos, the list the adapter shows. BuscarProducto filters the full list into the
 * shown one. The host must call setActivityListener before a load finishes, because the listener
 * is called without a null check.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.RegistrarProductos;
import com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes.activityCrearPaquete;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.ExcelJsonUtil;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewActivosFragment extends Fragment implements AdaptadorProductos.IAdaptadorProductosPaquetes {

    /**
     * Both create screens and the edit screen share this request code, so onActivityResult reloads
     * the list after any of them returns.
     */
    private final static int REQUEST_CODE_CREAR_PAQUETE = 1;
    /**
     * devuelve keeps the last "Mensaje" read by maximodeProductos and carries over to the next
     * call if a response has no entries.
     */
    private String usuario, basedatos, devuelve;
    private SwipeRefreshLayout swipe;
    private TextView ContadorTickets;
    private RecyclerView.Adapter adapter;
    /**
     * The adapter is built from this same list object, and the code only clears and refills it in
     * place before notifyDataSetChanged.
     */
    public ArrayList<Productos> listaProductos = new ArrayList<>();
    /**
     * Full result of the last load; BuscarProducto always filters from here, so clearing the
     * search restores every row.
     */
    public ArrayList<Productos> listaProductosOriginal = new ArrayList<>();
    private Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires the host activity's intent to carry "basedatos" and "usuario" extras; an intent
        // without extras makes bundle null and the next getString call throws.
        Bundle bundle = getActivity().getIntent().getExtras();
        View rootView = inflater.inflate(R.layout.fragment_view_activos, container, false);
        activity = getActivity();
        basedatos = bundle.getString("basedatos");
        usuario = bundle.getString("usuario");
        ContadorTickets = rootView.findViewById(R.id.ContadorTickets);
        ContadorTickets.setText("0");
        swipe = rootView.findViewById(R.id.refresh);
        RecyclerView recyclerView = rootView.findViewById(R.id.lista_productos);
        ImageButton btnMenu = rootView.findViewById(R.id.agregarProducto);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        btnMenu.setOnClickListener(this::popMenu);
        // The progress dialog shows the reload, so the swipe spinner is stopped at once instead of
        // waiting for the response.
        swipe.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            maximodeProductos();
            swipe.setRefreshing(false);
        });
        adapter = new AdaptadorProductos(activity, listaProductos, true, this);
        recyclerView.setAdapter(adapter);
        // Loading starts with the limit check. Every path of maximodeProductos ends by loading the
        // list.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        maximodeProductos();

        return rootView;
    }

    public void popMenu(View view) {

        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_crear_producto, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.crear_producto) {
                // Only validadcionMaximoProductops sets this flag, so before the limit response
                // arrives creation is allowed.
                if (bloquearcrearproductos) {
                    Toast.makeText(activity, "No puede crear mas productos", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent intent = new Intent(activity, RegistrarProductos.class);
                // An "id" of "0" opens the screen for a new record, while editar passes the real
                // product ID; user and database come from Admin_Menu's static fields, not from
                // this fragment's bundle values.
                intent.putExtra("usuario", Admin_Menu.usuario_aux);
                intent.putExtra("id", "0");
                intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
                startActivityForResult(intent, REQUEST_CODE_CREAR_PAQUETE);
                return true;

            } else if (itemId == R.id.crear_paquete) {
                Intent intent = new Intent(activity, activityCrearPaquete.class);
                intent.putExtra("usuario", Admin_Menu.usuario_aux);
                intent.putExtra("id", "0");
                intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
                startActivityForResult(intent, REQUEST_CODE_CREAR_PAQUETE);
                return true;
            } else if (itemId == R.id.generar_excel) {
                ObtenerProductosActualizarExcel();
                return true;
            }else if (itemId == R.id.actualizar_excel) {
                seleccionarYConvertirXls();
                return true;
            }

            return false;
        });
        popupMenu.show();

    }

    /**
     * listaProductosOriginal is cleared when the request is queued, not when it answers. Null
     * fields become "", Existencia and Precio go through Herramientas formatters, and Cocina
     * defaults to "". An empty array shows a toast but still reaches actualizarLista, setting the
     * counter to 0. If parsing stops partway, rows added so far are kept and still shown. A
     * network error only closes the dialog, and actualizarLista is not called.
     */
    public void obtenerWebServicePOST() {

        listaProductosOriginal.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.pos-servicio.example/wbs/Select_Productos_Paquetes.php",
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() == 0) {
                            Toast.makeText(activity, "No existen productos ", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonRespuesta = jsonArray.getJSONObject(i);
                                listaProductosOriginal.add(new Productos(
                                        jsonRespuesta.isNull("ID") ? "" : jsonRespuesta.getString("ID"),
                                        jsonRespuesta.isNull("Descripcion") ? "" : jsonRespuesta.getString("Descripcion"),
                                        jsonRespuesta.isNull("Existencia") ? "" : Herramientas.StringFormatterNumber(jsonRespuesta.getString("Existencia")),
                                        jsonRespuesta.isNull("Precio") ? "" : Herramientas.StringFormatterMoney(jsonRespuesta.getString("Precio")),
                                        jsonRespuesta.isNull("Detalles") ? "" : jsonRespuesta.getString("Detalles"),
                                        jsonRespuesta.isNull("Clasificacion") ? "" : jsonRespuesta.getString("Clasificacion"),
                                        jsonRespuesta.isNull("Tipo") ? "" : jsonRespuesta.getString("Tipo"),
                                        jsonRespuesta.optString("Cocina", "")
                                ));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    actualizarLista();
                }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                // "1" asks for active items; the inactive fragment sends "0" to the same endpoint.
                parametros.put("activo", "1");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * The shown list is cleared before the adapter check, then refilled from the full list. The
     * counter is updated and the host is notified through listenerFragmentActivos.
     */
    public void actualizarLista() {

        listaProductos.clear();
        if (adapter == null) {
            Log.e("ActualizarLista", "El adaptador no está inicializado");
            return;
        }
        listaProductos.addAll(listaProductosOriginal);
        adapter.notifyDataSetChanged();
        ContadorTickets.setText("" + listaProductos.size());
        listenerFragmentActivos.actualizarBusquedaActivos();


    }

    /**
     * Case-insensitive substring match on the description: the query "caf" keeps "Café Americano",
     * since both sides are lowercased. An empty query keeps every row, because every string
     * contains "". The full list is not changed.
     */
    public void BuscarProducto(String query) {
        listaProductos.clear();

        for (Productos product : listaProductosOriginal) {
            if (product.getDescripcion().toLowerCase().contains(query.toLowerCase())) {
                listaProductos.add(product);
            }
        }
        adapter.notifyDataSetChanged();
        ContadorTickets.setText("" + listaProductos.size());

    }

    /**
     * Set from the limit response and read in popMenu to refuse product creation; package creation
     * is never blocked by it.
     */
    private boolean bloquearcrearproductos = false;

    /**
     * Posts usuario and basedatos, expects an object with a "Productos" array and keeps only the
     * last entry's Mensaje. On success the dialog stays open until obtenerWebServicePOST answers.
     * A parse failure, a missing "Mensaje" or a network error closes the dialog and loads the list
     * directly. If the array is empty on the first call, devuelve is still null,
     * validadcionMaximoProductops throws on isEmpty, and the catch block loads the list.
     */
    public void maximodeProductos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.pos-servicio.example/wbs/MaximoProductos.php",
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONArray("Productos");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonRespuesta = jsonArray.getJSONObject(i);
                            devuelve = jsonRespuesta.getString("Mensaje");
                        }
                        validadcionMaximoProductops(devuelve);
                    } catch (Exception e) {
                        DialogUtils.dismissProgressDialog(activity);
                        obtenerWebServicePOST();
                        e.printStackTrace();
                    }
                }, error -> {
            Log.d("Error, Response", String.valueOf(error));
            DialogUtils.dismissProgressDialog(activity);
            obtenerWebServicePOST();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("usuario", usuario);
                params.put("basedatos", basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * The product ID is read from the shown, possibly filtered, list when the request is built, so
     * Posicion must be an index into listaProductos. Success and error both ask the host to
     * refresh; only success shows the toast.
     */
    private void inhabilitar_productos(int Posicion) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.pos-servicio.example/wbs/inhabilitar_productos.php?Producto=" + listaProductos.get(Posicion).getID(),
                response -> {
                    //aqui tengo que actualizar y llenar todo otra vez
                    listenerFragmentActivos.actualizarActivos();
                    Toast.makeText(activity, "Producto Inhabilitado", Toast.LENGTH_SHORT).show();
                }, error -> {
            //aqui tengo que actualizar y llenar todo otra vez
            listenerFragmentActivos.actualizarActivos();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Unlike the other requests, the database key here is "BaseDatos". Each element of the
     * "Respuesta" array becomes a six-cell row in the column order below. Producto, Clasificacion
     * and Cocina use optInt, so a missing or non-numeric value is written as "0"; text fields
     * missing from the item become "". Parse or file errors are only logged, and network errors
     * give no feedback.
     */
    private void ObtenerProductosActualizarExcel() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.pos-servicio.example/wbs/ObtenerProductosActualizarExcel.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Respuesta");
                        String[] columnas = {"Producto", "Descripcion", "Precio1", "Costo", "Clasificacion", "Cocina"};
                        ArrayList<String[]> filas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String[] row = new String[6];
                            row[0] = String.valueOf(item.optInt("Producto"));
                            row[1] = item.optString("Descripcion");
                            row[2] = item.optString("Precio1");
                            row[3] = item.optString("Costo");
                            row[4] = String.valueOf(item.optInt("Clasificacion"));
                            row[5] = String.valueOf(item.optInt("Cocina"));
                            filas.add(row);
                        }
                        CreacionExcel createExcel = new CreacionExcel(activity, "Productos", "Actualizaciones");
                        createExcel.Titulo("Productos para actualizar", "");
                        createExcel.Tabla(filas, columnas);
                        createExcel.openDocument();
                    } catch (Exception e) {
                        Log.e("Excel", "Error", e);
                    }
                },
                error -> {
                    // los errores se ignoran
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private final ActivityResultLauncher<String> getAny = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            uri -> {
                // A null uri means the picker closed without a choice.
                if (uri == null) return;
                String displayName = getDisplayName(uri);
                // The check uses the display name, lowercased, so "PRECIOS.XLS" passes while a
                // ".xlsx" file is rejected.
                if (!displayName.toLowerCase().endsWith(".xls")) {
                    Toast.makeText(activity, "Selecciona un .xls", Toast.LENGTH_SHORT).show();
                    return;
                }
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    // A null result is reported as a column mismatch naming the same six headers
                    // the export writes. A parsed array is only logged here.
                    JSONArray jsonArray = ExcelJsonUtil.xlsProductosToJson(in);
                    if (jsonArray != null) {
                        Log.i("ExcelJSON", jsonArray.toString());
                    } else {
                        Toast.makeText(activity, "Cancelado: columnas inválidas. Requiere exactamente: Producto, Descripcion, Precio1, Costo, Clasificacion, Cocina", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("ExcelJSON", "Error", e);
                }
            }
    );

    public void seleccionarYConvertirXls() {
        // The picker accepts any type; the extension check in getAny does the filtering.
        getAny.launch("*/*");
    }

    /**
     * Takes OpenableColumns.DISPLAY_NAME from the content resolver and falls back to the uri's
     * last path segment when the cursor is null or empty or has no such column.
     */
    private String getDisplayName(Uri uri) {
        String result = null;
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) result = cursor.getString(idx);
            }
        }
        if (result == null) result = uri.getLastPathSegment();
        return result;
    }

    /**
     * An empty message shows no toast and leaves the flag as it was. The exact text "Ya no puede
     * crear mas productos" blocks creation; any other non-empty message unblocks it and is shown
     * as a toast. Both cases go on to load the list.
     */
    public void validadcionMaximoProductops(String devuelto) {
        if (!devuelto.isEmpty()) {
            if (devuelto.equals("Ya no puede crear mas productos")) {
                bloquearcrearproductos = true;
            } else {
                bloquearcrearproductos = false;
            }
            Toast.makeText(activity, devuelto, Toast.LENGTH_SHORT).show();
        }
        obtenerWebServicePOST();
    }


    /**
     * Any result with this code reloads, including a cancelled screen. The reload skips
     * maximodeProductos, so bloquearcrearproductos is not recalculated after a product is created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CREAR_PAQUETE) {
            obtenerWebServicePOST();
        }
    }


    /**
     * Tipo "1" opens the product screen; any other value, including "" from a null Tipo, opens the
     * package screen.
     */
    @Override
    public void editar(int position, View v) {
        Intent intent;
        if (listaProductos.get(position).getTipo().equals("1")) {
            intent = new Intent(activity, RegistrarProductos.class);
        } else {
            intent = new Intent(activity, activityCrearPaquete.class);
        }
        intent.putExtra("usuario", Admin_Menu.usuario_aux);
        intent.putExtra("id", listaProductos.get(position).getID());
        intent.putExtra("basedatos", Admin_Menu.basedatos_aux);
        startActivityForResult(intent, REQUEST_CODE_CREAR_PAQUETE);
    }

    @Override
    public void inhabilitar(int position, View v) {
        // Existencia holds the formatted string built in obtenerWebServicePOST, so it is parsed
        // back to a number. Only a value above zero blocks disabling.
        double existencia = Herramientas.StringParseToDouble(listaProductos.get(position).getExistencia());
        if (existencia > 0) {
            Toast.makeText(activity, "El producto no se puede deshabilitar por que aún tiene existencias", Toast.LENGTH_SHORT).show();
        } else {
            inhabilitar_productos(position);
        }
    }

    /**
     * Public, but normally set through setActivityListener; actualizarLista and
     * inhabilitar_productos call it directly.
     */
    public ListenerFragmentActivos listenerFragmentActivos;

    public interface ListenerFragmentActivos {
        void actualizarBusquedaActivos();
        void actualizarActivos();
    }

    public void setActivityListener(ListenerFragmentActivos listener) {
        this.listenerFragmentActivos = listener;
    }


}
