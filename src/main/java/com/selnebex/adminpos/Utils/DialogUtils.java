/*
 * Shows and closes one shared, non-cancellable progress dialog with an animated GIF, and closes
 * dialog fragments that the system rebuilt. showProgressDialog first closes any dialog still held
 * in the static field, then builds, shows and stores the new one, so only one is tracked at a
 * time. After three minutes a hidden button appears that relaunches the app's launch activity with
 * a restart URI. dismissProgressDialog clears the stored reference once it closes the dialog.
 */
package com.selnebex.adminpos.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;

public class DialogUtils {

    /**
     * Closes a dialog that the system recreated (rotation, process restore) through its no-argument
     * constructor, without its data or listener. Dialogs call it from onCreate.
     */
    public static void cerrarSiRecreado(DialogFragment dialogo, Bundle savedInstanceState) {
        // The bundle is null on a first display, so only a recreated fragment is closed.
        if (savedInstanceState != null) {
            dialogo.setShowsDialog(false);
            dialogo.dismiss();
        }
    }

    /**
     * Shared across all activities; holds the dialog currently shown, or null once dismissed.
     */
    private static AlertDialog progressDialog;

    /** Muestra un diálogo de progreso con GIF, texto y botón de reinicio */
    public static void showProgressDialog(final Activity activity, String title, String message) {
        // Showing a dialog on a finishing or null activity would fail, so the call returns without
        // showing anything.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Closing the previous dialog first keeps a second call from leaving an untracked dialog
        // on screen.
        dismissProgressDialog(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_progress, null);

        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        ImageView imgGif = dialogView.findViewById(R.id.imgGif);
        Button btnRestartApp = dialogView.findViewById(R.id.btnRestart);

        // Texto
        txtTitle.setText(title);
        // The message view only becomes visible for a non-empty message; otherwise it keeps its
        // layout visibility.
        if (message != null && !message.isEmpty()) {
            txtMessage.setText(message);
            txtMessage.setVisibility(View.VISIBLE);
        }

        // GIF con alta calidad
        Glide.with(activity)
                .asGif()
                .load(R.raw.cargando_cocina)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(imgGif);

        // Botón oculto inicialmente
        btnRestartApp.setVisibility(View.GONE);
        btnRestartApp.setOnClickListener(v -> {
            Uri customScheme = new Uri.Builder()
                    .scheme("app")
                    .authority("restart")
                    .appendQueryParameter("username", Admin_Menu.usuario_aux)
                    .appendQueryParameter("password", Admin_Menu.Password)
                    .build();
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            // If the package has no launch activity, the click does nothing.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setData(customScheme);
                activity.startActivity(launchIntent);
            }
        });

        builder.setView(dialogView);
        // Back presses and outside taps leave it open, so only dismissProgressDialog closes it.
        builder.setCancelable(false);

        progressDialog = builder.create();
        progressDialog.show();

        // Timer para mostrar el botón después de 3 minutos
        CountDownTimer timer = new CountDownTimer(180_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                btnRestartApp.setVisibility(View.VISIBLE);
            }
        };
        timer.start();
    }

    /** Cierra el diálogo de forma segura */
    public static void dismissProgressDialog(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("DialogUtils", "Error cerrando dialog", e);
            } finally {
                // Cleared in finally so a failed dismiss still lets the next show start fresh.
                progressDialog = null;
            }
        }
    }
}
