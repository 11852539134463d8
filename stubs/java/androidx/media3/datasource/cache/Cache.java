// Stand-in for the Media3 video player library's media cache (androidx.media3.datasource.cache.Cache).
package androidx.media3.datasource.cache;

/**
 * Empty, unlike Media3's interface.
 */
public interface Cache {
}
