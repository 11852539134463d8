/*
 * WebSocket client that shows each received text message as a short toast on the given activity
 * and logs closes and errors; opening does nothing.
 */
package com.selnebex.adminpos;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocket extends WebSocketClient {

    private Activity activity;
    public WebSocket(URI url, Activity activity) {
        super(url);
        this.activity = activity;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
    }

    @Override
    public void onMessage(String message) {
        // Callbacks arrive on the client's own thread, so the toast is posted to the UI thread.
        activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show());

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.e("onError: WebSocket", "Conexion finalizada");
    }

    @Override
    public void onError(Exception ex) {
        Log.e("onError: WebSocket", ex.toString());
    }
}
