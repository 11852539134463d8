/*
 * Shows products as cards in a RecyclerView and lets the user enable or disable each one through a
 * GET web request. One adapter serves either the enabled or the disabled list through the
 * habilitado flag. That flag is passed to every holder, where it fixes the toggle button's icon
 * and label and whether the edit button shows. A toggle click calls obtenerWebServiceGET, which
 * stores the request kind in tipo and queues a Volley request that this adapter's own listeners
 * answer. The edit button opens RegistrarProductos for the card's product.
 */
package com.selnebex.adminpos.ClasesyAdaptadores;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Productos.New_Productos.RegistrarProductos;
import com.selnebex.adminpos.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The adapter is its own Volley success and error listener, so each toggle request it sends
 * reports back through onResponse and onErrorResponse below.
 */
public class AdaptadorProductos extends RecyclerView.Adapter implements Response.Listener<JSONObject>, Response.ErrorListener {

    private Context context;
    private ArrayList<Productos> listProductos;
    /**
     * Set once in the constructor; true means the list holds enabled products and the toggle
     * disables them, false means the toggle enables them.
     */
    private boolean habilitado;
    RequestQueue requestQueue;
    JsonObjectRequest jsonObjectRequest;

    /**
     * Records which kind of request was sent last so onResponse can pick its message; a second
     * request sent before the first answers replaces it, and both answers then read the newer
     * value.
     */
    private boolean tipo;
    private String GET_HABILITAR = "https://www.tienda.example/wbs/habilitar_productos.php";
    private String GET_INHABILITAR = "https://www.tienda.example/wbs/inhabilitar_productos.php";

    public static ArrayList<String> llenarArray;

    public AdaptadorProductos(Context context, ArrayList<Productos> list,boolean habilitado) {
        this.context = context;
        this.listProductos = list;
        this.habilitado = habilitado;
        // One queue per adapter, built from the given context and reused for every toggle request.
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Reveals the view with a circle growing from its top-left corner; for a 300 by 200 view the
     * radius goes from 0 to 300.
     */
    public void animateCircularReveal(final View view) {
        int cx = 0;
        int cy = 0;

        int finalRadius = Math.max(view.getWidth(), view.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
        // The view is made visible just before the animation starts, so the reveal can show it as
        // the circle grows.
        view.setVisibility(View.VISIBLE);
        anim.start();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any running animation so a recycled card does not carry it to another position.
        holder.itemView.clearAnimation();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.tarjeta_productos, null,false);
        // Each holder gets the adapter's habilitado flag when it is created, because its icon,
        // label and edit button are fixed there rather than on each bind.
        return new HolderProductos(view,habilitado);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Productos productos = listProductos.get(position);
        HolderProductos holderProductos = (HolderProductos) holder;

        // Both Glide caches are skipped, so the image is fetched again on every bind; a failed
        // load falls back to the sin_imagen drawable.
        Glide.with(context)
                .load(productos.getRuta())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.sin_imagen)
                .into(holderProductos.imagen);

        holderProductos.nombre.setText(productos.getNombre());
        holderProductos.marca.setText(productos.getMarca());

        // Only an empty supplier string hides the details row, and a supplier made only of spaces
        // still shows it; the else branch must set VISIBLE again because a recycled holder may
        // have been hidden by an earlier item.
        if (productos.getProveedor().isEmpty()) {
            holderProductos.Detalles.setVisibility(View.GONE);
        } else {
            holderProductos.Detalles.setVisibility(View.VISIBLE);
            holderProductos.proveedor.setText(productos.getProveedor());
        }

        holderProductos.existencias.setText(productos.getExistencia());
        holderProductos.precio.setText(productos.getPrecio());

        holderProductos.btnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen receives the user and the database from Admin_Menu's static
                // fields, plus the id of this card's product.
                Intent abrir = new Intent(context, RegistrarProductos.class);
                abrir.putExtra("usuario", Admin_Menu.usuario_aux);
                abrir.putExtra("id", productos.getId());
                abrir.putExtra("basedatos", Admin_Menu.basedatos_aux);
                context.startActivity(abrir);
            }
        });

        holderProductos.btnInhabilitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (habilitado) {
                    // Disabling is allowed only when the stock text, after trimming, is exactly
                    // "0": " 0 " passes, while "00" or "0.0" gets the refusal toast.
                    if (productos.getExistencia().trim().equals("0")) {
                        obtenerWebServiceGET(GET_INHABILITAR + "?Producto=" + productos.getId(), true);
                    } else {
                        Toast.makeText(context, "El producto no se puede deshabilitar por que aún tiene existencias", Toast.LENGTH_SHORT).show();
                    }
                 } else {
                            // Enabling has no stock check; the product id is appended to the URL
                            // as the Producto query parameter.
                            obtenerWebServiceGET(GET_HABILITAR + "?Producto=" + productos.getId(), false);

                 }
            }
        });
    }

    private void obtenerWebServiceGET(String CONSULTAR_URL, boolean tipo) {
        // Set before queueing, since onResponse reads it when the answer arrives.
        this.tipo = tipo;
        // A GET with no body; a reply that is not a JSON object goes to onErrorResponse instead of
        // onResponse.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, CONSULTAR_URL, null, this, this);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows the Volley error's text as it is.
        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(JSONObject response) {
        // Only a toast is shown; listProductos and the bound cards are left unchanged.
        if (tipo) {
            Toast.makeText(context, "Producto Inhabilitado", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Producto Habilitado", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }

    /**
     * Holds the views found in one tarjeta_productos card for reuse across binds.
     */
    public class HolderProductos extends RecyclerView.ViewHolder {

        Context context;
        ImageView imagen;
        TextView nombre;
        TextView marca;
        TextView proveedor;
        TextView existencias;
        TextView precio;
        LinearLayout Detalles;
        LinearLayout btnActualizar;
        LinearLayout btnInhabilitar;
        ImageView imgImagen;
        TextView txtTexto;

        public HolderProductos(View itemview, boolean habilitado) {
            super(itemview);
            context = itemview.getContext();
            imagen = (ImageView) itemview.findViewById(R.id.imagen_productos2);
            nombre = (TextView) itemview.findViewById(R.id.nombre2);
            marca = (TextView) itemview.findViewById(R.id.Marca2);
            proveedor = (TextView) itemview.findViewById(R.id.Proveedor2);
            existencias = (TextView) itemview.findViewById(R.id.Existencia2);
            precio = (TextView) itemview.findViewById(R.id.precio2);
            Detalles = (LinearLayout) itemview.findViewById(R.id.Detalles);
            btnActualizar = (LinearLayout) itemview.findViewById(R.id.btnActualizar);
            btnInhabilitar = (LinearLayout) itemview.findViewById(R.id.btnInhabilitar);
            imgImagen = (ImageView) itemview.findViewById(R.id.imgImagen);
            txtTexto = (TextView) itemview.findViewById(R.id.txtTexto);

            // In the disabled list the edit button is removed and the toggle shows the eye icon
            // with "Habilitar"; in the enabled list it shows the hide icon with "Inhabilitar".
            if (!habilitado) {
                btnActualizar.setVisibility(View.GONE);
                imgImagen.setImageResource(R.drawable.ic_eye_1);
                txtTexto.setText("Habilitar");
            } else {
                imgImagen.setImageResource(R.drawable.ic_hide);
                txtTexto.setText("Inhabilitar");
            }

            itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
