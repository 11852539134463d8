// Stand-in for the Media3 video player library's default (network or file) data source
// (androidx.media3.datasource.DefaultDataSource); only its Factory is built.
package androidx.media3.datasource;

import android.content.Context;

public final class DefaultDataSource implements DataSource {
    private DefaultDataSource() {
    }

    public static final class Factory implements DataSource.Factory {
        /**
         * The context is ignored here; Media3's factory keeps it.
         */
        public Factory(Context context) {
        }
    }
}
