// Stand-in for the PRDownloader library's completion listener (com.downloader.OnDownloadListener); called on the
// main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
