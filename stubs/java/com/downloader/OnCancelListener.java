// Stand-in for the PRDownloader library's cancel listener (com.downloader.OnCancelListener). Kept for the app's
// setOnCancelListener call; this stand-in has no cancel, so it is never called.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
