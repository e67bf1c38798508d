/*
 * Installs a process-wide default uncaught-exception handler that wraps whichever handler was
 * there before. On a crash the wrapper first writes a report file, then passes the same thread and
 * throwable to the wrapped handler, so the usual crash handling still follows. The report header
 * comes from CrashManagerConstants' static fields, which print as null unless loadFromContext ran
 * first.
 */
package com.rallador.rec.crash;

import android.util.Log;

import com.rallador.rec.MApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to crash-yyyyMMdd-HHmmss.log in the app's log folder, together
 * with CrashManagerConstants, then lets the handler that was set before deal with it.
 */
public class CrashManager {

    private static final String TAG = "CrashManager";

    public static void registerHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A repeat call would otherwise wrap the wrapper and write each crash twice. The check
        // only looks at the current default handler's type.
        if (current instanceof ExceptionHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current));
    }

    private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Null when no default handler was set; then nothing runs after the report.
         */
        private final Thread.UncaughtExceptionHandler previous;

        ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The report is written before delegating, because the previous handler typically ends
            // the process.
            saveException(thread, ex);
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }

    private static void saveException(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            Date now = new Date();
            // The name has one-second resolution. FileWriter truncates, so two crashes in the same
            // second share one file and the later report replaces the earlier.
            String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";
            File file = new File(MApplication.getInstance().getLogDir(), name);
            writer = new PrintWriter(new FileWriter(file));
            writer.println("Package: " + CrashManagerConstants.APP_PACKAGE);
            writer.println("Version: " + CrashManagerConstants.APP_VERSION);
            writer.println("Version Code: " + CrashManagerConstants.APP_VERSION_CODE);
            writer.println("Files Path: " + CrashManagerConstants.FILES_PATH);
            writer.println("Android: " + CrashManagerConstants.ANDROID_VERSION);
            writer.println("Manufacturer: " + CrashManagerConstants.PHONE_MANUFACTURER);
            writer.println("Model: " + CrashManagerConstants.PHONE_MODEL);
            writer.println("Date: " + now);
            writer.println("Thread: " + thread.getName());
            writer.println();
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "cannot write crash log", e);
        } finally {
            // Closing flushes what was printed; a writer that was never opened stays null and is
            // skipped.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
