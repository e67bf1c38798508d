package com.rallador.rec.bus;

/**
 * Carries the download progress of the app file, in percent.
 */
public class DownloadEvent {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
