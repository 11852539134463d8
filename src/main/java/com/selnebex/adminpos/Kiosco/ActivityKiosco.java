/*
 * Runs a three-screen kiosk flow: service type, then catalogue, then payment. All three fragments
 * live in one container and are switched by hiding and showing, so each keeps its state. Each
 * fragment reports through a listener interface that this activity implements, and every callback
 * ends in cambiarFragment. That method tracks the visible screen in activeFragment and refreshes
 * totals on entering the catalogue or payment screen. The cart is the static listCarrito and the
 * eat-here choice is the static banderaComerAqui, so the dialogs in this package read and edit
 * them directly. Finishing an order empties the cart and returns to the service screen.
 */
package com.selnebex.adminpos.Kiosco;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.CarritoComandas;

import java.util.ArrayList;

public class ActivityKiosco extends AppCompatActivity implements FragmentTipoServicio.onseleccionServicioListener, FragmentCatalogo.catalogoListener, FragmentPagar.OnSelectFragmentPagar {

    //Variables
    public static ArrayList<CarritoComandas> listCarrito = new ArrayList<>();
    /**
     * Must always be the fragment currently visible, because cambiarFragment hides it before
     * showing the next one.
     */
    private Fragment activeFragment;
    /**
     * Set to true for service type 1 and false for type 2; any other type leaves the previous
     * value.
     */
    public static boolean banderaComerAqui = false;
    private FragmentTipoServicio fragmentTipoServicio;
    private FragmentCatalogo fragmentCatalogo;
    private FragmentPagar fragmentPagar;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosco);
        activity = this;

        fragmentTipoServicio = new FragmentTipoServicio();
        fragmentTipoServicio.setOnseleccionServicioListener(this);
        fragmentCatalogo = new FragmentCatalogo();
        fragmentCatalogo.setListener(this);
        fragmentPagar = new FragmentPagar();
        fragmentPagar.setOnSelectFragmentPagar(this);
        // All three fragments are added once, with tags "3", "2" and "1". Payment and catalogue
        // are hidden immediately, and only the service screen, added last, stays visible. Later
        // navigation therefore only toggles visibility.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container_kiosco, fragmentPagar, "3")
                .hide(fragmentPagar)
                .add(R.id.fragment_container_kiosco, fragmentCatalogo, "2")
                .hide(fragmentCatalogo)
                .add(R.id.fragment_container_kiosco, fragmentTipoServicio, "1")
                .commit();
        // This matches the one fragment left unhidden above, which keeps the invariant on
        // activeFragment true from the start.
        activeFragment = fragmentTipoServicio;
    }

    /**
     * Decodes the background once and gives the same bitmap to all three fragments. Each thread
     * keeps polling until that fragment's fondo view exists, then sets it on the main thread.
     */
    public void asignarFondo() {
        Bitmap fondo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fondo_aw_vertical);

        new Thread(() -> {
            do {
                if (fragmentTipoServicio.fondo != null) {
                    runOnUiThread(() -> fragmentTipoServicio.fondo.setImageBitmap(fondo));
                }
            } while (fragmentTipoServicio.fondo == null);
        }).start();

        new Thread(() -> {
            do {
                if (fragmentCatalogo.fondo != null) {
                    runOnUiThread(() -> fragmentCatalogo.fondo.setImageBitmap(fondo));
                }
            } while (fragmentCatalogo.fondo == null);
        }).start();

        new Thread(() -> {
            do {
                if (fragmentPagar.fondo != null) {
                    runOnUiThread(() -> fragmentPagar.fondo.setImageBitmap(fondo));
                }
            } while (fragmentPagar.fondo == null);
        }).start();

    }

    /**
     * pantalla 1, 2 and 3 select service, catalogue and payment. Asking for the screen already
     * shown adds nothing to the transaction, and any other number also does nothing.
     */
    private void cambiarFragment(int pantalla) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        switch (pantalla) {
            case 1: // Tipo servicio
                if (activeFragment != fragmentTipoServicio) {
                    fragmentTransaction.hide(activeFragment).show(fragmentTipoServicio);
                    activeFragment = fragmentTipoServicio;
                }
                break;
            case 2: // Catalogo
                if (activeFragment != fragmentCatalogo) {
                    fragmentTransaction.hide(activeFragment).show(fragmentCatalogo);
                    activeFragment = fragmentCatalogo;
                    // Refreshed on entering so the catalogue total reflects cart edits made on the
                    // payment screen or in dialogs.
                    fragmentCatalogo.actualizarTotal();
                }

                break;
            case 3: // Pagar
                if (activeFragment != fragmentPagar) {
                    fragmentTransaction.hide(activeFragment).show(fragmentPagar);
                    activeFragment = fragmentPagar;
                    fragmentPagar.actualizarTotal();
                }

                break;
        }

        // Commits only when the transaction has operations, skipping the commit when the target
        // screen was already visible.
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onseleccionServicio(int tipoServicio) {
        if (tipoServicio == 1) {
            // Comer aquí
            banderaComerAqui = true;
        } else if (tipoServicio == 2) {
            // Llevar
            banderaComerAqui = false;
        }

        cambiarFragment(2);
    }

    @Override
    public void catalogoClick(int item) {

        // Item 1 opens the payment screen and item 0 returns to service selection; other values
        // are ignored.
        if (item == 1) {
            //Carrito
            cambiarFragment(3);
        } else if (item == 0) {
            //Volver
            cambiarFragment(1);
        }
    }

    @Override
    public void onSelectFragmentPagar(int item) {
        if (item == 1) {
            //Agregar más productos
            cambiarFragment(2);
        } else if (item == 2) {
            //Listo
            listCarrito.clear();
            // The cart is emptied before returning to the first screen, so the next order starts
            // with no items.
            cambiarFragment(1);
        }
        // Runs after every payment-screen event, including item values other than 1 and 2, so the
        // hidden catalogue's total matches the cart. After "Listo", for example, it shows the
        // empty cart's total.
        fragmentCatalogo.actualizarTotal();

    }

    /**
     * Left empty, so the back key neither navigates between kiosk screens nor closes the activity.
     */
    @Override
    public void onBackPressed() {

    }
}
