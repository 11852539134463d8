/*
 * Runs the store screen of a point-of-sale app: a three-page pager (catalog, cart, pay) fed by
 * product lists the server returns, a search bar that loads products by classification or
 * description, and a menu of cash-box dialogs. Product and classification lists come through
 * Volley requests whose responses rebuild the catalog grid. The cash-box check, quotation loading
 * and merchandise entries go through ObtenerWebService, which picks an HTTP call from a numeric
 * opcode and records the branch in its opc field for onPostExecute. Quotation rows are then turned
 * into cart rows on a background thread by CargaImagenes. Cart totals live in static fields of
 * RecyclerViewAdapter and the fragments, so limpiarcarrito and the quotation load both write them
 * directly.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Caja;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAgregarFondos;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogGastosTienda;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.DialogRetirosTienda;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.OrientationManager;
import com.selnebex.adminpos.Utils.Sunmi.PrinterManager;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTienda extends AppCompatActivity implements DialogTiendaCotizaciones.DialogTiendaCotizacionesListener, DialogAgregarMercancias.DialogAgregarMercanciasListener, Fragment_Pagar.Fragment_Pagar_Listener {
    private ImageButton bts, bth, btb;
    private Activity activity;
    private ObtenerWebService hiloconexion;
    private TextView titulo;
    /**
     * Endpoint for the cash-box state, sent with opcode 2 both at startup and when the
     * back-from-search button is pressed.
     */
    private final String Consulta_Corte = "https://www.posservicio.example/wbs/Consultar_Corte.php";
    private String usuario, seleccion, basedatos;
    /**
     * These views are public static so static code, such as limpiarcarrito, can reach them without
     * an activity instance; they hold whatever the most recent onCreate found.
     */
    public static Spinner spinner;
    public static EditText txtBuscar;
    public static TabLayout tabLayout;
    private ArrayAdapter<String> adapClasi;
    public static AppBarLayout appBarLayout;
    /**
     * Six index-aligned lists: entry i of each describes the same product. ObtenerWebService
     * opcodes 1 and 3 fill them, and CargaImagenes mode 1 reads them back by a shared index, so
     * all six must be cleared and appended together.
     */
    private final ArrayList<Integer> id_custom=new ArrayList<>();
    private final ArrayList<Integer> existencia_custom=new ArrayList<>();
    private final ArrayList<String> descripcion_custom=new ArrayList<>();
    private final ArrayList<String> precio_custom=new ArrayList<>();
    private final ArrayList<Double> iva_custom=new ArrayList<>();
    private final ArrayList<Double> ieps_custom=new ArrayList<>();
    /**
     * Index-aligned lists for the lines of one quotation, filled by opcode 4 and read both by the
     * totals loop in onPostExecute case 4 and by CargaImagenes mode 2.
     */
    private final ArrayList<Double> cantidadCotizacion = new ArrayList<>();
    private final ArrayList<Integer> idCotizacion = new ArrayList<>();
    private final ArrayList<String> precioCotizacion = new ArrayList<>();
    private final ArrayList<String> nombreCotizacion = new ArrayList<>();
    private final ArrayList<Double> iepsCotizacion = new ArrayList<>();
    private final ArrayList<Double> ivaCotizacion = new ArrayList<>();
    /**
     * Names and ids of classifications in the same order, so a position in spinClasificaciones is
     * also the index into clasiId that the classification request sends.
     */
    private final ArrayList<String> clasiNombre = new ArrayList<>();
    private final ArrayList<String> clasiId = new ArrayList<>();
    private RecyclerViewAdapter myAdapter1;
    /**
     * Cards shown in the catalog grid; not final because opcode 3 swaps in a fresh list instead of
     * clearing it.
     */
    private ArrayList<Catalogo> lstBook1 = new ArrayList<>();
    public static RelativeLayout RLContador;
    public static Spinner spinClasificaciones;
    /**
     * Two-state flag for the search button: true means the next press only reveals the search
     * controls, false means the next press runs the search.
     */
    private Boolean Clic=true;
    /**
     * Carried from the first step of a merchandise entry (opcode 12) to the second (opcode 13):
     * the quantity typed in the dialog and the entry id the server returned.
     */
    private String mercanciaCantidad, movimiento;
    public static ViewPager viewPager;
    public static ImageButton btncar;
    public static TextView tv_car;
    public static Vibrator v;
    /**
     * Selects what a CargaImagenes run builds: 1 for catalog cards, 2 for quotation cart rows; it
     * must be set before execute because the task reads it in both of its phases.
     */
    private  int imagenes;
    /**
     * Reads usuario and basedatos from the launching intent, which therefore must carry extras,
     * wires every button and spinner, and builds the three pager pages. It then starts the
     * cash-box check and the classification download; the classification spinner only gets an
     * adapter once that download answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Orientation is requested before super.onCreate so the activity is laid out once in the
        // orientation OrientationManager picks.
        setRequestedOrientation(OrientationManager.getOrientation());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tienda);
        activity = ActivityTienda.this;
        bts=findViewById(R.id.btnst);
        bth=findViewById(R.id.btnhome);
        btb=findViewById(R.id.btnbt);
        ImageButton btncerrar=findViewById(R.id.btncerrar);
        // Obtener usuario
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        spinner=findViewById(R.id.spinner_Buscart);
        btncar=findViewById(R.id.btncar);
        tv_car=findViewById(R.id.circulo);
        RLContador=findViewById(R.id.RLContador);
        txtBuscar =findViewById(R.id.txt_buscart);
        tabLayout=findViewById(R.id.tablayout_t);
        titulo=findViewById(R.id.tv_titulot);
        appBarLayout=findViewById(R.id.appbar_t);
        viewPager=findViewById(R.id.viewpager_t);
        spinClasificaciones=findViewById(R.id.clasificacion);
        ArrayList<String> opciones = new ArrayList<>();
        // The search handlers compare the selected item to these exact strings, and the spinner
        // listener relies on their order (0 is classification, 1 is description).
        opciones.add("1.Clasificacion");
        opciones.add("2.Descripcion");

        ArrayAdapter<String> ite= new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, opciones);
        spinner.setAdapter(ite);
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);



        btncerrar.setOnClickListener(this::showPopup);
        // Home leaves at once when the cart is empty; otherwise it asks first and, on yes, empties
        // the static cart state before leaving so the next store session starts with zero totals.
        bth.setOnClickListener(view -> {
            if(!Fragment_Carrito.lstCarrito.isEmpty()){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Se eliminará el carrito. \n¿Esta seguro de salir?")
                        .setCancelable(false)
                        .setPositiveButton("Si", (dialogInterface, i) -> {
                            limpiarcarrito();
                            // Calls the superclass back handling directly, because onBackPressed
                            // here would only move the pager back a page.
                            onSuperBackPressed();
                            finish();
                        })
                        .setNegativeButton("No", (dialogInterface, i) -> dialogInterface.cancel());
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                finish();
            }

        });
        // Leaves search mode: it shows the title and home button again, hides the search controls,
        // resets Clic so the search button starts over, and re-runs the cash-box check.
        btb.setOnClickListener(view -> {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(Consulta_Corte, "2", usuario);
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            txtBuscar.setVisibility(View.GONE);
            spinClasificaciones.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic=true;

        });
        // The keyboard action searches by description only when the field has text; returning true
        // consumes the action, while an empty field shows a warning and returns false so the
        // default action still runs.
        txtBuscar.setOnEditorActionListener((view, actionId, event) -> {
            if(!txtBuscar.getText().toString().isEmpty()){
                obtenerProductosporBusqueda(Herramientas.getTextET(txtBuscar));
                return true;
            }else{
                Snackbar.make(view, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            return false;
        });

        bts.setOnClickListener(view -> {
            // First press: swap the title bar for the search controls and arm the second press.
            if(Clic){

                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                RLContador.setVisibility(View.GONE);
                btncar.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic=false;
            }else{
                // Second press: run the search that matches the spinner choice.
                seleccion=spinner.getSelectedItem().toString();
                txtBuscar.setVisibility(View.VISIBLE);
                // An empty field is rejected only in description mode; a classification search
                // needs no text.
                if (txtBuscar.length() == 0 && seleccion.equals("2.Descripcion")) {
                    Snackbar.make(view, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    txtBuscar.requestFocus();
                }else{
                    if(seleccion.equals("1.Clasificacion")){

                        // clasiId must be non-empty because the classification request indexes it
                        // by the spinner position; the six product lists and the card list are
                        // emptied before the reload.
                        if(!clasiId.isEmpty()){
                            id_custom.clear(); descripcion_custom.clear(); precio_custom.clear(); iva_custom.clear();
                            ieps_custom.clear(); existencia_custom.clear(); lstBook1.clear();
                            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                            obtenerProductosporClasificacion();

                        }else{
                            Snackbar.make(view, "*No tiene clasificaciones", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    }else{
                        // The dialog is shown after the request is queued, which is safe because
                        // Volley delivers the response on the main thread only after this handler
                        // returns.
                        obtenerProductosporBusqueda(Herramientas.getTextET(txtBuscar));
                        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                    }

                }
                // The field is cleared after every second press, including the rejected
                // empty-description case.
                txtBuscar.setText("");

            }

        });
        // Page order matters: 0 is the catalog, 1 the cart and 2 the pay page, and both
        // onChangedTab and onBackPressed rely on these positions.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Fragment_Pagar nuevoFragmento1 = new Fragment_Pagar();
        // The pay fragment reports back through Fragment_Pagar_Listener, so it is registered on
        // this activity before being added.
        nuevoFragmento1.setFragment_Pagar_Listener(this);
        adapter.AddFragment(new Fragment_Catalogo(), "Catalogo");
        adapter.AddFragment(new Fragment_Carrito(), "Carrito");
        adapter.AddFragment(nuevoFragmento1, "Pagar");
        // With three pages and a limit of three, no page is destroyed when scrolled away, so the
        // static views of the other fragments that this class writes to stay in place.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The first tab is tinted here because the page-change listener only fires on later
        // selections, not for the page shown at start.
        tabLayout.getTabAt(0).setIcon(R.drawable.catalogo).getIcon().setTint(getResources().getColor(R.color.colorPrimary));
        tabLayout.getTabAt(1).setIcon(R.drawable.market);
        tabLayout.getTabAt(2).setIcon(R.drawable.pagar);

        // Both the counter bubble and the cart icon jump to the cart page.
        tv_car.setOnClickListener(view -> tabLayout.getTabAt(1).select());
        btncar.setOnClickListener(view -> tabLayout.getTabAt(1).select());

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {

                    onChangedTab(position);

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        // Position 0 (classification) shows the classification spinner and hides the text field
        // and search button; position 1 (description) does the reverse.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    txtBuscar.setVisibility(View.GONE);
                    spinClasificaciones.setVisibility(View.VISIBLE);
                    bts.setVisibility(View.GONE);
                }else {
                    spinClasificaciones.setVisibility(View.GONE);
                    txtBuscar.setVisibility(View.VISIBLE);
                    bts.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Choosing a classification reloads the catalog at once, clearing the product lists first
        // so the new response is not appended to the old one.
        spinClasificaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                id_custom.clear(); descripcion_custom.clear(); precio_custom.clear(); iva_custom.clear();
                ieps_custom.clear();existencia_custom.clear(); lstBook1.clear();
                DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
                obtenerProductosporClasificacion();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Startup work: check whether a cash box is open and fetch the classifications for the
        // spinner.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(Consulta_Corte, "2", usuario);
        obtenerClasificaciones();


    }

    /**
     * Tints the icon of the selected page with colorPrimary and the other two white; selecting the
     * cart page also forces the tab bar and app bar visible.
     */
    private void onChangedTab(int position) {
        switch (position){
            case 0: //pestaña a
                tabLayout.getTabAt(0).getIcon().setTint(this.getResources().getColor(R.color.colorPrimary));
                tabLayout.getTabAt(1).getIcon().setTint(this.getResources().getColor(R.color.colorBlanco));
                tabLayout.getTabAt(2).getIcon().setTint(this.getResources().getColor(R.color.colorBlanco));
                break;
            case 1: //pestaña b
                tabLayout.getTabAt(1).getIcon().setTint(this.getResources().getColor(R.color.colorPrimary));
                tabLayout.getTabAt(0).getIcon().setTint(this.getResources().getColor(R.color.colorBlanco));
                tabLayout.getTabAt(2).getIcon().setTint(this.getResources().getColor(R.color.colorBlanco));
                tabLayout.setVisibility(View.VISIBLE);
                appBarLayout.setVisibility(View.VISIBLE);
                break;
            case 2: //pestaña c
                tabLayout.getTabAt(2).getIcon().setTint(this.getResources().getColor(R.color.colorPrimary));
                tabLayout.getTabAt(1).getIcon().setTint(this.getResources().getColor(R.color.colorBlanco));
                tabLayout.getTabAt(0).getIcon().setTint(this.getResources().getColor(R.color.colorBlanco));
                break;
        }
    }
    /**
     * Opens the cash menu anchored on the pressed view; each handled item shows its own dialog and
     * returns true, while any other item returns false so the menu system can handle it.
     */
    public void showPopup(View v) {

        PopupMenu popup = new PopupMenu(activity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.caja, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.cerar) {
                Bundle args = new Bundle();
                args.putString("titulo", "CERRAR CAJA");
                // The Caja dialog takes a title and an opc argument; 2 is used here for closing,
                // and the cash-box check passes 1 with the user to open.
                args.putInt("opc",2);
                DialogFragment dialogo1 = new Caja();
                dialogo1.setCancelable(false);
                dialogo1.setArguments(args);
                dialogo1.show(getSupportFragmentManager(), "Caja");

                return true;
            }else if (itemId == R.id.cotizacion){
                DialogFragment dialogo1 = new DialogTiendaCotizaciones();
                dialogo1.show(getSupportFragmentManager(), "dialog lista cotizaiones");
                return true;
            }else if (itemId == R.id.fondos){
                    DialogFragment dialogo1 = new DialogAgregarFondos();
                    dialogo1.show(getSupportFragmentManager(), "dialog agregar fondos");
                return true;
            }else if(itemId == R.id.retiros){
                DialogFragment dialogo1 = new DialogRetirosTienda();
                dialogo1.show(getSupportFragmentManager(), "ventana retirar efectivo");
                return true;
            }else if(itemId == R.id.gastos){
                DialogFragment dialogo1 = new DialogGastosTienda();
                dialogo1.show(getSupportFragmentManager(), "ventana realizar gasto");
                return true;
            }
            return false;
        });

        popup.show();

    }
    /**
     * Resets every piece of static cart state to empty: the RecyclerViewAdapter counters and tax
     * and total sums, the cart list, and the labels and buttons on the cart, catalog and pay
     * pages. It dereferences static views of all three fragments, so it must only run after those
     * fragments have created their views.
     */
    public static void limpiarcarrito(){
        RecyclerViewAdapter.con = 0;
        Fragment_Carrito.lstCarrito.clear();
        Fragment_Carrito.myAdapter.notifyDataSetChanged();
        RecyclerViewAdapter.canti.clear();
        RecyclerViewAdapter.partida = 0;
        RecyclerViewAdapter.clic= 0;
        RecyclerViewAdapter.ieps = 0;
        RecyclerViewAdapter.iva = 0;
        RecyclerViewAdapter.total = 0;
        Fragment_Carrito.tvtotal.setText("SU CARRITO ESTA VACIO  ☹");
        Fragment_Catalogo.widget.setVisibility(View.GONE);

        Fragment_Pagar.efectivo = "";
        Fragment_Pagar.efectivoCal = "";
        Fragment_Pagar.cambio = 0;

        Fragment_Pagar.totalf.setText("$0,000.00");
        Fragment_Pagar.totale.setText("$00.00");
        Fragment_Pagar.cambio_f.setText("0,000.00");
        Fragment_Pagar.btnpagar.setEnabled(false);

        Fragment_Carrito.total.setVisibility(View.GONE);
        Fragment_Carrito.hr.setVisibility(View.GONE);
        RLContador.setVisibility(View.GONE);
        Fragment_Carrito.pagarCarrito.setVisibility(View.GONE);
    }
    /**
     * Back steps through the pager one page at a time (pay to cart, cart to catalog); only on the
     * catalog page does it ask to leave, and a yes clears the cart even when it is already empty.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1);
        } else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        }else if(viewPager.getCurrentItem() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Se eliminará el carrito. \n¿Esta seguro de salir?")
                    .setCancelable(false)
                    .setPositiveButton("Si", (dialogInterface, i) -> {
                    limpiarcarrito();
                    onSuperBackPressed();
                    })
                    .setNegativeButton("No", (dialogInterface, i) -> dialogInterface.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Gives the dialog callbacks access to the superclass back behaviour, which onBackPressed here
     * replaces with page stepping.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called by the quotations dialog with the chosen quotation id; it requests the quotation
     * lines with opcode 4. The progress dialog shown here stays up until CargaImagenes mode 2 has
     * added the rows to the cart.
     */
    @Override
    public void cotizacionId(String id) {
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        hiloconexion = new ObtenerWebService();
        // obtenemos el id cuando se selecciona la cotizacion y cargamos sus detalles
        hiloconexion.execute("https://www.posservicio.example/wbs/select_CotizacionDetalles.php","4",basedatos,id);
    }
    /**
     * Reloads the catalog for the current classification; like every classification request it
     * needs clasiId to be non-empty when the request body is built.
     */
    @Override
    public void Actualizar() {
        obtenerProductosporClasificacion();
    }

    /**
     * First step of a merchandise entry. The amount is the given quantity times the price of the
     * first cart row, so the cart must hold at least one row; for example, 3 units with a
     * first-row price that parses to 25.0 send an amount of 75.0. The quantity is kept in
     * mercanciaCantidad for the detail request that onPostExecute case 12 sends next.
     */
    @Override
    public void cantidadMercancia(double cantidad, String pro) {

        mercanciaCantidad = String.valueOf(cantidad);
        hiloconexion = new ObtenerWebService();
        double importe = cantidad * Herramientas.StringParseToDouble(Fragment_Carrito.lstCarrito.get(0).getPrecio());
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Opcode 12 posts the entry header; pro is sent as the Almacen field.
        hiloconexion.execute("https://www.posservicio.example/wbs/entradas_mercancia.php", "12", String.valueOf(importe), pro);

    }

    /**
     * Posts the search text and rebuilds the catalog grid from the comanda array in the response.
     * The card list is emptied right away, before the request returns, and the column count is
     * taken at call time from the current screen.
     */
    private void obtenerProductosporBusqueda(String busqueda) {
        lstBook1.clear();
        int spanCount = OrientationManager.calculateSpanCount(activity);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.posservicio.example/wbs/Select_Productos_Paquetes_Busqueda2.php",
                response -> {
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("comanda");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject producto = jsonArray.getJSONObject(i);
                            // A missing Tipo becomes "0", which selects the package image folder.
                            String tipo = producto.isNull("Tipo") ? "0" : producto.getString("Tipo");
                            // los productos tipo 1 tienen su imagen en img/, los paquetes en imgPaquete/
                            String carpeta = tipo.equals("1") ? "img/" : "imgPaquete/";
                            // Each null field falls back to an empty string or zero, so a partly
                            // filled row still yields a card.
                            lstBook1.add(new Catalogo(
                                    producto.isNull("Descripcion") ? "" : producto.getString("Descripcion"),
                                    producto.isNull("Producto") ? 0 : producto.getInt("Producto"),
                                    Herramientas.StringFormatterMoney(producto.isNull("Precio1") ? "" : producto.getString("Precio1")),
                                    "https://www.posservicio.example/" + carpeta + Admin_Menu.basedatos_aux + "-"
                                            + (producto.isNull("Producto") ? "0" : producto.getInt("Producto") + ".png"),
                                    producto.isNull("Ingredientes") ? 0 : producto.getInt("Ingredientes"),
                                    producto.isNull("Existencia") ? 0.0 : producto.getInt("Existencia"),
                                    tipo));
                        }
                    } catch (JSONException e) {
                        // On a parse error the cards built before the failure are kept, and the
                        // grid below is still rebuilt from them.
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                    }
                    myAdapter1 = new RecyclerViewAdapter(activity, lstBook1);
                    Fragment_Catalogo.myrv.setLayoutManager(new GridLayoutManager(activity, spanCount));
                    Fragment_Catalogo.myrv.setAdapter(myAdapter1);
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The database comes from Admin_Menu.basedatos_aux rather than the basedatos
                // extra, and only active products (activo 1) are asked for.
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("activo", "1");
                params.put("Busqueda", busqueda);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Same flow as the description search, but the request sends the id of the selected
     * classification; the grid is rebuilt with whatever rows parsed, or none after an error.
     */
    private void obtenerProductosporClasificacion() {
        lstBook1.clear();
        int spanCount = OrientationManager.calculateSpanCount(activity);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.posservicio.example/wbs/select_Productos_Paquetes_clasificaciones.php",
                response -> {
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("comanda");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject producto = jsonArray.getJSONObject(i);
                            String tipo = producto.isNull("Tipo") ? "0" : producto.getString("Tipo");
                            // los productos tipo 1 tienen su imagen en img/, los paquetes en imgPaquete/
                            String carpeta = tipo.equals("1") ? "img/" : "imgPaquete/";
                            lstBook1.add(new Catalogo(
                                    producto.isNull("Descripcion") ? "" : producto.getString("Descripcion"),
                                    producto.isNull("Producto") ? 0 : producto.getInt("Producto"),
                                    Herramientas.StringFormatterMoney(producto.isNull("Precio1") ? "" : producto.getString("Precio1")),
                                    "https://www.posservicio.example/" + carpeta + Admin_Menu.basedatos_aux + "-"
                                            + (producto.isNull("Producto") ? "0" : producto.getInt("Producto") + ".png"),
                                    producto.isNull("Ingredientes") ? 0 : producto.getInt("Ingredientes"),
                                    producto.isNull("Existencia") ? 0.0 : producto.getInt("Existencia"),
                                    tipo));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                    }
                    myAdapter1 = new RecyclerViewAdapter(activity, lstBook1);
                    Fragment_Catalogo.myrv.setLayoutManager(new GridLayoutManager(activity, spanCount));
                    Fragment_Catalogo.myrv.setAdapter(myAdapter1);
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "No hay resultados", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This endpoint takes the key BaseDatos, capitalised, unlike the search endpoint.
                // The classification id is read when Volley builds the request body, so it
                // reflects the spinner position at that moment.
                params.put("BaseDatos", Admin_Menu.basedatos_aux);
                params.put("clasificacion", clasiId.get(spinClasificaciones.getSelectedItemPosition()));
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Downloads the classifications with a GET and fills the two aligned lists. The spinner gets
     * an adapter only when at least one classification arrived; otherwise a toast says there are
     * none, and later classification searches are refused because clasiId stays empty.
     */
    private void obtenerClasificaciones() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        clasiNombre.clear();
        clasiId.clear();
        StringRequest request = new StringRequest(Request.Method.GET, "https://www.posservicio.example//wbs/select_clasificaciones.php?basedatos=" + Admin_Menu.basedatos_aux,
                response -> {
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Clasificaciones");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject clasificacion = jsonArray.getJSONObject(i);
                            // optString yields an empty string for a missing key, so a row without
                            // a name or id still keeps both lists the same length.
                            clasiNombre.add(clasificacion.optString("Descripcion"));
                            clasiId.add(clasificacion.optString("ID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissProgressDialog(activity);
                    if (!clasiId.isEmpty()) {
                        adapClasi = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, clasiNombre);
                        spinClasificaciones.setAdapter(adapClasi);
                    } else {
                        Toast.makeText(activity, "No cuenta con clasificaciones", Toast.LENGTH_SHORT).show();
                    }
                }, error -> DialogUtils.dismissProgressDialog(activity)) {
            @Override
            protected Map<String, String> getParams() {
                // A GET has no body, so the parameters travel in the query string of the URL
                // instead.
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Builds lists off the main thread and publishes them on it; the Bitmap type is not used, as
     * doInBackground always returns null. The mode comes from the outer imagenes field, and filas
     * belongs to each task instance, so every run starts with no rows.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        private final ArrayList<Carrito> filas = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * strings[0] is the image base URL; each image name is that base, the database name, a
         * dash and the product id with ".png".
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            switch (imagenes){
                case 1:
                    lstBook1.clear();
                    // Mode 1 turns the six aligned product lists into catalog cards, passing the
                    // list size as one of the constructor arguments.
                    for (int i = 0;i < id_custom.size(); i++){
                        String imagen = strings[0]+basedatos+"-"+String.valueOf(id_custom.get(i))+".png";
                        lstBook1.add(new Catalogo(descripcion_custom.get(i), id_custom.get(i), id_custom.size(), imagen, precio_custom.get(i), iva_custom.get(i),ieps_custom.get(i)));
                    }

                    break;
                case 2:
                    // Mode 2 makes one cart row per quotation line. The line amount is quantity
                    // times unit price, e.g. 2 × 58.00 gives "116.00" after formatting, and both
                    // price and amount are shown with a "$" prefix.
                    for(int i = 0; i<idCotizacion.size();i++){

                        String imagen = strings[0]+basedatos+"-"+String.valueOf(idCotizacion.get(i))+".png";
                        double precioU = Herramientas.StringParseToDouble(precioCotizacion.get(i));
                        String importe = Herramientas.StringFormatterMoney(cantidadCotizacion.get(i) * precioU);
                        // The rows are built here and inserted into the cart on the main thread.
                        filas.add(new Carrito(nombreCotizacion.get(i), "$" + precioCotizacion.get(i), cantidadCotizacion.get(i), imagen, "$"+importe,idCotizacion.get(i),ivaCotizacion.get(i),iepsCotizacion.get(i)));

                    }

                    break;
            }
            return null;
        }



        /**
         * Runs on the main thread. Mode 1 shows the cards in a grid of a fixed three columns,
         * unlike the Volley paths, which use OrientationManager.calculateSpanCount. Mode 2 puts
         * the rows into the cart list, which onPostExecute case 4 has emptied, so inserting at
         * index i keeps quotation order. Each row also adds its product id to canti and one to
         * partida, and the progress dialog from cotizacionId closes here.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            switch (imagenes){
                case 1:
                    myAdapter1 = new RecyclerViewAdapter(activity,lstBook1);
                    Fragment_Catalogo.myrv.setLayoutManager(new GridLayoutManager(activity,3));
                    Fragment_Catalogo.myrv.setAdapter(myAdapter1);
                    break;
                case 2:
                    for (int i = 0; i < filas.size(); i++) {
                        Fragment_Carrito.lstCarrito.add(i, filas.get(i));
                        RecyclerViewAdapter.canti.add(filas.get(i).getID());
                        RecyclerViewAdapter.partida++;
                    }
                    Fragment_Carrito.actualizarAdapter();
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Se cargo la cotizacion correctamente", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * One-shot task that runs the HTTP call chosen by params[1]. params[0] is always the URL, and
     * the remaining entries depend on the opcode. A new instance is made for each call, as
     * AsyncTask allows only one execute per instance, so opc and estado start at zero every time.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * opc is set only after a branch parsed its response, so an HTTP or JSON failure leaves it
         * at 0 and onPostExecute falls to its default branch; estado holds the box state read by
         * opcode 2.
         */
        int opc, estado;
        ArrayList<String> productos;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Each opcode has its own branch. Opcodes 1 to 4 and 12 return an empty string and report
         * through opc and the shared lists; opcode 13 returns the server message. A failed request
         * or a non-OK status also ends with an empty string.
         */
        @Override
        protected String doInBackground(String... params) {
            String urlConn = params[0];
            int urlParte = Integer.parseInt(params[1]);
            // Opcode 1: a plain GET whose Producto array refills the six aligned product lists,
            // with prices stored as "$" plus the formatted amount plus " mxn".
            if (urlParte == 1) {
                try {
                    URL url = new URL(urlConn);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) { //correcto
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject json = new JSONObject(result.toString());
                        JSONArray jsonArray = json.getJSONArray("Producto");
                        opc = 1;
                        productos = new ArrayList<>();

                        // The lists are cleared only after the response has parsed, so a failed
                        // request leaves the previous products in place.
                        id_custom.clear();descripcion_custom.clear();precio_custom.clear();iva_custom.clear();
                        ieps_custom.clear();existencia_custom.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            id_custom.add(jsonArray.getJSONObject(i).getInt("ID"));
                            descripcion_custom.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                            precio_custom.add("$" + Herramientas.StringFormatterMoney(jsonArray.getJSONObject(i).getDouble("Precio")) + " mxn");
                            iva_custom.add(jsonArray.getJSONObject(i).getDouble("IVA"));
                            ieps_custom.add(jsonArray.getJSONObject(i).getDouble("IEPS"));
                            existencia_custom.add(jsonArray.getJSONObject(i).getInt("Existencia"));

                        }


                        return "";
                    } else {
                        return "";
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissProgressDialog(activity);
                }

            } else {
                // Opcode 2: posts the user as JSON and reads the cash-box state; params[2] is the
                // user.
                if (Integer.parseInt(params[1]) == 2) {
                    try {
                        URL url = new URL(urlConn);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.connect();

                        JSONObject jsonParam = new JSONObject();

                        jsonParam.put("usuario", params[2]);



                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        writer.write(jsonParam.toString());
                        writer.flush();
                        writer.close();

                        int statuscode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();
                        if (statuscode == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            String line = "";
                            while ((line = bufferedReader.readLine()) != null) {
                                result.append(line);
                            }

                            JSONObject json = new JSONObject(result.toString());
                            //obtenemos el estado de la caja

                            JSONArray jsonArray2 = json.getJSONArray("Producto");
                            opc = 2;
                            for (int i = 0; i < jsonArray2.length(); i++) {

                                // When the array holds several rows, only the last Estado is kept.
                                estado = jsonArray2.getJSONObject(i).getInt("Estado");

                            }

                            myAdapter1 = new RecyclerViewAdapter(activity, lstBook1); // se manda a llamara al adaptador


                            return "";
                        } else {
                            return "";
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                    }

                } else {
                    // Opcode 3 expects seven params: URL, opcode, then opc, Descripcion, id, modo
                    // and basedatos, sent as JSON fields in that order. Its response refills the
                    // product lists as opcode 1 does, and it gives lstBook1 a new, empty list.
                    if (Integer.parseInt(params[1]) == 3) {
                        try {
                            URL url = new URL(urlConn);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setDoInput(true);
                            urlConnection.setDoOutput(true);
                            urlConnection.setUseCaches(false);
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            urlConnection.connect();

                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("opc", params[2]);
                            jsonParam.put("Descripcion", params[3]);
                            jsonParam.put("id", params[4]);
                            jsonParam.put("modo", params[5]);
                            jsonParam.put("basedatos", params[6]);

                            OutputStream os = urlConnection.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(
                                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
                            writer.write(jsonParam.toString());
                            writer.flush();
                            writer.close();

                            int statuscode = urlConnection.getResponseCode();
                            StringBuilder result = new StringBuilder();
                            if (statuscode == HttpURLConnection.HTTP_OK) {
                                BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                String line = "";
                                while ((line = bufferedReader.readLine()) != null) {
                                    result.append(line);
                                }

                                JSONObject json = new JSONObject(result.toString());
                                JSONArray jsonArray = json.getJSONArray("Producto");
                                lstBook1 = new ArrayList<>();
                                opc = 3;

                                id_custom.clear();descripcion_custom.clear();precio_custom.clear();iva_custom.clear();
                                ieps_custom.clear();existencia_custom.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    id_custom.add(jsonArray.getJSONObject(i).getInt("ID"));
                                    descripcion_custom.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                                    precio_custom.add("$" + Herramientas.StringFormatterMoney(jsonArray.getJSONObject(i).getDouble("Precio")) + " mxn");
                                    iva_custom.add(jsonArray.getJSONObject(i).getDouble("IVA"));
                                    ieps_custom.add(jsonArray.getJSONObject(i).getDouble("IEPS"));
                                    existencia_custom.add(jsonArray.getJSONObject(i).getInt("Existencia"));

                                }



                                return "";
                            } else {
                                return "";
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            DialogUtils.dismissProgressDialog(activity);
                        }

                    }else{
                        // Opcode 4: params[2] is the database and params[3] the quotation id; each
                        // row of the Cotizacion array adds one entry to all six quotation lists,
                        // keeping them aligned.
                        if (Integer.parseInt(params[1]) == 4) {
                            try {

                                URL url = new URL(urlConn);
                                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setDoInput(true);
                                urlConnection.setDoOutput(true);
                                urlConnection.setUseCaches(false);
                                urlConnection.setRequestProperty("Content-Type", "application/json");
                                urlConnection.setRequestProperty("Accept", "application/json");
                                urlConnection.connect();

                                JSONObject jsonParam = new JSONObject();
                                jsonParam.put("basedatos", params[2]);
                                jsonParam.put("cotizacion",params[3]);


                                OutputStream os = urlConnection.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                                writer.write(jsonParam.toString());
                                writer.flush();
                                writer.close();

                                int statuscode = urlConnection.getResponseCode();
                                StringBuilder result = new StringBuilder();
                                if (statuscode == HttpURLConnection.HTTP_OK) {
                                    BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                    String line = "";
                                    while ((line = bufferedReader.readLine()) != null) {
                                        result.append(line);
                                    }

                                    JSONObject json = new JSONObject(result.toString());
                                    JSONArray jsonArray = json.getJSONArray("Cotizacion");

                                    //limpiamos lisas
                                    cantidadCotizacion.clear();
                                    idCotizacion.clear();
                                    precioCotizacion.clear();
                                    nombreCotizacion.clear();
                                    iepsCotizacion.clear();
                                    ivaCotizacion.clear();

                                    for(int i = 0; i < jsonArray.length(); i++){
                                        cantidadCotizacion.add(jsonArray.getJSONObject(i).getDouble("Cantidad"));
                                        idCotizacion.add(jsonArray.getJSONObject(i).getInt("Producto"));
                                        // Importe is kept as text and later used as the unit
                                        // price: the totals loop and CargaImagenes both multiply
                                        // it by Cantidad.
                                        precioCotizacion.add(jsonArray.getJSONObject(i).getString("Importe"));
                                        nombreCotizacion.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                                        iepsCotizacion.add(jsonArray.getJSONObject(i).getDouble("IEPS"));
                                        ivaCotizacion.add(jsonArray.getJSONObject(i).getDouble("IVA"));
                                    }
                                    opc=4;
                                    return "";
                                } else {
                                    return "";
                                }
                            }catch (IOException | JSONException e) {
                                e.printStackTrace();
                                DialogUtils.dismissProgressDialog(activity);
                            }
                        }else if(Integer.parseInt(params[1]) == 12){
                            try {
                                URL url = new URL(urlConn);
                                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setDoInput(true);
                                urlConnection.setDoOutput(true);
                                urlConnection.setUseCaches(false);
                                urlConnection.setRequestProperty("Content-Type", "application/json");
                                urlConnection.setRequestProperty("Accept", "application/json");
                                urlConnection.connect();

                                JSONObject jsonParam = new JSONObject();
                                jsonParam.put("Movimiento","0");
                                jsonParam.put("Usuario",usuario);
                                jsonParam.put("Observaciones","Se añadio desde la tienda "+usuario);
                                jsonParam.put("Proveedor","0");
                                jsonParam.put("Importe",params[2]);
                                jsonParam.put("Almacen",params[3]);
                                jsonParam.put("basedatos", basedatos);

                                OutputStream os = urlConnection.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                                writer.write(jsonParam.toString());
                                writer.flush();
                                writer.close();

                                int statuscode = urlConnection.getResponseCode();
                                StringBuilder result = new StringBuilder();
                                if (statuscode == HttpURLConnection.HTTP_OK) {
                                    BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                    String line;
                                    while ((line = bufferedReader.readLine()) != null) {
                                        result.append(line);
                                    }

                                    JSONObject json = new JSONObject(result.toString());
                                    JSONArray response = json.getJSONArray("entrada");
                                    for(int i = 0; i<response.length(); i++){
                                        movimiento = response.getJSONObject(i).getString("ID");
                                    }

                                    opc = 12;
                                    // On a non-OK status this branch has no return of its own and
                                    // ends at the empty string at the bottom with opc still 0, so
                                    // onPostExecute only closes the dialog.
                                    return "";
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                DialogUtils.dismissProgressDialog(activity);
                            }
                        }else{
                            // Opcode 13: posts one entry detail (movement id, product, amount,
                            // quantity) and returns the last Mensaje from the edetalle array,
                            // which is the only non-empty result any branch can give.
                            if (Integer.parseInt(params[1]) == 13){
                                String mensaje = "";
                                try {
                                    URL url = new URL(urlConn);
                                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                    urlConnection.setDoInput(true);
                                    urlConnection.setDoOutput(true);
                                    urlConnection.setUseCaches(false);
                                    urlConnection.setRequestProperty("Content-Type", "application/json");
                                    urlConnection.setRequestProperty("Accept", "application/json");
                                    urlConnection.connect();

                                    JSONObject jsonParam = new JSONObject();
                                    jsonParam.put("Movimiento", params[2]);
                                    jsonParam.put("Producto",params[3]);
                                    jsonParam.put("Importe", params[4]);
                                    jsonParam.put("Cantidad",params[5]);
                                    jsonParam.put("basedatos", basedatos);

                                    OutputStream os = urlConnection.getOutputStream();
                                    BufferedWriter writer = new BufferedWriter(
                                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                                    writer.write(jsonParam.toString());
                                    writer.flush();
                                    writer.close();

                                    int statuscode = urlConnection.getResponseCode();
                                    StringBuilder result = new StringBuilder();
                                    if (statuscode == HttpURLConnection.HTTP_OK) {
                                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                        String line;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            result.append(line);
                                        }

                                        JSONObject json = new JSONObject(result.toString());
                                        JSONArray response = json.getJSONArray("edetalle");
                                        for (int i=0; i<response.length(); i++){
                                            mensaje = response.getJSONObject(i).getString("Mensaje");
                                        }
                                        opc = 13;
                                        return mensaje;
                                    }
                                } catch (IOException | JSONException e){
                                    e.printStackTrace();
                                    DialogUtils.dismissProgressDialog(activity);
                                    // A failed detail request returns whatever message was read so
                                    // far, which is empty at that point, so the user sees no
                                    // message.
                                    return mensaje;
                                }
                            }else{
                                return null;
                            }
                        }
                    }
                }
            }

            // Reached when a branch neither returned nor threw, such as a non-OK status in opcode
            // 12 or 13.
            return "";
        }

        /**
         * Runs on the main thread. A non-empty result can only come from opcode 13 and is shown as
         * a toast, with "200" read as success. An empty result is routed by opc. An empty message
         * from opcode 13 still has opc 13, which matches no case and falls to default, so that
         * path only closes the dialog.
         */
        @Override
        protected void onPostExecute(String s) {
            if(!s.isEmpty()) { // mensaje devuelto por el servicio
                DialogUtils.dismissProgressDialog(activity);
                if(s.equals("200")){
                    Toast.makeText(activity, "Se agrego la mercancia", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(activity,s, Toast.LENGTH_SHORT).show();
                }
            }else{
                switch (opc){
                    case 1: // cargamos imagenes pra catalogo
                        // Catalog cards are built by CargaImagenes mode 1 from the lists that
                        // opcode 1 just filled.
                        imagenes = 1;
                        CargaImagenes lista = new CargaImagenes();
                        lista.execute("https://www.posservicio.example/img/");
                        DialogUtils.dismissProgressDialog(activity);
                        break;
                    case 2: // verificamos si hay caja abierta
                        // Per the dialog text, estado 1 means no box is open; yes opens the Caja
                        // dialog in open mode with the user, while no clears the cart and closes
                        // the store. Any other estado leaves the screen as it is.
                        if(estado == 1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                                    .setCancelable(false)
                                    .setPositiveButton("Si", (dialogInterface, i) -> {
                                        Bundle args = new Bundle();
                                        args.putString("titulo", "ABRIR CAJA");
                                        args.putString("usuario", usuario);
                                        args.putInt("opc",1);
                                        DialogFragment dialogo1 = new Caja();
                                        dialogo1.setArguments(args);
                                        dialogo1.show(getSupportFragmentManager(), "Caja");

                                    })
                                    .setNegativeButton("No", (dialogInterface, i) -> {
                                        limpiarcarrito();
                                        ActivityTienda.this.finish();dialogInterface.cancel();
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                        break;
                    case 4:

                        // Loading a quotation replaces the cart: counters, tax sums and the cart
                        // list are reset before the quotation totals are added up.
                        RecyclerViewAdapter.ieps = 0;
                        RecyclerViewAdapter.iva = 0;
                        RecyclerViewAdapter.clic = 0;
                        Fragment_Carrito.lstCarrito.clear();
                        RecyclerViewAdapter.canti.clear();
                        RecyclerViewAdapter.partida = 0;

                        int p;
                        double total = 0;
                        for(p = 0; p<idCotizacion.size();p++){
                            double aux = cantidadCotizacion.get(p);
                            // The item counter adds quantities cast to int, so a fractional
                            // quantity counts only its whole part: 2.5 units add 2.
                            RecyclerViewAdapter.clic = RecyclerViewAdapter.clic + (int)aux;
                            total = total + (aux*Herramientas.StringParseToDouble(precioCotizacion.get(p)));
                            // The price includes IVA: both taxes are taken on the line amount
                            // without it. For example, 2 × 58.00 = 116.00, then at an IVA of 0.16
                            // 116.00 / 1.16 = 100.00, which adds 16.00 of IVA and, at an IEPS of
                            // 0.08, 8.00 of IEPS.
                            double base = (aux*Herramientas.StringParseToDouble(precioCotizacion.get(p)))/(1+ivaCotizacion.get(p));
                            RecyclerViewAdapter.iva = RecyclerViewAdapter.iva + base*ivaCotizacion.get(p);
                            RecyclerViewAdapter.ieps = RecyclerViewAdapter.ieps + base*iepsCotizacion.get(p);
                        }
                        // After the loop p equals the number of quotation lines, which becomes the
                        // row counter.
                        RecyclerViewAdapter.con = p;
                        RecyclerViewAdapter.total = total;
                        Fragment_Carrito.tvtotal.setText("TOTAL:");
                        Fragment_Carrito.hr.setVisibility(View.VISIBLE);
                        RLContador.setVisibility(View.VISIBLE);

                        // Both animations grow the view slightly over 200 ms: anim by 5% on both
                        // axes for the counter bubble, anim1 by 3% wide and 5% tall for the
                        // catalog pay label.
                        Interpolator overshootInterpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.fast_out_slow_in);
                        ScaleAnimation anim = new ScaleAnimation(1,1.05f,1,1.05f);
                        anim.setInterpolator(overshootInterpolator);
                        anim.setDuration( 200L);

                        ScaleAnimation anim1 = new ScaleAnimation(1,1.03f,1,1.05f);
                        anim1.setInterpolator(overshootInterpolator);
                        anim1.setDuration( 200L);

                        tv_car.startAnimation(anim);
                        tv_car.setText(RecyclerViewAdapter.clic+"");
                        Fragment_Catalogo.widget.setVisibility(View.VISIBLE);
                        Fragment_Catalogo.widget.startAnimation(anim1);
                        Fragment_Catalogo.widget.setText("Pagar $" + Herramientas.StringFormatterMoney(RecyclerViewAdapter.total)+" mxn");
                        Fragment_Carrito.pagarCarrito.setVisibility(View.VISIBLE);
                        Fragment_Carrito.pagarCarrito.setText("Pagar $" + Herramientas.StringFormatterMoney(RecyclerViewAdapter.total)+" mxn");

                        Fragment_Pagar.totalf.setText("$" + Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));
                        Fragment_Carrito.total.setText("$"+ Herramientas.StringFormatterMoney(RecyclerViewAdapter.total));

                        // The cart rows themselves are added by CargaImagenes mode 2, which also
                        // closes the progress dialog; the totals above are already on screen
                        // before they appear.
                        imagenes = 2;
                        CargaImagenes entrar1 = new CargaImagenes();
                        entrar1.execute("https://www.posservicio.example/img/");


                        break;
                    case 12:

                        // registramos el detalle de la entrada de mercancia
                        ObtenerWebService detalle = new ObtenerWebService();
                        // The price shown on the first cart row loses its "$", spaces and "mxn",
                        // so "$25.00 mxn" becomes "25.00" before it is sent.
                        String precio =Fragment_Carrito.lstCarrito.get(0).getPrecio().replace("$","").replace(" ","").replace("mxn","");
                        String productoId = String.valueOf(Fragment_Carrito.lstCarrito.get(0).getID());
                        // The second step of the merchandise entry uses the movement id from
                        // opcode 12 and the quantity saved by cantidadMercancia; the progress
                        // dialog stays up until its result arrives.
                        detalle.execute("https://www.posservicio.example/wbs/entrada_mDetalles.php", "13", movimiento, productoId, precio, mercanciaCantidad);
                        break;
                    default:
                        // Reached when opc is still 0 after a failure, or holds 3 or 13, which
                        // have no case of their own; it only closes the progress dialog.
                        DialogUtils.dismissProgressDialog(activity);
                        break;
                }
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String aVoid) {
            super.onCancelled(aVoid);
        }
    }

    /**
     * Only when the activity is really finishing, not being recreated after a configuration
     * change, the printer manager's showDigital is called with "ORDENA".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            PrinterManager printerManager = PrinterManager.getInstance();
            printerManager.showDigital("ORDENA");
        }
    }
}
