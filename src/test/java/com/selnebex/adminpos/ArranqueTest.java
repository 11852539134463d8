/*
 * Runs the app's first screens against the seeded back end. mostrar records each screen as
 * collected visible text and a drawn PNG, prints the text and returns it, so the test can assert
 * on the menu's labels.
 */
package com.selnebex.adminpos;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnebex.adminpos.Login.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start (README): the launcher screen, log in with the seeded user, the main menu. Writes what
 * each screen shows, as text and as a PNG of its window, to target/arranque/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {

    /**
     * The folder sits beside the one named by the standin.dir system property, in its parent.
     */
    private final File salida = new File(System.getProperty("standin.dir"), "../arranque");

    @Test
    public void delInicioAlMenuPrincipal() throws IOException {
        Espera.servidor();
        login inicio = Robolectric.buildActivity(login.class).setup().get();
        mostrar(inicio, "1-inicio");
        // MenuTest.entrar logs in from the launcher activity and returns the main menu.
        Admin_Menu menu = MenuTest.entrar(inicio);
        String textos = mostrar(menu, "2-menu");
        assertTrue(textos.contains(menu.getString(R.string.Registro)));
    }

    /**
     * The decor view must already be laid out: the bitmap takes its current width and height, and
     * the view draws itself into it.
     */
    private String mostrar(Activity pantalla, String nombre) throws IOException {
        salida.mkdirs();
        View raiz = pantalla.getWindow().getDecorView();
        StringBuilder textos = new StringBuilder();
        juntarTextos(raiz, textos);
        Files.write(new File(salida, nombre + ".txt").toPath(), textos.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + nombre + " ==\n" + textos);
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream png = new FileOutputStream(new File(salida, nombre + ".png"))) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return textos.toString();
    }

    /**
     * Walks the tree depth first. An invisible view drops its whole subtree, so hidden children
     * are never listed.
     */
    private void juntarTextos(View vista, StringBuilder textos) {
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // An empty TextView, such as an unfilled EditText, gives its hint instead. A missing
            // hint turns into "null" through String.valueOf, which the next line filters out.
            String t = texto.getText().length() > 0 ? texto.getText().toString() : String.valueOf(texto.getHint());
            if (!t.isEmpty() && !t.equals("null")) textos.append(t).append('\n');
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) juntarTextos(grupo.getChildAt(i), textos);
        }
    }
}
