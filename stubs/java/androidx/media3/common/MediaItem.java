// Stand-in for the Media3 video player library's media item (androidx.media3.common.MediaItem): the address of
// the video to play.
package androidx.media3.common;

public final class MediaItem {
    private final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }

    /**
     * Media3's MediaItem has no getUri(); it exposes the address as localConfiguration.uri.
     */
    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "MediaItem(" + uri + ")";
    }
}
