/*
 * Lists monitor entries in a RecyclerView, each row showing the person and reparto, date, time, a
 * formatted order text and an image flag, with a switch to mark the order finished. The
 * constructor sorts the caller's list in place by getHora, greatest first, and the adapter then
 * reads it by position. Each holder keeps the listener and builds one confirmation dialog. Tapping
 * the switch shows that dialog; Sí reports the row's position through IDeliverMonitor and No
 * unchecks the switch. Before acting, both click handlers check the position and the listener, and
 * if either check fails they only refresh every row.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.Monitor.ModeloMonitor;

import java.util.ArrayList;
import java.util.Collections;

public class AdaptadorMonitor  extends RecyclerView.Adapter<AdaptadorMonitor.ViewHolderDeliver> {
    /**
     * The caller's list, sorted in place by the constructor; the adapter keeps the reference
     * rather than a copy.
     */
    ArrayList<ModeloMonitor> Lista;
    Activity activity;
    IDeliverMonitor Listener;
    public AdaptadorMonitor(ArrayList<ModeloMonitor> Lista, Activity activity,IDeliverMonitor listener){
        // Comparing o2 to o1 reverses the natural order, so the entry whose getHora compares
        // greatest is shown at the top; a null list skips the sort.
        if (Lista != null)
            Collections.sort(Lista, (o1,o2)->o2.getHora().compareTo(o1.getHora()));
          this.Lista=Lista;
        this.activity=activity;
        this.Listener =listener;
    }

    @NonNull
    @Override
    public ViewHolderDeliver onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row its layout params
        // while leaving the attaching to RecyclerView.
        var v=LayoutInflater.from(parent.getContext()).inflate(R.layout.modelo_monitor_completados, parent, false);
        return new ViewHolderDeliver(v,Listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderDeliver holder, int position) {
        // Person and reparto share one text view, joined by two spaces.
        holder.Persona.setText(Lista.get(position).getPersona()+"  "+Lista.get(position).getReparto());
        holder.Fecha.setText(Lista.get(position).getFecha());
        holder.Hora.setText(Lista.get(position).getHora());
        // Both branches set visibility because holders are recycled; without the GONE branch, an
        // image shown for one row would stay visible on the next row bound to that holder.
        if(Lista.get(position).getConcurrencia()>0)
            holder.imagen.setVisibility(View.VISIBLE);
        else
            holder.imagen.setVisibility(View.GONE);
        holder.Pedido.setText(Lista.get(position).GetPedidosWithFormat());
        // The switch is reset on every bind so a recycled holder never shows another row's checked
        // state.
        holder.Terminado.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return Lista.size();
    }

    /**
     * Acts as both the switch's click listener and the dialog's button listener, so one object
     * handles the whole confirm flow for its row.
     */
    public class ViewHolderDeliver extends RecyclerView.ViewHolder implements View.OnClickListener, DialogInterface.OnClickListener{
        TextView Persona,Fecha,Hora,Pedido,borrarText;
        ImageButton eliminarPedidoPersona;
        Switch Terminado;
        Spinner spin;
        ImageView imagen;
        AlertDialog.Builder builder;
        IDeliverMonitor IDeliverMonitor;
        public ViewHolderDeliver(@NonNull View itemView,IDeliverMonitor listener) {
            super(itemView);
            Persona= (TextView) itemView.findViewById(R.id.persona);
            Fecha= (TextView) itemView.findViewById(R.id.fecha);
            Hora= (TextView) itemView.findViewById(R.id.hora);
            imagen= itemView.findViewById(R.id.volverpedir);
            Pedido=(TextView) itemView.findViewById(R.id.textPedido);
            borrarText=(TextView) itemView.findViewById(R.id.textBorrarPersona);
            // The layout's delete text, person spinner and delete button are hidden once per
            // holder, and this adapter never shows them again.
            borrarText.setVisibility(View.GONE);
            spin=(Spinner) itemView.findViewById(R.id.listPersonas);
            spin.setVisibility(View.GONE);
            eliminarPedidoPersona=(ImageButton) itemView.findViewById(R.id.eliminarPersona);
            eliminarPedidoPersona.setVisibility(View.GONE);
            Terminado =itemView.findViewById(R.id.SwtchTermirPedido);//confirm/onclick
            Terminado.setOnClickListener(this);
            IDeliverMonitor=listener;
            // The builder is made once per holder and reused for every tap on the switch.
            ConfigAlertDialog(itemView);
        }

        private void ConfigAlertDialog(View itemView) {
        builder= new AlertDialog.Builder(itemView.getContext());
            builder.setMessage("¿Desea finalizar el pedido?")
                    .setTitle("Confirmación");
            builder.setPositiveButton("Sí", this);
            // Botón NO
            builder.setNegativeButton("No", this);

        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition is -1 while the row is unbound or pending an update; in
            // that case, or when the position is past the end or no listener is set, no dialog
            // opens and notifyDataSetChanged rebinds every row, which also unchecks this switch.
            var pos=getBindingAdapterPosition();
           if(pos<0||getBindingAdapter()==null||pos>=getBindingAdapter().getItemCount()|| IDeliverMonitor ==null){
                if(getBindingAdapter()!=null)
                {
                    getBindingAdapter().notifyDataSetChanged();
                }
               return;
            }
            // Only the finish switch opens the confirmation dialog.
            if(v.getId()==R.id.SwtchTermirPedido)
                builder.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) { var pos=getBindingAdapterPosition();
            if(pos<0||getBindingAdapter()==null||pos>=getBindingAdapter().getItemCount()|| IDeliverMonitor ==null){
                if(getBindingAdapter()!=null)
                {
                    getBindingAdapter().notifyDataSetChanged();
                }
                return;
            }
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The position is read again, but it equals pos here because nothing runs
                    // between the check and this call.
                    IDeliverMonitor.ClickDeliverMonitor(getBindingAdapterPosition());
                    // Acción cuando se presiona Sí
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // The tap that opened the dialog already turned the switch on, so declining
                    // puts it back off.
                    Terminado.setChecked(false);
                    // Acción cuando se presiona No
                    break;
            }
        }
    }
    /**
     * Implemented by the owner of the list; it receives the adapter position of the row whose
     * finish was confirmed.
     */
    public interface IDeliverMonitor{
        public void ClickDeliverMonitor(int pos);
    }
}
