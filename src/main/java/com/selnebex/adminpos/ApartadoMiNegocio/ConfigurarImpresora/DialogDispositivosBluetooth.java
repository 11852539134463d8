/*
 * Shows a dialog listing Bluetooth device names in a single-column list and saves the chosen
 * device's MAC address. The names list and the MAC list are read by the same index, so entry i of
 * one belongs to entry i of the other. A tap on a real device writes the address under "mac" in
 * the "usuarioPreferencias" preferences, calls the listener and closes the dialog. setListener
 * must be called before such a tap, because onNoteClick calls the listener directly.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarImpresora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorImpresora;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.ArrayList;

public class DialogDispositivosBluetooth extends AppCompatDialogFragment implements AdaptadorImpresora.OnNoteListener
{
    private Activity activity;
    /**
     * Read at the same position as listanombre when a row is tapped, so it must be at least as
     * long as the names list.
     */
    private final ArrayList<String> macaddress;
    private final ArrayList<String> listanombre;
    private ImpresoraListener listener;

    public DialogDispositivosBluetooth(ArrayList<String> macaddress, ArrayList<String> listanombre) {
        this.macaddress = macaddress;
        this.listanombre = listanombre;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogDispositivosBluetooth() {
        this(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Kept in a field because onNoteClick needs it later for toasts and preferences.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_impresoras, null);
        RecyclerView rv_dispositivos = view.findViewById(R.id.bluetoothList);
        rv_dispositivos.setLayoutManager(new GridLayoutManager(activity, 1));

        builder.setView(view).setView(view).setTitle("");
        AlertDialog dialog = builder.create();
        // Clears the default window background so that only the inflated layout's own drawing
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_titulo = view.findViewById(R.id.titulo);
        tv_titulo.setText("Seleccionar Impresora");
        rv_dispositivos.setAdapter(new AdaptadorImpresora(listanombre, DialogDispositivosBluetooth.this));

        return dialog;
    }

    @Override
    public void onNoteClick(int position)
    {
        // This name marks a placeholder row with no device behind it, so no MAC is read and the
        // dialog stays open.
        if(listanombre.get(position).equals("Ningun dispositivo pudo ser emparejado"))
            Toast.makeText(activity, "Vincula la impresora bluetooth", Toast.LENGTH_SHORT).show();

        else
        {
            String mac_impresora = macaddress.get(position);

            SharedPreferences.Editor editor = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putString("mac", mac_impresora);
            // commit writes synchronously, so the new address is already stored when the listener
            // runs.
            editor.commit();

            Toast.makeText(activity, "Se guardo la impresora correctamente", Toast.LENGTH_SHORT).show();

            listener.seleccion();
            dismiss();
        }
    }

    /**
     * Called after a device's address has been saved, just before the dialog closes.
     */
    public interface ImpresoraListener {
        void seleccion();
    }

    public void setListener(ImpresoraListener listener)
    {
        this.listener = listener;
    }
}
