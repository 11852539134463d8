// Stand-in for the Media3 video player library's player (androidx.media3.exoplayer.ExoPlayer): decodes nothing;
// it keeps the media item and whether it was prepared, told to play, or released.
package androidx.media3.exoplayer;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

public class ExoPlayer {
    private MediaItem mediaItem;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean released;

    private ExoPlayer() {
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    public void prepare() {
        prepared = true;
    }

    public void play() {
        playWhenReady = true;
    }

    /** True between play() and release(): what the screen asked for, nothing is decoded. */
    public boolean isPlaying() {
        // Media3 also needs the player READY and playback not suppressed; here prepare() then
        // play() suffice, even with no media item.
        return prepared && playWhenReady && !released;
    }

    public void release() {
        released = true;
        playWhenReady = false;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }
}
