/*
 * Shows the account and tax part of a client form and fills it from a shared record when an
 * existing client is edited. onCreateView binds the widgets to static fields so the static
 * llenardatoscuenta can reach them. It fills the tax-regime spinner from a fixed list and starts
 * two background downloads, one for the residence catalog and one for the payment-form catalog.
 * Each download stores the catalog keys in a static list and loads the descriptions into a
 * spinner. If Clientes_Completo.Arrayllenar already holds a record, both the download callback and
 * llenardatoscuenta select the spinner entry whose key matches that record, so the selection
 * happens whichever finishes last.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuentaFragment extends Fragment {

    /**
     * Set in onCreateView and used as the context for the adapters the background task builds.
     */
    private Activity activity;

    //spinner
    public static Spinner spinnerRegimenFiscal,spinnerResidencia,spinnerFormaP;
    /**
     * Keys (Clave) of the downloaded residence catalog, appended in the same order as the
     * descriptions shown in spinnerResidencia. Matching a record value against this list gives the
     * spinner position to select.
     */
    public static ArrayList<String> residencia_array = new ArrayList<String>();
    /**
     * Keys of the downloaded payment-form catalog, kept in step with spinnerFormaP's descriptions
     * the same way residencia_array is.
     */
    public static ArrayList<String> formap_array = new ArrayList<String>();

    //edittexts y checkbox
    public static EditText edtRFC,edtNumRegFis,edtCuentaP,edtDias,edtImporte,edtSaldo, edtSaldoM,edtCorreo,edtNombre,edtCodigoP,edtObservaciones,
            edtInstrucciones;
    public static CheckBox checkBoxMonedero;

    /**
     * Regime codes; entry i is the code that ends description i of RegimenFiscalDES, so a spinner
     * position doubles as an index here. For example, position 2 shows "...Salarios - 605" and
     * RegimenFiscal[2] is "605".
     */
    public static String[] RegimenFiscal = {"601","603","605","606","607","608","609","610","611","612","614",
            "615","616","620","621","622","623","624","625","626","628","629","630"};
    public static String[] RegimenFiscalDES = {"General de Ley Personas Morales - 601",
            "Personas Morales con Fines no Lucrativos - 603",
            "Sueldos y Salarios e Ingresos Asimilados a Salarios - 605",
            "Arrendamiento - 606","Régimen de Enajenación o Adquisición de Bienes - 607","Demás ingresos - 608",
            "Consolidación - 609","Residentes en el Extranjero sin Establecimiento Permanente en México- 610",
            "Ingresos por Dividendos (socios y accionistas) - 611","Personas Físicas con Actividades Empresariales y Profesionales - 612",
            "Ingresos por intereses - 614","Régimen de los ingresos por obtención de premios- 615",
            "Sin obligaciones fiscales - 616","Sociedades Cooperativas de Producción que optan por diferir sus ingresos- 620",
            "Incorporación Fiscal - 621","Actividades Agrícolas, Ganaderas, Silvícolas y Pesqueras - 622",
            "Opcional para Grupos de Sociedades - 623","Coordinados - 624","Régimen de las Actividades Empresariales con ingresos a través de Plataformas Tecnológicas - 625",
            "Régimen Simplificado de Confianza - 626","Hidrocarburos - 628","De los Regímenes Fiscales Preferentes y de las Empresas Multinacionales - 629",
            "Enajenación de acciones en bolsa de valores - 630"};

    public static String[] formadepago = {"01","02","03","04","05","06","08","12","13","14","15","17","23","24","25","26","27",
            "28","29","30","31","99"};
    /**
     * Payment-form descriptions, paired by index with formadepago in the same way.
     */
    public static String[] formadepagoDES = {"Efectivo - 01","Cheque nominativo - 02",
    "Transferencia electrónica de fondo - 03","Tarjeta de crédito - 04","Monedero electrónico -05","Dinero electrónico - 06",
            "Vales de despensa - 08","Dación en pago - 12","Pago por subrogación - 13","Pago por consignación - 14",
            "Condonación - 15","Compensación - 17","Novación - 23","Confusión - 24","Remisión de deuda - 25",
            "Prescripción o caducidad - 26","A satisfacción del acreedor - 27",
    "Tarjeta de débito - 28","Tarjeta de servicios - 29","Aplicación de anticipos - 30","Intermediario pago - 31",
            "Por definir - 99"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cuenta, container, false);
        // Must be captured before the tasks below start, because their doInBackground builds
        // adapters with it.
        activity =getActivity();
        spinnerRegimenFiscal = (Spinner) view.findViewById(R.id.spinnerRegimenFiscal);
        edtRFC = (EditText) view.findViewById(R.id.edtRFC);
        edtNumRegFis = (EditText) view.findViewById(R.id.edtNumRegFis);
        spinnerResidencia = (Spinner) view.findViewById(R.id.spinnerResidencia);
        spinnerFormaP = (Spinner) view.findViewById(R.id.spinnerFormaP);
        edtCuentaP = (EditText) view.findViewById(R.id.edtCuentaP);
        edtDias = (EditText) view.findViewById(R.id.edtDias);
        edtImporte = (EditText) view.findViewById(R.id.edtImporte);
        edtSaldo = (EditText) view.findViewById(R.id.edtSaldo);
        edtSaldoM = (EditText) view.findViewById(R.id.edtSaldoM);
        edtCorreo = view.findViewById(R.id.edtCorreo);
        edtNombre = view.findViewById(R.id.edtNombre);
        edtCodigoP = view.findViewById(R.id.edtCodigoP);
        checkBoxMonedero = view.findViewById(R.id.checkBoxMonedero);
        edtObservaciones = view.findViewById(R.id.edtObservaciones);
        edtInstrucciones = view.findViewById(R.id.edtInstrucciones);

        // The spinner shows descriptions only, and llenardatoscuenta maps a stored code back to a
        // position through RegimenFiscal.
        ArrayAdapter <String> adaptadorRegimenFiscal = new
                ArrayAdapter<String>(activity,R.layout.spinner_new_adap,RegimenFiscalDES);
        spinnerRegimenFiscal.setAdapter(adaptadorRegimenFiscal);
        spinnerRegimenFiscal.setSelection(0);

        //adaptador residencia
        new ObtenerWebService().execute("https://www.pos-backend.example/wbs/select_residencia.php", "4");
        // The second argument tells doInBackground which catalog the URL returns: "4" for
        // residence, "5" for payment form. The two tasks run independently, so either spinner may
        // be filled first.
        new ObtenerWebService().execute("https://www.pos-backend.example/wbs/select_formap.php", "5");
        return view;
    }
    /**
     * Downloads one catalog off the UI thread and applies it to its spinner in onPostExecute. A
     * fresh instance is needed per catalog because aux and the adapters hold one result.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        ArrayList<String> general;
        ArrayAdapter<String> residencia_adap,formap_adap;
        /**
         * Stays 0 unless a download and parse fully succeed; onPostExecute only touches a spinner
         * for 4 or 5, so a failed request leaves the spinner unchanged.
         */
        int aux=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;
            HttpURLConnection urlConnection = null;

            // params[1] must be numeric, since parseInt throws for anything else. A value other
            // than 4 or 5 returns null with aux still 0.
            if(Integer.parseInt(params[1])==4)
            {
                try {
                    //inicio uso de wbs residencia
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Any status other than 200 skips parsing, so aux stays 0 and the spinner gets
                    // no adapter.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String linea;
                        // Lines are joined without separators, which is fine for JSON because line
                        // breaks between tokens are only whitespace.
                        while ((linea = bufferedReader.readLine()) != null)
                            result = result.append(linea);

                        JSONObject json = new JSONObject(result.toString());
                        JSONArray jsonArray;
                        // The value is discarded, but getString throws JSONException when "estado"
                        // is missing, so a reply without it is treated as a failure.
                        json.getString("estado");
                        jsonArray = json.getJSONArray("Residencia");
                        String clave;
                        general = new ArrayList<String>();

                        // Each key goes into the static residencia_array and its description into
                        // general at the same step. If parsing fails partway, the keys already
                        // added remain in the static list.
                        for(int i=0;i<jsonArray.length();i++) {
                            clave = jsonArray.getJSONObject(i).getString("Clave");
                            residencia_array.add(clave);
                            clave = jsonArray.getJSONObject(i).getString("Descripcion");
                            general.add(clave);
                        }

                        // Built here but attached in onPostExecute, because only the UI thread may
                        // change the spinner.
                        residencia_adap = new ArrayAdapter <String>(activity,R.layout.spinner_new_adap,general);
                        // Set last, after every step that can throw, so 4 means the adapter is
                        // complete.
                        aux=4;
                        // fin de uso de wbs residencia
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                return "";
            }
            else if(Integer.parseInt(params[1])==5){
                try {
                    //inicio uso wbs forma de pago
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String linea;
                        while ((linea = bufferedReader.readLine()) != null)
                            result = result.append(linea);

                        JSONObject json = new JSONObject(result.toString());
                        JSONArray jsonArray;
                        json.getString("estado");
                        // Same reply shape as the residence catalog, but the list is under
                        // "FormaP".
                        jsonArray = json.getJSONArray("FormaP");
                        String clave;
                        general = new ArrayList<String>();

                        for(int i=0;i<jsonArray.length();i++) {
                            clave = jsonArray.getJSONObject(i).getString("Clave");
                            formap_array.add(clave);
                            clave = jsonArray.getJSONObject(i).getString("Descripcion");
                            general.add(clave);
                        }

                        formap_adap = new ArrayAdapter <String>(activity,R.layout.spinner_new_adap,general);
                        aux=5;
                        // fin de uso de wbs forma de pago
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

                return "";
            }
            return null;
        }

        /**
         * Runs on the UI thread with whatever aux the background step left.
         */
        @Override
        protected void onPostExecute(String cadena) {
            String ref="";
            switch (aux){
                case 4:
                    spinnerResidencia.setAdapter(residencia_adap);
                    // A non-empty Arrayllenar means a client is being edited. Element 22 holds its
                    // residence key, matched after trimming both sides. With keys ["A","B"] and a
                    // stored " B ", j=1 matches and position 1 is selected. Setting j past size
                    // ends the loop at the first match, and with no match the spinner keeps its
                    // default selection.
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){
                        ref =  Clientes_Completo.Arrayllenar.get(22);
                        ref = ref.trim();
                        int size = residencia_array.size();
                        for(int j=0;j<size;j++){
                            if(ref.equals(residencia_array.get(j).trim())){
                                spinnerResidencia.setSelection(j);
                                j=size+1;
                            }
                        }
                    }

                    break;
                case 5:
                    spinnerFormaP.setAdapter(formap_adap);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){
                        // Same lookup for the payment form, using element 23 of the record.
                        ref =  Clientes_Completo.Arrayllenar.get(23);
                        ref = ref.trim();
                        int size = formap_array.size();
                        for(int j=0;j<size;j++){
                            if(ref.equals(formap_array.get(j).trim())){
                                spinnerFormaP.setSelection(j);
                                j=size+1;
                            }
                        }
                    }
                    break;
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
     * Copies a client record from Clientes_Completo.Arrayllenar into the widgets. It needs
     * onCreateView to have run so the static widgets are bound, and it reads positions up to 31,
     * so the record needs at least 32 entries or get throws. It may run before the downloads
     * finish; then a catalog list can still be empty and its selection is skipped here, but
     * onPostExecute repeats the same match once the catalog arrives.
     */
    public static void llenardatoscuenta(){

        edtRFC.setText(Clientes_Completo.Arrayllenar.get(20));
        int aux;
        String ref;
        ref =  Clientes_Completo.Arrayllenar.get(21);
        // Exact, untrimmed comparison against the fixed codes; the position found is valid for the
        // spinner because RegimenFiscalDES shares the same order. The break keeps the first match.
        for(aux=0;aux<RegimenFiscal.length;aux++){

            if(RegimenFiscal[aux].equals(ref)){
                spinnerRegimenFiscal.setSelection(aux);
                break;
            }

        }
        ref =  Clientes_Completo.Arrayllenar.get(22);
        ref = ref.trim();
        int size = residencia_array.size();
        for(int j=0;j<size;j++){
            if(ref.equals(residencia_array.get(j).trim())){
                spinnerResidencia.setSelection(j);
                j=size+1;
            }
        }
        ref =  Clientes_Completo.Arrayllenar.get(23);
        ref = ref.trim();
        size = formap_array.size();
        for(int j=0;j<size;j++){
            if(ref.equals(formap_array.get(j).trim())){
                spinnerFormaP.setSelection(j);
                j=size+1;
            }
        }

        edtCuentaP.setText(Clientes_Completo.Arrayllenar.get(24));
        edtDias.setText(Clientes_Completo.Arrayllenar.get(25));
        edtImporte.setText(Clientes_Completo.Arrayllenar.get(26));
        edtSaldo.setText(Clientes_Completo.Arrayllenar.get(27));
        // Read here and used below: the checkbox is checked only when element 28 is exactly "1";
        // any other value unchecks it.
        ref = Clientes_Completo.Arrayllenar.get(28);
        edtNombre.setText(Clientes_Completo.Arrayllenar.get(2));
        edtCorreo.setText(Clientes_Completo.Arrayllenar.get(8));
        edtCodigoP.setText(Clientes_Completo.Arrayllenar.get(13));
        checkBoxMonedero.setChecked(ref.equals("1"));
        edtSaldoM.setText(Clientes_Completo.Arrayllenar.get(29));
        edtObservaciones.setText(Clientes_Completo.Arrayllenar.get(30));
        edtInstrucciones.setText(Clientes_Completo.Arrayllenar.get(31));


    }
}
