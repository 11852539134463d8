/*
 * Shows a web page inside the app: it reads a URL from the launching intent's extras, sets up a
 * WebView with JavaScript, DOM storage, autoplay media and mixed content turned on, loads the
 * page, and closes when the back image is tapped. All setup happens once in onCreate.
 */
package com.selnebex.adminpos.Utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnebex.adminpos.R;

public class ActivityNavegador extends AppCompatActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forzar el tema NoActionBar en tiempo de ejecución
        setTheme(R.style.AppTheme_NoActionBar);
        // setTheme is called before setContentView so the theme applies when the layout is
        // inflated.
        setContentView(R.layout.activity_navegador);
        WebView webView = findViewById(R.id.webview);
        ImageView regresar = findViewById(R.id.regresar);

        // Stays empty when the intent has no extras at all; if extras exist but lack the "URL"
        // key, getString returns null instead.
        String mensajeURL = "";
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            mensajeURL=extras.getString("URL");
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); // Habilitar viewport real
        webSettings.setLoadWithOverviewMode(true); // Ajustar contenido al tamaño del WebView

        // Uses a cached copy whenever one exists, even if it has expired, and only goes to the
        // network when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setMediaPlaybackRequiresUserGesture(false); // Permitir reproducción automática de video
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // Habilitar contenido mixto (HTTP/HTTPS)
        webSettings.setMediaPlaybackRequiresUserGesture(false); // Permitir reproducción automática de video
        webSettings.setDomStorageEnabled(true); // Habilitar almacenamiento local (útil para sitios que usan JS)
        webSettings.setDatabaseEnabled(true); // Habilitar base de datos (opcional, depende del sitio)
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // A plain WebViewClient keeps links that are tapped inside this WebView rather than
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        // The WebChromeClient lets the page's JavaScript dialogs, titles and progress events be
        // handled inside the WebView.
        webView.setWebChromeClient(new WebChromeClient());

        webSettings.setLoadWithOverviewMode(true); // Ajustar contenido al tamaño del WebView
        webSettings.setUseWideViewPort(true); // Habilitar viewport real
        webView.loadUrl(mensajeURL);

        // Tapping the back image finishes this activity and returns to whichever screen launched
        // it.
        regresar.setOnClickListener(view->{
            finish();
        });
    }

}
