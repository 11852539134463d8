/*
 * Shows a bill's total and what is still left to pay as amounts are typed into a child fragment of
 * custom payment methods, then passes that fragment's method list to the listener when Pagar is
 * tapped. The child fragment calls back onTextChangedPersonalizados, which adds up every method's
 * amount and rewrites the remaining line. The view must be built, with restante already found,
 * before any such callback runs. The listener has to be set with setDialogMetodosPagoListener
 * before Pagar is tapped.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CobrarCuenta.DialogMetodosPago;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.ArrayList;

/**
 * Mixed payment: the bill's total split over the custom payment methods. Pagar hands the methods
 * with their amounts to the listener.
 */
public class DialogMetodosPago extends DialogFragment implements fragmentMetodosPersonalizados.fragmentMetodosPersonalizadosListener {

    /**
     * Fixed at construction; the no-argument constructor leaves it at zero.
     */
    private final double total;
    private DialogMetodosPagoListener listener;
    private fragmentMetodosPersonalizados metodosPersonalizados;
    private TextView restante;

    public DialogMetodosPago(double total) {
        this.total = total;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public DialogMetodosPago() {
        this(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_metodos_pago, container, false);
        TextView tvTotal = view.findViewById(R.id.totalMetodos);
        restante = view.findViewById(R.id.restanteMetodos);
        Button pagar = view.findViewById(R.id.pagarMetodos);
        Button cancelar = view.findViewById(R.id.cancelarMetodos);

        tvTotal.setText("Total: $" + Herramientas.StringFormatterMoney(total));
        // Runs before the child fragment exists, so the null check in the callback counts nothing
        // as paid and the remaining line starts at the full total. restante must already be found
        // above, or this call fails.
        onTextChangedPersonalizados();

        metodosPersonalizados = new fragmentMetodosPersonalizados();
        metodosPersonalizados.setFragmentMetodosPersonalizadosListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.contenedorMetodos, metodosPersonalizados).commit();

        pagar.setOnClickListener(v -> {
            // Hands over the child fragment's own list, not a copy, so the amounts are the ones
            // typed at the moment of the tap.
            listener.pagarMetodosPago(metodosPersonalizados.modeloMetodoCobrars);
            dismiss();
        });
        cancelar.setOnClickListener(v -> dismiss());
        return view;
    }

    /** Shows what is left to cover after the amounts typed so far. */
    @Override
    public void onTextChangedPersonalizados() {
        double pagado = 0;
        if (metodosPersonalizados != null) {
            for (ModeloMetodosCobrar metodo : metodosPersonalizados.modeloMetodoCobrars) {
                pagado += metodo.getImporte();
            }
        }
        // Example: a total of 100 with amounts 30 and 45 gives 100 - 75 = 25. Amounts above the
        // total give a negative remainder, which is shown as it is.
        restante.setText("Restante: $" + Herramientas.StringFormatterMoney(total - pagado));
    }

    public void setDialogMetodosPagoListener(DialogMetodosPagoListener listener) {
        this.listener = listener;
    }

    public interface DialogMetodosPagoListener {
        void pagarMetodosPago(ArrayList<ModeloMetodosCobrar> MetodosCobrar);
    }
}
