/*
 * Prints markup tickets on one of three paths: the maker's built-in printer through
 * SunmiPrintHelper, a paired Bluetooth printer chosen by the stored MAC, or the first attached USB
 * printer, plus helpers that format three-column item lists and strip markup. printTicket copies
 * the settings from the "usuarioPreferencias" and "numticket" preferences into fields (paper
 * width, copies, USB flag, MAC, disconnect flag). getAsyncEscPosPrinter reads those same fields to
 * build the ESC/POS job, so printTicket has to run before either ESC/POS path builds a printer.
 * USB printing takes two steps: printUsb asks for device permission, and usbReceiver starts the
 * job when the grant arrives. status_impresion is set to 0 at construction, 1 when a ticket
 * starts, and 2 or 3 by ESC/POS success or error callbacks.
 */
package com.selnebex.adminpos.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnebex.adminpos.Utils.Sunmi.SunmiPrintHelper;
import com.selnebex.adminpos.Utils.async.AsyncBluetoothEscPosPrint;
import com.selnebex.adminpos.Utils.async.AsyncEscPosPrint;
import com.selnebex.adminpos.Utils.async.AsyncEscPosPrinter;
import com.selnebex.adminpos.Utils.async.AsyncUsbEscPosPrint;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("MissingPermission")
public class PrinterDriver {
    /**
     * The built-in-printer path and the blocked-device path never move this past 1, and a denied
     * USB permission also leaves it at 1.
     */
    public int getStatus_impresion() {
        return status_impresion;
    }
    /**
     * Request codes sent with each ActivityCompat.requestPermissions call in
     * checkBluetoothPermissions, one per permission, so the result for each request can be told
     * apart.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
    /**
     * Raw command bytes written directly to the connection in getAsyncEscPosPrinter to open the
     * cash drawer, outside the queued print job.
     */
    protected static final byte[] OPEN_CASHBOX_OLD = new byte[] {27, 112, 0, 25, -6};
    private Activity activity;
    private String Texto;
    /**
     * The PendingIntent and the IntentFilter both use this action, and the two must match for
     * usbReceiver to get the permission result.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private final IntentFilter filter;
    private final PendingIntent permissionIntent;
    /**
     * Keeps usbReceiver registered on the application context at most once for each PrinterDriver
     * instance.
     */
    boolean BroadcastReceiverInicializado=false;
    boolean auxformatoticket=false;
    private String Mac;
    private Bitmap Logo = null;
    private Boolean auxUsb = false;
    /**
     * Set together with printerwhidthCaracteres in printTicket (48f with 32 characters, or 74f
     * with 48) and passed to AsyncEscPosPrinter next to the 203 value.
     */
    private float printerwhidth = 0;
    private int printerwhidthCaracteres = 0;
    private Boolean OpenCashDrawer = false;
    /**
     * Number of copies; printTicket forces it to at least 1 and resets it to 1 when copies are not
     * to be shown.
     */
    private int NoImpresion = 1;
    public OnBluetoothPermissionsGranted onBluetoothPermissionsGranted;
    /**
     * Written by the lambda in bluetoothselectdivicewithmac, and cleared by isPrinterConnected
     * before each check.
     */
    private BluetoothConnection selectedDevice = null;
    private boolean showProgress = true;
    private boolean showLogo = true;
    private int status_impresion = 0;
    /**
     * Starts the USB job only when the broadcast reports a grant and carries the device extra. It
     * builds the job with getAsyncEscPosPrinter, so it prints the Texto and settings left by the
     * most recent printTicket. A refusal does nothing.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            checkActivity();
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the anonymous receiver object, so it only serialises calls to this
                // receiver.
                synchronized (this) {
                    UsbManager usbManager = (UsbManager)activity.getSystemService(Context.USB_SERVICE);
                    UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra("device");
                    if (intent.getBooleanExtra("permission", false) && usbManager != null && usbDevice != null) {
                        new AsyncUsbEscPosPrint(activity, new AsyncEscPosPrint.OnPrintFinished() {
                            public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                                Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                                status_impresion = 3;
                            }

                            public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                                Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                                status_impresion = 2;
                            }
                        }, showProgress).execute(new AsyncEscPosPrinter[]{getAsyncEscPosPrinter(new UsbConnection(usbManager, usbDevice))});
                    }
                }
            }

        }
    };

    /**
     * Builds the USB permission filter and PendingIntent once. On Android 12 and later
     * FLAG_MUTABLE is needed because the system adds the device and permission extras to the
     * intent. On a matching manufacturer it also starts the built-in printer service.
     */
    public PrinterDriver(Activity activity1) {
        status_impresion = 0;
        String manufacturer = Build.MANUFACTURER;
        this.activity=activity1;
        checkActivity();
        filter = new IntentFilter(ACTION_USB_PERMISSION);
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        intent.setPackage(activity1.getPackageName());
        permissionIntent = PendingIntent.getBroadcast(activity1, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // Only an exact all-uppercase or all-lowercase manufacturer string matches; mixed case
        // skips the built-in printer setup.
        if (manufacturer.trim().equals("SUNMI") || manufacturer.trim().equals("sunmi")) {
            Handler mainHandler = new Handler();
            SunmiPrintHelper.getInstance().initSunmiPrinterService(activity1);
            SunmiPrintHelper.getInstance().initPrinter();
        }
    }
    /**
     * Stores the display flags and loads the settings into fields, then sends the ticket to
     * exactly one path. Example: with BanderaFormatoTicket false, the width is 48f with 32
     * characters, and a stored "numveces" of 3 with showNumImpresiones true prints three copies.
     */
    public void printTicket(String texto, Activity _activity, Boolean openCashDrawer, Boolean showNumImpresiones,Boolean ShowProgress, Boolean ShowLogo){
        activity=_activity;
        checkActivity();
        showProgress=ShowProgress;
        showLogo=ShowLogo;
        OpenCashDrawer=openCashDrawer;
        status_impresion = 1;
        String printerModel = Build.MANUFACTURER + " " + Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // The logo is reloaded on every ticket, so a replaced cache file shows up on the next
        // print. If the file is missing, the previously loaded Logo is kept.
        ObtenerImagenDesdeCache();
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias",Context.MODE_PRIVATE);
        SharedPreferences preferencesNumTicket = activity.getSharedPreferences("numticket",Context.MODE_PRIVATE);
        this.auxUsb = preferences.getBoolean("BanderaUsb", false);
        this.Mac = preferences.getString("mac", "8C:DE:52:FA:C9:26");
        this.auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);
        this.NoImpresion = preferencesNumTicket.getInt("numveces", 1);
        marcaimpresora = preferences.getBoolean("marcaimpresora",false);
        // A stored count of 0 or less, or showNumImpresiones false, gives exactly one copy.
        if (!showNumImpresiones || NoImpresion<1){NoImpresion=1;}
        if(this.auxformatoticket==false){
            printerwhidth = 48.0f;
            printerwhidthCaracteres = 32;
        }else{
            printerwhidth = 74.0f;
            printerwhidthCaracteres = 48;
        }
        this.Texto = texto;

        boolean sunmiBandera = preferences.getBoolean("BanderaSunmi", false);

        // On a device that reports this manufacturer-and-model string, only a toast is shown and
        // nothing prints.
        if (printerModel.trim().equals("Microsoft Corporation Subsystem for Android(TM)")) {
            if (_activity != null) {
                _activity.runOnUiThread(() -> {
                    Toast.makeText(_activity, "No se puede imprimir en Windows", Toast.LENGTH_SHORT).show();
                });
            }
        } else {
            // The built-in printer is used only when the manufacturer matches and the BanderaSunmi
            // setting is on. Otherwise BanderaUsb chooses between Bluetooth and USB.
            if ((manufacturer.trim().equals("SUNMI") || manufacturer.trim().equals("sunmi")) && sunmiBandera) {
                SunmiPrintHelper sunmi_printHelper= SunmiPrintHelper.getInstance();
                if (openCashDrawer ){sunmi_printHelper.openCashBox();}
                // Removes font tags that the built-in helper cannot use. [C], <u> and <qrcode> are
                // handled line by line below.
                texto = texto.replace("<font color='bg-black'>","");
                texto = texto.replace("</font>","");
                texto = texto.replace("<font size='tall'>","");
                // Each pass adds one more leading newline to texto, and split keeps leading empty
                // strings. With 2 copies, the first copy starts with one blank line and the second
                // with two.
                for (int i = 0; i < NoImpresion; i++) {
                    texto = "\n" + texto;
                    if (showLogo){
                        sunmi_printHelper.setAlign(1);
                        sunmi_printHelper.printBitmap(Logo);
                    }
                    String[] lines = texto.split("\n");
                    for (String line : lines) {
                        // The QR payload is the text between the first '>' and "</qrcode>",
                        // trimmed. For example, "<qrcode size='20'>ABC</qrcode>" prints "ABC"
                        // centered at size 6. A malformed line is logged and skipped, and the rest
                        // of the ticket still prints.
                        if (line.contains("<qrcode") && line.contains("</qrcode>")) {
                            try {
                                int startTagIndex = line.indexOf(">") + 1;
                                int endTagIndex = line.indexOf("</qrcode>");
                                String urlTexto = line.substring(startTagIndex, endTagIndex).trim();
                                sunmi_printHelper.setAlign(1);
                                sunmi_printHelper.printQr(urlTexto, 6, 0);
                                sunmi_printHelper.feedPaper();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Only a line that starts with "[C]" is centered (1); every other line
                            // is left-aligned (0).
                            int align = 0;
                            if (line.startsWith("[C]")) {
                                align = 1;
                            }
                            // Underline is taken from the line before its tags are stripped
                            boolean subrayado = line.contains("<u>") && line.contains("</u>");
                            line = line.replace("[C]", "");
                            line = line.replace("<u>", "");
                            line = line.replace("</u>", "");
                            line = line.trim();
                            sunmi_printHelper.setAlign(align);
                            sunmi_printHelper.printText(line + "\n", 24, true, subrayado, null);
                        }
                    }
                    // Each copy is fed and cut on its own.
                    sunmi_printHelper.feedPaper();
                    sunmi_printHelper.cutpaper();
                }
                // Writes the helper's paper size back as BanderaFormatoTicket ("80mm" gives true,
                // anything else false). The widths for this ticket were already chosen, so the new
                // value takes effect from the next ticket and in separador and
                // imprimirFormatoVenta3Columnas.
                String valorPrinterPaper = SunmiPrintHelper.getInstance().getPrinterPaper();
                SharedPreferences.Editor editor = preferences.edit();
                boolean nuevaBanderaFormatoTicket = valorPrinterPaper.equals("80mm");
                editor.putBoolean("BanderaFormatoTicket", nuevaBanderaFormatoTicket);
                editor.apply();
            }else {
                if (!auxUsb) {
                    printBluetooth();
                }else{
                    printUsb();
                }
            }
        }
    }

    /**
     * Reads logo.png from the ImageCacheManager cache directory into Logo, and only when the file
     * exists.
     */
    private void ObtenerImagenDesdeCache() {
        File storageDir = ImageCacheManager.getInstance(activity).getCacheDirectory(activity, ImageCacheManager.CACHE_DIRECTORY_NAME);
        File imageFile = new File(storageDir, "logo.png");
        if (imageFile.exists()) {
            String rutaImagen = imageFile.getAbsolutePath();
            this.Logo = BitmapFactory.decodeFile(rutaImagen);
        }
    }

    /**
     * Builds the ESC/POS job from the fields printTicket set. If the drawer flag is on, it first
     * connects (when not already connected) and writes the drawer bytes on the calling thread. On
     * Android 12 and later without BLUETOOTH_CONNECT the drawer step is skipped even for USB
     * connections. Drawer errors are only logged and do not stop the job.
     */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection) {
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, printerwhidth,printerwhidthCaracteres );
        if (this.OpenCashDrawer ) {
            try {
                if (printerConnection != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        Log.e("getAsyncEscPosPrinter", "Sin permiso BLUETOOTH_CONNECT");
                    } else {
                        if (!printerConnection.isConnected()) {printerConnection.connect();}
                        printerConnection.write(OPEN_CASHBOX_OLD);
                        Log.e("getAsyncEscPosPrinter", "Debió abrir el cajón");
                    }
                } else {Log.e("getAsyncEscPosPrinter", "printerConnection es nulo");}
            } catch (Exception e) {Log.e("getAsyncEscPosPrinter", "Error al abrir cajón", e);}
        }
        // The logo is sent as a centered hex image ahead of the text, only when showLogo is set
        // and a bitmap was loaded.
        String logocontenido = (showLogo && Logo != null) ? "[C]" + "<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, Logo) + "</img>" : "";
        StringBuilder contenido = new StringBuilder();
        contenido.append(logocontenido);
        contenido.append("\n").append(Texto.trim());
        SharedPreferences preferences= activity.getSharedPreferences("usuarioPreferencias",Context.MODE_PRIVATE);
        // Adds "lineaspapel" feed lines after the text (3 by default). For example, 3 appends "\n
        // " three times.
        int lineasPapel = preferences.getInt("lineaspapel",3);
        for (int i = 0; i <lineasPapel; i++) {
            contenido.append("\n ");
        }
        // All copies go into one job on one connection. With NoImpresion 2 the same content is
        // added twice.
        for (int i = 0; i < NoImpresion; i++) {
            printer.addTextToPrint(contenido.toString());
        }
        return printer;
    }

    /**
     * Loaded in printTicket. When true, the Bluetooth connection is closed after the job, on
     * success and on error.
     */
    private boolean marcaimpresora=false;

    /**
     * Runs only once every Bluetooth permission is granted. If one is missing,
     * checkBluetoothPermissions requests it and returns, so nothing prints in this call. conn is
     * null when no paired device has the stored MAC, and that null is passed on to
     * getAsyncEscPosPrinter.
     */
    public void printBluetooth() {
        checkActivity();
        checkBluetoothPermissions(() -> {
            BluetoothConnection conn = bluetoothselectDeviceWithMac();
            new AsyncBluetoothEscPosPrint(activity, new AsyncEscPosPrint.OnPrintFinished() {
                public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                    status_impresion = 2;
                    if(marcaimpresora){
                        if (conn != null){conn.disconnect();}
                    }
                }
                public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                    status_impresion = 3;
                    if(marcaimpresora){
                        if (conn != null){conn.disconnect();}
                    }
                }
            }, showProgress).execute(new AsyncEscPosPrinter[]{getAsyncEscPosPrinter(conn)});
        });
    }

    /**
     * Looks through the paired printers for an exact, case-sensitive address match with Mac. It
     * returns null when the list is null or nothing matches.
     */
    private BluetoothConnection bluetoothselectDeviceWithMac() {
        BluetoothConnection[] bluetoothDevicesList = new BluetoothPrintersConnections().getList();
        if (bluetoothDevicesList != null) {
            for (BluetoothConnection device : bluetoothDevicesList) {
                if (device.getDevice().getAddress().equals(Mac)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Checks one permission at a time: BLUETOOTH then BLUETOOTH_ADMIN before Android 12,
     * BLUETOOTH_CONNECT then BLUETOOTH_SCAN from 12 on. It requests the first missing one and
     * returns. The callback runs only when all needed permissions are granted, and it is stored in
     * the public field first.
     */
    public void checkBluetoothPermissions(OnBluetoothPermissionsGranted onBluetoothPermissionsGranted) {
        checkActivity();
        this.onBluetoothPermissionsGranted=onBluetoothPermissionsGranted;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);

            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
            return;
        }
        this.onBluetoothPermissionsGranted.onPermissionsGranted();
    }

    /**
     * When permissions are already granted, the lambda runs inside checkBluetoothPermissions
     * before the return, so selectedDevice holds the match. When a permission has to be requested,
     * it returns whatever selectedDevice already held. Calling this also replaces the stored
     * permission callback.
     */
    private BluetoothConnection bluetoothselectdivicewithmac() {
        checkBluetoothPermissions(() -> {
            BluetoothPrintersConnections btConnection = new BluetoothPrintersConnections();
            BluetoothConnection[] bles = btConnection.getList();
            if (bles != null) {
                for (int i = 0; i < bles.length; i++) {
                    if (bles[i].getDevice().getAddress().equals(Mac)) {
                        selectedDevice = bles[i];
                        return;
                    }
                }
            }

        });
        return selectedDevice;
    }

    /**
     * Picks the first connected USB printer, registers usbReceiver once, and asks for permission;
     * printing continues in usbReceiver. With no printer or no UsbManager it shows a dialog, and
     * status stays at 1.
     */
    public void printUsb() {

        checkActivity();
        UsbConnection usbConnection = UsbPrintersConnections.selectFirstConnected(this.activity);
        UsbManager usbManager = (UsbManager)this.activity.getSystemService(Context.USB_SERVICE);
        if (usbConnection != null && usbManager != null) {
            if(BroadcastReceiverInicializado==false){
                // From Android 13, registering a receiver needs an export flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // API 33+ requires an export flag such as RECEIVER_NOT_EXPORTED when
                    // registering.
                    this.activity.getApplicationContext().registerReceiver(this.usbReceiver, this.filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.activity.getApplicationContext().registerReceiver(this.usbReceiver, this.filter);
                }
                BroadcastReceiverInicializado=true;
            }
            usbManager.requestPermission(usbConnection.getDevice(), this.permissionIntent);
        }else{
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    new AlertDialog.Builder(activity)
                            .setTitle("Impresora USB no encontrada")
                            .setMessage("Verifique que el cable de su impresora esté conectado al dispositivo.")
                            .show();
                });
            }
        }
    }

    /**
     * Falls back to the static Admin_Menu.activity when no activity is set. Entry points call this
     * before they use activity.
     */
    private void checkActivity() {
        if(activity==null){
            activity=com.selnebex.adminpos.Admin_Menu.activity;
        }
    }



    public interface OnBluetoothPermissionsGranted {
        void onPermissionsGranted();
    }


    /**
     * Reloads the cached logo on each call. It returns null when no file has ever been loaded.
     */
    public Bitmap getLogo() {
        ObtenerImagenDesdeCache();
        return (Logo != null) ? Logo : null;
    }

    /**
     * Reads the width flag from preferences on each call instead of using the field, so it follows
     * the latest value the built-in-printer path wrote.
     */
    public String separador(){
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias",Context.MODE_PRIVATE);
        boolean BanderaFormatoTicket = preferences.getBoolean("BanderaFormatoTicket",false);
        if(!BanderaFormatoTicket){
            return "-----------------------------\n";
        }else{
            return "------------------------------------------------\n";
        }
    }

    /**
     * Turns ticket markup into plain text. The combined "[C]<u><font size='big'>" tag must be
     * removed before the single <u> and </font> tags; if those went first, "[C]<font size='big'>"
     * would be left and match no pattern. Both line-break forms of the QR prompt are removed, then
     * the QR block.
     */
    public String QuitarCaracteresImpresora(String texto){
        texto = texto.replace("<font color='bg-black'>","");
        texto = texto.replace("[C]<u><font size='big'>","");
        texto = texto.replace("[C]<font size='tall'>","");
        texto = texto.replace("</font></u>","");
        texto = texto.replace("</font>","");
        texto = texto.replace("<u>","");
        texto = texto.replace("</u>","");
        texto = texto.replace("<U>","");
        texto = texto.replace("</U>","");
        texto = texto.replace(" escanee\nel codigo QR o","");
        texto = texto.replace(" escanee el codigo QR o","");
        texto = extractTextOutsideTags(texto, "<qrcode", "</qrcode>");
        return texto.trim();
    }

    /**
     * Finds only the first block, but String.replace then removes every identical copy of that
     * exact block. Without DOTALL the start and end tags must be on one line. For example,
     * "A<qrcode>x</qrcode>B" becomes "AB".
     */
    private String extractTextOutsideTags(String text, String startTag, String endTag) {
        Pattern pattern = Pattern.compile(Pattern.quote(startTag) + "(.*?)" + Pattern.quote(endTag));
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            String contentInsideTags = matcher.group(0);
            return text.replace(contentInsideTags, ""); // Eliminar los tags y su contenido
        } else {
            return text;
        }
    }
    /**
     * For Bluetooth, it tries to connect on a single-thread executor and waits at most 5 seconds,
     * so the caller blocks for up to that long. A null conn fails inside the task and ends up as
     * false through ExecutionException. On timeout the task is not cancelled, because shutdown
     * does not interrupt it. For USB, finding a connected printer is enough to return true.
     */
    public boolean isPrinterConnected(Activity _activity) {
        activity=_activity;
        checkActivity();
        selectedDevice = null;
        boolean isConnected = false;
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        this.auxUsb = preferences.getBoolean("BanderaUsb", false);
        this.Mac = preferences.getString("mac", "8C:DE:52:FA:C9:26");
        if (!this.auxUsb) {
            BluetoothConnection conn = bluetoothselectdivicewithmac();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<Boolean> future = executor.submit(() -> {
                boolean success = false;
                try {
                    boolean result = conn.connect().isConnected();
                    if (result) {
                        success = true;
                        Log.e("PrinterConnection", "La impresora está conectada vía Bluetooth");
                    } else {
                        Log.e("PrinterConnection", "La impresora no está conectada vía Bluetooth");
                    }
                } catch (EscPosConnectionException e) {
                    Log.e("PrinterConnection", "Error al conectar con la impresora Bluetooth: " + e.getMessage());
                }
                return success;
            });
            try {
                isConnected = future.get(5, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Log.e("PrinterConnection", "La conexión Bluetooth ha superado el tiempo límite");
                isConnected = false;
            } catch (InterruptedException | ExecutionException e) {
                Log.e("PrinterConnection", "Error al ejecutar la tarea: " + e.getMessage());
                isConnected = false;
            } finally {
                executor.shutdown();
            }
        } else {
            UsbConnection usbConnection = UsbPrintersConnections.selectFirstConnected(activity);
            UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
            if (usbConnection != null && usbManager != null) {
                isConnected = true;
                Log.e("PrinterConnection", "La impresora está conectada vía USB");
            } else {
                Log.e("PrinterConnection", "La impresora no está conectada vía USB");
            }
        }
        return isConnected;
    }

    /**
     * articulos is a flat list of triples: quantity, description, price. The stored width flag
     * chooses both the header and the row layout.
     */
    public String imprimirFormatoVenta3Columnas(ArrayList<String> articulos) {
        String ticket="";
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias",Context.MODE_PRIVATE);
        this.auxformatoticket=preferences.getBoolean("BanderaFormatoTicket",false);
        if(this.auxformatoticket){
            ticket = String.format(Locale.US, "%-8s %-24s %12s", "Cant.", "Descripcion", "Precio") + "\n";
            ticket += formatoTicketProductos80mm(articulos);
        }else{
            ticket = "Cant." + "   " + "Descripcion" + "     " + "Precio" + "\n";
            ticket += formatoTicketProductos56mm(articulos);
        }
        return ticket;
    }
    /**
     * Wraps each description greedily into lines of at most 30 characters. Columns are 7, 30 and 8
     * wide with single spaces, 47 characters in all, padded to 48; continuation lines leave
     * quantity and price blank. A single word longer than 30 is not split and widens its row. The
     * list size must be a multiple of 3, or get(i + 1) or get(i + 2) throws.
     */
    private String formatoTicketProductos80mm(ArrayList<String> articulos) {
        String ticket="";
        for (int i = 0; i < articulos.size(); i += 3) {
            String cantidad = Herramientas.StringFormatterNumber(articulos.get(i));
            String descripcion = articulos.get(i + 1);
            String precio = Herramientas.StringFormatterNumber(articulos.get(i + 2));
            ArrayList<String> descripcionLines = new ArrayList<>();
            String[] words = descripcion.split("\\s+");
            String currentLine = words[0];
            for (int j = 1; j < words.length; j++) {
                String word = words[j];
                if (currentLine.length() + 1 + word.length() <= 30) {currentLine += " " + word;}else {
                    descripcionLines.add(currentLine);
                    currentLine = word;
                }
            }
            descripcionLines.add(currentLine);
            String firstLine = String.format("%-7s %-30s %8s", cantidad, descripcionLines.get(0), precio);
            ticket += String.format("%-48s", firstLine);
            ticket += "\n";
            for (int j = 1; j < descripcionLines.size(); j++) {
                String line = String.format("%-7s %-30s %8s", "", descripcionLines.get(j), "");
                ticket += String.format("%-48s", line);
                ticket += "\n";
            }
        }
        return ticket;
    }

    /**
     * Same layout with a 13-character description column, giving 30-character rows without
     * padding. Example: "Agua natural 1 litro" becomes "Agua natural" (4+1+7=12) and then "1
     * litro", because adding "1" would make 14.
     */
    private String formatoTicketProductos56mm(ArrayList<String> articulos) {
        String ticket="";
        for (int i = 0; i < articulos.size(); i += 3) {
            String cantidad = Herramientas.StringFormatterNumber(articulos.get(i));
            String descripcion = articulos.get(i + 1);
            String precio = Herramientas.StringFormatterNumber(articulos.get(i + 2));
            ArrayList<String> descripcionLines = new ArrayList<>();
            String[] words = descripcion.split("\\s+");
            String currentLine = words[0];
            for (int j = 1; j < words.length; j++) {
                String word = words[j];
                if (currentLine.length() + 1 + word.length() <= 13) {currentLine += " " + word;}else {
                    descripcionLines.add(currentLine);
                    currentLine = word;
                }
            }
            descripcionLines.add(currentLine);
            String firstLine = String.format("%-7s %-13s %8s", cantidad, descripcionLines.get(0), precio);
            ticket += firstLine;
            ticket += "\n";
            for (int j = 1; j < descripcionLines.size(); j++) {
                String line = String.format("%-7s %-13s %8s", "", descripcionLines.get(j), "");
                ticket += line;
                ticket += "\n";
            }
        }
        return ticket;
    }
}
