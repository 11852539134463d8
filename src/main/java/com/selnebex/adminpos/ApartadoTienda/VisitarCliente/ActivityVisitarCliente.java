/*
 * Reads the database name from the launching intent into the static bd, then shows Vervisitas in
 * the visitas1 container.
 */
package com.selnebex.adminpos.ApartadoTienda.VisitarCliente;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.R;

/**
 * Client visits, opened from the main menu's "Visitar cliente". Hosts Vervisitas, which reads the
 * business database from the static bd.
 */
public class ActivityVisitarCliente extends AppCompatActivity {
    public static String bd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitar_cliente);
        bd = getIntent().getStringExtra("basedatos");
        // On recreation the fragment manager restores Vervisitas by itself, so adding it again
        // would stack a second copy. bd is still refilled above, so the restored fragment reads it
        // as well.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.visitas1, new Vervisitas()).commit();
        }
    }
}
