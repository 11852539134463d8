package com.selnebex.adminpos.ApartadoReportes.ReporteNomina;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rangos_Nomina extends Fragment {
    
    private Activity activity;
    /**
     * clasificar holds the staff filter sent as Personal: empty for all staff, otherwise the
     * selected display name.
     */
    private String basedatos,clasificar;
    private Share share;
    private Spinner personal;
    private EditText TextFechaI, TextFechaF;
    private DatePickerDialog dpd,dpd2;
    /**
     * Reset to the current date on every tap, so each picker opens at today rather than at the
     * last chosen date.
     */
    private Calendar c1,c2;
    private final String[] headerUtilidad=new String[]{"Fecha","Persona","Importe","Observaciones"};
    private CreacionExcel excel;
    private final ArrayList<ModeloNomina> nominas=new ArrayList<>();
    /**
     * Holds the Usuario values in the same order as the spinner names that follow its first entry;
     * requests send the name, not these.
     */
    private final ArrayList<String> idPersonal=new ArrayList<>();
    private ArrayAdapter<String> adaptador;
    private PlantillaPDF plantillaPDF;
    private boolean banderaexcel = false;
    /**
     * Rebuilt on every generate tap and read later by the request's getParams, so they carry the
     * range from the most recent tap.
     */
    private String FechaI="";
    private String FechaF="";
    private ArrayList<String> nombrePersonal = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View registroFragment = inflater.inflate(R.layout.rangos_nomina,container,false);
        activity = getActivity();
        // Precondition: the hosting activity's intent must carry extras with basedatos, since
        // getExtras() returns null otherwise and this throws.
        Bundle parametros = activity.getIntent().getExtras();
        basedatos=parametros.getString("basedatos");
        TextFechaI = registroFragment.findViewById(R.id.fechai);
        TextFechaF = registroFragment.findViewById(R.id.fechaf);
        personal = registroFragment.findViewById(R.id.spinnerpersonal);
        share = new Share();
        ObtenerPersonal();
        TextFechaI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building or showing this picker is swallowed, so the tap
                // then does nothing.
                try {
                    // Process to get Current Date
                    c1 = Calendar.getInstance();
                    int mDay = c1.get(Calendar.DAY_OF_MONTH);
                    int mMonth = c1.get(Calendar.MONTH);
                    int mYear = c1.get(Calendar.YEAR);
                    // DatePickerDialog
                    dpd = new DatePickerDialog(activity,
                            (view1, year, month, dayOfMonth) -> TextFechaI.setText(twoDigits(year) + twoDigits(month + 1) + twoDigits(dayOfMonth)), mYear, mMonth, mDay);
                    dpd.show();
                }catch (Exception ignored){
                }
            }
            // Pads 0 through 9 with one leading zero; 10 and above, including the four-digit year,
            // come back unchanged.
            private String twoDigits(int n){
                return (n<=9) ? ("0"+n) : String.valueOf(n);
            }
        });
        TextFechaF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Process to get Current Date
                c2 = Calendar.getInstance();
                int mDay = c2.get(Calendar.DAY_OF_MONTH);
                int mMonth = c2.get(Calendar.MONTH);
                int mYear = c2.get(Calendar.YEAR);
                // DatePickerDialog
                dpd2 = new DatePickerDialog(activity,
                        (view1, year, month, dayOfMonth) -> TextFechaF.setText(twoDigits(year) + twoDigits(month + 1) + twoDigits(dayOfMonth)), mYear, mMonth, mDay);
                dpd2.show();
            }
            private String twoDigits(int n){
                return (n<=9) ? ("0"+n) : String.valueOf(n);
            }
        });

        Button generar =registroFragment.findViewById(R.id.botonazo);
        TextFechaI = registroFragment.findViewById(R.id.fechai);
        TextFechaF = registroFragment.findViewById(R.id.fechaf);
        generar.setOnClickListener(view -> {
            // Built before the empty check: an eight-digit start D becomes "D 00:00 " with a
            // trailing space, and an end E becomes "E 23:59", so the range runs from the first
            // minute of the start day to the last minute of the end day.
            FechaI=TextFechaI.getText().toString()+" 00:00 ";
            FechaF=TextFechaF.getText().toString()+" 23:59";
            // Tests the raw field text, because FechaI and FechaF are never empty once the
            // suffixes are added.
            if (TextFechaI.getText().toString().isEmpty() || TextFechaF.getText().toString().isEmpty()){
                Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();
            } else {
                // Unlike the single-day page, an unloaded spinner (null selection) counts as all
                // staff instead of blocking the report.
                if (personal.getSelectedItem() == null || personal.getSelectedItem().toString().equals("Todo el Personal")){
                    clasificar="";
                } else {
                    clasificar = personal.getSelectedItem().toString();
                }
                Opciones();
            }
        });
        return registroFragment;
    }

    private void Opciones() {
        final CharSequence[]  elemento = {"PDF", "Excel"};
        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        alerta.setTitle("Tipo de Reporte");
        alerta.setItems(elemento, (dialog, opcion) -> {
            if (elemento[opcion].equals("PDF")){
                // The request is only queued here and Volley delivers its response later on the
                // main thread, so banderaexcel, set just after, is in place when the callback
                // reads it.
                ObtenerNomina();
                banderaexcel=false;
            } else if (elemento[opcion].equals("Excel")){
                ObtenerNomina();
                banderaexcel=true;
            }
        });
        alerta.show();
    }

    private ArrayList<String[]> registronominas() {
        ArrayList<String[]> reporte = new ArrayList<>();
        for (int i=0; i<nominas.size(); i++){
            // Each Fecha is expected to be JSON object text with a "date" member; anything else
            // gives an empty date cell.
            final String fecha =formatearFechaDesdeJSON(nominas.get(i).getFecha());
            reporte.add(new String[]{fecha, nominas.get(i).getPersonal(),nominas.get(i).getImporte(),nominas.get(i).getObservaciones()});
        }
        return reporte;
    }

    public String formatearFechaDesdeJSON(String jsonFecha) {
        try {
            JSONObject fechaObjeto = new JSONObject(jsonFecha);
            String fechaString = fechaObjeto.getString("date");

            SimpleDateFormat formatoOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // parse(String) ignores text after the matched pattern, so trailing fractional seconds
            // are dropped, and the re-format yields exactly yyyy-MM-dd HH:mm:ss.
            Date fecha = formatoOriginal.parse(fechaString);

            SimpleDateFormat nuevoFormato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return nuevoFormato.format(fecha);
        } catch (Exception e) {
            // Any failure returns an empty string instead of aborting the whole table.
            e.printStackTrace();
            return "";
        }
    }
    @SuppressWarnings("UnusedAssignment") //Elimina el warning de la fecha
    public void creaEXCELUtilidad() {
        // The current time is read on each call, so the title date is when the file is built,
        // unlike the single-day page, which fixes it when the fragment is constructed.
        Date fechaHoy= HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String ahora = df.format(fechaHoy);
        excel= new CreacionExcel(activity,"Reporte de Nomina Por Rango","Reporte de Nomina Por Rango");
        excel.Titulo("Reporte de Nomina","Por Rango de Fechas \n" + ahora);
        // Only the start of the range goes on the sheet's date line; the PDF shows both ends.
        excel.Fechas("Fecha de Inicio: " + FechaI);
        excel.Tabla(registronominas(), headerUtilidad);
    }

    @SuppressWarnings("UnusedAssignment") //Elimina el warning de la fecha
    public void NominaPDF() {
        Date fechaHoy= HoraInternetManager.getInstancia().getHoraActual();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String ahora = df.format(fechaHoy);
        // plantillaPDF stays in the field so the response callback can read its file name through
        // NombrePDF() after this returns.
        plantillaPDF = new PlantillaPDF(activity,"Reporte de Nomina Por Rango");
        plantillaPDF.openDocument2();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor Ejemplo");
        plantillaPDF.addTitle("Reporte de Nomina","Por Rango de Fechas",ahora);
        // The trailing space in FechaI gives two spaces before "a", as in "Periodo: D 00:00  a E
        // 23:59".
        plantillaPDF.addParagraph("Periodo: "+FechaI + " a " + FechaF);
        plantillaPDF.createTable(headerUtilidad,registronominas());
        plantillaPDF.viewPDF();
        plantillaPDF.closeDocument();
    }

    /**
     * Sends the same staff request as the single-day page; if it fails, the spinner may stay
     * empty, and generate then reports for all staff.
     */
    public void ObtenerPersonal() {
        idPersonal.clear();
        nombrePersonal.clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.nominas.example/wbs/Obtener_Personal.php",
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray myJsonArray = obj.getJSONArray ("nomina");
                        // A new list is built on each response, so the clear() above acted on the
                        // previous list, and the adapter gets only the newest names.
                        nombrePersonal = new ArrayList<>();
                        nombrePersonal.add("Todo el Personal"); //Opcion 0
                        for (int i = 0; i < myJsonArray.length(); i ++) {
                            // idPersonal[i] belongs to spinner position i + 1, because position 0
                            // is the "all" entry added above.
                            idPersonal.add(myJsonArray.getJSONObject(i).getString("Usuario"));
                            nombrePersonal.add(myJsonArray.getJSONObject(i).getString("NombreUsuario"));
                        }
                        // A new adapter replaces any earlier one and starts at position 0, the
                        // all-staff entry.
                        adaptador=new ArrayAdapter<>(activity,android.R.layout.simple_list_item_1,nombrePersonal);
                        personal.setAdapter(adaptador);
                    } catch (JSONException e) {
                        // On malformed JSON the spinner keeps its previous adapter (none on the
                        // first load), and no message is shown.
                        e.printStackTrace();
                    }
                },
                error -> {
                }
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

    private void ObtenerNomina() {
        // Cleared first so that a new report never carries rows from the previous one.
        nominas.clear();
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.nominas.example/wbs/Reporte_Rango_Nomina.php",
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The range response's array is named "Nominas", while the single-day
                        // response uses "Nomina".
                        JSONArray myJsonArray = obj.getJSONArray("Nominas");
                        for (int i = 0; i < myJsonArray.length(); i ++) {
                            nominas.add(new ModeloNomina(myJsonArray.getJSONObject(i).getString("Fecha"),
                                                         myJsonArray.getJSONObject(i).getString("Personal"),
                                                         myJsonArray.getJSONObject(i).getString("Importe"),
                                                         myJsonArray.getJSONObject(i).getString("Observaciones")));
                        }
                    } catch (JSONException e) {
                        // A parse error keeps the rows read so far, and processing continues, so a
                        // partial list still produces a report.
                        e.printStackTrace();
                    }
                    // Dismissed before branching, so the dialog closes on every outcome of a
                    // delivered response.
                    DialogUtils.dismissProgressDialog(activity);
                    if (nominas.isEmpty()){
                        // With the all-staff filter clasificar is empty, so the toast reads "El
                        // Personal  No Tiene Nominas" with two spaces.
                        Toast.makeText(activity,"El Personal "+clasificar+" No Tiene Nominas",Toast.LENGTH_SHORT).show();
                    } else {
                        if (banderaexcel) {
                            // creaEXCELUtilidad only fills the workbook; CrearExcel() then writes
                            // the file whose result Share receives.
                            creaEXCELUtilidad();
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
                    Toast.makeText(activity,"Error al obtener las nominas",Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both range strings are sent as built on the last generate tap, with their "
                // 00:00 " and " 23:59" suffixes.
                params.put("Fecha_inicio", FechaI);
                params.put("Fecha_fin", FechaF);
                params.put("basedatos",basedatos);
                // Empty when all staff is selected or the spinner has no selection, otherwise the
                // chosen display name.
                params.put("Personal",clasificar);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }
}
