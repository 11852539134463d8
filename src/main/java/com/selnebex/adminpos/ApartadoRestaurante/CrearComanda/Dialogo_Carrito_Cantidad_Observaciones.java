/*
 * Shows a dialog for giving a product line a quantity, an observation and a person number, then
 * hands those values to a listener. When the dialog opens, it gathers the person numbers that
 * already hold product IDProducto from whichever order fragments are attached, and starts Persona
 * at the lowest free number. A digit keypad fills the quantity. Observation names fetched from the
 * server fill a grid, and tapping one appends it to the observation text. Accepting calls the
 * listener, reloads the person list and clicks the next arrow after 100 ms, so the dialog stays
 * open for the next person's entry.
 */
package com.selnebex.adminpos.ApartadoRestaurante.CrearComanda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.ApartadoRegistro.Modificadores.ModeloObservaciones;
import com.selnebex.adminpos.ApartadoRestaurante.DeliverComanda.FragmentDeliverPedidos;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.Herramientas;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialogo_Carrito_Cantidad_Observaciones extends AppCompatDialogFragment implements Adaptador_Observaciones.oneClickListener {
    private EditText cantidad, observacion;
    private final ArrayList<ModeloObservaciones> modeloObservaciones = new ArrayList<>();
    private Adaptador_Observaciones adaptadorObservaciones;
    private ListenerDialogoObservaciones listener;
    private Activity activity;
    /**
     * position is passed back to the listener unchanged, and IDProducto selects which product's
     * persons are collected.
     */
    private final int position, IDProducto;
    private TextView textoPersona;

    /**
     * Current person number. The arrows and the start-up search keep it at 1 or above.
     */
    private int Persona = 1;


    /**
     * Person numbers that already hold this product, without duplicates. It is rebuilt on opening
     * and after each accept, and is only sorted on opening; contains() does not need that order.
     */
    private ArrayList<Integer> personasConProductoEnCarrito = new ArrayList<>();


    public Dialogo_Carrito_Cantidad_Observaciones(int position, int idProducto) {
        this.position = position;

        this.IDProducto = idProducto;
    }

    /** The system recreates the dialog through this constructor, without its data: onCreate closes it. */
    public Dialogo_Carrito_Cantidad_Observaciones() {
        this(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.cerrarSiRecreado(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field because the toasts, the progress dialog and the request queue use it
        // later, from callbacks.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialogo_carrito_cantidad_observaciones, null);
        builder.setView(view).setView(view).setTitle("");

        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Obtener las personas con el producto IDProducto en el carrito
        obtenerPersonasConProductoEnCarrito();

        // Ordenar las personas por ID
        Collections.sort(personasConProductoEnCarrito);

        // Finds the lowest positive number missing from the sorted list. For [1, 2, 4], the 1 and
        // 2 match and raise it to 3, then 4 > 3 stops the loop, giving 3. Ids below the counter,
        // such as 0, are simply passed over.
        int primerNumeroDisponible = 1;
        for (int id : personasConProductoEnCarrito) {
            if (id == primerNumeroDisponible) {
                primerNumeroDisponible++;
            } else if (id > primerNumeroDisponible) {
                break;
            }
        }
        Persona = primerNumeroDisponible;

        // Inicializar EditTexts
        cantidad = view.findViewById(R.id.cantidad);
        observacion = view.findViewById(R.id.observacion);

        // Inicializar TextView de la persona
        textoPersona = view.findViewById(R.id.textoPersona);

        // Mostrar el texto de la persona actual
        actualizarTextoPersona();

        // Inicializar RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerviewObservaciones);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        adaptadorObservaciones = new Adaptador_Observaciones(modeloObservaciones, this);
        recyclerView.setAdapter(adaptadorObservaciones);

        // Inicializar botones
        Button botoncancelar = view.findViewById(R.id.cancelar);
        Button botonaceptar = view.findViewById(R.id.aceptar);
        ImageButton botonEliminarCantidad = view.findViewById(R.id.botonEliminarCantidad);
        ImageButton botonEliminarObservacion = view.findViewById(R.id.botonEliminarObservacion);
        ImageButton botonFlechaAtras = view.findViewById(R.id.flechaAtras);
        ImageButton botonFlechaSiguiente = view.findViewById(R.id.flechaSiguiente);

        // Configurar listener para los botones del teclado
        View.OnClickListener botones_teclado = v -> {
            Button b = (Button) v;
            cantidad.append(b.getText().toString());
            cantidad.setSelection(cantidad.getText().length());
        };
        int[] tecladoIds = {
                R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5,
                R.id.bt_6, R.id.bt_7, R.id.bt_8, R.id.bt_9
        };

        for (int id : tecladoIds) {
            view.findViewById(id).setOnClickListener(botones_teclado);
        }

        // Borrar cuando se presiona el botón (en x)
        botonEliminarCantidad.setOnClickListener(v -> {
            String cantidadtxt = cantidad.getText().toString();
            if (!cantidadtxt.isEmpty()) {
                // Drops only the last character; a long press instead clears the whole field.
                String cantidadborrar = cantidadtxt.substring(0, cantidadtxt.length() - 1);
                cantidad.setText(cantidadborrar);
                cantidad.setSelection(cantidad.getText().length());
            }
        });

        // Limpiar cuando se mantenga presionado el botón
        botonEliminarCantidad.setOnLongClickListener(v -> {
            cantidad.setText("");
            return true;
        });

        // Borrar cuando se presiona el botón (en x)
        botonEliminarObservacion.setOnClickListener(v -> {
            String observaciontxt = observacion.getText().toString();
            if (!observaciontxt.isEmpty()) {
                String observacionborrar = observaciontxt.substring(0, observaciontxt.length() - 1);
                observacion.setText(observacionborrar);
                observacion.setSelection(observacion.getText().length());
            }
        });
        // Limpiar cuando se mantenga presionado el botón
        botonEliminarObservacion.setOnLongClickListener(v -> {
            observacion.setText("");
            return true;
        });

        // Flecha atrás: retrocede a la persona anterior que no tenga el producto
        botonFlechaAtras.setOnClickListener(v -> {
            // This is the back arrow. It walks down past persons who have the
            // product but never goes below 1. Example: Persona 4 with [2, 3] in the list gives 1.
            // If person 1 also has it, Persona stays the same and a toast is shown.
            if (Persona > 1) {
                int auxper = Persona - 1;
                while (auxper > 1 && personasConProductoEnCarrito.contains(auxper)) {
                    auxper--;
                }
                if (!personasConProductoEnCarrito.contains(auxper)) {
                    Persona = auxper;
                } else {
                    Toast.makeText(getContext(), "No hay más personas disponibles hacia atrás", Toast.LENGTH_SHORT).show();
                }
            }
            actualizarTextoPersona();
        });

        // Flecha siguiente: avanza a la siguiente persona que no tenga el producto
        botonFlechaSiguiente.setOnClickListener(v -> {
            // Skips every person that already has the product and has no upper bound, so it always
            // stops on a free number. With Persona 1 and [2, 3] in the list, it lands on 4.
            int auxper = Persona + 1;
            while (personasConProductoEnCarrito.contains(auxper)) {
                auxper++;
            }
            Persona = auxper;
            actualizarTextoPersona();
        });

        // Mantener presionada la flecha siguiente para incrementar el numero de persona
        botonFlechaSiguiente.setOnLongClickListener(v -> {
            // Unlike a short press, this steps by exactly one without skipping. It can land on a
            // person who has the product, and the label then shows the replace hint.
            Persona++;
            actualizarTextoPersona();
            return true;
        });

        // Mantener presionada la flecha atrás para decrementar el numero de persona
        botonFlechaAtras.setOnLongClickListener(v -> {
            // Steps down by one without skipping, with a floor of 1.
            if (Persona > 1) {
                Persona--;
                actualizarTextoPersona();
            }
            return true;
        });

        botoncancelar.setOnClickListener(v -> dismiss());
        botonaceptar.setOnClickListener(v -> {

            // Submission is blocked only when the parsed quantity equals 0.
            if (Herramientas.StringParseToDouble(Herramientas.getTextET(cantidad)) == 0) {
                Toast.makeText(activity, "La cantidad no puede ser 0", Toast.LENGTH_SHORT).show();
            } else {
                // Pasar los campos a través de la interfaz
                listener.onObservacionesClick(position,
                        observacion.getText().toString().trim(),
                        Herramientas.StringParseToDouble(Herramientas.getTextET(cantidad)),
                        Persona);
                // Obtener las personas con el producto IDProducto en el carrito
                obtenerPersonasConProductoEnCarrito();

                // Simular pulsaciones en el botón flecha siguiente (botonFlechaSiguiente)
                botonFlechaSiguiente.setPressed(true);
                botonFlechaSiguiente.invalidate();
                // The button is shown as pressed for 100 ms and then clicked, which moves Persona
                // to the next free number. Because the toast below runs before this delayed click,
                // it names the person who was just used.
                botonFlechaSiguiente.postDelayed(() -> {
                    botonFlechaSiguiente.setPressed(false);
                    botonFlechaSiguiente.invalidate();
                    botonFlechaSiguiente.performClick();  // Simula el click después de la pausa
                }, 100);

                Toast.makeText(activity, "Pedido añadido a la persona " + Persona, Toast.LENGTH_SHORT).show();
                // The fields are cleared but the dialog stays open, ready for the next person.
                cantidad.setText("");
                observacion.setText("");
            }
        });

        ObtenerObservaciones();

        return dialog;
    }


    /**
     * Looks up the fragment in each of two containers, and either one may be absent. Their person
     * numbers are merged, and the HashSet removes duplicates but loses the order, which is why
     * onCreateDialog sorts afterwards.
     */
    private void obtenerPersonasConProductoEnCarrito() {
        FragmentPedidos fragmentPedidos = (FragmentPedidos) getActivity().getSupportFragmentManager().findFragmentById(R.id.content);
        FragmentDeliverPedidos fragmentDeliverPedidos = (FragmentDeliverPedidos) getActivity().getSupportFragmentManager().findFragmentById(R.id.ContentDC);

        ArrayList<Integer> allPersonas = new ArrayList<>();
        if (fragmentPedidos != null) {
            allPersonas.addAll(fragmentPedidos.getPersonasPorProducto(IDProducto));
        }
        if (fragmentDeliverPedidos != null) {
            allPersonas.addAll(fragmentDeliverPedidos.getPersonasPorProducto(IDProducto));
        }

        HashSet<Integer> uniquePersonas = new HashSet<>(allPersonas);
        personasConProductoEnCarrito = new ArrayList<>(uniquePersonas);
    }

    /**
     * When the current person already has the product, a second line reading "Reemplazar" is
     * added. Both spans start at the end of "Persona N", so only that added line turns red and
     * drops to 70 % size.
     */
    private void actualizarTextoPersona() {
        String textoActual = "Persona " + Persona;
        if (personasConProductoEnCarrito.contains(Persona)) {
            SpannableString spannableString = new SpannableString(textoActual + "\nReemplazar");
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), textoActual.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), textoActual.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textoPersona.setText(spannableString);
        } else {
            textoPersona.setText(textoActual);
        }
    }

    /**
     * The list is emptied before the POST is sent, so the grid shows nothing until the response
     * arrives. The request sends basedatos and modo "2", and the response is read from the
     * "Modificaciones" array. The opt getters give 0 or an empty string for missing fields. If
     * parsing fails partway, the entries read before the failure stay in the list. Success and
     * error both close the progress dialog and refresh the adapter.
     */
    private void ObtenerObservaciones() {
        modeloObservaciones.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.comandas.example/wbs/ObtenerModificaciones.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray jsonArray = object.getJSONArray("Modificaciones");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    ModeloObservaciones ModObservacion = new ModeloObservaciones(obj.optInt("ID"),
                            obj.optString("Modificacion"),
                            obj.optString("Abreviatura"),
                            obj.optInt("Activo"));

                    modeloObservaciones.add(ModObservacion);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);
            adaptadorObservaciones.notifyDataSetChanged();

        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            adaptadorObservaciones.notifyDataSetChanged();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                params.put("modo", "2");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void observacionesClick(int position) {
        // Separates entries with ", " only when the field already has text. For example, "Sin sal"
        // followed by a tap on "Extra queso" gives "Sin sal, Extra queso".
        if (!observacion.getText().toString().isEmpty()) {
            observacion.append(", ");
        }
        observacion.append(modeloObservaciones.get(position).getNombre());
        observacion.setSelection(observacion.getText().length());
    }

    /**
     * Receives one accepted entry: the constructor's position, the trimmed observation, the parsed
     * quantity (never 0) and a person number of 1 or more. setListener must be called before
     * accept is pressed, since accept calls the listener directly.
     */
    public interface ListenerDialogoObservaciones {
        void onObservacionesClick(int position, String Comentarios, double cantidad, int Persona);
    }

    public void setListener(ListenerDialogoObservaciones listener) {
        this.listener = listener;
    }
}
