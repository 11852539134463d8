/*
 * Activity that only runs the base onCreate and sets no layout; the public inicio flag starts
 * false.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    public boolean inicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
