/*
 * Runs print jobs on one shared background thread and brings each result back to the main thread.
 * execute shows the optional dialog and queues a task that prints every job in order. That task
 * posts finish for each job and finally posts dismissDialog. print maps connection, parser and
 * other runtime failures to the FINISH codes. finish turns a failure into a Toast and then calls
 * the listener.
 */
package com.selnebex.adminpos.Utils.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prints AsyncEscPosPrinter jobs off the main thread: connects, prints each text and cuts after
 * it, then reports through OnPrintFinished on the main thread. Jobs run one at a time, so two
 * tickets sent back to back never interleave on the printer. With showProgress a non-cancellable
 * "Imprimiendo..." dialog stays up while the job runs; failures are also shown as a Toast.
 */
public abstract class AsyncEscPosPrint {
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;
    public static final int FINISH_PARSER_ERROR = 4;

    private static final String TAG = "AsyncEscPosPrint";
    /**
     * One executor for the whole process, shared by every subclass and instance, so a Bluetooth
     * job and a USB job also wait for each other. Its daemon thread does not keep the process
     * alive.
     */
    private static final ExecutorService PRINT_QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "impresion-escpos");
        t.setDaemon(true);
        return t;
    });

    public interface OnPrintFinished {
        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }

    /**
     * Weak, so a queued job does not keep a closed activity in memory; the Toast and dialog are
     * skipped once the context is collected.
     */
    protected final WeakReference<Context> weakContext;
    private final OnPrintFinished onPrintFinished;
    private final boolean showProgress;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    protected AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished, boolean showProgress) {
        this.weakContext = new WeakReference<>(context);
        this.onPrintFinished = onPrintFinished;
        this.showProgress = showProgress;
    }

    /** Whether the connection is closed once the job is done. */
    protected abstract boolean disconnectAfterPrint();

    /** Message shown when the job has no printer connection. */
    protected abstract String noPrinterMessage();

    public AsyncEscPosPrint execute(AsyncEscPosPrinter... printersData) {
        runOnMain(this::showDialog);
        // A null array becomes one null job, so the caller still gets onError with
        // FINISH_NO_PRINTER instead of no callback at all.
        final AsyncEscPosPrinter[] jobs = printersData == null ? new AsyncEscPosPrinter[]{null} : printersData;
        PRINT_QUEUE.execute(() -> {
            for (AsyncEscPosPrinter job : jobs) {
                int code = print(job);
                // Each iteration captures its own job and code. Callbacks arrive on the main
                // thread in job order, each after its own print finishes.
                mainHandler.post(() -> finish(job, code));
            }
            // Posted after every finish, so the dialog closes only after the last callback has
            // run.
            mainHandler.post(this::dismissDialog);
        });
        return this;
    }

    private int print(AsyncEscPosPrinter job) {
        // A null job and a job built without a connection both end as FINISH_NO_PRINTER before
        // anything is sent.
        DeviceConnection connection = job == null ? null : job.getPrinterConnection();
        if (connection == null) {
            return FINISH_NO_PRINTER;
        }
        try {
            EscPosPrinter printer = new EscPosPrinter(connection, job.getPrinterDpi(),
                    job.getPrinterWidthMM(), job.getPrinterNbrCharactersPerLine());
            // Texts print in the order they were added, each followed by a cut. A failure midway
            // leaves the earlier tickets printed and reports the whole job as failed.
            for (String text : job.getTextsToPrint()) {
                printer.printFormattedTextAndCut(text);
            }
            return FINISH_SUCCESS;
        } catch (EscPosConnectionException e) {
            Log.e(TAG, "Impresora desconectada", e);
            return FINISH_PRINTER_DISCONNECTED;
        } catch (EscPosParserException e) {
            Log.e(TAG, "Texto de impresión no válido", e);
            return FINISH_PARSER_ERROR;
        } catch (RuntimeException e) {
            Log.e(TAG, "Error al imprimir", e);
            return FINISH_PRINTER_DISCONNECTED;
        } finally {
            // Runs on success and failure alike; connection is non-null here because the null case
            // returned before the try.
            if (disconnectAfterPrint()) {
                connection.disconnect();
            }
        }
    }

    private void finish(AsyncEscPosPrinter job, int code) {
        if (code != FINISH_SUCCESS) {
            String message;
            // For example, code 4 (FINISH_PARSER_ERROR) shows the ticket-preparation message, and
            // any other non-success code falls to the connection message.
            switch (code) {
                case FINISH_NO_PRINTER:
                    message = noPrinterMessage();
                    break;
                case FINISH_PARSER_ERROR:
                    message = "No se pudo preparar el ticket para imprimir";
                    break;
                default:
                    message = "No se pudo conectar con la impresora";
            }
            Context context = weakContext.get();
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
        if (onPrintFinished != null) {
            if (code == FINISH_SUCCESS) {
                onPrintFinished.onSuccess(job);
            } else {
                onPrintFinished.onError(job, code);
            }
        }
    }

    private void showDialog() {
        if (!showProgress) {
            return;
        }
        Context context = weakContext.get();
        // A dialog needs an activity window; an application context or a collected reference
        // silently means no dialog.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // show can still throw if the window is gone. The dialog is then forgotten so that
        // dismissDialog does nothing.
        try {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("Impresora")
                    .setMessage("Imprimiendo...")
                    .setCancelable(false)
                    .create();
            dialog.show();
        } catch (RuntimeException e) {
            Log.e(TAG, "No se pudo mostrar el diálogo de impresión", e);
            dialog = null;
        }
    }

    private void dismissDialog() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException ignored) {
            // The activity went away while printing.
        }
        dialog = null;
    }

    private void runOnMain(Runnable action) {
        // Runs at once when already on the main thread, so the dialog appears before the job is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
