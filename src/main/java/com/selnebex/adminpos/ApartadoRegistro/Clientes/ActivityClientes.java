/*
 * Hosts two fragment tabs, "Activos" and "Inactivos", in a ViewPager, with a toolbar that swaps
 * its title for a search field. Init must run first because it binds every view the listeners use.
 * It also stores the intent's usuario and basedatos in public static fields. estado is another
 * static field: it becomes "1" on the first page and "0" on the second each time a page is
 * selected, so other code can read it through the class. Back from the second tab returns to the
 * first, and back from the first closes the activity.
 */
package com.selnebex.adminpos.ApartadoRegistro.Clientes;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.ApartadoRegistro.Proveedores.ActivityProveedores;
import com.selnebex.adminpos.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

public class ActivityClientes extends AppCompatActivity {
    /**
     * INSTANCIA DE OBJETOS
     */
    private ImageButton btb,bth , bts;
    /**
     * True while the search field is hidden, so the next magnifier press reveals it instead of
     * validating it.
     */
    private Boolean Clic = true;
    private EditText txtBuscar;
    private TextView titulo;
    private ViewPagerAdapter Adap;
    private ViewPager contenedor;

    /**
     * VARIABLES STRING
     */
    public static String basedatos, estado = "1", usuario;

    /**
     * ESTE ES EL ON CREATE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);
        Init();
        // Sets the static proveedor flag of ActivityProveedores to false whenever this screen is
        // created.
        ActivityProveedores.proveedor =false;
        // The pager starts on page 0, so this sets estado to "1".
        onChangeTab(contenedor.getCurrentItem());
        /**
         * BOTON FLECHA DE RETROCESO
         */
        bth.setOnClickListener(v -> finish());
        contenedor.setAdapter(Adap);
        /**
         * BOTON PARA BUCAR UN REGISTRO, CON VALIDACION DE CAMPOS VACIOS
         */
        txtBuscar.setOnEditorActionListener((v, actionId, event) -> {
            // The search key is always consumed. Empty text shows a snackbar and keeps the focus,
            // and no other action is taken on non-empty text.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                }
                return true;
            }
            return false;
        });
        /**
         * EL ONCLICK DE LA LUPA, VALIDANDO QUE EL CAMPO DE TEXTO NO ESTE VACIO
         */
        bts.setOnClickListener(v -> {
            if (Clic) {
                titulo.setVisibility(View.GONE);
                bth.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                // On the second press the field stays visible; only the clear button hides it.
                // Clic is reset, so the next press takes the first branch again.
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacios", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                }
                Clic = true;
            }
        });
        /**
         * EL BOTON PARA LIMPIAR EL EDITTEXT, Y CAMBIA DE VISIBILIDAD EL BOTON DE LIMPIAR Y DEVUELVE
         * TODO A SU ESTADO ORIGINAL
         */
        btb.setOnClickListener(v -> {
            // Clears the text and puts the toolbar back in its title state, so the next magnifier
            // press opens the search again.
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            bth.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;
        });
        /**
         * BOTON DE REGRESAR
         */
        bth.setOnClickListener(v -> finish());

        /**
         * ON PAGE CHANGE LISTENER PARA EL VIEWPAGER
         */
        contenedor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection matters; scroll progress and scroll state are ignored.
                onChangeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * INSTANCIA DE LOS OBJETOS
     */
    private void Init() {
        // The order of AddFragment sets the page indices: Activos is 0 and Inactivos is 1, which
        // onChangeTab relies on.
        Adap = new ViewPagerAdapter(getSupportFragmentManager());
        Adap.AddFragment(new ViewActivosCFragment(), "Activos");
        Adap.AddFragment(new ViewInactivosCFragment(), "Inactivos");

        bts = (ImageButton) findViewById(R.id.btns);
        bth = (ImageButton) findViewById(R.id.btnhome);
        btb = (ImageButton) findViewById(R.id.btnb);
        txtBuscar = (EditText) findViewById(R.id.txt_buscar);
        titulo = (TextView) findViewById(R.id.tv_titulo);
        contenedor = (ViewPager) findViewById(R.id.ContenedorC);
        TabLayout tab = (TabLayout) findViewById(R.id.tablayout_C);

        // getExtras() must not be null here, or reading usuario and basedatos fails at start-up.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");

        contenedor.setAdapter(Adap);
        tab.setupWithViewPager(contenedor);
    }

    /**
     * PARA CAMBIAR DE FRAGMENT DEL VIEWPAGER
     */
    private void onChangeTab(int position) {
        // Any position other than 0 or 1 leaves estado unchanged; with two pages, no other
        // position occurs.
        if (position == 0) {
            estado = "1";
        }
        if (position == 1) {
            estado = "0";
        }
    }

    /**
     * ON BACK PRESED PARA VOLVER A LA PRIMERA PESTAÑA O CERRAR LA ACTIVIDAD
     */
    @Override
    public void onBackPressed()
    {
        // The super method is never called, so this method alone decides whether back changes the
        // tab or finishes the activity.
        if (contenedor.getCurrentItem() == 1) {
            contenedor.setCurrentItem(0);
        } else if (contenedor.getCurrentItem() == 0) {
            finish();
        }
    }
}
