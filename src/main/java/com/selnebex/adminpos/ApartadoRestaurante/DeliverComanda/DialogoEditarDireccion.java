/*
 * Shows a delivery client's name, phone and address fields, filled from a ModeloClientesDeliver,
 * plus a button that opens DialogoDirecciones for that client's id. It registers itself as that
 * dialog's listener. When the address list is closed with its close button, this dialog forwards
 * actualizarDirecciones to its own listener and closes too, so the host can reload. Text typed
 * into the fields is not read back anywhere here.
 */
package com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

public class DialogoEditarDireccion extends AppCompatDialogFragment implements DialogoDirecciones.DialogDireccionesListener {
    private DialogEditarDireccionListener listener;
    /**
     * Source of every value shown and of the client id handed to DialogoDirecciones; the
     * no-argument constructor leaves it null.
     */
    private final ModeloClientesDeliver modeloClientesDeliver;

    public DialogoEditarDireccion(ModeloClientesDeliver modeloClientesDeliver) {
        this.modeloClientesDeliver = modeloClientesDeliver;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogoEditarDireccion() {
        this(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Activity activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialogo_editar_datos_cliente, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("")
                .setView(view);

        EditText nombre = view.findViewById(R.id.nombre);
        EditText telefono = view.findViewById(R.id.telefono);
        EditText Calle = view.findViewById(R.id.domicilio);
        EditText NumI = view.findViewById(R.id.NumI);
        EditText NumE = view.findViewById(R.id.NumE);
        EditText calles = view.findViewById(R.id.calles);
        EditText colonia = view.findViewById(R.id.colonia);
        EditText delegacion = view.findViewById(R.id.delegacion);
        EditText cp = view.findViewById(R.id.cp);
        EditText referencia = view.findViewById(R.id.referencia);
        Button cerrar = view.findViewById(R.id.cerrar);
        Button seleccion = view.findViewById(R.id.seleccion);

        // Fields are filled once, when the dialog is created; the delegacion field shows the
        // client's locality.
        nombre.setText(modeloClientesDeliver.getNombre());
        telefono.setText(modeloClientesDeliver.getTelefono());
        Calle.setText(modeloClientesDeliver.getFis_Calle());
        NumI.setText(modeloClientesDeliver.getFis_NoInterior());
        NumE.setText(modeloClientesDeliver.getFis_NoExterior());
        calles.setText(modeloClientesDeliver.getEntre_Calles());
        colonia.setText(modeloClientesDeliver.getFis_Colonia());
        delegacion.setText(modeloClientesDeliver.getFis_Localidad());
        cp.setText(modeloClientesDeliver.getFis_CodigoPostal());
        referencia.setText(modeloClientesDeliver.getReferencia());

        cerrar.setOnClickListener(v -> dialogDismiss());

        seleccion.setOnClickListener(v -> {
            // This dialog becomes the address list's listener, so closing that list reaches
            // actualizarDirecciones below.
            DialogoDirecciones dialogoDirecciones = new DialogoDirecciones(modeloClientesDeliver.getIDCliente());
            dialogoDirecciones.setDialogDialogDireccionesListener(this);
            dialogoDirecciones.show(getActivity().getSupportFragmentManager(), "My Fragment");
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Dismisses only when a dialog exists and is showing, so repeated calls after closing do
     * nothing.
     */
    private void dialogDismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    @Override
    public void actualizarDirecciones() {
        // The listener must be set through setDialogDialogEditarDireccionListener beforehand; the
        // refresh is relayed before this dialog closes, so both dialogs leave together.
        listener.actualizarDirecciones();
        dialogDismiss();
    }

    public interface DialogEditarDireccionListener {
        void actualizarDirecciones();
    }

    public void setDialogDialogEditarDireccionListener(DialogEditarDireccionListener listener) {
        this.listener = listener;
    }
}
