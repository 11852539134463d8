// Stand-in for the Media3 video player library's cache writer (androidx.media3.datasource.cache.CacheDataSink);
// only its Factory is built.
package androidx.media3.datasource.cache;

public final class CacheDataSink {
    private CacheDataSink() {
    }

    public static final class Factory {
        private Cache cache;

        /**
         * The cache is only stored; Media3's factory builds sinks from it.
         */
        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }
    }
}
