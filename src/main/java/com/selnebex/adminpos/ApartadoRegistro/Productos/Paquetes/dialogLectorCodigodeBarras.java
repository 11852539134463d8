/*
 * Shows a camera scanner that decodes QR and Code 39 symbols and returns the first code it reads.
 * Decoding runs continuously through the callback field. A hit beeps, passes the trimmed text to
 * the listener and closes the dialog. The scanner's camera follows the fragment's lifecycle
 * through onResume and onPause, and camera permission is requested from the host activity when it
 * is missing.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

public class dialogLectorCodigodeBarras extends DialogFragment {

    public interface DialogLector_Listener {

        void codigo(String s);

    }

    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private DialogLector_Listener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_codigo_barras, null);
        Activity activity = getActivity();

        barcodeView = view.findViewById(R.id.barcode_scanner);
        Button close = view.findViewById(R.id.cerrar);
        // Only these two formats go to the decoder, so other symbologies such as EAN-13 are not
        // reported.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Scan settings are read from the host activity's intent.
        barcodeView.initializeFromIntent(activity.getIntent());
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(activity);

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request is made through the activity, so the user's answer is delivered to the
            // activity rather than to this dialog.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1000);
        }

        close.setOnClickListener(view1 -> getDialog().dismiss());

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                getDialog().dismiss();
                return true;
            } else return false;
        });

        return dialog;
    }

    /**
     * Created with the fragment instance, so it already exists when onCreateDialog passes it to
     * decodeContinuous.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Pausing while the result is handled keeps further decodes from arriving during the
            // hand-off to the listener.
            barcodeView.pause();
            beepManager.playBeepSoundAndVibrate();
            BuscarCodigo(result.getText().trim());
            barcodeView.resume();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * The listener must be set with setDialogLectorListener before a code is read. The dialog
     * closes after the listener returns.
     */
    public void BuscarCodigo(String s) {

        listener.codigo(s);
        getDialog().dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // barcodeView is assigned in onCreateDialog, which DialogFragment runs before onResume, so
        // it is set here.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    public void setDialogLectorListener(DialogLector_Listener listener) {
        this.listener = listener;
    }

}
