/*
 * Shows personnel in a two-tab pager, with active staff on the first tab and inactive staff on the
 * second, and serves as the callback target for the add and edit dialogs. onCreate calls Init,
 * which builds the tab fragments, reads the user and database names from the launching intent into
 * static fields, and links the tabs to the pager. Each page change sets the static estado to "1"
 * or "0" and asks the matching fragment to reload its list. Back moves from the second tab to the
 * first before it closes the screen.
 */
package com.selnebex.adminpos.ApartadoRegistro.Personal;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityPersonal extends AppCompatActivity implements Dialogo_Agregar_Personal.DialogoAgregarPersonalListener, Dialogo_Editar_Personal.Dialogo_Editar_PersonalListener {

    private ImageButton bth;
    private ViewPager contenedor;
    private TabLayout tabLayout;
    /**
     * Init replaces both static references every time the activity is created, so other classes
     * always reach the fragments currently held by this activity.
     */
    public static PersonalActivos personalactivo;
    public static PersonalInactivos personalinactivo;
    private ViewPagerAdapter Adap;
    public static String usuario;
    public static String basedatos;
    /**
     * "1" while the active tab is selected and "0" on the inactive tab; a fresh launch resets it
     * to "1".
     */
    public static String estado = "1";
    public static boolean personal = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        Init();
        personal = false;
        // After recreation the static value is kept, so it still matches the tab that was showing.
        if (savedInstanceState == null) {
            estado = "1";
        }
        bth.setOnClickListener(view -> finish());
        contenedor.setAdapter(Adap);
        bth.setOnClickListener(view -> finish());
        contenedor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                onChangeTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void Init() {
        Adap = new ViewPagerAdapter(getSupportFragmentManager());
        personalactivo = new PersonalActivos();
        personalinactivo = new PersonalInactivos();
        // After recreation the fragment manager already holds restored fragments, so reusing them
        // keeps the adapter and the static references on the instances actually on screen rather
        // than on new, unattached copies.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalActivos) {
                personalactivo = (PersonalActivos) f;
            } else if (f instanceof PersonalInactivos) {
                personalinactivo = (PersonalInactivos) f;
            }
        }
        // Insertion order fixes the tab positions: 0 is Activos and 1 is Inactivos, which
        // onChangeTab and onBackPressed depend on.
        Adap.AddFragment(personalactivo, "Activos");
        Adap.AddFragment(personalinactivo, "Inactivos");
        bth = (ImageButton) findViewById(R.id.btnhome);
        contenedor = (ViewPager) findViewById(R.id.ContenedorC);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_C);
        // The launching intent must carry extras; getExtras() returning null here would throw
        // while the screen is created.
        usuario = getIntent().getExtras().getString("usuario");
        basedatos = getIntent().getExtras().getString("basedatos");
        contenedor.setAdapter(Adap);
        tabLayout.setupWithViewPager(contenedor);
    }

    private void onChangeTab(int i) {

        // For example, swiping to position 1 sets estado to "0" and reloads only the inactive
        // list.
        if (i == 0) {
            estado = "1";
            personalactivo.ObtenerDatosPersonal();
        }
        if (i == 1) {
            estado = "0";
            personalinactivo.ObtenerDatosPersonal();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the Inactivos tab returns to Activos instead of leaving the screen.
        if (contenedor.getCurrentItem() == 1) {
            contenedor.setCurrentItem(0);
        } else {
            if (contenedor.getCurrentItem() == 0) {
                finish();
            }
        }
    }




    /**
     * Called by the add dialog after a successful create; the active list is reloaded only while
     * its fragment is visible.
     */
    @Override
    public void refrescar() {
        if (personalactivo.isVisible()) {
            personalactivo.ObtenerDatosPersonal();
        }
    }

    /**
     * Called by the edit dialog; it delegates to the active fragment under the same visibility
     * check.
     */
    @Override
    public void refrescarEditar() {
        if (personalactivo.isVisible()) {
            personalactivo.refrescarEditar();
        }
    }
}
