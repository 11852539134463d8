/*
 * Shows the activity_soporte layout and does nothing more, with no listeners, data loading or
 * network calls.
 */
package com.selnebex.adminpos.ApartadoAtencionAlCliente;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.R;

public class ActivitySoporte extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soporte);
    }
}
