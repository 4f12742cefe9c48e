package com.valmero.prometronome.baselib.event;

/**
 * Update download progress in percent; -1 means the download failed.
 */
public class DownloadProgressEvent {

    public int progress;

    public DownloadProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
