/*
 * Produces the daily profit report as a PDF or an Excel file. When its view is created it shows
 * the date and requests the product classifications for the spinner. Each button reads the chosen
 * classification, sets a flag for the output format and POSTs the report request. When the reply
 * arrives, the parsed product rows are turned into table rows and running totals, and then written
 * to the chosen format. The three totals are shared fields: getUtilidad sets them, the creation
 * methods read them right after and then zero them.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteUtilidades;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diario_Utilidades extends Fragment {
    /**
     * Taken once, when the fragment is constructed, from the internet time source, so the date
     * shown and written into the files stays fixed for the fragment's lifetime.
     */
    private final Date fechaHoy = HoraInternetManager.getInstancia().getHoraActual();
    /**
     * Pattern dd-MMM-yyyy with the US locale gives an English three-letter month abbreviation
     * between the two-digit day and the four-digit year.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private final String formattedDate = df.format(fechaHoy);
    private final ArrayList<ModeloUtilidadProducto2> datosProductos2 = new ArrayList<>();
    /**
     * Eight column titles, in the same order as the eight cells that getUtilidad fills for each
     * row.
     */
    private final String[] headerUtilidad = {
            "Descripcion",
            "Cantidad",
            "Costo Unitario",
            "Costo total",
            "Venta Unitaria",
            "Venta Total",
            "Utilidad",
            "Clasificación"};
    /**
     * id_2 and usuarios run parallel to clasificacion but are shifted by one, because
     * clasificacion starts with the "all" entry. Item i here matches spinner position i + 1.
     */
    private final ArrayList<String> id_2 = new ArrayList<>();
    private final ArrayList<String> usuarios = new ArrayList<>();
    private String basedatos;
    private Spinner clasificaciones;
    private String clasificar;
    private ArrayList<String> clasificacion;
    private Activity activity;
    private ArrayAdapter<String> adaptador;
    /**
     * Running totals of the report. They are written by getUtilidad and reset after each file is
     * built.
     */
    private double globalTotal = 0, globalCosto = 0, globalVenta = 0;
    /**
     * Selects the output in the response callback: true for Excel, false for PDF.
     */
    private boolean banderaexcel = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.diario_utilidades, container, false);

        activity = getActivity();
        // The database name comes from the hosting activity's intent extras. It is read before any
        // request is queued, so getParams can use it later.
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        TextView txtFecha = rootView.findViewById(R.id.txt_Fecha);
        Button btnGenerar = rootView.findViewById(R.id.Generar);
        Button btnGenerarExcel = rootView.findViewById(R.id.GenerarExcel);
        txtFecha.setText(formattedDate);
        clasificaciones = rootView.findViewById(R.id.spinnerclasificacion);

        btnGenerar.setOnClickListener(v -> {
            // A null selection, when the classification request has not filled the spinner, is
            // treated like the "all" choice and sends an empty classification.
            if (clasificaciones.getSelectedItem() == null || clasificaciones.getSelectedItem().toString().equals("Todas las Clasificaciones")) {
                clasificar = "";
            } else {
                clasificar = clasificaciones.getSelectedItem().toString();
            }
            ObtenerUtilidad();
            // The flag is set after queuing, but Volley runs the response callback later on the
            // main thread, so the callback still sees this value.
            banderaexcel = false;
        });
        btnGenerarExcel.setOnClickListener(v -> {
            if (clasificaciones.getSelectedItem() == null || clasificaciones.getSelectedItem().toString().equals("Todas las Clasificaciones")) {
                clasificar = "";
            } else {
                clasificar = clasificaciones.getSelectedItem().toString();
            }
            ObtenerUtilidad();
            banderaexcel = true;
        });

        obtenerClasificaciones();

        return rootView;
    }

    /**
     * Sends a POST with Modo 1 and the database name, then fills the spinner with "Todas las
     * Clasificaciones" followed by each classification description. On error nothing is shown and
     * the spinner stays empty, which the buttons treat as "all".
     */
    public void obtenerClasificaciones() {
        id_2.clear();
        usuarios.clear();
        String servidorurl = "https://api.posreportes.example/wbs/select_clasificacionVoley.php";
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, servidorurl, response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray arreglo = json.getJSONArray("insertar");
                        // A new list is built on each successful reply, and a new adapter is made
                        // from it, so earlier entries are not carried over.
                        clasificacion = new ArrayList<>();
                        clasificacion.add("Todas las Clasificaciones");
                        for (int i = 0; i < arreglo.length(); i++) {
                            id_2.add(String.valueOf(arreglo.getJSONObject(i).getInt("ID")));
                            clasificacion.add(arreglo.getJSONObject(i).getString("Descripcion"));
                            usuarios.add(arreglo.getJSONObject(i).getString("Usuario"));
                        }
                        adaptador = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, clasificacion);
                        clasificaciones.setAdapter(adaptador);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> parametros = new HashMap<>();
                        parametros.put("Modo", "1");
                        parametros.put("BaseDatos", basedatos);
                        return parametros;
                    }
                };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Turns each parsed product into eight text cells and recomputes the totals from zero. For
     * example, quantity 3, unit cost 10 and unit sale 15 give total cost 30, total sale 45 and
     * profit 15, stored as "3.0", "10.0", "30.0", "15.0", "45.0", "15.0".
     */
    private ArrayList<String[]> getUtilidad() {
        ArrayList<String[]> productos = new ArrayList<>();
        globalCosto = 0;
        globalVenta = 0;
        globalTotal = 0;
        for (int i = 0; i < datosProductos2.size(); i++) {
            String[] data = new String[8];
            String descripcion = datosProductos2.get(i).getDescripcion();
            double cantidad = datosProductos2.get(i).getCantidad();
            double costounitario = datosProductos2.get(i).getCostounitario();
            double ventaconimpuestos = datosProductos2.get(i).getVentaconimpuestos();
            String clasificacion = datosProductos2.get(i).getClasificacion();

            double costoTotal = cantidad * costounitario;
            double ventaTotal = cantidad * ventaconimpuestos;
            data[0] = String.valueOf(descripcion);
            data[1] = String.valueOf(cantidad);
            data[2] = String.valueOf(costounitario);
            data[3] = String.valueOf(costoTotal);
            data[4] = String.valueOf(ventaconimpuestos);
            data[5] = String.valueOf(ventaTotal);
            data[6] = String.valueOf(ventaTotal - costoTotal);
            data[7] = String.valueOf(clasificacion);

            productos.add(data);
            globalCosto += costoTotal;
            globalVenta += ventaTotal;
            // Recomputed on every row, so after the loop it holds total sales minus total cost for
            // all rows.
            globalTotal = globalVenta - globalCosto;
        }
        return productos;
    }

    /**
     * getUtilidad must run before the total rows are written, because it sets the global totals
     * those rows print. Here that happens inside createTable, which is called first.
     */
    public void creaPDFUtilidad() {
        PlantillaPDF utilidadpdf = new PlantillaPDF(activity, "Reporte Utilidad Diarios");
        utilidadpdf.openDocument();
        utilidadpdf.addMetaData("ReporteAdmin", "Reporte", "Autor");
        utilidadpdf.addTitle("Reporte Utilidad", "", formattedDate);
        utilidadpdf.addParagraph("Fecha " + formattedDate);
        utilidadpdf.createTable(headerUtilidad, getUtilidad());
        utilidadpdf.addParagraph("");
        // An empty list passed as the second argument to each totals call.
        ArrayList<String[]> cortes = new ArrayList<>();
        utilidadpdf.createTableTotales(new String[]{"Total Venta:", "$" + Herramientas.StringFormatterMoney(globalVenta)}, cortes);
        utilidadpdf.createTableTotales(new String[]{"Total Costo:", "-$" + Herramientas.StringFormatterMoney(globalCosto)}, cortes);
        utilidadpdf.TotalesTitulos(new String[]{"Utilidad Bruta:", "$" + Herramientas.StringFormatterMoney(globalTotal)}, cortes);
        // The totals are zeroed after they are written, so a later report starts from zero even if
        // it does not go through getUtilidad.
        globalTotal = 0;
        globalCosto = 0;
        globalVenta = 0;
        utilidadpdf.viewPDF();
        utilidadpdf.closeDocument();
    }

    /**
     * As with the PDF, the argument getUtilidad() in Tabla is evaluated before the TitulosVenta
     * lines, so the totals are already set when they are written.
     */
    public void creaEXCELUtilidad() {
        CreacionExcel utilidadexcel = new CreacionExcel(activity, "Reporte Utilidad Diarios", "Reporte Utilidad Diarios");
        utilidadexcel.Titulo("Reporte Utilidad", formattedDate);
        utilidadexcel.Fechas("Fecha " + formattedDate);
        utilidadexcel.Tabla(getUtilidad(), headerUtilidad);
        utilidadexcel.TitulosVenta("Total Venta:", "$" + Herramientas.StringFormatterMoney(globalVenta));
        utilidadexcel.TitulosVenta("Total Costo:", "-$" + Herramientas.StringFormatterMoney(globalCosto));

        utilidadexcel.TitulosVenta("Utilidad Bruta:", "$" + Herramientas.StringFormatterMoney(globalTotal));
        globalTotal = 0;
        globalCosto = 0;
        globalVenta = 0;
        // The file is opened only after all rows and totals have been added.
        utilidadexcel.openDocument();
    }

    /**
     * Clears the old rows, shows a progress dialog and POSTs the database and the chosen
     * classification. The response callback parses the rows, dismisses the dialog and then either
     * shows a "no sales" message or builds the file chosen by banderaexcel.
     */
    private void ObtenerUtilidad() {
        // Cleared before the request so rows from an earlier report never mix with the new reply.
        datosProductos2.clear();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        String url = "https://api.posreportes.example/wbs/Reportes_Utilidad_Diaria3.php";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url, response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray array = jsonObject.getJSONArray("Utilidad");
                        for (int i = 0; i < array.length(); i++) {
                            datosProductos2.add(new ModeloUtilidadProducto2(
                                    array.getJSONObject(i).getString("Descripcion"),
                                    array.getJSONObject(i).getDouble("Total_Cantidad"),
                                    array.getJSONObject(i).getDouble("Costo_Unitario"),
                                    array.getJSONObject(i).getDouble("Costo_Unitario"),
                                    array.getJSONObject(i).getString("Clasificacion"),
                                    array.getJSONObject(i).getDouble("Venta_Unitaria_con_impuestos")));
                        }
                    } catch (JSONException e) {
                        // On a parse error, rows parsed before the failure are kept and a report
                        // is still built from them if there is at least one.
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    // An empty result, whether from an empty array or a parse failure on the first
                    // row, shows a message naming the selected classification instead of building
                    // a file.
                    if (datosProductos2.isEmpty()) {
                        Toast.makeText(activity, "La Clasificacion " + clasificar + " No Tiene Ventas", Toast.LENGTH_SHORT).show();
                    } else {
                        if (banderaexcel) {
                            creaEXCELUtilidad();
                        } else {
                            creaPDFUtilidad();
                        }
                    }
                },
                error -> {
                    // The dialog is dismissed on both paths so it never stays on screen after the
                    // request ends.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Error al obtener el reporte", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // clasificar is read when Volley builds the request body, which uses the value set
                // by the button handler just before queuing.
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                params.put("clasificacion", clasificar);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
