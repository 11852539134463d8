/*
 * Hosts the table checkout screen: a two-tab pager with the tables fragment and the charge
 * fragment, plus a popup of cash-drawer dialogs. onCreate reads usuario, basedatos and permiso
 * from the intent, builds or recovers both fragments and publishes them and the pager through
 * static fields. It then asks the server whether a cash register is open; when the reply gives
 * Estado 1, the user is offered to open one or the activity finishes. Each time the popup opens,
 * the server is asked for OG, and OG 1 removes the expenses item. Back moves from the charge tab
 * to the tables tab before leaving.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Caja;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAgregarFondos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogGastosTienda;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogNomina;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogRetirosTienda;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.selnebex.adminpos.Utils.Sunmi.PrinterManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCobrarCuenta extends AppCompatActivity implements DialogAgregarMercancias.DialogAgregarMercanciasListener {

    /**
     * Static so the tab fragments can reach the pager and each other. Each onCreate replaces these
     * with the instances the pager shows.
     */
    public static ViewPager pager;
    public static CerrarCuenta_Mesas fragmentMesas;
    public static CerrarCuenta_Cobrar fragmentCobrar;
    /**
     * Intent extras sent as request parameters and given to the fragments; they stay null when the
     * activity starts without extras.
     */
    private String usuario;
    private String basedatos;
    private final boolean conexion=false;
    private Activity activity;
    /**
     * Starts at 1 and changes only through a reply in obtenerOG; with 1 the expenses item is
     * removed from the popup.
     */
    private int OG=1;
    /**
     * Empty until the intent supplies it; it is given to the charge fragment and sent with the OG
     * request.
     */
    private String permiso="";
    /**
     * Estado of the last Producto entry read by Consultar_Corte; a value of 1 brings up the
     * open-register prompt.
     */
    private int estado=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before the layout is set, so the screen comes up in the
        // orientation OrientationManager chooses.
        setRequestedOrientation(OrientationManager.getOrientation());
        setContentView(R.layout.activity_cobrar_cuenta);
        activity = this;
        //DATOS TRAIDOS DE OTRAS ACTIVIDADES
        Bundle k = getIntent().getExtras();
        if (k != null) {
            usuario = k.getString("usuario");
            basedatos = k.getString("basedatos");
            permiso = k.getString("permiso");
        }

        ImageButton regresar = findViewById(R.id.btnhome);
        ImageButton menu = findViewById(R.id.menu);
        //COMPONENTES USADOS EN EL ACTIVITY

        //TABS Y VISTA
        TabLayout tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);
        //ViewPagerAdapter
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // New fragments are built from the intent data on every creation. After recreation, the
        // loop below swaps in the restored ones.
        fragmentMesas=new CerrarCuenta_Mesas(basedatos);
        fragmentCobrar=new CerrarCuenta_Cobrar(usuario, basedatos, permiso);
        if (savedInstanceState != null) {
            // After recreation the pager shows the fragments restored by the fragment manager,
            // so the fields must point at those instances.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof CerrarCuenta_Mesas) {
                    fragmentMesas = (CerrarCuenta_Mesas) f;
                } else if (f instanceof CerrarCuenta_Cobrar) {
                    fragmentCobrar = (CerrarCuenta_Cobrar) f;
                }
            }
        }

        // Adding order fixes the page indices: 0 is Mesas and 1 is Cobrar Cuenta, which
        // onBackPressed depends on.
        adapter.AddFragment(fragmentMesas, "Mesas");
        adapter.AddFragment(fragmentCobrar, "Cobrar Cuenta");
        // A limit of 2 keeps both pages alive, so switching tabs does not destroy either
        // fragment's view.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        regresar.setOnClickListener(v -> finish());

        menu.setOnClickListener(this::popMenu);
        // The register check runs on every creation, including after recreation.
        Consultar_Corte();
    }

    public void popMenu(View v) {
        PopupMenu popup = new PopupMenu(ActivityCobrarCuenta.this, v);
        popup.getMenuInflater().inflate(R.menu.menu_cerrar_corte, popup.getMenu());

        Menu menu= popup.getMenu();

        // Each known item opens its dialog on the activity's fragment manager and returns true;
        // any other item returns false and is not consumed.
        popup.setOnMenuItemClickListener(item -> {
            int ide = item.getItemId();
            if (ide == R.id.cerrar_caja) {
                Bundle args = new Bundle();
                args.putString("titulo", "CERRAR CAJA");
                // The shared Caja dialog gets opc 2 and the CERRAR CAJA title here, while
                // Consultar_Corte passes opc 1 with ABRIR CAJA and the user name.
                args.putInt("opc", 2);
                Caja caja = new Caja();
                // A non-cancelable dialog cannot be dismissed with back or an outside tap.
                caja.setCancelable(false);
                caja.setArguments(args);
                caja.show(getSupportFragmentManager(), "Caja");
                return true;

            } else if (ide == R.id.fondos) {
                DialogAgregarFondos fondos = new DialogAgregarFondos();
                fondos.show(getSupportFragmentManager(), "dialog agregar fondos");
                return true;
            } else if (ide == R.id.retiros) {
                DialogRetirosTienda retiros = new DialogRetirosTienda();
                retiros.show(getSupportFragmentManager(), "ventana retirar efectivo");
                return true;
            } else if (ide == R.id.gastos) {
                DialogGastosTienda gastos = new DialogGastosTienda();
                gastos.show(getSupportFragmentManager(), "ventana realizar gasto");
                return true;
            } else if (ide == R.id.nomina) {
                DialogNomina nomina = new DialogNomina();
                nomina.show(getSupportFragmentManager(), "ventana registrar nomina");
                return true;
            }
            return false;
        });
        popup.show();
        // The popup is already showing when the OG request is sent, so the expenses item may be
        // removed while the menu is open.
        obtenerOG(menu);
    }
    @Override
    public void cantidadMercancia(double cantidad, String producto) {

    }

    @Override
    public void onBackPressed() {
        // From page 1, back returns to page 0; only page 0 closes the activity.
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
        } else if (pager.getCurrentItem() == 0)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check for a real exit excludes recreation such as rotation, so the printer manager's
        // display is set to ORDENA only when the screen is left.
        if(isFinishing())
            PrinterManager.getInstance().showDigital("ORDENA");
    }
    //METODOS --CONSULTAS--
    private void Consultar_Corte() {

        // Asks the server for usuario's register state. estado keeps the Estado of the last
        // Producto entry, and with no entries it keeps its previous value.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://pos-server.example/wbs/Consultar_CorteVoley.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final JSONArray obj = jsonObject.getJSONArray("Producto");
                        for (int i = 0; i < obj.length(); i++) {
                            final JSONObject vobjJsonObject = obj.getJSONObject(i);
                            estado = vobjJsonObject.getInt("Estado");
                        }

                        if (estado == 1) {
                            // The reply can arrive while the activity is finishing or already
                            // destroyed, and the prompt is then skipped.
                            if (!isFinishing() && !isDestroyed()) {
                                AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                                alerta.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                                        .setCancelable(false)
                                        .setPositiveButton("Si", (dialog, id) -> {
                                            Bundle args = new Bundle();
                                            args.putString("titulo", "ABRIR CAJA");
                                            args.putString("usuario", usuario);
                                            args.putInt("opc", 1);
                                            Caja caja = new Caja();
                                            caja.setCancelable(false);
                                            caja.setArguments(args);
                                            caja.show(getSupportFragmentManager(), "Caja");
                                        })
                                        .setNegativeButton("No", (dialog, id) -> {
                                            finish();
                                            dialog.cancel();
                                        });
                                AlertDialog dialogo = alerta.create();
                                dialogo.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("usuario", usuario);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);

    }
    /**
     * Fetches OG for usuario, basedatos and permiso; the last entry in the OG array wins, and with
     * no entries OG keeps its prior value.
     */
    private void obtenerOG(final Menu m) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://pos-server.example/wbs/Obtener_OG2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray array = jsonObject.getJSONArray("OG");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            OG = obj.getInt("OG");
                        }
                        if (OG == 1) {
                            // m is the menu of the popup that popMenu has just shown, so the item
                            // disappears from that popup.
                            m.removeItem(R.id.gastos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("usuario", usuario);
                params.put("basedatos", basedatos);
                params.put("permiso", permiso);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

}
