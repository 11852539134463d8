// Stand-in for Firebase's app object (com.google.firebase.FirebaseApp): initializeApp only
// records that the app was set up; there is no Firebase project behind it.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private FirebaseApp() {
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return Collections.unmodifiableList(new ArrayList<>(APPS));
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (APPS.isEmpty()) {
            // Always succeeds here; Firebase returns null when the app's resources hold no
            // options.
            APPS.add(new FirebaseApp());
        }
        return APPS.get(0);
    }
}
