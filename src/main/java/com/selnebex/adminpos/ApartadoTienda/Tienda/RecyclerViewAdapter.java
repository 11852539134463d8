/*
 * Binds catalog products to cards and turns taps into a shopping cart whose counters and lists are
 * static, so they are shared with the store screens and outlive any one adapter. A single tap adds
 * one unit. It updates the running total and tax sums, then rewrites the count and pay labels in
 * ActivityTienda, Fragment_Catalogo, Fragment_Carrito and Fragment_Pagar. It then either inserts a
 * new cart line or replaces the matching line with its quantity raised by one. A long press opens
 * Dialogo_anadir with the product's data, and its callback ActualizarAddCantidad rebuilds the ID
 * list from the cart lines in their new order.
 */
package com.selnebex.adminpos.ApartadoTienda.Tienda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnebex.adminpos.ApartadoRegistro.Marcas.ViewPagerAdapter;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Dialogo.Dialogo_anadir;
import com.selnebex.adminpos.Utils.GenerateImageByDes;
import com.selnebex.adminpos.Utils.Herramientas;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> implements Dialogo_anadir.DialogoAddCantidadListener {

    /**
     * Taken from the parent in onCreateViewHolder and cast to AppCompatActivity for the long-press
     * dialog, so the list must be hosted by an AppCompatActivity.
     */
    private Context context;
    private final Context mContext;
    private final List<Catalogo> mData;

    /**
     * clic counts taps (units) across all products. partida is the number of cart lines.
     * canti.get(i) is the product ID of lstCarrito line i, and a new line goes at the same index of both so
     * indexes stay aligned.
     */
    public static int clic = 0;
    public static int con = 0;
    /**
     * Sum of the parsed unit prices of every tap; shown on each pay label.
     */
    public static double total = 0;
    /**
     * Running tax parts; iva is taken out of the iva-inclusive price, and ieps is computed on that
     * same pre-iva base.
     */
    public static double iva;
    public static double ieps;

    /**
     * Index of the matching cart line found by the latest scan.
     */
    private int renglon = 0;
    /**
     * Number of cart lines whose ID matched the tapped product; exactly 1 updates that line, 0 or
     * several add a new line, and either path resets it to 0.
     */
    private int busqueda = 0;
    public static int partida = 0;

    public static  ArrayList<Integer> canti = new ArrayList<>();

    public RecyclerViewAdapter(Context mContext, List<Catalogo> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        /*
        Con esto inicializamos la vista de cada item de la lista recyclerview
         */
        View view;

        view = LayoutInflater.from(mContext).inflate(R.layout.cardview_item_catalogo, parent, false);
        // Overwritten on each holder creation, so all holders share the last parent's context.
        context =  parent.getContext();

        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A holder set not recyclable is not reused for another position, so its listeners and
        // image target stay with this row.
        holder.setIsRecyclable(false);
        // This index is captured once. The click lambdas use it later.
        int absoluteAdapterPosition = holder.getAbsoluteAdapterPosition();
        /*
        Con esto colocamos la información (valor) de cada item en la interface grafica
         */
        holder.tv_book_title.setText(mData.get(absoluteAdapterPosition).getTitle());//Obtenemos el valor del array en cada posicion

        holder.tv_precio.setText(mData.get(absoluteAdapterPosition).getPrecio());

        // Only a stock of exactly 0 shows the sold-out mark.
        if(mData.get(absoluteAdapterPosition).getExistencia() == 0){
            holder.agotado.setVisibility(View.VISIBLE);
        }else{
            holder.agotado.setVisibility(View.GONE);
        }

        // Stock is shortened, for example 999 -> 999, 1500 -> 1.5k, 2000000 -> ∞.
        holder.circulo.setText(formatearNumeroCorto(mData.get(absoluteAdapterPosition).getExistencia()));
        // Tipo "2" tints the stock circle with colorGradient; any other type gets colorLogo.
        if(mData.get(absoluteAdapterPosition).getTipo().equals("2")){
            holder.IVcirculo.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorGradient));

        }else{
            holder.IVcirculo.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorLogo));

        }

        final String description = mData.get(absoluteAdapterPosition).getTitle();
        // Cached on disk as the decoded resource but kept out of the memory cache; on failure the
        // target ignores the plain color error drawable and draws a placeholder built from the
        // title and a color derived from it.
        Glide.with(holder.itemView.getContext())
                .load(mData.get(absoluteAdapterPosition).getRuta())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .error(new ColorDrawable(GenerateImageByDes.generateColorFromString(mData.get(absoluteAdapterPosition).getTitle())))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        holder.img_book_thumbnail.setImageDrawable(resource);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        Bitmap generatedBitmap = GenerateImageByDes.createPlaceholderImage(
                                description,
                                GenerateImageByDes.generateColorFromString(description),
                                holder.itemView.getContext()
                        );
                        holder.img_book_thumbnail.setImageBitmap(generatedBitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });


        //Con esto manejamos los eventos al mantener click largo sobre cada item del recyclerview
        holder.cardView.setOnLongClickListener(v -> {

            //Al mantener presionado el item del producto abrimos el dialogo Dialogo_anadir
            Dialogo_anadir newCampo = new Dialogo_anadir();
            Bundle datosAEnviar = new Bundle();
            // The dialog receives id, both tax rates, title, price text, image path and a starting
            // quantity of 1.
            datosAEnviar.putInt("id", mData.get(absoluteAdapterPosition).getID());
            datosAEnviar.putDouble("iva", mData.get(absoluteAdapterPosition).getIva());
            datosAEnviar.putDouble("ieps", mData.get(absoluteAdapterPosition).getIeps());
            datosAEnviar.putString("descripcion", mData.get(absoluteAdapterPosition).getTitle());
            datosAEnviar.putString("precio", mData.get(absoluteAdapterPosition).getPrecio());
            datosAEnviar.putString("img", mData.get(absoluteAdapterPosition).getRuta());
            datosAEnviar.putDouble("cantidad", 1);

            newCampo.setArguments(datosAEnviar);
            // Registering this adapter lets the dialog call ActualizarAddCantidad.
            newCampo.setDialogoAddCantidadListener(this);
            newCampo.show(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(), "Entrada_Texto");

            // Returning false leaves the long press unconsumed, so Android also delivers the click
            // when the finger lifts, which adds one more unit through the tap handler.
            return false;
        });

        //Con esto manejamos los eventos al hacer simple click sobre cada item del recyclerview
        holder.cardView.setOnClickListener(v -> {

            //Vibracion
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 and up take a VibrationEffect, older levels a duration in milliseconds;
                // ActivityTienda.v must be set before any tap.
                ActivityTienda.v.vibrate(VibrationEffect.createOneShot(50,VibrationEffect.DEFAULT_AMPLITUDE));
            } else{
                ActivityTienda.v.vibrate(50);
            }

            // Every tap adds one unit. With price 116, iva 0.16 and ieps 0.08: total +116, iva
            // +16, precioSiva 100, ieps +8.
            clic++;
            con = con+1;
            String valClic = String.valueOf(clic);
            double valor = Herramientas.StringParseToDouble(mData.get(absoluteAdapterPosition).getPrecio());
            total = total+valor;
            //Obtenemos el valor de precioSiva
            double precioSiva = valor / (1 + mData.get(absoluteAdapterPosition).getIva());
            iva = iva+precioSiva*mData.get(absoluteAdapterPosition).getIva();
            ieps = ieps+precioSiva*mData.get(absoluteAdapterPosition).getIeps();
            Fragment_Carrito.hr.setVisibility(View.VISIBLE);
            ActivityTienda.RLContador.setVisibility(View.VISIBLE);

            //Agregamos animacion al widget
            final Interpolator interpolator=
                    AnimationUtils.loadInterpolator(mContext,android.R.interpolator.fast_out_slow_in);

            // No pivot is given, so both animations scale from the view's top-left corner;
            // animation1 grows x by 3% and y by 5% for the pay button.
            ScaleAnimation animation=new ScaleAnimation(1.0f,1.05f, //Valores de reinicio e incremento/decremento en x
                    1.0f,1.05f); //Valores de reinicio e incremento/decremento en y
            animation.setInterpolator(interpolator);
            animation.setDuration(200);

            ScaleAnimation animation1=new ScaleAnimation(1.0f,1.03f, //Valores de reinicio e incremento/decremento en x
                    1.0f,1.05f); //Valores de reinicio e incremento/decremento en y
            animation1.setInterpolator(interpolator);
            animation1.setDuration(200);

            ActivityTienda.tv_car.startAnimation(animation);
            ActivityTienda.tv_car.setText(valClic);

            Fragment_Catalogo.widget.setVisibility(View.VISIBLE);
            Fragment_Catalogo.widget.startAnimation(animation1);
            Fragment_Catalogo.widget.setText("Pagar $"+ Herramientas.StringFormatterMoney(total)+" mxn");

            Fragment_Carrito.pagarCarrito.setVisibility(View.VISIBLE);
            Fragment_Carrito.pagarCarrito.setText("Pagar $"+ Herramientas.StringFormatterMoney(total));

            //Enviar total del carrito al fragment Pagar
            Fragment_Pagar.totalf.setText("$"+Herramientas.StringFormatterMoney(total));

            //Enviar total del carrito a Fragment Carrito
            Fragment_Carrito.total.setText("$"+ Herramientas.StringFormatterMoney(total));

            // clic == 1 marks the first unit of a sale, so the line and its ID both go to index 0
            // and partida becomes 1; the scan below skips matches because clic > 1 is false, and
            // the else branch adds nothing.
            if(clic == 1){
                Fragment_Carrito.lstCarrito.add(0, new Carrito(mData.get(absoluteAdapterPosition).getTitle(),
                        mData.get(absoluteAdapterPosition).getPrecio(),
                        1,
                        mData.get(absoluteAdapterPosition).getRuta(),
                        "$"+Herramientas.StringFormatterMoney(valor),
                        mData.get(absoluteAdapterPosition).getID(),
                        mData.get(absoluteAdapterPosition).getIva(),
                        mData.get(absoluteAdapterPosition).getIeps(),
                        Integer.parseInt(mData.get(absoluteAdapterPosition).getTipo())));
                Fragment_Carrito.myAdapter.notifyItemInserted(0);

                canti.add(0, mData.get(absoluteAdapterPosition).getID());
                partida = partida + 1;
            }

            // Reads canti by index up to partida, so canti must hold at least partida entries.
            // Example: lines with IDs [7, 9] and a tap on product 9 give busqueda 1 and renglon 1.
            for(int i = 0; i < partida; i++){
                if(canti.get(i) == mData.get(absoluteAdapterPosition).getID() && clic > 1){
                    //encontro partida
                    busqueda =  busqueda+1;
                    renglon = i;
                }
            }
            if(busqueda == 1 && clic > 1){
                //Encontro partida
                double valorCantidad = RecyclerViewAdapterC.mData.get(renglon).getCantidad();
                // valor now means a one-unit step; the running total already took the price above.
                valor = 1;
                double cantidad = valorCantidad+valor;
                // The line is replaced by a remove and an add at the same index, with the adapter
                // told of both. Example: quantity 2 at price 116 becomes quantity 3 with subtotal
                // 3 × 116 = 348, formatted.
                Fragment_Carrito.lstCarrito.remove(renglon);
                Fragment_Carrito.myAdapter.notifyItemRemoved(renglon);

                Fragment_Carrito.lstCarrito.add(renglon, new Carrito(mData.get(absoluteAdapterPosition).getTitle(),
                        mData.get(absoluteAdapterPosition).getPrecio(),
                        cantidad,
                        mData.get(absoluteAdapterPosition).getRuta(),
                        "$"+Herramientas.StringFormatterMoney(cantidad * Herramientas.StringParseToDouble(mData.get(absoluteAdapterPosition).getPrecio())),
                        mData.get(absoluteAdapterPosition).getID(),
                        mData.get(absoluteAdapterPosition).getIva(),
                        mData.get(absoluteAdapterPosition).getIeps(),
                        Integer.parseInt(mData.get(absoluteAdapterPosition).getTipo())));
                Fragment_Carrito.myAdapter.notifyItemInserted(renglon);

                busqueda = 0;
            }else{
                if(clic > 1){
                    // partida grows first, so partida-1 is the end index; canti.add appends, which
                    // keeps both lists aligned when canti held partida-1 entries.
                    partida = partida+1;

                    canti.add(mData.get(absoluteAdapterPosition).getID());
                    Fragment_Carrito.lstCarrito.add((partida-1), new Carrito(mData.get(absoluteAdapterPosition).getTitle(),
                            mData.get(absoluteAdapterPosition).getPrecio(),
                            1,
                            mData.get(absoluteAdapterPosition).getRuta(),
                            "$"+Herramientas.StringFormatterMoney(valor),
                            mData.get(absoluteAdapterPosition).getID(),
                            mData.get(absoluteAdapterPosition).getIva(),
                            mData.get(absoluteAdapterPosition).getIeps(),
                            Integer.parseInt(mData.get(absoluteAdapterPosition).getTipo())));
                    Fragment_Carrito.myAdapter.notifyItemInserted((partida - 1));

                    busqueda = 0;
                }
            }
        });

    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * Holds the card's views, looked up once per inflated layout.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /*
        Obtenemos el id de los item en la interface grafica
         */
        TextView tv_book_title;
        TextView tv_precio;
        TextView circulo;
        ImageView IVcirculo;
        ImageView agotado;
        ImageView img_book_thumbnail;
        CardView cardView;
        public MyViewHolder(View itemView) {
            super(itemView);

            tv_precio = itemView.findViewById(R.id.book_price_id);
            tv_book_title = itemView.findViewById(R.id.book_title_id);
            img_book_thumbnail = itemView.findViewById(R.id.book_img_id);
            cardView = itemView.findViewById(R.id.cardview_id);
            circulo =  itemView.findViewById(R.id.circulo);
            IVcirculo =  itemView.findViewById(R.id.IVcirculo);
            agotado = itemView.findViewById(R.id.agotado);
        }
    }
    /**
     * Keeps at most one decimal and drops a trailing zero: 12.0 -> 12, 1250 -> 1.2k, because
     * DecimalFormat rounds half-even by default. Negative values fall through to the last branch.
     */
    private String formatearNumeroCorto(double numero) {
        DecimalFormat df = new DecimalFormat("#.#");
        df.setMaximumFractionDigits(1);
        df.setMinimumFractionDigits(0);
        // Values from one million up show as the infinity sign.
        if (numero >= 1_000_000) {
            return "∞";
        } else if (numero >= 1_000) {
            double miles = numero / 1_000.0;
            return df.format(miles) + "k";
        } else {
            return df.format(numero);
        }
    }

    @Override
    public void ActualizarAddCantidad() {
        // The cart (tab 1) sums its totals again from its lines, the tap that may follow the long press included;
        // canti and partida follow the lines' new order (Dialogo_anadir moved the product's line to the end)
        ((Fragment_Carrito) ((ViewPagerAdapter) ActivityTienda.viewPager.getAdapter()).getItem(1)).ActualizarCambiarPrecios();
        // Only canti and partida are rebuilt here; clic, total, iva and ieps are left as they are.
        canti.clear();
        for (Carrito c : Fragment_Carrito.lstCarrito) canti.add(c.getID());
        partida = canti.size();
    }
}
