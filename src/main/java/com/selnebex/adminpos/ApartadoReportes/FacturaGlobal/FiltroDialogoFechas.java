/*
 * Lets the user pick a start and an end date-time, each through a date picker followed by a time
 * picker. On accept it removes from the caller's list every ticket whose date lies outside that
 * range and passes the same list to the listener. Picked values are copied into static calendars,
 * so a later dialog in the same process opens with the last chosen range already filled in. Accept
 * is refused while either field still reads "Seleccione una fecha".
 */
package com.selnebex.adminpos.ApartadoReportes.FacturaGlobal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class FiltroDialogoFechas extends AppCompatDialogFragment {
    private FiltroDialogoFechas_Listener listener;
    /**
     * The caller's list, which accept shrinks in place.
     */
    private final ArrayList<ModeloTicket> list;
    private Calendar calendarFin;
    private Calendar calendarInicio;

    private EditText btnFechaInicio, btnFechaFin;
    private Activity activity;

    /**
     * Static, so they outlive this instance and are shared by every instance; they change only
     * when a time is confirmed.
     */
    private static Calendar savedCalendarInicio = null;
    private static Calendar savedCalendarFin = null;


    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public FiltroDialogoFechas(){
        this.list=new ArrayList<>();
    }

    public FiltroDialogoFechas(ArrayList<ModeloTicket> lista){
        this.list=lista;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filtro_fechas,null,false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setView(view).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        activity=getActivity();
        Button aceptar=view.findViewById(R.id.aceptar);
        Button cancelar=view.findViewById(R.id.cancelar);

        btnFechaInicio = view.findViewById(R.id.FechaInicial);
        btnFechaFin = view.findViewById(R.id.FechaFinal);


        if (savedCalendarInicio != null) {
            // Cloned so that picking a date in this dialog does not touch the saved copy until a
            // time is also picked.
            calendarInicio = (Calendar) savedCalendarInicio.clone();
            btnFechaInicio.setText(formatCalendarToString(calendarInicio));
        } else {
            // With no saved value the calendar starts at the current moment. That moment also
            // supplies the seconds and milliseconds kept after picking, since the pickers set only
            // the date, hour and minute.
            calendarInicio = Calendar.getInstance();
        }

        if (savedCalendarFin != null) {
            calendarFin = (Calendar) savedCalendarFin.clone();
            btnFechaFin.setText(formatCalendarToString(calendarFin));
        } else {
            calendarFin = Calendar.getInstance();
        }

        btnFechaInicio.setOnClickListener(view1 -> mostrarDatePickerDialog(calendarInicio, true));
        btnFechaFin.setOnClickListener(view12 -> mostrarDatePickerDialog(calendarFin, false));

        cancelar.setOnClickListener(view1 -> {
            getDialog().dismiss();
        });

        aceptar.setOnClickListener(view1 -> {

            // The time picker pads the field text with spaces, which trim removes before the
            // comparison.
            if(btnFechaInicio.getText().toString().trim().equals("Seleccione una fecha") || btnFechaFin.getText().toString().trim().equals("Seleccione una fecha")){
                Toast.makeText(activity,"Seleccione una fecha",Toast.LENGTH_SHORT).show();
                return;
            }

            // Removal happens in place, so applying the filter again can only shrink the list
            // further.
            eliminarTicketsFueraDeRango(calendarInicio, calendarFin);

            if (listener != null) {
                listener.aplicarfiltrofechas(list);
            }
            getDialog().dismiss();
        });

        return alertDialog;
    }


    // Método para eliminar tickets fuera del rango de fechas seleccionado
    private void eliminarTicketsFueraDeRango(Calendar calendarInicio, Calendar calendarFin) {
        // Ticket dates are read as "yyyy-MM-dd HH:mm:ss". before and after are strict, so a ticket
        // exactly at the start or end instant stays. A date that fails to parse is printed, and
        // that ticket is kept.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Iterator<ModeloTicket> iterator = list.iterator();
        while (iterator.hasNext()) {
            ModeloTicket ticket = iterator.next();
            try {
                Date fecha = formato.parse(ticket.getFecha());
                Calendar calendarTicket = Calendar.getInstance();
                calendarTicket.setTime(fecha);
                // Verificar si la fecha del ticket está fuera del rango seleccionado
                if (calendarTicket.before(calendarInicio) || calendarTicket.after(calendarFin)) {
                    iterator.remove(); // Eliminar el ticket si está fuera del rango
                }
            } catch (ParseException e) {
                e.printStackTrace(); // En caso de error al analizar la fecha
            }
        }
    }


    /**
     * The picker receives the calendar's 0-based month and returns one in the same convention, so
     * it is stored unchanged. The date is written into the calendar at once, before the time
     * picker opens, even if the time picker is then cancelled.
     */
    private void mostrarDatePickerDialog(final Calendar calendar, final boolean isInicio) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (view, year, month, dayOfMonth) -> {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    mostrarTimePickerDialog(calendar, isInicio);
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void mostrarTimePickerDialog(final Calendar calendar, final boolean isInicio) {
        // Opens in 24-hour mode. The field text and the static copy change only here, after a time
        // is set. calendar is calendarInicio or calendarFin itself, so formatting those fields
        // shows the value just set.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                (view, hourOfDay, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    if (isInicio) {
                        btnFechaInicio.setText(" " + formatCalendarToString(calendarInicio) + " ");
                        savedCalendarInicio = (Calendar) calendar.clone();
                    } else {
                        btnFechaFin.setText(" " + formatCalendarToString(calendarFin) + " ");
                        savedCalendarFin = (Calendar) calendar.clone();
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
        timePickerDialog.show();
    }

    /**
     * Display format only, with slashes and no seconds; it is not the format used to parse ticket
     * dates.
     */
    private String formatCalendarToString(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(calendar.getTime());
    }



    /**
     * Optional: without it the list is still filtered, but no one is notified.
     */
    public void setFiltroDialogoFechas_Listener(FiltroDialogoFechas_Listener listener){
        this.listener=listener;
    }

    /**
     * Gets the same list object passed to the constructor, minus the removed tickets.
     */
    public interface FiltroDialogoFechas_Listener{
        void aplicarfiltrofechas(ArrayList<ModeloTicket> lista);
    }
}
