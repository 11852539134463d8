// Stand-in for the Media3 video player library's data source (androidx.media3.datasource.DataSource). Only
// its Factory type is used, to hand sources to the player, which plays nothing here.
package androidx.media3.datasource;

public interface DataSource {
    /**
     * Media3's Factory declares createDataSource().
     */
    interface Factory {
    }
}
