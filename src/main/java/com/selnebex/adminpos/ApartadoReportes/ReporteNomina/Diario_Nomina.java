/*
 * Builds the single-day payroll report as a PDF or Excel file and passes it to Share. On creation
 * it shows the fetched current date and loads the staff list into a spinner whose first entry
 * means all staff. The generate button sets the staff filter, and a dialog picks the format and
 * queues the report request. The response callback fills nominas, turns each row into strings,
 * then builds and shares the chosen file. The format flag, the filter and the row list are fields
 * shared by the click handlers and that asynchronous callback.
 */
package com.selnebex.adminpos.ApartadoReportes.ReporteNomina;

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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CreacionFileExcel.CreacionExcel;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Models.ModeloNomina;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Share;
import com.selnebex.adminpos.Utils.DialogUtils;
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

public class Diario_Nomina extends Fragment {

    private Activity activity;
    private Spinner personal;
    private String basedatos,clasificar;
    /**
     * Taken once, when the fragment object is constructed, so the shown date and the report
     * headers keep this value until the fragment is recreated.
     */
    private final Date fechaHoy= HoraInternetManager.getInstancia().getHoraActual();
    /**
     * Gives a two-digit day, an English three-letter month abbreviation and a four-digit year
     * joined by hyphens; Locale.US keeps the month text the same whatever the device language.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private final String formattedDate = df.format(fechaHoy);
    private final String[] headerUtilidad=new String[]{"Fecha","Persona","Importe","Observaciones"};
    private CreacionExcel excel;
    /**
     * Holds the Usuario values in the same order as the names; the report request sends the
     * displayed name, not this value.
     */
    private final ArrayList<String> idPersonal=new ArrayList<>();
    private ArrayAdapter<String> adaptador;
    private PlantillaPDF plantillaPDF;
    private Share share;
    private final ArrayList<ModeloNomina> nominas=new ArrayList<>();
    private boolean banderaexcel = false;
    /**
     * Not final because each staff response replaces it with a new list.
     */
    private ArrayList<String> nombrePersonal = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View registroFragment = inflater.inflate(R.layout.diario_nominas,container,false);
        activity = getActivity();
        Bundle parametros = activity.getIntent().getExtras();
        basedatos=parametros.getString("basedatos");
        TextView Fecha =registroFragment.findViewById(R.id.txt_Fecha);
        Button generar = registroFragment.findViewById(R.id.Generar);
        Fecha.setText(df.format(fechaHoy));
        personal=registroFragment.findViewById(R.id.spinnerpersonal);
        share = new Share();
        ObtenerPersonal();

        generar.setOnClickListener(view -> {
            // The spinner has no items until the staff request succeeds, and until then the button
            // does nothing.
            if (personal.getSelectedItem() == null) {
                return;
            }
            // The all-staff entry maps to an empty filter, which is what the request sends as
            // "personal".
            if (personal.getSelectedItem().toString().equals("Todo el Personal")){
                clasificar="";
                Opciones();
            } else {
                // Otherwise the filter is the displayed NombreUsuario, which is also shown in the
                // empty-result toast.
                clasificar = personal.getSelectedItem().toString();
                Opciones();
            }
        });
        return registroFragment;
    }

    private void Opciones() {
        final CharSequence[]  elemento={"PDF","Excel"};
        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        alerta.setTitle("Tipo de Reporte");
        alerta.setItems(elemento, (dialog, opcion) -> {
            if (elemento[opcion].equals("PDF")){
                // The request is only queued here and Volley delivers its response later on the
                // main thread, so banderaexcel, set just after, is in place when the callback
                // reads it.
                ObtenerNominaDiaria();
                banderaexcel=false;
            } else if (elemento[opcion].equals("Excel")){
                ObtenerNominaDiaria();
                banderaexcel=true;
            }
        });
        alerta.show();
    }

    public void ObtenerPersonal() {
        idPersonal.clear();
        nombrePersonal.clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.nominas.example/wbs/Obtener_Personal.php", response -> {
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray myJsonArray = obj.getJSONArray ("nomina");
                // A new list is built on each response, so the clear() above acted on the previous
                // list, and the adapter gets only the newest names.
                nombrePersonal = new ArrayList<>();
                nombrePersonal.add("Todo el Personal"); //Opcion 0
                for (int i = 0; i < myJsonArray.length(); i ++) {
                    // idPersonal and nombrePersonal stay in step offset by one: idPersonal[i] belongs
                    // to spinner position i + 1, because position 0 is the "all" entry.
                    idPersonal.add(myJsonArray.getJSONObject(i).getString("Usuario"));
                    nombrePersonal.add(myJsonArray.getJSONObject(i).getString("NombreUsuario"));
                }
                // A new adapter replaces any earlier one and starts at position 0, the all-staff
                // entry.
                adaptador=new ArrayAdapter<>(activity,android.R.layout.simple_list_item_1,nombrePersonal);
                personal.setAdapter(adaptador);
            } catch (JSONException e) {
                // On malformed JSON the spinner keeps its previous adapter (none on the first
                // load), and no message is shown.
                e.printStackTrace();
            }
        },
                error -> { }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos",basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    private ArrayList<String[]> registronominas() {
        ArrayList<String[]> reporte = new ArrayList<>();
        for (int i=0; i<nominas.size(); i++){
            // Each Fecha is expected to be JSON object text with a "date" member; anything else
            // yields an empty date cell.
            final String fecha =formatearFechaDesdeJSON(nominas.get(i).getFecha());
            // The column order matches headerUtilidad: date, person, amount, observations.
            reporte.add(new String[]{fecha, nominas.get(i).getPersonal(), nominas.get(i).getImporte(), nominas.get(i).getObservaciones()});
        }
        return reporte;
    }

    public String formatearFechaDesdeJSON(String jsonFecha) {
        try {
            JSONObject fechaObjeto = new JSONObject(jsonFecha);
            String fechaString = fechaObjeto.getString("date");

            SimpleDateFormat formatoOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // parse(String) stops once the pattern is matched and ignores what follows, so
            // trailing text such as fractional seconds is dropped, and the re-format yields
            // exactly yyyy-MM-dd HH:mm:ss.
            Date fecha = formatoOriginal.parse(fechaString);

            SimpleDateFormat nuevoFormato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return nuevoFormato.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fills plantillaPDF, whose file name ObtenerNominaDiaria then reads through NombrePDF() to
     * share it; the header date is fechaHoy, not the date of the rows.
     */
    public void NominaPDF() {
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Nomina Diario");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor Ejemplo");
        plantillaPDF.addTitle("Reporte de Nomina" , "",formattedDate);
        plantillaPDF.addParagraph("Fecha " + df.format(fechaHoy));
        plantillaPDF.createTable(headerUtilidad,registronominas());
        plantillaPDF.viewPDF();
        plantillaPDF.closeDocument();
    }

    public void NominaEXCEL() {
        // Only fills the workbook held in excel; the file itself is produced by CrearExcel() in
        // the response callback.
        excel= new CreacionExcel(activity,"Reporte de Nomina Diario","Reporte de Nomina Diario");
        excel.TituloNomina("Reporte de Nomina");
        excel.Fechas("Fecha " + df.format(fechaHoy));
        excel.Tabla(registronominas(), headerUtilidad);
    }

    private void ObtenerNominaDiaria() {
        // Cleared first so that a new report never carries rows from the previous one.
        nominas.clear();
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.nominas.example/wbs/Reporte_Nomina_Diario.php", response -> {
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray myJsonArray = obj.getJSONArray("Nomina");
                for (int i = 0; i < myJsonArray.length(); i ++) {
                    nominas.add(new ModeloNomina(myJsonArray.getJSONObject(i).getString("Fecha"),
                                                 myJsonArray.getJSONObject(i).getString("Personal"),
                                                 myJsonArray.getJSONObject(i).getString("Importe"),
                                                 myJsonArray.getJSONObject(i).getString("Observaciones")));
                }
            } catch (JSONException e) {
                // A parse error keeps the rows read so far, and processing continues below, so a
                // partial list still produces a report.
                e.printStackTrace();
            }
            // Dismissed before branching, so the dialog closes on every outcome of a delivered
            // response.
            DialogUtils.dismissProgressDialog(activity);
            if (nominas.isEmpty()){
                // With the all-staff filter clasificar is empty, so the text reads "El Personal
                // No Tiene Nominas" with two spaces.
                Toast.makeText(activity,"El Personal "+clasificar+" No Tiene Nominas",Toast.LENGTH_SHORT).show();
            } else {
                if (banderaexcel) {
                    NominaEXCEL();
                    share.Compartir(activity,excel.CrearExcel());
                } else {
                    NominaPDF();
                    share.Compartir(activity,plantillaPDF.NombrePDF());
                }
            }
        },
                error -> {
                    // On a network error the dialog is closed as well, and nominas stays empty.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity,"No se pudo obtener la nomina",Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                // Empty when all staff is selected, otherwise the chosen display name.
                params.put("personal", clasificar);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }
}
