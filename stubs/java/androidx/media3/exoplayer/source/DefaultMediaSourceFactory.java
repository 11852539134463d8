// Stand-in for the Media3 video player library's media source factory
// (androidx.media3.exoplayer.source.DefaultMediaSourceFactory): holds the data source factory.
package androidx.media3.exoplayer.source;

import androidx.media3.datasource.DataSource;

public final class DefaultMediaSourceFactory {
    private final DataSource.Factory dataSourceFactory;

    /**
     * The factory is only stored; Media3's factory builds media sources from it.
     */
    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
}
