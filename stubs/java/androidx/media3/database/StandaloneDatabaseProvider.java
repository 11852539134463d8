// Stand-in for the Media3 video player library's cache index database (androidx.media3.database
// .StandaloneDatabaseProvider). Nothing is stored; it only lets SimpleCache be built.
package androidx.media3.database;

import android.content.Context;

public class StandaloneDatabaseProvider {
    /**
     * The context is ignored; Media3's provider opens an SQLite database.
     */
    public StandaloneDatabaseProvider(Context context) {
    }
}
