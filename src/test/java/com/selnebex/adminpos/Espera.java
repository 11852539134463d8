package com.selnebex.adminpos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.selnebex.adminpos.Utils.DownloadManagerSingleton;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.ImageCacheManager;
import com.selnebex.adminpos.Utils.MyFirebaseMessagingService;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Waits for the back end stand-in, and for answers that arrive on the main looper. */
public final class Espera {

    private Espera() {
    }

    /**
     * The stand-in writes its "ready" file once it listens (Maven starts it beside the tests); its
     * database then goes back to the seed.
     * Also makes this sandbox's device as a phone is: the public folders (Download, ...) lie under
     * the external storage, and the app's sounds can be played.
     */
    public static void servidor() {
        // AsyncTasks run their background part at once on the calling thread: several screens
        // fill their adapters' lists there, which would race the main thread's layout here
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File publico = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(publico.getParentFile().toPath());
        // Each test is a new process, with its own folders and clock: FileProvider must not keep the
        // roots of an earlier test, nor the app's singletons what they took from it
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            for (Class<?> unico : new Class<?>[]{HoraInternetManager.class, DownloadManagerSingleton.class,
                    PrinterDriverSingleton.class, MyFirebaseMessagingService.class, VolleySingleton.class,
                    ImageCacheManager.class}) {
                Field instancia = unico.getDeclaredField(unico == HoraInternetManager.class ? "instancia" : "instance");
                instancia.setAccessible(true);
                instancia.set(null, null);
            }
            for (Field sonido : R.raw.class.getFields()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.selnebex.adminpos/"
                        + sonido.getInt(null)), new ShadowMediaPlayer.MediaInfo());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        File listo = new File(System.getProperty("standin.dir"), "ready");
        long fin = System.currentTimeMillis() + 120_000;
        while (!listo.exists()) {
            if (System.currentTimeMillis() > fin) fail("the back end stand-in did not start");
            dormir(100);
        }
        // Each test starts from the seed
        semilla();
    }

    /** The back end stand-in goes back to its seed: what the test made there is gone. */
    public static void semilla() {
        try {
            HttpURLConnection reiniciar = (HttpURLConnection) new URL("https://www.pos-app.example/stand-in/reiniciar").openConnection();
            if (reiniciar.getResponseCode() != 200) fail("the stand-in did not go back to its seed");
            reiniciar.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric runs this before it sets up each test (META-INF/services names it): the loads Glide
     * still has from the test before end (tearDown waits for them), and the callbacks they left on the
     * main looper are dropped, and its Volley requests are cancelled, so none of their answers runs,
     * with that test's views, in the next one's set-up or body.
     */
    public static final class EntrePruebas implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            Glide.tearDown();
            ShadowPausedLooper.resetLoopers();
            try {
                Field instancia = VolleySingleton.class.getDeclaredField("instance");
                instancia.setAccessible(true);
                if (instancia.get(null) != null) ((VolleySingleton) instancia.get(null)).getRequestQueue().cancelAll(peticion -> true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void hasta(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) fail("timed out waiting");
            dormir(50);
        }
    }

    /** No request the app queued in Volley still waits for its answer (cancelAll counts them, cancelling none). */
    public static boolean sinPeticiones() {
        int[] pendientes = {0};
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(peticion -> {
            pendientes[0]++;
            return false;
        });
        return pendientes[0] == 0;
    }

    /** While r runs, the requests whose path holds ruta find no network ("" for every request). */
    public static void sinRedPara(String ruta, Runnable r) {
        ProxySelector antes = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getPath().contains(ruta) ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))) : antes.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            r.run();
        } finally {
            ProxySelector.setDefault(antes);
        }
    }

    /** Waits until the activity starts the given screen, and returns the Intent it used. */
    public static Intent actividad(Activity desde, Class<?> pantalla) {
        Intent[] encontrado = new Intent[1];
        hasta(() -> {
            Intent intent;
            while ((intent = shadowOf(desde).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(pantalla.getName())) {
                    encontrado[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return encontrado[0];
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** sub inside the one folder the app keeps in Downloads (a missing file until it makes it). */
    public static File descargas(String sub) {
        File[] hay = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles(File::isDirectory);
        return hay == null || hay.length == 0 ? new File(sub) : new File(hay[0], sub);
    }
}
