/*
 * Shows a PDF whose path comes from the intent extras and lets the user share it, plus a matching
 * XML file when the "isFactura" extra is true. onCreate fills the archivos list and renders the
 * PDF with vertical swiping and double-tap zoom, and the share button later turns every file in
 * that list into a content URI and opens a system chooser.
 */
package com.selnebex.adminpos.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.selnebex.adminpos.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityVisualizadorPDF extends AppCompatActivity {
private Activity activity;
/**
 * Files to share, in this order: the PDF first, then the sibling XML only when isFactura is true.
 */
private final List<File> archivos = new ArrayList<>();
private boolean isFactura=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setTheme(R.style.AppTheme_NoActionBar);

        setContentView(R.layout.activity_admin__reportes);
        PDFView pdfView = findViewById(R.id.pdfView);
        Bundle extras = getIntent().getExtras();
        ImageButton back=findViewById(R.id.regresar);
        ImageButton compartir=findViewById(R.id.compartir);

        back.setOnClickListener(view -> {
            finish();
        });
        compartir.setOnClickListener(view -> {
            Compartir();
        });
        if(extras!=null)
        {
            // A missing "path" extra falls back to an empty string, which gives a File with an
            // empty path.
            archivos.add(new File(extras.getString("path","")));
            isFactura=extras.getBoolean("isFactura",false);
        }
        if(isFactura){
            // The XML path comes from swapping "pdf" for "xml" in the PDF path, for example
            // /docs/F001.pdf becomes /docs/F001.xml.
            archivos.add(new File(extras.getString("path","").replace("pdf","xml")));
        }
        pdfView.fromFile(new File(extras.getString("path",""))) // Ruta del archivo PDF
                .enableSwipe(true) // Habilita el deslizamiento
                .swipeHorizontal(false) // Deshabilita el deslizamiento horizontal
                .enableDoubletap(true) // Habilita el doble toque para zoom
                .enableAntialiasing(true) // Mejora la calidad visual
                .load();
    }


    /**
     * Builds one content URI per file in archivos and shares them all in a single
     * ACTION_SEND_MULTIPLE intent through a chooser.
     */
    private void Compartir() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File archivo : archivos) {
            // The authority, package name plus ".fileprovider", has to match a FileProvider
            // declared in the manifest; getUriForFile throws IllegalArgumentException for a file
            // that lies outside that provider's configured paths.
            Uri archivoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", archivo);
            uris.add(archivoUri);
        }

        // Crear intento para compartir
        Intent intento = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intento.setType("*"+"/*"); // Cambia según el tipo de archivo
        intento.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this read grant the receiving app could not open the content URIs.
        intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Mostrar selector de aplicaciones
        Intent chooserIntent = Intent.createChooser(intento, "Compartir vía");
        // NEW_TASK lets the chooser be started from the Context stored in the activity field.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(chooserIntent);
    }
}
