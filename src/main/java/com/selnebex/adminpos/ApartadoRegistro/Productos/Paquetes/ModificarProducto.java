/*
 * Dialog for changing a Producto's cantidad: it shows the product's description as the title, its
 * current cantidad as both text and hint, and its image fetched with Volley. Pressing aceptar
 * writes the trimmed text back into the same Producto object, passes that object to the listener,
 * and dismisses the dialog. Callers build it with the product and must register the listener
 * before the user confirms.
 */
package com.selnebex.adminpos.ApartadoRegistro.Productos.Paquetes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.ImageRequest;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.VolleySingleton;
import com.selnebex.adminpos.Utils.DialogUtils;

public class ModificarProducto extends DialogFragment {
    private Activity activity;
    private DialogModificarProducto_Listener listener;

    /**
     * Mutated in place, so any other holder of this reference, such as an adapter's list, sees the
     * new cantidad as soon as aceptar is pressed.
     */
    private final Producto producto;
    private EditText cantidad;
    private ImageView img;
    private TextView tv_title;
    private Button aceptar;
    public ModificarProducto(Producto producto) {
        this.producto = producto;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public ModificarProducto() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.cambiar_cantidad, null);
        // Assigned before descargarImagen runs, which needs it to reach the Volley queue.
        activity = getActivity();
        cantidad = (EditText) v.findViewById(R.id.cantidad);
        img = (ImageView) v.findViewById(R.id.img);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        aceptar = (Button) v.findViewById(R.id.aceptar);

        tv_title.setText(producto.getDescripcion());

        cantidad.setText(producto.getCantidad());
        // The hint repeats the old value so it stays visible if the user clears the field.
        cantidad.setHint(producto.getCantidad());

        descargarImagen();
        aceptar.setOnClickListener( view12 -> {
            // No numeric check is made: an empty or non-numeric entry is stored as given after
            // trimming.
            producto.setCantidad(cantidad.getText().toString().trim());
            // setDialogModificarProductoListener must be called before the user presses aceptar,
            // or listener is null here.
            listener.ProductoActualizar(producto);
            dismiss();
        });
        builder.setView(v);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void descargarImagen() {
        // The placeholder is set first so it stays visible while loading and after a failure,
        // since the error callback does nothing.
        img.setImageResource(R.drawable.sin_imagen);
        // Max width and height of 0 make Volley decode the image without scaling, and RGB_565 uses
        // two bytes per pixel with no alpha.
        ImageRequest imageRequest = new ImageRequest(producto.getImagen(),
                response -> img.setImageBitmap(response), 0, 0,
                Bitmap.Config.RGB_565,
                error -> {});
        VolleySingleton.getInstance(activity).addToRequestQueue(imageRequest);
    }
    /**
     * Must be called before the user presses aceptar.
     */
    public void setDialogModificarProductoListener(ModificarProducto.DialogModificarProducto_Listener listener) {
        this.listener = listener;
    }

    //INTERFACES
    public interface DialogModificarProducto_Listener {
        void ProductoActualizar(Producto producto);
    }
}
