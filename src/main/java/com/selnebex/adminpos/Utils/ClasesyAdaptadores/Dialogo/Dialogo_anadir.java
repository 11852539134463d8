/*
 * Sets a product's quantity and writes it into the shared cart list Fragment_Carrito.lstCarrito.
 * The product's image, text, price, taxes, id and quantity come from the fragment arguments. When
 * no "posi" is given, any cart line with the same id is replaced by a new one at the end. With
 * "posi", the line at that index is replaced in place. Afterwards the cart adapter is refreshed
 * and the listener is notified.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminpos.ApartadoTienda.Tienda.Carrito;
import com.selnebex.adminpos.ApartadoTienda.Tienda.Fragment_Carrito;
import com.selnebex.adminpos.ApartadoTienda.Tienda.Fragment_Catalogo;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.Herramientas;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class Dialogo_anadir extends DialogFragment {

    /**
     * id_2 identifies the product in the cart. position is -1 when adding from the catalogue, and
     * otherwise the index of the cart line being edited.
     */
    private int id_2, position;
    private String ruta = "";
    private TextView descripcion, precio;
    private EditText CantidadET;
    private DialogoAddCantidadListener listener;
    private double iva,ieps;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.insertar_catalogo, null);

        CantidadET =  view.findViewById(R.id.cantidad);
        ImageView imagen_pro =  view.findViewById(R.id.img_producto);
        descripcion =  view.findViewById(R.id.txtDesc);
        precio = view.findViewById(R.id.txtPrec);
        Button btn_anadir = view.findViewById(R.id.btn_anadir);

        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        if (getArguments() != null) {
            // Skipping both memory and disk caching makes the image load from its URL each time.
            // If loading fails, sin_imagen is shown instead.
            ruta = getArguments().getString("img");
            Glide.with(activity)
                    .load(ruta)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.sin_imagen)
                    .into(imagen_pro);
            descripcion.setText(getArguments().getString("descripcion"));
            precio.setText(getArguments().getString("precio"));
            iva = getArguments().getDouble("iva");
            ieps = getArguments().getDouble("ieps");
            // The quantity defaults to 1 when the argument is absent and is shown as double text,
            // for example "1.0".
            CantidadET.setText(String.valueOf(getArguments().getDouble("cantidad", 1)));
            id_2 = getArguments().getInt("id");
            position = getArguments().getInt("posi",-1);
        }



        btn_anadir.setOnClickListener(view13 -> {


            // A quantity of zero or less shows a Snackbar and leaves the dialog open.
            if (Herramientas.StringParseToDouble(Herramientas.getTextET(CantidadET))<=0)
            {
                Snackbar.make(view13,"Verifica tu entrada",Snackbar.LENGTH_LONG).show();

            }else {
                double precioUnitario = Herramientas.StringParseToDouble(Herramientas.getTextET(precio));
                double cantidad = Herramientas.StringParseToDouble(Herramientas.getTextET(CantidadET));
                // Example: a price of 12.5 with quantity 2 gives cal 25.0, stored as "$25.0", and
                // the unit price is stored as "12.5".
                double cal = precioUnitario * cantidad;

                // The first line with the same id is removed before appending, so the product
                // appears only once and moves to the end of the cart.
                if (position<0) {
                    // Sustituye el producto si ya estaba en el carrito
                    for (int i = 0; i < Fragment_Carrito.lstCarrito.size(); i++) {
                        if (Fragment_Carrito.lstCarrito.get(i).getID() == id_2) {
                            Fragment_Carrito.lstCarrito.remove(i);
                            break;
                        }
                    }
                    Fragment_Carrito.lstCarrito.add(new Carrito(Herramientas.getTextET(descripcion), "" + precioUnitario, cantidad, ruta, "$" + cal, id_2,iva,ieps));

                } else {

                    // Replacing at the same index keeps the cart's order; position must be a valid
                    // index in lstCarrito.
                    Fragment_Carrito.lstCarrito.remove(position);
                    Fragment_Carrito.lstCarrito.add(position, new Carrito(Herramientas.getTextET(descripcion), "" + precioUnitario, cantidad, ruta, "$" + cal, id_2,iva,ieps));
                }

                // The cart's static adapter must exist here, because it is refreshed after every
                // change to the list.
                Fragment_Carrito.myAdapter.notifyDataSetChanged();

                // The listener set through setDialogoAddCantidadListener is notified. A dialog
                // restored after the screen was recreated has none, so the catalogue's adapter,
                // which sets it, is notified instead.
                if (listener == null) listener = (DialogoAddCantidadListener) Fragment_Catalogo.myrv.getAdapter();
                if (listener != null) {
                    listener.ActualizarAddCantidad();
                }
                // The dialog closes only after the list, the adapter and the listener have been
                // updated.
                getDialog().dismiss();
            }

        });


        return alertDialog;
    }

    /**
     * Sets the listener that the add button notifies after changing the cart.
     */
    public void setDialogoAddCantidadListener(DialogoAddCantidadListener listener){
        this.listener = listener;
    }

    public interface DialogoAddCantidadListener{

        void ActualizarAddCantidad();

    }

}
