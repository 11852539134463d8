// Stand-in for the Media3 video player library's on-disk cache (androidx.media3.datasource.cache.SimpleCache):
// creates its folder and keeps nothing in it, since nothing is played.
package androidx.media3.datasource.cache;

import androidx.media3.database.StandaloneDatabaseProvider;

import java.io.File;

public final class SimpleCache implements Cache {
    /**
     * Unlike Media3, a second instance on the same folder does not throw.
     */
    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor, StandaloneDatabaseProvider databaseProvider) {
        cacheDir.mkdirs();
    }
}
