// Stand-in for the Media3 video player library's cache size limit
// (androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor); nothing is evicted.
package androidx.media3.datasource.cache;

public final class LeastRecentlyUsedCacheEvictor {
    /**
     * maxBytes is ignored.
     */
    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    }
}
