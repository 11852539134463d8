package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;

import java.io.File;

public class Share {

    public void Compartir(Context context, File Archi){
    }
}
