/*
 * Shows a refreshable list of cancelled ticket accounts for the database named in
 * ActivityCancelacionesRealizadas.basedatos, and lets a tapped row be exported as PDF or Excel,
 * printed, or opened in a detail screen. ObtenerWebService fetches the account list with a GET and
 * then, on the UI thread, replaces the row lists and rebuilds the adapter. A row tap stores the
 * account in cuenta, sets the mode field aux and starts ObtenerWebService2, which posts that
 * account and fills parallel ticket lists that its onPostExecute turns into the chosen output.
 * Those lists are shared fragment state and are set back to null after use, so a later failed
 * fetch ends in the "No se encontró la consultá" toast.
 */
package com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Adptadorticket;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosticket;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click listener so that row taps from Adptadorticket arrive in
 * onNoteClick; cargar passes this fragment to the adapter for that purpose.
 */
public class lista_totales_canceladas extends Fragment implements Adptadorticket.OnNoteListener {
    private Activity activity;
    private RecyclerView lista;
    private CreacionExcel excel;
    private Share share;
    private PlantillaPDF plantillaPDF;
    /**
     * Adapter position of the last tapped row, forwarded as the "posicion" extra when the detail
     * screen is opened.
     */
    private int listaPosicion;
    private final String GET_CUENTAS = "https://www.servicio-pos.example/wbs/select_cuentas_canceladas.php";


    /**
     * Account ids in row order; onNoteClick indexes it with the adapter position, so it must stay
     * aligned with lisadatos.
     */
    private final ArrayList<String> idArray = new ArrayList<>();
    /**
     * Display labels in the form "Folio: <Cuenta> Fecha: <date>", refilled together with idArray
     * on each successful list load.
     */
    private final ArrayList<String> nombreArray = new ArrayList<>();
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, and a new adapter
     * is then built over it.
     */
    private final ArrayList<datosticket> lisadatos = new ArrayList<>();
    private Adptadorticket adapterti;
    /**
     * Account chosen in onNoteClick; the background thread of ObtenerWebService2 reads it to build
     * the POST body and onPostExecute passes it on as the folio.
     */
    private String cuenta;
    /**
     * Mode selector shared between the popup listener and ObtenerWebService2.onPostExecute: 1
     * builds a report, 8 opens the detail screen and 9 prints the ticket. ObtenerWebService
     * declares its own aux, which hides this one inside that class.
     */
    private int aux;


    private ObtenerWebService2 hiloconexion2;
    private final String POST_DetalleT = "https://www.servicio-pos.example/wbs/Detalles_Ticket.php";

    /**
     * Parallel per-line ticket lists filled by ObtenerWebService2, where index i of each list
     * describes the same line. They are null outside a request, so code that reads them after a
     * failed fetch throws and falls into the toast handler.
     */
    private ArrayList<String> ticketProducto, ticketCantidad, ticketImporte, ticketCuenta, ticketFecha,fechaCuentas;
    /**
     * Date text of the last parsed ticket line, printed as "Fecha del Ticket" in the PDF and Excel
     * reports. The catch parameters named e inside the tasks hide this field.
     */
    public String e;
    /**
     * Column titles; getUtilidad builds each row in this same order.
     */
    private final String[] headerUtilidad = {"Cantidad", "Producto", "Importe"};
    /**
     * Sum of the current ticket's Importe values, recomputed by getTotalVentacImp and sent to the
     * detail screen or the printer.
     */
    private double totalVentacImp = 0;
    /**
     * Chooses Excel over PDF when aux is 1; it is only set by the two report menu items.
     */
    private boolean banderaexcel=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a one-column grid for the rows, wires pull-to-refresh to reload the list, and
        // starts the first load behind a progress dialog. ObtenerWebService dismisses that dialog
        // whether or not the load succeeds.
        View view = inflater.inflate(R.layout.fragment_lista_total_canceladas, container, false);
        activity = getActivity();
        lista = view.findViewById(R.id.folios_lista_cancelados);
        lista.setLayoutManager(new GridLayoutManager(activity, 1));
        share = new Share();
        swipe = view.findViewById(R.id.refresh_lista_canceladas);
        // Each refresh creates a new task because an AsyncTask instance can run only once; option
        // "1" is the only branch ObtenerWebService handles.
        swipe.setOnRefreshListener(() -> new ObtenerWebService().execute(GET_CUENTAS+"?basedatos="+ActivityCancelacionesRealizadas.basedatos, "1"));
        DialogUtils.showProgressDialog(activity, "Cargando","Espera por favor...");


        new ObtenerWebService().execute(GET_CUENTAS+"?basedatos="+ActivityCancelacionesRealizadas.basedatos, "1");

        return view;
    }

    /**
     * Assigned in onCreateView and used by ObtenerWebService.onPostExecute to stop the refresh
     * spinner.
     */
    private SwipeRefreshLayout swipe;

    @Override
    public void onNoteClick(int listaPosicion, View view) {
        // The adapter position maps straight onto idArray because both lists are filled from the
        // same response loop.
        cuenta = idArray.get(listaPosicion);
        this.listaPosicion = listaPosicion;
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_cancelados,
                popupMenu.getMenu());


        // Each menu choice starts a new ObtenerWebService2. Option "1" only fetches the ticket
        // lines, while option "2" also collects fechaCuentas and the total. Setting aux or
        // banderaexcel just after execute still works, because onPostExecute runs later on this
        // same UI thread, after the listener has returned.
        popupMenu.setOnMenuItemClickListener(item -> {
            hiloconexion2 = new ObtenerWebService2();
            switch (item.getItemId()) {
                case R.id.Detalles_Cancelados_PDF:
                    hiloconexion2.execute(POST_DetalleT, "1");
                    aux = 1;
                    banderaexcel=false;
                    return true;
                case R.id.Detalles_Cancelados_EXCEL:
                    hiloconexion2.execute(POST_DetalleT, "1");
                    aux = 1;
                    banderaexcel=true;
                    return true;
                case R.id.Detalles_Cancelados_TICKET:
                    hiloconexion2.execute(POST_DetalleT, "2");
                    aux = 9;
                    return true;
                case R.id.Detalles_Cancelados:
                    aux = 8;
                    hiloconexion2.execute(POST_DetalleT, "2");
                    return true;
                default:
                    return false;
            }

        });
        popupMenu.show();
    }

    /**
     * Posts {"Cuenta": cuenta} to the ticket detail service and parses the "tdetalles" array into
     * the shared ticket lists. onPostExecute then acts on the fragment's aux.
     */
    public class ObtenerWebService2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url;
            HttpURLConnection conexion = null;
            // The second parameter selects the branch; any value other than 1 or 2 makes
            // doInBackground return null and leaves the lists untouched.
            int opcion = Integer.parseInt(params[1]);

            if (opcion == 1) {
                try {
                    url = new URL(cadena);
                    // The connection is wrapped by Firebase Performance so that its timing is
                    // recorded; after that it is used like a normal HttpURLConnection.
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setDoInput(true); //permite la entrada de datos
                    conexion.setDoOutput(true); //permite salidas
                    conexion.setUseCaches(false); //para no guarde cache del dispositivos
                    conexion.setRequestProperty("Content-Type", "application/json");
                    conexion.setRequestProperty("Accept", "application/json");
                    // The JSON body is written after connect, and getResponseCode then sends the
                    // request and waits for the reply.
                    conexion.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Cuenta", cuenta);
                    OutputStream os = conexion.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // On a non-200 reply nothing is parsed, and the lists keep whatever they held
                    // before, normally null.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del
                        JSONArray valores = respuestaJSON.getJSONArray("tdetalles");//Estraigo los datos a partir del nombre del JSONArray
                        // New lists are created on every successful reply, so lines from an
                        // earlier ticket never mix with this one.
                        ticketCantidad = new ArrayList<>();
                        ticketProducto = new ArrayList<>();
                        ticketImporte = new ArrayList<>();
                        ticketCuenta = new ArrayList<>();
                        ticketFecha = new ArrayList<>();

                        for (int i = 0; i < valores.length(); i++) {
                            ticketCantidad.add(valores.getJSONObject(i).getString("Cantidad"));
                            ticketProducto.add(valores.getJSONObject(i).getString("Descripcion"));
                            ticketImporte.add(valores.getJSONObject(i).getString("Importe"));
                            ticketCuenta.add(valores.getJSONObject(i).getString("Cuenta"));

                              // Takes the text of Fecha, keeps what comes before the first space,
                              // then the part after the first colon, and splits that into
                              // single-character pieces. The loop below joins the pieces after the
                              // first one onto a leading space, and the result is stored in the
                              // field e.
                              String[] separated = valores.getJSONObject(i).getString("Fecha").split(" ")[0].split(":")[1].split("");
                              e = " ";
                              for (int j = 1; j < separated.length; j++) {
                              e = e + separated[j];
                             }
                             ticketFecha.add(e);

                        }
                        // Marks success for the report path; the popup listener has already set
                        // aux to 1 for this option.
                        aux = 1;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The result string is not used, since onPostExecute works only from the shared
                // fields.
                return "";
            }
            else if (opcion == 2) {
                try {
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conexion.setDoInput(true); //permite la entrada de datos
                    conexion.setDoOutput(true); //permite salidas
                    conexion.setUseCaches(false); //para no guarde cache del dispositivos

                    conexion.setRequestProperty("Content-Type", "application/json");
                    conexion.setRequestProperty("Accept", "application/json");
                    conexion.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Cuenta", cuenta);
                    OutputStream os = conexion.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os,StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del
                        JSONArray valores = respuestaJSON.getJSONArray("tdetalles");//Estraigo los datos a partir del nombre del JSONArray
                        ticketCantidad = new ArrayList<>();
                        ticketProducto = new ArrayList<>();
                        ticketImporte = new ArrayList<>();
                        ticketCuenta = new ArrayList<>();
                        ticketFecha = new ArrayList<>();
                        // Only this option collects fechaCuentas, which cases 8 and 9 need to pick
                        // the ticket date.
                        fechaCuentas = new ArrayList<>();


                        for (int i = 0; i < valores.length(); i++) {

                                ticketCantidad.add(valores.getJSONObject(i).getString("Cantidad"));
                                ticketProducto.add(valores.getJSONObject(i).getString("Descripcion"));
                                ticketImporte.add(valores.getJSONObject(i).getString("Importe"));
                                ticketCuenta.add(valores.getJSONObject(i).getString("Cuenta"));
                                // Here Fecha is read as an object with a "date" member, which
                                // differs from the string form parsed just below.
                                fechaCuentas.add(valores.getJSONObject(i).getJSONObject("Fecha").getString("date"));
                                String[] separated = valores.getJSONObject(i).getString("Fecha").split(" ")[0].split(":")[1].split("");
                                e= " ";
                                for( int j=1; j < separated.length; j++ ) {

                                    e=e+separated[j];
                                }
                                ticketFecha.add(e);

                        }

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // ticketImporte is still null when the request or parsing failed before the lists
                // were created. Clearing fechaCuentas makes cases 8 and 9 throw in onPostExecute,
                // which shows the toast.
                if (ticketImporte == null) {
                    fechaCuentas = null;
                    return "";
                }
                // The total is computed here, on the background thread, because the lists are
                // cleared right after; only fechaCuentas and totalVentacImp are kept for
                // onPostExecute.
                totalVentacImp = getTotalVentacImp();
                ticketCantidad = null;
                ticketProducto = null;
                ticketImporte = null;
                ticketCuenta = null;
                ticketFecha = null;
                return "";
            }
            return null;


        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                switch (aux) {
                    case 1:
                        // The Excel path builds the workbook and shares the file CrearExcel
                        // returns. The PDF path builds the document, opens it for viewing and
                        // shares it by name.
                        if(banderaexcel){
                            creaEXCELUtilidad();
                            share.Compartir(activity, excel.CrearExcel());
                        }else {
                            creaPDFUtilidad();
                            plantillaPDF.viewPDF();
                            share.Compartir(activity, plantillaPDF.NombrePDF());
                        }
                        // Clears the lists so the next request starts from null, and a failure in
                        // it can be detected.
                        ticketCantidad = null;
                        ticketProducto = null;
                        ticketImporte = null;
                        ticketCuenta = null;
                        ticketFecha = null;

                        break;
                    case 8:
                        Intent cancelados = new Intent(activity, lista_detalles.class);
                        // Uses the date of the last element of fechaCuentas; size minus one is -1
                        // when the list is empty, which throws into the toast handler.
                        int posicition = fechaCuentas.size();
                        posicition -= 1;
                        String fecha = fechaCuentas.get(posicition);
                        // Passes only the first 19 characters of the date; a shorter string makes
                        // substring throw.
                        cancelados.putExtra("fecha", fecha.substring(0,19));
                        cancelados.putExtra("posicion", listaPosicion);
                        cancelados.putExtra("basedatos", ActivityCancelacionesRealizadas.basedatos);
                        cancelados.putExtra("folio", cuenta);
                        cancelados.putExtra("total", totalVentacImp);
                        startActivity(cancelados);

                        break;
                    case 9:
                        int posicitiont = fechaCuentas.size();
                        posicitiont -= 1;
                        String fechat = fechaCuentas.get(posicitiont);
                        // Hands the same account, truncated date and total to the ticket printer
                        // helper, but with no screen change.
                        new imprimir_ticket_totales_cancelado().ininiar(ActivityCancelacionesRealizadas.basedatos,activity,cuenta,fechat.substring(0,19),totalVentacImp);
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(activity, "No se encontró la consultá", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }


    /**
     * Loads the cancelled account list with a plain GET and collects it into per-task lists. The
     * fragment lists change only in onPostExecute, on the UI thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Separate from the fragment's aux; it stays 0 unless the response was parsed fully, and
         * in that case onPostExecute only closes the dialog and the spinner.
         */
        int aux = 0;
        /**
         * Lives in each task instance, so every load starts from empty lists.
         */
        private final ArrayList<String> nuevosId = new ArrayList<>();
        private final ArrayList<String> nuevosNombres = new ArrayList<>();
        private final ArrayList<datosticket> nuevosDatos = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            HttpURLConnection conexion;
            JSONArray jArray2;
            int opcion = Integer.parseInt(params[1]);

            if (opcion == 1) {
                try {
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // A fixed User-Agent header is sent with the request; the query string already
                    // carries the database name.
                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = conexion.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(conexion.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del

                        // Each element of "Folio" must have a "Cuenta" string and a "Fecha" object
                        // with "date"; a missing key throws JSONException, and then no rows are
                        // shown.
                        jArray2 = respuestaJSON.getJSONArray("Folio");


                        // idArray and lisadatos are filled from the same loop, so adapter positions
                        // match idArray indexes.
                        for (int i = 0; i < jArray2.length(); i++) {
                            nuevosId.add(jArray2.getJSONObject(i).getString("Cuenta"));
                            nuevosDatos.add(new datosticket(jArray2.getJSONObject(i).getJSONObject("Fecha").getString("date"), jArray2.getJSONObject(i).getString("Cuenta")));
                            nuevosNombres.add("Folio: " + jArray2.getJSONObject(i).getString("Cuenta") + " Fecha: " + jArray2.getJSONObject(i).getJSONObject("Fecha").getString("date"));
                        }

                        // The lists and the adapter are updated only in onPostExecute, on the UI
                        // thread.

                        aux = 1;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The returned string is ignored; success is signalled only through aux.
                return "";
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // On success the old rows are replaced by the new ones, and a new adapter is built and
            // attached. In both branches the progress dialog is dismissed and the refresh spinner
            // is stopped.
            if (aux == 1) {
                // Clearing before refilling keeps a swipe refresh from duplicating rows.
                idArray.clear();
                nombreArray.clear();
                lisadatos.clear();
                idArray.addAll(nuevosId);
                nombreArray.addAll(nuevosNombres);
                lisadatos.addAll(nuevosDatos);
                cargar();
                lista.setAdapter(adapterti);
                DialogUtils.dismissProgressDialog(activity);
                swipe.setRefreshing(false);
            } else {
               DialogUtils.dismissProgressDialog(activity);
                swipe.setRefreshing(false);
            }

        }




        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }



    /**
     * Builds a new adapter over lisadatos, with this fragment as the click listener; the caller
     * must attach it with setAdapter.
     */
    public void cargar() {
        adapterti = new Adptadorticket(activity, lisadatos, this);
    }




    /**
     * Builds the PDF report from the current ticket lists, so these must be non-null and the same
     * length. The header date comes from HoraInternetManager in the dd-MMM-yyyy form, for example
     * two-digit day, short month name, four-digit year.
     */
    public void creaPDFUtilidad() {
        Date horaActualInternet = HoraInternetManager.getInstancia().getHoraActual();
        ArrayList<String[]> arreglot = new ArrayList<>();
        SimpleDateFormat formatoDeFechah = new SimpleDateFormat("dd-MMM-yyyy");
        String fecha = formatoDeFechah.format(horaActualInternet);

        // The document must be opened before anything is added and closed after the totals, so
        // this order of calls matters.
        plantillaPDF = new PlantillaPDF(activity, "Reporte Tickets Cancelados Totales");
        plantillaPDF.openDocument2();
        plantillaPDF.addTitle("Reporte Tickets Detallado", "", fecha);
        plantillaPDF.addParagraph("Fecha del Ticket: " + e);
        plantillaPDF.createTable(headerUtilidad, getUtilidad());
        plantillaPDF.addParagraph("");
        // The totals section receives an empty list plus a single label and value pair, with the
        // total formatted by Herramientas.StringFormatterNumber.
        plantillaPDF.TotalesTitulos(new String[]{"Total Venta del Ticket:", "$" + Herramientas.StringFormatterNumber(getTotalVentacImp())}, arreglot);
        plantillaPDF.closeDocument();
       // Below Android R the file is shared from here, while onPostExecute also views and shares
       // it afterwards.
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
      share.Compartir(activity, plantillaPDF.NombrePDF());
       }
    }
    /**
     * Builds the Excel report with the same title, ticket date, table and total as the PDF;
     * sharing is left to the caller through CrearExcel.
     */
    public void creaEXCELUtilidad() {
        Date horaActualInternet = HoraInternetManager.getInstancia().getHoraActual();
        ArrayList<String[]> arreglot = new ArrayList<>();
        SimpleDateFormat formatoDeFechah = new SimpleDateFormat("dd-MMM-yyyy");
        String fecha = formatoDeFechah.format(horaActualInternet);


        excel=new CreacionExcel(activity,"Reporte Tickets Cancelados Totales","Reporte Tickets Cancelados Totales");
        excel.Titulo("Reporte Tickets Detallado", "Generado el Día: " + fecha);
        excel.Fechas("Fecha del Ticket: " + e);
        excel.Tabla(getUtilidad(),headerUtilidad);
        // The total is joined without number formatting, so 150.5 becomes "$150.5", unlike the
        // PDF.
        excel.TablaTitInt(arreglot,"Total Venta del Ticket:","$"+ getTotalVentacImp());

    }
    /**
     * Builds one row per ticket line as {formatted Cantidad, Producto, formatted Importe}, using
     * ticketImporte's size for the loop; the other lists must be at least that long.
     */
    private ArrayList<String[]> getUtilidad() {
        ArrayList<String[]> arreglotdatos = new ArrayList<>();
        for (int i = 0; i < ticketImporte.size(); i++) {
            arreglotdatos.add(new String[]{Herramientas.StringFormatterNumber(ticketCantidad.get(i)), ticketProducto.get(i), Herramientas.StringFormatterNumber(ticketImporte.get(i))});
        }
        return arreglotdatos;
    }

    /**
     * Resets the field and sums every Importe, for example "10.50" and "4.25" give 14.75, and it
     * also returns that value. An empty list yields 0, and a non-numeric amount throws
     * NumberFormatException.
     */
    public double getTotalVentacImp() {
        totalVentacImp = 0;
        for (int i = 0; i < ticketImporte.size(); i++) {
            totalVentacImp += Double.parseDouble(ticketImporte.get(i));
        }
        return totalVentacImp;
    }
}
