/*
 * Marks the tickets in a caller's list as active or inactive, using one of three modes chosen with
 * mutually exclusive checkboxes. The modes are: keep the first few tickets of every fixed-size
 * block in folio order, keep a random percentage, or keep tickets whose amounts add up close to a
 * target. The constructor sums all amounts into total, which sets both the range and the start of
 * the amount bar. Each seek bar writes its value into a text field, and typed text is cleaned and
 * sent back to its bar one second after typing stops. Accept sorts by folio, runs the checked mode
 * on the list in place, passes that same list to the listener and dismisses.
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FiltroDialogo extends AppCompatDialogFragment {
    private FiltroDialogo_Listener listener;
    /**
     * The caller's own list, kept by reference, so sorting and setActivo here change the caller's
     * tickets and their order directly.
     */
    private final ArrayList<ModeloTicket> list;
    private LinearLayout LLPorcentaje,LLSalteados,LLTotalImporte;
    private CheckBox CHBPorcentaje,CHBSalteados,CHBTotalImporte;
    private EditText ETPorcentaje,Cantidad,uno,tantos;
    private SeekBar seekBar,seekBarCantidad;
    private Activity activity;
    /**
     * One timer is shared by both text watchers, so an edit in either field also cancels the
     * pending bar update of the other.
     */
    private Timer timer;
    /**
     * Sum of all ticket amounts rounded to the nearest whole number; it is both the maximum and
     * the starting value of the amount bar.
     */
    private int total=0;
    private List<Integer> mejorSeleccion;
    private double mejorDiferencia;

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public FiltroDialogo(){
        this(new ArrayList<>());
    }

    /**
     * Sums every amount and rounds, e.g. 10.40 + 20.30 = 30.70 gives a total of 31; an empty list
     * gives 0, leaving the amount bar with a range of 0 to 0.
     */
    public FiltroDialogo(ArrayList<ModeloTicket> lista){
        this.list=lista;

        double total1=0;
        for (int i=0;i<lista.size();i++){
            total1=total1+lista.get(i).getImporte();
        }
        total=(int)Math.round(total1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filtro,null,false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setView(view).create();
        // Clears the default dialog window background so only the inflated layout is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                activity=getActivity();

        seekBar=view.findViewById(R.id.seekBar);
        seekBarCantidad=view.findViewById(R.id.seekBarCantidad);

        ETPorcentaje=view.findViewById(R.id.ETPorcentaje);
        Cantidad=view.findViewById(R.id.Cantidad);
        uno=view.findViewById(R.id.uno);
        tantos=view.findViewById(R.id.tantos);

        Button aceptar=view.findViewById(R.id.aceptar);
        Button cancelar=view.findViewById(R.id.cancelar);

        CHBPorcentaje=view.findViewById(R.id.CHBPorcentaje);
        CHBSalteados=view.findViewById(R.id.CHBSalteados);
        CHBTotalImporte=view.findViewById(R.id.CHBTotalImporte);

        LLTotalImporte=view.findViewById(R.id.LLTotalImporte);
        LLSalteados=view.findViewById(R.id.LLSalteados);
        LLPorcentaje=view.findViewById(R.id.LLPorcentaje);

        // The max must be set before the setProgress(total) call further down, because SeekBar
        // clamps progress to its max, which is 100 by default; with a total of 250 and no max set,
        // the bar would start at 100.
        seekBarCantidad.setMax(total);



        // Sorting by folio needs Comparator.comparingInt, which is available from API 24; on older
        // devices the list keeps the caller's order, and the block pattern follows that order.
        // Only the first checked mode in this chain runs.
        aceptar.setOnClickListener(view1 -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Collections.sort(list, Comparator.comparingInt(ModeloTicket::getFolio));
            }

            if(CHBPorcentaje.isChecked()){
                Descarteporcentual();
            }
            else if (CHBSalteados.isChecked()){
                unodetantos();
            }
            else if (CHBTotalImporte.isChecked()){
                AjustarImporte();
            }
            else {
                Toast.makeText(activity,"Selecciona uno para filtrar",Toast.LENGTH_SHORT).show();
            }
        });

        // Dismisses without touching the list or calling the listener.
        cancelar.setOnClickListener(view1 -> {
            getDialog().dismiss();
        });



        // Moving the bar writes its value to the field; that fires the field's watcher, which a
        // second later sets the bar to the same value, so the pair settle on one number.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progreso, boolean b) {
                ETPorcentaje.setText(""+progreso);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same pairing for the amount bar, whose range runs from 0 to total.
        seekBarCantidad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progreso, boolean b) {
                Cantidad.setText(""+progreso);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ETPorcentaje.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                    // limpiador keeps only digits and dots, so "45%" becomes "45". Each edit
                    // cancels the pending task and starts a new one-second timer, so only the text
                    // left after a pause reaches the bar.
                    final String texto = limpiador(editable.toString().trim());
                    cancelarTemporizador();
                    timer=new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                           // An empty field moves the bar to 0.
                           if(texto.isEmpty()){
                               seekBar.setProgress(0);
                           }else {
                               try {
                                   // The value is truncated, so "45.9" sets 45. Text the parser
                                   // rejects, such as "4.5.1", leaves the bar as it was, and
                                   // values above 100 are clamped by the bar.
                                   seekBar.setProgress((int) Double.parseDouble(texto));
                               } catch (NumberFormatException ignored) {
                               }
                               // Ends the timer's thread now that its single task has run.
                               cancelarTemporizador();
                           }
                        }
                    },1000);
            }
        });

        Cantidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String texto = limpiador(editable.toString().trim());
                cancelarTemporizador();
                timer=new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(texto.isEmpty()){
                            seekBarCantidad.setProgress(0);
                        }else {
                            try {
                                // Unlike the percentage, the amount is rounded, so "99.5" sets
                                // 100; the bar clamps it to the range 0 to total.
                                seekBarCantidad.setProgress((int) Math.round(Double.parseDouble(texto)));
                            } catch (NumberFormatException ignored) {
                            }
                            cancelarTemporizador();
                        }
                    }
                },1000);
            }
        });


        // Checking one box unchecks the other two, whose own listeners then dim their panels to
        // 0.2 alpha. Unchecking the only checked box leaves none checked, and accept then only
        // shows a toast.
        CHBPorcentaje.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                CHBTotalImporte.setChecked(false);
                CHBSalteados.setChecked(false);
                LLPorcentaje.setAlpha(1.0f);
            }else {
                LLPorcentaje.setAlpha(0.2f);
            }
        });

        CHBSalteados.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                CHBTotalImporte.setChecked(false);
                CHBPorcentaje.setChecked(false);
                LLSalteados.setAlpha(1.0f);
            }else {
                LLSalteados.setAlpha(0.2f);
            }
        });

        CHBTotalImporte.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                CHBSalteados.setChecked(false);
                CHBPorcentaje.setChecked(false);
                LLTotalImporte.setAlpha(1.0f);
            }else {
                LLTotalImporte.setAlpha(0.2f);
            }
        });


        // Starting state: 50 percent, an amount equal to total, and the block mode selected.
        // Setting the fields here also queues the one-second timers, which set the bars to the
        // values they already hold.
        seekBar.setProgress(50);
        ETPorcentaje.setText(""+seekBar.getProgress());
        seekBarCantidad.setProgress(total);
        Cantidad.setText(""+seekBarCantidad.getProgress());


        // Unchecking a box that is already unchecked fires no listener, so the alpha is set by
        // hand here.
        CHBPorcentaje.setChecked(false);
        LLPorcentaje.setAlpha(0.2f);

        CHBTotalImporte.setChecked(false);
        LLTotalImporte.setAlpha(0.2f);

        CHBSalteados.setChecked(true);
        LLSalteados.setAlpha(1.0f);

        return alertDialog;
    }

    /**
     * Does nothing before the first timer exists; cancel stops the timer's thread and any pending
     * task, and purge drops cancelled tasks from its queue.
     */
    private void cancelarTemporizador() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Optional: without a listener the modes still change the list, but no one is notified.
     */
    public void setFiltroDialogo_Listener(FiltroDialogo_Listener listener){
        this.listener=listener;
    }


    /**
     * Removes every character other than digits and dots, e.g. "$1,250.50" becomes "1250.50".
     */
    private String limpiador(String texto){
        return texto.replaceAll("[^0-9.]","");
    }

    /**
     * Keeps the first uno tickets of every block of tantos, counted in list order. Both fields
     * must be filled and nonzero, with uno smaller than tantos; otherwise a toast explains the
     * problem and nothing changes.
     */
    private void unodetantos(){
        if(uno.getText().toString().trim().isEmpty() || tantos.getText().toString().trim().isEmpty()){
            Toast.makeText(activity,"No puede haber campos vacios",Toast.LENGTH_SHORT).show();
            return;
        }
        if(Integer.parseInt(uno.getText().toString().trim())==0 || Integer.parseInt(tantos.getText().toString().trim())==0){
            Toast.makeText(activity,"No puede estar con 0",Toast.LENGTH_SHORT).show();
            return;
        }
        if(Integer.parseInt(uno.getText().toString().trim())>=Integer.parseInt(tantos.getText().toString().trim())){
            Toast.makeText(activity,"El primer campo debe de ser menor al segundo",Toast.LENGTH_SHORT).show();
            return;
        }

        //Primero desactivamos todos los ticket de la lista
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setActivo(false);
        }


        //Luego creamos un bucle para ir activando de acuerdo a la cantidad ingresada
        int numero=Integer.parseInt(tantos.getText().toString().trim());
        int numero2=Integer.parseInt(uno.getText().toString().trim());
        // With uno 2 and tantos 5, blocks start at 0, 5 and 10, and indices 0-1, 5-6 and 10-11
        // become active: 2 of every 5 tickets.
        for (int i = 0; i < list.size(); i += numero) {
            for (int j = 0; j < numero2; j++) {
                int index = i + j;
                // The last block may be short: with 7 tickets the block at 5 activates 5 and 6,
                // and with 6 tickets it activates only 5.
                if (index < list.size()) {
                    list.get(index).setActivo(true);
                }
            }
        }

        if (listener != null) listener.aplicarfiltro(list);
        getDialog().dismiss();

    }

    /**
     * Activates a random share of the tickets equal to the bar's percentage, which runs from 0 to
     * its default max of 100.
     */
    private void Descarteporcentual(){
        double porcentaje = Double.parseDouble(String.valueOf(seekBar.getProgress()));
        // Si el porcentaje es mayor o igual al 100%, se activan todos los tickets.
        if (porcentaje >= 100) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setActivo(true);
            }
            if (listener != null) listener.aplicarfiltro(list);
            getDialog().dismiss();
            return;
        }
        //Primero desactivamos todos los ticket de la lista
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setActivo(false);
        }

        // Calcular el número de tickets a activar basado en el porcentaje.
        int numTicketsActivos = (int) ((porcentaje / 100) * list.size());

        // Crear una lista de índices de tickets y mezclarla para distribuir la selección.
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            indices.add(i);
        }
        // Shuffling makes each press pick a new random subset. The count is truncated, so 50
        // percent of 7 tickets is 3.5 and activates 3, while 0 percent activates none.
        Collections.shuffle(indices);

        // Activar los tickets seleccionados.
        for (int i = 0; i < numTicketsActivos; i++) {
            list.get(indices.get(i)).setActivo(true);
        }

        if (listener != null) listener.aplicarfiltro(list);
        getDialog().dismiss();

    }


    /**
     * Picks tickets whose amounts come close to the typed target. It walks the tickets from
     * largest to smallest and keeps each one that still fits under the target, then adds at most
     * one leftover ticket if that moves the sum nearer, even if the sum goes above the target.
     */
    private void AjustarImporte() {
        // Obtener el límite de importe desde el campo de texto
        double limiteImporte;
        try {
            // Reads the field rather than the bar, so a value typed less than a second ago still
            // counts; an empty result fails to parse and stops with a toast.
            limiteImporte = Double.parseDouble(limpiador(Cantidad.getText().toString().trim()));
        } catch (NumberFormatException e) {
            Toast.makeText(activity,"Ingresa un importe valido",Toast.LENGTH_SHORT).show();
            return;
        }

        // Ordenar los tickets en orden descendente según su importe
        Collections.sort(list, (ticket1, ticket2) -> Double.compare(ticket2.getImporte(), ticket1.getImporte()));

        // Desactivar todos los tickets inicialmente
        for (ModeloTicket ticket : list) {
            // The sort by amount comes after the folio sort in the accept handler, so in this mode
            // the list reaches the listener ordered by amount, largest first.
            ticket.setActivo(false);
        }

        double sumaActual = 0;

        // Intentar seleccionar los tickets con importes mayores primero
        for (ModeloTicket ticket : list) {
            double nuevaSuma = sumaActual + ticket.getImporte();

            // Example with a target of 100 and amounts 60, 50, 30, 15: 60 fits (sum 60), 50 would
            // give 110 and is skipped, 30 fits (sum 90), and 15 would give 105 and is skipped.
            if (nuevaSuma <= limiteImporte) {
                ticket.setActivo(true);
                sumaActual = nuevaSuma;
            }
        }

        // Calcular la diferencia entre la suma actual y el límite de importe
        double diferenciaActual = Math.abs(limiteImporte - sumaActual);

        ModeloTicket ticketAAjustar = null;

        // Identificar si hay un ticket que se pueda ajustar para ajustarse al límite
        for (ModeloTicket ticket : list) {
            if (!ticket.isActivo()) {
                double nuevaDiferencia = Math.abs(limiteImporte - (sumaActual + ticket.getImporte()));

                // Continuing the example, the gap is 10. Adding 50 gives a gap of 40 and adding 15
                // gives a gap of 5, so 15 is chosen and the final sum is 105. The strict less-than
                // keeps the first of equally good tickets.
                if (nuevaDiferencia < diferenciaActual) {
                    ticketAAjustar = ticket;
                    diferenciaActual = nuevaDiferencia;
                }
            }
        }

        // Si hay un ticket candidato, lo activamos
        if (ticketAAjustar != null) {
            ticketAAjustar.setActivo(true);
        }

        // Aplicar el filtro y cerrar el diálogo
        if (listener != null) listener.aplicarfiltro(list);
        getDialog().dismiss();
    }





    /**
     * Receives the same list object the dialog was built with, after the chosen mode has changed
     * its active flags and order.
     */
    public interface FiltroDialogo_Listener{
        void aplicarfiltro(ArrayList<ModeloTicket> lista);
    }
}
