/*
 * Loads the enabled classifications from a web service and shows them in a RecyclerView, or a
 * one-row placeholder when none come back. onCreateView reads the database name from the launching
 * intent, shows a progress dialog and calls ConsultarHabilitados. Swipe-to-refresh clears the
 * adapter and runs the same query again. The query fills public static lists and adapters, so
 * their contents are shared by every instance of the class and stay after the view is gone. The
 * add button and the context menu each open an Entrada_Texto dialog, configured only through
 * Bundle arguments.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clasificaciones;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorClasificaciones;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Entrada_Texto;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.datosclasificaciones;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Habilitadas extends Fragment {
    /**
     * INSTANCIA DE OBJETOS
     */
    private SwipeRefreshLayout refresh;
    /**
     * Cached in onCreateView and used for the progress dialog and the Volley queue, including
     * inside callbacks that run after the request finishes.
     */
    private Activity activity;

    /**
     * Holds one datosclasificaciones per response row, built from Usuario and Descripcion. It is
     * cleared at the start of every query.
     */
    public static ArrayList<datosclasificaciones> listaclasificaciones = new ArrayList<>();
    /**
     * A parallel list with the same index as listaclasificaciones: each entry is the row's ID, a
     * fixed run of spaces, then its Descripcion.
     */
    public static ArrayList<String> auxlista = new ArrayList<>();
    /**
     * Holds at most the single placeholder text, because it is cleared before every query and
     * filled only when the response has no rows.
     */
    public static ArrayList<String> listadatosvacios = new ArrayList<>();
    public static RecyclerView lista;
    public static AdaptadorClasificaciones adap;
    public static AdaptadoresVacios adaptervacio;

    /**
     * VARAIBLE STRING
     */
    public  String clasificacionselec, basedatos;

    /**
     * VARIABLE BOOLEAN
     */
    boolean click = false;

    /**
     * ESTA FUNCIÓN PARA DARLE EL LAYOUT AL CONTEXMENU
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");
        // The menu_long resource supplies the editar_menu and eliminar_menu items that
        // onContextItemSelected handles.
        getActivity().getMenuInflater().inflate(R.menu.menu_long, menu);
    }

    /**
     * ESTA FUNCION PARA DARLE LOS DATOS AL MENUCONTEX
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            /**
             * SI SE SELECCIONA EL ID EDITAR
             */
            case R.id.editar_menu:
                Bundle b = new Bundle();
                // clasificacionselec is only read here, so whatever value it holds when the menu is picked
                // is what the dialog receives.
                b.putString("palabra", clasificacionselec);
                // Unlike the disable option, the edit bundle carries no "Modo" key.
                b.putString("titulo", "EDITAR CLASIFICACION");
                b.putString("boton", "EDITAR");
                b.putString("menu", "CLASIFICACIONES");
                Entrada_Texto edt = new Entrada_Texto();
                edt.setArguments(b);
                edt.show(getFragmentManager(), "Entrada_Texto");
                return true;
            /**
             * SI SE SELECCIONA EL ID ELIMINAR
             */
            case R.id.eliminar_menu:
                Bundle bundle = new Bundle();
                bundle.putString("palabra", clasificacionselec);
                bundle.putString("titulo", "INHABILITAR MARCA");
                bundle.putString("boton", "ACEPTAR");
                // Only this option sends "Modo" with the value "0" to the dialog.
                bundle.putString("Modo", "0");
                bundle.putString("menu", "CLASIFICACIONES");
                Entrada_Texto dialogo = new Entrada_Texto();
                dialogo.setArguments(bundle);
                dialogo.show(getFragmentManager(), "Entrada_Texto");
                return true;
        }
        // Any item id other than the two above is left to the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * ESTE ES EL ONCREATEVIEW
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clasificaciones, container, false);
        activity = getActivity();
        // The intent must carry extras with a "basedatos" entry. It is read before
        // ConsultarHabilitados because getParams uses it when the request is built.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_c);
        ImageButton añadir = (ImageButton) view.findViewById(R.id.añadir_c);
        lista = (RecyclerView) view.findViewById(R.id.lv_mosrarmarcas_c);

        // Every path in both the response and error handlers dismisses this dialog.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        ConsultarHabilitados();

        /**
         * BOTON PARA ABRIR EL DIALOGO DE CREAR UNA CLASIFICACION
         */
        añadir.setOnClickListener(v -> {
                click = !click;
                Interpolator interpolator = AnimationUtils.loadInterpolator(getActivity().getBaseContext(),
                        android.R.interpolator.fast_out_slow_in);
                // Example: the first press sets click to true and rotates the button to 90
                // degrees; the second press sets it false and rotates it back to 0.
                v.animate().rotation(click ? 90 : 0).setInterpolator(interpolator).start();
            Bundle bundle1 = new Bundle();
            bundle1.putString("titulo", "CREAR CLASIFICACIÓN");
            bundle1.putString("boton", "CREAR");
            bundle1.putString("menu", "CLASIFICACIONES");
            Entrada_Texto dialogo1 = new Entrada_Texto();
            dialogo1.setArguments(bundle1);
            dialogo1.show(getFragmentManager(), "Entrada_Texto");
        });

        // A span count of 1 lays the grid out as a single column.
        lista.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        refresh.setOnRefreshListener(() -> {
            // Removing the adapter blanks the list until the new response sets one again.
            lista.setAdapter(null);
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            ConsultarHabilitados();

        });
        return view;
    }

    /**
     * CONSULTA EN EL WEBSERVICE LAS CLASIFICACIONES HABILITADAS Y LAS MUESTRA EN LA LISTA
     */
    public void ConsultarHabilitados() {
        // Clearing the static lists first stops rows from an earlier query from being shown twice.
        listaclasificaciones.clear();
        auxlista.clear();
        listadatosvacios.clear();
        // Volley runs both the response and error lambdas on the main thread, so they can touch
        // the views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbs/select_clasificacionVoley.php", response -> {
            refresh.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The reply must be an object with an "insertar" array. A missing key or field
                // throws JSONException, and the rows added before it stay in the lists without an
                // adapter being set.
                JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String usuario = object.getString("Usuario");
                    String desc = object.getString("Descripcion");

                    listaclasificaciones.add(new datosclasificaciones(usuario, desc));
                    auxlista.add(object.getString("ID") + "                  " + object.getString("Descripcion"));
                }

                // An empty array shows a one-row placeholder adapter instead of an empty list.
                // Built even for an empty list, so that Entrada_Texto can show a new row in it.
                adap = new AdaptadorClasificaciones(getActivity(), listaclasificaciones, auxlista);
                if (listaclasificaciones.isEmpty()) {
                    listadatosvacios.add("SIN CLASIFICACIONES ACTIVAS");
                    adaptervacio = new AdaptadoresVacios(listadatosvacios);
                    lista.setAdapter(adaptervacio);
                    DialogUtils.dismissProgressDialog(activity);
                } else {
                    lista.setAdapter(adap);
                    DialogUtils.dismissProgressDialog(activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog(activity);
            }
        }, error -> {
            // On a network or server error, both the progress dialog and the refresh spinner are
            // cleared, and the lists stay empty.
            DialogUtils.dismissProgressDialog(activity);
            refresh.setRefreshing(false);
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+String.valueOf(error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These pairs become the form-encoded POST body. Modo is always "1" for this
                // query.
                Map<String, String> params = new HashMap<>();
                params.put("BaseDatos", basedatos);
                params.put("Modo", "1");
                return params;
            }
        };
            // Adding the request to the queue starts it asynchronously, so the method returns
            // before any result arrives.
            VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
        }

    }
