/*
 * Shows an ingredients list and a classifications list as two tabbed pages of a ViewPager, with
 * one search bar shared by both. The search button works in two steps: the first press swaps the
 * title and home button for the search field and its close button, and later presses, like the
 * keyboard's search key, start the search of whichever page is showing. The pager and both
 * fragments are held in public static fields. Switching pages clears the query and changes the
 * hint, and getTxtBuscarText returns whatever is typed.
 */
package com.selnebex.adminpos.ApartadoConfigurarRestaurante.AgregarIngredientes;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

public class ActivityAgregarIngredientes extends AppCompatActivity {

    /**
     * Set again in every onCreate, so this static field refers to the pager of the most recently
     * created instance.
     */
    public static ViewPager pager;
    private ImageButton btb, btnh;
    private TextView titulo;
    private EditText txtBuscar;
    /**
     * True while the search bar is hidden. The first press of btns sets it to false, and btb sets
     * it back to true.
     */
    private Boolean Clic = true;

    /**
     * Replaced on each onCreate, either by new instances or by the ones the fragment manager
     * restored.
     */
    public static AgregarIngredientesFragment fragment_ingredientes;
    public static ClasificacionFragment fragment_ingredientes_clasificacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_ingredientes);

        btnh = findViewById(R.id.btnhome);
        txtBuscar = findViewById(R.id.txt_buscar);
        titulo = findViewById(R.id.tv_titulo);
        ImageButton btns = findViewById(R.id.btns);
        btb = findViewById(R.id.btnb);

        TabLayout tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.content);

        //Add Fragments
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragment_ingredientes = new AgregarIngredientesFragment();
        fragment_ingredientes_clasificacion = new ClasificacionFragment();
        // After recreation the pager shows the fragments restored by the manager, so use those.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof AgregarIngredientesFragment) fragment_ingredientes = (AgregarIngredientesFragment) f;
            else if (f instanceof ClasificacionFragment) fragment_ingredientes_clasificacion = (ClasificacionFragment) f;
        }

        viewPagerAdapter.AddFragment(fragment_ingredientes, "Ingredientes");
        viewPagerAdapter.AddFragment(fragment_ingredientes_clasificacion, "Clasificaciones");
        // With only two pages, a limit of 2 keeps both fragments' views retained while the user
        // switches tabs.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(viewPagerAdapter);
        // Links the tabs to the pager, so choosing a tab changes the page and swiping changes the
        // selected tab.
        tabs.setupWithViewPager(pager);

        // When Clic is true this press only opens the search bar. When Clic is false the bar is
        // already open, so the press runs a search.
        btns.setOnClickListener(v -> {
            if (Clic) {
                titulo.setVisibility(View.GONE);
                btnh.setVisibility(View.GONE);
                txtBuscar.setVisibility(View.VISIBLE);
                btb.setVisibility(View.VISIBLE);
                Clic = false;
            } else {
                // An empty query shows a snackbar and refocuses the field instead of searching.
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                } else {
                    // Page 0 is the ingredients fragment and page 1 is the classifications
                    // fragment, the order in which they were added. Any other index does nothing.
                    switch (pager.getCurrentItem()) {
                        case 0:
                            fragment_ingredientes.ObtenerWebServiceIngredientesBusqueda();
                            break;
                        case 1:
                            fragment_ingredientes_clasificacion.ObtenerWebServiceClasificacionesBusqueda();
                            break;
                    }
                }
            }
        });

        // Closing the search clears the text and restores the title and home button. Resetting
        // Clic makes the next btns press open the bar again instead of searching.
        btb.setOnClickListener(v -> {
            txtBuscar.setText("");
            titulo.setVisibility(View.VISIBLE);
            btnh.setVisibility(View.VISIBLE);
            txtBuscar.setVisibility(View.GONE);
            btb.setVisibility(View.GONE);
            Clic = true;
        });

        btnh.setOnClickListener(v -> finish());

        // Does the same as the search branch of btns, but for the keyboard's search key. Returning
        // true consumes that action, and every other action returns false so default handling
        // still runs.
        txtBuscar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (txtBuscar.length() == 0) {
                    Snackbar.make(v, "*Los campos no pueden estar vacíos", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    txtBuscar.requestFocus();
                }else {
                    switch (pager.getCurrentItem()) {
                        case 0:
                            fragment_ingredientes.ObtenerWebServiceIngredientesBusqueda();
                            break;
                        case 1:
                            fragment_ingredientes_clasificacion.ObtenerWebServiceClasificacionesBusqueda();
                            break;
                    }
                }
                return true;
            }
            return false;
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Clearing the query stops a term typed for one list from carrying over to the
                // other, and the hint is set to match the new page.
                txtBuscar.setText("");

                if (position == 0){
                    txtBuscar.setHint("BUSCAR INGREDIENTES");
                } else if (position == 1){
                    txtBuscar.setHint("BUSCAR CLASIFICACIONES");
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Returns the current query, or an empty string after btb or a page change has cleared it.
     */
    public String getTxtBuscarText() {
        return  txtBuscar.getText().toString();
    }

}
