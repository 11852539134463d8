/*
 * Dialog for starting a chat, either by typing a number with a country code or by tapping a
 * contact from ActivityWhatsapp.contactos. In both cases the user also picks a business number
 * from the list given to the constructor. The choice is reported through the
 * DialogNuevoChatListener, and the dialog then dismisses itself. Both paths call the listener
 * directly, so setDialogNuevoChatListener must be called before the dialog is shown.
 */
package com.selnebex.adminpos.ApartadoWhatsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.ArrayList;

public class DialogNuevoChat extends AppCompatDialogFragment implements AdapterContactosDialog.On_NoteListener {

    private Spinner spinnerLadas, spinnerTelefonoEmpresa;

    /**
     * Country codes for the first spinner; onCreateDialog adds only "+52", and it adds it each
     * time it runs.
     */
    private final ArrayList<String> listaLadas = new ArrayList<>();
    /**
     * Business numbers for the second spinner; set only by the constructor, and null through the
     * no-argument constructor.
     */
    private final ArrayList<String> listaTelefonoEmpresa;

    private EditText numero;
    private Activity activity;

    private DialogNuevoChatListener listener;

    public DialogNuevoChat(ArrayList<String> listaTelefonoEmpresa) {
        this.listaTelefonoEmpresa = listaTelefonoEmpresa;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogNuevoChat() {
        this(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater mInflater = activity.getLayoutInflater();
        View v = mInflater.inflate(R.layout.dialog_nuevo_chat, null);

        spinnerLadas = v.findViewById(R.id.spinnerlada);
        spinnerTelefonoEmpresa = v.findViewById(R.id.spinnertelefonoempresa);
        numero = v.findViewById(R.id.numero);

        Button cancelar = v.findViewById(R.id.cancelar);
        Button aceptar = v.findViewById(R.id.aceptar);

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        GridLayoutManager mManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(mManager);

        // Shares the static contact list with ActivityWhatsapp; onNoteClick indexes that same
        // list, so click positions match the adapter's rows.
        AdapterContactosDialog adapterContactosDialog = new AdapterContactosDialog(ActivityWhatsapp.contactos, this);

        recyclerView.setAdapter(adapterContactosDialog);

        builder.setView(v)
                .setView(v).setTitle("");

        AlertDialog alertDialog = builder.create();
        // The transparent window background means only the inflated layout's own background is
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titulo = v.findViewById(R.id.titulo);
        titulo.setText("Nuevo Chat");

        listaLadas.add("+52");

        ArrayAdapter<String> adapterSpinerLadas = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, listaLadas);
        spinnerLadas.setAdapter(adapterSpinerLadas);

        ArrayAdapter<String> adapterSpinerTelefonoEmpresa = new ArrayAdapter<>(activity, R.layout.spinner_adapter_text_center, listaTelefonoEmpresa);
        spinnerTelefonoEmpresa.setAdapter(adapterSpinerTelefonoEmpresa);

        aceptar.setOnClickListener(v1 -> AbrirChat());

        numero.setOnKeyListener((view, keyCode, event) -> {
            // Enter on key-down submits like the accept button; returning true consumes that
            // key-down.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                AbrirChat();
                return true;
            }
            return false;
        });

        cancelar.setOnClickListener(v12 -> dialogDismiss());

        return alertDialog;
    }

    private void AbrirChat() {
        // Requires at least 10 characters after trimming; shorter input shows a toast and keeps
        // the dialog open.
        if (numero.getText().toString().trim().length() < 10) {
            Toast.makeText(activity, "El número debe tener al menos 10 dígitos", Toast.LENGTH_SHORT).show();
            return;
        }

        // Lada + "1" sin el signo "+"
        String numCompleto = (listaLadas.get(spinnerLadas.getSelectedItemPosition()) + "1" + Herramientas.getTextET(numero)).replace("+", "");
        // If getTextET returns "5512345678" and "+52" is selected, numCompleto is "5215512345678"
        // and numabuso is "+525512345678". numabuso is passed in the listener's nombre slot.
        String numabuso = listaLadas.get(spinnerLadas.getSelectedItemPosition()) + Herramientas.getTextET(numero);
        // Uses whichever business number the second spinner currently shows.
        String TelefonoEmpresa = listaTelefonoEmpresa.get(spinnerTelefonoEmpresa.getSelectedItemPosition());

        listener.Numero(numCompleto, numabuso, TelefonoEmpresa);

        dialogDismiss();
    }

    private void dialogDismiss() {
        Dialog dialog = getDialog();
        // Dismisses only a dialog that is still showing, so a repeated call does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setDialogNuevoChatListener(DialogNuevoChatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNoteClick(int position, View v) {
        // The contact path passes the stored number unchanged plus the contact's real name,
        // whereas AbrirChat builds the number from the country code and the typed digits.
        String numabuso = ActivityWhatsapp.contactos.get(position).getNumero();
        String nombre = ActivityWhatsapp.contactos.get(position).getNombre();
        String TelefonoEmpresa = listaTelefonoEmpresa.get(spinnerTelefonoEmpresa.getSelectedItemPosition());

        listener.Numero(numabuso, nombre, TelefonoEmpresa);

        dialogDismiss();
    }

    public interface DialogNuevoChatListener {
        void Numero(String numero, String nombre, String telefonoempresa);
    }
}
