// Stand-in for the PRDownloader library's pause listener (com.downloader.OnPauseListener); called on the main
// thread once a download has stopped after PRDownloader.pause.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
