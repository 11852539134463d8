// Stand-in for the PRDownloader library's progress value (com.downloader.Progress): bytes written so far and the
// total length, -1 when the server does not say.
package com.downloader;

public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
