/*
 * Binds a list of ModeloChats messages to chat-bubble rows in a RecyclerView. Each item is shown
 * as plain text, an audio player, a video thumbnail that opens a full-screen player, a document
 * download link, or a WebView that loads the media, all built from the item's media ID. Every bind
 * first hides the media views, fills the content for the media type, then picks the bubble side
 * and background from the receptor flag and tints the avatar with the constructor's color.
 * Timestamps go through formatearFecha, which checks the date against HoraInternetManager's
 * current time, and row taps go to On_NoteListener with the adapter position.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.AudioPlayer;
import com.selnebex.adminpos.Utils.FullScreenPlayerActivity;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.VideoThumbnailCache;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdapterChat extends RecyclerView.Adapter<AdapterChat.ViewHolder> {

    /**
     * Shared with the caller, not copied: onBindViewHolder writes into these models (an empty name
     * becomes "."), so binding changes the caller's data.
     */
    private final ArrayList<ModeloChats> mValues;
    private final On_NoteListener mOnNoteListenerr;
    private final Context mContext;

    /**
     * One color for every row: onBindViewHolder applies it as a color filter on each row's avatar
     * circle, whoever the sender is.
     */
    private final int colorAvatar;

    public AdapterChat(Context context,ArrayList<ModeloChats> items, On_NoteListener onNoteListener ,
                       int colorAvata) {
        mValues = items;
        this.mOnNoteListenerr = onNoteListener;
        this.mContext = context;
        this.colorAvatar = colorAvata;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lista_chat, parent, false);
        return new ViewHolder(view, mOnNoteListenerr);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // A recycled row may still show the audio controls, image, play icon or WebView of an
        // earlier item, so they are hidden on every bind and each case turns its own back on.
        holder.LLAudio.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.imageViewPlay.setVisibility(View.GONE);
        holder.webView.setVisibility(View.GONE);
        //  Colocar nombre
        if(mValues.get(position).getNombre().isEmpty()){
            mValues.get(position).setNombre(".");
        }
        holder.textocirculo.setText(mValues.get(position).getNombre().charAt(0)+"");
        // The leading spaces pad the time inside its TextView. If the stored date can't be parsed,
        // formatearFecha returns it unchanged, so the raw string is shown after the padding.
        holder.hora.setText("                   "+formatearFecha( mValues.get(position).getFecha()));
        //  Colocar nombre

        if (mValues.get(position).getTipoMedia().trim().equals("text")) {
            holder.imageView.setVisibility(View.GONE);
            holder.imageViewPlay.setVisibility(View.GONE);
            holder.ultimomensaje.setText(mValues.get(position).getMensaje());
            holder.ultimomensaje.setVisibility(View.VISIBLE);
            holder.webView.setVisibility(View.GONE);
            holder.ultimomensaje.setTextColor(Color.BLACK);
            holder.ultimomensaje.setTypeface(null, Typeface.NORMAL);
            holder.ultimomensaje.setClickable(false); // Desactivar el clic
        } else {

            holder.ultimomensaje.setText(mValues.get(position).getMensaje());
            holder.ultimomensaje.setVisibility(View.VISIBLE);
            holder.ultimomensaje.setTextColor(Color.BLACK);
            holder.ultimomensaje.setTypeface(null, Typeface.NORMAL);
            holder.ultimomensaje.setClickable(false); // Desactivar el clic
            // A media item with no caption hides the message view, so the row holds only the media
            // and no blank line.
            if (mValues.get(position).getMensaje().isEmpty()) {
                holder.ultimomensaje.setVisibility(View.GONE);
            }
            // Fetched once so the document and default branches can set the WebView height to
            // WRAP_CONTENT. The other branches leave the height as it is.
            ViewGroup.LayoutParams layoutParams = holder.webView.getLayoutParams();
            // These settings are applied on every non-text bind, whatever the branch, so a
            // recycled WebView keeps them.
            WebSettings webSettings = holder.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever there is one, even if it has
            // expired, so rebinding the same media URL does not download it again.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            // Habilitar el almacenamiento de datos de la web (DOM Storage)
            webSettings.setDomStorageEnabled(true);
            // Habilitar la base de datos de la web
            webSettings.setDatabaseEnabled(true);
            // Configurar la política de mezcla de contenido
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // A plain WebViewClient keeps page navigation inside this WebView instead of handing
            // URLs to an outside app. The WebChromeClient handles the page's JavaScript and media
            // UI.
            holder.webView.setWebViewClient(new WebViewClient());
            holder.webView.setWebChromeClient(new WebChromeClient());
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            // The switch uses the untrimmed type. Any value other than "audio", "video" or
            // "document" falls to default, which loads the media URL straight into the WebView.
            switch (mValues.get(position).getTipoMedia()) {
                case "audio":
                    holder.LLAudio.setVisibility(View.VISIBLE);
                    // A new AudioPlayer is made on each bind and given this row's seek bar and
                    // play/pause button, together with the download URL and the media ID.
                    AudioPlayer audioPlayer1 = new AudioPlayer();
                    audioPlayer1.playAudio("https://media.sample-host.example/WhatsApp/"+
                            "descargar.php?idMedia="+ mValues.get(position).getMediaID(),
                            mValues.get(position).getMediaID(), holder.itemView.getContext(),
                            holder.seekBar, holder.playPauseButton);
                    break;
                case "video":
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageViewPlay.setVisibility(View.VISIBLE);
                    // Clears the image before the thumbnail is requested. Otherwise a recycled row
                    // would go on showing the previous video's frame.
                    holder.imageView.setImageBitmap(null);
                    // The eliminar drawable is passed as the error image for a failed thumbnail.
                    // The click listener set below reads mValues at this bound position when
                    // tapped and passes that item's URL to FullScreenPlayerActivity as MEDIA_URL.
                    VideoThumbnailCache videoThumbnailCache = new VideoThumbnailCache(mContext);
                    videoThumbnailCache.generateThumbnailOrError("https://media.sample-host.example/WhatsApp/"+
                                    "descargar.php?idMedia="+ mValues.get(position).getMediaID(),
                            holder.imageView, mContext.getDrawable(R.drawable.eliminar));
                    // Configurar clic en la miniatura para abrir el reproductor en pantalla completa
                    holder.imageView.setOnClickListener(view -> {
                        // Crear un Intent para abrir el reproductor en pantalla completa
                        android.content.Intent intent = new android.content.Intent(mContext, FullScreenPlayerActivity.class);

                        // Pasar la URL del video al reproductor en pantalla completa
                        intent.putExtra("MEDIA_URL", "https://media.sample-host.example/WhatsApp/descargar.php?idMedia=" + mValues.get(position).getMediaID());

                        // Iniciar la actividad
                        mContext.startActivity(intent);
                    });
                    break;
                case "document":
                    // For documents the caption is replaced by a bold, clickable "Descargar
                    // documento" link in the primary color. The message text is not shown.
                    holder.ultimomensaje.setVisibility(View.VISIBLE);
                    holder.webView.setVisibility(View.GONE);
                    holder.ultimomensaje.setText("Descargar documento");
                    holder.ultimomensaje.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                    holder.ultimomensaje.setTypeface(null, Typeface.BOLD);
                    holder.ultimomensaje.setClickable(true); // Activar el clic
                    holder.ultimomensaje.setOnClickListener(view -> {
                        // Abrir el documento en una aplicación externa
                        String url = "https://media.sample-host.example/WhatsApp/descargar.php?idMedia="+ mValues.get(position).getMediaID();
                        Uri webpage = Uri.parse(url);
                        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, webpage);
                        // NEW_TASK lets startActivity work when mContext is not an Activity
                        // context; the ACTION_VIEW intent hands the download URL to whatever app
                        // handles it.
                        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    });

                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.webView.setLayoutParams(layoutParams);
                    break;
                default:
                    // Any other media type is shown by loading the download URL into the WebView.
                    // The WRAP_CONTENT height lets the view size itself to what it loads.
                    holder.webView.setVisibility(View.VISIBLE);
                    holder.webView.loadUrl("https://media.sample-host.example/WhatsApp/descargar.php?idMedia="
                            + mValues.get(position).getMediaID());
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.webView.setLayoutParams(layoutParams);
                    break;
            }
        }

        //  Asignar color al estilo de mensaje
        int colorFondo = Color.parseColor("#8e8b92");
        // "1" puts the message on the left with the receptor layout and a white bubble. "0" puts
        // it on the right with the emitter layout and a light-colored bubble.
        if(mValues.get(position).getReceptor().equals("1")){
            holder.RLEmisor.setVisibility(View.GONE);
            holder.RLReceptor.setVisibility(View.VISIBLE);
            colorFondo = Color.parseColor("#FFFFFF");
            holder.LLChat.setGravity(Gravity.LEFT);
            holder.LLMensajeMaster.setGravity(Gravity.LEFT);
        }else if (mValues.get(position).getReceptor().equals("0")) {
            holder.RLEmisor.setVisibility(View.VISIBLE);
            holder.RLReceptor.setVisibility(View.GONE);
            colorFondo = Color.parseColor("#D9FDD3");
            holder.LLChat.setGravity(Gravity.RIGHT);
            holder.LLMensajeMaster.setGravity(Gravity.RIGHT);
        }

        // Tinting the background, rather than replacing it, keeps the bubble drawable's shape and
        // changes only its color.
        ColorStateList tintList = ColorStateList.valueOf(colorFondo);
        holder.LLMensaje.setBackgroundTintList(tintList);
        holder.circulo.setColorFilter(colorAvatar);
        //  Asignar color al estilo de mensaje
        
    }



    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into display text. A stored time of 14:05:00 on today's
     * date gives "2:05 PM" (the AM/PM text depends on the locale); on any other day the
     * "dd-MM-yyyy" date follows on a second line. Unparseable input is returned unchanged.
     */
    private String formatearFecha(String fecha) {
        // Definir el formato de entrada
        SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            // Parsear la fecha de entrada a un objeto Date
            Date fechaObj = formatoEntrada.parse(fecha);

            // Definir el formato de salida (hora y fecha si no es hoy)
            SimpleDateFormat formatoSalida;
            if (esFechaDeHoy(fechaObj)) {
                // Si la fecha es hoy, solo mostrar la hora
                formatoSalida = new SimpleDateFormat("h:mm a", Locale.getDefault());
            } else {
                // Si no es hoy, mostrar la fecha y la hora con un salto de línea
                formatoSalida = new SimpleDateFormat("h:mm a\ndd-MM-yyyy", Locale.getDefault());
            }

            // Formatear la fecha y devolverla
            return formatoSalida.format(fechaObj);
        } catch (ParseException e) {
            // Manejo de errores: devolver la fecha original si hay un problema
            e.printStackTrace();
            return fecha;
        }
    }

    /**
     * Compares both dates as "yyyy-MM-dd" strings in the default time zone, so two times on the
     * same calendar day match whatever their hours. "Now" comes from HoraInternetManager rather
     * than the device clock.
     */
    private boolean esFechaDeHoy(Date fecha) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Comparar día, mes y año con la hora actual obtenida de internet
        return  formatter.format(HoraInternetManager.getInstancia().getHoraActual()).equals(formatter.format(fecha));
    }

    //  Click
    public interface On_NoteListener {
        void onNoteClick(int position, View v);
    }
    //  Termina Click

    //  ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final TextView textocirculo;
        public final TextView hora;
        public final TextView ultimomensaje;
        public final LinearLayout LLMensaje;
        public final RelativeLayout RLEmisor;
        public final RelativeLayout RLReceptor;
        public ImageView circulo;
        public ModeloChats mItem;
        public On_NoteListener onNoteListener;
        public final LinearLayout LLMensajeMaster;
        public final WebView webView;
        public final LinearLayout LLChat;
        public ImageView imageView;
        public ImageView imageViewPlay;
        public Button playPauseButton;
        public final LinearLayout LLAudio;
        public SeekBar seekBar;

        public ViewHolder(View view, On_NoteListener onNoteListener) {
            super(view);
            textocirculo = view.findViewById(R.id.textocirculo);
            hora = view.findViewById(R.id.hora);
            ultimomensaje = view.findViewById(R.id.ultimomensaje);
            circulo = view.findViewById(R.id.circulo);
            LLMensaje = view.findViewById(R.id.LLMensaje);
            LLMensajeMaster = view.findViewById(R.id.LLMensajeMaster);
            RLEmisor = view.findViewById(R.id.RLEmisor);
            RLReceptor = view.findViewById(R.id.RLReceptor);
            webView = view.findViewById(R.id.webview);
            LLChat= view.findViewById(R.id.LLChat);
            imageView = view.findViewById(R.id.imageView);
            imageViewPlay  = view.findViewById(R.id.imageViewPlay);
            playPauseButton = view.findViewById(R.id.playPauseButton);
            LLAudio = view.findViewById(R.id.LLAudio);
            seekBar = view.findViewById(R.id.seekBar);
            this.onNoteListener = onNoteListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }

        @Override
        public void onClick(View v) {
            // Forwards the row tap with the position this holder is bound to at the moment of the
            // tap.
            onNoteListener.onNoteClick(getBindingAdapterPosition(),v);
        }
    }
    //  Termina ViewHolder

    private void descargarAudio(String urlString, File destino, Runnable onComplete) {
        // A new OkHttpClient on each call. The request runs through
        // FirebasePerfOkHttpClient.enqueue, so the callbacks run on OkHttp's background thread.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlString)
                .build();

        // Perform the network request on a background thread
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle failure (e.g., log the error)
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful response with a body is written to destino. After a failure or
                // a non-2xx status, onComplete is not run.
                if (response.isSuccessful() && response.body() != null) {
                    try (InputStream inputStream = response.body().byteStream();
                         FileOutputStream outputStream = new FileOutputStream(destino)) {

                        // Copies the body in 4 KB chunks until read returns -1. Try-with-resources
                        // closes both streams, and onComplete is posted to the main thread only
                        // after the file is fully written.
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }

                    // Post a task to run on the main thread to update the UI
                    new Handler(Looper.getMainLooper()).post(onComplete);
                }
            }
        });
    }
}
