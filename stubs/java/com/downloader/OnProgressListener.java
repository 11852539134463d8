// Stand-in for the PRDownloader library's progress listener (com.downloader.OnProgressListener); called on the
// main thread while bytes arrive.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
