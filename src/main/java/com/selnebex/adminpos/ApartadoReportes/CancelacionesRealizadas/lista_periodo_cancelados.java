/*
 * Lets the user pick a user and a date range, fetches the sales cancelled in that range from a web
 * service, and turns the result into a printed ticket, a PDF or a spreadsheet. onCreateView starts
 * ObtenerWebService to fill the user spinner and wires two date pickers that write yyyyMMdd text.
 * The report button starts ObtenerWebService2 with the chosen user and dates. That task fills four
 * parallel lists (quantity, product, amount, date) held in fields and then opens
 * Tipo_Observacion_Datos, whose buttons read those lists through getUtilidad and
 * getTotalVentacImp.
 */
package com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lista_periodo_cancelados extends Fragment {
    public String e;
    private Activity activity;
    //WS
    private final String POST_DetalleT = "https://api.pos-reportes.example/wbs/Reporte_Cancelados_Periodo.php";
    private ObtenerWebService2 hiloconexion2;
    //PDF - EXCEL
    private final String[] headerUtilidad = new String[]{"Cantidad", "Producto", "Importe","Fecha"};
    /**
     * Parallel lists: index i in all four describes the same cancelled detail row. They are
     * replaced by each report request, and all four are set to null when the server reports no
     * details.
     */
    private ArrayList<String> ticketCantidad, ticketProducto, ticketImporte,ticketFecha;
    private PlantillaPDF plantillaPDF;
    private Share share;
    private CreacionExcel excel;
    //Parametros
    private String FechaI2 = "", FechaF2 = "";
    //Componentes
    private EditText editTextFechaI2, editTextFechaF2;
    //Fecha
    private DatePickerDialog dpd, dpd2;
    private Calendar c1, c2;
    //Otros
    private String basedatos;
    private Spinner Nombre;
    private String usuario;

    public lista_periodo_cancelados() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista_periodo_cancelados, container, false);
        activity = getActivity();
        // The database name is copied from the hosting activity's static field when the view is
        // created, and Tipo_Observacion_Datos passes it on to the ticket printer.
        basedatos = ActivityCancelacionesRealizadas.basedatos;

        final Button botonazoReporte = view.findViewById(R.id.botonazoReporte);
        editTextFechaI2 = view.findViewById(R.id.fechaInicio);
        editTextFechaF2 = view.findViewById(R.id.fechaFinal);
        Nombre = view.findViewById(R.id.nombreUser);
        // Loads the user list asynchronously, so the spinner stays empty until the task finishes;
        // the button handler treats an empty spinner as having no data. The "1" selects the
        // request branch in doInBackground.
        new ObtenerWebService().execute("https://api.pos-reportes.example/wbs/select_Usuario.php?basedatos=" + ActivityCancelacionesRealizadas.basedatos, "1");
        share =new Share();
        //Para mostrar las fechas
        editTextFechaI2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c1 = Calendar.getInstance();
                int dia = c1.get(Calendar.DAY_OF_MONTH);
                int mes = c1.get(Calendar.MONTH);
                int ano = c1.get(Calendar.YEAR);
                // DatePicker months are zero-based, hence month + 1. With padding, each result is
                // an eight-character yyyyMMdd string, which the report builders later slice by
                // character position.
                dpd = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> editTextFechaI2.setText(twoDigits(year) + twoDigits(month + 1) + twoDigits(dayOfMonth)), ano, mes, dia);
                dpd.show();
            }

            // Pads only values from 0 to 9, so 7 becomes "07" and 12 stays "12"; a four-digit year
            // passes through unchanged.
            private String twoDigits(int n) {
                return (n <= 9) ? ("0" + n) : String.valueOf(n);
            }
        });
        //Para mostrar las fechas
        editTextFechaF2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c2 = Calendar.getInstance();
                int dia = c2.get(Calendar.DAY_OF_MONTH);
                int mes = c2.get(Calendar.MONTH);
                int ano = c2.get(Calendar.YEAR);
                dpd2 = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> editTextFechaF2.setText(twoDigits(year) + twoDigits(month + 1) + twoDigits(dayOfMonth)), ano, mes, dia);
                dpd2.show();
            }

            private String twoDigits(int n) {
                return (n <= 9) ? ("0" + n) : String.valueOf(n);
            }
        });
        //Consulta los datos del rango de fechas
//ACCION DEL BOTON ------------------------------------------------------------------------------------------
        botonazoReporte.setOnClickListener(arg0 -> {
            FechaI2 = editTextFechaI2.getText().toString();
            FechaF2 = editTextFechaF2.getText().toString();
            // With an empty or unloaded spinner, getSelectedItem returns null, so no report is requested.
            Object seleccionado = Nombre.getSelectedItem();
            if (seleccionado == null) {
                Toast.makeText(activity, "No hay información para mostar", Toast.LENGTH_SHORT).show();
                return;
            }
            usuario = seleccionado.toString();
            // Only emptiness is checked here. The fields are normally filled by the date pickers,
            // so their text already has the yyyyMMdd shape that the report methods index into.
            if (FechaI2.isEmpty() || FechaF2.isEmpty()) {
                Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();
            } else {
                hiloconexion2 = new ObtenerWebService2();
                // The endpoint and the "1" flag are passed as task parameters. The user and dates
                // are read by the task from the fields set just above, so they must be assigned
                // before execute.
                hiloconexion2.execute("https://api.pos-reportes.example/wbs/Reporte_Cancelados_Periodo.php", "1");
            }
        });
//FIN ACCION DEL BOTON ------------------------------------------------------------------------------------------
        return view;
    }

    /**
     * Builds and shows a fresh chooser dialog on each call. Each button consumes the lists filled
     * by the last ObtenerWebService2 run.
     */
    public void Tipo_Observacion_Datos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.fragment_tipo_obtencion_datos, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button Btn_Bluetooth = dialogView.findViewById(R.id.Btn_Bluetooth);
        Button Btn_Pdf = dialogView.findViewById(R.id.Btn_Pdf);
        Button Btn_Excel = dialogView.findViewById(R.id.Btn_Excel);

        Btn_Bluetooth.setOnClickListener(v -> {
            // The date strings are re-read from the text fields here rather than from
            // FechaI2/FechaF2, so they reflect the fields' current contents.
            new imprimir_ticket_periodo_cancelado().iniciar(2, basedatos, activity,editTextFechaI2.getText().toString(),editTextFechaF2.getText().toString(),ticketCantidad,ticketProducto,ticketImporte,ticketFecha);
            alertDialog.dismiss();
        });

        Btn_Pdf.setOnClickListener(v -> {
            // plantillaPDF is replaced by every creaPDFUtilidad call, so the document must be
            // built before viewPDF and NombrePDF are used on it.
            creaPDFUtilidad();
            plantillaPDF.viewPDF();
            share.Compartir(activity,plantillaPDF.NombrePDF());
            alertDialog.dismiss();
        });

        Btn_Excel.setOnClickListener(v -> {
            creaEXCELUtilidad();
            // The value returned by CrearExcel is handed directly to Share, so the spreadsheet is
            // written before it is shared.
            share.Compartir(activity,excel.CrearExcel());
        });
    }
//Excel (Utilidad)
    public void creaEXCELUtilidad() {
        // The generation stamp comes from HoraInternetManager's time and is formatted with US
        // month abbreviations, for example dd-MMM-yyyy as "05-Mar-…".
        Date hora_actual = HoraInternetManager.getInstancia().getHoraActual();
        ArrayList<String[]> prueba = new ArrayList<>();
        SimpleDateFormat sdf4 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String horaFormateada3 = sdf4.format(hora_actual);
        // Requires each date string to be at least eight characters in yyyyMMdd order. A shorter
        // string throws ArrayIndexOutOfBoundsException in the concatenation below.
        char[] fechaI = FechaI2.toCharArray();
        char[] fechaF = FechaF2.toCharArray();
        excel = new CreacionExcel(activity,"Reporte Ticket Cancelados Periodo","Reporte Ticket Cancelados Periodo");
        excel.Titulo("Reporte de Ventas Canceladas", "Generado el Día: " + horaFormateada3);
        // Reorders yyyyMMdd into dd/MM/yyyy: characters 6–7 are the day, 4–5 the month and 0–3 the
        // year.
        excel.Fechas("Fecha de Inicio: " +
                fechaI[6] + fechaI[7] + "/" + fechaI[4] + fechaI[5] + "/" + fechaI[0] + fechaI[1]
                + fechaI[2] + fechaI[3]);
        excel.Fechas("Fecha Final: " +
                fechaF[6] + fechaF[7] + "/" + fechaF[4] + fechaF[5] + "/" + fechaF[0] + fechaF[1]
                + fechaF[2] + fechaF[3]);
        excel.Tabla(getUtilidad(), headerUtilidad);
        // The total row is passed with an empty list, so only the title and the summed amount are
        // supplied to the table.
        excel.TablaTitInt(prueba, "Total de Ventas Canceladas:", "$" + getTotalVentacImp());

    }
    //PDF (Utilidad)
    public void creaPDFUtilidad() {
        Date hora_actual = HoraInternetManager.getInstancia().getHoraActual();
        ArrayList<String[]> prueba = new ArrayList<>();
        SimpleDateFormat sdf4 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String horaFormateada3 = sdf4.format(hora_actual);
        char[] fechaI = FechaI2.toCharArray();
        char[] fechaF = FechaF2.toCharArray();
        plantillaPDF = new PlantillaPDF(activity, "Reporte Ticket Cancelados Periodo");
        plantillaPDF.openDocument2();
        plantillaPDF.addTitle("Reporte de Ventas Canceladas", "", horaFormateada3);
        // Both dates go into one paragraph, reordered from yyyyMMdd to dd/MM/yyyy with the same
        // character positions as the spreadsheet, and joined by " - ".
        plantillaPDF.addParagraph("Periodo de Consulta: " +
                fechaI[6] + fechaI[7] + "/" + fechaI[4] + fechaI[5] + "/" + fechaI[0] + fechaI[1]
                + fechaI[2] + fechaI[3] + " - " + fechaF[6] + fechaF[7] + "/" + fechaF[4] + fechaF[5] + "/" + fechaF[0] + fechaF[1] + fechaF[2] + fechaF[3]);
        plantillaPDF.createTable(headerUtilidad, getUtilidad());
        plantillaPDF.addParagraph("");
        plantillaPDF.TotalesTitulos(new String[]{"Total de Ventas Canceladas:", "$" + getTotalVentacImp()}, prueba);
        plantillaPDF.closeDocument();
        // Below Android R the finished document is also passed to Share from inside this method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            share.Compartir(activity,plantillaPDF.NombrePDF());
    }

    /**
     * Builds one table row per index in the order of the header columns. It relies on the four
     * lists having equal length, which the parser keeps by adding to each list in the same loop
     * iteration. When there is no data, it returns an empty list.
     */
    private ArrayList<String[]> getUtilidad() {
        ArrayList<String[]> filas = new ArrayList<>();
        if (ticketImporte != null) {
            for (int i = 0; i < ticketImporte.size(); i++) {
                filas.add(new String[]{ticketCantidad.get(i), ticketProducto.get(i), ticketImporte.get(i),ticketFecha.get(i)});
            }
        }
        return filas;
    }

    /**
     * Sums the amounts as doubles: "12.50" and "7.5" give 20.0. Null lists give 0.0, and a
     * non-numeric amount throws NumberFormatException.
     */
    public double getTotalVentacImp() {
        double valor = 0.0;
        if (ticketImporte != null) {
            for (int i = 0; i < ticketImporte.size(); i++)
                valor += Double.parseDouble(ticketImporte.get(i));
        }
        return valor;
    }

    /**
     * Posts the user, database and date range as JSON and parses the cancelled details into the
     * fragment's shared lists. onPostExecute then opens the export chooser on the UI thread.
     */
    public class ObtenerWebService2 extends AsyncTask<String, Void, String> {
        /**
         * Read by onPostExecute to decide on the "no information" toast. It stays false when the
         * status is not 200 or an exception is caught.
         */
        boolean hay = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;
            // Any second parameter other than 1 skips the network entirely and returns null, while
            // the export dialog still opens in onPostExecute.
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    // The request body carries the dates exactly as typed in yyyyMMdd form. It is
                    // written as UTF-8 JSON to match the Content-Type header.
                    JSONObject obj = new JSONObject();
                    obj.put("usuario", usuario);
                    obj.put("basededatos", ActivityCancelacionesRealizadas.basedatos);
                    obj.put("fechaInicial", FechaI2);
                    obj.put("fechaFinal", FechaF2);
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(obj.toString());
                    writer.flush();
                    writer.close();
                    int HttpResult = con.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    // A non-200 status leaves the lists as they were before the request and hay
                    // false.
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        JSONObject jsonRespuesta = new JSONObject(sb.toString());
                        // optString yields "null" when tdetalles holds JSON null, which marks an
                        // empty result and clears all four lists. A missing key yields "" instead,
                        // falls to the else branch and fails in getJSONArray.
                        if (jsonRespuesta.optString("tdetalles").equals("null")) {
                            hay = false;
                            ticketCantidad = null;
                            ticketProducto = null;
                            ticketImporte = null;
                            ticketFecha = null;
                            return "";
                        } else {
                            hay = true;
                            //Parser JSON
                            JSONArray jsonArray = jsonRespuesta.getJSONArray("tdetalles");
                            ticketCantidad = new ArrayList<>();
                            ticketProducto = new ArrayList<>();
                            ticketImporte = new ArrayList<>();
                            ArrayList<String> ticketCuenta = new ArrayList<>();
                            ticketFecha = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ticketCantidad.add(jsonArray.getJSONObject(i).getString("Cantidad"));
                                ticketProducto.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                                ticketImporte.add(jsonArray.getJSONObject(i).getString("Importe"));
                                ticketCuenta.add(jsonArray.getJSONObject(i).getString("Cuenta"));
                                // The "date" text is split on spaces and only the first token, the
                                // date without its time, is kept.
                                String[] nombreAñoCompleto = jsonArray.getJSONObject(i).getJSONObject("Fecha").getString("date").split(" ");
                                ticketFecha.add(nombreAñoCompleto[0]);

                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    // A parse or I/O failure only prints the stack trace. The task still returns
                    // "" and onPostExecute runs with whatever hay and list values are set at that
                    // point.
                    e.printStackTrace();
                }
                return "";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            //Muestra el dialogo para elegir como obtener el reporte
            Tipo_Observacion_Datos();
            // The chooser is opened in both cases. Without data, the exports get no rows and a
            // total of 0.0.
            if (!hay) {
                Toast.makeText(activity, "No hay información para mostar", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

    }

    /**
     * Downloads the user names with a GET request and builds the spinner adapter off the UI
     * thread. The adapter is attached in onPostExecute, because views may only be changed on the
     * main thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayList<String> general;
        /**
         * Set to 1 only after the response parsed fully. In every other case it keeps its default
         * of 0 and the spinner is left without an adapter.
         */
        int aux;
        ArrayAdapter<String> almacen_adap;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;
            if (Integer.parseInt(params[1]) == 1) {
                try {
                    url = new URL(cadena);
                    HttpURLConnection urlConnection = null;
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject jsonRespuesta = new JSONObject(result.toString());
                        //Parser JSON
                        JSONArray jsonArray = jsonRespuesta.getJSONArray("Usuario");
                        general = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry of the "Usuario" array contributes its "Usuario" string.
                            // Spinner order follows server order, and duplicates are kept.
                            general.add(jsonArray.getJSONObject(i).getString("Usuario"));
                        }
                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, general);
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return "";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Only aux 1 changes the view. When the value is 0, the spinner stays empty and the
            // report button shows its "no information" toast.
            switch (aux) {
                case 1:
                    Nombre.setAdapter(almacen_adap);
                    break;
                case 3:
                    Toast.makeText(activity, "Error, no se han realizado cortes este dia", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

    }
}
