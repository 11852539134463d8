/*
 * Plays the media URL in the "MEDIA_URL" intent extra full screen with ExoPlayer. Data is read
 * through VideoCacheManager's cache data source factory, so cached content can be reused. The back
 * button finishes the activity, and onDestroy releases the player.
 */
package com.selnebex.adminpos.Utils;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.selnebex.adminpos.R;

public class FullScreenPlayerActivity extends AppCompatActivity {

    private ExoPlayer exoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player);

        PlayerView playerView = findViewById(R.id.playerView);
        ImageButton regresar = findViewById(R.id.regresar);

        // Configurar el botón de regresar
        regresar.setOnClickListener(view -> finish());

        // Obtener la URL del video desde el intent
        String mediaUrl = getIntent().getStringExtra("MEDIA_URL");

        // Without the extra, no player is created and the view stays empty; exoPlayer stays null,
        // which onDestroy checks.
        if (mediaUrl != null) {
            // Inicializar ExoPlayer
            exoPlayer = new ExoPlayer.Builder(this)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(VideoCacheManager.getCacheDataSourceFactory(this)))
                    .build();

            playerView.setPlayer(exoPlayer);

            MediaItem mediaItem = MediaItem.fromUri(mediaUrl);
            exoPlayer.setMediaItem(mediaItem);
            // prepare() must come before playback starts loading; play() then starts as soon as
            // enough data is buffered.
            exoPlayer.prepare();
            exoPlayer.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            // Releasing frees the decoders and network resources held by the player once the
            // screen is gone.
            exoPlayer.release();
        }
    }
}
