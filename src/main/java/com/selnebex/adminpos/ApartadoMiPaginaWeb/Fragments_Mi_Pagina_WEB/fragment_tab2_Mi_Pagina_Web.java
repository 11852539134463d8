/*
 * Lets the user view, edit, save, and enable or disable seven link or contact entries. Each entry
 * is identified by a numeric code from 1 to 7 and bound to one EditText and one toggle button.
 * cargarRedesSociales posts the basedatos value to a web endpoint and fills the shared redes list
 * from the JSON reply; ordenarRedes then copies each entry into its field and labels its toggle.
 * The save and toggle handlers look up the entry's server id in redes and call guardarRedSocial or
 * cambiarEstado, and both of those reload the list after a parsed reply, so the screen is redrawn
 * from the server's data. A progress dialog opens at the start of each request and is dismissed on
 * each completion path.
 */
package com.selnebex.adminpos.ApartadoMiPaginaWeb.Fragments_Mi_Pagina_WEB;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.RedesSociales;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_tab2_Mi_Pagina_Web extends Fragment {
    /**
     * The seven inputs, by code: editFacebook 1, editInstagram 2, editYoutube 3, editWhatsapp 4,
     * editTelefono 5, editCorreo 6, editMsjWhats 7. ordenarRedes fills them and the save handlers
     * read them back.
     */
    private EditText editInstagram,editFacebook,editYoutube,editWhatsapp,editTelefono,editCorreo,editMsjWhats;
    /**
     * Toggle buttons in the same code order. Their label doubles as the state: ordenarRedes writes
     * "inhabilitar" when the entry's Activo is 1 and "habilitar" otherwise, and the click handlers
     * read that label to decide which value to send.
     */
    private Button inhafacebook,inhainstagram,inhayoutube,inhawhatsapp,inhatelefono,inhacorreo,inhamsjwhats;
    /**
     * Entries from the most recent load. The list is emptied at the start of every
     * cargarRedesSociales call and refilled in its response, so it is empty while a load is in
     * flight. Lookups by code keep the last match if the server returns the same code twice.
     */
    private final ArrayList<RedesSociales> redes=new ArrayList<>();
    /**
     * Host activity captured in onCreateView. It serves as the context for the progress dialog and
     * the Volley queue, including inside response callbacks.
     */
    private Activity activity;
    /**
     * The "basedatos" intent extra, sent with every load and save request but not with
     * cambiarEstado.
     */
    private String basedatos;
    /**
     * Binds all views and listeners, then starts the first load. Every handler depends on redes,
     * which stays empty until that load's response has been processed.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View View = inflater.inflate(R.layout.fragment_tab2__mi__pagina__web, container, false);
        activity = getActivity();
        // The activity's intent must carry extras containing a "basedatos" string; getExtras()
        // returns null when there are none, and the call on bundle then throws.
        Bundle bundle = getActivity().getIntent().getExtras();
        basedatos = bundle.getString("basedatos");

        editFacebook = View.findViewById(R.id.textFacebook);
        editInstagram = View.findViewById(R.id.textInstagram);
        editYoutube = View.findViewById(R.id.textYoutube);
        editWhatsapp = View.findViewById(R.id.textWhats);
        editTelefono = View.findViewById(R.id.textTelefono);
        editCorreo = View.findViewById(R.id.textCorreo);
        editMsjWhats = View.findViewById(R.id.textmsjwhats);

        // The editar and guardar buttons are locals because only their own listeners use them. The
        // inhabilitar buttons are fields because ordenarRedes relabels them after each load.
        Button editarface = View.findViewById(R.id.editarFace);
        Button guardarface = View.findViewById(R.id.guardarFace);
        inhafacebook = View.findViewById(R.id.inabilitarFace);
        Button editarinsta = View.findViewById(R.id.editarInsta);
        Button guardarinsta = View.findViewById(R.id.guardarInsta);
        inhainstagram = View.findViewById(R.id.inabilitarInsta);
        Button editaryoutube = View.findViewById(R.id.editarYoutube);
        Button guardaryoutube = View.findViewById(R.id.guardarYoutube);
        inhayoutube = View.findViewById(R.id.inabilitarYoutube);
        Button editarwhatsapp = View.findViewById(R.id.editarWhats);
        Button guardarwhatsapp = View.findViewById(R.id.guardarWhats);
        inhawhatsapp = View.findViewById(R.id.inabilitarWhats);
        Button editartelefono = View.findViewById(R.id.editarTelefono);
        Button guardartelefono = View.findViewById(R.id.guardarTelefono);
        inhatelefono = View.findViewById(R.id.inabilitarTelefono);
        Button editarcorreo = View.findViewById(R.id.editarCorreo);
        Button guardarcorreo = View.findViewById(R.id.guardarCorreo);
        inhacorreo = View.findViewById(R.id.inabilitarCorreo);
        Button editarmsjwhats = View.findViewById(R.id.editarmsjwhats);
        Button guardarmsjwhats = View.findViewById(R.id.guardarmsjwhats);
        inhamsjwhats = View.findViewById(R.id.inabilitarmsjwhats);

        // Toggle for code 1. The loop scans all of redes and keeps the id of the last entry with
        // that code; id 0 means nothing with that code was loaded. Example: label "inhabilitar"
        // (Activo was 1) sends cambiarEstado(id, 0), and label "habilitar" sends cambiarEstado(id,
        // 1).
        inhafacebook.setOnClickListener(v -> {
            int id = 0;
            for (int a=0; a<redes.size(); a++){
                if (redes.get(a).getRedsocial() == 1) {
                    id = redes.get(a).getId();
                }
            }
            if (id != 0) {
                // The match is exact and case-sensitive after trimming, so any label other than
                // "inhabilitar" sends activo 1.
                if (inhafacebook.getText().toString().trim().equals("inhabilitar")){
                    cambiarEstado(id,0);
                }else{
                    cambiarEstado(id,1);
                }
            } else {
                Toast.makeText(getActivity(), "No se puede, no tienes registrado ninguno" , Toast.LENGTH_SHORT).show();
            }
        });

        // Same lookup and label check as the code 1 toggle, for code 2.
        inhainstagram.setOnClickListener(v -> {
            int id = 0;
            for (int a=0; a<redes.size(); a++){
                if (redes.get(a).getRedsocial() == 2) {
                    id = redes.get(a).getId();
                }
            }
            if (id != 0) {
                if (inhainstagram.getText().toString().trim().equals("inhabilitar")){
                    cambiarEstado(id,0);
                }else{
                    cambiarEstado(id,1);
                }
            } else {
                Toast.makeText(getActivity(), "No se puede, no tienes registrado ninguno" , Toast.LENGTH_SHORT).show();
            }
        });

        // Same toggle logic for code 3.
        inhayoutube.setOnClickListener(v -> {
            int id = 0;
            for (int a=0; a<redes.size(); a++){
                if (redes.get(a).getRedsocial() == 3) {
                    id = redes.get(a).getId();
                }
            }
            if (id != 0) {
                if (inhayoutube.getText().toString().trim().equals("inhabilitar")){
                    cambiarEstado(id,0);
                }else{
                    cambiarEstado(id,1);
                }
            } else {
                Toast.makeText(getActivity(), "No se puede, no tienes registrado ninguno" , Toast.LENGTH_SHORT).show();
            }
        });

        // Same toggle logic for code 4.
        inhawhatsapp.setOnClickListener(v -> {
            int id = 0;
            for (int a=0; a<redes.size(); a++){
                if (redes.get(a).getRedsocial() == 4) {
                    id = redes.get(a).getId();
                }
            }
            if (id != 0) {
                if (inhawhatsapp.getText().toString().trim().equals("inhabilitar")){
                    cambiarEstado(id,0);
                }else{
                    cambiarEstado(id,1);
                }
            } else {
                Toast.makeText(getActivity(), "No se puede, no tienes registrado ninguno" , Toast.LENGTH_SHORT).show();
            }
        });

        // Same toggle logic for code 5.
        inhatelefono.setOnClickListener(v -> {
            int id = 0;
            for (int a=0; a<redes.size(); a++){
                if (redes.get(a).getRedsocial() == 5) {
                    id = redes.get(a).getId();
                }
            }
            if (id != 0) {
                if (inhatelefono.getText().toString().trim().equals("inhabilitar")){
                    cambiarEstado(id,0);
                }else{
                    cambiarEstado(id,1);
                }
            } else {
                Toast.makeText(getActivity(), "No se puede, no tienes registrado ninguno" , Toast.LENGTH_SHORT).show();
            }
        });

        // Same toggle logic for code 6.
        inhacorreo.setOnClickListener(v -> {
            int id = 0;
            for (int a=0; a<redes.size(); a++){
                if (redes.get(a).getRedsocial() == 6) {
                    id = redes.get(a).getId();
                }
            }
            if (id != 0) {
                if (inhacorreo.getText().toString().trim().equals("inhabilitar")){
                    cambiarEstado(id,0);
                }else{
                    cambiarEstado(id,1);
                }
            } else {
                Toast.makeText(getActivity(), "No se puede, no tienes registrado ninguno" , Toast.LENGTH_SHORT).show();
            }
        });

        // Same toggle logic for code 7.
        inhamsjwhats.setOnClickListener(v -> {
            int id = 0;
            for (int a=0; a<redes.size(); a++){
                if (redes.get(a).getRedsocial() == 7) {
                    id = redes.get(a).getId();
                }
            }
            if (id != 0) {
                if (inhamsjwhats.getText().toString().trim().equals("inhabilitar")){
                    cambiarEstado(id,0);
                }else{
                    cambiarEstado(id,1);
                }
            } else {
                Toast.makeText(getActivity(), "No se puede, no tienes registrado ninguno" , Toast.LENGTH_SHORT).show();
            }
        });

        // Edit buttons only enable their field. Nothing in this class disables a field again, so
        // it stays editable once enabled.
        editarface.setOnClickListener(view -> editFacebook.setEnabled(true));

        editarinsta.setOnClickListener(view -> editInstagram.setEnabled(true));

        editaryoutube.setOnClickListener(view -> editYoutube.setEnabled(true));

        editarwhatsapp.setOnClickListener(view -> editWhatsapp.setEnabled(true));

        editartelefono.setOnClickListener(view -> editTelefono.setEnabled(true));

        editarcorreo.setOnClickListener(view -> editCorreo.setEnabled(true));

        editarmsjwhats.setOnClickListener(view -> editMsjWhats.setEnabled(true));

        // Save for code 1. It rejects empty text, then applies the https check, then looks up the
        // existing id the same way the toggles do.
        guardarface.setOnClickListener(view -> {
            if (!editFacebook.getText().toString().trim().isEmpty()){
                String expresion = "https:\\/\\/([A-Z]|[a-z]|.|\\S)*";
                if (editFacebook.getText().toString().trim().matches(expresion)){
                    int id = 0;
                    for (int a=0; a<redes.size(); a++){
                        if (redes.get(a).getRedsocial() == 1) {
                            id = redes.get(a).getId();
                        }
                    }
                    String link = editFacebook.getText().toString().trim();
                    // The looked-up id is sent when it is positive, and 0 is sent when no loaded
                    // entry has this code.
                    if (id > 0) {
                        guardarRedSocial(id,1,link);
                    } else {
                        guardarRedSocial(0,1,link);
                    }
                }else{
                    Toast.makeText(getActivity(), "falta el https:// al inicio" , Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), "El campo esta vacio" , Toast.LENGTH_SHORT).show();
            }
        });

        // Save for code 2, with the same empty check, https check and id lookup as code 1.
        guardarinsta.setOnClickListener(view -> {
            if (!editInstagram.getText().toString().trim().isEmpty()){
                String expresion = "https:\\/\\/([A-Z]|[a-z]|.|\\S)*";
                if (editInstagram.getText().toString().trim().matches(expresion)){
                    int id = 0;
                    for (int a=0; a<redes.size(); a++){
                        if (redes.get(a).getRedsocial() == 2) {
                            id = redes.get(a).getId();
                        }
                    }
                    String link = editInstagram.getText().toString().trim();
                    if (id > 0) {
                        guardarRedSocial(id,2,link);
                    } else {
                        guardarRedSocial(0,2,link);
                    }
                }else{
                    Toast.makeText(getActivity(), "falta el https:// al inicio" , Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), "El campo esta vacio" , Toast.LENGTH_SHORT).show();
            }
        });

        // Save for code 3, with the same checks as code 1.
        guardaryoutube.setOnClickListener(view -> {
            if (!editYoutube.getText().toString().trim().isEmpty()){
                String expresion = "https:\\/\\/([A-Z]|[a-z]|.|\\S)*";
                if (editYoutube.getText().toString().trim().matches(expresion)){
                    int id = 0;
                    for (int a=0; a<redes.size(); a++){
                        if (redes.get(a).getRedsocial() == 3) {
                            id = redes.get(a).getId();
                        }
                    }
                    String link = editYoutube.getText().toString().trim();
                    if (id > 0) {
                        guardarRedSocial(id,3,link);
                    } else {
                        guardarRedSocial(0,3,link);
                    }
                }else{
                    Toast.makeText(getActivity(), "falta el https:// al inicio" , Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), "El campo esta vacio" , Toast.LENGTH_SHORT).show();
            }
        });

        // Codes 4 to 7 skip the https check: any non-empty trimmed text is sent as the link.
        guardarwhatsapp.setOnClickListener(view -> {
            if (!editWhatsapp.getText().toString().trim().isEmpty()){
                int id = 0;
                for (int a=0; a<redes.size(); a++){
                    if (redes.get(a).getRedsocial() == 4) {
                        id = redes.get(a).getId();
                    }
                }
                String link = editWhatsapp.getText().toString().trim();
                if (id > 0) {
                    guardarRedSocial(id,4,link);
                } else {
                    guardarRedSocial(0,4,link);
                }
            }else{
                Toast.makeText(getActivity(), "El campo esta vacio" , Toast.LENGTH_SHORT).show();
            }
        });

        // Save for code 5, same as code 4.
        guardartelefono.setOnClickListener(view -> {
            if (!editTelefono.getText().toString().trim().isEmpty()){
                int id = 0;
                for (int a=0; a<redes.size(); a++){
                    if (redes.get(a).getRedsocial() == 5) {
                        id = redes.get(a).getId();
                    }
                }
                String link = editTelefono.getText().toString().trim();
                if (id > 0) {
                    guardarRedSocial(id,5,link);
                } else {
                    guardarRedSocial(0,5,link);
                }
            }else{
                Toast.makeText(getActivity(), "El campo esta vacio" , Toast.LENGTH_SHORT).show();
            }
        });

        // Save for code 6, same as code 4.
        guardarcorreo.setOnClickListener(view -> {
            if (!editCorreo.getText().toString().trim().isEmpty()){
                int id = 0;
                for (int a=0; a<redes.size(); a++){
                    if (redes.get(a).getRedsocial() == 6) {
                        id = redes.get(a).getId();
                    }
                }
                String link = editCorreo.getText().toString().trim();
                if (id > 0) {
                    guardarRedSocial(id,6,link);
                } else {
                    guardarRedSocial(0,6,link);
                }
            }else{
                Toast.makeText(getActivity(), "El campo esta vacio" , Toast.LENGTH_SHORT).show();
            }
        });

        // Save for code 7, same as code 4.
        guardarmsjwhats.setOnClickListener(view -> {
            if (!editMsjWhats.getText().toString().trim().isEmpty()){
                int id = 0;
                for (int a=0; a<redes.size(); a++){
                    if (redes.get(a).getRedsocial() == 7) {
                        id = redes.get(a).getId();
                    }
                }
                String link = editMsjWhats.getText().toString().trim();
                if (id > 0) {
                    guardarRedSocial(id,7,link);
                } else {
                    guardarRedSocial(0,7,link);
                }
            }else{
                Toast.makeText(getActivity(), "El campo esta vacio" , Toast.LENGTH_SHORT).show();
            }
        });

        // First load, started only after all listeners exist. Until its response is processed,
        // toggles show the not-registered toast and saves send id 0.
        cargarRedesSociales();

        return View;
    }

    /**
     * Posts one entry (id, code, link, basedatos) to the insert endpoint. On a parsed reply it
     * dismisses the dialog, toasts the server's message and calls cargarRedesSociales, which opens
     * a new dialog and redraws the fields.
     */
    public void guardarRedSocial(int id, int redsocial, String link){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.tienda-web.example/wbs/Insertar_Red_Social.php",
                response -> {
                    // Volley delivers this callback on the main thread, so the toast and the
                    // reload can touch views directly.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("RedesSociales");
                        String Mensaje = "";
                        // Only the last element's "Mensaje" survives the loop. An empty array
                        // leaves Mensaje as "", and an empty toast is shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Mensaje = obj.getString("Mensaje");
                        }
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(getActivity(), Mensaje, Toast.LENGTH_SHORT).show();
                        // Reloading refreshes redes and the fields from the server. Later toggles
                        // and saves for a code depend on this, because they find id 0 until a load
                        // returns an entry with that code.
                        cargarRedesSociales();
                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        // Reached when the reply is not JSON or lacks "RedesSociales" or
                        // "Mensaje". The exception text is shown and no reload happens.
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }, error -> {
            // request failed
            DialogUtils.dismissProgressDialog(activity);
            // Network or HTTP failure: the dialog closes, the error is toasted and logged, and
            // redes keeps whatever it held.
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
        }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the form-encoded POST body; numbers are sent as
                // decimal strings, e.g. code 3 becomes "3".
                Map<String, String> params = new HashMap<>();
                params.put("id", id+"");
                params.put("redsocial", redsocial+"");
                params.put("link", link);
                params.put("basedatos", basedatos);
                return params;
            }
        };
        //Add the request to the shared request queue
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Posts an id and the new activo value, 0 or 1 from the toggle handlers, to the status
     * endpoint. The reply is handled like guardarRedSocial's, including the reload that relabels
     * the toggle.
     */
    public void cambiarEstado(int id, int activo){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.tienda-web.example/wbs/Estado_Red_Social.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("RedesSociales");
                        String Mensaje = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Mensaje = obj.getString("Mensaje");
                        }
                        DialogUtils.dismissProgressDialog(activity);
                        // Shows the server's last "Mensaje"; an empty array gives an empty toast,
                        // as in guardarRedSocial.
                        Toast.makeText(getActivity(), Mensaje, Toast.LENGTH_SHORT).show();
                        cargarRedesSociales();
                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }, error -> {
            // request failed
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
        }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                // Only id and activo are sent; this request carries no basedatos.
                Map<String, String> params = new HashMap<>();
                params.put("id", id+"");
                params.put("activo", activo+"");
                return params;
            }
        };
        //Add the request to the shared request queue
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Empties redes immediately, then posts basedatos and rebuilds the list from the reply. On
     * success the dialog is closed by ordenarRedes, not in this callback.
     */
    public void cargarRedesSociales(){
        // Because the clear happens before the request, redes stays empty if the request fails or
        // the reply cannot be parsed. Later toggles then show the not-registered toast and saves
        // send id 0, even though the fields still show the old text.
        redes.clear();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.tienda-web.example/wbs/ObtenerRedesSociales.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("RedesSociales");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each element needs integer "id", "RedSocial" and "Activo" and a
                            // string "Link". A missing or mistyped key throws and stops the loop,
                            // which leaves only the entries read so far in redes and skips
                            // ordenarRedes.
                            redes.add(new RedesSociales(obj.getInt("id"),obj.getInt("RedSocial"),obj.getString("Link"),obj.getInt("Activo")));
                        }
                        // Runs only when every element parsed, and it is where the success path
                        // closes the dialog.
                        ordenarRedes();
                    } catch (JSONException e) {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }, error -> {
            // request failed
            DialogUtils.dismissProgressDialog(activity);
            // On a failed load, the fields and toggles keep their previous contents while redes
            // stays empty.
            Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
        }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only basedatos is sent; the server's reply decides which entries and codes
                // appear.
                params.put("basedatos", basedatos);
                return params;
            }
        };
        //Add the request to the shared request queue
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Writes each entry's link into the field for its code and labels the toggle from Activo.
     * Codes outside 1 to 7 are ignored. A code with no entry keeps whatever its field and button
     * showed before. With duplicate codes, the later entry wins because it is written last.
     */
    public void ordenarRedes(){
        for (int a=0; a<redes.size(); a++){
            switch (redes.get(a).getRedsocial()){
                case 1:
                    editFacebook.setText(redes.get(a).getLink());
                    // Only Activo exactly 1 gives "inhabilitar". Any other value gives
                    // "habilitar", and a click then sends activo 1.
                    if (redes.get(a).getActivo() == 1) {
                        inhafacebook.setText("inhabilitar");
                    }else{
                        inhafacebook.setText("habilitar");
                    }
                    break;
                case 2:
                    editInstagram.setText(redes.get(a).getLink());
                    if (redes.get(a).getActivo() == 1) {
                        inhainstagram.setText("inhabilitar");
                    }else{
                        inhainstagram.setText("habilitar");
                    }
                    break;
                case 3:
                    editYoutube.setText(redes.get(a).getLink());
                    if (redes.get(a).getActivo() == 1) {
                        inhayoutube.setText("inhabilitar");
                    }else{
                        inhayoutube.setText("habilitar");
                    }
                    break;
                case 4:
                    editWhatsapp.setText(redes.get(a).getLink());
                    if (redes.get(a).getActivo() == 1) {
                        inhawhatsapp.setText("inhabilitar");
                    }else{
                        inhawhatsapp.setText("habilitar");
                    }
                    break;
                case 5:
                    editTelefono.setText(redes.get(a).getLink());
                    if (redes.get(a).getActivo() == 1) {
                        inhatelefono.setText("inhabilitar");
                    }else{
                        inhatelefono.setText("habilitar");
                    }
                    break;
                case 6:
                    editCorreo.setText(redes.get(a).getLink());
                    if (redes.get(a).getActivo() == 1) {
                        inhacorreo.setText("inhabilitar");
                    }else{
                        inhacorreo.setText("habilitar");
                    }
                    break;
                case 7:
                    editMsjWhats.setText(redes.get(a).getLink());
                    if (redes.get(a).getActivo() == 1) {
                        inhamsjwhats.setText("inhabilitar");
                    }else{
                        inhamsjwhats.setText("habilitar");
                    }
                    break;
            }
        }
        // The dialog closes only after every field has been filled, ending the load started in
        // cargarRedesSociales.
        DialogUtils.dismissProgressDialog(activity);
    }
}
