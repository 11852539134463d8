package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public class Share {

    public void Compartir(Context context, File Archi){
        // No file when the report could not be written; the report already said so
        if (Archi == null) return;
        // El archivo se comparte por el FileProvider de la app
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", Archi);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Archi.getName());
        String tipo = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(tipo != null ? tipo : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Compartir"));
    }
}
