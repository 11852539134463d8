// Stand-in for Firebase Cloud Messaging's service base class
// (com.google.firebase.messaging.FirebaseMessagingService): an Android Service whose
// onMessageReceived / onNewToken the app overrides. Nothing delivers messages here; a test can
// create the service and call onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
