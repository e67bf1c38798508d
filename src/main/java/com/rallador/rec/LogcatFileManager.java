package com.rallador.rec;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the device log into a dated file: start runs "logcat" writing to
 * &lt;folder&gt;/logcat-yyyyMMdd-HHmmss.log, stop ends it.
 */
public class LogcatFileManager {

    private static final String TAG = "LogcatFileManager";
    private static LogcatFileManager instance;
    private Process mProcess;

    public static synchronized LogcatFileManager getInstance() {
        if (instance == null) {
            instance = new LogcatFileManager();
        }
        return instance;
    }

    /**
     * A second start while one runs ends the first.
     */
    public synchronized void start(String folder) {
        stop();
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "logcat-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        File file = new File(dir, name);
        try {
            mProcess = new ProcessBuilder("logcat", "-v", "time", "-f", file.getAbsolutePath())
                    .redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "cannot start logcat", e);
            mProcess = null;
        }
    }

    /**
     * Does nothing when no capture is running.
     */
    public synchronized void stop() {
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
    }
}
