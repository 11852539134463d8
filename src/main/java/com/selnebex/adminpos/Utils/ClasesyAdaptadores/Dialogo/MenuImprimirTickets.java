/*
 * Shows a dialog with two print options for one sale folio and passes the chosen option to a
 * listener. The host sets that listener through setMenuImprimirTicketsListener before the user can
 * tap an option, because both click handlers call it directly. Each tap then closes the dialog.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

public class MenuImprimirTickets extends AppCompatDialogFragment {

    /**
     * Supplied only through setMenuImprimirTicketsListener; nothing in this class assigns it
     * otherwise, and both click handlers dereference it.
     */
    private MenuImprimirTicketsListener listener;
    /**
     * Handed back unchanged with either choice; it is the empty string when the no-argument
     * constructor is used.
     */
    private final String folioVenta;

    public MenuImprimirTickets(String folioVenta) {
        this.folioVenta = folioVenta;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public MenuImprimirTickets() {
        this("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_imprimir_tickets, null, false);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(view)
                .create();

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LinearLayout Imprimir = view.findViewById(R.id.Imprimir);
        final LinearLayout ImprimirQR = view.findViewById(R.id.ImprimirQR);

        // Plain printing reports ConQR as false and the QR option reports true; in both, the
        // listener runs before the dialog closes.
        Imprimir.setOnClickListener(view1 ->  {
            listener.aplicarMenuImprimirTicketsListener(false, folioVenta);
            dialogDismiss();
        });

        ImprimirQR.setOnClickListener(view1 ->  {
            listener.aplicarMenuImprimirTicketsListener(true, folioVenta);
            dialogDismiss();
        });

        return dialog;
    }

    /**
     * getDialog() can be null once the fragment has no dialog, so both it and isShowing() are
     * checked before dismissing.
     */
    private void dialogDismiss() {
        if (getDialog() != null)
            if (getDialog().isShowing())
                getDialog().dismiss();
    }

    public interface MenuImprimirTicketsListener {
        void aplicarMenuImprimirTicketsListener(Boolean ConQR, String folioVenta);
    }

    public void setMenuImprimirTicketsListener(MenuImprimirTicketsListener listener) {
        this.listener = listener;
    }

}// class MenuImprimirTickets
