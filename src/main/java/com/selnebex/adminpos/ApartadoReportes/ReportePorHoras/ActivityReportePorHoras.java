/*
 * Builds the hours report screen: a tab strip over a swipeable pager whose single page is the
 * month fragment, plus a home button that closes the activity. On creation it asks for
 * external-storage write access if that access is not yet granted. It also installs a back handler
 * that steps the pager back one page at a time and closes the activity only from the first page.
 */
package com.selnebex.adminpos.ApartadoReportes.ReportePorHoras;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityReportePorHoras extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportes_cortes);
        // enlazar los widgets
        TabLayout tabLayout = findViewById(R.id.tablayout_C);
        viewPager = findViewById(R.id.viewpager_C);
        ImageButton btnHome = findViewById(R.id.btnhome);

        // The adapter holds one page, and its title "Meses" becomes the tab label once
        // setupWithViewPager links the tab strip to the pager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new FragmentMeses(), "Meses");

        // Keeps up to three pages on each side of the current one alive. With a single page this
        // changes nothing until more fragments are added.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // enlazar el viewpager con el tablayout
        tabLayout.setupWithViewPager(viewPager);

        btnHome.setOnClickListener(v -> {
            finish();
        });
        // Request code 1000 marks this permission request when its result comes back to the
        // activity.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Acepta permisos
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With only the month page, the current item is always 0, so back goes straight to
                // the else branch.
                int currentItem = viewPager.getCurrentItem();
                if (currentItem > 0) {
                    viewPager.setCurrentItem(currentItem - 1);
                } else {
                    // The callback disables itself before re-dispatching so the dispatcher skips
                    // it and falls back to the default back action. Without this, onBackPressed
                    // would call this same handler again and never reach that action.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }
}
