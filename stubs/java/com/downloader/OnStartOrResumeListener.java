// Stand-in for the PRDownloader library's start listener (com.downloader.OnStartOrResumeListener); called on the
// main thread when a download starts or resumes.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
