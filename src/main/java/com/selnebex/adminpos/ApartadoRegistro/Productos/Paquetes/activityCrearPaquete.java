/*
 * Drives a two-tab screen that creates a new package or edits an existing one, chosen by the "id"
 * extra, where "0" means create. On start it loads classifications, then kitchens, then, in edit
 * mode only, the stored package. Each request is started from the previous one's response
 * listener, so the ID lists are filled before the package's IDs are matched against them. Both tab
 * fragments are built here, and this activity reads and writes their widgets and detail list
 * directly. Saving posts the form and the detail list as JSON, and on a success code uploads any
 * bitmap in the image view as Base64 under the package ID returned by the server.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activityCrearPaquete extends AppCompatActivity {
    /**
     * Both fragments receive id_2 and are held here so the activity can read their widgets when
     * saving and fill them when loading.
     */
    private fragmentPaqueteDetalles paqueteDetalles;
    private fragmentPaqueteGeneral paqueteGeneral;

    /**
     * Same object as this; set in onCreate and used as the Context for toasts, dialogs, adapters
     * and the request queue.
     */
    private Activity activity;

    // Clasificaciones Spinner
    private final ArrayList<String> IDClasificaciones = new ArrayList<>();
    /**
     * Kept index-aligned with IDClasificaciones. The spinner shows these names, and its selected
     * position is used as the index into the ID list, so both lists must always grow together.
     */
    private final ArrayList<String> NombreClasificaciones = new ArrayList<>();
    /**
     * Created in onCreate over NombreClasificaciones, so adding to that list and calling
     * notifyDataSetChanged updates the spinner without a new adapter.
     */
    private ArrayAdapter<String> Adaptador_Clasificaiones;

    // Cocinas Spinner
    private final ArrayList<String> IDCocinas = new ArrayList<>();
    /**
     * Same pairing as the classification lists: position j in the kitchen spinner maps to
     * IDCocinas.get(j).
     */
    private final ArrayList<String> NombreCocinas = new ArrayList<>();
    private ArrayAdapter<String> Adaptador_Cocinas;

    /**
     * Package ID from the launching Intent. "0" selects create mode and any other value selects
     * edit mode; it is sent as the "ID" parameter on save.
     */
    private String id_2 = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew below from the Intent, so none of the old fragments is restored:
        // they have no no-argument constructor, and the fields would not point at them.
        super.onCreate(null);
        setContentView(R.layout.activity_registrar_paquete);

        activity = this;

        // Recibe ID
        Bundle extras = getIntent().getExtras();
        // Read before the fragments are built, because both constructors take it.
        id_2 = extras.getString("id");

        // Inicializando Componentes
        ViewPager vp = findViewById(R.id.pagerv);
        ImageButton regresar = findViewById(R.id.back);
        TabLayout tab = findViewById(R.id.tabfrag);
        Button crear = findViewById(R.id.crear1);
        Button cancelar = findViewById(R.id.cancelar1);
        TextView folio = findViewById(R.id.folioTV);
        TextView titulo = findViewById(R.id.tv_titulo);

        // Inicializando fragmentos
        paqueteGeneral = new fragmentPaqueteGeneral(id_2);
        paqueteDetalles = new fragmentPaqueteDetalles(id_2);

        // Fragmentos
        ViewPagerAdapter vpa = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order follows the order of the AddFragment calls: General first, then Detalles.
        vpa.AddFragment(paqueteGeneral,"General");
        vpa.AddFragment(paqueteDetalles,"Detalles");
        vp.setAdapter(vpa);
        tab.setupWithViewPager(vp);

        // Inicializando componentes
        Adaptador_Clasificaiones = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center,NombreClasificaciones);
        // The adapters are attached to the fragment spinners only once each list's response
        // arrives.
        Adaptador_Cocinas = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center,NombreCocinas);

        // For example, id "0" gives "Crear paquete", while "15" gives "Actualizar paquete" and
        // "Folio: 15".
        if (!id_2.equals("0")) {
            titulo.setText("Actualizar paquete");
        } else {
            titulo.setText("Crear paquete");
        }
        folio.setText("Folio: " + id_2);

        crear.setOnClickListener(view -> {
            // Only the description and the first price are checked, and only for being blank after
            // trimming, so a price typed as "0" passes. The other fields go to the server as
            // typed.
            if (paqueteGeneral.Descripcion.getText().toString().trim().isEmpty()) {
                Toast.makeText(activity,"La descripcion no puede estar vacia",Toast.LENGTH_SHORT).show();
                return;
            }
            if (paqueteGeneral.precio1.getText().toString().trim().isEmpty()) {
                Toast.makeText(activity,"El precio del producto no puede Ser 0 o estar vacio",Toast.LENGTH_SHORT).show();
                return;
            }
            CrearActualizarPaquete();
        });
        cancelar.setOnClickListener(view -> activity.finish());
        regresar.setOnClickListener(view -> finish());

        // Starts the load chain of classifications, then kitchens, then the package; nothing else
        // loads them.
        obtenerClasificaciones();
    }

    /**
     * Shows a progress dialog and posts the whole form, then acts on the reply's Mensaje code. A
     * code of 1 means created and 2 means updated; anything else, including a body that fails to
     * parse, is reported as an error and the screen stays open.
     */
    private void CrearActualizarPaquete() {
        if (id_2.equals("0")) {
            DialogUtils.showProgressDialog(activity, "Creando paquete...", "Espere un momento...");
        } else {
            DialogUtils.showProgressDialog(activity, "Actualizando paquete...", "Espere un momento...");
        }
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/InsertarActualizarInvPaquetes2.php", response -> {
            // Both start at 0, so a reply that is not valid JSON or lacks "Mensaje" falls into the
            // default error case.
            int mensaje = 0;
            int id = 0;
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray arrayMensajes = obj.getJSONArray("Mensaje");

                // If the array holds several entries, the last one's Mensaje and ID win. optInt
                // yields 0 when "ID" is missing or not numeric.
                for (int i = 0; i < arrayMensajes.length(); i++) {
                    JSONObject objMensaje = arrayMensajes.getJSONObject(i);
                    mensaje = objMensaje.isNull("Mensaje") ? 0 : objMensaje.getInt("Mensaje");
                    id = objMensaje.optInt("ID");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Obteniendo imagen de imageview
            Bitmap bitmap = null;
            String imagen = "";
            // Only a BitmapDrawable yields an image; any other drawable, or none, leaves imagen
            // empty, so no upload is made. The bitmap is encoded even when the reply is an error
            // code.
            Drawable drawable = paqueteGeneral.imagen.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            if (bitmap != null) {
                imagen = getStringImagen(bitmap);
            }

            // The upload is queued before finish() and uses the ID from the reply, which in create
            // mode is the new package's ID rather than id_2.
            switch (mensaje) {
                case 1:
                    Toast.makeText(activity, "Paquete creado correctamente", Toast.LENGTH_SHORT).show();
                    if (!imagen.isEmpty()) {
                        uploadImagen(imagen,id);
                    }
                    activity.finish();
                    break;
                case 2:
                    Toast.makeText(activity, "Paquete actualizado correctamente", Toast.LENGTH_SHORT).show();
                    if (!imagen.isEmpty()) {
                        uploadImagen(imagen,id);
                    }
                    activity.finish();
                    break;
                default:
                    Toast.makeText(activity, "Error al crear el paquete", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Dismissed after every branch. The error listener also dismisses it, so a failed
            // request does not leave the dialog showing.
            DialogUtils.dismissProgressDialog(activity);
        }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so the form values and
                // detail list are read at send time. The detail list goes as a single Gson JSON
                // string under Carrito.
                String json = new Gson().toJson(paqueteDetalles.lista);

                Map<String, String> parametros = new HashMap<>();
                parametros.put("ID", id_2);
                parametros.put("Descripcion", paqueteGeneral.Descripcion.getText().toString().trim());
                parametros.put("Observaciones", paqueteGeneral.observaciones.getText().toString().trim());
                parametros.put("CodigoBarras", paqueteGeneral.codigo_prod.getText().toString().trim());
                // The spinner position indexes the parallel ID list, so position 0 sends "0" for
                // unassigned and position 3 sends IDClasificaciones.get(3). Cocina below works the
                // same way.
                parametros.put("Clasificaciones", IDClasificaciones.get(paqueteGeneral.spinner_Clasificaciones.getSelectedItemPosition()));
                parametros.put("Existencias", paqueteGeneral.existencia.getText().toString().trim());
                parametros.put("Activo", paqueteGeneral.activo.isChecked() ? "1" : "0");
                parametros.put("Costo", paqueteGeneral.costo.getText().toString().trim());
                parametros.put("Iva", paqueteGeneral.iva.getText().toString().trim());
                parametros.put("Precio1", paqueteGeneral.precio1.getText().toString().trim());
                // The same static value goes with every request in this class under different
                // keys: BaseDatos here, basedatos in the package and kitchen requests, the query
                // string for classifications, and the image name on upload.
                parametros.put("BaseDatos", Admin_Menu.basedatos_aux);
                parametros.put("Carrito", json);
                parametros.put("Cocina",IDCocinas.get(paqueteGeneral.spinner_Cocinas.getSelectedItemPosition()));
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Posts the Base64 image under the name database plus "-" plus product ID; for example,
     * basedatos_aux "tienda" and ID 42 give "tienda-42". Success dismisses the progress dialog and
     * finishes the activity, and failure shows Volley's error message as a long toast.
     */
    public void uploadImagen(String imagen,int id_producto){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/imgPaquete/uploadimgand.php", response -> {
            DialogUtils.dismissProgressDialog(activity);
            activity.finish();
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
        }){
            @Override
            protected Map<String,String> getParams(){
                String nombre = Admin_Menu.basedatos_aux +"-"+id_producto;
                Map<String,String> parametros = new Hashtable<>();
                parametros.put("foto",imagen);
                parametros.put("nombre",nombre);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    //convertir imagen a string
    public String getStringImagen(Bitmap bitmap){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, output);
        byte[] imagenByte = output.toByteArray();
        return Base64.encodeToString(imagenByte, Base64.DEFAULT);
    }

    /**
     * Loads the stored package into both tabs. It runs only after both spinner lists are filled,
     * because it matches the package's classification and kitchen IDs against them and labels
     * detail rows with classification names.
     */
    private void obtenerPaquete() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/Select_Productos_Paquete.php", response -> {
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray arrayPaquete = obj.getJSONArray("Paquete");

                for (int i = 0; i < arrayPaquete.length(); i++) {
                    JSONObject objPaquete = arrayPaquete.getJSONObject(i);
                    // Null fields become empty text. Quantities and money values pass through the
                    // Herramientas formatters before display.
                    paqueteGeneral.Descripcion.setText(objPaquete.isNull("Descripcion") ? "" : objPaquete.getString("Descripcion"));
                    paqueteGeneral.observaciones.setText(objPaquete.isNull("Observaciones") ? "" : objPaquete.getString("Observaciones"));
                    paqueteGeneral.codigo_prod.setText(objPaquete.isNull("CodigoBarras") ? "" : objPaquete.getString("CodigoBarras"));
                    paqueteGeneral.existencia.setText(objPaquete.isNull("Existencias") ? "" : Herramientas.StringFormatterNumber(objPaquete.getString("Existencias")));
                    paqueteGeneral.costo.setText(objPaquete.isNull("Costo") ? "" : Herramientas.StringFormatterMoney(objPaquete.getString("Costo")));
                    paqueteGeneral.iva.setText(objPaquete.isNull("Iva") ? "" : Herramientas.StringFormatterNumber(objPaquete.getString("Iva")));
                    paqueteGeneral.precio1.setText(objPaquete.isNull("Precio1") ? "" : Herramientas.StringFormatterMoney(objPaquete.getString("Precio1")));
                    // A null value, or any value other than "1", leaves the switch unchecked.
                    paqueteGeneral.activo.setChecked((objPaquete.isNull("Activo") ? "" :objPaquete.getString("Activo")).equals("1"));

                    // A linear search for the stored ID; if nothing matches, the spinner keeps its
                    // current selection. getString throws when the key is missing, which skips the
                    // rest of this block.
                    for (int j = 0; j < IDClasificaciones.size(); j++) {
                        if (IDClasificaciones.get(j).equals(objPaquete.getString("Clasificaciones"))) {
                            paqueteGeneral.spinner_Clasificaciones.setSelection(j);
                            break;
                        }
                    }

                    for (int j = 0; j < IDCocinas.size(); j++) {
                        if (IDCocinas.get(j).equals(objPaquete.getString("Cocina"))) {
                            paqueteGeneral.spinner_Cocinas.setSelection(j);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Parsed again in a separate try, so a failure in the header block still lets the
            // detail rows load.
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray arrayDetalles = obj.getJSONArray("PaqueteDetalles");

                for (int i = 0; i < arrayDetalles.length(); i++) {
                    JSONObject objDetalle = arrayDetalles.getJSONObject(i);

                    // Rows without a product ID are skipped, and rows are appended to the
                    // fragment's list without clearing it first.
                    if (!objDetalle.isNull("Producto")) {
                        // The image URL is built from the database name and the integer product
                        // ID, so product 7 gives "...-7.png". Precio1 falls back to 0 when null.
                        paqueteDetalles.lista.add(new Producto(
                                objDetalle.isNull("Producto") ? "" : objDetalle.getString("Producto"),
                                objDetalle.isNull("Descripcion") ? "" : objDetalle.getString("Descripcion"),
                                objDetalle.isNull("Marca") ? "" : objDetalle.getString("Marca"),
                                objDetalle.isNull("Proveedor") ? "" : objDetalle.getString("Proveedor"),
                                objDetalle.isNull("Clasificacion") ? "" : objDetalle.getString("Clasificacion"),
                                objDetalle.isNull("Existencia") ? "" : objDetalle.getString("Existencia"),
                                objDetalle.isNull("Precio1") ? 0 : objDetalle.optDouble("Precio1"),
                                objDetalle.isNull("Observaciones") ? "" : objDetalle.getString("Observaciones"),
                                "https://www.servidor-pos.example/img/" + Admin_Menu.basedatos_aux + "-" + (objDetalle.isNull("Producto") ? 0 : objDetalle.getInt("Producto")) + ".png",
                                (objDetalle.isNull("Cantidad") ? "" : objDetalle.getString("Cantidad")),
                                ""
                        ));
                        // After each added row, every row so far is relabelled: its classification
                        // ID is looked up in IDClasificaciones and the name at the same index is
                        // copied. A row whose ID is not found keeps its previous description.
                        // Looping to the size of NombreClasificaciones works because both lists
                        // always have equal length.
                        for (int j = 0; j < paqueteDetalles.lista.size(); j++) {
                            for (int ii = 0; ii < NombreClasificaciones.size(); ii++) {
                                if (IDClasificaciones.get(ii).equals(paqueteDetalles.lista.get(j).getClasificacion())) {
                                    paqueteDetalles.lista.get(j).setDesClasificacion(NombreClasificaciones.get(ii));
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A single refresh of the detail adapter after all rows are added, whether or not
            // parsing failed.
            paqueteDetalles.adaptador.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("id", id_2);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void obtenerClasificaciones() {
        // Both lists are cleared before the request, then the sentinel and the server rows are
        // added in matching order so the indexes line up. If the reply cannot be parsed as far as
        // the array, the lists stay empty and the kitchen request still follows.
        NombreClasificaciones.clear();
        IDClasificaciones.clear();
        // This is a GET with the database name in the query string. The empty params map adds
        // nothing, since Volley sends getParams as a body only for methods that carry one.
        StringRequest request = new StringRequest(Request.Method.GET, "https://www.servidor-pos.example//wbs/select_clasificaciones.php?basedatos=" + Admin_Menu.basedatos_aux, response -> {

            try {
                JSONObject obj = new JSONObject(response);
                JSONArray arrayClasificaciones = obj.getJSONArray("Clasificaciones");

                // The sentinel goes in at index 0, so position 0 always means unassigned with ID
                // "0". This matches what save sends and what obtenerPaquete can select.
                NombreClasificaciones.add("-SIN ASIGNAR-");
                IDClasificaciones.add("0");

                for (int i = 0; i < arrayClasificaciones.length(); i++) {
                    JSONObject objClasificacion = arrayClasificaciones.getJSONObject(i);
                    NombreClasificaciones.add(objClasificacion.isNull("Descripcion") ? "" : objClasificacion.getString("Descripcion"));
                    IDClasificaciones.add(objClasificacion.isNull("ID") ? "" : objClasificacion.getString("ID"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is attached to the fragment's spinner only now, after the list has been
            // filled.
            paqueteGeneral.spinner_Clasificaciones.setAdapter(Adaptador_Clasificaiones);
            Adaptador_Clasificaiones.notifyDataSetChanged();
            // Chained here and not in parallel, so kitchens and then the package load only after
            // classifications succeed. A failed request shows a message and closes the screen.
            obtenerCocinas();
        }, error -> {
            Toast.makeText(activity, "Error al obtener las clasificaciones", Toast.LENGTH_SHORT).show();
            activity.finish();
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * POSTs the database name and fills the kitchen lists the same way, taking the ID from
     * "Cocina" and the name from "Descripcion". optString returns an empty string for a missing
     * key instead of throwing.
     */
    private void obtenerCocinas() {
        NombreCocinas.clear();
        IDCocinas.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.servidor-pos.example/wbs/ObtenerCocinaVoley.php", response -> {

            try {
                JSONObject obj = new JSONObject(response);
                JSONArray arrayCocinas = obj.getJSONArray("Cocina");

                NombreCocinas.add("-SIN ASIGNAR-");
                IDCocinas.add("0");

                for (int i = 0; i < arrayCocinas.length(); i++) {
                    JSONObject objCocina = arrayCocinas.getJSONObject(i);
                    IDCocinas.add(objCocina.optString("Cocina"));
                    NombreCocinas.add(objCocina.optString("Descripcion"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            paqueteGeneral.spinner_Cocinas.setAdapter(Adaptador_Cocinas);
            Adaptador_Cocinas.notifyDataSetChanged();

            // Only edit mode loads an existing package; in create mode the chain ends here and the
            // fields stay empty.
            if (!id_2.equals("0")) {
                obtenerPaquete();
            }
        }, error -> {
            // As with the classification failure, a failed kitchen request closes the screen, so
            // the user is not left with an empty kitchen spinner.
            Toast.makeText(activity, "Error al obtener las cocinas", Toast.LENGTH_SHORT).show();
            activity.finish();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
}
