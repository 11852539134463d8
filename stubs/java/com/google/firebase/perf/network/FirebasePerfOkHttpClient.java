// Stand-in for Firebase Performance's OkHttp wrapper
// (com.google.firebase.perf.network.FirebasePerfOkHttpClient): nothing is measured, enqueue hands
// the call to OkHttp as is.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
