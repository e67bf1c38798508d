/*
 * Lazily created singleton holding one single-thread executor, through which every device upload
 * runnable passes in submission order.
 */
package com.rallador.rec.synch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceUploadThreadPool {
    private ExecutorService service = null;

    private static DeviceUploadThreadPool manager = null;

    private DeviceUploadThreadPool() {
        // With only one worker thread, a slow request delays every later device upload.
        this.service = Executors.newSingleThreadExecutor();
    }

    public static DeviceUploadThreadPool getInstance() {
        if (manager == null) {
            manager = new DeviceUploadThreadPool();
        }
        return manager;
    }

    public void addTask(Runnable runnable) {
        service.submit(runnable);
    }
}
