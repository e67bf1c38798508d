/*
 * Lazily created singleton wrapping one single-thread executor, so image uploads run one at a time
 * in submission order.
 */
package com.rallador.rec.synch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUploadThreadPool {
    private ExecutorService service = null;

    private static ImageUploadThreadPool manager = null;

    private ImageUploadThreadPool() {
        this.service = Executors.newSingleThreadExecutor();
    }

    public static ImageUploadThreadPool getInstance() {
        if (manager == null) {
            manager = new ImageUploadThreadPool();
        }
        return manager;
    }

    /**
     * The Future from submit is dropped, so callers get no completion signal.
     */
    public void addTask(Runnable runnable) {
        service.submit(runnable);
    }
}
