/*
 * Main menu activity shown after login. It copies the session from the launching intent into
 * public static fields that other screens read, then builds a side drawer and three horizontal
 * shortcut rows. Tapping a section in the first row refills the second row with that section's
 * screens through pantallasDe. Tapping a screen, a general shortcut or a drawer item goes through
 * abrir, which matches the visible title against string resources and starts that activity with
 * the session extras. Alongside this, robots and then each robot's scene points load
 * asynchronously into the static modeloRobot list.
 */
package com.selnebex.adminpos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selnebex.adminpos.ApartadoAtencionAlCliente.ActivitySoporte;
import com.selnebex.adminpos.ApartadoAtencionAlCliente.CentroNotificaciones.ActivityCentroNotificaciones;
import com.selnebex.adminpos.ApartadoMiCuenta.ActivityCambiarContrasena;
import com.selnebex.adminpos.ApartadoMiCuenta.ActivityCambiarNombreUsuario;
import com.selnebex.adminpos.ApartadoWhatsapp.ActivityWhatsapp;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.ActivityAsignarCocineros;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.ActivityConfigurarCocina;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarAreas.ActivityAgregarAreas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarBuffet.ActivityAgregarBuffet;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarCocinas.ActivityAgregarCocinas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes.ActivityAgregarIngredientes;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMedidas.ActivityAgregarMedidas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarMesas.ActivityAgregarMesas;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarRepartos.ActivityAgregarRepartos;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.MercadoPago.ActivityMercadoPago;
import com.selnebex.adminpos.ApartadoConfigurarRestaurante.MovimientosIngredientes.Activity_MovimientosIngredientes;
import com.selnebex.adminpos.ApartadoInventario.EntradasMercancia.ActivityEntradaMercancia;
import com.selnebex.adminpos.ApartadoInventario.TraspasoAlmacen.ActivityTraspasoAlmacen;
import com.selnebex.adminpos.ApartadoTienda.ActivityAbonos;
import com.selnebex.adminpos.ApartadoTienda.ActivityDevoluciones;
import com.selnebex.adminpos.ApartadoTienda.CancelarVenta.ActivityCancelarVenta;
import com.selnebex.adminpos.ApartadoTienda.Cotizaciones.Activity_Cotizaciones;
import com.selnebex.adminpos.ApartadoTienda.CotizacionesOLD.ActivityVistaCotizaciones;
import com.selnebex.adminpos.ApartadoTienda.VisitarCliente.ActivityVisitarCliente;
import com.selnebex.adminpos.ApartadoTienda.Tienda.ActivityTienda;
import com.selnebex.adminpos.ApartadoMiNegocio.ActivityConfiguracionCorreo;
import com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarImpresora.ActivityConfigurarImpresora;
import com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarMiNegocio.ActivityConfigurarMiNegocio;
import com.selnebex.adminpos.ApartadoMiNegocio.EditarDatosEmpresa.ActivityEditarDatosEmpresas;
import com.selnebex.adminpos.ApartadoMiNegocio.GestionSubcuentas.ActivityGestionSubcuentas;
import com.selnebex.adminpos.ApartadoMiPaginaWeb.ActivityDatosWeb;
import com.selnebex.adminpos.ApartadoRegistro.ActivityGastos;
import com.selnebex.adminpos.ApartadoRegistro.Almacenes.ActivityAlmacen;
import com.selnebex.adminpos.ApartadoRegistro.Clasificaciones.ActivityClasificaciones;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ActivityMarcas;
import com.selnebex.adminpos.ApartadoRegistro.Modificadores.ActivityObservaciones;
import com.selnebex.adminpos.ApartadoReportes.ActivityDevolucionesRealizadas;
import com.selnebex.adminpos.ApartadoRegistro.Personal.ActivityPersonal;
import com.selnebex.adminpos.ApartadoRegistro.Clientes.ActivityClientes;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.ActivityProveedores;
import com.selnebex.adminpos.ApartadoReportes.ActivityEntradasMercancia;
import com.selnebex.adminpos.ApartadoReportes.ActivityEstadoCuentaClientes;
import com.selnebex.adminpos.ApartadoReportes.ActivityTicketsVenta;
import com.selnebex.adminpos.ApartadoReportes.CancelacionesRealizadas.ActivityCancelacionesRealizadas;
import com.selnebex.adminpos.ApartadoReportes.CortesCaja.ActivityCortesCaja;
import com.selnebex.adminpos.ApartadoReportes.ReporteUtilidades.ActivityReporteUtilidades;
import com.selnebex.adminpos.ApartadoReportes.ActivityTopVentas;
import com.selnebex.adminpos.ApartadoReportes.ConsultaProductosVendidos.ActivityConsultaProductosVendidos;
import com.selnebex.adminpos.ApartadoReportes.FacturaGlobal.ActivityFacturaGlobal;
import com.selnebex.adminpos.ApartadoReportes.GastosAbonosRealizados.ActivityGastosAbonosRealizados;
import com.selnebex.adminpos.ApartadoReportes.ReporteAbonos.ActivityReporteAbonos;
import com.selnebex.adminpos.ApartadoReportes.ReporteCortes.ActivityReporteCortes;
import com.selnebex.adminpos.ApartadoReportes.ReporteExistencia.ActivityReporteExistencia;
import com.selnebex.adminpos.ApartadoReportes.ReporteNomina.ActivityReporteNomina;
import com.selnebex.adminpos.ApartadoReportes.ReportePorHoras.ActivityReportePorHoras;
import com.selnebex.adminpos.ApartadoRestaurante.AdministrarCambios.ActivityAdministrarCambios;
import com.selnebex.adminpos.ApartadoRestaurante.CambiarBuffet.ActivityCambiarBuffet;
import com.selnebex.adminpos.ApartadoRestaurante.CancelarPartidas.ActivityCancelarPartidas;
import com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.ActivityCobrarCuenta;
import com.selnebex.adminpos.ApartadoRestaurante.ComandaBuffet.ActivityCrearComandaBuffet;
import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.ActivityCrearComanda;
import com.selnebex.adminpos.ApartadoRestaurante.CuentasPendientes.ActivityCuentasPendientes;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.ActivityComandaReparto;
import com.selnebex.adminpos.ApartadoRestaurante.ImprimirCuenta.ActivityImprimirCuenta;
import com.selnebex.adminpos.ApartadoRestaurante.MonitorArmado.ActivityMonitorArmado;
import com.selnebex.adminpos.ApartadoRestaurante.MonitorCocina.ActivityMonitorCocina;
import com.selnebex.adminpos.ApartadoRestaurante.MonitorComandas.ActivityMonitorComandas;
import com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto.ActivityMonitorReparto;
import com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto.ModeloRobot;
import com.selnebex.adminpos.ApartadoRestaurante.PedidosPorMesa.ActivityPedidosPorMesa;
import com.selnebex.adminpos.Kiosco.ActivityKiosco;
import com.selnebex.adminpos.Login.login;
import com.selnebex.adminpos.Menu.ActivityEditarPerfilSubCuenta;
import com.selnebex.adminpos.Menu.AdaptadorAccesosDirectosPrincipales;
import com.selnebex.adminpos.Menu.AdaptadorAccesosDirectosPrincipales2;
import com.selnebex.adminpos.Menu.AdaptadorAccesosDirectosSecundarios;
import com.selnebex.adminpos.Menu.ModeloAccesos;
import com.selnebex.adminpos.Menu.Keenon.KeenonStatus;
import com.selnebex.adminpos.Menu.Keenon.ModeloRobotPoint;
import com.selnebex.adminpos.ApartadoRestaurante.MonitorReparto.ModeloRobotStatus;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Utils.VolleySingleton;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.HashMap;
import java.util.Map;

import java.util.ArrayList;

/**
 * Acts as the listener for the drawer and for all three shortcut adapters. Every route except a
 * section tap ends in abrir, so a title string is the single key that links a tile or menu item to
 * its screen.
 */
public class Admin_Menu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AdaptadorAccesosDirectosPrincipales.OnNoteListener, AdaptadorAccesosDirectosPrincipales2.OnNoteListener,
        AdaptadorAccesosDirectosSecundarios.OnNoteListener {

    // Datos de la sesión que leen las demás pantallas
    public static String usuario_aux, basedatos_aux, permiso_aux, Password, KeenonStoreID, infoTokenAPPNotification;
    /**
     * Set in onCreate to the newest menu instance, so other code can reach it statically. Nothing
     * in this class resets it to null.
     */
    public static Activity activity;
    /**
     * Public and static so other screens can read the robots. cargarRobots clears and refills it
     * on each onCreate, and each robot's point list fills later through its own request, so a
     * reader may find robots whose points are still empty.
     */
    public static ArrayList<ModeloRobot> modeloRobot = new ArrayList<>();

    /**
     * Section tiles of the first row. Their order fixes the adapter positions, and position 0 is
     * the section shown at start.
     */
    private final ArrayList<ModeloAccesos> principales = new ArrayList<>();
    /**
     * Screens of the currently chosen section. onClickPrincipales rebuilds this list in place on
     * every section tap.
     */
    private final ArrayList<ModeloAccesos> principales2 = new ArrayList<>();
    /**
     * Fixed general shortcuts. Their titles must equal strings that abrir recognises, or tapping
     * them does nothing.
     */
    private final ArrayList<ModeloAccesos> secundarios = new ArrayList<>();
    /**
     * Kept as a field so onClickPrincipales can notify it after refilling principales2.
     */
    private AdaptadorAccesosDirectosPrincipales2 adaptadorPrincipales2;
    private DrawerLayout drawer;
    /**
     * True for a subaccount login. It selects which extra keys hold the database and permission,
     * shows the edit-profile button and sets the account type sent by miCuenta.
     */
    private boolean cuentaSecundaria;
    /**
     * Only assigned for subaccounts, and it stays null for the main account. It is handed to the
     * profile editor.
     */
    private String idUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin__menu);
        // Assigned before the kiosk redirect, so even a menu that finishes at once becomes the
        // static activity.
        activity = this;

        // The launching intent must carry extras, because the next lines dereference them
        // directly.
        Bundle extras = getIntent().getExtras();
        usuario_aux = extras.getString("usuario");
        Password = extras.getString("Password");
        KeenonStoreID = extras.getString("KeenonStore");
        // getBoolean returns false when "Cuenta" is absent, so an intent without the flag is
        // handled as the main account.
        cuentaSecundaria = extras.getBoolean("Cuenta");
        // Subaccounts send the database and permission under different keys from the main account.
        // Both branches end with the same static fields, so later code does not need to care which
        // kind logged in.
        if (cuentaSecundaria) {
            idUsuario = extras.getString("id_usuario");
            basedatos_aux = extras.getString("basedatosEmp");
            permiso_aux = extras.getString("permisoUs");
        } else {
            basedatos_aux = extras.getString("basedatos");
            permiso_aux = extras.getString("permiso");
        }
        // Una cuenta de kiosco (subcuenta vinculada con permiso 6) va directo al kiosco
        if (cuentaSecundaria && "6".equals(permiso_aux) && "1".equals(extras.getString("vinculado"))) {
            // finish drops this menu from the back stack, and the return skips all view setup
            // below. In that case no drawer, shortcut rows or robot loading exist for this
            // instance.
            startActivity(new Intent(this, ActivityKiosco.class));
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer. syncState after registering the
        // listener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Cabecera del menú lateral
        View cabecera = navigationView.getHeaderView(0);
        TextView tvusuario = cabecera.findViewById(R.id.tvusuario);
        TextView textocirculoyo = cabecera.findViewById(R.id.textocirculoyo);
        TextView txtPermiso = cabecera.findViewById(R.id.txtPermiso);
        tvusuario.setText(usuario_aux);
        // The avatar circle shows the upper-cased first letter of the user name. A null or empty
        // name gives a blank circle instead of a substring failure.
        textocirculoyo.setText(usuario_aux == null || usuario_aux.isEmpty() ? "" : usuario_aux.substring(0, 1).toUpperCase());
        txtPermiso.setText(cuentaSecundaria ? "Subcuenta" : "Administrador");
        cabecera.findViewById(R.id.cerrarsesion).setOnClickListener(v -> cerrarSesion());
        cabecera.findViewById(R.id.btn_EditarPerfil).setVisibility(cuentaSecundaria ? View.VISIBLE : View.GONE);
        // The key "usuario" carries idUsuario here, not the user name that abrir sends under the
        // same key.
        cabecera.findViewById(R.id.btn_EditarPerfil).setOnClickListener(v -> startActivity(new Intent(this, ActivityEditarPerfilSubCuenta.class).putExtra("usuario", idUsuario)));

        // The token arrives asynchronously. Until the task completes, and whenever it fails,
        // infoTokenAPPNotification keeps its previous value, which is null on a first run.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                infoTokenAPPNotification = task.getResult();
            }
        });

        // Accesos directos: secciones, pantallas de la sección elegida y accesos generales
        principales.add(new ModeloAccesos(getString(R.string.Registro), R.drawable.lista));
        principales.add(new ModeloAccesos(getString(R.string.Inventario), R.drawable.almacen));
        principales.add(new ModeloAccesos(getString(R.string.Tienda), R.drawable.tienda));
        principales.add(new ModeloAccesos(getString(R.string.Restaurante), R.drawable.comanda));
        principales.add(new ModeloAccesos(getString(R.string.ConfigurarRestaurante), R.drawable.chef));
        principales.add(new ModeloAccesos(getString(R.string.MiNegocio), R.drawable.negocio));
        principales.add(new ModeloAccesos(getString(R.string.MiPaginaWeb), R.drawable.web1));
        principales.add(new ModeloAccesos(getString(R.string.Reportes), R.drawable.grafico));
        principales.add(new ModeloAccesos(getString(R.string.MiCuenta), R.drawable.persona2));
        // This title is also listed under MiNegocio, so both tiles open the same configuration
        // screen through abrir.
        secundarios.add(new ModeloAccesos(getString(R.string.ConfigurarImpresora), R.drawable.impresora));
        secundarios.add(new ModeloAccesos(getString(R.string.CentroDeNotificaciones), R.drawable.notificacion));
        secundarios.add(new ModeloAccesos(getString(R.string.Soporte), R.drawable.ayuda));

        RecyclerView recyclerPrincipales = findViewById(R.id.recyclerAccesosPrincipales);
        RecyclerView recyclerPrincipales2 = findViewById(R.id.recyclerAccesosPrincipales2);
        RecyclerView recyclerSecundarios = findViewById(R.id.recyclerAccesosSecundarios);
        recyclerPrincipales.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerPrincipales2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerSecundarios.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapters receive this activity as their click listener and report only a position,
        // which the callbacks below resolve against these same lists.
        recyclerPrincipales.setAdapter(new AdaptadorAccesosDirectosPrincipales(principales, this));
        // This must be assigned before onClickPrincipales(0) runs, because that call notifies it.
        adaptadorPrincipales2 = new AdaptadorAccesosDirectosPrincipales2(principales2, this);
        recyclerPrincipales2.setAdapter(adaptadorPrincipales2);
        recyclerSecundarios.setAdapter(new AdaptadorAccesosDirectosSecundarios(secundarios, this));
        // Simulates a tap on the first section so the second row is not empty when the menu first
        // appears.
        onClickPrincipales(0);
        // Runs last and does not block. The menu is usable while the robot data is still loading.
        cargarRobots();
    }

    // Robots de la tienda Keenon con los puntos de su escena (el monitor de reparto los envía a la mesa)
    private void cargarRobots() {
        // Cleared first so a recreated menu does not append to robots from an earlier load. It is
        // cleared even when no store ID exists, which leaves the list empty.
        modeloRobot.clear();
        if (KeenonStoreID == null || KeenonStoreID.isEmpty()) return;
        // Posts the store ID as a form parameter through the shared Volley queue. The response is
        // handled on the main thread by Volley's default delivery.
        VolleySingleton.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.POST,
                "https://facturacion.tiendas-demo.example/keenon/obtenerrobots.php", response -> {
            try {
                // Each element must contain robot_list_data and robot_status_data.data. A missing
                // object throws inside the single try around the loop, so robots already added
                // stay and the rest are skipped.
                JSONArray robots = new JSONArray(response);
                for (int i = 0; i < robots.length(); i++) {
                    JSONObject robot = robots.getJSONObject(i).getJSONObject("robot_list_data");
                    JSONObject estado = robots.getJSONObject(i).getJSONObject("robot_status_data").getJSONObject("data");
                    // optString gives "" and optInt gives 0 for absent fields, while canBeCalled
                    // defaults to the text "false". The point list starts empty and is filled by
                    // cargarPuntos.
                    ModeloRobot modelo = new ModeloRobot(robot.optString("robotId"), robot.optString("robotCode"), robot.optString("mftCode"),
                            robot.optString("robotName"), robot.optString("robotModel"), robot.optString("appVersion"), robot.optString("city"),
                            robot.optInt("onlineStatus"), robot.optInt("power"), robot.optInt("onlineType"),
                            new ModeloRobotStatus(estado.optString("sceneCode"), estado.optString("sceneName"),
                                    estado.optString("chargeStatus"), estado.optString("canBeCalled", "false")), new ArrayList<>());
                    modeloRobot.add(modelo);
                    // Sends one extra request per robot. Its response fills this same object
                    // already stored in modeloRobot, so no copy needs updating.
                    cargarPuntos(modelo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("storeId", KeenonStoreID);
                return parametros;
            }
        });
    }

    /**
     * Loads the points of one robot's scene and appends them to that robot's list. Responses for
     * different robots can arrive in any order, because each one writes only to its own robot.
     */
    private void cargarPuntos(ModeloRobot robot) {
        VolleySingleton.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.POST,
                "https://facturacion.tiendas-demo.example/keenon/obtenerpoints.php", response -> {
            try {
                // The response is a flat array of point objects. A parse failure stops the loop,
                // and points already appended are kept.
                JSONArray puntos = new JSONArray(response);
                for (int i = 0; i < puntos.length(); i++) {
                    JSONObject punto = puntos.getJSONObject(i);
                    // caseType defaults to "" when absent. Duplicate points in the response are
                    // appended again, because nothing is deduplicated.
                    robot.getModeloRobotPoint().add(new ModeloRobotPoint(punto.optString("pointId"), punto.optString("pointName"),
                            punto.optString("area"), punto.optString("uuid"), punto.optString("caseType", "")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // The scene code comes from the status parsed in cargarRobots. It is "" when the
                // server omitted sceneCode.
                parametros.put("sceneCode", robot.getModeloRobotStatus().getSceneCode());
                return parametros;
            }
        });
    }

    @Override
    public void onClickPrincipales(int position) {
        // The section is looked up by position, then its screens by title. Every screen tile
        // reuses the section's icon, so the second row always shows one repeated picture.
        ModeloAccesos seccion = principales.get(position);
        principales2.clear();
        for (int titulo : pantallasDe(seccion.getNombre())) {
            principales2.add(new ModeloAccesos(getString(titulo), seccion.getRecurso()));
        }
        // A full refresh, because the list was cleared and rebuilt rather than edited item by
        // item.
        adaptadorPrincipales2.notifyDataSetChanged();
    }

    @Override
    public void onClickPrincipales2(int position) {
        // Only the title travels to abrir, so a screen tile whose string has no branch there is
        // silently inert.
        abrir(principales2.get(position).getNombre());
    }

    @Override
    public void onClickSecundarios(int position) {
        abrir(secundarios.get(position).getNombre());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Drawer items are dispatched by their visible title too, so the drawer menu must use the
        // same strings as the shortcuts. The drawer closes even when the title matched nothing.
        abrir(item.getTitle().toString());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the menu when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // Pantallas de cada sección, por su título
    private int[] pantallasDe(String seccion) {
        // Titles are compared with the localized strings of the running app, so this works in any
        // language as long as tiles and branches use the same resources. The final else covers
        // MiCuenta and any unknown title alike.
        if (seccion.equals(getString(R.string.Registro))) {
            return new int[]{R.string.Gastos, R.string.Almacen, R.string.Clasificaciones, R.string.Marcas,
                    R.string.Clientes, R.string.Modificadores, R.string.Personal, R.string.Productos, R.string.Proveedores};
        } else if (seccion.equals(getString(R.string.Inventario))) {
            return new int[]{R.string.EntradaMercancia, R.string.TraspasoAlmacen};
        } else if (seccion.equals(getString(R.string.Tienda))) {
            // The first entry reuses the section's own string. abrir resolves it to the store
            // screen, because a section tap never reaches abrir and cannot be confused with it.
            return new int[]{R.string.Tienda, R.string.Abonos, R.string.Devoluciones, R.string.CancelarVenta,
                    R.string.Cotizaciones, R.string.VistaCotizaciones, R.string.VisitarCliente};
        } else if (seccion.equals(getString(R.string.Restaurante))) {
            return new int[]{R.string.CrearComanda, R.string.ComandaBuffet, R.string.ComandaReparto, R.string.CobrarCuenta,
                    R.string.ImprimirCuenta, R.string.AdministrarCambios, R.string.CambiarBuffet, R.string.CancelarPartidas,
                    R.string.CuentasPendientes, R.string.PedidosPorMesa, R.string.MonitorDeCocina, R.string.MonitorDeArmado,
                    R.string.MonitorDeComandas, R.string.MonitorDeReparto, R.string.RobotsKeenon};
        } else if (seccion.equals(getString(R.string.ConfigurarRestaurante))) {
            return new int[]{R.string.ConfigurarCocina, R.string.AñadirMesas, R.string.AñadirCocinas,
                    R.string.AñadirAreas, R.string.AñadirRepartos, R.string.AsignarCocineros, R.string.AgregarBuffet,
                    R.string.Medidas, R.string.Ingredientes, R.string.MovimientosIngredientes, R.string.MercadoPago};
        } else if (seccion.equals(getString(R.string.MiNegocio))) {
            return new int[]{R.string.ConfigurarMiNegocio, R.string.EditarDatosDeLaEmpresa,
                    R.string.GestionDeSubcuentas, R.string.ConfiguracionDeCorreo, R.string.ConfigurarImpresora};
        } else if (seccion.equals(getString(R.string.MiPaginaWeb))) {
            return new int[]{R.string.DatosWeb};
        } else if (seccion.equals(getString(R.string.Reportes))) {
            return new int[]{R.string.TicketsDeVenta, R.string.DevolucionesRealizadas, R.string.EntradasDeMercancia,
                    R.string.EstadoDeCuentaClientes, R.string.Top10Ventas, R.string.CancelacionesRealizadas,
                    R.string.ConsultaProductosVendidos, R.string.CortesDeCaja, R.string.FacturaGlobal,
                    R.string.GastosYAbonosRealizados, R.string.ReporteDeAbonos, R.string.ReporteDeCortes,
                    R.string.ReporteDeExistencias, R.string.ReporteDeUtilidades, R.string.ReportePorHoras, R.string.ReporteDeNomina};
        } else {
            return new int[]{R.string.CambiarNombreDeUsuario, R.string.CambiarContraseña, R.string.WhatsApp};
        }
    }

    // Abre la pantalla que corresponde al título del acceso directo o del menú lateral
    private void abrir(String titulo) {
        // Every if below is checked, not just the first match. If two resources ever had equal
        // text, the later branch would win. A title with no branch leaves intent null, and nothing
        // opens.
        Intent intent = null;
        // Registro
        if (titulo.equals(getString(R.string.Gastos))) intent = new Intent(this, ActivityGastos.class);
        if (titulo.equals(getString(R.string.Modificadores))) intent = new Intent(this, ActivityObservaciones.class);
        if (titulo.equals(getString(R.string.Almacen))) intent = new Intent(this, ActivityAlmacen.class);
        if (titulo.equals(getString(R.string.Clasificaciones))) intent = new Intent(this, ActivityClasificaciones.class);
        if (titulo.equals(getString(R.string.Marcas))) intent = new Intent(this, ActivityMarcas.class);
        if (titulo.equals(getString(R.string.Personal))) intent = new Intent(this, ActivityPersonal.class);
        if (titulo.equals(getString(R.string.Clientes))) intent = new Intent(this, ActivityClientes.class);
        if (titulo.equals(getString(R.string.Proveedores))) intent = new Intent(this, ActivityProveedores.class);
        if (titulo.equals(getString(R.string.Productos))) intent = new Intent(this, com.selnebex.adminpos.ApartadoRegistro.Productos.ActivityProductos.class);

        // Inventario
        if (titulo.equals(getString(R.string.EntradaMercancia))) intent = new Intent(this, ActivityEntradaMercancia.class);
        if (titulo.equals(getString(R.string.TraspasoAlmacen))) intent = new Intent(this, ActivityTraspasoAlmacen.class);

        // Tienda
        if (titulo.equals(getString(R.string.Tienda))) intent = new Intent(this, ActivityTienda.class);
        if (titulo.equals(getString(R.string.Abonos))) intent = new Intent(this, ActivityAbonos.class);
        if (titulo.equals(getString(R.string.CancelarVenta))) intent = new Intent(this, ActivityCancelarVenta.class);
        if (titulo.equals(getString(R.string.Devoluciones))) intent = new Intent(this, ActivityDevoluciones.class);
        if (titulo.equals(getString(R.string.Cotizaciones))) intent = new Intent(this, Activity_Cotizaciones.class);
        if (titulo.equals(getString(R.string.VistaCotizaciones))) intent = new Intent(this, ActivityVistaCotizaciones.class);
        if (titulo.equals(getString(R.string.VisitarCliente))) intent = new Intent(this, ActivityVisitarCliente.class);

        // Restaurante
        if (titulo.equals(getString(R.string.CrearComanda))) intent = new Intent(this, ActivityCrearComanda.class);
        if (titulo.equals(getString(R.string.ComandaBuffet))) intent = new Intent(this, ActivityCrearComandaBuffet.class);
        if (titulo.equals(getString(R.string.ComandaReparto))) intent = new Intent(this, ActivityComandaReparto.class);
        if (titulo.equals(getString(R.string.CobrarCuenta))) intent = new Intent(this, ActivityCobrarCuenta.class);
        if (titulo.equals(getString(R.string.AdministrarCambios))) {
            intent = new Intent(this, ActivityAdministrarCambios.class);
            // true for every permission other than "1", including a null permission, so only
            // permission "1" gets false.
            intent.putExtra("Usuario", !"1".equals(permiso_aux));
        }
        if (titulo.equals(getString(R.string.CancelarPartidas))) {
            intent = new Intent(this, ActivityCancelarPartidas.class);
            intent.putExtra("Usuario", !"1".equals(permiso_aux));
        }
        if (titulo.equals(getString(R.string.ImprimirCuenta))) intent = new Intent(this, ActivityImprimirCuenta.class);
        if (titulo.equals(getString(R.string.CambiarBuffet))) intent = new Intent(this, ActivityCambiarBuffet.class);
        if (titulo.equals(getString(R.string.CuentasPendientes))) intent = new Intent(this, ActivityCuentasPendientes.class);
        if (titulo.equals(getString(R.string.PedidosPorMesa))) intent = new Intent(this, ActivityPedidosPorMesa.class);
        if (titulo.equals(getString(R.string.MonitorDeCocina))) intent = new Intent(this, ActivityMonitorCocina.class);
        if (titulo.equals(getString(R.string.MonitorDeArmado))) intent = new Intent(this, ActivityMonitorArmado.class);
        if (titulo.equals(getString(R.string.MonitorDeComandas))) intent = new Intent(this, ActivityMonitorComandas.class);
        if (titulo.equals(getString(R.string.MonitorDeReparto))) intent = new Intent(this, ActivityMonitorReparto.class);
        if (titulo.equals(getString(R.string.RobotsKeenon))) intent = new Intent(this, KeenonStatus.class);

        // Configurar restaurante
        if (titulo.equals(getString(R.string.ConfigurarCocina))) intent = new Intent(this, ActivityConfigurarCocina.class);
        if (titulo.equals(getString(R.string.AñadirMesas))) intent = new Intent(this, ActivityAgregarMesas.class);
        if (titulo.equals(getString(R.string.AñadirCocinas))) intent = new Intent(this, ActivityAgregarCocinas.class);
        if (titulo.equals(getString(R.string.AñadirAreas))) intent = new Intent(this, ActivityAgregarAreas.class);
        if (titulo.equals(getString(R.string.AñadirRepartos))) intent = new Intent(this, ActivityAgregarRepartos.class);
        if (titulo.equals(getString(R.string.AsignarCocineros))) intent = new Intent(this, ActivityAsignarCocineros.class);
        if (titulo.equals(getString(R.string.Medidas))) intent = new Intent(this, ActivityAgregarMedidas.class);
        if (titulo.equals(getString(R.string.Ingredientes))) intent = new Intent(this, ActivityAgregarIngredientes.class);
        if (titulo.equals(getString(R.string.MercadoPago))) intent = new Intent(this, ActivityMercadoPago.class);
        if (titulo.equals(getString(R.string.AgregarBuffet))) intent = new Intent(this, ActivityAgregarBuffet.class);
        if (titulo.equals(getString(R.string.MovimientosIngredientes))) intent = new Intent(this, Activity_MovimientosIngredientes.class);

        // Mi negocio
        if (titulo.equals(getString(R.string.ConfigurarMiNegocio))) intent = new Intent(this, ActivityConfigurarMiNegocio.class);
        if (titulo.equals(getString(R.string.ConfiguracionDeCorreo))) intent = new Intent(this, ActivityConfiguracionCorreo.class);
        if (titulo.equals(getString(R.string.ConfigurarImpresora))) intent = new Intent(this, ActivityConfigurarImpresora.class);
        if (titulo.equals(getString(R.string.GestionDeSubcuentas))) intent = new Intent(this, ActivityGestionSubcuentas.class);
        if (titulo.equals(getString(R.string.EditarDatosDeLaEmpresa))) intent = new Intent(this, ActivityEditarDatosEmpresas.class);

        // Mi página web
        if (titulo.equals(getString(R.string.DatosWeb))) intent = new Intent(this, ActivityDatosWeb.class);

        // Reportes
        if (titulo.equals(getString(R.string.EntradasDeMercancia))) intent = new Intent(this, ActivityEntradasMercancia.class);
        if (titulo.equals(getString(R.string.Top10Ventas))) intent = new Intent(this, ActivityTopVentas.class);
        if (titulo.equals(getString(R.string.ConsultaProductosVendidos))) intent = new Intent(this, ActivityConsultaProductosVendidos.class);
        if (titulo.equals(getString(R.string.TicketsDeVenta))) intent = new Intent(this, ActivityTicketsVenta.class);
        if (titulo.equals(getString(R.string.CancelacionesRealizadas))) intent = new Intent(this, ActivityCancelacionesRealizadas.class);
        if (titulo.equals(getString(R.string.EstadoDeCuentaClientes))) intent = new Intent(this, ActivityEstadoCuentaClientes.class);
        if (titulo.equals(getString(R.string.DevolucionesRealizadas))) intent = new Intent(this, ActivityDevolucionesRealizadas.class);
        if (titulo.equals(getString(R.string.CortesDeCaja))) intent = new Intent(this, ActivityCortesCaja.class);
        if (titulo.equals(getString(R.string.ReporteDeUtilidades))) intent = new Intent(this, ActivityReporteUtilidades.class);
        if (titulo.equals(getString(R.string.GastosYAbonosRealizados))) intent = new Intent(this, ActivityGastosAbonosRealizados.class);
        if (titulo.equals(getString(R.string.ReporteDeAbonos))) intent = new Intent(this, ActivityReporteAbonos.class);
        if (titulo.equals(getString(R.string.ReporteDeExistencias))) intent = new Intent(this, ActivityReporteExistencia.class);
        if (titulo.equals(getString(R.string.ReportePorHoras))) intent = new Intent(this, ActivityReportePorHoras.class);
        if (titulo.equals(getString(R.string.FacturaGlobal))) intent = new Intent(this, ActivityFacturaGlobal.class);
        if (titulo.equals(getString(R.string.ReporteDeCortes))) intent = new Intent(this, ActivityReporteCortes.class);
        if (titulo.equals(getString(R.string.ReporteDeNomina))) intent = new Intent(this, ActivityReporteNomina.class);

        // Mi cuenta, soporte y notificaciones
        if (titulo.equals(getString(R.string.Soporte))) intent = new Intent(this, ActivitySoporte.class);
        // miCuenta adds the account-type extras first. The shared session extras are still added
        // below like any other screen.
        if (titulo.equals(getString(R.string.CambiarNombreDeUsuario))) intent = miCuenta(new Intent(this, ActivityCambiarNombreUsuario.class));
        if (titulo.equals(getString(R.string.CambiarContraseña))) intent = miCuenta(new Intent(this, ActivityCambiarContrasena.class));
        if (titulo.equals(getString(R.string.WhatsApp))) intent = new Intent(this, ActivityWhatsapp.class);
        if (titulo.equals(getString(R.string.CentroDeNotificaciones))) intent = new Intent(this, ActivityCentroNotificaciones.class);

        // Every screen opened here receives the same three session extras. They are added last so
        // that a single place controls them.
        if (intent != null) {
            intent.putExtra("usuario", usuario_aux);
            intent.putExtra("basedatos", basedatos_aux);
            intent.putExtra("permiso", permiso_aux);
            startActivity(intent);
        }
    }

    // Mi cuenta: tipo 1 es la cuenta principal (lee "usuario"), otro valor una subcuenta (lee "usuario2")
    private Intent miCuenta(Intent intent) {
        // tipo and TipoUs both come from cuentaSecundaria: a subaccount gets 2 and "Secundaria",
        // the main account gets 1 and "Principal".
        return intent.putExtra("tipo", cuentaSecundaria ? 2 : 1).putExtra("TipoUs", cuentaSecundaria ? "Secundaria" : "Principal")
                .putExtra("usuario2", usuario_aux);
    }

    private void cerrarSesion() {
        Intent intent = new Intent(this, login.class);
        // Clearing the task removes this menu and every screen opened from it, so Back on the
        // login screen cannot return into the session. The static session fields are not reset
        // here and keep their values until the next onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
