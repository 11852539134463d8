/*
 * Drives the WhatsApp inbox and chat screens under Robolectric against the back end that
 * Espera.servidor waits for and resets to its seed before each test. A test first posts customer
 * messages through escribe, then opens the inbox with bandeja and finds rows by name or last
 * message with fila. It polls with Espera.hasta while the main looper drains and answers arrive.
 * Chats open by catching the Intent the inbox fires and building Chat from it by hand, since
 * Robolectric only records started activities. Assertions read views, toasts, started Intents and
 * downloaded files, or query the back end again through Datos.post.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminpos.ApartadoMiCuenta.Datos;
import com.selnebex.adminpos.Espera;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.FullScreenPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppTest {

    /**
     * NEGOCIO is the business phone and NEGOCIO_ID its id; both go into every webhook post, and
     * the new-chat test checks that the back end stored this id on a chat sent from NEGOCIO.
     */
    private static final String NEGOCIO = "5213312345678", NEGOCIO_ID = "100200300400500";
    /**
     * For a non-negative nanoTime, the remainder plus 100,000,000 has nine digits, so the number
     * has 14. For example, a remainder of 42 gives 52133100000042.
     */
    private final String cliente = "52133" + (System.nanoTime() % 100_000_000L + 100_000_000L);

    @Before
    public void servidor() {
        // Must run before anything touches the back end, because it blocks until the server is up
        // and then resets its data to the seed.
        Espera.servidor();
        Application app = RuntimeEnvironment.getApplication();
        // The contacts permission is granted up front, so the inbox starts with it already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A named device is the default; laBandejaAbreEnUnEquipoSinNombre overwrites it with null
        // to cover the unnamed case.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Tablet de caja");
        // ANDROID_ID is fixed, so the bell test can read back the same serial and query the back
        // end with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // As on a phone, a downloaded audio file can be played
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
    }

    /** A customer writes to the business (what WhatsApp Business posts to the back end). */
    private void escribe(String nombre, String... campos) throws Exception {
        // Name, value pairs that identify the customer and the business; the pairs in campos are
        // appended after them.
        String[] base = {"Telefono", cliente, "Nombre", nombre, "TelefonoNegocio", NEGOCIO, "TelefonoNegocioID", NEGOCIO_ID};
        // For example, escribe("Ana", "Mensaje", "Hola") builds a 10-entry array: the 8 base
        // entries, then Mensaje and Hola.
        String[] todo = new String[base.length + campos.length];
        System.arraycopy(base, 0, todo, 0, base.length);
        System.arraycopy(campos, 0, todo, base.length, campos.length);
        Datos.post("WhatsApp/webhook", todo);
    }

    private ActivityWhatsapp bandeja() {
        // setup runs create, start and resume, so the inbox begins loading for user admin of
        // database 1001 as if opened from the WhatsApp menu item.
        return Robolectric.buildActivity(ActivityWhatsapp.class, Datos.desdeMenu("admin", "1001", R.id.nav_WhatsApp)).setup().get();
    }

    /**
     * Only attached children are searched, so a row scrolled off screen is not found until the
     * list scrolls back to it.
     */
    private static View fila(RecyclerView lista, String texto) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView t = lista.getChildAt(i).findViewById(R.id.nombre);
            TextView m = lista.getChildAt(i).findViewById(R.id.ultimomensaje);
            // A row matches when its nombre text or its ultimomensaje text equals texto; chat
            // message rows have no nombre view, so they match only on ultimomensaje.
            if ((t != null && texto.equals(t.getText().toString())) || texto.equals(m.getText().toString())) return lista.getChildAt(i);
        }
        return null;
    }

    /**
     * Calls the layout's private listener field directly, which runs the same refresh a pull
     * gesture would, without simulating a swipe.
     */
    private static void refrescar(SwipeRefreshLayout refresh) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    private static DialogFragment nuevoChat(ActivityWhatsapp bandeja) {
        // The new-chat button is only tapped once the activity flags its contacts ready and the
        // inbox shows at least one row.
        Espera.hasta(() -> ActivityWhatsapp.flagConactosReady && ((RecyclerView) bandeja.findViewById(R.id.list)).getChildCount() > 0);
        bandeja.findViewById(R.id.nuevoChat).performClick();
        // The dialog is added by a fragment transaction that runs on the main looper, so the test
        // waits for the tag before reading it.
        Espera.hasta(() -> bandeja.getSupportFragmentManager().findFragmentByTag("NuevoChat") != null);
        return (DialogFragment) bandeja.getSupportFragmentManager().findFragmentByTag("NuevoChat");
    }

    @Test
    public void laBandejaMuestraLasConversacionesYRefresca() throws Exception {
        escribe("Ana Bandeja", "Mensaje", "Buenas tardes");
        ActivityWhatsapp pantalla = bandeja();
        RecyclerView lista = pantalla.findViewById(R.id.list);
        Espera.hasta(() -> fila(lista, "Ana Bandeja") != null);
        assertEquals("Buenas tardes", ((TextView) fila(lista, "Ana Bandeja").findViewById(R.id.ultimomensaje)).getText().toString());
        // A second message from the same customer should update the existing row, so after the
        // refresh the row is looked up by its new last message.
        escribe("Ana Bandeja", "Mensaje", "¿Siguen abiertos?");
        refrescar(pantalla.findViewById(R.id.refresh));
        Espera.hasta(() -> fila(lista, "¿Siguen abiertos?") != null);
    }

    @Test
    public void laBandejaAbreEnUnEquipoSinNombre() {
        // DEVICE_NAME is null here; the inbox must still fill its list.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME, null);
        RecyclerView lista = bandeja().findViewById(R.id.list);
        Espera.hasta(() -> lista.getChildCount() > 0);
    }

    @Test
    public void laCampanaActivaLasNotificacionesDeEsteDispositivo() throws Exception {
        ActivityWhatsapp pantalla = bandeja();
        String serie = Settings.Secure.getString(pantalla.getContentResolver(), Settings.Secure.ANDROID_ID);
        pantalla.findViewById(R.id.notificacion).performClick();
        // The bell should register this device under its ANDROID_ID. The back end is polled until
        // the answer contains a quoted 1, and checked exceptions are wrapped because
        // BooleanSupplier cannot throw them.
        Espera.hasta(() -> {
            try {
                return Datos.post("obtenerTokensWhatsApp", "infoSerialNumber", serie).contains("\"1\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The chat of that contact, opened from the inbox. */
    private Chat chat(String contacto) {
        ActivityWhatsapp bandeja = bandeja();
        RecyclerView contactos = bandeja.findViewById(R.id.list);
        Espera.hasta(() -> fila(contactos, contacto) != null);
        fila(contactos, contacto).performClick();
        // The tap only records a started Intent, and Chat is built from that Intent so it gets the
        // extras the inbox set.
        return Robolectric.buildActivity(Chat.class, Espera.actividad(bandeja, Chat.class)).setup().get();
    }

    @Test
    public void trasRecrearLaBandejaElChatSigueSiendoDelUsuario() throws Exception {
        escribe("Eva Giro", "Mensaje", "Hola");
        ActivityController<ActivityWhatsapp> c = Robolectric.buildActivity(ActivityWhatsapp.class,
                Datos.desdeMenu("admin", "1001", R.id.nav_WhatsApp)).setup();
        // recreate destroys and rebuilds the activity, as on a rotation. The Chat Intent from a
        // row tapped afterwards must still carry usuario admin.
        c.recreate();
        RecyclerView contactos = c.get().findViewById(R.id.list);
        Espera.hasta(() -> fila(contactos, "Eva Giro") != null);
        fila(contactos, "Eva Giro").performClick();
        assertEquals("admin", Espera.actividad(c.get(), Chat.class).getStringExtra("usuario"));
    }

    @Test
    public void elChatEnviaTextoYSaludoYAbreElVideo() throws Exception {
        escribe("Beto Chat", "Mensaje", "Quiero informes");
        // The video's MediaID includes the customer number, so the player URL checked at the end
        // belongs to this test only.
        escribe("Beto Chat", "TipoMedia", "video", "MediaID", "vid" + cliente, "Contenido", "AAAA", "TipoContenido", "video/mp4");
        Chat chat = chat("Beto Chat");
        RecyclerView mensajes = chat.findViewById(R.id.chat);
        Espera.hasta(() -> fila(mensajes, "Quiero informes") != null);

        ((EditText) chat.findViewById(R.id.EDMensaje)).setText("Con gusto le ayudo");
        chat.findViewById(R.id.Enviar).performClick();
        Espera.hasta(() -> fila(mensajes, "Con gusto le ayudo") != null);
        // The greeting button sends a fixed text, which must then appear as its own row.
        chat.findViewById(R.id.saludo).performClick();
        Espera.hasta(() -> fila(mensajes, "¡Hola! Gracias por escribirnos, ¿en qué podemos ayudarte?") != null);

        // The first attached row with a visible imageView is taken as the video thumbnail; tapping
        // it must start the full-screen player with a URL ending in idMedia and that id.
        View video = null;
        for (int i = 0; i < mensajes.getChildCount() && video == null; i++) {
            View imagen = mensajes.getChildAt(i).findViewById(R.id.imageView);
            if (imagen.getVisibility() == View.VISIBLE) video = imagen;
        }
        video.performClick();
        assertTrue(Espera.actividad(chat, FullScreenPlayerActivity.class).getStringExtra("MEDIA_URL").endsWith("idMedia=vid" + cliente));
    }

    @Test
    public void dosRecargasJuntasMuestranCadaMensajeUnaVez() throws Exception {
        escribe("Dora Doble", "Mensaje", "Hola");
        Chat chat = chat("Dora Doble");
        RecyclerView mensajes = chat.findViewById(R.id.chat);
        // Waiting for Volley to go idle means the two refreshes below start from a settled list.
        Espera.hasta(() -> fila(mensajes, "Hola") != null && Espera.sinPeticiones());
        refrescar(chat.findViewById(R.id.refrescarchat));
        // Both refreshes fire before the looper runs any answer. The single message must appear
        // once, giving an adapter count of 1, not 2.
        refrescar(chat.findViewById(R.id.refrescarchat));
        Espera.hasta(Espera::sinPeticiones);
        assertEquals(1, mensajes.getAdapter().getItemCount());
    }

    @Test
    public void elAudioDeUnChatSeDescargaYSePuedeOir() throws Exception {
        escribe("Carla Audio", "TipoMedia", "image", "MediaID", "img" + cliente, "Mensaje", "Así lo quiero", "Contenido", "AAAA", "TipoContenido", "image/png");
        escribe("Carla Audio", "TipoMedia", "audio", "MediaID", "aud" + cliente, "Contenido", "AAEC", "TipoContenido", "audio/ogg");
        Chat chat = chat("Carla Audio");
        RecyclerView mensajes = chat.findViewById(R.id.chat);
        // Done once both rows are attached and the first one's play button reads Play.
        Espera.hasta(() -> mensajes.getChildCount() == 2
                && "Play".equals(((TextView) mensajes.getChildAt(0).findViewById(R.id.playPauseButton)).getText().toString()));
        // The audio is cached in the app's music folder, named audio_cache_, then the media id,
        // then .mp3.
        File audio = new File(chat.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "audio_cache_aud" + cliente + ".mp3");
        assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(audio.toPath()));
        // The picture sent before it shows in its row's WebView
        assertEquals(View.VISIBLE, fila(mensajes, "Así lo quiero").findViewById(R.id.webview).getVisibility());
        // Once she writes on (a video among the texts), scrolling back up shows it again in a row
        // that held a text and then that video, and without the video's frame or play icon
        for (int i = 1; i <= 12; i++) escribe("Carla Audio", "Mensaje", "Texto " + i, "TipoMedia", i == 5 ? "video" : "text");
        refrescar(chat.findViewById(R.id.refrescarchat));
        Espera.hasta(() -> fila(mensajes, "Texto 12") != null);
        // A large negative offset scrolls to the top, as far as the list allows.
        mensajes.scrollBy(0, -10_000);
        assertEquals(View.VISIBLE, fila(mensajes, "Así lo quiero").findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, fila(mensajes, "Así lo quiero").findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, fila(mensajes, "Así lo quiero").findViewById(R.id.imageViewPlay).getVisibility());
    }

    @Test
    public void unChatNuevoDesdeUnNumeroEnviaDesdeElNumeroDelNegocio() throws Exception {
        ActivityWhatsapp bandeja = bandeja();
        DialogFragment dialogo = nuevoChat(bandeja);
        // substring(3) drops 521 and leaves 11 digits (33 and the nine). The Numero extra must
        // equal the full cliente.
        String numero = cliente.substring(3);
        ((EditText) dialogo.getDialog().findViewById(R.id.numero)).setText(numero);
        dialogo.getDialog().findViewById(R.id.aceptar).performClick();

        Intent abre = Espera.actividad(bandeja, Chat.class);
        assertEquals(cliente, abre.getStringExtra("Numero"));
        Chat chat = Robolectric.buildActivity(Chat.class, abre).setup().get();
        ((EditText) chat.findViewById(R.id.EDMensaje)).setText("Le escribimos de la tienda");
        chat.findViewById(R.id.Enviar).performClick();
        Espera.hasta(() -> fila(chat.findViewById(R.id.chat), "Le escribimos de la tienda") != null);
        // The chat read back from the back end must show that the sent message carries NEGOCIO_ID.
        assertTrue(Datos.post("ObtenerChatWhatsapp", "basedatos", "0", "telefono", cliente, "telefononegocio", NEGOCIO)
                .contains("\"TelefonoNegocioID\":\"" + NEGOCIO_ID + "\""));
    }

    @Test
    public void elDialogoDeChatNuevoSeCierraSinFallarAlRecrearLaBandeja() {
        ActivityController<ActivityWhatsapp> c = Robolectric.buildActivity(ActivityWhatsapp.class,
                Datos.desdeMenu("admin", "1001", R.id.nav_WhatsApp)).setup();
        nuevoChat(c.get());
        c.recreate();
        shadowOf(getMainLooper()).idle();
        // Only the activity's top-level fragments are checked; none may be the new-chat dialog
        // after the rebuild.
        assertTrue(c.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof DialogNuevoChat));
    }

    @Test
    public void mensajeVacioYNumeroCorto() {
        ActivityWhatsapp bandeja = bandeja();
        DialogFragment dialogo = nuevoChat(bandeja);
        ((EditText) dialogo.getDialog().findViewById(R.id.numero)).setText("33123");
        dialogo.getDialog().findViewById(R.id.aceptar).performClick();
        assertEquals("El número debe tener al menos 10 dígitos", ShadowToast.getTextOfLatestToast());

        ((RecyclerView) bandeja.findViewById(R.id.list)).getChildAt(0).performClick();
        Chat chat = Robolectric.buildActivity(Chat.class, Espera.actividad(bandeja, Chat.class)).setup().get();
        chat.findViewById(R.id.Enviar).performClick();
        assertEquals("Escriba algo", ShadowToast.getTextOfLatestToast());
    }
}
