/*
 * RecyclerView adapter that draws each kitchen-monitor order card from a ModeloMonitorColor list
 * and forwards button taps to an IDeliverMonitor listener. On every bind it finds the minutes
 * elapsed since the order's date and time, measured against HoraInternetManager's current time. It
 * colors the card green, yellow or red using thresholds read from the usuarioPreferencias
 * preferences. It also toggles the badges for delivery turn, Keenon point, repeat count and first
 * order, and hides the last two when monitor is 2. Each holder resolves its position at tap time
 * and sends it to the listener; the per-person action also sends the spinner's selected index.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.HoraInternetManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Elapsed minutes and colors are computed inside onBindViewHolder, so they only change when the
 * RecyclerView rebinds a card or the caller notifies a change.
 */
public class AdaptadorMonitorColor extends RecyclerView.Adapter<AdaptadorMonitorColor.ViewHolderDeliver> {
    /**
     * The caller's list is held by reference. Its changes show after a notify call, and each bind
     * writes minutosPasados back into these same items.
     */
    ArrayList<ModeloMonitorColor> Lista;
    IDeliverMonitor Listener;
    Activity activity;
    /**
     * Display mode; the value 2 hides the repeat-count icon, its counter and the first-order icon
     * on every card, whatever the item holds.
     */
    int monitor;

    /**
     * Every callback gets the adapter position resolved at tap time; terminarPedidoPersona also
     * gets the zero-based index selected in the card's persona spinner.
     */
    public interface IDeliverMonitor {
        void ClickDeliverMonitor(int position);
        void terminarPedidoPersona(int position,int persona);
        void imprimircomanda(int position);
        void vocearComanda(int position);
        void KeenonRobot(int posicion);


    }

    /**
     * The activity is used on every bind to read SharedPreferences and resolve colors, so it has
     * to stay valid while the list is shown.
     */
    public AdaptadorMonitorColor(ArrayList<ModeloMonitorColor> lista, Activity activity, IDeliverMonitor listener, int monitor) {
        Lista = lista;
        this.activity = activity;
        Listener=listener;
        this.monitor= monitor;
    }

    @NonNull
    @Override
    public ViewHolderDeliver onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; each
        // holder gets the listener when it is created.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.modelo_monitor, parent, false);
        return new ViewHolderDeliver( v, Listener);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolderDeliver holder, int position) {
        // Preferences are read again on every bind, so new thresholds or a new TurnoDeliver value
        // take effect as cards are rebound, without a new adapter.
        SharedPreferences prefs = activity.getSharedPreferences("usuarioPreferencias", MODE_PRIVATE);
        boolean turnoDeliver =prefs.getBoolean("TurnoDeliver",false);

        // Obtener las instancias de fecha, hora actual y la del elemento del array list
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        // Date and time are joined with a space to fit the yyyy-MM-dd HH:mm pattern parsed just
        // below.
        String fechaHoraStr = Lista.get(position).getFecha() + " " + Lista.get(position).getHora(); // Combina la fecha y la hora en una sola cadena
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Date fechaLista = null;

        // If parsing fails, the order time falls back to the current time, so elapsed minutes come
        // out as 0 and the card shows green instead of the bind failing.
        try {
            fechaLista = sdf.parse(fechaHoraStr);
        } catch (ParseException e){
            fechaLista = horaActual;
        }

        Log.e("FechaComanda: ","FechaActual: "+horaActual.toString()+" / FechaLista: "+fechaLista.toString());

        // Restar la fecha de la lista a la fecha actual
        int minutosPasados ;
        // The thresholds default to 10 and 20 minutes when no values are stored in the
        // preferences.
        int minAmarillo = prefs.getInt("minAmarillo",10);
        int minRojo = prefs.getInt("minRojo",20);
        int colorMin;
        //Elegir color de tarjeta con minutos pasados
        colorMin = Color.parseColor("#28cd2a"); //Color verde == Pedido nuevo
         // The millisecond difference is divided by 60000 and truncated. An order 15.8 minutes old
         // gives 15 and anything under a minute gives 0. An order time later than the current time
         // gives a negative value, which matches neither branch and stays green.
         minutosPasados = (int)((horaActual.getTime() - fechaLista.getTime())/ 60000);

        // Both bounds are inclusive. With the defaults, 10 through 20 minutes is yellow and red
        // starts at 21, because this first branch takes the exact minRojo value.
        if (minutosPasados >= minAmarillo  && minutosPasados <= minRojo){ //Todavía no llega a minutos rojo
            colorMin = Color.parseColor("#ebe218"); //Amarillo = Pedido pasado por 10 min a 20
        } else if (minutosPasados >= minRojo){
            colorMin = Color.parseColor("#cd241d"); //Rojo = pedido pasado por 20 min a +
        }

        holder.textComanda.setText("Comanda: "+Lista.get(position).getComanda());
        holder.LLTarjetaColor.setBackgroundColor(colorMin);

        // Stores the computed age on the list item, so the item holds the same minutes the card
        // shows.
        Lista.get(position).setMinutosPasados(minutosPasados);
        holder.MinutosPasados.setText(minutosPasados  + " Min");

        // The minutes pill gets the same tint as the card background, so the two colors always
        // match.
        holder.LLMinutosPasados.setBackgroundTintList(ColorStateList.valueOf(colorMin));

        holder.Persona.setText(Lista.get(position).getPersona());

        //Si es deliver y activado el turno
        if (Lista.get(position).getTurnoDeliver() != 0 && turnoDeliver){
            holder.LLturno.setVisibility(View.VISIBLE);
        } else {
            holder.LLturno.setVisibility(View.GONE);
        }
        // The turn is zero-padded to at least three digits, so 7 becomes 007. It is written even
        // when the badge is hidden, which happens when the item's turn is 0 or TurnoDeliver is
        // off.
        String ponertnum = String.format(Locale.US ,"%03d", Lista.get(position).getTurnoDeliver());
        holder.turno.setText(ponertnum);

        // Verificar si KeenonPoint es 0 o no está disponible
        String keenonPoint = Lista.get(position).getKeenonPoint();
        // The robot button shows only when keenonPoint parses as an integer above 0. Null, empty,
        // "0", negative or non-numeric text such as " 3" hides it. Every branch sets visibility,
        // so a recycled holder never keeps an earlier card's state.
        if (keenonPoint != null && !keenonPoint.isEmpty()) {
            try {
                int keenonValue = Integer.parseInt(keenonPoint);
                holder.keenon.setVisibility(keenonValue > 0 ? View.VISIBLE : View.GONE);
            } catch (NumberFormatException e) {
                // Si no es un número válido, ocultar el botón
                holder.keenon.setVisibility(View.GONE);
            }
        } else {
            // Si es null o está vacío, ocultar el botón
            holder.keenon.setVisibility(View.GONE);
        }


        holder.Mesa.setText(Lista.get(position).getReparto()); // Mesa, DeliverRetail o Número de Deliver.
        // isDeliver picks which of IVMesaDeliver and IVMesaRetail is visible; exactly one of the
        // two is shown on each card.
        if(Lista.get(position).isDeliver()){
            holder.IVMesaDeliver.setVisibility(View.VISIBLE);
            holder.IVMesaRetail.setVisibility(View.GONE);
        } else {
            holder.IVMesaDeliver.setVisibility(View.GONE);
            holder.IVMesaRetail.setVisibility(View.VISIBLE);
        }
        holder.Fecha.setText(Lista.get(position).getFecha());
        holder.Hora.setText(Lista.get(position).getHora());

        // INVISIBLE rather than GONE keeps the icon's space, so the card layout stays the same
        // whether or not the order has a repeat count.
        if (Lista.get(position).getConcurrencia() > 0){ //Si tiene concurrencia
            holder.imagen.setVisibility(View.VISIBLE);
            holder.volverpedircont.setText(Lista.get(position).getConcurrencia()+"");
        } else {
            holder.imagen.setVisibility(View.INVISIBLE);
            holder.volverpedircont.setText("");
        }

        // Any nonzero primerpedido value shows the first-order icon. The monitor 2 block below has
        // to stay after this check and the one above, because it overrides what they set.
        if (Lista.get(position).getPrimerpedido() == 0){
            holder.primerpedido.setVisibility(View.INVISIBLE);
        } else {
            holder.primerpedido.setVisibility(View.VISIBLE);
        }

        //En modo deliver se ocultan los íconos de repetir comanda y de primer pedido
        if (monitor == 2){
            holder.imagen.setVisibility(View.INVISIBLE);
            holder.volverpedircont.setText("");
            holder.primerpedido.setVisibility(View.INVISIBLE);
        }
        holder.Pedido.setText(Lista.get(position).GetPedidosWithFormat());

        // A new adapter over the item's person list is built on every bind, so a recycled holder's
        // spinner lists the current order's persons.
        ArrayAdapter adaptadorPersonas = new ArrayAdapter<>(holder.itemView.getContext(), R.layout.spinner_item_datos, Lista.get(position).getNumberPersona());
        holder.spin.setAdapter(adaptadorPersonas);

        // Only impreso equal to 1 turns the printer icon green; any other value uses colorPrimary.
        // The speaker icon below follows the same rule with anuncio.
        if (Lista.get(position).getImpreso() == 1){
            holder.impresora.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        } else {
            holder.impresora.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        if (Lista.get(position).getAnuncio() == 1){
            holder.altavoz.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        } else {
            holder.altavoz.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    /**
     * One holder class handles both the button taps and the confirmation dialog's buttons; the two
     * onClick overloads tell them apart.
     */
    public class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener, DialogInterface.OnClickListener{
        TextView Persona;
        TextView Mesa;
        TextView Fecha;
        TextView Hora;
        ImageView imagen;
        TextView Pedido;
        LinearLayout LLTarjetaColor;
        ImageView primerpedido;
        TextView turno;
        LinearLayout LLturno;
        LinearLayout TerminarPedido;
        ImageButton terminarPersona;
        ImageButton impresora;
        ImageButton altavoz;
        ImageButton keenon;
        Spinner spin;
        ImageView IVMesaDeliver;
        ImageView IVMesaRetail;
        TextView MinutosPasados;
        LinearLayout LLMinutosPasados;
        TextView volverpedircont;
        TextView textComanda;

        /**
         * Built once per holder in ConfigAlertDialog, with both buttons sent to this holder's
         * dialog onClick.
         */
        AlertDialog.Builder builder;

        IDeliverMonitor IDeliverMonitor;

        public ViewHolderDeliver(@NonNull View itemView, IDeliverMonitor iDeliverMonitor) {
            super(itemView);
            Persona = itemView.findViewById(R.id.persona);
            Mesa = itemView.findViewById(R.id.Mesa);
            Fecha = itemView.findViewById(R.id.fecha);
            Hora = itemView.findViewById(R.id.hora);
            imagen = itemView.findViewById(R.id.volverpedir);
            Pedido = itemView.findViewById(R.id.textPedido);
            LLTarjetaColor =  itemView.findViewById(R.id.LLTarjetaColor);
            primerpedido = itemView.findViewById(R.id.primerpedido);
            turno = itemView.findViewById(R.id.turno);
            LLturno = itemView.findViewById(R.id.LLturno);

            TerminarPedido = itemView.findViewById(R.id.TerminarPedido);
            // Tapping TerminarPedido calls ClickDeliverMonitor straight from the view onClick
            // below. The dialog reaches the same callback only through its Yes button.
            TerminarPedido.setOnClickListener(this);

            terminarPersona = itemView.findViewById(R.id.eliminarPersona);

            impresora = itemView.findViewById(R.id.impresora);
            impresora.setOnClickListener(this);

            terminarPersona.setOnClickListener(this);

            altavoz = itemView.findViewById(R.id.altavoz);
            altavoz.setOnClickListener(this);

            keenon = itemView.findViewById(R.id.keenon);
            keenon.setOnClickListener(this);

            // The eliminarPersona button reads this spinner's selected index at tap time.
            spin = itemView.findViewById(R.id.listPersonas);
            IVMesaDeliver = itemView.findViewById(R.id.IVMesaDeliver);
            IVMesaRetail = itemView.findViewById(R.id.IVMesaRetail);
            MinutosPasados = itemView.findViewById(R.id.MinutosPasados);
            LLMinutosPasados = itemView.findViewById(R.id.LLMinutosPasados);
            volverpedircont = itemView.findViewById(R.id.volverpedircont);
            textComanda = itemView.findViewById(R.id.textComanda);
            IDeliverMonitor = iDeliverMonitor;
            // Creates the builder from the item view's context and registers this holder as the
            // listener for both dialog buttons.
            ConfigAlertDialog(itemView);
        }

        private void ConfigAlertDialog(@NonNull View itemView) {
            builder = new AlertDialog.Builder(itemView.getContext());
            builder.setMessage("¿Desea finalizar el pedido?")
                    .setTitle("Confirmación");
            builder.setPositiveButton("Sí", this);
            builder.setNegativeButton("No", this);
        }

        @Override
        public void onClick(View view) {
            // The position is resolved at tap time and checked against NO_POSITION and the bound
            // adapter's item count. A tap during a pending layout, or after the item was removed,
            // is dropped before it reaches the listener.
            int position = getBindingAdapterPosition();
            // Verificar que la posición sea válida y que el adaptador esté presente
            if (position != RecyclerView.NO_POSITION && getBindingAdapter() != null && position < getBindingAdapter().getItemCount() && IDeliverMonitor != null) {
                // Obtiene el ID de la vista que fue clickeada
                int id = view.getId();

                // The clicked view's id picks the callback; any id not listed here falls through
                // without a call.
                if (id == R.id.TerminarPedido) {
                    IDeliverMonitor.ClickDeliverMonitor(position);

                } else if (id == R.id.eliminarPersona) {
                    // Passes the spinner's zero-based selected index, not the person label; with
                    // an empty spinner this is AdapterView.INVALID_POSITION (-1).
                    IDeliverMonitor.terminarPedidoPersona(position,spin.getSelectedItemPosition());
                } else if (id == R.id.impresora) {
                    IDeliverMonitor.imprimircomanda(position);

                } else if (id == R.id.altavoz) {
                    IDeliverMonitor.vocearComanda(position);
                } else if (id == R.id.keenon) {
                    IDeliverMonitor.KeenonRobot(position);
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Same position check as the view handler. Only the positive button calls
            // ClickDeliverMonitor, so choosing No closes the dialog without a callback.
            int position = getBindingAdapterPosition();
            // Verificar que la posición sea válida y que el adaptador esté presente
            if (position != RecyclerView.NO_POSITION && getBindingAdapter() != null && position < getBindingAdapter().getItemCount()){
                if (IDeliverMonitor!=null && (i == DialogInterface.BUTTON_POSITIVE)) {
                    IDeliverMonitor.ClickDeliverMonitor(position);
                }
            }

        }
    }
}
