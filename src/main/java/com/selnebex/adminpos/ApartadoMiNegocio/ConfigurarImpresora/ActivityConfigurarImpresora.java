/*
 * Lets the user set up ticket printing: choose a paired Bluetooth printer by MAC address, set
 * print options that are saved to the "usuarioPreferencias" SharedPreferences and the number of
 * copies saved to "numticket", run a test print, and load a ticket logo and upload it. onCreate
 * checks for a Bluetooth adapter and the BLUETOOTH_CONNECT permission, then runs continuaOnCreate,
 * which binds the views and listeners, before cargarlista. cargarlista depends on lista, swipe,
 * adaptermac and mBtAdapter, which continuaOnCreate sets. The device lists are shared by
 * cargarlista, onNoteClick, seleccion and the device dialog. The logo field is shared by the
 * download task, the image picker and the upload.
 */
package com.selnebex.adminpos.ApartadoMiNegocio.ConfigurarImpresora;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminpos.Admin_Menu;
import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.ClasesyAdaptadores.AdaptadorImpresora;
import com.selnebex.adminpos.Utils.DialogUtils;
import com.selnebex.adminpos.Utils.HoraInternetManager;
import com.selnebex.adminpos.Utils.ImageCacheManager;
import com.selnebex.adminpos.Utils.PrinterDriverSingleton;
import com.selnebex.adminpos.Utils.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Receives row clicks from AdaptadorImpresora through onNoteClick and the printer-chosen callback
 * from DialogDispositivosBluetooth through seleccion.
 */
public class ActivityConfigurarImpresora extends AppCompatActivity implements AdaptadorImpresora.OnNoteListener, DialogDispositivosBluetooth.ImpresoraListener {
    private BluetoothAdapter mBtAdapter;
    /**
     * Bonded device addresses, in the same order as nombreDevice, so index i in one list matches
     * index i in the other whenever devices are paired.
     */
    private final ArrayList<String> macaddress = new ArrayList<>();
    /**
     * Bonded device names used to turn the stored MAC back into a label; when nothing is paired it
     * holds only a placeholder, while macaddress stays empty.
     */
    private final ArrayList<String> nombreDevice = new ArrayList<>();
    private AdaptadorImpresora adaptermac;
    /**
     * Same contents as nombreDevice, but this is the list handed to the adapter and the dialog, so
     * it is cleared and refilled in place rather than replaced.
     */
    private final ArrayList<String> listanombre = new ArrayList<>();
    private RecyclerView lista;
    private SwipeRefreshLayout swipe;
    private TextView leyenda;
    private Button devicesbluetooth, aceptar;
    private EditText num;
    private SharedPreferences misprefe;
    private SharedPreferences.Editor editor_usuarioPreferencias;
    private Activity activity;
    private SeekBar barrapapel;
    private TextView nivelpapel;
    private Bitmap logo;
    private ImageView imagen;
    private LinearLayout tipoimpresion, LLBluetooth, LLMarcaImpresora, tipoimpre;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the BLUETOOTH_CONNECT
     * answer.
     */
    private final int REQUEST_BLUETOOTH_PERMISSION =  2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar_impresora);
        activity = this;
        LLBluetooth = findViewById(R.id.LLBluetooth);
        devicesbluetooth = findViewById(R.id.devicesbluetooth);
        barrapapel = findViewById(R.id.barrapapel);
        nivelpapel = findViewById(R.id.nivelpapel);
        LinearLayout LLImagenTicket = findViewById(R.id.LLImagenTicket);
        LinearLayout factura = findViewById(R.id.factura);
        LinearLayout LLIvaTicket = findViewById(R.id.LLIvaTicket);
        LinearLayout LLOrdenTicket = findViewById(R.id.LLOrdenTicket);
        Button testPrinter = findViewById(R.id.testPrinter);
        // With an adapter present, setup either waits for the permission result (Android 12 and
        // up) or runs at once; below Android 12 no runtime request is made.
        if (checkBluetoothAvailability()) {
            //Verificar permisos
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSION);
                } else {
                    continuaOnCreate();
                    cargarlista();
                }
            } else {
                continuaOnCreate();
                cargarlista();
            }
        }else {
            // Without an adapter the Bluetooth section is hidden and cargarlista is skipped, since
            // it reads bonded devices from the adapter.
            LLBluetooth.setVisibility(View.GONE);
            continuaOnCreate();
        }

        // The bonded list is refreshed before the dialog opens, so the dialog gets the current
        // macaddress and listanombre contents.
        devicesbluetooth.setOnClickListener(v -> {
            cargarlista();
            if(isBluetoothEnabled()) {
                DialogDispositivosBluetooth deviceDialog = new DialogDispositivosBluetooth(macaddress, listanombre);
                deviceDialog.setListener(this);
                deviceDialog.show(getSupportFragmentManager(), "Seleccionar Impresora");
            }else {
                Toast.makeText(activity, "Active su bluetooth",Toast.LENGTH_SHORT).show();
            }

        });

        testPrinter.setOnClickListener(v ->{
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            // The test ticket carries the current time from HoraInternetManager, formatted with
            // Locale.US, e.g. "05/03/2024 14:07:09".
            String cadena = "[C]Prueba de impresora\n[C]" + formatter.format(HoraInternetManager.getInstancia().getHoraActual())+ "\n";

            //agregar qr de codigo
            String cadenaTotal = cadena + "\n[C]<qrcode size='25'>https://www.pos-app.example/</qrcode>\n";

            String enlace = "\nPosApp Restaurantes v" + getString(R.string.version_number);

            // The compound assignment appends enlace to cadenaTotal and gives the result to
            // mensaje, so both hold the same full ticket text.
            String mensaje =  cadenaTotal += enlace;
            PrinterDriverSingleton.getInstance(this.activity).printTicket(mensaje, activity, false, true, true, true);
        });


        // Looks up the label for the saved MAC; if the lists are still empty (permission request
        // pending or no adapter), the button keeps the default text.
        SharedPreferences prefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        String macImpresora = prefe.getString("mac", "No hay impresora seleccionada");
        String nombreseleccionado = "No hay impresora seleccionada";
        for(int i = 0; i < macaddress.size(); i++) {
            if(macaddress.get(i).equals(macImpresora)) {
                nombreseleccionado = nombreDevice.get(i);
            }
        }
        devicesbluetooth.setText(nombreseleccionado);
        // permiso_aux must hold an integer string, because parseInt throws otherwise; only the
        // values 1 and 2 show the logo, invoice, IVA and order sections.
        if (Integer.parseInt(Admin_Menu.permiso_aux) == 1 || Integer.parseInt(Admin_Menu.permiso_aux) == 2) {
            // El permiso es 1 o 2, hacer las LinearLayouts visibles
            LLImagenTicket.setVisibility(View.VISIBLE);
            factura.setVisibility(View.VISIBLE);
            LLIvaTicket.setVisibility(View.VISIBLE);
            LLOrdenTicket.setVisibility(View.VISIBLE);
        } else {
            // El permiso no es 1 ni 2, ocultar las LinearLayouts
            LLImagenTicket.setVisibility(View.GONE);
            factura.setVisibility(View.GONE);
            LLIvaTicket.setVisibility(View.GONE);
            LLOrdenTicket.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only that an adapter exists, not whether it is on; isBluetoothEnabled checks both.
     */
    private boolean checkBluetoothAvailability() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, is handled like a denial:
        // setup continues with the Bluetooth section hidden and no list loaded.
        if (requestCode == REQUEST_BLUETOOTH_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                continuaOnCreate();
                cargarlista();

            }else {
                LLBluetooth.setVisibility(View.GONE);
                continuaOnCreate();
            }
        }
    }
    /**
     * Second stage of setup, run once per path through onCreate or the permission result; the
     * Intent must carry extras with "basedatos", which names the logo file to download.
     */
    private void continuaOnCreate() {
        String basedatos = getIntent().getExtras().getString("basedatos");
        Button guardar_imagen = findViewById(R.id.guardar_imagen);
        imagen = findViewById(R.id.imagen_ticket);
        LinearLayout importar = findViewById(R.id.importar);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        lista = findViewById(R.id.bluetoothList);
        lista.setLayoutManager(new GridLayoutManager(activity, 1));
        ImageButton home = findViewById(R.id.btnhome);
        swipe = findViewById(R.id.refrescar);
        SwitchCompat swordenticket = findViewById(R.id.swordenticket);
        SwitchCompat quitariva = findViewById(R.id.quitariva);
        SwitchCompat SwchUsbImp = findViewById(R.id.SwchUsbImp);
        leyenda = findViewById(R.id.tvleyenda);
        Button btickets = findViewById(R.id.btickets);
        aceptar = findViewById(R.id.baceptar);
        num = findViewById(R.id.etnum);
        SwitchCompat Swchfactura = findViewById(R.id.Swchfactura);
        tipoimpre = findViewById(R.id.tipoimpre);
        LLMarcaImpresora = findViewById(R.id.LLMarcaImpresora);
        misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // The copy count lives in its own "numticket" file, apart from the other print settings.
        SharedPreferences prefer = getSharedPreferences("numticket", Context.MODE_PRIVATE);
        // Long-lived editor reused only by the marcaimpre listener; the other switches open a
        // fresh editor each time.
        editor_usuarioPreferencias = misprefe.edit();
        LinearLayout habilitarSunmi = findViewById(R.id.habilitarSunmi);
        SwitchCompat SwchSunmi = findViewById(R.id.SwchSunmi);
        // Exact, case-sensitive match on the manufacturer string.
        if (Build.MANUFACTURER.equals("SUNMI")) {
            habilitarSunmi.setVisibility(View.VISIBLE);
        } else {
            // Ocultar LinearLayout para otros modelos
            habilitarSunmi.setVisibility(View.GONE);
        }
        LinearLayout mensajepax = findViewById(R.id.mensajepax);

        tipoimpresion = findViewById(R.id.tipoimpresion);
        // The adapter is built over listanombre here; cargarlista attaches it to the RecyclerView
        // after refilling the list.
        adaptermac = new AdaptadorImpresora(listanombre, this);
        // Defaults to one copy when nothing has been saved.
        int num_aux = prefer.getInt("numveces", 1);
        num.setText(num_aux+"");
        SwitchCompat formatoticket = findViewById(R.id.Swchformatoticket);
        // Switches are restored before their listeners are attached, so loading the saved state
        // neither writes preferences nor shows toasts; the IVA flag defaults to true, the others
        // to false.
        Swchfactura.setChecked(misprefe.getBoolean("boleanoFac", false));
        SwchUsbImp.setChecked(misprefe.getBoolean("BanderaUsb", false));
        swordenticket.setChecked(misprefe.getBoolean("numeroOrden", false));
        quitariva.setChecked(misprefe.getBoolean("boleanoIva", true));
        formatoticket.setChecked(misprefe.getBoolean("BanderaFormatoTicket", false));


        // Starts the three device lists empty; cargarlista, when it runs next, clears and refills
        // them again.
        macaddress.clear();
        nombreDevice.clear();
        listanombre.clear();
        swipe.setOnRefreshListener(this::cargarlista);
        // Shows the copy-count field and its confirm button only on request.
        btickets.setOnClickListener(v -> {
            num.setVisibility(View.VISIBLE);
            aceptar.setVisibility(View.VISIBLE);
        });
        SwitchCompat marcaimpre = findViewById(R.id.marcaimpresora);
        marcaimpre.setChecked(misprefe.getBoolean("marcaimpresora", false));

        formatoticket.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putBoolean("BanderaFormatoTicket",isChecked);
            editor.apply();
            Toast.makeText(activity, "Se guardo la configuración correctamente", Toast.LENGTH_SHORT).show();
        });
        aceptar.setOnClickListener(v -> {
            // Only empty text is rejected here; text that parseInt cannot read, such as a number
            // too large for an int, throws instead of being saved.
            if (num.getText().toString().isEmpty()) {
                Toast.makeText(activity, "Debe ingresar la cantidad de tickes a imprimir", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences prefe = getSharedPreferences("numticket", Context.MODE_PRIVATE);
                int numticket = Integer.parseInt(num.getText().toString());
                SharedPreferences.Editor editor = prefe.edit();
                editor.putInt("numveces", numticket);
                editor.apply();

                Toast.makeText(activity, "Se ha guardado la configuración", Toast.LENGTH_SHORT).show();
                // Shows the saved count, e.g. "Numero de tickets a imprimir: 2" after entering 2.
                leyenda.setText("Numero de tickets a imprimir: " + num.getText().toString());
                //ocultar el teclado al finalizar el texto
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(num.getWindowToken(), 0);
            }
        });
        swordenticket.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putBoolean("numeroOrden",isChecked);
            editor.apply();
            Toast.makeText(activity, "Se guardo la configuración correctamente", Toast.LENGTH_SHORT).show();
        });
        quitariva.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putBoolean("boleanoIva",isChecked);
            editor.apply();
            Toast.makeText(activity, "Se guardo la configuración correctamente", Toast.LENGTH_SHORT).show();
        });
        Swchfactura.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putBoolean("boleanoFac",isChecked);
            editor.apply();
            Toast.makeText(activity, "Se guardo la configuración correctamente", Toast.LENGTH_SHORT).show();
        });
        SwchUsbImp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putBoolean("BanderaUsb",isChecked);
            editor.apply();
            Toast.makeText(activity, "Se guardo la configuración correctamente", Toast.LENGTH_SHORT).show();
        });

        home.setOnClickListener(v -> finish());
        importar.setOnClickListener(v -> showFileChooser());
        guardar_imagen.setOnClickListener(v -> {
            if (logo == null) {
                Toast.makeText(activity, "Debe tener una imagen seleccionada", Toast.LENGTH_SHORT).show();
            } else {
                subirImagen();
            }
        });

        // Every progress change is saved at once, including changes made in code, so setProgress
        // below also rewrites "lineaspapel" and refreshes the label.
        barrapapel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                nivelpapel.setText(progress + " Lineas");
                SharedPreferences.Editor editor = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
                editor.putInt("lineaspapel", progress);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Called after the listener is attached so the label reflects the restored value, e.g. a
        // saved 5 shows "5 Lineas"; the default is 3.
        barrapapel.setProgress(misprefe.getInt("lineaspapel", 3));
        // The progress dialog stays up until CargaImagenes.onPostExecute dismisses it, whether or
        // not the download succeeds.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The URL is built from the extra, e.g. basedatos "tienda1" requests logo-tienda1.png.
        new CargaImagenes().execute("https://www.pos-app.example/img/logo-"+ basedatos +".png");
        // On PAX devices a message replaces the print-type options.
        if (!Build.MANUFACTURER.equals("PAX")) {
            mensajepax.setVisibility(View.GONE);
            tipoimpresion.setVisibility(View.VISIBLE);
        }else {
            mensajepax.setVisibility(View.VISIBLE);
            tipoimpresion.setVisibility(View.GONE);

        }

        marcaimpre.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // apply also commits anything else still pending on this shared editor.
            editor_usuarioPreferencias.putBoolean("marcaimpresora", isChecked);
            editor_usuarioPreferencias.apply();
            Toast.makeText(activity, "Se guardo la configuración correctamente", Toast.LENGTH_SHORT).show();
        });
        // The flag is written before actualizarSunmi runs; apply updates the in-memory preferences
        // at once, so actualizarSunmi reads the new value from misprefe.
        SwchSunmi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit();
            editor.putBoolean("BanderaSunmi",isChecked);
            editor.apply();
            actualizarSunmi();
        });
        // setChecked only calls the listener when the state actually changes, so actualizarSunmi
        // is also called directly to apply the saved state when it matches the switch's initial
        // state.
        SwchSunmi.setChecked(misprefe.getBoolean("BanderaSunmi", false));
        actualizarSunmi();
    }

    /**
     * Reads the Sunmi flag from preferences rather than from the switch; when it is set, the
     * print-type, printer-choice and printer-brand controls are hidden.
     */
    private void actualizarSunmi() {
        if(misprefe.getBoolean("BanderaSunmi", false)) {
            tipoimpresion.setVisibility(View.GONE);
            tipoimpre.setVisibility(View.GONE);
            devicesbluetooth.setVisibility(View.GONE);
            LLMarcaImpresora.setVisibility(View.GONE);
        }else {
            tipoimpresion.setVisibility(View.VISIBLE);
            tipoimpre.setVisibility(View.VISIBLE);
            devicesbluetooth.setVisibility(View.VISIBLE);
            LLMarcaImpresora.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Downloads the stored logo off the UI thread and shows it; onPostExecute runs on the UI
     * thread, where logo and imagen can be touched.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... imageUrls) {
            // Only the first URL passed to execute is used.
            String imageUrl = imageUrls[0];
            URL url;
            HttpURLConnection connection;
            InputStream input;

            try {
                url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                input = connection.getInputStream();

                // decodeStream returns null for data it cannot decode, so a missing or invalid
                // image also ends in a null result.
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Cerrar el diálogo
            DialogUtils.dismissProgressDialog(activity);
            // With no result, logo stays null, and guardar_imagen refuses to upload until the user
            // picks a file.
            if (result == null) {
                logo = null;
                return;
            }
            logo = result;
            imagen.setImageBitmap(result);
        }
    }

    /**
     * Posts the logo as a base64 PNG form field together with its file name; the progress dialog
     * is closed on both success and error.
     */
    private void subirImagen() {
        DialogUtils.showProgressDialog(activity, "Subiendo", "Por favor espera...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-app.example/img/uploadimgand.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Imagen subida correctamente", Toast.LENGTH_LONG).show();
                    // Only after a successful upload is the logo cached through ImageCacheManager
                    // for the current basedatos_aux.
                    ImageCacheManager.getInstance(activity).saveImageToCache(Admin_Menu.basedatos_aux);
                },
                error -> {
                    DialogUtils.dismissProgressDialog(activity);
                    // Volley errors can lack a message, so a fallback text keeps the toast from
                    // being empty.
                    String errorMessage = (error.getMessage() != null) ? error.getMessage() : "Error desconocido";
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new Hashtable<>();
                //crear un bitmap para codificarlo a base64
                Bitmap fondo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(fondo);
                canvas.drawColor(Color.WHITE);
                //Dibujar el logo en el lienzo
                int x = (320 - logo.getWidth()) / 2;
                int y = (240 - logo.getHeight()) / 2;
                canvas.drawBitmap(logo, x, y, null);

                String foto = bitmapToBase64(fondo);
                // The file name uses Admin_Menu.basedatos_aux, e.g. "logo-tienda1", which the
                // server receives as "nombre".
                String nombre = "logo-" + Admin_Menu.basedatos_aux;
                parametros.put("foto", foto);
                parametros.put("nombre", nombre);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; NO_WRAP keeps the base64 text on
     * one line with no newline characters inside the form field.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Rebuilds the paired-device lists and the button label; it needs lista, swipe and adaptermac
     * from continuaOnCreate and a non-null default adapter.
     */
    public void cargarlista() {
        macaddress.clear();
        nombreDevice.clear();
        // Fetched again here because this can run from the refresh gesture or the device button,
        // not only after continuaOnCreate.
        mBtAdapter=BluetoothAdapter.getDefaultAdapter();
        listanombre.clear();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (!pairedDevices.isEmpty()) {
            for (BluetoothDevice device : pairedDevices) {
                nombreDevice.add(device.getName());
                listanombre.add(device.getName());
                macaddress.add(device.getAddress());
            }
        } else {
            // The placeholder goes only into the name lists, so macaddress stays empty and
            // onNoteClick recognises the row by its text.
            nombreDevice.add("Ningun dispositivo pudo ser emparejado");
            listanombre.add("Ningun dispositivo pudo ser emparejado");
        }
        // Setting the adapter again makes the RecyclerView redraw from the refilled listanombre.
        lista.setAdapter(adaptermac);
        // Stops the pull-to-refresh spinner when this was started by a swipe.
        swipe.setRefreshing(false);
        SharedPreferences prefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        String macImpresora = prefe.getString("mac", "No hay impresora seleccionada");
        String nombreseleccionado = "No hay impresora seleccionada";
        // Linear search that keeps the last match; when the saved MAC is not among the bonded
        // devices the default label stays.
        for(int i = 0; i < macaddress.size(); i++) {
            if(macaddress.get(i).equals(macImpresora)) {
                nombreseleccionado = nombreDevice.get(i);
            }
        }
        devicesbluetooth.setText(nombreseleccionado);
    }

    @Override
    public void onNoteClick(int position) {
        // The placeholder row has no matching entry in macaddress, so it is caught here before
        // macaddress.get(position) is reached.
        if(listanombre.get(position).equals("Ningun dispositivo pudo ser emparejado")) {
            Toast.makeText(activity, "Vincula la impresora bluetooth",Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("usuarioPreferencias", MODE_PRIVATE).edit();
            // Only the MAC is saved; the button label is updated later by seleccion or
            // cargarlista.
            editor.putString("mac", macaddress.get(position));
            editor.apply();
            Toast.makeText(activity, "Se guardo la impresora correctamente",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void seleccion() {
        SharedPreferences prefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        String macImpresora = prefe.getString("mac", "No hay impresora seleccionada");
        String nombreseleccionado = "No hay impresora seleccionada";
        for(int i = 0; i < macaddress.size(); i++) {
            if(macaddress.get(i).equals(macImpresora)) {
                nombreseleccionado = nombreDevice.get(i);
            }
        }
        devicesbluetooth.setText(nombreseleccionado);
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 117 is what onActivityResult checks to recognise the picked image.
        startActivityForResult(Intent.createChooser(intent, "Selecciona imagen"), 117);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a result with no Uri is ignored and the previous logo stays.
        if (requestCode == 117 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();

            try {
                // If getBitmap throws, the assignment never happens and logo keeps its previous
                // value.
                logo = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);

                // Oversized images are scaled to fit the 320x240 canvas. Example: 800x400 gives an
                // aspect ratio of 2.0, so the image becomes 320x160 and sits at y=40 on the
                // canvas. A 300x600 image becomes 120x240 at x=100.
                if (logo.getWidth() > 320 || logo.getHeight() > 240) {
                    // La imagen es demasiado grande, necesita ser ajustada
                    int originalWidth = logo.getWidth();
                    int originalHeight = logo.getHeight();

                    float aspectRatio = (float) originalWidth / originalHeight;

                    int newWidth, newHeight;
                    // Compares against 320/240 ≈ 1.333; a ratio exactly equal, e.g. 640x480, takes
                    // the height branch and becomes 320x240.
                    if (aspectRatio > 320f / 240f) {
                        // Ajustar el ancho de la imagen
                        newWidth = 320;
                        // The cast truncates, e.g. 1000x700 gives 320 / 1.4286 = 224.
                        newHeight = (int) (newWidth / aspectRatio);
                    } else {
                        // Ajustar la altura de la imagen
                        newHeight = 240;
                        newWidth = (int) (newHeight * aspectRatio);
                    }

                    // logo keeps only the scaled image; the white padding exists only in the
                    // preview here and is added again in getParams before upload.
                    logo = Bitmap.createScaledBitmap(logo, newWidth, newHeight, true);

                    //lienzo blanco de 320x240 para centrar la foto
                    Bitmap fondo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(fondo);
                    canvas.drawColor(Color.WHITE);
                    //Dibujar el logo en el lienzo
                    int x = (320 - logo.getWidth()) / 2;
                    int y = (240 - logo.getHeight()) / 2;
                    canvas.drawBitmap(logo, x, y, null);

                    imagen.setImageBitmap(fondo);
                    Toast.makeText(activity, "Imagen cargada con éxito", Toast.LENGTH_LONG).show();
                } else {
                    // An image that already fits is shown unpadded; the upload still centers it on
                    // the 320x240 canvas.
                    imagen.setImageBitmap(logo);
                    Toast.makeText(activity, "Imagen cargada con éxito", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * True only when an adapter exists and is switched on; the device button uses it to choose
     * between opening the dialog and showing a toast.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}
