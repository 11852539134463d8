package com.selnebex.adminpos;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the address passed in the "URL" extra; the back image closes this screen.
 */
public class Navegador extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_navegador);

        WebView webView = findViewById(R.id.webview);
        ImageView regresar = findViewById(R.id.regresar);

        // Obtener la URL desde la intención
        String url = "";
        // With no extras at all, url stays the empty string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("URL");
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // Habilita JavaScript si es necesario
        webSettings.setUseWideViewPort(true); // Habilita el uso de un área de vista amplia (para que el contenido se ajuste al ancho)
        webSettings.setLoadWithOverviewMode(true); // Carga la página en modo de vista de conjunto
        // Cached copies are used even when expired; the network is hit only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // Usar caché si está disponible, si no la red
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Configurar opciones adicionales
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // Permitir contenido mixto pasivo (imágenes, medios) si es necesario
        webSettings.setMediaPlaybackRequiresUserGesture(false); // Permitir la reproducción de medios sin interacción del usuario
        webSettings.setDomStorageEnabled(true); // Habilita DOM storage
        webSettings.setDatabaseEnabled(true); // Habilita el uso de bases de datos en WebView
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Configura el WebViewClient para manejar las solicitudes de la página
        webView.setWebViewClient(new WebViewClient());

        webView.setWebChromeClient(new WebChromeClient());

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Cargar la URL
        webView.loadUrl(url);

        // Closes the activity instead of stepping back through the page history.
        regresar.setOnClickListener(view -> {
            finish();

        });
    }
}
