/*
 * Builds the general stock report as a PDF or an Excel file and hands it to the share helper. One
 * of two buttons first fixes the output format in banderaexcel and opens a bottom sheet, where a
 * mode button (sinE, general, positivo or negativo) then posts brand, mode and database name to
 * the backend. The JSON response fills a set of parallel lists, one per field, which getExistencia
 * zips into sorted rows for the PDF template or the Excel builder. A separate GET loads the brand
 * IDs and names behind the brand spinner when the view is created. Because the work happens in
 * Volley callbacks, the lists are shared state that each request clears and refills.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteExistencia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Exis_GeneralFragment extends Fragment {

    private Activity activity;
    /**
     * Static, so it holds the behavior of the most recently created view and can be reached
     * without a fragment instance.
     */
    public static BottomSheetBehavior bottomSheetBehavior;
    private String basedatos,modo,Smarca;
    private PlantillaPDF plantillaPDF;
    private CreacionExcel excel;
    private Share share;
    private ArrayAdapter<String> marcas_adapt;
    private Spinner spinner_marca;

    /**
     * Column order matches the row order built in getExistencia: product, description, stock,
     * minimum stock, supplier, brand.
     */
    private final String[] headerExistencia = new String[]{"Producto","Nombre Producto","Existencia","Existencia/Min","Proveedor","Marca"};

    private final String shortText = "";
    private final String longText = "";
    /**
     * Parallel lists: the same index in each list describes the same product, because every parsed
     * JSON item appends to all of them together.
     */
    private final ArrayList<String> arrayProducto = new ArrayList<>();
    private final ArrayList<String> arrayMarca = new ArrayList<>();
    private final ArrayList<String> arrayProveedor = new ArrayList<>();
    private final ArrayList<String> arrayModelo = new ArrayList<>();
    private final ArrayList<String> arrayDescripcion_Existencia = new ArrayList<>();
    private final ArrayList<String> arrayExistencia = new ArrayList<>();
    private final ArrayList<String> arrayExistencia_Minima = new ArrayList<>();
    /**
     * Brand IDs, index-aligned with the display names in general, so a spinner position maps to
     * the ID sent to the server.
     */
    private final ArrayList<String> array_marca = new ArrayList<>();

    ArrayList<String> general = new ArrayList<>();
    /**
     * When boton is 1 the mode buttons read the brand from the spinner; the two report buttons set
     * it to 2, which sends the current Smarca instead.
     */
    private int boton;
    private boolean banderaexcel;

    public Reporte_Exis_GeneralFragment() {
        // Required empty public constructor
        banderaexcel = false;
    }

    /**
     * Orders rows by the numeric value of column 5, which getExistencia fills with the brand.
     */
    Comparator<String[]> existenciaComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] arr1, String[] arr2) {
            String cantidad1 = arr1[5];
            String cantidad2 = arr2[5];

            // Convertir las cadenas de texto a números para comparar
            return Long.compare(parseCantidad(cantidad1), parseCantidad(cantidad2));
        }

        // Keeps only the digits before parsing, e.g. "A-12b" becomes 12. No digits, or more digits
        // than a long can hold, throws NumberFormatException, which gives 0.
        private long parseCantidad(String cantidad) {
            // Eliminar caracteres no numéricos y convertir la cadena a número
            try {
                return Long.parseLong(cantidad.replaceAll("[^0-9]", ""));
            } catch (NumberFormatException e) {
                return 0; // Manejar el caso donde no se puede convertir a número
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reporte__exis__general, container, false);

        activity = getActivity();
        Button buttonExistencias = view.findViewById(R.id.buttonTodasExistencias);
        Button buttonExistenciasExcel = view.findViewById(R.id.buttonTodasexisteciasexcel);
        spinner_marca = view.findViewById(R.id.spinner_marca);

        Intent intent = activity.getIntent();
        // The launching intent must carry a "basedatos" extra; it is sent with every request to
        // pick the server-side database.
        basedatos = intent.getExtras().getString("basedatos");

        LinearLayout layoutBottomSheet = view.findViewById(R.id.Bottom_sheet_reporte);
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        share = new Share();

        // Each mode button stores its mode and starts a fetch; the response callback then builds
        // the report in the format chosen earlier.
        view.findViewById(R.id.Sin_Exist).setOnClickListener(v -> {
            modo = "sinE";
            if (boton == 1){

                if (!array_marca.isEmpty()){
                    int posicion = spinner_marca.getSelectedItemPosition();
                    Smarca = array_marca.get(posicion);
                    obtenerDatos(Smarca,modo);
                }
            }else {
                obtenerDatos(Smarca,"sinE");
            }
        });
        // Here the spinner position indexes array_marca without an emptiness check, and an empty
        // brand ID skips the fetch.
        view.findViewById(R.id.Exist_Generales).setOnClickListener(v -> {
            modo = "general";
            if (boton == 1){

                int posicion = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(posicion);
                if (!Smarca.isEmpty()){
                    obtenerDatos(Smarca,modo);
                }
            }else {
                obtenerDatos(Smarca,"general");
            }
        });
        view.findViewById(R.id.Exist_Positivas).setOnClickListener(v -> {
            modo = "positivo";
            if (boton == 1){

                int posicion = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(posicion);
                if (!Smarca.isEmpty()){
                    obtenerDatos(Smarca, modo);
                }
            }else {
                obtenerDatos(Smarca,"positivo");
            }
        });
        view.findViewById(R.id.Exist_Negativas).setOnClickListener(v -> {
            modo = "negativo";
            if (boton == 1){

                int posicion = spinner_marca.getSelectedItemPosition();
                Smarca = array_marca.get(posicion);
                if (!Smarca.isEmpty()){
                    obtenerDatos(Smarca,modo);
                }
            }else {
                obtenerDatos(Smarca,"negativo");
            }
        });
        // The two report buttons differ only in the format flag they leave for the next fetched
        // response.
        buttonExistencias.setOnClickListener(v -> {
            boton = 2;
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            banderaexcel = false;
        });
        buttonExistenciasExcel.setOnClickListener(v -> {
            boton = 2;
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            banderaexcel = true;
        });

        // The adapter wraps the general list directly, so the names added by obtenerMarcas appear
        // once notifyDataSetChanged runs.
        marcas_adapt = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
        obtenerMarcas();

        return view;
    }

    /**
     * Zips the parallel lists into one row per product and sorts the rows with
     * existenciaComparator. Empty lists give an empty table.
     */
    private ArrayList<String[]> getExistencia() {
        ArrayList<String[]> datos = new ArrayList<>();

        for (int i = 0; i < arrayProducto.size(); i++){
            String producto = arrayProducto.get(i);
            String Detalles = arrayDescripcion_Existencia.get(i);
            String Existencia = arrayExistencia.get(i);
            String ExistenciaM = arrayExistencia_Minima.get(i);
            String Proveedor = arrayProveedor.get(i);
            String Marca = arrayMarca.get(i);

            String[] fila = new String[]{producto, Detalles, Existencia, ExistenciaM, Proveedor, Marca};
            datos.add(fila);
        }
        Collections.sort(datos, existenciaComparator);
        return datos;
    }

    public void creaPDFExistencia(){

        // The date comes from HoraInternetManager rather than the device clock and is printed with
        // an English month abbreviation.
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        String fechaSistema = formatoFecha.format(horaActual);

        plantillaPDF = new PlantillaPDF(activity, "Reporte de Existencias General");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Usuario");
        plantillaPDF.addTitle("Reporte de existencias", "", fechaSistema);
        plantillaPDF.addParagraph("");
        plantillaPDF.addParagraph("");

        plantillaPDF.createTable(headerExistencia, getExistencia());
        plantillaPDF.closeDocument();

        // Below Android 11 (API 30) sharing happens here as well as in the response callback of
        // obtenerDatos.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            share.Compartir(activity, plantillaPDF.NombrePDF());
        }
    }

    public void creaEXCELExistencia(){

        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        String fechaSistema = formatoFecha.format(horaActual);

        // Only fills the workbook; CrearExcel is called afterwards in obtenerDatos, and its result
        // is passed to the share helper.
        excel = new CreacionExcel(activity,"Reporte de Existencias General","Reporte de Existencias General");
        excel.Titulo("Reporte de existencias", "Generado el Día: "+fechaSistema);
        excel.Datos("");
        excel.Datos("");

        excel.Tabla(getExistencia(),headerExistencia);
    }

    //funcion para crear o Completa el arreglo para poder obtener los productos y poder crear el PDF
    private void obtenerDatos(String Marca,String Modo){
        // Cleared before the request is queued so that rows from an earlier report never mix with
        // the new response.
        arrayProducto.clear();
        arrayMarca.clear();
        arrayProveedor.clear();
        arrayModelo.clear();
        arrayDescripcion_Existencia.clear();
        arrayExistencia.clear();
        arrayExistencia_Minima.clear();

        // POST with brand, mode and database as form parameters; the reply must be an object
        // holding an "Existencias" array.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/Reportes_Existencias2.php",
                response -> {
                    String mensaje = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Existencias");

                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            arrayProducto.add(object.optString("Producto"));
                            arrayMarca.add(object.optString("Marca"));
                            arrayProveedor.add(object.optString("Alias"));
                            arrayModelo.add(object.optString("Modelo"));
                            arrayDescripcion_Existencia.add(object.optString("Descripcion"));
                            arrayExistencia.add(object.optString("Existencia"));
                            arrayExistencia_Minima.add(object.optString("Minimo"));
                            // Overwritten on every item, so the value kept is the Mensaje of the
                            // last item, or "" if the array is empty.
                            mensaje = object.optString("Mensaje");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any other message, including "", builds the report in the chosen format;
                    // only the exact no-products message shows a toast.
                    if (!mensaje.equals("No hay productos de esa marca")){
                        if (banderaexcel){
                            creaEXCELExistencia();
                            share.Compartir(activity, excel.CrearExcel());
                        }else {
                            creaPDFExistencia();
                            plantillaPDF.viewPDF();
                            share.Compartir(activity, plantillaPDF.NombrePDF());
                        }
                    }else {
                        Toast.makeText(activity,mensaje,Toast.LENGTH_LONG).show();
                    }
                }, error -> {}){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> parametros = new HashMap<>();
                parametros.put("Marca", Marca == null ? "todos" : Marca);
                parametros.put("modo",Modo);
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void obtenerMarcas(){
        // Both lists are cleared together so IDs and names stay index-aligned with the spinner.
        array_marca.clear();
        general.clear();

        // For a GET, Volley sends no body, so basedatos travels in the query string.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.pos-backend.example/wbs/Get_Marcas.php" + "?basedatos=" + basedatos,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Marcas");

                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            array_marca.add(object.optString("ID"));
                            general.add(object.optString("Descripcion"));

                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // Runs even after a JSON error so the spinner shows whatever brands were
                    // parsed.
                    marcas_adapt.notifyDataSetChanged();
                }, error -> {}){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> parametros = new HashMap<>();
                parametros.put("basedatos",basedatos);

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
