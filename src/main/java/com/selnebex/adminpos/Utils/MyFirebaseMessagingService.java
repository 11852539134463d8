/*
 * Handles incoming Firebase Cloud Messaging messages. onMessageReceived checks the body text and
 * routes command and order updates to registered DatosListener observers. Other messages are
 * passed to guardarNotificacion, which appends them to a JSON list in the "NotificationData"
 * preferences. Unless the body is a command update, the data map is copied into a new
 * RemoteMessage, and enviarNotificacion posts it on the "AdminWall" channel and plays a custom
 * sound. Notification ids come from a counter in the "usuarioPreferencias" preferences that cycles
 * from 1 to 999.
 */
package com.selnebex.adminpos.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyLog;
import com.selnebex.adminpos.ApartadoAtencionAlCliente.CentroNotificaciones.ModeloNotificaciones;
import com.selnebex.adminpos.R;
import com.google.gson.reflect.TypeToken;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The observer list lives on this instance, so listeners must register through getInstance()
     * to be reached when onMessageReceived notifies through it.
     */
    private static MyFirebaseMessagingService instance;
    public static synchronized MyFirebaseMessagingService getInstance() {
        if (instance == null) {
            instance = new MyFirebaseMessagingService();
        }
        return instance;
    }

    /**
     * Reads title, body, textbody and click_action from the data map; any key that is missing
     * yields null. Every step runs inside one try, so a failure is logged and never reaches the
     * caller.
     */
    public static void enviarNotificacion(RemoteMessage message, Context context) {
        Map<String, String> data = null;
        String textTittle = "", textBody = "";
        try {
                data = message.getData();
                textTittle = data.get("title");
                textBody = data.get("body");
                String texttextbody = data.get("textbody");// No incluye titulo
                String Url = data.get("click_action");// Si incluye url

                PendingIntent intent = null;

                // Without click_action the notification has no content intent. With it, tapping
                // opens the address through ACTION_VIEW. The intent is single-use and immutable,
                // as Android 12+ requires a mutability flag.
                if (Url != null) {
                    Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                    intent = PendingIntent.getActivity(context, 0, notificationIntent,
                            PendingIntent.FLAG_ONE_SHOT| PendingIntent.FLAG_IMMUTABLE);
                }

                NotificationManager notificationmanager = null;

                notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Remover los demás canales existentes; el canal nuevo se crea si no existe
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Deletes every channel whose id is not "AdminWall", leaving that one as the
                    // app's only channel before it is (re)created below.
                    List<NotificationChannel> channels = notificationmanager.getNotificationChannels();
                    for (NotificationChannel channel : channels) {
                        if (!"AdminWall".equals(channel.getId())) {
                            notificationmanager.deleteNotificationChannel(channel.getId());
                        }
                    }
                    NotificationChannel mChannel = new NotificationChannel("AdminWall","AdminWall",NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("AdminWall Notificaciones");
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.parseColor("#E7672B"));
                    // Pattern {0, 1000, 500, 1000}: start at once, vibrate 1 s, pause 0.5 s,
                    // vibrate 1 s.
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                    // El sonido se reproduce aparte con MediaPlayer
                    mChannel.setSound(null, null);
                    Log.d("Notificación", "Channel sound set: " + mChannel.getSound());
                    notificationmanager.createNotificationChannel(mChannel);
                }

                // Obtenemos las preferencias de la aplicación y el contador actual
                SharedPreferences sharedPreferences = context.getApplicationContext()
                        .getSharedPreferences("usuarioPreferencias", MODE_PRIVATE);
                // Starts at 1 when no counter is stored yet. Posting with an id already shown
                // replaces that notification.
                int contToken = sharedPreferences.getInt("contToken", 1);

                // Crear la notificación con el ID especificado
                NotificationCompat.Builder b = new NotificationCompat.Builder(context, "AdminWall");
                // Priority and vibration on the builder apply below Android 8; from Android 8 on,
                // the channel's importance and pattern govern.
                b.setAutoCancel(true)// Eliminar de la barra al borrar
                        .setWhen(System.currentTimeMillis())// muestra la marca de tiempo
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_adminwall))
                        .setSmallIcon(R.mipmap.ic_adminwall)
                        .setTicker("AdminPos")
                        .setContentTitle(textTittle)
                        .setContentText(textBody)
                        .setContentIntent(intent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(texttextbody))
                        .setVibrate(new long[]{0, 1000, 500, 1000})
                        .setContentInfo("info");


                Log.d("Notificación", "Notification sound set: " + b.getNotification().sound);

                // Enviar la notificación
                notificationmanager.notify(contToken, b.build());

                // Reproducir sonido personalizado
                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.sonidoadminwall);
                // Releasing the player when playback ends frees it without the caller keeping a
                // reference. If create returns null, start() throws, the catch logs it, and the
                // counter below is not advanced.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();

                // Advances the id for the next notification; for example, 999 becomes 1000, which
                // the check below turns back to 1.
                contToken++;

                // Restablecemos el contador si llega a mil
                if (contToken >= 1000) {
                    contToken = 1;
                }

                // Guardamos el nuevo valor del contador en las preferencias
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("contToken", contToken);
                // apply() writes the new counter asynchronously; the in-memory preferences see it
                // at once.
                editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Notificación", "enviarNotificacion: ", e);
        }
    }

    /**
     * Stores one received message in the list shown by the notification center. Bodies about new
     * or ready orders return early, before anything is read or written.
     */
    private static void guardarNotificacion(RemoteMessage message,Context context) {
        Map<String, String> data = message.getData();

	     // Obtenemos los datos de los mensajes
	     String title = data.get("title");
	     String body = data.get("body");
        String Url = data.get("click_action");// Si incluye url

	     // Las notificaciones de pedidos no se guardan
	     if (body != null && (body.contains("levanto un nuevo pedido") ||body.contains("Nuevo pedido por hacer") ||body.contains("Pedido listo"))) {
	            return;
        }
	     // The sent time is 0 when the message carries none, so the current device time is used
	     // instead.
	     long messageTime = message.getSentTime();
	     // Si no hay hora de envío, usar la hora actual
	     if (messageTime == 0) {
	         messageTime = System.currentTimeMillis();
	     }
	     // Fecha y hora con formato, por ejemplo 2024-01-31 14:23:44
	     	Date date = new Date(messageTime);
        	// A 24-hour pattern with Locale.US keeps the digits ASCII whatever the device language
        	// is.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        	String formattedTime = sdf.format(date);

	    	// The fourth argument is always "0" for a newly stored item.
	    	ModeloNotificaciones itemNotification= new ModeloNotificaciones(title, body,formattedTime,"0",Url);
	    	
	    	Gson gson = new Gson();
	    	SharedPreferences prefs = context.getSharedPreferences("NotificationData", MODE_PRIVATE);
	    	// With nothing stored the default "" makes Gson return null, which the null check
	    	// turns into an empty list.
	    	String jsonArrayString = prefs.getString("notifications", "");
	    	// Convertir la cadena JSON en una lista
	    	Type type = new TypeToken<List<ModeloNotificaciones>>(){}.getType();
			// The whole list is read, the new item is appended at the end, and the whole list is
			// written back, so the items stay in arrival order.
			List<ModeloNotificaciones> itemList = gson.fromJson(jsonArrayString, type);
			
			// En caso de que no exista
			if (itemList == null) {
			    itemList = new ArrayList<>();
			}
			// Añado el nuevo artículo a la lista
			itemList.add(itemNotification);
	        
			// Guardar la lista de nuevo en las preferencias
			String json = gson.toJson(itemList);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("notifications", json);
			// Written asynchronously, like the counter in enviarNotificacion.
			editor.apply();
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
	     // Logs every incoming message before any routing.
	     Log.e("onMessageReceived: ", remoteMessage.toString());
        Map<String, String> data = remoteMessage.getData();
        String body = data.get("body");
        // Normalising a missing body to "" lets the contains checks below run without a null
        // check.
        if (body == null) {
            body = "";
        }
        // Comprobar si es Nueva actualización de comanda
        if (body.contains("Nueva actualización de comanda") || body.contains("Nuevo pedido por hacer")) {
            // Command updates and "Nuevo pedido por hacer" go to observers instead of being
            // stored. Only "Nuevo pedido por hacer" still gets a system notification further down.
            MyFirebaseMessagingService.getInstance().notificarObservadores(remoteMessage);
        }else {
        	Context context = getApplicationContext();
            // Every other body is stored, including ones that guardarNotificacion then skips as
            // order messages.
            guardarNotificacion(remoteMessage,context);
        }
       // Evitar las notificaciones de nuevas actualizaciones de comanda
        if (!body.contains("Nueva actualización de comanda")) {
        // Si hay datos enviados con la notificación, enviar mensaje en la constructura
	    if (data != null && !data.isEmpty()) {
	        // Construir un mensaje remoto
	        RemoteMessage.Builder builder = new RemoteMessage.Builder(MyFirebaseMessagingService.class.getSimpleName());
	
	        // Agregar los datos al mensaje
	        for (String key : data.keySet()) {
	            // Copies each key/value pair unchanged, so enviarNotificacion reads the same
	            // title, body, textbody and click_action keys.
	            String value = data.get(key);
	            builder.addData(key, value);
	        }
	
	        // Crear el mensaje remoto
	        RemoteMessage mensajeDatos = builder.build();
	        // The rebuilt message is addressed with this class's simple name; only its data map is
	        // used when posting.
	        enviarNotificacion(mensajeDatos,getApplicationContext());
	    }

            /*
             * Si el mensaje contiene un parámetro "notification", se envía una notificación de muestra en la barra de estados
             */
            if (remoteMessage.getNotification() != null && (data == null || data.isEmpty())) {
                // Reached only for a notification payload with an empty data map.
                // enviarNotificacion then finds no keys, so title and text are null.
                Log.d("ContentValues", "Body notification: " + remoteMessage.getNotification().getBody());
                enviarNotificacion(remoteMessage,getApplicationContext());
            }
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        // The token itself is not stored or sent anywhere. Each refresh only re-subscribes the
        // device to the "dispositivos" topic.
        Log.d(VolleyLog.TAG, "Refreshed Token");
        FirebaseMessaging.getInstance().subscribeToTopic("dispositivos");
    }

    /**
     * Callback that receives the raw message for command and order updates.
     */
    public interface DatosListener {
        void onDatosObtenidos(RemoteMessage remoteMessage);
    }

    /**
     * Plain ArrayList: a listener added twice is called twice, and removeObserver drops one
     * occurrence per call.
     */
    private final List<DatosListener> observadores = new ArrayList<>();

    public void addObserver(DatosListener observador) {
        observadores.add(observador);
    }

    public void removeObserver(DatosListener observador) {
        observadores.remove(observador);
    }

    private void notificarObservadores(RemoteMessage remoteMessage) {
        Log.d("Notificación", "Número de observadores: " + observadores.size());
        // Listeners run on the thread that called onMessageReceived, not necessarily the main
        // thread. Adding or removing a listener from inside the callback throws
        // ConcurrentModificationException.
        for (DatosListener observador : observadores) {
            observador.onDatosObtenidos(remoteMessage);
            Log.d("Notificación", "Notificando observador: " + observador.getClass().getSimpleName());
        }
    }
}
