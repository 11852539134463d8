// Stand-in for the Media3 video player library's player view (androidx.media3.ui.PlayerView): a plain View that
// holds its player and shows no video.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

public class PlayerView extends View {
    private ExoPlayer player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any thread works here; Media3's setPlayer checks for the main thread.
     */
    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public ExoPlayer getPlayer() {
        return player;
    }
}
