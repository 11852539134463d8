/*
 * Robolectric tests of the app utilities. They cover building a PDF report and sharing it from the
 * viewer, downloading a server file and sharing it, and handling Firebase pushes for both
 * observers and notifications. They also check a WebSocket message shown as a toast and the
 * browser and video activities. The helper elegido unwraps the chooser Intent that both share
 * paths start.
 */
package com.selnebex.adminpos.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.WebSocket;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.PlantillaPDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilidadesTest {

    /**
     * Fails unless the started Intent is a chooser, then returns the Intent wrapped in its
     * EXTRA_INTENT.
     */
    private static Intent elegido(Intent selector) {
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        return selector.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void unReportePdfSeAbreEnElVisorYSeComparte() {
        Espera.servidor();
        Activity reporte = Robolectric.buildActivity(Activity.class).setup().get();
        PlantillaPDF pdf = new PlantillaPDF(reporte, "Reportes");
        // The calls run in order: open, metadata, a table with one header and one data row, then
        // close. Only after that are the name and the viewer used.
        pdf.openDocument();
        pdf.addMetaData("Ventas", "Ventas del día", "admin");
        ArrayList<String[]> filas = new ArrayList<>();
        filas.add(new String[]{"Tacos", "3", "$45.00"});
        pdf.createTable(new String[]{"Producto", "Cantidad", "Importe"}, filas);
        pdf.closeDocument();
        assertTrue(pdf.NombrePDF().length() > 0);
        pdf.viewPDF();
        // The viewer Intent started by the plain activity is captured and used to build
        // ActivityVisualizadorPDF. Its compartir button must start a chooser wrapping
        // ACTION_SEND_MULTIPLE.
        Intent visor = Espera.actividad(reporte, ActivityVisualizadorPDF.class);
        ActivityVisualizadorPDF pantalla = Robolectric.buildActivity(ActivityVisualizadorPDF.class, visor).setup().get();
        pantalla.findViewById(R.id.compartir).performClick();
        Intent compartido = elegido(shadowOf(pantalla).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, compartido.getAction());
    }

    @Test
    public void unArchivoDelServidorSeDescargaYSeComparte() {
        Espera.servidor();
        Activity pantalla = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadManagerSingleton.getInstance(pantalla)
                .downloadFile("https://www.pos-app.example/img/logo-1001.png", "Imagenes", "logo", false);
        // The test waits until the download has started some activity, then expects a chooser
        // whose stream Uri ends with the given name "logo" plus ".png".
        Espera.hasta(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        Intent compartido = elegido(shadowOf(pantalla).getNextStartedActivity());
        Uri archivo = compartido.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(archivo.toString().endsWith("logo.png"));
    }

    @Test
    public void unPushDeComandaVaALosObservadoresYOtroSeGuardaYSeMuestra() {
        Espera.servidor();
        // A one-element array lets the lambda store the message, because captured locals must be
        // effectively final.
        RemoteMessage[] recibido = new RemoteMessage[1];
        // The observer is registered on the shared instance before the service is created, and the
        // comanda update must reach it.
        MyFirebaseMessagingService.getInstance().addObserver(m -> recibido[0] = m);
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
        servicio.onMessageReceived(new RemoteMessage.Builder("pos").addData("title", "Mesa 4")
                .addData("body", "Nueva actualización de comanda").build());
        assertNotNull(recibido[0]);

        servicio.onMessageReceived(new RemoteMessage.Builder("pos").addData("title", "Aviso")
                .addData("body", "Su licencia se renovó").build());
        Context app = RuntimeEnvironment.getApplication();
        String guardadas = app.getSharedPreferences("NotificationData", Context.MODE_PRIVATE).getString("notifications", "");
        assertTrue(guardadas.contains("Su licencia se renovó"));
        NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of 1 after two messages means the comanda message is expected to post no
        // notification; only the second message is stored and shown.
        assertEquals(1, shadowOf(avisos).size());
    }

    @Test
    public void unPushSinCuerpoTambienSeMuestra() {
        Espera.servidor();
        // The message has a title but no body, and it still must post exactly one notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("pos")
                .addData("title", "Aviso").build());
        NotificationManager avisos = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(avisos).size());
    }

    /** A message from the socket arrives on the library's own thread, and shows as a toast. */
    @Test
    public void unMensajeDelWebSocketSeMuestra() throws Exception {
        Activity pantalla = Robolectric.buildActivity(Activity.class).setup().get();
        WebSocket socket = new WebSocket(URI.create("ws://localhost:1"), pantalla);
        // onMessage is called directly on a new thread, with no connect call. The join and then
        // idling the main looper make sure whatever the socket posted to the main thread has run
        // before the toast is read.
        Thread conexion = new Thread(() -> socket.onMessage("Mesa 4 lista"));
        conexion.start();
        conexion.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mesa 4 lista", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elNavegadorYElVideoAbrenSuDireccion() {
        // The address travels in the "URL" extra and must be the WebView's last loaded URL.
        Intent web = new Intent(RuntimeEnvironment.getApplication(), ActivityNavegador.class).putExtra("URL", "https://www.pos-app.example/AvisodePrivacidad.html");
        ActivityNavegador navegador = Robolectric.buildActivity(ActivityNavegador.class, web).setup().get();
        WebView pagina = navegador.findViewById(R.id.webview);
        assertEquals("https://www.pos-app.example/AvisodePrivacidad.html", shadowOf(pagina).getLastLoadedUrl());

        // The video address travels in "MEDIA_URL", and the only check is that the player does not
        // finish during setup.
        Intent video = new Intent(RuntimeEnvironment.getApplication(), FullScreenPlayerActivity.class).putExtra("MEDIA_URL", "https://www.pos-app.example/video.mp4");
        FullScreenPlayerActivity reproductor = Robolectric.buildActivity(FullScreenPlayerActivity.class, video).setup().get();
        assertTrue(!reproductor.isFinishing());
    }
}
